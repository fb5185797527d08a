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

/**
 * Helper class to get Blutdruck Data from blutdruck database.
 */
public class BlutDruckDataHelper {
    private static final String TAG = "BlutDruckDataHelper";
    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String HOUR = "Hour";
    /**
     * Its value is upper case, unlike the others, and the comparisons use case-sensitive equals,
     * so callers must pass exactly 'MONTH'.
     */
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";

    /**
     * Values accepted as tableFlag by getBlutDruckChartLandscapeGraphData.
     */
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private final int GRAPHDAYDURATION = 4;
    public static final String TAB_NAME = "Measurements";
    public static final String HOUR_24_DETAIL_LABEL_FORMAT = "24:00";
    public final String MeasurementID = "MeasurementID";

    private Context context;
    public static final String TAB_MeasurementID = "MeasurementID";

    public static final String YVALUES = "yValue";
    public static final String YVALUES_CANDLE = "yValueCandle";
    public static final String YVALUES_CANDLE1 = "yValueCandle1";
    public static final String YVALUES_CANDLE2 = "yValueCandle2";
    public static final String XVALUES = "xValue";

    public BlutDruckDataHelper(Context context) {
        this.context = context;
    }

    public String getSource(String value) {
        String source = getSource(value, "MEA");
        return source;
    }


    public String getSource(String value, String dataType) {
        String source = getSource(value, dataType, Constants.APP_DEVICE_ID);
        return source;
    }

    /**
     * Concatenates with no separators, in this order: app type/version, device id, data type,
     * value. Value '42' with type 'MEA' ends in '...MEA42'.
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
     * Builds a fresh source for value exactly as getSource(value) does; it does not rewrite an
     * existing source.
     */
    public String getUpdatedSource(String value) {
        String source = getSource(value, "MEA");
        return source;
    }
    /**
     * Keeps dbsource from the first occurrence of dataType onward and swaps everything before it
     * for the current app type/version and device id. For example, '<any prefix>MEA42' with
     * dataType 'MEA' becomes APP_TYPE_AND_VERSION + APP_DEVICE_ID + 'MEA42'. A null or empty
     * source, or one not containing dataType, is returned unchanged.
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
     * Returns the MeasurementDate and MeasurementTime of the current user's non-deleted row with
     * the greatest MeasurementTime. Both are empty strings when there are no such rows.
     */
    public String[] getUserDateTime() {
        String[] retstr = new String[2];
        int userID = Constants.USER_ID;
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String whereClause = "UserId=" + userID + " AND IsDeleted=0";
        String[] columns = new String[2];
        columns[0] = "MeasurementDate";
        columns[1] = "MeasurementTime";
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
        // Pairs with openDatabase above and must run on every exit path.
        DatabaseManager.getInstance().closeDatabase();
        return retstr;
    }

