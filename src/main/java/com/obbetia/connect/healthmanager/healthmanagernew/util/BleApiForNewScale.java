/*
 * Bridges app screens and the bound BF720 scale service: it binds the service or reuses one held
 * in static fields of HMBaseViewBindingActivity, forwards commands such as scanning, reading the
 * user list or writing settings, and receives the service's results through the
 * BleNewScaleCallBack methods. Many callbacks turn raw scale bytes into values, persist them
 * through DeviceDataHelper and GewichtDataHelper, and post events on the shared notification bus
 * for the screens. State is shared through static Constants fields, chiefly currentCommonUser
 * (values on their way to or from the scale), currentBF720User and BF720DeviceConfiguration (the
 * stored rows). Pairing ends in a chain: consent-code reply, data check, relationship upsert, UUID
 * choice and finally the client-details upsert.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.BF720ResetScaleScreen;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddWeightSettingActivityLevel;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Synchronization;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;
import com.google.gson.Gson;
import com.dalnenor.bleapi.BF720ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.NewScalePostEvent.CheckAssignUserStatus;
import com.dalnenor.bleapi.events.NewScalePostEvent.CreateNewUserResponse;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetScaleInfo;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetScaleSetting;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetUnknownMeasurement;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetUserList;
import com.dalnenor.bleapi.events.NewScalePostEvent.ReceivedMeasurement;
import com.dalnenor.bleapi.events.NewScalePostEvent.RefreshScaleDataComplete;
import com.dalnenor.bleapi.events.NewScalePostEvent.ScaleFound;
import com.dalnenor.bleapi.events.NewScalePostEvent.ShowConsentCodeStatus;
import com.dalnenor.bleapi.events.NewScalePostEvent.TakeMeasurementResponse;
import com.dalnenor.bleapi.events.NewScalePostEvent.UserDeleteFromScale;
import com.dalnenor.bleapi.events.NewScalePostEvent.WriteUserDataSuccess;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.interfaces.BleNewScaleCallBack;
import com.squareup.otto.Bus;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance keeps the activity and the optional fragment it was built with; every dialog,
 * UI-thread hop and bus registration goes through them.
 */
public class BleApiForNewScale implements BleNewScaleCallBack {
    private static final String TAG = "BleApiForNewScale";
    private Logger log = LoggerFactory.getLogger("scale_log");
    private HMBaseViewBindingActivity activity;
    private HMBaseViewBindingFragment currentFrg;
    private SharedPreferences sharedPreferences;
    private SharedPreferences synchronizationPreferences;
    private SharedPreferences scaleBatteriesSharedPreferences;
    private DeviceDataHelper deviceDataHelper;
    private Handler handler;
    /**
     * True once a bind was requested or an existing service adopted; it blocks a second
     * bindService while the first is pending and is cleared by stopService and
     * serviceStatus(false).
     */
    private boolean isStartServiceCalled;
    /**
     * Whether this instance treats the service as bound; mirrored into the service through
     * setBindService and checked by startBF720ServiceAndStartScanning and stopService.
     */
    private boolean isBindService;
    /**
     * Counts user-list rereads after errorType 2 in getUserListData; initVariable resets it to 0
     * each time the service connects.
     */
    private int attemptReconnect = 0;
    /**
     * LastTask number of the most recent command, so remainingTASKExecute can replay a command
     * issued before the service was connected.
     */
    private int lastTaskType = 0;
    /**
     * Set when the scale accepts a consent code (response 1) and cleared by
     * insertIntoDeviceClientDetails, which then posts CheckAssignUserStatus(true).
     */
    private boolean isCheckUserData = false;
    private AlertDialog alertDialog;
    private AlertDialog pinDialog;
    /**
     * User values decoded from a scale user-list entry by setScaleCurrentUserData, later offered
     * in CheckUserDataMisMatch to overwrite the app's copy.
     */
    private DeviceClientDetails deviceClientDetails;
    /**
     * True while a PIN typed into the consent-code dialog awaits the scale's answer; it decides
     * whether wrongConsentCode shows the wrong-PIN alert and whether a matching data check saves
     * the user.
     */
    private boolean isForWrongConsentCode = false;
    private boolean isRegisterForNotifications;
    private Bus busEventInstance;
    private BF720ScaleService bf720ScaleService;
    private CheckSyncVersion checkSyncVersion;
    private ServiceConnection bf720ServiceConnection;
    private GetMaxUuidTask getMaxUuidTask;
    private GewichtDataHelper scaleDataHelper;
    /**
     * Row that receiveUCpCodeResponse fills and GetMaxUuidTask completes with a server UUID; the
     * same object is reused across calls rather than recreated.
     */
    private DeviceClientDetails deviceData = new DeviceClientDetails();
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private Bundle bnd;
    /**
     * Kept in a field so the UI-thread runnable in insertMeasurement can read the count after the
     * loop.
     */
    int recordCount = 0;
    private String uuidReceivedFromServer = " ";

    /**
     * Delegates with no fragment, so bus registration can only target the activity.
     */
    public BleApiForNewScale(HMBaseViewBindingActivity activity) {
        this(activity, null);
        App.AppCycleLog(TAG, "BleApiForNewScale activity " + activity);
    }

