/*
 * Lets the user add a body-weight measurement by hand, or edit or delete one that is already
 * stored. onCreate reads the intent extras and then fills the form in one of two ways: from the
 * stored row through getData, or with today's date, the current time and a default weight through
 * setDefaultData. The user edits fields through date and time picker fragments and through a
 * two-wheel number picker dialog, and each Set in that dialog also recomputes BMR and AMR. Saving
 * or deleting runs UserOperationTask on a thread pool, which calls insertRecord, updateRecord or
 * the delete steps, then returns a result intent and finishes. Medication choices go out to
 * MedicationInfoList and come back through onActivityResult. Shared fields such as
 * simpleDateFormat, decimalFormat and the stored kg/lb strings link these steps.
 */
package com.obbetia.connect.healthmanager.overview;

import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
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

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The picker fragments call back through the time, date and cancel listener methods below. Each
 * number dialog attaches its own anonymous value listeners, which is why the class-level
 * onValueChange stays empty.
 */
public class GewichtUpdateData extends BaseActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener, OnTimeSetListener, OnDateSetListener, OnDateCancelListener {

	/**
	 * Tag for android.util.Log; each error path logs through both this and the slf4j logger below.
	 */
	private static final String		TAG						= GewichtUpdateData.class.getSimpleName();

	private final Logger				log						= LoggerFactory.getLogger(GewichtUpdateData.class);

	private EditText					etMeasurementDate = null;
	private EditText					etMeasurementTime = null;
	private EditText					etWeight = null;
	private EditText					etBodyfat = null;
	private EditText					etWater = null;
	private EditText					etMuscle = null;
	private EditText					etBmr = null;
	private EditText					etAmr = null;
	private EditText					etComment = null;
	private EditText					etBonemass = null;
	private EditText					etMedicationName = null;
	private TextView					tvWeight = null;
	private TextView					tvBonemass = null;
	private TextView					tvMeasurementDate = null;
	private TextView					tvMeasurementTime = null;
	private TextView					tvMedicationLink = null;
	private TextView					tvManualMeasurement = null;
	private Button						btnUpdate				= null;
	/**
	 * Set to 12 for a PM hour other than 12, and 0 in every other case, before it is passed to
	 * TimePickerFragment as "HourDifference".
	 */
	private int						mHourDifference;
	/**
	 * mHr, mMin and mMeridian hold the parts cut from the time text when the field is clicked, and
	 * onTimeSet rewrites them.
	 */
	private String						mHr;
	private String						mMin;
	private String						mMeridian;
	/**
	 * Pattern "0.0" shows one fractional digit, so 72.456 becomes "72.5". insertRecord and
	 * updateRecord replace this instance with one built from the resource separator and grouping
	 * size 0, and later formatting uses that replacement.
	 */
	private DecimalFormat				decimalFormat			= new DecimalFormat("0.0");
	private ScrollView					scrollView;
	/**
	 * Filled only by a click on the date field; onDateSet sets year, month and day on it, so a
	 * date callback relies on that click having happened first.
	 */
	private Calendar					measurementDateCalendar;
	/**
	 * Taken from the "isUpdatedRecord" extra. It decides edit versus add, whether the delete menu
	 * item shows, which medication request code is used, and the default decimal digit for bone
	 * mass.
	 */
	private boolean					isUpdateRecord			= false;
	private int						scaleMeasurementId;
	/**
	 * Decimal separator text from resources. Its first character is used in the format symbols,
	 * and when it is "," the loaded kg/lb strings get a comma in place of the dot.
	 */
	private String						separator				= null;

	/**
	 * These four strings hold the stored values exactly as shown when the row was loaded.
	 * updateRecord compares field text against them; an unchanged field keeps both stored units
	 * instead of converting one from the other.
	 */
	private String						strWeightKG;
	private String						strWeightLB;
	private String						strBonemassKG;
	private String						strBonemassLB;

	private String						gewichtMeasurementDate	= "";
	private String						gewichtMeasurementTime	= "";
	/**
	 * Reassigned again and again by getData, the time/date parsing in insertRecord and
	 * updateRecord, and insertMedicationRef. The background task uses it too, so each use builds a
	 * fresh pattern just before parsing or formatting.
	 */
	private SimpleDateFormat			simpleDateFormat;
	/**
	 * Set in onCreate for an edit and replaced by onActivityResult. insertMedicationRef iterates
	 * it, so it must be non-null before that runs.
	 */
	private ArrayList<Medication>		medicationData			= null;
	private GewichtDataHelper					gewichtDataHelper		= null;
	private CommonDataHelper			commonDataHelper		= null;

