/*
 * Shows a form for entering, editing or deleting one pulse-oximetry reading: date, start and end
 * time, SpO2 average, minimum and maximum, pulse, a comment, and linked medications. getInstance
 * sets requireToLoadData, so initVariables and loadData set up helpers and fill the form only on
 * the first pass; onResume then clears the flag, and on later resumes it rebuilds the medication
 * chips from the medicationsRef snapshot that onPause or a medication pick stored. A toolbar save
 * runs validationInput, then validationForTime, then SaveDataAsyncTask with true. The confirmed
 * delete dialog runs the same task with false. In the background the task writes the measurement
 * row, a sync-queue entry and the medication links through PulseDataHelper; on the UI thread it
 * fills a POMeasurement from the form, reports it through InputPulseoxyUpdateInterface and leaves
 * the screen.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.input.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.MedicationListFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpannableEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.gson.Gson;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputPulseoxyFragment extends HMBaseViewBindingFragment implements View.OnClickListener
{

    /**
     * Error paths report both through this logger and through App.error.
     */
    private final Logger log = LoggerFactory.getLogger(InputPulseoxyFragment.class);

    /**
     * Bundle key read in fetchData; when it is true and the "id" entry is positive, the form opens
     * an existing record for editing instead of creating one.
     */
    public static String IS_UPDATE = "isUpdatedRecord";
    private static final String TAG = "InputPulseoxyFragment";

    /**
     * Callback the caller passes in; onPostExecute invokes it after a successful save with isAdded
     * equal to !isUpdateRecord and isUpdated false, and after the delete path with isAdded false
     * and isUpdated true.
     */
    public interface InputPulseoxyUpdateInterface
    {
        void isSave(boolean isSaved, boolean isAdded, boolean isUpdated, POMeasurement poMeasurement);
    }
    private InputPulseoxyUpdateInterface updateInterface;
    private HMEditText etInputPODate,etInputPOStartTime,etInputPOEndTime,etInputPOSpo2Avg,etInputPOSpo2Max,etInputPOSpo2Min,etInputPOPulse,etComment;
    private DashboardActivity activity;
    private HMBaseViewBindingActivity mainActivity;
    private RelativeLayout rlBtnDelete;
    private Intent intent;
    private Bundle bndArgs;
    Bundle bndArg;
    /**
     * isFromCategory is set when the bundle merely contains the "isFromCategory" key and makes a
     * save copy the measurement date into Constants.categoryDate; isFromDetail makes onPostExecute
     * remove two fragments instead of pressing back.
     */
    private boolean isUpdateRecord,isFutureTimeAllow,isFromCategory,isFromDetail;
    private SimpleDateFormat simpleDateFormat,simpleTimeFormat;
    /**
     * today is captured once in initVariables and compared with the date field when a time picker
     * opens, so a form left open past midnight still compares against the earlier day.
     */
    private Date datePOMeasurement,today;
    /**
     * Filled by insertRecords and updateRecords with the reading's day reformatted through
     * Constants.DATE_FORMAT_YYYYMMDD, for the category-date hand-off.
     */
    private String measurementDate;
    private SaveDataAsyncTask saveDataAsyncTask;
    /**
     * poMeasurementId comes from the bundle "id" entry (0 when absent); insertOrUpdateDataCount
     * holds the last insert or update result, which serves as the measurement id for new
     * medication links and as the success test in onPostExecute.
     */
    private int poMeasurementId, insertOrUpdateDataCount;

    private PulseDataHelper pulseDataHelper;
    private CommonDataHelper commonDataHelper;
    /**
     * measurement is the record loaded in fetchData, and its POMeasurementId is the row
     * updateRecords rewrites; measurementReadData is the same record after setMeasurementValuses
     * and supplies the created date, source and manual flag on update.
     */
    private POMeasurements measurement, measurementReadData;
    private MedicationDataHelper medicationDataHelper;
    /**
     * medicationsRef is the chip snapshot restored in onResume; medications is the list linked to
     * this measurement, rebuilt from the chips before saving; medicationTakenRef feeds the three
     * quick-pick rows.
     */
    private ArrayList<Medication> medicationsRef,medications,medicationTakenRef;
    /**
     * AM/PM strings from getAmPmStrings, installed into every 12-hour formatter so that parsing
     * accepts the same meridian text the form displays.
     */
    private String[] meridianFormat;
    private Boolean isAddedManually;

    private Button btnInputPODelete;
    // NOTE: [Medication] additional code areas
    private LinearLayout llMedicationTwo, llMedicationOne, llMedicationThree;
    private HMTextView tvMedicationOne, tvMedicationTwo, tvMedicationThree, tvMedicationLink;

    /**
     * Chip field for selected medications; its txtValues and txtIds are parallel lists, so entry i
     * of each belongs to the same medication.
     */
    private HMSpannableEditText spannableEditTextMedication;

    /**
     * Same as the four-argument factory with isFromDetail false, so a successful save or delete
     * always ends with a single back press.
     */
    public static InputPulseoxyFragment getInstance(DashboardActivity activity, Bundle bndArgs,
        InputPulseoxyUpdateInterface updateInterface)
    {
        return getInstance(activity, bndArgs, updateInterface, false);
    }

    /**
     * Stores the host, arguments and callback directly on the instance rather than through
     * setArguments; if bndArgs is null, initVariables falls back to getArguments.
     */
    public static InputPulseoxyFragment getInstance(DashboardActivity activity, Bundle bndArgs,
        InputPulseoxyUpdateInterface updateInterface, boolean isFromDetail)
    {
        InputPulseoxyFragment f = new InputPulseoxyFragment();
        f.activity = activity;
        f.bndArgs = bndArgs;
        f.medicationsRef = new ArrayList<>();
        f.medications = new ArrayList<>();
        f.medicationTakenRef = new ArrayList<>();
        f.updateInterface = updateInterface;
        // Makes the first initVariables and loadData pass populate the form; onResume clears it
        // afterwards.
        f.requireToLoadData = true;
        f.isFromDetail = isFromDetail;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.frg_input_pulseoxy, container, false);
        return view;
    }

    @Override
    public void initVariables()
    {
        // Both casts assume the host activity is a DashboardActivity, which also extends
        // HMBaseViewBindingActivity; any other host throws ClassCastException here.
        activity = (DashboardActivity) getActivity();
        mainActivity = (HMBaseViewBindingActivity) getActivity();
        // Everything below runs only on the first pass, so returning from the medication list does
        // not replace helpers, formats or loaded state.
        if (requireToLoadData)
        {
            if (bndArgs == null)
            {
                bndArgs = getArguments();
            }
            meridianFormat = getAmPmStrings();

            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            // simpleTimeFormat parses "time + space + meridian" text in validationForTime;
            // setDefaultValues rebuilds it with the custom AM/PM symbols.
            simpleTimeFormat = getTimeFormatWithMeridian();
            datePOMeasurement = new Date();
            today = new Date(System.currentTimeMillis());
            datePOMeasurement.setTime(System.currentTimeMillis());
            isFromCategory = false;
            isUpdateRecord = false;
            commonDataHelper = null;
            isAddedManually = true;
            measurement = new POMeasurements();
            measurementReadData = new POMeasurements();
            // The shared toolbar shows a close icon while this form is on screen.
            activity.showBackButton(R.drawable.ico_close);

            // All three helpers are bound to the activity context and used from both the UI thread
            // and SaveDataAsyncTask.
            pulseDataHelper = new PulseDataHelper(activity);
            commonDataHelper = new CommonDataHelper(activity);
            medicationDataHelper = new MedicationDataHelper(activity);

        }
    }

    @Override
    public void postInitViews()
    {
        // Start and end times default to the current clock, the date to today, and average SpO2
        // and pulse to values from integer resources; setMeasurementValuses writes the same fields
        // from a stored record.
        setSuffix();
        setDefaultValues();
        etInputPOSpo2Avg.setText(
            String.valueOf(getResources().getInteger(R.integer.InputPulseOxy_etSpo2Avg_default)));
        etInputPOPulse.setText(
            String.valueOf(getResources().getInteger(R.integer.InputPulseOxy_etPulse_default)));
    }

    @Override
    public void addListeners()
    {
        // The value fields open pickers on click rather than relying on typing, so the ranges come
        // from resources.
        etInputPODate.setOnClickListener(this);
        etInputPOStartTime.setOnClickListener(this);
        etInputPOEndTime.setOnClickListener(this);
        etInputPOSpo2Avg.setOnClickListener(this);
        etInputPOPulse.setOnClickListener(this);
        etInputPOSpo2Max.setOnClickListener(this);
        etInputPOSpo2Min.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        // These toolbar views belong to the activity, so onClick checks isCurrentFragment before
        // acting on them.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);

        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
        btnInputPODelete.setOnClickListener(this);
    }

    @Override
    public void loadData()
    {
        // Guarded by the same flag as initVariables; onResume clears it after the first resume, so
        // later resumes keep the user's edits instead of reloading from the database.
        if (requireToLoadData)
        {
            fetchData();
        }
    }

    /**
     * Without a bundle the form keeps its defaults. With one, it loads the medications linked to
     * the given id; when IS_UPDATE is true and the id is positive, it loads the stored record,
     * locks the values of device-recorded readings, fills the form and shows the delete button. In
     * both cases it then loads the recently taken medications for the quick-pick rows.
     */
    private void fetchData()
    {
        if (bndArgs != null)
        {
            isUpdateRecord = bndArgs.getBoolean(IS_UPDATE);
            poMeasurementId = bndArgs.getInt("id");
            medications = medicationDataHelper.getMedicationData("POMeasurementId",poMeasurementId);
            // Only the key's presence matters; its value is never read.
            if (bndArgs != null && bndArgs.containsKey("isFromCategory"))
            {
                isFromCategory = true;
            }
            if (isUpdateRecord && poMeasurementId > 0)
            {
                measurement = pulseDataHelper.getPOMeasurementById(poMeasurementId);
                // A reading that was not entered manually keeps its measured numbers; only date,
                // times, comment and medications stay editable.
                if (!measurement.isIsAddedManually())
                {
                    etInputPOSpo2Min.setEnabled(false);
                    etInputPOSpo2Max.setEnabled(false);
                    etInputPOSpo2Avg.setEnabled(false);
                    etInputPOPulse.setEnabled(false);
                }

                setMeasurementValuses(measurement);

                rlBtnDelete.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            setDefaultValues();
        }
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);

        setOtherMedicationList();

    }

    /**
     * Keeps the record as measurementReadData, then fills date, medication chips, start and end
     * times, values and comment. Stored timestamps are parsed with
     * Constants.DATE_FORMAT_YYYYMMDD_HHMMSS through getDate. Any exception is logged and leaves
     * the form partly filled.
     */
    public void setMeasurementValuses(POMeasurements measurement)
    {
        try
        {
            measurementReadData = measurement;
            Date sDate = getDate(measurementReadData.getStartDate());
            SimpleDateFormat sdf =
                new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            App.info(TAG, "locale => " + Locale.getDefault().getLanguage());
            etInputPODate.setText(sdf.format(sDate));
            // Uses the medications list that fetchData loaded before calling here.
            updateSelectedMedication();

            SimpleDateFormat sdfTime = Constants.TIME_FORMAT.equals("24-hours")
                ? new SimpleDateFormat("HH:mm ", Locale.getDefault())
                : new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
            meridianFormat = getAmPmStrings();
            dateFormatSymbol.setAmPmStrings(meridianFormat);
            sdfTime.setDateFormatSymbols(dateFormatSymbol);
            Date sTDate = getDate(measurementReadData.getStartTime());
            Date eTDate = getDate(measurementReadData.getEndTime());
            // Times are shown as the text without meridian plus a separate suffix, which the save
            // code later joins back with getValue and getSuffixValue.
            etInputPOEndTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(eTDate),
                getCurrentMeridianInTimeFormat(eTDate));
            etInputPOStartTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(sTDate),
                getCurrentMeridianInTimeFormat(sTDate));
            // A stored 0 means no minimum or maximum was recorded (insertRecords stores 0 when
            // either field is blank), so those fields stay empty rather than showing 0.
            if (measurementReadData.getSPO2MaxVal() != 0)
            {
                etInputPOSpo2Max.setText(measurementReadData.getSPO2MaxVal() + "");
            }
            if (measurementReadData.getSPO2MinVal() != 0)
            {
                etInputPOSpo2Min.setText(measurementReadData.getSPO2MinVal() + "");
            }
            etInputPOPulse.setText(measurementReadData.getPulseAvgVal() + "");
            etInputPOSpo2Avg.setText(measurementReadData.getSPO2AvgVal() + "");
            etComment.setText("" + measurementReadData.getComment());

        }
        catch (Exception ex)
        {
            App.error(ex);
        }
    }

    @Override
    public void initViews(View view)
    {
        // Lookups here assume the layout inflated in onCreateView contains every id; a missing
        // view would surface as a NullPointerException in postInitViews or addListeners.
        intent = activity.getIntent();
        etInputPODate = (HMEditText) view.findViewById(R.id.etInputPODate);
        etInputPOStartTime = (HMEditText) view.findViewById(R.id.etInputPOStartTime);
        etInputPOEndTime = (HMEditText) view.findViewById(R.id.etInputPOEndTime);
        etInputPOSpo2Avg = (HMEditText) view.findViewById(R.id.etInputPOSpo2Avg);
        etInputPOSpo2Max = (HMEditText) view.findViewById(R.id.etInputPOSpo2Max);
        etInputPOSpo2Min = (HMEditText) view.findViewById(R.id.etInputPOSpo2Min);
        etInputPOPulse = (HMEditText) view.findViewById(R.id.etInputPOPulse);
        rlBtnDelete =  view.findViewById(R.id.rlBtnDelete);
        etComment = (HMEditText) view.findViewById(R.id.etComment);

        // NOTE: [Medication] additional code areas
        tvMedicationOne = view.findViewById(R.id.tvMedicationOne);
        llMedicationOne = view.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = view.findViewById(R.id.llMedicationTwo);
        llMedicationThree = view.findViewById(R.id.llMedicationThree);
        tvMedicationLink = view.findViewById(R.id.tvMedicationLink);
        tvMedicationThree = view.findViewById(R.id.tvMedicationThree);


        // The chip field behind the medication links; onResume, onPause and the save path all read
        // its txtValues and txtIds.
        spannableEditTextMedication = view.findViewById(R.id.etMedication);
        btnInputPODelete = view.findViewById(R.id.btnInputPODelete);

    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id; each picker field, quick-pick row, toolbar button
        // and the delete button has a case.
        switch (v.getId())
        {

            case R.id.etInputPODate:
                showDatePicker(etInputPODate, simpleDateFormat, "start");
                break;
            case R.id.etInputPOStartTime:

                // The assignment inside the condition first copies Constants.isAllowFutureTime
                // into isFutureTimeAllow. The value passed on is true only when that constant is
                // false, the date field is non-empty and it differs from today's formatted date;
                // in every other case it is false. Example: constant false and date set to
                // yesterday gives true; constant true gives false.
                if (!(isFutureTimeAllow = Constants.isAllowFutureTime) && !TextUtils.isEmpty(etInputPODate.getValue())
                    && !etInputPODate.getValueTrim().equalsIgnoreCase(simpleDateFormat.format(today)))
                {
                    isFutureTimeAllow = true;
                }
                else
                {
                    isFutureTimeAllow = false;
                }

                setTimeFromDialog(etInputPOStartTime, isFutureTimeAllow);
                break;
            case R.id.etInputPOEndTime:

                if (!(isFutureTimeAllow = Constants.isAllowFutureTime) && !TextUtils.isEmpty(etInputPODate.getValue())
                    && !etInputPODate.getValueTrim().equalsIgnoreCase(simpleDateFormat.format(today)))
                {

                    isFutureTimeAllow = true;
                }
                else
                {
                    isFutureTimeAllow = false;
                }

                setTimeFromDialog(etInputPOEndTime, isFutureTimeAllow);
                break;
            case R.id.etInputPOSpo2Avg:
                // Picker bounds come from integer resources, so changing the allowed SpO2 range
                // needs only a resource change.
                showNumberPickerDialog(getResources().getInteger(R.integer.Common_etSpo2Avg_min),
                    getResources().getInteger(R.integer.Common_etSpo2Avg_max), etInputPOSpo2Avg);

                break;
            case R.id.etInputPOPulse:
                showNumberPickerDialog(getResources().getInteger(R.integer.Common_etPulse_min),
                    getResources().getInteger(R.integer.Common_etPulse_max), etInputPOPulse);
                break;
            case R.id.etInputPOSpo2Max:
                // Minimum and maximum share the generic percentage range, not the average's own
                // bounds.
                showNumberPickerDialog(getResources().getInteger(R.integer.Common_etPercentage_min),
                        getResources().getInteger(R.integer.Common_etPercentage_max), etInputPOSpo2Max);
                break;
            case R.id.etInputPOSpo2Min:
                showNumberPickerDialog(getResources().getInteger(R.integer.Common_etPercentage_min),
                        getResources().getInteger(R.integer.Common_etPercentage_max), etInputPOSpo2Min);
                break;
            // Tapping a quick-pick row adds that medication as a chip, using the id stored by
            // setOtherMedicationList.
            case R.id.llMedicationOne:
                updateMedicationEditText(tvMedicationOne);

                break;

            case R.id.llMedicationTwo:
                updateMedicationEditText(tvMedicationTwo);
                break;

            case R.id.llMedicationThree:

                updateMedicationEditText(tvMedicationThree);
                break;

            case R.id.btnInputPODelete:
                deleteRecord();
                break;
            case R.id.ivToolbarBack:
                // Ignored unless this fragment is the current one, because other fragments may
                // also react to the shared toolbar.
                if (activity.isCurrentFragment(TAG))
                {
                    activity.onBackPressed();
                }
                break;

            case R.id.tvMedicationLink:
                // The linked list is emptied before picking; updateMedicationRef rebuilds it from
                // the chips at save time.
                medications.clear();

                activity.pushFrg(MedicationListFragment.getInstance(activity, null,
                    new MedicationListFragment.MedicationListFragmentInterface()
                    {
                        @Override
                        public void selectedMedication(Medication medicationData)
                        {
                            // A null selection (the list closed without a choice) leaves the chips
                            // unchanged.
                            if (medicationData != null)
                            {
                                spannableEditTextMedication.addTxtValues(
                                        String.valueOf(medicationData.getMedicationId()),
                                        medicationData.getMedicationName());
                                spannableEditTextMedication.format();
                                // Refreshes the snapshot so that onResume, which clears and
                                // rebuilds the chips, keeps the new pick.
                                updateMedicationRefForResume();
                            }
                        }
                    }), null, true);
                break;
            case R.id.tvToolbarRight:
                // validationForTime runs only after validationInput passes; the task argument true
                // selects the save path in doInBackground.
                if (activity.isCurrentFragment(TAG) && validationInput())
                {
                    if (validationForTime()) {

                        saveDataAsyncTask = new SaveDataAsyncTask();
                        saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    }
                }
                break;
        }
    }

    /**
     * Adds the row's medication as a chip; a failure is logged and the chips stay as they were.
     */
    private void updateMedicationEditText(HMTextView tv)
    {
        try
        {
            spannableEditTextMedication
                    .addTxtValues(tv.getIdForText(), tv.getValue());
            spannableEditTextMedication.format();
        }
        catch (Exception ex)
        {
            App.error(TAG, "updateMedicationEditText", ex);
        }
    }

    /**
     * Copies the chips into a fresh medicationsRef, pairing each name with the id at the same
     * index; a non-numeric id throws NumberFormatException.
     */
    private void updateMedicationRefForResume()
    {
        medicationsRef = new ArrayList<>();
        for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++)
        {
            Medication medication = new Medication();
            medication
                    .setMedicationName(spannableEditTextMedication.txtValues.get(i));
            medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
            medicationsRef.add(medication);
        }
    }

    /**
     * Asks for confirmation; only the Yes button starts SaveDataAsyncTask with false, which
     * selects the delete path. Constants.IS_NEW_TASK is set as soon as the dialog is shown,
     * whatever the user answers.
     */
    private void deleteRecord()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.DeleteMeasurement_btn_DeleteMessage);
        builder.setMessage(R.string.Input_lbl_AlertConfirmMsg).setCancelable(false).setPositiveButton(R.string.Common_btn_Yes,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        saveDataAsyncTask = new SaveDataAsyncTask();
                        saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }
                }).setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        show(TAG, builder.create());
        Constants.IS_NEW_TASK = true;

    }

    @Override
    public void onDestroyView()
    {
        // Dismisses the progress dialog and stops the task before the views they use go away.
        if (progressDialog != null && progressDialog.isShowing())
        {
            dismiss(TAG, progressDialog);
        }

        destroyAsync(saveDataAsyncTask);

        super.onDestroyView();
    }

    /**
     * When both minimum and maximum are filled, it rejects the first broken rule in this order:
     * min above max, min above average, max below average. Then checkDateTime is checked for start
     * and end; a true result rejects the input. Example: min 95, max 90 shows the MinMax message.
     * If either field is blank, it returns true with no date or time check. A date parse failure
     * is only logged and still passes.
     */
    private boolean validationInput()
    {
        // Both fields must be non-blank, because a single filled bound is ignored and stored as 0
        // by the save code.
        if (etInputPOSpo2Min.getText().toString().trim().length() > 0 && etInputPOSpo2Max.getText().toString().trim().length() > 0)
        {

            if (Integer.parseInt(etInputPOSpo2Min.getText().toString()) > Integer.parseInt(etInputPOSpo2Max.getText().toString()))
            {
                showErrors(getResources().getString(R.string.InputPO_dialog_MinMax));
                return false;
            }
            else if (Integer.parseInt(etInputPOSpo2Min.getValue()) > Integer.parseInt(etInputPOSpo2Avg.getValue()))
            {
                showErrors(getResources().getString(R.string.InputPO_dialog_MinAvg));
                return false;
            }
            else if (Integer.parseInt(etInputPOSpo2Max.getValue()) < Integer.parseInt(etInputPOSpo2Avg.getValue()))
            {
                showErrors(getResources().getString(R.string.InputPO_dialog_MaxAvg));
                return false;
            }
            else
            {

                try
                {
                    if (checkDateTime(simpleDateFormat.parse(etInputPODate.getValueTrim()), getDateFromDisplay(etInputPOStartTime)))
                    {
                        return false;
                    }
                    if (checkDateTime(simpleDateFormat.parse(etInputPODate.getValueTrim()), getDateFromDisplay(etInputPOEndTime)))
                    {
                        return false;
                    }
                }
                catch (ParseException e)
                {
                    App.error(e);
                }

            }
        }
        return true;
    }

    /**
     * Puts start and end on the chosen date by copying hour, minute and second from the parsed
     * time texts, then rejects an end earlier than the start. Example: start 10:30 and end 10:15
     * shows the time message, while equal times pass. Because both share one date, start 23:30
     * with end 00:30 is rejected. Any exception is logged and the check passes.
     */
    private boolean validationForTime() {
        try {
            Calendar startCal = App.getCalendar();
            startCal.setTime(simpleDateFormat.parse(etInputPODate.getValue()));

            Calendar endCal = App.getCalendar();
            endCal.setTime(simpleDateFormat.parse(etInputPODate.getValue()));

            Calendar tempStartCal = App.getCalendar();
            tempStartCal.setTime(simpleTimeFormat.parse(etInputPOStartTime.getValueTrim() + " " + etInputPOStartTime.getSuffixValue()));

            Calendar tempEndCal = App.getCalendar();
            tempEndCal.setTime(simpleTimeFormat.parse(etInputPOEndTime.getValueTrim() + " " + etInputPOEndTime.getSuffixValue()));

            startCal.set(Calendar.HOUR_OF_DAY, tempStartCal.get(Calendar.HOUR_OF_DAY));
            startCal.set(Calendar.MINUTE, tempStartCal.get(Calendar.MINUTE));
            startCal.set(Calendar.SECOND, tempStartCal.get(Calendar.SECOND));

            endCal.set(Calendar.HOUR_OF_DAY, tempEndCal.get(Calendar.HOUR_OF_DAY));
            endCal.set(Calendar.MINUTE, tempEndCal.get(Calendar.MINUTE));
            endCal.set(Calendar.SECOND, tempEndCal.get(Calendar.SECOND));
            if (endCal.getTimeInMillis() < startCal.getTimeInMillis()) {
                showErrors(getResources().getString(R.string.InputPulseOxi_dialog_TimeValidation));
                return false;
            }
        } catch (Exception ex) {
            App.error(ex);
        }
        return true;
    }

    /**
     * Runs from doInBackground. It reads the form, builds start and end timestamps, stores a new
     * row, queues it for sync and returns the row id. It returns -1 when insertPOMeasurement
     * reports -1, which onPostExecute shows as a duplicate, and 0 when an exception occurs before
     * the insert.
     */
    private int insertRecords(POMeasurement poMeasurement) throws ParseException
    {
        Date mDate = new Date();
        POMeasurements measurement = new POMeasurements();

        int spo2Avg = Integer.parseInt(etInputPOSpo2Avg.getText().toString());
        String pulse = etInputPOPulse.getText().toString();
        String comments = etComment.getText().toString();
        // Minimum and maximum stay 0 unless both fields are filled, so they are stored together or
        // not at all.
        int spo2Min = 0;
        int spo2Max = 0;
        if (etInputPOSpo2Min.getText().toString().length() > 0 && etInputPOSpo2Max.getText().toString().length() > 0)
        {

            spo2Min = Integer.parseInt(etInputPOSpo2Min.getText().toString());
            spo2Max = Integer.parseInt(etInputPOSpo2Max.getText().toString());
        }

        // stays 0 when parsing fails before the record is stored
        int recordId = 0;
        try
        {
            Date date = new Date();
            // The picker gives only hour and minute, so the seconds come from the current clock,
            // and start and end share the same second.
            String measurementStartSecond = new SimpleDateFormat("ss", Locale.getDefault()).format(date);

            String measurementEndSecond = measurementStartSecond;
            String strStartMinute;
            String strStartHour;
            String strEndHour;
            String strEndMinute;
            String amORPM;

            // In 24-hour mode the value and suffix text are joined without a space and parsed as
            // "HH:mm"; in 12-hour mode the custom AM/PM symbols are installed first so that the
            // suffix parses as a meridian.
            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                Date startTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etInputPOStartTime.getValue()+etInputPOStartTime.getSuffixValue());
                strStartHour = new SimpleDateFormat("HH", Locale.getDefault()).format(startTime);
                strStartMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(startTime);
                amORPM = "";
            }
            else
            {
                SimpleDateFormat sdfTime =
                    new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
                dateFormatSymbol.setAmPmStrings(meridianFormat);
                sdfTime.setDateFormatSymbols(dateFormatSymbol);
                Date startTime = sdfTime.parse(etInputPOStartTime.getValueTrim() + " " + etInputPOStartTime.getSuffixValue());
                strStartHour = new SimpleDateFormat("hh", Locale.getDefault()).format(startTime);
                strStartMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(startTime);
                amORPM = sdfTimeMeridian.format(startTime);
            }

            Date startTimeFormat = new Date();
            // Rebuilds a full date-time string from the date field, hour, minute, current seconds
            // and, in 12-hour mode, a space plus the meridian text from sdfTimeMeridian. Example:
            // 24-hour start 19:05 with clock second 42 gives the date text followed by "
            // 19:05:42".
            String startDateTime = etInputPODate.getText().toString()+" "+strStartHour+":"+strStartMinute+":"+measurementStartSecond+""+(Constants.TIME_FORMAT.equals("24-hours") ? "" : " "+amORPM);
            SimpleDateFormat startDateTimeFormat = null;
            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                startDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "HH:mm:ss", Locale.getDefault());
            }
            else{
                startDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "hh:mm:ss a", Locale.getDefault());
                // The inherited dateFormatSymbols are used so that the meridian produced by
                // sdfTimeMeridian parses back.
                startDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
            }

            startTimeFormat = startDateTimeFormat.parse(startDateTime);

            String startDateTimeUTC = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startTimeFormat);

            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                Date endTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etInputPOEndTime.getValue()+etInputPOEndTime.getSuffixValue());
                strEndHour = new SimpleDateFormat("HH", Locale.getDefault()).format(endTime);
                strEndMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(endTime);
            }
            else
            {
                SimpleDateFormat sdfTime =
                    new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
                dateFormatSymbol.setAmPmStrings(meridianFormat);
                sdfTime.setDateFormatSymbols(dateFormatSymbol);
                Date endTime = sdfTime.parse(etInputPOEndTime.getValue()+etInputPOEndTime.getSuffixValue());
                strEndHour = new SimpleDateFormat("hh", Locale.getDefault()).format(endTime);
                strEndMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(endTime);
                amORPM = sdfTimeMeridian.format(endTime);
            }

            Date endTimeFormat = new Date();
            String endDateTime = etInputPODate.getText().toString()+" "+ strEndHour +":"+strEndMinute+":"+measurementEndSecond+""+(Constants.TIME_FORMAT.equals("24-hours") ? "" : " "+amORPM);
            SimpleDateFormat endDateTimeFormat = null;
            if (Constants.TIME_FORMAT.equals("24-hours"))
            {

                endDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "HH:mm:ss", Locale.getDefault());
            }
            else
            {
                endDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "hh:mm:ss a", Locale.getDefault());
                endDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
            }

            endTimeFormat  = endDateTimeFormat.parse(endDateTime);

            String endDateTimeUTC = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(endTimeFormat);

            measurement.setDeviceClientRelationshipSource("");
            measurement.setCreatedDate(stringFromDate(mDate, false));
            measurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(mDate));
            measurement.setMedicationRefList(medications);
            measurement.setComment(comments);
            measurement.setPulseAvgVal(Integer.parseInt(pulse));
            if (etInputPOSpo2Min.getText().toString().length() > 0 && etInputPOSpo2Max.getText().toString().length() > 0)
            {
                measurement.setSPO2MinVal(spo2Min);
                measurement.setSPO2MaxVal(spo2Max);
            }
            measurement.setSPO2AvgVal(spo2Avg);
            // Time fields keep the full timestamp, while the date fields pass true to
            // stringFromDate and hold the same day at midnight.
            measurement.setStartTime(stringFromDate((startTimeFormat), false));
            measurement.setEndTime(stringFromDate((endTimeFormat), false));
            measurement.setStartDate(stringFromDate(startTimeFormat, true));
            measurement.setEndDate(stringFromDate(endTimeFormat, true));
            measurement.setUserId(Constants.USER_ID);
            measurement.setUpdatedDate(null);

            // The id is kept in the field as well, because insertMedicationRef reads it as the new
            // measurement's id.
            recordId = pulseDataHelper.insertPOMeasurement(measurement);
            insertOrUpdateDataCount = recordId;

            // A -1 result returns before the sync queue and category-date steps.
            if (recordId == -1)
            {
                return recordId;
            }

            //insert a record in sync queue after measurement same in readings table
            pulseDataHelper.insertIntoSyncQ(recordId, activity);
            // The stored start date (midnight) is parsed back and reformatted through
            // Constants.DATE_FORMAT_YYYYMMDD.
            measurementDate = measurement.getStartDate().toString();
            Date date1 = getDate(measurementDate);
            measurementDate = Constants.DATE_FORMAT_YYYYMMDD.format(date1);

            // Only the start time is placed on the callback object here; insertMedicationRef needs
            // it to look up goals, and onPostExecute fills in the rest.
            poMeasurement
                    .setStartTime(stringFromDate(startTimeFormat, false));
            // If a new value is made, pass the new date value else the old one used
            if (isFromCategory && !TextUtils.isEmpty(measurementDate))
            {
                Constants.categoryDate = measurementDate;
            }

            return recordId;

        }
        catch (Exception ex)
        {
            App.error("dateException", ex);
        }

        return recordId;
    }

    /**
     * Builds timestamps the same way as insertRecords, but rewrites the row whose id is
     * this.measurement's POMeasurementId. It carries over the created date, source and manual flag
     * from measurementReadData, marks the row as manually updated and included in the graph, and
     * queues it for sync. Returns the update result, or 0 if a ParseException occurs first.
     */
    public int updateRecords(POMeasurement poMeasurement)
    {
        Date mDate = new Date();
        POMeasurements measurement = new POMeasurements();
        int spo2Avg = Integer.parseInt(etInputPOSpo2Avg.getText().toString());
        int pulse = Integer.parseInt(etInputPOPulse.getText().toString());
        String comments = etComment.getText().toString();
        int spo2Min = 0;
        int spo2Max = 0;
        if (etInputPOSpo2Min.getText().toString().length() > 0 && etInputPOSpo2Max.getText().toString().length() > 0)
        {

            spo2Min = Integer.parseInt(etInputPOSpo2Min.getText().toString());
            spo2Max = Integer.parseInt(etInputPOSpo2Max.getText().toString());
        }

        // The source read before any changes is what getUpdatedSourceString turns into the
        // updated-source value.
        String initialRecordSource = measurementReadData.getSource();
        // stays 0 when parsing fails before the record is stored
        int recordId = 0;
        try
        {
            Date date = new Date();
            String measurementStartSecond = new SimpleDateFormat("ss", Locale.getDefault()).format(date);

            String measurementEndSecond = measurementStartSecond;

            String strStartMinute;
            String strStartHour;
            String strEndHour;
            String strEndMinute;
            String amORPM;

            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                Date startTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etInputPOStartTime.getValue()+etInputPOStartTime.getSuffixValue());
                strStartHour = new SimpleDateFormat("HH", Locale.getDefault()).format(startTime);
                strStartMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(startTime);
                amORPM = "";
            }
            else
            {
                SimpleDateFormat sdfTime =
                    new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
                dateFormatSymbol.setAmPmStrings(meridianFormat);
                sdfTime.setDateFormatSymbols(dateFormatSymbol);
                Date startTime = sdfTime.parse(etInputPOStartTime.getValue()+etInputPOStartTime.getSuffixValue());
                strStartHour = new SimpleDateFormat("hh", Locale.getDefault()).format(startTime);
                strStartMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(startTime);
                amORPM = sdfTimeMeridian.format(startTime);
            }

            Date startTimeFormat = new Date();
            String startDateTime = etInputPODate.getText().toString()+" "+ strStartHour +":"+strStartMinute+":"+measurementStartSecond+""+(Constants.TIME_FORMAT.equals("24-hours") ? "" : " "+amORPM);
            SimpleDateFormat startDateTimeFormat = null;
            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                startDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "HH:mm:ss", Locale.getDefault());
            }
            else
            {
                startDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "hh:mm:ss a", Locale.getDefault());
                startDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
            }

            startTimeFormat = startDateTimeFormat.parse(startDateTime);

            String startDateTimeUTC = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startTimeFormat);

            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                Date endTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etInputPOEndTime.getValue()+etInputPOEndTime.getSuffixValue());
                strEndHour = new SimpleDateFormat("HH", Locale.getDefault()).format(endTime);
                strEndMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(endTime);
            }
            else
            {
                SimpleDateFormat sdfTime =
                    new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
                dateFormatSymbol.setAmPmStrings(meridianFormat);
                sdfTime.setDateFormatSymbols(dateFormatSymbol);
                Date endTime = sdfTime.parse(etInputPOEndTime.getValue()+etInputPOEndTime.getSuffixValue());
                strEndHour = new SimpleDateFormat("hh", Locale.getDefault()).format(endTime);
                strEndMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(endTime);
                amORPM = sdfTimeMeridian.format(endTime);
            }

            Date endTimeFormat = new Date();
            String endDateTime = etInputPODate.getText().toString()+" "+ strEndHour +":"+strEndMinute+":"+measurementEndSecond+""+(Constants.TIME_FORMAT.equals("24-hours") ? "" : " "+amORPM);
            SimpleDateFormat endDateTimeFormat = null;
            if (Constants.TIME_FORMAT.equals("24-hours"))
            {

                endDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "HH:mm:ss", Locale.getDefault());
            }
            else
            {
                endDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "hh:mm:ss a", Locale.getDefault());
                endDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
            }

            endTimeFormat  = endDateTimeFormat.parse(endDateTime);

            String endDateTimeUTC = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(endTimeFormat);

            measurement.setUserId(Constants.USER_ID);
            measurement.setComment(comments);
            measurement.setStartDate(stringFromDate(startTimeFormat, true));
            // Unlike insertRecords, the end date here passes false to stringFromDate, so it keeps
            // the full end timestamp rather than midnight.
            measurement.setEndDate(stringFromDate(endTimeFormat, false));
            measurement.setStartTime(stringFromDate((startTimeFormat), false));
            measurement.setEndTime(stringFromDate((endTimeFormat), false));
            measurement.setSPO2AvgVal(spo2Avg);
            // Minimum and maximum are always written here, as 0 when either field is blank.
            measurement.setSPO2MaxVal(spo2Max);
            measurement.setSPO2MinVal(spo2Min);
            measurement.setPulseAvgVal(pulse);
            measurement.setCreatedDate(measurementReadData.getCreatedDate());
            measurement.setUpdatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(mDate));
            measurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(mDate));

            measurement.setSource(measurementReadData.getSource());
            measurement.setIsAddedManually(measurementReadData.isIsAddedManually());
            String dvcClassRelName = pulseDataHelper.getUpdatedSourceString(initialRecordSource);
            measurement.setUpdatedSource(dvcClassRelName);
            measurement.setIsUpdatedManually(true);
            measurement.setIncludeInGraph(true);

            recordId = pulseDataHelper.updatePOMeasurement(
                measurement, this.measurement.getPOMeasurementId());
            insertOrUpdateDataCount = recordId;
            //insert a record in sync queue after measurement same in readings table
            pulseDataHelper.insertIntoSyncQ(this.measurement.getPOMeasurementId(), activity);
            // Here measurementDate comes from the current save time, not from the reading's start.
            measurementDate = stringFromDate(mDate, false);
            Date date1 = getDate(measurementDate);
            measurementDate = Constants.DATE_FORMAT_YYYYMMDD.format(date1);
            // readDate and strDate come from the originally stored start date.
            Date readDate = getDate(measurementReadData.getStartDate());
            String strDate = Constants.DATE_FORMAT_YYYYMMDD.format(readDate);
            poMeasurement
                    .setStartTime(stringFromDate(startTimeFormat, false));

            // If a new value is made, pass the new date value else the old one used
            if (isFromCategory && !TextUtils.isEmpty(measurementDate))
            {
                Constants.categoryDate = measurementDate;
            }
            return recordId;

        }
        catch (ParseException ex)
        {
            App.error(ex);
        }
        return recordId;
    }

    /**
     * Rebuilds medications from the chips, pairing each id with the name at the same index, then
     * replaces the list with what pulseDataHelper.setMedicationData returns. With no chips, the
     * list is left empty.
     */
    private void updateMedicationRef()
    {
        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
                Medication medication = new Medication();
                medication
                        .setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
                medication
                        .setMedicationName(spannableEditTextMedication.txtValues.get(i));
                medications.add(medication);
            }
            medications = pulseDataHelper.setMedicationData(medications);
        }
    }

    /**
     * Marks the pulse-oximeter class as updated for the cockpit and persists the device-class
     * categories; an SQLiteException is logged and does not stop the save.
     */
    private void updateCockpitDeviceCategory()
    {
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit(), true);
        try
        {
            CockpitFragment.updateOrInsertDeviceClassCategory(
                new DeviceClassConfigurationDataHelper(activity),
                new Gson());
        }
        catch (SQLiteException e)
        {
            App.error(TAG, "updateCockpitDeviceCategory", e);
            log.error("updateCockpitDeviceCategory", e);

        }
    }

    /**
     * Runs after a successful insert or update in the background. If chips exist, it stores one
     * link row per medication, keyed to the loaded measurement id in edit mode or to the new row
     * id otherwise, and records each in the history. It then attaches goals and medications to the
     * callback object and updates the cockpit, whether or not any links were written.
     */
    public void insertMedicationRef(POMeasurement poMeasurement)
    {
        if (spannableEditTextMedication.getText().toString().length() != 0 && spannableEditTextMedication.txtValues.size() > 0)
        {
            Date date = new Date();
            // The maximum is read once, so rows in one batch get record numbers from maxId, maxId
            // + 1, and so on, through Utilities.getRecordNumber.
            int maxId = pulseDataHelper.getMedicationRefMaxValue();

            String globalTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            updateMedicationRef();
            for (int i = 0; i < medications.size(); i++)
            {
                Medication medication = medications.get(i);
                ContentValues values = new ContentValues();
                values.put("MedicationId",
                    Integer.valueOf(medication.getMedicationId()));
                int id;
                if (isUpdateRecord)
                {
                    id = measurement.getPOMeasurementId();
                }
                else
                {
                    id= insertOrUpdateDataCount;
                }
                values.put("POMeasurementId", Integer.valueOf(id));
                String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR"
                    + Utilities.getRecordNumber(maxId + i);
                values.put("UserId", Integer.valueOf(Constants.USER_ID));
                values.put("Dose", Double.valueOf(medication.getDoseValue()));
                // A null or empty dose unit, and likewise how-often-taken, is stored as an empty
                // string, so these columns never receive null.
                if (medication.getDoseUnit() != null && !medication.getDoseUnit().equalsIgnoreCase(""))
                {
                    values.put("DoseUnit", medication.getDoseUnit());
                }
                else
                {
                    values.put("DoseUnit", "");
                }

                if (medication.getHowOftenTaken() != null && !medication.getHowOftenTaken().equalsIgnoreCase(""))
                {
                    values.put("HowOftenTaken",
                        medication.getHowOftenTaken());
                }
                else
                {
                    values.put("HowOftenTaken", "");
                }
                values.put("CreatedDate", "");
                values.put("GlobalTime", globalTime);
                values.put("Source", source);
                int pid = pulseDataHelper.insertMedicationRefRecord(values);
                pulseDataHelper.manageMedicationRefHistory(pid, activity);
            }
        }
        if (poMeasurement != null)
        {
            // Goals are looked up by the start time set in insertRecords or updateRecords, so
            // those must run before this method.
            poMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(poMeasurement.getStartTime(), Enumeration.DeviceClassesName.PulseOximeterClass.getValue()));
            poMeasurement.setMedications(medications);
        }
        updateCockpitDeviceCategory();
    }

    /**
     * Parses with Constants.DATE_FORMAT_YYYYMMDD_HHMMSS and returns null after logging a
     * ParseException; callers that format the result then fail inside their own try blocks.
     */
    public Date getDate(String date)
    {
        try
        {
            return Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(date);
        }
        catch (ParseException ex)
        {
            App.error(ex);
        }

        return null;
    }

    /**
     * Formats with Constants.DATE_FORMAT_YYYYMMDD_HHMMSS; with isTimeReq true it first zeroes
     * hour, minute and second, so 14:25:42 on a day becomes 00:00:00 on that day. Any exception,
     * including a null date, is logged and yields "".
     */
    public String stringFromDate(Date date, boolean isTimeReq)
    {
        String strDate = "";
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if (isTimeReq)
            {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
            }
            date = cal.getTime();

            strDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
        }
        catch (Exception e)
        {
            App.error(e);
        }
        return strDate;
    }

    /**
     * Combines the calendar day of dateFor with the hour, minute and second of dateTime. Example:
     * a date on some day plus a time of 08:15:30 gives 08:15:30 on that day, keeping dateFor's
     * milliseconds.
     */
    public Date setTimeInDate(Date dateFor, Date dateTime)
    {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(dateTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateFor);
        cal.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, tempCal.get(Calendar.SECOND));

        return cal.getTime();
    }

    /**
     * Parses a time-only string with the pattern for the configured clock; in 12-hour mode the
     * custom AM/PM symbols must match the input, otherwise ParseException propagates to the
     * caller.
     */
    public Date dateFromString(String value) throws ParseException
    {
        SimpleDateFormat sdfTime;
        if (Constants.TIME_FORMAT.equals("24-hours"))
        {
            sdfTime = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        }
        else
        {
            sdfTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
            dateFormatSymbol.setAmPmStrings(meridianFormat);
            sdfTime.setDateFormatSymbols(dateFormatSymbol);
        }

        return sdfTime.parse(value);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The first resume only clears the flag. Later resumes rebuild the chips from the
        // snapshot, refresh the quick picks and restore the delete button, because the form is not
        // reloaded.
        if (!requireToLoadData)
        {
            if (medicationsRef != null)
            {
                spannableEditTextMedication.clear();
                for (Medication medication : medicationsRef)
                {
                    spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                }
            }
            spannableEditTextMedication.format();

            setOtherMedicationList();

            rlBtnDelete.setVisibility((isUpdateRecord && poMeasurementId > 0) ? View.VISIBLE : View.GONE);
        }
        else
        {
            requireToLoadData = false;
        }
    }

    /**
     * Shows up to three quick-pick rows from medicationTakenRef. Rows two and three are hidden
     * first, then shown as the list size allows. Example: two entries show rows one and two and
     * leave row three hidden; an empty or null list hides all three.
     */
    private void setOtherMedicationList()
    {
        if (medicationTakenRef != null && medicationTakenRef.size() > 0)
        {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
            // The id stored on the text view is what updateMedicationEditText later reads back
            // with getIdForText.
            tvMedicationOne.setIdForText(String.valueOf(medicationTakenRef.get(0).getMedicationId()));
            tvMedicationOne.setText(medicationTakenRef.get(0).getMedicationName());
            llMedicationOne.setVisibility(View.VISIBLE);
            if (medicationTakenRef.size() > 1)
            {
                tvMedicationTwo.setIdForText(String.valueOf(medicationTakenRef.get(1).getMedicationId()));
                tvMedicationTwo.setText(medicationTakenRef.get(1).getMedicationName());
                llMedicationTwo.setVisibility(View.VISIBLE);
            }
            if (medicationTakenRef.size() > 2)
            {
                tvMedicationThree.setIdForText(String.valueOf(medicationTakenRef.get(2).getMedicationId()));
                tvMedicationThree.setText(medicationTakenRef.get(2).getMedicationName());
                llMedicationThree.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            llMedicationOne.setVisibility(View.GONE);
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the chips with the medications loaded for the record; with none, it blanks the
     * field without clearing the chip lists.
     */
    private void updateSelectedMedication()
    {
        if (medications != null && medications.size() > 0)
        {
            spannableEditTextMedication.clear();
            for (Medication medication : medications)
            {
                spannableEditTextMedication.addTxtValues(
                        String.valueOf(medication.getMedicationId()),
                        medication.getMedicationName());
                spannableEditTextMedication.format();
            }
        }
        else
        {
            spannableEditTextMedication.setText("");
        }
    }

    /**
     * Sets start and end to the current time, shown as time text plus meridian suffix, and
     * attaches the percent symbol to the SpO2 fields and the bpm unit to pulse.
     */
    void setSuffix()
    {
        Date toDay = new Date(System.currentTimeMillis());
        etInputPOEndTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(toDay),
            getCurrentMeridianInTimeFormat(toDay));
        etInputPOStartTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(toDay),
            getCurrentMeridianInTimeFormat(toDay));

        etInputPOSpo2Avg.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etInputPOSpo2Min.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etInputPOSpo2Max.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etInputPOSpo2Max.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etInputPOPulse.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
    }

    /**
     * Puts today's date in the date field, rebuilds simpleTimeFormat with the custom AM/PM symbols
     * and hides the delete button; any failure is only logged.
     */
    private void setDefaultValues()
    {
        try
        {
            Date toDay = new Date(System.currentTimeMillis());
            etInputPODate.setText(simpleDateFormat.format(toDay));
            simpleTimeFormat = getTimeFormatWithMeridian();
            DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
            meridianFormat = getAmPmStrings();
            dateFormatSymbol.setAmPmStrings(meridianFormat);
            simpleTimeFormat.setDateFormatSymbols(dateFormatSymbol);
            rlBtnDelete.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            App.error(ex);
        }

    }

    /**
     * Snapshots the chips before the fragment is hidden, for example while the medication list is
     * on top, so that onResume can restore them.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        updateMedicationRefForResume();
    }

    /**
     * Argument true saves and false deletes. onPreExecute prepares the callback object and shows
     * progress, doInBackground writes to the database, and onPostExecute completes the object from
     * the form, notifies the caller and navigates away.
     */
    private class SaveDataAsyncTask extends AsyncTask<Boolean, Void, Boolean>
    {

        /**
         * Shared across the three phases: the background step sets its start time, goals and
         * medications, and onPostExecute fills the remaining fields.
         */
        POMeasurement poMeasurement;
        /**
         * Copy of the insert result; -1 makes onPostExecute show the duplicate message instead of
         * leaving the screen.
         */
        int isDuplicate;

        @Override
        protected void onPreExecute()
        {
            poMeasurement = new POMeasurement();
            isDuplicate = 0;

            // Dialogue Progress
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(activity);
            }
            try
            {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            }
            catch (Exception ex)
            {
                App.error(ex);
            }

        }

        @Override
        protected Boolean doInBackground(Boolean... booleans)
        {
            Boolean isSave = booleans[0];
            if (isSave)
            {
                // A new record is inserted first; medication links are written only when the
                // insert did not return -1.
                if (!isUpdateRecord)
                {
                    try
                    {
                        //insert records
                        insertOrUpdateDataCount = insertRecords(poMeasurement);
                        isDuplicate = insertOrUpdateDataCount;
                    }
                    catch (ParseException e)
                    {
                        App.error(e);
                    }

                    if (insertOrUpdateDataCount != -1)
                    {
                        try
                        {

                            // A date text that does not match Constants.DATE_FORMAT is only logged
                            // here and does not prevent the medication step.
                            String strDeviceDate = etInputPODate.getText().toString();
                            SimpleDateFormat sdf =
                                new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                            Date mDate = new Date();
                            mDate = sdf.parse(strDeviceDate);
                            String strDeviceDate1 =
                                Constants.DATE_FORMAT_YYYYMMDD.format(mDate);

                        }
                        catch (ParseException e)
                        {
                            App.error(e);
                        }
                        insertMedicationRef(poMeasurement);
                    }
                }
                else if (isUpdateRecord)
                {
                    try
                    {
                        // After updating, all links for this id are deleted and rewritten from the
                        // chips, so the stored links match the chip list exactly.
                        insertOrUpdateDataCount = updateRecords(poMeasurement);
                        pulseDataHelper
                            .deleteMedicationRef(poMeasurementId, activity);
                        insertMedicationRef(poMeasurement);

                    }
                    catch (Exception e)
                    {
                        log.error(TAG, "SaveDataAsyncTask - update record", e);
                        App.error("SaveDataAsyncTask - update record", e);
                    }
                }
            }
            else
            {
                try
                {
                    int deleteDataCount = 0;
                    // Links are removed and the deletion is queued for sync only when at least one
                    // measurement row was deleted.
                    deleteDataCount = pulseDataHelper.deleteMeasurement(poMeasurementId);

                    if (deleteDataCount > 0)
                    {
                        pulseDataHelper
                            .deleteMedicationRef(poMeasurementId, activity);

                        // queue the deletion for sync
                        pulseDataHelper.insertIntoSyncQ(poMeasurementId, activity);

                        String strDeviceDate = etInputPODate.getText().toString();
                        SimpleDateFormat sdf =
                            new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        Date d = sdf.parse(strDeviceDate);
                        String strDeviceDate1 = Constants.DATE_FORMAT_YYYYMMDD.format(d);
                    }
                }
                catch (Exception e)
                {
                    log.error(TAG, "UserOperationTask - delete record", e);
                    App.error("UserOperationTask - delete record", e);
                }
            }
            // The flag is passed on so that onPostExecute can choose between the save and delete
            // branches.
            return isSave;
        }

        @Override
        protected void onPostExecute(Boolean isSave)
        {

            // progressDialog is non-null here, because onPreExecute creates it if needed.
            if (progressDialog.isShowing())
            {
                dismiss(TAG, progressDialog);
            }

            Date mDate = new Date();
            // The values are read again from the form, because the background step filled only
            // part of the callback object.
            int spo2Avg = Integer.parseInt(etInputPOSpo2Avg.getText().toString());
            String pulse = etInputPOPulse.getText().toString();
            String comments = etComment.getText().toString();
            int spo2Min = 0;
            int spo2Max = 0;
            if (etInputPOSpo2Min.getText().toString().length() > 0 && etInputPOSpo2Max.getText().toString().length() > 0)
            {

                spo2Min = Integer.parseInt(etInputPOSpo2Min.getText().toString());
                spo2Max = Integer.parseInt(etInputPOSpo2Max.getText().toString());
            }
            // The duplicate case is checked first and leaves the user on the form with the
            // message.
            if (isDuplicate == -1)
            {
                showErrors(getResources().getString(R.string.DuplicateRecord));
            }
            else if (isSave)
            {
                // A result of 0 or less only dismisses the dialog and keeps the form open, with no
                // message.
                if (insertOrUpdateDataCount > 0)
                {
                    // Edit mode keeps the id from the bundle; a new record uses the row id
                    // returned by the insert.
                    poMeasurement.setPOMeasurementId(isUpdateRecord ? poMeasurementId : insertOrUpdateDataCount);
                    poMeasurement.setCreatedDate(stringFromDate(mDate, false));
                    poMeasurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(mDate));
                    poMeasurement.setMedicationRefList(medications);

                    poMeasurement.setComment(comments);
                    poMeasurement.setPulseAvgVal(Integer.parseInt(pulse));

                    poMeasurement.setSPO2MinVal(spo2Min);
                    poMeasurement.setSPO2MaxVal(spo2Max);


                    poMeasurement.setSPO2AvgVal(spo2Avg);

                    // The timestamps are rebuilt the same way as in insertRecords; any exception
                    // is swallowed and leaves the time fields unset on the callback object.
                    try
                    {
                        Date date = new Date();
                        String measurementStartSecond = new SimpleDateFormat("ss", Locale.getDefault()).format(date);

                        String measurementEndSecond = measurementStartSecond;

                        String strStartMinute;
                        String strStartHour;
                        String strEndHour;
                        String strEndMinute;
                        String amORPM;

                        if (Constants.TIME_FORMAT.equals("24-hours"))
                        {
                            Date startTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etInputPOStartTime.getValue()+etInputPOStartTime.getSuffixValue());
                            strStartHour = new SimpleDateFormat("HH", Locale.getDefault()).format(startTime);
                            strStartMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(startTime);
                            amORPM = "";
                        }
                        else
                        {
                            SimpleDateFormat sdfTime =
                                new SimpleDateFormat("hh:mm a", Locale.getDefault());
                            DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
                            dateFormatSymbol.setAmPmStrings(meridianFormat);
                            sdfTime.setDateFormatSymbols(dateFormatSymbol);
                            Date startTime = sdfTime.parse(etInputPOStartTime.getValue()+etInputPOStartTime.getSuffixValue());
                            strStartHour = new SimpleDateFormat("hh", Locale.getDefault()).format(startTime);
                            strStartMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(startTime);
                            amORPM = sdfTimeMeridian.format(startTime);
                        }

                        Date startTimeFormat = new Date();
                        String startDateTime = etInputPODate.getText().toString() + " " + strStartHour + ":" + strStartMinute + ":" + measurementStartSecond + "" + (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + amORPM);
                        SimpleDateFormat startDateTimeFormat = null;
                        if (Constants.TIME_FORMAT.equals("24-hours"))
                        {
                            startDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "HH:mm:ss", Locale.getDefault());
                        } else
                        {
                            startDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "hh:mm:ss a", Locale.getDefault());
                            startDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
                        }

                        startTimeFormat = startDateTimeFormat.parse(startDateTime);

                        String startDateTimeUTC = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startTimeFormat);

                        if (Constants.TIME_FORMAT.equals("24-hours"))
                        {
                            Date endTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etInputPOEndTime.getValue()+etInputPOEndTime.getSuffixValue());
                            strEndHour = new SimpleDateFormat("HH", Locale.getDefault()).format(endTime);
                            strEndMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(endTime);
                        }
                        else
                        {
                            SimpleDateFormat sdfTime =
                                new SimpleDateFormat("hh:mm a", Locale.getDefault());
                            DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
                            dateFormatSymbol.setAmPmStrings(meridianFormat);
                            sdfTime.setDateFormatSymbols(dateFormatSymbol);
                            Date endTime = sdfTime.parse(etInputPOEndTime.getValue()+etInputPOEndTime.getSuffixValue());
                            strEndHour = new SimpleDateFormat("hh", Locale.getDefault()).format(endTime);
                            strEndMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(endTime);
                            amORPM = sdfTimeMeridian.format(endTime);
                        }

                        Date endTimeFormat = new Date();
                        String endDateTime = etInputPODate.getText().toString() + " " + strEndHour + ":" + strEndMinute + ":" + measurementEndSecond + "" + (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + amORPM);
                        SimpleDateFormat endDateTimeFormat = null;
                        if (Constants.TIME_FORMAT.equals("24-hours"))
                        {

                            endDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "HH:mm:ss", Locale.getDefault());
                        } else
                        {
                            endDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "hh:mm:ss a", Locale.getDefault());
                            endDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
                        }

                        endTimeFormat = endDateTimeFormat.parse(endDateTime);

                        String endDateTimeUTC = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(endTimeFormat);

                        poMeasurement.setStartTime(stringFromDate((startTimeFormat), false));
                        poMeasurement.setEndTime(stringFromDate((endTimeFormat), false));
                        poMeasurement.setStartDate(stringFromDate(startTimeFormat, true));
                        poMeasurement.setEndDate(stringFromDate(endTimeFormat, true));
                    }
                    catch (Exception ex)
                    {

                    }
                    // Global flags that other screens read after returning from this form.
                    Constants.isBackpressed = true;
                    Constants.isPulseRecordAddedOrUpdated = true;
                    if (updateInterface != null)
                    {
                        updateInterface.isSave(true, !isUpdateRecord, false, poMeasurement);
                    }
                    // Only an edit opened from a detail screen removes two fragments at once;
                    // every other save presses back a single time.
                    if (isUpdateRecord && isFromDetail)
                    {
                        activity.removeFrg(activity, 2);
                    }
                    else
                    {
                        activity.onBackPressed();
                    }
                }
            }
            else
            {

                // The delete branch fills the callback object from the form and navigates away
                // whatever deleteMeasurement returned.
                poMeasurement.setPOMeasurementId(poMeasurementId);
                poMeasurement.setCreatedDate(stringFromDate(mDate, false));
                poMeasurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(mDate));
                poMeasurement.setMedicationRefList(medications);

                poMeasurement.setComment(comments);
                poMeasurement.setPulseAvgVal(Integer.parseInt(pulse));

                poMeasurement.setSPO2MinVal(spo2Min);
                poMeasurement.setSPO2MaxVal(spo2Max);


                poMeasurement.setSPO2AvgVal(spo2Avg);

                try
                {
                    Date date = new Date();
                    String measurementStartSecond = new SimpleDateFormat("ss", Locale.getDefault()).format(date);

                    String measurementEndSecond = measurementStartSecond;

                    String strStartMinute;
                    String strStartHour;
                    String strEndHour;
                    String strEndMinute;
                    String amORPM;

                    if (Constants.TIME_FORMAT.equals("24-hours"))
                    {
                        Date startTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etInputPOStartTime.getValue()+etInputPOStartTime.getSuffixValue());
                        strStartHour = new SimpleDateFormat("HH", Locale.getDefault()).format(startTime);
                        strStartMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(startTime);
                        amORPM = "";
                    }
                    else
                    {
                        SimpleDateFormat sdfTime =
                            new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
                        dateFormatSymbol.setAmPmStrings(meridianFormat);
                        sdfTime.setDateFormatSymbols(dateFormatSymbol);
                        Date startTime = sdfTime.parse(etInputPOStartTime.getValue()+etInputPOStartTime.getSuffixValue());
                        strStartHour = new SimpleDateFormat("hh", Locale.getDefault()).format(startTime);
                        strStartMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(startTime);
                        amORPM = sdfTimeMeridian.format(startTime);
                    }

                    Date startTimeFormat = new Date();
                    String startDateTime = etInputPODate.getText().toString() + " " + strStartHour + ":" + strStartMinute + ":" + measurementStartSecond + "" + (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + amORPM);
                    SimpleDateFormat startDateTimeFormat = null;
                    if (Constants.TIME_FORMAT.equals("24-hours"))
                    {
                        startDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "HH:mm:ss", Locale.getDefault());
                    } else
                    {
                        startDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "hh:mm:ss a", Locale.getDefault());
                        startDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
                    }

                    startTimeFormat = startDateTimeFormat.parse(startDateTime);

                    String startDateTimeUTC = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startTimeFormat);

                    if (Constants.TIME_FORMAT.equals("24-hours"))
                    {
                        Date endTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etInputPOEndTime.getValue()+etInputPOEndTime.getSuffixValue());
                        strEndHour = new SimpleDateFormat("HH", Locale.getDefault()).format(endTime);
                        strEndMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(endTime);
                    }
                    else
                    {
                        SimpleDateFormat sdfTime =
                            new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        DateFormatSymbols dateFormatSymbol = new DateFormatSymbols(Locale.getDefault());
                        dateFormatSymbol.setAmPmStrings(meridianFormat);
                        sdfTime.setDateFormatSymbols(dateFormatSymbol);
                        Date endTime = sdfTime.parse(etInputPOEndTime.getValue()+etInputPOEndTime.getSuffixValue());
                        strEndHour = new SimpleDateFormat("hh", Locale.getDefault()).format(endTime);
                        strEndMinute = new SimpleDateFormat("mm", Locale.getDefault()).format(endTime);
                        amORPM = sdfTimeMeridian.format(endTime);
                    }

                    Date endTimeFormat = new Date();
                    String endDateTime = etInputPODate.getText().toString() + " " + strEndHour + ":" + strEndMinute + ":" + measurementEndSecond + "" + (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + amORPM);
                    SimpleDateFormat endDateTimeFormat = null;
                    if (Constants.TIME_FORMAT.equals("24-hours"))
                    {

                        endDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "HH:mm:ss", Locale.getDefault());
                    } else
                    {
                        endDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " " + "hh:mm:ss a", Locale.getDefault());
                        endDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
                    }

                    endTimeFormat = endDateTimeFormat.parse(endDateTime);

                    String endDateTimeUTC = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(endTimeFormat);

                    poMeasurement.setStartTime(stringFromDate((startTimeFormat), false));
                    poMeasurement.setEndTime(stringFromDate((endTimeFormat), false));
                    poMeasurement.setStartDate(stringFromDate(startTimeFormat, true));
                    poMeasurement.setEndDate(stringFromDate(endTimeFormat, true));
                }
                catch (Exception ex)
                {
                    App.error(TAG,"doInBackground pulseOxi",ex);
                }
                Constants.isBackpressed = true;
                Constants.isPulseRecordAddedOrUpdated = true;
                if (updateInterface != null)
                {
                    updateInterface.isSave(true, false, true, poMeasurement);
                }
                // After a delete, isFromDetail alone decides between removing two fragments and a
                // single back press.
                if (isFromDetail)
                {
                    activity.removeFrg(activity, 2);
                }
                else
                {
                    activity.onBackPressed();
                }
            }
        }

    }
}
