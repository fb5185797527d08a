/*
 * Reads and writes the glucose data of the current user in the local SQLite database. This covers
 * single readings in GlucoseMeasurements, medication links in MeasurementMedicationRef, target
 * ranges, day-duration settings and five derived average tables (hourly, daily, weekly, monthly,
 * yearly). Methods take the shared connection from DatabaseManager.openDatabase and hand it back
 * with closeDatabase, turning cursor rows into GlucoseMeasurements, GraphData or Medication
 * objects, or into JSON arrays of xValue/yValue points. Soft deletes, device imports and
 * setting-id updates copy the changed row as JSON into SynchronizationQueue through manageHistory
 * or manageHistoryForDeviceData. The average tables are rebuilt by deleting a user's rows (or
 * those of two dates) and re-inserting averages grouped from GlucoseMeasurements, over graph
 * readings that are not deleted and lie between 20 and 630 mg/dL; Constants.DisplayUnit picks the
 * mg/dL or mmol/L columns per call.
 */
package com.obbetia.connect.healthmanager.data.datahelper;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.text.ParseException;
import java.util.Date;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import java.util.TimeZone;
import com.obbetia.connect.healthmanager.core.json.DuplicateCheckResponse;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import java.text.DateFormat;

/**
 * Database access for glucose measurements, their hourly, daily, weekly, monthly and
 * yearly averages, and the medication reference records.
 */
/**
 * <p>Helper class for reading records of the GlucoseMeasurements table.</p>
 */
