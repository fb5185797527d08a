/*
 * Synchronizes a user's local health records with a cloud service and writes downloaded rows into
 * the local database through data helpers. A registered run inserts a sync-history row, trades
 * stored credentials for an access token, uploads queued records, reconciles per-table counts from
 * the server, downloads changes and expires the token; the upload-only run stops after the upload.
 * A guest run needs no token, skips the upload and keeps its own last sync date in
 * SharedPreferences. Instance fields carry completion flags, upload status, token and last sync
 * date between steps, while Constants.SYNC_HISTORY_ID ties the later history updates to the row
 * inserted first.
 */
package com.obbetia.connect.healthmanager.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.CloudUUID;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewImages;
import com.obbetia.connect.healthmanager.core.json.SleepDetails;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.json.SynchronizationResponse;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDownloadOnlyTables;
import com.obbetia.connect.healthmanager.core.webservices.PostProcessSyncService;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInfoDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class is use to start synchronization of device records
 *
 */

public class Synchronization {

    /**
     * Several error and debug messages are written both to logcat under TAG and to this slf4j
     * logger, so the two outputs can be configured separately.
     */
    private final Logger log = LoggerFactory.getLogger(Synchronization.class);

    /**
     * Passed as the type argument of PostProcessSyncService.callWebErvice to tell the upload
     * request from the download request. UPLOAD shares the value 0 with
     * SYNCHRONIZATION_SUCCESSFUL, but the two sets are used in different places and must not be
     * mixed.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;

    /**
     * Codes returned by startSynchronization and uploadSynchronizationRequest when the token
     * response carries a user status other than "Valid": "Deleted", "InValid" and "Locked" map to
     * DELETED_USER, INVALID_USER and USER_LOKED, anything else to UNKNOWN_ERROR. Callers receive
     * these through the same int as the two synchronization codes below and must check for both
     * kinds.
     */
    public static final int VALID_USER = 2;
    public static final int INVALID_USER = 3;
    public static final int DELETED_USER = 4;
    public static final int USER_LOKED = 5;
    public static final int UNKNOWN_ERROR = 6;

    public static final int SYNC_VERSION_MATCHED = 7;
    public static final int SYNC_VERSION_NOT_MATCHED = 8;
    public static final int OTHER_ERROR = 9;

    /**
     * General outcome of a run. A thrown exception or a token response without a user status gives
     * SYNCHRONIZATION_UNSUCCESSFUL, while a rejected user gives one of the status codes above
     * instead.
     */
    public static final int SYNCHRONIZATION_SUCCESSFUL = 0;
    public static final int SYNCHRONIZATION_UNSUCCESSFUL = 1;

    /**
     * Completion flags for the two halves of a run. A registered run clears both at its start;
     * updateTableSyncHistoryDetail or the guest path set uploadComplete, insertDownloadedRecords
     * or updateSyncHistoryForUpload set downloadComplete, and the final history status is written
     * only once both are true.
     */
    private boolean downloadComplete;
    private boolean uploadComplete;

    /**
     * Read from the history helper for registered runs or from preferences for guest runs, then
     * sent unchanged as LastSyncDateForDownlaodTables. It must be set before a download request
     * body is built.
     */
    private String lastSyncronizationDate = null;

    /**
     * Table names that serve three roles in the upload check: keys looked up in the count map from
     * getTableRecordCountMap, TableName values in the history detail rows, and table names for
     * queue deletion. Changing one changes all three roles, so it has to stay in step with the
     * names the helper and the server use.
     */
    private String sync_user = "User";
    private String sync_SystemSettings = "Settings";
    private String sync_GlucoseSettings = "GlucoseSettings";
    private String sync_ASSettings = "ASSettings";
    private String sync_DeviceClassDuration = "DeviceClassDurationSettings";
    private String sync_Medication = "Medication";
    private String sync_MeasurementMedicationRef = "MeasurementMedicationRef";
    private String sync_UserDevices = "UserDevices";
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

    /**
     * Empty until a "Valid" token response arrives; then sent with the upload and download
     * requests and echoed back as CurrentAccessToken when the token is expired. It is not cleared
     * after expiry, so a later run overwrites it only on its own successful login.
     */
    private String currentAccessToken = "";

    private final String TAG = Synchronization.class.getSimpleName();
    private Context context = null;
    /**
     * Timestamp taken right after the download response arrives and stored with each downloaded
     * table's history row. Only downloadSynchronizationData assigns it, so during a guest run it
     * keeps whatever an earlier run on this object left, or null.
     */
    private Date downloadStartTime = null;
    /**
     * Overall upload result used for the final history status, 5 when true and 4 when false.
     * updateTableSyncHistoryDetail overwrites it for each table with a positive server count, in a
     * fixed order, so its last value comes from the last such table checked; a run with no
     * positive counts leaves it true.
     */
    private boolean uploadStatus;
    /**
     * Opened only by the guest path; holds LastSynchronizationDateForGuestUser between guest runs.
     */
    private SharedPreferences synchronizationPreferences = null;

    private DeviceDataHelper deviceDataHelper = null;
    private BlutDruckDataHelper bloodPressureDataHelper = null;
    private GewichtDataHelper scaleDataHelper = null;
    private GlucoseDataHelper glucoseDataHelper = null;
    private PulseDataHelper pulseDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    private ActivitySensorDataHelper activitySensorDataHelper = null;
    private SleepDataHelper sleepDataHelper = null;
    private DeviceClassInfoDataHelper deviceClassInfoDataHelper = null;
    private CommonDataHelper commonDataHelper = null;
    private SynchronizationDataHelper mSynchronizationDataHelper = null;

    /**
     * Every helper is created here, so the methods below assume they are non-null.
     */
    public Synchronization(Context con) {
        // The context is kept for SharedPreferences, device info and image saving. Each helper is
        // built with the same context and none is reassigned later, so the null checks on helpers
        // further down are always true for an object created here.
        context = con;
        deviceDataHelper = new DeviceDataHelper(con);
        bloodPressureDataHelper = new BlutDruckDataHelper(con);
        scaleDataHelper = new GewichtDataHelper(con);
        glucoseDataHelper = new GlucoseDataHelper(con);
        settingsDataHelper = new SettingsDataHelper(con);
        activitySensorDataHelper = new ActivitySensorDataHelper(con);
        sleepDataHelper = new SleepDataHelper(con);
        deviceClassInfoDataHelper = new DeviceClassInfoDataHelper(con);
        commonDataHelper = new CommonDataHelper(con);
        mSynchronizationDataHelper = new SynchronizationDataHelper(con);
        this.pulseDataHelper = new PulseDataHelper(con);
    }

    /**
     * This method is used to start synchronization for Registered User.
     *
     * @return Return 0 for Successfully synchronization, 1 for unsuccessful synchronization
     * or the user status code.
     */
    public int startSynchronization() {
        // Stays SYNCHRONIZATION_SUCCESSFUL unless the user status is rejected, the token response
        // lacks a status, or an exception reaches the catch below.
        int returnValue = SYNCHRONIZATION_SUCCESSFUL;
        Log.i(TAG, TAG + " Start");
        try {
            // Both flags are reset per run; without this, flags left true by a previous run would
            // let insertDownloadedRecords write the final status even if this run's upload had not
            // finished.
            uploadComplete = false;
            downloadComplete = false;
            // Must come first: it stores the new history row id in Constants.SYNC_HISTORY_ID,
            // which the later history updates of this run use, including the failure updates
            // below.
            insertSyncHistory();

            // Read before the download request is built, since getSynchronizationDownloadJSONData
            // embeds it.
            lastSyncronizationDate = mSynchronizationDataHelper.getLastSynchronizationDateForUser();
            // The login body built with isNew true carries user name, encrypted password, final
            // identifier and platform, but no token.
            String response = GetAccessTokenService.callWebErvice(getAccessTokenJsonData(true));
            Gson gson = new Gson();
            // Gson returns null for a null or empty response, which lands in the else branch and
            // reports SYNCHRONIZATION_UNSUCCESSFUL; malformed JSON throws instead and is handled
            // by the catch.
            AccessToken mAccessToken = gson.fromJson(response, AccessToken.class);

            if (mAccessToken != null && mAccessToken.getUserStatus() != null) {
                // Status strings are matched case-sensitively with equals, so a value such as
                // "valid" would fall through to UNKNOWN_ERROR.
                if (mAccessToken.getUserStatus().equals("Valid")) {
                    currentAccessToken = mAccessToken.getAccessToken();

                    // Upload runs before download so that both completion flags are set by the
                    // time insertDownloadedRecords checks them. Network errors inside either step
                    // are caught by sendSynchronizationRequestWithData and turn into a skipped
                    // step rather than an exception, so returnValue stays successful in that case.
                    uploadSynchronizationData();
                    Log.i(TAG, "Upload Successful");

                    downloadSynchronizationData();
                    Log.i(TAG, "Download Successful");

                    // The expiry request sends the same credentials plus the token just used; its
                    // response is only logged. An exception here still reaches the catch and marks
                    // the run unsuccessful after the data work is done.
                    response = ExpireAccessTokenService.callWebErvice(getAccessTokenJsonData(false));
                    Log.i(TAG, "Expired Access Token Response : " + response);
                } else {
                    if (mAccessToken.getUserStatus().equals("Deleted")) {
                        returnValue = DELETED_USER;
                    } else if (mAccessToken.getUserStatus().equals("InValid")) {
                        returnValue = INVALID_USER;
                    } else if (mAccessToken.getUserStatus().equals("Locked")) {
                        returnValue = USER_LOKED;
                    } else {
                        returnValue = UNKNOWN_ERROR;
                    }
                }
            } else {
                // Diagnostics for the two ways the outer check can fail: no parsed token at all,
                // or a token object without a user status.
                if (mAccessToken == null) {
                    Log.d(TAG, "AccessToken ->" + mAccessToken);
                    log.debug("AccessToken ->" + mAccessToken);
                }

                if (mAccessToken != null && mAccessToken.getUserStatus() == null) {
                    Log.d(TAG, "UserStatus ->" + mAccessToken.getUserStatus());
                    log.debug("UserStatus ->" + mAccessToken.getUserStatus());
                }

                // Marks the history row created by insertSyncHistory as failed, so the attempt is
                // recorded even though no data was exchanged.
                mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
                returnValue = SYNCHRONIZATION_UNSUCCESSFUL;
            }
        } catch (Exception e) {
            // An exception from the helpers, the token call or parsing ends here; the history row
            // is marked failed, but data already written before the failure stays in the database.
            e.printStackTrace();
            Log.e(TAG, "startSynchronization()", e);
            log.error("startSynchronization() - ", e);
            returnValue = SYNCHRONIZATION_UNSUCCESSFUL;
            mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
        }
        return returnValue;
    }

