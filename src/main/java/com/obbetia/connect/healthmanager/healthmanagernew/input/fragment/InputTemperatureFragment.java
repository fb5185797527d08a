/*
 * Lets the user enter a new temperature reading, or edit or delete a stored one, with date, time,
 * value, comment and linked medications, and writes the result to SQLite through
 * TemperatureDataHelper and MedicationDataHelper. The inherited requireToLoadData flag gates
 * first-time work: on the first pass postInitViews writes defaults and loadData calls fetchData.
 * fetchData either keeps those defaults or starts GetDataAsyncTask to load an existing record into
 * the fields. onResume then clears the flag, and later resumes rebuild the medication field from
 * the medicationsRef snapshot taken in onPause. Saving runs validation and then SavedDataAsyncTask
 * with true, which calls insertOrUpdateRecord and then insertMedicationRef. Deleting runs the same
 * task with false, and afterwards the task sets shared Constants flags, reports to
 * InputTemperatureUpdateInterface and navigates away.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.input.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.MedicationListFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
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
 * This class manages the Input of a new Temperature Record or an update of existing Temperature Record.
 */

public class InputTemperatureFragment extends HMBaseViewBindingFragment {
    /**
     * Used as the prefix of every log and error message, and passed to activity.isCurrentFragment
     * so the shared toolbar back icon acts only while this fragment is on top.
     */
    public static final String TAG = "InputTemperatureFragment";
    private final Logger log = LoggerFactory.getLogger(InputTemperatureFragment.class);
    /**
     * Set by getInstance and replaced with getActivity() in initVariables, so a fragment rebuilt
     * by the framework still gets a live activity.
     */
    private DashboardActivity activity;
    /**
     * Read from the "isUpdatedRecord" argument; it picks the update or insert branch in
     * doInBackground, the measurement id used for medication rows, and whether the delete button
     * is shown.
     */
    private boolean isUpdateRecord;
    private HMEditText etInputTemperatureDate;
    private HMEditText etInputTemperatureTime;
    private HMEditText etInputTemperatureValue;
    private LinearLayout llMedicationOne;
    private LinearLayout llMedicationTwo;
    private LinearLayout llMedicationThree;
    /**
     * Both pickers stay null until showTemperatureDialog has opened a dialog; the change listeners
     * check both for null before they clamp values.
     */
    private NumberPicker numberPicker;
    private NumberPicker decimalPicker;
    private TemperatureDataHelper temperatureDataHelper;
    private RelativeLayout rlBtnDelete;
    private HMButton btnInputTemperatureDelete;
    private HMTextView tvMedicationOne;
    private HMTextView tvMedicationTwo;
    private HMTextView tvMedicationLink;
    private HMEditText etComment;
    /**
     * Holds the medications linked to a loaded record, or the list rebuilt from the medication
     * field by updateMedicationRef just before medication rows are inserted.
     */
    private ArrayList<Medication> medications;
    private HMTextView tvMedicationThree;
    private HMSpannableEditText spannableEditTextMedication;
    /**
     * Comes from the "id" argument and is 0 when the key is missing; an update path, the delete
     * button and the delete query all need a value above 0.
     */
    private int temperatureMeasurementId;
    /**
     * The bundle handed to getInstance; initVariables falls back to getArguments() when it is
     * null.
     */
    private Bundle bndArgs;
    /**
     * Only the presence of the "isFromCategory" key is checked, not its value; when set, a
     * successful save writes the chosen date into Constants.categoryDate.
     */
    private boolean isFromCategory;
    /**
     * Result of insertOrUpdateRecord: the new row id after an insert or the affected count after
     * an update, where 0 or less means nothing was written.
     */
    private int insertUpdateCounter;
    private MedicationDataHelper medicationDataHelper;
    /**
     * The stored time of the record being edited; on update its seconds are copied into the saved
     * time so editing only hours and minutes keeps the original seconds.
     */
    private Calendar calSavedMeasurementTime;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat simpleDateFormatForTime, simpleDateFormat;

    /**
     * Snapshot of the medication chips as parallel name/id pairs, taken in onPause and after each
     * list selection; onResume rebuilds the field from it.
     */
    private ArrayList<Medication> medicationsRef;

    private SavedDataAsyncTask savedDataAsyncTask;
    /**
     * The measurement date-time built from the fields in insertOrUpdateRecord; after an insert it
     * fills the measurement date and time of tempMeasurement.
     */
    private Date updateTime;
    private GetDataAsyncTask getDataAsyncTask;
    /**
     * Stored Celsius and Fahrenheit of a loaded record; when the record was not added manually the
     * value field is disabled, and these stored values are saved unchanged.
     */
    private double currentCelsius;
    private double currentFahrenheit;
    /**
     * Starts true so a new record takes its value from the field; setMeasurements overwrites it
     * from the loaded record.
     */
    private boolean isRecordAddedManually = true;

    /**
     * Notified in onPostExecute after a save or delete; it may be null, and every call checks for
     * that.
     */
    private InputTemperatureUpdateInterface inputTemperatureUpdateInterface;
    /**
     * Medications the user has taken before, read in fetchData; setOtherMedicationList shows at
     * most the first three as quick-pick rows.
     */
    private ArrayList<Medication> medicationTakenRef;
    /**
     * Row id returned by the insert; medication rows of a new record are linked to it because
     * temperatureMeasurementId is still 0 on that path.
     */
    private int insertedId;
    /**
     * Model handed to the callback; filled from the DB by setMeasurements, and created empty in
     * onPreExecute if nothing was loaded.
     */
    private TempMeasurement tempMeasurement;
    /**
     * Chooses the navigation after finishing: removeFrg(activity, 2) when true for updates and
     * deletes, otherwise onBackPressed.
     */
    private boolean isFromDetail;

    /**
     * Public no-argument constructor that the Android framework needs to recreate a fragment; an
     * instance made this way has no bndArgs or lists, so initVariables reads getArguments()
     * instead.
     */
    public InputTemperatureFragment() {
    }

    /**
     * This method is a custom constructor to pass arguments to this class.
     *
     * @param activity                         reference of {@link DashboardActivity}
     * @param data                             arguments bundle of this fragment
     * @param inputTemperatureUpdateInterface  interface object to update temperature list.
     * @return this class instance with arguments
     */
    public static InputTemperatureFragment getInstance(final DashboardActivity activity, final Bundle data,
                                                       InputTemperatureUpdateInterface inputTemperatureUpdateInterface) {
        // Same as the four-argument factory with isFromDetail set to false.
        return getInstance(activity, data, inputTemperatureUpdateInterface, false);
    }