	/**
	 * Created on first use in onPreExecute and reused by later tasks.
	 */
	private ProgressDialog				progressDialog;
	/**
	 * Holds insertRecord's new row id or updateRecord's count of changed rows. onPostExecute
	 * closes the screen after a save only when it is above zero.
	 */
	private int						mInsertUpdateCounter;
	/**
	 * Row id of the last inserted measurement. It is sent back as "insertId" and also serves as
	 * the fallback count when insertRecord fails.
	 */
	private int						insertedId;
	private double						scaleBMI;
	/**
	 * Two entries from the time_ampm array: index 0 is used as the AM text and index 1 as the PM
	 * text, both when parsing the time field and when building it in onTimeSet.
	 */
	private String[]					meridianFormat;
	/**
	 * Becomes true when the "isFromCategory" key is present at all, whatever its value. Saving
	 * then copies the measurement day into Constants.categoryDate.
	 */
	private boolean					isFromCategory			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_gewichtdata);

		Drawable d = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		etMeasurementDate = (EditText) findViewById(R.id.edupdate_gewicht_date);
		etMeasurementTime = (EditText) findViewById(R.id.edupdate_gewicht_time);
		etWeight = (EditText) findViewById(R.id.edupdate_gewicht_weight);
		etBodyfat = (EditText) findViewById(R.id.edupdate_gewicht_bodyfat);
		etWater = (EditText) findViewById(R.id.edupdate_gewicht_water);
		etMuscle = (EditText) findViewById(R.id.edupdate_gewicht_muscler);
		etBmr = (EditText) findViewById(R.id.edupdate_gewicht_bmr);
		etAmr = (EditText) findViewById(R.id.edupdate_gewicht_amr);
		etComment = (EditText) findViewById(R.id.edupdate_gewicht_comment);
		etBonemass = (EditText) findViewById(R.id.edupdate_gewicht_bonemass);
		etMedicationName = (EditText) findViewById(R.id.edupdate_gewicht_medication);
		tvWeight = (TextView) findViewById(R.id.lblWeight);
		tvBonemass = (TextView) findViewById(R.id.lblBonemassWeight);
		tvMeasurementDate = (TextView) findViewById(R.id.txtNewsLetters);
		tvMeasurementTime = (TextView) findViewById(R.id.textView3);
		tvMedicationLink = (TextView) findViewById(R.id.textview_gewicht_medicationlink);
		tvManualMeasurement = (TextView) findViewById(R.id.tv_manual_measurement);
		btnUpdate = (Button) findViewById(R.id.gewicht_update);

		// The medication chooser link is shown as underlined bold text built from HTML.
		String htmlString = "<u><b>" + getString(R.string.Glucose_DataEdit_AddMedications) + "</b></u>";
		tvMedicationLink.setText(Html.fromHtml(htmlString));
		// The medication names field is read-only and filled only from the chooser's result.
		etMedicationName.setEnabled(false);
		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		separator = getResources().getString(R.string.separator);
		gewichtDataHelper = new GewichtDataHelper(getApplicationContext());
		commonDataHelper = new CommonDataHelper(getApplicationContext());

		// Adds a superscript asterisk after the date and time labels to mark them as required;
		// validation enforces date, time and weight.
		tvMeasurementDate.setText(Html.fromHtml(tvMeasurementDate.getText().toString() + "<sup>&nbsp;*</sup>"));
		tvMeasurementTime.setText(Html.fromHtml(tvMeasurementTime.getText().toString() + "<sup>&nbsp;*</sup>"));

		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		scrollView.smoothScrollTo(0, 0);

		// Unit labels follow the global metric setting, and the weight and bone mass fields hold
		// values in that same unit.
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			tvWeight.setText("Kg");
			tvBonemass.setText("Kg");
		}
		else {
			tvWeight.setText("lb");
			tvBonemass.setText("lb");
		}

		etMeasurementDate.requestFocus();

		Intent intent = getIntent();
		// The extras bundle is used without a null check, so callers must always pass extras.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Bundle.getBoolean and getInt return false and 0 for missing keys, so a missing flag
			// means "add", and a missing orientation means portrait.
			isUpdateRecord = bundle.getBoolean("isUpdatedRecord");
			scaleMeasurementId = bundle.getInt("id");

			if (bundle.containsKey("isFromCategory")) {
				isFromCategory = true;
			}
			// Orientation 0 locks to portrait and 1 locks to sensor landscape; any other value
			// leaves the default.
			int orientation = bundle.getInt("orientation");
			if (orientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if (orientation == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}

			if (isUpdateRecord) {
				medicationData = gewichtDataHelper.getMedicationName(scaleMeasurementId);
				String medicationString = "";
				// Joins the linked medication names with ';' separators, for example "A;B;", and
				// then the substring call drops the final ';'.
				for (Medication medication : medicationData) {
					medicationString += medication.getMedicationName() + ";";
				}
				if (!medicationString.equals("")) {
					medicationString = medicationString.substring(0, medicationString.length() - 1);
				}
				etMedicationName.setText(medicationString);
				tvManualMeasurement.setText(getResources().getString(R.string.ScaleDetailVC_EditManualData));
				// getData reads the same "id" extra again and fills every field from the stored
				// row.
				getData();

			}
			else {
				tvManualMeasurement.setText(getResources().getString(R.string.ScaleDetailVC_AddManualData));
				// A ParseException here leaves the fields unfilled and is only logged.
				try {
					setDefaultData();
				} catch (ParseException e) {
					Log.e(TAG, "onCreate()", e);
					log.error("onCreate() - ", e);
				}
			}
		}

		// Click listeners are attached after the fields are filled, so the pickers always start
		// from the shown values.
		etMeasurementDate.setOnClickListener(this);
		etMeasurementTime.setOnClickListener(this);
		etWeight.setOnClickListener(this);
		etBodyfat.setOnClickListener(this);
		etWater.setOnClickListener(this);
		etMuscle.setOnClickListener(this);
		etBonemass.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		tvMedicationLink.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);

		MenuItem deleteMenuItem = menu.findItem(R.id.action_delete_record);
		// Delete is offered only when an existing record is being edited.
		if (isUpdateRecord) {
			deleteMenuItem.setVisible(true);
		}
		else {
			deleteMenuItem.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {

		case R.id.action_delete_record:
			// deleteRecord only shows the confirmation; these flags are set at once, even if the
			// user then answers No.
			deleteRecord();
			Constants.UPDATE_GEWICHT_GUAGE = true;
			Constants.IS_NEW_TASK = true;
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	private void getData() {

		// Reads the same "id" extra that onCreate stored in scaleMeasurementId. An empty result
		// leaves the form blank and the stored strings null.
		Intent intData = getIntent();
		Bundle bundle = intData.getExtras();
		int id = bundle.getInt("id");

		ArrayList<ScaleMeasurement> scaleMeasurementList = gewichtDataHelper.getSelectedMeasurement(id);
		if (scaleMeasurementList != null && scaleMeasurementList.size() > 0) {

			ScaleMeasurement scaleMeasurement = scaleMeasurementList.get(0);
			// The stored date is yyyy-MM-dd and is reformatted to Constants.DATE_FORMAT for
			// display. If parsing fails, the raw stored text is shown instead.
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			gewichtMeasurementDate = scaleMeasurement.getMeasurementDate();

			try {
				Date date = simpleDateFormat.parse(gewichtMeasurementDate);
				simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				gewichtMeasurementDate = simpleDateFormat.format(date);
			} catch (ParseException e) {
				Log.e(TAG, "getData()", e);
				log.error("getData() - ", e);
			}

			gewichtMeasurementTime = scaleMeasurement.getMeasurementTime();
			// The stored time is a full timestamp. The 24-hour pattern ends in a space, so "19:30
			// " gives the time click handler the space it looks for. The 12-hour pattern uses
			// meridianFormat as its AM/PM symbols.
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {

				Date date = simpleDateFormat.parse(gewichtMeasurementTime);
				if (Constants.TIME_FORMAT.equals("24-hours")) {
					simpleDateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
				}
				else {
					simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}
				DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
				symbols.setAmPmStrings(meridianFormat);
				simpleDateFormat.setDateFormatSymbols(symbols);
				gewichtMeasurementTime = simpleDateFormat.format(date);

			} catch (ParseException e) {
				Log.e(TAG, "getData()", e);
				log.error("getData() - ", e);
			}

			// String.valueOf on the stored numbers gives dot-decimal text such as "72.5". This
			// text is kept so updateRecord can tell whether the user changed a value.
			strWeightKG = String.valueOf(scaleMeasurement.getWeightKg());
			strBonemassKG = String.valueOf(scaleMeasurement.getBoneMassKg());

			strWeightLB = String.valueOf(scaleMeasurement.getWeightPound());
			strBonemassLB = String.valueOf(scaleMeasurement.getBoneMassPound());

			// replace(char, char) swaps every '.' for the separator, so "72.5" becomes "72,5" and
			// matches what the picker dialog writes into the fields.
			if (separator.equals(",")) {
				strWeightKG = strWeightKG.replace(strWeightKG.charAt(strWeightKG.indexOf(".")), separator.charAt(0));
				strBonemassKG = strBonemassKG.replace(strBonemassKG.charAt(strBonemassKG.indexOf(".")), separator.charAt(0));
				strWeightLB = strWeightLB.replace(strWeightLB.charAt(strWeightLB.indexOf(".")), separator.charAt(0));
				strBonemassLB = strBonemassLB.replace(strBonemassLB.charAt(strBonemassLB.indexOf(".")), separator.charAt(0));
			}
			Double weight, bonemass;
			// Weight and bone mass are shown in the configured unit, while the kg/lb strings above
			// keep both units.
			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
				weight = (double) scaleMeasurement.getWeightKg();
				bonemass = (double) scaleMeasurement.getBoneMassKg();
			}
			else {
				weight = (double) scaleMeasurement.getWeightPound();
				bonemass = (double) scaleMeasurement.getBoneMassPound();
			}

			Double bodyfatPct = (double) scaleMeasurement.getBodyFatPct();
			Double waterPct = (double) scaleMeasurement.getWaterPct();
			Double musclePct = (double) scaleMeasurement.getMusclePct();
			int bmrKCal = scaleMeasurement.getBMRKCal();
			int amrKCal = scaleMeasurement.getAMRKCal();

			// A stored zero counts as "not measured" and shows an empty field, which insertRecord
			// and updateRecord read back as 0.
			if (waterPct == 0.0) {
				etWater.setText("");
			}
			else {
				etWater.setText("" + decimalFormat.format(waterPct));
			}

			if (musclePct == 0.0) {
				etMuscle.setText("");
			}
			else {
				etMuscle.setText("" + decimalFormat.format(musclePct));
			}
			if (bonemass == 0.0) {
				etBonemass.setText("");
			}
			else {
				etBonemass.setText("" + decimalFormat.format(bonemass));
			}

			// The "%,d" pattern adds locale grouping, so 1650 may show as "1,650".
			if (bmrKCal != 0) {
				etBmr.setText(String.format("%,d", bmrKCal));
			}
			else {
				etBmr.setText("");
			}

			if (amrKCal != 0) {
				etAmr.setText(String.format("%,d", amrKCal));
			}
			else {
				etAmr.setText("");
			}

			if (bodyfatPct == 0.0) {
				etBodyfat.setText("");
			}
			else {
				etBodyfat.setText(decimalFormat.format(bodyfatPct));
			}

			etMeasurementDate.setText(gewichtMeasurementDate);
			etMeasurementTime.setText(gewichtMeasurementTime);
			etWeight.setText(decimalFormat.format(weight));
			etComment.setText(scaleMeasurement.getComment());

			// Rows not added by hand keep their measured values read-only; only date, time,
			// comment and medication stay editable.
			if (scaleMeasurement.getIsAddedManually() == false) {
				etWeight.setEnabled(false);
				etBodyfat.setEnabled(false);
				etWater.setEnabled(false);
				etMuscle.setEnabled(false);
				etBonemass.setEnabled(false);
				etBmr.setEnabled(false);
				etAmr.setEnabled(false);
			}
			else {
				etWeight.setEnabled(true);
				etBodyfat.setEnabled(true);
				etWater.setEnabled(true);
				etMuscle.setEnabled(true);
				etBonemass.setEnabled(true);
				etBmr.setEnabled(true);
				etAmr.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == etMeasurementDate.getId()) {

			// Switches the locale for the date picker. onDateSet and onDateCancel switch it back
			// with false.
			commonDataHelper.changeLocale(true);

			Date date;
			// If the date text does not parse, no picker is shown and the stack trace is only
			// printed.
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT);
			try {
				date = dateFormat.parse(etMeasurementDate.getText().toString());
				measurementDateCalendar = Calendar.getInstance();
				measurementDateCalendar.setTime(date);
				int year = measurementDateCalendar.get(Calendar.YEAR);
				int month = measurementDateCalendar.get(Calendar.MONTH);
				int day = measurementDateCalendar.get(Calendar.DAY_OF_MONTH);

				// Month is passed zero-based, exactly as Calendar.MONTH gives it.
				Bundle dateArgs = new Bundle();
				dateArgs.putInt("Year", year);
				dateArgs.putInt("Month", month);
				dateArgs.putInt("Day", day);

				DialogFragment newDateFragment = new DatePickerFragment();
				newDateFragment.setArguments(dateArgs);
				newDateFragment.show(getFragmentManager(), "datePicker");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if (v.getId() == etMeasurementTime.getId()) {
			// Expects "hh:mm" followed by a space and the AM/PM text. For example "07:30 " +
			// meridianFormat[1] yields hour "07", minute "30" and the PM entry. A 24-hour text
			// such as "19:30 " yields an empty meridian.
			String txtTime = etMeasurementTime.getText().toString();
			int colon = txtTime.indexOf(":");
			int space = txtTime.indexOf(" ");

			mHr = txtTime.substring(0, colon);
			mMin = txtTime.substring((colon + 1), space);
			mMeridian = txtTime.substring(space + 1);

			// The four cases are: PM with hour other than 12 adds 12; 12 PM adds nothing; 12 AM
			// turns the hour into "0"; everything else, including 24-hour text, adds nothing.
			if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
				mHourDifference = 12;
			}
			else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
				mHourDifference = 0;
			}
			else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
				mHourDifference = 0;
				mHr = "" + (Integer.parseInt(mHr) - 12);
			}
			else {
				mHourDifference = 0;
			}

			// Hour and minute are passed as strings; the hour offset goes separately as an int.
			Bundle b = new Bundle();
			b.putString("Hour", mHr);
			b.putString("Minute", mMin);
			b.putInt("HourDifference", mHourDifference);

			DialogFragment newFragment = new TimePickerFragment();
			newFragment.setArguments(b);
			newFragment.show(getFragmentManager(), "timePicker");
		}
		else if (v.getId() == etWeight.getId()) {
			showWeightDialog();
		}
		else if (v.getId() == etBodyfat.getId()) {
			showBodyFatDialog();
		}
		else if (v.getId() == etWater.getId()) {
			showWaterPctDialog();
		}
		else if (v.getId() == etMuscle.getId()) {
			showMusclePctDialog();
		}
		else if (v.getId() == etBonemass.getId()) {
			showBonemassDialog();
		}
		else if (v.getId() == btnUpdate.getId()) {

			// true selects the insert/update branch of UserOperationTask; false is used only by
			// delete.
			if (validation()) {

				new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

				Constants.IS_NEW_TASK = true;
			}
		}
		else if (v.getId() == tvMedicationLink.getId()) {

			// The chooser opens only when medication records exist; otherwise an alert is shown.
			if (gewichtDataHelper.countMedicationRecords() > 0) {
				Constants.IS_NEW_TASK = true;
				Configuration config = getBaseContext().getResources().getConfiguration();
				// An edit passes the current Medication list and uses code 1010, whose result is
				// written to the database at once. An add passes only the joined names and uses
				// code 1009, whose result is stored later by insertMedicationRef.
				if (isUpdateRecord) {
					Intent medicationInfoIntent = new Intent(this, MedicationInfoList.class);
					medicationInfoIntent.putExtra("isUpdateRecord", true);
					medicationInfoIntent.putExtra("MEDICATION_DATA", medicationData);
					medicationInfoIntent.putExtra("orientation", config.orientation);

					startActivityForResult(medicationInfoIntent, 1010); // asking for medication info
				}
				else {
					Intent medicationInfoIntent = new Intent(this, MedicationInfoList.class);
					medicationInfoIntent.putExtra("isUpdateRecord", false);
					medicationInfoIntent.putExtra("MedicationName", etMedicationName.getText().toString());
					medicationInfoIntent.putExtra("orientation", config.orientation);
					startActivityForResult(medicationInfoIntent, 1009); // asking for medication info

				}
			}
			else {
				showError(getResources().getString(R.string.Medicaton_alrt_msg));
			}
		}
	}

	/**
	 * Checks only that date, time and weight are non-empty. Each missing field adds one line under
	 * the required-field heading, and the alert lists all of them at once.
	 */
	private boolean validation() {

		String msg = "";
		boolean isValidate = true;

		int dateLength = etMeasurementDate.getText().length();
		int timeLength = etMeasurementTime.getText().length();
		int weightLength = etWeight.getText().length();

		if (dateLength == 0) {
			msg += getString(R.string.Datalist_lblDate) + "\n";
			isValidate = false;
		}
		if (timeLength == 0) {
			msg += getString(R.string.Scale_DataEdit_Time) + "\n";
			isValidate = false;
		}
		if (weightLength == 0) {
			msg += getString(R.string.Btn_Scale) + "\n";
			isValidate = false;
		}

		if (!isValidate) {
			msg = getString(R.string.Validations_RequireFieldMessage) + "\n" + msg;
			showError(msg);
		}
		return isValidate;
	}

	/**
	 * Plain alert whose single OK button only dismisses it.
	 */
	private void showError(String msg) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	/**
	 * The dialog cannot be cancelled by touching outside it. Yes starts the delete branch of
	 * UserOperationTask and marks the weight views for refresh.
	 */
	private void deleteRecord() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(R.string.DeleteMeasurement_btnDeleteMessage);
		alertDialogBuilder.setMessage(R.string.DeleteMeasurement_lblConfirmationMessage).setCancelable(false)
				.setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

						Constants.isGewichtGraphNeedToUpdate = true;
						Constants.UPDATE_GEWICHT_GUAGE = true;
						Constants.isGewichtRecordAddedOrUpdated = true;
					}

				}).setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}

				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Splits the field at '.' or ',' into whole part and decimal digit, so "42,7" gives 42 and 7.
	 * The fields are written with one fractional digit, so the second value stays within the 0–9
	 * wheel. Whole range is 25–80.
	 */
	private void showMusclePctDialog() {

		String str = etMuscle.getText().toString();
		int hr = 0;
		int meridian = 0;
		if (str.length() != 0) {
			if (str.contains(".")) {
				int dotPos = str.indexOf(".");
				hr = Integer.parseInt(str.substring(0, dotPos));
				meridian = Integer.parseInt(str.substring(dotPos + 1));
			}
			else if (str.contains(",")) {
				int dotPos = str.indexOf(",");
				hr = Integer.parseInt(str.substring(0, dotPos));
				meridian = Integer.parseInt(str.substring(dotPos + 1));
			}
			else {
				hr = Integer.parseInt(str);
			}
			// NumberPicker.setValue clamps a value outside min/max to the nearest bound when
			// wrapping is off, so a value outside the range is shown at that bound.
			showDialog(25, 80, 0, 9, hr, meridian, etMuscle);
		}
		else {
			showDialog(25, 80, 0, 9, 0, 0, etMuscle);
		}
	}

	/**
	 * Same parsing as the muscle dialog, with a whole range of 25–75.
	 */
	private void showWaterPctDialog() {

		String str = etWater.getText().toString();
		int hr = 0;
		int meridian = 0;
		if (str.length() != 0) {
			if (str.contains(".")) {
				int dotPos = str.indexOf(".");
				hr = Integer.parseInt(str.substring(0, dotPos));
				meridian = Integer.parseInt(str.substring(dotPos + 1));
			}
			else if (str.contains(",")) {
				int dotPos = str.indexOf(",");
				hr = Integer.parseInt(str.substring(0, dotPos));
				meridian = Integer.parseInt(str.substring(dotPos + 1));
			}
			else {
				hr = Integer.parseInt(str);
			}
			showDialog(25, 75, 0, 9, hr, meridian, etWater);
		}
		else {
			showDialog(25, 75, 0, 9, 0, 0, etWater);
		}
	}

	/**
	 * Metric uses 5–200 once the field has a value and 25–75 when it is empty. Imperial uses
	 * 11–441 in both cases.
	 */
	private void showWeightDialog() {

		String str = "";
		int hr = 0;
		int meridian = 0;

		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			str = etWeight.getText().toString();
			if (str.length() != 0) {
				if (str.contains(".")) {
					int dotPos = str.indexOf(".");
					hr = Integer.parseInt(str.substring(0, dotPos));
					meridian = Integer.parseInt(str.substring(dotPos + 1));
				}
				else if (str.contains(",")) {
					int dotPos = str.indexOf(",");
					hr = Integer.parseInt(str.substring(0, dotPos));
					meridian = Integer.parseInt(str.substring(dotPos + 1));
				}
				else {
					hr = Integer.parseInt(str);
				}
				showDialog(5, 200, 0, 9, hr, meridian, etWeight);
			}
			else {
				showDialog(25, 75, 0, 9, 0, 0, etWeight);
			}
		}
		else {
			str = etWeight.getText().toString();
			if (str.length() != 0) {
				if (str.contains(".")) {
					int dotPos = str.indexOf(".");
					hr = Integer.parseInt(str.substring(0, dotPos));
					meridian = Integer.parseInt(str.substring(dotPos + 1));
				}
				else if (str.contains(",")) {
					int dotPos = str.indexOf(",");
					hr = Integer.parseInt(str.substring(0, dotPos));
					meridian = Integer.parseInt(str.substring(dotPos + 1));
				}
				else {
					hr = Integer.parseInt(str);
				}
				showDialog(11, 441, 0, 9, hr, meridian, etWeight);
			}
			else {
				showDialog(11, 441, 0, 9, 0, 0, etWeight);
			}
		}
	}

	/**
	 * Imperial bone mass uses 3–46 and metric uses 1–21. showDialog then limits the decimal digit
	 * at both ends of each range.
	 */
	private void showBonemassDialog() {

		String str = "";
		int hr = 0;
		int meridian = 0;

		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			str = etBonemass.getText().toString();
			if (str.length() != 0) {
				if (str.contains(".")) {
					int dotPos = str.indexOf(".");
					hr = Integer.parseInt(str.substring(0, dotPos));
					meridian = Integer.parseInt(str.substring(dotPos + 1));
				}
				else if (str.contains(",")) {
					int dotPos = str.indexOf(",");
					hr = Integer.parseInt(str.substring(0, dotPos));
					meridian = Integer.parseInt(str.substring(dotPos + 1));
				}
				else {
					hr = Integer.parseInt(str);
				}
				showDialog(3, 46, 0, 9, hr, meridian, etBonemass);
			}
			else {
				showDialog(3, 46, 0, 9, 0, 0, etBonemass);
			}
		}
		else {
			str = etBonemass.getText().toString();
			if (str.length() != 0) {
				if (str.contains(".")) {
					int dotPos = str.indexOf(".");
					hr = Integer.parseInt(str.substring(0, dotPos));
					meridian = Integer.parseInt(str.substring(dotPos + 1));
				}
				else if (str.contains(",")) {
					int dotPos = str.indexOf(",");
					hr = Integer.parseInt(str.substring(0, dotPos));
					meridian = Integer.parseInt(str.substring(dotPos + 1));
				}
				else {
					hr = Integer.parseInt(str);
				}
				showDialog(1, 21, 0, 9, hr, meridian, etBonemass);
			}
			else {
				showDialog(1, 21, 0, 9, 0, 0, etBonemass);
			}
		}
	}

	/**
	 * Body fat percent uses a whole range of 3–50.
	 */
	private void showBodyFatDialog() {

		String str = etBodyfat.getText().toString();
		int hr = 0;
		int meridian = 0;
		if (str.length() != 0) {
			if (str.contains(".")) {
				int dotPos = str.indexOf(".");
				hr = Integer.parseInt(str.substring(0, dotPos));
				meridian = Integer.parseInt(str.substring(dotPos + 1));
			}
			else if (str.contains(",")) {
				int dotPos = str.indexOf(",");
				hr = Integer.parseInt(str.substring(0, dotPos));
				meridian = Integer.parseInt(str.substring(dotPos + 1));
			}
			else {
				hr = Integer.parseInt(str);
			}
			showDialog(3, 50, 0, 9, hr, meridian, etBodyfat);
		}
		else {
			showDialog(3, 50, 0, 9, 0, 0, etBodyfat);
		}
	}

	/**
	 * Builds a dialog with a whole-number wheel from hourFrom to hourTo and a single-digit wheel
	 * from meridianFrom to meridianTo. On Set, it writes "whole.digit" into edTxt and recalculates
	 * the energy fields.
	 */
	public void showDialog(int hourFrom, int hourTo, int meridianFrom, int meridianTo, int currHr, int currMer, final EditText edTxt) {

		final Dialog dialog = new Dialog(this, R.style.CustomDialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		final NumberPicker decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

		numberPicker.setMaxValue(hourTo);
		numberPicker.setMinValue(hourFrom);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setValue(currHr);
		// Keeps the combined value inside each field's limits when the whole number changes.
		// Imperial bone mass stays in 3.3–46.5, metric bone mass in 1.5–21.1, and weight, body
		// fat, water and muscle top out at 441.0 or 200.0, 50.0, 75.0 and 80.0.
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {
						if (decimalPicker.getValue() < 3 && newVal == 3)
							decimalPicker.setValue(3);
						else if (decimalPicker.getValue() > 5 && newVal == 46) {
							decimalPicker.setValue(5);
						}
					}
					else if (edTxt.getId() == R.id.edupdate_gewicht_weight) {
						if (newVal == 441) {
							decimalPicker.setValue(0);
						}
					}
				}

				else {
					if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {
						if (decimalPicker.getValue() < 5 && newVal == 1)
							decimalPicker.setValue(5);
						else if (decimalPicker.getValue() > 1 && newVal == 21) {
							decimalPicker.setValue(1);
						}
					}
					else if (edTxt.getId() == R.id.edupdate_gewicht_weight) {
						if (newVal == 200) {
							decimalPicker.setValue(0);
						}
					}
				}
				// These percentage caps apply in both unit systems, after the unit-specific checks
				// above.
				switch (edTxt.getId()) {
				case R.id.edupdate_gewicht_bodyfat:
					if (newVal == 50) {
						decimalPicker.setValue(0);
					}
					break;

				case R.id.edupdate_gewicht_water:
					if (newVal == 75) {
						decimalPicker.setValue(0);
					}
					break;

				case R.id.edupdate_gewicht_muscler:
					if (newVal == 80) {
						decimalPicker.setValue(0);
					}
					break;

				}
			}
		});

		decimalPicker.setMaxValue(meridianTo);
		decimalPicker.setMinValue(meridianFrom);
		decimalPicker.setWrapSelectorWheel(false);

		// A new record starts the bone mass digit at the lowest digit allowed for the bottom whole
		// value (3 imperial, 5 metric). Every other case keeps the field's current digit.
		if (!isUpdateRecord) {
			if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					decimalPicker.setValue(3);
				}
				else {
					decimalPicker.setValue(5);
				}
			}
			else {
				decimalPicker.setValue(currMer);
			}
		}
		else {
			decimalPicker.setValue(currMer);
		}

		// Applies the same limits when only the decimal wheel moves. Here the bone mass bounds
		// test the new digit against the current whole value.
		decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				switch (edTxt.getId()) {
				case R.id.edupdate_gewicht_bodyfat:
					if (numberPicker.getValue() == 50) {
						decimalPicker.setValue(0);
					}
					break;

				case R.id.edupdate_gewicht_water:
					if (numberPicker.getValue() == 75) {
						decimalPicker.setValue(0);
					}
					break;

				case R.id.edupdate_gewicht_muscler:
					if (numberPicker.getValue() == 80) {
						decimalPicker.setValue(0);
					}
					break;

				}
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {
						if (numberPicker.getValue() == 3 && newVal < 3)
							decimalPicker.setValue(3);
						else if (numberPicker.getValue() == 46 && newVal > 5) {
							decimalPicker.setValue(5);
						}
					}
					else if (edTxt.getId() == R.id.edupdate_gewicht_weight) {
						if (numberPicker.getValue() == 441) {
							decimalPicker.setValue(0);
						}
					}
				}
				else {
					if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {
						if (numberPicker.getValue() == 1 && newVal < 5)
							decimalPicker.setValue(5);
						else if (numberPicker.getValue() == 21 && newVal > 1) {
							decimalPicker.setValue(1);
						}
					}
					else if (edTxt.getId() == R.id.edupdate_gewicht_weight) {
						if (numberPicker.getValue() == 200) {
							decimalPicker.setValue(0);
						}
					}
				}
			}
		});

		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The string is built with a '.' whatever the locale so Double.parseDouble accepts
				// it. For example, 72 and 5 give "72.5", which decimalFormat then shows with its
				// separator.
				String str_val = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());
				int bmr, amr;
				double dval = Double.parseDouble(str_val);

				String val = decimalFormat.format(dval);
				edTxt.setText(val);

				try {
					// BMR is always recomputed from the weight field, even when another field was
					// edited. AMR is 0 when there is no current user with a positive uuid.
					bmr = getBMRKCal();
					if (Constants.currentBF800User == null || Constants.currentBF800User.getUuid() <= 0) {
						amr = 0;
					}
					else {
						amr = (int) getAMRCal(bmr);
					}
					etBmr.setText(String.format("%,d", bmr));
					etAmr.setText(String.format("%,d", amr));

				} catch (ParseException e) {
					e.printStackTrace();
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
	}

	private int updateRecord() throws ParseException {

		int count = 0;
		int mAmr = 0;
		String mSource, oldMeasurementDate = "";
		// Reloads the stored row so its source and date are available. If no row comes back,
		// nothing is written, but averages are still recalculated below.
		ArrayList<ScaleMeasurement> scaleMeasurementsList = gewichtDataHelper.getSelectedMeasurement(scaleMeasurementId);
		if (scaleMeasurementsList.size() > 0 && scaleMeasurementsList != null) {

			ScaleMeasurement scaleMeasurement = scaleMeasurementsList.get(0);

			ContentValues gewichtCV = new ContentValues();

			mSource = scaleMeasurement.getSource();
			double mWeightKg, mWeightPound, mWater, mMuscle, mBodyfat, mBonemassKg, mBonemassPound;
			String mMeridian = "";
			int mActivityLevel, mBmr;

			oldMeasurementDate = scaleMeasurement.getMeasurementDate();

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// UpdatedDate uses local time, while GlobalTime is UTC with milliseconds in an
			// ISO-like form.
			String updateDate = simpleDateFormat.format(new Date());

			SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			String globaltime = formatUTC.format(new Date());

			String water = etWater.getText().toString();
			String muscle = etMuscle.getText().toString();
			// Activity grade is fixed at "1" on update, so ActivityGrade is always stored as 1
			// here.
			String level = "1";
			String bonemass = etBonemass.getText().toString();
			String bodyfat = etBodyfat.getText().toString();
			String weight = etWeight.getText().toString();

			String mHour, mMin, mSec;
			Date measuredTime = null;
			DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.getDefault());

			// Rebuilds decimalFormat so parsing matches the field text: with separator ",", "72,5"
			// parses to 72.5. Grouping size 0 keeps large values from being split into groups.
			formatSymbols.setDecimalSeparator(separator.charAt(0));
			decimalFormat = new DecimalFormat("0.0", formatSymbols);
			decimalFormat.setGroupingSize(0);

			// get seconds
			simpleDateFormat = new SimpleDateFormat("ss", Locale.getDefault());
			// The time field shows only hours and minutes, so the current clock second fills in
			// the seconds.
			String currSec = simpleDateFormat.format(new Date());
			// format measurement time
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				measuredTime = simpleDateFormat.parse(etMeasurementTime.getText().toString());
				simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
				mHour = simpleDateFormat.format(measuredTime);
				simpleDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				mMin = simpleDateFormat.format(measuredTime);
			}
			else {
				// The 12-hour field is parsed with meridianFormat as AM/PM symbols. The "a" output
				// below uses the locale's default symbols, which is what the combined pattern
				// parses against.
				simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
				symbols.setAmPmStrings(meridianFormat);
				simpleDateFormat.setDateFormatSymbols(symbols);
				measuredTime = simpleDateFormat.parse(etMeasurementTime.getText().toString());
				simpleDateFormat = new SimpleDateFormat("hh", Locale.getDefault());
				mHour = simpleDateFormat.format(measuredTime);
				simpleDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				mMin = simpleDateFormat.format(measuredTime);
				simpleDateFormat = new SimpleDateFormat("a", Locale.getDefault());
				mMeridian = simpleDateFormat.format(measuredTime);
			}

			// Produces, for example, the date text followed by " 07:30:42 PM". In 24-hour mode the
			// meridian is empty, which leaves a trailing space.
			String gewichtMeasurementDate = etMeasurementDate.getText().toString() + " " + mHour + ":" + mMin + ":" + currSec + " " + mMeridian;
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " HH:mm:ss", Locale.getDefault());
			}
			else {
				simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " hh:mm:ss a", Locale.getDefault());
			}
			measuredTime = null;
			try {
				measuredTime = simpleDateFormat.parse(gewichtMeasurementDate);
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				gewichtMeasurementDate = simpleDateFormat.format(measuredTime);
			} catch (ParseException e) {
				Log.e(TAG, "updateRecords()", e);
				log.error("updateRecords() - ", e);
			}

			// An unchanged weight keeps both stored values. A changed one is parsed and the other
			// unit derived with 2.2046, so 73,0 kg gives 73.0 kg and 160.9358 lb.
			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
				if (!strWeightKG.equals(weight)) {
					mWeightKg = decimalFormat.parse(weight).doubleValue();
					mWeightPound = mWeightKg * 2.2046;
				}
				else {
					mWeightKg = decimalFormat.parse(strWeightKG).doubleValue();
					mWeightPound = decimalFormat.parse(strWeightLB).doubleValue();
				}

				// An empty bone mass becomes 0 in both units, and the >0 checks below then leave
				// those columns out of the values.
				if (bonemass.length() == 0) {
					mBonemassKg = 0.0;
					mBonemassPound = 0.0;
				}
				else {
					if (!strBonemassKG.equals(bonemass)) {
						mBonemassKg = decimalFormat.parse(bonemass).doubleValue();
						mBonemassPound = mBonemassKg * 2.2046;

					}
					else {
						mBonemassKg = decimalFormat.parse(strBonemassKG).doubleValue();
						mBonemassPound = decimalFormat.parse(strBonemassLB).doubleValue();

					}
				}
			}
			else {
				// In imperial mode the weight text is compared with the stored pound string, and
				// kilograms are derived by dividing by 2.2046.
				if (!strWeightLB.equals(weight)) {
					mWeightPound = decimalFormat.parse(weight).doubleValue();
					mWeightKg = mWeightPound / 2.2046;

				}
				else {
					mWeightPound = decimalFormat.parse(strWeightLB).doubleValue();
					mWeightKg = decimalFormat.parse(strWeightKG).doubleValue();
				}

				if (bonemass.length() == 0) {
					mBonemassKg = 0.0;
					mBonemassPound = 0.0;

				}
				else {
					if (!strBonemassKG.equals(bonemass)) {
						mBonemassPound = decimalFormat.parse(bonemass).doubleValue();
						mBonemassKg = mBonemassPound / 2.2046;

					}
					else {
						mBonemassPound = decimalFormat.parse(strBonemassLB).doubleValue();
						mBonemassKg = decimalFormat.parse(strBonemassKG).doubleValue();
					}
				}
			}

			// Empty percentage fields become 0 and are left out of the values by the >0 checks
			// below.
			if (water.length() == 0) {
				mWater = 0.0;
			}
			else {
				mWater = decimalFormat.parse(water).doubleValue();
			}

			if (muscle.length() == 0) {
				mMuscle = 0.0;
			}
			else {
				mMuscle = decimalFormat.parse(muscle).doubleValue();
			}

			if (level.length() == 0) {
				mActivityLevel = 0;
			}
			else {
				mActivityLevel = Integer.parseInt(level);
			}

			if (bodyfat.length() == 0) {
				mBodyfat = 0.0;
			}
			else {
				mBodyfat = decimalFormat.parse(bodyfat).doubleValue();
			}

			// BMI and BMR come from the current form and profile constants. AMR is added only for
			// a current user with a positive uuid; otherwise mAmr stays 0 and AMRKCal is not put.
			scaleBMI = getBMI();
			mBmr = getBMRKCal();
			if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0) {
				mAmr = (int) getAMRCal(mBmr);
			}

			// Keeps the stored source from "SCM" onward and puts the current app/version and
			// device id in front of it.
			String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + mSource.substring(mSource.indexOf("SCM"), mSource.length());

			String dateTime = "";
			// MeasurementDate holds only the day, and MeasurementTime holds the full local
			// timestamp.
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			dateTime = simpleDateFormat.format(measuredTime);
			gewichtCV.put("MeasurementDate", dateTime);

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			dateTime = simpleDateFormat.format(measuredTime);
			gewichtCV.put("MeasurementTime", dateTime);

			gewichtCV.put("UpdatedDate", updateDate);
			
			gewichtCV.put("GlobalTime", globaltime);

			gewichtCV.put("WeightKg", mWeightKg);
			gewichtCV.put("WeightPound", mWeightPound);

			if (mBodyfat > 0.0) {
				gewichtCV.put("BodyFatPct", mBodyfat);
			}

			if (mWater > 0.0) {
				gewichtCV.put("WaterPct", mWater);
			}

			if (mMuscle > 0.0) {
				gewichtCV.put("MusclePct", mMuscle);
			}

			if (mBonemassKg > 0.0) {
				gewichtCV.put("BoneMassKg", mBonemassKg);
			}

			if (mBonemassPound > 0.0) {
				gewichtCV.put("BoneMassPound", mBonemassPound);
			}

			gewichtCV.put("BMI", scaleBMI);
			gewichtCV.put("BMRKCal", mBmr);
			if (mAmr > 0) {
				gewichtCV.put("AMRKCal", mAmr);
			}
			gewichtCV.put("ActivityGrade", mActivityLevel);

			gewichtCV.put("Comment", etComment.getText().toString());
			gewichtCV.put("IncludeInGraph", true);
			gewichtCV.put("IsUpdatedManually", true);
			gewichtCV.put("UpdatedSource", updatedSource);
			gewichtCV.put("Impedance", 0);

			// The helper returns the changed-row count, and a history entry is written only when
			// at least one row changed.
			count = gewichtDataHelper.updateScaleMeasurementRecord(gewichtCV, scaleMeasurementId);
			if (count > 0) {
				gewichtDataHelper.manageHistory(scaleMeasurementId);
			}

		}

		// The averages are recalculated for both the old and the new day, so moving a measurement
		// to another date updates both. The old day is "" when no row was found.
		String newMeasurementDate = etMeasurementDate.getText().toString();
		simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date date = simpleDateFormat.parse(newMeasurementDate);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		newMeasurementDate = simpleDateFormat.format(date);
		if (isFromCategory) {
			Constants.categoryDate = newMeasurementDate;
		}
		gewichtDataHelper.reCalculateAverages(Constants.USER_ID, oldMeasurementDate, newMeasurementDate);

		return count;

	}

	/**
	 * Reads the weight field, turning ',' into '.' for Double.parseDouble, and converts pounds to
	 * kg by dividing by 2.2046. Age is the whole years from Constants.DOB at midnight to now. A
	 * gender other than 1 or 2 gives 0.
	 */
	private int getBMRKCal() throws ParseException {

		double bmr = 0.0;

		String weight = etWeight.getText().toString();
		if (weight.contains(",")) {
			weight = etWeight.getText().toString().replace(",", ".");
		}
		double weightKg;
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			weightKg = Double.parseDouble(weight);
		}
		else {
			weightKg = Double.parseDouble(weight) / 2.2046;
		}

		DateTime _dob = new DateTime(Constants.DOB);
		DateMidnight birthDate = _dob.toDateMidnight();

		DateTime dateTime = new DateTime();
		Years years = Years.yearsBetween(birthDate, dateTime);

		int age = years.getYears();
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			if (Constants.Gender == 1) // For Male Users
			{
				// Male metric case: 80 kg, 180 cm, 40 years gives 66.473 + 1100.08 + 900.594 −
				// 270.2 = 1796.947, which the final cast truncates to 1796.
				bmr = 66.473 + 13.751 * weightKg + 5.0033 * Constants.HeightCM - 6.755 * age;
			}
			else if (Constants.Gender == 2) {
				bmr = 655.0955 + 9.463 * weightKg + 1.8496 * Constants.HeightCM - 4.6756 * age;
			}

		}
		else {
			if (Constants.Gender == 1) // For Male Users
			{
				// The imperial branch works in pounds (2.205 × kg) and inches (cm / 2.54), with
				// its own coefficients.
				double heightInch = Constants.HeightCM / 2.54;
				bmr = 66.473 + 6.23 * (2.205 * weightKg) + 12.7 * heightInch - 6.755 * age;
			}
			else if (Constants.Gender == 2) {
				double heightInch = Constants.HeightCM / 2.54;
				bmr = 655.0955 + 4.35 * (2.205 * weightKg) + 4.7 * heightInch - 4.6756 * age;
			}
		}
		return (int) bmr;
	}

	/**
	 * Scales BMR by a factor for activity levels 1–5. Gender 1 uses 1.15, 1.4, 1.5, 1.85 and 2.1;
	 * every other gender uses 1.15, 1.35, 1.45, 1.7 and 2.0. Any other level yields 0. It reads
	 * Constants.currentBF800User, so callers first make sure it is non-null. Example: 1796 at
	 * level 3 for gender 1 is 2694.
	 */
	private double getAMRCal(int bmr) {

		double amr = 0.0;
		if (Constants.Gender == 1) {
			switch (Constants.currentBF800User.getActivityLevel()) {
			case 1:
				amr = bmr * 1.15f;
				break;
			case 2:
				amr = bmr * 1.4f;
				break;
			case 3:
				amr = bmr * 1.5f;
				break;
			case 4:
				amr = bmr * 1.85f;
				break;
			case 5:
				amr = bmr * 2.1f;
				break;
			}

		}
		else {
			switch (Constants.currentBF800User.getActivityLevel()) {
			case 1:
				amr = bmr * 1.15f;
				break;
			case 2:
				amr = bmr * 1.35f;
				break;
			case 3:
				amr = bmr * 1.45f;
				break;
			case 4:
				amr = bmr * 1.7f;
				break;
			case 5:
				amr = bmr * 2.0f;
				break;
			}
		}
		return amr;
	}

	/**
	 * Builds the new row and returns its id. It follows the same date/time steps as updateRecord,
	 * but takes the activity level from the current user, or 1 when there is none.
	 */
	private int insertRecord() throws ParseException {

		int count = 0;

		try {

			String mMeridian = "";
			ContentValues gewichtCV = new ContentValues();

			// get seconds
			simpleDateFormat = new SimpleDateFormat("ss", Locale.getDefault());
			String currSec = simpleDateFormat.format(new Date());
			// format measurement time
			String mHour, mMin;
			Date measuredTime;
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				measuredTime = simpleDateFormat.parse(etMeasurementTime.getText().toString());
				simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
				mHour = simpleDateFormat.format(measuredTime);
				simpleDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				mMin = simpleDateFormat.format(measuredTime);
			}
			else {
				simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
				symbols.setAmPmStrings(meridianFormat);
				simpleDateFormat.setDateFormatSymbols(symbols);
				measuredTime = simpleDateFormat.parse(etMeasurementTime.getText().toString());
				simpleDateFormat = new SimpleDateFormat("hh", Locale.getDefault());
				mHour = simpleDateFormat.format(measuredTime);
				simpleDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				mMin = simpleDateFormat.format(measuredTime);
				simpleDateFormat = new SimpleDateFormat("a", Locale.getDefault());
				mMeridian = simpleDateFormat.format(measuredTime);
			}

			// set measured date and time
			String gewichtMeasurementDate = etMeasurementDate.getText().toString() + " " + mHour + ":" + mMin + ":" + currSec + " " + mMeridian;
			// convert to date
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " HH:mm:ss", Locale.getDefault());
			}
			else {
				simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " hh:mm:ss a", Locale.getDefault());
			}
			Date date = simpleDateFormat.parse(gewichtMeasurementDate);
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			gewichtMeasurementDate = simpleDateFormat.format(date);

			double mWeightKg, mWeightPound, mWater, mMuscle, mBodyfat, mBonemassKg, mBonemassPound;
			int mActivityLevel, mBmr, mAmr;

			String water = etWater.getText().toString();
			String muscle = etMuscle.getText().toString();
			if (Constants.currentBF800User == null || Constants.currentBF800User.getUuid() <= 0) {
				mActivityLevel = 1;
			}
			else {
				mActivityLevel = Constants.currentBF800User.getActivityLevel();
			}
			String bonemass = etBonemass.getText().toString();
			String weight = etWeight.getText().toString();
			String bodyfat = etBodyfat.getText().toString();

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			// CreatedDate uses local time in the same ISO-like layout as the UTC GlobalTime.
			String createdDate = simpleDateFormat.format(new Date());

			SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

			DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.getDefault());
			formatSymbols.setDecimalSeparator(separator.charAt(0));
			decimalFormat = new DecimalFormat("0.0", formatSymbols);
			decimalFormat.setGroupingSize(0);

			// The helper's current maximum value feeds the record number in the new source, which
			// is made of the app/version and device id, then "SCM", then that number.
			count = gewichtDataHelper.getScaleMeasurementMaxValue();

			String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM" + Utilities.getRecordNumber(count);

			// Weight is entered in the configured unit, and the other unit is derived with 2.2046;
			// for example 50,0 kg gives 110.23 lb.
			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
				mWeightKg = decimalFormat.parse(weight).doubleValue();
				mWeightPound = mWeightKg * 2.2046;

				if (bonemass.length() == 0) {
					mBonemassKg = 0.0;
					mBonemassPound = 0.0;
				}
				else {
					mBonemassKg = decimalFormat.parse(bonemass).doubleValue();
					mBonemassPound = mBonemassKg * 2.2046;
				}
			}
			else {
				decimalFormat.setMaximumFractionDigits(1);
				mWeightPound = decimalFormat.parse(weight).doubleValue();
				mWeightKg = mWeightPound / 2.2046;

				if (bonemass.length() == 0) {
					mBonemassKg = 0.0;
					mBonemassPound = 0.0;
				}
				else {
					mBonemassPound = decimalFormat.parse(bonemass).doubleValue();
					mBonemassKg = mBonemassPound / 2.2046;
				}
			}

			if (water.length() == 0) {
				mWater = 0.0;
			}
			else {
				mWater = decimalFormat.parse(water).doubleValue();
			}

			if (muscle.length() == 0) {
				mMuscle = 0.0;
			}
			else {
				mMuscle = decimalFormat.parse(muscle).doubleValue();
			}

			if (bodyfat.length() == 0) {
				mBodyfat = 0.0;
			}
			else {
				mBodyfat = decimalFormat.parse(bodyfat).doubleValue();
			}

			scaleBMI = getBMI();
			mBmr = getBMRKCal();
			if (Constants.currentBF800User == null || Constants.currentBF800User.getUuid() <= 0) {
				mAmr = 0;
			}
			else {
				mAmr = (int) getAMRCal(mBmr);
			}
			// put and insert values
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			gewichtMeasurementDate = simpleDateFormat.format(date);
			gewichtCV.put("MeasurementDate", gewichtMeasurementDate);

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			gewichtMeasurementDate = simpleDateFormat.format(date);
			
			String globalTime = formatUTC.format(new Date());

			gewichtCV.put("UserId", Constants.USER_ID);
			gewichtCV.put("MeasurementTime", gewichtMeasurementDate);

			gewichtCV.put("WeightKg", mWeightKg);
			gewichtCV.put("WeightPound", mWeightPound);

			if (mBodyfat > 0.0) {
				gewichtCV.put("BodyFatPct", mBodyfat);
			}

			if (mWater > 0.0) {
				gewichtCV.put("WaterPct", mWater);
			}

			if (mMuscle > 0.0) {
				gewichtCV.put("MusclePct", mMuscle);
			}

			if (mBonemassKg > 0.0) {
				gewichtCV.put("BoneMassKg", mBonemassKg);
			}

			if (mBonemassPound > 0.0) {
				gewichtCV.put("BoneMassPound", mBonemassPound);
			}
			gewichtCV.put("BMI", scaleBMI);
			gewichtCV.put("BMRKCal", mBmr);
			// Unlike updateRecord, insert always stores AMRKCal, as 0 when there is no current
			// user.
			gewichtCV.put("AMRKCal", mAmr);
			gewichtCV.put("ActivityGrade", mActivityLevel);
			// A hand-entered row is marked manual, so getData later leaves its values editable.
			gewichtCV.put("IsAddedManually", true);
			gewichtCV.put("IsUpdatedManually", false);
			gewichtCV.put("DeviceId", 0);

			gewichtCV.put("CreatedDate", createdDate);
			
			gewichtCV.put("GlobalTime", globalTime);
			gewichtCV.put("IsDeleted", false);
			gewichtCV.put("IsNewRecord", true);

			gewichtCV.put("Comment", etComment.getText().toString());
			gewichtCV.put("IncludeInGraph", true);
			gewichtCV.put("Source", source);
			gewichtCV.put("Impedance", 0);

			// The helper keeps the new row id in insertedScaleMeasurementRecord. It is kept in
			// insertedId, used for the history entry, and returned as the counter that
			// onPostExecute checks and insertMedicationRef uses.
			gewichtDataHelper.insertScaleMeasurementRecord(gewichtCV);
			count = gewichtDataHelper.insertedScaleMeasurementRecord;
			insertedId = count;
			// insert this record history
			if (insertedId > 0) {
				gewichtDataHelper.manageHistory(insertedId);
			}

		} catch (Exception e) {
			Log.e(TAG, "insertRecords()", e);
			log.error("insertRecords() - ", e);
			// On any failure, the returned count falls back to insertedId, which is 0 unless an
			// earlier save from this screen set it.
			count = insertedId;
		}

		// This runs even when the insert failed. A date that cannot be parsed throws here, and
		// UserOperationTask only logs it.
		String measurementDate = etMeasurementDate.getText().toString();
		simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date date = simpleDateFormat.parse(measurementDate);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		measurementDate = simpleDateFormat.format(date);

		gewichtDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
		if (isFromCategory) {
			Constants.categoryDate = measurementDate;
		}
		return count;
	}

	/**
	 * Metric gives kg / m²; for example, 72.5 kg at 175 cm gives 23.673, which rounds to 23.7.
	 * Imperial gives lb × 703 / in² from feet and inches, and returns 0 when the height is 0.
	 */
	private double getBMI() {

		double bmi = 0.0;
		String weight = etWeight.getText().toString();

		if (weight.contains(",")) {
			weight = etWeight.getText().toString().replace(",", ".");
		}

		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			double heightMeters = Constants.HeightCM / 100.0;
			bmi = Double.parseDouble(weight) / (heightMeters * heightMeters);
		}
		else {

			double heightInches = Constants.HeightFeet * 12 + Constants.HeightInch;

			if (heightInches > 0) {
				bmi = (Double.parseDouble(weight) * 703) / (heightInches * heightInches);
			}
		}

		// Multiplying by 10, rounding and dividing by 10 keeps one decimal place.
		bmi = Math.round(bmi * 10);
		bmi = bmi / 10;

		return bmi;
	}

	/**
	 * The parameter true saves and false deletes. doInBackground returns that same flag, so
	 * onPostExecute knows which result intent to build.
	 */
	private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Show Progress Dialog.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(GewichtUpdateData.this);
			}

			// The progress dialog cannot be cancelled, so the user waits until the database work
			// ends.
			progressDialog.setMessage(getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean param = params[0];
			if (param) {
				if (!isUpdateRecord) {
					// record insert
					try {
						// The global refresh flags are set only if insertRecord returns without
						// throwing. Medication links are added only when names were chosen, using
						// the new id held in mInsertUpdateCounter.
						mInsertUpdateCounter = insertRecord();
						Constants.isGewichtGraphNeedToUpdate = true;
						Constants.UPDATE_GEWICHT_GUAGE = true;
						Constants.isGewichtRecordAddedOrUpdated = true;
						if (etMedicationName.getText().toString().length() > 0) {
							insertMedicationRef();
						}
					} catch (ParseException e) {
						Log.e(TAG, "UserOperationTask : Insert Record", e);
						log.error("UserOperationTask : Insert Record", e);
					}

				}
				else if (isUpdateRecord) {
					try {
						mInsertUpdateCounter = updateRecord();
						Constants.isGewichtGraphNeedToUpdate = true;
						Constants.UPDATE_GEWICHT_GUAGE = true;
						Constants.isGewichtRecordAddedOrUpdated = true;
					} catch (ParseException e) {
						Log.e(TAG, "UserOperationTask : Update Record", e);
						log.error("UserOperationTask : Update Record", e);
					}

				}
			}
			else {
				// record delete
				try {
					// Delete order: remove the row, record history, remove its medication links,
					// then recalculate averages for the date shown in the field.
					gewichtDataHelper.deleteScaleMeasurementRecord(scaleMeasurementId);
					// insert this record history
					gewichtDataHelper.manageHistory(scaleMeasurementId);
					gewichtDataHelper.deleteMedicationRef(scaleMeasurementId);

					String measuredDate = etMeasurementDate.getText().toString();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					Date date = simpleDateFormat.parse(measuredDate);
					simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					measuredDate = simpleDateFormat.format(date);

					gewichtDataHelper.reCalculateAverages(Constants.USER_ID, measuredDate, measuredDate);

				} catch (Exception e) {
					Log.e(TAG, "UserOperationTask : Delete Record " + e);
					log.error(TAG, "UserOperationTask : Delete Record", e);
				}
			}

			return param;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismiss the progress dialog
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (result) {
				if (mInsertUpdateCounter > 0) {
					Intent intent = new Intent();
					intent.putExtra("operation", "Update");
					intent.putExtra("date", etMeasurementDate.getText().toString());
					intent.putExtra("time", etMeasurementTime.getText().toString());
					intent.putExtra("weight", etWeight.getText().toString());
					intent.putExtra("id", scaleMeasurementId);
					intent.putExtra("bmi", scaleBMI);
					intent.putExtra("insertId", insertedId);

					// close activity with result
					setResult(Activity.RESULT_OK, intent);
					finish();

				}
			}
			else {

				// The delete branch always returns RESULT_OK and finishes, even if a delete step
				// threw.
				Intent intent = new Intent();
				intent.putExtra("operation", "Delete");
				intent.putExtra("date", etMeasurementDate.getText().toString());
				intent.putExtra("time", etMeasurementTime.getText().toString());
				intent.putExtra("weight", etWeight.getText().toString());
				intent.putExtra("id", scaleMeasurementId);
				intent.putExtra("insertId", insertedId);
				// close activity with result
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Both leaving by back and any finish mark IS_NEW_TASK.
		Constants.IS_NEW_TASK = true;
		super.onBackPressed();
	}

	@Override
	public void finish() {
		Constants.IS_NEW_TASK = true;
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	private void setDefaultData() throws ParseException {

		// Fills today's date and the current time. The 24-hour pattern keeps the trailing space
		// that the time click handler needs in order to split the text.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date currentDate = new Date(System.currentTimeMillis());
		etMeasurementDate.setText(simpleDateFormat.format(currentDate));

		if (Constants.TIME_FORMAT.equals("24-hours")) {
			simpleDateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		}
		else {
			simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		}

		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		symbols.setAmPmStrings(meridianFormat);
		simpleDateFormat.setDateFormatSymbols(symbols);
		etMeasurementTime.setText(simpleDateFormat.format(currentDate));

		// Uses the helper's user weight when it is positive. Otherwise it uses a 50 kg default,
		// written as 110.23 lb in imperial, so both show as 50.0 or 110.2.
		if (gewichtDataHelper.getUserWeight() <= 0) {
			if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
				etWeight.setText(decimalFormat.format(110.23));
			}
			else {
				etWeight.setText(decimalFormat.format(50.00));
			}
		}
		else {
			etWeight.setText(decimalFormat.format(gewichtDataHelper.getUserWeight()));
		}
		// BMR is shown at once for the default weight; AMR stays empty until a picker value is
		// set.
		etBmr.setText(String.format("%,d", getBMRKCal()));

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the separator and AM/PM texts on each resume, and recreates the helpers if they
		// are null.
		separator = getResources().getString(R.string.separator);
		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		if (gewichtDataHelper == null) {
			gewichtDataHelper = new GewichtDataHelper(getApplicationContext());
		}
		if (commonDataHelper == null) {
			commonDataHelper = new CommonDataHelper(getApplicationContext());
		}
	}

	/**
	 * Writes one medication link per entry in medicationData. Each link points to the edited row
	 * id, or for a new row to the id returned by insertRecord.
	 */
	private void insertMedicationRef() {

		Medication medication = null;
		int maxValue = gewichtDataHelper.getMedicationRefMaxValue();

		Date currentDate = new Date();

		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		// Every link in this batch shares one CreatedDate (local) and one GlobalTime (UTC) taken
		// from the same moment.
		String createdDate = simpleDateFormat.format(currentDate);

		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		String globaltime = formatUTC.format(currentDate);

		for (int x = 0; x < medicationData.size(); x++) {
			medication = medicationData.get(x);

			ContentValues medicationCV = new ContentValues();
			medicationCV.put("MedicationId", medication.getMedicationId());
			if (isUpdateRecord) {
				medicationCV.put("ScaleMeasurementID", scaleMeasurementId);

			}
			else {
				medicationCV.put("ScaleMeasurementID", mInsertUpdateCounter);

			}

			// Adding x to the helper's maximum gives each link in the batch its own record number.
			String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber(maxValue + x);

			medicationCV.put("UserId", Constants.USER_ID);
			medicationCV.put("Dose", medication.getDoseValue());
			medicationCV.put("DoseUnit", medication.getDoseUnit());
			medicationCV.put("HowOftenTaken", medication.getHowOftenTaken());
			medicationCV.put("CreatedDate", createdDate);
			medicationCV.put("GlobalTime", globaltime);
			medicationCV.put("Revision", 0);
			medicationCV.put("Source", source);

			// History is recorded for the value the insert call returned.
			int insertedCount = gewichtDataHelper.insertMedicationRefRecord(medicationCV);
			gewichtDataHelper.manageMedicationRefHistory(insertedCount);
		}
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		mHr = "" + hourOfDay;
		mMin = "" + minute;

		// Pads to two digits, so hour 7 and minute 5 become "07" and "05".
		if ((mHr.length() != 2)) mHr = "0" + mHr;
		if ((mMin.length() != 2)) mMin = "0" + mMin;
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			// The trailing space matches the "HH:mm " layout used elsewhere, so the click handler
			// can still split the text.
			etMeasurementTime.setText(mHr + ":" + mMin + " ");
		}
		else {
			mMeridian = "";
			// Hours 13–23 become 1–11 PM, 0 becomes 12 AM, 12 stays 12 PM, and 1–11 are AM. For
			// example, 19:05 becomes "07:05 " + meridianFormat[1].
			if (hourOfDay > 12) {
				hourOfDay -= 12;
				mMeridian = meridianFormat[1];
			}
			else if (hourOfDay == 0) {
				hourOfDay += 12;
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

			if ((mHr.length() != 2)) mHr = "0" + mHr;
			if ((mMin.length() != 2)) mMin = "0" + mMin;

			etMeasurementTime.setText(mHr + ":" + mMin + " " + mMeridian);
		}
	}

	@Override
	public void onDateSet(int year, int month, int day) {

		// Only the date parts change; the calendar's time fields keep what the date click parsed.
		measurementDateCalendar.set(Calendar.YEAR, year);
		measurementDateCalendar.set(Calendar.MONTH, month);
		measurementDateCalendar.set(Calendar.DATE, day);

		etMeasurementDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(measurementDateCalendar.getTime()));

		// Restores the locale switched in onClick before focus moves on to the time field.
		commonDataHelper.changeLocale(false);

		etMeasurementTime.requestFocus();
	}

	/**
	 * Required by NumberPicker.OnValueChangeListener; the picker dialogs attach their own
	 * listeners.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}

	@Override
	public void onDateCancel() {
		// Cancelling the date picker also restores the locale.
		commonDataHelper.changeLocale(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add flow (code 1009) only keeps the chosen list and shows the names;
		// insertMedicationRef stores them after the new row is saved. An empty list clears the
		// field.
		if (requestCode == 1009) {
			if (resultCode == Activity.RESULT_OK) {

				medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");

				if (medicationData.size() > 0) {
					// The helper's setMedicationData result replaces the returned list before the
					// names are joined.
					medicationData = gewichtDataHelper.setMedicationData(medicationData);

					String medicationString = "";
					for (Medication medication : medicationData) {
						medicationString += medication.getMedicationName() + ";";
					}
					if (!medicationString.equals("")) {
						medicationString = medicationString.substring(0, medicationString.length() - 1);
					}

					etMedicationName.setText(medicationString);
				}
				else {

					etMedicationName.setText("");
				}

			}
		}
		else if (requestCode == 1010) {

			// The edit flow (code 1010) writes at once: it deletes the row's existing links and
			// inserts the new list, even if the user later leaves without pressing update.
			if (resultCode == Activity.RESULT_OK) {

				medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");

				if (medicationData.size() > 0) {
					medicationData = gewichtDataHelper.setMedicationData(medicationData);

					String medicationString = "";
					for (Medication medication : medicationData) {
						medicationString += medication.getMedicationName() + ";";
					}
					if (!medicationString.equals("")) {
						medicationString = medicationString.substring(0, medicationString.length() - 1);
					}

					etMedicationName.setText(medicationString);
				}
				else {
					etMedicationName.setText("");

				}
				// delete previous medication for scaleId
				gewichtDataHelper.deleteMedicationRef(scaleMeasurementId);

				// now add new updated medication to db
				insertMedicationRef();
			}

		}

	}
}
