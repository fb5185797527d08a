/*
 * Runs the AW85 watch pairing screen: the Next button checks Bluetooth and permissions, then runs
 * a ConnectionTask that shows a progress dialog, arms a 30-second timeout and, when the stored
 * AW85 settings record has no MAC address, starts the Watch_SDK service in scan mode. A broadcast
 * receiver, registered in onResume and unregistered in onPause, waits for the paired action. On
 * that action it cancels the timeout, inserts or updates the AW85 settings row, records the
 * connection in preferences, copies settings into preferences and pushes
 * AW85ActivitySettingsFragment. initVariables must run before any click or broadcast, because it
 * creates the handler, preferences and data helper they all use.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.notification.NotificationListener;
import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASIncomingCallPaging;
import com.obbetia.connect.healthmanager.core.json.ASUnreadMessageEmail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.GPSTracker;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.enums.Enumeration;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AW85PairingFragment extends HMBaseViewBindingFragment implements View.OnClickListener{
    public static final String TAG = "AW85PairingFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);
    /**
     * Read from the bundle key "From" in loadData; stays 0 when there is no bundle, since
     * Bundle.getInt returns 0 for a missing key.
     */
    private int from = 0;
    /**
     * Created only on the pre-Android 12 path, where location must be available before a scan.
     */
    private GPSTracker gps;
    private Utilities utility;
    private SharedPreferences sharedPreferences = null;
    private HMButton btnAddInstrumentNext;
    private HMTextView tvBluetooth;
    /**
     * Created lazily by the first ConnectionTask and reused by later attempts; closed by the
     * timeout, by the paired broadcast or in onDestroy.
     */
    private ProgressDialog mProgressDialog = null;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * Holds the most recent task so onDestroyView can pass it to destroyAsync.
     */
    private ConnectionTask connectionTask;
    private HMImageView iv95;
    /*
     * Watch SDK variable declarations
     */
    private Handler mHandler;
    /**
     * The "Watch_Setting_Profile" preferences, which hold the EntertainWatchData flag and the
     * firmware strings read by the receiver.
     */
    private SharedPreferences PrefsAW85WatchSdk;
    private String watch_WatchVersion;
    private String watch_BleVersion;
    private SettingsDataHelper mSettingsDataHelper = null;
    /**
     * Public preference key, set to true in ConnectionPreferences when pairing succeeds.
     */
    public static String preference_AW85_allowTransferOneTime = "AW85_allowTransferOneTime";
    private HMBaseViewBindingActivity activity;
    /**
     * Arguments from the creating factory; read for "From" and forwarded unchanged to the settings
     * fragment.
     */
    private Bundle bndArgsActivity;

    /**
     * Posted with a 30000 ms delay when a connection attempt starts and removed when the paired
     * broadcast arrives; if it runs first, it closes the dialog and stops the Watch_SDK service so
     * the scan does not continue unattended.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            if (activity != null) {
                Intent intent = new Intent(activity, Watch_SDK.class);
                activity.stopService(intent);
            }
        }
    };

    /**
     * Sets the device and bundle but not the activity; the activity field is filled later by
     * initVariables.
     */
    public static AW85PairingFragment getInstance(DeviceCategoryInstrument mDevice, Bundle bundle) {
        AW85PairingFragment mFragment = new AW85PairingFragment();
        mFragment.deviceCategoryInstrument = mDevice;
        mFragment.bndArgsActivity = bundle;
        return mFragment;
    }

    /**
     * Sets the activity and bundle directly; deviceCategoryInstrument stays null on this path.
     */
    public static HMBaseViewBindingFragment getInstance(HMBaseViewBindingActivity activity, Bundle bundle, boolean isOnCreate) {
        AW85PairingFragment fragment = new AW85PairingFragment();
        fragment.activity = activity;
        fragment.bndArgsActivity = bundle;
        return fragment;
    }

    /**
     * Creates an instance with no bundle, so loadData leaves from at 0.
     */
    public static AW85PairingFragment getInstance() {
        return new AW85PairingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views in this layout are looked up later in initViews, not here.
        return inflater.inflate(R.layout.frg_add_device_activity_settings, container, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddInstrumentNext:
                // Next starts the permission and Bluetooth checks, which end in
                // startConnectionTask only when every check passes.
                showBluetoothAlertDialog();
                break;
            case R.id.ivToolbarBack:
                // Back is handled only while this fragment is the current one, so a listener left
                // on the shared toolbar button does not pop a different fragment.
                if (activity.isCurrentFragment(TAG)) {
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
                break;
        }
    }


    /**
     * This method is used to show bluetooth alertBox.
     */
    private void showBluetoothAlertDialog() {
        // On Android 12 and up, the task starts only when both the nearby-devices status and the
        // Bluetooth permission check pass; when the status fails, this call only requests the
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isNearByDeviceStatus()) {
                log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isNearByDeviceStatus on");
                if (isEnableBluetoothPermission()) {
                    log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isEnableBluetoothPermission check status");
                    startConnectionTask();
                }
            } else {
                log.debug(TAG, "showBluetoothAlertDialog:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");
                nearByDeviceRequestPermission();
            }
        } else {
            // Below Android 12, a missing or disabled adapter leads to the system enable request
            // with request code 1012, and no task starts during this call.
            final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Constants.isBluetoothOpenedRecently = true;
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1012);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    gps = new GPSTracker(activity, AW85PairingFragment.this);
                    // Scanning needs location here: a granted fine-location permission together
                    // with a usable GPSTracker starts the task at once; otherwise the activity's
                    // checkLocationService decides whether to start it.
                    int permissionCheck = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    log.debug(TAG + "check location permission status : " + permissionCheck);
                    App.debug(TAG, "check location permission status : " + permissionCheck);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED && gps.canGetLocation()) {
                        startConnectionTask();
                    } else {
                        if (activity.checkLocationService(AW85PairingFragment.this)) {
                            startConnectionTask();
                        }
                    }
                } else {
                    startConnectionTask();
                }
            }
        }
    }


    /**
     * A new AsyncTask is built on each attempt because an AsyncTask instance can be executed only
     * once.
     */
    private void startConnectionTask() {
        connectionTask = new ConnectionTask();
        connectionTask.execute();
    }

    @Override
    public void onDestroyView() {
        // The current task goes to destroyAsync before the base class tears down the view.
        destroyAsync(connectionTask);
        super.onDestroyView();
    }

    //region Watch SDK

    @Override
    public void onResume() {
        // Registration here is matched by unregistration in onPause, so broadcasts are handled
        // only while the fragment is resumed; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        super.onResume();
        /*
          To register the class for listening the broadcasts
         */
        BroadcastRegister();
    }

    /**
     * To stop listening
     */
    @Override
    public void onPause() {
        super.onPause();

        /*
          To unregister the class from listening the broadcasts
         */
        BroadcastUnRegister();
    }

    /**
     * This method is used to register broadcast receiver used for Analog SDK service
     */
    private void BroadcastRegister() {
        // From API 33, the three-argument form takes an export flag; RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts from reaching this receiver.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter());
        }
    }

    /**
     * This method is used to unregister broadcast receiver used for Analog SDK service
     */
    private void BroadcastUnRegister() {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is matched by exact string; only the paired and version actions do any
            // work here.
            final String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            App.error("TestWatch:Inside OnReceive1");
            if ("com.lat.analog.watch.paired".equals(action)) {
                // Pairing is processed only when EntertainWatchData is true or has never been
                // written, because the default passed is true.
                if (PrefsAW85WatchSdk.getBoolean("EntertainWatchData",
                        true)) {
                    // Cancelled first so the timeout cannot stop the service after a successful
                    // pairing.
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                    log.error("TestWatch:Inside OnReceive2");
                    String device_Address = intent
                            .getStringExtra("Device_ID");
                    utility.writeDetailLogs(context,
                            "Detailed Logs : AW85PairingActivity : "
                                    + "ANALOG_ACTION_WATCH_PAIRED : ",
                            "Device connected : Device Address : "
                                    + device_Address, 2);
                    log.debug(TAG + " AW85 : Device connected : Device_ID : "
                            + device_Address);
                    App.debug("AW85 : Device connected : Device_ID : "
                            + device_Address);
                    // A count above zero means a row already exists for this user and AW85, so the
                    // MAC is updated; with no row, or with no helper, a default record is
                    // inserted.
                    if (mSettingsDataHelper != null
                            && mSettingsDataHelper
                                .getASDeviceSettingsCount(
                                        Constants.USER_ID,
                                        Enumeration.Device.AW85
                                                .getValue()) > 0) {
                        //Device has already been added.
                        updateAS85Details(device_Address);
                    } else {
                        insertAW85Details(device_Address);
                    }
                    Utilities.checkAddedBluetoothDevices();
                    dismissProgressDialog();
                    // Saves the connection time, name, MAC and flags; commit writes synchronously,
                    // so the values are stored before the next fragment is pushed.
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("LastConnectionTimeStampAW85",
                                new Date().getTime());
                        editor.putString("LastConnectedDeviceNameAW85", "AW85");
                        editor.putString("LastConnectedDeviceMacAW85",
                                device_Address);
                        editor.putBoolean("ConnectionStatusAW85", true);
                        editor.putBoolean("isAW85Added", true);
                        editor.putBoolean(
                                preference_AW85_allowTransferOneTime, true);
                        editor.commit();
                    }

                    // These copies run after the database write above, so they follow the insert
                    // or update of the settings record.
                    Utilities.setPersonnelSettingInPreferences(activity);
                    Utilities.setAlarmSettingInPreferences(activity);
                    Utilities.setUnreadMsgSettingsInPreferences(activity);
                    Utilities.setUnreadMailSettingsInPreferences(activity);
                    Utilities.setAlertCallSettingsInPreferences(activity);
                    Utilities.setLinkLossSettingsInPreferences(activity);
                    Utilities.setPagingSettingsInPreferences(activity);
                    Utilities
                            .setIncomingCallNotificationInPreferences(activity);
                    Utilities
                            .setUnreadMailNotificationInPreferences(activity);
                    Utilities
                            .setUnreadMessagesNotificationInPreferences(activity);
                    Utilities.setDisplaySettingsInPreferences(activity);

                    log.error("TestWatch:Inside OnReceive3");
                    // Moves on to the activity settings screen with the same argument bundle.
                    activity.pushFrg(activity, AW85ActivitySettingsFragment.getInstance(activity, bndArgsActivity, false), null, true);
                    log.error("TestWatch:Inside OnReceive4");

                }
            } else if ("com.lat.analog.current.data"
                    .equals(action)) {

            }else if ("com.lat.analog.connection.status"
                    .equals(action)) {

            } else if ("com.lat.analog.watch.connecting"
                    .equals(action)) {

            } else if ("com.lat.analog.watch.data.ready"
                    .equals(action)) {

            } else if ("com.lat.analog.watch.battery.level"
                    .equals(action)) {

            } else if ("com.lat.analog.watch.version"
                    .equals(action)) {
                // Caches the two firmware strings from the SDK preferences and sets
                // EntertainWatchData to true, which lets later paired broadcasts be processed.
                watch_WatchVersion = PrefsAW85WatchSdk.getString(
                        "Analog_Watch_Firmware_Tenx", null);
                watch_BleVersion = PrefsAW85WatchSdk.getString(
                        "Analog_Watch_Firmware_Quntic", null);
                PrefsAW85WatchSdk
                        .edit()
                        .putBoolean("EntertainWatchData", true)
                        .commit();

            }
        }
    };

    /**
     * This function insert device details in db
     *
     * @param device_Address: Device address
     */
    private void insertAW85Details(String device_Address) {
        // Builds a first-time settings record: touch tone and notifications on, and the alert
        // types at Slow LED, buzzer and vibration with duration 3.
        ASDeviceSettings aS = new ASDeviceSettings();
        try {
            aS.setUserId(Constants.USER_ID);
            aS.setTouchTone(true);
            aS.setNotification(true);
            aS.setMACAddress(device_Address);
            ASUnreadMessageEmail asUnreadMessageEmail = new ASUnreadMessageEmail();
            asUnreadMessageEmail.setStatus(true);
            asUnreadMessageEmail
                    .setLEDStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                            .getValue());
            asUnreadMessageEmail
                    .setBuzzerStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                            .getValue());
            asUnreadMessageEmail
                    .setVibrationStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                            .getValue());
            asUnreadMessageEmail.setDuration(3);
            ArrayList<String> lst = new ArrayList<String>();

            // The application list holds two empty strings.
            lst.add("");
            lst.add("");
            asUnreadMessageEmail.setApplications(lst);
            // One ASUnreadMessageEmail object serves both unread email and unread messages, so an
            // in-memory change to one also shows in the other.
            aS.setUnreadEmail(asUnreadMessageEmail);
            aS.setUnreadMessages(asUnreadMessageEmail);

            ASIncomingCallPaging asIncomingCall = new ASIncomingCallPaging();
            asIncomingCall.setStatus(true);
            asIncomingCall
                    .setLEDStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                            .getValue());
            asIncomingCall
                    .setBuzzerStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                            .getValue());
            asIncomingCall
                    .setVibrationStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                            .getValue());
            asIncomingCall.setDuration(3);
            aS.setIncommingCall(asIncomingCall);

            // The same ASIncomingCallPaging object is used for incoming call, paging and link
            // loss.
            aS.setPagingWatch(asIncomingCall);

            aS.setLinkLoss(asIncomingCall);

            ASAlarm asAlarm = new ASAlarm();
            asAlarm.setStatus(false);
            asAlarm.setLEDStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                    .getValue());
            asAlarm.setBuzzerStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                    .getValue());
            asAlarm.setVibrationStatus(com.obbetia.connect.healthmanager.core.util.Enumeration.AW85NotificationStatus.Slow
                    .getValue());
            asAlarm.setDuration(3);
            ArrayList<ASAlarmTime> lstAlarms = new ArrayList<ASAlarmTime>();
            // One ASAlarmTime instance, off at "00:00", is added five times, so all five alarm
            // slots point to the same object.
            ASAlarmTime asATime = new ASAlarmTime();
            asATime.setStatus(false);
            asATime.setTime("00:00");
            lstAlarms.add(asATime);
            lstAlarms.add(asATime);
            lstAlarms.add(asATime);
            lstAlarms.add(asATime);
            lstAlarms.add(asATime);

            asAlarm.setAlarms(lstAlarms);
            aS.setAlarm(asAlarm);

            aS.setIsNewRecord(true);
            aS.setIsDeleted(false);
            aS.setDeviceId(Enumeration.Device.AW85.getValue());

            // After a successful insert, the global AW85 record is reloaded from the database, so
            // later reads see the stored row.
            int rowsInserted = mSettingsDataHelper.insertASDeviceSettings(aS,
                    true);
            if (rowsInserted > 0) {
                Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper
                        .getASDeviceSettingsByUserIdAndDeviceId(
                                Constants.USER_ID,
                                Enumeration.Device.AW85.getValue());
            }

        } catch (Exception e) {
            // Failures are only logged; the receiver goes on to close the dialog and navigate
            // whether or not the insert succeeded.
            App.error(TAG, "insertAW85Details", e);
            log.error(TAG + "_insertAW85Details", e);
        }
    }

    /**
     * This function updates device details in db
     *
     * @param device_Address: Device address
     */
    private void updateAS85Details(String device_Address) {
        // Precondition: Constants.currentUserAsDeviceSettingsForAW85 must already be loaded,
        // because this branch is chosen by the database count, not by that field.
        Constants.currentUserAsDeviceSettingsForAW85.setMACAddress(device_Address);
        int rowsUpdated = mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
        if (rowsUpdated > 0) {
            Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper
                    .getASDeviceSettingsByUserIdAndDeviceId(
                            Constants.USER_ID,
                            Enumeration.Device.AW85.getValue());
        }
    }

    //endregion

    @Override
    public void initVariables() {
        // Must run before clicks and broadcasts arrive; the receiver and the task read every field
        // set here.
        activity = (HMBaseViewBindingActivity) getActivity();
        utility = new Utilities();

        PrefsAW85WatchSdk = activity.getSharedPreferences("Watch_Setting_Profile", Context.MODE_PRIVATE);
        // A no-argument Handler binds to the Looper of the calling thread, and the timeout
        // runnable runs on that thread.
        mHandler = new Handler();
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        mSettingsDataHelper = new SettingsDataHelper(activity);
    }

    @Override
    public void postInitViews() {
        // The string's plain newlines are turned into <br /> because Html.fromHtml treats raw
        // newlines as whitespace.
        tvBluetooth.setText(Html.fromHtml((getResources()
                .getString(R.string.AddActivitySettingFragment_lbl_BeforeYouConnectAW85)).replaceAll("\n", "<br />")));
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, AW85PairingFragment.TAG, getResources().getString(R.string.Settings_Device_AW85), false, false, false, true, false, true, true, getResources().getString(R.string.Settings_Device_AW85),false,false,"").handleToolbarBottomMenu();
    }

    @Override
    public void addListeners() {
        // The toolbar back button belongs to the activity, so this listener is shared with other
        // fragments; the isCurrentFragment check in onClick guards it.
        activity.ivToolbarBack.setOnClickListener(this);
        btnAddInstrumentNext.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        iv95.setImageDrawable(getResources().getDrawable(R.drawable.aw85_device2));
        if(bndArgsActivity != null)
        {
            from = bndArgsActivity.getInt("From");
        }
        // The secure setting holds the enabled notification listener components, and contains is a
        // substring test; when the app's package is not in it, the notification access settings
        // screen opens.
        String myString = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        if (myString == null || !myString.contains("com.obbetia.connect.healthmanager")) {
            final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
        }
        // Starts the notification listener service each time data loads, whether or not access was
        // just granted.
        Intent inte = new Intent(activity, NotificationListener.class);
        activity.startService(inte);
    }

    @Override
    public void initViews(View rootView) {
        btnAddInstrumentNext = (HMButton) rootView.findViewById(R.id.btnAddInstrumentNext);
        tvBluetooth = (HMTextView) rootView.findViewById(R.id.tvBluetooth);
        iv95 = (HMImageView) rootView.findViewById(R.id.iv95);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing, for example when the fragment is destroyed during a scan.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismiss(TAG, mProgressDialog);
        }
    }


    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismiss(TAG, mProgressDialog);
        }
    }

    /**
     * Decides off the main thread whether a scan is needed, then starts the service on the main
     * thread in onPostExecute.
     */
    private class ConnectionTask extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = new ProgressDialog(activity);
            mProgressDialog
                    .setMessage(getResources().getString(R.string.Txt_Search_For_Watch));
            // Not cancelable, so only the paired broadcast, the timeout or onDestroy can close it.
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);
            mHandler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
            // Cleared so onPostExecute starts the service only if doInBackground built an intent
            // during this run.
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A scan intent is built only when a record is loaded and its MAC is null or empty;
            // with no record, or with a stored MAC, no service starts and the dialog stays until
            // the 30-second timeout.
            if (null != Constants.currentUserAsDeviceSettingsForAW85) {
                if (null == Constants.currentUserAsDeviceSettingsForAW85
                        .getMACAddress()
                        || Constants.currentUserAsDeviceSettingsForAW85
                        .getMACAddress().equals("")) {
                    log.debug(TAG + " AW85 : start device pairing");
                    WatchService = new Intent(activity,
                            Watch_SDK.class);
                    // The extras put the service into scanning mode with the address value "Scan".
                    WatchService.putExtra(
                            "Analog_Watch_Scanning",
                            true);
                    WatchService.putExtra(
                            "Analog_Device_Address",
                            "Scan");
                    // Any existing BLE connection is disconnected before the new scan starts; this
                    // runs on the background thread.
                    if (Watch_SDK.mBluetoothLeService != null) {
                        Watch_SDK.mBluetoothLeService.disconnect();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Started on the main thread; with a null intent, this attempt ends without starting
            // the service.
            if (null != WatchService)
                 activity.startService(WatchService);
        }
    }
}
