/*
 * Lets the user enter, edit or delete one weight measurement with its body fat, water, muscle,
 * bone mass, BMR and AMR values, the comment and the medications linked to it. Through the base
 * fragment's hooks it sets up helpers and formats, then background tasks read the chosen
 * measurement or the newest one and the recently taken medications, and their onPostExecute
 * methods fill the input fields. Number pickers and date and time dialogs write into the fields.
 * Saving or deleting runs SaveDataAsyncTask, which builds database values through
 * insertOrUpdateRecord, rewrites the medication links, refreshes goal and history data and reports
 * through InputWeightUpdateInterface before leaving the screen. The fields dateWeightDateTime,
 * scaleMeasurements, medications and the stored weight strings are shared by all of these steps.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.input.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PregnanciesGoal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.MedicationListFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpannableEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one measurement's state in fields shared by the UI callbacks and the AsyncTasks; the
 * background tasks write fields such as medications, weightMeasurmentId and medicationTakenRefs
 * that their onPostExecute and later UI code then read. requireToLoadData, set by getInstance and
 * cleared on the first onResume, separates the first load from later returns to this screen.
 */
public class InputWeightFragment extends HMBaseViewBindingFragment implements View.OnClickListener
{

    // region Member Variables
    private static final String isCategoryFrom = "isFromCategory";
    /**
     * Bundle keys read by fetchData: isUpdatedRecord marks an edit, id gives the measurement row,
     * and the mere presence of the isFromCategory key, whatever its value, sets isFromCategory.
     */
    private static final String isUpdatedRecord = "isUpdatedRecord";
    private static final String id = "id";
    public static final String TAG = "InputWeightFragment";
    private final Logger log = LoggerFactory.getLogger(InputWeightFragment.class);
    /**
     * Device id of the loaded measurement; it stays 0 for a new manual entry, is written back with
     * every save and is passed to every weight display formatting call.
     */
    private int deviceId;
    private int insertedId;
    /**
     * Row id of the measurement being edited; after an insert it is replaced with the new row id
     * so the medication links and the callback refer to the new row, and it becomes 0 if the
     * insert yields no id.
     */
    private int weightMeasurmentId;
    private boolean isUpdateRecord;
    private String gewichtMeasurementDate;
    /**
     * Stored weight and bone mass as text in both units, set only by getData; insertOrUpdateRecord
     * compares them with the current field text to decide whether to reuse the stored kg and lb
     * pair or to convert again from the field.
     */
    private String strWeightKG;
    private String strBonemassKG;
    private String strWeightLB;
    private String strBonemassLB;
    private boolean isFromCategory;
    private String gewichtMeasurementTime;
    private boolean isAddedManually;
    private TextWatcher textWatcherInitials;
    private SimpleDateFormat sdfDate, sdfTempForDBSave;
    private SimpleDateFormat sdfTime;
    private SimpleDateFormat simpleDateFormat;
    private CommonDataHelper commonDataHelper;
    private String[] meridianFormat;
    private double scaleBMI;
    private Date dateToday;
    private ProgressDialog progressDialog;
    private SaveDataAsyncTask saveDataAsyncTask;
    private GetLatestDataAsync getLatestDataAsync;

    /**
     * Describes what to open; it comes from getInstance or, when that was null, from getArguments
     * in initVariables.
     */
    private Bundle bndUpdate;
    private HMTextView tvMedicationOne;
    private LinearLayout llMedicationOne;
    private HMTextView tvMedicationTwo;
    private LinearLayout llMedicationTwo;
    private LinearLayout llMedicationThree;
    private HMTextView tvMedicationThree;
    private HMTextView tvMedicationLink;
    /**
     * Medications linked to this measurement: filled by GetDataAsync, rebuilt from the chips by
     * updateMedicationRef before links are written, and handed to the callback inside the model.
     */
    private ArrayList<Medication> medications;
    /**
     * Snapshot of the chips taken in onPause and after picking from the medication list; onResume
     * rebuilds the chips from it on every return after the first resume.
     */
    private ArrayList<Medication> medicationsRef;
    /**
     * Medications the user has taken, read by GetDataMedicationMasterAsync; only the first three
     * of them become quick-pick rows.
     */
    private ArrayList<Medication> medicationTakenRefs;
    /**
     * Localized decimal separator text; getData switches the stored weight strings to a comma when
     * it equals ",".
     */
    private String separator;
    /**
     * Model built up across a save: insertOrUpdateRecord and setMeasurementData set weight, BMI,
     * settings, goal, first and last values, and onPostExecute adds the remaining fields before
     * passing it to the callback.
     */
    private ScaleMeasurements scaleMeasurements;
    /**
     * Recomputed on each click of the time field and passed both to the time dialog and to
     * setTimeOnView.
     */
    private boolean isFutureTimeAllow;
    /**
     * May be null; every use checks it first, so a screen without a listener still saves and
     * closes.
     */
    private InputWeightUpdateInterface updateInterface;
    private HMSpannableEditText spannableETMedication;
    private HMEditText etInputWeightDate;
    private HMEditText etInputWeightTime;
    private HMEditText etInputWeightWeight;
    private HMEditText etInputWeightBodyFat;
    private HMEditText etInputWeightWater;
    private HMEditText etInputWeightMuscles;
    private HMEditText etInputWeightBones;
    private HMEditText etInputWeightBMR;
    private HMEditText etInputWeightAMR;
    private HMEditText etComment;
    private HMButton btnInputWeightDelete;
    private RelativeLayout rlBtnDelete;
    /**
     * Calendar edited by the date and time dialogs; dateWeightDateTime is re-read from it after
     * each change and is the instant saved as MeasurementDate and MeasurementTime.
     */
    private Calendar calWeightDateTime;
    private Date dateWeightDateTime;
    private DashboardActivity activity;
    private MedicationDataHelper medicationDataHelper;
    private GewichtDataHelper gewichtDataHelper = null;
    private DateFormatSymbols dateFormatSymbols;

    /**
     * Decides how the screen closes after a save or delete: removeFrg when true, onBackPressed
     * otherwise.
     */
    private boolean isFromDetail;
    private GetDataMedicationMasterAsync getDataMedicationMasterAsync;
    private GetDataAsync getDataAsync;

    // endregion

    public static InputWeightFragment getInstance(DashboardActivity activity, Bundle bndUpdate, InputWeightUpdateInterface _updateInterface)
    {
        // Delegates with isFromDetail false, so closing after a save or delete always goes through
        // onBackPressed.
        return getInstance(activity, bndUpdate, _updateInterface, false);
    }

    //region LoadData
    // region Utility Methods
    public static InputWeightFragment getInstance(DashboardActivity activity, Bundle bndUpdate, InputWeightUpdateInterface updateInterface, boolean isFromDetail)
    {
        // Fields are set directly on the new instance; requireToLoadData true makes the first
        // initVariables, postInitViews, loadData and onResume take their first-load branches, and
        // the lists start empty so later code can add to or clear them without a null check.
        InputWeightFragment frg = new InputWeightFragment();
        frg.activity = activity;
        frg.requireToLoadData = true;
        frg.bndUpdate = bndUpdate;
        frg.medications = new ArrayList<>();
        frg.medicationsRef = new ArrayList<>();
        frg.medications = new ArrayList<>();
        frg.medicationTakenRefs = new ArrayList<>();
        frg.updateInterface = updateInterface;
        frg.isFromDetail = isFromDetail;
        return frg;
    }
    // endregion

    //endregion

