/*
 * Merges synchronization downloads into local SQLite tables and keeps the sync bookkeeping:
 * per-run SyncHistory and SyncHistoryDetail rows, SyncRecordHistory download counters, and
 * SynchronizationQueue rows that are read out as a JSON array for upload and then deleted up to
 * the highest ID read. Most merges match records by Source, overwrite a row only when the incoming
 * GlobalTime is strictly later, and insert unknown records unless they are flagged deleted.
 * Reference tables are instead upserted by id with no time check. Database access pairs
 * DatabaseManager open and close calls, and nested lookups reopen it while the caller still holds
 * it. Constants fields carry the user id, run ids and refresh flags.
 */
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
import com.obbetia.connect.healthmanager.core.json.ObbetiaDevices;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.Devices;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.TemperatureSettings;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.dalnenor.bleapi.enums.POMeasurements;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.json.UserComments;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.json.LookUpMaster;
import com.obbetia.connect.healthmanager.core.json.LookupDetails;
import com.obbetia.connect.healthmanager.core.json.MasterMedication;
import com.obbetia.connect.healthmanager.core.json.MeasurementMedicationRef;
import com.obbetia.connect.healthmanager.core.json.AppConfig;
import com.obbetia.connect.healthmanager.core.json.BPInfo;
import com.obbetia.connect.healthmanager.core.json.GlucoseInfo;
import com.obbetia.connect.healthmanager.core.json.LegalInformation;
import com.obbetia.connect.healthmanager.core.json.ProductOverview;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewDetails;
import com.obbetia.connect.healthmanager.core.json.ScaleInfo;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.core.json.DeviceClassConfiguration;
import com.obbetia.connect.healthmanager.core.json.PulseMeasurements;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurementsForSync;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import java.util.Arrays;
import java.util.List;

/**
 * Database helpers that write synchronized product, device, legal and
 * configuration records, and update the sync history table.
 */
/**
 * Handles sync data for all tables
 */
/**
 * Holds the sync table names and the helpers that read, write and count sync history,
 * detail and queue records in the local database.
 */
public class SynchronizationDataHelper {

    /**
     * Used as the Android Log tag and as the prefix of most slf4j messages in this class, so log
     * lines from every method can be filtered on one string.
     */
    private static final String TAG = "SynchronizationDataHelper";

