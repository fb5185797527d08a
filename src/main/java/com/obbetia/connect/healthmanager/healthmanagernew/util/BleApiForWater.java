/*
 * Connects app screens to a bound Bluetooth water-tracking service and relays the service's
 * callbacks as events on a shared notification bus. It binds the service, or reuses one already
 * bound, through static fields on the base activity. Once bound, it registers itself as the
 * service's callback target. In the SETTING and BACKGROUND flows, one sync runs as a chain of
 * callbacks: reading the device time, writing the phone time, writing the stored drink plans,
 * reading every day's measurements, merging them into local water records, writing pending
 * app-side changes back, and disconnecting. A time mismatch either asks the user whether to keep
 * or erase the device data, or erases it directly. The dashboard's static syncing flag and several
 * global constants are shared state that this class sets and clears.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSync;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetails;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalnenor.bleapi.DM20WaterService;
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.WaterModel.MeasurementDataInfo;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.DM20DeviceDisconnect;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.DeviceConnected;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.DeviceFound;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.ReadDrinkPlan;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.ReadMeasurement;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.WaterDeviceSynchronization;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.WriteDateTimeSuccessfully;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.WriteDrinkPlanSuccessfully;
import com.dalnenor.bleapi.interfaces.BleWaterDeviceCallBack;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the service callback interface; the service's callbacks reach this instance once
 * setWaterBackListener hands it over during onServiceConnected.
 */
public class BleApiForWater implements BleWaterDeviceCallBack {
    private static final String TAG = "BleApiForWater";
    /**
     * SLF4J logger named for the water log; in this class it records only the registration state.
     */
    private Logger log = LoggerFactory.getLogger("water_log");

    private HMBaseViewBindingActivity activity;
    private HMBaseViewBindingFragment currentFrg;
    private Handler handler;
    private int attemptReconnect = 0;
    /**
     * Task to replay once the service finishes binding; remainingTASKExecute consumes it and
     * resets it to None.
     */
    private int lastTaskType = LastTask.None.getValue();
    private SharedPreferences sharedPreferences, synchronizationPreferences;
    /**
     * isStartServiceCalled stops a second bind while one is pending, isBindService mirrors whether
     * the binding is live, and isRegisterForNotifications keeps bus registration and
     * unregistration paired.
     */
    private boolean isStartServiceCalled, isBindService, isRegisterForNotifications, isForWrongConsentCode;
    /**
     * Set by the readTime callback, then read and cleared by writeDrinkPlanResponse, so the result
     * of the time check survives the time write and the drink plan write in between.
     */
    boolean isTimeDiffer;
    /**
     * Taken from BleApi in initRegisterForNotifications; while it is null, most callbacks only log
     * instead of posting events.
     */
    private Bus busEventInstance;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * Selects the branch at each step of the sync chain: SETTING and BACKGROUND continue the
     * chain, while other flows stop and post an event for the screen.
     */
    private DeviceFlow deviceFlow;
    private DeviceClientDetails deviceData = new DeviceClientDetails();
    private AlertDialog alertDialog, pinDialog;
    private WaterDataHelper waterDataHelper;
    private Bundle bnd;
    /**
     * When true, the disconnect callback also stops the service.
     */
    private boolean isCheckUserData, isNeedToStopService;

    /**
     * Local copies of the static service and connection held on the base activity, so a new
     * instance can reuse a service bound by an earlier one.
     */
    private ServiceConnection dm20ServiceConnection;
    private DM20WaterService dm20WaterService;

    /**
     * Same as the three-argument constructor, without a fragment.
     */
    public BleApiForWater(HMBaseViewBindingActivity act, DeviceFlow flow) {
        this(act, null, flow);
        App.AppCycleLog(TAG, "BleApiForWater activity " + act);
    }

    /**
     * Construction has side effects: notifications are registered first, then startService either
     * binds the service or adopts the shared one.
     */
    public BleApiForWater(HMBaseViewBindingActivity act, HMBaseViewBindingFragment frg, DeviceFlow flow) {
        App.AppCycleLog(TAG, "BleApiForWater activity " + act + " frg " + frg);
        this.activity = act;
        this.currentFrg = frg;
        this.deviceFlow = flow;

        handler = new Handler(act.getMainLooper());
        sharedPreferences = act.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        synchronizationPreferences = act.getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
        waterDataHelper = new WaterDataHelper(act);
        // Binding state starts cleared even when a shared service already exists; startService
        // sets it again in that case.
        isBindService = isCheckUserData = isNeedToStopService = false;
        // Picks up the service and connection that another instance may already have stored in the
        // base activity's static fields.
        this.dm20WaterService = HMBaseViewBindingActivity.dm20WaterService;
        this.dm20ServiceConnection = HMBaseViewBindingActivity.dm20ServiceConnection;
        initRegisterForNotifications();

        startService();
    }

    /**
     * Only None and SCAN are assigned in this class; lastTaskType stores the numeric value, not
     * the constant.
     */
    private enum LastTask {
        None(0), SCAN(1), USER_LIST(2), WATER_SETTING(3), WRITE_WATER_DATA(4), WRITE_USER(5), WATER_INFO(6);
        private int value;

