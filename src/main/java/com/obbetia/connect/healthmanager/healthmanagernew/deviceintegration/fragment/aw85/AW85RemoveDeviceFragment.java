/*
 * Handles the remove-watch screen. onClick sends the remove button to removeAW85Device, the guide
 * link to a pushed AW85OperationGuideSettingsFragment, and the toolbar back to the activity.
 * removeAW85Device works on the cached Constants.currentUserAsDeviceSettingsForAW85 row: it
 * empties the address in the database and reloads the row into the cache. It then clears
 * ConnectionPreferences and stops Watch_SDK before going back. initVariables must run before any
 * click, as it creates the SettingsDataHelper and the preferences these steps use; loadData has
 * nothing to load.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.dalnenor.bleapi.enums.Enumeration;
import com.solviria.sdk.oem.Watch_SDK;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen for removing a paired AW85 watch that is not connected. Removing empties the stored MAC
 * address, clears the connection preferences, stops the watch service and leaves the screen. The
 * operation guide opens from here too.
 */
public class AW85RemoveDeviceFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "AW85RemoveDeviceFragment";
    /**
     * Sent as the guide's "From" argument, so that screen can tell it was opened from here.
     */
    public static final int FROM_REMOVE_SCREEN = 6;
    /**
     * Writes to the logger named aw85_log; slf4j returns the same logger to any other code asking
     * for that name.
     */
    private final Logger log = LoggerFactory.getLogger("aw85_log");
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private TextView tv_notification_operation_guide;
    private Button btnRemoveDevice;
    private SettingsDataHelper mSettingsDataHelper;
    private SharedPreferences sharedPreferences;

    public static AW85RemoveDeviceFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, boolean isDeviceNotConnected) {
        AW85RemoveDeviceFragment fragment = new AW85RemoveDeviceFragment();
        fragment.activity = activity;
        fragment.bndArgs = bndArgs;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_aw85_remove_device_screen, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRemoveDevice) {
            removeAW85Device();
        } else if (id == R.id.tv_notification_operation_guide) {
            Bundle bundle = new Bundle();
            bundle.putInt("From", FROM_REMOVE_SCREEN);
            activity.pushFrg(activity, AW85OperationGuideSettingsFragment.getInstance(activity, bundle, false), bundle, true);
        } else if (id == R.id.ivToolbarBack) {
            if (activity != null && activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Does nothing while no MAC address is stored. Otherwise the settings row keeps its values
     * with an empty address, and the reloaded row is cached again.
     */
    private void removeAW85Device() {
        if (Constants.currentUserAsDeviceSettingsForAW85 != null
                && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            // The address is logged before it is overwritten, as this is the last point at which
            // it is still known.
            log.debug(TAG + " Remove AW85 : Device Address : " + Constants.currentUserAsDeviceSettingsForAW85.getMACAddress());
            Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
            // The reload replaces the cached object, so every later reader of the Constants field
            // sees the stored row.
            Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
            Utilities.checkAddedBluetoothDevices();
            // Preferences are cleared and the service stopped only after the database holds the
            // empty address, so disconnetDevice can check the reloaded row.
            clearPreferences();
            disconnetDevice();
            log.debug(TAG + " Device removed");
            activity.onBackPressed();
        }
    }

    private void clearPreferences() {
        // Null only if initVariables has not run; in that case the preferences are left as they
        // are.
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("LastConnectedDeviceNameAW85", null);
            edit.putString("LastConnectedDeviceMacAW85", null);
            edit.putBoolean("isAW85Added", false);
            // commit writes synchronously, so the cleared values are on disk before the service is
            // stopped and the screen is left.
            edit.commit();
        }
    }

    private void disconnetDevice() {
        // The service is stopped only when the reloaded row holds an empty address, that is, when
        // the database update took effect. A null row, or an address still stored, leaves the
        // service running.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null
                && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
                && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            activity.stopService(new Intent(activity, Watch_SDK.class));
        }
    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        mSettingsDataHelper = new SettingsDataHelper(activity);
        // Mode 0 is Context.MODE_PRIVATE, the same ConnectionPreferences file the AS87 settings
        // menu reads MAC addresses from.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", 0);
    }

    @Override
    public void initViews(View view) {
        tv_notification_operation_guide = view.findViewById(R.id.tv_notification_operation_guide);
        btnRemoveDevice = view.findViewById(R.id.btnRemoveDevice);
    }

    @Override
    public void postInitViews() {
        // The toolbar is set through a ToolbarBottomMenuControl object, and its settings apply
        // only when handleToolbarBottomMenu is called.
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.Settings_Device_AW85),
                false, false, false, true, false, true, true, "", false, false, "").handleToolbarBottomMenu();
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        btnRemoveDevice.setOnClickListener(this);
        tv_notification_operation_guide.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }
}
