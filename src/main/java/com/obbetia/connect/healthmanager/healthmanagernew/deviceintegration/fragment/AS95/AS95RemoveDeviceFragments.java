/*
 * Shows the AS95 removal screen, and when the remove button is pressed it unlinks the AS95 device
 * from the current user. It clears the stored MAC address in the user's AS95 settings record,
 * reloads the shared settings held in Constants, and resets the connection preferences and global
 * flags. It then starts ScannerService with a disconnect extra and navigates back. A GATT update
 * receiver is registered in onResume and unregistered in onPause, so it listens only while the
 * screen is resumed.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95;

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
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS95RemoveDeviceFragments extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(TAG);
    private HMBaseViewBindingActivity activity;
    public static final String TAG = "AS95RemoveDeviceFragments";
    /**
     * Set only by getInstance and read in loadData; a fragment recreated through the no-argument
     * constructor has it null, so isDeviceNotConnected keeps its false default.
     */
    private Bundle bndArgs;
    private HMButton btnRemove;
    private boolean isDeviceNotConnected = false;
    private SharedPreferences sharedPreferences = null;
    private SettingsDataHelper mSettingsDataHelper;
    private SharedPreferences sharedPreferencesForAlarm = null;


    /**
     * The activity stored here is later overwritten in initVariables with the activity the
     * fragment is actually attached to.
     */
    public static AS95RemoveDeviceFragments getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, boolean isDeviceNotConnected) {
        AS95RemoveDeviceFragments as95RemoveDeviceFragments = new AS95RemoveDeviceFragments();
        as95RemoveDeviceFragments.bndArgs = bndArgs;
        as95RemoveDeviceFragments.activity = activity;

        return as95RemoveDeviceFragments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_remove_as95, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // The global flag is set before delegating so that code reading Constants.isBackpressed
        // during the back navigation sees it.
        Constants.isBackpressed = true;
        return super.onBackPressed();
    }

    @Override
    public void initVariables() {
            // The cast requires the host to be an HMBaseViewBindingActivity; any other host throws
            // ClassCastException.
            activity = (HMBaseViewBindingActivity) getActivity();
        mSettingsDataHelper = new SettingsDataHelper(activity);
        // "ConnectionPreferences" holds the connection and added-device state, while
        // "isDeviceAS95" holds only the isAS95Alarm flag toggled during removal.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, "AS95RemoveDeviceFragments", getResources().getString(R.string.Settings_Device_AS95), false, false, false, true, false, true, false, getResources().getString(R.string.Common_btn_Back), false, false, "");
    }

    @Override
    public void addListeners() {
        // Needs initViews to have run first, otherwise btnRemove is null; the toolbar back icon
        // shares this listener.
        btnRemove.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A missing bundle or a missing key both leave the flag false, since Bundle.getBoolean
        // defaults to false.
        if (bndArgs != null) {
            isDeviceNotConnected = bndArgs.getBoolean("isDeviceNotConnected");
        }
    }

    private void removeAS95Device() {
        // Requires Constants.currentUserAsDeviceSettingsForAS95 to be non-null, because its MAC
        // address is read for logging.
        log.debug(TAG, "Remove AS95 : Device Address : "+Constants.currentUserAsDeviceSettingsForAS95.getMACAddress());
        App.debug(TAG,"Remove AS95 : Device Address : "+Constants.currentUserAsDeviceSettingsForAS95.getMACAddress());
        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).commit();
        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm",true).commit();
        ASDeviceSettings asDeviceSettings;
        // Returns null when the user has no AS95 record; the database update is then skipped, but
        // the preferences and flags below are still reset.
        asDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm",false).commit();
        if (asDeviceSettings != null) {
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm",true).commit();
            // The record is kept and only its address is cleared, so the user's other AS95
            // settings survive removal.
            asDeviceSettings.setMACAddress("");
            log.debug(TAG+" updateASDeviceSettings from removeAS95Device: ");
            App.debug(TAG+" updateASDeviceSettings from removeAS95Device: ");
            // Only when the update reports at least one changed row is the cached Constants copy
            // reloaded, so the cache matches the stored row.
            if (mSettingsDataHelper.updateASDeviceSettings(asDeviceSettings, true) > 0) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm",true).commit();
                Constants.currentUserAsDeviceSettingsForAS95 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm",false).commit();
            }
        }
        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).commit();
        // Clears the global AS95 selection and current device id before the added-device check
        // runs.
        Constants.isAS95Clicked = false;
        Constants.currentActivityDeviceId = 0;
        Utilities.checkAddedBluetoothDevices();

        // Preferences are committed before disconnecting, because disconnetDevice also leaves the
        // screen and so must run last.
        clearPreferences();
        disconnetDevice();
        log.debug(TAG+"_Device removed");
        App.debug(TAG,"Device removed");
    }

    private void clearPreferences() {
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null for a string key removes it from SharedPreferences.
            editor.putString("LastConnectedDeviceNameAS95", null);
            editor.putString("LastConnectedDeviceMacAS95", null);
            editor.putString("as95_MACAdress", null);
            editor.putBoolean("as95Added", false);
            editor.putBoolean("isAS95Added", false);
            editor.putBoolean("isDisconnectedButAdded", false);
            // commit writes synchronously, so the cleared values are stored before the disconnect
            // service starts.
            editor.commit();
        }
    }

    private void disconnetDevice() {
        // ScannerService receives a start intent carrying the disconnectService extra rather than
        // a stop request.
        Intent disconnectService = new Intent(activity, ScannerService.class);
        disconnectService.putExtra("disconnectService", true);
        activity.startService(disconnectService);
        activity.onBackPressed();
    }

    @Override
    public void initViews(View view) {
        btnRemove = view.findViewById(R.id.btnRemove);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRemove:
                removeAS95Device();
            case R.id.ivToolbarBack:
                // Goes back only while this fragment is the current one, so the back action is not
                // applied to another screen.
                if(activity != null && activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BroadcastRegister();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events are received only while the screen is
        // in the foreground.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    private void BroadcastRegister() {
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from this
        // app; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }else {
        activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every action matched by the scanner's intent filter is logged before any action is
            // checked.
            log.debug(TAG+"onReceive : " + action);
            App.debug(TAG, "onReceive : " + action);


            if ("com.dalnenor.bleapi.ScannerService.as95_disconnect_device".equals(action)) {
            }
        }
    };
}
