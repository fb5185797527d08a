/*
 * Runs the add-device step for an activity watch (AS87, AS97 or AS99): it shows connect
 * instructions and, on Next, checks Bluetooth permission or adapter state and then shows a pairing
 * confirmation dialog. Confirming starts ConnectionTask, which either starts the matching BLE
 * service in scan mode or, for AS99, registers with the shared scanner and waits for deviceFound.
 * A progress dialog covers the search, and a 30 s Handler callback hides it and tears down
 * scanning if the watch has not connected. Success arrives as an AS87/AS97 alarm-settings
 * broadcast or an Otto DateTimeWrittenSuccessfully event, and both lead to
 * AS87ActivitySettingsFragment. Connection failures show a dialog whose OK restarts the task, and
 * the static *Clicked flags tell onResume whether a search is still pending.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.solviria.notification.NotificationListener;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87ActivitySettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleForActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.notification.NotificationHandler;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.CommonScanning;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.DateTimeWrittenSuccessfully;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;
import com.dalnenor.bleapi.interfaces.InScanDeviceFound;
import com.squareup.otto.Subscribe;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAddActivitySettingFragment extends HMBaseViewBindingFragment implements View.OnClickListener, InScanDeviceFound {

    /**
     * Also passed to show/dismiss and to activity.isCurrentFragment, so it identifies this
     * fragment to the host activity as well as to the logger.
     */
    public static final String TAG = "DeviceAddActivitySettingFragment";
    /**
     * Set to true when the user confirms the pairing dialog for that watch. Being static, they
     * outlive this instance; onResume reads them to decide between clearing dialogs and re-showing
     * the search progress. The timeout runnable and the bond-none callback set them back to false.
     */
    public static boolean isAS87Clicked = false;
    public static boolean isAS99Clicked = false;
    public static boolean isAS97Clicked = false;

    private final Logger log = LoggerFactory.getLogger(TAG);
    private HMBaseViewBindingActivity activity;
    private AlertDialog alertDialog;
    private HMButton btnAddInstrumentNext;
    private HMTextView tvBluetooth, tvAddDeviceViaApp;
    private SettingsDataHelper settingsDataHelper;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * Defaults to "AS87" until loadData copies the instrument's device name; almost every branch
     * compares it ignoring case, but registerForBondNone compares it exactly.
     */
    private String currentSelectedWatch = "AS87", selectedDeviceCategoryName;
    private HMImageView as87_setting_screen;
    /**
     * Saved settings rows, reloaded by disconnectDevice to see whether a MAC address has been
     * stored for the watch.
     */
    private ASDeviceSettings asDeviceSettings, asDeviceSettingsAs97;
    private Bundle bndArgsActivity;
    private boolean isForNewRecord;
    private ProgressDialog mProgressDialog = null;
    /**
     * The no-argument constructor binds to the Looper of the constructing thread; the timeout
     * runnable is posted and cancelled only through this handler, so removeCallbacks here cancels
     * every pending timeout.
     */
    private Handler mHandler = new Handler();// create a Handler
    private SharedPreferences sharedPreferences = null;
    private ConnectionTask connectionTask;
    /**
     * Stops deviceFound from starting a second AS99 connection during one scan; ConnectionTask
     * resets it each time it registers AS99 for scanning.
     */
    private boolean isFound;
    /**
     * Hide ProgressBar when GATT Connection Request Time Out
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                dismiss(TAG, mProgressDialog);
            }
            if (currentSelectedWatch.equalsIgnoreCase("AS87") && !AS87Service.AnalogWatchConnected) {
                isAS87Clicked = false;
                Intent intent = new Intent(activity, AS87Service.class);
                activity.stopService(intent);
            } else if (currentSelectedWatch.equalsIgnoreCase("AS97") && !AS97Service.AnalogWatchConnected) {
                isAS97Clicked = false;
                Intent intent = new Intent(activity, AS97Service.class);
                activity.stopService(intent);
            } else if (currentSelectedWatch.equalsIgnoreCase("AS95") && !ScannerService.AnalogWatchConnected) {
                Intent intent = new Intent(activity, ScannerService.class);
                activity.stopService(intent);
            } else if (currentSelectedWatch.equalsIgnoreCase("AS99") && !AS99Service.isConnected) {
                isAS99Clicked = false;
                // Scan results are routed back to this fragment and away from the activity before
                // AS99 is dropped from the scanned names, and a leftover notification is cleared
                // if the watch never connected.
                CommonScanning.getInstance(activity).setInScanDeviceFoundFragment(DeviceAddActivitySettingFragment.this);
                CommonScanning.getInstance(activity).setInScanDeviceFoundActivity(null);
                CommonScanning.getInstance(activity).removeDeviceName("AS99");
                if (!AS99Service.isConnected) {
                    NotificationHandler.clearNotification(activity, TAG, "hideProgressBarOnRequestTimeOut");
                }
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts from the AS87/AS97
     * services are handled only while this fragment is resumed.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG, "onReceive : " + action);
            App.debug(TAG, "onReceive : " + action);
            // A GATT failure from either service becomes a BleConnectionFailed carrying the
            // deviceName extra and goes through the same handler as the Otto event.
            if ("GATT_CONNECTION_FAILED_AS87".equals(action) ||
                    "GATT_CONNECTION_FAILED_AS97".equals(action)) {
                log.debug(TAG + "Ble Connection Failed device Name : " + (intent != null ? intent.getStringExtra("deviceName") : " null "));
                onBleConnectionFailed(new BleConnectionFailed(intent != null ? intent.getStringExtra("deviceName") : ""));
            } else if ("com.dalnenor.bleapi.AS87Service.AS87_request_open_alarm_settings".equals(action)) {
                log.debug(TAG + " AS87_REQUEST_FOR_OPEN_ALARM_SETTING " + intent.getStringExtra("MACAddress"));
                App.debug(TAG + " AS87_REQUEST_FOR_OPEN_ALARM_SETTING " + intent.getStringExtra("MACAddress"));
                // The broadcast is ignored unless it matches the watch chosen on this screen; an
                // AS97 screen takes no action on an AS87 request.
                if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
                    // apply() updates the in-memory preferences at once, so the getString call a
                    // few lines down reads this MAC back into LastConnectedDeviceMacAS87 even
                    // before the disk write ends.
                    sharedPreferences.edit().putString("AS87_MACAdress", intent.getStringExtra("MACAddress")).apply();
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        dismiss(TAG, mProgressDialog);
                    }
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Records time, name, MAC and a true status under AS87-suffixed keys;
                        // commit() writes synchronously, so the values are stored before the next
                        // fragment is pushed.
                        editor.putLong("LastConnectionTimeStampAS87", new Date().getTime());
                        editor.putString("LastConnectedDeviceNameAS87", "AS87");
                        editor.putString("LastConnectedDeviceMacAS87", sharedPreferences.getString("AS87_MACAdress", null));
                        editor.putBoolean("ConnectionStatusAS87", true);
                        editor.commit();
                    }

                    // AS87 and AS97 both open AS87ActivitySettingsFragment; only the selectedWatch
                    // argument tells that fragment which watch it configures.
                    Bundle arguments = new Bundle();
                    arguments.putString("selectedWatch", currentSelectedWatch);
                    HMBaseViewBindingFragment fragment = AS87ActivitySettingsFragment
                            .getInstance(activity, arguments,true);
                    activity.pushFrg(activity, fragment, arguments, true);
                }

            } else if ("com.dalnenor.bleapi.AS97Service.AS97_request_open_alarm_settings".equals(action)) {
                log.debug(TAG + " AS97_REQUEST_FOR_OPEN_ALARM_SETTING " + intent.getStringExtra("MACAddress"));
                App.debug(TAG + " AS97_REQUEST_FOR_OPEN_ALARM_SETTING " + intent.getStringExtra("MACAddress"));
                // Same sequence as the AS87 branch, writing the AS97-suffixed keys instead.
                if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
                    sharedPreferences.edit().putString("AS97_MACAdress", intent.getStringExtra("MACAddress")).apply();
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        dismiss(TAG, mProgressDialog);
                    }
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("LastConnectionTimeStampAS97", new Date().getTime());
                        editor.putString("LastConnectedDeviceNameAS97", "AS97");
                        editor.putString("LastConnectedDeviceMacAS97", sharedPreferences.getString("AS97_MACAdress", null));
                        editor.putBoolean("ConnectionStatusAS97", true);
                        editor.commit();
                    }

                    Bundle arguments = new Bundle();
                    arguments.putString("selectedWatch", currentSelectedWatch);
                    HMBaseViewBindingFragment fragment = AS87ActivitySettingsFragment
                            .getInstance(activity, arguments,true);
                    activity.pushFrg(activity, fragment, arguments, true);
                }
            }

        }
    };

    /**
     * Creates a new instance for adding a new record
     *
     * @param selectedDeviceCategoryName
     * @param deviceCategoryInstrument
     * @return fragment
     */
    public static DeviceAddActivitySettingFragment getInstance(String selectedDeviceCategoryName,
                                                               DeviceCategoryInstrument deviceCategoryInstrument) {
        DeviceAddActivitySettingFragment myFragment = new DeviceAddActivitySettingFragment();
        myFragment.selectedDeviceCategoryName = selectedDeviceCategoryName;
        myFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        // Every fragment from this overload starts as a new record; the three-argument overload
        // overwrites the flag afterwards.
        myFragment.isForNewRecord = true;
        return myFragment;
    }

    /**
     * Creates a new instance
     *
     * @param isForNewRecord
     * @param selectedDeviceCategoryName
     * @param deviceCategoryInstrument
     * @return fragment
     */
    public static DeviceAddActivitySettingFragment getInstance(boolean isForNewRecord,
                                                               String selectedDeviceCategoryName,
                                                               DeviceCategoryInstrument deviceCategoryInstrument) {
        DeviceAddActivitySettingFragment fragment = getInstance(selectedDeviceCategoryName,
                deviceCategoryInstrument);
        // Replaces the true value set by the two-argument factory, so a caller can open an
        // existing record.
        fragment.isForNewRecord = isForNewRecord;
        return fragment;
    }

    /**
     * Creates a new instance
     *
     * @param deviceCategoryInstrument
     * @param bndArgsActivity
     * @return fragment
     */
    public static HMBaseViewBindingFragment getInstance(DeviceCategoryInstrument deviceCategoryInstrument,
                                                        Bundle bndArgsActivity) {
        // This overload leaves selectedDeviceCategoryName null, and postInitViews passes that null
        // on to ToolbarBottomMenuControl.
        DeviceAddActivitySettingFragment fragment = new DeviceAddActivitySettingFragment();
        fragment.deviceCategoryInstrument = deviceCategoryInstrument;
        fragment.bndArgsActivity = bndArgsActivity;
        return fragment;
    }

    public static HMBaseViewBindingFragment getInstance() {
        // With no instrument set, onViewCreated skips super.onViewCreated and runs only
        // initVariables.
        return new DeviceAddActivitySettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_add_device_activity_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated runs only when an instrument is present, since postInitViews and
        // loadData dereference deviceCategoryInstrument; otherwise only activity, preferences and
        // the notification check are set up.
        if (deviceCategoryInstrument != null) {
            super.onViewCreated(view, savedInstanceState);
        } else {
            initVariables();
        }
    }


    /**
     * Initialize Views
     *
     * @param view
     */
    @Override
    public void initViews(View view) {
        btnAddInstrumentNext = view.findViewById(R.id.btnAddInstrumentNext);
        tvBluetooth = view.findViewById(R.id.tvBluetooth);
        tvAddDeviceViaApp = view.findViewById(R.id.tvAddDeviceViaApp);
        // The view with id iv95 holds the watch picture, which loadData replaces per watch.
        as87_setting_screen = view.findViewById(R.id.iv95);
    }

    @Override
    public void initVariables() {
        // The host must be an HMBaseViewBindingActivity or this cast throws; every later method
        // dereferences activity without checking it again, apart from the failure handlers and
        // deviceFound.
        activity = (HMBaseViewBindingActivity) getActivity();
        settingsDataHelper = new SettingsDataHelper(activity);
        // The GATT receiver writes the last-connection keys into this private
        // "ConnectionPreferences" file.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        setAS87PairingActivity(activity);
        notification();
    }

    private void notification() {
        // The secure setting lists enabled notification-listener components. A null value and a
        // value without this app's package prefix are handled the same way: the system listener
        // settings screen opens so the user can grant access.
        String enabledPackages = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        if (enabledPackages != null) {
            if (enabledPackages.contains("com.obbetia.connect.healthmanager")) {
                //service is enabled
                log.debug(TAG + " onCreate : Notification Listener request : granted");
                App.debug(TAG, " onCreate : Notification Listener request : granted");
            } else {
                //service is not enabled, open the notification listener settings
                log.debug(TAG + " onCreate : Notification Listener request : false, Request for Permission");
                App.debug(TAG + " onCreate : Notification Listener request : false, Request for Permission");
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.putExtra("selectedWatch", currentSelectedWatch);
                startActivity(intent);
            }
        } else {
            //service is not enabled, open the notification listener settings
            log.debug(TAG + " onCreate : Notification Listener request : false, Request for Permission");
            App.debug(TAG + " onCreate : Notification Listener request : false, Request for Permission");
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.putExtra("selectedWatch", currentSelectedWatch);
            startActivity(intent);
        }

        // NotificationListener is started in every case, whether or not access was granted.
        Intent intent = new Intent(activity, NotificationListener.class);
        activity.startService(intent);

    }

    @Override
    public void onResume() {
        // Registration here pairs with BroadcastUnRegister in onPause, so each resume registers
        // the receiver once.
        super.onResume();
        // register the broadcast receiver
        BroadcastRegister();
        // Only logs the listener state; unlike notification(), it never opens the settings screen.
        String enabledPackages = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        if (enabledPackages != null) {
            if (enabledPackages.contains("com.obbetia.connect.healthmanager")) {
                //service is enabled
                log.debug(TAG + " onResume : Notification Listener request : granted");
                App.debug(TAG + " onResume : Notification Listener request : granted");
            } else {
                //service is not enabled
                log.debug(TAG + " onResume : Notification Listener request : denied");
                App.debug(TAG + " onResume : Notification Listener request : denied");
            }
        } else {
            //service is not enabled
            log.debug(TAG + " onResume : Notification Listener request : denied");
            App.debug(TAG + " onResume : Notification Listener request : denied");
        }
        // With no pairing pending, dialogs and the timeout are cleared. Otherwise the search
        // progress is shown again with a new 30 s timeout, unless
        // AS99Service.shouldNotifyOnBondNone is set or no progress dialog has been made yet. A
        // dialog exists only after ConnectionTask.onPreExecute ran, and onPause already removed
        // the earlier timeout.
        if (!isAS87Clicked && !isAS99Clicked && !isAS97Clicked) {
            log.info(TAG + " : " + "Dismissing the dialog :");
            removeDialog();
        } else {

            log.info(TAG + " : inside onResume :  isAS99Clicked-" + isAS99Clicked + " isAS97Clicked-" + isAS97Clicked + " isAS87Clicked-" + isAS87Clicked + " :: AS99Service.shouldNotifyOnBondNone-" + AS99Service.shouldNotifyOnBondNone);
            if (!AS99Service.shouldNotifyOnBondNone && mProgressDialog != null) {
                if (mHandler != null) {
                    mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 30000L);
                }
                mProgressDialog.setMessage(getResources().getString(R.string.AS87Search_For_Watch));
                mProgressDialog.setCancelable(false);
                show(TAG, mProgressDialog);
            }
        }

        // The AS99 notification registration is renewed on each resume, so an existing
        // bleForActivity keeps reporting to this fragment.
        if ("AS99".equalsIgnoreCase(currentSelectedWatch) && activity.bleForActivity != null) {
            activity.bleForActivity.initRegisterForNotifications(this);
        }
    }

    @Override
    public void onPause() {
        // Dialogs and the pending timeout go before the receiver is unregistered, so no dialog
        // outlives the paused screen and the timeout cannot stop a service while it is paused.
        removeDialog();
        // unregister the broadcast receiver
        BroadcastUnRegister();
        super.onPause();
    }

    /**
     * Remove Dialog
     */
    private void removeDialog() {
        // Each step is null-checked, so this can run before any dialog exists; it also cancels the
        // search timeout.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismiss(TAG, mProgressDialog);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            dismiss(TAG, alertDialog);
        }
        if (mHandler != null)
            mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
    }

    /**
     * Register the Broadcast receiver and Intent Filter
     */
    private void BroadcastRegister() {
        // register the broadcast receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter());
        }
    }

    /**
     * Reached from the OK button of the failure dialog. It returns at once if the activity is
     * gone; otherwise, on the UI thread, it clears dialogs, adopts the event's device name when it
     * is AS87, AS97 or AS99, and restarts ConnectionTask. Example: deviceName "AS95" is not
     * adopted, so the retry uses the watch already selected.
     */
    public void onBleConnectionFailedReconnect(BleConnectionFailed event) {

        if (activity == null || activity.isActivityNotRunning()) {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() //This method runs in the same thread as the UI.
            {
                removeDialog();
                log.debug(TAG + " BleConnectionFailed alertDialogForConnectionFailed : " + (activity.alertDialogForConnectionFailed == null ? " is null" : "is show : " + activity.alertDialogForConnectionFailed.isShowing()) + " device Name : " + event.deviceName);
                if ("AS87".equalsIgnoreCase(event.deviceName) || "AS97".equalsIgnoreCase(event.deviceName) || "AS99".equalsIgnoreCase(event.deviceName)) {
                    currentSelectedWatch = event.deviceName;
                }

                setConnectionTask();
            }
        });
    }

    /**
     * UnRegister the Broadcast receiver and Intent Filter
     */
    private void BroadcastUnRegister() {
        // Relies on onResume having registered the receiver first; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Called by Otto and by the GATT receiver, and the work is posted to the UI thread because
     * either may run elsewhere. Only a UserActivity host gets the failure dialog; any other host
     * just has its dialogs removed.
     */
    @Subscribe
    public void onBleConnectionFailed(BleConnectionFailed event) {

        log.debug(TAG + " onBleConnectionFailed DeviceName : " + event.deviceName);

        if (activity == null || activity.isActivityNotRunning()) {
            log.debug(TAG + " onBleConnectionFailedReconnect activity " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() //This method runs in the same thread as the UI.
            {
                removeDialog();
                if (activity instanceof UserActivity) {

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
                    builder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
                    builder.setCancelable(false);
                    builder.setPositiveButton(activity.getResources().getString(R.string.BLEConnectionFailed_btn_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity-level dialog is dismissed before the retry, so the next
                            // search starts without it on screen.
                            activity.dismiss(TAG, activity.alertDialogForConnectionFailed);
                            onBleConnectionFailedReconnect(event);
                        }
                    });

                    // The pairing confirmation dialog goes first, so it cannot sit under the
                    // failure dialog.
                    activity.dismiss(TAG, alertDialog);

                    // create alert dialog
                    if (activity.alertDialogForConnectionFailed == null || !activity.alertDialogForConnectionFailed.isShowing()) {
                        activity.alertDialogForConnectionFailed = builder.create();
                        activity.show(TAG, activity.alertDialogForConnectionFailed);
                    }
                }
            }
        });
    }

    /**
     * Called on back press to stop scanning for the current watch. AS87/AS97 stop their service,
     * adding StopDeviceScanning only when a saved row has an empty MAC. AS99 disconnects in the
     * background when no MAC is stored, and it always drops AS99 from the shared scanner.
     */
    private void disconnectDevice() {
        log.debug(TAG + " currentSelectedWatch => " + currentSelectedWatch + " disconnectDevice");
        App.debug(TAG + " currentSelectedWatch => " + currentSelectedWatch + " disconnectDevice");
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
            // Example: a saved AS87 row with MAC "" gets the StopDeviceScanning extra; a missing
            // row, a null MAC or a stored address such as a filled MAC gets a plain stop intent.
            if (asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && asDeviceSettings.getMACAddress().isEmpty() && asDeviceSettings.getMACAddress().length() <= 0) {
                Intent intent = new Intent(activity, AS87Service.class);
                intent.putExtra("StopDeviceScanning", true);
                activity.stopService(intent);
            } else {
                Intent intent = new Intent(activity, AS87Service.class);
                activity.stopService(intent);
            }
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            asDeviceSettingsAs97 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
            if (asDeviceSettingsAs97 != null && asDeviceSettingsAs97.getMACAddress() != null && asDeviceSettingsAs97.getMACAddress().isEmpty() && asDeviceSettingsAs97.getMACAddress().length() <= 0) {
                Intent intent = new Intent(activity, AS97Service.class);
                intent.putExtra("StopDeviceScanning", true);
                activity.stopService(intent);
            } else {
                Intent intent = new Intent(activity, AS97Service.class);
                activity.stopService(intent);
            }
        } else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
            // TextUtils.isEmpty treats null and "" the same, so a row with no stored MAC triggers
            // the background disconnect; without a saved row nothing is disconnected.
            if (asDeviceSettings != null && TextUtils.isEmpty(asDeviceSettings.getMACAddress())) {
                if (activity.bleForActivity != null) {
                    activity.bleForActivity.backgroundDisconnectDevice(TAG + " disconnectDevice");
                }
            }
            CommonScanning.getInstance(activity).setInScanDeviceFoundFragment(this);
            CommonScanning.getInstance(activity).setInScanDeviceFoundActivity(null);
            CommonScanning.getInstance(activity).removeDeviceName("AS99");
            if (!AS99Service.isConnected) {
                NotificationHandler.clearNotification(activity, TAG, "disconnectDevice");
            }
        }
    }

    /**
     * Set up the toolbar title and bottom menu
     */
    @Override
    public void postInitViews() {

        // Requires deviceCategoryInstrument, so only the factories that set it can reach this
        // method.
        activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());
        tvAddDeviceViaApp.setVisibility(View.VISIBLE);

        activity.ToolbarBottomMenuControl(activity, "DeviceAddActivitySettingFragment", deviceCategoryInstrument.getDevice().getDeviceName(), false, false, false, true, false, true, true, selectedDeviceCategoryName, false, false, "");
    }

    /**
     * Add click listeners to views or set Callbacks
     */
    @Override
    public void addListeners() {
        btnAddInstrumentNext.setOnClickListener(this);
        // The toolbar back icon belongs to the activity but is routed to this fragment's onClick.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    /**
     * Initialize data, load data
     */
    @Override
    public void loadData() {

        // Every later branch keys on this device name. AS99 gets its own text, extra label and
        // image. Any other name gets the generic text, with the AS87 image for "AS87" and the AS97
        // image otherwise. Newlines become <br /> because Html.fromHtml folds plain line breaks
        // into spaces.
        currentSelectedWatch = deviceCategoryInstrument.getDevice().getDeviceName();
        if (currentSelectedWatch.equalsIgnoreCase("AS99")) {
            tvBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddActivitySettingFragment_lbl_BeforeYouConnectAS99).replaceAll("\n", "<br />")));
            tvAddDeviceViaApp.setText(Html.fromHtml(getResources().getString(R.string.AddActivitySettingFragment_lbl_AddDeviceViaAppAS99)));
            as87_setting_screen.setImageDrawable(getResources().getDrawable(R.drawable.as99));
        } else {
            tvBluetooth.setText(Html.fromHtml(getResources().getString(R.string.AddActivitySettingFragment_lbl_BeforeYouConnect).replaceAll("\n", "<br />")));
            as87_setting_screen.setImageDrawable(getResources().getDrawable(currentSelectedWatch.equalsIgnoreCase("AS87") ? R.drawable.as87 : R.drawable.as97));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Scanning and services for the current watch are stopped before the base class handles
        // the back press.
        disconnectDevice();
        return super.onBackPressed();
    }

    /**
     * View Click
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // The shared toolbar icon only acts when this fragment is the current one, so a
                // click is not handled twice.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.btnAddInstrumentNext:
                btnClickNext();
                break;
        }
    }

    /**
     * Shows the pairing instructions for the selected watch; OK sets its static clicked flag and
     * starts ConnectionTask. Only the AS99 branch returns early while a dialog is already showing;
     * any other name shows nothing.
     */
    public void deviceConnectionTask() {

        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.as87_pairing_pinpopup)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            isAS87Clicked = true;
                            setConnectionTask();
                        }
                    });
            alertDialog = builder.create();
            show(TAG, alertDialog);
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.as97_pairing_pinpopup)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            isAS97Clicked = true;
                            setConnectionTask();
                        }
                    });
            alertDialog = builder.create();
            show(TAG, alertDialog);
        } else if (currentSelectedWatch.equalsIgnoreCase("AS99")) {
            if (alertDialog != null && alertDialog.isShowing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.as99_pairing_pinpopup)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            isAS99Clicked = true;
                            setConnectionTask();
                        }
                    });
            alertDialog = builder.create();
            show(TAG, alertDialog);
        }
    }

    /**
     * Button Click Next
     */
    private void btnClickNext() {

        // From API 31 the nearby-devices permission is needed first, then
        // isEnableBluetoothPermission decides whether to proceed. Below 31 the adapter must be
        // enabled, or an enable request is sent with request code 1012 and the user must tap Next
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            if (isNearByDeviceStatus()) {
                log.debug(TAG, "btnClickNext:  showBluetoothAlertDialog isNearByDeviceStatus on");
                if (isEnableBluetoothPermission()) {
                    log.debug(TAG, "btnClickNext:  showBluetoothAlertDialog isEnableBluetoothPermission check status");
                    deviceConnectionTask();
                }
            } else {
                log.debug(TAG, "btnClickNext:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");
                // Nearby devices permission not granted yet, request it
                nearByDeviceRequestPermission();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                deviceConnectionTask();
            } else {
                Constants.isBluetoothOpenedRecently = true;
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1012);
            }
        }
    }

    /**
     * Any previous task is cancelled first so only one search runs. It returns when the fragment
     * is detached, because onPreExecute reads resources through the fragment.
     */
    private void setConnectionTask() {
        destroyAsync(connectionTask);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        connectionTask = new ConnectionTask();
        connectionTask.execute();
    }

    @Override
    public void onDestroyView() {
        // Cancels a running search before the view goes away; the AS99 notification is cleared
        // only if the watch never connected.
        destroyAsync(connectionTask);
        if ("AS99".equalsIgnoreCase(currentSelectedWatch) && !AS99Service.isConnected) {
            NotificationHandler.clearNotification(activity, TAG, "onDestroyView");
        }
        super.onDestroyView();
    }

    /**
     * Scanner callback, where s carries the device name. Only the first AS99 result with a
     * BleForActivity present starts a connection. The timeout is cancelled and re-posted, so the
     * connection gets a full 30 s from the moment the device is found. All other results are only
     * logged.
     */
    @Override
    public void deviceFound(BluetoothDevice bluetoothDevice, String s, String s1) {
        if (activity != null && activity.bleForActivity != null && "AS99".equalsIgnoreCase(s) && !isFound) {
            CommonScanning.getInstance(activity).setInScanDeviceFoundFragment(this);
            CommonScanning.getInstance(activity).setInScanDeviceFoundActivity(null);
            if (mHandler != null) {
                mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);// remove successive call if already exist
                mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 30000L);// call with default time out for every new request
            }
            isFound = true;
            activity.bleForActivity.initRegisterForNotifications(this);
            activity.bleForActivity.startAS99ServiceAndStartConnect(bluetoothDevice);
        } else {
            log.info(TAG + " deviceFound- deviceName:" + s + ", isFound:" + isFound + (activity != null ? (activity.bleForActivity != null ? "" : ", bleForActivity not found") : ", activity not found") + " ");
        }
    }

    @Subscribe
    public void onDateTimeWrittenSuccessfully(DateTimeWrittenSuccessfully event) {
        // Reached after the watch accepts the date/time write, for example an already connected
        // AS99 after ConnectionTask. Unlike the broadcast path, no connection preferences are
        // written here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() //This method runs in the same thread as the UI.
            {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                Bundle arguments = new Bundle();
                arguments.putString("selectedWatch", currentSelectedWatch);
                HMBaseViewBindingFragment fragment = AS87ActivitySettingsFragment
                        .getInstance(activity, arguments,true);
                activity.pushFrg(activity, fragment, arguments, true);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1012 is the Bluetooth-enable request from btnClickNext. The result code is
        // ignored and no search starts, so the user has to press Next again.
        if (requestCode == 1012) {
            Constants.isBluetoothOpenedRecently = true;
            return;
        }
    }

    private void setAS87PairingActivity(Activity context) {
    }

    private void registerForBondNone(String currentSelectedWatch) {
        // Exact, case-sensitive match; the same callback instance is registered with whichever
        // service matches.
        if (currentSelectedWatch.equals("AS99")) {
            AS99Service.registerBondChange(bleBondNoneCallback);
        } else if (currentSelectedWatch.equals("AS97")) {
            AS97Service.registerBondChange(bleBondNoneCallback);
        } else if (currentSelectedWatch.equals("AS87")) {
            AS87Service.registerBondChange(bleBondNoneCallback);
        }
    }


    /**
     * Clears the flag for the watch that lost its bond, then calls onResume directly so its flag
     * check dismisses the progress dialog and cancels the timeout once no other pairing is
     * pending.
     */
    BleBondNoneCallback bleBondNoneCallback = new BleBondNoneCallback() {
        @Override
        public void alertOnReceivingBondNone(String deviceName) {
            log.info(TAG + " : bleBondNoneCallbackForAS99 : alertOnReceivingBondNone DeviceName : " + deviceName);
            if (deviceName.equals("AS99")) {
                isAS99Clicked = false;
            } else if (deviceName.equals("AS97")) {
                isAS97Clicked = false;
            } else if (deviceName.equals("AS87")) {
                isAS87Clicked = false;
            }
            onResume();
        }
    };

    /**
     * onPreExecute runs on the UI thread to show progress and start the timeout. doInBackground
     * builds the service intent or sets up AS99 scanning off that thread. onPostExecute starts the
     * built services back on the UI thread.
     */
    private class ConnectionTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built in doInBackground and started in onPostExecute; cleared in onPreExecute so only
         * the current watch's service is started.
         */
        Intent WatchServiceAS87;
        Intent WatchServiceAS99;
        Intent WatchServiceAS97;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = new ProgressDialog(activity);

            mProgressDialog.setMessage(getResources().getString(R.string.AS87Search_For_Watch));
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);
            // Starts the 30 s limit for this search; hideProgressBarOnRequestTimeOut tears down
            // scanning if nothing connects in time.
            mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 30000L);
            WatchServiceAS87 = null;
            WatchServiceAS97 = null;
            WatchServiceAS99 = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            log.debug(TAG, "start device pairing");
            App.debug(TAG,"AS87 : start device pairing");
            if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
                WatchServiceAS87 = new Intent(activity, AS87Service.class);
                WatchServiceAS87.putExtra("AS87_Watch_Scanning", true);
                WatchServiceAS87.putExtra("AS87_Device_Address", "Scan");
                registerForBondNone("AS87");
            }
            else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
                WatchServiceAS97 = new Intent(activity, AS97Service.class);
                WatchServiceAS97.putExtra("AS97_Watch_Scanning", true);
                WatchServiceAS97.putExtra("AS97_Device_Address", "Scan");
                registerForBondNone("AS97");
            } else if (currentSelectedWatch.equalsIgnoreCase("AS99")) {
                if (activity.bleForActivity == null) {
                    // Created lazily in the ADD flow with this fragment as its owner, and reused
                    // on later tasks.
                    activity.bleForActivity = new BleForActivity(activity, DeviceAddActivitySettingFragment.this, BleForActivity.DeviceFlow.ADD);
                }
                // When AS99 is not connected, its name is added to the shared scanner and isFound
                // is reset so deviceFound accepts the next AS99 result. When it is already
                // connected, scanning is skipped and a date/time write starts, which leads to
                // onDateTimeWrittenSuccessfully.
                if (!AS99Service.isConnected) {
                    CommonScanning.getInstance(activity).setInScanDeviceFoundFragment(DeviceAddActivitySettingFragment.this);
                    CommonScanning.getInstance(activity).setInScanDeviceFoundActivity(null);
                    CommonScanning.getInstance(activity).addDeviceName("AS99");
                    isFound = false;
                }
                    else {
                    activity.bleForActivity.setLastTaskType(BleForActivity.LastTask.WRITEDATETIME);
                    activity.bleForActivity.startService();
                    activity.bleForActivity.writeDateTime();
                }
                // Registered in both AS99 branches, so losing the bond clears isAS99Clicked either
                // way.
                registerForBondNone("AS99");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Services are started here, on the UI thread, after the intents were prepared in the
            // background.
            if (WatchServiceAS87 != null) {
                activity.startService(WatchServiceAS87);
            }

            if (WatchServiceAS97 != null) {
                activity.startService(WatchServiceAS97);
            }

            if (WatchServiceAS99 != null) {
                activity.startService(WatchServiceAS99);
            }
        }
    }
}