public class GlucoseDataHelper {
    /**
     * Prefix for this helper's log messages, joined with the method name, as in TAG +
     * "_getGlucoseData ".
     */
    private static final String TAG = "GlucoseDataHelper";
    /**
     * Kept for resource lookups: the decimal separator string in getSugarValue and the marker
     * colours in getGlucoseDayDurationColor. It is also handed to CommonDataHelper.getJSONString
     * whenever a row is copied into the synchronization queue.
     */
    private Context context;
	/** The log. */
    private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);
    private final Logger log_debug = LoggerFactory.getLogger("api_log");

    /**
     * Column names of GlucoseMeasurements and the related tables, used when some selections are
     * built. Many queries further down spell the same names out as string literals, so a renamed
     * column has to be changed both here and in those literals.
     */
    public final String MEASUREMENTDATE = "MeasurementDate";
    public final String MEASUREMENTTIME = "MeasurementTime";
    public final String GLOBALTIME = "GlobalTime";
    public final String USERID = "UserId";
    public final String MEDICATIONID = "MedicationId";
    public final String GLUCOSEMEASUREMENTID = "GlucoseMeasurementId";
    public final String DOSE = "Dose";
    public final String DOSE_UNIT = "DoseUnit";
    public final String HOW_OFTEN_TAKEN = "HowOftenTaken";
    public final String CREATED_DATE = "CreatedDate";
    public final String REVISION = "Revision";
    public final String SOURCE = "Source";
    public final String SUGAR_LEVEL_MGDL = "SugarLevel_mgdl";
    public final String SUGAR_LEVEL_MMOL = "SugarLevel_mmol";
    public final String UPDATED_DATE = "UpdatedDate";
    public final String ISUPDATEDMANUALLY = "IsUpdatedManually";
    public final String MARKING = "Marking";
    public final String COMMENT = "Comment";
    public final String INCLUDE_IN_GRAPH = "IncludeInGraph";
    public final String UPDATED_SOURCE = "UpdatedSource";
    public final String DEVICECLASS_DURATION_SETTING_ID = "DeviceClassDurationSettingId";
    public final String HBA1C = "hBA1c";
    public final String BREADUNITS = "BreadUnits";
    public final String INSULIN = "Insulin";
    public final String INSULIN_LONG = "InsulinLong";
    public final String IS_ADDED_MANUALLY = "IsAddedManually";
    public final String DEVICE_ID = "DeviceId";
    public final String IS_DELETED = "IsDeleted";
    public final String IS_NEW_RECORD = "IsNewRecord";
    /**
     * Decimal separator text from the R.string.separator resource. It is refreshed on every
     * getSugarValue call, and only its first character is used.
     */
    private String separator;
    public final String MM = "mm";

    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";
    private final String HOUR = "HOUR";

    /**
     * Graph-type codes. GRAPHDAY (0) is also the DayDuration value of the overall rows in the
     * average tables. getGlucoseGraphDataASGraphMode takes the same numbers as plain literals: -1
     * none, 0 day, 1 week, 2 month, 3 year, 4 day duration, 5 hour.
     */
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private final int GRAPHDAYDURATION = 4;
    private final int GRAPHHOUR = 5;
    /**
     * Values of Constants.DisplayUnit. Several methods compare against the literals "mg_dL" and
     * "mmol_L" instead; those hold the same text, so the two forms must stay in step.
     */
    public static final String MGDL = "mg_dL";
    public static final String MMOL = "mmol_L";
	/**
	 * Keys of each point object in the JSON arrays built by the getBG...GraphData methods. Some of
	 * those methods write the literal "xValue"/"yValue" strings, which must stay equal to these
	 * constants.
	 */
	public static final String XVALUES = "xValue";
    public static final String YVALUES = "yValue";
    /**
     * The context is kept for the helper's whole lifetime, because resources and the sync-queue
     * serializer are reached through it long after construction.
     */
    public GlucoseDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns {MeasurementDate, MeasurementTime} of the current user's latest live reading that
     * carries the given marking, where latest means the highest MeasurementTime text. Without a
     * match both entries are empty strings, so callers get a two-element array either way.
     */
    public String[] getUserDateTime(int marking) {
        String[] result;

        final int userID = Constants.USER_ID;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();

        // The user id and marking are ints joined straight into the selection text rather than
        // bound. IS_DELETED=0 leaves out soft-deleted readings.
        String whereClause = USERID + "=" + userID + " AND Marking=" + marking + " AND " + IS_DELETED + "=0";
        String[] columns = {MEASUREMENTDATE, MEASUREMENTTIME};
        String orderBy = MEASUREMENTTIME + " DESC";
        Cursor cursor = db.query("GlucoseMeasurements", columns, whereClause, null, null, null, orderBy);

        int count = cursor.getCount();
        if (count > 0) {
            result = new String[2];
            cursor.moveToFirst() ;
            // The break ends the loop after the first row, so only the newest row of the
            // descending order is read.
            while (!cursor.isAfterLast()) {
                result[0] = cursor.getString(cursor.getColumnIndex(columns[0]));
                result[1] = cursor.getString(cursor.getColumnIndex(columns[1]));
                break;
            }
        } else {
            result = new String[2];
            result[0] ="";
            result[1]= "";
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return result;
    }

    /**
     * Returns the MedicationId linked to a glucose reading through a live MeasurementMedicationRef
     * row of the current user, or 0 when the reading has no live link. With several live links,
     * only the row the cursor shows first is used.
     */
    public int getMedicationId(int glucoseMeasurementID) {
        int medId = 0;

        final int userID = Constants.USER_ID;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();

         String[] columns = {MEDICATIONID};
        // All three values are bound as strings. IsDeleted is matched against "0", so links marked
        // deleted by deleteMedicationRef drop out.
        Cursor cursor = db.query("MeasurementMedicationRef", columns,
                USERID + "=? AND " + GLUCOSEMEASUREMENTID + "=? AND " + IS_DELETED + "=?",
                new String[]{ userID + "", glucoseMeasurementID + "", "0" }, null,
                null, GLUCOSEMEASUREMENTID + " Desc");
        int count = cursor.getCount();
        if (count > 0) {
            if (cursor.moveToFirst()) {
                medId = cursor.getInt(cursor.getColumnIndex(MEDICATIONID));
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return medId;
    }

    /**
     * Looks up the name of a live medication of the current user. Returns "" when the id is
     * unknown or the medication is deleted, for example for the 0 that getMedicationId returns for
     * an unlinked reading.
     */
    public String getMedicationName(int medId) {
        String medName = "";

        final int userID = Constants.USER_ID;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();

		 String[] columns = {"MedicationName"};
		 Cursor cursor = db.query("Medication", columns,
                "UserId=? AND MedicationId=? AND " + IS_DELETED + "=?",
                new String[]{ userID + "",  medId + "", "0" }, null,
                null, null);
        int count = cursor.getCount();
        if (count > 0) {
            if (cursor.moveToFirst()) {
                medName = cursor.getString(cursor.getColumnIndex("MedicationName"));
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return medName;
    }

    /**
     * Returns the Marking of the current user's latest live reading, ordered by MeasurementTime
     * text, or 0 when the user has no live readings.
     */
    public int getCurrentMarker() {
        int marking = 0;

        final int userID = Constants.USER_ID;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("GlucoseMeasurements", new String[] {MARKING}, USERID + "=" + userID + " AND " + IS_DELETED + "=0", null, null, null, "MeasurementTime Desc");
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst() ;
            // As in getUserDateTime, the break limits the loop to the first, newest row.
            while (!cursor.isAfterLast()) {
                marking = cursor.getInt(cursor.getColumnIndex(MARKING));
                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return marking;
    }

    /**
     * Returns {value, GlucoseMeasurementID, found} for the current user's latest live reading with
     * this marking, with the value in Constants.DisplayUnit. mg/dL values are rounded to one
     * decimal, while mmol/L values come back as stored. found is 1 when a row was read. With no
     * row, or a DisplayUnit that matches neither unit, all three entries stay 0.0.
     */
    public double[] getSugarValue(int marking) {
        final int userID = Constants.USER_ID;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();
        // Starts from the default locale's symbols; the decimal separator is then replaced by the
        // first character of the app's separator resource, so the formatted text uses the app's
        // separator.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());

        separator = context.getResources().getString(R.string.separator);
        char decimalpointchar = separator.charAt(0);
        dfs.setDecimalSeparator(decimalpointchar);

        // Format our double according to this new DecimalFormatSymbols.
        DecimalFormat df = new DecimalFormat("#.#", dfs);
        // Digit grouping is turned off, so the formatted text holds only digits and at most one
        // separator, which the replace below can turn into a point.
        df.setGroupingSize(0);

        // Index 2 acts as the found flag, because a stored value or id of 0 could not otherwise be
        // told apart from no row.
        double[] sugarValue = {0.0, 0.0, 0.0};
        if (Constants.DisplayUnit.equalsIgnoreCase(MGDL)) {
            String whereClause = USERID + "=" + userID + " AND " + MARKING + "=" + marking + " AND " + IS_DELETED + "=0";
            String orderBy = MEASUREMENTTIME + " Desc";
            Cursor cursor = db.query("GlucoseMeasurements", null, whereClause, null, null, null, orderBy);

            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst() ;
                while (!cursor.isAfterLast()) {
                    // Goes through text to round to one decimal. If the separator resource starts
                    // with ',', 123.46 formats as "123,5", the replace turns it into "123.5", and
                    // parseDouble gives 123.5. The replace is needed because parseDouble accepts
                    // only '.'.
                    sugarValue[0] = Double.parseDouble(df.format(cursor.getDouble(cursor.getColumnIndex(SUGAR_LEVEL_MGDL))).replace(decimalpointchar, '.'));
                    // The int id is held in the double array. Every int converts to double
                    // exactly, so the id is not altered.
                    sugarValue[1] = cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID"));
                    sugarValue[2] = 1;
                    break;
                }
            }
            cursor.close();
        } else if (Constants.DisplayUnit.equalsIgnoreCase(MMOL)) {
            String whereClause = USERID + "=" + userID + " AND " + MARKING + "=" + marking + " AND " + IS_DELETED + "=0";
            String orderBy = MEASUREMENTTIME + " Desc";
            Cursor cursor = db.query("GlucoseMeasurements", null, whereClause, null, null, null, orderBy);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst() ;
                while (!cursor.isAfterLast()) {
                    // mmol/L values skip the rounding step and keep their full stored precision.
                    sugarValue[0] = cursor.getDouble(cursor
                            .getColumnIndex(SUGAR_LEVEL_MMOL));
                    sugarValue[1] = cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID"));
                    sugarValue[2] = 1;
                    break;
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return sugarValue;
    }


    /**
     * Gets the blood glucose into the model object for the overview screen graph
     *
     * @return The list of the readings in the model object
     */
    public ArrayList<GlucoseMeasurements> getGlucoseOverViewGraphData() {

        // Builds the list for the overview graph: up to seven readings, oldest first. Exceptions
        // are logged, and whatever was collected before the failure is returned.
        ArrayList<GlucoseMeasurements> glucoseMeasurements = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int userId = Constants.USER_ID;
            db = DatabaseManager.getInstance().openDatabase();
            String[] columns = {MEASUREMENTDATE, MEASUREMENTTIME, SUGAR_LEVEL_MGDL, SUGAR_LEVEL_MMOL };
            // A reading qualifies only if it is flagged for the graph, not deleted, has a
            // MeasurementDate, and has a mg/dL value from 20 to 630. The bounds apply to the mg/dL
            // column whichever unit is displayed.
            String selection = USERID+ "= ? AND " + INCLUDE_IN_GRAPH +"=1"
                    + " AND " + SUGAR_LEVEL_MGDL +" >= ? AND "+SUGAR_LEVEL_MGDL+" <= ?"
                    + " AND "+IS_DELETED+"=0 AND "+columns[0] +" IS NOT NULL" ;
            String selectionArgs[] = new String[] { String.valueOf(Constants.USER_ID), String.valueOf(20), String.valueOf(630)};
            // The query sorts newest first by day, then by time text, then by id, and passes "7"
            // as the limit, so it keeps exactly the seven latest readings. The id breaks ties
            // between readings stored with the same date and time.
            cursor = db.query("GlucoseMeasurements", columns, selection, selectionArgs, null, null,  "date(" + MEASUREMENTDATE +") DESC, " + columns[1] + " DESC, GlucoseMeasurementID DESC", "7");

            if (cursor != null && cursor.getCount() > 0) {
                // The cursor is walked from its last row back to its first, which turns the
                // newest-first result into an oldest-first list. Readings at 08:00, 12:00 and
                // 18:00 of one day come out in that order.
                cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                   GlucoseMeasurements glucoseModelObject = new GlucoseMeasurements();

                    glucoseModelObject.setMeasurementDate(cursor.getString(cursor
                            .getColumnIndex(columns[0])));
                    glucoseModelObject.setMeasurementTime(cursor.getString(cursor
                            .getColumnIndex(columns[1])));
                    glucoseModelObject.setSugarLevelMgDL(cursor.getFloat(cursor
                            .getColumnIndex(columns[2])));
                    glucoseModelObject.setSugarLevelMMOLL(cursor.getFloat(cursor
                            .getColumnIndex(columns[3])));

                    glucoseMeasurements.add(glucoseModelObject);
                    cursor.moveToPrevious();
                }
            }
        } catch (Exception e) {
            // After a failure the list is still returned, possibly shorter than the query result.
            log.error(TAG + "_getGlucoseOverViewGraphData",e);
        } finally {
            // Closing here also covers the exception path. The connection is handed back only if
            // openDatabase returned one.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return glucoseMeasurements;
    }

    /**
     * The seven newest graph readings of getGlucoseOverViewGraphData, oldest first, with
     * MeasurementTime ("yyyy-MM-dd HH:mm:ss") as the date of each point and the value in the
     * display unit.
     */
    public ArrayList<GraphData> getGlucoseGraphData(String type) {
        // Adapts the overview readings to GraphData points, keeping the same oldest-first order
        // and the MeasurementTime text as each point's date.
        ArrayList<GraphData> graphDatas = new ArrayList<>();
        for (GlucoseMeasurements measurement : getGlucoseOverViewGraphData()) {
            GraphData graphData = new GraphData();
            // Only an exact, case-sensitive match with MMOL selects the mmol/L value; any other
            // unit falls back to mg/dL.
            graphData.setValue(Constants.DisplayUnit.equals(MMOL) ? measurement.getSugarLevelMMOLL() : measurement.getSugarLevelMgDL());
            graphData.setDate(measurement.getMeasurementTime());
            graphDatas.add(graphData);
        }
        return graphDatas;
    }

    /**
     * Gets the blood glucose into the model object for the hourly based
     *
     * @return The list of the readings in the model object
     */
    public ArrayList<GraphData> getGlucoseHourlyGraphData(String prevDate,String currentDate) {

        // Returns the GlucoseHourlyAverages rows of the current user between two dates: one point
        // per stored hour, with its average, date, DayDuration and hour.
        ArrayList<GraphData> hourlyValues = new ArrayList<>();
        SQLiteDatabase db = null;

        int userId = Constants.USER_ID;
        db = DatabaseManager.getInstance().openDatabase();
        String [] columns = null;
        // Constants.DisplayUnit must be MGDL or MMOL. With any other value, columns stays null and
        // building the selection below throws a NullPointerException.
        if(Constants.DisplayUnit.equals(MGDL)){
            columns = new String[]{"AvgValuemgdl", "Date","DayDuration","date(Date)","Hour"};
        } else if(Constants.DisplayUnit.equals(MMOL)){
            columns = new String[]{"AvgValuemmol", "Date","DayDuration","date(Date)","Hour"};
        }

        // Only the overall rows are read (DayDuration equal to GRAPHDAY, 0) that have a value in
        // the chosen unit. Date BETWEEN compares text and includes both ends, so prevDate and
        // currentDate must be in the yyyy-MM-dd form the hourly inserts store.
        String selection = USERID + "=" + userId + " AND " + "DayDuration" + "=" + GRAPHDAY + " AND " + IS_DELETED + "=0 AND " + columns[0] + " IS NOT NULL AND Date BETWEEN ? AND ?";
        // Ordering by Hour alone puts rows of different dates with the same hour next to each
        // other. Hour holds two-digit '%H' text, so text order equals numeric order.
        String orderby = "Hour DESC";
        Cursor cursor = db.query("GlucoseHourlyAverages", columns, selection, new String[]{String.valueOf(prevDate), String.valueOf(currentDate)}, null, null, orderby);

        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst() ;
            while (!cursor.isAfterLast()) {
                GraphData glucoseModelObject = new GraphData();

                glucoseModelObject.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                glucoseModelObject.setDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                glucoseModelObject.setDayDuration(cursor.getInt(cursor.getColumnIndex((columns[2]))));
                // Hour is stored as text such as "07"; getInt turns it into 7.
                glucoseModelObject.setHour(cursor.getInt(cursor.getColumnIndex((columns[4]))));
                hourlyValues.add(glucoseModelObject);

                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return hourlyValues;
    }

    /**
     * Gets the blood glucose into the model object for the daily
     *
     * @return The list of the readings in the model object
     */
    public ArrayList<GraphData> getGlucoseDailyGraphData(String prevDate,String currentDate) {

        // Returns the GlucoseDailyAverages rows of the current user between two yyyy-MM-dd dates,
        // newest date first. It has the same display-unit precondition as
        // getGlucoseHourlyGraphData.
        ArrayList<GraphData> dailyValues = new ArrayList<>();
        SQLiteDatabase db = null;

        int userId = Constants.USER_ID;
        db = DatabaseManager.getInstance().openDatabase();
        String columns[] = null;
        if (Constants.DisplayUnit.equals(MGDL)) {
            columns = new String[]{"AvgValuemgdl", "Date","DayDuration","date(Date)"};
        } else if (Constants.DisplayUnit.equals(MMOL)) {
            columns = new String[]{"AvgValuemmol", "Date","DayDuration","date(Date)"};
        }

        // Unlike the hourly and weekly readers, this keeps rows whose DayDuration is not GRAPHDAY
        // and leaves out the DayDuration 0 rows.
        String selection = USERID + "=" + userId + " AND DayDuration!=" + GRAPHDAY + " AND " + IS_DELETED + "=0 AND " + columns[0] + " IS NOT NULL AND Date BETWEEN ? AND ?";
        // columns[1] is Date, so rows come newest day first.
        String orderby = columns[1] + " DESC";
        Cursor cursor = db.query("GlucoseDailyAverages", columns, selection, new String[]{String.valueOf(prevDate), String.valueOf(currentDate)}, null, null, orderby);

        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst() ;
            while (!cursor.isAfterLast()) {
                GraphData glucoseModelObject = new GraphData();
                glucoseModelObject.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                glucoseModelObject.setDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                glucoseModelObject.setDayDuration(cursor.getInt(cursor.getColumnIndex((columns[2]))));
                dailyValues.add(glucoseModelObject);

                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return dailyValues;
    }

    /**
     * Gets the blood glucose into the model object for the weekly based
     *
     * @return The list of the readings in the model object
     */
    public ArrayList<GraphData> getGlucoseWeeklyGraphData(String prevDate,String currentDate) {

        // Returns the overall GlucoseWeeklyAverages rows (DayDuration 0) of the current user whose
        // week start falls between the two dates, newest week first.
        ArrayList<GraphData> weeklyValues = new ArrayList<>();
        SQLiteDatabase db = null;

        int userId = Constants.USER_ID;
        db = DatabaseManager.getInstance().openDatabase();
        String columns[] = null;
        if (Constants.DisplayUnit.equals(MGDL)) {
            // date(WeekStartDate) is exposed under the name Date, which the BETWEEN filter below
            // compares with the bounds. A week is therefore included when its start day lies in
            // the range, whatever its end day.
            columns = new String[]{"AvgValuemgdl", "WeekStartDate","DayDuration","date(WeekStartDate) as Date"};
        } else if (Constants.DisplayUnit.equals(MMOL)) {
            columns = new String[]{"AvgValuemmol", "WeekStartDate","DayDuration","date(WeekStartDate) as Date"};
        }

        String selection = USERID + "=" + userId + " AND " + "DayDuration" + "=" + GRAPHDAY + " AND " + IS_DELETED + "=0 AND " + columns[0] + " IS NOT NULL AND Date BETWEEN ? AND ?";
        String orderby = columns[1] + " DESC";
        Cursor cursor = db.query("GlucoseWeeklyAverages", columns, selection, new String[]{String.valueOf(prevDate), String.valueOf(currentDate)}, null, null, orderby);

        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData glucoseModelObject = new GraphData();

                glucoseModelObject.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                // The week start goes into weekStartDate rather than date, so date stays unset on
                // weekly points.
                glucoseModelObject.setWeekStartDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                glucoseModelObject.setDayDuration(cursor.getInt(cursor.getColumnIndex((columns[2]))));
                weeklyValues.add(glucoseModelObject);
                cursor.moveToNext();
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return weeklyValues;
    }

    /*
    * Returns the Hourly Glucose Meter values for the line graph for a single date.
    * */
    public JSONArray getBGHourlyGraphData(int userId, String startDate,
                                               int hour_flag) {
        // Builds hour_flag + 1 points for one day, running from hour hour_flag down to 00, each
        // holding the hour's average reading or 0. The user comes from the userId argument, not
        // Constants.USER_ID.
        ArrayList<GraphData> graphDataList = new ArrayList<>();
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();
        JSONArray hourlyValues = new JSONArray();
        final HashMap hourlyValuesMap = new HashMap();
        try {
            // query build
            String[] columns = null;
            String selection = "";
            String[] selectionArgs = null;
            // Each unit has its own accepted range: 20 to 630 for mg/dL, and 1.1 to 35.0 for
            // mmol/L. Readings outside that range, not flagged for the graph, or deleted are left
            // out of the averages.
            if (Constants.DisplayUnit.equals(MGDL)) {
                columns = new String[] {
                        "AVG(" + SUGAR_LEVEL_MGDL + ")",
                        "strftime('%Y-%m-%d', " + MEASUREMENTDATE + ") AS Date",
                        "strftime('%H', " + MEASUREMENTTIME + ") AS Hour",
                        "dateTime(" + MEASUREMENTTIME + ") AS Measurement_DateTime " };
                // startDate must be yyyy-MM-dd text, since it is compared with the day part of
                // MeasurementDate.
                selection = USERID + "=" + userId + " AND " + IS_DELETED + "=0 AND " + INCLUDE_IN_GRAPH + " = 1" +
                        " AND strftime('%Y-%m-%d', " + MEASUREMENTDATE + ") = ? AND " +
                        SUGAR_LEVEL_MGDL + " >= 20" + " AND " + SUGAR_LEVEL_MGDL + " <= 630";
                selectionArgs = new String[] { String.valueOf(startDate) };
            } else if (Constants.DisplayUnit.equals(MMOL)) {
                columns = new String[] {
                        "AVG(" + SUGAR_LEVEL_MMOL + ")",
                        "strftime('%Y-%m-%d', " + MEASUREMENTDATE + ") AS Date",
                        "strftime('%H', " + MEASUREMENTTIME + ") AS Hour",
                        "dateTime(" + MEASUREMENTTIME + ") AS Measurement_DateTime " };
                selection = USERID + "=" + userId + " AND " + IS_DELETED + "=0 AND " + INCLUDE_IN_GRAPH + " = 1" +
                        " AND strftime('%Y-%m-%d', " + MEASUREMENTDATE + ") = ? AND " +
                        SUGAR_LEVEL_MMOL + " >= 1.1" + " AND " + SUGAR_LEVEL_MMOL + " <= 35.0";
                selectionArgs = new String[] { String.valueOf(startDate) };
            }

            // Grouping and ordering on the two-digit hour of MeasurementTime gives at most 24
            // rows, one average for each hour that has readings.
            String groupby = "strftime('%H', " + MEASUREMENTTIME + ")";
            String orderby = "strftime('%H', " + MEASUREMENTTIME + ")";

            Cursor cursor = db.query("GlucoseMeasurements", columns, selection, selectionArgs, groupby, null, orderby);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GraphData graphDataObj = new GraphData();
                        graphDataObj.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        // Hour arrives as text such as "07"; Integer.valueOf turns it into 7.
                        graphDataObj.setHour(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Hour"))));
                        graphDataObj.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                    // The hour becomes an "HH:mm" key such as "07:00". It is built through a
                    // Calendar so that it matches the keys the fill loop below creates the same
                    // way.
                    Calendar calendar_gt_24 = Calendar.getInstance();
                    int graph_time = graphDataObj.getHour();
                    calendar_gt_24.set(Calendar.HOUR_OF_DAY, graph_time);
                    calendar_gt_24.set(Calendar.MINUTE, 0);
                    SimpleDateFormat sdf_gt_24 = new SimpleDateFormat("HH:mm");
                    String timestr = sdf_gt_24.format(calendar_gt_24.getTime());
                    // Grouping by hour already makes the keys unique; this check keeps the first
                    // row for a key should two ever collide.
                    if (!hourlyValuesMap.containsKey(timestr)) {
                        hourlyValuesMap.put(timestr, graphDataObj);
                    }
                    cursor.moveToNext();
                }
                // The fill runs only when the day had qualifying readings. A day without any
                // returns an empty array rather than a row of zero points.
                try {
                    Calendar calendarNew = Calendar.getInstance();
                    // Walks from hour_flag down to 0, so the array holds the latest hour first.
                    // Setting HOUR_OF_DAY to 24 rolls the lenient Calendar into the next day's
                    // 00:00, so with hour_flag 24 the first key formats as "00:00".
                    for (int i = hour_flag; i >= 0; i--) {
                        calendarNew.set(Calendar.HOUR_OF_DAY, i);
                        calendarNew.set(Calendar.MINUTE, 0);
                        SimpleDateFormat sdfNew = new SimpleDateFormat("HH:mm");
                        JSONObject hourlyObj = new JSONObject();
                        // The i != hour_flag test forces the top slot to 0. With hour_flag 24 the
                        // top slot's key is "00:00", which would otherwise pull in the midnight
                        // hour's average a second time.
                        if (hourlyValuesMap
                                .containsKey(sdfNew.format(calendarNew.getTime()))
                                && i != hour_flag) {
                            hourlyObj
                                    .put(YVALUES,
                                            ((GraphData) hourlyValuesMap
                                                    .get(sdfNew.format(calendarNew.getTime()))).getValue());
                        } else {
                            hourlyObj.put(YVALUES, 0);
                        }
                        // For a full day the top slot is labelled "24:00", because its calendar
                        // time would otherwise format as "00:00".
                        if (hour_flag == 24 && i == hour_flag) {
                            hourlyObj.put(XVALUES, "24:00");
                        } else {
                            hourlyObj.put(XVALUES,
                                    sdfNew.format(calendarNew.getTime()));
                        }
                        hourlyValues.put(hourlyObj);
                    }
                } catch (JSONException e) {
                    log.error("getBGHourlyGraphData():1", e);
                }
            }
            cursor.close();

        } catch (Exception e) {
            log.error("getBGHourlyGraphData():2 ", e);
        } finally {
            // The connection is handed back only while it is still open.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return hourlyValues;
    }

    /**
     * Returns range daily points, starting at toDate and going back one day per point, each
     * holding that day's average or 0. Points are newest first and labelled by day and month in
     * Constants.DATE_FORMAT_WITHOUT_YEAR. A period with no qualifying readings at all gives an
     * empty array.
     */
    public JSONArray getBGDailyGraphData(int uId, String fromDate, String toDate, int range) {
        GraphData obj;
        ArrayList<GraphData> graphDataList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        JSONArray jsonArray = new JSONArray();
        HashMap<String, GraphData> hashMapData = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] columns = null;
            String extraQuery = "";
            String[] selectionArgs = null;

            // Both bounds and the day of MeasurementDate are compared as yyyy-MM-dd text,
            // inclusive. The per-unit value ranges are the same as in getBGHourlyGraphData.
            if (Constants.DisplayUnit.equals("mg_dL")) {
                columns = new String[]{"AVG(SugarLevel_mgdl)", "strftime('%Y-%m-%d', MeasurementDate) AS Date", "dateTime(MeasurementTime) AS Measurement_DateTime "};
                extraQuery = "UserId=" + uId + " AND IsDeleted=0 AND IncludeInGraph = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ? AND SugarLevel_mgdl >= 20 AND SugarLevel_mgdl <= 630";
                selectionArgs = new String[]{String.valueOf(fromDate), String.valueOf(toDate)};

            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                columns = new String[]{"AVG(SugarLevel_mmol)", "strftime('%Y-%m-%d', MeasurementDate) AS Date", "dateTime(MeasurementTime) AS Measurement_DateTime "};
                extraQuery = "UserId=" + uId + " AND IsDeleted=0 AND IncludeInGraph = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ? AND SugarLevel_mmol >= 1.1 AND SugarLevel_mmol <= 35.0";
                selectionArgs = new String[]{String.valueOf(fromDate), String.valueOf(toDate)};
            }
            // Produces one averaged row per calendar day, in ascending day order.
            cursor = db.query("GlucoseMeasurements", columns, extraQuery, selectionArgs, "strftime('%Y-%m-%d', MeasurementDate)", null, "strftime('%Y-%m-%d', MeasurementDate)");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    obj = new GraphData();
                    obj.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                    obj.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                    // The day text is parsed back into a Date only to re-key it in the display
                    // format that the fill loop below also uses.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(obj.getDate());
                    SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
                    // Only the first row seen for a key is kept.
                    if (!hashMapData.containsKey(formatter.format(date))) {
                        hashMapData.put(formatter.format(date), obj);
                    }
                    cursor.moveToNext();
                }
                try {
                    // toDate must be yyyy-MM-dd. A ParseException here is logged and leaves the
                    // array empty.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(toDate);
                    Calendar tempCal = Calendar.getInstance();
                    for (int i = 0; i < range; i++) {
                        // On every pass the calendar is reset to toDate's year, month and day
                        // before stepping back i days, so the offset never accumulates. With range
                        // 3 the labels are toDate, the day before, and the day before that.
                        // Calendar months are zero-based, hence the - 1.
                        tempCal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(date)),
                                Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1,
                                Integer.parseInt(new SimpleDateFormat("dd").format(date)));
                        tempCal.add(Calendar.DAY_OF_MONTH, -i);
                        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
                        JSONObject jsonObject = new JSONObject();
                        // A day with no entry still gets a point with yValue 0. Once any reading
                        // was found, the array therefore always has range entries.
                        if (hashMapData.containsKey(formatter.format(tempCal.getTime())))
                            jsonObject.put("yValue", hashMapData.get(formatter.format(tempCal.getTime())).getValue());
                        else
                            jsonObject.put("yValue", 0);
                        jsonObject.put("xValue", formatter.format(tempCal.getTime()));
                        jsonArray.put(jsonObject);
                    }
                } catch (ParseException e) {
                    log.error(TAG, "getBGDailyGraphData : Insert/Update Record", e);
                } catch (JSONException e) {
                    log.error(TAG, "AsyncTaskSavedData : Insert/Update Record", e);
                }
            }
            cursor.close();
        } catch (Exception e) {
            log.error("getBGDailyGraphData() - ", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return jsonArray;
    }

    /**
     * Reads the overall GlucoseMonthlyAverages rows (DayDuration 0) of user uId within the bounds,
     * and lays them out as range points going back from toDate. Points are keyed by
     * Constants.DATE_FORMAT_WITHOUT_YEAR.
     */
    public JSONArray getBGMonthGraphData(int uId, String fromDate, String toDate, int range, String duration) {
        GraphData obj;
        ArrayList<GraphData> graphDataList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        JSONArray jsonArray = new JSONArray();
        HashMap<String, GraphData> hashMapData = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] columns = null;
            if (Constants.DisplayUnit.equals("mg_dL")) {
                // The Date column is rebuilt as the first of the month. Month 3 gives '003', whose
                // last two characters make '03', so the text reads Year-03-01; the bounds are
                // compared with this text.
                columns = new String[]{"AvgValuemgdl", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                columns = new String[]{"AvgValuemmol", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            }
            // An empty ordering string leaves the row order to SQLite. That is fine here because
            // every row is put into the map.
            cursor = db.query("GlucoseMonthlyAverages", columns, "UserId=" + uId + " AND IsDeleted=0 AND DayDuration=0 AND Date BETWEEN ? AND ?", new String[]{String.valueOf(fromDate), String.valueOf(toDate)}, null, null, "");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    obj = new GraphData();
                    obj.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                    obj.setYear(cursor.getInt(cursor.getColumnIndex("Year")));
                    obj.setMonth(cursor.getInt(cursor.getColumnIndex("Month")));
                    obj.setDayDuration(cursor.getInt(cursor.getColumnIndex("DayDuration")));
                    obj.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                    Date tempDate = new SimpleDateFormat("yyyy-MM-dd").parse(obj.getDate());
                    // A later row overwrites an earlier one with the same key. The keys are the
                    // day and month of the first of each month.
                    hashMapData.put(new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR).format(tempDate), obj);
                    cursor.moveToNext();
                }

                try {
                    Date tempDate = new SimpleDateFormat("yyyy-MM-dd").parse(toDate);
                    Calendar tempCal = Calendar.getInstance();
                    // As in getBGDailyGraphData, each pass steps back one day from toDate. Only
                    // the points that land on the first of a month can find a map entry; all
                    // others get 0.
                    for (int i = 0; i < range; i++) {
                        tempCal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(tempDate)),
                                Integer.parseInt(new SimpleDateFormat("MM").format(tempDate)) - 1,
                                Integer.parseInt(new SimpleDateFormat("dd").format(tempDate)));
                        tempCal.add(Calendar.DAY_OF_MONTH, -i);
                        SimpleDateFormat formatterTemp = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
                        JSONObject jsonObj = new JSONObject();
                        if (hashMapData.containsKey(formatterTemp.format(tempCal.getTime()))) {
                            if (Constants.DisplayUnit.equals("mg_dL")) {
                                jsonObj.put("yValue", hashMapData.get(formatterTemp.format(tempCal.getTime())).getAvgValuemgdl());
                            } else {
                                jsonObj.put("yValue", hashMapData.get(formatterTemp.format(tempCal.getTime())).getAvgValuemmol());
                            }
                        } else {
                            jsonObj.put("yValue", 0);
                        }
                        jsonObj.put("xValue", formatterTemp.format(tempCal.getTime()));
                        jsonArray.put(jsonObj);
                    }
                } catch (ParseException e) {
                    log.error("getBPDailyGraphData():1", e);
                } catch (JSONException e) {
                    log.error("getBPDailyGraphData():2 ", e);
                }
            }
            cursor.close();
        } catch (Exception e) {
            log.error("getBPDailyGraphData():3", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return jsonArray;
    }

    /**
     * Returns range monthly points going back from toDate's month, each holding that month's
     * average reading or 0, keyed and labelled by Constants.DATE_FORMAT_WITHOUT_DAY. The averages
     * are computed directly from the GlucoseMeasurements rows of user uId, not from the monthly
     * table.
     */
    public JSONArray getBGMonthlyGraphData(int uId, String fromDate, String toDate, int range) {
        GraphData obj;
        ArrayList<GraphData> graphDataList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        JSONArray jsonArray = new JSONArray();
        HashMap<String, GraphData> hashMapData = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] columns = null;
            String extraQuery = "";
            String[] selectionArgs = null;
            if (Constants.DisplayUnit.equals("mg_dL")) {
                // Year and Month come out as '%Y' and '%m' text. The Date column also builds the
                // first of the month, but the loop below keys on Year and Month instead.
                columns = new String[]{"avg(SugarLevel_mgdl)", "strfTime('%Y', MeasurementDate) AS Year", "strfTime('%m', MeasurementDate) AS Month",
                        "date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate), -2, 2) || '-01') AS Date"};
                extraQuery = "UserId=" + uId + " AND IsDeleted=0 AND IncludeInGraph = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ? AND SugarLevel_mgdl >= 20 AND SugarLevel_mgdl <= 630";
                selectionArgs = new String[]{String.valueOf(fromDate), String.valueOf(toDate)};
            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                columns = new String[]{"avg(SugarLevel_mmol)", "strfTime('%Y', MeasurementDate) AS Year", "strfTime('%m', MeasurementDate) AS Month",
                        "date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate), -2, 2) || '-01') AS Date"};
                extraQuery = "UserId=" + uId + " AND IsDeleted=0 AND IncludeInGraph = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ? AND SugarLevel_mmol >= 1.1 AND SugarLevel_mmol <= 35.0";
                selectionArgs = new String[]{String.valueOf(fromDate), String.valueOf(toDate)};
            }
            // Grouping by '%Y-%m' gives one averaged row per calendar month in the range, oldest
            // first.
            cursor = db.query("GlucoseMeasurements", columns, extraQuery, selectionArgs, "strftime('%Y-%m', MeasurementDate)", null, "strftime('%Y-%m', MeasurementDate)");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    obj = new GraphData();
                    obj.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Month"))));
                    obj.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Year"))));
                    obj.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                    Calendar tempCal = Calendar.getInstance();
                    // Day 1 is set so that today's day of month, say the 31st, cannot roll a
                    // shorter month such as April into May when the calendar fields are resolved.
                    tempCal.set(Calendar.DAY_OF_MONTH, 1);
                    tempCal.set(Calendar.YEAR, obj.getYear());
                    tempCal.set(Calendar.MONTH, obj.getMonth() - 1);
                    SimpleDateFormat formatterTemp = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
                    hashMapData.put(formatterTemp.format(tempCal.getTime()), obj);
                    cursor.moveToNext();
                }
                try {
                    Date tempDate = new SimpleDateFormat("yyyy-MM-dd").parse(toDate);
                    Calendar tempCal = Calendar.getInstance();
                    // Set once for the whole loop, for the same reason as in the first loop.
                    tempCal.set(Calendar.DAY_OF_MONTH, 1);
                    for (int i = 0; i < range; i++) {
                        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(tempDate));
                        // The month index, toDate's month - i - 1, may go negative; the lenient
                        // calendar resolves it against the year set next. With toDate in February
                        // and i = 3 it is -2, which resolves to November of the previous year:
                        // three months back.
                        tempCal.set(Calendar.MONTH, Integer.parseInt(new SimpleDateFormat("MM").format(tempDate)) - i - 1);
                        tempCal.set(Calendar.YEAR, year);
                        SimpleDateFormat formatterTemp = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
                        JSONObject jsonObj = new JSONObject();
                        // A month without an entry gets yValue 0, so the array has range entries
                        // whenever at least one month in the query range had readings.
                        if (hashMapData.containsKey(formatterTemp.format(tempCal.getTime()))) {
                            jsonObj.put("yValue", hashMapData.get(formatterTemp.format(tempCal.getTime())).getValue());
                        } else {
                            jsonObj.put("yValue", 0);
                        }
                        jsonObj.put("xValue", formatterTemp.format(tempCal.getTime()));
                        jsonArray.put(jsonObj);
                    }
                } catch (ParseException e) {
                    log.error("getBGMonthlyGraphData() - ", e);
                } catch (JSONException e) {
                    log.error("getBGMonthlyGraphData() - ", e);
                }
            }
            cursor.close();
        } catch (Exception e) {
            log.error("getBGMonthlyGraphData() - ", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return jsonArray;
    }

    /**
     * Returns the overall monthly averages (DayDuration 0) of the current user whose
     * first-of-month date lies between the two yyyy-MM-dd bounds. An example range is the first
     * day of the current month to today.
     */
    public ArrayList<GraphData> getGlucoseMonthlyGraphData(String firstDayOfCurrentMonth, String todayDate) {
        ArrayList<GraphData> list = new ArrayList<GraphData>();
        String[] columns = null;
        int userId = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if (Constants.DisplayUnit.equals("mg_dL")) {
            columns = new String[]{"AvgValuemgdl", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
        } else if (Constants.DisplayUnit.equals("mmol_L")) {
            columns = new String[]{"AvgValuemmol", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
        }
        // Rows are ordered by Month only, so across several years the months with the same number
        // sit together regardless of year.
        Cursor cursor = db.query("GlucoseMonthlyAverages", columns, "UserId=" + userId + " AND DayDuration=0 AND IsDeleted=0 AND " + columns[0] + " IS NOT NULL AND Date BETWEEN ? AND ?", new String[]{String.valueOf(firstDayOfCurrentMonth), String.valueOf(todayDate)}, null, null, "Month DESC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData graphData = new GraphData();
                graphData.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                graphData.setYear(cursor.getInt(cursor.getColumnIndex("Year")));
                graphData.setMonth(cursor.getInt(cursor.getColumnIndex("Month")));
                graphData.setDayDuration(cursor.getInt(cursor.getColumnIndex("DayDuration")));
                list.add(graphData);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    /**
     * Returns the overall yearly averages (DayDuration 0) of the current user whose January 1
     * falls between the two yyyy-MM-dd bounds, newest year first.
     */
    public ArrayList<GraphData> getGlucoseYearlyGraphData(String firstDateOfCurrentYear, String todayDate) {
        ArrayList<GraphData> list = new ArrayList<GraphData>();
        String[] columns = null;
        int userId = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if (Constants.DisplayUnit.equals("mg_dL")) {
            // date(YEAR || '-01-01') maps each stored year to its first day, so the Date filter
            // can compare it with day-precision bounds. A range from the first date of the current
            // year to today therefore returns only the current year.
            columns = new String[]{"AvgValuemgdl", "Year", "date(YEAR || '-01-01') as Date", "DayDuration"};
        } else if (Constants.DisplayUnit.equals("mmol_L")) {
            columns = new String[]{"AvgValuemmol", "Year", "date(YEAR || '-01-01') as Date", "DayDuration"};
        }
        Cursor cursor = db.query("GlucoseYearlyAverages", columns, "UserId=" + userId + " AND DayDuration=0 AND IsDeleted=0 AND " + columns[0] + " IS NOT NULL AND Date BETWEEN ? AND ?", new String[]{String.valueOf(firstDateOfCurrentYear), String.valueOf(todayDate)}, null, null, columns[1] + " DESC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData graphData = new GraphData();
                graphData.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                graphData.setYear(cursor.getInt(cursor.getColumnIndex("Year")));
                graphData.setDayDuration(cursor.getInt(cursor.getColumnIndex("DayDuration")));
                list.add(graphData);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    /**
     * Reads the averaged glucose values for the graph.
     *
     * @param selectedPeriod "Day", "Week", "MONTH", "HOUR" or "Year"
     * @param graphType      kind of average to read (hourly, daily, weekly, monthly or yearly)
     * @return graph points ordered newest first
     */
    public ArrayList<GraphData> getGlucoseGraphDataASGraphMode(String selectedPeriod, int graphType) {
        // Chooses the average table and column list from the period name and graph type, then
        // reads every matching row of the recent years. Each row is mapped to GraphData by the
        // same case split.
        ArrayList<GraphData> graphDataList = new ArrayList<>();
        int userId = Constants.USER_ID;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        boolean isDayPeriod = selectedPeriod.equals("Day");
        String[] columns = null;
        String tableName;
        // Day, Week, MONTH and HOUR share one table choice: 4, -1 and 0 read GlucoseDailyAverages,
        // 5 reads GlucoseHourlyAverages, 1 reads GlucoseWeeklyAverages, and 2 and 3 read
        // GlucoseMonthlyAverages. Any other graphType leaves tableName empty and columns null.
        if (isDayPeriod || selectedPeriod.equals("Week") || selectedPeriod.equals("MONTH") || selectedPeriod.equals("HOUR")) {
            if (graphType == 4) {
                if (Constants.DisplayUnit.equals("mg_dL")) {
                    columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)"};
                }
                tableName = "GlucoseDailyAverages";
            } else if (graphType == 5) {
                boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                tableName = "GlucoseHourlyAverages";
                if (isMgdl) {
                    columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)", "Hour"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)", "Hour"};
                }
            } else if (graphType == -1 || graphType == 0) {
                if (Constants.DisplayUnit.equals("mg_dL")) {
                    columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)"};
                }
                tableName = "GlucoseDailyAverages";
            } else if (graphType == 1) {
                boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                tableName = "GlucoseWeeklyAverages";
                if (isMgdl) {
                    columns = new String[]{"AvgValuemgdl", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
                }
            } else if (graphType != 2 && graphType != 3) {
                // An unknown type leaves columns null, so building the selection below throws
                // before any query runs.
                tableName = "";
            } else {
                // Types 2 and 3 both end up here, so under these periods even the year type reads
                // monthly rows.
                boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                tableName = "GlucoseMonthlyAverages";
                if (isMgdl) {
                    columns = new String[]{"AvgValuemgdl", "Year", "Month", "DayDuration",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Year", "Month", "DayDuration",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                }
            }
        } else if (selectedPeriod.equals("Year")) {
            // For Year the split differs: 4 and 0 read daily rows, -1 and 2 monthly rows, 1 weekly
            // rows, 5 hourly rows, and 3 reads GlucoseYearlyAverages.
            if (graphType == 4) {
                if (Constants.DisplayUnit.equals("mg_dL")) {
                    columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)"};
                }
                tableName = "GlucoseDailyAverages";
            } else if (graphType != -1 && graphType != 2) {
                if (graphType == 1) {
                    boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                    tableName = "GlucoseWeeklyAverages";
                    if (isMgdl) {
                        columns = new String[]{"AvgValuemgdl", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
                    } else if (Constants.DisplayUnit.equals("mmol_L")) {
                        columns = new String[]{"AvgValuemmol", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
                    }
                } else if (graphType == 0) {
                    if (Constants.DisplayUnit.equals("mg_dL")) {
                        columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)"};
                    } else if (Constants.DisplayUnit.equals("mmol_L")) {
                        columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)"};
                    }
                    tableName = "GlucoseDailyAverages";
                } else if (graphType == 5) {
                    if (Constants.DisplayUnit.equals("mg_dL")) {
                        columns = new String[]{"AvgValuemgdl", "Date", "DayDuration", "date(Date)", "Hour"};
                    } else if (Constants.DisplayUnit.equals("mmol_L")) {
                        columns = new String[]{"AvgValuemmol", "Date", "DayDuration", "date(Date)", "Hour"};
                    }
                    tableName = "GlucoseHourlyAverages";
                } else if (graphType != 3) {
                    tableName = "";
                } else {
                    // The yearly column list has no DayDuration column, which is why the reader
                    // loop takes only the value and year in this case.
                    boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                    tableName = "GlucoseYearlyAverages";
                    if (isMgdl) {
                        columns = new String[]{"AvgValuemgdl", "Year", "date(YEAR || '-01-01') as Date"};
                    } else if (Constants.DisplayUnit.equals("mmol_L")) {
                        columns = new String[]{"AvgValuemmol", "Year", "date(YEAR || '-01-01') as Date"};
                    }
                }
            } else {
                boolean isMgdl = Constants.DisplayUnit.equals("mg_dL");
                tableName = "GlucoseMonthlyAverages";
                if (isMgdl) {
                    columns = new String[]{"AvgValuemgdl", "Year", "Month", "DayDuration",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                } else if (Constants.DisplayUnit.equals("mmol_L")) {
                    columns = new String[]{"AvgValuemmol", "Year", "Month", "DayDuration",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                }
            }
        } else {
            // A period name outside the five listed ones also leaves tableName empty and columns
            // null.
            tableName = "";
        }

        // only the last three years are read
        String strSelectClause;
        // Type 4 reads rows whose DayDuration is not 0; every other type reads the DayDuration 0
        // rows. 'start of year', '-3 year' sets the lower bound: with 'now' in year Y, rows dated
        // from January 1 of Y-3 onward are read, which spans up to almost four calendar years.
        if (graphType == 4) {
            strSelectClause = "UserId=" + userId + " AND DayDuration!=0 AND IsDeleted=0 AND " + columns[0]
                    + " IS NOT NULL AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
        } else {
            // Hourly reads (type 5, or period HOUR) compare against datetime(...), whose text
            // carries a 00:00:00 time part; the other reads compare against the bare day that
            // date(...) gives.
            strSelectClause = graphType != 5 && !selectedPeriod.equals("HOUR")
                    ? "UserId=" + userId + " AND DayDuration=0 AND IsDeleted=0 AND " + columns[0]
                    + " IS NOT NULL AND Date >= (SELECT date('now', 'start of year', '-3 year'))"
                    : "UserId=" + userId + " AND DayDuration=0 AND IsDeleted=0 AND " + columns[0]
                    + " IS NOT NULL AND Date >= (SELECT datetime('now', 'start of year', '-3 year'))";
        }
        // Two sort keys are used when graphType is 2, or when the period is Year and graphType is
        // -1. Both cases read the monthly table, so rows sort by Year and then Month, newest
        // first. Every other case sorts on columns[1] alone: the date, the week start or the year.
        String strOrderBy = graphType != 2 && (!selectedPeriod.equals("Year") || graphType != 2 && graphType != -1)
                ? columns[1] + " DESC"
                : columns[1] + " DESC, " + columns[2] + " DESC";
        // No selection arguments are bound; the user id and the date bounds are already part of
        // the selection text.
        Cursor graphDataCursor = database.query(tableName, columns, strSelectClause, null, null, null, strOrderBy);

        if (graphDataCursor.getCount() > 0) {
            graphDataCursor.moveToFirst();
            while (!graphDataCursor.isAfterLast()) {
                GraphData graphData = new GraphData();
                // Periods outside the four names fall into the Year branch here. Within Year, type
                // 3 gives year rows, 2 and -1 give month rows, 4 gives dated rows with
                // DayDuration, and the rest give dated rows.
                if (!selectedPeriod.equals("Day") && !selectedPeriod.equals("Week")
                        && !selectedPeriod.equals("MONTH") && !selectedPeriod.equals("HOUR")) {
                    if (selectedPeriod.equals("Year")) {
                        if (graphType == 3) {
                            graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                            graphData.setYear(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[1])));
                        } else if (graphType != 2 && graphType != -1) {
                            if (graphType == 4) {
                                graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                                graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                                graphData.setDayDuration(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                            } else {
                                graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                                graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                            }
                        } else {
                            graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                            graphData.setYear(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[1])));
                            graphData.setMonth(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                        }
                    }
                } else if (graphType != 3 && graphType != 2) {
                    // For Day, Week, MONTH and HOUR, type 4 adds DayDuration, type 5 adds
                    // DayDuration and Hour, and types 2 and 3 give month rows.
                    if (graphType == 4) {
                        graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                        graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                        graphData.setDayDuration(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                    } else if (graphType == 5) {
                        graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                        graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                        graphData.setDayDuration(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                        graphData.setHour(graphDataCursor.getInt(graphDataCursor.getColumnIndex("Hour")));
                    } else {
                        graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                        // For weekly rows columns[1] is WeekStartDate, so the week start lands in
                        // date.
                        graphData.setDate(graphDataCursor.getString(graphDataCursor.getColumnIndex(columns[1])));
                    }
                } else {
                    graphData.setValue(graphDataCursor.getDouble(graphDataCursor.getColumnIndex(columns[0])));
                    graphData.setYear(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[1])));
                    graphData.setMonth(graphDataCursor.getInt(graphDataCursor.getColumnIndex(columns[2])));
                }
                graphDataList.add(graphData);
                graphDataCursor.moveToNext();
            }
        }
        graphDataCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return graphDataList;
    }

    /**
     * get default DayDurationTime
     */
    public String getDayDurationTime(int deviceClassDurationSettingId) {
        // Returns the StartTime of one day-duration setting as "HH:mm:ss". If no setting has that
        // id, it returns "00:00:00".
        Date durationTime = null;
        SimpleDateFormat sdfParser;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Only StartTime (columns[1]) is read; Duration is selected alongside it.
        String[] columns = new String[]{"Duration", "StartTime"};
        String strSelectClause = "DeviceClassDurationSettingId=" + deviceClassDurationSettingId;
        Cursor durationCursor = database.query("DeviceClassDurationSettings", columns, strSelectClause, null, null, null,
                null);
        String day_Duration_Time = "00:00:00";
        if (durationCursor.getCount() > 0) {
            durationCursor.moveToFirst();
            String duration_Time = durationCursor.getString(durationCursor.getColumnIndex(columns[1]));
            // StartTime must begin with a yyyy-MM-dd'T'HH:mm:ss value. parse reads that prefix and
            // ignores trailing text such as milliseconds, so a value ending in T06:30:00.000
            // yields 06:30:00.
            sdfParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            try {
                durationTime = sdfParser.parse(duration_Time);
            } catch (ParseException e) {
                log.error("getDayDurationTime() - ", e);
            }
            // Re-formatting in the same default time zone used for parsing keeps only the clock
            // time of the stored value.
            SimpleDateFormat sdfFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            day_Duration_Time = sdfFormat.format(durationTime);
        }
        durationCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return day_Duration_Time;
    }

    /**
     * @return target start and end value of the glucose settings in the display unit
     */
    public float[] getGlucoseSettingsData() {
        // Reads the current user's live GlucoseSettings row and returns {start, end} of the target
        // range in the display unit. Both are 0 when the user has no live settings row.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"TargetStartValue_mmol",
                "TargetEndValue_mmol", "TargetStartValue_mgdl",
                "TargetEndValue_mgdl"};

        float targetStartValue = 0, targetEndValue = 0;
        float[] statisticsGlucoseValue = new float[2];
        // Only the first live row is used if the user has several.
        String strSelectClause = "UserId=? AND IsDeleted=?";
        Cursor dataCursor = database.query("GlucoseSettings", columns, strSelectClause, new String[]{Constants.USER_ID + "", "0"}, null, null,
                null);

        if (dataCursor.getCount() > 0) {

            if (dataCursor.moveToFirst()) {

                // Only an exact "mg_dL" selects the mg/dL pair; any other unit gets the mmol/L
                // pair.
                if (Constants.DisplayUnit.equals("mg_dL")) {
                    targetStartValue = dataCursor
                            .getFloat(dataCursor.getColumnIndex(columns[2]));
                    targetEndValue = dataCursor
                            .getFloat(dataCursor.getColumnIndex(columns[3]));
                } else {
                    targetStartValue = dataCursor.getFloat(dataCursor
                            .getColumnIndex(columns[0]));
                    targetEndValue = dataCursor.getFloat(dataCursor
                            .getColumnIndex(columns[1]));
                }

            }
        }
        // When the cursor is empty the 0 defaults are written, so the array always has two
        // entries.
        statisticsGlucoseValue[0] = targetStartValue;
        statisticsGlucoseValue[1] = targetEndValue;

        dataCursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return statisticsGlucoseValue;

    }

    /**
     * Returns the live medications linked to a glucose reading through live
     * MeasurementMedicationRef rows: one Medication per link, with only id and name set. The join
     * has no user filter; the measurement id alone selects the rows.
     */
    public ArrayList<Medication> getGlucoseMedicationName(int id) {
        ArrayList<Medication> medicationList = new ArrayList<Medication>();
        Medication medication = null;
        SQLiteDatabase database = null;
        Cursor glucoseDataCursor = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // The id is an int joined into the SQL text. A medication linked twice appears twice
            // in the result.
            String glucoseSelectQuery = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref,Medication m"
                    + " where m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and mref.GlucoseMeasurementId=" + id;
            glucoseDataCursor = database.rawQuery(glucoseSelectQuery, null);

            // When there are zero rows the list stays empty.
            if (glucoseDataCursor.getCount() != 0
                    && glucoseDataCursor.moveToFirst()) {
                while (!glucoseDataCursor.isAfterLast()) {
                    medication = new Medication();
                    int medicationId = glucoseDataCursor.getInt(glucoseDataCursor.getColumnIndex("MedicationId"));
                    String medicationName = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex("MedicationName"));

                    medication.setMedicationId(medicationId);
                    medication.setMedicationName(medicationName);
                    medicationList.add(medication);

                    glucoseDataCursor.moveToNext();
                }
            }
            // Closing here and again in finally causes no trouble, because the finally block
            // checks isClosed first.
            glucoseDataCursor.close();
        } catch (Exception e) {
            log.error("getGlucoseMedicationName", e);
        } finally {
            try {
                if (glucoseDataCursor != null && !glucoseDataCursor.isClosed()) {
                    glucoseDataCursor.close();
                }
                if (database != null && database.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            } catch (Exception e) {
                log.error("getGlucoseMedicationName-finally", e);
            }
        }
        return medicationList;
    }

    /**
     * All live readings of the current user, oldest first, with no limit.
     */
    public ArrayList<GlucoseMeasurements> getGlucoseData() {
        return getGlucoseData(-1, false);
    }

    /**
     * The newest limit readings of the current user, newest first.
     */
    public ArrayList<GlucoseMeasurements> getGlucoseData(int limit) {
        return getGlucoseData(limit, true);
    }

    /**
     * Reads live readings of the current user sorted by day, then time text, then id. A limit of
     * -1 means no LIMIT clause, and orderBy true sorts descending. Exceptions are logged and the
     * rows read so far are returned.
     */
    public ArrayList<GlucoseMeasurements> getGlucoseData(int limit, boolean orderBy) {
        ArrayList<GlucoseMeasurements> glucoseMeasurements = new ArrayList<GlucoseMeasurements>();
        GlucoseMeasurements glucoseMeasurement;
        SQLiteDatabase database = null;
        Cursor glucoseDataCursor = null;
        int measurementID;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            String[] columns = new String[]{"GlucoseMeasurementID",
                    "MeasurementDate", "MeasurementTime",
                    "SugarLevel_mgdl", "SugarLevel_mmol",
                    "Marking", "IsAddedManually", "Comment"};
            // orderBy true -> newest first, otherwise oldest first
            String sType = " DESC ";
            if (!orderBy) {
                sType = " ASC ";
            }

            // ifnull treats a NULL IsDeleted as not deleted. getGlucoseData(5) builds an ordering
            // that ends in GlucoseMeasurementID DESC followed by limit 5.
            String glucoseSelectQuery = "Select * From GlucoseMeasurements where UserId = " + Constants.USER_ID
                    + " and ifnull(IsDeleted,0) = 0"
                    + " Order By date(MeasurementDate) " + sType + ", MeasurementTime " + sType + ", "
                    + "GlucoseMeasurementID " + sType
                    + ((limit == -1) ? "" : " limit " + limit + " ");
            glucoseDataCursor = database.rawQuery(glucoseSelectQuery, null);
            String isAddedManually;
            float sugarLevelMgdl;
            float sugarLevelMmoll;
            String comment;

            if (glucoseDataCursor != null && glucoseDataCursor.getCount() > 0) {
                // Calling moveToNext from the cursor's initial position before the first row
                // visits every row, the first included.
                while (glucoseDataCursor.moveToNext()) {

                    glucoseMeasurement = new GlucoseMeasurements();
                    measurementID = glucoseDataCursor.getInt(glucoseDataCursor.getColumnIndex(columns[0]));
                    String measurementDate = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex(columns[1]));
                    String measurementTime = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex(columns[2]));
                    sugarLevelMgdl = glucoseDataCursor.getFloat(glucoseDataCursor.getColumnIndex(columns[3]));
                    sugarLevelMmoll = glucoseDataCursor.getFloat(glucoseDataCursor.getColumnIndex(columns[4]));
                    int marking = glucoseDataCursor.getInt(glucoseDataCursor.getColumnIndex(columns[5]));
                    // IsAddedManually is read as text here, while getSelectedGlucoseMeasurement
                    // reads it as an int flag.
                    isAddedManually = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex(columns[6]));
                    comment = glucoseDataCursor.getString(glucoseDataCursor.getColumnIndex(columns[7]));

                    glucoseMeasurement.setGlucoseMeasurementID(measurementID);
                    glucoseMeasurement.setMeasurementDate(measurementDate);
                    glucoseMeasurement.setMeasurementTime(measurementTime);
                    glucoseMeasurement.setSugarLevelMgDL(sugarLevelMgdl);
                    glucoseMeasurement
                            .setSugarLevelMMOLL(sugarLevelMmoll);
                    glucoseMeasurement.setMarking(marking);

                    glucoseMeasurement.setAddedManually(isAddedManually);
                    glucoseMeasurement.setComment(comment);

                    glucoseMeasurements.add(glucoseMeasurement);

                }

            }

        } catch (Exception e) {
            log.error(TAG + "_getGlucoseData ", e);
        } finally {
            if (glucoseDataCursor != null && !glucoseDataCursor.isClosed()) {
                glucoseDataCursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return glucoseMeasurements;
    }

    /**
     * @return list with the measurement, or null if none was found
     */
    public ArrayList<GlucoseMeasurements> getSelectedGlucoseMeasurement(int measurID) {
        // Looks up one reading by id. Only the id is matched, so soft-deleted readings and
        // readings of other users are returned too. The result is a one-element list, or null when
        // no row has this id.
        ArrayList<GlucoseMeasurements> glucoseMeasurements = null;
        GlucoseMeasurements glucoseMeasurement;
        // The id is bound as a string argument.
        String strSelectClause = "GlucoseMeasurementID=?";
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"MeasurementDate",
                "MeasurementTime",
                "SugarLevel_mgdl",
                "SugarLevel_mmol",
                "Marking",
                "Comment", "Source",
                "DeviceId",
                "hBA1c",
                "BreadUnits",
                "Insulin",
                "InsulinLong",
                "IsAddedManually", "SequenceNumber"};
        Cursor measurementDataCursor = database.query("GlucoseMeasurements", columns, strSelectClause, new String[]{"" + measurID}, null,
                null, "MeasurementTime DESC");

        // Only the first row of the cursor is read, even if several rows match.
        if (measurementDataCursor != null && measurementDataCursor.getCount() > 0) {
            measurementDataCursor.moveToFirst();
            String source;
            float hBA1c;
            float breadUnits;
            float insulin;
            float insulinLong;
            int isAddedManually;
            int sequenceNumber;
            int intDeviceID;
            float sugarLevelMgdl;
            float sugarLevelMmoll;
            glucoseMeasurements = new ArrayList<>();
            glucoseMeasurement = new GlucoseMeasurements();
            String measurementDate = measurementDataCursor.getString(measurementDataCursor.getColumnIndex(columns[0]));
            String measurementTime = measurementDataCursor.getString(measurementDataCursor.getColumnIndex(columns[1]));
            sugarLevelMgdl = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[2]));
            sugarLevelMmoll = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[3]));
            int marking = measurementDataCursor.getInt(measurementDataCursor.getColumnIndex(columns[4]));
            String comment = measurementDataCursor.getString(measurementDataCursor.getColumnIndex(columns[5]));
            source = measurementDataCursor.getString(measurementDataCursor.getColumnIndex(columns[6]));
            intDeviceID = measurementDataCursor.getInt(measurementDataCursor.getColumnIndex(columns[7]));
            hBA1c = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[8]));
            breadUnits = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[9]));
            insulin = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[10]));
            insulinLong = measurementDataCursor.getFloat(measurementDataCursor.getColumnIndex(columns[11]));
            isAddedManually = measurementDataCursor.getInt(measurementDataCursor.getColumnIndex(columns[12]));
            sequenceNumber = measurementDataCursor.getInt(measurementDataCursor.getColumnIndex(columns[13]));
            glucoseMeasurement.setMeasurementDate(measurementDate);
            glucoseMeasurement.setMeasurementTime(measurementTime);
            glucoseMeasurement.setSugarLevelMgDL(sugarLevelMgdl);
            glucoseMeasurement.setSugarLevelMMOLL(sugarLevelMmoll);
            glucoseMeasurement.setMarking(marking);

            glucoseMeasurement.setComment(comment);
            glucoseMeasurement.setSource(source);
            glucoseMeasurement.setDeviceId(intDeviceID);
            glucoseMeasurement.sethBA1c(hBA1c);
            glucoseMeasurement.setBreadUnits(breadUnits);
            glucoseMeasurement.setInsulin(insulin);
            glucoseMeasurement.setInsulinLong(insulinLong);
            // The stored flag counts as manual only when it is exactly 1.
            boolean addedManually = (isAddedManually == 1);
            glucoseMeasurement.setIsAddedManually(addedManually);
            glucoseMeasurement.setSequenceNumber(sequenceNumber);

            glucoseMeasurements.add(glucoseMeasurement);

        }
        measurementDataCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return glucoseMeasurements;
    }

    /**
     * @return id of the blood glucose day duration setting that contains the given time, or 0
     */
    public int getDeviceClassDurationId(String todayMeasurementTime) throws ParseException {
        // Returns the DeviceClassDurationSettingId of the current user's blood-glucose duration
        // setting whose time window contains the time of day of todayMeasurementTime ("yyyy-MM-dd
        // HH:mm:ss"), or 0 when none does. When several windows contain it, the last matching row
        // of the cursor wins, because later matches overwrite earlier ones.
        int intDurationID = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"StartTime", "EndTime", "DeviceClassDurationSettingId"};
        String strSelectClause = "UserId=?" + " AND " + "DeviceClassId=?";
        String strSelectClause1 = String.valueOf(Constants.USER_ID);
        String strDeviceClassId = String.valueOf(Enumeration.DeviceClasses.BloodGlucoseClass.getValue());
        // Settings store StartTime and EndTime as yyyy-MM-dd'T'HH:mm:ss text; only their time of
        // day is compared.
        Cursor durationCursor = database.query("DeviceClassDurationSettings", columns, strSelectClause, new String[]{strSelectClause1, strDeviceClassId}, null, null, null);
        if (durationCursor.getCount() > 0) {
            while (durationCursor.moveToNext()) {
                String startTime = durationCursor.getString(durationCursor.getColumnIndex(columns[0]));
                String endTime = durationCursor.getString(durationCursor.getColumnIndex(columns[1]));
                //If the DayDuration is going to cross 12 AM mid night
                //example -  StartTime = 22:00:00.000 and EndTime = 10:00:00.000
                if (convertTimeToSecondsDevice(startTime) > convertTimeToSecondsDevice(endTime)) {
                    //measurement time between StartTime and midnight
                    //OR between midnight and EndTime
                    if (
                            (convertTimeToSecondsDevice(startTime) <= convertTimeToSecondsGlucose(todayMeasurementTime) && convertTimeToSecondsGlucose(todayMeasurementTime) <= 86399) ||
                                    (convertTimeToSecondsGlucose(todayMeasurementTime) > 0 && convertTimeToSecondsGlucose(todayMeasurementTime) <= convertTimeToSecondsDevice(endTime))) {
                        // Take a window of 22:00 to 10:00 (79200 to 36000 seconds): 23:30 (84600)
                        // passes the first test, 07:00 (25200) the second, and 12:00 (43200)
                        // neither. A reading at exactly 00:00:00 gives 0, which the > 0 test
                        // leaves out.
                        intDurationID = durationCursor.getInt(durationCursor.getColumnIndex(columns[2]));
                    }
                }
                //measurement time between StartTime and EndTime of the same day
                //example -  StartTime = 10:00:00 and EndTime=23:00:00.000
                if (convertTimeToSecondsDevice(startTime) <= convertTimeToSecondsGlucose(todayMeasurementTime) &&
                        convertTimeToSecondsDevice(endTime) >= convertTimeToSecondsGlucose(todayMeasurementTime)) {
                    // For a window that crosses midnight the start is greater than the end, so
                    // this test cannot pass; each setting is therefore decided by one of the two
                    // branches. A window of 10:00 to 23:00 accepts 15:00 and both of its bounds.
                    intDurationID = durationCursor.getInt(durationCursor.getColumnIndex(columns[2]));
                }
            }
        }
        durationCursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return intDurationID;
    }

    /**
     * Seconds since midnight of a yyyy-MM-dd'T'HH:mm:ss value in the default time zone. The date
     * part is dropped, so 22:00:00 on any day gives 22 * 3600 = 79200. A value with trailing text
     * such as .000 still parses, because parse reads only the prefix it needs.
     */
    private int convertTimeToSecondsDevice(String time) {


        SimpleDateFormat dateFormat = new
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date myDate = null;
        try {
            myDate = dateFormat.parse(time);
        } catch (Exception exe) {
            log.error("convertTimeToSecondsDevice()", exe);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);

        int seconds = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                cal.get(Calendar.MINUTE) * 60 +
                cal.get(Calendar.SECOND);


        return seconds;

    }

    /**
     * Same as convertTimeToSecondsDevice, but for a space-separated "yyyy-MM-dd HH:mm:ss" value:
     * 07:15:30 gives 25200 + 900 + 30 = 26130.
     */
    private int convertTimeToSecondsGlucose(String time) {

        SimpleDateFormat dateFormat = new
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date myDate = null;
        try {
            myDate = dateFormat.parse(time);
        } catch (Exception exe) {
            log.error("convertTimeToSecondsGlucose()", exe);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);

        int seconds = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                cal.get(Calendar.MINUTE) * 60 +
                cal.get(Calendar.SECOND);


        return seconds;

    }

    /**
     * Highest GlucoseMeasurementID over all users' rows, deleted ones included. The imports pass
     * it to Utilities.getRecordNumber when building a new Source, so it is read again before every
     * insert.
     */
    public int getGlucoseMeasurementMaxValue() {
        int maxValue = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        String rawQuery = "select max(GlucoseMeasurementID) from GlucoseMeasurements";
        Cursor cursor = database.rawQuery(rawQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
            maxValue = cursor.getInt(0);

        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return maxValue;
    }

    /**
     * Inserts a reading only when no live row of the same user has the same date, time and both
     * sugar levels. Returns the new row id, 0 when a duplicate was found, or the cast -1 that
     * SQLiteDatabase.insert gives on failure. No sync-queue entry is written here.
     */
    public int insertGlucoseMeasurementRecord(ContentValues values) {
        int insertID = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // values must hold UserId, MeasurementDate, MeasurementTime, SugarLevel_mgdl and
        // SugarLevel_mmol. getAsInteger and getAsDouble return null for a missing key, and
        // unboxing that null into int or double throws.
        int userId = values.getAsInteger("UserId");
        String date = values.getAsString("MeasurementDate");
        String time = values.getAsString("MeasurementTime");
        double glucosemgdl = values.getAsDouble("SugarLevel_mgdl");
        double glucosemol = values.getAsDouble("SugarLevel_mmol");

        // The duplicate check opens and closes the database through DatabaseManager itself, inside
        // this method's own open/close pair.
        int recordExists = checkForDuplicateByUserId(userId, date, time, glucosemgdl, glucosemol);


        if (recordExists == 0) {
            insertID = (int) database.insert("GlucoseMeasurements", null, values);

        }

        DatabaseManager.getInstance().closeDatabase();


        return insertID;
    }

    /**
     * Queues the reading with Resync 0.
     */
    public void manageHistory(int recordId) {
        manageHistory(recordId, 0);
    }

    /**
     * Copies the current state of one reading into SynchronizationQueue for the current user, as
     * JSON built by CommonDataHelper.getJSONString. It reads the row back from the table, so it
     * must run after the change it reports.
     */
    public void manageHistory(int recordId, int resync) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Select * from GlucoseMeasurements Where GlucoseMeasurementID=" + recordId;
        Cursor cursor = database.rawQuery(rawQuery, null);

        String tableData = CommonDataHelper.getJSONString(context, cursor);

        ContentValues hisRecValues = new ContentValues();
        hisRecValues.put("UserId", Constants.USER_ID);
        // The queue label is the singular "GlucoseMeasurement", not the table name.
        hisRecValues.put("TableName", "GlucoseMeasurement");
        hisRecValues.put("RecordData", tableData);
        // Resync is stored exactly as given; the one-argument overload always passes 0.
        hisRecValues.put("Resync", resync);
        database.insert("SynchronizationQueue", null, hisRecValues);


        cursor.close();

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Turns a date in Constants.DATE_FORMAT into the MeasurementDate text of a live graph reading
     * of the current user on that day. When there is no such reading, it re-parses the input as
     * MM/dd/yyyy and returns yyyy-MM-dd. Either form reduces to the same day under
     * strfTime('%Y-%m-%d', ?) in the average helpers below, and both parses throw ParseException
     * on input that does not match.
     */
    public String getDailyOldDate(String glucoseDateSelected) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date oneWayTripDate = input.parse(glucoseDateSelected);

        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String latestGlucoseCompartDate = output.format(oneWayTripDate);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // The day text is spliced into the SQL; it comes from output.format, in yyyy-MM-dd form.
        String rawQuery = "Select * from GlucoseMeasurements  Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d','" + latestGlucoseCompartDate + "'))" +
                " and UserId = " + Constants.USER_ID +
                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";

        Cursor cursor = database.rawQuery(rawQuery, null);

        String oldMeasurementDate = "";

        // With no ORDER BY, the row is whichever one SQLite returns first for that day.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {

            SimpleDateFormat input_1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = input_1.parse(glucoseDateSelected);

            //Reset format
            SimpleDateFormat outString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldMeasurementDate = outString.format(date);
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return oldMeasurementDate;
    }

    /**
     * Works like getDailyOldDate, except that any live graph reading in the same week qualifies.
     * Weeks are taken as Sunday to Saturday here ('weekday 6', '-6 days'), regardless of
     * Constants.FIRST_DAY_OF_WEEK.
     */
    public String getWeeklyOldDate(String glucoseDateSelected) throws ParseException {

        SimpleDateFormat input = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date oneWayTripDate = input.parse(glucoseDateSelected);

        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String latestGlucoseCompartDate = output.format(oneWayTripDate);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Both sides map to the Sunday that opens their week. A Wednesday and the following
        // Saturday give the same value; the next Sunday does not.
        String rawQuery = "Select * from GlucoseMeasurements  Where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date('" + latestGlucoseCompartDate + "', 'start of day', 'weekday 6', '-6 days'))" +
                " and UserId = " + Constants.USER_ID +
                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";

        Cursor cursor = database.rawQuery(rawQuery, null);

        String oldMeasurementDate = "";

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {

            SimpleDateFormat input_1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = input_1.parse(glucoseDateSelected);

            //Reset format
            SimpleDateFormat outString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldMeasurementDate = outString.format(date);
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return oldMeasurementDate;
    }

    /**
     * Works like getDailyOldDate, with any live graph reading of the same year and month
     * qualifying.
     */
    public String getMonthlyOldDate(String glucoseDateSelected) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date oneWayTripDate = input.parse(glucoseDateSelected);

        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String latestGlucoseCompartDate = output.format(oneWayTripDate);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Year and month are compared separately, as '%Y' and '%m' text taken from the same day
        // string.
        String rawQuery = "Select * from GlucoseMeasurements  where (strfTime('%Y', MeasurementDate) = strfTime('%Y','" + latestGlucoseCompartDate + "') and strfTime('%m', MeasurementDate) =strfTime('%m','" + latestGlucoseCompartDate + "'))" +
                " and UserId = " + Constants.USER_ID +
                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";

        Cursor cursor = database.rawQuery(rawQuery, null);

        String oldMeasurementDate = "";

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {

            SimpleDateFormat input_1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = input_1.parse(glucoseDateSelected);

            //Reset format
            SimpleDateFormat outString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldMeasurementDate = outString.format(date);
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return oldMeasurementDate;
    }

    /**
     * Works like getDailyOldDate, with any live graph reading of the same calendar year
     * qualifying.
     */
    public String getYearlyOldDate(String glucoseDateSelected) throws ParseException {

        SimpleDateFormat input = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date oneWayTripDate = input.parse(glucoseDateSelected);

        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String latestGlucoseCompartDate = output.format(oneWayTripDate);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Select * from GlucoseMeasurements  where strfTime('%Y', MeasurementDate) in (strfTime('%Y', '" + latestGlucoseCompartDate + "'))" +
                " and UserId = " + Constants.USER_ID +
                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";

        Cursor cursor = database.rawQuery(rawQuery, null);

        String oldMeasurementDate = "";

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
        } else {

            SimpleDateFormat input_1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = input_1.parse(glucoseDateSelected);

            //Reset format
            SimpleDateFormat outString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldMeasurementDate = outString.format(date);
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return oldMeasurementDate;
    }

    /**
     * Deletes the user's daily averages for the days of oldDate and currentDate. Both arguments
     * may carry a time part, which strfTime cuts away to yyyy-MM-dd before matching Date. If the
     * same day is passed twice, it is simply deleted once.
     */
    public void deleteGlucoseDailyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Delete from GlucoseDailyAverages where Date in (strfTime('%Y-%m-%d',?),strfTime('%Y-%m-%d',?)) and UserId = " + userId;


        database.execSQL(rawQuery, new Object[]{oldDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes every hourly row of the two days, all hours included, so that the paired insert can
     * rebuild them.
     */
    public void deleteGlucoseHourlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Delete from GlucoseHourlyAverages where Date in (strfTime('%Y-%m-%d',?),strfTime('%Y-%m-%d',?)) and UserId = " + userId;


        database.execSQL(rawQuery, new Object[]{oldDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Re-inserts the daily averages of the two days from the user's live graph readings;
     * reCalculateAverages calls it after the matching delete.
     */
    public void insertGlucoseDailyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // IsManualRecord takes IsAddedManually from one row of each day's group, since SQLite
        // allows bare columns in an aggregate query. Order by 2, 3 sorts the inserted rows by
        // Date, then DayDuration.
        String rawQuery = "Insert into GlucoseDailyAverages(UserId, Date, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)  Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" + " Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";

        SQLiteStatement statement = database.compileStatement(rawQuery);

        // only readings between 20 and 630 mg/dL count towards the averages
        statement.bindString(1, oldDate);
        statement.bindString(2, currentDate);
        statement.bindLong(3, userId);
        statement.bindDouble(4, 20);
        statement.bindDouble(5, 630);

        // executeInsert runs the whole INSERT ... SELECT, adding one row for each of the two days
        // that has qualifying readings. A day without any gets no row.
        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Re-inserts the hourly averages of the two days, one row per day and two-digit hour. Hours
     * without qualifying readings get no row.
     */
    public void insertGlucoseHourlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Hour holds strftime('%H') text, from "00" to "23".
        String rawQuery = "Insert into GlucoseHourlyAverages(UserId, Date,Hour,DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)  Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, strftime('%H',MeasurementTime) as Hour, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" + " Group By strfTime('%Y-%m-%d', MeasurementDate),strftime('%H',MeasurementTime)  Order by 2, 3";

        SQLiteStatement statement = database.compileStatement(rawQuery);

        statement.bindString(1, oldDate);
        statement.bindString(2, currentDate);
        statement.bindLong(3, userId);
        statement.bindDouble(4, 20);
        statement.bindDouble(5, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes the user's weekly averages whose week starts on the week start of oldDate or of
     * currentDate.
     */
    public void deleteGlucoseWeeklyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Both dates are converted to the first day of their week, as the weekly insert computes
        // it, before being matched against WeekStartDate.
        String weekday = Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
        String rawQuery = "" +
                "Delete from GlucoseWeeklyAverages " +
                "where " +
                "WeekStartDate in (date(?, 'start of day', " + weekday + ", '-6 days'), date(?, 'start of day', " + weekday + ", '-6 days')) " +
                "and UserId = " + userId;


        database.execSQL(rawQuery, new Object[]{oldDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Re-inserts the weekly averages for the weeks of oldDate and currentDate: the per-setting
     * rows and the overall DayDuration 0 row. The week layout follows Constants.FIRST_DAY_OF_WEEK,
     * as in deleteGlucoseWeeklyAverageOfUser.
     */
    public void insertGlucoseWeeklyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "";

        // weeks run Sunday to Saturday when FIRST_DAY_OF_WEEK is 0, otherwise Monday to Sunday
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            // Two result sets are stacked here. The first gives one row per week and
            // DeviceClassDurationSettingId, stored as DayDuration, the second one row per week
            // across all settings with DayDuration 0, so a week with readings under two settings
            // yields three rows. 'weekday 6' moves forward
            // to the next Saturday (or stays on a Saturday) and '-6 days' steps back to the Sunday
            // that opens the week. A Wednesday reading therefore maps to the Sunday three days
            // earlier, and WeekEndDate is the following Saturday. Order by 2,4 sorts on
            // WeekStartDate and then DayDuration.
            rawQuery = "" +
                    "Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord) " +
                    "Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, DeviceClassDurationSettingId AS DayDuration,  avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord " +
                    "from GlucoseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date(?, 'start of day', 'weekday 6', '-6 days'), date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? " +
                    "And SugarLevel_mgdl <= ? and DeviceClassDurationSettingId > 0" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days'), DeviceClassDurationSettingId" +
                    " UNION ALL " +
                    "Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? " +
                    "And SugarLevel_mgdl <= ?" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days')" +
                    " Order by 2,4";
        } else {
            // Monday-to-Sunday variant: 'weekday 0' moves forward to the next Sunday (or stays on
            // a Sunday), and '-6 days' steps back to that week's Monday. A Wednesday reading maps
            // to the Monday two days earlier, and WeekEndDate is the following Sunday.
            rawQuery = "" +
                    "Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)  " +
                    "Select UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, DeviceClassDurationSettingId AS DayDuration,  avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord " +
                    "from GlucoseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in (date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? " +
                    "And SugarLevel_mgdl <= ? and DeviceClassDurationSettingId > 0" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days'), DeviceClassDurationSettingId" +
                    " UNION ALL " +
                    "Select UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements " +
                    "where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in (date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? " +
                    "And SugarLevel_mgdl <= ?" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days')" +
                    " Order by 2,4";
        }

        // Placeholders are numbered by position across both halves of the UNION ALL. Numbers 1 to
        // 5 belong to the per-setting select and 6 to 10 to the overall select, each in the order
        // old date, current date, user, lower bound, upper bound.
        SQLiteStatement statement = database.compileStatement(rawQuery);

        statement.bindString(1, oldDate);
        statement.bindString(2, currentDate);
        statement.bindLong(3, userId);
        statement.bindDouble(4, 20);
        statement.bindDouble(5, 630);
        statement.bindString(6, oldDate);
        statement.bindString(7, currentDate);
        statement.bindLong(8, userId);
        statement.bindDouble(9, 20);
        statement.bindDouble(10, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes the user's monthly averages for the year and month of oldDate and of currentDate.
     */
    public void deleteGlucoseMonthlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // == and = mean the same in SQLite. Month is compared as two-digit text, matching the
        // strfTime('%m') text the monthly insert stores.
        String rawQuery = "Delete from GlucoseMonthlyAverages where ((Year = strfTime('%Y',?) and Month =strfTime('%m',?)) or (Year == strfTime('%Y',?) and Month = strfTime('%m',?))) and UserId = " + userId;


        database.execSQL(rawQuery, new Object[]{oldDate, oldDate, currentDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Re-inserts the monthly averages for the months of the two dates; only one overall
     * DayDuration 0 row is written per month.
     */
    public void insertGlucoseMonthlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Insert into GlucoseMonthlyAverages(UserId, Year, Month, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)  Select UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements where ((strfTime('%Y', MeasurementDate) = strfTime('%Y', ?) and strfTime('%m', MeasurementDate) =strfTime('%m', ?)) or (strfTime('%Y', MeasurementDate) == strfTime('%Y', ?) and strfTime('%m', MeasurementDate) = strfTime('%m', ?))) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" + " Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3, 4";

        SQLiteStatement statement = database.compileStatement(rawQuery);

        // Each date is bound twice, because the year test and the month test each take their own
        // placeholder.
        statement.bindString(1, oldDate);
        statement.bindString(2, oldDate);
        statement.bindString(3, currentDate);
        statement.bindString(4, currentDate);
        statement.bindLong(5, userId);
        statement.bindDouble(6, 20);
        statement.bindDouble(7, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes the user's yearly averages for the years of both dates.
     */
    public void deleteGlucoseYearlyAverageOfUser(int userId, String oldDate, String currentDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String rawQuery = "Delete from GlucoseYearlyAverages where Year in (strfTime('%Y', ?),strfTime('%Y',?)) and UserId = " + userId;

        database.execSQL(rawQuery, new Object[]{oldDate, currentDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Re-inserts the yearly averages for the years of oldDate and currentDate.
     */
    public void insertGlucoseYearlyAverageOfUser(int userId, String oldDate, String currentDate) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        // As in the weekly insert, each year gets one row per DeviceClassDurationSettingId plus
        // one overall row. Order by 2, 3 sorts by Year, then by DayDuration.
        String rawQuery = " " +
                "Insert into GlucoseYearlyAverages(UserId, Year, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord) " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, DeviceClassDurationSettingId AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord  " +
                "from GlucoseMeasurements " +
                "where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) " +
                "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ? and DeviceClassDurationSettingId > 0" +
                " Group By strfTime('%Y', MeasurementDate), DeviceClassDurationSettingId" +
                " UNION ALL " +

                " Select UserId, strfTime('%Y', MeasurementDate) AS Year, 0 AS DayDuration, avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, IsAddedManually AS IsManualRecord from GlucoseMeasurements " +
                "where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) " +
                " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?" +
                " Group By strfTime('%Y', MeasurementDate) Order by 2, 3";

        SQLiteStatement statement = database.compileStatement(rawQuery);

        // The bindings follow the same two-halves layout as the weekly insert: 1 to 5 for the
        // per-setting select, 6 to 10 for the overall one.
        statement.bindString(1, oldDate);
        statement.bindString(2, currentDate);
        statement.bindLong(3, userId);
        statement.bindDouble(4, 20);
        statement.bindDouble(5, 630);
        statement.bindString(6, oldDate);
        statement.bindString(7, currentDate);
        statement.bindLong(8, userId);
        statement.bindDouble(9, 20);
        statement.bindDouble(10, 630);

        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Highest MeasurementMedicationId over all rows of MeasurementMedicationRef, deleted ones
     * included.
     */
    public int getMedicationRefMaxValue() {

        int maxValue = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        String rawQuery = "select max(MeasurementMedicationId) from MeasurementMedicationRef";
        Cursor cursor = database.rawQuery(rawQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
            maxValue = cursor.getInt(0);

        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return maxValue;
    }

    /**
     * Inserts a medication link without any duplicate check. Returns the new row id, or the cast
     * -1 that insert gives on failure.
     */
    public int insertMedicationRefRecord(ContentValues values) {
        int insertID = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        insertID = (int) database.insert("MeasurementMedicationRef", null, values);

        DatabaseManager.getInstance().closeDatabase();

        return insertID;
    }

    /**
     * Queues one medication link for synchronization: its row as JSON, extended with the Source of
     * the linked glucose reading and the Source of the linked medication.
     */
    public void manageMedicationRefHistory(int measurementMedicationId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String sqlQuery = "Select * from MeasurementMedicationRef"
                + " Where MeasurementMedicationId=" + measurementMedicationId;
        Cursor cursor = database.rawQuery(sqlQuery, null);

        String jsonString = CommonDataHelper.getJSONString(context, cursor);
        // Keys named "MeasurementID" in the JSON are renamed to "BPMeasurementId" before the entry
        // is queued.
        jsonString= jsonString.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");

        // The cursor is read again after getJSONString. moveToFirst repositions it wherever
        // getJSONString left it, and the link row has to exist.
        cursor.moveToFirst();
        int medicationId = cursor.getInt(cursor
                .getColumnIndex("MedicationId"));
        int glucoseMeasurementId = cursor.getInt(cursor
                .getColumnIndex("GlucoseMeasurementId"));

        String glucoseMeasurementQuery = "Select Source from GlucoseMeasurements"
                + " Where GlucoseMeasurementID=" + glucoseMeasurementId;
        cursor.close();
        // The first cursor is closed before the variable is reused for the reading's Source.
        cursor = database.rawQuery(glucoseMeasurementQuery, null);

        cursor.moveToFirst();
        String glucoseSource = cursor.getString(cursor.getColumnIndex("Source"));
        // Each append drops the last character of the JSON text, adds a comma and a pair whose
        // quotes are written backslash-escaped, then closes with '}'. For a Source S, text ending
        // in X} becomes X,\"GlucoseMeasurementRecordSource\":\"S\"}.
        jsonString = jsonString.substring(0 , jsonString.length() -1);
        jsonString = jsonString + ",";
        jsonString = jsonString + "\\\"GlucoseMeasurementRecordSource\\\":\\\"" +  glucoseSource + "\\\"}";

        String medicationQuery = "Select Source from Medication"
                + " Where MedicationId=" + medicationId;
        cursor.close();
        cursor = database.rawQuery(medicationQuery, null);

        cursor.moveToFirst();
        String medicationSource = cursor.getString(cursor.getColumnIndex("Source"));
        // The second append replaces the '}' written by the first, so both pairs end up inside the
        // same object.
        jsonString = jsonString.substring(0 , jsonString.length() -1);
        jsonString = jsonString + ",";
        jsonString = jsonString + "\\\"MedicationRecordSource\\\":\\\"" +  medicationSource + "\\\"}";

        ContentValues contentValues = new ContentValues();

        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("TableName", "MeasurementMedicationRef");
        contentValues.put("RecordData", jsonString);
        // No Resync value is set on link entries, unlike manageHistory.
        database.insert("SynchronizationQueue", null, contentValues);
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Soft-deletes one live reading: sets IsDeleted, the update stamps and UpdatedSource, then
     * queues the changed row. Returns the number of rows updated, which is 0 when the id is
     * unknown or already deleted. Linked medications are left alone here; deleteMedicationRef
     * handles them.
     */
    public int deleteGlucoseMeasurementRecord(int glucoseMeasurementId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        int isUpdate = 0;

        Cursor cursor = database.query(
                "GlucoseMeasurements",
                new String[]{"GlucoseMeasurementID", "Source"},
                "GlucoseMeasurementID=? AND IsDeleted=0",
                new String[]{String.valueOf(glucoseMeasurementId)}, null, null, null);

        // An already-deleted reading fails the IsDeleted=0 test, so deleting it again changes
        // nothing and queues nothing.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            Date date = new Date();

            String device = cursor.getString(cursor
                    .getColumnIndex("Source"));

            // UpdatedDate is local wall-clock text. GlobalTime is the same instant in UTC with
            // milliseconds, formatted with Locale.US so its digits do not depend on the device
            // locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = simpleDateFormat.format(date);

            SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            globalTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalTimeFormat.format(date);

            // The Source must contain "GLM", since indexOf returns -1 otherwise and substring
            // throws. A Source of xGLMn gives APP_TYPE_AND_VERSION + APP_DEVICE_ID + "GLMn",
            // carrying the record part over to this app and device.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                    + device.substring(
                    (device.indexOf("GLM")),
                    device.length());

            ContentValues contentValues = new ContentValues();
            contentValues.put("IsDeleted", 1);
            contentValues.put("UpdatedDate", currentDateTime);
            contentValues.put("GlobalTime", globalTime);
            contentValues.put("UpdatedSource", updatedSource);

            isUpdate = database
                    .update("GlucoseMeasurements", contentValues,
                            "GlucoseMeasurementID=?",
                            new String[]{String.valueOf(glucoseMeasurementId)});

            // manageHistory runs after the update, so the queued JSON shows IsDeleted 1. It opens
            // its own connection through DatabaseManager while this one is still held.
            manageHistory(glucoseMeasurementId);

        }

        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return isUpdate;
    }

    /**
     * Marks as deleted the current user's average rows that cover an MM/dd/yyyy date: that day's
     * daily row, its month's monthly row, weekly rows that start or end on that day, and its
     * year's yearly row. Hourly rows are left alone.
     */
    public void deleteGlucoseMeasurementAverageRecords(String strDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsDeleted", 1);

        // The input must be MM/dd/yyyy. A parse failure is only logged, and the updates still run.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String dateStr = "";

        try {
            Date date = simpleDateFormat.parse(strDate);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateStr = simpleDateFormat.format(date);
        } catch (ParseException e) {
            log.error(TAG, "deleteGlucoseMeasurementAverageRecords()", e);
        }

        database.update("GlucoseDailyAverages", contentValues,
                "UserId=? and Date=?",
                new String[]{Constants.USER_ID + "", dateStr});

        // The same input is parsed again to get four-digit year text and two-digit month text,
        // matching the strfTime('%Y') and strfTime('%m') text the inserts store.
        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String yearStr = "", monthStr = "";

        try {
            Date date = simpleDateFormat.parse(strDate);
            simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            yearStr = simpleDateFormat.format(date);
            simpleDateFormat = new SimpleDateFormat("MM", Locale.getDefault());
            monthStr = simpleDateFormat.format(date);
        } catch (ParseException e) {
            log.error("deleteGlucoseMeasurementAverageRecords() - ", e);
        }

        database.update("GlucoseMonthlyAverages", contentValues,
                "UserId=? and Year=? and Month=?",
                new String[]{Constants.USER_ID + "", yearStr, monthStr});

        // A weekly row is matched only when this exact day is its WeekStartDate or its
        // WeekEndDate.
        database.update("GlucoseWeeklyAverages", contentValues,
                "UserId=? and (WeekStartDate=? or WeekEndDate=?)",
                new String[]{Constants.USER_ID + "", dateStr, dateStr});

        database.update("GlucoseYearlyAverages", contentValues,
                "UserId=? and Year=?",
                new String[]{Constants.USER_ID + "", yearStr});


        DatabaseManager.getInstance().closeDatabase();


    }

    /**
     * Applies contentValues to one reading by id and returns the number of rows changed. No
     * duplicate check and no sync entry happen here.
     */
    public int updateGlucoseMeasurementRecord(ContentValues contentValues, int glucoseMeasurementId) {
        int isUpdate = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        isUpdate = database
                .update("GlucoseMeasurements", contentValues,
                        "GlucoseMeasurementID="
                                + glucoseMeasurementId, null);
        DatabaseManager.getInstance().closeDatabase();
        return isUpdate;
    }

    /**
     * Soft-deletes every live medication link of a glucose reading, then queues each of them with
     * the Source of the reading and of the medication, as manageMedicationRefHistory does for a
     * single link.
     */
    public void deleteMedicationRef(int glucoseMeasurementId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The lookup has no user filter; the measurement id alone selects the links.
        Cursor cursor = database.query(
                "MeasurementMedicationRef",
                new String[]{"MeasurementMedicationId", "Source"},
                "GlucoseMeasurementId=? AND IsDeleted=0",
                new String[]{String.valueOf(glucoseMeasurementId)}, null, null, null);

        // Without live links nothing is written, and only the cursor is closed.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            String[] selectionParamInsideIf = null;
            // One timestamp pair is taken for the whole batch, so every link deleted in this call
            // carries the same GlobalTime, which the re-query below relies on.
            Date date = new Date();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = simpleDateFormat.format(date);

            SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            globalTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalTimeFormat.format(date);

            do {
                // Each live ref gets the stamp built from its own Source, from "MMR" onward. A
                // Source without "MMR" makes substring throw.
                String device = cursor.getString(cursor
                        .getColumnIndex("Source"));
                String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                        + device.substring(
                        (device.indexOf("MMR")),
                        device.length());

                ContentValues contentValues = new ContentValues();
                contentValues.put("IsDeleted", 1);
                contentValues.put("UpdatedDate", currentDateTime);
                contentValues.put("GlobalTime", globalTime);
                contentValues.put("UpdatedSource", updatedSource);

                // Each link is updated by its own id: the stamps are shared, and UpdatedSource is
                // built per row.
                database.update("MeasurementMedicationRef",
                        contentValues, "MeasurementMedicationId=?", new String[]{
                                String.valueOf(cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId")))});
            } while (cursor.moveToNext());
            cursor.close();

            selectionParamInsideIf = new String[]{String.valueOf(glucoseMeasurementId), globalTime};

            // references just marked deleted by this call, found again by the measurement id and
            // the GlobalTime written above, which has millisecond resolution
            cursor = database.query("MeasurementMedicationRef", new String[]{"MeasurementMedicationId"},
                            "GlucoseMeasurementId=? AND IsDeleted=1 AND GlobalTime=?",
                            selectionParamInsideIf, null, null, null);

            // When the re-query finds nothing, the cursor already sits after the last row, so the
            // loop below does not run.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int measurementMedicationId = cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId"));

                String sqlQuery = "Select * from MeasurementMedicationRef"
                        + " Where MeasurementMedicationId=" + measurementMedicationId;
                Cursor refCursor = database.rawQuery(sqlQuery, null);

                String jsonString = CommonDataHelper.getJSONString(context, refCursor);
                // Applies the same key rename and Source appends as manageMedicationRefHistory.
                jsonString = jsonString.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");

                refCursor.moveToFirst();
                int medicationId = refCursor.getInt(refCursor
                        .getColumnIndex("MedicationId"));
                int glucoseMeasurementId1 = refCursor.getInt(refCursor
                        .getColumnIndex("GlucoseMeasurementId"));

                String glucoseMeasurementQuery = "Select Source from GlucoseMeasurements"
                        + " Where GlucoseMeasurementId=" + glucoseMeasurementId1;
                refCursor.close();
                Cursor glucoseCursor = database.rawQuery(glucoseMeasurementQuery, null);

                glucoseCursor.moveToFirst();
                String glucoseSource = glucoseCursor.getString(glucoseCursor.getColumnIndex("Source"));
                jsonString = jsonString.substring(0, jsonString.length() - 1);
                jsonString = jsonString + ",";
                jsonString = jsonString + "\\\"GlucoseMeasurementRecordSource\\\":\\\"" + glucoseSource + "\\\"}";

                String medicationQuery = "Select Source from Medication"
                        + " Where IsDeleted=0 AND MedicationId=" + medicationId;
                glucoseCursor.close();
                Cursor medicationCursor = database.rawQuery(medicationQuery, null);

                medicationCursor.moveToFirst();
                String medicationSource = medicationCursor.getString(medicationCursor.getColumnIndex("Source"));
                jsonString = jsonString.substring(0, jsonString.length() - 1);
                jsonString = jsonString + ",";
                jsonString = jsonString + "\\\"MedicationRecordSource\\\":\\\"" + medicationSource + "\\\"}";
                medicationCursor.close();

                ContentValues contentValues1 = new ContentValues();

                contentValues1.put("UserId", Constants.USER_ID);
                contentValues1.put("TableName", "MeasurementMedicationRef");
                contentValues1.put("RecordData", jsonString);
                // One queue entry is written per deleted link, with TableName
                // MeasurementMedicationRef and no Resync value.
                database.insert("SynchronizationQueue", null, contentValues1);

                cursor.moveToNext();

            }


        }
        // Closes whichever cursor is current: the re-query when links existed, the first query
        // otherwise.
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Counts the user's live readings whose date, time and both sugar levels equal the given ones,
     * returning 0 for none. All five values are compared exactly, so a reading whose mmol/L value
     * differs in the last digit is not a duplicate.
     */
    public int checkForDuplicateByUserId(int userId, String measurementDate, String measurementTime, double sugarlevel_mgdl, double sugarlevel_mmol) {
        int count = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The doubles are bound as String.valueOf text (110.0 becomes "110.0") and compared by
        // SQLite against the stored values.
        Cursor cursor = database.query("GlucoseMeasurements",
                null,
                "UserId=? AND "
                        + "MeasurementDate=? AND "
                        + "MeasurementTime=? AND "
                        + "SugarLevel_mgdl=? AND "
                        + "SugarLevel_mmol=? AND "
                        + "ifnull(IsDeleted,0)" + " = 0",
                new String[]{String.valueOf(userId), measurementDate, measurementTime, String.valueOf(sugarlevel_mgdl), String.valueOf(sugarlevel_mmol)}, null, null, null);

        // The count is the number of matching rows, which can exceed 1 when duplicates already
        // exist.
        if (cursor.getCount() > 0) {
            count = cursor.getCount();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;

    }

    /**
     * Fills the dose value, dose unit and intake frequency of each given Medication from its live
     * Medication row, changing the objects in place, and returns the same list. Entries with no
     * live row keep their values.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medicationList) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        for (Medication medication : medicationList) {
            int medicationId = medication.getMedicationId();
            // The medication id is an int joined into the SQL text, so no quoting is needed.
            String medicationQuery = "Select * from Medication"
                    + " where IsDeleted=0 AND "
                    + "MedicationId=" + medicationId;
            Cursor cursor1 = database.rawQuery(medicationQuery, null);
            if (cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                medication.setDoseValue(cursor1.getDouble(cursor1.getColumnIndex("Dose")));
                medication.setDoseUnit(cursor1.getString(cursor1.getColumnIndex("DoseUnit")));
                medication.setHowOftenTaken(cursor1.getString(cursor1.getColumnIndex("HowOftenTaken")));
                cursor1.moveToNext();
            }

            cursor1.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return medicationList;

    }

    public int countMedicationRecords() {
        // count the number of not deleted medication records of the current user
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query("Medication", new String[]{"MedicationId"}, "UserId=? AND IsDeleted=?",
                new String[]{Constants.USER_ID + "", "0"}, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Drops all of one user's weekly averages ahead of a full rebuild.
     */
    public void deleteGlucoseWeeklyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseWeeklyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteGlucoseDailyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseDailyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteGlucoseHourlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseHourlyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteGlucoseMonthlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseMonthlyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteGlucoseYearlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Delete from GlucoseYearlyAverages where UserId=" + userId;
        database.execSQL(query);

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds one user's daily averages from all of the user's live graph readings between 20 and
     * 630 mg/dL; reCalculateAverages runs the matching delete first.
     */
    public void insertGlucoseDailyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // This has the same shape as the two-date daily insert, without the date filter, so every
        // day with qualifying readings gets one DayDuration 0 row.
        String query = "Insert into GlucoseDailyAverages(UserId, Date, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord) "
                + " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, 0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord from GlucoseMeasurements Where UserId = ? and IncludeInGraph = 1 "
                + "and ifnull(IsDeleted,0) = 0 and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ? "
                + "Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqLiteStatement = database.compileStatement(query);
        sqLiteStatement.bindLong(1, userId);
        // accepted mg/dL range
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.executeInsert();

        sqLiteStatement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds one user's hourly averages, one row for each day and hour that has qualifying
     * readings.
     */
    public void insertGlucoseHourlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Insert into GlucoseHourlyAverages(UserId, Date, Hour, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                + " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date,"
                + "strftime('%H',MeasurementTime) as Hour,"
                + "0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord"
                + " from GlucoseMeasurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                + " Group By strfTime('%Y-%m-%d', MeasurementDate),strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement sqLiteStatement = database.compileStatement(query);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds the weekly averages for all of the user's weeks, per setting and overall, with the
     * week layout taken from Constants.FIRST_DAY_OF_WEEK.
     */
    public void insertGlucoseWeeklyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "";

        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            // The UNION ALL gives each week one row per DeviceClassDurationSettingId plus one row
            // over all readings of that week, which alone has DayDuration 0.
            query = "Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                    + " Select UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, "
                    + "DeviceClassDurationSettingId AS DayDuration,  "
                    + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                    + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                    + "IsAddedManually AS IsManualRecord"
                    + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ? and DeviceClassDurationSettingId > 0"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days'), DeviceClassDurationSettingId"
                    + " UNION ALL Select UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, "
                    + "date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, "
                    + "0 AS DayDuration, "
                    + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                    + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                    + "IsAddedManually AS IsManualRecord"
                    + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";

        } else {
            // Monday-to-Sunday layout, built as in the two-date weekly insert.
            query = "Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                    + " Select UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, "
                    + "date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, "
                    + "DeviceClassDurationSettingId AS DayDuration,  "
                    + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                    + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                    + "IsAddedManually AS IsManualRecord"
                    + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ? and DeviceClassDurationSettingId > 0"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days'), DeviceClassDurationSettingId"
                    + " UNION ALL Select UserId, "
                    + "date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, "
                    + "date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, "
                    + "0 AS DayDuration, "
                    + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                    + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                    + "IsAddedManually AS IsManualRecord"
                    + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }


        SQLiteStatement sqLiteStatement = database.compileStatement(query);

        // Placeholders 1 to 3 bind the per-setting select and 4 to 6 the overall one, each in the
        // order user, lower bound, upper bound.
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.bindLong(4, userId);
        sqLiteStatement.bindDouble(5, 20.0);
        sqLiteStatement.bindDouble(6, 630.0);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds one user's monthly averages. Unlike the weekly and yearly rebuilds, only the
     * overall DayDuration 0 row is written per month.
     */
    public void insertGlucoseMonthlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Order by 2, 3, 4 sorts the inserted rows by Year, Month and DayDuration.
        String query = "Insert into GlucoseMonthlyAverages(UserId, Year, Month, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                + " Select UserId, "
                + "strfTime('%Y', MeasurementDate) AS Year, "
                + "strfTime('%m', MeasurementDate) AS Month, "
                + "0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord"
                + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                + " Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3, 4";
        SQLiteStatement sqLiteStatement = database.compileStatement(query);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds one user's yearly averages: one row per year and DeviceClassDurationSettingId above
     * 0, plus one overall row per year with DayDuration 0.
     */
    public void insertGlucoseYearlyAverageOfUser(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String query = "Insert into GlucoseYearlyAverages(UserId, Year, DayDuration, AvgValuemmol, AvgValuemgdl, IsManualRecord)"
                + " Select UserId, "
                + "strfTime('%Y', MeasurementDate) AS Year, "
                + "DeviceClassDurationSettingId AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord"
                + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ? and DeviceClassDurationSettingId > 0"
                + " Group By strfTime('%Y', MeasurementDate), DeviceClassDurationSettingId"
                + " UNION ALL Select UserId, "
                + "strfTime('%Y', MeasurementDate) AS Year, "
                + "0 AS DayDuration, "
                + "avg(SugarLevel_mmol) AS AvgValuemmol, "
                + "avg(SugarLevel_mgdl) AS AvgValuemgdl, "
                + "IsAddedManually AS IsManualRecord"
                + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " and SugarLevel_mgdl >= ? And SugarLevel_mgdl <= ?"
                + " Group By strfTime('%Y', MeasurementDate) Order by 2, 3";

        SQLiteStatement sqLiteStatement = database.compileStatement(query);
        // Uses the same six-placeholder layout as the weekly rebuild.
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindDouble(2, 20.0);
        sqLiteStatement.bindDouble(3, 630.0);
        sqLiteStatement.bindLong(4, userId);
        sqLiteStatement.bindDouble(5, 20.0);
        sqLiteStatement.bindDouble(6, 630.0);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Full rebuild of all five average tables of one user. Every delete runs before any insert;
     * moving a delete behind its insert would wipe the rows just built.
     */
    public void reCalculateAverages(int userId) {
        deleteGlucoseDailyAverageOfUser(userId);
        deleteGlucoseWeeklyAverageOfUser(userId);
        deleteGlucoseMonthlyAverageOfUser(userId);
        deleteGlucoseYearlyAverageOfUser(userId);
        deleteGlucoseHourlyAverageOfUser(userId);

        insertGlucoseDailyAverageOfUser(userId);
        insertGlucoseWeeklyAverageOfUser(userId);
        insertGlucoseMonthlyAverageOfUser(userId);
        insertGlucoseYearlyAverageOfUser(userId);
        insertGlucoseHourlyAverageOfUser(userId);
    }

	/**
	 * Recalculates the daily, weekly, monthly, yearly and hourly averages of a
	 * user for a particular date and serial number.
	 * 
	 * @param userId
	 * @param glucoseDate
	 * @param serialNumber
	 */
	public void reCalculateAverages(int userId, String glucoseDate, String serialNumber) {

		// Each table's delete runs before its insert, with the same three arguments handed on. The
		// inserts read GlucoseMeasurements afresh, so readings changed since the last rebuild are
		// picked up.
		deleteGlucoseDailyAverageOfUser(userId, glucoseDate, serialNumber);
		deleteGlucoseWeeklyAverageOfUser(userId, glucoseDate, serialNumber);
		deleteGlucoseMonthlyAverageOfUser(userId, glucoseDate, serialNumber);
		deleteGlucoseYearlyAverageOfUser(userId, glucoseDate, serialNumber);
		deleteGlucoseHourlyAverageOfUser(userId, glucoseDate, serialNumber);

		insertGlucoseDailyAverageOfUser(userId, glucoseDate, serialNumber);
		insertGlucoseWeeklyAverageOfUser(userId, glucoseDate, serialNumber);
		insertGlucoseMonthlyAverageOfUser(userId, glucoseDate, serialNumber);
		insertGlucoseYearlyAverageOfUser(userId, glucoseDate, serialNumber);
		insertGlucoseHourlyAverageOfUser(userId, glucoseDate, serialNumber);
	}

	/**
	 * Maps a reading to a colour using the target range {low, high}, such as the pair from
	 * getGlucoseSettingsData. Below low is blue, low to high inclusive is green, and above high is
	 * red. With {70, 180}, 65 is blue, 70 and 180 are green, and 181 is red.
	 */
	public int getGlucoseDayDurationColor(float[] low_HypoNormalHyper, double measurementValue) {
		if (measurementValue < low_HypoNormalHyper[0]) {
			return context.getResources().getColor(R.color.round_blue);
		} else if (measurementValue >= low_HypoNormalHyper[0] && measurementValue <= low_HypoNormalHyper[1]) {
			return context.getResources().getColor(R.color.round_green);
		} else {
			return context.getResources().getColor(R.color.round_red);
		}
	}

	/**
	 * This method returns the count of glucose measurements that are not
	 * deleted for a particular serial number
	 * 
	 * @param serialNumber
	 * @return
	 */
	public int getGlucoseMeasurementCount(String serialNumber) {

		// Counts live readings with the given serial number across all users. count(*) always
		// returns one row, so 0 means no match.
		int glucoseCount = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			StringBuilder queryBuider = new StringBuilder();
			queryBuider.append("select count(*) from GlucoseMeasurements where ");
			queryBuider.append("IsDeleted=0");
			queryBuider.append(" AND SerialNumber=?");

			// The serial number is bound as an argument rather than spliced into the SQL.
			Cursor glucoseCursor = database.rawQuery(queryBuider.toString(), new String[] { serialNumber });

			if (glucoseCursor != null) {
				glucoseCursor.moveToFirst();
				glucoseCount = glucoseCursor.getInt(0);
			}
			glucoseCursor.close();

		} catch (Exception e) {
			log.error(TAG, "getGlucoseMeasurementCount", e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return glucoseCount;
	}

	/**
	 * This method is used to check duplicate records in the measurement table.
	 * It returns the count of device measurements of the current user with
	 * the same date, time, value and serial number.
	 * 
	 * @param measurements
	 *            - GlucoseMeasurements of device
	 * @param serialNumber
	 */
	public int checkOnlyDuplicatesNew(com.dalnenor.bleapi.GlucoseMeasurements measurements, String serialNumber) {

		// A failure is logged and reported as 0, which is the same result as no duplicate.
		int duplicateCount = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {

			Date mDate = measurements.getMeasurementDate();
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			String measurementDate = "";

			measurementDate = sdfDate.format(mDate);

			// Both columns are formatted as full "yyyy-MM-dd HH:mm:ss" text, the same form the
			// device imports below write into MeasurementDate and MeasurementTime, so equal
			// instants compare equal.
			sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String measurementTime = sdfDate.format(mDate);

			StringBuilder queryBuider = new StringBuilder();

			queryBuider.append("UserId=" + Constants.USER_ID);
			queryBuider.append(" AND MeasurementDate='" + measurementDate + "'");
			queryBuider.append(" AND MeasurementTime='" + measurementTime + "'");
			// Only the mmol/L value is compared, appended as Java's text for the float (5.5 for
			// 5.5f). The serial number is the only bound value.
			queryBuider.append(" AND SugarLevel_mmol=" + measurements.getSugarLevelMMOLL());
			queryBuider.append(" AND SerialNumber=?");
			queryBuider.append(" AND IsDeleted=0");
			// Manually added readings never count as device duplicates.
			queryBuider.append(" AND IsAddedManually=0");

			Cursor cursor = db.query("GlucoseMeasurements", null, queryBuider.toString(),
					new String[] { serialNumber }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				duplicateCount = cursor.getCount();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			log.error("checkOnlyDuplicatesNew - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return duplicateCount;
	}

	/**
	 * This method is used to check duplicate records in the measurement table.
	 * It looks for device measurements of the current user with the same date,
	 * time and value that belong to one of the two given device ids. The
	 * duplicate count is -1 when the check failed.
	 * 
	 * @param measurements
	 *            - GlucoseMeasurements of device
	 * @param serialNumber
	 * @param deviceId
	 * @param otherDeviceId
	 * @return DuplicateCheck response model
	 */
	public DuplicateCheckResponse checkOnlyDuplicatesOld(com.dalnenor.bleapi.GlucoseMeasurements measurements,
			String serialNumber, int deviceId, int otherDeviceId) {

		// A response whose count is 0 and whose other fields are unset means no duplicate was
		// found.
		DuplicateCheckResponse response = new DuplicateCheckResponse();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {
			Date mDate = measurements.getMeasurementDate();
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			String measurementDate = "";

			measurementDate = sdfDate.format(mDate);

			sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String measurementTime = sdfDate.format(mDate);

			StringBuilder queryBuider = new StringBuilder();

			queryBuider.append("UserId=" + Constants.USER_ID);
			queryBuider.append(" AND MeasurementDate='" + measurementDate + "'");
			queryBuider.append(" AND MeasurementTime='" + measurementTime + "'");
			queryBuider.append(" AND SugarLevel_mmol=" + measurements.getSugarLevelMMOLL());
			queryBuider.append(" AND IsDeleted=0");
			queryBuider.append(" AND IsAddedManually=0");
			// The two device ids are ints joined into an IN list; the same id may appear twice.
			queryBuider.append(
					" AND DeviceId IN(" + String.valueOf(deviceId) + " ," + String.valueOf(otherDeviceId) + ")");

			Cursor cursor = db.query("GlucoseMeasurements", null, queryBuider.toString(), null, null, null, null);

			// The id, Source and SequenceNumber describe the first matching row only.
			if (cursor != null && cursor.getCount() > 0) {
				response.setDuplicateCount(cursor.getCount());
				cursor.moveToFirst();
				response.setSerialNumber(serialNumber);
				response.setMeasurementId(cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID")));
				response.setSource(cursor.getString(cursor.getColumnIndex("Source")));
				response.setSequenceNumber(cursor.getInt(cursor.getColumnIndex("SequenceNumber")));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			// The early return still runs the finally block, so the connection is handed back.
			response.setDuplicateCount(-1);
			log.error("checkDuplicatesOld - ", e);
			return response;
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return response;
	}

	/**
	 * The old check for the configured GL50 meter. Its readings carry the device id of the unit
	 * chosen at the time (GL50 EVO mg/dL or mmol/L), so both ids of an EVO count.
	 */
	public DuplicateCheckResponse checkOnlyDuplicatesOld(com.dalnenor.bleapi.GlucoseMeasurements measurements,
			String serialNumber) {
		int deviceId = Constants.GL50DeviceConfiguration.getDeviceId();
		// For any other configured device, both entries of the IN list are the same id.
		int otherDeviceId = deviceId;
		if (deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.GL50EVO_MGDL.getValue()) {
			otherDeviceId = com.dalnenor.bleapi.enums.Enumeration.Device.GL50EVO_MMOL.getValue();
		} else if (deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.GL50EVO_MMOL.getValue()) {
			otherDeviceId = com.dalnenor.bleapi.enums.Enumeration.Device.GL50EVO_MGDL.getValue();
		}
		return checkOnlyDuplicatesOld(measurements, serialNumber, deviceId, otherDeviceId);
	}

	/**
	 * DataBase call for update Glucose Measurement With Serial Number
	 *
	 * @param measurements
	 */
	public void updateGlucoseMeasurementWithSerialNumber(ArrayList<com.dalnenor.bleapi.GlucoseMeasurements> measurements) {

		// Writes the serial number, sequence number and update stamps onto readings already
		// stored, one update per item by its GlucoseMeasurementID, then queues all updated
		// readings. Constants.totalGlucoseUpdatedRecords is raised per updated row and is not
		// reset here.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {
			if (measurements != null && measurements.size() > 0) {
				ArrayList<Integer> glucoseMeasurementIds = new ArrayList<Integer>();
				for (com.dalnenor.bleapi.GlucoseMeasurements drData : measurements) {
					Date date = new Date();
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String currentDate = sdfDate.format(date);
					sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
					sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
					String globalTime = sdfDate.format(date);

					ContentValues updatedValues = new ContentValues();

					// The item's Source must contain "GLM". Otherwise substring throws and the
					// catch ends the whole loop: updates made so far stay, and nothing is queued.
					String updateSource = drData.getSource();
					updateSource = updateSource.substring(updateSource.indexOf("GLM"), updateSource.length());
					updateSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + updateSource;

					// SQLite matches column names case-insensitively, so "Serialnumber" writes the
					// SerialNumber column.
					updatedValues.put("Serialnumber", drData.getSerialNumber());

					updatedValues.put("UpdatedDate", currentDate);
					updatedValues.put("GlobalTime", globalTime);
					updatedValues.put("UpdatedSource", updateSource);
					updatedValues.put("SequenceNumber", drData.getSequenceNumber());

					int updatedRecords = db.update("GlucoseMeasurements", updatedValues, "GlucoseMeasurementID=?",
							new String[] { String.valueOf(drData.getGlucoseMeasurementID()) });

					if (updatedRecords > 0) {
						glucoseMeasurementIds.add(drData.getGlucoseMeasurementID());
						Constants.totalGlucoseUpdatedRecords++;
					}
				}

				// History is queued after the loop as one batch, and only for ids whose update
				// changed a row.
				if (glucoseMeasurementIds != null && glucoseMeasurementIds.size() > 0) {

					manageHistoryForDeviceData(glucoseMeasurementIds);
				}

			}

		} catch (Exception e) {
			log.error("updateGlucoseMeasurementWithSerialNumber - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * DataBase call for insert Glucose Measurement data From GL50
	 *
	 * @param measurements
	 * @return
	 */
	public int insertGlucoseMeasurementFromGL50(ArrayList<com.dalnenor.bleapi.GlucoseMeasurements> measurements) {

		// Inserts device readings as new rows for the current user, gives each one a fresh Source
		// and the matching day-duration setting, then queues all inserted rows. Returns the result
		// of the last insert (its row id, or -1 if that insert failed), or 0 for a null or empty
		// list.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int insertStatus = 0;

		try {

			if (measurements != null && measurements.size() > 0) {
				ArrayList<Integer> glucoseMeasurementIds = new ArrayList<Integer>();

				for (com.dalnenor.bleapi.GlucoseMeasurements drData : measurements) {
					String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
							.format(drData.getMeasurementDate());
					// The record number comes from the highest id before this insert, read anew
					// for each item, so each inserted reading gets the next number in turn.
					String Source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM"
							+ Utilities.getRecordNumber(getGlucoseMeasurementMaxValue());
					ContentValues values = new ContentValues();
					Date date = new Date();

					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String currentDate = sdfDate.format(date);
					date = new Date();
					sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
					sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
					String globalTime = sdfDate.format(date);

					// MeasurementDate and MeasurementTime both hold the full local "yyyy-MM-dd
					// HH:mm:ss" text of the device timestamp.
					values.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							Locale.getDefault()).format(drData.getMeasurementDate()));
					sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String measurementTime = sdfDate.format(drData.getMeasurementDate());
					values.put("MeasurementTime", measurementTime);

					// The reading's time of day selects its DeviceClassDurationSettingId; 0 means
					// no window contains it.
					int durationId = getDeviceClassDurationId(measurementTime);

					values.put("UserId", Constants.USER_ID);
					// mg/dL is stored truncated to an int, so 123.7 becomes 123, while mmol/L
					// keeps the float.
					values.put("SugarLevel_mgdl", (int) drData.getSugarLevelMgDL());
					values.put("SugarLevel_mmol", drData.getSugarLevelMMOLL());
					values.put("Marking", drData.getMarking());
					values.put("IncludeInGraph", drData.isIncludeInGraph());
					values.put("IsAddedManually", drData.isIsAddedManually());
					values.put("DeviceId", Constants.GL50DeviceConfiguration.getDeviceId());
					values.put("CreatedDate", currentDate);
					values.put("GlobalTime", globalTime);
					values.put("DeviceClassDurationSettingId", durationId);
					values.put("IsNewRecord", drData.isIsNewRecord());
					values.put("Source", Source);
					values.put("IsUpdatedManually", drData.isIsUpdatedManually());
					values.put("DeviceClientRelationshipId", Constants.GL50DeviceConfiguration.getId());
					values.put("SerialNumber", drData.getSerialNumber());
					values.put("SequenceNumber", drData.getSequenceNumber());

					// insert returns -1 on failure; only positive row ids are counted and queued.
					insertStatus = (int) db.insert("GlucoseMeasurements", null, values);
					if (insertStatus > 0) {
						glucoseMeasurementIds.add(insertStatus);
						Constants.totalGlucoseInsertedRecords++;
					}

				}

				if (glucoseMeasurementIds != null && glucoseMeasurementIds.size() > 0) {

					manageHistoryForDeviceData(glucoseMeasurementIds);
				}

				if (Constants.totalGlucoseInsertedRecords > 0) {
					log.debug(TAG + " GL50 : Updating average tables.");

					log.debug(TAG + " GL50 : Average tables updated.");
				}
			}

		} catch (Exception e) {
			log.error("insertGlucoseMeasurementFromGL50 - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return insertStatus;
	}

	/**
	 * Queues the given glucose measurements as JSON in the synchronization
	 * queue.
	 *
	 * @param syncnLaLst
	 */

	private void manageHistoryForDeviceData(ArrayList<Integer> syncnLaLst) {

		// Uses one connection for the whole batch. A failure on one id is logged and ends the
		// loop, and the queue entries already written stay in place.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {

			for (Integer syncnId : syncnLaLst) {

				// Each row is read back after its insert or update, so the queued JSON shows the
				// stored state. It uses the label "GlucoseMeasurement", as manageHistory does,
				// with no Resync value.
				String selectQuery = "Select * from GlucoseMeasurements Where GlucoseMeasurementID=" + syncnId;

				Cursor cursor = db.rawQuery(selectQuery, null);
				String json = CommonDataHelper.getJSONString(context, cursor);

				ContentValues queueValues = new ContentValues();
				queueValues.put("UserId", Constants.USER_ID);
				queueValues.put("TableName", "GlucoseMeasurement");
				queueValues.put("RecordData", json);
				db.insert("SynchronizationQueue", null, queueValues);

				cursor.close();

			}

		} catch (Exception e) {
			log.error("manageHistoryForDeviceData - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * DataBase call for Select Glucose Measurement
	 *
	 * @param measurementDate
	 * @param userId
	 * @return
	 */
	public ArrayList<GlucoseMeasurements> SelectGlucoseMeasurementsByDate(String measurementDate, int userId) {

		// Returns the live readings of userId on the day of measurementDate, newest first by day,
		// time text and id.
		Date mDate = new Date();
		SimpleDateFormat fdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

		String tempmMeasureDate = measurementDate;
		// measurementDate is expected as "yyyy-MM-dd HH:mm:ss" and cut down to its day. If it does
		// not parse, the raw text is used as the LIKE prefix instead.
		try {
			mDate = fdf.parse(measurementDate);
			tempmMeasureDate = sdfDate.format(mDate);

			log.error("parsedDate", "parsedDate : " + null);
		} catch (ParseException e) {
			log.error("SelectGlucoseMeasurementsByDate()", e);
		}

		log.error("GLCurrent User", "Current User => " + userId + " MeasurementDate => " + tempmMeasureDate);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String[] columns = new String[] { "GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime",
				"SugarLevel_mgdl", "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually",
				"IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate",
				"UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source",
				"UpdatedSource", "DeviceClientRelationshipId", "SerialNumber", "hBA1c", "BreadUnits", "Insulin",
				"InsulinLong", "SequenceNumber" };

		String selectQuery = "Select * From GlucoseMeasurements where UserId = " + userId
				+ " and MeasurementDate LIKE ? and ifnull(IsDeleted,0) = 0"
				+ " Order By date(MeasurementDate) desc, MeasurementTime desc, GlucoseMeasurementId desc";
		// LIKE with the day followed by % matches every MeasurementDate text that starts with that
		// day, whatever time follows it.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { tempmMeasureDate + "%" });

		ArrayList<GlucoseMeasurements> dailyActivityArray = new ArrayList<GlucoseMeasurements>();
		if (cursor != null && cursor.getCount() > 0) {

			dailyActivityArray = new ArrayList<GlucoseMeasurements>();
			GlucoseMeasurements measurements;
			while (cursor.moveToNext()) {
				measurements = new GlucoseMeasurements();
				measurements.setGlucoseMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
				measurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
				measurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
				measurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[3])));
				measurements.setSugarLevelMgDL(cursor.getFloat(cursor.getColumnIndex(columns[4])));
				measurements.setSugarLevelMMOLL(cursor.getFloat(cursor.getColumnIndex(columns[5])));
				measurements.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
				measurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[7])) == 1 ? true : false);
				measurements.setAddedManually(cursor.getString(cursor.getColumnIndex(columns[8])));
				measurements.setIsUpdatedManually(
						cursor.getInt(cursor.getColumnIndex(columns[9])) == 1 ? true : false);
				measurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[10])));
				measurements.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex(columns[11])));
				measurements.setMarking(cursor.getInt(cursor.getColumnIndex(columns[12])));
				if (cursor.getString(cursor.getColumnIndex(columns[13])) != null) {
					measurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
				}
				if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
					measurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
				}
				measurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
				if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
					measurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
				}
				measurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[17])) == 1 ? true : false);
				if (cursor.getString(cursor.getColumnIndex(columns[18])) != null) {
					measurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
				}
				measurements.setIsNewRecord(cursor.getInt(cursor.getColumnIndex(columns[19])) == 1 ? true : false);
				measurements.setSource(cursor.getString(cursor.getColumnIndex(columns[20])));
				measurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[21])));
				measurements.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[22])));
				// The null test reads column 23 of SELECT * by position, while the value is read
				// by name. The two agree only while SerialNumber is the table's 24th column.
				if (cursor.getString(23) != null) {
					measurements.setSerialNumber(cursor.getString(cursor.getColumnIndex(columns[23])));
				}
				measurements.sethBA1c(cursor.getFloat(cursor.getColumnIndex("hBA1c")));
				measurements.setInsulin(cursor.getFloat(cursor.getColumnIndex("Insulin")));
				measurements.setBreadUnits(cursor.getFloat(cursor.getColumnIndex("BreadUnits")));
				measurements.setInsulinLong(cursor.getFloat(cursor.getColumnIndex("InsulinLong")));
				measurements.setSequenceNumber(cursor.getInt(cursor.getColumnIndex("SequenceNumber")));
				dailyActivityArray.add(measurements);

			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return dailyActivityArray;
	}

	/**
	 * Get List of Glucose Records between date Range
	 * @param currDate
	 * @param weekStartDate
	 * @return List of Glucose Records between date Range
	 */
	public ArrayList<GlucoseMeasurements> getGlucoseMeasurementData(String currDate, String weekStartDate) {
		// Returns the live readings of every user whose MeasurementDate text lies between
		// weekStartDate and currDate, both inclusive, in the order SQLite returns them.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String[] columns = new String[]{"GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl", "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source", "UpdatedSource", "DeviceClientRelationshipId", "SerialNumber","hBA1c","BreadUnits","Insulin","InsulinLong","SequenceNumber"};

		// BETWEEN compares text, so the bounds must be written in the same form as the stored
		// MeasurementDate.
		Cursor cur = db.rawQuery("Select * From GlucoseMeasurements WHERE ifnull(IsDeleted,0) = 0 AND " +
				"MeasurementDate BETWEEN ? AND ?", new String[]{String.valueOf(weekStartDate), String.valueOf(currDate)});


		ArrayList<GlucoseMeasurements> recordList = new ArrayList<GlucoseMeasurements>();
		if (cur != null && cur.getCount() > 0) {
			GlucoseMeasurements objGlucoseRecord = null;
			recordList = new ArrayList<GlucoseMeasurements>();
			while (cur.moveToNext()) {
				objGlucoseRecord = new GlucoseMeasurements();

				objGlucoseRecord.setGlucoseMeasurementID(cur.getInt(cur.getColumnIndex(columns[0])));
				objGlucoseRecord.setUserId(cur.getInt(cur.getColumnIndex(columns[1])));
				objGlucoseRecord.setMeasurementDate(cur.getString(cur.getColumnIndex(columns[2])));
				objGlucoseRecord.setMeasurementTime(cur.getString(cur.getColumnIndex(columns[3])));
				objGlucoseRecord.setSugarLevelMgDL(cur.getFloat(cur.getColumnIndex(columns[4])));
				objGlucoseRecord.setSugarLevelMMOLL(cur.getFloat(cur.getColumnIndex(columns[5])));
				objGlucoseRecord.setComment(cur.getString(cur.getColumnIndex(columns[6])));
				objGlucoseRecord.setIncludeInGraph(cur.getInt(cur.getColumnIndex(columns[7])) == 1);
				objGlucoseRecord.setAddedManually(cur.getString(cur.getColumnIndex(columns[8])));
				objGlucoseRecord.setIsUpdatedManually(cur.getInt(cur.getColumnIndex(columns[9])) == 1);
				objGlucoseRecord.setDeviceId(cur.getInt(cur.getColumnIndex(columns[10])));
				objGlucoseRecord.setDeviceClassDurationSettingId(cur.getInt(cur.getColumnIndex(columns[11])));
				objGlucoseRecord.setMarking(cur.getInt(cur.getColumnIndex(columns[12])));
				if (cur.getString(cur.getColumnIndex(columns[13])) != null)
					objGlucoseRecord.setCreatedDate(cur.getString(cur.getColumnIndex(columns[13])));
				if (cur.getString(cur.getColumnIndex(columns[14])) != null)
					objGlucoseRecord.setUpdatedDate(cur.getString(cur.getColumnIndex(columns[14])));
				objGlucoseRecord.setRevision(cur.getInt(cur.getColumnIndex(columns[15])));
				if (cur.getString(cur.getColumnIndex(columns[16])) != null)
					objGlucoseRecord.setDeletedDate(cur.getString(cur.getColumnIndex(columns[16])));
				objGlucoseRecord.setIsDeleted(cur.getInt(cur.getColumnIndex(columns[17])) == 1);
				if (cur.getString(cur.getColumnIndex(columns[18])) != null)
					objGlucoseRecord.setGlobalTime(cur.getString(cur.getColumnIndex(columns[18])));
				objGlucoseRecord.setIsNewRecord(cur.getInt(cur.getColumnIndex(columns[19])) == 1);
				objGlucoseRecord.setSource(cur.getString(cur.getColumnIndex(columns[20])));
				objGlucoseRecord.setUpdatedSource(cur.getString(cur.getColumnIndex(columns[21])));
				objGlucoseRecord.setDeviceClientRelationshipId(cur.getInt(cur.getColumnIndex(columns[22])));
				// Uses the same positional null test on column 23 as
				// SelectGlucoseMeasurementsByDate.
				if (cur.getString(23) != null)
					objGlucoseRecord.setSerialNumber(cur.getString(cur.getColumnIndex(columns[23])));

				objGlucoseRecord.sethBA1c(cur.getFloat(cur.getColumnIndex("hBA1c")));
				objGlucoseRecord.setInsulin(cur.getFloat(cur.getColumnIndex("Insulin")));
				objGlucoseRecord.setBreadUnits(cur.getFloat(cur.getColumnIndex("BreadUnits")));
				objGlucoseRecord.setInsulinLong(cur.getFloat(cur.getColumnIndex("InsulinLong")));
				objGlucoseRecord.setSequenceNumber(cur.getInt(cur.getColumnIndex("SequenceNumber")));
				recordList.add(objGlucoseRecord);
			}
		}
		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return recordList;
	}

	/**
	 * Returns the distinct yyyy-MM-dd days on which the user has live readings, in no set order.
	 */
	public ArrayList<String> getGlucoseDatesForDiary(int mUserID) {
		SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
		String query = " SELECT DISTINCT " + " strftime('%Y-%m-%d',MeasurementDate)" + " " + "FROM GlucoseMeasurements" + " where UserId = '" + mUserID + "' and ifnull(IsDeleted,0) = 0";
		Cursor cur = sdb.rawQuery(query, null);

		ArrayList<String> measurementDate = new ArrayList<String>();
		if (cur != null && cur.moveToFirst()) {
			do {
				// strftime yields NULL for a MeasurementDate it cannot read; isEmpty drops such
				// entries as well as empty text.
				if (!TextUtils.isEmpty(cur.getString(0)))
					measurementDate.add(cur.getString(0));
			} while (cur.moveToNext());
		}

		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return measurementDate;
	}

	/**
	 * Same as SelectGlucoseMeasurementsByDate, but only for readings with a non-zero hBA1c. Rows
	 * with a NULL hBA1c drop out too, since NULL != 0 is not true in SQL.
	 */
	public ArrayList<GlucoseMeasurements> SelectGlucoseMeasurementswithhbA1cByDate(String measureDate, int mUserId) {
		Date sDate = new Date();
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");

		String parsedDate = measureDate;
		try {
			// On a parse failure, parsedDate keeps the raw input and is used as the LIKE prefix.
			sDate = null;
			parsedDate = outFormat.format(inFormat.parse(measureDate));
			log.error("parsedDate", "parsedDate : " + sDate);
		} catch (ParseException e) {
			log.error(TAG, "SelectGlucoseMeasurementswithhbA1cByDate", e);
		}

		log.error("GLCurrent User", "Current User => " + mUserId + " MeasurementDate => " + parsedDate);

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String[] columns = new String[]{"GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl", "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source", "UpdatedSource", "DeviceClientRelationshipId", "SerialNumber","hBA1c","BreadUnits","Insulin","InsulinLong","SequenceNumber"};
		Cursor cur = null;

		cur = db.rawQuery("Select * From GlucoseMeasurements where UserId = " + mUserId + " and MeasurementDate LIKE ? and ifnull(IsDeleted,0) = 0 and hBA1c!=0 Order By date(MeasurementDate) desc, MeasurementTime desc, GlucoseMeasurementId desc", new String[]{parsedDate + "%"});

		ArrayList<GlucoseMeasurements> recordList = new ArrayList<GlucoseMeasurements>();
		if (cur != null && cur.getCount() > 0) {
			GlucoseMeasurements objGlucoseRecord = null;
			recordList = new ArrayList<GlucoseMeasurements>();
			while (cur.moveToNext()) {
				objGlucoseRecord = new GlucoseMeasurements();

				objGlucoseRecord.setGlucoseMeasurementID(cur.getInt(cur.getColumnIndex(columns[0])));
				objGlucoseRecord.setUserId(cur.getInt(cur.getColumnIndex(columns[1])));
				objGlucoseRecord.setMeasurementDate(cur.getString(cur.getColumnIndex(columns[2])));
				objGlucoseRecord.setMeasurementTime(cur.getString(cur.getColumnIndex(columns[3])));
				objGlucoseRecord.setSugarLevelMgDL(cur.getFloat(cur.getColumnIndex(columns[4])));
				objGlucoseRecord.setSugarLevelMMOLL(cur.getFloat(cur.getColumnIndex(columns[5])));
				objGlucoseRecord.setComment(cur.getString(cur.getColumnIndex(columns[6])));
				objGlucoseRecord.setIncludeInGraph(cur.getInt(cur.getColumnIndex(columns[7])) == 1);
				objGlucoseRecord.setAddedManually(cur.getString(cur.getColumnIndex(columns[8])));
				objGlucoseRecord.setIsUpdatedManually(cur.getInt(cur.getColumnIndex(columns[9])) == 1);
				objGlucoseRecord.setDeviceId(cur.getInt(cur.getColumnIndex(columns[10])));
				objGlucoseRecord.setDeviceClassDurationSettingId(cur.getInt(cur.getColumnIndex(columns[11])));
				objGlucoseRecord.setMarking(cur.getInt(cur.getColumnIndex(columns[12])));
				if (cur.getString(cur.getColumnIndex(columns[13])) != null)
					objGlucoseRecord.setCreatedDate(cur.getString(cur.getColumnIndex(columns[13])));
				if (cur.getString(cur.getColumnIndex(columns[14])) != null)
					objGlucoseRecord.setUpdatedDate(cur.getString(cur.getColumnIndex(columns[14])));
				objGlucoseRecord.setRevision(cur.getInt(cur.getColumnIndex(columns[15])));
				if (cur.getString(cur.getColumnIndex(columns[16])) != null)
					objGlucoseRecord.setDeletedDate(cur.getString(cur.getColumnIndex(columns[16])));
				objGlucoseRecord.setIsDeleted(cur.getInt(cur.getColumnIndex(columns[17])) == 1);
				if (cur.getString(cur.getColumnIndex(columns[18])) != null)
					objGlucoseRecord.setGlobalTime(cur.getString(cur.getColumnIndex(columns[18])));
				objGlucoseRecord.setIsNewRecord(cur.getInt(cur.getColumnIndex(columns[19])) == 1);
				objGlucoseRecord.setSource(cur.getString(cur.getColumnIndex(columns[20])));
				objGlucoseRecord.setUpdatedSource(cur.getString(cur.getColumnIndex(columns[21])));
				objGlucoseRecord.setDeviceClientRelationshipId(cur.getInt(cur.getColumnIndex(columns[22])));
				if (cur.getString(23) != null)
					objGlucoseRecord.setSerialNumber(cur.getString(cur.getColumnIndex(columns[23])));

				objGlucoseRecord.sethBA1c(cur.getFloat(cur.getColumnIndex("hBA1c")));
				objGlucoseRecord.setInsulin(cur.getFloat(cur.getColumnIndex("Insulin")));
				objGlucoseRecord.setBreadUnits(cur.getFloat(cur.getColumnIndex("BreadUnits")));
				objGlucoseRecord.setInsulinLong(cur.getFloat(cur.getColumnIndex("InsulinLong")));
				objGlucoseRecord.setSequenceNumber(cur.getInt(cur.getColumnIndex("SequenceNumber")));
				recordList.add(objGlucoseRecord);
			}
		}
		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return recordList;
	}

	/**
	 * Returns the distinct days on which the user has live readings carrying a non-zero hBA1c.
	 */
	public ArrayList<String> getGlucoseDateswithhBA1cForDiary(int mUserID) {
		SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
		String query = " SELECT DISTINCT " + " strftime('%Y-%m-%d',MeasurementDate)" + " " + "FROM GlucoseMeasurements" + " where UserId = '" + mUserID + "' and ifnull(IsDeleted,0) = 0 and hBA1c!=0";
		Cursor cur = sdb.rawQuery(query, null);

		ArrayList<String> measurementDate = new ArrayList<String>();
		if (cur != null && cur.moveToFirst()) {
			do {
				if (!TextUtils.isEmpty(cur.getString(0))) {
					measurementDate.add(cur.getString(0));
				}

			} while (cur.moveToNext());
		}

		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return measurementDate;
	}


	/**
	 * Returns at most one reading: the current user's live reading with the highest
	 * MeasurementTime text on either the day of fromDate or the day of toDate. When toDate is null
	 * or empty, today is used in its place.
	 */
	public ArrayList<GlucoseMeasurements> getBloodGlucoseDataForDates(String fromDate, String toDate) {
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

			String[] columns = new String[]{"GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl", "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source", "UpdatedSource", "DeviceClientRelationshipId", "SerialNumber","hBA1c","BreadUnits","Insulin","InsulinLong","SequenceNumber"};

			String fromDateTime;
			if (fromDate != null) {
				// fromDate needs at least 16 characters; a "yyyy-MM-dd HH:mm:ss" value is cut to
				// "yyyy-MM-dd HH:mm".
				fromDateTime = fromDate.substring(0, 16);
			} else {
				fromDateTime = "";
			}

			ArrayList<GlucoseMeasurements> measurementsArrayList = new ArrayList<>();
			Cursor cur = null;

			try {
				// Each date is parsed and re-formatted with Constants.DATE_FORMAT_YYYYMMDD before
				// it is spliced into the SQL, so only text that parses reaches the query; a parse
				// failure lands in the catch below.
				String query = "SELECT * FROM GlucoseMeasurements where ifNull(IsDeleted, 0)=0 And UserId = "
						+ Constants.USER_ID
						+ " AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(fromDateTime)) + "') "
						+ "OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '";

				// Without an end date the latest record of the start day or of today is taken
				if (toDate != null && !toDate.equals("")) {
					// limit 1 with MeasurementTime descending keeps only the latest reading of the
					// two days.
					query += Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(toDate)) + "') " + " )order by MeasurementTime desc limit 1";
				} else {
					query += Constants.DATE_FORMAT_YYYYMMDD.format(new Date()) + "') " + " ) order by MeasurementTime desc limit 1";
				}


				cur = db.rawQuery(query, null);

				if (cur != null && cur.getCount() > 0) {
					measurementsArrayList = new ArrayList<>();
					while (cur.moveToNext()) {
						GlucoseMeasurements measurement = new GlucoseMeasurements();
						measurement.setGlucoseMeasurementID(cur.getInt(cur.getColumnIndex(columns[0])));
						measurement.setUserId(cur.getInt(cur.getColumnIndex(columns[1])));
						measurement.setMeasurementDate(cur.getString(cur.getColumnIndex(columns[2])));
						measurement.setMeasurementTime(cur.getString(cur.getColumnIndex(columns[3])));
						measurement.setSugarLevelMgDL(cur.getFloat(cur.getColumnIndex(columns[4])));
						measurement.setSugarLevelMMOLL(cur.getFloat(cur.getColumnIndex(columns[5])));
						measurement.setComment(cur.getString(cur.getColumnIndex(columns[6])));
						measurement.setIncludeInGraph((cur.getInt(cur.getColumnIndex(columns[7])) == 1));
						measurement.setAddedManually(cur.getString((cur.getColumnIndex(columns[8]))));
						measurement.setIsUpdatedManually((cur.getInt(cur.getColumnIndex(columns[9])) == 1));
						measurement.setDeviceId(cur.getInt(cur.getColumnIndex(columns[10])));
						measurement.setDeviceClassDurationSettingId(cur.getInt(cur.getColumnIndex(columns[11])));
						measurement.setMarking(cur.getInt(cur.getColumnIndex(columns[12])));
						if (cur.getString(cur.getColumnIndex(columns[13])) != null)
							measurement.setCreatedDate(cur.getString(cur.getColumnIndex(columns[13])));
						if (cur.getString(cur.getColumnIndex(columns[14])) != null)
							measurement.setUpdatedDate(cur.getString(cur.getColumnIndex(columns[14])));
						measurement.setRevision(cur.getInt(cur.getColumnIndex(columns[15])));
						if (cur.getString(cur.getColumnIndex(columns[16])) != null)
							measurement.setDeletedDate(cur.getString((cur.getColumnIndex(columns[16]))));
						measurement.setIsDeleted((cur.getInt(cur.getColumnIndex(columns[17])) == 1));
						if (cur.getString(cur.getColumnIndex(columns[18])) != null)
							measurement.setGlobalTime(cur.getString(cur.getColumnIndex(columns[18])));
						measurement.setIsNewRecord((cur.getInt(cur.getColumnIndex(columns[19])) == 1));
						measurement.setSource(cur.getString(cur.getColumnIndex(columns[20])));
						measurement.setUpdatedSource(cur.getString(cur.getColumnIndex(columns[21])));
						measurement.setDeviceClientRelationshipId(cur.getInt(cur.getColumnIndex(columns[22])));
						if (cur.getString(23) != null)
							measurement.setSerialNumber(cur.getString(cur.getColumnIndex(columns[23])));

						measurement.sethBA1c(cur.getFloat(cur.getColumnIndex("hBA1c")));
						measurement.setInsulin(cur.getFloat(cur.getColumnIndex("Insulin")));
						measurement.setBreadUnits(cur.getFloat(cur.getColumnIndex("BreadUnits")));
						measurement.setInsulinLong(cur.getFloat(cur.getColumnIndex("InsulinLong")));
						measurement.setSequenceNumber(cur.getInt(cur.getColumnIndex("SequenceNumber")));

						measurementsArrayList.add(measurement);
					}
				}

			} catch (Exception ex) {
				// Only the message is logged, and the list is still returned, empty in that case.
				log.error(TAG + " getBloodGlucoseDataForDates error : " + ex.getMessage());
			} finally {
				if (cur != null && !cur.isClosed()) cur.close();
				DatabaseManager.getInstance().closeDatabase();
			}

			return measurementsArrayList;
		} catch (Throwable undeclared$) {
			throw undeclared$;
		}
	}
	 /**
	  * Builds a Source value from the app type and version, the app device id, "GLM" and then
	  * declerationId.
	  */
	 public String getSource(String declerationId) {
	        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM" + declerationId;
	        return source;
	    }

	/**
	 * Re-stamps a Source with the current app and device by replacing everything before "GLM" with
	 * APP_TYPE_AND_VERSION + APP_DEVICE_ID. "oldprefixGLM7" becomes that prefix followed by
	 * "GLM7". Null, empty or "GLM"-free input comes back unchanged.
	 */
	public String getUpdatedSource(String updatedSouce) {
		String source = updatedSouce;
		if (!TextUtils.isEmpty(updatedSouce) && updatedSouce.contains("GLM")) {
			int startIndex = updatedSouce.indexOf("GLM");
			String declerationId = updatedSouce.substring(startIndex, updatedSouce.length());
			source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID+ declerationId;
		}
		return source;
		
	}
	 // Day timestamps (ms) of the user's glucose measurements within the valid range of the display unit, newest first
    public ArrayList<Long> getGlucoseDetailForDayGraph() {
        Cursor cur = null;
        ArrayList<Long> recordList = new ArrayList<Long>();

        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        if (Constants.DisplayUnit.equals("mg_dL")) {
            // strftime('%s') reads the stored text as UTC and gives Unix seconds, and *1000 turns
            // them into milliseconds. Grouping by day returns one MeasurementDate per day, taken
            // from one of its rows, so the value is that reading's instant, not midnight.
            cur = sdb.rawQuery("Select  strftime ('%s', MeasurementDate)*1000 as Date From GlucoseMeasurements " +
                    "where UserId = "+Constants.USER_ID+
                    " AND SugarLevel_mgdl >= 20 AND SugarLevel_mgdl <= 630 " +
                    "and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) Order By date(MeasurementDate) desc",null);


        } else if (Constants.DisplayUnit.equals("mmol_L")) {
            cur = sdb.rawQuery("Select  strftime ('%s', MeasurementDate)*1000 as Date From GlucoseMeasurements " +
                    "where UserId = "+Constants.USER_ID+
                    " AND SugarLevel_mmol >= 1.1 AND SugarLevel_mmol <= 35.0 " +
                    "and ifnull(IsDeleted,0) = 0 " +
                    "group by date(MeasurementDate) Order By date(MeasurementDate) desc", null);


        }
        // A display unit other than the two leaves cur null and the list empty.
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    recordList.add(Long.valueOf(cur.getLong(cur.getColumnIndex("Date"))));
                }
            }
            cur.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return recordList;
    }

    /**
     * Returns one millisecond timestamp per day with in-range readings, newest day first, from the
     * same query as getGlucoseDetailForDayGraph. Errors are logged and the dates collected so far
     * are returned.
     */
    public ArrayList<Long> getBGDailyGraphData() {
        ArrayList<Long> dateList = new ArrayList<>();
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = null;
            if (Constants.DisplayUnit.equals("mg_dL")) {
                cursor = mDatabase.rawQuery(
                        "Select " +
                                " strftime ('%s', MeasurementDate)*1000 as Date " +
                                "From GlucoseMeasurements" +
                                " where UserId = " + Constants.USER_ID +
                                " AND SugarLevel_mgdl >= 20 " +
                                "AND SugarLevel_mgdl <= 630 " +
                                "and ifnull(IsDeleted,0) = 0 " +
                                "group by date(MeasurementDate) Order By date(MeasurementDate) desc "
                        , null);
            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                cursor = mDatabase.rawQuery(
                        "Select " +
                                " strftime ('%s', MeasurementDate)*1000 as Date " +
                                "From GlucoseMeasurements" +
                                " where UserId = " + Constants.USER_ID +
                                " AND SugarLevel_mmol >= 1.1 " +
                                "AND SugarLevel_mmol <= 35.0 " +
                                "and ifnull(IsDeleted,0) = 0 " +
                                "group by date(MeasurementDate) Order By date(MeasurementDate) desc "

                        , null);
            }

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        dateList.add(cursor.getLong(cursor.getColumnIndex("Date")));
                    }
                }
                cursor.close();
            }
            cursor.close();
        } catch (Exception ex) {
            log.error("getBPDailyGraphData() - ", ex);
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return dateList;
    }

    /**
     * Returns one millisecond timestamp per month with in-range readings, newest month first. Each
     * timestamp is the first day of that month at UTC midnight.
     */
    public ArrayList<Long> getBGMonthlyGraphData() {
        ArrayList<Long> dateList = new ArrayList<>();
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = null;
            if (Constants.DisplayUnit.equals("mg_dL")) {
                // The inner query builds 'Y-MM-01' text per reading. '%m' is already two digits,
                // so '0' || '03' gives '003', and the last two characters '03' are kept. Grouping
                // on that text gives one row per month, which strftime('%s') then turns into
                // seconds.
                cursor = mDatabase.rawQuery(
                        "select " +
                                " strftime ('%s', dateNew)*1000 as dateNew " +
                                "from (select strfTime('%Y', MeasurementDate)||'-'||substr('0' || strfTime('%m', MeasurementDate), -2)||'-'||'01' as dateNew from GlucoseMeasurements " +
                                "where UserId = " + Constants.USER_ID +
                                " AND SugarLevel_mgdl >= 20 " +
                                "AND SugarLevel_mgdl <= 630 " +
                                "and ifnull(IsDeleted,0) = 0 " +
                                "group by dateNew ) order by dateNew desc",
                        null);
            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                cursor = mDatabase.rawQuery(
                        "select " +
                                " strftime ('%s', dateNew)*1000 as dateNew " +
                                "from (select strfTime('%Y', MeasurementDate)||'-'||substr('0' || strfTime('%m', MeasurementDate), -2)||'-'||'01' as dateNew from GlucoseMeasurements " +
                                "where UserId = " + Constants.USER_ID +
                                " AND SugarLevel_mmol >= 1.1 " +
                                "AND SugarLevel_mmol <= 35.0 " +
                                "and ifnull(IsDeleted,0) = 0 " +
                                "group by dateNew ) order by dateNew desc",
                        null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        dateList.add(cursor.getLong(cursor.getColumnIndex("dateNew")));
                    }
                }
                cursor.close();
            }
            cursor.close();
        } catch (Exception ex) {
            log.error("getBPMonthlyGraphData() - ", ex);
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return dateList;
    }

    /**
     * GlucoseMeasurements table update measurement device class setting ids for previously inserted data
     * @param sqLiteDatabase SQLiteDatabase instance
     * @param deviceClassDurationSettingsDataHelper DeviceClassDurationSettingsDataHelper instance
     */
    public void updateMeasurementDeviceClassDurationSettingsId(SQLiteDatabase sqLiteDatabase, DeviceClassDurationSettingsDataHelper deviceClassDurationSettingsDataHelper) {
        // Fills in DeviceClassDurationSettingId for the current user's live readings that have
        // none, using the morning and evening glucose settings from the other helper, and queues
        // each changed row. A database passed in is used and left open; otherwise one is opened
        // here and handed back.
        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        // When there are no such settings, nothing happens.
        ArrayList<DeviceClassDurationSetting> lstDeviceClassDurationSettings = deviceClassDurationSettingsDataHelper
                .getMorningEveningDeviceClassDurationSettings(Enumeration.DeviceClasses.BloodGlucoseClass.getValue());
        if (lstDeviceClassDurationSettings != null && lstDeviceClassDurationSettings.size() > 0) {
            try {
                if (sqLiteDatabase == null) mDatabase = DatabaseManager.getInstance().openDatabase();
                else mDatabase = sqLiteDatabase;
                for (DeviceClassDurationSetting item : lstDeviceClassDurationSettings) {
                    // strftime with the literal format '2001-01-01 %H:%M:%S' moves both sides onto
                    // one fixed day, so only time of day is compared. A window of 06:00 to 10:00
                    // matches a reading at 07:30 on any date, while a window whose start is after
                    // its end matches nothing through BETWEEN.
                    cursor = mDatabase.rawQuery(
                            "select GlucoseMeasurementID, Source from GlucoseMeasurements where ifnull(DeviceClassDurationSettingId, 0) = 0" +
                                    " and isDeleted = 0 and userId = ?" +
                                    " and strftime('2001-01-01 %H:%M:%S', measurementtime) between strftime('2001-01-01 %H:%M:%S', ?) and strftime('2001-01-01 %H:%M:%S', ?)",
                            new String[]{String.valueOf(Constants.USER_ID), String.valueOf(item.getStartTime()), String.valueOf(item.getEndTime())});
                    // Once a row gets an id it no longer satisfies
                    // ifnull(DeviceClassDurationSettingId, 0) = 0. Where windows overlap, the
                    // first setting in the list therefore keeps the row.
                    if (cursor != null && cursor.getCount() > 0) {
                        ContentValues contentValues;
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String source = cursor.getString(cursor.getColumnIndex("Source"));
                                contentValues = new ContentValues();
                                contentValues.put("DeviceClassDurationSettingId", item.getDeviceClassDurationSettingID());
                                contentValues.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
                                contentValues.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
                                // The part of Source from "GLM" onward is carried into
                                // UpdatedSource. If Source has no "GLM" or is null, substring
                                // throws. The catch below then ends the whole update loop,
                                // including the remaining settings.
                                contentValues.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("GLM"), source.length()));
                                // History is queued only when the update changed the row.
                                // manageHistory opens the database through DatabaseManager itself.
                                if (mDatabase.update("GlucoseMeasurements", contentValues, "GlucoseMeasurementID=" + cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID")), null) > 0) {
                                    manageHistory(cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID")));
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                log.error(TAG + "_getMorningEveningDeviceClassDurationSettings - ex:" + ex.getMessage(), ex);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                // A database passed in by the caller is left open for the caller.
                if (sqLiteDatabase == null && mDatabase != null)
                    DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Imports device readings like the earlier import method, but takes DeviceId and
     * DeviceClientRelationshipId from this method's own device configuration in Constants. Returns
     * the last insert's result, or 0 for a null or empty list.
     */
    public int insertGlucoseMeasurementFromGL49(ArrayList<com.dalnenor.bleapi.GlucoseMeasurements> glucoseMeasurements) {
        int rowId = 0;
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            if (glucoseMeasurements != null) {
                if (glucoseMeasurements.size() > 0) {
                    ArrayList<Integer> insertedRecordIds = new ArrayList<>();
                    for (com.dalnenor.bleapi.GlucoseMeasurements item : glucoseMeasurements) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String measurementTime = format.format(item.getMeasurementDate());


                        // The highest id is read before each insert, so consecutive items get
                        // consecutive record numbers.
                        String recordNumber = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM" + Utilities.getRecordNumber(getGlucoseMeasurementMaxValue());
                        ContentValues cv = new ContentValues();

                        Date currentDateTime = new Date();

                        DateFormat dateFormatForCreatedDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String createdDateTime = dateFormatForCreatedDateTime.format(currentDateTime);

                        Date currentGlobalTime = new Date();
                        DateFormat dateFormatForGlobalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
                        dateFormatForGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String timeStampInUTCForGlobalTime = dateFormatForGlobalTime.format(currentGlobalTime);


                        cv.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(item.getMeasurementDate()));


                        String givenDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(item.getMeasurementDate());
                        cv.put("MeasurementTime", givenDate);


                        //get DeviceClassDurationId
                        int id = getDeviceClassDurationId(givenDate);
                        cv.put("UserId", Constants.USER_ID);
                        // mg/dL is truncated to an int, as in the earlier import.
                        cv.put("SugarLevel_mgdl", (int) item.getSugarLevelMgDL());
                        cv.put("SugarLevel_mmol", item.getSugarLevelMMOLL());
                        cv.put("Marking", item.getMarking());
                        cv.put("IncludeInGraph", item.isIncludeInGraph());
                        cv.put("IsAddedManually", item.isIsAddedManually());
                        cv.put("DeviceId", Constants.GL49DeviceConfiguration.getDeviceId());
                        cv.put("CreatedDate", createdDateTime);
                        cv.put("GlobalTime", timeStampInUTCForGlobalTime);
                        cv.put("DeviceClassDurationSettingId", id);
                        cv.put("IsNewRecord", item.isIsNewRecord());

                        cv.put("Source", recordNumber);
                        cv.put("IsUpdatedManually", item.isIsUpdatedManually());
                        cv.put("DeviceClientRelationshipId", Constants.GL49DeviceConfiguration.getId());
                        cv.put("SerialNumber", item.getSerialNumber());
                        cv.put("SequenceNumber", item.getSequenceNumber());
                        rowId = (int) mDatabase.insert("GlucoseMeasurements", null, cv);
                        if (rowId > 0) {
                            insertedRecordIds.add(rowId);
                            Constants.totalGlucoseInsertedRecords++;
                        }
                    }
                    // Inserted rows are queued together after the loop.
                    // Constants.totalGlucoseInsertedRecords keeps counting across calls.
                    if (insertedRecordIds.size() > 0)
                        manageHistoryForDeviceData(insertedRecordIds);

                    if (Constants.totalGlucoseInsertedRecords > 0) {
                        log.debug(TAG + " GL49 : Updating average tables.");
                        log.debug(TAG + " GL49 : Average tables updated.");
                    }
                }
            }
        } catch (Exception ex) {
            log.error("insertGlucoseMeasurementFromGL49 - ", ex);
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowId;
    }

    /**
     * Returns the current user's latest live reading with this serial number, or null when there
     * is none. Exceptions are logged and also give null.
     */
    public GlucoseMeasurements getGlucoseDataForGl49Device(String SerialNumber) {
        Cursor cursor = null;
        SQLiteDatabase mDatabase = null;
        GlucoseMeasurements glucoseMeasurements = null;
        try {
            mDatabase = DatabaseManager.getInstance().openDatabase();
            String[] sqlQueryParam = new String[]{"GlucoseMeasurementID",
                    "MeasurementDate",
                    "MeasurementTime",
                    "SugarLevel_mgdl",
                    "SugarLevel_mmol",
                    "Marking",
                    "IsAddedManually",
                    "SequenceNumber",
                    "SerialNumber"
            };

            // limit 1 with the newest-first sort means the loop below runs at most once.
            cursor = mDatabase.rawQuery("Select * From " +
                    "GlucoseMeasurements" + " where " +
                    "UserId" + " = " + Constants.USER_ID + " AND " +
                    "SerialNumber" + "=? AND ifnull(IsDeleted,0) = 0 " +
                    "Order By date(MeasurementDate)  DESC , MeasurementTime  DESC , GlucoseMeasurementID  DESC " + " limit 1 " +
                    "", new String[]{String.valueOf(SerialNumber)});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    glucoseMeasurements = new GlucoseMeasurements();
                    glucoseMeasurements.setGlucoseMeasurementID(cursor.getInt(cursor.getColumnIndex(sqlQueryParam[0])));
                    glucoseMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(sqlQueryParam[1])));
                    glucoseMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(sqlQueryParam[2])));
                    glucoseMeasurements.setSugarLevelMgDL(cursor.getFloat(cursor.getColumnIndex(sqlQueryParam[3])));
                    glucoseMeasurements.setSugarLevelMMOLL(cursor.getFloat(cursor.getColumnIndex(sqlQueryParam[4])));
                    glucoseMeasurements.setMarking(cursor.getInt(cursor.getColumnIndex(sqlQueryParam[5])));
                    glucoseMeasurements.setAddedManually(cursor.getString(cursor.getColumnIndex(sqlQueryParam[6])));
                    glucoseMeasurements.setSequenceNumber(cursor.getInt(cursor.getColumnIndex(sqlQueryParam[7])));
                    glucoseMeasurements.setSerialNumber(cursor.getString(cursor.getColumnIndex(sqlQueryParam[8])));
                }
            }



        } catch (Exception ex) {
            log.error(TAG + "getGlucoseDataForGl49Device ", ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mDatabase != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return glucoseMeasurements;
    }

}
