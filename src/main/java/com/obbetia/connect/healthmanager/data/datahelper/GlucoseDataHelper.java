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

/**
 * Reads glucose readings, medication links and hourly, daily and weekly averages for the user in
 * Constants.USER_ID. Every method pairs openDatabase() with closeDatabase() and closes its cursor
 * before releasing the database.
 */
public class GlucoseDataHelper {
    private static final String TAG = "GlucoseDataHelper";
    private Context context;
    private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);
    private final Logger log_debug = LoggerFactory.getLogger("api_log");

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
    private String separator;
    public final String MM = "mm";

    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";
    private final String HOUR = "HOUR";

    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private final int GRAPHDAYDURATION = 4;
    private final int GRAPHHOUR = 5;
    public static final String MGDL = "mg_dL";
    public static final String MMOL = "mmol_L";
	public static final String XVALUES = "xValue";
    public static final String YVALUES = "yValue";
    /**
     * The context is only used to read the decimal separator resource in getSugarValue.
     */
    public GlucoseDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns {MeasurementDate, MeasurementTime} of the newest non-deleted reading with this
     * marking. When no reading matches, both entries are empty strings, never null.
     */
    public String[] getUserDateTime(int marking) {
        String[] result;

        final int userID = Constants.USER_ID;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();

        String whereClause = USERID + "=" + userID + " AND Marking=" + marking + " AND " + IS_DELETED + "=0";
        String[] columns = {MEASUREMENTDATE, MEASUREMENTTIME};
        String orderBy = MEASUREMENTTIME + " DESC";
        Cursor cursor = db.query("GlucoseMeasurements", columns, whereClause, null, null, null, orderBy);

        int count = cursor.getCount();
        if (count > 0) {
            result = new String[2];
            cursor.moveToFirst() ;
            // The break means only the first row is read, and with the DESC order that row is the
            // newest one.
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
     * Returns the MedicationId linked to this measurement, or 0 when no non-deleted link exists.
     * If several links match, the first row is used.
     */
    public int getMedicationId(int glucoseMeasurementID) {
        int medId = 0;

        final int userID = Constants.USER_ID;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();

         String[] columns = {MEDICATIONID};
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
     * Returns the name of the medication, or an empty string when it is missing or deleted.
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
     * Returns the marking of the newest non-deleted reading, or 0 when the user has none.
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
     * Returns {value, GlucoseMeasurementID, found} for the newest reading with this marking, in
     * the current display unit. found is 1 when a row was read. With no match, or with a display
     * unit other than mg/dL or mmol/L, all three entries stay 0.
     */
    public double[] getSugarValue(int marking) {
        final int userID = Constants.USER_ID;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());

        separator = context.getResources().getString(R.string.separator);
        char decimalpointchar = separator.charAt(0);
        dfs.setDecimalSeparator(decimalpointchar);

        // Format our double according to this new DecimalFormatSymbols.
        DecimalFormat df = new DecimalFormat("#.#", dfs);
        // Grouping size 0 keeps thousands separators out of the formatted text.
        df.setGroupingSize(0);

        // The ID is stored as a double so the three results fit in one array.
        double[] sugarValue = {0.0, 0.0, 0.0};
        if (Constants.DisplayUnit.equalsIgnoreCase(MGDL)) {
            String whereClause = USERID + "=" + userID + " AND " + MARKING + "=" + marking + " AND " + IS_DELETED + "=0";
            String orderBy = MEASUREMENTTIME + " Desc";
            Cursor cursor = db.query("GlucoseMeasurements", null, whereClause, null, null, null, orderBy);

            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst() ;
                while (!cursor.isAfterLast()) {
                    // mg/dL values are rounded to at most one decimal before they are returned.
                    // For example, 123.46 becomes 123.5 and 120.0 becomes 120.
                    sugarValue[0] = Double.parseDouble(df.format(cursor.getDouble(cursor.getColumnIndex(SUGAR_LEVEL_MGDL))));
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
                    // mmol/L values are returned as stored, without rounding.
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

        // Builds the overview series: the 7 newest graph-enabled readings, returned oldest first.
        // The result is an empty list when there are no rows or when the query throws.
        ArrayList<GlucoseMeasurements> glucoseMeasurements = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int userId = Constants.USER_ID;
            db = DatabaseManager.getInstance().openDatabase();
            String[] columns = {MEASUREMENTDATE, MEASUREMENTTIME, SUGAR_LEVEL_MGDL, SUGAR_LEVEL_MMOL };
            // The 20..630 plausibility range is applied to the mg/dL column whatever the display
            // unit is, so a row is filtered the same way in both units.
            String selection = USERID+ "= ? AND " + INCLUDE_IN_GRAPH +"=1"
                    + " AND " + SUGAR_LEVEL_MGDL +" >= ? AND "+SUGAR_LEVEL_MGDL+" <= ?"
                    + " AND "+IS_DELETED+"=0 AND "+columns[0] +" IS NOT NULL" ;
            String selectionArgs[] = new String[] { String.valueOf(Constants.USER_ID), String.valueOf(20), String.valueOf(630)};
            // The sort is newest first, and GlucoseMeasurementID breaks ties between readings with
            // the same date and time. The limit of "7" therefore keeps the seven latest readings.
            cursor = db.query("GlucoseMeasurements", columns, selection, selectionArgs, null, null,  "date(" + MEASUREMENTDATE +") DESC, " + columns[1] + " DESC, GlucoseMeasurementID DESC", "7");

            if (cursor != null && cursor.getCount() > 0) {
                // The cursor is walked backwards so the list runs from oldest to newest, even
                // though the query returned newest first.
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
            log.error(TAG + "_getGlucoseOverViewGraphData",e);
        } finally {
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
     * Gets the blood glucose into the model object for the hourly based
     *
     * @return The list of the readings in the model object
     */
    public ArrayList<GraphData> getGlucoseHourlyGraphData(String prevDate,String currentDate) {

        // Reads per-hour averages with DayDuration 0 (GRAPHDAY) whose Date lies between prevDate
        // and currentDate. BETWEEN includes both ends, and the dates are compared as stored
        // values. Rows come back with the highest hour first.
        ArrayList<GraphData> hourlyValues = new ArrayList<>();
        SQLiteDatabase db = null;

        int userId = Constants.USER_ID;
        db = DatabaseManager.getInstance().openDatabase();
        String [] columns = null;
        if(Constants.DisplayUnit.equals(MGDL)){
            columns = new String[]{"AvgValuemgdl", "Date","DayDuration","date(Date)","Hour"};
        } else if(Constants.DisplayUnit.equals(MMOL)){
            columns = new String[]{"AvgValuemmol", "Date","DayDuration","date(Date)","Hour"};
        }

        String selection = USERID + "=" + userId + " AND " + "DayDuration" + "=" + GRAPHDAY + " AND " + IS_DELETED + "=0 AND " + columns[0] + " IS NOT NULL AND Date BETWEEN ? AND ?";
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

        // Reads daily averages for every DayDuration except 0 (GRAPHDAY), with the newest Date
        // first and both date bounds included.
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

        String selection = USERID + "=" + userId + " AND DayDuration!=" + GRAPHDAY + " AND " + IS_DELETED + "=0 AND " + columns[0] + " IS NOT NULL AND Date BETWEEN ? AND ?";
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

        // Reads weekly averages with DayDuration 0, newest WeekStartDate first. Each entry stores
        // the week start and not a plain Date.
        ArrayList<GraphData> weeklyValues = new ArrayList<>();
        SQLiteDatabase db = null;

        int userId = Constants.USER_ID;
        db = DatabaseManager.getInstance().openDatabase();
        String columns[] = null;
        if (Constants.DisplayUnit.equals(MGDL)) {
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
        // Builds one JSON point per hour for a single day, from hour_flag down to 00:00. For
        // example, hour_flag 3 yields 03:00, 02:00, 01:00 and 00:00 in that order. An hour without
        // readings gets yValue 0. If the day has no readings at all, the array is empty rather
        // than filled with zeros.
        ArrayList<GraphData> graphDataList = new ArrayList<>();
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase();
        JSONArray hourlyValues = new JSONArray();
        // Keys are "HH:mm" labels, so the graph loop can look up an hour by the label it prints.
        final HashMap hourlyValuesMap = new HashMap();
        try {
            // query build
            String[] columns = null;
            String selection = "";
            String[] selectionArgs = null;
            if (Constants.DisplayUnit.equals(MGDL)) {
                columns = new String[] {
                        "AVG(" + SUGAR_LEVEL_MGDL + ")",
                        "strftime('%Y-%m-%d', " + MEASUREMENTDATE + ") AS Date",
                        "strftime('%H', " + MEASUREMENTTIME + ") AS Hour",
                        "dateTime(" + MEASUREMENTTIME + ") AS Measurement_DateTime " };
                // Only graph-enabled readings inside the plausible range count: 20..630 in mg/dL,
                // or 1.1..35.0 in mmol/L.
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

            // The rows are grouped by the hour of MeasurementTime but filtered on the date of
            // MeasurementDate. Each result row is therefore one hour's average for startDate.
            String groupby = "strftime('%H', " + MEASUREMENTTIME + ")";
            String orderby = "strftime('%H', " + MEASUREMENTTIME + ")";

            Cursor cursor = db.query("GlucoseMeasurements", columns, selection, selectionArgs, groupby, null, orderby);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GraphData graphDataObj = new GraphData();
                        graphDataObj.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        // strftime('%H') returns a zero-padded string such as "07", which is
                        // parsed here to the integer 7.
                        graphDataObj.setHour(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Hour"))));
                        graphDataObj.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                    Calendar calendar_gt_24 = Calendar.getInstance();
                    int graph_time = graphDataObj.getHour();
                    calendar_gt_24.set(Calendar.HOUR_OF_DAY, graph_time);
                    calendar_gt_24.set(Calendar.MINUTE, 0);
                    SimpleDateFormat sdf_gt_24 = new SimpleDateFormat("HH:mm");
                    String timestr = sdf_gt_24.format(calendar_gt_24.getTime());
                    // The query already returns one row per hour, and this check keeps the first
                    // row if a label ever repeats.
                    if (!hourlyValuesMap.containsKey(timestr)) {
                        hourlyValuesMap.put(timestr, graphDataObj);
                    }
                    cursor.moveToNext();
                }
                try {
                    Calendar calendarNew = Calendar.getInstance();
                    for (int i = hour_flag; i >= 0; i--) {
                        calendarNew.set(Calendar.HOUR_OF_DAY, i);
                        calendarNew.set(Calendar.MINUTE, 0);
                        SimpleDateFormat sdfNew = new SimpleDateFormat("HH:mm");
                        JSONObject hourlyObj = new JSONObject();
                        // The slot at i == hour_flag always gets yValue 0, even when that hour has
                        // readings. This also stops i == 24, which formats as "00:00", from
                        // picking up the midnight average.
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
                        // A lenient Calendar rolls HOUR_OF_DAY 24 over to 00:00 of the next day,
                        // so the top point of a full day is labelled "24:00" explicitly.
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
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return hourlyValues;
    }

}
