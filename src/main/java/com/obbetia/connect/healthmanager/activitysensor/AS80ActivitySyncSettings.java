/*
 * Shows the hold-to-sync screen for an AS80 or AS81 wearable and keeps a BLE scan running while
 * the screen is in the foreground. onCreate picks the instruction text by the current device id,
 * marks the shared sensor settings as trusted when a MAC address is stored, and obtains the BleApi
 * with both transfer modes set to 1. onResume and onPause register and unregister for BLE events
 * and start and stop scanning, while onStart and onStop add and remove a receiver for Bluetooth
 * on/off changes. The receiver and the lifecycle methods share mBleApi and mIsResumed, so scanning
 * restarts after Bluetooth comes back on only when the screen is resumed. When an alarm-set event
 * arrives, the screen resets the AS80 transfer mode to 0, closes related screens through
 * ApplicationMgmt, and finishes.
 */
package com.obbetia.connect.healthmanager.activitysensor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.dalnenor.bleapi.events.AS80UserSettingSetSuccessfully;
import com.dalnenor.bleapi.events.AlarmSetSuccessfully;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * This class is for Syncing the activity data from AS80 wearable device
 */
public class AS80ActivitySyncSettings extends BaseActivity {


    /**
     * Taken from the "From" extra. It stays 0 when there are no extras, and in that case a
     * successful alarm set opens TabbedActivity.
     */
    private int from = 0;

    private String TAG=	AS80ActivitySyncSettings.class.getSimpleName();

    /**
     * onCreate replaces this new instance with the object from Constants, so the setTrusted and
     * setInRange calls there change that shared object, not a private copy.
     */
    private ActivitySensorSettings activitySensorSettings = new ActivitySensorSettings();

    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();

