/*
 * Shows a form for adding, editing or deleting one manually entered activity-sensor day record:
 * date, duration, steps, calories, distance, comment and linked medications. The base fragment
 * drives setup: initVariables builds the data helpers, initViews binds the fields, postInitViews
 * sets unit suffixes and defaults, and loadData reads the bundle and loads an existing record when
 * one is being edited. Text watchers keep calories and distance in step with the step count. Save
 * and delete run in a UserOperationTask on the thread pool, which writes through
 * ActivitySensorDataHelper and MedicationDataHelper, then sets global Constants flags, notifies
 * the InputActivityUpdateInterface callback and navigates back. Selected medications live as chips
 * in the spannable edit text; they are copied into medicationsRef on pause or after a pick and
 * rebuilt from it in onResume.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.input.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.AS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.controls.OnAS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.MedicationListFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpannableEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most state is kept in fields that both the UI thread and the background task's doInBackground
 * read and write, so the order of the steps in that task matters.
 */
public class InputActivityFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private static final String TAG = "InputActivityFragment";
    private final Logger log = LoggerFactory.getLogger(InputActivityFragment.class);
    private DashboardActivity activity;
    private ActivitySensorDataHelper activitySensorDataHelper;
    private ASMeasurementDetail asMeasurementDetail;
    private MedicationDataHelper medicationDataHelper;
    private Bundle bndArgs;
    private Calendar dateTimeCalendar;
    /**
     * isUpdateRecord, isAS50Record, isAddedManually and isFromCategory come from the bundle in
     * fetchData, isInKmNotMiles comes from setSuffix, and isFromDetail comes from getInstance and
     * picks the navigation after a save.
     */
    private boolean isUpdateRecord, isAS50Record, isInKmNotMiles, isFromCategory, isAddedManually,isFromDetail;
    /**
     * asMeasurementId starts as the id passed in and is then replaced by the parent id of the
     * loaded or inserted detail. insertedASDetailMeasurementId holds the result of the last
     * insert. mInsertUpdateCounter carries the background result to onPostExecute, where a value
     * above 0 means success.
     */
    private int asMeasurementId, insertedASDetailMeasurementId, mInsertUpdateCounter;

    private HMEditText etMeasurementDate, etSteps, etComment, etNormalDuration, etCalories, etDistance;
    private UserOperationTask userOperationTask;

    private HMSpannableEditText  spannableEditTextMedication;
    /**
     * medications holds the selections that are loaded or saved, medicationsRef is the chip
     * snapshot restored in onResume, and medicationTakenRef feeds the three quick-pick rows.
     */
    private ArrayList<Medication> medications, medicationsRef, medicationTakenRef;
    private LinearLayout llMedicationOne, llMedicationTwo, llMedicationThree;
    private String measurementSource, mDetailsSource;
    private HMTextView tvMedicationOne, tvMedicationTwo, tvMedicationThree, tvMedicationLink;
    private ASMeasurement asMeasurement;
    /**
     * mHr and mMin hold the pieces of the current duration text split at the colon; hour and min
     * hold the zero-padded values returned by the picker.
     */
    private String mHr, mMin, min, hour;

    private InputActivityUpdateInterface updateInterface;
    /**
     * Set to true whenever the steps text changes or defaults are written, and passed to the
     * insert and update helpers as the way calories and distance were set.
     */
    private boolean isCaloriesDistanceChangeBySteps = false;
    /**
     * Re-entry guards for the watchers: each watcher calls setText on its own field, which fires
     * onTextChanged again. Setting the flag first sends that nested call to the else branch, which
     * clears the flag, so the next real edit is processed again.
     */
    boolean isETStepValueChangesDone = false, isETCaloriesValueChangesDone, isETDistanceValueChangesDone;
    private ASMeasurements asMeasurements;
    private RelativeLayout rlBtnDelete;
    private HMButton btnActivityDelete;
    private String mTotalExerciseTime;
    private ProgressDialog progressDialog;
    /**
     * Display values for the minute NumberPicker, filled from getMinutes each time the picker
     * opens.
     */
    private String[] minutes;

    /**
     * Bundle keys read in fetchData; for pref_isFromCategory only the presence of the key counts,
     * not its value.
     */
    private static final String pref_IsUpdatedRecord = "isUpdatedRecord", pref_Id = "id",
            pref_isAS50Record = "isAS50Record", pref_isAddedManually = "isAddedManually",
            pref_isFromCategory = "isFromCategory";

    /**
     * Same as the four-argument factory with isFromDetail set to false, so after a save the screen
     * simply goes back.
     */
    public static InputActivityFragment getInstance(DashboardActivity activity, Bundle args, InputActivityUpdateInterface updateInterface) {
        return getInstance(activity, args, updateInterface, false);
    }

    /**
     * The activity, bundle and callback are stored in fields; initVariables falls back to
     * getArguments() only when bndArgs is null. requireToLoadData set to true makes the first
     * postInitViews write defaults and the first onResume only clear the flag.
     */
    public static InputActivityFragment getInstance(DashboardActivity activity, Bundle args, InputActivityUpdateInterface updateInterface, boolean isFromDetail) {
        InputActivityFragment frg = new InputActivityFragment();
        frg.activity = activity;
        frg.bndArgs = args;
        frg.medicationsRef = new ArrayList<>();
        frg.medications = new ArrayList<>();
        frg.medicationTakenRef = new ArrayList<>();
        frg.updateInterface = updateInterface;
        frg.requireToLoadData = true;
        frg.isFromDetail = isFromDetail;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_input_activity, container, false);
    }

    /**
     * The activity is fetched again on every call. The helpers and flags are rebuilt only on the
     * first load or when medicationDataHelper is null, so a view rebuilt later keeps the record
     * state.
     */
    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();

        if (requireToLoadData || medicationDataHelper == null) {

            if (bndArgs == null)
                bndArgs = getArguments();

            // The flags are reset to false here; fetchData sets them again from the bundle during
            // loadData.
            isAS50Record = false;
            medicationDataHelper = new MedicationDataHelper(activity);
            isUpdateRecord = false;
            progressDialog = new ProgressDialog(activity);
            activitySensorDataHelper = new ActivitySensorDataHelper(activity);
            isFromCategory = false;
            isAddedManually = false;
            minutes = null;
            // A fresh, empty detail object, so that the insert path has an object to fill even
            // when no record was loaded.
            asMeasurementDetail = new ASMeasurementDetail();
        }
    }

    @Override
    public void postInitViews() {
        // setSuffix must run before setDefaultData because it sets isInKmNotMiles, which decides
        // whether the default distance is converted to miles.
        setSuffix();
        if (requireToLoadData)
            setDefaultData();
    }

    @Override
    public void addListeners() {
        etMeasurementDate.setOnClickListener(this);
        etNormalDuration.setOnClickListener(this);
        etSteps.setOnClickListener(this);
        etCalories.setOnClickListener(this);
        etDistance.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        // The toolbar back and right buttons belong to the host activity but are bound to this
        // fragment, so onClick tells them apart by view id.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.tvToolbarRight.setOnClickListener(this);
        btnActivityDelete.setOnClickListener(this);
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
        addTextWatcher();
    }

    @Override
    public void loadData() {
        fetchData();
    }

    @Override
    public void initViews(View view) {
        spannableEditTextMedication = view.findViewById(R.id.etMedication);
        btnActivityDelete = view.findViewById(R.id.btnActivityDelete);
        rlBtnDelete = view.findViewById(R.id.rlBtnDelete);
        tvMedicationOne = view.findViewById(R.id.tvMedicationOne);
        llMedicationOne = view.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = view.findViewById(R.id.llMedicationTwo);
        llMedicationThree = view.findViewById(R.id.llMedicationThree);
        tvMedicationThree = view.findViewById(R.id.tvMedicationThree);
        tvMedicationLink = view.findViewById(R.id.tvMedicationLink);
        etMeasurementDate = view.findViewById(R.id.etDate);
        etNormalDuration = view.findViewById(R.id.etNormalDuration);
        etComment = view.findViewById(R.id.etComment);
        etSteps = view.findViewById(R.id.etSteps);
        etCalories = view.findViewById(R.id.etCalories);
        etDistance = view.findViewById(R.id.etDistance);
    }

    /**
     * Adds the two watchers. Editing steps rewrites distance and calories. Editing calories only
     * reformats the calories value. Distance has no watcher of its own.
     */
    private void addTextWatcher() {

        /*
         * -----------------------------------------------------------------------------------------------------------------------
         * TextWatcher on etSteps Edit Text
         * -----------------------------------------------------------------------------------------------------------------------
         */

        etSteps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Setting the calories guard here makes the etCalories.setText below skip the
                // calories watcher's reformat branch, which then clears the guard.
                isETDistanceValueChangesDone = true;
                isETCaloriesValueChangesDone = true;
                isCaloriesDistanceChangeBySteps = true;

                // An empty field fails this test and falls to the else branch, so clearing the
                // field leaves distance and calories as they were.
                if(!isETStepValueChangesDone && !String.valueOf(s).equals("") && s.length() > 0)
                {

                    // The shown text is first passed through getActualStringForParse with the same
                    // format used to write it. The int cast drops any fraction, so 1234.9 becomes
                    // 1234 steps.
                    int steps = (int) Double.parseDouble(getActualStringForParse(decimalFormatWithoutDecimal,s.toString()));
                    isETStepValueChangesDone = true;

                    // This setText calls onTextChanged again; the guard that was just set sends
                    // that call to the else branch.
                    etSteps.setText(decimalFormatWithoutDecimal.format(steps));
                    // Moves the cursor to the end, because replacing the text would otherwise move
                    // it away from where the user was typing.
                    etSteps.setSelection(etSteps.length());

                    // Distance comes from the step count and the user's stride length in
                    // centimetres. The result is treated as kilometres and converted to miles only
                    // when the unit setting is not metric.
                    double distanceValue = Utilities.getDistanceBasedOnStepsWalked(steps,Constants.currentUserActivitySensorSettings.getStrideWalkCM());
                    etDistance.setText(decimalFormatForOnePrecision.format(!isInKmNotMiles
                            ? Utilities.convertKmToMiles(distanceValue) : distanceValue));
                    etDistance.setSelection(etDistance.length());

                    // Calories come from the step count, and the second argument tells whether the
                    // entered date is the current day.
                    etCalories.setText(decimalFormatWithoutDecimal.format(Utilities.calculateCaloriesFromStep(steps,isMeasurementDateCurrent(etMeasurementDate.getValueTrim()))));
                    etCalories.setSelection(etCalories.length());
                }
                else {
                    isETStepValueChangesDone = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*
         * -----------------------------------------------------------------------------------------------------------------------
         * TextWatcher on etCalories Edit Text
         * -----------------------------------------------------------------------------------------------------------------------
         */

        etCalories.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The calories watcher only normalises what is typed into the no-decimal format;
                // it never changes steps or distance.
                if(!isETCaloriesValueChangesDone && s != null && !String.valueOf(s.toString()).equals("") && s.length() > 0)
                {
                    // The value is parsed as a double and written back with no decimals, so a
                    // typed 250.6 is replaced by the rounded output of
                    // decimalFormatWithoutDecimal.
                    double calories = Double.parseDouble(getActualStringForParse(decimalFormatWithoutDecimal,s.toString()));
                    isETCaloriesValueChangesDone = true;

                    etCalories.setText(decimalFormatWithoutDecimal.format(calories));
                    etCalories.setSelection(etCalories.length());
                }
                else
                {
                    isETCaloriesValueChangesDone = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The first resume only clears requireToLoadData, because loadData has just filled the form.
     * Later resumes, for example after coming back from the medication list, rebuild the chips
     * from the medicationsRef snapshot.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!requireToLoadData) {
            if (medicationsRef != null) {
                spannableEditTextMedication.clear();
                for (Medication p : medicationsRef) {
                    spannableEditTextMedication.addTxtValues(String.valueOf(p.getMedicationId()), p.getMedicationName());
                }
            }
            spannableEditTextMedication.format();
            setOtherMedicationList();
            // The delete button is shown only when an existing record with a positive id is being
            // edited.
            rlBtnDelete.setVisibility(isUpdateRecord && asMeasurementId > 0 ? View.VISIBLE : View.GONE);
        } else {
            requireToLoadData = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // Back is passed to the activity only when this fragment or the overview fragment
                // is the current one.
                if (this.activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || this.activity.isCurrentFragment(TAG)) {
                    this.activity.onBackPressed();
                }
                break;
            case R.id.tvToolbarRight:
                // true asks the task to add or update; deleteRecord starts the same task with
                // false.
                if(isValidate()) {
                    userOperationTask = new UserOperationTask();
                    userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
                break;
            case R.id.btnActivityDelete:
                deleteRecord();
                break;
            case R.id.tvMedicationLink:
                // Opens the medication list. The picked item becomes a chip, and medicationsRef is
                // refreshed at once so that the following onResume rebuilds the chips including
                // the new one.
                activity.pushFrg(MedicationListFragment.getInstance(activity, null, new MedicationListFragment.MedicationListFragmentInterface() {
                    @Override
                    public void selectedMedication(Medication m) {
                        if (m != null) {
                            spannableEditTextMedication.addTxtValues(String.valueOf(m.getMedicationId()), m.getMedicationName());
                            spannableEditTextMedication.format();
                            updateMedicationRefForResume();
                        }
                    }
                }), null, true);
                break;
            case R.id.etDate:
                showDatePicker(etMeasurementDate,sdfDateDisplay,"start");
                break;
            case R.id.etNormalDuration:
                // AS50 records edit the duration in minutes with a number picker; all other
                // records use the hour-and-minute picker.
                if(isAS50Record)
                    showMinutePicker(etNormalDuration);
                else
                    showTimePickerWithoutMeridian();
                break;
            // Each quick-pick row adds its medication, using the id and name stored on its text
            // view, as a chip.
            case R.id.llMedicationOne:
                updateMedicationEditText(tvMedicationOne);
                break;
            case R.id.llMedicationTwo:
                updateMedicationEditText(tvMedicationTwo);
                break;
            case R.id.llMedicationThree:
                updateMedicationEditText(tvMedicationThree);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current chips so that onResume can restore them.
        updateMedicationRefForResume();
    }

    /*
     * -----------------------------------------------------------------------------------------------------------------------
     * Set the Bottom Labels for the Edit Views According to Metric /Imperial format
     * -----------------------------------------------------------------------------------------------------------------------
     */
    private void setSuffix() {

        etCalories.setPrefixSuffix(false, getResources().getString(R.string.Common_lbl_UnitKcal));
        // isInKmNotMiles is true only when the configured format equals the metric constant; it
        // chooses both the distance suffix and the unit conversions.
        isInKmNotMiles = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? true : false;
        etDistance.setPrefixSuffix(false, isInKmNotMiles ? getResources().getString(R.string.Common_lbl_UnitKm) : getResources()
                .getString(R.string.Common_lbl_mileUnit));
        etNormalDuration.setPrefixSuffix(false, getResources().getString(R.string.Common_lbl_SleepUnit));
    }

    /**
     * Defaults for a new entry: today's date, a duration of 00:00, 10000 steps, and the calories
     * and distance computed from those steps. The delete button is hidden. The chip field is made
     * non-focusable and non-clickable, so medications are added only through the link and the
     * quick-pick rows.
     */
    private void setDefaultData() {
        spannableEditTextMedication.clear();
        spannableEditTextMedication.setFocusable(false);
        spannableEditTextMedication.setClickable(false);
        calToday = App.getCalendar();
        etMeasurementDate.setText(sdfDateDisplay.format(calToday.getTime()));
        App.clearCalHourMinSecMills(Calendar.getInstance());

        /*
         * -----------------------------------------------------------------------------------------------------------------------
         * Set Guideline Total Number of Steps (10000) to etSteps
         * -----------------------------------------------------------------------------------------------------------------------
         */


        isCaloriesDistanceChangeBySteps = true;


        etNormalDuration.setText("00:00");
        etSteps.setText(decimalFormatWithoutDecimal.format(10000));

        // The default calories always use true for the current-day argument, since the default
        // date is today.
        etCalories.setText(decimalFormatWithoutDecimal.format(Utilities.calculateCaloriesFromStep(10000, true)));

        double distanceValue = Utilities.getDistanceBasedOnStepsWalked(10000,Constants.currentUserActivitySensorSettings.getStrideWalkCM());
        etDistance.setText(decimalFormatForOnePrecision.format(!isInKmNotMiles
                ? Utilities.convertKmToMiles(distanceValue) : distanceValue));
        rlBtnDelete.setVisibility(View.GONE);
    }

    /**
     * Reads the bundle into the flags, then either loads the existing record or writes defaults.
     * The medication quick-pick rows are loaded for the current user whether or not a bundle was
     * given.
     */
    private void fetchData() {
        if (bndArgs != null) {
            isUpdateRecord = bndArgs.getBoolean(pref_IsUpdatedRecord);
            asMeasurementId = bndArgs.getInt(pref_Id);
            isAS50Record = bndArgs.getBoolean(pref_isAS50Record, false);
            isAddedManually = bndArgs.getBoolean(pref_isAddedManually, false);
            if (bndArgs.containsKey(pref_isFromCategory)) {
                isFromCategory = true;
            }
            App.debug(TAG, "updated records are not null - " + isUpdateRecord);
            // Edit mode needs both the update flag and a positive id; any other combination gives
            // a blank new entry.
            if (isUpdateRecord && asMeasurementId > 0) {
                rlBtnDelete.setVisibility(View.VISIBLE);
                getData();
            } else {
                setDefaultData();
            }
        }
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();
    }

    /**
     * Shows up to three recently taken medications. Rows two and three are hidden first so that a
     * shorter list leaves no stale rows; with two entries, rows one and two show and row three
     * stays hidden. A null or empty list hides all three rows.
     */
    private void setOtherMedicationList() {
        if (medicationTakenRef != null && medicationTakenRef.size() > 0) {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);

            // setIdForText stores the medication id on the view so that updateMedicationEditText
            // can add the chip with its id.
            tvMedicationOne.setIdForText(String.valueOf(medicationTakenRef.get(0).getMedicationId()));
            tvMedicationOne.setText(medicationTakenRef.get(0).getMedicationName());
            llMedicationOne.setVisibility(View.VISIBLE);

            if (medicationTakenRef.size() > 1) {
                tvMedicationTwo.setIdForText(String.valueOf(medicationTakenRef.get(1).getMedicationId()));
                tvMedicationTwo.setText(medicationTakenRef.get(1).getMedicationName());
                llMedicationTwo.setVisibility(View.VISIBLE);
            }

            if (medicationTakenRef.size() > 2) {
                tvMedicationThree.setIdForText(String.valueOf(medicationTakenRef.get(2).getMedicationId()));
                tvMedicationThree.setText(medicationTakenRef.get(2).getMedicationName());
                llMedicationThree.setVisibility(View.VISIBLE);
            }
        } else {
            llMedicationOne.setVisibility(View.GONE);
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the chips with the loaded medications; with none, the field text is emptied
     * instead.
     */
    private void updateSelectedMedication() {
        if (medications != null && medications.size() > 0) {
            spannableEditTextMedication.clear();
            for (Medication p : medications) {
                spannableEditTextMedication.addTxtValues(String.valueOf(p.getMedicationId()), p.getMedicationName());
            }
            spannableEditTextMedication.format();
        } else {
            spannableEditTextMedication.setText("");
        }
    }

    /**
     * Loads the detail by measurement id and fills every field from it. Any exception is logged
     * and the form keeps whatever was filled before the failure.
     */
    private void getData() {
        try {
            asMeasurementDetail = activitySensorDataHelper.selectASMeasurementDetailByMeasurementId(asMeasurementId);
            if (asMeasurementDetail != null) {
                // Medications are linked to the detail row through its ASMeasurementDetailID, not
                // through the parent measurement id.
                medications = medicationDataHelper.getMedicationData("ASMeasurementDetailID", asMeasurementDetail.getASMeasurementDetailId());
                updateSelectedMedication();
                try {
                    // The stored date is parsed with DATE_FORMAT_YYYYMMDD_HHMMSS and shown in the
                    // display format; if parsing fails, today's date is shown instead.
                    etMeasurementDate.setText(sdfDateDisplay.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(asMeasurementDetail.getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                    etMeasurementDate.setText(sdfDateDisplay.format(todayDateTime));
                }
                // The parent id and both source strings are kept here, because deleteASMeasurement
                // needs them and takes them only from these fields.
                asMeasurementId = asMeasurementDetail.getASMeasurementID();
                measurementSource = asMeasurementDetail.getASMeasurementSource();
                mDetailsSource = asMeasurementDetail.getSource();
                // The duration is stored in seconds and is divided by 60 before formatting; 5400
                // seconds is passed as 90 minutes. Saving reverses this by multiplying the minutes
                // by 60.
                etNormalDuration.setText(Utilities.convertMinutesIntoTime(asMeasurementDetail.getNormalDuration() / 60, true));
                etSteps.setText(decimalFormatWithoutDecimal.format(asMeasurementDetail.getStepWalked()));
                etComment.setText(asMeasurementDetail.getComment());
                // Daily consumption is stored in a scale 1000 times smaller than the kcal shown; a
                // stored 0.35 is displayed as 350.
                etCalories.setText(decimalFormatWithoutDecimal.format(asMeasurementDetail.getASMeasurementDailyCalConsumption() * 1000.0));
                // Distance is read from the stored km or miles column that matches the unit
                // setting, so no conversion is needed here.
                etDistance.setText(decimalFormatForOnePrecision.format(isInKmNotMiles ? asMeasurementDetail.getASMeasurementTotalNormalDistanceKm()
                        : asMeasurementDetail.getASMeasurementTotalNormalDistanceMiles()));
                disableTextFields(asMeasurementDetail.getDeviceId());
            }
        } catch (Exception e) {
            App.error(TAG, "getMeasurementDetails()", e);
            log.error(TAG + " --> getMeasurementDetails() - ", e);
        }
    }

    /**
     * Records with a positive device id get duration, steps, calories and distance locked; date,
     * comment and medications stay editable. Nothing in this class enables these fields again.
     */
    private void disableTextFields(int deviceId){
        if(deviceId > 0){
            etNormalDuration.setEnabled(false);
            etSteps.setEnabled(false);
            etCalories.setEnabled(false);
            etDistance.setEnabled(false);
        }
    }

    /**
     * Adds the row's medication as a chip; a failure is only logged.
     */
    private void updateMedicationEditText(final HMTextView tvMedication) {
        try {
            spannableEditTextMedication.addTxtValues(tvMedication.getIdForText(), tvMedication.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            App.error(TAG, "updateMedicationEditText", e);
        }
    }


    @Override
    public void onDestroyView() {
        // Ends the running save or delete task through destroyAsync before the view is torn down.
        destroyAsync(userOperationTask);
        super.onDestroyView();
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled from outside; Yes starts the task
     * with false, which means delete.
     */
    private void deleteRecord() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
        builder.setMessage(R.string.Input_lbl_AlertConfirmMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        userOperationTask = new UserOperationTask();
                        userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }
                })
                .setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        show(TAG, builder.create());
    }

    /**
     * Splits the current "HH:MM" text at the first colon into hour and minute strings for the
     * picker; an empty field passes "0" and "0". The text is expected to contain a colon, as the
     * "00:00" default and the picker output both do.
     */
    private void showTimePickerWithoutMeridian() {
        Bundle bndArgs = new Bundle();

        String time = etNormalDuration.getText().toString();

        String hour, minute;
        if(!time.isEmpty()){
            hour = time.substring(0, time.indexOf(":"));
            mHr = hour;
            log.debug(TAG + " mHr", mHr);
            App.debug("mHr", mHr);
            minute = time.substring(time.indexOf(":") + 1);
            mMin = minute;
            log.debug(TAG + " mMin", mMin);
            App.debug("mMin", mMin);
            bndArgs.putString("Hour", hour);
            bndArgs.putString("Minute", minute);
        }else{
            bndArgs.putString("Hour", "0");
            bndArgs.putString("Minute", "0");
        }

        DialogFragment fragment = AS80NormalDurationTimePicker.getInstance(activity, new OnAS80NormalDurationTimePicker() {
            @Override
            public void onTimeSet(int hour, int minute, boolean isAM) {
                // Values under two digits are zero-padded: hour 7 and minute 5 become "07:05". A
                // value with two or more digits is kept as it is.
                InputActivityFragment.this.hour = "" + hour;
                min = "" + minute;
                if (InputActivityFragment.this.hour.length() != 2)
                    InputActivityFragment.this.hour = "0" + InputActivityFragment.this.hour;
                if (min.length() != 2)
                    min = "0" + minute;
                etNormalDuration.setText(InputActivityFragment.this.hour + ":" + min);
            }
        });

        fragment.setArguments(bndArgs);
        show(TAG, fragment, activity.getFragmentManager(), "timePicker");
    }


    /**
     * Reads the current text with the "hh:mm" pattern and uses its minute as the picker's start
     * value. A text that fails to parse is logged and no dialog is shown.
     */
    private void showMinutePicker(final EditText edTxt) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
        Date d;
        try {
            d = sdf.parse(edTxt.getText().toString());
            dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTime(d);
            final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.number_picker_dialog);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button set = dialog.findViewById(R.id.buttonSet);
            Button cancel = dialog.findViewById(R.id.buttonCancel);
            NumberPicker nmber = dialog.findViewById(R.id.number_picker);
            // The picker runs from 1 to 60 and shows the strings from getMinutes, so picker value
            // v maps to minutes[v - 1].
            nmber.setMaxValue(60);
            nmber.setMinValue(1);
            nmber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            nmber.setWrapSelectorWheel(false);
            nmber.setValue(dateTimeCalendar.get(Calendar.MINUTE));

            minutes = getMinutes();
            nmber.setDisplayedValues(minutes);
            set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chosen 60 is written as "01:00"; any other choice n is written as "00:"
                    // followed by the displayed string, for example "00:45".
                    if (Integer.parseInt(minutes[nmber.getValue()-1]) != 60) {
                        edTxt.setText("00:" + minutes[nmber.getValue()-1]);
                        if (edTxt.getId() == R.id.etNormalDuration) {
                            mTotalExerciseTime = edTxt.getText().toString();
                        }
                    } else {
                        edTxt.setText("01:00");
                        if (edTxt.getId() == R.id.etNormalDuration) {
                            mTotalExerciseTime = edTxt.getText().toString();
                        }
                    }
                    dismiss(TAG,dialog);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(TAG,dialog);
                }
            });
            show(TAG, dialog);

        } catch (ParseException e) {
            App.error(TAG, "showMinutePicker", e);
            log.error("showMinutePicker", e);
        }
    }

    /**
     * Rebuilds the snapshot from the chip field's two parallel lists, taking names from txtValues
     * and ids from txtIds at the same index. Each id string must parse as an int.
     */
    private void updateMedicationRefForResume() {
        medicationsRef = new ArrayList<>();
        for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
            Medication m = new Medication();
            m.setMedicationName(spannableEditTextMedication.txtValues.get(i));
            m.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
            medicationsRef.add(m);
        }
    }

    /**
     * Runs on the worker thread after a successful insert or update. When chips exist, it writes
     * one medication reference row per chip, then builds the ASMeasurements wrapper that
     * onPostExecute passes to the callback, and finally refreshes the cockpit device category.
     */
    private void insertMedicationRef() {
        if (spannableEditTextMedication.getText().toString().length() != 0 && spannableEditTextMedication.txtValues.size() > 0) {
            Date dt = new Date();
            // The current maximum reference number is the base for this batch's source strings.
            int counter = activitySensorDataHelper.getMedicationRefMaxValue();
            // Both timestamps are formatted from the same Date, so the local and UTC columns
            // describe the same instant.
            String currentTimeString = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(dt);
            String UTCTimeString = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(dt);

            // Refreshes medications from the chips before the loop, so the rows written match what
            // is on screen.
            updateMedicationRef();

            for (int i = 0; i < medications.size(); i++) {
                Medication m = medications.get(i);
                ContentValues cv = new ContentValues();
                cv.put("MedicationId", m.getMedicationId());
                cv.put("ASMeasurementDetailID", asMeasurementDetail.getASMeasurementDetailId());

                // Adding the loop index gives each row in the batch its own record number: with
                // counter 41, the first two rows use getRecordNumber(41) and getRecordNumber(42).
                String SOURCE = Constants.APP_TYPE_AND_VERSION
                        + Constants.APP_DEVICE_ID + "MMR"
                        + Utilities.getRecordNumber(counter + i);

                cv.put("UserId", Constants.USER_ID);
                cv.put("Dose", m.getDoseValue());
                cv.put("DoseUnit", m.getDoseUnit());
                cv.put("HowOftenTaken", m.getHowOftenTaken());
                cv.put("CreatedDate", currentTimeString);
                cv.put("GlobalTime", UTCTimeString);
                cv.put("Revision", 0);
                cv.put("Source", SOURCE);

                int medicationMesurementId = activitySensorDataHelper.insertMedicationRefRecord(cv);
                // A history entry is written only when the insert returned a positive row id.
                if (medicationMesurementId > 0)
                    activitySensorDataHelper.manageMedicationRefHistory(medicationMesurementId);

            }
        }
        // asMeasurement is set only on a successful insert or update. Goal settings for the
        // measurement date and the medications read back from the database are attached to the
        // wrapper.
        if (asMeasurement != null) {
            asMeasurements = new ASMeasurements(asMeasurement);
            asMeasurements.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(asMeasurements.getMeasurementDate(), Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), false));
            asMeasurements.setMedications(medicationDataHelper.getMedicationData("ASMeasurementDetailID", asMeasurementDetail.getASMeasurementDetailId()));
        }
        updateCockpitDeviceCategory();

    }

    /**
     * Marks the activity sensor class as used in the cockpit and stores the class configuration; a
     * SQLiteException is logged and does not stop the save.
     */
    private void updateCockpitDeviceCategory() {
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit(), true);
        try {
            CockpitFragment.updateOrInsertDeviceClassCategory(new DeviceClassConfigurationDataHelper(activity), new Gson());
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitDeviceCategory", e);
            log.error("updateCockpitDeviceCategory", e);
        }
    }

    /**
     * Rebuilds medications from the chips. The list returned by setMedicationData replaces it and
     * provides the dose, unit and how-often values that insertMedicationRef writes.
     */
    private void updateMedicationRef() {
        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
                Medication m = new Medication();
                m.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
                m.setMedicationName(spannableEditTextMedication.txtValues.get(i));
                medications.add(m);

            }
            medications = activitySensorDataHelper.setMedicationData(medications);
        }
    }

    /**
     * Builds a new detail from the form and inserts it. On success it keeps the new detail id and
     * the helper's updated parent measurement, scaled for display. It returns
     * insertedASDetailMeasurementId, and any exception is logged.
     */
    private int insertASMeasurement() {
        Date d;
        try {
            d = sdfDateDisplay.parse(etMeasurementDate.getText().toString());
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // The date is cut to midnight, so a non-AS50 manual record always has a time of
            // 00:00:00 on its day.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            Date dt = c.getTime();

            asMeasurementDetail.setUserId(Constants.USER_ID);
            asMeasurementDetail.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dt));
            asMeasurementDetail.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dt));
            // The duration text is turned into minutes and stored as seconds; 90 minutes are
            // stored as 5400.
            asMeasurementDetail.setNormalDuration(Utilities.convertTimeIntoMinutes(etNormalDuration.getValue()) * 60);
            asMeasurementDetail.setStepWalked((int) Double.parseDouble(getActualStringForParse(decimalFormatWithoutDecimal, etSteps.getValueTrim())));
            asMeasurementDetail.setComment(etComment.getText().toString());
            asMeasurementDetail.setIncludeInGraph(true);
            asMeasurementDetail.setIsAddedManually(true);
            asMeasurementDetail.setIsUpdatedManually(true);
            // Device id 0 marks a manual record, so getData does not lock its fields when it is
            // edited later.
            asMeasurementDetail.setDeviceId(0);
            asMeasurementDetail.setIsDeleted(false);

            // AS50 records keep the chosen date but take the current hour and minute, and get the
            // AS50 device id.
            if (isAS50Record) {
                calToday = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, calToday.get(Calendar.HOUR_OF_DAY));
                c.set(Calendar.MINUTE, calToday.get(Calendar.MINUTE));
                dt = c.getTime();
                asMeasurementDetail.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dt));
                asMeasurementDetail.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.AS50.getValue());
            }

            // An empty distance or calories field is sent as 0; otherwise the text is parsed with
            // the same format used to display it.
            insertedASDetailMeasurementId = activitySensorDataHelper.insertASMeasurementDetailManually(asMeasurementDetail, isCaloriesDistanceChangeBySteps, TextUtils.isEmpty(etDistance.getValueTrim()) ? 0 : Double
                    .parseDouble(getActualStringForParse(decimalFormatForOnePrecision, etDistance.getValueTrim())), isInKmNotMiles,
                    TextUtils.isEmpty(etCalories.getValueTrim()) ? 0 : Double.parseDouble(getActualStringForParse(decimalFormatWithoutDecimal, etCalories.getValueTrim())), isAS50Record);

            log.debug(TAG, "InsertedId : " + insertedASDetailMeasurementId);
            App.debug(TAG, "InsertedId : " + insertedASDetailMeasurementId);

            if (insertedASDetailMeasurementId > 0) {
                asMeasurementDetail.setASMeasurementDetailId(insertedASDetailMeasurementId);
                asMeasurement = activitySensorDataHelper.updatedASMeasurement;
                // Multiplying by 1000 brings the helper's value to the kcal scale used on screen,
                // matching the scaling in getData.
                asMeasurement.setDailyCalConsumption(asMeasurement.getDailyCalConsumption() * 1000.0);
                asMeasurement.setComment(etComment.getText().toString());
                if (isFromCategory) {
                    // When the form was opened from a category, the saved date is stored globally
                    // as a plain yyyy-MM-dd-style day string.
                    Constants.categoryDate = Constants.DATE_FORMAT_YYYYMMDD.format(dt);
                }
            }

        } catch (Exception e) {
            App.error(TAG, "insertASMeasurement", e);
            log.error(TAG + " -- insertASMeasurement --> " + e.getMessage());
        }
        return insertedASDetailMeasurementId;
    }

    /**
     * Only non-AS50 records are checked: a missing date and a step count of 0 each add their label
     * to the message. For example, an empty date with 0 steps lists both labels under the
     * required-field heading. AS50 records always pass.
     */
    private boolean isValidate() {
        boolean status = true;
        String msg = "";

        int measurementDate = etMeasurementDate.getText().length();
        int nmrSteps = etSteps.getText().length() > 0 ? (int) Double.parseDouble(getActualStringForParse(decimalFormatWithoutDecimal, etSteps.getValueTrim())) : 0;
        String normalDuration = etNormalDuration.getText().toString();

        if (!isAS50Record) {
            if (measurementDate == 0) {
                msg = getString(R.string.Common_lbl_Date) + "\n";
                status = false;
            }
            if (nmrSteps == 0) {
                msg += getString(R.string.InputActivity_lbl_NormalSteps) + "\n";
                status = false;
            }
        }

        if (!status) {
            showErrors(getString(R.string.Common_lbl_ValidationRequiredField) + "\n" + msg);
        }

        return status;
    }

    /**
     * Fills the ids and both source strings from the values kept by getData and deletes through
     * the helper; errors are logged only.
     */
    public void deleteASMeasurement(int ASMeasurementDetailId) {
        try {
            asMeasurementDetail.setASMeasurementDetailId(ASMeasurementDetailId);
            asMeasurementDetail.setASMeasurementID(asMeasurementId);
            asMeasurementDetail.setSource(mDetailsSource);
            asMeasurementDetail.setASMeasurementSource(measurementSource);
            activitySensorDataHelper.deleteASMeasurementDetail(asMeasurementDetail);
        } catch (Exception e) {
            App.error(TAG, "deleteASMeasurement", e);
            log.error(TAG + " -- deleteMeasurement --> " + e.getMessage());
        }
    }

    /**
     * Reads the detail from the database again, applies the form values, raises the revision by 1
     * and sends the update. The helper is told whether the date changed by comparing the old
     * stored date with the new one. The method returns the helper's count, which stays 0 when the
     * detail is missing or an exception occurs.
     */
    private int updateASMeasurement() {
        int counter = 0;
        try {
            asMeasurementDetail = activitySensorDataHelper.selectASMeasurementDetailByMeasurementId(asMeasurementId);
            if (asMeasurementDetail != null) {
                String prevSysDate = asMeasurementDetail.getMeasurementDate();

                Date updateDate = sdfDateDisplay.parse(etMeasurementDate.getValueTrim());
                Calendar c = App.getCalendar();
                c.setTime(updateDate);
                c = App.clearTime(c);
                Date dt = c.getTime();

                asMeasurementDetail.setNormalDuration(Utilities.convertTimeIntoMinutes(etNormalDuration.getValue()) * 60);
                asMeasurementDetail.setStepWalked((int) Double.parseDouble(getActualStringForParse(decimalFormatWithoutDecimal, etSteps.getValueTrim())));
                asMeasurementDetail.setComment(etComment.getText().toString());
                asMeasurementDetail.setUserId(Constants.USER_ID);
                // Both date fields are blanked and then set in both branches below, so every
                // update path writes a new date.
                asMeasurementDetail.setMeasurementDate("");
                asMeasurementDetail.setMeasurementTime("");
                // revision increased because of update record
                asMeasurementDetail.setRevision(asMeasurementDetail.getRevision() + 1);
                asMeasurementDetail.setASMeasurementID(asMeasurementId);

                String sysMeasurementDate;
                // As on insert, AS50 records take the current hour and minute; other records stay
                // at midnight on the chosen day.
                if (isAS50Record) {
                    calToday = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, calToday.get(Calendar.HOUR_OF_DAY));
                    c.set(Calendar.MINUTE, calToday.get(Calendar.MINUTE));
                    dt = c.getTime();

                    sysMeasurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dt);
                    asMeasurementDetail.setMeasurementTime(sysMeasurementDate);
                    asMeasurementDetail.setMeasurementDate(sysMeasurementDate);
                } else {
                    sysMeasurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dt);
                    asMeasurementDetail.setMeasurementTime(sysMeasurementDate);
                    asMeasurementDetail.setMeasurementDate(sysMeasurementDate);
                }

                counter = activitySensorDataHelper.updateASMeasurementDetailManually(asMeasurementDetail, isCaloriesDistanceChangeBySteps, TextUtils.isEmpty(etDistance.getValueTrim()) ? 0 : Double
                        .parseDouble(getActualStringForParse(decimalFormatForOnePrecision, etDistance.getValueTrim())), isInKmNotMiles,
                        TextUtils.isEmpty(etCalories.getValueTrim()) ? 0 : Double.parseDouble(getActualStringForParse(decimalFormatWithoutDecimal, etCalories.getValueTrim())), isDateMeasurementModified(prevSysDate, sysMeasurementDate));
                log.debug(TAG, "Counter : " + counter);
                App.debug(TAG, "Counter : "+ counter);
                if (counter > 0) {
                    asMeasurement = activitySensorDataHelper.updatedASMeasurement;
                    asMeasurement.setDailyCalConsumption(asMeasurement.getDailyCalConsumption() * 1000.0);
                    if (isFromCategory) {
                        Constants.categoryDate = Constants.DATE_FORMAT_YYYYMMDD.format(dt);
                    }
                }
            }
        } catch (Exception e) {
            App.error(TAG + " -- updateASMeasurement --> " + e.getMessage());
            log.error(TAG + " -- updateASMeasurement --> " + e.getMessage());
        }
        return counter;
    }

    /**
     * The single Boolean parameter is true for add or update and false for delete; onPostExecute
     * receives the same value.
     */
    private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // initVariables normally creates the dialog; this creates one only if it is still
            // missing.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            show(TAG,progressDialog);
        }

        @Override
        protected Boolean doInBackground(Boolean[] params) {
            Boolean isAddOrUpdate = params[0];
            if (isAddOrUpdate) {
                if (!isUpdateRecord) {
                    try {
                        mInsertUpdateCounter = insertASMeasurement();
                        if (mInsertUpdateCounter > 0) {
                            // After an insert, the parent id assigned to the new detail is kept
                            // for later use by the callback and by delete.
                            asMeasurementId = asMeasurementDetail.getASMeasurementID();
                            insertMedicationRef();
                        }
                    } catch (Exception e) {
                        log.error(TAG, "UserOperationTask : Insert Record", e);
                        App.error("UserOperationTask : Insert Record", e);
                    }
                } else {
                    try {
                        mInsertUpdateCounter = updateASMeasurement();
                        if (mInsertUpdateCounter > 0) {
                            // Existing medication references for the detail are removed before the
                            // current chips are inserted again, so chips removed by the user are
                            // not kept.
                            activitySensorDataHelper.deleteMedicationRef(asMeasurementDetail.getASMeasurementDetailId());
                            insertMedicationRef();
                        }
                    } catch (Exception e) {
                        App.error(TAG, "UserOperationTask : Update Record", e);
                        log.error("UserOperationTask : Update Record", e);
                    }
                }
            } else {
                try {
                    // The detail is deleted first, then its medication references, both by the
                    // detail id loaded in getData.
                    deleteASMeasurement(asMeasurementDetail.getASMeasurementDetailId());
                    activitySensorDataHelper.deleteMedicationRef(asMeasurementDetail.getASMeasurementDetailId());
                } catch (Exception e) {
                    App.error(TAG, "UserOperationTask : Delete Record " + e);
                    log.error(TAG , "UserOperationTask : Delete Record", e);

                }
            }
            return isAddOrUpdate;
        }

        @Override
        protected void onPostExecute(Boolean isAddOrUpdate) {
            // The progress dialog is dismissed before any navigation or error dialog.
            if (progressDialog.isShowing())
                dismiss(TAG,progressDialog);
            if(isAddOrUpdate) {
                // On success, global flags tell other screens to refresh, the callback receives
                // the wrapper with the saved detail, and the screen closes.
                if (mInsertUpdateCounter > 0) {
                    asMeasurementDetail.setASMeasurementID(asMeasurementId);
                    Constants.isBackpressed = true;
                    Constants.isAS87Backpressed = true;
                    Constants.isActivityRecordAddedOrUpdated = true;
                    if (updateInterface != null) {
                        asMeasurements.setASMeasurementDetail(asMeasurementDetail);
                        updateInterface.isSave(true, !isUpdateRecord, false,asMeasurements);
                    }
                    // An edited record opened from a detail view closes through removeFrg; every
                    // other successful save goes back once.
                    if(isUpdateRecord && isFromDetail){
                        activity.removeFrg(activity,2);
                    }else{
                        activity.onBackPressed();
                    }
                } else {
                    // A result of 0 from insert or update is shown as the duplicate-records
                    // message.
                    showErrors(getString(R.string.Input_lbl_DuplicateRecords));
                }
            }else{
                // The delete path always reports success to the callback, with a null wrapper and
                // isDelete set to true, even if the background delete logged an error.
                asMeasurementDetail.setASMeasurementID(asMeasurementId);
                Constants.isBackpressed = true;
                Constants.isAS87Backpressed = true;
                Constants.isActivityRecordAddedOrUpdated = true;
                if (updateInterface != null) {
                    updateInterface.isSave(true, false, true, null);
                }
                if(isFromDetail){
                    activity.removeFrg(activity,2);
                }else{
                    activity.onBackPressed();
                }
            }
        }
    }

    /**
     * Callback to the opener: isSave is true for both saves and deletes, isSaveAndContinue is true
     * only for a newly inserted record, and isDelete marks a delete.
     */
    public interface InputActivityUpdateInterface {
        void isSave(boolean isSave, boolean isSaveAndContinue, boolean isDelete, ASMeasurements aSMeasurements);
    }
}