    /**
     * Upload-only counterpart of startSynchronization with the same token handling and return
     * codes. After the upload it calls updateSyncHistoryForUpload instead of downloading, which
     * closes the history row without fetching anything.
     */
    public int uploadSynchronizationRequest() {
        int returnValue = SYNCHRONIZATION_SUCCESSFUL;
        Log.i(TAG, TAG + " Start");
        try {
            uploadComplete = false;
            downloadComplete = false;
            insertSyncHistory();

            lastSyncronizationDate = mSynchronizationDataHelper.getLastSynchronizationDateForUser();

            String response = GetAccessTokenService.callWebErvice(getAccessTokenJsonData(true));
            Gson gson = new Gson();
            AccessToken mAccessToken = gson.fromJson(response, AccessToken.class);

            if (mAccessToken != null && mAccessToken.getUserStatus() != null) {
                if (mAccessToken.getUserStatus().equals("Valid")) {
                    currentAccessToken = mAccessToken.getAccessToken();

                    uploadSynchronizationData();
                    Log.i(TAG, "Upload Successful");

                    // Takes the place of the download half so the completion check inside can
                    // pass; it runs after uploadSynchronizationData so that uploadComplete and
                    // uploadStatus already reflect the server's counts.
                    updateSyncHistoryForUpload();

                    response = ExpireAccessTokenService.callWebErvice(getAccessTokenJsonData(false));
                    Log.i(TAG, "Expired Access Token Response : " + response);
                } else {
                    if (mAccessToken.getUserStatus().equals("Deleted")) {
                        returnValue = DELETED_USER;
                    } else if (mAccessToken.getUserStatus().equals("InValid")) {
                        returnValue = INVALID_USER;
                    } else if (mAccessToken.getUserStatus().equals("Locked")) {
                        returnValue = USER_LOKED;
                    } else {
                        returnValue = UNKNOWN_ERROR;
                    }
                }
            } else {
                if (mAccessToken == null) {
                    Log.d(TAG, "AccessToken ->" + mAccessToken);
                    log.debug("AccessToken ->" + mAccessToken);
                }

                if (mAccessToken != null && mAccessToken.getUserStatus() == null) {
                    Log.d(TAG, "UserStatus ->" + mAccessToken.getUserStatus());
                    log.debug("UserStatus ->" + mAccessToken.getUserStatus());
                }

                mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
                returnValue = SYNCHRONIZATION_UNSUCCESSFUL;
            }
        } catch (Exception e) {
            Log.e(TAG, "uploadSynchronizationRequest()", e);
            log.error("uploadSynchronizationRequest() - ", e);
            returnValue = SYNCHRONIZATION_UNSUCCESSFUL;
            mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
        }
        return returnValue;
    }

    /**
     * Sets downloadComplete itself, so the final status depends on uploadComplete alone. If the
     * upload response was null, updateTableSyncHistoryDetail never ran, uploadComplete stays false
     * and the history row keeps the Status 1 written by insertSyncHistory. Otherwise Status
     * becomes 5 when uploadStatus is true and 4 when it is false.
     */
    private void updateSyncHistoryForUpload() {
        downloadComplete = true;
        if (uploadComplete && downloadComplete) {
            ContentValues sync_CV = new ContentValues();
            if (uploadStatus) {
                sync_CV.put("Status", 5);
            } else {
                sync_CV.put("Status", 4);
            }
            mSynchronizationDataHelper.updateSyncHistory(sync_CV, Constants.SYNC_HISTORY_ID);
        }
    }

    /**
     * This method is used for building the access token request with User Name, Password and
     * Final Identifier (and the current Access Token when expiring it) in JSON data format.
     *
     * @return Return the JSON data for the access token request
     */
    private String getAccessTokenJsonData(boolean isNew) {
        // The object is built by string concatenation, so each value lands between quotes exactly
        // as it is held in Constants.
        String returnValue = "{";

        // With isNew true the body ends after LoginPlatform; with false, a comma follows
        // LoginPlatform and CurrentAccessToken closes the list, giving
        // {"UserName":..,"Password":..,"FinalIdentifier":..,"LoginPlatform":"Android","CurrentAccessToken":".."}.
        if (isNew) {
            returnValue = returnValue + "\"UserName\":\""
                    + Constants.EMAIL_ID + "\",";
            returnValue = returnValue + "\"Password\":\""
                    + Constants.encryptedPassword + "\",";
            returnValue = returnValue + "\"FinalIdentifier\":\""
                    + Constants.FINAL_IDENTIFIER + "\",";
            returnValue = returnValue + "\"LoginPlatform\":\"Android\"";
        } else {
            returnValue = returnValue + "\"UserName\":\""
                    + Constants.EMAIL_ID + "\",";
            returnValue = returnValue + "\"Password\":\""
                    + Constants.encryptedPassword + "\",";
            returnValue = returnValue + "\"FinalIdentifier\":\""
                    + Constants.FINAL_IDENTIFIER + "\",";
            returnValue = returnValue + "\"LoginPlatform\":\"Android\",";
            returnValue = returnValue + "\"CurrentAccessToken\":\""
                    + currentAccessToken + "\"";
        }
        returnValue = returnValue + "}";
        return returnValue;
    }

    private void insertSyncHistory() {
        // Timestamp pattern with milliseconds and no zone suffix; the formatter is set to UTC, so
        // the stored StartTime is UTC time whatever the device zone is.
        String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, new Locale(Constants.SYS_LOCALE));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String startTime = sdf.format(new Date());

