/*
 * Lets the user set up an AS80 or AS81 activity sensor before pairing it, or remove one that is
 * already paired; which device applies comes from Constants.currentActivityDeviceId. The setup
 * covers stride length, weight, a steps or calorie goal, a sleep goal and a wake alarm. loadData
 * reads the watch name from the argument bundle and treats a non-empty stored MAC address as an
 * existing pairing. setInitialData then fills every field from
 * Constants.currentUserActivitySensorSettings and the per-device settings. Tapping a field opens a
 * picker dialog, and each dialog writes its choice back into shared fields such as mCm,
 * userWeight, counter, mTargetStepValue and mTargetCalorieValue. The Next button either clears the
 * pairing and leaves, or passes permission and Bluetooth checks, saves everything through
 * updateActivitySensorSettings and pushes the synchronization screen.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.activitysensor;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFormatCurrentTime;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.GPSTracker;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS80ActivitySettingsFragment extends HMBaseViewBindingFragment
        implements View.OnClickListener, On24HourTimeSetListener, CompoundButton.OnCheckedChangeListener, OnTimeSetListener
{
    /**
     * Stride picker range in centimetres; the feet/inch clamps in the height listeners (8 in to 8
     * ft 2 in) match these bounds, since 8 in rounds to 20 cm and 8 ft 2 in is mapped straight to
     * 250.
     */
    private final static int START_CM = 20;
    private final static int END_CM = 250;

    /**
     * Bounds handed to showTargetStepDialog and used to build goalStepsDisplayValues: 1000 to
     * 20000 in steps of 1000.
     */
    private final static int GOAL_STEP_INCREEMENT_VALUE = 1000;
    private final static int GOAL_STEP_MIN_VALUE = 1000;
    private final static int GOAL_STEP_MAX_VALUE = 20000;

    /**
     * Sleep goal hour picker: hours 5 to 14 in steps of 1, giving ten entries at picker indices 0
     * to 9, so index 9 means 14 hours.
     */
    private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
    private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
    private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE =1;
    /**
     * Sleep goal minute picker: 0 to 50 in steps of 10, giving six entries "0" to "50" at indices
     * 0 to 5.
     */
    private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
    private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;
    private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE =10;
    /**
     * Steps goal picker: (20000 - 1000) / 1000 = 19 is the highest index, so twenty entries "1000"
     * to "20000"; a step goal of 8000 sits at index 7.
     */
    private static final int TARGET_STEP_MIN_VALUE =1000;
    private final static int TARGET_STEP_MAX_VALUE = 20000;
    private final static int TARGET_STEP_INCREEMENT_VALUE = 1000;
    /**
     * Not final: setInitialData and showTargetStepDialog set it to the BMR rounded up to the next
     * hundred, e.g. BMR 1550 gives 1600. Being static, the value is shared across instances and
     * stays 0 until a non-zero BMR is seen, in which case the calorie list starts at "0".
     */
    private static int TARGET_CALORIE_MIN_VALUE;
    /**
     * Calorie goal picker tops out at 9000 in steps of 100, so with a minimum of 1600 there are 75
     * entries.
     */
    private final static int TARGET_CALORIE_MAX_VALUE = 9000;
    private final static int TARGET_CALORIE_INCREEMENT_VALUE = 100;

    /**
     * Used as the fragment tag for isCurrentFragment and the toolbar, and passed to show and
     * dismiss for every dialog here.
     */
    public static final String TAG = "AS80ActivitySettingsFragment";
    private Logger log = LoggerFactory.getLogger(AS80ActivitySettingsFragment.class);
    /**
     * Compared against the view argument of onTimeSet(int, int, String) to route the time to the
     * sleep field instead of the alarm field.
     */
    private final String SLEEP = "Sleep";
    private final String ALARM = "Alarm";
    /**
     * Set by getInstance, then replaced with the hosting activity in initVariables.
     */
    private HMBaseViewBindingActivity activity;
    private SharedPreferences sharedPreferences = null;
    /**
     * Argument bundle; loadData reads "selectedWatch" from it, and it is saved across recreation
     * in onSaveInstanceState.
     */
    private Bundle bndArg;
    /**
     * Offset passed to the time picker as "HourDifference": 12 when the shown alarm is a PM hour
     * other than 12, otherwise 0.
     */
    private int mHourDifference = 0;
    /**
     * Working height values for the stride dialog, kept in step when switching between centimetre
     * and feet/inch modes so the pickers open on the converted value.
     */
    private int calculatedCM = 0, calculatedFeet = 0, calculatedInch = 0;
    /**
     * 1 means the stride dialog is in centimetre mode, 2 means feet/inch mode; it decides what
     * valueCMChange tracks and how the Set button reads the pickers.
     */
    private int heightPickerStatus = 1;
    /**
     * Goal unit: 1 for steps, 2 for calories, matching index counter - 1 in stepsUnit and the unit
     * picker.
     */
    private int counter = 0;
    private SettingsDataHelper settingsDataHelper = null;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * Set by loadData when the current device (AS80 or AS81) already has a stored MAC address;
     * onBackPressed then saves the edited settings.
     */
    public boolean isDeviceConnectedAS80 = false;
    public GPSTracker gps;
    /**
     * Unit labels for the goal dialog; index 0 is steps and index 1 is calories, in the order
     * counter - 1 expects.
     */
    private String[] stepsUnit = null;
    /**
     * Localized AM/PM markers; index 0 is written for morning hours and index 1 for afternoon
     * hours, and openTimePicker compares the alarm text against the same two entries.
     */
    private String[] meridianFormat;
    /**
     * Watch name from the argument bundle; a case-insensitive match with "AS80" sets the flag
     * handed to the synchronization fragment.
     */
    private String selectedWatch;
    private HMEditText etGoalSteps = null;
    private HMEditText etWalk = null;
    private HMEditText etWeight = null;
    private HMEditText etTargetSleep = null;
    private HMEditText etAlarmTime = null;
    private HMSwitchButton swAlarm = null;
    private HMTextView tvUpdateSettingInfoMessage = null;
    private HMTextView tvNext = null;
    private LinearLayout layoutGoalSteps, layoutGoalSleep, layoutWalk;
    private BleApi mBleApi = null;
    /**
     * True once loadData has switched the Next button to its remove-device role.
     */
    private boolean buttonVisible = false;
    private NumberPicker stepsNumberPicker = null;
    private NumberPicker calorieNumberPicker = null;
    private NumberPicker textNumberPicker = null;
    private NumberPicker numberPicker = null;
    private NumberPicker decimalPicker = null;
    /**
     * Height dialog pickers: mCmFeetPicker shows centimetres or feet, mInchPicker the inches, and
     * mCmInchPicker the unit label.
     */
    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;
    private String[] goalStepsDisplayValues, targetStepsDisplayValues, targetSleepHourDisplayValues, targetSleepMinuteDisplayValues, targetCalorieDisplayValues, mCmFeet = null;
    /**
     * mCm holds the stride in centimetres as text and must stay a plain integer string, because
     * updateActivitySensorSettings passes it to Integer.parseInt.
     */
    private String userHeight = "", mMeridian, mHr, mMin, mCm = "", mFeet= "", mInch="", separator="", centimeterDisplayUnit = "",feetDisplayUnit = "",inchesDisplayUnit = "";
    /**
     * dialog holds the goal dialog; alertDialog holds the height dialog, which the height
     * listeners look up again.
     */
    private Dialog dialog = null, alertDialog = null;
    /**
     * While false, showDialog opens its tenths picker on a default digit instead of the passed
     * decimal value.
     */
    private boolean isUpdateRecord = false;
    /**
     * Weight in the user's current unit: pounds when METRIC_FORMAT is imperial, kilograms
     * otherwise.
     */
    private float userWeight = 0;
    /**
     * Current goal choices as text. The step and calorie values are live-updated by the picker
     * listeners, and the sleep value is an "HH:mm" string parsed by showTargetSleepDialog.
     */
    private String mTargetStepValue = "", mTargetCalorieValue = "", mTargetSleepValue = "";
    /**
     * Height in inches computed on the way from centimetres to feet and inches.
     */
    private float inchVal;
    /**
     * Selects the AS80 or AS81 title in postInitViews and is saved across recreation.
     */
    private boolean isFromAS80;
    /**
     * Fields are assigned directly instead of through setArguments; they are saved in
     * onSaveInstanceState and read back in onCreate when the system recreates the fragment.
     */
    public static AS80ActivitySettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArg, boolean isFromAS80)
    {
        AS80ActivitySettingsFragment fragment = new AS80ActivitySettingsFragment();
        fragment.activity = activity;
        fragment.isFromAS80 = isFromAS80;
        fragment.bndArg = bndArg;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // savedInstanceState is present only when the system recreates the fragment; on first
        // creation the values set by getInstance are kept.
        if (savedInstanceState != null)
        {
            bndArg = savedInstanceState.getBundle("bndArg");
            isFromAS80 = savedInstanceState.getBoolean("isFromAS80", isFromAS80);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBundle("bndArg", bndArg);
        outState.putBoolean("isFromAS80", isFromAS80);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_as80_activity_settings, container, false);
    }

    @Override
    public void onClick(View v)
    {
        // Each editable field opens its own picker dialog; the toolbar back button and Next are
        // handled here too.
        switch (v.getId())
        {
            case R.id.ivToolbarBack:
                // The toolbar back button belongs to the activity, so it only acts while this
                // fragment is the current one.
                if (activity != null && activity.isCurrentFragment(TAG))
                {
                    activity.onBackPressed();
                }
                break;
            case R.id.etGoalSteps:
                showTargetStepDialog(GOAL_STEP_MIN_VALUE, GOAL_STEP_MAX_VALUE, etGoalSteps);
                break;
            case R.id.etWalk:
                showHeightDialog();
                break;
            case R.id.etWeight:
                showWeightDialog();
                break;
            case R.id.etTargetSleep:
                showTargetSleepDialog(etTargetSleep);
                break;
            case R.id.etAlarmTime:
                openTimePicker();
                break;
            case R.id.tvNext:
                addRemoveDevice();
                break;
        }
    }

    @Override
    public void initVariables()
    {
        // Replaces the reference given to getInstance, which is missing after the system recreates
        // the fragment.
        activity = (HMBaseViewBindingActivity) getActivity();
        log = LoggerFactory.getLogger(AS80ActivitySettingsFragment.class);
        // The preferences file whose last-connected activity sensor entries are cleared by
        // clearPreferences when a device is removed.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        settingsDataHelper = new SettingsDataHelper(activity);
        stepsUnit = new String[]{getResources().getString(R.string.TargetSettings_Picker_Steps), getResources().getString(R.string.ActivityDataList_Calories)};
        meridianFormat = getAmPmStrings();
        separator = getResources().getString(R.string.separator);

        // BleApi.getInstance throws when Bluetooth LE is disabled or unsupported; mBleApi then
        // stays null, which is why every later use checks it first. Transfer mode 1 is set while
        // this screen is open and reset to 0 on back or on device removal.
        try
        {
            mBleApi = BleApi.getInstance(activity);
            mBleApi.setAS80TransferMode(1);
            mBleApi.setScaleDataTransferMode(1);
        }
        catch (BleNotEnableException | BleNotSupportedException e)
        {
            App.error("initVariables:Ble feature is not enabled : ", e.getMessage());
            log.error(TAG + "_initVariables:Ble feature is not enabled : ", e);
        }
    }

    /**
     * Acts as "remove device" when the current device (AS80 or AS81) has a non-empty MAC address,
     * and as "add device" otherwise. The equals("") checks assume loadData has already replaced a
     * null MAC with an empty string.
     */
    private void addRemoveDevice()
    {
        if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue() && !Constants.currentUserAsDeviceSettingsForAS80.getMACAddress().equals(""))
        {
            // Clearing the MAC is what marks the device as unpaired; it is saved to the per-device
            // row below.
            Constants.currentUserAsDeviceSettingsForAS80.setMACAddress("");
            settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);

            // Reading the row back tells whether one exists for this user and device; only then is
            // it updated, and a positive row count triggers a reload so Constants holds the stored
            // copy.
            if (settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue()).getDeviceId() == Enumeration.Device.AS80.getValue())
            {
                if (settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS80, true) > 0)
                {
                    Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());
                }
            }

            // Refreshes the app-wide record of added Bluetooth devices after the pairing is
            // cleared, before the stored last-connected entries are wiped.
            Utilities.checkAddedBluetoothDevices();
            clearPreferences();

            if (mBleApi != null)
            {
                mBleApi.setAS80TransferMode(0);
            }
            activity.onBackPressed();

        }
        else if (Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue() && !Constants.currentUserAsDeviceSettingsForAS81.getMACAddress().equals(""))
        {
            Constants.currentUserAsDeviceSettingsForAS81.setMACAddress("");
            settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);

            if (settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue()).getDeviceId() == Enumeration.Device.AS81.getValue())
            {
                if (settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS81, true) > 0)
                {
                    Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());
                }
            }

            Utilities.checkAddedBluetoothDevices();
            clearPreferences();

            if (mBleApi != null)
            {
                mBleApi.setAS80TransferMode(0);
            }
            activity.onBackPressed();
        }
        else
        {
            // No paired device, so the add path starts with permission and Bluetooth checks.
            showBluetoothAlertDialog();
        }
    }
    private void showBluetoothAlertDialog()
    {
        // From Android 12 (API 31, S), Bluetooth scanning needs the nearby-devices permission. It
        // is requested when isNearByDeviceStatus reports false, and the flow only continues when
        // both checks pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (isNearByDeviceStatus())
            {
                log.debug(TAG,"showBluetoothAlertDialog:  showBluetoothAlertDialog isNearByDeviceStatus on");

                if (isEnableBluetoothPermission())
                {
                    log.debug(TAG,"showBluetoothAlertDialog:  showBluetoothAlertDialog isEnableBluetoothPermission check status");

                    checkBluetoothEnableForActivitySensor();
                }
            }
            else
            {
                log.debug(TAG,"showBluetoothAlertDialog:  showBluetoothAlertDialog isNearByDeviceStatus ask permission");

                nearByDeviceRequestPermission();
            }
        }
        else
        {
            // Below API 31 the adapter is checked directly; a missing or disabled adapter triggers
            // the system enable request with request code 1012, and the flag records that
            // Bluetooth is being switched on.
            BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // Ensures Bluetooth is available on the device and it is enabled. If not,
            // displays a dialog requesting user permission to enable Bluetooth.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
            {
                Constants.isBluetoothOpenedRecently = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1012);
            }
            else
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                {
                    // Before API 31, Bluetooth LE scanning needs location. Since && binds tighter
                    // than ||, checkLocationService is only called when fine location is not
                    // granted or the GPS tracker cannot get a location.
                    gps = new GPSTracker(activity, this);
                    int permissionStatus = activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    log.debug(TAG + "check location permission status : " + permissionStatus);
                    App.debug(TAG, "check location permission status : " + permissionStatus);
                    if (permissionStatus == PackageManager.PERMISSION_GRANTED && gps.canGetLocation() || activity.checkLocationService(this))
                    {
                        checkBluetoothEnableForActivitySensor();
                    }
                }
                else
                {
                    checkBluetoothEnableForActivitySensor();
                }
            }
        }
    }

    /**
     * Saves the settings first, so the synchronization fragment starts from the updated Constants.
     * selectedWatch must be non-null here because equalsIgnoreCase is called on it.
     */
    private void checkBluetoothEnableForActivitySensor()
    {
        updateActivitySensorSettings();
        Constants.isBluetoothDevicesAdded = true;
        Bundle bundle = new Bundle();
        bundle.putString("device", selectedWatch);
        activity.pushFrg(activity,AS80ActivitySyncronizationSettingsFragment.getInstance(activity, bundle,selectedWatch.equalsIgnoreCase("AS80")), bundle, true);
    }

    /**
     * Leaving the screen resets the transfer mode, and for an already paired device saves whatever
     * was edited before the base class handles the back press.
     */
    @Override
    public boolean onBackPressed()
    {

        if (mBleApi != null)
        {
            mBleApi.setAS80TransferMode(0);
        }

        if(isDeviceConnectedAS80)
        {
            updateActivitySensorSettings();
        }

        return super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The helper is normally built in initVariables; this recreates it when that has not
        // happened.
        if (settingsDataHelper == null)
        {
            settingsDataHelper = new SettingsDataHelper(activity);
        }
    }
    /**
     * Collects every field into Constants.currentUserActivitySensorSettings and the AS80 or AS81
     * device settings, then writes both through SettingsDataHelper. It is called by
     * checkBluetoothEnableForActivitySensor and by onBackPressed.
     */
    private void updateActivitySensorSettings()
    {
        // The decimal separator comes from resources so weight text using that separator parses;
        // DecimalFormat.parse reads the leading number and ignores any unit text after it.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator(separator.charAt(0));
        DecimalFormat decimalFormat = new DecimalFormat("0.0", symbols);


        // Stride is stored in three forms. 75 cm gives 75 * 0.3937008 = 29.53, rounded to 30
        // inches; 30 / 12 = 2.5, so 2 ft and round(0.5 * 12) = 6 in.
        Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
        float value = Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008);
        float height = value / 12.0F;
        Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) height);
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((height - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));

        // The weight text is in pounds for imperial users and is converted to kilograms; 154 lb /
        // 2.2046 is about 69.85 kg. If parsing fails the weight stays 0 and is saved as 0.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
        {
            float imperialWeight = 0;
            try
            {
                imperialWeight = decimalFormat.parse(etWeight.getText().toString()).floatValue();
            }
            catch (Exception e)
            {
                App.error(TAG, "updateActivitySensorSettings:1", e);
                log.error(TAG + "_updateActivitySensorSettings:1", e);
            }

            Constants.currentUserActivitySensorSettings.setWeightKg((float) (imperialWeight / 2.2046));
            Constants.currentUserActivitySensorSettings.setWeightPound(imperialWeight);
        }
        else
        {
            // Metric users enter kilograms, and the pound value is derived through
            // Utilities.convertKgToPound.
            float metricWeight = 0.0f;
            try
            {
                metricWeight = decimalFormat.parse(etWeight.getText().toString()).floatValue();
            }
            catch (Exception e)
            {
                App.error(TAG, "updateActivitySensorSettings:2", e);
                log.error(TAG + "_updateActivitySensorSettings:2", e);
            }

            Constants.currentUserActivitySensorSettings.setWeightKg(metricWeight);
            Constants.currentUserActivitySensorSettings.setWeightPound((float) com.obbetia.connect.healthmanager.core.util.Utilities.convertKgToPound(metricWeight, true));
        }

        // Stored per-step value, weight in kilograms times 693 minus 4500, truncated to int; 70 kg
        // gives 48510 - 4500 = 44010.
        int step_kcal = (int) ((Constants.currentUserActivitySensorSettings.getWeightKg() * 693) - 4500);
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(step_kcal);
        try
        {
            // BMR is recomputed from the weight saved above, so the calorie goal below uses the
            // new weight.
            Constants.currentUserActivitySensorSettings.setBMR(com.obbetia.connect.healthmanager.core.util.Utilities.calculateMifflinBMRWithWeightKG(Constants.currentUserActivitySensorSettings.getWeightKg(),false));
        }
        catch (Exception e)
        {
            App.error(TAG, "updateActivitySensorSettings:3", e);
            log.error(TAG + "updateActivitySensorSettings:3", e);
        }

        // For a steps goal the calorie goal becomes the BMR rounded up to a hundred: (1550 + 99) /
        // 100 * 100 = 1600, and an exact 1600 stays 1600. For a calorie goal the chosen picker
        // value is stored instead.
        if (counter == 1)
        {
            Constants.currentUserActivitySensorSettings.setGoalUnit(com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));

            int BMR = Constants.currentUserActivitySensorSettings.getBMR();
            int calorieGoal = 0;
            calorieGoal = (BMR + 99) / 100 * 100;
            Constants.currentUserActivitySensorSettings.setCalorieGoal(calorieGoal);
        }
        else if (counter == 2)
        {
            Constants.currentUserActivitySensorSettings.setGoalUnit(com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue());
            Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }

        // Sleep goal is stored in minutes parsed from the field text, e.g. 8:30 becomes 510.
        Constants.currentUserActivitySensorSettings.setGoalSleep(com.obbetia.connect.healthmanager.core.util.Utilities.convertTimeIntoMinutes(etTargetSleep.getText().toString()));

        Calendar ldt = Calendar.getInstance();
        SimpleDateFormat sdf = null;
        // The pattern mirrors how the alarm field was written: 24-hour text ends in a space, and
        // 12-hour text uses meridianFormat as its AM/PM symbols, so parsing accepts exactly what
        // setInitialData and onTimeSet produced.
        if (Constants.TIME_FORMAT.startsWith("24"))
        {
            sdf = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        }
        else if (Constants.TIME_FORMAT.startsWith("12"))
        {
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols ds = new DateFormatSymbols(Locale.getDefault());
            ds.setAmPmStrings(meridianFormat);
            sdf.setDateFormatSymbols(ds);
        }

        try
        {
            // On a parse failure ldt keeps the current time, so the alarm is saved as the moment
            // of saving.
            ldt.setTime(sdf.parse(etAlarmTime.getText().toString()));
        }
        catch (ParseException e1)
        {
            App.error(TAG, "updateActivitySensorSettings:4", e1);
            log.error(TAG + "_updateActivitySensorSettings:4", e1);
        }
        ASAlarm alarm = new ASAlarm();
        ArrayList<ASAlarmTime> arrayList = new ArrayList<ASAlarmTime>();
        ASAlarmTime asAlarmTimeone = new ASAlarmTime();
        // Stored as hour:minute without zero padding, e.g. "7:5" for 07:05; setInitialData splits
        // on ':' and parses each part, so both padded and unpadded forms read back.
        asAlarmTimeone.setTime(ldt.get(Calendar.HOUR_OF_DAY) + ":" + ldt.get(Calendar.MINUTE));
        // The four unused alarm slots share one empty entry
        ASAlarmTime asAlarmTimetwo = new ASAlarmTime();

        // The list always has five slots: the real alarm first, then the same empty entry four
        // times.
        arrayList.add(asAlarmTimeone);
        arrayList.add(asAlarmTimetwo);
        arrayList.add(asAlarmTimetwo);
        arrayList.add(asAlarmTimetwo);
        arrayList.add(asAlarmTimetwo);

        alarm.setAlarms(arrayList);
        // The switch state decides whether the stored alarm is active.
        alarm.setStatus(swAlarm.isChecked());

        if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue())
        {
            Constants.currentUserAsDeviceSettingsForAS80.setAlarm(alarm);

            // An existing row for this user and device is updated and reloaded; otherwise the
            // settings get the user and device ids, a row is inserted, and the copy is reloaded by
            // the returned id.
            if (settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue()).getDeviceId() == Enumeration.Device.AS80.getValue())
            {
                if (settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS80, true) > 0)
                {
                    Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());
                }
            }
            else
            {
                Constants.currentUserAsDeviceSettingsForAS80.setUserId(Constants.USER_ID);
                Constants.currentUserAsDeviceSettingsForAS80.setDeviceId(Enumeration.Device.AS80.getValue());
                int asDeviceId = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS80, true);
                Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(asDeviceId);
            }
        }

        if (Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue())
        {
            Constants.currentUserAsDeviceSettingsForAS81.setAlarm(alarm);

            if (settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue()).getDeviceId() == Enumeration.Device.AS81.getValue())
            {
                if (settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS81, true) > 0)
                {
                    Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());
                }
            }
            else
            {
                Constants.currentUserAsDeviceSettingsForAS81.setDeviceId(Enumeration.Device.AS81.getValue());
                Constants.currentUserAsDeviceSettingsForAS81.setUserId(Constants.USER_ID);
                int asDeviceId = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS81, true);
                Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(asDeviceId);
            }
        }

        // Marks the targets as changed for other screens, then saves the shared sensor settings
        // last, after the per-device row.
        Constants.isActivitySensorTargetUpdate = true;
        settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
    }
    /**
     * Two-wheel dialog for the sleep goal: the hour wheel shows 5 to 14 and the minute wheel shows
     * 0 to 50. Its initial position comes from mTargetSleepValue, which must parse as "HH:mm".
     */
    private void showTargetSleepDialog(HMEditText editText)
    {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = null;
        try
        {
            date = sdf.parse(mTargetSleepValue);
        }
        catch (ParseException e)
        {
            App.error(TAG, "showTargetSleepDialog", e);
            log.error(TAG + "showTargetSleepDialog", e);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue((TARGET_SLEEP_HOUR_MAX_VALUE - TARGET_SLEEP_HOUR_MIN_VALUE) / TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
        // Wheel indices are offsets into the display arrays: 08:30 opens on hour index 8 - 5 = 3
        // and minute index 30 / 10 = 3.
        numberPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY) - 5);
        // Both listeners force minutes to 0 at the top hour, which caps the goal at 14:00.
        numberPicker.setOnValueChangedListener(sleepHourChange);
        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue((TARGET_SLEEP_MINUTE_MAX_VALUE - TARGET_SLEEP_MINUTE_MIN_VALUE) / TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
        decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        decimalPicker.setWrapSelectorWheel(false);
        decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
        decimalPicker.setValue(calendar.get(Calendar.MINUTE) / 10);
        decimalPicker.setOnValueChangedListener(sleepMinuteChange);

        buttonSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the shown labels rather than the indices: hour "8" and minute "30" give 8
                // * 60 + 30 = 510 minutes, which is turned back into a time string for the field.
                int minute = Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()]) * 60 + Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]);
                mTargetSleepValue = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(minute, true);
                editText.setTextWithSuffix(mTargetSleepValue,getString( R.string.TargetSettings_Picker_Hours));
                dismiss(TAG, dialog);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss(TAG, dialog);
            }
        });

        show(TAG, dialog);
    }
    /**
     * Forgets the last connected activity sensor; on Android, putString with null removes the key,
     * and commit writes synchronously before the screen is left.
     */
    private void clearPreferences()
    {
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("LastConnectedDeviceNameActivitySensor", null);
            editor.putString("LastConnectedDeviceMacActivitySensor", null);
            editor.commit();
        }
    }
    /**
     * Hour index 9 is 14 hours, the maximum, so any minute chosen there snaps back to 0.
     */
    public final NumberPicker.OnValueChangeListener sleepMinuteChange = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (numberPicker.getValue() == 9)
            {
                decimalPicker.setValue(0);
            }
        }
    };
    /**
     * Moving the hour wheel onto index 9 (14 hours) resets the minutes to 0 for the same cap.
     */
    public final NumberPicker.OnValueChangeListener sleepHourChange = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (newVal == 9)
            {
                decimalPicker.setValue(0);
            }
        }
    };

    /**
     * Opens the whole-number weight picker on the current weight rounded to an integer: 20 to 220
     * kg for metric users, 44 to 485 lb otherwise. Math.round on a float already yields an integer
     * string, and the separator branches also cover a decimal one.
     */
    private void showWeightDialog()
    {
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
        {
            String kgLiterValue = String.valueOf(Math.round(userWeight));

            if (kgLiterValue.length() != 0)
            {
                int wholeValue;

                if (kgLiterValue.contains("."))
                {
                    wholeValue = Integer.parseInt(kgLiterValue.substring(0, kgLiterValue.indexOf(".")));
                }
                else if (kgLiterValue.contains(","))
                {
                    wholeValue = Integer.parseInt(kgLiterValue.substring(0, kgLiterValue.indexOf(",")));
                }
                else
                {
                    wholeValue = Integer.parseInt(kgLiterValue);
                }

                showDialogForWeight(20, 220, wholeValue, etWeight);
            }
            else
            {
                showDialogForWeight(25, 75, 0, etWeight);
            }
        }
        else
        {
            String poundLiterValue = String.valueOf(Math.round(userWeight));
            if (poundLiterValue.length() != 0)
            {
                int wholeValue;

                if (poundLiterValue.contains("."))
                {
                    wholeValue = Integer.parseInt(poundLiterValue.substring(0, poundLiterValue.indexOf(".")));
                }
                else if (poundLiterValue.contains(","))
                {
                    wholeValue = Integer.parseInt(poundLiterValue.substring(0, poundLiterValue.indexOf(",")));
                }
                else
                {
                    wholeValue = Integer.parseInt(poundLiterValue);
                }

                showDialogForWeight(44, 485, wholeValue, etWeight);
            }
            else
            {
                showDialogForWeight(44, 485, 0, etWeight);
            }
        }
    }

    /**
     * Single-wheel weight dialog. The maximum is set before the minimum and wrapping is turned
     * off, so setValue clamps a starting value outside the range, such as 0, to the nearest bound.
     */
    public void showDialogForWeight(int numberMin, int numberMax, int numberValue, HMEditText edTxt)
    {
        Dialog dialog = new Dialog(activity, R.style.NumberPickerDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.number_picker_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        numberPicker.setMaxValue(numberMax);
        numberPicker.setMinValue(numberMin);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(numberValue);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {

            }
        });
        buttonSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String pickerNumberValue = String.valueOf(numberPicker.getValue());
                // On Set, userWeight becomes the chosen whole value in the current unit, and the
                // BMR is recomputed in kilograms (pounds / 2.2046) right away.
                userWeight = Integer.parseInt(pickerNumberValue);
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                {
                    edTxt.setTextWithSuffix(String.valueOf(Math.round(userWeight)),getResources().getString(R.string.Unit_lb));

                    try
                    {
                        Constants.currentUserActivitySensorSettings.setBMR(com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR((float) (userWeight / 2.2046)));
                    }
                    catch (ParseException e)
                    {
                        App.error(TAG, "onClick:1", e);
                        log.error("onClick:1", e);
                    }
                }
                else
                {
                    edTxt.setTextWithSuffix(String.valueOf(Math.round(userWeight)),getResources().getString(R.string.Unit_Kg));

                    try
                    {
                        Constants.currentUserActivitySensorSettings.setBMR(com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR(userWeight));
                    }
                    catch (ParseException parseException)
                    {
                        App.error(TAG, "onClick:2", parseException);
                        log.error("onClick:2 ", parseException);
                    }
                }

                // With a calorie goal, a new weight can only raise the goal: BMR 1720 rounds to
                // 1800, replacing a 1500 goal, while a 2000 goal stays.
                if (counter == 2)
                {
                    int BMR = Constants.currentUserActivitySensorSettings.getBMR();
                    int calorieGoal = (BMR + 99) / 100 * 100;

                    if (calorieGoal > Constants.currentUserActivitySensorSettings.getCalorieGoal())
                    {
                        Constants.currentUserActivitySensorSettings.setCalorieGoal(calorieGoal);
                        etGoalSteps.setText(calorieGoal + " " + getString(R.string.ActivityDataList_Calories));
                    }
                }
                dismiss(TAG, dialog);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss(TAG, dialog);
            }
        });

        show(TAG, dialog);
    }
    /**
     * In centimetre mode it just tracks the value. In feet mode it clamps the inch wheel so the
     * height stays between 0 ft 8 in and 8 ft 2 in, the same span as START_CM to END_CM.
     */
    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (heightPickerStatus == 1)
            {
                calculatedCM = newVal;
            }
            else if (heightPickerStatus == 2)
            {
                calculatedFeet = newVal;
                if (calculatedFeet == 0 && calculatedInch < 8)
                {
                    calculatedInch = 8;
                    mInchPicker.setValue(8);
                }
                else if (calculatedFeet == 8 && calculatedInch > 2)
                {
                    calculatedInch = 2;
                    mInchPicker.setValue(2);
                }
            }
        }
    };
    /**
     * The same 8 in to 8 ft 2 in limits, applied when the inches change; an allowed value is
     * stored unchanged.
     */
    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {

            if (calculatedFeet == 0 && newVal < 8)
            {
                calculatedInch = 8;
                mInchPicker.setValue(8);
            }
            else if (calculatedFeet == 8 && newVal > 2)
            {
                calculatedInch = 2;
                mInchPicker.setValue(2);
            }
            else
            {
                calculatedInch = newVal;
            }

        }
    };
    /**
     * Switches the height dialog between units when the unit wheel changes, converting the current
     * value so the number stays the same length. Index 0 selects centimetres and index 1 selects
     * feet and inches.
     */
    private final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (newVal == 0 && picker.getId() == mCmInchPicker.getId())
            {
                heightPickerStatus = 1;
                mInchPicker.setVisibility(View.GONE);
                mCmFeetPicker.setMinValue(START_CM);
                mCmFeetPicker.setMaxValue(END_CM);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);
                NumberPicker numberPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

                // 8 ft 2 in is 98 * 2.54 = 248.92, which rounds to 249, so it is mapped straight
                // to END_CM; other values round normally, e.g. 5 ft 7 in gives 170.
                if (calculatedFeet == 8 && calculatedInch == 2)
                {
                    calculatedCM = END_CM;
                }
                else
                {
                    float cm = (float) Math.round((calculatedFeet * 12 + calculatedInch) * 2.54);
                    calculatedCM = (int) cm;
                }

                mCmFeetPicker.setValue(calculatedCM);

                LinearLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
                params.setMargins(8, 8, 8, 8);

                mCmFeetPicker.setLayoutParams(params);
                mCmInchPicker.setLayoutParams(params);
            }
            else if (newVal == 1 && picker.getId() == mCmInchPicker.getId())
            {
                heightPickerStatus = 2;

                mInchPicker.setVisibility(View.VISIBLE);
                mInchPicker.setOnValueChangedListener(valueInchChange);
                mCmFeetPicker.setMinValue(0);
                mCmFeetPicker.setMaxValue(8);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);

                // 170 cm gives 5 ft (170 / 30.48 = 5.58) and 66.93 inches, so round((66.93 / 12 -
                // 5) * 12) = 7 in; when rounding reaches 12 in, the feet are carried up by one.
                calculatedFeet = (int) (calculatedCM / 30.48);
                inchVal = (float) (calculatedCM * 0.3937008);
                calculatedInch = (int) Math.round(((inchVal / 12.0) - calculatedFeet) * 12.0);

                if (calculatedInch == 12)
                {
                    calculatedFeet = calculatedFeet + 1;
                    calculatedInch = 0;
                }

                mInchPicker.setValue(calculatedInch);
                mCmFeetPicker.setValue(calculatedFeet);

                LinearLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                params.setMargins(8, 8, 8, 8);

                mCmFeetPicker.setLayoutParams(params);
                mInchPicker.setLayoutParams(params);
                mCmInchPicker.setLayoutParams(params);
            }
        }
    };
    /**
     * Two-wheel weight dialog with a whole part and a tenths digit; at the maximum (485 lb or 220
     * kg) both listeners force the tenths to 0 so the value cannot exceed it.
     */
    public void showDialog(int numberMin, int numberMax, int decimalMin, int decimalMax, int numberValue, int decimalValue, EditText edTxt)
    {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        final NumberPicker decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);
        numberPicker.setMaxValue(numberMax);
        numberPicker.setMinValue(numberMin);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(numberValue);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                {
                    if (edTxt.getId() == R.id.etWeight)
                    {
                        if (newVal == 485)
                        {
                            decimalPicker.setValue(0);
                        }
                    }
                }
                else
                {
                    if (edTxt.getId() == R.id.etWeight)
                    {
                        if (newVal == 220)
                        {
                            decimalPicker.setValue(0);
                        }
                    }
                }
            }
        });

        decimalPicker.setMaxValue(decimalMax);
        decimalPicker.setMinValue(decimalMin);
        decimalPicker.setWrapSelectorWheel(false);

        if (!isUpdateRecord)
        {
            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
            {
                decimalPicker.setValue(3);
            }
            else
            {
                decimalPicker.setValue(5);
            }
        }
        else
        {
            decimalPicker.setValue(decimalValue);
        }
        decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                {
                    if (edTxt.getId() == R.id.etWeight)
                    {
                        if (numberPicker.getValue() == 485)
                        {
                            decimalPicker.setValue(0);
                        }
                    }
                }
                else
                {
                    if (edTxt.getId() == R.id.etWeight)
                    {
                        if (numberPicker.getValue() == 220)
                        {
                            decimalPicker.setValue(0);
                        }
                    }
                }
            }
        });

        buttonSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The wheels are joined as text, e.g. 70 and 5 give "70.5", which is parsed into
                // userWeight.
                String pickerNumberValue = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());
                userWeight = Float.parseFloat(pickerNumberValue);
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                {
                    edTxt.setText(decimalFormat.format(userWeight) + " " + getResources().getString(R.string.Unit_lb));

                    try
                    {
                        Constants.currentUserActivitySensorSettings.setBMR(com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR((float) (userWeight / 2.2046)));
                    }
                    catch (ParseException parseException)
                    {
                        App.error(TAG, "onClick:1", parseException);
                        log.error(TAG + "_onClick:1 ", parseException);
                    }
                }
                else
                {
                    edTxt.setText(decimalFormat.format(userWeight) + " " + getResources().getString(R.string.Unit_Kg));
                    try
                    {
                        Constants.currentUserActivitySensorSettings.setBMR(com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR(userWeight));
                    }
                    catch (ParseException parseException)
                    {
                        App.error(TAG, "onClick:2", parseException);
                        log.error(TAG + "_onClick:2 ", parseException);
                    }
                }
                // As in the single-wheel dialog, a calorie goal is only raised to the rounded BMR,
                // never lowered.
                if (counter == 2)
                {
                    int BMR = Constants.currentUserActivitySensorSettings.getBMR();
                    int calorieGoal = (BMR + 99) / 100 * 100;
                    if (calorieGoal > Constants.currentUserActivitySensorSettings.getCalorieGoal())
                    {
                        Constants.currentUserActivitySensorSettings.setCalorieGoal(calorieGoal);
                        etGoalSteps.setText(calorieGoal + " " + getString(R.string.ActivityDataList_Calories));
                    }
                }
                dismiss(TAG, dialog);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);
    }

    /**
     * Splits the alarm text at the first ':' and the first space into hour, minute and meridian,
     * so the text must contain both; 24-hour text ends in a space, which leaves the meridian
     * empty. For example, "07:30 PM" gives hour "07", minute "30" and an offset of 12.
     */
    private void openTimePicker()
    {
        String currentTimeText = etAlarmTime.getText().toString();
        int separatorIndex = currentTimeText.indexOf(":");
        int meridianIndex = currentTimeText.indexOf(" ");
        mHr = currentTimeText.substring(0, separatorIndex);
        mMin = currentTimeText.substring(separatorIndex + 1, meridianIndex);
        mMeridian = currentTimeText.substring(meridianIndex + 1);

        // A PM meridian adds 12 hours to the hour shown, except at 12 PM. 12 AM is passed as hour
        // 0, e.g. "12:30 AM" → hour "0".
        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12"))
        {
            mHourDifference = 12;
        }
        else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1]))
        {
            mHourDifference = 0;
        }
        else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0]))
        {
            mHourDifference = 0;
            mHr = "" + (Integer.parseInt(mHr) - 12);
        }
        else
        {
            mHourDifference = 0;
        }

        Bundle bundle = new Bundle();
        bundle.putString("Hour", mHr);
        bundle.putString("Minute", mMin);
        bundle.putInt("HourDifference", mHourDifference);

        TimePickerFormatCurrentTime timePicker = new TimePickerFormatCurrentTime();

        // The chosen 24-hour time is padded to two digits. In 12-hour mode it is converted: 0
        // becomes 12 AM, 13 to 23 become 1 to 11 PM, and 12 stays 12 PM, so 15:05 shows "03:05
        // PM". That branch also turns the alarm switch on.
        timePicker.setOnTimeSetListener(new OnTimeSetListener()
        {
            @Override
            public void onTimeSet(int hr, int min)
            {
                try
                {
                    mHr = "" + hr;
                    mMin = "" + min;

                    if (mHr.length() != 2)
                    {
                        mHr = "0" + mHr;
                    }

                    if (mMin.length() != 2)
                    {
                        mMin = "0" + mMin;
                    }

                    if (Constants.TIME_FORMAT.equals("24-hours"))
                    {
                        etAlarmTime.setText(mHr + ":" + mMin + " ");
                    }
                    else
                    {
                        mMeridian = "";
                        if (hr > 12)
                        {
                            hr = hr - 12;
                            mMeridian = meridianFormat[1];
                        }
                        else if (hr == 0)
                        {
                            hr = hr + 12;
                            mMeridian = meridianFormat[0];
                        }
                        else if (hr == 12)
                        {
                            mMeridian = meridianFormat[1];
                        }
                        else
                        {
                            mMeridian = meridianFormat[0];
                        }

                        mHr = "" + hr;
                        mMin = "" + min;

                        if (mHr.length() != 2)
                        {
                            mHr = "0" + mHr;
                        }

                        if (mMin.length() != 2)
                        {
                            mMin = "0" + mMin;
                        }

                        etAlarmTime.setText(mHr + ":" + mMin + " " + mMeridian);
                        swAlarm.setChecked(true);
                    }

                }
                catch (Exception e)
                {
                    App.error(TAG, "openTimePicker", e);
                    log.error(TAG + "_openTimePicker", e);
                }
            }
        });

        timePicker.setArguments(bundle);
        show(TAG, timePicker, activity.getFragmentManager(), "");
    }

    @Override
    public void onTimeSet(int hour, int minute, String view)
    {
        // Pads both parts to two digits (7 becomes "07"); this path writes plain "HH:mm" with no
        // trailing space or meridian.
        String mHrLocal = String.valueOf(hour);
        String mMinLocal = String.valueOf(minute);

        if (mHrLocal.length() != 2)
        {
            mHrLocal = "0" + mHrLocal;
        }

        if (mMinLocal.length() != 2)
        {
            mMinLocal = "0" + mMinLocal;
        }

        if (view.equals(SLEEP))
        {
            etTargetSleep.setText(mHrLocal + ":" + mMinLocal);
        }
        else
        {
            etAlarmTime.setText(mHrLocal + ":" + mMinLocal);
        }
    }

    /**
     * Same 24-hour to 12-hour conversion as the picker listener in openTimePicker, but here the
     * alarm switch is turned on in both formats.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute)
    {
        try
        {
            mHr = "" + hourOfDay;
            mMin = "" + minute;

            if (mHr.length() != 2)
            {
                mHr = "0" + mHr;
            }

            if (mMin.length() != 2)
            {
                mMin = "0" + mMin;
            }

            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                etAlarmTime.setText(mHr + ":" + mMin + " ");
                swAlarm.setChecked(true);

            }
            else
            {
                mMeridian = "";
                if (hourOfDay > 12)
                {
                    hourOfDay = hourOfDay - 12;
                    mMeridian = meridianFormat[1];
                }
                else if (hourOfDay == 0)
                {
                    hourOfDay = hourOfDay + 12;
                    mMeridian = meridianFormat[0];
                }
                else if (hourOfDay == 12)
                {
                    mMeridian = meridianFormat[1];
                }
                else
                {
                    mMeridian = meridianFormat[0];
                }

                mHr = "" + hourOfDay;
                mMin = "" + minute;

                if (mHr.length() != 2)
                {
                    mHr = "0" + mHr;
                }

                if (mMin.length() != 2)
                {
                    mMin = "0" + mMin;
                }

                etAlarmTime.setText(mHr + ":" + mMin + " " + mMeridian);
                swAlarm.setChecked(true);
            }
        }
        catch (Exception e)
        {
            App.error(TAG, "onTimeSet", e);
            log.error(TAG + "onTimeSet ", e);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {

        }
    }

    /**
     * Builds the stride dialog. The unit mode is chosen from METRIC_FORMAT, then the pickers are
     * reset from the text currently in the stride field, whose unit marker decides how it is
     * parsed.
     */
    private void showHeightDialog()
    {
        mCmFeet = new String[]{getString(R.string.PersonalInfo_CentimeterUnit), getString(R.string.PersonalInfo_FeetUnit)};
        alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button buttonSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);

        mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

        mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);

        mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);

        if (Constants.METRIC_FORMAT.equals("Imperial"))
        {
            showHeightPickerForImperial();
        }
        else
        {
            showHeightPickerForMetric();
        }

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
        {
            userHeight = etWalk.getText().toString();
        }
        else if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
        {
            userHeight = etWalk.getText().toString() + " " + etWalk.getSuffixValue();
        }

        activity.setDividerColor(mCmFeetPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mCmInchPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mInchPicker, getResources().getColor(R.color.ilink_orange));

        // Centimetre text is parsed whole after trimming, so the field must hold just the number
        // for parseInt to succeed.
        if (userHeight.contains(getString(R.string.PersonalInfo_CentimeterDisplayUnit)))
        {
            LinearLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
            params.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(params);
            mCmInchPicker.setLayoutParams(params);

            mCmFeetPicker.setMinValue(START_CM);
            mCmFeetPicker.setMaxValue(END_CM);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            String userHeightCM = etWalk.getText().toString().trim();
            calculatedCM = Integer.parseInt(userHeightCM);
            mCmFeetPicker.setValue(Integer.parseInt(userHeightCM));
            mCmInchPicker.setValue(0);
        }
        else if (userHeight.contains(getString(R.string.PersonalInfo_FeetDisplayUnit)))
        {
            mCmFeetPicker.setMinValue(0);
            mCmFeetPicker.setMaxValue(8);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);
            mInchPicker.setVisibility(View.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);


            // Feet/inch text is written as feet, the feet marker, a space, inches and the inch
            // marker. The feet are the text before the feet marker, and the inches start two
            // characters after it, which assumes a one-character marker followed by the space.
            String userHeightCM = etWalk.getText().toString();
            String feet = "";
            int strlen = userHeightCM.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
            int strlen1 = userHeightCM.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));

            if (strlen != -1)
            {
                feet = userHeightCM.substring(0, strlen);
                calculatedFeet = Integer.parseInt(feet);
            }
            mCmFeetPicker.setValue(Integer.parseInt(feet));

            // Without an inch part the feet text is reused for the inch picker
            String inch = feet;
            if (strlen1 != -1)
            {
                inch = userHeightCM.substring(strlen + 2, strlen1);
                calculatedInch = Integer.parseInt(inch);
            }
            mInchPicker.setValue(Integer.parseInt(inch));
            mCmInchPicker.setValue(1);
        }

        buttonSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Centimetre mode saves the picker value as mCm. Feet mode converts to
                // centimetres, e.g. 5 ft 7 in = 67 in * 2.54 = 170.18, saved as "170".
                if (heightPickerStatus == 1)
                {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    mFeet = String.valueOf((int) (mCmFeetPicker.getValue() / 30.48));
                    float value = (float) (Constants.HeightCM * 0.3937008);
                    double height = value / 12.0;
                    mInch = String.valueOf((int) Math.round((height - Constants.HeightFeet) * 12.0));
                    etWalk.setTextWithSuffix(String.valueOf(mCmFeetPicker.getValue()),getString(R.string.PersonalInfo_CentimeterDisplayUnit));
                }
                else if (heightPickerStatus == 2)
                {
                    mFeet = String.valueOf(mCmFeetPicker.getValue());
                    mInch = String.valueOf(mInchPicker.getValue());

                    int feetToInches = mCmFeetPicker.getValue() * 12;
                    feetToInches += mInchPicker.getValue();
                    mCm = String.valueOf(Math.round(feetToInches * 2.54));
                    etWalk.setText(mCmFeetPicker.getValue() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + mInchPicker.getValue() + getString(R.string.PersonalInfo_InchesDisplayUnit));
                }
                dismiss(TAG, alertDialog);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss(TAG, alertDialog);
            }
        });
        show(TAG, alertDialog);
    }

    /**
     * Sets up centimetre mode: inches hidden, 20 to 250 on the main wheel, and a unit wheel
     * holding a single label. Any feet/inch value is converted first, with 8 ft 2 in mapped to
     * END_CM.
     */
    private void showHeightPickerForMetric()
    {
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
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_CentimeterUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        if (calculatedFeet == 8 && calculatedInch == 2)
        {
            calculatedCM = END_CM;
        }
        else
        {
            float cm = (float) Math.round((calculatedFeet * 12 + calculatedInch) * 2.54);
            calculatedCM = (int) cm;
        }
        mCmFeetPicker.setValue(calculatedCM);

        // Two visible columns share the width at weight 1.5, while imperial mode uses weight 1.0
        // for its three columns.
        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }

    /**
     * Sets up feet/inch mode with 0 to 8 ft and 0 to 11 in. 182 cm gives 5 ft and 71.65 in, whose
     * remainder rounds to 12 in, so it carries to 6 ft 0 in.
     */
    private void showHeightPickerForImperial()
    {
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
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_FeetUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        calculatedFeet = (int) (calculatedCM / 30.48);
        inchVal = (float) (calculatedCM * 0.3937008);
        calculatedInch = (int) Math.round(((inchVal / 12.0) - calculatedFeet) * 12.0);

        if (calculatedInch == 12)
        {
            calculatedFeet = calculatedFeet + 1;
            calculatedInch = 0;
        }

        mInchPicker.setValue(calculatedInch);
        mCmFeetPicker.setValue(calculatedFeet);

        LinearLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mInchPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }

    /**
     * Three-wheel goal dialog: a steps wheel, a calorie wheel and a unit wheel, with only the
     * wheel for the current counter visible. The calorie range is rebuilt first, because the BMR
     * may have changed since setInitialData.
     */
    private void showTargetStepDialog(int numberMin, int numberMax, HMEditText editText)
    {
        if(Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getBMR() != 0)
        {
            int BMR = Constants.currentUserActivitySensorSettings.getBMR();
            TARGET_CALORIE_MIN_VALUE =  (BMR + 99) /  100 * 100;
        }

        targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);

        stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
        stepsNumberPicker.setMinValue(0);
        stepsNumberPicker.setMaxValue((TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
        stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        stepsNumberPicker.setWrapSelectorWheel(false);
        stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
        stepsNumberPicker.setOnValueChangedListener(valueStepChange);
        // The wheel index is an offset into the display array: 8000 steps gives (8000 - 1000) /
        // 1000 = 7.
        stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue)- TARGET_STEP_MIN_VALUE)/TARGET_STEP_INCREEMENT_VALUE);

        calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
        calorieNumberPicker.setMinValue(0);
        calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        calorieNumberPicker.setWrapSelectorWheel(false);
        calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);

        // With a minimum of 1600, a 2000 goal opens on index (2000 - 1600) / 100 = 4.
        calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue)-TARGET_CALORIE_MIN_VALUE)/ TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

        textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
        textNumberPicker.setMinValue(0);
        textNumberPicker.setMaxValue(stepsUnit.length - 1);
        textNumberPicker.setDisplayedValues(stepsUnit);
        textNumberPicker.setWrapSelectorWheel(false);
        textNumberPicker.setValue(counter - 1);
        textNumberPicker.setOnValueChangedListener(valueChangedStep);

        if (counter == 1)
        {
            calorieNumberPicker.setVisibility(View.GONE);
        }
        else if (counter == 2)
        {
            stepsNumberPicker.setVisibility(View.GONE);
        }

        buttonSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Steps only update the field text here and are stored on save; a calorie choice
                // is also written into the shared settings straight away.
                if (counter == 1)
                {
                    mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
                    editText.setTextWithSuffix(mTargetStepValue,getString( R.string.TargetSettings_Picker_Steps));
                }
                else if (counter == 2)
                {
                    mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
                    Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
                    editText.setTextWithSuffix(mTargetCalorieValue,getString( R.string.ActivityDataList_Calories));
                }
                dismiss(TAG, dialog);
            }
        });

        // The change listeners write counter and the goal values while the wheels move, so Cancel
        // restores the values captured when the dialog opened.
        final int savedCounter = counter;
        final String savedStepValue = mTargetStepValue;
        final String savedCalorieValue = mTargetCalorieValue;
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                counter = savedCounter;
                mTargetStepValue = savedStepValue;
                mTargetCalorieValue = savedCalorieValue;
                dismiss(TAG, dialog);
            }
        });

        show(TAG, dialog);
    }

    /**
     * Unit wheel index 0 selects steps (counter 1) and index 1 selects calories (counter 2). It
     * shows the matching wheel and positions it from the last chosen value.
     */
    public final  NumberPicker.OnValueChangeListener valueChangedStep = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (newVal == 0 && picker.getId() == textNumberPicker.getId())
            {
                counter = 1;
                calorieNumberPicker.setVisibility(View.GONE);
                stepsNumberPicker.setVisibility(View.VISIBLE);
                stepsNumberPicker.setMinValue(0);
                stepsNumberPicker.setMaxValue((TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
                stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                stepsNumberPicker.setWrapSelectorWheel(false);
                stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
                stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue)-TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

                stepsNumberPicker.setOnValueChangedListener(valueStepChange);
            }
            else if (newVal == 1 && picker.getId() == textNumberPicker.getId())
            {
                counter = 2;
                stepsNumberPicker.setVisibility(View.GONE);
                calorieNumberPicker.setVisibility(View.VISIBLE);
                calorieNumberPicker.setMinValue(0);
                calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
                calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                calorieNumberPicker.setWrapSelectorWheel(false);

                calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);

                calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue)-TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);

                calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
            }
        }
    };
    /**
     * Keeps mTargetStepValue in step with the wheel so Set, and the unit switch, see the latest
     * choice.
     */
    public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
        }
    };
    /**
     * Keeps mTargetCalorieValue in step with the calorie wheel for the same reason.
     */
    public final NumberPicker.OnValueChangeListener valueCaloriesChange = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
        }
    };

    @Override
    public void postInitViews()
    {
        // Title is the AS80 or AS81 device name depending on isFromAS80; the watch name is passed
        // to the toolbar as well.
        activity.ToolbarBottomMenuControl(activity,"AS80ActivitySettingsFragment", (isFromAS80) ?getResources().getString(R.string.Settings_Device_AS80) :getResources().getString(R.string.Settings_Device_AS81),false,false,false,true, false , true,
                true,selectedWatch,
                false,false,"");
    }

    @Override
    public void addListeners()
    {
        // Routes the shared toolbar back button into onClick, which checks that this fragment is
        // current.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData()
    {
        // Reads the watch name first, since the add path later needs it to open the
        // synchronization screen.
        if(bndArg!=null)
        {
            selectedWatch = bndArg.getString("selectedWatch");
        }

        boolean isDeviceConnectedAS = false;

        // A null MAC is normalized to an empty string, so addRemoveDevice can compare it with
        // equals; a non-empty MAC means the device is already paired.
        if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue())
        {
            if (Constants.currentUserAsDeviceSettingsForAS80.getMACAddress() == null || Constants.currentUserAsDeviceSettingsForAS80.getMACAddress().equals(""))
            {
                Constants.currentUserAsDeviceSettingsForAS80.setMACAddress("");
                isDeviceConnectedAS = false;
            }
            else
            {
                isDeviceConnectedAS = true;
            }
        }

        if (Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue())
        {
            if (Constants.currentUserAsDeviceSettingsForAS81.getMACAddress() == null || Constants.currentUserAsDeviceSettingsForAS81.getMACAddress().equals(""))
            {
                Constants.currentUserAsDeviceSettingsForAS81.setMACAddress("");
                isDeviceConnectedAS = false;
            }
            else
            {
                isDeviceConnectedAS = true;
            }
        }

        // An unpaired device offers Next to continue setup; a paired one shows the info message
        // and turns the button into "remove device".
        if (!isDeviceConnectedAS)
        {
            layoutGoalSteps.setVisibility(View.VISIBLE);
            layoutGoalSleep.setVisibility(View.VISIBLE);
            tvUpdateSettingInfoMessage.setVisibility(View.GONE);
            layoutWalk.setVisibility(View.VISIBLE);
            tvNext.setText(R.string.Btn_Next);
            buttonVisible = false;
        }
        else
        {
            layoutGoalSteps.setVisibility(View.GONE);
            layoutGoalSleep.setVisibility(View.GONE);
            tvUpdateSettingInfoMessage.setVisibility(View.VISIBLE);
            tvNext.setText(R.string.Settings_lbl_RemoveDevice);
            buttonVisible = true;
            isDeviceConnectedAS80 = true;
        }

        // setInitialData fills every field before the goal rows are hidden again, so they end up
        // hidden in both states.
        setInitialData();
        layoutGoalSteps.setVisibility(View.GONE);
        layoutGoalSleep.setVisibility(View.GONE);

        GoalSettings goalSettingsAS = GoalSettingsDataHelper.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
        GoalSettings goalSettingsSleep = GoalSettingsDataHelper.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass.getValue());

        // A stored activity goal overrides the text written by setInitialData with its "StepsGoal"
        // value, whatever the goal unit; if the JSON cannot be read, the earlier text stays.
        if (goalSettingsAS != null && !TextUtils.isEmpty(goalSettingsAS.getGoal()) && goalSettingsAS.getGoal().length() > 0)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(goalSettingsAS.getGoal());
                String steps = jsonObject.getString("StepsGoal");

                etGoalSteps.setTextWithSuffix(steps,getString( R.string.TargetSettings_Picker_Steps));
            }
            catch (JSONException je)
            {
                App.error(TAG, "loadData:1", je);
                log.error(TAG + "_loadData:1 ", je);
            }
        }
        else
        {
            etGoalSteps.setTextWithSuffix(mTargetStepValue,getString( R.string.TargetSettings_Picker_Steps));
        }

        // The stored sleep goal is in minutes under "SleepGoal" and is converted to a time string
        // for display.
        if (goalSettingsSleep != null && !TextUtils.isEmpty(goalSettingsSleep.getGoal()) && goalSettingsSleep.getGoal().length() > 0)
        {
            try
            {
                JSONObject json = new JSONObject(goalSettingsSleep.getGoal());
                String goalsleep = json.getString("SleepGoal");

                etTargetSleep.setTextWithSuffix(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Integer.parseInt(goalsleep), false),getString( R.string.TargetSettings_Picker_Hours));
            }
            catch (JSONException je)
            {
                App.error(TAG, "loadData:2", je);
                log.error("loadData:2 ", je);
            }
        }
        else
        {
            etTargetSleep.setTextWithSuffix(mTargetSleepValue,getString( R.string.TargetSettings_Picker_Hours));
        }

        // Click handlers are attached only after the fields hold their values.
        etGoalSteps.setOnClickListener(this);
        etWalk.setOnClickListener(this);
        etWeight.setOnClickListener(this);
        etTargetSleep.setOnClickListener(this);
        etAlarmTime.setOnClickListener(this);
        swAlarm.setOnCheckedChangeListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void initViews(View view)
    {
        etGoalSteps = view.findViewById(R.id.etGoalSteps);
        etWalk = view.findViewById(R.id.etWalk);
        etWeight = view.findViewById(R.id.etWeight);
        etTargetSleep = view.findViewById(R.id.etTargetSleep);
        etAlarmTime = view.findViewById(R.id.etAlarmTime);
        swAlarm = view.findViewById(R.id.swAlarm);
        tvNext = view.findViewById(R.id.tvNext);
        tvUpdateSettingInfoMessage = view.findViewById(R.id.tvUpdateSettingInfoMessage);
        layoutGoalSteps = view.findViewById(R.id.layoutGoalSteps);
        layoutGoalSleep = view.findViewById(R.id.layoutGoalSleep);
        layoutWalk = view.findViewById(R.id.layoutWalk);
    }

    /**
     * Builds labels from min to max in steps: count is 1 + (max - min) / step, so 9000, 1600 and
     * 100 give 75 entries "1600" to "9000". When max < min, max is raised to min, giving the
     * single entry min; a step of 0 is divided as 1, and every entry is then min.
     */
    private String[] getArrayWithSteps(int max, int min, int stepInterval)
    {
        if (max < min)
        {
            max = min;
        }

        int count = 1 + (max - min) / (stepInterval == 0 ? 1 : stepInterval);

        if (count < 0)
        {
            count = 0;
        }

        String[] stepWithInterval = new String[count];

        for (int arrayLoop = 0; arrayLoop < stepWithInterval.length; arrayLoop++)
        {
            stepWithInterval[arrayLoop] = String.valueOf((arrayLoop * stepInterval) + min);
        }
        return stepWithInterval;
    }

    /**
     * Fills the screen from the shared settings and prepares the picker label arrays. It is called
     * by loadData after the views exist, since it writes to the fields.
     */
    private void setInitialData()
    {
        if(Constants.currentUserActivitySensorSettings != null && Constants.currentUserActivitySensorSettings.getBMR() != 0)
        {
            int BMR = Constants.currentUserActivitySensorSettings.getBMR();
            TARGET_CALORIE_MIN_VALUE =  (BMR + 99) /  100 * 100;
        }

        goalStepsDisplayValues = getArrayWithSteps(GOAL_STEP_MAX_VALUE, GOAL_STEP_MIN_VALUE, GOAL_STEP_INCREEMENT_VALUE);

        targetStepsDisplayValues = getArrayWithSteps(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);

        targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

        targetSleepMinuteDisplayValues = getArrayWithSteps(TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE, TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);

        targetSleepHourDisplayValues = getArrayWithSteps(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE, TARGET_SLEEP_HOUR_INCREEMENT_VALUE);

        centimeterDisplayUnit = getString(R.string.PersonalInfo_CentimeterDisplayUnit);
        feetDisplayUnit = getString(R.string.PersonalInfo_FeetDisplayUnit);
        inchesDisplayUnit = getString(R.string.PersonalInfo_InchesDisplayUnit);

        counter = (Constants.currentUserActivitySensorSettings.getGoalUnit() + 1);// means if 1 then its steps

        // The calorie goal is raised to at least the rounded BMR and written back, so the picker
        // index is never negative; a saved 1200 with a minimum of 1600 becomes 1600.
        if (TARGET_CALORIE_MIN_VALUE > Constants.currentUserActivitySensorSettings.getCalorieGoal() || Constants.currentUserActivitySensorSettings.getCalorieGoal() == 0)
        {
            mTargetCalorieValue = String.valueOf(TARGET_CALORIE_MIN_VALUE);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }
        else
        {
            mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
        }

        mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
        mTargetSleepValue = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);

        if (counter == 1)
        {
            etGoalSteps.setTextWithSuffix(mTargetStepValue,getString( R.string.TargetSettings_Picker_Steps));
        }
        else if (counter == 2)
        {
            etGoalSteps.setTextWithSuffix(mTargetCalorieValue,getString( R.string.ActivityDataList_Calories));
        }

        etTargetSleep.setTextWithSuffix(mTargetSleepValue,getString( R.string.TargetSettings_Picker_Hours));

        // Stride is shown as feet and inches for imperial users, in the same format
        // showHeightDialog parses; otherwise it is shown in centimetres.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
        {
            etWalk.setText(Constants.currentUserActivitySensorSettings.getStrideWalkFt() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString(R.string.PersonalInfo_InchesDisplayUnit));
        }
        else
        {
            etWalk.setTextWithSuffix(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()),centimeterDisplayUnit);
        }

        // Weight is rounded to one decimal and then shown as a whole number: 69.85 kg becomes 69.9
        // and is shown as "70".
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
        {
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightPound() * 10) / 10.0);
            etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Unit_lb));
        }
        else
        {
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightKg() * 10) / 10.0);
            etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Unit_Kg));
        }

        // The alarm field starts from the current time unless the device settings hold an alarm,
        // whose first entry "H:m" supplies the hour and minute.
        Calendar calender = Calendar.getInstance();

        if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue())
        {
            if (Constants.currentUserAsDeviceSettingsForAS80.getAlarm() != null)
            {
                ArrayList<ASAlarmTime> alarmTimeList = Constants.currentUserAsDeviceSettingsForAS80.getAlarm().getAlarms();
                if (alarmTimeList != null && alarmTimeList.size() > 0)
                {
                    String time = alarmTimeList.get(0).getTime();
                    String[] timeStrings = time.split(":");
                    calender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStrings[0]));
                    calender.set(Calendar.MINUTE, Integer.parseInt(timeStrings[1]));
                }
            }
        }
        else
        {
            if (Constants.currentUserAsDeviceSettingsForAS81.getAlarm() != null)
            {
                ArrayList<ASAlarmTime> alarmTimeList = Constants.currentUserAsDeviceSettingsForAS81.getAlarm().getAlarms();
                if (alarmTimeList != null && alarmTimeList.size() > 0)
                {
                    String time = alarmTimeList.get(0).getTime();
                    String[] timeStrings = time.split(":");
                    calender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStrings[0]));
                    calender.set(Calendar.MINUTE, Integer.parseInt(timeStrings[1]));
                }
            }
        }

        SimpleDateFormat sdf = null;
        if (Constants.TIME_FORMAT.startsWith("24"))
        {
            // The trailing space matches the 24-hour text written by onTimeSet and gives
            // openTimePicker the space it looks for.
            sdf = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        }
        else if (Constants.TIME_FORMAT.startsWith("12"))
        {
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        DateFormatSymbols ds = new DateFormatSymbols(Locale.getDefault());
        // The same AM/PM strings are used for formatting here and for comparison in openTimePicker
        // and updateActivitySensorSettings, so the text round-trips.
        meridianFormat = getAmPmStrings();
        ds.setAmPmStrings(meridianFormat);
        sdf.setDateFormatSymbols(ds);

        etAlarmTime.setText(sdf.format(calender.getTime()));
        if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue())
        {
            if (Constants.currentUserAsDeviceSettingsForAS80.getAlarm() != null)
            {
                swAlarm.setChecked(Constants.currentUserAsDeviceSettingsForAS80.getAlarm().isStatus());
            }
        }
        else
        {
            if (Constants.currentUserAsDeviceSettingsForAS81.getAlarm() != null)
            {
                swAlarm.setChecked(
                        Constants.currentUserAsDeviceSettingsForAS81.getAlarm().isStatus());
            }
        }
        // Seeds mCm from the stored stride, so saving without opening the height dialog keeps the
        // old value.
        mCm = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
    }
}