    /**
     * Order matters: the service and its connection are read from the static fields before
     * setScaleBackListener, so an already running service gets this instance as its callback when
     * it has none; then the bus is registered and startService either binds or marks the existing
     * service bound.
     */
    public BleApiForNewScale(HMBaseViewBindingActivity activity, HMBaseViewBindingFragment currentFrg) {
        App.AppCycleLog(TAG, "BleApiForNewScale activity " + activity + " frg " + currentFrg);
        this.activity = activity;
        this.currentFrg = currentFrg;
        // Main-looper handler, so anything posted through it runs on the UI thread.
        handler = new Handler(activity.getMainLooper());
        sharedPreferences = this.activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        synchronizationPreferences = this.activity.getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
        scaleBatteriesSharedPreferences = this.activity.getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);
        deviceDataHelper = new DeviceDataHelper(this.activity);
        scaleDataHelper = new GewichtDataHelper(activity);
        isBindService = false;
        isCheckUserData = false;
        // Instances share one service through these static fields, which onServiceConnected fills
        // and stopService and afterServiceUnbind clear.
        bf720ScaleService = HMBaseViewBindingActivity.bf720ScaleService;
        bf720ServiceConnection = HMBaseViewBindingActivity.bf720ServiceConnection;
        this.log.debug(TAG + " BleApiForNewScale - bf720ScaleService service " + (bf720ScaleService != null ? "" : "not") + " found");
        setScaleBackListener();
        initRegisterForNotifications();
        startService();
    }

    /**
     * Resets the registration flag, fetches the shared bus from BleApi and registers; any
     * exception is logged and reported as false.
     */
    public boolean initRegisterForNotifications() {
        App.AppCycleLog(TAG, "initRegisterForNotifications isRegisterForNotifications " + isRegisterForNotifications + " this.currentFrg " + currentFrg);
        isRegisterForNotifications = false;
        try {
            busEventInstance = BleApi.getNotificationInstance();
            registerForNotifications();
            return true;
        } catch (Exception e) {
            App.error(TAG + " registerForNotifications :", e);
            return false;
        }
    }

    public boolean registerForNotifications() {
        return registerForNotifications(activity, currentFrg);
    }

    public boolean registerForNotifications(HMBaseViewBindingActivity act) {
        return act != null ? registerForNotifications(act, null) : false;
    }

    public boolean registerForNotifications(HMBaseViewBindingFragment frg) {
        return frg != null ? registerForNotifications(null, frg) : false;
    }

    /**
     * Whichever overload is used, the subscriber comes from the currentFrg and activity fields;
     * act and frg appear only in the log text, and the one-argument overloads use them just to
     * return false when null.
     */
    public boolean registerForNotifications(HMBaseViewBindingActivity act, HMBaseViewBindingFragment frg) {
        App.AppCycleLog(TAG, new StringBuilder()
                .append("registerForNotifications - isRegisterForNotifications:").append(isRegisterForNotifications)
                .append(", currentFrg:").append(currentFrg)
                .append(", activity:").append(activity)
                .append(", busEventInstance:").append(busEventInstance)
                .append(", frg:").append(frg)
                .append(", act:").append(act)
                .append(" :: ")
                .append(activity != null ? "isActivityNotRunning:" + activity.isActivityNotRunning() : "activity is null")
                .append(currentFrg != null ? "currentFrg isAdded:" + currentFrg.isAdded() : "currentFrg is null")
                .toString());

        log.info(new StringBuilder()
                .append(TAG).append(" registerForNotifications - isRegisterForNotifications:").append(isRegisterForNotifications)
                .append(", currentFrg:").append(currentFrg)
                .append(", activity:").append(activity)
                .append(", busEventInstance:").append(busEventInstance)
                .append(", frg:").append(frg)
                .append(", act:").append(act)
                .append(" :: ")
                .append(activity != null ? "isActivityNotRunning:" + activity.isActivityNotRunning() : "activity is null")
                .append(currentFrg != null ? "currentFrg isAdded:" + currentFrg.isAdded() : "currentFrg is null")
                .toString());


        // The flag turns repeated calls into a no-op; an attached fragment is preferred as the
        // subscriber, otherwise a running activity.
        if (!isRegisterForNotifications && busEventInstance != null) {
            isRegisterForNotifications = true;
            if (currentFrg != null && currentFrg.isAdded()) {
                BleApi.registerForNotifications(currentFrg);
            } else {
                if (activity != null && !activity.isActivityNotRunning()) {
                    BleApi.registerForNotifications(activity);
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean unRegisterForNotifications() {
        return unRegisterForNotifications(activity, currentFrg);
    }

    public boolean unRegisterForNotifications(HMBaseViewBindingActivity act) {
        return act != null ? unRegisterForNotifications(act, null) : false;
    }

    public boolean unRegisterForNotifications(HMBaseViewBindingFragment frg) {
        return frg != null ? unRegisterForNotifications(null, frg) : false;
    }

    /**
     * Unregisters the fragment field when set, else the activity field. An exception from BleApi
     * is logged and true is still returned, because the flag was already cleared.
     */
    public boolean unRegisterForNotifications(HMBaseViewBindingActivity act, HMBaseViewBindingFragment frg) {
        App.AppCycleLog(TAG, "unRegisterForNotifications isRegisterForNotifications " + isRegisterForNotifications + " this.currentFrg " + currentFrg + " busEventInstance " + busEventInstance + " ");
        if (isRegisterForNotifications && busEventInstance != null) {
            isRegisterForNotifications = false;
            try {
                BleApi.unRegisterForNotifications(currentFrg != null ? currentFrg : activity);
            } catch (Exception e) {
                App.error(TAG + "unRegisterForNotifications==>" + e.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     * Reads a static flag of BF720ScaleService, so the answer does not depend on which instance
     * asks.
     */
    public boolean isConnectedBF720() {
        return BF720ScaleService.isConnected;
    }

    /*****************************************************BF720  Code Started********************************************************/

    /***********************************************BF720 get Service Code Started**************************************************/

    private boolean startService() {
        App.AppCycleLog(TAG, "startService");
        // Returns true only when the activity is null, destroyed or finishing, so no bind can be
        // made; otherwise false. With no service and no earlier request it binds with
        // BIND_AUTO_CREATE and the connection callback finishes setup; with a service already
        // present it only marks that service bound.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            if (bf720ScaleService == null && !isStartServiceCalled) {
                isStartServiceCalled = true;
                initServiceConnection();
                activity.bindService(new Intent(activity, BF720ScaleService.class), bf720ServiceConnection, Context.BIND_AUTO_CREATE);
            } else if (bf720ScaleService != null) {
                isStartServiceCalled = true;
                isBindService = true;
                bf720ScaleService.setBindService(isBindService);
            }
            return false;
        }
        return true;
    }

    /**
     * The connection's onServiceConnected publishes the service into the static fields so later
     * instances reuse it, resets the shared user and configuration, fills them from the profile
     * through initVariable and replays any command queued before binding; onServiceDisconnected
     * only clears references through afterServiceUnbind.
     */
    private void initServiceConnection() {
        bf720ServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                App.AppCycleLog(TAG, "_onServiceConnected");
                // The binder returned by BF720ScaleService is its BF720Binder, which hands out the
                // running service object.
                HMBaseViewBindingActivity.bf720ScaleService = ((BF720ScaleService.BF720Binder) service).getService();
                bf720ScaleService = HMBaseViewBindingActivity.bf720ScaleService;
                log.debug("" + TAG + " initServiceConnection - bf720ScaleService service " + (bf720ScaleService != null ? "" : "not") + " found");
                isBindService = true;
                bf720ScaleService.setBindService(isBindService);
                HMBaseViewBindingActivity.bf720ServiceConnection = bf720ServiceConnection;
                // A fresh user and configuration, which initVariable fills from the profile.
                Constants.currentCommonUser = new DeviceClientDetails();
                Constants.CommonDeviceConfiguration = new DeviceClientRelationship();
                initVariable();
                // Runs last so the replayed command already sees the callback, the reset counter
                // and the seeded user.
                remainingTASKExecute();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                App.AppCycleLog(TAG, "_onServiceDisconnected");
                afterServiceUnbind();
            }
        };
    }

    /**
     * Does nothing unless bound. The flag is pushed to the service before unbinding, the service
     * is stopped, and both the instance and static references are nulled with isStartServiceCalled
     * reset, so the next startService performs a fresh bind.
     */
    public void stopService() {
        if (bf720ScaleService != null && isBindService) {
            isBindService = false;
            bf720ScaleService.setBindService(isBindService);
            activity.unbindService(bf720ServiceConnection);
            bf720ScaleService.stopSelf();
            isStartServiceCalled = false;
            bf720ScaleService = null;
            HMBaseViewBindingActivity.bf720ScaleService = null;

            log.debug("" + TAG + " stopService - bf720ScaleService service " + (bf720ScaleService != null ? "" : "not") + " found");
        }
    }

    /**
     * Three outcomes: startService returning true (no usable activity) scans at once, which only
     * logs when no service exists; an already bound service scans now; otherwise SCAN is stored so
     * onServiceConnected runs it through remainingTASKExecute.
     */
    public void startBF720ServiceAndStartScanning() {
        boolean startService = startService();
        if (startService)
            startScanningScale();
        else if (isBindService)
            startScanningScale();
        else
            lastTaskType = LastTask.SCAN.getValue();
    }

    /**
     * Acts only if a start had been requested: both references are cleared and the shared user and
     * configuration are replaced with empty objects, so later code starts from scratch.
     */
    private void afterServiceUnbind() {
        if (isStartServiceCalled) {
            isBindService = false;
            if (bf720ScaleService != null) {
                bf720ScaleService.setBindService(false);
            }
            bf720ScaleService = null;
            HMBaseViewBindingActivity.bf720ScaleService = null;
            log.debug("" + TAG + " afterServiceUnbind - bf720ScaleService service " + (bf720ScaleService != null ? "" : "not") + " found");
            Constants.currentCommonUser = new DeviceClientDetails();
            Constants.CommonDeviceConfiguration = new DeviceClientRelationship();
        }
    }

    /**
     * Hands the connection to the service, resets the reconnect counter and seeds the shared user
     * from the profile constants, with database change increment 1 and activity level 2 as
     * defaults.
     */
    private void initVariable() {
        setScaleBackListener();
        bf720ScaleService.setServiceConnection(bf720ServiceConnection);
        attemptReconnect = 0;
        Constants.currentCommonUser.setDob(Constants.DOB);
        Constants.currentCommonUser.setGender(Constants.Gender);
        Constants.currentCommonUser.setHeight(Constants.HeightCM);
        Constants.currentCommonUser.setDatabaseChangeIncrement(1);
        Constants.currentCommonUser.setActivityLevel(2);
    }

    /**
     * Installs this instance as the service callback only when none is set, so a callback
     * registered by another instance is kept.
     */
    private void setScaleBackListener() {
        if (bf720ScaleService != null && bf720ScaleService.bleNewScaleCallBack == null)
            bf720ScaleService.setScaleCallBack(this);
    }

    /**
     * Each command method records its LastTask first so the command can be replayed after binding;
     * without a service it only writes a log line.
     */
    public void startScanningScale() {
        lastTaskType = LastTask.SCAN.getValue();
        if (bf720ScaleService != null)
            bf720ScaleService.startScanningDevices();
        else
            log.debug(TAG + " startScanningScale bf720ScaleService service not found");
    }

    public void readUserList() {
        lastTaskType = LastTask.USER_LIST.getValue();
        if (bf720ScaleService != null)
            bf720ScaleService.readUserList();
        else
            log.debug(TAG + " readUserList bf720ScaleService service not found");
    }


    /**
     * The scale's answer returns through the getScaleInfo callback.
     */
    public void readScaleAllInfo() {
        lastTaskType = LastTask.SCALE_INFO.getValue();
        if (bf720ScaleService != null)
            bf720ScaleService.readScaleSettingAndInfo();
        else
            log.debug(TAG + " readScaleAllInfo bf720ScaleService service not found");
    }


    public void readScaleSetting() {
        lastTaskType = LastTask.SCALE_SETTING.getValue();
        if (bf720ScaleService != null) {
            HMLogger.writeDetailLogs(activity, TAG, " readScaleSetting of BF720 scale", 0, true);
            bf720ScaleService.readScaleSetting();
        } else {
            log.debug(TAG + " readScaleSetting bf720ScaleService service not found");
        }
    }

    /**
     * Sends unit 0 when the app's metric format equals METRIC and 1 otherwise, a fixed detection
     * value of 30, and scaleValue truncated toward zero, so 22.9 goes out as 22.
     */
    public void writeScaleData(double scaleValue) {
        lastTaskType = LastTask.WRITE_SCALE_DATA.getValue();
        if (bf720ScaleService != null)
            bf720ScaleService.writeScaleData(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1, 30, (int) scaleValue, Constants.LANGUAGE, Constants.TIME_FORMAT);
        else
            log.debug(TAG + " writeScaleData bf720ScaleService service not found");
    }

    /**
     * Either updates the detection limit (2, 3 and 4 are kept, anything else becomes 3) or, when
     * isDeviceChangeUnit is true, only the unit. The configuration is saved and reloaded, the user
     * row is relinked to its id, saved and reloaded, and only then are the settings sent; a
     * requested limit of 7 becomes 3 and is sent as 30.
     */
    public void writeScaleData(int userDetectionLimits, int metricFormat, boolean isDeviceChangeUnit) {
        if (!isDeviceChangeUnit) {
            if (userDetectionLimits == 2)
                Constants.BF720DeviceConfiguration.setUserDetectionLimits(2);
            else if (userDetectionLimits == 3)
                Constants.BF720DeviceConfiguration.setUserDetectionLimits(3);
            else if (userDetectionLimits == 4)
                Constants.BF720DeviceConfiguration.setUserDetectionLimits(4);
            else
                Constants.BF720DeviceConfiguration.setUserDetectionLimits(3);
        } else
            Constants.BF720DeviceConfiguration.setDeviceUnit(metricFormat);

        deviceDataHelper.updateDeviceClientRelationship(Constants.BF720DeviceConfiguration);
        App.debug("updateDeviceClientDetails", "ScaleUserAllocation : updateDeviceClientDetails => " + Constants.currentBF720User.getId());
        Constants.BF720DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());
        Constants.currentBF720User.setDeviceClientRelationshipId(Constants.BF720DeviceConfiguration.getId());
        deviceDataHelper.updateDeviceClientDetails(Constants.currentBF720User);
        Constants.currentBF720User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF720DeviceConfiguration.getId());
        // The limit goes out multiplied by ten and the reloaded user's body fat value truncated to
        // an int, so 24.6 is sent as 24.
        bf720ScaleService.writeScaleData(Constants.BF720DeviceConfiguration.getDeviceUnit(), Constants.BF720DeviceConfiguration.getUserDetectionLimits() * 10, (int) Constants.currentBF720User.getBf(), Constants.LANGUAGE, Constants.TIME_FORMAT);
    }

    /**
     * Stores the chosen activity level on the shared user before the create request, so
     * createUserResponse and the persistence chain carry it.
     */
    public void creteNewUser(int activityLevel) {
        Constants.currentCommonUser.setActivityLevel(activityLevel);
        createNewUser();
    }

    public void createNewUser() {
        // nextInt(9000) returns 0 to 8999, so adding 1000 gives a code from 1000 to 9999
        // inclusive.
        if (bf720ScaleService != null)
            // four-digit consent code for the new scale user
            bf720ScaleService.createUser(1000 + new SecureRandom().nextInt((9999 - 1000) + 1));
        else
            log.debug(TAG + " createNewUser bf720ScaleService service not found");
    }

    public void writeUserData(String initials, int height, int gender, int activityLevel, String dob, int databaseChangeIncrement) {
        writeUserData(initials, height, gender, activityLevel, dob, databaseChangeIncrement, true);
    }

    /**
     * The shared user is updated before the service call so later persistence reads these values.
     * Nothing is written without a service; with updateDB the values are then saved through
     * insertDeviceClientdetails.
     */
    public void writeUserData(String initials, int height, int gender, int activityLevel, String dob, int databaseChangeIncrement, boolean updateDB) {
        Constants.currentCommonUser.setDob(dob);
        Constants.currentCommonUser.setGender(gender);
        Constants.currentCommonUser.setHeight(height);
        Constants.currentCommonUser.setDatabaseChangeIncrement(databaseChangeIncrement);
        Constants.currentCommonUser.setActivityLevel(activityLevel);
        Constants.currentCommonUser.setInitial(initials);
        if (bf720ScaleService != null) {
            bf720ScaleService.writeUserData(initials, height, gender, activityLevel, dob, databaseChangeIncrement);
            if (updateDB) {
                if (Constants.currentBF720User != null && Constants.BF720DeviceConfiguration != null) {
                    // An index of 0 or below counts as no slot on the scale; otherwise the stored
                    // slot and consent code are copied onto the shared user so the saved row keeps
                    // them.
                    if (Constants.currentBF720User.getUserIndex() > 0) {
                        Constants.currentBF720User.setActivityLevel(activityLevel);
                        Constants.currentCommonUser.setUserIndex(Constants.currentBF720User.getUserIndex());
                        Constants.currentCommonUser.setConsentCode(Constants.currentBF720User.getConsentCode());
                    }
                }
                insertDeviceClientdetails(Constants.currentCommonUser.getDob(), Constants.currentCommonUser.getHeight(), Constants.currentCommonUser.getGender());
            }
        }
    }

    public void disconnectDevice() {
        if (bf720ScaleService != null)
            bf720ScaleService.disconnectDeviceBF720();
    }

    public void takeRefMeasurement() {
        bf720ScaleService.takeRefMeasurement();
    }

    /**
     * Records index and consent code on the shared user first, because the persistence chain later
     * saves them from there.
     */
    public void reconnectService(int userIndex, int consentCode) {
        Constants.currentCommonUser.setUserIndex(userIndex);
        Constants.currentCommonUser.setConsentCode(consentCode);
        if (bf720ScaleService != null)
            bf720ScaleService.reConnectService(userIndex, consentCode);
    }

    /**
     * Soft-deletes the relationship and user rows, then optionally removes the user slot from the
     * scale. The slot comes from deviceData, filled from the passed user where deviceData has
     * none: an index below 1 or a consent code below 1000 counts as unset. The delete is sent only
     * while connected and with both values positive; with deleteFromDevice false or no deviceData,
     * a connected scale is disconnected instead.
     */
    public void removeDeviceAndDeleteUser(DeviceClientDetails currentBF600User, DeviceClientRelationship br, boolean deleteFromDevice) {
        if (br != null) {
            br.setTrusted(false);
            br.setIsDeleted(true);
            deviceDataHelper.updateDeviceClientRelationship(br);
        }
        if (currentBF600User != null) {
            if (deviceData == null) {
                deviceData = currentBF600User;
            }
            currentBF600User.setDeleted(true);
            deviceDataHelper.updateDeviceClientDetails(currentBF600User);
        }
        if (deleteFromDevice) {
            if (deviceData != null) {
                if (deviceData.getUserIndex() < 1) {
                    if (currentBF600User.getUserIndex() > 0)
                        deviceData.setUserIndex(currentBF600User.getUserIndex());
                }
                if (deviceData.getConsentCode() < 1000) {
                    if (currentBF600User.getConsentCode() > 999)
                        deviceData.setConsentCode(currentBF600User.getConsentCode());
                }
                if (BF720ScaleService.isConnected) {
                    if (deviceData.getUserIndex() > 0 && deviceData.getConsentCode() > 0)
                        bf720ScaleService.deleteUser(deviceData.getUserIndex(), deviceData.getConsentCode());
                }
            } else {
                if (BF720ScaleService.isConnected)
                    disconnectDevice();
            }
        } else {
            if (BF720ScaleService.isConnected)
                disconnectDevice();
        }
    }

    /**
     * The third argument is stored as the date of birth and the last one as the initials on the
     * shared user before the two-argument overload reconnects.
     */
    public void reconnectService(int userIndex, int consentCode, String initial, int gender1, int currentActivityLevel, int height, String name) {
        Constants.currentCommonUser.setDob(initial);
        Constants.currentCommonUser.setGender(gender1);
        Constants.currentCommonUser.setHeight(height);
        Constants.currentCommonUser.setActivityLevel(currentActivityLevel);
        Constants.currentCommonUser.setInitial(name);
        reconnectService(userIndex, consentCode);
    }


    /**
     * Replays the pending command by its LastTask number: 1 scan, 2 user list, 3 scale setting, 6
     * scale info; 0, 4 and 5 are not replayed.
     */
    private void remainingTASKExecute() {
        switch (lastTaskType) {
            case 1:
                startScanningScale();
                break;
            case 2:
                readUserList();
                break;
            case 3:
                readScaleSetting();
                break;
            case 6:
                readScaleAllInfo();
                break;
            default:
                break;
        }
        // The replayed method sets lastTaskType again, so it is reset here to prevent a second
        // replay on the next connection.
        lastTaskType = LastTask.None.getValue();
    }

    /**
     * Its OK button calls wrongConsentCode with no dialogs; the flag has been cleared by then, so
     * the PIN entry dialog opens again.
     */
    private void showWrongPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.BF600_wrong_PIN)).setMessage(activity.getResources().getString(R.string.BF600_wrongPIN_Message));
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                wrongConsentCode(null, null);
            }
        });
        // Any dialog held in alertDialog is dismissed before the field is replaced, so only one
        // tracked dialog shows at a time.
        activity.dismiss(TAG, alertDialog);
        alertDialog = builder.create();
        activity.show(TAG, alertDialog);
    }

    /**
     * Handles a refused consent code in two stages. Normally the PIN entry dialog replaces any
     * progress, search or earlier alert dialog and, when a BF720 user is known, asks the scale to
     * display the consent code for that slot.
     */
    public void wrongConsentCode(final ProgressDialog progressDialog, final SearchingForScaleDialog searchingForScaleDialog) {
        log.debug(TAG + " : =>  RECEIVED_UcpConsentCodeResponse : User Not Authorized : ResponseValue => " + 0x05);

        // The flag is true only after a PIN typed in this dialog was sent, so a second refusal
        // shows the wrong-PIN alert and resets the flag instead.
        if (isForWrongConsentCode) {
            showWrongPinDialog();
            isForWrongConsentCode = false;
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
        builder.setView(dialogView);
        final HMEditText et_PIN = (HMEditText) dialogView.findViewById(R.id.et_PIN);
        final HMTextView okView = (HMTextView) dialogView.findViewById(R.id.tvOK);
        final HMTextView infoView = (HMTextView) dialogView.findViewById(R.id.Remove);
        final HMTextView removeView = (HMTextView) dialogView.findViewById(R.id.tvRemove);
        activity.dismiss(TAG, progressDialog);
        activity.dismiss(TAG, searchingForScaleDialog);
        activity.dismiss(TAG, alertDialog);
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        activity.show(TAG, alertDialog);
        if (Constants.currentBF720User != null) {
            infoView.setText(activity.getResources().getString(R.string.BF720_PIN_Info));
            showConsentCodeForExistingUser(Constants.currentBF720User.getUserIndex());
        }
        // OK with a PIN sets the flag and reconnects with the typed code, whose result arrives in
        // receiveUCPCodeResponse; an empty field opens EnterPinDialog and leaves this dialog
        // showing.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.currentBF720User == null) {
                    log.debug(TAG + "_mGattUpdateReceiver_responseValue:" + 0x05 + ", Constants.currentBF720User is null");
                    return;
                }

                if (!TextUtils.isEmpty(et_PIN.getValue())) {
                    activity.dismiss(TAG, alertDialog);
                    isForWrongConsentCode = true;
                    reconnectService(Constants.currentBF720User.getUserIndex(), Integer.parseInt(et_PIN.getText().toString()));
                } else
                    EnterPinDialog();
            }
        });

        // Remove gives up on the scale: the dialog closes and removeScale soft-deletes the rows
        // and disconnects.
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.dismiss(TAG, alertDialog);
                removeScale();
            }
        });
    }

    /**
     * Kept in pinDialog, separate from alertDialog, so it can appear over the PIN entry dialog
     * without dismissing it; a failure to show is only logged.
     */
    private void EnterPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.BF600_enter_PIN)).setMessage(activity.getResources().getString(R.string.BF600_EnterPIN_message));
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.dismiss(TAG, pinDialog);
            }
        });

        pinDialog = builder.create();
        try {
            activity.show(TAG, pinDialog);
        } catch (Exception e){
            App.error(TAG,e);
        }
    }

    /**
     * Built inside runOnUiThread so it can be called from service callbacks. It reuses the
     * consent-code layout with the PIN field and its label hidden and OK relabelled as recreate.
     */
    public void recreateUser(final ProgressDialog progressDialog, final SearchingForScaleDialog searchingForScaleDialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
                builder.setView(dialogView);
                dialogView.findViewById(R.id.et_PIN).setVisibility(View.GONE);
                dialogView.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
                final HMTextView okView = (HMTextView) dialogView.findViewById(R.id.tvOK);
                final HMTextView infoView = (HMTextView) dialogView.findViewById(R.id.Remove);
                final HMTextView removeView = (HMTextView) dialogView.findViewById(R.id.tvRemove);
                okView.setText(activity.getResources().getString(R.string.Scale_lbl_RecreateUser));
                activity.dismiss(TAG, progressDialog);
                activity.dismiss(TAG, searchingForScaleDialog);
                activity.dismiss(TAG, alertDialog);
                alertDialog = builder.create();
                alertDialog.setCancelable(false);
                try {
                    activity.show(TAG, alertDialog);
                } catch (Exception e){
                    App.error(TAG,e);
                }
                infoView.setText(activity.getResources().getString(R.string.Scale_lbl_RecreateUserInfo_BF720));
                // OK describes a BF720 diagnostic scale and opens the activity-level screen with
                // it and the scale name in the bundle, starting user creation again.
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.dismiss(TAG, alertDialog);
                        Device device = new Device();
                        device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                        device.setDeviceId(Enumeration.Device.BF720.getValue());
                        device.setDeviceName("BF720");
                        deviceCategoryInstrument = new DeviceCategoryInstrument(device);
                        bnd = new Bundle();
                        bnd.putString("currentScaleName", "BF720");
                        activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, deviceCategoryInstrument, bnd), bnd, true);
                    }
                });

                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.dismiss(TAG, alertDialog);
                        removeScale();
                    }
                });
            }
        });

    }

    /**
     * Soft-deletes the stored rows first, then clears the shared configuration and user plus the
     * saved MAC address and disconnected flag, and disconnects last.
     */
    private void removeScale() {
        removeUserDataFromApp();
        Constants.BF720DeviceConfiguration = null;
        Constants.currentBF720User = null;
        sharedPreferences.edit().putString("BF720MACAddress", null).apply();
        sharedPreferences.edit().putBoolean("isBF720DisconnectedButAdded", false).apply();
        App.debug("Disconnect Called", "BF720Scale reconnect " + "Disconnect Callled");
        disconnectDevice();
    }

    /**
     * Fragment removal is moved to the UI thread, so callers on other threads may use it.
     */
    public void removeFrgTillFrgName(final String frgName, final Bundle bndArgs) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeFrg(activity, frgName, bndArgs);
            }
        });

    }

    /**
     * Ignored unless a BF720 configuration exists. Address and signal strength go into both
     * configurations; receiveUCpCodeResponse later reads the address from
     * CommonDeviceConfiguration when the stored one has none.
     */
    @Override
    public void scaleFound(String udid, String name, int rssi) {
        if (Constants.BF720DeviceConfiguration != null) {
            Constants.BF720DeviceConfiguration.setUdid(udid);
            Constants.BF720DeviceConfiguration.setRssi(rssi);
            Constants.CommonDeviceConfiguration.setUdid(udid);
            Constants.CommonDeviceConfiguration.setRssi(rssi);
            busEventInstance.post(new ScaleFound(udid, name, rssi));
        }
    }

    @Override
    public void connectDevice() {
        updateConnectionStatus(true);
    }

    /**
     * Reloads the configuration for the logged-in user and, if it has a stored id, marks it
     * untrusted and deleted and soft-deletes its user row. currentBF720User is replaced by that
     * row as a side effect, and createUserResponse then writes the new slot onto whatever object
     * it holds.
     */
    private void removeUserDataFromApp() {
        Constants.BF720DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());
        App.debug("Constants.BF720DeviceConfiguration", "Constants.BF720DeviceConfiguration => " + Constants.BF720DeviceConfiguration);
        if (Constants.BF720DeviceConfiguration != null) {
            if (Constants.BF720DeviceConfiguration.getId() > 0) {
                Constants.BF720DeviceConfiguration.setTrusted(false);
                Constants.BF720DeviceConfiguration.setIsDeleted(true);
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF720DeviceConfiguration);
                Constants.currentBF720User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF720DeviceConfiguration.getId());
                if (Constants.currentBF720User != null && Constants.currentBF720User.getId() > 0) {
                    Constants.currentBF720User.setDeleted(true);
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF720User);
                }
            }
        }
    }


    /**
     * Waits the service's timeOutMills, or 1500 ms without a service, on the main looper before
     * reading the user list; an exception while scheduling is only logged.
     */
    @Override
    public void scaleAfterWriteTime() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    log.debug("" + TAG + " scaleAfterWriteTime : inside delay " + (bf720ScaleService != null ? "value: " + bf720ScaleService.timeOutMills + " mills " : " service not found ") + " readUserList call");
                    readUserList();
                }
            };
            long delay = bf720ScaleService != null ? bf720ScaleService.timeOutMills : 1500;
            handler.postDelayed(runnable, delay);
            log.debug("" + TAG + " scaleAfterWriteTime : inside delay " + (bf720ScaleService != null ? "value: " + bf720ScaleService.timeOutMills + " mills " : " service not found, so call is not") + " start for readUserList");
        } catch (Exception e) {
            App.error("" + TAG, "scaleAfterWriteTime", e);
            log.error(TAG + " scaleAfterWriteTime : delay " + bf720ScaleService.timeOutMills + " mills error: " + e.getMessage());

        }
    }

    /**
     * errorType 1 is a successful read and 2 a failed one; other values post nothing. The user
     * count is stored whenever the list is non-empty, whatever the errorType.
     */
    @Override
    public void getUserListData(int errorType, ArrayList<byte[]> userArrayList) {
        boolean isUserFound = false;
        HMLogger.writeDetailLogs(activity, "Detailed Logs : ", TAG + " getUserListData(..) : responseCode : " + errorType, 1, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        if (userArrayList != null && userArrayList.size() > 0) {
            if (Constants.BF720DeviceConfiguration != null) {
                Constants.BF720DeviceConfiguration.setNoOfUsers(userArrayList.size());
                Constants.CommonDeviceConfiguration.setNoOfUsers(userArrayList.size());
            }
        }
        log.debug(TAG + " : getUserListData => userArrayList.size() : " + (userArrayList != null ? " Size : " + userArrayList.size() : " : userArrayList id NULL"));
        if (errorType == 1) {
            if (userArrayList != null && userArrayList.size() > 0) {
                ArrayList<Integer> userIndexes = new ArrayList<>();
                // Byte 1 of each entry longer than 8 bytes is the user index. The loop stops at
                // the first entry whose index matches the current BF720 user and decodes it; with
                // no match isUserFound stays false but the list is still posted as a success.
                for (int indexValue = 0; indexValue < userArrayList.size(); indexValue++) {
                    byte[] value = userArrayList.get(indexValue);
                    if (value.length > 8) {
                        // Masking with 0xFF reads the byte as unsigned, so 0xFF gives 255 rather
                        // than -1.
                        userIndexes.add(value[1] & 0xFF);
                    }
                    if (Constants.currentBF720User != null) {
                        if (userIndexes.contains(Constants.currentBF720User.getUserIndex())) {
                            log.debug(TAG + " : getUserListData => Inside Constants.currentBF720User not null : ");
                            setScaleCurrentUserData(value);
                            isUserFound = true;
                            break;
                        }
                    }

                    log.debug(TAG + " : getUserListData => after responseCode == 1 : ");
                }
                log.debug(TAG + " : getUserListData => At the end : ");
                busEventInstance.post(new GetUserList(true, userArrayList, isUserFound));
            } else {
                log.debug(TAG + " : getUserListData => userArrayList is null or size is 0 : ");
                busEventInstance.post(new GetUserList(false, userArrayList, false));
            }
        } else if (errorType == 2) {
            log.debug(TAG + " : getUserListData => Inside responseCode == 2 : ");
            if (userArrayList != null && userArrayList.size() > 0) {
                // Retries while attemptReconnect is 0 or 1, so at most two rereads follow the
                // first failure and the third failure posts GetUserList(false).
                if (attemptReconnect <= 1) {
                    log.debug(TAG + " : getUserListData => responseCode == 2 : inside attemptReconnect <= 1 : ");
                    attemptReconnect++;
                    bf720ScaleService.readUserList();
                } else {
                    log.debug(TAG + " : getUserListData => responseCode == 2 : else attemptReconnect <= 1 : ");
                    busEventInstance.post(new GetUserList(false, userArrayList, false));
                }
            } else {
                log.debug(TAG + " : getUserListData => responseCode == 2 : userArrayList is null or size is 0 : ");
                busEventInstance.post(new GetUserList(false, userArrayList, false));
            }
        }
    }

    /**
     * ShowConsentCodeStatus carries true only for 0x11 and false for any other response; nothing
     * is posted without a bus.
     */
    @Override
    public void onShowConsentCode(int responseValue) {
        if (busEventInstance != null)
            busEventInstance.post(new ShowConsentCodeStatus(responseValue == 0x11));
    }

    /**
     * Decodes one user-list entry: height from byte 9, gender from byte 10 with 0 mapped to 1 and
     * anything else to 2, activity level from byte 11, and initials from bytes 2 to 4 unless all
     * three are 0xFF (-1 as signed bytes). Entries of 8 bytes or fewer leave the object empty.
     */
    private void setScaleCurrentUserData(byte[] value) {
        deviceClientDetails = new DeviceClientDetails();
        if (value.length > 8) {
            deviceClientDetails.setGender(((value[10] & 0xFF) == 0) ? 1 : 2);
            deviceClientDetails.setActivityLevel(value[11] & 0xFF);
            deviceClientDetails.setHeight(value[9] & 0xFF);
            if (!(value[2] == -1 && value[3] == -1 && value[4] == -1)) {
                byte[] byteval = {value[2], value[3], value[4]};
                // The three bytes become text through the platform default charset.
                deviceClientDetails.setInitial(new String(byteval));
            }
            // The year is little-endian over bytes 5 and 6: low byte 0x2C and high byte 0x01 give
            // 0x012C = 300. The month in byte 7 is 1-based, hence the minus one for Calendar.
            int year = ((value[6] & 0xFF) << 8) & 0xFF00 | (value[5] & 0xFF);
            int month = value[7] & 0xFF;
            int day = value[8] & 0xFF;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, day);
            // Only year, month and day are set, so the time of day in the formatted text comes
            // from the moment getInstance was called.
            deviceClientDetails.setDob(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(c.getTime()));
        }
    }

    /**
     * Byte 1 selects the unit and has to be 0, 1 or 2, since it indexes the three-name array used
     * in the logs. A missing or unsaved configuration is reloaded first; if none exists only a log
     * line is written.
     */
    @Override
    public void getScaleSetting(byte[] value) {
        String[] scaleUnitArray = {"Kilo", "Pound", "Stone"};
        int scaleMesueringUnit = value[1] & 0xFF;
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG, "getScaleSetting : ", "ScaleUnit => " + scaleUnitArray[scaleMesueringUnit] + " Unit => " + (Constants.BF720DeviceConfiguration != null ? "" : " Constants.BF720DeviceConfiguration is null"), true);
        App.debug("ScaleUnit", "ScaleUnit => " + scaleUnitArray[scaleMesueringUnit] + " Unit => " + scaleMesueringUnit);
        if (Constants.BF720DeviceConfiguration == null || Constants.BF720DeviceConfiguration.getId() == 0)
            Constants.BF720DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());
        if (Constants.BF720DeviceConfiguration != null) {
            Constants.BF720DeviceConfiguration.setDeviceUnit(scaleMesueringUnit);
            // Bytes 4 and 5 form a little-endian value in tenths: 0x1E then 0x00 is 30, giving 3.0
            // and a detection limit of 3, the same limit writeScaleData(int, int, boolean) sends
            // back as 30.
            double value1 = (float) (((value[5] & 0xFF) << 8) & 0xFF00 | (value[4] & 0xFF)) / 10;
            Double constantValue = new Double(Double.parseDouble(String.valueOf(value1)));
            Constants.BF720DeviceConfiguration.setUserDetectionLimits(constantValue.intValue());
            App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(value1));
            // Bytes 6 and 7 hold the body fat threshold in tenths in the same way, so 250 becomes
            // 25.0, stored on the current BF720 user.
            double value2 = (float) (((value[7] & 0xFF) << 8) & 0xFF00 | (value[6] & 0xFF)) / 10;
            Constants.currentBF720User.setBf(value2);
            String item = "GetScaleSetting event call unit : " + scaleMesueringUnit + ", bodyFatThreshold:" + value2 + " , setUserDetectionLimits : " + constantValue.intValue();
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG, "getScaleSetting : ", item, true);
            busEventInstance.post(new GetScaleSetting(scaleMesueringUnit, value2, constantValue.intValue()));
        } else {
           HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG, "getScaleSetting : ", "Constants.BF720DeviceConfiguration is null", true);
        }
    }

    /**
     * Soft-deletes the previous BF720 rows, records the new slot and consent code on both shared
     * users and persists a fresh relationship and user through receiveUCpCodeResponse before
     * announcing the result.
     */
    @Override
    public void createUserResponse(int userIndex, int consentCode, int createResponse) {
        removeUserDataFromApp();
        Constants.currentCommonUser.setUserIndex(userIndex);
        Constants.currentCommonUser.setConsentCode(consentCode);
        Constants.currentBF720User.setUserIndex(userIndex);
        Constants.currentBF720User.setConsentCode(consentCode);
        receiveUCpCodeResponse();
        busEventInstance.post(new CreateNewUserResponse(userIndex, consentCode, createResponse));
    }

    @Override
    public void writeDataSuccess() {
        busEventInstance.post(new WriteUserDataSuccess());
    }

    /**
     * Marks the scale disconnected, notifies subscribers, then stops and unbinds the service, so
     * the next command needs startService again.
     */
    @Override
    public void disconnectDeviceBF720() {
        updateConnectionStatus(false);
        busEventInstance.post(new DisConnectDevice());
        stopService();
    }

    /**
     * Persists the flag under ConnectionStatusBF720 and posts it on the bus returned by
     * BleApi.getNotificationInstance.
     */
    public void updateConnectionStatus(boolean status) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ConnectionStatusBF720", status);
            editor.apply();
        }
        ScaleConnectionStatus dashBoardConnectionStatus = new ScaleConnectionStatus(status);
        BleApi.getNotificationInstance().post(dashBoardConnectionStatus);
    }

    @Override
    public void receivedMeasurement(ArrayList<ReceivedMeasurementPackage> mBF720ReceivedMeasurementPackageList) {
        insertMeasurement(mBF720ReceivedMeasurementPackageList);
    }

    /**
     * The result is handled on the UI thread through takeCustomMeasurementResponse.
     */
    @Override
    public void takeMeasurementResponse(final int responseCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                takeCustomMeasurementResponse(responseCode);
            }
        });
    }

    /**
     * Response 1 means the consent code was accepted: a settings operation compares profile and
     * scale through checkUserData, any other operation reads the scale's database increment, which
     * arrives in getDbIncrement. Response 5 closes the progress dialog and posts
     * CheckAssignUserStatus(false); other values are ignored.
     */
    @Override
    public void receiveUCPCodeResponse(int responseValue, byte[] uCPMeasurementValue) {
        App.debug("ResponseValue", "PIN ResponseValue => " + responseValue);
        log.debug(TAG + " : =>  receiveUcpConsentCodeResponse : responseValue => " + responseValue);
        if (responseValue == 1) {
            isCheckUserData = true;
            if (BleConstants.currentScaleOperation == ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation()) {
                checkUserData();
            } else {
                // After a PIN typed by the user succeeds, that PIN becomes the stored user's
                // consent code.
                if (isForWrongConsentCode)
                    Constants.currentBF720User.setConsentCode(Constants.currentCommonUser.getConsentCode());
                readDb();
            }
        } else if (responseValue == 5) {
            // user not authorized
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (HMBaseViewBindingActivity.progressDialog != null && HMBaseViewBindingActivity.progressDialog.isShowing())
                        activity.dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
                }
            });
            busEventInstance.post(new CheckAssignUserStatus(false));
        }
    }

    @Override
    public void getDbIncrement(int dbIncrementValue) {
        CheckUserDataMisMatch(dbIncrementValue);
    }

    /**
     * Mirrors the service's bind state. On unbind the references are cleared before
     * isStartServiceCalled is set false, because afterServiceUnbind only acts while it is still
     * true; afterwards startService may bind again.
     */
    @Override
    public void serviceStatus(boolean isBindServiceTrue) {
        isBindService = isBindServiceTrue;
        if (!isBindService) {
            App.AppCycleLog(TAG, "serviceStatus==>+ isBindService:" + isBindService);
            afterServiceUnbind();
        }
        isStartServiceCalled = isBindServiceTrue;
    }

    /**
     * Opens the reset screen on the UI thread only while the activity runs; otherwise the request
     * is only logged.
     */
    @Override
    public void isNeedToResetScale() {
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.pushFrg(activity, BF720ResetScaleScreen.getInstance(activity), true);
                }
            });
        } else
            log.debug("" + TAG + " isNeedToResetScale activity " + activity);
    }

    /**
     * Only posts BleConnectionFailed with the message; the log records whether a running activity
     * exists.
     */
    @Override
    public void showConnectionFailPopUp(String msg) {
        log.debug("" + TAG + " showConnectionFailPopUp : is call activity : " + (activity == null ? "is null" : (" is running : " + !activity.isActivityNotRunning())));
        BleApi.getNotificationInstance().post(new BleConnectionFailed(msg));
    }


    /*****************************************************BF720 Scale Code Completed********************************************/

    public void CheckUserDataMisMatch(final int dbIncrement) {
        // Runs on the UI thread and only while the activity runs. currentCommonUser is pointed at
        // the same object as currentBF720User, so later edits change both. When the scale's
        // increment differs from the stored one, a dialog offers to copy the scale's values into
        // the app, write the app's values to the scale, or cancel.
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    busEventInstance.post(new RefreshScaleDataComplete());
                    Constants.currentCommonUser = Constants.currentBF720User;
                    if (dbIncrement != Constants.currentBF720User.getDatabaseChangeIncrement()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        final View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_scale_update_data, null);
                        builder.setView(dialogView);
                        final HMTextView updateAppView = (HMTextView) dialogView.findViewById(R.id.update_app);
                        final HMTextView updateScaleView = (HMTextView) dialogView.findViewById(R.id.update_scale);
                        final HMTextView cancelView = (HMTextView) dialogView.findViewById(R.id.cancel);
                        activity.dismiss(TAG, alertDialog);
                        alertDialog = builder.create();
                        updateAppView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.dismiss(TAG, alertDialog);
                                // Takes the scale's increment and the values decoded earlier by
                                // setScaleCurrentUserData; nothing is saved if no entry was
                                // decoded.
                                Constants.currentCommonUser.setDatabaseChangeIncrement(dbIncrement);
                                if (deviceClientDetails != null) {
                                    Constants.currentCommonUser.setGender(deviceClientDetails.getGender());
                                    Constants.currentCommonUser.setActivityLevel(deviceClientDetails.getActivityLevel());
                                    Constants.currentCommonUser.setHeight(deviceClientDetails.getHeight());
                                    Constants.currentCommonUser.setInitial(deviceClientDetails.getInitial());
                                    Constants.currentCommonUser.setDob(deviceClientDetails.getDob());
                                    insertIntoDeviceClientDetails(Constants.currentCommonUser);
                                }
                            }
                        });

                        updateScaleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.dismiss(TAG, alertDialog);
                                // Writes the stored values straight to the scale through the
                                // service, without a database update in this class.
                                bf720ScaleService.writeUserData(Constants.currentCommonUser.getInitial(), Constants.currentCommonUser.getHeight(), Constants.currentCommonUser.getGender(), Constants.currentCommonUser.getActivityLevel(), Constants.currentCommonUser.getDob(), Constants.currentCommonUser.getDatabaseChangeIncrement());
                            }
                        });

                        cancelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After a successful typed PIN the user row is saved once here,
                                // and the flag is cleared so it happens only once.
                                if (isForWrongConsentCode) {
                                    isForWrongConsentCode = false;
                                    insertIntoDeviceClientDetails(Constants.currentCommonUser);
                                }
                                activity.dismiss(TAG, alertDialog);
                            }
                        });
                        activity.show(TAG, alertDialog);
                    } else {
                        // Matching increments need no dialog; a user confirmed by a typed PIN is
                        // still saved, with the flag cleared first.
                        if (isForWrongConsentCode) {
                            isForWrongConsentCode = false;
                            insertIntoDeviceClientDetails(Constants.currentCommonUser);
                        }
                    }
                }
            });
        } else
            log.debug("" + TAG + " CheckUserDataMisMatch activity " + activity);
    }

    /**
     * Decodes the settings and reference weight, stores battery and versions, keeps the user count
     * from getUserListData when it is positive, upserts the configuration and announces
     * completion.
     */
    @Override
    public void getScaleInfo(byte[] scaleSetting, byte[] weightScaleSetting, String serialNo, int batteryLevel, String firmwareVersion, String hardVersion) {
        getScaleSetting(scaleSetting);
        getRefWeight(weightScaleSetting);
        Constants.BF720DeviceConfiguration.setBetteryLevel(batteryLevel);
        // Version text is parsed as a double and narrowed to float, so "1.2" becomes 1.2f.
        Constants.BF720DeviceConfiguration.setFirmwareVersion((float) Double.parseDouble(firmwareVersion));
        Constants.BF720DeviceConfiguration.setScaleVersion((float) Double.parseDouble(hardVersion));
        if (Constants.CommonDeviceConfiguration != null) {
            if (Constants.CommonDeviceConfiguration.getNoOfUsers() > 0)
                Constants.BF720DeviceConfiguration.setNoOfUsers(Constants.CommonDeviceConfiguration.getNoOfUsers());
        }
        insertDeviceClientRelationShip(Constants.BF720DeviceConfiguration);
        busEventInstance.post(new GetScaleInfo());
    }

    @Override
    public void userDeleteFromScaleResponse() {
        busEventInstance.post(new UserDeleteFromScale());
    }

    private void readDb() {
        bf720ScaleService.readDBIncrement();
    }

    /**
     * A little-endian 16-bit value in steps of 5 g, rounded to three decimals and only logged:
     * 14000 becomes 70.0 kg.
     */
    private void getRefWeight(byte[] refWeightValue) {
        int reference_weight = (((refWeightValue[1] & 0xFF) << 8) & 0xFF00) | (refWeightValue[0] & 0xFF);
        double ref_weight = Math.round(((reference_weight / 1000.0) * 5 * 1000.0)) / 1000.0;
        App.debug("ReferWeight", "ReferWeight => " + Double.toString(ref_weight) + " kg");
    }

    /**
     * Compares the profile's gender, date of birth and height with the shared user's values. The
     * increment is reset to 1, and empty initials plus the activity level are taken from the
     * stored BF720 user when it has initials.
     */
    private void checkUserData() {
        log.debug("" + TAG + " App UserData => Gender : " + Constants.Gender + " DOB : " + Constants.DOB + " Height : " + Constants.HeightCM);
        App.debug("App UserData => Gender : " + Constants.Gender + " DOB : " + Constants.DOB + " Height : " + Constants.HeightCM);
        log.debug("" + TAG + " Scale UserData => Gender : " + Constants.currentCommonUser.getGender() + " DOB : " + Constants.currentCommonUser.getDob() + " Height : " + Constants.currentCommonUser.getHeight());
        App.debug("Scale UserData => Gender : " + Constants.currentCommonUser.getGender() + " DOB : " + Constants.currentCommonUser.getDob() + " Height : " + Constants.currentCommonUser.getHeight());
        Constants.currentCommonUser.setDatabaseChangeIncrement(1);
        if (TextUtils.isEmpty(Constants.currentCommonUser.getInitial()) && Constants.currentBF720User != null) {
            if (!TextUtils.isEmpty(Constants.currentBF720User.getInitial())) {
                Constants.currentCommonUser.setInitial(Constants.currentBF720User.getInitial());
                Constants.currentCommonUser.setActivityLevel(Constants.currentBF720User.getActivityLevel());
            }
        }
        // A null profile date of birth counts as a mismatch. OK writes the profile values to the
        // scale and saves them through writeUserData; cancel keeps the scale's values and saves
        // those; a match saves the profile values directly.
        if (Constants.Gender != Constants.currentCommonUser.getGender() || Constants.DOB == null || !Constants.DOB.equals(Constants.currentCommonUser.getDob()) || Constants.HeightCM != Constants.currentCommonUser.getHeight()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_scale_wrong_data, null);
                    builder.setView(dialogView);
                    final TextView okView = (TextView) dialogView.findViewById(R.id.ok);
                    final TextView cancelView = (TextView) dialogView.findViewById(R.id.cancel);
                    final AlertDialog alertDialog = builder.create();
                    okView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            activity.dismiss(TAG, alertDialog);
                            writeUserData(Constants.currentCommonUser.getInitial(), Constants.HeightCM, Constants.Gender, Constants.currentCommonUser.getActivityLevel(), Constants.DOB, Constants.currentCommonUser.getDatabaseChangeIncrement());
                        }
                    });
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            activity.dismiss(TAG, alertDialog);
                            insertDeviceClientdetails(Constants.currentCommonUser.getDob(), Constants.currentCommonUser.getHeight(), Constants.currentCommonUser.getGender());
                        }
                    });
                    alertDialog.setCancelable(false);
                    activity.show(TAG, alertDialog);
                }
            });
        } else
            insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
    }

    /**
     * Upsert keyed by user id and device id: an existing row keeps its id and source, otherwise a
     * new row is inserted. The configuration is reloaded afterwards so its id matches the
     * database.
     */
    public void insertDeviceClientRelationShip(DeviceClientRelationship deviceClientRelationship1) {
        deviceClientRelationship1.setDeviceName("BF720");
        deviceClientRelationship1.setDeviceId(Enumeration.Device.BF720.getValue());
        deviceClientRelationship1.setRssi(Constants.BF720DeviceConfiguration.getRssi());
        deviceClientRelationship1.setUserId(Constants.USER_ID);
        DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceClientRelationship1.getDeviceId());
        if (deviceClientRelationship == null)
            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship1);
        else {
            deviceClientRelationship1.setId(deviceClientRelationship.getId());
            deviceClientRelationship1.setSource(deviceClientRelationship.getSource());
            deviceDataHelper.updateDeviceClientRelationship(deviceClientRelationship1);
        }
        Constants.BF720DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());
    }

    /**
     * Sets the three values on the shared user, then runs the persistence chain that starts at
     * receiveUCpCodeResponse.
     */
    public void insertDeviceClientdetails(String dob, int height, int gender) {
        Constants.currentCommonUser.setDob(dob);
        Constants.currentCommonUser.setHeight(height);
        Constants.currentCommonUser.setGender(gender);
        receiveUCpCodeResponse();
    }


    /**
     * Code 1 needs no action, 2 and 3 are passed to the screens, 4 reconnects with the stored slot
     * and consent code, and 0x11 posts GetUnknownMeasurement; other codes are ignored.
     */
    public void takeCustomMeasurementResponse(int resultCode) {
        switch (resultCode) {
            case 1:
                break;
            case 2:
            case 3:
                busEventInstance.post(new TakeMeasurementResponse(resultCode));
                break;
            case 4:
                if (Constants.currentBF720User != null) {
                    reconnectService(Constants.currentBF720User.getUserIndex(), Constants.currentBF720User.getConsentCode());
                }
                break;
            case 0x11:
                busEventInstance.post(new GetUnknownMeasurement());
                break;
            default:
                break;
        }
    }

    /**
     * Restart dismisses the tracked dialog and triggers a reference measurement; cancel only
     * closes the dialog.
     */
    public void showRestartScaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.BF600_initial_measurement)).setMessage(activity.getResources().getString(R.string.BF600_initialmeasurement_message));
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getResources().getString(R.string.BF600_Restart), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.dismiss(TAG, alertDialog);
                takeRefMeasurement();
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.Common_btn_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.dismiss(TAG, dialog);
            }
        });
        activity.dismiss(TAG, alertDialog);
        alertDialog = builder.create();
        activity.show(TAG, alertDialog);
    }

    /**
     * Only packages with both body-composition and weight data are stored, using the BF720 user's
     * activity level; an empty list changes nothing.
     */
    private void insertMeasurement(ArrayList<ReceivedMeasurementPackage> mBF720ReceivedMeasurementPackageList) {
        recordCount = 0;
        if (mBF720ReceivedMeasurementPackageList.size() > 0) {
            log.debug("" + TAG + "Insert Mea");
            App.debug(TAG, "Insert Mea");

            for (int i = 0; i < mBF720ReceivedMeasurementPackageList.size(); i++) {
                if (mBF720ReceivedMeasurementPackageList.get(i).bodyCompositionData != null && mBF720ReceivedMeasurementPackageList.get(i).weightMeasurementData != null) {
                    // recordCount keeps the value returned by the last qualifying insert, not a
                    // sum, and only a positive value triggers the refresh below.
                    recordCount = scaleDataHelper.insertMeasurementReceivedByScale(Constants.currentBF720User.getActivityLevel(), mBF720ReceivedMeasurementPackageList.get(i), Enumeration.Device.BF720.getValue());
                }
            }

            if (activity != null && recordCount > 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log.debug("BF720ScaleService" + "Insert Data" + recordCount);
                        HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(recordCount, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass);

                        OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
                        overviewDataUpdateEvent.setScaleDataUpdated(true);
                        BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
                        BleApi.getNotificationInstance().post(new UpdateScaleGuageEvent());
                        BleApi.getNotificationInstance().post(new UpdateScalePortraitGraphEvent());
                        BleApi.getNotificationInstance().post(new UpdateScaleDataTableEvent());

                        // Static flags mark the scale overview, graphs and gauge for refresh.
                        Constants.isGotoScale = true;
                        Constants.isGewichtGraphNeedToUpdate = true;
                        Constants.isGewichtRecordAddedOrUpdated = true;
                        Constants.isScaleLandscapeGraphNeedToUpdate = true;
                        Constants.UPDATE_GEWICHT_GUAGE = true;

                        if (GewichtDataHelper.isRequireToShowKeepWeightWarningDialog) {
                            activity.showKeepWeightDialog(activity);
                        }
                    }
                });
                busEventInstance.post(new ReceivedMeasurement());
            }
        }
    }


    /**
     * Persists the relationship for the current scale, then hands deviceData on to the UUID step.
     * A row is inserted or updated by user and device id, and the configuration is reloaded so its
     * id can link the user row.
     */
    private void receiveUCpCodeResponse() {
        App.debug("insertDeviceClientdetails");
        DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
        // The MAC address comes from the stored configuration when it is saved and has one, and
        // that object is reused; else from the common configuration together with its signal
        // strength; if neither has one, the address already in preferences is used.
        if (Constants.BF720DeviceConfiguration != null && Constants.BF720DeviceConfiguration.getId() > 0 && Constants.BF720DeviceConfiguration.getUdid() != null) {
            sharedPreferences.edit().putString("BF720MACAddress", Constants.BF720DeviceConfiguration.getUdid()).apply();
            deviceClientRelationship = Constants.BF720DeviceConfiguration;
        } else if (Constants.CommonDeviceConfiguration != null && Constants.CommonDeviceConfiguration.getUdid() != null) {
            sharedPreferences.edit().putString("BF720MACAddress", Constants.CommonDeviceConfiguration.getUdid()).apply();
            deviceClientRelationship.setRssi(Constants.CommonDeviceConfiguration.getRssi());
        }
        deviceClientRelationship.setUdid(sharedPreferences.getString("BF720MACAddress", null));
        deviceClientRelationship.setDeviceName("BF720");
        deviceClientRelationship.setDeviceId(Enumeration.Device.BF720.getValue());
        deviceClientRelationship.setUserId(Constants.USER_ID);
        // Marking the row trusted and not deleted restores a row soft-deleted earlier by
        // removeUserDataFromApp.
        deviceClientRelationship.setTrusted(true);
        deviceClientRelationship.setIsDeleted(false);
        DeviceClientRelationship deviceClientRelationship1 = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceClientRelationship.getDeviceId());
        if (deviceClientRelationship1 == null)
            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);
        else {
            deviceClientRelationship.setId(deviceClientRelationship1.getId());
            deviceClientRelationship.setSource(deviceClientRelationship1.getSource());
            deviceDataHelper.updateDeviceClientRelationship(deviceClientRelationship);
        }
        Constants.BF720DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());
        App.debug("ScaleUserEnterPINActivity", "ScaleUserEnterPINActivity : Constants.BF720DeviceConfiguration => " + Constants.BF720DeviceConfiguration);
        // deviceData is linked to the relationship and carries the shared user's initials and
        // activity level into the UUID step.
        deviceData.setDeviceClientRelationshipId(Constants.BF720DeviceConfiguration.getId());
        deviceData.setInitial(Constants.currentCommonUser.getInitial());
        deviceData.setActivityLevel(Constants.currentCommonUser.getActivityLevel());
        checkUUIDAndInsertDeviceClientDetail(deviceData);
    }

    /**
     * Chooses the user's UUID. An existing UUID for this user is reused, raised past matching
     * UUIDs of users on the device; otherwise guests get a local one from 101, offline users one
     * from 1001, and online users wait for the server through CheckSyncVersion and GetMaxUuidTask,
     * which save later.
     */
    private void checkUUIDAndInsertDeviceClientDetail(DeviceClientDetails deviceClientDetails) {
        List<DeviceClientDetails> deviceClientDetailsArrayList = new ArrayList<>();
        deviceClientDetailsArrayList = Constants.BF720DeviceConfiguration.getUsersOnDevices();
        int existingUUID = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);

        if (Constants.IS_GUEST) {
            long uuid = 0L;
            // Each user whose UUID is at least the candidate and below 999 moves the candidate
            // past it: with users 101 and 102 in that order, 101 becomes 102 and then 103.
            if (existingUUID == 0) {
                uuid = 101L;
                for (DeviceClientDetails device : deviceClientDetailsArrayList) {
                    if (device.getUuid() >= uuid && device.getUuid() < 999L)
                        uuid = device.getUuid() + 1;
                }
            } else {
                // The existing value is raised once per matching user in list order: existing 7
                // with users 7 and 8 becomes 8 and then 9.
                uuid = (long) existingUUID;
                for (DeviceClientDetails device : deviceClientDetailsArrayList) {
                    if (device.getUuid() == uuid)
                        uuid++;
                }
            }
            deviceClientDetails.setOfflineUser(true);
            App.debug("ScaleUUID", "ScaleUUID => " + uuid);
            deviceClientDetails.setUuid(uuid);
            insertIntoDeviceClientDetails(deviceClientDetails);
        } else {
            if (haveInternet()) {
                if (existingUUID == 0) {
                    deviceClientDetails.setOfflineUser(false);
                    // The previous CheckSyncVersion task is passed to destroyAsync before a new
                    // one starts; without an activity nothing is saved on this path.
                    if (activity != null) {
                        HMBaseViewBindingActivity.destroyAsync(checkSyncVersion);
                        checkSyncVersion = new CheckSyncVersion();
                        checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    deviceClientDetails.setUuid((long) existingUUID);
                    App.debug("ScaleUUID", "ScaleUUID => " + existingUUID);
                    insertIntoDeviceClientDetails(deviceClientDetails);
                }
            } else {
                long uuid = 0L;
                if (existingUUID == 0) {
                    // Same scheme as for guests but from 1001 and below 9999, so users 1001 and
                    // 1002 yield 1003.
                    uuid = 1001L;
                    for (DeviceClientDetails device : deviceClientDetailsArrayList) {
                        if (device.getUuid() >= uuid && device.getUuid() < 9999L)
                            uuid = device.getUuid() + 1;
                    }
                } else {
                    uuid = (long) existingUUID;
                    for (DeviceClientDetails device : deviceClientDetailsArrayList) {
                        if (device.getUuid() == uuid)
                            uuid++;
                    }
                }
                deviceClientDetails.setOfflineUser(true);
                deviceClientDetails.setUuid(uuid);
                App.debug("ScaleUUID", "ScaleUUID => " + uuid);
                insertIntoDeviceClientDetails(deviceClientDetails);
            }
        }
    }

    /**
     * Delegates the decision whether the network may be used to Utilities.isInternetTobeUsed.
     */
    public boolean haveInternet() {
        return Utilities.isInternetTobeUsed(this.activity);
    }

    /**
     * Final step of the chain: copies the shared user's values onto the row, upserts it keyed by
     * the relationship id, reloads it into currentBF720User and points navigation at the scale.
     */
    private void insertIntoDeviceClientDetails(DeviceClientDetails deviceClientDetails) {
        // An unsaved configuration is reloaded first, since its id is the key for the lookup and
        // the reload below.
        if (Constants.BF720DeviceConfiguration != null && Constants.BF720DeviceConfiguration.getId() <= 0)
            Constants.BF720DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());
        deviceClientDetails.setDob(Constants.currentCommonUser.getDob());
        deviceClientDetails.setDeviceClientRelationshipSource(Constants.BF720DeviceConfiguration.getSource());
        deviceClientDetails.setHeight(Constants.currentCommonUser.getHeight());
        deviceClientDetails.setGender(Constants.currentCommonUser.getGender());
        deviceClientDetails.setOfflineUser(true);
        deviceClientDetails.setDatabaseChangeIncrement(Constants.currentCommonUser.getDatabaseChangeIncrement());
        deviceClientDetails.setInitial(Constants.currentCommonUser.getInitial());
        log.debug("" + TAG + " ScleUserActivity : insertIntoDeviceClientDetails");
        App.debug("insertIntoDeviceClientDetails", "ScleUserActivity : insertIntoDeviceClientDetails");
        deviceClientDetails.setConsentCode(Constants.currentCommonUser.getConsentCode());
        deviceClientDetails.setUserIndex(Constants.currentCommonUser.getUserIndex());
        App.debug("insertIntoDeviceClientDetails", "ScleUserEnterPIN : insertIntoDeviceClientDetails");
        DeviceClientDetails deviceClientDetails1 = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF720DeviceConfiguration.getId());
        if (deviceClientDetails1 == null || deviceClientDetails1.getId() == 0) {
            deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
        } else {
            deviceClientDetails.setSource(deviceClientDetails1.getSource());
            deviceClientDetails.setId(deviceClientDetails1.getId());
            deviceDataHelper.updateDeviceClientDetails(deviceClientDetails);
        }

        Constants.currentBF720User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF720DeviceConfiguration.getId());
        Constants.isGotoScale = true;
        Constants.isGotoPulseOxi = false;
        Constants.isGotoActivity = false;
        Constants.isGotoSleep = false;
        Constants.isGotoGlucose = false;
        Constants.isGotoBloodPressure = false;
        // Only the flow started by an accepted consent code reports success to the screens.
        if (isCheckUserData) {
            isCheckUserData = false;
            busEventInstance.post(new CheckAssignUserStatus(true));
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismiss(TAG, HMBaseViewBindingActivity.progressDialog);
            }
        });
    }

    /**
     * Untracked alert with a single OK button; it does not replace alertDialog.
     */
    private void showAlertMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.Export_Alert_Header));
        builder.setCancelable(true);
        builder.setMessage(msg);
        builder.setPositiveButton(activity.getResources().getString(R.string.Common_btn_Ok), null);
        AlertDialog alertDialog = builder.create();
        activity.show(TAG, alertDialog);
    }

    /**
     * Asks the scale to show the consent code for that slot; the service has to be bound.
     */
    public boolean showConsentCodeForExistingUser(int userIndex) {
        return bf720ScaleService.showConsentCodeForExistingUser(userIndex);
    }

    /**
     * Checks the app's sync version with the server before any server UUID is requested; only a
     * match starts GetMaxUuidTask, other outcomes show an alert.
     */
    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String response;
            try {
                CallRestAPIService callRestAPIService = new CallRestAPIService();
                response = callRestAPIService.callWebService("https://sync.healthcloud.example/BHMCWebAPI/Synchronization/GetCheckSyncVersion" + "?deviceSyncVersion=" + URLEncoder.encode(Constants.syncVersion, "UTF-8"), "GET", null, null, 10000, false);
                // 7: sync version accepted, 8: sync version mismatch, 9: request failed
                if (!response.contains("\"Message\"")) {
                    if (Boolean.valueOf(response)) {
                        return Synchronization.SYNC_VERSION_MATCHED;
                    } else if (!Boolean.valueOf(response)) {
                        return Synchronization.SYNC_VERSION_NOT_MATCHED;
                    } else
                        return Synchronization.OTHER_ERROR;
                } else
                    return Synchronization.OTHER_ERROR;
            } catch (Exception e) {
                App.error(TAG, "CheckSyncVersion", e);
                log.error(TAG + "_CheckSyncVersion - ", e);
            }
            return Synchronization.OTHER_ERROR;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == Synchronization.SYNC_VERSION_NOT_MATCHED) {
                showAlertMessage(activity.getResources().getString(R.string.Warning_lbl_SynchronizationVersionNotMatched));
            } else if (result == Synchronization.SYNC_VERSION_MATCHED) {
                getMaxUuidTask = new GetMaxUuidTask();
                getMaxUuidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result == Synchronization.OTHER_ERROR) {
                showAlertMessage(activity.getResources().getString(R.string.Global_lbl_ServerRequestFailed));
            }
        }
    }


    /**
     * Logs in with the stored access token, saves a renewed token and the sync interval, fetches
     * the highest UUID and logs out again. The returned number matters only when no UUID arrived:
     * 3 to 6 describe the account status, -1 means the calls ran to the end or failed.
     */
    private class GetMaxUuidTask extends AsyncTask<Long, Void, Integer> {
        @Override
        protected Integer doInBackground(Long... params) {
            try {
                // Cleared first, so any failure below leaves it empty and onPostExecute stores
                // nothing. There a refused log in (3 to 6) is shown.
                uuidReceivedFromServer = "";
                String response = "";
                String access_token = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");
                CallRestAPIService callRestAPIService = new CallRestAPIService();
                response = callRestAPIService.callWebService("https://sync.healthcloud.example/BHMCWebAPI/Common/LoginToAPI/", ApiPrepration.getAccessTokenJsonData(true, access_token), false);
                AccessToken objAccessToken = new Gson().fromJson(response, AccessToken.class);
                // Deleted returns 4, InValid 3, Locked 5 and any other non-Valid status 6.
                if (!objAccessToken.getUserStatus().equals("Valid")) {
                    if (objAccessToken.getUserStatus().equals("Deleted"))
                        return 4;
                    else if (objAccessToken.getUserStatus().equals("InValid"))
                        return 3;
                    else if (objAccessToken.getUserStatus().equals("Locked"))
                        return 5;
                    else
                        return 6;
                } else {
                    if (!access_token.equals(objAccessToken.getAccessToken())) {
                        // commit writes synchronously on this background thread, so the renewed
                        // token is stored before it is used for the next call.
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, objAccessToken.getAccessToken()).commit();
                        access_token = objAccessToken.getAccessToken();
                    }
                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, objAccessToken.getSyncIntervalTime()).commit();
                    HashMap<Object, Object> paramss = new HashMap<>();
                    paramss.put("udid", URLEncoder.encode("YOUR_BF720_UDID", "UTF-8"));
                    response = callRestAPIService.callWebService("https://sync.healthcloud.example/BHMCWebAPI/User/GetMaxUUIDfromUserDevices/", paramss, access_token, 10000, false);
                    App.debug(TAG, "Response For uuid: " + response);
                    HMLogger.writeDetailLogs(activity, "Detailed Logs : Scale : ", "GetMaxUuidTask Response For uuid: " + response, 0, true);
                    // The raw body is kept as received and parsed as a long in onPostExecute.
                    uuidReceivedFromServer = response;
                    callRestAPIService.callWebService("https://sync.healthcloud.example/BHMCWebAPI/Common/LogoutFromAPI/", ApiPrepration.getAccessTokenJsonData(false, access_token), false);
                }

            } catch (Exception e) {
                log.error(TAG + "_Error while getting maxuuid for scale user", e);
                App.error(TAG, "Error while getting maxuuid for scale user", e);
            }
            return -1;
        }

        /**
         * A received value is parsed and saved with deviceData through
         * insertIntoDeviceClientDetails, and a parse failure is only logged. Without a value,
         * Locked (5) shows the blocked-account text, the other statuses the request-failed text,
         * and -1 nothing.
         */
        @Override
        protected void onPostExecute(final Integer result) {
            if (!uuidReceivedFromServer.equals("")) {
                try {
                    long uuid = Long.parseLong(uuidReceivedFromServer);
                    deviceData.setUuid(uuid);
                    insertIntoDeviceClientDetails(deviceData);
                } catch (Exception e) {
                    App.debug(TAG, "Error while parsing uuid");
                    log.error(TAG + "onPostExecute:BleNotSupported:Error while parsing uuid", e);
                    App.error("onPostExecute:BleNotSupported:Error while parsing uuid", e);
                }
            } else if (result == 5) {
                showAlertMessage(activity.getResources().getString(R.string.Global_lbl_AccountBlockDescription));
            } else if (result >= 3 && result <= 6) {
                showAlertMessage(activity.getResources().getString(R.string.Global_lbl_ServerRequestFailed));
            }
        }
    }

    /**
     * Numbers stored in lastTaskType; remainingTASKExecute switches on the same literals, so a
     * changed number here needs the switch changed too.
     */
    private enum LastTask {
        None(0), SCAN(1), USER_LIST(2), SCALE_SETTING(3), WRITE_SCALE_DATA(4), WRITE_USER(5), SCALE_INFO(6);
        private int value;

        LastTask(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