    /**
     * Maps 'sys', 'dia' and 'puls' to the Systolic, Diastolic and Pulse columns. Returns that
     * value from the row with the greatest MeasurementTime, or 0 when the user has no non-deleted
     * rows.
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
     * Returns the time-of-day part of the setting's StartTime as HH:mm:ss. A StartTime whose time
     * part is 07:30:00 yields '07:30:00'. With no matching non-deleted setting the default
     * '00:00:00' is returned.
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
        // A zero DayDuration marks regular averages, and a nonzero value marks duration-period
        // averages; see the filter below.
        String COL_REFERENCEVALUE = "DayDuration";

        int userID = Constants.USER_ID;
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String whereClause;

        String[] columns = null;
        // tagWeekMonthYear picks the branch group and tableFlag picks the averages table. Every
        // layout keeps AvgSystolic, AvgDiastolic and AvgPulse at indexes 0 to 2, because the WHERE
        // clause and the row readers below address them by index.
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
                // Aliased to Date so the weekly rows expose the same date name as the daily table.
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
                // Builds a first-of-month date from Year and Month. substr('00' || Month, -2, 2)
                // left-pads the month to two digits: Month 3 gives '003', then '03', so Year Y
                // yields 'Y-03-01'. It is named Date to match the daily table's column of that
                // name.
                columns[6] = "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date";
            }

        } else if (tagWeekMonthYear.equals(YEAR)) {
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
                // The yearly table yields only five columns and no DayDuration in the selection.
                // Readers for this flag therefore stop at Year.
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

        // Duration graphs take only rows with a nonzero DayDuration and all other graphs only rows
        // where it is 0. Both exclude rows with any null average, so no null reaches the plotted
        // values. The window starts on 1 January three years before the current year: in year Y,
        // rows dated from (Y-3)-01-01 onward. SQLite evaluates 'now' in UTC, so around New Year
        // the window can shift relative to local time.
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

        String orderClause;
        // Only month-level results order by Year and then Month, because there columns[3] and
        // columns[4] are Year and Month. Every other layout orders by its single date or year
        // column in columns[3].
        if ((tableFlag == GRAPHMONTH)
                || (tagWeekMonthYear.equals(YEAR) && (tableFlag == GRAPHMONTH || tableFlag == GRAPHNONE))) {
            orderClause = columns[3] + " DESC" + ", " + "" + columns[4] + " DESC";
        } else {
            orderClause = columns[3] + " DESC";
        }

        Cursor data = mDb.query(tableName, columns, whereClause, null, null, null, orderClause);
        // Rows arrive newest first and the list keeps that order. The list is empty when nothing
        // matches.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            while (!data.isAfterLast()) {
                graphvalues = new GraphData();

                if (tagWeekMonthYear.equals(DAY)
                        || tagWeekMonthYear.equals(WEEK)
                        || tagWeekMonthYear.equals(MONTH)) {

                    // Each reader must match the column layout chosen above for the same
                    // tableFlag. Month tables supply Year and Month, duration rows supply Date
                    // plus DayDuration, and the rest supply a date string in columns[3].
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

    public ArrayList<BPMeasurements> getBlutDruckData(){
        // -1 means no row limit.
        return getBlutDruckData(-1);
    }
    public ArrayList<BPMeasurements> getBlutDruckData(int limit){
        // ifnull counts a null IsDeleted as not deleted.
        return getBlutDruckData("UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0", limit);
    }

    /**
     * whereClause is pasted verbatim into the SQL, so callers must pass a complete condition with
     * any literals already escaped. On an exception the rows read so far are returned, and the
     * cursor and database are still released in finally.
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

            // Newest first: by calendar day of MeasurementDate, then MeasurementTime, then
            // MeasurementID, so rows with equal date and time still come out in a fixed order. A
            // limit of -1 adds no LIMIT clause; a limit of 0 yields an empty list.
            String mEZ16Data = "Select * From " + TAB_NAME
                    + " where " + ((TextUtils.isEmpty(whereClause)) ? "" : whereClause) +
                    " Order By date(" + columns[1] + ") desc, " + columns[2] + " desc, "
                    + columns[0] + " desc "
                    + ((limit == -1) ? "" : " limit " + limit + " ");

            cur = mDb.rawQuery(mEZ16Data, null);
            if (cur != null && cur.getCount() > 0) {
                arrayList = new ArrayList<BPMeasurements>();
                // The cursor starts before the first row, so the first moveToNext lands on row
                // one.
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
                    measurements.setHeartRhythm(cur.getString(cur.getColumnIndex(columns[8])));
                    measurements.setComment(cur.getString(cur.getColumnIndex(columns[9])));
                    measurements.setRestIndicator(cur.getString(cur.getColumnIndex(columns[10])));

                    measurements.setDeviceId(cur.getInt(cur.getColumnIndex("DeviceId")));
                    // Only a stored 1 counts as atrial fibrillation.
                    measurements.setAtrialfibrillation(cur.getInt(cur.getColumnIndex(columns[12]))==1);
                    // HeartRhythmDisorder and RestingIndicator are stored as text. Only 'true' or
                    // '1', in any case, count as set; null or empty counts as unset. A failure
                    // here is only logged and the row is still added.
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
            log.error(TAG + "getBlutDruckData() ", ex);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            // closeDatabase runs only if openDatabase returned, keeping opens and closes paired.
            if (mDb != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrayList;
    }

}
