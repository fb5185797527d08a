/*
 * Guides the pairing of a BF800-family scale. It scans over Bluetooth LE, picks a trusted,
 * in-range scale of the selected device model and connects to it, except for GS485, BF710 and
 * BF713. When the scale reports its users, it opens the goal-settings or add-scale screen. BLE
 * events arrive through Otto @Subscribe methods, which are registered in scanAndConnectBF800 and
 * the Bluetooth receiver and removed in onPause. A 30-second Timer prunes the static
 * BleApi.allScaleList, rebuilds the candidate list and calls deviceToConnect, which matches
 * candidates against scannedDeviceInfo gathered by onScaleDeviceFound. The chosen scale is written
 * into the static Constants.BF800DeviceConfiguration, which onGetUsersList and updateUsersList
 * read later.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.ScaleNotFoundDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWeightGoalFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.google.gson.Gson;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.BF800ScaleFound;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances come from getInstance, which stores the activity, device model and argument Bundle
 * directly in fields. The Bundle is later filled in onGetUsersList and handed to the next screen.
 */
public class BF800InstructionScreenFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = BF800InstructionScreenFragment.class.getSimpleName();
    private static final Logger log = LoggerFactory.getLogger(TAG);

    /**
     * Set in getInstance and replaced with getActivity() in initVariables. Every BLE callback
     * posts its UI work through it with runOnUiThread.
     */
    private HMBaseViewBindingActivity activity;
    /**
     * Source of the device id that is written to Constants.currentDeviceId and used to filter
     * allScaleList in getDeviceListByDeviceId.
     */
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private AddDeviceCategoryName selectedDeviceCategory;
    /**
     * The same Bundle is passed on to the following fragments. onGetUsersList adds
     * currentScaleName, ReceivedUserData_Size and ReceivedData to it.
     */
    private Bundle bndArgs;

    /**
     * Created lazily by updateUsersList and rebuilt on each call. It is serialized to JSON for the
     * next screen.
     */
    private List<UserListItem> usersList = null;
    private boolean allInfoReceived = false;
    /**
     * Set to true in onGetUsersList when any user stored on the scale is marked selected. Nothing
     * in this class sets it back to false.
     */
    private boolean userExists = false;
    private BleApi mBleApi = null;
    /**
     * In-range scales of the current model, refilled from BleApi.allScaleList by the timer task
     * and by onBF800ScaleFound. deviceToConnect sorts this list and only tries its first entry.
     */
    private ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<>();
    /**
     * Holds one entry per Bluetooth address seen in ScaleDeviceFound events, updated in place on
     * repeat sightings. Entries are not removed in this class.
     */
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>();
    private List<DeviceClientRelationship> allDevicesForCurrentUser = new ArrayList<>();
    private DeviceDataHelper deviceDataHelper = null;
    private ProgressDialog progressDialog = null;

    /**
     * Runs the delayed allScaleList reset and the 30-second connecting timeout. Both timeout
     * Runnables are removed through it on pause and on view destruction.
     */
    private Handler mHandler = new Handler();

    /**
     * At most one Timer is live at a time, because reScheduleTimerTask cancels the previous one
     * before creating another.
     */
    private Timer timer = null;
    private TimerTask refreshDeviceListTimerTask = null;
    /**
     * UDID of the scale most recently chosen by deviceToConnect.
     */
    private String lastUdid = "";

    private ScaleNotFoundDialog scaleNotFoundDialog;
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
    private Utilities utility;
    private SearchingForScaleDialog progressDialogScaleSearching = null;
    private AlertDialog alertDialog = null;

    /**
     * Gates the scale-not-found dialog, which is shown only while this flag is false.
     */
    private boolean isAlertDialogVisible = false;

    /**
     * Restarts BLE scanning when Bluetooth is switched on while this screen is registered. It is
     * registered in onStart and unregistered in unregisterAndRemoveCallback.
     */
    private class BluetoothStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            App.debug(TAG, "BluetoothStateChangeReceiver Action: " + action);

            // Only adapter state changes are handled. The on/off decision reads the BLUETOOTH_ON
            // system setting rather than the intent extras, and falls back to 0 (off) when the
            // setting is absent.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                App.debug(TAG, "Bluetooth State Changed");
                final int bluetoothState = Settings.System.getInt(context.getContentResolver(), Settings.System.BLUETOOTH_ON, 0);
                if (bluetoothState > 0) {
                    App.debug(TAG, "Bluetooth on");
                    // Devices without BLE hardware get no scanning at all.
                    if (activity.getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_BLUETOOTH_LE)) {
                        try {
                            // mBleApi is still null here when initVariables caught
                            // BleNotEnableException or BleNotSupportedException, so the instance
                            // is obtained now. Both transfer modes are set to 1 only on this first
                            // creation.
                            if (mBleApi == null) {
                                mBleApi = BleApi.getInstance(activity);
                                mBleApi.setAS80TransferMode(1);
                                mBleApi.setScaleDataTransferMode(1);
                            }
                        } catch (BleNotEnableException | BleNotSupportedException e) {
                            App.error("BluetoothStateChangeReceiver:BleNotEnable", e);
                            log.error("BluetoothStateChangeReceiver:BleNotEnable", e);
                        }

                        // Same start order as scanAndConnectBF800 but without forceDisconnect and
                        // the list resets: subscribe to events, restart the 30-second timer, then
                        // scan.
                        if (mBleApi != null) {
                            BleApi.registerForNotifications(BF800InstructionScreenFragment.this);
                            reScheduleTimerTask();
                            mBleApi.setScaleDataTransferMode(1);
                            mBleApi.startScanning();
                        }
                    }

                } else {
                    App.debug(TAG, "Bluetooth off");
                }
            }
        }
    }

    /**
     * The values live only in instance fields; nothing is passed through setArguments.
     */
    public static BF800InstructionScreenFragment getInstance(HMBaseViewBindingActivity activity, AddDeviceCategoryName selectedDeviceCategory, DeviceCategoryInstrument deviceCategoryInstrument, Bundle args) {

        BF800InstructionScreenFragment instructionScreenFragment = new BF800InstructionScreenFragment();
        instructionScreenFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        instructionScreenFragment.selectedDeviceCategory = selectedDeviceCategory;
        instructionScreenFragment.activity = activity;
        instructionScreenFragment.bndArgs = args;

        return instructionScreenFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_bf800_instruction_screen,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Base-class view setup runs only when isMemberAlive accepts deviceCategoryInstrument.
        if (isMemberAlive(TAG,deviceCategoryInstrument)){
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initVariables() {

        activity = (HMBaseViewBindingActivity) getActivity();
        utility = new Utilities();
        // Stored statically. The timer task and deviceToConnect compare it with GS485, BF710 and
        // BF713 to decide whether to connect and whether to show the not-found dialog.
        Constants.currentDeviceId = deviceCategoryInstrument.getDevice().getDeviceId();
        log.debug(TAG, "DeviceId : " + Constants.currentDeviceId);
        App.debug(TAG, "DeviceId : " + Constants.currentDeviceId);
        deviceDataHelper = new DeviceDataHelper(activity);

        // Drops any existing connection and empties the static scan list, so this screen starts
        // with no known scales.
        try {
            mBleApi = BleApi.getInstance(activity);
            mBleApi.forceDisconnect();
            mBleApi.setScaleDataTransferMode(1);
            BleApi.allScaleList.clear();
        } catch (BleNotEnableException | BleNotSupportedException e) {
            App.error("initVariables:BleNotEnable", e);
        }

        // Marks trusted entries out of range. After the clear above it only finds entries when
        // BleApi.getInstance threw before the clear ran.
        for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
            if (deviceClientRelationship.isTrusted()) {
                deviceClientRelationship.setInRange(false);
            }
        }
        // The dialog's OK callback performs no action of its own here.
        scaleNotFoundDialog = ScaleNotFoundDialog.getInstance(new ScaleNotFoundDialog.ScaleNotFoundDialogInterface() {
                    @Override
                    public void onOkClicked() {
// Do nothing
                    }
                }
        );
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());

        // The string argument names this screen to ToolbarBottomMenuControl, and the Back label
        // comes from resources. The meaning of the boolean flags is defined by the activity.
        activity.ToolbarBottomMenuControl(activity, "BF800InstructionScreenFragment", deviceCategoryInstrument.getDevice().getDeviceName(), false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
    }

    @Override
    public void addListeners() {
        // Only the toolbar back arrow is wired to onClick.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning restarts on every resume, matching the stop in onPause.
        scanAndConnectBF800();
    }

    /**
     * Shared entry point for onResume and for the retry after a failed connection.
     */
    private void scanAndConnectBF800() {
        // Static flag, cleared before each new scan attempt.
        BleApi.IsUserListReceived = false;
        // All BLE steps are skipped when mBleApi is null, but the list resets and the database
        // query below still run.
        if (mBleApi != null) {
            BleApi.registerForNotifications(this);
            reScheduleTimerTask();
            mBleApi.forceDisconnect();
            mBleApi.setScaleDataTransferMode(1);
            mBleApi.startScanning();
        }
        allDevicesForSelectedCategory.clear();
        // One second later the static list is emptied again before updateTrustedList runs, so
        // entries collected in that first second are discarded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleApi.allScaleList.clear();
                if (mBleApi != null) {
                    mBleApi.updateTrustedList();
                }
            }
        }, 1000);
        // Loaded from the database for the logged-in user and this device id.
        allDevicesForCurrentUser = deviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID, deviceCategoryInstrument.getDevice().getDeviceId());
    }

    /**
     * This method start timer on each 30 sec and update isInranged variable to false
     */
    public void reScheduleTimerTask() {

        // Cancels and purges any previous Timer and task first, so repeated calls never leave two
        // pruning loops running.
        if(timer!=null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if(refreshDeviceListTimerTask!=null){
            refreshDeviceListTimerTask.cancel();
            refreshDeviceListTimerTask = null;
        }
        // The task runs on the Timer's background thread. Only the list pruning happens there;
        // candidate rebuilding, connecting and dialogs are posted to the UI thread.
        refreshDeviceListTimerTask = new TimerTask() {
            @Override
            public void run() {
                final List<DeviceClientRelationship> updateList = new ArrayList<>();
                for (DeviceClientRelationship item : BleApi.allScaleList) {
                    if (item != null) {
                        Date now = new Date();
                        // Age in whole seconds since the scale was last seen. For example, a scale
                        // seen 40.9 s ago gives 40 after the integer division.
                        long lastFoundTime = now.getTime() - item.getLastFoundTime();
                        lastFoundTime = lastFoundTime / 1000;
                        // Scales seen within 25 s are kept unchanged, older trusted scales are
                        // kept but marked out of range, and older untrusted ones are dropped. An
                        // age of exactly 25 takes the first branch.
                        if (lastFoundTime <= 25) {
                            updateList.add(item);
                        } else if (lastFoundTime >= 25 && item.isTrusted()) {
                            item.setInRange(false);
                            updateList.add(item);
                        }
                    }
                }
                // The static list object is kept and its contents are swapped for the pruned
                // entries.
                BleApi.allScaleList.clear();
                BleApi.allScaleList.addAll(updateList);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilt from the pruned list, so only in-range scales of this model are
                        // candidates for deviceToConnect.
                        allDevicesForSelectedCategory.clear();
                        allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(deviceCategoryInstrument.getDevice().getDeviceId()));
                        deviceToConnect();
                        // For models other than GS485, BF710 and BF713, an empty candidate list
                        // after a pruning pass replaces the searching dialog with a non-cancelable
                        // scale-not-found dialog.
                        if((Constants.currentDeviceId != Enumeration.Device.GS485.getValue())
                                && (Constants.currentDeviceId != Enumeration.Device.BF710.getValue())
                                && (Constants.currentDeviceId != Enumeration.Device.BF713.getValue())
                                && allDevicesForSelectedCategory.size() == 0 && !isAlertDialogVisible) {
                            if (progressDialogScaleSearching != null && progressDialogScaleSearching.isVisible()) {
                                dismiss(TAG, progressDialogScaleSearching);
                            }

                             // Prevents showing the dialog fragment again while it is already
                             // visible or attached.
                             if (activity!=null &&scaleNotFoundDialog != null && !scaleNotFoundDialog.isVisible() && !scaleNotFoundDialog.isAdded()) {
                                 show(TAG,scaleNotFoundDialog, activity.getFragmentManager(), "");
                                 scaleNotFoundDialog.setCancelable(false);
                             }

                        }
                    }
                });
            }
        };
        timer = new Timer();
        // The first run comes 30 s after scheduling, then every 30 s at a fixed rate.
        timer.scheduleAtFixedRate(refreshDeviceListTimerTask, 30 * 1000, 30 * 1000);
    }

    /**
     * Only a UserActivity host shows the failure dialog. In any other host the posted Runnable
     * does nothing.
     */
    @Subscribe
    public void onBleConnectionFailed(final BleConnectionFailed bleConnectionFailed) {
        log.debug(TAG + " onBleConnectionFailed DeviceName : " + bleConnectionFailed.deviceName);
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof UserActivity) {
                        // Closes all of this screen's dialogs and cancels their timeouts before
                        // the failure alert appears.
                        dismissProgressDialog();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle(activity.getResources().getString(
                                R.string.BLEConnectionFailed_lbl_NoteTitle));
                        alertDialog.setMessage(activity.getResources().getString(
                                R.string.BLEConnectionFailed_lbl_Msg));
                        alertDialog.setCancelable(false);

                        alertDialog.setPositiveButton(activity.getResources()
                                .getString(R.string.BLEConnectionFailed_btn_OK),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK closes the alert and restarts the whole
                                        // scan-and-connect sequence through
                                        // onBleConnectionFailedReconnect.
                                        activity.dismiss(TAG,activity.alertDialogForConnectionFailed);
                                        onBleConnectionFailedReconnect(bleConnectionFailed);
                                    }
                                });
                        // The failure alert is stored on the activity, and a new one is created
                        // only when none is showing. This keeps repeated failures from stacking
                        // alerts.
                        activity.dismiss(TAG, BF800InstructionScreenFragment.this.alertDialog);
                        if (activity.alertDialogForConnectionFailed == null
                                || !activity.alertDialogForConnectionFailed.isShowing()) {
                            activity.alertDialogForConnectionFailed = alertDialog.create();
                            activity.show(TAG, activity.alertDialogForConnectionFailed);
                        }
                    }
                }
            });
        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }
    }

    /**
     * Runs on the UI thread. It closes the dialogs again, then scanAndConnectBF800 restarts the
     * scan, the event subscription and the pruning timer.
     */
    public void onBleConnectionFailedReconnect(final BleConnectionFailed bleConnectionFailed) {
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    log.debug(TAG + " BleConnectionFailed alertDialogForConnectionFailed : "
                            + (activity.alertDialogForConnectionFailed == null ? " is null"
                            : "is show : " + activity.alertDialogForConnectionFailed.isShowing())
                            + " device Name : " + bleConnectionFailed.deviceName);
                    scanAndConnectBF800();
                }
            });
        } else {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
        }
    }

    @Override
    public void onPause() {
        // Stops scanning, unsubscribes from BLE events and cancels the pruning timer. onResume,
        // through scanAndConnectBF800, restarts each of these.
        super.onPause();
        dismissProgressDialog();
        if (mBleApi != null) {
            mBleApi.stopScanning();
            BleApi.unRegisterForNotifications(this);
        }
        if (refreshDeviceListTimerTask != null) {
            refreshDeviceListTimerTask.cancel();
            refreshDeviceListTimerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Dismisses the not-found, searching and connecting dialogs and removes both timeout
     * Runnables. Any exception is logged and swallowed, so callers always continue.
     */
    private void dismissProgressDialog() {
        try {
          dismiss(TAG,  scaleNotFoundDialog);
            dismiss(TAG,progressDialogScaleSearching);
            dismiss(TAG, progressDialog);
            if (!(mHandler == null)) {
                mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
            }
        } catch (Exception e) {
            log.error(TAG + "_OnPause", e);
            App.error(TAG, "_OnPause", e);
        }
    }

    /**
     * After a BF800 disconnect, the connecting timeout and dialog are cleared and scanning
     * restarts with transfer mode 1.
     */
    @Subscribe
    public void onDeviceDisconnected(final Bf800DeviceDisconnected bf800DeviceDisconnected) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                } catch (Exception e) {
                    log.error(TAG + "_onDeviceDisconnected", e);
                    App.error(TAG, "_onDeviceDisconnected", e);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG,progressDialog);
                }
                if (mBleApi != null) {
                    mBleApi.setScaleDataTransferMode(1);
                    mBleApi.startScanning();
                }
            }
        });
    }


    /**
     * Each BF800ScaleFound event recomputes the candidates from BleApi.allScaleList. When at least
     * one in-range scale of this model exists, the searching dialog and this fragment's alert are
     * closed. No connection starts here; that happens on the next timer pass through
     * deviceToConnect.
     */
    @Subscribe
    public void onBF800ScaleFound(BF800ScaleFound bf800ScaleFound) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                allDevicesForSelectedCategory.clear();
                allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(deviceCategoryInstrument.getDevice().getDeviceId()));

                if (allDevicesForSelectedCategory.size() > 0) {
                    if (progressDialogScaleSearching != null && progressDialogScaleSearching.isVisible()) {
                        dismiss(TAG,progressDialogScaleSearching);
                    }
                    if(alertDialog!=null && alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }
                }
            }
        });
    }

    /**
     * Keeps scannedDeviceInfo keyed by Bluetooth address. A repeated address overwrites the
     * device, RSSI and advertisement record of the existing entry and returns. A new address,
     * including the first one on an empty list, appends a new entry.
     */
    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound scaleDevice) {
        if (scannedDeviceInfo.size() > 0) {
            // Detailed logging happens only when the list already has entries.
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onScaleDeviceFound", 0);
            for (BF800ScannedDeviceInfo item : scannedDeviceInfo) {
                if (item.getDevice().getAddress().equals(scaleDevice.getDevice().getAddress())) {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ",
                            "onScaleDeviceFound : Address => " + scaleDevice.getDevice().getAddress()
                                    + " Device : " + scaleDevice.getDevice()
                                    + " RSSI : " + scaleDevice.getRssi()
                                    + " getAdvertisementRecord" + scaleDevice.getAdvertisementRecord(),
                            0);
                    item.setDevice(scaleDevice.getDevice());
                    item.setRssi(scaleDevice.getRssi());
                    item.setAdvertisementRecords(scaleDevice.getAdvertisementRecord());
                    return;
                }
            }
            BF800ScannedDeviceInfo scannedDevice = new BF800ScannedDeviceInfo();
            scannedDevice.setDevice(scaleDevice.getDevice());
            scannedDevice.setRssi(scaleDevice.getRssi());
            scannedDevice.setAdvertisementRecords(scaleDevice.getAdvertisementRecord());
            scannedDeviceInfo.add(scannedDevice);
        } else {
            BF800ScannedDeviceInfo scannedDevice = new BF800ScannedDeviceInfo();
            scannedDevice.setDevice(scaleDevice.getDevice());
            scannedDevice.setRssi(scaleDevice.getRssi());
            scannedDevice.setAdvertisementRecords(scaleDevice.getAdvertisementRecord());
            scannedDeviceInfo.add(scannedDevice);
        }
    }

    @Subscribe
    public void onConnectionCompleted(BF800ConnectionCompleted bf800Connection) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                } catch (Exception e) {
                    log.error(TAG + "_onConnectionCompleted", e);
                    App.error(TAG, "_onConnectionCompleted", e);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG,progressDialog);
                }

                Constants.isBluetoothDevicesAdded = true;

            }
        });
    }

    @Subscribe
    public void onDeviceDisconnect(DeviceDisconnected deviceDisconnected) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800PairingScaleSeletion : ", "onDeviceDisconnected", 0);
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.startScanning();
                    }
                }
            });
        }
    }

    /**
     * rebuilds usersList from the users stored on the configured BF800
     */
    private void updateUsersList() {
        // Created on first use and cleared on each call, so repeated calls do not accumulate
        // duplicates from earlier runs.
        if (usersList == null) {
            usersList = new ArrayList<UserListItem>();
        }
        usersList.clear();
        // Reads the static configuration that deviceToConnect fills in, so that configuration must
        // exist before this runs.
        List<DeviceClientDetails> deviceUsersList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
        for (DeviceClientDetails details : deviceUsersList) {
            // A failure for one user is logged and that user is skipped; the remaining users are
            // still added.
            try {
                UserListItem item = new UserListItem();
                item.deviceClientDetails = details;
                item.name = details.getInitial();
                usersList.add(item);
            } catch (Exception e) {
                log.error(TAG + "_updateUsersList", e);
                App.error(TAG, "updateUsersList", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back is handled only while this fragment is the current one. It sets transfer mode 0 and
        // disconnects before leaving.
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG)) {
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.disconnectDevice();
                    }
                    activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Compares RSSI values as decimal text, not as numbers. For example, -45 against -70 compares
     * "-45" with "-70" and puts -45 first because '4' < '7'. Likewise -100 against -45 puts -100
     * first because '1' < '4'.
     */
    public class ScaleRssiComparator implements Comparator<DeviceClientRelationship> {
        public int compare(DeviceClientRelationship scale_1st, DeviceClientRelationship scale_2nd) {
            String signal1 = String.valueOf(scale_1st.getRssi());
            String signal2 = String.valueOf(scale_2nd.getRssi());

            // ascending order
            return signal1.compareTo(signal2);
        }
    }

    /**
     * For each scanned device the candidates are sorted and only the first candidate is tested.
     * The loop stops at the first scanned device whose address equals that candidate's UDID,
     * whether or not a connection is started.
     */
    private void deviceToConnect() {
        for (BF800ScannedDeviceInfo item : scannedDeviceInfo) {
            {
                Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
                // The candidate's UDID is compared with a scanned Bluetooth address. A candidate
                // is therefore only connectable after onScaleDeviceFound has recorded it.
                if (allDevicesForSelectedCategory.size() > 0 && item.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
                    DeviceClientRelationship scaleDevice = allDevicesForSelectedCategory.get(0);
                    // Connecting requires the chosen scale to be both trusted and still marked in
                    // range.
                    if (scaleDevice.isTrusted() && scaleDevice.isInRange()) {
                        // The static configuration is created once and then overwritten field by
                        // field. Fields not set here keep whatever values they already held.
                        if (Constants.BF800DeviceConfiguration == null)
                            Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                        Constants.BF800DeviceConfiguration.setUdid(scaleDevice.getUdid());
                        Constants.BF800DeviceConfiguration.setDeviceName(scaleDevice.getDeviceName());
                        // The relationship the user screens store: this user's, of the found model.
                        Constants.BF800DeviceConfiguration.setUserId(Constants.USER_ID);
                        Constants.BF800DeviceConfiguration.setDeviceId(scaleDevice.getDeviceId());
                        Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(scaleDevice.getUnknownMeasurementCounts());
                        Constants.BF800DeviceConfiguration.setMeasurementExists(scaleDevice.isMeasurementExists());

                        lastUdid = scaleDevice.getUdid();
                        lastUdid = scaleDevice.getUdid();
                        log.debug(TAG + " SCALE DEBUGGING MODE : Bf800PairingScaleSelectionList : UDID : " + scaleDevice.getUdid());
                        App.debug("SCALE DEBUGGING MODE : Bf800PairingScaleSelectionList : UDID : " + scaleDevice.getUdid());
                        log.debug(TAG + " SCALE DEBUGGING MODE : Bf800PairingScaleSelectionList : Device Name : " + scaleDevice.getDeviceName());
                        App.debug("SCALE DEBUGGING MODE : Bf800PairingScaleSelectionList : Device Name : " + scaleDevice.getDeviceName());
                        log.debug(TAG + " SCALE DEBUGGING MODE : Bf800PairingScaleSelectionList : Unknown Measurement Count : " + scaleDevice.getUnknownMeasurementCounts());
                        App.debug("SCALE DEBUGGING MODE : Bf800PairingScaleSelectionList : Unknown Measurement Count : " + scaleDevice.getUnknownMeasurementCounts());
                        log.debug(TAG + " SCALE DEBUGGING MODE : Bf800PairingScaleSelectionList : isMeasurementExists : " + scaleDevice.isMeasurementExists());
                        App.debug("SCALE DEBUGGING MODE : Bf800PairingScaleSelectionList : isMeasurementExists : " + scaleDevice.isMeasurementExists());
                        // GS485, BF710 and BF713 are not connected from here
                        if((Constants.currentDeviceId != Enumeration.Device.GS485.getValue())
                                && (Constants.currentDeviceId != Enumeration.Device.BF710.getValue())
                                && (Constants.currentDeviceId != Enumeration.Device.BF713.getValue())) {
                            // Starts the connection with the scanned BluetoothDevice and shows the
                            // non-cancelable connecting dialog, which is created once and reused.
                            // It then posts a 30-second timeout that closes the dialog unless
                            // completion, disconnect or pause removes it first.
                            mBleApi.forceConnect(item.getDevice());
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(activity);
                                progressDialog.setTitle("");
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(activity.getResources().getString(
                                        R.string.DeviceIntegration_Connecting));
                            }
                            show(TAG,progressDialog);
                            mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 30000);
                        }
                    }
                    // The break sits inside the address match, so non-matching scanned devices let
                    // the loop continue.
                    break;
                }
            }
        }

    }

    /**
     * Serialized with Gson into the ReceivedData argument. name holds the user's initial and
     * deviceClientDetails holds the full record.
     */
    public class UserListItem {
        public String name;
        public DeviceClientDetails deviceClientDetails = null;
    }

    /**
     * Filters the static scan list to non-null entries of the given model that are currently in
     * range. It returns a new list each time, which is empty when nothing matches.
     */
    private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int deviceId) {

        ArrayList<DeviceClientRelationship> list = new ArrayList<>();
        for (DeviceClientRelationship item : BleApi.allScaleList) {

            if (item != null && item.getDeviceId() == deviceId && item.isInRange()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * progress bar hide when time out
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        // Posted for 30 s by deviceToConnect and removed on connection completion, BF800
        // disconnect, pause and view destruction. When it fires, it only closes the connecting
        // dialog.
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                dismiss(TAG,progressDialog);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // The receiver is registered on the activity at every start but unregistered only when the
        // view is destroyed.
        if (bluetoothStateChangeReceiver != null) {
            final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(bluetoothStateChangeReceiver, filter);
        }
    }

    /**
     * Removes both timeout Runnables and unregisters the Bluetooth receiver. An unregister
     * failure, such as for a receiver that is not registered, is logged instead of thrown.
     */
    public void unregisterAndRemoveCallback() {
        mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);

        if (this.bluetoothStateChangeReceiver != null) {
            try {
                activity.unregisterReceiver(this.bluetoothStateChangeReceiver);
            } catch (Exception e) {
                log.error(TAG + "_onDestroy()", e);
                App.error(TAG, "onDestroy()", e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs before the base class tears down the view.
        unregisterAndRemoveCallback();
        super.onDestroyView();
    }

    @Subscribe
    public void onGetUsersList(final GetUsersList getUsersList) {
        App.debug(TAG, "Inside Go for onGetUsersList()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.debug(TAG, "Inside Go for onGetUsersList() ni ander");
                if (progressDialogScaleSearching != null && progressDialogScaleSearching.isVisible()) {
                    dismiss(TAG,progressDialogScaleSearching);
                }
                List<DeviceClientDetails> deviceUsersList = Constants.BF800DeviceConfiguration.getUsersOnDevices();

                for (DeviceClientDetails details : deviceUsersList) {
                    App.debug(TAG, "OnGetUsersList-> Initial :" + details.getInitial() + ", isSelcted: " + details.IsSelected());
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : ", "OnGetUsersList-> Initial :" + details.getInitial() + ", isSelcted: " + details.IsSelected(), 0);
                    // The loop stops at the first selected user; userExists is raised only here.
                    if (details.IsSelected()) {
                        userExists = true;
                        break;
                    }
                }

                updateUsersList();
                // The local flag is cleared, while the static BleConstants.mIsAllInfoReceived is
                // set to true just before the first user's details are requested.
                allInfoReceived = false;
                // With no users on the scale, no user-info request is sent, but navigation below
                // still happens.
                if (deviceUsersList.size() > 0) {
                    BleConstants.mIsAllInfoReceived = true;
                    mBleApi.getUserInfo(deviceUsersList.get(0).getUuid());
                }

                // Written into the Bundle received in getInstance, so the next fragment gets the
                // scale name, the user count and the users as JSON.
                bndArgs.putString("currentScaleName", "BF800");
                bndArgs.putInt("ReceivedUserData_Size", usersList.size());
                bndArgs.putString("ReceivedData", new Gson().toJson(usersList));


                // With no goal settings for the diagnostic-scale class and the user not in
                // Pregnant mode, the weight-goal screen is pushed and given the add-scale
                // fragment. Otherwise the add-scale screen is pushed directly.
                if ((GoalSettingsDataHelper.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue()) == null) && (AdvancedScaleSettingsDataHelper.getCurrentMode() != com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode.Pregnant.getUserMode())) {
                    DeviceAddScaleFragment addScaleFragment = DeviceAddScaleFragment.getInstance(selectedDeviceCategory.getNameDeviceCategory(), deviceCategoryInstrument, bndArgs);

                    GoalSettingsWeightGoalFragment goalSettingsWeightGoalFragment = GoalSettingsWeightGoalFragment.getInstance(addScaleFragment, getResources().getString(R.string.Common_btn_Back));
                    activity.pushFrg(activity, goalSettingsWeightGoalFragment, bndArgs, true);
                    return;
                }

                DeviceAddScaleFragment addScaleFragment = DeviceAddScaleFragment.getInstance(selectedDeviceCategory.getNameDeviceCategory(), deviceCategoryInstrument, bndArgs);
                activity.pushFrg(activity, addScaleFragment, bndArgs, true);

            }
        });
    }

    /**
     * When run, closes the searching dialog and, if no in-range scale of this model is known,
     * shows the non-cancelable scale-not-found dialog. Unlike the timer path, it does not check
     * the device model.
     */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            if (progressDialogScaleSearching != null && progressDialogScaleSearching.isVisible()) {
                dismiss(TAG,progressDialogScaleSearching);
            }
            if (allDevicesForSelectedCategory.size() == 0 && !isAlertDialogVisible) {
                if (scaleNotFoundDialog != null && !scaleNotFoundDialog.isVisible() && !scaleNotFoundDialog.isAdded()) {
                    show(TAG,scaleNotFoundDialog, activity.getFragmentManager(), "");
                    scaleNotFoundDialog.setCancelable(false);
                }
            }
        }
    };

}
