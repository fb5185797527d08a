/*
 * Shows a form for adding, editing or deleting one blood pressure reading: systolic, diastolic and
 * pulse values, heart-rhythm and resting radio choices, a comment, date and time, and linked
 * medications. getInstance stores the host activity, arguments and callback on a new instance. The
 * base fragment's hooks (initVariables, initViews, postInitViews, addListeners, loadData) then
 * fill the form, either with defaults or from a stored row chosen by id. Save and delete run in
 * SaveDataAsyncTask, whose Boolean argument picks insert/update (true) or delete (false).
 * onPostExecute copies the form into a BPMeasurement, sets shared Constants flags, calls
 * InputBloodPressureUpdateInterface and leaves the screen. requireToLoadData and medicationsRef
 * keep the entered values when the fragment resumes after the pushed medication list.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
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

import java.text.DateFormat;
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
 * Handles clicks for its own fields and for the host activity's toolbar back and right views, all
 * dispatched by view id in onClick.
 */
public class InputBloodPressureFragment extends HMBaseViewBindingFragment implements android.view.View.OnClickListener {

    /**
     * Used as the log tag and also passed to show, dismiss and activity.isCurrentFragment, so
     * changing it changes how dialogs and the activity's current-fragment check match this screen.
     */
    private static final String TAG = "InputBloodPressureFragment";
    private Bundle bndArgs;
    /**
     * Read from the "id" argument; together with isUpdateRecord, a value above zero selects edit
     * mode, and it is the key for loading, updating and deleting the row and its medication
     * references.
     */
    private int bloodPressureMeasurementId;
    private DashboardActivity activity;
    /**
     * Written in the background by insertRecords or saveUpdateData and read in onPostExecute; on
     * the delete path neither writes it, so it still holds the time set in initVariables or by an
     * earlier save attempt.
     */
    private Date dateBPMeasurement;
    private HMEditText etInputBloodPressureDate, etInputBloodPressureTime, etInputBloodPressureSystole, etInputBloodPressureDiastole, etInputBloodPressurePulse;
    private RadioButton rbInputBloodPressureIcGreenOk, rbInputBloodPressureIcRedError, rbInputBloodPressureYes, rbInputBloodPressureNo;
    private HMEditText etComment;
    private HMTextView tvMedicationOne, tvMedicationTwo, tvMedicationThree, tvMedicationLink;
    /**
     * medications is the list tied to the saved record and handed to the callback,
     * medicationTakenRef feeds the three shortcut rows, and medicationsRef is a snapshot of the
     * medication chips taken in onPause and on selection, used to rebuild the chips in onResume.
     */
    private ArrayList<Medication> medications, medicationTakenRef, medicationsRef;
    private LinearLayout llMedicationOne, llMedicationTwo, llMedicationThree;
    /**
     * bloodPressureTimeForInsertRecord holds the stored MeasurementTime only when the loaded row
     * has a BPAverageIdentifier, and is empty otherwise; saveUpdateData compares it to the edited
     * time.
     */
    private String bloodPressureDate, bloodPressureTime, bloodPressureTimeForInsertRecord;
    private Date today;
    private boolean isUpdateRecord, isFromCategory;
    /**
     * Filled from the radio buttons inside the background save methods and read again in
     * onPostExecute to build the callback measurement.
     */
    private boolean isHeartRhythmDisorder, isRestingIndicator;
    private RelativeLayout rlBtnDelete;
    private HMButton btnInputBloodPressureDelete;
    private InputBloodPressureUpdateInterface updateInterface;
    private ProgressDialog progressDialog;
    private SaveDataAsyncTask saveDataAsyncTask;
    /**
     * Holds the insert result (the new row id) or the update result (rows changed); a value above
     * zero gates the medication writes and leaving the screen, and for new records it is also used
     * as the MeasurementID of the medication rows.
     */
    private int insertOrUpdateDataCount;
    private int insertedRecordId;
    private final Logger log = LoggerFactory.getLogger(InputBloodPressureFragment.class);
    private CommonDataHelper commonDataHelper;

    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat simpleTimeFormat;
    private BlutDruckDataHelper blutDruckDataHelper;
    /**
     * AM/PM strings installed into DateFormatSymbols so that 12-hour time text with these markers
     * can be parsed.
     */
    private String[] meridianFormat;
    /**
     * Set to true in initVariables and not changed elsewhere in this class; stored as
     * IsAddedManually for new rows.
     */
    private Boolean isAddedManually;
    private MedicationDataHelper medicationDataHelper;
    private HMSpannableEditText spannableEditTextMedication;
    /**
     * Non-null only after getData has loaded a saved row; saveUpdateData copies its seconds onto
     * the edited time, so changing the hour or minute keeps the stored seconds.
     */
    private Calendar calSavedMeasurementTime;
    /**
     * When true, a finished update or delete closes screens with activity.removeFrg(activity, 2)
     * instead of a single back press.
     */
    private boolean isFromDetail;

    public InputBloodPressureFragment() {
        // Required empty public constructor
    }

    /**
     * Convenience overload that passes isFromDetail as false.
     */
    public static InputBloodPressureFragment getInstance(DashboardActivity act, Bundle Args, InputBloodPressureUpdateInterface updateInterface) {
        return getInstance(act,Args,updateInterface,false);
    }

