/*
 * Lets the user edit an activity sensor's step or calorie goal, sleep target, stride length,
 * weight and one alarm, then stores them back to the database. Values start in the static settings
 * objects on Constants, and SettingsDataHelper writes them back. onCreate treats the current AS80
 * or AS81 device as paired when its stored MAC address is non-empty. When paired, the goal
 * sections are hidden, the button removes the device and a save menu item appears. When not
 * paired, the button saves and moves on to the sync settings screen. Each field opens a picker
 * dialog whose listeners fill shared fields such as counter, mTargetStepValue, mCm and userWeight,
 * which updateActivitySensorSettings later reads, converts and stores.
 */
package com.obbetia.connect.healthmanager.activitysensor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePicker24HourFragment;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.util.Utility;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity is its own click, checked-change and time-set listener. One onClick dispatches on
 * view id, and the two onTimeSet overloads receive results from the time picker fragments.
 */
public class AS80ActivitySettings extends BaseActivity implements OnClickListener, On24HourTimeSetListener, OnCheckedChangeListener, OnTimeSetListener {

	private EditText etGoalSteps, etWalk, etWeight, etTargetSleep, etAlarmTime;
	private LinearLayout layoutGoalSteps, layoutGoalSleep, layoutWalk;
	private Switch swAlarm;
	private Button btnNext;
	/**
	 * Display arrays are built by getArrayWithSteps in setInitialData. Entry i holds min + i *
	 * increment, so a picker index maps straight to a value.
	 */
	private String[] goalStepsDisplayValues;
	private String[] targetStepsDisplayValues;
	private String[] targetCalorieDisplayValues;
	private String[] targetSleepMinuteDisplayValues;
	private String[] targetSleepHourDisplayValues;
	/**
	 * The step goal range is 1000 to 20000 in steps of 1000, which gives 20 picker entries
	 * (indexes 0 to 19).
	 */
	private static final int GOAL_STEP_MIN_VALUE = 1000;
	private static final int GOAL_STEP_MAX_VALUE = 20000;
	private static final int GOAL_STEP_INCREEMENT_VALUE = 1000;
	private static final int TARGET_STEP_MIN_VALUE = 1000;
	private static final int TARGET_STEP_MAX_VALUE = 20000;
	private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;

	/**
	 * The calorie range is 0 to 9000 in steps of 100, which gives 91 entries.
	 */
	private static final int TARGET_CALORIE_MIN_VALUE = 0;
	private static final int TARGET_CALORIE_MAX_VALUE = 9000;
	private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;

	/**
	 * Sleep hours run from 5 to 14, which gives 10 entries. showTargetSleepDialog treats index 9
	 * (14 h) as the top of the range.
	 */
	private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
	private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
	private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1;

	/**
	 * Sleep minutes run from 0 to 50 in steps of 10, which gives 6 entries.
	 */
	private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
	private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;
	private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10;

	/**
	 * The "From" extra from the starting intent, passed on unchanged when the sync settings screen
	 * is opened.
	 */
	private int from = 0;

	private String TAG = AS80ActivitySettings.class.getSimpleName();
	/**
	 * Source tags for the time picker. openTimePicker(String) sends one in the fragment arguments,
	 * and onTimeSet(int, int, String) compares against them to pick the text field.
	 */
	private final String SLEEP = "Sleep";
	private final String ALARM = "Alarm";

