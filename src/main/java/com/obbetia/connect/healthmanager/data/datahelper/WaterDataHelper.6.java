package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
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

/**
 * Reads the WaterMeasurements table. Each method opens and closes the database through
 * DatabaseManager itself, and it logs query errors instead of throwing them.
 */
public class WaterDataHelper {
    private final Logger log;
    private static final String TAG;


    public JSONArray getWaterMeasurementMonthlyGraphData(int userId, String fromDate, String toToDate, int avgCount, int avgValuepointColor) {
        try {

            ArrayList<GraphData> avgGraphData = new ArrayList<>();

            JSONArray jsonArray = new JSONArray();

            HashMap<String, GraphData> mapMonthlyData = new HashMap<>();

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {

                db = DatabaseManager.getInstance().openDatabase();

                // Rows are averaged per calendar month. The bounds are compared as 'yyyy-MM-dd'
                // text, so fromDate and toToDate must use that form. The plain equality tests on
                // IsDeleted and IncludeInGraph leave out rows where those columns are NULL.
                cursor = db.query("WaterMeasurements",
                        new String[]{"avg(WaterConsumed_ltr) AS AvgWaterConsumed_ltr",
                                "AVG(WaterConsumed_floz) AS AvgWaterConsumed_floz",
                                "strfTime('%m',MeasurementDate) AS Month",
                                "strfTime('%Y',MeasurementDate) AS Year",
                                "date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate), -2, 2) || '-01') AS Date"
                        },
                        "UserId=" + userId + " AND IsDeleted=0 "
                                + "AND IncludeInGraph = 1 "
                                + "AND strfTime('%Y-%m-%d',MeasurementDate) BETWEEN ? AND ?",
                        new String[]{fromDate, toToDate},
                        "strftime('%Y-%m', MeasurementDate)",
                        null,
                        "strftime('%Y-%m', MeasurementDate)");


                if (cursor != null) {

                    // With no matching rows nothing below runs, so the result is an empty array
                    // rather than avgCount zero points.
                    if (cursor.getCount() > 0) {

                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {

                            GraphData graphData = new GraphData();
                            graphData.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Month"))));
                            graphData.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Year"))));
                            graphData.setAvgConsumedWaterLiter(cursor.getDouble(cursor.getColumnIndex("AvgWaterConsumed_ltr")));
                            graphData.setAvgConsumedWaterFlOz(cursor.getDouble(cursor.getColumnIndex("AvgWaterConsumed_floz")));

                            Calendar calendar = Calendar.getInstance();
                            // Day 1 keeps the month from overflowing into the next one before the
                            // key is formatted.
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.YEAR, graphData.getYear());
                            calendar.set(Calendar.MONTH, graphData.getMonth() - 1);

                            SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);

                            // Keys use the same Constants.DATE_FORMAT_WITHOUT_DAY pattern as the
                            // lookup in the loop below. The two must stay equal, or every month
                            // reads as 0. The first row for a key wins.
                            if (!mapMonthlyData.containsKey(formatter.format(calendar.getTime()))) {
                                mapMonthlyData.put(formatter.format(calendar.getTime()), graphData);
                            }

                            cursor.moveToNext();
                        }

                        try {

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // toToDate must parse as yyyy-MM-dd. If it doesn't, the ParseException
                            // is logged and the array stays empty.
                            Date toDate = simpleDateFormat.parse(toToDate);
                            Calendar calendar = Calendar.getInstance();
                            // Day 1 is set before the loop so that changing the month never
                            // overflows. From the 31st, setting February would otherwise land in
                            // March.
                            calendar.set(Calendar.DAY_OF_MONTH, 1);

                            // one point per month, going back from the month of toToDate
                            for (int counter = 0; counter < avgCount; counter++) {

                                int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(toDate));
                                // Calendar is lenient, so a month below zero rolls into the
                                // previous year. For toToDate 2024-02-15 and counter 3 the month
                                // is 2 - 3 - 1 = -2, which with YEAR 2024 becomes November 2023.
                                // The points run from the month of toToDate backwards, newest
                                // first.
                                calendar.set(Calendar.MONTH, Integer.parseInt(new SimpleDateFormat("MM").format(toDate)) - counter - 1);
                                calendar.set(Calendar.YEAR, year);

                                SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);

                                JSONObject jsonObject = new JSONObject();
                                // Months with no average keep 0, so once any month has data the
                                // series holds exactly avgCount points.
                                jsonObject.put("yValue", 0);

                                if (mapMonthlyData.containsKey(formatter.format(calendar.getTime()))) {
                                    // Any display unit other than "Liter" (case ignored) falls
                                    // back to fluid ounces.
                                    jsonObject.put("yValue"
                                            , Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? mapMonthlyData.get(formatter.format(calendar.getTime())).getAvgConsumedWaterLiter()
                                                    : mapMonthlyData.get(formatter.format(calendar.getTime())).getAvgConsumedWaterFlOz());
                                }

                                jsonObject.put("xValue", formatter.format(calendar.getTime()));
                                jsonObject.put("pointColor", avgValuepointColor);

                                jsonArray.put(jsonObject);
                            }
                        } catch (ParseException e) {
                            // These catches only log. The returned array keeps whatever points
                            // were added before the failure.
                            log.error(TAG, "_getWaterMeasurementMonthlyGraphData():1 ", e);
                        } catch (JSONException e) {
                            log.error(TAG, "_getWaterMeasurementMonthlyGraphData():2 ", e);
                        }
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                log.error(TAG, "_getWaterMeasurementMonthlyGraphData():3", e);
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // closeDatabase is called only when openDatabase returned a database, so each open
                // is paired with one close.
                if (db != null && db.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }

            return jsonArray;
        } catch (Throwable thrown) {
            // rethrows without declaring checked exceptions
            throw rethrow$(thrown);
        }
    }

    public int getWaterCount(String startDate, String endDate) {
        try {

            int count = 0;

            SQLiteDatabase db = null;

            Cursor cursor = null;

            try {

                // Both bounds pass through strftime, so they may carry a time and the whole end
                // day is still counted. A bound SQLite can't read as a date becomes NULL, and the
                // count is then 0. The user comes from Constants.USER_ID, not from a parameter.
                String selectQuery = "SELECT  * FROM WaterMeasurements WHERE UserId = " + Constants.USER_ID
                        + " and ifnull(IsDeleted,0) = 0  "
                        + "AND  strftime('%Y-%m-%d',MeasurementDate) BETWEEN strftime('%Y-%m-%d',?) AND strftime('%Y-%m-%d',?) "
                        + "order by MeasurementDate";

                db = DatabaseManager.getInstance().openDatabase();

                cursor = db.rawQuery(selectQuery, new String[]{startDate, endDate});

                // Only the row count is used. Any exception leaves count at 0.
                count = cursor.getCount();
                cursor.close();

            } catch (Exception e) {
                log.error(TAG + "getWaterCount()", e);
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (db != null && db.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }

            }

            return count;
        } catch (Throwable thrown) {
            // rethrows without declaring checked exceptions
            throw rethrow$(thrown);
        }
    }


    public ArrayList<WaterMeasurements> getWaterMeasurementListStartDate(String fromDate, String toDate) {
        try {

            String[] waterMeasurementColumn = {
                    "WaterMeasurementID",
                    "MeasurementDate",
                    "WaterConsumed_floz",
                    "WaterConsumed_ltr",
                    "DeviceId",
                    "IsAddedManually",
                    "Comment"};

            // This stays null when no rows match or the query fails, so callers get null rather
            // than an empty list.
            ArrayList<WaterMeasurements> waterMeasurementsList = null;

            SQLiteDatabase sqLiteDatabase = null;
            Cursor waterMeasurementCursor = null;

            try {

                // MeasurementDate is compared to the bounds as plain text with no date() around
                // it. An end bound of only yyyy-MM-dd therefore excludes times later on that day.
                String whereClause = "UserId=" + Constants.USER_ID +
                        " AND ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN ? AND ?";
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                // Rows come newest day first, and within a day the higher WaterMeasurementID comes
                // first.
                waterMeasurementCursor = sqLiteDatabase.query("WaterMeasurements",
                        waterMeasurementColumn,
                        whereClause,
                        new String[]{fromDate, toDate},
                        null,
                        null,
                        "date(MeasurementDate) desc, WaterMeasurementID desc");

                if (waterMeasurementCursor != null && waterMeasurementCursor.getCount() > 0) {
                    waterMeasurementsList = new ArrayList<>();
                    while (waterMeasurementCursor.moveToNext()) {
                        WaterMeasurements waterMeasurements = new WaterMeasurements();
                        waterMeasurements.setWaterMeasurementID(waterMeasurementCursor.getInt(waterMeasurementCursor.getColumnIndex("WaterMeasurementID")));
                        waterMeasurements.setMeasurementDate(waterMeasurementCursor.getString(waterMeasurementCursor.getColumnIndex("MeasurementDate")));
                        waterMeasurements.setWaterConsumed_floz(waterMeasurementCursor.getFloat(waterMeasurementCursor.getColumnIndex("WaterConsumed_floz")));
                        waterMeasurements.setWaterConsumed_ltr(waterMeasurementCursor.getFloat(waterMeasurementCursor.getColumnIndex("WaterConsumed_ltr")));
                        waterMeasurements.setDeviceId(waterMeasurementCursor.getInt(waterMeasurementCursor.getColumnIndex("DeviceId")));
                        waterMeasurements.setAddedManually(waterMeasurementCursor.getInt(waterMeasurementCursor.getColumnIndex("IsAddedManually")) == 1);
                        waterMeasurements.setComment(waterMeasurementCursor.getString(waterMeasurementCursor.getColumnIndex("Comment")));
                        waterMeasurementsList.add(waterMeasurements);
                    }
                }

            } catch (Exception e) {
                log.error(TAG + "getWaterMeasurementListStartDate() : " + e.getMessage());
            } finally {

                if (waterMeasurementCursor != null && !waterMeasurementCursor.isClosed()) {
                    waterMeasurementCursor.close();
                }

                if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }


            return waterMeasurementsList;
        } catch (Throwable thrown) {
            // rethrows without declaring checked exceptions
            throw rethrow$(thrown);
        }
    }

    public ArrayList<WaterMeasurements> getWaterData(int noOfResult, boolean isIncludeInGraphOnly) {
        // The two-argument form sorts newest first.
        return getWaterData(noOfResult, isIncludeInGraphOnly, true); // default order - DESC by MeasurementDate
    }

    public ArrayList<WaterMeasurements> getWaterData(int noOfResult, boolean isIncludeInGraphOnly, boolean byDescendingOrder) {
        try {

            // Nothing matching gives an empty list, never null. A failure partway returns the rows
            // read so far.
            ArrayList<WaterMeasurements> arrWaterMeasurements = new ArrayList<>();

            SQLiteDatabase database = null;
            Cursor cursor = null;

            try {

                String order = byDescendingOrder ? " DESC " : " ASC ";

                // A noOfResult of -1 means no limit. SQLite treats any other negative LIMIT as
                // unbounded too. ifnull counts NULL flags as 0, so rows with NULL IncludeInGraph
                // drop out when filtering.
                String getWaterData = "Select * From WaterMeasurements where UserId = " + Constants.USER_ID
                        + (isIncludeInGraphOnly ? " and ifnull(IncludeInGraph,0) = 1 " : "")
                        + " and ifnull(IsDeleted,0) = 0 order by MeasurementDate "
                        + order + (noOfResult != -1 ? " limit " + noOfResult + " " : "");

                database = DatabaseManager.getInstance().openDatabase();

                cursor = database.rawQuery(getWaterData, null);

                if (cursor != null && cursor.getCount() > 0) {

                    arrWaterMeasurements = new ArrayList<>();

                    while (cursor.moveToNext()) {

                        WaterMeasurements waterMeasurements = new WaterMeasurements();
                        waterMeasurements.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                        waterMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                        waterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                        waterMeasurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                        waterMeasurements.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                        waterMeasurements.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);

                        waterMeasurements.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);

                        waterMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));

                        waterMeasurements.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));
                        waterMeasurements.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));

                        waterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                        waterMeasurements.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                        waterMeasurements.setSource(cursor.getString(cursor.getColumnIndex("Source")));


                        // Optional text columns are copied only when not NULL, so the object keeps
                        // its own value for the rest.
                        if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                            waterMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                            waterMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                            waterMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                            waterMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                            waterMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                        }

                        arrWaterMeasurements.add(waterMeasurements);
                    }
                }

                cursor.close();


            } catch (Exception e) {
                log.error(TAG, "getWaterData() - " + e);
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // Unlike the other methods, this close does not check isOpen. It runs whenever
                // openDatabase returned a database.
                if (database != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }

            return arrWaterMeasurements;
        } catch (Throwable thrown) {
            // rethrows without declaring checked exceptions
            throw rethrow$(thrown);
        }
    }

}