    // region HMBaseViewBindingFragment overridden Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frg_input_weight, container, false);
    }

    @Override
    public void initViews(View view)
    {
        etInputWeightDate = view.findViewById(R.id.etInputWeightDate);
        etInputWeightTime = view.findViewById(R.id.etInputWeightTime);
        etInputWeightWeight = view.findViewById(R.id.etInputWeightWeight);
        etInputWeightBodyFat = view.findViewById(R.id.etInputWeightBodyFat);
        etInputWeightWater = view.findViewById(R.id.etInputWeightWater);
        etInputWeightMuscles = view.findViewById(R.id.etInputWeightMuscles);
        etInputWeightBones = view.findViewById(R.id.etInputWeightBones);
        etInputWeightBMR = view.findViewById(R.id.etInputWeightBMR);
        etInputWeightAMR = view.findViewById(R.id.etInputWeightAMR);
        etComment = view.findViewById(R.id.etComment);
        spannableETMedication = view.findViewById(R.id.etMedication);
        tvMedicationOne = view.findViewById(R.id.tvMedicationOne);
        llMedicationOne = view.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = view.findViewById(R.id.llMedicationTwo);
        llMedicationThree = view.findViewById(R.id.llMedicationThree);
        tvMedicationThree = view.findViewById(R.id.tvMedicationThree);
        btnInputWeightDelete = view.findViewById(R.id.btnInputWeightDelete);
        rlBtnDelete = view.findViewById(R.id.rlBtnDelete);
        tvMedicationLink = view.findViewById(R.id.tvMedicationLink);
    }

    @Override
    public void initVariables()
    {
        // The setup below runs only on a first load or when the helpers were never created, so a
        // view rebuilt while this fragment object lives keeps its chosen date, medication lists
        // and measurement model.
        activity = (DashboardActivity) getActivity();
        if (requireToLoadData || medicationDataHelper == null)
        {
            if (bndUpdate == null) bndUpdate = getArguments();
            meridianFormat = getAmPmStrings();

            sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            sdfTime = getTimeFormatWithMeridian();
            calWeightDateTime = App.getCalendar();
            // The measurement instant starts at the current time; it is what setDefaultData shows
            // and what a save writes unless a dialog or getData changes it.
            dateWeightDateTime = new Date(System.currentTimeMillis());//time set to current time

            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            dateToday = new Date(System.currentTimeMillis());

            isFromCategory = false;
            isUpdateRecord = false;
            commonDataHelper = null;
            isAddedManually = true;

            separator = getResources().getString(R.string.Common_lbl_separator);
            // A new entry has no device, so deviceId is 0 until getData loads a stored
            // measurement.
            deviceId = 0;

            scaleMeasurements = new ScaleMeasurements();
            commonDataHelper = new CommonDataHelper(activity);

            medicationDataHelper = new MedicationDataHelper(activity);
            gewichtDataHelper = new GewichtDataHelper(activity);
        }
    }

    /**
     * Units are set first so the weight and bone fields carry kg or lb before any value is
     * written; default values are written only on a first load.
     */
    @Override
    public void postInitViews()
    {
        // region Set Suffix
        setSuffix();
        // endregion

        if (requireToLoadData) setDefaultDataOnView();
    }

    /**
     * Wraps setDefaultData so a ParseException from its final BMR calculation is logged instead of
     * propagating; fields written before the failure keep their values.
     */
    private void setDefaultDataOnView()
    {
        try
        {
            setDefaultData();
        }
        catch (ParseException e)
        {
            App.error(TAG, "postInitViews", e);
            log.error(TAG, "postInitViews", e);
        }
    }

    @Override
    public void addListeners()
    {
        // The toolbar views belong to the activity, so this fragment takes over their clicks;
        // onClick guards the back arrow with isCurrentFragment.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        etInputWeightDate.setOnClickListener(this);
        etInputWeightTime.setOnClickListener(this);
        btnInputWeightDelete.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
        etInputWeightWeight.setOnClickListener(this);
        etInputWeightBodyFat.setOnClickListener(this);
        etInputWeightBones.setOnClickListener(this);
        etInputWeightWater.setOnClickListener(this);
        etInputWeightMuscles.setOnClickListener(this);
    }

    @Override
    public void loadData()
    {
        // Record data is fetched only on a first load, while the taken-medication quick picks are
        // reloaded on every call to loadData.
        if (requireToLoadData)
            fetchData();
        destroyAsync(getDataMedicationMasterAsync);
        getDataMedicationMasterAsync = new GetDataMedicationMasterAsync();
        getDataMedicationMasterAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onDestroyView()
    {
        // All four tasks are handed to destroyAsync before the view goes away, since each task's
        // onPostExecute writes into this fragment's views or dialogs.
        destroyAsync(getDataMedicationMasterAsync, getDataAsync, saveDataAsyncTask, getLatestDataAsync);
        super.onDestroyView();
    }
    // endregion

    // region Fetch Data
    private void fetchData()
    {
        if (bndUpdate != null)
        {
            // getBoolean and getInt yield false and 0 for absent keys, so a bundle without them
            // opens an empty new entry.
            isUpdateRecord = bndUpdate.getBoolean(isUpdatedRecord);
            weightMeasurmentId = bndUpdate.getInt(id);

            if (bndUpdate.containsKey(isCategoryFrom))
                isFromCategory = true;
            // Either flag counts as editing an existing row: the delete button is shown and
            // GetDataAsync loads the measurement and its medications.
            if (isUpdateRecord || weightMeasurmentId > 0)
            {
                rlBtnDelete.setVisibility(View.VISIBLE);
                destroyAsync(getDataAsync);
                getDataAsync = new GetDataAsync();
                getDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                // A bundle that names no row gets the default date, time, weight and BMR.
                setDefaultDataOnView();
            }
        }
        // Any screen not flagged as an update, including one opened with no bundle at all, also
        // prefills the weight from the newest stored measurement through GetLatestDataAsync.
        if (!isUpdateRecord)
        {
            destroyAsync(getLatestDataAsync);
            getLatestDataAsync = new GetLatestDataAsync();
            getLatestDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void getData(ArrayList<ScaleMeasurement> scaleMeasurementRefs)
    {
        // Only the first returned measurement is used; a null or empty list leaves the default
        // values in place.
        if (scaleMeasurementRefs != null && scaleMeasurementRefs.size() > 0)
        {
            ScaleMeasurement scaleMeasurement = scaleMeasurementRefs.get(0);
            sdfTempForDBSave = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            gewichtMeasurementDate = scaleMeasurement.getMeasurementDate();
            try
            {
                // The stored date and time are parsed with the database formats and reformatted
                // for display; dateWeightDateTime ends holding the full instant parsed from
                // MeasurementTime, which then drives the calendar and the time field. If parsing
                // fails, the calendar takes whatever instant dateWeightDateTime held before.
                dateWeightDateTime = Constants.DATE_FORMAT_YYYYMMDD.parse(gewichtMeasurementDate);
                gewichtMeasurementDate = sdfDate.format(dateWeightDateTime);
                gewichtMeasurementTime = scaleMeasurement.getMeasurementTime();
                dateWeightDateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(gewichtMeasurementTime);
                gewichtMeasurementTime = sdfTime.format(dateWeightDateTime);
            }
            catch (ParseException e)
            {
                App.error(TAG, "getData()", e);
                log.error(TAG, "getData() - ", e);
            }
            calWeightDateTime.setTime(dateWeightDateTime);
            // Raw stored values are kept as text; for example String.valueOf(72.5) gives "72.5".
            strWeightKG = String.valueOf(scaleMeasurement.getWeightKg());
            strBonemassKG = String.valueOf(scaleMeasurement.getBoneMassKg());
            strWeightLB = String.valueOf(scaleMeasurement.getWeightPound());
            strBonemassLB = String.valueOf(scaleMeasurement.getBoneMassPound());
            scaleMeasurements.setMusclePctUpper(scaleMeasurement.getMusclePctUpper());
            scaleMeasurements.setMusclePctLower(scaleMeasurement.getMusclePctLower());
            scaleMeasurements.setBodyFatPctLower(scaleMeasurement.getBodyFatPctLower());
            scaleMeasurements.setBodyFatPctUpper(scaleMeasurement.getBodyFatPctUpper());
            scaleMeasurements.setVisceralPct(scaleMeasurement.getVisceralPct());
            scaleMeasurements.setBFLeftArmPct(scaleMeasurement.getBFLeftArmPct());
            scaleMeasurements.setBFRightArmPct(scaleMeasurement.getBFRightArmPct());
            scaleMeasurements.setBFTorsoPct(scaleMeasurement.getBFTorsoPct());
            scaleMeasurements.setBFLeftLegPct(scaleMeasurement.getBFLeftLegPct());
            scaleMeasurements.setBFRightLegPct(scaleMeasurement.getBFRightLegPct());
            scaleMeasurements.setMuscleLeftArmPct(scaleMeasurement.getMuscleLeftArmPct());
            scaleMeasurements.setMuscleRightArmPct(scaleMeasurement.getMuscleRightArmPct());
            scaleMeasurements.setMuscleTorsoPct(scaleMeasurement.getMuscleTorsoPct());
            scaleMeasurements.setMuscleLeftLegPct(scaleMeasurement.getMuscleLeftLegPct());
            scaleMeasurements.setMuscleRightLegPct(scaleMeasurement.getMuscleRightLegPct());
            deviceId = scaleMeasurement.getDeviceId();

            // keep the stored values comparable with the localized text in the input fields
            if (separator.equals(","))
            {
                // Each '.' is swapped for the separator character, so "72.5" becomes "72,5", which
                // can then equal the text a comma locale shows in the weight field.
                strWeightKG = strWeightKG.replace(strWeightKG.charAt(strWeightKG.indexOf(".")), separator.charAt(0));
                strBonemassKG = strBonemassKG.replace(strBonemassKG.charAt(strBonemassKG.indexOf(".")), separator.charAt(0));
                strWeightLB = strWeightLB.replace(strWeightLB.charAt(strWeightLB.indexOf(".")), separator.charAt(0));
                strBonemassLB = strBonemassLB.replace(strBonemassLB.charAt(strBonemassLB.indexOf(".")), separator.charAt(0));
            }

            double weight;
            double boneMass;
            // Weight and bone mass are shown in the user's unit; the record stores both kg and lb,
            // so no conversion happens here.
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
            {
                weight = scaleMeasurement.getWeightKg();
                boneMass = scaleMeasurement.getBoneMassKg();
            }
            else
            {
                weight = scaleMeasurement.getWeightPound();
                boneMass = scaleMeasurement.getBoneMassPound();
            }
            double bodyFat = scaleMeasurement.getBodyFatPct();
            double water = scaleMeasurement.getWaterPct();
            double muscle = scaleMeasurement.getMusclePct();
            int bmrKCal = scaleMeasurement.getBMRKCal();
            int amrKCal = scaleMeasurement.getAMRKCal();

            // Zero is treated as not measured and shown as an empty field, so a later save leaves
            // the water, muscle, bone and body fat columns out of its values.
            etInputWeightWater.setText(water == 0.0 ? "" : decimalFormatForOnePrecision.format(water));
            etInputWeightMuscles.setText(muscle == 0.0 ? "" : decimalFormatForOnePrecision.format(muscle));
            etInputWeightBones.setText(boneMass == 0.0 ? "" : decimalFormatForOnePrecision.format(boneMass));
            etInputWeightBMR.setText(bmrKCal != 0 ? decimalFormatWithoutDecimal.format(bmrKCal) : "");
            etInputWeightAMR.setText(amrKCal != 0 ? decimalFormatWithoutDecimal.format(amrKCal) : "");
            etInputWeightBodyFat.setText(bodyFat != 0.0 ? decimalFormatForOnePrecision.format(bodyFat) : "");
            etInputWeightDate.setText(gewichtMeasurementDate);
            // The time is written without the meridian and the AM or PM part goes into the suffix.
            etInputWeightTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(dateWeightDateTime), getCurrentMeridianInTimeFormat(dateWeightDateTime));
            etInputWeightWeight.setText(ScaleMeasurements.getDisplayWeightValue(this, weight, deviceId));
            etComment.setText(scaleMeasurement.getComment());

            // measurements coming from a device can't be edited
            etInputWeightWeight.setEnabled(scaleMeasurement.getIsAddedManually());
            etInputWeightBodyFat.setEnabled(scaleMeasurement.getIsAddedManually());
            etInputWeightWater.setEnabled(scaleMeasurement.getIsAddedManually());
            etInputWeightMuscles.setEnabled(scaleMeasurement.getIsAddedManually());
            etInputWeightBones.setEnabled(scaleMeasurement.getIsAddedManually());
            etInputWeightBMR.setEnabled(scaleMeasurement.getIsAddedManually());
            etInputWeightAMR.setEnabled(scaleMeasurement.getIsAddedManually());
        }
    }
    // endregion

    //region Async Tasks

    private class GetDataAsync extends AsyncTask<Void, Void, ArrayList<ScaleMeasurement>>
    {

        /**
         * Both reads run off the main thread; medications is replaced here and read only in
         * onPostExecute, which runs afterwards on the main thread.
         */
        @Override
        protected ArrayList<ScaleMeasurement> doInBackground(Void... params)
        {
            //get the medication ref data
            medications = medicationDataHelper.getMedicationData("ScaleMeasurementID", weightMeasurmentId);
            //get the measurement data
            return gewichtDataHelper.getSelectedMeasurement(weightMeasurmentId);
        }

        @Override
        protected void onPostExecute(ArrayList<ScaleMeasurement> result)
        {
            // The medication chips are drawn from the list read above, then getData fills the
            // measurement fields and locks them when the reading came from a device.
            super.onPostExecute(result);
            updateSelectedMedication();
            getData(result);
        }
    }

    private class GetDataMedicationMasterAsync extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            // Reads the taken-medication list for the current user; onPostExecute turns at most
            // three of them into quick-pick rows.
            medicationTakenRefs = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            setOtherMedicationList();
        }
    }

    /**
     * Runs one save (argument true) or one delete (false) off the main thread behind a
     * non-cancelable progress dialog, and hands the same flag to onPostExecute, which completes
     * the model, raises the global flags, calls the listener and closes the screen.
     */
    private class SaveDataAsyncTask extends AsyncTask<Boolean, Void, Boolean>
    {

        // before inserting async task
        @Override
        protected void onPreExecute()
        {
            // The dialog object is reused across runs and shared with GetLatestDataAsync; an
            // exception while showing it is logged so the save still runs.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            try
            {
                show(TAG, progressDialog);
            }
            catch (Exception e)
            {
                log.error(TAG, "SaveDataAsyncTask - PreExecute", e);
                App.error(TAG, "SaveDataAsyncTask - PreExecute", e);
            }

        }

        @Override
        protected Boolean doInBackground(Boolean... voids)
        {

            boolean isSaveOpertion = voids[0];

            if (isSaveOpertion)
            {
                // New entry: the inserted row id replaces weightMeasurmentId, and medication links
                // are written only when it is positive, because each link row is keyed by that id.
                if (!isUpdateRecord)
                {
                    try
                    {
                        weightMeasurmentId = insertOrUpdateRecord(true);
                        if (weightMeasurmentId > 0)
                        {
                            insertMedicationRef();
                        }
                    }
                    catch (ParseException e)
                    {
                        App.error(TAG, "SaveDataAsyncTask", e);
                        log.error(TAG, "SaveDataAsyncTask", e);
                    }
                }
                else if (isUpdateRecord)// update same record
                {
                    try
                    {
                        // Edit: when the update reports a positive id, the old medication links of
                        // the row are deleted and the current chips reinserted, then the previous
                        // weight is looked up for the edited time and row so the model's last
                        // measurement follows the new date; -9999.999f is stored when none is
                        // returned.
                        int updatedId = insertOrUpdateRecord(false);
                        if (updatedId > 0)
                        {
                            gewichtDataHelper.deleteMedicationRef(weightMeasurmentId);
                            insertMedicationRef();
                            ScaleMeasurement lastMeasurementRefs = gewichtDataHelper.getLastMeasure(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateWeightDateTime), weightMeasurmentId);
                            if (lastMeasurementRefs != null)
                            {
                                ScaleMeasurements lastMeasurements = new ScaleMeasurements(lastMeasurementRefs);
                                scaleMeasurements.setLastMeasurement(
                                        Constants.METRIC_FORMAT.equals(
                                                Constants.METRIC) ? lastMeasurements.getWeightKg() : lastMeasurements.getWeightPound());
                            }
                            else
                            {
                                scaleMeasurements.setLastMeasurement(-9999.999f);
                            }
                        }
                    }
                    catch (ParseException e)
                    {
                        App.error(TAG, "UserOperationTask : Update Record", e);
                        log.error("UserOperationTask : Update Record", e);
                    }
                }
            }
            else
            {
                try
                {
                    // Delete: history and medication links are handled only when the row delete
                    // reports a positive count, and any exception is logged so onPostExecute still
                    // runs.
                    int returnDeleteId = gewichtDataHelper.deleteScaleMeasurementRecord(weightMeasurmentId);
                    if (returnDeleteId > 0)
                    {
                        gewichtDataHelper.manageHistory(weightMeasurmentId);
                        gewichtDataHelper.deleteMedicationRef(weightMeasurmentId);
                    }
                }
                catch (Exception e)
                {
                    App.error(TAG, "UserOperationTask : Delete Record " + e);
                    log.error(TAG, "UserOperationTask : Delete Record", e);
                }
            }
            // The operation flag, not a success result, reaches onPostExecute; success of a save
            // is judged there from weightMeasurmentId.
            return isSaveOpertion;
        }

        @Override
        protected void onPostExecute(Boolean isUpdate)
        {
            // The progress dialog is closed first so it never outlives the screen that is about to
            // close.
            if (progressDialog != null && progressDialog.isShowing())
            {
                dismiss(TAG, progressDialog);
            }
            if (isUpdate) // save data
            {
                // A failed insert leaves weightMeasurmentId at 0, so nothing is reported and the
                // screen stays open with its entered values.
                if (weightMeasurmentId > 0)
                {
                    // The model gets the saved date and time in database formats plus the values
                    // not set by insertOrUpdateRecord, parsed from the current field text; empty
                    // fields keep the model's earlier values.
                    scaleMeasurements.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD.format(dateWeightDateTime));
                    scaleMeasurements.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateWeightDateTime));
                    scaleMeasurements.setScaleMeasurementID(weightMeasurmentId);
                    scaleMeasurements.setMedications(medications);
                    scaleMeasurements.setComment(etComment.getValue());
                    scaleMeasurements.setDeviceId(deviceId);

                    // Global flags in Constants are raised before onSave is called, so code
                    // reached from the callback already sees them set.
                    Constants.isBackpressed = true;
                    Constants.isAS87Backpressed = true;
                    Constants.IS_NEW_TASK = true;
                    if (!TextUtils.isEmpty(etInputWeightWater.getValue()))
                        scaleMeasurements.setWaterPct(getParseValue(etInputWeightWater.getValue()));
                    if (!TextUtils.isEmpty(etInputWeightBodyFat.getValue()))
                        scaleMeasurements.setBodyFatPct(getParseValue(etInputWeightBodyFat.getValue()));
                    if (!TextUtils.isEmpty(etInputWeightMuscles.getValue()))
                        scaleMeasurements.setMusclePct(getParseValue(etInputWeightMuscles.getValue()));
                    if (!TextUtils.isEmpty(etInputWeightBones.getValue()))
                        scaleMeasurements.setBoneMassKg(getParseValue(etInputWeightBones.getValue()));
                    if (!TextUtils.isEmpty(etInputWeightBodyFat.getValue()))
                        scaleMeasurements.setBodyFatPct(getParseValue(etInputWeightBodyFat.getValue()));
                    if (!TextUtils.isEmpty(etInputWeightBMR.getValue()))
                    {
                        try
                        {
                            // BMR is recalculated from the weight text instead of read from the
                            // BMR field; the BMR field only decides whether the value is set at
                            // all.
                            scaleMeasurements.setBMRKCal(Utilities.calculateMifflinBMRWithWeightKG(ScaleMeasurements.getDisplayWeightValue(InputWeightFragment.this, etInputWeightWeight.getText().toString(), deviceId).floatValue(), false));
                        }
                        catch (ParseException e)
                        {
                            App.error("SaveDataAsyncTask(BMR) --> On Post Execute", e);
                        }
                    }
                    if (!TextUtils.isEmpty(etInputWeightAMR.getValue()))
                    {
                        try
                        {
                            // AMR is taken from the field text, parsed with the one-decimal format
                            // and truncated by intValue, so "1850" gives 1850 and "1850,7" in a
                            // comma locale gives 1850.
                            scaleMeasurements.setAMRKCal(decimalFormatForOnePrecision.parse(etInputWeightAMR.getValue()).intValue());

                        }
                        catch (ParseException e)
                        {
                            App.error("SaveDataAsyncTask(AMR) --> On Post Execute", e);
                        }
                    }


                    Constants.isGewichtRecordAddedOrUpdated = true;

                    if (updateInterface != null)
                    {
                        // onSave receives true, then true for a new entry or false for an edit,
                        // then false for delete, and the completed model.
                        updateInterface.onSave(true, !isUpdateRecord, false, scaleMeasurements);
                    }

                    // An edit opened from a detail screen closes through removeFrg with 2; every
                    // other save goes back one step with onBackPressed.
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
            else // delete operation
            {

                // The deleted reading is still described to the callback, built from the field
                // text as it stood when the delete was confirmed, with BMR from getBMRKCal.
                scaleMeasurements.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD.format(dateWeightDateTime));
                scaleMeasurements.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateWeightDateTime));
                scaleMeasurements.setScaleMeasurementID(weightMeasurmentId);
                if (!TextUtils.isEmpty(etInputWeightBodyFat.getValue()))
                    scaleMeasurements.setBodyFatPct(getParseValue(etInputWeightBodyFat.getValue()));
                if (!TextUtils.isEmpty(etInputWeightWater.getValue()))
                    scaleMeasurements.setWaterPct(getParseValue(etInputWeightWater.getValue()));
                if (!TextUtils.isEmpty(etInputWeightMuscles.getValue()))
                    scaleMeasurements.setMusclePct(getParseValue(etInputWeightMuscles.getValue()));
                if (!TextUtils.isEmpty(etInputWeightBones.getValue()))
                    scaleMeasurements.setBoneMassKg(getParseValue(etInputWeightBones.getValue()));
                if (!TextUtils.isEmpty(etInputWeightBMR.getValue()))
                {
                    try
                    {
                        scaleMeasurements.setBMRKCal(getBMRKCal());
                    }
                    catch (ParseException e)
                    {
                        App.error("Saved Async Task (BMR) --> Post Execute", e);
                    }
                }
                scaleMeasurements.setMedications(medications);
                scaleMeasurements.setDeviceId(deviceId);
                scaleMeasurements.setComment(etComment.getValue());

                if (!TextUtils.isEmpty(etInputWeightAMR.getValue()))
                {
                    try
                    {
                        scaleMeasurements.setAMRKCal(decimalFormatForOnePrecision.parse(etInputWeightAMR.getValue()).intValue());
                    }
                    catch (ParseException e)
                    {
                        App.error("Saved Async Task (AMR) --> Post Execute", e);
                    }
                }


                Constants.isBackpressed = true;
                Constants.isAS87Backpressed = true;
                Constants.IS_NEW_TASK = true;
                Constants.isGewichtRecordAddedOrUpdated = true;

                if (updateInterface != null)
                {
                    // Reported as a delete: insert false and delete true.
                    updateInterface.onSave(true, false, true, scaleMeasurements);
                }
                // A delete from a detail screen always uses removeFrg, whether or not the screen
                // was opened as an update.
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

    /**
     * Returns BMR for the weight field's value, fed in kilograms: in imperial mode the text is
     * parsed with the display format, divided by 2.205 and formatted back, so "154.3" lb becomes
     * 154.3 / 2.205 ≈ 69.98 rounded to the display format before getDisplayWeightValue parses it;
     * in any other mode the text is passed on as it is. A text that does not parse throws
     * ParseException.
     */
    private int getBMRKCal() throws ParseException
    {
        return Utilities.calculateMifflinBMRWithWeightKG(
                ScaleMeasurements.getDisplayWeightValue(
                        InputWeightFragment.this,
                        Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? ScaleMeasurements.getDisplayWeightValueDecimalFormat(InputWeightFragment.this, deviceId).format(ScaleMeasurements.getDisplayWeightValueDecimalFormat(InputWeightFragment.this, deviceId).parse(etInputWeightWeight.getText().toString()).floatValue() / 2.205f) : etInputWeightWeight.getText().toString(), deviceId)
                        .floatValue(), false);
    }

    /**
     * Parses a one-decimal field for the model: empty text yields 0, and a ParseException is
     * logged and also yields 0, so callers never get an exception.
     */
    private float getParseValue(String value)
    {
        float parsedValue = 0;
        try
        {
            parsedValue = value.length() != 0 ? decimalFormatForOnePrecision.parse(value).floatValue() : 0;
        }
        catch (ParseException e)
        {
            App.error(TAG, "getParseValue", e);
        }

        return parsedValue;
    }


    /**
     * Prefills the weight field for new entries with the newest stored measurement, replacing the
     * default weight while the other fields keep their defaults.
     */
    private class GetLatestDataAsync extends AsyncTask<Void, Void, ArrayList<ScaleMeasurement>>
    {

        @Override
        protected void onPreExecute()
        {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            try
            {
                show(TAG, progressDialog);
            }
            catch (Exception e)
            {
                log.error(TAG, "GetLatestDataAsync - PreExecute", e);
                App.error(TAG, "GetLatestDataAsync - PreExecute", e);
            }
        }

        @Override
        protected ArrayList<ScaleMeasurement> doInBackground(Void... params)
        {
            return gewichtDataHelper.getLatestScaleData();
        }

        @Override
        protected void onPostExecute(ArrayList<ScaleMeasurement> result)
        {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
            {
                dismiss(TAG, progressDialog);
            }
            if (result != null && result.size() > 0)
            {
                // The newest weight is formatted with this fragment's deviceId field, which is 0
                // for a new entry.
                etInputWeightWeight.setText(ScaleMeasurements.getDisplayWeightValue(InputWeightFragment.this, result.get(0).getDisplayWeightValue(), deviceId));
            }
        }

    }
    //endregion

    //region UI Methods
    private void showWeightDialog()
    {
        // Opens the picker at the current weight split into a whole and a decimal wheel: the field
        // text is parsed to a double and turned back into a string, so "72.5" gives 72 and 5 when
        // getSeparatorIndex finds the separator at index 2. If parsing fails the raw trimmed text
        // is split instead, and without a separator both wheels start at 0.
        String strWeight = null;
        try
        {
            strWeight = String.valueOf(ScaleMeasurements.getDisplayWeightValue(InputWeightFragment.this, etInputWeightWeight.getValueTrim(), deviceId).doubleValue());
        }
        catch (ParseException e)
        {
            App.error(TAG, "showWeightDialog", e);
            strWeight = etInputWeightWeight.getValueTrim();
        }
        // Pound ranges are the default; metric mode switches to the kilogram ranges, or to 25
        // through 75 when the weight text is empty.
        int minValuePound = getResources().getInteger(R.integer.numberPicker_minimumValuePound);
        int maxValuePound = getResources().getInteger(R.integer.numberPicker_maximumValuePound);

        int minValuePound2 = getResources().getInteger(R.integer.decimalPicker_minimumValue);
        int maxValuePound2 = getResources().getInteger(R.integer.decimalPicker_maximumValue);

        int tempWeightLbs = 0;
        int tempWeightLbs2 = 0;
        int myCurrentValue = 0;
        int decimalValue = 0;

        if (strWeight != null && strWeight.length() != 0)
        {
            int separatorIndex = getSeparatorIndex(strWeight);
            if (separatorIndex != -1)
            {
                myCurrentValue = Integer.parseInt(strWeight.substring(0, separatorIndex));
                decimalValue = Integer.parseInt(strWeight.substring(separatorIndex + 1));
            }
        }
        else
        {
            myCurrentValue = tempWeightLbs;
            decimalValue = tempWeightLbs2;
        }

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
        {
            if (strWeight != null && strWeight.length() != 0)
            {
                minValuePound = getResources().getInteger(R.integer.numberPicker_minimumValueKG);
                maxValuePound = getResources().getInteger(R.integer.numberPicker_maximumValueKG);
            }
            else
            {
                minValuePound = 25;
                maxValuePound = 75;
            }
        }

        // The picked value is written back into the weight field using the device-dependent weight
        // format, and the update flag is passed along.
        showDialog(minValuePound, maxValuePound, minValuePound2, maxValuePound2, myCurrentValue, decimalValue, etInputWeightWeight, ScaleMeasurements.getDisplayWeightValueDecimalFormat(InputWeightFragment.this, deviceId), isUpdateRecord);
    }

    private void showBodyFatDialog()
    {
        // Same whole and decimal split as the weight picker, with the body fat range and the
        // one-decimal format; an empty field starts both wheels at 0.
        int minValue = getResources().getInteger(R.integer.inputWeightfragment_bodyFat_minValue);
        int maxValue = getResources().getInteger(R.integer.inputWeightfragment_bodyFat_maxValue);

        int minValue2 = getResources().getInteger(R.integer.decimalPicker_minimumValue);
        int maxValue2 = getResources().getInteger(R.integer.decimalPicker_maximumValue);

        int tempBodyFat = 0;
        int tempBodyFat2 = 0;
        int myCurrentBodyFat = 0;
        int decimalBodyFat = 0;

        String strBodyFat = etInputWeightBodyFat.getValueTrim();
        if (strBodyFat.length() != 0)
        {
            int separatorIndex = getSeparatorIndex(strBodyFat);
            if (separatorIndex != -1)
            {
                myCurrentBodyFat = Integer.parseInt(strBodyFat.substring(0, separatorIndex));
                decimalBodyFat = Integer.parseInt(strBodyFat.substring(separatorIndex + 1));
            }
        }
        else
        {
            myCurrentBodyFat = tempBodyFat;
            decimalBodyFat = tempBodyFat2;
        }
        showDialog(minValue, maxValue, minValue2, maxValue2, myCurrentBodyFat, decimalBodyFat, etInputWeightBodyFat, decimalFormatForOnePrecision, isUpdateRecord);
    }

    private void showMuscleDialog()
    {
        // Same split as the body fat picker, applied to the muscle field with the muscle range.
        int minValue = getResources().getInteger(R.integer.inputWeightfragment_muscle_minValue);
        int maxValue = getResources().getInteger(R.integer.inputWeightfragment_muscle_maxValue);

        int minValue2 = getResources().getInteger(R.integer.decimalPicker_minimumValue);
        int maxValue2 = getResources().getInteger(R.integer.decimalPicker_maximumValue);

        int tempBodyFat = 0;
        int tempBodyFat2 = 0;
        int myCurrentBodyFat = 0;
        int decimalBodyFat = 0;

        String strBodyFat = etInputWeightMuscles.getValueTrim();
        if (strBodyFat.length() != 0)
        {
            int separatorIndex = getSeparatorIndex(strBodyFat);
            if (separatorIndex != -1)
            {
                myCurrentBodyFat = Integer.parseInt(strBodyFat.substring(0, separatorIndex));
                decimalBodyFat = Integer.parseInt(strBodyFat.substring(separatorIndex + 1));
            }
        }
        else
        {
            myCurrentBodyFat = tempBodyFat;
            decimalBodyFat = tempBodyFat2;
        }
        showDialog(minValue, maxValue, minValue2, maxValue2, myCurrentBodyFat, decimalBodyFat, etInputWeightMuscles, decimalFormatForOnePrecision, isUpdateRecord);
    }

    private void showWaterDialog()
    {
        // Same split as the body fat picker, applied to the water field with the water range.
        int minValue = getResources().getInteger(R.integer.inputWeightfragment_water_minValue);
        int maxValue = getResources().getInteger(R.integer.inputWeightfragment_water_maxValue);

        int minValue2 = getResources().getInteger(R.integer.decimalPicker_minimumValue);
        int maxValue2 = getResources().getInteger(R.integer.decimalPicker_maximumValue);

        int tempBodyFat = 0;
        int tempBodyFat2 = 0;
        int myCurrentBodyFat = 0;
        int decimalBodyFat = 0;

        String strBodyFat = etInputWeightWater.getValueTrim();
        if (strBodyFat.length() != 0)
        {
            int separatorIndex = getSeparatorIndex(strBodyFat);
            if (separatorIndex != -1)
            {
                myCurrentBodyFat = Integer.parseInt(strBodyFat.substring(0, separatorIndex));
                decimalBodyFat = Integer.parseInt(strBodyFat.substring(separatorIndex + 1));
            }
        }
        else
        {
            myCurrentBodyFat = tempBodyFat;
            decimalBodyFat = tempBodyFat2;
        }
        showDialog(minValue, maxValue, minValue2, maxValue2, myCurrentBodyFat, decimalBodyFat, etInputWeightWater, decimalFormatForOnePrecision, isUpdateRecord);
    }

    private void showBonesDialog()
    {
        // Same split as the other pickers for the bone field; the decimal wheel's minimum is
        // passed as 0 rather than the shared decimalPicker_minimumValue.
        int minValue = getResources().getInteger(R.integer.inputWeightfragment_bone_minValue);
        int maxValue = getResources().getInteger(R.integer.inputWeightfragment_bone_maxValue);

        int maxValue2 = getResources().getInteger(R.integer.decimalPicker_maximumValue);

        int tempBodyFat = 0;
        int tempBodyFat2 = 0;
        int myCurrentBodyFat = 0;
        int decimalBodyFat = 0;


        if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
        {
            minValue = getResources().getInteger(R.integer.inputWeightfragment_bone_minValueIMP);
            maxValue = getResources().getInteger(R.integer.inputWeightfragment_bone_maxValueIMP);
        }

        String strBodyFat = etInputWeightBones.getValueTrim();
        if (strBodyFat.length() != 0)
        {
            int separatorIndex = getSeparatorIndex(strBodyFat);
            if (separatorIndex != -1)
            {
                myCurrentBodyFat = Integer.parseInt(strBodyFat.substring(0, separatorIndex));
                decimalBodyFat = Integer.parseInt(strBodyFat.substring(separatorIndex + 1));
            }
        }
        else
        {
            myCurrentBodyFat = tempBodyFat;
            decimalBodyFat = tempBodyFat2;
        }
        showDialog(minValue, maxValue, 0, maxValue2, myCurrentBodyFat, decimalBodyFat, etInputWeightBones, decimalFormatForOnePrecision, isUpdateRecord);
    }
    //endregion

    // region Listener
    @Override
    public void onClick(View v)
    {
        // Dispatches clicks from this fragment's fields, the medication rows and the activity's
        // toolbar views.
        switch (v.getId())
        {
            case R.id.etInputWeightDate:
                // After a date is chosen, calWeightDateTime is passed to setDateOnView and then
                // re-read into dateWeightDateTime, the instant a save writes.
                showDatePicker(etInputWeightDate, sdfDate, "start", new OnDateSetListener()
                {
                    @Override
                    public void onDateSet(int monthofYear, int dayofYear, int year) {

                        setDateOnView(calWeightDateTime, sdfDate, etInputWeightDate, monthofYear,
                                dayofYear, year);
                        dateWeightDateTime = calWeightDateTime.getTime();
                    }
                });
                break;
            case R.id.etInputWeightTime:
                // True only when the global setting forbids future times, a date is entered and it
                // differs from today's date text; with future times forbidden, yesterday's date
                // gives true and today's date gives false.
                isFutureTimeAllow = !Constants.isAllowFutureTime && !TextUtils.isEmpty(etInputWeightDate.getValue()) && !etInputWeightDate.getValueTrim().equalsIgnoreCase(sdfDate.format(dateToday));
                setTimeFromDialog(etInputWeightTime, true, isFutureTimeAllow, new OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {

                        // The picked hour and minute go into the calendar first; when
                        // setTimeOnView returns true, the calendar's hour and minute are replaced
                        // with the current ones and dateWeightDateTime is re-read again.
                        calWeightDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calWeightDateTime.set(Calendar.MINUTE, minute);
                        dateWeightDateTime = calWeightDateTime.getTime();

                        boolean isTimeSetOnView = setTimeOnView(hourOfDay, minute,
                                etInputWeightTime, true, isFutureTimeAllow);
                        if (isTimeSetOnView) {
                            calToday = App.getCalendar();
                            calWeightDateTime.set(Calendar.HOUR_OF_DAY, calToday.get(Calendar.HOUR_OF_DAY));
                            calWeightDateTime.set(Calendar.MINUTE, calToday.get(Calendar.MINUTE));
                            dateWeightDateTime = calWeightDateTime.getTime();
                        }
                    }
                });
                break;
            case R.id.etInputWeightWeight:
                showWeightDialog();
                // Opening the weight picker also attaches a watcher that recomputes BMR and AMR
                // whenever the weight text changes.
                etInputWeightWeight.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        try
                        {
                            // AMR comes from the first scale user, in the order checked below,
                            // that exists with a positive uuid and activity level; with none it
                            // stays 0 while BMR is still shown.
                            int bMRKCal = getBMRKCal();
                            int aMRKCal = 0;
                            if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0 && Constants.currentBF800User.getActivityLevel() > 0)
                            {
                                aMRKCal = Utilities.calculateAMRPalWithActivityLevel(Constants.currentBF800User.getActivityLevel(), bMRKCal);
                            }
                            else if (Constants.currentBF600User != null && Constants.currentBF600User.getUuid() > 0 && Constants.currentBF600User.getActivityLevel() > 0)
                            {
                                aMRKCal = Utilities.calculateAMRPalWithActivityLevel(Constants.currentBF600User.getActivityLevel(), bMRKCal);
                            }
                            else if (Constants.currentBF850User != null && Constants.currentBF850User.getUuid() > 0 && Constants.currentBF850User.getActivityLevel() > 0)
                            {
                                aMRKCal = Utilities.calculateAMRPalWithActivityLevel(Constants.currentBF850User.getActivityLevel(), bMRKCal);
                            }
                            else if (Constants.currentBF1000User != null && Constants.currentBF1000User.getUuid() > 0 && Constants.currentBF1000User.getActivityLevel() > 0)
                            {
                                aMRKCal = Utilities.calculateAMRPalWithActivityLevel(Constants.currentBF1000User.getActivityLevel(), bMRKCal);
                            }
                            else if (Constants.currentBF950User != null && Constants.currentBF950User.getUuid() > 0 && Constants.currentBF950User.getActivityLevel() > 0)
                            {
                                aMRKCal = Utilities.calculateAMRPalWithActivityLevel(Constants.currentBF950User.getActivityLevel(), bMRKCal);
                            }
                            else if (Constants.currentSRBF1User != null && Constants.currentSRBF1User.getUuid() > 0 && Constants.currentSRBF1User.getActivityLevel() > 0)
                            {
                                aMRKCal = Utilities.calculateAMRPalWithActivityLevel(Constants.currentSRBF1User.getActivityLevel(), bMRKCal);
                            }
                            else if (Constants.currentBF105User != null && Constants.currentBF105User.getUuid() > 0 && Constants.currentBF105User.getActivityLevel() > 0)
                            {
                                aMRKCal = Utilities.calculateAMRPalWithActivityLevel(Constants.currentBF105User.getActivityLevel(), bMRKCal);
                            }
                            etInputWeightBMR.setText(decimalFormatWithoutDecimal.format(bMRKCal));
                            etInputWeightAMR.setText(decimalFormatWithoutDecimal.format(aMRKCal));
                        }
                        catch (ParseException e)
                        {
                            App.error(TAG, "onTextChanged", e);
                            log.error("onTextChanged", e);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                    }
                });

                break;
            case R.id.etInputWeightBodyFat:
                showBodyFatDialog();
                break;
            case R.id.etInputWeightBones:
                showBonesDialog();
                break;
            case R.id.etInputWeightWater:
                showWaterDialog();
                break;
            case R.id.etInputWeightMuscles:
                showMuscleDialog();
                break;
            case R.id.tvMedicationLink:

                // Pushes the medication list; a chosen medication is appended as a chip with its
                // id and the snapshot is refreshed, because onResume rebuilds the chips from
                // medicationsRef when this screen returns.
                activity.pushFrg(MedicationListFragment.getInstance(activity, null, new MedicationListFragment.MedicationListFragmentInterface()
                {
                    @Override
                    public void selectedMedication(Medication medication)
                    {
                        if (medication != null)
                        {
                            spannableETMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                            spannableETMedication.format();
                            updateMedicationRefForResume();
                        }
                    }
                }), null, true);

                break;
            case R.id.tvToolbarRight:
                // save data or update data
                destroyAsync(saveDataAsyncTask);
                if (getActivity() != null && isAdded())
                {
                    saveDataAsyncTask = new SaveDataAsyncTask();
                    saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
                // IS_NEW_TASK is raised on every save click, even when the task was not started.
                Constants.IS_NEW_TASK = true;
                break;
            case R.id.llMedicationOne:
                // Tapping a quick-pick row adds that medication as a chip, using the id stored in
                // the row's text view.
                updateMedicationEditText(tvMedicationOne);
                break;
            case R.id.llMedicationTwo:
                updateMedicationEditText(tvMedicationTwo);
                break;
            case R.id.llMedicationThree:
                updateMedicationEditText(tvMedicationThree);
                break;
            case R.id.btnInputWeightDelete:
                // delete operation
                deleteRecord();
                // UPDATE_GEWICHT_GUAGE is raised as soon as the confirmation dialog opens, before
                // the user answers.
                Constants.UPDATE_GEWICHT_GUAGE = true;
                Constants.IS_NEW_TASK = true;
                break;
            case R.id.ivToolbarBack:
                // The back arrow is shared by the activity's screens, so it acts only while this
                // fragment is the current one.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }
    // endregion

    //region Validations & Operations
    private boolean validationInput()
    {
        try
        {
            if (checkDateTime(simpleDateFormat.parse(etInputWeightDate.getValueTrim()),
                    getDateFromDisplay(etInputWeightTime))) {
                showErrors(getString(R.string.InputDateTime_dialog_MeasurementDateTimeValidation));
                return false;
            }
        }
        catch (ParseException e)
        {
            App.error(e);
        }
        return true;
    }

    private void deleteRecord()
    {
        // Asks for confirmation; only Yes starts SaveDataAsyncTask with false, and No just cancels
        // the dialog, leaving the record untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
        builder.setMessage(R.string.Input_lbl_AlertConfirmMsg).setCancelable(false).setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                destroyAsync(saveDataAsyncTask);
                if (getActivity() != null && isAdded())
                {
                    saveDataAsyncTask = new SaveDataAsyncTask();
                    saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                }
            }
        }).setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder.create();
        show(TAG, alert11);
    }

    private int insertOrUpdateRecord(boolean isInseretOpertion) throws ParseException
    {
        // Builds the measurement row from the field text, writes it and returns the new or updated
        // row id, or 0 when nothing was written or an exception was logged. Advanced scale
        // settings are looked up first because the pregnancy adjustment to BMR below reads them.
        scaleMeasurements.setAdvancedScaleSettings(AdvancedScaleSettingsDataHelper.getAdvancedScaleSettingsEndDateNotNull(String.valueOf(dateWeightDateTime), true));
        ContentValues values = new ContentValues();
        // dateToday is reset to now and becomes GlobalTime, CreatedDate or UpdatedDate;
        // insertMedicationRef later reuses it for its own timestamps.
        dateToday = new Date();
        String strWeightGlobalTime, strCreatedDateTime;
        int insertedId = 0;

        Double water = 0.0;
        Double bodyFat = 0.0;
        Double muscle = 0.0;
        String scaleID = "";
        String updatedScaleID = "";

        try
        {
            // The water, muscle and bone text is held in strWeightGlobalTime, strCreatedDateTime
            // and strBone; empty text gives 0, other text is parsed with the one-decimal format,
            // and a parse failure jumps to the catch so nothing is written.
            strWeightGlobalTime = etInputWeightWater.getText().toString();
            strCreatedDateTime = etInputWeightMuscles.getText().toString();
            String strBone = etInputWeightBones.getText().toString();
            String strBodyFateValue = etInputWeightBodyFat.getText().toString();
            String strWeight = etInputWeightWeight.getText().toString();
            double bmi = 0;

            if (strWeightGlobalTime.length() == 0)
            {
                water = 0.0;
            }
            else
            {
                water = decimalFormatForOnePrecision.parse(strWeightGlobalTime).doubleValue();
            }

            if (strCreatedDateTime.length() == 0)
            {
                muscle = 0.0;
            }
            else
            {
                muscle = decimalFormatForOnePrecision.parse(strCreatedDateTime).doubleValue();
            }

            if (strBodyFateValue.length() == 0)
            {
                bodyFat = 0.0;
            }
            else
            {
                bodyFat = decimalFormatForOnePrecision.parse(strBodyFateValue).doubleValue();
            }

            // Activity level comes from the first scale user, in this order, with a positive uuid,
            // even when its level is 0; it feeds AMR and the ActivityGrade column.
            int activityLevel = 0;

            if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0)
                activityLevel = Constants.currentBF800User.getActivityLevel();
            else if (Constants.currentBF600User != null && Constants.currentBF600User.getUuid() > 0)
                activityLevel = Constants.currentBF600User.getActivityLevel();
            else if (Constants.currentBF850User != null && Constants.currentBF850User.getUuid() > 0)
                activityLevel = Constants.currentBF850User.getActivityLevel();
            else if (Constants.currentBF105User != null && Constants.currentBF105User.getUuid() > 0)
                activityLevel = Constants.currentBF105User.getActivityLevel();
            else if (Constants.currentSRBF1User != null && Constants.currentSRBF1User.getUuid() > 0)
                activityLevel = Constants.currentSRBF1User.getActivityLevel();
            else if (Constants.currentBF950User != null && Constants.currentBF950User.getUuid() > 0)
                activityLevel = Constants.currentBF950User.getActivityLevel();
            else if (Constants.currentBF1000User != null && Constants.currentBF1000User.getUuid() > 0)
                activityLevel = Constants.currentBF1000User.getActivityLevel();

            // BMI is computed from the weight as shown, in the user's unit, through
            // Utilities.getBMI.
            double currentWeightForBMI = ScaleMeasurements.getDisplayWeightValue(this, strWeight, deviceId).doubleValue();
            bmi = com.obbetia.connect.healthmanager.core.util.Utilities.getBMI(this.activity, currentWeightForBMI);
            scaleBMI = bmi;


            if (!isInseretOpertion)
            {
                // Edit: the existing Source is reread and its part from "SCM" onward is kept
                // behind the current app prefix, so a Source ending in "SCM0042" keeps "SCM0042".
                // This local list shadows the scaleMeasurements field. A Source without "SCM"
                // makes substring throw, which the outer catch logs, leaving the return value 0.
                ArrayList<ScaleMeasurement> scaleMeasurements = gewichtDataHelper.getSelectedMeasurement(weightMeasurmentId);
                if (scaleMeasurements.size() > 0 && scaleMeasurements != null)
                {
                    ScaleMeasurement scaleMeasurement = scaleMeasurements.get(0);
                    String scaleSourceValue = scaleMeasurement.getSource();
                    updatedScaleID = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + scaleSourceValue.substring(scaleSourceValue.indexOf("SCM"), scaleSourceValue.length());
                }
            }
            else
            {
                // the highest record number numbers the Source of the new record
                int maxRecordNumber = gewichtDataHelper.getScaleMeasurementMaxValue();
                scaleID = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM" + com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(maxRecordNumber);
            }

            double weightKG, weightLbs;
            // In metric mode the field is in kg: a new entry or changed text is converted to lb
            // with the InputWeight_mWeightPound factor, while unchanged text on an edit reuses the
            // stored kg and lb strings, so the saved pound value is the stored one rather than one
            // derived from the rounded display text. Imperial mode mirrors this with the field in
            // lb.
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
            {
                if (isInseretOpertion || !strWeightKG.equals(strWeight))
                {
                    weightKG = ScaleMeasurements.getDisplayWeightValue(this, strWeight, deviceId).doubleValue();
                    weightLbs = weightKG * Float.parseFloat(getString(R.string.InputWeight_mWeightPound));
                }
                else
                {
                    weightKG = decimalFormatForOnePrecision.parse(strWeightKG).doubleValue();
                    weightLbs = decimalFormatForOnePrecision.parse(strWeightLB).doubleValue();
                }
            }
            else
            {
                if (!isInseretOpertion && strWeightLB.equals(strWeight))
                {
                    weightKG = decimalFormatForOnePrecision.parse(strWeightKG).doubleValue();
                    weightLbs = decimalFormatForOnePrecision.parse(strWeightLB).doubleValue();
                }
                else
                {
                    weightLbs = ScaleMeasurements.getDisplayWeightValue(this, strWeight, deviceId).doubleValue();
                    weightKG = weightLbs / Float.parseFloat(getString(R.string.InputWeight_mWeightPound));
                }
            }

            // The model gets float values made through their string form, while the database
            // values keep the doubles.
            scaleMeasurements.setWeightPound(Float.parseFloat(String.valueOf(weightLbs)));
            scaleMeasurements.setWeightKg(Float.parseFloat(String.valueOf(weightKG)));
            scaleMeasurements.setBMI((float) bmi);

            double boneMassKG = 0.0;
            double boneMassLBs = 0.0;
            // Bone mass is computed only when the field has text; an edit whose text equals
            // strBonemassKG reuses the stored pair, otherwise the field is parsed in the display
            // unit and converted with the same factor as the weight.
            if (strBone.length() != 0)
            {
                if (isInseretOpertion || !strBonemassKG.equals(strBone))
                {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
                    {
                        boneMassKG = decimalFormatForOnePrecision.parse(strBone).doubleValue();
                        double temp = Float.parseFloat(getString(R.string.InputWeight_mWeightPound));
                        boneMassLBs = boneMassKG * temp;
                    }
                    else
                    {
                        boneMassLBs = decimalFormatForOnePrecision.parse(strBone).doubleValue();
                        double temp = Float.parseFloat(getString(R.string.InputWeight_mWeightPound));
                        boneMassKG = boneMassLBs / temp;
                    }
                }
                else
                {
                    boneMassKG = decimalFormatForOnePrecision.parse(strBonemassKG).doubleValue();
                    boneMassLBs = decimalFormatForOnePrecision.parse(strBonemassLB).doubleValue();
                }
            }

            // Date and time use the database formats; GlobalTime is the moment of saving in the
            // UTC format.
            values.put("MeasurementDate", Constants.DATE_FORMAT_YYYYMMDD.format(dateWeightDateTime));
            values.put("MeasurementTime", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateWeightDateTime));
            values.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(dateToday));
            values.put("WeightKg", weightKG);
            values.put("WeightPound", weightLbs);

            // Composition columns are put only when positive, so empty or zero fields do not
            // appear in the written values.
            if (bodyFat > 0)
            {
                values.put("BodyFatPct", bodyFat);
            }
            if (water > 0)
            {
                values.put("WaterPct", water);
            }
            if (muscle > 0)
            {
                values.put("MusclePct", muscle);
            }
            if (boneMassKG > 0)
            {
                values.put("BoneMassKg", boneMassKG);
            }
            if (boneMassLBs > 0)
            {
                values.put("BoneMassPound", boneMassLBs);
            }

            values.put("bmi", bmi);

            // BMR is recalculated from the kilogram weight rather than read from the BMR field; in
            // pregnant mode the trimester value for the week counted from the settings' start date
            // to the measurement is added.
            int bmrKCal = Utilities.calculateMifflinBMRWithWeightKG(weightKG, false);

            //region Add pregnancy trimester growth, if user is pregnant
            if (scaleMeasurements.getAdvancedScaleSettings() != null && Enumeration.UserMode.Pregnant.getUserMode() == scaleMeasurements.getAdvancedScaleSettings().getMode())
            {
                int week = Utilities.getWeekDaysCeil(scaleMeasurements.getAdvancedScaleSettings().getAdvancedScaleSettingsStartDate(), dateWeightDateTime);
                bmrKCal += PregnanciesGoal.getTrimesterValue(week);
            }
            //endregion

            values.put("BMRKCal", bmrKCal);
            // AMR is derived from that BMR and the activity level and written only when positive.
            int amrKCal = Utilities.calculateAMRPalWithActivityLevel(activityLevel, bmrKCal);
            if (amrKCal > 0)
                values.put("AMRKCal", amrKCal);
            values.put("ActivityGrade", (activityLevel));
            values.put("Comment", etComment.getValue());
            values.put("IncludeInGraph", true);
            values.put("Impedance", 0);

            values.put("IsDeleted", false);
            // A new row gets creation time, manual-entry flags, the user and the new Source; an
            // edit gets UpdatedSource, UpdatedDate and IsUpdatedManually instead.
            if (isInseretOpertion)
            {
                values.put("CreatedDate", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(dateToday));
                values.put("IsNewRecord", true);
                values.put("IsAddedManually", true);
                values.put("IsUpdatedManually", false);
                values.put("UserId", Constants.USER_ID);
                values.put("Source", scaleID);
                values.put("Impedance", 0);
            }
            else
            {
                values.put("UpdatedSource", updatedScaleID);
                values.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateToday));
                values.put("IsUpdatedManually", true);
            }
            values.put("DeviceId", deviceId);


            if (isInseretOpertion)
            {
                gewichtDataHelper.insertScaleMeasurementRecord(values);
                // insertScaleMeasurementRecord returns nothing here. The new row id is read from
                // the helper's insertedScaleMeasurementRecord field.
                insertedId = gewichtDataHelper.insertedScaleMeasurementRecord;
                this.insertedId = insertedId;

                if (insertedId > 0)
                    gewichtDataHelper.manageHistory(insertedId);

            }
            else
            {
                // The update path returns the helper's result, and history is recorded for the
                // existing row id only when it is positive.
                insertedId = gewichtDataHelper.updateScaleMeasurementRecord(values, weightMeasurmentId);

                if (insertedId > 0)
                    gewichtDataHelper.manageHistory(weightMeasurmentId);
            }

            // On success the model's measurement time is set for setMeasurementData, and a screen
            // opened from a category also stores it in Constants.categoryDate.
            if (insertedId > 0)
            {
                String measurementTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateWeightDateTime);
                scaleMeasurements.setMeasurementTime(measurementTime);
                if (isFromCategory)
                {
                    Constants.categoryDate = measurementTime;
                }
            }
        }
        catch (Exception e)
        {
            log.error(TAG, "insertOrUpdateRecord", e);
            App.error(TAG, "insertOrUpdateRecord", e);
        }
        // Goal data and the keep-weight check run even after a caught failure, using whatever the
        // model holds at that point.
        sdfTempForDBSave = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        setMeasurementData();

        try
        {
            // The keep-weight check compares the saved kilogram weight with the goal's WeightKG
            // entry; a missing key or a bad number is logged and the dialog is skipped.
            if (scaleMeasurements.getGoalSettings() != null && scaleMeasurements.getGoalSettings().getJsonGoal() != null)
            {
                HMLogger.writeDetailLogs(activity, "Detailed Logs : Weight : InputWeightFragment", "showKeepWeightDialog() : ActualWeight:" + values.getAsFloat("WeightKg") + " GoalWeight:" + (float) Double.parseDouble(scaleMeasurements.getGoalSettings().getJsonGoal().getString("WeightKG")), 1, true);
                showKeepWeightDialog(activity, values.getAsFloat("WeightKg"), (float) Double.parseDouble(scaleMeasurements.getGoalSettings().getJsonGoal().getString("WeightKG")));
            }
        }
        catch (Exception ex)
        {
            App.error(TAG, ex);
        }

        return insertedId;
    }

    /**
     * Collect measurement data
     */
    void setMeasurementData()
    {

        // Fills goal settings, first and last measurement on the model, using the measurement time
        // and ScaleMeasurementID the model holds when this is called.
        if (scaleMeasurements != null)
        {
            scaleMeasurements.setGoalSettings(GoalSettingsDataHelper.getGoalSettingsData(scaleMeasurements.getMeasurementTime(), Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue()));
        }

        /**
         * Collect "first measurement"
         */

        if (scaleMeasurements.isGoalValueAvailable && scaleMeasurements.getGoalSettings() != null && !TextUtils.isEmpty(scaleMeasurements.getGoalSettings().getStartDate()))
        {
            // The first measurement since the goal's start date is read only when a goal value is
            // available and a start date is set; its weight is taken in the user's unit.
            ArrayList<ScaleMeasurement> firstMeasureRefs = gewichtDataHelper.getFirstMeasure(1,
                    scaleMeasurements.getGoalSettings().getStartDate(), scaleMeasurements.getScaleMeasurementID());
            if (firstMeasureRefs != null && firstMeasureRefs.size() > 0)
            {
                scaleMeasurements.setFirstMeasurement(Constants.METRIC_FORMAT.equals(
                        Constants.METRIC) ? firstMeasureRefs.get(0).getWeightKg() : firstMeasureRefs.get(0).getWeightPound());
            }
        }
        /**
         * Collect "last measurement"
         */
        ScaleMeasurement lastMeasurementRef = gewichtDataHelper.getLastMeasure(
                scaleMeasurements.getMeasurementTime(), scaleMeasurements.getScaleMeasurementID());

        // -9999.999f is written as the last measurement when none is returned.
        scaleMeasurements.setLastMeasurement(Constants.METRIC_FORMAT.equals(
                Constants.METRIC) ? (lastMeasurementRef != null ? lastMeasurementRef.getWeightKg() : -9999.999f) : (lastMeasurementRef != null ? lastMeasurementRef.getWeightPound() : -9999.999f));
    }

    private void updateMedicationRefForResume()
    {
        // Snapshots the chips into new Medication objects holding only names and ids; each id text
        // goes through Integer.parseInt, so chip ids must be numeric text.
        medicationsRef = new ArrayList<>();
        for (int i = 0; i < spannableETMedication.txtValues.size(); i++)
        {
            Medication medicationRef = new Medication();
            medicationRef.setMedicationName(spannableETMedication.txtValues.get(i));
            medicationRef.setMedicationId(Integer.parseInt(spannableETMedication.txtIds.get(i)));
            medicationsRef.add(medicationRef);
        }
    }

    private void updateMedicationRef()
    {
        // Rebuilds medications from the chips in order, then passes the list through
        // gewichtDataHelper.setMedicationData and keeps the list it returns; with no chips the
        // list stays empty and the helper is not called.
        medications.clear();
        if (spannableETMedication.txtValues.size() > 0)
        {
            for (int i = 0; i < spannableETMedication.txtValues.size(); i++)
            {
                Medication medicationRef = new Medication();
                medicationRef.setMedicationId(Integer.parseInt(spannableETMedication.txtIds.get(i)));
                medicationRef.setMedicationName(spannableETMedication.txtValues.get(i));
                medications.add(medicationRef);
            }
            medications = gewichtDataHelper.setMedicationData(medications);
        }
    }

    private void updateSelectedMedication()
    {
        // A loaded list replaces the chips and reformats them; an empty or null list clears the
        // field text.
        if (medications != null && medications.size() > 0)
        {
            spannableETMedication.clear();
            for (Medication medication : medications)
            {
                spannableETMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
            }
            spannableETMedication.format();
        }
        else
        {
            spannableETMedication.setText("");
        }
    }


    private void setOtherMedicationList()
    {
        // Up to three taken medications fill the rows in order; rows two and three are hidden
        // first, so with two entries rows one and two show and row three stays hidden.
        if (medicationTakenRefs != null && medicationTakenRefs.size() > 0)
        {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);

            tvMedicationOne.setIdForText(String.valueOf(medicationTakenRefs.get(0).getMedicationId()));
            tvMedicationOne.setText(medicationTakenRefs.get(0).getMedicationName());
            llMedicationOne.setVisibility(View.VISIBLE);
            if (medicationTakenRefs.size() > 1)
            {
                tvMedicationTwo.setIdForText(String.valueOf(medicationTakenRefs.get(1).getMedicationId()));
                tvMedicationTwo.setText(medicationTakenRefs.get(1).getMedicationName());
                llMedicationTwo.setVisibility(View.VISIBLE);
            }
            if (medicationTakenRefs.size() > 2)
            {
                tvMedicationThree.setIdForText(String.valueOf(medicationTakenRefs.get(2).getMedicationId()));
                tvMedicationThree.setText(medicationTakenRefs.get(2).getMedicationName());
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
     * Insert Medication Reference in DB related to ID
     */
    private void insertMedicationRef()
    {
        // Runs only when the chip field has text and holds at least one chip; each chip becomes a
        // row linked to weightMeasurmentId, which must already hold the saved row id. Sources use
        // maxRefNumber plus the index, so with a maximum of 10 three chips get record numbers 10,
        // 11 and 12. History is recorded for each row with a positive id.
        if (!(spannableETMedication.getText().toString().length() == 0) && spannableETMedication.txtValues.size() > 0)
        {
            int maxRefNumber = gewichtDataHelper.getMedicationRefMaxValue();

            String createdDateTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(dateToday);
            String globalDateTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(dateToday);
            updateMedicationRef();

            for (int i = 0; i < medications.size(); i++)
            {
                Medication medicationRefs = medications.get(i);
                ContentValues values = new ContentValues();
                values.put("MedicationId", medicationRefs.getMedicationId());
                values.put("ScaleMeasurementID", weightMeasurmentId);

                String medicationRefSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(maxRefNumber + i);

                values.put("UserId", Constants.USER_ID);
                values.put("Dose", medicationRefs.getDoseValue());
                values.put("DoseUnit", medicationRefs.getDoseUnit());
                values.put("HowOftenTaken", medicationRefs.getHowOftenTaken());
                values.put("CreatedDate", createdDateTime);
                values.put("GlobalTime", globalDateTime);
                values.put("Revision", 0);
                values.put("Source", medicationRefSource);

                int insertedRefId = gewichtDataHelper.insertMedicationRefRecord(values);
                if (insertedRefId > 0)
                {
                    gewichtDataHelper.manageMedicationRefHistory(insertedRefId);
                }
            }
        }

        // The cockpit category is updated whether or not any medication link was written.
        updateCockpitDeviceCategory();

    }

    /**
     * Updates the device class category for the cockpit
     */
    private void updateCockpitDeviceCategory()
    {
        // Marks the scale class in the cockpit, then stores the category configuration; a
        // SQLiteException while storing is logged and the marking stays.
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit(), true);
        try
        {
            DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(activity);
            CockpitFragment.updateOrInsertDeviceClassCategory(deviceClassConfigurationDataHelper, new Gson());
        }
        catch (SQLiteException e)
        {
            App.error(TAG, "updateCockpitDeviceCategory", e);
            log.error("updateCockpitDeviceCategory", e);
        }
    }

    private void updateMedicationEditText(HMTextView tvMedication)
    {
        try
        {
            // Any exception while adding the chip is logged instead of propagating to the click
            // handler.
            spannableETMedication.addTxtValues(tvMedication.getIdForText(), tvMedication.getValue());
            spannableETMedication.format();
        }
        catch (Exception e)
        {
            App.error(TAG, "updateMedicationEditText", e);
            log.error(TAG, "updateMedicationEditText", e);
        }
    }

    private void setDefaultData() throws ParseException
    {

        // The chip field is cleared and made non-focusable and non-clickable, so it cannot be
        // typed into directly.
        spannableETMedication.clear();
        spannableETMedication.setFocusable(false);
        spannableETMedication.setClickable(false);
        etInputWeightDate.setText(sdfDate.format(dateWeightDateTime));
        etInputWeightTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(dateWeightDateTime), getCurrentMeridianInTimeFormat(dateWeightDateTime));
        // Default weight 60.0 kg, multiplied by WEIGHT_FACTOR in imperial mode, is formatted for
        // display, the delete button is hidden, and BMR is computed from that default through
        // getBMRKCal, which throws if the text does not parse.
        double defaultWeight = Float.parseFloat(String.valueOf(60.0));
        defaultWeight = Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? defaultWeight * Constants.WEIGHT_FACTOR : defaultWeight;
        etInputWeightWeight.setText(ScaleMeasurements.getDisplayWeightValue(this, defaultWeight, deviceId));
        rlBtnDelete.setVisibility(View.GONE);
        etInputWeightBMR.setText(decimalFormatWithoutDecimal.format(getBMRKCal()));
    }
    //endregion

    //region MISC
    // region Override Methods
    @Override
    public void onResume()
    {
        super.onResume();

        // The first resume only clears requireToLoadData; later resumes rebuild chips from
        // medicationsRef, reload the quick-pick rows and rewrite date and time from
        // dateWeightDateTime, so returning from another screen shows the stored date and chips.
        if (requireToLoadData) requireToLoadData = false;
        else
        {
            if (medicationsRef != null)
            {
                spannableETMedication.clear();
                for (Medication medication : medicationsRef)
                {
                    spannableETMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                }
            }
            spannableETMedication.format();

            setOtherMedicationList();

            etInputWeightDate.setText(sdfDate.format(dateWeightDateTime));
            etInputWeightTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(dateWeightDateTime), getCurrentMeridianInTimeFormat(dateWeightDateTime));
            // The delete button is visible only when the screen is flagged as an update and holds
            // a positive row id.
            rlBtnDelete.setVisibility(!isUpdateRecord || weightMeasurmentId <= 0 ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The chips are saved on every pause so onResume can rebuild them after another screen has
        // been shown.
        updateMedicationRefForResume();
    }

    private void setSuffix()
    {
        // Weight and bone mass show kg or lb according to METRIC_FORMAT; percentages and kcal use
        // fixed suffixes.
        etInputWeightWeight.setSuffix(getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? R.string.Common_lbl_UnitKg : R.string.Common_lbl_UnitLb));
        etInputWeightBodyFat.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etInputWeightWater.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etInputWeightMuscles.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etInputWeightBones.setSuffix(getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? R.string.Common_lbl_UnitKg : R.string.Common_lbl_UnitLb));
        etInputWeightBMR.setSuffix(getResources().getString(R.string.Common_lbl_UnitKcal));
        etInputWeightAMR.setSuffix(getResources().getString(R.string.Common_lbl_UnitKcal));
    }
    // endregion

    public interface InputWeightUpdateInterface
    {
        /**
         * Called after a save or delete with isSaveOpration always true in this class,
         * isInsertOperation true for a new entry, isDeleteOperation true for a delete, and the
         * filled model.
         */
        void onSave(boolean isSaveOpration, boolean isInsertOperation, boolean isDeleteOperation, ScaleMeasurements scaleMeasurements);
    }
    //endregion

}
