/*
 * Lets the user mark which of their stored medications were taken at a chosen date and time, and
 * also opens other measurement entry screens. onCreate builds a list whose header holds the date
 * and time fields plus the measurement shortcuts, whose footer holds the save button, and whose
 * rows come from the Medication table. Tapping a row toggles its checked flag. Picker dialogs
 * write their results back into the two text fields. On save, those fields are parsed into
 * stringDateInsert and stringTimeInsert, and then saveMedications inserts one taken record per
 * checked row through insertRecord. meridianFormat, filled by setDefaultValues, is shared by every
 * 12-hour parse and format, so it must be loaded before any of them run.
 */
package com.obbetia.connect.healthmanager.diary;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.overview.ActivityUpdateData;
import com.obbetia.connect.healthmanager.overview.BlutDruckUpdateData;
import com.obbetia.connect.healthmanager.overview.GewichtUpdateData;
import com.obbetia.connect.healthmanager.overview.GlucoseUpdateData;
import com.obbetia.connect.healthmanager.overview.MedicationDataActivity;
import com.obbetia.connect.healthmanager.overview.PulseUpdateData;
import com.obbetia.connect.healthmanager.overview.SleepUpdateData;
import com.obbetia.connect.util.BaseFragmentActivity;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own listener for view clicks, list item clicks and the date and time picker
 * callbacks, so every dialog result comes back into the methods below and updates the header
 * fields directly.
 */
