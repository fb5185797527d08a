/*
 * Lets the user add a manual sleep measurement or edit or delete an existing one, with the mode
 * chosen by the intent extras read in onCreate. Date and time pickers report back through
 * onDateSet and onTimeSet, which fill the text fields and the mTotalSleepValue and mAwakeValue
 * fields that are actually saved. After isValidate passes, UserOperationTask inserts or updates
 * the record through SleepDataHelper on a worker thread, records history, recalculates averages
 * and writes medication references, then returns the record id to the caller. Delete goes through
 * a confirmation dialog and the same task, and medications are chosen in MedicationInfoList and
 * returned through onActivityResult.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePicker24HourFragment;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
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
 * Screen for a single sleep measurement; it is its own click listener and also the listener for
 * the date and 24-hour time picker fragments, so picker results arrive through onDateSet,
 * onDateCancel and onTimeSet below.
 */
public class SleepUpdateData extends BaseActivity implements View.OnClickListener, OnDateSetListener,OnDateCancelListener, On24HourTimeSetListener {

    /**
     * Tag for the android.util.Log calls, also used as a prefix in some SLF4J messages from the
     * logger on the next line.
     */
    private static final String TAG = SleepUpdateData.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SleepUpdateData.class);
    private EditText etMeasurementDate, etTotalSleep, etAwake, etComment, etMedicationName;
    private TextView tvDate, tvTotalSleep, tvMedicationLink, tvManualMeasurement;
    private Button btnUpdate;
    private ScrollView scrollView;
    /**
     * Source tags passed to the time picker under its "Source" argument and matched again in
     * onTimeSet to decide whether a picked time is total sleep or awake time.
     */
    private final String TOTAL_SLEEP = "TotalSleep", AWAKE = "Awake";
    /**
     * True when editing a stored record, read from the "isUpdatedRecord" extra; it picks update
     * over insert in the task, shows the delete menu item and selects the medication request code.
     */
    private boolean isUpdateRecord = false;
    /**
     * sleepMeasurementId is the record being edited, replaced by the new id after an insert so the
     * result intent carries it; mInsertUpdateCounter holds either the new id or the update count,
     * and a value above 0 is what onPostExecute treats as success.
     */
    private int sleepMeasurementId = 0, insertedMeasurementId = 0, mInsertUpdateCounter = 0;
    /**
     * The HH:mm strings saved to the database; only onTimeSet and getMeasurementDetails fill them,
     * so the 00:00 written to the fields by setDefaultValues leaves them empty, and an empty value
     * converts to 0 minutes. mMeasurementSource is the stored record's source, needed by delete
     * and by update.
     */
    private String mTotalSleepValue = "", mAwakeValue = "", mMeasurementSource = "";
    // database helper classes
    private CommonDataHelper commonDataHelper = null;
    private SleepDataHelper sleepDataHelper = null;
    private MedicationDataHelper medicationDataHelper = null;
    /**
     * Calendar shown by the date picker; showDatePicker creates it and onDateSet changes only its
     * year, month and day, so onDateSet depends on showDatePicker having run first.
     */
    private Calendar dateTimeCalendar = null;
    /**
     * Created on first use in onPreExecute and reused by later runs of the task.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set when the "isFromCategory" extra key is present, whatever its value; insert and update
     * then copy the saved day into Constants.categoryDate.
     */
    private boolean isFromCategory = false;
    /**
     * Medications for this measurement: loaded from the database in edit mode, replaced by the
     * list MedicationInfoList returns, and written out as reference rows by insertMedicationRef.
     */
    private ArrayList<Medication> medicationData = null;

    /**
     * Builds the form, then branches on the extras: edit mode loads the medication names and the
     * stored record and locks device-sourced fields, add mode fills defaults. The helpers are
     * created first because getMeasurementDetails needs sleepDataHelper.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sleepdata);

        Drawable d = this.getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(d);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);

        commonDataHelper = new CommonDataHelper(getApplicationContext());
        sleepDataHelper = new SleepDataHelper(getApplicationContext());
        medicationDataHelper = new MedicationDataHelper(getApplicationContext());

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0, 0);
        etMeasurementDate = (EditText) findViewById(R.id.etDate);
        etTotalSleep = (EditText) findViewById(R.id.etTotalSleep);
        etAwake = (EditText) findViewById(R.id.etAwake);
        etComment = (EditText) findViewById(R.id.etComment);
        etMedicationName = (EditText) findViewById(R.id.etMedication);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTotalSleep = (TextView) findViewById(R.id.tvTotalSleepUpdate);
        tvMedicationLink = (TextView) findViewById(R.id.tvMedicationLink);
        tvManualMeasurement = (TextView) findViewById(R.id.tvManualMeasurement);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        // Appends a superscript asterisk to the labels of the two fields that isValidate requires,
        // the date and the total sleep.
        tvDate.setText(Html.fromHtml(tvDate.getText().toString() + "<sup>&nbsp;*</sup>"));
        tvTotalSleep.setText(Html.fromHtml(tvTotalSleep.getText().toString() + "<sup>&nbsp;*</sup>"));

        String strMedicationLink = "<u><b>" + getResources().getString(R.string.Sleep_DataEdit_AddMedications) + "</b></u>";
        tvMedicationLink.setText(Html.fromHtml(strMedicationLink));
        // The medication field is display only; its text comes from the joined names of the loaded
        // or returned medication list.
        etMedicationName.setEnabled(false);

        etMeasurementDate.setOnClickListener(this);
        etTotalSleep.setOnClickListener(this);
        etAwake.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);

        Intent mIntent = getIntent();
        if (mIntent != null)
        {
            Bundle bundle = mIntent.getExtras();
            isUpdateRecord = bundle.getBoolean("isUpdatedRecord");
            sleepMeasurementId = bundle.getInt("id");

            if(bundle.containsKey("isFromCategory")){
                isFromCategory = true;
            }

            // Orientation extra: 0 locks portrait and 1 locks sensor landscape; a missing key
            // reads as 0 and so locks portrait, while any other value leaves the requested
            // orientation unchanged.
            int orientation = bundle.getInt("orientation");

            if (orientation == 0) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == 1) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            if (isUpdateRecord)
            {
                medicationData = sleepDataHelper.getMedicationName(sleepMeasurementId);

                String medicationName = "";

                // Joins the names with ';' and then drops the trailing separator, e.g. A and B
                // give "A;B;" and then "A;B"; an empty list leaves an empty string, which skips
                // the substring step.
                for (Medication med : medicationData){

                    medicationName += med.getMedicationName() + ";";
                }

                if(!medicationName.equals(""))
                    medicationName = medicationName.substring(0, medicationName.length() - 1);

                etMedicationName.setText(medicationName);
                getMeasurementDetails();
                tvManualMeasurement.setText(getResources().getString(R.string.ScaleDetailVC_EditManualData));
            } else
            {
                tvManualMeasurement.setText(getResources().getString(R.string.ScaleDetailVC_AddManualData));
                setDefaultValues();
            }
        }
    }

    /*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);
        // Delete is offered only in edit mode, since a new record has nothing stored yet and
        // mMeasurementSource is loaded only when editing.
        MenuItem item = menu.findItem(R.id.action_delete_record);
        if (isUpdateRecord)
        {
            item.setVisible(true);
        } else
        {
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        int id = item.getItemId();
        switch (id)
        {
            // The delete item only opens a confirmation; the delete itself runs in
            // UserOperationTask if the user agrees.
            case R.id.action_delete_record:
                deleteMeasurement();
                Constants.IS_NEW_TASK = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Routes taps: the date and time fields open pickers instead of taking typed text, the
        // link opens medication selection, and the button saves.
        switch (v.getId())
        {
            case R.id.etDate:
                showDatePicker();
                break;
            case R.id.tvMedicationLink:
                addMedicationToMeasurement();
                break;
            case R.id.etTotalSleep:
                show24HourTimePicker(TOTAL_SLEEP);
                break;
            case R.id.etAwake:
                show24HourTimePicker(AWAKE);
                break;
            case R.id.btnUpdate:
                if (isValidate())
                {
                    // The Boolean argument true tells UserOperationTask to insert or update, while
                    // false is used for delete; the task runs on the thread pool executor instead
                    // of the default serial one.
                    new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { true });
                    Constants.IS_NEW_TASK = true;
                }
                break;
            default:

                break;
        }
    }

    /**
     * Method to set the default values.
     */
    private void setDefaultValues()
    {
        // Used only for new records: today's date in Constants.DATE_FORMAT, the pattern that
        // showDatePicker and insertSleepMeasurement parse back, and 00:00 shown in both time
        // fields.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date maxDate = new Date(System.currentTimeMillis());
        etMeasurementDate.setText(sdf.format(maxDate));
        etTotalSleep.setText("00:00");
        etAwake.setText("00:00");
    }

    /**
     * Method to retrieve the measurement and assign the values to the text fields.
     */
    private void getMeasurementDetails()
    {
        String measurementDate = "";

        try
        {
            // The stored date is reformatted from yyyy-MM-dd to Constants.DATE_FORMAT for display;
            // DateFormat.parse(String) ignores trailing text, so a stored value with a time after
            // the day still parses, and on a parse error the raw stored string is shown.
            SleepMeasurements sleepMeasurement = sleepDataHelper.selectSleepMeasurementByMeasurementId(sleepMeasurementId);
            if (sleepMeasurement != null)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                measurementDate = sleepMeasurement.getDate();
                Date newSleepDay;
                try
                {
                    newSleepDay = sdf.parse(measurementDate);
                    SimpleDateFormat timeFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    measurementDate = timeFormat.format(newSleepDay);
                } catch (ParseException pe)
                {
                    Log.e(TAG,"unable to parse date",pe);
                    log.error(TAG + " --> unable to parse date - ", pe);

                }
                // Stored durations are whole minutes; convertMinutesIntoTime turns them into
                // HH:mm, e.g. 450 becomes 07:30, and these strings also seed mTotalSleepValue and
                // mAwakeValue so an edit that leaves the times alone saves the same minutes.
                mMeasurementSource = sleepMeasurement.getSource();
                int totalSleep = sleepMeasurement.getTotalSleep();
                int awakeValue = sleepMeasurement.getAwake();
                mTotalSleepValue = convertMinutesIntoTime(totalSleep);
                mAwakeValue = convertMinutesIntoTime(awakeValue);
                etMeasurementDate.setText(measurementDate);
                etTotalSleep.setText(mTotalSleepValue);
                etAwake.setText(mAwakeValue);
                etComment.setText(sleepMeasurement.getComment());
                // Locks the duration fields when the record came from a device.
                disableTextFields(sleepMeasurement.getDeviceId());
            }
        } catch (Exception e)
        {
            // Any failure while loading is only logged, and the form keeps whatever it showed
            // before.
            Log.e(TAG,"getMeasurementDetails()",e);
            log.error(TAG + " --> getMeasurementDetails() - ", e);
        }
    }

    /**
     * Method to disable and enable the fields according to source of updated measurement.
     *
     * @param deviceId
     */
    private void disableTextFields(int deviceId)
    {

        // A device id above 0 marks a device-sourced record whose total and awake times stay
        // read-only; date and comment stay editable either way, and manual records are saved with
        // device id 0, so all their fields stay editable.
        if (deviceId > 0)
        {
            etMeasurementDate.setEnabled(true);
            etTotalSleep.setEnabled(false);
            etAwake.setEnabled(false);
            etComment.setEnabled(true);
        } else
        {
            etMeasurementDate.setEnabled(true);
            etTotalSleep.setEnabled(true);
            etAwake.setEnabled(true);
            etComment.setEnabled(true);
        }
    }

    /**
     * Method to show the date picker dialog.
     */
    private void showDatePicker()
    {
        try
        {
            // Switches the locale for the picker; onDateSet and onDateCancel switch it back with
            // changeLocale(false), so each opening is paired with one of those callbacks.
            commonDataHelper.changeLocale(true);
            int nYear, nMonth, nDay;
            SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            // The picker opens on the date currently in the field; if that text cannot be parsed,
            // the exception is printed and no picker is shown.
            Date maxDate = format.parse(etMeasurementDate.getText().toString());
            dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTime(maxDate);

            // Use the entered date as the default date in the picker
            nYear = dateTimeCalendar.get(Calendar.YEAR);
            nMonth = dateTimeCalendar.get(Calendar.MONTH);
            nDay = dateTimeCalendar.get(Calendar.DAY_OF_MONTH);

            // show date picker dialog
            Bundle bundle = new Bundle();
            // Month keeps Calendar's zero-based numbering, and onDateSet writes it back into the
            // calendar the same way.
            bundle.putInt("Year", nYear);
            bundle.putInt("Month", nMonth);
            bundle.putInt("Day", nDay);
            DialogFragment newDateFragment = new DatePickerFragment();
            newDateFragment.setArguments(bundle);
            newDateFragment.show(getFragmentManager(), "datePicker");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to show the 24 hours time picker dialog box.
     */
    private void show24HourTimePicker(String strSource)
    {
        // Opens the picker on the time already in the matching field, parsed as HH:mm, or on 00:00
        // when that field is empty; the source tag travels in the arguments so onTimeSet knows
        // which field to fill.
        Date mTime = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (strSource.equals(TOTAL_SLEEP) && etTotalSleep.getText().length() > 0)
        {
            try
            {
                mTime = dateFormat.parse(etTotalSleep.getText().toString());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (strSource.equals(AWAKE) && etAwake.getText().length() > 0)
        {
            try
            {
                mTime = dateFormat.parse(etAwake.getText().toString());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            // Midnight today gives hour 0 and minute 0, the start value for an empty field.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            mTime = c.getTime();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(mTime);

        Bundle arguments = new Bundle();
        arguments.putInt("Hour", c.get(Calendar.HOUR_OF_DAY));
        arguments.putInt("Minute", c.get(Calendar.MINUTE));
        arguments.putString("Source", strSource);

        DialogFragment timeFragment = new TimePicker24HourFragment();
        timeFragment.setArguments(arguments);
        timeFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * This method will insert the new sleep measurement.
     *
     * @return
     */
    private int insertSleepMeasurement()
    {
        // Builds a new manual record from the form and inserts it; every step sits in one try, so
        // any failure is logged and the method returns insertedMeasurementId as it stood, which is
        // 0 if no insert has succeeded.
        SleepMeasurements sleepMeasurement = new SleepMeasurements();
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date maxDate = null;
        String createdDate = "", strMeasurementDate = "", globalTime = "", strNumber = "", strSource = "";
        int nTotalSleep = 0, nGoalSleep = 0, nAwake = 0, nLightSleep = 0, nDeepSleep = 0, nDeviceId = 0;
        String comment = "";

        try
        {
            // The display date is parsed and reset to 00:00:00, so every stored date is the day at
            // midnight in yyyy-MM-dd HH:mm:ss, the pattern that getDaysDifference and
            // isDateMeasurementModified later parse.
            String mDate = etMeasurementDate.getText().toString();
            maxDate = sdf.parse(mDate);

            // set the hours, minutes and seconds in the selected date to 00:00:00
            Calendar c = Calendar.getInstance(); // creates calendar
            c.setTime(maxDate);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            maxDate = c.getTime(); // returns new date object, set to 00:00:00

            // convert to string with the time 00:00:00 to maintain same format everywhere
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strMeasurementDate = formatter.format(maxDate);

            // convert into minutes
            nTotalSleep = convertTimeIntoMinutes(mTotalSleepValue);
            // Minutes come from the stored HH:mm values, e.g. 07:30 gives 450; deep sleep is set
            // to the same total as total sleep and light sleep stays 0.
            nAwake = convertTimeIntoMinutes(mAwakeValue);
            nDeepSleep = convertTimeIntoMinutes(mTotalSleepValue);
            // The goal comes from the helper's current setting, whereas update keeps the goal
            // stored on the record.
            nGoalSleep = sleepDataHelper.getGoalSleep();

            comment = etComment.getText().toString();
            nDeviceId = 0;
            Date now = new Date();
            SimpleDateFormat createdDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            // The same instant is formatted twice: in the device time zone for the created date
            // and in UTC for the global time.
            createdDate = createdDateFormat.format(now);
            SimpleDateFormat sdfGlobalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            sdfGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            globalTime = sdfGlobalTime.format(now);
            // The record number comes from the helper's current maximum, and the source joins the
            // app prefix, device id, the SLM marker and that number; updateSleepMeasurement later
            // looks for the SLM marker in this string.
            int counter = sleepDataHelper.getSleepMeasurementMaxValue();
            strNumber = Utilities.getRecordNumber(counter);
            strSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLM" + strNumber;

            // fill the record for the database
            sleepMeasurement.setUserId(Constants.USER_ID);
            sleepMeasurement.setDate(strMeasurementDate);
            sleepMeasurement.setTotalSleep(nTotalSleep);
            sleepMeasurement.setDeepSleep(nDeepSleep);
            sleepMeasurement.setLightSleep(nLightSleep);
            sleepMeasurement.setAwake(nAwake);
            sleepMeasurement.setGoalSleep(nGoalSleep);
            sleepMeasurement.setComment(comment);
            sleepMeasurement.setIncludeInGraph(true);
            sleepMeasurement.setIsAddedManually(true);
            sleepMeasurement.setIsUpdatedManually(false);
            sleepMeasurement.setDeviceId(nDeviceId);
            sleepMeasurement.setCreatedDate(createdDate);
            sleepMeasurement.setIsDeleted(false);
            sleepMeasurement.setGlobalTime(globalTime);
            sleepMeasurement.setSource(strSource);

            // insert the new measurement.
            insertedMeasurementId = sleepDataHelper.insertSleepMeasurement(sleepMeasurement);
            // History is recorded only when the insert returned a positive id.
            if (insertedMeasurementId > 0)
            {
                sleepDataHelper.manageHistory(insertedMeasurementId);
            }

            // Recalculate averages
            String mMeasurementDate = etMeasurementDate.getText().toString();
            // Averages are recalculated for just the saved day, given as yyyy-MM-dd for both ends
            // of the range.
            Date date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(mMeasurementDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            mMeasurementDate = simpleDateFormat.format(date);
            sleepDataHelper.reCalculateAverages(Constants.USER_ID, mMeasurementDate, mMeasurementDate);
            if(isFromCategory)
                Constants.categoryDate = mMeasurementDate;
        } catch (Exception e)
        {
            e.printStackTrace();
            log.error("SleepUpdateData -- insertSleepMeasurement --> " + e.getMessage());
        }
        return insertedMeasurementId;
    }

    /**
     * Method to update sleep measurement.
     *
     * @return
     */
    private int updateSleepMeasurement()
    {
        // Loads the stored record to keep its old date, source, revision and goal, then writes new
        // values keyed by sleepMeasurementId; if no record is found nothing is written and 0 is
        // returned, which onPostExecute answers with the duplicate-record alert.
        int nAwake = 0, nTotalSleep = 0, nDeepSleep = 0, nLightSleep = 0, nGoalSleep = 0, nRevision = 0, updatedCounter = 0;
        SleepMeasurements sleepMeasurement = null;
        Date maxDate = null;

        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try
        {
            sleepMeasurement = sleepDataHelper.selectSleepMeasurementByMeasurementId(sleepMeasurementId);
            if (sleepMeasurement != null)
            {
                String oldDate = sleepMeasurement.getDate();
                mMeasurementSource = sleepMeasurement.getSource();
                nRevision = sleepMeasurement.getRevision();

                // The new date is reset to midnight as in insert, so old and new dates share the
                // yyyy-MM-dd HH:mm:ss pattern that the comparison methods parse.
                String mDate = etMeasurementDate.getText().toString();
                maxDate = sdf.parse(mDate);

                // set the hours, minutes and seconds in the selected date to 00:00:00
                Calendar cal = Calendar.getInstance(); // creates calendar
                cal.setTime(maxDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                maxDate = cal.getTime(); // returns new date object, set to 00:00:00

                // convert to string with the time 00:00:00 to maintain same format everywhere
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String newDate = formatter.format(maxDate);

                // convert into minutes
                nTotalSleep = convertTimeIntoMinutes(mTotalSleepValue);
                nAwake = convertTimeIntoMinutes(mAwakeValue);
                nDeepSleep = convertTimeIntoMinutes(mTotalSleepValue);
                nGoalSleep = sleepMeasurement.getGoalSleep();

                String comment = etComment.getText().toString();
                Date now = new Date();
                SimpleDateFormat updatedDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                String updatedDate = updatedDateFormat.format(now);
                SimpleDateFormat sdfGlobalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                sdfGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = sdfGlobalTime.format(now);
                // Keeps the record's own part of the source from the SLM marker onward and
                // replaces the prefix with this app and device; if the stored source has no SLM
                // marker, indexOf returns -1, substring throws, and the outer catch logs it and
                // returns 0.
                String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + mMeasurementSource.substring(mMeasurementSource.indexOf("SLM"), mMeasurementSource.length());

                // update the details.
                SleepMeasurements newSleepMeasurement = new SleepMeasurements();
                newSleepMeasurement.setDate(newDate);
                newSleepMeasurement.setTotalSleep(nTotalSleep);
                newSleepMeasurement.setDeepSleep(nDeepSleep);
                newSleepMeasurement.setLightSleep(nLightSleep);
                newSleepMeasurement.setAwake(nAwake);
                newSleepMeasurement.setGoalSleep(nGoalSleep);
                newSleepMeasurement.setComment(comment);
                newSleepMeasurement.setIncludeInGraph(true);
                newSleepMeasurement.setIsUpdatedManually(true);
                newSleepMeasurement.setUpdatedDate(updatedDate);
                newSleepMeasurement.setGlobalTime(globalTime);
                newSleepMeasurement.setUpdatedSource(updatedSource);
                newSleepMeasurement.setRevision(nRevision++);
                newSleepMeasurement.setSleepMasterId(sleepMeasurementId);
                newSleepMeasurement.setUserId(Constants.USER_ID);

                // check whether the date changed and by how many days
                boolean isDateModified = isDateMeasurementModified(oldDate, newDate);
                // The date-changed flag and the day difference are both worked out from the stored
                // and new date strings and passed to the helper with the new values.
                int daysDiff = getDaysDifference(oldDate, newDate);
                updatedCounter = sleepDataHelper.updateSleepMeasurement(newSleepMeasurement, isDateModified, daysDiff);
                // A positive count means rows were updated, and only then is history recorded.
                if (updatedCounter > 0)
                {
                    sleepDataHelper.manageHistory(sleepMeasurementId);
                }

                // Recalculate averages for old and new date
                String updatedDate1 = etMeasurementDate.getText().toString();
                // Averages are recalculated with the stored old date and the new day as the two
                // ends of the range.
                SimpleDateFormat inputFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                Date date1 = inputFormat.parse(updatedDate1);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String firstDate = simpleDateFormat1.format(date1);
                sleepDataHelper.reCalculateAverages(Constants.USER_ID, oldDate, firstDate);
                if(isFromCategory)
                    Constants.categoryDate = firstDate;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            log.error("SleepUpdateData -- updateSleepMeasurement --> " + e.getMessage());
        }
        return updatedCounter;
    }

    /**
     * Get days difference between old and new date.
     *
     * @param oldDate
     * @param newDate
     * @return
     */
    private int getDaysDifference(String oldDate, String newDate)
    {
        // Both strings must be in yyyy-MM-dd HH:mm:ss; the day count itself comes from
        // GraphUtilities.getDaysBetweenTwoDates.
        Date workout = null, now = null;
        SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try
        {
            workout = sdfdate.parse(oldDate);
            now = sdfdate.parse(newDate);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return GraphUtilities.getDaysBetweenTwoDates(workout, now);
    }

    /**
     * Method to check whether a date is modified or not
     *
     * @param oldDate
     * @param newDate
     * @return
     */
    private boolean isDateMeasurementModified(String oldDate, String newDate)
    {
        // Compares the two parsed instants to the millisecond; since both dates were reset to
        // midnight, a different day makes them differ and the same day gives false.
        Date workout = null, now = null;
        boolean isDateModified = false;
        SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try
        {
            workout = sdfdate.parse(oldDate);
            now = sdfdate.parse(newDate);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (workout.getTime() != now.getTime())
            isDateModified = true;
        else
            isDateModified = false;

        return isDateModified;
    }

    /**
     * This method will deletes the measurement from the database.
     */
    private void deleteSleepMeasurement()
    {
        try
        {
            // Deletion is keyed on the stored source and the record id only; mMeasurementSource is
            // filled by getMeasurementDetails in edit mode, the only mode that shows the delete
            // item.
            SleepMeasurements sleepMeasurement = new SleepMeasurements();
            sleepMeasurement.setSource(mMeasurementSource);
            sleepMeasurement.setSleepMasterId(sleepMeasurementId);
            sleepDataHelper.deleteSleepMeasurement(sleepMeasurement);

        } catch (Exception e)
        {
            e.printStackTrace();
            log.error("SleepUpdateData -- deleteMeasurement --> " + e.getMessage());
        }
    }

    /**
     * Start Medication Info list activity to set the medication details.
     */
    private void addMedicationToMeasurement()
    {
        // Request codes for the two modes; onActivityResult declares the same two values, and the
        // pairs have to match for results to be handled.
        final int ADD_MEDICATION = 1009;
        final int ADD_MEDICATION_TO_DATABASE = 1010;

        // Selection opens only when at least one medication record exists; otherwise an alert is
        // shown.
        if (medicationDataHelper.countMedicationRecords() > 0)
        {
            Constants.IS_NEW_TASK = true;
            Intent mIntent = null;
            Configuration config = getBaseContext().getResources().getConfiguration();

            // Edit mode sends the current medication list so the list screen can show it; add mode
            // sends the joined names from the field instead.
            if (isUpdateRecord)
            {
                mIntent = new Intent(this, MedicationInfoList.class);
                mIntent.putExtra("isUpdateRecord", isUpdateRecord);
                mIntent.putExtra("MEDICATION_DATA", medicationData);
                mIntent.putExtra("orientation", config.orientation);
                startActivityForResult(mIntent, ADD_MEDICATION_TO_DATABASE);
            } else
            {
                mIntent = new Intent(this, MedicationInfoList.class);
                mIntent.putExtra("isUpdateRecord", isUpdateRecord);
                mIntent.putExtra("MedicationName", etMedicationName.getText().toString());
                mIntent.putExtra("orientation", config.orientation);
                startActivityForResult(mIntent, ADD_MEDICATION);
            }
        } else
        {
            showError(getResources().getString(R.string.Medicaton_alrt_msg));
        }
    }

    /**
     * Method to convert time into minutes.
     *
     * @param timeValue
     * @return
     */
    private int convertTimeIntoMinutes(String timeValue)
    {
        // Parses HH:mm and returns hour × 60 + minute, e.g. 08:15 gives 495; null or empty input
        // returns 0 without parsing.
        Date date = null;
        int minuteValue = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (timeValue != null && timeValue.length() > 0)
        {
            try
            {
                date = sdf.parse(timeValue);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            minuteValue = (hour * 60) + minute;
        }
        return minuteValue;
    }

    /**
     * Method to convert minutes into time.
     *
     * @param nMinute
     */
    private String convertMinutesIntoTime(int nMinute)
    {
        // Splits minutes into hours and remainder and pads single digits, e.g. 605 gives 10 and 5,
        // shown as 10:05.
        int hours = nMinute / 60; // since both are ints, you get an int
        int minutes = nMinute % 60;
        String formattedHours = String.valueOf(hours);
        String formattedMins = String.valueOf(minutes);

        if (formattedHours.length() != 2)
        {
            formattedHours = "0" + formattedHours;
        }
        if (formattedMins.length() != 2)
        {
            formattedMins = "0" + formattedMins;
        }
        return formattedHours + ":" + formattedMins;
    }

    /**
     * Method to show the error messages.
     *
     * @param message
     */
    private void showError(String message)
    {
        // Shows a one-button alert and leaves the activity open.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.Alert_Header);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both branches join the returned names for display; only the edit-mode branch writes to
        // the database here, because in add mode the record has no id yet and its references are
        // written by UserOperationTask after the insert.
        final int ADD_MEDICATION = 1009;
        final int ADD_MEDICATION_TO_DATABASE = 1010;

        if (requestCode == ADD_MEDICATION && resultCode == RESULT_OK)
        {
            // The list comes back under the same MEDICATION_DATA key used when sending it in edit
            // mode, and passes through setMedicationData before its names are joined.
            medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");

            if (medicationData.size() > 0)
            {
                medicationData = medicationDataHelper.setMedicationData(medicationData);

                String medicationName = "";

                for (Medication med : medicationData){

                    medicationName += med.getMedicationName() + ";";
                }

                if(!medicationName.equals("")){
                    medicationName = medicationName.substring( 0, medicationName.length() - 1);
                }

                etMedicationName.setText(medicationName);
            } else
            {
                etMedicationName.setText("");
            }
        } else if (requestCode == ADD_MEDICATION_TO_DATABASE && resultCode == RESULT_OK)
        {
            medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");

            if (medicationData.size() > 0)
            {
                medicationData = medicationDataHelper.setMedicationData(medicationData);

                String medicationName = "";

                for (Medication med : medicationData){

                    medicationName += med.getMedicationName() + ";";
                }

                if(!medicationName.equals(""))
                    medicationName = medicationName.substring( 0, medicationName.length() - 1);

                etMedicationName.setText(medicationName);
            } else
            {
                etMedicationName.setText("");
            }
            // Old references are removed before the new list is inserted, so the stored references
            // follow the returned list; an empty list leaves none.
            sleepDataHelper.deleteMedicationRef(sleepMeasurementId);
            insertMedicationRef();
        }
    }

    /**
     * Method to insert medication reference record into database.
     */
    private void insertMedicationRef()
    {
        // Each medication becomes one reference row, numbered from the helper's current maximum
        // plus the loop index, e.g. a maximum of 5 and three items give getRecordNumber(5), (6)
        // and (7).
        int counter = medicationDataHelper.getMedicationRefMaxValue();
        SimpleDateFormat sdfCreatedDate = null, sdfGlobalTime = null;
        Date createdDate = new Date();
        String strCreatedDate = "", strGlobalTime = "";

        // Times keep milliseconds and use Locale.US; the same instant is formatted in local time
        // for the created date and in UTC for the global time, and every row in the batch gets
        // these two values.
        sdfCreatedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        strCreatedDate = sdfCreatedDate.format(createdDate);

        sdfGlobalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        sdfGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        strGlobalTime = sdfGlobalTime.format(createdDate);

        for (int count = 0; count < medicationData.size(); count++)
        {
            Medication med = medicationData.get(count);

            com.obbetia.connect.healthmanager.core.json.Medication mMed = new com.obbetia.connect.healthmanager.core.json.Medication();

            mMed.setMedicationId(med.getMedicationId());

            // Links to the edited record in edit mode; in add mode mInsertUpdateCounter holds the
            // id just inserted, so this runs only after insertSleepMeasurement.
            if (isUpdateRecord)
            {
                mMed.setSleepMasterId(sleepMeasurementId);
            } else
            {
                mMed.setSleepMasterId(mInsertUpdateCounter);
            }
            String strNumber = Utilities.getRecordNumber(counter + count);
            String strSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + strNumber;

            mMed.setUserId(Constants.USER_ID);
            mMed.setDose(med.getDoseValue());
            mMed.setDoseUnit(med.getDoseUnit());
            mMed.setHowOftenTaken(med.getHowOftenTaken());
            mMed.setCreatedDate(strCreatedDate);
            mMed.setGlobalTime(strGlobalTime);
            mMed.setRevision(0);
            mMed.setSource(strSource);

            // Each new row's id is passed on so its history is recorded.
            int nID = sleepDataHelper.insertMedicationRefRecord(mMed);
            sleepDataHelper.manageMedicationRefHistory(nID);
        }
    }

    /**
     * This method will show the confirmation message for deleting selected measurement.
     */
    private void deleteMeasurement()
    {
        // Confirmation that cannot be dismissed by back or an outside tap; Yes starts the delete
        // task and sets the shared sleep refresh flags in Constants, and No just closes the
        // dialog.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.DeleteMeasurement_btnDeleteMessage);
        alertDialogBuilder.setMessage(R.string.DeleteMeasurement_lblConfirmationMessage).setCancelable(false).setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { false });
                Constants.isSleepGraphNeedToUpdate = true;
                Constants.UPDATE_SLEEP_GUAGE = true;
                Constants.isSleepRecordAddedOrUpdated = true;
                Constants.isSleepTimelineGraphNeedToUpdate = true;
            }
        }).setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Method to check whether total sleep and awake time together exceed 24 hours.
     */
    private boolean checkTotalHour()
    {
        // Adds the minute values that Utilities.convertTimeIntoMinutes gives for the two stored
        // times and returns true when the sum exceeds 1440 (24 × 60), which isValidate treats as
        // an error; a sum of 1500 gives true and exactly 1440 gives false.
        int nTotalHour = 0;
        boolean isValid = false;

        nTotalHour = Utilities.convertTimeIntoMinutes(mTotalSleepValue) + Utilities.convertTimeIntoMinutes(mAwakeValue);
        if (nTotalHour > 1440)
            isValid = true;

        return isValid;
    }

    /**
     * Method to check the validations. For empty entries it will show an alert message.
     *
     * @return isValidate
     */
    private boolean isValidate()
    {
        // Checks in order: the required date and total sleep, with every missing field listed
        // under one header; then a nonzero total sleep; then the 24-hour limit. Each failing stage
        // shows one alert and returns false.
        boolean isValidate = true;
        int nLenMeasuredDate = etMeasurementDate.getText().length();
        int nLenTotalSleep = etTotalSleep.getText().length();
        // The zero check reads the text field, while checkTotalHour reads mTotalSleepValue and
        // mAwakeValue.
        int nTotSleep = Utilities.convertTimeIntoMinutes(etTotalSleep.getText().toString());

        String message = "";

        if (nLenMeasuredDate == 0)
        {
            message = getString(R.string.Sleep_DataEdit_Date) + "\n";
            isValidate = false;
        }
        if (nLenTotalSleep == 0)
        {
            message += getString(R.string.SleepDatalist_lblSleep) + "\n";
            isValidate = false;
        }

        if (!isValidate) // if isValidate is false, exit from here and display error message.
        {
            message = getString(R.string.Validations_RequireFieldMessage) + "\n" + message;
            showError(message);
        } else
        {
            if (nTotSleep == 0)
            {
                showError(getString(R.string.SleepDatalist_validation_Sleep));
                isValidate = false;
            } else if (checkTotalHour())
            {
                showError(getString(R.string.SleepDatalist_totalHourValidation));
                isValidate = false;
            }
        }
        return isValidate;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onResume()
    {
        // Recreates any helper that is null so later calls have one.
        super.onResume();
        if (commonDataHelper == null)
            commonDataHelper = new CommonDataHelper(getApplicationContext());

        if (sleepDataHelper == null)
            sleepDataHelper = new SleepDataHelper(getApplicationContext());

        if (medicationDataHelper == null)
            medicationDataHelper = new MedicationDataHelper(getApplicationContext());
    }

    /** Method to set the selected date. */
    @Override
    public void onDateSet(int year, int month, int day)
    {
        // Writes the picked day into the calendar made by showDatePicker, shows it in
        // Constants.DATE_FORMAT, and undoes the locale change made before the picker opened.
        try
        {
            dateTimeCalendar.set(Calendar.YEAR, year);
            dateTimeCalendar.set(Calendar.MONTH, month);
            dateTimeCalendar.set(Calendar.DAY_OF_MONTH, day);

            etMeasurementDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dateTimeCalendar.getTime()));
            commonDataHelper.changeLocale(false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the locale change when the picker is closed without choosing a date.
     */
    @Override
    public void onDateCancel()
    {
        try
        {
            commonDataHelper.changeLocale(false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Method to set the selected time. */
    @Override
    public void onTimeSet(int nHour, int nMinute, String source)
    {

        // Pads hour and minute to two digits, e.g. 7 and 5 give 07:05, matching the HH:mm pattern
        // that convertTimeIntoMinutes and show24HourTimePicker parse.
        String formattedHours = String.valueOf(nHour);
        String formattedMins = String.valueOf(nMinute);
        if (formattedHours.length() != 2)
        {
            formattedHours = "0" + formattedHours;
        }
        if (formattedMins.length() != 2)
        {
            formattedMins = "0" + formattedMins;
        }

        // The source tag picks which stored value and field change; an unknown tag changes
        // nothing.
        if (source.equals(TOTAL_SLEEP))
        {
            mTotalSleepValue = formattedHours + ":" + formattedMins;
            etTotalSleep.setText(mTotalSleepValue);
        } else if (source.equals(AWAKE))
        {
            mAwakeValue = formattedHours + ":" + formattedMins;
            etAwake.setText(mAwakeValue);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish()
    {
        // Sets the shared IS_NEW_TASK flag on every finish, including those from onPostExecute.
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Inserts, updates or deletes the sleep measurement in the background using {@link AsyncTask}.
     */
    private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean>
    {
        /**
         * Shows a progress dialog that cannot be cancelled before the background work; the dialog
         * object is kept in the progressDialog field for later runs.
         */
        @Override
        protected void onPreExecute()
        {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(SleepUpdateData.this);
            progressDialog.setMessage(getString(R.string.login_dialog_desc));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Boolean... params)
        {
            // params[0] chooses the work: true inserts or updates according to isUpdateRecord,
            // false deletes; the same flag is returned so onPostExecute knows which path ran.
            boolean isForInsertUpdate = params[0];
            if (isForInsertUpdate)
            {
                if (!isUpdateRecord)
                {
                    try
                    {
                        // The new id becomes sleepMeasurementId so the result intent returns it,
                        // and stays in mInsertUpdateCounter for insertMedicationRef.
                        mInsertUpdateCounter = insertSleepMeasurement();
                        sleepMeasurementId = mInsertUpdateCounter;
                        Constants.isSleepGraphNeedToUpdate = true;
                        Constants.UPDATE_SLEEP_GUAGE = true;
                        Constants.isSleepRecordAddedOrUpdated = true;
                        Constants.isSleepTimelineGraphNeedToUpdate = true;

                        // References are written only when a medication name was chosen, and after
                        // the insert so they can carry its id.
                        if (etMedicationName.getText().toString().length() > 0)
                            insertMedicationRef();

                    } catch (Exception e)
                    {
                        Log.e(TAG,"UserOperationTask : Insert Record",e);
                        log.error("UserOperationTask : Insert Record",e);
                    }
                } else
                {
                    try
                    {
                        // For an update, mInsertUpdateCounter is the count the helper reports
                        // rather than an id; medication references were already replaced in
                        // onActivityResult.
                        mInsertUpdateCounter = updateSleepMeasurement();
                        Constants.isSleepGraphNeedToUpdate = true;
                        Constants.UPDATE_SLEEP_GUAGE = true;
                        Constants.isSleepRecordAddedOrUpdated = true;
                        Constants.isSleepTimelineGraphNeedToUpdate = true;
                    } catch (Exception e)
                    {
                        Log.e(TAG,"UserOperationTask : Update Record",e);
                        log.error("UserOperationTask : Update Record",e);
                    }
                }
            } else
            {
                try
                {
                    // Deletes the record, then its medication references, then recalculates
                    // averages for the day shown in the form.
                    deleteSleepMeasurement();
                    sleepDataHelper.deleteMedicationRef(sleepMeasurementId);

                    //Recalculate averages for the measurement date
                    String updatedDate1 = etMeasurementDate.getText().toString();
                    SimpleDateFormat inputFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    Date date1 = inputFormat.parse(updatedDate1);
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String firstDate = simpleDateFormat1.format(date1);
                    sleepDataHelper.reCalculateAverages(Constants.USER_ID, firstDate, firstDate);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "UserOperationTask : Delete Record "+e);
                    log.error(TAG, "UserOperationTask : Delete Record",e);
                }
            }
            return isForInsertUpdate;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Dismisses the progress dialog before acting on the result.
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            if (result)
            {
                // An insert or update that left 0, meaning no id, no updated rows or a caught
                // failure, keeps the screen open with the duplicate-record alert; a positive value
                // returns RESULT_OK with the id.
                if (mInsertUpdateCounter > 0)
                {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", sleepMeasurementId);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else
                {
                    showError(getString(R.string.DuplicateRecord));
                }
            } else
            {
                // A delete always returns RESULT_OK with the id, whether or not its steps threw.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("id", sleepMeasurementId);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }
}
