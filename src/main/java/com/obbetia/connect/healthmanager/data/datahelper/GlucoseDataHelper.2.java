package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds glucose chart series for a user from the measurement and average tables, in whichever
 * unit Constants.DisplayUnit selects ("mg_dL" or "mmol_L").
 */
public class GlucoseDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);

    /**
     * Returns one point per day, newest first, counting back `range` days from toDate; days
     * without readings get yValue 0. Dates must be yyyy-MM-dd text, because they are compared as
     * strings against strftime output and toDate is parsed with that pattern.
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

            // Readings outside 20–630 mg/dL or 1.1–35.0 mmol/L are left out of the daily average,
            // as are deleted rows and rows not flagged IncludeInGraph.
            if (Constants.DisplayUnit.equals("mg_dL")) {
                columns = new String[]{"AVG(SugarLevel_mgdl)", "strftime('%Y-%m-%d', MeasurementDate) AS Date", "dateTime(MeasurementTime) AS Measurement_DateTime "};
                extraQuery = "UserId=" + uId + " AND IsDeleted=0 AND IncludeInGraph = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ? AND SugarLevel_mgdl >= 20 AND SugarLevel_mgdl <= 630";
                selectionArgs = new String[]{String.valueOf(fromDate), String.valueOf(toDate)};

            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                columns = new String[]{"AVG(SugarLevel_mmol)", "strftime('%Y-%m-%d', MeasurementDate) AS Date", "dateTime(MeasurementTime) AS Measurement_DateTime "};
                extraQuery = "UserId=" + uId + " AND IsDeleted=0 AND IncludeInGraph = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ? AND SugarLevel_mmol >= 1.1 AND SugarLevel_mmol <= 35.0";
                selectionArgs = new String[]{String.valueOf(fromDate), String.valueOf(toDate)};
            }
            // Grouping and ordering by calendar day gives one averaged row per date, oldest first.
            cursor = db.query("GlucoseMeasurements", columns, extraQuery, selectionArgs, "strftime('%Y-%m-%d', MeasurementDate)", null, "strftime('%Y-%m-%d', MeasurementDate)");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    obj = new GraphData();
                    obj.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                    // An unaliased aggregate comes back from SQLite with its expression text as
                    // the column name, so columns[0] finds the average.
                    obj.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(obj.getDate());
                    SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
                    // The key drops the year, so two dates with the same day and month share a
                    // key; with ascending order the earliest one is kept.
                    if (!hashMapData.containsKey(formatter.format(date))) {
                        hashMapData.put(formatter.format(date), obj);
                    }
                    cursor.moveToNext();
                }
                // The zero-filled series is built only when the query returned rows; otherwise an
                // empty array is returned.
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(toDate);
                    Calendar tempCal = Calendar.getInstance();
                    for (int i = 0; i < range; i++) {
                        // The calendar is reset to toDate on every pass and then moved back i
                        // days, so month and year boundaries are handled by Calendar. For example,
                        // toDate 2020-03-02 with i = 2 gives 29 Feb. MONTH is zero-based, hence
                        // the -1.
                        tempCal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(date)),
                                Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1,
                                Integer.parseInt(new SimpleDateFormat("dd").format(date)));
                        tempCal.add(Calendar.DAY_OF_MONTH, -i);
                        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
                        JSONObject jsonObject = new JSONObject();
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
            // The database is closed on every path, including after a caught exception.
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        // After a caught exception this may hold only the points added before it.
        return jsonArray;
    }

    /**
     * Reads precomputed monthly averages (DayDuration = 0 rows) and maps them onto a day-by-day
     * series counting back from toDate.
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
                // Date is rebuilt as the first of the month. The month is zero-padded via
                // substr('00' || Month, -2, 2): for example, Month 3 gives '003', then '03', then
                // 2021-03-01.
                columns = new String[]{"AvgValuemgdl", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            } else if (Constants.DisplayUnit.equals("mmol_L")) {
                columns = new String[]{"AvgValuemmol", "Year", "Month", "DayDuration", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            }
            // SQLite accepts the Date alias in WHERE, so the range applies to the first-of-month
            // date. The empty orderBy leaves row order to SQLite.
            cursor = db.query("GlucoseMonthlyAverages", columns, "UserId=" + uId + " AND IsDeleted=0 AND DayDuration=0 AND Date BETWEEN ? AND ?", new String[]{String.valueOf(fromDate), String.valueOf(toDate)}, null, null, "");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    obj = new GraphData();
                    obj.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                    obj.setYear(cursor.getInt(cursor.getColumnIndex("Year")));
                    obj.setMonth(cursor.getInt(cursor.getColumnIndex("Month")));
                    obj.setDayDuration(cursor.getInt(cursor.getColumnIndex("DayDuration")));
                    Date tempDate = new SimpleDateFormat("yyyy-MM-dd").parse(obj.getDate());
                    // Unlike the daily method, a later row with the same key overwrites an earlier
                    // one.
                    hashMapData.put(new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR).format(tempDate), obj);
                    cursor.moveToNext();
                }

                try {
                    Date tempDate = new SimpleDateFormat("yyyy-MM-dd").parse(toDate);
                    Calendar tempCal = Calendar.getInstance();
                    // This walks back one day per step, like the daily series, so only days
                    // matching a stored key get a nonzero value.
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
     * Averages raw measurements per calendar month and returns `range` monthly points, newest
     * first, with months lacking data set to 0.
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
                // strftime returns zero-padded text such as '03'; Integer.valueOf reads it as 3.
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
            // One averaged row per year-month, oldest first, using the same range and flag filters
            // as the daily query.
            cursor = db.query("GlucoseMeasurements", columns, extraQuery, selectionArgs, "strftime('%Y-%m', MeasurementDate)", null, "strftime('%Y-%m', MeasurementDate)");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    obj = new GraphData();
                    obj.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Month"))));
                    obj.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Year"))));
                    obj.setValue(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.set(Calendar.YEAR, obj.getYear());
                    tempCal.set(Calendar.MONTH, obj.getMonth() - 1);
                    // Keys use the format without day, so they match the keys produced by the
                    // output loop below.
                    SimpleDateFormat formatterTemp = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
                    hashMapData.put(formatterTemp.format(tempCal.getTime()), obj);
                    cursor.moveToNext();
                }
                try {
                    Date tempDate = new SimpleDateFormat("yyyy-MM-dd").parse(toDate);
                    Calendar tempCal = Calendar.getInstance();
                    for (int i = 0; i < range; i++) {
                        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(tempDate));
                        // The month can go to zero or below; lenient Calendar carries that into
                        // earlier years. For example, toDate 2021-02-15 with i = 3 sets MONTH to
                        // -2 in 2021, which is November 2020.
                        tempCal.set(Calendar.MONTH, Integer.parseInt(new SimpleDateFormat("MM").format(tempDate)) - i - 1);
                        tempCal.set(Calendar.YEAR, year);
                        SimpleDateFormat formatterTemp = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
                        JSONObject jsonObj = new JSONObject();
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
     * Returns stored monthly averages between the two dates for Constants.USER_ID, skipping rows
     * whose average in the current unit is null.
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
        // Rows are sorted by month number only; year is not part of the order.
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
        // The cursor and database are closed only on this normal path; an exception above skips
        // both.
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    /**
     * Returns stored yearly averages for Constants.USER_ID, newest year first, skipping null
     * averages.
     */
    public ArrayList<GraphData> getGlucoseYearlyGraphData(String firstDateOfCurrentYear, String todayDate) {
        ArrayList<GraphData> list = new ArrayList<GraphData>();
        String[] columns = null;
        int userId = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        if (Constants.DisplayUnit.equals("mg_dL")) {
            columns = new String[]{"AvgValuemgdl", "Year", "date(YEAR || '-01-01') as Date", "DayDuration"};
        } else if (Constants.DisplayUnit.equals("mmol_L")) {
            columns = new String[]{"AvgValuemmol", "Year", "date(YEAR || '-01-01') as Date", "DayDuration"};
        }
        // Each year is matched as yyyy-01-01, so a year falls in the range only if its first day
        // lies between the two dates.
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
}
