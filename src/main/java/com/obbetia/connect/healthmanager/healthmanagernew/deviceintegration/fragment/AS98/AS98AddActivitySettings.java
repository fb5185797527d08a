/*
 * Lets the user review an AS98 wrist device's activity settings (step or calorie goal, sleep
 * target, stride length, weight) and one named weekday alarm, then saves them and writes them to
 * the device through AS98ScannerService. Pressing Next starts a chain in which each step is a
 * small AsyncTask that starts the service with an Intent; the service's broadcast, caught by
 * mGattUpdateReceiver, starts the next task. The order is time, time format, personal info,
 * distance unit, goal, heart rate, alarm, move alarm and vibration signal, and the last
 * acknowledgement stores the connection in preferences and opens the activity overview. Settings
 * live in the shared Constants objects and in the database via SettingsDataHelper, while the seven
 * weekday flags are static and reset in onDestroyView. The receiver is registered only between
 * onResume and onPause.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForAS98;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS98;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.HeartRate;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.AS98_Daily_Data;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS98AddActivitySettings extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnTimeSetListener, On24HourTimeSetListener {
    /**
     * Used as the logger name, as the tag passed to show and dismiss for every dialog, and by the
     * toolbar back arrow, which checks through isCurrentFragment that this fragment is on top.
     */
    private static final String TAG = "AS98AddActivitySettings";
    private final Logger log = LoggerFactory.getLogger(AS98AddActivitySettings.TAG);
    /**
     * Host activity; getInstance sets it and initVariables overwrites it with getActivity(), after
     * which it is used for dialogs, starting services and registering the receiver.
     */
    private HMBaseViewBindingActivity activity;
    private LinearLayout layoutGoalSleep, layoutGoalSteps;
    /**
     * etwakeup holds the alarm name, etAlarmTime shows the alarm time with an AM/PM suffix in
     * 12-hour mode, and etWalk shows the stride length.
     */
    private HMEditText etAlarmTime, etGoalSteps = null, etTargetSleep, etWalk = null, etWeight, etwakeup;
    private SettingsDataHelper settingsDataHelper = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Preference store named "isDeviceAS95". It receives the per-slot alarm keys written by
     * AS98_setAlarm and the isAS98Alarm flag, which this class sets to true before
     * settings-database calls and usually back to false after the reads.
     */
    private HMSharedPreferences sharedPreferencesForAlarm = null;
    /**
     * Labels for the unit picker of the target dialog; index 0 is steps and index 1 calories,
     * matching counter minus one.
     */
    private String[] stepsUnit = null;
    private HMSwitchButton swAlarm;
    /**
     * Seven weekday toggles; their text color shows the selection, while the state itself is kept
     * in the static isSunday to isSaturday flags.
     */
    HMTextView btn_Friday, btn_Monday, btn_Saturday, btn_Sunday, btn_Thursday, btn_Tuesday, btn_Wednesday;
    private HMButton btnNext;

    /**
     * The three pickers of the target dialog: step values, calorie values, and the unit label that
     * switches between them.
     */
    private NumberPicker stepsNumberPicker = null;
    private NumberPicker calorieNumberPicker = null;
    private NumberPicker textNumberPicker = null;


    /**
     * Hour and minute pickers of the sleep dialog; the sleepHourChange and sleepMinuteChange
     * listeners read both.
     */
    private NumberPicker numberPicker = null;
    private NumberPicker decimalPicker = null;
    private String centimeterDisplayUnit = "";
    private Dialog dialog = null;
    private Dialog alertDialog = null;
    /**
     * Kept as strings, but the step and calorie values are passed to Integer.parseInt when the
     * dialog opens and when settings are saved, so they must hold plain integers such as "8000".
     */
    private String mTargetStepValue = "";
    private String mTargetCalorieValue = "";
    private String mTargetSleepValue = "";
    /**
     * Goal mode: 1 for steps, 2 for calories. setInitialData derives it as getGoalUnit() plus one;
     * any other value selects neither branch in the target dialog or in
     * updateActivitySensorSettings.
     */
    private int counter = 0;
    /**
     * 1 while the stride dialog shows centimeters, 2 while it shows feet and inches; the Set
     * button and valueCMChange branch on it.
     */
    private int heightPickerStatus = 1;
    /**
     * Working stride values shared by the pickers, so one unit can be converted into the other
     * when the dialog is built.
     */
    private int calculatedCM = 0;
    private int calculatedFeet = 0;
    private int calculatedInch = 0;
    /**
     * mCmFeetPicker holds centimeters or feet, mInchPicker holds inches and is hidden in metric
     * mode, and mCmInchPicker only shows a single unit label.
     */
    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    /**
     * Pieces of the alarm time built by the two-argument onTimeSet; mHr and mMin are zero-padded
     * to two digits.
     */
    private String mMeridian;
    private NumberPicker mInchPicker = null;
    private String mHr;
    private String mMin;
    private int mHourDifference = 0;
    private String mFeet = "";
    /**
     * Display arrays built by getArrayWithSteps; a picker's index selects the string at the same
     * position.
     */
    private String[] targetSleepHourDisplayValues;
    private String[] targetSleepMinuteDisplayValues;
    private String[] targetStepsDisplayValues;
    private String[] targetCalorieDisplayValues;
    /**
     * mCm is parsed as the stride in centimeters by updateActivitySensorSettings; setInitialData
     * starts it at the stored stride, so saving without opening the stride dialog keeps the old
     * value.
     */
    private String mCm = "";
    private String mInch = "";
    /**
     * Locale decimal separator from resources; only its first character is used when weight text
     * is parsed.
     */
    private String separator = "";

    private float userWeight = 0;
    /**
     * Event bus created on the first call to getNotificationInstance and, being static, kept for
     * the whole process.
     */
    private static Bus mNotification;
    /**
     * Step goal range 1000 to 20000 in steps of 1000, giving 20 picker entries with indices 0 to
     * 19.
     */
    private static final int GOAL_STEP_MAX_VALUE = 20000;
    private static final int GOAL_STEP_MIN_VALUE = 1000;

    private static final int TARGET_CALORIE_MAX_VALUE = 9000;
    /**
     * Lower calorie bound, recomputed from the user's BMR rounded up to the next hundred: for a
     * BMR of 1437, (1437 + 99) / 100 * 100 gives 1500. It stays 0 while no BMR is known, and being
     * static it carries over between instances.
     */
    private static int TARGET_CALORIE_MIN_VALUE;

    /**
     * Sleep target range 5 to 14 hours (10 entries) and 0 to 50 minutes in steps of 10 (6
     * entries).
     */
    private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
    private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
    private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
    private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;

    private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;

    private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;

    private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1;
    private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10;
    /**
     * Stride range of the metric picker, 20 to 250 cm; the imperial clamps in valueCMChange and
     * valueInchChange keep feet and inches inside about the same range.
     */
    private static final int START_CM = 20;
    private static final int END_CM = 250;

    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Returns the static bus, creating it on the first call with ThreadEnforcer.ANY so posts from
     * any thread are accepted.
     */
    public static Bus getNotificationInstance() {
        if (mNotification == null) {
            mNotification = new Bus(ThreadEnforcer.ANY);
        }
        return mNotification;
    }

    private boolean isUpdateRecord = false;
    /**
     * Gate for updateSettingsAndWriteOnDevice: the database save runs only while this is true.
     */
    private boolean isValueChange = false;
    /**
     * Selected alarm weekdays. They are public and static, so they survive across instances until
     * onDestroyView clears them; every weekday list built here puts them in Sunday-first order.
     */
    public static boolean isMonday = false, isTuesday = false, isWednesday = false, isThursday = false, isFriday = false, isSaturday = false, isSunday = false;
    private ArrayList<String> arrDays;
    protected int startDayOfWeek = Constants.FIRST_DAY_OF_WEEK;


    /**
     * AM/PM labels from getAmPmStrings(); index 0 is used as AM and index 1 as PM when the alarm
     * time is formatted.
     */
    private String[] meridianFormat, meridianFormat1;
    /**
     * References to the chain tasks, kept so onDestroyView can pass them to destroyAsync.
     */
    private AS98_PersonalInfo as98_personalInfo;
    private AS98_setTimeFormat as98_setTimeFormat;
    private AS98_setGoalSteps as98_setGoalSteps;
    private AS98_Distance_Unit as98_distance_unit;
    private AS98_setAlarm as98_setAlarm;
    private AS98_setHeartRate_Settings as98_setHeartRate_settings;
    private AS98_sendMotorVibrationSignal as98_sendMotorVibrationSignal;
    private AS98_getMoveAlarm as98_getMoveAlarm;

    private AS98_setTime as98_setTime;

    /**
     * Type value for which the three-argument onTimeSet leaves the alarm field untouched.
     */
    private final String SLEEP = "Sleep";
    private float inchVal;
    /**
     * Set when the service reports a lost connection; onBackPressed then skips saving, clearing
     * the connection keys and disconnecting.
     */
    boolean isDeviceDisconnectBackPress = false;


    /**
     * Creates the fragment and keeps the given activity, which initVariables later replaces with
     * getActivity().
     */
    public static AS98AddActivitySettings getInstance(HMBaseViewBindingActivity activity, Object data, boolean isOnboarding) {
        AS98AddActivitySettings frg = new AS98AddActivitySettings();
        frg.activity = activity;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_as95_add_activity_settings, container, false);
    }

    @Override
    public void initViews(View view) {
        // Looks up every view of the layout; etwakeup, the seven day labels and swAlarm form the
        // alarm section, and the edit fields open pickers from onClick.
        etwakeup = (HMEditText) view.findViewById(R.id.etwakeup);
        etGoalSteps = (HMEditText) view.findViewById(R.id.etGoalSteps);
        etWalk = (HMEditText) view.findViewById(R.id.etWalk);
        etTargetSleep = (HMEditText) view.findViewById(R.id.etTargetSleep);
        layoutGoalSteps = (LinearLayout) findViewById(R.id.layoutGoalSteps);
        layoutGoalSleep = (LinearLayout) findViewById(R.id.layoutGoalSleep);
        // Order matters: index 0 is steps and index 1 calories, as textNumberPicker and counter
        // expect.
        stepsUnit = new String[]{getResources().getString(R.string.TargetSettings_Picker_Steps), getResources().getString(R.string.ActivityDataList_Calories)};
        etWeight = (HMEditText) view.findViewById(R.id.etWeight);
        etAlarmTime = (HMEditText) view.findViewById(R.id.etAlarmTime);
        btn_Sunday = (HMTextView) view.findViewById(R.id.btn_sunday);
        btn_Monday = (HMTextView) view.findViewById(R.id.btn_monday);
        btn_Tuesday = (HMTextView) view.findViewById(R.id.btn_tuesday);
        btn_Wednesday = (HMTextView) view.findViewById(R.id.btn_wednesday);
        btn_Thursday = (HMTextView) view.findViewById(R.id.btn_thursday);
        btn_Friday = (HMTextView) view.findViewById(R.id.btn_friday);
        btn_Saturday = (HMTextView) view.findViewById(R.id.btn_saturday);
        btnNext = (HMButton) view.findViewById(R.id.btnNext);
        swAlarm = (HMSwitchButton) view.findViewById(R.id.swAlarm);

    }

    @Override
    public void initVariables() {
        // Casts the host, stores it in activity within the same expression, and opens
        // "ConnectionPreferences", whose AS98 keys clearPreferences removes and the final chain
        // broadcast writes.
        sharedPreferences = (activity = ((HMBaseViewBindingActivity) getActivity())).getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = new HMSharedPreferences(activity, "isDeviceAS95");
        settingsDataHelper = new SettingsDataHelper(activity);

        // Read once here because updateActivitySensorSettings builds its weight parser from the
        // first character.
        separator = getResources().getString(R.string.Common_separator_groupingDecimal);
        // Replaced in loadData by Constants.getDaysOfWeek().
        arrDays = new ArrayList<String>();
    }

    @Override
    public boolean onBackPressed() {

        // Unless the device already disconnected, the back press saves the screen values, removes
        // the stored AS98 connection and asks the scanner service to disconnect, before the base
        // class handles navigation; saving runs before the keys are cleared.
        if (!isDeviceDisconnectBackPress) {
            updateSettingsAndWriteOnDevice();
            clearPreferences();
            disconnetDevice();

        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The weekday flags are static, so they are cleared here; otherwise the next instance
        // would start with the old selection.
        isMonday = false;
        isTuesday = false;
        isWednesday = false;
        isThursday = false;
        isFriday = false;
        isSaturday = false;
        isSunday = false;
        // Every task reference is handed to the base class, including tasks never started, whose
        // fields are still null.
        destroyAsync(as98_setAlarm, as98_setGoalSteps, as98_distance_unit, as98_personalInfo, as98_setHeartRate_settings, as98_setTimeFormat, as98_setTime, as98_sendMotorVibrationSignal, as98_getMoveAlarm);
        super.onDestroyView();
    }

    /**
     * Starts the scanner service with the disconnectService extra; startService returns at once,
     * so this method does not wait for the disconnect.
     */
    private void disconnetDevice() {
        Intent WatchService = new Intent(activity, AS98ScannerService.class);
        WatchService.putExtra("disconnectService", true);
        activity.startService(WatchService);
    }


    /**
     * Removes the remembered AS98 name and addresses (putString with null removes a key) and
     * resets the added flags; commit writes synchronously before the service is told to
     * disconnect.
     */
    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS98", null);
            editor.putString("LastConnectedDeviceMacAS98", null);
            editor.putString("as98_MACAdress", null);
            editor.putBoolean("as98Added", false);
            editor.putBoolean("isAS98Added", false);
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.commit();
        }
    }

    @Override
    public void postInitViews() {

        // Configures the host toolbar for this screen with the alarm title and the settings label;
        // the meaning of each flag belongs to ToolbarBottomMenuControl.
        activity.ToolbarBottomMenuControl(activity, "AS98AddActivitySettings",
                getResources().getString(R.string.AS87_lbl_Alarm),
                false, false, false,
                true, false, true, true, getResources().getString(R.string.AS95Activity_lbl_Settings), false, false, "");
    }

    @Override
    public void addListeners() {
        // Every click, including the host's toolbar back arrow, goes to onClick; only the alarm
        // switch goes to onCheckedChanged.
        activity.ivToolbarBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btn_Sunday.setOnClickListener(this);
        btn_Monday.setOnClickListener(this);
        btn_Tuesday.setOnClickListener(this);
        btn_Wednesday.setOnClickListener(this);
        btn_Thursday.setOnClickListener(this);
        btn_Friday.setOnClickListener(this);
        btn_Saturday.setOnClickListener(this);
        etGoalSteps.setOnClickListener(this);
        etTargetSleep.setOnClickListener(this);
        etWalk.setOnClickListener(this);
        etWeight.setOnClickListener(this);
        etAlarmTime.setOnClickListener(this);
        swAlarm.setOnCheckedChangeListener(this);
        // Rejects a whole inserted chunk if any character in it is neither a letter, a digit nor a
        // space: returning "" drops the input and returning null keeps it. Pasting "Wake-up"
        // inserts nothing because of the hyphen.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) &&
                            !Character.isSpace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // The name is also capped at 13 characters.
        etwakeup.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(13)});
        // Any edit to the alarm name switches the alarm on, which also sets isAlarmset through
        // onCheckedChanged.
        etwakeup.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                swAlarm.setChecked(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editText) {
                swAlarm.setChecked(true);
            }
        });
    }

    /**
     * Builds picker labels from below up to beyond in fixed steps; size is (beyond - below) / step
     * + 1, so (20000, 1000, 1000) yields 20 strings "1000" to "20000". If below exceeds beyond by
     * one step the array is empty, and by two or more steps the size is negative and the
     * allocation throws NegativeArraySizeException.
     */
    private String[] getArrayWithSteps(int beyond, int below, int step) {
        int size = ((beyond - below) / step) + 1;
        String[] display = new String[size];
        for (int i = 0; i < size; i++) {
            display[i] = String.valueOf(below + (i * step));
        }
        return display;
    }


    /**
     * Leaves the settings screen after the chain: closes the progress dialog, marks the next BLE
     * operation as a dashboard scan, sets isFromAs98ActivitySettings and opens the activity
     * overview. Inside DashboardActivity the overview fragment is pushed with selectedWatch in its
     * bundle; from any other host a new DashboardActivity is started with the openMeasurement
     * extra instead.
     */
    public void syncDeviceData(String selectedWatch) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismiss(TAG + " syncDeviceData", mProgressDialog);
        }
        if (handler != null) {

            handler.removeCallbacks(null);
        }
        Bundle bundle = new Bundle();
        bundle.putString("selectedWatch", selectedWatch);
        BleConstants.currentAS98Operation = Enumeration.AS98Watch.DashboardScan.getValue();
        Constants.isFromAs98ActivitySettings = true;
        if (activity instanceof DashboardActivity) {
            activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity,
                    OverviewActivityMeasurementFragment.getInstance((DashboardActivity) activity, false, null),
                    OverviewActivityGraphFragment.getInstance(),
                    OverviewActivityDataFragment.getInstance()), OverviewActivityMeasurementFragment.TAG, bundle);
        } else {
            Intent bundleIntent = null;
            bundleIntent = DashboardActivity.getInstance(UserActivity.getInstance());
            bundleIntent.putExtra("openMeasurement", Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit());

            activity.startActivityWithAnimation(bundleIntent);
        }
    }


    /**
     * Fills the screen from Constants.currentUserActivitySensorSettings and prepares the picker
     * arrays; that object must be set, since only the first check guards against null.
     */
    private void setInitialData() {
        if (Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getBMR() != 0) {
            // Rounds the BMR up to the next hundred, as described at TARGET_CALORIE_MIN_VALUE.
            TARGET_CALORIE_MIN_VALUE = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
        }
        targetStepsDisplayValues = getArrayWithSteps(GOAL_STEP_MAX_VALUE, GOAL_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
        // Built after the bound above, so the calorie picker starts at the rounded BMR.
        targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

        targetSleepMinuteDisplayValues = getArrayWithSteps(TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE, TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
        targetSleepHourDisplayValues = getArrayWithSteps(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE, TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
        centimeterDisplayUnit = getString(R.string.PersonalInfo_CentimeterDisplayUnit);
        // A stored unit of 0 gives counter 1 (steps) and 1 gives counter 2 (calories).
        counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;
        // A calorie goal of zero or below the minimum is replaced by the minimum and written back;
        // with a minimum of 1500 a stored 1200 becomes 1500, while 2300 is kept.
        if (TARGET_CALORIE_MIN_VALUE <= Constants.currentUserActivitySensorSettings.getCalorieGoal() && Constants.currentUserActivitySensorSettings.getCalorieGoal() != 0) {
            mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
        } else {
            mTargetCalorieValue = String.valueOf(TARGET_CALORIE_MIN_VALUE);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }
        mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
        // Sleep goal in minutes converted to text that showTargetSleepDialog later parses with the
        // pattern HH:mm.
        mTargetSleepValue = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);
        if (counter == 1) {
            etGoalSteps.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
        } else if (counter == 2) {
            etGoalSteps.setTextWithSuffix(mTargetCalorieValue, getString(R.string.ActivityDataList_Calories));
        }
        etTargetSleep.setTextWithSuffix(mTargetSleepValue, getString(R.string.TargetSettings_Picker_Hours));
        // In imperial format the stride is written as feet, unit, space, inches, unit;
        // showHeightDialog parses this layout back.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt()) + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString(R.string.PersonalInfo_InchesDisplayUnit));
        } else {

            etWalk.setTextWithSuffix(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()), centimeterDisplayUnit);

        }

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            // Weight is rounded to one decimal and then shown as a whole number: 154.36 lb becomes
            // 154.4 and is displayed as 154.
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightPound() * 10) / 10.0);
            etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Unit_lb));
        } else {
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightKg() * 10) / 10.0);
            etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Unit_Kg));
        }


        // Five default alarm slots, all off at "00:00 "; only the first feeds the switch and the
        // time field. The trailing space matches the 24-hour pattern "HH:mm " used elsewhere.
        List<ASAlarmTimeForAS98> alarmTimeList = new ArrayList<>();

        ASAlarmTimeForAS98 alarmtime = new ASAlarmTimeForAS98();
        alarmtime.setStatus(false);
        alarmtime.setTime("00:00 ");
        ASAlarmTimeForAS98 alarmtime2 = new ASAlarmTimeForAS98();
        alarmtime2.setStatus(false);
        alarmtime2.setTime("00:00 ");
        ASAlarmTimeForAS98 alarmtime3 = new ASAlarmTimeForAS98();
        alarmtime3.setStatus(false);
        alarmtime3.setTime("00:00 ");
        ASAlarmTimeForAS98 alarmtime4 = new ASAlarmTimeForAS98();
        alarmtime4.setStatus(false);
        alarmtime4.setTime("00:00 ");
        ASAlarmTimeForAS98 alarmtime5 = new ASAlarmTimeForAS98();
        alarmtime5.setStatus(false);
        alarmtime5.setTime("00:00 ");
        alarmTimeList.add(alarmtime);
        alarmTimeList.add(alarmtime2);
        alarmTimeList.add(alarmtime3);
        alarmTimeList.add(alarmtime4);
        alarmTimeList.add(alarmtime5);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date();
        ASAlarmTimeForAS98 alarmTime = alarmTimeList.get(0);
        // SimpleDateFormat.parse reads from the start and ignores the trailing space, so "00:00 "
        // gives midnight; on failure date stays the current time.
        try {
            date = timeFormat.parse(alarmTime.getTime());
        } catch (ParseException e) {
            App.error(TAG, "setInitialData", e);
            log.error(TAG + "_setInitialData ", e);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.HOUR, 0);
        String timeFomrat = Constants.TIME_FORMAT.startsWith("24-hours") ? "HH:mm " : "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFomrat, Locale.getDefault());

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
        symbols.setAmPmStrings(meridianFormat);
        sdf.setDateFormatSymbols(symbols);

        // The first slot is off, so the switch starts unchecked, which also sets isAlarmset to
        // false.
        boolean isAlarmOn = alarmTime.isStatus();

        swAlarm.setChecked(isAlarmOn);
        Calendar tempCal = Calendar.getInstance();
        String timeFomrat1 = Constants.TIME_FORMAT.startsWith("24-hours") ? "HH:mm " : "hh:mm a";
        SimpleDateFormat sdf1 = new SimpleDateFormat(timeFomrat1, Locale.getDefault());

        DateFormatSymbols symbols1 = new DateFormatSymbols(Locale.getDefault());
        meridianFormat1 = getAmPmStrings();
        symbols1.setAmPmStrings(meridianFormat1);
        sdf1.setDateFormatSymbols(symbols1);
        // getDate turns "00:00 " into a time-only Date in the active format; the field shows it
        // without the meridian and takes the label from getCurrentMeridianInTimeFormat as its
        // suffix.
        Date initTime = getDate(alarmTime.getTime());
        etAlarmTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(initTime), getCurrentMeridianInTimeFormat(initTime));
        // Seeds mCm so a save without opening the stride dialog writes back the stored stride.
        mCm = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM());

    }

    @Override
    public void loadData() {
        // Hides the goal layouts, fills the goal fields from stored goal JSON or the current
        // member values, and labels the weekday buttons; setInitialData then rewrites the goal and
        // sleep fields from the activity sensor settings, and the host is finally asked for
        // permissions.
        layoutGoalSteps.setVisibility(View.GONE);
        layoutGoalSleep.setVisibility(View.GONE);
        GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
        GoalSettings goalSleepSettings = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.SleepClass.getValue());

        // The goal is a JSON string whose "StepsGoal" feeds the steps field; a malformed string is
        // logged and leaves the field unchanged.
        if (goalSettings != null && !TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 0) {
            try {
                JSONObject json = new JSONObject(goalSettings.getGoal());
                etGoalSteps.setTextWithSuffix(json.getString("StepsGoal"), getString(R.string.TargetSettings_Picker_Steps));
            } catch (JSONException e) {
                App.error(TAG, "loadData:1", e);
                log.error(TAG + "_loadData:1", e);
            }
        } else {
            etGoalSteps.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
        }

        // "SleepGoal" holds minutes, which are converted to hours text for the field.
        if (goalSleepSettings != null && !TextUtils.isEmpty(goalSleepSettings.getGoal()) && goalSleepSettings.getGoal().length() > 0) {
            try {
                JSONObject json = new JSONObject(goalSleepSettings.getGoal());
                etTargetSleep.setTextWithSuffix(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Integer.parseInt(json.getString("SleepGoal")), false), getString(R.string.TargetSettings_Picker_Hours));
            } catch (JSONException e) {
                App.error(TAG, "loadData:2", e);
                log.error(TAG + "_loadData:2 ", e);
            }
        } else {
            etTargetSleep.setTextWithSuffix(mTargetSleepValue, getString(R.string.TargetSettings_Picker_Hours));
        }
        /*Initialize Array*/
        arrDays = Constants.getDaysOfWeek();

        // getDaysOfWeek must return seven labels in Sunday-first order, matching the button order
        // and the weekday lists built later.
        btn_Sunday.setText(arrDays.get(0).toString());
        btn_Monday.setText(arrDays.get(1).toString());
        btn_Tuesday.setText(arrDays.get(2).toString());
        btn_Wednesday.setText(arrDays.get(3).toString());
        btn_Thursday.setText(arrDays.get(4).toString());
        btn_Friday.setText(arrDays.get(5).toString());
        btn_Saturday.setText(arrDays.get(6).toString());


        setInitialData();
        activity.requestMultiplePermissions(false);

    }

    @Override
    public void onClick(View v) {

        // Day labels toggle their static flag, recolor (primary when selected, grey when not) and
        // resync the switch; the switch statement below then handles the remaining views, where
        // day ids match no case.
        if (v.getId() == R.id.btn_sunday) {
            if (isSunday) {
                isSunday = false;
                btn_Sunday.setTextColor(getResources().getColor(R.color.grey2_d));
            } else {
                isSunday = true;
                btn_Sunday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_monday) {
            if (isMonday) {
                isMonday = false;
                btn_Monday.setTextColor(getResources().getColor(R.color.grey2_d));
            } else {
                isMonday = true;
                btn_Monday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_tuesday) {
            if (isTuesday) {
                isTuesday = false;
                btn_Tuesday.setTextColor(getResources().getColor(R.color.grey2_d));
            } else {
                isTuesday = true;
                btn_Tuesday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_wednesday) {
            if (isWednesday) {
                isWednesday = false;
                btn_Wednesday.setTextColor(getResources().getColor(R.color.grey2_d));
            } else {
                isWednesday = true;
                btn_Wednesday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_thursday) {
            if (isThursday) {
                isThursday = false;
                btn_Thursday.setTextColor(getResources().getColor(R.color.grey2_d));
            } else {
                isThursday = true;
                btn_Thursday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_friday) {
            if (isFriday) {
                isFriday = false;
                btn_Friday.setTextColor(getResources().getColor(R.color.grey2_d));
            } else {
                isFriday = true;
                btn_Friday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_saturday) {
            if (isSaturday) {
                isSaturday = false;
                btn_Saturday.setTextColor(getResources().getColor(R.color.grey2_d));
            } else {
                isSaturday = true;
                btn_Saturday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            CheckAlarmSet();
        }
        switch (v.getId()) {
            case R.id.btnNext:
                // The name may contain only ASCII letters, digits, underscore, dot and space, and
                // may be empty. The input filter accepts any Unicode letter, so a name such as
                // "Réveil" can be typed but fails here and shows the validation dialog.
                if (etwakeup.getText().toString().matches("[0-9a-zA-Z_. ]*")) {
                    // An active alarm needs at least one weekday. Otherwise the progress dialog
                    // appears, the settings are saved if changed, and AS98_setTime starts the
                    // device write chain that mGattUpdateReceiver continues.
                    if (swAlarm != null &&
                            swAlarm.isChecked() && !isMonday && !isTuesday && !isWednesday && !isThursday && !isFriday && !isSaturday && !isSunday) {
                        showErrors(getResources().getString(R.string.Activity_lbl_AlarmDayValidation));
                    } else {
                        showProgressDialogWithHandler();
                        updateSettingsAndWriteOnDevice();
                        Constants.isGotoActivity = true;
                        as98_setTime = new AS98_setTime();
                        as98_setTime.execute();

                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(R.string.Validations_RequireFieldMessage);
                    alertDialogBuilder.setMessage(getResources().getString(R.string.AS95ActivitySetting_dialog_AlarmNameValidation));
                    alertDialogBuilder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg0) {
                            dismiss(TAG, dialogInterface);

                        }
                    });
                    show(TAG, alertDialogBuilder.create());
                }
                break;
            case R.id.etWalk:
                showHeightDialog();
                break;

            case R.id.etGoalSteps:
                showTargetStepDialog(GOAL_STEP_MIN_VALUE, GOAL_STEP_MAX_VALUE, etGoalSteps);

                break;
            case R.id.etTargetSleep:
                showTargetSleepDialog(etTargetSleep);
                break;
            case R.id.etWeight:
                showWeightDialog();
                break;
            case R.id.ivToolbarBack:
                // The toolbar arrow belongs to the host, so it acts only while this fragment is
                // the current one.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.etAlarmTime: {
                // The picked time is written by setTimeOnView, and picking a time also switches
                // the alarm on.
                setTimeFromDialog(etAlarmTime, true, new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        setTimeOnView(hour, minute, etAlarmTime, true, true);
                        swAlarm.setChecked(true);// i.e. status true
                    }
                });
                break;
            }
        }
    }

    /**
     * The switch follows the weekday selection: selecting any day turns it on and clearing the
     * last day turns it off.
     */
    private void CheckAlarmSet() {
        swAlarm.setChecked(isSunday || isMonday || isTuesday || isWednesday || isThursday || isFriday || isSaturday);
    }

    /**
     * Stores the device's movement-reminder window in the AS98 device settings, with remind
     * minutes and target steps from Constants and times from the broadcast extras. Single-digit
     * values get a leading zero and a fixed date, so "7" and "5" become "0001-01-01 07:05:00". Any
     * exception, such as a null extra making parseInt throw, ends the method without further
     * writes.
     */
    protected void insertMoveAlarmData(String sh, String sm, String eh, String em, boolean status) {
        try {
            MoveAlarm moveAlarm = new MoveAlarm();
            moveAlarm.setActivityPeriodRemindMinutes(Constants.RemindMinuteAS98);
            moveAlarm.setActivityPeriodTargetSteps(Constants.stepDefaultAS98);
            moveAlarm.setStatus(status);
            int startDateHur = Integer.parseInt(sh);
            String sHour = startDateHur < 10 ? "0" + sh : "" + sh;
            int sMin = Integer.parseInt(sm);
            String sMinute = sMin < 10 ? "0" + sm : "" + sm;

            moveAlarm.setStartDate("0001-01-01 " + sHour + ":" + sMinute + ":00");

            int endDateHur = Integer.parseInt(eh);
            String eHour = endDateHur < 10 ? "0" + eh : "" + eh;
            int eMin = Integer.parseInt(em);
            String eMinute = eMin < 10 ? "0" + em : "" + em;

            moveAlarm.setEndDate("0001-01-01 " + eHour + ":" + eMinute + ":00");

            // Only for the AS98: the in-memory settings always take the new value, but the
            // database is updated only if a row already exists, after which the settings are
            // reloaded from it.
            if (Constants.currentActivityDeviceId == com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue()) {
                Constants.currentUserAsDeviceSettingsForAS98.setMoveAlarm(moveAlarm);
                // isAS98Alarm is set to true around each settings-database call and back to false
                // after the reads, as in the other database methods here.
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                if (asDeviceSettings != null) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                    log.debug(TAG + " updateASDeviceSettings from insertMoveAlarmData() : ");
                    App.debug(TAG + " updateASDeviceSettings from insertMoveAlarmData() : ");
                    int isAS98KeyValueAddUpdateSucceed = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
                    if (isAS98KeyValueAddUpdateSucceed > 0) {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                        Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    }
                }

            }

        } catch (Exception ex) {

        }

    }

    private ProgressDialog mProgressDialog = null;
    /**
     * Drives the device write chain: each action from AS98ScannerService names the step that just
     * finished and starts the next task. Activity data and connection-status actions are handled
     * along the way, and the vibration acknowledgement ends the chain.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + "_onReceive : " + action);
            App.debug(TAG, "onReceive : " + action);
            // Time written; the next step sends the 12/24-hour format.
            if ("com.dalnenor.bleapi.AS98ScannerService.as98_settime".equals(action)) {
                as98_setTimeFormat = new AS98_setTimeFormat();
                as98_setTimeFormat.execute();
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_settimeformat".equals(action)) {
                as98_personalInfo = new AS98_PersonalInfo();
                as98_personalInfo.execute();
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_setPersonalInfo".equals(action)) {
                as98_distance_unit = new AS98_Distance_Unit();
                as98_distance_unit.execute();
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_setDistanceUnit".equals(action)) {
                as98_setGoalSteps = new AS98_setGoalSteps();
                as98_setGoalSteps.execute();
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_getTotalActivityData".equals(action)
                    || "com.dalnenor.bleapi.AS98ScannerService.as98_getCurrentDayActivityData".equals(action)) {
                // Activity data from the device: unless a resync is in progress, the "steps" extra
                // is a JSON list of daily records that Utilities.parseAS98Data stores and counts,
                // and the count, 0 without the extra, is shown in a toast.
                if (!Constants.isResyncInvoked) {
                    int stepCount = 0;
                    String endOfTransferDailyData = intent.getStringExtra("steps");
                    if (endOfTransferDailyData != null) {
                        Gson gson = new Gson();
                        List<AS98_Daily_Data> dailyDataList = gson.fromJson(endOfTransferDailyData, new TypeToken<List<AS98_Daily_Data>>() {
                        }.getType());
                        stepCount = Utilities.parseAS98Data(dailyDataList, context);
                    }
                    HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(stepCount, Enumeration.DeviceClassesName.ActivitySensorClass);
                }

            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_setGoal".equals(action)) {
                // Goal written; the next step prepares the heart-rate settings, which may first
                // register the device in the database.
                as98_setHeartRate_settings = new AS98_setHeartRate_Settings();
                as98_setHeartRate_settings.execute();
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_write_heartrate_success".equals(action)) {
                // Heart-rate write confirmed: the screen values are saved, the heart-rate zones
                // are stored from the values AS98_setHeartRate_Settings sent, the alarm text is
                // normalized and the alarm is built for the device.
                updateSettings();
                // restHeartRate and maxLimit were filled by AS98_setHeartRate_Settings, and the
                // five zone percentages repeat the ones it sent.
                insertHeartRateSettings(restHeartRate, maxLimit, 50, 60, 70, 80, 90);
                // In 24-hour mode the default text "00:00 " is replaced by "00:00"; in 12-hour
                // mode "12:00 " is replaced by "12:00" with the first meridian label, AM, as
                // suffix.
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm ", Locale.getDefault());
                    if (etAlarmTime.getText().toString().equals("00:00 "))
                        etAlarmTime.setText("00:00");
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    SimpleDateFormat format1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    DateFormatSymbols symbols1 = new DateFormatSymbols(Locale.getDefault());
                    meridianFormat = getAmPmStrings();
                    symbols1.setAmPmStrings(meridianFormat);
                    format1.setDateFormatSymbols(symbols1);
                    if (etAlarmTime.getText().toString().equals("12:00 "))
                        etAlarmTime.setTextWithSuffix("12:00", " " + meridianFormat[0]);
                }


                ASAlarmForAS98 asAlarmForAS98 = new ASAlarmForAS98();
                ASAlarmTimeForAS98 asAlarmTimeForAS98 = new ASAlarmTimeForAS98();
                // An empty name is sent as "Wake Up".
                asAlarmTimeForAS98.setAlarmName(etwakeup.getValue().equals("") ? "Wake Up" : etwakeup.getValue());
                asAlarmTimeForAS98.setStatus(swAlarm.isChecked());
                // The trimmed value part is split at ':', so "07:30" gives "07" and "30"; the
                // minute part is used unchanged.
                String[] timeArr = etAlarmTime.getValue().trim().split(":");
                String time = timeArr[0];
                String time1 = "";

                // Only the literal suffix "PM" shifts the hour by 12. For example, "07:30" with
                // "PM" becomes "19:30", while "12:30" with "PM" stays "12:30". Any other suffix
                // keeps the hour as shown, except 12, which becomes "00".
                if (Constants.TIME_FORMAT.equals("12-hours")) {
                    String strAlarmTimeIn12HourFormat = etAlarmTime.getSuffixValue();
                    if (strAlarmTimeIn12HourFormat.equals("PM")) {
                        time1 = String.valueOf(Integer.parseInt(time) % 12 + 12);
                        time = time1;
                    } else if (Integer.parseInt(time) == 12) {
                        time = "00";
                    }
                }

                asAlarmTimeForAS98.setTime(time + ":" + timeArr[1]);
                // One flag per weekday, Sunday first, 1 for selected and 0 otherwise; selecting
                // only Monday and Friday gives [0,1,0,0,0,1,0].
                ArrayList<Integer> daysOfWeek = new ArrayList<>();
                daysOfWeek.add(isSunday ? 1 : 0);
                daysOfWeek.add(isMonday ? 1 : 0);
                daysOfWeek.add(isTuesday ? 1 : 0);
                daysOfWeek.add(isWednesday ? 1 : 0);
                daysOfWeek.add(isThursday ? 1 : 0);
                daysOfWeek.add(isFriday ? 1 : 0);
                daysOfWeek.add(isSaturday ? 1 : 0);

                asAlarmTimeForAS98.setWeekday(daysOfWeek);
                // Five slots in total: the screen's alarm first and four default objects after it.
                ArrayList<ASAlarmTimeForAS98> asAlarmTimeForAS98List = new ArrayList<>();
                asAlarmTimeForAS98List.add(asAlarmTimeForAS98);
                asAlarmTimeForAS98List.add(new ASAlarmTimeForAS98());
                asAlarmTimeForAS98List.add(new ASAlarmTimeForAS98());
                asAlarmTimeForAS98List.add(new ASAlarmTimeForAS98());
                asAlarmTimeForAS98List.add(new ASAlarmTimeForAS98());
                asAlarmForAS98.setAlarms(asAlarmTimeForAS98List);
                // AS98_setAlarm reads the alarm from this shared settings object in onPostExecute.
                Constants.currentUserAsDeviceSettingsForAS98.setAlarmForAS98(asAlarmForAS98);
                // isAlarmset mirrors the switch through onCheckedChanged.
                as98_setAlarm = new AS98_setAlarm(asAlarmTimeForAS98.getAlarmName(), asAlarmTimeForAS98.getTime(), isAlarmset ? 1 : 0);
                as98_setAlarm.execute();


            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_setalarm".equals(action)) {
                // Alarm written; the next step reads the movement-reminder settings from the
                // device.
                as98_getMoveAlarm = new AS98_getMoveAlarm();
                as98_getMoveAlarm.execute();

            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_get_move_alarm_data".equals(action)) {
                // Move-alarm values from the device are saved locally, then a vibration signal is
                // requested.
                String moveAlarm_startHour = intent.getStringExtra("moveAlarm_startHour");
                String moveAlarm_startMinute = intent.getStringExtra("moveAlarm_startMinute");
                String moveAlarm_endHour = intent.getStringExtra("moveAlarm_endHour");
                String moveAlarm_endMinute = intent.getStringExtra("moveAlarm_endMinute");
                boolean moveAlarm_status = intent.getBooleanExtra("moveAlarm_status", false);
                insertMoveAlarmData(moveAlarm_startHour, moveAlarm_startMinute, moveAlarm_endHour, moveAlarm_endMinute, moveAlarm_status);
                as98_sendMotorVibrationSignal = new AS98_sendMotorVibrationSignal();
                as98_sendMotorVibrationSignal.execute();
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_send_motor_vibration_signal".equals(action)) {
                // Last step: the progress dialog closes, the connected device address is saved as
                // the AS98 connection, the back-press flags are reset, the cockpit gains the
                // activity, sleep and pulse categories, and the activity overview opens.
                if (mProgressDialog != null &&
                        mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                // The address is read from the service's static GATT connection, which must still
                // be set at this point.
                String DeviceId = AS98ScannerService.mBluetoothGatt.getDevice().getAddress();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("LastConnectedDeviceNameAS98", "AS98");
                editor.putLong("LastConnectionTimeStampAS98", (new Date()).getTime());
                editor.putString("LastConnectedDeviceMacAS98", DeviceId);
                editor.putBoolean("ConnectionStatusAS98", true);
                editor.putString("as98_MACAdress", DeviceId);
                editor.putBoolean("isAS98Added", true);
                editor.commit();
                Constants.isBackpressed = false;
                Constants.isAS87Backpressed = false;
                Constants.isAS97Backpressed = false;
                CockpitFragment.updateCockpitDeviceCategory(activity, Enumeration.DeviceClassesName.ActivitySensorClass.getValue(),
                        Enumeration.DeviceClassesName.SleepClass.getValue(), Enumeration.DeviceClassesName.PulseClass.getValue());
                Constants.isGotoActivity = true;
                syncDeviceData("AS98");


            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_connection_status".equals(action)) {
                // A lost connection sets isDeviceDisconnectBackPress before triggering back, so
                // onBackPressed skips the save and disconnect steps.
                boolean connectionStatus = intent.getBooleanExtra("Connection_Status", false);

                if (!connectionStatus) {
                    isDeviceDisconnectBackPress = true;
                    activity.onBackPressed();
                }
            }
        }
    };
    private Handler handler = null;


    /**
     * Shows a non-cancelable "please wait" dialog for the chain and posts a 120000 ms (two-minute)
     * runnable on a lazily created Handler; that runnable dismisses the dialog held in
     * progressDialog if it is still showing. mProgressDialog is created once, reused, and shown
     * only if not already visible.
     */
    private void showProgressDialogWithHandler() {
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG + " showProgressDialog", progressDialog);
                }
                handler.removeCallbacks(null);
            }
        }, 120000);

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
        }
        mProgressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
        mProgressDialog.setCancelable(false);

        if (!mProgressDialog.isShowing()) {
            show(TAG, mProgressDialog);
        }
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // fragment is resumed, so chain broadcasts sent while paused are not received.
        super.onResume();
        BroadcastRegister();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProgressDialog != null &&
                mProgressDialog.isShowing()) {
            dismiss(TAG + "onPause", mProgressDialog);
        }

        if (handler != null) {
            handler.removeCallbacks(null);
        }
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    private void BroadcastRegister() {
        // From Android 13 (API 33) the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter());
        }
    }


    /**
     * Nothing happens in the background: onPostExecute, on the main thread, copies the alarm slots
     * into sharedPreferencesForAlarm and starts the service with the AS98_setAlarm flag, the
     * intent carrying no alarm data itself.
     */
    private class AS98_setAlarm extends AsyncTask<Void, Void, Void> {
        String alarmTxt1;
        int isStatus;
        String alarmTime1;

        public AS98_setAlarm(String alarmTxt1, String alarmTime1, int isStatus) {
            this.alarmTxt1 = alarmTxt1;
            this.alarmTime1 = alarmTime1;
            this.isStatus = isStatus;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Passes when the settings exist and the MAC address is null or non-empty; only an
            // empty address skips the write.
            if (Constants.currentUserAsDeviceSettingsForAS98 != null && (Constants.currentUserAsDeviceSettingsForAS98 != null
                    && (Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() == null
                    || !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")))) {
                try {
                    ASAlarmForAS98 asAlarmForAS98 = Constants.currentUserAsDeviceSettingsForAS98.getAlarmForAS98();
                    if (asAlarmForAS98 != null && asAlarmForAS98.getAlarms() != null) {
                        final Intent AS98ServiceExtra = new Intent(activity, AS98ScannerService.class);

                        AS98ServiceExtra.putExtra("AS98_setAlarm", true);
                        // Keys are numbered from 1 by slot l + 1 and weekday k + 1, so Monday of
                        // the first alarm is stored as "AS98_Alarm1_week_day2"; slots without a
                        // weekday list get no day keys.
                        for (int l = 0; l < asAlarmForAS98.getAlarms().size(); l++) {
                            sharedPreferencesForAlarm.putString("AS98_Alarm" + (l + 1) + "_name", asAlarmForAS98.getAlarms().get(l).getAlarmName());

                            sharedPreferencesForAlarm.putBoolean("AS98_Alarm" + (l + 1) + "_status", asAlarmForAS98.getAlarms().get(l).isStatus());

                            sharedPreferencesForAlarm.putString("AS98_Alarm" + (l + 1) + "_time", asAlarmForAS98.getAlarms().get(l).getTime());
                            if (asAlarmForAS98.getAlarms().get(l).getWeekday() != null) {
                                for (int k = 0; k < asAlarmForAS98.getAlarms().get(l).getWeekday().size(); k++) {
                                    sharedPreferencesForAlarm.putInt("AS98_Alarm" + (l + 1) + "_week_day" + (k + 1), asAlarmForAS98.getAlarms().get(l).getWeekday().get(k));
                                }
                            }

                        }
                        log.error(TAG + "_AS98ServiceExtra");
                        activity.startService(AS98ServiceExtra);
                    }

                } catch (Exception e) {
                    App.error(TAG, "asAlarmForAS98-getAlarm or getWeekday", e);
                    log.error(TAG + " asAlarmForAS98-getAlarm or getWeekday", e);

                }


            }


        }
    }

    /**
     * Mirrors swAlarm, set in onCheckedChanged, and sent as 1 or 0 to AS98_setAlarm.
     */
    private boolean isAlarmset = false;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {

            case R.id.swAlarm:
                isAlarmset = b;
                break;


        }
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {

        // Writes a picked 24-hour time to the alarm field. In 24-hour mode it shows "HH:mm " with
        // a trailing space; in 12-hour mode hours 13 to 23 lose 12 and take PM, 0 becomes 12 AM,
        // 12 stays 12 PM and 1 to 11 are AM, so 0:05 shows "12:05" AM and 15:40 "03:40" PM. Only
        // the 12-hour branch switches the alarm on, and exceptions are logged.
        try {
            mHr = hourOfDay + "";
            mMin = minute + "";

            // Padding depends on length, so 7 becomes "07" and 12 stays "12".
            if (mHr.length() != 2) {
                mHr = "0" + mHr;
            }

            if (mMin.length() != 2) {
                mMin = "0" + mMin;
            }

            if (Constants.TIME_FORMAT.equals("24-hours")) {
                etAlarmTime.setText(mHr + ":" + mMin + " ");
            } else {
                mMeridian = "";

                if (hourOfDay > 12) {
                    hourOfDay = hourOfDay - 12;
                    mMeridian = meridianFormat[1];


                } else if (hourOfDay == 0) {
                    hourOfDay = hourOfDay + 12;
                    mMeridian = meridianFormat[0];

                } else if (hourOfDay == 12) {
                    mMeridian = meridianFormat[1];

                } else {

                    mMeridian = meridianFormat[0];

                }

                mHr = hourOfDay + "";
                mMin = minute + "";

                if (mHr.length() != 2) {
                    mHr = "0" + mHr;
                }

                if (mMin.length() != 2) {
                    mMin = "0" + mMin;
                }


                etAlarmTime.setTextWithSuffix(mHr + ":" + mMin, mMeridian);
                swAlarm.setChecked(true);
            }

        } catch (Exception e) {
            App.error(TAG, "onTimeSet", e);
            log.error(TAG + "_onTimeSet", e);
        }
    }

    @Override
    public void onTimeSet(int hours, int minutes, String type) {
        // Writes hours and minutes zero-padded as "HH:mm" without suffix or trailing space unless
        // type is "Sleep"; 6 and 5 give "06:05".
        String mHr = String.valueOf(hours);
        String mMin = String.valueOf(minutes);

        if (mHr.length() != 2) {
            mHr = "0" + mHr;
        }

        if (mMin.length() != 2) {
            mMin = "0" + mMin;
        }
        if (!type.equals(SLEEP)) {
            etAlarmTime.setText(mHr + ":" + mMin);
        }
    }

    private void showTargetSleepDialog(HMEditText editText) {
        // Opens the sleep-target picker with hours 5 to 14 and minutes 0 to 50 in steps of ten.
        // The current target is parsed with "HH:mm" and mapped to indices, so "07:30" selects hour
        // index 2 and minute index 3; text that fails to parse falls back to the current time. Set
        // converts the choice to total minutes, 7 h 30 giving 450.
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date initTime = new Date();
        try {
            initTime = sdf.parse(mTargetSleepValue);
        } catch (ParseException e) {
            App.error(TAG, "showTargetSleepDialog", e);
            log.error("showTargetSleepDialog", e);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initTime);

        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(TARGET_SLEEP_HOUR_MAX_VALUE - TARGET_SLEEP_HOUR_MIN_VALUE);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);

        numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
        // The index is hours minus 5; an hour outside 5 to 14 gives an index outside 0 to 9, which
        // NumberPicker clamps to the nearest end because wrapping is off.
        numberPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY) - TARGET_SLEEP_HOUR_MIN_VALUE);
        numberPicker.setOnValueChangedListener(sleepHourChange);
        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue(TARGET_SLEEP_MINUTE_MAX_VALUE / TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
        decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        decimalPicker.setWrapSelectorWheel(false);

        decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
        // Minutes are divided by 10 with rounding down, so 45 minutes selects index 4 (40).
        decimalPicker.setValue(calendar.get(Calendar.MINUTE) / 10);
        decimalPicker.setOnValueChangedListener(sleepMinuteChange);

        buttonSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Picker values are indices into the display arrays, so the labels are parsed back
                // into numbers.
                int nHour = Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()]);
                int nMinute = Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]);
                int totalMinute = nHour * 60 + nMinute;

                mTargetSleepValue = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(totalMinute, true);

                // The field text is built with setText as value, space and hours label, not with
                // setTextWithSuffix as in setInitialData.
                editText.setText(mTargetSleepValue + " " + getString(R.string.TargetSettings_Picker_Hours));
                dismiss(TAG, dialog);

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);

    }

    /**
     * Keeps 14 hours as the longest target: while the hour picker is at index 9 (14 h), any minute
     * change is reset to 0.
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
     * Moving the hour picker to index 9 (14 h) resets the minutes to 0, so 14:00 cannot be
     * exceeded.
     */
    public final NumberPicker.OnValueChangeListener sleepHourChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (newVal == 9) {
                decimalPicker.setValue(0);
            }
        }
    };

    private void showWeightDialog() {
        // Opens the weight picker. The field text is split at the first '.' or, failing that, the
        // first ',' into whole and fractional parts, so "72,5" gives 72 and 5 and "72" gives 72
        // and 0; both parts go to parseInt, so any other character makes it throw. The ranges come
        // from integer resources for kilograms or pounds.
        int beforePoint = 0;
        int afterPoint = 0;

        String weight = etWeight.getText().toString();

        if (weight.contains(".")) {
            int position = weight.indexOf(".");

            String beforeDot = weight.substring(0, position);
            String afterDot = weight.substring(position + 1);

            beforePoint = Integer.parseInt(beforeDot);
            afterPoint = Integer.parseInt(afterDot);

        } else if (weight.contains(",")) {
            int position = weight.indexOf(",");

            String beforeDot = weight.substring(0, position);
            String afterDot = weight.substring(position + 1);

            beforePoint = Integer.parseInt(beforeDot);
            afterPoint = Integer.parseInt(afterDot);

        } else {

            beforePoint = Integer.parseInt(weight);

        }

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            showDoubleNumberPickerDialog(
                    getResources().getInteger(R.integer.numberPicker_AS95_minimumValueKG),
                    getResources().getInteger(R.integer.numberPicker_AS95_maximumValueKG),
                    getResources().getInteger(R.integer.decimalPicker_minimumValue),
                    getResources().getInteger(R.integer.decimalPicker_maximumValue),
                    beforePoint, afterPoint, etWeight, decimalFormatForOnePrecision);

        } else {

            showDoubleNumberPickerDialog(
                    getResources().getInteger(R.integer.numberPicker_AS95_minimumValuePound),
                    getResources().getInteger(R.integer.numberPicker_AS95_maximumValuePound),
                    getResources().getInteger(R.integer.decimalPicker_minimumValue),
                    getResources().getInteger(R.integer.decimalPicker_maximumValue),
                    beforePoint, afterPoint, etWeight, decimalFormatForOnePrecision);
        }

    }

    /**
     * Shows the stride length picker, in centimeters for metric or in feet and inches for imperial format.
     */
    private void showHeightDialog() {
        // Builds the stride dialog; the mode helpers set ranges and convert the working values,
        // then the branch below sets the shown value from the field text.
        alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        Button buttonSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);
        mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            showHeightPickerForImperial();

        } else {
            showHeightPickerForMetric();
        }

        activity.setDividerColor(mCmFeetPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mCmInchPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mInchPicker, getResources().getColor(R.color.ilink_orange));
        if (!Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
            params.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(params);
            mCmInchPicker.setLayoutParams(params);
            mCmFeetPicker.setMinValue(START_CM);
            mCmFeetPicker.setMaxValue(END_CM);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);
            // In metric mode the value comes from the field without its unit, replacing the one
            // computed by showHeightPickerForMetric.
            calculatedCM = Integer.parseInt(etWalk.getValueTrim());
            mCmFeetPicker.setValue(calculatedCM);
            mCmInchPicker.setValue(0);


        } else {
            mCmFeetPicker.setMinValue(0);
            mCmFeetPicker.setMaxValue(8);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);
            mInchPicker.setVisibility(LinearLayout.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);
            String buttonText1 = etWalk.getText().toString();
            // Finds the feet and inch unit labels in text laid out as setInitialData writes it;
            // the feet value is everything before the feet unit.
            int indexCM = buttonText1.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
            int indexInch = buttonText1.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));

            String heightCM = "", heightInch;


            if (indexCM != -1) {
                heightCM = buttonText1.substring(0, indexCM);
                calculatedFeet = Integer.parseInt(heightCM);
            }
            mCmFeetPicker.setValue(Integer.parseInt(heightCM));

            if (indexInch != -1) {
                // The inches start two characters after the feet unit begins, which covers a
                // one-character unit followed by the space setInitialData inserts.
                heightInch = buttonText1.substring(indexCM + 2, indexInch);
                calculatedInch = Integer.parseInt(heightInch);
            } else {
                heightInch = heightCM;
            }
            mInchPicker.setValue(Integer.parseInt(heightInch));
            mCmInchPicker.setValue(1);

        }

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Metric: the centimeter value is kept in mCm, the source used by
                // updateActivitySensorSettings, and shown with the centimeter unit.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    mFeet = String.valueOf((int) (mCmFeetPicker.getValue() / 30.48));
                    float inchVal = (float) (Constants.HeightCM * 0.3937008);
                    mInch = String.valueOf((int) Math.round(((inchVal / 12.0) - Constants.HeightFeet) * 12));
                    etWalk.setTextWithSuffix(String.valueOf(mCmFeetPicker.getValue()), getString(R.string.PersonalInfo_CentimeterDisplayUnit));
                } else if (heightPickerStatus == 2) {


                    // Imperial: feet and inches become total inches and then centimeters; 2 ft 4
                    // in is 28 in, times 2.54 gives 71.12, stored as "71".
                    mFeet = String.valueOf(mCmFeetPicker.getValue());
                    mInch = String.valueOf(mInchPicker.getValue());
                    int totalHeight = (mCmFeetPicker.getValue() * 12) + mInchPicker.getValue();
                    mCm = String.valueOf(Math.round(totalHeight * 2.54));
                    etWalk.setText(mCmFeetPicker.getValue() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + mInchPicker.getValue() + getString(R.string.PersonalInfo_InchesDisplayUnit));

                }
                dismiss(TAG, alertDialog);

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss(TAG, alertDialog);
            }
        });

        show(TAG, alertDialog);
    }

    /**
     * Metric mode stores the new centimeters. Imperial mode stores the feet and pulls the inches
     * into range: 0 ft needs at least 8 in (8 × 2.54 ≈ 20 cm, START_CM) and 8 ft allows at most 2
     * in (98 × 2.54 ≈ 249 cm, just under END_CM).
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
                    mInchPicker.setValue(8);
                } else if (calculatedFeet == 8 && calculatedInch > 2) {
                    calculatedInch = 2;
                    mInchPicker.setValue(2);
                }
            }
        }
    };

    /**
     * Shows the picker in centimeters: mInchPicker is hidden and mCmFeetPicker
     * selects centimeters up to 250 cm.
     *
     * @return void
     */
    private void showHeightPickerForMetric() {
        // Hides the inch picker, shows one centimeter label and converts the working feet and
        // inches to centimeters; 5 ft 0 in gives 60 × 2.54 = 152.4, rounded to 152. The top
        // imperial value 8 ft 2 in maps to END_CM (250) instead of 249.
        heightPickerStatus = 1;
        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(LinearLayout.GONE);
        mCmFeetPicker.setMinValue(START_CM);
        mCmFeetPicker.setMaxValue(END_CM);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);
        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_CentimeterUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);
        if (calculatedFeet == 8 && calculatedInch == 2) {
            calculatedCM = END_CM;
        } else {
            calculatedCM = (int) Math.round((calculatedFeet * 12 + calculatedInch) * 2.54);
        }

        mCmFeetPicker.setValue(calculatedCM);
        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);

    }

    /**
     * Keeps inches within the same bounds as valueCMChange: with 0 ft the minimum is 8 in and with
     * 8 ft the maximum is 2 in, and the picker is moved to the bound when the choice goes past it.
     */
    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (calculatedFeet == 0 && newVal < 8) {
                calculatedInch = 8;
                mInchPicker.setValue(8);

            } else if (calculatedFeet == 8 && newVal > 2) {
                calculatedInch = 2;
                mInchPicker.setValue(2);
            } else {
                calculatedInch = newVal;
            }

        }
    };


    /**
     * Shows the picker in feet and inches: mInchPicker is visible and the pickers
     * select up to 8 feet and 11 inch (max).
     *
     * @return void
     */
    private void showHeightPickerForImperial() {
        // Shows feet 0 to 8 and inches 0 to 11 and converts the working centimeters: feet are
        // truncated from cm / 30.48 and the remainder is rounded to inches. For 71 cm, 71 / 30.48
        // ≈ 2.33 gives 2 ft, and 27.95 inches in total leave 3.95, rounded to 4 in.
        heightPickerStatus = 2;
        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(LinearLayout.VISIBLE);
        mInchPicker.setOnValueChangedListener(valueInchChange);
        mCmFeetPicker.setMinValue(0);
        mCmFeetPicker.setMaxValue(8);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);
        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_FeetUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);
        calculatedFeet = (int) (calculatedCM / 30.48);
        inchVal = (float) (calculatedCM * 0.3937008);

        calculatedInch = (int) Math.round(((inchVal / 12.0) - calculatedFeet) * 12);


        // Avoid showing 12 inches; roll over into the next foot
        if (calculatedInch == 12) {
            // For 60 cm the rounding yields 1 ft and 11.62 in, rounded to 12, which becomes 2 ft 0
            // in here.
            calculatedFeet++;
            calculatedInch = 0;
        }
        mInchPicker.setValue(calculatedInch);
        mCmFeetPicker.setValue(calculatedFeet);

        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mInchPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);

    }

    /**
     * Sends the user profile: gender 1 when Constants.Gender is 1 and 0 otherwise, age from
     * Utilities.getAge, height in centimeters, and weight and stride rounded to whole kilograms
     * and centimeters. onPreExecute clears the intent, doInBackground builds it, and onPostExecute
     * starts the service on the main thread only if an intent was built; AS98_setTime,
     * AS98_setTimeFormat, AS98_Distance_Unit, AS98_setGoalSteps, AS98_setHeartRate_Settings,
     * AS98_getMoveAlarm and AS98_sendMotorVibrationSignal follow the same pattern.
     */
    private class AS98_PersonalInfo extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_PersonalInfo", true);
            WatchService.putExtra(AS98ScannerService.GENDER, Constants.Gender == 1 ? 1 : 0);
            WatchService.putExtra(AS98ScannerService.AGE, com.obbetia.connect.healthmanager.core.util.Utilities.getAge());
            WatchService.putExtra(AS98ScannerService.HEIGHT, Constants.HeightCM);
            WatchService.putExtra(AS98ScannerService.WEIGHT, Math.round(Constants.currentUserActivitySensorSettings.getWeightKg()));
            WatchService.putExtra(AS98ScannerService.STEP_LENGTH, Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM()));


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }


        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    /**
     * First step of the chain; the service's as98_settime broadcast leads the receiver to the
     * time-format step.
     */
    private class AS98_setTime extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_setTime", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }

        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    private class AS98_setTimeFormat extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_setTimeFormat", true);
            // 1 for a 24-hour setting, 0 otherwise.
            WatchService.putExtra("AS98_TimeFormat", Constants.TIME_FORMAT.startsWith("24") ? 1 : 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }
        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    private class AS98_Distance_Unit extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_Distance_Unit", true);
            // 1 for imperial, 0 for any other format.
            WatchService.putExtra("Unit_Distance", Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? 1 : 0);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }

        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    private class AS98_setGoalSteps extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_GoalSteps", true);
            // The goal type is fixed at 0 and the value is the step target, also when calories are
            // selected on screen; parseInt requires mTargetStepValue to hold an integer.
            WatchService.putExtra("AS98_GoalType", 0);
            WatchService.putExtra("AS98_GoalValue", Integer.parseInt(mTargetStepValue));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }


        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }


    /**
     * Prepares the heart-rate write and, when needed, registers the device first: a null or empty
     * MAC address runs addAS98ToDatabase, which stores the connected address. The write is then
     * built when the settings exist and the address is null or non-empty. When the settings object
     * is null neither happens, no intent is built and the service is not started.
     */
    private class AS98_setHeartRate_Settings extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {
            if (Constants.currentUserAsDeviceSettingsForAS98 != null && (Constants.currentUserAsDeviceSettingsForAS98 == null
                    || Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() == null
                    || Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals(""))) {
                addAS98ToDatabase();
            } else {
                log.debug(TAG + " AS98 AS98_setHeartRate_Settings MACAddress: " + (Constants.currentUserAsDeviceSettingsForAS98 != null ? Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() : "currentUserAsDeviceSettingsForAS98 is null"));
                App.debug("AS98 AS98_setHeartRate_Settings MACAddress: " + (Constants.currentUserAsDeviceSettingsForAS98 != null ? Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() : "currentUserAsDeviceSettingsForAS98 is null"));
            }

            if (Constants.currentUserAsDeviceSettingsForAS98 != null && (Constants.currentUserAsDeviceSettingsForAS98 == null
                    || Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() == null
                    || !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals(""))) {


                log.debug(TAG + " AS98 : set Heart Rate Vibration Zone");
                App.debug("AS98 : set Heart Rate Vibration Zone");
                // Maximum heart rate is 220 minus age, so age 40 gives 180, and the resting rate
                // is fixed at 60; both stay in fields for the receiver's insertHeartRateSettings
                // call.
                maxLimit = 220 - com.obbetia.connect.healthmanager.core.util.Utilities.getAge();

                WatchService = new Intent(activity, AS98ScannerService.class);
                restHeartRate = 60;


                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                WatchService.putExtra("AS98_set_heart_rate_setting_details", true);

                WatchService.putExtra("maxHeartRateLimit", maxLimit);
                WatchService.putExtra("RestHeartRate", restHeartRate);
                // Zone thresholds as percentages, 50 to 90 in steps of 10, matching the ones
                // passed to insertHeartRateSettings.
                WatchService.putExtra("HeartRateData", 50);

                WatchService.putExtra("FatBurning", 60);
                WatchService.putExtra("Aerobic", 70);
                WatchService.putExtra("SteadyState", 80);
                WatchService.putExtra("Anaerobic", 90);

            } else {
                log.debug(TAG + " AS98 : not set Heart Rate Vibration Zone MACAddress: " + (Constants.currentUserAsDeviceSettingsForAS98 != null ? Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() : "currentUserAsDeviceSettingsForAS98 is null"));
                App.debug("AS98 : not set Heart Rate Vibration Zone MACAddress: " + (Constants.currentUserAsDeviceSettingsForAS98 != null ? Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() : "currentUserAsDeviceSettingsForAS98 is null"));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }

        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    /**
     * Written by the heart-rate task and read in the receiver; restHeartRate stays 0 until that
     * task builds its intent.
     */
    public int restHeartRate;
    public int maxLimit = 0;


    /**
     * Stores the heart-rate profile: the *Hex setters get the raw percentages and maximum, the
     * others beats per minute computed as rest plus that percentage of the reserve (max - rest).
     * With rest 60 and max 180 the reserve is 120, giving 120, 132, 144, 156 and 168 for zones 1
     * to 5.
     */
    private void insertHeartRateSettings(int restHR, int maxHR, int zone1, int zone2, int zone3, int zone4, int zone5) {

        HeartRate heartRate = new HeartRate();
        heartRate.setAerobicHex(zone3);
        heartRate.setAnaerobicHex(zone5);
        heartRate.setFatBurnHex(zone2);
        heartRate.setHeartRateZoneHex(zone1);
        heartRate.setMaxHeartRateHex(maxHR);
        heartRate.setRestHeartRateHex(restHR);
        heartRate.setSteadyStateHex(zone4);

        double onePercentHR = (maxHR - restHR);
        int zone1HR = (int) Math.round((onePercentHR * zone1 / 100.0)) + restHR;
        int zone2HR = (int) Math.round((onePercentHR * zone2 / 100.0)) + restHR;
        int zone3HR = (int) Math.round((onePercentHR * zone3 / 100.0)) + restHR;
        int zone4HR = (int) Math.round((onePercentHR * zone4 / 100.0)) + restHR;
        int zone5HR = (int) Math.round((onePercentHR * zone5 / 100.0)) + restHR;

        heartRate.setRestHeartRate(restHR);
        heartRate.setAerobic(zone3HR);
        heartRate.setAnaerobic(zone5HR);
        heartRate.setMaxHeartRate(maxHR);
        heartRate.setFatBurn(zone2HR);
        heartRate.setSteadyState(zone4HR);
        heartRate.setHeartRateZone(zone1HR);
        // Only for the AS98: the profile goes into the in-memory device settings and an existing
        // row is updated; if that update changes no row, the settings are inserted as a new AS98
        // row for the user and reloaded by the returned id.
        if (Constants.currentActivityDeviceId == com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue()) {
            Constants.currentUserAsDeviceSettingsForAS98.setHeartRate(heartRate);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            // A row whose heart rate is an empty string is left untouched.
            if (asDeviceSettings != null && (asDeviceSettings.getHeartRate() == null || !asDeviceSettings.getHeartRate().equals(""))) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                log.debug(TAG + " updateASDeviceSettings from insertHeartRateSettings() : ");
                App.debug(TAG + " updateASDeviceSettings from insertHeartRateSettings() : ");
                int isAS98KeyValueAddUpdateSucceed = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
                if (isAS98KeyValueAddUpdateSucceed > 0) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                } else {
                    Constants.currentUserAsDeviceSettingsForAS98.setUserId(Constants.USER_ID);
                    Constants.currentUserAsDeviceSettingsForAS98.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                    int asDeviceSettingId = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(asDeviceSettingId);
                }
            }
        }
        Constants.isActivitySensorTargetUpdate = true;


        // Saves the activity sensor settings only when their MAC address is exactly the empty
        // string.
        if (Constants.currentUserActivitySensorSettings.getMacAddress() != null && Constants.currentUserActivitySensorSettings.getMacAddress().equals("")) {
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
        }

    }

    protected void addAS98ToDatabase() {
        // Records the connected device: the address comes from the service's GATT connection; if
        // the user already has an AS98 settings row it is updated with the address, otherwise a
        // new row is inserted.
        String DeviceId = AS98ScannerService.mBluetoothGatt.getDevice().getAddress();
        log.debug(TAG + " addAS98ToDatabase AS98 Mac Address : " + DeviceId);
        App.debug("addAS98ToDatabase AS98 Mac Address : " + DeviceId);
        if (settingsDataHelper != null) {
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).apply();

            int as98KeyValueCount = settingsDataHelper.getASDeviceSettingsCount(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());

            if (as98KeyValueCount > 0) {
                updateAS98Details(DeviceId);
                return;
            }

        }
        insertAS98Details(DeviceId);


    }

    private void updateAS98Details(String DeviceId) {
        // Writes the address into the shared settings and updates the row; on success the settings
        // are reloaded from the database.
        Constants.currentUserAsDeviceSettingsForAS98.setMACAddress(DeviceId);
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
        log.debug(TAG + " updateASDeviceSettings from updateAS98Details which is from addAS98ToDatabase() : ");
        App.debug(TAG + " updateASDeviceSettings from updateAS98Details which is from addAS98ToDatabase() : ");
        int isAS98KeyValueAddUpdateSucceed = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
        if (isAS98KeyValueAddUpdateSucceed > 0) {
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();

        }
    }

    private void showTargetStepDialog(final int minValue, final int maxValue, final HMEditText editText) {

        // Opens the step-or-calorie target dialog, first rebuilding the calorie bound and labels
        // from the current BMR. Indices come from the values: 8000 steps gives (8000 - 1000) /
        // 1000 = 7, and 2300 calories with a 1500 minimum gives 8. The unit picker starts at
        // counter - 1 and only the picker for the current unit is visible.
        if (Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getBMR() != 0) {
            TARGET_CALORIE_MIN_VALUE = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
        }
        targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
        stepsNumberPicker.setMinValue(0);
        stepsNumberPicker.setMaxValue((maxValue - minValue) / TARGET_STEP_INCREEMENT_VALUE);
        stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        stepsNumberPicker.setWrapSelectorWheel(false);
        stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
        stepsNumberPicker.setOnValueChangedListener(valueStepChange);
        // mTargetStepValue must parse as an integer here.
        stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - minValue) / TARGET_STEP_INCREEMENT_VALUE);

        calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
        calorieNumberPicker.setMinValue(0);
        calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        calorieNumberPicker.setWrapSelectorWheel(false);
        calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
        calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);


        textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
        textNumberPicker.setMinValue(0);
        textNumberPicker.setMaxValue(stepsUnit.length - 1);
        textNumberPicker.setDisplayedValues(stepsUnit);
        textNumberPicker.setWrapSelectorWheel(false);
        textNumberPicker.setValue(counter - 1);
        textNumberPicker.setOnValueChangedListener(valueChangedStep);
        if (counter == 1) {
            calorieNumberPicker.setVisibility(android.widget.LinearLayout.GONE);
        } else if (counter == 2) {
            stepsNumberPicker.setVisibility(android.widget.LinearLayout.GONE);
        }

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set keeps what the listeners wrote: counter picks steps or calories, and a
                // calorie choice is also written to the activity sensor settings at once.
                if (counter == 1) {
                    mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
                    editText.setText(mTargetStepValue + " " + getString(R.string.TargetSettings_Picker_Steps));
                } else if (counter == 2) {
                    mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
                    Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
                    editText.setText(mTargetCalorieValue + " " + getString(R.string.ActivityDataList_Calories));
                }
                dismiss(TAG, dialog);
            }
        });

        // The listeners update counter and the two values while the user scrolls, so Cancel
        // restores the values captured when the dialog opened.
        final int savedCounter = counter;
        final String savedStepValue = mTargetStepValue;
        final String savedCalorieValue = mTargetCalorieValue;
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                counter = savedCounter;
                mTargetStepValue = savedStepValue;
                mTargetCalorieValue = savedCalorieValue;
                dismiss(TAG, dialog);
            }
        });

        show(TAG, dialog);

    }

    /**
     * Keeps the selected step target in mTargetStepValue.
     */
    public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Reads the picker again instead of using newVal; both give the same index, since this
            // listener is attached only to stepsNumberPicker.
            mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
        }
    };

    /**
     * Switches between the steps picker and the calories picker when the unit changes.
     */
    public final NumberPicker.OnValueChangeListener valueChangedStep = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Index 0 of the unit picker selects steps (counter 1) and index 1 calories (counter
            // 2); each switch reconfigures the now visible picker from the current target value.
            if (newVal == 0 && picker.getId() == textNumberPicker.getId()) {
                counter = 1;

                calorieNumberPicker.setVisibility(NumberPicker.GONE);
                stepsNumberPicker.setVisibility(NumberPicker.VISIBLE);
                stepsNumberPicker.setMinValue(0);
                stepsNumberPicker.setMaxValue((GOAL_STEP_MAX_VALUE - GOAL_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
                stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                stepsNumberPicker.setWrapSelectorWheel(false);
                stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
                stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - GOAL_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
                stepsNumberPicker.setOnValueChangedListener(valueStepChange);

            } else if (newVal == 1 && picker.getId() == textNumberPicker.getId()) {
                counter = 2;

                stepsNumberPicker.setVisibility(NumberPicker.GONE);
                calorieNumberPicker.setVisibility(NumberPicker.VISIBLE);
                calorieNumberPicker.setMinValue(0);
                calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
                calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                calorieNumberPicker.setWrapSelectorWheel(false);
                calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);

                calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
                calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
            }

        }
    };

    /**
     * Keeps the selected calorie target in mTargetCalorieValue.
     */
    public final NumberPicker.OnValueChangeListener valueCaloriesChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The index is mapped back through the label array, so with a 1500 minimum, index 8
            // stores "2300".
            mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);

        }
    };

    private void insertAS98Details(String deviceId) {
        // Creates the first AS98 settings row for the user: touch tone and notification on, the
        // given address, several notification options null, heart-rate vibration on, and the alarm
        // from the screen; on success the settings are reloaded. Exceptions, including a time that
        // fails to parse, are logged and nothing is inserted.
        String defaultTime = "00:00 ";
        Calendar myCalendar = Calendar.getInstance();
        SimpleDateFormat sdTime = null;

        if (Constants.TIME_FORMAT.startsWith("24")) {
            sdTime = getTimeFormatWithoutMeridian();
        } else {
            sdTime = getTimeFormatWithMeridian();
        }
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
        symbols.setAmPmStrings(meridianFormat);
        sdTime.setDateFormatSymbols(symbols);

        ASDeviceSettings asDeviceSettings = new ASDeviceSettings();

        try {
            asDeviceSettings.setUserId(Constants.USER_ID);
            asDeviceSettings.setTouchTone(true);
            asDeviceSettings.setNotification(true);
            asDeviceSettings.setMACAddress(deviceId);
            asDeviceSettings.setUnreadEmail(null);
            asDeviceSettings.setUnreadMessages(null);
            asDeviceSettings.setIncommingCall(null);
            asDeviceSettings.setPagingWatch(null);
            asDeviceSettings.setLinkLoss(null);

            ASAlarmForAS98 asAlarmForAS98 = new ASAlarmForAS98();
            ArrayList<ASAlarmTimeForAS98> asAlarmTimeForAS98 = new ArrayList<ASAlarmTimeForAS98>();
            ASAlarmTimeForAS98 asAlarmTimeForAS98_l1=new ASAlarmTimeForAS98();
            asAlarmTimeForAS98_l1.setStatus(swAlarm.isChecked());
            // The untouched default "00:00 " becomes "12:00 AM" in 12-hour mode; any other text is
            // joined with its suffix and parsed with the base-class format for the current mode.
            if (etAlarmTime.getText().toString().equals(defaultTime)) {
                defaultTime = Constants.TIME_FORMAT.startsWith("24") ? defaultTime : "12:00 AM";
            } else {
                defaultTime = etAlarmTime.getText().toString() + etAlarmTime.getSuffixValue();
            }
            myCalendar.setTime(sdTime.parse(defaultTime));
            // Hours and minutes are zero-padded, so 7:05 is stored as "07:05".
            String hourString = (myCalendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + myCalendar.get(Calendar.HOUR_OF_DAY);
            String minuutString = (myCalendar.get(Calendar.MINUTE) < 10 ? "0" : "") + myCalendar.get(Calendar.MINUTE);
            asAlarmTimeForAS98_l1.setTime(hourString + ":" + minuutString);
            asAlarmTimeForAS98_l1.setAlarmName(etwakeup.getText().toString());
            ArrayList<Integer> integerArrayList = new ArrayList<Integer>();
            integerArrayList.add(isSunday ? 1 : 0);
            integerArrayList.add(isMonday ? 1 : 0);
            integerArrayList.add(isTuesday ? 1 : 0);
            integerArrayList.add(isWednesday ? 1 : 0);
            integerArrayList.add(isThursday ? 1 : 0);
            integerArrayList.add(isFriday ? 1 : 0);
            integerArrayList.add(isSaturday ? 1 : 0);
            asAlarmTimeForAS98_l1.setWeekday(integerArrayList);


            // Five slots: the screen's alarm first, then one default object added four times, so
            // slots two to five share the same instance.
            asAlarmTimeForAS98.add(asAlarmTimeForAS98_l1);
            ASAlarmTimeForAS98 asAlarmTimeForAS98_l2_5=new ASAlarmTimeForAS98();
            asAlarmTimeForAS98.add(asAlarmTimeForAS98_l2_5);
            asAlarmTimeForAS98.add(asAlarmTimeForAS98_l2_5);
            asAlarmTimeForAS98.add(asAlarmTimeForAS98_l2_5);
            asAlarmTimeForAS98.add(asAlarmTimeForAS98_l2_5);

            asAlarmForAS98.setAlarms(asAlarmTimeForAS98);
            asDeviceSettings.setAlarmForAS98(asAlarmForAS98);
            asDeviceSettings.setIsNewRecord(true);
            asDeviceSettings.setIsDeleted(false);
            asDeviceSettings.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
            asDeviceSettings.setHRVibration(true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            log.debug(TAG + " insertASDeviceSettings from addAS98ToDatabase() : ");
            App.debug("insertASDeviceSettings from addAS98ToDatabase() : ");
            int as98KeyValueCount = settingsDataHelper.insertASDeviceSettings(asDeviceSettings, true);

            if (as98KeyValueCount > 0) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            }


        } catch (Exception e) {
            App.error(TAG, "insertAS98Details", e);
            log.error(TAG + "_insertAS98Details", e);

        }

    }

    //Update settings on data base
    private void updateSettings() {
        // Saves only when device settings with an address exist: recomputes and stores the
        // activity sensor settings, reloads the device settings, forces notification and
        // heart-rate vibration on (mirrored in preferences), stores those, and reloads both
        // objects from the database.
        if (Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null) {
            log.debug(TAG + " updateSettings");
            App.debug("updateSettings");
            updateActivitySensorSettings();
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            // The reload just above replaced the object, so these flags are set on the fresh copy
            // before it is written back.
            Constants.currentUserAsDeviceSettingsForAS98.setNotification(true);
            sharedPreferences.edit().putBoolean("isAs98Notificationenabled", true).commit();
            Constants.currentUserAsDeviceSettingsForAS98.setHRVibration(true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98HeartRateVibrationEnabled", true).commit();

            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            log.debug(TAG + " updateASDeviceSettings from updateSettings() : ");
            App.debug(TAG + " updateASDeviceSettings from updateSettings() : ");
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
        }
    }

    /*Update activity sensor settings (stride, weight, BMR, goals, alarm) from the values on screen*/
    private void updateActivitySensorSettings() {
        // Builds a "0.0" parser whose decimal separator is the first character of the separator
        // resource, so "72,5" parses when that character is ','.
        DecimalFormatSymbols decimalsymbol = new DecimalFormatSymbols(Locale.getDefault());
        decimalsymbol.setDecimalSeparator(separator.charAt(0));
        DecimalFormat df = new DecimalFormat("0.0", decimalsymbol);
        //Stride length in CM
        Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
        // Stride is converted to inches, rounded, then divided into feet: 71 cm × 0.3937008 =
        // 27.95, rounded to 28, / 12 = 2.333, giving 2 ft and round(0.333 × 12) = 4 in.
        float strideWalkInches = Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008) / 12f;
        Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) strideWalkInches);
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((strideWalkInches - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12f));
        float weightKG = 0;
        float weightPound = 0;
        // Checking Weight value for Metric or Imperial Format
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            //User Weight
            try {
                // DecimalFormat.parse reads a leading number and stops at the first other
                // character; if parsing fails the weight stays 0 and is saved as 0.
                weightPound = df.parse(etWeight.getText().toString()).floatValue();
            } catch (Exception e) {
                App.error(TAG, "updateActivitySensorSettings:1", e);
                log.error("updateActivitySensorSettings:1", e);
            }
            // Pounds to kilograms: 154 lb / 2.2046 ≈ 69.85 kg.
            weightKG = (float) (weightPound / 2.2046);
            Constants.currentUserActivitySensorSettings.setWeightKg(weightKG);
            Constants.currentUserActivitySensorSettings.setWeightPound(weightPound);
        } else {
            //User Weight
            try {
                weightKG = df.parse(etWeight.getText().toString()).floatValue();
            } catch (Exception e) {
                App.error(TAG, "updateActivitySensorSettings:2", e);
                log.error("updateActivitySensorSettings:2", e);
            }
            Constants.currentUserActivitySensorSettings.setWeightKg(weightKG);
            Constants.currentUserActivitySensorSettings.setWeightPound( (float) com.obbetia.connect.healthmanager.core.util.Utilities.convertKgToPound(weightKG, true));
        }
        // Derived from weight: 70 kg gives 70 × 693 − 4500 = 44010.
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) (Constants.currentUserActivitySensorSettings.getWeightKg() * 693f - 4500f));
        float BMR = 0;
        try {
            // BMR from weight; a failure is logged and the previous BMR stays.
            BMR = com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            Constants.currentUserActivitySensorSettings.setBMR((int) BMR);
        } catch (Exception e) {
            App.error(TAG, "updateActivitySensorSettings:3", e);
            log.error("updateActivitySensorSettings:3", e);
        }

        // Sleep goal in minutes from the sleep field text.
        Constants.currentUserActivitySensorSettings.setGoalSleep(com.obbetia.connect.healthmanager.core.util.Utilities.convertTimeIntoMinutes(etTargetSleep.getText().toString()));

        // Steps mode also resets the calorie goal to the BMR rounded up to the next hundred;
        // calories mode stores the chosen calorie target.
        if (counter == 1) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
            Constants.currentUserActivitySensorSettings.setCalorieGoal(((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100);

        } else if (counter == 2) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
            Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }

        Calendar myCalendar = Calendar.getInstance();
        SimpleDateFormat sdTime = null;
        if (Constants.TIME_FORMAT.startsWith("24")) {
            sdTime = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            sdTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            symbols.setAmPmStrings(meridianFormat);
            sdTime.setDateFormatSymbols(symbols);

        }
        // Uses the device settings' ASAlarm, not the AS98 alarm list; only when it exists is its
        // first slot given the switch state and the field time.
        ASAlarm asAlarm = Constants.currentUserAsDeviceSettingsForAS98.getAlarm();
        List<ASAlarmTime> asAlarmTime = new ArrayList<ASAlarmTime>();
        if (asAlarm != null) {
            ASAlarmTime asAlarmTimeL1 = Constants.currentUserAsDeviceSettingsForAS98.getAlarm().getAlarms().get(0);
            Date time = new Date();
            try {
                time = sdTime.parse(etAlarmTime.getText().toString().trim());
            } catch (ParseException e) {
                App.error(TAG, "updateActivitySensorSettings:4", e);
                log.error("updateActivitySensorSettings:4", e);
            }

            myCalendar.setTime(time);
            // notification value for Line-1 / WakeUp alarm value
            asAlarmTimeL1.setStatus(swAlarm.isChecked());
            // Hour and minute are joined without padding, so 07:05 is stored as "7:5".
            asAlarmTimeL1.setTime(myCalendar.get(Calendar.HOUR_OF_DAY) + ":" + myCalendar.get(Calendar.MINUTE));
            asAlarm.setStatus(swAlarm.isChecked());

        } else {
            ASAlarmTime asAlarmTimeAS99L1 = new ASAlarmTime();
            asAlarmTimeAS99L1.setStatus(false);
            asAlarmTimeAS99L1.setTime("00:00");
            asAlarmTime.add(asAlarmTimeAS99L1);
        }


        Constants.isActivitySensorTargetUpdate = true;
    }


    private void updateSettingsAndWriteOnDevice() {


        // Runs the database save once per change: the flag is cleared before updateSettings, then
        // Utilities.setPersonnelSettingInPreferences is called.
        if (isValueChange) {
            isValueChange = false;
            updateSettings();
            Utilities.setPersonnelSettingInPreferences(activity);
        }

    }

    //Function for get Date object from a string time
    public Date getDate(String sTime) {
        // Converts a 24-hour "HH:mm" string into a time-only Date by parsing, formatting in the
        // active pattern and parsing again; "00:00 " in 12-hour mode passes through "12:00 AM" and
        // comes back as midnight. Returns null when parsing fails.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat formatter12 = new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm " : "hh:mm a", Locale.getDefault());
        Date dtTime = null;
        try {
            dtTime = formatter.parse(sTime);
            sTime = formatter12.format(dtTime);
            return formatter12.parse(sTime);
        } catch (ParseException e) {
            App.error(TAG, "updateActivitySensorSettings:5", e);
            log.error("updateActivitySensorSettings:5", e);
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 5 is handled here, and only by logging each permission's result; other
        // codes go to the base class.
        if (requestCode != 5) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    log.debug(TAG + " Permission Granted: " + permissions[i]);
                    App.debug("Permission Granted: " + permissions[i]);

                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    log.debug(TAG + " Permission Denied: " + permissions[i]);
                    App.debug("Permission Denied: " + permissions[i]);

                }
            }
        }
    }

    /**
     * Asks the device for its movement-reminder settings; the answer arrives as the
     * as98_get_move_alarm_data broadcast.
     */
    private class AS98_getMoveAlarm extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);

            WatchService.putExtra("AS98_getMoveAlarm", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }


        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    /**
     * Final write of the chain with fixed values: notification type 1, vibration time 3, and
     * master, alarm and read/write flags 1; its acknowledgement triggers the saving and navigation
     * in the receiver.
     */
    private class AS98_sendMotorVibrationSignal extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);

            WatchService.putExtra("AS98_Send_Motor_Vibration_Signal", true);
            WatchService.putExtra("AS98_NotificationType", 1);
            WatchService.putExtra("AS98_VibrationTime", 3);
            WatchService.putExtra("AS98_VibrationMaster", 1);
            WatchService.putExtra("AS98_MotorAlarm", 1);
            WatchService.putExtra("AS98_MotorReadWrite", 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }


        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    /**
     * Unlike the other tasks, starts the service directly from doInBackground on the worker
     * thread, with the current-day pulse data request flag.
     */
    private class AS98_getPulseDetailActivity extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_getPulseCurrentDayData", true);
            activity.startService(WatchService);
            return null;
        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }
}
