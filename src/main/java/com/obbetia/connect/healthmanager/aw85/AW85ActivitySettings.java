/*
 * Settings screen that loads goal, stride, weight and first-alarm values from the shared static
 * settings in Constants, lets the user change them through picker dialogs, then saves them and
 * sends them on. setInitialData fills the fields once the views are found. Each field click opens
 * a dialog whose listeners keep working values in fields such as counter, mTargetStepValue,
 * calculatedCM and userWeight. The Next button and the back key both start WriteDataTask. That
 * task copies the values into Constants, stores them through SettingsDataHelper when a MAC address
 * is set, copies settings to preferences, and starts the Watch_SDK service twice: personal
 * settings after one second, alarm settings after four. Broadcasts are registered in onResume and
 * removed in onPause.
 */
package com.obbetia.connect.healthmanager.aw85;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TableLayout;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFormatCurrentTime;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own listener for clicks, the alarm switch and both time-picker callbacks, so one
 * onClick and one onCheckedChanged dispatch by view id, and the two onTimeSet overloads are told
 * apart by their parameter lists.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AW85ActivitySettings  extends BaseActivity  implements OnClickListener,On24HourTimeSetListener,OnCheckedChangeListener, OnTimeSetListener {

	/**
	 * Screen-origin code read from the "From" extra in onCreate; it stays 0 when the intent has no
	 * extras and is passed unchanged to the operation guide screen on Next.
	 */
	private int from = 0;
	private String TAG = AW85ActivitySettings.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger("api_log");
	/**
	 * Logger that receives the save and device-write trace messages alongside the Log.d output.
	 */
	private Logger log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");

	/**
	 * Picker labels built once in setInitialData from the min, max and increment constants; an
	 * entry's index times the increment plus the minimum gives its value.
	 */
	private String[] goalStepsDisplayValues;
	private String[] targetStepsDisplayValues;
	private String[] targetCalorieDisplayValues;
	/**
	 * Goal and target steps span 1000 to 20000 in steps of 1000 (20 entries); calories span 0 to
	 * 9000 in steps of 100 (91 entries).
	 */
	private static final int GOAL_STEP_MIN_VALUE = 1000;
	private static final int GOAL_STEP_MAX_VALUE = 20000;
	private static final int GOAL_STEP_INCREEMENT_VALUE = 1000;
	private static final int TARGET_STEP_MIN_VALUE = 1000;
	private static final int TARGET_STEP_MAX_VALUE = 20000;
	private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;
	private static final int TARGET_CALORIE_MIN_VALUE = 0;
	private static final int TARGET_CALORIE_MAX_VALUE = 9000;
	private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;

	/**
	 * AM/PM labels from the time_ampm resource. Index 0 is used for morning hours and index 1 for
	 * noon and later. The same array is set on each 12-hour SimpleDateFormat, so parsing and
	 * display use identical strings.
	 */
	private String[] meridianFormat;
	/**
	 * Source tag that makes the three-argument onTimeSet ignore a result instead of writing it
	 * into the alarm field.
	 */
	private final String SLEEP 		= "Sleep";

	/**
	 * Centimetre range of the stride wheel; 20 cm and 250 cm match the imperial limits of 0 ft 8
	 * in and 8 ft 2 in that the inch listeners enforce.
	 */
	private static final int START_CM = 20;
	private static final int END_CM = 250;
	/**
	 * Working stride values shared by the height dialog, its two unit setups and the wheel
	 * listeners; the setup methods convert between them, so whichever unit was shown last holds
	 * the current value.
	 */
	private int calculatedCM = 0;
	private int calculatedFeet = 0;
	private int calculatedInch = 0;
	/**
	 * 1 while the stride wheels are in centimetres, 2 while they are in feet and inches; the Set
	 * button and valueCMChange branch on it.
	 */
	private int heightPickerStatus = 1;
	private String[] mCmFeet = null;
	private String userHeight = "";
	/**
	 * Stride strings taken when Set is pressed; only mCm is read when saving, through
	 * Integer.parseInt in updateActivitySensorSettings, so it must always hold a whole number.
	 */
	private String mCm = "";
	private String mFeet = "";
	private String mInch = "";

	/**
	 * The first character of this string resource becomes the decimal separator used to parse the
	 * weight field on save.
	 */
	private String separator = "";
	/**
	 * Parts of the last parsed or picked time, shared between the open*TimePicker methods and the
	 * onTimeSet callbacks.
	 */
	private String mHr;
	private String mMin;
	private String mMeridian;
	/**
	 * Never assigned in this class, so showDialog always takes its first branch.
	 */
	private boolean isUpdateRecord = false;

	private NumberPicker mCmFeetPicker = null;
	private NumberPicker mCmInchPicker = null;
	private NumberPicker mInchPicker = null;
	private Dialog alertDialog = null;

	private EditText etGoalSteps = null;
	private EditText etWalk = null;
	private EditText etWeight = null;
	private EditText etTargetSleep = null;
	private EditText etAlarmTime = null;
	private EditText etCurrentTimeOnWatch = null;
	private Switch swAlarm = null;
	private Button btnNext = null;
	/**
	 * Unrounded height in inches, used while converting centimetres to feet and inches.
	 */
	private float inchVal;
	/**
	 * One-decimal format in the default locale, used to show the weight after Set, e.g. 72.5;
	 * updateActivitySensorSettings builds its own instance with the resource separator.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");

	private String centimeterDisplayUnit = "";
	private String feetDisplayUnit = "";
	private String inchesDisplayUnit = "";

	/**
	 * Goal values are kept as digit strings so they can feed both Integer.parseInt on save and the
	 * picker index math; the value listeners rewrite them while a wheel moves.
	 */
	private String mTargetStepValue = "";
	private String mTargetCalorieValue = "";
	private String[] stepsUnit = null;
	/**
	 * Hour offset passed to the time picker: 12 for an afternoon time whose hour text is not 12,
	 * otherwise 0.
	 */
	private int mHourDifference = 0;
	private SettingsDataHelper settingsDataHelper = null;
	private NumberPicker stepsNumberPicker = null;
	private NumberPicker calorieNumberPicker = null;
	private NumberPicker textNumberPicker = null;
	/**
	 * Goal unit selector, 1 for steps and 2 for calories; it starts as the stored goal unit plus
	 * one and maps to unit-wheel index counter - 1.
	 */
	private int counter = 0;
	/**
	 * Kept in a field so the Set and Cancel listeners of the target dialog dismiss the instance
	 * created by the latest showTargetStepDialog call.
	 */
	private Dialog dialog = null;
	/**
	 * Controls whether the save menu item is shown when the options menu is built.
	 */
	private boolean buttonVisible = false;

	/**
	 * Weight shown in the field, rounded to one decimal, in pounds or kilograms according to
	 * Constants.METRIC_FORMAT; showWeightDialog splits it across the two wheels and the weight
	 * dialog's Set button replaces it.
	 */
	private float userWeight = 0f;
	/**
	 * Created during construction, so runnables posted to it run on the thread that built the
	 * activity, including those posted from the background task.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog = null;
	/**
	 * Posted 60 seconds after WriteDataTask starts, as a fallback that closes the progress dialog
	 * if onPostExecute has not already done so.
	 */
	private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
		@Override
		public void run() {
			if(mProgressDialog !=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Order matters: the views are looked up before setInitialData writes into them, and the
	 * listeners are attached after it, so the setChecked call inside setInitialData does not reach
	 * onCheckedChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aw85_activity_settings);
		Drawable d = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getInt("From");
		}

		settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		// Labels of the unit wheel; index 0 is steps and index 1 calories, matching counter - 1.
		stepsUnit = new String[]{getResources().getString(R.string.TargetSettings_Picker_Steps), getResources().getString(R.string.ActivityDataList_Calories)};
		meridianFormat                      = getResources().getStringArray(R.array.time_ampm);
		separator                           = getResources().getString(R.string.separator);
		etGoalSteps 						= (EditText) findViewById(R.id.etGoalSteps);
		etWalk 								= (EditText) findViewById(R.id.etWalk);
		etWeight 							= (EditText) findViewById(R.id.etWeight);
		etAlarmTime 						= (EditText) findViewById(R.id.etAlarmTime);
		etCurrentTimeOnWatch 				= (EditText) findViewById(R.id.etCurrentTimeOnWatch);
		swAlarm 							= (Switch) findViewById(R.id.swAlarm);
		btnNext 							= (Button) findViewById(R.id.btnNext);
		setInitialData();

		etGoalSteps.setOnClickListener(this);
		etWalk.setOnClickListener(this);
		etWeight.setOnClickListener(this);
		etAlarmTime.setOnClickListener(this);
		swAlarm.setOnCheckedChangeListener(this);
		etCurrentTimeOnWatch.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// Hands this instance to ApplicationMgmt so other screens can reach it.
		ApplicationMgmt.setAW85ActivitySettings(this);

		// Runtime permissions are requested only when a device MAC address is already stored and
		// the platform uses runtime permissions (API 23 and up).
		if(Constants.currentUserAsDeviceSettingsForAW85 != null) {
			if (Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants
					.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0) {
				if (Build.VERSION.SDK_INT >= 23) {
					requestMultiplePermissions();
				}
			}
		}

	}
	
	/**
	 * Builds the options menu; the save item is visible only when buttonVisible is true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_menu, menu);
		MenuItem saveMenuItem = menu.findItem(R.id.action_save);
		if (buttonVisible)
			saveMenuItem.setVisible(true);
		else
			saveMenuItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Selecting save is consumed here by returning true with no other action; any other item goes
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;   
	}

	/****************************************************************************************
	 * Method Name: setInitialData
	 * Params:
	 * Description: Initializing edit text
	 *****************************************************************************************/
	private void setInitialData(){
		// Converts each goal range into its label array; for example targetCalorieDisplayValues
		// runs "0", "100" up to "9000".
		goalStepsDisplayValues 					= getArrayWithSteps(GOAL_STEP_MAX_VALUE, GOAL_STEP_MIN_VALUE, GOAL_STEP_INCREEMENT_VALUE);
		targetStepsDisplayValues 				= getArrayWithSteps(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
		targetCalorieDisplayValues 				= getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

		centimeterDisplayUnit 					= getString(R.string.PersonalInfo_CentimeterDisplayUnit);
		feetDisplayUnit 						= getString(R.string.PersonalInfo_FeetDisplayUnit);
		inchesDisplayUnit 						= getString(R.string.PersonalInfo_InchesDisplayUnit);

		// A stored goal unit of 0 becomes counter 1 (steps) and 1 becomes 2 (calories); any other
		// value leaves the goal field text unset.
		counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;
		mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
		mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());

		if (counter == 1)
			etGoalSteps.setText(mTargetStepValue + " " + getString(R.string.TargetSettings_Picker_Steps));
		else if (counter == 2)
			etGoalSteps.setText(mTargetCalorieValue + " " + getString(R.string.ActivityDataList_Calories));

		// Imperial stride is written as feet, feet unit, a space, inches, inch unit;
		// showHeightDialog later reads it back by locating those unit strings in the text.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt()) + getString(R.string.PersonalInfo_FeetDisplayUnit)
							+ " "+ Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString(R.string.PersonalInfo_InchesDisplayUnit));
		} else {
			etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()) + " " + centimeterDisplayUnit);
		}

		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			// Rounds to one decimal by scaling: 160.46 lb becomes 1604.6, rounds to 1605 and
			// divides back to 160.5.
			double temp = Math.round(Constants.currentUserActivitySensorSettings.getWeightPound() * 10);
			userWeight = (float) (temp / 10);
			etWeight.setText(String.format("%,.1f", userWeight) + " " + getResources().getString(R.string.Unit_lb));
		} else {
			double temp = Math.round(Constants.currentUserActivitySensorSettings.getWeightKg() * 10);
			userWeight = (float) (temp / 10);
            etWeight.setText(String.format("%,.1f", userWeight) + " " + getResources().getString(R.string.Unit_Kg));
		}

		// Only the first alarm is shown and edited; the list is expected to hold five entries
		// because onCheckedChanged addresses indexes 0 to 4.
		ASAlarm asAlarm = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> alarmTime = new ArrayList<ASAlarmTime>();
		if(asAlarm != null) {
			alarmTime = asAlarm.getAlarms();
		} else {
			//If alarm will be null then creating object for handling App crash
			ASAlarmTime asAlarmTime1 = new ASAlarmTime();
			asAlarmTime1.setStatus(false);
			asAlarmTime1.setTime("00:00");
			ASAlarmTime asAlarmTime2 = new ASAlarmTime();
			asAlarmTime2.setStatus(false);
			asAlarmTime2.setTime("00:00");
			ASAlarmTime asAlarmTime3 = new ASAlarmTime();
			asAlarmTime3.setStatus(false);
			asAlarmTime3.setTime("00:00");
			ASAlarmTime asAlarmTime4 = new ASAlarmTime();
			asAlarmTime4.setStatus(false);
			asAlarmTime4.setTime("00:00");
			ASAlarmTime asAlarmTime5 = new ASAlarmTime();
			asAlarmTime5.setStatus(false);
			asAlarmTime5.setTime("00:00");
			alarmTime.add(asAlarmTime1);
			alarmTime.add(asAlarmTime2);
			alarmTime.add(asAlarmTime3);
			alarmTime.add(asAlarmTime4);
			alarmTime.add(asAlarmTime5);
			asAlarm = new ASAlarm();
			asAlarm.setAlarms(alarmTime);
			// Attaching the default alarm set to the shared settings keeps later index accesses
			// and the save path working on the same five entries.
			Constants.currentUserAsDeviceSettingsForAW85.setAlarm(asAlarm);
		}

		// Stored alarm times are "HH:mm" strings; the parsed Date falls on the epoch day, and only
		// its hour and minute are used.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date date = null;
		ASAlarmTime asAlarmTime = alarmTime.get(0);
		try {
			date = format.parse(asAlarmTime.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The watch-time field starts from the alarm Date with minutes and seconds cleared.
		// Because HOUR is set after HOUR_OF_DAY, Calendar resolves the hour from HOUR plus the
		// AM/PM of the parsed time. The default 00:00 therefore gives 00:00, and an afternoon
		// alarm gives 12:00.
		Calendar worldTime = Calendar.getInstance();
		worldTime.setTime(date);
		worldTime.set(Calendar.MINUTE,0);
		worldTime.set(Calendar.SECOND,0);
		worldTime.set(Calendar.HOUR_OF_DAY, 1);
		worldTime.set(Calendar.HOUR, 0);

		// The 24-hour pattern ends in a space, so the text has the same hour:minute-space shape as
		// the 12-hour form and openTimePicker can split on the first space. Any other TIME_FORMAT
		// keeps the plain "HH:mm" pattern.
		if(Constants.TIME_FORMAT.startsWith("24"))
			format = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		else if(Constants.TIME_FORMAT.startsWith("12"))
			format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		// Custom AM/PM strings make the displayed marker equal the meridianFormat entries that the
		// open*TimePicker methods compare against.
		symbols.setAmPmStrings(meridianFormat);
		format.setDateFormatSymbols(symbols);
		swAlarm.setChecked(asAlarmTime.isStatus());
		etAlarmTime.setText(format.format(date));
		etCurrentTimeOnWatch.setText(format.format(worldTime.getTime()));

		// Seeds mCm from the stored stride, so saving without opening the stride dialog writes the
		// same centimetre value back.
		mCm = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
	}

	/****************************************************************************************
	 * Method Name: onClick
	 * Params: View v
	 * Description: Click Listener for Button, ImageButton, TextView etc.
	 *****************************************************************************************/
	@Override
	public void onClick(View v) {
		// Routes each field to its picker; the chosen value is written back into the same field
		// and into the working fields read on save.
		switch (v.getId()) {
		case R.id.etGoalSteps:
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
		case R.id.etCurrentTimeOnWatch:
			openCurrentTimePicker();
			break;
		case R.id.btnNext:
			// The save task runs on a background executor while the guide screen starts at once;
			// the task's callbacks still run against this instance after the new screen opens.
			updateSettingsAndWriteOnDevice();
			Intent intentAlarmSettingsOperationGuide = new Intent(getApplicationContext(), AW85OperationGuideActivity.class);
			intentAlarmSettingsOperationGuide.putExtra("From", from);
			startActivity(intentAlarmSettingsOperationGuide);

			break;
		}
	}

	/**
	 * THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of queuing
	 * behind them on the default serial executor.
	 */
	private void updateSettingsAndWriteOnDevice(){
		WriteDataTask writeData = new WriteDataTask();
		writeData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Single-wheel step picker. It reads the field text as a bare number, so "8000" gives index
	 * (8000 - 1000) / 1000 = 7. Set writes the chosen label back as plain digits.
	 */
	private void showGoalStepDialog(int minValue,int maxValue,final EditText editText){
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(goalStepsDisplayValues.length - 1);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(goalStepsDisplayValues);
		numberPicker.setValue((Integer.parseInt(editText.getText().toString()) - GOAL_STEP_MIN_VALUE)/GOAL_STEP_MIN_VALUE);

		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"Step Value : "+goalStepsDisplayValues[numberPicker.getValue()]);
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
	 * Three-wheel goal dialog: a steps wheel, a calories wheel, and a unit wheel that decides
	 * which of the other two is shown. The wheel listeners edit counter, mTargetStepValue and
	 * mTargetCalorieValue directly while the dialog is open.
	 */
	private void showTargetStepDialog(int minValue,int maxValue,final EditText editText){
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.three_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
		stepsNumberPicker.setMinValue(0);
		stepsNumberPicker.setMaxValue(targetStepsDisplayValues.length - 1);
		stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		stepsNumberPicker.setWrapSelectorWheel(false);
		stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
		stepsNumberPicker.setOnValueChangedListener(valueStepChange);
		// Index from the stored value: 8000 steps gives (8000 - 1000) / 1000 = 7, the position of
		// "8000".
		stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_MIN_VALUE);

		calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
		calorieNumberPicker.setMinValue(0);
		calorieNumberPicker.setMaxValue(targetCalorieDisplayValues.length - 1);
		calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		calorieNumberPicker.setWrapSelectorWheel(false);
		calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
		// 2500 calories gives (2500 - 0) / 100 = 25, the position of "2500".
		calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
		calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

		textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
		textNumberPicker.setMinValue(0);
		textNumberPicker.setMaxValue(stepsUnit.length - 1);
		textNumberPicker.setDisplayedValues(stepsUnit);
		textNumberPicker.setWrapSelectorWheel(false);
		// Unit wheel position 0 is steps and 1 is calories, so counter 1 or 2 maps to index 0 or
		// 1.
		textNumberPicker.setValue(counter - 1);
		textNumberPicker.setOnValueChangedListener(valueChangedStep);
		
		// Only the wheel for the current unit is visible; valueChangedStep swaps them when the
		// unit wheel turns.
		if (counter == 1)
			calorieNumberPicker.setVisibility(View.GONE);
		else if (counter == 2)
			stepsNumberPicker.setVisibility(View.GONE);

		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set copies the visible wheel's label into the matching value field and the goal
				// text; the other unit's value keeps whatever its wheel last set.
				if (counter == 1) {
					mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
					editText.setText(mTargetStepValue + " " + getString(R.string.TargetSettings_Picker_Steps));
				} else if (counter == 2) {
					mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
					editText.setText(mTargetCalorieValue + " " + getString(R.string.ActivityDataList_Calories));
				}
				dialog.dismiss();
			}
		});

		// Snapshot taken when the dialog opens, because the wheel listeners overwrite counter and
		// both value strings as the user scrolls; Cancel restores them so nothing picked reaches
		// the save path.
		final int savedCounter = counter;
		final String savedStepValue = mTargetStepValue;
		final String savedCalorieValue = mTargetCalorieValue;
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				counter = savedCounter;
				mTargetStepValue = savedStepValue;
				mTargetCalorieValue = savedCalorieValue;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Unit wheel listener: index 0 selects steps and index 1 calories. It sets counter, shows the
	 * matching wheel and repositions that wheel from the latest value of its unit.
	 */
	public final NumberPicker.OnValueChangeListener valueChangedStep = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (newVal == 0 && picker.getId() == textNumberPicker.getId()) {
				counter = 1;
				calorieNumberPicker.setVisibility(View.GONE);
				stepsNumberPicker.setVisibility(View.VISIBLE);
				stepsNumberPicker.setMinValue(0);
				stepsNumberPicker.setMaxValue(targetStepsDisplayValues.length - 1);
				stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				stepsNumberPicker.setWrapSelectorWheel(false);
				stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
				stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE)/TARGET_STEP_INCREEMENT_VALUE);
				stepsNumberPicker.setOnValueChangedListener(valueStepChange);
			} else if (newVal == 1 && picker.getId() == textNumberPicker.getId()) {
				counter = 2;
				stepsNumberPicker.setVisibility(View.GONE);
				calorieNumberPicker.setVisibility(View.VISIBLE);
				calorieNumberPicker.setMinValue(0);
				calorieNumberPicker.setMaxValue(targetCalorieDisplayValues.length - 1);
				calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				calorieNumberPicker.setWrapSelectorWheel(false);
				calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
				calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
				calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
			}
		}
	};

	/**
	 * Keeps mTargetStepValue in step with the steps wheel while it moves, so switching units and
	 * back shows the last choice.
	 */
	public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
		}
	};

	/**
	 * Keeps mTargetCalorieValue in step with the calories wheel, for the same reason as
	 * valueStepChange.
	 */
	public final NumberPicker.OnValueChangeListener valueCaloriesChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
		}
	};

	/**
	 * Builds the label array. The size is (max - min) / increment + 1, e.g. (20000 - 1000) / 1000
	 * + 1 = 20, and entry i is i * increment + min. Integer division drops a partial last step.
	 */
	private String[] getArrayWithSteps(int maxValue,int minValue,int increementValue){
		int stepArraySize = (maxValue - minValue) / increementValue + 1;
		String[] arrayValues = new String[stepArraySize];
		for(int i = 0; i < stepArraySize; i++){
			arrayValues[i] = String.valueOf((i * increementValue) + minValue);

		}
		return arrayValues;
	}

	/****************************************************************************************
	 * Method Name: showHeightDialog
	 * Params: 
	 * Description: To opening dialog for height selection
	 *****************************************************************************************/
	private void showHeightDialog(){
		// Stride dialog reusing the three-picker layout: number_picker1 holds centimetres or feet,
		// number_picker2 inches, and text_picker a single unit label. The wheels are first set up
		// for the current METRIC_FORMAT from the calculated fields, then overridden from the field
		// text according to the unit it contains.
		mCmFeet = new String[]{getString(R.string.PersonalInfo_CentimeterUnit), getString(R.string.PersonalInfo_FeetUnit)};
		alertDialog = new Dialog(this, R.style.CustomDialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.three_number_picker_dialog);
		alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);

		mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
		mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
		mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);

		// This picks the initial wheel setup and sets heightPickerStatus, which the Set button
		// uses to decide how to read the wheels.
		if(Constants.METRIC_FORMAT.equals("Imperial")){
			showHeightPickerForImperial();
		}else{
			showHeightPickerForMetric();
		}

		// The field text decides the starting values: it contains the centimetre unit after a
		// metric save and the feet unit after an imperial one.
		userHeight = etWalk.getText().toString();
		if(userHeight.contains(getString(R.string.PersonalInfo_CentimeterDisplayUnit))){
			String value = "";
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
			params.setMargins(8, 8, 8, 8);
			mCmFeetPicker.setLayoutParams(params);
			mCmInchPicker.setLayoutParams(params);

			
			mCmFeetPicker.setMinValue(START_CM);
			mCmFeetPicker.setMaxValue(END_CM);		
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);

			String cmVal = etWalk.getText().toString();
			int index = cmVal.indexOf(getString(R.string.PersonalInfo_CentimeterDisplayUnit));
			if(index != -1){
				// Expects one space between the number and the centimetre unit, so text of the
				// form "170", space, unit gives "170", which becomes both calculatedCM and the
				// wheel value.
				value = cmVal.substring(0,index - 1);
			}
			calculatedCM = Integer.parseInt(value);
			mCmFeetPicker.setValue(Integer.parseInt(value));
			mCmInchPicker.setValue(0);
		}else if(userHeight.contains(getString(R.string.PersonalInfo_FeetDisplayUnit))){
			String value = "";

			mCmFeetPicker.setMinValue(0);
			mCmFeetPicker.setMaxValue(8);		
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);

			mInchPicker.setVisibility(View.VISIBLE);
			mInchPicker.setOnValueChangedListener(valueInchChange);

			String feetVal = etWalk.getText().toString();
			int indx = feetVal.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
			int indx2 = feetVal.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
			if(indx != -1){
				// Feet are the digits before the feet unit. Inches are the text from two
				// characters past it up to the inch unit. This assumes the layout written on Set
				// (feet, unit, space, inches, unit) with a one-character feet unit.
				value = feetVal.substring(0,indx);
				calculatedFeet = Integer.parseInt(value);
			}
			mCmFeetPicker.setValue(Integer.parseInt(value));
			if(indx2 != -1){
				value = feetVal.substring(indx+2,indx2);
				calculatedInch = Integer.parseInt(value);
			}

			
			mInchPicker.setValue(Integer.parseInt(value));
			mCmInchPicker.setValue(1);
		}

		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Metric branch: centimetres come straight from the wheel. mFeet and mInch are
				// only logged; mFeet is 170 / 30.48 = 5.58, truncated to 5, and mInch is computed
				// from Constants.HeightCM and Constants.HeightFeet.
				if(heightPickerStatus == 1){
					mCm = String.valueOf(mCmFeetPicker.getValue());
					mFeet = String.valueOf((int) (mCmFeetPicker.getValue() / 30.48));
					float inchVal = (float) (Constants.HeightCM * 0.3937008);
					mInch = String.valueOf((int) Math.round(((inchVal / 12.0) - Constants.HeightFeet) * 12.0));
					etWalk.setText(mCmFeetPicker.getValue() + " "+getString(R.string.PersonalInfo_CentimeterDisplayUnit));
					Log.d(TAG,"CM : "+mCm);
					Log.d(TAG,"Ft : "+mFeet+"  Inch : "+mInch);
				} else if(heightPickerStatus == 2){
					mFeet = String.valueOf(mCmFeetPicker.getValue());
					mInch = String.valueOf(mInchPicker.getValue());
					// Imperial branch converts to centimetres for saving: 5 ft 7 in is 67 in, and
					// 67 × 2.54 = 170.18 rounds to 170.
					int tmp = (mCmFeetPicker.getValue() * 12) + mInchPicker.getValue();
					mCm = String.valueOf(Math.round(tmp * 2.54));
					etWalk.setText(mCmFeetPicker.getValue()+getString(R.string.PersonalInfo_FeetDisplayUnit)+" "+mInchPicker.getValue()+ getString(R.string.PersonalInfo_InchesDisplayUnit));
					Log.d(TAG,"CM : "+mCm);
					Log.d(TAG,"Ft : "+mFeet+"  Inch : "+mInch);
				}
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

	/****************************************************************************************
	 * Method Name: showHeightPickerForMetric
	 * Params: 
	 * Description: To set height units for metric
	 *****************************************************************************************/
	private void showHeightPickerForMetric(){
		// Centimetre setup: hides the inch wheel, sets the 20 to 250 range and converts the last
		// feet and inches into calculatedCM.
		heightPickerStatus = 1;

		mInchPicker.setMinValue(0);
		mInchPicker.setMaxValue(11);
		mInchPicker.setWrapSelectorWheel(false);
		mInchPicker.setVisibility(View.GONE);
		
		mCmFeetPicker.setMinValue(START_CM);
		mCmFeetPicker.setMaxValue(END_CM);		
		mCmFeetPicker.setWrapSelectorWheel(false);
		mCmFeetPicker.setOnValueChangedListener(valueCMChange);

		// A max of 0 leaves one position, so this wheel only shows the unit label and cannot
		// switch units.
		mCmInchPicker.setMinValue(0);
		mCmInchPicker.setMaxValue(0);	
		mCmInchPicker.setDisplayedValues(new String[] {getString(R.string.PersonalInfo_CentimeterUnit)});	
		mCmInchPicker.setWrapSelectorWheel(false);

		// 8 ft 2 in is 98 in, which converts to 248.92 and would round to 249, so it maps to
		// END_CM to keep the tops of both ranges aligned; otherwise 5 ft 7 in, for example, gives
		// 170.
		if(calculatedFeet == 8 && calculatedInch == 2){
			calculatedCM = END_CM;
		}else{
			float tmp = (calculatedFeet * 12) + calculatedInch;
			float tmp1 = Math.round(tmp * 2.54);
			calculatedCM = (int) tmp1;
		}
		mCmFeetPicker.setValue(calculatedCM);	

		TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
		params.setMargins(8, 8, 8, 8);
		mCmFeetPicker.setLayoutParams(params);
		mCmInchPicker.setLayoutParams(params);
	}

	/****************************************************************************************
	 * Method Name: showHeightPickerForImperial
	 * Params: 
	 * Description: To set height units for imperial
	 *****************************************************************************************/
	private void showHeightPickerForImperial() {
		// Feet-and-inches setup: shows the inch wheel (0 to 11) next to a 0 to 8 feet wheel and
		// converts calculatedCM into feet and inches.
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
		mCmInchPicker.setDisplayedValues(new String[] {getString(R.string.PersonalInfo_FeetUnit)});	
		mCmInchPicker.setWrapSelectorWheel(false);

		// Feet are truncated and inches rounded from the remainder: 170 cm gives 5 ft and 66.93
		// in, so (66.93 / 12 - 5) × 12 = 6.93 rounds to 7.
		calculatedFeet = (int) (calculatedCM / 30.48);
		inchVal = (float) (calculatedCM * 0.3937008);
		calculatedInch = (int)Math.round(((inchVal / 12.0) - calculatedFeet) * 12.0);
		// Rounding can reach 12 inches: 182 cm gives 5 ft and 11.65 in, which rounds to 12, so it
		// is carried into 6 ft 0 in.
		if(calculatedInch == 12){
			calculatedFeet = calculatedFeet+1;
			calculatedInch =0;
		}

		mInchPicker.setValue(calculatedInch);
		mCmFeetPicker.setValue(calculatedFeet);	

		TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		params.setMargins(8, 8, 8, 8);
		mCmFeetPicker.setLayoutParams(params);
		mInchPicker.setLayoutParams(params);
		mCmInchPicker.setLayoutParams(params);
	}

	/**
	 * In centimetre mode it only records the value. In feet mode it also clamps the inch wheel so
	 * the height stays between 0 ft 8 in and 8 ft 2 in, the imperial ends of 20 to 250 cm.
	 */
	private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if(heightPickerStatus == 1){
				calculatedCM = newVal;
			} else if(heightPickerStatus == 2){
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
	 * Applies the same 0 ft 8 in to 8 ft 2 in bounds when the inch wheel turns, snapping back to 8
	 * or 2 instead of accepting the new value.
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
			} else
				calculatedInch = newVal;
		}
	};

	/**
	 * Unit-switch listener for the unit wheel: index 0 changes the wheels to centimetres and index
	 * 1 to feet and inches, converting the calculated values the same way the two setup methods
	 * do.
	 */
	private final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if(newVal == 0 && picker.getId() == mCmInchPicker.getId()){

				heightPickerStatus = 1;

				mInchPicker.setVisibility(View.GONE);

				mCmFeetPicker.setMinValue(START_CM);
				mCmFeetPicker.setMaxValue(END_CM);		
				mCmFeetPicker.setWrapSelectorWheel(false);
				mCmFeetPicker.setOnValueChangedListener(valueCMChange);

				NumberPicker picker1 = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

				if(calculatedFeet == 8 && calculatedInch == 2){
					calculatedCM = END_CM;
				}else{
					float tmp = (calculatedFeet * 12) + calculatedInch;
					float tmp1 = Math.round(tmp * 2.54);
					calculatedCM = (int) tmp1;
				}

				mCmFeetPicker.setValue(calculatedCM);	

				TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
				params.setMargins(8, 8, 8, 8);
				mCmFeetPicker.setLayoutParams(params);
				mCmInchPicker.setLayoutParams(params);
			}else if(newVal == 1 && picker.getId() == mCmInchPicker.getId()){

				heightPickerStatus = 2;

				mInchPicker.setVisibility(View.VISIBLE);
				mInchPicker.setOnValueChangedListener(valueInchChange);

				mCmFeetPicker.setMinValue(0);
				mCmFeetPicker.setMaxValue(8);		
				mCmFeetPicker.setWrapSelectorWheel(false);
				mCmFeetPicker.setOnValueChangedListener(valueCMChange);

				calculatedFeet = (int) (calculatedCM / 30.48);
				inchVal = (float) (calculatedCM * 0.3937008);
				calculatedInch = (int)Math.round(((inchVal / 12.0) - calculatedFeet) * 12.0);
				if(calculatedInch == 12){
					calculatedFeet = calculatedFeet+1;
					calculatedInch =0;
				}

				mInchPicker.setValue(calculatedInch);
				mCmFeetPicker.setValue(calculatedFeet);	

				TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				params.setMargins(8, 8, 8, 8);
				mCmFeetPicker.setLayoutParams(params);
				mInchPicker.setLayoutParams(params);
				mCmInchPicker.setLayoutParams(params);
			}
		}
	};

	/**
	 * Splits userWeight into whole and tenth parts for the two wheels and opens showDialog with 20
	 * to 220 for kilograms or 44 to 485 for pounds.
	 */
	private void showWeightDialog(){
		String weightValue="";
		int no1,no2;
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			// String.valueOf on a float uses a dot, so 72.5 gives "72" and "5"; the one-decimal
			// rounding in setInitialData keeps the fraction to a single digit.
			weightValue = String.valueOf(userWeight);
            if(weightValue.length() != 0){
            	if(weightValue.contains(".")){
        			int index = weightValue.indexOf(".");
        			no1 = Integer.parseInt(weightValue.substring(0,index));
        			no2 = Integer.parseInt(weightValue.substring(index+1));
        		}else if(weightValue.contains(",")){
        			int index = weightValue.indexOf(",");
        			no1 = Integer.parseInt(weightValue.substring(0,index));
        			no2 = Integer.parseInt(weightValue.substring(index+1));
        		}else{
        			no1 = Integer.parseInt(weightValue);
        			no2 = 0;
        		}
                showDialog(20, 220, 0, 9, no1, no2, etWeight);
            }else{
            	showDialog(25, 75, 0, 9, 0, 0, etWeight);
            }
        } else {
            weightValue = String.valueOf(userWeight);
            if(weightValue.length() != 0){
            	if(weightValue.contains(".")){
        			int index = weightValue.indexOf(".");
        			no1 = Integer.parseInt(weightValue.substring(0,index));
        			no2 = Integer.parseInt(weightValue.substring(index+1));
        		}else if(weightValue.contains(",")){
        			int index = weightValue.indexOf(",");
        			no1 = Integer.parseInt(weightValue.substring(0,index));
        			no2 = Integer.parseInt(weightValue.substring(index+1));
        		}else{
        			no1 = Integer.parseInt(weightValue);
        			no2 = 0;
        		}
                showDialog(44, 485, 0, 9, no1, no2, etWeight);
            }else{
            	showDialog(44, 485, 0, 9, 0, 0, etWeight);
            }
        }
    }

	/****************************************************************************************
	 * Method Name: showDialog
	 * Params: minValue1, maxValue1, minValue2, maxValue2, no1, no2, EditText
	 * Description: To open a number picker dialog with two numeric pickers and on set sets
	 *the value on EditText
	 *****************************************************************************************/
	public void showDialog(int minValue1, int maxValue1, int minValue2, int maxValue2,int no1,int no2,final EditText edTxt){
		// A whole-number wheel plus a tenths wheel; Set joins them as whole.tenth and stores the
		// result in userWeight before writing the formatted text into edTxt.
		final Dialog dialog = new Dialog(this,R.style.CustomDialog);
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
		// At the top of the range (485 lb or 220 kg) the tenths wheel is reset to 0, so the
		// largest weight that can be set is 485.0 or 220.0.
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					if (edTxt.getId() == R.id.etWeight && newVal == 485) {
						decimalPicker.setValue(0);
					}
				} else {
					if (edTxt.getId() == R.id.etWeight && newVal == 220) {
						decimalPicker.setValue(0);
					}
				}
			}
		});

		decimalPicker.setMaxValue(maxValue2);
		decimalPicker.setMinValue(minValue2);
		decimalPicker.setWrapSelectorWheel(false);
		// For etWeight the tenths wheel starts at no2; the fixed 3 or 5 applies only to the
		// bone-mass field.
		if (!isUpdateRecord) {
			if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        decimalPicker.setValue(3);
                } else {
                        decimalPicker.setValue(5);
                }
            } else
				decimalPicker.setValue(no2);
		} else
			decimalPicker.setValue(no2);
		decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					if (edTxt.getId() == R.id.etWeight && numberPicker.getValue() == 485) {
						decimalPicker.setValue(0);
					}
				} else {
					if (edTxt.getId() == R.id.etWeight && numberPicker.getValue() == 220) {
						decimalPicker.setValue(0);
					}
				}
			}
		});

		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the wheels as text: 72 and 5 give "72.5"; since the tenths wheel runs 0 to
				// 9, the value always has exactly one decimal.
				String str_val = numberPicker.getValue() + "." + decimalPicker.getValue();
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


	/****************************************************************************************
	 * Method Name: openTimePicker
	 * Params:
	 * Description: To open time picker dialog on alarm set
	 *****************************************************************************************/
	private void openTimePicker(){
		// Splits the alarm text at the first colon and the first space: "07:30 PM" gives hour
		// "07", minute "30" and marker PM, and the 24-hour form "07:30 " gives an empty marker.
		// Hour, minute and offset go to TimePickerFragment as arguments.
		String measurementTime = etAlarmTime.getText().toString();	
		int index = measurementTime.indexOf(":");
		int index1 = measurementTime.indexOf(" ");
		mHr = measurementTime.substring(0, index);
		mMin = measurementTime.substring(index + 1, index1);
		mMeridian = measurementTime.substring(index1 + 1);
		// Turns 12-hour text into the offset the picker expects: 07 PM gives offset 12, 12 PM
		// gives offset 0, and 12 AM gives hour 0 with offset 0; morning hours and 24-hour text
		// keep offset 0.
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12"))
			mHourDifference = 12;
		else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1]))
			mHourDifference = 0;
		else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = "" + (Integer.parseInt(mHr) - 12);
		} else
			mHourDifference = 0; 
		Bundle args = new Bundle();
		args.putString("Hour", mHr);			
		args.putString("Minute", mMin);	    	
		args.putInt("HourDifference", mHourDifference);
		TimePickerFragment newFragment = new TimePickerFragment();
		newFragment.setArguments(args);
		newFragment.show(getFragmentManager(), "timePicker");    		
	}

	/****************************************************************************************
	 * Method Name: openCurrentTimePicker
	 * Params:
	 * Description: To open current time picker
	 *****************************************************************************************/
	private void openCurrentTimePicker(){
		// Same parsing as openTimePicker but for the watch-time field; the result is handled by
		// the listener attached below rather than by this activity's own onTimeSet.
		String measurementTime = etCurrentTimeOnWatch.getText().toString();	
		int index = measurementTime.indexOf(":");
		int index1 = measurementTime.indexOf(" ");
		mHr = measurementTime.substring(0, index);
		mMin = measurementTime.substring(index + 1, index1);
		mMeridian = measurementTime.substring(index1 + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12"))
			mHourDifference = 12;
		else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1]))
			mHourDifference = 0;
		else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = "" + (Integer.parseInt(mHr) - 12);
		} else
			mHourDifference = 0; 
		Bundle args = new Bundle();
		args.putString("Hour", mHr);			
		args.putString("Minute", mMin);	    	
		args.putInt("HourDifference", mHourDifference);
		TimePickerFormatCurrentTime newFragment = new TimePickerFormatCurrentTime();
		// Formats the picked time back into the watch-time field: zero-padded "HH:mm " in 24-hour
		// mode, otherwise 12-hour text in which 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23
		// become 1 to 11 PM.
		newFragment.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = "" + hourOfDay;
					mMin = "" + minute;
					if (mHr.length() != 2)
						mHr = "0" + mHr;
					if (mMin.length() != 2)
						mMin = "0" + mMin;

					if (Constants.TIME_FORMAT.equals("24-hours")) {
						etCurrentTimeOnWatch.setText(mHr+ ":" + mMin + " ");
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
						mHr = "" + hourOfDay;
						mMin = "" + minute;
						if (mHr.length() != 2)
							mHr = "0" + mHr;
						if (mMin.length() != 2)
							mMin = "0" + mMin;
						etCurrentTimeOnWatch.setText(mHr+ ":" + mMin + " " + mMeridian);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		});
		newFragment.setArguments(args);
		newFragment.show(getFragmentManager(), "timePicker");    		
	}	

	/**
	 * Three-argument callback: pads both parts to two digits, so 7 and 5 become "07:05", and
	 * writes them into the alarm field unless the source is SLEEP.
	 */
	@Override
	public void onTimeSet(int hourOfDay, int minuteOfHour,String source) {
		String currentHour = String.valueOf(hourOfDay);
		String currentMinute = String.valueOf(minuteOfHour);
		if (currentHour.length() != 2)
			currentHour = "0" + currentHour;
		if (currentMinute.length() != 2)
			currentMinute = "0" + currentMinute;
		if(!source.equals(SLEEP)){
			etAlarmTime.setText(currentHour + ":" + currentMinute);
		}
	}

	/****************************************************************************************
	 * Method Name: onCheckedChanged
	 * Params: compoundButton (Switch view), isChecked (switch is on/off state)
	 * Description: on check changed listener for CompoundButton
	 * For switch view to set on/off state
	 *****************************************************************************************/
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Turning the switch off clears the status of all five alarm entries at once. Turning it
		// on changes nothing here; the first entry's status is set from the switch when saving.
		switch (compoundButton.getId()){
		case R.id.swAlarm:
			if (!isChecked){
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(0).setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(1).setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(2).setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(3).setStatus(false);
				Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(4).setStatus(false);
			}
			break;
		}
	}

	/**
	 * Sets Constants.IS_NEW_TASK after finishing, so every close that goes through finish leaves
	 * the flag true.
	 */
	@Override
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * Alarm-field callback: 24-hour mode writes "19:30 ", and 12-hour mode writes "07:30 PM" using
	 * meridianFormat; both shapes are parsed back by openTimePicker.
	 */
	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		try {
			mHr = "" + hourOfDay;
			mMin = "" + minute;
			if (mHr.length() != 2)
				mHr = "0" + mHr;
			if (mMin.length() != 2)
				mMin = "0" + mMin;

			if (Constants.TIME_FORMAT.equals("24-hours")) {
				etAlarmTime.setText(mHr
						+ ":" + mMin + " ");
			} else {
				mMeridian = "";
				// Hours 13 to 23 drop by 12 and take the afternoon marker; 0 becomes 12 with the
				// morning marker; 12 keeps the afternoon marker; 1 to 11 take the morning one.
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
				if (mHr.length() != 2)
					mHr = "0" + mHr;
				if (mMin.length() != 2)
					mMin = "0" + mMin;
				etAlarmTime.setText(mHr
						+ ":" + mMin + " " + mMeridian);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/****************************************************************************************
	 * Method Name: updateActivitySensorSettings
	 * Params:
	 * Description: To update activity sensor settings from the entered values
	 *****************************************************************************************/
	private void updateActivitySensorSettings(){
		// Copies the working values into Constants.currentUserActivitySensorSettings and the first
		// alarm; it is reached through updateSettings from WriteDataTask.doInBackground.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		// The resource's first character becomes the decimal separator, so the weight text must
		// use that character for its fraction to be read.
		symbols.setDecimalSeparator(separator.charAt(0));
		DecimalFormat decimalFormat = new DecimalFormat("0.0", symbols);
		// Only the goal for the chosen unit is written; the other unit's stored goal keeps its
		// previous value.
		if (counter == 1) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
			Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
        } else if (counter == 2) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
			Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }

        Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
        // Derives feet and inches from the centimetre stride: 170 cm gives round(66.93) = 67 in,
        // and 67 / 12 = 5.58, so 5 ft and round(0.58 × 12) = 7 in.
        float val = ((Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008))/12f);
        Constants.currentUserActivitySensorSettings.setStrideWalkFt((int)val);
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((val - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){

			float weightPound=0f;
			try {
				// DecimalFormat.parse reads the leading number and stops at the unit, so "160.5"
				// followed by the unit gives 160.5; if parsing fails, the weight stays 0.
				weightPound = decimalFormat.parse(etWeight.getText().toString()).floatValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Pounds are converted at 2.2046 per kilogram, so 160.5 lb gives about 72.8 kg, and
			// both units are stored.
			Constants.currentUserActivitySensorSettings.setWeightKg((float) (weightPound / 2.2046));
			Constants.currentUserActivitySensorSettings.setWeightPound(weightPound);
		}
		else {
			float weightKg=0f;
			try {
				weightKg = decimalFormat.parse(etWeight.getText().toString()).floatValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Constants.currentUserActivitySensorSettings.setWeightKg(weightKg);
			Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(weightKg,true));
		}

		// Stored as kilograms × 693 - 4500, truncated to int: 70 kg gives 48510 - 4500 = 44010.
		Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) ((Constants.currentUserActivitySensorSettings.getWeightKg()*693)-4500f));
		try {
			Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = null;
		// The parse pattern matches how the alarm field is written: "HH:mm " with its trailing
		// space in 24-hour mode, or "hh:mm a" with the resource AM/PM strings otherwise.
		if(Constants.TIME_FORMAT.startsWith("24"))
			simpleDateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		else if(Constants.TIME_FORMAT.startsWith("12")){
			simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
			dateFormatSymbols.setAmPmStrings(meridianFormat);
			simpleDateFormat.setDateFormatSymbols(dateFormatSymbols);
		}

		ASAlarm asAlarm = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
		ArrayList<ASAlarmTime> alarmTime = new ArrayList<ASAlarmTime>();
		if(asAlarm != null) {
			// Only the first alarm entry takes the field's time and the switch state; the alarm
			// set's own status follows the switch as well.
			ASAlarmTime asAlarmTime = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(0);
			Date date = null;
			try {
				date = simpleDateFormat
						.parse(etAlarmTime.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			calendar.setTime(date);
			asAlarmTime.setStatus(swAlarm.isChecked());
			// Stored as hour:minute without zero padding, so 07:05 PM becomes "19:5".
			asAlarmTime.setTime(calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE));
			asAlarm.setStatus(swAlarm.isChecked());
		} else {
			ASAlarmTime asAlarmTime = new ASAlarmTime();
			asAlarmTime.setStatus(false);
			asAlarmTime.setTime("00:00");
			alarmTime.add(asAlarmTime);
		}

		// Raised after every call, whether or not any value changed.
		Constants.isActivitySensorTargetUpdate = true;
	}


	/****************************************************************************************
	 * Method Name: updateSettings
	 * Params: 
	 * Description: To update user settings in to local database
	 *****************************************************************************************/
	private void updateSettings(){
		// Saves only when the stored MAC address is non-empty; otherwise nothing is updated,
		// persisted or reloaded.
		if (!Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")){
			Log.d(TAG,"updateSettings");
			log_aw85_dataTransfer.debug("AW85 :: updateSettings");
			updateActivitySensorSettings();
			settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
			settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85,true);

			// Reloads both objects from the database, so Constants holds the stored rows rather
			// than the edited instances.
			Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
			Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
		}

	}

	/*********************************************************************************************
	 * Method Name: onResume
	 * Params:
	 * Description:Getting called when activity displayed on screen
	 ***********************************************************************************************/
	@Override
	protected void onResume() {
		// Recreates the data helper if it is missing and registers the receiver; onPause
		// unregisters it, so the two calls stay paired across each resume and pause.
		super.onResume();
		if(settingsDataHelper == null){
			settingsDataHelper= new SettingsDataHelper(getApplicationContext());
		}
		BroadcastRegister();
	}

	/*********************************************************************************************
	 * Method Name: onPause
	 * Params: 
	 * Description:Getting called when activity goes to background
	 ***********************************************************************************************/
	@Override
	protected void onPause() {
		super.onPause();
	
		BroadcastUnRegister();
	}
	
	/******************************************************************************************************************
	 * Method Name: onBackPressed
	 * Params: 
	 * Description: Method to override back button
	 ********************************************************************************************************************/
	@Override
	public void onBackPressed() {
		// The screen is finished first and the save task started afterwards, so the task's
		// onPreExecute sees isFinishing() and does not show its progress dialog.
		super.onBackPressed();

		updateSettingsAndWriteOnDevice();
	}

	/******************************************************************************************************************
	 * Method Name: BroadcastRegister
	 * Params: 
	 * Description: Method to Register for Broad cast receiver
	 ********************************************************************************************************************/
	private void BroadcastRegister(){
		// Registers mGattUpdateReceiver with the filter from Utility.makeGattUpdateIntentFilter;
		// BroadcastUnRegister removes it.
		registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
	}

	/******************************************************************************************************************
	 * Method Name: BroadcastUnRegister
	 * Params:
	 * Description: Method to UnRegister for Broad cast receiver
	 ********************************************************************************************************************/
	private void BroadcastUnRegister(){
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Posts two delayed starts of the Watch_SDK service: the personal-settings request after 1
	 * second and the alarm-settings request after 4 seconds, so they reach the service in that
	 * order. The runnables run on mHandler's thread even when this is called from doInBackground.
	 */
	private void writePersonalSettingOnDevice(){
		
		//Write personal setting after 1 sec
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG,"write settings");
				// Each request is only logged, and no service is started, below API 18
				// (JELLY_BEAN_MR2).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
					WatchService.putExtra("Analog_Watch_Personal_Setting", true);
					startService(WatchService);
				} else {
					Log.d(TAG,"Your android version is below JELLY_BEAN_MR2 : Api "+Build.VERSION_CODES.JELLY_BEAN_MR2);
					log_aw85_dataTransfer.debug("Your android version is below JELLY_BEAN_MR2 : Api "+Build.VERSION_CODES.JELLY_BEAN_MR2);
				}
			}
		}, 1000);
		
		
		//Write alarm setting after 4 sec

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "write alarm");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
					WatchService.putExtra("Analog_Watch_Alarm_Setting", true);
					startService(WatchService);
				} else {
					Log.d(TAG,"Your android version is below JELLY_BEAN_MR2 : Api "+Build.VERSION_CODES.JELLY_BEAN_MR2);
					log_aw85_dataTransfer.debug("Your android version is below JELLY_BEAN_MR2 : Api "+Build.VERSION_CODES.JELLY_BEAN_MR2);
				}
			}
		},4000);
		
		
	}

	/**
	 * Save pipeline: onPreExecute shows a non-cancelable progress dialog on the UI thread;
	 * doInBackground saves and schedules the device writes; onPostExecute dismisses the dialog and
	 * closes other screens through ApplicationMgmt.
	 */
	private class WriteDataTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			// Once created, the dialog is reused on later runs.
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(AW85ActivitySettings.this);
			}
			mProgressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			mProgressDialog.setCancelable(false);
			if(!isFinishing())
				mProgressDialog.show();
			// Timeout fallback; with a 60000 ms delay it closes the dialog only if doInBackground
			// takes longer than a minute.
			mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000);
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			// updateSettings runs first, so the preference copies below are taken after Constants
			// holds the reloaded settings.
			updateSettings();
			Utility.setPersonnelSettingInPreferences(AW85ActivitySettings.this);
			Utility.setAlarmSettingInPreferences(AW85ActivitySettings.this);
			Utility.setUnreadMsgSettingsInPreferences(AW85ActivitySettings.this);
			Utility.setUnreadMailSettingsInPreferences(AW85ActivitySettings.this);
			Utility.setAlertCallSettingsInPreferences(AW85ActivitySettings.this);
			Utility.setLinkLossSettingsInPreferences(AW85ActivitySettings.this);
			Utility.setPagingSettingsInPreferences(AW85ActivitySettings.this);
			Utility.setIncomingCallNotificationInPreferences(AW85ActivitySettings.this);
			Utility.setUnreadMailNotificationInPreferences(AW85ActivitySettings.this);
			Utility.setUnreadMessagesNotificationInPreferences(AW85ActivitySettings.this);
			Utility.setDisplaySettingsInPreferences(AW85ActivitySettings.this);

			Log.d(TAG, "Write user settings on device");
			log_aw85_dataTransfer.debug("AW85 :: Write user settings on device");
			// Only schedules the writes: doInBackground returns before the 1 and 4 second delays
			// elapse, so onPostExecute can close the dialog before either write starts.
			writePersonalSettingOnDevice();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(mProgressDialog !=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// Sets Constants.isGotoActivity and closes the pairing and device-info screens through
			// ApplicationMgmt.
			Constants.isGotoActivity = true;
			ApplicationMgmt.closeAW85PairingActivity();
			ApplicationMgmt.closeDeviceInfoScreenActivity();

		}


	}
	/******************************************************************************************************************
	 * Created Property: BroadcastReceiver
	 * Description: Handler for Broad cast messages
	 ********************************************************************************************************************/
		
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG,  "onReceive : " + action);
			
			if ("com.lat.analog.watch.paired".equals(action)) {
				
			}else if ("com.lat.analog.current.data".equals(action)) {

			}else if ("com.lat.analog.connection.status".equals(action)) {
	
			}else if ("com.lat.analog.watch.connecting".equals(action)){
				
			}else if ("com.lat.analog.watch.data.ready".equals(action)) {
				
			}else if ("com.lat.analog.watch.battery.level".equals(action)) {
			
			}
			
		}
	};
	/**
	 * Collects CAMERA and READ_PHONE_STATE when they are not yet granted and requests them
	 * together under request code 5, which onRequestPermissionsResult handles; when both are
	 * granted, nothing is requested.
	 */
	private void requestMultiplePermissions(){
		String callPermission = Manifest.permission.CAMERA;
		String readPhoneStatePermission = Manifest.permission.READ_PHONE_STATE;
		int hasCallPermission = checkSelfPermission(callPermission);
		int hasreadPhoneStatePermission = checkSelfPermission(readPhoneStatePermission);
		List<String> permissions = new ArrayList<String>();

		if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(callPermission);
		}
		if(hasreadPhoneStatePermission != PackageManager.PERMISSION_GRANTED){
			permissions.add(readPhoneStatePermission);
		}
		if (!permissions.isEmpty()) {
			String[] params = permissions.toArray(new String[permissions.size()]);
			requestPermissions(params, 5);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 5 comes from requestMultiplePermissions; other codes go to the superclass.
		switch (requestCode) {
			case 5:
				// grantResults lines up with permissions by index; an empty array, as after an
				// interrupted request, skips the loop.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Log.d("Permissions", "Permission Granted: " + permissions[i]);
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						Log.d("Permissions", "Permission Denied: " + permissions[i]);
						// A false result after a denial means the system will not show the prompt
						// again, so an explanatory alert with a single OK button is shown for that
						// permission instead.
						boolean showRationale = shouldShowRequestPermissionRationale( permissions[i] );
						// user also checked "never ask again"
						if (! showRationale) {
							if(permissions[i].equals("android.permission.READ_PHONE_STATE")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getResources().getString(R.string.Alert_Header));
								builder.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
								builder.setPositiveButton(R.string.Btn_Ok, null);
								builder.setCancelable(false);
								AlertDialog dialog = builder.create();
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										Log.d(TAG,"read phone state permission enable dialog display");
									}
								});
								dialog.show();
							}

							if(permissions[i].equals("android.permission.CAMERA")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getResources().getString(R.string.Alert_Header));
								builder.setMessage(getResources().getString(R.string.permission_denied_message_camera));
								builder.setPositiveButton(R.string.Btn_Ok, null);
								builder.setCancelable(false);
								AlertDialog dialog = builder.create();
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										Log.d(TAG,"camera permission enable dialog display");
									}
								});
								dialog.show();
							}
						}
					}
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions,grantResults);
		}
	}
}
