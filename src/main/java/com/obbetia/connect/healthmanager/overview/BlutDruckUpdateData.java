/*
 * Runs the screen for adding a new blood pressure reading or for editing or deleting a stored one,
 * with the mode chosen by the "isUpdatedRecord" extra. onCreate loads the stored row through
 * getData in edit mode, or fills defaults through setDefaultData in add mode. Date, time and
 * numeric values are changed through picker dialogs whose callbacks write back into the EditTexts,
 * so the text fields are what validation and saving read. Saving or deleting runs
 * UserOperationTask on the thread pool; it calls insertRecords, updateRecords or the delete
 * helpers, recalculates day averages, sets static flags in Constants and hands a result intent
 * back before finishing. Medications are picked in MedicationInfoList under request codes 1009 for
 * add mode and 1010 for edit mode.
 */
package com.obbetia.connect.healthmanager.overview;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.util.BaseActivity;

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

public class BlutDruckUpdateData extends BaseActivity implements View.OnClickListener,NumberPicker.OnValueChangeListener,OnTimeSetListener, OnDateSetListener, OnDateCancelListener {

	/**
	 * SLF4J logger, written to next to the android Log calls in every catch block that records an
	 * error.
	 */
	private final Logger 	log									 = LoggerFactory.getLogger(BlutDruckUpdateData.class);

	/**
	 * Tag for android Log calls, taken from the simple class name.
	 */
	private static final String	TAG											 = BlutDruckUpdateData.class.getSimpleName();
	
	/**
	 * Date text follows Constants.DATE_FORMAT. Time text is "HH:mm " with a trailing space in
	 * 24-hours mode, or "hh:mm " plus a meridianFormat entry otherwise.
	 */
	private EditText 		txtDate, txtTime, 
							txtSystolic, 
							txtDiastolic, txtPulse,
							txtComment,txtMedications;
	
	private Button 			btnUpdate;
	
	private TextView tvSystolic, tvDiastolic, tvPulseMin, tvTime, tvDate, tvMedicationLink, tvManualMeasurement;

	private Switch 	swtHeartRythmDisorder;
	
	private ScrollView scrollView;
		
	/**
	 * Assigned by onClick when the date field is tapped and changed later in onDateSet, so
	 * onDateSet depends on the picker having been opened through onClick.
	 */
	private Calendar dateAndTime								 = null;
	
	/**
	 * Display strings built by getData from the stored row, then copied into txtDate and txtTime.
	 */
	private String bloodPressureDate, bloodPressureTime;
	
	/**
	 * Shared formatter that getData, insertRecords, updateRecords and insertMedicationRef each
	 * reassign before every use, so it holds no state from one method to the next.
	 */
	private SimpleDateFormat dateFormat;
	
	/**
	 * Pieces of the time text: onClick splits them out before opening the time picker, and
	 * onTimeSet rebuilds them. insertRecords and updateRecords declare local variables of the same
	 * names, which hide these fields.
	 */
	private String hour, min, meridian;
	
	/**
	 * Created on the first UserOperationTask run and reused by later runs.
	 */
	private ProgressDialog progressDialog;
	
	private RadioGroup radioGroup;

	private RadioButton restingIndicatorDetected, restingIndicatorNotDetected;
	
	/**
	 * Updated by the radio group listener and stored in the RestingIndicator column. It starts
	 * false and becomes true when any button other than button_true is checked.
	 */
	private boolean restingIndicator							 = false;
	
	/**
	 * Return value of insertRecords or updateRecords. For a new record it is the new row id, which
	 * insertMedicationRef uses as MeasurementID. onPostExecute only finishes the screen when this
	 * value is above zero.
	 */
	private int insertOrUpdateDataCount;
	
	/**
	 * Row id from the "id" extra. It names the row that is edited, deleted or tied to medication
	 * refs in edit mode.
	 */
	private int bloodPressureMeasurementId;
	
	
	/**isUpdateRecord: true for update and false for insert*/
	private boolean isUpdateRecord								 = false,isAddedManually = true;

	/**
	 * Row id returned by the insert helper. It is reset to 0 at the start of insertRecords and
	 * sent back in the result intent.
	 */
	private int insertedRecordId;
	
	/**
	 * AM/PM labels from the time_ampm resource array: index 0 is the morning label and index 1 the
	 * afternoon label. The same array is put into DateFormatSymbols so that formatted times match
	 * the strings onClick and onTimeSet compare against.
	 */
	private String[] meridianFormat								 = null;
	
	/**
	 * Medications tied to this reading. It is loaded in onCreate for edits and replaced by
	 * onActivityResult. In add mode it stays null until the medication screen returns a list.
	 */
	private ArrayList<Medication> medicationData				 = null;
	
	/**
	 * Helper for blood pressure rows, history, averages and medication refs. onResume rebuilds it
	 * if it is null.
	 */
	private BlutDruckDataHelper blutDruckDataHelper				 = null;
	
	/**
	 * Used only to switch locale around the date picker (changeLocale true before opening it,
	 * false after).
	 */
	private CommonDataHelper commonDataHelper					 = null;

