/*
 * Shows and edits a watch's activity settings (a step or calorie target, a sleep target, walking
 * stride length and body weight) for the watch named in the bundle as AS87, AS97 or AS99. loadData
 * reads the shared Constants.currentUserActivitySensorSettings and any stored goal JSON into the
 * edit texts. Tapping a field opens a NumberPicker dialog whose listeners work on fragment fields
 * (counter, mTarget*Value, calculatedCM/Feet/Inch, userWeight), so those fields carry state
 * between dialogs and the final save. The settings button copies that state back into the shared
 * settings object and pushes AS87DisplaySettingsFragment. Going back clears the watch's saved
 * connection entries and disconnects it, and a broadcast receiver registered during resume backs
 * out when the watch reports a disconnect.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddActivitySettingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DisconnectDevice;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every click on this screen, including the activity's toolbar back icon, is routed through this
 * class's onClick and told apart by view id.
 */
public class AS87ActivitySettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used as the log prefix, as the key for show and dismiss of dialogs, and in isCurrentFragment
     * to check that this fragment is on top.
     */
    public static final String TAG = "AS87ActivitySettingsFragment";

    /**
     * Step target range: (20000 - 1000) / 1000 + 1 = 20 picker entries, so step picker indices run
     * 0..19.
     */
    private static final int TARGET_STEP_MIN_VALUE = 1000;
    private static final int TARGET_STEP_MAX_VALUE = 20000;
    private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;

    /**
     * Only the calorie maximum is fixed; the minimum comes from the BMR at runtime (see
     * TARGET_CALORIE_MIN_VALUE).
     */
    private static final int TARGET_CALORIE_MAX_VALUE = 9000;
    private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;

    /**
     * Sleep hours 5..14 give 10 entries, which matches the hour picker's index range 0..9 in
     * showTargetSleepDialog.
     */
    private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
    private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
    private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1;

    /**
     * Sleep minutes 0..50 in steps of 10 give 6 entries, matching the minute picker's index range
     * 0..5.
     */
    private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;
    private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
    private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10;


    /**
     * Stride range in centimetres for the metric height picker; the feet/inch limits in
     * valueInchChange and valueCMChange (0 ft 8 in to 8 ft 2 in) stay inside it.
     */
    private static final int START_CM = 20;
    private static final int END_CM = 250;
    /**
     * Builds the 20-entry goalStepsDisplayValues array in setInitialData.
     */
    private static final int GOAL_STEP_MIN_VALUE = 1000;
    private static final int GOAL_STEP_MAX_VALUE = 20000;
    private static final int GOAL_STEP_INCREEMENT_VALUE = 1000;
    /**
     * Static and created lazily by getNotificationInstance, so all instances of this fragment
     * share one bus.
     */
    private static Bus mNotification;

    private Logger log = LoggerFactory.getLogger(AS87ActivitySettingsFragment.class);
    private boolean isValueChange = false;
    /**
     * Total inches computed from calculatedCM while the imperial picker is set up.
     */
    private float inchVal;
    /**
     * Loaded from resources in initVariables; updateActivitySensorSettings uses its first
     * character as the decimal separator, so it must hold at least one character by then.
     */
    private String separator = "";

    /**
     * Name of the preferences file where setInitialData writes the per-watch notification flags.
     */
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPrefNotificationSets = null;
    /**
     * Stride values chosen in the height dialog. Only mCm is read when saving, so setInitialData
     * seeds it from the stored stride so that a save without opening the dialog keeps the old
     * value.
     */
    private String mCm = "";
    private String mFeet = "";
    private String mInch = "";

    /**
     * Static and not final: set to the BMR rounded up to the next hundred whenever the BMR is
     * non-zero, and otherwise kept from an earlier instance (0 if never set). Example: BMR 1650
     * gives (1650 + 99) / 100 * 100 = 1700.
     */
    private static int TARGET_CALORIE_MIN_VALUE;
    /**
     * Current targets as strings. The step and calorie strings are turned back into picker indices
     * with (value - min) / increment. The sleep string is parsed with the pattern "HH:mm" in
     * showTargetSleepDialog.
     */
    private String mTargetStepValue = "";
    private String mTargetCalorieValue = "";
    private String mTargetSleepValue = "";
    /**
     * Replaced in loadData by the bundle's "selectedWatch". It selects the preference keys, the
     * disconnect path, the toolbar title and the GATT intent filter.
     */
    private String currentSelectedWatch = "AS87";
    private String centimeterDisplayUnit = "";
    private String feetDisplayUnit = "";
    private String inchesDisplayUnit = "";
    /**
     * Index 0 is the steps label and index 1 the calories label, lined up with counter - 1 in the
     * unit picker.
     */
    private String[] stepsUnit = null;
    private String[] mCmFeet = null;
    private String[] goalStepsDisplayValues;
    private String[] targetStepsDisplayValues;
    private String[] targetCalorieDisplayValues;
    private String[] targetSleepMinuteDisplayValues;
    private String[] targetSleepHourDisplayValues;
    /**
     * Pickers are kept in fields so that the listener objects below, which exist apart from any
     * one dialog, can reach the pickers of the dialog opened last.
     */
    private NumberPicker stepsNumberPicker = null;
    private NumberPicker calorieNumberPicker = null;
    private NumberPicker textNumberPicker = null;
    private NumberPicker numberPicker = null;
    private NumberPicker decimalPicker = null;
    /**
     * dialog holds the step/calorie dialog, and alertDialog the height dialog whose Set and Cancel
     * handlers dismiss it.
     */
    private Dialog dialog = null;
    private Dialog alertDialog = null;
    /**
     * Working height values shared by the height dialog setup, its change listeners and its Set
     * handler. They keep their values between openings of the dialog.
     */
    private int calculatedCM = 0;
    private int calculatedFeet = 0;
    private int calculatedInch = 0;
    /**
     * 1 means the height picker shows centimetres and 2 means feet plus inches; the Set handler
     * and valueCMChange branch on it.
     */
    private int heightPickerStatus = 1;
    /**
     * Goal mode: 1 is steps and 2 is calories. It is derived as getGoalUnit() + 1 and changed live
     * by the unit picker; any other value leaves the target text and the goal settings untouched.
     */
    private int counter = 0;
    /**
     * Notification flags; setInitialData resets the set for the selected watch to 1 and stores it.
     */
    private int AS87_notification_calls = 1;
    private int AS87_notification_messages = 1;
    private int AS87_notification_textmessages = 1;

    private int AS97_notification_calls = 1;
    private int AS97_notification_messages = 1;
    private int AS97_notification_textmessages = 1;

    private LinearLayout layoutGoalSteps;
    private LinearLayout layoutGoalSleep;
    private LinearLayout layoutWalk;
    /**
     * Weight in the unit of the current format (pounds or kilograms), rounded to one decimal.
     */
    private float userWeight = 0.0f;

    private HMEditText etAS87SettingsTargetActivity;
    private HMEditText etAS87SettingsTargetSleep;
    private HMEditText etAS87SettingsWalk;
    private HMEditText etAS87SettingsWeight;
    private HMButton btnAS87ActivitySettings;
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;

    /**
     * The args and activity are stored straight on fields, not in the fragment's arguments;
     * initVariables later replaces activity with getActivity().
     */
    public static AS87ActivitySettingsFragment getInstance(HMBaseViewBindingActivity newActivity, Bundle bndArgs, boolean isToAddFragInBackStack) {
        AS87ActivitySettingsFragment as87ActivitySettingsFragment = new AS87ActivitySettingsFragment();
        as87ActivitySettingsFragment.bndArgs = bndArgs;
        as87ActivitySettingsFragment.activity = newActivity;
        return as87ActivitySettingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_as87_activity_settings, container, false);
    }

    /**
     * Binds the edit texts and the row layouts. The three rows are made visible here, but loadData
     * later hides the step and sleep rows, so only the walk row stays shown after loading.
     */
    @Override
    public void initViews(View view) {
        etAS87SettingsTargetActivity = view.findViewById(R.id.etAS87SettingsTargetActivity);
        etAS87SettingsTargetSleep = view.findViewById(R.id.etAS87SettingsTargetSleep);
        etAS87SettingsWalk = view.findViewById(R.id.etAS87SettingsWalk);
        etAS87SettingsWeight = view.findViewById(R.id.etAS87SettingsWeight);
        btnAS87ActivitySettings = view.findViewById(R.id.btnAS87ActivitySettings);

        layoutGoalSteps = view.findViewById(R.id.llAS87SettingsTargetActivity);
        layoutGoalSleep = view.findViewById(R.id.llAS87SettingsTargetSleep);
        layoutWalk = view.findViewById(R.id.llAS87SettingsWalk);

        // Order matters: textNumberPicker selects index counter - 1 from this array, so steps must
        // come first and calories second.
        stepsUnit = new String[]{getResources().getString(R.string.TargetSettings_Picker_Steps), getResources().getString(R.string.ActivityDataList_lbl_Calories)};

        layoutGoalSteps.setVisibility(View.VISIBLE);
        layoutGoalSleep.setVisibility(View.VISIBLE);
        layoutWalk.setVisibility(View.VISIBLE);
    }

    @Override
    public void initVariables() {
        // Resets the static "clicked" flags on DeviceAddActivitySettingFragment when this screen
        // comes up.
        activity = (HMBaseViewBindingActivity) getActivity();
        DeviceAddActivitySettingFragment.isAS87Clicked = false;
        DeviceAddActivitySettingFragment.isAS97Clicked = false;
        log = LoggerFactory.getLogger("As87ActivitySettingFragment");
        // "ConnectionPreferences" holds the last-connected name, MAC and added flags that
        // clearPreferences erases.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPrefNotificationSets = activity.getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS, Context.MODE_PRIVATE);
        separator = getResources().getString(R.string.Common_lbl_separator);
    }

    /**
     * Going back from this screen removes the selected watch's saved connection entries and then
     * disconnects it, before the base class's normal back handling runs.
     */
    @Override
    public boolean onBackPressed() {
        clearPreferences();
        disconnetDevice();
        return super.onBackPressed();
    }

    /**
     * Blanks the saved name, MAC and added flags for the selected watch only. AS87 and AS97 use
     * commit, which writes at once; AS99 uses apply, which writes in the background. Any other
     * watch name changes nothing.
     */
    private void clearPreferences() {
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("LastConnectedDeviceNameAS87", null);
                editor.putString("LastConnectedDeviceMacAS87", null);
                editor.putBoolean("isDisconnectedButAddedAS87", false);
                editor.putString("AS87_MACAdress", null);
                editor.putBoolean("AS87Added", false);
                editor.commit();
            }
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("LastConnectedDeviceNameAS97", null);
                editor.putString("LastConnectedDeviceMacAS97", null);
                editor.putBoolean("isDisconnectedButAddedAS97", false);
                editor.putString("AS97_MACAdress", null);
                editor.putBoolean("AS97Added", false);
                editor.commit();
            }
        } else if (currentSelectedWatch.equalsIgnoreCase("AS99")) {
            if (sharedPreferences != null) {
                log.info(TAG + " clearSharedPref for AS99");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("LastConnectedDeviceNameAS99", null);
                editor.putString("LastConnectedDeviceMacAS99", null);
                editor.putBoolean("isDisconnectedButAddedAS99", false);
                editor.putString("AS99_MACAdress", null);
                editor.putBoolean("AS99Added", false);
                editor.apply();
            }
        }
    }

    /**
     * AS87 and AS97 are disconnected through the host cast to DashboardActivity, so that is the
     * host these branches need. AS99 goes through the activity's bleForActivity, and is skipped
     * when that is null.
     */
    private void disconnetDevice() {
        if (getActivity() != null) {
            if (currentSelectedWatch.equalsIgnoreCase("AS87"))
                ((DashboardActivity) getActivity()).disconnetDeviceAS87();
            else if (currentSelectedWatch.equalsIgnoreCase("AS97"))
                ((DashboardActivity) getActivity()).disconnetDeviceAS97();
            else if (currentSelectedWatch.equalsIgnoreCase("AS99")) {
                if (activity != null && activity.bleForActivity != null) {
                    activity.bleForActivity.backgroundDisconnectDevice(TAG + " disconnetDevice");
                }
            }
        }
    }

    /**
     * Fills every target field from Constants.currentUserActivitySensorSettings. Only the BMR line
     * checks it for null; the lines after it dereference it directly, so it must be set before
     * loadData runs.
     */
    private void setInitialData() {
        if (Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getBMR() != 0) {
            TARGET_CALORIE_MIN_VALUE = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
        }
        // Builds the display-value arrays the pickers index into. The calorie array depends on the
        // TARGET_CALORIE_MIN_VALUE computed just above.
        goalStepsDisplayValues = getArrayWithSteps(GOAL_STEP_MAX_VALUE, GOAL_STEP_MIN_VALUE, GOAL_STEP_INCREEMENT_VALUE);
        targetStepsDisplayValues = getArrayWithSteps(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
        targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);
        targetSleepMinuteDisplayValues = getArrayWithSteps(TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE, TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
        targetSleepHourDisplayValues = getArrayWithSteps(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE, TARGET_SLEEP_HOUR_INCREEMENT_VALUE);

        centimeterDisplayUnit = getString(R.string.PersonalInfo_lbl_CentimeterDisplayUnit);
        feetDisplayUnit = getString(R.string.UserInfo_lbl_FeetDisplayUnit);
        inchesDisplayUnit = getString(R.string.UserInfo_lbl_InchesDisplayUnit);
        // Goal unit 0 maps to counter 1 (steps) and 1 to counter 2 (calories).
        counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;
        // A stored calorie goal is kept only if it is non-zero and at least the BMR-based minimum;
        // otherwise the minimum is shown and written back. Example: BMR 1650 (minimum 1700) and
        // stored goal 1500 gives 1700.
        if (TARGET_CALORIE_MIN_VALUE <= Constants.currentUserActivitySensorSettings.getCalorieGoal() && Constants.currentUserActivitySensorSettings.getCalorieGoal() != 0)
            mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
        else {
            mTargetCalorieValue = String.valueOf(TARGET_CALORIE_MIN_VALUE);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }
        mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
        // Stored sleep minutes become the string that the sleep dialog later parses as "HH:mm".
        mTargetSleepValue = Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);
        if (counter == 1)
            etAS87SettingsTargetActivity.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
        else if (counter == 2)
            etAS87SettingsTargetActivity.setTextWithSuffix(mTargetCalorieValue, getString(R.string.ActivityDataList_lbl_Calories));

        etAS87SettingsTargetSleep.setTextWithSuffix(mTargetSleepValue, getString(R.string.TargetSettings_Picker_Hours));

        // The imperial stride text is written as feet, feet unit, one space, inches, inches unit;
        // showHeightDialog parses this exact layout back.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            etAS87SettingsWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt()) + getString(R.string.UserInfo_lbl_FeetDisplayUnit) + " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString(R.string.UserInfo_lbl_InchesDisplayUnit));
        } else {
            etAS87SettingsWalk.setTextWithSuffix(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()), centimeterDisplayUnit);
        }

        // Weight is rounded to one decimal for userWeight and shown as a whole number. Example:
        // 154.36 lb becomes round(1543.6) / 10.0 = 154.4, shown as 154.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightPound() * 10) / 10.0);
            etAS87SettingsWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Common_lbl_UnitLb));
        } else {
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightKg() * 10) / 10.0);
            etAS87SettingsWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Common_lbl_UnitKg));
        }

        mCm = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM());

        // The three notification flags of the selected watch are reset to 1 and committed, each
        // with its own editor, every time the data loads. AS99 has no flags here.
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {

            AS87_notification_calls = 1;
            AS87_notification_messages = 1;
            AS87_notification_textmessages = 1;

            sharedPrefNotificationSets.edit().putInt("AS87Calls", AS87_notification_calls).commit();
            sharedPrefNotificationSets.edit().putInt("AS87Messages", AS87_notification_messages).commit();
            sharedPrefNotificationSets.edit().putInt("AS87TextMessage", AS87_notification_textmessages).commit();
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {

            AS97_notification_calls = 1;
            AS97_notification_messages = 1;
            AS97_notification_textmessages = 1;

            sharedPrefNotificationSets.edit().putInt("AS97Calls", AS97_notification_calls).commit();
            sharedPrefNotificationSets.edit().putInt("AS97Messages", AS97_notification_messages).commit();
            sharedPrefNotificationSets.edit().putInt("AS97TextMessage", AS97_notification_textmessages).commit();
        }
    }

    /**
     * Produces the labels min, min+inc, … as strings. Size is (max - min) / inc + 1, so (9000,
     * 1700, 100) gives 74 entries from "1700" to "9000". When max - min is not a multiple of inc
     * the last entry falls short of max, and minValue is expected not to exceed maxValue.
     */
    private String[] getArrayWithSteps(int maxValue, int minValue, int increement) {

        int size = (maxValue - minValue) / increement + 1;
        String[] valueArray = new String[size];
        for (int index = 0; index < size; index++) {
            valueArray[index] = String.valueOf(minValue + (index * increement));
        }
        return valueArray;
    }

    /**
     * Creates the shared Otto bus on first call; ThreadEnforcer.ANY lets events be posted and
     * handled from any thread.
     */
    public static Bus getNotificationInstance() {
        if (mNotification == null) {
            mNotification = new Bus(ThreadEnforcer.ANY);
        }
        return mNotification;
    }

    @Override
    public void addListeners() {
        // The toolbar back icon belongs to the activity and is shared with other fragments, which
        // is why onClick checks that this fragment is current before acting.
        activity.ivToolbarBack.setOnClickListener(this);
        etAS87SettingsTargetActivity.setOnClickListener(this);
        etAS87SettingsTargetSleep.setOnClickListener(this);
        etAS87SettingsWalk.setOnClickListener(this);
        etAS87SettingsWeight.setOnClickListener(this);
        btnAS87ActivitySettings.setOnClickListener(this);
    }

    /**
     * The watch name is read before setInitialData because that method chooses notification keys
     * by it.
     */
    @Override
    public void loadData() {
        if (bndArgs != null) {
            currentSelectedWatch = bndArgs.getString("selectedWatch");
        }
        setInitialData();
        activity.requestMultiplePermissions(true);

        // Hides the step and sleep goal rows that initViews made visible.
        layoutGoalSteps.setVisibility(View.GONE);
        layoutGoalSleep.setVisibility(View.GONE);

        GoalSettings settingsSteps = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
        GoalSettings settingsSleep = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.SleepClass.getValue());

        // A stored steps goal JSON overrides the text set in setInitialData with its "StepsGoal"
        // value. Only the text changes, so the step picker still opens at mTargetStepValue. On a
        // JSON error the earlier text stays.
        if (!TextUtils.isEmpty(settingsSteps.getGoal()) && settingsSteps.getGoal().length() > 0) {
            JSONObject obj;
            try {
                obj = new JSONObject(settingsSteps.getGoal());
                etAS87SettingsTargetActivity.setTextWithSuffix(obj.getString("StepsGoal"), getString(R.string.TargetSettings_Picker_Steps));
            } catch (JSONException ex) {
                App.error(TAG, "loadData:1", ex);
                log.error(TAG + "loadData:1 ", ex);
            }
        } else {
            etAS87SettingsTargetActivity.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
        }

        if (settingsSleep != null && !TextUtils.isEmpty(settingsSleep.getGoal()) && settingsSleep.getGoal().length() > 0) {
            JSONObject obj;
            try {
                obj = new JSONObject(settingsSleep.getGoal());
                // "SleepGoal" holds minutes as a string. It is converted with the false flag here,
                // while setInitialData and the sleep dialog use true.
                etAS87SettingsTargetSleep.setTextWithSuffix(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Integer.parseInt(obj.getString("SleepGoal")), false), getString(R.string.TargetSettings_Picker_Hours));
            } catch (JSONException ex) {
                App.error(TAG, "loadData:2", ex);
                log.error(TAG + "loadData:2", ex);
            }
        } else {
            etAS87SettingsTargetSleep.setTextWithSuffix(mTargetSleepValue, getString(R.string.TargetSettings_Picker_Hours));
        }

        // The title and the second label are both the AS87 name, the AS99 name, or else the AS97
        // name.
        activity.ToolbarBottomMenuControl(activity, "AS87ActivitySettingsFragment",
                currentSelectedWatch.equalsIgnoreCase("AS87") ? getResources().getString(R.string.Settings_Device_AS87) : (currentSelectedWatch.equalsIgnoreCase("AS99") ? getResources().getString(R.string.Settings_Device_AS99) : getResources().getString(R.string.Settings_Device_AS97)),
                false, false, false, true, false, true, true, currentSelectedWatch.equalsIgnoreCase("AS87") ? getResources().getString(R.string.Settings_Device_AS87) : (currentSelectedWatch.equalsIgnoreCase("AS99") ? getResources().getString(R.string.Settings_Device_AS99) : getResources().getString(R.string.Settings_Device_AS97)), false, false, "");
    }

    /**
     * Dispatches on the id of the clicked view: back, one of the four value editors, or
     * save-and-continue.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                if (activity != null && activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.etAS87SettingsTargetActivity:
                showTargetStepDialog(TARGET_STEP_MIN_VALUE, TARGET_STEP_MAX_VALUE, etAS87SettingsTargetActivity);
                break;

            case R.id.etAS87SettingsTargetSleep:
                showTargetSleepDialog(etAS87SettingsTargetSleep);
                break;

            case R.id.etAS87SettingsWalk:
                showHeightDialog();
                break;

            case R.id.etAS87SettingsWeight:
                showWeightDialog();
                break;

            case R.id.btnAS87ActivitySettings:
                updateSettingsAndWriteOnDevice();
                break;
        }
    }

    /**
     * Opens the two-picker sleep dialog preset from mTargetSleepValue. Example: "07:30" gives hour
     * index 7 - 5 = 2 (shown "7") and minute index 30 / 10 = 3 (shown "30"). Because wrap is
     * turned off before setValue, an hour outside 5..14 is clamped to the nearest end.
     */
    private void showTargetSleepDialog(HMEditText editText) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(lp.width, lp.height);

        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            date = sdf.parse(mTargetSleepValue);
        } catch (ParseException ex) {
            App.error(TAG, "showTargetSleepDialog", ex);
            log.error(TAG + "showTargetSleepDialog", ex);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Button buttonSet = dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);

        numberPicker = dialog.findViewById(R.id.number_picker);
        decimalPicker = dialog.findViewById(R.id.decimal_picker);

        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(9);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
        numberPicker.setValue(cal.get(Calendar.HOUR_OF_DAY) - 5);
        numberPicker.setOnValueChangedListener(sleepHourChange);

        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue(5);
        decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        decimalPicker.setWrapSelectorWheel(false);
        decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
        decimalPicker.setValue(cal.get(Calendar.MINUTE) / 10);
        decimalPicker.setOnValueChangedListener(sleepMinuteChange);

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the selected labels back to total minutes, for example index 2 and 3
                // give 7 * 60 + 30 = 450. The result is only written to the text and field here;
                // updateActivitySensorSettings reads the sleep goal back from the edit text when
                // saving.
                int hrInt = Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()]) * 60;
                int minInt = Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]);
                mTargetSleepValue = Utilities.convertMinutesIntoTime(hrInt + minInt, true);

                editText.setTextWithSuffix(mTargetSleepValue, getString(R.string.TargetSettings_Picker_Hours));
                dismiss(TAG, dialog);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);
    }

    /**
     * Caps the target at 14:00: while the hour picker is on its last index (14 h), any minute
     * change snaps the minutes back to 0.
     */
    public final NumberPicker.OnValueChangeListener sleepMinuteChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (numberPicker.getValue() == 9) {
                decimalPicker.setValue(0);
            }
        }
    };

    /**
     * Moving the hour picker to index 9 (14 h) resets the minutes to 0, the other half of the
     * 14:00 cap.
     */
    public final NumberPicker.OnValueChangeListener sleepHourChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (newVal == 9) {
                decimalPicker.setValue(0);
            }
        }
    };

    /**
     * Math.round on a float returns an int, so temp is a plain integer string that reaches the
     * final parse branch. The range is 20..220 for kilograms and 44..485 for pounds. Example:
     * userWeight 72.4 opens the picker at 72.
     */
    private void showWeightDialog() {
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            String temp = String.valueOf(Math.round(userWeight));
            if (temp.length() != 0) {
                int userWeightInt;
                if (temp.contains(".")) {
                    userWeightInt = Integer.parseInt(temp.substring(0, temp.indexOf(".")));
                } else if (temp.contains(",")) {
                    userWeightInt = Integer.parseInt(temp.substring(0, temp.indexOf(",")));
                } else {
                    userWeightInt = Integer.parseInt(temp);
                }
                showDialogForWeight(20, 220, userWeightInt, etAS87SettingsWeight);
            } else {
                showDialogForWeight(25, 75, 0, etAS87SettingsWeight);
            }
        } else {
            String temp = String.valueOf(Math.round(userWeight));
            if (temp.length() != 0) {
                int userWeightInt;
                if (temp.contains(".")) {
                    userWeightInt = Integer.parseInt(temp.substring(0, temp.indexOf(".")));
                } else if (temp.contains(",")) {
                    userWeightInt = Integer.parseInt(temp.substring(0, temp.indexOf(",")));
                } else {
                    userWeightInt = Integer.parseInt(temp);
                }
                showDialogForWeight(44, 485, userWeightInt, etAS87SettingsWeight);
            } else {
                showDialogForWeight(44, 485, 0, etAS87SettingsWeight);
            }
        }
    }

    /**
     * Single-picker weight dialog. Wrap is turned off before setValue, so a starting value outside
     * min..max, such as 0 with min 20, is clamped to the nearest end.
     */
    public void showDialogForWeight(int min, int max, int value, HMEditText editText) {
        final Dialog dialog = new Dialog(activity, R.style.NumberPickerDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.number_picker_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(lp.width, lp.height);

        Button buttonSet = dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);

        final NumberPicker numberPicker = dialog.findViewById(R.id.number_picker);

        numberPicker.setMaxValue(max);
        numberPicker.setMinValue(min);
        numberPicker.setWrapSelectorWheel(false);

        numberPicker.setValue(value);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Set the chosen whole number becomes the new weight in the current unit, and
                // weight, BMR and calories per step are all recomputed at once.
                isValueChange = true;

                String value = String.valueOf(numberPicker.getValue());
                userWeight = Integer.parseInt(value);
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    //pound to kg
                    Constants.currentUserActivitySensorSettings.setWeightKg((float) (userWeight / 2.2046));
                    Constants.currentUserActivitySensorSettings.setWeightPound(userWeight);

                    editText.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Common_lbl_UnitLb));
                    try {
                        Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR((float) (userWeight / 2.2046)));
                    } catch (ParseException parseException) {
                        App.error(TAG, "onClick:1", parseException);
                        log.error(TAG + "_" + "onClick:1 ", parseException);
                    }
                } else {
                    Constants.currentUserActivitySensorSettings.setWeightKg(userWeight);
                    Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(userWeight, true));
                    editText.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Common_lbl_UnitKg));
                    try {
                        Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(userWeight));
                    } catch (ParseException parseException) {
                        App.error(TAG, "onClick:2", parseException);
                        log.error(TAG + "_" + "onClick:2 ", parseException);
                    }
                }
                // Calories burned per step is 693 × kg − 4500, truncated to int; for 70 kg that is
                // 48510 − 4500 = 44010.
                Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) ((693 * Constants.currentUserActivitySensorSettings.getWeightKg()) - 4500));
                // In calorie mode a new weight can raise the BMR above the current goal, so the
                // goal is lifted to the BMR rounded up to the next hundred.
                // TARGET_CALORIE_MIN_VALUE is recomputed from the new BMR the next time the target
                // dialog opens.
                if (counter == 2) {
                    int calorieBurn = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
                    if (calorieBurn > Constants.currentUserActivitySensorSettings.getCalorieGoal()) {
                        Constants.currentUserActivitySensorSettings.setCalorieGoal(calorieBurn);
                        mTargetCalorieValue = String.valueOf(calorieBurn);
                        etAS87SettingsTargetActivity.setTextWithSuffix(String.valueOf(calorieBurn), getString(R.string.ActivityDataList_lbl_Calories));
                    }
                }
                dismiss(TAG, dialog);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);
    }

    /**
     * Builds the three-picker stride dialog: number_picker1 holds centimetres or feet,
     * number_picker2 inches, and text_picker a single unit label. It then runs the setup for the
     * current format and seeds the pickers from the text currently shown.
     */
    private void showHeightDialog() {
        mCmFeet = new String[]{getString(R.string.PersonalInfo_lbl_CentimeterDisplayUnit), getString(R.string.UserInfo_lbl_FeetUnit)};
        alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setLayout(lp.width, lp.height);
        Button buttonSet = alertDialog.findViewById(R.id.buttonSet);
        Button buttonCancel = alertDialog.findViewById(R.id.buttonCancel);

        mCmFeetPicker = alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = alertDialog.findViewById(R.id.text_picker);

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            showHeightPickerForImperial();
        } else {
            showHeightPickerForMetric();
        }

        activity.setDividerColor(mCmFeetPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mCmInchPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mInchPicker, getResources().getColor(R.color.ilink_orange));

        // In metric mode the cm value from showHeightPickerForMetric is replaced by the number
        // shown in the walk field, which must parse as an integer once trimmed.
        if (!Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);

            params.setMargins(8, 8, 8, 8);

            mCmFeetPicker.setLayoutParams(params);
            mCmInchPicker.setLayoutParams(params);
            mCmFeetPicker.setMinValue(START_CM);
            mCmFeetPicker.setMaxValue(END_CM);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);
            calculatedCM = Integer.parseInt(etAS87SettingsWalk.getValueTrim());

            mCmFeetPicker.setValue(calculatedCM);
            mCmInchPicker.setValue(0);
        } else {
            // Imperial reseeding: the feet picker range is narrowed to 1..7 and the pickers are
            // set from the displayed "feet unit, space, inches" text.
            heightPickerStatus = 2;

            mCmFeetPicker.setMinValue(1);
            mCmFeetPicker.setMaxValue(7);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);
            mInchPicker.setVisibility(View.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);

            String value = etAS87SettingsWalk.getText().toString();
            int indexFeet = value.indexOf(getString(R.string.UserInfo_lbl_FeetDisplayUnit));
            int indexInch = value.indexOf(getString(R.string.UserInfo_lbl_InchesDisplayUnit));

            String temp = "";
            if (indexFeet != -1) {
                temp = value.substring(0, indexFeet);
                calculatedFeet = Integer.parseInt(temp);
            }

            mCmFeetPicker.setValue(Integer.parseInt(temp));
            if (indexInch != -1) {
                // Inches start at indexFeet + 2, which skips the feet unit and the following space
                // only when the feet unit label is one character long.
                temp = value.substring(indexFeet + 2, indexInch);
                calculatedInch = Integer.parseInt(temp);
            }
            mInchPicker.setValue(Integer.parseInt(temp));
            mCmInchPicker.setValue(1);
        }

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Centimetre mode stores the picker value in mCm, the only one of the three
                // strings used when saving; mFeet is cm / 30.48 truncated (75 cm gives 2), and
                // mInch is derived from Constants.HeightCM and Constants.HeightFeet, not from the
                // picker.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    mFeet = String.valueOf((int) (mCmFeetPicker.getValue() / 30.48));
                    float inch = (float) (Constants.HeightCM * 0.3937008);
                    mInch = String.valueOf(Math.round(((inch / 12) - Constants.HeightFeet) * 12));
                    etAS87SettingsWalk.setTextWithSuffix(String.valueOf(mCmFeetPicker.getValue()), getString(R.string.PersonalInfo_lbl_CentimeterDisplayUnit));
                } else if (heightPickerStatus == 2) {
                    mFeet = String.valueOf(mCmFeetPicker.getValue());
                    mInch = String.valueOf(mInchPicker.getValue());
                    // Feet mode converts to centimetres: 2 ft 6 in gives 30 in × 2.54 = 76.2,
                    // rounded to 76 for mCm.
                    int valueInInch = mCmFeetPicker.getValue() * 12 + mInchPicker.getValue();
                    mCm = String.valueOf(Math.round(valueInInch * 2.54));
                    etAS87SettingsWalk.setText(mCmFeetPicker.getValue() + getString(R.string.UserInfo_lbl_FeetDisplayUnit) + " " + mInchPicker.getValue() + getString(R.string.UserInfo_lbl_InchesDisplayUnit));
                }
                dismiss(TAG, alertDialog);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(TAG, alertDialog);
            }
        });
        show(TAG, alertDialog);
    }

    /**
     * Sets up centimetre mode: the inch picker is hidden and the unit picker holds only the cm
     * label. calculatedCM comes from the last feet and inches, for example 2 ft 5 in gives 29 ×
     * 2.54 = 73.66, rounded to 74.
     */
    private void showHeightPickerForMetric() {
        heightPickerStatus = 1;
        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.GONE);

        mCmFeetPicker.setMinValue(START_CM);
        mCmFeetPicker.setMaxValue(END_CM);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_lbl_CentimeterDisplayUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        // 8 ft 2 in is 98 in × 2.54 = 248.92, which would round to 249, so that top combination is
        // pinned to END_CM (250).
        if (calculatedFeet == 8 && calculatedInch == 2) {
            calculatedCM = END_CM;
        } else {
            float value = ((calculatedFeet * 12) + calculatedInch);
            calculatedCM = (int) Math.round((value) * 2.54);
        }
        mCmFeetPicker.setValue(calculatedCM);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);

    }

    /**
     * Sets up feet and inches mode from calculatedCM: feet = cm / 30.48 truncated, inches = the
     * rounded remainder. Example: 75 cm gives 29.53 in, 2 ft and round(5.53) = 6 in.
     */
    private void showHeightPickerForImperial() {
        heightPickerStatus = 2;

        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.VISIBLE);
        mInchPicker.setOnValueChangedListener(valueInchChange);

        mCmFeetPicker.setMinValue(0);
        mCmFeetPicker.setMaxValue(8);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.UserInfo_lbl_FeetUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        calculatedFeet = (int) (calculatedCM / 30.48);
        inchVal = (float) (calculatedCM * 0.3937008);
        calculatedInch = Math.round(((inchVal / 12) - calculatedFeet) * 12);
        // Rounding can give 12 inches, which is carried into the feet. Example: 60 cm gives 1 ft
        // and round(11.62) = 12, stored as 2 ft 0 in.
        if (calculatedInch == 12) {
            calculatedFeet++;
            calculatedInch = 0;
        }
        mInchPicker.setValue(calculatedInch);
        mCmFeetPicker.setValue(calculatedFeet);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mInchPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }

    /**
     * Keeps the feet/inch pair within the cm range: at 0 ft the inches cannot go below 8 (0'8" ≈
     * 20.3 cm) and at 8 ft they cannot go above 2 (8'2" ≈ 248.9 cm); outside those cases the new
     * inch value is taken as it is.
     */
    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (calculatedFeet == 0 && newVal < 8) {
                calculatedInch = 8;
                mInchPicker.setValue(calculatedInch);
            } else if (calculatedFeet == 8 && newVal > 2) {
                calculatedInch = 2;
                mInchPicker.setValue(calculatedInch);
            } else {
                calculatedInch = newVal;
            }
        }
    };

    /**
     * Shared by both modes: in cm mode it records the centimetres, and in feet mode it records the
     * feet and applies the same inch bounds for 0 ft and 8 ft.
     */
    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (heightPickerStatus == 1) {
                calculatedCM = newVal;
            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;

                if (calculatedFeet == 0 && calculatedInch < 8) {
                    calculatedInch = 8;
                    mInchPicker.setValue(calculatedInch);
                } else if (calculatedFeet == 8 && calculatedInch > 2) {
                    calculatedInch = 2;
                    mInchPicker.setValue(calculatedInch);
                }
            }
        }
    };

    /**
     * Keeps mTargetCalorieValue in step with the calorie picker. The index maps into
     * targetCalorieDisplayValues, which showTargetStepDialog rebuilds before the picker is set up.
     */
    public final NumberPicker.OnValueChangeListener valueCaloriesChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
        }
    };

    /**
     * Reacts only to the unit picker. Index 0 switches to steps (counter 1) and index 1 to
     * calories (counter 2). The picker for the new unit is shown, rebuilt and reselected from the
     * stored target string. counter changes at once, which is why Cancel in showTargetStepDialog
     * puts it back.
     */
    public final NumberPicker.OnValueChangeListener valueChangedStep = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (newVal == 0 && picker.getId() == textNumberPicker.getId()) {
                counter = 1;

                calorieNumberPicker.setVisibility(View.GONE);
                stepsNumberPicker.setVisibility(View.VISIBLE);

                stepsNumberPicker.setMinValue(0);
                stepsNumberPicker.setMaxValue((TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
                stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                stepsNumberPicker.setWrapSelectorWheel(false);
                stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);

                stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

                stepsNumberPicker.setOnValueChangedListener(valueStepChange);
            } else if (newVal == 1 && picker.getId() == textNumberPicker.getId()) {
                counter = 2;

                stepsNumberPicker.setVisibility(View.GONE);
                calorieNumberPicker.setVisibility(View.VISIBLE);

                calorieNumberPicker.setMinValue(0);
                calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
                calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                calorieNumberPicker.setWrapSelectorWheel(false);
                calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);

                // Example: a goal of 2500 with minimum 1700 gives index (2500 − 1700) / 100 = 8,
                // whose label is "2500".
                calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);

                calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
            }
        }
    };

    /**
     * Keeps mTargetStepValue in step with the step picker so that a later switch to calories and
     * back keeps the choice.
     */
    public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
        }
    };

    /**
     * The calorie minimum and its labels are rebuilt from the current BMR on each opening, because
     * the weight dialog may have changed the BMR since loading.
     */
    private void showTargetStepDialog(int min, int max, HMEditText editText) {

        if (Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getBMR() != 0) {
            TARGET_CALORIE_MIN_VALUE = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
        }
        targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(lp.width, lp.height);

        Button buttonSet = dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);

        stepsNumberPicker = dialog.findViewById(R.id.number_picker1);
        stepsNumberPicker.setMinValue(0);
        stepsNumberPicker.setMaxValue((TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
        stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        stepsNumberPicker.setWrapSelectorWheel(false);
        stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
        stepsNumberPicker.setOnValueChangedListener(valueStepChange);
        stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

        calorieNumberPicker = dialog.findViewById(R.id.number_picker2);
        calorieNumberPicker.setMinValue(0);
        calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        calorieNumberPicker.setWrapSelectorWheel(false);
        calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
        // Wrap is off before setValue, so a stored goal below a newly raised minimum gives a
        // negative index, which is clamped to index 0, the new minimum.
        calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

        textNumberPicker = dialog.findViewById(R.id.text_picker);
        textNumberPicker.setMinValue(0);
        textNumberPicker.setMaxValue(stepsUnit.length - 1);
        textNumberPicker.setDisplayedValues(stepsUnit);
        textNumberPicker.setWrapSelectorWheel(false);
        // Preselects the unit from counter; only the picker of that unit stays visible below.
        textNumberPicker.setValue(counter - 1);
        textNumberPicker.setOnValueChangedListener(valueChangedStep);

        if (counter == 1) {
            calorieNumberPicker.setVisibility(View.GONE);
        } else if (counter == 2) {
            stepsNumberPicker.setVisibility(View.GONE);
        }

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps are held only in mTargetStepValue until the save, while a calorie choice
                // is written to the shared settings at once.
                if (counter == 1) {
                    mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
                    editText.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
                } else if (counter == 2) {
                    mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
                    Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
                    editText.setTextWithSuffix(mTargetCalorieValue, getString(R.string.ActivityDataList_lbl_Calories));
                }
                dismiss(TAG, dialog);
            }
        });
        // Snapshot taken before the user interacts, because the change listeners overwrite counter
        // and the target strings live; Cancel restores them so that a cancelled dialog leaves no
        // trace.
        final int savedCounter = counter;
        final String savedStepValue = mTargetStepValue;
        final String savedCalorieValue = mTargetCalorieValue;
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter = savedCounter;
                mTargetStepValue = savedStepValue;
                mTargetCalorieValue = savedCalorieValue;
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);
    }

    // Update Activity Sensor Settings and Write them back
    private void updateSettingsAndWriteOnDevice() {
        updateSettings();
        // Runs after updateSettings has filled the shared settings object and pushed the
        // display-settings fragment.
        Utilities.setPersonnelSettingInPreferences(activity);
    }

    private void updateSettings() {
        // write activity sensor settings, then open the display settings
        updateActivitySensorSettings();
        Bundle bundleforFragment = new Bundle();
        // Passes the watch name on so the next screen works with the same watch.
        bundleforFragment.putString("selectedWatch", currentSelectedWatch);
        activity.pushFrg(activity, AS87DisplaySettingsFragment.getInstance(activity, bundleforFragment, false), bundleforFragment, true);
    }

    /**
     * Copies the edited values into Constants.currentUserActivitySensorSettings: stride from mCm,
     * weight parsed from the weight text, then calories per step and BMR from the new weight,
     * sleep from its text, and the goal by counter.
     */
    private void updateActivitySensorSettings() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
        dfs.setDecimalSeparator(separator.charAt(0));
        DecimalFormat df = new DecimalFormat("0.0", dfs);

        Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));

        // Stride feet come from rounded total inches divided by 12. Example: 75 cm gives
        // round(29.53) = 30 in, 30 / 12 = 2.5, stored as 2 ft and round(0.5 × 12) = 6 in.
        float feet = (float) Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008) / 12;
        Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) feet);
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((feet - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) { // lb to kg
            float weightInFloat = 0.0f;
            try {
                // DecimalFormat.parse reads the leading number and stops at the first character it
                // cannot use, so a trailing unit label does not break parsing; on any failure the
                // weight stays 0.0.
                weightInFloat = df.parse(etAS87SettingsWeight.getText().toString()).floatValue();
            } catch (Exception ex) {
                App.error(TAG, "updateActivitySensorSettings:1", ex);
                log.error(TAG + "_" + "updateActivitySensorSettings:1 ", ex);
            }
            Constants.currentUserActivitySensorSettings.setWeightKg((float) (weightInFloat / 2.2046));
            Constants.currentUserActivitySensorSettings.setWeightPound(weightInFloat);
        } else {
            float weightInFloat = 0.0f;
            try {
                weightInFloat = df.parse(etAS87SettingsWeight.getText().toString()).floatValue();
            } catch (Exception ex) {
                App.error(TAG, "updateActivitySensorSettings:2", ex);
                log.error("updateActivitySensorSettings:2", ex);
            }
            Constants.currentUserActivitySensorSettings.setWeightKg(weightInFloat);
            Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(weightInFloat, true));
        }

        // Recomputed after the weight is set because it uses getWeightKg (693 × kg − 4500).
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) ((693 * Constants.currentUserActivitySensorSettings.getWeightKg()) - 4500));

        try {
            Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg()));
        } catch (Exception ex) {
            App.error(TAG, "updateActivitySensorSettings:3", ex);
            log.error(TAG + "_" + "updateActivitySensorSettings:3", ex);
        }


        // Sleep is read back from the edit text, which the sleep dialog's Set handler or loadData
        // filled.
        Constants.currentUserActivitySensorSettings.setGoalSleep(Utilities.convertTimeIntoMinutes(etAS87SettingsTargetSleep.getText().toString()));
        // In steps mode the calorie goal is reset to the BMR rounded up to the next hundred; in
        // calorie mode the chosen calorie string becomes the goal. The goal unit stored is the
        // enum value matching the mode.
        if (counter == 1) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
            Constants.currentUserActivitySensorSettings.setCalorieGoal(((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100);
        } else if (counter == 2) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
            Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }
        // Flags that the targets changed, for other code that reads this global.
        Constants.isActivitySensorTargetUpdate = true;
    }

    /**
     * Handles request code 5 by logging each permission's result. A denied camera permission for
     * which no rationale should be shown gets an alert with only an OK button. Other request codes
     * go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        log.debug(TAG + " Permission Granted: " + permissions[i]);
                        App.debug("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        log.debug(TAG + " Permission Denied: " + permissions[i]);
                        App.debug("Permissions", "Permission Denied: " + permissions[i]);
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
                                builder.setMessage(getResources().getString(R.string.permissionDenied_message_camera));
                                builder.setPositiveButton(R.string.Common_btn_Ok, null);
                                builder.setCancelable(false);
                                final AlertDialog dialog = builder.create();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        log.debug(TAG + " camera permission enable dialog display");
                                        App.debug(TAG, "camera permission enable dialog display");
                                    }
                                });
                                show(TAG, dialog);
                            }
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Backs out of this screen when a connection-status broadcast reports a disconnect and the
     * matching service also reports the watch as not connected. A missing "Connection_Status"
     * extra defaults to false and counts as disconnected.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            App.debug("onReceive : " + action);
            final boolean connectionStatus = intent.getBooleanExtra("Connection_Status", false);
            if (!connectionStatus && (("com.dalnenor.bleapi.AS97Service.AS97_connection_status".equals(action) && !AS97Service.AnalogWatchConnected) || ("com.dalnenor.bleapi.AS87Service.AS87_connection_status".equals(action) && !AS87Service.AnalogWatchConnected))) {
                activity.onBackPressed();
            }
        }
    };

    /**
     * Registers the GATT receiver for as long as the fragment is resumed. AS87 uses its own filter
     * and every other watch uses the AS97 filter. From API 33 the overload that takes a flag is
     * used with RECEIVER_NOT_EXPORTED.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, currentSelectedWatch.equalsIgnoreCase("AS87") ? AS87Service.makeGattUpdateIntentFilter() : AS97Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, currentSelectedWatch.equalsIgnoreCase("AS87") ? AS87Service.makeGattUpdateIntentFilter() : AS97Service.makeGattUpdateIntentFilter());
        }
        // Passes this fragment, which holds the @Subscribe method onAS99DisconnectDevice, to
        // bleForActivity.initRegisterForNotifications.
        if (activity.bleForActivity != null) {
            activity.bleForActivity.initRegisterForNotifications(AS87ActivitySettingsFragment.this);
        }
    }

    /**
     * Pairs with the registration in onResume, so each resume registration is undone by the next
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * On an AS99 disconnect event, pops fragments back to the device setting screen when an AS99
     * MAC address is stored, and otherwise back to device selection. Without bleForActivity it
     * only logs which piece was absent.
     */
    @Subscribe
    public void onAS99DisconnectDevice(AS99DisconnectDevice as99DisconnectDevice) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, "onAS99DeviceDisconnect", "received " + activity, false);
        if (activity.bleForActivity != null) {
            activity.bleForActivity.removeFrgTillFrgName((Constants.currentUserAsDeviceSettingsForAS99 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress())) ? DeviceSettingScreenFragment.TAG : DeviceSelectionFragment.TAG, bndArgs);
        } else {
            log.info(TAG + " onAS99DisconnectDevice-" + (activity != null ? (activity.bleForActivity != null ? "" : "bleForActivity not found") : "activity not found"));
        }
    }

    @Override
    public void postInitViews() {

    }
}