    /**
     * Stores the collaborators directly in the new instance instead of in the arguments bundle, so
     * they are set only when the fragment is created through this factory.
     */
    public static InputTemperatureFragment getInstance(final DashboardActivity activity, final Bundle data,
                                                       InputTemperatureUpdateInterface inputTemperatureUpdateInterface, boolean isFromDetail) {
        InputTemperatureFragment oFrg = new InputTemperatureFragment();
        oFrg.activity = activity;
        oFrg.bndArgs = data;
        // The three lists start out empty, not null, so later clear, size and loop calls are valid
        // before any data has loaded.
        oFrg.medicationsRef = new ArrayList<>();
        oFrg.medications = new ArrayList<>();
        oFrg.medicationTakenRef = new ArrayList<>();
        oFrg.inputTemperatureUpdateInterface = inputTemperatureUpdateInterface;
        // Inherited flag that tells the lifecycle methods this is the first pass and data still
        // has to be loaded.
        oFrg.requireToLoadData = true;
        oFrg.isFromDetail = isFromDetail;
        return oFrg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_input_temperature, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        // Helpers and state are reset only on the first pass or when the helper is missing, so a
        // view rebuilt from the back stack keeps isUpdateRecord, isFromCategory and the saved
        // time.
        if (requireToLoadData || temperatureDataHelper == null) {
            if (bndArgs == null) {
                bndArgs = getArguments();
            }
            temperatureDataHelper = new TemperatureDataHelper(activity.getApplicationContext());
            isUpdateRecord = false;
            isFromCategory = false;
            medicationDataHelper = new MedicationDataHelper(activity);
            // Only a starting value: timeFormat reassigns this formatter several times on every
            // save.
            simpleDateFormatForTime = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            // Reference time for the default date and time, for the meridian suffix and for the
            // "is today" test in the time picker.
            todayDateTime = new Date(System.currentTimeMillis());
            // Reset so an update can never borrow seconds from a record loaded earlier.
            calSavedMeasurementTime = null;
            progressDialog = null;
        }
    }

    @Override
    public void initViews(View view) {
        etInputTemperatureDate = view.findViewById(R.id.etInputTemperatureDate);
        etInputTemperatureTime = view.findViewById(R.id.etInputTemperatureTime);
        etInputTemperatureValue = view.findViewById(R.id.etInputTemperatureValue);
        rlBtnDelete = view.findViewById(R.id.rlBtnDelete);
        btnInputTemperatureDelete = view.findViewById(R.id.btnDelete);
        tvMedicationLink = view.findViewById(R.id.tvMedicationLink);
        tvMedicationOne = view.findViewById(R.id.tvMedicationOne);
        llMedicationOne = view.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = view.findViewById(R.id.llMedicationTwo);
        llMedicationThree = view.findViewById(R.id.llMedicationThree);
        tvMedicationThree = view.findViewById(R.id.tvMedicationThree);
        etComment = view.findViewById(R.id.etComment);
        spannableEditTextMedication = view.findViewById(R.id.etMedication);
    }

    @Override
    public void postInitViews() {
        // The unit and meridian suffixes are set on every view creation, but defaults are written
        // only on the first pass, so later passes do not overwrite values already entered.
        setSuffix();
        if (requireToLoadData) {
            setDefaultData();
        }
    }

    @Override
    public void addListeners() {
        etInputTemperatureDate.setOnClickListener(this);
        etInputTemperatureTime.setOnClickListener(this);
        etInputTemperatureValue.setOnClickListener(this);
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        // The toolbar views belong to the activity, so clicks on them reach this onClick while
        // these listeners are attached.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        btnInputTemperatureDelete.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Later passes skip the DB read; onResume restores the medication field instead.
        if (requireToLoadData) {
            fetchData();
        }
    }