    /**
     * Fields are assigned directly rather than through setArguments, so bndArgs may be null;
     * initVariables then falls back to getArguments(). requireToLoadData starts true so that the
     * first pass fills the form.
     */
    public static InputBloodPressureFragment getInstance(DashboardActivity act, Bundle Args, InputBloodPressureUpdateInterface updateInterface,boolean isFromDetail) {
        InputBloodPressureFragment frg = new InputBloodPressureFragment();
        frg.activity = act;
        frg.bndArgs = Args;
        frg.medicationsRef = new ArrayList<>();
        frg.medications = new ArrayList<>();
        frg.medicationTakenRef = new ArrayList<>();
        frg.updateInterface = updateInterface;
        frg.requireToLoadData = true;
        frg.isFromDetail=isFromDetail;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_input_blood_pressure, container, false);
    }

    @Override
    public void initViews(View fragmentView) {
        etInputBloodPressureDate = (HMEditText) fragmentView.findViewById(R.id.etInputBloodPressureDate);
        etInputBloodPressureTime = (HMEditText) fragmentView.findViewById(R.id.etInputBloodPressureTime);
        etInputBloodPressureSystole = (HMEditText) fragmentView.findViewById(R.id.etInputBloodPressureSystole);
        etInputBloodPressureDiastole = (HMEditText) fragmentView.findViewById(R.id.etInputBloodPressureDiastole);
        etInputBloodPressurePulse = (HMEditText) fragmentView.findViewById(R.id.etInputBloodPressurePulse);
        rbInputBloodPressureIcGreenOk = (RadioButton) fragmentView.findViewById(R.id.rbInputBloodPressureIcGreenOk);
        rbInputBloodPressureIcRedError = (RadioButton) fragmentView.findViewById(R.id.rbInputBloodPressureIcRedError);
        tvMedicationOne = (HMTextView) fragmentView.findViewById(R.id.tvMedicationOne);
        llMedicationOne = (LinearLayout) fragmentView.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = (HMTextView) fragmentView.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = (LinearLayout) fragmentView.findViewById(R.id.llMedicationTwo);
        llMedicationThree = (LinearLayout) fragmentView.findViewById(R.id.llMedicationThree);
        tvMedicationThree = (HMTextView) fragmentView.findViewById(R.id.tvMedicationThree);
        btnInputBloodPressureDelete = (HMButton) fragmentView.findViewById(R.id.btnInputBloodPressureDelete);
        rlBtnDelete = (RelativeLayout) fragmentView.findViewById(R.id.rlBtnDelete);
        rbInputBloodPressureYes = (RadioButton) fragmentView.findViewById(R.id.rbInputBloodPressureYes);
        rbInputBloodPressureNo = (RadioButton) fragmentView.findViewById(R.id.rbInputBloodPressureNo);
        etComment = (HMEditText) fragmentView.findViewById(R.id.etComment);
        tvMedicationLink = (HMTextView) fragmentView.findViewById(R.id.tvMedicationLink);
        spannableEditTextMedication = (HMSpannableEditText) fragmentView.findViewById(R.id.etMedication);
    }

    @Override
    public void initVariables() {
        // The activity is re-read on every call, replacing the instance passed to getInstance.
        activity = (DashboardActivity) getActivity();

        // Runs only on the first pass; when the fragment comes back from the pushed medication
        // list, requireToLoadData is false and the formatters, helpers and flags keep their
        // values.
        if (requireToLoadData) {
            if (bndArgs == null)
                bndArgs = getArguments();
            meridianFormat = getAmPmStrings();
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            simpleTimeFormat = getTimeFormatWithMeridian();
            dateBPMeasurement = new Date();
            // today and dateBPMeasurement both start at the current time; today drives the default
            // date and time and the "is the chosen date today" test in onClick.
            today = new Date(System.currentTimeMillis());
            dateBPMeasurement.setTime(System.currentTimeMillis());
            isFromCategory = false;
            isUpdateRecord = false;
            commonDataHelper = null;
            isAddedManually = true;

            // Replaces the toolbar back icon with a close icon for this screen.
            activity.showBackButton(R.drawable.ico_close);
            blutDruckDataHelper = new BlutDruckDataHelper(activity);
            commonDataHelper = new CommonDataHelper(activity);
            medicationDataHelper = new MedicationDataHelper(activity);
            calSavedMeasurementTime=null;
        }
    }

    @Override
    public void postInitViews() {
        // Units and the meridian suffix are set on every pass, but default values are written only
        // on the first pass so that resumed input is not overwritten.
        setSuffix();
        if (requireToLoadData) {
            setDefaultData();
        }
    }

    @Override
    public void addListeners() {
        etInputBloodPressureDate.setOnClickListener(this);
        etInputBloodPressureTime.setOnClickListener(this);
        etInputBloodPressureSystole.setOnClickListener(this);
        etInputBloodPressureDiastole.setOnClickListener(this);
        etInputBloodPressurePulse.setOnClickListener(this);
        btnInputBloodPressureDelete.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        // These views belong to the activity; setOnClickListener replaces any earlier listener, so
        // while this fragment is registered the right toolbar view saves and the back view closes.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // fetchData decides between defaults and a stored row and loads the medication shortcuts.
        if (requireToLoadData) {
            fetchData();
        }
    }

    /**
     * Rebuilds the medication chips from medications: each chip gets the medication id as a string
     * and the name as text, and format() runs once after all are added. A null or empty list
     * clears the field text instead.
     */
    private void updateSelectedMedication() {
        if (medications != null && medications.size() > 0) {
            spannableEditTextMedication.clear();
            for (Medication model : medications) {
                spannableEditTextMedication.addTxtValues(String.valueOf(model.getMedicationId()), model.getMedicationName());
            }
            spannableEditTextMedication.format();
        } else {
            spannableEditTextMedication.setText("");
        }
    }

    /**
     * The medication field is made non-focusable and non-clickable, so chips are added only
     * through the medication link or the shortcut rows.
     */
    private void setDefaultData() {
        spannableEditTextMedication.clear();
        spannableEditTextMedication.setFocusable(false);
        spannableEditTextMedication.setClickable(false);
        etInputBloodPressureDate.setText(simpleDateFormat.format(today));
        // The time text and its meridian suffix are set separately from the same moment.
        etInputBloodPressureTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(today), getCurrentMeridianInTimeFormat(today));

        // Default systolic, diastolic and pulse values come from integer resources.
        etInputBloodPressureSystole.setText(String.valueOf(getResources().getInteger(R.integer.InputBloodPressure_etSystole_default)));
        etInputBloodPressureDiastole.setText(String.valueOf(getResources().getInteger(R.integer.InputBloodPressure_etDiastole_default)));
        etInputBloodPressurePulse.setText(String.valueOf(getResources().getInteger(R.integer.InputBloodPressure_et_pulse_default)));

        // New entries have nothing to delete, so the delete button is hidden.
        rlBtnDelete.setVisibility(View.GONE);
    }

    /**
     * Shows up to the first three entries of medicationTakenRef as shortcut rows; rows two and
     * three are hidden first and shown only when the list is long enough. For example, a list of
     * two shows rows one and two and hides row three; an empty or null list hides all three.
     */
    private void setOtherMedicationList() {
        if (medicationTakenRef != null && medicationTakenRef.size() > 0) {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);

            // The medication id is stored on the text view so that a click can add a chip with
            // both id and name.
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
     * Loads the row with bloodPressureMeasurementId and copies it into the form; only the first
     * element of the result is used. If a date parse fails, the error is logged and
     * dateBloodPressure keeps the last value assigned to it (the current time or the parsed date).
     */
    private void getData() {
        Date dateBloodPressure = new Date();
        ArrayList<BPMeasurements> bpArrayList = blutDruckDataHelper.getSelectedMeasurement(bloodPressureMeasurementId);
        ArrayList<Medication> arrayList = new ArrayList<>();

        if (bpArrayList.size() > 0 && bpArrayList != null) {
            BPMeasurements bpMeasurements = bpArrayList.get(0);
            // Medications linked to this measurement are looked up through the "MeasurementID"
            // column and shown as chips.
            medications = medicationDataHelper.getMedicationData("MeasurementID", bloodPressureMeasurementId);
            updateSelectedMedication();

            // Empty unless the row has a BPAverageIdentifier; saveUpdateData uses a non-empty
            // value to detect that such a row's time was changed.
            bloodPressureTimeForInsertRecord = TextUtils.isEmpty(bpMeasurements.getBPAverageIdentifier()) ? "" : bpMeasurements.getMeasurementTime();

            try {
                bloodPressureDate = bpMeasurements.getMeasurementDate();
                // MeasurementDate is stored in the yyyyMMdd constant format and is converted to
                // the display format used by the date field.
                dateBloodPressure = Constants.DATE_FORMAT_YYYYMMDD.parse(bloodPressureDate);
                bloodPressureDate = simpleDateFormat.format(dateBloodPressure);

                bloodPressureTime = bpMeasurements.getMeasurementTime();
                // MeasurementTime holds a full date-time in the storage format; the parsed Date
                // also feeds the time field and calSavedMeasurementTime.
                dateBloodPressure = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(bloodPressureTime);

                bloodPressureTime = simpleTimeFormat.format(dateBloodPressure);

            } catch (ParseException e) {
                log.error(TAG, "getData()", e);
                App.error("getData() - ", e);
            }

            // Keeps the stored moment so that saveUpdateData can reuse its seconds.
            calSavedMeasurementTime = App.getCalendar();
            calSavedMeasurementTime.setTime(dateBloodPressure);

            int diastolic = bpMeasurements.getDiastolic();
            int systolic = bpMeasurements.getSystolic();
            int pulse = bpMeasurements.getPulse();

            // A stored "1" checks the Yes radio; any other value checks No.
            if (bpMeasurements.getHeartRhythm().equals("1")) {
                rbInputBloodPressureYes.setChecked(true);
                rbInputBloodPressureNo.setChecked(false);
            } else {
                rbInputBloodPressureNo.setChecked(true);
                rbInputBloodPressureYes.setChecked(false);
            }

            // A stored "1" checks the red radio; on save isRestingIndicator is computed as "green
            // not checked", so "1" round-trips as true.
            if (bpMeasurements.getRestIndicator().equals("1")) {
                rbInputBloodPressureIcGreenOk.setChecked(false);
                rbInputBloodPressureIcRedError.setChecked(true);
            } else {
                rbInputBloodPressureIcGreenOk.setChecked(true);
                rbInputBloodPressureIcRedError.setChecked(false);
            }

            String comment = bpMeasurements.getComment();
            etComment.setText(comment);

            etInputBloodPressureDate.setText(bloodPressureDate);

            etInputBloodPressureTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(dateBloodPressure), getCurrentMeridianInTimeFormat(dateBloodPressure));
            etInputBloodPressureSystole.setText(systolic + "");
            etInputBloodPressureDiastole.setText(diastolic + "");
            etInputBloodPressurePulse.setText(pulse + "");

            // Values and radios stay editable only for rows added manually with a device id of
            // zero or below; device rows keep their readings locked while date, time, comment and
            // medications can still change.
            setDeviceMeasurementFieldNotEditable(bpMeasurements.isIsAddedManually() && bpMeasurements.getDeviceId() <= 0);
        }
    }

    /**
     * true enables the value fields and radio buttons, false disables them.
     */
    private void setDeviceMeasurementFieldNotEditable(boolean isManual) {
        etInputBloodPressureSystole.setEnabled(isManual);
        etInputBloodPressureDiastole.setEnabled(isManual);
        etInputBloodPressurePulse.setEnabled(isManual);
        rbInputBloodPressureYes.setEnabled(isManual);
        rbInputBloodPressureNo.setEnabled(isManual);
        rbInputBloodPressureIcGreenOk.setEnabled(isManual);
        rbInputBloodPressureIcRedError.setEnabled(isManual);
    }

    /**
     * The "isUpdatedRecord" key sets isUpdateRecord, and the mere presence of "isFromCategory"
     * sets isFromCategory whatever its value. Edit mode needs both the flag and an id above zero;
     * otherwise defaults are filled.
     */
    private void fetchData() {
        if (bndArgs != null) {
            isUpdateRecord = bndArgs.getBoolean("isUpdatedRecord");
            bloodPressureMeasurementId = bndArgs.getInt("id");
            if (bndArgs.containsKey("isFromCategory"))
                isFromCategory = true;
            if (isUpdateRecord && bloodPressureMeasurementId > 0) {
                rlBtnDelete.setVisibility(View.VISIBLE);
                getData();
            } else {
                setDefaultData();
            }
        }


        // The medication shortcuts are loaded even when there are no arguments.
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // Back is forwarded only when the activity reports this fragment's TAG as current.
                if (activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            case R.id.tvToolbarRight:
                // Saves run only after validationInput passes; IS_NEW_TASK is set here on the UI
                // thread, before the background work ends, and set again in onPostExecute.
                if (validationInput()) {
                    saveDataAsyncTask = new SaveDataAsyncTask();
                    saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    Constants.IS_NEW_TASK = true;
                }
                break;
            case R.id.etInputBloodPressureDate://common
                // Opens the date picker for the date field, formatted with simpleDateFormat.
                showDatePicker(etInputBloodPressureDate, simpleDateFormat, "start");
                break;
            case R.id.etInputBloodPressureTime://common
                // The second argument is true only when future times are disallowed and a
                // non-empty date other than today is chosen. For example, with isAllowFutureTime
                // false, today's date gives false and yesterday's date gives true.
                setTimeFromDialog(etInputBloodPressureTime, !Constants.isAllowFutureTime && !TextUtils.isEmpty(etInputBloodPressureDate.getValue()) && !etInputBloodPressureDate.getValueTrim().equalsIgnoreCase(simpleDateFormat.format(today)));
                break;
            case R.id.etInputBloodPressureSystole://common
                // Each value field opens a number picker bounded by the min and max integer
                // resources for that value.
                showNumberPickerDialog(getResources().getInteger(R.integer.Common_etSystole_min), getResources().getInteger(R.integer.Common_etSystole_max), etInputBloodPressureSystole);
                break;
            case R.id.etInputBloodPressureDiastole://common
                showNumberPickerDialog(getResources().getInteger(R.integer.Common_etDiastole_min), getResources().getInteger(R.integer.Common_etDiastole_max), etInputBloodPressureDiastole);
                break;
            case R.id.etInputBloodPressurePulse://common
                showNumberPickerDialog(getResources().getInteger(R.integer.Common_etPulse_min), getResources().getInteger(R.integer.Common_etPulse_max), etInputBloodPressurePulse);
                break;
            case R.id.btnInputBloodPressureDelete://common
                deleteRecord();
                break;
            case R.id.tvMedicationLink://common
                // Pushes the medication list; a non-null selection is appended as a chip and the
                // chips are copied into medicationsRef, because onResume rebuilds the chips from
                // that snapshot after returning here.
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
            case R.id.llMedicationOne:
                // Each shortcut row appends its stored id and visible name as a chip.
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

    /**
     * Any exception from adding the chip is passed to App.error and not rethrown, so a click never
     * crashes the form.
     */
    private void updateMedicationEditText(HMTextView hmTextView) {
        try {
            spannableEditTextMedication.addTxtValues(hmTextView.getIdForText(), hmTextView.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            App.error(TAG, "updateMedicationEditText", e);
        }
    }

    /**
     * The first resume after creation only clears requireToLoadData. Later resumes, such as after
     * the medication list is popped, rebuild the chips from medicationsRef, redraw the shortcut
     * rows and recompute the delete button visibility with the same rule as fetchData.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!requireToLoadData) {

            if (medicationsRef != null) {
                spannableEditTextMedication.clear();
                for (Medication medication : medicationsRef) {
                    spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                }
            }
            spannableEditTextMedication.format();
            setOtherMedicationList();

            rlBtnDelete.setVisibility(isUpdateRecord && bloodPressureMeasurementId > 0 ? View.VISIBLE : View.GONE);
        } else {
            requireToLoadData = false; //we do not need to load data again on resume
        }
    }

    @Override
    public void onDestroyView() {
        // Passes any running save or delete task to destroyAsync before the view goes away.
        destroyAsync(saveDataAsyncTask);
        super.onDestroyView();
    }

    /**
     * Asks for confirmation in a non-cancelable dialog; Yes starts SaveDataAsyncTask with false,
     * which selects the delete branch, and No only cancels the dialog.
     */
    private void deleteRecord() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
        alertDialog.setMessage(R.string.Input_lbl_AlertConfirmMsg).setCancelable(false)
                .setPositiveButton(R.string.Common_btn_Yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                saveDataAsyncTask = new SaveDataAsyncTask();
                                saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                            }
                        })
                .setNegativeButton(R.string.Common_btn_No,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        show(TAG, alertDialog.create());
    }

    /**
     * Reloads the stored row to get its source, date and manual flag, then writes the edits
     * through saveUpdateData. If the row is missing, the result stays 0, so doInBackground skips
     * the medication rewrite and onPostExecute stays on the form. The duration setting id is
     * looked up from the time text plus its suffix.
     */
    private int updateRecords(BPMeasurement bpMeasurement) throws ParseException {
        isHeartRhythmDisorder = rbInputBloodPressureYes.isChecked();
        isRestingIndicator = !rbInputBloodPressureIcGreenOk.isChecked();
        ArrayList<BPMeasurements> bpArrayList = blutDruckDataHelper.getSelectedMeasurement(bloodPressureMeasurementId);
        int result = 0;
        if (bpArrayList != null && bpArrayList.size() > 0) {
            int id = blutDruckDataHelper.getDeviceClassDurationId(etInputBloodPressureTime.getValue() + etInputBloodPressureTime.getSuffixValue(), getAmPmStrings());
            result = saveUpdateData(bpArrayList.get(0), id, bpMeasurement);
        }

        // The category date is updated whenever isFromCategory is set, even when the update
        // changed nothing; a parse failure here throws ParseException to doInBackground.
        String date = etInputBloodPressureDate.getValue();
        Date dateFormattedDate = simpleDateFormat.parse(date);
        String datePost = Constants.DATE_FORMAT_YYYYMMDD.format(dateFormattedDate);
        if (isFromCategory) {
            Constants.categoryDate = datePost;
        }
        return result;
    }

    /**
     * Builds a ContentValues update for the existing row from the form and returns the count
     * reported by updateBlutDruckMeasurementRecord.
     */
    private int saveUpdateData(BPMeasurements bpMeasurementDeviceSource, int id, BPMeasurement bpMeasurement) throws ParseException {
        isHeartRhythmDisorder = rbInputBloodPressureYes.isChecked();
        isRestingIndicator = !rbInputBloodPressureIcGreenOk.isChecked();

        String source = bpMeasurementDeviceSource.getSource();
        String oldMeasurementDate = bpMeasurementDeviceSource.getMeasurementDate();
        ContentValues contentValues = new ContentValues();
        Date currentDateAndTime = new Date();
        String strUpdatedDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDateAndTime);
        String comment = etComment.getText().toString();
        Date secondDate = new Date();
        SimpleDateFormat secondSDF = new SimpleDateFormat("ss", Locale.getDefault());
        String strSecond = secondSDF.format(secondDate);

        String hour = "";
        String minute = "";
        String meridian = "";
        // In 24-hour mode the time is parsed as "HH:mm"; otherwise it is parsed as "hh:mm a" with
        // meridianFormat as the AM/PM symbols, and the meridian is kept for the string composed
        // next.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date date = dateFormat.parse(etInputBloodPressureTime.getValue() + etInputBloodPressureTime.getSuffixValue());
            hour = new SimpleDateFormat("HH", Locale.getDefault()).format(date);
            minute = new SimpleDateFormat("mm", Locale.getDefault()).format(date);
        } else {
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            symbols.setAmPmStrings(meridianFormat);
            ((SimpleDateFormat) dateFormat).setDateFormatSymbols(symbols);
            Date date = dateFormat.parse(etInputBloodPressureTime.getValue() + etInputBloodPressureTime.getSuffixValue());
            hour = new SimpleDateFormat("hh", Locale.getDefault()).format(date);
            minute = new SimpleDateFormat("mm", Locale.getDefault()).format(date);
            meridian = sdfTimeMeridian.format(date);
        }

        // Seconds come from the current clock for manual rows and are "0" for device rows; when
        // calSavedMeasurementTime is set, the stored seconds replace them below. For example,
        // 08:15 PM with stored seconds 42 is saved as 20:15:42.
        String strMeasurementDateTime = etInputBloodPressureDate.getText().toString() + " " + hour + ":" + minute + ":" + (bpMeasurementDeviceSource.isIsAddedManually() ? strSecond : "0") + (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + meridian);

        // The pattern mirrors the string just composed: the display date format plus a 24-hour or
        // 12-hour time with seconds.
        String pattern = Constants.DATE_FORMAT + " " + (Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm:ss" : "hh:mm:ss a");
        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
        if (!Constants.TIME_FORMAT.equals("24-hours")) {
            dateFormatter.setDateFormatSymbols(dateFormatSymbols);
        }
        // If parsing fails, dateBPMeasurement keeps the current time set on the line above.
        dateBPMeasurement = new Date();
        try {
            dateBPMeasurement = dateFormatter.parse(strMeasurementDateTime);
            String dt = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateBPMeasurement);
        } catch (ParseException e) {
            log.error(TAG, "updateRecords()", e);
            App.error("updateRecords() - ", e);
        }

        if(calSavedMeasurementTime!=null){
            Calendar calendarMeasurement=App.getCalendar();
            calendarMeasurement.setTime(dateBPMeasurement);
            calendarMeasurement.set(Calendar.SECOND,calSavedMeasurementTime.get(Calendar.SECOND));
            dateBPMeasurement=calendarMeasurement.getTime();
        }

        String strSystolic = etInputBloodPressureSystole.getText().toString();
        String strDiastolic = etInputBloodPressureDiastole.getText().toString();
        String strPulse = etInputBloodPressurePulse.getText().toString();
        // mean arterial pressure
        int mad = (int) (Integer.parseInt(strDiastolic) + ((Integer.parseInt(strSystolic) - Integer.parseInt(strDiastolic)) * ((double) 1 / 3)));
        // Keeps the tail of the stored source from "MEA" onward behind the current app type,
        // version and device id; the stored source must contain "MEA", as the rows written by
        // insertRecords do.
        String updatedSourceNumber = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("MEA"), source.length());
        contentValues.put("MeasurementDate", Constants.DATE_FORMAT_YYYYMMDD.format(dateBPMeasurement));

        String dt = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateBPMeasurement);
        // For a row that carried a BPAverageIdentifier, any change of the stored time clears that
        // identifier to null.
        if (!TextUtils.isEmpty(bloodPressureTimeForInsertRecord) && !bloodPressureTimeForInsertRecord.equals(dt)) {
            contentValues.putNull("BPAverageIdentifier");
        }

        Date dateUTCFormatForGlobalTime = new Date();
        // GlobalTime is the current moment in the UTC format, separate from the local UpdatedDate.
        String strGlobalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(dateUTCFormatForGlobalTime);
        contentValues.put("MeasurementTime", dt);
        contentValues.put("UpdatedDate", strUpdatedDate);
        contentValues.put("GlobalTime", strGlobalTime);

        contentValues.put("Systolic", Integer.valueOf(strSystolic));
        contentValues.put("Diastolic", Integer.valueOf(strDiastolic));
        contentValues.put("Pulse", Integer.valueOf(strPulse));
        contentValues.put("MAD", mad);
        contentValues.put("Comment", comment);
        contentValues.put("HeartRhythmDisorder", isHeartRhythmDisorder);
        contentValues.put("IncludeInGraph", true);
        contentValues.put("IsUpdatedManually", true);
        contentValues.put("RestingIndicator", isRestingIndicator);
        contentValues.put("UpdatedSource", updatedSourceNumber);
        contentValues.put("DeviceClassDurationSettingId", id);

        // History is written for the id even when the update count is 0.
        int bpUpdate = blutDruckDataHelper.updateBlutDruckMeasurementRecord(contentValues, bloodPressureMeasurementId);

        blutDruckDataHelper.manageHistory(bloodPressureMeasurementId);

        // The stored time is recorded on the measurement; onPostExecute sets it again from
        // dateBPMeasurement.
        bpMeasurement.setMeasurementTime(dt);
        return bpUpdate;
    }

    /**
     * Rebuilds medications from the chip field's parallel txtIds and txtValues lists, parsing each
     * id as an int, then replaces the list with the result of setMedicationData. No chips leaves
     * medications empty.
     */
    private void updateMedicationRef() {
        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int index = 0; index < spannableEditTextMedication.txtValues.size(); index++) {
                Medication model = new Medication();
                model.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(index)));
                model.setMedicationName(spannableEditTextMedication.txtValues.get(index));
                medications.add(model);
            }
            medications = blutDruckDataHelper.setMedicationData(medications);
        }
    }

    /**
     * Attaches the goal settings JSON for the measurement's time to bpMeasurement, then inserts
     * one medication reference row per chip, and finally refreshes the cockpit device class
     * whether or not any rows were written.
     */
    private void insertMedicationRef(BPMeasurement bpMeasurement) {
        if (bpMeasurement != null) {
            bpMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(bpMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.BloodPressureClass.getValue()));
        }
        // Rows are written only when the medication field has text and at least one chip.
        if (spannableEditTextMedication.getText().toString().length() != 0 && spannableEditTextMedication.txtValues.size() > 0) {
            Date dateUTCFormatForGlobalTime = new Date();
            // Source numbers continue from the current maximum: with a maximum of 7, chips 0 and 1
            // get getRecordNumber(7) and getRecordNumber(8). All rows share one CreatedDate and
            // GlobalTime.
            int medicationRefMaxValue = blutDruckDataHelper.getMedicationRefMaxValue();
            String strDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(dateUTCFormatForGlobalTime);
            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(dateUTCFormatForGlobalTime);
            updateMedicationRef();
            for (int index = 0; index < medications.size(); index++) {
                int medicationRecordId;
                Medication model = medications.get(index);
                ContentValues contentValues = new ContentValues();
                contentValues.put("MedicationId", model.getMedicationId());
                // Updates reuse the existing measurement id; new records use
                // insertOrUpdateDataCount, which holds the id just returned by insertRecords.
                contentValues.put("MeasurementID", (isUpdateRecord) ? bloodPressureMeasurementId : insertOrUpdateDataCount);
                String strMedicationSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber(medicationRefMaxValue + index);
                contentValues.put("UserId", Constants.USER_ID);
                contentValues.put("Dose", Double.valueOf(model.getDoseValue()));
                contentValues.put("DoseUnit", model.getDoseUnit());
                contentValues.put("HowOftenTaken", model.getHowOftenTaken());
                contentValues.put("CreatedDate", strDate);
                contentValues.put("GlobalTime", globalTime);
                contentValues.put("Revision", 0);
                contentValues.put("Source", strMedicationSource);
                medicationRecordId = blutDruckDataHelper.insertMedicationRefRecord(contentValues);

                // History is written only for rows whose insert returned an id above zero.
                if (medicationRecordId > 0) {
                    blutDruckDataHelper.manageMedicationRefHistory(medicationRecordId);
                }
            }
        }
        updateCockpitDeviceCategory();
    }


    /**
     * Inserts a new measurement row from the form and returns its id, or 0 on any failure. The
     * source number comes from the maximum existing value read before the insert.
     */
    private int insertRecords(BPMeasurement bpMeasurement) throws ParseException {
        int id = blutDruckDataHelper.getDeviceClassDurationId(etInputBloodPressureTime.getValue() + etInputBloodPressureTime.getSuffixValue(), getAmPmStrings());
        isHeartRhythmDisorder = rbInputBloodPressureYes.isChecked();
        isRestingIndicator = !rbInputBloodPressureIcGreenOk.isChecked();
        int value = blutDruckDataHelper.getBlutDruckMeasurementMaxValue();
        String strSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(value);
        // value is reset so that any exception in the block below makes the method return 0, which
        // onPostExecute treats as nothing saved.
        value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            String comment = etComment.getText().toString();
            Date secondDate = new Date();
            SimpleDateFormat secondSDF = new SimpleDateFormat("ss", Locale.getDefault());
            String strSecond = secondSDF.format(secondDate);
            String hour = "";
            String minute = "";
            String meridian = "";
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date = dateFormat.parse(etInputBloodPressureTime.getValue() + etInputBloodPressureTime.getSuffixValue());
                hour = new SimpleDateFormat("HH", Locale.getDefault()).format(date);
                minute = new SimpleDateFormat("mm", Locale.getDefault()).format(date);
            } else {
                DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(meridianFormat);
                ((SimpleDateFormat) dateFormat).setDateFormatSymbols(symbols);
                Date date = dateFormat.parse(etInputBloodPressureTime.getValue() + etInputBloodPressureTime.getSuffixValue());
                hour = new SimpleDateFormat("hh", Locale.getDefault()).format(date);
                minute = new SimpleDateFormat("mm", Locale.getDefault()).format(date);
                meridian = sdfTimeMeridian.format(date);
            }

            // New records always take the current clock seconds. For example, 07:30 AM picked at a
            // wall-clock second of 05 becomes 07:30:05 AM before parsing.
            String strDateTime = etInputBloodPressureDate.getText().toString() + " " + hour + ":" + minute + ":" + strSecond + (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + meridian);
            String pattern = Constants.DATE_FORMAT + " " + (Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm:ss" : "hh:mm:ss a");
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            if (!Constants.TIME_FORMAT.equals("24-hours")) {
                sdf.setDateFormatSymbols(dateFormatSymbols);
            }
            dateBPMeasurement = sdf.parse(strDateTime);

            Date currentDateAndTime = new Date();
            String strCreatedDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDateAndTime);
            String strSystolic = etInputBloodPressureSystole.getText().toString();
            String strDiastolic = etInputBloodPressureDiastole.getText().toString();
            String strPulse = etInputBloodPressurePulse.getText().toString();
            Date dateUTCFormatForGlobalTime = new Date();
            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(dateUTCFormatForGlobalTime);
            int diastolic = Integer.parseInt(strDiastolic);

            // mean arterial pressure
            int mad = 0;
            try {
                mad = (int) (diastolic + ((Integer.parseInt(strSystolic) - diastolic) * ((double) 1 / 3)));
            } catch (Exception e) {
                log.error(TAG, "insertRecords()", e);
                App.error("insertRecords() - ", e);
                mad = (int) (diastolic + ((Integer.parseInt(strSystolic) - diastolic + 1) * ((double) 1 / 3)));
            }


            contentValues.put("UserId", Constants.USER_ID);
            contentValues.put("MeasurementDate", Constants.DATE_FORMAT_YYYYMMDD.format(dateBPMeasurement));

            String dt = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateBPMeasurement);

            contentValues.put("MeasurementTime", dt);
            contentValues.put("Systolic", Integer.valueOf(strSystolic));
            contentValues.put("Diastolic", Integer.valueOf(strDiastolic));
            contentValues.put("Pulse", Integer.valueOf(strPulse));
            contentValues.put("Comment", comment);
            contentValues.put("IsAddedManually", isAddedManually);
            contentValues.put("IsUpdatedManually", false);
            // DeviceId 0 together with IsAddedManually true matches the condition in getData, so
            // entries made here stay editable later.
            contentValues.put("DeviceId", 0);
            contentValues.put("CreatedDate", strCreatedDate);
            contentValues.put("UpdatedDate", strCreatedDate);
            contentValues.put("MAD", mad);
            contentValues.put("GlobalTime", globalTime);
            contentValues.put("IsDeleted", false);
            contentValues.put("IsNewRecord", true);
            contentValues.put("HeartRhythmDisorder", isHeartRhythmDisorder);
            contentValues.put("RestingIndicator", isRestingIndicator);
            contentValues.put("IncludeInGraph", true);
            contentValues.put("DeviceClassDurationSettingId", id);
            contentValues.put("Source", strSource);
            // The insert's return value is kept in insertedRecordId, which onPostExecute uses as
            // the measurement id for new records.
            insertedRecordId = blutDruckDataHelper.insertBlutDruckMeasurementRecord(contentValues);
            value = insertedRecordId;

            // History, the measurement time and the category date are handled only for a
            // successful insert.
            if (insertedRecordId > 0) {
                bpMeasurement.setMeasurementTime(dt);

                blutDruckDataHelper.manageHistory(insertedRecordId);

                String date = etInputBloodPressureDate.getText().toString();
                Date dateFormattedDate = simpleDateFormat.parse(date);
                String datePost = Constants.DATE_FORMAT_YYYYMMDD.format(dateFormattedDate);
                if (isFromCategory) {
                    Constants.categoryDate = datePost;
                }
            }

            return value;
        } catch (Exception e) {
            log.error(TAG, "insertRecords()", e);
            App.error("insertRecords() - ", e);
        }

        return value;
    }

    /**
     * Checks only that the date, time, systolic, diastolic and pulse fields are non-empty, not
     * their ranges. Labels of all empty fields are collected, one per line. For example, an empty
     * time and pulse show the required-field header followed by the Time and Pulse labels.
     */
    private boolean validationInput() {

        String strDate = etInputBloodPressureDate.getText().toString();
        String strTime = etInputBloodPressureTime.getValue() + etInputBloodPressureTime.getSuffixValue();
        String strSystolic = etInputBloodPressureSystole.getText().toString();
        String strDiastolic = etInputBloodPressureDiastole.getText().toString();
        String strPulse = etInputBloodPressurePulse.getText().toString();
        boolean boolValidationOk;
        String retVal = "";

        // The date check sets the flag either way; the later checks can only turn it to false.
        if (strDate.length() == 0) {
            retVal = getString(R.string.Common_lbl_Date) + "\n";
            boolValidationOk = false;
        } else {
            boolValidationOk = true;
        }

        if (strTime.length() == 0) {
            retVal = retVal + getString(R.string.Common_lbl_Time) + "\n";
            boolValidationOk = false;
        }

        if (strSystolic.length() == 0) {
            retVal = retVal + getString(R.string.InputBP_lbl_Systolic) + "\n";
            boolValidationOk = false;
        }


        if (strDiastolic.length() == 0) {
            retVal = retVal + getString(R.string.InputBP_lbl_Diastolic) + "\n";
            boolValidationOk = false;
        }


        if (strPulse.length() == 0) {
            retVal = retVal + getString(R.string.BP_lbl_Pulse);
            boolValidationOk = false;
        }


        if (!boolValidationOk) {
            showError(getString(R.string.Common_lbl_ValidationRequiredField) + "\n" + retVal);
            return false;
        }
        return true;
    }

    /**
     * Shows a single-button alert; OK dismisses it through the base class's TAG-aware dismiss.
     */
    private void showError(String retVal) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.Common_lbl_AlertHeader);
        alertDialog.setMessage(retVal);
        alertDialog.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss(TAG, dialogInterface);
            }
        });
        show(TAG, alertDialog.create());
    }

    /**
     * Unit suffixes come from string resources; the time suffix starts as the current meridian and
     * is replaced when setDefaultData or getData writes the time.
     */
    void setSuffix() {
        etInputBloodPressureSystole.setSuffix(getResources().getString(R.string.Common_lbl_UnitMmhg));
        etInputBloodPressureDiastole.setSuffix(getResources().getString(R.string.Common_lbl_UnitMmhg));
        etInputBloodPressurePulse.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputBloodPressureTime.setSuffix(getCurrentMeridianInTimeFormat(new Date()));
    }

    /**
     * Its single Boolean parameter chooses save (true) or delete (false) and is returned
     * unchanged, so onPostExecute's isNewRecord argument really means "this was a save".
     */
    private class SaveDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        BPMeasurement bpMeasurement;

        @Override
        protected void onPreExecute() {
            // A fresh BPMeasurement is made per run on the UI thread; the progress dialog is
            // created once and reused across runs.
            bpMeasurement = new BPMeasurement();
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
        protected Boolean doInBackground(Boolean... isSave) {

            if (isSave[0]) {
                // New records are inserted and then get medication rows; edits update the row,
                // then delete and reinsert its medication references, so the saved medication list
                // always matches the chips.
                if (!isUpdateRecord) {
                    try {
                        insertOrUpdateDataCount = insertRecords(bpMeasurement);
                        if (insertOrUpdateDataCount > 0) {
                            insertMedicationRef(bpMeasurement);
                        }
                    } catch (ParseException e) {
                        log.error(TAG, "SaveDataAsyncTask - insert record", e);
                        App.error("SaveDataAsyncTask - insert record", e);
                    }
                } else if (isUpdateRecord) {
                    try {
                        insertOrUpdateDataCount = updateRecords(bpMeasurement);
                        if (insertOrUpdateDataCount > 0) {
                            blutDruckDataHelper.deleteMedicationRef(bloodPressureMeasurementId);
                            insertMedicationRef(bpMeasurement);
                        }
                    } catch (ParseException e) {
                        log.error(TAG, "SaveDataAsyncTask - update record", e);
                        App.error("SaveDataAsyncTask - update record", e);
                    }
                }
            } else {
                try {
                    BPMeasurement bpMeasurementIdentifier = new BPMeasurement();
                    bpMeasurementIdentifier.setMeasurementID(bloodPressureMeasurementId);

                    // History and medication references are handled only when a row was actually
                    // deleted.
                    int count = blutDruckDataHelper.deleteBlutDruckMeasurementRecord(bloodPressureMeasurementId);
                    if (count > 0) {
                        blutDruckDataHelper.manageHistory(bloodPressureMeasurementId);
                        blutDruckDataHelper.deleteMedicationRef(bloodPressureMeasurementId);
                    }
                } catch (Exception e) {
                    log.error(TAG, "SaveDataAsyncTask - delete record", e);
                    App.error("SaveDataAsyncTask - delete record", e);
                }
            }
            return isSave[0];
        }

        @Override
        protected void onPostExecute(Boolean isNewRecord) {
            // The dialog is dismissed before either branch, so a failed save leaves the user on
            // the form with no dialog.
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            // For saves, nothing else happens unless the insert or update reported a result above
            // zero.
            if (isNewRecord) {
                //we have successfully updated data.
                if (insertOrUpdateDataCount > 0) {
                    // The callback measurement is rebuilt from dateBPMeasurement and the current
                    // field values, with the id of the updated or newly inserted row.
                    bpMeasurement.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD.format(dateBPMeasurement));
                    bpMeasurement.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateBPMeasurement));
                    bpMeasurement.setSystolic(Integer.parseInt(etInputBloodPressureSystole.getValue()));
                    bpMeasurement.setDiastolic(Integer.parseInt(etInputBloodPressureDiastole.getValue()));
                    bpMeasurement.setPulse(Integer.parseInt(etInputBloodPressurePulse.getValue()));
                    bpMeasurement.setMeasurementID(isUpdateRecord ? bloodPressureMeasurementId : insertedRecordId);
                    bpMeasurement.setHeartRhythmDisturbance(isHeartRhythmDisorder);
                    bpMeasurement.setRestingIndicator(isRestingIndicator);
                    bpMeasurement.setMedications(medications);
                    bpMeasurement.setComment(etComment.getValue());
                    // Shared static flags in Constants are set for the other screens to read.
                    Constants.isBackpressed = true;
                    Constants.isAS87Backpressed = true;
                    Constants.IS_NEW_TASK = true;
                    Constants.isBlutDruckRecordAddedOrUpdated = true;
                    // Reports a save: isNewRecord is true only for inserts, and isDeletedRecord is
                    // false.
                    if (updateInterface != null)
                        updateInterface.isSave(true, !isUpdateRecord, false, bpMeasurement);

                    // Updates opened with isFromDetail close through removeFrg; all other saves go
                    // back once.
                    if (isUpdateRecord && isFromDetail) {
                        activity.removeFrg(activity, 2);
                    } else {
                        activity.onBackPressed();
                    }
                }
            } else {
                //we are deleting data
                bpMeasurement.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD.format(dateBPMeasurement));
                // The delete branch runs whatever the delete count was and reports isDeletedRecord
                // true to the callback.
                bpMeasurement.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateBPMeasurement));
                bpMeasurement.setSystolic(Integer.parseInt(etInputBloodPressureSystole.getValue()));
                bpMeasurement.setDiastolic(Integer.parseInt(etInputBloodPressureDiastole.getValue()));
                bpMeasurement.setPulse(Integer.parseInt(etInputBloodPressurePulse.getValue()));
                bpMeasurement.setMeasurementID(bloodPressureMeasurementId);
                bpMeasurement.setHeartRhythmDisturbance(isHeartRhythmDisorder);
                bpMeasurement.setRestingIndicator(isRestingIndicator);
                bpMeasurement.setMedications(medications);
                bpMeasurement.setComment(etComment.getValue());
                Constants.isBackpressed = true;
                Constants.isAS87Backpressed = true;
                Constants.IS_NEW_TASK = true;
                Constants.isBlutDruckRecordAddedOrUpdated = true;
                if (updateInterface != null)
                    updateInterface.isSave(true, false, true, bpMeasurement);

                // Deletes follow the same exit rule as updates: removeFrg when isFromDetail is
                // set, otherwise a single back press.
                if (isFromDetail) {
                    activity.removeFrg(activity, 2);
                } else {
                    activity.onBackPressed();
                }
            }
        }
    }

    /**
     * Marks the blood pressure class as updated for the cockpit and then updates or inserts its
     * category; only SQLiteException is caught and logged.
     */
    private void updateCockpitDeviceCategory() {
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit(), true);

        try {
            DeviceClassConfigurationDataHelper db = new DeviceClassConfigurationDataHelper(activity);
            Gson gson = new Gson();
            CockpitFragment.updateOrInsertDeviceClassCategory(db, gson);
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitDeviceCategory", e);
            log.error("updateCockpitDeviceCategory", e);
        }
    }

    /**
     * Snapshots the chips so that onResume can rebuild them after the pushed medication list
     * returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateMedicationRefForResume();
    }

    /**
     * Copies the chip field's parallel name and id lists into a new medicationsRef; an id that is
     * not numeric throws NumberFormatException.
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

    /**
     * Called after a finished save or delete with flags for saved, new record and deleted, plus
     * the measurement built from the form.
     */
    public interface InputBloodPressureUpdateInterface {
        void isSave(boolean isSaved, boolean isNewRecord, boolean isDeletedRecord, BPMeasurement bpMeasurement);
    }
}