public class DiaryOverviewActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnDateSetListener, OnDateCancelListener,
		OnTimeSetListener, AdapterView.OnItemClickListener {

	private static final String TAG = "DairyOverviewActivity";
	private ListView diary_med_listview;
	private View lladdScaleMeasurement;
	private View lladdBPMeasurement;
	private View lladdGlucoseMeasurement;
	private View lladdPulseOxiMeasurement;
	private View lladdSleepMeasurement;
	private View lladdASMeasurement;
	private View btn_save;
	private View ivsettingsMed;
	private int currentFragmentPosition;
	private MedicationDataActivity mMedicationDataActivity;
	private FragmentTransaction fragmentTransaction;
	private MedicationAdapter medicationAdapter;
	/**
	 * Rows drawn by the list; a list position maps to index position minus one because of the
	 * header.
	 */
	private List<Medication> medications;
	private Context context;
	/**
	 * Supplies the max id, the insert and the taken-history update used by insertRecord.
	 */
	MedicationDataHelper medicationDataHelper;
	/**
	 * Set by saveMedications when any row is checked; it gates the update of
	 * Constants.categoryDate.
	 */
	boolean isAtleastOneMedSel;
	/**
	 * Database-format strings built by the save button from the header fields; insertRecord reads
	 * them, so they must be set before saveMedications runs.
	 */
	private String stringTimeInsert, stringDateInsert;
	/**
	 * Id returned by the last insert; a positive value triggers manageTakenHistory.
	 */
	private int insertId;
	private DateFormat decimalFormat;
	/**
	 * Created in onResume; showDatePicker, onDateSet and onDateCancel call it.
	 */
	private CommonDataHelper commonDataHelper;

	/**
	 * Created in showDatePicker from the parsed date field and reused by onDateSet, which only
	 * changes its year, month and day.
	 */
	private Calendar dateTimeCalendar;

	private EditText etDate;
	private EditText etTime;

	/**
	 * Parts of the time field shared between setTimeFromDialog, which splits the text, and
	 * onTimeSet, which rebuilds it.
	 */
	private String mHr;
	private String mMin;
	private String mMeridian;

	/**
	 * Either 0 or 12, sent to the time picker as HourDifference.
	 */
	private int mHourDifference;
	/**
	 * Two meridian markers from R.array.time_ampm: index 0 is used for hours 0 to 11, index 1 for
	 * hours 12 to 23.
	 */
	private String[] meridianFormat;

	public DiaryOverviewActivity() {
		isAtleastOneMedSel = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dairy_overview_activity);

		this.context = this;

		medicationDataHelper = new MedicationDataHelper(context);

		Drawable d = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");

		getActionBar().setDisplayShowHomeEnabled(false);
		diary_med_listview = (ListView) findViewById(R.id.dairy_cat_listview);
		LayoutInflater infl = getLayoutInflater();
		ViewGroup headerView = (ViewGroup) infl.inflate(
				R.layout.dairy_catogery_header, diary_med_listview, false);
		ivsettingsMed = headerView.findViewById(R.id.ivsettingsMed);
		lladdScaleMeasurement = headerView
				.findViewById(R.id.lladdScaleMeasurement);
		lladdBPMeasurement = headerView.findViewById(R.id.lladdBPMeasurement);
		lladdGlucoseMeasurement = headerView
				.findViewById(R.id.lladdGlucoseMeasurement);
		lladdPulseOxiMeasurement = headerView
				.findViewById(R.id.lladdPulseOxiMeasurement);
		lladdASMeasurement = headerView.findViewById(R.id.lladdASMeasurement);
		lladdSleepMeasurement = headerView
				.findViewById(R.id.lladdSleepMeasurement);
		lladdScaleMeasurement.setOnClickListener(this);
		lladdBPMeasurement.setOnClickListener(this);
		lladdGlucoseMeasurement.setOnClickListener(this);
		lladdPulseOxiMeasurement.setOnClickListener(this);
		lladdASMeasurement.setOnClickListener(this);
		lladdSleepMeasurement.setOnClickListener(this);
		ivsettingsMed.setOnClickListener(this);

		ViewGroup footerView = (ViewGroup) infl.inflate(
				R.layout.dairy_save_button, diary_med_listview, false);
		btn_save = footerView.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		// Header and footer are added with isSelectable false so they don't act as list items, and
		// before setAdapter, which older platform versions require.
		diary_med_listview.addHeaderView(headerView, null, false);
		diary_med_listview.addFooterView(footerView, null, false);

		etDate = (EditText) headerView.findViewById(R.id.etdairyDate);
		etTime = (EditText) headerView.findViewById(R.id.etdairyTime);
		
		// Clicks on the two fields open pickers through onClick instead of relying on typed input.
		etTime.setOnClickListener(this);
		etDate.setOnClickListener(this);
		// setDefaultValues must run before any time handling, because it fills meridianFormat,
		// which setTimeFromDialog, onTimeSet and dateFromString index into.
		setDefaultValues();
		// Here medications is the same list object handed to the adapter, so toggles made in
		// onItemClick show in the rows.
		medications = getMedicationData();
		medicationAdapter = new MedicationAdapter(context,
				R.layout.dairy_med_row, R.id.med_name, medications);
		diary_med_listview.setAdapter(medicationAdapter);
		diary_med_listview.setOnItemClickListener(this);
	}

	/**
	 * Flips the checked flag of the tapped row's Medication and redraws; saveMedications reads
	 * that flag to choose which rows to insert. Example: tapping list position 3 flips
	 * medications.get(2).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header
		Medication medication = medications.get(position - 1);

		if (medication.isChecked()) {
			medication.setChecked(false);
		} else {
			medication.setChecked(true);
		}
		medicationAdapter.notifyDataSetChanged();

	}

	/**
	 * Draws each Medication as a name and a checkbox; the checkbox only mirrors isChecked, and the
	 * state itself is changed in onItemClick.
	 */
	private class MedicationAdapter extends ArrayAdapter<Medication> {
		private LayoutInflater inflater;
		private List<Medication> data;

		public MedicationAdapter(Context context, int resource,
				int textViewResourceId, List<Medication> objects) {
			super(context, resource, textViewResourceId, objects);
			this.data = objects;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Medication item = data.get(position);
			// Recycled rows are reused, but both views are set on every call, so a reused row
			// never keeps the previous item's name or check state.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dairy_med_row, parent,
						false);

			}
			TextView lblMedicationName = (TextView) convertView
					.findViewById(R.id.med_name);
			CheckBox chkMedication = (CheckBox) convertView
					.findViewById(R.id.med_check);

			lblMedicationName.setText(item.getMedicationName());
			chkMedication.setChecked(item.isChecked());

			return convertView;
		}

	}

	/**
	 * Fills the date field with today in Constants.DATE_FORMAT and the time field with the current
	 * time. In 24-hour mode the pattern ends with a space, matching what onTimeSet writes, so
	 * setTimeFromDialog can always find a space after the minutes.
	 */
	private void setDefaultValues() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,
					Locale.getDefault());
			Date date = new Date(System.currentTimeMillis());
			etDate.setText(sdf.format(date));
			SimpleDateFormat dateFormat;

			if (Constants.TIME_FORMAT.equals("24-hours")) {
				dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
			} else {
				dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			}
			// The app's own meridian strings replace the locale's, so onTimeSet, dateFromString
			// and setTimeFromDialog all see the same markers.
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
			meridianFormat = getResources().getStringArray(R.array.time_ampm);
			dfs.setAmPmStrings(meridianFormat);
			dateFormat.setDateFormatSymbols(dfs);

			etTime.setText(dateFormat.format(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the date field and opens DatePickerFragment at that day. Month is Calendar's
	 * zero-based value, which onDateSet writes straight back into Calendar.MONTH. If the text
	 * can't be parsed, the trace is printed and no picker opens.
	 */
	private void showDatePicker() {
		try {
			// changeLocale(true) here is undone by changeLocale(false) in onDateSet or onDateCancel.
			// commonDataHelper is created in onResume, so this must not run before that.
			commonDataHelper.changeLocale(true);
			SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,
					Locale.getDefault());
			Date date = sdf.parse(etDate.getText().toString());
			dateTimeCalendar = Calendar.getInstance();
			dateTimeCalendar.setTime(date);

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
	 * Splits the time field at the first colon and first space into hour, minute and meridian,
	 * then opens TimePickerFragment. The text must have a colon before a space, as
	 * setDefaultValues and onTimeSet both produce; otherwise substring throws. Example in 24-hour
	 * mode: "09:30 " gives i=2, j=5, mHr "09", mMin "30", an empty mMeridian and difference 0.
	 */
	public void setTimeFromDialog(final EditText etMeasurementTime) {

		String measurementTime = etMeasurementTime.getText().toString();

		int i = measurementTime.indexOf(":");
		int j = measurementTime.indexOf(" ");

		mHr = measurementTime.substring(0, i);
		mMin = measurementTime.substring(i + 1, j);
		mMeridian = measurementTime.substring(j + 1);
		// meridianFormat[1] marks hours 12 to 23 (see onTimeSet). Any such time but 12 is sent
		// with an hour difference of 12, and the picker combines Hour with HourDifference.
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else {
			if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
				mHourDifference = 0;
			} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
				mHourDifference = 0;
				mHr = Integer.parseInt(mHr) - 12 + "";
			} else {
				mHourDifference = 0;
			}
		}

		Bundle args = new Bundle();
		args.putString("Hour", mHr);
		args.putString("Minute", mMin);
		args.putInt("HourDifference", mHourDifference);

		DialogFragment newFragment = new TimePickerFragment();
		newFragment.setArguments(args);

		newFragment.show(getFragmentManager(), "timePicker");
	}

	/**
	 * Rebuilds the time field from the picker's 0 to 23 hour. A single-digit value gets one
	 * leading zero, e.g. hour 7 minute 5 becomes "07:05". In 24-hour mode a trailing space is kept
	 * so setTimeFromDialog can still split the text.
	 */
	@Override
	public void onTimeSet(int hour, int minute) {
		mHr = hour + "";
		mMin = minute + "";

		if (mHr.length() != 2) {
			mHr = "0" + mHr;
		}
		if (mMin.length() != 2) {
			mMin = "0" + mMin;
		}
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			etTime.setText(mHr + ":" + mMin + " ");
		} else {
			// Maps 24-hour to 12-hour: 0 becomes 12 with meridianFormat[0], 1 to 11 keep their
			// value with [0], 12 stays 12 with [1], and 13 to 23 drop twelve with [1]. Example:
			// 15:05 becomes "03:05 " followed by meridianFormat[1].
			mMeridian = "";

			if (hour > 12) {
				hour = hour - 12;
				mMeridian = meridianFormat[1];
			} else if (hour == 0) {
				hour = hour + 12;
				mMeridian = meridianFormat[0];
			} else if (hour == 12) {
				mMeridian = meridianFormat[1];
			} else {
				mMeridian = meridianFormat[0];
			}

			// Padding is redone because hour may have changed above.
			mHr = hour + "";
			mMin = minute + "";

			if (mHr.length() != 2) {
				mHr = "0" + mHr;
			}
			if (mMin.length() != 2) {
				mMin = "0" + mMin;
			}

			etTime.setText(mHr + ":" + mMin + " " + mMeridian);
		}
	}

	@Override
	public void onDateCancel() {
		commonDataHelper.changeLocale(false);
	}

	@Override
	public void onDateSet(int year, int month, int day) {
		try {
			dateTimeCalendar.set(Calendar.YEAR, year);
			dateTimeCalendar.set(Calendar.MONTH, month);
			dateTimeCalendar.set(Calendar.DAY_OF_MONTH, day);

			etDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT,
					Locale.getDefault()).format(dateTimeCalendar.getTime()));
			commonDataHelper.changeLocale(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads every Medication row for Constants.USER_ID with IsDeleted 0 into new Medication
	 * objects. No rows gives an empty list, which saveMedications reports with the
	 * select-medication message. Each value is looked up by column name through getColumnIndex on
	 * the columns array.
	 */
	private ArrayList<Medication> getMedicationData() {
		ArrayList<Medication> data = new ArrayList<Medication>();
		Medication obj;
		Cursor medicationCursor;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String[] columns = { "MedicationId",
				"MedicationName", "Strength",
				"StrengthUnit", "Dose",
				"DoseUnit", "HowTaken",
				"HowOftenTaken", "ReasonForTaking",
				"Note", "Source" };

		medicationCursor = myDb.query("Medication", columns,
				"UserId=? AND IsDeleted=?",
				new String[] { "" + Constants.USER_ID, "0" }, null, null,
				null);
		if (medicationCursor.getCount() > 0) {
			medicationCursor.moveToFirst();
			// moveToFirst followed by moveToNext until isAfterLast visits each row exactly once.
			while (medicationCursor.isAfterLast() == false) {
				obj = new Medication();
				// pass data for medication

				obj.setMedicationId(medicationCursor.getInt(medicationCursor
						.getColumnIndex(columns[0])));
				obj.setMedicationName(medicationCursor.getString(medicationCursor
						.getColumnIndex(columns[1])));
				obj.setStrength(medicationCursor.getDouble(medicationCursor
						.getColumnIndex(columns[2])));
				obj.setStrengthUnit(medicationCursor.getString(medicationCursor
						.getColumnIndex(columns[3])));
				obj.setDoseValue(medicationCursor.getDouble(medicationCursor
						.getColumnIndex(columns[4])));
				obj.setDoseUnit(medicationCursor.getString(medicationCursor
						.getColumnIndex(columns[5])));
				obj.setHowTaken(medicationCursor.getString(medicationCursor
						.getColumnIndex(columns[6])));
				obj.setHowOftenTaken(medicationCursor.getString(medicationCursor
						.getColumnIndex(columns[7])));
				obj.setReasonForTaking(medicationCursor.getString(medicationCursor
						.getColumnIndex(columns[8])));
				obj.setNote(medicationCursor.getString(medicationCursor
						.getColumnIndex(columns[9])));
				obj.setSource(medicationCursor.getString(medicationCursor
						.getColumnIndex(columns[10])));
				// New objects start unchecked, so a reload in onKeyDown clears earlier selections.
				obj.setChecked(false);
				data.add(obj);
				medicationCursor.moveToNext();
			}
		}
		DatabaseManager.getInstance().closeDatabase();
		medicationCursor.close();
		return data;

	}

	/**
	 * Writes one medication-taken record that copies the medication's fields plus stringDateInsert
	 * and stringTimeInsert, and returns the id from insertMedicationTakenRecord. saveMedications
	 * counts a 0 as a failed or duplicate insert.
	 */
	private int insertRecord(final Medication med) {

		int _insertId = 0;
		Date toDate = new Date();
		SimpleDateFormat sdfUTC = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());
		// CreatedDate uses the device time zone; the same instant is then formatted again in UTC
		// for GlobalTime. Example at UTC+2: a local 14:00:00 gives CreatedDate ending T14:00:00
		// and GlobalTime ending T12:00:00.
		String _createdDate = sdfUTC.format(toDate);
		// format insert time in UTC
		sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		String _globaltime = sdfUTC.format(toDate);
		try {
			// The current maximum feeds the record number inside Source; the variable is
			// overwritten below by the insert result.
			_insertId = medicationDataHelper.getMedicationTakenMaxValue();
			String source = Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID
					+ "MET"
					+ Utilities.getRecordNumber(_insertId);
			ContentValues values = new ContentValues();
			values.put("UserId", Constants.USER_ID);
			values.put("MedicationName", med.getMedicationName());
			values.put("Strength", med.getStrength());
			values.put("StrengthUnit", med.getStrengthUnit());
			values.put("Dose", med.getDoseValue());
			values.put("DoseUnit", med.getDoseUnit());
			values.put("HowTaken", med.getHowTaken());
			values.put("HowOftenTaken", med.getHowOftenTaken());
			values.put("ReasonForTaking", med.getReasonForTaking());
			values.put("Note", med.getNote());
			values.put("IsDeleted", false);
			values.put("IsNewRecord", true);
			values.put("CreatedDate", _createdDate);
			values.put("GlobalTime", _globaltime);
			values.put("Source", source);
			values.put("MedicationTakenDate",
					stringDateInsert);
			values.put("MedicationTakenTime",
					stringTimeInsert);
			// The medication's own source goes to MedicationSource, while Source holds the new
			// record tag built above.
			values.put("MedicationSource",
					med.getSource());
			values.put("MedicationId",
					med.getMedicationId());

			_insertId = medicationDataHelper
					.insertMedicationTakenRecord(values, med, stringDateInsert,
							stringTimeInsert);
			insertId = _insertId;

			// Taken history is updated only for a positive id.
			if (insertId > 0) {
				medicationDataHelper.manageTakenHistory(insertId);
			}
		} catch (Exception e) {
			// Exceptions are logged under TAG and not rethrown, so the loop in saveMedications
			// continues with the next row.
			Log.e(TAG, "insertRecord()", e);
		}
		return _insertId;
	}

	/**
	 * Dispatches every registered view. The two fields open pickers, the six measurement shortcuts
	 * start an entry screen and finish this one, the settings icon swaps in the medication
	 * fragment, and the save button stores the checked rows.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {

		case R.id.etdairyDate: {
			showDatePicker();
			break;
		}

		case R.id.etdairyTime: {
			setTimeFromDialog(etTime);
			break;
		}

		case R.id.lladdScaleMeasurement: {
			// Every shortcut except lladdASMeasurement sets the static Constants.IS_NEW_TASK and
			// Constants.activityContext before starting. Every shortcut passes isFromCategory true
			// and orientation 0.
			Constants.IS_NEW_TASK = true;
			Constants.activityContext = this;

			Intent scaleActivity = new Intent(DiaryOverviewActivity.this,
					GewichtUpdateData.class);
			scaleActivity.putExtra("isUpdatedRecord", false);
			scaleActivity.putExtra("isFromCategory", true);
			scaleActivity.putExtra("orientation", 0);
			startActivity(scaleActivity);
			finish();

			break;
		}
		case R.id.lladdBPMeasurement: {
			Constants.IS_NEW_TASK = true;
			Constants.activityContext = this;

			Intent bpAct = new Intent(DiaryOverviewActivity.this,
					BlutDruckUpdateData.class);
			bpAct.putExtra("isUpdatedRecord", false);
			bpAct.putExtra("isFromCategory", true);
			bpAct.putExtra("orientation", 0);
			startActivity(bpAct);
			finish();
			break;
		}
		case R.id.lladdGlucoseMeasurement: {
			Constants.IS_NEW_TASK = true;
			Constants.activityContext = this;

			Intent glucoseActivity = new Intent(DiaryOverviewActivity.this,
					GlucoseUpdateData.class);
			glucoseActivity.putExtra("isUpdatedRecord", false);
			glucoseActivity.putExtra("isFromCategory", true);
			glucoseActivity.putExtra("orientation", 0);
			startActivity(glucoseActivity);
			finish();
			break;
		}
		case R.id.lladdASMeasurement: {
			// The activity screen gets isAS50Record true only when an AW85 MAC address is stored
			// and the AS80 one is null or empty; otherwise it opens without that extra.
			if ((Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85
					.getMACAddress().length() > 0)
					&& ((Constants.currentUserAsDeviceSettingsForAS80.getMACAddress() == null)
					|| (Constants.currentUserAsDeviceSettingsForAS80
					.getMACAddress().equals("")))) {
				
				Intent intActivity = new Intent(
						DiaryOverviewActivity.this,
						ActivityUpdateData.class);
				intActivity.putExtra("isUpdatedRecord", false);
				intActivity.putExtra("orientation", 0);
				intActivity.putExtra("isFromCategory", true);
				intActivity.putExtra("isAS50Record", true);
				startActivity(intActivity);
				finish();
			} else {
				Intent intActivity = new Intent(
						DiaryOverviewActivity.this,
						ActivityUpdateData.class);
				intActivity.putExtra("isUpdatedRecord", false);
				intActivity.putExtra("isFromCategory", true);
				intActivity.putExtra("orientation", 0);
				startActivity(intActivity);
				finish();
			}
			break;
		}
		case R.id.lladdSleepMeasurement: {
			Constants.IS_NEW_TASK = true;
			Constants.activityContext = this;

			Intent sleepActivity = new Intent(DiaryOverviewActivity.this,
					SleepUpdateData.class);
			sleepActivity.putExtra("isUpdatedRecord", false);
			sleepActivity.putExtra("isFromCategory", true);
			sleepActivity.putExtra("orientation", 0);
			startActivity(sleepActivity);
			finish();
			break;
		}
		case R.id.lladdPulseOxiMeasurement: {
			Constants.IS_NEW_TASK = true;
			Constants.activityContext = this;

			Intent intent = new Intent(DiaryOverviewActivity.this,
					PulseUpdateData.class);
			intent.putExtra("orientation", 0);
			intent.putExtra("isFromCategory", true);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.ivsettingsMed:

			changeFragment();

			break;

		case R.id.btn_save:
			// Save parses the date field with Constants.DATE_FORMAT and the time field with
			// dateFromString, then merges them. It stores the two database strings before
			// saveMedications reads them. A parse failure only prints the trace, so nothing is
			// saved and no message appears.
			String strDate = etDate.getText().toString();
			String strStartTime = etTime.getText().toString();
			SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,
					Locale.getDefault());
			try {
				Date aDate = sdf.parse(strDate);
				Date timeDate = dateFromString(strStartTime);
				timeDate = setTimeInDate(aDate, timeDate);

				// stringDateInsert carries the chosen day at 00:00:00, and stringTimeInsert the
				// same day with the chosen time.
				stringDateInsert = stringFromDate(aDate, true);
				stringTimeInsert = stringFromDate(timeDate, false);

				saveMedications();

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Parses only the time of day, so the returned Date's day carries no meaning; setTimeInDate
	 * takes just its hour, minute and second. Parsing starts at the beginning and stops after the
	 * pattern, so the trailing space written in 24-hour mode is accepted.
	 */
	public Date dateFromString(String strDate) throws ParseException {
		Date date;
		SimpleDateFormat dateFormat;
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			dateFormat = new SimpleDateFormat("HH:mm",
					Locale.getDefault());
			date = dateFormat.parse(strDate);
		} else {
			dateFormat = new SimpleDateFormat("hh:mm a",
					Locale.getDefault());
			// Uses meridianFormat so the markers written by onTimeSet and setDefaultValues parse
			// back.
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
			dfs.setAmPmStrings(meridianFormat);
			dateFormat.setDateFormatSymbols(dfs);
			date = dateFormat.parse(strDate);
		}

		return date;
	}

	/**
	 * Formats a Date as yyyy-MM-dd HH:mm:ss in the device time zone. With isDateOnly, hour, minute
	 * and second are zeroed first. Example: a time of 14:30:15 gives 00:00:00 when isDateOnly is
	 * true and 14:30:15 when false. On failure it returns an empty string.
	 */
	public String stringFromDate(Date measurementDate, boolean isDateOnly) {
		String strDate = "";
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(measurementDate);

			if (isDateOnly) {
				// reset the time to midnight
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			}

			Date date = cal.getTime();
			SimpleDateFormat formatDb = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			strDate = formatDb.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}

	/**
	 * Returns the day of date with the hour, minute and second taken from time; the other fields
	 * of date are kept.
	 */
	public Date setTimeInDate(Date date, Date time) {
		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTime(time);

		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);

		calendarDate.set(Calendar.HOUR_OF_DAY,
				calendarTime.get(Calendar.HOUR_OF_DAY));
		calendarDate.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
		calendarDate.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));

		date = calendarDate.getTime();

		return date;
	}

	/**
	 * Inserts one record per checked medication; each 0 from insertRecord adds to failCounts, and
	 * any other result adds to insertedCounts. Any failure shows a dialog with both counts;
	 * otherwise the screen finishes. With rows present but none checked, no insert runs and the
	 * screen just finishes.
	 */
	private void saveMedications() {
		isAtleastOneMedSel = false;
		if (medications != null && !medications.isEmpty()) {
			int insertResult;
			int failCounts = 0;
			int insertedCounts = 0;
			boolean isDuplicate = false;
			for (Medication med : medications) {
				if (med.isChecked()) {
					isAtleastOneMedSel = true;
					insertResult = insertRecord(med);
					// a result of 0 means the record was not inserted
					if (insertResult == 0) { 
						failCounts++;
						isDuplicate = true;
					} else {
						insertedCounts++;
					}
				}

			}

			// Example: three checked rows with one zero result give insertedCounts 2 and
			// failCounts 1, so the dialog shows both numbers.
			String res = getResources().getString(
					R.string.Diary_select_medication_inserted)
					+ " " + insertedCounts;

			res += "\n"
					+ getResources().getString(R.string.DuplicateRecord) + ": "
					+ failCounts;

			if (isDuplicate) {
				showError(res);
			} else {

				// remember the inserted date for the category view
				String dt = etDate.getText().toString();
				if (!dt.isEmpty()) {
					// Keeps the part before the first space, e.g. yyyy-MM-dd out of yyyy-MM-dd
					// HH:mm:ss, and stores it in Constants.categoryDate only if some row was
					// checked.
					String date = stringDateInsert;
					if (date.contains(" ")) {
						String[] splitedDate = date.split(" ");
						if (splitedDate.length > 0)
							date = splitedDate[0];
					}

					if (isAtleastOneMedSel)
						Constants.categoryDate = date;
				}
				finish();
			}
		} else {
			showError(getResources().getString(R.string.Diary_select_medication));
		}
	}

	/**
	 * Creates commonDataHelper once and keeps that instance across later resumes.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void onResume() {
		super.onResume();
		// just to assure that commonhelper is not null
		if (commonDataHelper == null) {
			commonDataHelper = new CommonDataHelper(context);
		}
	}

	/**
	 * The OK button also finishes the activity, so every message shown here ends the screen.
	 */
	private void showError(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Fixing the Header of Alert View
		alertDialogBuilder.setTitle(R.string.Alert_Header);

		// Fixing the Message that to be shown to the end user
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		// Create Alert Dialog using AlertBuilder.create() and show it using
		// AlertDialog.show().
		alertDialogBuilder.create().show();
	}

	/**
	 * Places a new MedicationDataActivity fragment in the LinearLayout_fragment container, records
	 * the step on the back stack under its simple class name, and hides the list. onKeyDown shows
	 * the list again when back is pressed.
	 */
	private void changeFragment() {
		mMedicationDataActivity = new MedicationDataActivity();
		fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.addToBackStack(mMedicationDataActivity.getClass()
				.getSimpleName());

		// replace the Fragment
		fragmentTransaction.replace(
				R.id.LinearLayout_fragment,
				mMedicationDataActivity,
				mMedicationDataActivity.getClass().getSimpleName());

		// commit the transaction.
		fragmentTransaction.commit();
		diary_med_listview.setVisibility(View.GONE);
	}

	/**
	 * On back while the list is hidden, the list is shown again and reloaded from the database so
	 * changes made in the fragment appear, with all rows unchecked. The key is still passed to
	 * super, which performs the back action itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (diary_med_listview.getVisibility() == View.GONE) {

				diary_med_listview.setVisibility(View.VISIBLE);
				if (medicationAdapter != null) {
					medications = getMedicationData();
					medicationAdapter.clear();
					medicationAdapter.addAll(medications);
					medicationAdapter.notifyDataSetChanged();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
