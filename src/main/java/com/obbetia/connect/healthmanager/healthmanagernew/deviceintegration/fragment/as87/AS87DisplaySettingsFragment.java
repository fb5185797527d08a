/*
 * Drives the watch settings menu. initVariables picks the model from the arguments; postInitViews
 * and loadData adapt the title and the AS99-only entries to it; onClick pushes the chosen settings
 * fragment with a fresh Bundle carrying that model. On the add path, loadData calls storeWatch
 * once. storeWatch reads the model's MAC address, saves its device settings row for
 * Constants.USER_ID, re-caches the stored row in the model's Constants field and saves
 * Constants.currentUserActivitySensorSettings. For AS87 and AS97 it also starts that model's
 * service with the user's profile as intent extras. The activity set by getInstance is replaced by
 * getActivity() in initVariables.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.enums.Enumeration;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;

/**
 * Settings menu of a paired AS87, AS97 or AS99 watch (the "selectedWatch" argument, AS87 when
 * missing). Each entry opens its settings screen for the same watch; those screens come back here
 * with back. The automatic pulse and tracker settings are AS99 only. Removing the watch closes
 * this menu too. Reached after the activity settings were saved (the add flow), it stores the
 * watch's device settings with its MAC address and the activity settings, and hands the user
 * settings to the watch's service.
 */
