/*
 * Runs the settings step of adding an AS95 activity watch: the user picks a step or calorie goal,
 * a sleep goal, stride length, weight and one named wake-up alarm with weekdays, and the result is
 * saved and then written to the watch. Pressing Next saves the values and starts a command chain.
 * Each command is a small AsyncTask that hands an Intent to ScannerService, and
 * mGattUpdateReceiver starts the next command when the service broadcasts that the previous one
 * finished: time, time format, personal info, distance unit, goal, heart-rate zones, alarm, move
 * alarm, vibration. Along the way the watch's row is inserted or updated through
 * SettingsDataHelper, and the global Constants settings objects are reloaded from it. The last
 * broadcast stores the device in "ConnectionPreferences" and opens the activity overview. The
 * weekday flags are static, so they are shared by every instance until onDestroyView clears them.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95;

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
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.obbetia.connect.healthmanager.core.json.ASAlarmForAS95;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS95;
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
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.AS95RequestCode;
import com.dalnenor.bleapi.enums.AS95_Daily_Data;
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

/**
 * Acts as its own click, switch and time-picker listener, so onClick and the two onTimeSet
 * overloads handle events from all the views wired in addListeners.
 */
public class AS95AddActivitySettings extends HMBaseViewBindingFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnTimeSetListener, On24HourTimeSetListener {
    public static final String TAG = "AS95AddActivitySettings";
    private final Logger log = LoggerFactory.getLogger(TAG);
    private final String SLEEP = "Sleep";
    /**
     * Passed to showTargetStepDialog from the goal field's click; the step picker itself is built
     * from the TARGET_STEP_* range below.
     */
    private static final int GOAL_STEP_MIN_VALUE = 1000;
    private static final int GOAL_STEP_MAX_VALUE = 20000;

    /**
     * The sleep pickers offer hours 5 to 14 and minutes 0 to 50 in steps of 10. getArrayWithSteps
     * turns these into 10 hour labels ("5" to "14") and 6 minute labels ("0" to "50"), so a picker
     * index maps back to hours as index + 5 and to minutes as index * 10.
     */
    private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
    private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
    private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
    private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;
    /**
     * The step goal runs from 1000 to 20000 in steps of 1000, which gives 20 picker entries; a
     * stored goal of 8000 sits at index (8000 - 1000) / 1000 = 7.
     */
    private static final int TARGET_STEP_MIN_VALUE = 1000;
    private static final int TARGET_STEP_MAX_VALUE = 20000;
    private static final int TARGET_CALORIE_MAX_VALUE = 9000;

    private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;
    private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1;
    private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10;
    private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;
    /**
     * Static and created lazily in getNotificationInstance, so every instance of this fragment
     * shares one Otto bus.
     */
    private static Bus mNotification;
    private HMBaseViewBindingActivity activity = null;
    private LinearLayout layoutGoalSteps;
    private LinearLayout layoutGoalSleep;
    private HMEditText etWeight;
    private HMEditText etAlarmTime;
    private HMEditText etwakeup;
    private HMButton btnNext;
    private HMEditText etGoalSteps = null;
    private HMEditText etWalk = null;
    private HMEditText etTargetSleep = null;
    private SettingsDataHelper settingsDataHelper = null;
    private NumberPicker stepsNumberPicker = null;
    private NumberPicker calorieNumberPicker = null;
    private SharedPreferences sharedPreferences = null;
    private HMSharedPreferences sharedPreferencesForAlarm = null;
    private NumberPicker textNumberPicker = null;
    private String[] stepsUnit = null;
    private NumberPicker numberPicker = null;
    private NumberPicker decimalPicker = null;
    private ArrayList<String> arrDays;

    private String mHr;
    private String mMin;
    private String mMeridian;
    private String[] meridianFormat;
    private String[] meridianFormat1;
    private String[] targetStepsDisplayValues;
    private String[] targetCalorieDisplayValues;
    private String[] targetSleepMinuteDisplayValues;
    private String[] targetSleepHourDisplayValues;

    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;
    /**
     * Static weekday selections, Sunday first in the order used for the weekday lists sent to the
     * watch. Being static, they outlive any one fragment instance; onDestroyView resets them all
     * to false.
     */
    public static boolean isSunday;
    public static boolean isMonday;
    public static boolean isTuesday;
    public static boolean isWednesday;
    public static boolean isSatursday;
    public static boolean isFriday;
    public static boolean isThursday;
    private String centimeterDisplayUnit = "";
    private Dialog dialog = null;
    private Dialog alertDialog = null;
    private String mTargetStepValue = "";
    private String mTargetCalorieValue = "";
    private String mTargetSleepValue = "";
    /**
     * Selected goal unit: 1 means steps and 2 means calories. It is loaded as getGoalUnit() + 1
     * and is also the unit picker's index plus one.
     */
    private int counter = 0;
    /**
     * Height picker mode: 1 is metric (centimetres), 2 is imperial (feet and inches). The two
     * showHeightPickerFor methods set it and the listeners and set button branch on it.
     */
    private int heightPickerStatus = 1;
    /**
     * Static and not final: it stays 0 until a non-zero BMR is seen, and is then the BMR rounded
     * up to the next hundred. For example, a BMR of 1432 gives ((1432 + 99) / 100) * 100 = 1500.
     */
    private static int TARGET_CALORIE_MIN_VALUE;
    /**
     * Working values of the height dialog, kept between picker callbacks so the clamping listeners
     * and the metric/imperial conversions can see the other picker's current value.
     */
    private int calculatedCM = 0, calculatedFeet = 0, calculatedInch = 0, mHourDifference = 0;
    private float inchVal;
    private String mCm = "", mFeet = "", mInch = "";
    private String separator = "";
    private float userWeight = 0.0f;
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private boolean isUpdateRecord = false;
    private boolean isValueChange = false;
    private static final int START_CM = 20, END_CM = 250;
    private HMSwitchButton swAlarm = null;
    HMTextView btn_Sunday;
    HMTextView btn_Monday;
    HMTextView btn_Tuesday;
    HMTextView btn_Wednesday;
    HMTextView btn_Thursday;
    HMTextView btn_Friday;
    HMTextView btn_Saturday;
    protected int startDayOfWeek = Constants.FIRST_DAY_OF_WEEK;
    private AS95_Distance_Unit as95_distance_unit;
    private AS95_PersonalInfo as95_personalInfo;
    private AS95_setAlarm as95_setAlarm;
    private AS95_setGoalSteps as95_setGoalSteps;
    private AS95_getMoveAlarm as95_getMoveAlarm;
    boolean isDeviceDisconnectBackPress = false;
    private AS95_setHeartRate_Settings as95_setHeartRate_settings;
    private AS95_setTimeFormat as95_setTimeFormat;
    private AS95_setTime as95_setTime;
    private AS95_setHeartRate_Vibration_Zone as95_setHeartRate_vibration_zone;
    private ProgressDialog mProgressDialog = null;
    private AS95_sendMotorVibrationSignal as95_sendMotorVibrationSignal;
    public AS95RequestCode as95RequestCode;
    /**
     * Set by AS95_setHeartRate_Settings when it builds its command, and read later by the
     * heart-rate success branch of the receiver to store the zone limits in the database.
     */
    public int maxLimit, restHeartRate;

    /**
     * Keeps the given activity so it is available before initVariables, which later replaces it
     * with getActivity().
     */
    public static AS95AddActivitySettings getInstance(HMBaseViewBindingActivity mActivity, Object mDashboardFragment, boolean mIsAS87) {
        AS95AddActivitySettings fragment = new AS95AddActivitySettings();
        fragment.activity = mActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate( R.layout.frg_as95_add_activity_settings, container, false );
    }

    @Override
    public void initViews(View v) {
        etwakeup = (HMEditText) v.findViewById( R.id.etwakeup );
        etGoalSteps = (HMEditText) v.findViewById( R.id.etGoalSteps );
        etWalk = (HMEditText) v.findViewById( R.id.etWalk );
        etTargetSleep = (HMEditText) v.findViewById( R.id.etTargetSleep );
        layoutGoalSteps = (LinearLayout) findViewById( R.id.layoutGoalSteps );
        layoutGoalSleep = (LinearLayout) findViewById( R.id.layoutGoalSleep );
        // The order matters: index 0 is steps and index 1 is calories, matching counter - 1 in the
        // unit picker of showTargetStepDialog.
        stepsUnit = new String[]{getResources().getString( R.string.TargetSettings_Picker_Steps ),
                getResources().getString( R.string.ActivityDataList_Calories )};
        etWeight = (HMEditText) v.findViewById( R.id.etWeight );
        etAlarmTime = (HMEditText) v.findViewById( R.id.etAlarmTime );
        btn_Sunday = (HMTextView) v.findViewById( R.id.btn_sunday );
        btn_Monday = (HMTextView) v.findViewById( R.id.btn_monday );
        btn_Tuesday = (HMTextView) v.findViewById( R.id.btn_tuesday );
        btn_Wednesday = (HMTextView) v.findViewById( R.id.btn_wednesday );
        btn_Thursday = (HMTextView) v.findViewById( R.id.btn_thursday );
        btn_Friday = (HMTextView) v.findViewById( R.id.btn_friday );
        btn_Saturday = (HMTextView) v.findViewById( R.id.btn_saturday );
        btnNext = (HMButton) v.findViewById( R.id.btnNext );
        swAlarm = (HMSwitchButton) findViewById( R.id.swAlarm );

    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        // This store holds the last connected AS95 name and MAC address and the "added" flags. The
        // final setup step writes them and clearPreferences erases them.
        sharedPreferences = activity.getSharedPreferences( "ConnectionPreferences", Context.MODE_PRIVATE );
        // This store receives the alarm copies written by AS95_setAlarm and the "isAS95Alarm"
        // flag, which the methods here set before and after their database calls.
        sharedPreferencesForAlarm = new HMSharedPreferences( activity, "isDeviceAS95" );
        settingsDataHelper = new SettingsDataHelper( activity );
        // Only the first character of this string is used, as the decimal separator in
        // updateActivitySensorSettings, so it must not be empty.
        separator = getResources().getString( R.string.Common_separator_groupingDecimal );
        arrDays = new ArrayList<String>();
    }

    @Override
    public boolean onBackPressed() {
        // isDeviceDisconnectBackPress is set when the service reports a lost connection. In that
        // case the save, preference clearing and disconnect request are skipped and the fragment
        // is only closed; otherwise the settings are saved first, then the connection keys are
        // cleared, then the service is asked to disconnect.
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
        // The static weekday flags would otherwise carry this alarm's days into the next instance
        // of the screen.
        isSunday = false;
        isMonday = false;
        isTuesday = false;
        isWednesday = false;
        isThursday = false;
        isFriday = false;
        isSatursday = false;
        // Every setup task field is passed here, including any that were never started in this
        // session.
        destroyAsync(as95_setAlarm, as95_setGoalSteps, as95_distance_unit, as95_personalInfo, as95_setHeartRate_settings,
                as95_setTimeFormat, as95_setTime, as95_setHeartRate_vibration_zone, as95_sendMotorVibrationSignal,
                as95_getMoveAlarm);
        super.onDestroyView();
    }

    private void disconnetDevice() {
        // Sends the disconnect request as an Intent extra to ScannerService; no reply is awaited
        // here.
        Intent scanService = new Intent(activity, ScannerService.class);
        scanService.putExtra("disconnectService", true);
        activity.startService(scanService);
    }