        private LastTask(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Every flow check in this class treats SETTING and BACKGROUND alike and treats every other
     * value alike.
     */
    public enum DeviceFlow {
        ADD(0), SETTING(1), BACKGROUND(2), OVERVIEW(3);
        private int value;

        private DeviceFlow(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public boolean initRegisterForNotifications() {
        App.AppCycleLog(TAG, "initRegisterForNotifications isRegisterForNotifications " + isRegisterForNotifications + " this.currentFrg " + this.currentFrg);
        // The flag is cleared before registering, so this registers again even if an earlier
        // registration was never undone. The method returns false only when getting the bus or
        // registering throws; a refused registration still returns true.
        isRegisterForNotifications = false;
        try {
            busEventInstance = BleApi.getNotificationInstance();
            registerForNotifications();
        } catch (Exception e) {
            App.error(TAG + " registerForNotifications :", e);
            return false;
        }
        return true;
    }

    public boolean initRegisterForNotifications(HMBaseViewBindingFragment currentFrg) {
        // The old subscriber is unregistered before the new fragment is swapped in, so the old
        // fragment stops receiving events.
        unRegisterForNotifications();
        this.currentFrg = currentFrg;
        return initRegisterForNotifications();
    }

    /**
     * Register the notification of common Api
     */
    public boolean registerForNotifications() {
        return registerForNotifications(activity, currentFrg);
    }

    /**
     * Register the notification of common Api
     */
    public boolean registerForNotifications(HMBaseViewBindingActivity activity) {
        return activity != null ? registerForNotifications(activity, null) : false;
    }

    /**
     * Register the notification of common Api
     */
    public boolean registerForNotifications(HMBaseViewBindingFragment fragment) {
        return fragment != null ? registerForNotifications(null, fragment) : false;
    }

    /**
     * Register the notification of common Api
     */
    public boolean registerForNotifications(HMBaseViewBindingActivity activity, HMBaseViewBindingFragment fragment) {
        // The subscriber is chosen from the fields, not from the arguments, which only appear in
        // the log. An attached fragment is chosen first, then a running activity.
        App.AppCycleLog(TAG, "registerForNotifications - isRegisterForNotifications:" + isRegisterForNotifications + ", currentFrg:" + currentFrg + ", activity:" + this.activity + ", busEventInstance:" + busEventInstance + ", frg:" + fragment + ", act:" + activity + " :: " + (this.activity != null ? "isActivityNotRunning:" + this.activity.isActivityNotRunning() : "activity is null") + (currentFrg != null ? "currentFrg isAdded:" + currentFrg.isAdded() : "currentFrg is null"));
        log.info(TAG + " registerForNotifications - isRegisterForNotifications:" + isRegisterForNotifications + ", currentFrg:" + currentFrg + ", activity:" + this.activity + ", busEventInstance:" + busEventInstance + ", frg:" + fragment + ", act:" + activity + " :: " + (this.activity != null ? "isActivityNotRunning:" + this.activity.isActivityNotRunning() : "activity is null") + (currentFrg != null ? "currentFrg isAdded:" + currentFrg.isAdded() : "currentFrg is null"));
        // Registers at most once until unregistered. A null bus skips registration. The flag is
        // set before a subscriber is chosen, so when neither subscriber is usable the method
        // returns false while the flag stays true.
        if (!isRegisterForNotifications && busEventInstance != null) {
            isRegisterForNotifications = true;
            if (currentFrg != null && currentFrg.isAdded()) {
                BleApi.registerForNotifications(currentFrg);
            } else if (this.activity != null && !this.activity.isActivityNotRunning()) {
                BleApi.registerForNotifications(this.activity);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * UnRegister all notification of common Api
     */
    public boolean unRegisterForNotifications() {
        // Uses the current fields, so it unregisters the same subscriber that registration chose
        // when the fields are unchanged.
        return unRegisterForNotifications(activity, currentFrg);
    }

    /**
     * UnRegister all notification of common Api
     */
    public boolean unRegisterForNotifications(HMBaseViewBindingActivity activity) {
        return activity != null ? unRegisterForNotifications(activity, null) : false;
    }

    /**
     * UnRegister all notification of common Api
     */
    public boolean unRegisterForNotifications(HMBaseViewBindingFragment fragment) {
        return fragment != null ? unRegisterForNotifications(null, fragment) : false;
    }

    /**
     * UnRegister all notification of common Api
     */
    public boolean unRegisterForNotifications(HMBaseViewBindingActivity activity, HMBaseViewBindingFragment fragment) {
        App.AppCycleLog(TAG, "unRegisterForNotifications " + "isRegisterForNotifications " + isRegisterForNotifications + " this.currentFrg " + this.currentFrg + " busEventInstance " + busEventInstance + " ");
        // Unregisters the fragment if one is set, otherwise the activity. An exception is logged
        // and still counts as unregistered, because the flag was already cleared.
        if (isRegisterForNotifications && busEventInstance != null) {
            isRegisterForNotifications = false;
            try {
                BleApi.unRegisterForNotifications(this.currentFrg == null ? this.activity : this.currentFrg);
            } catch (Exception e) {
                App.error(TAG + "unRegisterForNotifications==>" + e.getMessage());
            }
            return true;
        }
        return false;

    }

    @Override
    public void showConnectionFailPopUp(String msg) {
        // Posts through BleApi's bus directly rather than through busEventInstance, so the null
        // check on that field does not apply here.
        BleApi.getNotificationInstance().post(new BleConnectionFailed(msg));
    }

    /**
     * Start DM20 Service
     */
    private boolean startService() {
        // Returns true only when there is no usable activity. Every other path returns false,
        // including a started bind and a caught exception, so callers wait for onServiceConnected.
        App.AppCycleLog(TAG, "startService");
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return true;
        try {
            // Binds only once: the guard blocks a second bind while the first is pending.
            if (dm20WaterService == null && !isStartServiceCalled) {
                isStartServiceCalled = true;
                initServiceConnection();
                // BIND_AUTO_CREATE creates the service if it is not running; the result arrives in
                // onServiceConnected on the main thread.
                activity.bindService(new Intent(activity, DM20WaterService.class), dm20ServiceConnection, Context.BIND_AUTO_CREATE);
            } else if (dm20WaterService != null) {
                // A shared service that already exists is adopted as bound and started here,
                // without a new bind, so onServiceConnected does not run for this instance;
                // stopService from this instance can still unbind it.
                this.isStartServiceCalled = true;
                this.isBindService = true;
                dm20WaterService.setBindService(true);
            }
        } catch (Exception e) {
            // Bind failures are only logged, and the method returns false as it does for a pending
            // bind.
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, " __startService__Error " + Log.getStackTraceString(e), false);
        }
        return false;
    }

    /**
     * Initialization of Service Connector
     */
    private void initServiceConnection() {
        // On connection, the service and this connection are also stored in the base activity's
        // static fields, so later instances can reuse them and stopService can unbind them.
        dm20ServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                App.AppCycleLog(TAG, "_onServiceConnected");
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "initServiceConnection", "ServiceConnected ", true);
                // The binder is cast to the service's own binder type to reach the service
                // instance.
                HMBaseViewBindingActivity.dm20WaterService = ((DM20WaterService.DM20Binder) service).getService();
                dm20WaterService = HMBaseViewBindingActivity.dm20WaterService;
                isBindService = true;
                dm20WaterService.setBindService(isBindService);
                HMBaseViewBindingActivity.dm20ServiceConnection = dm20ServiceConnection;
                // Fresh shared user and configuration objects are created before initVariable
                // fills in the user; without this, initVariable would write into the previous
                // objects.
                Constants.currentCommonUser = new DeviceClientDetails();
                Constants.CommonDeviceConfiguration = new DeviceClientRelationship();
                initVariable();

                // If the device is already connected, the full read starts at once; otherwise any
                // scan requested before the bind completed is started now.
                if (DM20WaterService.isConnected) {
                    readAllMeasurement();
                } else {
                    remainingTASKExecute();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Android calls this when the service's process is lost. Shared state is reset
                // through afterServiceUnbind, and only if this instance had started the service.
                isBindService = false;
                App.AppCycleLog(TAG, "_onServiceDisconnected");
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "initServiceConnection", "ServiceDisconnected ", true);
                afterServiceUnbind();
            }
        };
    }

    /**
     * Unbinds and stops the service only while it is bound here; a call before binding, or a
     * second call, only logs. The instance field, the static reference and isStartServiceCalled
     * are all cleared, so the next startService binds anew.
     */
    public void stopService() {
        try {
            if (dm20WaterService != null && isBindService) {
                isBindService = false;
                dm20WaterService.setBindService(isBindService);
                activity.unbindService(dm20ServiceConnection);
                dm20WaterService.stopSelf();
                isStartServiceCalled = false;
                dm20WaterService = null;
                HMBaseViewBindingActivity.dm20WaterService = null;
            } else {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "stopService ", "dm20WaterService is " + dm20WaterService + " isBindService: " + isBindService, true);
            }
        } catch (Exception e) {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "stopService ", "dm20WaterService is " + dm20WaterService + " isBindService: " + isBindService + " exception: " + Log.getStackTraceString(e), true);
        }
    }

