package com.obbetia.connect.healthmanager.healthmanagernew.global;

import android.content.ContentValues;
import android.content.Context;
import com.obbetia.connect.healthmanager.core.json.CloudUUID;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.google.gson.Gson;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Processes the server's per-table upload counts after a sync. Each table is handled by its own
 * block, and each block may use up to three different names: the key into userTableDetails, the
 * table name passed when deleting queue rows, and the table name passed when updating history.
 * These are not always the same string.
 */
public class Synchronization {
    /**
     * These fields supply the table names that several blocks pass to SynchronizationDataHelper
     * for queue deletion and history updates. They must hold those names before
     * updateTableSyncHistoryDetail runs.
     */
    private String sync_user;
    private String sync_SystemSettings;
    private String sync_GlucoseSettings;
    private String sync_UserComments;
    private String sync_ASSettings;
    private String sync_DeviceClassDuration;
    private String sync_Medication;
    private String sync_MeasurementMedicationRef;
    private String sync_UserDevices;
    private String sync_DeviceClientDetails;
    private String sync_DeviceClientRelationship;
    private String sync_ASMeasurementDetails;
    private String sync_ASMeasurements;
    private String sync_SleepDetails;
    private String sync_SleepMaster;
    private String sync_ASDeviceSettings;
    private String sync_POMeasurements;
    private String sync_MedicationTaken;
    private String sync_TemperatureSettings;
    private String sync_WaterSettings;
    private String sync_WaterDeviceSettings;
    private String sync_ECGMeasurements;

    /**
     * uploadStatus is overwritten by every table block that runs, so afterwards it holds only the
     * result of the last table with a positive count. uploadComplete becomes true only when the
     * method reaches its end.
     */
    private boolean uploadStatus;
    private boolean uploadComplete;

    private Context context;
    private DeviceDataHelper deviceDataHelper;
    private SynchronizationDataHelper mSynchronizationDataHelper;
    private Utilities utility;
    private final String TAG;

    /*
	 * This method will update the details of synchronization History.
	 */

    private void updateTableSyncHistoryDetail(String strUploadedTableDetails,
                                             HashMap<String, Integer> userTableDetails) {
        // userTableDetails maps a table key to the local record count. A table counts as uploaded
        // only when the server's count for it equals that local count exactly. Tables the server
        // reports with a count of zero or less are skipped: no queue rows are deleted and no
        // history row is updated for them.
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                "Inside updateTableSyncHistoryDetail", 1);

        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // It is pinned to UTC and the pattern has no zone suffix, so readers of UploadEndTime must
        // assume UTC. Every history row written by one call gets this same timestamp.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateAndTime = mDateFormat.format(new Date());

        ArrayList<String> failedTableList = new ArrayList<String>();
        // Gson returns null for a null or empty string, and the first getter below would then
        // throw. The caller must pass a parsed upload-count response.
        UploadDataCounts uploadedTableDetails = new Gson().fromJson(strUploadedTableDetails, UploadDataCounts.class);
        int totalCount = 0;

        // These literals are written as UploadStatus by every block except WaterSettings,
        // WaterMeasurements, WaterDeviceSettings and ECGMeasurements. Those four write
        // Enumeration.SyncUploadStatus values instead.
        Integer successCount = 5;
        Integer failedCount = 4;

