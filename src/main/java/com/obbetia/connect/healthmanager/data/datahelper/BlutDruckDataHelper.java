package com.obbetia.connect.healthmanager.data.datahelper;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import java.text.DateFormatSymbols;
import java.util.TimeZone;
import com.obbetia.connect.healthmanager.data.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import java.util.Calendar;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;

/**
 * <b>File Name :</b> BlutDruckDataHelper.java<br>
 * <br>
 * <b>File Description :</b> This class helps to store, retrieve and edit the Blutdruck Measurement and settings in the database.<br>
 * <br>
 */
/**
 * Helper class to work (insert, update, delete, retrieve) with Blood Pressure data
 */
/**
 * Helper class to get Blutdruck Data from blutdruck database.
 */
public class BlutDruckDataHelper {
    /**
     * Prefix that this helper puts in front of its log messages so that they can be told apart
     * from those of other helpers.
     */
    private static final String TAG = "BlutDruckDataHelper";
    /**
     * Logger class variable for saving the log messages.
     */
    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

    /**
     * Period names that getBlutDruckChartLandscapeGraphData compares against with equals, so the
     * match is exact and case sensitive. The month name is the upper-case "MONTH" while the others
     * are capitalised words. getBloodpressureDataAsGraphMode and getChartGraphData test the same
     * literal texts directly.
     */
    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String HOUR = "Hour";
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";

    /**
     * Table selectors for the landscape chart: 0 day, 1 week, 2 month, 3 year, -1 none, and 4 for
     * the duration graph, which reads average rows with a non-zero DayDuration. getChartGraphData
     * takes the same numbers as plain literals in its granularity argument, so changing a value
     * here does not change that method.
     */
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private final int GRAPHDAYDURATION = 4;
    /**
     * Table name used when getBlutDruckData builds its raw select; the other queries spell
     * "Measurements" out themselves.
     */
    public static final String TAB_NAME = "Measurements";
    /**
     * The same text that getBPHourlyGraphData writes, as a literal, as the label of the slot for
     * hour cHH.
     */
    public static final String HOUR_24_DETAIL_LABEL_FORMAT = "24:00";
    /**
     * Entry 0 of getBlutDruckData's column list, so the measurement id is read through index 0
     * there; TAB_MeasurementID holds the same text as a static constant.
     */
    public final String MeasurementID = "MeasurementID";

    private Context context;
    public static final String TAB_MeasurementID = "MeasurementID";

    /**
     * JSON keys of the graph points. The hourly, daily and monthly builders below write the same
     * texts as literals: xValue is the axis label, yValue the plotted number, and yValueCandle a
     * nested object that holds the systolic average under yValueCandle1 and the diastolic average
     * under yValueCandle2.
     */
    public static final String YVALUES = "yValue";
    public static final String YVALUES_CANDLE = "yValueCandle";
    public static final String YVALUES_CANDLE1 = "yValueCandle1";
    public static final String YVALUES_CANDLE2 = "yValueCandle2";
    public static final String XVALUES = "xValue";

    /**
     * The context is kept for resource lookups, such as the am/pm string array and the grade
     * colours, and it is passed to CommonDataHelper.getJSONString whenever a row is serialised for
     * the synchronisation queue.
     */
    public BlutDruckDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Source id of a measurement created on this device: the type tag is fixed to "MEA" and the
     * device part comes from Constants.APP_DEVICE_ID.
     */
    public String getSource(String value) {
        String source = getSource(value, "MEA");
        return source;
    }


    /**
     * Source id for any type tag, with this app's device id filled in.
     */
    public String getSource(String value, String dataType) {
        String source = getSource(value, dataType, Constants.APP_DEVICE_ID);
        return source;
    }

    /**
     * Joins Constants.APP_TYPE_AND_VERSION, the device id, the type tag and the value with no
     * separators between them. For deviceId "D", dataType "MEA" and value "42" the result is the
     * app prefix followed by "DMEA42". The tag therefore always follows the device id directly,
     * which the methods that cut a source at the tag depend on.
     */
    public String getSource(String value, String dataType, String deviceId) {
        String source = String.format("%s%s%s%s",
                Constants.APP_TYPE_AND_VERSION,
                deviceId,
                dataType,
                value);
        return source;
    }
    /**
     * Returns the same text as getSource(value): the "MEA" tag with this app's device id.
     */
    public String getUpdatedSource(String value) {
        String source = getSource(value, "MEA");
        return source;
    }
    /**
     * Re-stamps a stored source with this app's prefix and device id, keeping everything from the
     * first occurrence of dataType to the end. With dbsource "XYMEA42" and dataType "MEA" the
     * result is the prefix, the device id and then "MEA42". A null or empty source, or one without
     * the tag, comes back unchanged.
     */
    public String getUpdatedSource(String dbsource, String dataType) {
        String newSorce = dbsource;
        if(!TextUtils.isEmpty(dbsource)){
            if(dbsource.contains(dataType)){
                newSorce = String.format("%s%s%s",
                        Constants.APP_TYPE_AND_VERSION,
                        Constants.APP_DEVICE_ID,
                        dbsource.substring(dbsource.indexOf(dataType), dbsource.length()));
            }
        }
        return newSorce;
    }

