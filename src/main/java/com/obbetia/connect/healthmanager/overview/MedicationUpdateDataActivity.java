/*
 * Provides the add-or-edit screen for one medication record. It fills three unit spinners from
 * MedicationDataHelper, loads an existing record when the launching intent marks it as an update,
 * and writes the form back as database content values. Strength and dose fields are filtered as
 * the user types so they stay plain decimals with the locale's separator, and one shared
 * decimalFormat both displays and parses them. Saving runs onClick, then validation, then
 * UserOperationTask, which calls insertRecord or updateRecord off the UI thread; the delete menu
 * item confirms first and runs the same task with false. onPostExecute returns a result Intent and
 * finishes, or shows an alert when no row was written.
 */
package com.obbetia.connect.healthmanager.overview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.util.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is use to implement add medication screen which is use to add new medication details as per user requirement
 */
public class MedicationUpdateDataActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private static final String TAG = MedicationUpdateDataActivity.class.getSimpleName();
	private EditText etMedicationName;
	private EditText etStrength;
	private EditText etDose;
	private EditText etHowOftenTaken;
	private EditText etReasonTaking;
	private EditText etComment;
	private Button btnUpdate;
	private TextView tvAddMedication;
	private TextView tvMedicationName;

	private Spinner spinnerStrength;
	private Spinner spinnerDose;
	private Spinner spinnerHowOftenTaken;

	/**
	 * Each raw array from MedicationDataHelper is copied into a list with a blank entry at index
	 * 0. A spinner's display list and its value list therefore share positions: position p in the
	 * spinner names the same entry as position p in the matching value list.
	 */
	private String[] strengthUnit;
	private List<String> strengthUnitList;
	private String[] strengthValue;
	private List<String> strengthValueList;

	private String[] doseUnit;
	private List<String> doseUnitList;
	private String[] doseValue;
	private List<String> doseValueList;

	private String[] howTakenUnit;
	private List<String> howTakenUnitList;
	private String[] howTakenValue;
	private List<String> howTakenValueList;

	/**
	 * Stored values of the current spinner choices, written into the record on save. Choosing the
	 * blank first entry sets them to an empty string, and getData presets them from the loaded
	 * record.
	 */
	private String mStrengthUnit;
	private String mDoseUnit;
	private String mHowOftenTaken;

	/**
	 * Result of insertRecord or updateRecord, read by onPostExecute; above 0 means a row was
	 * written.
	 */
	private int mInsertUpdateCount;
	private DecimalFormat decimalFormat = null;
	private Locale mLocale;
	private Pattern mPattern;
	private Matcher mMatcher;
	private MedicationDataHelper medicationDataHelper = null;
	/**
	 * Set from the intent's isUpdatedRecord extra; it selects edit or add for the title, the
	 * delete menu item and the background task.
	 */
	private boolean isUpdateRecord = false;
	/**
	 * Read from the intent extra in onCreate: 0 requests portrait, 1 requests sensor landscape,
	 * and any other value leaves orientation unrequested.
	 */
	private int orientation = 1;

	private int medicationId;
	/**
	 * Id returned by insertMedicationRecord; it stays 0 in edit mode and is sent back in the
	 * result Intent either way.
	 */
	private int insertId;
	private String separator = "";
	/**
	 * Name loaded by getData, passed to updateMedicationRecord together with the new values.
	 */
	private String oldName = "";

	private final Logger log = LoggerFactory.getLogger(MedicationUpdateDataActivity.class);

	/**
	 * Both patterns accept an empty string, digits, and at most one separator with optional digits
	 * on either side, so "12.", ".5" and "" match while "1.2.3" does not.
	 */
	private String regxEnglish = "^\\d*\\.?\\d*$";
	private String regxGerman = "^\\d*\\,?\\d*$";
	/**
	 * Created lazily by the first UserOperationTask and reused by later runs on this screen.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_medicationdata);
		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		// Initialize DecimalFormat
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		// Only the first character of this resource string becomes the decimal separator.
		separator=getResources().getString(R.string.separator);
		dfs.setDecimalSeparator(separator.charAt(0));
		// "#.##" keeps at most two fractional digits and uses the separator from resources. For
		// example, 12.5 formats as "12,5" when the separator is ','. The same instance parses the
		// fields back, so display and parsing must agree on the separator.
		decimalFormat = new DecimalFormat("#.##", dfs);
		// With grouping size 0 no thousands separators are emitted, so 1234.5 formats as "1234,5"
		// with a ',' separator, which the input patterns accept.
		decimalFormat.setGroupingSize(0);
		medicationDataHelper = new MedicationDataHelper(this);

		etMedicationName = (EditText) findViewById(R.id.edupdate_medication_name);
		etStrength = (EditText) findViewById(R.id.edupdate_medication_strenght1);
		etDose = (EditText) findViewById(R.id.edupdate_medication_dose1);
		etHowOftenTaken = (EditText) findViewById(R.id.edupdate_medication_how_oftentaken);
		etReasonTaking = (EditText) findViewById(R.id.edupdate_medication_reason_taking);
		etComment = (EditText) findViewById(R.id.edupdate_medication_comment);
		tvAddMedication = (TextView) findViewById(R.id.tv_add_medication);
		tvMedicationName = (TextView) findViewById(R.id.txtNewsLetters);
		spinnerStrength = (Spinner) findViewById(R.id.medication_spinner);
		spinnerDose = (Spinner) findViewById(R.id.medication_dose2spinner);
		spinnerHowOftenTaken = (Spinner) findViewById(R.id.medication_howtakenspinner);
		btnUpdate = (Button) findViewById(R.id.btn_medication_update);
		// Appends a superscript asterisk to the label's existing text, marking the name as the one
		// field validation always requires.
		tvMedicationName.setText(Html.fromHtml(tvMedicationName.getText().toString() + "<sup>&nbsp;*</sup>"));

		// Only strength and dose get the input filter in afterTextChanged; the other fields take
		// free text.
		etStrength.addTextChangedListener(this);
		etDose.addTextChangedListener(this);

		// Same "en" substring test as afterTextChanged, so the accepted separator and the
		// automatic dot replacement always agree.
		mLocale = getResources().getConfiguration().locale;
		if (mLocale.toString().contains("en")) {
			mPattern = Pattern.compile(regxEnglish);
		} else {
			mPattern = Pattern.compile(regxGerman);
		}
		// Must run before the adapters below, since they bind the lists it builds, and before
		// getData, which searches those lists.
		setSpinnerData();
		ArrayAdapter<String> strengthAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, strengthUnitList);
		spinnerStrength.setAdapter(strengthAdapter);

		spinnerStrength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position maps straight into the value list because both lists carry the same
				// blank head.
				mStrengthUnit = strengthValueList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter<String> doseUnitAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, doseUnitList);
		spinnerDose.setAdapter(doseUnitAdapter);

		spinnerDose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mDoseUnit = doseValueList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter<String> HowOftenAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, howTakenUnitList);
		spinnerHowOftenTaken.setAdapter(HowOftenAdapter);
		spinnerHowOftenTaken.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mHowOftenTaken = howTakenValueList.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Intent intentData = getIntent();
		if (intentData != null) {
			Bundle bundle = intentData.getExtras();
			// Bundle.getInt returns 0 for a missing key, so an intent without this extra gets
			// portrait.
			orientation = bundle.getInt("orientation");
			if (orientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			isUpdateRecord = bundle.getBoolean("isUpdatedRecord");
			medicationId = bundle.getInt("id");
			// Edit mode loads the stored record into the form; add mode leaves every field empty
			// and the spinners on their blank entry.
			if (bundle.getBoolean("isUpdatedRecord")) {
				tvAddMedication.setText(getResources().getString(R.string.Medication_EditMedication));
				getData();
			} else {
				tvAddMedication.setText(getResources().getString(R.string.Medication_AddMedication));
			}

		}

		btnUpdate.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);
		// Menu is built after onCreate, so isUpdateRecord is already known; delete is only offered
		// for an existing record.
		MenuItem item = menu.findItem(R.id.action_delete_record);
		if (isUpdateRecord) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case R.id.action_delete_record:
			// deleteRecord only shows a confirmation; the actual deletion runs later from that
			// dialog's Yes button.
			deleteRecord();
			Constants.IS_NEW_TASK = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;

		}

		return result;
	}

	/**
	 * Builds the six lists from the helper's arrays, each with "" inserted at index 0 and the
	 * array entries after it. For example, a raw array {"A", "B"} becomes ["", "A", "B"], so
	 * spinner position 2 selects "B".
	 */
	private void setSpinnerData() {
		strengthUnit = medicationDataHelper.getStrengthUnit();
		strengthValue = medicationDataHelper.getStrengthValue();

		doseUnit = medicationDataHelper.getDoseUnit();
		doseValue = medicationDataHelper.getDoseValue();

		howTakenUnit = medicationDataHelper.getHowTakenUnit();
		howTakenValue = medicationDataHelper.getHowTakenValue();

		int num = 1;
		strengthUnitList = new ArrayList<String>();
		strengthUnitList.add(0, "");
		for (int i = 0; i < strengthUnit.length; i++) {
			strengthUnitList.add(num, strengthUnit[i]);
			num++;
		}

		num = 1;
		strengthValueList = new ArrayList<String>();
		strengthValueList.add(0, "");
		for (int i = 0; i < strengthValue.length; i++) {
			strengthValueList.add(num, strengthValue[i]);
			num++;
		}

		num = 1;
		doseUnitList = new ArrayList<String>();
		doseUnitList.add(0, "");
		for (int i = 0; i < doseUnit.length; i++) {
			doseUnitList.add(num, doseUnit[i]);
			num++;
		}

		num = 1;
		doseValueList = new ArrayList<String>();
		doseValueList.add(0, "");
		for (int i = 0; i < doseValue.length; i++) {
			doseValueList.add(num, doseValue[i]);
			num++;
		}

		num = 1;
		howTakenUnitList = new ArrayList<String>();
		howTakenUnitList.add(0, "");
		for (int i = 0; i < howTakenUnit.length; i++) {
			howTakenUnitList.add(num, howTakenUnit[i]);
			num++;
		}

		num = 1;
		howTakenValueList = new ArrayList<String>();
		howTakenValueList.add(0, "");
		for (int i = 0; i < howTakenValue.length; i++) {
			howTakenValueList.add(num, howTakenValue[i]);
			num++;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Non-English locales use a comma as decimal separator
		if (!mLocale.toString().contains("en")) {
			if (s.toString().contains(".")) {
				// Editable.replace notifies this watcher again, so the method re-enters with the
				// new text. The '.' becomes ',' wherever it stands. For example, typing "1."
				// yields "1,".
				int dotIndex = s.toString().indexOf('.');
				s.replace(dotIndex, dotIndex + 1, ",");
			}
		}

		// Drop the last typed character if the text is no longer a valid number
		mMatcher = mPattern.matcher(s.toString());
		// An empty field matches the pattern, so this removal never runs on zero-length text.
		if (!mMatcher.find()) {
			s.replace(s.length() - 1, s.length(), "");
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnUpdate.getId()) {
			// No save starts while any required pair is incomplete; validation has already shown
			// the alert.
			if (validation()) {
				Constants.IS_NEW_TASK = true;
				new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

			}
		}

	}

	/**
	 * Fills the form from the record with medicationId. Each stored unit value is turned into its
	 * display text by getSelectedMedicationData(String), then looked up in the matching unit list;
	 * the index variable is reused for all three spinners and falls back to 0, the blank entry,
	 * when no match is found.
	 */
	private void getData() {
		int howOftenTaken;
		double strength = 0;
		double dose = 0;
		String medicationName;
		ArrayList<Medication> listMedication = medicationDataHelper.getSelectedMedicationData(medicationId, false);
		if (listMedication != null) {
			if (listMedication.size() > 0) {
				Medication medication = listMedication.get(0);
				medicationName = medication.getMedicationName();
				strength = medication.getStrength();
				mStrengthUnit = medication.getStrengthUnit();
				dose = medication.getDoseValue();
				mDoseUnit = medication.getDoseUnit();
				mHowOftenTaken = medication.getHowTaken();
				oldName = medicationName;
				etMedicationName.setText(medicationName);
				// A stored 0 shows as an empty field, matching the save path, which stores an
				// empty field as 0.
				if (strength == 0) {
					etStrength.setText("");
				} else {
					// Uses the same decimalFormat as the save path, so 12.5 shows as "12,5" with a
					// ',' separator and parses back to 12.5.
					etStrength.setText(decimalFormat.format(strength) + "");
				}
				String strengthValue = medicationDataHelper.getSelectedMedicationData(mStrengthUnit);

				howOftenTaken = 0;
				for (int j = 0; j < strengthUnitList.size(); j++) {
					if (strengthUnitList.get(j).equals(strengthValue)) {
						howOftenTaken = j;
						break;
					}

				}
				spinnerStrength.setSelection(howOftenTaken, true);
				String howOftenTaken1 = medicationDataHelper.getSelectedMedicationData(mHowOftenTaken);
				howOftenTaken = 0;
				for (int i = 0; i < howTakenUnitList.size(); i++) {
					if (howTakenUnitList.get(i).equals(howOftenTaken1)) {
						howOftenTaken = i;
						break;
					}

				}
				spinnerHowOftenTaken.setSelection(howOftenTaken, true);
				String doseUnit = medicationDataHelper.getSelectedMedicationData(mDoseUnit);
				howOftenTaken = 0;
				for (int i = 0; i < doseUnitList.size(); i++) {
					if (doseUnitList.get(i).equals(doseUnit)) {
						howOftenTaken = i;
						break;
					}

				}
				spinnerDose.setSelection(howOftenTaken, true);
				if (dose == 0) {
					etDose.setText("");
				} else {
					etDose.setText(decimalFormat.format(dose) + "");
				}
				etHowOftenTaken.setText(medication.getHowOftenTaken());
				etReasonTaking.setText(medication.getReasonForTaking());
				etComment.setText(medication.getNote());
			}
		}

	}

	/**
	 * Requires a non-blank name and enforces that each value field and its unit spinner are filled
	 * together or left empty together. For example, strength "5" with the blank unit, or a chosen
	 * unit with an empty strength, both add the Strength line. All missing items are collected
	 * into one message before a single alert is shown.
	 */
	private boolean validation() {
		String medicationName = etMedicationName.getText().toString();
		String strength = etStrength.getText().toString();
		String strengthName = spinnerStrength.getSelectedItem().toString();
		String dose = etDose.getText().toString();
		String doseName = spinnerDose.getSelectedItem().toString();
		String message = getString(R.string.Validations_RequireFieldMessage);
		boolean isValidate = true;
		if (medicationName.trim().length() == 0) {
			message = message + "\n" + getString(R.string.title_Medication);
			isValidate = false;
		}

		if (strength.length() >= 1 && strengthName.length() == 0) {
			message = message + "\n" + getString(R.string.Medication_DataEdit_Strength);
			isValidate = false;

		}
		if (strengthName.length() >= 1 && strength.length() == 0) {
			message = message + "\n" + getString(R.string.Medication_DataEdit_Strength);
			// Focus moves only when the number is missing; a missing unit leaves focus where it
			// was.
			etStrength.requestFocus();
			isValidate = false;

		}
		if (dose.length() >= 1 && doseName.length() == 0) {
			message = message + "\n" + getString(R.string.Medication_DataEdit_Dose);
			isValidate = false;
		}
		if (doseName.length() >= 1 && dose.length() == 0) {
			message = message + "\n" + getString(R.string.Medication_DataEdit_Dose);
			etDose.requestFocus();
			isValidate = false;

		}
		if (!isValidate) {
			showError(message);
		}

		return isValidate;
	}

	/**
	 * Shows an alert dialog with the given message.
	 */
	private void showError(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Writes the form over the record with medicationId and returns the helper's update count. Any
	 * exception, such as text decimalFormat cannot parse, is logged and the method returns 0.
	 */
	private int updateRecord() {
		int update = 0;
		Date current = new Date();
		// One instant is formatted twice: first in the default time zone for UpdatedDate, then in
		// UTC for GlobalTime. At 14:00 local time in a zone two hours ahead of UTC, the time parts
		// read 14:00:00 and 12:00:00.
		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		final String updatedDate = formatUTC.format(current);

		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		final String globaltime = formatUTC.format(current);
		try {
			Number numberStrength = null;
			double strength = 0;
			String value = etStrength.getText().toString();
			if (value.length() == 0) {
				strength = 0.0;
			} else {
				// DecimalFormat.parse reads the leading number and stops at the first character it
				// cannot use, so "1," left by the input filter parses as 1.
				numberStrength = decimalFormat.parse(etStrength.getText().toString());
				strength = numberStrength.doubleValue();
			}

			Number numberDose = null;
			double dose = 0.0;
			String doseValue = etDose.getText().toString();
			if (doseValue.length() == 0) {
				dose = 0.0;
			} else {
				numberDose = decimalFormat.parse(etDose.getText().toString());
				dose = numberDose.doubleValue();
			}

			// The record is read again here to get its current Source value for UpdatedSource.
			ArrayList<Medication> listMedication = medicationDataHelper.getSelectedMedicationData(medicationId, false);
			if (listMedication != null) {
				if (listMedication.size() > 0) {
					String source;
					Medication medication = listMedication.get(0);
					source = medication.getSource();
					// Keeps the stored source from its first "MED" to the end and puts the current
					// app type, version and device id in front. If "MED" is absent, indexOf
					// returns -1, substring throws, and the catch below leaves the count at 0.
					source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("MED"), source.length());
					ContentValues updateContentValues = new ContentValues();
					updateContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
					updateContentValues.put("MedicationName", etMedicationName.getText().toString().trim());
					updateContentValues.put("Strength", strength);
					updateContentValues.put("StrengthUnit", mStrengthUnit);
					updateContentValues.put("Dose", dose);
					updateContentValues.put("DoseUnit", mDoseUnit);
					updateContentValues.put("HowTaken", mHowOftenTaken);
					updateContentValues.put("HowOftenTaken", etHowOftenTaken.getText().toString());
					updateContentValues.put("ReasonForTaking", etReasonTaking.getText().toString());
					updateContentValues.put("Note", etComment.getText().toString());
					updateContentValues.put("UpdatedDate", updatedDate);
					updateContentValues.put("GlobalTime", globaltime);
					updateContentValues.put("UpdatedSource", source);

					// History is recorded only after at least one row was updated.
					update = medicationDataHelper.updateMedicationRecord(medicationId, updateContentValues, oldName);
					if (update > 0) {
						medicationDataHelper.manageHistory(medicationId);
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "updateRecord()", e);
			log.error("updateRecord() - ",e);
		}
		return update;
	}

	/**
	 * Builds a new record from the form and returns the helper's insert result, which also becomes
	 * insertId. It uses the same number parsing and local and UTC timestamps as updateRecord; any
	 * exception is logged and the current count is returned.
	 */
	private int insertRecord() {
		int count = 0;
		Date current = new Date();

		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		String createdDate = formatUTC.format(current);

		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		String globaltime = formatUTC.format(current);

		try {
			Number numberStrength = null;
			double strength = 0;
			String value = etStrength.getText().toString();
			if (value.length() == 0) {
				strength = 0.0;
			} else {
				numberStrength = decimalFormat.parse(etStrength.getText().toString());
				strength = numberStrength.doubleValue();
			}

			Number numberDose = null;
			double dose = 0.0;
			String doseValue = etDose.getText().toString();
			if (doseValue.length() == 0) {
				dose = 0.0;
			} else {
				numberDose = decimalFormat.parse(etDose.getText().toString());
				dose = numberDose.doubleValue();
			}

			// The helper's max value is only used to build the Source string; count is overwritten
			// by the insert result below.
			count = medicationDataHelper.getMedicationMaxValue();
			String source = "";
			source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MED" + Utilities.getRecordNumber(count);
			ContentValues insertContentValues = new ContentValues();
			insertContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
			insertContentValues.put("MedicationName", etMedicationName.getText().toString().trim());
			insertContentValues.put("Strength", strength);
			insertContentValues.put("StrengthUnit", mStrengthUnit);
			insertContentValues.put("Dose", dose);
			insertContentValues.put("DoseUnit", mDoseUnit);
			insertContentValues.put("HowTaken", mHowOftenTaken);
			insertContentValues.put("HowOftenTaken", etHowOftenTaken.getText().toString());
			insertContentValues.put("ReasonForTaking", etReasonTaking.getText().toString());
			insertContentValues.put("Note", etComment.getText().toString());
			insertContentValues.put("IsDeleted", false);
			insertContentValues.put("IsNewRecord", true);
			insertContentValues.put("CreatedDate", createdDate);
			insertContentValues.put("GlobalTime", globaltime);
			insertContentValues.put("Source", source);
			// onPostExecute treats a result of 0 as a duplicate and shows that alert.
			count = medicationDataHelper.insertMedicationRecord(insertContentValues);
			insertId = count;
			if (count > 0) {
				medicationDataHelper.manageHistory(insertId);
			}
		} catch (Exception e) {
			Log.e(TAG, "insertRecord()", e);
			log.error("insertRecord() - ", e);
		}
		return count;

	}

	/**
	 * Asks for confirmation before deleting; Cancel leaves the record untouched and the screen
	 * open.
	 */
	private void deleteRecord() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle(R.string.DeleteMedication_btnDeleteMessage);
		alertDialogBuilder.setMessage(R.string.DeleteMedication_lblConfirmationMessage).setCancelable(false).setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// false selects the delete branch of UserOperationTask. The added-or-updated flag
				// is set right away on the UI thread, before the background delete has run.
				new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
				Constants.isMedicationRecordAddedOrUpdated = true;

			}
		}).setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so every finish() call on this screen, including those from
		// onPostExecute, leaves the flag true.
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * Async task perform add/update/delete data
	 */
	private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {
		/**
		 * Runs on the UI thread before doInBackground; the non-cancelable dialog keeps the form
		 * from being used while the database work runs.
		 */
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(MedicationUpdateDataActivity.this);
			}
			progressDialog.setMessage(getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// true means save (insert or update chosen by isUpdateRecord); false means delete
			// medicationId.
			boolean isInsertUpdateRecord = params[0];
			if (isInsertUpdateRecord) {
				try {
					if (!isUpdateRecord) {
						mInsertUpdateCount = insertRecord();
						// The flag is set once the call returns, even when the returned count is
						// 0.
						Constants.isMedicationRecordAddedOrUpdated = true;
					} else if (isUpdateRecord) {
						mInsertUpdateCount = updateRecord();
						Constants.isMedicationRecordAddedOrUpdated = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "UserOperationTask : Insert/Update Record", e);
					log.error("UserOperationTask : Insert/Update Record", e);

				}
			}

			else {
				// The outcome of the delete calls is not checked; any exception is logged and
				// onPostExecute still finishes with a Delete result.
				try {
					medicationDataHelper.deleteMedicationRecord(medicationId);
					medicationDataHelper.manageHistory(medicationId);
					medicationDataHelper.deleteMedicationRecord(medicationId);

				} catch (Exception e) {
					Log.e(TAG, "UserOperationTask : Delete Record", e);
					log.error("UserOperationTask : Delete Record", e);
				}

			}
			// Returning the input flag tells onPostExecute which branch ran.
			return isInsertUpdateRecord;
		}

		@Override
		protected void onPostExecute(Boolean isInsertUpdate) {
			// The dialog always exists here because onPreExecute created it.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isInsertUpdate) {
				// Both insert and update report operation "Update", with id (0 in add mode) and
				// insertId (0 in edit mode). A negative count matches neither branch, so the
				// screen stays open with no message.
				if (mInsertUpdateCount > 0) {
					Intent intentInsertUpdate = new Intent();
					intentInsertUpdate.putExtra("operation", "Update");
					intentInsertUpdate.putExtra("id", medicationId);
					intentInsertUpdate.putExtra("insertId", insertId);
					setResult(RESULT_OK, intentInsertUpdate);
					finish();
				} else if (mInsertUpdateCount == 0) {
					// Uses the duplicate message for any zero result, including exceptions caught
					// in insertRecord or updateRecord.
					showError(getString(R.string.DuplicateMedicationRecord));
				}
			} else {
				// Delete always returns RESULT_OK and closes the screen, regardless of what the
				// helper did.
				Intent intentInsertUpdate = new Intent();
				intentInsertUpdate.putExtra("operation", "Delete");
				intentInsertUpdate.putExtra("id", medicationId);
				intentInsertUpdate.putExtra("insertId", insertId);
				setResult(RESULT_OK, intentInsertUpdate);
				finish();

			}

		}

	}

}
