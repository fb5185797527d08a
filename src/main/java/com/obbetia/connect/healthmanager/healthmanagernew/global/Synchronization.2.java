package com.obbetia.connect.healthmanager.healthmanagernew.global;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.GetDownloadOnlyTables;
import com.obbetia.connect.healthmanager.core.webservices.PostProcessSyncService;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the upload and download rounds against the sync web service, plus a download-only round for
 * guest users. Each round reads and overwrites shared fields such as lastSyncronizationDate,
 * uploadStatus and uploadComplete.
 */
public class Synchronization {

    private final String TAG;
    private final Logger log = LoggerFactory.getLogger(Synchronization.class);
    private SynchronizationDataHelper mSynchronizationDataHelper;
    private Date downloadStartTime;
    private String lastSyncronizationDate;
    private int AdditionalSyncDataRequire;
    private String AdditionalSyncDataRequestId;
    private Context context;
    private boolean uploadStatus;
    private boolean uploadComplete;
    private SharedPreferences synchronizationPreferences;
    private Utilities utility;
    private String currentAccessToken;

    /**
     * This Method is used to uploadSynchronizationData
     */
    private void uploadSynchronizationData() {
        // Counts are taken before the payload is built, and the history row is written with them
        // before the request is sent. A failed request therefore still leaves a history entry.
        HashMap<String, Integer> recordCounterMap = mSynchronizationDataHelper.getTableRecordCountMap();
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : uploadSynchronizationData : ", "recordCounterMap : " + recordCounterMap.size(), 1);
        uploadStatus = true;
        mSynchronizationDataHelper.insertTableSyncHistoryDetail(recordCounterMap);

        // This first build only tests whether the queue holds anything. An empty result means the
        // queue gave "[]", and nothing is uploaded.
        String JSONString = getSynchronizationUploadJSONData();
        if (!TextUtils.isEmpty(JSONString)) {
            // Each repair rewrites rows of SynchronizationQueue directly, which is why the payload
            // is built again afterwards.
            removeInvalidCommentData(JSONString);
            removeInvalidNoteData(JSONString);
            removeInvalidHowOftenTakenData(JSONString);
            removeInvalidMedicationNameData(JSONString);
            removeInvalidReasonForTakingData(JSONString);

            // Rebuild the payload after the queued records have been repaired
            JSONString = getSynchronizationUploadJSONData();
            // Type 0 selects the upload call; the download round passes 1.
            String response = sendSynchronizationRequestWithData(JSONString, 0);
            if (response != null) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : uploadSynchronizationData : ", "response : not null", 1);
                // Only a non-null response updates the history details. On null nothing else in
                // this method touches the queue or uploadComplete.
                updateTableSyncHistoryDetail(response, recordCounterMap);
            } else {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : uploadSynchronizationData : ", "response : null", 1);
            }
        } else {
            // Only an empty queue marks the upload as complete. A sent batch leaves the flag as it
            // was.
            uploadComplete = true;
        }
    }

    /**
     * This method is used to downloadSynchronizationData
     */
    private void downloadSynchronizationData() {
        String JSONString = getSynchronizationDownloadJSONData();
        String response = sendSynchronizationRequestWithData(JSONString, 1);
        // The start time is taken after the response has arrived, not before the request.
        downloadStartTime = new Date();
        if (response != null) {
            utility.writeDetailLogs(context, "Detailed Logs : Synchronization : downloadSynchronizationData : ", "response : not null", 1);
            // Null covers any exception in the request, because sendSynchronizationRequestWithData
            // logs it and returns null.
            insertDownloadedRecords(response);
        } else {
            utility.writeDetailLogs(context, "Detailed Logs : Synchronization : downloadSynchronizationData : ", "response : null", 1);
        }
    }

    /**
     * Download-only round for guest users. Returns 0 on success and 1 on any exception. The stored
     * sync date only advances on success, so a failed round repeats from the same date.
     */
    public int synchronizeDownloadOnlyTables() {
        log.debug(TAG + " Guest Synchronization Start");
        App.debug(TAG + " Guest Synchronization Start");

        // An empty stored value falls back to getLastSynchronizationDateForGuestUser. After the
        // first success the saved preference is used.
        if (synchronizationPreferences.getString("LastSynchronizationDateForGuestUser", "").length() == 0) {
            lastSyncronizationDate = getLastSynchronizationDateForGuestUser();
        } else {
            lastSyncronizationDate = synchronizationPreferences.getString("LastSynchronizationDateForGuestUser", "");
        }
        log.debug(TAG + " Guest Last Synchronization Date :: " + lastSyncronizationDate);
        App.debug(TAG + "  Guest Last Synchronization Date :: " + lastSyncronizationDate);
        // This round uploads nothing, so both upload flags are set up front.
        this.uploadComplete = true;
        this.uploadStatus = true;

        String JSONString = "";
        // Example: a last release version of 312 gives AN312.
        String currentPlateFormVersion = "AN" + mSynchronizationDataHelper.getLastReleaseVersion();
        // Nothing here writes the opening brace or the comma before SourcePlateform; both are left
        // to the counter text. Only the closing brace is added at the end.
        JSONString = JSONString + mSynchronizationDataHelper.getDownloadRecordCounter();

        JSONString = JSONString + "\"SourcePlateform\":\"Android\"";
        JSONString = JSONString + ",\"LastSyncDateForDownlaodTables\":\"" + lastSyncronizationDate + "\"";
        JSONString = JSONString + ",\"CurrentPlateformVersions\":\"" + currentPlateFormVersion + "\"";
        JSONString = JSONString + ",\"SourcePrefix\":\"" + Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "\"";
        JSONString = JSONString + ",\"ImageDownloadSource\":\"IPhone\"";

        JSONString = JSONString + ",\"DeviceInfo\":\"" + Utilities.getDeviceInfo(context) + '"' + "}";

        GetDownloadOnlyTables downloadGuestProcess = new GetDownloadOnlyTables();
        try {
            // An exception from the call or from inserting the records skips the date update
            // below.
            String response = downloadGuestProcess.callWebService(JSONString);
            insertDownloadedRecords(response);
            log.debug(TAG + " Guest Synchronization Completed");
            App.debug(TAG + " Guest Synchronization Completed");
            // The time is in UTC with milliseconds, as yyyy-MM-dd'T'HH:mm:ss.SSS, and is taken
            // after the records are inserted.
            SimpleDateFormat dateFormatForSyncTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" + '.' + "SSS", Constants.getLocale());
            dateFormatForSyncTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            String syncTime = dateFormatForSyncTime.format(new Date());
            SharedPreferences.Editor editor = synchronizationPreferences.edit();
            editor.putString("LastSynchronizationDateForGuestUser", syncTime);
            editor.apply();
            return 0;
        } catch (Exception e) {
            log.error(TAG, "synchronizeDownloadOnlyTables()" + e.getMessage());
            App.error("synchronizeDownloadOnlyTables() - " + e.getMessage());
            return 1;
        }
    }

    /**
     * Type 0 is the upload round and 1 the download round, as the callers pass them. Any exception
     * is logged and becomes a null return, which callers read as failure.
     */
    private String sendSynchronizationRequestWithData(String JSONString, int type) {
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : sendSynchronizationRequestWithData : ", "Inside sendSynchronizationRequestWithData", 1);
        PostProcessSyncService request = new PostProcessSyncService();
        String response = null;
        try {
            App.debug(TAG, " TYPE = " + type + " " + JSONString);

            response = request.callWebService(JSONString, currentAccessToken, type);
        } catch (Exception e) {
            log.error(TAG, "sendSynchronizationRequestWithData()" + e.getMessage());
            App.error("sendSynchronizationRequestWithData() - " + e.getMessage());
        }
        return response;
    }

    // Wraps unquoted Comment values of queued records in quotes
    private void removeInvalidCommentData(String JSONString) {
        // The LIKE patterns match the escaped key \"Comment\": as it is stored inside RecordData.
        // They skip rows where that key is followed by null or by an opening \". Rows are walked
        // from last to first, and each one is updated by its ID.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String mQuery = "SELECT * FROM SynchronizationQueue where RecordData like '%Comment%' AND RecordData not like '%\\\"Comment\\\":null%' AND RecordData not like '%\\\"Comment\\\":\\\"%'";
        Cursor cursor = db.rawQuery(mQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidCommentData : ", "Invalid Comment data found", 1);

                App.debug("Invalid Records : ", "" + cursor.getCount());
                String tableName = cursor.getString(cursor.getColumnIndex("TableName"));
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidCommentData : ", "Invalid Comment data found for table : " + tableName, 1);

                String recordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                App.debug("RecordData : ", "" + recordData + " ID : " + id);
                int index = 0;
                int index1 = -1;
                // The loop keeps the start of the last \"Comment\": in the record. If the key is
                // never found, index stays 0.
                do {
                    index1 = recordData.indexOf("\\\"Comment\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of Comment", "" + index);
                // 12 is the length of \"Comment\": (backslash, quote, seven letters, backslash,
                // quote, colon), so the substring starts right at the value.
                index = index + 12;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                // The value runs to the first comma, or to the first closing brace when no comma
                // follows. If neither follows, j is -1 and substring throws. Example:
                // ...\"Comment\":abc} gives abc.
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                // replace rewrites every occurrence of the key with that exact value, not only the
                // last one. Example: \"Comment\":abc becomes \"Comment\":\"abc\".
                String finalString = recordData.replace("\\\"Comment\\\":" + incorrectString, "\\\"Comment\\\":\\\"" + incorrectString + "\\\"");
                App.debug("FinalString", "" + finalString);

                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", finalString);
                String whereClause = "ID = ?";
                db.update("SynchronizationQueue", contentValues, whereClause, new String[]{String.valueOf(id)});
                cursor.moveToPrevious();
            }
        }
    }

    // Wraps unquoted Note values of queued records in quotes
    private void removeInvalidNoteData(String JSONString) {
        // Same repair as removeInvalidCommentData, applied to the Note key.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String mQuery = "SELECT * FROM SynchronizationQueue where RecordData like '%Note%' AND RecordData not like '%\\\"Note\\\":null%' AND RecordData not like '%\\\"Note\\\":\\\"%'";
        Cursor cursor = db.rawQuery(mQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidNoteData : ", "Invalid Note data found", 1);

                App.debug("Invalid Records : ", "" + cursor.getCount());
                String tableName = cursor.getString(cursor.getColumnIndex("TableName"));
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidNoteData : ", "Invalid Note data found for table : " + tableName, 1);
                String recordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                App.debug("RecordData : ", "" + recordData + " ID : " + id);
                int index = 0;
                int index1 = -1;
                do {
                    index1 = recordData.indexOf("\\\"Note\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of Note", "" + index);
                // 9 is the length of \"Note\":, so the substring starts at the value.
                index = index + 9;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                String finalString = recordData.replace("\\\"Note\\\":" + incorrectString, "\\\"Note\\\":\\\"" + incorrectString + "\\\"");
                App.debug("FinalString", "" + finalString);
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", finalString);
                String whereClause = "ID = ?";
                db.update("SynchronizationQueue", contentValues, whereClause, new String[]{String.valueOf(id)});
                cursor.moveToPrevious();
            }
        }
    }

    // Wraps unquoted ReasonForTaking values of queued records in quotes
    private void removeInvalidReasonForTakingData(String JSONString) {
        // Same repair as removeInvalidCommentData, applied to the ReasonForTaking key.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String mQuery = "SELECT * FROM SynchronizationQueue where RecordData like '%ReasonForTaking%' AND RecordData not like '%\\\"ReasonForTaking\\\":null%' AND RecordData not like '%\\\"ReasonForTaking\\\":\\\"%'";
        Cursor cursor = db.rawQuery(mQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidReasonForTakingData : ", "Invalid Reason data found", 1);

                App.debug("Invalid Records : ", "" + cursor.getCount());
                String tableName = cursor.getString(cursor.getColumnIndex("TableName"));
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidReasonForTakingData : ", "Invalid Reason data found for table : " + tableName, 1);
                String recordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                App.debug("RecordData : ", "" + recordData + " ID : " + id);
                int index = 0;
                int index1 = -1;
                do {
                    index1 = recordData.indexOf("\\\"ReasonForTaking\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of ReasonForTaking", "" + index);
                // 20 is the length of \"ReasonForTaking\": (15 letters plus five escape, quote and
                // colon characters).
                index = index + 20;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                String finalString = recordData.replace("\\\"ReasonForTaking\\\":" + incorrectString, "\\\"ReasonForTaking\\\":\\\"" + incorrectString + "\\\"");
                App.debug("FinalString", "" + finalString);
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", finalString);
                String whereClause = "ID = ?";
                db.update("SynchronizationQueue", contentValues, whereClause, new String[]{String.valueOf(id)});
                cursor.moveToPrevious();
            }
        }
    }

    // Wraps unquoted MedicationName values of queued records in quotes
    private void removeInvalidMedicationNameData(String JSONString) {
        // Same repair as removeInvalidCommentData, applied to the MedicationName key.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String mQuery = "SELECT * FROM SynchronizationQueue where RecordData like '%MedicationName%' AND RecordData not like '%\\\"MedicationName\\\":null%' AND RecordData not like '%\\\"MedicationName\\\":\\\"%'";
        Cursor cursor = db.rawQuery(mQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidMedicationNameData : ", "Invalid MedicationName data found", 1);

                App.debug("Invalid Records : ", "" + cursor.getCount());
                String tableName = cursor.getString(cursor.getColumnIndex("TableName"));
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidMedicationNameData : ", "Invalid MedicationName data found for table : " + tableName, 1);
                String recordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                App.debug("RecordData : ", "" + recordData + " ID : " + id);
                int index = 0;
                int index1 = -1;
                do {
                    index1 = recordData.indexOf("\\\"MedicationName\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of MedicationName", "" + index);
                // 19 is the length of \"MedicationName\": (14 letters plus five characters).
                index = index + 19;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                String finalString = recordData.replace("\\\"MedicationName\\\":" + incorrectString, "\\\"MedicationName\\\":\\\"" + incorrectString + "\\\"");
                App.debug("FinalString", "" + finalString);
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", finalString);
                String whereClause = "ID = ?";
                db.update("SynchronizationQueue", contentValues, whereClause, new String[]{String.valueOf(id)});
                cursor.moveToPrevious();
            }
        }
    }

    // Wraps unquoted HowOftenTaken values of queued records in quotes
    private void removeInvalidHowOftenTakenData(String JSONString) {
        // Same repair as removeInvalidCommentData, applied to the HowOftenTaken key.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String mQuery = "SELECT * FROM SynchronizationQueue where RecordData like '%HowOftenTaken%' AND RecordData not like '%\\\"HowOftenTaken\\\":null%' AND RecordData not like '%\\\"HowOftenTaken\\\":\\\"%'";
        Cursor cursor = db.rawQuery(mQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidHowOftenTakenData : ", "Invalid HowOftenTaken data found", 1);

                App.debug("Invalid Records : ", "" + cursor.getCount());
                String tableName = cursor.getString(cursor.getColumnIndex("TableName"));
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidHowOftenTakenData : ", "Invalid HowOftenTaken data found for table : " + tableName, 1);
                String recordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                App.debug("RecordData : ", "" + recordData + " ID : " + id);
                int index = 0;
                int index1 = -1;
                do {
                    index1 = recordData.indexOf("\\\"HowOftenTaken\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of HowOftenTaken", "" + index);
                // 18 is the length of \"HowOftenTaken\": (13 letters plus five characters).
                index = index + 18;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                String finalString = recordData.replace("\\\"HowOftenTaken\\\":" + incorrectString, "\\\"HowOftenTaken\\\":\\\"" + incorrectString + "\\\"");
                App.debug("FinalString", "" + finalString);
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", finalString);
                String whereClause = "ID = ?";
                db.update("SynchronizationQueue", contentValues, whereClause, new String[]{String.valueOf(id)});
                cursor.moveToPrevious();
            }
        }
    }

    /**
     * Builds the request for the download round. Like the guest request, it relies on the counter
     * text for the opening brace and the comma before SourcePlateform.
     */
    private String getSynchronizationDownloadJSONData() {
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : getSynchronizationDownloadJSONData : ", "Inside getSynchronizationDownloadJSONData", 1);

        String JSONString = "";
        String currentPlateFormVersion = "AN" + mSynchronizationDataHelper.getLastReleaseVersion();
        boolean isAutomaticSync = (Constants.BACKGROUND_SYNC ? Boolean.TRUE : Boolean.FALSE);
        JSONString = JSONString + mSynchronizationDataHelper.getDownloadRecordCounter();
        JSONString = JSONString + "\"SourcePlateform\":\"Android\"";
        JSONString = JSONString + ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
        JSONString = JSONString + ",\"SourcePrefix\":\"" + Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "\"";
        JSONString = JSONString + ",\"LastSyncDateForDownlaodTables\":\"" + lastSyncronizationDate + "\"";
        JSONString = JSONString + ",\"CurrentPlateformVersions\":\"" + currentPlateFormVersion + "\"";
        // IsAutomaticSync is sent as a number: 1 for background sync and 0 otherwise.
        JSONString = JSONString + ",\"IsAutomaticSync\":" + (isAutomaticSync ? 1 : 0);
        JSONString = JSONString + ",\"ClientDateTime\":\"" + getClientDateTime() + "\"";
        JSONString = JSONString + ",\"ImageDownloadSource\":\"IPhone\"";
        JSONString = JSONString + ",\"exception_log\":\"" + Utilities.getUncaughtExceptionLog(context) + '"';
        JSONString = JSONString + ",\"DeviceInfo\":\"" + Utilities.getDeviceInfo(context) + '"' + "}";
        return JSONString;
    }

    /**
     * Builds the upload body, or returns "" when the queue yields "[]". uploadSynchronizationData
     * treats "" as nothing to send.
     */
    private String getSynchronizationUploadJSONData() {
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : getSynchronizationUploadJSONData : ", "Inside getSynchronizationUploadJSONData" + ":AdditionalSyncDataRequire:" + AdditionalSyncDataRequire, 1);

        String JSONString = null;
        JSONString = mSynchronizationDataHelper.getUploadRecordsFromSynchronizationQueue();
        System.gc();

        if (!JSONString.equals("[]")) {

            // Example: records [{...}] give
            // {"jsonDataRecordsList":[{...}],"FinalIdentifier":"...","SourcePlateform":"Android","DestinationPlateform":"Cloud"}.
            JSONString = "{\"jsonDataRecordsList\":" + JSONString;
            JSONString = JSONString + ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
            JSONString = JSONString + ",\"SourcePlateform\":\"Android\"";

            // Both additional fields are added only when AdditionalSyncDataRequire is exactly 1.
            if (AdditionalSyncDataRequire == 1) {
                JSONString = JSONString + ",\"AdditionalSyncDataRequire\":1";
                JSONString = JSONString + ",\"AdditionalSyncDataRequestId\":\"" + AdditionalSyncDataRequestId + "\"";
            }


            JSONString = JSONString + ",\"DestinationPlateform\":\"Cloud\"}";

            return JSONString;
        } else {
            JSONString = "";
            return JSONString;
        }
    }

}
