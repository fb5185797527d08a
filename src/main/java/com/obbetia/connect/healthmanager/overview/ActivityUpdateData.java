/*
 * Lets the user add a new activity measurement or edit or delete an existing one, with the mode
 * and layout chosen from intent extras. onCreate wires the views and then either loads the stored
 * record through ActivitySensorDataHelper or fills in defaults. Date, time and duration pickers
 * call back into this activity and write their values into the edit texts. Saving runs
 * UserOperationTask with true to insert or update, and the delete menu runs it with false. The
 * task then recalculates averages, sets shared flags in Constants and finishes with the record id
 * as result, while medication choices return through onActivityResult.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnAS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.util.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the picker listener interfaces so that DatePickerFragment, TimePickerFragment and
 * AS80NormalDurationTimePicker can hand their chosen values straight back to this activity.
 */
public class ActivityUpdateData extends BaseActivity implements
		View.OnClickListener, OnDateSetListener, OnDateCancelListener, OnTimeSetListener, On24HourTimeSetListener,
		OnAS80NormalDurationTimePicker, TimePicker.OnTimeChangedListener {

	private static final String TAG = ActivityUpdateData.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(ActivityUpdateData.class);
	
	private ScrollView scrollView = null;
	private TextView tvMeasurementDate = null, tvExerciseTime = null,
			tvStepWalked = null, tvStepRun = null,
			tvNormalSteps = null, tvMedicationLink = null, tvManualMeasurement = null;
	private EditText etMeasurementDate = null, etExerciseTime = null,
	etNormalDuration = null, etIntensiveDuration = null,
	etIntensiveSteps = null, etNormalSteps = null, etComment = null, etMedication = null;
	private Button btnUpdate = null;
	/**
	 * True when the intent asks to edit an existing record; it selects update over insert in the
	 * task, shows the delete menu item and picks the medication request code.
	 */
	private boolean isUpdateRecord = false;
	/**
	 * insertedMeasurementId is the id returned by the last insert and is used by
	 * insertMedicationRef for new records; mInsertUpdateCounter holds the insert or update result,
	 * and onPostExecute treats a value above zero as success.
	 */
	private int insertedMeasurementId = 0, mInsertUpdateCounter = 0;
	/**
	 * activityMeasurementDetailsId is the detail row named by the "id" extra; asMeasurementId is
	 * read from that row when editing, or set to the insert result, and is sent back as the "id"
	 * result extra.
	 */
	private int activityMeasurementDetailsId = 0, asMeasurementId = 0;
	/**
	 * meridianFormat comes from R.array.time_ampm; the code puts index 0 on hours before noon and
	 * index 1 on noon and later, so the array needs at least two entries. minutes holds the number
	 * picker's display labels.
	 */
	private String[] meridianFormat = null, minutes = null;
	/**
	 * mHr, mMin and mMeridian are scratch values shared by the time pickers. mTotalExerciseTime is
	 * written only by the duration pickers and is read by insertASMeasurement. The two source
	 * strings are loaded from the record and passed on when it is deleted.
	 */
	private String mHr = "", mMin = "", mMeridian = "",
			mTotalExerciseTime = "", mDetailsSource = "", measurementSource = "";
	
	private final String NORMAL_DURATION = "NormalDuration";
	private final String INTENSIVE_DURATION = "IntensiveDuration";
	/**
	 * Key that the three-argument onTimeSet compares against before it writes the exercise time.
	 */
	private final String EXERCISE_TIME = "ExerciseTime";
	/**
	 * Set to 12 by show24HourTimePicker when the field shows an afternoon hour other than 12, and
	 * passed to TimePickerFragment as "HourDifference".
	 */
	private int mHourDifference = 0;
	/**
	 * Shared between showDatePicker, which sets it from the date field, and onDateSet, which
	 * changes only year, month and day on it; onDateSet therefore depends on a picker having set
	 * it first.
	 */
	private Calendar dateTimeCalendar = null;
	private ActivitySensorDataHelper activitySensorDataHelper = null;
	private CommonDataHelper commonDataHelper = null;
	private MedicationDataHelper medicationDataHelper = null;
	private ProgressDialog progressDialog = null;
	private ArrayList<Medication> medicationData = null;
	private LinearLayout layoutExerciseTime = null, layoutIntensiveDuration = null, layoutIntensiveSteps = null;
	/**
	 * isAS50Record switches on the exercise time and intensive fields. isAddedManually decides
	 * whether those fields stay editable when such a record is edited.
	 */
	private boolean isAS50Record = false, isAddedManually = false;
	/**
	 * Set whenever the "isFromCategory" extra is present, whatever its value; a save then copies
	 * the saved day into Constants.categoryDate.
	 */
	private boolean isFromCategory = false; 
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_activitydata);

		// Styles the action bar with the navigation bar drawable and hides its title and home
		// icon.
		Drawable actionbarBackgroundDrawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(actionbarBackgroundDrawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		// The helpers are built on the application context; onResume rebuilds any of them that are
		// null.
		commonDataHelper = new CommonDataHelper(getApplicationContext());
		activitySensorDataHelper = new ActivitySensorDataHelper(
				getApplicationContext());

		medicationDataHelper = new MedicationDataHelper(getApplicationContext());

		scrollView = (ScrollView) findViewById(R.id.scrollViewActivityUpdate);
		scrollView.smoothScrollTo(0, 0);

		layoutExerciseTime = (LinearLayout) findViewById(R.id.layoutExerciseTime);
		layoutIntensiveDuration = (LinearLayout) findViewById(R.id.layoutIntensiveDuration);
		layoutIntensiveSteps = (LinearLayout) findViewById(R.id.layoutIntensiveSteps);
		tvMeasurementDate = (TextView) findViewById(R.id.tvDate);
		tvExerciseTime = (TextView) findViewById(R.id.tvTime);
		tvNormalSteps = (TextView) findViewById(R.id.tvNormalSteps);
		tvMedicationLink = (TextView) findViewById(R.id.tvMedicationLink);
		tvManualMeasurement = (TextView) findViewById(R.id.tvManualMeasurement);
		tvStepRun = (TextView) findViewById(R.id.tvStepRun);
		tvStepWalked = (TextView) findViewById(R.id.tvStepWalked);
		
		etMeasurementDate = (EditText) findViewById(R.id.etDate);
		etExerciseTime = (EditText) findViewById(R.id.etTime);
		etNormalSteps = (EditText) findViewById(R.id.etNormalSteps);
		etComment = (EditText) findViewById(R.id.etComment);
		etMedication = (EditText) findViewById(R.id.etMedication);
		
		etIntensiveDuration = (EditText) findViewById(R.id.etIntensiveDuration);
		etNormalDuration = (EditText) findViewById(R.id.etNormalDuration);
		etIntensiveSteps = (EditText) findViewById(R.id.etIntensiveSteps);
		
		btnUpdate = (Button) findViewById(R.id.btnActivityUpdate);
		// Adds a superscript asterisk to each label through Html.fromHtml to mark the field as
		// required.
		tvMeasurementDate.setText(Html.fromHtml
				(tvMeasurementDate.getText().toString() + "<sup>&nbsp;*</sup>"));
		tvExerciseTime.setText(Html.fromHtml
				(tvExerciseTime.getText().toString() + "<sup>&nbsp;*</sup>"));
		tvNormalSteps.setText(Html.fromHtml
				(tvNormalSteps.getText().toString() + "<sup>&nbsp;*</sup>"));
		tvStepRun.setText(Html.fromHtml
				(tvStepRun.getText().toString() + "<sup>&nbsp;*</sup>"));
		tvStepWalked.setText(Html.fromHtml
				(tvStepWalked.getText().toString() + "<sup>&nbsp;*</sup>"));
		
		// Renders the add-medications label as underlined bold text so it reads as a link.
		final String medicationLinkString = "<u><b>" + getResources().getString(R.string.Sleep_DataEdit_AddMedications) + "</b></u>";
		tvMedicationLink.setText(Html.fromHtml(medicationLinkString));
		
		// The medication field is display only; it is filled from loaded medication names or from
		// onActivityResult.
		etMedication.setEnabled(false);
		
		// Every listener here is this activity, so each click ends up in the onClick switch on the
		// view id.
		tvMedicationLink.setOnClickListener(this);
		etMeasurementDate.setOnClickListener(this);
		etExerciseTime.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		etNormalDuration.setOnClickListener(this);
		etIntensiveDuration.setOnClickListener(this);
		
		meridianFormat = getResources().getStringArray(R.array.time_ampm);

		Intent intent = getIntent();
		// Only the intent is null-checked; the extras bundle is used directly, so the launcher
		// must supply extras.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			this.isUpdateRecord = bundle.getBoolean("isUpdatedRecord", false);
			this.activityMeasurementDetailsId = bundle.getInt("id");
			
			this.isAS50Record = bundle.getBoolean("isAS50Record", false);		
			this.isAddedManually = bundle.getBoolean("isAddedManually", false);
			// Bundle.getInt returns 0 for a missing key, so a missing "orientation" locks
			// portrait; 1 asks for sensor landscape, and any other value leaves the orientation
			// unchanged.
			int orientation = bundle.getInt("orientation");
			if (bundle.containsKey("isFromCategory")) {
				this.isFromCategory = true;
			}
			if (orientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}

			Log.d(TAG, "updated records are not null - " + this.isUpdateRecord);

			// Editing loads the record first and then joins the linked medication names with ';',
			// so names A and B show as "A;B".
			if (this.isUpdateRecord) {
				this.getMeasurementDetails();
				medicationData = activitySensorDataHelper.getMedicationName(activityMeasurementDetailsId);
				String medicationString = "";
				for (Medication medication : medicationData) {
					medicationString += medication.getMedicationName() + ";";
				}
				// Drops the trailing separator; with no medications the string stays empty and is
				// set as is.
				if (!medicationString.equals("")) 
					medicationString = medicationString.substring(0, medicationString.length() - 1);
				etMedication.setText(medicationString);
				tvManualMeasurement.setText(getResources().getString(R.string.ScaleDetailVC_EditManualData));
			} else {
				// Failures while filling defaults are only printed, so the screen still opens with
				// whatever fields were set.
				try {
					this.setDefaultData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				tvManualMeasurement.setText(getResources().getString(R.string.ScaleDetailVC_AddManualData));				
			}
			
			// Runs after getMeasurementDetails, so for records of this kind being edited it
			// overrides the enabled state that disableTextFields set on the four duration and step
			// fields, following isAddedManually instead.
			if (this.isAS50Record) {
				layoutExerciseTime.setVisibility(View.VISIBLE);
				layoutIntensiveDuration.setVisibility(View.VISIBLE);
				layoutIntensiveSteps.setVisibility(View.VISIBLE);
				
				// New records skip this block and keep the enabled state given by the layout.
				if (isUpdateRecord) {
					if (isAddedManually) {
						etIntensiveDuration.setEnabled(true);
						etNormalDuration.setEnabled(true);
						etIntensiveSteps.setEnabled(true);
						etNormalSteps.setEnabled(true);					
					} else {
						etIntensiveDuration.setEnabled(false);
						etNormalDuration.setEnabled(false);
						etIntensiveSteps.setEnabled(false);
						etNormalSteps.setEnabled(false);			
					}
				}
			}
			else {
				layoutExerciseTime.setVisibility(View.GONE);
				layoutIntensiveDuration.setVisibility(View.GONE);
				layoutIntensiveSteps.setVisibility(View.GONE);		
			}
			
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.etTime:
			show24HourTimePicker(this.EXERCISE_TIME);
			break;
		case R.id.etDate:
			this.showDatePicker();
			break;
		case R.id.etNormalDuration:
			// The normal duration field opens the one-to-sixty minute picker for records of the
			// AS50 kind, and otherwise the hour and minute picker whose result arrives in the
			// boolean onTimeSet.
			if (isAS50Record)
				showMinutePicker(etNormalDuration);
			else
				showTimePickerforAS80();
			break;
		case R.id.etIntensiveDuration:
			showMinutePicker(etIntensiveDuration);
			break;			
		case R.id.tvMedicationLink:
			this.addMedicationToMeasurement();
			break;
		// Only input that passes isValidate starts the task; true selects insert or update rather
		// than delete.
		case R.id.btnActivityUpdate:
			boolean isValidate = this.isValidate();
			if (isValidate) {
					new UserOperationTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
			break;
		}
	}
	/**
	 * Splits the "HH:MM" text of the normal duration field at its colon, with setDefaultData
	 * writing "00:00", and passes both parts as strings; the text must contain a colon or
	 * substring throws.
	 */
	private void showTimePickerforAS80() {
		String measurementTime = etNormalDuration.getText().toString();
		int index = measurementTime.indexOf(":");
		mHr = measurementTime.substring(0, index);
		Log.d("mHr",mHr);
		mMin = measurementTime.substring(index+1);
		Log.d("mMin",mMin);
		
		Bundle args = new Bundle();
		args.putString("Hour", mHr);
		args.putString("Minute", mMin);
		
		DialogFragment newFragment = new AS80NormalDurationTimePicker();
		newFragment.setArguments(args);
		newFragment.show(getFragmentManager(), "timePicker");
		
	}

	/**
	 * Parses the field as HH:mm to preselect its minute, then shows a dialog whose Set button
	 * writes a new duration back into the same field. If parsing fails the exception is printed
	 * and no dialog is shown.
	 */
	private void showMinutePicker(final EditText edTxt) {
		SimpleDateFormat sdfGermany = new SimpleDateFormat(
				"HH:mm", Locale.getDefault());
		try {
			Date date = sdfGermany.parse(edTxt.getText().toString());

			dateTimeCalendar = Calendar.getInstance();
			dateTimeCalendar.setTime(date);

			final Dialog dialog = new Dialog(this, R.style.CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.number_picker_dialog);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
			Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			final NumberPicker nmber = (NumberPicker) dialog
					.findViewById(R.id.number_picker);
			// Set Minimum and maximum values for number picker.
			nmber.setMaxValue(60);
			nmber.setMinValue(1);
			// Disable number picker from popping up keyboard.
			nmber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// Set wrap selector wheel to false
			nmber.setWrapSelectorWheel(false);
			nmber.setValue(dateTimeCalendar.get(Calendar.MINUTE));
			minutes = getMinutes();
			nmber.setDisplayedValues(minutes);
			
			btnSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Value 5 reads label "05" and writes "00:05"; value 60 reads "60" and writes
					// "01:00" instead. Only the normal duration field also updates
					// mTotalExerciseTime, which insertASMeasurement saves.
					if (Integer.parseInt(minutes[nmber.getValue() - 1]) != 60) {
						edTxt.setText("00:"+ String.valueOf(minutes[nmber.getValue() - 1]));
						if (edTxt.getId() == R.id.etNormalDuration) {
							mTotalExerciseTime = edTxt.getText().toString(); 
						}
					}
					else {
						edTxt.setText("01:00");
						if (edTxt.getId() == R.id.etNormalDuration) {
							mTotalExerciseTime = edTxt.getText().toString(); 
						}
					}
					dialog.dismiss();
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds 60 labels, "01" to "09" with a leading zero and then "10" to "60", so entry i - 1
	 * belongs to picker value i.
	 */
	private String[] getMinutes() {
		String[] minutes = new String[60];
		for (int i = 1; i <= minutes.length; i++) {
			if (i > 9) {
				minutes[i - 1] = (i + "");
			} else {
				minutes[i - 1] = ("0" + i);
			}
		}
		return minutes;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);

		MenuItem item = menu.findItem(R.id.action_delete_record);
		// Delete is offered only when an existing record is being edited.
		if (this.isUpdateRecord) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isSelected = true;
		switch (item.getItemId()) {
		case R.id.action_delete_record:
			// This shows a confirmation dialog; the delete itself runs only if the user confirms,
			// although IS_NEW_TASK is set at once.
			this.deleteMeasurement();
			Constants.IS_NEW_TASK = true;
			break;
		default:
			isSelected = super.onOptionsItemSelected(item);
			break;
		}

		return isSelected;
	}

	private boolean isValidate() {
		boolean isValidate = true;
		int dateLength = etMeasurementDate.getText().length();
		int normalDurationLength = etExerciseTime.getText().length();
		int normalStepsLength = etNormalSteps.getText().length();
		int intensiveStepsLength = etIntensiveSteps.getText().length();
		int intensiveSteps = 0, normalSteps = 0;
		// Empty step fields count as 0; filled ones go straight to Integer.parseInt.
		if (intensiveStepsLength > 0) {
			intensiveSteps = Integer.parseInt(etIntensiveSteps.getText().toString());
		}
		if (normalStepsLength > 0) {
			normalSteps = Integer.parseInt(etNormalSteps.getText().toString());
		}
		String normalDurationValue = etNormalDuration.getText().toString();
		String intensiveDurationValue = etIntensiveDuration.getText().toString();
		int normalDurationLengthPicker = Utilities
			.convertTimeIntoMinutes(etExerciseTime.getText().toString());

		String msg = "";
		// For AS50 records the input is rejected only when both step counts are 0 and both
		// duration fields read exactly "00:00". For other records an empty date or zero normal
		// steps is enough to reject it.
		if (isAS50Record) {
			if (intensiveSteps == 0 && normalSteps == 0 && normalDurationValue.equals("00:00") && intensiveDurationValue.equals("00:00")) {
				isValidate = false;
				msg += getString(R.string.Activity_DataEdit_NormalDuration) + "\n";
				msg += getString(R.string.Activity_DataEdit_IntensiveDuration) + "\n";
				msg += getString(R.string.Activity_DataEdit_NormalDuration) + "\n";
				msg += getString(R.string.Activity_DataEdit_NormalSteps);
				
			}
		} else {
			if (dateLength == 0) {
				isValidate = false;
				msg += getString(R.string.Activity_DataEdit_Date) + "\n";
			}
			if (normalSteps == 0) {
				isValidate = false;
				msg += getString(R.string.Activity_DataEdit_NormalSteps)+ "\n";
			}
		}
		
		// Puts the required-field header above the collected field names and shows them in one
		// alert.
		if (!isValidate) {
			msg = getString(R.string.Validations_RequireFieldMessage) + "\n"
					+ msg;
			this.showError(msg);
		}

		return isValidate;
	}

	private void addMedicationToMeasurement() {

		// Opens the medication list only if medication records exist; otherwise it shows a message
		// asking for medications.
		if (medicationDataHelper.countMedicationRecords() > 0) {
			Constants.IS_NEW_TASK = true;
			Configuration configuration = getBaseContext().getResources()
					.getConfiguration();
			// Editing sends the current list and uses request 1010, whose result is written to the
			// database at once; a new record sends the shown names and uses 1009, whose result is
			// saved only after the insert.
			if (this.isUpdateRecord) {
				Intent medicationInfoIntent = new Intent(this,
						MedicationInfoList.class);
				medicationInfoIntent.putExtra("isUpdateRecord",
						this.isUpdateRecord);
				medicationInfoIntent.putExtra("MEDICATION_DATA", medicationData);
				medicationInfoIntent.putExtra("orientation",
						configuration.orientation);
				startActivityForResult(medicationInfoIntent, 1010);
			} else {
				Intent medicationInfoIntent = new Intent(this,
						MedicationInfoList.class);
				medicationInfoIntent.putExtra("isUpdateRecord",
						this.isUpdateRecord);
				medicationInfoIntent.putExtra("MedicationName", etMedication.getText().toString());
				medicationInfoIntent.putExtra("orientation",
						configuration.orientation);
				startActivityForResult(medicationInfoIntent, 1009);
			}
		} else {
			this.showError(getResources().getString(R.string.Medicaton_alrt_msg));
		}
	}

	/**
	 * Shows a message in an alert with a single OK button that only closes it.
	 */
	private void showError(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.Alert_Header);

		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	private void showDatePicker() {
		try {
			// Switches the locale before parsing and showing the picker; onDateSet and
			// onDateCancel switch it back with changeLocale(false).
			this.commonDataHelper.changeLocale(true);
			SimpleDateFormat sdfGermany = new SimpleDateFormat(
					Constants.DATE_FORMAT, Locale.getDefault());

			Date date = sdfGermany
					.parse(etMeasurementDate.getText().toString());

			dateTimeCalendar = Calendar.getInstance();
			dateTimeCalendar.setTime(date);

			// Calendar.MONTH is zero-based, and that value goes to the picker as is, the same way
			// onDateSet stores it back.
			int year = dateTimeCalendar.get(Calendar.YEAR);
			int month = dateTimeCalendar.get(Calendar.MONTH);
			int day = dateTimeCalendar.get(Calendar.DAY_OF_MONTH);

			Bundle args = new Bundle();
			args.putInt("Year", year);
			args.putInt("Month", month);
			args.putInt("Day", day);

			DialogFragment newFragment = new DatePickerFragment();
			newFragment.setArguments(args);
			newFragment.show(getFragmentManager(), "datePicker");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills a new record with today's date and the current time, using "HH:mm " with a trailing
	 * space for the 24-hour setting, which matches what onTimeSet writes, and "hh:mm a" otherwise.
	 */
	private void setDefaultData() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				Constants.DATE_FORMAT, Locale.getDefault());

		Date currentDate = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormatForHour;
		if (Constants.TIME_FORMAT.equals("24-hours"))
			simpleDateFormatForHour = new SimpleDateFormat("HH:mm ",
					Locale.getDefault());
		else
			simpleDateFormatForHour = new SimpleDateFormat("hh:mm a",
					Locale.getDefault());

		etMeasurementDate.setText(simpleDateFormat.format(currentDate));

		etExerciseTime.setText(simpleDateFormatForHour.format(currentDate));
		etNormalSteps.setText("0");
		etNormalDuration.setText("00:00");

		// AS50 records also reset the shown time to midnight of today and start both intensive
		// fields at zero.
		if (isAS50Record) {
			etMeasurementDate.setText(simpleDateFormat.format(currentDate));

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			
			currentDate = calendar.getTime();
			etExerciseTime.setText(simpleDateFormatForHour.format(currentDate));
			etNormalSteps.setText("0");
			etNormalDuration.setText("00:00");
			
			etIntensiveDuration.setText("00:00");
			etIntensiveSteps.setText("0");
		}
	}

	/**
	 * Loads the detail row for activityMeasurementDetailsId and fills the form from it; if no row
	 * is found the form stays as the layout left it, and any exception is logged.
	 */
	private void getMeasurementDetails() {
		try {
			ASMeasurementDetail asMeasurementDetail = this.activitySensorDataHelper
					.selectASMeasurementDetailByMeasurementId(this.activityMeasurementDetailsId);
			if (asMeasurementDetail != null) {
				SimpleDateFormat sdfGermany = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String activityMeasurementDate = asMeasurementDetail
						.getMeasurementDate();
				Date dateY = null;
				try {

					// The stored date has the pattern "yyyy-MM-dd HH:mm:ss" and is reformatted to
					// Constants.DATE_FORMAT for display; if parsing fails, the raw stored string
					// is shown.
					dateY = sdfGermany.parse(activityMeasurementDate);

					sdfGermany = new SimpleDateFormat(Constants.DATE_FORMAT,
							Locale.getDefault());
					activityMeasurementDate = sdfGermany.format(dateY);
				} catch (ParseException e) {
					Log.e(TAG, "unable to parse date", e);
					log.error(TAG + " --> unable to parse date - ", e);
				}
				
				asMeasurementId = asMeasurementDetail.getASMeasurementID();
				measurementSource = asMeasurementDetail.getASMeasurementSource();
				mDetailsSource = asMeasurementDetail.getSource();
				int exerciseTime = asMeasurementDetail.getNormalDuration();
				int stepsWalkedValue = asMeasurementDetail.getStepWalked();
				this.etMeasurementDate.setText(activityMeasurementDate);
				sdfGermany = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				final Date date = sdfGermany.parse(asMeasurementDetail.getMeasurementTime());
				
				SimpleDateFormat simpleDateFormat = sdfGermany;
				// When TIME_FORMAT starts with neither "24" nor "12", the time is formatted with
				// the full stored pattern.
				if (Constants.TIME_FORMAT.startsWith("24")) {
					simpleDateFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
				} else if (Constants.TIME_FORMAT.startsWith("12")) {
					simpleDateFormat = new SimpleDateFormat("hh:mm a",Locale.getDefault());
				}				
				String activityMeasurementTime = simpleDateFormat.format(date);				
				// Durations are stored as 60 times the value from convertTimeIntoMinutes, so
				// dividing by 60 here reverses the save step; for example, a stored 1800 is passed
				// on as 30.
				etNormalDuration.setText(Utilities.convertMinutesIntoTime(asMeasurementDetail.getNormalDuration()/60, true));

				etNormalSteps.setText(String.valueOf(stepsWalkedValue));
				this.etComment.setText(asMeasurementDetail.getComment());

				// Only AS50 records show a time and intensive values; other records keep the
				// layout defaults in those fields.
				if (isAS50Record) {
					etExerciseTime.setText(activityMeasurementTime);
					etIntensiveSteps.setText(String.valueOf(asMeasurementDetail.getStepRun()));
					etIntensiveDuration.setText(Utilities.convertMinutesIntoTime(asMeasurementDetail.getIntensiveDuration()/60, true));
				}

				this.disableTextFields(asMeasurementDetail.getDeviceId());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getMeasurementDetails()", e);
			log.error(TAG + " --> getMeasurementDetails() - ", e);
		}
	}

	/**
	 * A device id above zero locks the step and duration fields, the normal ones for other records
	 * and the intensive ones for AS50 records; zero unlocks them. Date and comment stay enabled in
	 * both cases.
	 */
	private void disableTextFields(int deviceId) {
		if (deviceId > 0) {
			this.etMeasurementDate.setEnabled(true);
			if (!isAS50Record) {
				etNormalDuration.setEnabled(false);
				etNormalSteps.setEnabled(false);				
			} else {
				etIntensiveSteps.setEnabled(false);
				etIntensiveDuration.setEnabled(false);
			}
			this.etComment.setEnabled(true);
		} else {
			this.etMeasurementDate.setEnabled(true);
			if (!isAS50Record) {
				etNormalDuration.setEnabled(true);
				etNormalSteps.setEnabled(true);				
			} else {
				etIntensiveSteps.setEnabled(true);
				etIntensiveDuration.setEnabled(true);
			}	
			this.etComment.setEnabled(true);
		}
	}

	/**
	 * Builds a new detail from the form, inserts it and recalculates averages for that day. It
	 * returns the new id, or the field's earlier value when an exception is caught and logged.
	 */
	private int insertASMeasurement() {
		ASMeasurementDetail measurement = new ASMeasurementDetail();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				Constants.DATE_FORMAT, Locale.getDefault());
		try {
			String activityMeasurementDate = etMeasurementDate.getText()
					.toString();
			Date dateY = simpleDateFormat.parse(activityMeasurementDate);

			// Clears hour, minute and second so the record is keyed by the start of the chosen
			// day; that stamp is used as both measurement date and measurement time.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateY);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			
			dateY = calendar.getTime();
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			activityMeasurementDate = simpleDateFormat.format(dateY);

			// The normal duration comes from mTotalExerciseTime, which only the duration pickers
			// set, and not from the text of etNormalDuration; it is stored multiplied by 60.
			int normalDuration = Utilities.convertTimeIntoMinutes(mTotalExerciseTime);
			String comment = this.etComment.getText().toString();
			int deviceId = 0;

			measurement.setUserId(Constants.USER_ID);
			measurement.setMeasurementDate(activityMeasurementDate);
			measurement.setMeasurementTime(activityMeasurementDate);
			measurement.setNormalDuration(normalDuration * 60);
			measurement.setStepWalked(Integer.parseInt(etNormalSteps.getText().toString()));
			measurement.setComment(comment);
			measurement.setIncludeInGraph(true);
			measurement.setIsAddedManually(true);
			measurement.setIsUpdatedManually(true);
			
			measurement.setDeviceId(deviceId);
			measurement.setIsDeleted(false);
			
			// For AS50 records the hour and minute typed in the exercise time field are placed on
			// the chosen day; for example, a 12-hour entry of 7:30 in the afternoon gives
			// HOUR_OF_DAY 19 and minute 30.
			if (isAS50Record) {
				String newMeasurementTime = etExerciseTime.getText().toString();

				if (Constants.TIME_FORMAT.startsWith("24")) {
					simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				} else if (Constants.TIME_FORMAT.startsWith("12")) {
					simpleDateFormat = new SimpleDateFormat("hh:mm a",Locale.getDefault());
				}

				dateY = simpleDateFormat.parse(newMeasurementTime);
				Calendar newCalendar = Calendar.getInstance();
				newCalendar.setTime(dateY);

				calendar.set(Calendar.HOUR_OF_DAY, newCalendar.get(Calendar.HOUR_OF_DAY));
				calendar.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));

				dateY = calendar.getTime();

				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
				newMeasurementTime = simpleDateFormat.format(dateY);
				measurement.setMeasurementTime(newMeasurementTime);
				
				measurement.setIntensiveDuration(Utilities.convertTimeIntoMinutes
						(etIntensiveDuration.getText().toString())*60);
				measurement.setStepRun(Integer.parseInt(etIntensiveSteps.getText().toString()));
				// AS50 inserts take their device id from Enumeration.Device.AW85; other inserts
				// keep 0, which disableTextFields treats as editable later.
				measurement.setDeviceId(Enumeration.Device.AW85.getValue());
			} else {
				measurement.setDeviceId(deviceId);
			}

			// A result above zero counts as inserted; otherwise onPostExecute shows the
			// DuplicateRecord message and the screen stays open.
			this.insertedMeasurementId = this.activitySensorDataHelper.insertASMeasurementDetailManually(measurement, true, 0, true, 0, isAS50Record);
			Log.d(TAG, "InsertedId : " + this.insertedMeasurementId);

			// for recalculate the Min Max Average

			if (this.insertedMeasurementId > 0) {
				// Reformats the shown date to "yyyy-MM-dd" and recalculates averages with that
				// single day as both bounds.
				activityMeasurementDate = etMeasurementDate.getText()
						.toString();
				simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,
						Locale.getDefault());
				dateY = simpleDateFormat.parse(activityMeasurementDate);
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				activityMeasurementDate = simpleDateFormat.format(dateY);
				this.activitySensorDataHelper.reCalculateAverages(
						Constants.USER_ID, activityMeasurementDate,
						activityMeasurementDate);

				if (isFromCategory) {
					Constants.categoryDate = activityMeasurementDate;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(TAG + " -- insertASMeasurement --> " + e.getMessage());
		}

		return this.insertedMeasurementId;
	}

	/**
	 * Reloads the stored detail, overwrites its fields from the form and saves it, returning the
	 * count from the helper, which stays 0 if the row is missing or an exception is caught.
	 */
	private int updateASMeasurement() {
		int counter = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				Constants.DATE_FORMAT, Locale.getDefault());
		try {
			ASMeasurementDetail measurements = this.activitySensorDataHelper
					.selectASMeasurementDetailByMeasurementId(this.activityMeasurementDetailsId);

			if (measurements != null) {

				// The old date is kept before any change so that the date comparison and the
				// average recalculation can both see the day the record moved from.
				String oldMeasurementDate = measurements.getMeasurementDate();
				String oldMeasurementTime = measurements.getMeasurementTime();
				int revision = measurements.getRevision();

				Date dateY = null;
				String newMeasurementDate = etMeasurementDate.getText()
						.toString();
				dateY = simpleDateFormat.parse(newMeasurementDate);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateY);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				
				dateY = calendar.getTime();
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				newMeasurementDate = simpleDateFormat.format(dateY);

				int stepWalked = Integer.parseInt(etNormalSteps.getText().toString());
				// Unlike insertASMeasurement, the update reads the normal duration straight from
				// the etNormalDuration text.
				int normalDuration = Utilities.convertTimeIntoMinutes(etNormalDuration.getText().toString());
				
				String comment = etComment.getText().toString();

				measurements.setUserId(Constants.USER_ID);
				measurements.setMeasurementDate(newMeasurementDate);
				measurements.setMeasurementTime(newMeasurementDate);
				measurements.setNormalDuration(normalDuration * 60);
				measurements.setStepWalked(stepWalked);
				measurements.setComment(comment);

				int i = revision + 1;
				measurements.setRevision(revision);
				measurements.setASMeasurementID(this.asMeasurementId);

				if (isAS50Record) {
					String newMeasurementTime = this.etExerciseTime.getText().toString();

					simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					// the exercise time field is shown in 12-hour form when that time format is set
					if (Constants.TIME_FORMAT.startsWith("12")) {
						simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
					}
					dateY = simpleDateFormat.parse(newMeasurementTime);
					Calendar newCalendar = Calendar.getInstance();
					newCalendar.setTime(dateY);

					calendar.set(Calendar.HOUR_OF_DAY, newCalendar.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));

					dateY = calendar.getTime();

					simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					newMeasurementTime = simpleDateFormat.format(dateY);
					measurements.setMeasurementTime(newMeasurementTime);
					
					measurements.setIntensiveDuration(Utilities.convertTimeIntoMinutes
							(etIntensiveDuration.getText().toString())*60);
					measurements.setStepRun(Integer.parseInt(etIntensiveSteps.getText().toString()));
				}
				// Both values use the "yyyy-MM-dd HH:mm:ss" pattern; the new one is midnight of
				// the chosen day, so a stored date holding any other time also counts as modified.
				boolean isDateModified = this.isDateMeasurementModified(oldMeasurementDate, newMeasurementDate);
				counter = this.activitySensorDataHelper.updateASMeasurementDetailManually(measurements, true, 0, true, 0, isDateModified);
				Log.d(TAG, "Counter : " + counter);

				// for recalculate the Min Max Average
				if (counter > 0) {
					newMeasurementDate = etMeasurementDate.getText().toString();
					simpleDateFormat = new SimpleDateFormat(
							Constants.DATE_FORMAT, Locale.getDefault());
					dateY = simpleDateFormat.parse(newMeasurementDate);
					simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
					newMeasurementDate = simpleDateFormat.format(dateY);

					// Passes the old stored date and the new "yyyy-MM-dd" day as the two bounds of
					// the recalculation.
					this.activitySensorDataHelper.reCalculateAverages(
							Constants.USER_ID, oldMeasurementDate,
							newMeasurementDate);
					
					if (isFromCategory) {
						Constants.categoryDate = newMeasurementDate;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(TAG + " -- updateASMeasurement --> " + e.getMessage());
		}

		return counter;
	}

	/**
	 * Builds a detail object with just the ids and sources that getMeasurementDetails loaded, so
	 * it relies on edit mode, the only mode that shows the delete item.
	 */
	private void deleteASMeasurement() {
		ASMeasurementDetail measurement = new ASMeasurementDetail();
		try {
			measurement.setASMeasurementDetailId(activityMeasurementDetailsId);
			measurement.setASMeasurementID(this.asMeasurementId);
			measurement.setSource(mDetailsSource);
            measurement.setASMeasurementSource(this.measurementSource);
			
			this.activitySensorDataHelper.deleteASMeasurementDetail(measurement);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(TAG + " -- deleteMeasurement --> " + e.getMessage());
		}
	}

	/**
	 * Asks for confirmation; Yes runs the task in delete mode and raises the graph and gauge
	 * refresh flags, and No only cancels the dialog.
	 */
	private void deleteMeasurement() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(R.string.DeleteMeasurement_btnDeleteMessage);
        alertDialogBuilder
		.setMessage(R.string.DeleteMeasurement_lblConfirmationMessage)
		.setCancelable(false)
		.setPositiveButton(R.string.btn_Yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,final int id) {
						new UserOperationTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, false);
						Constants.isActivityGraphNeedToUpdate = true;
						Constants.UPDATE_ACTIVITY_GUAGE = true;
						Constants.isActivityRecordAddedOrUpdated = true;
					}
				})
		.setNegativeButton(R.string.btn_No,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,final int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Parses both stamps with the stored pattern and compares the resulting instants, so any
	 * difference in day or time returns true.
	 */
	private boolean isDateMeasurementModified(String oldDate, String newDate) {
		boolean isModified = false;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date dateOld = null, dateNew = null;
		try {
			dateOld = simpleDateFormat.parse(oldDate);
			dateNew = simpleDateFormat.parse(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((dateOld.getTime() != dateNew.getTime())) {
			isModified = true;
		}

		return isModified;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1009 comes from a new record: the chosen list is kept and shown, and the
		// references are written by the task after the insert, once insertedMeasurementId exists.
		if (requestCode == 1009 && resultCode == RESULT_OK) {

			medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");

			if (medicationData.size() > 0) {
				// The list returned by setMedicationData replaces the one from the result, and the
				// names shown and any references written later come from it.
				medicationData = medicationDataHelper.setMedicationData(medicationData);

				String medicationString = "";
				for (Medication data2 : medicationData) {
					medicationString += data2.getMedicationName() + ";";
				}
				if (!medicationString.equals("")) 
					medicationString = medicationString.substring(0, medicationString.length() - 1);
				etMedication.setText(medicationString);
			} else {
				etMedication.setText("");
			}

		} else if (requestCode == 1010 && resultCode == RESULT_OK) {

			medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");
			if (medicationData.size() > 0) {
				medicationData = medicationDataHelper.setMedicationData(medicationData);
				
				String medicationString = "";
				for (Medication data2 : medicationData) {
					medicationString += data2.getMedicationName() + ";";
				}
				if (!medicationString.equals("")) 
					medicationString = medicationString.substring(0, medicationString.length() - 1);
				etMedication.setText(medicationString);
			} else {
				etMedication.setText("");
			}
			activitySensorDataHelper.deleteMedicationRef(activityMeasurementDetailsId);
			this.insertMedicationRef();
		}
	}

	/**
	 * Writes one medication reference per entry in medicationData, linked to the edited row or,
	 * for a new record, to insertedMeasurementId, so for new records it must run after
	 * insertASMeasurement.
	 */
	private void insertMedicationRef() {
		int count = medicationDataHelper.getMedicationRefMaxValue();
		Date currentDate = new Date();
		// Both stamps format the same instant with Locale.US; createdDate uses the device time
		// zone and globalTime uses UTC.
		SimpleDateFormat currentFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		String createdDate = currentFormat.format(currentDate);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String globalTime = format.format(currentDate);

		for (int x = 0; x < medicationData.size(); x++) {
			Medication medication = medicationData.get(x);

			com.obbetia.connect.healthmanager.core.json.Medication json = new com.obbetia.connect.healthmanager.core.json.Medication();
			json.setMedicationId(medication.getMedicationId());
			
			if (isUpdateRecord) {
				json.setASMeasurementDetailID(this.activityMeasurementDetailsId);
			} else {
				json.setASMeasurementDetailID(insertedMeasurementId);
			}

			// Each source ends in a record number built from the current maximum plus the loop
			// index, so with a maximum of 7 three medications get numbers from 7, 8 and 9.
			String source = Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID + "MMR"
					+ Utilities.getRecordNumber((count + x));
			json.setUserId(Constants.USER_ID);
			json.setDose(medication.getDoseValue());
			json.setDoseUnit(medication.getDoseUnit());
			json.setHowOftenTaken(medication.getHowOftenTaken());
			json.setCreatedDate(createdDate);

			json.setGlobalTime(globalTime);
			json.setRevision(0);
			json.setSource(source);

			int insertedCount = this.activitySensorDataHelper
					.insertMedicationRefRecord(json);
			this.activitySensorDataHelper
					.manageMedicationRefHistory(insertedCount);
		}
	}

	/**
	 * Reads the exercise time text to preset the picker; the meridian is whatever follows the
	 * first space, so "HH:mm " with its trailing space and "HH:00" both give an empty meridian.
	 * The minute is always preset to "0".
	 */
	private void show24HourTimePicker(String source) {
		String measurementTime = etExerciseTime.getText().toString();
		int index = measurementTime.indexOf(":");
		int meridianIndex = measurementTime.indexOf(" ");
		if (meridianIndex == -1) {
			measurementTime.length();
			mMeridian = "";
		} else {
			mMeridian = measurementTime.substring(meridianIndex + 1);
		}
		mHr = measurementTime.substring(0, index);
		mMin = "0";

		// An afternoon marker with hours other than 12 sets a difference of 12, so "07" with
		// meridianFormat[1] is passed as hour "07" with difference 12. Hour 12 with the morning
		// marker becomes "0", midnight.
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = "" + (Integer.parseInt(mHr) - 12);
		} else {
			mHourDifference = 0;
		}

		Bundle args = new Bundle();
		args.putString("Hour", mHr);
		args.putString("Minute", mMin);
		args.putInt("HourDifference", mHourDifference);
		args.putBoolean("isMinuteNeeded", true);

		DialogFragment newFragment = new TimePickerFragment();
		newFragment.setArguments(args);
		newFragment.show(getFragmentManager(), "timePicker");
	}

	/**
	 * The Boolean parameter picks the work: true saves by insert or update, false deletes. One
	 * ProgressDialog field is reused across runs and blocks the screen until onPostExecute.
	 */
	private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {

		protected void onPreExecute() {

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ActivityUpdateData.this);
			}
			progressDialog.setMessage(getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean param = params[0];

			if (param) {
				if (!isUpdateRecord) {
					try {
						mInsertUpdateCounter = insertASMeasurement();
						// For a new record, the inserted id also becomes asMeasurementId, so the
						// result intent carries it.
						asMeasurementId = mInsertUpdateCounter;
						Constants.isActivityGraphNeedToUpdate = true;
						Constants.UPDATE_ACTIVITY_GUAGE = true;
						Constants.isActivityRecordAddedOrUpdated = true;
						
						// Medication references are written only after the insert, and only when
						// some medication names are shown.
						if (etMedication.getText().toString().length() > 0)
							insertMedicationRef();
					} catch (Exception e) {
						Log.e(TAG, "UserOperationTask : Insert Record", e);
						log.error("UserOperationTask : Insert Record", e);
					}
				} else {
					try {
						mInsertUpdateCounter = updateASMeasurement();
						Constants.isActivityGraphNeedToUpdate = true;
						Constants.UPDATE_ACTIVITY_GUAGE = true;
						Constants.isActivityRecordAddedOrUpdated = true;
					} catch (Exception e) {
						Log.e(TAG, "UserOperationTask : Update Record", e);
						log.error("UserOperationTask : Update Record", e);
					}
				}
			} else {
				// Delete removes the detail, then its medication references, then recalculates
				// averages for the shown day.
				try {
					deleteASMeasurement();
					activitySensorDataHelper.deleteMedicationRef(activityMeasurementDetailsId);

					String measuredDate = etMeasurementDate.getText().toString();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					Date dateY = simpleDateFormat.parse(measuredDate);
					simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					measuredDate = simpleDateFormat.format(dateY);
					
					activitySensorDataHelper.reCalculateAverages(Constants.USER_ID, measuredDate,measuredDate);

				} catch (Exception e) {
					Log.e(TAG, "UserOperationTask : Delete Record " + e);
					log.error(TAG, "UserOperationTask : Delete Record", e);
				}
			}

			// Returns the mode flag rather than a success value; onPostExecute reads success from
			// mInsertUpdateCounter.
			return param;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A save closes with RESULT_OK and the id only when the counter is above zero;
			// otherwise it shows the DuplicateRecord message and stays open. A delete always
			// closes with RESULT_OK.
			if (result) {
				if (mInsertUpdateCounter > 0) {
					Intent intent = new Intent();
					intent.putExtra("id", asMeasurementId);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ActivityUpdateData.this.showError(getString(R.string.DuplicateRecord));
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("id", asMeasurementId);
				setResult(RESULT_OK, intent);

				finish();
			}

		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds any helper that is null on resume; onCreate normally creates all three.
		if (this.commonDataHelper == null) {
			this.commonDataHelper = new CommonDataHelper(getApplicationContext());
		}
		if (this.activitySensorDataHelper == null) {
			this.activitySensorDataHelper = new ActivitySensorDataHelper(getApplicationContext());
		}
		if (medicationDataHelper == null) {
			medicationDataHelper = new MedicationDataHelper(getApplicationContext());
		}
	}

	@Override
	public void onDateCancel() {
		try {
			// Undoes the locale switch made in showDatePicker when the date picker is dismissed.
			this.commonDataHelper.changeLocale(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the chosen date in Constants.DATE_FORMAT and then restores the locale changed by
	 * showDatePicker.
	 */
	@Override
	public void onDateSet(int year, int month, int day) {
		try {
			dateTimeCalendar.set(Calendar.YEAR, year);
			dateTimeCalendar.set(Calendar.MONTH, month);
			dateTimeCalendar.set(Calendar.DAY_OF_MONTH, day);

			SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			this.etMeasurementDate.setText(format.format(dateTimeCalendar.getTime()));
			this.commonDataHelper.changeLocale(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zero-pads the hour and minute. For the 24-hour setting, AS50 records show "HH:00" and other
	 * records show "HH:mm " with a trailing space; for the 12-hour setting the hour is converted
	 * and the meridian added.
	 */
	@Override
	public void onTimeSet(int hourOfDay, int min) {
		mHr = hourOfDay+"";
		mMin = min+"";		
		
		// Inputs are 0 to 23 and 0 to 59, so one added zero always makes two digits, for example 5
		// becomes "05".
		if(mHr.length() != 2){
			mHr = "0" + mHr;
		}
		if(mMin.length() != 2){
			mMin = "0" + mMin;			
		}
		
		
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			if (isAS50Record) {
				etExerciseTime.setText(mHr + ":00");
			} else {
				etExerciseTime.setText(mHr + ":" + mMin + " ");
			}
		} else {
			mMeridian = "";
			// Hours 13 to 23 subtract 12 and take the afternoon marker, 0 becomes 12 with the
			// morning marker, and 12 keeps the afternoon marker; for example, 15:05 shows "03:05"
			// followed by meridianFormat[1].
			if (hourOfDay > 12) {
				hourOfDay = hourOfDay - 12;
				mMeridian = meridianFormat[1];
			} else if (hourOfDay == 0) {
				hourOfDay = hourOfDay + 12;
				mMeridian = meridianFormat[0];
			} else if (hourOfDay == 12) {
				this.mMeridian = meridianFormat[1];
			} else {
				mMeridian = meridianFormat[0];
			}

			mHr = hourOfDay+"";				
			mMin = min+"";
			
			if(mHr.length() != 2){
				mHr = "0" + mHr;
			}
			if(mMin.length() != 2){
				mMin = "0" + mMin;			
			}
			
			if (this.isAS50Record) {
				etExerciseTime.setText(mHr + ":" + "00" + " " + mMeridian);
			} else {
				etExerciseTime.setText(mHr + ":" + mMin + " " + mMeridian);
			}
		}
			
	}
	
	/**
	 * Handles the 24-hour picker keyed by source; only EXERCISE_TIME is written, and the minute is
	 * dropped, so hour 9 shows "09:00".
	 */
	@Override
	public void onTimeSet(int hourOfDay, int min, String keyZeitPicker) {
		
		String s_hourOfDay = String.valueOf(hourOfDay);
		String s_min = String.valueOf(min);
		
		if(s_hourOfDay.length() != 2){
			s_hourOfDay = "0" + s_hourOfDay;
		}
		if(s_min.length() != 2){
			s_min = "0" + s_min;			
		}
		
		if(keyZeitPicker.equals(this.EXERCISE_TIME)){
			etExerciseTime.setText(s_hourOfDay + ":" + "00");
		}
	}

	@Override
	public void finish() {
		// Sets IS_NEW_TASK on every close, including the ones started by UserOperationTask.
		Constants.IS_NEW_TASK = true;
		super.finish();
	}

	/**
	 * Receives the hour and minute from AS80NormalDurationTimePicker and stores them as "HH:mm" in
	 * both the field and mTotalExerciseTime, so 1 and 5 become "01:05".
	 */
	@Override
	public void onTimeSet(int hourOfDay, int minute, boolean keyZeitPicker) {
		String s_hourOfDay = String.valueOf(hourOfDay);
		String s_min = String.valueOf(minute);
		
		if(s_hourOfDay.length() != 2){
			s_hourOfDay = "0" + s_hourOfDay;
		}
		if(s_min.length() != 2){
			s_min = "0" + s_min;			
		}
		
		mTotalExerciseTime = s_hourOfDay + ":" + s_min;
		etNormalDuration.setText(mTotalExerciseTime);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		
	}

}
