/*
 * Lets the user create, edit or delete one ECG measurement, made up of date, time, pulse,
 * duration, comment, six on/off markers and linked medications. getInstance stores the host
 * activity, argument bundle and callback on a new fragment. The inherited lifecycle hooks then
 * bind views, build formatters and data helpers, register one click handler, and call fetchData,
 * which loads an existing row through getData or fills in defaults. Saving or deleting runs
 * SaveDataAsyncTask off the main thread. It writes the measurement row, rewrites its medication
 * references, then builds an ECGMeasurement for the callback, raises flags in Constants and
 * navigates back. Marker booleans, the medication lists and the parsed measurement date are fields
 * shared by the click handler, the save routines and onResume.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.input.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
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
 * One onClick serves every registered view, including the toolbar views owned by the host
 * activity, and dispatches on the view id.
 */
public class InputECGFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    //region DECLARATION

    private final static String TAG = "InputECGFragment";
    private final Logger log = LoggerFactory.getLogger(InputECGFragment.class);

    /**
     * Assigned by the factory and again from getActivity() in initVariables on every pass, so
     * handlers always use the current host.
     */
    private DashboardActivity activity;
    private HMEditText etInputECGDate, etInputECGPulse, etInputECGTime, etInputECGDuration;
    private HMTextView tvMedicationLink, tvMedicationOne, tvMedicationTwo, tvMedicationThree;
    private HMEditText etComment;
    private LinearLayout llMedicationOne, llMedicationTwo, llMedicationThree;
    private HMSpannableEditText spannableEditTextMedication;
    private HMButton btnInputECGDelete;
    private RelativeLayout rlBtnDelete;
    private Bundle bndArgs;

    // Declare ECG markers
    private ImageView ivECGoK, ivECGSlow, ivECGFast, ivECGPause, ivECGRhythm,ivECGAfib;

    /**
     * Marker states, stored as 1/0 ints in the row. OK clears the other five when switched on,
     * slow and fast exclude each other, and rhythm and afib exclude each other; pause is cleared
     * only by OK.
     */
    private boolean isSlowActive, isFastAcive, isPauseActive, isRhythmActive,isOKActive;
    private ProgressDialog progressDialog;
    private SaveDataAsyncTask saveDataAsyncTask;
    private Date today, dateECGMeasurement;
    private SimpleDateFormat simpleDateFormat, simpleTimeFormat;
    private ECGDataHelper ecgDataHelper;
    private MedicationDataHelper medicationDataHelper;
    /**
     * isUpdateRecord comes from the bundle key "isUpdatedRecord", isFromCategory only from the
     * presence of the key "isFromCategory", and isFromDetail from the factory; the last one
     * decides how onPostExecute navigates away.
     */
    private boolean isUpdateRecord, isFromCategory, isFromDetail;
    /**
     * Row id from the bundle key "id". Edit mode needs it above 0 together with isUpdateRecord,
     * and update, delete and medication-ref writes all key on it.
     */
    private int ecgMeasurementId;
    /**
     * medicationsRef is the snapshot of the selected-medication field taken on pause and after a
     * list pick; medications holds the rows loaded from the database or rebuilt from the field
     * just before saving.
     */
    private ArrayList<Medication> medicationsRef, medications;
    private String ecgTimeForInsertRecord;
    /**
     * Medications taken by the user; only the first three are offered as quick-pick rows.
     */
    private ArrayList<Medication> medicationTakenRef;
    private int currentDeviceId;
    private CommonDataHelper commonDataHelper;
    /**
     * Set to true in initVariables and copied into every inserted row.
     */
    private Boolean isAddedManually;
    private InputECGUpdateInterface updateInterface;
    /**
     * Non-null only after getData loaded a row; saveUpdateData copies its seconds into the edited
     * time.
     */
    private Calendar calSavedMeasurementTime;
    /**
     * insertOrUpdateDataCount holds the value returned by the insert helper or by the update, and
     * values above 0 count as success. After an insert it is also used as the new row's
     * ECGMeasurementID for medication refs.
     */
    private int insertOrUpdateDataCount,insertedRecordId;
    private String ecgDate, ecgTime;
    private boolean isAfibActive = false;
    //endregion

    //region LIFE-CYCLE METHODS

    /**
     * Callback interface for communicating with InputECGFragment
     */
    public interface InputECGUpdateInterface {
        /**
         * Shown callers always pass true first. isInserted is true only after a new row was
         * inserted, and the third argument is true only on the delete path.
         */
        void isSave(boolean bool, boolean isInserted, boolean isDateChanged, ECGMeasurement ecgMeasurement);
    }

    /**
     * Same as the full factory with isFromDetail false, so after an update the fragment leaves
     * through onBackPressed rather than removeFrg.
     */
    public static InputECGFragment getInstance(DashboardActivity activity, Bundle bndArgs, InputECGUpdateInterface ifrg) {
        return getInstance(activity,bndArgs,ifrg,false);
    }

    /**
     * Fields are set directly on the instance rather than through setArguments. requireToLoadData
     * starts true so the first pass loads data; onResume clears it, after which later view
     * recreations restore from the retained fields instead of reloading.
     */
    public static InputECGFragment getInstance(DashboardActivity activity, Bundle bndArgs, InputECGUpdateInterface ifrg, boolean isFromDetail) {
        InputECGFragment frg = new InputECGFragment();
        frg.activity = activity;
        frg.bndArgs = bndArgs;
        frg.medicationsRef = new ArrayList<>();
        frg.medications = new ArrayList<>();
        frg.medicationTakenRef = new ArrayList<>();// refer for medication taken for selected array
        frg.updateInterface = ifrg;
        frg.requireToLoadData = true;
        frg.isFromDetail = isFromDetail;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_input_ecg, container, false);

    }

    /**
     * Every later method dereferences these views, so this must run before listeners are added or
     * data is shown.
     */
    @Override
    public void initViews(View v) {
        etInputECGDate = v.findViewById(R.id.etInputECGDate);
        etInputECGTime = v.findViewById(R.id.etInputECGTime);
        etInputECGPulse = v.findViewById(R.id.etInputECGPulse);

        tvMedicationOne = v.findViewById(R.id.tvMedicationOne);
        llMedicationOne = v.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = v.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = v.findViewById(R.id.llMedicationTwo);
        llMedicationThree = v.findViewById(R.id.llMedicationThree);
        tvMedicationThree = v.findViewById(R.id.tvMedicationThree);
        btnInputECGDelete = v.findViewById(R.id.btnInputECGDelete);
        rlBtnDelete = v.findViewById(R.id.rlBtnDelete);
        etComment = v.findViewById(R.id.etComment);
        tvMedicationLink = v.findViewById(R.id.tvMedicationLink);
        spannableEditTextMedication = v.findViewById(R.id.etMedication);
        // ECG Markers
        ivECGoK = v.findViewById(R.id.ivECGoK);
        ivECGSlow = v.findViewById(R.id.ivECGSlow);
        ivECGFast = v.findViewById(R.id.ivECGFast);
        ivECGPause = v.findViewById(R.id.ivECGPause);
        ivECGRhythm = v.findViewById(R.id.ivECGRhythm);
        etInputECGDuration = v.findViewById(R.id.etInputECGDuration);
        ivECGAfib = v.findViewById(R.id.ivECGAfib);
    }

    @Override
    public void initVariables() {

        activity = (DashboardActivity) getActivity();

        // Only on the first pass; after onResume clears requireToLoadData the formatters, helpers
        // and state already held in fields are kept.
        if (requireToLoadData) {

            // getArguments() is used only when the factory supplied no bundle.
            if (bndArgs == null) {
                bndArgs = getArguments();
            }

            // Localized AM/PM strings that insertRecords and saveUpdateData install to parse a
            // 12-hour time field.
            meridianFormat = getAmPmStrings();

            // Display pattern used to show the date, to parse it back in updateRecords and to
            // compare it with today for the time picker.
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            simpleTimeFormat = getTimeFormatWithMeridian();

            // Defaults to now; saving replaces it with the parsed form date and time, and
            // onPostExecute formats whatever it holds at that point.
            dateECGMeasurement = new Date();
            today = new Date(System.currentTimeMillis());
            dateECGMeasurement.setTime(System.currentTimeMillis());

            isFromCategory = false;
            isUpdateRecord = false;

            commonDataHelper = null;
            isAddedManually = true;
            activity.showBackButton(R.drawable.ico_close);

            // Database helpers created once per load and reused by the background task.
            ecgDataHelper = new ECGDataHelper(activity);
            commonDataHelper = new CommonDataHelper(activity);
            medicationDataHelper = new MedicationDataHelper(activity);
            calSavedMeasurementTime = null;


        }
    }

    @Override
    public void postInitViews() {
        // Units are reapplied on every pass because the views are freshly inflated, while default
        // values are written only on the first load.
        setSuffix();
        if (requireToLoadData) {
            setDefaultData();
        }
    }

    @Override
    public void addListeners() {
        etInputECGDate.setOnClickListener(this);
        etInputECGTime.setOnClickListener(this);
        etInputECGPulse.setOnClickListener(this);
        btnInputECGDelete.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);

        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);

        // Setting click event for ECG marker
        ivECGoK.setOnClickListener(this);
        ivECGSlow.setOnClickListener(this);
        ivECGFast.setOnClickListener(this);
        ivECGPause.setOnClickListener(this);
        ivECGRhythm.setOnClickListener(this);
        ivECGAfib.setOnClickListener(this);
        etInputECGDuration.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (requireToLoadData) {
            fetchData();
        }
    }


    /**
     * Rebuilds the medication chips from medications as loaded by getData; format() runs once
     * after all entries are added, and an empty or null list just clears the text.
     */
    private void updateSelectedMedication() {
        if (medications != null && medications.size() > 0) {
            Medication medication;
            spannableEditTextMedication.clear();
            for (int i = 0; i < medications.size(); i++) {
                medication = medications.get(i);
                spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
            }
            spannableEditTextMedication.format();
        } else {
            spannableEditTextMedication.setText("");
        }
    }

    /**
     *
     * This method is used to set the default data of the ECG values
     *
     */
    private void setDefaultData() {
        // The medication field is made non-focusable and non-clickable, so entries arrive only
        // through the list link or the quick-pick rows.
        spannableEditTextMedication.clear();
        spannableEditTextMedication.setFocusable(false);
        spannableEditTextMedication.setClickable(false);

        etInputECGDate.setText(simpleDateFormat.format(today));
        // Time text and meridian suffix are kept apart; the save routines concatenate getValue()
        // and getSuffixValue() to parse the time back.
        etInputECGTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(today), getCurrentMeridianInTimeFormat(today));
        // The default pulse comes from a blood-pressure resource, the default duration from an ECG
        // one.
        etInputECGPulse.setText(String.valueOf(getResources().getInteger(R.integer.InputBloodPressure_et_pulse_default)));
        etInputECGDuration.setText(String.valueOf(getResources().getInteger(R.integer.InputEcg_et_duration_default)));
        rlBtnDelete.setVisibility(View.GONE);
    }

    /**
     *
     * This method is used to set the Medication list of the users
     */
    private void setOtherMedicationList() {
        // Rows two and three are hidden first so a shorter list leaves no stale rows. For example,
        // with 2 entries rows one and two show and row three stays hidden. The id stored through
        // setIdForText is read back by updateMedicationEditText.
        if (medicationTakenRef != null && medicationTakenRef.size() > 0) {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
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
     *
     * This method is used to get the data from the local database
     */
    private void getData() {
        // Starts as now; if either parse below fails, date keeps its last value and that value
        // feeds calSavedMeasurementTime and the time field.
        Date date = new Date();

        // Only the first returned row is used.
        ArrayList<ECGMeasurements> ecgMeasurement = ecgDataHelper.getSelectedMeasurement(ecgMeasurementId);
        if (ecgMeasurement.size() > 0 && ecgMeasurement != null) {
            ECGMeasurements ecgMeasurements = ecgMeasurement.get(0);

            // Medications linked to this measurement through the ECGMeasurementID column.
            medications = medicationDataHelper.getMedicationData("ECGMeasurementID", ecgMeasurementId);
            updateSelectedMedication();

            ecgTimeForInsertRecord = ecgMeasurements.getMeasurementTime();
            try {
                // The stored date is parsed with the stored pattern and reformatted for display.
                // The stored time is a full date-time, and that second parse leaves date holding
                // the measurement time used below.
                ecgDate = ecgMeasurements.getMeasurementDate();
                date = Constants.DATE_FORMAT_YYYYMMDD.parse(ecgDate);
                ecgDate = simpleDateFormat.format(date);
                ecgTime = ecgMeasurements.getMeasurementTime();
                date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(ecgTime);
                ecgTime = simpleTimeFormat.format(date);
            } catch (ParseException e) {
                log.error(TAG, "getData()", e);
                App.error("getData() - ", e);
            }
            calSavedMeasurementTime = App.getCalendar();
            calSavedMeasurementTime.setTime(date);
            int pulseValue = ecgMeasurements.getHeartRateBpm();
            int durationValue = ecgMeasurements.getDuration();
            currentDeviceId = ecgMeasurements.getDeviceId();
            String comment = ecgMeasurements.getComment();

            etComment.setText(comment);
            etInputECGDate.setText(ecgDate);
            etInputECGTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(date), getCurrentMeridianInTimeFormat(date));
            etInputECGPulse.setText("" + pulseValue);
            etInputECGDuration.setText("" + durationValue);
            // Passing true enables the fields, which happens only for a manually added row with
            // device id 0 or less; device rows lock pulse, duration and markers but keep date,
            // time and comment editable.
            setDeviceMeasurementFieldNotEditable(ecgMeasurements.isAddedManually() && ecgMeasurements.getDeviceId() <= 0);

            // Only a stored value of exactly 1 counts as active.
            isOKActive = ecgMeasurements.getIsDisplayOk() == 1;
            isSlowActive = ecgMeasurements.getIsHeartRateSlow() == 1;
            isFastAcive = ecgMeasurements.getIsHeartRateFast() == 1;
            isRhythmActive = ecgMeasurements.getIsRhythmDetected() == 1;
            isPauseActive = ecgMeasurements.getIsPauseDetected() == 1;
            isAfibActive = ecgMeasurements.getIsAfibDetected() == 1;
            setMarkerData();
        }
    }

    /**
     * true enables and false disables pulse, duration and all six markers; this is separate from
     * the clickable state that setMarkerData manages.
     */
    private void setDeviceMeasurementFieldNotEditable(boolean bool) {
        etInputECGPulse.setEnabled(bool);
        etInputECGDuration.setEnabled(bool);

        ivECGoK.setEnabled(bool);
        ivECGSlow.setEnabled(bool);
        ivECGFast.setEnabled(bool);
        ivECGPause.setEnabled(bool);
        ivECGRhythm.setEnabled(bool);
        ivECGAfib.setEnabled(bool);
    }

    /**
     *
     * This method is used to set the markers which are having on off properties
     */
    private void setMarkerData() {
        //Ok Marker Logic
        ivECGSlow.setClickable(!isOKActive);
        ivECGFast.setClickable(!isOKActive);
        ivECGPause.setClickable(!isOKActive);
        ivECGRhythm.setClickable(!isOKActive);
        ivECGAfib.setClickable(!isOKActive);

        //Slow and fast Marker logic
        if (isFastAcive) {
            ivECGSlow.setClickable(false);
        }

        if (isSlowActive) {
            ivECGFast.setClickable(false);
        }

        //Rhythm and Afib marker Logic
        if (isRhythmActive) {
            ivECGAfib.setClickable(false);
        }

        if (isAfibActive) {
            ivECGRhythm.setClickable(false);
        }

        // Icons are refreshed from the same flags, so after this call the view matches the state
        // exactly.
        ivECGoK.setImageDrawable(getResources().getDrawable(isOKActive ? R.drawable.ic_ok_active : R.drawable.ic_ok_inactive));
        ivECGSlow.setImageDrawable(getResources().getDrawable(isSlowActive ? R.drawable.ic_slow_active : R.drawable.ic_slow_inactive));
        ivECGFast.setImageDrawable(getResources().getDrawable(isFastAcive ? R.drawable.ic_fast_active : R.drawable.ic_fast_inactive));
        ivECGPause.setImageDrawable(getResources().getDrawable(isPauseActive ? R.drawable.ic_pause_active : R.drawable.ic_pause_inactive));
        ivECGRhythm.setImageDrawable(getResources().getDrawable(isRhythmActive ? R.drawable.ic_rhythm_active : R.drawable.ic_rhythm_inactive));
        ivECGAfib.setImageDrawable(getResources().getDrawable(isAfibActive ? R.drawable.ic_af_active : R.drawable.ic_af_inactive));
    }

    /**
     * Edit mode needs isUpdatedRecord true and an id above 0. For example, true with id 0 falls
     * back to defaults with delete hidden. Quick-pick medications load even without a bundle.
     */
    private void fetchData() {
        if (bndArgs != null) {

            isUpdateRecord = bndArgs.getBoolean("isUpdatedRecord");
            ecgMeasurementId = bndArgs.getInt("id");
            // Only the key's presence counts, so a stored false still sets the flag.
            if (bndArgs.containsKey("isFromCategory")) {
                isFromCategory = true;
            }

            if (isUpdateRecord && ecgMeasurementId > 0) {
                rlBtnDelete.setVisibility(View.VISIBLE);
                getData();
            } else {
                setDefaultData();
            }
        }

        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();
    }
    //endregion

    //region ADD EVENT LISTENERS
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etInputECGDate: {
                showDatePicker(etInputECGDate, simpleDateFormat, "start");
                break;
            }

            case R.id.etInputECGPulse: {
                showNumberPickerDialog(getResources().getInteger(R.integer.Common_ecg_etPulse_min), getResources().getInteger(R.integer.Common_ecg_etPulse_max), etInputECGPulse);
                break;
            }

            // Unlike the pulse picker, the duration picker gets the fixed values 30, 120 and 30
            // instead of resource integers.
            case R.id.etInputECGDuration: {
                showNumberPickerDialog(30, 120, 30, etInputECGDuration);
                break;
            }

            case R.id.etInputECGTime: {
                // The flag is true only when Constants.isAllowFutureTime is false and the date
                // field holds a non-empty date different from today's formatted date; it is passed
                // unchanged to setTimeFromDialog.
                boolean isFutureTime = (!Constants.isAllowFutureTime) && (!TextUtils.isEmpty(etInputECGDate.getValue()) && !etInputECGDate.getValueTrim().equalsIgnoreCase(simpleDateFormat.format(today)));
                setTimeFromDialog(etInputECGTime, isFutureTime);
                break;
            }

            case R.id.tvMedicationLink: {
                // After adding the picked medication the snapshot is refreshed, because onResume
                // rebuilds the field from medicationsRef and the snapshot taken at onPause
                // predates this pick.
                activity.pushFrg(MedicationListFragment.getInstance(activity, null, new MedicationListFragment.MedicationListFragmentInterface() {
                    @Override
                    public void selectedMedication(Medication medication) {
                        if (medication != null) {
                            spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                            spannableEditTextMedication.format();
                            updateMedicationRefForResume();
                        }
                    }
                }), null, true);
                break;

            }

            // The back view is shared with the activity, so it acts only while this fragment is on
            // top.
            case R.id.ivToolbarBack: {
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            }

            // Only non-empty required fields pass validation; true tells the task to insert or
            // update rather than delete.
            case R.id.tvToolbarRight: {
                if (validationInput()) {
                    saveDataAsyncTask = new SaveDataAsyncTask();
                    saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    Constants.IS_NEW_TASK = true;
                }
                break;
            }

            case R.id.btnInputECGDelete:
                deleteRecord();
                break;

            // Quick-pick rows append their medication to the selection field.
            case R.id.llMedicationOne: {
                updateMedicationEditText(tvMedicationOne);
                break;
            }
            case R.id.llMedicationTwo: {
                updateMedicationEditText(tvMedicationTwo);
                break;
            }
            case R.id.llMedicationThree: {
                updateMedicationEditText(tvMedicationThree);
                break;
            }
            // set event of markers
            case R.id.ivECGoK:
                // Switching OK on clears all five other flags, and switching it off leaves them
                // cleared; setMarkerData then redraws every icon and clickable state.
                if (isOKActive) {
                    isOKActive = false;
                } else {
                    isOKActive = true;
                    isSlowActive = false;
                    isFastAcive = false;
                    isRhythmActive = false;
                    isPauseActive = false;
                    isAfibActive = false;
                }
                setMarkerData();
                break;
            // Slow, fast, rhythm and afib update icons and clickability directly instead of
            // through setMarkerData. Switching one on clears its partner and blocks it, and
            // switching it off unblocks the partner.
            case R.id.ivECGSlow:
                if (isSlowActive) {
                    isSlowActive = false;
                    //Enabling Fast Marker
                    ivECGFast.setClickable(true);
                    ivECGSlow.setImageDrawable(getResources().getDrawable(R.drawable.ic_slow_inactive));
                } else {
                    isSlowActive = true;
                    ivECGSlow.setImageDrawable(getResources().getDrawable(R.drawable.ic_slow_active));
                    ivECGFast.setImageDrawable(getResources().getDrawable(R.drawable.ic_fast_inactive));
                    ivECGFast.setClickable(false);
                    isFastAcive = false;
                }
                break;
            case R.id.ivECGFast:
                if (isFastAcive) {
                    isFastAcive = false;
                    ivECGSlow.setClickable(true);
                    ivECGFast.setImageDrawable(getResources().getDrawable(R.drawable.ic_fast_inactive));
                } else {
                    isFastAcive = true;
                    ivECGFast.setImageDrawable(getResources().getDrawable(R.drawable.ic_fast_active));
                    ivECGSlow.setImageDrawable(getResources().getDrawable(R.drawable.ic_slow_inactive));
                    ivECGSlow.setClickable(false);
                    isSlowActive = false;
                }
                break;
            // Pause has no partner, so only its own flag and icon change.
            case R.id.ivECGPause:
                if (isPauseActive) {
                    isPauseActive = false;
                    ivECGPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_inactive));
                } else {
                    isPauseActive = true;
                    ivECGPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_active));
                }
                break;
            case R.id.ivECGRhythm:
                if (isRhythmActive) {
                    isRhythmActive = false;
                    ivECGRhythm.setImageDrawable(getResources().getDrawable(R.drawable.ic_rhythm_inactive));
                    ivECGAfib.setClickable(true);
                } else {
                    isRhythmActive = true;
                    ivECGRhythm.setImageDrawable(getResources().getDrawable(R.drawable.ic_rhythm_active));
                    isAfibActive = false;
                    ivECGAfib.setClickable(false);
                    ivECGAfib.setImageDrawable(getResources().getDrawable(R.drawable.ic_af_inactive));
                }
                break;
            case R.id.ivECGAfib:
                if (isAfibActive) {
                    isAfibActive = false;
                    ivECGAfib.setImageDrawable(getResources().getDrawable(R.drawable.ic_af_inactive));
                    ivECGRhythm.setClickable(true);
                } else {
                    isAfibActive = true;
                    ivECGAfib.setImageDrawable(getResources().getDrawable(R.drawable.ic_af_active));
                    isRhythmActive = false;
                    ivECGRhythm.setClickable(false);
                    ivECGRhythm.setImageDrawable(getResources().getDrawable(R.drawable.ic_rhythm_inactive));
                }
                break;
        }
    }

    /**
     *
     * This method is used to update the medication text control
     * @param medicationTextView
     */
    private void updateMedicationEditText(HMTextView medicationTextView) {
        try {
            spannableEditTextMedication.addTxtValues(medicationTextView.getIdForText(), medicationTextView.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            App.error(TAG, "updateMedicationEditText", e);
        }
    }

    @Override
    public void onResume() {
        // The first resume only clears requireToLoadData, because load already ran. Later resumes
        // rebuild medications from the snapshot and reapply markers, quick-pick rows and delete
        // visibility from the retained fields.
        super.onResume();
        if (!requireToLoadData) {
            //To avoid the erroneous data of medication
            if(medicationsRef != null){
                Medication newMedication;
                spannableEditTextMedication.clear();
                for(int i=0; i<medicationsRef.size(); i++) {
                    newMedication = medicationsRef.get(i);
                    spannableEditTextMedication.addTxtValues(String.valueOf(newMedication.getMedicationId()),newMedication.getMedicationName());
                }
            }
            // format() runs even when no snapshot exists.
            spannableEditTextMedication.format();
            setOtherMedicationList();
            setMarkerData();
            rlBtnDelete.setVisibility(isUpdateRecord && ecgMeasurementId > 0 ? View.VISIBLE : View.GONE);
        } else {
            requireToLoadData = false;
        }
    }

    @Override
    public void onDestroyView() {
        // The running task is passed to the inherited destroyAsync before the view is torn down,
        // since its callbacks touch views.
        destroyAsync(saveDataAsyncTask);
        super.onDestroyView();
    }

    /**
     * The confirmation cannot be dismissed by tapping outside; only Yes starts the task, with
     * false meaning delete.
     */
    private void deleteRecord() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
        builder.setMessage(R.string.Input_lbl_AlertConfirmMsg).setCancelable(false).setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveDataAsyncTask = new SaveDataAsyncTask();
                saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            }
        }).setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        show(TAG, alert);
    }

    /**
     * AM/PM strings from getAmPmStrings, used when the time setting is not "24-hours".
     */
    private String[] meridianFormat;


    /**
     * Builds and inserts a new row from the form and returns the helper's result, or 0 when any
     * step throws. The caller treats a value above 0 as the new row id for medication refs.
     */
    private int insertRecords(ECGMeasurement ecgMeasurement) throws ParseException {

        ECGMeasurements ecgMeasurements = new ECGMeasurements();
        SimpleDateFormat sdf;
        String time, comment, amPmValue;

        int maxValue = ecgDataHelper.getECGMeasurementMaxValue();

        // The record number comes from the current maximum value through
        // Utilities.getRecordNumber, placed after the app and device constants and "ECG".
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ECG" + Utilities.getRecordNumber(maxValue);

        try {
            comment = etComment.getText().toString();
            Date date = new Date();
            SimpleDateFormat sdfSeconds = new SimpleDateFormat("ss", Locale.getDefault());
            // Seconds come from the current clock, because the time field holds only hours and
            // minutes.
            String seconds = sdfSeconds.format(date);

            // In 24-hour mode the time text is parsed as HH:mm and split back into hour and
            // minute. In 12-hour mode the custom AM/PM strings are installed first so a localized
            // meridian parses, and the meridian is kept through sdfTimeMeridian.
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                date = sdf.parse(etInputECGTime.getValue() + etInputECGTime.getSuffixValue());

                sdf = new SimpleDateFormat("HH", Locale.getDefault());
                time = sdf.format(date);
                sdf = new SimpleDateFormat("mm", Locale.getDefault());
                time += (":" + sdf.format(date));

                amPmValue = "";
            } else {
                sdf = new SimpleDateFormat("hh:mm a",Locale.getDefault());
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(meridianFormat);
                sdf.setDateFormatSymbols(symbols);
                date = sdf.parse(etInputECGTime.getValue() + etInputECGTime.getSuffixValue());

                sdf = new SimpleDateFormat("hh", Locale.getDefault());
                time = sdf.format(date);
                sdf = new SimpleDateFormat("mm", Locale.getDefault());
                time += (":" + sdf.format(date));

                amPmValue=sdfTimeMeridian.format(date);
            }

            // Example in 24-hour mode: field "14:05" with empty suffix and clock seconds "37"
            // gives the date text plus " 14:05:37", parsed with DATE_FORMAT plus "HH:mm:ss".
            String dateTime = etInputECGDate.getText().toString() + " " + time + ":" + seconds + (Constants.TIME_FORMAT.equals("24-hours") ? "" : (" " + amPmValue));

            String DATE_TIME_FORMAT = Constants.DATE_FORMAT + " " + (Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm:ss" : "hh:mm:ss a");
            sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
            if (!Constants.TIME_FORMAT.equals("24-hours")) {
                // The 12-hour pattern needs the inherited dateFormatSymbols to read the meridian
                // appended above.
                sdf.setDateFormatSymbols(dateFormatSymbols);
            }
            dateECGMeasurement = sdf.parse(dateTime);

            Date currentDate = new Date();
            ecgMeasurements.setUserId(Constants.USER_ID);
            ecgMeasurements.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD_000000.format(dateECGMeasurement));

            // Stored in the same pattern that getData parses the time back with.
            ecgMeasurements.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateECGMeasurement));
            // Validation ensures only that pulse is non-empty; non-numeric text throws here, the
            // catch logs it, and the method returns 0.
            ecgMeasurements.setHeartRateBpm(Integer.parseInt(etInputECGPulse.getText().toString()));
            ecgMeasurements.setIsRhythmDetected(isRhythmActive? 1:0);
            ecgMeasurements.setIsAfibDetected(isAfibActive? 1:0);
            ecgMeasurements.setIsPauseDetected(isPauseActive? 1:0);
            ecgMeasurements.setIsHeartRateFast(isFastAcive? 1:0);
            ecgMeasurements.setIsHeartRateSlow(isSlowActive? 1:0);
            ecgMeasurements.setIsDisplayOk(isOKActive? 1:0);
            ecgMeasurements.setIsErrorDisplayed(0);
            ecgMeasurements.setRawData("");
            ecgMeasurements.setUpdatedRawData("");
            ecgMeasurements.setAddedManually(isAddedManually);
            ecgMeasurements.setUpdatedManually(false);
            // Device id 0 and manual entry mean getData will leave pulse, duration and markers
            // editable when the row is reopened.
            ecgMeasurements.setDeviceId(0);
            ecgMeasurements.setComment(comment);
            // Both stamps use one currentDate: the creation date in local time, the global time in
            // UTC.
            ecgMeasurements.setCreatedDate(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(currentDate));
            ecgMeasurements.setSource(source);
            ecgMeasurements.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate));
            ecgMeasurements.setDuration(Integer.parseInt(etInputECGDuration.getText().toString()));
            return ecgDataHelper.insertECGMeasurementDetailManually(ecgMeasurements);
        } catch (Exception e) {
            log.error(TAG, "insertRecords()", e);
            App.error("insertRecords() - ", e);
        }

        return 0;
    }

    /**
     * Re-reads the row and hands it to saveUpdateData; with no row the result stays 0 and
     * onPostExecute shows the not-saved toast. Entries opened from a category also record the form
     * date in Constants.categoryDate.
     */
    private int updateRecords(ECGMeasurement ecgMeasurement) throws ParseException {

        ArrayList<ECGMeasurements> ecgMeasurements = ecgDataHelper.getSelectedMeasurement(ecgMeasurementId);
        int msrRecordId = 0;

        if (ecgMeasurements != null && ecgMeasurements.size() > 0) {
            int classDurationId = ecgDataHelper.getDeviceClassDurationId(etInputECGTime.getValue() + etInputECGTime.getSuffixValue(), getAmPmStrings());
            msrRecordId = saveUpdateData(ecgMeasurements.get(0), classDurationId, ecgMeasurement);
        }

        String dateString = etInputECGDate.getValue();
        Date ecgDate = simpleDateFormat.parse(dateString);
        dateString = Constants.DATE_FORMAT_YYYYMMDD.format(ecgDate);
        if (isFromCategory) {
            Constants.categoryDate = dateString;
        }
        return msrRecordId;
    }

    /**
     *
     * This method is user to set the data to save in the database
     *
     * @param ecgMeasurements
     * @param classDurationId
     * @param ecgMeasurement
     * @return
     * @throws ParseException
     */
    private int saveUpdateData(ECGMeasurements ecgMeasurements, int classDurationId, ECGMeasurement ecgMeasurement) throws ParseException {
        // Overwrites the loaded row's fields with the form values and saves it through
        // manullyUpdateECGMeasurementRecord, whose result becomes the task's success value.
        SimpleDateFormat sdf;
        String time, comment, updatedSource, amPmValue;

        try {
            // The existing source keeps its text from "ECG" onward, while the prefix is replaced
            // with the current app and device constants.
            String source = ecgMeasurements.getSource();
            Date currentDate = new Date();
            String updatedDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDate);
            comment = etComment.getText().toString();

            Date date = new Date();
            SimpleDateFormat sdfSeconds = new SimpleDateFormat("ss", Locale.getDefault());
            String seconds = sdfSeconds.format(date);

            if ((Constants.TIME_FORMAT.equals("24-hours"))) {
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                date = sdf.parse(etInputECGTime.getValue() + etInputECGTime.getSuffixValue());

                sdf = new SimpleDateFormat("HH", Locale.getDefault());
                time = sdf.format(date);
                sdf = new SimpleDateFormat("mm", Locale.getDefault());
                time += (":" + sdf.format(date));
                amPmValue = "";
            } else {
                sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(meridianFormat);
                sdf.setDateFormatSymbols(symbols);
                date = sdf.parse(etInputECGTime.getValue() + etInputECGTime.getSuffixValue());

                sdf = new SimpleDateFormat("hh", Locale.getDefault());

                time = sdf.format(date);
                sdf = new SimpleDateFormat("mm", Locale.getDefault());
                time += (":" + sdf.format(date));
                amPmValue = sdfTimeMeridian.format(date);
            }

            // Manual rows take clock seconds and device rows take "0". When getData loaded the
            // row, the seconds are then replaced by the saved ones, so 10:15:42 edited to 10:20 is
            // stored as 10:20:42.
            String dateTime = etInputECGDate.getText().toString() + " " + time + ":" + (ecgMeasurements.isAddedManually() ? seconds : "0") + (Constants.TIME_FORMAT.equals("24-hours") ? "" : (" " + amPmValue));
            String DATE_TIME_FORMAT = Constants.DATE_FORMAT + " " + (Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm:ss" : "hh:mm:ss a");
            sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
            if (!Constants.TIME_FORMAT.equals("24-hours")) {
                sdf.setDateFormatSymbols(dateFormatSymbols);
            }

            dateECGMeasurement = new Date();
            dateECGMeasurement = sdf.parse(dateTime);

            if(calSavedMeasurementTime != null) {
                Calendar cal = App.getCalendar();
                cal.setTime(dateECGMeasurement);
                //Update seconds in date and time
                cal.set(Calendar.SECOND, calSavedMeasurementTime.get(Calendar.SECOND));
                dateECGMeasurement = cal.getTime();
            }
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("ECG"), source.length());

            ecgMeasurements.setECGMeasurementID(ecgMeasurementId);
            ecgMeasurements.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD_000000.format(dateECGMeasurement));
            ecgMeasurements.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateECGMeasurement));
            ecgMeasurements.setUpdatedDate(updatedDate);
            ecgMeasurements.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
            ecgMeasurements.setHeartRateBpm(Integer.parseInt(etInputECGPulse.getText().toString()));
            ecgMeasurements.setComment(comment);
            ecgMeasurements.setIncludeInGraph(true);
            ecgMeasurements.setUpdatedManually(true);
            ecgMeasurements.setUpdatedSource(updatedSource);
            ecgMeasurements.setIsRhythmDetected(isRhythmActive? 1:0);
            ecgMeasurements.setIsPauseDetected(isPauseActive? 1:0);
            ecgMeasurements.setIsHeartRateFast(isFastAcive? 1:0);
            ecgMeasurements.setIsHeartRateSlow(isSlowActive? 1:0);
            ecgMeasurements.setIsDisplayOk(isOKActive? 1:0);
            ecgMeasurements.setIsAfibDetected(isAfibActive? 1:0);
            ecgMeasurements.setDuration(Integer.parseInt(etInputECGDuration.getText().toString()));
        } catch (ParseException e) {
            log.error(TAG, "updateRecords()", e);
            App.error("updateRecords() - ", e);
        } catch (Exception e) {
            App.error("updateRecords() - ", e);
        }

        // The update runs outside the try block, so it still runs after a caught exception, using
        // whatever setters had already run.
        return ecgDataHelper.manullyUpdateECGMeasurementRecord(ecgMeasurements);
    }

    /**
     *
     * This method is used to build the medication list from the selected medication text
     */

    private void updateMedicationRef() {

        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
                Medication medication = new Medication();

                medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
                medication.setMedicationName(spannableEditTextMedication.txtValues.get(i));
                medications.add(medication);
            }
            medications = ecgDataHelper.setMedicationData(medications);
        }
    }

    private void insertMedicationRef(ECGMeasurement ecgMeasurement) {
        Medication medication;
        if (ecgMeasurement != null) {
            // Goal settings for the ECG device class are attached to the measurement passed in,
            // looked up by its measurement time.
            ecgMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(ecgMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.ECGClass.getValue()));
        }

        // Refs are written only when the field has text and entries. The foreign key is the
        // existing id on update or the new row id on insert, and sources count up from the maximum
        // value, so max 7 with three medications uses 7, 8 and 9.
        if (!spannableEditTextMedication.getText().toString().isEmpty() && spannableEditTextMedication.txtValues.size() > 0) {
            int medicationID = 0;
            medicationID = ecgDataHelper.getMedicationRefMaxValue();
            updateMedicationRef();
            for (int index = 0; index < medications.size(); index++) {
                medication = medications.get(index);

                ContentValues medicationValues = new ContentValues();
                medicationValues.put("MedicationId", medication.getMedicationId());
                medicationValues.put("ECGMeasurementID", isUpdateRecord ? ecgMeasurementId : insertOrUpdateDataCount);

                String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber(medicationID + index);

                medicationValues.put("UserId", Constants.USER_ID);
                medicationValues.put("Dose", medication.getDoseValue());
                medicationValues.put("DoseUnit", medication.getDoseUnit());
                medicationValues.put("HowOftenTaken", medication.getHowOftenTaken());
                medicationValues.put("CreatedDate", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(new Date()));
                medicationValues.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
                medicationValues.put("Revision", 0);
                medicationValues.put("Source", source);

                int recordId = ecgDataHelper.insertMedicationRefRecord(medicationValues);

                if (recordId > 0) {
                    // History is managed only for refs whose insert returned a positive id.
                    ecgDataHelper.manageMedicationRefHistory(recordId, activity);
                }
            }
        }
        // Runs on every call, whether or not any medication refs were written.
        updateCockpitDeviceCategory();
    }

    //endregion

    //region CUSTOM METHODS
    private boolean validationInput() {
        // Only date, time and pulse are checked, and only for emptiness. Because the suffix is
        // appended, a non-empty suffix alone lets the time pass. Empty date and pulse give the
        // required-field text followed by the Date and Pulse labels on separate lines.
        boolean flag = true;
        StringBuilder errorMsg = new StringBuilder();

        String valueDate = etInputECGDate.getText().toString();
        String valueECGTime = etInputECGTime.getValue() + etInputECGTime.getSuffixValue();
        String valueECGPulse = etInputECGPulse.getText().toString();

        if (valueDate.length() == 0) {
            errorMsg.append(getString(R.string.Common_lbl_Date)).append("\n");
            flag = false;
        }
        if (valueECGTime.length() == 0) {
            errorMsg.append(getString(R.string.Common_lbl_Time)).append("\n");
            flag = false;
        }

        if (valueECGPulse.length() == 0) {
            errorMsg.append(getString(R.string.BP_lbl_Pulse));
            flag = false;
        }

        if (!flag) {
            showError(getString(R.string.Common_lbl_ValidationRequiredField) + "\n" + errorMsg.toString());
        }
        return flag;
    }

    /**
     * Single-button alert; OK closes it through the inherited dismiss.
     */
    private void showError(String errormsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Common_lbl_AlertHeader);
        builder.setMessage(errormsg);
        builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss(TAG, dialog);
            }
        });
        AlertDialog alertDialog = builder.create();
        show(TAG, alertDialog);
    }

    /**
     * The time suffix starts from the current meridian; getData and setDefaultData replace it
     * through setTextWithSuffix.
     */
    void setSuffix() {
        etInputECGPulse.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputECGTime.setSuffix(getCurrentMeridianInTimeFormat(new Date()));
        etInputECGDuration.setSuffix(getResources().getString(R.string.ECGGraph_lbl_Secs));
    }

    /**
     * The single Boolean parameter selects save (true) or delete (false) and is returned unchanged
     * as the result. Success of a save is read from insertOrUpdateDataCount instead.
     */
    private class SaveDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        ECGMeasurement ecgMeasurement;

        /**
         * A fresh ECGMeasurement is built per run, while the progress dialog is created once and
         * reused by later runs.
         */
        protected void onPreExecute() {
            // Create Measurement instance
            ecgMeasurement = new ECGMeasurement();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error(e);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean bool = params[0];

            // New records are inserted; existing ones are updated. Medication refs are written
            // only when the row operation returned a value above 0.
            if (bool) {
                if (!isUpdateRecord) {
                    try {
                        insertOrUpdateDataCount = insertRecords(ecgMeasurement);
                        if (insertOrUpdateDataCount > 0) {
                            insertMedicationRef(ecgMeasurement);
                        }
                    } catch (ParseException e) {
                        log.error(TAG, "SaveDataAsyncTask - insert record", e);
                        App.error("SaveDataAsyncTask - insert record", e);
                    }
                } else if (isUpdateRecord) {
                    try {
                        insertOrUpdateDataCount = updateRecords(ecgMeasurement);
                        if (insertOrUpdateDataCount > 0) {
                            // Old refs are deleted before reinserting, so after an update the
                            // stored set matches the field exactly.
                            ecgDataHelper.deleteMedicationRef(ecgMeasurementId);
                            insertMedicationRef(ecgMeasurement);
                        }
                    } catch (ParseException e) {
                        log.error(TAG, "SaveDataAsyncTask - update record", e);
                        App.error("SaveDataAsyncTask - update record", e);
                    }
                }
            } else {
                try {
                    ECGMeasurement measurement = new ECGMeasurement();
                    measurement.setECGMeasurementID(ecgMeasurementId);

                    // History and medication refs are handled only when the row delete reports at
                    // least one row.
                    if (ecgDataHelper.deleteECGMeasurementRecord(ecgMeasurementId) > 0) {
                        ecgDataHelper.manageHistory(ecgMeasurementId);
                        ecgDataHelper.deleteMedicationRef(ecgMeasurementId);
                    }
                } catch (Exception e) {
                    log.error(TAG, "SaveDataAsyncTask - delete record", e);
                    App.error("SaveDataAsyncTask - delete record", e);
                }

            }

            return bool;
        }

        /**
         * On a successful save the chart model is filled and global refresh flags are set, then
         * the callback runs and navigation follows. Edits opened from a detail screen remove two
         * fragments, and anything else goes back once. A failed save shows a toast and stays open,
         * while the delete path always notifies and leaves.
         */
        protected void onPostExecute(Boolean bool) {

            if (progressDialog.isShowing()) {
                dismiss(TAG,progressDialog);
            }

            if (bool) {
                if (insertOrUpdateDataCount > 0) {
                    // Uses the date parsed during the save, so the callback sees the stored time
                    // including seconds.
                    ecgMeasurement.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD.format(dateECGMeasurement));
                    ecgMeasurement.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateECGMeasurement));
                    ecgMeasurement.setHeartRateBpm(Integer.parseInt(etInputECGPulse.getValue()));
                    // The existing id on update; the new row id returned by the insert otherwise.
                    ecgMeasurement.setECGMeasurementID(isUpdateRecord ? ecgMeasurementId : insertOrUpdateDataCount);
                    ecgMeasurement.setMedications(medications);
                    ecgMeasurement.setComment(etComment.getValue());
                    ecgMeasurement.setDuration(Integer.parseInt(etInputECGDuration.getValue()));

                    Constants.isBackpressed = true;
                    Constants.IS_NEW_TASK = true;
                    Constants.isECGRecordAddedOrUpdated = true;

                    if (updateInterface != null) {
                        updateInterface.isSave(true, !isUpdateRecord, false, ecgMeasurement);
                    }
                    if (isUpdateRecord && isFromDetail) {
                        activity.removeFrg(activity,2);
                    } else {
                        activity.onBackPressed();
                    }
                } else {
                    App.showToast(activity, getResources().getString(R.string.Input_lbl_RecordNotInserted));
                }
            } else {
                // On delete, dateECGMeasurement still holds the value from initVariables or from
                // an earlier save in this fragment.
                ecgMeasurement.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD.format(dateECGMeasurement));
                ecgMeasurement.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateECGMeasurement));
                ecgMeasurement.setHeartRateBpm(Integer.parseInt(etInputECGPulse.getValue()));
                ecgMeasurement.setECGMeasurementID(ecgMeasurementId);
                ecgMeasurement.setMedications(medications);
                ecgMeasurement.setComment(etComment.getValue());
                ecgMeasurement.setDuration(Integer.parseInt(etInputECGDuration.getValue()));
                Constants.isBackpressed = true;
                Constants.IS_NEW_TASK = true;
                Constants.isECGRecordAddedOrUpdated = true;
                if (updateInterface != null) {
                    updateInterface.isSave(true, false, true, ecgMeasurement);
                }

                if(isFromDetail) {
                    activity.removeFrg(activity,2);
                } else {
                    activity.onBackPressed();
                }
            }
        }
    }

    /**
     * Marks the ECG class in the cockpit and persists the category configuration. An
     * SQLiteException is logged, and other exceptions reach the caller.
     */
    private void updateCockpitDeviceCategory() {
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.ECGClass.getDeviceClassNameForCockpit(), true);
        try {
            CockpitFragment.updateOrInsertDeviceClassCategory(new DeviceClassConfigurationDataHelper(activity), new Gson());
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitDeviceCategory", e);
            log.error("updateCockpitDeviceCategory", e);
        }
    }

    /**
     * Snapshots the medication field so the next onResume can rebuild it after the view is
     * recreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateMedicationRefForResume();
    }

    /**
     * Creates a new list each call, pairing index i of txtValues and txtIds and parsing the id as
     * int.
     */
    private void updateMedicationRefForResume() {
        medicationsRef = new ArrayList<>();
        for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
            Medication medication = new Medication();
            medication.setMedicationName(spannableEditTextMedication.txtValues.get(i));
            medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
            medicationsRef.add(medication);
        }
    }

    //endregion

}