    /**
     * Start DM20 Service and start scanning device
     */
    public void startDM20ServiceAndStartScanning() {
        // If startService reports no usable activity, a scan is still requested, and it only logs
        // when there is no service. If the binding is live, scanning starts now. Otherwise SCAN is
        // recorded for remainingTASKExecute to run after the connection arrives.
        if (startService()) {
            startScanningWater();
        } else if (isBindService) {
            startScanningWater();
        } else {
            lastTaskType = LastTask.SCAN.getValue();
        }
    }

    /**
     * Reset the service state after it was unbound
     */
    private void afterServiceUnbind() {
        // Skipped when this instance never started or adopted the service, so it does not clear a
        // static service it never owned. When it runs, it also resets the shared user and
        // configuration objects.
        if (isStartServiceCalled) {
            isBindService = false;
            if (dm20WaterService != null)
                dm20WaterService.setBindService(isBindService);
            dm20WaterService = null;
            HMBaseViewBindingActivity.dm20WaterService = null;

            Constants.currentCommonUser = new DeviceClientDetails();
            Constants.CommonDeviceConfiguration = new DeviceClientRelationship();
        }
    }

    /**
     * Runs on each connection. It makes this instance the callback target, hands the connection to
     * the service, and fills the shared user profile. dm20WaterService must already be set,
     * because setServiceConnection is called without a null check.
     */
    private void initVariable() {
        setWaterBackListener();
        dm20WaterService.setServiceConnection(dm20ServiceConnection);
        attemptReconnect = 0;
        // Date of birth, gender and height come from global constants; the increment and activity
        // level are fixed at 1 and 2.
        Constants.currentCommonUser.setDob(Constants.DOB);
        Constants.currentCommonUser.setGender(Constants.Gender);
        Constants.currentCommonUser.setHeight(Constants.HeightCM);
        Constants.currentCommonUser.setDatabaseChangeIncrement(1);
        Constants.currentCommonUser.setActivityLevel(2);
    }

    private void setWaterBackListener() {
        if (dm20WaterService != null) {
            dm20WaterService.setWaterCallBack(this);
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "setWaterBackListener", activity + " dm20WaterService " + dm20WaterService, true);
        }
    }

