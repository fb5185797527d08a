package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizationDataHelper {

    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);

    private static final String TAG;

    //Table for Synchronization
    private String sync_ASSettings = "ASSettings";
    private String sync_SyncRecordHistory = "SyncRecordHistory";
    private String sync_ASDeviceSettings = "ASDeviceSettings";
    private String sync_MedicationTaken = "MedicationTaken";

    /**
     * To update the LastsyncHistoryID in SyncRecordHistory table for every synchronized table
     *
     * @param datacount----UploadDataCounts instance
     */
    public void insertSyncRecordHistory(UploadDataCounts datacount) {

        // Makes one update per table, and each call opens and closes the database on its own.
        // Table names must match the TableName values stored in SyncRecordHistory exactly. Tables
        // whose count is zero or less are skipped.
        syncHistoryTableName("ASSettings", datacount.getASSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClassDurationSettings", datacount.getDeviceClassDurationSettingsLastCount(), Constants.USER_ID);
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
        // The field holds the same "MedicationTaken" name as a literal would.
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

        // Zero or negative counts mean there is nothing to record. Returning here skips opening
        // the database entirely.
        if (syncHistoryID <= 0)
            return;

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        try {

            ContentValues values = new ContentValues();

            values.put("LastsyncHistoryID", syncHistoryID);
            String whereClause = "UserId=? AND TableName=?";
            String[] whereArgs = new String[]{String.valueOf(userId), tableName};

            // This only updates an existing SyncRecordHistory row for this user and table. If no
            // row matches, nothing changes and no row is created.
            mDatabase.update(sync_SyncRecordHistory, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "syncHistoryTableName : " + e);
            log.error(TAG + ":syncHistoryTableName" + e.getMessage());
        } finally {
            // Each openDatabase call in these methods is matched by exactly one closeDatabase
            // call, made only while the handle is still open.
            if (mDatabase != null && mDatabase.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Deletes queue rows for this user and table whose ID is at most maxId. For example, maxId 120
     * removes IDs up to and including 120 and keeps 121 and later. Returns the number of rows
     * removed.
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

        // Reached only when the delete threw. Callers get the same 0 they get when no rows
        // matched.
        return 0;
    }

    //  To Get original Version for Android OS from ReleaseVersionMasterTable
    public String getLastReleaseVersion() {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        String lastVersionNr = "";
        Cursor mCursor = null;

        try {

            // Rows are ordered by ascending ID with a limit of 1, so the Android row with the
            // lowest ID wins. The result is an empty string when there is no row or the query
            // fails.
            mCursor = mDatabase.query("ReleaseVersionMasterTable", new String[]{"OriginalVersion"},
                    "Application=?", new String[]{"Android"}, null, null, "ID", "1");

            if (null != mCursor && mCursor.getCount() > 0) {

                if (mCursor.moveToFirst())
                    lastVersionNr = mCursor.getString(mCursor.getColumnIndex("OriginalVersion"));
            }
        } catch (Exception e) {
            log.error(TAG, "getLastReleaseVersion() : " + e.getMessage());
        } finally {

            // The cursor is closed before the database is released.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }

            if (mDatabase != null && mDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return lastVersionNr;
    }

    /**
     * To Get Version Number for Android OS from ReleaseVersionMasterTable
     *
     * @return VersionNumber of Android, 1 if none is found
     */
    public int getVersionNr() {
        try {
            SQLiteDatabase mDatabase = null;
            Cursor mCursor = null;
            // The default of 1 is returned when no row is found or the query fails.
            int VersionNr = 1;
            try {
                mDatabase = DatabaseManager.getInstance().openDatabase();
                // There is no ORDER BY here, so with several Android rows the value comes from
                // whichever row SQLite returns first.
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
            throw rethrow$(thrown);
        }
    }

    /**
     * This only updates an existing ASSettings row for this Source and the current user. When no
     * such row exists, nothing is inserted.
     */
    private void insertActivitySensorSettings(ActivitySensorSettings actSenSet) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor mCursor = mDatabase.rawQuery("Select * From ASSettings where " + "Source=? "
                + "and " + "UserId = " + Constants.USER_ID, new String[]{String.valueOf(actSenSet.getSource())});
        if (mCursor.getCount() > 0) {
            if (mCursor.moveToFirst()) {
                Date current = null, globalTime = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                // Both timestamps are read as UTC so they are compared as the same kind of
                // instant.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // The stored GlobalTime is cut to its first 19 characters, the length of the
                    // yyyy-MM-dd'T'HH:mm:ss pattern, which drops any fractional seconds or zone
                    // suffix. The stored value must be at least 19 characters long. The incoming
                    // value is parsed as is.
                    current = sdf.parse(mCursor.getString(mCursor.getColumnIndex("GlobalTime")).substring(0, 19));
                    globalTime = sdf.parse(actSenSet.getGlobalTime());
                } catch (ParseException e) {
                    Log.e(TAG, "insertActivitySensorSettings()" + e.getMessage());
                    log.error("insertActivitySensorSettings() - " + e.getMessage());
                    globalTime = null;
                }
                // The row is overwritten only when the incoming GlobalTime is strictly later than
                // the stored one. An equal time leaves the row unchanged.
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
                    // This update matches on Source alone. Every ASSettings row with this Source
                    // is rewritten, whatever its UserId.
                    mDatabase.update(sync_ASSettings, values, "Source=?",
                            new String[]{String.valueOf(actSenSet.getSource())});
                }
            }
        }

        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Each item is looked up by Source and the current user. An item is written only when its row
     * exists and its GlobalTime is newer. One database open and close covers the whole list,
     * including an empty list, which runs no queries.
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
                        // Each value is serialized to JSON by Gson, and then every double quote
                        // gets a backslash in front of it, so {"a":1} is stored as {\"a\":1}.
                        // Anything that reads these columns must undo exactly this escaping before
                        // parsing.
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
                        // As above, this update matches on Source alone, not on UserId.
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

    /**
     * Returns null when no row is found or the query fails.
     */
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

        return globalTime;
    }

    /**
     * Always returns a non-null object. When no matching, non-deleted row exists or the query
     * fails, its fields keep their defaults, so callers can tell a match only from the filled-in
     * values.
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

            // A row counts as a duplicate only when the user, the date and time values and the
            // mmol sugar level all match and the row is not deleted. NULL in IsDeleted counts as
            // not deleted.
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                fetchedObject.setGlucoseMeasurementID(mCursor.getInt(mCursor.getColumnIndex("GlucoseMeasurementID")));
                fetchedObject.setUserId(mCursor.getInt(mCursor.getColumnIndex("UserId")));
                fetchedObject.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                fetchedObject.setMeasurementTimeWithDate(mCursor.getString(mCursor.getColumnIndex("MeasurementTime")));
                fetchedObject.setSugarLevelMgDL(mCursor.getFloat(mCursor.getColumnIndex("SugarLevel_mgdl")));
                fetchedObject.setSugarLevelMMOLL(mCursor.getFloat(mCursor.getColumnIndex("SugarLevel_mmol")));
                fetchedObject.setComment(mCursor.getString(mCursor.getColumnIndex("Comment")));
                // Integer flag columns read as true for any value above 0.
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

}