    /**
     * Registered in onStart. When Bluetooth is switched on, it creates the BLE API if that failed
     * earlier, then, if the screen is resumed, registers for events and starts scanning.
     */
    private class BluetoothStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                Log.d(TAG,"Bluetooth State Changed");
                // Any value above 0 counts as on. If the setting is missing, the default of 0
                // takes the "off" branch, which only logs.
                int state = Settings.System.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 0);

                if(state > 0){
                    Log.d(TAG,"Bluetooth on");
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        try {
                            // Creates the BleApi only if it is still null from an earlier failed
                            // or skipped attempt, so repeated "on" broadcasts do not reset the
                            // transfer modes.
                            if(null == mBleApi){
                                mBleApi = BleApi.getInstance(getApplicationContext());
                                mBleApi.setAS80TransferMode(1);
                                mBleApi.setScaleDataTransferMode(1);
                            }
                        }catch(BleNotEnableException e) {
                            log.error("Ble feature is not enabled : " + e.getMessage());
                            e.printStackTrace();
                        } catch (BleNotSupportedException e) {
                            log.error("Ble feature is not supported : " + e.getMessage());
                            e.printStackTrace();
                        }
                        // While the screen is paused, registration and scanning are left to
                        // onResume; this avoids scanning for a screen the user is not looking at.
                        if( null != mBleApi && mIsResumed){
                            mBleApi.registerForNotifications(AS80ActivitySyncSettings.this);
                            mBleApi.startScanning();
                        }
                    }
                }
                else {
                    Log.d(TAG,"Bluetooth off");
                }
            }
        }
    }

    /**
     * Stays null if the device lacks BLE or if getInstance threw. onResume and the Bluetooth
     * receiver try again to create it.
     */
    private BleApi mBleApi = null;
    /**
     * Set true in onResume and false in onPause. The Bluetooth receiver reads it to decide whether
     * to start scanning.
     */
    private boolean mIsResumed = false;
    private Logger log = null;

    private TextView txt_syncHold = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sensor_sync_settings);

        Drawable d = getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(d);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);

        Bundle extras = getIntent().getExtras();
        if(null != extras) {
            from = extras.getInt("From");
        }

        log = LoggerFactory.getLogger(AS80ActivitySyncSettings.class);

        activitySensorSettings = Constants. currentUserActivitySensorSettings;

        // Shows the get/sync hold information to users
        txt_syncHold = (TextView)findViewById(R.id.textView3);

        // AS80
        if(Constants.currentActivityDeviceId== Enumeration.Device.AS80.getValue()){
            txt_syncHold.setText(getResources().getString(R.string.PairingScreen_label_instTwo_AS80));

            // A non-empty stored MAC address means the device is already paired, so it is marked
            // trusted but not yet in range. Otherwise a null address is replaced by an empty
            // string.
            if((Constants.currentUserAsDeviceSettingsForAS80.getMACAddress() != null) &&
                    (!Constants.currentUserAsDeviceSettingsForAS80.getMACAddress().equals(""))){
                activitySensorSettings.setTrusted(true);
                activitySensorSettings.setInRange(false);
            }
            else
            {
                Constants.currentUserAsDeviceSettingsForAS80.setMACAddress("");
            }


        }
        // AS81
        else if(Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue()){
            txt_syncHold.setText(getResources().getString(R.string.PairingScreen_label_instTwo_AS81));

            if((Constants.currentUserAsDeviceSettingsForAS81.getMACAddress() != null) &&
                    (!Constants.currentUserAsDeviceSettingsForAS81.getMACAddress().equals(""))){
                activitySensorSettings.setTrusted(true);
                activitySensorSettings.setInRange(false);
            }
            else
            {
                Constants.currentUserAsDeviceSettingsForAS81.setMACAddress("");
            }
        }


        // Failures are only logged and leave mBleApi null; onResume runs the same creation again
        // right after onCreate.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance(getApplicationContext());

                mBleApi.setAS80TransferMode(1);
                mBleApi.setScaleDataTransferMode(1);
            }catch(BleNotEnableException e) {
                log.error("Ble feature is not enabled : " + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onAS80DeviceDisconnected(AS80DeviceDisconnected deviceDisconnected) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Subscribe
    public void onAS80UserSettingsSetSuccessfully(AS80UserSettingSetSuccessfully event) {
    }

    /**
     * Event callbacks may arrive off the main thread, so the finishing and navigation work is
     * posted to the UI thread. For example, with from 0 this screen finishes and TabbedActivity
     * starts with From 3; with from 1 it only finishes.
     */
    @Subscribe
    public void onAS80AlarmSetSuccessfully(AlarmSetSuccessfully alarmSetSuccessfully) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Constants.isGotoActivity = true;
                // Returns the AS80 transfer mode from 1, which was set when the BleApi was
                // created, to 0.
                mBleApi.setAS80TransferMode(0);
            // These only finish the settings and device info screens if they were registered with
            // ApplicationMgmt; otherwise the calls do nothing.
            ApplicationMgmt.closeAS80ActivitySettings();
            ApplicationMgmt.closeDeviceInfoScreenActivity();

            AS80ActivitySyncSettings.this.finish();

                if(from == 0) {
                    Intent intent = new Intent(AS80ActivitySyncSettings.this, TabbedActivity.class);
                    intent.putExtra("From", 3);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Every finish of this screen, including the one in the alarm handler, sets IS_NEW_TASK after
     * the base finish runs.
     */
    @Override
    public void finish(){
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // unregisterReceiver throws if the receiver is not registered. The catch keeps onStop
        // from failing in that case.
        if(null != bluetoothStateChangeReceiver) {
            try {
                unregisterReceiver(bluetoothStateChangeReceiver);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Retries BleApi creation and then registers this activity for event callbacks. Scanning
     * starts only when a BleApi exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                if(null == mBleApi) {
                    mBleApi = BleApi.getInstance(getApplicationContext());
                    mBleApi.setAS80TransferMode(1);
                    mBleApi.setScaleDataTransferMode(1);
                }
            }catch(BleNotEnableException e) {
                log.error("Ble feature is not enabled : " + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported : " + e.getMessage());
                e.printStackTrace();
            }
        }
        if( null != mBleApi){
            mBleApi.registerForNotifications(this);
            mBleApi.startScanning();
        }
    }

    /**
     * The receiver is active from onStart to onStop, so Bluetooth changes are seen even while
     * paused; mIsResumed decides whether scanning starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(null != bluetoothStateChangeReceiver) {
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateChangeReceiver, intentFilter);
        }
    }

    /**
     * Reverses onResume: scanning stops and events are no longer delivered while the screen is not
     * in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        if( null != mBleApi){
            mBleApi.stopScanning();
            mBleApi.unRegisterForNotifications(this);
        }
    }
}
