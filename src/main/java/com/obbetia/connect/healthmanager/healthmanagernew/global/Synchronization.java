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

public class Synchronization {

    private final Logger log = LoggerFactory.getLogger(Synchronization.class);

    private final String TAG = Synchronization.class.getSimpleName();

    /**
     * UPLOAD and DOWNLOAD share the values 0 and 1 with SYNCHRONIZATION_SUCCESSFUL and
     * SYNCHRONIZATION_UNSUCCESSFUL. Callers must know which set a number came from.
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

    public static final int SYNCHRONIZATION_SUCCESSFUL = 0;
    public static final int SYNCHRONIZATION_UNSUCCESSFUL = 1;

    /**
     * Loaded from the database at the start of each run, before login.
     */
    private String lastSyncronizationDate = null;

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
    private String currentAccessToken = "";
    private String sync_TemperatureSettings = "TemperatureSettings";
    private String sync_WaterSettings = "WaterSettings";
    private String sync_WaterDeviceSettings = "WaterDeviceSettings";
    private String sync_ECGMeasurements = "ECGMeasurements";
    public static boolean isSyncRunning;
    private boolean uploadStatus;
    private boolean uploadComplete;
    private boolean downloadComplete;
    private Date downloadStartTime = null;

    private Context context;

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

    private SynchronizationDataHelper mSynchronizationDataHelper = null;
    private SyncIntervalTime syncIntervalTime = null;
    private DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper = null;
    private GoalSettingsDataHelper goalSettingsDataHelper = null;

    private MedicationDataHelper medicationDataHelper = null;

    /**
     * The value 1 means the server asked for data from an extra date range. It is reset to 0 after
     * the upload.
     */
    private int AdditionalSyncDataRequire = 0;
    private String AdditionalSyncDataRequestId = "";

    private SharedPreferences synchronizationPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    private SharedPreferences sharedPreferences = null;
    private PulseDataHelper pulseDataHelper;
    private Utilities utility;
    private PulseAreaDataHelper pulseAreaDataHelper;
    private AdvancedScaleSettingsDataHelper advancedScaleSettingsDataHelper = null;
    private TemperatureDataHelper temperatureDataHelper = null;
    private WaterDataHelper waterDataHelper = null;
    private UserCommentDataHelper userCommentDataHelper= null;
    private UserProfilePictureDataHelper userProfilePictureDataHelper=null;
    private ECGDataHelper ecgDataHelper;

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
        // Mode 0 is Context.MODE_PRIVATE.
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
        log.info(TAG, TAG + " Start isSyncRunning :" + isSyncRunning);