    /**
     * Returns the MeasurementDate and the MeasurementTime of the current user's undeleted
     * measurement that sorts first by MeasurementTime descending, as a two-element array. When
     * there is no cursor, or no matching row, both elements are empty strings, so callers can test
     * for empty text rather than for null.
     */
    public String[] getUserDateTime() {
        String[] retstr = new String[2];
        int userID = Constants.USER_ID;
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String whereClause = "UserId=" + userID + " AND IsDeleted=0";
        String[] columns = new String[2];
        columns[0] = "MeasurementDate";
        columns[1] = "MeasurementTime";
        // The order is by the stored text, so the first row is the newest only while every
        // MeasurementTime uses the same fixed-width layout; just that first row is read.
        Cursor Blutdruckdata = mDb.query("Measurements", columns, whereClause, null, null,
                null, "MeasurementTime DESC");
        if (Blutdruckdata != null && Blutdruckdata.getCount() > 0) {
            Blutdruckdata.moveToFirst();
            if (!Blutdruckdata.isAfterLast()) {
                retstr[0] = Blutdruckdata.getString(Blutdruckdata
                        .getColumnIndex(columns[0]));
                retstr[1] = Blutdruckdata.getString(Blutdruckdata
                        .getColumnIndex(columns[1]));
            }
        } else {
            retstr[0] = "";
            retstr[1] = "";
        }
        if (Blutdruckdata != null) {
            Blutdruckdata.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return retstr;
    }

    /**
     * Returns the newest undeleted Systolic, Diastolic or Pulse value of the current user.
     * searchdata picks the column and must be exactly "sys", "dia" or "puls". The result is 0 when
     * the user has no undeleted row.
     */
    public int getUserData(String searchdata) {
        int retvalue = 0;
        int userID = Constants.USER_ID;
        SQLiteDatabase blutDruckDataBase = DatabaseManager.getInstance().openDatabase();
        String whereClause = "UserId=" + userID + " AND IsDeleted=0";
        String[] columns = null;

        if (searchdata.equals("sys")) {
            columns = new String[1];
            columns[0] = "Systolic";
        } else if (searchdata.equals("dia")) {
            columns = new String[1];
            columns[0] = "Diastolic";
        } else if (searchdata.equals("puls")) {
            columns = new String[1];
            columns[0] = "Pulse";
        }
        // One column is fetched, and only the first row of the MeasurementTime DESC order is read,
        // so the value belongs to the latest measurement.
        Cursor Blutdruckdata = blutDruckDataBase.query("Measurements", columns, whereClause, null,
                null, null, "MeasurementTime DESC");
        if (Blutdruckdata != null) {
            if (Blutdruckdata.getCount() > 0) {
                Blutdruckdata.moveToFirst();
                if (!Blutdruckdata.isAfterLast()) {
                    retvalue = Blutdruckdata.getInt(Blutdruckdata
                            .getColumnIndex(columns[0]));
                }
            }
            Blutdruckdata.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return retvalue;
    }

    /**
     * Returns the time of day, as HH:mm:ss, of the StartTime of the undeleted
     * DeviceClassDurationSettings row with the given id. StartTime is parsed as
     * yyyy-MM-dd'T'HH:mm:ss, so a value whose time part is 06:30:00 gives "06:30:00". With no
     * matching row the default "00:00:00" is returned.
     */
    public String getDayDurationTime(int deviceClassDurationSettingId) {

        String retstr = "00:00:00";
        SQLiteDatabase mdb = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[2];
        columns[0] = "Duration";
        columns[1] = "StartTime";
        String query = "DeviceClassDurationSettingId=" + deviceClassDurationSettingId + " AND IsDeleted=0";
        Cursor data = mdb.query("DeviceClassDurationSettings",
                columns, query, null, null, null, null);
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            // Duration is in the column list, but only StartTime of the first matching row is
            // used.
            String startTime = data.getString(data.getColumnIndex(columns[1]));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date parsedDate = null;
            try {
                parsedDate = sdf.parse(startTime);
            } catch (ParseException e) {
                log.error(TAG, "getDayDurationTime()", e);
                log.error("getDayDurationTime() - ", e);
            }
            SimpleDateFormat parsedTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            retstr = parsedTimeFormat.format(parsedDate);
        }

        if (data != null) {
            data.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return retstr;
    }

    /**
     * Liefert die Durchschnittswerte für den Blutdruck-Graphen.
     *
     * @param tagWeekMonthYear Zeitraum des Graphen
     *                         {@link #DAY}, {@link #WEEK}, {@link #YEAR}, {@link #MONTH}
     * @param tableFlag        bestimmt die Durchschnittstabelle bzw. ob ein Duration Graph erzeugt wird
     *                         {@link #GRAPHNONE}, {@link #GRAPHDAY}, {@link #GRAPHWEEK}, {@link #GRAPHYEAR}, {@link #GRAPHMONTH}, {@link #GRAPHDAYDURATION}
     */
    public ArrayList<GraphData> getBlutDruckChartLandscapeGraphData(String tagWeekMonthYear, int tableFlag) {
        ArrayList<GraphData> graphData = new ArrayList<GraphData>();
        GraphData graphvalues = null;
        String tableName = "";
        // DayDuration separates two kinds of average rows: 0 marks a plain period average and any
        // other value a row tied to a duration setting. The where clause below uses it to pick one
        // kind or the other, depending on the flag.
        String COL_REFERENCEVALUE = "DayDuration";

        int userID = Constants.USER_ID;
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String whereClause;

        String[] columns = null;
        // Day, week and month views pick the table by tableFlag: the duration and day flags (and
        // none) read BPDailyAverages, week reads BPWeeklyAverages, and month and year read
        // BPMonthlyAverages. Every list puts the systolic, diastolic and pulse averages at indexes
        // 0 to 2, which the null filter and the row readers depend on.
        if (tagWeekMonthYear.equals(DAY) || tagWeekMonthYear.equals(WEEK)
                || tagWeekMonthYear.equals(MONTH)) {
            if (tableFlag == GRAPHDAYDURATION) {
                tableName = "BPDailyAverages";

                columns = new String[6];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "Date";
                columns[4] = COL_REFERENCEVALUE;
                // The last entry selects the date once more through date(); the rows are read by
                // the names at indexes 0 to 4, so this entry is not read directly.
                columns[5] = "date(Date)";

            } else if (tableFlag == GRAPHNONE || tableFlag == GRAPHDAY) {

                tableName = "BPDailyAverages";
                columns = new String[6];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "Date";
                columns[4] = COL_REFERENCEVALUE;
                columns[5] = "date(Date)";

            } else if (tableFlag == GRAPHWEEK) {
                tableName = "BPWeeklyAverages";
                columns = new String[6];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "WeekStartDate";
                columns[4] = COL_REFERENCEVALUE;
                // Aliasing the week start as Date lets the shared where clause below name Date for
                // the weekly table as well, since SQLite accepts result aliases in WHERE.
                columns[5] = "date(WeekStartDate) as Date";

            } else if (tableFlag == GRAPHMONTH || tableFlag == GRAPHYEAR) {
                tableName = "BPMonthlyAverages";

                columns = new String[7];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "Year";
                columns[4] = "Month";
                columns[5] = COL_REFERENCEVALUE;
                // Builds a first-of-month date from Year and Month: substr('00' || Month, -2, 2)
                // keeps the last two characters, so Month 5 becomes "005" and then "05", and that
                // row's Date is Y-05-01. With seven entries, Year and Month sit at indexes 3 and
                // 4, which the month ordering and the month readers use.
                columns[6] = "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date";
            }

        } else if (tagWeekMonthYear.equals(YEAR)) {
            // The year view adds the yearly table: none and month read monthly rows, year reads
            // BPYearlyAverages, and the duration, week and day flags read the same tables as they
            // do in the shorter views.
            if (tableFlag == GRAPHNONE || tableFlag == GRAPHMONTH) {
                tableName = "BPMonthlyAverages";

                columns = new String[7];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "Year";
                columns[4] = "Month";
                columns[5] = COL_REFERENCEVALUE;
                columns[6] = "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date";
            } else if (tableFlag == GRAPHDAYDURATION) {
                tableName = "BPDailyAverages";

                columns = new String[6];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "Date";
                columns[4] = COL_REFERENCEVALUE;
                columns[5] = "date(Date)";
            } else if (tableFlag == GRAPHYEAR) {
                tableName = "BPYearlyAverages";

                columns = new String[5];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "Year";
                // The yearly list has five entries and does not select DayDuration; the shared
                // where clause still filters on the table's own DayDuration column.
                columns[4] = "date(YEAR || '-01-01') as Date";

            } else if (tableFlag == GRAPHWEEK) {
                tableName = "BPWeeklyAverages";

                columns = new String[6];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "WeekStartDate";
                columns[4] = COL_REFERENCEVALUE;
                columns[5] = "date(WeekStartDate) as Date";
            } else if (tableFlag == GRAPHDAY) {
                tableName = "BPDailyAverages";

                columns = new String[6];
                columns[0] = "AvgSystolic";
                columns[1] = "AvgDiastolic";
                columns[2] = "AvgPulse";
                columns[3] = "Date";
                columns[4] = COL_REFERENCEVALUE;
                columns[5] = "date(Date)";
            }
        }

        // Precondition: the period and the flag must match one of the branches above, otherwise
        // columns is still null and building this clause throws. The duration graph keeps rows
        // with a non-zero DayDuration and every other flag keeps DayDuration 0. Both drop rows
        // that have a null average, and rows dated before the first day of the year three years
        // before the current one, so in year Y the window starts on the first day of Y minus 3.
        if (tableFlag == GRAPHDAYDURATION) {
            whereClause = "UserId=" + userID
                    + " AND IsDeleted=0 AND " + COL_REFERENCEVALUE + "!=0 AND NOT("
                    + columns[0] + " IS NULL OR "
                    + columns[1] + " IS NULL OR "
                    + columns[2] + " IS NULL)"
                    + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
        } else {
            whereClause = "UserId=" + userID
                    + " AND IsDeleted=0 AND " + COL_REFERENCEVALUE + "=0 AND NOT("
                    + columns[0] + " IS NULL OR "
                    + columns[1] + " IS NULL OR "
                    + columns[2] + " IS NULL)"
                    + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
        }

        // Month rows sort by Year and then Month, both descending, so the newest month comes
        // first. Every other list sorts by its index-3 entry alone, descending. For the day, week
        // and month views with the year flag that entry is Year, so months within one year keep
        // the order SQLite gives.
        String orderClause;
        if ((tableFlag == GRAPHMONTH)
                || (tagWeekMonthYear.equals(YEAR) && (tableFlag == GRAPHMONTH || tableFlag == GRAPHNONE))) {
            orderClause = columns[3] + " DESC" + ", " + "" + columns[4] + " DESC";
        } else {
            orderClause = columns[3] + " DESC";
        }

        Cursor data = mDb.query(tableName, columns, whereClause, null, null, null, orderClause);
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            // Each row becomes one GraphData, and the branch decides which fields are filled. The
            // averages are read as doubles, and the label is Year, Year with Month, or the date
            // text at index 3, which is Date or WeekStartDate depending on the table.
            while (!data.isAfterLast()) {
                graphvalues = new GraphData();

                if (tagWeekMonthYear.equals(DAY)
                        || tagWeekMonthYear.equals(WEEK)
                        || tagWeekMonthYear.equals(MONTH)) {

                    if (tableFlag == GRAPHYEAR) {
                        graphvalues.setSystolic(data.getDouble(data
                                .getColumnIndex(columns[0])));
                        graphvalues.setDiastolic(data.getDouble(data
                                .getColumnIndex(columns[1])));
                        graphvalues.setPulse(data.getDouble(data
                                .getColumnIndex(columns[2])));
                        graphvalues.setYear(data.getInt(data
                                .getColumnIndex(columns[3])));
                    } else if (tableFlag == GRAPHMONTH) {
                        graphvalues.setSystolic(data.getDouble(data
                                .getColumnIndex(columns[0])));
                        graphvalues.setDiastolic(data.getDouble(data
                                .getColumnIndex(columns[1])));
                        graphvalues.setPulse(data.getDouble(data
                                .getColumnIndex(columns[2])));
                        graphvalues.setYear(data.getInt(data
                                .getColumnIndex(columns[3])));
                        graphvalues.setMonth(data.getInt(data
                                .getColumnIndex(columns[4])));
                    } else if (tableFlag == GRAPHDAYDURATION) {
                        graphvalues.setSystolic(data.getDouble(data
                                .getColumnIndex(columns[0])));
                        graphvalues.setDiastolic(data.getDouble(data
                                .getColumnIndex(columns[1])));
                        graphvalues.setPulse(data.getDouble(data
                                .getColumnIndex(columns[2])));
                        graphvalues.setDate(data.getString(data
                                .getColumnIndex(columns[3])));
                        // Only the duration graph reads index 4, the row's non-zero DayDuration,
                        // so the caller can keep averages of different durations apart.
                        graphvalues.setDayDuration(data.getInt(data.
                                getColumnIndex(columns[4])));
                    } else {
                        graphvalues.setSystolic(data.getDouble(data
                                .getColumnIndex(columns[0])));
                        graphvalues.setDiastolic(data.getDouble(data
                                .getColumnIndex(columns[1])));
                        graphvalues.setPulse(data.getDouble(data
                                .getColumnIndex(columns[2])));
                        graphvalues.setDate(data.getString(data
                                .getColumnIndex(columns[3])));
                    }
                } else if (tagWeekMonthYear.equals(YEAR)) {
                    // Year view: the same field sets as above, except that the none flag also
                    // fills Year and Month, because in this view it reads monthly rows.
                    if (tableFlag == GRAPHYEAR) {
                        graphvalues.setSystolic(data.getDouble(data
                                .getColumnIndex(columns[0])));
                        graphvalues.setDiastolic(data.getDouble(data
                                .getColumnIndex(columns[1])));
                        graphvalues.setPulse(data.getDouble(data
                                .getColumnIndex(columns[2])));
                        graphvalues.setYear(data.getInt(data
                                .getColumnIndex(columns[3])));
                    } else if (tableFlag == GRAPHMONTH || tableFlag == GRAPHNONE) {
                        graphvalues.setSystolic(data.getDouble(data
                                .getColumnIndex(columns[0])));
                        graphvalues.setDiastolic(data.getDouble(data
                                .getColumnIndex(columns[1])));
                        graphvalues.setPulse(data.getDouble(data
                                .getColumnIndex(columns[2])));
                        graphvalues.setYear(data.getInt(data
                                .getColumnIndex(columns[3])));
                        graphvalues.setMonth(data.getInt(data
                                .getColumnIndex(columns[4])));
                    } else if (tableFlag == GRAPHDAYDURATION) {
                        graphvalues.setSystolic(data.getDouble(data
                                .getColumnIndex(columns[0])));
                        graphvalues.setDiastolic(data.getDouble(data
                                .getColumnIndex(columns[1])));
                        graphvalues.setPulse(data.getDouble(data
                                .getColumnIndex(columns[2])));
                        graphvalues.setDate(data.getString(data
                                .getColumnIndex(columns[3])));
                        graphvalues.setDayDuration(data.getInt(data.
                                getColumnIndex(columns[4])));
                    } else {
                        graphvalues.setSystolic(data.getDouble(data
                                .getColumnIndex(columns[0])));
                        graphvalues.setDiastolic(data.getDouble(data
                                .getColumnIndex(columns[1])));
                        graphvalues.setPulse(data.getDouble(data
                                .getColumnIndex(columns[2])));
                        graphvalues.setDate(data.getString(data
                                .getColumnIndex(columns[3])));
                    }
                }

                graphData.add(graphvalues);

                data.moveToNext();
            }
        }
        if (data != null) {
            data.close();
        }

        DatabaseManager.getInstance().closeDatabase();
        return graphData;

    }

    /**
     * All of the current user's undeleted measurements, newest first; the argument -1 leaves the
     * limit out.
     */
    public ArrayList<BPMeasurements> getBlutDruckData(){
        return getBlutDruckData(-1);
    }
    public ArrayList<BPMeasurements> getBlutDruckData(int limit){
        // ifnull makes a null IsDeleted count as not deleted, so rows that never had the flag set
        // are included.
        return getBlutDruckData("UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0", limit);
    }

    /**
     * Runs a raw select on the Measurements table with the caller's condition, sorts the rows by
     * calendar day, then MeasurementTime, then MeasurementID, all descending, and maps each row to
     * a BPMeasurements. A limit of -1 leaves out the LIMIT clause; any other value is appended as
     * it is.
     */
    public ArrayList<BPMeasurements> getBlutDruckData(String whereClause, int limit) {
        SQLiteDatabase mDb = null;
        ArrayList<BPMeasurements> arrayList = new ArrayList<BPMeasurements>();
        Cursor cur = null;
        try {
            mDb = DatabaseManager.getInstance().openDatabase();
            String[] columns = new String[]{
                    MeasurementID,
                    "MeasurementDate",
                    "MeasurementTime",
                    "Systolic",
                    "Diastolic",
                    "Pulse",
                    "MAD",
                    "IsAddedManually",
                    "HeartRhythmDisorder",
                    "Comment",
                    "RestingIndicator",
                    "DeviceId",
                    "AtrialFibrillation"

            };

            // whereClause is pasted into the SQL text and must be a complete condition. The query
            // selects every column, so the columns array only names the sort keys and the columns
            // read below. For limit 5 the text ends with "MeasurementID desc  limit 5 ".
            String mEZ16Data = "Select * From " + TAB_NAME
                    + " where " + ((TextUtils.isEmpty(whereClause)) ? "" : whereClause) +
                    " Order By date(" + columns[1] + ") desc, " + columns[2] + " desc, "
                    + columns[0] + " desc "
                    + ((limit == -1) ? "" : " limit " + limit + " ");

            cur = mDb.rawQuery(mEZ16Data, null);
            if (cur != null && cur.getCount() > 0) {
                arrayList = new ArrayList<BPMeasurements>();
                while (cur.moveToNext()) {
                    BPMeasurements measurements = new BPMeasurements();
                    measurements.setMeasurementID(cur.getInt(cur
                            .getColumnIndex(columns[0])));
                    measurements.setMeasurementDate(cur.getString(cur
                            .getColumnIndex(columns[1])));
                    measurements.setMeasurementTime(cur.getString(cur
                            .getColumnIndex(columns[2])));
                    measurements.setSystolic(cur.getInt(cur.getColumnIndex(columns[3])));
                    measurements.setDiastolic(cur.getInt(cur.getColumnIndex(columns[4])));
                    measurements.setPulse(cur.getInt(cur.getColumnIndex(columns[5])));
                    measurements.setMAD(cur.getInt(cur.getColumnIndex(columns[6]))); //MAD
                    measurements.setAddedManually(cur.getString(cur
                            .getColumnIndex(columns[7])));
                    // HeartRhythmDisorder and RestingIndicator are kept as their raw text here
                    // and, in the try block below, also as booleans that are true only for "true"
                    // or "1", ignoring case; any other value, null included, gives false.
                    measurements.setHeartRhythm(cur.getString(cur.getColumnIndex(columns[8])));
                    measurements.setComment(cur.getString(cur.getColumnIndex(columns[9])));
                    measurements.setRestIndicator(cur.getString(cur.getColumnIndex(columns[10])));

                    measurements.setDeviceId(cur.getInt(cur.getColumnIndex("DeviceId")));
                    // AtrialFibrillation counts as true only when it is stored as 1.
                    measurements.setAtrialfibrillation(cur.getInt(cur.getColumnIndex(columns[12]))==1);
                    // This inner catch keeps a bad flag value from dropping the measurement: the
                    // row is still added after the error is logged.
                    try {
                        String heartRythmDisturbance = cur.getString(cur
                                .getColumnIndex(columns[8]));
                        measurements.setHeartRhythmDisturbance(!TextUtils.isEmpty(heartRythmDisturbance) &&
                                (heartRythmDisturbance.equalsIgnoreCase("true")
                                        || heartRythmDisturbance.equalsIgnoreCase("1")));
                        String measurement_RestingIndicator = cur.getString(cur
                                .getColumnIndex(columns[10]));
                        measurements.setRestingIndicator(!TextUtils.isEmpty(measurement_RestingIndicator) &&
                                (measurement_RestingIndicator.equalsIgnoreCase("true") ||
                                        measurement_RestingIndicator.equalsIgnoreCase("1")));
                    } catch (Exception ex) {
                        log.error(TAG + "getBlutDruckData() ", ex);
                    }

                    arrayList.add(measurements);

                }
            } else {
                arrayList = new ArrayList<BPMeasurements>();
            }
        } catch (Exception ex) {
            // On a failure the list keeps the rows added before it, and the finally block still
            // closes the cursor and returns the database.
            log.error(TAG + "getBlutDruckData() ", ex);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            if (mDb != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrayList;
    }


    /**
     * Computes the minimum, maximum and average of systolic, diastolic and pulse over the current
     * user's undeleted measurements in a single aggregate row. query is appended straight after
     * the base conditions, so it must be empty or start with a connective such as " and ...".
     */
    public ArrayList<BPMeasurements> getBloodPressureDataForAverage(String query) {

        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<BPMeasurements> bpMeasurementList = new ArrayList<>();

        try {
            database = DatabaseManager.getInstance().openDatabase();
            // The aggregate has no GROUP BY, so at most one row comes back and the ORDER BY does
            // not change it.
            cursor = database
                    .rawQuery("Select min(Systolic) as Systolic, min(Diastolic) as Diastolic, min(Pulse) as Pulse, max(Systolic) as SystolicMax, max(Diastolic) as DiastolicMax, max(Pulse) as PulseMax, avg(Systolic) as SystolicAvg, avg(Diastolic) as DiastolicAvg, avg(Pulse) as PulseAvg From Measurements where UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0 " + query + " Order By date(MeasurementDate) desc, MeasurementTime desc, MeasurementID desc ", null);

            if (cursor != null && cursor.getCount() > 0) {
                bpMeasurementList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BPMeasurements bpMeasurements = new BPMeasurements();
                    bpMeasurements.setSystolic(cursor.getInt(cursor.getColumnIndex("Systolic")));
                    bpMeasurements.setDiastolic(cursor.getInt(cursor.getColumnIndex("Diastolic")));
                    bpMeasurements.setPulse(cursor.getInt(cursor.getColumnIndex("Pulse")));
                    bpMeasurements.setSystolicMax(cursor.getInt(cursor.getColumnIndex("SystolicMax")));
                    bpMeasurements.setDiastolicMax(cursor.getInt(cursor.getColumnIndex("DiastolicMax")));
                    bpMeasurements.setPulseMax(cursor.getInt(cursor.getColumnIndex("PulseMax")));
                    // The averages are read as floats and rounded to the nearest whole number, so
                    // 120.5 becomes 121 and 120.4 becomes 120. Minimums and maximums are read
                    // directly as ints.
                    bpMeasurements.setSystolicAvg(Math.round(cursor.getFloat(cursor.getColumnIndex("SystolicAvg"))));
                    bpMeasurements.setDiastolicAvg(Math.round(cursor.getFloat(cursor.getColumnIndex("DiastolicAvg"))));
                    bpMeasurements.setPulseAvg(Math.round(cursor.getFloat(cursor.getColumnIndex("PulseAvg"))));
                    bpMeasurementList.add(bpMeasurements);
                }

            }
        } catch (Exception e) {
            log.error(TAG + "_getBloodPressureDataForAverage()", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return bpMeasurementList;
    }

    /**
     * Finds the Morning or Evening duration setting of the current user that covers the hour of
     * currentTime and returns its DeviceClassDurationSettingId, or 0 when none does. Only whole
     * hours count: each setting's start and end times are cut to their hour and compared
     * inclusively. A time that does not parse makes ParseException escape, and so does a StartTime
     * or EndTime that does not parse.
     */
    public int getDeviceClassDurationId(String currentTime, String[] bloodPressureTimeType) throws ParseException {
        SQLiteDatabase database;
        int days = 0;
        database = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat sdf;
        // The input layout follows Constants.TIME_FORMAT: "24-hours" means HH:mm, and any other
        // value means hh:mm followed by an am/pm marker.
        if (Constants.TIME_FORMAT.equals("24-hours")) {

            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {

            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        // The am/pm markers are replaced by bloodPressureTimeType, so a 12-hour input must use
        // those strings, with index 0 as AM and index 1 as PM, rather than the locale's own.
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(bloodPressureTimeType);
        sdf.setDateFormatSymbols(symbols);
        Date date = sdf.parse(currentTime);
        // Reformatting to HH:mm:ss and splitting on the colons gives the hour on a 24-hour clock,
        // so "07:45" with the PM marker gives 19.
        String convertedTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
        String[] splitTime = convertedTime.split(":");
        int currentHour = Integer.parseInt(splitTime[0]); // Convert the hour component to an integer

        String selection = "UserId=? and DeviceClassId=? AND IsDeleted=0";
        // The selection fixes DeviceClassId to 1 and keeps only the current user's undeleted
        // settings.
        String[] selectionArgs = {Constants.USER_ID + "", "1"};
        Cursor cursor = database.query("DeviceClassDurationSettings", new String[]{"StartTime", "EndTime", "DeviceClassDurationSettingId", "Duration"}, selection, selectionArgs, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String duration = cursor.getString(cursor.getColumnIndex("Duration"));
                // Rows whose Duration is neither "Morning" nor "Evening" are skipped; the check is
                // exact and case sensitive.
                if (duration.equals("Morning") || duration.equals("Evening")) {
                    String startTime = cursor.getString(cursor.getColumnIndex("StartTime"));
                    String endTime = cursor.getString(cursor.getColumnIndex("EndTime"));

                    SimpleDateFormat inputFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date startDate = inputFormat1.parse(startTime);
                    SimpleDateFormat outputFormat2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String outputTime1 = outputFormat2.format(startDate);

                    SimpleDateFormat inputFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date endDate = inputFormat2.parse(endTime);
                    SimpleDateFormat outputFormat3 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String outputTime = outputFormat3.format(endDate);
                    String[] startHour = outputTime1.split(":");
                    String[] endHour = outputTime.split(":");
                    int sHour = Integer.parseInt(startHour[0]); // Convert the hour component to an integer
                    int eHour = Integer.parseInt(endHour[0]); // Convert the hour component to an integer
                    // Example: a setting from 06:00:00 to 09:59:00 has hours 6 and 9, so the
                    // current hours 6, 7, 8 and 9 match and 10 does not. The first matching row in
                    // cursor order wins.
                    if (currentHour >= sHour && currentHour <= eHour) {
                        // The current hour falls within this duration
                        days = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
                        break;
                    }

                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return days;
    }

    /**
     * For a time text shown with the app's am/pm strings (R.array.time_ampm), as the update screen
     * writes it.
     */
    public int getDeviceClassDurationId(String currentTime) throws ParseException {
        return getDeviceClassDurationId(currentTime, context.getResources().getStringArray(R.array.time_ampm));
    }

    /**
     * Returns the largest MeasurementID in the whole Measurements table, across all users and
     * including deleted rows; 0 is returned when the query fails.
     */
    public int getBlutDruckMeasurementMaxValue() {
        Cursor cursor = null;
        int maxValue = 0;

        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery("select max(MeasurementID) from Measurements", null);
            if (cursor != null) {
                cursor.moveToFirst();
                maxValue = cursor.getInt(0);
            }
        } catch (Exception ex) {
            log.error(TAG + " getECGMeasurementMaxValue error:" + ex.getMessage(), ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return maxValue;
    }

    /**
     * Inserts a measurement unless the same user already has an undeleted row with the same date,
     * time and three values. Returns the new row id, 0 for a duplicate, or -1 when SQLite rejects
     * the insert.
     */
    public int insertBlutDruckMeasurementRecord(ContentValues values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String measurementDate = values.getAsString("MeasurementDate");
        String measurementTime = values.getAsString("MeasurementTime");
        // These keys must be present as integers; a missing one unboxes null and throws before
        // anything is written.
        int Systolic = values.getAsInteger("Systolic");
        int Diastolic = values.getAsInteger("Diastolic");
        int Pulse = values.getAsInteger("Pulse");
        // checkForDuplicateByUserId returns a count of matching rows, not a user id; any count
        // above 0 skips the insert.
        int userId = checkForDuplicateByUserId(values.getAsInteger("UserId"), measurementDate, measurementTime,
                Systolic, Diastolic, Pulse);
        int rowId = 0;
        if (userId == 0)
            rowId = (int) db.insert("Measurements", null, values);
        DatabaseManager.getInstance().closeDatabase();
        return rowId;
    }


    /**
     * Queues the measurement with Resync set to 0.
     */
    public boolean manageHistory(int MeasurementID) {
        return manageHistory(MeasurementID, 0);
    }

    /**
     * Serialises the current state of one Measurements row with CommonDataHelper.getJSONString and
     * inserts it into SynchronizationQueue under TableName "Measurements" for the current user,
     * with the given Resync value. Returns true only when the queue insert gives a positive row
     * id; any exception is logged and gives false.
     */
    public boolean manageHistory(int MeasurementID, int Resync) {
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // The row is read after the caller's change, so the queued JSON carries the new
            // values, for example IsDeleted 1 after deleteBlutDruckMeasurementRecord.
            cursor = db.rawQuery("Select * from Measurements Where MeasurementID=" + MeasurementID, null);
            String JSONString = CommonDataHelper.getJSONString(context, cursor);
            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TableName", "Measurements");
            values.put("RecordData", JSONString);
            values.put("Resync", Resync);

            long rowAffected = db.insert("SynchronizationQueue", null, values);
            if (rowAffected > 0) {
                result = true;
            }
        } catch (Exception ex) {
            log.error(TAG + " manageHistory error:" + ex.getMessage(), ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Turns newDate into the date text used when the day averages are rebuilt. If the current user
     * has an undeleted graph measurement on that day, the first one's MeasurementDate is returned
     * as stored; otherwise newDate is read again as MM/dd/yyyy and returned as yyyy-MM-dd. newDate
     * must parse with Constants.DATE_FORMAT, or ParseException escapes.
     */
    public String getDailyOldDate(String newDate) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date parsedDate = inputDateFormat.parse(newDate);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = outputDateFormat.format(parsedDate);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // strfTime('%Y-%m-%d', ...) on both sides compares calendar days, so a stored value that
        // carries a time part still matches the day.
        Cursor cursor1 = db.rawQuery("Select * from Measurements  Where IsDeleted=0 AND strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d','" + formattedDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        String oldDate;

        if (cursor1 != null && cursor1.getCount() > 0) {
            cursor1.moveToFirst();
            String MeasurementDate = cursor1.getString(cursor1.getColumnIndex("MeasurementDate"));
            oldDate = MeasurementDate;
        } else {
            // This branch parses newDate as MM/dd/yyyy rather than with Constants.DATE_FORMAT, so
            // newDate must fit that layout for the fallback to succeed.
            SimpleDateFormat outputDateFormat1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsedDate1 = outputDateFormat1.parse(newDate);

            SimpleDateFormat outputDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            oldDate = outputDateFormat2.format(parsedDate1);
        }
        if (cursor1 != null) {
            cursor1.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Same contract as getDailyOldDate, except that a stored MeasurementDate is returned when any
     * graph measurement falls in the same week as newDate.
     */
    public String getWeeklyOldDate(String newDate) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date parsedDate = inputDateFormat.parse(newDate);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = outputDateFormat.format(parsedDate);
        // The week key is date(x, 'start of day', 'weekday 6', '-6 days'): 'weekday 6' moves
        // forward to the next Saturday, or stays on a Saturday, and '-6 days' steps back to that
        // week's Sunday, so a Wednesday maps to the Sunday three days before it. This query always
        // uses Sunday-start weeks, whatever Constants.FIRST_DAY_OF_WEEK holds.
        String query = "Select * from Measurements  Where IsDeleted=0 AND date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date('" + formattedDate + "', 'start of day', 'weekday 6', '-6 days')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);
        String oldDate;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String MeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
            oldDate = MeasurementDate;
        } else {
            SimpleDateFormat outputDateFormat1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsedDate1 = outputDateFormat1.parse(newDate);
            SimpleDateFormat outputDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = outputDateFormat2.format(parsedDate1);
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }


    /**
     * Same contract at month level: a measurement matches when its four-digit year and two-digit
     * month texts equal those of newDate.
     */
    public String getMonthlyOldDate(String newDate) throws ParseException {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date parsedDate = inputDateFormat.parse(newDate);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = outputDateFormat.format(parsedDate);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from Measurements  where IsDeleted=0 AND (strfTime('%Y', MeasurementDate) = strfTime('%Y','" + formattedDate + "') and strfTime('%m', MeasurementDate) =strfTime('%m','" + formattedDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        Cursor cursor = db.rawQuery(query, null);
        String oldDate;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String MeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
            oldDate = MeasurementDate;
        } else {
            SimpleDateFormat outputDateFormat1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsedDate1 = outputDateFormat1.parse(newDate);
            SimpleDateFormat outputDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = outputDateFormat2.format(parsedDate1);
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Same contract at year level: a measurement matches when its year text equals that of
     * newDate.
     */
    public String getYearlyOldDate(String newDate) throws ParseException {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date parsedDate = inputDateFormat.parse(newDate);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = outputDateFormat.format(parsedDate);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from Measurements  where IsDeleted=0 AND strfTime('%Y', MeasurementDate) in (strfTime('%Y', '" + formattedDate + "')) and UserId = " + Constants.USER_ID + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0", null);
        String oldDate;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String MeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
            oldDate = MeasurementDate;
        } else {
            SimpleDateFormat outputDateFormat1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date parsedDate1 = outputDateFormat1.parse(newDate);
            SimpleDateFormat outputDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = outputDateFormat2.format(parsedDate1);
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    /**
     * Removes the user's daily average rows for two days. Date is compared as plain text, so
     * OldDate and NewDate must be in the yyyy-MM-dd form that the insert writes; equal dates
     * simply remove one day.
     */
    public void deleteBPDailyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        String query = "Delete from BPDailyAverages where Date in(?,?) and UserId=" + UserId;
        sqliteDB.execSQL(query, new Object[]{OldDate, NewDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Removes every hour row of the two days. The insert writes Date as yyyy-MM-dd, so the same
     * form is needed here for the text match.
     */
    public void deleteBPHourlyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        String query2 = "Delete from BPHourlyAverages where Date in(?,?) and UserId=" + UserId;
        sqliteDB.execSQL(query2, new Object[]{OldDate, NewDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Recomputes the daily averages for the days of OldDate and NewDate from the user's undeleted
     * graph measurements, writing one row per day with DayDuration 0. strfTime normalises both the
     * bound dates and the stored ones, so either input may carry a time part. executeInsert runs
     * the whole INSERT ... SELECT, so zero, one or two rows are added, and a day without
     * measurements gets no row.
     */
    public void insertBPDailyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase mydatabase = DatabaseManager.getInstance().openDatabase();
        // IsAddedManually is not aggregated, so SQLite takes it from one row of each day's group,
        // and a day that mixes manual and device readings records only one of the two flags.
        String sql = "Insert into BPDailyAverages(UserId, Date, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) " + "Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord " + "from Measurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement statement = mydatabase.compileStatement(sql);
        statement.bindString(1, OldDate);
        statement.bindString(2, NewDate);
        statement.bindLong(3, UserId);
        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Same as the daily insert, split further by the two-digit hour of MeasurementTime: a day with
     * readings at 07:10, 07:50 and 19:05 gives the hour rows "07" and "19", the first averaging
     * two readings.
     */
    public void insertBPHourlyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase mydatabase = DatabaseManager.getInstance().openDatabase();
        String sql = "Insert into BPHourlyAverages(UserId, Date, Hour, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) " + "Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, strftime('%H',MeasurementTime) as Hour, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord " + "from Measurements Where strfTime('%Y-%m-%d', MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement statement = mydatabase.compileStatement(sql);
        statement.bindString(1, OldDate);
        statement.bindString(2, NewDate);
        statement.bindLong(3, UserId);
        statement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Removes the user's weekly average rows for the weeks that contain OldDate and NewDate.
     */
    public void deleteBPWeeklyAverageOfUser(int UserId, String OldDate, String NewDate) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        // Rows are matched on the week start of each date, using the same formula as
        // insertBPWeeklyAverageOfUser, so one call clears at most two weeks.
        String weekday = Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
        // With FIRST_DAY_OF_WEEK 0 the key is the Sunday on or before each date. Otherwise
        // 'weekday 0' moves to the next Sunday, or stays on a Sunday, and '-6 days' lands on the
        // Monday that starts that week.
        String query4 = "Delete From BPWeeklyAverages where WeekStartDate in (date(?,'start of day', " + weekday + ", '-6 days'), date(?,'start of day', " + weekday + ", '-6 days')) and UserId =" + UserId;
        sqliteDB.execSQL(query4, new Object[]{OldDate, NewDate});
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Recomputes the weekly averages for the weeks that contain fromDate and toDate. The week
     * layout follows Constants.FIRST_DAY_OF_WEEK: with 0 a week runs from Sunday to Saturday,
     * otherwise from Monday to Sunday. WeekStartDate is the first day, WeekEndDate the last, and
     * DayDuration is 0.
     */
    public void insertBPWeeklyAverageOfUser(int userId, String fromDate, String toDate) {

        String query;
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            // Sunday-start weeks: for a Tuesday, 'weekday 6' moves to the Saturday four days
            // later, which becomes WeekEndDate, and '-6 days' from there gives the Sunday two days
            // before the Tuesday as WeekStartDate.
            query = "Insert into BPWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgSystolic, " +
                    "AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select UserId, " +
                    "date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, " +
                    "0 AS DayDuration,  avg(Systolic) AS AvgSystolic, " +
                    "avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, " +
                    "avg(MAD) AS AvgMAD, " +
                    "IsAddedManually AS IsManualRecord " +
                    "from Measurements where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in " +
                    "(date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days')) " +
                    " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {
            // Monday-start weeks: for a Tuesday, 'weekday 0' moves to the Sunday five days later,
            // which is the WeekEndDate, and '-6 days' gives the Monday one day before. A Sunday
            // stays on itself and so closes its own week.
            query = "Insert into BPWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgSystolic, " +
                    "AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select UserId, " +
                    "date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, " +
                    "0 AS DayDuration,  avg(Systolic) AS AvgSystolic, " +
                    "avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, " +
                    "avg(MAD) AS AvgMAD, " +
                    "IsAddedManually AS IsManualRecord " +
                    "from Measurements where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in " +
                    "(date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) " +
                    " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" +
                    " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }
        // Order by 2,4 names WeekStartDate and DayDuration in the select list. The bindings follow
        // the placeholders: the two dates first, then the user id.
        SQLiteStatement sqLiteStatement = DatabaseManager.getInstance().openDatabase().compileStatement(query);
        sqLiteStatement.bindString(1, fromDate);
        sqLiteStatement.bindString(2, toDate);
        sqLiteStatement.bindLong(3, userId);
        sqLiteStatement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes the user's monthly rows for the months of fromDate and toDate. strfTime gives the
     * year as four digits and the month as two, such as "05", which matches the text the insert
     * stores. Each date is bound twice, once for its year and once for its month.
     */
    public void deleteBPMonthlyAverageOfUser(int userId, String fromDate, String toDate) {

        String query = "Delete from BPMonthlyAverages where ((Year = strfTime('%Y', ?) and Month =strfTime('%m',?)) or " +
                "(Year == strfTime('%Y',?) and Month = strfTime('%m',?))) and UserId = ?";

        DatabaseManager.getInstance().openDatabase().execSQL(query, new Object[]{fromDate, fromDate, toDate, toDate, userId});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Recomputes the monthly averages, with DayDuration 0, for the months of the two dates. The
     * rows are grouped by year and month together, so the same month in two different years stays
     * apart.
     */
    public void insertBPMonthlyAverageOfUser(int userId, String fromDate, String toDate) {

        String query = "Insert into BPMonthlyAverages(UserId, Year, Month, DayDuration, AvgSystolic, AvgDiastolic, " +
                "AvgPulse, AvgMAD, IsManualRecord) " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, " +
                "0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " +
                "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " +
                "IsAddedManually AS IsManualRecord " +
                "from Measurements where ((strfTime('%Y', MeasurementDate) = strfTime('%Y', ?) " +
                "and strfTime('%m', MeasurementDate) = strfTime('%m', ?)) or (strfTime('%Y', MeasurementDate) == strfTime('%Y', ?) " +
                "and strfTime('%m', MeasurementDate) = strfTime('%m', ?))) and UserId = ? " +
                "and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "Group By strfTime('%Y-%m', MeasurementDate) " +
                "Order by 2, 3, 4";
        // Parameters are bound in SQL order: fromDate for its year and then its month, toDate for
        // its year and then its month, and then the user id.
        SQLiteStatement sqLiteStatement = DatabaseManager.getInstance().openDatabase().compileStatement(query);
        sqLiteStatement.bindString(1, fromDate);
        sqLiteStatement.bindString(2, fromDate);
        sqLiteStatement.bindString(3, toDate);
        sqLiteStatement.bindString(4, toDate);
        sqLiteStatement.bindLong(5, userId);
        sqLiteStatement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes every yearly row of the user for the years of the two dates, whatever its
     * DayDuration.
     */
    public void deleteBPYearlyAverageOfUser(int userId, String fromDate, String toDate) {

        String query = "Delete from BPYearlyAverages where Year in (strfTime('%Y',?)," +
                "strfTime('%Y',?)) and UserId =?";

        DatabaseManager.getInstance().openDatabase().execSQL(query, new Object[]{fromDate, toDate, userId});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Recomputes the yearly averages for the years of the two dates as two kinds of row joined by
     * UNION ALL: one per year and per DeviceClassDurationSettingId above 0, with that id stored as
     * DayDuration, and one overall row per year with DayDuration 0 that also counts measurements
     * without a setting. A year with measurements under settings 3 and 7 therefore gets three
     * rows.
     */
    public void insertBPYearlyAverageOfUser(int userId, String fromDate, String toDate) {

        String query = "Insert into BPYearlyAverages(UserId, Year, DayDuration, AvgSystolic, " +
                "AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                "DeviceClassDurationSettingId AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " +
                "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " +
                "IsAddedManually AS IsManualRecord " +
                "from Measurements where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) " +
                "and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and DeviceClassDurationSettingId > 0 " +
                "Group By strfTime('%Y', MeasurementDate), DeviceClassDurationSettingId " +
                "UNION ALL " +
                "Select UserId, strfTime('%Y', MeasurementDate) AS Year, " +
                "0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " +
                "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " +
                "IsAddedManually AS IsManualRecord " +
                "from Measurements where strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) " +
                " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                "Group By strfTime('%Y', MeasurementDate) Order by 2, 3";
        // Each half of the union has its own three placeholders, so the two dates and the user id
        // are each bound twice.
        SQLiteStatement sqLiteStatement = DatabaseManager.getInstance().openDatabase().compileStatement(query);
        sqLiteStatement.bindString(1, fromDate);
        sqLiteStatement.bindString(2, toDate);
        sqLiteStatement.bindLong(3, userId);
        sqLiteStatement.bindString(4, fromDate);
        sqLiteStatement.bindString(5, toDate);
        sqLiteStatement.bindLong(6, userId);
        sqLiteStatement.executeInsert();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Writes the given columns to one measurement by id and returns the number of rows changed, 0
     * when the id is absent. It neither queues history nor rebuilds the averages.
     */
    public int updateBlutDruckMeasurementRecord(ContentValues contentValues, int measurmentID) {

        int updatedRowNumberTemp = DatabaseManager.getInstance().openDatabase().update("Measurements", contentValues,
                "MeasurementID=" + measurmentID, null);

        DatabaseManager.getInstance().closeDatabase();

        return updatedRowNumberTemp;
    }

    /**
     * Counts the current user's undeleted Medication rows by fetching their ids and taking the
     * size of the cursor.
     */
    public int countMedicationRecords() {

        int count = 0;
        String[] columns = {"MedicationId"};
        String selection = "UserId=? AND IsDeleted=?";
        String[] selectionArgs = {Constants.USER_ID + "", "0"};

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = mDb.query("Medication", columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return count;
    }

    /**
     * Loads one measurement by id, deleted or not, into a one-element list. Returns null, not an
     * empty list, when the id is absent or no cursor comes back, so callers must check for null.
     */
    public ArrayList<BPMeasurements> getSelectedMeasurement(int msurementId) {

        ArrayList<BPMeasurements> measurements = null;
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"MeasurementDate", "MeasurementTime", "Systolic", "Diastolic", "Pulse", "HeartRhythmDisorder",
                "Comment", "RestingIndicator", "Source", "IsAddedManually", "BPAverageIdentifier",
                "AtrialFibrillation", "DeviceId"};
        String selection = "MeasurementID=?";
        String[] selectionArgs = {msurementId + ""};
        String sortOrder = "MeasurementTime DESC";

        Cursor cursor = mDb.query("Measurements", columns, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                measurements = new ArrayList<>();
                BPMeasurements measurement = new BPMeasurements();
                measurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                measurement.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                measurement.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[2])));
                measurement.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[3])));
                measurement.setPulse(cursor.getInt(cursor.getColumnIndex(columns[4])));
                measurement.setHeartRhythm(cursor.getString(cursor.getColumnIndex(columns[5])));
                measurement.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
                measurement.setRestIndicator(cursor.getString(cursor.getColumnIndex(columns[7])));
                measurement.setSource(cursor.getString(cursor.getColumnIndex(columns[8])));
                // IsAddedManually is read as an int here and is true only for 1, whereas
                // getBlutDruckData keeps its text.
                measurement.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1);
                measurement.setBPAverageIdentifier(cursor.getString(cursor.getColumnIndex("BPAverageIdentifier")));
                measurement.setAtrialfibrillation(cursor.getInt(cursor.getColumnIndex("AtrialFibrillation")) == 1);
                measurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                measurements.add(measurement);
            }

            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return measurements;
    }

    /**
     * Soft-deletes an undeleted measurement. IsDeleted is set to 1, UpdatedDate and DeletedDate
     * get the local time, GlobalTime gets the UTC time, UpdatedSource is re-stamped, and the row
     * is queued with manageHistory. Returns the number of rows updated, which is 0 when the id is
     * absent or already deleted. The averages are not rebuilt here.
     */
    public int deleteBlutDruckMeasurementRecord(int measuredId) {

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        int rowDeleted = 0;

        String[] columns = {"MeasurementID", "Source"};
        String selection = "MeasurementID=? AND IsDeleted=0";
        String[] selectionArgs = {String.valueOf(measuredId)};

        Cursor cursor = mDb.query("Measurements", columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String source = cursor.getString(cursor.getColumnIndex("Source"));

                Date date = new Date();
                // Local wall-clock time for UpdatedDate and DeletedDate, and the same instant in
                // UTC with milliseconds for GlobalTime.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String result = simpleDateFormat.format(date);

                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String resultForGlobalTime = simpleDateFormat.format(date);

                // Source must contain "MEA". The new UpdatedSource keeps everything from the first
                // MEA on and puts this app's type, version and device id in front, as
                // getUpdatedSource does.
                String deleteSource = Constants.APP_TYPE_AND_VERSION
                        + Constants.APP_DEVICE_ID
                        + source.substring(source.indexOf("MEA"), source.length());

                ContentValues contentValues = new ContentValues();
                contentValues.put("IsDeleted", 1);
                contentValues.put("UpdatedDate", result);
                contentValues.put("GlobalTime", resultForGlobalTime);
                contentValues.put("UpdatedSource", deleteSource);
                contentValues.put("DeletedDate", result);

                rowDeleted = mDb.update("Measurements", contentValues, "MeasurementID=?", new String[]{String.valueOf(measuredId)});

                // Queued after the update, so the synchronised JSON already shows the deletion.
                manageHistory(measuredId);
            }

            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return rowDeleted;
    }

    /**
     * Marks as deleted, rather than removing, the current user's average rows touched by a day
     * given as MM/dd/yyyy: the daily row of that day, the monthly row of its month, the weekly
     * rows that start or end on it, and the yearly rows of its year.
     */
    public void deleteBlutDruckMeasurementAverageRecords(String date) {

        String localDate = "";
        String yearDate = "";
        String monthDate = "";

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        //for daily table
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        try {
            // The day is reformatted to yyyy-MM-dd, the form that the daily insert writes to Date.
            Date dateParser = simpleDateFormat.parse(date);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            localDate = simpleDateFormat.format(dateParser);
        } catch (ParseException e) {
            log.error(TAG, "deleteBlutDruckMeasurementAverageRecords()", e);
            log.error("deleteBlutDruckMeasurementAverageRecords() - ", e);
        }

        mDb.update("BPDailyAverages", values, "UserId=? and Date=?", new String[]{Constants.USER_ID + "", localDate});

        //for monthly table
        values = new ContentValues();
        values.put("IsDeleted", 1);

        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        try {
            Date dateParser = simpleDateFormat.parse(date);
            // The year is formatted with four digits and the month with two, so month 5 becomes
            // "05" and both equal the strfTime text that the monthly and yearly inserts store.
            simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            yearDate = simpleDateFormat.format(dateParser);
            simpleDateFormat = new SimpleDateFormat("MM", Locale.getDefault());
            monthDate = simpleDateFormat.format(dateParser);

        } catch (ParseException e) {
            log.error(TAG, "deleteBlutDruckMeasurementAverageRecords()", e);
            log.error("deleteBlutDruckMeasurementAverageRecords() - ", e);
        }

        mDb.update("BPMonthlyAverages", values, "UserId=? and Year=? and Month=?",
                new String[]{Constants.USER_ID + "", yearDate, monthDate});

        //for weekly table
        values = new ContentValues();
        values.put("IsDeleted", 1);

        // Only weeks whose first or last day is exactly this day match, so a day in the middle of
        // a week leaves that week's row unchanged.
        mDb.update("BPWeeklyAverages", values, "UserId=? and (WeekStartDate=? or WeekEndDate=?)",
                new String[]{Constants.USER_ID + "", localDate, localDate});

        //for yearly table
        values = new ContentValues();
        values.put("IsDeleted", 1);

        // Every yearly row of that year is flagged, including the rows tied to duration settings.
        mDb.update("BPYearlyAverages", values, "UserId=? and Year=?", new String[]{Constants.USER_ID + "", yearDate});

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Queues one MeasurementMedicationRef row for synchronisation. Its JSON gets the MeasurementID
     * key renamed to BPMeasurementId, plus two added fields holding the Source of the linked
     * measurement and of the linked medication. Nothing is queued when the reference id is absent.
     */
    public void manageMedicationRefHistory(int measurementMedicationId) {

        String query = "Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + measurementMedicationId;

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = mDb.rawQuery(query, null);
        String jsonOutput = CommonDataHelper.getJSONString(context, cursor);
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                // replaceAll takes a regular expression, but this pattern has no special
                // characters, so the quoted key is swapped literally wherever it appears.
                jsonOutput = jsonOutput.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
                cursor.moveToFirst();
                int medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));

                StringBuilder query1 = new StringBuilder();
                query1.append("Select Source from ").append("Measurements");
                query1.append(" Where ").append("MeasurementID").append("=").append(cursor.getInt(cursor.getColumnIndex("MeasurementID")));

                cursor.close();

                // Both lookups read their first row directly, so the linked measurement and
                // medication rows are expected to exist.
                cursor = mDb.rawQuery(query1.toString(), null);

                cursor.moveToFirst();

                // The last character of the JSON text is cut off and a comma added; then the new
                // field and a closing brace are appended, with each quote written as
                // backslash-quote. Text that ended in a brace ends in a brace again, now with
                // BPMeasurementsRecordSource as its last field.
                jsonOutput = jsonOutput.substring(0, jsonOutput.length() - 1) + ",";

                jsonOutput += "\\\"BPMeasurementsRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";

                query1 = new StringBuilder();
                query1.append("Select Source from ").append("Medication");
                query1.append(" Where ").append("MedicationId").append("=").append(medicationId);

                cursor.close();

                cursor = mDb.rawQuery(query1.toString(), null);

                cursor.moveToFirst();

                // The same splice appends MedicationRecordSource after the field added above.
                jsonOutput = jsonOutput.substring(0, jsonOutput.length() - 1) + ",";

                jsonOutput += "\\\"MedicationRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";

                // Unlike manageHistory, no Resync value is put, so the queue row gets the column's
                // default for it.
                ContentValues contentValues = new ContentValues();
                contentValues.put("UserId", Constants.USER_ID);
                contentValues.put("TableName", "MeasurementMedicationRef");
                contentValues.put("RecordData", jsonOutput);

                mDb.insert("SynchronizationQueue", null, contentValues);
            }

            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Largest MeasurementMedicationId in the table, across all users and including deleted rows; 0
     * when no cursor comes back.
     */
    public int getMedicationRefMaxValue() {

        int newMaxValue = 0;

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = mDb.rawQuery("select max(MeasurementMedicationId) from MeasurementMedicationRef", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                newMaxValue = cursor.getInt(0);
            }

            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return newMaxValue;
    }

    /**
     * Inserts one reference row and returns its row id as an int, or -1 when SQLite rejects it.
     */
    public int insertMedicationRefRecord(ContentValues contentValues) {

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        int rowsInsertedMeasurementMedicationRef = (int) mDb.insert("MeasurementMedicationRef", null, contentValues);

        DatabaseManager.getInstance().closeDatabase();

        return rowsInsertedMeasurementMedicationRef;
    }

    /**
     * Soft-deletes every undeleted medication reference of a measurement and queues each one for
     * synchronisation, with the same JSON splicing as manageMedicationRefHistory. All rows of one
     * call share one UpdatedDate and one UTC GlobalTime.
     */
    public void deleteMedicationRef(int measurementId) {
        SQLiteDatabase dbSync = DatabaseManager.getInstance().openDatabase();
        Cursor referenceCursor = dbSync.query("MeasurementMedicationRef", new String[]{"MeasurementMedicationId", "Source"}, "MeasurementID=? AND IsDeleted=0", new String[]{
                String.valueOf(measurementId)}, null, null, null);
        String sourceStr, updatedDate, gtm, updatedSource = null;
        if (referenceCursor != null && referenceCursor.getCount() > 0) {
            referenceCursor.moveToFirst();
            // The timestamps are made once, before the loop, so every row gets the same
            // GlobalTime; the second query below depends on that to find exactly these rows.
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            updatedDate = simpleDateFormat.format(date);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            gtm = simpleDateFormat.format(date);
            do {
                // Each row's Source must contain "MMR". Everything from that marker on is kept, and
                // the app type, version and device id are put in front of it to form UpdatedSource.
                sourceStr = referenceCursor.getString(referenceCursor.getColumnIndex("Source"));
                updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + sourceStr.substring(sourceStr.indexOf("MMR"), sourceStr.length());

                ContentValues cv = new ContentValues();
                cv.put("IsDeleted", 1);
                cv.put("UpdatedDate", updatedDate);
                cv.put("DeletedDate", updatedDate);
                cv.put("GlobalTime", gtm);
                cv.put("UpdatedSource", updatedSource);
                // Each row is updated through its own id while the read cursor stays open over the
                // set.
                dbSync.update("MeasurementMedicationRef", cv, "MeasurementMedicationId=?", new String[]{
                        String.valueOf(referenceCursor.getInt(referenceCursor.getColumnIndex("MeasurementMedicationId")))});
            } while (referenceCursor.moveToNext());
            referenceCursor.close();
            // Rows are found again by measurement id and the GlobalTime just written. Only the rows
            // flagged in this call are queued for synchronization.
            referenceCursor = dbSync.query("MeasurementMedicationRef", new String[]{"MeasurementMedicationId"}, "MeasurementID=? AND IsDeleted=1 AND GlobalTime=?", new String[]{
                    String.valueOf(measurementId), gtm + ""}, null, null, null);
            if (referenceCursor != null) {
                String mmrJSON, ath, mht;
                int measurementMedicationRefId;
                if (referenceCursor.getCount() > 0) {
                    referenceCursor.moveToFirst();
                    while (!referenceCursor.isAfterLast()) {
                        // medicationId1 stays 0 when the reference row cannot be read; the
                        // medication lookup then finds no row, so no MedicationRecordSource is
                        // added.
                        int medicationId1 = 0;
                        measurementMedicationRefId = referenceCursor.getInt(referenceCursor.getColumnIndex("MeasurementMedicationId"));
                        Cursor c = dbSync.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + measurementMedicationRefId, null);
                        mmrJSON = CommonDataHelper.getJSONString(context, c);
                        if (c != null && c.getCount() > 0) {
                            // The key is renamed as in manageMedicationRefHistory.
                            mmrJSON = mmrJSON.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
                            c.moveToFirst();
                            medicationId1 = c.getInt(c.getColumnIndex("MedicationId"));
                        }
                        ath = "Select Source from Measurements Where MeasurementID=" + c.getInt(c.getColumnIndex("MeasurementID"));
                        if (c != null) {
                            c.close();
                        }
                        c = dbSync.rawQuery(ath, null);
                        if (c != null) {
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                mmrJSON = mmrJSON.substring(0, mmrJSON.length() - 1) + ",";
                                mmrJSON += "\\\"BPMeasurementsRecordSource\\\":\\\"" + c.getString(c.getColumnIndex("Source")) + "\\\"}";
                            }
                            c.close();
                        }
                        // Only an undeleted medication supplies MedicationRecordSource here;
                        // manageMedicationRefHistory reads the source without checking IsDeleted.
                        mht = "Select Source from Medication Where IsDeleted=0 AND MedicationId=" + medicationId1;
                        c = dbSync.rawQuery(mht, null);
                        if (c != null) {
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                mmrJSON = mmrJSON.substring(0, mmrJSON.length() - 1) + ",";
                                mmrJSON += "\\\"MedicationRecordSource\\\":\\\"" + c.getString(c.getColumnIndex("Source")) + "\\\"}";
                            }
                            c.close();
                        }
                        // One queue row per reference, in the order the second query returns them.
                        ContentValues syncQueueCV = new ContentValues();
                        syncQueueCV.put("UserId", Constants.USER_ID);
                        syncQueueCV.put("TableName", "MeasurementMedicationRef");
                        syncQueueCV.put("RecordData", mmrJSON);
                        dbSync.insert("SynchronizationQueue", null, syncQueueCV);
                        referenceCursor.moveToNext();
                    }
                }
                referenceCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Fills the dose value, dose unit and how-often text of each given Medication from its
     * undeleted Medication row, looked up by id. The list is changed in place and the same list is
     * returned; entries without an undeleted row keep their fields.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medications) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Medication medicationBean;
        Cursor cursor;
        String MedicationDetailSql;
        for (int i = 0; i < medications.size(); i++) {
            medicationBean = medications.get(i);
            MedicationDetailSql = "Select * from Medication where IsDeleted=0 AND MedicationId=" + medicationBean.getMedicationId();
            cursor = db.rawQuery(MedicationDetailSql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Dose is read as a double, so fractional doses keep their decimals.
                    medicationBean.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                    medicationBean.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                    medicationBean.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return medications;
    }

    /**
     * Returns id and name of the undeleted medications linked to the blood pressure measurement;
     * setMedicationData fills in the dose fields.
     */
    public ArrayList<Medication> getMedicationName(int measurementId) {
        ArrayList<Medication> medications = new ArrayList<Medication>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Joins the reference and medication tables on MedicationId and keeps pairs where both
        // sides are undeleted, so a medication linked twice to the same measurement appears twice.
        String query = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref, Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 "
                + "AND m.MedicationId=mref.MedicationId and mref.MeasurementID=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(measurementId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Medication medication = new Medication();
                    medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
                    medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                    medications.add(medication);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return medications;
    }

    //check whether the record is already in db or not
    public int checkForDuplicateByUserId(int userId, String measurementdate, String measurementTime, int SYS, int DIA, int HR) {
        // Counts the user's undeleted rows that match the date, time and three values exactly. The
        // date and time are compared as stored text, so the same reading stored with another date
        // or time layout counts as new. A failure is logged and 0 returned, which
        // insertBlutDruckMeasurementRecord reads as no duplicate.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int recordFound = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String where = "UserId=? AND MeasurementDate=? AND MeasurementTime=? AND Systolic = ? AND Diastolic = ? AND Pulse = ? AND ifnull(IsDeleted,0) = 0";
            String[] clause = new String[]{userId + "", measurementdate, measurementTime, SYS + "", DIA + "", HR + ""};
            cursor = db.query("Measurements", new String[]{"MeasurementID"}, where, clause, null, null, null);
            if (null != cursor) {
                recordFound = cursor.getCount();
            }
        } catch (Exception e) {
            log.error(TAG + " checkForDuplicateByUserId error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return recordFound;
    }

    /**
     * Removes all weekly rows of the user; reCalculateAverages runs this before
     * insertBPWeeklyAverageOfUser(userId), so the rebuild does not stack new rows on old ones.
     */
    public void deleteBPWeeklyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPWeeklyAverages where UserId=" + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds the weekly averages over all of the user's undeleted graph measurements, with weeks
     * laid out by Constants.FIRST_DAY_OF_WEEK as in the date-range version.
     */
    public void insertBPWeeklyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery;
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            sqlQuery = "Insert into BPWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, 0 AS DayDuration, " + " avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord " + "from Measurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {
            sqlQuery = "Insert into BPWeeklyAverages(UserId, WeekStartDate, WeekEndDate, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, 0 AS DayDuration, " + " avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord " + "from Measurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }

        // One placeholder, bound to the user id.
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes all daily rows of the user, of both DayDuration kinds.
     */
    public void deleteBPDailyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPDailyAverages where UserId = " + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes all hourly rows of the user.
     */
    public void deleteBPHourlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPHourlyAverages where UserId=" + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes all monthly rows of the user.
     */
    public void deleteBPMonthlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPMonthlyAverages where UserId=" + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes all yearly rows of the user, the rows tied to duration settings included.
     */
    public void deleteBPYearlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Delete from BPYearlyAverages where UserId=" + userId;
        db.execSQL(sqlQuery);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds one daily row per calendar day over all of the user's undeleted graph measurements,
     * with DayDuration 0.
     */
    public void insertBPDailyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Insert into BPDailyAverages(UserId, Date, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " + "IsAddedManually AS IsManualRecord from Measurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds one row per day and two-digit hour over all of the user's undeleted graph
     * measurements.
     */
    public void insertBPHourlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Insert into BPHourlyAverages(UserId, Date, Hour, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date, strftime('%H',MeasurementTime) as Hour, " + "avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, " + "IsAddedManually AS IsManualRecord from Measurements Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds one row per year and month over all of the user's undeleted graph measurements,
     * with DayDuration 0.
     */
    public void insertBPMonthlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Insert into BPMonthlyAverages(UserId, Year, Month, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " + "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord from Measurements " + "where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3, 4";
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Rebuilds the yearly rows over all years: rows per duration setting plus one overall row per
     * year with DayDuration 0, as in the date-range version, with the user id bound once for each
     * half of the union.
     */
    public void insertBPYearlyAverageOfUser(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlQuery = "Insert into BPYearlyAverages(UserId, Year, DayDuration, AvgSystolic, AvgDiastolic, AvgPulse, AvgMAD, IsManualRecord) Select " + "UserId, strfTime('%Y', MeasurementDate) AS Year, DeviceClassDurationSettingId AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, avg(Pulse) AS AvgPulse, " + "avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord from Measurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 and " + "DeviceClassDurationSettingId > 0 Group By strfTime('%Y', MeasurementDate), DeviceClassDurationSettingId UNION ALL " + "Select UserId, strfTime('%Y', MeasurementDate) AS Year, 0 AS DayDuration, avg(Systolic) AS AvgSystolic, avg(Diastolic) AS AvgDiastolic, " + "avg(Pulse) AS AvgPulse, avg(MAD) AS AvgMAD, IsAddedManually AS IsManualRecord from Measurements " + "where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " + "Group By strfTime('%Y', MeasurementDate) Order by 2, 3";
        SQLiteStatement sqLiteStatement = db.compileStatement(sqlQuery);
        sqLiteStatement.bindLong(1, userId);
        sqLiteStatement.bindLong(2, userId);
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Full rebuild of all five average tables for one user. Every delete runs before any insert,
     * and each step opens and closes the database on its own.
     */
    public void reCalculateAverages(int userId) {
        deleteBPDailyAverageOfUser(userId);
        deleteBPWeeklyAverageOfUser(userId);
        deleteBPMonthlyAverageOfUser(userId);
        deleteBPYearlyAverageOfUser(userId);
        deleteBPHourlyAverageOfUser(userId);

        insertBPDailyAverageOfUser(userId);
        insertBPWeeklyAverageOfUser(userId);
        insertBPMonthlyAverageOfUser(userId);
        insertBPYearlyAverageOfUser(userId);
        insertBPHourlyAverageOfUser(userId);
    }

    /**
     * Partial rebuild limited to the days, hours, weeks, months and years that contain fromDate or
     * toDate, in the same delete-then-insert order. The dates must be in yyyy-MM-dd form, because
     * the daily and hourly deletes compare Date as text while the inserts normalise it.
     */
    public void reCalculateAverages(int userId, String fromDate, String toDate) {
        deleteBPDailyAverageOfUser(userId, fromDate, toDate);
        deleteBPWeeklyAverageOfUser(userId, fromDate, toDate);
        deleteBPMonthlyAverageOfUser(userId, fromDate, toDate);
        deleteBPYearlyAverageOfUser(userId, fromDate, toDate);
        deleteBPHourlyAverageOfUser(userId, fromDate, toDate);

        insertBPDailyAverageOfUser(userId, fromDate, toDate);
        insertBPWeeklyAverageOfUser(userId, fromDate, toDate);
        insertBPMonthlyAverageOfUser(userId, fromDate, toDate);
        insertBPYearlyAverageOfUser(userId, fromDate, toDate);
        insertBPHourlyAverageOfUser(userId, fromDate, toDate);
    }

    // maps systolic/diastolic values to the colour of their WHO grade
    public int getBloodPressureWhoGrade(double sys, double dia) {
        // The bands are tested from the highest down and either value alone is enough, so the
        // worse of the two decides. Example: 150/95 misses 180/110 and 160/100 but reaches 140
        // systolic, so it gives yellow; 125/95 also gives yellow, through diastolic 95 being at
        // least 90.
        if (sys >= 180.0 || dia >= 110.0) {
            return context.getResources().getColor(R.color.round_red);
        } else if (sys >= 160.0 || dia >= 100.0) {
            return context.getResources().getColor(R.color.round_orange);
        } else if (sys >= 140.0 || dia >= 90.0) {
            return context.getResources().getColor(R.color.round_yellow);
        } else if (sys >= 130.0 || dia >= 85.0) {
            // Values of 130/85 and above, but below 140/90, return the same green as the last
            // branch.
            return context.getResources().getColor(R.color.round_green);
        } else {
            return context.getResources().getColor(R.color.round_green);
        }
    }

    //getting the blood pressure graph of last 7 measurements
    public ArrayList<BPMeasurements> getBPOverViewGraphData() {
        String[] graphWhereClause = {"Systolic", "Diastolic", "Pulse", "MeasurementTime", "MeasurementDate"};
        ArrayList<BPMeasurements> measurements = new ArrayList<BPMeasurements>();
        SQLiteDatabase overviewdb = null;
        Cursor c = null;
        int userId = Constants.USER_ID;
        try {
            overviewdb = DatabaseManager.getInstance().openDatabase();
            // Takes, among the current user's undeleted graph measurements with all three values
            // present, the seven with the greatest MeasurementTime; the limit "7" caps the query.
            // Rows with a null Systolic, Diastolic or Pulse are skipped rather than read as zero.
            c = overviewdb.query("Measurements", graphWhereClause, "UserId=" + userId + " AND IsDeleted=0 AND IncludeInGraph=1 AND NOT(" + graphWhereClause[0] + " IS NULL OR " + graphWhereClause[1] + " IS NULL OR " + graphWhereClause[2] + " IS NULL)", null, null, null, graphWhereClause[3] + " DESC", "7");
            if (c != null && c.getCount() > 0) {
                // Walking from the last cursor row back to the first reverses the newest-first
                // order, so the list runs from oldest to newest: cursor rows t7, t6 ... t1 become
                // the list t1 ... t7.
                c.moveToLast();
                while (!c.isBeforeFirst()) {
                    BPMeasurements measurement = new BPMeasurements();
                    measurement.setSystolic(c.getInt(c.getColumnIndex("Systolic")));
                    measurement.setDiastolic(c.getInt(c.getColumnIndex("Diastolic")));
                    measurement.setPulse(c.getInt(c.getColumnIndex("Pulse")));
                    measurement.setMeasurementTime(c.getString(c.getColumnIndex("MeasurementTime")));
                    measurement.setMeasurementDate(c.getString(c.getColumnIndex("MeasurementDate")));
                    measurements.add(measurement);
                    c.moveToPrevious();
                }
            }
        } catch (Exception e) {
            log.error(TAG + "_getBPOverViewGraphData", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            if (overviewdb != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return measurements;
    }

    /**
     * The seven newest graph measurements of getBPOverViewGraphData, oldest first, with
     * MeasurementTime ("yyyy-MM-dd HH:mm:ss") as the date of each point.
     */
    public ArrayList<GraphData> getBlutDruckChartGraphData(String type) {
        ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
        for (BPMeasurements measurement : getBPOverViewGraphData()) {
            GraphData graphData = new GraphData();
            graphData.setSystolic(measurement.getSystolic());
            graphData.setDiastolic(measurement.getDiastolic());
            graphData.setPulse(measurement.getPulse());
            // The full MeasurementTime text becomes the point's date.
            graphData.setDate(measurement.getMeasurementTime());
            graphDatas.add(graphData);
        }
        return graphDatas;
    }

	/**
	 * This function is used to get blood pressure hourly graph data.
	 * 
	 * @param userId
	 * @param measurementDateTime
	 * @param cHH
	 * @param detailMode
	 * @return
	 */
	public JSONArray[] getBPHourlyGraphData(int userId, String measurementDateTime, int cHH, int detailMode) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray jArrayBloodPressure[] = { new JSONArray(), new JSONArray() };
		HashMap<String, GraphData> geteval = new HashMap<String, GraphData>();
		try {
			// Selects the given user's undeleted graph measurements of one day.
			// measurementDateTime must be yyyy-MM-dd, because it is compared as text with date()
			// of the stored day.
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND IncludeInGraph"
					+ " = 1 AND date(strftime('%Y-%m-%d', MeasurementDate)) = ?";
			String[] selectionArgs = new String[] { measurementDateTime };
			// Grouping by the two-digit hour of MeasurementTime gives one row per hour that has
			// readings, holding the averages of that hour, in ascending hour order.
			String groupBy = "strftime('%H', MeasurementTime)";
			String orderBy = "strftime('%H', MeasurementTime)";
			// group by for hour wise
			cursor = mSqLiteDatabase.query("Measurements", new String[] { "avg(Systolic) AS AvgSystolic",
					"avg(Diastolic) AS AvgDiastolic", "strfTime('%Y-%m-%d', MeasurementDate) AS Date",
					"avg(Pulse) AS AvgPulse", "avg(MAD) AS AvgMAD",
					" strftime('%H',MeasurementTime) as Hour",
					"dateTime(MeasurementTime) AS Measurement_DateTime " }, selection, selectionArgs, groupBy, null, orderBy);
			if (cursor != null) {

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						mBPGraphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
						// The averages are read with getInt, which truncates, so an hourly mean of
						// 121.7 becomes 121.
						mBPGraphData.setHour(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Hour"))));
						mBPGraphData.setAvgSystolic(cursor.getInt(cursor.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursor.getInt(cursor.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursor.getInt(cursor.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursor.getInt(cursor.getColumnIndex("AvgMAD")));
						// The map key is the hour as HH:mm, taken from a calendar set to that hour
						// and minute 0, so hour "07" is stored under "07:00". Only the first row
						// for a key is kept.
						Calendar cc = Calendar.getInstance();
						cc.set(Calendar.HOUR_OF_DAY, Integer.valueOf(cursor.getString(cursor.getColumnIndex("Hour"))));
						cc.set(Calendar.MINUTE, 0);
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						if (!geteval.containsKey(sdf.format(cc.getTime()))) {
							geteval.put(sdf.format(cc.getTime()), mBPGraphData);
						}
						cursor.moveToNext();
					}

					// Runs only when the day has data, so a day without rows returns two empty
					// arrays rather than a row of zero points.
					try {
						Calendar cc = Calendar.getInstance();
						// Emits cHH + 1 points, from hour cHH down to 0, newest first. With cHH
						// 24, setting HOUR_OF_DAY to 24 rolls the lenient calendar to 00:00 of the
						// next day; the label is replaced by "24:00" and the value forced to 0, so
						// hour 0's data is not shown twice. Then 23:00 down to 00:00 follow, 25
						// points in all.
						for (int i = cHH; i >= 0; i--) {
							cc.set(Calendar.HOUR_OF_DAY, i);
							cc.set(Calendar.MINUTE, 0);
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							JSONObject jSYSObject = new JSONObject();
							String strTime = sdf.format(cc.getTime());
							if (i == cHH) {
								strTime = "24:00";
							}
							jSYSObject.put("xValue", strTime);
							// A slot gets data only when its hour had readings; otherwise, and
							// always for the cHH slot, yValue is 0.
							if (geteval.containsKey(sdf.format(cc.getTime())) && i != cHH) {
								// detailMode picks the series: Systole, DiaStole and Pulse each
								// plot that single average, and any other mode plots the pulse as
								// yValue plus a candle object holding the systolic and diastolic
								// averages under the same label.
								if (detailMode == Enumeration.GraphDetailMode.Systole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
								} else if (detailMode == Enumeration.GraphDetailMode.DiaStole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
								} else if (detailMode == Enumeration.GraphDetailMode.Pulse.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								} else {
									JSONObject jMADObject = new JSONObject();
									jMADObject.put("xValue", jSYSObject.get("xValue"));
									jMADObject.put("yValueCandle1", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
									jMADObject.put("yValueCandle2", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
									jSYSObject.put("yValueCandle", jMADObject);
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								}

							} else {
								jSYSObject.put("yValue", 0);
							}

							// Both arrays receive the same JSONObject instance, so a later change
							// to a point in one array also shows in the other.
							jArrayBloodPressure[0].put(jSYSObject);

							jArrayBloodPressure[1].put(jSYSObject);

						}

					} catch (JSONException jsonExp) {
						log.error(TAG, "getBPHourlyGraphData:1", jsonExp);
					}

				}

				cursor.close();
			}
		} catch (Exception ex) {
			log.error(TAG, "getBPHourlyGraphData():2", ex);

		} finally {
			// The database is handed back only while it still reports being open.
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return jArrayBloodPressure;

	}

	/**
	 * This function is used to get blood pressure monthly graph data.
	 * 
	 * @param userId
	 * @param cStartDate
	 * @param cEndDate
	 * @param monthDuration
	 * @param detailMode
	 * @return
	 */
	public JSONArray[] getBPMonthlyGraphData(int userId, String cStartDate, String cEndDate, int monthDuration, int detailMode) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray jArrayBloodPressure[] = { new JSONArray(), new JSONArray() };
		HashMap<String, GraphData> geteval = new HashMap<String, GraphData>();
		try {
			// Averages the given user's undeleted graph measurements per calendar month between
			// two yyyy-MM-dd bounds, both inclusive.
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND IncludeInGraph"
					+ " = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ?";
			String[] selectionArgs = new String[] { cStartDate, cEndDate };
			String groupBy = "strftime('%Y-%m', MeasurementDate)";
			String orderBy = "strftime('%Y-%m', MeasurementDate)";
			// group by for month wise
			cursor = mSqLiteDatabase.query("Measurements",
					new String[] { "avg(Systolic) AS AvgSystolic", "avg(Diastolic) AS AvgDiastolic",
							"avg(Pulse) AS AvgPulse", "avg(MAD) AS AvgMAD",
							"strfTime('%m', MeasurementDate) AS Month", "strfTime('%Y', MeasurementDate) AS Year",
							"date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate"
									+ "), -2, 2) || '-01') AS Date" }, selection, selectionArgs, groupBy, null, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						// Month and Year come back as text such as "05" and are parsed to 5 and to
						// the year number.
						mBPGraphData.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Month"))));
						mBPGraphData.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Year"))));
						mBPGraphData.setAvgSystolic(cursor.getInt(cursor.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursor.getInt(cursor.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursor.getInt(cursor.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursor.getInt(cursor.getColumnIndex("AvgMAD")));
						Calendar cc = Calendar.getInstance();
						// first day of month, so that short months do not roll over
						cc.set(Calendar.DAY_OF_MONTH, 1);
						cc.set(Calendar.YEAR, mBPGraphData.getYear());
						cc.set(Calendar.MONTH, mBPGraphData.getMonth() - 1);
						SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
						// The key is that first day formatted with
						// Constants.DATE_FORMAT_WITHOUT_DAY, the same formatter the output loop
						// uses, so the lookups line up month by month.
						geteval.put(sdf.format(cc.getTime()), mBPGraphData);
						cursor.moveToNext();
					}
					try {
						SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date dd = inputFormat.parse(cEndDate);
						SimpleDateFormat sdfFullYear = new SimpleDateFormat("yyyy");
						SimpleDateFormat sdfFullMonth = new SimpleDateFormat("MM");
						Calendar cc = Calendar.getInstance();
						cc.set(Calendar.DAY_OF_MONTH, 1);
						// Emits monthDuration points counting back from the month of cEndDate.
						// cMonth is the 1-based month minus i minus 1, which is Calendar's 0-based
						// month: with a March end month, i 0 gives March and i 2 gives January,
						// while i 3 gives -1, which the lenient calendar turns into December of
						// the previous year.
						for (int i = 0; i < monthDuration; i++) {
							int cYear = Integer.parseInt(sdfFullYear.format(dd));
							int cMonth = Integer.parseInt(sdfFullMonth.format(dd)) - i - 1;
							cc.set(Calendar.MONTH, cMonth);
							cc.set(Calendar.YEAR, cYear);
							SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
							JSONObject jSYSObject = new JSONObject();
							jSYSObject.put("xValue", sdf.format(cc.getTime()));
							if (geteval.containsKey(sdf.format(cc.getTime()))) {
								if (detailMode == Enumeration.GraphDetailMode.Systole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
								} else if (detailMode == Enumeration.GraphDetailMode.DiaStole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
								} else if (detailMode == Enumeration.GraphDetailMode.BPPulse.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								} else {
									JSONObject jMADObject = new JSONObject();
									jMADObject.put("xValue", jSYSObject.get("xValue"));
									jMADObject.put("yValueCandle1", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
									jMADObject.put("yValueCandle2", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
									jSYSObject.put("yValueCandle", jMADObject);
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								}

							} else {
								jSYSObject.put("yValue", 0);
							}

							// As in the hourly builder, both arrays share each point object.
							jArrayBloodPressure[0].put(jSYSObject);

							jArrayBloodPressure[1].put(jSYSObject);
						}
					} catch (ParseException parseExp) {
						log.error(TAG, "getBPMonthlyGraphData():1", parseExp);
					} catch (JSONException jsonExp) {
						log.error(TAG, "getBPMonthlyGraphData():2", jsonExp);
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			log.error(TAG, "getBPMonthlyGraphData() :3 ", ex);

		} finally {
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return jArrayBloodPressure;
	}

	/**
	 * This function is used to get blood pressure daily graph data.
	 * 
	 * @param userId
	 * @param cStartDate
	 * @param cEndDate
	 * @param dayDuration
	 * @param detailMode
	 * @return
	 */
	public JSONArray[] getBPDailyGraphData(int userId, String cStartDate, String cEndDate, int dayDuration, int detailMode) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray jArrayBloodPressure[] = { new JSONArray(), new JSONArray() };
		HashMap<String, GraphData> geteval = new HashMap<String, GraphData>();
		try {
			// Averages the given user's undeleted graph measurements per calendar day between two
			// yyyy-MM-dd bounds, both inclusive.
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND IncludeInGraph"
					+ " = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ?";
			String[] selectionArgs = new String[] { cStartDate, cEndDate };
			String groupBy = "strftime('%Y-%m-%d', MeasurementDate)";
			String orderBy = "strftime('%Y-%m-%d', MeasurementDate)";
			// group by for dayDuration
			cursor = mSqLiteDatabase.query("Measurements",
					new String[] { "avg(Systolic) AS AvgSystolic", "avg(Diastolic) AS AvgDiastolic",
							"strfTime('%Y-%m-%d', MeasurementDate) AS Date", "avg(Pulse) AS AvgPulse",
							"avg(MAD) AS AvgMAD",
							"dateTime(MeasurementTime) AS Measurement_DateTime" }, selection, selectionArgs, groupBy, null, orderBy);
			if (cursor != null) {

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						mBPGraphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
						mBPGraphData.setAvgSystolic(cursor.getInt(cursor.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursor.getInt(cursor.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursor.getInt(cursor.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursor.getInt(cursor.getColumnIndex("AvgMAD")));
						SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date date = inputFormat.parse(mBPGraphData.getDate());
						// Days are keyed with Constants.DATE_FORMAT_WITHOUT_YEAR, the layout that
						// the output labels use as well.
						SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
						geteval.put(sdf.format(date), mBPGraphData);
						cursor.moveToNext();
					}
					try {
						SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date dd = inputFormat.parse(cEndDate);
						SimpleDateFormat sdfFullYear = new SimpleDateFormat("yyyy");
						SimpleDateFormat sdfFullMonth = new SimpleDateFormat("MM");
						SimpleDateFormat sdfFullDay = new SimpleDateFormat("dd");
						Calendar cc = Calendar.getInstance();
						// Emits dayDuration points going back from cEndDate, newest first. Each
						// pass resets the calendar to the end date and subtracts i days, so month
						// and year borders come out right: from the first day of a month, i 1
						// gives the last day of the month before.
						for (int i = 0; i < dayDuration; i++) {
							int cYear = Integer.parseInt(sdfFullYear.format(dd));
							int cMonth = Integer.parseInt(sdfFullMonth.format(dd)) - 1;
							int cFullDate = Integer.parseInt(sdfFullDay.format(dd));
							// Setting only the year, month and day leaves the current clock time
							// in the calendar; only the day reaches the label.
							cc.set(cYear, cMonth, cFullDate);
							cc.add(Calendar.DAY_OF_MONTH, -i);
							SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
							JSONObject jSYSObject = new JSONObject();
							jSYSObject.put("xValue", sdf.format(cc.getTime()));
							if (geteval.containsKey(sdf.format(cc.getTime()))) {
								if (detailMode == Enumeration.GraphDetailMode.Systole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
								} else if (detailMode == Enumeration.GraphDetailMode.DiaStole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
								} else if (detailMode == Enumeration.GraphDetailMode.Pulse.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								} else {
									JSONObject jMADObject = new JSONObject();
									jMADObject.put("xValue", jSYSObject.get("xValue"));
									jMADObject.put("yValueCandle1", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
									jMADObject.put("yValueCandle2", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
									jSYSObject.put("yValueCandle", jMADObject);
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								}

							} else {
								jSYSObject.put("yValue", 0);
							}

							jArrayBloodPressure[0].put(jSYSObject);

							jArrayBloodPressure[1].put(jSYSObject);
						}
					} catch (ParseException parseExp) {
						log.error(TAG, "getBPDailyGraphData():1", parseExp);
					} catch (JSONException jsonExp) {
						log.error(TAG, "getBPDailyGraphData():2", jsonExp);
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			log.error(TAG, "getBPDailyGraphData() :3", ex);

		} finally {
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return jArrayBloodPressure;
	}

	/**
	 * This function is used to get blood pressure yearly graph data.
	 * 
	 * @param userId
	 * @param cStartYear
	 * @param cEndYear
	 * @return
	 */
	public ArrayList<GraphData> getBPYealryGraphData(int userId, String cStartYear, String cEndYear) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursorDisplayData = null;
		try {
			// Reads the overall yearly rows (DayDuration 0) of the given user. The selected Date
			// is date(YEAR || '-01-01'), so when the filter reads it a year Y passes if "Y-01-01"
			// lies between the bounds as text; the bounds should therefore be yyyy-MM-dd dates.
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND "
					+ "DayDuration=" + 0 + " AND Date BETWEEN ? AND ?";
			String[] selectionArgs = new String[] { cStartYear, cEndYear };
			String groupBy = null;
			String orderBy = "Year";

			cursorDisplayData = mSqLiteDatabase
					.query("BPYearlyAverages", new String[] { "AvgSystolic", "AvgDiastolic",
							"AvgPulse", "AvgMAD", "Year",
							"date(YEAR || '-01-01') as Date" }, selection, selectionArgs, groupBy, null, orderBy);

			if (cursorDisplayData != null) {
				if (cursorDisplayData.getCount() > 0) {
					cursorDisplayData.moveToFirst();
					while (!cursorDisplayData.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						// The point's date is the bare year text rather than the Date column.
						mBPGraphData.setDate(cursorDisplayData.getString(cursorDisplayData.getColumnIndex("Year")));
						mBPGraphData.setAvgSystolic(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgMAD")));
						measurementList.add(mBPGraphData);
						cursorDisplayData.moveToNext();
					}
				}
				cursorDisplayData.close();
			}
		} catch (Exception cursorExp) {
			log.error(TAG, "getBPYealryGraphData()", cursorExp);
			log.error("getBPYealryGraphData() - ", cursorExp);

		} finally {
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurementList;
	}

	/**
	 * This function is used to get blood pressure Weekly graph data.
	 * 
	 * @param userId
	 * @param cStartYear
	 * @return
	 */
	public ArrayList<GraphData> getBPWeeklyGraphData(int userId, String cStartYear) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursorDisplayData = null;
		try {
			// Reads the weekly rows with DayDuration 0 whose week starts on or after the first day
			// of the year three years before the current one; the aliased Date carries the week
			// start into that filter.
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND DayDuration"
					+ "=" + 0 + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
			String groupBy = null;
			// The rows are ordered by AvgSystolic, ascending, not by date.
			String orderBy = "AvgSystolic";
			cursorDisplayData = mSqLiteDatabase.query("BPWeeklyAverages",
					new String[] { "AvgSystolic", "AvgDiastolic", "AvgPulse",
							"AvgMAD", "WeekStartDate", "WeekEndDate",
							"date(WeekStartDate) as Date" }, selection, null, groupBy, null, orderBy);
			if (cursorDisplayData != null) {
				if (cursorDisplayData.getCount() > 0) {
					cursorDisplayData.moveToFirst();
					while (!cursorDisplayData.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						mBPGraphData.setWeekStartDate(cursorDisplayData.getString(cursorDisplayData.getColumnIndex("WeekStartDate")));
						mBPGraphData.setWeekEndDate(cursorDisplayData.getString(cursorDisplayData.getColumnIndex("WeekEndDate")));
						mBPGraphData.setAvgSystolic(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgMAD")));
						measurementList.add(mBPGraphData);
						cursorDisplayData.moveToNext();
					}
				}
				cursorDisplayData.close();
			}
		} catch (Exception cursorExp) {
			log.error(TAG, "getBPWeeklyGraphData()", cursorExp);
			log.error("getBPWeeklyGraphData() - ", cursorExp);

		} finally {
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurementList;
	}

    /**
     * Lists only the period keys (dates, hours, weeks, months or years) of the given user's
     * average rows from the last three calendar years plus the current one, in ascending order,
     * without reading any averages. timeIntervalSelected uses the same literals as the period
     * constants, with "MONTH" in capitals.
     */
    public ArrayList<GraphData> getBloodpressureDataAsGraphMode(int userId, String timeIntervalSelected) {
        ArrayList<GraphData> summaryDataList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursorSelect = null;

        try {
            String tableName = "";
            String orderBy = "";
            String[] columns = null;
            String whereClause = "";

            // Any other interval leaves tableName empty and columns null; the query then fails,
            // the error is logged and an empty list is returned.
            switch (timeIntervalSelected) {
                case "Day":
                    tableName = "BPDailyAverages";
                    columns = new String[]{"Date", "date(Date)"};
                    orderBy = "Date";
                    break;
                case "Hour":
                    tableName = "BPHourlyAverages";
                    columns = new String[]{"Hour", "Date", "date(Date)"};
                    orderBy = "Hour";
                    break;
                case "Week":
                    tableName = "BPWeeklyAverages";
                    columns = new String[]{"WeekStartDate", "WeekEndDate", "date(WeekStartDate) as Date"};
                    orderBy = "WeekStartDate";
                    break;
                case "MONTH":
                    tableName = "BPMonthlyAverages";
                    columns = new String[]{"Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                    orderBy = "Date";
                    break;
                case "Year":
                    tableName = "BPYearlyAverages";
                    columns = new String[]{"Year", "date(YEAR || '-01-01') as Date"};
                    orderBy = "Year";
                    break;
            }

            if (timeIntervalSelected.equals("Hour")) {
                // Hourly rows have no DayDuration filter, and the lower bound is built with
                // datetime(); the other tables keep DayDuration 0 only.
                whereClause = "UserId=" + userId + " AND IsDeleted=0 AND " + "Date >= (SELECT datetime('now', 'start of year', '-3 year'))";
            } else {
                whereClause = "UserId=" + userId + " AND IsDeleted=0 AND DayDuration=0 AND " + "Date >= (SELECT date('now', 'start of year', '-3 year'))";
            }

            cursorSelect = db.query(tableName, columns, whereClause, null, null, null, orderBy);

            if (cursorSelect != null) {
                if (cursorSelect.getCount() > 0) {
                    for (cursorSelect.moveToFirst(); !cursorSelect.isAfterLast(); cursorSelect.moveToNext()) {
                        GraphData graphData = new GraphData();
                        if (timeIntervalSelected.equals("Day")) {
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex(columns[0])));
                        } else if (timeIntervalSelected.equals("Hour")) {
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex("Date")));
                            graphData.setHour(cursorSelect.getInt(cursorSelect.getColumnIndex("Hour")));
                        } else if (timeIntervalSelected.equals("Week")) {
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex("Date")));
                            graphData.setWeekStartDate(cursorSelect.getString(cursorSelect.getColumnIndex(columns[0])));
                            graphData.setWeekEndDate(cursorSelect.getString(cursorSelect.getColumnIndex(columns[1])));
                        } else if (timeIntervalSelected.equals("MONTH")) {
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex("Date")));
                            graphData.setMonth(cursorSelect.getInt(cursorSelect.getColumnIndex(columns[0])));
                            graphData.setYear(cursorSelect.getInt(cursorSelect.getColumnIndex(columns[1])));
                        } else if (timeIntervalSelected.equals("Year")) {
                            graphData.setDate(cursorSelect.getString(cursorSelect.getColumnIndex("Date")));
                            graphData.setYear(cursorSelect.getInt(cursorSelect.getColumnIndex(columns[0])));
                        }
                        summaryDataList.add(graphData);
                    }
                }
                cursorSelect.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getBloodpressureDataAsGraphMode()", e);
            log.error("getBloodpressureDataAsGraphMode() - ", e);

        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return summaryDataList;
    }

    /**
     * Gets the timestamp of the current user's latest bp measurement.
     *
     * @return the bp measurement timestamp, or an empty string if there is none.
     */
    public String getLastBPMeasurementTimestamp() {

        String timestamp="";


        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            String[] columns = {"MeasurementTime"};

            // Ordered by MeasurementDate and then MeasurementTime, both descending as text, and
            // limited to one row, so the result is the latest reading or an empty string.
            Cursor cursor = db.query("Measurements", columns, "UserId= ? AND IsDeleted = 0",
                    new String[]{String.valueOf(Constants.USER_ID)}, null, null, "MeasurementDate DESC, " +
                            "MeasurementTime DESC", "1");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        timestamp = (cursor.getString(cursor.getColumnIndex(columns[0])));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getLastBPMeasurementTimestamp()", e);
            log.error("getLastBPMeasurementTimestamp() - ", e);

        }finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return timestamp;
    }

    /**
     * Gets the current user's bp measurements taken at or before the given time,
     * excluding the given measurement, newest first.
     *
     * @param measurementID the measurementID to exclude.
     * @param time          the time String.
     * @param limit the limit.
     * @return the bp measurmentList.
     */
    public ArrayList<BPMeasurements> getBPMeasurmentListByMeasurementTime(int measurementID, String time, int limit) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ArrayList<BPMeasurements> measurmentList = new ArrayList<>();

        try {

            String[] columns = {"MeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "Systolic",
                    "Diastolic", "Pulse", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "DeviceClassDurationSettingId", "HeartRhythmDisorder", "RestingIndicator", "CreatedDate",
                    "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "MAD", "GlobalTime", "IsNewRecord", "Source",
                    "UpdatedSource", "DeviceClientRelationshipId", "AtrialFibrillation"};

            // MeasurementTime is compared with time as text, so time must use the stored
            // yyyy-MM-dd HH:mm:ss layout for the comparison to follow clock order; a reading at
            // exactly that time is included.
            String selctdString = "UserId = " + Constants.USER_ID + " AND MeasurementID != " + measurementID
                    + " AND ifnull(IsDeleted,0) = " + 0 + " AND MeasurementTime <= ?";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // limit is passed to SQLite as text: a negative value means no limit and 0 returns no
            // rows.
            Cursor cursor = db.query("Measurements", columns, selctdString, new String[]{String.valueOf(time)}, null, null,
                    "MeasurementTime DESC", String.valueOf(limit));

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        BPMeasurements measurements = new BPMeasurements();
                        measurements.setMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        measurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        measurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                        measurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[3])));
                        // The timestamp is the stored time parsed in the device's default time
                        // zone, in milliseconds. A row whose time does not parse ends the loop
                        // through the outer catch, and the rows read so far are returned.
                        measurements.setMeasurementTimeStamp(sdf.parse(cursor.getString(cursor.getColumnIndex(columns[3]))).getTime());
                        measurements.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        measurements.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[5])));
                        measurements.setPulse(cursor.getInt(cursor.getColumnIndex(columns[6])));
                        measurements.setComment(cursor.getString(cursor.getColumnIndex(columns[7])));
                        measurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[8])) == 1);
                        measurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1);
                        measurements.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1);
                        measurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[11])));
                        measurements.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                        // Here HeartRhythmDisorder and RestingIndicator are read as ints and are
                        // true only for 1.
                        measurements.setHeartRhythmDisturbance(cursor.getInt(cursor.getColumnIndex(columns[13])) == 1);
                        measurements.setRestingIndicator(cursor.getInt(cursor.getColumnIndex(columns[14])) == 1);
                        measurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[15])));
                        measurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                        measurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[17])));
                        measurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[18])));
                        measurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[19])) == 1);
                        measurements.setMAD(cursor.getInt(cursor.getColumnIndex(columns[20])));
                        measurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[21])));
                        measurements.setIsNewRecord(cursor.getInt(cursor.getColumnIndex(columns[22])) == 1);
                        measurements.setSource(cursor.getString(cursor.getColumnIndex(columns[23])));
                        measurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[24])));
                        measurements.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[25])));
                        measurements.setAtrialfibrillation(cursor.getInt(cursor.getColumnIndex(columns[26])) == 1);
                        measurmentList.add(measurements);
                    }

                }

                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getBPMeasurmentListByMeasurementTime() - ", e);
        }finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return measurmentList;
    }

    public int getMeasurementsCount() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        int count = 0;
        try {
            // COUNT(*) always yields one row; it counts the current user's undeleted rows, with a
            // null IsDeleted taken as 0.
            String selectQuery = "SELECT COUNT(*) as count FROM " + "Measurements" + " WHERE "
                    + "UserId" + " = ? AND ifnull(" + "IsDeleted" + ",0) = 0";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Constants.USER_ID)});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getMeasurementsCount()", e);
            log.error("getMeasurementsCount() - ", e);
        }finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return count;
    }

    /**
     * Gets the bp measurmentObject by measurementID.
     *
     * @param measurementID the measurementID.
     * @return the bp measurment object.
     */
    public BPMeasurements getBPMeasurementByMeasurementId(int measurementID) {

        BPMeasurements measurementObject = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            String[] columns = {"MeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "Systolic",
                    "Diastolic", "Pulse", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "DeviceClassDurationSettingId", "HeartRhythmDisorder", "RestingIndicator", "CreatedDate",
                    "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "MAD", "GlobalTime", "IsNewRecord", "Source",
                    "UpdatedSource", "DeviceClientRelationshipId", "AtrialFibrillation"};

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // Returns null when the id is absent, when the row is deleted (IsDeleted must be
            // exactly 0; a null does not match) or when reading fails.
            Cursor cursor = db.query("Measurements", columns, "MeasurementID=? AND IsDeleted = ?",
                    new String[]{String.valueOf(measurementID), String.valueOf(0)}, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    measurementObject = new BPMeasurements();
                    measurementObject.setMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    measurementObject.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    measurementObject.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    measurementObject.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[3])));
                    // Parsed in the default time zone into milliseconds; a time in another layout
                    // throws and leads to the null result.
                    measurementObject.setMeasurementTimeStamp(sdf.parse(cursor.getString(cursor.getColumnIndex(columns[3]))).getTime());
                    measurementObject.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    measurementObject.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    measurementObject.setPulse(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    measurementObject.setComment(cursor.getString(cursor.getColumnIndex(columns[7])));
                    measurementObject.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[8])) == 1);
                    measurementObject.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1);
                    measurementObject.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1);
                    measurementObject.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[11])));
                    measurementObject.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    measurementObject.setHeartRhythmDisturbance(cursor.getInt(cursor.getColumnIndex(columns[13])) == 1);
                    measurementObject.setRestingIndicator(cursor.getInt(cursor.getColumnIndex(columns[14])) == 1);
                    measurementObject.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[15])));
                    measurementObject.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    measurementObject.setRevision(cursor.getInt(cursor.getColumnIndex(columns[17])));
                    measurementObject.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[18])));
                    measurementObject.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[19])) == 1);
                    measurementObject.setMAD(cursor.getInt(cursor.getColumnIndex(columns[20])));
                    measurementObject.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[21])));
                    measurementObject.setIsNewRecord(cursor.getInt(cursor.getColumnIndex(columns[22])) == 1);
                    measurementObject.setSource(cursor.getString(cursor.getColumnIndex(columns[23])));
                    measurementObject.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[24])));
                    measurementObject.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[25])));
                    measurementObject.setAtrialfibrillation(cursor.getInt(cursor.getColumnIndex(columns[26])) == 1);
                }
                cursor.close();
            }

        } catch (Exception e) {
            log.error(TAG, "getBPMeasurementByMeasurementId()", e);
            log.error("getBPMeasurementByMeasurementId() - ", e);
        }finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return measurementObject;
    }

    //Get the total number of measurements available for the specified date range.
    public int countBloodPressureMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        int count = 0;
        try {
            String[] columns = {"COUNT(*) as count"};
            // Both ends are inclusive and compared as text with MeasurementTime, so the bounds
            // should share its yyyy-MM-dd HH:mm:ss layout. A bare day D as endDate stops before
            // that day's readings, because "D 08:00:00" sorts after "D".
            String whereCondition = "UserId = " + Constants.USER_ID + " AND " + "ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?";
            String[] whereArgs = {String.valueOf(startDate), String.valueOf(endDate)};

            Cursor cursor = db.query("Measurements", columns, whereCondition, whereArgs, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(cursor.getColumnIndex("count"));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "countBloodPressureMeasurmentsFromStartDateToEndDate()", e);
            log.error("countBloodPressureMeasurmentsFromStartDateToEndDate() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    //Fetches the blood pressure measurement values for a specified date range.
    public ArrayList<BPMeasurements> getBloodPressureMeasurmentListFromStartDateToEndDate(String startDate, String endDate, int limit) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<BPMeasurements> bpDatesList = new ArrayList<>();
        try {


            String[] columns = {"MeasurementID", "MeasurementDate", "MeasurementTime", "Systolic", "Diastolic", "Pulse", "Comment", "IncludeInGraph", "IsAddedManually", "HeartRhythmDisorder", "RestingIndicator", "MAD", "AtrialFibrillation"};
            String whereCondition = "UserId = " + Constants.USER_ID + " AND " + "ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?";
            String[] whereArgs = {String.valueOf(startDate), String.valueOf(endDate)};
            Cursor cursor = null;
            // A limit of 0 or below fetches every matching row, newest first.
            if (limit <= 0) {
                cursor = db.query("Measurements", columns, whereCondition, whereArgs, null, null, "MeasurementTime DESC", null);
            } else {
                cursor = db.query("Measurements", columns, whereCondition, whereArgs, null, null, "MeasurementTime DESC", String.valueOf(limit));
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    while (cursor.moveToNext()) {
                        BPMeasurements bpMeasurements = new BPMeasurements();
                        bpMeasurements.setMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        bpMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                        bpMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                        bpMeasurements.setMeasurementTimeStamp(dateFormat.parse(cursor.getString(cursor.getColumnIndex(columns[2]))).getTime());
                        bpMeasurements.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        bpMeasurements.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        bpMeasurements.setPulse(cursor.getInt(cursor.getColumnIndex(columns[5])));
                        bpMeasurements.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
                        // Flags are true only for the stored value 1.
                        bpMeasurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[8])) == 1 ? true : false);
                        bpMeasurements.setHeartRhythmDisturbance(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1 ? true : false);
                        bpMeasurements.setRestingIndicator(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1 ? true : false);
                        bpMeasurements.setMAD(cursor.getInt(cursor.getColumnIndex(columns[11])));
                        bpMeasurements.setAtrialfibrillation(cursor.getInt(cursor.getColumnIndex("AtrialFibrillation")) == 1 ? true : false);
                        bpDatesList.add(bpMeasurements);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getBloodPressureMeasurmentListFromStartDateToEndDate()", e);
            log.error("getBloodPressureMeasurmentListFromStartDateToEndDate() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return bpDatesList;
    }

    /**
     * Returns the distinct stored MeasurementDate values of the given user's undeleted
     * measurements, ascending, each cut to its first ten characters.
     */
    public ArrayList<String> getBloodPressureDates(int userId) {
        ArrayList<String> bpDatesList = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String bpDatesQuery = "Select DISTINCT MeasurementDate from Measurements where UserId = " + userId + " and IsDeleted=0 order by MeasurementDate";
            Cursor cursor = db.rawQuery(bpDatesQuery, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // DISTINCT works on the full stored value before the cut, so two values
                        // for the same day that differ after the tenth character both yield that
                        // day; substring(0, 10) also needs each value to have at least ten
                        // characters.
                        bpDatesList.add(cursor.getString(cursor.getColumnIndex("MeasurementDate")).substring(0, 10));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getBloodPressureDates()", e);
            log.error("getBloodPressureDates() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return bpDatesList;
    }

    //Returns the data available for a specified chart
    public ArrayList<GraphData> getChartGraphData(String calendarType, int granularity, String startDate, String endDate) {
        String[] columns = null;
        ArrayList<GraphData> bpDatesList = new ArrayList<>();
        String tableName = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // granularity takes the GRAPH constant numbers: 4 duration rows, -1 none, 0 day, 1 week, 2
        // month, 3 year. The table and column choice follow getBlutDruckChartLandscapeGraphData,
        // except that the rows are bounded by startDate and endDate instead of the three-year
        // window.
        if (calendarType.equals("Day") || calendarType.equals("Week") || calendarType.equals("MONTH")) {
            if (granularity == 4)
            {
                tableName = "BPDailyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Date", "DayDuration", "date(Date)"};
            } else if (granularity == -1 || granularity == 0)
            {
                tableName = "BPDailyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Date", "DayDuration", "date(Date)"};
            } else if (granularity == 1)
            {
                tableName = "BPWeeklyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
            } else if (granularity == 2 || granularity == 3)
            {
                tableName = "BPMonthlyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            }
        }
        // calendarType can match only one of the two blocks, because the literals differ.
        if (calendarType.equals("Year")) {
            if (granularity == 4)
            {
                tableName = "BPDailyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Date", "DayDuration", "date(Date)"};
            } else if (granularity == -1 || granularity == 2)
            {
                tableName = "BPMonthlyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            } else if (granularity == 1)
            {
                tableName = "BPWeeklyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "WeekStartDate", "DayDuration", "date(WeekStartDate) as Date"};
            } else if (granularity == 0)
            {
                tableName = "BPDailyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Date", "DayDuration", "date(Date)"};
            } else if (granularity == 3)
            {
                tableName = "BPYearlyAverages";
                columns = new String[]{"AvgSystolic", "AvgDiastolic", "AvgPulse", "Year", "date(YEAR || '-01-01') as Date"};
            }
        }

        // Precondition: an unsupported calendarType or granularity leaves columns null, and this
        // call throws. The Date bounds are inclusive and compared as text with Date, which is the
        // stored day, the aliased week start, or the built first-of-month or first-of-year date.
        Cursor cursor = db.query(tableName
                , columns,
                granularity == 4 ?
                        "UserId=" + Constants.USER_ID + " AND IsDeleted=0 AND DayDuration!=0 AND NOT(" + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL) AND Date >= ? AND Date <= ?"
                        : "UserId=" + Constants.USER_ID + " AND IsDeleted=0 AND DayDuration=0 AND NOT(" + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR " + columns[2] + " IS NULL) AND Date >= ? AND Date <= ?",
                new String[]{String.valueOf(startDate), String.valueOf(endDate)},
                null,
                null,
                (granularity == 2 || (calendarType.equals("Year") && granularity == -1)) ? columns[3] + " DESC, " + columns[4] + " DESC" : columns[3] + " DESC");
        // Rows arrive newest first: month lists by Year and then Month descending, the other lists
        // by their index-3 column descending.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GraphData data = new GraphData();
                    // The row mapping mirrors the landscape chart method: averages as doubles,
                    // then Year, Year and Month, Date with DayDuration, or Date alone.
                    if (calendarType.equals("Day") || calendarType.equals("Week") || calendarType.equals("MONTH")) {
                        if (granularity == 3)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setYear(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        } else if (granularity == 2)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setYear(cursor.getInt(cursor.getColumnIndex(columns[3])));
                            data.setMonth(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        } else if (granularity == 4)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                            data.setDayDuration(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        } else
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                        }
                    }
                    if (calendarType.equals("Year")) {
                        if (granularity == 3)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setYear(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        } else if (granularity == 2 || granularity == -1)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setYear(cursor.getInt(cursor.getColumnIndex(columns[3])));
                            data.setMonth(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        } else if (granularity == 4)
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                            data.setDayDuration(cursor.getInt(cursor.getColumnIndex(columns[4])));
                        } else
                        {
                            data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                            data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                            data.setPulse(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                            data.setDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                        }
                    }
                    bpDatesList.add(data);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
        return bpDatesList;
    }

    //Returns all measurements of a user taken on the day of the given date.
    public ArrayList<BPMeasurements> SelectBPMeasurementsByDate(String measurementDate, int userId) throws ParseException {
        log.error("BPCurrent User", "Current User => " + userId + " MeasurementDate => " + measurementDate);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        new Date();
        // measurementDate must parse as yyyy-MM-dd HH:mm:ss, or ParseException leaves the method.
        // Only the day is kept: a value whose day part is D becomes D, and the query then matches
        // every MeasurementDate that starts with D.
        String day = dayFormat.format(dateTimeFormat.parse(measurementDate));
        log.error("After BPCurrent User", "Current User => " + userId + " MeasurementDate => " + day.toString());
        Cursor cursor = db.rawQuery("Select * From Measurements where UserId = " + userId
                + " and MeasurementDate LIKE '" + day
                + "%' and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, MeasurementTime desc, MeasurementID desc",
                null);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ArrayList<BPMeasurements> bpMeasurementsList = new ArrayList<>();
        if (cursor != null) {
            try {
                // A failure while reading rows is logged, and the rows read so far are returned.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    bpMeasurementsList = new ArrayList<>();
                    do {
                        BPMeasurements bpMeasurements = new BPMeasurements();
                        bpMeasurements.setMeasurementID(cursor.getInt(cursor.getColumnIndex("MeasurementID")));
                        bpMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                        bpMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                        bpMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                        bpMeasurements.setMeasurementTimeStamp(timeStampFormat.parse(cursor.getString(cursor.getColumnIndex("MeasurementTime"))).getTime());
                        bpMeasurements.setSystolic(cursor.getInt(cursor.getColumnIndex("Systolic")));
                        bpMeasurements.setDiastolic(cursor.getInt(cursor.getColumnIndex("Diastolic")));
                        bpMeasurements.setPulse(cursor.getInt(cursor.getColumnIndex("Pulse")));
                        bpMeasurements.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                        int includeInGraph = cursor.getInt(cursor.getColumnIndex("IncludeInGraph"));
                        boolean atrialFibrillation = false;
                        bpMeasurements.setIncludeInGraph(includeInGraph == 1);
                        bpMeasurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                        bpMeasurements.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                        bpMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                        bpMeasurements.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId")));
                        bpMeasurements.setHeartRhythmDisturbance(cursor.getInt(cursor.getColumnIndex("HeartRhythmDisorder")) == 1);
                        bpMeasurements.setRestingIndicator(cursor.getInt(cursor.getColumnIndex("RestingIndicator")) == 1);
                        bpMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                        bpMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                        bpMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                        bpMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                        bpMeasurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                        bpMeasurements.setMAD(cursor.getInt(cursor.getColumnIndex("MAD")));
                        bpMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                        bpMeasurements.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) == 1);
                        bpMeasurements.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                        bpMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                        bpMeasurements.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex("DeviceClientRelationshipId")));
                        bpMeasurements.setBPAverageIdentifier(cursor.getString(cursor.getColumnIndex("BPAverageIdentifier")));
                        if (cursor.getInt(cursor.getColumnIndex("AtrialFibrillation")) == 1) {
                            atrialFibrillation = true;
                        }
                        bpMeasurements.setAtrialfibrillation(atrialFibrillation);
                        bpMeasurementsList.add(bpMeasurements);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                log.error(TAG, "SelectBPMeasurementsByDate()", e);
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return bpMeasurementsList;
    }

    //Returns the distinct days (yyyy-MM-dd) on which the user has measurements.
    public ArrayList<String> getBpDatesForDiary(int userId) {
        // strftime cuts each stored date to yyyy-MM-dd before DISTINCT, so each day appears once;
        // values that strftime cannot read come back null and are skipped below. No ORDER BY is
        // given, so the order is whatever SQLite returns.
        Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .rawQuery("SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) FROM Measurements where UserId = '" + userId
                + "' and ifnull(IsDeleted,0) = 0", null);
        ArrayList<String> bpDatesList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    if (!TextUtils.isEmpty(cursor.getString(0))) {
                        bpDatesList.add(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return bpDatesList;
    }

    /**
     * Fetch the latest blood pressure measurement on the given start date or end date
     * (the current date if no end date is given)
     *
     * @param startDate {@link String}
     * @param endDate   {@link String}
     * @return {@link ArrayList} of {@link BPMeasurements} list
     */
    public ArrayList<BPMeasurements> getBloodPressureDataForDates(
            String startDate, String endDate) {
        // open DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<BPMeasurements> arrBPGgraphData = new ArrayList<>();
        //Table Columns
        final String[] cols = {"MeasurementID",
                "MeasurementDate",
                "MeasurementTime", "Systolic",
                "Diastolic", "Pulse",
                "MAD", "IsAddedManually",
                "HeartRhythmDisorder",
                "Comment", "RestingIndicator"};
        String bpmListOnUserSelectedDate = "";
        if (startDate != null) {
            //to evaluate Date with hours, minutes, and sec. BPM list on the user date
            bpmListOnUserSelectedDate = startDate.substring(0, 16);
        }

        try {
            // An end date chooses between two queries. Both match the day of startDate's first 16
            // characters; the other day is endDate's in the first query and today's in the second.
            // Both keep only the row with the greatest MeasurementTime, so the list holds at most
            // one measurement.
            if (endDate != null && !endDate.equals("")) {
                //fetch bloodpressure data for given start and end dates
                String query = "SELECT * FROM "
                        + "Measurements" + " where ifNull("
                        + "IsDeleted" + ", 0)=0 And "
                        + "UserId" + " = "
                        + Constants.USER_ID + " AND ( "
                        + "strfTime('%Y-%m-%d', "
                        + "MeasurementDate"
                        + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(bpmListOnUserSelectedDate))
                        + "') OR " + " strfTime('%Y-%m-%d', "
                        + "MeasurementDate" + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(endDate))
                        + "') " + " )" + "order by "
                        + "MeasurementTime" + " desc limit 1";
                cursor = db.rawQuery(query, null);
            } else {
                //fetch bloodpressure data for given start date and current date
                String query = "SELECT * FROM "
                        + "Measurements" + " where ifNull("
                        + "IsDeleted" + ", 0)=0 And "
                        + "UserId" + " = "
                        + Constants.USER_ID + " AND ( "
                        + "strfTime('%Y-%m-%d', "
                        + "MeasurementDate"
                        + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(bpmListOnUserSelectedDate))
                        + "') OR " + " strfTime('%Y-%m-%d', "
                        + "MeasurementDate" + ") = "
                        + "strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(new Date())
                        + "') " + " )" + " order by "
                        + "MeasurementTime" + " desc limit 1";
                cursor = db.rawQuery(query, null);
            }
            // The list is replaced with a fresh one before rows are added; on any failure the
            // method returns what it has, and the finally block closes the cursor and the
            // database.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    arrBPGgraphData = new ArrayList<>();
                    //fetch bloodpressure details
                    while (cursor.moveToNext()) {
                        BPMeasurements bpm = new BPMeasurements();
                        bpm.setMeasurementID(cursor.getInt(cursor
                                .getColumnIndex(cols[0])));
                        bpm.setMeasurementDate(cursor.getString(cursor
                                .getColumnIndex(cols[1])));
                        bpm.setMeasurementTime(cursor.getString(cursor
                                .getColumnIndex(cols[2])));
                        bpm.setSystolic(cursor.getInt(cursor
                                .getColumnIndex(cols[3])));
                        bpm.setDiastolic(cursor.getInt(cursor
                                .getColumnIndex(cols[4])));
                        bpm.setPulse(cursor.getInt(cursor
                                .getColumnIndex(cols[5])));
                        bpm.setMAD(cursor.getInt(cursor.getColumnIndex(cols[6])));
                        bpm.setAddedManually(cursor.getString(cursor
                                .getColumnIndex(cols[7])));
                        bpm.setComment(cursor.getString(cursor
                                .getColumnIndex(cols[9])));
                        // additional attributes
                        try {
                            // Flag text counts as true only for "true" or "1", ignoring case.
                            String heartRhythm = cursor.getString(cursor.getColumnIndex(cols[8]));
                            bpm.setHeartRhythmDisturbance((!TextUtils.isEmpty(heartRhythm) && (heartRhythm.equalsIgnoreCase("true") || heartRhythm.equalsIgnoreCase("1"))));
                            String restingIndicator = cursor.getString(cursor.getColumnIndex(cols[10]));
                            bpm.setRestingIndicator((!TextUtils.isEmpty(restingIndicator) && (restingIndicator.equalsIgnoreCase("true") || restingIndicator.equalsIgnoreCase("1"))));
                        } catch (Exception ignored) {
                            //eat the exception if column not found
                        }
                        arrBPGgraphData.add(bpm);
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + " getBloodGlucoseDataForDates " + "error : "
                    + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // close DB
            DatabaseManager.getInstance().closeDatabase();
        }
        return arrBPGgraphData;
    }

    /**
     * Fetch list of blood pressure available dates, used for the detail graph
     *
     * @return {@link ArrayList} list
     */
    public ArrayList<Long> getBlutDruckDataForDetailGraph() {

        // open DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        //fetch blood pressure details
        Cursor cursor = db
                .rawQuery(
                        "Select  strftime ('%s', "
                                + "MeasurementDate"
                                + ")*1000 as Date From "
                                + "Measurements"
                                + " where "
                                + "UserId"
                                + " = "
                                + Constants.USER_ID
                                + "  and ifnull("
                                + "IsDeleted"
                                + ",0) = 0 group by date("
                                + "MeasurementDate"
                                + ") Order By date(" + "MeasurementDate"
                                + ") desc ", null);
        // Each value is strftime('%s') of one MeasurementDate per calendar day, times 1000. SQLite
        // reads the stored text as UTC and gives seconds since the epoch, so midnight one day
        // after the epoch yields 86400000. Days come newest first, and within a day the value
        // comes from one of its rows, so a stored time part carries over.
        ArrayList<Long> arrBPDate = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Long infoSet = cursor.getLong(cursor.getColumnIndex("Date"));
                    arrBPDate.add(infoSet);
                }
            }
            cursor.close();
        }
        // close DB
        DatabaseManager.getInstance().closeDatabase();
        return arrBPDate;
    }

    /**
     * This method fetching Blood pressure data for Graph in Daily basis
     *
     * @return List - List of {@link Long} contains Unix Time
     */
    public ArrayList<Long> getBPDailyGraphData() {
        // Same query and result as getBlutDruckDataForDetailGraph: one epoch-millisecond value per
        // day, newest first. A failure is logged, and an empty or partial list is returned.
        ArrayList<Long> arrBPDate = new ArrayList<>();
        // open DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db
                    .rawQuery(
                            "Select  strftime ('%s', "
                                    + "MeasurementDate"
                                    + ")*1000 as Date From "
                                    + "Measurements"
                                    + " where "
                                    + "UserId"
                                    + " = "
                                    + Constants.USER_ID
                                    + " and ifnull("
                                    + "IsDeleted"
                                    + ",0) = 0 group by date("
                                    + "MeasurementDate"
                                    + ") Order By date("
                                    + "MeasurementDate" + ") desc ",
                            null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Long infoSet = cursor.getLong(cursor
                                .getColumnIndex("Date"));
                        arrBPDate.add(infoSet);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("getBPDailyGraphData() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                // close DB
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrBPDate;
    }

    /**
     * This method fetching Blood pressure data for Graph in Monthly basis
     *
     * @return List - List of {@link Long} contains Unix Time
     */
    public ArrayList<Long> getBPMonthlyGraphData() {
        // Returns, newest first, one epoch-millisecond value per month of the current user's
        // undeleted measurements, taken at midnight UTC on the first day of that month.
        ArrayList<Long> arrBPDate = new ArrayList<>();
        // open DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The inner query builds Y-MM-01 from the year and month texts; substr('0' || '05',
            // -2) keeps "05", so the month always has two digits. Grouping on that text gives one
            // row per month before the outer query turns it into milliseconds.
            Cursor cursor = db
                    .rawQuery(
                            "select  strftime ('%s', dateNew)*1000 as dateNew from (select strfTime('%Y', "
                                    + "MeasurementDate"
                                    + ")||'-'||substr('0' || strfTime('%m', "
                                    + "MeasurementDate"
                                    + "), -2)||'-'||'01' as dateNew from "
                                    + "Measurements"
                                    + " where "
                                    + "UserId"
                                    + " = "
                                    + Constants.USER_ID
                                    + " and ifnull("
                                    + "IsDeleted"
                                    + ",0) = 0 group by dateNew ) order by dateNew desc",
                            null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Long infoSet = cursor.getLong(cursor
                                .getColumnIndex("dateNew"));
                        arrBPDate.add(infoSet);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("getBPMonthlyGraphData() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                // close DB
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrBPDate;
    }

    /**
     * Updates the BP average identifier for measurements
     *
     * @param isIdGenerated
     * @param highestMeasurementId
     * @param middleMeasurementId
     * @param lowestMeasurementId
     * @return number of updated rows, 0 on error
     */
    public int updateBPAverageIdForMeasurement(String isIdGenerated,
                                               int highestMeasurementId, int middleMeasurementId,
                                               int lowestMeasurementId) {
        // Writes isIdGenerated into BPAverageIdentifier of three measurements and stamps
        // GlobalTime with the current UTC time. Returns the number of rows changed, or 0 after a
        // logged failure; equal ids count once, so the result can be below 3.
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            ContentValues contentValues = new ContentValues();
            contentValues.put("BPAverageIdentifier",
                    isIdGenerated);
            // UTC with milliseconds, the same layout deleteBlutDruckMeasurementRecord writes to
            // GlobalTime.
            contentValues.put("GlobalTime", df.format(new Date()));
            int res = db.update("Measurements", contentValues,
                    "MeasurementId" + " in (" + highestMeasurementId
                            + "," + middleMeasurementId + ","
                            + lowestMeasurementId + ")", null);
            return res;
        } catch (Exception e) {
            log.error("updateBPAverageIdForMeasurement() - ", e);
        } finally {
            if (db != null) {
                // close DB
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return 0;
    }

    /**
     * Update duration scheme id for all the blood pressure measurements which are not yet assigned to any duration scheme
     */
    public void updateMeasurementDeviceClassDurationSettingsId(SQLiteDatabase db, DeviceClassDurationSettingsDataHelper durationSettingsHelper) {

        // fetching morning and evening time ranges from device settings
        final ArrayList<DeviceClassDurationSetting> deviceClassDurationSettings = durationSettingsHelper.getMorningEveningDeviceClassDurationSettings(Enumeration.DeviceClasses.BloodPressureClass.getValue());
        // Nothing is done when the duration settings helper returns no morning or evening setting
        // for the blood pressure device class.
        if (deviceClassDurationSettings != null && deviceClassDurationSettings.size() > 0) {
            Cursor cursor = null;
            boolean flag = false;
            try {
                // A caller's open database is used as it is and left open; only a database opened
                // here is closed in the finally block, and flag records that case.
                if (db == null) {
                    db = DatabaseManager.getInstance().openDatabase();
                    flag = true;
                }

                // Settings are processed in list order. A measurement given a non-zero id by an
                // earlier setting no longer passes the ifnull(..., 0) = 0 filter for the later
                // ones.
                for (DeviceClassDurationSetting deviceClassDurationSetting : deviceClassDurationSettings) {
                    // fetching measurements without duration scheme whose time lies in the setting's range
                    String SELECT_UNASSOCIATED_MEASUREMENTS = "select MeasurementId, Source from measurements where ifnull(DeviceClassDurationSettingId, 0) = 0 and isDeleted = 0 and userId = ? and strftime('2001-01-01 %H:%M:%S', measurementtime) between strftime('2001-01-01 %H:%M:%S', ?) and strftime('2001-01-01 %H:%M:%S', ?)";
                    // strftime with a fixed date in its format string prints every time onto one
                    // common day, so BETWEEN compares the time of day only, inclusively: a reading
                    // at 07:15:00 falls within a 06:00:00 to 10:00:00 setting whatever its date.
                    final String[] param = new String[]{String.valueOf(Constants.USER_ID), String.valueOf(deviceClassDurationSetting.getStartTime()), String.valueOf(deviceClassDurationSetting.getEndTime())};
                    cursor = db.rawQuery(SELECT_UNASSOCIATED_MEASUREMENTS, param);
                    // Querying measurements
                    if (cursor != null && cursor.getCount() > 0) {
                        // get measurement
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String source = cursor.getString(cursor.getColumnIndex("Source"));

                                ContentValues cv = new ContentValues();
                                cv.put("DeviceClassDurationSettingId", deviceClassDurationSetting.getDeviceClassDurationSettingID());
                                cv.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
                                cv.put("UpdatedDate",
                                        Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
                                // Source must contain "MEA". UpdatedSource is rebuilt from that
                                // point with this app's prefix and device id, as in
                                // deleteBlutDruckMeasurementRecord.
                                cv.put("UpdatedSource",
                                        Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                                                + source.substring(source.indexOf("MEA"),
                                                        source.length()));
                                // Updating the BD scheme Id into the measurements in database
                                int ret = db.update("Measurements", cv, "MeasurementID" + "=" + (cursor.getInt(cursor.getColumnIndex("MeasurementId"))), null);
                                // History is queued only for rows the update actually changed;
                                // manageHistory opens and closes the database through
                                // DatabaseManager on its own.
                                if (ret > 0) {
                                    manageHistory((cursor.getInt(cursor.getColumnIndex("MeasurementId"))));
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                log.error(TAG + "_getMorningEveningDeviceClassDurationSettings - ex:" + ex.getMessage(), ex);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (flag && db != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }
    }

    /**
     * Return MAD Value by using the following Equation:
     * <p>formula for MAD : diastolic + (systolic - diastolic) / 3 </p>
     */
    public int getMAD(int systolic, int diastolic) {
        // Multiplying by a third and casting truncates toward zero: 120/80 gives 80 + 40 ×
        // 0.333..., about 93.33, which is stored as 93, and 121/80 gives about 93.67, which is
        // also stored as 93.
        int MAD = (int) (diastolic + (systolic - diastolic) * 0.3333333333333333);

        return MAD;

    }

}