    @Override
    public void onPause() {
        // The chips are copied before leaving the screen, for example to the medication list,
        // because onResume rebuilds the field from this copy.
        updateMedicationRefForResume();
        super.onPause();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the inherited date picker for the date field and shows the result in
            // sdfDateDisplay format.
            case R.id.etInputTemperatureDate -> showDatePicker(etInputTemperatureDate, sdfDateDisplay, "start");
            // The flag is true only when future times are not allowed, a date has been entered and
            // that date is not today; for example, with future times disallowed and yesterday
            // shown, it is true, and with today shown it is false.
            case R.id.etInputTemperatureTime -> setTimeFromDialog(etInputTemperatureTime, !Constants.isAllowFutureTime &&
                    !TextUtils.isEmpty(etInputTemperatureDate.getValue()) &&
                    !etInputTemperatureDate.getValueTrim().equalsIgnoreCase(sdfDateDisplay.format(todayDateTime)));
            // If the current value cannot be parsed, the error is logged and no picker dialog
            // opens.
            case R.id.etInputTemperatureValue ->
            {
                try {
                    showTemperatureDialog();
                } catch (ParseException e) {
                    App.error(TAG + "showTemperatureDialog()", e);
                    log.error(TAG + "_showTemperatureDialog()", e);
                }
            }
            // Saves only when date and time are filled in; any previous save task goes to
            // destroyAsync first, and true selects the insert/update path.
            case R.id.tvToolbarRight -> {
                if (validation()) {
                    destroyAsync(savedDataAsyncTask);
                    savedDataAsyncTask = new SavedDataAsyncTask();
                    savedDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
            }
            // Pushes the medication list with a callback that adds the chosen medication as a chip
            // in the medication field.
            case R.id.tvMedicationLink -> activity.pushFrg(
                    MedicationListFragment.getInstance(activity, null,
                            new MedicationListFragment.MedicationListFragmentInterface() {
                        /**
                         * Sets the selected medication(s) in EditText.
                         *
                         * @param medication selected item(s) from the medication list
                         */
                        @Override
                        public void selectedMedication(Medication medication) {
                            // A null selection leaves the field unchanged.
                            if (medication != null) {
                                spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()),
                                        medication.getMedicationName());
                                spannableEditTextMedication.format();
                                // Snapshot taken right away so the onResume rebuild that follows
                                // returning from the list keeps this new chip.
                                updateMedicationRefForResume();
                            }
                        }
                    }), null, true);
            // Each quick-pick row adds the medication whose id setOtherMedicationList stored with
            // setIdForText on its text view.
            case R.id.llMedicationOne -> updateMedicationEditText(tvMedicationOne);
            case R.id.llMedicationTwo -> updateMedicationEditText(tvMedicationTwo);
            case R.id.llMedicationThree -> updateMedicationEditText(tvMedicationThree);
            // Deletion runs only after the confirmation dialog is accepted.
            case R.id.btnDelete -> deleteRecord();
            case R.id.ivToolbarBack -> {
                // The back icon is shared by the activity, so this listener pops the stack only
                // while this fragment is the current one.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
            }
            default -> {
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Both background tasks go to destroyAsync before the views they write to are removed.
        destroyAsync(savedDataAsyncTask, getDataAsyncTask);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the fields are already filled by fetchData or setDefaultData, so
        // only the flag is cleared; every later resume rebuilds state.
        if (!requireToLoadData) {
            if (medicationsRef != null) {
                // The field is cleared before re-adding so chips from the snapshot are not added
                // twice.
                spannableEditTextMedication.clear();
                for (Medication medication : medicationsRef) {
                    spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()),
                            medication.getMedicationName());
                }
            }
            spannableEditTextMedication.format();
            setOtherMedicationList();
            // The delete button is shown again only for an existing record with a real id.
            rlBtnDelete.setVisibility(isUpdateRecord && temperatureMeasurementId > 0 ? View.VISIBLE : View.GONE);
        } else {
            requireToLoadData = false;
        }
    }

    /**
     * Sets the temperature unit (C/F) and time format (AM/PM) in EditText
     */
    private void setSuffix() {
        // Any format value other than "Celsius" gets the Fahrenheit unit label.
        etInputTemperatureValue.setSuffix(getResources().getString(Constants.TEMPERATURE_FORMAT.equals("Celsius")
                ? R.string.Common_lbl_UnitCelsius : R.string.Common_lbl_UnitFahrenheit));
        // The meridian suffix is taken from todayDateTime, so a new entry starts with the current
        // AM/PM part.
        etInputTemperatureTime.setSuffix(getCurrentMeridianInTimeFormat(todayDateTime));
    }

    /**
     * Sets default values in EditText
     */
    void setDefaultData() {
        // The medication field is cleared and made non-focusable and non-clickable, so chips come
        // only from the medication list or the quick-pick rows.
        spannableEditTextMedication.clear();
        spannableEditTextMedication.setFocusable(false);
        spannableEditTextMedication.setClickable(false);
        // Date and time start at the todayDateTime captured in initVariables, with the time shown
        // without its meridian and the meridian set as suffix.
        etInputTemperatureDate.setText(sdfDateDisplay.format(todayDateTime));
        etInputTemperatureTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(todayDateTime),
                getCurrentMeridianInTimeFormat(todayDateTime));
        // The default value is 37.0 in Celsius mode and 98.0 otherwise, formatted to one decimal
        // place.
        if (Constants.TEMPERATURE_FORMAT.equals("Celsius")) {
            etInputTemperatureValue.setTextWithSuffix(decimalFormatForOnePrecision.format(37.0),
                    getResources().getString(R.string.Common_lbl_UnitCelsius));
        } else {
            etInputTemperatureValue.setTextWithSuffix(decimalFormatForOnePrecision.format(98.0),
                    getResources().getString(R.string.Common_lbl_UnitFahrenheit));
        }
        // A new record cannot be deleted, so the delete row is hidden.
        rlBtnDelete.setVisibility(View.GONE);
    }

    /**
     * Fetches data from DB and updates View components with the fetched data.
     */
    private void fetchData() {
        // Without a bundle neither branch runs and the defaults written by postInitViews stay in
        // place.
        if (bndArgs != null) {
            // Missing keys give Bundle's defaults, false and 0, which lead to the new-record
            // branch.
            isUpdateRecord = bndArgs.getBoolean("isUpdatedRecord");
            temperatureMeasurementId = bndArgs.getInt("id");
            if (bndArgs.containsKey("isFromCategory")) {
                isFromCategory = true;
            }
            // Both conditions are needed: an update request with id 0 is treated as a new record
            // and keeps the defaults.
            if (isUpdateRecord && temperatureMeasurementId > 0) {
                // update record dashboard
                rlBtnDelete.setVisibility(View.VISIBLE);
                // Any earlier load task goes to destroyAsync first so only one load writes to the
                // fields.
                destroyAsync(getDataAsyncTask);
                getDataAsyncTask = new GetDataAsyncTask();
                getDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // add new record direct
                setDefaultData();
            }
        }
        // Runs on the calling thread for both new and existing records, so the quick-pick rows are
        // filled before the record itself has loaded.
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();
    }

    /**
     * Sets the updated values in members and updates respective View components
     *
     * @param aMeasurements list of {@link TemperatureMeasurements}
     */
    private void setMeasurements(ArrayList<TemperatureMeasurements> aMeasurements) {
        // A null or empty result leaves the fields as they were, which for an update means the
        // defaults.
        if (aMeasurements != null && aMeasurements.size() > 0) {
            try {
                // Only the first row is used; the query is by a single id.
                tempMeasurement = new TempMeasurement(aMeasurements.get(0));
                // medications was assigned in the same background task before this runs, so the
                // model carries the linked medications.
                tempMeasurement.setMedications(medications);
                // Stored values are kept for records not added manually, because their value field
                // is disabled and insertOrUpdateRecord reuses them.
                currentCelsius = tempMeasurement.getCelsius();
                currentFahrenheit = tempMeasurement.getFahrenheit();
                isRecordAddedManually = tempMeasurement.isAddedManually();

                // Both the date and the time columns hold a full date-time string in
                // DATE_FORMAT_YYYYMMDD_HHMMSS, which insertOrUpdateRecord also writes to both; the
                // date field shows only its date part.
                Date date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(tempMeasurement.getMeasurementDate());
                etInputTemperatureDate.setText(sdfDateDisplay.format(date));
                date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(tempMeasurement.getMeasurementTime());
                // The full stored time is kept so that an update can reuse its seconds.
                calSavedMeasurementTime = App.getCalendar();
                calSavedMeasurementTime.setTime(date);
                etInputTemperatureTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(date), getCurrentMeridianInTimeFormat(date));
                // The value is shown in the configured unit to one decimal place, for example
                // 37.46 Celsius is shown as 37.5.
                if (Constants.TEMPERATURE_FORMAT.equals("Celsius")) {
                    etInputTemperatureValue.setTextWithSuffix(
                            decimalFormatForOnePrecision.format(tempMeasurement.getCelsiusFloat()),
                            getResources().getString(R.string.Common_lbl_UnitCelsius));
                } else {
                    etInputTemperatureValue.setTextWithSuffix(
                            decimalFormatForOnePrecision.format(tempMeasurement.getFahrenheitFloat()),
                            getResources().getString(R.string.Common_lbl_UnitFahrenheit));
                }
                etComment.setText(tempMeasurement.getComment());
                // Only manually added records let the user change the value; other records keep
                // their stored reading.
                etInputTemperatureValue.setEnabled(isRecordAddedManually);
            } catch (Exception e) {
                log.error(TAG + "_setMeasurements", e);
                App.error(TAG, "setMeasurements", e);
            }
        }
    }

    /**
     * Formats the medication values for display in the EditText
     */
    private void updateSelectedMedication() {
        // The chips are rebuilt from the loaded medications; with none linked the field is
        // emptied.
        if (medications != null && medications.size() > 0) {
            spannableEditTextMedication.clear();
            for (Medication medication : medications) {
                spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()),
                        medication.getMedicationName());
            }
            spannableEditTextMedication.format();
        } else {
            spannableEditTextMedication.setText("");
        }
    }

    /**
     * Adds Medication name to the EditText
     *
     * @param medicationTextView TextView which contains medication data
     */
    private void updateMedicationEditText(HMTextView medicationTextView) {
        try {
            // Adds the chip using the id stored with the row's text; any exception is logged and
            // the field keeps its chips.
            spannableEditTextMedication.addTxtValues(medicationTextView.getIdForText(), medicationTextView.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            App.error(TAG, "updateMedicationEditText", e);
            log.error(TAG + "updateMedicationEditText", e);
        }
    }

    /**
     * Asks for confirmation and deletes the temperature record.
     */
    private void deleteRecord() {
        // Yes starts SavedDataAsyncTask with false, which selects the delete path; No only
        // dismisses the dialog.
        App.showDialogNotification(true, activity, getString(R.string.Input_lbl_AlertDeleteMeasurement),
                getString(R.string.Input_lbl_AlertConfirmMsg), getString(R.string.Common_btn_Yes), false, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialogInterface, int i) {
                        destroyAsync(savedDataAsyncTask);
                        savedDataAsyncTask = new SavedDataAsyncTask();
                        savedDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }
                }, getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aI) {
                dismiss(TAG, aDialogInterface);
            }
        }, false);
    }

    /**
     * It is a custom Interface to update the UI for inserting, updating or saving a temperature record.
     */
    public interface InputTemperatureUpdateInterface {
        /**
         * This method will update the UI of Cockpit and Temperature Detail fragment.
         *
         * @param isSaved             Indicates if save has been performed or not
         * @param isInsert            Indicates if insert has been performed or not
         * @param isDeleted           Indicates if delete has been performed or not
         * @param aTemperatureMeasurements updated {@link TempMeasurement}
         */
        void isSave(boolean isSaved, boolean isInsert, boolean isDeleted, TempMeasurement aTemperatureMeasurements);
    }

    /**
     * This AsyncTask is to save the data into SQLite database.
     */
    @SuppressLint("StaticFieldLeak")
    private class SavedDataAsyncTask extends HMAsyncTask<Boolean, Void, Boolean> {
        /**
         * Set only when an insert returns 0 or less; a non-empty value makes onPostExecute show
         * the message and keep the user on this screen.
         */
        private String errorMsg;

        /**
         * Runs on the UI thread before doInBackground().
         * Invoked on the UI thread before the task is executed.
         */
        @Override
        protected void onPreExecute() {
            // The delete path and a new insert may reach here without a loaded model, and both
            // later write into it.
            if (tempMeasurement == null) {
                tempMeasurement = new TempMeasurement();
            }
            // Cleared on each run so a message from an earlier attempt cannot block this one.
            errorMsg = "";
            showProgressDialog(activity, getString(R.string.Common_lbl_DialogPleaseWait), false);
        }

        /**
         * Used to perform background computation that can take a long time.
         * The parameters of the asynchronous task are passed to this step.
         * The result of the computation must be returned by this step.
         *
         * @param params only one parameter " Boolean isUpDate " if isUpDate is false then delete the record otherwise
         *               upDate/Insert the record(s)
         * @return the passed isUpDate flag
         * @see #onPostExecute
         */
        @Override
        protected Boolean doInBackground(Boolean... params) {
            // true means insert or update, false means delete.
            boolean isUpDate = params[0];
            // Marked running here and cleared in onPostExecute.
            isRunning = true;
            if (isUpDate) {
                if (!isUpdateRecord) {
                    //insert temperature record data
                    try {
                        // For an insert the returned value is the new row id, and 0 or less is
                        // reported to the user as a duplicate record.
                        insertUpdateCounter = insertOrUpdateRecord(true);
                        if (insertUpdateCounter <= 0) {
                            errorMsg = getString(R.string.Input_lbl_DuplicateRecords);
                        } else {
                            // Medication rows are written only after the measurement row exists;
                            // if they fail this is only logged and the save still counts as done.
                            if (!insertMedicationRef(tempMeasurement)) {
                                log.error(TAG + " Medication not inserted for ID => " +
                                        tempMeasurement.getTemperatureMeasurementID());
                            }
                        }
                    } catch (Exception e) {
                        log.error(TAG + "SavedDataAsyncTask : Insert Record", e);
                        App.error(TAG, " SavedDataAsyncTask : Insert Record", e);
                    }
                } else if (isUpdateRecord) {
                    //update record data
                    try {
                        // An update replaces the medication links: all existing rows for this id
                        // are deleted, then the current chips are inserted again.
                        insertUpdateCounter = insertOrUpdateRecord(false);
                        temperatureDataHelper.deleteMedicationRef(temperatureMeasurementId);
                        if (!insertMedicationRef(tempMeasurement)) {
                            log.error(TAG + " Medication not inserted for ID => " +
                                    tempMeasurement.getTemperatureMeasurementID());
                        }
                    } catch (Exception e) {
                        // Forcing 0 keeps onPostExecute from raising the refresh flags after a
                        // failed update.
                        insertUpdateCounter = 0;
                        log.error(TAG + "SavedDataAsyncTask : Update Record", e);
                        App.error(TAG, " SavedDataAsyncTask : Update Record ", e);
                    }
                }
            } else {
                //called when delete measure ment
                try {
                    // Medication rows are removed only when the measurement row itself was
                    // deleted.
                    int result = temperatureDataHelper.deleteTempMeasurementRecord(temperatureMeasurementId);
                    if (result > 0) {
                        temperatureDataHelper.deleteMedicationRef(temperatureMeasurementId);
                    }
                } catch (Exception e) {
                    log.error(TAG + "SavedDataAsyncTask : Delete Record", e);
                    App.error(TAG, " SavedDataAsyncTask : Delete Record ", e);
                }
            }
            // Returns the requested operation, not whether it worked; success is carried by
            // insertUpdateCounter and errorMsg.
            return isUpDate;
        }

        /**
         * Runs on the UI thread after doInBackground(Boolean...).
         * Invoked on the UI thread after the background computation finishes.
         * onPostExecute() waits until doInBackground(Boolean...) finishes.
         *
         * @param result the result of the operation computed (isUpDate) by doInBackground().
         * @see #onPreExecute
         * @see #doInBackground
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed first on every path.
            cancelProgressDialog();
            // Only the insert path can set errorMsg, so a duplicate stops here without navigating.
            if (!TextUtils.isEmpty(errorMsg)) {
                showErrors(errorMsg);
                isRunning = false;
            } else if (result) {
                //called save update measurement data
                if (insertUpdateCounter > 0) {
                    //if record is inserted or updated successfully, start update graph of listing records screen.
                    Constants.UPDATE_TEMPERATURE_GUAGE = true;
                    Constants.IS_NEW_TASK = true;
                    Constants.isTemperatureGraphNeedToUpdate = true;
                    Constants.isTemperatureRecordAddedOrUpdated = true;
                }
                try {
                    // The model's values are recomputed from the field in the configured unit and
                    // the other unit is converted; for example Celsius text "37.0" gives Celsius
                    // 37.0 and Fahrenheit from getFahrenheitFromCelsius(37.0).
                    if (Constants.TEMPERATURE_FORMAT.equals("Celsius")) {
                        tempMeasurement.setCelsius(decimalFormatForOnePrecision.parse(etInputTemperatureValue.getValueTrim()).doubleValue());
                        tempMeasurement.setFahrenheit(com.obbetia.connect.healthmanager.core.util.Utilities
                                .getFahrenheitFromCelsius(decimalFormatForOnePrecision.parse(etInputTemperatureValue
                                .getValueTrim()).doubleValue()));
                    } else {
                        tempMeasurement.setFahrenheit(decimalFormatForOnePrecision.parse(etInputTemperatureValue.getValueTrim()).doubleValue());
                        tempMeasurement.setCelsius(com.obbetia.connect.healthmanager.core.util.Utilities
                                .getCelsiusFromFahrenheit(decimalFormatForOnePrecision.parse(etInputTemperatureValue
                                .getValueTrim()).doubleValue()));
                    }
                } catch (Exception e) {
                    App.error(TAG, "SavedDataAsyncTask -> post", e);
                    log.error(TAG + "SavedDataAsyncTask -> post", e);
                }
                Constants.isBackpressed = true;
                Constants.IS_NEW_TASK = true;
                if (inputTemperatureUpdateInterface != null) {
                    // The second argument reports an insert exactly when this was not an update.
                    inputTemperatureUpdateInterface.isSave(true, !isUpdateRecord, false, tempMeasurement);
                }
                // An update started from the detail screen passes 2 to removeFrg; every other save
                // goes back one step.
                if (isUpdateRecord && isFromDetail) {
                    activity.removeFrg(activity, 2);
                } else {
                    activity.onBackPressed();
                }
            } else {
                //called when delete measure ments data
                tempMeasurement.setUserId(Constants.USER_ID);
                tempMeasurement.setMedications(medications);
                Constants.isBackpressed = true;
                Constants.IS_NEW_TASK = true;
                // A delete always raises the refresh flags, whether or not a row was actually
                // removed.
                Constants.isTemperatureGraphNeedToUpdate = true;
                Constants.UPDATE_TEMPERATURE_GUAGE = true;
                Constants.isTemperatureRecordAddedOrUpdated = true;
                if (inputTemperatureUpdateInterface != null) {
                    inputTemperatureUpdateInterface.isSave(true, false, true, tempMeasurement);
                }
                // A delete started from the detail screen passes 2 to removeFrg, otherwise it goes
                // back one step.
                if (isFromDetail) {
                    activity.removeFrg(activity, 2);
                } else {
                    activity.onBackPressed();
                }
            }
            isRunning = false;
        }
    }

    /**
     * This AsyncTask is to fetch the data from SQLite database.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<TemperatureMeasurements>> {
        /**
         * medications is assigned on the background thread and read only in onPostExecute, after
         * this method has returned.
         */
        @Override
        protected ArrayList<TemperatureMeasurements> doInBackground(Boolean... booleen) {
            //Fetching assigned medication value
            medications = medicationDataHelper.getMedicationData(temperatureDataHelper.
                    COL_TemperatureMeasurementID, temperatureMeasurementId);
            //Fetch Temperature Measurements value by id
            return temperatureDataHelper.getTemperatureMeasurementById(temperatureMeasurementId);
        }

        @Override
        protected void onPostExecute(final ArrayList<TemperatureMeasurements> tempData) {
            // Medications are shown first, then setMeasurements runs; it attaches that same list
            // to the model it builds.
            super.onPostExecute(tempData);
            //set medication value into medication input field
            updateSelectedMedication();
            //update temperature data into input field
            setMeasurements(tempData);
        }
    }

    /**
     * After any change to the whole-number picker the tenths picker is re-checked against the
     * limits.
     */
    private final NumberPicker.OnValueChangeListener
            temperatureNumberPickerChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker aNumberPicker, int aOldVal, int aNewVal) {
            // Guards against a change arriving before showTemperatureDialog has stored the
            // pickers.
            if (decimalPicker != null && numberPicker != null) {
                setNumberDecimalPickerRange();
            }
        }
    };

    /**
     * Changes to the tenths picker are checked against the same limits.
     */
    private final NumberPicker.OnValueChangeListener
            temperatureDecimalPickerChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker aNumberPicker, int aOldVal, int aNewVal) {
            if (decimalPicker != null && numberPicker != null) {
                setNumberDecimalPickerRange();
            }
        }
    };

    /**
     * Shows number picker dialog with the possible value for temperature.
     *
     * @throws ParseException throws ParseException if parsing goes wrong
     */
    private void showTemperatureDialog() throws ParseException {
        // The shown value is parsed to a float and turned back into a string, then split at the
        // dot: "37.5" gives main 37 and decimal 5, and "37.0" gives decimal 0.
        String myString = String.valueOf(decimalFormatForOnePrecision.parse(etInputTemperatureValue.getValue()).
                floatValue());
        Dialog myDialog = null;
        int decimalValue = 0;
        int mainValue;
        if (myString.contains(".")) {
            int index = myString.indexOf(".");
            mainValue = Integer.parseInt(myString.substring(0, index));
            decimalValue = Integer.parseInt(myString.substring(index + 1));
        } else {
            mainValue = Integer.parseInt(myString);
        }

        // Fahrenheit pickers span 93 to 108 whole degrees and any other format spans 34 to 42,
        // with tenths 0 to 9 in both cases.
        if (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit")) {
            myDialog = showDoubleNumberPickerDialog(93, 108, 0, 9, mainValue,
                    decimalValue, etInputTemperatureValue, decimalFormatForOnePrecision, temperatureNumberPickerChangeListener,
                    temperatureDecimalPickerChangeListener);
        } else {
            myDialog = showDoubleNumberPickerDialog(34, 42, 0, 9, mainValue,
                    decimalValue, etInputTemperatureValue, decimalFormatForOnePrecision, temperatureNumberPickerChangeListener,
                    temperatureDecimalPickerChangeListener);
        }
        // The two pickers are kept so the change listeners can correct them while the dialog is
        // open.
        if (myDialog != null) {
            numberPicker = (NumberPicker) myDialog.findViewById(R.id.number_picker);
            decimalPicker = (NumberPicker) myDialog.findViewById(R.id.decimal_picker);
        }
    }

    /**
     * Sets the data range according to the selected number of decimal numbers
     */
    private void setNumberDecimalPickerRange() {
        // In Fahrenheit the allowed range is 93.2 to 108.0: 93.1 becomes 93.2 and 108.7 becomes
        // 108.0; in any other format 42 allows tenths up to 2, so 42.5 becomes 42.2.
        if (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit")) {
            if (numberPicker.getValue() == 93 && decimalPicker.getValue() < 2) {
                decimalPicker.setValue(2);
            } else if (numberPicker.getValue() == 108) {
                decimalPicker.setValue(0);
            }
        } else {
            if (numberPicker.getValue() == 42 && decimalPicker.getValue() > 2) {
                decimalPicker.setValue(2);
            }
        }
    }

    /**
     * This method is to handle validation of mandatory fields.
     *
     * @return true if validation is successful else false.
     */
    private boolean validation() {
        // Only date and time are checked; the value field always holds a default or a loaded
        // value.
        boolean isValid = true;
        String errorMsg = "";
        if (TextUtils.isEmpty(etInputTemperatureDate.getValue())) {
            isValid = false;
            errorMsg = getString(R.string.Common_lbl_Date) + "\n";
        }
        if (TextUtils.isEmpty(etInputTemperatureTime.getValue())) {
            isValid = false;
            errorMsg = errorMsg + getString(R.string.Common_lbl_Time) + "\n";
        }

        if (!isValid) {
            // The required-field heading is put before the list of missing fields, each on its own
            // line.
            errorMsg = getString(R.string.Common_lbl_ValidationRequiredField) + "\n" + errorMsg;
            showErrors(errorMsg);
        }
        return isValid;
    }

    /**
     * This method updates medications on resume if medications are updated
     */
    private void updateMedicationRefForResume() {
        // The snapshot is rebuilt from scratch, pairing txtValues and txtIds by index, so both
        // lists must have the same length and every id must parse as an int.
        medicationsRef = new ArrayList<>();
        for (int medicationCount = 0; medicationCount < spannableEditTextMedication.txtValues.size(); medicationCount++) {
            Medication medication = new Medication();
            medication.setMedicationName(spannableEditTextMedication.txtValues.get(medicationCount));
            medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(medicationCount)));
            medicationsRef.add(medication);
        }
    }

    /**
     * Updates device class configuration table on every addition of record
     */
    private void updateCockpitDeviceCategory() {
        // The temperature class is marked in the cockpit and the configuration is stored; an
        // SQLiteException is only logged and does not undo the save.
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.TemperatureClass
                .getDeviceClassNameForCockpit(), true);
        try {
            CockpitFragment.updateOrInsertDeviceClassCategory(new DeviceClassConfigurationDataHelper(activity),
                    new Gson());
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitDeviceCategory", e);
            log.error(TAG + "updateCockpitDeviceCategory", e);
        }
    }

    /**
     * This method sets last used medications for textViews.
     */
    private void setOtherMedicationList() {
        // Rows two and three are hidden first and shown again only when enough entries exist; with
        // two entries, rows one and two show and row three stays hidden.
        if (medicationTakenRef != null && medicationTakenRef.size() > 0) {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);

            // The medication id is stored with the row text so a tap can add the chip with the
            // right id.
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
            // With no history, all three quick-pick rows are hidden.
            llMedicationOne.setVisibility(View.GONE);
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
        }
    }

    /**
     * This method will be used to insert the record(s) into SQLite database.
     *
     * @param isInsertRecord boolean value if this parameter is true then record is inserted into database else it updates the existing record.
     * @return id of the inserted record or result of the update, 0 or less on failure
     */
    private int insertOrUpdateRecord(boolean isInsertRecord) throws java.text.ParseException {
        // This local shadows the field of the same name; the caller stores the returned value in
        // that field.
        int insertUpdateCounter = 0;
        ContentValues contentValues = new ContentValues();

        try {
            Date date;
            Calendar calendar;
            String sRecordNumber = null;
            date = new Date();
            // Refreshed so that CreatedDate and GlobalTime record the moment of saving.
            todayDateTime = new Date();
            measurementDateTimeFormat();
            // The time string comes from timeFormat, whose seconds are the current clock seconds,
            // and it is parsed with the pattern chosen for the configured time format.
            date = simpleDateFormat.parse(etInputTemperatureDate.getValue() + " " + timeFormat());
            // A new record gets a Source string that the helper builds from the current maximum
            // value.
            if (isInsertRecord) {
                //calling when record is inserted
                sRecordNumber = temperatureDataHelper
                        .getSource(Utilities.getRecordNumber(temperatureDataHelper.getMeasurementMaxValue()));
            } else if (!isInsertRecord && calSavedMeasurementTime != null) {
                //calling when record is updated
                calendar = App.getCalendar();
                // On update the stored seconds replace the current ones; for example, stored
                // 08:15:42 edited to 09:30 while the clock second is 07 saves 09:30:42.
                calendar.setTime(date);
                calendar.set(Calendar.SECOND, calSavedMeasurementTime.get(Calendar.SECOND));
                date = calendar.getTime();
            }
            // Kept in a field because the insert branch below uses it to fill the model's date and
            // time.
            updateTime = date;

            contentValues.put("UserId", Constants.USER_ID);
            // The date and time columns get the same full date-time value, which setMeasurements
            // later reads back from both.
            contentValues.put(temperatureDataHelper.COL_MeasurementDate, stringFromDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS, date));
            contentValues.put(temperatureDataHelper.COL_MeasurementTime, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date));
            contentValues.put("CreatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(todayDateTime));
            contentValues.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(todayDateTime));
            contentValues.put(temperatureDataHelper.COL_Comment, etComment.getValue());
            // Each saved record is included in the graph, is not marked deleted, and has the
            // forehead measurement type.
            contentValues.put(temperatureDataHelper.COL_IncludeInGraph, true);
            contentValues.put(temperatureDataHelper.COL_IsDeleted, false);
            contentValues.put(temperatureDataHelper.COL_MeasurementType,
                    Enumeration.TemperatureMeasurementType.FOREHEAD.getTemperatureMeasurementType());
            //update tempMeasurement model
            if (Constants.TEMPERATURE_FORMAT.equals("Celsius")) {
                tempMeasurement.setCelsius(isRecordAddedManually ? decimalFormatForOnePrecision
                        .parse(etInputTemperatureValue.getValueTrim()).doubleValue() : currentCelsius);
                tempMeasurement.setFahrenheit(isRecordAddedManually
                        ? com.obbetia.connect.healthmanager.core.util.Utilities.getFahrenheitFromCelsius(
                        decimalFormatForOnePrecision.parse(etInputTemperatureValue.getValueTrim()).doubleValue())
                        : currentFahrenheit);
            } else {
                tempMeasurement.setFahrenheit(isRecordAddedManually ? decimalFormatForOnePrecision
                        .parse(etInputTemperatureValue.getValueTrim()).doubleValue() : currentFahrenheit);
                tempMeasurement.setCelsius(isRecordAddedManually
                        ? com.obbetia.connect.healthmanager.core.util.Utilities.getCelsiusFromFahrenheit(
                        decimalFormatForOnePrecision.parse(etInputTemperatureValue.getValueTrim()).doubleValue())
                        : currentCelsius);
            }
            contentValues.put(temperatureDataHelper.COL_Celsius, tempMeasurement.getCelsius());
            contentValues.put(temperatureDataHelper.COL_Fahrenheit, tempMeasurement.getFahrenheit());
            // The update branch also stamps the update time, marks the record as updated manually
            // and derives the updated source from the record's source.
            if (!isInsertRecord) {
                //called when update measurement data
                contentValues.put(temperatureDataHelper.COL_UpdatedDate, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
                contentValues.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(todayDateTime));
                contentValues.put(temperatureDataHelper.COL_IsUpdatedManually, true);
                contentValues.put(temperatureDataHelper.COL_UpdatedSource,
                        temperatureDataHelper.getUpdatedSource(tempMeasurement.getSource()));
                // The result is the affected count; anything above 0 means the row changed.
                insertUpdateCounter = temperatureDataHelper.updateTemperatureMeasurement(contentValues, temperatureMeasurementId);
                if (insertUpdateCounter > 0) {
                    String SDate = etInputTemperatureDate.getText().toString();
                    Date selDate = sdfDateDisplay.parse(SDate);
                    String strDate = Constants.DATE_FORMAT_YYYYMMDD.format(selDate);
                    // For category entries the chosen date is written to Constants.categoryDate in
                    // DATE_FORMAT_YYYYMMDD.
                    if (isFromCategory) {
                        Constants.categoryDate = strDate;
                    }
                }
            } else {
                //called when insert measurement data
                contentValues.put(temperatureDataHelper.COL_IsAddedManually, true);
                contentValues.put(temperatureDataHelper.COL_DeviceId, 0);
                contentValues.put(temperatureDataHelper.COL_IsNewRecord, true);
                contentValues.put("Source", sRecordNumber);
                contentValues.put(temperatureDataHelper.COL_DeviceClientRelationshipId, this.insertUpdateCounter);
                insertUpdateCounter = temperatureDataHelper.insertTempratureMeasurement(contentValues);
                // The returned id is kept so insertMedicationRef can link medication rows to the
                // new record.
                insertedId = insertUpdateCounter;
                // The model is filled only after a successful insert so the callback can show the
                // new record without a reload.
                if (insertUpdateCounter > 0) {
                    tempMeasurement.setComment(etComment.getText().toString());
                    tempMeasurement.setMeasurementDate(stringFromDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS, updateTime));
                    tempMeasurement.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(updateTime));
                    tempMeasurement.setUserId(Constants.USER_ID);
                    tempMeasurement.setTemperatureMeasurementID(insertedId);
                    tempMeasurement.setMedications(medications);
                    String SDate = etInputTemperatureDate.getText().toString();
                    Date selDate = sdfDateDisplay.parse(SDate);
                    String strDate = Constants.DATE_FORMAT_YYYYMMDD.format(selDate);
                    if (isFromCategory) {
                        Constants.categoryDate = strDate;
                    }
                }
            }
        } catch (Exception e) {
            App.error(TAG, "Insert Or Update Record Temperature", e);
            log.error(TAG + "Insert Or Update Record Temperature", e);
        }
        return insertUpdateCounter;
    }

    /**
     * Updates simple date format respective to the selected time format (AM/PM)
     */
    private void measurementDateTimeFormat() {
        // Only "24-hours" uses a 24-hour pattern; anything else uses 12-hour with AM/PM and the
        // inherited dateFormatSymbols, so the AM/PM text parses the way it was displayed.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + "HH:mm:ss", Locale.getDefault());
        } else {
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + "hh:mm:ss a", Locale.getDefault());
            simpleDateFormat.setDateFormatSymbols(dateFormatSymbols);
        }
    }

    /**
     * Formats time value to be saved in DB
     */
    private String timeFormat() {
        // Seconds come from the current clock, since the time field shows only hours and minutes.
        String hrs = "", min = "", seconds = "", formated_Date = "";
        simpleDateFormatForTime = new SimpleDateFormat("ss", Locale.getDefault());
        seconds = simpleDateFormatForTime.format(new Date());
        try {
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                simpleDateFormatForTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // The field value and its suffix are joined and parsed, and hours and minutes are
                // reformatted to two digits; for example "14:05" at second 33 gives "14:05:33".
                Date date = simpleDateFormatForTime.parse(etInputTemperatureTime.getValue() + etInputTemperatureTime.getSuffixValue());
                simpleDateFormatForTime = new SimpleDateFormat("HH", Locale.getDefault());
                hrs = simpleDateFormatForTime.format(date);
                simpleDateFormatForTime = new SimpleDateFormat("mm", Locale.getDefault());
                min = simpleDateFormatForTime.format(date);
                formated_Date = hrs + ":" + min + ":" + seconds;
            } else {
                simpleDateFormatForTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                simpleDateFormatForTime.setDateFormatSymbols(dateFormatSymbols);
                // In 12-hour mode the parsed time is rebuilt as hours, minutes, clock seconds and
                // the meridian from sdfTimeMeridian, for example "02:05:33" followed by that
                // meridian text.
                Date date = simpleDateFormatForTime.parse(etInputTemperatureTime.getValue() + etInputTemperatureTime.getSuffixValue());
                simpleDateFormatForTime = new SimpleDateFormat("hh", Locale.getDefault());
                hrs = simpleDateFormatForTime.format(date);
                simpleDateFormatForTime = new SimpleDateFormat("mm", Locale.getDefault());
                min = simpleDateFormatForTime.format(date);
                String timeZone = sdfTimeMeridian.format(date);
                formated_Date = hrs + ":" + min + ":" + seconds + " " + timeZone;
            }
        } catch (ParseException e) {
            log.error(TAG + "timeFormat", e);
            App.error(TAG, "timeFormat - ", e);
            // On a parse failure the partly built string is returned, and the combined parse in
            // insertOrUpdateRecord then fails and is logged there.
            formated_Date = hrs + ":" + min + ":" + seconds + " ";
        }
        return formated_Date;
    }

    /**
     * Inserts a medication reference in DB table for a specific user
     *
     * @param measurement current state tempMeasurement object
     * @return true if medication reference is inserted into DB else false
     */
    private boolean insertMedicationRef(TempMeasurement measurement) {
        //get goalSettings and set them on the measurement
        measurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(measurement.getMeasurementTime(),
                Enumeration.DeviceClassesName.TemperatureClass.getValue()));
        // Rows are written only when the field has text and chips; otherwise nothing is inserted
        // and the method still returns true.
        if (spannableEditTextMedication.getText().toString().length() != 0 && spannableEditTextMedication.txtValues.size() > 0) {
            Date date = new Date();
            // Each row's record number is the maximum plus its index, so rows in one batch get
            // distinct numbers; a maximum of 10 with three medications passes 10, 11 and 12.
            int maxValue = temperatureDataHelper.getMedicationRefMaxValue();
            // All rows in one batch share the same created and global timestamps.
            String createdDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(date);
            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(date);
            // medications is rebuilt from the chips, so a chip removed from the field is not
            // saved.
            updateMedicationRef();

            for (int i = 0; i < medications.size(); i++) {
                Medication mMedication = medications.get(i);
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("MedicationId", mMedication.getMedicationId());
                // Updates link to the existing id and inserts to the id just returned.
                mContentValues.put("TemperatureMeasurementID",
                        (isUpdateRecord ? temperatureMeasurementId : insertedId));
                mContentValues.put("UserId", Constants.USER_ID);
                mContentValues.put("Dose", mMedication.getDoseValue());
                mContentValues.put("DoseUnit", mMedication.getDoseUnit());
                mContentValues.put("HowOftenTaken", mMedication.getHowOftenTaken());
                mContentValues.put("CreatedDate", createdDate);
                mContentValues.put("GlobalTime", globalTime);
                mContentValues.put("Revision", 0);
                mContentValues.put("Source",
                        Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                                + "MMR"
                                + com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(maxValue + i));
                int result = temperatureDataHelper.insertMedicationRefRecord(mContentValues);

                // Each inserted row is passed on to the history handling; the first failure
                // returns false, leaving the earlier rows in place and skipping the cockpit
                // update.
                if (result > 0) {
                    temperatureDataHelper.manageMedicationRefHistory(result, activity);
                } else {
                    return false;
                }
            }
        }
        // Reached when every row succeeded or none were needed.
        updateCockpitDeviceCategory();
        return true;
    }

    /**
     * Updates medication ID and name in medications object for insert medication reference
     */
    private void updateMedicationRef() {
        // The list is cleared even when there are no chips, so removing every chip leaves no
        // medication rows.
        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int textCount = 0; textCount < spannableEditTextMedication.txtValues.size(); textCount++) {
                Medication medication = new Medication();
                // ids and names are read from the same index of the two parallel chip lists, and
                // each id must parse as an int.
                medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(textCount)));
                medication.setMedicationName(spannableEditTextMedication.txtValues.get(textCount));
                medications.add(medication);
            }
            // The list returned by setMedicationData replaces the rebuilt one, and its dose, dose
            // unit and frequency values are what insertMedicationRef writes.
            medications = temperatureDataHelper.setMedicationData(medications);
        }
    }
}
