/*
 * Provides an activity screen for entering a new pulse-oximetry measurement or editing a stored
 * one: the day, start and end times, SpO2 minimum, maximum and average, average pulse, a comment
 * and linked medications. onCreate reads the launching intent's extras to pick add mode, where the
 * fields are filled with the current date and time, or edit mode, where the fields are loaded from
 * the stored record by id. Input fields open date, time or number-picker dialogs whose callbacks
 * write back into the text fields. The update button runs insertMeasurement, which validates the
 * fields, builds a POMeasurements object, inserts or updates it through PulseDataHelper, queues it
 * for sync, recalculates that day's averages and finishes. Medication choices come back from
 * MedicationInfoList through onActivityResult and are held in medicationData, and the delete menu
 * item runs UserOperationTask off the main thread.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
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
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.DateFormatSymbols;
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
 * Acts as the click listener for every input and the update button, and implements the date,
 * date-cancel and time listener interfaces so picker results can be delivered to onDateSet,
 * onDateCancel and onTimeSet.
 */
public class PulseUpdateData extends BaseActivity implements View.OnClickListener, OnDateSetListener, OnDateCancelListener,
		OnTimeSetListener {
	private final Logger log = LoggerFactory.getLogger(PulseUpdateData.class);

	private static final String TAG = PulseUpdateData.class.getSimpleName();

	/**
	 * Created in onResume. showDatePicker, onDateSet and onDateCancel call changeLocale on it, so
	 * it must exist before any date dialog is shown.
	 */
	private CommonDataHelper commonDataHelper;
	/**
	 * True only when the launching intent carried IS_UPDATE with the value true. It selects update
	 * over insert in insertMeasurement, picks the request code in addMedicationToMeasurement and
	 * shows the delete menu item.
	 */
	private boolean isUpdateRecord = false;
	/**
	 * Medications linked to this measurement: loaded from the stored record in edit mode, replaced
	 * by onActivityResult, and written as reference rows by insertMedicationRef.
	 */
	private ArrayList<Medication> medicationData = new ArrayList<Medication>();
	/**
	 * Extra key whose presence marks edit mode; its boolean value becomes isUpdateRecord.
	 */
	public static String IS_UPDATE = "isUpdatedRecord";
	/**
	 * Created in onResume and used to count medication records and to resolve the list returned by
	 * MedicationInfoList.
	 */
	private MedicationDataHelper medicationDataHelper;

	private EditText etPulseDateUpdate, etPulseStartDateUpdate,
			etPulseEndDateUpdate, etPulseSpoMinUpdate, etPulseSpoMaxUpdate,
			etPulseSpoAvgUpdate, etPulseAvgUpdate, etPulseCommentUpdate,
			etPulseMedication;

	private TextView tvManualMeasurement,tvMedicationLink;
	
	/**
	 * Hour, minute and meridian parts of the time text, shared between setTimeFromDialog, which
	 * splits a field into them, and onTimeSet, which rebuilds a field from them.
	 */
	private String Hr, Min, Meridian;
	private View btnUpdate;
	/**
	 * Record loaded in edit mode. insertMeasurement copies the validated values onto it before
	 * updating, so its id and any fields the form does not touch are kept.
	 */
	private POMeasurements measurement;
	/**
	 * Row id taken from the id extra in edit mode; it stays 0 when adding.
	 */
	private int poMeasurementId;
	public PulseDataHelper puHelper;
	private String measurementDate;
	/**
	 * Created on first use by UserOperationTask and reused on later runs.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Names the time field the pending time picker targets. onClick sets it to start or end before
	 * setTimeFromDialog, and onTimeSet reads it; any other value makes onTimeSet write nothing.
	 */
	public String date = "";
	private Calendar dateAndTime;
	private SimpleDateFormat dateFormat;
	/**
	 * Holds the parsed date while the date picker is open. onDateSet only sets year, month and day
	 * on it, so showDatePicker must have run first.
	 */
	private Calendar dateTimeCalendar;
	/**
	 * Localized meridian strings from R.array.time_ampm, index 0 for AM and 1 for PM. They are
	 * loaded by setMeasurementValuses or setDefaultValues and must be present before any time is
	 * parsed, split or formatted.
	 */
	private String[] meridianFormat;

	// hour offset passed to the time picker: 12 for the PM meridian, otherwise 0
	private int mHourDifference;
	private TextView tvDate;
	/**
	 * Result of the last database insert or update. After an insert it holds the new row id, which
	 * insertMedicationRef links medications to; -1 from insertPOMeasurement is treated as a
	 * duplicate.
	 */
	private int insertOrUpdateDataCount;
	Context context;
	/**
	 * Set when the launch extras contain the isFromCategory key, whatever its value. A save then
	 * also stores the saved day in Constants.categoryDate.
	 */
	private boolean isFromCategory=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulse_update_data);
		context = PulseUpdateData.this;
		puHelper = new PulseDataHelper(this);
		context = this;
		Drawable background = getResources()
				.getDrawable(
						R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(background);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		etPulseDateUpdate = (EditText) findViewById(R.id.etPulseDateUpdate);
		etPulseStartDateUpdate = (EditText) findViewById(R.id.etPulseStartDateUpdate);
		etPulseEndDateUpdate = (EditText) findViewById(R.id.etPulseEndDateUpdate);
		etPulseSpoMinUpdate = (EditText) findViewById(R.id.etPulseSpoMinUpdate);
		etPulseSpoMaxUpdate = (EditText) findViewById(R.id.etPulseSpoMaxUpdate);
		etPulseSpoAvgUpdate = (EditText) findViewById(R.id.etPulseSpoAvgUpdate);
		etPulseAvgUpdate = (EditText) findViewById(R.id.etPulseAvgUpdate);
		etPulseCommentUpdate = (EditText) findViewById(R.id.etPulseCommentUpdate);
		etPulseMedication = (EditText) findViewById(R.id.etPulseMedication);
		btnUpdate = findViewById(R.id.btnUpdate);
		tvManualMeasurement = (TextView) findViewById(R.id.tvManualMeasurement);
		tvMedicationLink=(TextView)findViewById(R.id.tvMedicationLink);
		tvDate = (TextView) findViewById(R.id.tvDate);
		// Appends a superscript asterisk to the date label through Html.fromHtml, marking the date
		// as required.
		tvDate.setText(Html.fromHtml(tvDate.getText().toString()+"<sup>&nbsp;*</sup>"));
		
		// Underlined bold link text. Its clicks reach addMedicationToMeasurement through onClick.
		String htmlString="<u><b>"+getString(R.string.Glucose_DataEdit_AddMedications)+"</b></u>";
		
		tvMedicationLink.setText(Html.fromHtml(htmlString));
		
		tvMedicationLink.setOnClickListener(this);
		etPulseDateUpdate.setOnClickListener(this);
		etPulseAvgUpdate.setOnClickListener(this);
		etPulseStartDateUpdate.setOnClickListener(this);
		etPulseEndDateUpdate.setOnClickListener(this);
		etPulseSpoAvgUpdate.setOnClickListener(this);
		etPulseSpoMaxUpdate.setOnClickListener(this);
		etPulseSpoMinUpdate.setOnClickListener(this);

		// Medication names are only displayed here; the list changes through the medication link.
		etPulseMedication.setEnabled(false);
		btnUpdate.setOnClickListener(this);
		Intent mIntent = getIntent();
		Bundle extras = mIntent.getExtras();
		// Extras are read before the null checks below, so the launching intent must carry extras.
		// Orientation 0 locks portrait, 1 locks sensor landscape, and any other value keeps the
		// default.
		int orientation = extras.getInt("orientation");
		
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		

		// Only the presence of the key matters, not its value.
		if (extras != null && extras.containsKey("isFromCategory")) {
			isFromCategory = true;
		}
		
		if (extras != null && extras.containsKey(IS_UPDATE)) {
			isUpdateRecord = extras.getBoolean(IS_UPDATE);
			tvManualMeasurement.setText(getResources().getString(
					R.string.ScaleDetailVC_EditManualData));
			poMeasurementId = extras.getInt("id");
			// Joins the stored medication names with semicolons and cuts the trailing one, e.g.
			// names A and B give A;B, and an empty list leaves the field empty.
			medicationData = puHelper.getMedicationName(poMeasurementId);
			String strMedicationName = "";
			for (Medication medication : medicationData) {
				strMedicationName += medication.getMedicationName() + ";";
			}
			if (!strMedicationName.equals("")) {
				strMedicationName = strMedicationName.substring(0,
						strMedicationName.length() - 1);
			}
			etPulseMedication.setText(strMedicationName);
			measurement = puHelper.getPOMeasurementById(poMeasurementId);

			// Device-recorded readings keep their SpO2 and pulse values read-only. Only the date,
			// times, comment and medications stay editable.
			if (!measurement.isIsAddedManually()) {
				etPulseSpoMinUpdate.setEnabled(false);
				etPulseSpoMaxUpdate.setEnabled(false);
				etPulseSpoAvgUpdate.setEnabled(false);
				etPulseAvgUpdate.setEnabled(false);
			}
			// Also loads meridianFormat, which the time picker and the time parsing need later.
			setMeasurementValuses(measurement);
		} else {
			// Fills the date and both times with the current moment and loads meridianFormat.
			setDefaultValues();
			tvManualMeasurement.setText(getResources().getString(
					R.string.ScaleDetailVC_AddManualData));
		}

	}

	/**
	 * Parses the date field with Constants.DATE_FORMAT, keeps it in dateTimeCalendar and opens
	 * DatePickerFragment seeded with its year, zero-based month and day. Any failure, such as
	 * unparsable text, is printed and no dialog opens.
	 */
	private void showDatePicker() {
		try {
			// Paired with changeLocale(false) in onDateSet and onDateCancel.
			commonDataHelper.changeLocale(true);
			SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,
					Locale.getDefault());
			Date date = sdf.parse(etPulseDateUpdate.getText().toString());
			dateTimeCalendar = Calendar.getInstance();
			dateTimeCalendar.setTime(date);
			int year = dateTimeCalendar.get(Calendar.YEAR);
			int month = dateTimeCalendar.get(Calendar.MONTH);
			int day = dateTimeCalendar.get(Calendar.DAY_OF_MONTH);

			Bundle args = new Bundle();
			args.putInt("Year", year);
			args.putInt("Month", month);
			args.putInt("Day", day);
			android.app.DialogFragment newFragment = new DatePickerFragment();
			newFragment.setArguments(args);
			newFragment.show(getFragmentManager(), "datePicker");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Routes by view id. The time fields first record in date which field is targeted, and the
		// number fields open showDialog with the range 60 to 99 for SpO2 values and 40 to 199 for
		// pulse.
		switch (v.getId()) {
		case R.id.tvMedicationLink:
			addMedicationToMeasurement();
			break;
		case R.id.btnUpdate:
			insertMeasurement();
			break;
		case R.id.etPulseDateUpdate:
			showDatePicker();
			break;
		case R.id.etPulseStartDateUpdate:
			date = "start";
			setTimeFromDialog(etPulseStartDateUpdate);
			break;
		case R.id.etPulseEndDateUpdate:
			date = "end";
			setTimeFromDialog(etPulseEndDateUpdate);
			break;
		case R.id.etPulseSpoMinUpdate:
			showDialog(60, 99, etPulseSpoMinUpdate);
			
			break;
		case R.id.etPulseSpoMaxUpdate:
			showDialog(60, 99, etPulseSpoMaxUpdate);
			break;
		case R.id.etPulseSpoAvgUpdate:
			showDialog(60, 99, etPulseSpoAvgUpdate);
			break;
		case R.id.etPulseAvgUpdate:
			showDialog(40, 199, etPulseAvgUpdate);
			break;
		}

	}
	
	/**
	 * Shows msg under the required-field title with a single OK button that only dismisses. The
	 * caller decides whether to return or continue.
	 */
	public void showErrorMessage(String msg){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PulseUpdateData.this);

		alertDialog.setTitle(R.string.Validations_RequireFieldMessage);
		alertDialog.setMessage(msg);
		alertDialog.setNeutralButton(R.string.Btn_Ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
	/**
	 * Sets Constants.IS_NEW_TASK on every finish, including the save and delete paths that call
	 * finish here.
	 */
	@Override
	public void finish() {
		Constants.IS_NEW_TASK = true;
		super.finish();
	}

	/**
	 * This method is responsible for tasks to be performed once user click on
	 * update button.
	 */
	private void insertMeasurement() {
		try {
			// This local object shadows the measurement field. It is filled from the form and, in
			// edit mode, its values are copied onto this.measurement before the update.
			POMeasurements measurement = new POMeasurements();
			

			measurement.setDeviceClientRelationshipSource("");

			// Starting values. The branches below always replace the SpO2 minimum and maximum, and
			// the pulse minimum stays 60 in this method.
			measurement.setSPO2AvgVal(97);
			measurement.setSPO2MinVal(94);
			measurement.setSPO2MaxVal(97);
			measurement.setPulseMinVal(60);
			// Message naming the two required fields, shown when either of them is empty.
			String error=getResources().getString(R.string.DataExport_PDF_SPOAVG)+"\n"+getResources().getString(R.string.lblPulseAvg);
			String strDate = etPulseDateUpdate.getText().toString();
			String spo2Avg = etPulseSpoAvgUpdate.getText().toString();
			String pulseAvg = etPulseAvgUpdate.getText().toString();
			java.util.Date today = new java.util.Date();
			
			// True only when both the SpO2 average and the pulse average are filled; if either is
			// empty, the required-field error at the end is shown.
			boolean isNull = !spo2Avg.isEmpty()  && !pulseAvg.isEmpty();
			
			if(isNull){
				
				
				// Empty minimum, maximum or average text leaves 0, which the checks below treat as
				// not entered.
				int spoMin = 0;
				String strSpoMin=etPulseSpoMinUpdate.getText().toString();
				if(strSpoMin!=null && !strSpoMin.equalsIgnoreCase(""))
				spoMin = Integer.parseInt(etPulseSpoMinUpdate.getText().toString());
				
				
				String strSpoMax=etPulseSpoMaxUpdate.getText().toString();

				int spoMax = 0;
				if(strSpoMax!=null && !strSpoMax.equalsIgnoreCase(""))
				spoMax = Integer.parseInt(etPulseSpoMaxUpdate.getText().toString());
				
				String avgValue=etPulseSpoAvgUpdate.getText().toString();
				
				int avgValue1=0;
				if(avgValue!=null && !avgValue.equalsIgnoreCase(""))
				avgValue1=Integer.parseInt(avgValue);

				String sPulseStartTime = etPulseStartDateUpdate.getText()
						.toString();

				String sPulseEndDateTime = etPulseEndDateUpdate.getText().toString();
				String comment = etPulseCommentUpdate.getText().toString();
				// The created date is local time and the global time is the same instant in UTC,
				// both formatted as yyyy-MM-dd HH:mm:ss.
				measurement.setCreatedDate(stringFromDate(today, false));
				measurement.setGlobalTime(getUtcFormat(today, false));
				if (medicationData != null) {
					measurement.setMedicationRefList(medicationData);
				}

				if (comment != null && !comment.isEmpty()) {
					measurement.setComment(comment);
				}

				
			
				boolean isPulseFilled = pulseAvg != null && !pulseAvg.isEmpty();
				if (isPulseFilled) {
					// A pulse average of 0 shows an error and saves nothing.
					int intPulseAvg = Integer.parseInt(pulseAvg);
						if (intPulseAvg==0) {
							
							showErrorMessage(getResources().getString(R.string.dialpulse));
						} else {
							measurement.setPulseAvgVal(intPulseAvg);
						// Each flag is true when its value was not entered, that is when it is 0.
						boolean isspominfill=spoMin==0;
						boolean isspomaxfill=spoMax==0;
						boolean isspoavgfill=avgValue1==0;
						// With no minimum, 0 is stored. Otherwise the minimum must not exceed the
						// maximum: min 95 with max 93 aborts, and min 95 with the maximum blank
						// also aborts because 95 > 0.
						if (isspominfill) {
							
							measurement.setSPO2MinVal(spoMin);
						} else{
							boolean spominandmax = spoMin <= spoMax;
							if (spominandmax) {
								
								measurement.setSPO2MinVal(spoMin);
								measurement.setSPO2MaxVal(spoMax);
							} else{
								
								showErrorMessage(getResources().getString(R.string.dialSpoMinMax));
								return;
							}
							

						}
						// The same check from the maximum's side: a blank maximum stores 0, and
						// min 0 with max 98 passes because 0 <= 98.
						if (isspomaxfill) {
							
							
							measurement.setSPO2MaxVal(spoMax);
						} else{
							boolean spominandmax = spoMin <= spoMax;
							if (spominandmax) {
								
								measurement.setSPO2MinVal(spoMin);
								measurement.setSPO2MaxVal(spoMax);
							} else{
								
								showErrorMessage(getResources().getString(R.string.dialSpoMinMax));
								return;
								}
							}
						if (isspoavgfill) {
							
							showErrorMessage(getResources().getString(R.string.dialSpoAvg));
						}else{
						measurement.setSPO2AvgVal(avgValue1);}

							// Combines the calendar day of the date field with the hour, minute
							// and second parsed from each time field. For example, start 09:30 and
							// end 08:15 on the same day fail the check below and show the
							// end-before-start alert.
							SimpleDateFormat sdf=new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
							Date viewStartTimeAsDate = setTimeInDate(sdf.parse(strDate), dateFromString(sPulseStartTime));
							Date viewEndTimeAsDate = setTimeInDate(sdf.parse(strDate), dateFromString(sPulseEndDateTime));
							// Equal start and end times pass. The stored start and end dates are
							// the same instants truncated to midnight.
							if (viewStartTimeAsDate.compareTo(viewEndTimeAsDate) <= 0) {

								measurement.setStartTime(stringFromDate(viewStartTimeAsDate, false));
								measurement.setEndTime(stringFromDate(viewEndTimeAsDate, false));
								measurement.setStartDate(stringFromDate(viewStartTimeAsDate, true));
								measurement.setEndDate(stringFromDate(viewEndTimeAsDate, true));
						
							measurement.setUserId(Constants.USER_ID);
						
							if (isPulseFilled) {
								if (isUpdateRecord) {
									// Copies the form values onto the loaded record so that its id
									// and untouched fields survive the update. The updated date
									// becomes now.
									this.measurement.setComment(measurement
											.getComment());
									this.measurement.setStartDate(measurement
											.getStartDate());
									this.measurement.setEndDate(measurement
											.getEndDate());
									this.measurement.setStartTime(measurement
											.getStartTime());
									this.measurement.setEndTime(measurement
											.getEndTime());
									this.measurement.setSPO2AvgVal(measurement
											.getSPO2AvgVal());
									this.measurement.setSPO2MaxVal(measurement
											.getSPO2MaxVal());
									this.measurement.setSPO2MinVal(measurement
											.getSPO2MinVal());
									this.measurement.setPulseAvgVal(measurement
											.getPulseAvgVal());
									this.measurement
											.setCreatedDate(measurement
													.getCreatedDate());

									this.measurement.setUpdatedDate(stringFromDate(
											new Date(), false));
									this.measurement
											.setGlobalTime(measurement
													.getGlobalTime());
									// Updates by the record's id, then queues the same id for
									// sync.
									insertOrUpdateDataCount = puHelper
											.updatePOMeasurement(
													this.measurement,
													this.measurement
															.getPOMeasurementId());
									puHelper.insertIntoSyncQ(
											this.measurement
													.getPOMeasurementId(),
											context);
									
									// The start date was written by stringFromDate as yyyy-MM-dd
									// HH:mm:ss, so getDate can parse it back. It is reduced to
									// yyyy-MM-dd so reCalculateAverages covers just that one day.
									measurementDate = measurement.getStartDate().toString();
									dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
									Date d = getDate(measurementDate);
									measurementDate = dateFormat.format(d);
									puHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
									// Flag telling the pulse graph to refresh.
									Constants.isPulsetGraphNeedToUpdate = true;
									if(isFromCategory){
										Constants.categoryDate=convertDateInDiaryFormat(measurementDate);
									}
									
								} else {
									
									// New rows carry no updated date.
									measurement.setUpdatedDate(null);
									insertOrUpdateDataCount = puHelper
											.insertPOMeasurement(measurement);
									// -1 from the insert is treated as a duplicate record: an
									// alert is shown and the screen stays open.
									if (insertOrUpdateDataCount == -1) {
										
										showError(getResources()
												.getString(
														R.string.DuplicateRecord));
										return;
									}
									// On success the insert returns the new row id, which is
									// queued for sync and left in insertOrUpdateDataCount for the
									// medication rows.
									puHelper.insertIntoSyncQ(
											insertOrUpdateDataCount, context);
									// Must follow the insert, because insertMedicationRef links to
									// the id held in insertOrUpdateDataCount.
									this.insertMedicationRef();
									measurementDate = measurement.getStartDate().toString();
									dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
									Date d = getDate(measurementDate);
									measurementDate = dateFormat.format(d);
									puHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
									Constants.isPulsetGraphNeedToUpdate = true;
									if(isFromCategory){
										Constants.categoryDate=convertDateInDiaryFormat(measurementDate);
									}
									
								}

								// Leaves the screen after either an insert or an update.
								finish();
							} else {
								showErrorMessage(error);
							}
							} else {

								// The start time is later than the end time.
								showError(getResources().getString(R.string.dialEndStart));
							}
						}
			}else{
				showErrorMessage(getResources().getString(R.string.dialpulse));
			}
			}else{
				showErrorMessage(error);
			}
				
		} catch (Exception e) {
			// Any parse or database exception is printed, and the screen stays open without a
			// message.
			e.printStackTrace();
		}
		

	}
	/**
	 * Reformats an MM/dd/yyyy string as yyyy-MM-dd. On a parse failure the stack trace is printed
	 * and the input is returned unchanged.
	 */
	private String convertDateInDiaryFormat(String measurementDate) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d =null;
		try {
			d = inputFormat.parse(measurementDate);
			measurementDate = outputFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return measurementDate;
	}
	/**
	 * This method is responsible for add data to medication ref table
	 */
	public void insertMedicationRef() {
		// Writes one reference row for each entry in medicationData, linked to the edit-mode
		// record id or, when adding, to the id just returned by insertPOMeasurement. An empty list
		// writes nothing. Each inserted result is passed to manageMedicationRefHistory.
		Date date = new Date();
		// Read once before the loop. Adding the loop index gives each row its own record number,
		// e.g. a count of 5 passes 5 and 6 to Utilities.getRecordNumber for two medications.
		int count = puHelper.getMedicationRefMaxValue();

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		// The created date is local time with milliseconds; the global time below is the same
		// instant formatted in UTC.
		String formatedDate = dateFormat.format(date);

		// UTC time
		SimpleDateFormat formatUTC = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		String strDateTimeUTC = formatUTC.format(date);

		for (int i = 0; i < medicationData.size(); i++) {
			Medication medication = medicationData.get(i);
			int insert_cnt;
			ContentValues medCv = new ContentValues();
			medCv.put("MedicationId",
					medication.getMedicationId());
			if (isUpdateRecord)
				medCv.put("POMeasurementId",
						measurement.getPOMeasurementId());
			else
				medCv.put("POMeasurementId",
						insertOrUpdateDataCount);
			String recordSource = Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID + "MMR"
					+ Utilities.getRecordNumber((count) + i);
			medCv.put("UserId",
					Constants.USER_ID);
			medCv.put("Dose",
					medication.getDoseValue());
			// A missing or empty dose unit or frequency is stored as an empty string rather than
			// null.
			if (medication.getDoseUnit() != null
					&& !medication.getDoseUnit().equalsIgnoreCase(""))
				medCv.put("DoseUnit",
						medication.getDoseUnit());
			else
				medCv.put("DoseUnit", "");

			if (medication.getHowOftenTaken() != null
					&& !medication.getHowOftenTaken().equalsIgnoreCase(""))
				medCv.put("HowOftenTaken",
						medication.getHowOftenTaken());
			else
				medCv.put("HowOftenTaken", "");
			medCv.put("CreatedDate", formatedDate
					.toString());
			medCv.put("GlobalTime",
					strDateTimeUTC.toString());

			medCv.put("Source", recordSource
					.toString());

			insert_cnt = puHelper.insertMedicationRefRecord(medCv);
			puHelper.manageMedicationRefHistory(insert_cnt,PulseUpdateData.this);
		}
	}

	/**
	 * 
	 * @param initialDate
	 *            date, containing year, month, day
	 * @param time
	 *            time containing hour(H) and minutes
	 * @return method retuns new calendar object containing date(year,day,month)
	 *         of initial date and time(hour ,minutes) of time object
	 */
	public Date setTimeInDate(Date initialDate, Date time) {

		// Returns the calendar day of initialDate with the hour, minute and second taken from
		// time; the milliseconds stay those of initialDate. For example, a date parsed at midnight
		// combined with a time of 14:05 gives that day at 14:05:00.
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(time);

		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(initialDate);

		calendar1.set(Calendar.HOUR_OF_DAY, calendar2.get(Calendar.HOUR_OF_DAY));
		calendar1.set(Calendar.MINUTE, calendar2.get(Calendar.MINUTE));
		calendar1.set(Calendar.SECOND, calendar2.get(Calendar.SECOND));

		return calendar1.getTime();
	}

	/**
	 * Set time in time picker dialog from the time string
	 * 
	 * @param etMeasurementTime
	 *            is the field containing the original time
	 */
	public void setTimeFromDialog(EditText etMeasurementTime) {

		// Expects text such as 09:30 PM, or 21:30 followed by a space in 24-hour mode. The split
		// needs both a colon and a space, and meridianFormat must already be loaded.
		String time = etMeasurementTime.getText().toString();
		int index = time.indexOf(":");
		int indexOfSpace = time.indexOf(" ");

		Hr = time.substring(0, index);

		Min = time.substring(index + 1, indexOfSpace);

		Meridian = time.substring(indexOfSpace + 1);

		// Hour offset for the picker. A PM hour other than 12 adds 12, so 03 PM passes Hour 03
		// with offset 12. 12 AM becomes Hour 0 with offset 0. 12 PM, every other AM hour and
		// 24-hour text pass unchanged with offset 0.
		if (Meridian.equals(meridianFormat[1]) && !Hr.equals("12")) {
			mHourDifference = 12;
		} else {
			if (Hr.equals("12") && Meridian.equals(meridianFormat[1]))
				mHourDifference = 0;
			else if (Hr.equals("12") && Meridian.equals(meridianFormat[0])) {
				mHourDifference = 0;
				Hr = "" + (Integer.parseInt(Hr) - 12);
			} else
				mHourDifference = 0;
		}

		// TimePickerFragment receives the hour and minute as strings, with the offset passed
		// separately.
		Bundle args = new Bundle();
		args.putString("Hour", Hr);
		args.putString("Minute", Min);
		args.putInt("HourDifference", mHourDifference);
		DialogFragment newFragment = new TimePickerFragment();
		newFragment.setArguments(args);
		newFragment.show(getFragmentManager(), "timePicker");
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onResume() {
		super.onResume();
		
		// The helpers are created once and then reused. onResume runs before the screen takes
		// input, so they exist before any click needs them.
		if (commonDataHelper == null)
			commonDataHelper = new CommonDataHelper(PulseUpdateData.this);
		if (medicationDataHelper == null)
			medicationDataHelper = new MedicationDataHelper(
					PulseUpdateData.this);
	}

	/**
	 * Set click listener for the additional medications button and its click
	 * function
	 */
	private void addMedicationToMeasurement() {
		
		// Opens MedicationInfoList only when at least one medication record exists; otherwise an
		// alert is shown. Edit mode passes the current list under request code 1010, and add mode
		// passes the joined names from the field under 1009, so onActivityResult can tell the two
		// apart.
		if (medicationDataHelper.countMedicationRecords() > 0) {
			Constants.IS_NEW_TASK = true;
			Configuration configuration = PulseUpdateData.this
					.getBaseContext().getResources().getConfiguration();
			if (isUpdateRecord) {
				Intent mIntent = new Intent(PulseUpdateData.this,
						MedicationInfoList.class);
				mIntent.putExtra("isUpdateRecord", isUpdateRecord);
				mIntent.putExtra("MEDICATION_DATA", medicationData);
				mIntent.putExtra("orientation", configuration.orientation);
				startActivityForResult(mIntent, 1010);
			} else {
				Intent mIntent = new Intent(PulseUpdateData.this,
						MedicationInfoList.class);
				mIntent.putExtra("isUpdateRecord", isUpdateRecord);
				mIntent.putExtra("MedicationName", etPulseMedication.getText()
						.toString());
				mIntent.putExtra("orientation", configuration.orientation);
				startActivityForResult(mIntent, 1009);
			}
		} else {
			showError(getResources().getString(R.string.Medicaton_alrt_msg));
		}
	}

	/**
	 * This method receives data from next operation
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1009 (add mode) only refreshes medicationData and the names field. The reference
		// rows are written later by insertMedicationRef, after the measurement is inserted.
		if (requestCode == 1009 && resultCode == RESULT_OK) {
			medicationData = (ArrayList<Medication>) data.getExtras()
					.getSerializable("MEDICATION_DATA");
			if (medicationData.size() > 0) {
				// setMedicationData passes the returned list through MedicationDataHelper before
				// it is stored and shown.
				medicationData = medicationDataHelper
						.setMedicationData(medicationData);
				String strMedicationName = "";
				for (Medication medication : medicationData) {
					strMedicationName += medication.getMedicationName() + ";";
				}
				if (!strMedicationName.equals("")) {
					strMedicationName = strMedicationName.substring(0,
							strMedicationName.length() - 1);
				}
				etPulseMedication.setText(strMedicationName);
			} else {
				etPulseMedication.setText("");
			}
		} else if (requestCode == 1010 && resultCode == RESULT_OK) {
			// Code 1010 (edit mode) also rewrites the references at once: the existing rows for
			// poMeasurementId are deleted and insertMedicationRef writes the new list, so an empty
			// result leaves no references.
			medicationData = (ArrayList<Medication>) data.getExtras()
					.getSerializable("MEDICATION_DATA");
			if (medicationData.size() > 0) {

				medicationData = medicationDataHelper
						.setMedicationData(medicationData);
				String strMedicationName = "";
				for (Medication medication : medicationData) {
					strMedicationName += medication.getMedicationName() + ";";
				}
				if (!strMedicationName.equals("")) {
					strMedicationName = strMedicationName.substring(0,
							strMedicationName.length() - 1);
				}
				etPulseMedication.setText(strMedicationName);
			} else {
				etPulseMedication.setText("");
			}

			puHelper.deleteMedicationRef(poMeasurementId, this);
			this.insertMedicationRef();
		}

	}

	/**
	 * Convert string to date.
	 * 
	 * @param strDate
	 *            is given string
	 * @return formated date
	 * @throws ParseException
	 */
	public Date dateFromString(String strDate) throws ParseException {

		// Parses a time-field string with HH:mm in 24-hour mode, or otherwise with hh:mm a and the
		// localized meridian strings. Only the hour and minute matter to setTimeInDate. The
		// trailing space written in 24-hour mode is ignored because parsing stops after the
		// pattern, and unparsable text throws ParseException to the caller.
		Date convertedDate = null;
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm",
					Locale.getDefault());
			convertedDate = dateFormat.parse(strDate);

		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a",
					Locale.getDefault());
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
			dfs.setAmPmStrings(meridianFormat);
			dateFormat.setDateFormatSymbols(dfs);
			convertedDate = dateFormat.parse(strDate);

		}
		return convertedDate;
	}

	/**
	 * Convert date to string.
	 * 
	 * @param measurementDate
	 *            given date
	 * @param isDateOnly
	 *            whether to reset the time to midnight
	 * @return formated string
	 */
	public String stringFromDate(Date measurementDate, boolean isDateOnly) {
		// Formats as yyyy-MM-dd HH:mm:ss in the device time zone. With isDateOnly the hour, minute
		// and second are zeroed first, so 14:05:30 becomes 00:00:00 on the same day. A null date
		// makes setTime throw; the exception is printed and an empty string is returned.
		String result = "";
		try {

			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(measurementDate);
			if (isDateOnly) {
				calendar1.set(Calendar.HOUR_OF_DAY, 0);
				calendar1.set(Calendar.MINUTE, 0);
				calendar1.set(Calendar.SECOND, 0);
			}
			Date measurementDateAfterTime = calendar1.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			result = sdf.format(measurementDateAfterTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Convert date to UTC format string.
	 * 
	 * @param measurementDate
	 *            given date
	 * @param isDateOnly
	 *            whether to reset the time to midnight
	 * @return formated UTC string
	 */
	public String getUtcFormat(Date measurementDate, boolean isDateOnly) {
		// Works like stringFromDate but prints in UTC. With isDateOnly, midnight is set in local
		// time before the conversion, so the printed UTC time is 00:00:00 only when the device
		// offset is zero.
		String result = "";
		try {

			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(measurementDate);
			if (isDateOnly) {
				calendar1.set(Calendar.HOUR_OF_DAY, 0);
				calendar1.set(Calendar.MINUTE, 0);
				calendar1.set(Calendar.SECOND, 0);
			}
			Date measurementDateAfterTime = calendar1.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			result = sdf.format(measurementDateAfterTime);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void showError(String strError) {

		// Same single-button alert as showErrorMessage, but under the general alert title.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PulseUpdateData.this);

		alertDialog.setTitle(R.string.Alert_Header);
		alertDialog.setMessage(strError);
		alertDialog.setNeutralButton(R.string.Btn_Ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * Runs a delete (false) or an insert or update (true) of the measurement off the main thread,
	 * with a non-cancelable progress dialog from onPreExecute until onPostExecute.
	 * onOptionsItemSelected starts it with false.
	 */
	private class UserOperationTask extends
			AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(PulseUpdateData.this);
			progressDialog.setMessage(getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// true saves the measurement field; false deletes the row poMeasurementId.
			boolean isInsert = params[0];
			if (isInsert) {
				if (!isUpdateRecord) {
					insertOrUpdateDataCount = puHelper
							.insertPOMeasurement(measurement);
					if (insertOrUpdateDataCount != -1) {
						
							// The date field is converted from Constants.DATE_FORMAT to yyyy-MM-dd
							// so the averages of that one day are recalculated. If parsing fails,
							// the unconverted text is passed on.
							String date = etPulseDateUpdate.getText().toString();
							SimpleDateFormat sdf = new SimpleDateFormat(
									Constants.DATE_FORMAT,Locale.getDefault());
							try {
								Date d = sdf.parse(date);
								SimpleDateFormat sendingFormat = new SimpleDateFormat(
										"yyyy-MM-dd",Locale.getDefault());
								date = sendingFormat.format(d);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							puHelper.reCalculateAverages(Constants.USER_ID, date, date);							
							Constants.isPulsetGraphNeedToUpdate = true;
							
						Constants.UPDATE_PULSE_GUAGE=true;
						Constants.isPulseRecordAddedOrUpdated = true;
						// Medication references are written only when the names field is not
						// empty.
						if (etPulseMedication.getText().toString().length() != 0) {
							insertMedicationRef();
						}
					}
				} else if (isUpdateRecord) {
					insertOrUpdateDataCount = puHelper.updatePOMeasurement(
							measurement, poMeasurementId);
					Constants.isPulsetGraphNeedToUpdate = true;
					Constants.UPDATE_PULSE_GUAGE=true;
					Constants.isPulseRecordAddedOrUpdated = true;
					
				}
			} else {
				try {
					// Deletes the row, queues its id for sync, drops its medication references and
					// recalculates the averages for its day. Any failure is logged to both the
					// Android log and SLF4J.
					puHelper.deleteMeasurement(poMeasurementId);
					puHelper.insertIntoSyncQ(measurement
							.getPOMeasurementId(), context);
					Constants.isPulsetGraphNeedToUpdate = true;
					puHelper.deleteMedicationRef(poMeasurementId, context);
					String date = etPulseDateUpdate.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat(
							Constants.DATE_FORMAT,Locale.getDefault());
					Date d = sdf.parse(date);
					SimpleDateFormat sendingFormat = new SimpleDateFormat(
							"yyyy-MM-dd",Locale.getDefault());
					date = sendingFormat.format(d);
				
					puHelper.reCalculateAverages(Constants.USER_ID, date, date);
				} catch (Exception e) {
					Log.e(TAG, "UserOperationTask - delete record", e);
					log.error("UserOperationTask - delete record", e);
				}

			}

			return isInsert;
		}

		@Override
		protected void onPostExecute(Boolean isInsert) {

			// progressDialog was created in onPreExecute, so it is not null here.
			if (progressDialog.isShowing() == true) {
				progressDialog.dismiss();
			}
			if (isInsert) {
				// Only a positive count or row id sets the result and finishes; otherwise the
				// screen stays open with no message.
				if (insertOrUpdateDataCount > 0) {

					Intent mIntentUpdate = new Intent();
					// Result extras for the calling screen: the operation type, date, start time,
					// SpO2 average, pulse average, id and the inserted or updated result.
					mIntentUpdate.putExtra("insertOrUpdateOperation", "Update");
					mIntentUpdate.putExtra("date", etPulseDateUpdate.getText()
							.toString());
					mIntentUpdate.putExtra("time", etPulseStartDateUpdate
							.getText().toString());
					mIntentUpdate.putExtra("spo2", etPulseSpoAvgUpdate
							.getText().toString());
					mIntentUpdate.putExtra("pulse", etPulseAvgUpdate.getText()
							.toString());
					mIntentUpdate.putExtra("id", poMeasurementId);
					mIntentUpdate.putExtra("insertedRecordId",
							insertOrUpdateDataCount);
					setResult(RESULT_OK, mIntentUpdate);
					finish();
				}

			} else {
				// The delete path always returns a result and finishes, even when doInBackground
				// caught an exception.
				Intent mIntentUpdate = new Intent();
				mIntentUpdate.putExtra("insertOrUpdateOperation", "Delete");
				mIntentUpdate.putExtra("date", etPulseDateUpdate.getText()
						.toString());
				mIntentUpdate.putExtra("time", etPulseStartDateUpdate.getText()
						.toString());
				mIntentUpdate.putExtra("spo2", etPulseSpoAvgUpdate.getText()
						.toString());
				mIntentUpdate.putExtra("pulse", etPulseAvgUpdate.getText()
						.toString());
				mIntentUpdate.putExtra("id", poMeasurementId);
				setResult(RESULT_OK, mIntentUpdate);
				finish();
			}
		}
	}

	/**
	 * Convert string to date.
	 * 
	 * @param string
	 *            to format
	 * @return date
	 */
	public Date getDate(String string) {

		// Parses yyyy-MM-dd HH:mm:ss in the default locale. Unparsable text prints the stack trace
		// and returns null.
		SimpleDateFormat input2 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date d3 = null;
		try {
			d3 = input2.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return d3;
	}

	/**
	 * Sets the measurement values in UI.
	 * 
	 * @param measurement
	 *            given measurement
	 */
	public void setMeasurementValuses(POMeasurements measurement) {
		try {
			// The stored date and time strings are parsed with getDate and shown in DATE_FORMAT
			// and the selected time format. Any failure stops the loading, and the remaining
			// fields keep their current text.
			Date date = getDate(measurement.getStartDate());
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					Constants.DATE_FORMAT,Locale.getDefault());

			Log.e(TAG, "locale => " + Locale.getDefault().getLanguage());
			etPulseDateUpdate.setText(dateFormat.format(date));

			SimpleDateFormat sdf = null;
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				// The 24-hour pattern ends with a space, which setTimeFromDialog uses to find the
				// end of the minutes.
				sdf = new SimpleDateFormat("HH:mm ",Locale.getDefault());

			} else {
				sdf = new SimpleDateFormat("hh:mm a",Locale.getDefault());
			}
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());

			// Loads meridianFormat here as well, since edit mode never calls setDefaultValues.
			meridianFormat = getResources().getStringArray(R.array.time_ampm);
			dfs.setAmPmStrings(meridianFormat);
			sdf.setDateFormatSymbols(dfs);

			Date d1 = getDate(measurement.getStartTime());
			Date d2 = getDate(measurement.getEndTime());

			etPulseStartDateUpdate.setText(sdf.format(d1));
			etPulseEndDateUpdate.setText(sdf.format(d2));
			// An SpO2 minimum or maximum of 0 leaves its field empty, matching insertMeasurement's
			// use of 0 for not entered. The averages are always written.
			if(measurement.getSPO2MaxVal()!=0)
			etPulseSpoMaxUpdate.setText("" + measurement.getSPO2MaxVal());
			if(measurement.getSPO2MinVal()!=0)
			etPulseSpoMinUpdate.setText("" + measurement.getSPO2MinVal());
			etPulseAvgUpdate.setText("" + measurement.getPulseAvgVal());
			etPulseSpoAvgUpdate.setText("" + measurement.getSPO2AvgVal());
			etPulseCommentUpdate.setText("" + measurement.getComment());

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void setDefaultValues() {
		try {
			// Add-mode defaults: the date, start and end all show the current moment, so start
			// equals end and passes the start-before-end check until changed.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					Constants.DATE_FORMAT,Locale.getDefault());
			Date curDate = new Date(System.currentTimeMillis()); // getting date

			Log.e(TAG, "locale => " + Locale.getDefault().getLanguage()
					+ " DATE_FORMAT => " + Constants.DATE_FORMAT);
			etPulseDateUpdate.setText(dateFormat.format(curDate));

			SimpleDateFormat sdf = null;
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				sdf = new SimpleDateFormat("HH:mm ",Locale.getDefault());

			} else {
				sdf = new SimpleDateFormat("hh:mm a",Locale.getDefault());
			}
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());

			meridianFormat = getResources().getStringArray(R.array.time_ampm);
			dfs.setAmPmStrings(meridianFormat);
			sdf.setDateFormatSymbols(dfs);
			etPulseStartDateUpdate.setText(sdf.format(curDate));
			etPulseEndDateUpdate.setText(sdf.format(curDate));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDateSet(int year, int month, int day) {

		try {
			// Relies on dateTimeCalendar from showDatePicker. Only year, month and day change,
			// then the field is rewritten in DATE_FORMAT and changeLocale(false) ends the switch
			// made when the picker opened.
			dateTimeCalendar.set(Calendar.YEAR, year);
			dateTimeCalendar.set(Calendar.MONTH, month);
			dateTimeCalendar.set(Calendar.DAY_OF_MONTH, day);

			etPulseDateUpdate.setText(new SimpleDateFormat(
					Constants.DATE_FORMAT,Locale.getDefault())
					.format(dateTimeCalendar.getTime()));
			commonDataHelper.changeLocale(false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDateCancel() {
		try {
			// Calls changeLocale(false), pairing the changeLocale(true) in showDatePicker when the
			// picker closes without a choice.
			commonDataHelper.changeLocale(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);
		// Delete is offered only in edit mode, since add mode has no stored row to delete.
		MenuItem item = menu.findItem(R.id.action_delete_record);
		if (isUpdateRecord)
			item.setVisible(true);
		else
			item.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete_record:

			// Asks for confirmation. Yes runs UserOperationTask with false on the thread-pool
			// executor, and No only closes the dialog.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					PulseUpdateData.this);
			alertDialogBuilder
					.setTitle(R.string.DeleteMeasurement_btnDeleteMessage);
			alertDialogBuilder
					.setMessage(R.string.DeleteMeasurement_lblConfirmationMessage)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_Yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									new UserOperationTask().executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											false);
								}
							})
					.setNegativeButton(R.string.btn_No,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			// Set as soon as the dialog is shown, before the user answers.
			Constants.IS_NEW_TASK = true;
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		// Zero-pads the hour and minute, so 9 and 5 give 09 and 05. In 24-hour mode the text ends
		// with a space that setTimeFromDialog later uses to split it.
		Hr = "" + hourOfDay;
		Min = "" + minute;
		if (Hr.length() != 2) {
			Hr = "0" + Hr;
		}
		if (Min.length() != 2) {
			Min = "0" + Min;
		}
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			if (date.equalsIgnoreCase("start"))
				etPulseStartDateUpdate.setText(Hr + ":" + Min + " ");
			else if (date.equalsIgnoreCase("end"))
				etPulseEndDateUpdate.setText(Hr + ":" + Min + " ");

		} else {
			// Converts to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, 13 to 23 drop 12 and take
			// PM, and 1 to 11 take AM. For example 21:07 shows 09:07 PM.
			Meridian = "";
			if (hourOfDay > 12) {

				hourOfDay = hourOfDay - 12;
				Meridian = meridianFormat[1];
			} else if (hourOfDay == 0) {

				hourOfDay = hourOfDay + 12;
				Meridian = meridianFormat[0];
			} else if (hourOfDay == 12)
				Meridian = meridianFormat[1];
			else {

				Meridian = meridianFormat[0];
			}
			Hr = "" + hourOfDay;
			Min = "" + minute;
			if (Hr.length() != 2) {
				Hr = "0" + Hr;
			}
			if (Min.length() != 2) {
				Min = "0" + Min;
			}
			// Only the field named by date is written.
			if (date.equalsIgnoreCase("start"))
				etPulseStartDateUpdate.setText(Hr + ":" + Min + " " + Meridian);
			else if (date.equalsIgnoreCase("end"))
				etPulseEndDateUpdate.setText(Hr + ":" + Min + " " + Meridian);

		}

	}
	public void showDialog(int min, int max, final EditText edTxt) {
		// Opens a number picker limited to min..max without wrapping. Set writes the chosen value
		// into edTxt, and Cancel leaves the field as it was.
		final Dialog dialog = new Dialog(PulseUpdateData.this,
				R.style.CustomDialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_picker_dialog);
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		final NumberPicker nmber = (NumberPicker) dialog
				.findViewById(R.id.number_picker);
		nmber.setMaxValue(max);
		nmber.setMinValue(min);
		nmber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		nmber.setWrapSelectorWheel(false);
		// An existing number seeds the picker. Empty fields start at 60 for pulse, 97 for the SpO2
		// average, 99 for the maximum and 94 for the minimum.
		if (edTxt.getText()!=null && !edTxt.getText().toString().equalsIgnoreCase("")) {
			nmber.setValue(Integer.parseInt(edTxt.getText().toString()));
		} else {
			if (edTxt.equals(etPulseAvgUpdate)) {
				
				nmber.setValue(60);
			} else if (edTxt.equals(etPulseSpoAvgUpdate)) {

				nmber.setValue(97);
			} else if (edTxt.equals(etPulseSpoMaxUpdate)) {

				nmber.setValue(99);
			} else if (edTxt.equals(etPulseSpoMinUpdate)) {

				nmber.setValue(94);
			}

		}
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				edTxt.setText(String.valueOf(nmber.getValue()));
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
}
