package com.obbetia.connect.healthmanager.data.datahelper;
import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.google.gson.Gson;

import java.text.DateFormat;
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

/**
 * Reads the WaterMeasurements table and shapes it into lists or graph points. Each method opens
 * the database through DatabaseManager and closes it in finally. Any exception is logged and
 * swallowed, so callers get whatever was built before the failure, often an empty result.
 */
public class WaterDataHelper {
    // Variables declaration
    private final Logger log;
    private static final String TAG;

    /**
     * Gets the days for which water intake is recorded.
     * @return a list of day timestamps in milliseconds, newest first
     */
    public ArrayList <Long> getWaterDailyGraphData () {
        ArrayList <Long> waterDailyGraphDataArrayList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Only days with a positive amount in the column of the current display unit are listed,
        // so switching the unit can change which days appear.
        String DisplayUnit = Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? "WaterConsumed_ltr" : "WaterConsumed_floz";
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Grouping by date(MeasurementDate) gives one row per day. The non-aggregated
            // MeasurementDate comes from one of that day's rows, so the timestamp carries that
            // row's time of day rather than midnight. strftime('%s') reads the stored text as UTC
            // and yields seconds; the *1000 turns it into milliseconds.
            String selectQuery = "Select  strftime ('%s', MeasurementDate)*1000 as Date From " + "WaterMeasurements" + " where " + "UserId" + " = " + Constants.USER_ID + " and " +
                    "ifnull(" + "IsDeleted" + ",0) = 0 and ifnull(" + DisplayUnit + ",0) > 0 " + "group by date(" + "MeasurementDate" + ") Order By date(" + "MeasurementDate" + ") desc ";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                // An empty result leaves the list empty; callers get an empty list, never null.
                if (!(cursor.getCount() <= 0)) {
                    while (cursor.moveToNext()) {
                        waterDailyGraphDataArrayList.add(cursor.getLong(cursor.getColumnIndex("Date")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG,"_getWaterDailyGraphData() - ", e);
        } finally {
            // The cursor may already be closed by the normal path, so it is closed again only if
            // still open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return waterDailyGraphDataArrayList;
    }

    /**
     *  Retrieves summarized dates of water consumption; in monthly basis
     * @return an array
     */
    public ArrayList <Long> getWaterMonthlyGraphData () {
        ArrayList <Long> waterMonthlyGraphDataArrayList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String unit = Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? "WaterConsumed_ltr" : "WaterConsumed_floz";
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // The inner query builds a 'YYYY-MM-01' string per month, for example month 7 becomes
            // '-07-01' after the year. The outer strftime turns that string into milliseconds at
            // midnight UTC on the first of the month. The result has one entry per month, newest
            // first.
            String selectQuery = "select  strftime ('%s', dateNew)*1000 as dateNew " + "from (" + "select strfTime" + "('%Y', " + "MeasurementDate" + ")||'-'||substr('0' || strfTime" + "('%m', " + "MeasurementDate" + "), -2)||'-'||'01' as dateNew " + "from " + "WaterMeasurements" + " where " + "UserId" + " = " + Constants.USER_ID + " and " +
                    "ifnull(" + unit + ",0) " + "> 0 and ifnull(" + "IsDeleted" + ",0) = 0 " + "group by dateNew " + ") order by dateNew desc";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (!(cursor.getCount() <= 0)) {
                    while (cursor.moveToNext()) {
                        waterMonthlyGraphDataArrayList.add(cursor.getLong(cursor.getColumnIndex("dateNew")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG,"_getWaterMonthlyGraphData() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return waterMonthlyGraphDataArrayList;
    }


    /**
     * retrieves hourly water data
     *
     * @param userId    user identification to be used in pulling data from database
     * @param viewDate  viewed date; from UI; used in retrieving in proper date field in database.
     * @param totalHour total hours
     * @param colorId   color identification for styling data to display; mainly used for UI data display.
     * @return an array of hourly data
     */
    public JSONArray getWaterHourlyGraphData(int userId,
                                             String viewDate,
                                             @SuppressWarnings ("unused") int totalHour, int colorId) {
        // Variables declaration
        ArrayList<JSONObject> resultArrayList = new ArrayList<>();
        JSONArray resultJSONArray = new JSONArray();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        HashMap<String, GraphData> graphDataHashMap = new HashMap<>();

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // date(MeasurementDate) returns 'yyyy-MM-dd', so viewDate must use that exact text
            // form or no row matches.
            cursor = db.query (
                    // FROM table(s)
                    "WaterMeasurements",
                    // (* SELECT) Columns to return
                    new String[] {
                            "WaterConsumed_ltr",
                            "WaterDetails",
                            "WaterConsumed_floz",
                            "MeasurementDate"
                    },
                    // WHERE columns
                    "UserId" + "=" + userId + " AND " + "IsDeleted" + "=0 AND date(" + "MeasurementDate" + ")" + " = ?",
                    // (* WHERE) The values for the where clause
                    new String[] { String.valueOf(viewDate) },
                    // Group the rows
                    null,
                    // Filter by row groups
                    null,
                    // ORDER BY
                    "MeasurementDate");
            // With no rows for the day, no points are produced at all, not 97 zero points.
            if (cursor.getCount() > 0) {
                // Only the first row of the day is read. The per-intake entries come from its
                // WaterDetails JSON.
                cursor.moveToFirst();

                Gson gson = new Gson();
                // If WaterDetails is null, Gson returns null and the loop below throws. The outer
                // catch then logs it and returns the still-empty array.
                WaterMeasurementDetails waterMeasurementDetails = gson.fromJson(cursor.getString(cursor.getColumnIndex("WaterDetails")), WaterMeasurementDetails.class);
                for (WaterMeasurementDetail data : waterMeasurementDetails.getWaterMeasurementDetails()) {
                    if (data.isDeleted() == 0) {
                        data.setBlockNo(data.getBlockNo());

                        GraphData graphData = new GraphData();
                        graphData.setConsumedWaterLiter(data.getWaterConsumed_ltr());
                        graphData.setConsumedWaterFloZ(data.getWaterConsumed_floz());

                        Calendar cal = Calendar.getInstance();

                        // The key is the local HH:mm of the start time. Only intakes at exactly
                        // 00, 15, 30 or 45 minutes match a quarter-hour slot below.
                        cal.setTime(data.getMeasurementStartTime());

                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                        // When two intakes share the same HH:mm, the first one in the list is kept
                        // and later ones are ignored.
                        if (!graphDataHashMap.containsKey(sdf.format(cal.getTime()))) {
                            graphData.setDate(sdf.format(cal.getTime()));
                            graphDataHashMap.put(sdf.format(cal.getTime()), graphData);
                        }
                        // end if block
                    }
                    // end for loop
                }

                // One point per quarter hour, from 24:00 down to 00:00
                for (int dateHour = 96; dateHour >= 0; dateHour--) {
                    try {

                        // Slot key for the quarter hour, for example dateHour 5 gives "01:15" and
                        // 96 gives "24:00". This gives 97 points, newest first.
                        String hour = String.format("%02d:%02d", dateHour / 4, (dateHour % 4) * 15);

                        JSONObject jsonObject = new JSONObject();
                        if (graphDataHashMap.containsKey(hour)) {

                            // The unit is read on every call, so the y value follows the current
                            // display setting.
                            jsonObject.put("yValue", Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ?
                                    graphDataHashMap.get(hour).getConsumedWaterLiter() : graphDataHashMap.get(hour).getConsumedWaterFloZ());
                        } else {
                            jsonObject.put("yValue", 0);
                        }

                        jsonObject.put("xValue", String.format("%02d:%02d", dateHour / 4, dateHour % 4));

                        jsonObject.put("pointColor", colorId);

                        resultJSONArray.put(jsonObject);

                    } catch (JSONException e) {
                        log.error(TAG, "_getWaterHourlyGraphData()():1", e);
                        // A JSON failure stops the loop, leaving a shorter array that is still
                        // returned.
                        break;
                    }
                    // end for loop
                }

            }

            cursor.close();
        } catch (Exception e) {
            log.error(TAG, "_getWaterHourlyGraphData():2 ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return resultJSONArray;
    }

    /**
     * retrieves hourly water data
     *
     * @param userId    user identification to be used in pulling data from database
     * @param viewDate  viewed date; from UI; used in retrieving in proper date field in database.
     * @param totalHour total hours
     * @param colorId   color identification for styling data to display; mainly used for UI data display.
     * @return an array of hourly data
     */
    public JSONArray getWaterHourlyGraphData1(int userId, String viewDate, int totalHour, int colorId) {
        // Variables declaration
        ArrayList<JSONObject> resultArrayList = new ArrayList<>();
        JSONArray resultJSONArray = new JSONArray();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        HashMap<String, GraphData> graphDataHashMap = new HashMap<>();

        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.query (
                    // FROM table(s)
                    "WaterMeasurements",
                    // (* SELECT) Columns to return
                    new String[] {
                            "WaterConsumed_ltr",
                            "WaterConsumed_floz",
                            "MeasurementDate"
                    },
                    // WHERE columns
                    "UserId" + "=" + userId + " AND " + "IsDeleted" + "=0 AND date(" + "MeasurementDate" + ")" + " = ?",
                    // (* WHERE) The values for the where clause
                    new String[] { String.valueOf(viewDate) },
                    // Group the rows
                    null,
                    // Filter by row groups
                    null,
                    // ORDER BY
                    "MeasurementDate");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    GraphData graphData = new GraphData();
                    graphData.setDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat inputFormat = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;

                    // Amounts are read as integers here, unlike the decimal reads in
                    // getWaterMeasurementGraphData.
                    graphData.setConsumedWaterLiter(cursor.getInt(cursor.getColumnIndex("WaterConsumed_ltr")));
                    graphData.setConsumedWaterFloZ(cursor.getInt(cursor.getColumnIndex("WaterConsumed_floz")));

                    Calendar cal = Calendar.getInstance();

                    // A lone reading at hour 0 is placed at 12:00. With several readings, hour 0
                    // stays at 00:00.
                    if ((graphData.getHour() == 0) && cursor.getCount() == 1) {
                        cal.set(Calendar.HOUR_OF_DAY, 12);
                    } else {
                        cal.set(Calendar.HOUR_OF_DAY, graphData.getHour());
                    }

                    cal.set(Calendar.MINUTE, 0);

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                    // The first reading in each hour, by MeasurementDate order, wins the slot.
                    if (!graphDataHashMap.containsKey(sdf.format(cal.getTime()))) {
                        graphDataHashMap.put(sdf.format(cal.getTime()), graphData);
                    }

                    cursor.moveToNext();
                }

                try {

                    // One Calendar is reused. Only hour and minute are set each pass, so the date
                    // part stays today.
                    Calendar cal = Calendar.getInstance();

                    // This produces totalHour + 1 points, counting down from totalHour to 0.
                    for (int i = totalHour; i >= 0; i--) {

                        cal.set(Calendar.HOUR_OF_DAY, i);

                        cal.set(Calendar.MINUTE, 0);

                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");


                        JSONObject jsonObject = new JSONObject();
                        // The point at i == totalHour always gets 0, even when a reading exists
                        // for that hour.
                        if (graphDataHashMap.containsKey(sdf.format(cal.getTime())) && i != totalHour) {

                            jsonObject.put("yValue", Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ?
                                    graphDataHashMap.get(sdf.format(cal.getTime())).getConsumedWaterLiter() :
                                    graphDataHashMap.get(sdf.format(cal.getTime())).getConsumedWaterFloZ());
                        } else {
                            jsonObject.put("yValue", 0);
                        }

                        // Setting HOUR_OF_DAY to 24 rolls the lenient Calendar into the next day's
                        // 00:00. The label is forced to "24:00" so the end point differs from the
                        // start.
                        if (totalHour == 24 && i == totalHour) {
                            jsonObject.put("xValue", "24:00");
                        } else {
                            jsonObject.put("xValue", sdf.format(cal.getTime()));
                        }
                        jsonObject.put("pointColor", colorId);

                        resultJSONArray.put(jsonObject);
                    }

                } catch (JSONException e) {
                    log.error(TAG, "_getWaterHourlyGraphData()():1", e);
                }
            }

            cursor.close();
        } catch (Exception e) {
            log.error(TAG, "_getWaterHourlyGraphData():2 ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return resultJSONArray;
    }

    /**
     * retrieves water measurement data
     *
     * @param userId    identification to be used in retrieving data
     * @param startDate range start date
     * @param viewDate  viewed daily data; range end date
     * @param totalDays total days displayed
     * @param colourId  color identification to be used in styling UI data display
     * @return an array
     */
    public JSONArray getWaterMeasurementGraphData(int userId,
                                                  String startDate,
                                                  String viewDate,
                                                  int totalDays,
                                                  int colourId) {
        // Variables declaration
        ArrayList<JSONObject> resultArrayList = new ArrayList<>();
        JSONArray resultJSONArray = new JSONArray();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        HashMap <String, GraphData> graphDataHashMap = new HashMap<>();

        try {

            db = DatabaseManager.getInstance().openDatabase();

            // BETWEEN is inclusive at both ends. Both dates must be 'yyyy-MM-dd' text to compare
            // correctly with date().
            cursor = db.query("WaterMeasurements", new String[]{
                            "WaterConsumed_ltr", "WaterConsumed_floz", "MeasurementDate", "date(" + "MeasurementDate" + ")"
                    }, "UserId" + "=" + userId + " AND ifNull(" + "IsDeleted" + ",0) = 0 AND date(" + "MeasurementDate" + ")"
                            + " BETWEEN ? AND ?",
                    new String[]{ String.valueOf(startDate), String.valueOf(viewDate) }, null, null,
                    "date(" + "MeasurementDate" + ")");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    GraphData graphData = new GraphData();
                    graphData.setDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    graphData.setConsumedWaterLiter(cursor.getDouble(cursor.getColumnIndex("WaterConsumed_ltr")));
                    graphData.setConsumedWaterFloZ(cursor.getDouble(cursor.getColumnIndex("WaterConsumed_floz")));

                    @SuppressLint("SimpleDateFormat")
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    // parse reads only the leading 'yyyy-MM-dd' part and ignores the time that
                    // follows it in MeasurementDate.
                    Date date = formatter.parse(graphData.getDate());

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);

                    // The key has no year, so rows for the same day and month in different years
                    // share one slot. The first row in date order wins.
                    if (!graphDataHashMap.containsKey(sdf.format(date)))
                        graphDataHashMap.put(sdf.format(date), graphData);

                } while (cursor.moveToNext());

                // Points are built only when the range has at least one row. Otherwise the array
                // stays empty.
                try {
                    @SuppressLint("SimpleDateFormat")
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    // viewDate must be 'yyyy-MM-dd'. A ParseException is logged here and an empty
                    // array is returned.
                    Date date = formatter.parse(viewDate);
                    Calendar cal = Calendar.getInstance();

                    // Walk back one day at a time from the end date
                    for (int i = 0; i < totalDays; i++) {
                        // The Calendar is reset to viewDate on every pass before subtracting i, so
                        // the offsets never accumulate. For example, i = 3 lands three days before
                        // viewDate. The month is reduced by one because Calendar months start at
                        // 0.
                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(date)), Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(date)));

                        cal.add(Calendar.DATE, -i);

                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);

                        JSONObject jsonObject = new JSONObject();

                        if (graphDataHashMap.containsKey(sdf.format(cal.getTime())))
                        jsonObject.put("yValue", Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? graphDataHashMap.get(sdf.format(cal.getTime())).getConsumedWaterLiter() : graphDataHashMap.get(sdf.format(cal.getTime())).getConsumedWaterFloZ());
                        else
                        jsonObject.put("yValue", 0);

                        // The x label uses the same year-less format as the map key, so lookup and
                        // label always agree.
                        jsonObject.put("xValue", sdf.format(cal.getTime()));
                        jsonObject.put("pointColor", colourId);
                        resultJSONArray.put(jsonObject);
                    }
                } catch (ParseException e) {
                    log.error(TAG, "_getWaterMeasurementGraphData():1 ", e);
                } catch (JSONException e) {
                    log.error(TAG,"_getWaterMeasurementGraphData():2", e);
                }
            }

            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            log.error(TAG,"_getWaterMeasurementGraphData() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return resultJSONArray;
    }
}
