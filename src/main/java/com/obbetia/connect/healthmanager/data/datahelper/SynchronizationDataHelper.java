package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the sync table names and the helpers that read, write and count sync history,
 * detail and queue records in the local database.
 */
public class SynchronizationDataHelper {

    private static final String TAG = "SynchronizationDataHelper";

    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);


    //Table Names of sync in local db
    private String sync_user = "User";
    private String sync_SystemSettings = "Settings";
    private String sync_Devices = "Devices";
    private String sync_GlucoseSettings = "GlucoseSettings";
    private String sync_ASSettings = "ASSettings";
    private String sync_DeviceClassDuration = "DeviceClassDurationSettings";

    private String sync_ScaleMeasuremant = "ScaleMeasurements";
    private String sync_BPMeasurements = "Measurements";
    private String sync_GlucoseMeasurement = "GlucoseMeasurements";
    private String sync_Medication = "Medication";
    private String sync_MasterMedication = "MedicationMaster";
    private String sync_MeasurementMedicationRef = "MeasurementMedicationRef";
    private String sync_LookupDetails = "LookupDetails";
    private String sync_LookUpMaster = "LookUpMaster";
    private String sync_BPInfo = "BPInfo";
    private String sync_ProductOverview = "ProductOverview";
    private String sync_ProductOverviewDetails = "ProductOverviewDetails";
    private String sync_ScaleInfo = "ScaleInfo";
    private String sync_GlucoseInfo = "GlucoseInfo";
    private String sync_SynchronizationQueue = "SynchronizationQueue";
    private String sync_SyncHistory = "SyncHistory";
    private String sync_SyncHistoryDetail = "SyncHistoryDetail";
    private String sync_SyncRecordHistory = "SyncRecordHistory";
    private String sync_DeviceClientDetails = "DeviceClientDetails";
    private String sync_DeviceClientRelationship = "DeviceClientRelationship";
    private String sync_ObbetiaDevices = "ObbetiaDevices";
    private String sync_ASMeasurementDetails = "ASMeasurementDetails";
    private String sync_ASMeasurements = "ASMeasurements";
    private String sync_SleepDetails = "SleepDetails";
    private String sync_SleepMaster = "SleepMaster";
    private String sync_ASDeviceSettings = "ASDeviceSettings";
    private String sync_POMeasurements = "POMeasurements";
    private String sync_MedicationTaken = "MedicationTaken";
    private String sync_GoalSettings = "GoalSettings";
    private String sync_UserComments = "UserComments";
    private String sync_PulseAreaMeasurements = "PulseMeasurements";
    private String sync_AdvancedScaleSettings = "AdvancedScaleSettings";
    private String sync_TemperatureSettings = "TemperatureSettings";
    private String sync_TemperatureMeasurements = "TemperatureMeasurements";
    private Context mContext;

    public SynchronizationDataHelper(Context context) {
        mContext = context;
    }


    public int insertSyncHistory(ContentValues newValues) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        long insertStatus = 0;
        try {
            // insert returns the new row id, or -1 on failure. An exception returns 0 instead.
            insertStatus = database.insert(sync_SyncHistory, null, newValues);
        } catch (Exception e) {
            log.error(TAG, "insertSyncHistory : " + e);
            return 0;
        } finally {

            // Every openDatabase is paired with one closeDatabase here. Callers rely on the
            // balance, so any new early return must still pass through this finally block.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return (int) insertStatus;
    }

    /**
     * Returns the newest StartTime among this user's SyncHistory rows with Status 5. When there is
     * no such row, or StartTime is null, it falls back to DatabaseManager.getLastDBSyncDate(). If
     * the query throws, it returns "".
     */
    public String getLastSynchronizationDateForUser() {
        String sLastSyncDateTime = "";
        Cursor mainCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // Get the latest sync date time.
            mainCursor = database.query(
                    sync_SyncHistory, new String[]{
                            "StartTime"}, "UserId=? AND Status=?", new String[]{
                            Constants.USER_ID + "",
                            "5"
                    }, null,
                    null, "StartTime DESC", "1");

            // moveToFirst on an empty cursor returns false. The getCount check below keeps the
            // read from happening in that case.
            mainCursor.moveToFirst();
            if (mainCursor.getCount() > 0) {
                String lastSyncDate = mainCursor.getString(mainCursor.getColumnIndex("StartTime"));

                if (lastSyncDate != null) {
                    sLastSyncDateTime = mainCursor.getString(mainCursor.getColumnIndex("StartTime"));
                } else {
                    sLastSyncDateTime = DatabaseManager.getLastDBSyncDate();
                }
            } else {
                sLastSyncDateTime = DatabaseManager.getLastDBSyncDate();
            }
            log.info(TAG, "Last " + TAG + " Date: " + sLastSyncDateTime);
            mainCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getLastSynchronizationDateForUser : " + e);
            log.error(TAG + ":getLastSynchronizationDateForUser" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sLastSyncDateTime;
    }

    /**
     * Starts from the fixed key set, so every known table reports 0 unless the queue has rows for
     * it. Queue counts overwrite those zeros. A TableName that is not in the fixed set is added as
     * a new key. Three queued "Measurements" rows give Measurements=3.
     */
    public HashMap<String, Integer> getTableRecordCountMap() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        HashMap<String, Integer> trackRecordMap = initializeRecordMap();
        try {
            String dbQuery = "select TableName,count(TableName) from " + sync_SynchronizationQueue
                    + " where UserId=" + Constants.USER_ID + " group by TableName";
            Cursor result = database.rawQuery(dbQuery, null);
            if (result.getCount() > 0) {
                while (result.moveToNext()) {
                    trackRecordMap.put(result.getString(result.getColumnIndex("TableName")), result.getInt(result.getColumnIndex("count(TableName)")));
                }
            }
            result.close();
        } catch (Exception e) {
            Log.e(TAG, "getTableRecordCountMap : " + e);
            log.error(TAG + ":getTableRecordCountMap" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return trackRecordMap;
    }

    /**
     * Keys must match the TableName values stored in the queue for a count to replace the 0. The
     * string literals are used exactly as they stand.
     */
    private HashMap<String, Integer> initializeRecordMap() {
        HashMap<String, Integer> mUploadMap = new HashMap<>();
        mUploadMap.put(sync_user, 0);
        mUploadMap.put("UserDevices", 0);
        mUploadMap.put(sync_SystemSettings, 0);
        mUploadMap.put(sync_ASSettings, 0);
        mUploadMap.put(sync_GlucoseSettings, 0);
        mUploadMap.put(sync_DeviceClassDuration, 0);
        mUploadMap.put(sync_DeviceClientRelationship, 0);
        mUploadMap.put(sync_DeviceClientDetails, 0);
        mUploadMap.put("ScaleMeasurement", 0);
        mUploadMap.put("GlucoseMeasurement", 0);
        mUploadMap.put(sync_BPMeasurements, 0);
        mUploadMap.put(sync_Medication, 0);
        mUploadMap.put(sync_MeasurementMedicationRef, 0);
        mUploadMap.put(sync_ASMeasurementDetails, 0);
        mUploadMap.put(sync_ASMeasurements, 0);
        mUploadMap.put(sync_SleepDetails, 0);
        mUploadMap.put(sync_SleepMaster, 0);
        mUploadMap.put(sync_ASDeviceSettings, 0);
        mUploadMap.put(sync_POMeasurements, 0);
        mUploadMap.put(sync_MedicationTaken, 0);
        mUploadMap.put(sync_PulseAreaMeasurements, 0);
        mUploadMap.put(sync_GoalSettings, 0);
        mUploadMap.put(sync_UserComments, 0);
        mUploadMap.put("DeviceClassConfiguration", 0);
        mUploadMap.put("UserProfilePicture", 0);
        mUploadMap.put("AdvancedScaleSettings", 0);
        mUploadMap.put("TemperatureSettings", 0);
        mUploadMap.put("TemperatureMeasurements", 0);
        mUploadMap.put("WaterMeasurements", 0);
        mUploadMap.put("WaterDeviceSettings", 0);
        mUploadMap.put("WaterSettings", 0);
        mUploadMap.put("ECGMeasurements", 0);
        return mUploadMap;
    }

    /**
     * Insert to sync history detail with initial upload status 1 for every table that has records
     *
     * @param trackRecordMap
     */
    public void insertTableSyncHistoryDetail(HashMap<String, Integer> trackRecordMap) {
        // Only tables with at least one queued record get a detail row. Each insert opens and
        // closes the database separately.
        Iterator<Map.Entry<String, Integer>> mllIterator = trackRecordMap.entrySet().iterator();
        while (mllIterator.hasNext()) {
            Map.Entry<String, Integer> mMap = mllIterator.next();
            if (mMap.getValue() > 0) {
                insertSyncHistoryDetail(getDefaultSyncHistoryDetailForUpload(mMap.getKey(), mMap.getValue()));
            }
        }
    }

    /**
     * The timestamp is in UTC with milliseconds, using the pattern yyyy-MM-dd'T'HH:mm:ss.SSS.
     */
    private ContentValues getDefaultSyncHistoryDetailForUpload(String tableName, int recordCount) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDate = simpleDateFormat.format(new Date());

        ContentValues cv = new ContentValues();
        cv.put("SyncHistoryId", Constants.SYNC_HISTORY_ID); // SyncHistory ID
        cv.put("UploadStartTime", currentDate); // Upload Started Time
        cv.put("UploadStatus", 1);
        cv.put("TableName", tableName);
        cv.put("UploadedRecords", recordCount);
        return cv;
    }

    private void insertSyncHistoryDetail(ContentValues values) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            long rowId = database.insert(sync_SyncHistoryDetail, null, values);
            // This is overwritten on every insert, so after a batch it holds the id of the last
            // row inserted. SQLiteDatabase.insert returns -1 when the insert fails.
            Constants.SYNC_HISTORY_DETAIL_ID = (int) rowId;
        } catch (Exception e) {
            Log.e(TAG, "insertSyncHistoryDetail : " + e);
            log.error(TAG + ":insertSyncHistoryDetail" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }


    public String getUploadRecordsFromSynchronizationQueue() {
        StringBuilder syncContentItems = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // Rows whose RecordData is null or empty are skipped, so they are neither uploaded nor
            // counted in lastSyncQueueID.
            cursor = database.rawQuery(
                    "select * from " + sync_SynchronizationQueue + " where UserId ="
                            + Constants.USER_ID + " AND ifNull(RecordData, '') <> '' ORDER BY ID ASC", null);

            // The builder is created only when rows exist. With no rows the method returns "[]".
            if (cursor.getCount() != 0) {
                syncContentItems = new StringBuilder();
            }

            // Rows arrive in ascending ID order, so after the loop lastSyncQueueID holds the
            // highest queue ID that was read. The delete in deleteRecordsFromSynchronizationQueue
            // uses ID <= that value, so rows queued after this read stay for the next run.
            while (cursor.moveToNext()) {
                Constants.lastSyncQueueID = cursor.getInt(cursor.getColumnIndex("ID"));
                // Every item is followed by a comma. Two rows give "{...},{...}," and the return
                // drops the final comma to give "[{...},{...}]".
                syncContentItems.append(String.format("%s,", getSyncDataList(cursor)));
            }
        } catch (Exception e) {
            log.error(TAG + ":getUploadRecordsFromSynchronizationQueue", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // closeDatabase is called whenever openDatabase succeeded, even if the query failed.
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // Drop the trailing comma of the last item
        return "[" + ((syncContentItems == null || syncContentItems.length() <= 1) ? "" : syncContentItems.toString().substring(0, syncContentItems.length() - 1)) + "]";
    }

    private String getSyncDataList(Cursor cursor) {
        // Produces {"TableName":"<TableName>","RecordData":"<RecordData>"} with both column values
        // inserted as they are.
        return "{\"TableName\":\"" + cursor.getString(cursor.getColumnIndex("TableName")) + "\",\"RecordData\":\"" + cursor.getString(cursor.getColumnIndex("RecordData")) + "\"}";
    }

    public int deleteRecordsFromSynchronizationQueue(int userID, String tableName, int lastSyncId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int effectedRows = 0;
        try {
            // Deletes only this user's rows for one table, up to and including lastSyncId. It
            // returns how many rows were removed, or 0 if the delete throws.
            effectedRows = database.delete(
                    sync_SynchronizationQueue, "UserId=? AND TableName=? AND ID <=?",
                    new String[]{String.valueOf(userID), tableName,
                            String.valueOf(lastSyncId)}
            );
        } catch (Exception e) {
            Log.e(TAG, "deleteRecordsFromSynchronizationQueue : " + e);
            log.error(TAG + ":deleteRecordsFromSynchronizationQueue" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return effectedRows;
    }

    /**
     * Updates every detail row for that history id and table. The return value is ignored, so a
     * miss is silent.
     */
    public void updateSyncHistoryDetail(ContentValues cv, int syncHistoryID, String tableName) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            database.update(sync_SyncHistoryDetail, cv, "SyncHistoryId=? AND TableName=?", new String[]{String.valueOf
                    (syncHistoryID), tableName});
        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistoryDetail : " + e);
            log.error(TAG + ":updateSyncHistoryDetail" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Builds an unclosed fragment that starts with "{". Each row adds "<name>LastCount":
     * <LastsyncHistoryID>, with a trailing comma. A Measurements row with 12 adds
     * "MeasurementsLastCount": 12,. With no rows the result is just "{", so the caller must finish
     * the object.
     */
    public String getDownloadRecordCounter() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        String sJsonCounter = "{";
        try {
            String[] columns = new String[]{"TableName", "LastsyncHistoryID"};
            cursor = database.query(sync_SyncRecordHistory, columns, "UserId=" + Constants.USER_ID, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // These two table names do not follow the <TableName>LastCount rule.
                    // UserProfilePicture maps to UserProfilePicLastCount, and
                    // TemperatureMeasurements maps to TemperatureMeasurementLastCount.
                    if (cursor.getString(cursor.getColumnIndex(columns[0])).equals("UserProfilePicture")) {
                        sJsonCounter = sJsonCounter + "\"UserProfilePicLastCount\": " + cursor.getString(cursor.getColumnIndex(columns[1])) + ",";
                    } else if (cursor.getString(cursor.getColumnIndex(columns[0])).equals("TemperatureMeasurements")) {
                        sJsonCounter = sJsonCounter + "\"TemperatureMeasurementLastCount\": " + cursor.getString(cursor.getColumnIndex(columns[1])) + ",";
                    } else {
                        sJsonCounter = sJsonCounter + "\"" + cursor.getString(cursor.getColumnIndex(columns[0])) + "LastCount\": " + cursor.getString(cursor.getColumnIndex(columns[1])) + ",";
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getDownloadRecordCounter : " + e);
            log.error(TAG + ":getDownloadRecordCounter" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sJsonCounter;
    }

    /**
     * Writes the download side of the detail row for one table. If a row for the history id and
     * table exists it is updated, which keeps its upload fields. Otherwise a new row is inserted.
     */
    public void insertSyncHistoryForDownload(String tableName, int downloadCount, Date downloadStartTime, int SyncHistoryId) {
        SQLiteDatabase database = null;
        Cursor detailCursor = null;
        try {
            // A null start time is logged and the method returns before the database is opened, so
            // nothing is written.
            if (downloadStartTime == null) {
                log.error(TAG + " insertSyncHistoryForDownload - SyncHistoryDetail update failed because downloadStartTime is null, downloadStartTime:" + downloadStartTime + ", tableName:" + tableName + ", downloadRecords:" + downloadCount + ", SyncHistoryId:" + SyncHistoryId);
                return;
            }
            database = DatabaseManager.getInstance().openDatabase();
            // The existence check uses the SyncHistoryId argument, while the written row and the
            // update filter use Constants.SYNC_HISTORY_ID.
            detailCursor = database.query(sync_SyncHistoryDetail, null, "SyncHistoryId" + "=?" + " AND " + "TableName" + "=?", new String[]{String.valueOf(SyncHistoryId), tableName}, null, null, null);
            ContentValues cv = new ContentValues();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            cv.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
            cv.put("DownloadStartTime", simpleDateFormat.format(downloadStartTime));
            cv.put("DownloadEndTime", simpleDateFormat.format(new Date()));
            cv.put("DownloadStatus", 5);
            cv.put("TableName", tableName);
            cv.put("DownloadedRecords", downloadCount);
            if (detailCursor != null && detailCursor.getCount() > 0) {
                database.update(sync_SyncHistoryDetail, cv, "SyncHistoryId" + "=?" + " AND " + "TableName" + "=?",
                        new String[]{Constants.SYNC_HISTORY_ID + "", tableName});
            } else {
                database.insert(sync_SyncHistoryDetail, null, cv);
            }
        } catch (Exception e) {
            Log.e(TAG, "insertSyncHistoryForDownload : " + e);
            log.error(TAG + ":insertSyncHistoryForDownload - error:" + e.getMessage());
        } finally {
            if (detailCursor != null && !detailCursor.isClosed()) {
                detailCursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Tries the ISO-style pattern first, then yyyy-MMM-dd HH:mm:ssZ. If both fail it uses the
     * current time, so the result is never null.
     */
    private Date getGlobalDateTime(String row_date) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale());
        format1.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dt1 = null;
        try {
            dt1 = format1.parse(row_date);
        } catch (ParseException e) {
            try {
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ", Constants.getLocale());
                format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                dt1 = format2.parse(row_date);
            } catch (ParseException e1) {
                dt1 = new Date();
            }
        }
        return dt1;
    }

}