        // User table: the map key is "User" and TableName is "User", while queue deletion and the
        // history update both use sync_user.
        totalCount = uploadedTableDetails.getUserLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            // The local count comes from the map by key. Spelling the key differently from the one
            // the caller stores breaks the match, and the table is then marked failed.
            if (uploadedTableDetails.getUserLastCount() == userTableDetails.get("User")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "User");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);

                // Queued rows for a table are removed only when its counts match, up to
                // Constants.lastSyncQueueID. On a mismatch they stay in the queue.
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, sync_user,
                                Constants.lastSyncQueueID);
                // Replaces whatever an earlier block set; no running aggregate is kept across
                // tables.
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getUserLastCount : Success", 1);
            } else {
                // Failure branch: the history row is still updated, but nothing is deleted from
                // the queue.
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "User");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("User");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getUserLastCount : Failed", 1);
            }
            // Runs on both branches, so any table with a positive server count always gets a
            // history update with its status and end time.
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_user);
        }

        // UserDevices: the map key and TableName are "UserDevices"; queue deletion and history
        // both use sync_UserDevices.
        totalCount = uploadedTableDetails.getUserDevicesLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getUserDevicesLastCount() == userTableDetails.get("UserDevices")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "UserDevices");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, sync_UserDevices,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getUserDevicesLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "UserDevices");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("UserDevices");
                uploadStatus = false;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getUserDevicesLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_UserDevices);
        }

        // The map key and TableName are "Settings", but the queue and history use
        // sync_SystemSettings, not a field named after Settings.
        totalCount = uploadedTableDetails.getSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getSettingsLastCount() == userTableDetails.get("Settings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "Settings");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, sync_SystemSettings,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "Settings");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("Settings");
                uploadStatus = false;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_SystemSettings);
        }

        // ASSettings: the map key and TableName are "ASSettings"; queue and history use
        // sync_ASSettings.
        totalCount = uploadedTableDetails.getASSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getASSettingsLastCount() == userTableDetails.get("ASSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ASSettings");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, sync_ASSettings,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getASSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ASSettings");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("ASSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getASSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_ASSettings);
        }

        // GlucoseSettings: the map key and TableName are "GlucoseSettings"; queue and history use
        // sync_GlucoseSettings.
        totalCount = uploadedTableDetails.getGlucoseSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getGlucoseSettingsLastCount() == userTableDetails.get("GlucoseSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "GlucoseSettings");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_GlucoseSettings,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getGlucoseSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "GlucoseSettings");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("GlucoseSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getGlucoseSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_GlucoseSettings);
        }

        // TemperatureSettings: the map key and TableName are "TemperatureSettings"; queue and
        // history use sync_TemperatureSettings.
        totalCount = uploadedTableDetails.getTemperatureSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getTemperatureSettingsLastCount() == userTableDetails.get("TemperatureSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "TemperatureSettings");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                this.sync_TemperatureSettings,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getTemperatureSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "TemperatureSettings");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("TemperatureSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context,
                        "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getTemperatureSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_TemperatureSettings);
        }

        // The map key and TableName are "DeviceClassDurationSettings", while queue and history use
        // sync_DeviceClassDuration.
        totalCount = uploadedTableDetails.getDeviceClassDurationSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getDeviceClassDurationSettingsLastCount() == userTableDetails.get("DeviceClassDurationSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "DeviceClassDurationSettings");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_DeviceClassDuration,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getDeviceClassDurationSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "DeviceClassDurationSettings");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("DeviceClassDurationSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getDeviceClassDurationSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_DeviceClassDuration);
        }

        // WaterSettings writes Enumeration.SyncUploadStatus values rather than the successCount
        // and failedCount literals. Queue and history use sync_WaterSettings.
        totalCount = uploadedTableDetails.getWaterSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getWaterSettingsLastCount() == userTableDetails.get("WaterSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "WaterSettings");
                mContentValues.put("UploadStatus",
                        Enumeration.SyncUploadStatus.Success.getValue());
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_WaterSettings,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getWaterSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "WaterSettings");
                mContentValues.put("UploadStatus",
                        Enumeration.SyncUploadStatus.Failed.getValue());
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("WaterSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getWaterSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_WaterSettings);
        }

        // WaterMeasurements uses the literal "WaterMeasurements" as map key, TableName, queue name
        // and history name, and writes Enumeration.SyncUploadStatus values.
        totalCount = uploadedTableDetails.getWaterMeasurementsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getWaterMeasurementsLastCount() == userTableDetails.get("WaterMeasurements")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "WaterMeasurements");
                mContentValues.put("UploadStatus",
                        Enumeration.SyncUploadStatus.Success.getValue());
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                "WaterMeasurements",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getWaterMeasurementsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "WaterMeasurements");
                mContentValues.put("UploadStatus",
                        Enumeration.SyncUploadStatus.Failed.getValue());
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("WaterMeasurements");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getWaterMeasurementsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, "WaterMeasurements");
        }

        // WaterDeviceSettings writes Enumeration.SyncUploadStatus values. The map key and
        // TableName are "WaterDeviceSettings"; queue and history use sync_WaterDeviceSettings.
        totalCount = uploadedTableDetails.getWaterDeviceSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getWaterDeviceSettingsLastCount() == userTableDetails.get("WaterDeviceSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "WaterDeviceSettings");
                mContentValues.put("UploadStatus",
                        Enumeration.SyncUploadStatus.Success.getValue());
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_WaterDeviceSettings,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getWaterDeviceSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "WaterDeviceSettings");
                mContentValues.put("UploadStatus",
                        Enumeration.SyncUploadStatus.Failed.getValue());
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("WaterDeviceSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getWaterDeviceSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_WaterDeviceSettings);
        }
        // The map key and queue name are the singular "ScaleMeasurement", while TableName and the
        // history argument are the plural "ScaleMeasurements". Change them as two separate names.
        totalCount = uploadedTableDetails.getScaleMeasurementLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getScaleMeasurementLastCount() == userTableDetails
                    .get("ScaleMeasurement")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ScaleMeasurements");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, "ScaleMeasurement",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getScaleMeasurementLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ScaleMeasurements");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("ScaleMeasurements");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getScaleMeasurementLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, "ScaleMeasurements");
        }

        // The map key and queue name are "GlucoseMeasurement", while TableName and the history
        // argument are "GlucoseMeasurements".
        totalCount = uploadedTableDetails.getGlucoseMeasurementLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getGlucoseMeasurementLastCount() == userTableDetails
                    .get("GlucoseMeasurement")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "GlucoseMeasurements");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, "GlucoseMeasurement",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getGlucoseMeasurementLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "GlucoseMeasurements");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("GlucoseMeasurements");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getGlucoseMeasurementLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, "GlucoseMeasurements");
        }
        // TemperatureMeasurements: the same literal serves as map key, TableName, queue name and
        // history name.
        totalCount = uploadedTableDetails.getTemperatureMeasurementLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getTemperatureMeasurementLastCount() == userTableDetails
                    .get("TemperatureMeasurements")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "TemperatureMeasurements");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                "TemperatureMeasurements",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getTemperatureMeasurementLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "TemperatureMeasurements");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("TemperatureMeasurements");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getTemperatureMeasurementLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, "TemperatureMeasurements");
        }
        // Measurements: the same literal serves as map key, TableName, queue name and history
        // name.
        totalCount = uploadedTableDetails.getMeasurementsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getMeasurementsLastCount() == userTableDetails
                    .get("Measurements")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "Measurements");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, "Measurements",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getMeasurementsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "Measurements");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("Measurements");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getMeasurementsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, "Measurements");
        }
        // Medication: the map key and TableName are "Medication"; queue and history use
        // sync_Medication. Here the log is written before uploadStatus is set on failure, which
        // changes nothing observable.
        totalCount = uploadedTableDetails.getMedicationLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getMedicationLastCount() == userTableDetails
                    .get("Medication")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "Medication");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_Medication,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getMedicationLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "Medication");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("Medication");
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getMedicationLastCount : Failed", 1);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_Medication);
        }
        // MeasurementMedicationRef: the map key and TableName are literals; queue and history use
        // sync_MeasurementMedicationRef.
        totalCount = uploadedTableDetails.getMeasurementMedicationRefLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getMeasurementMedicationRefLastCount() == userTableDetails
                    .get("MeasurementMedicationRef")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "MeasurementMedicationRef");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                this.sync_MeasurementMedicationRef,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getMeasurementMedicationRefLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "MeasurementMedicationRef");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("MeasurementMedicationRef");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getMeasurementMedicationRefLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_MeasurementMedicationRef);
        }
        // The getter is getDeviceClienDetailsLastCount, while the map key and TableName are
        // "DeviceClientDetails". Queue and history use sync_DeviceClientDetails.
        totalCount = uploadedTableDetails.getDeviceClienDetailsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getDeviceClienDetailsLastCount() == userTableDetails
                    .get("DeviceClientDetails")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "DeviceClientDetails");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                this.sync_DeviceClientDetails,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getDeviceClienDetailsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "DeviceClientDetails");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("DeviceClientDetails");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getDeviceClienDetailsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_DeviceClientDetails);
        }
        // The getter is getDeviceClienRelationShipLastCount, while the map key and TableName are
        // "DeviceClientRelationship". Queue and history use sync_DeviceClientRelationship.
        totalCount = uploadedTableDetails.getDeviceClienRelationShipLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getDeviceClienRelationShipLastCount() == userTableDetails
                    .get("DeviceClientRelationship")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "DeviceClientRelationship");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                this.sync_DeviceClientRelationship,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getDeviceClienRelationShipLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "DeviceClientRelationship");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("DeviceClientRelationship");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getDeviceClienRelationShipLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_DeviceClientRelationship);
        }
        // The map key is the literal "ASMeasurementDetails", but TableName, the queue name and the
        // history name all come from sync_ASMeasurementDetails.
        totalCount = uploadedTableDetails.getASMeasurementDetailLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getASMeasurementDetailLastCount() == userTableDetails
                    .get("ASMeasurementDetails")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", this.sync_ASMeasurementDetails);
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                this.sync_ASMeasurementDetails,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getASMeasurementDetailLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", this.sync_ASMeasurementDetails);
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add(this.sync_ASMeasurementDetails);
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getASMeasurementDetailLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_ASMeasurementDetails);
        }
        // The map key is "ASMeasurements"; TableName, queue and history all come from
        // sync_ASMeasurements.
        totalCount = uploadedTableDetails.getASMeasurementLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getASMeasurementLastCount() == userTableDetails
                    .get("ASMeasurements")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", this.sync_ASMeasurements);
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_ASMeasurements,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getASMeasurementLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", this.sync_ASMeasurements);
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add(this.sync_ASMeasurements);
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getASMeasurementLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_ASMeasurements);
        }
        // The map key is "SleepDetails"; TableName, queue and history all come from
        // sync_SleepDetails.
        totalCount = uploadedTableDetails.getSleepDetailsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getSleepDetailsLastCount() == userTableDetails
                    .get("SleepDetails")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", this.sync_SleepDetails);
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_SleepDetails,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getSleepDetailsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", this.sync_SleepDetails);
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add(this.sync_SleepDetails);
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getSleepDetailsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_SleepDetails);
        }
        // The map key is "SleepMaster"; TableName, queue and history all come from
        // sync_SleepMaster.
        totalCount = uploadedTableDetails.getSleepMasterLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getSleepMasterLastCount() == userTableDetails
                    .get("SleepMaster")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", this.sync_SleepMaster);
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_SleepMaster,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getSleepMasterLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", this.sync_SleepMaster);
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add(this.sync_SleepMaster);
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getSleepMasterLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_SleepMaster);
        }
        // The map key and TableName are the literal "ASDeviceSettings", while queue and history
        // use sync_ASDeviceSettings.
        totalCount = uploadedTableDetails.getASDeviceSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getASDeviceSettingsLastCount() == userTableDetails
                    .get("ASDeviceSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ASDeviceSettings");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_ASDeviceSettings,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getASDeviceSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ASDeviceSettings");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("ASDeviceSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getASDeviceSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_ASDeviceSettings);
        }

        // Queue deletion uses the literal "POMeasurements", but the history update uses
        // sync_POMeasurements. The two must name the same table for the pair to stay consistent.
        totalCount = uploadedTableDetails.getPOMeasurementsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getPOMeasurementsLastCount() == userTableDetails
                    .get("POMeasurements")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "POMeasurements");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, "POMeasurements",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getPOMeasurementsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "POMeasurements");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("POMeasurements");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getPOMeasurementsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_POMeasurements);
        }
        // Queue deletion uses the literal "MedicationTaken", while the history update uses
        // sync_MedicationTaken.
        totalCount = uploadedTableDetails.getMedicationTakenLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getMedicationTakenLastCount() == userTableDetails
                    .get("MedicationTaken")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "MedicationTaken");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, "MedicationTaken",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getMedicationTakenLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "MedicationTaken");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("MedicationTaken");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getMedicationTakenLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_MedicationTaken);
        }
        // GoalSettings: the same literal serves as map key, TableName, queue name and history
        // name.
        totalCount = uploadedTableDetails.getGoalSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getGoalSettingsLastCount() == userTableDetails
                    .get("GoalSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "GoalSettings");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                "GoalSettings",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getGoalSettingsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "GoalSettings");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("GoalSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getGoalSettingsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, "GoalSettings");
        }
        // PulseMeasurements: the same literal serves throughout. Its log messages use the table
        // name rather than the getter name.
        totalCount = uploadedTableDetails.getPulseMeasurementsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getPulseMeasurementsLastCount() == userTableDetails.get("PulseMeasurements")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "PulseMeasurements");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                "PulseMeasurements",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "PulseMeasurements : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "PulseMeasurements");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("PulseMeasurements");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "PulseMeasurements : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, "PulseMeasurements");
        }
        // AdvancedScaleSettings: the same literal serves as map key, TableName, queue name and
        // history name.
        totalCount = uploadedTableDetails.getAdvancedScaleSettingsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getAdvancedScaleSettingsLastCount() == userTableDetails
                    .get("AdvancedScaleSettings")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "AdvancedScaleSettings");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                "AdvancedScaleSettings",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "AdvancedScaleSettings : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "AdvancedScaleSettings");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("AdvancedScaleSettings");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "AdvancedScaleSettings : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID,
                    "AdvancedScaleSettings");
        }
        // UserComments: the map key and TableName are "UserComments"; queue and history use
        // sync_UserComments.
        totalCount = uploadedTableDetails.getUserCommentsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getUserCommentsLastCount() == userTableDetails
                    .get("UserComments")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "UserComments");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, this.sync_UserComments,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getUserCommentsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "UserComments");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("UserComments");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getUserCommentsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_UserComments);
        }
        // DeviceClassConfiguration: the same literal serves as map key, TableName, queue name and
        // history name.
        totalCount = uploadedTableDetails.getDeviceClassConfigurationLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails
                    .getDeviceClassConfigurationLastCount() == userTableDetails
                    .get("DeviceClassConfiguration")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "DeviceClassConfiguration");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                "DeviceClassConfiguration",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "DeviceClassConfiguration : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "DeviceClassConfiguration");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("DeviceClassConfiguration");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "DeviceClassConfiguration : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID,
                    "DeviceClassConfiguration");
        }
        // The getter is getUserProfilePicLastCount, while the map key, TableName, queue name and
        // history name are all "UserProfilePicture".
        totalCount = uploadedTableDetails.getUserProfilePicLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getUserProfilePicLastCount() == userTableDetails
                    .get("UserProfilePicture")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "UserProfilePicture");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                "UserProfilePicture",
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "UserProfilePicture : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "UserProfilePicture");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("UserProfilePicture");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "UserProfilePicture : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, "UserProfilePicture");
        }
        // This step does not depend on any table count. It runs whenever the server returns a
        // non-empty UUID list, even if every table block was skipped or failed.
        if (uploadedTableDetails.getCloudUUIDList() != null && uploadedTableDetails.getCloudUUIDList().size() > 0) {
            App.debug(TAG, "CloudUUIDList found :: " + uploadedTableDetails.getCloudUUIDList().size());
            // The device client records are updated with the whole list before the in-memory user
            // below is touched.
            deviceDataHelper.updateDeviceClientDetailsForUUID(uploadedTableDetails.getCloudUUIDList());
            if (Constants.currentBF800User != null) {
                // Each pass overwrites both values, so with several entries only the last one's
                // new and old UUIDs remain on Constants.currentBF800User. When that user is null,
                // only the stored device details change.
                for (CloudUUID uuidtoUpdate : uploadedTableDetails.getCloudUUIDList()) {
                    Constants.currentBF800User.setUuid(uuidtoUpdate.getNewUUID());
                    Constants.currentBF800User.setOldUuid(uuidtoUpdate.getOldUUID());
                }
            }

        }
        // ECGMeasurements writes Enumeration.SyncUploadStatus values. The map key and TableName
        // are "ECGMeasurements"; queue and history use sync_ECGMeasurements.
        totalCount = uploadedTableDetails.getECGMeasurementsLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getECGMeasurementsLastCount() == userTableDetails.get("ECGMeasurements")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ECGMeasurements");
                mContentValues.put("UploadStatus",
                        Enumeration.SyncUploadStatus.Success.getValue());
                mContentValues.put("UploadEndTime", currentDateAndTime);
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID,
                                this.sync_ECGMeasurements, Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getECGMeasurementsLastCount : Success", 1);
            } else {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ECGMeasurements");
                mContentValues.put("UploadStatus",
                        Enumeration.SyncUploadStatus.Failed.getValue());
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("ECGMeasurements");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getECGMeasurementsLastCount : Failed", 1);
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, this.sync_ECGMeasurements);
        }
        // Set whether or not any table failed, so it marks that processing finished, not that it
        // succeeded. An exception earlier in the method leaves it unchanged.
        uploadComplete = true;
    }
}
