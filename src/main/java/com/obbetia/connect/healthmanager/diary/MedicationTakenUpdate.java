package com.obbetia.connect.healthmanager.diary;

import android.app.AlertDialog;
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
import android.text.Editable;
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
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.util.BaseActivity;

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
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MedicationTakenUpdate: Class for editing or adding Medication Taken data.
 * 
 */
public class MedicationTakenUpdate extends BaseActivity implements View.OnClickListener, TextWatcher,
        OnDateSetListener, OnDateCancelListener, OnTimeSetListener {

    private static final String          TAG                   = MedicationTakenUpdate.class.getSimpleName();

    /**
     * The Log
     */
    private final Logger                 log                   = LoggerFactory.getLogger(MedicationTakenUpdate.class);
    /**
     * Edittext to add Medication Name
     */
    private EditText                     etMedicationName;
    /**
     * Edittext to change date
     */
    private EditText                     etDate;
    /**
     * Edittext to change time
     */
    private EditText                     etTime;
    /**
     * Edittext to add Strength entered
     */
    private EditText                     etStrength;
    /**
     * Edittext to add Dose entered
     */
    private EditText                     etDose;
    /**
     * Edittext to add How often taken data
     */
    private EditText                     etHowOftenTaken;
    /**
     * Edittext to add Reason Taking data
     */
    private EditText                     etReasonTaking;
    /**
     * Edittext to add Comment entered
     */
    private EditText                     etComment;
    /**
     * Update and Add Record Button
     */
    private Button                       btnUpdate;
    /**
     * TextView to display Title Name
     */
    private TextView                     tvAddMedication, tvMedicationName;
    /**
     * Spinner to set measurement unit of Strength
     */
    private Spinner                      spinnerStrength;
    /**
     * Spinner to set measurement unit of Dose
     */
    private Spinner                      spinnerDose;
    /**
     * Spinner to set measurement unit of How often taken
     */
    private Spinner                      spinnerHowOftenTaken;
    /**
     * Format to display and parse decimal values
     */
    private DecimalFormat                decimalFormat         = null;

    /**
     * Class object for getting data from Medication table.
     */
    private MedicationDataHelper         medicationDataHelper  = null;
    /**
     * Calendar Object for date and time.
     */
    private Calendar                     dateTimeCalendar;
    /**
     * Check whether it is update or add record
     */
    private boolean                      isUpdateRecord        = false;
    /**
     * Integer value for device orientation Landscape or Portrait
     */
    private int                          orientation           = 1;
    /**
     * Contain data of Strength Unit (e.g.mmg etc)
     */
    private String[]                     strengthUnit;
    /**
     * Array list object for Adding data in Strength unit spinner
     */
    private List<String>                 strengthUnitList;
    /**
     * Contain data of Strength Value (e.g 100 etc)
     */
    private String[]                     strengthValue;

    /**
     * Array list object for Adding data in Strength value spinner
     */
    private List<String>                 strengthValueList;
    /**
     * Contain data of Dose Unit
     */
    private String[]                     doseUnit;
    /**
     * Array list object for Adding data in Dose unit spinner
     */
    private List<String>                 doseUnitList;
    /**
     * Contain data of Dose Value
     */
    private String[]                     doseValue;
    /**
     * Array list object for Adding data in Dose value spinner
     */
    private List<String>                 doseValueList;
    /**
     * Contain data of How Taken Unit
     */
    private String[]                     howTakenUnit;
    /**
     * Array list object for Adding data in How Taken Unit spinner
     */
    private List<String>                 howTakenUnitList;
    /**
     * Contain data of How Taken Value
     */
    private String[]                     howTakenValue;
    /**
     * Array list object for Adding data in How Taken Value spinner
     */
    private List<String>                 howTakenValueList;
    /**
     * Medication taken record being edited
     */
    private MedicationTaken              medication;
    /**
     * Varibale to get medication id
     */
    private int                          medicationId;
    /**
     * Varibale to store medication name
     */
    private String                       oldName               = "";
    /**
     * String for regex
     */
    private String                       regxEnglish           = "^\\d*\\.?\\d*$";
    /**
     * Both patterns allow digits, at most one separator, then digits, and both accept the empty
     * string. Examples: "12,5" matches this one but not regxEnglish; "12.5" is the reverse.
     */
    private String                       regxGerman            = "^\\d*\\,?\\d*$";
    /**
     * Matcher object to compair edittext value with regx
     */
    private Matcher                      mMatcher;
    /**
     * Pattern object for regex
     */
    private Pattern                      mPattern;
    /**
     * Locale object.
     */
    private Locale                       mLocale;
    /**
     * Insert/Update count of the record.
     * 
     */
    private int                          mInsertUpdateCount;
    /**
     * Progress dialog for showing loading indicator
     */
    private ProgressDialog               progressDialog        = null;

    /**
     * updateRecord rewrites both in "yyyy-MM-dd HH:mm:ss" form. The time string also carries the
     * date.
     */
    private String                       stringDateInsert, stringTimeInsert;

    private CommonDataHelper commonDataHelper;

    /**
     * Index 0 holds the AM text and index 1 the PM text, from R.array.time_ampm. It is filled by
     * setDefaultValues, setDeteTime and updateRecord, and read by the time-dialog code.
     */
    private String[] meridianFormat;

    private int insertId;
    // measurement time hour, minut and meridian
    private String mHr, mMin, mMeridian;
    // time difference value if we use 12-hours format
    private int mHourDifference;
    // get the strength unit and Value
    private String mStrengthUnit, mDoseUnit, mHowOftenTaken;

    /**
     * Only the first character is used, as the decimal separator.
     */
    private String separator = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_medication_taken_data);
        // set action bar manually
        Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(drawable);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);

        // initialize decimal formate
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        // Get separator
        separator = getResources().getString(R.string.separator);
        // DecimalFormat uses only the first character of the separator resource, and charAt throws
        // if the resource is empty. This separator must agree with the regex picked from the
        // locale, or accepted text cannot be parsed back in updateRecord.
        decimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
        // At most two fraction digits, rounded half-even: 12.0 shows as "12" and 2.75 as "2.75".
        decimalFormat = new DecimalFormat("#.##", decimalFormatSymbols);
        // Grouping size 0 keeps thousands separators out of the text, so the field regexes still
        // accept what getData writes.
        decimalFormat.setGroupingSize(0);
        // initialize object of medication database
        medicationDataHelper = new MedicationDataHelper(this);
        commonDataHelper = new CommonDataHelper(this);
        // Initialize all edittext,tv,spinner
        etMedicationName = (EditText) findViewById(R.id.edupdate_medication_name);
        etStrength = (EditText) findViewById(R.id.edupdate_medication_strenght1);
        etDose = (EditText) findViewById(R.id.edupdate_medication_dose1);
        etHowOftenTaken = (EditText) findViewById(R.id.edupdate_medication_how_oftentaken);
        etReasonTaking = (EditText) findViewById(R.id.edupdate_medication_reason_taking);
        etComment = (EditText) findViewById(R.id.edupdate_medication_comment);

        etDate = (EditText) findViewById(R.id.etdairyDate);
        etTime = (EditText) findViewById(R.id.etdairyTime);

        tvAddMedication = (TextView) findViewById(R.id.tv_add_medication);
        tvMedicationName = (TextView) findViewById(R.id.txtNewsLetters);

        spinnerStrength = (Spinner) findViewById(R.id.medication_spinner);
        spinnerDose = (Spinner) findViewById(R.id.medication_dose2spinner);
        spinnerHowOftenTaken = (Spinner) findViewById(R.id.medication_howtakenspinner);
        btnUpdate = (Button) findViewById(R.id.btn_medication_update);

        etStrength.addTextChangedListener(this);
        etDose.addTextChangedListener(this);
        etTime.setOnClickListener(this);
        etDate.setOnClickListener(this);

        // add listener to validate Strength and dose value according to Local
        mLocale = getResources().getConfiguration().locale;
        // Any locale whose string contains "en" uses the dot pattern. All others use the comma
        // pattern.
        if (mLocale.toString().contains("en")) {
            mPattern = Pattern.compile(regxEnglish);
        } else {
            mPattern = Pattern.compile(regxGerman);
        }
        // set spinner data from database
        setSpinnerData();

        // adapter to set strength spinner data
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_dropdown_item, strengthUnitList);
        spinnerStrength.setAdapter(arrayAdapter);
        spinnerStrength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Stores the value list entry, not the displayed text, at the same position.
                // Position 0 stores "".
                mStrengthUnit = strengthValueList.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // adapter to set dose spinner data
        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this,
                R.layout.spinner_dropdown_item, doseUnitList);
        spinnerDose.setAdapter(arrayAdapter1);
        spinnerDose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                mDoseUnit = doseValueList.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // adapter to set how often taken spinner data
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this,
                R.layout.spinner_dropdown_item, howTakenUnitList);
        spinnerHowOftenTaken.setAdapter(arrayAdapter2);
        spinnerHowOftenTaken.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                mHowOftenTaken = howTakenValueList.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        Intent intentData = null;
        intentData = getIntent();
        if (intentData != null) {

            Bundle bundle = intentData.getExtras();
            // An undefined orientation forces portrait and portrait forces sensor landscape. Any
            // other value leaves the requested orientation unchanged.
            orientation = bundle.getInt("orientation");
            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            // In edit mode the record is loaded by id. In add mode date and time default to now.
            isUpdateRecord = bundle.getBoolean("isUpdatedRecord");
            medicationId = bundle.getInt("id");
            // if it is update record call following method
            if (bundle.getBoolean("isUpdatedRecord")) {
                tvAddMedication.setText(getResources().getString(R.string.Medication_EditMedication));
                getData();
            } else {// if it is new record call following method
                tvAddMedication.setText(getResources().getString(R.string.Medication_AddMedication));
                setDefaultValues();
            }
        }
        btnUpdate.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);
        // Delete is shown only in edit mode, because deleteRecord uses medication, which only
        // getData fills.
        MenuItem item = menu.findItem(R.id.action_delete_record);

        // if it is update record call following method
        if (isUpdateRecord) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnStatus = true;

        switch (item.getItemId()) {
            case R.id.action_delete_record:
                deleteRecord();
                // The flag is set as soon as the confirmation opens, even if the user then answers
                // No.
                Constants.IS_NEW_TASK = true;
                break;
            default:
                returnStatus = super.onOptionsItemSelected(item);
                break;
        }
        return returnStatus;
    }

    /**
     * Method to set the data into Strength spinner, Dose spinner and How often taken spinner
     */
    private void setSpinnerData() {
        // get data from database for strength unit, Strength value, dose unit, does value, how taken unit and how taken value
        strengthUnit = medicationDataHelper.getStrengthUnit();
        strengthValue = medicationDataHelper.getStrengthValue();
        doseUnit = medicationDataHelper.getDoseUnit();
        doseValue = medicationDataHelper.getDoseValue();
        howTakenUnit = medicationDataHelper.getHowTakenUnit();
        howTakenValue = medicationDataHelper.getHowTakenValue();
        int j = 1;
        // set the list of strength spinner
        strengthUnitList = new ArrayList<String>();
        // Index 0 of every list is the empty string, which the spinners show as "no unit". Unit
        // list and value list share positions: spinner position i shows unitList[i] and stores
        // valueList[i], so the unit and value arrays from the database must have the same length
        // and order.
        strengthUnitList.add(0, "");
        for (int i = 0; i < strengthUnit.length; i++) {
            strengthUnitList.add(j, strengthUnit[i]);
            j++;
        }
        j = 1;
        strengthValueList = new ArrayList<String>();
        strengthValueList.add(0, "");
        for (int i = 0; i < strengthValue.length; i++) {
            strengthValueList.add(j, strengthValue[i]);
            j++;
        }
        j = 1;
        // set the dose spinner of list
        doseUnitList = new ArrayList<String>();
        doseUnitList.add(0, "");
        for (int i = 0; i < doseUnit.length; i++) {
            doseUnitList.add(j, doseUnit[i]);
            j++;
        }
        j = 1;
        doseValueList = new ArrayList<String>();
        doseValueList.add(0, "");
        for (int i = 0; i < doseValue.length; i++) {
            doseValueList.add(j, doseValue[i]);
            j++;
        }
        j = 1;
        // set the how taken spinner of list
        howTakenUnitList = new ArrayList<String>();
        howTakenUnitList.add(0, "");
        for (int i = 0; i < howTakenUnit.length; i++) {
            howTakenUnitList.add(j, howTakenUnit[i]);
            j++;
        }
        j = 1;
        howTakenValueList = new ArrayList<String>();
        howTakenValueList.add(0, "");
        for (int i = 0; i < howTakenValue.length; i++) {
            howTakenValueList.add(j, howTakenValue[i]);
            j++;
        }
    }

    /**
     * Runs after every edit of the strength and dose fields. Outside locales whose string contains
     * "en", a dot in the text is replaced by a comma wherever it stands, so a dot just typed at
     * the end becomes a comma too. Then the text must match mPattern, or its last character
     * is dropped. Editing s here fires this watcher again, so the trimming repeats until the text
     * matches. The empty string always matches both patterns, so s.length() - 1 is never reached
     * on an empty field. Example with the English pattern: "12.5." fails and becomes "12.5".
     */
    @Override
    public void afterTextChanged(Editable s) {
        // if locale not english then replace . to ,
        if (!mLocale.toString().contains("en")) {
            if (s.toString().contains(".")) {
                int dotIndex = s.toString().indexOf('.');
                s.replace(dotIndex, dotIndex + 1, ",");
            }
        }
        // to validate string whether it is matched with patter or not
        mMatcher = mPattern.matcher(s.toString());
        if (!mMatcher.find()) {
            s.replace(s.length() - 1, s.length(), "");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnUpdate.getId()) {
            // if validation successful
            if (validation()) {
                // Saving starts only after validation passes. The task runs on the thread pool
                // executor with true, which selects the insert/update branch.
                Constants.IS_NEW_TASK = true;
                // excecute task
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            }
        } else if (v.getId() == etDate.getId()) {
            showDatePicker();
        } else if (v.getId() == etTime.getId()) {
            setTimeFromDialog(etTime);
        }
    }

    /**
     * method to get data from Medication taken table
     */
    private void getData() {
        ArrayList<MedicationTaken> medicationList = medicationDataHelper
                .getMedicationTakenById(medicationId);
        int strengthPosition = 0;
        int howTakenPosition = 0;
        int dosePosition = 0;
        // if medicationList is not null
        if (medicationList != null && medicationList.size() > 0) {
            medication = medicationList.get(0);

            String medicationName = medication.getMedicationName();
            // get all data from medicationList
            double strength = medication.getStrength();
            mStrengthUnit = medication.getStrengthUnit();
            double dose = medication.getDose();
            mDoseUnit = medication.getDoseUnit();
            mHowOftenTaken = medication.getHowTaken();
            oldName = medicationName;
            etMedicationName.setText(medicationName);// add medication name
            // if strength is zero
            if (strength == 0) {
                // Zero is shown as an empty field, matching updateRecord, which stores an empty
                // field as 0.
                etStrength.setText("");
            } else {
                etStrength.setText("" + decimalFormat.format(strength));
            }
            // take strength unit from databse
            String strengthUnit = medicationDataHelper.getSelectedMedicationData(mStrengthUnit);
            // strengthPosition stays 0 (the empty entry) when no list item equals the looked-up
            // text.
            for (int i = 0; i < strengthUnitList.size(); i++) {
                // match strength unit value with strength unit list item and
                // set it as a index of spinner based on selection
                if (strengthUnitList.get(i).equals(strengthUnit)) {
                    strengthPosition = i;
                    break;
                }
            }
            // setSelection also fires onItemSelected, which overwrites mStrengthUnit with
            // strengthValueList at that position. A stored unit whose text is not found in the
            // list ends up at position 0, so mStrengthUnit becomes "".
            spinnerStrength.setSelection(strengthPosition, true);
            // take how taken unit from database
            String howTakenUnit = medicationDataHelper.getSelectedMedicationData(mHowOftenTaken);
            for (int i = 0; i < howTakenUnitList.size(); i++) {
                // match how taken unit value with how taken unit list item and
                // set it as a index of spinner based on selection
                if (howTakenUnitList.get(i).equals(howTakenUnit)) {
                    howTakenPosition = i;
                    break;
                }
            }
            spinnerHowOftenTaken.setSelection(howTakenPosition, true);
            // take dose unit from database
            String doseUnit = medicationDataHelper.getSelectedMedicationData(mDoseUnit);
            for (int i = 0; i < doseUnitList.size(); i++) {
                // match dose unit value with dose unit list item and
                // set it as a index of spinner based on selection
                if (doseUnitList.get(i).equals(doseUnit)) {
                    dosePosition = i;
                    break;
                }
            }
            spinnerDose.setSelection(dosePosition, true);
            // if dose is zero
            if (dose == 0) {
                etDose.setText("");
            } else {// else
                    // show dose value
                etDose.setText("" + decimalFormat.format(dose));
            }
            // show how often taken
            etHowOftenTaken.setText(medication.getHowOftenTaken());
            // show reason taking
            etReasonTaking.setText(medication.getReasonForTaking());
            // show note if added any
            etComment.setText(medication.getNote());
            // set date and time
            setDeteTime(medication.getMedicationDate(), medication.getMedicationTime());

            // Kept so the date and time of the stored record are known before any edit.
            stringDateInsert = medication.getMedicationDate();
            stringTimeInsert = medication.getMedicationTime();

        }
    }

    /**
     * Method for validate the Medication Name, Strength and Dose.
     * 
     * @return true, if successful and false if the validation fails.
     */

    private boolean validation() {
        boolean isValidate = true;
        // take Medication Name value to checkval 1
        String checkval1 = etMedicationName.getText().toString();
        // take Strength value to checkval 2
        String checkval2 = etStrength.getText().toString();
        String checkval3 = spinnerStrength.getSelectedItem().toString();
        String checkval4 = etDose.getText().toString();
        String checkval5 = spinnerDose.getSelectedItem().toString();
        // Each failed rule appends its field name, so one alert lists every missing field.
        String errorString = getString(R.string.Validations_RequireFieldMessage);
        // if length of checkval1 is zero set flag value to false
        if (checkval1.trim().length() == 0) {
            isValidate = false;
            // set error message
            errorString = errorString + "\n" + getString(R.string.title_Medication);
        }
        // if strength is entered but no strength unit is selected set flag value to false
        if (checkval2.length() >= 1 && checkval3.length() == 0) {
            // A value and its unit must be given together or both left empty. For example,
            // strength "5" with the empty unit fails, and so does a unit with no strength.
            isValidate = false;
            // set error message
            errorString = errorString + "\n" + getString(R.string.Medication_DataEdit_Strength);
        }
        // Here the focus moves to the empty value field.
        if (checkval3.length() >= 1 && checkval2.length() == 0) {
            etStrength.requestFocus();
            isValidate = false;
            // set error message
            errorString = errorString + "\n" + getString(R.string.Medication_DataEdit_Strength);
        }
        if (checkval4.length() >= 1 && checkval5.length() == 0) {
            isValidate = false;
            // set error message
            errorString = errorString + "\n" + getString(R.string.Medication_DataEdit_Dose);
        }
        if (checkval5.length() >= 1 && checkval4.length() == 0) {
            etDose.requestFocus();
            isValidate = false;
            // set error message
            errorString = errorString + "\n" + getString(R.string.Medication_DataEdit_Dose);
        }
        // if flage false call following method for showing alert dialog
        if (isValidate == false) {
            showError(errorString);
        }
        return isValidate;
    }

    /**
     * Method for showing Alert dialog.
     * 
     * @param message to display the Alert dialog.
     */
    private void showError(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set message and title
        alertDialogBuilder.setTitle(R.string.Alert_Header);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.dismiss();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Example: a date d combined with a time t of 14:30:00 gives d's day at 14:30:00. Milliseconds
     * are kept from d.
     */
    public Date setTimeInDate(Date d, Date t) {
        Calendar calTime = Calendar.getInstance();
        calTime.setTime(t);

        Calendar calDate = Calendar.getInstance();
        calDate.setTime(d);

        calDate.set(Calendar.HOUR_OF_DAY , calTime.get(Calendar.HOUR_OF_DAY));
        calDate.set(Calendar.MINUTE , calTime.get(Calendar.MINUTE));
        calDate.set(Calendar.SECOND , calTime.get(Calendar.SECOND));

        return calDate.getTime();
    }

    // method for getting date in string format
    public String stringFromDate(Date date, boolean isDatePer) {
        // On failure the empty string is returned. With isDatePer the time is cleared to 00:00:00.
        // The layout matches getDate, so the text can be parsed back.
        String strDate = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            if (isDatePer) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
            }
            date = c.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strDate = dateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strDate;
    }

    /**
     * Method to update new data after validating all data
     * 
     * @return count (return 1 if record is updated otherwise zero)
     */
    private int updateRecord() {
        int count = 0;
        Date currentTime = new Date();
        SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault());

        // The local-time string is formatted before the time zone is switched to UTC. Swapping
        // these steps would make both strings UTC. Both describe the same instant currentTime.
        String updatedDate = formatUTC.format(currentTime);

        formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        String globalTime = formatUTC.format(currentTime);
        try {
            String checkStrength = etStrength.getText().toString();
            // An empty field is stored as 0, and getData shows 0 as an empty field, so "not
            // entered" and zero are the same value.
            double strength = 0;
            // if edittext is empty set zero as strength
            if (checkStrength.length() == 0) {
                strength = 0;
            } else {// else set strength
                // Parsing uses the separator from the resource. With a comma separator, "12,5"
                // gives 12.5.
                strength = (decimalFormat.parse(etStrength.getText().toString())).doubleValue();
            }
            // get dose and set zero if it is empty
            String checkDose = etDose.getText().toString();
            double dose = 0;
            // if edittext is empty set zero as dose
            if (checkDose.length() == 0) {
                dose = 0;
            } else {// else set dose
                dose = (decimalFormat.parse(etDose.getText().toString())).doubleValue();
            }
            // initialize Medication list from database
            ArrayList<MedicationTaken> medicationList = medicationDataHelper
                    .getMedicationTakenById(medicationId);
            // setup content value if Medication list is not null and have size
            if (medicationList != null && medicationList.size() > 0) {
                MedicationTaken mMedication = medicationList.get(0);
                // The new source keeps the stored source from "MET" onward and puts the current
                // app type, version and device id in front. If the stored source has no "MET",
                // indexOf returns -1, substring throws, and the catch below leaves count at 0.
                String source = mMedication.getSource();
                // updated the source of device , version and type
                String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                        + source.substring(source.indexOf("MET"), source.length());
                // updated the date and time of measurement if needed
                SimpleDateFormat dformat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                Date measurementDate = dformat.parse(etDate.getText().toString());
                stringDateInsert = getDate(measurementDate);
                // This must be the same layout that setDefaultValues, setDeteTime and onTimeSet
                // wrote into etTime, including the trailing space of "HH:mm ", or parse throws and
                // count stays 0.
                SimpleDateFormat simpleDateFormat;
                // check if prefered time format is 24h/12h
                if (Constants.TIME_FORMAT.equals("24-hours")) {
                    // in 24-hours format set format like 13:00
                    simpleDateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
                } else {
                    // in 12-hours format set format like 01:00 AM/PM
                    simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                // to localice the AM/PM value if needed
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                // store meridian of the time
                meridianFormat = getResources().getStringArray(R.array.time_ampm);
                // AM/PM words come from R.array.time_ampm instead of the locale. Parsing and
                // formatting use the same array, so the time text round-trips.
                symbols.setAmPmStrings(meridianFormat);
                simpleDateFormat.setDateFormatSymbols(symbols);
                // updated the date and time of measurement
                Date measurementTime = simpleDateFormat.parse(etTime.getText().toString());
                // Takes year, month and day from the date field and hour, minute and second from
                // the time field.
                measurementTime = setTimeInDate(measurementDate, measurementTime);
                stringTimeInsert = stringFromDate(measurementTime, false);

                ContentValues updateValues = new ContentValues();
                updateValues.put("UserId", Constants.USER_ID);
                updateValues.put("MedicationName", etMedicationName.getText()
                        .toString().trim());
                updateValues.put("Strength", strength);
                updateValues.put("StrengthUnit", mStrengthUnit);
                updateValues.put("Dose", dose);
                updateValues.put("DoseUnit", mDoseUnit);
                updateValues.put("HowTaken", mHowOftenTaken);
                updateValues.put("HowOftenTaken", etHowOftenTaken.getText()
                        .toString());
                updateValues.put("ReasonForTaking", etReasonTaking.getText()
                        .toString());
                updateValues.put("Note", etComment.getText().toString());
                updateValues.put("UpdatedDate", updatedDate);
                updateValues.put("GlobalTime", globalTime);
                updateValues.put("UpdatedSource", updatedSource);
                updateValues.put("MedicationTakenDate", stringDateInsert);
                // A count of 0 is reported in onPostExecute as a duplicate record, so any
                // exception in this method ends in that same message.
                updateValues.put("MedicationTakenTime", stringTimeInsert);
                // update record in table and get updated count
                count = medicationDataHelper.updateMedicationTakenRecord(updateValues,
                        stringDateInsert, stringTimeInsert, medicationId);
                String _date = null;
                // Keeps the part before the first space. For "yyyy-MM-dd HH:mm:ss" text this is
                // the "yyyy-MM-dd" part. It stays null when there is no space.
                if (stringDateInsert.contains(" ")) {
                    String[] _time = stringDateInsert.split(" ");
                    if (_time.length > 0) {
                        _date = _time[0];
                    }
                }
                Constants.categoryDate = _date;
                // open close task record data for the updated record
                if (count > 0) {
                    // The taken history is only refreshed when a row was actually updated.
                    medicationDataHelper.manageTakenHistory(medicationId);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "updateRecord()", ex);
            log.error("updateRecord() - ", ex);
        }
        return count;
    }

    /**
     * Method to store the given medication taken data
     * 
     * @return count (return 1 if record is updated otherwise zero)
     */
    @SuppressWarnings("unused")
    private int updateRecord(MedicationTaken medication) {
        int count = 0;

        Date currentTime = new Date();
        SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault());
        String createdDate = formatUTC.format(currentTime);
        formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        String globaltime = formatUTC.format(currentTime);
        try {
            // get max value of medication data
            count = medicationDataHelper.getMedicationTakenMaxValue();
            String source = Constants.APP_TYPE_AND_VERSION
                    + Constants.APP_DEVICE_ID
                    + "MET"
                    + Utilities.getRecordNumber(count);

            // put all data in to content value
            ContentValues updateValues = new ContentValues();
            updateValues.put("UserId", Constants.USER_ID);
            updateValues.put("MedicationName", medication.getMedicationName());
            updateValues.put("Strength", medication.getStrength());
            updateValues
                    .put("StrengthUnit", medication.getStrengthUnit());
            updateValues.put("Dose", medication.getDose());
            updateValues.put("DoseUnit", medication.getDoseUnit());
            updateValues.put("HowTaken", medication.getHowTaken());
            updateValues.put("HowOftenTaken", medication.getHowOftenTaken());
            updateValues.put("ReasonForTaking", medication.getReasonForTaking());
            updateValues.put("Note", medication.getNote());
            updateValues.put("IsDeleted", false);
            updateValues.put("IsNewRecord", true);
            updateValues.put("CreatedDate", createdDate);
            updateValues.put("GlobalTime", globaltime);
            updateValues.put("Source", source);
            updateValues.put("MedicationTakenDate", stringDateInsert);
            updateValues.put("MedicationTakenTime", stringTimeInsert);
            updateValues.put("MedicationId", medication.getMedicationId());
            // add data in table using content values object
            count = medicationDataHelper.updateMedicationTakenRecord(updateValues,
                    stringDateInsert, stringTimeInsert, medicationId);
            insertId = count;
            // if count is > zero then open close task record
            if (count > 0) {
                // open close task record by status for auto done medication task
                medicationDataHelper.manageTakenHistory(insertId);
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertRecord()", ex);
        }
        return count;
    }

    /**
     * method for deleting record using id
     */
    private void deleteRecord() {
        // The dialog cannot be dismissed by tapping outside it. Yes deletes by the loaded record's
        // taken id and refreshes the history on the UI thread, then closes the screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.DeleteMedication_btnDeleteMessage);
        alertDialogBuilder.setMessage(R.string.DeleteMedication_lblConfirmationMessage)
                .setCancelable(false).setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        medicationDataHelper.deleteMedicationTakenRecord(medication
                                .getMedicationTakenId());
                        // open close task record for same date and time
                        medicationDataHelper.manageTakenHistory(medication.getMedicationTakenId());
                        finish();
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

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // Every exit from this screen sets IS_NEW_TASK, whichever path called finish.
        Constants.IS_NEW_TASK = true;
    }

    private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // One dialog instance is reused across runs of the task.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MedicationTakenUpdate.this);
            }
            progressDialog.setMessage(getString(R.string.login_dialog_desc));
            // The dialog cannot be cancelled, which blocks further taps on the update button until
            // the task ends.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean result = params[0];
            if (result) {
                try {
                    // if it is new record, only mark medication records as changed
                    if (!isUpdateRecord) {
                        Constants.isMedicationRecordAddedOrUpdated = true;
                    } else {// else call following method to update previous record
                        if (isUpdateRecord) {
                            // mInsertUpdateCount is read by onPostExecute to choose between
                            // closing with a result and showing the duplicate message.
                            mInsertUpdateCount = updateRecord();
                            Constants.isMedicationRecordAddedOrUpdated = true;
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "UserOperationTask : Insert/Update Record", ex);
                    log.error("UserOperationTask : Insert/Update Record", ex);
                }
            } else {
                try {
                    medicationDataHelper.deleteMedicationRecord(medicationId);
                    // open close task record by status for auto done medication task
                    medicationDataHelper.manageTakenHistory(medicationId);
                    medicationDataHelper.deleteMedicationRecord(medicationId);
                } catch (Exception ex) {
                    Log.e(TAG, "UserOperationTask : Delete Record", ex);
                    log.error("UserOperationTask : Delete Record", ex);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // if progress dialog is on then dismiss it
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                // A positive count returns RESULT_OK with operation "Update", the id and insertId,
                // then closes. A count of 0 keeps the screen open with the duplicate message.
                if (mInsertUpdateCount > 0) {
                    Intent intent = new Intent();

                    intent.putExtra("operation", "Update");
                    intent.putExtra("id", medicationId);
                    intent.putExtra("insertId", insertId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (mInsertUpdateCount == 0) {
                    showError(getString(R.string.DuplicateMedicationRecord));
                }
            } else {
                Intent intent = new Intent();

                intent.putExtra("operation", "Delete");
                intent.putExtra("id", medicationId);
                intent.putExtra("insertId", insertId);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    // method for getting date from string
    public Date getDate(String date) {
        // Returns null when the text does not fit "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date string = null;
        try {
            string = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return string;
    }

    // method for getting date from date value
    public String getDate(Date date) {
        // The layout matches getDate(String) and stringFromDate, so stored strings round-trip.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String string = null;
        try {
            string = dateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }

    /**
     * Method to set the current date and time on edittext
     */
    private void setDefaultValues() {
        try {
            // get current date from system date and set it as defult date for today entry
            SimpleDateFormat dateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            // The same instant fills both fields, so the default date and time always agree.
            Date currentDate = new Date(System.currentTimeMillis());
            etDate.setText(dateFormat1.format(currentDate));

            SimpleDateFormat simpleDateFormat;
            // check if prefered time format is 24h/12h
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                // in 24-hours format set format like 13:00
                simpleDateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
            } else {
                // in 12-hours format set format like 01:00 AM/PM
                simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            // to localice the AM/PM value if needed
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            // store meridian of the time
            meridianFormat = getResources().getStringArray(R.array.time_ampm);
            symbols.setAmPmStrings(meridianFormat);
            simpleDateFormat.setDateFormatSymbols(symbols);

            // get current time from the system and set it on edittext
            etTime.setText(simpleDateFormat.format(currentDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************* Method for showing date picker **************************************/

    /**
     * method to show date picker
     */
    private void showDatePicker() {
        try {
            // changeLocale(true) here is paired with changeLocale(false) in onDateSet or onDateCancel.
            commonDataHelper.changeLocale(true);
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date dob = sdf.parse(etDate.getText().toString());
            dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTime(dob);

            int year = dateTimeCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based (January is 0). onDateSet writes the month straight back
            // into MONTH, so the picker must report it 0-based too.
            int month = dateTimeCalendar.get(Calendar.MONTH);
            int day = dateTimeCalendar.get(Calendar.DAY_OF_MONTH);

            Bundle bundle = new Bundle();
            // insert year,month and date data in bundle
            bundle.putInt("Year", year);
            bundle.putInt("Month", month);
            bundle.putInt("Day", day);
            // call date picker fragment class
            DialogFragment mDateFragment = new DatePickerFragment();
            // set bundle data
            mDateFragment.setArguments(bundle);
            // show date picker dialog
            mDateFragment.show(getFragmentManager(), "datePicker");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * method to set date
     * 
     * @param date
     * @param time
     */
    private void setDeteTime(String date, String time) {
        try {
            SimpleDateFormat dateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date currentDate = new Date(System.currentTimeMillis());
            // Both arguments are full "yyyy-MM-dd HH:mm:ss" strings. If getDate returns null,
            // format throws, the catch swallows it, and the fields keep their previous text.
            etDate.setText(dateFormat1.format(getDate(date)));

            SimpleDateFormat df;
            // check current time format
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                df = new SimpleDateFormat("HH:mm ", Locale.getDefault());
            } else {
                df = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            // initialize meridian format
            meridianFormat = getResources().getStringArray(R.array.time_ampm);
            symbols.setAmPmStrings(meridianFormat);
            df.setDateFormatSymbols(symbols);

            // set given time in edittext
            etTime.setText(df.format(getDate(time)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * method for setting value in edittext
     * 
     * @param mEtTime
     */
    public void setTimeFromDialog(EditText mEtTime) {

        // get the date from the edittext
        String timeMeasurement = mEtTime.getText().toString();
        // initialize value
        int index1 = timeMeasurement.indexOf(":");
        // Both time layouts end the hour:minute part with a space: "HH:mm " in 24-hour mode and
        // "hh:mm a" in 12-hour mode. The text must contain ":" before " ", or the substring calls
        // below throw. In 24-hour mode mMeridian comes out as "".
        int index2 = timeMeasurement.indexOf(" ");

        mHr = timeMeasurement.substring(0, index1);
        mMin = timeMeasurement.substring(index1 + 1, index2);
        mMeridian = timeMeasurement.substring(index2 + 1);

        // Examples: "03:40 PM" gives Hour "03" and HourDifference 12; "09:10 AM" and "13:05 " give
        // HourDifference 0. meridianFormat must already be filled by setDefaultValues, setDeteTime
        // or updateRecord.
        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) { // PM
            mHourDifference = 12;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) { // 12 PM
            mHourDifference = 0;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) { // 12 AM
            mHourDifference = 0;
            // 12 AM is passed as hour "0", so "12:15 AM" gives Hour "0", Minute "15",
            // HourDifference 0.
            mHr = "" + (Integer.parseInt(mHr) - 12);
        } else { // AM
            mHourDifference = 0;
        }

        Bundle bundle = new Bundle();
        bundle.putString("Hour", mHr);
        bundle.putString("Minute", mMin);
        bundle.putInt("HourDifference", mHourDifference);
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    @Override
    public void onTimeSet(int hour, int minute) {

        // hour is 0-23. Both parts are padded to two digits, so 7:05 becomes "07:05".
        mHr = "" + hour;
        mMin = "" + minute;
        if (mHr.length() != 2) {
            mHr = "0" + mHr;
        }
        if (mMin.length() != 2) {
            mMin = "0" + mMin;
        }
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            // The trailing space keeps this text parseable by the "HH:mm " format in updateRecord
            // and splittable by setTimeFromDialog.
            etTime.setText(mHr + ":" + mMin + " ");
        } else {
            mMeridian = "";
            // Maps 0-23 onto 12-hour text: 0:05 gives "12:05 AM", 12:30 gives "12:30 PM", 13:07
            // gives "01:07 PM". The AM/PM words come from meridianFormat, index 0 for AM and 1 for
            // PM.
            if (hour > 12) { // PM
                hour = hour - 12;
                mMeridian = meridianFormat[1];
            } else if (hour == 0) { // 12 AM
                hour = hour + 12;
                mMeridian = meridianFormat[0];
            } else if (hour == 12) { // 12 PM
                mMeridian = meridianFormat[1];
            } else { // AM
                mMeridian = meridianFormat[0];
            }
            mHr = "" + hour;
            mMin = "" + minute;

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

            // dateTimeCalendar is created in showDatePicker, so this callback relies on the picker
            // having been opened from there.
            dateTimeCalendar.set(Calendar.YEAR, year);
            dateTimeCalendar.set(Calendar.MONTH, month);
            dateTimeCalendar.set(Calendar.DAY_OF_MONTH, day);

            etDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dateTimeCalendar.getTime()));
            // The date text is written before the locale is switched back.
            commonDataHelper.changeLocale(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
