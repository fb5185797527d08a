/*
 * Moves a user's health records between the local SQLite store and a remote sync service. A login
 * call returns an access token and a user status. Queued local changes are then uploaded as one
 * JSON payload, and the server's per-table counts decide which queue rows are removed and what
 * goes into the sync history. Finally a download reply is parsed and merged table by table, and UI
 * refresh events are posted. Instance fields carry state between these steps: uploadComplete,
 * downloadComplete and uploadStatus together decide when the history row gets its final status.
 * The static isSyncRunning flag guards only startSynchronization.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInfoDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInformationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserCommentDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserProfilePictureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.google.gson.Gson;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.webservices.GetDownloadOnlyTables;
import com.obbetia.connect.healthmanager.core.webservices.PostProcessSyncService;
import java.util.HashMap;
import com.obbetia.connect.healthmanager.core.json.CloudUUID;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import java.util.ArrayList;
import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivityDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressurePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucosePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.dalnenor.bleapi.events.UpdatePulseAreaDataTableEvent;
import com.dalnenor.bleapi.events.UpdatePulseAreaGaugeEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseAreaPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiGaugeEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepTimelineGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateTemperatureDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateTemperatureGaugeEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateTemperaturePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.SleepDetails;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.json.SynchronizationResponse;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import java.text.ParseException;
import java.util.Locale;
import android.graphics.Bitmap;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewImages;
import java.util.Calendar;
import com.obbetia.connect.healthmanager.healthmanagernew.global.interfaces.AccessTokenInterface;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;
import java.util.Map;
import org.json.JSONObject;

public class Synchronization {

    /**
     * SLF4J logger for this class. Most failures are also reported through the App logging calls,
     * and progress steps through utility.writeDetailLogs with level 1.
     */
    private final Logger log = LoggerFactory.getLogger(Synchronization.class);

    /**
     * Simple class name, used as the tag or prefix of log lines so entries from this class can be
     * told apart.
     */
    private final String TAG = Synchronization.class.getSimpleName();

    /**
     * Request and result codes. UPLOAD (0) and DOWNLOAD (1) have the same values as the type
     * argument given to sendSynchronizationRequestWithData. INVALID_USER, DELETED_USER, USER_LOKED
     * and UNKNOWN_ERROR are what the two login-based sync methods return for the matching login
     * statuses.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;
    public static final int VALID_USER = 2;
    public static final int INVALID_USER = 3;
    public static final int DELETED_USER = 4;
    public static final int USER_LOKED = 5;
    public static final int UNKNOWN_ERROR = 6;
    public static final int SYNC_VERSION_MATCHED = 7;
    public static final int SYNC_VERSION_NOT_MATCHED = 8;
    public static final int OTHER_ERROR = 9;

    /**
     * Overall results of startSynchronization and uploadSynchronizationRequest. They reuse the
     * numbers 0 and 1 of UPLOAD and DOWNLOAD, so a returned int has to be read against the method
     * that produced it.
     */
    public static final int SYNCHRONIZATION_SUCCESSFUL = 0;
    public static final int SYNCHRONIZATION_UNSUCCESSFUL = 1;

    /**
     * Last sync date, sent as LastSyncDateForDownlaodTables. Member runs read it from the sync
     * history helper before login. Guest runs read it from preferences, or from the database the
     * first time.
     */
    private String lastSyncronizationDate = null;

    /**
     * Table names as stored in the synchronization queue and the sync history. Queue rows are
     * deleted and history detail rows updated by these exact names, so renaming one here only
     * reaches rows stored under the new name.
     */
    private String sync_user = "User";
    private String sync_SystemSettings = "Settings";
    private String sync_GlucoseSettings = "GlucoseSettings";
    private String sync_UserComments = "UserComments";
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
     * Token for the current run. It is read from preferences, replaced by the login reply, and
     * sent with upload, download and logout. It starts empty, and an empty token is what a user's
     * first login sends.
     */
    private String currentAccessToken = "";
    private String sync_TemperatureSettings = "TemperatureSettings";
    private String sync_WaterSettings = "WaterSettings";
    private String sync_WaterDeviceSettings = "WaterDeviceSettings";
    private String sync_ECGMeasurements = "ECGMeasurements";
    /**
     * Static, so one flag covers every instance in the process. Only startSynchronization reads
     * and sets it; uploadSynchronizationRequest, the guest sync and the HM pro sync ignore it.
     */
    public static boolean isSyncRunning;
    /**
     * Result of the most recent per-table check. uploadSynchronizationData sets it to true before
     * sending, and each table block in updateTableSyncHistoryDetail overwrites it. The final
     * history status is 5 when it is true and 4 when it is false.
     */
    private boolean uploadStatus;
    /**
     * Completion flags for the two halves of a run. The final history status and the deferred UI
     * events in insertDownloadedRecords need uploadComplete. downloadComplete is set there and
     * also by updateSyncHistoryForUpload.
     */
    private boolean uploadComplete;
    private boolean downloadComplete;
    /**
     * Time stamped on every download history row of a run. It stays null until this instance has
     * received its first download reply.
     */
    private Date downloadStartTime = null;

    // Context
    private Context context;

    /**
     * Per-type data helpers, all created in the constructor. The download merge and the
     * generateSyncQueueFor methods call them without null checks.
     */
    private DeviceDataHelper deviceDataHelper = null;
    private BlutDruckDataHelper bloodPressureDataHelper = null;
    private GewichtDataHelper scaleDataHelper = null;
    private GlucoseDataHelper glucoseDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    private ActivitySensorDataHelper activitySensorDataHelper = null;
    private SleepDataHelper sleepDataHelper = null;
    private DeviceClassInfoDataHelper deviceClassInfoDataHelper = null;
    private DeviceClassInformationDataHelper deviceClassInformationDataHelper = null;
    private CommonDataHelper commonDataHelper = null;

    /**
     * Central helper for the sync queue, the sync history tables and most inserts of downloaded
     * records. Nearly every step of upload and download goes through it.
     */
    private SynchronizationDataHelper mSynchronizationDataHelper = null;
    /**
     * Optional listener. startSynchronization calls it once per successful login, after the new
     * interval has been stored; it stays null until setSyncIntervalTimeListener is called.
     */
    private SyncIntervalTime syncIntervalTime = null;
    private DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper = null;
    private GoalSettingsDataHelper goalSettingsDataHelper = null;

    private MedicationDataHelper medicationDataHelper = null;

    /**
     * Additional-data request taken from the login reply. A value of 1 makes the upload payload
     * carry AdditionalSyncDataRequire and this request id. Both are reset to 0 and empty after the
     * upload, before the download starts.
     */
    private int AdditionalSyncDataRequire = 0;
    private String AdditionalSyncDataRequestId = "";

    /**
     * Three preference files. Synchronization holds the token, interval and guest sync date.
     * isDeviceAS95 holds the per-device alarm flags. ConnectionPreferences holds device MAC
     * addresses and the disconnected-but-added flags.
     */
    private SharedPreferences synchronizationPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Used by generateSyncQueueForPOMeasurements to re-queue POMeasurements rows, passing the
     * context with each id.
     */
    private PulseDataHelper pulseDataHelper;
    // Utilities.
    private Utilities utility;
    /**
     * Used by generateSyncQueueForPulseMeasurements to re-queue PulseMeasurements rows. It is the
     * one helper created without a context.
     */
    private PulseAreaDataHelper pulseAreaDataHelper;
    private AdvancedScaleSettingsDataHelper advancedScaleSettingsDataHelper = null;
    private TemperatureDataHelper temperatureDataHelper = null;
    private WaterDataHelper waterDataHelper = null;
    private UserCommentDataHelper userCommentDataHelper= null;
    private UserProfilePictureDataHelper userProfilePictureDataHelper=null;
    /**
     * ECG helper. Used only to re-queue ECGMeasurements rows for an additional-data range.
     */
    private ECGDataHelper ecgDataHelper;

    /**
     * Creates every helper and opens the three preference files up front, so later methods can use
     * these fields directly. Mode 0 is Context.MODE_PRIVATE. The object does no network or
     * database work until one of the public sync methods is called.
     */
    public Synchronization(Context context) {
        this.context = context;
        deviceDataHelper = new DeviceDataHelper(context);
        bloodPressureDataHelper = new BlutDruckDataHelper(context);
        scaleDataHelper = new GewichtDataHelper(context);
        glucoseDataHelper = new GlucoseDataHelper(context);
        settingsDataHelper = new SettingsDataHelper(context);
        activitySensorDataHelper = new ActivitySensorDataHelper(context);
        sleepDataHelper = new SleepDataHelper(context);
        deviceClassInfoDataHelper = new DeviceClassInfoDataHelper(context);
        deviceClassInformationDataHelper = new DeviceClassInformationDataHelper(context);
        commonDataHelper = new CommonDataHelper(context);
        mSynchronizationDataHelper = new SynchronizationDataHelper(context);
        pulseDataHelper = new PulseDataHelper(context);
        sharedPreferencesForAlarm = context.getSharedPreferences("isDeviceAS95", 0);
        sharedPreferences = context.getSharedPreferences("ConnectionPreferences", 0);
        utility = new Utilities();
        pulseAreaDataHelper = new PulseAreaDataHelper();
        advancedScaleSettingsDataHelper = new AdvancedScaleSettingsDataHelper(context);
        temperatureDataHelper = new TemperatureDataHelper(context);
        waterDataHelper = new WaterDataHelper(context);
        synchronizationPreferences = this.context.getSharedPreferences("Synchronization", 0);
        deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(context);
        goalSettingsDataHelper = new GoalSettingsDataHelper(context);
        medicationDataHelper = new MedicationDataHelper(context);
        userCommentDataHelper = new UserCommentDataHelper(context);
        userProfilePictureDataHelper = new UserProfilePictureDataHelper(context);
        ecgDataHelper =new ECGDataHelper(this.context);
    }

    // 0--SYNCHRONISATION SUCCESSFUL
    // 1--SYNCHRONISATION FAILED
    // 3--INVALID USER
    // 4--USER DELETED
    // 5--USER LOCKED
    // 6--UNKNOWN ERROR
    public int startSynchronization() {
        // Runs a full member sync in this order: history row, login, optional re-queue, upload,
        // download, logout. Login status Valid leads to the sync; Deleted, InValid and Locked
        // return 4, 3 and 5; any other status returns 6. A missing token or status, or any
        // exception, marks the history row unsuccessful and returns 1.
        log.info(TAG, TAG + " Start isSyncRunning :" + isSyncRunning);

        // A run is already in progress, so this call reports success without doing anything and
        // leaves the running sync to finish.
        if (isSyncRunning) {
            return SYNCHRONIZATION_SUCCESSFUL;
        }
        try {
            // The finally block clears this on every way out, including the early status returns
            // and exceptions, so a failed run cannot block later ones.
            isSyncRunning = true;
            // Both halves are reset so the completion check in insertDownloadedRecords only passes
            // when this run's upload and download have both finished.
            uploadComplete = false;
            downloadComplete = false;
            // Must run first. It sets Constants.SYNC_HISTORY_ID, and every later history update of
            // this run targets that id.
            insertSyncHistory();
            // Read before login, so the download request asks for changes since the previous run's
            // recorded date.
            lastSyncronizationDate = mSynchronizationDataHelper.getLastSynchronizationDateForUser();
            // Tokens are stored per user under AccessToken_ followed by the user id. An empty
            // string is sent when none has been stored yet.
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

            CallRestAPIService restApiService = new CallRestAPIService();
            // The login reply carries the user status, a possibly new token, the sync interval and
            // the additional-data request fields.
            String response = restApiService.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LoginToAPI/", ApiPrepration.getAccessTokenJsonData(true, currentAccessToken), false);
            // Gson returns null for an empty or null reply, and the else branch below treats that
            // as an unsuccessful sync.
            AccessToken token = new Gson().fromJson(response, AccessToken.class);

            if (token != null && token.getUserStatus() != null) {

                if (token.getUserStatus().equals("Valid")) {
                    // A refreshed token is persisted with commit, which writes synchronously, and
                    // then used for the rest of the run.
                    if (!currentAccessToken.equals(token.getAccessToken())) {
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, token.getAccessToken()).commit();
                        currentAccessToken = token.getAccessToken();
                    }

                    // The interval is stored per user before the listener is told, so the listener
                    // can read the new value.
                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, token.getSyncIntervalTime()).commit();
                    if (syncIntervalTime != null) syncIntervalTime.onLoginToAPICompleted();

                    // Kept in a field because getSynchronizationUploadJSONData reads it while
                    // building the payload.
                    AdditionalSyncDataRequire = token.getAdditionalSyncDataRequire();
                    try {
                        // delete queued entries of the user that are marked for resync
                        DatabaseManager.getInstance().openDatabase().delete("SynchronizationQueue", "Resync = 1 AND UserId = " + Constants.USER_ID, null);
                    } catch (Exception e) {
                        log.error(TAG + " " + e.getMessage());
                    } finally {
                        // Closed in finally so this openDatabase call is always paired with a
                        // close, even when the delete throws.
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    // The server asks for a date range to be queued again. generateSyncQueues runs
                    // only when both range ends are non-empty; the request id is kept either way.
                    if (AdditionalSyncDataRequire == 1) {
                        log.info(TAG + " : startSynchronization :  Additional Data Required => " + "generateSyncQueues from Date : " + token.getAdditionalSyncDataStartDate() + " to Date : " + token.getAdditionalSyncDataEndDate());
                        AdditionalSyncDataRequestId = token.getAdditionalSyncDataRequestId();
                        if (!TextUtils.isEmpty(token.getAdditionalSyncDataStartDate()) && !TextUtils.isEmpty(token.getAdditionalSyncDataEndDate())) {
                            generateSyncQueues(token.getAdditionalSyncDataStartDate(), token.getAdditionalSyncDataEndDate());
                        }
                    }

                    // Upload comes before download. The flag reset below must follow it, because
                    // the payload builder reads the flag.
                    uploadSynchronizationData();
                    // Cleared so a later payload from this instance does not repeat the
                    // additional-data request.
                    AdditionalSyncDataRequire = 0;
                    AdditionalSyncDataRequestId = "";
                    log.info(TAG, "Upload Successful");
                    App.info(TAG, "Upload Successful");
                    utility.writeDetailLogs(context, "Detailed Logs : Synchronization : ", "Upload Successful", 1);

                    // Runs even when the upload got no reply. The download reply is merged on its
                    // own, and the history status is written in insertDownloadedRecords.
                    downloadSynchronizationData();
                    log.info(TAG, "Download Successful");
                    App.info(TAG, "Download Successful");
                    utility.writeDetailLogs(context, "Detailed Logs : Synchronization : ", "Download Successful", 1);

                    // Ends the token's session. The reply is only logged, and the run counts as
                    // successful whatever it says.
                    response = restApiService.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LogoutFromAPI/", ApiPrepration.getAccessTokenJsonData(false, currentAccessToken), false);
                    log.info(TAG, "Expired Access Token Response : " + response);
                    App.info(TAG, "Expired Access Token Response : " + response);
                    return SYNCHRONIZATION_SUCCESSFUL;
                } else if (token.getUserStatus().equals("Deleted")) {
                    // The non-valid statuses return without touching the history row, so it keeps
                    // status 1 from insertSyncHistory.
                    return DELETED_USER;
                } else if (token.getUserStatus().equals("InValid")) {
                    return INVALID_USER;
                } else if (token.getUserStatus().equals("Locked")) {
                    return USER_LOKED;
                } else {
                    return UNKNOWN_ERROR;
                }
            } else {
                // A null token and a null status differ only in what is logged; both end as an
                // unsuccessful sync.
                if (token == null) {
                    log.debug(TAG + " AccessToken ->" + token);
                    App.debug("AccessToken ->" + token);
                }
                if (token != null && token.getUserStatus() == null) {
                    log.debug(TAG + " UserStatus ->" + token.getUserStatus());
                    App.debug("UserStatus ->" + token.getUserStatus());
                }
                // Failed logins mark the history row of this run through
                // Constants.SYNC_HISTORY_ID.
                mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
                return SYNCHRONIZATION_UNSUCCESSFUL;
            }
        } catch (Exception e) {
            // Any exception from network, parsing or database work lands here. The history row is
            // marked unsuccessful and 1 is returned, and isSyncRunning is still cleared in
            // finally.
            App.error(TAG, "startSynchronization " + e.getMessage());
            log.error(TAG + " startSynchronization " + Log.getStackTraceString(e));
            mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
            return SYNCHRONIZATION_UNSUCCESSFUL;
        } finally {
            isSyncRunning = false;
        }
    }

    /**
     * Upload-only form of startSynchronization. It does not check or set isSyncRunning, does not
     * persist a refreshed token or the interval, does not call the listener and ignores the
     * additional-data request. After uploading it finishes the history row through
     * updateSyncHistoryForUpload, because no download follows.
     */
    public int uploadSynchronizationRequest() {
        log.info(TAG, TAG + " Start");
        App.info(TAG, TAG + " Start");

        try {
            // Cleared as in startSynchronization. updateSyncHistoryForUpload marks the download
            // half done later.
            uploadComplete = false;
            downloadComplete = false;
            insertSyncHistory();
            // Read for parity with a full run. No download is sent here, so the value is not used
            // by this path.
            lastSyncronizationDate = mSynchronizationDataHelper.getLastSynchronizationDateForUser();
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

            CallRestAPIService restApiService = new CallRestAPIService();
            String response = restApiService.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LoginToAPI/", ApiPrepration.getAccessTokenJsonData(true, currentAccessToken), false);
            AccessToken token = new Gson().fromJson(response, AccessToken.class);

            if (token != null && token.getUserStatus() != null) {

                if (token.getUserStatus().equals("Valid")) {
                    // Kept in memory for this request only; the token stored in preferences is not
                    // updated here.
                    currentAccessToken = token.getAccessToken();

                    // AdditionalSyncDataRequire keeps whatever value an earlier run of this
                    // instance left, which is 0 after any completed upload.
                    uploadSynchronizationData();
                    log.info(TAG, "Upload Successful");
                    App.info(TAG, "Upload Successful");
                    // Writes the final history status, since no download will run to do it.
                    updateSyncHistoryForUpload();

                    // Logout uses the token returned by login, the same one the upload used.
                    response = restApiService.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LogoutFromAPI/", ApiPrepration.getAccessTokenJsonData(false, currentAccessToken), false);
                    log.info(TAG, "Expired Access Token Response : " + response);
                    App.info(TAG, "Expired Access Token Response : " + response);
                    return SYNCHRONIZATION_SUCCESSFUL;
                } else if (token.getUserStatus().equals("Deleted")) {
                    return DELETED_USER;
                } else if (token.getUserStatus().equals("InValid")) {
                    return INVALID_USER;
                } else if (token.getUserStatus().equals("Locked")) {
                    return USER_LOKED;
                } else {
                    return UNKNOWN_ERROR;
                }
            } else {
                if (token == null) {
                    log.debug(TAG + " AccessToken ->" + token);
                    App.debug("AccessToken ->" + token);
                }
                if (token != null && token.getUserStatus() == null) {
                    log.debug(TAG + " UserStatus ->" + token.getUserStatus());
                    App.debug("UserStatus ->" + token.getUserStatus());
                }
                // Same failure handling as startSynchronization: the history row of this run is
                // marked unsuccessful.
                mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
                return SYNCHRONIZATION_UNSUCCESSFUL;
            }
        } catch (Exception e) {
            log.error(TAG, "uploadSynchronizationRequest()" + e.getMessage());
            App.error("uploadSynchronizationRequest() - " + e.getMessage());
            // Any exception, including one inside the upload bookkeeping, marks the row
            // unsuccessful and returns 1.
            mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
            return SYNCHRONIZATION_UNSUCCESSFUL;
        }
    }

    /**
     * Finishes the history row when no download follows. Setting downloadComplete keeps the two
     * flags consistent. Status 5 or 4 is written only if uploadComplete is set, which happens when
     * the queue was empty or the server counts were processed. After a null upload reply nothing
     * is written and the row keeps status 1.
     */
    private void updateSyncHistoryForUpload() {
        downloadComplete = true;
        if (uploadComplete) {
            ContentValues values = new ContentValues();

            // Same values as the successCount and failedCount used for each table in
            // updateTableSyncHistoryDetail.
            if (uploadStatus)
                values.put("Status", 5);
            else
                values.put("Status", 4);

            mSynchronizationDataHelper.updateSyncHistory(values, Constants.SYNC_HISTORY_ID);
        }

    }

    /**
     * Inserts the history row for this run with the user id, a UTC start time and status 1, and
     * stores its id in the global Constants.SYNC_HISTORY_ID that every later history write of the
     * run uses.
     */
    private void insertSyncHistory() {

        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertSyncHistory : ", "Inside insertSyncHistory", 1);
        // The pattern has a T separator and milliseconds, for example 12:30:45.123 after the T.
        // The time zone is set to UTC, so the value does not depend on the device's zone.
        SimpleDateFormat sdfWithZSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());

        sdfWithZSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utc_time = sdfWithZSimpleDateFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("StartTime", utc_time);
        // status 1: synchronization in progress
        values.put("Status", 1);
        // Without the helper, SYNC_HISTORY_ID would keep the previous run's id; the constructor
        // always creates it.
        if (mSynchronizationDataHelper != null)
            Constants.SYNC_HISTORY_ID = mSynchronizationDataHelper.insertSyncHistory(values);
    }

    /**
     * Callback for code that reacts once login has stored a new sync interval. Only
     * startSynchronization calls it.
     */
    public interface SyncIntervalTime {
        void onLoginToAPICompleted();
    }

    /**
     * This Method is used to uploadSynchronizationData
     */
    private void uploadSynchronizationData() {
        // Snapshot of the per-table queue counts, taken before the payload is built.
        // updateTableSyncHistoryDetail later compares the server's counts with this map.
        HashMap<String, Integer> recordCounterMap = mSynchronizationDataHelper.getTableRecordCountMap();
        // Logs how many tables have queued records, not how many records there are.
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : uploadSynchronizationData : ", "recordCounterMap : " + recordCounterMap.size(), 1);
        // Starts true. Each table check in updateTableSyncHistoryDetail overwrites it, and an
        // empty queue leaves it true.
        uploadStatus = true;
        // History detail rows for each table are written before anything is sent, so the later
        // count updates have rows to change.
        mSynchronizationDataHelper.insertTableSyncHistoryDetail(recordCounterMap);

        // This first build only tests whether anything is queued; an empty string means the queue
        // is empty.
        String JSONString = getSynchronizationUploadJSONData();
        if (!TextUtils.isEmpty(JSONString)) {
            // Each of the five repairs rewrites SynchronizationQueue rows where one field's value
            // is not quoted. They change the database, not the string in hand.
            removeInvalidCommentData(JSONString);
            removeInvalidNoteData(JSONString);
            removeInvalidHowOftenTakenData(JSONString);
            removeInvalidMedicationNameData(JSONString);
            removeInvalidReasonForTakingData(JSONString);

            // Rebuild the payload after the queued records have been repaired
            JSONString = getSynchronizationUploadJSONData();
            // Type 0 is upload. A null reply means the request threw. In that case neither the
            // counts nor uploadComplete are updated, and the final status is not written by this
            // run.
            String response = sendSynchronizationRequestWithData(JSONString, 0);
            if (response != null) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : uploadSynchronizationData : ", "response : not null", 1);
                // Matches the server's per-table counts against the snapshot and deletes the queue
                // rows of fully confirmed tables.
                updateTableSyncHistoryDetail(response, recordCounterMap);
            } else {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : uploadSynchronizationData : ", "response : null", 1);
            }
        } else {
            // An empty queue counts as a finished, successful upload, since uploadStatus is
            // already true.
            uploadComplete = true;
        }
    }

    /**
     * This method is used to downloadSynchronizationData
     */
    private void downloadSynchronizationData() {
        // The download request carries no records, only the last sync date, versions and device
        // information. The reply is merged by insertDownloadedRecords.
        String JSONString = getSynchronizationDownloadJSONData();
        // Type 1 is download. A null reply means the request threw, and nothing is merged.
        String response = sendSynchronizationRequestWithData(JSONString, 1);
        // Taken after the reply arrives, so download history rows record when merging started, not
        // when the request was sent.
        downloadStartTime = new Date();
        if (response != null) {
            utility.writeDetailLogs(context, "Detailed Logs : Synchronization : downloadSynchronizationData : ", "response : not null", 1);
            // Merging also writes the final history status once the upload half has finished.
            insertDownloadedRecords(response);
        } else {
            utility.writeDetailLogs(context, "Detailed Logs : Synchronization : downloadSynchronizationData : ", "response : null", 1);
        }
    }

    /**
     * Download-only sync for a guest: no login, no token, no upload. It returns 0 when the call
     * and merge finish and 1 when they throw. The guest sync date is saved only after the reply
     * has been merged, so a failed call asks for the same range next time.
     */
    public int synchronizeDownloadOnlyTables() {
        log.debug(TAG + " Guest Synchronization Start");
        App.debug(TAG + " Guest Synchronization Start");

        // No stored guest date yet, so the date from DatabaseManager is used.
        if (synchronizationPreferences.getString("LastSynchronizationDateForGuestUser", "").length() == 0) {
            lastSyncronizationDate = getLastSynchronizationDateForGuestUser();
        } else {
            lastSyncronizationDate = synchronizationPreferences.getString("LastSynchronizationDateForGuestUser", "");
        }
        log.debug(TAG + " Guest Last Synchronization Date :: " + lastSyncronizationDate);
        App.debug(TAG + "  Guest Last Synchronization Date :: " + lastSyncronizationDate);
        // Both upload flags are set so insertDownloadedRecords runs its completion block and posts
        // the deferred events. The guest checks there skip all history writes.
        this.uploadComplete = true;
        this.uploadStatus = true;

        String JSONString = "";
        // Platform version is sent as AN followed by the last release version.
        String currentPlateFormVersion = "AN" + mSynchronizationDataHelper.getLastReleaseVersion();
        // This text comes before the first property, so the result is a complete JSON object only
        // if it opens the object and ends with a comma when it adds properties of its own.
        JSONString = JSONString + mSynchronizationDataHelper.getDownloadRecordCounter();

        JSONString = JSONString + "\"SourcePlateform\":\"Android\"";
        // Uses the guest date chosen above, not the member history date.
        JSONString = JSONString + ",\"LastSyncDateForDownlaodTables\":\"" + lastSyncronizationDate + "\"";
        JSONString = JSONString + ",\"CurrentPlateformVersions\":\"" + currentPlateFormVersion + "\"";
        JSONString = JSONString + ",\"SourcePrefix\":\"" + Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "\"";
        // Fixed image source value sent by this client.
        JSONString = JSONString + ",\"ImageDownloadSource\":\"IPhone\"";

        // Closes the object. DeviceInfo is placed between quotes as is, so its text must not
        // contain a quote.
        JSONString = JSONString + ",\"DeviceInfo\":\"" + Utilities.getDeviceInfo(context) + '"' + "}";

        // Separate service class from the member download, called without a token.
        GetDownloadOnlyTables downloadGuestProcess = new GetDownloadOnlyTables();
        try {
            String response = downloadGuestProcess.callWebService(JSONString);
            // Gson yields null for a null or empty reply, and insertDownloadedRecords only logs
            // that case, so the method still returns 0 and stores a new date.
            insertDownloadedRecords(response);
            log.debug(TAG + " Guest Synchronization Completed");
            App.debug(TAG + " Guest Synchronization Completed");
            // Same UTC pattern as the history start time. The next guest run sends this value back
            // as its last sync date.
            SimpleDateFormat dateFormatForSyncTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" + '.' + "SSS", Constants.getLocale());
            dateFormatForSyncTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            String syncTime = dateFormatForSyncTime.format(new Date());
            SharedPreferences.Editor editor = synchronizationPreferences.edit();
            editor.putString("LastSynchronizationDateForGuestUser", syncTime);
            // apply writes in the background, unlike the commit used for the token in
            // startSynchronization.
            editor.apply();
            return 0;
        } catch (Exception e) {
            log.error(TAG, "synchronizeDownloadOnlyTables()" + e.getMessage());
            App.error("synchronizeDownloadOnlyTables() - " + e.getMessage());
            // The stored guest date is left unchanged on failure.
            return 1;
        }
    }

    /**
     * Posts the payload with the current token; type 0 uploads and type 1 downloads. Exceptions
     * are logged and turned into a null return, which both callers treat as no reply.
     */
    private String sendSynchronizationRequestWithData(String JSONString, int type) {
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : sendSynchronizationRequestWithData : ", "Inside sendSynchronizationRequestWithData", 1);
        PostProcessSyncService request = new PostProcessSyncService();
        String response = null;
        try {
            // The whole payload goes to the debug log, which can be large for uploads with many
            // queued rows.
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
        // Finds queue rows whose RecordData mentions Comment but whose escaped Comment key is
        // neither null nor followed by a quote, meaning the value is bare. For each row it takes
        // the last escaped Comment key, reads its value up to the next comma or closing brace,
        // wraps it in escaped quotes and writes the row back.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The LIKE patterns search for the escaped form, a backslash and then a quote, because
        // RecordData holds JSON that is itself escaped as text. The first condition matches any
        // text containing Comment; the two NOT conditions drop null and already quoted values.
        String mQuery = "SELECT * FROM SynchronizationQueue where RecordData like '%Comment%' AND RecordData not like '%\\\"Comment\\\":null%' AND RecordData not like '%\\\"Comment\\\":\\\"%'";
        Cursor cursor = db.rawQuery(mQuery, null);
        // Rows are walked from last to first. moveToPrevious on the first row leaves the cursor
        // before the first row, which ends the loop.
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidCommentData : ", "Invalid Comment data found", 1);

                App.debug("Invalid Records : ", "" + cursor.getCount());
                // The table name is only used for the detail log.
                String tableName = cursor.getString(cursor.getColumnIndex("TableName"));
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : removeInvalidCommentData : ", "Invalid Comment data found for table : " + tableName, 1);

                String recordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                // The queue row id, used in the update below.
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                App.debug("RecordData : ", "" + recordData + " ID : " + id);
                int index = 0;
                int index1 = -1;
                // Scans every occurrence of the escaped key and keeps the start of the last one.
                // Starting each search at the previous hit plus 1 lets a found key be skipped.
                do {
                    index1 = recordData.indexOf("\\\"Comment\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of Comment", "" + index);
                // Skips the key itself: backslash, quote, Comment (7 letters), backslash, quote
                // and colon make 12 characters, so index now points at the value.
                index = index + 12;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                // The value runs to the first comma, or to the closing brace when it is the last
                // field. Example: after the key, the text abc,\"Id\":5} gives abc.
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                // replace changes every occurrence of the key with that exact value, so repeated
                // identical pairs are repaired together. Example: \"Comment\":abc becomes
                // \"Comment\":\"abc\".
                String finalString = recordData.replace("\\\"Comment\\\":" + incorrectString, "\\\"Comment\\\":\\\"" + incorrectString + "\\\"");
                App.debug("FinalString", "" + finalString);

                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", finalString);
                String whereClause = "ID = ?";
                // Writes the repaired text back to the same queue row, selected by its ID as a
                // bound argument.
                db.update("SynchronizationQueue", contentValues, whereClause, new String[]{String.valueOf(id)});
                cursor.moveToPrevious();
            }
        }
    }

    // Wraps unquoted Note values of queued records in quotes
    private void removeInvalidNoteData(String JSONString) {
        // Same repair as removeInvalidCommentData, for the Note field of queued records.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // LIKE '%Note%' also matches rows where Note is only part of a longer key or value; the
        // escaped-key conditions narrow the set to rows whose Note value is not null and not
        // quoted.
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
                    // Keeps the start of the last escaped Note key in the record.
                    index1 = recordData.indexOf("\\\"Note\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of Note", "" + index);
                // The escaped key \"Note\": is 9 characters: backslash, quote, four letters,
                // backslash, quote, colon.
                index = index + 9;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                // Text between the key and the next comma, or the closing brace when Note is the
                // last field.
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                // Wraps the bare value in escaped quotes wherever that exact key and value pair
                // occurs.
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
        // Same repair for ReasonForTaking values of queued records.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Rows whose escaped ReasonForTaking value is null or already quoted are left out by the
        // two NOT conditions.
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
                    // Keeps the start of the last escaped ReasonForTaking key.
                    index1 = recordData.indexOf("\\\"ReasonForTaking\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of ReasonForTaking", "" + index);
                // The escaped key is 20 characters: 2 for the leading backslash and quote, 15 for
                // ReasonForTaking, 2 for the closing backslash and quote, 1 for the colon.
                index = index + 20;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                // A value such as 5 days becomes the quoted string 5 days inside the escaped JSON.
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
        // Same repair for MedicationName values of queued records.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Selects rows where the escaped MedicationName value is present but neither null nor
        // quoted.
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
                    // Keeps the start of the last escaped MedicationName key.
                    index1 = recordData.indexOf("\\\"MedicationName\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of MedicationName", "" + index);
                // The escaped key is 19 characters: 14 letters of MedicationName plus backslash,
                // quote, backslash, quote and colon.
                index = index + 19;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                // Every occurrence of that exact bare pair is quoted in one call.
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
        // Same repair for HowOftenTaken values of queued records. It runs third in
        // uploadSynchronizationData, after the Comment and Note repairs.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Rows with a null or already quoted escaped HowOftenTaken value are left out.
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
                    // Keeps the start of the last escaped HowOftenTaken key.
                    index1 = recordData.indexOf("\\\"HowOftenTaken\\\":", index1 + 1);
                    if (index1 == -1) {
                        break;
                    } else {
                        index = index1;
                    }
                } while (true);
                App.debug("Index of HowOftenTaken", "" + index);
                // The escaped key is 18 characters: 13 letters of HowOftenTaken plus backslash,
                // quote, backslash, quote and colon.
                index = index + 18;
                String updatedRecord = recordData.substring(index);
                App.debug("UpdatedRecord", "" + updatedRecord);
                int j = updatedRecord.indexOf(",");
                if (j == -1)
                    j = updatedRecord.indexOf("}");
                String incorrectString = updatedRecord.substring(0, j);
                App.debug("incorrectString", "" + incorrectString);
                // A bare value such as 2 is rewritten to the escaped quoted form.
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
     * Builds the download request by string concatenation. It matches the guest payload plus
     * FinalIdentifier, IsAutomaticSync, ClientDateTime and exception_log. Values are placed
     * between quotes as they are.
     */
    private String getSynchronizationDownloadJSONData() {
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : getSynchronizationDownloadJSONData : ", "Inside getSynchronizationDownloadJSONData", 1);

        String JSONString = "";
        String currentPlateFormVersion = "AN" + mSynchronizationDataHelper.getLastReleaseVersion();
        // BACKGROUND_SYNC decides whether IsAutomaticSync is sent as 1 or 0.
        boolean isAutomaticSync = (Constants.BACKGROUND_SYNC ? Boolean.TRUE : Boolean.FALSE);
        // As in the guest payload, this text comes first and has to open the JSON object.
        JSONString = JSONString + mSynchronizationDataHelper.getDownloadRecordCounter();
        JSONString = JSONString + "\"SourcePlateform\":\"Android\"";
        JSONString = JSONString + ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
        JSONString = JSONString + ",\"SourcePrefix\":\"" + Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "\"";
        // Set at the start of the run; a null date would be sent as the text null.
        JSONString = JSONString + ",\"LastSyncDateForDownlaodTables\":\"" + lastSyncronizationDate + "\"";
        JSONString = JSONString + ",\"CurrentPlateformVersions\":\"" + currentPlateFormVersion + "\"";
        JSONString = JSONString + ",\"IsAutomaticSync\":" + (isAutomaticSync ? 1 : 0);
        // UTC time without T or milliseconds, from getClientDateTime.
        JSONString = JSONString + ",\"ClientDateTime\":\"" + getClientDateTime() + "\"";
        JSONString = JSONString + ",\"ImageDownloadSource\":\"IPhone\"";
        // The uncaught-exception log text is placed inside the string value as is.
        JSONString = JSONString + ",\"exception_log\":\"" + Utilities.getUncaughtExceptionLog(context) + '"';
        JSONString = JSONString + ",\"DeviceInfo\":\"" + Utilities.getDeviceInfo(context) + '"' + "}";
        return JSONString;
    }

    /**
     * Wraps the queue's JSON array in the upload envelope. Example: a queue array [{...}] becomes
     * {"jsonDataRecordsList":[{...}],"FinalIdentifier":...,"SourcePlateform":"Android","DestinationPlateform":"Cloud"},
     * with the two additional-data fields before DestinationPlateform when requested. An empty
     * array gives an empty string, which callers read as nothing to upload.
     */
    private String getSynchronizationUploadJSONData() {
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : getSynchronizationUploadJSONData : ", "Inside getSynchronizationUploadJSONData" + ":AdditionalSyncDataRequire:" + AdditionalSyncDataRequire, 1);

        String JSONString = null;
        // Reads every queued record of the user as one JSON array text.
        JSONString = mSynchronizationDataHelper.getUploadRecordsFromSynchronizationQueue();
        // Asks for a collection after the possibly large queue text has been built; it is only a
        // hint to the runtime.
        System.gc();

        // Compared against the exact text [] that stands for an empty queue.
        if (!JSONString.equals("[]")) {

            JSONString = "{\"jsonDataRecordsList\":" + JSONString;
            JSONString = JSONString + ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
            JSONString = JSONString + ",\"SourcePlateform\":\"Android\"";

            // Set from the login reply in startSynchronization and cleared right after the upload,
            // so only that run's payload carries it.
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

    /*
	 * This method will update the details of synchronization History.
	 */

    private void updateTableSyncHistoryDetail(String strUploadedTableDetails,
                                             HashMap<String, Integer> userTableDetails) {
        // For each table where the server reports a positive count, compares it with the count
        // snapshot taken before the upload. Equal counts delete the table's queue rows and give
        // the detail row UploadStatus 5; unequal counts leave the queue alone and give 4. Tables
        // with count 0 are not touched. Every block overwrites uploadStatus, so it ends with the
        // result of the last table checked.
        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                "Inside updateTableSyncHistoryDetail", 1);

        // One end time for all tables, UTC with milliseconds, in the same format as the run's
        // start time.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateAndTime = mDateFormat.format(new Date());

        // Names of tables whose counts did not match, added in each failed branch.
        ArrayList<String> failedTableList = new ArrayList<String>();
        // The server reply parsed into per-table counts and an optional list of UUID changes.
        UploadDataCounts uploadedTableDetails = new Gson().fromJson(strUploadedTableDetails, UploadDataCounts.class);
        int totalCount = 0;

        // Values written to UploadStatus. The water and ECG blocks use
        // Enumeration.SyncUploadStatus values instead of these two numbers.
        Integer successCount = 5;
        Integer failedCount = 4;

        // User table: the map key, the queue name and the history name are all User.
        totalCount = uploadedTableDetails.getUserLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            // Equal counts mean the server confirmed every queued row of this table.
            if (uploadedTableDetails.getUserLastCount() == userTableDetails.get("User")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "User");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);

                // Queue rows of the table are deleted only on a full match, passing the user id
                // and Constants.lastSyncQueueID along with the table name.
                mSynchronizationDataHelper
                        .deleteRecordsFromSynchronizationQueue(
                                Constants.USER_ID, sync_user,
                                Constants.lastSyncQueueID);
                uploadStatus = true;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getUserLastCount : Success", 1);
            } else {
                // Mismatch: nothing is deleted, so the whole table stays queued and is sent again
                // on the next upload.
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "User");
                mContentValues.put("UploadStatus", failedCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                failedTableList.add("User");
                uploadStatus = false;
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateTableSyncHistoryDetail : ",
                        "getUserLastCount : Failed", 1);
            }
            // Both branches write the detail row, found by history id and table name.
            mSynchronizationDataHelper.updateSyncHistoryDetail(mContentValues,
                    Constants.SYNC_HISTORY_ID, sync_user);
        }

        // UserDevices: the map key, the queue name and the history name are all UserDevices.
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

        // Settings are counted under the key Settings; sync_SystemSettings holds the same text for
        // the queue and the history.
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

        // ASSettings block: key, queue and history names are all ASSettings.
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

        // GlucoseSettings block, with the same name in the map, the queue and the history.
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

        // TemperatureSettings block; the queue name comes from sync_TemperatureSettings, which
        // holds the same text.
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

        // DeviceClassDurationSettings block; sync_DeviceClassDuration holds the full table name
        // used in the queue and the history.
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

        // WaterSettings block. It writes Enumeration.SyncUploadStatus values in place of 5 and 4,
        // as do the WaterMeasurements, WaterDeviceSettings and ECG blocks.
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

        // WaterMeasurements has no sync_ field, so the name is written as a literal in all three
        // places.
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

        // WaterDeviceSettings block; the history name comes from sync_WaterDeviceSettings.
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
        // Scale rows are counted and deleted under ScaleMeasurement, singular, but the detail row
        // is written as ScaleMeasurements. The queue and history names differ here.
        totalCount = uploadedTableDetails.getScaleMeasurementLastCount();
        if (totalCount > 0) {
            ContentValues mContentValues;
            if (uploadedTableDetails.getScaleMeasurementLastCount() == userTableDetails
                    .get("ScaleMeasurement")) {
                mContentValues = new ContentValues();
                mContentValues.put("TableName", "ScaleMeasurements");
                mContentValues.put("UploadStatus", successCount);
                mContentValues.put("UploadEndTime", currentDateAndTime);
                // Deletes queue rows stored under ScaleMeasurement, the name the count map also
                // uses.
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

        // Glucose rows follow the same split: counted and deleted as GlucoseMeasurement, recorded
        // in history as GlucoseMeasurements.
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
        // TemperatureMeasurements uses the same name for the map, the queue and the history.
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
        // Measurements block. On the download side this table is filled from getBpMeasurement and
        // recorded under the same name.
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
        // Medication block. The failed branch logs before clearing uploadStatus; the end state is
        // the same as in the other blocks.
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
        // MeasurementMedicationRef block, with the same name in all three places.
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
        // DeviceClientDetails block; the count comes from getDeviceClienDetailsLastCount as that
        // getter is named.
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
        // DeviceClientRelationship block; the count comes from
        // getDeviceClienRelationShipLastCount.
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
        // ASMeasurementDetails block. The sync_ field supplies the name for the detail row, the
        // failed list, the queue and the history.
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
        // ASMeasurements block, named through sync_ASMeasurements throughout.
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
        // SleepDetails block, named through sync_SleepDetails throughout.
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
        // SleepMaster block, named through sync_SleepMaster throughout.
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
        // ASDeviceSettings block; the literal TableName and sync_ASDeviceSettings hold the same
        // text.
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

        // POMeasurements on the upload side. The download side records its history under
        // POMeasurement, singular.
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
        // MedicationTaken block; the queue name is a literal equal to sync_MedicationTaken.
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
        // GoalSettings block, written as a literal in all places.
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
        // PulseMeasurements block. Downloaded rows of this table go through
        // insertPulseAreaMeasurements.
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
        // AdvancedScaleSettings block, written as a literal in all places.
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
        // UserComments block; the queue name is sync_UserComments.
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
        // DeviceClassConfiguration block. Its queue rows can come from
        // generateSyncQueueForDeviceClassConfiguration during an additional-data run.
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
        // UserProfilePicture block, counted through getUserProfilePicLastCount.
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
        // The server sends old and new UUID pairs. They are applied to DeviceClientDetails, and
        // the cached BF800 user takes each pair in turn, so it ends with the last pair in the
        // list.
        if (uploadedTableDetails.getCloudUUIDList() != null && uploadedTableDetails.getCloudUUIDList().size() > 0) {
            App.debug(TAG, "CloudUUIDList found :: " + uploadedTableDetails.getCloudUUIDList().size());
            deviceDataHelper.updateDeviceClientDetailsForUUID(uploadedTableDetails.getCloudUUIDList());
            if (Constants.currentBF800User != null) {
                for (CloudUUID uuidtoUpdate : uploadedTableDetails.getCloudUUIDList()) {
                    Constants.currentBF800User.setUuid(uuidtoUpdate.getNewUUID());
                    Constants.currentBF800User.setOldUuid(uuidtoUpdate.getOldUUID());
                }
            }

        }
        // ECGMeasurements block, the last table checked, so it sets uploadStatus last whenever the
        // server reports ECG rows.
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
        // Set only after every table has been processed. insertDownloadedRecords or
        // updateSyncHistoryForUpload then writes the final status.
        uploadComplete = true;
    }


    /**
     * Writes the records received from the server into the local data store
     * and raises the matching update events afterwards.
     */
    private void insertDownloadedRecords(String downloadData) {
        // Each section below runs only when its list is present and non-empty. A partial response
        // therefore updates only the types it contains, always in this fixed order.
        SynchronizationResponse synchronizationResponse = null;
        // Collects which overview areas changed. It is posted once, in the completion block at the
        // end, and only when the upload half has finished too.
        OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
        try {
            Gson gson = new Gson();
            utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "Inside insertDownloadedRecords before JSON parsing", 1);
            // A parse failure leaves the reply null and is only logged; the method then takes the
            // else branch at the end and changes nothing.
            synchronizationResponse = gson.fromJson(downloadData, SynchronizationResponse.class);
        } catch (IllegalStateException ise) {
            // This catch also writes the raw reply text to the detail log; the general catch below
            // logs only the message.
            App.error(TAG, "insertDownloadedRecords():1" + ise.getMessage());
            log.error(TAG + " insertDownloadedRecords():1" + ise.getMessage());
            utility.writeDetailLogs(context, TAG + " Detailed Logs : insertDownloadedRecords : response=>"+downloadData, " error: "+ise.getMessage() ,1);
        } catch (Exception e) {
            App.error(TAG, "insertDownloadedRecords():1" + e.getMessage());
            log.error("insertDownloadedRecords():1" + e.getMessage());
        }
        if (synchronizationResponse != null) {
            // Only the first user entry is stored; the history count still uses the full list
            // size. A ParseException from the insert skips the history row but not the sections
            // that follow.
            if (synchronizationResponse.getUserDetails() != null && synchronizationResponse.getUserDetails().size() > 0) {
                try {
                    utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getUserDetails", 1);
                    mSynchronizationDataHelper.insertUserDetails(synchronizationResponse.getUserDetails().get(0));
                    if (!Constants.IS_GUEST) {
                        // Download history rows are written only for signed-in users; every
                        // section below repeats this guest check.
                        mSynchronizationDataHelper.insertSyncHistoryForDownload("User", synchronizationResponse.getUserDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                    }
                } catch (ParseException e) {
                    log.error(TAG, "insertDownloadedRecords():2" + e.getMessage());
                    App.error("insertDownloadedRecords():2" + e.getMessage());
                }
            }
            if (synchronizationResponse.getSettings() != null && synchronizationResponse.getSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getSettings", 1);
                // Stores the first settings entry, then reapplies the date formats from
                // Constants.DATE_FORMAT as it stands after the insert.
                mSynchronizationDataHelper.insertSettings(synchronizationResponse.getSettings().get(0));
                HMBaseViewBindingActivity.setDateFormats(Constants.DATE_FORMAT);
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("Settings", synchronizationResponse.getSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                overviewDataUpdateEvent.setSettingsUpdated(true);
                // Posted at once, unlike the overview event, which waits for the completion block.
                BleApi.getNotificationInstance().post(new UpdateOtherScreenEvent());
            }

            // The whole device list goes to the helper; its history is recorded under Devices.
            if (synchronizationResponse.getDevices() != null && synchronizationResponse.getDevices().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDevices", 1);
                mSynchronizationDataHelper.insertDevices(synchronizationResponse.getDevices());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("Devices", synchronizationResponse.getDevices().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Device list stored with its own helper call and recorded under sync_ObbetiaDevices.
            if (synchronizationResponse.getObbetiaDevices() != null && synchronizationResponse.getObbetiaDevices().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getObbetiaDevices", 1);
                mSynchronizationDataHelper.insertObbetiaDevices(synchronizationResponse.getObbetiaDevices());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_ObbetiaDevices, synchronizationResponse.getObbetiaDevices().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Relationships are stored before the client details that follow.
            if (synchronizationResponse.getDeviceClientRelationship() != null && synchronizationResponse.getDeviceClientRelationship().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClientRelationship", 1);
                mSynchronizationDataHelper.insertDeviceClientRelationship(synchronizationResponse.getDeviceClientRelationship());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_DeviceClientRelationship, synchronizationResponse.getDeviceClientRelationship().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Client details, recorded in history under sync_DeviceClientDetails.
            if (synchronizationResponse.getDeviceClientDetails() != null && synchronizationResponse.getDeviceClientDetails().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClientDetails", 1);
                mSynchronizationDataHelper.insertDeviceClientDetails(synchronizationResponse.getDeviceClientDetails());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_DeviceClientDetails, synchronizationResponse.getDeviceClientDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Settings sections only flag the overview event; they post no per-screen events.
            if (synchronizationResponse.getGlucoseSettings() != null && synchronizationResponse.getGlucoseSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getGlucoseSettings", 1);
                mSynchronizationDataHelper.insertGlucoseSetting(synchronizationResponse.getGlucoseSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("GlucoseSettings", synchronizationResponse.getGlucoseSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                overviewDataUpdateEvent.setGlucoseSettingsUpdated(true);
            }
            if (synchronizationResponse.getTemperatureSettings() != null && synchronizationResponse.getTemperatureSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getTemperatureSettings", 1);
                mSynchronizationDataHelper.insertTemperatureSetting(synchronizationResponse.getTemperatureSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("TemperatureSettings", synchronizationResponse.getTemperatureSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                overviewDataUpdateEvent.setTemperatureSettingsUpdated(true);
            }
            // Measurement sections raise the global redraw flags and post their gauge, graph
            // header and table events at once. Some types get more events in the completion block.
            if (synchronizationResponse.getTemperatureMeasurements() != null && synchronizationResponse.getTemperatureMeasurements().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getTemperatureMeasurements", 1);
                mSynchronizationDataHelper.insertTemperatureMeasurement(synchronizationResponse.getTemperatureMeasurements());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("TemperatureMeasurements", synchronizationResponse.getTemperatureMeasurements().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isTemperatureGraphNeedToUpdate = true;
                Constants.isTemperatureRecordAddedOrUpdated = true;
                Constants.UPDATE_TEMPERATURE_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdateTemperatureGaugeEvent());
                BleApi.getNotificationInstance().post(new UpdateTemperaturePortraitGraphHeaderEvent());
                BleApi.getNotificationInstance().post(new UpdateTemperatureDataTableEvent());
            }
            if (synchronizationResponse.getWaterSettings() != null && synchronizationResponse.getWaterSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getWaterSettings", 1);
                mSynchronizationDataHelper.insertWaterSetting(synchronizationResponse.getWaterSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("WaterSettings", synchronizationResponse.getWaterSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                overviewDataUpdateEvent.setWaterSettingsUpdated(true);
            }
            // Water measurements only set flags; no events are posted for them here.
            if (synchronizationResponse.getWaterMeasurements() != null && synchronizationResponse.getWaterMeasurements().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getWaterMeasurements", 1);
                mSynchronizationDataHelper.insertWaterMeasurement(waterDataHelper, synchronizationResponse.getWaterMeasurements());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("WaterMeasurements", synchronizationResponse.getWaterMeasurements().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isWaterGraphNeedToUpdate = true;
                Constants.isWaterRecordAddedOrUpdated = true;
                Constants.UPDATE_WATER_GUAGE = true;
            }
            if (synchronizationResponse.getWaterDeviceSettings() != null && synchronizationResponse.getWaterDeviceSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getWaterDeviceSettings", 1);
                // Needs both waterDataHelper and settingsDataHelper. Afterwards the cached DM20
                // water device settings are reloaded, so the cache matches what was just stored.
                mSynchronizationDataHelper.insertWaterDeviceSetting(waterDataHelper, settingsDataHelper, synchronizationResponse.getWaterDeviceSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_WaterDeviceSettings, synchronizationResponse.getWaterDeviceSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.DM20.getValue());
            }
            // Only the first activity sensor settings entry is used. It is copied, then applied
            // only if its GlobalTime is newer than that of the cached settings.
            if (synchronizationResponse.getAsSettings() != null && synchronizationResponse.getAsSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getAsSettings", 1);
                ActivitySensorSettings activitySensorSettings = parseActivitySensorSettingsFromJSONData(synchronizationResponse.getAsSettings().get(0));
                updateActivitySensorSettingsFromJSONData(activitySensorSettings);
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ASSettings", synchronizationResponse.getAsSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Duration settings, stored and recorded under DeviceClassDurationSettings.
            if (synchronizationResponse.getDeviceClassDurationSettings() != null && synchronizationResponse.getDeviceClassDurationSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClassDurationSettings", 1);
                mSynchronizationDataHelper.insertDeviceClassDuration(synchronizationResponse.getDeviceClassDurationSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassDurationSettings", synchronizationResponse.getDeviceClassDurationSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // The scale section also sets isScaleLandscapeGraphNeedToUpdate, so the completion
            // block posts the scale landscape graph event as well.
            if (synchronizationResponse.getScaleMeasurement() != null && synchronizationResponse.getScaleMeasurement().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getScaleMeasurement", 1);
                mSynchronizationDataHelper.insertScaleMeasurement(synchronizationResponse.getScaleMeasurement());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ScaleMeasurement", synchronizationResponse.getScaleMeasurement().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isGewichtGraphNeedToUpdate = true;
                Constants.isGewichtRecordAddedOrUpdated = true;
                Constants.isScaleLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_GEWICHT_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdateScaleGuageEvent());
                BleApi.getNotificationInstance().post(new UpdateScalePortraitGraphEvent());
                BleApi.getNotificationInstance().post(new UpdateScaleDataTableEvent());
                overviewDataUpdateEvent.setScaleDataUpdated(true);
            }
            // Records from getBpMeasurement are stored with insertMeasurements and recorded in
            // history as Measurements.
            if (synchronizationResponse.getBpMeasurement() != null && synchronizationResponse.getBpMeasurement().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getBpMeasurement", 1);
                mSynchronizationDataHelper.insertMeasurements(synchronizationResponse.getBpMeasurement());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("Measurements", synchronizationResponse.getBpMeasurement().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isBlutDruckGraphNeedToUpdate = true;
                Constants.isBlutDruckRecordAddedOrUpdated = true;
                Constants.isBPLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_BLUTDRUCK_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdateBloodPressureDataTableEvent());
                BleApi.getNotificationInstance().post(new UpdateBloodPressurePortraitGraphEvent());
                BleApi.getNotificationInstance().post(new UpdateBloodPressureGuageEvent());
            }
            // The history name POMeasurement differs from the POMeasurements used on the upload
            // side.
            if (synchronizationResponse.getPoMeasurements() != null && synchronizationResponse.getPoMeasurements().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getPoMeasurements", 1);
                mSynchronizationDataHelper.insertPOMeasurements(synchronizationResponse.getPoMeasurements());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("POMeasurement", synchronizationResponse.getPoMeasurements().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isPulsetGraphNeedToUpdate = true;
                Constants.isPulseRecordAddedOrUpdated = true;
                Constants.isPulseDataFragmentUpdate = true;
                Constants.UPDATE_PULSE_GUAGE = true;
                overviewDataUpdateEvent.setPulseOxiDataUpdated(true);
                BleApi.getNotificationInstance().post(new UpdatePulseOxiDataTableEvent());
                BleApi.getNotificationInstance().post(new UpdatePulseOxiGaugeEvent());
                BleApi.getNotificationInstance().post(new UpdatePortraitGraphHeaderEvent());
            }
            // Medication taken records are stored and recorded; no flags or events are raised.
            if (synchronizationResponse.getMedicationTaken() != null && synchronizationResponse.getMedicationTaken().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getMedicationTaken", 1);
                mSynchronizationDataHelper.insertMedicationTaken(synchronizationResponse.getMedicationTaken());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("MedicationTaken", synchronizationResponse.getMedicationTaken().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getGlucoseMeasurement() != null && synchronizationResponse.getGlucoseMeasurement().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getGlucoseMeasurement", 1);
                mSynchronizationDataHelper.insertGlucoseMeasurement(synchronizationResponse.getGlucoseMeasurement());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("GlucoseMeasurement", synchronizationResponse.getGlucoseMeasurement().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isGlucoseGraphNeedToUpdate = true;
                Constants.isGlucoseRecordAddedOrUpdated = true;
                Constants.isGlucoseLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_GLUCOSE_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdateGlucoseGuageEvent());
                BleApi.getNotificationInstance().post(new UpdateGlucosePortraitGraphEvent());
                BleApi.getNotificationInstance().post(new UpdateGlucoseDataTableEvent());
            }
            // Sets only isMedicationRecordAddedOrUpdated; the medication table events are posted
            // in the completion block.
            if (synchronizationResponse.getMedication() != null && synchronizationResponse.getMedication().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getMedication", 1);
                mSynchronizationDataHelper.insertMedications(synchronizationResponse.getMedication());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("Medication", synchronizationResponse.getMedication().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isMedicationRecordAddedOrUpdated = true;
            }

            // Master medications and the two lookup lists write no history rows and raise no
            // events.
            if (synchronizationResponse.getMedicationsMaster() != null && synchronizationResponse.getMedicationsMaster().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getMedicationsMaster", 1);
                mSynchronizationDataHelper.insertMasterMedication(synchronizationResponse.getMedicationsMaster());
            }
            if (synchronizationResponse.getLookupMaster() != null && synchronizationResponse.getLookupMaster().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getLookupMaster", 1);
                mSynchronizationDataHelper.insertLookupMaster(synchronizationResponse.getLookupMaster());
            }
            if (synchronizationResponse.getLookupDetails() != null && synchronizationResponse.getLookupDetails().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getLookupDetails", 1);
                mSynchronizationDataHelper.insertLookupDetails(synchronizationResponse.getLookupDetails());
            }
            // Runs on every parsed reply, even without lookup lists. Its own try keeps a failure
            // from stopping the remaining sections.
            try {
                commonDataHelper.updateLookUpDetailsForLanguages();
                commonDataHelper.updateLookUpDetailsForHMLanguages();
            } catch (Exception ex) {
                log.error(TAG, "insertDownloadedRecords:3--->unable to update LookUpDetailsForLanguages " + ex.getMessage());
                App.error("insertDownloadedRecords:3--->unable to update LookUpDetailsForLanguages " + ex.getMessage());
            }
            // Product overview rows and their details are stored as plain rows; the images are
            // fetched later in this method.
            if (synchronizationResponse.getProductOverview() != null && synchronizationResponse.getProductOverview().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getProductOverview", 1);
                mSynchronizationDataHelper.insertProductOverview(synchronizationResponse.getProductOverview());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverview", synchronizationResponse.getProductOverview().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }

            if (synchronizationResponse.getProductOverviewDetails() != null && synchronizationResponse.getProductOverviewDetails().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getProductOverviewDetails", 1);
                mSynchronizationDataHelper.insertProductOverviewDetails(synchronizationResponse.getProductOverviewDetails());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewDetails", synchronizationResponse.getProductOverviewDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // The BP, glucose and scale info lists are each stored and recorded under their own
            // history names.
            if (synchronizationResponse.getBpInfo() != null && synchronizationResponse.getBpInfo().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getBpInfo", 1);
                mSynchronizationDataHelper.insertBPInfo(synchronizationResponse.getBpInfo());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("BPInfo", synchronizationResponse.getBpInfo().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getGlucoseInfo() != null && synchronizationResponse.getGlucoseInfo().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getGlucoseInfo", 1);
                mSynchronizationDataHelper.insertGlucoseInfo(synchronizationResponse.getGlucoseInfo());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("GlucoseInfo", synchronizationResponse.getGlucoseInfo().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getScaleInfo() != null && synchronizationResponse.getScaleInfo().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getScaleInfo", 1);
                mSynchronizationDataHelper.insertScaleInfo(synchronizationResponse.getScaleInfo());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ScaleInfo", synchronizationResponse.getScaleInfo().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Legal information list, stored through insertLegalInformationList.
            if (synchronizationResponse.getLegalInformation() != null && synchronizationResponse.getLegalInformation().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getLegalInformation", 1);
                mSynchronizationDataHelper.insertLegalInformationList(synchronizationResponse.getLegalInformation());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("LegalInformation", synchronizationResponse.getLegalInformation().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // App configuration entries, recorded under AppConfig.
            if (synchronizationResponse.getAppConfig() != null && synchronizationResponse.getAppConfig().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getAppConfig", 1);
                mSynchronizationDataHelper.insertAppConfigSettings(synchronizationResponse.getAppConfig());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("AppConfig", synchronizationResponse.getAppConfig().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Activity data is merged only when headers and details both arrive; either list alone
            // skips this section. Both are normalised, then each header collects the details whose
            // ASMeasurementID equals its id, in a nested loop over all pairs.
            if (synchronizationResponse.getAsMeasurement() != null && synchronizationResponse.getAsMeasurement().size() > 0 &&
                    synchronizationResponse.getAsMeasurementDetails() != null && synchronizationResponse.getAsMeasurementDetails().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getAsMeasurement", 1);
                // Headers with an unparsable measurement date are dropped here, so their details
                // find no header and are not stored.
                ArrayList<ASMeasurement> measurementList = parseASMeasurement(synchronizationResponse.getAsMeasurement());
                ArrayList<ASMeasurementDetail> measurementDetailList = parseASMeasurementDetails(synchronizationResponse.getAsMeasurementDetails());
                for (ASMeasurement asMeasurement : measurementList) {
                    for (ASMeasurementDetail asMeasurementDetail : measurementDetailList) {
                        if (asMeasurementDetail.getASMeasurementID() == asMeasurement.getASMeasurementId()) {
                            asMeasurement.getASMeasurementDetails().add(asMeasurementDetail);
                        }
                    }
                }
                // The helper gets the assembled headers with their details. The flags and events
                // that follow do not depend on what it stored.
                activitySensorDataHelper.processASMeasurementsForSync(measurementList);
                Constants.isActivityGraphNeedToUpdate = true;
                Constants.isActivityRecordAddedOrUpdated = true;
                Constants.isActivityLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_ACTIVITY_GUAGE = true;
                BleApi.getNotificationInstance().post(new UpdateActivitySensorGuageEvent());
                BleApi.getNotificationInstance().post(new UpdateActivitySensorPortraitGraphEvent());
                BleApi.getNotificationInstance().post(new UpdateActivityDataTableEvent());
                overviewDataUpdateEvent.setActivityDataUpdated(true);
                if (!Constants.IS_GUEST) {
                    // Two history rows, one for headers and one for details, each with its raw
                    // list size.
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ASMeasurements", synchronizationResponse.getAsMeasurement().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ASMeasurementDetails", synchronizationResponse.getAsMeasurementDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Sleep merge. Details attach to masters by SleepMasterId. Each master is then
            // inserted, used as an update or skipped, depending on what exists locally and on
            // whose GlobalTime is newer.
            if (synchronizationResponse.getSleepMaster() != null && synchronizationResponse.getSleepMaster().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getSleepMaster", 1);
                ArrayList<SleepMeasurements> sleepMeasurements = parseSleepMeasurementsFromJSONData(synchronizationResponse.getSleepMaster());
                ArrayList<SleepDetails> sleepDetailsMeasurements = new ArrayList<>();
                // Details are optional; without them the masters are merged with empty detail
                // lists.
                if (synchronizationResponse.getSleepDetails() != null && synchronizationResponse.getSleepDetails().size() > 0) {
                    sleepDetailsMeasurements = parseSleepDetailMeasurementsFromJSONData(synchronizationResponse.getSleepDetails());
                    // Second pass over already normalised details. Their dates now have no T and
                    // GlobalTime is already 19 characters, so the copied values come back
                    // unchanged.
                    sleepDetailsMeasurements = parseSleepDetailMeasurementsFromJSONData(sleepDetailsMeasurements);
                }
                ArrayList<SleepMeasurements> insertableSleepMeasurements = new ArrayList<>();
                ArrayList<SleepMeasurements> mUpdatableSleepMearurements = new ArrayList<>();
                for (SleepMeasurements sleepMeasurement : sleepMeasurements) {
                    for (SleepDetails sleepMeasurementDetail : sleepDetailsMeasurements) {
                        if (sleepMeasurement.getSleepMasterId() == sleepMeasurementDetail.getSleepMasterId()) {
                            sleepMeasurement.getSleepDetails().add(sleepMeasurementDetail);
                        }
                    }
                    // Returns a time string for an existing local record from the same Source, or
                    // null when none exists.
                    String timeStamp = sleepDataHelper.checkMeasurementAlreadyExists(sleepMeasurement.getSource());
                    if (timeStamp != null) {
                        // Known source: action is taken only when the cloud copy is strictly
                        // newer; equal or older times leave the local record alone.
                        if (compareGlobalTime(timeStamp, sleepMeasurement.getGlobalTime())) {
                            // If the helper finds a conflicting local record with an id above 0,
                            // it is deleted and replaced only when the cloud copy is newer than it
                            // too. Without such a record, the cloud copy goes to the update list.
                            SleepMeasurements checkForCorrection = sleepDataHelper.checkDuplicateForUpdateWhileSync(sleepMeasurement);
                            if (checkForCorrection != null && checkForCorrection.getSleepMasterId() > 0) {
                                if (compareGlobalTime(checkForCorrection.getGlobalTime(), sleepMeasurement.getGlobalTime())) {
                                    sleepDataHelper.deleteSleepMeasurementForSync(checkForCorrection);
                                    insertableSleepMeasurements.add(sleepMeasurement);
                                }
                            } else {
                                mUpdatableSleepMearurements.add(sleepMeasurement);
                            }
                        }
                    } else {
                        // Unknown source. A duplicate found by the helper is replaced when the
                        // cloud copy is newer. Without a duplicate the record is inserted unless
                        // the cloud marks it deleted; for example, a deleted cloud master with no
                        // local counterpart is ignored.
                        SleepMeasurements sleepMeasure = sleepDataHelper.checkDuplicateForInsertWhileSync(sleepMeasurement);
                        if (sleepMeasure.getSleepMasterId() > 0) {
                            if (compareGlobalTime(sleepMeasure.getGlobalTime(), sleepMeasurement.getGlobalTime())) {
                                sleepDataHelper.deleteSleepMeasurementForSync(sleepMeasure);
                                insertableSleepMeasurements.add(sleepMeasurement);
                            }
                        } else {
                            if (!sleepMeasurement.isIsDeleted()) {
                                insertableSleepMeasurements.add(sleepMeasurement);
                            }
                        }
                    }
                }
                // Inserts and updates each post the full set of sleep events, so both sets can
                // fire in one run.
                if (insertableSleepMeasurements.size() > 0) {
                    sleepDataHelper.insertSleepMeasurementForSync(insertableSleepMeasurements);
                    Constants.isSleepGraphNeedToUpdate = true;
                    Constants.isSleepRecordAddedOrUpdated = true;
                    Constants.isSleepLandscapeGraphNeedToUpdate = true;
                    Constants.UPDATE_SLEEP_GUAGE = true;
                    Constants.isSleepTimelineGraphNeedToUpdate = true;
                    BleApi.getNotificationInstance().post(new UpdateSleepGuageEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepTimelineGraphEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepPortraitGraphEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepDataTableEvent());
                    overviewDataUpdateEvent.setSleepDataUpdated(true);
                }
                if (mUpdatableSleepMearurements.size() > 0) {
                    sleepDataHelper.updateSleepMeasurementForSync(mUpdatableSleepMearurements);
                    Constants.isSleepGraphNeedToUpdate = true;
                    Constants.isSleepRecordAddedOrUpdated = true;
                    Constants.isSleepLandscapeGraphNeedToUpdate = true;
                    Constants.UPDATE_SLEEP_GUAGE = true;
                    Constants.isSleepTimelineGraphNeedToUpdate = true;
                    BleApi.getNotificationInstance().post(new UpdateSleepGuageEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepTimelineGraphEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepPortraitGraphEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepDataTableEvent());
                    overviewDataUpdateEvent.setSleepDataUpdated(true);
                }
                // History counts use the raw list sizes, including masters that were skipped.
                if (!Constants.IS_GUEST) {
                    if (synchronizationResponse.getSleepMaster() != null) {
                        mSynchronizationDataHelper.insertSyncHistoryForDownload("SleepMaster", synchronizationResponse.getSleepMaster().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                    }
                    if (synchronizationResponse.getSleepDetails() != null) {
                        mSynchronizationDataHelper.insertSyncHistoryForDownload("SleepDetails", synchronizationResponse.getSleepDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                    }
                }
            }
            // Device class info and device class information each go through their own data
            // helper.
            if (synchronizationResponse.getDeviceClassInfo() != null && synchronizationResponse.getDeviceClassInfo().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClassInfo", 1);
                deviceClassInfoDataHelper.processDeviceClassInfoList(synchronizationResponse.getDeviceClassInfo());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassInfo", synchronizationResponse.getDeviceClassInfo().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getDeviceClassInformation() != null && synchronizationResponse.getDeviceClassInformation().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClassInformation", 1);
                deviceClassInformationDataHelper.processDeviceClassInformationList(synchronizationResponse.getDeviceClassInformation());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassInformation", synchronizationResponse.getDeviceClassInformation().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Merges each activity device's settings into the cached Constants settings. An entry
            // is inserted when there is no cached settings object or its GlobalTime is empty;
            // otherwise it updates the stored one only when its GlobalTime is strictly later. A
            // ParseException stops the remaining entries, because the try wraps the whole loop.
            if (synchronizationResponse.getAsDeviceSettings() != null && synchronizationResponse.getAsDeviceSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getAsDeviceSettings", 1);
                ArrayList<ASDeviceSettingsForSync> asDeviceSettingsListForSyncList;
                asDeviceSettingsListForSyncList = parseASDeviceSettingsForJsonData(synchronizationResponse.getAsDeviceSettings());
                // Uses the local time zone, unlike the UTC formats elsewhere. Both sides are
                // parsed the same way, so the comparison stays consistent.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                try {
                    for (ASDeviceSettingsForSync asDeviceSettingsForSyncData : asDeviceSettingsListForSyncList) {
                        // AW85, AS80 and the fallback branch, cached as AS81, always replace the
                        // cache with the received entry, even when the stored settings were not
                        // updated.
                        if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AW85.getValue()) {
                            if (Constants.currentUserAsDeviceSettingsForAW85 == null || Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime().equals("")) {
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                }
                            }
                            // The cache is rebuilt from the entry with convertFromSync.
                            Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSyncData);
                            utility.writeDetailLogs(context, "Detailed Log for AW85 : ", "AW85 MACAddress : " + Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAW85.getSource(), 1);
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS80.getValue()) {
                            if (Constants.currentUserAsDeviceSettingsForAS80 == null || Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime().equals("")) {
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                }
                            }
                            Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSyncData);
                            utility.writeDetailLogs(context, "Detailed Log for AS80 : ", "AS80 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS80.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS80.getSource(), 1);
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue()) {
                            // For AS98, AS95, AS87, AS97 and AS99, an alarm flag is set in the
                            // isDeviceAS95 file whenever settings are written. The cache and the
                            // MAC preference are refreshed only when something was written and the
                            // previous cache had a MAC address.
                            boolean isUpdatedAS98 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS98 == null || Constants.currentUserAsDeviceSettingsForAS98.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS98.getGlobalTime().equals("")) {
                                // The flag is committed before the insert, so it is stored even if
                                // the insert fails.
                                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS98 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS98.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS98 = true;
                                }
                            }
                            // Logs the cached values, which at this point are still those from
                            // before this entry.
                            if (Constants.currentUserAsDeviceSettingsForAS98 != null)
                                utility.writeDetailLogs(context, "Detailed Log for AS98 : ", "AS98 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS98.getSource(), 1);
                            // The cache is replaced with the received entry, and the MAC address
                            // and a disconnected-but-added flag are stored in
                            // ConnectionPreferences.
                            if (isUpdatedAS98 && Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS98 = new ASDeviceSettings().convertFromSyncAS98(asDeviceSettingsForSyncData);
                                sharedPreferences.edit().putString("as98_MACAdress", Constants.currentUserAsDeviceSettingsForAS98.getMACAddress()).commit();
                                sharedPreferences.edit().putBoolean("isDisconnectedButAdded", true).commit();
                            }
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue()) {
                            // AS95 follows the AS98 steps with its own alarm and MAC keys.
                            boolean isUpdatedAS95 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS95 == null || Constants.currentUserAsDeviceSettingsForAS95.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS95.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS95 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS95.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS95 = true;
                                }
                            }
                            if (Constants.currentUserAsDeviceSettingsForAS95 != null)
                                utility.writeDetailLogs(context, "Detailed Log for AS95 : ", "AS95 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS95.getSource(), 1);
                            if (isUpdatedAS95 && Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS95 = new ASDeviceSettings().convertFromSyncAS95(asDeviceSettingsForSyncData);
                                sharedPreferences.edit().putString("as95_MACAdress", Constants.currentUserAsDeviceSettingsForAS95.getMACAddress()).commit();
                                sharedPreferences.edit().putBoolean("isDisconnectedButAdded", true).commit();
                            }
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS87.getValue()) {
                            // AS87 uses its own preference keys and is converted with
                            // convertFromSyncAS95, as are AS97 and AS99.
                            boolean isUpdatedAS87 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS87 == null || Constants.currentUserAsDeviceSettingsForAS87.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS87.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS87 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS87.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS87 = true;
                                }
                            }
                            if (Constants.currentUserAsDeviceSettingsForAS87 != null)
                                utility.writeDetailLogs(context, "Detailed Log for AS87 : ", "AS87 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS87.getSource(), 1);
                            if (isUpdatedAS87 && Constants.currentUserAsDeviceSettingsForAS87 != null && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS87 = new ASDeviceSettings().convertFromSyncAS95(asDeviceSettingsForSyncData);
                                sharedPreferences.edit().putString("AS87_MACAdress", Constants.currentUserAsDeviceSettingsForAS87.getMACAddress()).commit();
                                sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", true).commit();
                            }
                            // Set for every AS87 entry, whether or not anything was written.
                            Constants.isResyncingAS87 = true;
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS97.getValue()) {
                            // AS97 follows the AS87 steps with AS97 keys and its own resync flag.
                            boolean isUpdatedAS97 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS97 == null || Constants.currentUserAsDeviceSettingsForAS97.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS97.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS97 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS97.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS97 = true;
                                }
                            }
                            if (Constants.currentUserAsDeviceSettingsForAS97 != null)
                                utility.writeDetailLogs(context, "Detailed Log for AS97 : ", "AS97 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS97.getSource(), 1);
                            if (isUpdatedAS97 && Constants.currentUserAsDeviceSettingsForAS97 != null && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS97 = new ASDeviceSettings().convertFromSyncAS95(asDeviceSettingsForSyncData);
                                sharedPreferences.edit().putString("AS97_MACAdress", Constants.currentUserAsDeviceSettingsForAS97.getMACAddress()).commit();
                                sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", true).commit();
                            }
                            // Set for every AS97 entry, like the AS87 flag above.
                            Constants.isResyncingAS97 = true;
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS99.getValue()) {
                            // AS99 writes with apply and checks the MAC address again after
                            // conversion.
                            boolean isUpdatedAS99 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS99 == null || Constants.currentUserAsDeviceSettingsForAS99.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS99.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS99 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS99.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS99 = true;
                                }
                            }
                            if (Constants.currentUserAsDeviceSettingsForAS99 != null)
                                utility.writeDetailLogs(context, "Detailed Log for AS99 : ", "AS99 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS99.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS99.getSource(), 1);
                            if (isUpdatedAS99 && Constants.currentUserAsDeviceSettingsForAS99 != null && Constants.currentUserAsDeviceSettingsForAS99.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS99 = new ASDeviceSettings().convertFromSyncAS95(asDeviceSettingsForSyncData);
                                if (sharedPreferences != null) {
                                    if (Constants.currentUserAsDeviceSettingsForAS99 != null && Constants.currentUserAsDeviceSettingsForAS99.getMACAddress() != null) {
                                        sharedPreferences.edit().putString("AS99_MACAdress", Constants.currentUserAsDeviceSettingsForAS99.getMACAddress()).apply();
                                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS99", true).apply();
                                    } else {
                                        // Here the cache or its MAC address is null, so the
                                        // expression is false and the flag is stored as false.
                                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS99", (Constants.currentUserAsDeviceSettingsForAS99 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress())) && (Constants.currentUserAsDeviceSettingsForAS99.getMACAddress().length() > 6)).apply();
                                    }
                                }
                            }
                            // Set for every AS99 entry.
                            Constants.isResyncingAS99 = true;
                        } else {
                            // Any device id not matched above is treated as AS81.
                            if (Constants.currentUserAsDeviceSettingsForAS81 == null || Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime().equals("")) {
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                }
                            }
                            Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSyncData);
                            utility.writeDetailLogs(context, "Detailed Log for AS81 : ", "AS81 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS81.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS81.getSource(), 1);
                        }
                        // Inside the loop, so one history row is written per entry, each with the
                        // full list size.
                        if (!Constants.IS_GUEST) {
                            mSynchronizationDataHelper.insertSyncHistoryForDownload("ASDeviceSettings", synchronizationResponse.getAsDeviceSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                        }
                    }
                } catch (ParseException e) {
                    log.error(TAG, "insertDownloadedRecords" + e.getMessage());
                    App.error("insertDownloadedRecords" + e.getMessage());
                }
            }
            // Each image is downloaded and saved by file name; see insertProductOverviewImageList.
            if (synchronizationResponse.getProductOverviewImageList() != null && synchronizationResponse.getProductOverviewImageList().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getProductOverviewImageList", 1);
                insertProductOverviewImageList(synchronizationResponse.getProductOverviewImageList());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewImageList", synchronizationResponse.getProductOverviewImageList().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Detail images are fetched the same way and saved with their own target.
            if (synchronizationResponse.getProductOverviewDetailsImageList() != null && synchronizationResponse.getProductOverviewDetailsImageList().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getProductOverviewDetailsImageList", 1);
                insertProductOverviewDetailsImageList(synchronizationResponse.getProductOverviewDetailsImageList());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewDetailsImageList", synchronizationResponse.getProductOverviewDetailsImageList().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Goal settings, recorded under GoalSettings.
            if (synchronizationResponse.getGoalSettings() != null && synchronizationResponse.getGoalSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getgetGoalSettings()", 1);
                mSynchronizationDataHelper.insertGoalSettings(synchronizationResponse.getGoalSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("GoalSettings", synchronizationResponse.getGoalSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }

            // User comments, recorded under UserComments.
            if (synchronizationResponse.getUserComments() != null && synchronizationResponse.getUserComments().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getUserComments", 1);
                mSynchronizationDataHelper.insertUserComments(synchronizationResponse.getUserComments());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("UserComments", synchronizationResponse.getUserComments().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }

            // Device class configuration rows, recorded under DeviceClassConfiguration.
            if( synchronizationResponse.getDeviceClassConfiguration()!=null && synchronizationResponse.getDeviceClassConfiguration().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getDeviceClassConfiguration",1 );
                mSynchronizationDataHelper.insertDeviceClassConfiguration(synchronizationResponse.getDeviceClassConfiguration());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassConfiguration",synchronizationResponse.getDeviceClassConfiguration().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
            }
            // Profile picture rows go through insertUserProfilePic.
            if( synchronizationResponse.getUserProfilePicture()!=null && synchronizationResponse.getUserProfilePicture().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getUserProfilePicture",1 );
                mSynchronizationDataHelper.insertUserProfilePic(synchronizationResponse.getUserProfilePicture());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("UserProfilePicture",synchronizationResponse.getUserProfilePicture().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
            }

            // Pulse area measurements set their own flags and post gauge, table and portrait graph
            // events at once.
            if( synchronizationResponse.getPulseMeasurements()!=null && synchronizationResponse.getPulseMeasurements().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getPulseMeasurements",1 );
                mSynchronizationDataHelper.insertPulseAreaMeasurements(synchronizationResponse.getPulseMeasurements());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("PulseMeasurements",synchronizationResponse.getPulseMeasurements().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
                Constants.isPulsetAreaGraphNeedToUpdate = true;
                Constants.isPulseAreaRecordAddedOrUpdated = true;
                Constants.isPulseAreaDataFragmentUpdate = true;
                Constants.UPDATE_PULSEAREA_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdatePulseAreaGaugeEvent());
                BleApi.getNotificationInstance().post(new UpdatePulseAreaDataTableEvent());
                BleApi.getNotificationInstance().post(new UpdatePulseAreaPortraitGraphEvent());

            }

            // Advanced scale settings are stored with no flags or events.
            if(synchronizationResponse.getAdvancedScaleSettings() !=null && synchronizationResponse.getAdvancedScaleSettings().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getAdvancedScaleSettings",1 );
                mSynchronizationDataHelper.insertAdvancedScaleSettings(synchronizationResponse.getAdvancedScaleSettings());

                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("AdvancedScaleSettings",synchronizationResponse.getAdvancedScaleSettings().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
            }

            // After inserting, manageEcgCorrection runs on the stored ECG data. Only flags are
            // set; no events are posted.
            if(synchronizationResponse.getEcgMeasurements()!= null && synchronizationResponse.getEcgMeasurements().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getEcgMeasurements",1 );
                mSynchronizationDataHelper.insertEcgMeasurement(synchronizationResponse.getEcgMeasurements());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("EcgMeasurements",synchronizationResponse.getEcgMeasurements().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
                Constants.isECGGraphNeedToUpdate = true;
                Constants.isECGRecordAddedOrUpdated = true;
                Constants.UPDATE_ECG_GUAGE = true;

                mSynchronizationDataHelper.manageEcgCorrection();

            }

            // Measurement and medication references, recorded under MeasurementMedicationRef.
            if(synchronizationResponse.getMeasurementMedicationRef() !=null && synchronizationResponse.getMeasurementMedicationRef().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getMeasurementMedicationRef",1 );
                mSynchronizationDataHelper.insertMeasurementMedicationRef(synchronizationResponse.getMeasurementMedicationRef());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("MeasurementMedicationRef",synchronizationResponse.getMeasurementMedicationRef().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
            }

            // The server's download record history is stored even for guests.
            if(synchronizationResponse.getObjSyncDownload()!=null ) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getObjSyncDownload", 1);
                mSynchronizationDataHelper.insertSyncRecordHistory(synchronizationResponse.getObjSyncDownload());
            }

            // Refreshes the cached device configurations from the updated tables for device ids
            // 19, 21 and 33. A missing relationship leaves the previous cache in place. Only 19
            // and 21 also reload their client details.
            if(deviceDataHelper != null){
                DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 19);
                if (deviceClientRelationship != null) {
                    Constants.BM85DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
                }
                DeviceClientRelationship deviceClientRelationMSC21 = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 21);
                if (deviceClientRelationMSC21 != null) {
                    Constants.BM75DeviceConfiguration = deviceClientRelationMSC21;
                    Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM75DeviceConfiguration.getId());
                }


                DeviceClientRelationship po60ClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 33);
                if (po60ClientRelationship != null) {
                    Constants.PO60DeviceConfiguration = po60ClientRelationship;
                }

            }

            // The download half is done. The final status and the deferred events need the upload
            // half too, which the guest path sets in advance.
            downloadComplete = true;
            if (uploadComplete) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "Upload & Download Completed", 1);
                if (!Constants.IS_GUEST) {
                    final ContentValues syncHistoryValues = new ContentValues();
                    // Status 5 when the last upload check succeeded and 4 otherwise, the same
                    // values the per-table detail rows use.
                    if (uploadStatus) {
                        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "Upload : Successful", 1);
                        syncHistoryValues.put("Status", Integer.valueOf(5));
                    } else {
                        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "Upload : Failed", 1);
                        syncHistoryValues.put("Status", Integer.valueOf(4));
                    }
                    mSynchronizationDataHelper.updateSyncHistory(syncHistoryValues, Constants.SYNC_HISTORY_ID);
                }
                // The overview event carries the area flags set in the sections above.
                BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
                // These flags are global and this method never clears them, so a flag left set
                // from earlier also triggers its events here.
                if(Constants.isMedicationRecordAddedOrUpdated) {
                    BleApi.getNotificationInstance().post(new UpdateMedicationDataTableEvent());
                    BleApi.getNotificationInstance().post(new UpdateMedicationDataLandscapeTableEvent());
                }
                if(Constants.isGewichtRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateScaleDataLandscapeTableEvent());
                    // The landscape graph event needs its own flag, which the scale section sets
                    // together with the record flag.
                    if(Constants.isScaleLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateScaleLandscapeGraphEvent());
                    }
                }

                if(Constants.isBlutDruckRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateBloodPressureDataLandscapeTableEvent());
                    // The blood pressure landscape graph is posted when the measurement section
                    // set isBPLandscapeGraphNeedToUpdate.
                    if(Constants.isBPLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateBloodPressureLandscapeGraphEvent());
                    }
                }

                if(Constants.isGlucoseRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateGlucoseDataLandscapeTableEvent());
                    // Forced true just before the check, so glucose always posts its landscape
                    // graph event when its record flag is set.
                    Constants.isGlucoseLandscapeGraphNeedToUpdate = true;
                    if(Constants.isGlucoseLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateGlucoseLandscapeGraphEvent());
                    }
                }

                if(Constants.isActivityRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateActivitySensorDataLandscapeTableEvent());
                    // Activity landscape events, driven by the flags set in the activity merge.
                    if(Constants.isActivityLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateActivitySensorLandscapeGraphEvent());
                    }
                }

                if(Constants.isSleepRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateSleepDataLandscapeTableEvent());
                    // Sleep landscape events follow any sleep insert or update of this run.
                    if(Constants.isSleepLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateSleepLandscapeGraphEvent());
                    }
                }

                // Pulse uses isPulsetGraphNeedToUpdate, the flag set by the PO section, to decide
                // on the landscape graph.
                if(Constants.isPulseRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdatePulseDataLandscapeTableEvent());
                    if(Constants.isPulsetGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdatePulseLandscapeGraphEvent());
                    }
                }
            }
        } else {
            // Reached when the reply was null or could not be parsed.
            log.debug(TAG + " insertDownloadedRecords -> downloadData" + " : " + "null");
            App.debug("insertDownloadedRecords -> downloadData" + " : " + "null");
        }
    }

	/**
	 * Downloads each URL as a bitmap and saves it under the text after the last slash, passing
	 * ProductOverviewImages as the target. A name without .png gets it appended, so a/b/chart is
	 * saved as chart.png. A failed download is logged, that image is skipped and the rest of the
	 * list continues.
	 */
	private void insertProductOverviewImageList(
			ArrayList<String> productImageList) {
		for (int i = 0; i < productImageList.size(); i++) {
			ProductOverviewImages productOverviewImages = new ProductOverviewImages();
			String productOverviewImageURL = productImageList.get(i);
			// Uses contains, not endsWith, so a URL with .png anywhere in it is left as it is.
			if (!productOverviewImageURL.contains(".png")) {
				productOverviewImageURL += ".png";
			}
			Bitmap bmpProductOverviewImage = null;
			try {
				bmpProductOverviewImage = productOverviewImages
						.getBitmapFromURL(productOverviewImageURL);
			} catch (Exception e) {
				log.error(TAG, "insertProductOverviewImageList()"
						+ e.getMessage());
				App.error("insertProductOverviewImageList() - " + e.getMessage());
			}
			// lastIndexOf returns -1 when there is no slash, and -1 + 1 gives 0, so the whole text
			// becomes the name.
			final String imageName = productOverviewImageURL
					.substring(productOverviewImageURL
							.lastIndexOf('/') + 1);
			// Nothing is saved when the download returned null or threw.
			if (bmpProductOverviewImage != null) {
				productOverviewImages.saveBitmap(context,
						bmpProductOverviewImage, imageName,
						"ProductOverviewImages");
			}
		}
	}

	/**
	 * Same download and save steps for detail images, saved with ProductOverviewDetailImages as
	 * the target.
	 */
	private void insertProductOverviewDetailsImageList(
			ArrayList<String> productDetailsImageList) {
		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertProductOverviewDetailsImageList : ", "Inside insertProductOverviewDetailsImageList", 1);
		
		for (int i = 0; i < productDetailsImageList.size(); i++) {
			ProductOverviewImages productOverviewDetailImages = new ProductOverviewImages();
			String productDetailImageURL = productDetailsImageList.get(i);
			// Appends .png as the overview list does.
			if (!productDetailImageURL.contains(".png")) {
				productDetailImageURL += ".png";
			}
			Bitmap bmpProductDetailImages = null;
			try {
				bmpProductDetailImages = productOverviewDetailImages
						.getBitmapFromURL(productDetailImageURL);
			} catch (Exception e) {
				log.error(TAG, "insertProductOverviewDetailsImageList()"
						+ e.getMessage());
				App.error("insertProductOverviewDetailsImageList() - " + e.getMessage());
			}
			// The file name is the text after the last slash of the possibly extended URL.
			final String productDetailImageName = productDetailImageURL
					.substring(productDetailImageURL
							.lastIndexOf('/') + 1);
			if (bmpProductDetailImages != null) {
				productOverviewDetailImages.saveBitmap(context,
						bmpProductDetailImages, productDetailImageName,
						"ProductOverviewDetailImages");
			}
		}
	}

	/**
	 * Date used by the guest sync when no guest date is stored yet; it comes from DatabaseManager.
	 */
	private String getLastSynchronizationDateForGuestUser() {
		
		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : getLastSynchronizationDateForGuestUser : ", "Inside getLastSynchronizationDateForGuestUser", 1);
		
		String lastDate = DatabaseManager.getLastDBSyncDate();
		log.info(TAG, "Last " + TAG + " Date: " + lastDate);
		App.info(TAG, "Last " + TAG + " Date: " + lastDate);
		return lastDate;
	}

	/**
	 * Adds up the row counts returned by deleteFailedTableRecords for each listed table, passing
	 * the same minimum and last queue id each time. Example: counts 3 and 2 return 5; an empty
	 * list returns 0.
	 */
	private int deleteSynchronizationQueueHistory(int minRows, ArrayList<String> tableNameList) {
		int i = 0;
		for (String tableName : tableNameList) {
			i+=mSynchronizationDataHelper.deleteFailedTableRecords(minRows, tableName,
					Constants.lastSyncQueueID);
		}
		return i;
	}

	/**
	 * Current UTC time as yyyy-MM-dd HH:mm:ss, without T or milliseconds, for the download
	 * request's ClientDateTime field.
	 */
	private String getClientDateTime() {
		
		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : getClientDateTime : ", "Inside getClientDateTime", 1);
		
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/**
	 * Applies downloaded activity sensor settings only when their GlobalTime is later than that of
	 * Constants.currentUserActivitySensorSettings. It then reloads the cache from the database, so
	 * the cache reflects the stored row. Both times are parsed as UTC, to the second.
	 */
	private void updateActivitySensorSettingsFromJSONData(
			ActivitySensorSettings activitySensorSettings) {
		
		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateActivitySensorSettingsFromJSONData : ", "Inside updateActivitySensorSettingsFromJSONData", 1);
		
		Date currentDate = null;
		Date serverDate = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			currentDate = dateFormat
					.parse(Constants.currentUserActivitySensorSettings
							.getGlobalTime());
			serverDate = dateFormat.parse(activitySensorSettings
					.getGlobalTime());
		} catch (ParseException e) {
			log.error(TAG, "insertActivitySensorSettings()" + e.getMessage());
			App.error("insertActivitySensorSettings() - " + e.getMessage());
		}
		// Strictly later only: equal times keep the local settings.
		if (serverDate.getTime() > currentDate.getTime()) {
			if (settingsDataHelper != null) {
				settingsDataHelper
						.updateASSettingsForSync(activitySensorSettings);
				// The cache is reloaded by user id rather than taken from the downloaded object.
				Constants.currentUserActivitySensorSettings = settingsDataHelper
						.getActivitySensorSettingsForUser(Constants.USER_ID);
			}
		}
	}

	/**
	 * Builds copies of downloaded activity headers for local storage. Dates are converted from the
	 * T format to the database format with a space, the owner is set to the current user, and zero
	 * goal values are filled from the current settings. A header whose measurement date cannot be
	 * parsed is dropped.
	 */
	private ArrayList<ASMeasurement> parseASMeasurement(
			ArrayList<ASMeasurement> aSMeasurementList) {

		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : parseASMeasurement : ", "Inside parseASMeasurement", 1);
		
		ArrayList<ASMeasurement> updatedList = new ArrayList<ASMeasurement>();
		// Parse with the T pattern, store with a space: 12:30:45 after the T becomes 12:30:45
		// after a space, with the date part unchanged.
		SimpleDateFormat parseSdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		SimpleDateFormat dbsdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		for (ASMeasurement asMeasurement : aSMeasurementList) {
			ASMeasurement updatedASMeasurement = new ASMeasurement();
			updatedASMeasurement.setASMeasurementId(asMeasurement
					.getASMeasurementId());
			// Every record is assigned to the signed-in user, whatever user id the server sent.
			int asUserId = Constants.USER_ID;
			updatedASMeasurement.setUserId(asUserId);
			try {
				Date measurementDate = parseSdf.parse(asMeasurement
						.getMeasurementDate());
				String dbMeasurementDate = dbsdf.format(measurementDate);
				updatedASMeasurement.setMeasurementDate(dbMeasurementDate);
			} catch (ParseException e) {
				App.error(TAG, "parseASMeasurement:1" + e.getMessage() + ", "+e.getCause());
				log.error("parseASMeasurement:1 MeasurementDate:"+asMeasurement.getMeasurementDate()+", error:"+e.getMessage()+", "+e.getCause());
				// Skips the whole header, so it never reaches the returned list.
				continue;
			}
			// A non-zero DailyCalConsumption decides, but the value stored is DailyKKcal.
			if (asMeasurement.getDailyCalConsumption() != 0) {
				updatedASMeasurement.setDailyCalConsumption(asMeasurement.getDailyKKcal());
			}

			updatedASMeasurement.setFatBurntGram(asMeasurement
					.getFatBurntGram());
			updatedASMeasurement.setFatBurntOunce(asMeasurement
					.getFatBurntOunce());
			updatedASMeasurement.setSmileLevel(asMeasurement
					.getSmileLevel());
			updatedASMeasurement.setTotalDuration(asMeasurement
					.getTotalDuration());
			updatedASMeasurement.setTotalNormalDuration(asMeasurement
					.getTotalNormalDuration());
			updatedASMeasurement.setTotalIntensiveDuration(asMeasurement
					.getTotalIntensiveDuration());
			updatedASMeasurement.setTotalSteps(asMeasurement
					.getTotalSteps());
			updatedASMeasurement.setTotalStepsWalked(asMeasurement
					.getTotalStepsWalked());
			updatedASMeasurement.setTotalStepsRun(asMeasurement
					.getTotalStepsRun());
			updatedASMeasurement.setTotalDistanceKm(asMeasurement
					.getTotalDistanceKm());
			updatedASMeasurement.setTotalNormalDistanceKm(asMeasurement
					.getTotalNormalDistanceKm());
			updatedASMeasurement
					.setTotalIntensiveDistanceKm(asMeasurement
							.getTotalIntensiveDistanceKm());
			updatedASMeasurement.setTotalDistanceMiles(asMeasurement
					.getTotalDistanceMiles());
			updatedASMeasurement.setTotalNormalDistanceMiles(asMeasurement
					.getTotalNormalDistanceMiles());
			updatedASMeasurement
					.setTotalIntensiveDistanceMiles(asMeasurement
							.getTotalIntensiveDistanceMiles());
			updatedASMeasurement
					.setStrideWalkCm(asMeasurement.getStrideWalkCm());
			updatedASMeasurement.setStrideRunCm(asMeasurement
					.getStrideRunCm());
			if (asMeasurement.getComment() != null) {
				updatedASMeasurement.setComment(asMeasurement.getComment());
			}
			updatedASMeasurement.setDeviceId(asMeasurement.getDeviceId());
			// Zero counts as missing. BMR, Goal, GoalUnit and CalorieGoal fall back to the current
			// settings; for example, Goal 0 with a cached goal of 8000 stores 8000.
			if (asMeasurement.getBMR() != 0) {
				updatedASMeasurement.setBMR(asMeasurement.getBMR());
			} else {
				updatedASMeasurement
						.setBMR(Constants.currentUserActivitySensorSettings
								.getBMR());
			}
			if (asMeasurement.getGoal() != 0) {
				updatedASMeasurement.setGoal(asMeasurement.getGoal());
			} else {
				updatedASMeasurement
						.setGoal(Constants.currentUserActivitySensorSettings
								.getGoal());
			}
			if (asMeasurement.getGoalUnit() != 0) {
				updatedASMeasurement.setGoalUnit(asMeasurement.getGoalUnit());
			} else {
				updatedASMeasurement
						.setGoalUnit(Constants.currentUserActivitySensorSettings
								.getGoalUnit());
			}
			if (asMeasurement.getCalorieGoal() != 0) {
				updatedASMeasurement.setCalorieGoal(asMeasurement.getCalorieGoal());
			} else {
				updatedASMeasurement
						.setCalorieGoal(Constants.currentUserActivitySensorSettings
								.getCalorieGoal());
			}
			updatedASMeasurement.setIsPartiallyTransferData(asMeasurement
					.isIsPartiallyTransferData());
			// Optional dates stay unset when absent; a bad value is logged and left unset without
			// dropping the header.
			if (asMeasurement.getCreatedDate() != null) {
				try {
					Date measurementDate = parseSdf.parse(asMeasurement
							.getCreatedDate());
					String dbMeasurementDate = dbsdf.format(measurementDate);
					updatedASMeasurement.setCreatedDate(dbMeasurementDate);
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:2" + e.getMessage() + ", "+e.getCause());
					log.error("parseASMeasurement:2 CreatedDate:"+asMeasurement.getCreatedDate()+", error:"+e.getMessage()+", "+e.getCause());
				}
			}
			if (asMeasurement.getUpdatedDate() != null) {
				try {
					Date measurementDate = parseSdf.parse(asMeasurement
							.getUpdatedDate());
					String dbMeasurementDate = dbsdf.format(measurementDate);
					updatedASMeasurement.setUpdatedDate(dbMeasurementDate);
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:3" + e.getMessage() + ", "+e.getCause());
					log.error("parseASMeasurement:3 UpdatedDate:"+asMeasurement.getUpdatedDate()+", error:"+e.getMessage()+", "+e.getCause());
				}
			}
			updatedASMeasurement.setIsDeleted(asMeasurement.isIsDeleted());
			updatedASMeasurement.setRevision(asMeasurement.getRevision());

			// The deleted date may come in either format. The T pattern is tried first and the
			// database pattern second.
			if (asMeasurement.getDeletedDate() != null) {
				try {
					Date measurementDate = parseSdf.parse(asMeasurement
							.getDeletedDate());
					String dbMeasurementDate = dbsdf.format(measurementDate);
					updatedASMeasurement.setDeletedDate(dbMeasurementDate);
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:4" + e.getMessage());
					log.error("parseASMeasurement:4 DeletedDate:"+asMeasurement.getDeletedDate()+", error:"+e.getMessage());
					// The deleted date may already be in the database format
					try {
						Date measurementDate = dbsdf.parse(asMeasurement
								.getDeletedDate());
						String dbMeasurementDate = dbsdf.format(measurementDate);
						updatedASMeasurement.setDeletedDate(dbMeasurementDate);
					} catch (ParseException e1) {
						App.error(TAG, "parseASMeasurement:5" + e1.getMessage() + ", "+e1.getCause());
						log.error("parseASMeasurement:5 DeletedDate:"+asMeasurement.getDeletedDate()+", error:"+e1.getMessage()+", "+e1.getCause());
					}
				}
			}
			if (asMeasurement.getGlobalTime() != null) {
				// The first 19 characters keep yyyy-MM-ddTHH:mm:ss and drop fractions or zone
				// text, so the text must be at least 19 characters long.
				updatedASMeasurement.setGlobalTime(asMeasurement.getGlobalTime().substring(0, 19));
			}
			if (asMeasurement.getSource() != null) {
				updatedASMeasurement.setSource(asMeasurement.getSource());
			}
			
			if (asMeasurement.getUpdatedSource() != null) {
				updatedASMeasurement.setUpdatedSource(asMeasurement.getUpdatedSource());
			}
			updatedList.add(updatedASMeasurement);
		}
		return updatedList;
	}

	/**
	 * Same conversion for detail rows. The detail ids and ASMeasurementID are kept so
	 * insertDownloadedRecords can attach each detail to its header; the owner is set to the
	 * current user.
	 */
	private ArrayList<ASMeasurementDetail> parseASMeasurementDetails(
			ArrayList<ASMeasurementDetail> aSMeasurementDetailList) {
		ArrayList<ASMeasurementDetail> updatedList = new ArrayList<ASMeasurementDetail>();
		SimpleDateFormat parseSdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		SimpleDateFormat dbsdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		for (ASMeasurementDetail asMeasurementDetail : aSMeasurementDetailList) {
			ASMeasurementDetail updatedASMeasurementDetail = new ASMeasurementDetail();

			updatedASMeasurementDetail
					.setASMeasurementDetailId(asMeasurementDetail
							.getASMeasurementDetailId());
			updatedASMeasurementDetail.setASMeasurementID(asMeasurementDetail
					.getASMeasurementID());
			// Details are assigned to the signed-in user, as the headers are.
			updatedASMeasurementDetail.setUserId(Constants.USER_ID);
			Date measurementDate = null;
			try {
				measurementDate = parseSdf.parse(asMeasurementDetail
						.getMeasurementDate());
			} catch (ParseException e) {
				App.error(TAG, "parseASMeasurement:5" + e.getMessage());
				log.error("parseASMeasurement:5" + e.getMessage());
			}
			String dbMeasurementDate = dbsdf.format(measurementDate);
			updatedASMeasurementDetail
					.setMeasurementDate(dbMeasurementDate);
			// The measurement time is read from MeasurementTimeWithDate and stored as
			// MeasurementTime in the space format.
			Date measurementTime = null;
			try {
				measurementTime = parseSdf.parse(asMeasurementDetail
						.getMeasurementTimeWithDate());
			} catch (ParseException e) {
				App.error(TAG, "parseASMeasurement:6" + e.getMessage());
				log.error("parseASMeasurement:6" + e.getMessage());
			}
			String dbMeasurementTime = dbsdf.format(measurementTime);
			updatedASMeasurementDetail
					.setMeasurementTime(dbMeasurementTime);
			updatedASMeasurementDetail.setNormalDuration(asMeasurementDetail
					.getNormalDuration());
			updatedASMeasurementDetail
					.setIntensiveDuration(asMeasurementDetail
							.getIntensiveDuration());
			updatedASMeasurementDetail.setStepWalked(asMeasurementDetail
					.getStepWalked());
			updatedASMeasurementDetail.setStepRun(asMeasurementDetail
					.getStepRun());
			updatedASMeasurementDetail.setDeviceId(asMeasurementDetail
					.getDeviceId());
			if (asMeasurementDetail.getComment() != null) {
				updatedASMeasurementDetail.setComment(asMeasurementDetail
						.getComment());
			}
			updatedASMeasurementDetail
					.setIncludeInGraph(asMeasurementDetail.isIncludeInGraph());
			updatedASMeasurementDetail
					.setIsAddedManually(asMeasurementDetail.isIsAddedManually());
			updatedASMeasurementDetail
					.setIsUpdatedManually(asMeasurementDetail
							.isIsUpdatedManually());
			// Created, updated and deleted dates are converted only when present.
			if (asMeasurementDetail.getCreatedDate() != null) {
				Date createdDate = null;
				try {
					createdDate = parseSdf.parse(asMeasurementDetail
							.getCreatedDate());
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:7" + e.getMessage());
					log.error("parseASMeasurement:7" + e.getMessage());
				}
				String dbCreatedDate = dbsdf.format(createdDate);
				updatedASMeasurementDetail.setCreatedDate(dbCreatedDate);
			}
			if (asMeasurementDetail.getUpdatedDate() != null) {
				Date updatedDate = null;
				try {
					updatedDate = parseSdf.parse(asMeasurementDetail
							.getUpdatedDate());
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:8" + e.getMessage());
					log.error("parseASMeasurement:8" + e.getMessage());
				}
				String dbUpdatedDate = dbsdf.format(updatedDate);
				updatedASMeasurementDetail.setUpdatedDate(dbUpdatedDate);
			}
			updatedASMeasurementDetail.setRevision(asMeasurementDetail
					.getRevision());
			if (asMeasurementDetail.getDeletedDate() != null) {
				Date deletedDate = null;
				try {
					deletedDate = parseSdf.parse(asMeasurementDetail
							.getDeletedDate());
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:9" + e.getMessage());
					log.error("parseASMeasurement:9" + e.getMessage());
				}
				String dbDeletedDate = dbsdf.format(deletedDate);
				updatedASMeasurementDetail.setDeletedDate(dbDeletedDate);
			}
			updatedASMeasurementDetail
					.setIsDeleted(asMeasurementDetail.isIsDeleted());
			if (asMeasurementDetail.getGlobalTime() != null) {
				// GlobalTime is cut to 19 characters, as for the headers.
				updatedASMeasurementDetail.setGlobalTime(asMeasurementDetail.getGlobalTime().substring(0, 19));
			}
			if (asMeasurementDetail.getSource() != null) {
				updatedASMeasurementDetail.setSource(asMeasurementDetail.getSource());
			}
			
			if (asMeasurementDetail.getUpdatedSource() != null) {
				updatedASMeasurementDetail.setUpdatedSource(asMeasurementDetail.getUpdatedSource());
			}
			updatedList.add(updatedASMeasurementDetail);
		}
		return updatedList;
	}

	/**
	 * Copies the downloaded settings field by field into a new object. A null MAC address becomes
	 * an empty string; other null optional fields are left unset.
	 */
	private ActivitySensorSettings parseActivitySensorSettingsFromJSONData(
			ActivitySensorSettings activitySensorSettings) {

		ActivitySensorSettings aSSettings = new ActivitySensorSettings();
		aSSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
		aSSettings
				.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
		aSSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
		aSSettings.setStrideWalkInch(activitySensorSettings
				.getStrideWalkInch());
		aSSettings
				.setStrideRunCM(activitySensorSettings.getStrideRunCM());
		aSSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
		aSSettings.setStrideRunInch(activitySensorSettings
				.getStrideRunInch());
		aSSettings.setWeightPound(activitySensorSettings.getWeightPound());
		aSSettings.setWeightKg(activitySensorSettings.getWeightKg());
		aSSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
		aSSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
		aSSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
		aSSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
		aSSettings.setBMR(activitySensorSettings.getBMR());
		aSSettings.setCalorieBurnedPerStep(activitySensorSettings
				.getCalorieBurnedPerStep());
		aSSettings.setActiveMode(activitySensorSettings.getActiveMode());
		aSSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
		aSSettings.setOver100PctGoal(activitySensorSettings
				.getOver100PctGoal());
		aSSettings.setCalorieGoal(activitySensorSettings.getCalorieGoal());
		// An empty MAC address is stored in place of null.
		if (activitySensorSettings.getMacAddress() != null) {
			aSSettings.setMacAddress(activitySensorSettings.getMacAddress());
		} else {
			aSSettings.setMacAddress("");
		}
		aSSettings.setRevision(activitySensorSettings.getRevision());
		aSSettings.setRevisionCount(activitySensorSettings
				.getRevisionCount());
		if (activitySensorSettings.getCreatedDate() != null) {
			aSSettings.setCreatedDate(activitySensorSettings
					.getCreatedDate());
		}
		if (activitySensorSettings.getUpdatedDate() != null) {
			aSSettings.setUpdatedDate(activitySensorSettings
					.getUpdatedDate());
		}
		if (activitySensorSettings.getDeletedDate() != null) {
			aSSettings.setDeletedDate(activitySensorSettings
					.getDeletedDate());
		}
		if (activitySensorSettings.getGlobalTime() != null) {
			aSSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
		}
		if (activitySensorSettings.getUpdatedSource() != null) {
			aSSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
		}
		if (activitySensorSettings.getSource() != null) {
			aSSettings.setSource(activitySensorSettings.getSource());
		}
		return aSSettings;
	}

    /**
     * Converts sleep masters for local storage. Each date may arrive with or without the T
     * separator and is stored as yyyy-MM-dd HH:mm:ss. A null comment becomes an empty string, the
     * owner is the current user, and GlobalTime is cut to 19 characters.
     */
    private ArrayList<SleepMeasurements> parseSleepMeasurementsFromJSONData(ArrayList<SleepMeasurements> sleepMeasurements){
        ArrayList<SleepMeasurements> arrayList = new ArrayList<>();
        SleepMeasurements parsedSleepMeasurement;
        SimpleDateFormat sdf_withT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat format_withoutT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        for (SleepMeasurements sleepMeasurement : sleepMeasurements){
            parsedSleepMeasurement = new SleepMeasurements();

            Date parsedDate = null;

            parsedSleepMeasurement.setSleepMasterId(sleepMeasurement.getSleepMasterId());
            parsedSleepMeasurement.setUserId(Constants.USER_ID);
            try{
                // The presence of T chooses the parser, so both the server format and the space
                // format are accepted.
                if (sleepMeasurement.getDate().contains("T")){
                    parsedDate = sdf_withT.parse(sleepMeasurement.getDate());
                } else {
                    parsedDate = format_withoutT.parse(sleepMeasurement.getDate());
                }
            } catch (ParseException e){
                App.error(TAG, "parseSleepMeasurementsFromJSONData:1" + e.getMessage());
                this.log.error("parseSleepMeasurementsFromJSONData:1" + e.getMessage());
                parsedDate = null;
            }
            parsedSleepMeasurement.setDate(format_withoutT.format(parsedDate));
            parsedSleepMeasurement.setDeepSleep(sleepMeasurement.getDeepSleep());
            parsedSleepMeasurement.setTotalSleep(sleepMeasurement.getTotalSleep());
            parsedSleepMeasurement.setLightSleep(sleepMeasurement.getLightSleep());
            parsedSleepMeasurement.setAwake(sleepMeasurement.getAwake());
            parsedSleepMeasurement.setGoalSleep(sleepMeasurement.getGoalSleep());
            if(sleepMeasurement.getComment() != null){
                parsedSleepMeasurement.setComment(sleepMeasurement.getComment());
            } else {
                // Stores an empty comment instead of null.
                parsedSleepMeasurement.setComment("");
            }
            parsedSleepMeasurement.setIncludeInGraph(sleepMeasurement.isIncludeInGraph());
            parsedSleepMeasurement.setIsAddedManually(sleepMeasurement.isIsAddedManually());
            parsedSleepMeasurement.setIsUpdatedManually(sleepMeasurement.isIsUpdatedManually());
            parsedSleepMeasurement.setDeviceId(sleepMeasurement.getDeviceId());
            parsedSleepMeasurement.setRevision(sleepMeasurement.getRevision());
            if(sleepMeasurement.getCreatedDate() != null){
                try{
                    if (sleepMeasurement.getCreatedDate().contains("T")){
                        parsedDate = sdf_withT.parse(sleepMeasurement.getCreatedDate());
                    } else {
                        parsedDate = format_withoutT.parse(sleepMeasurement.getCreatedDate());
                    }
                } catch (ParseException e){
                    App.error(TAG, "parseSleepMeasurementsFromJSONData:2" + e.getMessage());
                    this.log.error("parseSleepMeasurementsFromJSONData:2" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepMeasurement.setCreatedDate(format_withoutT.format(parsedDate));
            }
            if(sleepMeasurement.getUpdatedDate() != null){
                try{
                    if (sleepMeasurement.getUpdatedDate().contains("T")){
                        parsedDate = sdf_withT.parse(sleepMeasurement.getUpdatedDate());
                    } else {
                        parsedDate = format_withoutT.parse(sleepMeasurement.getUpdatedDate());
                    }
                } catch (ParseException e){
                    App.error(TAG, "parseSleepMeasurementsFromJSONData:3" + e.getMessage());
                    this.log.error("parseSleepMeasurementsFromJSONData:3" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepMeasurement.setUpdatedDate(format_withoutT.format(parsedDate));
            }
            if(sleepMeasurement.getDeletedDate() != null){
                try{
                    if (sleepMeasurement.getDeletedDate().contains("T")){
                        parsedDate = sdf_withT.parse(sleepMeasurement.getDeletedDate());
                    } else {
                        parsedDate = format_withoutT.parse(sleepMeasurement.getDeletedDate());
                    }
                } catch (ParseException e){
                    App.error(TAG, "parseSleepMeasurementsFromJSONData:4" + e.getMessage());
                    this.log.error("parseSleepMeasurementsFromJSONData:4" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepMeasurement.setDeletedDate(format_withoutT.format(parsedDate));
            }
            parsedSleepMeasurement.setIsDeleted(sleepMeasurement.isIsDeleted());

            if (sleepMeasurement.getGlobalTime() != null) {
                // Keeps yyyy-MM-ddTHH:mm:ss, which compareGlobalTime parses later in the sleep
                // merge.
                parsedSleepMeasurement.setGlobalTime(sleepMeasurement.getGlobalTime().substring(0,19));
            }

            if (sleepMeasurement.getSource() != null) {
                parsedSleepMeasurement.setSource(sleepMeasurement.getSource());
            }

            if (sleepMeasurement.getUpdatedSource() != null) {
                parsedSleepMeasurement.setUpdatedSource(sleepMeasurement.getUpdatedSource());
            }

            arrayList.add(parsedSleepMeasurement);
        }

        return arrayList;
    }

    /**
     * Unlike the other parsers, this changes the received objects in place and returns them in a
     * new list. Created and updated dates get the space format; GlobalTime keeps the T format but
     * loses anything after the seconds.
     */
    private ArrayList<ASDeviceSettingsForSync> parseASDeviceSettingsForJsonData(ArrayList<ASDeviceSettingsForSync> asDeviceSettingsForSyncs){
        ArrayList<ASDeviceSettingsForSync> arrayList = new ArrayList<>();

        SimpleDateFormat sdf_withT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat format_withoutT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        for(ASDeviceSettingsForSync asDeviceSettingsForSync: asDeviceSettingsForSyncs){

            if(asDeviceSettingsForSync.getCreatedDate() != null){
                try{
                    asDeviceSettingsForSync.setCreatedDate(format_withoutT.format(sdf_withT.parse(asDeviceSettingsForSync.getCreatedDate())));
                } catch (ParseException e){
                    App.error(TAG, "parseASDeviceSettingsForJsonData:1" + e.getMessage());
                    this.log.error("parseASDeviceSettingsForJsonData:1" + e.getMessage());
                }
            }

            if(asDeviceSettingsForSync.getUpdatedDate() != null){
                try{
                    asDeviceSettingsForSync.setUpdatedDate(format_withoutT.format(sdf_withT.parse(asDeviceSettingsForSync.getUpdatedDate())));
                } catch (ParseException e){
                    App.error(TAG, "parseASDeviceSettingsForJsonData:2" + e.getMessage());
                    this.log.error("parseASDeviceSettingsForJsonData:2" + e.getMessage());
                }
            }

            if (asDeviceSettingsForSync.getGlobalTime() != null) {
                try{
                    // parse reads only the leading part that fits the pattern and ignores the
                    // rest, so formatting it back trims fractions: 12:30:45.123 after the T
                    // becomes 12:30:45.
                    asDeviceSettingsForSync.setGlobalTime(sdf_withT.format(sdf_withT.parse(asDeviceSettingsForSync.getGlobalTime())));
                } catch (ParseException e){
                    App.error(TAG, "parseASDeviceSettingsForJsonData:3" + e.getMessage());
                    this.log.error("parseASDeviceSettingsForJsonData:3" + e.getMessage());
                }
            }

            // The alarm text is copied to the AS95 alarm field for AS95, AS98 and AS87 only.
            if (asDeviceSettingsForSync.getAlarm() != null && (asDeviceSettingsForSync.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() || asDeviceSettingsForSync.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue() || asDeviceSettingsForSync.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS87.getValue())) {
                asDeviceSettingsForSync.setAlarmForAS95(asDeviceSettingsForSync.getAlarm());
            }

            arrayList.add(asDeviceSettingsForSync);
        }
        return arrayList;
    }

    /**
     * Copies sleep details with owner, ids, byte value, mode and device. Datetime and CreatedDate
     * are converted to the space format from either form, and GlobalTime is cut to 19 characters.
     * UpdatedDate and UpdatedSource are not copied.
     */
    private ArrayList<SleepDetails> parseSleepDetailMeasurementsFromJSONData(ArrayList<SleepDetails> sleepDetails){
        ArrayList<SleepDetails> arrayList = new ArrayList<>();
        SleepDetails parsedSleepDetail;
        SimpleDateFormat sdf_withT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat format_withoutT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        for (SleepDetails sleepDetail : sleepDetails){
            parsedSleepDetail = new SleepDetails();
            parsedSleepDetail.setUserId(Constants.USER_ID);
            parsedSleepDetail.setSleepDetailId(sleepDetail.getSleepDetailId());
            parsedSleepDetail.setSleepMasterId(sleepDetail.getSleepMasterId());

            Date parsedDate = null;

            if (sleepDetail.getDatetime() != null) {
                try {
                    // indexOf('T') == -1 picks the space pattern; any text containing T uses the T
                    // pattern.
                    if (sleepDetail.getDatetime().indexOf('T') == -1) {
                        parsedDate = format_withoutT.parse(sleepDetail.getDatetime());
                    } else {
                        parsedDate = sdf_withT.parse(sleepDetail.getDatetime());
                    }
                } catch (Exception e) {
                    this.log.error(TAG, "parseSleepDetailMeasurementsFromJSONData : getDatetime : " + sleepDetail.getDatetime());
                    App.error(TAG, "parseSleepDetailMeasurementsFromJSONData:1" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepDetail.setDatetime(format_withoutT.format(parsedDate));
            }

            parsedSleepDetail.setByteValue(sleepDetail.getByteValue());
            parsedSleepDetail.setSleepMode(sleepDetail.getSleepMode());
            parsedSleepDetail.setDeviceId(sleepDetail.getDeviceId());

            if(sleepDetail.getCreatedDate() != null){
                try{
                    if (sleepDetail.getCreatedDate().indexOf('T') == -1) {
                        parsedDate = format_withoutT.parse(sleepDetail.getCreatedDate());
                    } else {
                        parsedDate = sdf_withT.parse(sleepDetail.getCreatedDate());
                    }
                } catch (Exception e){
                    this.log.error(TAG, "parseSleepDetailMeasurementsFromJSONData : getCreatedDate : " + sleepDetail.getCreatedDate());
                    App.error(TAG, "parseASDeviceSettingsForJsonData:2" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepDetail.setCreatedDate(format_withoutT.format(parsedDate));
            }
            if (sleepDetail.getGlobalTime() != null) {
                // Cut to 19 characters, so running this method twice gives the same value.
                parsedSleepDetail.setGlobalTime(sleepDetail.getGlobalTime().substring(0,19));
            }
            if (sleepDetail.getSource() != null) {
                parsedSleepDetail.setSource(sleepDetail.getSource());
            }
            arrayList.add(parsedSleepDetail);
        }

        return arrayList;
    }

    /**
     * Returns true only when the second, cloud time is strictly later than the first, local time;
     * both use the yyyy-MM-ddTHH:mm:ss pattern. Equal times give false. Example: a local time of
     * 10:00:00 and a cloud time of 10:00:01 on the same day give true.
     */
    private boolean compareGlobalTime(String localDateInGlobalFormat, String cloudDateInGlobalFormat){

        this.utility.writeDetailLogs(this.context , "Detailed Logs : Synchronization : compareGlobalTime : ", "Inside compareGlobalTime", 1);
        boolean isCloudTimeMoreRecent = true;
        Date clouldParseDate = null;
        Date localParseDate = null;
        // The local time zone applies to both values, so the comparison does not depend on it.
        SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try{
            localParseDate = globalTimeFormat.parse(localDateInGlobalFormat);
            clouldParseDate = globalTimeFormat.parse(cloudDateInGlobalFormat);
        }catch (Exception e){
            App.error(TAG, "compareGlobalTime" + e.getMessage());
            this.log.error("compareGlobalTime" + e.getMessage());
        }

        if (clouldParseDate.getTime() > localParseDate.getTime()){

            isCloudTimeMoreRecent = true;
        } else
            isCloudTimeMoreRecent = false;
        return isCloudTimeMoreRecent;
    }


    /**
     * Queues the user's data again for the range the server asked for, one table after another on
     * a single open database. One try covers every call, so an exception stops the tables after
     * it; the database is closed in finally. Most tables are queued by row id within the range.
     * User, Settings, temperature, glucose and AS settings, device class configuration and water
     * device settings are queued for the whole user.
     */
    private void generateSyncQueues(String startDate, String endDate) {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            generateSyncQueueForScaleMeasurements(database, startDate, endDate);
            generateSyncQueueForMeasurementMedicationRef(database, startDate, endDate);
            // Also queues each relationship's client details from inside its own loop.
            generateSyncQueueForDeviceClientRelationship(database, startDate, endDate);
            generateSyncQueueForUser(database, startDate, endDate);
            generateSyncQueueForUserProfilePicture(database, startDate, endDate);
            generateSyncQueueForUserComments(database, startDate, endDate);
            generateSyncQueueForTemperatureSettings(database, startDate, endDate);
            generateSyncQueueForTemperatureMeasurements(database, startDate, endDate);
            generateSyncQueueForSleepMaster(database, startDate, endDate);
            generateSyncQueueForSleepDetails(database, startDate, endDate);
            generateSyncQueueForSettings(database, startDate, endDate);
            generateSyncQueueForPulseMeasurements(database, startDate, endDate);
            generateSyncQueueForPOMeasurements(database, startDate, endDate);
            generateSyncQueueForMedicationTakenId(database, startDate, endDate);
            generateSyncQueueForMedication(database, startDate, endDate);
            generateSyncQueueForMeasurements(database, startDate, endDate);
            generateSyncQueueForGoalSettings(database, startDate, endDate);
            generateSyncQueueForGlucoseSettings(database, startDate, endDate);
            generateSyncQueueForGlucoseMeasurements(database, startDate, endDate);
            generateSyncQueueForDeviceClassDurationSettings(database, startDate, endDate);
            generateSyncQueueForDeviceClassConfiguration(database, startDate, endDate);
            generateSyncQueueForASMeasurementDetails(database, startDate, endDate);
            generateSyncQueueForASMeasurements(database, startDate, endDate);
            generateSyncQueueForAdvancedScaleSettings(database, startDate, endDate);
            generateSyncQueueForASSettings(database, startDate, endDate);
            generateSyncQueueForASDeviceSettings(database, startDate, endDate);
            // The only generator called without the database or the dates.
            generateSyncQueueForWaterDeviceSettingSettings();
            generateSyncQueueForEcgMeasurements(database, startDate, endDate);

        } catch (Exception e){
            this.log.error(TAG + " " + e.getMessage());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Collects the ids of rows whose GlobalTime falls between the two dates by calendar day, then
     * queues each one through the helper with the value 1. date() drops the time, so a row at
     * 23:59 on the end day is included.
     */
    private void generateSyncQueueForMeasurementMedicationRef(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for measurement medication
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        // Dates are bound as parameters here; several generators further down place them into the
        // SQL text instead.
        cursor = database.rawQuery("Select MeasurementMedicationId from MeasurementMedicationRef where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Reads getCount rows, starting from moveToFirst and stepping with moveToNext.
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                // The second argument 1 is passed by every re-queue call in this class.
                medicationDataHelper.manageMedicationRefHistory(ids.get(i), 1);
            }
        }
    }


    /**
     * Same id collection for ECG measurements of the user in the range, queued through
     * ecgDataHelper.
     */
    private void generateSyncQueueForEcgMeasurements(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for ECG measurements
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select ECGMeasurementID from ECGMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("ECGMeasurementID")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                ecgDataHelper.manageEcgMeasurementsHistory(ids.get(i), 1);
            }
        }
    }

    /**
     * For each relationship in the range, also queues its client details, so details are queued
     * only under relationships inside the range.
     */
    private void generateSyncQueueForDeviceClientRelationship(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for device client relationship
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select ID from DeviceClientRelationship where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("ID")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                // The relationship is queued before its details.
                deviceDataHelper.insertIntoDeviceClientRelationshipHistory((int)ids.get(i), 1);
                generateSyncQueueForDeviceClientDetails(database, startDate, endDate, (int)ids.get(i));
            }
        }
    }

    /**
     * Client details are picked by relationship id and by their own GlobalTime within the range.
     */
    private void generateSyncQueueForDeviceClientDetails(SQLiteDatabase database, String startDate, String endDate, int deviveClientRelationShipID) {
        // generate sync queue for device client info
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select ID from DeviceClientDetails where DeviceClientRelationshipID=" +  deviveClientRelationShipID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("ID")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                deviceDataHelper.insertDeviceClientDetailsHistory((int)ids.get(i), 1);
            }
        }
    }

    /**
     * Queues the current user's row through the profile picture helper; the range is not applied.
     */
    private void generateSyncQueueForUser(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for user
        userProfilePictureDataHelper.manageHistory(Constants.USER_ID, 1);
    }

    /**
     * Profile pictures of the user whose GlobalTime is in the range, queued one id at a time.
     */
    private void generateSyncQueueForUserProfilePicture(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for user profile picture
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select UserProfilePictureId from UserProfilePicture where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("UserProfilePictureId")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                userProfilePictureDataHelper.manageHistory((int)ids.get(i), 1);
            }
        }
    }

    /**
     * User comments in the range, queued through userCommentDataHelper.
     */
    private void generateSyncQueueForUserComments(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for user comments
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select CommentID from UserComments where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("CommentID")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                userCommentDataHelper.manageCommentHistory((int)ids.get(i), 1);
            }
        }

    }

    /**
     * Temperature settings are queued for the whole user, whatever the range.
     */
    private void generateSyncQueueForTemperatureSettings(SQLiteDatabase database, String startDate, String endDate) {
        temperatureDataHelper.manageHistoryTemperatureSettings(Constants.USER_ID, 1);
    }


    /**
     * Medication rows in the range. The dates are placed in the SQL text between single quotes.
     */
    private void generateSyncQueueForMedication(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> medicationIdList = new ArrayList<Integer>();
        String medicationSqlQuery = "Select MedicationId from Medication where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor medicationCursor = db.rawQuery(medicationSqlQuery, null);
        if (medicationCursor != null && medicationCursor.getCount() > 0 && medicationCursor.moveToFirst()) {
            for (int i = 0; i < medicationCursor.getCount(); i++) {
                medicationIdList.add(medicationCursor.getInt(medicationCursor.getColumnIndex("MedicationId")));
                medicationCursor.moveToNext();
            }

            if (medicationCursor != null && !medicationCursor.isClosed()) {
                medicationCursor.close();
            }
        }

        if (medicationIdList.size() > 0) {

            for (int i = 0; i < medicationIdList.size(); i++) {
                medicationDataHelper.manageHistory(medicationIdList.get(i), 1);
            }
        }
    }

    /**
     * Measurements rows in the range, queued through bloodPressureDataHelper.
     */
    private void generateSyncQueueForMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> measurementIdList = new ArrayList<Integer>();
        String measurementsSqlQuery = "Select MeasurementID from Measurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor measurementCursor = db.rawQuery(measurementsSqlQuery, null);
        if (measurementCursor != null && measurementCursor.getCount() > 0 && measurementCursor.moveToFirst()) {
            for (int i = 0; i < measurementCursor.getCount(); i++) {
                measurementIdList.add(measurementCursor.getInt(measurementCursor.getColumnIndex("MeasurementID")));
                measurementCursor.moveToNext();
            }

            if (measurementCursor != null && !measurementCursor.isClosed()) {
                measurementCursor.close();
            }
        }

        if (measurementIdList.size() > 0) {

            for (int i = 0; i < measurementIdList.size(); i++) {
                bloodPressureDataHelper.manageHistory(measurementIdList.get(i), 1);
            }
        }
    }

    /**
     * MedicationTaken rows in the range, queued through manageTakenHistory.
     */
    private void generateSyncQueueForMedicationTakenId(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> medicationTakenIdList = new ArrayList<Integer>();
        String medicationTakenSqlQuery = "Select MedicationTakenId from MedicationTaken where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor medicationTakenCursor = db.rawQuery(medicationTakenSqlQuery, null);
        if (medicationTakenCursor != null && medicationTakenCursor.getCount() > 0 && medicationTakenCursor.moveToFirst()) {
            for (int i = 0; i < medicationTakenCursor.getCount(); i++) {
                medicationTakenIdList.add(medicationTakenCursor.getInt(medicationTakenCursor.getColumnIndex("MedicationTakenId")));
                medicationTakenCursor.moveToNext();
            }

            if (medicationTakenCursor != null && !medicationTakenCursor.isClosed()) {
                medicationTakenCursor.close();
            }
        }

        if (medicationTakenIdList.size() > 0) {

            for (int i = 0; i < medicationTakenIdList.size(); i++) {
                medicationDataHelper.manageTakenHistory(medicationTakenIdList.get(i), 1);
            }
        }
    }

    /**
     * POMeasurements rows in the range, queued through pulseDataHelper with the context.
     */
    private void generateSyncQueueForPOMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> pulseOximetryIdList = new ArrayList<Integer>();
        String pulseOximetrySqlQuery = "Select POMeasurementID from POMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor pulseOximetryCursor = db.rawQuery(pulseOximetrySqlQuery, null);
        if (pulseOximetryCursor != null && pulseOximetryCursor.getCount() > 0 && pulseOximetryCursor.moveToFirst()) {
            for (int i = 0; i < pulseOximetryCursor.getCount(); i++) {
                pulseOximetryIdList.add(pulseOximetryCursor.getInt(pulseOximetryCursor.getColumnIndex("POMeasurementID")));
                pulseOximetryCursor.moveToNext();
            }

            if (pulseOximetryCursor != null && !pulseOximetryCursor.isClosed()) {
                pulseOximetryCursor.close();
            }
        }

        if (pulseOximetryIdList.size() > 0) {

            for (int i = 0; i < pulseOximetryIdList.size(); i++) {
                pulseDataHelper.insertIntoSyncQ(pulseOximetryIdList.get(i), context, 1);
            }
        }
    }

    /**
     * PulseMeasurements rows in the range, queued through pulseAreaDataHelper with the context.
     */
    private void generateSyncQueueForPulseMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> pulseAreaIdList = new ArrayList<Integer>();
        String pulseAreaSqlQuery = "Select PulseMeasurementID from PulseMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor pulseAreaCursor = db.rawQuery(pulseAreaSqlQuery, null);
        if (pulseAreaCursor != null && pulseAreaCursor.getCount() > 0 && pulseAreaCursor.moveToFirst()) {
            for (int i = 0; i < pulseAreaCursor.getCount(); i++) {
                pulseAreaIdList.add(pulseAreaCursor.getInt(pulseAreaCursor.getColumnIndex("PulseMeasurementID")));
                pulseAreaCursor.moveToNext();
            }

            if (pulseAreaCursor != null && !pulseAreaCursor.isClosed()) {
                pulseAreaCursor.close();
            }
        }

        if (pulseAreaIdList.size() > 0) {

            for (int i = 0; i < pulseAreaIdList.size(); i++) {
                pulseAreaDataHelper.insertIntoSyncQ(pulseAreaIdList.get(i), context, 1);
            }
        }
    }

    /**
     * GlucoseMeasurements rows in the range, queued through glucoseDataHelper.
     */
    private void generateSyncQueueForGlucoseMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> glucoseIdList = new ArrayList<Integer>();
        String glucoseSqlQuery = "Select GlucoseMeasurementID from GlucoseMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor glucoseCursor = db.rawQuery(glucoseSqlQuery, null);
        if (glucoseCursor != null && glucoseCursor.getCount() > 0 && glucoseCursor.moveToFirst()) {
            for (int i = 0; i < glucoseCursor.getCount(); i++) {
                glucoseIdList.add(glucoseCursor.getInt(glucoseCursor.getColumnIndex("GlucoseMeasurementID")));
                glucoseCursor.moveToNext();
            }

            if (glucoseCursor != null && !glucoseCursor.isClosed()) {
                glucoseCursor.close();
            }
        }

        if (glucoseIdList.size() > 0) {

            for (int i = 0; i < glucoseIdList.size(); i++) {
                glucoseDataHelper.manageHistory(glucoseIdList.get(i), 1);
            }
        }
    }

    /**
     * TemperatureMeasurements rows in the range, queued through temperatureDataHelper.
     */
    private void generateSyncQueueForTemperatureMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> temperatureIdList = new ArrayList<Integer>();
        String temperatureSqlQuery = "Select TemperatureMeasurementID from TemperatureMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor temperatureCursor = db.rawQuery(temperatureSqlQuery, null);
        if (temperatureCursor != null && temperatureCursor.getCount() > 0 && temperatureCursor.moveToFirst()) {
            for (int i = 0; i < temperatureCursor.getCount(); i++) {
                temperatureIdList.add(temperatureCursor.getInt(temperatureCursor.getColumnIndex("TemperatureMeasurementID")));
                temperatureCursor.moveToNext();
            }

            if (temperatureCursor != null && !temperatureCursor.isClosed()) {
                temperatureCursor.close();
            }
        }

        if (temperatureIdList.size() > 0) {

            for (int i = 0; i < temperatureIdList.size(); i++) {
                temperatureDataHelper.manageHistory(temperatureIdList.get(i), 1);
            }
        }
    }

    /**
     * ScaleMeasurements rows in the range, queued through scaleDataHelper; this generator runs
     * first in generateSyncQueues.
     */
    private void generateSyncQueueForScaleMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> scaleMeasuremntIdList = new ArrayList<Integer>();
        String scaleMeasurementsSqlQuery = "Select ScaleMeasurementID from ScaleMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor scaleMeasurementCursor = db.rawQuery(scaleMeasurementsSqlQuery, null);
        if (scaleMeasurementCursor != null && scaleMeasurementCursor.getCount() > 0 && scaleMeasurementCursor.moveToFirst()) {
            for (int i = 0; i < scaleMeasurementCursor.getCount(); i++) {
                scaleMeasuremntIdList.add(scaleMeasurementCursor.getInt(scaleMeasurementCursor.getColumnIndex("ScaleMeasurementID")));
                scaleMeasurementCursor.moveToNext();
            }

            if (scaleMeasurementCursor != null && !scaleMeasurementCursor.isClosed()) {
                scaleMeasurementCursor.close();
            }
        }

        if (scaleMeasuremntIdList.size() > 0) {

            for (int i = 0; i < scaleMeasuremntIdList.size(); i++) {
                scaleDataHelper.manageHistory(scaleMeasuremntIdList.get(i), 1);
            }
        }
    }


    /**
     * Rows marked deleted are left out; ifnull counts a missing IsDeleted as 0.
     */
    private void generateSyncQueueForGoalSettings(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> goalSettingsIdList = new ArrayList<Integer>();
        String goalSettingsSqlQuery = "Select id from GoalSettings where UserId=" + Constants.USER_ID + " and ifnull(IsDeleted, 0)=0 And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor goalSettingsCursor = db.rawQuery(goalSettingsSqlQuery, null);
        if (goalSettingsCursor != null && goalSettingsCursor.getCount() > 0 && goalSettingsCursor.moveToFirst()) {
            for (int i = 0; i < goalSettingsCursor.getCount(); i++) {
                goalSettingsIdList.add(goalSettingsCursor.getInt(goalSettingsCursor.getColumnIndex("id")));
                goalSettingsCursor.moveToNext();
            }

            if (goalSettingsCursor != null && !goalSettingsCursor.isClosed()) {
                goalSettingsCursor.close();
            }
        }

        if (goalSettingsIdList.size() > 0) {

            for (int i = 0; i < goalSettingsIdList.size(); i++) {
                goalSettingsDataHelper.manageHistory(goalSettingsIdList.get(i), 1);
            }
        }
    }


    /**
     * AdvancedScaleSettings rows in the range, read by their Id column.
     */
    private void generateSyncQueueForAdvancedScaleSettings(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> advancedScaleSettingsIdList = new ArrayList<Integer>();
        String advancedScaleSettingsSqlQuery = "Select Id from AdvancedScaleSettings where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor advancedScaleSettingsCursor = db.rawQuery(advancedScaleSettingsSqlQuery, null);
        if (advancedScaleSettingsCursor != null && advancedScaleSettingsCursor.getCount() > 0 && advancedScaleSettingsCursor.moveToFirst()) {
            for (int i = 0; i < advancedScaleSettingsCursor.getCount(); i++) {
                advancedScaleSettingsIdList.add(advancedScaleSettingsCursor.getInt(advancedScaleSettingsCursor.getColumnIndex("Id")));
                advancedScaleSettingsCursor.moveToNext();
            }
            if (advancedScaleSettingsCursor != null && !advancedScaleSettingsCursor.isClosed()) {
                advancedScaleSettingsCursor.close();
            }
        }

        if (advancedScaleSettingsIdList.size() > 0) {

            for (int i = 0; i < advancedScaleSettingsIdList.size(); i++) {
                advancedScaleSettingsDataHelper.manageHistory(advancedScaleSettingsIdList.get(i), 1);
            }
        }
    }

    /**
     * Settings are queued for the whole user.
     */
    private void generateSyncQueueForSettings(SQLiteDatabase db, String startdate, String enddate) {

        settingsDataHelper.manageSettingsHistory(Constants.USER_ID, 1);
    }

    /**
     * SleepMaster rows in the range, queued through sleepDataHelper.
     */
    private void generateSyncQueueForSleepMaster(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> SleepMasterIdList = new ArrayList<Integer>();
        String SleepMasterSqlQuery = "Select SleepMasterId from SleepMaster where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor SleepMasterCursor = db.rawQuery(SleepMasterSqlQuery, null);
        if (SleepMasterCursor != null && SleepMasterCursor.getCount() > 0 && SleepMasterCursor.moveToFirst()) {
            for (int i = 0; i < SleepMasterCursor.getCount(); i++) {
                SleepMasterIdList.add(SleepMasterCursor.getInt(SleepMasterCursor.getColumnIndex("SleepMasterId")));
                SleepMasterCursor.moveToNext();
            }

            if (SleepMasterCursor != null && !SleepMasterCursor.isClosed()) {
                SleepMasterCursor.close();
            }
        }

        if (SleepMasterIdList.size() > 0) {
            int length = SleepMasterIdList.size();
            for (int i = 0; i < length; i++) {
                sleepDataHelper.manageHistory(SleepMasterIdList.get(i), 1);
            }
        }
    }

    /**
     * SleepDetails rows in the range. The position in the list and the total count are passed with
     * each id.
     */
    private void generateSyncQueueForSleepDetails(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> SleepDetailIdList = new ArrayList<Integer>();
        String SleepDetailsSqlQuery = "Select SleepDetailId from SleepDetails where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        Cursor SleepDetailCursor = db.rawQuery(SleepDetailsSqlQuery, null);
        if (SleepDetailCursor != null && SleepDetailCursor.getCount() > 0 && SleepDetailCursor.moveToFirst()) {
            for (int i = 0; i < SleepDetailCursor.getCount(); i++) {
                SleepDetailIdList.add(SleepDetailCursor.getInt(SleepDetailCursor.getColumnIndex("SleepDetailId")));
                SleepDetailCursor.moveToNext();
            }

            if (SleepDetailCursor != null && !SleepDetailCursor.isClosed()) {
                SleepDetailCursor.close();
            }
        }

        if (SleepDetailIdList.size() > 0) {
            int length = SleepDetailIdList.size();
            for (int i = 0; i < length; i++) {
                sleepDataHelper.insertSleepDetailMeasurementHistory(SleepDetailIdList.get(i), 1, i, length);
            }
        }
    }


    /**
     * Stamps every DeviceClassConfiguration row of the user with the current UTC time, with
     * milliseconds and Locale.US, then queues the user's configuration through the helper. The
     * range is not applied.
     */
    private void generateSyncQueueForDeviceClassConfiguration(SQLiteDatabase db, String startdate, String enddate) {

        ContentValues cv = new ContentValues();

        Date date = new Date();

        // The Calendar is set to the same moment as date, so the stamp is simply the current time.
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = sdf.format(c.getTime());

        cv.put("GlobalTime", format);
        db.update("DeviceClassConfiguration", cv, "UserId = " + Constants.USER_ID, null);

        deviceClassConfigurationDataHelper.manageHistory(Constants.USER_ID, 1);
    }

    /**
     * Glucose settings are queued for the whole user.
     */
    private void generateSyncQueueForGlucoseSettings(SQLiteDatabase db, String startdate, String enddate) {

        settingsDataHelper.insertGlucoseHistory(Constants.USER_ID, 1);

    }

    /**
     * DeviceClassDurationSettings rows in the range, queued through
     * insertDeviceClassDurationSettingsHistory.
     */
    private void generateSyncQueueForDeviceClassDurationSettings(SQLiteDatabase db, String startDate,
                                                                 String endDate) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        String selectQuery = "Select DeviceClassDurationSettingId from DeviceClassDurationSettings where UserId="
                + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startDate + "') AND date('" + endDate + "')";

        final Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {

                ids.add(c.getInt(c
                        .getColumnIndex("DeviceClassDurationSettingId")));
                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {

                settingsDataHelper.insertDeviceClassDurationSettingsHistory(ids.get(i), 1);

            }
        }
    }

    /**
     * Water device settings are queued by table name only.
     */
    private void generateSyncQueueForWaterDeviceSettingSettings() {

        settingsDataHelper.insertSyncQueueHistory(1,"WaterDeviceSettings");
    }

    /**
     * ASMeasurementDetails rows in the range. This generator runs just before the headers'
     * generator.
     */
    private void generateSyncQueueForASMeasurementDetails(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> asMeasurementDetailIdList = new ArrayList<Integer>();

        String selectQuery = "Select ASMeasurementDetailId from ASMeasurementDetails where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        final Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                asMeasurementDetailIdList.add(c.getInt(c.getColumnIndex("ASMeasurementDetailId")));
                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        if (asMeasurementDetailIdList.size() > 0) {
            for (int i = 0; i < asMeasurementDetailIdList.size(); i++) {
                activitySensorDataHelper.insertASMeasurementDetailHistory(asMeasurementDetailIdList.get(i), 1);

            }
        }
    }

    /**
     * ASMeasurements rows in the range, queued through insertASMeasurementHistory.
     */
    private void generateSyncQueueForASMeasurements(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> asMeasurementIdList = new ArrayList<Integer>();

        String selectQuery = "Select ASMeasurementID from ASMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        final Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                asMeasurementIdList.add(c.getInt(c.getColumnIndex("ASMeasurementID")));
                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        if (asMeasurementIdList.size() > 0) {
            for (int i = 0; i < asMeasurementIdList.size(); i++) {
                activitySensorDataHelper.insertASMeasurementHistory(asMeasurementIdList.get(i), 1);

            }
        }
    }

    /**
     * SQLite matches table names without regard to case, so ASDevicesettings here need not match
     * the declared case.
     */
    private void generateSyncQueueForASDeviceSettings(SQLiteDatabase db, String startdate, String enddate) {
        ArrayList<Integer> asDeviceSettings = new ArrayList<Integer>();

        String selectQuery = "Select ASDeviceSettingsId from ASDevicesettings where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date('" + startdate + "') AND date('" + enddate + "')";

        final Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                asDeviceSettings.add(c.getInt(c.getColumnIndex("ASDeviceSettingsId")));
                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        if (asDeviceSettings.size() > 0) {
            for (int i = 0; i < asDeviceSettings.size(); i++) {
                settingsDataHelper.insertASDeviceSettingsHistory("", asDeviceSettings.get(i), 1);

            }
        }
    }

    /**
     * AS settings are queued for the whole user.
     */
    private void generateSyncQueueForASSettings(SQLiteDatabase db, String startdate, String enddate) {
        settingsDataHelper.insertASSettingsHistory(Constants.USER_ID, 1);
    }

    /**
     * To start synchronization HMPro
     *
     * @param hmProRequest - request data to upload.
     * @return sync response.
     */
    public Enumeration.HmProSynResponse startSynchronizationHMpro(Map<Object, Object> hmProRequest) {

        // Sends caller-supplied data after the same login flow, to the HM pro upload endpoint, and
        // maps the data.status field of the reply to an Enumeration.HmProSynResponse value.
        // Non-valid users map as in startSynchronization, and an unusable login or any exception
        // gives SYNCHRONIZATION_UNSUCCESSFUL. It writes no history, does not use isSyncRunning and
        // does not call the interval listener.
        Map<Object, Object> requestJsonData;
        Enumeration.HmProSynResponse response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
        boolean flag = false;

        CallRestAPIService callRestAPIService = new CallRestAPIService();
        try {
            // Starts from the stored per-user token, as the other login paths do.
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

            // Call the API to check user status.
            requestJsonData = ApiPrepration.getAccessTokenJsonData(true, currentAccessToken);
            flag = false;
            String webResponseJSONData = callRestAPIService.callWebService(
                    "https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/"
                    , requestJsonData
                    , false
            );

            Gson gson = new Gson();
            AccessToken moAccessToken = gson.fromJson(webResponseJSONData, AccessToken.class);
            // Logout is only needed when the login call returned something.
            flag = !TextUtils.isEmpty(webResponseJSONData) ? true : false;;

            if (moAccessToken != null && moAccessToken.getUserStatus() != null) {

                if (moAccessToken.getUserStatus().equals("Valid")) {

                    if (!currentAccessToken.equals(moAccessToken.getAccessToken())) {
                        // Uses apply here, where startSynchronization uses commit.
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, moAccessToken.getAccessToken()).apply();
                        currentAccessToken = moAccessToken.getAccessToken();
                    }

                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, moAccessToken.getSyncIntervalTime()).apply();

                    // Send request with valid token.
                    webResponseJSONData = callRestAPIService.callWebService(
                            "https://sync.vendor.example/BHMCWebAPI/hmpro/uploadData"
                            , hmProRequest
                            , currentAccessToken
                            , 0
                            , false

                    );
                    utility.writeDetailLogs(context, "Detailed Logs : " + TAG + " : HM pro sync request's Response:", webResponseJSONData, 1);

                    // A reply without data, or data without status, is an unknown error; a reply
                    // that is not JSON throws into the catch.
                    JSONObject synchronizationResponseObject = new JSONObject(webResponseJSONData);
                    if (synchronizationResponseObject.has("data")) {
                        JSONObject dataObject = synchronizationResponseObject.getJSONObject("data");
                        if (dataObject.has("status")) {
                            int status = dataObject.getInt("status");
                            // Success, Failure and InValid_Password are matched by their numeric
                            // values; any other status is an unknown error.
                            if (status == Enumeration.HmProSynResponse.Success.getValue()) {
                                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : ", "HM pro sync request Successful", 1);
                                response = Enumeration.HmProSynResponse.Success;
                            } else if (status == Enumeration.HmProSynResponse.Failure.getValue()) {
                                response = Enumeration.HmProSynResponse.Failure;
                            } else if (status == Enumeration.HmProSynResponse.InValid_Password.getValue()) {
                                response = Enumeration.HmProSynResponse.InValid_Password;
                            } else {
                                response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
                            }
                        } else {
                            response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
                        }
                    }
                    else {
                        response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
                    }
                } else {
                    // Non-valid statuses skip the upload; the logout in finally still runs.
                    log.info(TAG + " " + "startSynchronizationHMpro" + " - " + "AccessToken:" + moAccessToken.getUserStatus());
                    if (moAccessToken.getUserStatus().equals("Deleted")) {
                        response = Enumeration.HmProSynResponse.DELETED_USER;
                    } else if (moAccessToken.getUserStatus().equals("InValid")) {
                        response = Enumeration.HmProSynResponse.INVALID_USER;
                    } else if (moAccessToken.getUserStatus().equals("Locked")) {
                        response = Enumeration.HmProSynResponse.USER_LOKED;
                    } else {
                        response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
                    }
                }
            } else {
                if (moAccessToken == null) {
                    log.debug(TAG + " " + "startSynchronizationHMpro" + " - " + "AccessToken is null");
                    App.debug(TAG,"startSynchronizationHMpro - AccessToken is null");
                } else if (moAccessToken.getUserStatus() == null) {
                    log.debug(TAG + " " + "startSynchronizationHMpro" + " - " + "UserStatus is null");
                    App.debug(TAG,"startSynchronizationHMpro - UserStatus is null");
                }
                // Login response could not be used.
                response = Enumeration.HmProSynResponse.SYNCHRONIZATION_UNSUCCESSFUL;
            }
        } catch (Exception e) {
            log.error(TAG + " " + "startSynchronizationHMpro" + " - " + "error:" + Log.getStackTraceString(e));
            App.error(TAG,"startSynchronizationHMpro - error:"+e.getMessage()+", "+e.getCause());
            response = Enumeration.HmProSynResponse.SYNCHRONIZATION_UNSUCCESSFUL;
        } finally {
            // The logout runs after any outcome once login has answered, with the possibly
            // refreshed token. Its failure is only logged and does not change the returned value.
            if (flag) {
                try {
                    // Log out from the API with the current access token.
                    Map<Object, Object> csLogoutRequest = ApiPrepration.getAccessTokenJsonData(false, currentAccessToken);
                    String csLogoutResponse = callRestAPIService.callWebService(
                            "https://sync.vendor.example/BHMCWebAPI/Common/LogoutFromAPI/"
                            , csLogoutRequest
                            , false);
                    utility.writeDetailLogs(context, "Detailed Logs : " + TAG + " : Expired Access Token Response:", csLogoutResponse, 1);
                } catch (Exception e) {
                    App.error(TAG,"startSynchronizationHMpro - Expired Access Token error:"+Log.getStackTraceString(e));
                    log.error(TAG + " " + "startSynchronizationHMpro" + " - " + "Expired Access Token error:" + e.getMessage());
                }
            }
        }
        return response;
    }

    /**
     * Only checks the user: it logs in, stores a refreshed token and the interval on success, and
     * reports the outcome through the callback instead of returning it. No logout follows.
     */
    public void checkUserAccessToken(AccessTokenInterface iTokenInterface, String calledFrom) {
        log.info(TAG + " " + "checkUserAccessToken" + " called from : " + calledFrom);
        CallRestAPIService callRestAPIService = new CallRestAPIService();
        try {
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

            // Call the API to check user status.
            Map<Object, Object> requestJsonData = ApiPrepration.getAccessTokenJsonData(true, currentAccessToken);
            String webResponseJSONData = callRestAPIService.callWebService(
                    "https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/"
                    , requestJsonData
                    , false);

            Gson gson = new Gson();
            AccessToken moAccessToken = gson.fromJson(webResponseJSONData, AccessToken.class);

            if (moAccessToken != null && moAccessToken.getUserStatus() != null) {

                if (moAccessToken.getUserStatus().equals("Valid")) {

                    // Persists a changed token, as startSynchronization does, but with apply.
                    if (!currentAccessToken.equals(moAccessToken.getAccessToken())) {
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, moAccessToken.getAccessToken()).apply();
                        currentAccessToken = moAccessToken.getAccessToken();
                    }

                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, moAccessToken.getSyncIntervalTime()).apply();

                    // The whole token object is handed to onUserValid.
                    iTokenInterface.onUserValid(moAccessToken);
                } else {
                    log.info(TAG + " " + "checkUserAccessToken" + " - " + "AccessToken: " + moAccessToken.getUserStatus());
                    if (moAccessToken.getUserStatus().equals("Deleted")) {
                        iTokenInterface.onUserDeleted();
                    } else if (moAccessToken.getUserStatus().equals("InValid")) {
                        iTokenInterface.onUserInvalid();
                    } else if (moAccessToken.getUserStatus().equals("Locked")) {
                        iTokenInterface.onUserLocked();
                    } else {
                        // An unexpected status passes the token itself to onUnknownError.
                        iTokenInterface.onUnknownError(moAccessToken);
                    }
                }
            } else {
                if (moAccessToken == null) {
                    log.debug(TAG + " " + "checkUserAccessToken" + " - " + "AccessToken is null");
                    App.error(TAG,"checkUserAccessToken - AccessToken is null");
                    // A null token and a null status give different error codes from
                    // Enumeration.AccessTokenErrors.
                    iTokenInterface.onUnknownError(Enumeration.AccessTokenErrors.TOKEN_NULL.getAccessTokenStatus());
                } else if (moAccessToken.getUserStatus() == null) {
                    log.debug(TAG + " " + "checkUserAccessToken" + " - " + "UserStatus is null");
                    App.error(TAG," : "+"checkUserAccessToken"+" - "+"UserStatus is null");
                    iTokenInterface.onUnknownError(Enumeration.AccessTokenErrors.USER_STATUS_NULL.getAccessTokenStatus());
                } else {
                    iTokenInterface.onUnknownError(Enumeration.AccessTokenErrors.UNKNOWN_ERROR.getAccessTokenStatus());
                }
            }
        } catch (Exception e) {
            log.error(TAG + " " + ": " + "checkUserAccessToken" + " - " + "error : " + Log.getStackTraceString(e));
            App.error(TAG," : "+"checkUserAccessToken"+" - "+"error : "+e.getMessage()+", "+e.getCause());
            // Any exception, including one thrown by a callback above, ends in onUnknownError.
            iTokenInterface.onUnknownError(Enumeration.AccessTokenErrors.UNKNOWN_ERROR.getAccessTokenStatus());
        }
    }

    /**
     * Logout from the API.
     *
     * @param accessToken
     */
    public void doLogoutFromApi(String accessToken) {

        // Ends the session of the given token, independent of currentAccessToken. Errors are
        // logged and not passed on.
        CallRestAPIService callRestAPIService = new CallRestAPIService();
        try {

            // Log out from the API with the given access token.
            Map<Object, Object> csLogoutRequest = ApiPrepration.getAccessTokenJsonData(false, accessToken);
            String csLogoutResponse = callRestAPIService.callWebService(
                    "https://sync.vendor.example/BHMCWebAPI/Common/LogoutFromAPI/"
                    , csLogoutRequest
                    , false);
            utility.writeDetailLogs(context, "Detailed Logs : " + TAG + " : doLogoutFromApi : Expired Access Token Response:", csLogoutResponse, 1);
        } catch (Exception e) {
            log.error(TAG + " " + ": " + "doLogoutFromApi" + " - " + "error : " + Log.getStackTraceString(e));
            App.error(TAG," : "+"doLogoutFromApi"+" - "+"error : "+e.getMessage()+", "+e.getCause());
        }

    }

    /**
     * Listener used only by startSynchronization after a successful login; passing null turns the
     * notification off.
     */
    public void setSyncIntervalTimeListener(SyncIntervalTime syncIntervalTime) {
        this.syncIntervalTime = syncIntervalTime;
    }
}