	/**
	 * True when the extras contain "isFromCategory", whatever its value. Saving then copies the
	 * saved date into Constants.categoryDate.
	 */
	private boolean isFromCategory								 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_blutdruckdata);
				
		//Code to set the background and hide the home button icon of actionbar
		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		// Action bar gets the navigation bar background, an empty title and no home icon.
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		blutDruckDataHelper = new BlutDruckDataHelper(getApplicationContext());

		commonDataHelper = new CommonDataHelper(getApplicationContext());
		
		// Loaded before getData or setDefaultData runs, because both format the time using these
		// labels.
		meridianFormat = getResources().getStringArray(R.array.time_ampm);

		tvMedicationLink = (TextView)findViewById(R.id.textview_blutdruck_medicationlink);
				
		tvDate = (TextView)findViewById(R.id.txtNewsLetters);
		
		tvTime = (TextView)findViewById(R.id.textView3);
		
		tvSystolic = (TextView)findViewById(R.id.textView5);
		
		tvDiastolic = (TextView)findViewById(R.id.textView7);
		
		tvPulseMin = (TextView)findViewById(R.id.textViewPulse);
		
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		
		// Appends a superscript asterisk to the five labels whose fields validation requires.
		tvDate.setText(Html.fromHtml(tvDate.getText().toString()+"<sup>&nbsp;*</sup>"));
		tvTime.setText(Html.fromHtml(tvTime.getText().toString()+"<sup>&nbsp;*</sup>"));
		tvSystolic.setText(Html.fromHtml(tvSystolic.getText().toString()+"<sup>&nbsp;*</sup>"));
		tvDiastolic.setText(Html.fromHtml(tvDiastolic.getText().toString()+"<sup>&nbsp;*</sup>"));
		tvPulseMin.setText(Html.fromHtml(tvPulseMin.getText().toString()+"<sup>&nbsp;*</sup>"));

		scrollView.smoothScrollTo(0, 0);
		
		String strMedication = getResources().getString(R.string.Glucose_DataEdit_AddMedications);
		String htmlString="<u><b>"+strMedication+"</b></u>";
		// The medication link is shown underlined and bold; tapping it is handled in onClick.
		tvMedicationLink.setText(Html.fromHtml(htmlString));
		
		txtMedications = (EditText) findViewById(R.id.edupdate_blutdruck_medication);
		// Disabled so medications can only change through MedicationInfoList, reached via the
		// link.
		txtMedications.setEnabled(false);
		
		txtDate = (EditText)findViewById(R.id.edupdate_blutdruck_date);
		
		txtTime = (EditText)findViewById(R.id.edupdate_blutdruck_time);
		
		txtSystolic = (EditText)findViewById(R.id.edupdate_blutdruck_sys);
		
		txtDiastolic = (EditText)findViewById(R.id.edupdate_blutdruck_dia);
		
		txtPulse = (EditText)findViewById(R.id.edupdate_blutdruck_pulse);
		
		txtComment = (EditText) findViewById(R.id.edupdate_blutdruck_comment);
		
		tvManualMeasurement = (TextView) findViewById(R.id.tv_manual_measurement);
		
		swtHeartRythmDisorder= (Switch)findViewById(R.id.toggleButtonHeartRythm);
		
		btnUpdate =(Button)findViewById(R.id.blutdruck_update);
		
		radioGroup = (RadioGroup) findViewById(R.id.segment_img);
		
		restingIndicatorDetected = (RadioButton) findViewById(R.id.button_true);
		restingIndicatorNotDetected = (RadioButton) findViewById(R.id.button_false);
		
		// set listener for the radiogroup.	
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Mapping: a checked button_true gives restingIndicator false, and any
						// other checked id gives true. getData checks button_false for a stored
						// "1", so a loaded row keeps its flag when it is saved again.
						if(group == radioGroup)
						{
							if (checkedId == R.id.button_true){
								restingIndicator = false;
							}else{
								restingIndicator = true;
							}
						}						
					}
				});		
		
		
		Intent intData = getIntent();
		if(intData !=null)
		{
			Bundle bundle = intData.getExtras();
			// Bundle getBoolean and getInt return false and 0 when the key is absent, so a missing
			// flag means add mode and a missing id means 0.
			isUpdateRecord= bundle.getBoolean("isUpdatedRecord");
			bloodPressureMeasurementId = bundle.getInt("id");
			
			// Only the presence of the key is checked, not its value.
			if(bundle.containsKey("isFromCategory"))
			{
				isFromCategory =true;
			}
			//Set Orientation
			int orientation = bundle.getInt("orientation");
			if(orientation == 0)  // Portrait mode
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if(orientation ==  1) // Landscape mode
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			//Setting for update record
			if (isUpdateRecord) 
			{
				//Fetching the list of medications for a BloodPressure measurement.
				medicationData = blutDruckDataHelper.getMedicationName(bloodPressureMeasurementId);
							
				String medicationString = "";
				// Names are joined with ";" and the final separator is cut off. For example, two
				// medications A and B give "A;B;" and then "A;B". An empty list leaves an empty
				// string.
				for (Medication medication : medicationData) 
				{
					medicationString = medicationString + medication.getMedicationName() + ";";
				}
				if (!medicationString.equals(""))	
				{
					medicationString = medicationString.substring(0,medicationString.length() - 1);
				}
				txtMedications.setText(medicationString);
				
				tvManualMeasurement.setText(getResources()
						.getString(R.string.ScaleDetailVC_EditManualData));
				
				// getData reads the id from the intent again rather than using
				// bloodPressureMeasurementId.
				getData();
			}
			else // New record addition.
			{
				tvManualMeasurement.setText(getResources().getString(
						R.string.ScaleDetailVC_AddManualData));
				
				// Add mode: current date and time, plus the numbers 120, 80 and 70.
				setDefaultData();
			}
		}
		
		// Listeners are attached after the fields hold data, because each handler reads the field
		// text.
		btnUpdate.setOnClickListener(this);
		
		txtDate.setOnClickListener(this);
		
		txtTime.setOnClickListener(this);
		
		txtSystolic.setOnClickListener(this);
		
		txtDiastolic.setOnClickListener(this);
		
		txtPulse.setOnClickListener(this);
		
		tvMedicationLink.setOnClickListener(this);
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);
		
		// The delete action is shown only in edit mode, since add mode has no stored row to
		// remove.
		MenuItem mnuDeleteRecord=menu.findItem(R.id.action_delete_record);
		if(isUpdateRecord)
		{
		 mnuDeleteRecord.setVisible(true);
		}
		else
		{
		  mnuDeleteRecord.setVisible(false);	
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean isOperationDone=true;
		
		switch (item.getItemId()) {
		case R.id.action_delete_record:
			//Delete Record
			deleteRecord();
			// These flags are set as soon as the menu item is chosen, before the user answers the
			// confirmation dialog opened by deleteRecord.
			Constants.UPDATE_BLUTDRUCK_GUAGE = true;
			Constants.IS_NEW_TASK = true;
			break;
		default:
			// Other items fall back to the base activity handling, and its result is returned.
			isOperationDone= super.onOptionsItemSelected(item);
			break;
		}
		return isOperationDone;
	}
	
	
	public void getData()
	{
		
		int id;
		Intent intData = getIntent();
		// Reads the id from the intent extras, so it matches bloodPressureMeasurementId as set in
		// onCreate.
		id = intData.getExtras().getInt("id");
			
		
		String temp="";
		int dia = 0, sys = 0,pulse=0;
		
		ArrayList<BPMeasurements> blutDruckMeasurementList = blutDruckDataHelper.getSelectedMeasurement(id);
		
		if(blutDruckMeasurementList.size() > 0 && blutDruckMeasurementList != null)
		{			
			// Only the first row from the lookup is used.
			BPMeasurements blutDruckMeasurement = blutDruckMeasurementList.get(0);
			
			try 
			{
				// Stored date is "yyyy-MM-dd" and is re-formatted into Constants.DATE_FORMAT for
				// display.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				
				bloodPressureDate = blutDruckMeasurement.getMeasurementDate();
				
				Date tempDate = dateFormat.parse(bloodPressureDate);
				
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				
				bloodPressureDate = dateFormat.format(tempDate);
				
				bloodPressureTime = blutDruckMeasurement.getMeasurementTime();
				
				// Stored time is a full "yyyy-MM-dd HH:mm:ss" value, and only hour and minute are
				// shown. For example, a stored time of 14:05:00 shows as "14:05 " in 24-hours mode
				// and as "02:05 " plus meridianFormat[1] otherwise.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				tempDate = dateFormat.parse(bloodPressureTime);
			
				if(Constants.TIME_FORMAT.equals("24-hours"))
				{
					// The trailing space matters: onClick splits the time at the first space, so
					// "14:05 " gives minute "05" and an empty meridian.
					dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
				}
				else
				{
					dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());	
				}
				
				DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
				// The AM/PM strings are replaced with the resource labels so that onClick can
				// match the meridian against meridianFormat.
				dateFormatSymbols.setAmPmStrings(meridianFormat);
				dateFormat.setDateFormatSymbols(dateFormatSymbols);
				
				bloodPressureTime = dateFormat.format(tempDate);
			}
			catch(ParseException e)
			{
				// On a parse failure only the log is written; the numbers, switches and comment
				// below are still filled in.
				Log.e(TAG, "getData()", e);
				log.error("getData() - ", e);
			}
			
			dia = blutDruckMeasurement.getDiastolic();
			sys = blutDruckMeasurement.getSystolic();
			pulse = blutDruckMeasurement.getPulse();					
						
			// A stored "1" turns the heart rhythm switch on; any other value turns it off.
			if(blutDruckMeasurement.getHeartRhythm().equals("1"))
			{
				swtHeartRythmDisorder.setChecked(true);
			}
			else
			{
				swtHeartRythmDisorder.setChecked(false);
			}
			
			// A stored "1" checks button_false, which through the radio listener sets
			// restingIndicator to true.
			if(blutDruckMeasurement.getRestIndicator().equals("1"))
			{
				restingIndicatorDetected.setChecked(false);
				restingIndicatorNotDetected.setChecked(true);
			}
			else
			{
				restingIndicatorDetected.setChecked(true);
				restingIndicatorNotDetected.setChecked(false);
			}
			
			temp = blutDruckMeasurement.getComment();
			txtComment.setText(temp);
			
			txtDate.setText(bloodPressureDate);
			txtTime.setText(bloodPressureTime);
			txtSystolic.setText(""+sys);
			txtDiastolic.setText(""+dia);
			txtPulse.setText(""+pulse);
								
			// Rows not added manually keep systolic, diastolic and pulse read-only; manual rows
			// stay editable.
			if(blutDruckMeasurement.isIsAddedManually()==false)
			{			
				txtSystolic.setEnabled(false);
				txtDiastolic.setEnabled(false);
				txtPulse.setEnabled(false);
			}
			else
			{
				txtSystolic.setEnabled(true);
				txtDiastolic.setEnabled(true);
				txtPulse.setEnabled(true);
			}			
		}
	}	
	
	public boolean validation()
	{
		// Each empty required field adds its label on its own line, and one alert lists them all.
		// Only emptiness is checked, not number format or range.
		boolean isValidate=true;
		String messagteString="";
		String date, time, sys,dia,pulse;
	
		date=txtDate.getText().toString();
		time= txtTime.getText().toString();
		sys=txtSystolic.getText().toString();
		dia=txtDiastolic.getText().toString();	
		pulse=txtPulse.getText().toString();
				
		if(date.length() == 0)
		{
			messagteString=getString(R.string.Datalist_lblDate)+"\n";
			isValidate=false;
		}
		if(time.length() == 0)
		{
			messagteString +=getString(R.string.Scale_DataEdit_Time)+"\n";
			isValidate=false;
		}
		
		if(sys.length() == 0)
		{
			messagteString +=getString(R.string.BP_DataEdit_Systolic)+"\n";
			isValidate=false;
		}
		
		if(dia.length() == 0)
		{
			messagteString +=getString(R.string.BP_DataEdit_Diastolic)+"\n";
			isValidate=false;
		}
		
		if(pulse.length() == 0)
		{
			// Pulse is checked last, so its label gets no trailing newline.
			messagteString +=getString(R.string.BPDatalist_lblPulse);
			isValidate=false;
		}

		if(!isValidate)
		{

			// Shown only when at least one field is empty; the return value tells onClick whether
			// to start saving.
			showError(getString(R.string.Validations_RequireFieldMessage)+"\n"+messagteString);
		
		}
		return isValidate;
	}
	
	public void showError(String msg)
	{
		//Alrets
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		// set dialog message<br>
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(msg);
		
		// The neutral button only dismisses the dialog; nothing else changes.
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {			
			dialog.dismiss();
			}
		  });
 
		alertDialogBuilder.create().show();
	
	}

	// Method to delete the record.
	public void deleteRecord()
	{
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		// set dialog message<br>
		alertDialogBuilder.setTitle(R.string.DeleteMeasurement_btnDeleteMessage);
		// The dialog cannot be dismissed with the back key, so the user has to pick Yes or No.
		alertDialogBuilder.setMessage(R.string.DeleteMeasurement_lblConfirmationMessage).setCancelable(false)
		.setPositiveButton(R.string.btn_Yes,new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {			
		// Passing false selects the delete branch of UserOperationTask.
		new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
		Constants.isBlutDruckGraphNeedToUpdate = true;
		Constants.UPDATE_BLUTDRUCK_GUAGE = true;
		Constants.isBlutDruckRecordAddedOrUpdated = true;
			}
		  })
		.setNegativeButton(R.string.btn_No,new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
			// No closes the dialog without touching the row or the task.
			dialog.cancel();
			}
		});
 
		alertDialogBuilder.create().show();
	

	}
	
	
	//Method to insert a record in BPMeasurements
		public int insertRecords() throws ParseException
		{

			// Runs on the UserOperationTask background thread. It builds one ContentValues row
			// from the fields, inserts it, records history and recalculates that day's averages.
			// It returns the new row id, or 0 if the insert step failed.
			int countOfInsertedRecords = 0, MAD = 0, deviceDurationClassSettingId;
			String globaltime="", source;
			String hour = "", minute = "", meridian = "";
			// Device class duration id is looked up from the raw time text.
			deviceDurationClassSettingId = blutDruckDataHelper.getDeviceClassDurationId(txtTime.getText().toString());
			Date currentDate;
			boolean isHeartRythmDisorder;
			
			
			if(swtHeartRythmDisorder.isChecked())
			{
				isHeartRythmDisorder = true;
			}
			else
			{
				isHeartRythmDisorder = false;
			}
						
			// Source is APP_TYPE_AND_VERSION plus APP_DEVICE_ID plus "MEA" plus the current
			// maximum record number formatted by Utilities.getRecordNumber.
			countOfInsertedRecords = blutDruckDataHelper.getBlutDruckMeasurementMaxValue();
			source = Constants.APP_TYPE_AND_VERSION +
					Constants.APP_DEVICE_ID + "MEA" +
					Utilities.getRecordNumber(countOfInsertedRecords);
			
			insertedRecordId = 0;
			try {
				
				ContentValues cv = new ContentValues();
				
				String comment = txtComment.getText().toString();			
				Date curdt = new Date();
				
				// Seconds come from the current clock, because the time field only holds hours and
				// minutes.
				dateFormat = new SimpleDateFormat("ss", Locale.getDefault());
				
				String second = dateFormat.format(curdt);
				
				Date recordedTime;
				
				// In 24-hours mode the field is parsed as "HH:mm", and meridian stays empty.
				if(Constants.TIME_FORMAT.equals("24-hours"))
				{
					dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					
					recordedTime = dateFormat.parse(txtTime.getText().toString());
					
					dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
					
					hour = dateFormat.format(recordedTime);
					
					dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
					
					minute = dateFormat.format(recordedTime);
				}
				else
				{
					// In 12-hour mode the field is parsed using the resource AM/PM labels. The
					// meridian is then re-formatted with default-locale symbols, which match the
					// default-locale parser used for the combined string below.
					dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
					
					DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
					dateFormatSymbols.setAmPmStrings(meridianFormat);
					dateFormat.setDateFormatSymbols(dateFormatSymbols);
					
					recordedTime = dateFormat.parse(txtTime.getText().toString());
					
					dateFormat = new SimpleDateFormat("hh", Locale.getDefault());
					
					hour = dateFormat.format(recordedTime);
					
					dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
					
					minute = dateFormat.format(recordedTime);
					
					dateFormat = new SimpleDateFormat("a", Locale.getDefault());
					
					meridian = dateFormat.format(recordedTime);				
				}
				
				// For example, in 24-hours mode a time of "14:05" and clock seconds "37" give
				// "<date> 14:05:37 " with a trailing space. The 24-hours parser ignores that
				// trailing space.
				String measurementDateTime = txtDate.getText().toString() + " " + hour + ":" + minute + ":" + second + " " + meridian;
				
				if(Constants.TIME_FORMAT.equals("24-hours"))
				{
					dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT+" HH:mm:ss", Locale.getDefault());
				}
				else
				{
					dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT+" hh:mm:ss a", Locale.getDefault());
				}
				
				recordedTime = dateFormat.parse(measurementDateTime);
				
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				dateFormat.format(recordedTime);
				
				currentDate = new Date();
				
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				String createdDate = dateFormat.format(currentDate);
				
				String sys = txtSystolic.getText().toString();
				String dia = txtDiastolic.getText().toString();
				String pulse = txtPulse.getText().toString();
				
				Date curDT = new Date();
				
				/*
				 * Global Time ...
				 */
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE));
				
				df.setTimeZone(TimeZone.getTimeZone("UTC"));				
				globaltime = df.format(curDT);
				
				/*
				 * Calculation of MAD value.
				 */
				
				int dBlutValueU = Integer.parseInt(dia);
				
				double d1BlutValueU = dBlutValueU;
								
				try
				{			
					int sBlutValueO = Integer.parseInt(sys);

					// MAD is diastolic plus one third of the pulse pressure, truncated to an int.
					// For example, 120/80 gives 80 + 13.33 = 93.33, stored as 93.
					int mad = (int) (d1BlutValueU + 0.3333333333333333 * (sBlutValueO - dBlutValueU));

					MAD = mad;
				}
				catch (Exception e) 
				{
					Log.e(TAG, "insertRecords()", e);
					log.error("insertRecords() - ", e);
					
					int mad = (int) (dBlutValueU + 0.3333333333333333 * (Integer.parseInt(sys) - dBlutValueU + 1)); 
					
					MAD = mad;
				}
				
				
				// recordedTime feeds both columns: MeasurementDate as "yyyy-MM-dd" and
				// MeasurementTime as "yyyy-MM-dd HH:mm:ss".
				cv.put("UserId", Constants.USER_ID);
				
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				
				measurementDateTime = dateFormat.format(recordedTime);
				
				cv.put("MeasurementDate", measurementDateTime);
				
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				measurementDateTime = dateFormat.format(recordedTime);
				
				cv.put("MeasurementTime", measurementDateTime);
				cv.put("Systolic", Integer.parseInt(sys));
				cv.put("Diastolic", Integer.parseInt(dia));
				cv.put("Pulse", Integer.parseInt(pulse));				
				cv.put("Comment", comment);
				// isAddedManually starts true and no method of this class assigns it again.
				cv.put("IsAddedManually", isAddedManually);
				cv.put("IsUpdatedManually", false);
				cv.put("DeviceId", 0);
				cv.put("CreatedDate", createdDate);
				cv.put("UpdatedDate", createdDate);
				cv.put("MAD", MAD);
				cv.put("GlobalTime", globaltime);
				cv.put("IsDeleted", false);
				cv.put("IsNewRecord", true);
				cv.put("HeartRhythmDisorder", isHeartRythmDisorder);
				cv.put("RestingIndicator", restingIndicator);
				cv.put("IncludeInGraph", true);
				cv.put("DeviceClassDurationSettingId", deviceDurationClassSettingId);
				cv.put("Source", source);
				
				// The helper's return value is treated as the new row id, and history is recorded
				// only when it is positive.
				countOfInsertedRecords = blutDruckDataHelper.insertBlutDruckMeasurementRecord(cv);
				
				insertedRecordId = countOfInsertedRecords;
				
				/*Record the inserted measurement in the history.*/
				if(insertedRecordId > 0)
				{
					blutDruckDataHelper.manageHistory(insertedRecordId);
				}					
			} 
			catch (Exception e) 
			{
				Log.e(TAG, "insertRecords()", e);
				log.error("insertRecords() - ", e);
				// After any exception in the insert block, the result falls back to
				// insertedRecordId, which is 0 if the insert never returned. onPostExecute then
				// keeps the screen open.
				countOfInsertedRecords = insertedRecordId;
			}
			
			String measurementDate = txtDate.getText().toString();
			
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			
			// The date text is parsed again outside the try, so a ParseException here reaches
			// UserOperationTask's catch.
			Date tempDate = dateFormat.parse(measurementDate);
			
			dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			
			measurementDate = dateFormat.format(tempDate);
			
			// Averages are recalculated for the single day of this reading, with start and end
			// both set to that date.
			blutDruckDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
									
			if(isFromCategory)
			{
				// Set only when the screen was opened with the "isFromCategory" extra.
				Constants.categoryDate = measurementDate;
			}
			
			return countOfInsertedRecords;
		}
	
		
		//Method to update the record in BPMeasurements
		public int updateRecords()  throws  ParseException
		{

			// Runs on the UserOperationTask background thread. It re-reads the stored row for its
			// source, old date and manual flag, writes the edited values, records history, and
			// recalculates averages over the old and new dates.
			int countOfUpdatedRecords = 0, MAD = 0,deviceDurationClassSettingId;
			String globaltime="",source, updatedDate="";
			String updatedSource = "", hour = "", min = "", meridian = "";
			String oldIncomingMeasurementDate = "";

			boolean isHeartRythmDisorder;
			String oldMeasurementDate, newMeasurementDate;
			
			if(swtHeartRythmDisorder.isChecked())
			{
				isHeartRythmDisorder = true;	
			}
			else
			{
				isHeartRythmDisorder = false;
			}
			
			// When no row is found, nothing is written and 0 is returned, but averages are still
			// recalculated with an empty old date.
			ArrayList<BPMeasurements> bloodPressureMeasurementsList = blutDruckDataHelper.getSelectedMeasurement(bloodPressureMeasurementId);
			
			if(bloodPressureMeasurementsList != null && bloodPressureMeasurementsList.size() > 0)
			{
				// Device class duration id is looked up again from the current time text, since
				// the time may have changed.
				deviceDurationClassSettingId= blutDruckDataHelper.getDeviceClassDurationId(txtTime.getText().toString());
				
				BPMeasurements blutDruckMeasurement = bloodPressureMeasurementsList.get(0);
				
				source = blutDruckMeasurement.getSource();
				
				oldIncomingMeasurementDate = blutDruckMeasurement.getMeasurementDate();
				
				ContentValues cv = new ContentValues();
				
				Date curdt = new Date();
				
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				// UpdatedDate is local time, without a zone.
				updatedDate = dateFormat.format(curdt);
				
				String comment = txtComment.getText().toString();
				
				Date curdt1 = new Date();
				
				dateFormat = new SimpleDateFormat("ss", Locale.getDefault());
				
				String second = dateFormat.format(curdt1);
				
				Date curTime;
				
				if(Constants.TIME_FORMAT.equals("24-hours"))
				{
					dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					
					curTime = dateFormat.parse(txtTime.getText().toString());
					
					dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
					
					hour = dateFormat.format(curTime);
					
					dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
				
					min = dateFormat.format(curTime);
				}
				else
				{
					dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
					
					DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
					dateFormatSymbols.setAmPmStrings(meridianFormat);
					dateFormat.setDateFormatSymbols(dateFormatSymbols);
					
					curTime = dateFormat.parse(txtTime.getText().toString());
					
					dateFormat = new SimpleDateFormat("hh", Locale.getDefault());
					
					hour = dateFormat.format(curTime);
					
					dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
					
					min = dateFormat.format(curTime);
					
					dateFormat = new SimpleDateFormat("a", Locale.getDefault());
					
					meridian = dateFormat.format(curTime);
				}
				
				String measurementDateTime = "";
				
				// Manual rows get the current clock seconds, while device rows get seconds ":0",
				// which parses as zero.
				if(blutDruckMeasurement.isIsAddedManually())
				{
					measurementDateTime = txtDate.getText().toString() + " " + hour + ":" + min + ":" + second +" "+meridian;
				}
				else
				{
					measurementDateTime = txtDate.getText().toString() + " " + hour + ":" + min + ":0" +" "+meridian;
				}
				
				if(Constants.TIME_FORMAT.equals("24-hours"))
				{
					dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT+" HH:mm:ss", Locale.getDefault());
				}
				else
				{
					dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT+" hh:mm:ss a", Locale.getDefault());
				}
				
				curdt1 = null;
				
				try 
				{
					curdt1 = dateFormat.parse(measurementDateTime);
					
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					
					dateFormat.format(curdt1);
				} 
				catch (ParseException e)
				{
					// A parse failure is only logged, and curdt1 stays null for the formatting
					// steps below.
					Log.e(TAG, "updateRecords()", e);
					log.error("updateRecords() - ", e);
				}
				
				String sys = txtSystolic.getText().toString();
				String dia = txtDiastolic.getText().toString();
				String pulse = txtPulse.getText().toString();
				
				int _dia = Integer.parseInt(dia);
				int _sys = Integer.parseInt(sys);

				// Same formula as in insertRecords: diastolic plus a third of (systolic −
				// diastolic), truncated.
				int mad = (int) (_dia + 0.3333333333333333 * (_sys - _dia)); 
				
				MAD = mad;
				
				// Keeps the original source from "MEA" onward and replaces the prefix with the
				// current app and device values. For example, "<old prefix>MEA<n>" becomes
				// APP_TYPE_AND_VERSION + APP_DEVICE_ID + "MEA<n>". A source without "MEA" makes
				// indexOf return -1, and substring then throws.
				updatedSource = Constants.APP_TYPE_AND_VERSION +
						Constants.APP_DEVICE_ID +
						source.substring(source.indexOf("MEA") , source.length());
				
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				
				measurementDateTime = dateFormat.format(curdt1);
				
				cv.put("MeasurementDate", measurementDateTime);
				
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				measurementDateTime = dateFormat.format(curdt1);
				
				Date curDT = new Date();
				
				// GlobalTime here is UTC with Locale.US, whereas insertRecords uses
				// Constants.SYS_LOCALE.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
				
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				globaltime = df.format(curDT);
				
				cv.put("MeasurementTime", measurementDateTime);
				cv.put("UpdatedDate", updatedDate);
				cv.put("GlobalTime", globaltime);
				cv.put("Systolic", _sys);
				cv.put("Diastolic", _dia);
				cv.put("Pulse", Integer.parseInt(pulse));
				cv.put("MAD", MAD);
				cv.put("Comment", comment);
				cv.put("HeartRhythmDisorder", isHeartRythmDisorder);
				cv.put("IncludeInGraph", true);
				cv.put("IsUpdatedManually", true);
				cv.put("RestingIndicator", restingIndicator);
				cv.put("UpdatedSource", updatedSource);
				cv.put("DeviceClassDurationSettingId", deviceDurationClassSettingId);
				
				// The helper's return value becomes the method result, which onPostExecute needs
				// to be above zero before it finishes.
				countOfUpdatedRecords = blutDruckDataHelper.updateBlutDruckMeasurementRecord(cv, bloodPressureMeasurementId);
			
				// History is written for the edited row.
				blutDruckDataHelper.manageHistory(bloodPressureMeasurementId);
			}
			
			newMeasurementDate = txtDate.getText().toString();
			
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			
			Date tempDate = dateFormat.parse(newMeasurementDate);
			
			dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			
			newMeasurementDate = dateFormat.format(tempDate);
			
			oldMeasurementDate = oldIncomingMeasurementDate;
			
			// Both the day the reading moved away from and the day it moved to are recalculated.
			// The old date is already stored as "yyyy-MM-dd".
			blutDruckDataHelper.reCalculateAverages(Constants.USER_ID, oldMeasurementDate, newMeasurementDate);
						
			if(isFromCategory)
			{
				Constants.categoryDate = newMeasurementDate;
			}
			
			return countOfUpdatedRecords;
		}
		
		public void onClick(View v) {		
							
			if(v.getId()==txtDate.getId())
			{
				// Switches locale before the date picker opens; onDateSet or onDateCancel switches
				// it back.
				commonDataHelper.changeLocale(true);
				
				SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
				
				try 
				{
					// The picker opens at the date currently in the field. Month is Calendar's
					// zero-based value and is passed unchanged.
					Date selectedDate	= sdf.parse(txtDate.getText().toString());				
					dateAndTime			= Calendar.getInstance();
					dateAndTime.setTime(selectedDate);

					int year			= dateAndTime.get(Calendar.YEAR);
					int month			= dateAndTime.get(Calendar.MONTH);
					int day				= dateAndTime.get(Calendar.DATE);

					Bundle dateArgs = new Bundle();
					
					dateArgs.putInt("Year", year);
					dateArgs.putInt("Month", month);
					dateArgs.putInt("Day", day);

					DialogFragment newDateFragment = new DatePickerFragment();
					newDateFragment.setArguments(dateArgs);
					newDateFragment.show(getFragmentManager(), "datePicker");
				}
				catch (ParseException e) 
				{
					// If the field cannot be parsed, no picker opens and dateAndTime keeps its
					// previous value.
					e.printStackTrace();
				}
			}
			else if(v.getId()==txtTime.getId())
			{
				// Splits the time at the first ":" and the first space, so the text must contain a
				// space (every writer of txtTime adds one). For example, "07:30 " plus
				// meridianFormat[1] gives hour "07", min "30" and a difference of 12. "12:10 "
				// plus meridianFormat[0] turns hour into "0". In 24-hours mode "14:05 " has an
				// empty meridian, so the difference stays 0.
				String txtTimeDate	= txtTime.getText().toString();
				int colonIndex		= txtTimeDate.indexOf(":");
				int spaceIndex		= txtTimeDate.indexOf(" ");

				hour				= txtTimeDate.substring(0, colonIndex);
				min					= txtTimeDate.substring(colonIndex + 1, spaceIndex);
				meridian			= txtTimeDate.substring(spaceIndex + 1);
				
				int mHourDifference=0;

				if(meridian.equals(meridianFormat[1]) && !hour.equals("12"))
				{
					mHourDifference = 12;
				}
				else if(hour.equals("12") && meridian.equals(meridianFormat[1]))
				{
					mHourDifference = 0;
				}
				else if(hour.equals("12") && meridian.equals(meridianFormat[0]))
				{
					int tmpHr = Integer.parseInt(hour);
					mHourDifference = 0;
					tmpHr = tmpHr - 12;
					hour = tmpHr + "";
				}

				Bundle args = new Bundle();
			
				args.putString("Hour", hour);
				args.putString("Minute", min);			
				// The hour, minute and this offset go to TimePickerFragment as arguments;
				// onTimeSet receives the chosen values.
				args.putInt("HourDifference", mHourDifference);

				DialogFragment newFragment = new TimePickerFragment();

				newFragment.setArguments(args);
				
				newFragment.show(getFragmentManager(), "timePicker");
			}		
			else if(v.getId()==txtSystolic.getId())
			{			
				showSysDialog();
			}
			else if(v.getId()==txtDiastolic.getId())
			{			
				showDiaDialog();
			}
			else if(v.getId()==txtPulse.getId())
			{			
				showPulseDialog();
			}
			else if(v.getId()==btnUpdate.getId())
			{
				// Performing the updation of records.
			if(validation())
			{
			// true selects the insert or update branch. The task is started only after validation
			// passes.
			new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);	
			Constants.IS_NEW_TASK = true;
			}
			}
			else if (v.getId() == tvMedicationLink.getId()) 
			{
				// The medication screen opens only when the medication reference table has
				// records; otherwise an alert is shown.
				int countOfRecordsInMedicationRef =  blutDruckDataHelper.countMedicationRecords();
				if(countOfRecordsInMedicationRef > 0){
							
					Constants.IS_NEW_TASK = true;
					//Get Orientation
					Configuration config = getBaseContext().getResources().getConfiguration();
					
					// Edit mode passes the current medication list and waits on request 1010. Add
					// mode passes the joined names and waits on request 1009.
					if(isUpdateRecord)
					{
						Intent medicationInfoIntent = new Intent(BlutDruckUpdateData.this,MedicationInfoList.class);
						medicationInfoIntent.putExtra("isUpdateRecord", true);
						medicationInfoIntent.putExtra("MEDICATION_DATA", medicationData);
						medicationInfoIntent.putExtra("orientation", config.orientation);
						startActivityForResult(medicationInfoIntent, 1010);
					}	
					else
					{
						Intent medicationInfoIntent = new Intent(BlutDruckUpdateData.this,MedicationInfoList.class);
						medicationInfoIntent.putExtra("isUpdateRecord", false);
						medicationInfoIntent.putExtra("MedicationName", txtMedications.getText().toString());
						medicationInfoIntent.putExtra("orientation", config.orientation);
						startActivityForResult(medicationInfoIntent, 1009);
					}

				}
				else{
					showError(getResources().getString(R.string.Medicaton_alrt_msg));
				}

			}
			
		}
		
		/* dialog for pulse/min */
		public void showPulseDialog()
		{
			String str_pulse = txtPulse.getText().toString();
			
			// The picker opens only for a non-empty field, because showDialog parses the text as
			// an int. The range is 40 to 199.
			if(str_pulse.length()!=0)
			{
				showDialog(40,199,txtPulse);
			}
		}

		/**
		 * Shows a number picker dialog for one field. Set writes the chosen value into edTxt;
		 * Cancel leaves the field unchanged. Text that is not an integer makes parseInt throw
		 * NumberFormatException.
		 */
		public void showDialog(int minValue,int maxValue,final EditText edTxt)
		{
			final Dialog dialog = new Dialog(this,R.style.CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.number_picker_dialog); 
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

			Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
			Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			final NumberPicker nmber = (NumberPicker) dialog.findViewById(R.id.number_picker);

			// Bounds are set and wrapping is turned off before setValue, so NumberPicker clamps an
			// out-of-range field value to the nearest bound.
			nmber.setMaxValue(maxValue);
			nmber.setMinValue(minValue);
			//This property blocks keypad to show on the time of showing number picker.
			nmber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			//If false, the selector wheel will not "wrap around" from the last value to the first, or vice versa from the first value to the last.
			nmber.setWrapSelectorWheel(false);
			nmber.setValue(Integer.parseInt(edTxt.getText().toString()));

			// The registered listener is this activity, whose onValueChange does nothing; the
			// value is read only when Set is pressed.
			nmber.setOnValueChangedListener(this);

			btnSet.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					edTxt.setText(String.valueOf(nmber.getValue()));

					dialog.dismiss();
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();      
		}

		/* dialog for dia */
		public void showDiaDialog()
		{
			String str_dia = txtDiastolic.getText().toString();
			
			if(str_dia.length()!=0)
			{
				// Diastolic range is 30 to 280, and the picker opens only for a non-empty field.
				showDialog(30,280,txtDiastolic);
			}
		}
		
		/* dialog for sys */
		public void showSysDialog()
		{
			int min = 30;
			int max = 280;
			
			if(txtSystolic.getText().toString().length()!=0)
			{
				// Systolic uses the same 30 to 280 range as diastolic.
				showDialog(min,max,txtSystolic);
			}
		}

		/**
		 * Left empty; it is present because the class implements
		 * NumberPicker.OnValueChangeListener.
		 */
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
		{
			
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();

			// Asks the VM for a garbage collection after the activity is torn down.
			System.gc();
		}
		
		private void setDefaultData()
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			
			// Date and time both come from the same current instant.
			Date dNow = new Date(System.currentTimeMillis());

			txtDate.setText(dateFormat.format(dNow));
			
			if(Constants.TIME_FORMAT.equals("24-hours"))
			{
				// Trailing space, so that onClick's split at the first space works in 24-hours
				// mode.
				dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
			}
			else
			{
				dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			}
			
			DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
			
			meridianFormat = getResources().getStringArray(R.array.time_ampm);
			
			// The resource labels are used so that onClick can match the meridian against
			// meridianFormat.
			dateFormatSymbols.setAmPmStrings(meridianFormat);
			
			dateFormat.setDateFormatSymbols(dateFormatSymbols);

			txtTime.setText(dateFormat.format(dNow));

			// Starting values of 120/80 and pulse 70, each inside its picker range.
			txtSystolic.setText("120");
			txtDiastolic.setText("80");
			txtPulse.setText("70");
		}
		
		@Override
		public void onResume() 
		{
			super.onResume();
			// The AM/PM labels are reloaded on every resume so they follow the current resources.
			meridianFormat = getResources().getStringArray(R.array.time_ampm);
			// Helpers are created again only when they are null.
			if(blutDruckDataHelper == null)
			{
				blutDruckDataHelper = new BlutDruckDataHelper(getApplicationContext());
			}
			
			if(commonDataHelper == null)
			{
				commonDataHelper = new CommonDataHelper(getApplicationContext());
			}
		}

		/**
		 * Inserts one medication reference row per entry in medicationData and records history for
		 * each. It needs medicationData to be non-null; an empty list inserts nothing.
		 */
		public void insertMedicationRef()
		{
			Date curDT;
			int countofInsertedRecords;
			/*
			 * Data regarding Medication Ref...
			 */
			curDT = new Date();

			int insert_cnt = 0;

			// The current maximum is the base for source numbers. Adding the loop index x gives
			// each row in one call its own number.
			countofInsertedRecords = blutDruckDataHelper.getMedicationRefMaxValue();

			/*
			 * Timestamp ...
			 */
			String createdDate = "";

			// CreatedDate is local time with milliseconds; GlobalTime below is the same instant in
			// UTC.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			createdDate = dateFormat.format(curDT);

			/*
			 * Global Time ...
			 */
			String globaltime = "";
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.US);
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			globaltime = df.format(curDT);
			for (int x = 0; x < medicationData.size(); x++)
			{
				Medication medication = medicationData.get(x);
				/*
				 * Data regarding Medication Ref...
				 */
				ContentValues cv = new ContentValues();

				cv.put("MedicationId", medication.getMedicationId());
				
				// Edit mode links to the row being edited. Add mode links to the new row id that
				// insertRecords returned.
				if(isUpdateRecord)
				{
					cv.put("MeasurementID", bloodPressureMeasurementId);
				}
				else
				{
					cv.put("MeasurementID", insertOrUpdateDataCount);
				}

				/*
				 * Source ...
				 */
				String source = "";
				source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber(countofInsertedRecords + x);

				cv.put("UserId", Constants.USER_ID);
				cv.put("Dose", medication.getDoseValue());
				cv.put("DoseUnit", medication.getDoseUnit());
				cv.put("HowOftenTaken", medication.getHowOftenTaken());
				cv.put("CreatedDate", createdDate);
				cv.put("GlobalTime", globaltime);
				cv.put("Revision", 0);
				cv.put("Source", source);

				insert_cnt = blutDruckDataHelper.insertMedicationRefRecord(cv);

				// The id returned by the insert is passed to the reference history helper.
				blutDruckDataHelper.manageMedicationRefHistory(insert_cnt);
			}	
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Add mode only stores the returned list and shows the names; references are written
			// later, when the record is saved.
			if (requestCode == 1009 && resultCode == RESULT_OK)
			{
				// The list is passed through setMedicationData, and its return value replaces
				// medicationData.
				medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");
				if(medicationData.size()>0){
					medicationData = blutDruckDataHelper.setMedicationData(medicationData);

					String medicationString = "";
					for (Medication medication : medicationData) 
					{
						medicationString = medicationString + medication.getMedicationName() + ";";
					}
					if (!medicationString.equals(""))	
					{
						medicationString = medicationString.substring(0,medicationString.length() - 1);
					}
					txtMedications.setText(medicationString);
				}
				else{
					// An empty returned list clears the field, so the save path skips
					// insertMedicationRef.
					txtMedications.setText("");
				}

			}
			else if (requestCode == 1010 && resultCode == RESULT_OK)
			{
				medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");
				if(medicationData.size()>0){
					medicationData = blutDruckDataHelper.setMedicationData(medicationData);
					String medicationString = "";
					for (Medication medication : medicationData) 
					{
						medicationString = medicationString + medication.getMedicationName() + ";";
					}
					if (!medicationString.equals(""))	
					{
						medicationString = medicationString.substring(0,medicationString.length() - 1);
					}
					txtMedications.setText(medicationString);
				}
				else{
					txtMedications.setText("");
				}

				// Edit mode rewrites references at once: every reference of this measurement is
				// deleted and the returned list is inserted, before Update is pressed.
				blutDruckDataHelper.deleteMedicationRef(bloodPressureMeasurementId);

				insertMedicationRef(); 
			}

		}		
				

		
		@Override
		public void finish() {
			// Every way out of the screen through finish sets this flag, including the finishes in
			// onPostExecute.
			Constants.IS_NEW_TASK = true;
			super.finish();
		}

		@Override
		public void onTimeSet(int hourOfDay, int minutee) 
		{			
			// Each part is padded to two digits. For example, in 24-hours mode 9 and 5 become
			// "09:05 " with a trailing space.
			hour = hourOfDay + "";
			min = minutee + "";

			if(hour.length() != 2)
			{
				hour = "0" + hour;
			}
			if(min.length() != 2)
			{
				min = "0" + min;
			}		
			if(Constants.TIME_FORMAT.equals("24-hours"))
			{
				txtTime.setText(hour+":"+min+" ");
			}
			else
			{
				meridian = "";
				
				// 12-hour mapping: 0 becomes 12 with meridianFormat[0], 13 to 23 lose 12 and get
				// meridianFormat[1], 12 stays with meridianFormat[1], and 1 to 11 get
				// meridianFormat[0]. For example, 13:07 becomes "01:07 " plus meridianFormat[1].
				if(hourOfDay > 12) 
				{			
					hourOfDay = hourOfDay - 12;
					meridian = meridianFormat[1];
				}
				else if(hourOfDay == 0)
				{
					hourOfDay = hourOfDay + 12;
					meridian = meridianFormat[0];	
				}
				else if (hourOfDay == 12)
				{
					meridian = meridianFormat[1];
				}
				else
				{
					meridian = meridianFormat[0];
				}
				
				hour = hourOfDay +"";
				min = minutee+"";
					
				if(hour.length() != 2)
				{
					hour = "0" + hour;
				}
				if(min.length() != 2)
				{
					min = "0" + min;
				}			
				
				txtTime.setText(hour+":"+min+" "+ meridian);
			}

		}
		
		/**
		 * Performing the updations of inserting or inserting records.
		 * @param true for insert or update of records, otherwise false for deleting the record.
		 *
		 */
		private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean>
		{
			@Override
			protected void onPreExecute()
			{
				// The dialog is reused if an earlier run created it, and it cannot be cancelled
				// while the work runs.
				if(progressDialog==null)
					progressDialog = new ProgressDialog(BlutDruckUpdateData.this);

				progressDialog.setMessage(getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Boolean... arg0)
			{
				// true means insert or update, false means delete.
				boolean isUpdateOrInsert =arg0[0];
				
				if(isUpdateOrInsert)
				{
					if(!isUpdateRecord)
					{
						try
						{
							// The returned id is stored before insertMedicationRef runs, because
							// that method links references to it.
							insertOrUpdateDataCount=	insertRecords();
							Constants.isBlutDruckGraphNeedToUpdate = true;
							Constants.UPDATE_BLUTDRUCK_GUAGE = true;
							Constants.isBlutDruckRecordAddedOrUpdated = true;
							// References are written for a new record only when medications were
							// chosen, which in add mode also means medicationData was filled.
							if(txtMedications.getText().toString().length() != 0)
							{
								insertMedicationRef();
							}

						}
						catch (ParseException e)
						{
							Log.e(TAG, "UserOperationTask - insert record", e);
							log.error("UserOperationTask - insert record", e);
						}
					}
					else if(isUpdateRecord)
					{						
						try {
							// No reference insert here; in edit mode onActivityResult has already
							// rewritten the references.
							insertOrUpdateDataCount = updateRecords();
							Constants.isBlutDruckGraphNeedToUpdate = true;
							Constants.UPDATE_BLUTDRUCK_GUAGE = true;
							Constants.isBlutDruckRecordAddedOrUpdated = true;	
						} catch (ParseException e) 
						{
							Log.e(TAG, "UserOperationTask - update record", e);
							log.error("UserOperationTask - update record", e);
						}
					}
				}
				else
				{
			      try
			      {
			    	  // Order: delete the row, record history, remove its medication references,
			    	  // then recalculate averages for the day shown in the date field.
			    	  blutDruckDataHelper.deleteBlutDruckMeasurementRecord(bloodPressureMeasurementId);
			    	  blutDruckDataHelper.manageHistory(bloodPressureMeasurementId);
			    	  blutDruckDataHelper.deleteMedicationRef(bloodPressureMeasurementId);
					    		
					    String measurementDate = txtDate.getText().toString();
					    	
					    SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					    
					    Date date = dateFormat.parse(measurementDate);
					    	
					    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					    	
					    measurementDate = dateFormat.format(date);
					    	
					    blutDruckDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
			      }
			      catch(Exception ex)
			      {
					  Log.e(TAG, "UserOperationTask - delete record", ex);
					  log.error("UserOperationTask - delete record", ex);
			      }
				}
				
				// Returns the mode flag so onPostExecute can choose between the Update and Delete
				// results.
				return isUpdateOrInsert;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				//Dismiss	progress Dialog
				if( progressDialog.isShowing() )
					progressDialog.dismiss();
				
				if(result)
				{
					// Insert or update finishes only when the returned count or id is above zero;
					// otherwise the screen stays open with its data.
					if(insertOrUpdateDataCount > 0)
					{
						Intent intent = new Intent();
						// "Update" is used for both inserts and updates. For new records "id"
						// carries the intent id and "insertedRecordId" carries the new row.
						intent.putExtra("insertOrUpdateOperation", "Update");
						intent.putExtra("date", txtDate.getText().toString());
						intent.putExtra("time", txtTime.getText().toString());
						intent.putExtra("sys", txtSystolic.getText().toString());
						intent.putExtra("dia", txtDiastolic.getText().toString());
						intent.putExtra("pulse", txtPulse.getText().toString());
						intent.putExtra("id", bloodPressureMeasurementId);
						intent.putExtra("insertedRecordId", insertedRecordId);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				else
				{
					// Delete always returns RESULT_OK and finishes, even when the background
					// delete logged an exception.
					Intent intent = new Intent();
					intent.putExtra("insertOrUpdateOperation", "Delete");
					intent.putExtra("date", txtDate.getText().toString());
					intent.putExtra("time", txtTime.getText().toString());
					intent.putExtra("sys", txtSystolic.getText().toString());
					intent.putExtra("dia", txtDiastolic.getText().toString());
					intent.putExtra("pulse", txtPulse.getText().toString());
					intent.putExtra("id", bloodPressureMeasurementId);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}

		@Override
		public void onDateSet(int year, int month, int date) {
		
		// Writes into the Calendar that onClick prepared. month is zero-based, as Calendar
		// expects.
		dateAndTime.set(Calendar.YEAR, year);
		dateAndTime.set(Calendar.MONTH, month);
		dateAndTime.set(Calendar.DATE, date);
		txtDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault()).format(dateAndTime.getTime()));
		// Undoes the locale switch made in onClick, then moves focus to the time field.
		commonDataHelper.changeLocale(false);
		txtTime.requestFocus();
			
		}

		@Override
		public void onDateCancel() {
			// Cancelling the picker also undoes the locale switch, leaving the date field
			// unchanged.
			commonDataHelper.changeLocale(false);
			
		}

}
