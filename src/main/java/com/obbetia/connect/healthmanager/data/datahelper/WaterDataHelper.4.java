package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetails;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Date;
import org.slf4j.Logger;

public class WaterDataHelper {

    private final Logger log;
    private static final String TAG;
    Context context;

    /**
     * A limit of -1 leaves out the LIMIT clause; any other value is appended, for example 7 gives
     * " limit 7 ". Rows come newest day first, ties broken by highest id. Returns null when
     * nothing matches or the query fails.
     */
    public ArrayList<WaterMeasurements> getWaterData(int limit) {
        ArrayList<WaterMeasurements> list = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();

            String query = "Select * From WaterMeasurements" +
                    " where UserId = " + Constants.USER_ID +
                    " and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, WaterMeasurementID desc " +
                    (limit == -1 ? "" : " limit " + limit + " ");

            cursor = database.rawQuery(query, null);

            list = getWaterMeasurements(cursor);
        } catch (Exception e) {
            log.error(TAG + "_getWaterData-finally", e);
            Log.e(TAG, "_getWaterData-finally" + e);
        } finally {
            // getWaterMeasurements may already have closed the cursor, hence the isClosed check.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // Pairs with the openDatabase call above so the manager's open and close calls stay
            // balanced.
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }


    /**
     * Returns null, not an empty list, for a null cursor or zero rows, and closes the cursor
     * itself. Flag columns become true only for the value 1, so NULL reads as false; IsDeleted is
     * kept as the raw int.
     */
    private ArrayList<WaterMeasurements> getWaterMeasurements(Cursor cursor) {
        ArrayList<WaterMeasurements> list = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                list = new ArrayList<WaterMeasurements>();
                while (cursor.moveToNext()) {
                    WaterMeasurements u = new WaterMeasurements();
                    u.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                    u.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    u.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));
                    u.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));
                    u.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    u.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    u.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    u.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    u.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    u.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    u.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    u.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    u.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    u.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    u.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    u.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));

                    u.setWaterDetails(cursor.getString(cursor.getColumnIndex("WaterDetails")));
                    u.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    u.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    list.add(u);
                }
            }
            cursor.close();
        }
        return list;
    }

    public ArrayList<WaterMeasurements> getWaterData(String sDate) {
        return getWaterData(sDate, false);
    }

    /**
     * Both sides are cut to YYYY-MM-DD, so any time of day in sDate matches the whole day. Only
     * one row is returned, the one with the latest GlobalTime; the result is null when the day has
     * none.
     */
    public ArrayList<WaterMeasurements> getWaterData(String sDate, boolean isShowDeleted) {
        ArrayList<WaterMeasurements> list = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            String query = "SELECT  * FROM WaterMeasurements" +
                    " WHERE UserId = " + Constants.USER_ID +
                    (isShowDeleted ? "" : " and  ifNull(IsDeleted, 0) = 0 ") +
                    " AND strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', ?)" +
                    " Order By date(MeasurementDate) desc, GlobalTime desc  limit 1";

            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery(query, new String[]{sDate});
            list = getWaterMeasurements(cursor);
        } catch (Exception ex) {
            log.error(TAG + " getWaterData", ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    public int deleteWaterMeasurement(int waterMeasurementId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int count = 0;
        try {
            database = DatabaseManager.getInstance().openDatabase();

            cursor = database.query("WaterMeasurements",
                    new String[]{"MeasurementDate", "WaterMeasurementID", "WaterDetails", "Source"},
                    "WaterMeasurementID=? AND IsDeleted=0",
                    new String[]{String.valueOf(waterMeasurementId)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues cv = new ContentValues();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                // Rows are matched with a strict IsDeleted=0, so a NULL IsDeleted row is not found
                // here and the method returns 0, as it also does for an unknown or already deleted
                // id.
                WaterMeasurementDetails waterDetails = gson.fromJson(cursor.getString(cursor.getColumnIndex("WaterDetails")), WaterMeasurementDetails.class);
                ArrayList<WaterMeasurementDetail> waterMeasurementDetailList = waterDetails.getWaterMeasurementDetails();
                if (waterMeasurementDetailList != null) {
                    for (int j = 0; j < waterMeasurementDetailList.size(); j++) {
                        // Only details still active get deletion stamps, so details deleted
                        // earlier keep their own DeletedDate and GlobalTime.
                        if (waterMeasurementDetailList.get(j).isDeleted() == 0) {
                            Date d = new Date();
                            waterMeasurementDetailList.get(j).setDeleted(1);
                            waterMeasurementDetailList.get(j).setDeletedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(d));
                            waterMeasurementDetailList.get(j).setUpdatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(d));
                            waterMeasurementDetailList.get(j).setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(d));
                            waterMeasurementDetailList.get(j).setUpdatedSource(getUpdatedSourceWaterDetail(waterMeasurementDetailList.get(j).getSource()));

                        }
                    }


                    // The whole detail list is written back, deleted entries included, so the
                    // stored JSON keeps every detail with its flag.
                    cv.put("WaterDetails", gson.toJson(new WaterMeasurementDetails(waterMeasurementDetailList)));


                }

                // One Date feeds DeletedDate and GlobalTime so both columns describe the same
                // instant.
                Date d = new Date();
                String deletedDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(d);
                String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(d);

                cv.put("IsDeleted", 1);
                cv.put("DeletedDate", deletedDate);
                cv.put("GlobalTime", globalTime);
                cv.put("UpdatedSource", getUpdatedSource(cursor.getString(cursor.getColumnIndex("Source"))));
                // The update runs before manageHistory, because manageHistory re-reads the row and
                // must queue the deleted state.
                count = database.update("WaterMeasurements", cv, "WaterMeasurementID=?", new String[]{String.valueOf(waterMeasurementId)});
                if (count > 0) {
                    manageHistory(waterMeasurementId);
                    // Update device sync data
                    Date todayDate = new Date(System.currentTimeMillis());
                    // MeasurementDate and Source are read from this cursor, which still holds the
                    // values from before the update.
                    Date d2 = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(cursor.getString(cursor.getColumnIndex("MeasurementDate")));

                    String currentDate = Constants.DATE_FORMAT_YYYYMMDD.format(todayDate);
                    String measuredDate = Constants.DATE_FORMAT_YYYYMMDD.format(d2);
                    // Only days are compared, so a deletion reaches the device sync data only when
                    // the measurement falls on the current day.
                    if (currentDate.equals(measuredDate))
                        insertDeleteWaterDeviceSync(Constants.DATE_FORMAT_YYYYMMDD.format(todayDate), waterMeasurementDetailList, true);
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + "_deleteWaterMeasurement waterId:" + waterMeasurementId, e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * Adds individual or updated record to sync history
     *
     * @param waterMeasurementId id of the water measurement
     */
    public void manageHistory(int waterMeasurementId) {
        manageHistory(waterMeasurementId, 0);
    }

    /**
     * Adds individual or updated record to sync history
     *
     * @param waterMeasurementId id of the water measurement
     * @param isResync           value stored in the Resync column
     */
    public void manageHistory(int waterMeasurementId, int isResync) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            String query = "Select * from WaterMeasurements Where WaterMeasurementID=" + waterMeasurementId;
            cursor = database.rawQuery(query, null);
            String jsonString = CommonDataHelper.getJSONString(context, cursor, "WaterMeasurements");
            ContentValues cv = new ContentValues();
            cv.put("UserId", Constants.USER_ID);
            cv.put("TableName", "WaterMeasurements");
            cv.put("RecordData", jsonString);
            cv.put("Resync", isResync);
            database.insert("SynchronizationQueue", null, cv);
            cursor.close();
        } catch (Exception e) {
            log.error(TAG + "_manageHistory", e);
            Log.e(TAG, "_manageHistory" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * This method returns the water data of the last seven entries, oldest first
     */
    public ArrayList<WaterMeasurements> getWaterOverViewGraphData() {
        // The list is returned empty, never null, when there are no rows or the query fails.
        ArrayList<WaterMeasurements> overViewWeightList = new ArrayList<WaterMeasurements>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            int uid = Constants.USER_ID;
            database = DatabaseManager.getInstance().openDatabase();
            // The comments give each column's position in the result; the filter below also uses
            // COLUMNS[0].
            String[] COLUMNS = {
                    "MeasurementDate",//0
                    "WaterConsumed_ltr",//1
                    "WaterConsumed_floz",//2
            };

            // The query takes the newest seven rows, sorted newest first; rows without a
            // MeasurementDate and rows with a NULL IsDeleted are left out.
            cursor = database.query(
                    "WaterMeasurements",
                    COLUMNS,
                    "UserId= ? AND IncludeInGraph=1 AND IsDeleted=0 AND " + COLUMNS[0] + " IS NOT NULL",
                    new String[]{String.valueOf(Constants.USER_ID)},
                    null,
                    null,
                    "date(MeasurementDate) DESC, WaterMeasurementID DESC",
                    "7");

            if (cursor != null && cursor.getCount() > 0) {
                // Walking from the last row back to the first turns the descending result into
                // oldest-first order.
                cursor.moveToLast();
                // Getting object for last seven records
                while (!cursor.isBeforeFirst()) {
                    WaterMeasurements record = new WaterMeasurements();
                    record.setMeasurementDate(cursor.getString(cursor.getColumnIndex(COLUMNS[0])));
                    record.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex(COLUMNS[1])));
                    record.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex(COLUMNS[2])));

                    overViewWeightList.add(record);

                    cursor.moveToPrevious();
                }
            }
            cursor.close();
        } catch (Exception e) {
            log.error(TAG + "_getWaterOverViewGraphData", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return overViewWeightList;
    }


    public ArrayList<Long> getWaterDetailForDayGraph() {
        ArrayList<Long> graphData = new ArrayList<Long>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String query;
        try {
            database = DatabaseManager.getInstance().openDatabase();


            // strftime('%s') gives seconds since the epoch, read as UTC; times 1000 gives
            // milliseconds, e.g. 1600000000 becomes 1600000000000. Grouping by date yields at most
            // one timestamp per day, newest day first.
            query = "Select  strftime ('%s', MeasurementDate)*1000 as Date From WaterMeasurements" +
                    " where UserId = " + Constants.USER_ID +
                    "  and ifnull(IsDeleted,0) = 0 and ifnull(" + (Constants.isDisplayWaterUnitLiter() ? "WaterConsumed_ltr" : "WaterConsumed_floz") + ",0) > 0 " +
                    "group by date(MeasurementDate) Order By date(MeasurementDate) desc";


            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long date = cursor.getLong(cursor.getColumnIndex("Date"));
                    graphData.add(date);
                }
            }

        } catch (Exception e) {
            log.error(TAG + "_getWaterDetailForDayGraph() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return graphData;
    }

}
