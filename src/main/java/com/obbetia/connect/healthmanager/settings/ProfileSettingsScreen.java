/*
 * Edits the signed-in user's profile: first and last name, birth date, height and gender. getData
 * fills the form from static Constants fields when the screen opens. The birth date field opens a
 * DatePickerFragment, and the height field opens a number-picker dialog. That dialog tracks the
 * entry mode in heightPickerStatus and the pending values in strCm, strFeet and strInch. On Save,
 * validation runs on the UI thread, then a worker thread writes the User row, queues a JSON
 * snapshot in SynchronizationQueue, and posts back through handler to dismiss the progress dialog.
 */
package com.obbetia.connect.healthmanager.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.util.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the click listener for the birth date and height fields and receives the date picker's
 * set and cancel callbacks.
 */
public class ProfileSettingsScreen extends BaseActivity implements OnClickListener,OnDateSetListener,OnDateCancelListener
{
	/**
	 * Holds the dialog most recently built by showError, so its OK button can dismiss it.
	 */
	AlertDialog alertDialog;
	private EditText ed_fname;
	private EditText ed_lname;
	private EditText ed_bdate;
	private EditText ed_height;
	
	/**
	 * Seeded by onClick before the date picker opens and then changed by onDateSet, so onDateSet
	 * relies on onClick having run first.
	 */
	private Calendar dateandtime;
	private RadioButton rd_male;
	private RadioButton rd_female;
	private ProgressDialog pd=null;
	private Dialog dialog;
	/**
	 * Labels for the unit picker: index 0 is centimetres and index 1 is feet, the same indices
	 * valueChange tests.
	 */
	private String[] cmfeet=null;
	/**
	 * The pending height as strings: written by getData and the Set button, and parsed in
	 * updateProfileSettings.
	 */
	private String strCm = "";
	private String strFeet= "";
	private String strInch = "";
	/**
	 * 1 means centimetre entry and 2 means feet/inch entry.
	 */
	private int heightPickerStatus = 1;
	private NumberPicker picker_cmfeet;
	private NumberPicker picker_inch;
	private NumberPicker picker_cm_inch;
	/**
	 * START_CM and END_CM are both inclusive, giving 181 heights.
	 */
	private static final int START_CM = 40;
	private static final int END_CM = 220;
	private String []cm;
	private String TAG = ProfileSettingsScreen.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(ProfileSettingsScreen.class);
	/**
	 * Live picker values while the height dialog is open; valueChange converts between them when
	 * the unit changes.
	 */
	private int cnt_cm=0,cnt_feet=0,cnt_inch=0;
	private float inchVal;
	private DeviceDataHelper deviceDataHelper = null;
	private CommonDataHelper commonDataHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_settings);
		
		// The order must match the unit picker indices: 0 for centimetres, 1 for feet.
		cmfeet=new String[]{getString(R.string.PersonalInfo_CentimeterUnit) ,getString(R.string.PersonalInfo_FeetUnit)};
		
		Drawable drawable=getResources().getDrawable(R.drawable.navigationbar);
			
		ActionBar bar=getActionBar();
		bar.setBackgroundDrawable(drawable);
		bar.setTitle("");
		bar.setDisplayShowHomeEnabled(false);
		
		deviceDataHelper = new DeviceDataHelper(this);
		commonDataHelper = new CommonDataHelper(this);
		
		ed_fname = (EditText)findViewById(R.id.ed_Profile_firstname);
		ed_lname = (EditText)findViewById(R.id.ed_profile_lastname);
		ed_bdate= (EditText)findViewById(R.id.ed_profile_dob);
		ed_height = (EditText)findViewById(R.id.ed_profile_height);
		
		rd_male = (RadioButton)findViewById(R.id.rd_male);
		rd_female = (RadioButton)findViewById(R.id.rd_female);
		
		// Size is 220 - 40 + 1 = 181, so cm[0] is "40" and cm[180] is "220".
		cm = new String[(END_CM-START_CM)+1];
		int j = 0;
		for(int i=START_CM;i<=END_CM;i++)
		{
			String str = String.valueOf(i);
			cm[j++]=str;
		}
		
		RadioGroup rd_group_gender = (RadioGroup)findViewById(R.id.rd_group_gender);
		rd_group_gender.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId)
				{
					case R.id.rd_male:
						break;
					case R.id.rd_female:
						break;
				}				
			}

		});
		// If Constants.DOB does not match the expected pattern, the names are already filled but
		// the birth date, height and gender fields stay unset.
		try
		{
			getData();
		}
		catch (ParseException e)
		{
			Log.e(TAG, "onCheckedChanged()",e);
			log.error("onCheckedChanged() - ",e);
		}
		
		// Listeners are attached after getData, so filling the fields cannot open a picker.
		ed_bdate.setOnClickListener(this);
		ed_height.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.general_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{			
			case R.id.action_save : 
				try
				{
					// On missing input, validation shows its own error dialog, and no thread is
					// started.
					if(validation())
					{
						// The progress dialog is shown on the UI thread; the database work then
						// runs off it, and both the success and failure paths post mUpdateResults
						// so the dialog is dismissed either way.
						pd = ProgressDialog.show(ProfileSettingsScreen.this, "", getString(R.string.login_dialog_desc));
						Thread thread = new Thread()
						{
								@Override
								public void run() 
								{
									try 
									{
										userOperations();
										handler.post(mUpdateResults);
									}
									catch (Exception e)
									{
										Log.e(TAG, "onClick()",e);
										log.error("onClick() - ",e);
										handler.post(mUpdateResults);
									}
								}
						};
								
						thread.start();				
					}				
				}
				catch(Exception e)
				{
					Log.e(TAG, "onClick()",e);
					log.error("onClick() - ",e);
				}
				
				// The save item is consumed even when validation fails.
				return true;																								
			default :
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.ed_profile_dob:
	            // Paired with changeLocale(false) in onDateSet and onDateCancel, so each way out
	            // of the picker undoes this call.
	            commonDataHelper.changeLocale(true);
	            String bdate = ed_bdate.getText().toString();
	            // Existing text is parsed with the display format; an empty field seeds the picker
	            // with today's date.
	            if(bdate.length()!=0)
	            {
	            	 try
	            	 {	            		      		        
						 SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());						 
						 Date date = dateFormat.parse(ed_bdate.getText().toString());
						 dateandtime = Calendar.getInstance();
						 dateandtime.setTime(date);
					}
					catch (Exception e)
					{
						Log.e(TAG, "showDatePickerDialog()",e);
						log.error("showDatePickerDialog() - ",e);
					}					
	            }
	            else
	            {
	            	dateandtime = Calendar.getInstance();
	            }
				int year = dateandtime.get(Calendar.YEAR);
		        int month = dateandtime.get(Calendar.MONTH);
		        int day = dateandtime.get(Calendar.DAY_OF_MONTH);
		        // Month is the zero-based Calendar month, so 15 March 1980 is passed as Year 1980,
		        // Month 2, Day 15.
		        Bundle dateArgs = new Bundle();
		        dateArgs.putInt("Year", year);
		        dateArgs.putInt("Month", month);
		        dateArgs.putInt("Day", day);
		        DialogFragment newDateFragment = new DatePickerFragment();
		        newDateFragment.setArguments(dateArgs);
		        newDateFragment.show(getFragmentManager(), "datePicker");
		        break;
			case R.id.ed_profile_height:
				showHeightDialog();
				break;
		}
		
	}
	/**
	 * Collects the label of every empty required field, one per line, and shows them in a single
	 * error dialog; it returns false if any field is empty.
	 */
	public boolean validation()
	{
		boolean validation_flag = true;
		
		String str = "";
		
		String fname = ed_fname.getText().toString();
		String lname = ed_lname.getText().toString();
		String dob = ed_bdate.getText().toString();
		String height = ed_height.getText().toString();
		
		// Guests may leave both names empty; only the birth date and height are required for them.
		if (!Constants.IS_GUEST) 
		{
			if(fname.length()==0)
			{
				str = "\n"+getString(R.string.GeneralInfo_Lbl_FirstName);
				validation_flag = false;
			}
			if(lname.length()==0)
			{
				str += "\n"+getString(R.string.GeneralInfo_Lbl_LastName);
				validation_flag = false;
			}
		}
		if(dob.length()==0)
		{
			str += "\n"+getString(R.string.PersonalInfo_Lbl_BirthDate);
			validation_flag = false;
		}
		if(height.length()==0)
		{
			str += "\n"+getString(R.string.PersonalInfo_Lbl_Height);
			validation_flag = false;
		}
		if(validation_flag==false)
		{
			// For example, a guest with no birth date and no height gets the required-field
			// message followed by the birth date label and the height label, each on its own line.
			showError(getString(R.string.Validations_RequireFieldMessage)+str);
		}
		return validation_flag;
	}
	
	public void showError(String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileSettingsScreen.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Refers to the field assigned just below; the click happens after create() has
				// set it.
				alertDialog.dismiss();
				
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();	
	}

	/**
	 * Runs on the save worker thread. updateProfileSettings must run before manageHistory, because
	 * the history row is read back from the updated User row.
	 */
	public void userOperations() throws ParseException
	{
		long cntUpdate = updateProfileSettings();
		long cntInsert = manageHistory();
		
		// update returns the number of rows changed, so 0 (no matching User row) still passes
		// here; only -1 stops the follow-up.
		if(cntUpdate != -1 && cntInsert != -1)
		{
			//Update Device Client Details if new details filled on the Profile page.
			if(Constants.currentBF800User != null)
			{
                // These Constants were just rewritten by updateProfileSettings, so the device
                // client gets the saved values.
                Constants.currentBF800User.setDob(Constants.DOB);
                Constants.currentBF800User.setGender(Constants.Gender);
                Constants.currentBF800User.setHeight(Constants.HeightCM);
                
                deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
			}
            
            Constants.isGewichtRecordAddedOrUpdated = true;
			finish();
		}
		
	}
	
	/**
	 * Created during activity construction on the main thread, so posted runnables run there and
	 * can touch the progress dialog.
	 */
	final Handler handler = new Handler();
	final Runnable mUpdateResults = new Runnable()
	{
		public void run() 
		{
			pd.dismiss();	
		}
	};
	
	public void getData() throws ParseException
	{
		
		// strCm is set in both unit modes so a later switch to centimetre mode has a value to
		// compare.
		strCm = String.valueOf(Constants.HeightCM);
				
		ed_fname.setText(Constants.FIRST_NAME);
		ed_lname.setText(Constants.LAST_NAME);
		     		        
		 // Constants.DOB is stored in this pattern without a zone, so it is read in the device
		 // time zone, the same way updateProfileSettings writes it.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.US);
		 
		 Log.d(TAG, "DOB : "+Constants.DOB);
		 
		 Date date = dateFormat.parse(Constants.DOB);
		 SimpleDateFormat dateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
		 // Converts, for example, 1980-03-15T00:00:00.000 into the app's display date format.
		 String DOB = dateFormat1.format(date);
		 
		 ed_bdate.setText(DOB);
		// The initial entry mode (heightPickerStatus) follows the app's unit setting, not the text of the
		// height field.
		if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
		{
			 // Written as feet, feet unit, space, inches, inch unit; showHeightDialog parses this
			 // exact layout back.
			 ed_height.setText(Constants.HeightFeet+""+getString(R.string.PersonalInfo_FeetDisplayUnit) +" "+Constants.HeightInch+""+ getString(R.string.PersonalInfo_InchesDisplayUnit));
			 
			 strFeet = String.valueOf(Constants.HeightFeet);
			 strInch = String.valueOf(Constants.HeightInch);
			 heightPickerStatus = 2;
		}
		else
		{
			ed_height.setText(Constants.HeightCM+" "+ getString(R.string.PersonalInfo_CentimeterDisplayUnit));
			strCm = String.valueOf(Constants.HeightCM);
			heightPickerStatus =1;
		}
		// 1 checks male; any other value checks female.
		if(Constants.Gender == 1)
		{
			rd_male.setChecked(true);
		}
		else
		{
			rd_female.setChecked(true);
		}	
	}
	
	/**
	 * Linear search of cm; returns 0 both for 40 cm and for a value outside 40–220. For example,
	 * getIndex(170) returns 130.
	 */
	public int getIndex(int no)
	{
		int index = 0;
		for(int i = 0;i<cm.length;i++)
		{
			int height = Integer.parseInt(cm[i]);
			if(no==height)
			{
				index = i;
				break;
			}
		}
		return index;
	}
	public long updateProfileSettings() throws ParseException
	{
		
		// Opens the shared database; it is closed again at the end of the method after the cursor.
		SQLiteDatabase myDb	= DatabaseManager.getInstance().openDatabase();
		long cnt = 0;
		Date currentTime = new Date();
		Date parseDate = new Date();
		
		String selectUser = "Select * From User where UserId="+Constants.USER_ID;
		 
		Cursor userCursor = myDb.rawQuery(selectUser,null);
		// Used only for the GlobalTime column, which is stamped in UTC.
		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.US);			formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		
		// The current time in milliseconds, later stored as UpdatedDate.
		long l = parseDate.getTime();
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());			   
		// A ParseException here propagates through userOperations to the worker thread's catch,
		// and nothing is written.
		Date parseDateDob = simpleDateFormat.parse(ed_bdate.getText().toString());
		
		// Zeroes the hour, minute, second and millisecond fields, so dob is the start of the
		// picked day in local time when the parsed date carries no time.
		Calendar calendar = Calendar.getInstance();			
		calendar.setTime(parseDateDob);			
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		long dob = calendar.getTimeInMillis();
		
		// heightPickerStatus is 1 for centimetre entry and 2 for feet/inch entry. It is set by getData, by the
		// height dialog from the shown unit and by the unit picker, and Cancel restores it. The
		// stored height is recomputed only when the entered values differ from the current Constants.
		if(heightPickerStatus==1)
		{
			// Example: 170 cm gives 170 / 30.48 = 5.58, so 5 ft. It also gives 66.93 in, and
			// (66.93 / 12 − 5) × 12 = 6.93, which rounds to 7 in: 5 ft 7 in.
			if(Constants.HeightCM != Integer.parseInt(strCm))
			{
                Constants.HeightCM = Integer.parseInt(strCm);
                Constants.HeightFeet = (int) (Constants.HeightCM/30.48);
                
                float inchCM = (float) (Constants.HeightCM*0.3937008);
                int inches = (int) Math.round((inchCM/12.0 - Constants.HeightFeet)*12);
                Constants.HeightInch = inches;
                // Rounding can give 12 inches. For example, 182 cm gives 5 ft and 11.65 in, which
                // rounds to 12 and is carried over to 6 ft 0 in.
                if(Constants.HeightInch == 12)
                {
                	Constants.HeightFeet++;
                	Constants.HeightInch = 0;
                }
			}
		}
		else if(heightPickerStatus==2)
		{
			// Example: 5 ft 9 in is 69 in × 2.54 = 175.26, stored as 175 cm.
			if(Constants.HeightFeet != Integer.parseInt(strFeet) || Constants.HeightInch != Integer.parseInt(strInch))
			{
                Constants.HeightFeet = Integer.parseInt(strFeet);
                Constants.HeightInch = Integer.parseInt(strInch);
                
                int tmp = Constants.HeightFeet * 12 + Constants.HeightInch;
                Constants.HeightCM = (int) Math.round(tmp*2.54);
			}
		}
		else
		{	                	
			if(Constants.HeightCM != Integer.parseInt(strCm) || Constants.HeightFeet != Integer.parseInt(strFeet) || Constants.HeightInch != Integer.parseInt(strInch))
			{
				Constants.HeightCM = Integer.parseInt(strCm);
				Constants.HeightFeet = (int) (Constants.HeightCM/30.48);
				
				float inchCM = (float) (Constants.HeightCM*0.3937008);
				int inches = (int) Math.round((inchCM/12.0 - Constants.HeightFeet)*12);
				Constants.HeightInch = inches;
				if(Constants.HeightInch == 12)
                {
                	Constants.HeightFeet++;
                	Constants.HeightInch = 0;
                }
			}	                	
		}
		
		// When neither button is checked, Gender keeps its previous value.
		if(rd_male != null && rd_male.isChecked())
		{
			Constants.Gender = 1;
		}
		if(rd_female != null && rd_female.isChecked())
		{
			Constants.Gender = 2;
		}
		
		// With no matching User row, nothing is updated and cnt stays 0.
		if(userCursor.getCount()!=0)
		{	
			if(userCursor.moveToFirst())
	        {
				String source = userCursor.getString(userCursor.getColumnIndex("Source"));
				Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(l)); 
				Constants.FIRST_NAME = ed_fname.getText().toString();
				Constants.LAST_NAME = ed_lname.getText().toString();
				
			 	SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT	,Locale.getDefault());
			 	Date date = dateFormat.parse(ed_bdate.getText().toString());
			 	 
			 	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.US);
			 	// Stored in the same pattern getData parses, so reopening the screen shows the
			 	// saved date.
			 	Constants.DOB= dateFormat1.format(date);
			 	
			 	Log.d(TAG, "DOB :: "+Constants.DOB);
								
				// Keeps the tail of the stored Source from its first "USE" onward and prefixes it
				// with the app type, version and device id.
				String updatedSource = Constants.APP_TYPE_AND_VERSION+""+Constants.APP_DEVICE_ID+""+source.substring(source.indexOf("USE"),source.length());
				
				ContentValues cv = new ContentValues();
				cv.put("UserId", Constants.USER_ID);
				cv.put("Password", Constants.encryptedPassword);
				cv.put("FirstName", Constants.FIRST_NAME);
				cv.put("LastName",Constants.LAST_NAME );
				cv.put("GlobalTime", formatUTC.format(currentTime));
				cv.put("Gender", Constants.Gender);
				// The DOB column gets epoch milliseconds as a double, while Constants.DOB keeps
				// the text form.
				cv.put("DOB", Long.valueOf(dob).doubleValue());
				cv.put("HeightCM", Constants.HeightCM);
				cv.put("HeightFeet", Constants.HeightFeet);
				cv.put("HeightInch", Constants.HeightInch);
				cv.put("UpdatedDate", Constants.UPDATE_DATE);
				cv.put("UpdatedSource", updatedSource);
				
				cnt = myDb.update("User",cv, "UserId="+Constants.USER_ID, null);
	        } 
		}
		userCursor.close();
		
		DatabaseManager.getInstance().closeDatabase();
		
		return cnt;
				
	}
	
	public long manageHistory()
	{
		SQLiteDatabase myDb	= DatabaseManager.getInstance().openDatabase();
		
		String selectUser = "Select * from User Where UserId="+Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser,null);
		// Names the DOB, CreatedDate, UpdatedDate and DeviceId columns, each with a type tag and,
		// for the dates, a pattern, for getJSONString to apply while serialising the row.
		String [] additionalParam = {"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"DeviceId@String@"};

		String jsonRow = CommonDataHelper.getJSONString(ProfileSettingsScreen.this, userCursor,additionalParam);

		ContentValues historyData = new ContentValues();			
		historyData.put("UserId", Constants.USER_ID);			
		historyData.put("TableName", "User");			
		historyData.put("RecordData", jsonRow);
		
		// insert returns the new row id, or -1 on failure, which userOperations checks.
		int cnt = (int) myDb.insert("SynchronizationQueue", null, historyData);

		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return cnt;
	}
	/**
	 * Builds a new dialog on each call and rebinds the picker fields to it. The mode comes from
	 * the text now in the height field; Set copies the picker values back into the field and the
	 * pending strings.
	 */
	public void showHeightDialog()
	{
		dialog = new Dialog(ProfileSettingsScreen.this, R.style.CustomDialog);				
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);			
		dialog.setContentView(R.layout.three_number_picker_dialog);			
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);													
		
		Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		
		// picker_cmfeet shows centimetres or feet depending on the mode, picker_inch is visible
		// only in feet mode, and picker_cm_inch selects the unit.
		picker_cmfeet = (NumberPicker) dialog.findViewById(R.id.number_picker1);
		picker_inch = (NumberPicker) dialog.findViewById(R.id.number_picker2);
				
		picker_cm_inch = (NumberPicker) dialog.findViewById(R.id.text_picker);
		
		
		picker_cmfeet.setMinValue(START_CM);		
		picker_cmfeet.setMaxValue(END_CM);
		picker_cmfeet.setWrapSelectorWheel(false);
		picker_cmfeet.setOnValueChangedListener(valueCMChange);
		
		picker_inch.setMinValue(0);		
		picker_inch.setMaxValue(11);
		picker_inch.setWrapSelectorWheel(false);
		picker_inch.setVisibility(View.GONE);
		picker_inch.setOnValueChangedListener(valueInchChange);
		
		picker_cm_inch.setMinValue(0);		
		picker_cm_inch.setMaxValue(cmfeet.length-1);
		picker_cm_inch.setDisplayedValues(cmfeet);
		picker_cm_inch.setWrapSelectorWheel(false);
		picker_cm_inch.setOnValueChangedListener(valueChange);
		
		// Example: "170" followed by a space and the centimetre unit gives an index of 4, and
		// substring(0, 3) yields "170"; the −1 drops the space.
		if(ed_height.getText().toString().contains(getString(R.string.PersonalInfo_CentimeterDisplayUnit)))
		{
			String val = "";
            LayoutParams params = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1.5f);		           				
			params.setMargins(8, 8, 8, 8);																							
			picker_cmfeet.setLayoutParams(params);				
			picker_cm_inch.setLayoutParams(params);
			
			picker_cmfeet.setMinValue(START_CM);		
			picker_cmfeet.setMaxValue(END_CM);
			picker_cmfeet.setWrapSelectorWheel(false);
			picker_cmfeet.setOnValueChangedListener(valueCMChange);
			
			String cm_val = ed_height.getText().toString();
			int indx = cm_val.indexOf(getString(R.string.PersonalInfo_CentimeterDisplayUnit));
			if(indx!=-1)
			{
				val = cm_val.substring(0, indx-1);
			}
			// Seeds cnt_cm so a switch to feet has a value to convert.
			cnt_cm=Integer.parseInt(val);
			heightPickerStatus = 1;
			
			picker_cmfeet.setValue(Integer.parseInt(val));
			
			picker_cm_inch.setValue(0);	
		}
		else if(ed_height.getText().toString().contains(getString(R.string.PersonalInfo_FeetDisplayUnit)))
		{
			String val = "";
			// Feet range 1–7; together with the inch clamps this bounds entry to 1 ft 4 in through
			// 7 ft 3 in.
			picker_cmfeet.setMinValue(1);		
			picker_cmfeet.setMaxValue(7);
			picker_cmfeet.setWrapSelectorWheel(false);
			picker_cmfeet.setOnValueChangedListener(valueCMChange);			
			
			picker_inch.setVisibility(View.VISIBLE);
			picker_inch.setOnValueChangedListener(valueInchChange);
			
			String feet_val = ed_height.getText().toString();
			int indx = feet_val.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
			int indx2 = feet_val.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
			if(indx!=-1)
			{
				val = feet_val.substring(0, indx);
				cnt_feet=Integer.parseInt(val);
			}
			picker_cmfeet.setValue(Integer.parseInt(val));
			
			if(indx2!= -1)
			{
				// indx + 2 skips the feet unit and the space after it, which holds when that unit
				// is a single character.
				val = feet_val.substring(indx+2, indx2);
				cnt_inch=Integer.parseInt(val);
			}
			picker_inch.setValue(Integer.parseInt(val));
			
			heightPickerStatus = 2;
			picker_cm_inch.setValue(1);
		}	
		
		// Captured before any unit switch inside the dialog, so Cancel can put the mode back.
		final int previousHeightPickerStatus = heightPickerStatus;
		btnSet.setOnClickListener(new OnClickListener() {					
			public void onClick(View v) {
				
				// Only the strings for the current mode are updated; the other mode's strings keep
				// their earlier values.
				if(heightPickerStatus ==1)
				{
					strCm = String.valueOf(picker_cmfeet.getValue());	
					ed_height.setText(picker_cmfeet.getValue()+" "+ getString(R.string.PersonalInfo_CentimeterDisplayUnit));
				}
				else if(heightPickerStatus == 2)
				{
					
					strFeet = String.valueOf(picker_cmfeet.getValue());
					strInch =String.valueOf(picker_inch.getValue());					
					ed_height.setText(picker_cmfeet.getValue()+""+getString(R.string.PersonalInfo_FeetDisplayUnit) +" "+picker_inch.getValue()+""+ getString(R.string.PersonalInfo_InchesDisplayUnit));
				}
				
				dialog.dismiss();				
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				heightPickerStatus = previousHeightPickerStatus;
				dialog.dismiss();				
			}
			
		});
		
		dialog.show();	
    }
	
	/** 
     * Triggers a sync upload for logged-in users when online and flags a new task.
     */
	@Override
    public void finish()
    {          
	  // Sync runs only for non-guest users with a connection, using the context kept in
	  // Constants.activityContext.
	  super.finish();
	  if (!(Constants.IS_GUEST) && haveInternet()){
	  callSyncUploadRequest(Constants.activityContext); 
	  }
	  // Set on every call, whether or not a sync was started.
	  Constants.IS_NEW_TASK = true;  
    } 
	
	/**
	 * In feet mode, this keeps the pair between 1 ft 4 in and 7 ft 3 in, roughly the 40–220 cm
	 * span. For example, moving to 7 ft with 8 in selected resets the inches to 3.
	 */
	final public NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal){
			
			if(heightPickerStatus==1)
			{
				cnt_cm = newVal;
			}
			else if(heightPickerStatus ==2)
			{
				cnt_feet=newVal;
				if(cnt_feet==1 && cnt_inch<4)
				{
					cnt_inch=4;
					picker_inch.setValue(cnt_inch);
				}
				else if(cnt_feet == 7 && cnt_inch>3)
				{
					cnt_inch=3;
					picker_inch.setValue(cnt_inch);
				}
			}
		}
	};
	
	/**
	 * Applies the same bounds when the inches change: 1 ft allows at least 4 in and 7 ft allows at
	 * most 3 in; otherwise the new value is kept.
	 */
	final public NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal){
			
			if(cnt_feet==1 && newVal<4)
			{
				cnt_inch=4;
				picker_inch.setValue(cnt_inch);
			}
			else if(cnt_feet==7 && newVal>3)
			{
				cnt_inch=3;
				picker_inch.setValue(cnt_inch);
			}
			else
			{
				cnt_inch=newVal;
			}
		}
	};
	
	/**
	 * Handles a unit switch: it reconfigures the main picker's range and converts the current
	 * height into the new unit.
	 */
	final public NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal){
			
			if(newVal==0 && picker.getId()==picker_cm_inch.getId())
			{
				
				heightPickerStatus = 1;
				picker_inch.setVisibility(View.GONE);				
				picker_cmfeet.setMinValue(40);
				picker_cmfeet.setMaxValue(220);
				picker_cmfeet.setWrapSelectorWheel(false);
				picker_cmfeet.setOnValueChangedListener(valueCMChange);
				
				NumberPicker picker1 = (NumberPicker) dialog.findViewById(R.id.number_picker1);
				// Example: 5 ft 7 in is 67 in × 2.54 = 170.18, which becomes 170 cm.
				float tmp = cnt_feet*12+cnt_inch;
				float tmp1 = (float) Math.round(tmp*2.54);				
				cnt_cm = (int) tmp1;
				picker_cmfeet.setValue(cnt_cm);
				LayoutParams params = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1.5f);		           				
				params.setMargins(8, 8, 8, 8);	
				picker_cmfeet.setLayoutParams(params);				
				picker_cm_inch.setLayoutParams(params);
			}
			else if(newVal==1 && picker.getId()==picker_cm_inch.getId())
			{
				heightPickerStatus = 2;
				picker_inch.setVisibility(View.VISIBLE);
				picker_inch.setOnValueChangedListener(valueInchChange);
				
				picker_cmfeet.setMinValue(1);		
				picker_cmfeet.setMaxValue(7);
				picker_cmfeet.setWrapSelectorWheel(false);
				picker_cmfeet.setOnValueChangedListener(valueCMChange);
				
				// Uses the same conversion as updateProfileSettings, so 170 cm shows as 5 ft 7 in
				// here and is saved the same way.
				cnt_feet =   (int) (cnt_cm/30.48);
				inchVal = (float) (cnt_cm*.3937008);
				double tmp1 = inchVal/12.0;
				double tmp2 = tmp1 - cnt_feet;				
				cnt_inch = (int) Math.round(tmp2*12.0);
				if(cnt_inch ==12)
				{
					cnt_feet++;
					cnt_inch = 0;
				}
				
				picker_inch.setValue(cnt_inch);
				picker_cmfeet.setValue(cnt_feet);
				
				// In feet mode three pickers share the row with weight 1.0; in centimetre mode two
				// pickers use 1.5.
				LayoutParams params = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1.0f);		           				
				params.setMargins(8, 8, 8, 8);																							
				picker_cmfeet.setLayoutParams(params);				
				picker_inch.setLayoutParams(params);
				picker_cm_inch.setLayoutParams(params);
	                        		
			}				
		}
	};

	@Override
	public void onDateSet(int year, int month, int day) 
	{
		// dateandtime was seeded by onClick; month is zero-based, as the picker delivers it.
		dateandtime.set(Calendar.YEAR, year);
		dateandtime.set(Calendar.MONTH,month);
		dateandtime.set(Calendar.DAY_OF_MONTH, day);
		
		ed_bdate.setText(new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault()).format(dateandtime.getTime()));
		// Undoes the changeLocale(true) made before the picker opened.
		commonDataHelper.changeLocale(false);
		ed_height.requestFocus();
		
	}

	@Override
	public void onDateCancel() 
	{
		// The cancel path also undoes the locale change, so it is restored either way out of the
		// picker.
		commonDataHelper.changeLocale(false);				
	}
}