    /**
     * Start Scanning DM20
     */
    public void startScanningWater() {
        // SCAN is recorded even when the scan starts at once, so a later onServiceConnected scans
        // again unless remainingTASKExecute has already cleared it.
        lastTaskType = LastTask.SCAN.getValue();

        if (dm20WaterService != null) {
            dm20WaterService.startScanningDevices();
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "startScanningWater", activity + " dm20WaterService " + dm20WaterService, true);
        }
    }

    /**
     * DisConnect device without removing the device from App
     */
    public void disconnectDevice() {
        // The result comes back through the disconnectDeviceDM20 callback, which also stops the
        // service when isNeedToStopService is set.
        if (dm20WaterService != null) {
            dm20WaterService.disconnectDeviceDM20();
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "disconnectDevice", activity + " dm20WaterService " + dm20WaterService, true);
        }
    }

    /**
     * DisConnect Device
     */
    public void disConnectDevice(boolean isNeedToStopService) {
        // The flag is read in the disconnect callback, so it must be set before the disconnect is
        // requested.
        this.isNeedToStopService = isNeedToStopService;
        disconnectDevice();
    }

    /**
     * Replays only a pending scan, then clears the pending task whatever it was.
     */
    private void remainingTASKExecute() {
        if (lastTaskType == LastTask.SCAN.getValue()) {
            startScanningWater();
        }
        lastTaskType = LastTask.None.getValue();
    }

    /**
     * Starts the sync chain; the reply arrives in the readTime(long) callback.
     */
    public void readTime() {
        if (dm20WaterService != null) {
            dm20WaterService.readTime();
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "readTime", activity + " dm20WaterService " + dm20WaterService, true);
        }

    }

    /**
     * TO write Drink and quick plans
     *
     * @param drinkPlans Array of Drink
     * @return bool
     */
    public boolean setDrinkPlans(ArrayList<DrinkPlans> drinkPlans) {
        // drinkPlans must not be null, because its size is logged before anything else. Returns
        // the service's result, or false when there is no service.
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "setDrinkPlans ", "count " + drinkPlans.size(), true);
        if (dm20WaterService != null) {
            return dm20WaterService.setDrinkPlans(drinkPlans);
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "setDrinkPlans ", "dm20WaterService is " + dm20WaterService, true);
            return false;
        }
    }

    /**
     * Use to write current time in the DM20
     */
    public void writeDateTime() {
        if (dm20WaterService != null) {
            dm20WaterService.writeDateTime();
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "writeDateTime", activity + " dm20WaterService " + dm20WaterService, true);
        }
    }

    /**
     * get the Drink and quick plans
     */
    public void getDrinkPlan() {
        if (dm20WaterService != null) {
            // Requests the plans with argument 0; the reply arrives in the getDrinkPlan(ArrayList)
            // callback, which also starts a full read.
            dm20WaterService.getDrinkPlan(0);
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "getDrinkPlan", activity + " dm20WaterService " + dm20WaterService, true);
        }
    }

    /**
     * Removes the stored device data, then disconnects and stops the service directly. stopService
     * clears isBindService, so the stop that the disconnect callback triggers later only logs.
     */
    public void removeAndDisconnectDM20() {
        isNeedToStopService = true;
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "removeAndDisconnectDM20", "received " + activity + " WaterDeviceSetting " + Constants.currentWaterDeviceSettingsForDM20, false);
        waterDataHelper.removeDeviceData();

        try {
            Utilities.checkAddedBluetoothDevices();
            disconnectDevice();
            stopService();
        } catch (Exception ex) {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, " removeAndDisconnectDM20____ex " + ex.getMessage(), false);
        }
    }

    public boolean haveInternet() {
        return Utilities.isInternetTobeUsed(activity);
    }

    /**
     * Asks the user what to do with measurements recorded while the device clock was off: the
     * first button reads them all into the app, the second erases them on the device. When the
     * activity is gone or closing, it only logs.
     */
    private void showTimeDiffPopup() {
        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "showTimeDiffPopup", activity + " dm20WaterService " + dm20WaterService, true);
            return;
        }

        // The dialog is built on the UI thread because this can be called from a service callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.showDialogNotification(true, activity, activity.getResources().getString(R.string.Common_lbl_AlertHeader), activity.getResources().getString(R.string.Water_alert_DifferentTime), activity.getResources().getString(R.string.Water_alert_DifferentTimeYes), false, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        readAllMeasurement();
                    }
                }, activity.getResources().getString(R.string.Water_alert_DifferentTimeNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteAllMeasurement();
                    }
                }, false);
            }
        });
    }

    /**
     * Use to read all the water measurement from DM20
     */
    public void readAllMeasurement() {
        // The dashboard syncing flag is set before the command, so the posted event reports true.
        // The flag is cleared when the command cannot be written. Results arrive in
        // readMeasurement.
        if (dm20WaterService != null) {
            DashboardActivity.isDM20syncing = true;
            if (dm20WaterService.readAllMeasurement()) {
                if (busEventInstance != null) {
                    busEventInstance.post(new WaterDeviceSynchronization(DashboardActivity.isDM20syncing));
                } else {
                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "readAllMeasurement", activity + " busEventInstance " + busEventInstance + " dm20WaterService " + dm20WaterService + " isDM20Connected:" + DM20WaterService.isConnected, true);
                }
            } else {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "readAllMeasurement", " unable to write command on device", false);
                DashboardActivity.isDM20syncing = false;
            }
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "readAllMeasurement", activity + " dm20WaterService " + dm20WaterService + " isDM20Connected:" + DM20WaterService.isConnected, true);
        }
    }


    /**
     * Use to delete all the water measurement from device
     */
    public void deleteAllMeasurement() {

        if (dm20WaterService != null) {
            // Same flag handling as readAllMeasurement; on success the reply arrives in the
            // deleteAllMeasurement(boolean) callback.
            DashboardActivity.isDM20syncing = true;
            if (dm20WaterService.deleteAllMeasurement()) {
                if (busEventInstance != null) {
                    busEventInstance.post(new WaterDeviceSynchronization(DashboardActivity.isDM20syncing));
                } else {
                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "deleteAllMeasurement", activity + " busEventInstance " + busEventInstance + " dm20WaterService " + dm20WaterService + " isDM20Connected:" + DM20WaterService.isConnected, true);
                }
            } else {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "deleteAllMeasurement", " unable to write command on device", false);
                DashboardActivity.isDM20syncing = false;
                // When the delete command cannot be written, the callback is called directly with
                // false, so the flow continues as it would after a failed delete.
                deleteAllMeasurement(false);
            }
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "deleteAllMeasurement", activity + " dm20WaterService " + dm20WaterService + " isDM20Connected:" + DM20WaterService.isConnected, true);
        }
    }


    /**
     * Check and write the app units changes measurement data on device
     */
    private void checkAndWriteAppDataOnDevice(ArrayList<WaterMeasurementDetail> todayWMD, int transmittedMeasurements) {

        // Pushes app-side changes back to the device: each pending sync row is matched against the
        // device's non-deleted blocks in todayWMD, then written as an add, an update or a
        // deletion, or dropped from the sync table. The device is disconnected at the end unless a
        // write was started, in which case onMeasurementAdded disconnects it.
        if (busEventInstance != null)
            busEventInstance.post(new WaterDeviceSynchronization(DashboardActivity.isDM20syncing));

        // Sync rows are fetched for the current date. todayWMD holds the device's blocks for today
        // and is empty when this runs after a delete.
        ArrayList<WaterDeviceSync> waterDeviceSyncs = waterDataHelper.getWaterDeviceSync(new Date());
        ArrayList<byte[]> todayWaterMeasurementDetails = new ArrayList<>();

        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "checkAndWriteAppDataOnDevice", " waterDeviceSyncs count " + (waterDeviceSyncs != null ? waterDeviceSyncs.size() : 0) + ", transmittedMeasurements count: " + transmittedMeasurements, true);

        String deleteWaterDeviceSyncBlocks = "";
        boolean isAddMeasurementStart = false;
        if (waterDeviceSyncs != null && waterDeviceSyncs.size() > 0) {

            for (int i = 0; i < waterDeviceSyncs.size(); i++) {
                int index = isBlockFound(waterDeviceSyncs.get(i).getBlock(), todayWMD);

                //Calculate the delta value in case of Add and Update
                if (index != -1) {
                    // For a found block, a deletion carries the device's own amount, while an add
                    // or update carries only the difference. For example, app 0.75 l against
                    // device 0.5 l writes 0.25 l.
                    waterDeviceSyncs.get(i).setWaterConsumed_ltr(waterDeviceSyncs.get(i).isDeleted() == 1 ? todayWMD.get(index).getWaterConsumed_ltr() : (waterDeviceSyncs.get(i).getWaterConsumed_ltr() - todayWMD.get(index).getWaterConsumed_ltr()));
                }

                // Dropped into the delete list: deletions whose block is not on the device, and
                // any nonzero isDeleted other than 1. Rows with isDeleted 0 are always written,
                // with the full app amount when the block is absent from the device.
                if (waterDeviceSyncs.get(i).isDeleted() != 0 && (index == -1 || waterDeviceSyncs.get(i).isDeleted() != 1)) {
                    // Builds a comma-prefixed list such as ",3,7"; substring(1) later strips the
                    // leading comma.
                    deleteWaterDeviceSyncBlocks += "," + waterDeviceSyncs.get(i).getBlock();
                } else {
                    if (dm20WaterService != null)
                        todayWaterMeasurementDetails.add(dm20WaterService.getDM20AddManualBytes(0, waterDeviceSyncs.get(i).getBlock(), waterDeviceSyncs.get(i).isDeleted() == 1, waterDeviceSyncs.get(i).getWaterConsumed_ltr()));
                    else
                        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "checkAndWriteAppDataOnDevice ", "Block: " + waterDeviceSyncs.get(i).getBlock() + ", dm20WaterService " + dm20WaterService, true);
                }
            }

            // Pass the unit changed array which want to add in the device
            if (todayWaterMeasurementDetails.size() > 0)
                isAddMeasurementStart = dm20WaterService.setMeasurement(todayWaterMeasurementDetails);
        }

        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "checkAndWriteAppDataOnDevice", "dm20WaterService " + dm20WaterService + " isDM20Connected:" + DM20WaterService.isConnected + " waterDeviceSyncs count: " + (waterDeviceSyncs != null ? waterDeviceSyncs.size() : 0) + " todayWaterMeasurementDetails count: " + (todayWMD != null ? todayWMD.size() : 0) + " write on device' block count:" + todayWaterMeasurementDetails.size() + " isAddMeasurementStart " + isAddMeasurementStart, true);

        // The syncing flag is cleared before the final event, so screens see the sync as finished
        // even if a block write was just started.
        DashboardActivity.isDM20syncing = false;
        // A length above 1 means at least one block follows the leading comma.
        if (deleteWaterDeviceSyncBlocks.length() > 1) {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "checkAndWriteAppDataOnDevice ", "Block: " + deleteWaterDeviceSyncBlocks.substring(1) + "- not found in device, so delete them from WaterDeviceSync. deleteWaterDeviceSyncBlocks count " + waterDataHelper.deleteWaterDeviceSyncBlocks(deleteWaterDeviceSyncBlocks.substring(1)), false);
        }

        waterDataHelper.deleteWaterDeviceSync(null);
        if (busEventInstance != null) {
            busEventInstance.post(new WaterDeviceSynchronization(DashboardActivity.isDM20syncing));

            // The global refresh flags for the gauge, graph and task screens are raised only when
            // at least one day was saved.
            if (transmittedMeasurements > 0) {
                Constants.isWaterRecordAddedOrUpdated = true;
                Constants.UPDATE_WATER_GUAGE = true;
                Constants.IS_NEW_TASK = true;
                Constants.isWaterGraphNeedToUpdate = true;
                Constants.isWaterRecordAddedOrUpdated = true;
            }
            // ReadMeasurement carries the number of days saved, which may be zero.
            busEventInstance.post(new ReadMeasurement(transmittedMeasurements));
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "checkAndWriteAppDataOnDevice", "dm20WaterService " + dm20WaterService + " isDM20Connected:" + DM20WaterService.isConnected + " busEventInstance " + busEventInstance, false);
        }

        // While a write is in progress, the disconnect waits for onMeasurementAdded.
        if (!isAddMeasurementStart) disconnectDevice();

    }

    /***
     * Call Back when Device Found During scanning
     */
    @Override
    public void DeviceFound() {
        // Relays the scan hit as a bus event; with no bus it only logs.
        if (busEventInstance != null) {
            busEventInstance.post(new DeviceFound());
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "DeviceFound", " busEventInstance " + busEventInstance, true);

        }
    }

    /***
     * Call this when device get connected
     * @param deviceId DeviceId of the Device
     * @param type Device type
     * @param status Connection status
     */
    @Override
    public void connectDevice(String deviceId, String type, int status) {
        if (busEventInstance != null) {
            // DeviceConnected takes the type before the id, which is the reverse of this
            // callback's parameter order.
            busEventInstance.post(new DeviceConnected(type, deviceId, status));

        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "connectDevice", " busEventInstance " + busEventInstance, true);

        }
    }

    @Override
    public void disconnectDeviceDM20() {
        if (busEventInstance != null) {
            busEventInstance.post(new DM20DeviceDisconnect());
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "connectDevice", " busEventInstance " + busEventInstance + " isNeedToStopService " + isNeedToStopService + ", deviceFlow " + deviceFlow, false);
        }

        // A stop requested through disConnectDevice(true) or removeAndDisconnectDM20 happens here,
        // after the device reports the disconnect.
        if (isNeedToStopService) {
            stopService();
        }
    }

    @Override
    public void serviceStatus(boolean isBindService) {
        // On unbind, state is reset while isStartServiceCalled still holds its old value, because
        // afterServiceUnbind checks it. Only after that is the flag set to match, so a later
        // startService can bind again.
        this.isBindService = isBindService;

        if (!isBindService) {
            App.AppCycleLog(TAG, "serviceStatus==>+ isBindService:" + this.isBindService);
            afterServiceUnbind();
        }
        this.isStartServiceCalled = isBindService;
    }

    @Override
    public void writeTimeSuccessfully() {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "writeTimeSuccessfully", " busEventInstance " + busEventInstance + ", deviceFlow " + deviceFlow, true);
        App.debug(TAG, "writeTimeSuccessfully  busEventInstance " + busEventInstance + ", deviceFlow " + deviceFlow);

        // In SETTING and BACKGROUND, the chain continues by writing the drink plans stored in the
        // database; other flows return control to the screen with an event.
        if (deviceFlow == DeviceFlow.SETTING || deviceFlow == DeviceFlow.BACKGROUND) {
            setDrinkPlans(waterDataHelper.fetchDrinkPlanFromDataBase().getDrinkPlans());
        } else {
            if (busEventInstance != null) {
                busEventInstance.post(new WriteDateTimeSuccessfully());
            } else {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "writeTimeSuccessfully", " busEventInstance " + busEventInstance, true);
            }
        }
    }

    /**
     * Callback for read Time
     * Remembers whether the device time differs from the phone time, then writes the current time
     */
    @Override
    public void readTime(long currentTimeInMilli) {
        // deviceDate holds the phone's current time, and currentDate is built from the received
        // value.
        Date deviceDate = new Date();
        Date currentDate = new Date(currentTimeInMilli);

        long mill = Utilities.getMilli(90);

        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "readTime", "received, currentDate: " + deviceDate.toString() + " deviceDate: " + currentDate.toString(), false);
        // True when the received time lies outside the phone time plus or minus mill, in either
        // direction. If mill were 1000, a gap of 1500 ms would count as differing and a gap of 500
        // ms would not.
        isTimeDiffer = deviceDate.getTime() - mill > currentTimeInMilli || currentTimeInMilli > deviceDate.getTime() + mill;

        // The phone time is written whether or not the times differ; the flag is acted on after
        // the drink plan write.
        if (dm20WaterService != null) {
            dm20WaterService.writeDateTime();
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "readTime", " dm20WaterService " + dm20WaterService, true);
        }
    }


    @Override
    public void writeDrinkPlanResponse(int operation, boolean isSuccess) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "writeDrinkPlanResponse", "received,  deviceFlow " + deviceFlow + ", isTimeDiffer : " + isTimeDiffer + ", indexOfDrinkPlan " + operation + ", isWriteSuccessfully " + isSuccess, false);
        // The result arguments are only logged; the branch depends on isTimeDiffer and the flow.
        // On a mismatch, SETTING and BACKGROUND ask the user, while other flows erase device
        // measurements without asking.
        if (isTimeDiffer) {
            if (deviceFlow == DeviceFlow.SETTING || deviceFlow == DeviceFlow.BACKGROUND) {
                showTimeDiffPopup();
            } else {
                deleteAllMeasurement();
            }
        } else {
            if (busEventInstance != null) {
                busEventInstance.post(new WriteDrinkPlanSuccessfully());
            } else {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "writeDrinkPlanResponse", " busEventInstance " + busEventInstance, true);
            }

            if (deviceFlow == DeviceFlow.SETTING || deviceFlow == DeviceFlow.BACKGROUND) {
                // With matching time, SETTING and BACKGROUND go on to read every stored day from
                // the device.
                readAllMeasurement();
            }
        }
        // Cleared on every path, so the next time write starts with a fresh check.
        isTimeDiffer = false;
    }

    public void setDeviceFlow(DeviceFlow deviceFlow) {
        this.deviceFlow = deviceFlow;
    }


    @Override
    public void getDrinkPlan(ArrayList<DrinkPlans> drinkPlans) {
        // Posts the plans and then starts a full read, so this callback continues into
        // readMeasurement.
        busEventInstance.post(new ReadDrinkPlan(drinkPlans));
        readAllMeasurement();
    }

    @Override
    public void deleteAllMeasurement(boolean isSuccess) {
        // In SETTING and BACKGROUND, app-side changes are pushed with an empty device list and
        // zero reads, whether or not the delete succeeded. Every add or update is then written
        // with its full amount, and pending deletions are removed from the sync table.
        if (deviceFlow == DeviceFlow.SETTING || deviceFlow == DeviceFlow.BACKGROUND) {
            checkAndWriteAppDataOnDevice(new ArrayList<WaterMeasurementDetail>(), 0);
        } else {
            if (busEventInstance != null) {
                busEventInstance.post(new WriteDrinkPlanSuccessfully());
            } else {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, " deleteAllMeasurement ", "received  busEventInstance " + busEventInstance + "  isSuccess: " + isSuccess, true);
            }
        }
    }

    @Override
    public void readMeasurement(ArrayList<MeasurementDataInfo> measurementDatas) {
        if (busEventInstance != null) {
            busEventInstance.post(new WaterDeviceSynchronization(DashboardActivity.isDM20syncing));
        }

        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "readMeasurement ", "received, measurementDatas:" + (measurementDatas != null ? measurementDatas.size() : 0), false);
        // Counts days saved to the database, not blocks; the count is passed to
        // checkAndWriteAppDataOnDevice together with today's blocks.
        int totalMeasurements = 0;
        ArrayList<WaterMeasurementDetail> todayWaterDetailList = new ArrayList<>();

        if (measurementDatas != null && measurementDatas.size() > 0) {

            // Gson reads and writes only @Expose fields and keeps null values in the stored JSON
            // details.
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            Gson gson = builder.create();
            Calendar dataCalendar;
            Calendar todayCalendar = App.getCalendar(true);

            for (int i = 0; i < measurementDatas.size(); i++) {     //Loop for Number of Records Available in Device
                dataCalendar = App.getCalendar(true);
                // getIndex counts days back from the current date: 0 is today, and 2 is two days
                // ago.
                dataCalendar.add(Calendar.DAY_OF_MONTH, (-measurementDatas.get(i).getIndex()));
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "measurementDatas[" + i + "] = " + dataCalendar.getTime().toString() + " count " + measurementDatas.get(i).getDatas().size() / 3, false);
                String blockInfo = "(Block,ml):";
                ArrayList<WaterMeasurementDetail> dataCalendarWaterDetailList = new ArrayList<>();
                // Device data comes in triples per drink: a block number, then the amount in
                // millilitres as a low byte and a high byte. The list length is expected to be a
                // multiple of three.
                for (int j = 0; j < measurementDatas.get(i).getDatas().size(); j += 3) { //Loop for Parsing Inner Records of measurementDatas
                    WaterMeasurementDetail waterMeasurementDetail = new WaterMeasurementDetail();
                    waterMeasurementDetail.setBlockNo(measurementDatas.get(i).getDatas().get(j).byteValue());
                    // Masking with 0xFF keeps bytes above 127 from turning negative. For example,
                    // bytes 0xF4 and 0x01 give 244 + 1*256 = 500 ml, stored as 0.5 l.
                    int waterConsumedMl = (measurementDatas.get(i).getDatas().get(j + 1).byteValue() & 0xFF) + ((measurementDatas.get(i).getDatas().get(j + 2).byteValue() & 0xFF) * 256);
                    waterMeasurementDetail.setWaterConsumed_ltr(waterConsumedMl / 1000.0f);
                    waterMeasurementDetail.setWaterConsumed_floz(Utilities.getFlozFromLiter(waterMeasurementDetail.getWaterConsumed_ltr()));
                    blockInfo += "(" + waterMeasurementDetail.getBlockNo() + "," + waterConsumedMl + ")";
                    waterMeasurementDetail.setDeviceId(Enumeration.Device.DM20.getValue());
                    waterMeasurementDetail.setRevision(0);
                    waterMeasurementDetail.setAddedManually(false);
                    waterMeasurementDetail.setIncludeInGraph(true);
                    waterMeasurementDetail.setUserId(Constants.USER_ID);
                    Date date = new Date();
                    waterMeasurementDetail.setCreatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date));

                    waterMeasurementDetail.setDeleted(0);
                    waterMeasurementDetail.setDeletedDate(null);
                    waterMeasurementDetail.setUpdatedManually(false);
                    waterMeasurementDetail.setUpdatedDate(null);

                    waterMeasurementDetail.setUpdatedSource(null);
                    waterMeasurementDetail.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(date));
                    // Each device block starts as a new, unedited, non-deleted entry stamped with
                    // the current time. isCurrentlyAdded marks it as new until
                    // checkPrevWaterMeasurementDetails replaces it with a stored entry.
                    waterMeasurementDetail.setCurrentlyAdded(true);
                    dataCalendarWaterDetailList.add(waterMeasurementDetail);

                    // Blocks for the day whose formatted date equals today's are also collected
                    // for the write-back comparison.
                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dataCalendar.getTime()).equalsIgnoreCase(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(todayCalendar.getTime()))) {
                        todayWaterDetailList.add(waterMeasurementDetail);
                    }
                }


                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, blockInfo, true);

                ArrayList<WaterMeasurements> waterMeasurements = waterDataHelper.getWaterData(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dataCalendar.getTime()), true);

                ArrayList<WaterMeasurementDetail> existingWaterMeasurementDetails = new ArrayList<>();
                // Stored details are parsed only when the JSON is longer than two characters, so
                // an empty list such as [] leaves the existing list empty.
                if (waterMeasurements != null && waterMeasurements.size() > 0 && !TextUtils.isEmpty(waterMeasurements.get(0).getWaterDetails()) && waterMeasurements.get(0).getWaterDetails().length() > 2) {
                    WaterMeasurementDetails WaterMeasurementDetailss = gson.fromJson(waterMeasurements.get(0).getWaterDetails(), WaterMeasurementDetails.class);
                    existingWaterMeasurementDetails = WaterMeasurementDetailss.getWaterMeasurementDetails();
                }

                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, " readMeasurement before compare dayIndex " + measurementDatas.get(i).getIndex() + " existing Block count:" + existingWaterMeasurementDetails.size() + " device block count: " + dataCalendarWaterDetailList.size(), true);
                // Merges stored blocks into the device list; the returned list may be longer than
                // either input.
                dataCalendarWaterDetailList = checkPrevWaterMeasurementDetails(measurementDatas.get(i).getIndex(), existingWaterMeasurementDetails, dataCalendarWaterDetailList, waterMeasurements != null && waterMeasurements.size() > 0 ? waterMeasurements.get(0).isDeleted() : 0);

                // Numbering of new sources continues after the stored entries: with 3 stored and 2
                // new blocks, ++lastIndex gives the new ones 4 and 5.
                int lastIndex = existingWaterMeasurementDetails.size();
                boolean isAnyRecordUpdateOrDeleted = false;
                for (int p = 0; p < dataCalendarWaterDetailList.size(); p++) {
                    if (dataCalendarWaterDetailList.get(p).isCurrentlyUpdated()) {
                        isAnyRecordUpdateOrDeleted = true;
                        break;
                    }
                }
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, " readMeasurement after compare dayIndex " + measurementDatas.get(i).getIndex() + " existing Block count:" + existingWaterMeasurementDetails.size() + " device block count: " + dataCalendarWaterDetailList.size(), true);

                // A day is saved only when the merged list holds more entries than were stored, or
                // a stored block took a new device amount; otherwise nothing is written and the
                // day is not counted.
                if (dataCalendarWaterDetailList.size() > existingWaterMeasurementDetails.size() || isAnyRecordUpdateOrDeleted) {
                    float unit = 0.0f;
                    for (int k = 0; k < dataCalendarWaterDetailList.size(); k++) {
                        if (dataCalendarWaterDetailList.get(k).isCurrentlyAdded()) {
                            dataCalendarWaterDetailList.get(k).setSource(waterDataHelper.getSourceWaterDetail(++lastIndex));
                        }
                        // The day's total sums only non-deleted entries, so deleted blocks stay in
                        // the details JSON but not in the total. For example, 0.25 l, 0.5 l and a
                        // deleted 0.3 l total 0.75 l.
                        if (dataCalendarWaterDetailList.get(k).isDeleted() == 0)
                            unit += (dataCalendarWaterDetailList.get(k).getWaterConsumed_ltr());
                    }

                    float fl_oz = Utilities.getFlozFromLiter(unit);
                    int waterMeasurement = 0;
                    // An existing record is updated only when it is not deleted; a deleted or
                    // missing record leads to inserting a new record for that date.
                    if (waterMeasurements != null && waterMeasurements.size() > 0 && waterMeasurements.get(0).isDeleted() == 0) {
                        waterMeasurements.get(0).setWaterConsumed_ltr(unit);
                        waterMeasurements.get(0).setWaterConsumed_floz(fl_oz);
                        waterMeasurements.get(0).setWaterDetails(gson.toJson(new WaterMeasurementDetails(dataCalendarWaterDetailList)));
                        waterMeasurements.get(0).setUpdatedManually(false);
                        waterMeasurement = waterDataHelper.updateWaterMeasurement(waterMeasurements.get(0));
                    } else {
                        WaterMeasurements WaterMeasurement = new WaterMeasurement();
                        WaterMeasurement.setUserId(Constants.USER_ID);

                        WaterMeasurement.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dataCalendar.getTime()));
                        WaterMeasurement.setWaterConsumed_ltr(unit);
                        WaterMeasurement.setWaterConsumed_floz(fl_oz);
                        WaterMeasurement.setComment("");
                        WaterMeasurement.setIncludeInGraph(true);
                        WaterMeasurement.setAddedManually(false);
                        WaterMeasurement.setUpdatedManually(false);
                        WaterMeasurement.setDeleted(0);
                        WaterMeasurement.setDeviceId(Enumeration.Device.DM20.getValue());
                        WaterMeasurement.setUpdatedDate(null);
                        WaterMeasurement.setDeletedDate(null);
                        WaterMeasurement.setUpdatedSource(null);
                        WaterMeasurement.setRevision(0);
                        WaterMeasurement.setWaterDetails(gson.toJson(new WaterMeasurementDetails(dataCalendarWaterDetailList)));
                        waterMeasurement = waterDataHelper.insertWaterMeasurement(WaterMeasurement);
                    }
                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, " waterMeasurement Added/Updated " + waterMeasurement, false);


                    // A positive result from the insert or update counts as a saved day.
                    if (waterMeasurement > 0) totalMeasurements++;

                }
            }

        }
        checkAndWriteAppDataOnDevice(todayWaterDetailList, totalMeasurements);
    }

    /**
     * Merges stored entries for one day into the device entries, changing and returning
     * dataCalendarWaterDetailList. A stored block that is absent from the device list, or matched
     * by an entry that has a source and a different global time, is appended, and appended entries
     * are visible to later lookups in this loop. Otherwise the matched device entry is replaced by
     * the stored one.
     */
    private ArrayList<WaterMeasurementDetail> checkPrevWaterMeasurementDetails(int index, ArrayList<WaterMeasurementDetail> existingWaterMeasurementDetails, ArrayList<WaterMeasurementDetail> dataCalendarWaterDetailList, int waterSummaryDeleted) {

        for (int i = 0; i < existingWaterMeasurementDetails.size(); i++) { //Loop for Compare with Local DB Records.

            int blockFound = isBlockFound(existingWaterMeasurementDetails.get(i).getBlockNo(), dataCalendarWaterDetailList);

            if (blockFound == -1 || ((!TextUtils.isEmpty(dataCalendarWaterDetailList.get(blockFound).getSource()) && !existingWaterMeasurementDetails.get(i).getGlobalTime().equals(dataCalendarWaterDetailList.get(blockFound).getGlobalTime())))) {

                dataCalendarWaterDetailList.add(existingWaterMeasurementDetails.get(i));

            } else {

                // For earlier days, the stored entry always replaces the device entry.
                if (index == 0) {
                    // Manual adds, manual edits and deletions keep the stored version. An
                    // untouched stored entry takes the device amount only when the amounts differ,
                    // and is then stamped with new update and global times and flagged as updated.
                    if(!existingWaterMeasurementDetails.get(i).isAddedManually() && !existingWaterMeasurementDetails.get(i).isUpdatedManually() && existingWaterMeasurementDetails.get(i).isDeleted() != 1) {

                        if(existingWaterMeasurementDetails.get(i).getWaterConsumed_ltr() != dataCalendarWaterDetailList.get(blockFound).getWaterConsumed_ltr()) {
                            existingWaterMeasurementDetails.get(i).setWaterConsumed_ltr(dataCalendarWaterDetailList.get(blockFound).getWaterConsumed_ltr());
                            existingWaterMeasurementDetails.get(i).setWaterConsumed_floz(dataCalendarWaterDetailList.get(blockFound).getWaterConsumed_floz());
                            Date date = new Date();
                            existingWaterMeasurementDetails.get(i).setUpdatedManually(false);
                            existingWaterMeasurementDetails.get(i).setUpdatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date));
                            existingWaterMeasurementDetails.get(i).setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(date));

                            existingWaterMeasurementDetails.get(i).setUpdatedSource(waterDataHelper.getUpdatedSourceWaterDetail(existingWaterMeasurementDetails.get(i).getSource()));
                            existingWaterMeasurementDetails.get(i).setCurrentlyUpdated(true);
                            dataCalendarWaterDetailList.set(blockFound, existingWaterMeasurementDetails.get(i));
                        }
                    }else{
                        dataCalendarWaterDetailList.set(blockFound, existingWaterMeasurementDetails.get(i));
                    }
                } else {
                    dataCalendarWaterDetailList.set(blockFound, existingWaterMeasurementDetails.get(i));
                }
            }

        }

        return dataCalendarWaterDetailList;
    }

    /**
     * Returns the index of the first non-deleted entry with this block number, or -1. Deleted
     * entries never match, so a deleted stored block and a live device block with the same number
     * are treated as different.
     */
    private int isBlockFound(int BlockNo, ArrayList<WaterMeasurementDetail> waterMeasurementDetails) {

        for (int j = 0; j < waterMeasurementDetails.size(); j++) {
            if (waterMeasurementDetails.get(j).isDeleted() == 0 && BlockNo == waterMeasurementDetails.get(j).getBlockNo())
                return j;
        }

        return -1;
    }


    @Override
    public void onMeasurementAdded(String blocks) {

        // Ends the write-back started in checkAndWriteAppDataOnDevice. The reported blocks are
        // removed from the sync table when the string has more than one character; then the sync
        // is marked done and the device is disconnected.
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onMeasurementAdded", "received blockNos: " + blocks, true);


        if (!TextUtils.isEmpty(blocks) && blocks.length() > 1)
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, "onMeasurementAdded", " deleteWaterDeviceSync count: " + waterDataHelper.deleteWaterDeviceSyncBlocks(blocks), false);

        DashboardActivity.isDM20syncing = false;
        if (busEventInstance != null) {
            busEventInstance.post(new WaterDeviceSynchronization(DashboardActivity.isDM20syncing));
            // Posts the same completion event as a drink plan write does.
            busEventInstance.post(new WriteDrinkPlanSuccessfully());
        } else {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, " onMeasurementAdded ", " busEventInstance " + busEventInstance, true);
        }

        disconnectDevice();
    }

    @Override
    public void onCommandWriteTimeOut(DM20WaterService.OPCode opcode) {
        // A timed-out data write continues as a failed delete, and a timed-out drink plan write
        // continues as a successful one, so the chain still reaches the write-back or the time
        // check.
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.WaterLog, TAG, " onCommandWriteTimeOut __opCode : " + opcode, false);
        if (opcode == DM20WaterService.OPCode.AddRemoveData) deleteAllMeasurement(false);
        else if (opcode == DM20WaterService.OPCode.SetDrinkPlan) writeDrinkPlanResponse(1, true);
    }

}