public class AS87DisplaySettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "AS87DisplaySettingsFragment";
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    /**
     * The model string is compared case-insensitively everywhere. Any value other than AS97 or
     * AS99 is treated as AS87 by the title, the entry visibility and storeWatch.
     */
    private String currentSelectedWatch = "AS87";
    /**
     * False only on the add path; loadData sets it to true once storeWatch has run.
     */
    private boolean fromDeviceList;
    private HMButton btnDisplayActivitySettings, btnDisplayNotification, btnDisplayAlarm, btnDisplayMoveAlarm,
            btnDisplayAutoSleep, btnDisplayAutoPulse, btnDisplayTrackerSettings, btnDisplayRemoveDevice;

    /** fromDeviceList is true when opened from the device lists, false after the activity settings were saved. */
    public static AS87DisplaySettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, boolean fromDeviceList) {
        AS87DisplaySettingsFragment fragment = new AS87DisplaySettingsFragment();
        fragment.activity = activity;
        fragment.bndArgs = bndArgs;
        fragment.fromDeviceList = fromDeviceList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_as87_display_settings, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A new Bundle is built per tap, so a value such as isDeviceNotConnected, put for one
        // target, never reaches another.
        Bundle bundle = new Bundle();
        bundle.putString("selectedWatch", currentSelectedWatch);
        Fragment next = null;
        if (id == R.id.btnDisplayActivitySettings) {
            next = AS87ActivitySettingsFragment.getInstance(activity, bundle, true);
        } else if (id == R.id.btnDisplayNotification) {
            next = AS87NotificationSettingsFragment.getInstance(activity, bundle, false);
        } else if (id == R.id.btnDisplayAlarm) {
            next = AS87AlarmSettingsFragment.getInstance(activity, bundle, false);
        } else if (id == R.id.btnDisplayMoveAlarm) {
            next = AS87MoveAlarmSettings.getInstance(activity, bundle);
        } else if (id == R.id.btnDisplayAutoSleep) {
            next = AS87AutoSleepSettingsFragment.getInstance(activity, bundle, false);
        } else if (id == R.id.btnDisplayAutoPulse) {
            next = AS99AutoPulseSettingsFragment.getInstance(activity, bundle);
        } else if (id == R.id.btnDisplayTrackerSettings) {
            next = AS99TrackerSettingsFragment.getInstance(activity, bundle);
        } else if (id == R.id.btnDisplayRemoveDevice) {
            // The remove screen goes back twice after a removal, leaving this menu as well.
            bundle.putBoolean("isDeviceNotConnected", true);
            next = AS87RemoveDeviceFragment.getInstance(activity, bundle, true);
        } else if (id == R.id.ivToolbarBack) {
            // The back view belongs to the activity's toolbar, shared by every fragment. The check
            // keeps this handler from going back while another fragment is on top.
            if (activity != null && activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
        // Back and unknown ids leave next null, so nothing is pushed.
        if (next != null) {
            activity.pushFrg(activity, next, bundle, true);
        }
    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        if (bndArgs != null && bndArgs.containsKey("selectedWatch")) {
            currentSelectedWatch = bndArgs.getString("selectedWatch");
        }
    }

    @Override
    public void initViews(View view) {
        btnDisplayActivitySettings = view.findViewById(R.id.btnDisplayActivitySettings);
        btnDisplayNotification = view.findViewById(R.id.btnDisplayNotification);
        btnDisplayAlarm = view.findViewById(R.id.btnDisplayAlarm);
        btnDisplayMoveAlarm = view.findViewById(R.id.btnDisplayMoveAlarm);
        btnDisplayAutoSleep = view.findViewById(R.id.btnDisplayAutoSleep);
        btnDisplayAutoPulse = view.findViewById(R.id.btnDisplayAutoPulse);
        btnDisplayTrackerSettings = view.findViewById(R.id.btnDisplayTrackerSettings);
        btnDisplayRemoveDevice = view.findViewById(R.id.btnDisplayRemoveDevice);
    }

    @Override
    public void postInitViews() {
        int title = "AS99".equalsIgnoreCase(currentSelectedWatch) ? R.string.Settings_Device_AS99
                : "AS97".equalsIgnoreCase(currentSelectedWatch) ? R.string.Settings_Device_AS97 : R.string.Settings_Device_AS87;
        activity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(title), false, false, false, true, false, true, true, getResources().getString(R.string.Common_lbl_Settings), false, false, "");
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        btnDisplayActivitySettings.setOnClickListener(this);
        btnDisplayNotification.setOnClickListener(this);
        btnDisplayAlarm.setOnClickListener(this);
        btnDisplayMoveAlarm.setOnClickListener(this);
        btnDisplayAutoSleep.setOnClickListener(this);
        btnDisplayAutoPulse.setOnClickListener(this);
        btnDisplayTrackerSettings.setOnClickListener(this);
        btnDisplayRemoveDevice.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Both visibilities are set, so the entries never depend on how the layout file declares
        // them.
        int as99Only = "AS99".equalsIgnoreCase(currentSelectedWatch) ? View.VISIBLE : View.GONE;
        btnDisplayAutoPulse.setVisibility(as99Only);
        btnDisplayTrackerSettings.setVisibility(as99Only);
        if (!fromDeviceList) {
            // Set before storing, so any later loadData on this instance neither stores again nor
            // restarts the service.
            fromDeviceList = true;
            storeWatch();
        }
    }

    /** Update, else insert, the watch's ASDeviceSettings row with its MAC address, as AS95AddActivitySettings does. */
    private void storeWatch() {
        String mac;
        int deviceId;
        ASDeviceSettings settings;
        // AS99 reads its address from the activity's BLE object, or null when there is none. AS87
        // and AS97 read theirs from ConnectionPreferences under the uppercased model plus
        // "_MACAdress"; for example, an "as97" argument reads key "AS97_MACAdress".
        if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            deviceId = Enumeration.Device.AS99.getValue();
            settings = Constants.currentUserAsDeviceSettingsForAS99;
            mac = activity.bleForActivity != null ? activity.bleForActivity.getMacAddress() : null;
        } else {
            boolean as97 = "AS97".equalsIgnoreCase(currentSelectedWatch);
            deviceId = as97 ? Enumeration.Device.AS97.getValue() : Enumeration.Device.AS87.getValue();
            settings = as97 ? Constants.currentUserAsDeviceSettingsForAS97 : Constants.currentUserAsDeviceSettingsForAS87;
            mac = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE).getString(currentSelectedWatch.toUpperCase() + "_MACAdress", null);
        }
        // No cached row exists for this model yet, so a new object is filled with user, device and
        // address.
        if (settings == null) {
            settings = new ASDeviceSettings();
        }
        settings.setUserId(Constants.USER_ID);
        settings.setDeviceId(deviceId);
        settings.setMACAddress(mac);
        SettingsDataHelper settingsDataHelper = new SettingsDataHelper(activity);
        // An update count of zero or less means no row exists for this user and device, so the row
        // is inserted instead.
        if (settingsDataHelper.updateASDeviceSettings(settings, true) <= 0) {
            settingsDataHelper.insertASDeviceSettings(settings, true);
        }
        // The row is reloaded so the cached Constants object is the row as stored, not the one
        // built above.
        settings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, deviceId);
        if (deviceId == Enumeration.Device.AS99.getValue()) {
            Constants.currentUserAsDeviceSettingsForAS99 = settings;
        } else if (deviceId == Enumeration.Device.AS97.getValue()) {
            Constants.currentUserAsDeviceSettingsForAS97 = settings;
        } else {
            Constants.currentUserAsDeviceSettingsForAS87 = settings;
        }
        // Constants.currentUserActivitySensorSettings must be set before this point, because the
        // extras below read it without a null check.
        settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
        // AS99 gets no service call. For the other models, the uppercased model prefixes every
        // extra key, for example "AS87_GoalValue".
        if (deviceId != Enumeration.Device.AS99.getValue()) {
            String model = currentSelectedWatch.toUpperCase();
            // Only exactly "AS97" after uppercasing selects AS97Service; every other non-AS99
            // value goes to AS87Service.
            Intent userSettings = new Intent(activity, "AS97".equals(model) ? AS97Service.class : AS87Service.class);
            userSettings.putExtra(model + "_SetUserSettings", true);
            // The weight is rounded to the nearest whole kilogram; for example, 72.6 becomes 73.
            userSettings.putExtra(model + "_weight", Math.round(Constants.currentUserActivitySensorSettings.getWeightKg()));
            userSettings.putExtra(model + "_GoalValue", Constants.currentUserActivitySensorSettings.getGoalSteps());
            userSettings.putExtra(model + "_StepDistance", Constants.currentUserActivitySensorSettings.getStrideWalkCM());
            // The sleep goal is split with /60 and %60; for example, 450 gives hour 7 and minutes
            // 30.
            userSettings.putExtra(model + "_SleepGoalHour", Constants.currentUserActivitySensorSettings.getGoalSleep() / 60);
            userSettings.putExtra(model + "_SleepGoalMinutes", Constants.currentUserActivitySensorSettings.getGoalSleep() % 60);
            userSettings.putExtra(model + "_Gender", Constants.Gender);
            userSettings.putExtra(model + "_Age", Utilities.getAge());
            userSettings.putExtra(model + "_Height", Constants.HeightCM);
            activity.startService(userSettings);
        }
    }
}
