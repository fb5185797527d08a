package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95.AS95ActivitySettings;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95.AS95DeviceAddActivitySettingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95.AS95RemoveDeviceFragments;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98ActivitySettings;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98DeviceAddActivitySettingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98RemoveDeviceFragments;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.activitysensor.AS80ActivitySettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87DisplaySettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87RemoveDeviceFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85.AW85NotificationSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85.AW85PairingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsTemperatureFragment;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;

/**
 * Screen that routes a chosen device to its goal setup, pairing or settings flow. It handles both
 * view clicks and list item clicks.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Its display name selects the branch in clickedDevice. It must be set before any device is
     * clicked, since clickedDevice reads it without a null check.
     */
    private AddDeviceCategoryName selectedDeviceCategory;

    private DeviceDataHelper deviceDataHelper;
    /**
     * Reset at the start of every clickedDevice call and set only when the tapped scale is BF720.
     */
    private boolean isClickBF720 = false;
    /**
     * Reset at the start of every clickedDevice call and set only when the tapped scale is
     * SR-BF788.
     */
    private boolean isClickedSRBF788 = false;

    /**
     * Shared argument bundle for the scale screens. clickedDevice writes into it without clearing
     * it, so keys from an earlier click, such as isScaleAlreadyAdded, remain.
     */
    private Bundle bndArgs;
    /**
     * Index into the selected category's instrument list, read by the GS485 path.
     */
    private int selectedPosition = 0;
    private HMBaseViewBindingActivity activity;
    /**
     * Passed on to the AW85 screens under the key From.
     */
    private int from = 0;
    /**
     * Goal screen chain for the Activity category. It is null when every goal the device needs is
     * already stored.
     */
    private HMBaseViewBindingFragment frgGoal = null;
    /**
     * Device screen for the Activity category. It ends the goal chain or is pushed alone.
     */
    private HMBaseViewBindingFragment frgMain = null;


    /**
     * Opens the next screen for the clicked device, chosen by the selected device category and the
     * device name; goal setting screens are put in front when no goal is stored yet.
     */
    private void clickedDevice(DeviceCategoryInstrument instrument) {
        // Cleared first so a flag from an earlier BF720 or SR-BF788 tap never carries over to this
        // one.
        isClickBF720 = false;
        isClickedSRBF788 = false;
        // Recorded for every category, not only scales, before any branch runs.
        BleConstants.currentScaleName = instrument.getDevice().getDeviceName();

        // Categories are matched against localized resource strings, so the category name must
        // come from the same resources in the current locale. A name that matches no branch leaves
        // the screen unchanged.
        if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_BloodPressure))) {

            // When the ECG flow takes over, the call returns true and nothing more is pushed here.
            // The goal check runs only when it returns false.
            if (!isRedirectToECGDeviceFlow(instrument)) {
                GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(
                        com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodPressureClass.getValue());
                // With no stored blood pressure goal, the goal screen is pushed and given the
                // device screen. Back is its button label.
                if (goalSettings == null) {
                    this.activity.pushFrg(this.activity,
                            GoalSettingsBloodPressureFragment.getInstance(
                                    DeviceAddBlutdruckSettingFragment.getInstance(
                                            selectedDeviceCategory.getNameDeviceCategory(), instrument),
                                    getResources().getString(R.string.Common_btn_Back)), null, true);

                } else {
                    this.activity.pushFrg(this.activity, DeviceAddBlutdruckSettingFragment.
                            getInstance(selectedDeviceCategory.getNameDeviceCategory(), instrument), null, true);
                }
            }


        } else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_BloodGlucose))) {
            // Glucose devices reuse the blood pressure device screen; only the goal screen
            // differs.
            GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(
                    com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());

            if (goalSettings == null) {
                this.activity.pushFrg(this.activity,
                        GoalSettingsGlucoseFragment.getInstance(
                                DeviceAddBlutdruckSettingFragment.getInstance(
                                        selectedDeviceCategory.getNameDeviceCategory(), instrument),
                                getResources().getString(R.string.Common_btn_Back)), null, true);

            } else {
                this.activity.pushFrg(this.activity, DeviceAddBlutdruckSettingFragment.
                        getInstance(selectedDeviceCategory.getNameDeviceCategory(), instrument), null, true);
            }

        } else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_PulseOximeter))) {
            // Pulse oximeters have their own device screen, wrapped by the pulse oximetry goal
            // screen when no goal is stored.
            GoalSettings goalSettings = GoalSettingsDataHelper
                    .getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.PulseOximeterClass.getValue());

            if (goalSettings == null) {
                this.activity.pushFrg(this.activity,
                        GoalSettingsPulsoxyFragment.getInstance(
                                DeviceAddPulseOxiSettingFragment.getInstance(
                                        selectedDeviceCategory.getNameDeviceCategory(), instrument),
                                getResources().getString(R.string.Common_btn_Back)), null, true);

            } else {
                this.activity.pushFrg(this.activity, DeviceAddPulseOxiSettingFragment
                        .getInstance(selectedDeviceCategory.getNameDeviceCategory(), instrument), null, true);
            }

        } else if (selectedDeviceCategory.getNameDeviceCategory().equals(getResources()
                .getString(R.string.Common_lbl_Activity))) { // Activity
            // Cleared on every click, so a device name that matches no branch pushes nothing
            // rather than an earlier screen.
            frgMain = null;
            Bundle bndArgumentSetting = new Bundle();
            // For AS87, AS97, AS99, AS95 and AS98, a non-empty stored MAC address leads to the
            // settings screen when the watch's service reports a connection, and to the remove
            // screen when it does not. With no MAC, any earlier connection and stored preferences
            // are cleared before the add flow starts.
            if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS87")) {
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS87") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS87.getMACAddress())) {
                    if (AS87Service.AnalogWatchConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS87");
                        frgMain = AS87DisplaySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS87");
                        frgMain = AS87RemoveDeviceFragment.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    // The disconnect and clear calls exist only on DashboardActivity. Under
                    // another host activity, the add flow starts without that cleanup.
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS87();
                        ((DashboardActivity) getActivity()).clearPreferencesAS87();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS87");
                    frgMain = DeviceAddActivitySettingFragment.getInstance(
                            selectedDeviceCategory.getNameDeviceCategory(), instrument);
                }

            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")) {
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS97.getMACAddress())) {
                    if (AS97Service.AnalogWatchConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS97");
                        // AS97 and AS99 reuse the AS87 screens. The selectedWatch value in the
                        // bundle tells them which watch is meant.
                        frgMain = AS87DisplaySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS97");
                        frgMain = AS87RemoveDeviceFragment.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS97();
                        ((DashboardActivity) getActivity()).clearPreferencesAS97();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS97");
                    frgMain = DeviceAddActivitySettingFragment.getInstance(
                            selectedDeviceCategory.getNameDeviceCategory(), instrument);
                }

            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99")) {
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress())) {
                    // AS99 checks AS99Service.isConnected, where AS87 and AS97 check
                    // AnalogWatchConnected.
                    if (AS99Service.isConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS99");
                        frgMain = AS87DisplaySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS99");
                        frgMain = AS87RemoveDeviceFragment.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS97();
                        ((DashboardActivity) getActivity()).clearPreferencesAS97();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS99");
                    frgMain = DeviceAddActivitySettingFragment.getInstance(
                            selectedDeviceCategory.getNameDeviceCategory(), instrument);
                }

            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS95")) {
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS95") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS95.getMACAddress())) {
                    if (ScannerService.AnalogWatchConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS95");
                        frgMain = AS95ActivitySettings.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS95");
                        frgMain = AS95RemoveDeviceFragments.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS95();
                        ((DashboardActivity) getActivity()).clearPreferencesAS95();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS95");
                    frgMain = AS95DeviceAddActivitySettingFragment.getInstance();
                }

            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")) {
                // Set before the MAC check so both the paired and the unpaired AS98 path carry
                // this device id.
                Constants.currentActivityDeviceId = instrument.getDevice().getDeviceId();
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS98.getMACAddress())) {
                    if (AS98ScannerService.AnalogWatchConnected) {
                        bndArgumentSetting.putString("selectedWatch", "AS98");
                        frgMain = AS98ActivitySettings.getInstance(activity, bndArgumentSetting, true);
                    } else {
                        bndArgumentSetting.putString("selectedWatch", "AS98");
                        frgMain = AS98RemoveDeviceFragments.getInstance(activity, bndArgumentSetting, true);
                    }
                } else {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).disconnetDeviceAS98();
                        ((DashboardActivity) getActivity()).clearPreferencesAS98();
                    }
                    bndArgumentSetting.putString("selectedWatch", "AS98");
                    frgMain = AS98DeviceAddActivitySettingFragment.getInstance();
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS80")) {
                // Set before the MAC check so the AS80 settings screen gets this device id on
                // either path.
                Constants.currentActivityDeviceId = instrument.getDevice().getDeviceId();
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS80") &&
                        !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS80.getMACAddress())) {
                        bndArgumentSetting.putString("selectedWatch", "AS80");
                        bndArgumentSetting.putString("tbTitle", getResources().
                                getString(R.string.Settings_Device_AS80));
                        frgMain = AS80ActivitySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                } else {
                    bndArgumentSetting.putString("selectedWatch", "AS80");
                    bndArgumentSetting.putString("tbTitle", getResources().
                            getString(R.string.Settings_Device_AS80));
                    frgMain = AS80ActivitySettingsFragment.getInstance(activity, bndArgumentSetting, true);
                }
            } else if (instrument.getDevice().getDeviceId() == Enumeration.Device.AS81.getValue()) {
                Constants.currentActivityDeviceId = instrument.getDevice().getDeviceId();
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AS81/IAS91") &&
                        Constants.currentUserAsDeviceSettingsForAS81.getMACAddress() != null &&
                        !Constants.currentUserAsDeviceSettingsForAS81.getMACAddress().equals("")) {
                    bndArgumentSetting.putString("selectedWatch", "AS81");
                    bndArgumentSetting.putString("tbTitle", getResources().getString(R.string.Settings_Device_AS81));
                    frgMain = AS80ActivitySettingsFragment.getInstance(activity, bndArgumentSetting, false);
                } else {
                    bndArgumentSetting.putString("selectedWatch", "AS81");
                    bndArgumentSetting.putString("tbTitle", getResources().getString(R.string.Settings_Device_AS81));
                    frgMain = AS80ActivitySettingsFragment.getInstance(activity, bndArgumentSetting, false);
                }
            } else if (instrument.getDevice().getDeviceId() == Enumeration.Device.AW85.getValue()) {
                Constants.currentActivityDeviceId = instrument.getDevice().getDeviceId();
                // A paired AW85 opens its notification settings; an unpaired one opens the pairing
                // screen.
                if (instrument.getDevice().getDeviceName().equalsIgnoreCase("AW85") &&
                        Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null &&
                        !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
                    bndArgumentSetting.putString("selectedWatch", "AW85");
                    bndArgumentSetting.putString("tbTitle", getResources().getString(R.string.Settings_Device_AW85));
                    // Hands the caller's from value on to either AW85 screen.
                    bndArgumentSetting.putInt("From", from);
                    frgMain = AW85NotificationSettingsFragment.getInstance(activity, bndArgumentSetting, true);
                } else {
                    bndArgumentSetting.putString("selectedWatch", "AW85");
                    bndArgumentSetting.putString("tbTitle", getResources().getString(R.string.Settings_Device_AW85));
                    bndArgumentSetting.putInt("From", from);
                    frgMain = AW85PairingFragment.getInstance(activity, bndArgumentSetting, true);
                }
            }

            // All three goals are read for every activity device, even those that use only some of
            // them.
            GoalSettings goalSettingsActivity = GoalSettingsDataHelper.
                    getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
            GoalSettings goalSettingsSleep = GoalSettingsDataHelper.
                    getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass.getValue());
            GoalSettings goalSettingsPulse = GoalSettingsDataHelper.
                    getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.PulseClass.getValue());

            // AW85 asks only for the activity goal. Sleep and pulse goals are never shown for it,
            // even when they are missing.
            if (instrument.getDevice().getDeviceId() == Enumeration.Device.AW85.getValue()) {
                if (goalSettingsActivity == null) {
                    frgGoal = GoalSettingsActivityFragment.
                            getInstance(frgMain, getString(R.string.Common_btn_Back), false);
                } else {
                    frgGoal = null;
                }
            } else {
                // For devices other than AW85, each missing goal becomes a screen, chained in the
                // order activity, sleep, pulse and ending at frgMain. The pulse goal is only added
                // for AS97, AS98 and AS99. Example: AS98 with the activity goal stored and sleep
                // and pulse missing gives Sleep, then Pulse, then frgMain. AS80 with only the
                // activity goal missing gives Activity, then frgMain.
                if (goalSettingsActivity == null) {
                    if (goalSettingsSleep == null) {

                        if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))
                                && (goalSettingsPulse != null)) {
                            frgGoal = GoalSettingsActivityFragment.
                                    getInstance(GoalSettingsSleepFragment.getInstance(
                                                    frgMain, getString(R.string.Common_btn_Back), false),
                                            getString(R.string.Common_btn_Back), false);
                        } else if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))) {
                            // All three goals are missing on AS97, AS98 or AS99. The chain is
                            // Activity, then Sleep, then Pulse, then the device screen.
                            frgGoal = GoalSettingsActivityFragment.getInstance(
                                    GoalSettingsSleepFragment.getInstance(
                                            GoalSettingsPulseFragment.getInstance(
                                                    frgMain, getString(R.string.Common_btn_Back), false),
                                            getString(R.string.Common_btn_Back), false),
                                    getString(R.string.Common_btn_Back), false);
                        } else {
                            frgGoal = GoalSettingsActivityFragment.
                                    getInstance(GoalSettingsSleepFragment
                                                    .getInstance(frgMain, getString(R.string.Common_btn_Back), false),
                                            getString(R.string.Common_btn_Back), false);
                        }
                    } else if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                            || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                            || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))
                            && (goalSettingsPulse == null)) {
                        frgGoal = GoalSettingsActivityFragment.getInstance(
                                GoalSettingsPulseFragment.getInstance(frgMain,
                                        getString(R.string.Common_btn_Back), false),
                                getString(R.string.Common_btn_Back), false);
                    } else {
                        frgGoal = GoalSettingsActivityFragment.
                                getInstance(frgMain, getString(R.string.Common_btn_Back), false);
                    }
                } else {
                    if (goalSettingsSleep == null) {

                        if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))
                                && (goalSettingsPulse != null)) {
                            frgGoal = GoalSettingsSleepFragment.getInstance(frgMain,
                                    getString(R.string.Common_btn_Back), false);
                        } else if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                                || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))) {
                            // Activity is stored but sleep and pulse are missing on AS97, AS98 or
                            // AS99, giving Sleep, then Pulse, then the device screen.
                            frgGoal = GoalSettingsSleepFragment.getInstance(
                                    GoalSettingsPulseFragment.getInstance(frgMain,
                                            getString(R.string.Common_btn_Back), false),
                                    getString(R.string.Common_btn_Back), false);
                        } else {
                            frgGoal = GoalSettingsSleepFragment.getInstance(frgMain,
                                    getString(R.string.Common_btn_Back), false);
                        }
                    } else if ((instrument.getDevice().getDeviceName().equalsIgnoreCase("AS98")
                            || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS97")
                            || instrument.getDevice().getDeviceName().equalsIgnoreCase("AS99"))
                            && (goalSettingsPulse == null)) {
                        frgGoal = GoalSettingsPulseFragment.
                                getInstance(frgMain, getString(R.string.Common_btn_Back), false);
                    } else {
                        // Every goal this device needs exists, so the device screen is pushed
                        // directly.
                        frgGoal = null;
                    }
                }
            }

            // The goal chain already wraps frgMain, so only one of the two is pushed. Both get
            // bndArgumentSetting. With every goal stored and no matching device name, frgMain is
            // null and nothing is pushed.
            if (frgGoal != null) {
                this.activity.pushFrg(this.activity, frgGoal, bndArgumentSetting, true);
            } else {
                if (frgMain != null) {
                    this.activity.pushFrg(this.activity, frgMain, bndArgumentSetting, true);
                }
            }
        } else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_Weight))) {

            //Scale
            if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF600")) {
                // A scale with a trusted stored configuration goes straight to its settings
                // screen. Otherwise its broadcasts are listened for and the user and goal flow
                // decides the next screen.
                if (Constants.BF600DeviceConfiguration != null &&
                        Constants.BF600DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF600");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);

                } else {
                    // Context.RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to
                    // broadcasts sent by this app. Older versions use the two-argument overload.
                    // The receiver is registered on the activity, not on this fragment.
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF600Receiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF600Receiver, BF600ScaleService.scaleIntentFilter());

                    App.debug("Else isClickedBF600", "Else isClickedBF600 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("SR-BF788")) {
                // Set before the trust check, so it stays true on both the settings and the
                // pairing path.
                isClickedSRBF788 = true;
                if (Constants.SRBF788DeviceConfiguration != null &&
                        Constants.SRBF788DeviceConfiguration.isTrusted()) {
                    // For SR-BF788, currentDeviceId is set only on the trusted path.
                    Constants.currentDeviceId = Enumeration.Device.SRBF788.getValue();
                    bndArgs.putString("currentScaleName", "SR-BF788");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);
                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(SRBF788Receiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(SRBF788Receiver, SRBF788ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF788", "Else isClickedSRBF788 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("SRBF1")) {
                if (Constants.SRBF1DeviceConfiguration != null &&
                        Constants.SRBF1DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF600Receiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF600Receiver, SRBF1ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF1", "Else isClickedSRBF1 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF850")) {
                if (Constants.BF850DeviceConfiguration != null &&
                        Constants.BF850DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF850");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF850Receiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF850Receiver, BF850ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF1", "Else isClickedSRBF1 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF105")) {
                if (Constants.BF105DeviceConfiguration != null &&
                        Constants.BF105DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF105");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF105Receiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF105Receiver, BF105ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF1", "Else isClickedSRBF1 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());

                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF950")) {
                if (Constants.BF950DeviceConfiguration != null &&
                        Constants.BF950DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF950");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    // BF950 registers no broadcast receiver before the user and goal flow. BF700,
                    // BF710, BF713, GS485 and BF800 do not register one either.
                    App.debug("Else isClickedBF950", "Else isClickedBF950 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF1000")) {
                if (Constants.BF1000DeviceConfiguration != null &&
                        Constants.BF1000DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF1000");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.activity.registerReceiver(mBF1000Receiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                    } else
                        this.activity.registerReceiver(mBF1000Receiver, BF1000ScaleService.scaleIntentFilter());
                    App.debug("Else isClickedSRBF1", "Else isClickedBF1000 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF700")) {
                // BF700, BF710, BF713, GS485 and BF800 all share
                // Constants.BF800DeviceConfiguration, so it is reloaded for the current user and
                // the clicked model before the trust check. Without this reload, the configuration
                // left by another model's click would decide the path.
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.BF700.getValue());
                // Recorded before the trust check so both the trusted and the untrusted path see
                // this model's id.
                Constants.currentDeviceId = Enumeration.Device.BF700.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF700");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    App.debug("Else isClickedBF700", "Else isClickedBF700 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF710")) {
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.BF710.getValue());
                Constants.currentDeviceId = Enumeration.Device.BF710.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF710");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    App.debug("Else isClickedBF710", "Else isClickedBF710 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF713")) {
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.BF713.getValue());
                Constants.currentDeviceId = Enumeration.Device.BF713.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF713");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.
                                    getInstance(this.activity, instrument, bndArgs), bndArgs, true);


                } else {
                    App.debug("Else isClickedBF713", "Else isClickedBF713 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("GS485")) {
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.GS485.getValue());
                Constants.currentDeviceId = Enumeration.Device.GS485.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putBoolean("isScaleAlreadyAdded", true);
                    // GS485 opens an instruction screen instead of the settings screen. It takes
                    // the instrument at selectedPosition from the category, not the instrument
                    // passed to this method.
                    this.activity.pushFrg(this.activity,
                            GS485InstructionScreenFragment.getInstance(this.activity,
                                    selectedDeviceCategory,
                                    selectedDeviceCategory.getDeviceInstruments().get(selectedPosition), bndArgs), bndArgs, true);

                } else {
                    App.debug("Else isClickedGS485", "Else isClickedGS485 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF800")) {
                Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(
                        Constants.USER_ID,
                        Enumeration.Device.BF800.getValue());
                Constants.currentDeviceId = Enumeration.Device.BF800.getValue();
                if (Constants.BF800DeviceConfiguration != null &&
                        Constants.BF800DeviceConfiguration.isTrusted()) {
                    bndArgs.putString("currentScaleName", "BF800");
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.getInstance(this.activity, instrument, bndArgs), bndArgs, true);

                } else {
                    App.debug("Else isClickedBF800", "Else isClickedBF800 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            } else if (instrument.getDevice().getDeviceName().equalsIgnoreCase("BF720")) {
                // BF720 writes its scale name into bndArgs before the trust check, so the name is
                // there on both paths. The other scales write it only on the trusted path.
                isClickBF720 = true;
                bndArgs.putString("currentScaleName", "BF720");
                if (Constants.BF720DeviceConfiguration != null &&
                        Constants.BF720DeviceConfiguration.isTrusted()) {
                    // For BF720, currentDeviceId is set only on the trusted path.
                    Constants.currentDeviceId = Enumeration.Device.BF720.getValue();
                    this.activity.pushFrg(this.activity,
                            DeviceSettingScreenBF600Fragment.getInstance(this.activity, instrument, bndArgs), bndArgs, true);
                } else {
                    App.debug("Else isClickedBF720", "Else isClickedBF720 : SDK_INT");
                    checkOpenGoalCreateUserOrExistingUserScreen(instrument.getDevice());
                }
            }

        } else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_Temperature))) {

            GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(
                    com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.TemperatureClass.getValue());

            // The FT95 trust state decides the flag passed to the add screen: false when trusted,
            // true otherwise. The temperature goal screen is put in front only when no goal is
            // stored and FT95 is not trusted. A trusted FT95 skips the goal screen even with no
            // goal stored.
            if (goalSettings == null) {
                if (Constants.FT95DeviceConfiguration != null &&
                        Constants.FT95DeviceConfiguration.isTrusted()) {
                    // The id 0L and the flag false are passed for a trusted FT95.
                    this.activity.pushFrg(this.activity,
                            DeviceAddBlutdruckFragment.getInstance(0L,
                                    selectedDeviceCategory.getNameDeviceCategory(), false,
                                    instrument.getDevice()), null, true);
                } else {
                    this.activity.pushFrg(this.activity,
                            GoalSettingsTemperatureFragment.getInstance(
                                    DeviceAddBlutdruckFragment.getInstance(0L,
                                            selectedDeviceCategory.getNameDeviceCategory(), true,
                                            instrument.getDevice()),
                                    getResources().getString(R.string.Common_btn_Back)), null, true);
                }
            } else {
                if (Constants.FT95DeviceConfiguration != null &&
                        Constants.FT95DeviceConfiguration.isTrusted()) {
                    this.activity.pushFrg(this.activity,
                            DeviceAddBlutdruckFragment.getInstance(0L,
                                    selectedDeviceCategory.getNameDeviceCategory(), false,
                                    instrument.getDevice()), null, true);
                } else {
                    // A goal is stored but FT95 is untrusted, so the add screen gets true and no
                    // goal screen is put in front.
                    this.activity.pushFrg(this.activity,
                            DeviceAddBlutdruckFragment.getInstance(0L,
                                    selectedDeviceCategory.getNameDeviceCategory(), true,
                                    instrument.getDevice()), null, true);
                }
            }

        }

        else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Water_lbl_Water))
                && instrument.getDevice().getDeviceName().equalsIgnoreCase("DM20")) {
            // Water is matched on both category and device name, so a water device other than DM20
            // does nothing here.
            redirectToWaterDeviceFlow(instrument.getDevice());
        }
        else if (selectedDeviceCategory.getNameDeviceCategory()
                .equals(getResources().getString(R.string.Common_lbl_ecg))) {
            // The redirect result is not used here, because the ECG category has no other flow.
            isRedirectToECGDeviceFlow(instrument);
        }

    }
}