	/**
	 * Labels for the goal unit picker: index 0 is steps and index 1 is calories, matching counter
	 * - 1.
	 */
	private String[] targetStepsUnits;
	private TextView tvUpdateSettingInfoMessage;
	/**
	 * Working height values for the stride dialog. The value listeners update them while the user
	 * scrolls, and the conversion code turns them into each other when the unit mode changes.
	 */
	private int calculatedCM = 0, calculatedFeet = 0, calculatedInch = 0;
	private float inchVal;
	private String userHeight = "";
	/**
	 * Stride in centimetres as a string. setInitialData seeds it and the height dialog's Set
	 * button replaces it. updateActivitySensorSettings parses it with Integer.parseInt, so it must
	 * always hold a whole number.
	 */
	private String mCm = "";
	private String mFeet = "";
	private String mInch = "";
	/**
	 * 1 means the stride picker shows centimetres; 2 means it shows feet and inches. This decides
	 * how the Set button and valueCMChange read mCmFeetPicker.
	 */
	private int heightPickerStatus = 1;
	/**
	 * Read by showDialog to choose how the tenths picker is seeded. While it is false, the edit
	 * text's id decides the seed value.
	 */
	private boolean isUpdateRecord = false;
	/**
	 * Formats the weight with one decimal for the weight field after the weight dialog's Set.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private String centimeterDisplayUnit = "";
	private String feetDisplayUnit = "";
	private String inchesDisplayUnit = "";
	/**
	 * Current goal and sleep values as plain numeric strings. Picker listeners update them live,
	 * the target dialog's Cancel restores them, and saving parses them.
	 */
	private String mTargetStepValue = "";
	private String mTargetCalorieValue = "";
	private String mTargetSleepValue = "";
	/**
	 * Pieces of the alarm text split by openTimePicker() and rebuilt by onTimeSet.
	 */
	private String mHr, mMin, mMeridian;
	/**
	 * Hour offset sent to the 12-hour time picker: 12 for PM hours other than 12, otherwise 0.
	 */
	private int mHourDifference = 0;
	private SettingsDataHelper settingsDataHelper = null;
	private BleApi mBleApi = null;
	private Logger log = null;
	/**
	 * 1 selects the steps goal and 2 the calorie goal. It is set from the stored goal unit plus
	 * one and changed by the unit picker.
	 */
	private int counter;
	/**
	 * True when a device is paired. It shows the save menu item and stops a back press from
	 * saving.
	 */
	private boolean buttonVisible;
	/**
	 * Weight in the display unit (kg or lb), rounded to one decimal. showWeightDialog splits it
	 * into picker values.
	 */
	private float userWeight;
	private SharedPreferences sharedPreferences;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_activity_settings);

		Drawable d = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(d);

		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		log = LoggerFactory.getLogger(AS80ActivitySettings.class);
		// The same preferences file that clearPreferences empties when the device is removed.
		sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
		Intent intent = getIntent();

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt gives 0 when "From" is missing, and 0 is what gets forwarded
				// later.
				from = bundle.getInt("From");
				// The device is only passed on to AS80ActivitySyncSettings in addRemoveDevice.
				device = (Device) bundle.getSerializable("device");				
			}
		}
		settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		targetStepsUnits = new String[2];
		targetStepsUnits[0] = getResources().getString(R.string.TargetSettings_Picker_Steps);
		targetStepsUnits[1] = getResources().getString(R.string.ActivityDataList_Calories);
		// The AM/PM strings must be loaded before setInitialData formats the alarm time with them.
		meridianFormat = getResources().getStringArray(R.array.time_ampm);

		// Only its first character is used, as the decimal separator when the weight text is
		// parsed on save.
		separator = getResources().getString(R.string.separator);
		etGoalSteps = (EditText) findViewById(R.id.etGoalSteps);
		etWalk = (EditText) findViewById(R.id.etWalk);
		etWeight = (EditText) findViewById(R.id.etWeight);
		etTargetSleep = (EditText) findViewById(R.id.etTargetSleep);
		etAlarmTime = (EditText) findViewById(R.id.etAlarmTime);
		swAlarm = (Switch) findViewById(R.id.swAlarm);
		btnNext = (Button) findViewById(R.id.btnNext);
		tvUpdateSettingInfoMessage = (TextView) findViewById(R.id.tvUpdateSettingInfoMessage);
		layoutGoalSteps = (LinearLayout) findViewById(R.id.layoutGoalSteps);
		layoutGoalSleep = (LinearLayout) findViewById(R.id.layoutGoalSleep);
		layoutWalk = (LinearLayout) findViewById(R.id.layoutWalk);

		boolean isDeviceConnected = false;

		// A device counts as connected when its stored MAC is non-null and non-empty. A null MAC
		// is replaced by "" so that addRemoveDevice can call equals("") on it without a null
		// check.
		if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue()) {

			if (Constants.currentUserAsDeviceSettingsForAS80.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS80.getMACAddress().equals(""))
				isDeviceConnected = true;
			else
				Constants.currentUserAsDeviceSettingsForAS80.setMACAddress("");

		}
		if (Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue()) {

			if (Constants.currentUserAsDeviceSettingsForAS81.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS81.getMACAddress().equals(""))
				isDeviceConnected = true;
			else
				Constants.currentUserAsDeviceSettingsForAS81.setMACAddress("");

		}

		// Paired: goal and sleep sections are hidden, the info message is shown, and the button
		// becomes the remove action. buttonVisible also enables the save menu item.
		if (isDeviceConnected) {
			layoutGoalSteps.setVisibility(View.GONE);
			layoutGoalSleep.setVisibility(View.GONE);
			tvUpdateSettingInfoMessage.setVisibility(View.VISIBLE);
			btnNext.setText(R.string.Settings_lbl_RemoveDevice);
			buttonVisible = true;

		} else {
			layoutGoalSteps.setVisibility(View.VISIBLE);
			layoutGoalSleep.setVisibility(View.VISIBLE);
			tvUpdateSettingInfoMessage.setVisibility(View.GONE);
			layoutWalk.setVisibility(View.VISIBLE);
			btnNext.setText(R.string.Btn_Next);
			buttonVisible = false;
		}

		// Runs before the listeners are attached. The dialogs parse the text fields and value
		// strings that setInitialData fills.
		setInitialData();

		etGoalSteps.setOnClickListener(this);
		etWalk.setOnClickListener(this);
		etWeight.setOnClickListener(this);
		etTargetSleep.setOnClickListener(this);
		etAlarmTime.setOnClickListener(this);
		swAlarm.setOnCheckedChangeListener(this);
		btnNext.setOnClickListener(this);

		// If BLE is disabled or unsupported, getInstance throws, mBleApi stays null, and every
		// later transfer mode call is skipped by its null check. Mode 1 is set here; mode 0 is set
		// on save, back or device removal.
		try {
			mBleApi = BleApi.getInstance(getApplicationContext());
			mBleApi.setAS80TransferMode(1);
			mBleApi.setScaleDataTransferMode(1);
		}
		catch (BleNotEnableException exception) {
			log.error("Ble feature is not enabled : " + exception.getMessage());
			exception.printStackTrace();
		}
		catch (BleNotSupportedException exception) {
			log.error("Ble feature is not supported : " + exception.getMessage());
			exception.printStackTrace();
		}
		// Registers this instance with ApplicationMgmt so other code can reach the open screen.
		ApplicationMgmt.setAS80ActivitySettings(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_menu, menu);
		MenuItem item = menu.findItem(R.id.action_save);

		// The save item appears only in the paired state. Unpaired screens save through the Next
		// button or the back key.
		if (buttonVisible)
			item.setVisible(true);
		else
			item.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Transfer mode goes back to 0 before the settings are saved and the screen closes.
			// finish then also sets Constants.IS_NEW_TASK.
			case R.id.action_save:

				if (mBleApi != null)
					mBleApi.setAS80TransferMode(0);

				updateActivitySensorSettings();

				finish();

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * To set the initial data on the UI
	 */
	private void setInitialData() {
		// For example, the step goal array becomes "1000", "2000" … "20000", and the calorie array
		// becomes "0", "100" … "9000".
		goalStepsDisplayValues = getArrayWithSteps(GOAL_STEP_MAX_VALUE, GOAL_STEP_MIN_VALUE, GOAL_STEP_INCREEMENT_VALUE);
		targetStepsDisplayValues = getArrayWithSteps(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);

		targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

		targetSleepMinuteDisplayValues = getArrayWithSteps(TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE, TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
		targetSleepHourDisplayValues = getArrayWithSteps(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE, TARGET_SLEEP_HOUR_INCREEMENT_VALUE);

		centimeterDisplayUnit = getString(R.string.PersonalInfo_CentimeterDisplayUnit);
		feetDisplayUnit = getString(R.string.PersonalInfo_FeetDisplayUnit);
		inchesDisplayUnit = getString(R.string.PersonalInfo_InchesDisplayUnit);
		// counter is the stored goal unit plus one, so unit 0 gives 1 (steps) and unit 1 gives 2
		// (calories). Any other unit leaves the goal text empty.
		counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;

		mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
		mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
		// showTargetSleepDialog later parses this string with the pattern HH:mm.
		mTargetSleepValue = Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);

		if (counter == 1)
			etGoalSteps.setText(mTargetStepValue + " " + getString(R.string.TargetSettings_Picker_Steps));
		else if (counter == 2)
			etGoalSteps.setText(mTargetCalorieValue + " " + getString(R.string.ActivityDataList_Calories));

		etTargetSleep.setText(mTargetSleepValue + " " + getString(R.string.TargetSettings_Picker_Hours));

		// The imperial stride text puts no space between a number and its unit, e.g. feet, unit,
		// space, inches, unit. The metric text has a space before the centimetre unit.
		// showHeightDialog relies on both layouts when it reads the numbers back.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt()) + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch()
					+ getString(R.string.PersonalInfo_InchesDisplayUnit));
		else
			etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()) + " " + centimeterDisplayUnit);

		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			// Rounds to one decimal through tenths, e.g. 72.46 × 10 = 724.6, rounded to 725,
			// divided by 10 gives 72.5.
			userWeight = (float) (Math.round((Constants.currentUserActivitySensorSettings.getWeightPound() * 10)) / 10.0);
			// The %,.1f format uses the default locale's grouping and decimal symbols.
			etWeight.setText(String.format("%,.1f", userWeight) + " " + getResources().getString(R.string.Unit_lb));
		}
		else {
			userWeight = (float) (Math.round((Constants.currentUserActivitySensorSettings.getWeightKg() * 10)) / 10.0);
			etWeight.setText(String.format("%,.1f", userWeight) + " " + getResources().getString(R.string.Unit_Kg));
		}

		// The calendar starts at the current time. Only hour and minute are replaced when a stored
		// alarm exists, so with no alarm the field shows the current time.
		Calendar calendar = Calendar.getInstance();

		if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue()) {
			if (Constants.currentUserAsDeviceSettingsForAS80.getAlarm() != null) {
				ArrayList<ASAlarmTime> alarms = Constants.currentUserAsDeviceSettingsForAS80.getAlarm().getAlarms();

				if (alarms != null && alarms.size() > 0) {
					ASAlarmTime alarm = alarms.get(0);

					// Alarm times are stored as unpadded "H:m" strings, e.g. "7:5", which parseInt
					// reads as 7 and 5.
					String[] hourMinute = alarm.getTime().split(":");

					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
					calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
				}
			}
		}
		else {
			if (Constants.currentUserAsDeviceSettingsForAS81.getAlarm() != null) {
				ArrayList<ASAlarmTime> alarms = Constants.currentUserAsDeviceSettingsForAS81.getAlarm().getAlarms();

				if (alarms != null && alarms.size() > 0) {
					ASAlarmTime alarm = alarms.get(0);

					String[] hourMinute = alarm.getTime().split(":");

					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
					calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
				}
			}
		}


		SimpleDateFormat dateFormat = null;

		// The 24-hour pattern ends with a space, matching the text onTimeSet writes.
		// openTimePicker() needs that space to find where the minutes end.
		if (Constants.TIME_FORMAT.startsWith("24"))
			dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		else if (Constants.TIME_FORMAT.startsWith("12"))
			dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

		// The default AM/PM words are replaced with the app's resource strings, so formatting
		// here, parsing on save and the meridian checks in openTimePicker() all use the same
		// words.
		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		dateFormatSymbols.setAmPmStrings(meridianFormat);
		dateFormat.setDateFormatSymbols(dateFormatSymbols);


		etAlarmTime.setText(dateFormat.format(calendar.getTime()));


		if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue()) {
			if (Constants.currentUserAsDeviceSettingsForAS80.getAlarm() != null)
				swAlarm.setChecked(Constants.currentUserAsDeviceSettingsForAS80.getAlarm().isStatus());
		}
		else {
			if (Constants.currentUserAsDeviceSettingsForAS81.getAlarm() != null)
				swAlarm.setChecked(Constants.currentUserAsDeviceSettingsForAS81.getAlarm().isStatus());
		}

		// Seeds mCm from storage so saving without opening the height dialog keeps the stored
		// stride.
		mCm = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
	}

	@Override
	public void onClick(View v) {
		// Each editable field opens its own picker dialog, and btnNext runs the add-or-remove
		// flow. The switch is handled in onCheckedChanged.
		switch (v.getId()) {
			case R.id.etGoalSteps:
				// The dialog takes its ranges from the TARGET constants and its current values
				// from mTargetStepValue and mTargetCalorieValue.
				showTargetStepDialog(GOAL_STEP_MIN_VALUE, GOAL_STEP_MAX_VALUE, etGoalSteps);
				break;

			case R.id.etWalk:
				showHeightDialog();
				break;

			case R.id.etWeight:
				showWeightDialog();
				break;

			case R.id.etAlarmTime:
				openTimePicker();
				break;

			case R.id.btnNext:
				addRemoveDevice();
				break;

			case R.id.etTargetSleep:
				showTargetSleepDialog(etTargetSleep);
				break;
		}
	}

	/**
	 * Single picker over goalStepsDisplayValues. The start index is (text value - 1000) / 1000, so
	 * "5000" gives index 4. The edit text must hold only digits for parseInt to succeed.
	 */
	private void showGoalStepDialog(int minValue, int maxValue, final EditText editText) {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue((GOAL_STEP_MAX_VALUE - GOAL_STEP_MIN_VALUE) / GOAL_STEP_INCREEMENT_VALUE);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(goalStepsDisplayValues);
		numberPicker.setValue((Integer.parseInt(editText.getText().toString()) - GOAL_STEP_MIN_VALUE) / GOAL_STEP_INCREEMENT_VALUE);

		btnSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "Step Value : " + goalStepsDisplayValues[numberPicker.getValue()]);
				editText.setText(goalStepsDisplayValues[numberPicker.getValue()]);
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * These hold the pickers of the most recent target dialog. valueChangedStep, valueStepChange
	 * and valueCaloriesChange read them directly, not through their arguments.
	 */
	private NumberPicker stepsNumberPicker = null;
	private NumberPicker calorieNumberPicker = null;
	private NumberPicker textNumberPicker = null;
	private Dialog dialog = null;

	/**
	 * To show the dialog box for the target steps
	 *
	 * @param minValue minimum value of the step
	 * @param maxValue maximum value of the step
	 * @param editText editText to set the target value
	 */
	@TargetApi(11)
	private void showTargetStepDialog(int minValue, int maxValue, final EditText editText) {
		// These values are captured before the dialog opens because the listeners change counter
		// and the value strings live while scrolling. Cancel puts them back.
		final int oldCounter = counter;
		final String oldStepValue = mTargetStepValue;
		final String oldCalorieValue = mTargetCalorieValue;

		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.three_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
		stepsNumberPicker.setMinValue(0);
		// The maximum index is (20000 - 1000) / 1000 = 19. The stored value maps to an index the
		// same way, e.g. "8000" gives 7.
		stepsNumberPicker.setMaxValue((TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
		stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		stepsNumberPicker.setWrapSelectorWheel(false);
		stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
		stepsNumberPicker.setOnValueChangedListener(valueStepChange);
		stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

		calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
		calorieNumberPicker.setMinValue(0);
		calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
		calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		calorieNumberPicker.setWrapSelectorWheel(false);
		calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
		// Example: "2500" calories gives index (2500 - 0) / 100 = 25.
		calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
		calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

		textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
		textNumberPicker.setMinValue(0);
		// Two-entry unit picker: index 0 is steps and index 1 is calories, so counter - 1 selects
		// the current unit.
		textNumberPicker.setMaxValue((targetStepsUnits.length - 1));
		textNumberPicker.setDisplayedValues(targetStepsUnits);
		textNumberPicker.setWrapSelectorWheel(false);
		textNumberPicker.setValue(counter - 1);
		textNumberPicker.setOnValueChangedListener(valueChangedStep);

		// Only the picker for the current unit is visible. valueChangedStep swaps them when the
		// unit changes.
		if (counter == 1)
			calorieNumberPicker.setVisibility(View.GONE);
		else if (counter == 2)
			stepsNumberPicker.setVisibility(View.GONE);

		btnSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set writes only the value for the unit chosen last, with its unit label, to the
				// goal field.
				if (counter == 1) {
					mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
					editText.setText(mTargetStepValue + " " + getString(R.string.TargetSettings_Picker_Steps));

				}
				else if (counter == 2) {
					mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
					editText.setText(mTargetCalorieValue + " " + getString(R.string.ActivityDataList_Calories));
				}

				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the snapshot taken when the dialog opened, undoing unit switches and
				// scrolling done in the dialog.
				counter = oldCounter;
				mTargetStepValue = oldStepValue;
				mTargetCalorieValue = oldCalorieValue;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * To get target steps
	 *
	 * @param maxValue max value of step
	 * @param minValue min value of step
	 * @param interval  interval value of step
	 * @return array steps between minValue to maxValue
	 */
	private String[] getArrayWithSteps(int maxValue, int minValue, int interval) {
		// Size is (max - min) / interval + 1, e.g. (50 - 0) / 10 + 1 = 6 minute entries "0" to
		// "50". Integer division drops a last partial step when the range is not a multiple of the
		// interval.
		int actualArraySize = ((maxValue - minValue) / interval) + 1;
		String[] value = new String[actualArraySize];
		for (int i = 0; i < value.length; i++) {
			value[i] = String.valueOf((i * interval) + minValue);
		}
		return value;
	}

	/**
	 * mCmFeetPicker shows centimetres or feet depending on heightPickerStatus, mInchPicker holds
	 * inches, and mCmInchPicker shows the unit label.
	 */
	private NumberPicker mCmFeetPicker = null, mCmInchPicker = null, mInchPicker = null;
	private String[] mCmFeet = null;
	private Dialog alertDialog = null;

	/**
	 * To show height dialog
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void showHeightDialog() {
		mCmFeet = new String[] { getString(R.string.PersonalInfo_CentimeterUnit), getString(R.string.PersonalInfo_FeetUnit) };
		alertDialog = new Dialog(this, R.style.CustomDialog);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.three_number_picker_dialog);

		alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);

		mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
		mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
		mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);

		// The mode is first set up from the app's unit setting. The branches below then reseed the
		// pickers from the text actually shown in the stride field.
		if (Constants.METRIC_FORMAT.equals("Imperial"))
			showHeightPickerForImperial();
		else
			showHeightPickerForMetric();

		userHeight = etWalk.getText().toString();

		if (userHeight.contains(getString(R.string.PersonalInfo_CentimeterDisplayUnit))) {

			String value = "";

			TableLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
			param.setMargins(8, 8, 8, 8);
			mCmFeetPicker.setLayoutParams(param);
			mCmInchPicker.setLayoutParams(param);

			mCmFeetPicker.setMinValue(20);
			mCmFeetPicker.setMaxValue(250);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);

			String cmVal = etWalk.getText().toString();
			// Example: "170 cm" finds the unit, and substring up to index - 1 drops the space,
			// leaving "170".
			int index = cmVal.indexOf(getString(R.string.PersonalInfo_CentimeterDisplayUnit));

			if (index != -1)
				value = cmVal.substring(0, index - 1);

			calculatedCM = Integer.parseInt(value);

			mCmFeetPicker.setValue(Integer.parseInt(value));
			mCmInchPicker.setValue(0);
		}
		else if (userHeight.contains(getString(R.string.PersonalInfo_FeetDisplayUnit))) {

			String value = "";
			mCmFeetPicker.setMinValue(0);
			mCmFeetPicker.setMaxValue(8);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);


			mInchPicker.setVisibility(View.VISIBLE);
			mInchPicker.setOnValueChangedListener(valueInchChange);

			String feetVal = etWalk.getText().toString();

			// In the imperial text the feet number starts at 0 and ends at the feet unit. The inch
			// number ends at the inch unit.
			int indx = feetVal.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
			int indx2 = feetVal.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));

			if (indx != -1) {
				value = feetVal.substring(0, indx);
				calculatedFeet = Integer.parseInt(value);
			}

			mCmFeetPicker.setValue(Integer.parseInt(value));


			if (indx2 != -1) {
				// indx + 2 skips two characters after the feet number. These are the feet unit and
				// the following space when that unit is one character.
				value = feetVal.substring(indx + 2, indx2);
				calculatedInch = Integer.parseInt(value);
			}

			mInchPicker.setValue(Integer.parseInt(value));
			mCmInchPicker.setValue(1);
		}

		btnSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Centimetre mode: mCm is the picker value, and feet are centimetres / 30.48
				// truncated, e.g. 170 / 30.48 = 5.58, giving 5. Inches here come from
				// Constants.HeightCM and Constants.HeightFeet, not from the picker.
				if (heightPickerStatus == 1) {
					mCm = String.valueOf(mCmFeetPicker.getValue());
					mFeet = String.valueOf((int) (mCmFeetPicker.getValue() / 30.48));

					float inchVal = (float) (Constants.HeightCM * 0.3937008);
					mInch = String.valueOf((int) Math.round(((inchVal / 12.0) - Constants.HeightFeet) * 12.0));

					etWalk.setText(mCmFeetPicker.getValue() + " " + getString(R.string.PersonalInfo_CentimeterDisplayUnit));
					Log.d(TAG, "CM : " + mCm);
					Log.d(TAG, "Ft : " + mFeet + "  Inch : " + mInch);
				}
				else if (heightPickerStatus == 2) {
					mFeet = String.valueOf(mCmFeetPicker.getValue());
					mInch = String.valueOf(mInchPicker.getValue());

					int tmp = mCmFeetPicker.getValue() * 12 + mInchPicker.getValue();
					mCm = String.valueOf(Math.round(tmp * 2.54));
					etWalk.setText(mCmFeetPicker.getValue() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + mInchPicker.getValue()
							+ getString(R.string.PersonalInfo_InchesDisplayUnit));
					Log.d(TAG, "CM : " + mCm);
					Log.d(TAG, "Ft : " + mFeet + "  Inch : " + mInch);
				}
				// Only mCm is parsed on save. mFeet and mInch are written to the log only.
				alertDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Listener for the unit picker. Index 0 switches to steps and index 1 to calories. It sets
	 * counter at once, swaps which value picker is visible, and reseeds that picker from its last
	 * value string.
	 */
	public final OnValueChangeListener valueChangedStep = new OnValueChangeListener() {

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
				stepsNumberPicker.setValue(((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE));
				stepsNumberPicker.setOnValueChangedListener(valueStepChange);

			}
			else if (newVal == 1 && picker.getId() == textNumberPicker.getId()) {
				counter = 2;
				stepsNumberPicker.setVisibility(View.GONE);
				calorieNumberPicker.setVisibility(View.VISIBLE);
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

	public final OnValueChangeListener valueStepChange = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Keeps mTargetStepValue in step with the wheel, so switching units and back, or
			// pressing Set, uses the latest scroll.
			mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
		}
	};

	public final OnValueChangeListener valueCaloriesChange = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Same as above for calories, mapping the picker index back through the display array,
			// e.g. index 25 gives "2500".
			mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
		}
	};

	private final OnValueChangeListener valueCMChange = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// In feet mode this keeps the height between 0 ft 8 in and 8 ft 2 in. Those bounds
			// convert to 20.32 cm and 248.92 cm, close to the 20–250 cm range of centimetre mode.
			if (heightPickerStatus == 1) {
				calculatedCM = newVal;
			}
			else if (heightPickerStatus == 2) {
				calculatedFeet = newVal;

				if (calculatedFeet == 0 && calculatedInch < 8) {
					calculatedInch = 8;
					mInchPicker.setValue(8);
				}
				else if (calculatedFeet == 8 && calculatedInch > 2) {
					calculatedInch = 2;
					mInchPicker.setValue(2);
				}
			}
		}
	};

	private final OnValueChangeListener valueInchChange = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			// Applies the same 0 ft / 8 ft inch limits when the inch wheel moves. Otherwise the
			// new inch value is stored as is.
			if (calculatedFeet == 0 && newVal < 8) {
				calculatedInch = 8;
				mInchPicker.setValue(8);
			}
			else if (calculatedFeet == 8 && newVal > 2) {
				calculatedInch = 2;
				mInchPicker.setValue(2);
			}
			else
				calculatedInch = newVal;
		}
	};

	/**
	 * Switches the height picker between centimeters and feet/inches
	 */
	private final OnValueChangeListener valueChange = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			if (newVal == 0 && picker.getId() == mCmInchPicker.getId()) {
				heightPickerStatus = 1;
				mInchPicker.setVisibility(View.GONE);

				mCmFeetPicker.setMinValue(20);
				mCmFeetPicker.setMaxValue(250);
				mCmFeetPicker.setWrapSelectorWheel(false);
				mCmFeetPicker.setOnValueChangedListener(valueCMChange);

				NumberPicker picker1 = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

				// 8 ft 2 in is 98 in × 2.54 = 248.92, which would round to 249, so the top of the
				// feet range is mapped to the 250 cm maximum instead.
				if (calculatedFeet == 8 && calculatedInch == 2) {
					calculatedCM = 250;
				}
				else {
					float tmp = calculatedFeet * 12 + calculatedInch;
					float tmp1 = Math.round(tmp * 2.54);
					calculatedCM = (int) tmp1;
				}

				mCmFeetPicker.setValue(calculatedCM);

				TableLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
				param.setMargins(8, 8, 8, 8);
				mCmFeetPicker.setLayoutParams(param);
				mCmInchPicker.setLayoutParams(param);
			}
			else if (newVal == 1 && picker.getId() == mCmInchPicker.getId()) {
				heightPickerStatus = 2;
				mInchPicker.setVisibility(View.VISIBLE);
				mInchPicker.setOnValueChangedListener(valueInchChange);

				mCmFeetPicker.setMinValue(0);
				mCmFeetPicker.setMaxValue(8);
				mCmFeetPicker.setWrapSelectorWheel(false);
				mCmFeetPicker.setOnValueChangedListener(valueCMChange);

				// Example: 170 cm gives 5 ft (170 / 30.48 = 5.58) and 66.93 in total. (66.93 / 12
				// - 5) × 12 = 6.93, which rounds to 7 in.
				calculatedFeet = (int) (calculatedCM / 30.48);
				inchVal = (float) (calculatedCM * 0.3937008);
				calculatedInch = (int) Math.round((inchVal / 12.0 - calculatedFeet) * 12.0);

				// Rounding can produce 12 inches. For example, 182 cm gives 5 ft and 11.65 in,
				// which rounds to 12, so it carries to 6 ft 0 in.
				if (calculatedInch == 12) {
					calculatedFeet = calculatedFeet + 1;
					calculatedInch = 0;
				}

				mInchPicker.setValue(calculatedInch);
				mCmFeetPicker.setValue(calculatedFeet);

				TableLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				param.setMargins(8, 8, 8, 8);
				mCmFeetPicker.setLayoutParams(param);
				mInchPicker.setLayoutParams(param);
				mCmInchPicker.setLayoutParams(param);
			}
		}
	};

	/**
	 * To show height value for metric format
	 */
	private void showHeightPickerForMetric() {
		// Sets centimetre mode, hides the inch wheel and shows a single centimetre label. The inch
		// wheel is still given its 0–11 range for a later switch to feet.
		heightPickerStatus = 1;
		mInchPicker.setMinValue(0);
		mInchPicker.setMaxValue(11);
		mInchPicker.setWrapSelectorWheel(false);
		mInchPicker.setVisibility(View.GONE);

		mCmFeetPicker.setMinValue(20);
		mCmFeetPicker.setMaxValue(250);
		mCmFeetPicker.setWrapSelectorWheel(false);
		mCmFeetPicker.setOnValueChangedListener(valueCMChange);

		mCmInchPicker.setMinValue(0);
		mCmInchPicker.setMaxValue(0);
		mCmInchPicker.setDisplayedValues(new String[] { getString(R.string.PersonalInfo_CentimeterUnit) });
		mCmInchPicker.setWrapSelectorWheel(false);

		// Before any feet value is known, calculatedFeet and calculatedInch are 0, which gives 0
		// cm here. showHeightDialog then reseeds the picker from the stride text.
		if (calculatedFeet == 8 && calculatedInch == 2) {
			calculatedCM = 250;
		}
		else {
			float tmp = calculatedFeet * 12 + calculatedInch;
			float tmp1 = Math.round(tmp * 2.54);
			calculatedCM = (int) tmp1;
		}


		mCmFeetPicker.setValue(calculatedCM);


		TableLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
		param.setMargins(8, 8, 8, 8);
		mCmFeetPicker.setLayoutParams(param);
		mCmInchPicker.setLayoutParams(param);
	}

	/**
	 * To show height data for imperial format
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void showHeightPickerForImperial() {
		// Sets feet mode with a visible 0–11 inch wheel, a 0–8 feet wheel and a single feet label.
		// The working centimetres are then converted as in valueChange.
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
		mCmInchPicker.setDisplayedValues(new String[] { getString(R.string.PersonalInfo_FeetUnit) });
		mCmInchPicker.setWrapSelectorWheel(false);

		calculatedFeet = (int) (calculatedCM / 30.48);

		inchVal = (float) (calculatedCM * 0.3937008);
		calculatedInch = (int) Math.round((inchVal / 12.0 - calculatedFeet) * 12.0);

		// Carries a rounded 12 inches into the next foot, e.g. 182 cm becomes 6 ft 0 in, not 5 ft
		// 12 in.
		if (calculatedInch == 12) {
			calculatedFeet = calculatedFeet + 1;
			calculatedInch = 0;
		}


		mInchPicker.setValue(calculatedInch);
		mCmFeetPicker.setValue(calculatedFeet);


		TableLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		param.setMargins(8, 8, 8, 8);
		mCmFeetPicker.setLayoutParams(param);
		mInchPicker.setLayoutParams(param);
		mCmInchPicker.setLayoutParams(param);
	}

	/**
	 * To Shows weight dialog
	 */
	private void showWeightDialog() {
		// Metric weights use a 20–220 kg wheel and imperial weights a 44–485 lb wheel, each with a
		// 0–9 tenths wheel. The current weight is split at its decimal point to seed them.
		int no1, no2;
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			// String.valueOf on a float always uses '.', so 72.5 gives "72.5", which splits into
			// 72 and 5. The rounding in setInitialData keeps it to one digit after the point.
			String weight = String.valueOf(userWeight);
			if (weight.length() == 0)
				showDialog(25, 75, 0, 9, 0, 0, etWeight);
			else {
				if (weight.contains(".")) {
					int index = weight.indexOf(".");
					no1 = Integer.parseInt(weight.substring(0, index));
					no2 = Integer.parseInt(weight.substring(index + 1));
				}
				else if (weight.contains(",")) {
					int index = weight.indexOf(",");
					no1 = Integer.parseInt(weight.substring(0, index));
					no2 = Integer.parseInt(weight.substring(index + 1));
				}
				else {
					no1 = Integer.parseInt(weight);
					no2 = 0;
				}
				showDialog(20, 220, 0, 9, no1, no2, etWeight);
			}
		}
		else {
			String weight = String.valueOf(userWeight);
			if (weight.length() == 0)
				showDialog(44, 485, 0, 9, 0, 0, etWeight);
			else {
				if (weight.contains(".")) {
					int index = weight.indexOf(".");
					no1 = Integer.parseInt(weight.substring(0, index));
					no2 = Integer.parseInt(weight.substring(index + 1));
				}
				else if (weight.contains(",")) {
					int index = weight.indexOf(",");
					no1 = Integer.parseInt(weight.substring(0, index));
					no2 = Integer.parseInt(weight.substring(index + 1));
				}
				else {
					no1 = Integer.parseInt(weight);
					no2 = 0;
				}

				showDialog(44, 485, 0, 9, no1, no2, etWeight);
			}
		}
	}

	/**
	 * To create dialog
	 *
	 * @param minValue1 minimum value of number picker
	 * @param maxValue1 maximum value of number picker
	 * @param minValue2 minimum decimal value of number picker
	 * @param maxValue2 maximum decimal value of number picker
	 * @param no1       weight value
	 * @param no2       decimal value
	 * @param edTxt     EditText
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void showDialog(int minValue1, int maxValue1, int minValue2, int maxValue2, int no1, int no2, final EditText edTxt) {
		// A two-wheel dialog for a number and its tenths. Set combines them into userWeight and
		// writes the formatted text back into edTxt.
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		final NumberPicker decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);
		numberPicker.setMaxValue(maxValue1);
		numberPicker.setMinValue(minValue1);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setValue(no1);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// When the whole-number wheel reaches the maximum (485 lb or 220 kg), tenths are
				// forced to 0, so e.g. 220.7 becomes 220.0 and the value stays within range.
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					if (edTxt.getId() == R.id.etWeight)
						if (newVal == 485) {
							decimalPicker.setValue(0);
						}
				}
				else {

					if (edTxt.getId() == R.id.etWeight)
						if (newVal == 220) {
							decimalPicker.setValue(0);
						}


				}
			}
		});

		decimalPicker.setMaxValue(maxValue2);
		decimalPicker.setMinValue(minValue2);
		decimalPicker.setWrapSelectorWheel(false);

		// While isUpdateRecord is false, a bone-mass field gets a fixed tenths seed (3 imperial, 5
		// metric). Every other field, including weight, gets no2.
		if (!isUpdateRecord) {
			if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					decimalPicker.setValue(3);
				else
					decimalPicker.setValue(5);
			}
			else
				decimalPicker.setValue(no2);
		}
		else
			decimalPicker.setValue(no2);

		// The same maximum rule as above, applied when only the tenths wheel moves.
		decimalPicker.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					if (edTxt.getId() == R.id.etWeight)
						if (numberPicker.getValue() == 485) {
							decimalPicker.setValue(0);
						}
				}
				else {
					if (edTxt.getId() == R.id.etWeight)
						if (numberPicker.getValue() == 220) {
							decimalPicker.setValue(0);
						}
				}
			}
		});


		btnSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the value from both wheels, e.g. 72 and 5 give "72.5". decimalFormat then
				// formats it with one decimal in the default locale.
				String str_val = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());
				userWeight = Float.parseFloat(str_val);

				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					edTxt.setText(decimalFormat.format(userWeight) + " " + getResources().getString(R.string.Unit_lb));
				else
					edTxt.setText(decimalFormat.format(userWeight) + " " + getResources().getString(R.string.Unit_Kg));

				Log.d(TAG, "Weight : " + userWeight);
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * To Open time picker dialog
	 */
	private void openTimePicker(String source) {
		// Reads the sleep or alarm text as HH:mm, or uses midnight when the source matches neither
		// field. It then passes hour, minute and source to TimePicker24HourFragment, whose result
		// comes back through onTimeSet(int, int, String).
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date date = null;
		if (source.equals(SLEEP) && etTargetSleep.getText().length() > 0)
			try {
				date = simpleDateFormat.parse(etTargetSleep.getText().toString());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		else if (source.equals(ALARM) && etAlarmTime.getText().length() > 0)
			try {
				date = simpleDateFormat.parse(etAlarmTime.getText().toString());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			date = calendar.getTime();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		Bundle bundle = new Bundle();
		bundle.putInt("Hour", calendar.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("Minute", calendar.get(Calendar.MINUTE));
		bundle.putString("Source", source);

		DialogFragment newFragment = new TimePicker24HourFragment();
		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "timePicker");
	}

	/**
	 * To open the time picker for the alarm time shown in the text field
	 */
	private void openTimePicker() {
		// Splits the alarm text at the first ':' and first ' '. For example, "07:30 " (24-hour)
		// gives hour "07", minute "30" and an empty meridian. A 12-hour text gives the AM or PM
		// word after the space.
		String measurementTime = etAlarmTime.getText().toString();
		int index = measurementTime.indexOf(":");
		int index1 = measurementTime.indexOf(" ");

		mHr = measurementTime.substring(0, index);
		mMin = measurementTime.substring(index + 1, index1);
		mMeridian = measurementTime.substring(index1 + 1);

		// meridianFormat[1] is the PM string (setAmPmStrings takes AM then PM). PM adds 12 to the
		// picker hour through mHourDifference, except at 12 PM.
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12"))
			mHourDifference = 12;
		else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1]))
			mHourDifference = 0;
		else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			// 12 AM is midnight, so the picker hour becomes "0" ("12" - 12).
			mHourDifference = 0;
			mHr = "" + (Integer.parseInt(mHr) - 12);
		}
		else
			mHourDifference = 0;

		// Hour and minute go to TimePickerFragment as strings, with the PM offset passed on its
		// own. The result comes back through onTimeSet(int, int).
		Bundle args = new Bundle();
		args.putString("Hour", mHr);
		args.putString("Minute", mMin);
		args.putInt("HourDifference", mHourDifference);

		DialogFragment newFragment = new TimePickerFragment();
		newFragment.setArguments(args);
		newFragment.show(getFragmentManager(), "timePicker");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// No action is taken here. updateActivitySensorSettings reads the switch state directly
		// with isChecked.
		int id = buttonView.getId();

	}

	@Override
	public void finish() {
		// Every close of this screen, including save, device removal and the back key, sets
		// Constants.IS_NEW_TASK after the normal finish.
		super.finish();
		Constants.IS_NEW_TASK = true;

	}

	/**
	 * The AM/PM words from resources: index 0 is AM and index 1 is PM, in the order setAmPmStrings
	 * expects.
	 */
	private String[] meridianFormat;

	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		try {
			mHr = "" + hourOfDay;
			mMin = "" + minute;

			// Zero-pads single digits, e.g. 7 becomes "07", so the text matches the HH:mm and
			// hh:mm patterns used to parse it on save.
			if (mHr.length() != 2)
				mHr = "0" + mHr;
			if (mMin.length() != 2)
				mMin = "0" + mMin;

			// The 24-hour text keeps a trailing space, matching the "HH:mm " save pattern and the
			// space openTimePicker() looks for. Choosing a time also turns the alarm switch on.
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				etAlarmTime.setText(mHr + ":" + mMin + " ");
				swAlarm.setChecked(true);
			}
			else {
				// Converts to 12-hour form: 13–23 subtracts 12 and uses PM, 0 becomes 12 AM, 12
				// stays 12 PM, and 1–11 are AM. For example, 18:05 becomes "06:05" plus the PM
				// word.
				mMeridian = "";
				if (hourOfDay > 12) {
					hourOfDay = hourOfDay - 12;
					mMeridian = meridianFormat[1];
				}
				else if (hourOfDay == 0) {
					hourOfDay = hourOfDay + 12;
					mMeridian = meridianFormat[0];
				}
				else if (hourOfDay == 12) {
					mMeridian = meridianFormat[1];
				}
				else {
					mMeridian = meridianFormat[0];
				}


				mHr = "" + hourOfDay;
				mMin = "" + minute;

				if (mHr.length() != 2)
					mHr = "0" + mHr;
				if (mMin.length() != 2)
					mMin = "0" + mMin;

				etAlarmTime.setText(mHr + ":" + mMin + " " + mMeridian);

				swAlarm.setChecked(true);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loaded in onCreate from resources; its first character is the decimal separator used when
	 * the weight text is parsed on save.
	 */
	private String separator;

	/**
	 * To update activity sensor setting into the database
	 */
	private void updateActivitySensorSettings() {

		// The weight text is parsed with the resource separator, not the locale's.
		// DecimalFormat.parse reads the leading number and stops at the unit suffix.
		DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.getDefault());
		symbol.setDecimalSeparator(separator.charAt(0));
		DecimalFormat decimal = new DecimalFormat("0.0", symbol);

		// Only the chosen unit and its value are written. The other goal keeps its stored number.
		if (counter == 1) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
			Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
		}
		else if (counter == 2) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
			Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
		}

		Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
		// Feet and inches are derived from the stored centimetres, e.g. 170 cm × 0.3937008 =
		// 66.93, rounded to 67 in. 67 / 12 = 5.583, giving 5 ft, and (5.583 - 5) × 12 = 7 in.
		float val = Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008) / 12.0f;
		Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) val);

		Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((val - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));

		// Imperial weight is parsed from the field and stored in both units, e.g. 160 lb / 2.2046
		// = 72.58 kg. If parsing fails, the weight stays 0.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			float weightPound = 0f;
			try {
				weightPound = decimal.parse(etWeight.getText().toString()).floatValue();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
			Constants.currentUserActivitySensorSettings.setWeightKg((float) (weightPound / 2.2046));
			Constants.currentUserActivitySensorSettings.setWeightPound(weightPound);
		}
		else {
			// Metric weight is stored as kilograms, and Utilities.convertKgToPound supplies the
			// pound value.
			float weightKg = 0f;
			try {
				weightKg = decimal.parse(etWeight.getText().toString()).floatValue();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
			Constants.currentUserActivitySensorSettings.setWeightKg(weightKg);
			Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(weightKg, true));
		}

		// Derived from kilograms, e.g. 70 kg gives 70 × 693 - 4500 = 44010, truncated to int.
		Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) ((Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0f) - 4500));


		try {
			Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg()));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The sleep field's whole text, including the hours label, is handed to
		// Utilities.convertTimeIntoMinutes.
		Constants.currentUserActivitySensorSettings.setGoalSleep(Utilities.convertTimeIntoMinutes(etTargetSleep.getText().toString()));

		Calendar calendar = Calendar.getInstance();

		// The alarm text is parsed with the same pattern and AM/PM words that setInitialData used
		// to write it. If parsing fails, the calendar keeps the current time.
		SimpleDateFormat dateFormat = null;
		if (Constants.TIME_FORMAT.startsWith("24"))
			dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		else if (Constants.TIME_FORMAT.startsWith("12")) {
			dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
			dateFormatSymbols.setAmPmStrings(meridianFormat);
			dateFormat.setDateFormatSymbols(dateFormatSymbols);
		}
		try {
			calendar.setTime(dateFormat.parse(etAlarmTime.getText().toString()));
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		ASAlarm alarm = new ASAlarm();
		ArrayList<ASAlarmTime> alarmTimes = new ArrayList<ASAlarmTime>();
		ASAlarmTime asAlarmTime = new ASAlarmTime();
		// Stored unpadded as hour:minute, e.g. 07:05 becomes "7:5", which setInitialData splits
		// back with parseInt.
		asAlarmTime.setTime(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
		ASAlarmTime asAlarmTime2 = new ASAlarmTime();

		// The list always has five entries. The first holds the chosen time, and the other four
		// are the same ASAlarmTime object with no time set.
		alarmTimes.add(asAlarmTime);
		alarmTimes.add(asAlarmTime2);
		alarmTimes.add(asAlarmTime2);
		alarmTimes.add(asAlarmTime2);
		alarmTimes.add(asAlarmTime2);

		alarm.setAlarms(alarmTimes);
		alarm.setStatus(swAlarm.isChecked());


		int id;

		// Looks up the stored device row for this user. If the returned row carries the AS80 id,
		// it is updated and reloaded when the update returns a positive id. Otherwise user and
		// device ids are set, a row is inserted, and the settings are reloaded by the new id.
		if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue()) {
			Constants.currentUserAsDeviceSettingsForAS80.setAlarm(alarm);


			ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());


			if (asDeviceSettings.getDeviceId() == Enumeration.Device.AS80.getValue()) {

				id = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS80, true);

				if (id > 0)
					Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());

			}
			else {
				Constants.currentUserAsDeviceSettingsForAS80.setUserId(Constants.USER_ID);
				Constants.currentUserAsDeviceSettingsForAS80.setDeviceId(Enumeration.Device.AS80.getValue());
				id = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS80, true);

				Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(id);
			}
		}

		// The same update-or-insert steps for AS81, replacing the AS81 settings held on Constants.
		if (Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue()) {
			Constants.currentUserAsDeviceSettingsForAS81.setAlarm(alarm);

			ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());

			if (asDeviceSettings.getDeviceId() == Enumeration.Device.AS81.getValue()) {

				id = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS81, true);

				if (id > 0)
					Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());

			}
			else {
				Constants.currentUserAsDeviceSettingsForAS81.setDeviceId(Enumeration.Device.AS81.getValue());
				Constants.currentUserAsDeviceSettingsForAS81.setUserId(Constants.USER_ID);

				id = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS81, true);

				Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(id);
			}
		}

		// Raises the shared update flag before the activity sensor settings themselves are
		// written.
		Constants.isActivitySensorTargetUpdate = true;

		settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);


	}

	/**
	 * To add or remove device according to the user requirement
	 */
	private void addRemoveDevice() {

		// A paired device is removed. Its MAC is cleared in memory, both settings records are
		// written, the device list is checked again, the last-connected preferences are cleared,
		// transfer mode goes to 0 and the screen closes.
		if (Constants.currentActivityDeviceId == Enumeration.Device.AS80.getValue() && !Constants.currentUserAsDeviceSettingsForAS80.getMACAddress().equals("")) {
			Constants.currentUserAsDeviceSettingsForAS80.setMACAddress("");
			settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);

			ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());

			if (asDeviceSettings.getDeviceId() == Enumeration.Device.AS80.getValue()) {

				// This update writes the cleared MAC. The updateASSettings call above stores the
				// activity sensor settings object, not the device row.
				int id = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS80, true);

				if (id > 0)
					Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());

			}

			// Runs after the cleared MAC has been written to the device row.
			Utility.checkAddedBluetoothDevices();

			clearPreferences();

			if (mBleApi != null)
				mBleApi.setAS80TransferMode(0);

			finish();

		}
		else if (Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue() && !Constants.currentUserAsDeviceSettingsForAS81.getMACAddress().equals("")) {
			Constants.currentUserAsDeviceSettingsForAS81.setMACAddress("");
			settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);

			ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());

			if (asDeviceSettings.getDeviceId() == Enumeration.Device.AS81.getValue()) {
				int id = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS81, true);


				if (id > 0)
					Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());

			}

			Utility.checkAddedBluetoothDevices();

			clearPreferences();

			if (mBleApi != null)
				mBleApi.setAS80TransferMode(0);

			finish();
		}
		else {
			// Not paired: settings are saved and the sync settings screen opens with the same From
			// and device extras. This screen stays open behind it.
			updateActivitySensorSettings();

			Constants.isBluetoothDevicesAdded = true;
			Intent intent = new Intent(this, AS80ActivitySyncSettings.class);
			intent.putExtra("From", from);
			intent.putExtra("device", device);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Recreates the data helper if it is null, so the save paths always have a helper to call.
		if (settingsDataHelper == null)
			settingsDataHelper = new SettingsDataHelper(getApplicationContext());
	}



	public void onBackPressed() {
		// The default back handling closes the screen first. Transfer mode then goes to 0, and an
		// unpaired screen saves its settings; a paired one saves only through the menu.
		super.onBackPressed();
		if (mBleApi != null)
			mBleApi.setAS80TransferMode(0);
		if (!buttonVisible)
			updateActivitySensorSettings();
	}

	/**
	 * Pickers of the sleep dialog, read by sleepMinuteChange and sleepHourChange. showDialog uses
	 * its own local pickers, not these fields.
	 */
	private NumberPicker numberPicker = null;
	private NumberPicker decimalPicker = null;

	private void showTargetSleepDialog(final EditText editText) {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The stored sleep value "HH:mm" seeds both wheels, e.g. "08:30" gives hour index (8 - 5)
		// / 1 = 3 and minute index 30 / 10 = 3. A minute like 35 truncates to index 3, which is
		// 30.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date date = null;

		try {
			date = simpleDateFormat.parse(mTargetSleepValue);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

		numberPicker.setMinValue(0);
		numberPicker.setMaxValue((TARGET_SLEEP_HOUR_MAX_VALUE - TARGET_SLEEP_HOUR_MIN_VALUE) / TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
		numberPicker.setValue((calendar.get(Calendar.HOUR_OF_DAY) - TARGET_SLEEP_HOUR_MIN_VALUE) / TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
		numberPicker.setOnValueChangedListener(sleepHourChange);

		decimalPicker.setMinValue(0);
		decimalPicker.setMaxValue((TARGET_SLEEP_MINUTE_MAX_VALUE - TARGET_SLEEP_MINUTE_MIN_VALUE) / TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
		decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		decimalPicker.setWrapSelectorWheel(false);
		decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
		decimalPicker.setValue((calendar.get(Calendar.MINUTE) - TARGET_SLEEP_MINUTE_MIN_VALUE) / TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
		decimalPicker.setOnValueChangedListener(sleepMinuteChange);

		btnSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int hrValue = Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()]);
				int minValue = Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]);

				// Total minutes, e.g. 8 h and 30 min give 510, converted back to the time string
				// kept in mTargetSleepValue.
				int time = (hrValue * 60) + minValue;


				mTargetSleepValue = Utilities.convertMinutesIntoTime(time, true);

				Log.d(TAG, "Sleep Value : " + mTargetSleepValue);
				editText.setText(mTargetSleepValue + " " + getString(R.string.TargetSettings_Picker_Hours));

				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public final OnValueChangeListener sleepMinuteChange = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// At the top hour index 9 (14 h), minutes are forced to 0, so the longest target is
			// 14:00.
			if ((numberPicker.getValue()) == (TARGET_SLEEP_HOUR_MAX_VALUE - TARGET_SLEEP_HOUR_MIN_VALUE))
				decimalPicker.setValue(0);
		}
	};

	public final OnValueChangeListener sleepHourChange = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			// The same 14:00 limit, applied when the hour wheel moves onto index 9.
			if (newVal == (TARGET_SLEEP_HOUR_MAX_VALUE - TARGET_SLEEP_HOUR_MIN_VALUE))
				decimalPicker.setValue(0);
		}

	};

	@Override
	public void onTimeSet(int hour, int minute, String source) {

		// Zero-pads both parts and writes "HH:mm" to the field named by the source tag. Any source
		// other than SLEEP goes to the alarm field, with no trailing space or meridian.
		String strHour = String.valueOf(hour);
		String strMinute = String.valueOf(minute);

		if (strHour.length() != 2)
			strHour = "0" + strHour;

		if (strMinute.length() != 2)
			strMinute = "0" + strMinute;

		if (source.equals(SLEEP))
			etTargetSleep.setText(strHour + ":" + strMinute);
		else {
			etAlarmTime.setText(strHour + ":" + strMinute);
		}
	}
	
	private void clearPreferences() {

		if (sharedPreferences != null) {

			SharedPreferences.Editor editor = sharedPreferences.edit();
			// A null value makes SharedPreferences remove the key, so both last-connected entries
			// are deleted. commit writes the change at once.
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor", null);
			editor.commit();
		}
	}
}