    /**
     * slf4j logger kept alongside android.util.Log; most failures are reported to both. It is an
     * instance field, so each helper object obtains it from the logger factory when it is
     * constructed.
     */
    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);


    //Table Names of sync in local db
    private String sync_user = "User";
    /**
     * Local table names used as SQL identifiers in the insert, update and query calls. Several
     * also act as keys of the upload count map built by initializeRecordMap. There they have to
     * equal the TableName text stored in SynchronizationQueue rows, or the counts land on a new
     * key instead of the preset one.
     */
    private String sync_SystemSettings = "Settings";
    private String sync_Devices = "Devices";
    private String sync_GlucoseSettings = "GlucoseSettings";
    //Table for Synchronization
    private String sync_ASSettings = "ASSettings";
    private String sync_DeviceClassDuration = "DeviceClassDurationSettings";

    /**
     * Name of the local scale table. The upload map, SyncRecordHistory and insertSyncRecordHistory
     * use the singular 'ScaleMeasurement' for the same data, so this field serves only as a table
     * name in queries and writes.
     */
    private String sync_ScaleMeasuremant = "ScaleMeasurements";
    /**
     * The blood pressure readings live in a table called 'Measurements'. The same text is the
     * upload map key and the SyncRecordHistory table name, and getBPMeasurementID queries this
     * table for its MeasurementID column.
     */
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
    /**
     * SynchronizationQueue holds pending uploads (UserId, TableName, RecordData, ID). SyncHistory
     * holds one row per run, SyncHistoryDetail one row per run and table, and SyncRecordHistory
     * the per-table LastsyncHistoryID counters that getDownloadRecordCounter reports.
     */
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
    /**
     * Read only when a row is serialised for the sync queue through
     * CommonDataHelper.getJSONString, in glucoseManageHistory and manageSyncQueue.
     */
    private Context mContext;

    /**
     * Only stores the context. No table is touched here; each method opens the shared database
     * itself when it runs.
     */
    public SynchronizationDataHelper(Context context) {
        mContext = context;
    }


    /**
     * Inserts one SyncHistory row from the caller's values and returns the new row id narrowed to
     * int. SQLiteDatabase.insert reports a rejected row as -1, and an exception makes this method
     * return 0, so any result below 1 means no row was written.
     */
    public int insertSyncHistory(ContentValues newValues) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        long insertStatus = 0;
        try {
            insertStatus = database.insert(sync_SyncHistory, null, newValues);
        } catch (Exception e) {
            log.error(TAG, "insertSyncHistory : " + e);
            return 0;
        } finally {

            // Each openDatabase call in this class is matched by one closeDatabase call. The
            // isOpen check skips the release when the handle is already closed, and the finally
            // block runs even after the early return in the catch block.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return (int) insertStatus;
    }

    /**
     * Returns the StartTime of the current user's newest SyncHistory row with Status 5. When no
     * such row exists, or its StartTime is null, the value comes from
     * DatabaseManager.getLastDBSyncDate() instead. If the query throws, the empty string set at
     * the start is returned.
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

            // moveToFirst runs before the count check. On an empty cursor it simply returns false
            // without error, and the else branch supplies the fallback date.
            mainCursor.moveToFirst();
            if (mainCursor.getCount() > 0) {
                // The ORDER BY compares StartTime as text, so newest-first order holds only while
                // every stored value uses the same year-first, fixed-width format.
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
     * Counts the current user's queued rows per TableName and writes each count over the
     * zero-filled map from initializeRecordMap, so every preset key is present even when nothing
     * is queued. A TableName that is not a preset key is added as an extra key. Example: three
     * queued 'Measurements' rows and one 'User' row give Measurements=3, User=1 and 0 for every
     * other key. On a query failure the map is returned with the counts set before the exception.
     */
    public HashMap<String, Integer> getTableRecordCountMap() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        HashMap<String, Integer> trackRecordMap = initializeRecordMap();
        try {
            // The count is read back below by the column name 'count(TableName)', which SQLite
            // derives from the expression text. Changing this select list therefore means changing
            // the getColumnIndex call as well.
            String dbQuery = "select TableName,count(TableName) from " + sync_SynchronizationQueue
                    + " where UserId=" + Constants.USER_ID + " group by TableName";
            Cursor result = database.rawQuery(dbQuery, null);
            if (result.getCount() > 0) {
                while (result.moveToNext()) {
                    // A TableName that is already a key replaces its preset 0; any other name adds
                    // a new entry to the map.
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
     * Builds the zero-filled key set used to report upload progress. Most keys come from the
     * table-name fields, but several are literals that differ from the local table names, such as
     * 'ScaleMeasurement', 'GlucoseMeasurement' and 'UserDevices'. These literals follow the
     * TableName values used in the sync queue; glucoseManageHistory, for example, enqueues glucose
     * rows under 'GlucoseMeasurement'. A new map is returned on every call.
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
        // HashMap iteration order is unspecified, so detail rows are created in no fixed table
        // order. Only entries with a positive count get a row, so a table with nothing queued
        // leaves no SyncHistoryDetail row for this run.
        Iterator<Map.Entry<String, Integer>> mllIterator = trackRecordMap.entrySet().iterator();
        while (mllIterator.hasNext()) {
            Map.Entry<String, Integer> mMap = mllIterator.next();
            if (mMap.getValue() > 0) {
                // Each call overwrites Constants.SYNC_HISTORY_DETAIL_ID, so after the loop it
                // holds the id of whichever detail row was inserted last.
                insertSyncHistoryDetail(getDefaultSyncHistoryDetailForUpload(mMap.getKey(), mMap.getValue()));
            }
        }
    }

    /**
     * Builds an upload detail row bound to the current Constants.SYNC_HISTORY_ID, with
     * UploadStatus 1, the queued record count and the current time. The start time uses the same
     * UTC, millisecond-precision pattern that updateSyncHistory and insertSyncHistoryForDownload
     * write.
     */
    private ContentValues getDefaultSyncHistoryDetailForUpload(String tableName, int recordCount) {
        // SimpleDateFormat is not thread-safe, so a new instance is built on each call. Setting
        // UTC keeps the stored text the same whatever zone the device is in.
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

    /**
     * Inserts one detail row and publishes its row id in Constants.SYNC_HISTORY_DETAIL_ID. A
     * rejected insert stores -1 there, while an exception leaves the previous value untouched.
     */
    private void insertSyncHistoryDetail(ContentValues values) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            long rowId = database.insert(sync_SyncHistoryDetail, null, values);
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


    /**
     * Serialises the current user's queued rows that have non-empty RecordData into a JSON array
     * text of {TableName, RecordData} objects, in ascending ID order. While reading, it records
     * the highest ID seen in Constants.lastSyncQueueID. That value is a bound suited to the 'ID
     * <=' deletes further down. An empty queue, or a failure before any row is appended, gives
     * '[]'.
     */
    public String getUploadRecordsFromSynchronizationQueue() {
        StringBuilder syncContentItems = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // ifNull(RecordData, '') <> '' excludes both NULL and empty payloads, so such rows are
            // never uploaded and their IDs never reach lastSyncQueueID.
            cursor = database.rawQuery(
                    "select * from " + sync_SynchronizationQueue + " where UserId ="
                            + Constants.USER_ID + " AND ifNull(RecordData, '') <> '' ORDER BY ID ASC", null);

            if (cursor.getCount() != 0) {
                syncContentItems = new StringBuilder();
            }

            while (cursor.moveToNext()) {
                // Rows arrive ordered by ID, so the last assignment leaves the largest ID read.
                // Rows queued after this query get larger IDs and therefore survive a delete
                // bounded by this value.
                Constants.lastSyncQueueID = cursor.getInt(cursor.getColumnIndex("ID"));
                // Every item is followed by a comma. Example: two rows produce '{A},{B},', which
                // the return statement turns into '[{A},{B}]'.
                syncContentItems.append(String.format("%s,", getSyncDataList(cursor)));
            }
        } catch (Exception e) {
            log.error(TAG + ":getUploadRecordsFromSynchronizationQueue", e);
        } finally {
            // The cursor and database are released here whether or not serialisation failed. The
            // database check omits isOpen, so the release happens whenever a handle was obtained.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // Drop the trailing comma of the last item
        return "[" + ((syncContentItems == null || syncContentItems.length() <= 1) ? "" : syncContentItems.toString().substring(0, syncContentItems.length() - 1)) + "]";
    }

    /**
     * Builds one queue item by string concatenation. RecordData is placed between double quotes
     * exactly as stored, with no escaping added here, so any quotes or backslashes inside it pass
     * into the output unchanged.
     */
    private String getSyncDataList(Cursor cursor) {
        return "{\"TableName\":\"" + cursor.getString(cursor.getColumnIndex("TableName")) + "\",\"RecordData\":\"" + cursor.getString(cursor.getColumnIndex("RecordData")) + "\"}";
    }

    /**
     * Removes one table's queued rows for a user whose ID is at most lastSyncId, and returns how
     * many were removed (0 on error). Paired with the ID recorded by
     * getUploadRecordsFromSynchronizationQueue, it clears the rows that were read and leaves newer
     * ones queued. deleteFailedTableRecords runs the same delete.
     */
    public int deleteRecordsFromSynchronizationQueue(int userID, String tableName, int lastSyncId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int effectedRows = 0;
        try {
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
     * Writes cv into the detail row that matches both the run id and the table name. A missing row
     * is not created, and the count of changed rows is discarded, so callers cannot tell whether
     * anything was updated.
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
     * Returns the start of a JSON object with one key '<TableName>LastCount' per SyncRecordHistory
     * row of the current user, holding the stored LastsyncHistoryID. Example: a row
     * ('Measurements', 42) appends '"MeasurementsLastCount": 42,'. The text keeps its trailing
     * comma and has no closing brace; with no rows it is just '{'.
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
                    // Two tables get keys that are not simply the table name plus 'LastCount':
                    // UserProfilePicture reports as UserProfilePicLastCount, and
                    // TemperatureMeasurements as TemperatureMeasurementLastCount.
                    if (cursor.getString(cursor.getColumnIndex(columns[0])).equals("UserProfilePicture")) {
                        sJsonCounter = sJsonCounter + "\"UserProfilePicLastCount\": " + cursor.getString(cursor.getColumnIndex(columns[1])) + ",";
                    } else if (cursor.getString(cursor.getColumnIndex(columns[0])).equals("TemperatureMeasurements")) {
                        sJsonCounter = sJsonCounter + "\"TemperatureMeasurementLastCount\": " + cursor.getString(cursor.getColumnIndex(columns[1])) + ",";
                    } else {
                        // The counter is appended without quotes, so a numeric LastsyncHistoryID
                        // becomes a bare JSON number. A NULL counter is appended as the text null,
                        // because Java string concatenation turns a null reference into that word.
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
     * Records the download result for one table of the current run. With a null start time it only
     * logs and returns. Otherwise it looks for a detail row keyed by SyncHistoryId and the table,
     * then updates it or inserts one with DownloadStatus 5, the UTC start and end times and the
     * downloaded count. The values and the update's where clause use Constants.SYNC_HISTORY_ID, so
     * the argument has to equal it for the lookup and the write to address the same row.
     */
    public void insertSyncHistoryForDownload(String tableName, int downloadCount, Date downloadStartTime, int SyncHistoryId) {
        SQLiteDatabase database = null;
        Cursor detailCursor = null;
        try {
            if (downloadStartTime == null) {
                log.error(TAG + " insertSyncHistoryForDownload - SyncHistoryDetail update failed because downloadStartTime is null, downloadStartTime:" + downloadStartTime + ", tableName:" + tableName + ", downloadRecords:" + downloadCount + ", SyncHistoryId:" + SyncHistoryId);
                return;
            }
            database = DatabaseManager.getInstance().openDatabase();
            // An upload detail row for this table, created earlier in the run by
            // insertTableSyncHistoryDetail, is found here. That row then gets the download columns
            // added instead of a second row being inserted.
            detailCursor = database.query(sync_SyncHistoryDetail, null, "SyncHistoryId" + "=?" + " AND " + "TableName" + "=?", new String[]{String.valueOf(SyncHistoryId), tableName}, null, null, null);
            ContentValues cv = new ContentValues();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            cv.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
            // Both times are formatted in UTC with milliseconds. DownloadEndTime is the moment
            // this method runs, so the recorded span ends when the table's result is logged.
            cv.put("DownloadStartTime", simpleDateFormat.format(downloadStartTime));
            cv.put("DownloadEndTime", simpleDateFormat.format(new Date()));
            cv.put("DownloadStatus", 5);
            cv.put("TableName", tableName);
            cv.put("DownloadedRecords", downloadCount);
            // The update sets only the download fields, the table name and the run id, so an
            // existing row keeps its upload columns.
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
     * Parses a GlobalTime as UTC, first with 'yyyy-MM-dd'T'HH:mm:ss' and then with 'yyyy-MMM-dd
     * HH:mm:ssZ', and returns the current time when neither fits. SimpleDateFormat.parse(String)
     * stops at the end of the pattern and ignores trailing text, so '...T10:00:00.123' parses with
     * the first pattern and loses its milliseconds.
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
                // Falling back to now makes an unreadable value look current. In
                // insertUserDetails, an unreadable stored time therefore blocks any incoming time
                // earlier than the moment of the call, while an unreadable incoming time wins over
                // any stored time in the past.
                dt1 = new Date();
            }
        }
        return dt1;
    }

	/**
	 * Updates the stored user when the response carries a newer global time.
	 *
	 * @param ResponseSystemSettings user details from the sync response
	 */
	public void insertUserDetails(final UserDetails ResponseSystemSettings) throws ParseException {
		// Updates, but never inserts, the User row matched by Source. Only a response GlobalTime
		// strictly later than the stored one triggers the write. That write also copies name,
		// initials, heights, gender and DOB into Constants and raises isUserDetailsNeedToUpdate.
		// Any exception, including from the DOB parse, is logged and leaves the row unchanged.
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.rawQuery("Select * From "
					+ sync_user + " where Source=?",
					new String[]{String.valueOf(ResponseSystemSettings.getSource())});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date present = new Date();
				// This formatter only writes the new GlobalTime, in UTC without milliseconds; the
				// comparison itself goes through getGlobalDateTime.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date responseGlobalDate = getGlobalDateTime(ResponseSystemSettings.getGlobalTime());
				Date serverGlobalDate = getGlobalDateTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
				// The comparison is strictly greater, so an equal timestamp leaves the stored
				// profile unchanged.
				if (responseGlobalDate.getTime() > serverGlobalDate.getTime()) {
					ContentValues values = new ContentValues();
					// DOB is parsed with the device's default locale and time zone, unlike the UTC
					// global times. The Calendar fields set below remove its time of day.
					SimpleDateFormat originalformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					Date date = originalformat.parse(ResponseSystemSettings.getDOB());
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// Calendar.HOUR is the 12-hour field, so clearing it leaves the AM/PM half as
					// it was: 09:30 becomes 00:00 and 15:30 becomes 12:00 once the minutes are
					// cleared too.
					cal.set(Calendar.HOUR, 0);
					// set minutes, seconds and milliseconds to zero
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					Date response = new Date(cal.getTimeInMillis());
					values.put("FirstName", ResponseSystemSettings.getFirstName());
					values.put("LastName", ResponseSystemSettings.getLastName());
					values.put("Initials", ResponseSystemSettings.getInitials());
					values.put("Gender", ResponseSystemSettings.getGender());
					// DOB is stored as epoch milliseconds converted to a double by the + 0.0; for
					// example, a count of 1000 is put as the Double 1000.0.
					values.put("DOB", Long.valueOf(response.getTime()) + 0.0);
					values.put("HeightCM", ResponseSystemSettings.getHeightCm());
					values.put("HeightFeet", ResponseSystemSettings.getHeightFeet());
					values.put("HeightInch", ResponseSystemSettings.getHeightInch());
					values.put("EMailId", ResponseSystemSettings.getEmail());
					values.put("IsNewRecord", ResponseSystemSettings.getIsNewRecord());
					values.put("IsReceiveNewsLetters", ResponseSystemSettings.isReceiveNewsLetters());
					values.put("ReceiveNewsLettersGlobalTime", ResponseSystemSettings.getReceiveNewsLettersGlobalTime());
					values.put("NewsletterStatus", ResponseSystemSettings.getNewsletterStatus());
					values.put("IsEmailVerified", ResponseSystemSettings.getIsEmailVerified());
					values.put("GDPRAcceptedDateTime", ResponseSystemSettings.getGDPRAcceptedDateTime());
					values.put("GDPRAcceptedPlatform", ResponseSystemSettings.getGDPRAcceptedPlatform());
					values.put("IsGDPRAccepted", ResponseSystemSettings.getIsGDPRAccepted());
					values.put("IsGuestUser",ResponseSystemSettings.getIsGuestUser());
					// GlobalTime is set to the local now rather than the response's value.
					// Afterwards, any response stamped earlier than this moment is treated as
					// older and ignored.
					values.put("GlobalTime", sdf.format(present));
					values.put("UpdatedDate", present.getTime());
					values.put("Source", ResponseSystemSettings.getSource());
					values.put("UpdatedSource", ResponseSystemSettings.getUpdatedSource());


					// These Constants fields change only in the newer-response branch, so the
					// in-memory profile matches the row written below.
					Constants.FIRST_NAME = ResponseSystemSettings.getFirstName();
					Constants.LAST_NAME = ResponseSystemSettings.getLastName();
					Constants.INITIALS = ResponseSystemSettings.getInitials();
					Constants.HeightCM = ResponseSystemSettings.getHeightCm();
					Constants.HeightFeet = ResponseSystemSettings.getHeightFeet();
					Constants.HeightInch = ResponseSystemSettings.getHeightInch();
					Constants.Gender = ResponseSystemSettings.getGender();
					Constants.isUserDetailsNeedToUpdate = true;
					// Constants.DOB is formatted with milliseconds in the device zone, the same
					// zone in which DOB was parsed. Locale.US keeps the digits ASCII whatever the
					// device language.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
					Constants.DOB = format.format(response);
					log.debug(TAG, "DOB : " + Constants.DOB);
					// The update is keyed by Source alone, the same key used for the lookup above.
					sqLiteDatabase.update(sync_user, values, "Source=?",
							new String[]{String.valueOf(ResponseSystemSettings.getSource())});
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "insertUserDetails : " + e);
			log.error(TAG+":insertUserDetails"+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * SystemSettings Response
	 *
	 * @param ResponseSystemSettings settings from the sync response
	 */
	public void insertSettings(final Settings ResponseSystemSettings) {
		// Updates, never inserts, the current user's Settings row matched by Source when the
		// response GlobalTime is strictly later. Alongside the row, it copies the date, time and
		// metric formats and the first day of week into Constants, so they apply without
		// re-reading the table. The stored GlobalTime is cut to 19 characters before parsing,
		// which drops milliseconds and any zone text.
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.rawQuery("Select * From "
					+ sync_SystemSettings + " where Source =?"
					+ " and UserId = " + Constants.USER_ID,
					new String[]{String.valueOf(ResponseSystemSettings.getSource())});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				Date present = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.getLocale());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date dateToApp = null;
				Date dateToServer = null;
				try {
					// Example: a stored '...T10:00:00.500' is cut to '...T10:00:00'. A response
					// from the same second is then not newer and does not overwrite the row.
					dateToApp = sdf.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
					dateToServer = sdf.parse(ResponseSystemSettings.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertSettings()"+e.getMessage());
					log.error("insertSettings() - "+e.getMessage());
				}
				if (dateToServer.getTime() > dateToApp.getTime()) {
					values.put("DateFormat", ResponseSystemSettings.getDateFormat());
					Constants.DATE_FORMAT = ResponseSystemSettings.getDateFormat();
					values.put("TimeFormat", ResponseSystemSettings.getTimeFormat());
					Constants.TIME_FORMAT = ResponseSystemSettings.getTimeFormat();
					values.put("MetricFormat", ResponseSystemSettings.getMetricFormat());
					Constants.METRIC_FORMAT = ResponseSystemSettings.getMetricFormat();
					values.put("FirstDayOfWeek", ResponseSystemSettings.getFirstDayOfWeek());
					Constants.FIRST_DAY_OF_WEEK = ResponseSystemSettings.getFirstDayOfWeek();
					values.put("Source", ResponseSystemSettings.getSource());
					// GlobalTime and UpdatedDate both become the local now in UTC, so the row will
					// look newer than any response stamped before this call.
					values.put("GlobalTime", sdf.format(present));
					values.put("UpdatedSource", ResponseSystemSettings.getUpdatedSource());
					values.put("CreatedDate", ResponseSystemSettings.getCreatedDate());
					values.put("UpdatedDate", sdf.format(present));
					values.put("Revision", ResponseSystemSettings.getRevision());
					values.put("IsDeleted", ResponseSystemSettings.getIsDeleted());
					values.put("IsNewRecord", ResponseSystemSettings.getIsNewRecord());
					// The update matches on Source only, although the lookup also filtered on
					// UserId.
					sqLiteDatabase.update(sync_SystemSettings, values, "Source=?",
							new String[]{String.valueOf(ResponseSystemSettings.getSource())});
				}
			}
			cursor.close();
		} catch (Exception e) {
			log.error(TAG+":insertSettings"+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Insert devices response
	 *
	 * @param ResponseDevices devices from the sync response
	 */
	public void insertDevices(final ArrayList<Devices> ResponseDevices) {
		// Upserts the device catalogue keyed by DeviceID, with no GlobalTime check and no user
		// filter. Each row's ShowDevice is true only for a device that is not deleted and is
		// flagged as an Android device. CreatedDate is reformatted from the 'T' form to
		// 'yyyy-MM-dd HH:mm:ss' in the default zone, so only the separator changes.
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			SimpleDateFormat originalformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			for (int i = 0; i < ResponseDevices.size(); i++) {
				Devices obj = ResponseDevices.get(i);

				// A device with this particular name that arrives deleted is turned back into a
				// live Android device before the row is built. It is therefore stored with
				// ShowDevice true instead of hidden.
				if (obj.getDeviceName().equalsIgnoreCase("AW85") && obj.isIsDeleted()){
					obj.setIsDeleted(false);
					obj.setIsAndroidDevice(true);
				}
				Date date = null;
				try {
					// If CreatedDate cannot be parsed, date stays null and sdf.format(date) below
					// throws. The outer catch logs that exception, and the remaining devices in
					// the list are not processed.
					date = originalformat.parse(obj.getCreatedDate());
				} catch (ParseException e) {
					log.error(TAG, "insertDevices", e);
				}
				ContentValues devices = new ContentValues();
				devices.put("DeviceID", obj.getDeviceId());
				devices.put("DeviceClassId", obj.getDeviceClassId());
				devices.put("DeviceName", obj.getDeviceName());
				// Only device ids 63 and 64 get a default when Unit is missing. For any other id
				// the Unit column is left out of the values, so an update keeps the stored unit
				// and an insert leaves the column at its default.
				if (obj.getUnit() == null) {
					if (obj.getDeviceId() == 63) {
						devices.put("Unit", "mg_dL");
					} else if (obj.getDeviceId() == 64) {
						devices.put("Unit", "mmol_L");
					}
				} else {
					devices.put("Unit", obj.getUnit());
				}
				devices.put("NoOfSupportedUsers", obj.getNoOfSupportedUsers());
				devices.put("Sequence", obj.getSequence());
				devices.put("CreatedDate", sdf.format(date));
				// Deleted devices stay in the table as rows and are hidden through ShowDevice
				// rather than removed.
				if (obj.isIsDeleted() || !obj.isIsAndroidDevice()) {
					devices.put("ShowDevice", false);
				} else {
					devices.put("ShowDevice", true);
				}
				// DeviceID is concatenated into the selection. Each device costs one query,
				// followed by either an update or an insert.
				Cursor cursor = sqLiteDatabase.query(sync_Devices, null, "DeviceID=" + obj.getDeviceId(), null, null, null, null);
				if (cursor.getCount() > 0) {
					sqLiteDatabase.update(sync_Devices, devices, "DeviceID=" + obj.getDeviceId(), null);
				} else {
					sqLiteDatabase.insert(sync_Devices, null, devices);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertDevices : " + e);
			log.error(TAG+":insertDevices"+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	/**
	 * Upserts records keyed by ID with no GlobalTime comparison. An existing row is always
	 * overwritten, and deleted records are inserted like any other. Nothing is filtered by user.
	 */
	public void insertObbetiaDevices(final ArrayList<ObbetiaDevices> ResponseDevices) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			for (int i = 0; i < ResponseDevices.size(); i++) {
				ObbetiaDevices obj = ResponseDevices.get(i);
				ContentValues values = new ContentValues();
				values.put("DeviceClass", obj.getDeviceClass());
				values.put("DeviceCategory", obj.getDeviceCategory());
				values.put("DeviceName", obj.getDeviceName());
				values.put("CreatedDate", obj.getCreatedDate());
				values.put("UpdatedDate", obj.getUpdatedDate());
				values.put("Revision", obj.getRevision());
				values.put("DeletedDate", obj.getDeletedDate());
				values.put("IsDeleted", obj.isIsDeleted());
				values.put("GlobalTime", obj.getGlobalTime());
				values.put("IsNewRecord", obj.isIsNewRecord());
				values.put("Source", obj.getSource());
				values.put("UpdatedSource", obj.getUpdatedSource());
				Cursor cursor = sqLiteDatabase.query(sync_ObbetiaDevices, null, "ID=" + obj.getID(), null, null, null, null);
				if (cursor.getCount() > 0) {
					sqLiteDatabase.update(sync_ObbetiaDevices, values, "ID=" + obj.getID(), null);
				} else {
					// ID is added to the values only for the insert; in the update branch the
					// where clause already fixes it.
					values.put("ID", obj.getID());
					sqLiteDatabase.insert(sync_ObbetiaDevices, null, values);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertObbetiaDevices : " + e);
			log.error(TAG+":insertObbetiaDevices"+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	/**
	 * Merges device relationship records for the current user, matched by Source. The stored and
	 * incoming GlobalTime may each be in ISO ('T') or space-separated form, and each is parsed
	 * with the matching UTC pattern. A strictly newer record overwrites the row; an unknown one is
	 * inserted unless it is flagged deleted.
	 */
	public void insertDeviceClientRelationship(final ArrayList<DeviceClientRelationship> responseDeviceClientRelationship) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			for (int i = 0; i < responseDeviceClientRelationship.size(); i++) {
				DeviceClientRelationship model = responseDeviceClientRelationship.get(i);
				Cursor cursor = sqLiteDatabase.rawQuery("Select * From "
						+ sync_DeviceClientRelationship + " where Source=?"
						+ " and UserId = "
						+ Constants.USER_ID, new String[]{String.valueOf(model.getSource())});
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					SimpleDateFormat originalformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					originalformat.setTimeZone(TimeZone.getTimeZone("UTC"));
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date dateToApp = null;
					Date dateToServer = null;
					try {
						// Only the stored value is cut to 19 characters. The incoming one is
						// parsed as it is, and parse() ignores anything after the seconds.
						// Example: a stored 'yyyy-MM-dd HH:mm:ss.SSS' value loses '.SSS' and,
						// having no 'T', goes to the space pattern.
						String s = cursor.getString(cursor.getColumnIndex("GlobalTime"));
						s = s.substring(0, 19);
						if (s.contains("T")) {
							dateToApp = originalformat.parse(s);
						} else {
							dateToApp = sdf.parse(s);
						}
						String s1 = model.getGlobalTime();
						if (s1.contains("T")) {
							dateToServer = originalformat.parse(s1);
						} else {
							dateToServer = sdf.parse(s1);
						}
					} catch (ParseException e) {
						Log.e(TAG, "insertDeviceClientRelationship()"+e.getMessage());
						log.error("insertDeviceClientRelationship() - "+e.getMessage());
					}
					if (dateToServer.getTime() > dateToApp.getTime()) {
						ContentValues values1 = getDeviceClientRelationshipContentValues(model);
						// The update is keyed by Source alone, while the lookup also required the
						// current user.
						sqLiteDatabase.update(sync_DeviceClientRelationship,
								values1,
								"Source=?", new String[]{String.valueOf(model.getSource())});
					}
				} else {
					// Deleted records are skipped only when no local row exists. An existing row
					// still receives a newer deleted state through the update branch.
					if (!model.isIsDeleted()) {
						ContentValues values = getDeviceClientRelationshipContentValues(model);
						sqLiteDatabase.insert(
								sync_DeviceClientRelationship, null, values);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientRelationship()"+e.getMessage());
			log.error("insertDeviceClientRelationship() - "+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Maps a relationship model to its columns and sets UserId from Constants.USER_ID, whatever
	 * user the model came with. Getter and column names differ in several places: getScaleVersion
	 * fills ScaleFirmwareVersion, getFirmwareVersion fills BTFirmwareVersion, getCreatedTime fills
	 * CreatedDate and getNoOfUsers fills NoOfCreatedUsers.
	 */
	private ContentValues getDeviceClientRelationshipContentValues(DeviceClientRelationship model) {
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("DeviceId", model.getDeviceId());
		values.put("UDID", model.getUdid());
		values.put("DeviceName", model.getDeviceName());
		values.put("RSSI", model.getRssi());
		values.put("ScaleFirmwareVersion", model.getScaleVersion());
		values.put("BTFirmwareVersion", model.getFirmwareVersion());
		values.put("BetteryLevel", model.getBetteryLevel());
		values.put("Unit", model.getDeviceUnit());
		values.put("NoOfCreatedUsers", model.getNoOfUsers());
		values.put("AdvPackagesTimeInterval", model.getAdvPackagesTimeInterval());
		values.put("TXPower", model.getTxPower());
		values.put("UserDetectionLimit", model.getUserDetectionLimits());
		values.put("Time", model.getTime());
		values.put("IsTrusted", model.isTrusted());
		values.put("CreatedDate", model.getCreatedTime());
		values.put("UpdatedDate", model.getUpdatedDate());
		values.put("Revision", model.getRevision());
		values.put("DeletedDate", model.getDeletedDate());
		values.put("IsDeleted", model.isIsDeleted());
		values.put("GlobalTime", model.getGlobalTime());
		values.put("IsNewRecord", model.isIsNewRecord());
		values.put("Source", model.getSource());
		values.put("UpdatedSource", model.getUpdatedSource());
		values.put("OptionalDeviceName",model.getOptionalDeviceName());
		return values;
	}

	/**
	 * Merges scale client records matched by Source across all users, using the same two-format
	 * GlobalTime comparison as the relationship merge. A newer record overwrites the row, and an
	 * unknown record is inserted unless it is flagged deleted. Building the values resolves the
	 * parent relationship id from DeviceClientRelationship, so relationships stored before this
	 * runs resolve to their ids, and missing ones resolve to 0.
	 */
	public void insertDeviceClientDetails(final ArrayList<DeviceClientDetails> responseDeviceClientDetails) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			for (int i = 0; i < responseDeviceClientDetails.size(); i++) {
				DeviceClientDetails model = responseDeviceClientDetails.get(i);
				Cursor cursor = sqLiteDatabase.rawQuery("Select * From "
						+ sync_DeviceClientDetails + " where Source=?",
						new String[]{String.valueOf(model.getSource())});
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					SimpleDateFormat originalformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					originalformat.setTimeZone(TimeZone.getTimeZone("UTC"));
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date dateToApp = null;
					Date dateToServer = null;
					try {
						String s = cursor.getString(cursor.getColumnIndex("GlobalTime"));
						s = s.substring(0, 19);
						if (s.contains("T")) {
							dateToApp = originalformat.parse(s);
						} else {
							dateToApp = sdf.parse(s);
						}
						String s1 = model.getGlobalTime();
						if (s1.contains("T")) {
							dateToServer = originalformat.parse(s1);
						} else {
							dateToServer = sdf.parse(s1);
						}
					} catch (ParseException e) {
						Log.e(TAG, "insertDeviceClientDetails()"+e.getMessage());
						log.error("insertDeviceClientDetails() - "+e.getMessage());
					}
					if (dateToServer.getTime() > dateToApp.getTime()) {
						ContentValues values1 = getDeviceClientDetailsContentValues(model);
						sqLiteDatabase.update(sync_DeviceClientDetails,
								values1,
								"Source=?", new String[]{String.valueOf(model.getSource())});
					}
				} else {
					if (!model.isDeleted()) {
						ContentValues values = getDeviceClientDetailsContentValues(model);
						sqLiteDatabase.insert(
								sync_DeviceClientDetails, null, values);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientDetails()"+e.getMessage());
			log.error("insertDeviceClientDetails() - "+e.getMessage());
		} finally {
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

    /**
     * Before building the values, looks up the local DeviceClientRelationship row id for the
     * record's relationship Source and writes it back into the model, so the caller's object
     * changes too. An unknown source gives 0. OldUUID is included only when positive, so an update
     * keeps the stored OldUUID when the incoming one is 0.
     */
    private ContentValues getDeviceClientDetailsContentValues(DeviceClientDetails objDeviceClientDetail) {
        ContentValues contentValues = new ContentValues();
        // getDeviceClientRelationshipId opens and closes the database again while
        // insertDeviceClientDetails still holds it open.
        objDeviceClientDetail.setDeviceClientRelationshipId(getDeviceClientRelationshipId(objDeviceClientDetail.getDeviceClientRelationshipSource()));
        contentValues.put("DeviceClientRelationshipID", objDeviceClientDetail.getDeviceClientRelationshipId());
        contentValues.put("UUID", objDeviceClientDetail.getUuid());
        contentValues.put("Initial", objDeviceClientDetail.getInitial());
        contentValues.put("DOB", objDeviceClientDetail.getDob());
        contentValues.put("Height", objDeviceClientDetail.getHeight());
        contentValues.put("Gender", objDeviceClientDetail.getGender());
        contentValues.put("ActivityLevel", objDeviceClientDetail.getActivityLevel());
        contentValues.put("Status", objDeviceClientDetail.getStatus());
        contentValues.put("Weight", objDeviceClientDetail.getWeight());
        contentValues.put("BF", objDeviceClientDetail.getBf());
        contentValues.put("LastWeightBFTime", objDeviceClientDetail.getLastWeightBfTime());
        contentValues.put("CreatedDate", objDeviceClientDetail.getCreatedDate());
        contentValues.put("UpdatedDate", objDeviceClientDetail.getUpdatedDate());
        contentValues.put("Revision", objDeviceClientDetail.getRevision());
        contentValues.put("DeletedDate", objDeviceClientDetail.getDeletedDate());
        contentValues.put("IsDeleted", objDeviceClientDetail.isDeleted());
        contentValues.put("GlobalTime", objDeviceClientDetail.getGlobalTime());
        contentValues.put("IsNewRecord", objDeviceClientDetail.isNewRecord());
        contentValues.put("Source", objDeviceClientDetail.getSource());
        contentValues.put("UpdatedSource", objDeviceClientDetail.getUpdatedSource());
        if (objDeviceClientDetail.getOldUuid() > 0) {
            contentValues.put("OldUUID", objDeviceClientDetail.getOldUuid());
        }
        contentValues.put("OfflineUser", objDeviceClientDetail.isOfflineUser());
        contentValues.put("UserIndex", objDeviceClientDetail.getUserIndex());
        contentValues.put("ConsentCode", objDeviceClientDetail.getConsentCode());
        contentValues.put("DatabaseChangeIncrement", objDeviceClientDetail.getDatabaseChangeIncrement());
        contentValues.put("UserMode", objDeviceClientDetail.getUserMode());
        contentValues.put("AdvancedScaleSettings", objDeviceClientDetail.getAdvancedScaleSettings());
        return contentValues;
    }

    /**
     * Returns the ID of the first DeviceClientRelationship row whose Source matches, or 0 when
     * none matches or the query fails. The lookup has no user filter.
     */
    private int getDeviceClientRelationshipId(String source) {

        int relationId = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = db.query("DeviceClientRelationship", null, "Source=?", new String[]{source}, null, null, null);
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    relationId = c.getInt(c.getColumnIndex("ID"));
                }
            }
            c.close();
        } catch (Exception e) {
            Log.e(TAG, "getDeviceClientRelationshipId : " + e);
            log.error(TAG + ":getDeviceClientRelationshipId" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return relationId;
    }

    /**
     * Updates, never inserts, the current user's glucose settings matched by Source when the
     * incoming GlobalTime is strictly later. Each write also copies the display unit and the
     * mmol/L and mg/dL target bounds into Constants and raises three refresh flags. Settings
     * without a local row are ignored.
     */
    public void insertGlucoseSetting(ArrayList<GlucoseSettings> jArrayGS) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            for (int i = 0; i < jArrayGS.size(); i++) {
                GlucoseSettings glucoseSettings = jArrayGS.get(i);
                Cursor cRead1 = db.rawQuery("Select * From GlucoseSettings where Source=?" + " and " + "UserId" + " = " + Constants.USER_ID,
                        new String[]{String.valueOf(glucoseSettings.getSource())});
                if (cRead1.getCount() > 0) {
                    if (cRead1.moveToFirst()) {
                        Date dateDB = null, dateServer = null;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            dateDB = formatter.parse(cRead1.getString(cRead1.getColumnIndex("GlobalTime")).substring(0, 19));
                            dateServer = formatter.parse(glucoseSettings.getGlobalTime());

                        } catch (ParseException pe) {
                            Log.e(TAG, "insertGlucoseSetting()" + pe.getMessage());
                            log.error("insertGlucoseSetting() - " + pe.getMessage());
                        }

                        // check global time which one is latest (Local/Server)
                        // if server time is greater than db time then only need
                        // update the record otherwise not.
                        if (dateServer.getTime() > dateDB.getTime()) {
                            ContentValues cv = new ContentValues();
                            cv.put("UserId", Constants.USER_ID);
                            cv.put("DisplayUnit", glucoseSettings.getDisplayUnit());
                            // Constants are set while the values are built, so they change even if
                            // the update statement then affects no row.
                            Constants.DisplayUnit = glucoseSettings.getDisplayUnit();
                            cv.put("TargetStartValue_mmol", glucoseSettings.getTargetStartValue_mmol());
                            Constants.TargetStartValue_mmol = Float.valueOf(glucoseSettings.getTargetStartValue_mmol());
                            cv.put("TargetEndValue_mmol", glucoseSettings.getTargetEndValue_mmol());
                            Constants.TargetEndValue_mmol = Float.valueOf(glucoseSettings.getTargetEndValue_mmol());
                            cv.put("TargetStartValue_mgdl", glucoseSettings.getTargetStartValue_mgdl());
                            Constants.TargetStartValue_mgdl = Float.valueOf(glucoseSettings.getTargetStartValue_mgdl());
                            cv.put("TargetEndValue_mgdl", glucoseSettings.getTargetEndValue_mgdl());
                            Constants.TargetEndValue_mgdl = Float.valueOf(glucoseSettings.getTargetEndValue_mgdl());
                            cv.put("CreatedDate", glucoseSettings.getCreatedDate());
                            cv.put("UpdatedDate", glucoseSettings.getUpdatedDate());
                            cv.put("Revision", glucoseSettings.getRevision());
                            cv.put("DeletedDate", glucoseSettings.getDeletedDate());
                            cv.put("IsDeleted", glucoseSettings.getIsDeleted());
                            cv.put("Source", glucoseSettings.getSource());
                            cv.put("GlobalTime", glucoseSettings.getGlobalTime());
                            cv.put("UpdatedSource", glucoseSettings.getUpdatedSource());
                            cv.put("IsNewRecord", glucoseSettings.getIsNewRecord());
                            db.update(sync_GlucoseSettings, cv, "Source=?", new String[]{String.valueOf(glucoseSettings.getSource())});
                            // All three flags are raised for each updated setting; nothing in this
                            // class resets them.
                            Constants.isGlucoseGraphNeedToUpdate = true;
                            Constants.isGlucoseRecordAddedOrUpdated = true;
                            Constants.UPDATE_GLUCOSE_GUAGE = true;
                        }
                    }
                    cRead1.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseSetting : " + e);
            log.error(TAG + ":insertGlucoseSetting" + e.getMessage());
        } finally {

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Same flow as insertGlucoseSetting, for temperature settings: update only, a strictly newer
     * GlobalTime, and on each write a change of Constants.TEMPERATURE_FORMAT plus three refresh
     * flags.
     */
    public void insertTemperatureSetting(ArrayList<TemperatureSettings> jArrayTS) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            for (int i = 0; i < jArrayTS.size(); i++) {
                TemperatureSettings temperatureSettings = jArrayTS.get(i);
                Cursor cRead1 = db.rawQuery("Select * From TemperatureSettings where Source=?" + " and " + "UserId" + " = " + Constants.USER_ID,
                        new String[]{String.valueOf(temperatureSettings.getSource())});
                if (cRead1.getCount() > 0) {
                    if (cRead1.moveToFirst()) {
                        Date dateDB = null, dateServer = null;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            dateDB = formatter.parse(cRead1.getString(cRead1.getColumnIndex("GlobalTime")).substring(0, 19));
                            dateServer = formatter.parse(temperatureSettings.getGlobalTime());

                        } catch (ParseException pe) {
                            Log.e(TAG, "insertTemperatureSetting()" + pe.getMessage());
                            log.error("insertTemperatureSetting() - " + pe.getMessage());
                        }

                        // check global time which one is latest (Local/Server)
                        // if server time is greater than db time then only need
                        // update the record otherwise not.
                        if (dateServer.getTime() > dateDB.getTime()) {
                            ContentValues cv = new ContentValues();
                            cv.put("UserId", Constants.USER_ID);
                            cv.put("TemperatureUnit", temperatureSettings.getTemperatureUnit());
                            // TemperatureUnit 0 maps to 'Fahrenheit' and every other value to
                            // 'Celsius'.
                            Constants.TEMPERATURE_FORMAT = (temperatureSettings.getTemperatureUnit() == 0) ? "Fahrenheit" : "Celsius";
                            cv.put("CreatedDate", temperatureSettings.getCreatedDate());
                            cv.put("UpdatedDate", temperatureSettings.getUpdatedDate());
                            cv.put("Revision", temperatureSettings.getRevision());
                            cv.put("DeletedDate", temperatureSettings.getDeletedDate());
                            cv.put("IsDeleted", temperatureSettings.isDeleted());
                            cv.put("Source", temperatureSettings.getSource());
                            cv.put("GlobalTime", temperatureSettings.getGlobalTime());
                            cv.put("UpdatedSource", temperatureSettings.getUpdatedSource());
                            cv.put("IsNewRecord", temperatureSettings.isNewRecord());
                            db.update(sync_TemperatureSettings, cv, "Source=?", new String[]{String.valueOf(temperatureSettings.getSource())});
                            Constants.isTemperatureGraphNeedToUpdate = true;
                            Constants.isTemperatureRecordAddedOrUpdated = true;
                            Constants.UPDATE_TEMPERATURE_GUAGE = true;
                        }
                    }
                    cRead1.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertTemperatureSetting : " + e);
            log.error(TAG + ":insertTemperatureSetting" + e.getMessage());
        } finally {

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Updates, never inserts, the current user's water settings matched by Source when the
     * incoming GlobalTime is strictly later. Null entries are skipped. Constants.DisplayUnitWater
     * and the refresh flags change only when the update reports at least one changed row.
     */
    public void insertWaterSetting(ArrayList<WaterSettings> jArrayWS) {
        // An empty list returns before the database is opened.
        if (jArrayWS.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        // The cursor is declared outside the loop so the finally block can close the last one if
        // an exception interrupts an iteration.
        Cursor cRead = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            for (WaterSettings waterSettings : jArrayWS) {
                if (waterSettings == null) {
                    continue;
                }

                cRead = db.rawQuery("Select * From " + "WaterSettings" + " where " + "Source" + "=?"
                        + " and " + "UserId" + " = " + Constants.USER_ID, new String[]{String.valueOf(waterSettings.getSource())});

                if (cRead.getCount() > 0) {
					if (cRead.moveToFirst()) {
						Date dateDB = null, dateServer = null;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						try {
							dateDB = formatter.parse(cRead.getString(cRead.getColumnIndex("GlobalTime")).substring(0, 19));
							dateServer = formatter.parse(waterSettings.getGlobalTime());

						} catch (ParseException pe) {
							Log.e(TAG, "insertwaterSettings()", pe);
							log.error("insertwaterSettings() - ", pe);
						}

						// The values are built before the time check, so a record that turns out
						// to be older is prepared and then discarded.
						ContentValues cv = new ContentValues();
						cv.put("UserId", Constants.USER_ID);
						cv.put("WaterUnit", waterSettings.getWaterUnit());
						cv.put("CreatedDate", waterSettings.getCreatedDate());
						cv.put("UpdatedDate", waterSettings.getUpdatedDate());
						cv.put("Revision", waterSettings.getRevision());
						cv.put("DeletedDate", waterSettings.getDeletedDate());
						cv.put("IsDeleted", waterSettings.isDeleted());
						cv.put("Source", waterSettings.getSource());
						cv.put("GlobalTime", waterSettings.getGlobalTime());
						cv.put("UpdatedSource", waterSettings.getUpdatedSource());
						cv.put("IsNewRecord", waterSettings.isNewRecord());
						if (dateServer.getTime() > dateDB.getTime()) {
							if (db.update("WaterSettings", cv, "Source" + "=?",
									new String[]{String.valueOf(waterSettings.getSource())}) > 0) {

								// A WaterUnit equal to Enumeration.WaterUnit.Liter's value gives
								// 'Liter'; any other value gives 'fl.oz'.
								Constants.DisplayUnitWater = waterSettings.getWaterUnit() == Enumeration.WaterUnit.Liter.getValue() ? "Liter" : "fl.oz";
								Constants.isWaterGraphNeedToUpdate = true;
								Constants.isWaterRecordAddedOrUpdated = true;
								Constants.UPDATE_WATER_GUAGE = true;
							}
						}
					}
                }
                cRead.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":insertWaterSetting" + e.getMessage());
        } finally {
            if (cRead != null && !cRead.isClosed()) {
                cRead.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Merges water device settings. An existing row, found by Source with no user filter, is
     * overwritten when the incoming GlobalTime is strictly later; a parse error there is caught
     * per item, so the loop continues. For a setting with no local row and isDeleted 0,
     * mWaterHelper.removeDeviceData() runs first and mSettingHelper then inserts the values. On
     * success, the current user's settings for the device are cached in Constants.
     */
    public void insertWaterDeviceSetting(WaterDataHelper mWaterHelper, SettingsDataHelper mSettingHelper, ArrayList<WaterDeviceSettings> jArrayWD) {
		// An empty list returns before the database is opened.
		if (jArrayWD.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		Cursor cRead = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			for (WaterDeviceSettings waterDeviceSettings : jArrayWD) {
				if (waterDeviceSettings == null) {
					continue;
				}

				// The same values serve both the update path and the insert path.
				ContentValues cv = new ContentValues();
				cv.put("UserId", Constants.USER_ID);
				cv.put("DrinkPlan", waterDeviceSettings.getDrinkPlan());
				cv.put("UDID", waterDeviceSettings.getUDID());
				cv.put("MACAddress", waterDeviceSettings.getMACAddress());
				cv.put("DeviceId", waterDeviceSettings.getDeviceId());
				cv.put("CreatedDate", waterDeviceSettings.getCreatedDate());
				cv.put("UpdatedDate", waterDeviceSettings.getUpdatedDate());
				cv.put("Revision", waterDeviceSettings.getRevision());
				cv.put("DeletedDate", waterDeviceSettings.getDeletedDate());
				cv.put("IsDeleted", waterDeviceSettings.isDeleted());
				cv.put("Source", waterDeviceSettings.getSource());
				cv.put("GlobalTime", waterDeviceSettings.getGlobalTime());
				cv.put("UpdatedSource", waterDeviceSettings.getUpdatedSource());
				cv.put("IsNewRecord", waterDeviceSettings.isNewRecord());

				cRead = db.rawQuery("Select " + "GlobalTime" + " From " + "WaterDeviceSettings" + " where " + "Source" + "=?",
						new String[]{String.valueOf(waterDeviceSettings.getSource())});
				if (cRead != null && cRead.getCount() > 0) {
					if (cRead.moveToFirst()) {
						try {
							Date dateDB = null, dateServer = null;
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							dateDB = formatter.parse(cRead.getString(cRead.getColumnIndex("GlobalTime")).substring(0, 19));
							dateServer = formatter.parse(waterDeviceSettings.getGlobalTime());
							if (dateServer.getTime() > dateDB.getTime()) {
								db.update("WaterDeviceSettings", cv, "Source" + "=?",
										new String[]{String.valueOf(waterDeviceSettings.getSource())});
							}
						} catch (ParseException pe) {
							log.error("insertWaterDeviceSetting() - ", pe);
						}
					}
				} else {
					// isDeleted is an int flag here. Only 0 leads to an insert, so any non-zero
					// value counts as deleted.
					if (waterDeviceSettings.isDeleted() == 0) {
						mWaterHelper.removeDeviceData();
						if (mSettingHelper.insertWaterDeviceSettings(cv, true) > 0) {
							// Constants.currentWaterDeviceSettingsForDM20 is refreshed only after
							// a successful insert, by asking the settings helper for the current
							// user and the device value taken from the BLE enumeration.
							Constants.currentWaterDeviceSettingsForDM20 = mSettingHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
									com.dalnenor.bleapi.enums.Enumeration.Device.DM20.getValue());
						}
					}
				}
			}
		} catch (Exception e) {
			log.error(TAG + ":insertWaterDeviceSetting" + e.getMessage());
		} finally {
			if (cRead != null && !cRead.isClosed()) {
				cRead.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

    /**
     * Update the entries of the DeviceClassDurationSettings table whose duration matches
     * and whose incoming global time is newer
     * @param deviceClassDurationList: object arraylist to update in the table
     */
    public void insertDeviceClassDuration(ArrayList<DeviceClassDurationSetting> deviceClassDurationList) {
        // A row is written only when user, Source and Duration all match. A record whose Duration
        // differs from the stored text is skipped rather than renamed, and records with no local
        // row are never inserted. The variable names are reversed here: serverDate holds the
        // stored time and deviceDate the incoming one.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < deviceClassDurationList.size(); i++) {
                DeviceClassDurationSetting deviceClassDurationSetting = deviceClassDurationList.get(i);

                String MY_QUERY = "Select * From DeviceClassDurationSettings where Source=? and UserId = " + Constants.USER_ID;

                Cursor cursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(deviceClassDurationSetting.getSource())});

                if (cursor.getCount() > 0 && cursor.moveToFirst()
                        && cursor.getString(cursor.getColumnIndex("Duration")).equals(deviceClassDurationSetting.getDuration())) {
                    Date serverDate = null, deviceDate = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        // The stored value is cut to 19 characters, so any milliseconds it carries
                        // play no part in the comparison.
                        serverDate = sdf.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        deviceDate = sdf.parse(deviceClassDurationSetting.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertDeviceClassDuration()" + e.getMessage());
                        log.error("insertDeviceClassDuration() - " + e.getMessage());
                    }

                    if (deviceDate.getTime() > serverDate.getTime()) {
                        ContentValues cv = new ContentValues();
                        cv.put("UserId", Constants.USER_ID);
                        cv.put("DeviceClassId", deviceClassDurationSetting.getDeviceClassId());
                        cv.put("Duration", deviceClassDurationSetting.getDuration());
                        cv.put("StartTime", deviceClassDurationSetting.getStartTime());
                        cv.put("EndTime", deviceClassDurationSetting.getEndTime());
                        cv.put("CreatedDate", deviceClassDurationSetting.getCreatedDate());
                        cv.put("UpdatedDate", deviceClassDurationSetting.getUpdatedDate());
                        cv.put("Revision", deviceClassDurationSetting.getRevision());
                        cv.put("DeletedDate", deviceClassDurationSetting.getDeletedDate());
                        cv.put("IsDeleted", deviceClassDurationSetting.getIsDeleted());
                        cv.put("Source", deviceClassDurationSetting.getSource());
                        cv.put("GlobalTime", deviceClassDurationSetting.getGlobalTime());
                        cv.put("UpdatedSource", deviceClassDurationSetting.getUpdatedSource());
                        // The update key is the record's Source, the same value the lookup used.
                        db.update(sync_DeviceClassDuration, cv, "Source=?", new String[]{String.valueOf(deviceClassDurationSetting.getSource())});
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertDeviceClassDuration : " + ex);
            log.error(TAG + ":insertDeviceClassDuration" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Insert or update the entry into ScaleMeasurement table
     * @param scaleMeasurement: object arraylist to insert into table
     */
    public void insertScaleMeasurement(ArrayList<ScaleMeasurement> scaleMeasurement) {
        // Merges the current user's scale readings by Source. A strictly newer incoming GlobalTime
        // rewrites the row through insertScaleMeasurementDetails, and an unknown reading is
        // inserted unless it is flagged deleted. A deleted record that matches a local row still
        // reaches the update branch, so deletions arrive as updates.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < scaleMeasurement.size(); i++) {
                ScaleMeasurement scaleMeasurements = scaleMeasurement.get(i);
                String MY_QUERY = "Select * from ScaleMeasurements where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(scaleMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date serverDate = null, deviceDate = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        serverDate = sdf.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        deviceDate = sdf.parse(scaleMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertScaleMeasurement()" + e.getMessage());
                        log.error("insertScaleMeasurement() - " + e.getMessage());
                    }

                    if (deviceDate.getTime() > serverDate.getTime()) {
                        ContentValues cv = insertScaleMeasurementDetails(scaleMeasurements);
                        db.update(sync_ScaleMeasuremant, cv, "Source=?", new String[]{String.valueOf(scaleMeasurements.getSource())});
                    }
                } else {
                    if (!scaleMeasurements.getIsDeleted()) {
                        ContentValues cv = insertScaleMeasurementDetails(scaleMeasurements);
                        db.insert(sync_ScaleMeasuremant, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertScaleMeasurement : " + ex);
            log.error(TAG + ":insertScaleMeasurement" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Build the database values of one scale measurement for the ScaleMeasurements table
     * @param scaleMeasurements: measurement to convert
     */
    private ContentValues insertScaleMeasurementDetails(ScaleMeasurement scaleMeasurements) {
        // Converts one scale reading into columns. MeasurementDate is stored as received, while
        // MeasurementTime is reformatted from the 'T' form to 'yyyy-MM-dd HH:mm:ss' in the default
        // zone, so only the separator changes; a parse failure stores ''.
        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("MeasurementDate", scaleMeasurements.getMeasurementDate());
        String dateStrTimeOnly;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date;
        try {

            // Example: an input of '...T07:45:10' is written as '... 07:45:10'.
            date = dateFormat.parse(scaleMeasurements.getMeasurementTimeWithDate());

            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateStrTimeOnly = dateFormat.format(date);
        } catch (ParseException e) {
            Log.e(TAG, "insertScaleMeasurementDetails()" + e.getMessage());
            log.error("insertScaleMeasurementDetails() - " + e.getMessage());
            dateStrTimeOnly = "";
        }
        cv.put("MeasurementTime", dateStrTimeOnly);

        cv.put("WeightKg", scaleMeasurements.getWeightKg());
        cv.put("WeightPound", scaleMeasurements.getWeightPound());

        // Body composition values of zero or below are treated as absent and left out. An update
        // then keeps the stored value rather than overwriting it with 0, and an insert leaves the
        // column at its default.
        if (scaleMeasurements.getBodyFatPct() > 0)
            cv.put("BodyFatPct", scaleMeasurements.getBodyFatPct());
        if (scaleMeasurements.getBodyFatPctUpper() > 0)
            cv.put("BodyFatPctUpper", scaleMeasurements.getBodyFatPctUpper());
        if (scaleMeasurements.getBodyFatPctLower() > 0)
            cv.put("BodyFatPctLower", scaleMeasurements.getBodyFatPctLower());

        if (scaleMeasurements.getWaterPct() > 0)
            cv.put("WaterPct", scaleMeasurements.getWaterPct());

        if (scaleMeasurements.getMusclePct() > 0)
            cv.put("MusclePct", scaleMeasurements.getMusclePct());

        if (scaleMeasurements.getMusclePctUpper() > 0)
            cv.put("MusclePctUpper", scaleMeasurements.getMusclePctUpper());

        if (scaleMeasurements.getMusclePctLower() > 0)
            cv.put("MusclePctLower", scaleMeasurements.getMusclePctLower());

        if (scaleMeasurements.getBoneMassKg() > 0)
            cv.put("BoneMassKg", scaleMeasurements.getBoneMassKg());

        if (scaleMeasurements.getBoneMassPound() > 0)
            cv.put("BoneMassPound", scaleMeasurements.getBoneMassPound());

        if (scaleMeasurements.getVisceralPct() > 0)
            cv.put("VisceralPct", scaleMeasurements.getVisceralPct());

        if (scaleMeasurements.getBFLeftArmPct() > 0)
            cv.put("BFLeftArmPct", scaleMeasurements.getBFLeftArmPct());

        if (scaleMeasurements.getBFRightArmPct() > 0)
            cv.put("BFRightArmPct", scaleMeasurements.getBFRightArmPct());

        if (scaleMeasurements.getBFTorsoPct() > 0)
            cv.put("BFTorsoPct", scaleMeasurements.getBFTorsoPct());

        if (scaleMeasurements.getBFLeftLegPct() > 0)
            cv.put("BFLeftLegPct", scaleMeasurements.getBFLeftLegPct());

        if (scaleMeasurements.getBFRightLegPct() > 0)
            cv.put("BFRightLegPct", scaleMeasurements.getBFRightLegPct());

        if (scaleMeasurements.getMuscleLeftArmPct() > 0)
            cv.put("MuscleLeftArmPct", scaleMeasurements.getMuscleLeftArmPct());

        if (scaleMeasurements.getMuscleRightArmPct() > 0)
            cv.put("MuscleRightArmPct", scaleMeasurements.getMuscleRightArmPct());

        if (scaleMeasurements.getMuscleTorsoPct() > 0)
            cv.put("MuscleTorsoPct", scaleMeasurements.getMuscleTorsoPct());

        if (scaleMeasurements.getMuscleLeftLegPct() > 0)
            cv.put("MuscleLeftLegPct", scaleMeasurements.getMuscleLeftLegPct());

        if (scaleMeasurements.getMuscleRightLegPct() > 0)
            cv.put("MuscleRightLegPct", scaleMeasurements.getMuscleRightLegPct());

        // From here on, fields are written whether or not they are zero.
        cv.put("BMI", scaleMeasurements.getBMI());

        cv.put("BMRKCal", scaleMeasurements.getBMRKCal());

        cv.put("AMRKCal", scaleMeasurements.getAMRKCal());

        cv.put("ActivityGrade", scaleMeasurements.getActivityGrade());

        cv.put("Comment", scaleMeasurements.getComment());

        cv.put("IncludeInGraph", scaleMeasurements.getIncludeInGraph());

        cv.put("IsAddedManually", scaleMeasurements.getIsAddedManually());

        cv.put("IsUpdatedManually", scaleMeasurements.getIsUpdatedManually());


        cv.put("DeviceId", scaleMeasurements.getDeviceId());

        cv.put("CreatedDate", scaleMeasurements.getCreatedDate());

        cv.put("UpdatedDate", scaleMeasurements.getUpdatedDate());

        cv.put("DeletedDate", scaleMeasurements.getDeletedDate());

        cv.put("Revision", scaleMeasurements.getRevision());

        cv.put("IsDeleted", scaleMeasurements.getIsDeleted());

        cv.put("Impedance", scaleMeasurements.getImpedance());
        cv.put("Source", scaleMeasurements.getSource());
        cv.put("GlobalTime", scaleMeasurements.getGlobalTime());
        cv.put("UpdatedSource",scaleMeasurements.getUpdatedSource());
        cv.put("IsNewRecord", scaleMeasurements.getIsNewRecord());

        return cv;

    }

    /**
     * Insert or update the entry into BPMeasurement table
     * @param measurements: object arraylist to insert into table
     */
    public void insertMeasurements(ArrayList<BPMeasurements> measurements) {
        // Merges blood pressure readings by Source. Unlike most merges in this class, the lookup
        // has no user filter, so a Source stored under another user still counts as an existing
        // row. A strictly newer GlobalTime rewrites the row, and an unknown reading is inserted
        // unless it is flagged deleted.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < measurements.size(); i++) {
                BPMeasurements bpMeasurements = measurements.get(i);
                String MY_QUERY = "Select * from Measurements where Source=?";
                Cursor cursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(bpMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    Date serverDate = null, deviceDate = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        serverDate = sdf.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        deviceDate = sdf.parse(bpMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMeasurements()" + e.getMessage());
                        log.error("insertMeasurements() - " + e.getMessage());
                    }

                    if (deviceDate.getTime() > serverDate.getTime()) {
                        ContentValues cv = insertBPMeasurementDetails(bpMeasurements);
                        db.update(sync_BPMeasurements, cv, "Source=?", new String[]{String.valueOf(bpMeasurements.getSource())});
                    }
                } else {
                    if (!bpMeasurements.isIsDeleted()) {
                        ContentValues cv = insertBPMeasurementDetails(bpMeasurements);
                        db.insert(sync_BPMeasurements, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertMeasurements : " + ex);
            log.error(TAG + ":insertMeasurements" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Insert or update the entry into POMeasurement table
     * @param measurements: object arraylist to insert into table
     */
    public void insertPOMeasurements(ArrayList<POMeasurements> measurements) {
        // Merges the current user's pulse oximetry readings by Source. The stored GlobalTime may
        // be ISO with or without milliseconds, or space separated, and it is reduced to whole
        // seconds before the strictly-newer comparison. Unknown readings are inserted unless they
        // are flagged deleted.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < measurements.size(); i++) {
                POMeasurements poMeasurements = measurements.get(i);
                String MY_QUERY = "Select * from POMeasurements where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(poMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    String serverTS = cursor.getString(cursor.getColumnIndex("GlobalTime"));

                    Date deviceDate = null;
                    Date serverDate = null;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat sdfServer = null;

                    // The stored time may be ISO with or without milliseconds, or space separated
                    if (serverTS.contains("T")) {
                        // Anything over 21 characters is taken to carry milliseconds:
                        // '...T10:00:00.123' has 23 characters and gets the .SSS pattern, while
                        // '...T10:00:00' has 19 and does not.
                        String pattern = serverTS.length() > 21 ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss";
                        sdfServer = new SimpleDateFormat(pattern, Locale.getDefault());
                    } else {
                        sdfServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    }

                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    sdfServer.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        serverDate = sdfServer.parse(serverTS);
                        // Formatting and reparsing with the seconds-only pattern drops the
                        // milliseconds. A stored '...10:00:00.900' therefore compares as
                        // '...10:00:00', and an incoming value from the same second is not newer.
                        serverDate = sdf.parse(sdf.format(serverDate));
                        deviceDate = sdf.parse(poMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMeasurements - GlobalTime parsing error:" + e.getMessage(), e);
                        log.error("insertMeasurements - GlobalTime parsing error:" + e.getMessage() + ", " + e.getCause());
                    }

                    if (deviceDate.getTime() > serverDate.getTime()) {
                        ContentValues cv = insertPOMeasurementDetails(poMeasurements);
                        db.update(sync_POMeasurements, cv, "Source=?", new String[]{String.valueOf(poMeasurements.getSource())});
                    }
                } else {
                    if (!poMeasurements.isIsDeleted()) {
                        ContentValues cv = insertPOMeasurementDetails(poMeasurements);
                        db.insert(sync_POMeasurements, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertPOMeasurements : " + ex, ex);
            log.error(TAG + ":insertPOMeasurements" + ex.getMessage() + ", " + ex.getCause());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Build the database values of one pulse oximetry measurement for the POMeasurements table
     * @param poMeasurements: measurement to convert
     */
    private ContentValues insertPOMeasurementDetails(POMeasurements poMeasurements) {
        // Converts a pulse oximetry reading into columns. StartDate and EndDate keep only the day,
        // StartTime and EndTime the full time, all in the default zone, while GlobalTime is
        // rewritten from the 'T' form to the space form in UTC. If either value of a pair fails to
        // parse, neither column of that pair is written.
        ContentValues cv = new ContentValues();
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date startDate = dateFormatInput.parse(poMeasurements.getStartDate());
            Date endDate = dateFormatInput.parse(poMeasurements.getEndDate());
            // Digits and colons are not pattern letters, so ' 00:00:00' is copied literally:
            // '...T14:25:00' becomes '... 00:00:00' with the same date.
            dateFormatInput = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
            String startDateStr = dateFormatInput.format(startDate);
            String endDateStr = dateFormatInput.format(endDate);
            cv.put("StartDate", startDateStr);
            cv.put("EndDate", endDateStr);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - ", e);
        }
        dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date endTime = dateFormatInput.parse(poMeasurements.getEndTime());
            Date startTime = dateFormatInput.parse(poMeasurements.getStartTime());
            // Unlike the date pair above, the time pair keeps the real hour, minute and second.
            dateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String endTimeStr = dateFormatInput.format(endTime);
            String startTimeStr = dateFormatInput.format(startTime);
            cv.put("EndTime", endTimeStr);
            cv.put("StartTime", startTimeStr);
        } catch (ParseException e) {
            log.error("insertBPMeasurementDetails() - " + e.getMessage());
        }
        cv.put("UserId", Constants.USER_ID);
        cv.put("DeviceClientRelationshipID", poMeasurements.getDeviceClientRelationshipId());
        cv.put("PulseAvgVal", poMeasurements.getPulseAvgVal());
        cv.put("PulseMinVal", poMeasurements.getPulseMinVal());
        cv.put("PulseMaxVal", poMeasurements.getPulseMaxVal());
        cv.put("SPO2MinVal", poMeasurements.getSPO2MinVal());
        cv.put("SPO2MaxVal", poMeasurements.getSPO2MaxVal());
        cv.put("SPO2AvgVal", poMeasurements.getSPO2AvgVal());
        cv.put("DeletedDate", poMeasurements.getDeletedDate());
        Date dateInGMT = null;
        // The incoming GlobalTime is parsed as UTC.
        SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        globalTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            dateInGMT = globalTimeFormat.parse(poMeasurements.getGlobalTime());
        } catch (ParseException e) {
            log.error(TAG + "insertPOMeasurementDetails" + e.getMessage());
        }
        SimpleDateFormat dateFormatOuput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormatOuput.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting that instant in UTC keeps the digits, so "…T10:00:00" becomes
        // "… 10:00:00". If the parse above failed, dateInGMT is null and this
        // call throws, which the caller's catch turns into the end of the batch.
        String UTCDate = dateFormatOuput.format(dateInGMT);
        cv.put("GlobalTime", UTCDate);
        cv.put("UpdatedDate", poMeasurements.getUpdatedDate());
        cv.put("CreatedDate", poMeasurements.getCreatedDate());
        cv.put("IsDeleted", poMeasurements.isIsDeleted());
        cv.put("Revision", poMeasurements.getRevision());
        cv.put("Duration", poMeasurements.getDuration());
        cv.put("Comment", poMeasurements.getComment());
        cv.put("Source", poMeasurements.getSource());
        cv.put("IncludeInGraph", poMeasurements.isIncludeInGraph());
        cv.put("IsAddedManually", poMeasurements.isIsAddedManually());
        cv.put("IsUpdatedManually", poMeasurements.isIsUpdatedManually());
        cv.put("DeviceId", poMeasurements.getDeviceId());
        cv.put("UpdatedSource", poMeasurements.getUpdatedSource());
        return cv;

    }

    /**
     * Merges the current user's comments by Source. A strictly newer GlobalTime rewrites the row.
     * A comment with no local row is inserted even when it is flagged deleted, unlike the
     * measurement merges, which skip those.
     */
    public void insertUserComments(ArrayList<UserComments> UserCommentArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            for (int i = 0; i < UserCommentArrayList.size(); i++) {

                UserComments UserCommentObj = UserCommentArrayList.get(i);

                Cursor cursor = db.rawQuery("Select * from UserComments where Source=? and UserId = " + Constants.USER_ID,
                        new String[]{String.valueOf(UserCommentObj.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    String localTime = cursor.getString
                            (cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        localGlobalTime = formatter.parse(localTime.substring(0, 19));

                        serverGlobalTime = formatter.parse(UserCommentObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertUserComments()" + e.getMessage());
                        log.error("insertUserComments() - " + e.getMessage());
                    }

                    // A date left null by a failed parse ends the whole run through the outer catch.
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();
                    // Equal times leave the row alone, so replaying the same download changes
                    // nothing.
                    if ((serverGlobalTimeStamp > localGlobalTimeStamp)) {
                        ContentValues values = insertUserCommentsSettingsDetails(UserCommentObj);
                        String query = "Source=?";
                        db.update(sync_UserComments, values, query,
                                new String[]{String.valueOf(UserCommentObj.getSource())});
                    }


                } else {
                    if (UserCommentObj != null) {
                        ContentValues values = insertUserCommentsSettingsDetails(UserCommentObj);
                        db.insert(sync_UserComments, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Log.e(TAG,"insertUserComments : " + ex);
            log.error(TAG + ":insertUserComments" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Merges goal settings by Source with the same newer-wins rule as comments, and inserts
     * unknown settings even when they are flagged deleted. Every update or insert sets
     * isGoalSettingsSharedPrefRequireToUpdateAfterSync; nothing in this class clears it.
     */
    public void insertGoalSettings(ArrayList<GoalSettings> GoalSettingsArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < GoalSettingsArrayList.size(); i++) {

                GoalSettings GoalSettingsObj = GoalSettingsArrayList.get(i);
                Cursor cursor = db.rawQuery("Select * from GoalSettings where Source=? and UserId = " + Constants.USER_ID,
                        new String[]{String.valueOf(GoalSettingsObj.getSource())});

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    String localTime = cursor.getString
                            (cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                    try {
                        localGlobalTime = formatter.parse(localTime.substring(0, 19));

                        serverGlobalTime = formatter.parse(GoalSettingsObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertGoalSettings()" + e.getMessage());
                        log.error("insertGoalSettings() - " + e.getMessage());
                    }

                    // A date left null by a failed parse ends the whole run through the outer catch.
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();
                    if ((serverGlobalTimeStamp > localGlobalTimeStamp)) {
                        ContentValues values = insertGoalSettingsDetails(GoalSettingsObj);
                        String query = "Source=?";
                        db.update(sync_GoalSettings, values, query,
                                new String[]{String.valueOf(GoalSettingsObj.getSource())});
                        Constants.isGoalSettingsSharedPrefRequireToUpdateAfterSync = true;
                    }
                } else {
                    if (GoalSettingsObj != null) {
                        ContentValues values = insertGoalSettingsDetails(GoalSettingsObj);
                        db.insert(sync_GoalSettings, null, values);
                        Constants.isGoalSettingsSharedPrefRequireToUpdateAfterSync = true;
                    }
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Log.e(TAG,"insertGoalSettings : " + ex);
            log.error(TAG + ":insertGoalSettings" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Merges the current user's medication intake records by Source. A newer GlobalTime wins, and
     * an unknown record is inserted only when it is not flagged deleted.
     */
    public void insertMedicationTaken(ArrayList<MedicationTaken> MedicationTakenArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < MedicationTakenArrayList.size(); i++) {

                MedicationTaken MedicationTakenObj = MedicationTakenArrayList.get(i);
                Cursor cursor = db.rawQuery("Select * from MedicationTaken where Source=? and UserId = " + Constants.USER_ID,
                        new String[]{String.valueOf(MedicationTakenObj.getSource())});

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    String localTime = cursor.getString
                            (cursor.getColumnIndex("GlobalTime"));

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        localGlobalTime = formatter.parse(localTime.substring(0, 19));

                        serverGlobalTime = formatter.parse(MedicationTakenObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMedications()" + e.getMessage());
                        log.error("insertMedications() - " + e.getMessage());
                    }


                    // A date left null by a failed parse ends the whole run through the outer catch.
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();
                    if ((serverGlobalTimeStamp > localGlobalTimeStamp)) {
                        ContentValues values = insertMedicationTakenDetails(MedicationTakenObj);
                        String query = "Source=?";
                        db.update(sync_MedicationTaken, values, query,
                                new String[]{String.valueOf(MedicationTakenObj.getSource())});
                    }
                } else {
                    if (!MedicationTakenObj.getIsDeleted()) {
                        ContentValues values = insertMedicationTakenDetails(MedicationTakenObj);
                        db.insert(sync_MedicationTaken, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Log.e(TAG,"insertMedications : " + ex);
            log.error(TAG + ":insertMedications" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Converts a medication intake record into columns. MedicationTakenDate and
     * MedicationTakenTime are parsed and formatted in UTC, so only the separator changes:
     * '...T08:00:00' becomes '... 08:00:00'. If either value fails to parse, neither column is
     * written.
     */
    private ContentValues insertMedicationTakenDetails(MedicationTaken data) {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("MedicationName", data.getMedicationName());
        values.put("Strength", data.getStrength());
        values.put("StrengthUnit", data.getStrengthUnit());
        values.put("Dose", data.getDose());
        values.put("DoseUnit", data.getDoseUnit());
        values.put("HowTaken", data.getHowTaken());
        values.put("HowOftenTaken", data.getHowOftenTaken());
        values.put("ReasonForTaking", data.getReasonForTaking());
        values.put("Note", data.getNote());
        values.put("CreatedDate", data.getCreatedDate());
        values.put("UpdatedDate", data.getUpdatedDate());
        values.put("UpdatedSource", data.getUpdatedSource());
        values.put("DeletedDate", data.getDeletedDate());
        values.put("IsDeleted", data.getIsDeleted());
        values.put("Source", data.getSource());
        values.put("GlobalTime", data.getGlobalTime());
        values.put("Revision", data.getRevision());
        values.put("MedicationSource", data.getMedicationSource());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date takenDate = formatter.parse(data.getMedicationDate());
            Date takenTime = formatter.parse(data.getMedicationTime());
            SimpleDateFormat formatter_db = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter_db.setTimeZone(TimeZone.getTimeZone("UTC"));
            String taken = formatter_db.format(takenDate);
            String time = formatter_db.format(takenTime);
            values.put("MedicationTakenDate", taken);
            values.put("MedicationTakenTime", time);
        } catch (ParseException e) {
            log.error(TAG, "insertMedicationTakenDetails", e);
        }

        return values;
    }

    /**
     * Formats a date as 'yyyy-MM-dd HH:mm:ss'. With isForDB the text is in UTC and a null date
     * throws; otherwise the device zone is used and null gives ''. The same instant can therefore
     * give different digits: 10:00 UTC formats as 12:00 without isForDB on a device at UTC+2.
     */
    public String stringFromDateFull(Date StringDate, boolean isForDB) {

        if (isForDB) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter.format(StringDate);
        } else if (StringDate != null) {
            try {
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(StringDate);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                return formatter.format(dateCalendar.getTime());
            } catch (Exception ex) {
                log.error(TAG, "stringFromDateFull", ex);
            }
        }

        return "";
    }

    /**
     * Converts a blood pressure reading into columns. MeasurementDate keeps only the day as
     * 'yyyy-MM-dd', and MeasurementTime the full 'yyyy-MM-dd HH:mm:ss', both in the default zone;
     * a failed parse stores ''. The duration setting id is looked up by the reading's duration
     * name and is 0 when none matches.
     */
    private ContentValues insertBPMeasurementDetails(BPMeasurements data) {
        ContentValues values = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        values.put("UserId", Constants.USER_ID);
        int systolic = 0;
        int diastoic = 0;
        int MAD = 0;
        Date date = null;
        String dateString = "";
        try {
            date = format.parse(data.getMeasurementDate());
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateString = format.format(date);
        } catch (ParseException ex) {
            Log.e(TAG, "insertBPMeasurementDetails()", ex);
            log.error("insertBPMeasurementDetails() - ", ex);
        }
        values.put("MeasurementDate", dateString);
        String timeString = "";
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            date = format.parse(data.getMeasurementTimeWithDate());
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            timeString = format.format(date);
        } catch (ParseException ex) {
            Log.e(TAG, "insertBPMeasurementDetails()" + ex.getMessage());
            log.error("insertBPMeasurementDetails() - " + ex.getMessage());
        }

        values.put("MeasurementTime", timeString);


        // Worked example for MAD: systolic 120 and diastolic 80 give 80 + 40 × 0.3333 = 93.33,
        // which rounds to 93.
        systolic = data.getSystolic();
        diastoic = data.getDiastolic();
        double dia = diastoic;
        double sys = systolic;
        // Mean arterial pressure: diastolic plus a third of the pulse pressure
        double MAD1 = dia + ((sys - dia) * 0.33333333333333333);
        try {
            MAD = (int) Math.round(MAD1);
        } catch (Exception d) {
            Log.e(TAG, "insertBPMeasurementDetails()" + d.getMessage());
            log.error("insertBPMeasurementDetails() - " + d.getMessage());
            MAD = (int) Math.round(dia + ((sys + 1 - dia) * 0.33333333333333333));
        }

        values.put("Systolic", systolic);
        values.put("Diastolic", diastoic);
        values.put("Pulse", data.getPulse());
        values.put("Comment", data.getComment());
        values.put("IncludeInGraph", data.isIncludeInGraph());
        values.put("IsAddedManually", data.isIsAddedManually());
        values.put("IsUpdatedManually", data.isIsUpdatedManually());
        values.put("DeviceId", data.getDeviceId());
        // getDeviceDurationId opens the database again while insertMeasurements still holds it.
        values.put("DeviceClassDurationSettingId", getDeviceDurationId(data.getDeviceDuration()));
        values.put("HeartRhythmDisorder", data.isHeartRhythmDisturbance());
        values.put("RestingIndicator", data.getRestIndicator());
        values.put("CreatedDate", data.getCreatedDate());
        values.put("UpdatedDate", data.getUpdatedDate());
        values.put("Revision", data.getRevision());
        values.put("DeletedDate", data.getDeletedDate());
        values.put("IsDeleted", data.isIsDeleted());
        values.put("MAD", MAD);
        values.put("Source", data.getSource());
        values.put("GlobalTime", data.getGlobalTime());
        values.put("UpdatedSource", data.getUpdatedSource());
        values.put("IsNewRecord", data.isIsNewRecord());
        values.put("BPAverageIdentifier", data.getBPAverageIdentifier());
        values.put("AtrialFibrillation", data.isAtrialfibrillation());
        return values;
    }

    /**
     * Alternative glucose merge that sorts records into an insert batch and an update batch and
     * writes both afterwards. A record with no local row, according to
     * checkMeasurementAlreadyExists, is checked for an active duplicate with the same time and
     * value. An older duplicate is soft-deleted and the record inserted; without a duplicate, the
     * record is inserted unless it is flagged deleted. A record that has a local row is queued for
     * update when its GlobalTime is strictly later.
     */
    public void insertGlucoseMeasurement1(ArrayList<GlucoseMeasurements> GlucoseMeasurementsArrayList) {

        ArrayList<GlucoseMeasurements> insertGLmeasurementArrayList = new ArrayList<GlucoseMeasurements>();
        ArrayList<GlucoseMeasurements> updateGLmeasurementArrayList = new ArrayList<GlucoseMeasurements>();

        for (GlucoseMeasurements GlucoseMeasurementsObj : GlucoseMeasurementsArrayList) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            String localGlobalTimeString = checkMeasurementAlreadyExists(GlucoseMeasurementsObj.getSource());

            if (localGlobalTimeString == null) {
                GlucoseMeasurements glucoseObj = checkDuplicateForInsertWhileSync(GlucoseMeasurementsObj);


                // checkDuplicateForInsertWhileSync returns a new object when nothing matches, so
                // an id above 0 is the only sign that a duplicate was found.
                if (glucoseObj.getGlucoseMeasurementID() > 0) {

                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    SimpleDateFormat duplicateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    duplicateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        localGlobalTime = duplicateFormatter.parse(glucoseObj.getGlobalTime());
                        serverGlobalTime = duplicateFormatter.parse(GlucoseMeasurementsObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertGlucoseMeasurement()" + e.getMessage());
                        log.error("insertGlucoseMeasurement() - " + e.getMessage());
                    }
                    // This method has no catch. When a parse fails and a date stays null, the
                    // exception from getTime reaches the caller, and neither batch is written.
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();

                    // The older duplicate is soft-deleted, and queued for upload by
                    // deleteMeasurement, before the incoming record joins the insert batch, so the
                    // two do not both stay active. A duplicate with an equal or later time is
                    // kept, and the incoming record is dropped.
                    if (serverGlobalTimeStamp > localGlobalTimeStamp) {
                        deleteMeasurement(glucoseObj);
                        insertGLmeasurementArrayList.add(GlucoseMeasurementsObj);
                    }
                } else {
                    if (!GlucoseMeasurementsObj.isIsDeleted()) {
                        insertGLmeasurementArrayList.add(GlucoseMeasurementsObj);
                    }
                }

            } else {
                Date localGlobalTime = null;
                Date serverGlobalTime = null;

                try {
                    localGlobalTime = formatter.parse(localGlobalTimeString);
                    serverGlobalTime = formatter.parse(GlucoseMeasurementsObj.getGlobalTime());
                } catch (ParseException e) {
                    Log.e(TAG, "insertGlucoseMeasurement()" + e.getMessage());
                    log.error("insertGlucoseMeasurement() - " + e.getMessage());
                }
                long serverGlobalTimeStamp = serverGlobalTime.getTime();
                long localGlobalTimeStamp = localGlobalTime.getTime();
                if (serverGlobalTimeStamp > localGlobalTimeStamp) {
                    updateGLmeasurementArrayList.add(GlucoseMeasurementsObj);
                }
            }
        }

        // Writes run only after every record has been classified, and each batch method opens and
        // closes the database itself.
        if (insertGLmeasurementArrayList.size() > 0) {
            insertGlucoseMeasurementForSync(insertGLmeasurementArrayList);
        }

        if (updateGLmeasurementArrayList.size() > 0) {
            updateGlucoseMeasurementForSync(updateGLmeasurementArrayList);
        }

    }

    /**
     * Direct glucose merge for the current user by Source. A strictly newer GlobalTime rewrites
     * the row, and an unknown record is inserted unless it is flagged deleted. Unlike
     * insertGlucoseMeasurement1, it does not search for duplicates by time and value.
     */
    public void insertGlucoseMeasurement(ArrayList<GlucoseMeasurements> GlucoseMeasurementsArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < GlucoseMeasurementsArrayList.size(); i++) {

                GlucoseMeasurements GlucoseMeasurementsObj = GlucoseMeasurementsArrayList.get(i);

                Cursor cursor = db.rawQuery("Select * from GlucoseMeasurements where Source=? and UserId = " + Constants.USER_ID,
                        new String[]{String.valueOf(GlucoseMeasurementsObj.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date localGlobalTime = null;
                    Date serverGlobalTime = null;
                    String localTime = cursor.getString(cursor.
                            getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        localGlobalTime = formatter.parse(localTime.substring(0, 19));

                        serverGlobalTime = formatter.parse(GlucoseMeasurementsObj.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertGlucoseMeasurement()" + e.getMessage());
                        log.error("insertGlucoseMeasurement() - " + e.getMessage());
                    }
                    long serverGlobalTimeStamp = serverGlobalTime.getTime();
                    long localGlobalTimeStamp = localGlobalTime.getTime();

                    if (serverGlobalTimeStamp > localGlobalTimeStamp) {
                        ContentValues values = insertGlucoseMeasurementDetails(GlucoseMeasurementsObj);
                        String query = "Source=?";
                        db.update(sync_GlucoseMeasurement, values, query,
                                new String[]{String.valueOf(GlucoseMeasurementsObj.getSource())});
                    }
                } else {
                    if (!GlucoseMeasurementsObj.isIsDeleted()) {
                        ContentValues values = insertGlucoseMeasurementDetails(GlucoseMeasurementsObj);
                        db.insert(sync_GlucoseMeasurement, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception ex) {
            log.error(TAG + ":insertGlucoseMeasurement" + ex.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Converts a comment into columns. Date and Time are read with a pattern that has no zone,
     * while CreatedDate, UpdatedDate and DeletedDate are read with a trailing zone designator; all
     * are converted by Utilities.getDateValue into Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.
     * UpdatedDate and DeletedDate are written only when present, so otherwise an update keeps the
     * stored values.
     */
    private ContentValues insertUserCommentsSettingsDetails(UserComments data) {
        ContentValues values = new ContentValues();
        // Built without an explicit locale, so the device's default locale applies.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "Date", data.getDate(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
        values.put("Date", Datevalue);

        Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "Time", data.getTime(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
        values.put("Time", Datevalue);

        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "CreatedDate", data.getCreatedDate(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
        values.put("CreatedDate", Datevalue);
        if (!TextUtils.isEmpty(data.getUpdatedDate())) {
            Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "UpdatedDate", data.getUpdatedDate(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
            values.put("UpdatedDate", Datevalue);
        }

        if (!TextUtils.isEmpty(data.getDeletedDate())) {
            Datevalue = Utilities.getDateValue(log, "insertUserCommentsSettingsDetails", "DeletedDate", data.getDeletedDate(), format, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS);
            values.put("DeletedDate", Datevalue);
        }
        values.put("UserId", Constants.USER_ID);
        values.put("Comment", data.getComment());
        // GlobalTime is cut to 19 characters, so '...T10:00:00.123Z' is stored as '...T10:00:00'.
        // A value shorter than 19 characters throws, and the caller's catch then stops the
        // remaining records.
        values.put("GlobalTime", data.getGlobalTime().substring(0, 19));
        values.put("Source", data.getSource());
        values.put("IsDeleted", data.getIsDeleted());
        values.put("UpdatedSource", data.getUpdatedSource());
        return values;
    }

	/**
	 * Converts a goal setting into columns with the same date handling as comments. StartDate and
	 * EndDate are read without a zone and CreatedDate and UpdatedDate with one, optional dates are
	 * written only when present, and GlobalTime is cut to whole seconds.
	 */
	private ContentValues insertGoalSettingsDetails(GoalSettings goalSettings) {


		ContentValues contentValues = new ContentValues();

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");


		contentValues.put("StartDate", Utilities.getDateValue( log, "insertGoalSettingsDetails", "StartDate", goalSettings.getStartDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ));
		if (!TextUtils.isEmpty(goalSettings.getEndDate())) {
			contentValues.put("EndDate", Utilities.getDateValue( log, "insertGoalSettingsDetails", "EndDate", goalSettings.getEndDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS )  );
		}
		
		format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssz");
		contentValues.put("CreatedDate", Utilities.getDateValue( log, "insertGoalSettingsDetails", "CreatedDate", goalSettings.getCreatedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
		if (!TextUtils.isEmpty(goalSettings.getUpdatedDate()))
			contentValues.put("UpdatedDate", Utilities.getDateValue( log, "insertGoalSettingsDetails", "UpdatedDate", goalSettings.getUpdatedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
		
		contentValues.put("UserId", Constants.USER_ID);
		contentValues.put("DeviceClass", goalSettings.getDeviceClass());
		contentValues.put("Goal", goalSettings.getGoal());
		contentValues.put("GlobalTime", goalSettings.getGlobalTime().substring(0, 19));
		contentValues.put("Source",goalSettings.getSource());
		contentValues.put("UpdatedSource", goalSettings.getUpdatedSource());
		contentValues.put("IsDeleted", goalSettings.isDeleted());
		contentValues.put("Status", goalSettings.getStatus());
		return contentValues;
	}
	
	/**
	 * Converts advanced scale settings into columns in the same way. StartDate and EndDate are
	 * read without a zone, the created, updated and deleted dates with one, optional dates only
	 * when non-empty, and GlobalTime is cut to its first 19 characters.
	 */
	private ContentValues insertAdvancedScaleSettingsDetails(AdvancedScaleSettings advancedScaleSettings) {

		ContentValues contentValues = new ContentValues();

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		contentValues.put("StartDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "StartDate", advancedScaleSettings.getStartDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );

		if (!TextUtils.isEmpty(advancedScaleSettings.getEndDate())){
			contentValues.put("EndDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "EndDate", advancedScaleSettings.getEndDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
				}
		format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssz");

		contentValues.put("CreatedDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "CreatedDate", advancedScaleSettings.getCreatedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );

		if (!TextUtils.isEmpty(advancedScaleSettings.getUpdatedDate())){
			contentValues.put("UpdatedDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "UpdatedDate", advancedScaleSettings.getUpdatedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
				}
		if (!TextUtils.isEmpty(advancedScaleSettings.getDeletedDate())){
			contentValues.put("DeletedDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "DeletedDate", advancedScaleSettings.getDeletedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
				}
		
		contentValues.put("UserId", Constants.USER_ID);
		contentValues.put("ScaleSettings", advancedScaleSettings.getScaleSettings());
		contentValues.put("GlobalTime", advancedScaleSettings.getGlobalTime().substring(0, 19));
		contentValues.put("Source",advancedScaleSettings.getSource());
		contentValues.put("UpdatedSource", advancedScaleSettings.getUpdatedSource());
		contentValues.put("Mode", advancedScaleSettings.getMode());
		contentValues.put("DeviceId", advancedScaleSettings.getDeviceId());
		contentValues.put("IsDeleted", advancedScaleSettings.isDeleted());
		return contentValues;
	}

	/**
	 * Converts a glucose reading into columns. MeasurementDate and MeasurementTime both hold the
	 * full 'yyyy-MM-dd HH:mm:ss' text of getMeasurementTimeWithDate in the default zone, or '' on
	 * a parse failure. The duration setting id comes from the named duration when one is given,
	 * and otherwise from the time of day matched against the user's glucose duration windows.
	 */
	private ContentValues insertGlucoseMeasurementDetails(GlucoseMeasurements glucoseMeasurement) {

		ContentValues values = new ContentValues();


		SimpleDateFormat dateFormatSrc = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

		values.put("UserId", Constants.USER_ID);
		String date = "", time = "";
		SimpleDateFormat dateFormatDest = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date1 = dateFormatSrc.parse(glucoseMeasurement
					.getMeasurementTimeWithDate());
			date = dateFormatDest.format(date1);
		} catch (ParseException e) {
			log.error("insertGlucoseMeasurementDetails() - " + e.getMessage());
		}
		values.put("MeasurementDate", date);

		dateFormatSrc = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		dateFormatDest = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date1 = dateFormatSrc.parse(glucoseMeasurement
					.getMeasurementTimeWithDate());
			time = dateFormatDest.format(date1);
		} catch (ParseException e) {
			log.error("insertGlucoseMeasurementDetails() - " + e.getMessage());
		}
		values.put("MeasurementTime", time);
		values.put("SugarLevel_mgdl", glucoseMeasurement.getSugarLevelMgDL());
		// Rounds mmol/L to one decimal: 6.27 × 10 = 62.7, which rounds to 63 and is stored as 6.3.
		values.put("SugarLevel_mmol", Math.round(glucoseMeasurement.getSugarLevelMMOLL()*10.0)/10.0);
		values.put("Comment", glucoseMeasurement.getComment());
		values.put("IncludeInGraph",glucoseMeasurement.isIncludeInGraph());
		values.put("IsAddedManually",glucoseMeasurement.isIsAddedManually());
		values.put("IsUpdatedManually",glucoseMeasurement.isIsUpdatedManually());
		values.put("DeviceId",glucoseMeasurement.getDeviceId());

		if(glucoseMeasurement.getDeviceDuration() == null){

			try{

				// The time-of-day lookup uses the formatted MeasurementTime, so it depends on the
				// parse above having succeeded.
				values.put("DeviceClassDurationSettingId", getDeviceClassDurationId(time));

			}
			catch (ParseException e){

				e.printStackTrace();
			}


		}

		else{

			values.put("DeviceClassDurationSettingId",getDeviceDurationId(glucoseMeasurement.getDeviceDuration()));
		}

		values.put("Marking",glucoseMeasurement.getMarking());
		values.put("CreatedDate",glucoseMeasurement.getCreatedDate());
		values.put("UpdatedDate",glucoseMeasurement.getUpdatedDate());
		values.put("Revision",glucoseMeasurement.getRevision());
		values.put("DeletedDate",glucoseMeasurement.getDeletedDate());
		values.put("IsDeleted",glucoseMeasurement.isIsDeleted());
		values.put("Source",glucoseMeasurement.getSource());
		values.put("GlobalTime",glucoseMeasurement.getGlobalTime());
		values.put("UpdatedSource",glucoseMeasurement.getUpdatedSource());
		values.put("IsNewRecord",glucoseMeasurement.isIsNewRecord());
		values.put("DeviceClientRelationshipId",glucoseMeasurement.getDeviceClientRelationshipId());
		values.put("SerialNumber",glucoseMeasurement.getSerialNumber());
		values.put("hBA1c",glucoseMeasurement.gethBA1c());
		values.put("BreadUnits",glucoseMeasurement.getBreadUnits());
		values.put("Insulin",glucoseMeasurement.getInsulin());
		values.put("InsulinLong",glucoseMeasurement.getInsulinLong());
		values.put("SequenceNumber",glucoseMeasurement.getSequenceNumber());

		return values;
	}

	/**
	 * Returns the DeviceClassDurationSettingId of the current user's duration row whose Duration
	 * equals the given name, or 0 when none matches or the query fails. It opens its own database
	 * reference, nested inside the caller's.
	 */
	private int getDeviceDurationId(String deviceDuration){

		int deviceClassDurationId = 0;

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try{

			Cursor cursor = database.query("DeviceClassDurationSettings", null, "UserId=? AND Duration=?",

					new String[]{Constants.USER_ID + "", deviceDuration }, null, null, null);

			if (cursor.getCount()>0 && cursor.moveToFirst()){

				deviceClassDurationId = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
			}

			cursor.close();
		}
		catch (Exception e){

			Log.e( TAG, "getDeviceDurationId : " + e);
			log.error(TAG+":getDeviceDurationId"+ e.getMessage());

		}

		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}



		return  deviceClassDurationId;
	}

	/**
	 * Merges the current user's medications by Source. A strictly newer GlobalTime rewrites the
	 * row, and an unknown medication is inserted only when it is not flagged deleted.
	 */
	public void insertMedications(ArrayList<com.obbetia.connect.healthmanager.core.json.Medication> medicationArrayList) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try{

			for (int i = 0; i < medicationArrayList.size(); i++) {

				com.obbetia.connect.healthmanager.core.json.Medication medication = medicationArrayList.get(i);

				Cursor cursor = database.rawQuery(
						"Select * from Medication where Source=? and UserId = " + Constants.USER_ID,
						new String[]{String.valueOf(medication.getSource())});

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {

					// matching local medication by source ...

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

					String localGlobalTimeValue = cursor.getString(cursor
							.getColumnIndex("GlobalTime"));
					Date localGlobalTime = null;
					Date serverGlobalTime = null;
					try {
						localGlobalTime = sdf.parse(localGlobalTimeValue
								.substring(0, 19));
						serverGlobalTime = sdf.parse(medication.getGlobalTime());
					} catch (ParseException e) {

						Log.e(TAG, "insertMedications()" + e.getMessage());

						log.error("insertMedications() - " + e.getMessage());
					}

					if ((serverGlobalTime.getTime() > localGlobalTime.getTime())) {

						// update server value to the local
						ContentValues updateMedication = insertMedicationDetails(medication);
						database.update(sync_Medication,
								updateMedication,
								"Source=?", new String[]{String.valueOf(medication.getSource())});
					}

				} else if (!medication.getIsDeleted()) {

					// insert to local DB unless it is deleted

					ContentValues addMedication = insertMedicationDetails(medication);
					database.insert(sync_Medication, null,
							addMedication);

				}
				cursor.close();

			}
		}
		catch (Exception e) {
			Log.e(TAG, "insertMedications : " + e);
			log.error(TAG+":insertMedications"+ e.getMessage());
		}
		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Copies every medication field into columns, with UserId forced to the current user.
	 * GlobalTime is stored as received, including any milliseconds, which the comparison in
	 * insertMedications later drops by cutting to 19 characters.
	 */
	private ContentValues insertMedicationDetails(com.obbetia.connect.healthmanager.core.json.Medication medication) {

		ContentValues medicationDetails = new ContentValues();

		medicationDetails.put("UserId", Constants.USER_ID);
		medicationDetails.put("MedicationName", medication.getMedicationName());
		medicationDetails.put("Strength", medication.getStrength());
		medicationDetails.put("StrengthUnit", medication.getStrengthUnit());
		medicationDetails.put("Dose", medication.getDose());
		medicationDetails.put("DoseUnit", medication.getDoseUnit());
		medicationDetails.put("HowTaken", medication.getHowTaken());
		medicationDetails.put("HowOftenTaken", medication.getHowOftenTaken());
		medicationDetails.put("ReasonForTaking", medication.getReasonForTaking());
		medicationDetails.put("Note", medication.getNote());
		medicationDetails.put("CreatedDate", medication.getCreatedDate());
		medicationDetails.put("UpdatedDate", medication.getUpdatedDate());
		medicationDetails.put("UpdatedSource", medication.getUpdatedSource());
		medicationDetails.put("DeletedDate", medication.getDeletedDate());
		medicationDetails.put("IsDeleted", medication.getIsDeleted());
		medicationDetails.put("Source", medication.getSource());
		medicationDetails.put("GlobalTime", medication.getGlobalTime());
		medicationDetails.put("Revision", medication.getRevision());
		medicationDetails.put("IsNewRecord", medication.getIsNewRecord());

		return medicationDetails;
	}
	
	/**
	 * Upserts the medication master list keyed by MasterMedicationId with no time comparison. An
	 * existing row is always overwritten, including with a deleted state, and a deleted entry
	 * without a row is skipped.
	 */
	public void insertMasterMedication(ArrayList<MasterMedication> masterMedicationArrayList) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try{

			for (int i = 0; i < masterMedicationArrayList.size(); i++) {

				MasterMedication medication = masterMedicationArrayList.get(i);

				ContentValues masterMedDetails = new ContentValues();
				masterMedDetails.put("MasterMedicationId", medication.getMedicationId());
				masterMedDetails.put("MedicationName", medication.getMedicationName());
				masterMedDetails.put("CreatedDate", medication.getCreatedDate());
				masterMedDetails.put("UpdatedDate", medication.getUpdatedDate());
				masterMedDetails.put("Revision", medication.getRevision());
				masterMedDetails.put("DeletedDate", medication.getDeletedDate());
				masterMedDetails.put("IsDeleted", medication.getIsDeleted());

				Cursor cursor = database.rawQuery(
						"select * from MedicationMaster where MasterMedicationId="
								+ medication.getMedicationId(), null);

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {

					database.update(sync_MasterMedication, masterMedDetails, "MasterMedicationId="
							+ medication.getMedicationId(), null);

				} else if (!medication.getIsDeleted()) {

					// insert to local DB unless it is deleted

					database.insert(sync_MasterMedication, null, masterMedDetails);

				}
				cursor.close();

			}
		}
		catch (Exception e) {

			Log.e(TAG, "insertMasterMedication : " + e);
			log.error(TAG+":insertMasterMedication"+ e.getMessage());
		}
		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	
	/**
	 * Upserts lookup master rows keyed by Name rather than by id. An existing name is always
	 * overwritten, including with a deleted state and a possibly different LookupMasterId; a
	 * deleted entry with no row is skipped.
	 */
	public void insertLookupMaster(ArrayList<LookUpMaster> lookUpMasterArrayList) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try{

			for (int i = 0; i < lookUpMasterArrayList.size(); i++) {

				LookUpMaster lookUpMaster = lookUpMasterArrayList.get(i);

				ContentValues lookUpMasterDetails = new ContentValues();

				lookUpMasterDetails.put("LookupMasterId", lookUpMaster.getLookupMasterId());
				lookUpMasterDetails.put("Name", lookUpMaster.getName());
				lookUpMasterDetails.put("Description", lookUpMaster.getDescription());
				lookUpMasterDetails.put("ValueFormat", lookUpMaster.getValueFormat());
				lookUpMasterDetails.put("CreatedDate", lookUpMaster.getCreatedDate());
				lookUpMasterDetails.put("UpdatedDate", lookUpMaster.getUpdatedDate());
				lookUpMasterDetails.put("Revision", lookUpMaster.getRevision());
				lookUpMasterDetails.put("DeletedDate", lookUpMaster.getDeletedDate());
				lookUpMasterDetails.put("IsDeleted", lookUpMaster.getIsDeleted());

				// Because rows are matched on Name, two incoming entries with the same Name update
				// one row in turn, and the later entry's values remain.
				Cursor cursor = database.rawQuery(
						"select * from LookUpMaster where Name=?",
						new String[]{String.valueOf(lookUpMaster.getName())});

				if (cursor.getCount() > 0) {

					database.update(sync_LookUpMaster, lookUpMasterDetails,
							"Name=?", new String[]{String.valueOf(lookUpMaster.getName())});
				} else {

					if (!lookUpMaster.getIsDeleted()) {

						// insert to local DB unless it is deleted

						database.insert(sync_LookUpMaster, null,
								lookUpMasterDetails);
					}
				}
				cursor.close();

			}
		}
		catch (Exception e) {

			Log.e(TAG, "insertLookupMaster : " + e);
			log.error(TAG+":insertLookupMaster"+ e.getMessage());
		}
		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Upserts lookup detail rows with no time comparison and no deleted check before inserting.
	 * The existence test uses the (LookupDetailsId, LookupMasterId) pair, and the values carry
	 * both ids.
	 */
	public void insertLookupDetails(ArrayList<LookupDetails> lookupDetailsArrayList) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try{

			for (int i = 0; i < lookupDetailsArrayList.size(); i++) {

				LookupDetails lookupDetails = lookupDetailsArrayList.get(i);

				ContentValues lookupDetailsInfo = new ContentValues();
				lookupDetailsInfo.put("LookupDetailsId",
						lookupDetails.getLookupDetailsId());
				lookupDetailsInfo.put("LookupMasterId",
						lookupDetails.getLookupMasterId());
				lookupDetailsInfo.put("Culture", lookupDetails.getCulture());
				lookupDetailsInfo.put("Description",
						lookupDetails.getDescription());
				lookupDetailsInfo.put("Value", lookupDetails.getValue());
				lookupDetailsInfo.put("DisplayText",
						lookupDetails.getDisplayText());
				lookupDetailsInfo.put("PrintText", lookupDetails.getPrintText());
				lookupDetailsInfo.put("Sequence", lookupDetails.getSequence());
				lookupDetailsInfo.put("IsDefault", lookupDetails.getIsDefault());
				lookupDetailsInfo.put("CreatedDate",
						lookupDetails.getCreatedDate());
				lookupDetailsInfo.put("UpdatedDate",
						lookupDetails.getUpdatedDate());
				lookupDetailsInfo.put("Revision", lookupDetails.getRevision());
				lookupDetailsInfo.put("DeletedDate",
						lookupDetails.getDeletedDate());
				lookupDetailsInfo.put("IsDeleted", lookupDetails.getIsDeleted());

				Cursor cursor = database.query(sync_LookupDetails, null, "LookupDetailsId=? AND LookupMasterId=?", new String[]{lookupDetails.getLookupDetailsId()+"", lookupDetails.getLookupMasterId()+""}, null, null, null );

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {

					database.update(sync_LookupDetails, lookupDetailsInfo,
							"LookupDetailsId=" + lookupDetails.getLookupDetailsId(), null);
				} else {

					database.insert(sync_LookupDetails, null,
							lookupDetailsInfo);
				}
				cursor.close();

			}
		}
		catch (Exception e){

			Log.e(TAG, "insertLookupDetails : " + e);
			log.error(TAG+":insertLookupDetails"+ e.getMessage());
		}

		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}

	}

    /**
     * inserts MeasurementMedicationRef list to the database
     *
     * @param information MeasurementMedicationRef list to insert to the database
     */
    public void insertMeasurementMedicationRef(ArrayList<MeasurementMedicationRef> information) {
        // Merges the current user's measurement-medication links by Source. A strictly newer
        // GlobalTime rewrites the row, and unknown links are inserted unless they are flagged
        // deleted. Building the values resolves each linked record's local id, so a linked
        // measurement or medication that is not stored yet is written as 0.
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            String selectQuery;
            Cursor cursor;

            for (int i = 0; i < information.size(); i++) {
                MeasurementMedicationRef measurementMedicationRef = information.get(i);
                selectQuery = "Select * from MeasurementMedicationRef where Source=? and UserId = " + Constants.USER_ID;
                cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(measurementMedicationRef.getSource())});

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date dbGlobalTime = null;
                    Date dtGlobalTime = null;
                    try {
                        dbGlobalTime = format.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        dtGlobalTime = format.parse(measurementMedicationRef.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMeasurementMedicationRef()" + e.getMessage());
                        log.error("insertMeasurementMedicationRef() - " + e.getMessage());
                    }
                    if (dtGlobalTime.getTime() > dbGlobalTime.getTime()) {
                        ContentValues values = insertMeasurementMedicationRefDetails(measurementMedicationRef);
                        mDatabase.update(sync_MeasurementMedicationRef, values, "Source=?", new String[]{String.valueOf(measurementMedicationRef.getSource())});
                    }
                } else {
                    if (!measurementMedicationRef.isIsDeleted()) {
                        ContentValues values = insertMeasurementMedicationRefDetails(measurementMedicationRef);
                        mDatabase.insert(sync_MeasurementMedicationRef, null, values);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertMeasurementMedicationRef : " + e);
            log.error(TAG + ":insertMeasurementMedicationRef" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * inserts Measurement Medication Ref details
     *
     * @param measurementMedicationRef MeasurementMedicationRef object
     * @return ContentValues with MeasurementMedicationRef parameters
     */
    private ContentValues insertMeasurementMedicationRefDetails(MeasurementMedicationRef measurementMedicationRef) {
        // Turns server-side record sources into local row ids. MedicationId is resolved only when
        // the incoming MedicationId is positive, and is 0 otherwise. Each measurement source that
        // is present is looked up by Source in its own table, giving 0 when no row matches; an
        // absent source leaves its column out. Every lookup opens and closes the database again
        // while the caller holds it.
        ContentValues values = new ContentValues();

        values.put("MedicationId", measurementMedicationRef.getMedicationId() > 0 ? getMedicationID(measurementMedicationRef.getMedicationRecordSource()) : 0);

        // The glucose, blood pressure and scale sources are read with length() directly, so these
        // three must be non-null strings; the other sources are checked for null first.
        if (measurementMedicationRef.getGlucoseMeasurementRecordSource().length() > 0) {
            values.put("GlucoseMeasurementId", getGlucoseMeasurementID(measurementMedicationRef.getGlucoseMeasurementRecordSource()));
        }
        if (measurementMedicationRef.getPulseOximeterRecordSource() != null && measurementMedicationRef.getPulseOximeterRecordSource().length() > 0) {
            values.put("POMeasurementId", getPOMeasurementID(measurementMedicationRef.getPulseOximeterRecordSource()));
        }

        if (measurementMedicationRef.getBPMeasurementsRecordSource().length() > 0) {
            values.put("MeasurementID", getBPMeasurementID(measurementMedicationRef.getBPMeasurementsRecordSource()));
        }
        if (measurementMedicationRef.getScaleMeasurementRecordSource().length() > 0) {
            values.put("ScaleMeasurementID", getScaleMeasurementID(measurementMedicationRef.getScaleMeasurementRecordSource()));
        }
        if (measurementMedicationRef.getASMeasurementDetailsRecordSource() != null && measurementMedicationRef.getASMeasurementDetailsRecordSource().length() > 0) {
            values.put("ASMeasurementDetailID", getASMeasurementDetailID(measurementMedicationRef.getASMeasurementDetailsRecordSource()));
        }

        if (measurementMedicationRef.getSleepMasterRecordSource() != null && measurementMedicationRef.getSleepMasterRecordSource().length() > 0) {
            values.put("SleepMasterId", getSleepMeasurementID(measurementMedicationRef.getSleepMasterRecordSource()));
        }
        if (measurementMedicationRef.getTemperatureMeasurementRecordSource() != null && measurementMedicationRef.getTemperatureMeasurementRecordSource().length() > 0) {
            values.put("TemperatureMeasurementID", getTemperatureMeasurementID(measurementMedicationRef.getTemperatureMeasurementRecordSource()));
        }
        if (measurementMedicationRef.getPulseMeasurementRecordSource() != null && measurementMedicationRef.getPulseMeasurementRecordSource().length() > 0) {
            values.put("PulseMeasurementID", getPulseMeasurementID(measurementMedicationRef.getPulseMeasurementRecordSource()));
        }

        if (measurementMedicationRef.getWaterMeasurementRecordSource() != null && measurementMedicationRef.getWaterMeasurementRecordSource().length() > 0) {
            values.put("WaterMeasurementID", getWaterMeasurementID(measurementMedicationRef.getWaterMeasurementRecordSource()));
        }

        if (measurementMedicationRef.getECGMeasurementRecordSource() != null && measurementMedicationRef.getECGMeasurementRecordSource().length() > 0) {
            values.put("ECGMeasurementID", getECGMeasurementID(measurementMedicationRef.getECGMeasurementRecordSource()));
        }

        values.put("UserId", Constants.USER_ID);
        values.put("Dose", measurementMedicationRef.getDose());
        values.put("DoseUnit", measurementMedicationRef.getDoseUnit());
        values.put("HowOftenTaken", measurementMedicationRef.getHowOftenTaken());
        values.put("CreatedDate", measurementMedicationRef.getCreatedDate());
        values.put("UpdatedDate", measurementMedicationRef.getUpdatedDate());
        values.put("UpdatedSource", measurementMedicationRef.getUpdatedSource());
        values.put("DeletedDate", measurementMedicationRef.getDeletedDate());
        values.put("IsDeleted", measurementMedicationRef.isIsDeleted());
        values.put("Source", measurementMedicationRef.getSource());
        values.put("GlobalTime", measurementMedicationRef.getGlobalTime());
        values.put("Revision", measurementMedicationRef.getRevision());
        values.put("IsNewRecord", measurementMedicationRef.isIsNewRecord());

        return values;
    }

    /**
     * get the ID of the Medication
     *
     * @param recordSource record Source of the Medication
     * @return ID of the Medication
     */
    private int getMedicationID(String recordSource) {
        // Looks up by Source across all users and takes the first matching row; 0 means not found
        // or failed. The sibling lookups below follow the same shape for their own tables.
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int MedicationID = 0;
        try {
            cursor = mDatabase.query("Medication", new String[]{"MedicationId"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                MedicationID = cursor.getInt(cursor.getColumnIndex("MedicationId"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getMedicationID : " + e);
            log.error(TAG + ":getMedicationID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return MedicationID;
    }

    /**
     * get the ID of the Scale Measurement
     *
     * @param recordSource record Source of the Scale Measurement
     * @return ID of the Scale Measurement
     */
    private int getScaleMeasurementID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("ScaleMeasurements", new String[]{"ScaleMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("ScaleMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getScaleMeasurementID : " + e);
            log.error(TAG + ":getScaleMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the Pulse Measurement
     *
     * @param recordSource record Source of the Pulse Measurement
     * @return ID of the Pulse Measurement
     */
    private int getPulseMeasurementID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("PulseMeasurements", new String[]{"PulseMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("PulseMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getPulseMeasurementID : " + e);
            log.error(TAG + ":getPulseMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the Water Measurement
     *
     * @param recordSource record Source of the Water Measurement
     * @return ID of the Water Measurement
     */
    private int getWaterMeasurementID(String recordSource) {
        // Unlike the sibling lookups, this one obtains the database inside the try and also closes
        // the cursor in finally, so a query that throws still releases the cursor.
        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        int ID = 0;
        try {
            mDatabase = DatabaseManager.getInstance().openDatabase();
            cursor = mDatabase.query("WaterMeasurements", new String[]{"WaterMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("WaterMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getWaterMeasurementID : " + e);
            log.error(TAG + ":getWaterMeasurementID " + e.getMessage());
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the ECG Measurement
     *
     * @param recordSource record Source of the ECG Measurement
     * @return ID of the ECG Measurement
     */
    private int getECGMeasurementID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("ECGMeasurements", new String[]{"ECGMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("ECGMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getECGMeasurementID : " + e);
            log.error(TAG + ":getECGMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the Temperature Measurement
     *
     * @param recordSource record Source of the Temperature Measurement
     * @return ID of the Temperature Measurement
     */
    private int getTemperatureMeasurementID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("TemperatureMeasurements", new String[]{"TemperatureMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("TemperatureMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getTemperatureMeasurementID : " + e);
            log.error(TAG + ":getTemperatureMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the AS Measurement
     *
     * @param recordSource record Source of the AS Measurement
     * @return ID of the AS Measurement
     */
    private int getASMeasurementDetailID(String recordSource) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int ID = 0;
        try {
            cursor = mDatabase.query("ASMeasurementDetails", new String[]{"ASMeasurementDetailId"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ID = cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getASMeasurementDetailID : " + e);
            log.error(TAG + ":getASMeasurementDetailID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return ID;
    }

    /**
     * get the ID of the SleepMaster table
     *
     * @param recordSource record Source of the SleepMaster table
     * @return ID of the SleepMaster table
     */
    private int getSleepMeasurementID(String recordSource) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int SleepMeasurementID = 0;
        try {
            cursor = mDatabase.query("SleepMaster", new String[]{"SleepMasterId"}, "Source=?",
                    new String[]{recordSource}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                SleepMeasurementID = cursor.getInt(cursor.getColumnIndex("SleepMasterId"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getSleepMeasurementID : " + e);
            log.error(TAG + ":getSleepMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return SleepMeasurementID;
    }

    /**
     * get the ID of the POMeasurement table
     *
     * @param recordSource record Source of the POMeasurement table
     * @return ID of the POMeasurement table
     */
    private int getPOMeasurementID(String recordSource) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int POMeasurementID = 0;
        try {
            cursor = mDatabase.query("POMeasurements", new String[]{"POMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                POMeasurementID = cursor.getInt(cursor.getColumnIndex("POMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getPOMeasurementID : " + e);
            log.error(TAG + ":getPOMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return POMeasurementID;
    }

    /**
     * get the ID of the Measurements table, from the database
     *
     * @param recordSource record Source of the Measurements
     * @return ID of the Measurements
     */
    private int getBPMeasurementID(String recordSource) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int BPMeasurementID = 0;
        try {
            cursor = mDatabase.query("Measurements", new String[]{"MeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                BPMeasurementID = cursor.getInt(cursor.getColumnIndex("MeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getBPMeasurementID : " + e);
            log.error(TAG + ":getBPMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return BPMeasurementID;
    }

    /**
     * get the ID of the GlucoseMeasurements table, from the database
     *
     * @param recordSource record Source of the GlucoseMeasurements
     * @return ID of the GlucoseMeasurements
     */
    private int getGlucoseMeasurementID(String recordSource) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        int GlucoseMeasurementID = 0;
        try {
            cursor = mDatabase.query("GlucoseMeasurements", new String[]{"GlucoseMeasurementID"}, "Source=?",
                    new String[]{recordSource}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                GlucoseMeasurementID = cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getGlucoseMeasurementID : " + e);
            log.error(TAG + ":getGlucoseMeasurementID" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return GlucoseMeasurementID;
    }


    /**
     * To insert the Product Overview Json objects to DB
     *
     * @param productOverviews Json objects received from the sync
     */
    public void insertProductOverview(ArrayList<ProductOverview> productOverviews) {
        // Upserts product overview rows keyed by ProductOverviewId with no time comparison.
        // Existing rows are always overwritten, deleted entries included, and a deleted entry with
        // no row is skipped. The id is added to the values only for the insert.
        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();

        try {
            for (int i = 0; i < productOverviews.size(); i++) {
                ProductOverview productOverview = productOverviews.get(i);
                ContentValues values = new ContentValues();
                values.put("ProductOverviewValue", productOverview.getProductOverviewValue());
                values.put("ProductCategoryName", productOverview.getProductCategoryName());
                values.put("ImageName", productOverview.getImageName());
                values.put("Culture", productOverview.getCulture());
                values.put("CreatedDate", productOverview.getCreatedDate());
                values.put("UpdatedDate", productOverview.getUpdatedDate());
                values.put("Revision", productOverview.getRevision());
                values.put("DeletedDate", productOverview.getDeletedDate());
                values.put("IsDeleted", productOverview.isIsDeleted());
                values.put("CreatedBy", productOverview.getCreatedBy());
                values.put("UpdatedBy", productOverview.getUpdatedBy());
                values.put("Sequence", productOverview.getSequence());

                Cursor provdCur = sqliteDatabase.query(sync_ProductOverview, null, "ProductOverviewId" + "=" + productOverview.getProductOverviewId(), null, null, null, null);

                if (provdCur.getCount() > 0 && provdCur.moveToFirst() ) {
                    sqliteDatabase.update(sync_ProductOverview, values, "ProductOverviewId" + "=" + productOverview.getProductOverviewId(), null);
                } else if (!productOverview.isIsDeleted()) {
                    values.put("ProductOverviewId", productOverview.getProductOverviewId());
                    sqliteDatabase.insert(sync_ProductOverview, null, values);
                }
                provdCur.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertProductOverview : " + e);
            log.error(TAG + ":insertProductOverview" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * To insert the Product OverviewDetails json objects to DB
     *
     * @param productOverviewDetails Json objects received from the sync
     */
    public void insertProductOverviewDetails(ArrayList<ProductOverviewDetails> productOverviewDetails) {

        // Upserts product overview detail rows keyed by Id, under the same rules. Here Id is put
        // in both branches, so the update rewrites the key with its own value.
        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
        try {

            for (int i = 0; i < productOverviewDetails.size(); i++) {

                ProductOverviewDetails productOverviewDetail = productOverviewDetails.get(i);
                ContentValues values = new ContentValues();
                values.put("ProductOverviewValue", productOverviewDetail.getProductOverviewValue());
                values.put("ProductName", productOverviewDetail.getProductName());
                values.put("ShortDescription", productOverviewDetail.getShortDescription());
                values.put("DetailDescription", productOverviewDetail.getDetailDescription());
                values.put("Culture", productOverviewDetail.getCulture());
                values.put("IsActive", productOverviewDetail.isIsActive());
                values.put("SmallImageName", productOverviewDetail.getSmallImageName());
                values.put("BigImageName", productOverviewDetail.getBigImageName());
                values.put("CreatedDate", productOverviewDetail.getCreatedDate());
                values.put("UpdatedDate", productOverviewDetail.getUpdatedDate());
                values.put("Revision", productOverviewDetail.getRevision());
                values.put("DeletedDate", productOverviewDetail.getDeletedDate());
                values.put("IsDeleted", productOverviewDetail.isIsDeleted());
                values.put("CreatedBy", productOverviewDetail.getCreatedBy());
                values.put("UpdatedBy", productOverviewDetail.getUpdatedBy());
                values.put("Sequence", productOverviewDetail.getSequence());

                Cursor provdCur = sqliteDatabase.query(sync_ProductOverviewDetails, null, "Id" + "=" + productOverviewDetail.getId(), null, null, null, null);
                if (provdCur.getCount() > 0 && provdCur.moveToFirst()) {
                    values.put("Id", productOverviewDetail.getId());
                    sqliteDatabase.update(sync_ProductOverviewDetails, values, "Id" + "=" + productOverviewDetail.getId(), null);
                } else if (!productOverviewDetail.isIsDeleted()) {
                    values.put("Id", productOverviewDetail.getId());
                    sqliteDatabase.insert(sync_ProductOverviewDetails, null, values);
                }
                provdCur.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertProductOverviewDetails : " + e);
            log.error(TAG + ":insertProductOverviewDetails" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }



    /**
     * To insert the BPInfo Json objects to DB
     *
     * @param bpInfoList Json objects received from the sync
     */
    public void insertBPInfo(ArrayList<BPInfo> bpInfoList) {

        // Upserts blood pressure info texts keyed by Id, in the same way as GlucoseInfo and
        // ScaleInfo below: no time comparison, existing rows always overwritten, and deleted
        // entries without a row skipped. Id is already in the values, so the update rewrites it
        // with the same number.
        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < bpInfoList.size(); i++) {
                BPInfo bpInfo = bpInfoList.get(i);
                ContentValues values = new ContentValues();
                values.put("Id", bpInfo.getId());
                values.put("Info", bpInfo.getInfo());
                values.put("Culture", bpInfo.getCulture());
                values.put("CreatedDate", bpInfo.getCreatedDate());
                values.put("UpdatedDate", bpInfo.getUpdatedDate());
                values.put("Revision", bpInfo.getRevision());
                values.put("DeletedDate", bpInfo.getDeletedDate());
                values.put("IsDeleted", bpInfo.getIsDeleted());
                values.put("CreatedBy", bpInfo.getCreatedBy());
                values.put("UpdatedBy", bpInfo.getUpdatedBy());
                values.put("DeletedBy", bpInfo.getDeletedBy());


                String selectQuery = "select * from BPInfo where Id=" + bpInfo.getId();
                Cursor bpInfoCursor = sqliteDatabase.rawQuery(selectQuery, null);
                if (bpInfoCursor.getCount() > 0) {
                    sqliteDatabase.update(sync_BPInfo, values, "Id" + "=" + bpInfo.getId(), null);
                } else if (!bpInfo.getIsDeleted()) {
                    sqliteDatabase.insert(sync_BPInfo, null, values);
                }
                bpInfoCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertBPInfo : " + e);
            log.error(TAG + ":insertBPInfo" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }




    /**
     * To insert the GlucoseInfo Json objects to DB
     *
     * @param glucoseInfos Json objects received from the sync
     */
    public void insertGlucoseInfo(ArrayList<GlucoseInfo> glucoseInfos) {
        // Same upsert as insertBPInfo, with an extra Type column.
        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < glucoseInfos.size(); i++) {
                GlucoseInfo glucoseInfo = glucoseInfos.get(i);
                ContentValues values = new ContentValues();
                values.put("Id", glucoseInfo.getId());
                values.put("Info", glucoseInfo.getInfo());
                values.put("Culture", glucoseInfo.getCulture());
                values.put("Type", glucoseInfo.getType());
                values.put("CreatedDate", glucoseInfo.getCreatedDate());
                values.put("UpdatedDate", glucoseInfo.getUpdatedDate());
                values.put("Revision", glucoseInfo.getRevision());
                values.put("DeletedDate", glucoseInfo.getDeletedDate());
                values.put("IsDeleted", glucoseInfo.getIsDeleted());
                values.put("CreatedBy", glucoseInfo.getCreatedBy());
                values.put("UpdatedBy", glucoseInfo.getUpdatedBy());
                values.put("DeletedBy", glucoseInfo.getDeletedBy());

                String selectQuery = "select * from GlucoseInfo where Id=" + glucoseInfo.getId();
                Cursor glucoseCur = sqliteDatabase.rawQuery(selectQuery, null);
                if (glucoseCur.getCount() > 0) {
                    sqliteDatabase.update(sync_GlucoseInfo, values, "Id" + "=" + glucoseInfo.getId(), null);
                } else if (!glucoseInfo.getIsDeleted()) {
                    sqliteDatabase.insert(sync_GlucoseInfo, null, values);
                }
                glucoseCur.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseInfo : " + e);
            log.error(TAG + ":insertGlucoseInfo" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }





    /**
     * To insert the ScaleInfo json objects to DB
     *
     * @param scaleInfos Json objects received from the sync
     */
    public void insertScaleInfo(ArrayList<ScaleInfo> scaleInfos) {
        // Same upsert for ScaleInfo rows, also carrying a Type column.
        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();

        try {
            for (int i = 0; i < scaleInfos.size(); i++) {
                ScaleInfo scaleInfo = scaleInfos.get(i);
                ContentValues values = new ContentValues();
                values.put("Id", scaleInfo.getId());
                values.put("Info", scaleInfo.getInfo());
                values.put("Culture", scaleInfo.getCulture());
                values.put("Type", scaleInfo.getType());
                values.put("CreatedDate", scaleInfo.getCreatedDate());
                values.put("UpdatedDate", scaleInfo.getUpdatedDate());
                values.put("Revision", scaleInfo.getRevision());
                values.put("DeletedDate", scaleInfo.getDeletedDate());
                values.put("IsDeleted", scaleInfo.getIsDeleted());
                values.put("CreatedBy", scaleInfo.getCreatedBy());
                values.put("UpdatedBy", scaleInfo.getUpdatedBy());
                values.put("DeletedBy", scaleInfo.getDeletedBy());

                String selectQuery = "select * from ScaleInfo where Id=" + scaleInfo.getId();
                Cursor glucoseCur = sqliteDatabase.rawQuery(selectQuery, null);
                if (glucoseCur.getCount() > 0) {
                    sqliteDatabase.update(sync_ScaleInfo, values, "Id" + "=" + scaleInfo.getId(), null);
                } else if (!scaleInfo.getIsDeleted()) {
                    sqliteDatabase.insert(sync_ScaleInfo, null, values);
                }
                glucoseCur.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertScaleInfo : " + e);
            log.error(TAG + ":insertScaleInfo" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * To insert the Legal Info json objects to DB
     *
     * @param legalInformations Json objects received from the sync
     */
    public void insertLegalInformationList(ArrayList<LegalInformation> legalInformations) {
        // Upserts legal texts keyed by Id with no time comparison, storing GlobalTime as received;
        // deleted texts without a row are skipped.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < legalInformations.size(); i++) {
                LegalInformation legalInfo = legalInformations.get(i);

                ContentValues values = new ContentValues();
                values.put("Id", legalInfo.getId());
                values.put("Info", legalInfo.getInfo());
                values.put("Culture", legalInfo.getCulture());
                values.put("Type", legalInfo.getType());
                values.put("CreatedDate", legalInfo.getCreatedDate());
                values.put("CreatedBy", legalInfo.getCreatedBy());
                values.put("UpdatedDate", legalInfo.getUpdatedDate());
                values.put("UpdatedBy", legalInfo.getUpdatedBy());
                values.put("DeletedDate", legalInfo.getDeletedDate());
                values.put("DeletedBy", legalInfo.getDeletedBy());
                values.put("IsDeleted", legalInfo.isIsDeleted());
                values.put("Revision", legalInfo.getRevision());
                values.put("GlobalTime", legalInfo.getGlobalTime());
                String selectQuery = "select * from LegalInformation where Id=" + legalInfo.getId();
                Cursor legalInfoCursor = db.rawQuery(selectQuery, null);
                if (legalInfoCursor.getCount() > 0) {
                    db.update("LegalInformation", values, "Id" + "=" + legalInfo.getId(), null);
                } else if (!legalInfo.isIsDeleted()) {
                    db.insert("LegalInformation", null, values);
                }
                legalInfoCursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertLegalInformationList : " + e);
            log.error(TAG + ":insertLegalInformationList" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }



    /**
     * To insert the AppConfig Json objects to DB
     *
     * @param appConfigs Json objects received from the sync
     */
    public void insertAppConfigSettings(ArrayList<AppConfig> appConfigs) {
        // Upserts app configuration entries keyed by AppConfigID, under the same rules. The values
        // come from getAppConfigContentValues and include the id itself.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < appConfigs.size(); i++) {
                AppConfig appConfig = appConfigs.get(i);
                ContentValues values = getAppConfigContentValues(appConfig);
                String selectQuery = "select * from AppConfig where AppConfigID=" + appConfig.getAppConfigID();
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.getCount() > 0) {
                    db.update("AppConfig", values, "AppConfigID" + "=" + appConfig.getAppConfigID(), null);
                } else if (!appConfig.isIsDeleted()) {
                    db.insert("AppConfig", null, values);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertAppConfigSettings : " + e);
            log.error(TAG + ":insertAppConfigSettings" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Only these five columns are mapped; any other AppConfig fields are not stored.
     */
    private ContentValues getAppConfigContentValues(AppConfig appConfig) {
        ContentValues values = new ContentValues();
        values.put("AppConfigID", appConfig.getAppConfigID());
        values.put("Type", appConfig.getType());
        values.put("Key", appConfig.getKey());
        values.put("Value", appConfig.getValue());
        values.put("IsDeleted", appConfig.isIsDeleted());
        return values;
    }




    /**
     * To update the SyncHistory when synchronization is going to end.
     * @param syncContentValues ContentValues object to update in to the DB
     * @param syncHistoryId history id of the row to update
     */
    public void updateSyncHistory(ContentValues syncContentValues, int syncHistoryId) {

        // Adds EndTime, the current UTC time with milliseconds, to the caller's values and writes
        // them to the given SyncHistory row. The caller's ContentValues object is modified, so it
        // still carries EndTime afterwards.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String endDate = dateFormat.format(new Date());
            syncContentValues.put("EndTime", endDate);
            db.update(sync_SyncHistory, syncContentValues, "SyncHistoryId" + "=" + String.valueOf(syncHistoryId), null);
        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistory : " + e);
            log.error(TAG + ":updateSyncHistory" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Update synchronization failed status.
     * @param syncHistoryId synchronization history id
     */
    public void updateSyncHistoryUnsuccess(int syncHistoryId) {
        // Marks the given run as failed by writing EndTime, the current UTC time with
        // milliseconds, together with Status 4. Other columns of the row are left as they are.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String endDate = dateFormat.format(new Date());

            ContentValues values = new ContentValues();
            values.put("EndTime", endDate);
            // status 4 marks a failed synchronization
            values.put("Status", 4);
            db.update("SyncHistory", values, "SyncHistoryId" + "=" + String.valueOf(syncHistoryId), null);
        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistoryUnsuccess : " + e);
            log.error(TAG + ":updateSyncHistoryUnsuccess" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * To update the LastsyncHistoryID in SyncRecordHistory table for every synchronized table
     *
     * @param datacount----UploadDataCounts instance
     */
    public void insertSyncRecordHistory(UploadDataCounts datacount) {

        // Writes every per-table download counter from the response into SyncRecordHistory for the
        // current user. Counters of 0 or less are skipped by syncHistoryTableName, and only
        // existing rows are updated. The table names passed here are the keys
        // getDownloadRecordCounter reads back; for example, 'TemperatureMeasurements' reappears as
        // TemperatureMeasurementLastCount.
        syncHistoryTableName("ASSettings", datacount.getASSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClassDurationSettings", datacount.getDeviceClassDurationSettingsLastCount(), Constants.USER_ID);
        // Queue-style names such as 'GlucoseMeasurement', 'ScaleMeasurement' and 'POMeasurement'
        // are used here instead of the local table names.
        syncHistoryTableName("GlucoseMeasurement", datacount.getGlucoseMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("GlucoseSettings", datacount.getGlucoseSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("MeasurementMedicationRef", datacount.getMeasurementMedicationRefLastCount(), Constants.USER_ID);
        syncHistoryTableName("Measurements", datacount.getMeasurementsLastCount(), Constants.USER_ID);
        syncHistoryTableName("Medication", datacount.getMedicationLastCount(), Constants.USER_ID);
        syncHistoryTableName("ScaleMeasurement", datacount.getScaleMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("User", datacount.getUserLastCount(), Constants.USER_ID);
        syncHistoryTableName("Settings", datacount.getSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserDevices", datacount.getUserDevicesLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserTargetWeight", datacount.getUserTargetWeightLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserWHRManagement", datacount.getUserWHRManagementLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClientDetails", datacount.getDeviceClienDetailsLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClientRelationship", datacount.getDeviceClienRelationShipLastCount(), Constants.USER_ID);
        syncHistoryTableName("ASMeasurements", datacount.getASMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("ASMeasurementDetails", datacount.getASMeasurementDetailLastCount(), Constants.USER_ID);
        syncHistoryTableName("SleepDetails", datacount.getSleepDetailsLastCount(), Constants.USER_ID);
        syncHistoryTableName("SleepMaster", datacount.getSleepMasterLastCount(), Constants.USER_ID);
        syncHistoryTableName("ASDeviceSettings", datacount.getASDeviceSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("POMeasurement", datacount.getPOMeasurementsLastCount(), Constants.USER_ID);
        syncHistoryTableName(sync_MedicationTaken, datacount.getMedicationTakenLastCount(), Constants.USER_ID);
        syncHistoryTableName("PulseMeasurements", datacount.getPulseMeasurementsLastCount(), Constants.USER_ID);
        syncHistoryTableName("GoalSettings", datacount.getGoalSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClassConfiguration", datacount.getDeviceClassConfigurationLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserComments", datacount.getUserCommentsLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserProfilePicture", datacount.getUserProfilePicLastCount(), Constants.USER_ID);
        syncHistoryTableName("AdvancedScaleSettings", datacount.getAdvancedScaleSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("TemperatureMeasurements", datacount.getTemperatureMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("TemperatureSettings", datacount.getTemperatureSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("WaterSettings", datacount.getWaterSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("WaterMeasurements", datacount.getWaterMeasurementsLastCount(), Constants.USER_ID);
        syncHistoryTableName("WaterDeviceSettings", datacount.getWaterDeviceSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("ECGMeasurements", datacount.getECGMeasurementsLastCount(), Constants.USER_ID);
    }

    /**
     * To update the LastsyncHistoryID in SyncRecordHistory table
     *
     * @param tableName----TableNames
     * @param syncHistoryID----LastsyncHistoryID
     * @param userId
     */
    public void syncHistoryTableName(String tableName, int syncHistoryID, int userId) {

        // A counter of 0 or less never overwrites the stored value, so a table without a positive
        // counter keeps its previous LastsyncHistoryID.
        if (syncHistoryID <= 0)
            return;

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {

            ContentValues values = new ContentValues();

            values.put("LastsyncHistoryID", syncHistoryID);
            String whereClause = "UserId=? AND TableName=?";
            String[] whereArgs = new String[]{String.valueOf(userId), tableName};

            // This is an update only. A table with no SyncRecordHistory row for this user gets no
            // row here, and its counter is not recorded.
            mDatabase.update(sync_SyncRecordHistory, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "syncHistoryTableName : " + e);
            log.error(TAG + ":syncHistoryTableName" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Same delete as deleteRecordsFromSynchronizationQueue, bounded by maxId. The return inside
     * the try still runs the finally release before the count is handed back, and an exception
     * falls through to 0.
     */
    public int deleteFailedTableRecords(int userId, String tableName, int maxId) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {

            int deletedRecords = 0;

            deletedRecords = mDatabase.delete("SynchronizationQueue",
                    "UserId=? AND TableName=? AND ID<=?", new String[]{String.valueOf(userId), tableName, String.valueOf(maxId)});

            return deletedRecords;
        } catch (Exception e) {
            Log.e(TAG, "deleteFailedTableRecords : " + e);
            log.error(TAG + ":deleteFailedTableRecords" + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return 0;
    }

    //  To Get original Version for Android OS from ReleaseVersionMasterTable
    public String getLastReleaseVersion() {
        // Returns OriginalVersion of the Android row with the lowest ID, or '' when there is none
        // or the query fails.
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        String lastVersionNr = "";
        Cursor mCursor = null;

        try {

            mCursor = mDatabase.query("ReleaseVersionMasterTable", new String[]{"OriginalVersion"},
                    "Application=?", new String[]{"Android"}, null, null, "ID", "1");

            if (null != mCursor && mCursor.getCount() > 0) {

                if (mCursor.moveToFirst())
                    lastVersionNr = mCursor.getString(mCursor.getColumnIndex("OriginalVersion"));
            }
        } catch (Exception e) {
            log.error(TAG, "getLastReleaseVersion() : " + e.getMessage());
        } finally {

            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }

            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return lastVersionNr;
    }

    /** The SyncVersion of the lowest-ID ReleaseVersionMasterTable row, "" when there is none. */
    public String getSyncVersion() {
        String syncVersion = "";
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor mCursor = null;
        try {
            mCursor = mDatabase.query("ReleaseVersionMasterTable", new String[]{"SyncVersion"}, null, null, null, null, "ID", "1");
            if (mCursor != null && mCursor.moveToFirst())
                syncVersion = mCursor.getString(mCursor.getColumnIndex("SyncVersion"));
        } catch (Exception e) {
            log.error(TAG, "getSyncVersion() : " + e.getMessage());
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            // The release here is unconditional, whereas most methods check isOpen first.
            DatabaseManager.getInstance().closeDatabase();
        }
        return syncVersion;
    }

    /**
     * To Get Version Number for Android OS from ReleaseVersionMasterTable
     *
     * @return VersionNumber of Android, 1 if none is found
     */
    public int getVersionNr() {
        // Returns VersionNr of an Android row, defaulting to 1 when there is none or the query
        // fails. The query has no ORDER BY, so when several Android rows exist SQLite decides
        // which comes first.
        try {
            SQLiteDatabase mDatabase = null;
            Cursor mCursor = null;
            int VersionNr = 1;
            try {
                mDatabase = DatabaseManager.getInstance().openDatabase();
                String query = "Select VersionNr from ReleaseVersionMasterTable where Application='Android'";
                mCursor = mDatabase.rawQuery(query, null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    if (mCursor.moveToFirst())
                        VersionNr = mCursor.getInt(mCursor.getColumnIndex("VersionNr"));
                }
            } catch (Exception e) {
                log.error(TAG, "getVersionNr() : " + e.getMessage());
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
                if (mDatabase != null && mDatabase.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }

            return VersionNr;
        } catch (Throwable thrown) {
            // passes anything else on unchanged
            throw thrown;
        }
    }

    /**
     * Updates, never inserts, the current user's activity sensor settings when the incoming
     * GlobalTime is strictly later. This method has no try block around the query or the update,
     * so any exception goes straight to the caller.
     */
    private void insertActivitySensorSettings(ActivitySensorSettings actSenSet) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor mCursor = mDatabase.rawQuery("Select * From ASSettings where " + "Source=? "
                + "and " + "UserId = " + Constants.USER_ID, new String[]{String.valueOf(actSenSet.getSource())});
        if (mCursor.getCount() > 0) {
            if (mCursor.moveToFirst()) {
                Date current = null, globalTime = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    current = sdf.parse(mCursor.getString(mCursor.getColumnIndex("GlobalTime")).substring(0, 19));
                    globalTime = sdf.parse(actSenSet.getGlobalTime());
                } catch (ParseException e) {
                    Log.e(TAG, "insertActivitySensorSettings()" + e.getMessage());
                    log.error("insertActivitySensorSettings() - " + e.getMessage());
                    globalTime = null;
                }
                if (globalTime.getTime() > current.getTime()) {

                    ContentValues values = new ContentValues();
                    values.put("UserId", Constants.USER_ID);
                    values.put("GoalSteps", actSenSet.getGoalSteps());
                    values.put("WeightPound", actSenSet.getWeightPound());
                    values.put("WeightKg", actSenSet.getWeightKg());
                    values.put("StrideWalkCM", actSenSet.getStrideWalkCM());
                    values.put("StrideWalkFt", actSenSet.getStrideWalkFt());
                    values.put("StrideWalkInch", actSenSet.getStrideWalkInch());
                    values.put("StrideRunCM", actSenSet.getStrideRunCM());
                    values.put("StrideRunFt", actSenSet.getStrideRunFt());
                    values.put("StrideRunInch", actSenSet.getStrideRunInch());
                    values.put("CreatedDate", actSenSet.getCreatedDate());
                    values.put("UpdatedDate", actSenSet.getUpdatedDate());
                    values.put("Revision", actSenSet.getRevision());
                    values.put("DeletedDate", actSenSet.getDeletedDate());
                    values.put("IsDeleted", actSenSet.getIsDeleted());
                    values.put("Source", actSenSet.getSource());
                    values.put("GlobalTime", actSenSet.getGlobalTime());
                    values.put("UpdatedSource", actSenSet.getUpdatedSource());
                    values.put("IsNewRecord", actSenSet.getIsNewRecord());
                    mDatabase.update(sync_ASSettings, values, "Source=?",
                            new String[]{String.valueOf(actSenSet.getSource())});
                }
            }
        }

        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Updates, never inserts, the current user's activity device settings by Source when the
     * incoming GlobalTime is strictly later. Nested settings objects are stored as Gson JSON with
     * every double quote escaped. The formatter, the date holders and the Gson instance are shared
     * across iterations.
     */
    public void insertActivityDeviceSettings(ArrayList<ASDeviceSettings> arrDeviceSet) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Cursor mCursor = null;
        Date current = null, globalTime = null;
        Gson gson = new Gson();

        for (ASDeviceSettings deviceSet : arrDeviceSet) {
            mCursor = mDatabase.rawQuery("Select * From ASDeviceSettings where " + "Source=? "
                    + "and " + "UserId = " + Constants.USER_ID, new String[]{String.valueOf(deviceSet.getSource())});
            if (mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    try {
                        current = sdf.parse(mCursor.getString(mCursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        globalTime = sdf.parse(deviceSet.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertActivityDeviceSettings()" + e.getMessage());
                        log.error("insertActivityDeviceSettings() - " + e.getMessage());
                    }
                    if (globalTime.getTime() > current.getTime()) {
                        ContentValues values = new ContentValues();
                        values.put("UserId", Constants.USER_ID);
                        values.put("TouchTone", deviceSet.isTouchTone());
                        values.put("Notification", deviceSet.isNotification());
                        // Example: the JSON text {"on":true} is stored as {\"on\":true}, with a
                        // backslash before each quote.
                        values.put("UnreadMessages", gson.toJson(deviceSet.getUnreadMessages()).replace("\"", "\\\""));
                        values.put("UnreadEmail", gson.toJson(deviceSet.getUnreadEmail()).replace("\"", "\\\""));
                        values.put("IncommingCall", gson.toJson(deviceSet.getIncommingCall()).replace("\"", "\\\""));
                        values.put("LinkLoss", gson.toJson(deviceSet.getLinkLoss()).replace("\"", "\\\""));
                        values.put("PagingWatch", gson.toJson(deviceSet.getPagingWatch()).replace("\"", "\\\""));
                        values.put("UDID", deviceSet.getUDID());
                        values.put("MACAddress", deviceSet.getMACAddress());
                        values.put("CreatedDate", deviceSet.getCreatedDate());
                        values.put("UpdatedDate", deviceSet.getUpdatedDate());
                        values.put("Revision", deviceSet.getRevision());
                        values.put("DeletedDate", deviceSet.getDeletedDate());
                        values.put("IsDeleted", deviceSet.isIsDeleted());
                        values.put("IsNewRecord", deviceSet.isIsNewRecord());
                        values.put("Source", deviceSet.getSource());
                        values.put("GlobalTime", deviceSet.getGlobalTime());
                        values.put("UpdatedSource", deviceSet.getUpdatedSource());
                        values.put("DeviceId", deviceSet.getDeviceId());
                        mDatabase.update(sync_ASDeviceSettings, values, "Source=?",
                                new String[]{String.valueOf(deviceSet.getSource())});
                    }
                }
            }
        }

        if (mCursor != null)
            mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public String checkMeasurementAlreadyExists(String measTimeString) {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        String globalTime = null;

        try {
            Cursor mCursor = mDatabase.query("GlucoseMeasurements", null, "Source=? AND ifnull(IsDeleted,0) = 0",
                    new String[]{"GlobalTime"}, null, null, null);

            if (mCursor.getCount() > 0) {
                globalTime = mCursor.getString(mCursor.getColumnIndex(measTimeString));
            }

            mCursor.close();

        } catch (Exception e) {
            Log.e(TAG, "checkMeasurementAlreadyExists - " + e.getMessage());
            log.error("checkMeasurementAlreadyExists - " + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        // A null result is how insertGlucoseMeasurement1 recognises that no local row exists; null
        // is also returned when the query throws.
        return globalTime;
    }

    /**
     * Looks for an active glucose reading of the current user whose MeasurementDate and
     * MeasurementTime both equal the incoming getMeasurementTimeWithDate text and whose
     * SugarLevel_mmol equals the incoming value. On a match it returns a new object filled from
     * that row; otherwise the object comes back with no setter called.
     */
    public GlucoseMeasurements checkDuplicateForInsertWhileSync(GlucoseMeasurements objGlucoseMeasurement) {
        GlucoseMeasurements fetchedObject = new GlucoseMeasurements();

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();

        try {

            Cursor mCursor = mDatabase.query("GlucoseMeasurements", new String[]{
                    "GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl",
                    "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision",
                    "DeletedDate", "IsDeleted", "GlobalTime", "IsNewRecord", "Source", "UpdatedSource",
                    "DeviceClientRelationshipId", "SerialNumber"}, "UserId = ? and MeasurementDate = ? AND " +
                    "MeasurementTime = ? and ifnull(IsDeleted,0) = 0 and SugarLevel_mmol = ?",
                    new String[]{String.valueOf(Constants.USER_ID), objGlucoseMeasurement.getMeasurementTimeWithDate(),
                            objGlucoseMeasurement.getMeasurementTimeWithDate(),
                            String.valueOf(objGlucoseMeasurement.getSugarLevelMMOLL())},
                    null, null, null);

            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                fetchedObject.setGlucoseMeasurementID(mCursor.getInt(mCursor.getColumnIndex("GlucoseMeasurementID")));
                fetchedObject.setUserId(mCursor.getInt(mCursor.getColumnIndex("UserId")));
                fetchedObject.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                // The row's MeasurementTime goes into the object's measurement-time-with-date
                // field. insertGlucoseMeasurement1 uses only the id, GlobalTime and Source of this
                // object.
                fetchedObject.setMeasurementTimeWithDate(mCursor.getString(mCursor.getColumnIndex("MeasurementTime")));
                fetchedObject.setSugarLevelMgDL(mCursor.getFloat(mCursor.getColumnIndex("SugarLevel_mgdl")));
                fetchedObject.setSugarLevelMMOLL(mCursor.getFloat(mCursor.getColumnIndex("SugarLevel_mmol")));
                fetchedObject.setComment(mCursor.getString(mCursor.getColumnIndex("Comment")));
                fetchedObject.setIncludeInGraph(mCursor.getInt(mCursor.getColumnIndex("IncludeInGraph")) > 0);
                fetchedObject.setIsAddedManually(mCursor.getInt(mCursor.getColumnIndex("IsAddedManually")) > 0);
                fetchedObject.setIsUpdatedManually(mCursor.getInt(mCursor.getColumnIndex("IsUpdatedManually")) > 0);
                fetchedObject.setDeviceId(mCursor.getInt(mCursor.getColumnIndex("DeviceId")));
                fetchedObject.setDeviceClassDurationSettingId(mCursor.getInt(mCursor.getColumnIndex("DeviceClassDurationSettingId")));
                fetchedObject.setMarking(mCursor.getInt(mCursor.getColumnIndex("Marking")));
                fetchedObject.setCreatedDate(mCursor.getString(mCursor.getColumnIndex("CreatedDate")));
                fetchedObject.setUpdatedDate(mCursor.getString(mCursor.getColumnIndex("UpdatedDate")));
                fetchedObject.setRevisionCount(mCursor.getInt(mCursor.getColumnIndex("Revision")));
                fetchedObject.setDeletedDate(mCursor.getString(mCursor.getColumnIndex("DeletedDate")));
                fetchedObject.setIsDeleted(mCursor.getInt(mCursor.getColumnIndex("IsDeleted")) > 0);
                fetchedObject.setGlobalTime(mCursor.getString(mCursor.getColumnIndex("GlobalTime")));
                fetchedObject.setIsNewRecord(mCursor.getInt(mCursor.getColumnIndex("IsNewRecord")) > 0);
                fetchedObject.setSource(mCursor.getString(mCursor.getColumnIndex("Source")));
                fetchedObject.setUpdatedSource(mCursor.getString(mCursor.getColumnIndex("UpdatedSource")));
                fetchedObject.setDeviceClientRelationshipId(mCursor.getInt(mCursor.getColumnIndex("DeviceClientRelationshipId")));
            }

            mCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkDuplicateForInsertWhileSync - " + e.getMessage());
            log.error("checkDuplicateForInsertWhileSync - " + e.getMessage());
        } finally {
            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return fetchedObject;
    }

    /**
     * Inserts every record as a new row with no existence or time check. When called from
     * insertGlucoseMeasurement1, the list has already been filtered there.
     */
    public void insertGlucoseMeasurementForSync(ArrayList<GlucoseMeasurements> glucoseMeasurementsList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (GlucoseMeasurements glucoseMeasurements : glucoseMeasurementsList) {
                db.insert("GlucoseMeasurements", null, getGlucoseMeasurementContentvalue(glucoseMeasurements));
            }
        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseMeasurementForSync - " + e.getMessage());
            log.error("insertGlucoseMeasurementForSync - " + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Overwrites rows matched by Source with no time check. insertGlucoseMeasurement1 passes only
     * records whose GlobalTime was newer.
     */
    public void updateGlucoseMeasurementForSync(ArrayList<GlucoseMeasurements> glucoseMeasurementsListUpdate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (GlucoseMeasurements glucoseMeasurements : glucoseMeasurementsListUpdate) {
                db.update("GlucoseMeasurements", getGlucoseMeasurementContentvalue(glucoseMeasurements), "Source=?", new String[]{String.valueOf(glucoseMeasurements.getSource())});
            }
        } catch (Exception e) {
            Log.e(TAG, "updateGlucoseMeasurementForSync - " + e.getMessage());
            log.error("updateGlucoseMeasurementForSync - " + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Same column mapping as insertGlucoseMeasurementDetails, with two differences. The duration
     * id comes only from the duration name. SerialNumber is written only when non-empty, so
     * otherwise an update keeps the stored number.
     */
    private ContentValues getGlucoseMeasurementContentvalue(GlucoseMeasurements glucoseMeasurements) {
        ContentValues values = new ContentValues();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dates;
        String dateString = "";
        try {
            dates = inputFormat.parse(glucoseMeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateString = outputFormat.format(dates);

        } catch (ParseException e) {
            Log.e(TAG, "insertGlucoseMeasurementDetails()" + e.getMessage());
            log.error("insertGlucoseMeasurementDetails() - " + e.getMessage());
        }
        values.put("UserId", Constants.USER_ID);
        values.put("MeasurementDate", dateString);
        String timeString = "";
        SimpleDateFormat inputFormatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date;
        try {
            date = inputFormatTime.parse(glucoseMeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            timeString = outputFormat.format(date);
        } catch (ParseException e) {
            Log.e(TAG, "insertGlucoseMeasurementDetails()" + e.getMessage());
            log.error("insertGlucoseMeasurementDetails() - " + e.getMessage());
        }
        values.put("MeasurementTime", timeString);
        values.put("SugarLevel_mgdl", glucoseMeasurements.getSugarLevelMgDL());
        values.put("SugarLevel_mmol", Math.round(glucoseMeasurements.getSugarLevelMMOLL() * 10.0) / 10.0);
        values.put("Comment", glucoseMeasurements.getComment());
        values.put("IncludeInGraph", glucoseMeasurements.isIncludeInGraph());
        values.put("IsAddedManually", glucoseMeasurements.isIsAddedManually());
        values.put("IsUpdatedManually", glucoseMeasurements.isIsUpdatedManually());
        values.put("DeviceId", glucoseMeasurements.getDeviceId());
        values.put("DeviceClassDurationSettingId", getDeviceDurationIdByDeviceDuration(glucoseMeasurements.getDeviceDuration()));
        values.put("Marking", glucoseMeasurements.getMarking());
        values.put("CreatedDate", glucoseMeasurements.getCreatedDate());
        values.put("UpdatedDate", glucoseMeasurements.getUpdatedDate());

        values.put("Revision", glucoseMeasurements.getRevision());
        values.put("DeletedDate", glucoseMeasurements.getDeletedDate());
        values.put("IsDeleted", glucoseMeasurements.isIsDeleted());
        values.put("Source", glucoseMeasurements.getSource());
        values.put("GlobalTime", glucoseMeasurements.getGlobalTime());
        values.put("UpdatedSource", glucoseMeasurements.getUpdatedSource());
        values.put("IsNewRecord", glucoseMeasurements.isIsNewRecord());
        values.put("DeviceClientRelationshipId", glucoseMeasurements.getDeviceClientRelationshipId());
        if (glucoseMeasurements.getSerialNumber() != null && !glucoseMeasurements.getSerialNumber().equals("")) {
            values.put("SerialNumber", glucoseMeasurements.getSerialNumber());
        }

        return values;
    }

    /**
     * Same lookup as getDeviceDurationId, but without any catch, so a query failure propagates to
     * the caller; 0 is returned when no row matches.
     */
    public int getDeviceDurationIdByDeviceDuration(String duration) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("DeviceClassDurationSettings", null, "UserId=? AND Duration=?", new String[]{"" + Constants.USER_ID, duration}, null, null, null);
        int deviceDurationId = 0;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            deviceDurationId = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return deviceDurationId;
    }

    /**
     * Soft-deletes the given glucose row by id. It sets IsDeleted 1, UpdatedDate in local time,
     * GlobalTime to the current UTC time with milliseconds, and an UpdatedSource rebuilt from this
     * app's identity. When a row changed, the row is also queued for upload through
     * glucoseManageHistory.
     */
    public void deleteMeasurement(GlucoseMeasurements glucoseMeasurements) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String source = glucoseMeasurements.getSource();
            Date currentDateTime = new Date();
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String strDate = format2.format(currentDateTime);
            format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            format2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = format2.format(currentDateTime);
            int beginIndex = source.indexOf("GLM");
            int endIndex = source.length();
            // The new UpdatedSource is this app's type/version and device id followed by the part
            // of Source from 'GLM' onward; with Source 'abc-GLM-7' the suffix is 'GLM-7'. A Source
            // without 'GLM' gives index -1, substring throws, and the catch logs the exception
            // with no update made.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(beginIndex, endIndex);
            ContentValues row = new ContentValues();
            row.put("IsDeleted", 1);
            row.put("UpdatedDate", strDate);
            row.put("GlobalTime", globalTime);
            row.put("UpdatedSource", updatedSource);
            int affectedId = db.update("GlucoseMeasurements", row, "GlucoseMeasurementID=?", new String[]{String.valueOf(glucoseMeasurements.getGlucoseMeasurementID())});
            if (affectedId > 0) {
                glucoseManageHistory(glucoseMeasurements.getGlucoseMeasurementID());
            }

        } catch (Exception e) {
            Log.e(TAG, "updateGlucoseMeasurementForSync - " + e.getMessage());
            log.error("updateGlucoseMeasurementForSync - " + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Serialises the glucose row with the given id through CommonDataHelper.getJSONString and
     * appends it to SynchronizationQueue under TableName 'GlucoseMeasurement', the key used in the
     * upload count map. It opens the database again while deleteMeasurement still holds it.
     */
    public void glucoseManageHistory(int glucoseMeasurementID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from GlucoseMeasurements Where GlucoseMeasurementID=" + glucoseMeasurementID, null);
        String jsonString = CommonDataHelper.getJSONString(mContext, cursor);
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "GlucoseMeasurement");
        values.put("RecordData", jsonString);
        db.insert("SynchronizationQueue", null, values);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Merges the current user's pulse readings by Source. The pattern is chosen from the stored
     * GlobalTime ('T' or space) and applied to both the stored and the incoming value. A parse
     * error is caught per reading, so the loop continues. Unknown readings are inserted unless
     * they are flagged deleted.
     */
    public void insertPulseAreaMeasurements(ArrayList<PulseMeasurements> pulseMeasurements) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < pulseMeasurements.size(); i++) {
                PulseMeasurements measurement = pulseMeasurements.get(i);
                Cursor cursor = db.rawQuery("Select * from PulseMeasurements where Source=? and UserId = " + Constants.USER_ID, new String[]{String.valueOf(measurement.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    try {
                        String dbDate = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                        // One pattern parses both strings, so the incoming GlobalTime has to use
                        // the same form as the stored one; otherwise its ParseException skips this
                        // reading.
                        String inputPattern = dbDate.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat format = new SimpleDateFormat(inputPattern, Locale.getDefault());
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date jsonGlobalDate = format.parse(measurement.getGlobalTime());
                        Date dbGlobalDate = format.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        // Only overwrite the stored row when the incoming record is newer
                        if (jsonGlobalDate.getTime() > dbGlobalDate.getTime()) {
                            ContentValues values = insertPulseAreaMeasurementDetails(measurement);
                            db.update(sync_PulseAreaMeasurements, values, "Source=?", new String[]{String.valueOf(measurement.getSource())});
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, "insertMeasurements()" + e.getMessage());
                        log.error("insertMeasurements() - " + e.getMessage());
                    }

                } else {
                    if (!measurement.isDeleted()) {
                        ContentValues values = insertPulseAreaMeasurementDetails(measurement);
                        db.insert(sync_PulseAreaMeasurements, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertPOMeasurements : " + e);
            log.error(TAG + ":insertPOMeasurements" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Merges the current user's advanced scale settings by Source. A strictly newer GlobalTime
     * rewrites the row, and unknown settings are inserted unless they are flagged deleted.
     */
    public void insertAdvancedScaleSettings(ArrayList<AdvancedScaleSettings> advancedScaleSettingsList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < advancedScaleSettingsList.size(); i++) {
                AdvancedScaleSettings advancedScaleSettings = advancedScaleSettingsList.get(i);
                Cursor cursor = db.rawQuery("Select * from AdvancedScaleSettings where Source=? and UserId = " + Constants.USER_ID, new String[]{String.valueOf(advancedScaleSettings.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Date dbGlobalDate = null;
                    Date jsonGlobalDate = null;
                    SimpleDateFormat format;
                    try {
                        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String dbDate = cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19);
                        dbGlobalDate = format.parse(dbDate);
                        jsonGlobalDate = format.parse(advancedScaleSettings.getGlobalTime());

                    } catch (ParseException e) {
                        Log.e(TAG, "insertAdvancedScaleSettings()" + e.getMessage());
                        log.error("insertAdvancedScaleSettings() - " + e.getMessage());
                    }

                    if (jsonGlobalDate.getTime() > dbGlobalDate.getTime()) {
                        ContentValues values = insertAdvancedScaleSettingsDetails(advancedScaleSettings);
                        db.update(sync_AdvancedScaleSettings, values, "Source=?", new String[]{String.valueOf(advancedScaleSettings.getSource())});
                    }

                } else {
                    if (!advancedScaleSettings.isDeleted()) {
                        ContentValues values = insertAdvancedScaleSettingsDetails(advancedScaleSettings);
                        db.insert(sync_AdvancedScaleSettings, null, values);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertAdvancedScaleSettings : " + e);
            log.error(TAG + ":insertAdvancedScaleSettings" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Converts a pulse reading into columns. MeasurementDate keeps only the day followed by a
     * literal ' 00:00:00', and EndTime and StartTime become 'yyyy-MM-dd HH:mm:ss', all in the
     * default zone. A failure in either time leaves both time columns out.
     */
    private ContentValues insertPulseAreaMeasurementDetails(PulseMeasurements pulseMeasurement) {
        ContentValues values = new ContentValues();
        String dateString;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dates;
        try {
            dates = inputFormat.parse(pulseMeasurement.getMeasurementDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
            dateString = outputFormat.format(dates);
            values.put("MeasurementDate", dateString);
        } catch (ParseException e) {
            Log.e(TAG, "insertPulseAreaMeasurementDetails()", e);
            log.error("insertPulseAreaMeasurementDetails() - ", e);
        }
        SimpleDateFormat inputFormatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date, dateStart;
        String dateStringEnd, dateStringStart;
        try {
            date = inputFormatTime.parse(pulseMeasurement.getEndTime());
            dateStart = inputFormatTime.parse(pulseMeasurement.getStartTime());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateStringEnd = outputFormat.format(date);
            dateStringStart = outputFormat.format(dateStart);

            values.put("EndTime", dateStringEnd);
            values.put("StartTime", dateStringStart);

        } catch (ParseException e) {
            Log.e(TAG, "insertPulseAreaMeasurementDetails()" + e.getMessage());
            log.error("insertPulseAreaMeasurementDetails() - " + e.getMessage());
        }

        values.put("UserId", Constants.USER_ID);
        values.put("PulseMin", pulseMeasurement.getPulseMin());
        values.put("PulseMax", pulseMeasurement.getPulseMax());
        values.put("PulseAverage", pulseMeasurement.getPulseAverage());
        values.put("PulseRawData", pulseMeasurement.getPulseRawData());
        values.put("RestingHeartRate", pulseMeasurement.getRestingHeartRate());
        values.put("Type", pulseMeasurement.getType());
        values.put("DeletedDate", pulseMeasurement.getDeletedDate());
        values.put("GlobalTime", pulseMeasurement.getGlobalTime());
        values.put("UpdatedDate", pulseMeasurement.getUpdatedDate());
        values.put("CreatedDate", pulseMeasurement.getCreatedDate());
        values.put("IsDeleted", pulseMeasurement.isDeleted());
        values.put("Duration", pulseMeasurement.getDuration());
        values.put("Comment", pulseMeasurement.getComment());
        values.put("Source", pulseMeasurement.getSource());
        values.put("IncludeInGraph", pulseMeasurement.isIncludeInGraph());
        values.put("IsAddedManually", pulseMeasurement.isAddedManually());
        values.put("IsUpdatedManually", pulseMeasurement.isUpdatedManually());
        values.put("DeviceId", pulseMeasurement.getDeviceId());
        values.put("UpdatedSource", pulseMeasurement.getUpdatedSource());

        return values;
    }

    /**
     * Merges the current user's device class configuration by Source. A strictly newer GlobalTime
     * rewrites the row, and an unknown configuration is always inserted, deleted or not. Every
     * write sets isDeviceClassConfigurationRequireToUpdateAfterSync, which this class never
     * clears.
     */
    public void insertDeviceClassConfiguration(ArrayList<DeviceClassConfiguration> deviceClassConfigurationsList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < deviceClassConfigurationsList.size(); i++) {
                DeviceClassConfiguration deviceClassConfiguration = deviceClassConfigurationsList.get(i);
                Cursor cursor = db.rawQuery("Select * from DeviceClassConfiguration where Source=? and UserId = " + Constants.USER_ID, new String[]{String.valueOf(deviceClassConfiguration.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat format1sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date dbGlobalDate = null;
                    Date jsonGlobalDate;
                    try {
                        dbGlobalDate = format.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                        dbGlobalDate = format.parse(format.format(dbGlobalDate));
                        jsonGlobalDate = format.parse(deviceClassConfiguration.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertDeviceClassConfiguration()" + e.getMessage());
                        log.error("insertDeviceClassConfiguration() - " + e.getMessage());
                        jsonGlobalDate = null;
                    }
                    if (jsonGlobalDate.getTime() > dbGlobalDate.getTime()) {
                        // The flag is raised before the update runs, so it is set even if the
                        // statement then changes no row.
                        Constants.isDeviceClassConfigurationRequireToUpdateAfterSync = true;
                        ContentValues values = prepareContentValuesDeviceClassConfiguration(deviceClassConfiguration);
                        db.update("DeviceClassConfiguration", values, "Source=?", new String[]{String.valueOf(deviceClassConfiguration.getSource())});
                    }
                } else {
                    Constants.isDeviceClassConfigurationRequireToUpdateAfterSync = true;
                    ContentValues values = prepareContentValuesDeviceClassConfiguration(deviceClassConfiguration);
                    db.insert("DeviceClassConfiguration", null, values);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertDeviceClassConfiguration: " + e);
            log.error(TAG + ":insertDeviceClassConfiguration" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to insert sync data in UserProfilePicture table
     */
    public void insertUserProfilePic(ArrayList<UserProfilePicture> arrUserProfilePicture) {

        // Merges the current user's profile pictures by Source. A strictly newer GlobalTime
        // rewrites the row, and an unknown picture is inserted whether or not it is flagged
        // deleted.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < arrUserProfilePicture.size(); i++) {
                UserProfilePicture userProfilePicture = arrUserProfilePicture.get(i);
                String countQuery = "Select * from UserProfilePicture where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(userProfilePicture.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String globaltime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date oldTime = null;
                    Date newTime;
                    try {
                        oldTime = formatter.parse(globaltime.substring(0, 19));
                        oldTime = formatter.parse(formatter.format(oldTime));
                        newTime = formatter.parse(userProfilePicture.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertUserProfilePic()" + e.getMessage());
                        log.error("insertUserProfilePic() - "+e.getMessage());
                        newTime = null;
                    }

                    if (newTime.getTime() > oldTime.getTime()) {
                        ContentValues userProfilePicturelValues = prepareUserProfilePicContentValues(userProfilePicture);
                        database.update("UserProfilePicture", userProfilePicturelValues,
                                "Source=?", new String[]{String.valueOf(userProfilePicture.getSource())});
                    }
                } else {
                    ContentValues userProfilePicturelValues = prepareUserProfilePicContentValues(userProfilePicture);
                    database.insert("UserProfilePicture", null, userProfilePicturelValues);
                }
                cursor.close();
            }

        } catch (Exception e) {
            log.error(TAG + ":insertUserProfilePic" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to set values in Content value for DeviceClassConfiguration table
     */
    private ContentValues prepareContentValuesDeviceClassConfiguration(DeviceClassConfiguration devClassConfig) {
        // Converts a device class configuration into columns. CreatedDate and UpdatedDate are read
        // with a trailing zone and written through Constants.DATE_FORMAT_YYYYMMDD_HHMMSS. If
        // parsing fails, CreatedDate is stored as null and UpdatedDate is left out. GlobalTime is
        // cut to 19 characters.
        ContentValues contentDevClassConfig = new ContentValues();
        contentDevClassConfig.put("UserId", Constants.USER_ID);
        contentDevClassConfig.put("DeviceClassJSON", devClassConfig.getDeviceClassJSON());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Date createdDate, updatedDate = null;
        String strCreatedDate = null, strUpdatedDate = null;
        try {
            createdDate = formatter.parse(devClassConfig.getCreatedDate());
            if (!TextUtils.isEmpty(devClassConfig.getUpdatedDate())) {
                updatedDate = formatter.parse(devClassConfig.getUpdatedDate());
            }
            // From here on, the shared formatter from Constants produces the output text in place
            // of the local parser.
            formatter = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;
            strCreatedDate = formatter.format(createdDate);
            if ( updatedDate != null)
                strUpdatedDate = formatter.format(updatedDate);
        } catch (ParseException e) {
            log.error(TAG + ":prepareContentValuesDeviceClassConfiguration" + e.getMessage());
        }

        contentDevClassConfig.put("CreatedDate", strCreatedDate);
        contentDevClassConfig.put("Source", devClassConfig.getSource());
        if ( strUpdatedDate != null)
            contentDevClassConfig.put("UpdatedDate", strUpdatedDate);
        contentDevClassConfig.put("UpdatedSource", devClassConfig.getUpdatedSource());
        contentDevClassConfig.put("GlobalTime", devClassConfig.getGlobalTime().substring(0, 19));
        contentDevClassConfig.put("IsDeleted", devClassConfig.isDeleted());
        return contentDevClassConfig;
    }


    /**
     * Function to set values in Content value for UserProfilePicture table
     */
    public ContentValues prepareUserProfilePicContentValues(UserProfilePicture userProfilePic) {
        // Converts a profile picture record into columns. ImageData is written only when
        // non-empty, so an update without image data keeps the stored image. Dates are read with a
        // trailing zone and converted through Utilities.getDateValue, and GlobalTime is cut to 19
        // characters.
        ContentValues contentUserProfilePic = new ContentValues();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

        contentUserProfilePic.put("CreatedDate", Utilities.getDateValue(log, "prepareUserProfilePicContentValues", "CreatedDate",
                userProfilePic.getCreatedDate(), formatter, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS));


        if (!TextUtils.isEmpty(userProfilePic.getUpdatedDate())) {
            contentUserProfilePic.put("UpdatedDate", Utilities.getDateValue(log, "prepareUserProfilePicContentValues", "UpdatedDate",
                    userProfilePic.getUpdatedDate(), formatter, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS));
        }
        if (!TextUtils.isEmpty(userProfilePic.getDeletedDate())) {
            contentUserProfilePic.put("DeletedDate", Utilities.getDateValue(log, "prepareUserProfilePicContentValues", "DeletedDate",
                    userProfilePic.getDeletedDate(), formatter, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS));
        }
        if (!TextUtils.isEmpty(userProfilePic.getUpdatedSource())) {
            contentUserProfilePic.put("UpdatedSource", userProfilePic.getUpdatedSource());
        }
        contentUserProfilePic.put("Source", userProfilePic.getSource());
        contentUserProfilePic.put("UserId", Constants.USER_ID);
        if (!TextUtils.isEmpty(userProfilePic.getImageData())) {
            contentUserProfilePic.put("ImageData", userProfilePic.getImageData());
        }
        // This unconditional put replaces the guarded one above, so UpdatedSource is always
        // written, even when it is empty or null.
        contentUserProfilePic.put("UpdatedSource", userProfilePic.getUpdatedSource());
        contentUserProfilePic.put("GlobalTime", userProfilePic.getGlobalTime().substring(0, 19));
        contentUserProfilePic.put("IsDeleted", userProfilePic.isDeleted());
        return contentUserProfilePic;
    }

    /**
     * Function to get device class duration for measurement type
     *
     * @param strMeasuredTimeStamp measurement time stamp
     * @return id of the matching duration setting, 0 if none matches
     * @throws ParseException
     */
    public int getDeviceClassDurationId(String strMeasuredTimeStamp) throws ParseException {
        // Finds the blood glucose duration window that contains the time of day of
        // strMeasuredTimeStamp ('yyyy-MM-dd HH:mm:ss'), scanning all of the current user's
        // windows. When several match, the last one read wins, and 0 means none matched. A window
        // whose start is after its end wraps past midnight: start 22:00 (79200 s) and end 06:00
        // (21600 s) match 23:30 (84600 s) through the first part of the test and 03:00 (10800 s)
        // through the second.
        int durationId = 0;
        int status;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] projection = {
                "StartTime",
                "EndTime",
                "DeviceClassDurationSettingId",
        };

        String measurementType = String.valueOf(Enumeration.DeviceClasses.BloodGlucoseClass.getValue());

        String sortOrder = null;
        String selection = "UserId=? AND DeviceClassId=?";
        String[] selectionArgs = {String.valueOf(Constants.USER_ID), measurementType};

        Cursor cursor = database.query("DeviceClassDurationSettings", projection, selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long minTimeInSec, maxTimeInSec, measuredTimeInSec;

                String stime = cursor.getString(cursor.getColumnIndex(projection[0]));
                String etime = cursor.getString(cursor.getColumnIndex(projection[1]));

                minTimeInSec = convertTimeToSecondsDevice(stime);
                maxTimeInSec = convertTimeToSecondsDevice(etime);
                measuredTimeInSec = convertTimeToSecondsGlucose(strMeasuredTimeStamp);

                // The wrap test requires measuredTimeInSec > 0, so a reading at exactly 00:00:00
                // gives 0 and matches neither part for a wrapping window.
                if (minTimeInSec > maxTimeInSec && ((minTimeInSec <= measuredTimeInSec && measuredTimeInSec <= 86399) || (measuredTimeInSec > 0 && measuredTimeInSec <= maxTimeInSec))) {
                    status = cursor.getInt(cursor.getColumnIndex(projection[2]));
                    durationId = status;
                }

                // Plain windows include both bounds: 06:00–10:00 (21600–36000 s) contains 07:00
                // (25200 s) and also exactly 10:00.
                if (minTimeInSec <= measuredTimeInSec && maxTimeInSec >= measuredTimeInSec) {
                    status = cursor.getInt(cursor.getColumnIndex(projection[2]));
                    durationId = status;
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return durationId;
    }

    /**
     * Function to Convert Time To seconds for DeviceClassDurationSettings table
     */
    private int convertTimeToSecondsDevice(String strTime) {
        // Returns seconds since midnight for the time part of a 'yyyy-MM-dd'T'HH:mm:ss' value,
        // read in the default zone: 07:30:15 gives 7×3600 + 30×60 + 15 = 27015. The date part is
        // ignored.
        Date strDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
        try {
            strDate = formatter.parse(strTime);
        } catch (Exception e) {
            log.error("convertTimeToSecondsDevice()"+e.getMessage());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(strDate);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        return hour * 3600 + minute * 60 + second;
    }

    /**
     * Function to Convert Time To seconds for BloodGlucoseMeasurements table
     */
    private int convertTimeToSecondsGlucose(String strTime) {
        // Same computation for the space-separated form stored in MeasurementTime, so window
        // bounds and readings are compared in the same zone.
        Date strDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        try {
            strDate = formatter.parse(strTime);
        } catch (Exception e) {
            log.error("convertTimeToSecondsGlucose()"+e.getMessage());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(strDate);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        return hour * 3600 + minute * 60 + second;
    }


    /**
     * Function to insert sync data in TemperatureMeasurement table
     */
    public void insertTemperatureMeasurement(ArrayList<TemperatureMeasurements> arrTempMeasurements) {
        // Merges the current user's temperature readings by Source. A strictly newer GlobalTime
        // rewrites the row, and unknown readings are inserted unless they are flagged deleted.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < arrTempMeasurements.size(); i++) {
                TemperatureMeasurements tempMeasurements = arrTempMeasurements.get(i);
                String countQuery = "Select * from " + sync_TemperatureMeasurements + " where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(tempMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String globaltime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date oldTime = null;
                    Date newTime;
                    try {
                        oldTime = formatter.parse(globaltime.substring(0, 19));
                        newTime = formatter.parse(tempMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertTemperatureMeasurement()" + e.getMessage());
                        log.error("insertTemperatureMeasurement() - "+e.getMessage());
                        newTime = null;
                    }
                    if (newTime.getTime() > oldTime.getTime()) {
                        ContentValues syncValues = insertTemperatureMeasurementDetails(tempMeasurements);
                        database.update(sync_TemperatureMeasurements, syncValues,
                                "Source=?", new String[]{String.valueOf(tempMeasurements.getSource())});
                    }
                } else {
                    if (!tempMeasurements.isDeleted()) {
                        ContentValues syncValues = insertTemperatureMeasurementDetails(tempMeasurements);
                        database.insert(sync_TemperatureMeasurements, null, syncValues);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":insertTemperatureMeasurement" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to insert sync details in WaterMeasurements table
     */
    public void insertWaterMeasurement(WaterDataHelper waterDataHelper,
    ArrayList<WaterMeasurements> arrWaterMeasurements) {
        // Merges water readings. A reading whose Source already exists, across all users, updates
        // that row when newer. Otherwise, if not flagged deleted, it is matched by MeasurementDate
        // against the current user's active rows. On a date match, the local row is either deleted
        // after an update through isWaterMeasurementInserted succeeds, or rewritten with the
        // incoming values. With no date match, the reading is inserted. The refresh flags are
        // raised when anything changed.
        if (arrWaterMeasurements.size() == 0) {
            return;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            Iterator<WaterMeasurements> iterator = arrWaterMeasurements.iterator();
            int totalRecordsAffected = 0;
            ContentValues waterDetails;
            while (iterator.hasNext()) {
                WaterMeasurements objWaterMeas = iterator.next();
                if (objWaterMeas == null) {
                    continue;
                }
                // Only GlobalTime is selected, which is all that isWaterMeasurementInserted reads
                // from the cursor.
                String countQuery = "Select GlobalTime from WaterMeasurements where Source=?";
                cursor = database.rawQuery(countQuery, new String[]{String.valueOf(objWaterMeas.getSource())});
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    if (isWaterMeasurementInserted(cursor, database, objWaterMeas)) {
                        totalRecordsAffected++;
                    }
                } else if (objWaterMeas.isDeleted() != 1) {
                    // The Source cursor is closed before the date lookup reuses the variable.
                    if ( cursor != null && !cursor.isClosed())
                        cursor.close();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date measureDate = null;
                    // If the measurement date cannot be parsed, the raw incoming text is used as
                    // the lookup key, so it matches only a stored date written in that same form.
                    String strDateTime = objWaterMeas.getMeasurementDate();
                    try {
                        measureDate = formatter.parse(objWaterMeas.getMeasurementDate());
                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        strDateTime = formatter.format(measureDate);
                    } catch (ParseException e) {
                        log.error(TAG + "_ insertWaterMeasurement source time not found so insert sync record", e);
                    }
                    // MeasurementDate holds the full 'yyyy-MM-dd HH:mm:ss' value written by
                    // insertWaterMeasurementDetails, so a match here means the same second, not
                    // merely the same day.
                    String selectQuery = "Select WaterMeasurementID, GlobalTime, Source from WaterMeasurements where UserId=" + Constants.USER_ID + " AND MeasurementDate=? AND ifnull(IsDeleted,0) = 0";
                    cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(strDateTime)});
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        if (isWaterMeasurementInserted(cursor, database, objWaterMeas)) {
                            waterDataHelper.deleteWaterMeasurement(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                            totalRecordsAffected++;
                        } else {
                            waterDetails = insertWaterMeasurementDetails(objWaterMeas);
                            long count = waterDataHelper.updateWaterMeasurement(waterDetails, cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                            if (count > 0) {
                                totalRecordsAffected++;
                            }
                        }
                    } else {
                        waterDetails = insertWaterMeasurementDetails(objWaterMeas);
                        long count = database.insert("WaterMeasurements", null, waterDetails);
                        if (count > 0) {
                            totalRecordsAffected++;
                        }
                    }
                }
                if ( cursor != null && !cursor.isClosed()) cursor.close();
            }
            if (totalRecordsAffected > 0) {
                // Set the WaterGraph data and water gauge data updated flags
                Constants.isWaterGraphNeedToUpdate = true;
                Constants.isWaterRecordAddedOrUpdated = true;
                Constants.UPDATE_WATER_GUAGE = true;
            }
        } catch (Exception e) {
            log.error(TAG + ":insertWaterMeasurement" + e.getMessage());
        } finally {
            if ( cursor != null && !cursor.isClosed()) cursor.close();
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to insert sync data in ECGMeasurements table
     */
    public void insertEcgMeasurement(ArrayList<ECGMeasurementsForSync> arrEcgMeasurements) {
        // Merges the current user's ECG readings by Source. A strictly newer GlobalTime rewrites
        // the row, and an unknown reading is inserted unless its int isDeleted flag equals 1.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < arrEcgMeasurements.size(); i++) {
                ECGMeasurementsForSync ecgMeasurements = arrEcgMeasurements.get(i);
                String countQuery = "Select * from ECGMeasurements where Source=? and UserId = " + Constants.USER_ID;
                Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(ecgMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String globaltime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date oldTime = null;
                    Date newTime;
                    try {
                        oldTime = formatter.parse(globaltime.substring(0, 19));
                        newTime = formatter.parse(ecgMeasurements.getGlobalTime());
                    } catch (ParseException e) {
                        Log.e(TAG, "insertEcgMeasurement()" + e.getMessage());
                        log.error("insertEcgMeasurement() - "+e.getMessage());
                        newTime = null;
                    }

                    if (newTime.getTime() > oldTime.getTime()) {
                        ContentValues ecgValues = insertEcgMeasurementDetails(ecgMeasurements);
                        database.update("ECGMeasurements", ecgValues,
                                "Source=?", new String[]{String.valueOf(ecgMeasurements.getSource())});
                    }
                } else {
                    // Only the value 1 marks deletion here; any other value leads to an insert.
                    if (ecgMeasurements.isDeleted() != 1) {
                        ContentValues ecgValues = insertEcgMeasurementDetails(ecgMeasurements);
                        database.insert("ECGMeasurements", null, ecgValues);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":insertEcgMeasurement" + e.getMessage());
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Function to compare globaltime and update the WaterMeasurements record when the synced one is newer
     */
    private boolean isWaterMeasurementInserted(Cursor cursor, SQLiteDatabase database, WaterMeasurements objWaterMeas) {
        // Returns true only when the incoming reading is strictly newer than the cursor's
        // GlobalTime and the update by the reading's Source changed at least one row. A
        // ParseException is caught and leaves the result false.
        boolean isRecordAffected = false;
        String globaltime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date oldTime, newTime = null;
        try {
            globaltime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
            oldTime = formatter.parse(globaltime.substring(0, 19));
            if (!TextUtils.isEmpty(objWaterMeas.getGlobalTime())) {
                newTime = formatter.parse(objWaterMeas.getGlobalTime());
            }
            if (newTime.getTime() > oldTime.getTime()) {
                ContentValues waterValues = insertWaterMeasurementDetails(objWaterMeas);
                long count = database.update("WaterMeasurements", waterValues,
                        "Source=?", new String[]{String.valueOf(objWaterMeas.getSource())});
                if (count > 0) {
                    isRecordAffected = true;
                }
            }
        } catch (ParseException e) {
            log.error("insertWaterMeasurement() - ", e);
        }
        return isRecordAffected;
    }

    /**
     * Function to set values in Content value for WaterMeasurements table
     */
    private ContentValues insertWaterMeasurementDetails(WaterMeasurements objWaterMeas) {
        // Converts a water reading into columns. MeasurementDate becomes the full 'yyyy-MM-dd
        // HH:mm:ss' in the default zone, or '' if parsing fails; this is the form the date lookup
        // in insertWaterMeasurement queries.
        ContentValues waterValues = new ContentValues();
        waterValues.put("UserId", Constants.USER_ID);

        String strDateTime = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
        Date measureDate;
        try {
            measureDate = formatter.parse(objWaterMeas.getMeasurementDate());
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strDateTime = formatter.format(measureDate);
        } catch (ParseException e) {
            log.error("insertWaterMeasurementDetails() - ", e);
        }
        waterValues.put("MeasurementDate", strDateTime);

        waterValues.put("WaterConsumed_ltr", objWaterMeas.getWaterConsumed_ltr());
        waterValues.put("WaterConsumed_floz", objWaterMeas.getWaterConsumed_floz());
        waterValues.put("IncludeInGraph", objWaterMeas.isIncludeInGraph());
        waterValues.put("IsAddedManually", objWaterMeas.isAddedManually());
        waterValues.put("IsUpdatedManually", objWaterMeas.isUpdatedManually());
        waterValues.put("DeviceId", objWaterMeas.getDeviceId());
        waterValues.put("WaterDetails", objWaterMeas.getWaterDetails());
        waterValues.put("CreatedDate", objWaterMeas.getCreatedDate());
        waterValues.put("UpdatedDate", objWaterMeas.getUpdatedDate());
        waterValues.put("Revision", objWaterMeas.getRevision());
        waterValues.put("DeletedDate", objWaterMeas.getDeletedDate());

        waterValues.put("Comment", objWaterMeas.getComment());
        waterValues.put("IsDeleted", objWaterMeas.isDeleted());
        waterValues.put("GlobalTime", objWaterMeas.getGlobalTime());
        waterValues.put("Source", objWaterMeas.getSource());
        waterValues.put("UpdatedSource", objWaterMeas.getUpdatedSource());

        return waterValues;
    }

	private  ContentValues insertEcgMeasurementDetails(ECGMeasurementsForSync ecgMeasurementsForSync) {

		// Converts an ECG reading into columns. Unlike the other converters, a date or time that
		// fails to parse is stored as the raw incoming text rather than ''.
		ContentValues contentValue = new ContentValues();
		contentValue.put("UserId",Constants.USER_ID);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		SimpleDateFormat outSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			contentValue.put("MeasurementDate",
					outSDF.format(sdf1.parse(ecgMeasurementsForSync.getMeasurementDate())));
		} catch (Exception e) {
			log.error(TAG + " insertEcgMeasurementDetails error for - MeasurementDate " + e.getMessage(),e);
			contentValue.put("MeasurementDate",ecgMeasurementsForSync.getMeasurementDate());

		}
		try {
			contentValue.put("MeasurementTime",
					outSDF.format(sdf1.parse(ecgMeasurementsForSync.getMeasurementTime())));
		} catch (Exception e) {
			log.error(TAG + " insertEcgMeasurementDetails error for - MeasurementTime " + e.getMessage(),e);
			contentValue.put("MeasurementTime",ecgMeasurementsForSync.getMeasurementTime());
		}

		contentValue.put("HeartRateBpm",ecgMeasurementsForSync.getHeartRateBpm());
		contentValue.put("IsRhythmDetected",ecgMeasurementsForSync.getIsRhythmDetected());
		contentValue.put("IsWaveFormDetected",ecgMeasurementsForSync.getIsWaveFormDetected());
		contentValue.put("IsPauseDetected",ecgMeasurementsForSync.getIsPauseDetected());
		contentValue.put("IsHeartRateFast",ecgMeasurementsForSync.getIsHeartRateFast());
		contentValue.put("IsHeartRateSlow",ecgMeasurementsForSync.getIsHeartRateSlow());
		contentValue.put("IsDisplayOk",ecgMeasurementsForSync.getIsDisplayOk());
		contentValue.put("IsErrorDisplayed",ecgMeasurementsForSync.getIsErrorDisplayed());
		contentValue.put("RawData",ecgMeasurementsForSync.getRawData());
		contentValue.put("UpdatedRawData",ecgMeasurementsForSync.getUpdatedRawData());
		contentValue.put("IncludeInGraph",ecgMeasurementsForSync.isIncludeInGraph());
		contentValue.put("IsAddedManually",ecgMeasurementsForSync.isAddedManually());
		contentValue.put("IsUpdatedManually",ecgMeasurementsForSync.isUpdatedManually());
		contentValue.put("DeviceId",ecgMeasurementsForSync.getDeviceId());
		contentValue.put("Comment",ecgMeasurementsForSync.getComment());
		contentValue.put("CreatedDate",ecgMeasurementsForSync.getCreatedDate());
		contentValue.put("UpdatedDate",ecgMeasurementsForSync.getUpdatedDate());
		contentValue.put("IsDeleted",ecgMeasurementsForSync.isDeleted());
		contentValue.put("DeletedDate",ecgMeasurementsForSync.getDeletedDate());
		contentValue.put("GlobalTime",ecgMeasurementsForSync.getGlobalTime());
		contentValue.put("Source",ecgMeasurementsForSync.getSource());
		contentValue.put("UpdatedSource",ecgMeasurementsForSync.getUpdatedSource());
		contentValue.put("Duration",ecgMeasurementsForSync.getDuration());
		contentValue.put("IsAfibDetected", ecgMeasurementsForSync.getIsAfibDetected());


		return contentValue;
    }


    private ContentValues insertTemperatureMeasurementDetails(TemperatureMeasurements temperatureMeasurements1){

        // Converts a temperature reading. MeasurementDate and MeasurementTime are both derived
        // from getMeasurementTime, so they hold the same 'yyyy-MM-dd HH:mm:ss' text, or '' when
        // parsing fails.
        ContentValues contentValue = new ContentValues();

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outSDF = null;


        contentValue.put("UserId" ,Constants.USER_ID);

        Date mesurementTime = null;
        SimpleDateFormat sdf = null;
        String measurementDate="";
        try {
            mesurementTime = sdf1.parse(temperatureMeasurements1.getMeasurementTime());
            outSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            measurementDate=outSDF.format(mesurementTime);
        } catch (ParseException e) {
            log.error("insertTemperatureMeasurementDetails() - " + e.getMessage());
        }
        contentValue.put("MeasurementDate" ,measurementDate);


        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		String measurementTime="";
        try {
            mesurementTime = sdf.parse(temperatureMeasurements1.getMeasurementTime());
            outSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            measurementTime = outSDF.format(mesurementTime);
        } catch (ParseException e) {
            log.error("insertTemperatureMeasurementDetails() - " + e.getMessage());
        }
        contentValue.put("MeasurementTime",
                measurementTime);


        contentValue.put("HasFever" , temperatureMeasurements1.isHasFever());
        contentValue.put("Fahrenheit" , temperatureMeasurements1.getFahrenheit());
        contentValue.put("Celsius" , temperatureMeasurements1.getCelsius());
        contentValue.put("IncludeInGraph" , temperatureMeasurements1.isIncludeInGraph());
        contentValue.put("IsAddedManually" , temperatureMeasurements1.isAddedManually());
        contentValue.put("IsUpdatedManually" , temperatureMeasurements1.isUpdatedManually());
        contentValue.put("DeviceId" , temperatureMeasurements1.getDeviceId());
        contentValue.put("MeasurementType" , temperatureMeasurements1.getMeasurementType());
        contentValue.put("CreatedDate" , temperatureMeasurements1.getCreatedDate());
        contentValue.put("UpdatedDate", temperatureMeasurements1.getUpdatedDate());
        contentValue.put("Revision" , temperatureMeasurements1.getRevision());
        contentValue.put("DeletedDate" , temperatureMeasurements1.getDeletedDate());
        contentValue.put("IsDeleted", temperatureMeasurements1.isDeleted());
        contentValue.put("Source" , temperatureMeasurements1.getSource());
        contentValue.put("GlobalTime" , temperatureMeasurements1.getGlobalTime());
        contentValue.put("UpdatedSource" , temperatureMeasurements1.getUpdatedSource());
        contentValue.put("IsNewRecord" , temperatureMeasurements1.isNewRecord());
        contentValue.put("DeviceClientRelationshipId", temperatureMeasurements1.getDeviceClientRelationshipId());
        contentValue.put("Comment", temperatureMeasurements1.getComment());

        return contentValue;

    }

    /**
     * Default entry point: the correction is limited to the current user's rows.
     */
    public  void manageEcgCorrection(){
        manageEcgCorrection(false);
    }

    /**
     * Fills UpdatedRawData for stored ECG rows of two device types that have RawData but no
     * UpdatedRawData yet, writes each corrected row back and queues it for upload. With forceExec
     * the user filter is dropped, and rows of every user are processed. All candidate rows are
     * read into a list first, and the writes reuse the same open database.
     */
    public  void manageEcgCorrection(Boolean forceExec) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ECGMeasurements> listECGMeasurements = null;
		Cursor cursor = null;
		try {

			String SELECT_SQL;

			if (forceExec != null && forceExec) {

				SELECT_SQL = "Select ECGMeasurementID,RawData,DeviceId,Source,UpdatedRawData,Duration from ECGMeasurements where ( DeviceID=" + com.dalnenor.bleapi.enums.Enumeration.Device.BM93.getValue() + " or DeviceID=" + com.dalnenor.bleapi.enums.Enumeration.Device.BM96.getValue() + ") and RawData != '' and ifnull(UpdatedRawData, '') = '' and ifnull(IsDeleted,0) = 0";
			} else {
				SELECT_SQL = "Select ECGMeasurementID,RawData,DeviceId,Source,UpdatedRawData,Duration from ECGMeasurements where (DeviceID=" + com.dalnenor.bleapi.enums.Enumeration.Device.BM93.getValue() + " or DeviceID=" + com.dalnenor.bleapi.enums.Enumeration.Device.BM96.getValue() + " ) and RawData != '' and ifnull(UpdatedRawData, '') = '' and ifnull(IsDeleted,0) = 0 and UserId = " + Constants.USER_ID;

			}
			// The cursor is drained into the list before any update, so the writes below never run
			// while this result set is still being read.
			cursor = db.rawQuery(SELECT_SQL, null);
			if (cursor.getCount() > 0) {
				String[] keyList;
				keyList = "ECGMeasurementID,RawData,DeviceId,Source,UpdatedRawData,Duration".split(",");
				listECGMeasurements = new ArrayList<>();
				while (cursor.moveToNext()) {
					ECGMeasurements ecgMeasurement = new ECGMeasurements();
					ecgMeasurement.setECGMeasurementID(cursor.getInt(cursor.getColumnIndex(keyList[0])));
					ecgMeasurement.setRawData(cursor.getString(cursor.getColumnIndex(keyList[1])));
					ecgMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex(keyList[2])));
					ecgMeasurement.setSource(cursor.getString(cursor.getColumnIndex(keyList[3])));
					ecgMeasurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex(keyList[4])));
					ecgMeasurement.setDuration(cursor.getInt(cursor.getColumnIndex(keyList[5])));
					listECGMeasurements.add(ecgMeasurement);
				}
			}

			if (listECGMeasurements != null && listECGMeasurements.size() > 0) {
				for (int i = 0; i < listECGMeasurements.size(); i++) {
					ECGMeasurements ecgMeasurements = listECGMeasurements.get(i);
					try {
						if (ecgMeasurements.getRawData() != null && !TextUtils.isEmpty(ecgMeasurements.getRawData()) && TextUtils.isEmpty(ecgMeasurements.getUpdatedRawData())) {
							ecgMeasurements.setUpdatedRawData(getCorrectedExistingEcgRawData(ecgMeasurements.getRawData(), ecgMeasurements.getDeviceId(), ecgMeasurements.getDuration()));
							updateCorrectedEcgDataAndAddToSyncQueue(db, ecgMeasurements);
						}
					} catch (Exception e1) {
						log.error(TAG + " : manageEcgCorrection : Error while ECG Data Correction of existing data : Error : " + e1.getMessage());
						// On an exception, the correction is tried once more when UpdatedRawData
						// is still null. A second failure escapes to the outer catch and stops the
						// remaining rows.
						if (ecgMeasurements.getRawData() != null && !TextUtils.isEmpty(ecgMeasurements.getRawData()) && ecgMeasurements.getUpdatedRawData() == null) {
							ecgMeasurements.setUpdatedRawData(getCorrectedExistingEcgRawData(ecgMeasurements.getRawData(), ecgMeasurements.getDeviceId(), ecgMeasurements.getDuration()));
							updateCorrectedEcgDataAndAddToSyncQueue(db, ecgMeasurements);
						}
					}
				}
			}

		} catch (Exception ex) {
			log.error(TAG + " : manageEcgCorrection : Error : " + ex.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Computes corrected data for one row. For the device compared first, arrays of 4096 or more
	 * entries lose their last 1690 entries, so 5000 entries become the first 3310; shorter arrays
	 * leave the result ''. For the second device, the work goes to handleBm96EcgDataCorrection.
	 * Any other device also yields ''.
	 */
	private String getCorrectedExistingEcgRawData(String rawData, int deviceId, int duration) {
		String correctedArrayString = "";
		try {
			String[] existingRawDataArray = rawData.split(",");
			if (com.dalnenor.bleapi.enums.Enumeration.Device.BM93.getValue() == deviceId) {
				if (existingRawDataArray.length >= 4096) {
					existingRawDataArray = Arrays.copyOfRange(existingRawDataArray, 0, existingRawDataArray.length - 1690);
					// Arrays.toString gives '[1, 2, 3]'; stripping the brackets and spaces
					// restores the comma-separated form '1,2,3'.
					correctedArrayString = Arrays.toString(existingRawDataArray).replace("[", "").replace("]", "").replace(" ", "");

					log.info(TAG + " : getCorrectedExistingEcgRawData() : correctedRawData.length : " + correctedArrayString.length());

				}
			} else if (com.dalnenor.bleapi.enums.Enumeration.Device.BM96.getValue() == deviceId) {
				correctedArrayString = handleBm96EcgDataCorrection(existingRawDataArray, duration);
			}
			log.info(TAG + " : getCorrectedExistingEcgRawData : Existing Array -> " + Arrays.toString(existingRawDataArray) + "\n: Corrected Array -> " + correctedArrayString);
			Log.i(TAG, " : getCorrectedExistingEcgRawData : Existing Array -> " + Arrays.toString(existingRawDataArray) + "\n: Corrected Array -> " + correctedArrayString);
		} catch (Exception e) {
			log.error(TAG + " : getCorrectedExistingEcgRawData() : Error : " + e.getMessage());
		}
		return correctedArrayString;

	}


	/**
	 * Writes the corrected data by Source and queues the row. If that throws, the same write and
	 * queueing are retried by row id. Both attempts use the caller's open database and do not
	 * release it.
	 */
	private void updateCorrectedEcgDataAndAddToSyncQueue(SQLiteDatabase db, ECGMeasurements ecgMeasurements) {
		try {
			db.update("ECGMeasurements", getCorrectedEcgDataCV(ecgMeasurements), "Source=?", new String[]{ecgMeasurements.getSource()});
			manageSyncQueue(db, ecgMeasurements.getECGMeasurementID());
		} catch (Exception e) {
			log.error(TAG + " updateCorrectedEcgDataAndAddToSyncQueue : Error : " + e.getMessage());
			try {
				db.update("ECGMeasurements", getCorrectedEcgDataCV(ecgMeasurements), "ECGMeasurementID=\"" + ecgMeasurements.getECGMeasurementID() + "\"", null);
				manageSyncQueue(db, ecgMeasurements.getECGMeasurementID());
			} catch (Exception e1) {
				log.error(TAG + " updateCorrectedEcgDataAndAddToSyncQueue : Catch Exception : Error : " + e1.getMessage());

			}
		}
	}

	/**
	 * Builds the columns for a corrected ECG row: UpdatedRawData, UpdatedDate in local time,
	 * GlobalTime as the current UTC time with milliseconds, and an UpdatedSource made of this
	 * app's type/version and device id followed by the part of Source from 'ECG' onward. If
	 * building fails, the values filled so far are returned.
	 */
	private ContentValues getCorrectedEcgDataCV(ECGMeasurements ecgMeasurements) {
		ContentValues updatedCv = new ContentValues();
		try {
			String source = ecgMeasurements.getSource();

			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String updatedDate = sdf.format(date);

			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String globalTime = sdf.format(date);

			// Example: Source 'abc-ECG-9' gives 'ECG-9'. A Source without 'ECG' makes substring
			// throw before anything is put, so the values come back empty.
			String sourceStr = source.substring(source.indexOf("ECG"), source.length());

			String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + sourceStr;

			updatedCv.put("UpdatedRawData", ecgMeasurements.getUpdatedRawData());
			updatedCv.put("UpdatedDate", updatedDate);
			updatedCv.put("GlobalTime", globalTime);
			updatedCv.put("UpdatedSource", updatedSource);

		} catch (Exception e) {
			log.error(TAG + " getCorrectedEcgDataCV : Error : " + e.getMessage());
		}
		return updatedCv;

	}


	/**
	 * Serialises the ECG row by id with CommonDataHelper.getJSONString and appends it to
	 * SynchronizationQueue under 'ECGMeasurements' with Resync 0, using the caller's open
	 * database.
	 */
	private void manageSyncQueue(SQLiteDatabase db, int ecgMeasurementID) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("Select * from ECGMeasurements Where ECGMeasurementID=" + ecgMeasurementID, null);
			ContentValues contentValue = new ContentValues();
			contentValue.put("UserId", Constants.USER_ID);
			contentValue.put("TableName", "ECGMeasurements");
			contentValue.put("RecordData", CommonDataHelper.getJSONString(mContext, cursor));
			contentValue.put("Resync", 0);
			db.insert("SynchronizationQueue", null, contentValue);
		} catch (Exception e) {
			log.error(TAG + " : manageSyncQueue issue for : ecgMeasurementID : " + ecgMeasurementID + " : error : " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}


	/**
	 * Trims the raw samples to the length for the given duration, keeping the most recent entries,
	 * then rewrites each sample: negatives are mapped into 0..65535 and the two bytes of each
	 * 16-bit value are swapped. Durations other than 30, 60, 90 and 120 are not trimmed. The
	 * result is comma-separated text without spaces.
	 */
	public String handleBm96EcgDataCorrection(String[] existingRawDataArray, int duration) {

		// Trim to the defined duration first, then correct it.
		if (duration == 30 && existingRawDataArray.length > 30000) {
			// Example: duration 30 with 30500 entries drops the first 500 and keeps the last
			// 30000.
			existingRawDataArray = trimCorrectedBM96Data(existingRawDataArray, existingRawDataArray.length - 30000);
		} else if (duration == 60 && existingRawDataArray.length > 60000) {
			existingRawDataArray = trimCorrectedBM96Data(existingRawDataArray, existingRawDataArray.length - 60000);

		} else if (duration == 90 && existingRawDataArray.length > 90000) {
			existingRawDataArray = trimCorrectedBM96Data(existingRawDataArray, existingRawDataArray.length - 90000);
		} else if (duration == 120 && existingRawDataArray.length > 120000) {
			existingRawDataArray = trimCorrectedBM96Data(existingRawDataArray, existingRawDataArray.length - 120000);

		}
		List<String> finalisedData = new ArrayList<String>();

		String[] correctedArray = null;

		try {
			int data_length = existingRawDataArray.length;
			for (int i = 0; i < data_length; i++) {
				// A non-numeric entry throws NumberFormatException. The catch then leaves
				// correctedArray null, Arrays.toString(null) returns the text 'null', and that
				// text becomes the result.
				int beforeSignEcgData = Integer.parseInt(existingRawDataArray[i]);
				int absoluteEcgData = 0;
				// Adding 65536 turns a negative signed 16-bit value into its unsigned form: -2
				// becomes 65534 (hex fffe).
				if (beforeSignEcgData < 0) {
					absoluteEcgData = 65536 + beforeSignEcgData;
				} else {
					absoluteEcgData = beforeSignEcgData;
				}
				String finalisedDatatemp = getFinalisedBm96Data(absoluteEcgData);
				finalisedData.add(finalisedDatatemp);
			}
			correctedArray = new String[finalisedData.size()];
			finalisedData.toArray(correctedArray);

		} catch (Exception e) {
			log.error(TAG + " : handleBm96EcgDataCorrection : error : " + e.getMessage());
		}
		return Arrays.toString(correctedArray).replace("[", "").replace("]", "").replace(" ", "");
	}

	/**
	 * Returns a copy without the first sizeToRemove entries. Arrays.asList only views the original
	 * array, so the entries are copied into a new array of the remaining length.
	 */
	private String[] trimCorrectedBM96Data(String[] array, int sizeToRemove) {
		List<String> listStr = Arrays.asList(array);
		List<String> tempList = listStr.subList(sizeToRemove, listStr.size());
		String[] correctedTempArray = new String[tempList.size()];
		for (int i = 0; i < tempList.size(); i++) {
			correctedTempArray[i] = tempList.get(i);
		}
		return correctedTempArray;
	}


	/**
	 * Byte-swaps one unsigned 16-bit value. Example: 258 is hex '102', padded to '0102' and
	 * swapped to '0201', which is 513. For 65534 ('fffe') the swap gives 'feff', and the signed
	 * short conversion turns 65279 into -257. Zero is returned unchanged.
	 */
	private String getFinalisedBm96Data(int beforeSign) {
		String finalisedData;
		String hexStr = getHexFromDecimal(beforeSign);
		if (!hexStr.equals("0")) {
			hexStr = getLsoToMsoInt16Value(hexStr);
		}
		finalisedData = String.valueOf(getDecimalFromHex(hexStr));
		return finalisedData;

	}

	private String getHexFromDecimal(int decValue) {
		return Integer.toString(decValue, 16);
	}

	/**
	 * shortValue keeps the low 16 bits as a signed value, so results above 32767 come back
	 * negative.
	 */
	private int getDecimalFromHex(String hexValue) {
		return Integer.valueOf(hexValue, 16).shortValue();
	}


	/**
	 * Moves the last two hex digits in front of the rest: '0102' becomes '0201'. For the
	 * four-digit padded input, this exchanges the two bytes.
	 */
	private String getLsoToMsoInt16Value(String hexValue) {
		String msoToLsoInt16Value = correctLsoToMsoString(hexValue);
		String msof1 = msoToLsoInt16Value.substring(0, msoToLsoInt16Value.length() - 2);
		String msof2 = msoToLsoInt16Value.substring(msoToLsoInt16Value.length() - 2);
		hexValue = msof2 + msof1;
		return hexValue;
	}


	/**
	 * Left-pads with zeros to four hex digits; input of four or more digits is returned unchanged.
	 */
	private String correctLsoToMsoString(String msoToLsoInt16Value) {
		if (msoToLsoInt16Value.length() >= 4) {
			return msoToLsoInt16Value;
		}
		// For '5' the pattern is '%03d%s', which formats 0 as '000' and gives '0005'.
		String fromatter = new String("%0" + (4 - msoToLsoInt16Value.length()) + "d%s");
		msoToLsoInt16Value = String.format(fromatter, 0, msoToLsoInt16Value);
		return msoToLsoInt16Value;

	}

}
