/*
 * Shows pairing and sync instructions for an AS80 or AS81 activity sensor and keeps a BLE scan
 * running while the fragment is visible, reacting to BLE library events delivered through Otto
 * subscriptions. initVariables obtains the shared BleApi and sets its transfer modes, initViews
 * and postInitViews fill the instruction texts and toolbar, and loadData reads the current device
 * id and stored MAC address from Constants. onResume registers for notifications and starts
 * scanning, onPause reverses that, and onStart/onStop handle the Bluetooth state receiver. An
 * alarm-set event records the transfer time, resets the AS80 transfer mode and navigates to the
 * activity overview.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.activitysensor;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.dalnenor.bleapi.events.AS80UserSettingSetSuccessfully;
import com.dalnenor.bleapi.events.AlarmSetSuccessfully;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for syncing.
 *
 */
public class AS80ActivitySyncronizationSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(AS80ActivitySyncronizationSettingsFragment.class);
    public final static String TAG = "AS80ActivitySyncronizationSettingsFragment";
    /**
     * Set by getInstance and replaced in initVariables with the current host from getActivity();
     * every callback and lifecycle method dereferences it.
     */
    private HMBaseViewBindingActivity activity;
    /**
     * Stays null when the device lacks the BLE feature or BleApi.getInstance throws;
     * scanAndConnectAS80OrAS81 and the Bluetooth receiver try to create it again.
     */
    private BleApi mBleApi = null;
    private HMTextView txt_syncHold = null;
    private Bundle bndArg = null;
    private ActivitySensorSettings activitySensorSettings;
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver;
    private String selectedDeviceCategoryName;
    private String selectedWatch;
    /**
     * Selects the toolbar title in postInitViews: the AS80 string when true, the AS81 string
     * otherwise.
     */
    private boolean isFromAS80;
    private HMTextView textView2;
    /**
     * Preferences file "ConnectionPreferences"; the alarm callback writes the last transfer time
     * into it.
     */
    private HMSharedPreferences sharedPreferencesForTime;
    /**
     * Activity, bundle and flag are stored in plain fields rather than via setArguments, so they
     * exist only on this instance.
     */
    public static AS80ActivitySyncronizationSettingsFragment getInstance(HMBaseViewBindingActivity activity,
                                                                         Bundle bundle, boolean isFromAS80) {
        AS80ActivitySyncronizationSettingsFragment activitySyncronizationSettingsFragment = new AS80ActivitySyncronizationSettingsFragment();
        activitySyncronizationSettingsFragment.activity = activity;
        activitySyncronizationSettingsFragment.bndArg = bundle;
        activitySyncronizationSettingsFragment.isFromAS80=isFromAS80;
        return activitySyncronizationSettingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_as80_syncronization_settings, container, false);
    }



    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
        activitySensorSettings = new ActivitySensorSettings();
        sharedPreferencesForTime =
                new HMSharedPreferences(activity, "ConnectionPreferences");
        // Only hosts reporting the BLE feature get a BleApi; otherwise mBleApi stays null and
        // later scan calls are skipped.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance(activity);
                // Both transfer modes are set to 1 before any scan; the alarm callback later sets
                // the AS80 mode back to 0.
                mBleApi.setAS80TransferMode(1);
                mBleApi.setScaleDataTransferMode(1);
            } catch (BleNotEnableException e) {
                App.error(TAG, "initVariables:BleNotEnable", e);
            } catch (BleNotSupportedException e) {
                App.error(TAG, "initVariables:BleNotSupported", e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back icon is handled; clicks from any other view are ignored.
        int id = view.getId();
        if(id==R.id.ivToolbarBack){
            activity.onBackPressed();
        }
    }

    @Override
    public void postInitViews() {
        // The string resource contains HTML markup, rendered through Html.fromHtml; textView2 must
        // already be bound by initViews.
        textView2.setText(Html.fromHtml(getResources().getString(R.string.PairingScreen_label_instOne_AS80)));
        // The boolean flags and the selected category name are passed straight to the host's
        // toolbar control, which decides what each one shows.
        activity.ToolbarBottomMenuControl(activity, TAG, isFromAS80?getResources().getString(R.string.Settings_Device_AS80):getResources().getString(R.string.Settings_Device_AS81), false, false, false, true, false, true, true, selectedDeviceCategoryName, false, false, "");



    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
    }


    @Override
    public void loadData() {
        if (bndArg != null) {
            // With a null bundle selectedWatch stays null; it is not read anywhere else in this
            // class.
            selectedWatch = bndArg.getString("device");
        }
        // A reference assignment, so the setTrusted and setInRange calls below change the shared
        // Constants settings object, and the instance created in initVariables is discarded.
        activitySensorSettings = Constants.currentUserActivitySensorSettings;
        // Any device id other than AS80 or AS81 leaves the sync-hold text unchanged and the
        // settings untouched.
        if (Constants.currentActivityDeviceId == Enumeration.Device.AS80
                .getValue()) {
            txt_syncHold.setText(getResources().getString(R.string.PairingScreen_label_instTwo_AS80));

            // A non-empty stored MAC marks the sensor as trusted and not in range; a null or empty
            // MAC is overwritten with the empty string.
            if (Constants.currentUserAsDeviceSettingsForAS80.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS80.getMACAddress().equals("")) {

                activitySensorSettings.setTrusted(true);
                activitySensorSettings.setInRange(false);
            } else {
                Constants.currentUserAsDeviceSettingsForAS80.setMACAddress("");
            }

        } else if (Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue()) {
            // Same rule as the AS80 branch, applied to the AS81 settings and instruction text.
            txt_syncHold.setText(getResources().getString(R.string.PairingScreen_label_instTwo_AS81));
            if (Constants.currentUserAsDeviceSettingsForAS81.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS81.getMACAddress().equals("")) {

                activitySensorSettings.setTrusted(true);
                activitySensorSettings.setInRange(false);
            } else {
                Constants.currentUserAsDeviceSettingsForAS81.setMACAddress("");
            }
        }

    }


    /**
     * Callback received when a device connection failed.
     *
     * @param event Event
     */
    @Subscribe
    public void onBleConnectionFailed(final BleConnectionFailed event) {
        log.debug(TAG + " onBleConnectionFailed DeviceName : "+event.deviceName);
        // When the host is gone or no longer running, the failure is only logged and no retry is
        // started.
        if (activity != null && !activity.isActivityNotRunning()) {
                   activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The retry dialog appears only when the host is a UserActivity; in other
                    // hosts the failure is silently dropped.
                    if (activity instanceof UserActivity) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder.setTitle(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_NoteTitle));
                        dialogBuilder.setMessage(activity.getResources().getString(R.string.BLEConnectionFailed_lbl_Msg));
                        dialogBuilder
                                .setCancelable(false)
                                .setPositiveButton(activity.getResources().getString(R.string.BLEConnectionFailed_btn_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Pressing OK dismisses the dialog and starts scanning
                                        // again, so each further failure can show the dialog
                                        // again, forming a retry loop.
                                        activity.dismiss(TAG, activity.alertDialogForConnectionFailed);
                                        scanAndConnectAS80OrAS81();

                                    }
                                });
                        // The dialog field lives on the activity, so a new dialog is created only
                        // when none exists or the previous one is no longer showing, which
                        // prevents stacked dialogs.
                        if (activity.alertDialogForConnectionFailed == null || !activity.alertDialogForConnectionFailed.isShowing()) {
                            activity.alertDialogForConnectionFailed = dialogBuilder.create();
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
     * Callback received when a device disconnected.
     *
     */
    @Subscribe
    public void onAS80DeviceDisconnected(AS80DeviceDisconnected as80DeviceDisconnected) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Callback received when a alarm set successfully.
     *
     */
    @Subscribe
    public void onAS80AlarmSetSuccessfully(AlarmSetSuccessfully alarmSet) {
        if (activity != null) {
            // The timestamp is committed before the UI runnable is posted, so it is stored even if
            // the navigation below fails.
            sharedPreferencesForTime.edit().putLong("ActivityDeviceLastDataTransferredTime", new Date().getTime()).commit();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Resetting the AS80 transfer mode to 0 reverses the value 1 set during
                    // initialisation.
                    Constants.isGotoActivity = true;
                    mBleApi.setAS80TransferMode(0);

                    /**
                     * update selected device at Cockpit
                     * */
                    CockpitFragment.updateCockpitDeviceCategory(activity, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass.getValue());

                    /**
                     * open overview after device cockpit
                     * */
                    if (activity instanceof DashboardActivity) {
                        // Inside DashboardActivity the overview is built from the measurement
                        // fragment with no selected measurement plus the graph and data fragments,
                        // and opened right after the cockpit.
                        activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewActivityMeasurementFragment.getInstance(activity, false, (ASMeasurements) null), OverviewActivityGraphFragment.getInstance(), OverviewActivityDataFragment.getInstance()), OverviewActivityMeasurementFragment.TAG, null);
                    } else {
                        // Outside the dashboard a new DashboardActivity is started, with the
                        // activity sensor's cockpit class name passed in the "openMeasurement"
                        // extra.
                        Intent intent = DashboardActivity.getInstance(UserActivity.getInstance());
                        intent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit());
                        activity.startActivityWithAnimation(intent);
                    }
                }
            });
        }
    }

    /*
     * Callback received when user settings were set on the device.
     * */
    @Subscribe
    public void onAS80UserSettingsSetSuccessfully(AS80UserSettingSetSuccessfully as80UserSettingSetSuccessfully){

    }


    @Override
    public void initViews(View view) {
        // Neither view is null-checked where loadData and postInitViews use them, so binding here
        // must succeed first.
        txt_syncHold = view.findViewById(R.id.textView3);
        textView2 = view.findViewById(R.id.textView2);
    }


    /**
     * Create a BroadcastReceiver for Bluetooth State.
     */
    private class BluetoothStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Only ACTION_STATE_CHANGED is acted on, matching the filter registered in onStart;
            // the on/off state is read from the BLUETOOTH_ON setting rather than the intent
            // extras, and any value above 0 counts as on.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the bluetooth is on
                if (Settings.System.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 0) > 0) {
                    log.debug(TAG + " Bluetooth on");
                    App.debug("Bluetooth on");


                    if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        try {
                            // An existing BleApi is reused; one is created here only if earlier
                            // attempts failed, for example while Bluetooth was off.
                            if (mBleApi == null) {
                                mBleApi = BleApi.getInstance(activity);
                                mBleApi.setAS80TransferMode(1);
                                mBleApi.setScaleDataTransferMode(1);
                            }
                        } catch (BleNotEnableException e) {
                            App.error(TAG, "loadData:2", e);
                        } catch (BleNotSupportedException e) {
                            App.error(TAG, "BluetoothStateChangeReceiver:onReceive", e);
                        }
                        if (mBleApi != null) {
                            // After Bluetooth comes back on, the fragment re-registers for
                            // notifications and restarts scanning.
                            BleApi.registerForNotifications(AS80ActivitySyncronizationSettingsFragment.this);
                            mBleApi.startScanning();
                        }
                    }
                } else {

                    // Turning Bluetooth off is only logged; scanning is not stopped here.
                    log.debug(TAG + " Bluetooth off");

                    App.debug("Bluetooth off");
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach this fragment only
        // while it is resumed.
        BleApi.registerForNotifications(this);
        scanAndConnectAS80OrAS81();
    }

    /**
     * Scan the device for connection
     */
    private void scanAndConnectAS80OrAS81() {
        // Uses the same lazy creation as the Bluetooth receiver, with its own log tags for each
        // failure.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                if (mBleApi == null) {
                    mBleApi = BleApi.getInstance(activity);
                    mBleApi.setAS80TransferMode(1);
                    mBleApi.setScaleDataTransferMode(1);
                }
            } catch (BleNotEnableException e) {
                App.error(TAG, "onResume:1", e);
            } catch (BleNotSupportedException e) {
                App.error(TAG, "onResume:2", e);
            }
        }
        // When no BleApi could be obtained, nothing is scanned and no message is shown to the
        // user.
        if (mBleApi != null) {
            mBleApi.startScanning();
        }
    }


    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop.
        if (null != bluetoothStateChangeReceiver) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(bluetoothStateChangeReceiver, filter);
        }
    }


    @Override
    public void onPause() {
        // Unregistering before stopping the scan means events raised while the scan winds down are
        // not delivered to this paused fragment.
        BleApi.unRegisterForNotifications(this);
        if (mBleApi != null) {
            mBleApi.stopScanning();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (bluetoothStateChangeReceiver != null) {
            try {
                // Exceptions here, such as the IllegalArgumentException Android throws for a
                // receiver that is not registered, are logged instead of being propagated.
                activity.unregisterReceiver(bluetoothStateChangeReceiver);
            } catch (Exception ex) {
                App.error(TAG, "onStop", ex);
                log.error(TAG + "_" + "onStop", ex);
            }
        }
        super.onStop();
    }

}