        // The flag is static, so this guard covers every instance. A call made while a run is
        // active does no work and still reports success.
        if (isSyncRunning) {
            return SYNCHRONIZATION_SUCCESSFUL;
        }
        try {
            isSyncRunning = true;
            uploadComplete = false;
            downloadComplete = false;
            // The history row is created before login, so every attempt, even a failed one, gets a
            // row. Constants.SYNC_HISTORY_ID then points at it for the later updates.
            insertSyncHistory();
            lastSyncronizationDate = mSynchronizationDataHelper.getLastSynchronizationDateForUser();
            // The token is stored per user id. When none is stored yet, an empty string is sent to
            // the login call.
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

            CallRestAPIService restApiService = new CallRestAPIService();
            String response = restApiService.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LoginToAPI/", Utilities.getAccessTokenJsonData(true, currentAccessToken), false);
            // A null or empty response makes Gson return null, and that leads to the unsuccessful
            // branch below.
            AccessToken token = new Gson().fromJson(response, AccessToken.class);

            if (token != null && token.getUserStatus() != null) {

                if (token.getUserStatus().equals("Valid")) {
                    // The token is saved under the user-specific key only when the server hands
                    // out a different one. This avoids a write on every run.
                    if (!currentAccessToken.equals(token.getAccessToken())) {
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, token.getAccessToken()).commit();
                        currentAccessToken = token.getAccessToken();
                    }

                    // The interval is stored per user before the listener fires, so the listener
                    // can read the new value.
                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, token.getSyncIntervalTime()).commit();
                    if (syncIntervalTime != null) syncIntervalTime.onLoginToAPICompleted();

                    AdditionalSyncDataRequire = token.getAdditionalSyncDataRequire();
                    try {
                        // delete queued entries of the user that are marked for resync
                        DatabaseManager.getInstance().openDatabase().delete("SynchronizationQueue", "Resync = 1 AND UserId = " + Constants.USER_ID, null);
                    } catch (Exception e) {
                        log.error(TAG + " " + e.getMessage());
                    } finally {
                        // Closing in finally keeps the open and close calls on DatabaseManager
                        // paired, even when the delete throws.
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    // Queues are generated only when both range dates are present. With either one
                    // empty, the request id is still kept for the upload.
                    if (AdditionalSyncDataRequire == 1) {
                        log.info(TAG + " : startSynchronization :  Additional Data Required => " + "generateSyncQueues from Date : " + token.getAdditionalSyncDataStartDate() + " to Date : " + token.getAdditionalSyncDataEndDate());
                        AdditionalSyncDataRequestId = token.getAdditionalSyncDataRequestId();
                        if (!TextUtils.isEmpty(token.getAdditionalSyncDataStartDate()) && !TextUtils.isEmpty(token.getAdditionalSyncDataEndDate())) {
                            generateSyncQueues(token.getAdditionalSyncDataStartDate(), token.getAdditionalSyncDataEndDate());
                        }
                    }

                    // Upload runs before download, and the additional-data request id is only
                    // needed during the upload.
                    uploadSynchronizationData();
                    // Reset after the upload so the download and later runs do not carry the
                    // request.
                    AdditionalSyncDataRequire = 0;
                    AdditionalSyncDataRequestId = "";
                    log.info(TAG, "Upload Successful");
                    App.info(TAG, "Upload Successful");
                    utility.writeDetailLogs(context, "Detailed Logs : Synchronization : ", "Upload Successful", 1);

                    downloadSynchronizationData();
                    log.info(TAG, "Download Successful");
                    App.info(TAG, "Download Successful");
                    utility.writeDetailLogs(context, "Detailed Logs : Synchronization : ", "Download Successful", 1);

                    // The logout response is only logged. The result is success whatever it
                    // returns.
                    response = restApiService.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LogoutFromAPI/", Utilities.getAccessTokenJsonData(false, currentAccessToken), false);
                    log.info(TAG, "Expired Access Token Response : " + response);
                    App.info(TAG, "Expired Access Token Response : " + response);
                    return SYNCHRONIZATION_SUCCESSFUL;
                } else if (token.getUserStatus().equals("Deleted")) {
                    // These status returns do not touch the sync history row created at the start.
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
                // An unparsable response or a missing status counts as an unsuccessful sync and is
                // recorded against the current history row.
                mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
                return SYNCHRONIZATION_UNSUCCESSFUL;
            }
        } catch (Exception e) {
            App.error(TAG, "startSynchronization " + e.getMessage());
            log.error(TAG + " startSynchronization " + Log.getStackTraceString(e));
            // Any exception, from the network, parsing, upload or download, ends the run as
            // unsuccessful.
            mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
            return SYNCHRONIZATION_UNSUCCESSFUL;
        } finally {
            // Clears the flag on every exit, including the status returns and exceptions, so a
            // failed run never blocks the next one.
            isSyncRunning = false;
        }
    }

    /**
     * Upload-only variant. It has no isSyncRunning guard and does not save a new access token or
     * the sync interval. It also neither clears resync queues nor handles additional-data
     * requests.
     */
    public int uploadSynchronizationRequest() {
        log.info(TAG, TAG + " Start");
        App.info(TAG, TAG + " Start");

        try {
            uploadComplete = false;
            downloadComplete = false;
            insertSyncHistory();
            lastSyncronizationDate = mSynchronizationDataHelper.getLastSynchronizationDateForUser();
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

            CallRestAPIService restApiService = new CallRestAPIService();
            String response = restApiService.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LoginToAPI/", Utilities.getAccessTokenJsonData(true, currentAccessToken), false);
            AccessToken token = new Gson().fromJson(response, AccessToken.class);

            if (token != null && token.getUserStatus() != null) {

                if (token.getUserStatus().equals("Valid")) {
                    // The returned token is used for this run only and is not written back to the
                    // preferences.
                    currentAccessToken = token.getAccessToken();

                    uploadSynchronizationData();
                    log.info(TAG, "Upload Successful");
                    App.info(TAG, "Upload Successful");
                    // Marks the run as finished even though no download took place.
                    updateSyncHistoryForUpload();

                    response = restApiService.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LogoutFromAPI/", Utilities.getAccessTokenJsonData(false, currentAccessToken), false);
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
                mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
                return SYNCHRONIZATION_UNSUCCESSFUL;
            }
        } catch (Exception e) {
            // Unlike startSynchronization, this path has no finally block, so the static running
            // flag is never changed here.
            log.error(TAG, "uploadSynchronizationRequest()" + e.getMessage());
            App.error("uploadSynchronizationRequest() - " + e.getMessage());
            mSynchronizationDataHelper.updateSyncHistoryUnsuccess(Constants.SYNC_HISTORY_ID);
            return SYNCHRONIZATION_UNSUCCESSFUL;
        }
    }

    /**
     * Closes the history row of an upload-only run. downloadComplete is forced true because no
     * download follows.
     */
    private void updateSyncHistoryForUpload() {
        downloadComplete = true;
        // uploadComplete was reset to false at the start of the run. The status is written only
        // after the upload has set it true; otherwise the row keeps its in-progress status.
        if (uploadComplete) {
            ContentValues values = new ContentValues();

            // Status 5 when uploadStatus is true, 4 otherwise.
            if (uploadStatus)
                values.put("Status", 5);
            else
                values.put("Status", 4);

            mSynchronizationDataHelper.updateSyncHistory(values, Constants.SYNC_HISTORY_ID);
        }

    }

    private void insertSyncHistory() {

        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertSyncHistory : ", "Inside insertSyncHistory", 1);
        // Formats the current time in UTC with milliseconds and no zone suffix. The stored text
        // carries no offset, so readers must treat it as UTC.
        SimpleDateFormat sdfWithZSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());

        sdfWithZSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utc_time = sdfWithZSimpleDateFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("StartTime", utc_time);
        // status 1: synchronization in progress
        values.put("Status", 1);
        // The global id is replaced on each attempt. The helper is always created in the
        // constructor, so this check only matters if that changes.
        if (mSynchronizationDataHelper != null)
            Constants.SYNC_HISTORY_ID = mSynchronizationDataHelper.insertSyncHistory(values);
    }

    /**
     * Implementations are notified once per successful login in startSynchronization, after the
     * new interval has been stored.
     */
    public interface SyncIntervalTime {
        void onLoginToAPICompleted();
    }
}
