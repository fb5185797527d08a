/*
 * Shows a confirmation screen for removing the paired AS98 device and carries out the removal when
 * the remove button is tapped. Removal blanks the MAC address in the user's stored AS98 settings,
 * reloads the shared copy in Constants, and resets the global selection state. It then clears the
 * saved connection preferences, asks AS98ScannerService to disconnect, and navigates back. The
 * base-fragment hooks supply the helper, the preferences and the button; initVariables must run
 * before any removal, because removeAS98Device uses sharedPreferences and mSettingsDataHelper
 * without null checks. A broadcast receiver is registered in onResume and unregistered in onPause,
 * so the two calls must stay paired.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment page that removes the AS98 device
 */
public class AS98RemoveDeviceFragments extends HMBaseViewBindingFragment implements View.OnClickListener {
    //**********************************
    // Private members
    //**********************************
    private static final String TAG = "AS98RemoveDeviceFragments";
    private final Logger log = LoggerFactory.getLogger(TAG);
    private boolean isDeviceNotConnected = false;
    private Bundle bndArgs;
    private SettingsDataHelper mSettingsDataHelper;

    /**
     * Backed by the "ConnectionPreferences" file; stays null until initVariables runs.
     */
    private SharedPreferences sharedPreferences = null;
    //**********************************
    //UI Controls
    //**********************************
    private HMButton btnRemove;
    /**
     * Backed by the "isDeviceAS95" file and holds the isAS98Alarm flag that removeAS98Device
     * toggles around its settings reads.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;

    //**********************************
    // Instance member
    //***********************************
    private HMBaseViewBindingActivity activity;

    /**
     * This method is to called to create new instance of the class with default object initialization
     */
    public static AS98RemoveDeviceFragments getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, boolean b) {
        // The activity and arguments are stored directly on the new instance rather than passed
        // through setArguments.
        AS98RemoveDeviceFragments mAS98RemoveDeviceFragments = new AS98RemoveDeviceFragments();
        mAS98RemoveDeviceFragments.bndArgs = bndArgs;
        mAS98RemoveDeviceFragments.activity = activity;
        return mAS98RemoveDeviceFragments;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The AS98 screen reuses the AS95 removal layout, which must contain the btnRemove id that
        // initViews looks up.
        return inflater.inflate(R.layout.frag_remove_as95, container, false);
    }

    /**
     * This method is to be called to remove the device
     */
    private void removeAS98Device() {
        // Constants.currentUserAsDeviceSettingsForAS98 must be non-null here, since its MAC
        // address is read before anything else.
        log.debug(TAG, "Remove AS98 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS98.getMACAddress());
        App.debug(TAG, "Remove AS98 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS98.getMACAddress());
        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).commit();

        // isAS98Alarm is set to true before each settings read and back to false after it, so it
        // is true only while the database work is in progress.
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
        ASDeviceSettings settingsObj = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
                Enumeration.Device.AS98.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
        // If the user has no stored AS98 settings, the database update is skipped, but the global
        // reset, preference clearing and disconnect below still run.
        if (settingsObj != null) {
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            // Blanking the MAC address is how the stored settings record the removal; the row
            // itself is kept.
            settingsObj.setMACAddress("");

            log.debug(TAG + " updateASDeviceSettings from removeAS98Device: ");
            App.debug(TAG + " updateASDeviceSettings from removeAS98Device: ");
            // if the update execution is done, update the value in single object
            int updateCount = mSettingsDataHelper.updateASDeviceSettings(settingsObj, true);
            // A positive count means at least one row changed, so the shared copy is reloaded to
            // match what was stored.
            if (updateCount > 0) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                Constants.currentUserAsDeviceSettingsForAS98 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
                        Enumeration.Device.AS98.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            }
        }

        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).commit();

        // Resets the global device selection so other screens no longer treat AS98 as the active
        // device.
        Constants.isAS98Clicked = false;
        Constants.currentActivityDeviceId = 0;

        // Runs after the settings update so that the check sees the blanked MAC address.
        Utilities.checkAddedBluetoothDevices();

        clearPreferences();
        // Must come last: disconnetDevice leaves the screen, so any later step would run after
        // navigation.
        disconnetDevice();
        log.debug(TAG + "_Device removed");
        App.debug(TAG, "Device removed");
    }

    /**
     * Clears the stored AS98 connection preferences
     */
    private void clearPreferences() {
        // Guards against a call made before initVariables has set up the preferences.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A null value passed to putString removes the key, so the last-connected name and MAC
            // addresses are deleted rather than stored empty.
            editor.putString("LastConnectedDeviceNameAS98", null);
            editor.putString("LastConnectedDeviceMacAS98", null);
            editor.putString("as98_MACAdress", null);
            editor.putBoolean("as98Added", false);
            editor.putBoolean("isAS98Added", false);
            editor.putBoolean("isDisconnectedButAdded", false);
            // commit writes synchronously, so the cleared values are saved before the disconnect
            // service is started.
            editor.commit();
        }
    }

    /**
     * This method is to be called to disconnet the device
     */
    private void disconnetDevice() {
        // Asks the scanner service, through the disconnectService extra, to end its AS98
        // connection.
        Intent iDisonnect = new Intent(activity, AS98ScannerService.class);
        iDisonnect.putExtra("disconnectService", true);
        activity.startService(iDisonnect);
        // Pops this screen once removal is done; onClick's fall-through then checks whether the
        // fragment is still current before going back again.
        activity.onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Records a back navigation in a global flag before the base class handles it.
        Constants.isBackpressed = true;
        return super.onBackPressed();
    } //---------------------------------------------------------

    /**
     * {@link HMBaseViewBindingFragment} Methods *
     */

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) this.getActivity();
        mSettingsDataHelper = new SettingsDataHelper(activity);
        // Both preference files are private to the app, and these same instances are used by
        // removeAS98Device and clearPreferences.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences",
                Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);
    }

    //---------------------------------------------------------
    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, "AS98RemoveDeviceFragments", getResources().getString(R.string.Settings_Device_AS98), false,
                false, false, true, false, true, false, getResources().getString(R.string.Common_btn_Back), false, false,
                "");

    }

    //---------------------------------------------------------
    @Override
    public void addListeners() {
        // The toolbar back icon shares this listener, so onClick handles both controls.
        btnRemove.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    //---------------------------------------------------------
    @Override
    public void loadData() {
        // Without arguments, isDeviceNotConnected keeps its default of false.
        if (this.bndArgs != null)
            isDeviceNotConnected = bndArgs.getBoolean("isDeviceNotConnected");
    }
    //---------------------------------------------------------

    @Override
    public void initViews(View view) {
        btnRemove = (HMButton) view.findViewById(R.id.btnRemove);
    }
    //---------------------------------------------------------

    /**
     * This method is to handle the click events on UI controls
     */
    @Override
    public void onClick(View view) {
        // Removal deliberately falls through to the back case, so one tap removes the device and
        // leaves the screen.
        switch (view.getId()) {
            case R.id.btnRemove:
                removeAS98Device();
                // falls through to the back navigation
            case R.id.ivToolbarBack:
                // A second back is issued only if this fragment is still on top, which avoids
                // popping a screen beyond it after removal has already navigated back.
                if (activity != null && activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Listens for the scanner service's GATT update broadcasts and logs each action it receives.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + "onReceive : " + action);
            App.debug(TAG, "onReceive : " + action);

            if ("com.dalnenor.bleapi.AS98ScannerService.as98_disconnect_device".equals(action)) {

            }
        }
    };

    /**
     * This method is to be called to register the broadcast
     */
    private void BroadcastRegister() {
        // API 33 added the flag argument; RECEIVER_NOT_EXPORTED stops other apps from delivering
        // broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume; onPause removes the registration, so the receiver is never
        // registered twice.
        BroadcastRegister();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the registration made in onResume.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }
}