    /**
     * Undoes the keys that mark an AS95 as added, including the name, MAC and isAS95Added written
     * by the final setup step. commit() writes synchronously, so the values are stored before
     * disconnetDevice runs.
     */
    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS95", null);
            editor.putString("LastConnectedDeviceMacAS95", null);
            editor.putString("as95_MACAdress", null);
            editor.putBoolean("as95Added", false);
            editor.putBoolean("isAS95Added", false);
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.commit();
        }
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, "AS95AddActivitySettings", getResources().getString( R.string.AS87_lbl_Alarm ), false, false, false, true, false, true, true, getResources().getString( R.string.AS95Activity_lbl_Settings ), false, false, "");
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener( this );
        btn_Sunday.setOnClickListener( this );
        btn_Monday.setOnClickListener( this );
        btn_Tuesday.setOnClickListener( this );
        btn_Wednesday.setOnClickListener( this );
        btn_Thursday.setOnClickListener( this );
        btn_Friday.setOnClickListener( this );
        btn_Saturday.setOnClickListener( this );
        btnNext.setOnClickListener( this );
        etGoalSteps.setOnClickListener( this );
        etTargetSleep.setOnClickListener( this );
        etWalk.setOnClickListener( this );
        etWeight.setOnClickListener( this );
        etAlarmTime.setOnClickListener( this );
        swAlarm.setOnCheckedChangeListener( this );

        // Alarm name accepts only letters, digits and spaces
        InputFilter filter = new InputFilter() {
            // Checks every character of the inserted text. Returning "" drops the whole insertion
            // when any character is neither a letter, a digit nor a space, and null keeps the
            // input unchanged. Pasting "Wake-up" is therefore rejected in full, because of the
            // hyphen.
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit( source.charAt( i ) ) && !Character.isSpace( source.charAt( i ) )) {
                        return "";
                    }
                }
                return null;
            }
        };
        // Filters run in array order, so the character check comes first and the 13-character
        // length limit second.
        etwakeup.setFilters( new InputFilter[]{filter, new InputFilter.LengthFilter(13)} );

        // Any change to the alarm name turns the alarm switch on. That in turn updates isAlarmset
        // through onCheckedChanged.
        etwakeup.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                swAlarm.setChecked( true );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                swAlarm.setChecked( true );
            }

        } );
    }

    /**
     * Builds the picker labels from min to max inclusive: count = (max - min) / increment + 1.
     * Calories with a minimum of 1500 give (9000 - 1500) / 100 + 1 = 76 labels, "1500" to "9000".
     * A minimum above the maximum gives a count of 0 or less; for example 9200 gives -1, and new
     * String[-1] throws NegativeArraySizeException.
     */
    private String[] getArrayWithSteps(int maxNum, int minNum, int increment) {
        int count = (maxNum - minNum) / increment + 1;
        String[] arrCount = new String[count];
        for (int i = 0; i < count; i++) {
            int value = minNum + (i * increment);
            arrCount[i] = String.valueOf( value );
        }
        return arrCount;
    }

    /**
     * Sets the global AS95 operation to a dashboard scan and marks that the call came from this
     * screen. Inside DashboardActivity it opens the activity overview fragments directly, passing
     * the watch name as "selectedWatch". Otherwise it starts DashboardActivity with
     * "openMeasurement" naming the activity sensor class, and the extras bundle is not passed on.
     */
    public void syncDeviceData(String deviceName) {
        Bundle extras = new Bundle();
        extras.putString("selectedWatch", deviceName);
        BleConstants.currentAS95Operation = Enumeration.AS95Watch.DashboardScan.getValue();
        Constants.isFromAs95ActivitySettings = true;
        if (activity instanceof DashboardActivity) {
            activity.openFragmentJustAfterCockpit( (DashboardActivity) activity, OverviewCommonBaseFragment.getInstance( (DashboardActivity) activity, OverviewActivityMeasurementFragment.getInstance( (DashboardActivity) activity, false, null ), OverviewActivityGraphFragment.getInstance(), OverviewActivityDataFragment.getInstance() ), OverviewActivityMeasurementFragment.TAG, extras );
        } else {
            Intent intent = DashboardActivity.getInstance(UserActivity.getInstance());
            intent.putExtra( "openMeasurement", Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit() );
            activity.startActivityWithAnimation(intent);
        }
    }

    private void setInitialData() {
        // The calorie floor is refreshed from the current BMR before the calorie labels are built,
        // so the first label is always TARGET_CALORIE_MIN_VALUE.
        if (Constants.currentUserActivitySensorSettings != null) {
            if (Constants.currentUserActivitySensorSettings.getBMR() != 0) {
                TARGET_CALORIE_MIN_VALUE = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
            }
        }
        // The step and sleep label arrays are built only here, so showTargetStepDialog and
        // showTargetSleepDialog rely on loadData having run first.
        targetStepsDisplayValues = getArrayWithSteps( TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE );
        targetCalorieDisplayValues = getArrayWithSteps( TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE );
        targetSleepMinuteDisplayValues = getArrayWithSteps( TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE, TARGET_SLEEP_MINUTE_INCREEMENT_VALUE );
        targetSleepHourDisplayValues = getArrayWithSteps( TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE, TARGET_SLEEP_HOUR_INCREEMENT_VALUE );
        centimeterDisplayUnit = getString( R.string.PersonalInfo_CentimeterDisplayUnit );

        // From here on, Constants.currentUserActivitySensorSettings is read without the null check
        // used above.
        counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;
        // A stored calorie goal that is zero or below the BMR-based floor is replaced by the
        // floor, and the shared settings object is changed too. With a floor of 1500, a stored
        // goal of 1200 becomes 1500.
        if (TARGET_CALORIE_MIN_VALUE <= Constants.currentUserActivitySensorSettings.getCalorieGoal() && Constants.currentUserActivitySensorSettings.getCalorieGoal() != 0) {
            mTargetCalorieValue = String.valueOf( Constants.currentUserActivitySensorSettings.getCalorieGoal() );
        } else {
            mTargetCalorieValue = String.valueOf( TARGET_CALORIE_MIN_VALUE );
            Constants.currentUserActivitySensorSettings.setCalorieGoal( Integer.parseInt( mTargetCalorieValue ) );
        }
        // These strings seed the pickers and are parsed again later with Integer.parseInt, so they
        // must stay numeric.
        mTargetStepValue = String.valueOf( Constants.currentUserActivitySensorSettings.getGoalSteps() );
        // The stored sleep goal is in minutes and is turned into the "HH:mm"-style text that
        // showTargetSleepDialog parses.
        mTargetSleepValue = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime( Constants.currentUserActivitySensorSettings.getGoalSleep(), true );

        if (counter == 1) {
            etGoalSteps.setTextWithSuffix( mTargetStepValue, getString( R.string.TargetSettings_Picker_Steps ) );
        } else if (counter == 2) {
            etGoalSteps.setTextWithSuffix( mTargetCalorieValue, getString( R.string.ActivityDataList_Calories ) );
        }
        etTargetSleep.setTextWithSuffix( mTargetSleepValue, getString( R.string.TargetSettings_Picker_Hours ) );

        // Imperial users see stride as feet plus inches, everyone else as whole centimetres.
        // showHeightDialog parses this same text back, so the layout written here must match what
        // it expects.
        if (Constants.METRIC_FORMAT.equals( Constants.IMPERIAL )) {
            etWalk.setText( String.valueOf( Constants.currentUserActivitySensorSettings.getStrideWalkFt() ) + getString( R.string.PersonalInfo_FeetDisplayUnit )+ " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString( R.string.PersonalInfo_InchesDisplayUnit ) );
        } else {
            etWalk.setTextWithSuffix( String.valueOf( Constants.currentUserActivitySensorSettings.getStrideWalkCM() ), centimeterDisplayUnit );
        }

        // The weight is rounded to one decimal and then displayed as a whole number: 72.46 kg
        // becomes 72.5 and then "73".
        if (Constants.METRIC_FORMAT.equals( Constants.IMPERIAL )) {
            userWeight = (float) (Math.round( Constants.currentUserActivitySensorSettings.getWeightPound() * 10 ) / 10.0);
            etWeight.setTextWithSuffix( String.valueOf( Math.round( userWeight ) ), getResources().getString( R.string.Unit_lb ) );
        } else {
            userWeight = (float) (Math.round( Constants.currentUserActivitySensorSettings.getWeightKg() * 10 ) / 10.0);
            etWeight.setTextWithSuffix( String.valueOf( Math.round( userWeight ) ), getResources().getString( R.string.Unit_Kg ) );
        }

        // Five alarm slots, all off at "00:00 ". Only the first one is used to fill the switch and
        // the time field.
        ArrayList<ASAlarmTimeForAS95> listAlarm = new ArrayList<ASAlarmTimeForAS95>();
        ASAlarmTimeForAS95 alarm = new ASAlarmTimeForAS95();
        alarm.setStatus( false );
        alarm.setTime( "00:00 " );

        ASAlarmTimeForAS95 alarm2 = new ASAlarmTimeForAS95();
        alarm2.setStatus( false );
        alarm2.setTime( "00:00 " );

        ASAlarmTimeForAS95 alarm3 = new ASAlarmTimeForAS95();
        alarm3.setStatus( false );
        alarm3.setTime( "00:00 " );

        ASAlarmTimeForAS95 alarm4 = new ASAlarmTimeForAS95();
        alarm4.setStatus( false );
        alarm4.setTime( "00:00 " );

        ASAlarmTimeForAS95 alarm5 = new ASAlarmTimeForAS95();
        alarm5.setStatus( false );
        alarm5.setTime( "00:00 " );

        listAlarm.add( alarm );
        listAlarm.add( alarm2 );
        listAlarm.add( alarm3 );
        listAlarm.add( alarm4 );
        listAlarm.add( alarm5 );

        // DateFormat.parse ignores the trailing space in "00:00 "; if parsing failed, the current
        // time would remain.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "HH:mm", Locale.getDefault() );
        Date date = new Date();
        ASAlarmTimeForAS95 currentAlarm = listAlarm.get(0);
        try {
            date = simpleDateFormat.parse( currentAlarm.getTime() );
        } catch (ParseException e) {
            App.error(TAG, "setInitialData", e);
            log.error(TAG + "_setInitialData ", e );
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );

        calendar.set( Calendar.MINUTE, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.HOUR_OF_DAY, 01 );
        calendar.set( Calendar.HOUR, 0 );
        SimpleDateFormat alarmFormat;
        if (Constants.TIME_FORMAT.startsWith( "24-hours" )) {
            alarmFormat = new SimpleDateFormat( "HH:mm ", Locale.getDefault() );
        } else {
            alarmFormat = new SimpleDateFormat( "hh:mm a", Locale.getDefault() );
        }
        DateFormatSymbols dfs = new DateFormatSymbols( Locale.getDefault() );
        meridianFormat = getAmPmStrings();
        dfs.setAmPmStrings( meridianFormat );
        alarmFormat.setDateFormatSymbols( dfs );
        // The switch starts from the first default alarm, which is off, so isAlarmset starts false
        // as well.
        swAlarm.setChecked( currentAlarm.isStatus() );
        Calendar localCalendar = Calendar.getInstance();
        SimpleDateFormat displayFormat;
        if (Constants.TIME_FORMAT.startsWith( "24-hours" )) {
            displayFormat = new SimpleDateFormat( "HH:mm ", Locale.getDefault() );
        } else {
            displayFormat = new SimpleDateFormat( "hh:mm a", Locale.getDefault() );
        }
        DateFormatSymbols dfs1 = new DateFormatSymbols( Locale.getDefault() );
        meridianFormat1 = getAmPmStrings();
        dfs1.setAmPmStrings( meridianFormat1 );
        displayFormat.setDateFormatSymbols( dfs1 );
        Date CurrentDateTime;
        // getDate turns "00:00 " into a Date built through the display pattern for the current
        // time setting; the field then shows it without meridian, plus the meridian as a suffix.
        CurrentDateTime = getDate( currentAlarm.getTime() );
        etAlarmTime.setTextWithSuffix( sdfTimeWithoutMeridian.format( CurrentDateTime ), getCurrentMeridianInTimeFormat( CurrentDateTime ) );
        // Seeds mCm with the stored stride so that updateActivitySensorSettings can parse it even
        // when the height dialog is never opened.
        mCm = String.valueOf( Constants.currentUserActivitySensorSettings.getStrideWalkCM() );
    }

    @Override
    public void loadData() {
        // Both goal layouts are hidden; the goal fields are still filled below.
        layoutGoalSteps.setVisibility(View.GONE);
        layoutGoalSleep.setVisibility( View.GONE );

        // Goal settings are stored as JSON strings. The step goal is read from key "StepsGoal" and
        // the sleep goal, in minutes, from "SleepGoal".
        GoalSettings objGoalSetting = GoalSettingsDataHelper.getGoalSettingsData( Enumeration.DeviceClassesName.ActivitySensorClass.getValue() );
        GoalSettings goalSleep = GoalSettingsDataHelper.getGoalSettingsData( Enumeration.DeviceClassesName.SleepClass.getValue() );
        // The length check repeats what TextUtils.isEmpty already ensures; either way an empty
        // goal falls back to the value held in mTargetStepValue.
        if (!TextUtils.isEmpty( objGoalSetting.getGoal() ) && objGoalSetting.getGoal().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject( objGoalSetting.getGoal() );
                String goalSteps = jsonObject.getString( "StepsGoal" );
                etGoalSteps.setTextWithSuffix( goalSteps, getString( R.string.TargetSettings_Picker_Steps ) );
            } catch (JSONException e) {
                App.error(TAG, "loadData:1", e);
                log.error(TAG + "_loadData:1",e);
            }
        } else {
            etGoalSteps.setTextWithSuffix( mTargetStepValue, getString( R.string.TargetSettings_Picker_Steps ) );
        }
        // Only JSONException is caught here, so a "SleepGoal" that is not a number throws
        // NumberFormatException out of loadData.
        if (!TextUtils.isEmpty( goalSleep.getGoal() ) && goalSleep.getGoal().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject( goalSleep.getGoal() );
                String goalSteps = jsonObject.getString( "SleepGoal" );
                int mTime = Integer.parseInt( goalSteps );
                String goalSleepByMinutes = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime( mTime, false );
                etTargetSleep.setTextWithSuffix( goalSleepByMinutes, getString( R.string.TargetSettings_Picker_Hours ) );
            } catch (JSONException e) {
                App.error(TAG, "loadData:2", e);
                log.error(TAG + "_loadData:2 ",e);
            }
        } else {
            etTargetSleep.setTextWithSuffix( mTargetSleepValue, getString( R.string.TargetSettings_Picker_Hours ) );
        }
        // Labels are assigned by position, index 0 to the Sunday button through index 6 to
        // Saturday; a list shorter than seven throws IndexOutOfBoundsException.
        arrDays = Constants.getDaysOfWeek();
        btn_Sunday.setText( arrDays.get( 0 ).toString() );
        btn_Monday.setText( arrDays.get( 1 ).toString() );
        btn_Tuesday.setText( arrDays.get( 2 ).toString() );
        btn_Wednesday.setText( arrDays.get( 3 ).toString() );
        btn_Thursday.setText( arrDays.get( 4 ).toString() );
        btn_Friday.setText( arrDays.get( 5 ).toString() );
        btn_Saturday.setText( arrDays.get( 6 ).toString() );
        // Runs after the goal JSON has been shown, so the goal and sleep fields end up showing
        // values from Constants.currentUserActivitySensorSettings.
        setInitialData();
        activity.requestMultiplePermissions( false );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each day button flips its static flag, shows the day in the primary colour when selected
        // and in grey when not, then lets CheckAlarmSet sync the alarm switch. Day ids match no
        // case in the switch below, so they end at default.
        if (id == R.id.btn_sunday) {
            isSunday = !isSunday;
            btn_Sunday.setTextColor( getResources().getColor( !isSunday ? R.color.grey2_d : R.color.colorPrimary) );
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_monday) {
            isMonday = !isMonday;
            btn_Monday.setTextColor( getResources().getColor( !isMonday ? R.color.grey2_d : R.color.colorPrimary) );
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_tuesday) {
            isTuesday = !isTuesday;
            btn_Tuesday.setTextColor( getResources().getColor( !isTuesday ? R.color.grey2_d: R.color.colorPrimary) );
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_wednesday) {
            isWednesday = !isWednesday;
            btn_Wednesday.setTextColor( getResources().getColor( !isWednesday ? R.color.grey2_d: R.color.colorPrimary) );
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_thursday) {
            isThursday = !isThursday;
            btn_Thursday.setTextColor( getResources().getColor( !isThursday ? R.color.grey2_d: R.color.colorPrimary) );
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_friday) {
            isFriday = !isFriday;
            btn_Friday.setTextColor( getResources().getColor( !isFriday ? R.color.grey2_d: R.color.colorPrimary) );
            CheckAlarmSet();
        } else if (v.getId() == R.id.btn_saturday) {
            isSatursday = !isSatursday;
            btn_Saturday.setTextColor( getResources().getColor( !isSatursday ? R.color.grey2_d: R.color.colorPrimary) );
            CheckAlarmSet();
        }
        switch (id) {
            // Next proceeds only when the name matches [0-9a-zA-Z_. ]*. This is stricter than the
            // input filter, which accepts any Unicode letter: "Réveil" can be typed but is refused
            // here with a dialog.
            case R.id.btnNext:
                if (etwakeup.getText().toString().matches( "[0-9a-zA-Z_. ]*" )) {
                    // An alarm that is switched on must have at least one weekday, otherwise an
                    // error is shown and nothing is saved or sent.
                    if (swAlarm != null && swAlarm.isChecked()) {
                        if (!isMonday && !isTuesday && !isWednesday && !isThursday && !isFriday && !isSatursday && !isSunday) {
                            showErrors( getResources().getString( R.string.Activity_lbl_AlarmDayValidation ) );
                            return;
                        }
                    }
                    // Settings are saved before the chain starts; AS95_setTime shows the progress
                    // dialog and sends the first command, and each later step is started by
                    // mGattUpdateReceiver.
                    updateSettingsAndWriteOnDevice();
                    Constants.isGotoActivity = true;
                    as95_setTime = new AS95_setTime(); // formulate the command to set time.
                    as95_setTime.execute();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.Validations_RequireFieldMessage);
                    builder.setMessage(getResources().getString( R.string.AS95ActivitySetting_dialog_AlarmNameValidation ));
                    builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss(TAG, dialog);
                        }
                    });

                    show(TAG, builder.create());
                }
                break;

            case R.id.etAlarmTime:
                // After a time is chosen, the field is updated and the alarm switch is turned on,
                // which also sets isAlarmset.
                setTimeFromDialog(etAlarmTime, true, new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hoursValue, int minuteValue) {
                        setTimeOnView(hoursValue, minuteValue, etAlarmTime, true, true);
                        swAlarm.setChecked(true);
                    }
                });
                break;

            case R.id.etGoalSteps:
                showTargetStepDialog( GOAL_STEP_MIN_VALUE, GOAL_STEP_MAX_VALUE, etGoalSteps );
                break;

            case R.id.etTargetSleep:
                showTargetSleepDialog( etTargetSleep );
                break;

            case R.id.etWalk:
                showHeightDialog();
                break;

            case R.id.etWeight:
                showWeightDialog();
                break;

            case R.id.ivToolbarBack:
                // The toolbar back icon closes the screen only while this fragment is the current
                // one, so a click on a shared toolbar cannot close another fragment.
                if (activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * The switch mirrors whether any weekday is selected, so clearing the last selected day also
     * turns the alarm off.
     */
    private void CheckAlarmSet() {
        if (isSunday || isMonday || isTuesday || isWednesday || isThursday || isFriday || isSatursday) {
            swAlarm.setChecked( true );
        } else {
            swAlarm.setChecked( false );
        }
    }

    /**
     * Stores the watch's move alarm with a fixed 60-minute reminder and a 40-step target. The
     * hours and minutes are zero-padded by value: "7", "5", "19", "30" give "0001-01-01 07:05:00"
     * to "0001-01-01 19:30:00". An already padded "07" is below 10 and becomes "007", and a null
     * or non-numeric extra makes Integer.parseInt throw.
     */
    protected void insertMoveAlarmData(String startHour, String startMinute, String endHour, String endMinute, boolean status) {
        MoveAlarm moveAlarm = new MoveAlarm();
        moveAlarm.setActivityPeriodRemindMinutes( 60 );
        moveAlarm.setActivityPeriodTargetSteps( 40 );
        moveAlarm.setStatus( status );
        int mStartHour = Integer.parseInt( startHour );
        int mStartMin = Integer.parseInt( startMinute );
        int mEndHour = Integer.parseInt( endHour );
        int mEndMin = Integer.parseInt( endMinute );
        startHour = mStartHour < 10 ? "0" + startHour : startHour;
        startMinute = mStartMin < 10 ? "0" + startMinute : startMinute;
        endHour = mEndHour < 10 ? "0" + endHour : endHour;
        endMinute = mEndMin < 10 ? "0" + endMinute : endMinute;
        moveAlarm.setStartDate( "0001-01-01 " + startHour + ":" + startMinute + ":00" );
        moveAlarm.setEndDate( "0001-01-01 " + endHour + ":" + endMinute + ":00" );

        // The move alarm is saved only while the current activity device is an AS95 and a settings
        // row for it already exists; otherwise it stays on the in-memory object only.
        if (Constants.currentActivityDeviceId == com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue()) {
            Constants.currentUserAsDeviceSettingsForAS95.setMoveAlarm( moveAlarm );
            // The "isAS95Alarm" flag is set to true before each database call and back to false
            // after it; the same pattern repeats in every method that touches the settings rows.
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            ASDeviceSettings as = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();
            if (as != null) {
                sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
                log.debug(TAG + " updateASDeviceSettings from insertMoveAlarmData() : ");
                App.debug(TAG + " updateASDeviceSettings from insertMoveAlarmData() : ");
                // After a successful update, the global object is replaced by a fresh read of the
                // row, so later code works on the stored copy.
                int result = settingsDataHelper.updateASDeviceSettings( Constants.currentUserAsDeviceSettingsForAS95, true );
                if (result > 0) {
                    sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
                    Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
                    sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();
                }
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver exists only between onResume and onPause, so the setup chain advances only
        // while the fragment is resumed; a broadcast that arrives while paused is not received.
        // The two calls must stay paired, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        BroadcastRegister();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    private void BroadcastRegister() {
        // From API 33, a receiver registered at runtime must say whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
        }
    }

    /**
     * Creates the shared bus on first use without locking. ThreadEnforcer.ANY allows posting and
     * registering from any thread.
     */
    public static Bus getNotificationInstance() {
        if (mNotification == null) {
            mNotification = new Bus(ThreadEnforcer.ANY);
        }
        return mNotification;
    }

    // Each success broadcast from the service triggers the next setup command for the watch
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Each action name matches one finished step, and the matching branch starts the next
        // task, so the order of the chain is fixed by this method.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            log.debug(TAG + "_onReceive : " + action);
            App.debug(TAG, "onReceive : " + action);
            if ("com.dalnenor.bleapi.ScannerService.as95_settime".equals( action )) {
                as95_setTimeFormat = new AS95_setTimeFormat();
                as95_setTimeFormat.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_settimeformat".equals( action )) {
                // Time format is done; the personal data (gender, age, height, weight, stride)
                // goes next.
                as95_personalInfo = new AS95_PersonalInfo();
                as95_personalInfo.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_setPersonalInfo".equals( action )) {
                // Personal data is done; the distance unit goes next.
                as95_distance_unit = new AS95_Distance_Unit();
                as95_distance_unit.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_setDistanceUnit".equals( action )) {
                // The distance unit is done; the goal goes next.
                as95_setGoalSteps = new AS95_setGoalSteps();
                as95_setGoalSteps.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_setGoal".equals( action )) {
                // The goal is done; this step also stores the watch in the database when needed
                // before enabling heart-rate zone vibration.
                as95_setHeartRate_vibration_zone = new AS95_setHeartRate_Vibration_Zone();
                as95_setHeartRate_vibration_zone.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_getTotalActivityData".equals( action )) {
                // Activity records are parsed only when no resync is running. The "steps" extra is
                // a JSON list of AS95_Daily_Data, and the toast reports how many records were
                // taken; it reports 0 when the extra is missing.
                if (!Constants.isResyncInvoked) {
                    List<AS95_Daily_Data> asList = null;
                    int result = 0;
                    if (intent.getStringExtra( "steps" ) != null) {
                        asList = new Gson().fromJson( intent.getStringExtra( "steps" ), new TypeToken<List<AS95_Daily_Data>>() {
                        }.getType() );
                        result = Utilities.parseAS95Data( asList, context );
                    }
                    HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(result, Enumeration.DeviceClassesName.ActivitySensorClass);
                }
            } else if ("com.dalnenor.bleapi.ScannerService.as95_request_send_heartrate_vibration_status".equals( action )) {
                // The service asks for the heart-rate values, so the zone command is built and
                // sent.
                as95_setHeartRate_settings = new AS95_setHeartRate_Settings();
                as95_setHeartRate_settings.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_write_heartrate_success".equals( action )) {
                // Heart-rate values are written: the settings are saved, the zone limits stored,
                // and then the alarm is built from the screen and sent to the watch.
                updateSettings();
                insertHeartRateSettings( restHeartRate, maxLimit, 50, 60, 70, 80, 90 );
                if (Constants.TIME_FORMAT.startsWith( "24" )) {
                    Locale aLocale = Locale.getDefault();
                    SimpleDateFormat dateFormat = new SimpleDateFormat( "HH:mm ", aLocale );
                    if (etAlarmTime.getText().toString().equals( "00:00 " )) {
                        etAlarmTime.setText( "00:00" );
                    }

                } else if (Constants.TIME_FORMAT.startsWith( "12" )) {
                    // In 12-hour mode, a field that reads exactly "12:00 " is rewritten as "12:00"
                    // with the first AM/PM string as its suffix, so the split and conversion below
                    // see a meridian.
                    Locale aLocale = Locale.getDefault();
                    SimpleDateFormat dateFormat = new SimpleDateFormat( "hh:mm a", aLocale );
                    Locale dfsLocale = Locale.getDefault();
                    DateFormatSymbols dfs = new DateFormatSymbols( dfsLocale );
                    meridianFormat = getAmPmStrings();
                    dfs.setAmPmStrings( meridianFormat );
                    dateFormat.setDateFormatSymbols( dfs );
                    if (etAlarmTime.getText().toString().equals( "12:00 " )) {
                        etAlarmTime.setTextWithSuffix( "12:00", " " + meridianFormat[0] );
                    }

                }
                // The alarm is rebuilt from the screen each time. An empty name becomes "Wake Up",
                // and the status comes from the switch.
                ASAlarmForAS95 asAlarmForAS95 = new ASAlarmForAS95();
                ASAlarmTimeForAS95 asAlarmTimeForAS95 = new ASAlarmTimeForAS95();

                asAlarmTimeForAS95.setAlarmName( etwakeup.getValue().equals( "" ) ? "Wake Up" : etwakeup.getValue() );
                asAlarmTimeForAS95.setStatus( swAlarm.isChecked() );

                // The value without suffix is split on ":", so "07:30" gives hour "07" and minute
                // "30"; a value without a colon would make alarmTime[1] throw.
                String alarmTime[] = etAlarmTime.getValue().trim().split( ":" );

                // Converts to 24-hour time. Only a suffix equal to the literal "PM" counts as
                // afternoon, so "07:30" PM becomes "19:30" while "12:10" PM stays "12:10", and any
                // other suffix with hour 12 gives "00", so "12:15" AM becomes "00:15".
                if (Constants.TIME_FORMAT.equals( "12-hours" )) {
                    if (etAlarmTime.getSuffixValue().equals( "PM" )) {
                        int hour = Integer.parseInt( alarmTime[0] );
                        if (hour != 12) {
                            alarmTime[0] = String.valueOf( hour + 12 );
                        }
                    } else if (Integer.parseInt( alarmTime[0] ) == 12) {
                        alarmTime[0] = "00";
                    }
                }

                String alarmTime1 = alarmTime[0];
                alarmTime1 += ":";
                alarmTime1 += alarmTime[1];
                asAlarmTimeForAS95.setTime( alarmTime1 );
                // Seven flags in Sunday-to-Saturday order, 1 for selected. Sunday plus Wednesday
                // gives [1,0,0,1,0,0,0].
                ArrayList<Integer> arrWeekDays = new ArrayList<Integer>();
                arrWeekDays.add( isSunday == true ? 1 : 0 );
                arrWeekDays.add( isMonday == true ? 1 : 0 );
                arrWeekDays.add( isTuesday == true ? 1 : 0 );
                arrWeekDays.add( isWednesday == true ? 1 : 0 );
                arrWeekDays.add( isThursday == true ? 1 : 0 );
                arrWeekDays.add( isFriday == true ? 1 : 0 );
                arrWeekDays.add( isSatursday == true ? 1 : 0 );
                asAlarmTimeForAS95.setWeekday( arrWeekDays );
                // The watch has five alarm slots; only the first is filled and the other four are
                // empty objects.
                ArrayList<ASAlarmTimeForAS95> alarmList = new ArrayList<ASAlarmTimeForAS95>();
                alarmList.add( asAlarmTimeForAS95 );
                alarmList.add( new ASAlarmTimeForAS95() );
                alarmList.add( new ASAlarmTimeForAS95() );
                alarmList.add( new ASAlarmTimeForAS95() );
                alarmList.add( new ASAlarmTimeForAS95() );
                asAlarmForAS95.setAlarms( alarmList );
                Constants.currentUserAsDeviceSettingsForAS95.setAlarmForAS95( asAlarmForAS95 );

                // The task writes every alarm held in currentUserAsDeviceSettingsForAS95, which
                // was replaced just above.
                as95_setAlarm = new AS95_setAlarm( asAlarmTimeForAS95.getAlarmName(), asAlarmTimeForAS95.getTime(), isAlarmset ? 1 : 0); // formulate the command for setting alarm.
                as95_setAlarm.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_setalarm".equals( action )) {
                // The alarm is written; the move alarm is read back from the watch.
                as95_getMoveAlarm = new AS95_getMoveAlarm();
                as95_getMoveAlarm.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_get_move_alarm_data".equals( action )) {
                // The service sends the move alarm as separate string extras; they are stored, and
                // then the vibration signal is sent.
                String MoveAlarmStartTimeHour = intent.getStringExtra("moveAlarm_startHour");
                String MoveAlarmStartTimeMinute = intent.getStringExtra("moveAlarm_startMinute");
                String MoveAlarmEndTimeHour = intent.getStringExtra("moveAlarm_endHour");
                String MoveAlarmEndTimeMinute = intent.getStringExtra("moveAlarm_endMinute");
                boolean MoveAlarmStatus = intent.getBooleanExtra("moveAlarm_status", false);

                insertMoveAlarmData(MoveAlarmStartTimeHour, MoveAlarmStartTimeMinute, MoveAlarmEndTimeHour, MoveAlarmEndTimeMinute, MoveAlarmStatus);
                as95_sendMotorVibrationSignal = new AS95_sendMotorVibrationSignal();
                as95_sendMotorVibrationSignal.execute();
            } else if ("com.dalnenor.bleapi.ScannerService.as95_send_motor_vibration_signal".equals( action )) {
                // Last step: the progress dialog shown by AS95_setTime is closed, and the watch is
                // recorded as connected and added.
                if (mProgressDialog != null) {
                    dismiss(TAG, mProgressDialog);
                }
                // The MAC address comes from the service's current GATT connection, so this step
                // needs ScannerService.mBluetoothGatt to be non-null.
                String deviceMacAddress = ScannerService.mBluetoothGatt.getDevice().getAddress();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString( "LastConnectedDeviceNameAS95", "AS95" );
                editor.putLong( "LastConnectionTimeStampAS95", new Date().getTime() );
                editor.putString( "LastConnectedDeviceMacAS95", deviceMacAddress );
                editor.putBoolean( "ConnectionStatusAS95", true );
                editor.putString( "as95_MACAdress", deviceMacAddress );
                editor.putBoolean( "isAS95Added", true );
                editor.commit();

                // Clears the back-press flags of all three watch types before the cockpit
                // categories are refreshed and the overview is opened.
                Constants.isBackpressed = false;
                Constants.isAS87Backpressed = false;
                Constants.isAS97Backpressed = false;
                CockpitFragment.updateCockpitDeviceCategory( activity, Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), Enumeration.DeviceClassesName.SleepClass.getValue() );
                Constants.isGotoActivity = true;
                syncDeviceData( "AS95" );

            } else if ("com.dalnenor.bleapi.ScannerService.as95_connection_status".equals( action )) {
                // On a lost connection, the flag makes onBackPressed skip the save and the
                // disconnect request, since the device is already gone, and the screen is closed.
                boolean status = intent.getBooleanExtra("Connection_Status", false);
                if (!status) {
                    isDeviceDisconnectBackPress = true;
                    activity.onBackPressed();
                }
            }
        }
    };

    private class AS95_setAlarm extends AsyncTask<Void, Void, Void> {
        String alarmTxt1;
        String alarmTime1;
        int isStatus;

        /**
         * The name, time and status passed in are kept on the task; onPostExecute takes its alarms
         * from currentUserAsDeviceSettingsForAS95.
         */
        public AS95_setAlarm(String alarmTxt1, String alarmTime1, int isStatus) {
            this.alarmTxt1 = alarmTxt1;
            this.alarmTime1 = alarmTime1;
            this.isStatus = isStatus;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {

            // Nothing is sent when the AS95 settings are missing or their MAC is exactly ""; a
            // null MAC still goes on.
            if (Constants.currentUserAsDeviceSettingsForAS95 != null) {
                if (Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals( "" )) {
                    return;
                }
            } else {
                return;
            }
            try {
                ASDeviceSettings asDeviceSettings = Constants.currentUserAsDeviceSettingsForAS95;
                ASAlarmForAS95 asAlarmForAS95 = asDeviceSettings.getAlarmForAS95();
                // The Intent carries only the AS95_setAlarm flag; each alarm's values are written
                // to preferences under keys such as "AS95_Alarm1_name", "AS95_Alarm1_time" and
                // "AS95_Alarm1_week_day1".
                if (asAlarmForAS95 != null && asAlarmForAS95.getAlarms() != null) {
                    Intent intentAlarm = new Intent(activity, ScannerService.class);
                    intentAlarm.putExtra( "AS95_setAlarm", true );
                    // Keys are numbered from 1. Empty slots write null name and time, and their
                    // weekday keys are skipped when the list is null.
                    for (int i = 0; i < asAlarmForAS95.getAlarms().size(); i++) {
                        sharedPreferencesForAlarm.putString( "AS95_Alarm" + (i + 1) + "_name", asAlarmForAS95.getAlarms().get( i ).getAlarmName() );
                        sharedPreferencesForAlarm.putBoolean( "AS95_Alarm" + (i + 1) + "_status", asAlarmForAS95.getAlarms().get( i ).isStatus() );
                        sharedPreferencesForAlarm.putString( "AS95_Alarm" + (i + 1) + "_time", asAlarmForAS95.getAlarms().get( i ).getTime() );
                        if (asAlarmForAS95.getAlarms().get( i ).getWeekday() != null) {
                            for (int j = 0; j < asAlarmForAS95.getAlarms().get( i ).getWeekday().size(); j++) {
                                sharedPreferencesForAlarm.putInt( "AS95_Alarm" + (i + 1) + "_week_day" + (j + 1), asAlarmForAS95.getAlarms().get( i ).getWeekday().get( j ) );
                            }
                        }
                    }
                    log.error(TAG + "_AS95ServiceExtra");
                    // Any exception while copying the alarms is logged and no command is sent,
                    // which stops the chain at this step.
                    activity.startService( intentAlarm );
                }
            } catch (Exception e) {
                App.error(TAG, "asAlarmForAS95-getAlarm or getWeekday", e);
                log.error(TAG + " asAlarmForAS95-getAlarm or getWeekday",e);
            }
        }
    }

    private class AS95_setHeartRate_Settings extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected Void doInBackground(Void... params) {

            // With no AS95 settings, or a MAC of exactly "", WatchService stays null, so
            // onPostExecute sends nothing and the chain stops here.
            if (Constants.currentUserAsDeviceSettingsForAS95 != null) {
                if (Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals( "" )) {
                    return null;
                }
            } else {
                return null;
            }
            log.debug(TAG + " AS95 : set Heart Rate Vibration Zone");
            App.debug("AS95 : set Heart Rate Vibration Zone");
            // The maximum heart rate is 220 minus the user's age; at age 40 this gives 180, with a
            // fixed resting rate of 60.
            maxLimit = 220 - com.obbetia.connect.healthmanager.core.util.Utilities.getAge();
            WatchService = new Intent(activity, ScannerService.class);
            restHeartRate = 60;

            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            // Zone percentages 50, 60, 70, 80 and 90 are sent as they are; insertHeartRateSettings
            // later turns the same numbers into beats per minute for storage.
            WatchService.putExtra( "AS95_set_heart_rate_setting_details", true );
            WatchService.putExtra( "maxHeartRateLimit", maxLimit );
            WatchService.putExtra( "RestHeartRate", restHeartRate );
            WatchService.putExtra( "HeartRateData", 50 );
            WatchService.putExtra( "FatBurning", 60 );
            WatchService.putExtra( "Aerobic", 70 );
            WatchService.putExtra( "SteadyState", 80 );
            WatchService.putExtra( "Anaerobic", 90 );

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if (WatchService != null) {
                activity.startService( WatchService );
            }
        }
    }

    private class AS95_setHeartRate_Vibration_Zone extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            // The device is written to the database when no settings exist or their MAC is null
            // or empty. With a stored MAC nothing is written. The vibration-zone command is
            // started in every case.
            boolean addToDatabase = true;
            // Runs on a worker thread, so the insert or update in addAS95ToDatabase happens off
            // the main thread.
            if (Constants.currentUserAsDeviceSettingsForAS95 != null) {
                if (Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals( "" )) {
                    addToDatabase = false;
                }
            }
            log.debug(TAG + " set Heart Rate Vibration Zone");
            App.debug("AS95 : set Heart Rate Vibration Zone");

            if (addToDatabase) {
                addAS95ToDatabase();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground always returns true, so the enable-vibration command is always sent.
            if (result) {
                Intent WatchService = new Intent(activity, ScannerService.class);
                WatchService.putExtra( "as95_set_enable_heartrate_zone_vibration", true );
                activity.startService( WatchService );
            }
        }
    }

    private class AS95_setGoalSteps extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Goal type 0 with mTargetStepValue is always sent, whichever goal unit is selected;
            // mTargetStepValue must be numeric or Integer.parseInt throws on the worker thread.
            WatchService = new Intent(activity, ScannerService.class);
            WatchService.putExtra( "AS95_GoalSteps", true );
            WatchService.putExtra( "AS95_GoalType", 0 );
            WatchService.putExtra( "AS95_GoalValue", Integer.parseInt( mTargetStepValue ) );
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if (WatchService != null)
                activity.startService( WatchService );
        }
    }

    private class AS95_Distance_Unit extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, ScannerService.class);
            WatchService.putExtra( "AS95_Distance_Unit", true );
            // The watch gets 1 for imperial distance and 0 otherwise.
            int unit = Constants.METRIC_FORMAT.equals( Constants.IMPERIAL ) ? 1 : 0;
            WatchService.putExtra( "Unit_Distance", unit );

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if (WatchService != null)
                activity.startService( WatchService );
        }
    }

    private class AS95_PersonalInfo extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, ScannerService.class);
            WatchService.putExtra( "AS95_PersonalInfo", true );
            // Gender is sent as 1 only when Constants.Gender is 1; every other value becomes 0.
            // Weight and stride are rounded to whole kg and cm.
            WatchService.putExtra( ScannerService.GENDER, Constants.Gender == 1 ? 1 : 0 );
            WatchService.putExtra( ScannerService.AGE, com.obbetia.connect.healthmanager.core.util.Utilities.getAge() );
            WatchService.putExtra( ScannerService.HEIGHT, Constants.HeightCM );
            WatchService.putExtra( ScannerService.WEIGHT, Math.round( Constants.currentUserActivitySensorSettings.getWeightKg() ) );
            WatchService.putExtra( ScannerService.STEP_LENGTH, Math.round( Constants.currentUserActivitySensorSettings.getStrideWalkCM() ) );

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if (WatchService != null)
                activity.startService( WatchService );
        }
    }

    private class AS95_getMoveAlarm extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, ScannerService.class);
            WatchService.putExtra( "AS95_getMoveAlarm", true );

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if (WatchService != null)
                activity.startService( WatchService );
        }
    }

    private class AS95_setTimeFormat extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, ScannerService.class);
            WatchService.putExtra( "AS95_setTimeFormat", true );
            // The watch gets 1 for any format starting with "24" and 0 otherwise.
            int timeformat = Constants.TIME_FORMAT.startsWith( "24" ) ? 1 : 0;
            WatchService.putExtra( "AS95_TimeFormat", timeformat );

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if (WatchService != null)
                activity.startService( WatchService );
        }
    }

    private class AS95_setTime extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created once and reused. It cannot be cancelled, and it is
            // closed in the vibration-signal branch of the receiver.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
            }
            mProgressDialog.setMessage(getResources().getString( R.string.as95_syncronizing ));
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);
        }

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, ScannerService.class);
            // Only the flag is sent; the time value itself is not set on this Intent.
            WatchService.putExtra( "AS95_setTime", true );
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if (WatchService != null)
                activity.startService( WatchService );
        }
    }

    private void insertHeartRateSettings(int restHeartRate, int maxHeartRate,
                                         int heartRateZone, int fatBurn, int aerobic, int steadyState, int anaerobic) {
        // The *Hex setters keep the raw percentages, while the plain setters below get them
        // converted to beats per minute.
        HeartRate heartRate = new HeartRate();
        heartRate.setAerobicHex( aerobic );
        heartRate.setAnaerobicHex( anaerobic );
        heartRate.setFatBurnHex( fatBurn );
        heartRate.setHeartRateZoneHex( heartRateZone );
        heartRate.setMaxHeartRateHex( maxHeartRate );
        heartRate.setRestHeartRateHex( restHeartRate );
        heartRate.setSteadyStateHex( steadyState );

        // Zone limits are percentages of the range between resting and maximum heart rate
        int mRecommendedLimit = maxHeartRate - restHeartRate;

        // Each zone is rest + round(percent * (max - rest) / 100). With max 180 and rest 60 the
        // range is 120, so 50% gives 120, 60% gives 132, 70% gives 144, 80% gives 156 and 90%
        // gives 168.
        double multipliedValue = (double) (heartRateZone * mRecommendedLimit) / 100;

        int roundedOffset = (int) Math.round( multipliedValue );

        heartRateZone = roundedOffset + restHeartRate;

        int mFatBurn = fatBurn;
        double multipliedFatBurn = (double) (mFatBurn * mRecommendedLimit) / 100;
        int roundedFatBurn = (int) Math.round( multipliedFatBurn );
        fatBurn = roundedFatBurn + restHeartRate;

        int mAerobic = aerobic;
        double multipliedAerobic = (double) (mAerobic * mRecommendedLimit) / 100;
        int roundedAerobic = (int) Math.round( multipliedAerobic );
        aerobic = roundedAerobic + restHeartRate;

        int mSteadyState = steadyState;
        double multipliedSteadyState = (double) (mSteadyState * mRecommendedLimit) / 100;
        int roundedSteadyState = (int) Math.round( multipliedSteadyState );
        steadyState = roundedSteadyState + restHeartRate;

        int mAnaerobic = anaerobic;
        double multipliedAnaerobic = (double) (mAnaerobic * mRecommendedLimit) / 100;
        int roundedAnaerobic = (int) Math.round( multipliedAnaerobic );
        anaerobic = roundedAnaerobic + restHeartRate;

        heartRate.setRestHeartRate( restHeartRate );
        heartRate.setAerobic( aerobic );
        heartRate.setAnaerobic( anaerobic );
        heartRate.setMaxHeartRate( maxHeartRate );
        heartRate.setFatBurn( fatBurn );
        heartRate.setSteadyState( steadyState );
        heartRate.setHeartRateZone( heartRateZone );

        // Stored only while the current device is an AS95 and its row exists. An update that
        // changes no rows falls back to inserting the object under the current user and the AS95
        // device id, then reloads it by the new row id.
        if (Constants.currentActivityDeviceId == com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue()) {
            Constants.currentUserAsDeviceSettingsForAS95.setHeartRate( heartRate );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            ASDeviceSettings as4 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();
            if (as4 != null && (as4.getHeartRate() == null || !as4.getHeartRate().equals( "" ))) {
                sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
                log.debug(TAG + " updateASDeviceSettings from insertHeartRateSettings() : ");
                App.debug(TAG + " updateASDeviceSettings from insertHeartRateSettings() : ");
                int result = settingsDataHelper.updateASDeviceSettings( Constants.currentUserAsDeviceSettingsForAS95, true );
                if (result > 0) {
                    sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
                    Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
                    sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();
                } else {
                    Constants.currentUserAsDeviceSettingsForAS95.setUserId( Constants.USER_ID );
                    Constants.currentUserAsDeviceSettingsForAS95.setDeviceId( com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
                    sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
                    int asDeviceSettings1_RowId = settingsDataHelper.insertASDeviceSettings( Constants.currentUserAsDeviceSettingsForAS95, true );
                    sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
                    Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId( asDeviceSettings1_RowId );
                }
            }
        }
        // Marks the activity sensor targets as changed. The activity sensor settings are saved
        // here only when their MAC is exactly "".
        Constants.isActivitySensorTargetUpdate = true;
        if (Constants.currentUserActivitySensorSettings.getMacAddress() != null && Constants.currentUserActivitySensorSettings.getMacAddress().equals( "" )) {
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            settingsDataHelper.updateASSettings( Constants.currentUserActivitySensorSettings );
        }
    }

    private class AS95_sendMotorVibrationSignal extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected Void doInBackground(Void... params) {
            // All the values are fixed; the service receives a notification type, a vibration time
            // of 3 and the motor flags.
            WatchService = new Intent(activity, ScannerService.class);
            WatchService.putExtra( "AS95_Send_Motor_Vibration_Signal", true );
            WatchService.putExtra( "AS95_NotificationType", 1 );
            WatchService.putExtra( "AS95_VibrationTime", 3 );
            WatchService.putExtra( "AS95_VibrationMaster", 1 );
            WatchService.putExtra( "AS95_MotorAlarm", 1 );
            WatchService.putExtra( "AS95_MotorReadWrite", 1 );

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService( WatchService );
            }
        }
    }

    protected void addAS95ToDatabase() {
        // Needs an open GATT connection for the MAC. An existing AS95 row only has its MAC
        // updated; otherwise a full row is inserted from the current screen values.
        String deviceMacAddress = ScannerService.mBluetoothGatt.getDevice().getAddress();
        log.debug(TAG + " AS95 Mac Address : " + deviceMacAddress);
        App.debug("AS95 Mac Address : " + deviceMacAddress);
        if (settingsDataHelper != null) {
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            if (settingsDataHelper.getASDeviceSettingsCount( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() ) > 0) {
                updateAS95Details(deviceMacAddress);
                return;
            }
        }
        insertAS95Details(deviceMacAddress);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps isAlarmset equal to the switch, so changes made in code (name edits, day toggles,
        // time picks) update it as well.
        if (buttonView.getId() == R.id.swAlarm) {
            isAlarmset = isChecked;
        }
    }

    private boolean isAlarmset = false;

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        try {
            // Both parts are zero-padded to two digits, so 7:05 becomes "07" and "05".
            mHr = "" + hourOfDay;
            mMin = "" + minute;

            if (mHr.length() != 2) {
                mHr = "0" + mHr;
            }

            if (mMin.length() != 2) {
                mMin = "0" + mMin;
            }

            // The 24-hour text keeps a trailing space ("07:05 "), which is the form other methods
            // compare against, for example "00:00 ".
            if (Constants.TIME_FORMAT.equals( "24-hours" )) {
                etAlarmTime.setText( mHr + ":" + mMin + " " );
            } else {
                mMeridian = "";
                // Converts to 12-hour time with the locale's AM/PM strings: 0:05 becomes "12:05"
                // AM, 12:30 stays "12:30" PM and 15:30 becomes "03:30" PM. meridianFormat must
                // already be set by setInitialData; a null array is caught below and only logged.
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
                mHr = "" + hourOfDay;
                mMin = "" + minute;

                if (mHr.length() != 2) {
                    mHr = "0" + mHr;
                }

                if (mMin.length() != 2) {
                    mMin = "0" + mMin;
                }
                etAlarmTime.setTextWithSuffix( mHr + ":" + mMin, mMeridian );
                // Only the 12-hour branch turns the alarm switch on here.
                swAlarm.setChecked( true );
            }
        } catch (Exception e) {
            App.error(TAG, "onTimeSet", e);
            log.error(TAG + "_onTimeSet", e);
        }
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, String tag) {
        String mHr = String.valueOf( hourOfDay );
        String mMin = String.valueOf( minute );

        if (mHr.length() != 2) {
            mHr = "0" + mHr;
        }

        if (mMin.length() != 2) {
            mMin = "0" + mMin;
        }
        if (!tag.equals( SLEEP )) {
            etAlarmTime.setText( mHr + ":" + mMin );
        }
    }

    public final NumberPicker.OnValueChangeListener sleepMinuteChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newVal) {
            // Reads the hour picker field, not the picker passed in. Hour index 9 is "14", the
            // highest sleep goal, so at 14 hours the minutes are forced to 0 and 14:00 is the
            // maximum.
            if (AS95AddActivitySettings.this.numberPicker.getValue() == 9) {
                decimalPicker.setValue( 0 );
            }
        }
    };

    public final NumberPicker.OnValueChangeListener sleepHourChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newVal) {
            // The same 14-hour cap, applied when the hour wheel itself reaches index 9.
            if (newVal == 9) {
                decimalPicker.setValue( 0 );
            }
        }
    };

    private void showTargetSleepDialog(final HMEditText editText) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.double_number_picker_dialog );
        dialog.getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm", Locale.getDefault() );
        Date date = new Date();
        try {
            // When mTargetSleepValue cannot be parsed, the current time is used to place the
            // pickers.
            date = sdf.parse( mTargetSleepValue );
        } catch (ParseException e) {
            App.error(TAG, "showTargetSleepDialog", e);
            log.error("showTargetSleepDialog", e );
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );

        Button setBtn = (Button) dialog.findViewById( R.id.buttonSet );
        Button calcelBtn = (Button) dialog.findViewById( R.id.buttonCancel );

        numberPicker = (NumberPicker) dialog.findViewById( R.id.number_picker );
        decimalPicker = (NumberPicker) dialog.findViewById( R.id.decimal_picker );

        numberPicker.setMinValue( 0 );
        numberPicker.setMaxValue( targetSleepHourDisplayValues.length - 1 );
        numberPicker.setDescendantFocusability( NumberPicker.FOCUS_BLOCK_DESCENDANTS );
        numberPicker.setWrapSelectorWheel( false );
        numberPicker.setDisplayedValues( targetSleepHourDisplayValues );
        // The hour is turned into an index by subtracting 5, so "08:30" gives index 3. With wrap
        // turned off, NumberPicker clamps values outside 0..9 to the nearest end.
        numberPicker.setValue( calendar.get( Calendar.HOUR_OF_DAY ) - TARGET_SLEEP_HOUR_MIN_VALUE );
        numberPicker.setOnValueChangedListener( sleepHourChange );

        decimalPicker.setMinValue( 0 );
        decimalPicker.setMaxValue( targetSleepMinuteDisplayValues.length - 1 );
        decimalPicker.setDescendantFocusability( NumberPicker.FOCUS_BLOCK_DESCENDANTS );
        decimalPicker.setWrapSelectorWheel( false );
        decimalPicker.setDisplayedValues( targetSleepMinuteDisplayValues );
        // Minutes are turned into an index by dividing by 10, so 35 minutes gives index 3 and
        // shows "30".
        decimalPicker.setValue( calendar.get( Calendar.MINUTE ) / TARGET_SLEEP_MINUTE_INCREEMENT_VALUE );
        decimalPicker.setOnValueChangedListener( sleepMinuteChange );

        setBtn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 3 on both wheels gives 8 * 60 + 30 = 510 minutes, which is turned back
                // into time text and shown with the hours label.
                int hour = Integer.parseInt( targetSleepHourDisplayValues[numberPicker.getValue()] );
                int min = Integer.parseInt( targetSleepMinuteDisplayValues[decimalPicker.getValue()] );
                int minute = (hour * 60) + min;
                mTargetSleepValue = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(minute, true);
                editText.setText( mTargetSleepValue + " " + getString( R.string.TargetSettings_Picker_Hours ) );
                dismiss(TAG, dialog);
            }
        } );
        calcelBtn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss(TAG, dialog);
            }
        } );
        show(TAG, dialog);
    }

    private void updateAS95Details(String macAddress) {
        // Needs currentUserAsDeviceSettingsForAS95 to be non-null. The new MAC goes into the
        // global object before it is saved, and that object is reloaded only when the update
        // changes a row.
        Constants.currentUserAsDeviceSettingsForAS95.setMACAddress( macAddress );
        sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
        log.debug(TAG + " updateASDeviceSettings from updateAS95Details which is from addAS95ToDatabase() : ");
        App.debug(TAG + " updateASDeviceSettings from updateAS95Details which is from addAS95ToDatabase() : ");
        int result = settingsDataHelper.updateASDeviceSettings( Constants.currentUserAsDeviceSettingsForAS95, true );
        if (result > 0) {
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();
        }
    }

    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newVal) {
            // In metric mode the value is the height in cm. In imperial mode it is feet, and
            // inches are clamped so the range stays between 0 ft 8 in and 8 ft 2 in, that is 20.32
            // to 248.92 cm, matching START_CM 20 and END_CM 250 after rounding and the special
            // case for 8 ft 2 in.
            if (heightPickerStatus == 1) {
                calculatedCM = newVal;
            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;
                if (calculatedFeet == 0 && calculatedInch < 8) {
                    calculatedInch = 8;
                    mInchPicker.setValue( calculatedInch );
                } else if (calculatedFeet == 8 && calculatedInch > 2) {
                    calculatedInch = 2;
                    mInchPicker.setValue( calculatedInch );
                }
            }
        }
    };

    private void showHeightDialog() {
        alertDialog = new Dialog(
                activity, R.style.NumberPickerDialog );
        alertDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        alertDialog.setContentView( R.layout.three_number_picker_dialog );
        alertDialog.getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        final Button setBtn = (Button) alertDialog.findViewById( R.id.buttonSet );
        Button calcelBtn = (Button) alertDialog.findViewById( R.id.buttonCancel );
        // The dialog's three pickers serve both units: number_picker1 holds cm or feet,
        // number_picker2 holds inches and is hidden in metric mode, and text_picker only shows the
        // unit name.
        mCmFeetPicker = (NumberPicker) alertDialog.findViewById( R.id.number_picker1 );
        mInchPicker = (NumberPicker) alertDialog.findViewById( R.id.number_picker2 );
        mCmInchPicker = (NumberPicker) alertDialog.findViewById( R.id.text_picker );
        if (Constants.METRIC_FORMAT.equals( Constants.IMPERIAL )) {
            showHeightPickerForImperial();
        } else {
            showHeightPickerForMetric();
        }

        activity.setDividerColor( mCmFeetPicker, getResources().getColor( R.color.ilink_orange ) );
        activity.setDividerColor( mCmInchPicker, getResources().getColor( R.color.ilink_orange ) );
        activity.setDividerColor( mInchPicker, getResources().getColor( R.color.ilink_orange ) );

        if (!Constants.METRIC_FORMAT.equals( Constants.IMPERIAL )) {
            LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f );
            params.setMargins( 8, 8, 8, 8 );
            mCmFeetPicker.setLayoutParams( params );
            mCmInchPicker.setLayoutParams( params );
            mCmFeetPicker.setMinValue( START_CM );
            mCmFeetPicker.setMaxValue( END_CM );
            mCmFeetPicker.setWrapSelectorWheel( false );
            mCmFeetPicker.setOnValueChangedListener( valueCMChange );
            // In metric mode the cm parsed from the stride field replaces the value computed in
            // showHeightPickerForMetric, so a non-numeric field throws here.
            calculatedCM = Integer.parseInt( etWalk.getValueTrim() );
            mCmFeetPicker.setValue( calculatedCM );
            mCmInchPicker.setValue( 0 );
        } else {
            mCmFeetPicker.setMinValue( 0 );
            mCmFeetPicker.setMaxValue( 8 );
            mCmFeetPicker.setWrapSelectorWheel( false );
            mCmFeetPicker.setOnValueChangedListener( valueCMChange );
            mInchPicker.setVisibility( View.VISIBLE );
            mInchPicker.setOnValueChangedListener( valueInchChange );
            // Imperial text is parsed back from the form setInitialData and the set button write:
            // feet before the feet label, then inches after it.
            String value = etWalk.getText().toString();
            int indexOfFt = value.indexOf( getString( R.string.PersonalInfo_FeetDisplayUnit ) );
            int indexOfInch = value.indexOf( getString( R.string.PersonalInfo_InchesDisplayUnit ) );
            String feetStr = "";
            if (indexOfFt != -1) {
                feetStr = value.substring( 0, indexOfFt );
                calculatedFeet = Integer.parseInt( feetStr );
            }
            // When the feet label is missing, feetStr stays "" and Integer.parseInt throws.
            mCmFeetPicker.setValue( Integer.parseInt( feetStr ) );

            String inchStr = feetStr;
            if (indexOfInch != -1) {
                // Skipping two characters steps over a one-character feet label and the space
                // written after it; a longer label would put part of the label into inchStr.
                indexOfFt += 2;
                inchStr = value.substring( indexOfFt, indexOfInch );
                calculatedInch = Integer.parseInt( inchStr );
            }
            mInchPicker.setValue( Integer.parseInt( inchStr ) );

            mCmInchPicker.setValue( 1 );
        }
        setBtn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only mCm is read when the settings are saved, so it is the value that counts. In
                // metric mode it is the cm picker value.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf( mCmFeetPicker.getValue() );
                    mFeet = String.valueOf( (int) (mCmFeetPicker.getValue() / 30.48) );
                    float cmInch = (float) (Constants.HeightCM * 0.3937008);
                    mInch = String.valueOf( (int) Math.round( (cmInch / 12.0 - Constants.HeightFeet) * 12.0 ) );
                    etWalk.setTextWithSuffix( String.valueOf( mCmFeetPicker.getValue() ), getString( R.string.PersonalInfo_CentimeterDisplayUnit ) );
                } else if (heightPickerStatus == 2) {
                    mFeet = String.valueOf( mCmFeetPicker.getValue() );
                    mInch = String.valueOf( mInchPicker.getValue() );
                    // Total inches times 2.54, rounded: 2 ft 6 in is 30 in, which gives 76.2 and
                    // "76".
                    int feetInch = (mCmFeetPicker.getValue() * 12) + mInchPicker.getValue();
                    double cm = feetInch * 2.54;
                    mCm = String.valueOf( Math.round( cm ) );
                    etWalk.setText( mCmFeetPicker.getValue() + getString( R.string.PersonalInfo_FeetDisplayUnit ) + " " + mInchPicker.getValue() + getString( R.string.PersonalInfo_InchesDisplayUnit ));
                }
                dismiss(TAG, alertDialog);
            }
        } );
        calcelBtn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss(TAG, alertDialog);
            }
        } );
        show(TAG, alertDialog);
    }

    private void showHeightPickerForMetric() {
        // The feet/inch values left from an imperial session are converted back to cm, 8 ft 2 in
        // being pinned to END_CM 250. showHeightDialog then reads the stride field and sets the cm
        // picker again.
        heightPickerStatus = 1;
        mInchPicker.setMinValue( 0 );
        mInchPicker.setMaxValue( 11 );
        mInchPicker.setWrapSelectorWheel( false );
        mInchPicker.setVisibility( View.GONE );

        mCmFeetPicker.setMinValue( START_CM );
        mCmFeetPicker.setMaxValue( END_CM );
        mCmFeetPicker.setWrapSelectorWheel( false );
        mCmFeetPicker.setOnValueChangedListener( valueCMChange );

        mCmInchPicker.setMinValue( 0 );
        mCmInchPicker.setMaxValue( 0 );
        mCmInchPicker.setDisplayedValues( new String[]{getString( R.string.PersonalInfo_CentimeterUnit )} );
        mCmInchPicker.setWrapSelectorWheel( false );

        if (calculatedFeet == 8 && calculatedInch == 2) {
            calculatedCM = END_CM;
        } else {
            calculatedCM = Long.valueOf( Math.round( (((calculatedFeet * 12) + (float) calculatedInch) * 2.54) ) ).intValue();
        }
        mCmFeetPicker.setValue( calculatedCM );
        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f );
        params.setMargins( 8, 8, 8, 8 );
        mCmFeetPicker.setLayoutParams( params );
        mCmInchPicker.setLayoutParams( params );
    }

    private void showHeightPickerForImperial() {
        // Converts calculatedCM: 76 cm gives 76 / 30.48 = 2.49, so 2 ft, and 29.92 in, whose
        // remainder (2.493 - 2) * 12 = 5.9 rounds to 6 in. A remainder rounding to 12 carries
        // over: 91 cm gives 2 ft 11.83 in, which becomes 3 ft 0 in.
        heightPickerStatus = 2;

        mInchPicker.setMinValue( 0 );
        mInchPicker.setMaxValue( 11 );
        mInchPicker.setWrapSelectorWheel( false );
        mInchPicker.setVisibility( View.VISIBLE );
        mInchPicker.setOnValueChangedListener( valueInchChange );

        mCmFeetPicker.setMinValue( 0 );
        mCmFeetPicker.setMaxValue( 8 );
        mCmFeetPicker.setWrapSelectorWheel( false );
        mCmFeetPicker.setOnValueChangedListener( valueCMChange );

        mCmInchPicker.setMinValue( 0 );
        mCmInchPicker.setMaxValue( 0 );
        mCmInchPicker.setDisplayedValues( new String[]{getString( R.string.PersonalInfo_FeetUnit )} );
        mCmInchPicker.setWrapSelectorWheel( false );

        calculatedFeet = (int) (calculatedCM / 30.48);
        inchVal = (float) (calculatedCM * 0.3937008);
        calculatedInch = (int) Math.round( (inchVal / 12.0 - calculatedFeet) * 12.0 );
        if (calculatedInch == 12) {
            calculatedInch = 0;
            calculatedFeet = calculatedFeet + 1;
        }
        // showHeightDialog then sets both pickers again from the stride field's text.
        mInchPicker.setValue( calculatedInch );
        mCmFeetPicker.setValue( calculatedFeet );

        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f );
        params.setMargins( 8, 8, 8, 8 );
        mCmFeetPicker.setLayoutParams( params );
        mInchPicker.setLayoutParams( params );
        mCmInchPicker.setLayoutParams( params );
    }

    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newVal) {
            // Clamps inches at the ends of the feet range: at 0 ft at least 8 in, and at 8 ft at
            // most 2 in. Any other value is stored as chosen.
            if (calculatedFeet == 0 && newVal < 8) {
                calculatedInch = 8;
                mInchPicker.setValue( calculatedInch );
            } else if (calculatedFeet == 8 && newVal > 2) {
                calculatedInch = 2;
                mInchPicker.setValue( calculatedInch );
            } else {
                calculatedInch = newVal;
            }
        }
    };

    private void showWeightDialog() {
        // The part after "." or "," is read as a whole number, so "72.5" gives 72 and 5, while
        // "72.25" gives 72 and 25. Text without a separator must parse as an integer, or
        // Integer.parseInt throws.
        String data = etWeight.getText().toString();
        int mPreNumber = 0, mDecimalValue = 0;
        if (data.contains( "." )) {
            int indexOfDecimal = data.indexOf( "." );
            int indexOfPreNumber = indexOfDecimal;
            String preValue = data.substring( 0, indexOfPreNumber );
            mPreNumber = Integer.parseInt( preValue );
            String decimalStr = data.substring( ++indexOfDecimal );
            mDecimalValue = Integer.parseInt( decimalStr );
        } else if (data.contains( "," )) {
            int indexOfDecimal = data.indexOf( "," );
            int indexOfPreNumber = indexOfDecimal;
            String preValue = data.substring( 0, indexOfPreNumber );
            mPreNumber = Integer.parseInt( preValue );
            String decimalStr = data.substring( ++indexOfDecimal );
            mDecimalValue = Integer.parseInt( decimalStr );
        } else {
            mPreNumber = Integer.parseInt( data );
        }
        // The kg range is used only when the format is exactly METRIC; any other format gets the
        // pound range.
        if (Constants.METRIC_FORMAT.equals( Constants.METRIC )) {
            showDoubleNumberPickerDialog( getResources().getInteger( R.integer.numberPicker_AS95_minimumValueKG ),
                    getResources().getInteger( R.integer.numberPicker_AS95_maximumValueKG ),
                    getResources().getInteger( R.integer.decimalPicker_minimumValue ),
                    getResources().getInteger( R.integer.decimalPicker_maximumValue ),
                    mPreNumber, mDecimalValue, etWeight, decimalFormatForOnePrecision );
        } else {
            showDoubleNumberPickerDialog( getResources().getInteger( R.integer.numberPicker_AS95_minimumValuePound ),
                    getResources().getInteger( R.integer.numberPicker_AS95_maximumValuePound ),
                    getResources().getInteger( R.integer.decimalPicker_minimumValue ),
                    getResources().getInteger( R.integer.decimalPicker_maximumValue ),
                    mPreNumber, mDecimalValue, etWeight, decimalFormatForOnePrecision );
        }
    }

    private void showTargetStepDialog(int minValue, int maxValue, final HMEditText editText) {
        // The calorie floor and labels are rebuilt from the current BMR each time the dialog
        // opens, so the calorie picker matches the latest weight.
        if (Constants.currentUserActivitySensorSettings != null) {
            if (Constants.currentUserActivitySensorSettings.getBMR() != 0) {
                TARGET_CALORIE_MIN_VALUE = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
            }
        }
        targetCalorieDisplayValues = getArrayWithSteps( TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE );
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.three_number_picker_dialog );
        dialog.getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        Button setBtn = (Button) dialog.findViewById( R.id.buttonSet );
        Button calcelBtn = (Button) dialog.findViewById( R.id.buttonCancel );
        stepsNumberPicker = (NumberPicker) dialog.findViewById( R.id.number_picker1 );
        stepsNumberPicker.setMinValue( 0 );
        stepsNumberPicker.setMaxValue( targetStepsDisplayValues.length - 1 );
        stepsNumberPicker.setDescendantFocusability( NumberPicker.FOCUS_BLOCK_DESCENDANTS );
        stepsNumberPicker.setWrapSelectorWheel( false );
        stepsNumberPicker.setDisplayedValues( targetStepsDisplayValues );
        stepsNumberPicker.setOnValueChangedListener( valueStepChange );
        // The stored step goal becomes a picker index: 8000 gives (8000 - 1000) / 1000 = 7.
        stepsNumberPicker.setValue( (Integer.parseInt( mTargetStepValue ) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE );
        calorieNumberPicker = (NumberPicker) dialog.findViewById( R.id.number_picker2 );
        calorieNumberPicker.setMinValue( 0 );
        // With a floor of 1500 the last index is (9000 - 1500) / 100 = 75, which equals the label
        // count minus one; a stored goal of 2000 opens at index 5.
        calorieNumberPicker.setMaxValue( (TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE );
        calorieNumberPicker.setDescendantFocusability( NumberPicker.FOCUS_BLOCK_DESCENDANTS );
        calorieNumberPicker.setWrapSelectorWheel( false );
        calorieNumberPicker.setDisplayedValues( targetCalorieDisplayValues );
        calorieNumberPicker.setValue( (Integer.parseInt( mTargetCalorieValue ) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE );
        calorieNumberPicker.setOnValueChangedListener( valueCaloriesChange );
        textNumberPicker = (NumberPicker) dialog.findViewById( R.id.text_picker );
        textNumberPicker.setMinValue( 0 );
        textNumberPicker.setMaxValue( stepsUnit.length - 1 );
        textNumberPicker.setDisplayedValues( stepsUnit );
        textNumberPicker.setWrapSelectorWheel( false );
        // The unit wheel opens on the current unit, and only that unit's picker is shown.
        textNumberPicker.setValue( counter - 1 );
        textNumberPicker.setOnValueChangedListener( valueChangedStep );
        if (counter == 1) {
            calorieNumberPicker.setVisibility( View.GONE );
        } else if (counter == 2) {
            stepsNumberPicker.setVisibility( View.GONE );
        }
        setBtn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set keeps the value of the visible unit; a calorie choice is also written into
                // the global activity sensor settings right away.
                if (counter == 1) {
                    mTargetStepValue = String.valueOf( targetStepsDisplayValues[stepsNumberPicker.getValue()] );
                    editText.setText( mTargetStepValue + " " + getString( R.string.TargetSettings_Picker_Steps ) );
                } else if (counter == 2) {
                    mTargetCalorieValue = String.valueOf( targetCalorieDisplayValues[calorieNumberPicker.getValue()] );
                    Constants.currentUserActivitySensorSettings.setCalorieGoal( Integer.parseInt( mTargetCalorieValue ) );
                    editText.setText( mTargetCalorieValue + " " + getString( R.string.ActivityDataList_Calories ) );
                }
                dismiss(TAG, dialog);
            }
        } );
        // The pickers' listeners change counter and both target values while the user scrolls, so
        // Cancel restores the values captured here to undo those live changes.
        final int savedCounter = counter;
        final String savedStepValue = mTargetStepValue;
        final String savedCalorieValue = mTargetCalorieValue;
        calcelBtn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                counter = savedCounter;
                mTargetStepValue = savedStepValue;
                mTargetCalorieValue = savedCalorieValue;
                dismiss(TAG, dialog);
            }
        } );
        show(TAG, dialog);
    }

    public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newVal) {
            // The step target is updated on every scroll, not only when Set is pressed.
            mTargetStepValue = targetStepsDisplayValues[stepsNumberPicker.getValue()];
        }
    };

    public final NumberPicker.OnValueChangeListener valueChangedStep = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newVal) {
            // Switching the unit wheel swaps the visible picker and sets it up again from the
            // current target value, so its position matches the stored goal.
            if (newVal == 0 && numberPicker.getId() == textNumberPicker.getId()) {
                counter = 1;
                calorieNumberPicker.setVisibility( View.GONE );
                stepsNumberPicker.setVisibility( View.VISIBLE );
                stepsNumberPicker.setMinValue( 0 );
                stepsNumberPicker.setMaxValue( targetStepsDisplayValues.length - 1 );
                stepsNumberPicker.setDescendantFocusability( NumberPicker.FOCUS_BLOCK_DESCENDANTS );
                stepsNumberPicker.setWrapSelectorWheel( false );
                stepsNumberPicker.setDisplayedValues( targetStepsDisplayValues );
                stepsNumberPicker.setValue( (Integer.parseInt( mTargetStepValue ) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE );
                stepsNumberPicker.setOnValueChangedListener( valueStepChange );
            } else if (newVal == 1 && numberPicker.getId() == textNumberPicker.getId()) {
                counter = 2;
                stepsNumberPicker.setVisibility( View.GONE );
                calorieNumberPicker.setVisibility( View.VISIBLE );
                calorieNumberPicker.setMinValue( 0 );
                calorieNumberPicker.setMaxValue( (TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE );
                calorieNumberPicker.setDescendantFocusability( NumberPicker.FOCUS_BLOCK_DESCENDANTS );
                calorieNumberPicker.setWrapSelectorWheel( false );
                calorieNumberPicker.setDisplayedValues( targetCalorieDisplayValues );
                calorieNumberPicker.setValue( (Integer.parseInt( mTargetCalorieValue ) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE );
                calorieNumberPicker.setOnValueChangedListener( valueCaloriesChange );
            }
        }
    };

    public final NumberPicker.OnValueChangeListener valueCaloriesChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newVal) {
            // The calorie target is updated on every scroll, not only when Set is pressed.
            mTargetCalorieValue = targetCalorieDisplayValues[calorieNumberPicker.getValue()];
        }
    };

    private void insertAS95Details(String macAddress) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfAlarm = null;
        // The formats and AM/PM strings come from the current time setting, so the alarm text is
        // parsed the same way it was shown.
        if (Constants.TIME_FORMAT.startsWith( "24" )) {
            sdfAlarm = getTimeFormatWithoutMeridian();
        } else {
            sdfAlarm = getTimeFormatWithMeridian();
        }
        DateFormatSymbols dfs = new DateFormatSymbols( Locale.getDefault() );
        meridianFormat = getAmPmStrings();
        dfs.setAmPmStrings( meridianFormat );
        sdfAlarm.setDateFormatSymbols( dfs );
        ASDeviceSettings asDeviceSettings = new ASDeviceSettings();
        try {
            asDeviceSettings.setUserId( Constants.USER_ID );
            asDeviceSettings.setTouchTone( true );
            asDeviceSettings.setNotification( true );
            asDeviceSettings.setMACAddress( macAddress );
            asDeviceSettings.setUnreadEmail( null );
            asDeviceSettings.setUnreadMessages( null );
            asDeviceSettings.setIncommingCall( null );
            asDeviceSettings.setPagingWatch(null );
            asDeviceSettings.setLinkLoss( null );
            ASAlarmForAS95 asAlarmForAS95 = new ASAlarmForAS95();
            ArrayList<ASAlarmTimeForAS95> arrAlarm = new ArrayList<ASAlarmTimeForAS95>();
            ASAlarmTimeForAS95 asAlarmTimeForAS95 = new ASAlarmTimeForAS95();
            asAlarmTimeForAS95.setStatus( swAlarm.isChecked() );
            String time = "";
            // The default "00:00 " becomes "00:00 " in 24-hour mode or "12:00 AM" otherwise; any
            // other time is the field text followed by its suffix.
            if (etAlarmTime.getText().toString().equals( "00:00 " )) {
                time = Constants.TIME_FORMAT.startsWith( "24" ) ? "00:00 " : "12:00 AM";
            } else {
                time = etAlarmTime.getText().toString() + etAlarmTime.getSuffixValue();
            }
            // The parsed hour of day is zero-padded, so 7:05 in the evening is stored as "19:05".
            // A parse failure ends in the catch below and no row is inserted.
            Date alarmDate = sdfAlarm.parse( time );
            calendar.setTime( alarmDate );
            int hour = calendar.get( Calendar.HOUR_OF_DAY );
            int minute = calendar.get( Calendar.MINUTE );
            String alarmTime = (hour < 10 ? "0" + hour : "" + hour) + ":";
            alarmTime += minute < 10 ? "0" + minute : "" + minute;
            asAlarmTimeForAS95.setTime( alarmTime );
            asAlarmTimeForAS95.setAlarmName( etwakeup.getText().toString() );
            ArrayList<Integer> arrWeekDays = new ArrayList<Integer>();
            arrWeekDays.add( isSunday == true ? 1 : 0 );
            arrWeekDays.add( isMonday == true ? 1 : 0 );
            arrWeekDays.add( isTuesday == true ? 1 : 0 );
            arrWeekDays.add( isWednesday == true ? 1 : 0 );
            arrWeekDays.add( isThursday == true ? 1 : 0 );
            arrWeekDays.add( isFriday == true ? 1 : 0 );
            arrWeekDays.add( isSatursday == true ? 1 : 0 );
            asAlarmTimeForAS95.setWeekday( arrWeekDays );
            arrAlarm.add( asAlarmTimeForAS95 );
            // One empty object is added four times, so the four unused slots share a single
            // instance.
            asAlarmTimeForAS95 = new ASAlarmTimeForAS95();
            arrAlarm.add( asAlarmTimeForAS95 );
            arrAlarm.add( asAlarmTimeForAS95 );
            arrAlarm.add( asAlarmTimeForAS95 );
            arrAlarm.add( asAlarmTimeForAS95 );
            asAlarmForAS95.setAlarms( arrAlarm );
            asDeviceSettings.setAlarmForAS95( asAlarmForAS95 );
            asDeviceSettings.setIsNewRecord( true );
            asDeviceSettings.setIsDeleted( false );
            asDeviceSettings.setDeviceId( com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
            asDeviceSettings.setHRVibration( true );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            log.debug(TAG + " insertASDeviceSettings from addAS95ToDatabase() : ");
            App.debug("insertASDeviceSettings from addAS95ToDatabase() : ");
            // Only a positive row id counts as success; then the global AS95 settings are reloaded
            // from the new row.
            int asDeviceSettings_RowId = settingsDataHelper.insertASDeviceSettings( asDeviceSettings, true );
            if (asDeviceSettings_RowId > 0) {
                sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
                Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
                sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();
            }
        } catch (Exception e1) {
            App.error(TAG, "insertAS95Details", e1);
            log.error(TAG + "_insertAS95Details", e1 );
        }
    }

    private void updateSettings() {
        // Runs only when the AS95 settings exist and their MAC is not null.
        if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null) {
            log.debug(TAG + " updateSettings");
            App.debug("updateSettings");
            // The activity sensor fields are updated from the screen and saved before the device
            // row is reloaded.
            updateActivitySensorSettings();
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            settingsDataHelper.updateASSettings( Constants.currentUserActivitySensorSettings );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            // The device settings are read fresh before notification and heart-rate vibration are
            // enabled, so the saved row starts from stored data.
            Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();

            // Both features are always turned on, in the object and in the preferences of both
            // stores.
            Constants.currentUserAsDeviceSettingsForAS95.setNotification( true );
            sharedPreferences.edit().putBoolean( "isAs95Notificationenabled", true ).commit();
            Constants.currentUserAsDeviceSettingsForAS95.setHRVibration( true );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95HeartRateVibrationEnabled", true ).commit();
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            log.debug(TAG + " updateASDeviceSettings from updateSettings() : ");
            App.debug(TAG + " updateASDeviceSettings from updateSettings() : ");
            settingsDataHelper.updateASDeviceSettings( Constants.currentUserAsDeviceSettingsForAS95, true );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            // Both global settings objects are reloaded at the end, so later steps of the chain
            // see the saved state.
            Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser( Constants.USER_ID );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", true ).commit();
            Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId( Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() );
            sharedPreferencesForAlarm.edit().putBoolean( "isAS95Alarm", false ).commit();
        }

    }

    private void updateActivitySensorSettings() {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols( Locale.getDefault() );
        // The app's own separator character replaces the locale's decimal separator, so weights
        // typed with that separator parse.
        otherSymbols.setDecimalSeparator( separator.charAt( 0 ) );
        DecimalFormat decimalFormat = new DecimalFormat( "0.0", otherSymbols );
        // Stride is saved from mCm, which setInitialData seeds and the height dialog updates.
        Constants.currentUserActivitySensorSettings.setStrideWalkCM( Integer.parseInt( mCm ) );
        // Feet and inches are derived from the cm value: 76 cm is round(29.92) = 30 in, which is
        // 2.5 ft, so 2 ft and round(0.5 * 12) = 6 in.
        double temp = Math.round( Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008 );
        float sizeInches = (float) (temp / 12);
        Constants.currentUserActivitySensorSettings.setStrideWalkFt( (int) sizeInches );
        float diff = (sizeInches - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12;
        Constants.currentUserActivitySensorSettings.setStrideWalkInch( Math.round( diff ) );
        // If the weight text cannot be parsed, fValue stays 0 and a weight of 0 is saved. Pounds
        // become kilograms by dividing by 2.2046, so 160 lb gives about 72.58 kg.
        if (Constants.METRIC_FORMAT.equals( Constants.IMPERIAL )) {
            float fValue = 0;
            try {
                fValue = decimalFormat.parse( etWeight.getText().toString() ).floatValue();
            } catch (Exception e) {
                App.error(TAG, "updateActivitySensorSettings:1", e);
                log.error("updateActivitySensorSettings:1", e );
            }
            Constants.currentUserActivitySensorSettings.setWeightKg( (float) (fValue / 2.2046) );
            Constants.currentUserActivitySensorSettings.setWeightPound( fValue );
        } else {
            float fValue = 0;
            try {
                fValue = decimalFormat.parse( etWeight.getText().toString() ).floatValue();
            } catch (Exception e) {
                App.error(TAG, "updateActivitySensorSettings:2", e);
                log.error("updateActivitySensorSettings:2",e);
            }
            Constants.currentUserActivitySensorSettings.setWeightKg( fValue );
            fValue = (float) com.obbetia.connect.healthmanager.core.util.Utilities.convertKgToPound( fValue, true );
            Constants.currentUserActivitySensorSettings.setWeightPound( fValue );
        }
        // Calorie burn per step is derived from weight: 70 kg gives 70 * 693 - 4500 = 44010.
        int calorieBurn = (int) ((Constants.currentUserActivitySensorSettings.getWeightKg() * 693) - 4500);
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep( calorieBurn );
        try {
            Constants.currentUserActivitySensorSettings.setBMR(com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR( Constants.currentUserActivitySensorSettings.getWeightKg() ));
        } catch (Exception e) {
            App.error(TAG, "updateActivitySensorSettings:3", e);
            log.error("updateActivitySensorSettings:3",e);
        }
        Constants.currentUserActivitySensorSettings.setGoalSleep(com.obbetia.connect.healthmanager.core.util.Utilities.convertTimeIntoMinutes( etTargetSleep.getText().toString()));
        // With a step goal, the calorie goal is reset to the BMR rounded up to the next hundred;
        // with a calorie goal, the chosen calories are stored.
        if (counter == 1) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoalSteps( Integer.parseInt( mTargetStepValue ) );
            Constants.currentUserActivitySensorSettings.setCalorieGoal( ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100 );
        } else if (counter == 2) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
            Constants.currentUserActivitySensorSettings.setCalorieGoal( Integer.parseInt( mTargetCalorieValue ) );
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfAlarm = null;
        if (Constants.TIME_FORMAT.startsWith( "24" )) {
            sdfAlarm = new SimpleDateFormat( "HH:mm ", Locale.getDefault() );
        } else if (Constants.TIME_FORMAT.startsWith( "12" )) {
            sdfAlarm = new SimpleDateFormat( "hh:mm a", Locale.getDefault() );
            DateFormatSymbols dfs = new DateFormatSymbols( Locale.getDefault() );
            dfs.setAmPmStrings( meridianFormat );
            sdfAlarm.setDateFormatSymbols( dfs );
        }

        // The older ASAlarm record is updated here, not the AS95 alarm list. Its first entry gets
        // the switch state and an unpadded time such as "7:5".
        ASAlarm asAlarm = Constants.currentUserAsDeviceSettingsForAS95.getAlarm();
        ArrayList<ASAlarmTime> arrASAlarmTime = new ArrayList<ASAlarmTime>();
        if (asAlarm != null) {
            ASAlarmTime asAlarmTime = Constants.currentUserAsDeviceSettingsForAS95.getAlarm().getAlarms().get( 0 );

            Date alarmDate = new Date();
            try {
                alarmDate = sdfAlarm.parse( etAlarmTime.getText().toString().trim() );
            } catch (ParseException e) {
                App.error(TAG, "updateActivitySensorSettings:4", e);
                log.error("updateActivitySensorSettings:4",e);
            }
            calendar.setTime( alarmDate );
            asAlarmTime.setStatus( swAlarm.isChecked() );
            asAlarmTime.setTime( calendar.get( Calendar.HOUR_OF_DAY ) + ":" + calendar.get( Calendar.MINUTE ) );
            asAlarm.setStatus( swAlarm.isChecked() );
        } else {
            ASAlarmTime asAlarmTime = new ASAlarmTime();
            asAlarmTime.setStatus( false );
            asAlarmTime.setTime( "00:00" );
            arrASAlarmTime.add( asAlarmTime );
        }
        Constants.isActivitySensorTargetUpdate = true;
    }

    private void updateSettingsAndWriteOnDevice() {
        // Runs only when isValueChange is true and clears it at once, so a second call saves
        // nothing until the flag is set again.
        if (isValueChange) {
            isValueChange = false;
            updateSettings();
            Utilities.setPersonnelSettingInPreferences(activity);
        }
    }

    public Date getDate(String nowTime) {  // for meridian
        // The time is read as 24-hour "HH:mm" and then formatted and parsed with the display
        // pattern, so "00:00 " becomes midnight as a Date. Returns null when either parse fails.
        SimpleDateFormat sdfAlarm = new SimpleDateFormat( "HH:mm", Locale.getDefault() );
        Date date = null;
        SimpleDateFormat sdf = Constants.TIME_FORMAT.equals( "24-hours" ) ? new SimpleDateFormat( "HH:mm ", Locale.getDefault() ) : new SimpleDateFormat( "hh:mm a", Locale.getDefault() );
        try {
            date = sdfAlarm.parse( nowTime );
            return sdf.parse( sdf.format( date ) );
        } catch (ParseException ex) {
            App.error(TAG, "updateActivitySensorSettings:5", ex);
            log.error("updateActivitySensorSettings:5",ex);
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 5 is only logged per permission, assuming grantResults matches permissions
        // in length; other codes go to the parent class.
        switch (requestCode) {
            case 5:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        log.debug(TAG + " Permission Granted: " + permissions[i]);
                        App.debug("Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        log.debug(TAG + " Permission Denied: " + permissions[i]);
                        App.debug("Permission Denied: " + permissions[i]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