        ContentValues sync_CV = new ContentValues();
        sync_CV.put("UserId", Integer.valueOf(Constants.USER_ID));
        sync_CV.put("StartTime", startTime);
        // Status 1 is the value written at the start; later steps change it to 5 or 4 through
        // updateSyncHistory, or call updateSyncHistoryUnsuccess for a failed run.
        sync_CV.put("Status", 1);
        // If the helper were null the row would be skipped and Constants.SYNC_HISTORY_ID would
        // keep the id from an earlier run; the constructor sets the helper, so the insert runs for
        // objects built here.
        if (mSynchronizationDataHelper != null) {
            Constants.SYNC_HISTORY_ID = mSynchronizationDataHelper.insertSyncHistory(sync_CV);
        }
    }

    /**
     * Reads per-table queue counts, records them as history details, posts the queued records,
     * then compares the server's counts with that snapshot. uploadStatus is reset to true here so
     * a run where no table reports a positive count ends as a success.
     */
    private void uploadSynchronizationData() {
        // Snapshot taken before the upload body is read from the queue; the later comparison
        // treats a table as uploaded only if the server's count equals the count in this map.
        HashMap<String, Integer> recordCounterMap = mSynchronizationDataHelper.getTableRecordCountMap();
        uploadStatus = true;
        mSynchronizationDataHelper.insertTableSyncHistoryDetail(recordCounterMap);

        String response = sendSynchronizationRequestWithData(getSynchronizationUploadJSONData(), UPLOAD);
        // A null response means the request threw; the comparison is skipped and uploadComplete
        // stays false, which keeps the final history status from being written.
        if (response != null) {
            updateTableSyncHistoryDetail(response, recordCounterMap);
        }
    }

    /**
     * Posts the download request, stamps the time the response came back, and hands the body to
     * insertDownloadedRecords. A null response skips the insert, leaving downloadComplete false
     * and the history row without its final status.
     */
    private void downloadSynchronizationData() {
        String response = sendSynchronizationRequestWithData(getSynchronizationDownloadJSONData(), DOWNLOAD);
        downloadStartTime = new Date();
        if (response != null) {
            insertDownloadedRecords(response);
        }
    }

    /**
     * This method is used to start synchronization for Guest User (unRegistered User).
     *
     * @return Return 0 for Successfully synchronization and 1 for unsuccessful synchronization.
     */
    public int synchronizeDownloadOnlyTables() {
        int returnValue = SYNCHRONIZATION_SUCCESSFUL;
        Log.d(TAG, "Guest Synchronization Start");
        log.debug(TAG + " Guest Synchronization Start");

        // The private preferences file "Synchronization" holds the guest's last sync date between
        // runs.
        synchronizationPreferences = context.getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
        // An empty or missing stored date falls back to the fixed start date from
        // getLastSynchronizationDateForGuestUser, so a first guest run asks for everything since
        // that date.
        if (synchronizationPreferences.getString("LastSynchronizationDateForGuestUser", "").length() == 0) {
            lastSyncronizationDate = getLastSynchronizationDateForGuestUser();
        } else {
            lastSyncronizationDate = synchronizationPreferences.getString("LastSynchronizationDateForGuestUser", "");
        }

        Log.d(TAG, "Guest Last Synchronization Date :: " + lastSyncronizationDate);
        log.debug(TAG + "  Guest Last Synchronization Date :: " + lastSyncronizationDate);

        // Guests upload nothing, so both upload values are preset; this lets the completion check
        // at the end of insertDownloadedRecords pass after the download alone.
        uploadComplete = true;
        uploadStatus = true;

        // AN prefix for Android
        String currentPlateformVersions = "AN" + mSynchronizationDataHelper.getLastReleaseVersion();

        // The helper's string is the opening part of the JSON object; the appended text starts
        // directly with "SourcePlateform" and ends with the closing brace, so the helper output
        // must already contain the opening brace and, if it has members, a trailing comma.
        String syncDownloadJsonData = mSynchronizationDataHelper.getDownloadRecordCounter();
        syncDownloadJsonData = syncDownloadJsonData + "\"SourcePlateform\":\"Android\"";
        // Unlike the registered download body, this one has no FinalIdentifier, IsAutomaticSync,
        // ClientDateTime or exception_log and is sent without an access token.
        syncDownloadJsonData = syncDownloadJsonData + ",\"LastSyncDateForDownlaodTables\":\"" + lastSyncronizationDate + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"CurrentPlateformVersions\":\"" + currentPlateformVersions + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"SourcePrefix\":\"" + Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"ImageDownloadSource\":\"IPhone\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"DeviceInfo\":\"" + Utilities.getDeviceInfo(context) + "\"}";

        // Only the web call, the insert and the date save are inside the try; building the body
        // above is not, so an exception there reaches the caller instead of returning
        // SYNCHRONIZATION_UNSUCCESSFUL.
        GetDownloadOnlyTables mGetDownloadOnlyTables = new GetDownloadOnlyTables();
        try {

            // The response goes to insertDownloadedRecords without a null check. If the call or
            // the insert throws, the catch returns SYNCHRONIZATION_UNSUCCESSFUL and the stored
            // date is not advanced, so the next guest run asks for the same range again.
            String response = mGetDownloadOnlyTables.callWebErvice(syncDownloadJsonData);
            insertDownloadedRecords(response);

            Log.d(TAG, "Guest Synchronization Completed");
            log.debug(TAG + " Guest Synchronization Completed");

            // The new stored date is taken after the insert finishes, in UTC with milliseconds,
            // the same pattern insertSyncHistory uses for registered runs.
            String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, new Locale(Constants.SYS_LOCALE));
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String startTime = sdf.format(new Date());

            SharedPreferences.Editor synchronizationEditor = synchronizationPreferences.edit();
            synchronizationEditor.putString("LastSynchronizationDateForGuestUser", startTime);
            // commit writes synchronously, so the date is persisted before the method returns.
            synchronizationEditor.commit();
        } catch (Exception e) {
            Log.e(TAG, "synchronizeDownloadOnlyTables()", e);
            log.error("synchronizeDownloadOnlyTables() - ", e);
            returnValue = SYNCHRONIZATION_UNSUCCESSFUL;
        }
        return returnValue;
    }

    /**
     * Sends a body with the current access token and the UPLOAD or DOWNLOAD type. Exceptions are
     * logged and turned into a null return, which both callers treat as a reason to skip their
     * step.
     */
    private String sendSynchronizationRequestWithData(String synchronizationData, int type) {
        PostProcessSyncService postProcessSync = new PostProcessSyncService();
        String response = null;
        try {
            Log.d(TAG, synchronizationData);
            response = postProcessSync.callWebErvice(synchronizationData, currentAccessToken, type);
        } catch (Exception e) {
            Log.e(TAG, "sendSynchronizationRequestWithData()", e);
            log.error("sendSynchronizationRequestWithData() - ", e);
        }
        return response;
    }

    /**
     * This method is used for building the synchronization download request in JSON data format.
     *
     * @return Return the JSON data for the download request
     */
    private String getSynchronizationDownloadJSONData() {
        // AN prefix for Android
        String currentPlateformVersions = "AN" + mSynchronizationDataHelper.getLastReleaseVersion();

        // Sent as an unquoted 1 or 0 so IsAutomaticSync reaches the server as a number.
        int autoSync = (Constants.BACKGROUND_SYNC) ? 1 : 0;

        // Same prefix rule as the guest body: the helper output must open the object, since the
        // first appended member has no leading comma.
        String syncDownloadJsonData = mSynchronizationDataHelper.getDownloadRecordCounter();
        syncDownloadJsonData = syncDownloadJsonData + "\"SourcePlateform\":\"Android\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"SourcePrefix\":\"" + Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"LastSyncDateForDownlaodTables\":\"" + lastSyncronizationDate + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"CurrentPlateformVersions\":\"" + currentPlateformVersions + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"IsAutomaticSync\":" + autoSync;
        // ClientDateTime uses a space separator and no milliseconds, in UTC, unlike the 'T'
        // pattern used for history timestamps.
        syncDownloadJsonData = syncDownloadJsonData + ",\"ClientDateTime\":\"" + getClientDateTime() + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"ImageDownloadSource\":\"IPhone\"";
        // The uncaught-exception log is placed between quotes exactly as
        // Utilities.getUncaughtExceptionLog returns it.
        syncDownloadJsonData = syncDownloadJsonData + ",\"exception_log\":\"" + Utilities.getUncaughtExceptionLog() + "\"";
        syncDownloadJsonData = syncDownloadJsonData + ",\"DeviceInfo\":\"" + Utilities.getDeviceInfo(context) + "\"}";

        return syncDownloadJsonData;
    }

    /**
     * Wraps the queued records into the upload body. The helper's text is inserted as the raw
     * value of jsonDataRecordsList, so it must be a complete JSON value such as an array; the
     * other three members are fixed or come from Constants.
     */
    private String getSynchronizationUploadJSONData() {
        String jsonRecord = mSynchronizationDataHelper.getUploadRecordsFromSynchronizationQueue();
        String syncUploadJsonData = "{\"jsonDataRecordsList\":" + jsonRecord;
        syncUploadJsonData = syncUploadJsonData + ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
        syncUploadJsonData = syncUploadJsonData + ",\"SourcePlateform\":\"Android\"";
        syncUploadJsonData = syncUploadJsonData + ",\"DestinationPlateform\":\"Cloud\"}";
        return syncUploadJsonData;
    }

    /**
     * Reconciles the server's per-table counts with the snapshot taken before the upload. For each
     * table whose server count is positive, equal counts give a detail row with UploadStatus 5 and
     * delete that table's queue entries; unequal counts give UploadStatus 4 and add the table to
     * the failure list. Tables with a count of zero or less are left untouched. Afterwards cloud
     * UUID pairs are applied, queue entries of failed tables are removed, and uploadComplete is
     * set.
     */
    private void updateTableSyncHistoryDetail(String response, HashMap<String, Integer> recordCounterMap) {
        String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, new Locale(Constants.SYS_LOCALE));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // One end time for the whole upload is shared by every table's detail row.
        String UploadEndTime = sdf.format(new Date());

        // Collects the table names whose counts disagreed; they are passed to
        // deleteFailedTableRecords at the end.
        ArrayList<String> syncFaliedTablelist = new ArrayList<String>();
        ContentValues sync_CV;
        Gson gson = new Gson();
        // The caller has already ruled out a null response, so this parses the server's count
        // object.
        UploadDataCounts uploadDataCount = gson.fromJson(response, UploadDataCounts.class);


        // Worked case: the snapshot holds User with 3. A server count of 3 gives UploadStatus 5,
        // deletes the User queue entries with Constants.lastSyncQueueID and sets uploadStatus
        // true; a count of 2 gives UploadStatus 4, adds User to the failure list and sets
        // uploadStatus false; a count of 0 skips the block.
        if (uploadDataCount.getUserLastCount() > 0) {
            // The map value is an Integer unboxed for this comparison, so the map must contain a
            // key for each table the server reports a positive count for; a missing key throws a
            // NullPointerException that the caller's catch turns into an unsuccessful run.
            if (uploadDataCount.getUserLastCount() == recordCounterMap.get(sync_user)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_user);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_user,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_user);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_user);
                uploadStatus = false;
            }
            // The detail row is matched by history id and table name, so the name passed here must
            // equal the one put into TableName.
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_user);
        }

        if (uploadDataCount.getUserDevicesLastCount() > 0) {
            if (uploadDataCount.getUserDevicesLastCount() == recordCounterMap.get(sync_UserDevices)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_UserDevices);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_UserDevices,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_UserDevices);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_UserDevices);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_UserDevices);
        }

        // Settings reconcile under the name "Settings" held in sync_SystemSettings, used both as
        // map key and as table name.
        if (uploadDataCount.getSettingsLastCount() > 0) {
            if (uploadDataCount.getSettingsLastCount() == recordCounterMap.get(sync_SystemSettings)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_SystemSettings);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_SystemSettings,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_SystemSettings);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_SystemSettings);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_SystemSettings);
        }

        if (uploadDataCount.getASSettingsLastCount() > 0) {
            if (uploadDataCount.getASSettingsLastCount() == recordCounterMap.get(sync_ASSettings)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_ASSettings);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_ASSettings,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_ASSettings);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_ASSettings);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_ASSettings);
        }

        if (uploadDataCount.getGlucoseSettingsLastCount() > 0) {
            if (uploadDataCount.getGlucoseSettingsLastCount() == recordCounterMap.get(sync_GlucoseSettings)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_GlucoseSettings);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_GlucoseSettings,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_GlucoseSettings);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_GlucoseSettings);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_GlucoseSettings);
        }

        if (uploadDataCount.getDeviceClassDurationSettingsLastCount() > 0) {
            if (uploadDataCount.getDeviceClassDurationSettingsLastCount() == recordCounterMap.get(sync_DeviceClassDuration)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_DeviceClassDuration);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_DeviceClassDuration,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_DeviceClassDuration);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_DeviceClassDuration);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_DeviceClassDuration);
        }

        // Scale data uses two spellings: the count map key and the queue deletion use
        // "ScaleMeasurement", while the history detail row and the failure list use
        // "ScaleMeasurements".
        if (uploadDataCount.getScaleMeasurementLastCount() > 0) {
            if (uploadDataCount.getScaleMeasurementLastCount() == recordCounterMap.get("ScaleMeasurement")) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", "ScaleMeasurements");
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, "ScaleMeasurement",
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", "ScaleMeasurements");
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add("ScaleMeasurements");
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    "ScaleMeasurements");
        }
        // Glucose follows the same split as scale: "GlucoseMeasurement" for the map key and queue
        // deletion, "GlucoseMeasurements" for the history row and the failure list.
        if (uploadDataCount.getGlucoseMeasurementLastCount() > 0) {
            if (uploadDataCount.getGlucoseMeasurementLastCount() == recordCounterMap.get("GlucoseMeasurement")) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", "GlucoseMeasurements");
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, "GlucoseMeasurement",
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", "GlucoseMeasurements");
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add("GlucoseMeasurements");
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    "GlucoseMeasurements");
        }
        // Blood pressure measurements are reconciled under the single name "Measurements" in all
        // three roles; insertDownloadedRecords records its download history under the same name.
        if (uploadDataCount.getMeasurementsLastCount() > 0) {
            if (uploadDataCount.getMeasurementsLastCount() == recordCounterMap.get("Measurements")) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", "Measurements");
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, "Measurements",
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", "Measurements");
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add("Measurements");
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    "Measurements");
        }
        // Medication reconciles under sync_Medication, the same name insertDownloadedRecords uses
        // for its download history.
        if (uploadDataCount.getMedicationLastCount() > 0) {
            if (uploadDataCount.getMedicationLastCount() == recordCounterMap.get(sync_Medication)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_Medication);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_Medication,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_Medication);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_Medication);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_Medication);
        }
        if (uploadDataCount.getMeasurementMedicationRefLastCount() > 0) {
            if (uploadDataCount.getMeasurementMedicationRefLastCount() == recordCounterMap.get(sync_MeasurementMedicationRef)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_MeasurementMedicationRef);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_MeasurementMedicationRef,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_MeasurementMedicationRef);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_MeasurementMedicationRef);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_MeasurementMedicationRef);
        }

        // The server count comes from getDeviceClienDetailsLastCount while the table name is
        // sync_DeviceClientDetails; the getter spelling differs from the table name.
        if (uploadDataCount.getDeviceClienDetailsLastCount() > 0) {
            if (uploadDataCount.getDeviceClienDetailsLastCount() == recordCounterMap.get(sync_DeviceClientDetails)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_DeviceClientDetails);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_DeviceClientDetails,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_DeviceClientDetails);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_DeviceClientDetails);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_DeviceClientDetails);
        }
        if (uploadDataCount.getDeviceClienRelationShipLastCount() > 0) {
            if (uploadDataCount.getDeviceClienRelationShipLastCount() == recordCounterMap.get(sync_DeviceClientRelationship)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_DeviceClientRelationship);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_DeviceClientRelationship,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_DeviceClientRelationship);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_DeviceClientRelationship);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_DeviceClientRelationship);
        }
        // Activity detail rows are reconciled before activity master rows; the order only decides
        // which result uploadStatus ends with.
        if (uploadDataCount.getASMeasurementDetailLastCount() > 0) {
            if (uploadDataCount.getASMeasurementDetailLastCount() == recordCounterMap.get(sync_ASMeasurementDetails)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_ASMeasurementDetails);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_ASMeasurementDetails,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_ASMeasurementDetails);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_ASMeasurementDetails);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_ASMeasurementDetails);
        }
        if (uploadDataCount.getASMeasurementLastCount() > 0) {
            if (uploadDataCount.getASMeasurementLastCount() == recordCounterMap.get(sync_ASMeasurements)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_ASMeasurements);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_ASMeasurements,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_ASMeasurements);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_ASMeasurements);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_ASMeasurements);
        }
        if (uploadDataCount.getSleepDetailsLastCount() > 0) {
            if (uploadDataCount.getSleepDetailsLastCount() == recordCounterMap.get(sync_SleepDetails)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_SleepDetails);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_SleepDetails,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_SleepDetails);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_SleepDetails);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_SleepDetails);
        }
        if (uploadDataCount.getSleepMasterLastCount() > 0) {
            if (uploadDataCount.getSleepMasterLastCount() == recordCounterMap.get(sync_SleepMaster)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_SleepMaster);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_SleepMaster,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_SleepMaster);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_SleepMaster);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_SleepMaster);
        }
        if (uploadDataCount.getASDeviceSettingsLastCount() > 0) {
            if (uploadDataCount.getASDeviceSettingsLastCount() == recordCounterMap.get(sync_ASDeviceSettings)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_ASDeviceSettings);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_ASDeviceSettings,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_ASDeviceSettings);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_ASDeviceSettings);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_ASDeviceSettings);
        }

        // The upload side uses "POMeasurements", while insertDownloadedRecords writes its download
        // history under "POMeasurement".
        if (uploadDataCount.getPOMeasurementsLastCount() > 0) {
            if (uploadDataCount.getPOMeasurementsLastCount() == recordCounterMap.get(sync_POMeasurements)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_POMeasurements);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_POMeasurements,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_POMeasurements);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_POMeasurements);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_POMeasurements);
        }

        // Last table checked, so when its server count is positive its result becomes the final
        // uploadStatus.
        if (uploadDataCount.getMedicationTakenLastCount() > 0) {
            if (uploadDataCount.getMedicationTakenLastCount() == recordCounterMap.get(sync_MedicationTaken)) {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_MedicationTaken);
                sync_CV.put("UploadStatus", 5);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                mSynchronizationDataHelper.deleteRecordsFromSynchronizationQueue(Constants.USER_ID, sync_MedicationTaken,
                        Constants.lastSyncQueueID);
                uploadStatus = true;
            } else {
                sync_CV = new ContentValues();
                sync_CV.put("TableName", sync_MedicationTaken);
                sync_CV.put("UploadStatus", 4);
                sync_CV.put("UploadEndTime",
                        UploadEndTime);
                syncFaliedTablelist.add(sync_MedicationTaken);
                uploadStatus = false;
            }
            mSynchronizationDataHelper.updateSyncHistoryDetail(sync_CV, Constants.SYNC_HISTORY_ID,
                    sync_MedicationTaken);
        }

        //Change UUID as per the response from the server
        if (uploadDataCount.getCloudUUIDList() != null && uploadDataCount.getCloudUUIDList().size() > 0) {
            Log.d(TAG, "CloudUUIDList found :: " + uploadDataCount.getCloudUUIDList().size());
            // The helper rewrites device client details from the old-to-new UUID pairs returned by
            // the server.
            deviceDataHelper.updateDeviceClientDetailsForUUID(uploadDataCount.getCloudUUIDList());
            if (Constants.currentBF800User != null) {
                // If a cached current user object exists, it is given the new and old UUID of each
                // pair in turn, so after the loop it holds the values of the last pair in the
                // list.
                for (CloudUUID mCloudUUID : uploadDataCount.getCloudUUIDList()) {
                    Constants.currentBF800User.setUuid(mCloudUUID.getNewUUID());
                    Constants.currentBF800User.setOldUuid(mCloudUUID.getOldUUID());
                }
            }
        }

        //Delete records entry from Synchronization Queue for failed table
        if (syncFaliedTablelist.size() > 0) {
            Log.d(TAG, "syncFaliedTablelist Count : " + syncFaliedTablelist.size());
            // A failure while clearing failed tables' queue entries is logged and swallowed so
            // that uploadComplete is still set below.
            try {
                deleteSynchronizationQueueHistory(Constants.USER_ID, syncFaliedTablelist);
            } catch (Exception e) {
                Log.e(TAG, "deleteSynchronizationQueueHistory");
                log.error(TAG + "deleteSynchronizationQueueHistory" + e);
            }
        }

        // Reached only when no earlier step threw; an exception above leaves uploadComplete false
        // and the final history status unwritten.
        uploadComplete = true;
    }

    /**
     * Parses the download body and applies it section by section. Each section runs only when its
     * list is non-null and non-empty; registered users also get a history row per section with the
     * downloaded count and downloadStartTime. Measurement sections recompute averages and raise
     * refresh flags in Constants and on the overview event. At the end, if both completion flags
     * are set, the final history status is written and the refresh events are posted.
     */
    private void insertDownloadedRecords(String response) {
        SynchronizationResponse downloadData = null;
        // Collects which areas changed during this pass; it is posted once at the end, and only if
        // the completion check passes.
        OverviewDataUpdateEvent mOverviewDataUpdateEvent = new OverviewDataUpdateEvent();
        try {
            Gson gson = new Gson();
            downloadData = gson.fromJson(response, SynchronizationResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertDownloadedRecords()", e);
            log.error("insertDownloadedRecords() - ", e);
        }

        // Inserting User Details---------------------------------
        if (downloadData.getUserDetails() != null && downloadData.getUserDetails().size() > 0) {
            try {
                // Only the first user record is stored, while the history row counts the whole
                // list; a ParseException from the helper is logged and the remaining sections
                // still run.
                mSynchronizationDataHelper.insertUserDetails(downloadData.getUserDetails().get(0));
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_user,
                            downloadData.getUserDetails().size(), downloadStartTime,
                            Constants.SYNC_HISTORY_ID);
                }
            } catch (ParseException e) {
                Log.e(TAG, "insertDownloadedRecords()", e);
                log.error("insertDownloadedRecords() - ", e);
            }
        }

        // Inserting Settings Details---------------------------------
        if (downloadData.getSettings() != null && downloadData.getSettings().size() > 0) {
            // Only the first settings record is applied. UpdateOtherScreenEvent is posted right
            // away, before the rest of the download is written, unlike the events posted at the
            // end.
            mSynchronizationDataHelper.insertSettings(downloadData.getSettings().get(0));
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_SystemSettings,
                        downloadData.getSettings().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }

            mOverviewDataUpdateEvent.setSettingsUpdated(true);
            BleApi.getNotificationInstance().post(new UpdateOtherScreenEvent());
        }

        // Inserting Devices Details---------------------------------
        if (downloadData.getDevices() != null && downloadData.getDevices().size() > 0) {
            // Device rows and the device sections that follow are stored without recalculating
            // averages or raising refresh flags.
            mSynchronizationDataHelper.insertDevices(downloadData.getDevices());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("Devices",
                        downloadData.getDevices().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting ObbetiaDevices Details---------------------------------
        if (downloadData.getObbetiaDevices() != null && downloadData.getObbetiaDevices().size() > 0) {
            mSynchronizationDataHelper.insertObbetiaDevices(downloadData.getObbetiaDevices());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_ObbetiaDevices,
                        downloadData.getObbetiaDevices().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting DeviceClientRelationship Details---------------------------------
        if (downloadData.getDeviceClientRelationship() != null && downloadData.getDeviceClientRelationship().size() > 0) {
            mSynchronizationDataHelper.insertDeviceClientRelationship(downloadData.getDeviceClientRelationship());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_DeviceClientRelationship,
                        downloadData.getDeviceClientRelationship().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting DeviceClientDetails Details---------------------------------
        if (downloadData.getDeviceClientDetails() != null && downloadData.getDeviceClientDetails().size() > 0) {
            mSynchronizationDataHelper.insertDeviceClientDetails(downloadData.getDeviceClientDetails());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_DeviceClientDetails,
                        downloadData.getDeviceClientDetails().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting GlucoseSettings Details---------------------------------
        if (downloadData.getGlucoseSettings() != null && downloadData.getGlucoseSettings().size() > 0) {
            mSynchronizationDataHelper.insertGlucoseSetting(downloadData.getGlucoseSettings());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_GlucoseSettings,
                        downloadData.getGlucoseSettings().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
            // Glucose settings only mark the overview event; no Constants flag is raised for them.
            mOverviewDataUpdateEvent.setGlucoseSettingsUpdated(true);
        }

        //Inserting ASSettings Details---------------------------------
        if (downloadData.getAsSettings() != null && downloadData.getAsSettings().size() > 0) {
            // Only the first activity-sensor settings record is copied into a fresh object and
            // then applied if its global time is later than the cached settings' time.
            ActivitySensorSettings activitySensorSettings = parseActivitySensorSettingsFromJSONData(downloadData.getAsSettings().get(0));
            updateActivitySensorSettingsFromJSONData(activitySensorSettings);
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_ASSettings,
                        downloadData.getAsSettings().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting DeviceClassDurationSettings Details---------------------------------
        if (downloadData.getDeviceClassDurationSettings() != null && downloadData.getDeviceClassDurationSettings().size() > 0) {
            mSynchronizationDataHelper.insertDeviceClassDuration(downloadData.getDeviceClassDurationSettings());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_DeviceClassDuration,
                        downloadData.getDeviceClassDurationSettings().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }

        //Inserting Scale Measurement Details---------------------------------
        if (downloadData.getScaleMeasurement() != null && downloadData.getScaleMeasurement().size() > 0) {
            mSynchronizationDataHelper.insertScaleMeasurement(downloadData.getScaleMeasurement());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("ScaleMeasurement",
                        downloadData.getScaleMeasurement().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
            // Averages are recalculated from the database after the insert, so they include rows
            // that already existed locally. The four flags are left for screen code to read; this
            // method does not clear them.
            scaleDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isGewichtGraphNeedToUpdate = true;
            Constants.isGewichtRecordAddedOrUpdated = true;
            Constants.isScaleLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_GEWICHT_GUAGE = true;
            mOverviewDataUpdateEvent.setScaleDataUpdated(true);
        }

        //Inserting Blood Pressure Details
        if (downloadData.getBpMeasurement() != null && downloadData.getBpMeasurement().size() > 0) {
            // Blood pressure rows go to the "Measurements" table, the same name the upload side
            // reconciles.
            mSynchronizationDataHelper.insertMeasurements(downloadData.getBpMeasurement());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("Measurements",
                        downloadData.getBpMeasurement().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
            bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isBlutDruckGraphNeedToUpdate = true;
            Constants.isBlutDruckRecordAddedOrUpdated = true;
            Constants.isBPLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_BLUTDRUCK_GUAGE = true;
            mOverviewDataUpdateEvent.setBloodPressureDataUpdated(true);
        }
        //Inserting Pulse Oximeter Details---------------------------------
        if (downloadData.getPoMeasurements() != null && downloadData.getPoMeasurements().size() > 0) {
            mSynchronizationDataHelper.insertPOMeasurements(downloadData.getPoMeasurements());
            if (!Constants.IS_GUEST) {
                // History for pulse oximeter rows is written under "POMeasurement", singular.
                mSynchronizationDataHelper.insertSyncHistoryForDownload("POMeasurement",
                        downloadData.getPoMeasurements().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
            pulseDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isPulsetGraphNeedToUpdate = true;
            Constants.isPulseRecordAddedOrUpdated = true;
            Constants.isPulseDataFragmentUpdate = true;
            Constants.UPDATE_PULSE_GUAGE = true;
            mOverviewDataUpdateEvent.setPulseOxiDataUpdated(true);
        }
        //Inserting MedicationTaken Details---------------------------------
        if (downloadData.getMedicationTaken() != null && downloadData.getMedicationTaken().size() > 0) {
            mSynchronizationDataHelper.insertMedicationTaken(downloadData.getMedicationTaken());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_MedicationTaken,
                        downloadData.getMedicationTaken().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting GlucoseMeasurement Details---------------------------------
        if (downloadData.getGlucoseMeasurement() != null && downloadData.getGlucoseMeasurement().size() > 0) {
            mSynchronizationDataHelper.insertGlucoseMeasurement(downloadData.getGlucoseMeasurement());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("GlucoseMeasurement",
                        downloadData.getGlucoseMeasurement().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
            glucoseDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isGlucoseGraphNeedToUpdate = true;
            Constants.isGlucoseRecordAddedOrUpdated = true;
            Constants.isGlucoseLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_GLUCOSE_GUAGE = true;
            mOverviewDataUpdateEvent.setGlucoseDataUpdated(true);
        }
        //Inserting Medications Details---------------------------------
        if (downloadData.getMedication() != null && downloadData.getMedication().size() > 0) {
            mSynchronizationDataHelper.insertMedications(downloadData.getMedication());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_Medication,
                        downloadData.getMedication().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
            // Medications raise the Constants flag but set no field on the overview event; the
            // medication table events are posted at the end based on this flag.
            Constants.isMedicationRecordAddedOrUpdated = true;
        }
        //Inserting MedicationsMaster Details---------------------------------
        if (downloadData.getMedicationsMaster() != null && downloadData.getMedicationsMaster().size() > 0) {
            // Master and lookup tables are stored without history rows, even for registered users.
            mSynchronizationDataHelper.insertMasterMedication(downloadData.getMedicationsMaster());
        }
        //Inserting LookupMaster Details---------------------------------
        if (downloadData.getLookupMaster() != null && downloadData.getLookupMaster().size() > 0) {
            mSynchronizationDataHelper.insertLookupMaster(downloadData.getLookupMaster());
        }
        //Inserting LookupDetails Details---------------------------------
        if (downloadData.getLookupDetails() != null && downloadData.getLookupDetails().size() > 0) {
            mSynchronizationDataHelper.insertLookupDetails(downloadData.getLookupDetails());
        }

        // Language lookups are refreshed on every pass, after the lookup tables above and whether
        // or not they changed; errors here are logged so the remaining sections still run.
        try {
            commonDataHelper.updateLookUpDetailsForLanguages();
            commonDataHelper.updateLookUpDetailsForHMLanguages();
        } catch (Exception e) {
            Log.e(TAG, "unable to update LookUpDetailsForLanguages", e);
            log.error("unable to update LookUpDetailsForLanguages - ", e);
        }

        //Inserting ProductOverview Details---------------------------------
        if (downloadData.getProductOverview() != null && downloadData.getProductOverview().size() > 0) {
            mSynchronizationDataHelper.insertProductOverview(downloadData.getProductOverview());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverview",
                        downloadData.getProductOverview().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting ProductOverviewDetails Details---------------------------------
        if (downloadData.getProductOverviewDetails() != null && downloadData.getProductOverviewDetails().size() > 0) {
            mSynchronizationDataHelper.insertProductOverviewDetails(downloadData.getProductOverviewDetails());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewDetails",
                        downloadData.getProductOverviewDetails().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting BPInfo Details---------------------------------
        if (downloadData.getBpInfo() != null && downloadData.getBpInfo().size() > 0) {
            mSynchronizationDataHelper.insertBPInfo(downloadData.getBpInfo());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("BPInfo",
                        downloadData.getBpInfo().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting GlucoseInfo Details---------------------------------
        if (downloadData.getGlucoseInfo() != null && downloadData.getGlucoseInfo().size() > 0) {
            mSynchronizationDataHelper.insertGlucoseInfo(downloadData.getGlucoseInfo());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("GlucoseInfo",
                        downloadData.getGlucoseInfo().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting ScaleInfo Details---------------------------------
        if (downloadData.getScaleInfo() != null && downloadData.getScaleInfo().size() > 0) {
            mSynchronizationDataHelper.insertScaleInfo(downloadData.getScaleInfo());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("ScaleInfo",
                        downloadData.getScaleInfo().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting LegalInformation Details---------------------------------
        if (downloadData.getLegalInformation() != null && downloadData.getLegalInformation().size() > 0) {
            mSynchronizationDataHelper.insertLegalInformationList(downloadData.getLegalInformation());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("LegalInformation",
                        downloadData.getLegalInformation().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting AppConfig Details---------------------------------
        if (downloadData.getAppConfig() != null && downloadData.getAppConfig().size() > 0) {
            mSynchronizationDataHelper.insertAppConfigSettings(downloadData.getAppConfig());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("AppConfig",
                        downloadData.getAppConfig().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting AsMeasurement Details---------------------------------
        if (downloadData.getAsMeasurement() != null && downloadData.getAsMeasurement().size() > 0 &&
                downloadData.getAsMeasurementDetails() != null && downloadData.getAsMeasurementDetails().size() > 0) {
            // Activity data needs both master and detail lists; if either is missing or empty, the
            // whole section is skipped, history rows included. Both lists are first normalised by
            // the parse helpers.
            ArrayList<ASMeasurement> asMeasurementList = parseASMeasurement(downloadData.getAsMeasurement());
            ArrayList<ASMeasurementDetail> asMeasurementDetailsList = parseASMeasurementDetails(downloadData.getAsMeasurementDetails());

            // Details are attached to their master by ID in a nested loop, so the work grows with
            // the product of the sizes: 5 masters and 40 details make 200 comparisons. A detail
            // whose ID matches no master is not attached anywhere.
            for (ASMeasurement mASMeasurement : asMeasurementList) {
                for (ASMeasurementDetail mASMeasurementDetail : asMeasurementDetailsList) {
                    if (mASMeasurementDetail.getASMeasurementID() == mASMeasurement.getASMeasurementId()) {
                        mASMeasurement.getASMeasurementDetails().add(mASMeasurementDetail);
                    }
                }
            }
            // Merging into the database is left to the helper; averages are recomputed afterwards
            // so they reflect the merged rows.
            activitySensorDataHelper.processASMeasurementsForSync(asMeasurementList);
            activitySensorDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isActivityGraphNeedToUpdate = true;
            Constants.isActivityRecordAddedOrUpdated = true;
            Constants.isActivityLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_ACTIVITY_GUAGE = true;
            mOverviewDataUpdateEvent.setActivityDataUpdated(true);
            if (!Constants.IS_GUEST) {
                // Two history rows are written, one for masters and one for details, each with its
                // own downloaded count.
                mSynchronizationDataHelper.insertSyncHistoryForDownload("ASMeasurements",
                        downloadData.getAsMeasurement().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
                mSynchronizationDataHelper.insertSyncHistoryForDownload("ASMeasurementDetails",
                        downloadData.getAsMeasurementDetails().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting Sleep Entity Details---------------------------------
        if (downloadData.getSleepMaster() != null && downloadData.getSleepMaster().size() > 0) {

            // Sleep masters drive this section; details are optional and default to an empty list,
            // so masters without downloaded details are still merged.
            ArrayList<SleepMeasurements> sleepMeasurementList = parseSleepMeasurementsFromJSONData(downloadData.getSleepMaster());
            ArrayList<SleepDetails> sleepDetailsList = new ArrayList<SleepDetails>();
            if (downloadData.getSleepDetails() != null && downloadData.getSleepDetails().size() > 0) {
                sleepDetailsList = parseSleepDetailMeasurementsFromJSONData(parseSleepDetailMeasurementsFromJSONData(downloadData.getSleepDetails()));
            }

            // Decisions are collected first and written in two batches after the loop, inserts
            // before updates.
            ArrayList<SleepMeasurements> sleepMeasurementInsertlist = new ArrayList<SleepMeasurements>();
            ArrayList<SleepMeasurements> sleepMeasurementUpdatelist = new ArrayList<SleepMeasurements>();
            // For each downloaded sleep master: attach matching details, then look up a local
            // record by source. If one exists and the download is newer, a duplicate from
            // checkDuplicateForUpdateWhileSync is replaced when the download is also newer than
            // it, and with no duplicate the record is updated. If no record has that source, a
            // duplicate from checkDuplicateForInsertWhileSync is replaced when older, and
            // otherwise the record is inserted unless flagged deleted.
            for (SleepMeasurements mSleepMeasurements : sleepMeasurementList) {
                for (SleepDetails sleepDetails : sleepDetailsList) {
                    if (mSleepMeasurements.getSleepMasterId() == sleepDetails.getSleepMasterId()) {
                        mSleepMeasurements.getSleepDetails().add(sleepDetails);
                    }
                }
                // Returns the local global time for a record with the same source, or null when
                // there is none; a non-null value sends the record down the update path.
                String globalTime = sleepDataHelper.checkMeasurementAlreadyExists(mSleepMeasurements.getSource());
                if (globalTime != null) {
                    // True when the downloaded global time is strictly later than the local one;
                    // an equal or earlier time leaves the record out of both batches.
                    boolean flag = compareGlobalTime(globalTime, mSleepMeasurements.getGlobalTime());
                    if (flag) {
                        SleepMeasurements sleepMeasurementTocheckDuplicate = sleepDataHelper.checkDuplicateForUpdateWhileSync(mSleepMeasurements);
                        // A duplicate with a positive id is deleted and the download inserted in
                        // its place, but only if the download is newer than that duplicate; an
                        // older download is left out. A null or non-positive result means no
                        // duplicate, so the record is queued for update.
                        if (sleepMeasurementTocheckDuplicate != null && sleepMeasurementTocheckDuplicate.getSleepMasterId() > 0) {
                            boolean flag1 = compareGlobalTime(sleepMeasurementTocheckDuplicate.getGlobalTime(), mSleepMeasurements.getGlobalTime());
                            if (flag1) {
                                sleepDataHelper.deleteSleepMeasurementForSync(sleepMeasurementTocheckDuplicate);
                                sleepMeasurementInsertlist.add(mSleepMeasurements);
                            }
                        } else {
                            sleepMeasurementUpdatelist.add(mSleepMeasurements);
                        }
                    }
                } else {
                    SleepMeasurements sleepMeasurementTocheckDuplicate = sleepDataHelper.checkDuplicateForInsertWhileSync(mSleepMeasurements);
                    // The result is used without a null check, so the helper must return an
                    // object; a SleepMasterId of zero or less means no duplicate was found.
                    if (sleepMeasurementTocheckDuplicate.getSleepMasterId() > 0) {
                        boolean flag = compareGlobalTime(sleepMeasurementTocheckDuplicate.getGlobalTime(), mSleepMeasurements.getGlobalTime());
                        if (flag) {
                            sleepDataHelper.deleteSleepMeasurementForSync(sleepMeasurementTocheckDuplicate);
                            sleepMeasurementInsertlist.add(mSleepMeasurements);
                        }
                    } else {
                        // A downloaded deletion with no local counterpart is not inserted, since
                        // there is nothing locally to remove.
                        if (!mSleepMeasurements.isIsDeleted()) {
                            sleepMeasurementInsertlist.add(mSleepMeasurements);
                        }
                    }
                }
            }
            if (sleepMeasurementInsertlist.size() > 0) {
                sleepDataHelper.insertSleepMeasurementForSync(sleepMeasurementInsertlist);
            }
            if (sleepMeasurementUpdatelist.size() > 0) {
                sleepDataHelper.updateSleepMeasurementForSync(sleepMeasurementUpdatelist);
            }
            // Averages and flags are refreshed even when both batches are empty.
            sleepDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isSleepGraphNeedToUpdate = true;
            Constants.isSleepRecordAddedOrUpdated = true;
            Constants.isSleepLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_SLEEP_GUAGE = true;
            Constants.isSleepTimelineGraphNeedToUpdate = true;
            mOverviewDataUpdateEvent.setSleepDataUpdated(true);

            if (!Constants.IS_GUEST) {
                // The details count is recorded only when that list exists; the master list is
                // non-null here because the section requires it.
                if (downloadData.getSleepMaster() != null) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("SleepMaster",
                            downloadData.getSleepMaster().size(), downloadStartTime,
                            Constants.SYNC_HISTORY_ID);
                }
                if (downloadData.getSleepDetails() != null) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("SleepDetails",
                            downloadData.getSleepDetails().size(), downloadStartTime,
                            Constants.SYNC_HISTORY_ID);
                }
            }
        }
        //Inserting MeasurementMedicationRef Details---------------------------------
        if (downloadData.getMeasurementMedicationRef() != null && downloadData.getMeasurementMedicationRef().size() > 0) {
            mSynchronizationDataHelper.insertMeasurementMedicationRef(downloadData.getMeasurementMedicationRef());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_MeasurementMedicationRef,
                        downloadData.getMeasurementMedicationRef().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }

        }
        //Inserting DeviceClassInfo Details---------------------------------
        if (downloadData.getDeviceClassInfo() != null && downloadData.getDeviceClassInfo().size() > 0) {
            // Device class info goes through its own helper rather than the synchronization
            // helper.
            deviceClassInfoDataHelper.processDeviceClassInfoList(downloadData.getDeviceClassInfo());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassInfo",
                        downloadData.getDeviceClassInfo().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }

        }

        //Inserting AS Device Settings Details---------------------------------
        if (downloadData.getAsDeviceSettings() != null && downloadData.getAsDeviceSettings().size() > 0) {
            // Activity device settings are merged per device id into the cached Constants entries
            // for AW85, AS80, or, for any other id, AS81. An empty cache or one without a global
            // time leads to insertASDeviceSettings; otherwise a strictly later downloaded global
            // time calls insertASDeviceSettings and an equal or earlier one calls
            // updateASDeviceSettings. The cache is then replaced by the downloaded values in every
            // case.
            ArrayList<ASDeviceSettingsForSync> arrayList = parseASDeviceSettingsForJsonData(downloadData.getAsDeviceSettings());
            // No time zone is set, so both global times are read in the device's default zone by
            // the same formatter.
            SimpleDateFormat simpleDateFormatForDownloaded = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            try {
                for (ASDeviceSettingsForSync downloadASDeviceSettingsForSync : arrayList) {
                    if (downloadASDeviceSettingsForSync.getDeviceId() == Enumeration.Device.AW85.getValue()) {
                        if (Constants.currentUserAsDeviceSettingsForAW85 == null || Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime().equals("")) {
                            settingsDataHelper.insertASDeviceSettings(downloadASDeviceSettingsForSync, false);
                        } else {
                            //compare global time and update if required
                            if (simpleDateFormatForDownloaded.parse(downloadASDeviceSettingsForSync.getGlobalTime()).getTime() > simpleDateFormatForDownloaded.parse(Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime()).getTime()) {
                                settingsDataHelper.insertASDeviceSettings(downloadASDeviceSettingsForSync, false);
                            } else {
                                settingsDataHelper.updateASDeviceSettings(downloadASDeviceSettingsForSync, false);
                            }
                        }
                        Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings().convertFromSync(downloadASDeviceSettingsForSync);
                    } else if (downloadASDeviceSettingsForSync.getDeviceId() == Enumeration.Device.AS80.getValue()) {
                        if (Constants.currentUserAsDeviceSettingsForAS80 == null || Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime().equals("")) {
                            settingsDataHelper.insertASDeviceSettings(downloadASDeviceSettingsForSync, false);
                        } else {
                            //compare global time and update if required
                            if (simpleDateFormatForDownloaded.parse(downloadASDeviceSettingsForSync.getGlobalTime()).getTime() > simpleDateFormatForDownloaded.parse(Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime()).getTime()) {
                                settingsDataHelper.insertASDeviceSettings(downloadASDeviceSettingsForSync, false);
                            } else {
                                settingsDataHelper.updateASDeviceSettings(downloadASDeviceSettingsForSync, false);
                            }
                        }
                        Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings().convertFromSync(downloadASDeviceSettingsForSync);
                    } else {
                        if (Constants.currentUserAsDeviceSettingsForAS81 == null || Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime().equals("")) {
                            settingsDataHelper.insertASDeviceSettings(downloadASDeviceSettingsForSync, false);
                        } else {
                            //compare global time and update if required
                            if (simpleDateFormatForDownloaded.parse(downloadASDeviceSettingsForSync.getGlobalTime()).getTime() > simpleDateFormatForDownloaded.parse(Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime()).getTime()) {
                                settingsDataHelper.insertASDeviceSettings(downloadASDeviceSettingsForSync, false);
                            } else {
                                settingsDataHelper.updateASDeviceSettings(downloadASDeviceSettingsForSync, false);
                            }
                        }
                        Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings().convertFromSync(downloadASDeviceSettingsForSync);
                    }

                    if (!Constants.IS_GUEST) {
                        mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_ASDeviceSettings,
                                downloadData.getAsDeviceSettings().size(), downloadStartTime,
                                Constants.SYNC_HISTORY_ID);
                    }
                }
            } catch (ParseException e) {
                // A global time that fails to parse ends the loop: entries before it stay applied
                // and the remaining ones are not processed.
                e.printStackTrace();
            }
        }

        //Inserting ProductOverviewImageList Details---------------------------------
        if (downloadData.getProductOverviewImageList() != null && downloadData.getProductOverviewImageList().size() > 0) {
            // Images are fetched over the network one by one during this pass, so a long list
            // delays the final events.
            insertProductOverviewImageList(downloadData.getProductOverviewImageList());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewImageList",
                        downloadData.getProductOverviewImageList().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting ProductOverviewDetailsImageList Details---------------------------------
        if (downloadData.getProductOverviewDetailsImageList() != null && downloadData.getProductOverviewDetailsImageList().size() > 0) {
            insertProductOverviewDetailsImageList(downloadData.getProductOverviewDetailsImageList());
            if (!Constants.IS_GUEST) {
                mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewDetailsImageList",
                        downloadData.getProductOverviewDetailsImageList().size(), downloadStartTime,
                        Constants.SYNC_HISTORY_ID);
            }
        }
        //Inserting ObjSyncDownload Details---------------------------------
        if (downloadData.getObjSyncDownload() != null) {
            // Sync record history is written for guests too, since this call has no guest check.
            mSynchronizationDataHelper.insertSyncRecordHistory(downloadData.getObjSyncDownload());
        }

        // Refreshes cached device configurations for the current user from the rows just written.
        // The helper is set in the constructor, so the block runs; each cache is replaced only
        // when a relationship is found, otherwise its previous value remains.
        if (deviceDataHelper != null) {
            // BM85 device
            DeviceClientRelationship mTempDeviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 19);
            if (mTempDeviceClientRelationship != null) {
                Constants.BM85DeviceConfiguration = mTempDeviceClientRelationship;
                Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
            }
            // BM75 device
            mTempDeviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 21);
            if (mTempDeviceClientRelationship != null) {
                Constants.BM75DeviceConfiguration = mTempDeviceClientRelationship;
                Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM75DeviceConfiguration.getId());
            }
            // PO60 device
            mTempDeviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 33);
            if (mTempDeviceClientRelationship != null) {
                Constants.PO60DeviceConfiguration = mTempDeviceClientRelationship;
            }
        }

        // For registered runs uploadComplete comes from updateTableSyncHistoryDetail, for guests
        // from the preset in synchronizeDownloadOnlyTables. When the check fails no events are
        // posted, even though the data above has been written.
        downloadComplete = true;
        if (uploadComplete && downloadComplete) {
            // Guests have no history row of their own, so the final status is written for
            // registered users only, as 5 or 4 from uploadStatus.
            if (!Constants.IS_GUEST) {
                ContentValues sync_CV = new ContentValues();
                if (uploadStatus) {
                    sync_CV.put("Status", 5);
                } else {
                    sync_CV.put("Status", 4);
                }

                mSynchronizationDataHelper.updateSyncHistory(sync_CV, Constants.SYNC_HISTORY_ID);
            }

            BleApi.getNotificationInstance().post(mOverviewDataUpdateEvent);

            // The table and graph events depend on Constants flags, which this method sets but
            // does not clear; a flag still set from an earlier pass triggers its events again.
            if (Constants.isMedicationRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new UpdateMedicationDataTableEvent());
                BleApi.getNotificationInstance().post(new UpdateMedicationDataLandscapeTableEvent());
            }
            if (Constants.isGewichtRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new UpdateScaleDataLandscapeTableEvent());
                if (Constants.isScaleLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new UpdateScaleLandscapeGraphEvent());
                }
            }
            if (Constants.isBlutDruckRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new UpdateBloodPressureDataLandscapeTableEvent());
                if (Constants.isBPLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new UpdateBloodPressureLandscapeGraphEvent());

                }
            }
            if (Constants.isGlucoseRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new UpdateGlucoseDataLandscapeTableEvent());
                Constants.isGlucoseLandscapeGraphNeedToUpdate = true;
                if (Constants.isGlucoseLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new UpdateGlucoseLandscapeGraphEvent());
                }
            }
            if (Constants.isActivityRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new UpdateActivitySensorDataLandscapeTableEvent());
                if (Constants.isActivityLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new UpdateActivitySensorLandscapeGraphEvent());
                }
            }
            if (Constants.isSleepRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new UpdateSleepDataLandscapeTableEvent());
                if (Constants.isSleepLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new UpdateSleepLandscapeGraphEvent());
                }
            }
            if (Constants.isPulseRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new UpdatePulseDataLandscapeTableEvent());
                if (Constants.isPulsetGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new UpdatePulseLandscapeGraphEvent());
                }
            }
        }
    }

    /**
     * Downloads and saves overview images. An address without ".png" anywhere in it gets the
     * suffix, and the file name is the text after the last '/'; for example "img/shoe" becomes
     * "img/shoe.png" and is saved as "shoe.png" in the ProductOverviewImages directory.
     */
    private void insertProductOverviewImageList(ArrayList<String> productOverviewImageList) {
        String imageDir = "ProductOverviewImages";
        Bitmap bitMapImage = null;
        for (int i = 0; i < productOverviewImageList.size(); i++) {
            ProductOverviewImages overviewImages = new ProductOverviewImages();
            String imageAddress = productOverviewImageList.get(i);

            if (!imageAddress.contains(".png")) {
                imageAddress = imageAddress + ".png";
            }
            try {
                // A failed download is logged and leaves bitMapImage null, so that address is
                // skipped without stopping the loop.
                bitMapImage = overviewImages.getBitmapFromURL(imageAddress);
            } catch (Exception e) {
                Log.e(TAG, "insertProductOverviewImageList()", e);
                log.error("insertProductOverviewImageList() - ", e);
            }

            String imageName = imageAddress.substring(imageAddress.lastIndexOf('/') + 1);
            if (bitMapImage != null) {
                overviewImages.saveBitmap(context, bitMapImage, imageName, imageDir);
            }
            // Reset per address so a failure on the next one cannot save the previous image under
            // a new name.
            bitMapImage = null;
        }
    }

    /**
     * Same steps as insertProductOverviewImageList, but the files go into the
     * ProductOverviewDetailImages directory.
     */
    private void insertProductOverviewDetailsImageList(ArrayList<String> productOverviewDetailsImageList) {
        String imageDir = "ProductOverviewDetailImages";
        Bitmap bitMapImage = null;
        for (int i = 0; i < productOverviewDetailsImageList.size(); i++) {
            ProductOverviewImages overviewImages = new ProductOverviewImages();
            String imageAddress = productOverviewDetailsImageList.get(i);

            if (!imageAddress.contains(".png")) {
                imageAddress = imageAddress + ".png";
            }

            try {
                bitMapImage = overviewImages.getBitmapFromURL(imageAddress);
            } catch (Exception e) {
                Log.e(TAG, "insertProductOverviewDetailsImageList()", e);
                log.error("insertProductOverviewDetailsImageList() - ", e);
            }
            String imageName = imageAddress.substring(imageAddress.lastIndexOf('/') + 1);
            if (bitMapImage != null) {
                overviewImages.saveBitmap(context, bitMapImage, imageName, imageDir);
            }
            bitMapImage = null;
        }
    }

    /**
     * Produces the default start date for a guest's first run by parsing and reformatting a fixed
     * timestamp. On a ParseException it returns null, which string concatenation then sends as the
     * text null in the request.
     */
    private String getLastSynchronizationDateForGuestUser() {
        String syncDate = null;
        SimpleDateFormat sdf;
        Date date;
        try {
            String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            sdf = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
            date = sdf.parse("1990-01-01T00:00:00.000");
            syncDate = sdf.format(date);
        } catch (ParseException e) {
            Log.e(TAG, "getLastSynchronizationDateForUser()", e);
            log.error("getLastSynchronizationDateForUser() - ", e);
        }
        Log.i(TAG, "Last " + TAG + " Date: " + syncDate);
        return syncDate;
    }

    /**
     * Removes the queue entries of each failed table through deleteFailedTableRecords with
     * Constants.lastSyncQueueID and sums the counts the helper returns.
     */
    private int deleteSynchronizationQueueHistory(int userId, ArrayList<String> syncFaliedTablelist) {
        int count = 0;
        for (String tableNme : syncFaliedTablelist) {
            count = count + mSynchronizationDataHelper.deleteFailedTableRecords(userId, tableNme, Constants.lastSyncQueueID);
        }
        return count;
    }

    /**
     * This method is used to get Client DateTime.
     *
     * @return Return the Client Date & Time
     */
    private String getClientDateTime() {
        String dateTimeString;
        String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale
                .getDefault());
        // Formatted in UTC with a space separator and no milliseconds, for the ClientDateTime
        // field.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeString = sdf.format(new Date());
        return dateTimeString;
    }

    /**
     * Applies downloaded activity-sensor settings when their global time is strictly later than
     * that of the cached Constants.currentUserActivitySensorSettings, then reloads the cache from
     * the database. The cached settings object must exist and both global times must match the
     * pattern for the comparison to run; parse ignores text after the seconds, such as
     * milliseconds.
     */
    private void updateActivitySensorSettingsFromJSONData(
            ActivitySensorSettings activitySensorSettingsObject) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault());
        // Both times are read as UTC, so the comparison does not depend on the device zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date globleDateTime = null;
        Date downloadDateTime = null;
        try {
            globleDateTime = sdf
                    .parse(Constants.currentUserActivitySensorSettings
                            .getGlobalTime());
            downloadDateTime = sdf.parse(activitySensorSettingsObject
                    .getGlobalTime());
        } catch (ParseException e) {
            Log.e(TAG, "insertActivitySensorSettings()", e);
            log.error("insertActivitySensorSettings() - ", e);
        }

        if (downloadDateTime.getTime() > globleDateTime.getTime()) {
            if (settingsDataHelper != null) {
                settingsDataHelper.updateASSettingsForSync(activitySensorSettingsObject);
                // The cache is reloaded from the database rather than taken from the downloaded
                // object, so it reflects what updateASSettingsForSync stored.
                Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
            }
        }
    }

    /**
     * Copies downloaded activity masters into fresh objects, stamps them with Constants.USER_ID
     * and converts dates from the 'T' form to the space form, so "...T07:30:00" becomes "...
     * 07:30:00". Zero BMR, goal, goal unit and calorie goal fall back to the current user's
     * activity settings, which therefore must be loaded before a download. The global time is cut
     * to its first 19 characters.
     */
    private ArrayList<ASMeasurement> parseASMeasurement(ArrayList<ASMeasurement> asMeasurementsLIst) {
        ArrayList<ASMeasurement> asMeasurementsList = new ArrayList<>();
        SimpleDateFormat simpleDateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (ASMeasurement downloaded : asMeasurementsLIst) {
            Date tempDate;
            ASMeasurement measurement = new ASMeasurement();
            measurement.setASMeasurementId(downloaded.getASMeasurementId());
            measurement.setUserId(Constants.USER_ID);
            tempDate = null;
            try {
                // The measurement date must be present and parseable, since the parsed value is
                // formatted on the next line without a check.
                tempDate = simpleDateFormatOld.parse(downloaded.getMeasurementDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            measurement.setMeasurementDate(simpleDateFormatNew.format(tempDate));
            if (downloaded.getDailyCalConsumption() != 0) {
                measurement.setDailyCalConsumption(downloaded.getDailyKKcal());
            }
            measurement.setFatBurntGram(downloaded.getFatBurntGram());
            measurement.setFatBurntOunce(downloaded.getFatBurntOunce());
            measurement.setSmileLevel(downloaded.getSmileLevel());
            measurement.setTotalDuration(downloaded.getTotalDuration());
            measurement.setTotalNormalDuration(downloaded.getTotalNormalDuration());
            measurement.setTotalIntensiveDuration(downloaded.getTotalIntensiveDuration());
            measurement.setTotalSteps(downloaded.getTotalSteps());
            measurement.setTotalStepsWalked(downloaded.getTotalStepsWalked());
            measurement.setTotalStepsRun(downloaded.getTotalStepsRun());
            measurement.setTotalDistanceKm(downloaded.getTotalDistanceKm());
            measurement.setTotalNormalDistanceKm(downloaded.getTotalNormalDistanceKm());
            measurement.setTotalIntensiveDistanceKm(downloaded.getTotalIntensiveDistanceKm());
            measurement.setTotalDistanceMiles(downloaded.getTotalDistanceMiles());
            measurement.setTotalNormalDistanceMiles(downloaded.getTotalNormalDistanceMiles());
            measurement.setTotalIntensiveDistanceMiles(downloaded.getTotalIntensiveDistanceMiles());
            measurement.setStrideWalkCm(downloaded.getStrideWalkCm());
            measurement.setStrideRunCm(downloaded.getStrideRunCm());
            measurement.setDeviceId(downloaded.getDeviceId());

            if (downloaded.getBMR() != 0) {
                measurement.setBMR(downloaded.getBMR());
            } else {
                measurement.setBMR(Constants.currentUserActivitySensorSettings.getBMR());
            }
            if (downloaded.getGoal() != 0) {
                measurement.setGoal(downloaded.getGoal());
            } else {
                measurement.setGoal(Constants.currentUserActivitySensorSettings.getGoal());
            }
            if (downloaded.getGoalUnit() != 0) {
                measurement.setGoalUnit(downloaded.getGoalUnit());
            } else {
                measurement.setGoalUnit(Constants.currentUserActivitySensorSettings.getGoalUnit());
            }

            if (downloaded.getCalorieGoal() != 0) {
                measurement.setCalorieGoal(downloaded.getCalorieGoal());
            } else {
                measurement.setCalorieGoal(Constants.currentUserActivitySensorSettings.getCalorieGoal());
            }

            measurement.setIsPartiallyTransferData(downloaded.isIsPartiallyTransferData());
            if (downloaded.getCreatedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getCreatedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                measurement.setCreatedDate(simpleDateFormatNew.format(tempDate));
            }

            if (downloaded.getUpdatedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getUpdatedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                measurement.setUpdatedDate(simpleDateFormatNew.format(tempDate));
            }
            measurement.setIsDeleted(downloaded.isIsDeleted());
            measurement.setRevision(downloaded.getRevision());
            if (downloaded.getDeletedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getDeletedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                measurement.setDeletedDate(simpleDateFormatNew.format(tempDate));
            }
            if (downloaded.getGlobalTime() != null) {
                // Keeps the first 19 characters, the date and time to the second: a 23-character
                // value ending in ".123" loses that suffix. The string needs at least 19
                // characters.
                measurement.setGlobalTime(downloaded.getGlobalTime().substring(0, 19));
            }
            if (downloaded.getSource() != null) {
                measurement.setSource(downloaded.getSource());
            }
            if (downloaded.getUpdatedSource() != null) {
                measurement.setUpdatedSource(downloaded.getUpdatedSource());
            }

            asMeasurementsList.add(measurement);
        }
        return asMeasurementsList;
    }

    /**
     * Same normalisation as parseASMeasurement for detail rows, again forcing Constants.USER_ID.
     * The measurement time is built from getMeasurementTimeWithDate and kept as a full date and
     * time in the space form, not a bare time.
     */
    private ArrayList<ASMeasurementDetail> parseASMeasurementDetails(ArrayList<ASMeasurementDetail> asMeasurementsLIst) {
        ArrayList<ASMeasurementDetail> asMeasurementDetailsArrayList = new ArrayList<ASMeasurementDetail>();
        SimpleDateFormat simpleDateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (ASMeasurementDetail downloaded : asMeasurementsLIst) {
            Date tempDate;
            ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();
            asMeasurementDetail.setASMeasurementDetailId(downloaded.getASMeasurementDetailId());
            asMeasurementDetail.setASMeasurementID(downloaded.getASMeasurementID());
            asMeasurementDetail.setUserId(Constants.USER_ID);

            tempDate = null;
            try {
                tempDate = simpleDateFormatOld.parse(downloaded.getMeasurementDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            asMeasurementDetail.setMeasurementDate(simpleDateFormatNew.format(tempDate));

            tempDate = null;
            try {
                tempDate = simpleDateFormatOld.parse(downloaded.getMeasurementTimeWithDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            asMeasurementDetail.setMeasurementTime(simpleDateFormatNew.format(tempDate));

            asMeasurementDetail.setNormalDuration(downloaded.getNormalDuration());
            asMeasurementDetail.setIntensiveDuration(downloaded.getIntensiveDuration());
            asMeasurementDetail.setStepWalked(downloaded.getStepWalked());
            asMeasurementDetail.setStepRun(downloaded.getStepRun());
            asMeasurementDetail.setDeviceId(downloaded.getDeviceId());
            if (downloaded.getComment() != null) {
                asMeasurementDetail.setComment(downloaded.getComment());
            }
            asMeasurementDetail.setIncludeInGraph(downloaded.isIncludeInGraph());
            asMeasurementDetail.setIsAddedManually(downloaded.isIsAddedManually());
            asMeasurementDetail.setIsUpdatedManually(downloaded.isIsUpdatedManually());

            if (downloaded.getCreatedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getCreatedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                asMeasurementDetail.setCreatedDate(simpleDateFormatNew.format(tempDate));
            }
            if (downloaded.getUpdatedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getUpdatedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                asMeasurementDetail.setUpdatedDate(simpleDateFormatNew.format(tempDate));
            }
            asMeasurementDetail.setRevision(downloaded.getRevision());
            if (downloaded.getDeletedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getDeletedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                asMeasurementDetail.setDeletedDate(simpleDateFormatNew.format(tempDate));
            }
            asMeasurementDetail.setIsDeleted(downloaded.isIsDeleted());
            if (downloaded.getGlobalTime() != null) {
                asMeasurementDetail.setGlobalTime(downloaded.getGlobalTime().substring(0, 19));
            }
            if (downloaded.getSource() != null) {
                asMeasurementDetail.setSource(downloaded.getSource());
            }
            if (downloaded.getUpdatedSource() != null) {
                asMeasurementDetail.setUpdatedSource(downloaded.getUpdatedSource());
            }
            asMeasurementDetailsArrayList.add(asMeasurementDetail);
        }

        return asMeasurementDetailsArrayList;
    }

    /**
     * Copies downloaded activity-sensor settings field by field into a new object. A null MAC
     * address becomes an empty string; dates and global time are copied as received, without the
     * reformatting or 19-character cut the measurement parsers apply.
     */
    private ActivitySensorSettings parseActivitySensorSettingsFromJSONData(ActivitySensorSettings downloadedActivitySensorSettings) {
        ActivitySensorSettings activitySensorSettings = new ActivitySensorSettings();

        activitySensorSettings.setGoalSteps(downloadedActivitySensorSettings.getGoalSteps());
        activitySensorSettings.setStrideWalkCM(downloadedActivitySensorSettings.getStrideWalkCM());
        activitySensorSettings.setStrideWalkFt(downloadedActivitySensorSettings.getStrideWalkFt());
        activitySensorSettings.setStrideWalkInch(downloadedActivitySensorSettings.getStrideWalkInch());
        activitySensorSettings.setStrideRunCM(downloadedActivitySensorSettings.getStrideRunCM());
        activitySensorSettings.setStrideRunFt(downloadedActivitySensorSettings.getStrideRunFt());
        activitySensorSettings.setStrideRunInch(downloadedActivitySensorSettings.getStrideRunInch());
        activitySensorSettings.setWeightPound(downloadedActivitySensorSettings.getWeightPound());
        activitySensorSettings.setWeightKg(downloadedActivitySensorSettings.getWeightKg());
        activitySensorSettings.setGoalSleep(downloadedActivitySensorSettings.getGoalSleep());
        activitySensorSettings.setAlarmHour(downloadedActivitySensorSettings.getAlarmHour());
        activitySensorSettings.setAlarmMinute(downloadedActivitySensorSettings.getAlarmMinute());
        activitySensorSettings.setGoalUnit(downloadedActivitySensorSettings.getGoalUnit());
        activitySensorSettings.setBMR(downloadedActivitySensorSettings.getBMR());
        activitySensorSettings.setCalorieBurnedPerStep(downloadedActivitySensorSettings.getCalorieBurnedPerStep());
        activitySensorSettings.setActiveMode(downloadedActivitySensorSettings.getActiveMode());
        activitySensorSettings.setAlarmStatus(downloadedActivitySensorSettings.getAlarmStatus());
        activitySensorSettings.setOver100PctGoal(downloadedActivitySensorSettings.getOver100PctGoal());
        activitySensorSettings.setCalorieGoal(downloadedActivitySensorSettings.getCalorieGoal());
        if (downloadedActivitySensorSettings.getMacAddress() != null) {
            activitySensorSettings.setMacAddress(downloadedActivitySensorSettings.getMacAddress());
        } else {
            activitySensorSettings.setMacAddress("");
        }

        activitySensorSettings.setRevision(downloadedActivitySensorSettings.getRevision());
        activitySensorSettings.setRevisionCount(downloadedActivitySensorSettings.getRevisionCount());
        if (downloadedActivitySensorSettings.getCreatedDate() != null) {
            activitySensorSettings.setCreatedDate(downloadedActivitySensorSettings.getCreatedDate());
        }
        if (downloadedActivitySensorSettings.getUpdatedDate() != null) {
            activitySensorSettings.setUpdatedDate(downloadedActivitySensorSettings.getUpdatedDate());
        }
        if (downloadedActivitySensorSettings.getDeletedDate() != null) {
            activitySensorSettings.setDeletedDate(downloadedActivitySensorSettings.getDeletedDate());
        }
        if (downloadedActivitySensorSettings.getGlobalTime() != null) {
            activitySensorSettings.setGlobalTime(downloadedActivitySensorSettings.getGlobalTime());
        }
        if (downloadedActivitySensorSettings.getUpdatedSource() != null) {
            activitySensorSettings.setUpdatedSource(downloadedActivitySensorSettings.getUpdatedSource());
        }
        if (downloadedActivitySensorSettings.getSource() != null) {
            activitySensorSettings.setSource(downloadedActivitySensorSettings.getSource());
        }
        return activitySensorSettings;
    }

    /**
     * Same normalisation as the activity parser, for sleep masters: new objects with
     * Constants.USER_ID, dates moved to the space form, global time cut to 19 characters, and a
     * null comment stored as an empty string.
     */
    private ArrayList<SleepMeasurements> parseSleepMeasurementsFromJSONData(ArrayList<SleepMeasurements> sleepMeasurementsList) {
        ArrayList<SleepMeasurements> sleepMeasurementsArrayList = new ArrayList<SleepMeasurements>();
        SimpleDateFormat simpleDateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (SleepMeasurements downloaded : sleepMeasurementsList) {
            Date tempDate;
            SleepMeasurements sleepMeasurement = new SleepMeasurements();

            sleepMeasurement.setSleepMasterId(downloaded.getSleepMasterId());
            sleepMeasurement.setUserId(Constants.USER_ID);
            tempDate = null;
            try {
                tempDate = simpleDateFormatOld.parse(downloaded.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            sleepMeasurement.setDate(simpleDateFormatNew.format(tempDate));
            sleepMeasurement.setDeepSleep(downloaded.getDeepSleep());
            sleepMeasurement.setTotalSleep(downloaded.getTotalSleep());
            sleepMeasurement.setLightSleep(downloaded.getLightSleep());
            sleepMeasurement.setAwake(downloaded.getAwake());
            sleepMeasurement.setGoalSleep(downloaded.getGoalSleep());
            if (downloaded.getComment() != null) {
                sleepMeasurement.setComment(downloaded.getComment());
            } else {
                sleepMeasurement.setComment("");
            }

            sleepMeasurement.setIncludeInGraph(downloaded.isIncludeInGraph());
            sleepMeasurement.setIsAddedManually(downloaded.isIsAddedManually());
            sleepMeasurement.setIsUpdatedManually(downloaded.isIsUpdatedManually());

            sleepMeasurement.setDeviceId(downloaded.getDeviceId());
            sleepMeasurement.setRevision(downloaded.getRevision());

            if (downloaded.getCreatedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getCreatedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sleepMeasurement.setCreatedDate(simpleDateFormatNew.format(tempDate));
            }
            if (downloaded.getUpdatedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getUpdatedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sleepMeasurement.setUpdatedDate(simpleDateFormatNew.format(tempDate));
            }
            if (downloaded.getDeletedDate() != null) {
                tempDate = null;
                try {
                    tempDate = simpleDateFormatOld.parse(downloaded.getDeletedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sleepMeasurement.setDeletedDate(simpleDateFormatNew.format(tempDate));
            }
            sleepMeasurement.setIsDeleted(downloaded.isIsDeleted());

            if (downloaded.getGlobalTime() != null) {
                sleepMeasurement.setGlobalTime(downloaded.getGlobalTime().substring(0, 19));
            }

            if (downloaded.getSource() != null) {
                sleepMeasurement.setSource(downloaded.getSource());
            }

            if (downloaded.getUpdatedSource() != null) {
                sleepMeasurement.setUpdatedSource(downloaded.getUpdatedSource());
            }
            sleepMeasurementsArrayList.add(sleepMeasurement);
        }

        return sleepMeasurementsArrayList;
    }

    /**
     * Unlike the other parsers, this one edits and returns the downloaded objects themselves.
     * Created and updated dates move to the space form, while the global time is reformatted in
     * the 'T' form, which drops anything after the seconds so insertDownloadedRecords can compare
     * it with the same pattern. A date that fails to parse keeps its original text.
     */
    private ArrayList<ASDeviceSettingsForSync> parseASDeviceSettingsForJsonData(ArrayList<ASDeviceSettingsForSync> asDeviceSettingsForSyncList) {
        ArrayList<ASDeviceSettingsForSync> list = new ArrayList<ASDeviceSettingsForSync>();
        SimpleDateFormat simpleDateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        for (ASDeviceSettingsForSync downloadedASDeviceSettingsForSync : asDeviceSettingsForSyncList) {
            Date tempDate;
            // Same reference as the loop variable; the setters below change the downloaded object
            // itself.
            ASDeviceSettingsForSync deviceSettingsForSyncForUdpate = downloadedASDeviceSettingsForSync;

            if (downloadedASDeviceSettingsForSync.getCreatedDate() != null) {
                try {
                    tempDate = simpleDateFormatOld.parse(downloadedASDeviceSettingsForSync.getCreatedDate());
                    deviceSettingsForSyncForUdpate.setCreatedDate(simpleDateFormatNew.format(tempDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (downloadedASDeviceSettingsForSync.getUpdatedDate() != null) {
                try {
                    tempDate = simpleDateFormatOld.parse(downloadedASDeviceSettingsForSync.getUpdatedDate());
                    deviceSettingsForSyncForUdpate.setUpdatedDate(simpleDateFormatNew.format(tempDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (downloadedASDeviceSettingsForSync.getGlobalTime() != null) {
                try {
                    tempDate = simpleDateFormatOld.parse(downloadedASDeviceSettingsForSync.getGlobalTime());
                    deviceSettingsForSyncForUdpate.setGlobalTime(simpleDateFormatOld.format(tempDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            list.add(deviceSettingsForSyncForUdpate);
        }
        return list;
    }

    /**
     * Normalises sleep detail rows and accepts dates in either the 'T' form or the space form,
     * choosing the pattern by whether a 'T' is present. Its output uses the space form and a
     * 19-character global time, so feeding its own result back in gives the same values.
     */
    private ArrayList<SleepDetails> parseSleepDetailMeasurementsFromJSONData(ArrayList<SleepDetails> sleepDetailsList) {
        ArrayList<SleepDetails> sleepDetailsArrayList = new ArrayList<SleepDetails>();
        SimpleDateFormat simpleDateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (SleepDetails downloaded : sleepDetailsList) {
            Date tempDate = null;
            SleepDetails sleepDetail = new SleepDetails();
            sleepDetail.setUserId(Constants.USER_ID);
            sleepDetail.setSleepDetailId(downloaded.getSleepDetailId());
            sleepDetail.setSleepMasterId(downloaded.getSleepMasterId());

            if (downloaded.getDatetime() != null) {
                try {
                    if (downloaded.getDatetime().indexOf('T') == -1) {
                        tempDate = simpleDateFormatNew.parse(downloaded.getDatetime());
                    } else {
                        tempDate = simpleDateFormatOld.parse(downloaded.getDatetime());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parseSleepDetailMeasurementsFromJSONData : getDatetime : " + downloaded.getDatetime());
                    e.printStackTrace();
                }
                sleepDetail.setDatetime(simpleDateFormatNew.format(tempDate));
            }

            sleepDetail.setByteValue(downloaded.getByteValue());
            sleepDetail.setSleepMode(downloaded.getSleepMode());
            sleepDetail.setDeviceId(downloaded.getDeviceId());

            // Cleared before the created date so a value from the datetime parse is not reused for
            // it.
            tempDate = null;
            if (downloaded.getCreatedDate() != null) {
                try {
                    if (downloaded.getCreatedDate().indexOf('T') == -1) {
                        tempDate = simpleDateFormatNew.parse(downloaded.getCreatedDate());
                    } else {
                        tempDate = simpleDateFormatOld.parse(downloaded.getCreatedDate());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parseSleepDetailMeasurementsFromJSONData : getCreatedDate : " + downloaded.getCreatedDate());
                    e.printStackTrace();
                }
                sleepDetail.setCreatedDate(simpleDateFormatNew.format(tempDate));
            }
            if (downloaded.getGlobalTime() != null) {
                sleepDetail.setGlobalTime(downloaded.getGlobalTime().substring(0, 19));
            }
            if (downloaded.getSource() != null) {
                sleepDetail.setSource(downloaded.getSource());
            }
            sleepDetailsArrayList.add(sleepDetail);
        }

        return sleepDetailsArrayList;
    }

    /**
     * Returns true when the second time is strictly later than the first. Both strings must be in
     * the 'T' form; parse ignores trailing text such as milliseconds, so "...T10:00:00" against
     * "...T10:00:05" gives true, and identical times give false.
     */
    private boolean compareGlobalTime(String globalDateFromDB, String sleepMeasurementGlobalDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date globalDate = null, sleepMeasurementDate = null;
        try {
            globalDate = simpleDateFormat.parse(globalDateFromDB);
            sleepMeasurementDate = simpleDateFormat.parse(sleepMeasurementGlobalDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sleepMeasurementDate.getTime() > globalDate.getTime();
    }
}
