/*
 * Provides the form for entering, editing and deleting one manual pulse measurement: a date, start
 * and end time, average, minimum and maximum in bpm, a comment and medication chips. When the
 * arguments carry an update flag and a positive id, GetDataAsyncTask loads the stored record into
 * the fields; otherwise the form starts with today's date, the current time for both times and an
 * average of 100. The toolbar save button runs validationInput and validationForTime, then
 * SaveDataAsyncTask writes the measurement and its medication references off the main thread,
 * queues it for sync and reports to InputPluseUpdateInterface before leaving the screen. The
 * delete button runs the same task in delete mode, and the requireToLoadData flag separates first
 * setup from later resumes, where chips saved in onPause are restored.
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.PulseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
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
 * One onClick handles every input field, both toolbar buttons and the medication shortcut rows,
 * and chooses the action by view id.
 */
public class InputPulseFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used as the log tag, as the key for the show and dismiss dialog helpers, and in the
     * activity.isCurrentFragment check before handling back.
     */
    private static final String TAG = "InputPulseFragment";
    private final Logger log = LoggerFactory.getLogger(InputPulseFragment.class);

    /**
     * Set in getInstance and set again from getActivity in initVariables, so later calls use the
     * activity the fragment is attached to.
     */
    private DashboardActivity activity;
    /**
     * Arguments given to getInstance, or getArguments when none were given; fetchData reads the
     * keys "isUpdatedRecord", "id" and "isFromCategory" from it.
     */
    private Bundle bndArgs;

    /**
     * Receiver told about the result after a save or delete; it may be null, so each call checks
     * it first.
     */
    private InputPluseUpdateInterface inputPluseUpdateInterface;
    private HMEditText etInputPulseDate, etInputPulseStartTime, etInputPulseEndTime,
            etInputPulseAvg, etInputPulseMin, etInputPulseMax, etComment;

    private HMSpannableEditText spannableEditTextMedication;

    private HMButton btnInputPulseDelete;

    /**
     * today is compared against the entered date when a time picker opens, to tell whether the
     * chosen day is the current one.
     */
    private Date today, datepulseDate;

    /**
     * medicationsRef holds the chips saved in onPause for onResume; medications holds the chips of
     * the loaded or saved record; medicationTakenRef feeds the three shortcut rows.
     */
    private ArrayList<Medication> medicationsRef, medications, medicationTakenRef;
    private String pulseDate, pulseTime, measurementDate;

    private HMTextView tvMedicationOne, tvMedicationTwo, tvMedicationThree, tvMedicationLink;
    private LinearLayout llMedicationOne, llMedicationTwo, llMedicationThree;
    /**
     * Zero marks a new record; a positive value together with isUpdateRecord puts the form in edit
     * mode with the delete button shown.
     */
    private int pulseMeasurementId = 0;
    private boolean isUpdateRecord;

    private SimpleDateFormat simpleDateFormat, simpleTimeFormat;
    private PulseMeasurements measurementReadData;
    private PulseAreaDataHelper pulseAreaDataHelper;

    private CommonDataHelper commonDataHelper;

    private PulseMeasurements measurement;
    private MedicationDataHelper medicationDataHelper;

    /**
     * Both tasks are kept in fields so onDestroyView can hand them to destroyAsync when the view
     * goes away.
     */
    private GetDataAsyncTask getDataAsyncTask;
    private SaveDataAsyncTask saveDataAsyncTask;

    private Boolean isAddedManually;
    private RelativeLayout rlBtnDelete;
    /**
     * AM/PM texts from getAmPmStrings; getInputPulseDateAndTime installs them as date format
     * symbols so a 12-hour parse accepts the same suffix text the fields show.
     */
    private String[] meridianFormat;

    /**
     * insertOrUpdateDataCount holds the new row id after an insert or the result of the update
     * call; onPostExecute treats any value above zero as success and uses it as the new
     * measurement id.
     */
    private int insertOrUpdateDataCount, insertedRecordId;
    /**
     * The two isFirstTime flags manage the first tap on the maximum field, where an empty field is
     * given 100 while the picker opens and emptied again unless a value was picked.
     */
    private boolean isFutureTimeAllow, isFromDetail, isFirstTimeClickedValueEmpty, isFirstTimeClickedAndEmptyCheckedDone;
    /**
     * True when the arguments contain the key "isFromCategory"; insertRecords and updateRecords
     * then copy the measurement day into Constants.categoryDate.
     */
    private boolean isFromCategory = false;

    /**
     * Same as the four-argument factory with isFromDetails false, so a later save or delete closes
     * the form with a single back step.
     */
    public static InputPulseFragment getInstance(DashboardActivity activity, Bundle bndArgs, InputPluseUpdateInterface inputPluseUpdateInterface) {
        return getInstance(activity, bndArgs, inputPluseUpdateInterface, false);
    }

    /**
     * Sets the fields directly instead of through setArguments, so bndArgs may be null here and
     * initVariables then falls back to getArguments.
     */
    public static InputPulseFragment getInstance(DashboardActivity activity, Bundle bndArgs, InputPluseUpdateInterface inputPluseUpdateInterface, boolean isFromDetails) {
        InputPulseFragment inputPulseFragment = new InputPulseFragment();
        inputPulseFragment.activity = activity;
        inputPulseFragment.bndArgs = bndArgs;
        inputPulseFragment.medicationsRef = new ArrayList<>();
        inputPulseFragment.medications = new ArrayList<>();
        inputPulseFragment.medicationTakenRef = new ArrayList<>();

        inputPulseFragment.inputPluseUpdateInterface = inputPluseUpdateInterface;

        // The first pass through initVariables, postInitViews and loadData does its setup only
        // while this is true; onResume clears it on the first resume.
        inputPulseFragment.requireToLoadData = true;
        inputPulseFragment.isFromDetail = isFromDetails;
        return inputPulseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form layout whose ids initViews looks up.
        return inflater.inflate(R.layout.frg_input_pluse, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        // When returning to the fragment with requireToLoadData already false, the earlier
        // formats, helpers and flags are kept as they are.
        if (requireToLoadData) {
            progressDialog = new ProgressDialog(activity);
            if (bndArgs == null) {
                bndArgs = getArguments();
            }
            // The date format follows Constants.DATE_FORMAT, and the time format with meridian is
            // what validationForTime and timeDifference use to parse time text plus suffix.
            meridianFormat = getAmPmStrings();
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            simpleTimeFormat = getTimeFormatWithMeridian();

            datepulseDate = new Date();
            today = new Date(System.currentTimeMillis());
            datepulseDate.setTime(System.currentTimeMillis());

            // Resets the edit state so a reused instance starts as a new, manually added record
            // until fetchData says otherwise.
            isFirstTimeClickedAndEmptyCheckedDone = false;
            isFirstTimeClickedValueEmpty = false;
            isFromCategory = false;
            isUpdateRecord = false;
            commonDataHelper = null;
            isAddedManually = true;
            measurement = new PulseMeasurements();
            measurementReadData = new PulseMeasurements();
            // The toolbar back icon becomes a close icon; its clicks reach the ivToolbarBack case
            // in onClick.
            activity.showBackButton(R.drawable.ico_close);
            // One helper each for pulse rows, shared data and medications, all bound to the
            // activity as context.
            pulseAreaDataHelper = new PulseAreaDataHelper(activity);
            commonDataHelper = new CommonDataHelper(activity);
            medicationDataHelper = new MedicationDataHelper(activity);
        }
    }

    @Override
    public void initViews(View view) {
        // Every view lookup runs each time the view is built, since setSuffix and setDefaultData
        // need these references.
        etInputPulseDate = view.findViewById(R.id.etInputPulseDate);
        etInputPulseStartTime = view.findViewById(R.id.etInputPulseStartTime);
        etInputPulseAvg = view.findViewById(R.id.etInputPulseAvg);
        etInputPulseEndTime = view.findViewById(R.id.etInputPulseEndTime);
        etInputPulseMin = view.findViewById(R.id.etInputPulseMin);
        etInputPulseMax = view.findViewById(R.id.etInputPulseMax);
        btnInputPulseDelete = view.findViewById(R.id.btnInputPulseDelete);

        tvMedicationOne = view.findViewById(R.id.tvMedicationOne);
        llMedicationOne = view.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = view.findViewById(R.id.llMedicationTwo);
        llMedicationThree = view.findViewById(R.id.llMedicationThree);
        tvMedicationThree = view.findViewById(R.id.tvMedicationThree);
        tvMedicationLink = view.findViewById(R.id.tvMedicationLink);
        etComment = view.findViewById(R.id.etComment);

        rlBtnDelete = view.findViewById(R.id.rlBtnDelete);
        spannableEditTextMedication = view.findViewById(R.id.etMedication);
    }

    @Override
    public void postInitViews() {
        // Suffixes are set on every view creation, but the default values only on the first load,
        // so returning to the form keeps entered values.
        setSuffix();
        if (requireToLoadData) {
            setDefaultData();
        }
    }

    @Override
    public void addListeners() {
        etInputPulseDate.setOnClickListener(this);
        etInputPulseStartTime.setOnClickListener(this);
        etInputPulseAvg.setOnClickListener(this);
        etInputPulseEndTime.setOnClickListener(this);
        etInputPulseMax.setOnClickListener(this);
        etInputPulseMin.setOnClickListener(this);
        btnInputPulseDelete.setOnClickListener(this);
        // The toolbar views belong to the activity; pointing them at this fragment routes save and
        // back clicks into onClick.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);

        // The three shortcut rows add their medication as a chip; tvMedicationLink opens the full
        // medication list.
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Record loading and shortcut setup happen only once, on the first pass.
        if (requireToLoadData) {
            fetchData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvToolbarRight:
                // The save task starts only when the required fields, value order and date checks
                // all pass and the end time is not earlier than the start time.
                if (validationInput()) {
                    if (validationForTime()) {
                        saveDataAsyncTask = new SaveDataAsyncTask();
                        // The single Boolean true selects save mode in SaveDataAsyncTask; false,
                        // sent from deleteRecord, selects delete mode.
                        saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
                        // The flag is set as soon as the task starts, before its result is known.
                        Constants.IS_NEW_TASK = true;
                    }
                }
                break;
            case R.id.etInputPulseDate:
                showDatePicker(etInputPulseDate, simpleDateFormat, "start");
                break;
            case R.id.etInputPulseStartTime:
                // True only when future times are not allowed globally, a date is entered and that
                // date's text differs from today's formatted date; for a date equal to today it is
                // false.
                isFutureTimeAllow = !Constants.isAllowFutureTime && !TextUtils.isEmpty(etInputPulseDate.getValue())
                        && !etInputPulseDate.getValueTrim().equalsIgnoreCase(simpleDateFormat.format(today));
                setTimeFromDialog(etInputPulseStartTime, isFutureTimeAllow);
                break;
            case R.id.etInputPulseAvg:
                // Average, minimum and maximum pickers all offer 30 to 220.
                showNumberPickerDialog(30, 220, etInputPulseAvg);
                break;
            case R.id.etInputPulseEndTime:
                isFutureTimeAllow = !Constants.isAllowFutureTime && !TextUtils.isEmpty(etInputPulseDate.getValue())
                        && !etInputPulseDate.getValueTrim().equalsIgnoreCase(simpleDateFormat.format(today));
                setTimeFromDialog(etInputPulseEndTime, isFutureTimeAllow);
                break;
            case R.id.etInputPulseMin:
                showNumberPickerDialog(30, 220, etInputPulseMin);
                break;
            case R.id.etInputPulseMax:

                // On the first tap, an empty maximum field gets 100 while the picker is set up; a
                // non-empty one ends the special handling at once.
                if (!isFirstTimeClickedAndEmptyCheckedDone) {
                    isFirstTimeClickedValueEmpty = TextUtils.isEmpty(etInputPulseMax.getText().toString());
                    if (isFirstTimeClickedValueEmpty) {
                        etInputPulseMax.setText(String.valueOf(100));
                    } else {
                        isFirstTimeClickedAndEmptyCheckedDone = true;
                    }
                }
                // A chosen value is written to the field and ends the first-tap handling, so later
                // taps skip the temporary 100.
                showNumberPickerDialog(30, 220, etInputPulseMax, new HMBaseViewBindingFragment.OnClickNumberPicker() {
                    @Override
                    public void onClick(NumberPicker numberPicker) {
                        etInputPulseMax.setText(String.valueOf(numberPicker.getValue()));
                        if (!isFirstTimeClickedAndEmptyCheckedDone) {
                            if (!TextUtils.isEmpty(etInputPulseMax.getText().toString())) {
                                isFirstTimeClickedAndEmptyCheckedDone = true;
                            }
                        }
                    }
                });
                // If the first tap found the field empty and no pick has been recorded by now, the
                // temporary 100 is removed again so the field stays empty.
                if (!isFirstTimeClickedAndEmptyCheckedDone && isFirstTimeClickedValueEmpty) {
                    etInputPulseMax.setText("");
                }
                break;
            case R.id.btnInputPulseDelete:
                // Opens a confirmation dialog; the delete itself runs only after the user
                // confirms.
                deleteRecord();
                break;

            case R.id.ivToolbarBack:
                // Back is handled only when this fragment is the current one, so a click meant for
                // another screen does nothing here.
                if (activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            case R.id.llMedicationOne:
                // Each shortcut row adds the id and name stored on its text view as a new chip.
                updateMedicationEditText(tvMedicationOne);
                break;
            case R.id.llMedicationTwo:
                updateMedicationEditText(tvMedicationTwo);
                break;
            case R.id.llMedicationThree:
                updateMedicationEditText(tvMedicationThree);
                break;
            case R.id.tvMedicationLink:
                // Opens the medication list on top of the form and adds the chosen medication as a
                // chip.
                activity.pushFrg(MedicationListFragment.getInstance(activity, null, new MedicationListFragment.MedicationListFragmentInterface() {
                    @Override
                    public void selectedMedication(Medication value) {
                        if (value != null) {
                            spannableEditTextMedication.addTxtValues(String.valueOf(value.getMedicationId()), value.getMedicationName());
                            spannableEditTextMedication.format();
                            // onResume clears the chips and refills them from medicationsRef, so
                            // the list is refreshed here or the new pick would be lost on return.
                            updateMedicationRefForResume();
                        }
                    }
                }), null, true);
                break;

            default:
                break;
        }
    }

    /**
     * Fills up to three shortcut rows from the first three taken medications, storing each id with
     * setIdForText for updateMedicationEditText; with two entries rows one and two show and row
     * three stays hidden, and a null or empty list hides all three.
     */
    private void setOtherMedicationList() {
        if (medicationTakenRef != null && medicationTakenRef.size() > 0) {
            // Rows two and three are hidden first and shown again only when the list has enough
            // entries.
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
     * Rebuilds medicationsRef from the chips; txtValues and txtIds are parallel lists, so index i
     * of both belongs to the same chip, and each id is parsed as an integer.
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
     * Sets new-record defaults: no chips, today's date, the current time for both start and end,
     * an average of 100 and the delete button hidden; minimum, maximum and comment are left as
     * they are.
     */
    private void setDefaultData() {
        spannableEditTextMedication.clear();
        // The medication field takes no focus or clicks, so chips come only from the shortcut rows
        // and the medication list.
        spannableEditTextMedication.setFocusable(false);
        spannableEditTextMedication.setClickable(false);

        Date datetimeUtils = new Date(System.currentTimeMillis());
        etInputPulseDate.setText(simpleDateFormat.format(datetimeUtils));
        // Time is shown without meridian and the current AM/PM text is passed as the suffix,
        // matching the value plus suffix form that validation and parsing read back.
        etInputPulseStartTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(datetimeUtils), getCurrentMeridianInTimeFormat(datetimeUtils));
        etInputPulseEndTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(datetimeUtils), getCurrentMeridianInTimeFormat(datetimeUtils));
        etInputPulseAvg.setText(String.valueOf(100));
        rlBtnDelete.setVisibility(View.GONE);
    }

    /**
     * Any exception while adding the chip is logged and the field keeps its previous chips.
     */
    private void updateMedicationEditText(HMTextView tv) {
        try {
            spannableEditTextMedication.addTxtValues(tv.getIdForText(), tv.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            App.error(TAG, "updateMedicationEditText", e);
        }
    }

    /**
     * Replaces the chips with the medications loaded for the record; with no medications the field
     * text is emptied instead.
     */
    private void updateSelectedMedication() {
        if (this.medications != null && this.medications.size() > 0) {
            spannableEditTextMedication.clear();

            for (Medication medication : medications) {
                spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
            }

            spannableEditTextMedication.format();

        } else {
            spannableEditTextMedication.setText("");
        }
    }


    /**
     * Collects every empty required field into one message, then checks that minimum is below
     * maximum, average is not above maximum and minimum is not above average, then runs
     * checkDateTime on the start and end date-times.
     */
    private boolean validationInput() {
        boolean isRecordAdded = true;
        String date = etInputPulseDate.getText().toString(),
                startTime = etInputPulseStartTime.getValue() + etInputPulseStartTime.getSuffixValue(),
                endTime = etInputPulseEndTime.getValue() + etInputPulseEndTime.getSuffixValue(),
                avg = etInputPulseAvg.getText().toString(),
                min = etInputPulseMin.getText().toString(),
                max = etInputPulseMax.getText().toString();

        // Missing field labels go here one per line, so the user sees all gaps in a single dialog.
        StringBuilder errorMsg = new StringBuilder();
        if (date.length() == 0) {
            isRecordAdded = false;
            errorMsg.append(getString(R.string.Datalist_lbl_Date) + "\n");
        }
        if (startTime.length() == 0) {
            isRecordAdded = false;
            errorMsg.append(getString(R.string.Input_lbl_PulseStartTime) + "\n");
        }

        if (endTime.length() == 0) {
            isRecordAdded = false;
            errorMsg.append(getString(R.string.Input_lbl_PulseEndTime) + "\n");
        }

        if (avg.length() == 0) {
            isRecordAdded = false;
            errorMsg.append(getString(R.string.Input_lbl_PulseAvg) + "\n");
        }

        if (min.length() == 0) {
            isRecordAdded = false;
            errorMsg.append(getString(R.string.Input_lbl_PulseMin) + "\n");
        }

        if (max.length() == 0) {
            isRecordAdded = false;
            errorMsg.append(getString(R.string.Input_lbl_PulseMax) + "\n");
        }


        // The value order checks run only when all six fields are non-empty.
        if (!isRecordAdded) {
            showError(getString(R.string.Validations_RequireFieldMessage) + "\n" + errorMsg);
        } else {

            // Equal minimum and maximum also fail; minimum 60 with maximum 60 shows the MinMax
            // message.
            if (Integer.parseInt(etInputPulseMin.getText().toString()) >= Integer.parseInt(etInputPulseMax.getText().toString())) {
                showErrors(getResources().getString(R.string.InputPulse_dialog_MinMax));
                return false;

            } else if (Integer.parseInt(etInputPulseAvg.getText().toString()) > Integer.parseInt(etInputPulseMax.getText().toString())) {
                showErrors(getResources().getString(R.string.InputPulse_dialog_MaxAvg));
                return false;

            } else if (Integer.parseInt(etInputPulseMin.getText().toString()) > Integer.parseInt(etInputPulseAvg.getText().toString())) {
                showErrors(getResources().getString(R.string.InputPulse_dialog_MinAvg));
                return false;

            } else {
                try {
                    String eventDate = etInputPulseDate.getValueTrim();

                    Date addEventDate = simpleDateFormat.parse(eventDate),
                            addEventTime = getDateFromDisplay(etInputPulseStartTime);

                    // checkDateTime returning true rejects the start date-time and stops the save;
                    // the end date-time gets the same check below.
                    if (checkDateTime(addEventDate, addEventTime)) {
                        return false;
                    }


                    String eventDateEnd = etInputPulseDate.getValueTrim();

                    Date addEventDateEnd = simpleDateFormat.parse(eventDateEnd),
                            addEventTimeEnd = getDateFromDisplay(etInputPulseEndTime);

                    if (checkDateTime(addEventDateEnd, addEventTimeEnd)) {
                        return false;
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged and the method still returns true, so the
                    // save goes on.
                    App.error(e);
                }
                return isRecordAdded;
            }
        }

        return isRecordAdded;
    }

    /**
     * Puts the start and end times onto the entered date and rejects an end earlier than the
     * start; equal times pass, while start 10:30 and end 10:15 on one date show the TimeValidation
     * message.
     */
    private boolean validationForTime() {
        try {
            Calendar selectedDate = App.getCalendar();
            // Two calendars begin at the same parsed date so the start and end differ only by
            // their time of day.
            selectedDate.setTime(simpleDateFormat.parse(etInputPulseDate.getValue()));

            Calendar selectedDateObj = App.getCalendar();
            selectedDateObj.setTime(simpleDateFormat.parse(etInputPulseDate.getValue()));

            Calendar selectedTimeObjStart = App.getCalendar();
            // Each time is parsed from its trimmed value plus a space and its suffix with the
            // meridian time format.
            selectedTimeObjStart.setTime(simpleTimeFormat.parse(etInputPulseStartTime.getValueTrim() + " " + etInputPulseStartTime.getSuffixValue()));

            Calendar selectedTimeObjEnd = App.getCalendar();
            selectedTimeObjEnd.setTime(simpleTimeFormat.parse(etInputPulseEndTime.getValueTrim() + " " + etInputPulseEndTime.getSuffixValue()));

            // Only hour, minute and second are copied from the time-only parse, keeping the day
            // from the date field.
            selectedDate.set(Calendar.HOUR_OF_DAY, selectedTimeObjStart.get(Calendar.HOUR_OF_DAY));
            selectedDate.set(Calendar.MINUTE, selectedTimeObjStart.get(Calendar.MINUTE));
            selectedDate.set(Calendar.SECOND, selectedTimeObjStart.get(Calendar.SECOND));

            selectedDateObj.set(Calendar.HOUR_OF_DAY, selectedTimeObjEnd.get(Calendar.HOUR_OF_DAY));
            selectedDateObj.set(Calendar.MINUTE, selectedTimeObjEnd.get(Calendar.MINUTE));
            selectedDateObj.set(Calendar.SECOND, selectedTimeObjEnd.get(Calendar.SECOND));

            if (selectedDateObj.getTimeInMillis() < selectedDate.getTimeInMillis()) {
                showErrors(getResources().getString(R.string.InputPulse_dialog_TimeValidation));
                return false; //Comparison over
            }
        } catch (Exception e) {
            // Any exception is logged and the method returns true, letting the save continue.
            App.error(e);
        }

        return true;
    }

    /**
     * Returns the whole minutes from start to end on the given date; 09:00 to 10:45 gives
     * 6,300,000 ms and so 105, and any parse failure gives 0.
     */
    private int timeDifference(HMEditText date, HMEditText start, HMEditText end) {
        long minutes = 0;
        try {
            Calendar selectedDate = App.getCalendar();
            selectedDate.setTime(simpleDateFormat.parse(date.getValue()));

            Calendar selectedDateObj = App.getCalendar();
            selectedDateObj.setTime(simpleDateFormat.parse((date.getValue())));

            Calendar selectedTimeObjStart = App.getCalendar();
            selectedTimeObjStart.setTime(simpleTimeFormat.parse(start.getValueTrim() + " " + start.getSuffixValue()));

            Calendar selectedTimeObjEnd = App.getCalendar();
            selectedTimeObjEnd.setTime(simpleTimeFormat.parse(end.getValueTrim() + " " + end.getSuffixValue()));

            selectedDate.set(Calendar.HOUR_OF_DAY, selectedTimeObjStart.get(Calendar.HOUR_OF_DAY));
            selectedDate.set(Calendar.MINUTE, selectedTimeObjStart.get(Calendar.MINUTE));
            selectedDate.set(Calendar.SECOND, selectedTimeObjStart.get(Calendar.SECOND));

            selectedDateObj.set(Calendar.HOUR_OF_DAY, selectedTimeObjEnd.get(Calendar.HOUR_OF_DAY));
            selectedDateObj.set(Calendar.MINUTE, selectedTimeObjEnd.get(Calendar.MINUTE));
            selectedDateObj.set(Calendar.SECOND, selectedTimeObjEnd.get(Calendar.SECOND));

            long difference = selectedDateObj.getTimeInMillis() - selectedDate.getTimeInMillis();
            // Integer division drops leftover seconds, so 59 seconds count as 0 minutes.
            minutes = difference / (60 * 1000);

        } catch (Exception e) {
            App.error(e);
        }
        return (int) minutes;
    }

    /**
     * Shows one alert with a neutral OK button that closes it through the dismiss helper.
     */
    private void showError(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.Alert_Header);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss(TAG, dialog);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        show(TAG, alertDialog);
    }

    /**
     * Reads the mode from the arguments, starts the record load in edit mode or applies defaults
     * otherwise, then fills the shortcut rows even when there are no arguments.
     */
    private void fetchData() {
        if (bndArgs != null) {
            // Bundle returns false and 0 for missing keys, so absent arguments mean a new record.
            isUpdateRecord = bndArgs.getBoolean("isUpdatedRecord");
            pulseMeasurementId = bndArgs.getInt("id");

            if (bndArgs.containsKey("isFromCategory")) {
                isFromCategory = true;
            }
            // Edit mode needs both the flag and a positive id; the delete button is shown before
            // the record arrives.
            if (isUpdateRecord && pulseMeasurementId > 0) {
                rlBtnDelete.setVisibility(View.VISIBLE);
                getDataAsyncTask = new GetDataAsyncTask();
                getDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                setDefaultData();
            }
        }
        // The taken medications are read on the main thread for the current user.
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();
    }

    /**
     * Dismisses a showing progress dialog and hands both tasks to destroyAsync before the view is
     * torn down.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
        destroyAsync(saveDataAsyncTask, getDataAsyncTask);
        super.onDestroyView();
    }


    /**
     * Loads the stored record by pulseMeasurementId off the main thread and fills the form on the
     * main thread; the row type comes from the bleapi interfaces package.
     */
    private class GetDataAsyncTask extends AsyncTask<Boolean, Void, com.dalnenor.bleapi.interfaces.PulseMeasurements> {

        @Override
        protected com.dalnenor.bleapi.interfaces.PulseMeasurements doInBackground(Boolean... booleans) {
            return pulseAreaDataHelper.getPulseAreaMeasurementById(pulseMeasurementId);
        }

        @Override
        protected void onPostExecute(com.dalnenor.bleapi.interfaces.PulseMeasurements pulseMeasurement) {
            // If no row exists for the id, the form falls back to new-record defaults.
            if (pulseMeasurement != null) {
                Date datetimeUtils = new Date();

                // Medications linked to this measurement id are read here on the main thread and
                // shown as chips.
                medications = medicationDataHelper.getMedicationData(pulseAreaDataHelper.COL_PulseMeasurementID, pulseMeasurementId);
                updateSelectedMedication();

                try {
                    // The stored date and times are reparsed with the constant formats and shown
                    // in the form's formats; if parsing fails, pulseDate keeps its earlier value.
                    pulseDate = simpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(pulseMeasurement.getMeasurementDate()));
                    datetimeUtils = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(pulseMeasurement.getStartTime());
                    pulseTime = simpleTimeFormat.format(datetimeUtils);
                    etInputPulseStartTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(datetimeUtils), getCurrentMeridianInTimeFormat(datetimeUtils));
                    datetimeUtils = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(pulseMeasurement.getEndTime());
                    etInputPulseEndTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(datetimeUtils), getCurrentMeridianInTimeFormat(datetimeUtils));
                } catch (ParseException e) {
                    log.error(TAG, "getDataAsyncTask - onPost", e);
                    App.error(TAG, "getData() - onPost", e);
                }

                etComment.setText(pulseMeasurement.getComment());
                etInputPulseDate.setText(pulseDate);
                etInputPulseAvg.setText(String.valueOf(pulseMeasurement.getPulseAverage()));
                etInputPulseMax.setText(String.valueOf(pulseMeasurement.getPulseMax()));
                etInputPulseMin.setText(String.valueOf(pulseMeasurement.getPulseMin()));
                // Records that were not added by hand keep average, minimum and maximum read-only,
                // while date, times and comment stay editable.
                if (!pulseMeasurement.isAddedManually()) {
                    etInputPulseAvg.setEnabled(false);
                    etInputPulseMax.setEnabled(false);
                    etInputPulseMin.setEnabled(false);
                } else {
                    etInputPulseAvg.setEnabled(true);
                    etInputPulseMax.setEnabled(true);
                    etInputPulseMin.setEnabled(true);
                }
            } else {
                setDefaultData();
            }
        }
    }

    /**
     * Builds the full date-time from the date field text and the given time field, adding the
     * current clock seconds; on a parse failure it returns the current time.
     */
    public Date getInputPulseDateAndTime(HMEditText etPulseDate, HMEditText etPulseTime) {

        Date currentTime = new Date();
        // The seconds come from the current clock, not from the entered time.
        String sec = new SimpleDateFormat("ss", Locale.getDefault()).format(currentTime);

        Date dt = currentTime;
        try {

            String hour, min, sF = "", sec1 = sec;

            // Constants.TIME_FORMAT equal to "24-hours" selects HH:mm parsing; any other value
            // selects the 12-hour path with meridian.
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                Date mDate = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(etPulseTime.getValue()+etPulseTime.getSuffixValue());
                hour = new SimpleDateFormat("HH", Locale.getDefault()).format(mDate);
                min = new SimpleDateFormat("mm", Locale.getDefault()).format(mDate);

            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                // The custom AM/PM strings make the parser accept the same meridian text the
                // suffix shows.
                symbols.setAmPmStrings(meridianFormat);
                sdf.setDateFormatSymbols(symbols);
                Date mDate = sdf.parse(etPulseTime.getValue()+etPulseTime.getSuffixValue());
                hour = new SimpleDateFormat("hh", Locale.getDefault()).format(mDate);
                min = new SimpleDateFormat("mm", Locale.getDefault()).format(mDate);
                // sF keeps the meridian text of the parsed time so the final 12-hour string can be
                // parsed again.
                sF = sdfTimeMeridian.format(mDate);
            }

            // The date part is always taken from etInputPulseDate; in 24-hour mode the result
            // looks like the date text followed by 14:05:37.
            String strTime = etInputPulseDate.getText().toString() + " " +
                    hour + ":" + min + ":" + sec1
                    + (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + sF);
            // The parse pattern joins Constants.DATE_FORMAT with a seconds-bearing time pattern
            // that matches the mode chosen above.
            SimpleDateFormat sdfw = new SimpleDateFormat(Constants.DATE_FORMAT + " " + (Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm:ss" : "hh:mm:ss a"), Locale.getDefault());
            dt = sdfw.parse(strTime);

        } catch (ParseException e) {
            App.error(TAG, "getInputPulseDateAndTime", e);
        }

        return dt;
    }

    /**
     * Parses both texts with "hh:mm" and returns the minute difference; 09:00 to 10:30 gives 90.
     */
    public int timeDuration(String starttime, String endtime) {
        long minutes = 0;
        try {

            SimpleDateFormat format = new SimpleDateFormat("hh:mm", Locale.getDefault());
            Date date1 = format.parse(starttime);
            Date date2 = format.parse(endtime);
            long difference = date2.getTime() - date1.getTime();
            minutes = (difference / (60 * 1000));

        } catch (Exception e) {
            // unparseable input yields a duration of 0
        }
        return (int) minutes;
    }

    /**
     * isSave reports a saved measurement with isNew true for an insert, or a deletion with
     * isDeleted true; both calls pass isSaved true.
     */
    public interface InputPluseUpdateInterface {
        void isSave(boolean isSaved, boolean isNew, boolean isDeleted, PulseMeasurement pulseMeasurement);
    }


    /**
     * Runs the insert, update or delete on a background thread, then builds a chart model from the
     * form on the main thread and passes it to the callback before closing the form.
     */
    private class SaveDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * This chart-model field hides the outer measurement field inside the task; it is created
         * anew in onPreExecute.
         */
        PulseMeasurement measurement;

        @Override
        protected void onPreExecute() {
            measurement = new PulseMeasurement();
            // A non-cancelable progress dialog stays up until onPostExecute dismisses it.
            progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);

            try {
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error(e);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Exactly one Boolean is expected: true saves, false deletes.
            boolean isSave = booleans[0];
            if (isSave) {
                if (!isUpdateRecord) {
                    try {
                        // insertRecords returns the new row id or -1, so medication references are
                        // written only after a successful insert.
                        insertOrUpdateDataCount = insertRecords(measurement);
                        if (insertOrUpdateDataCount > 0) {
                            insertMedicationRef(measurement);
                        }
                    } catch (ParseException e) {
                        log.error(TAG, "SaveDataAsyncTask - insert record", e);
                        App.error(TAG, "SaveDataAsyncTask - insert record", e);
                    }
                } else if (isUpdateRecord) {
                    insertOrUpdateDataCount = updateRecords(measurement);
                    if (insertOrUpdateDataCount > 0) {
                        // An update replaces all medication references: the old ones for this id
                        // are deleted and the current chips are inserted.
                        pulseAreaDataHelper.deleteMedicationRef(pulseMeasurementId);
                        insertMedicationRef(measurement);
                    }
                }
            } else {
                try {
                    String eventDate = etInputPulseDate.getText().toString();
                    // The result is not kept, but a ParseException from an invalid date field
                    // jumps to the catch and nothing is deleted.
                    Constants.DATE_FORMAT_YYYYMMDD.format(simpleDateFormat.parse(eventDate));

                    // Only when a row was deleted are the sync queue entry, history record and
                    // medication reference removal done.
                    if (pulseAreaDataHelper.deleteMeasurement(pulseMeasurementId) > 0) {
                        pulseAreaDataHelper.insertIntoSyncQ(pulseMeasurementId, activity);

                        PulseMeasurement sq = new PulseMeasurement();

                        sq.setPulseMeasurementID(pulseMeasurementId);
                        pulseAreaDataHelper.manageMedicationRefHistory(pulseMeasurementId);
                        pulseAreaDataHelper.deleteMedicationRef(pulseMeasurementId);
                        Constants.IS_NEW_TASK = true;
                    }
                } catch (Exception e) {
                    log.error(TAG, "SaveDataAsyncTask - delete record", e);
                    App.error(TAG, "SaveDataAsyncTask - delete record", e);
                }
            }
            return isSave;
        }

        @Override
        protected void onPostExecute(Boolean isSave) {
            // The progress dialog is dismissed first so the error dialog or navigation that
            // follows is not covered.
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            Date currentDate = new Date();
            int pulseAverage = Integer.parseInt(etInputPulseAvg.getText().toString());
            String comment = etComment.getText().toString();
            int pulseMin;
            int pulseMax;

            // Minimum and maximum are both 0 unless both fields hold text.
            if (etInputPulseMin.getText().toString().length() > 0 &&
                    etInputPulseMax.getText().toString().length() > 0) {
                pulseMin = Integer.parseInt(etInputPulseMin.getText().toString());
                pulseMax = Integer.parseInt(etInputPulseMax.getText().toString());
            } else {
                pulseMin = 0;
                pulseMax = 0;
            }
            if (isSave) {
                // A result of 0 or below, such as -1 from a failed insert or 0 from a failed
                // update, shows the DuplicateRecord message and keeps the form open.
                if (insertOrUpdateDataCount > 0) {
                    try {
                        // An update keeps the existing id; an insert uses the returned row id.
                        measurement.setPulseMeasurementID(isUpdateRecord ? pulseMeasurementId : insertOrUpdateDataCount);
                        measurement.setCreatedDate(stringFromDate(currentDate, false));
                        measurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate));

                        measurement.setMedications(medications);
                        measurement.setComment(comment);
                        measurement.setPulseMin(pulseMin);
                        measurement.setPulseMax(pulseMax);
                        measurement.setPulseAverage(pulseAverage);
                        // Duration is the whole minutes from start to end as worked out by
                        // timeDifference.
                        measurement.setDuration(timeDifference(etInputPulseDate, etInputPulseStartTime, etInputPulseEndTime));

                        Date d1 = getInputPulseDateAndTime(etInputPulseDate, etInputPulseStartTime);
                        measurement.setStartTime(stringFromDate(d1, false));

                        Date d2 = getInputPulseDateAndTime(etInputPulseDate, etInputPulseEndTime);
                        measurement.setEndTime(stringFromDate(d2, false));
                        // The measurement date is the end date-time with hour, minute and second
                        // set to zero.
                        measurement.setMeasurementDate(stringFromDate(d2, true));
                    } catch (Exception ex) {
                        App.error(TAG, "SaveDataAsyncTask-onPostExecute", ex);
                    }

                    // Global flags let other screens see that pulse data changed.
                    Constants.isBackpressed = true;
                    Constants.isPulseAreaRecordAddedOrUpdated = true;
                    if (inputPluseUpdateInterface != null) {
                        inputPluseUpdateInterface.isSave(true, !isUpdateRecord, false, measurement);
                    }
                    // An edit opened from a detail screen calls removeFrg with 2 instead of a
                    // single back step.
                    if (isUpdateRecord && isFromDetail) {
                        activity.removeFrg(activity, 2);
                    } else {
                        activity.onBackPressed();
                    }

                } else {
                    showErrors(getResources().getString(R.string.DuplicateRecord));
                }
            } else {
                // After a delete the model is still filled from the form so the callback knows
                // which record was removed.
                try {
                    measurement.setPulseMeasurementID(pulseMeasurementId);
                    measurement.setMeasurementDate(stringFromDate(currentDate, false));
                    measurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate));

                    measurement.setMedications(medications);
                    measurement.setComment(comment);
                    measurement.setPulseMin(pulseMin);
                    measurement.setPulseMax(pulseMax);
                    measurement.setPulseAverage(pulseAverage);
                    Date d1 = getInputPulseDateAndTime(etInputPulseDate, etInputPulseStartTime);
                    measurement.setStartTime(stringFromDate(d1, false));

                    Date d2 = getInputPulseDateAndTime(etInputPulseDate, etInputPulseEndTime);
                    measurement.setEndTime(stringFromDate(d2, false));
                    measurement.setMeasurementDate(stringFromDate(d2, true));
                } catch (Exception ex) {
                    App.error(TAG, "SaveDataAsyncTask-onPostExecute", ex);
                }
                Constants.isBackpressed = true;
                Constants.isPulseAreaRecordAddedOrUpdated = true;
                if (inputPluseUpdateInterface != null) {
                    inputPluseUpdateInterface.isSave(true, false, true, measurement);
                }

                if (isFromDetail) {
                    activity.removeFrg(activity, 2);
                } else {
                    activity.onBackPressed();
                }

            }

        }

    }

    /**
     * Average, minimum and maximum get the bpm unit, and the two time fields then get the current
     * AM/PM text from getCurrentMeridianInTimeFormat.
     */
    void setSuffix() {
        etInputPulseAvg.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputPulseStartTime.setSuffix(getResources().getString(R.string.Common_lbl_SleepUnit));
        etInputPulseEndTime.setSuffix(getResources().getString(R.string.Common_lbl_SleepUnit));
        etInputPulseMin.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputPulseMax.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));

        etInputPulseStartTime.setSuffix(getCurrentMeridianInTimeFormat(new Date()));
        etInputPulseEndTime.setSuffix(getCurrentMeridianInTimeFormat(new Date()));
    }

    /**
     * Marks the pulse device class in the cockpit and writes the class category through a new
     * configuration helper and Gson; a SQLiteException is logged and not rethrown.
     */
    private void updateCockpitDeviceCategory() {
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.PulseClass.getDeviceClassNameForCockpit(), true);
        try {
            DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(activity);
            Gson gson = new Gson();
            CockpitFragment.updateOrInsertDeviceClassCategory(deviceClassConfigurationDataHelper, gson);
        } catch (SQLiteException ex) {
            App.error(TAG, "updateCockpitDeviceCategory", ex);
            log.error(TAG, "updateCockpitDeviceCategory", ex);
        }
    }

    /**
     * Attaches the goal settings for the measurement's start time, which insertRecords or
     * updateRecords set just before, then writes one reference row per chip and updates the
     * cockpit.
     */
    private void insertMedicationRef(PulseMeasurement measurement) {
        // update goal in JSON
        if (measurement != null) {
            GoalSettings goalValueInJSON = GoalSettingsDataHelper.getGoalSettingsData(measurement.getStartTime(), Enumeration.DeviceClassesName.PulseClass.getValue());
            measurement.setGoalValueInJSON(goalValueInJSON);
        }

        // Rows are written only when the field has text and at least one chip.
        if (spannableEditTextMedication.getText().toString().length() != 0 && spannableEditTextMedication.txtValues.size() > 0) {
            Date currentDate = new Date();
            String createdDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(currentDate);
            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate);

            // Each row's source ends in "MMR" plus the record number for maxId + i, so chips saved
            // together get consecutive numbers; with maxId 41 three chips use 41, 42 and 43.
            int maxId = pulseAreaDataHelper.getMedicationRefMaxValue();
            // medications is rebuilt from the chips first, so the loop writes what the user sees
            // now.
            updateMedicationRef();
            for (int i = 0; i < medications.size(); i++) {
                Medication medication = medications.get(i);
                ContentValues cv = new ContentValues();
                cv.put("MedicationId", medication.getMedicationId());
                // In insert mode insertOrUpdateDataCount holds the new measurement id, so the
                // reference points at the row just created.
                cv.put("PulseMeasurementID", isUpdateRecord ? pulseMeasurementId : insertOrUpdateDataCount);
                String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR"
                        + Utilities.getRecordNumber(maxId + i);
                cv.put("UserId", Constants.USER_ID);
                cv.put("Dose", medication.getDoseValue());
                cv.put("DoseUnit", medication.getDoseUnit());
                cv.put("HowOftenTaken", medication.getHowOftenTaken());
                cv.put("CreatedDate", createdDate);
                cv.put("GlobalTime", globalTime);
                cv.put("Revision", 0);
                cv.put("Source", source);
                // A history entry is made only when the reference insert returned a positive id.
                int medicationRefId = pulseAreaDataHelper.insertMedicationRefRecord(cv);
                if (medicationRefId > 0) {
                    pulseAreaDataHelper.manageMedicationRefHistory(medicationRefId);
                }
            }
        }

        // update Cockpit for device class
        updateCockpitDeviceCategory();
    }

    /**
     * Clears medications and refills it from the parallel chip lists, then replaces it with the
     * list from setMedicationData; insertMedicationRef reads dose, unit and frequency from that
     * list.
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
            medications = pulseAreaDataHelper.setMedicationData(medications);
        }
    }

    /**
     * Builds a new manually added measurement from the form, inserts it, queues it for sync and
     * returns the new row id; it returns -1 when the insert returns -1 or building the row throws.
     */
    private int insertRecords(PulseMeasurement pulseMeasurementToShowCategory) throws ParseException {
        Date currentDate = new Date();

        PulseMeasurement pm = new PulseMeasurement();

        int maxValue = 0;
        int pulseAverage = Integer.parseInt(etInputPulseAvg.getText().toString());
        String pulseComment = etComment.getText().toString();
        // The new row's source ends in "PUM" plus the record number made from the current maximum
        // value.
        maxValue = pulseAreaDataHelper.getMeasurementMaxValue();
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "PUM" +
                Utilities.getRecordNumber(maxValue);
        int pulseMin;
        int pulseMax;

        if (etInputPulseMin.getText().toString().length() > 0 && etInputPulseMax.getText().toString().length() > 0) {
            pulseMin = Integer.parseInt(etInputPulseMin.getText().toString());
            pulseMax = Integer.parseInt(etInputPulseMax.getText().toString());
        } else {
            pulseMin = 0;
            pulseMax = 0;
        }
        Date Endtime;
        try {
            // Start time is the full date-time from the start field; created date and UTC global
            // time both come from the same current instant.
            pm.setStartTime(stringFromDate(getInputPulseDateAndTime(etInputPulseDate, etInputPulseStartTime), false));
            pm.setCreatedDate(stringFromDate(currentDate, false));
            pm.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate));

            pm.setMedications(medications);
            pm.setComment(pulseComment);
            pm.setPulseMin(pulseMin);
            pm.setPulseMax(pulseMax);
            pm.setPulseAverage(pulseAverage);
            pm.setUserId(Constants.USER_ID);
            pm.setIncludeInGraph(true);
            pm.setAddedManually(true);
            pm.setDuration(timeDifference(etInputPulseDate, etInputPulseStartTime, etInputPulseEndTime));

            Endtime = getInputPulseDateAndTime(etInputPulseDate, etInputPulseEndTime);
            pm.setEndTime(stringFromDate(Endtime, false));
            // Measurement date is the end date-time set to midnight, so a measurement belongs to
            // the day of its end time.
            pm.setMeasurementDate(stringFromDate(Endtime, true));
            pm.setSource(source);
            pm.setUpdatedDate(null);
            insertOrUpdateDataCount = pulseAreaDataHelper.insertPulseMeasurement(pm);
            // -1 from the insert skips the sync queue and the category update.
            if (insertOrUpdateDataCount == -1) {
                return insertOrUpdateDataCount;
            }
        } catch (Exception ex) {
            App.error(TAG, "insertRecords", ex);
            return -1;
        }

        try {
            // Enqueue pulse measurement for SYNC service
            pulseAreaDataHelper.insertIntoSyncQ(insertOrUpdateDataCount, activity);

            // The stored full timestamp is parsed back and cut to the DATE_FORMAT_YYYYMMDD form;
            // if getDate returns null, formatting throws and the catch only logs it.
            measurementDate = pm.getMeasurementDate().toString();

            Date mesurmentDate1a = getDate(measurementDate);
            String mDate = Constants.DATE_FORMAT_YYYYMMDD.format(mesurmentDate1a);
            measurementDate = mDate;

            // The chart model's start time is set here so insertMedicationRef can look up goal
            // settings for it.
            pulseMeasurementToShowCategory.setStartTime(stringFromDate(Endtime, false));
            if (isFromCategory) {
                if (!TextUtils.isEmpty(measurementDate)) {
                    Constants.categoryDate = measurementDate;
                }
            }
        } catch (Exception ex) {
            App.error(TAG, "insertRecords", ex);
        }
        return insertOrUpdateDataCount;
    }

    /**
     * Loads the stored row again, overwrites its times, values, comment and update data from the
     * form, saves it and queues it for sync; it returns 0 when the row is missing or the update
     * throws.
     */
    public int updateRecords(PulseMeasurement pulseMeasurementToShowCategory) {
        Date currentDate = new Date();

        com.dalnenor.bleapi.interfaces.PulseMeasurements pulseMeasurement = pulseAreaDataHelper.getPulseAreaMeasurementById(pulseMeasurementId);
        if (pulseMeasurement != null) {
            int pulseAverage = Integer.parseInt(etInputPulseAvg.getText().toString());
            String pulseComment = etComment.getText().toString();
            String sourceValue = pulseMeasurement.getSource();
            int pulseMin;
            int pulseMax;
            String updateSourceValue;
            if (etInputPulseMin.getText().toString().length() > 0 && etInputPulseMax.getText().toString().length() > 0) {
                pulseMin = Integer.parseInt(etInputPulseMin.getText().toString());
                pulseMax = Integer.parseInt(etInputPulseMax.getText().toString());
            } else {
                pulseMin = 0;
                pulseMax = 0;
            }

            // The updated source keeps the old source from "PLS" onward, or else from "PUM"
            // onward, behind the current app type and device id; "abcPLS5" becomes those two
            // values followed by "PLS5".
            if (sourceValue.contains("PLS")) {
                int shapeStartPos1 = sourceValue.indexOf("PLS");
                int shapeEndPos1 = sourceValue.length();
                updateSourceValue = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + sourceValue.substring(shapeStartPos1, shapeEndPos1);
            } else {
                int shapeStartPos1 = sourceValue.indexOf("PUM");
                int shapeEndPos1 = sourceValue.length();
                updateSourceValue = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + sourceValue.substring(shapeStartPos1, shapeEndPos1);
            }
            Date Endtime;
            try {

                pulseMeasurement.setStartTime(stringFromDate(getInputPulseDateAndTime(etInputPulseDate, etInputPulseStartTime), false));
                Endtime = getInputPulseDateAndTime(etInputPulseDate, etInputPulseEndTime);
                pulseMeasurement.setEndTime(stringFromDate(Endtime, false));
                pulseMeasurement.setMeasurementDate(stringFromDate(Endtime, true));
                pulseMeasurement.setUserId(Constants.USER_ID);
                pulseMeasurement.setComment(pulseComment);
                pulseMeasurement.setPulseMin(pulseMin);
                pulseMeasurement.setPulseMax(pulseMax);
                pulseMeasurement.setPulseAverage(pulseAverage);
                pulseMeasurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate));
                pulseMeasurement.setUpdatedDate(stringFromDate(new Date(), false));
                pulseMeasurement.setUpdatedSource(updateSourceValue);
                // The row is marked as updated by hand and included in the graph, whatever its
                // origin.
                pulseMeasurement.setUpdatedManually(true);
                pulseMeasurement.setIncludeInGraph(true);
                pulseMeasurement.setDuration(timeDifference(etInputPulseDate, etInputPulseStartTime, etInputPulseEndTime));

                // The update result is what onPostExecute checks for success.
                insertOrUpdateDataCount = pulseAreaDataHelper.updatePulseAreaMeasurement(pulseMeasurement, pulseMeasurement.getPulseMeasurementID());
            } catch (Exception ex) {
                App.error(TAG, "updateRecords", ex);
                return 0;
            }

            try {
                // Enqueue pulse measurement for SYNC service
                pulseAreaDataHelper.insertIntoSyncQ(pulseMeasurement.getPulseMeasurementID(), activity);
                // measurementDate ends up as the end date-time in the DATE_FORMAT_YYYYMMDD form,
                // used for the category date below.
                measurementDate = stringFromDate(Endtime, false);

                Date measurementDate1a = getDate(stringFromDate(Endtime, false));
                String mDate = Constants.DATE_FORMAT_YYYYMMDD.format(measurementDate1a);
                measurementDate = mDate;


                pulseMeasurementToShowCategory.setStartTime(stringFromDate(Endtime, false));
                if (isFromCategory) {
                    if (!TextUtils.isEmpty(measurementDate)) {
                        Constants.categoryDate = measurementDate;
                    }
                }
            } catch (Exception ex) {
                App.error(TAG, "updateRecords", ex);
            }
            return insertOrUpdateDataCount;
        }
        return 0;
    }

    /**
     * Asks for confirmation; Yes starts SaveDataAsyncTask in delete mode and No cancels the
     * dialog.
     */
    private void deleteRecord() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.DeleteMeasurement_btn_DeleteMessage);
        alertDialogBuilder
                .setMessage(R.string.Input_lbl_AlertConfirmMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveDataAsyncTask = new SaveDataAsyncTask();
                        saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
                    }
                })
                .setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        show(TAG, alertDialog);
        // The flag is set when the dialog is shown, before the user answers.
        Constants.IS_NEW_TASK = true;
    }

    /**
     * The first resume only clears requireToLoadData; later resumes restore the chips from
     * medicationsRef, refresh the shortcut rows and reset the delete button to match edit mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!requireToLoadData) {
            if (this.medicationsRef != null) {
                spannableEditTextMedication.clear();
                for (Medication medication : medicationsRef) {
                    spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                }
            }
            // format runs even when medicationsRef is null, so the field is formatted from
            // whatever chips it still holds.
            spannableEditTextMedication.format();
            setOtherMedicationList();
            rlBtnDelete.setVisibility(isUpdateRecord && pulseMeasurementId > 0 ? View.VISIBLE : View.GONE);
        } else {
            requireToLoadData = false;
        }
    }

    /**
     * Formats a date with DATE_FORMAT_YYYYMMDD_HHMMSS; with getFullDayOnly true a time of 14:05:37
     * becomes 00:00:00 on the same day, and any exception, such as a null date, returns "".
     */
    public String stringFromDate(Date date, boolean getFullDayOnly) {
        String dateAsString = "";
        try {
            Calendar c = Calendar.getInstance();   //Get the instance of calendar
            c.setTime(date);                           // Set date value(d) to calendar object
            if (getFullDayOnly) {
                c.set(Calendar.HOUR_OF_DAY, 00);        // Set time for that day 00:00:00
                c.set(Calendar.MINUTE, 00);
                c.set(Calendar.SECOND, 00);
            }
            Date date1 = c.getTime();
            dateAsString = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date1);
            return dateAsString;
        } catch (Exception e) {
            e.printStackTrace();
            return dateAsString;
        }
    }

    /**
     * Parses a DATE_FORMAT_YYYYMMDD_HHMMSS string and returns null when parsing fails, so callers
     * must handle null.
     */
    public Date getDate(String dateAsString) {
        Date date1 = null;
        try {
            date1 = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(dateAsString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    /**
     * Saves the current chips into medicationsRef so onResume can restore them after another
     * screen, such as the medication list, has been on top.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.updateMedicationRefForResume();
    }

}
