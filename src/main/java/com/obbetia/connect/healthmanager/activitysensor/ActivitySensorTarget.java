/*
 * Shows and edits one user's activity goal (steps or calories), sleep goal and blood-glucose
 * target range, and saves them when the screen closes. Each of the three EditText fields opens a
 * NumberPicker dialog whose choices come from string arrays built once by setInitialData; picker
 * indices map to values by (value - min) / increment. The dialogs and the value-change listeners
 * write pending choices into instance fields and set the isValueChange or isGlucoseValueChange
 * flag. finish() then pushes the activity goals into the shared Constants settings and
 * SettingsDataHelper, writes the glucose range in both units, and may start the watch service to
 * send the new settings.
 */
package com.obbetia.connect.healthmanager.activitysensor;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets the user pick activity, sleep and glucose targets; every change stays in fields until
 * finish() persists it.
 */
public class ActivitySensorTarget extends BaseActivity implements
		View.OnClickListener {

	private int from = 0;
	/**
	 * Log tag for android.util.Log; the SLF4J logger in log is used separately for errors and
	 * debug lines.
	 */
	private String TAG = ActivitySensorTarget.class.getSimpleName();

	private EditText etTargetStep = null;
	private EditText etTargetSleep = null;
	private EditText etTargetGlucose = null;

	
	/**
	 * Index 0 is the steps label and index 1 the calories label, so a unit picker index equals
	 * counter - 1.
	 */
	private String[] stepsUnit = null;
	private String[] targetStepsDisplayValues;
	private String[] targetCalorieDisplayValues;
	private String[] targetSleepHourDisplayValues;
	private String[] targetSleepMinuteDisplayValues;

	/**
	 * Only the array for the current DISPLAY_UNIT is built in setInitialData; the other stays
	 * null, so glucose code must branch on DISPLAY_UNIT before indexing.
	 */
	private String[] targetGlucoseMgdlValues;
	private String[] targetGlucoseMmolValues;

	/**
	 * Sleep goal held as the text from Utilities.convertMinutesIntoTime; the sleep dialog reads it
	 * back with the "HH:mm" pattern.
	 */
	private String mTargetSleepValue = "";
	private String mTargetStepValue = "";
	private String mTargetCalorieValue = "";
	/**
	 * Decimal separator character read from resources in onCreate.
	 */
	private String separator="";

	private String mTargetGlucoseMgdlStartValue = "";
	private String mTargetGlucoseMgdlEndValue = "";
	private String mTargetGlucoseMmolStartValue = "";
	private String mTargetGlucoseMmolEndValue = "";
	private SettingsDataHelper settingsDataHelper = null;
	/**
	 * Set by the Set button of the step or sleep dialog; finish() only saves activity settings and
	 * writes to the watch when this is true.
	 */
	private boolean isValueChange = false;

	/**
	 * Set by the glucose dialog's Set button; finish() only saves glucose settings when this is
	 * true.
	 */
	private boolean isGlucoseValueChange = false;

	private NumberPicker stepsNumberPicker = null;
	private NumberPicker calorieNumberPicker = null;
	private NumberPicker textNumberPicker = null;
	private NumberPicker numberPicker = null;
	private NumberPicker decimalPicker = null;

	private NumberPicker numberPickerMin = null;
	private NumberPicker numberPickerMax = null;

	private static final int TARGET_STEP_MIN_VALUE = 1000;
	private static final int TARGET_STEP_MAX_VALUE = 20000;
	private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;

	private static final int TARGET_CALORIE_MIN_VALUE = 0;
	private static final int TARGET_CALORIE_MAX_VALUE = 9000;
	private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;

	private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
	private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;
	private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10;

	private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
	private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
	private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1;

	/**
	 * 1 means a steps goal and 2 a calories goal; the step dialog and updateASSettings choose
	 * which value to show and save from it.
	 */
	private int counter = 0;

	private static final int TARGET_GLUCOSE_MGDL_MIN_VALUE = 20;// mgdl
	private static final int TARGET_GLUCOSE_MGDL_MAX_VALUE = 630;// mgdl
	private static final double TARGET_GLUCOSE_MMOL_MIN_VALUE = 1.1;// mmol
	private static final double TARGET_GLUCOSE_MMOL_MAX_VALUE = 35;// mmol
	private static final int TARGET_GLUCOSE_MGDL_INCREEMENT_VALUE = 1;// mgdl
	private static final double TARGET_GLUCOSE_MMOL_INCREEMENT_VALUE = 0.1;// mmol
	/**
	 * Static, so it is shared by every instance of this screen; setInitialData sets it to MGDL or
	 * MMOL on each onCreate.
	 */
	private static int DISPLAY_UNIT = 1; // 1 for mgdl and otherwise mmol
	private static final int MGDL = 1, MMOL = 2;
	/**
	 * Holds only the step dialog; the sleep and glucose dialogs use their own local Dialog
	 * variables.
	 */
	private Dialog dialog = null;
	/**
	 * Current mmol/L range kept as doubles so picker indices can be rounded from them and
	 * updateGlucoseSettings can store them.
	 */
	private double startValue_mmol;
	private double endValue_mmol;
	private DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
	/**
	 * Parses mmol display strings such as "4.5" back into doubles in the glucose Set handler and
	 * range listener.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0", decimalFormatSymbols);
	private Logger log = null;
	
	/**
	 * Runs on the main looper so the delayed watch write in writePersonnelSettingsOnAW85 executes
	 * on the UI thread.
	 */
	private Handler mHandler = null;

	/**
	 * Builds the views and helper, then calls setInitialData last because it writes into the
	 * EditText fields found just above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_target_settings);

		Drawable drawable = getResources()
				.getDrawable(R.drawable.navigationbar);

		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		// Only the first character of this string is used, as the decimal separator of
		// decimalFormatSymbols.
		separator = getResources().getString(R.string.separator);
		// Introducing separator
		decimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
		
		mHandler = new Handler(getApplicationContext().getMainLooper());
		log = LoggerFactory.getLogger(ActivitySensorTarget.class);

		stepsUnit = new String[] {
				getResources().getString(R.string.TargetSettings_Picker_Steps),
				getResources().getString(R.string.ActivityDataList_Calories) };

		etTargetStep = (EditText) findViewById(R.id.etTargetActivity);
		etTargetSleep = (EditText) findViewById(R.id.etTargetSleep);
		etTargetGlucose = (EditText) findViewById(R.id.etTargetGlucose);

		etTargetStep.setOnClickListener(this);
		etTargetSleep.setOnClickListener(this);
		etTargetGlucose.setOnClickListener(this);
		// Must follow the findViewById calls, since it fills etTargetStep, etTargetSleep and
		// etTargetGlucose.
		setInitialData();
	}

	/**
	 * Opens the picker dialog that belongs to the tapped field; other view ids are ignored.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.etTargetSleep:
			showTargetSleepDialog(etTargetSleep);
			break;
		case R.id.etTargetGlucose:
			showTargetGlucoseDialog(etTargetGlucose);
			break;
		case R.id.etTargetActivity:
			showTargetStepDialog(TARGET_STEP_MIN_VALUE,
					TARGET_STEP_MAX_VALUE, etTargetStep);
			break;
		default:
			break;
		}

	}

	/**
	 * This method defines the initial data at dialog initialization.
	 */
	private void setInitialData() {

		// Display arrays, e.g. minutes (50 - 0) / 10 + 1 = 6 entries "0".."50", and hours (14 - 5)
		// / 1 + 1 = 10 entries "5".."14".
		targetSleepMinuteDisplayValues = getRangeArray(
				TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE,
				TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
		targetSleepHourDisplayValues = getRangeArray(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE,TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
		targetStepsDisplayValues = getRangeArray(TARGET_STEP_MAX_VALUE,TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
		targetCalorieDisplayValues = getRangeArray(TARGET_CALORIE_MAX_VALUE,TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

		counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;// (counter
																				// increased
																				// by
																				// 1
																				// because
																				// no
																				// use
																				// any
																				// number
																				// 0)

		mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
		mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());

		mTargetSleepValue = Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);
		// Any unit other than "mg_dL" (case ignored) takes the mmol/L path.
		if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
			DISPLAY_UNIT = MGDL;
			// Casts drop any fraction, so a stored 70.0 becomes "70" and the field shows e.g. "70
			// - 180 mg/dL" after '_' is replaced with '/'.
			mTargetGlucoseMgdlStartValue = String.valueOf((int) Constants.TargetStartValue_mgdl);
			mTargetGlucoseMgdlEndValue = String.valueOf((int) Constants.TargetEndValue_mgdl);
			etTargetGlucose.setText(mTargetGlucoseMgdlStartValue
					+ " - "
					+ mTargetGlucoseMgdlEndValue
					+ " "
					+ Constants.DisplayUnit.replace('_', '/'));
			//Update the min and max value according to the mg/dl
			targetGlucoseMgdlValues = getRangeArray(TARGET_GLUCOSE_MGDL_MAX_VALUE,TARGET_GLUCOSE_MGDL_MIN_VALUE,TARGET_GLUCOSE_MGDL_INCREEMENT_VALUE);
			//Change the format according to the Mmol value
			Constants.TargetStartValue_mmol = (float) Utilities.convertMMOLFromMGDL(Constants.TargetStartValue_mgdl);
			// Refreshes the mmol/L copies from the mg/dL values so both units in Constants
			// describe the same range.
			Constants.TargetEndValue_mmol = (float) Utilities.convertMMOLFromMGDL(Constants.TargetEndValue_mgdl);			
		} else {
			// mmol/L path: values are shown with one decimal, e.g. 3.9 and 10.0 give "3.9 - 10.0
			// mmol/L" in a locale with a dot separator.
			DISPLAY_UNIT = MMOL;
			startValue_mmol = Constants.TargetStartValue_mmol;
			endValue_mmol = Constants.TargetEndValue_mmol;
			mTargetGlucoseMmolStartValue = String.format("%,.1f", startValue_mmol);
			mTargetGlucoseMmolEndValue = String.format("%,.1f", endValue_mmol);
			etTargetGlucose.setText(mTargetGlucoseMmolStartValue + " - "+ mTargetGlucoseMmolEndValue + " "+ Constants.DisplayUnit.replace('_', '/'));
			//Update the min and max value according to the mmol
			targetGlucoseMmolValues = getRangeArray(TARGET_GLUCOSE_MMOL_MAX_VALUE,TARGET_GLUCOSE_MMOL_MIN_VALUE,TARGET_GLUCOSE_MMOL_INCREEMENT_VALUE);
			//Change the format according to the Mg/dl value
			try {
				// Keeps the mg/dL copies in Constants in step with the mmol/L values; a
				// ParseException is only printed and the old mg/dL values remain.
				Constants.TargetStartValue_mgdl = Utilities.convertMGDLFromMMOL(Constants.TargetStartValue_mmol);
				Constants.TargetEndValue_mgdl = Utilities.convertMGDLFromMMOL(Constants.TargetEndValue_mmol);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Shows whichever goal matches the current unit; other counter values leave the field
		// untouched.
		if (counter == 1) {
			etTargetStep.setText(
							mTargetStepValue
							+ " "
							+ getString(R.string.TargetSettings_Picker_Steps));
		} else if (counter == 2) {
			etTargetStep.setText(mTargetCalorieValue
					+ " "
					+ getString(R.string.ActivityDataList_Calories));
		}
		// Sleep text is shown with the hours label, e.g. a 450-minute goal appears as the
		// converted time followed by that label.
		etTargetSleep.setText( mTargetSleepValue
					+ " " + getString(R.string.TargetSettings_Picker_Hours));
	}

	/**
	 * This method returns the range of values which is used for the user's targets
	 * 
	 * @param maxValue
	 *            maximum value of the array
	 * @param minValue
	 *            minimum value of the array
	 * @param step
	 *            increment step value
	 * @return
	 */
	private String[] getRangeArray(int maxValue, int minValue, int step) {

		// Inclusive count of values from min to max in equal steps, e.g. steps (20000 - 1000) /
		// 1000 + 1 = 20 entries "1000".."20000", glucose (630 - 20) / 1 + 1 = 611 entries.
		int stepArraySize = ((maxValue - minValue) / step) + 1;
		String[] arrayValues = new String[stepArraySize];

		for (int i = 0; i < stepArraySize; i++) {
			// Entry i is min + i * step, so a picker index turns back into a value by the same
			// formula.
			arrayValues[i] = String.valueOf((i * step) + minValue);
		}

		return arrayValues;
	}

	/**
	 * Decimal variant used for the mmol/L glucose list from 1.1 to 35 in steps of 0.1.
	 */
	private String[] getRangeArray(double maxValue, double minValue, double step) {

		// The quotient (35 - 1.1) / 0.1 can come out just under 339 in floating point; adding 2
		// before truncating keeps at least indices 0..339, the picker's rounded maximum.
		int stepArraySize = (int) (((maxValue - minValue) / step) + 2);
		String[] arrayValues = new String[stepArraySize];

		// Formats each entry with one decimal in the default locale, so accumulated float error
		// such as 1.2000000000000002 still shows as "1.2".
		DecimalFormat decimalFormat = new DecimalFormat("##.0");

		for (int i = 0; i < stepArraySize; i++) {
			arrayValues[i] = decimalFormat.format((i * step) + minValue);
		}

		return arrayValues;
	}

	/**
	 * This method prepares and show the dialog box for displaying Number picker
	 * and handle all events
	 * 
	 * @param minValue
	 *            minimum value of the array
	 * @param maxValue
	 *            maximum value of the array
	 * @param et
	 *            Edittext object
	 */
	private void showTargetStepDialog(int minValue, int maxValue, final EditText et) {

		// Builds a three-picker dialog: steps, calories and the unit picker that decides which of
		// the first two is visible.
		dialog = new Dialog(ActivitySensorTarget.this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.three_number_picker_dialog);
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
		stepsNumberPicker.setMinValue(0);
		// 19 is the last index of the 20 step values; it must stay in line with the array size
		// from getRangeArray.
		stepsNumberPicker.setMaxValue(19);
		stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		stepsNumberPicker.setWrapSelectorWheel(false);
		stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
		stepsNumberPicker.setOnValueChangedListener(valueStepChange);
		// Maps the saved goal to its index, e.g. 5000 steps gives (5000 - 1000) / 1000 = 4; a
		// value outside 1000..20000 gives an index outside the picker range.
		stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

		calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
		calorieNumberPicker.setMinValue(0);
		calorieNumberPicker.setMaxValue(90);
		calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		calorieNumberPicker.setWrapSelectorWheel(false);
		calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
		// Index 90 is 9000 calories; e.g. a 2500 goal gives index 25.
		calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
		calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

		textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
		textNumberPicker.setMinValue(0);
		textNumberPicker.setMaxValue(stepsUnit.length - 1);
		textNumberPicker.setDisplayedValues(stepsUnit);
		textNumberPicker.setWrapSelectorWheel(false);
		// counter is 1 or 2, so the unit picker opens on index 0 (steps) or 1 (calories).
		textNumberPicker.setValue(counter - 1);
		textNumberPicker.setOnValueChangedListener(valueChange);

		// Only the picker for the active unit is visible; valueChange swaps them when the unit
		// picker moves.
		if (counter == 1) {
			calorieNumberPicker.setVisibility(View.GONE);
		} else if (counter == 2) {
			stepsNumberPicker.setVisibility(View.GONE);
		}

		// Reads the final picker position for the active unit into its pending field, updates the
		// text and marks the activity settings for saving in finish().
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isValueChange = true;

				Log.d(TAG, "Counter : " + counter + "  Step Value : " + mTargetStepValue
						+ " : " + mTargetCalorieValue);

				if (counter == 1) {
					mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
					
					et.setText(mTargetStepValue
							+ " "
							+ getString(R.string.TargetSettings_Picker_Steps));

				} else if (counter == 2) {
					mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
					et.setText(mTargetCalorieValue
							+ " "
							+ getString(R.string.ActivityDataList_Calories));

				}
				dialog.dismiss();
			}
		});

		// Snapshot of the state at opening, because the picker listeners write counter and the
		// goal fields live while the user scrolls; Cancel restores them so an abandoned choice is
		// not saved later.
		final int savedCounter = counter;
		final String savedStepValue = mTargetStepValue;
		final String savedCalorieValue = mTargetCalorieValue;
		btnCancel.setOnClickListener(new View.OnClickListener() {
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
	 * This method prepares and show the dialog box for displaying Number picker
	 * and handle all events
	 * 
	 * @param et
	 *            Edittext object
	 */
	private void showTargetSleepDialog(final EditText et) {

		// Builds the hour and minute pickers for the sleep goal from the current
		// mTargetSleepValue.
		final Dialog dialog = new Dialog(ActivitySensorTarget.this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		// Must match the format produced by Utilities.convertMinutesIntoTime for
		// mTargetSleepValue, or parsing fails.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date startDate = null;

		try {
			startDate = df.parse(mTargetSleepValue);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar splits the parsed time into hour and minute fields for the two pickers.
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);

		final Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		final Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		// code for two number picker edit text
		numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

		numberPicker.setMinValue(0);
		// 10 hour entries (5..14) give indices 0..9.
		numberPicker.setMaxValue(9);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
		// Hour index is hour - 5, e.g. 07:30 gives index 2; the minute index is 30 / 10 = 3.
		numberPicker.setValue((c.get(Calendar.HOUR_OF_DAY) - TARGET_SLEEP_HOUR_MIN_VALUE) / TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
		numberPicker.setOnValueChangedListener(sleepHourChange);

		decimalPicker.setMinValue(0);
		decimalPicker.setMaxValue(5);
		decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		decimalPicker.setWrapSelectorWheel(false);
		decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
		decimalPicker.setValue((c.get(Calendar.MINUTE) - TARGET_SLEEP_MINUTE_MIN_VALUE) / TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
		decimalPicker.setOnValueChangedListener(sleepMinuteChange);


		// Combines the picks into minutes, e.g. index 2 and 3 give 7 * 60 + 30 = 450, then stores
		// the converted time text and flags the save.
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isValueChange = true;

				int sleepHourValue = Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()]);
				int sleepMinuteValue = Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]);

				int value = (sleepHourValue * 60) + sleepMinuteValue;
				mTargetSleepValue = Utilities.convertMinutesIntoTime(value,true);

				et.setText(mTargetSleepValue
						+ " " + getString(R.string.TargetSettings_Picker_Hours));
				dialog.dismiss();
			}
		});

		// No restore is needed here because the sleep listeners only move the minute picker and
		// never touch mTargetSleepValue.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * This method prepares and show the dialog box for displaying Number picker
	 * and handle all events
	 * 
	 * @param et
	 *            Edittext object
	 */
	private void showTargetGlucoseDialog(final EditText et) {

		final Dialog dialog = new Dialog(ActivitySensorTarget.this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_textbox_dialog);
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		// Both range pickers share valueGlucoseTargetChange, which keeps the start value no higher
		// than the end value.
		numberPickerMin = (NumberPicker) dialog.findViewById(R.id.number_picker1);
		numberPickerMax = (NumberPicker) dialog.findViewById(R.id.number_picker2);

		numberPickerMin.setMinValue(0);
		numberPickerMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPickerMin.setWrapSelectorWheel(false);
		numberPickerMin.setOnValueChangedListener(valueGlucoseTargetChange);
		// Picker range and index must follow the unit whose display array setInitialData built.
		if (DISPLAY_UNIT == MGDL) { // check set value selected mgdl or mmol
			numberPickerMin.setDisplayedValues(targetGlucoseMgdlValues);
			// 610 is the last index of the 611 mg/dL values, which is 630 mg/dL.
			numberPickerMin.setMaxValue(610);
			// mg/dL index is value - 20, e.g. 70 gives index 50.
			numberPickerMin.setValue((int) ((Double.parseDouble(mTargetGlucoseMgdlStartValue) - TARGET_GLUCOSE_MGDL_MIN_VALUE) / TARGET_GLUCOSE_MGDL_INCREEMENT_VALUE));
		} else if (DISPLAY_UNIT == MMOL) {
			numberPickerMin.setDisplayedValues(targetGlucoseMmolValues);
			// Math.round turns the slightly-off quotient (35 - 1.1) / 0.1 into index 339.
			numberPickerMin.setMaxValue((int) Math.round((TARGET_GLUCOSE_MMOL_MAX_VALUE - TARGET_GLUCOSE_MMOL_MIN_VALUE) / TARGET_GLUCOSE_MMOL_INCREEMENT_VALUE));
			// Rounding rather than truncating avoids landing one step low, e.g. 4.0 mmol/L gives
			// (4.0 - 1.1) / 0.1 close to 29, which rounds to index 29.
			numberPickerMin.setValue((int) Math.round((startValue_mmol - TARGET_GLUCOSE_MMOL_MIN_VALUE) / TARGET_GLUCOSE_MMOL_INCREEMENT_VALUE));
		}

		numberPickerMax.setMinValue(0);
		numberPickerMax.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPickerMax.setWrapSelectorWheel(false);
		numberPickerMax.setOnValueChangedListener(valueGlucoseTargetChange);
		if (DISPLAY_UNIT == MGDL) { // check set value selected mgdl or mmol
			numberPickerMax.setDisplayedValues(targetGlucoseMgdlValues);
			numberPickerMax.setMaxValue(610);
			numberPickerMax.setValue((int) ((Double.parseDouble(mTargetGlucoseMgdlEndValue) - TARGET_GLUCOSE_MGDL_MIN_VALUE) / TARGET_GLUCOSE_MGDL_INCREEMENT_VALUE));
		} else if (DISPLAY_UNIT == MMOL) {
			numberPickerMax.setDisplayedValues(targetGlucoseMmolValues);
			numberPickerMax.setMaxValue((int) Math.round((TARGET_GLUCOSE_MMOL_MAX_VALUE - TARGET_GLUCOSE_MMOL_MIN_VALUE) / TARGET_GLUCOSE_MMOL_INCREEMENT_VALUE));
			numberPickerMax.setValue((int) Math.round((endValue_mmol - TARGET_GLUCOSE_MMOL_MIN_VALUE) / TARGET_GLUCOSE_MMOL_INCREEMENT_VALUE));
		}

		// Reads both picker positions from the unit's array, stores them as the pending range,
		// shows it and flags the glucose save for finish().
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isGlucoseValueChange = true;

				if (DISPLAY_UNIT == MGDL) {
					mTargetGlucoseMgdlStartValue = targetGlucoseMgdlValues[numberPickerMin.getValue()];
					mTargetGlucoseMgdlEndValue = targetGlucoseMgdlValues[numberPickerMax.getValue()];
					et.setText(Integer.parseInt(mTargetGlucoseMgdlStartValue)
							+ " - "
							+ Integer.parseInt(mTargetGlucoseMgdlEndValue)
							+ " " + Constants.DisplayUnit.replace('_', '/'));
				}
				else if(DISPLAY_UNIT == MMOL) {
					try {
						// Display strings are parsed back with decimalFormat and reformatted with
						// "%,.1f", which uses the default locale's separators.
						startValue_mmol = decimalFormat.parse(targetGlucoseMmolValues[numberPickerMin.getValue()]).doubleValue();
						mTargetGlucoseMmolStartValue = String.format("%,.1f", startValue_mmol);
						endValue_mmol = decimalFormat.parse(targetGlucoseMmolValues[numberPickerMax.getValue()]).doubleValue();
						mTargetGlucoseMmolEndValue = String.format("%,.1f", endValue_mmol);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					et.setText(mTargetGlucoseMmolStartValue
							+ " - "
							+ mTargetGlucoseMmolEndValue
							+ " "
							+ Constants.DisplayUnit.replace('_', '/'));
				}
				
				Log.d(TAG, "Glucose Range : " + et.getText().toString());
				dialog.dismiss();
			}
		});

		// Nothing to restore because the pending glucose fields only change in Set.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Copies the pending goals into the shared activity settings object, saves it, then reloads it
	 * from storage.
	 */
	private void updateASSettings() {

		// Sleep goal is stored as minutes, converted back from the time text.
		Constants.currentUserActivitySensorSettings.setGoalSleep(Utilities.convertTimeIntoMinutes(mTargetSleepValue));
		// Only the goal for the active unit is written; a value picked for the other unit while
		// scrolling is not saved.
		if (counter == 1) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
			Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
		} else if (counter == 2) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
			Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
		}
		settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
		
		// Replaces the shared object with the stored copy so Constants reflects what was saved for
		// Constants.USER_ID.
		Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);

	}

	/**
	 * Stores the chosen range in the unit it was picked in, derives the other unit, and saves all
	 * four values into the user's GlucoseSettings.
	 */
	private void updateGlucoseSettings() {

		// Unit follows DISPLAY_UNIT, matching which pending fields the glucose dialog filled.
		if (DISPLAY_UNIT == MGDL) {
			Constants.TargetStartValue_mgdl = Integer.parseInt(mTargetGlucoseMgdlStartValue);
			Constants.TargetEndValue_mgdl = Integer.parseInt(mTargetGlucoseMgdlEndValue);

			// mmol/L values are derived from the new mg/dL values so both units stay in step.
			Constants.TargetStartValue_mmol = (float) Utilities.convertMMOLFromMGDL(Constants.TargetStartValue_mgdl);
			Constants.TargetEndValue_mmol = (float) Utilities.convertMMOLFromMGDL(Constants.TargetEndValue_mgdl);

		} else {
			// The doubles chosen in the dialog are narrowed to float for Constants.
			Constants.TargetStartValue_mmol = (float) startValue_mmol;
			Constants.TargetEndValue_mmol = (float) endValue_mmol;

			try {
				// If conversion throws, the error is printed and the mg/dL values in Constants
				// keep their previous contents while the mmol/L ones are already updated.
				Constants.TargetStartValue_mgdl = Utilities.convertMGDLFromMMOL(Constants.TargetStartValue_mmol);
				Constants.TargetEndValue_mgdl = Utilities.convertMGDLFromMMOL(Constants.TargetEndValue_mmol);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Loads the existing record so only the four target fields change before it is written
		// back.
		GlucoseSettings glucoseSettings = settingsDataHelper.getGlucoseSettingsForUser();

		glucoseSettings.setTargetStartValue_mgdl(String.valueOf(Constants.TargetStartValue_mgdl));
		glucoseSettings.setTargetEndValue_mgdl(String.valueOf(Constants.TargetEndValue_mgdl));
		glucoseSettings.setTargetStartValue_mmol(String.valueOf(Constants.TargetStartValue_mmol));
		glucoseSettings.setTargetEndValue_mmol(String.valueOf(Constants.TargetEndValue_mmol));

		// Values are saved as strings built with String.valueOf from the Constants fields.
		settingsDataHelper.updateGlucoseSettings(glucoseSettings);

	}

	/**
	 * Handles the unit picker: index 0 switches to steps (counter 1) and index 1 to calories
	 * (counter 2), showing the matching picker re-initialised from its pending value.
	 */
	public final OnValueChangeListener valueChange = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// The id check keeps this listener acting only for the unit picker.
			if (newVal == 0 && picker.getId() == textNumberPicker.getId()) {
				counter = 1;
				calorieNumberPicker.setVisibility(View.GONE);
				stepsNumberPicker.setVisibility(View.VISIBLE);
				stepsNumberPicker.setMinValue(0);
				stepsNumberPicker.setMaxValue(19);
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
				calorieNumberPicker.setMaxValue(90);
				calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				calorieNumberPicker.setWrapSelectorWheel(false);
				calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
				calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
				calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
			}
		}
	};

	/**
	 * Stores the step value live on each scroll, so the Set handler and Cancel snapshot both
	 * depend on this field.
	 */
	public final OnValueChangeListener valueStepChange = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
		}
	};

	/**
	 * Same live update for the calorie picker.
	 */
	public final OnValueChangeListener valueCaloriesChange = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
		}
	};

	/**
	 * Keeps start no greater than end. When start moves above end it is snapped to end; when end
	 * moves below start it is snapped to start. Because the moved picker already holds newVal,
	 * only one of the two checks can apply to each picker.
	 */
	public final OnValueChangeListener valueGlucoseTargetChange = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			if(DISPLAY_UNIT == MGDL) {
				// e.g. start 70 (index 50), end 180 (index 160): scrolling start to 200 resets
				// start to (180 - 20) / 1 = 160, the index of 180.
				if (Integer.parseInt(targetGlucoseMgdlValues[newVal]) > Integer.parseInt(targetGlucoseMgdlValues[numberPickerMax.getValue()])) {
					numberPickerMin.setValue((Integer.parseInt(targetGlucoseMgdlValues[numberPickerMax.getValue()]) - TARGET_GLUCOSE_MGDL_MIN_VALUE)/ TARGET_GLUCOSE_MGDL_INCREEMENT_VALUE);
				}
				else if (Integer.parseInt(targetGlucoseMgdlValues[newVal]) < Integer.parseInt(targetGlucoseMgdlValues[numberPickerMin.getValue()])) {
					// Moves end up to the start value's index when end was scrolled below start.
					numberPickerMax.setValue((Integer.parseInt(targetGlucoseMgdlValues[numberPickerMin.getValue()]) - TARGET_GLUCOSE_MGDL_MIN_VALUE)/ TARGET_GLUCOSE_MGDL_INCREEMENT_VALUE);
				}
			} else if (DISPLAY_UNIT == MMOL) {
				try {
					// Same rule in mmol/L: values are parsed from their display strings and the
					// target index is rounded, e.g. 10.0 gives index 89.
					if (decimalFormat.parse(targetGlucoseMmolValues[newVal]).doubleValue() > decimalFormat.parse(targetGlucoseMmolValues[numberPickerMax.getValue()]).doubleValue()) {
						numberPickerMin.setValue((int) Math.round((decimalFormat.parse(targetGlucoseMmolValues[numberPickerMax.getValue()]).doubleValue() - TARGET_GLUCOSE_MMOL_MIN_VALUE) / TARGET_GLUCOSE_MMOL_INCREEMENT_VALUE));
					} else if (decimalFormat.parse(targetGlucoseMmolValues[newVal]).doubleValue() < decimalFormat.parse(targetGlucoseMmolValues[numberPickerMin.getValue()]).doubleValue()) {
						numberPickerMax.setValue((int) Math.round((decimalFormat.parse(targetGlucoseMmolValues[numberPickerMin.getValue()]).doubleValue() - TARGET_GLUCOSE_MMOL_MIN_VALUE) / TARGET_GLUCOSE_MMOL_INCREEMENT_VALUE));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Index 9 of the hour picker is 14 hours, the maximum; at that hour any minute choice snaps
	 * back to 0 so the goal cannot pass 14:00.
	 */
	public final OnValueChangeListener sleepMinuteChange = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if(numberPicker.getValue()==9)
				decimalPicker.setValue(0);
		}

	};
	
	/**
	 * Reaching 14 hours resets minutes to 0 for the same 14:00 limit.
	 */
	public final OnValueChangeListener sleepHourChange = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {			
			if (newVal == 9) {
				decimalPicker.setValue(0);
			}
		}
	};
	
	/**
	 * Saves pending changes when the screen closes, whether via back or another finish() call.
	 */
	@Override
	public void finish() {
		super.finish();
		// Shared flag set on every close of this screen.
		Constants.IS_NEW_TASK = true;
		try {

			// Activity save order: settings first, then the watch write, which reads the saved
			// values from Constants.
			if (isValueChange) {
				// update activity sleep Target under the ActivitySettings
				updateASSettings();

				writePersonnelSettingsOnAW85();

				//To update the activity sleep target in MainPage screen.
				Constants.isActivitySensorTargetUpdate = true;

				//To updata the sleep Target in MainActivity screen
				Constants.isActivitySensorSleepTargetUpdate = true;

				// Flags are cleared so a repeated finish() does not save again.
				isValueChange = false;
			}

			// Glucose targets are saved independently of the activity settings.
			if (isGlucoseValueChange) {
				// update glucose Target under the Glucose Settings
				updateGlucoseSettings();

				//To updata the glucose Target in MainActivity screen
				Constants.isGlucoseTargetUpdate = true;

				isGlucoseValueChange = false;
			}

		} catch (Exception e) {
			// Any failure while saving is logged and swallowed so closing the screen still
			// completes.
			log.error("Unable to save settings",e);
			e.printStackTrace();
		}

	}

	/**
	 * Recreates the helper in case it is null when the screen resumes.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onResume() {
		super.onResume();
		if (settingsDataHelper == null) {
			settingsDataHelper = new SettingsDataHelper(getApplicationContext());

		}		
	}
	
	/**
	 * This method write steps,sleep,distance and calories settings to AW85 device.
	 */
	private void writePersonnelSettingsOnAW85() {
		// Only runs when device settings for AW85 exist with a non-empty MAC address; otherwise
		// the new goals are saved locally but not sent.
		if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0) {
			// Settings go into preferences first, since the delayed service start runs after this
			// method returns.
			Utility.setPersonnelSettingInPreferences(this);
			// The service starts about 1000 ms later on the main-looper handler.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The Watch_SDK service is only started on API 18 or higher; older versions
					// just log.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							Log.d(TAG, "write settings ");
							Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
							// The boolean extra asks the Watch_SDK service to write the personal
							// settings.
							WatchService.putExtra("Analog_Watch_Personal_Setting", true);
							startService(WatchService);
					} else {
						Log.d(TAG,"Your android version is below JELLY_BEAN_MR2 : Api 18");
						log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
					}
				}
			}, 1000L);
		}
	}
}
