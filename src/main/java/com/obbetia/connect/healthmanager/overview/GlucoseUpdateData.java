/*
 * Lets the user add a new manual glucose measurement or edit or delete a stored one. Along with
 * the glucose value it records optional HbA1c, bread unit and insulin values, a meal-timing
 * marker, a comment and linked medications. onCreate reads the intent extras to pick add or edit
 * mode, then fills the form either from the stored record or from the current date, time and a
 * default value. Picker dialogs write their choices back into the edit texts and keep strMgdl or
 * strMmol as the chosen glucose value. The update button validates the form and starts
 * UserOperationTask, which inserts, updates or deletes through GlucoseDataHelper on a background
 * thread, recalculates daily averages, returns a result intent and finishes.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.util.BaseActivity;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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
 * Implements the click, time-set, date-set and date-cancel callbacks, so the TimePickerFragment
 * and DatePickerFragment it shows report their choices back to this activity.
 */
public class GlucoseUpdateData extends BaseActivity implements
		OnClickListener, OnTimeSetListener, OnDateSetListener, OnDateCancelListener {
	/**
	 * Errors are logged twice, under TAG to the Android log and through the slf4j logger below.
	 */
	private static final String TAG = GlucoseUpdateData.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(GlucoseUpdateData.class);

	/**
	 * Created anew by each showGlucoseValueDialog call. The first picker holds the mg/dl value or
	 * the integer part of an mmol/L value, the second holds the mmol/L tenths digit, and the third
	 * is the unit selector whose index 0 or 1 matches measurementUnit.
	 */
	private NumberPicker mMgdLNumberPicker, mMmolNumberPicker,
			mMgdLMmolNumberPicker;
	/**
	 * Set to 12 when the shown time is in the second meridian and the hour is not 12; it is passed
	 * to TimePickerFragment along with mHr and mMin.
	 */
	private int mHourDifference = 0;
	/**
	 * Parsed from the time field when it is tapped, and rebuilt in onTimeSet.
	 */
	private String mHr, mMin, mMeridian;
	/**
	 * 1 while the glucose picker dialog shows mg/dl and 2 while it shows mmol/L; the dialog's Set
	 * button uses it to decide how to read the pickers.
	 */
	private int counter = 1;
	/**
	 * Last picker values carried across a unit switch: the mg/dl value, and the integer part and
	 * tenths digit of the mmol/L value.
	 */
	private int mgdlCounter = 0, mmolCounter1 = 0, mmolCounter2 = 0; 
	/**
	 * 0 for the None button and 1 to 3 for the three meal buttons; it is stored in the Marking
	 * column and returned to the caller.
	 */
	private int eatingTimeMarker = 0;
	/**
	 * Taken from the isUpdatedRecord extra; it selects update or insert when saving and controls
	 * the delete menu item and medication request codes.
	 */
	private boolean isUpdateRecord = false;
	private RadioButton mealTimingFirst, mealTimingSecond, mealTimingThird,
			mealTimingNone;
	/**
	 * Display values of the unit picker; valueChange and showGlucoseValueDialog rely on index 0
	 * being mg/dl and index 1 being mmol/L.
	 */
	private String[] measurementUnit = { "mg/dl", "mmol/L" };
	/**
	 * Result of insertRecord or updateRecord; onPostExecute treats a value above 0 as success.
	 */
	private int mInsertUpdateCounter;
	private ProgressDialog progressDialog = null;
	/**
	 * glucoseMeasurementId comes from the intent and names the record to edit or delete;
	 * insertedId is the value returned by the insert and is used to link medications to a new
	 * record.
	 */
	private int glucoseMeasurementId, insertedId;
	/**
	 * Medications linked to the measurement; loaded from the database in edit mode and replaced by
	 * each result from MedicationInfoList.
	 */
	private ArrayList<Medication> medicationData = null;
	/**
	 * Created from the date field when it is tapped, then updated by onDateSet.
	 */
	private Calendar measurementDateCalendar;
	/**
	 * Shared formatter field that many methods reassign in turn, including insertRecord and
	 * updateRecord running on the background task.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Stored date and time of the loaded record, reformatted for display in the form.
	 */
	private String glucoseMeasurementDate, glucoseMeasurementTime;
	private GlucoseDataHelper glucoseDataHelper = null;
	private CommonDataHelper commonDataHelper = null;
	/**
	 * Both glucose formats get default-locale symbols in onCreate, so in a locale with a comma
	 * separator 5.5 formats as "5,5".
	 */
	private DecimalFormat decimalFormatMgdl = null;
	private DecimalFormat decimalFormatMmol = null;
	private DecimalFormatSymbols symbol = null;
	/**
	 * Set whenever the isFromCategory key is present, whatever its value; when set, the saved date
	 * is written to Constants.categoryDate.
	 */
	private boolean isFromCategory = false;
	/**
	 * Glucose value in the display unit as a string; insertRecord and updateRecord read strMgdl
	 * for mg_dL and strMmol otherwise, so the other one can hold an older value.
	 */
	private String strMgdl, strMmol;

	/**
	 * Meridian strings from the time_ampm resource: index 0 for the first half of the day and
	 * index 1 for the second. They are used both to format and to parse 12-hour times, so both
	 * sides must read the same array.
	 */
	private String[] meridianFormat;
	// Element names of UI elements
	private EditText etMeasurementDate, etMeasurementTime, etComment,
			etGlucoseValue, etMedicationName, etGlucoseValueHbA1c, etGlucoseValueBreadUnit, etGlucoseValueInsulin, etGlucoseValueInsulinLong;
	private TextView tvMeasurementDate, tvMeasurementTime, tvGlucoseValue,
			tvMealTiming, tvMedicationLink, tvManualMeasurement;
	private Button btnUpdate;
	private Dialog dialog;
	private ScrollView scrollView;
	
	/**
	 * One-decimal format with default-locale symbols, used to show and parse the HbA1c, bread unit
	 * and insulin fields.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	/**
	 * Sets up views and the action bar, keeps the meal radio buttons exclusive, reads the intent
	 * extras to choose add or edit mode, fills the form and attaches the click listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_glucosedata);
		// "#.#" drops a zero tenths digit (99 becomes "99"), while "0.0" always shows one decimal
		// (5 becomes "5.0").
		decimalFormatMgdl = new DecimalFormat("#.#");
		decimalFormatMmol = new DecimalFormat("0.0");

		symbol = new DecimalFormatSymbols(Locale.getDefault());
		decimalFormatMgdl.setDecimalFormatSymbols(symbol);
		decimalFormatMmol.setDecimalFormatSymbols(symbol);
		Drawable drawable = getResources().getDrawable(
				R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);


		glucoseDataHelper = new GlucoseDataHelper(getApplicationContext());
		commonDataHelper = new CommonDataHelper(getApplicationContext());

		etMeasurementDate = (EditText) findViewById(R.id.edupdate_glucose_date);
		etMeasurementTime = (EditText) findViewById(R.id.edupdate_glucose_time);
		etGlucoseValueHbA1c = (EditText) findViewById(R.id.edupdate_glucose_value_Hba1c);
		etGlucoseValueBreadUnit = (EditText) findViewById(R.id.edupdate_glucose_value_BreadUnit);
		etGlucoseValueInsulin = (EditText) findViewById(R.id.edupdate_glucose_value_Insulin);
		etGlucoseValueInsulinLong = (EditText) findViewById(R.id.edupdate_glucose_value_Insulin_long);
		etGlucoseValue = (EditText) findViewById(R.id.edupdate_glucose_value);
		etComment = (EditText) findViewById(R.id.edupdate_glucose_comment);
		etMedicationName = (EditText) findViewById(R.id.edupdate_glucose_medication);
		tvMedicationLink = (TextView) findViewById(R.id.textview_glucose_medicationlink);

		tvManualMeasurement = (TextView) findViewById(R.id.tv_manual_measurement);
		tvMeasurementDate = (TextView) findViewById(R.id.txtNewsLetters);
		tvMeasurementTime = (TextView) findViewById(R.id.textView3);
		tvGlucoseValue = (TextView) findViewById(R.id.textViewValue);
		tvMealTiming = (TextView) findViewById(R.id.textViewMealTiming);
		mealTimingFirst = (RadioButton) findViewById(R.id.buttonMeal_first);
		mealTimingSecond = (RadioButton) findViewById(R.id.buttonMeal_second);
		mealTimingThird = (RadioButton) findViewById(R.id.buttonMeal_third);
		mealTimingNone = (RadioButton) findViewById(R.id.buttonMeal_none);
		btnUpdate = (Button) findViewById(R.id.btn_glucose_update);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// Starts the form scrolled to the top.
		scrollView.smoothScrollTo(0, 0);

		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		
		
		// Adds a superscript asterisk to each required-field label by rebuilding the label text as
		// HTML.
		tvMeasurementDate.setText(Html.fromHtml(tvMeasurementDate.getText()
				.toString() + "<sup>&nbsp;*</sup>"));
		tvMeasurementTime.setText(Html.fromHtml(tvMeasurementTime.getText()
				.toString() + "<sup>&nbsp;*</sup>"));
		tvGlucoseValue.setText(Html.fromHtml(tvGlucoseValue.getText().toString()
				+ "<sup>&nbsp;*</sup>"));
		tvMealTiming.setText(Html.fromHtml(tvMealTiming.getText().toString()
				+ "<sup>&nbsp;*</sup>"));

		String htmlString = "<u><b>" + getString(R.string.Glucose_DataEdit_AddMedications) + "</b></u>";
		tvMedicationLink.setText(Html.fromHtml(htmlString));
		// The medication field is read-only; its text is filled only from the medication list
		// screen opened through tvMedicationLink.
		etMedicationName.setEnabled(false);
		// Checking None first sets eatingTimeMarker to 0 through its listener, which is attached
		// below, so the field's initial 0 stays in place.
		mealTimingNone.setChecked(true);
		// The meal buttons do not rely on a radio group; each listener unchecks the other three
		// and sets eatingTimeMarker to 1, 2, 3 or 0. A new button would need the same handling in
		// all four listeners.
		mealTimingFirst
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mealTimingFirst.setChecked(true);
							mealTimingSecond.setChecked(false);
							mealTimingThird.setChecked(false);
							mealTimingNone.setChecked(false);
							eatingTimeMarker = 1;
						}
					}
				});
		mealTimingSecond
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mealTimingFirst.setChecked(false);
							mealTimingThird.setChecked(false);
							mealTimingNone.setChecked(false);
							mealTimingSecond.setChecked(true);
							eatingTimeMarker = 2;
						}
					}
				});
		mealTimingThird
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mealTimingSecond.setChecked(false);
							mealTimingFirst.setChecked(false);
							mealTimingNone.setChecked(false);
							mealTimingThird.setChecked(true);
							eatingTimeMarker = 3;
						}
					}
				});
		mealTimingNone
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mealTimingSecond.setChecked(false);
							mealTimingThird.setChecked(false);
							mealTimingFirst.setChecked(false);
							mealTimingNone.setChecked(true);
							eatingTimeMarker = 0;
						}
					}
				});
		// The caller supplies isUpdatedRecord, id and orientation, and may add isFromCategory.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			isUpdateRecord = bundle.getBoolean("isUpdatedRecord");
			glucoseMeasurementId = bundle.getInt("id");
			int orientation = bundle.getInt("orientation");

			if (bundle.containsKey("isFromCategory")) {
				isFromCategory = true;
			}

			// 0 locks portrait, 1 locks sensor landscape, and any other value leaves the
			// orientation unchanged.
			if (orientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}

			if (isUpdateRecord) {
				// Joins the linked medication names with ';' and cuts the trailing separator:
				// names A and B give "A;B;" and then "A;B". An empty list leaves an empty string.
				medicationData = glucoseDataHelper.getGlucoseMedicationName(glucoseMeasurementId);
				String medicationString = "";
				for (Medication medication : medicationData) {
					medicationString = medicationString
							+ medication.getMedicationName() + ";";
				}
				if (!medicationString.equals("")) {
					medicationString = medicationString.substring(0,
							medicationString.length() - 1);
				}
				etMedicationName.setText(medicationString);
				tvManualMeasurement.setText(getResources().getString(R.string.ScaleDetailVC_EditManualData));
				// Any exception while loading is printed, and the form keeps whatever was filled
				// in before the failure.
				try {
					getExistingMeasurementDetails();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				tvManualMeasurement.setText(getResources().getString(R.string.ScaleDetailVC_AddManualData));
				// Add mode starts from the current date and time and a default glucose value.
				setDefaultMeasurementDetails();
			}
		}

		// These views share the activity's onClick, which tells them apart by view id.
		btnUpdate.setOnClickListener(this);
		etGlucoseValue.setOnClickListener(this);
		etMeasurementTime.setOnClickListener(this);
		etMeasurementDate.setOnClickListener(this);
		tvMedicationLink.setOnClickListener(this);

		// Splits the HbA1c text at '.' or ',' into an integer part and a tenths digit for the
		// two-picker dialog. For example "6,5" gives 6 and 5, and "7" gives 7 and 0. Ranges are 4
		// to 13 and 0 to 9, and an empty field starts at 4.0.
		etGlucoseValueHbA1c.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String GlucoseValueHbA1c = etGlucoseValueHbA1c.getText().toString().trim();
				if( GlucoseValueHbA1c.length() !=0 ){

					int no1;
					int no2;
					if(GlucoseValueHbA1c.contains(".")){
						int index = GlucoseValueHbA1c.indexOf(".");
						no1 = Integer.parseInt(GlucoseValueHbA1c.substring(0, index));
						no2 = Integer.parseInt(GlucoseValueHbA1c.substring(index+1));
					}	else if(GlucoseValueHbA1c.contains(",")) {
						int index = GlucoseValueHbA1c.indexOf(",");
						no1 = Integer.parseInt(GlucoseValueHbA1c.substring(0, index));
						no2 = Integer.parseInt(GlucoseValueHbA1c.substring(index+1));
					} else {
						no1 = Integer.parseInt(GlucoseValueHbA1c);
						no2 = 0;
					}
					int minValue1 = 4;
					int minValue2 = 0;
					int maxValue1 = 13;
					int maxValue2 = 9;
					showDialog(minValue1, maxValue1, minValue2, maxValue2, no1, no2, etGlucoseValueHbA1c);

				} else {

					int minValue1 = 4;
					int minValue2 = 0;
					int maxValue1 = 13;
					int maxValue2 = 9;
					showDialog(minValue1, maxValue1, minValue2, maxValue2, minValue1, minValue2, etGlucoseValueHbA1c);

				}
			}
		});

		// Bread units use a single integer picker from 1 to 40, starting at 1 when the field is
		// empty.
		etGlucoseValueBreadUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String breadUnit = etGlucoseValueBreadUnit.getText().toString().trim();

				if(breadUnit.length() > 0) {
					// Integer.parseInt throws on text with a decimal separator, so this field must
					// hold a plain integer, as the single-picker dialog writes.
					int no = Integer.parseInt(breadUnit);
					showDialog(1, 40, no, etGlucoseValueBreadUnit);

				}   else {
					showDialog(1, 40, 1, etGlucoseValueBreadUnit);

				}
			}
		});


		// Insulin uses integer 0 to 50 and tenths 0 to 9. An empty field starts at 0.1, matching
		// the dialog's rule that the integer part 0 needs a nonzero tenths digit.
		etGlucoseValueInsulin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String GlucoseValueInsulin = etGlucoseValueInsulin.getText().toString().trim();
				if( GlucoseValueInsulin.length() !=0 ){

					int no1;
					int no2;

					if(GlucoseValueInsulin.contains(".")){
						int index = GlucoseValueInsulin.indexOf(".");
						no1 = Integer.parseInt(GlucoseValueInsulin.substring(0, index));
						no2 = Integer.parseInt(GlucoseValueInsulin.substring(index+1));
					}   else if(GlucoseValueInsulin.contains(",")) {
						int index = GlucoseValueInsulin.indexOf(",");
						no1 = Integer.parseInt(GlucoseValueInsulin.substring(0, index));
						no2 = Integer.parseInt(GlucoseValueInsulin.substring(index+1));

					} else {
						no1 = Integer.parseInt(GlucoseValueInsulin);
						no2 = 0;
					}
					int minValue1 = 0;
					int minValue2 = 0;
					int maxValue1 = 50;
					int maxValue2 = 9;
					showDialog(minValue1, maxValue1, minValue2, maxValue2, no1, no2, etGlucoseValueInsulin);

				} else {

					int minValue1 = 0;
					int minValue2 = 0;
					int maxValue1 = 50;
					int maxValue2 = 9;
					showDialog( minValue1, maxValue1, minValue2, maxValue2, 0, 1, etGlucoseValueInsulin);
				}
			}
		});


		// Same split and ranges as the insulin field; showDialog tells the two apart by view id
		// for its upper-limit handling.
		etGlucoseValueInsulinLong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String GlucoseValueInsulin = etGlucoseValueInsulinLong.getText().toString().trim();
				if( GlucoseValueInsulin.length() !=0 ) {

					int no1;
					int no2;


					if(GlucoseValueInsulin.contains(".")){
						int index = GlucoseValueInsulin.indexOf(".");
						no1 = Integer.parseInt(GlucoseValueInsulin.substring(0, index));
						no2 = Integer.parseInt(GlucoseValueInsulin.substring(index+1));
					}   else if(GlucoseValueInsulin.contains(",")) {
						int index = GlucoseValueInsulin.indexOf(",");
						no1 = Integer.parseInt(GlucoseValueInsulin.substring(0, index));
						no2 = Integer.parseInt(GlucoseValueInsulin.substring(index+1));
					} else {
						no1 = Integer.parseInt(GlucoseValueInsulin);
						no2 = 0;
					}
					int minValue1 = 0;
					int minValue2 = 0;
					int maxValue1 = 50;
					int maxValue2 = 9;

					showDialog(minValue1, maxValue1, minValue2, maxValue2, no1, no2, etGlucoseValueInsulinLong);

				} else {

					int minValue1 = 0;
					int minValue2 = 0;
					int maxValue1 = 50;
					int maxValue2 = 9;
					showDialog( minValue1, maxValue1, minValue2, maxValue2, 0, 1, etGlucoseValueInsulinLong);
				}
			}
		});

	}

	/**
	 * The delete item is shown only when editing an existing record.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);
		MenuItem item = menu.findItem(R.id.action_delete_record);
		if (isUpdateRecord) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Delete asks for confirmation first; the gauge and new-task flags are set when the item is
	 * tapped, before the dialog is answered.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isValidate = true;
		switch (item.getItemId()) {
			case R.id.action_delete_record:
				deleteRecord();
				Constants.UPDATE_GLUCOSE_GUAGE = true;
				Constants.IS_NEW_TASK = true;
				break;
			default:
				isValidate = super.onOptionsItemSelected(item);
		}
		return isValidate;
	}

	/**
	 * Loads the first record with the intent's id and reformats it for display. Both stored
	 * strings are parsed as "yyyy-MM-dd HH:mm:ss"; the date becomes Constants.DATE_FORMAT, and the
	 * time becomes "HH:mm " or "hh:mm a" with the meridianFormat strings. Those are the same
	 * shapes that insertRecord, updateRecord and the time-field click handler parse.
	 */
	private void getExistingMeasurementDetails() throws ParseException {
		Intent intData = getIntent();
		int id = intData.getExtras().getInt("id");
		ArrayList<GlucoseMeasurements> glucoseMeasurementList = glucoseDataHelper
				.getSelectedGlucoseMeasurement(id);
		if (glucoseMeasurementList != null
				&& glucoseMeasurementList.size() > 0) {
			GlucoseMeasurements glucoseMeasurements = glucoseMeasurementList
					.get(0);
			try {
				glucoseMeasurementDate = glucoseMeasurements
						.getMeasurementDate();
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());
				Date date = dateFormat.parse(glucoseMeasurementDate);
				dateFormat = new SimpleDateFormat(
						Constants.DATE_FORMAT,
						Locale.getDefault());
				glucoseMeasurementDate = dateFormat.format(date);
				glucoseMeasurementTime = glucoseMeasurements
						.getMeasurementTime();
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());
				date = dateFormat.parse(glucoseMeasurementTime);

				// The trailing space in the 24-hour pattern keeps a space in the time text, which
				// the time-field click handler needs for its split: "14:05 " gives hour "14",
				// minute "05" and an empty meridian.
				if (Constants.TIME_FORMAT.equals("24-hours")) {
					dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
				} else {
					dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
				dateFormatSymbols.setAmPmStrings(meridianFormat);
				dateFormat.setDateFormatSymbols(dateFormatSymbols);
				glucoseMeasurementTime = dateFormat.format(date);
			} catch (ParseException e) {
				Log.e(TAG, "getExistingMeasurementDetails()", e);
				log.error("getExistingMeasurementDetails() - ", e);
			}
			// Fills both unit strings from the stored values. mg/dl is rounded to an integer (99.6
			// gives "100") and mmol/L is formatted to one decimal; the edit text shows the
			// localized text for the display unit.
			if (Constants.DisplayUnit
					.equalsIgnoreCase("mg_dL")) {
				strMgdl = String.valueOf(Math.round(glucoseMeasurements
						.getSugarLevelMgDL()));
				etGlucoseValue.setText(Utilities.getLocalizedTextForGlucoseSugarLevel(getApplicationContext(), Double.valueOf(strMgdl).doubleValue(), Constants.DisplayUnit));
				strMmol = ""
						+ decimalFormatMmol.format(glucoseMeasurements
								.getSugarLevelMMOLL());

			} else if (Constants.DisplayUnit
					.equalsIgnoreCase("mmol_L")) {
				strMmol = decimalFormatMmol.format(glucoseMeasurements
						.getSugarLevelMMOLL());
				etGlucoseValue.setText(Utilities.getLocalizedTextForGlucoseSugarLevel(getApplicationContext(), decimalFormatMmol.parse(strMmol).doubleValue(), Constants.DisplayUnit));
				strMgdl = String.valueOf(Math.round(glucoseMeasurements
						.getSugarLevelMgDL()));
			}

			// Checking a button fires its listener, which also sets eatingTimeMarker. A marker
			// outside 0 to 3 leaves the None button from onCreate checked.
			int mealTimingMarker = glucoseMeasurements.getMarking();
			if (mealTimingMarker == 1) {
				mealTimingFirst.setChecked(true);
			} else if (mealTimingMarker == 2) {
				mealTimingSecond.setChecked(true);
			} else if (mealTimingMarker == 3) {
				mealTimingThird.setChecked(true);
			} else if (mealTimingMarker == 0) {
				mealTimingNone.setChecked(true);
			}

			etMeasurementDate
					.setText(glucoseMeasurementDate);
			etMeasurementTime
					.setText(glucoseMeasurementTime);
			etComment.setText(glucoseMeasurements
					.getComment());


			// A stored zero is shown as an empty field, so zero and unset look the same. Bread
			// units are cast to int, so 3.0 shows as "3".
			etGlucoseValueHbA1c.setText (String.valueOf((glucoseMeasurements .gethBA1c() == 0.0f ? "" : decimalFormat.format(glucoseMeasurements.gethBA1c()))));
			etGlucoseValueBreadUnit.setText(String.valueOf((glucoseMeasurements .getBreadUnits() == 0.0f ? "" : ((int)glucoseMeasurements .getBreadUnits()))));
			etGlucoseValueInsulin.setText(String.valueOf((glucoseMeasurements .getInsulin() == 0.0f ? "" : decimalFormat.format(glucoseMeasurements .getInsulin()))));
			etGlucoseValueInsulinLong.setText(String.valueOf((glucoseMeasurements.getInsulinLong() == 0.0f ? "" : decimalFormat.format(glucoseMeasurements.getInsulinLong()))));



			// Values with a device id above 0 came from a device, so their glucose value cannot be
			// edited here.
			if (glucoseMeasurements.getDeviceId() > 0) {
				etGlucoseValue.setEnabled(false);
			} else {
				etGlucoseValue.setEnabled(true);
			}

			// Values outside the picker ranges (20 to 630 mg/dl, or 1.1 to 35.0 mmol/L) also lock
			// the field, because the picker cannot show them.
			if(Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
				if(Math.round(glucoseMeasurements.getSugarLevelMgDL()) < 20 || Math.round(glucoseMeasurements.getSugarLevelMgDL()) > 630) {
					etGlucoseValue.setEnabled(false);
				}
			} else {
				if(glucoseMeasurements.getSugarLevelMMOLL() < 1.1 ||  glucoseMeasurements.getSugarLevelMMOLL() > 35.0f) {
					etGlucoseValue.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Dispatches clicks by view id: save, glucose picker, time picker, date picker or medication
	 * list.
	 */
	@Override
	public void onClick(View v) {
			// The boolean true tells UserOperationTask to save rather than delete; the flags are
			// set right after the task starts, not when it finishes.
			if (v.getId() == btnUpdate.getId()) {
				if (validation()) {
					new UserOperationTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									true);
					Constants.UPDATE_GLUCOSE_GUAGE = true;
					Constants.IS_NEW_TASK = true;
				}
			} else if (v.getId() == etGlucoseValue.getId()) {
				showGlucoseValueDialog();
			} else if (v.getId() == etMeasurementTime.getId()) {
				// Expects "<hour>:<minute> <meridian>" with a space after the minutes. A
				// second-meridian hour other than 12 gets an hour difference of 12. Hour 12 in the
				// first meridian is sent as hour "0", and hour 12 in the second meridian stays 12
				// with difference 0.
				String measurementTime = etMeasurementTime
						.getText().toString();
				int index = measurementTime.indexOf(":");
				int index1 = measurementTime.indexOf(" ");
				mHr = measurementTime.substring(0, index);
				mMin = measurementTime.substring(index + 1, index1);
				mMeridian = measurementTime.substring(index1 + 1);
				if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
					mHourDifference = 12;
				} else if (mHr.equals("12")
						&& mMeridian.equals(meridianFormat[1])) {
					mHourDifference = 0;
				} else if (mHr.equals("12")
						&& mMeridian.equals(meridianFormat[0])) {
					mHourDifference = 0;
					mHr = "" + (Integer.parseInt(mHr) - 12);
				} else {
					mHourDifference = 0;
				}
				Bundle args = new Bundle();
				args.putString("Hour", mHr);
				args.putString("Minute", mMin);
				args.putInt("HourDifference", mHourDifference);
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.setArguments(args);
				newFragment.show(getFragmentManager(), "timePicker");

			} else if (v.getId() == etMeasurementDate.getId()) {
				// changeLocale(true) is paired with changeLocale(false) in onDateSet and
				// onDateCancel, so every path out of the date picker restores the setting.
				commonDataHelper.changeLocale(true);
				// The date text is parsed with Constants.DATE_FORMAT and no explicit locale; if
				// parsing fails, the error is printed and no picker opens.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						Constants.DATE_FORMAT);
				try {
					Date date = dateFormat.parse(etMeasurementDate.getText().toString());
					measurementDateCalendar = Calendar.getInstance();
					measurementDateCalendar.setTime(date);     	
					int year = measurementDateCalendar.get(Calendar.YEAR);
					int month = measurementDateCalendar.get(Calendar.MONTH);
					int day = measurementDateCalendar.get(Calendar.DATE);
					Bundle args1 = new Bundle();
					args1.putInt("Year", year);
					args1.putInt("Month", month);
					args1.putInt("Day", day);
					DialogFragment newDateFragment = new DatePickerFragment();
					newDateFragment.setArguments(args1);
					newDateFragment.show(getFragmentManager(), "datePicker");
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} 
			else if (v.getId() == tvMedicationLink.getId()) {
				// The medication list opens only when medication records exist. Edit mode sends
				// the current medicationData with request code 1010; add mode sends the name text
				// with code 1009. onActivityResult handles the two codes differently.
				if (glucoseDataHelper.countMedicationRecords() > 0) {
					Constants.IS_NEW_TASK = true;
					Configuration configuration = getBaseContext()
							.getResources().getConfiguration();
					if (isUpdateRecord) {
						Intent medicationInfoIntent = new Intent(this,
								MedicationInfoList.class);
						medicationInfoIntent.putExtra("isUpdateRecord", true);
						medicationInfoIntent.putExtra("MEDICATION_DATA",
								medicationData);
						medicationInfoIntent.putExtra("orientation",
								configuration.orientation);
						startActivityForResult(medicationInfoIntent, 1010);
					} else {
						Intent medicationInfoIntent = new Intent(this,
								MedicationInfoList.class);
						medicationInfoIntent.putExtra("isUpdateRecord", false);
						medicationInfoIntent.putExtra("MedicationName",
										etMedicationName.getText().toString());
						medicationInfoIntent.putExtra("orientation",
								configuration.orientation);
						startActivityForResult(medicationInfoIntent, 1009);
					}
				} else {
					showError(getResources().getString(R.string.Medicaton_alrt_msg));
				}

			} 
	}

	/**
	 * Collects a label for each empty required field (date, time, glucose value) into one message,
	 * shows it in an alert, and returns false if any field is missing.
	 */
	private boolean validation() {
		boolean isValidate = true;
		String message = "";
		String measurementDate = etMeasurementDate.getText()
				.toString();
		String measurementTime = etMeasurementTime.getText()
				.toString();
		String glucoseValue = etGlucoseValue.getText().toString();

		if (measurementDate.length() == 0) {
			message = getString(R.string.Datalist_lblDate) + "\n";
			isValidate = false;
		}
		if (measurementTime.length() == 0) {
			message = message + getString(R.string.Scale_DataEdit_Time) + "\n";
			isValidate = false;
		}
		if (glucoseValue.length() == 0) {
			message = message + getString(R.string.value_mg_dl) + "\n";
			isValidate = false;
		}

		if (eatingTimeMarker == -1) {
			message = message + getString(R.string.marke) + "\n";
			isValidate = false;
		}

		if (!isValidate) {
			String msg = getString(R.string.Validations_RequireFieldMessage);
			showError(msg + "\n" + message);
		}

		return isValidate;
	}
	/**
	 * Simple alert with one OK button that only dismisses it.
	 */
	private void showError(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.create().show();
	}

	/**
	 * On Yes, runs UserOperationTask with false, which deletes the record, then sets the graph and
	 * gauge refresh flags; No only dismisses.
	 */
	private void deleteRecord() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.DeleteMeasurement_btnDeleteMessage);
		alertDialogBuilder
				.setMessage(R.string.DeleteMeasurement_lblConfirmationMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_Yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								new UserOperationTask()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												false);
								Constants.isGlucoseGraphNeedToUpdate = true;
								Constants.UPDATE_GLUCOSE_GUAGE = true;
								Constants.isGlucoseRecordAddedOrUpdated = true;
							}
						})
				.setNegativeButton(R.string.btn_No,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		alertDialogBuilder.create().show();
	}

	/**
	 * Parses strMmol with the locale-aware "#.#" format, multiplies by 18.0, rounds and clamps to
	 * 20 to 630. For example "5.5" gives 99, and "40.0" gives 720, which is clamped to 630.
	 */
	private int getMgdlFromMmol() throws ParseException {
		double sugerLevelFactor = 18.0;
		String glucoseValue = strMmol;
		Number number = decimalFormatMgdl.parse(glucoseValue);
		int mgdl =  (int)Math.round(number.doubleValue() * sugerLevelFactor);
		if (mgdl > 630) {
			mgdl = 630;
		} else if (mgdl < 20) {
			mgdl = 20;
		}
		return mgdl;
	}

	/**
	 * Truncates strMgdl to an int, divides by 18.0 and rounds to one decimal: "100" gives 5.555…,
	 * then 55.56, rounded to 56, then 5.6. There is no clamping here.
	 */
	private double getMmolFromMgdl() {
		double sugerLevelFactor = 18.0;
		int mgdl = (int) Double.parseDouble(strMgdl);
		return Math.round((mgdl / sugerLevelFactor) * 10.0) / 10.0;
	}

	/**
	 * Builds and inserts a new row from the form, then recalculates averages for its day.
	 * Exceptions inside the main block are logged; the date parse for the average recalculation
	 * sits outside it, so a ParseException there reaches UserOperationTask. On success the
	 * returned count is the value from insertGlucoseMeasurementRecord.
	 */
	private int insertRecord() throws ParseException {
		int count = 0;
		String mMeridian = "";
		ContentValues glucoseCV = new ContentValues();
		try {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			// CreatedDate is local time with the default locale, while GlobalTime is the same
			// moment in UTC with milliseconds.
			String createdDate = dateFormat.format(new Date());

			Date currentTime = new Date();
			SimpleDateFormat formatUTC = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			String globalTime = formatUTC.format(currentTime);

			dateFormat = new SimpleDateFormat("ss", Locale.getDefault());
			dateFormat.format(new Date());

			Date date;
			String mHour, mMin;
			// Reads hour and minute (and the meridian in 12-hour mode) from the time field with
			// the same pattern and meridian strings that displayed it.
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				date = dateFormat.parse(etMeasurementTime.getText()
						.toString());

				dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
				mHour = dateFormat.format(date);

				dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				mMin = dateFormat.format(date);
			} else {
				dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
				dateFormatSymbols.setAmPmStrings(meridianFormat);
				dateFormat.setDateFormatSymbols(dateFormatSymbols);
				Date date1 = dateFormat.parse(etMeasurementTime
						.getText().toString());
				dateFormat = new SimpleDateFormat("hh", Locale.getDefault());
				mHour = dateFormat.format(date1);
				dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				mMin = dateFormat.format(date1);
				dateFormat = new SimpleDateFormat("a", Locale.getDefault());
				mMeridian = dateFormat.format(date1);
			}
			// Rebuilds the full date-time text, for example "<date> 09:05:0 <meridian>". ":0"
			// parses as zero seconds. In 24-hour mode mMeridian is empty, leaving a trailing
			// space, which parse(String) ignores.
			String measurementDateTime = etMeasurementDate.getText()
					.toString()
					+ " "
					+ mHour
					+ ":"
					+ mMin
					+ ":0"
					+ " "
					+ mMeridian;

			if (Constants.TIME_FORMAT.equals("24-hours")) {
				dateFormat = new SimpleDateFormat(
						Constants.DATE_FORMAT
								+ " HH:mm:ss", Locale.getDefault());
			} else {
				dateFormat = new SimpleDateFormat(
						Constants.DATE_FORMAT
								+ " hh:mm:ss a", Locale.getDefault());
			}
			date = dateFormat
					.parse(measurementDateTime);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			dateFormat.format(date);

			// The source is the app and device constants, "GLM", and a record number derived from
			// the current maximum.
			count = glucoseDataHelper
					.getGlucoseMeasurementMaxValue();
			String source = Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID + "GLM"
					+ Utilities.getRecordNumber(count);
			int sugarMgdl = 0;
			double sugarMmol = 0.0;
			// Takes the value from the display-unit string and derives the other unit: mg_dL uses
			// strMgdl and getMmolFromMgdl, and mmol uses strMmol and getMgdlFromMmol.
			if (Constants.DisplayUnit
					.equalsIgnoreCase("mg_dL")) {
				sugarMgdl = (int) Double.parseDouble(strMgdl);
				sugarMmol = getMmolFromMgdl();
			} else {
				sugarMmol = decimalFormatMgdl.parse(strMmol)
						.doubleValue();
				sugarMgdl = getMgdlFromMmol();
			}

			// MeasurementDate and MeasurementTime both receive the same "yyyy-MM-dd HH:mm:ss"
			// text.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementDateTime = dateFormat.format(date);
			glucoseCV.put("MeasurementDate", measurementDateTime);

			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementDateTime = dateFormat.format(date);

			glucoseCV.put("MeasurementTime", measurementDateTime);
			// The duration setting id is looked up from the measurement date-time, so it depends
			// on the time the user chose.
			int deviceClassDurationId = glucoseDataHelper
					.getDeviceClassDurationId(measurementDateTime);
			glucoseCV.put("UserId", Constants.USER_ID);
			glucoseCV.put("SugarLevel_mgdl", sugarMgdl);
			glucoseCV.put("SugarLevel_mmol", sugarMmol);
			glucoseCV.put("Marking", eatingTimeMarker);
			glucoseCV.put("Comment", etComment.getText().toString()); 
			glucoseCV.put("IncludeInGraph", true);
			// Manual entries are marked as added manually, with device id 0, new and not deleted;
			// getExistingMeasurementDetails later treats device id 0 as editable.
			glucoseCV.put("IsAddedManually", true);
			glucoseCV.put("DeviceId", 0);
			glucoseCV.put("CreatedDate", createdDate);
			glucoseCV.put("GlobalTime", globalTime);
			glucoseCV.put("DeviceClassDurationSettingId",
					deviceClassDurationId);
			glucoseCV.put("IsDeleted", false);
			glucoseCV.put("IsNewRecord", true);
			glucoseCV.put("Source", source);
			glucoseCV.put("IsUpdatedManually", false);


			// Optional values are written only when their field is not empty, so an empty field
			// leaves the column out of the insert. They are parsed with the locale-aware format,
			// so "6,5" is accepted in comma locales.
			String HbA1c = etGlucoseValueHbA1c.getText().toString().trim();
			if (!HbA1c.isEmpty())
			{   glucoseCV.put("hBA1c", decimalFormat.parse(HbA1c).doubleValue());	}

			String BreadUnit=  etGlucoseValueBreadUnit.getText().toString().trim();
			if (!BreadUnit.isEmpty())
			{	glucoseCV.put("BreadUnits", decimalFormat.parse(BreadUnit).doubleValue()); }

			String Insulin=  etGlucoseValueInsulin.getText().toString().trim();
			if (!Insulin.isEmpty())
			{	glucoseCV.put("Insulin", decimalFormat.parse(Insulin).doubleValue()); }

			String InsulinLong=  etGlucoseValueInsulinLong.getText().toString().trim();
			if (!InsulinLong.isEmpty())
			{	glucoseCV.put("InsulinLong", decimalFormat.parse(InsulinLong).doubleValue());   }




			// The insert result is kept as insertedId, which insertMedicationRef uses to link
			// medications; history is recorded only when it is above 0.
			count = glucoseDataHelper.insertGlucoseMeasurementRecord(glucoseCV);

			insertedId = count;
			if (insertedId > 0) {
				glucoseDataHelper.manageHistory(insertedId);
			}
		} catch (Exception e) {
			Log.e(TAG, "insertRecords()", e);
			log.error("insertRecords() - ", e);
		}

		// Recalculate the averages for the measurement date
		String measurementDate = etMeasurementDate.getText()
				.toString();
		// Converts the form date to "yyyy-MM-dd" and passes it as both ends of the range, so only
		// that day is recalculated.
		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date date = dateFormat.parse(measurementDate);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		measurementDate = dateFormat.format(date);
		glucoseDataHelper.reCalculateAverages(Constants.USER_ID,
				measurementDate, measurementDate);

		if (isFromCategory) {
			Constants.categoryDate = measurementDate;
		}
		return count;
	}

	/**
	 * Reloads the stored record for its Source and old date, writes the edited fields back, then
	 * recalculates averages. If no record is found, nothing is updated, count stays 0, and
	 * onPostExecute shows the duplicate-record message.
	 */
	private int updateRecord() throws ParseException {
		int count = 0;
		String oldMeasurementDate = "";
		String mMeridian = "";
		ArrayList<GlucoseMeasurements> glucoseMeasurementsList = glucoseDataHelper
				.getSelectedGlucoseMeasurement(glucoseMeasurementId);
		if (glucoseMeasurementsList != null
				&& glucoseMeasurementsList.size() > 0) {
			GlucoseMeasurements glucoseMeasurements = glucoseMeasurementsList
					.get(0);
			ContentValues glucoseCV = new ContentValues();
			// The stored Source must contain "GLM": the updated source keeps the part from "GLM"
			// onward and replaces everything before it with the current app and device constants.
			String source = glucoseMeasurements.getSource();
			oldMeasurementDate = glucoseMeasurements.getMeasurementDate();
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			String updatedate = dateFormat.format(new Date());

			dateFormat = new SimpleDateFormat("ss", Locale.getDefault());
			dateFormat.format(new Date());

			Date date;
			String mHour, mMin;
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				date = dateFormat.parse(etMeasurementTime.getText()
						.toString());

				dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
				mHour = dateFormat.format(date);

				dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				mMin = dateFormat.format(date);
			} else {
				dateFormat = new SimpleDateFormat("hh:mm a",
						Locale.getDefault());
				DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
				dateFormatSymbols.setAmPmStrings(meridianFormat);
				dateFormat.setDateFormatSymbols(dateFormatSymbols);
				Date date1 = dateFormat.parse(etMeasurementTime
						.getText().toString());

				dateFormat = new SimpleDateFormat("hh", Locale.getDefault());
				mHour = dateFormat.format(date1);

				dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				mMin = dateFormat.format(date1);

				dateFormat = new SimpleDateFormat("a", Locale.getDefault());
				mMeridian = dateFormat.format(date1);
			}
			String measurementDateTime = etMeasurementDate.getText()
					.toString()
					+ " "
					+ mHour
					+ ":"
					+ mMin
					+ ":0"
					+ " "
					+ mMeridian;

			if (Constants.TIME_FORMAT.equals("24-hours")) {
				dateFormat = new SimpleDateFormat(
						Constants.DATE_FORMAT
								+ " HH:mm:ss", Locale.getDefault());
			} else {
				dateFormat = new SimpleDateFormat(
						Constants.DATE_FORMAT
								+ " hh:mm:ss a", Locale.getDefault());
			}
			// A parse failure here is logged and leaves date null for the formatting below.
			date = null;

			try {
				date = dateFormat.parse(measurementDateTime);
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());
				dateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
				log.error("updateRecords() - ", e);
			}
			int sugarMgdl = 0;
			double sugarMmol = 0.0;
			// In each branch the stored pair comes from the display-unit string, strMgdl or
			// strMmol, with the other unit derived from it.
			if (Constants.DisplayUnit
					.equalsIgnoreCase("mg_dL")) {
				if (!strMgdl.equals(etGlucoseValue
						.getText().toString())) {
					sugarMgdl = (int) Double.parseDouble(strMgdl);
					sugarMmol = getMmolFromMgdl();
				} else {
					sugarMgdl = decimalFormatMgdl.parse(strMgdl)
							.intValue();
					sugarMmol = getMmolFromMgdl();
				}
			} else {
				if (!strMmol.equals(etGlucoseValue
						.getText().toString())) {
					Number nm = decimalFormatMgdl.parse(strMmol);
					sugarMmol = nm.doubleValue();
					sugarMgdl = getMgdlFromMmol();
				} else {
					sugarMmol = decimalFormatMmol
							.parse(strMmol).doubleValue();
					sugarMgdl = getMgdlFromMmol();
				}
			}
			String updatedSource = Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID
					+ source.substring(source.indexOf("GLM"),
					source.length());

			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementDateTime = dateFormat.format(date);
			glucoseCV.put("MeasurementDate", measurementDateTime);

			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementDateTime = dateFormat.format(date);

			SimpleDateFormat formatUTC = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			String globalTime = formatUTC.format(new Date());

			glucoseCV.put("MeasurementTime", measurementDateTime);
			int deviceClassDurationId = glucoseDataHelper
					.getDeviceClassDurationId(measurementDateTime);
			glucoseCV.put("GlobalTime", globalTime);
			glucoseCV.put("UpdatedDate", updatedate);
			glucoseCV.put("IsUpdatedManually", true);

			// The mg/dl column gets the "#.#"-formatted text of the integer, for example "99".
			glucoseCV.put("SugarLevel_mgdl",
					decimalFormatMgdl.format(sugarMgdl));


			glucoseCV.put("SugarLevel_mmol", sugarMmol);
			glucoseCV.put("Marking", eatingTimeMarker);
			glucoseCV.put("Comment", etComment.getText().toString());
			glucoseCV.put("IncludeInGraph", true);
			glucoseCV.put("UpdatedSource", updatedSource);
			glucoseCV.put("DeviceClassDurationSettingId",
					deviceClassDurationId);





			// Optional fields follow the same rules as on insert; an empty field leaves that
			// column out of the update.
			String HbA1c = etGlucoseValueHbA1c.getText().toString().trim();
			if (!HbA1c.isEmpty())
			{   glucoseCV.put("hBA1c", decimalFormat.parse(HbA1c).doubleValue());	}

			String BreadUnit=  etGlucoseValueBreadUnit.getText().toString().trim();
			if (!BreadUnit.isEmpty())
			{	glucoseCV.put("BreadUnits", decimalFormat.parse(BreadUnit).doubleValue()); }

			String Insulin=  etGlucoseValueInsulin.getText().toString().trim();
			if (!Insulin.isEmpty())
			{	glucoseCV.put("Insulin", decimalFormat.parse(Insulin).doubleValue()); }

			String InsulinLong=  etGlucoseValueInsulinLong.getText().toString().trim();
			if (!InsulinLong.isEmpty())
			{	glucoseCV.put("InsulinLong", decimalFormat.parse(InsulinLong).doubleValue());   }




			count = glucoseDataHelper.updateGlucoseMeasurementRecord(
					glucoseCV, glucoseMeasurementId);

			if (count > 0) {
				glucoseDataHelper.manageHistory(glucoseMeasurementId);
			}
		}

		// Recalculate the averages for the old and new measurement dates
		String newMeasurementDate = etMeasurementDate.getText()
				.toString();
		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date date = dateFormat.parse(newMeasurementDate);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		newMeasurementDate = dateFormat.format(date);
		glucoseDataHelper.reCalculateAverages(Constants.USER_ID,
				oldMeasurementDate, newMeasurementDate);

		if (isFromCategory) {
			Constants.categoryDate = newMeasurementDate;
		}
		return count;
	}

	/**
	 * When the first picker changes, an integer part of 1 forces the tenths digit up to 1, and 35
	 * forces it to 0. This holds mmol/L between 1.1 and 35.0, the same bounds
	 * getExistingMeasurementDetails checks.
	 */
	public final OnValueChangeListener valueMgdlChange = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMgdLNumberPicker.setValue(newVal);
			if (mMgdLNumberPicker.getValue() == 1 && newVal < 1) {
				mMmolNumberPicker.setValue(1);
			} else if (mMgdLNumberPicker.getValue() == 35
					&& newVal > 0) {
				mMmolNumberPicker.setValue(0);
			}
		}
	};

	/**
	 * Acts only while the unit picker is on mmol/L; it repeats the 1.1 and 35.0 limits from the
	 * tenths side.
	 */
	public final OnValueChangeListener valueMmolChange = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (mMgdLMmolNumberPicker.getValue() == 1) {
				if (mMgdLNumberPicker.getValue() == 1 && newVal < 1) {
					mMmolNumberPicker.setValue(1);
				} else if (mMgdLNumberPicker.getValue() == 35
						&& newVal > 0) {
					mMmolNumberPicker.setValue(0);
				} else {
					mMmolNumberPicker.setValue(newVal);
				}
			}
		}
	};

	/**
	 * Handles a switch of the unit picker by converting the current value between the pickers and
	 * updating counter and the layout weights.
	 */
	@SuppressLint("NewApi")
	public final OnValueChangeListener valueChange = new OnValueChangeListener() {
		@SuppressLint("NewApi")
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// To mg/dl: joins the integer and tenths into text, multiplies by 18.02 and rounds.
			// For example 5 and 5 give "5.5", then 99.11, then 99. Results above 630 or below 20
			// are clamped.
			if (newVal == 0
					&& picker.getId() == mMgdLMmolNumberPicker.getId()) {
				counter = 1;
				mmolCounter1 = mMgdLNumberPicker.getValue();
				mmolCounter2 = mMmolNumberPicker.getValue();
				mMmolNumberPicker.setVisibility(View.GONE);
				mMgdLNumberPicker.setMinValue(20);
				mMgdLNumberPicker.setMaxValue(630);
				mMgdLNumberPicker.setWrapSelectorWheel(false);
				mMgdLNumberPicker.setOnValueChangedListener(valueMgdlChange);

				mgdlCounter = mMgdLNumberPicker.getValue();
				String tempGlucoseValue = mmolCounter1+"."+mmolCounter2;

				double sugerLevelFactor = 18.02;
				int mgdl = (int) Math.round(Double.parseDouble(tempGlucoseValue)* sugerLevelFactor);
				mgdlCounter = mgdl;
				if (mgdl > 630) {
					mMgdLNumberPicker.setValue(630);
					mgdlCounter = 630;
				} else if (mgdl < 20) {
					mMgdLNumberPicker.setValue(20);
					mgdlCounter = 20;
				}

				mMgdLNumberPicker.setValue(mgdl);
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 1.5f);
				layoutParams.setMargins(8, 8, 8, 8);
				mMgdLNumberPicker.setLayoutParams(layoutParams);
				mMgdLMmolNumberPicker.setLayoutParams(layoutParams);
			} else if (newVal == 1
					&& picker.getId() == mMgdLMmolNumberPicker.getId()) {
				// To mmol/L: divides mgdlCounter by 18.02 and formats to one decimal, turning a
				// locale comma into '.'. The text is parsed back and split at '.'. For example 100
				// gives 5.549, "5.5", then 5 and 5; 90 gives 4.994, "5.0", then 5 and 0.
				counter = 2;
				mgdlCounter = mMgdLNumberPicker.getValue();
				mMmolNumberPicker.setVisibility(View.VISIBLE);
				mMmolNumberPicker.setOnValueChangedListener(valueMmolChange);
				mMgdLNumberPicker.setMinValue(1);
				mMgdLNumberPicker.setMaxValue(35);
				mMgdLNumberPicker.setWrapSelectorWheel(false);
				mMgdLNumberPicker.setOnValueChangedListener(valueMgdlChange);

				double sugerLevelFactor = 18.02;

                double mmol = mgdlCounter / sugerLevelFactor;
				String tempMmolVal = decimalFormatMmol.format(mmol);
				if(tempMmolVal.contains(",")) {
					tempMmolVal = decimalFormatMmol.format(mmol).replace(",", ".");
				}


				Double mmolValue = Double.parseDouble(tempMmolVal);
				String value = String.valueOf(mmolValue);
				int indx = value.indexOf(".");
				String mmol1 = value.substring(0,indx);
				String mmol2 = value.substring(indx+1);
				mmolCounter1 = Integer.parseInt(mmol1);
				mmolCounter2 = Integer.parseInt(mmol2);

				mMgdLNumberPicker.setValue(mmolCounter1);
				mMmolNumberPicker.setValue(mmolCounter2);
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 1.0f);
				layoutParams.setMargins(8, 8, 8, 8);
				mMgdLNumberPicker.setLayoutParams(layoutParams);
				mMmolNumberPicker.setLayoutParams(layoutParams);
				mMgdLMmolNumberPicker.setLayoutParams(layoutParams);

			}
		}
	};

	/**
	 * Builds the three-picker glucose dialog, opens it in the display unit with the field's
	 * current value, and on Set writes the chosen value back as text and into strMgdl or strMmol.
	 */
	private void showGlucoseValueDialog() {
		dialog = new Dialog(this,R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.three_number_picker_dialog);
		dialog.getWindow().setLayout(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT); 
		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		mMgdLNumberPicker = (NumberPicker) dialog
				.findViewById(R.id.number_picker1);
		mMmolNumberPicker = (NumberPicker) dialog
				.findViewById(R.id.number_picker2);
		mMgdLMmolNumberPicker = (NumberPicker) dialog
				.findViewById(R.id.text_picker);

		int glucoseValue;
		mMgdLNumberPicker.setMinValue(20);
		mMgdLNumberPicker.setMaxValue(630);
		mMgdLNumberPicker.setWrapSelectorWheel(false);
		mMgdLNumberPicker.setOnValueChangedListener(valueMgdlChange);

		mMmolNumberPicker.setMinValue(0);
		mMmolNumberPicker.setMaxValue(9);
		mMmolNumberPicker.setWrapSelectorWheel(false);
		mMmolNumberPicker.setVisibility(View.GONE);
		mMmolNumberPicker.setOnValueChangedListener(valueMmolChange);

		mMgdLMmolNumberPicker.setMinValue(0);
		mMgdLMmolNumberPicker.setMaxValue(measurementUnit.length - 1);
		mMgdLMmolNumberPicker.setDisplayedValues(measurementUnit);
		mMgdLMmolNumberPicker.setWrapSelectorWheel(false);
		mMgdLMmolNumberPicker.setOnValueChangedListener(valueChange);


		if (Constants.DisplayUnit
				.equalsIgnoreCase("mg_dL")) {
			counter = 1;
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, 1.5f);
			layoutParams.setMargins(8, 8, 8, 8);
			mMgdLNumberPicker.setLayoutParams(layoutParams);
			mMgdLMmolNumberPicker.setLayoutParams(layoutParams);
			// In mg/dl mode the field must be an integer or the Low label; Low starts the picker
			// at 20.
			if (etGlucoseValue.getText()
					.toString()
					.equalsIgnoreCase(
							getString(R.string.Glucose_SugarLevel_Low))) {
				glucoseValue = 20;
				mgdlCounter = 20;
			} else {
				glucoseValue = Integer.parseInt(etGlucoseValue
						.getText().toString());
				mgdlCounter = Integer.parseInt(etGlucoseValue
						.getText().toString());
			}
			mMgdLNumberPicker.setValue(glucoseValue);
			mMgdLMmolNumberPicker.setValue(0);
		} else {
			counter = 2;
			mMmolNumberPicker.setVisibility(View.VISIBLE);
			mMmolNumberPicker.setOnValueChangedListener(valueMmolChange);
			mMgdLNumberPicker.setMinValue(1);
			mMgdLNumberPicker.setMaxValue(35);
			mMgdLNumberPicker.setWrapSelectorWheel(false);
			mMgdLNumberPicker.setOnValueChangedListener(valueMgdlChange);
			// In mmol/L mode the text is split at '.' or ','. The Low label maps to 1.1, and
			// integer text gets tenths digit 1, so "7" opens as 7.1.
			String tempGlucoseValue = etGlucoseValue.getText().toString();
			int no1, no2;
			if(tempGlucoseValue.contains(".")){
				int index = tempGlucoseValue.indexOf(".");
				if(index != -1) {
					no1 = Integer.parseInt(tempGlucoseValue.substring(0, index));
					no2 = Integer.parseInt(tempGlucoseValue.substring(index+1));
					mmolCounter1 = no1;
					mmolCounter2 = no2;
				}
			} else if(tempGlucoseValue.contains(",")) {
				int index = tempGlucoseValue.indexOf(",");
				if(index != -1) {
					no1 = Integer.parseInt(tempGlucoseValue.substring(0, index));
					no2 = Integer.parseInt(tempGlucoseValue.substring(index+1));
					mmolCounter1 = no1;
					mmolCounter2 = no2;
				}
			} else if(tempGlucoseValue.equalsIgnoreCase(getString(R.string.Glucose_SugarLevel_Low))) {
				no1 = 1;
				no2 = 1;
				mmolCounter1 = no1;
				mmolCounter2 = no2;

			}	else {
				no1 = Integer.parseInt(tempGlucoseValue);
				no2 = 1;
				mmolCounter1 = no1;
				mmolCounter2 = no2;
			}

			mMgdLNumberPicker.setValue(mmolCounter1);
			mMmolNumberPicker.setValue(mmolCounter2);
			// In add mode an integer part of 1 resets the tenths digit to 0.
			if ((mMgdLNumberPicker.getValue() == 1)
					&& !isUpdateRecord) {
				mMmolNumberPicker.setValue(0);
			}
			mMgdLMmolNumberPicker.setValue(1);
		}

		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Four cases by display unit and picker unit. mg_dL with the mg picker stores the
				// value. mg_dL with the mmol picker converts with 18.02, so 5.5 becomes 99,
				// clamped to 20 to 630. mmol with the mg picker gives 100/18.02, shown as "5.5".
				// mmol with the mmol picker joins the digits. Only the display-unit string is
				// updated.
				if (Constants.DisplayUnit
						.equalsIgnoreCase("mg_dL")) {
					if (counter == 1) {
						strMgdl = String.valueOf(mMgdLNumberPicker
								.getValue());
						etGlucoseValue.setText(strMgdl);
					} else if (counter == 2) {
						double sugerLevelFactor = 18.02;
						String str = String.valueOf(mMgdLNumberPicker.getValue()) + "."
								+ String.valueOf(mMmolNumberPicker.getValue());

						double mmol = Double.parseDouble(str);
                        int mgdl = (int) Math.round(mmol * sugerLevelFactor);

						if (mgdl > 630) {
							mgdl = 630;
						} else if (mgdl < 20) {
							mgdl = 20;
						}
						strMgdl = String.valueOf(mgdl);
						etGlucoseValue.setText(strMgdl);
					}
				} else {
					if (counter == 1) {
						String str = String.valueOf(mMgdLNumberPicker.getValue());
						int mgdl = Integer.parseInt(str);
						double sugerLevelFactor = 18.02;
						double mmol = mgdl / sugerLevelFactor ;

						strMmol = decimalFormatMmol.format(mmol);
						etGlucoseValue.setText(strMmol);
					} else if (counter == 2) {
						String str = String.valueOf(mMgdLNumberPicker.getValue()) + "."
								+ String.valueOf(mMmolNumberPicker.getValue());
						double mmolVal = Double.parseDouble(str);
						strMmol = decimalFormatMmol.format(mmolVal);
						etGlucoseValue.setText(strMmol);
					}
				}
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
	 * Add-mode defaults: the current date and time in the configured formats, and a fixed default
	 * glucose value in the display unit. A DisplayUnit that is neither mg_dL nor starts with "mm"
	 * leaves the value field and both strings unset.
	 */
	private void setDefaultMeasurementDetails() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				Constants.DATE_FORMAT, Locale.getDefault());
		Date currentDateTime = new Date(System.currentTimeMillis());
		etMeasurementDate.setText(simpleDateFormat
				.format(currentDateTime));

		SimpleDateFormat simpleDateFormat1;
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			// The 24-hour pattern keeps the same trailing space as getExistingMeasurementDetails
			// and onTimeSet.
			simpleDateFormat1 = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		} else {
			simpleDateFormat1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		}
		meridianFormat = getResources().getStringArray(R.array.time_ampm);

		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
		dateFormatSymbols.setAmPmStrings(meridianFormat);
		simpleDateFormat1.setDateFormatSymbols(dateFormatSymbols);

		etMeasurementTime.setText(simpleDateFormat1
				.format(currentDateTime));	
		int mgdl= 110;
		double mmol= 6.1043285238623755;
		

		if (Constants.DisplayUnit
				.equalsIgnoreCase("mg_dL")) {
			strMgdl = String.valueOf(mgdl);
			etGlucoseValue.setText(String.valueOf(mgdl));
		} else if (Constants.DisplayUnit
				.startsWith("mm")) {
			strMmol = decimalFormatMmol.format(mmol);
			etGlucoseValue.setText(decimalFormatMmol
					.format(mmol));
		}
	}

	/**
	 * Refreshes the meridian strings from resources and recreates the data helpers if they are
	 * missing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		if (glucoseDataHelper == null)
			glucoseDataHelper = new GlucoseDataHelper(getApplicationContext());
		if (commonDataHelper == null)
			commonDataHelper = new CommonDataHelper(getApplicationContext());
	}

	/**
	 * A true parameter saves, inserting or updating depending on isUpdateRecord; false deletes.
	 * doInBackground returns the parameter, so onPostExecute knows which path ran.
	 */
	private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// The progress dialog is created once and reused; it cannot be cancelled while the
			// database work runs.
			if (progressDialog == null)
				progressDialog = new ProgressDialog(GlucoseUpdateData.this);
			progressDialog
					.setMessage(getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean param = params[0];
			if (param) {
				if (!isUpdateRecord) {
					try {
						mInsertUpdateCounter = insertRecord();
						Constants.isGlucoseGraphNeedToUpdate = true;
						Constants.UPDATE_GLUCOSE_GUAGE = true;
						Constants.isGlucoseRecordAddedOrUpdated = true;
						// Medication links are written here only for a new record with medication
						// names; edit mode writes them directly in onActivityResult.
						if (etMedicationName.getText().toString().length() != 0) {
							insertMedicationRef();
						}
					} catch (ParseException e) {
						Log.e(TAG,
								"UserOperationTask : Insert Record", e);
						log.error(TAG
								+ " UserOperationTask : Insert Record", e);
					}
				} else if (isUpdateRecord) {
					try {
						mInsertUpdateCounter = updateRecord();
						Constants.isGlucoseGraphNeedToUpdate = true;
						Constants.UPDATE_GLUCOSE_GUAGE = true;
						Constants.isGlucoseRecordAddedOrUpdated = true;
					} catch (ParseException e) {
						Log.e(TAG,
								"UserOperationTask : Update Record", e);
						log.error(TAG
								+ " UserOperationTask : Update Record ", e);
					}
				}
			} else {
				// Deletes the record, its history entry and its medication links, then
				// recalculates averages for the date shown in the form.
				try {
					glucoseDataHelper
							.deleteGlucoseMeasurementRecord(glucoseMeasurementId);

					glucoseDataHelper
							.manageHistory(glucoseMeasurementId);
					glucoseDataHelper
							.deleteMedicationRef(glucoseMeasurementId);

					// Recalculate the averages for the measurement date
					String measuredDate = etMeasurementDate.getText()
							.toString();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							Constants.DATE_FORMAT, Locale.getDefault());
					Date date = simpleDateFormat.parse(measuredDate);
					SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault());
					measuredDate = simpleDateFormat1.format(date);
					glucoseDataHelper.reCalculateAverages(
							Constants.USER_ID, measuredDate,
							measuredDate);

				} catch (Exception e) {
					Log.e(TAG,
							"UserOperationTask : Delete Record", e);
					log.error(TAG
							+ " UserOperationTask : Delete Record ", e);
				}

			}
			return param;
		}

		/**
		 * After a save, a positive count returns "Update" with the form values, the record id and
		 * insertedId, for inserts too. A count of 0 or less shows the duplicate-record message and
		 * keeps the screen open. After a delete, "Delete" is returned with the id.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				if (mInsertUpdateCounter > 0) {
					Intent intent = new Intent();
					intent.putExtra("operation", "Update");
					intent.putExtra("date", etMeasurementDate
							.getText().toString());
					intent.putExtra("time", etMeasurementTime
							.getText().toString());
					intent.putExtra("value", etGlucoseValue.getText()
							.toString());
					intent.putExtra("marking", eatingTimeMarker);
					intent.putExtra("id", glucoseMeasurementId);
					intent.putExtra("insertId", insertedId);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showError(getString(R.string.DuplicateRecord));
				}

			} else {
				Intent intent = new Intent();
				intent.putExtra("operation", "Delete");
				intent.putExtra("id", glucoseMeasurementId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Inserts one link row per entry in medicationData, numbering sources consecutively from the
	 * current maximum (count + x). The measurement id is glucoseMeasurementId in edit mode and
	 * insertedId otherwise, so in add mode it must run after insertRecord.
	 */
	private void insertMedicationRef() {
		int count = glucoseDataHelper.getMedicationRefMaxValue();
		// CreatedDate uses the device time zone, while GlobalTime below is the same pattern in
		// UTC.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
				Locale.US);
		String createdDate = dateFormat.format(new Date());

		SimpleDateFormat formatUTC = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		String globaltime = formatUTC.format(new Date());

		for (int x = 0; x < medicationData.size(); x++) {
			Medication medication = medicationData.get(x);
			ContentValues medicationCV = new ContentValues();
			medicationCV
					.put("MedicationId", medication.getMedicationId());
			if (isUpdateRecord) {
				medicationCV.put("GlucoseMeasurementId",
						glucoseMeasurementId);
			} else {
				medicationCV.put("GlucoseMeasurementId", insertedId);
			}
			String source = Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID + "MMR"
					+ Utilities.getRecordNumber(count + x);
			medicationCV.put("UserId", Constants.USER_ID);
			medicationCV.put("Dose", medication.getDoseValue());
			medicationCV.put("DoseUnit", medication.getDoseUnit());
			medicationCV.put("HowOftenTaken",
					medication.getHowOftenTaken());
			medicationCV.put("CreatedDate", createdDate);
			medicationCV.put("GlobalTime", globaltime);
			medicationCV.put("Revision", 0);
			medicationCV.put("Source", source);
			int insertCnt = glucoseDataHelper
					.insertMedicationRefRecord(medicationCV);
			glucoseDataHelper.manageMedicationRefHistory(insertCnt);
		}
	}

	/**
	 * Request 1009 (add mode) only replaces medicationData and the name text. Request 1010 (edit
	 * mode) does the same, then deletes and re-inserts the record's medication links at once. An
	 * empty result clears the name text.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1009 && resultCode == RESULT_OK) {
			medicationData = (ArrayList<Medication>) data.getExtras()
					.getSerializable("MEDICATION_DATA");
			if (medicationData.size() > 0) {
				medicationData = glucoseDataHelper
						.setMedicationData(medicationData);
				String medicationString = "";
				for (Medication medication : medicationData) {
					medicationString = medicationString
							+ medication.getMedicationName() + ";";
				}
				if (!medicationString.equals("")) {
					medicationString = medicationString.substring(0,
							medicationString.length() - 1);
				}
				etMedicationName.setText(medicationString);
			} else {
				etMedicationName.setText("");
			}
		} else if (requestCode == 1010 && resultCode == RESULT_OK) {
			medicationData = (ArrayList<Medication>) data.getExtras()
					.getSerializable("MEDICATION_DATA");
			if (medicationData.size() > 0) {
				medicationData = glucoseDataHelper
						.setMedicationData(medicationData);
				String medicationString = "";
				for (Medication medication : medicationData) {
					medicationString = medicationString
							+ medication.getMedicationName() + ";";
				}
				if (!medicationString.equals("")) {
					medicationString = medicationString.substring(0,
							medicationString.length() - 1);
				}
				etMedicationName.setText(medicationString);
			} else {
				etMedicationName.setText("");
			}

			glucoseDataHelper.deleteMedicationRef(glucoseMeasurementId);
			insertMedicationRef();
		}
	}

	/**
	 * Marks a new task for the rest of the app whenever this screen closes, by any path.
	 */
	@Override
	public void finish() {
		Constants.IS_NEW_TASK = true;
		super.finish();
	}

	/**
	 * Pads hour and minute to two digits. In 24-hour mode it writes "HH:mm " with the trailing
	 * space the click handler needs. In 12-hour mode 13 becomes "01" with meridianFormat[1], 0
	 * becomes "12" with meridianFormat[0], and 12 stays with meridianFormat[1].
	 */
	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		mHr = "" + hourOfDay;
		mMin = "" + minute;

		if (mHr.length() != 2) {
			mHr = "0" + mHr;
		}
		if (mMin.length() != 2) {
			mMin = "0" + mMin;
		}
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			etMeasurementTime.setText(mHr + ":" + mMin + " ");
		} else {
			mMeridian = "";
			if (hourOfDay > 12) {
				hourOfDay -= 12;
				mMeridian = meridianFormat[1];
			} else if (hourOfDay == 0) {
				hourOfDay += 12;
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
			etMeasurementTime.setText(mHr + ":" + mMin + " " + mMeridian);
		}
	}

	/**
	 * Updates the calendar created when the date field was tapped, writes it back in
	 * Constants.DATE_FORMAT, and restores the locale switched in onClick.
	 */
	@Override
	public void onDateSet(int year, int month, int day) {
		measurementDateCalendar.set(Calendar.YEAR, year);
		measurementDateCalendar.set(Calendar.MONTH, month);
		measurementDateCalendar.set(Calendar.DATE, day);
		etMeasurementDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault())
				.format(measurementDateCalendar.getTime()));
		commonDataHelper.changeLocale(false);
	}

	/**
	 * Restores the locale even when no date was picked.
	 */
	@Override
	public void onDateCancel() {
		commonDataHelper.changeLocale(false);
	}

	/**
	 * Two-picker dialog for one-decimal values: an integer part and a tenths digit, joined as
	 * "6.5" on Set and formatted with the locale-aware format. For the two insulin fields, an
	 * integer part of 0 forces a tenths digit of 1.
	 */
	public void showDialog(int minValue1, int maxValue1, int minValue2, int maxValue2, int no1, int no2, final EditText edTxt) {
		final Dialog dialog = new Dialog(this,R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);



		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);

		final NumberPicker decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);



		numberPicker.setMaxValue(  maxValue1);
		numberPicker.setMinValue(minValue1);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setValue(no1);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


				// When the integer reaches 50, the insulin field resets a tenths digit above 5 to
				// 0, while the long-insulin field sets it to 5.
				if (edTxt.getId() == R.id.edupdate_glucose_value_Insulin) {
					if (newVal == 0) {
						decimalPicker.setValue(1);
					} else if (newVal == 50 && decimalPicker.getValue() > 5) {
						decimalPicker.setValue(0);
					}

				} else if (edTxt.getId() == R.id.edupdate_glucose_value_Insulin_long)
				{
					if (newVal == 0) {
						decimalPicker.setValue(1);
					} else if (newVal == 50 && decimalPicker.getValue() > 5) {
						decimalPicker.setValue(5);
					}
				}

			}
		});

		decimalPicker.setMaxValue(maxValue2);
		decimalPicker.setMinValue(minValue2 );
		decimalPicker.setWrapSelectorWheel(false);
		decimalPicker.setValue(no2);
		decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


				// From the tenths side, both insulin fields keep 0.1 as the lowest value and 50.5
				// as the highest; HbA1c has no limits beyond the picker ranges.
				if (edTxt.getId() == R.id.edupdate_glucose_value_Insulin) {
					if (numberPicker.getValue() == 0 && newVal < 1) {
						decimalPicker.setValue(1);
					}	 else if (numberPicker.getValue() == 50
							&& newVal > 5) {
						decimalPicker.setValue(5);
					}

				} else if (edTxt.getId() == R.id.edupdate_glucose_value_Insulin_long) {
					if (numberPicker.getValue() == 0 && newVal  < 1) {
						decimalPicker.setValue(1);
					}	 else if (numberPicker.getValue() == 50
							&& newVal > 5) {
						decimalPicker.setValue(5);
					}
				}

			}
		});

		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_val = String.valueOf(numberPicker.getValue()) + "."
						+ String.valueOf(decimalPicker.getValue());

				String val= decimalFormat.format(Double.parseDouble(str_val));
				edTxt.setText(val);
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
	 * Single integer-picker dialog. In edit mode it starts at preFetchValue; in add mode it starts
	 * at the field's integer text, or at 1 for an empty bread-unit field. Set writes the integer
	 * back as text.
	 */
	public void showDialog(int minValue, int maxValue, int preFetchValue, final EditText edTxt) {
		final Dialog dialog = new Dialog(this,R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_picker_dialog);
		dialog.getWindow().setLayout(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		final NumberPicker nmber = (NumberPicker) dialog.findViewById(R.id.number_picker);

		nmber.setMaxValue(  maxValue);
		nmber.setMinValue(minValue);
		nmber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        nmber.setWrapSelectorWheel(false);
		if (isUpdateRecord) {
			nmber.setValue(preFetchValue);
		}
		else
		{
			if(edTxt.getText() !=null && !edTxt.getText().toString().equalsIgnoreCase(""))
			{ nmber.setValue(Integer.parseInt(edTxt.getText().toString())); }

			else if(edTxt.equals(etGlucoseValueBreadUnit))
			{
				int value = 1;
				nmber.setValue(value);
			}
		}

		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edTxt.setText(String.valueOf(nmber.getValue()));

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

}
