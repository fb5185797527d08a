/*
 * Lets the user add, edit or delete a manual sleep record: its date, deep-sleep and awake
 * durations, a comment and linked medications. Setup runs through the base-class hooks, which do
 * their loading and defaulting only while requireToLoadData is set. GetDataAsyncTask fills the
 * form from an existing record. SaveDataAsyncTask inserts, updates or deletes on the thread-pool
 * executor, then calls InputSleepUpdateInterface and closes the screen. Chosen medications live in
 * the chip field and are copied to medicationsRef on pause, so onResume can rebuild them after the
 * medication list closes; static Constants flags tell other screens to refresh.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.AS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.controls.OnAS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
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

public class InputSleepFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "InputSleepFragment";
    private final Logger log = LoggerFactory.getLogger(InputSleepFragment.class);


    /**
     * Receives the outcome of a save or delete. It may be null, and each call site checks for that
     * before calling isSave.
     */
    private InputSleepUpdateInterface inputSleepUpdateInterface;
    private DashboardActivity activity;
    private Bundle bndArgs;
    private SaveDataAsyncTask saveDataAsyncTask;
    private Date datesleepDate;
    private boolean isUpdateRecord;
    private boolean isFromCategory;
    private HMEditText etInputSleepDate;
    private HMEditText etInputSleepTime;
    private HMEditText etInputSleepAwake;
    private HMTextView tvMedicationLink;
    private HMTextView tvMedicationOne;
    private HMTextView tvMedicationTwo;
    private HMTextView tvMedicationThree;
    private LinearLayout llMedicationOne;
    private LinearLayout llMedicationThree;
    private LinearLayout llMedicationTwo;
    private HMSpannableEditText spannableEditTextMedication;
    private HMEditText etComment;
    private CommonDataHelper commonDataHelper;
    private GetDataAsyncTask getDataAsyncTask;
    private SleepMeasurement sleepMeasurement;
    private int insertedRecordId;
    private SleepDataHelper sleepDataHelper;
    /**
     * Id of the record being edited, read from the arguments. After a successful insert it holds
     * the new record's id, which the delete and medication-reference steps then use.
     */
    private int sleepMasterId;
    private int deepSleepMinutes;
    private int awakeSleepMinutes;
    /**
     * medicationsRef is a snapshot of the chip field for restoring on resume; medications holds
     * the list stored with the record; medicationTakenRef feeds the up to three quick-pick
     * medication rows.
     */
    private ArrayList<Medication> medicationsRef, medications, medicationTakenRef;
    private String measurementSource;
    /**
     * Return value of the last insert or update call; zero means nothing was written. After an
     * insert it also serves as the SleepMasterId of the new medication references.
     */
    private int insertOrUpdateDataCount;
    private RelativeLayout rlBtnDelete;
    private HMButton btnInputSleepDelete;
    private MedicationDataHelper medicationDataHelper;
    private String measurementDate;
    /**
     * Chooses the minute-only picker over the hour-and-minute picker for the awake field.
     * initVariables sets it to false, and it is not set to true anywhere in this class.
     */
    private boolean isAS50Record;
    /**
     * Labels shown by the minute picker; the entry at index value − 1 is the label for picker
     * value value.
     */
    private String[] minutes;
    /**
     * hour and min hold the zero-padded parts most recently chosen in the duration picker, before
     * they are written back into the field.
     */
    private String hour;
    private String min;
    private Calendar dateTimeCalendar;
    private HMEditText editText;
    private String mTotalSleepValue = "";
    private String mAwakeValue = "";
    /**
     * Holds the awake text set by the minute picker, but only when that picker edits the awake
     * field.
     */
    private String mTotalExerciseTime;
    private String SleepTime = "";
    private boolean isFromDetail;


    /**
     * Convenience overload that passes isFromDetail as false, so after a save or delete the screen
     * closes with a single back press.
     */
    public static InputSleepFragment getInstance(DashboardActivity activity, Bundle bndArgs, InputSleepUpdateInterface inputSleepUpdateInterface) {
        return getInstance(activity, bndArgs, inputSleepUpdateInterface, false);
    }

    /**
     * Builds the fragment with empty, non-null medication lists and requireToLoadData set to true,
     * so the first setup pass loads data. When isFromDetail is true, closing after an update or
     * delete removes two fragments instead of one.
     */
    public static InputSleepFragment getInstance(DashboardActivity activity, Bundle bndArgs, InputSleepUpdateInterface inputSleepUpdateInterface, boolean isFromDetail) {
        InputSleepFragment frg = new InputSleepFragment();
        frg.activity = activity;
        frg.bndArgs = bndArgs;
        frg.medicationsRef = new ArrayList<>();
        frg.medications = new ArrayList<>();
        frg.medicationTakenRef = new ArrayList<>();
        frg.inputSleepUpdateInterface = inputSleepUpdateInterface;
        frg.requireToLoadData = true;
        frg.isFromDetail = isFromDetail;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_sleep, container, false);
    }

    @Override
    public void initVariables() {
        // The activity is read again here because the reference passed to getInstance does not
        // survive a recreation of the fragment.
        activity = ((DashboardActivity) getActivity());
        if (requireToLoadData) {
            // Arguments passed to getInstance take precedence; the fragment's own arguments are
            // used only when none were given.
            if (bndArgs == null)
                bndArgs = getArguments();
            isAS50Record = false;
            activity.showBackButton(R.drawable.ico_close);
            isUpdateRecord = false;
            medicationDataHelper = new MedicationDataHelper(activity);
            sleepDataHelper = new SleepDataHelper(activity);
            datesleepDate = new Date();
            commonDataHelper = new CommonDataHelper(activity);
            // Sets the date to the current time explicitly, although new Date() already starts at
            // the current time.
            datesleepDate.setTime(System.currentTimeMillis());
            sleepMeasurement = new SleepMeasurement();
        }
    }

    @Override
    public void postInitViews() {
        // The unit suffix is applied on every view creation, because new views lose it, while
        // default values are applied only on the first load.
        setSuffix();
        if (requireToLoadData)
            setDefaultData();
    }

    @Override
    public void addListeners() {
        etInputSleepAwake.setOnClickListener(this);
        etInputSleepTime.setOnClickListener(this);
        etInputSleepDate.setOnClickListener(this);
        // The toolbar views belong to the activity and are shared with other fragments, which is
        // why the back handler first checks that this fragment is the current one.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        btnInputSleepDelete.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (requireToLoadData)
            fetchData();
    }

    @Override
    public void initViews(View view) {
        etInputSleepDate = view.findViewById(R.id.etInputSleepDate);
        etInputSleepTime = view.findViewById(R.id.etInputSleepTime);
        etInputSleepAwake = view.findViewById(R.id.etInputSleepAwake);
        tvMedicationOne = view.findViewById(R.id.tvMedicationOne);
        llMedicationOne = view.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = view.findViewById(R.id.llMedicationTwo);
        llMedicationThree = view.findViewById(R.id.llMedicationThree);
        tvMedicationThree = view.findViewById(R.id.tvMedicationThree);
        tvMedicationLink = view.findViewById(R.id.tvMedicationLink);
        etComment = view.findViewById(R.id.etComment);
        rlBtnDelete = view.findViewById(R.id.rlBtnDelete);
        btnInputSleepDelete = view.findViewById(R.id.btnInputSleepDelete);
        spannableEditTextMedication = view.findViewById(R.id.etMedication);
    }

    @Override
    public void onClick(View v) {
        // Views are dispatched by id. The save action runs only when validation passes, and the
        // delete action only opens a confirmation dialog.
        switch (v.getId()) {
            case R.id.btnInputSleepDelete:
                deleteRecord();
                // These refresh flags are set when the delete button is pressed, before the user
                // confirms or cancels in the dialog.
                Constants.UPDATE_SLEEP_GUAGE = true;
                Constants.IS_NEW_TASK = true;
                break;
            case R.id.etInputSleepAwake:
                // isAS50Record selects the one-to-sixty minute picker; otherwise the free
                // hour-and-minute picker is used.
                if (isAS50Record)
                    showMinutePicker(etInputSleepAwake);
                else
                    showTimePickerWithoutMeridian(etInputSleepAwake);
                break;
            case R.id.etInputSleepDate:
                showDatePicker(etInputSleepDate, sdfDateDisplay, "start");
                break;
            case R.id.etInputSleepTime:
                showTimePickerWithoutMeridian(etInputSleepTime);
                break;
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            case R.id.llMedicationOne:
                updateMedicationEditText(tvMedicationOne);
                break;
            case R.id.llMedicationThree:
                updateMedicationEditText(tvMedicationThree);
                break;
            case R.id.llMedicationTwo:
                updateMedicationEditText(tvMedicationTwo);
                break;
            case R.id.tvMedicationLink:
                // Opens the medication list. The chosen item becomes a chip keyed by its id, and
                // medicationsRef is refreshed straight away so the choice is still there when
                // onResume rebuilds the chips.
                MedicationListFragment medicationListFragment = MedicationListFragment.getInstance(activity, null, new MedicationListFragment.MedicationListFragmentInterface() {
                    @Override
                    public void selectedMedication(Medication medication) {
                        if (medication != null) {
                            spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                            spannableEditTextMedication.format();
                            updateMedicationRefForResume();
                        }
                    }
                });
                activity.pushFrg(medicationListFragment, null, true);
                break;
            case R.id.tvToolbarRight:
                // Saving first recomputes deepSleepMinutes and awakeSleepMinutes inside
                // validationInput. The task then reads those fields, so validation has to run
                // before the task starts.
                if (validationInput()) {
                    saveDataAsyncTask = new SaveDataAsyncTask();
                    saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    Constants.IS_NEW_TASK = true;
                }
                break;
        }
    }

    void setSuffix() {
        etInputSleepTime.setSuffix(getResources().getString(R.string.Common_lbl_SleepUnit));
        etInputSleepAwake.setSuffix(getResources().getString(R.string.Common_lbl_SleepUnit));
    }

    /**
     * Opens the duration picker, seeded from the field's current "H:MM" text. For "8:00", Hour is
     * "8" and Minute is "00". An empty field starts from "00:00", and the text is expected to
     * contain a colon.
     */
    private void showTimePickerWithoutMeridian(HMEditText editText) {
        String time = "00:00";
        if (TextUtils.isEmpty(editText.getText().toString()))
            time = "00:00";
        else
            time = editText.getText().toString();
        int index = time.indexOf(":");
        Bundle bnd = new Bundle();
        bnd.putString("Hour", time.substring(0, index));
        bnd.putString("Minute", time.substring(index + 1));
        DialogFragment timePickerNormal = AS80NormalDurationTimePicker.getInstance(activity, new OnAS80NormalDurationTimePicker() {
            @Override
            public void onTimeSet(int hourOfDay, int minuteOfHour, boolean isKitKat) {
                hour = hourOfDay + "";
                min = minuteOfHour + "";
                // Pads single digits so the field always shows two-digit parts: hour 7 and minute
                // 5 become "07:05".
                if (hour.length() != 2) {
                    hour = "0" + hour;
                }
                if (min.length() != 2) {
                    min = "0" + minuteOfHour;
                }
                editText.setText(hour + ":" + min);
            }
        });
        timePickerNormal.setArguments(bnd);
        show(TAG, timePickerNormal, activity.getFragmentManager(), "timePicker");
    }

    /**
     * Shows a dialog with a number picker from 1 to 60. It starts at the minute part of the
     * field's current time, so "00:45" starts the picker at 45.
     */
    private void showMinutePicker(HMEditText edTxt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
        Date date;
        try {
            if (TextUtils.isEmpty(edTxt.getText().toString()))
                date = simpleDateFormat.parse("00:00");
            else
                date = simpleDateFormat.parse(edTxt.getText().toString());

            dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTime(date);

            final Dialog dialogSelectNumber = new Dialog(activity, R.style.CustomDialog);
            dialogSelectNumber.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectNumber.setContentView(R.layout.number_picker_dialog);
            dialogSelectNumber.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btnSet = (Button) dialogSelectNumber.findViewById(R.id.buttonSet);
            Button btnCancel = (Button) dialogSelectNumber.findViewById(R.id.buttonCancel);
            final NumberPicker nmber = (NumberPicker) dialogSelectNumber.findViewById(R.id.number_picker);
            // The maximum is set before the minimum, and wrapping is turned off, so the wheel
            // stops at 1 and at 60 instead of cycling.
            nmber.setMaxValue(60);
            nmber.setMinValue(1);
            nmber.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            nmber.setWrapSelectorWheel(false);
            nmber.setValue(dateTimeCalendar.get(Calendar.MINUTE));
            // The displayed labels replace the raw numbers on the wheel; getMinutes supplies them
            // and they are kept in minutes so the Set handler can read the chosen label.
            nmber.setDisplayedValues(minutes = getMinutes());

            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A label of 60 is written as a full hour, "01:00"; any other label n is
                    // written as "00:n".
                    if (Integer.parseInt(minutes[nmber.getValue() - 1]) != 60) {
                        edTxt.setText("00:" + String.valueOf(minutes[nmber.getValue() - 1]));
                        if (edTxt.getId() == R.id.etInputSleepAwake) {
                            mTotalExerciseTime = edTxt.getText().toString();
                        }
                    } else {
                        edTxt.setText("01:00");
                        if (edTxt.getId() == R.id.etInputSleepAwake) {
                            mTotalExerciseTime = edTxt.getText().toString();
                        }
                    }
                    dismiss(TAG, dialogSelectNumber);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(TAG, dialogSelectNumber);
                }
            });
            show(TAG, dialogSelectNumber);

        } catch (ParseException e) {
            App.error(TAG, "showMinutePicker", e);
            log.error("showMinutePicker", e);
        }
    }

    /**
     * Resets the form for a new entry: clears the medication chips and makes that field
     * non-editable by typing, sets today's date and a default sleep duration of "8:00", and hides
     * the delete button.
     */
    private void setDefaultData() {
        spannableEditTextMedication.clear();
        spannableEditTextMedication.setFocusable(false);
        spannableEditTextMedication.setClickable(false);
        calToday = App.getCalendar();

        etInputSleepDate.setText(sdfDateDisplay.format(calToday.getTime()));
        etInputSleepTime.setText("8:00");
        rlBtnDelete.setVisibility(View.GONE);
    }

    /**
     * Fills the quick-pick rows from medicationTakenRef. Rows two and three are hidden first and
     * then shown according to the list size, so a list of two shows rows one and two. An empty or
     * null list hides all three rows.
     */
    private void setOtherMedicationList() {
        if (medicationTakenRef != null && medicationTakenRef.size() > 0) {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
            // Each row keeps the medication id next to its visible name, so tapping the row can
            // add a chip with the right id.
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
     * Rebuilds medicationsRef from the chip field's parallel lists: names from txtValues and ids
     * from txtIds at the same index, with ids parsed as integers.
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
     * Adds the medication of a quick-pick row as a chip, using the id and name stored on the row.
     * Any failure is only logged, and the chip field is left as it was.
     */
    private void updateMedicationEditText(HMTextView hmTextView) {
        try {
            spannableEditTextMedication.addTxtValues(hmTextView.getIdForText(), hmTextView.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            App.error(TAG, "updateMedicationEditText", e);
            log.error("updateMedicationEditText", e);
        }
    }

    /**
     * Reads the arguments. For an update with a positive id it shows the delete button and loads
     * the record in the background; otherwise it applies the defaults. The quick-pick medications
     * are loaded either way, on the calling thread.
     */
    private void fetchData() {
        if (bndArgs != null) {
            isUpdateRecord = bndArgs.getBoolean("isUpdatedRecord");
            sleepMasterId = bndArgs.getInt("id");
            // Only the presence of the key matters; after a successful save this makes the
            // record's date be stored in Constants.categoryDate.
            if (bndArgs.containsKey("isFromCategory"))
                isFromCategory = true;
            if (isUpdateRecord && sleepMasterId > 0) {
                rlBtnDelete.setVisibility(View.VISIBLE);
                getDataAsyncTask = new GetDataAsyncTask();
                getDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                setDefaultData();
            }
        }
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();
    }

    /**
     * Collects every missing required field into one message. Range checks run only when both
     * required fields are present, and each one stops at its first failure.
     */
    private boolean validationInput() {
        StringBuilder validationErrorFeilds = new StringBuilder();
        deepSleepMinutes = Utilities.convertTimeIntoMinutes(etInputSleepTime.getValue());
        awakeSleepMinutes = Utilities.convertTimeIntoMinutes(etInputSleepAwake.getValue());
        boolean flag = true;

        if (etInputSleepDate.getText().length() == 0) {
            validationErrorFeilds.append(getString(R.string.Sleep_DataEdit_Date)).append("\n");
            flag = false;
        }

        if (etInputSleepTime.getText().length() == 0) {
            validationErrorFeilds.append(getString(R.string.SleepDatalist_lblSleep)).append("\n");
            flag = false;
        }
        if (flag) {
            // A zero deep-sleep duration is rejected only for manual records; records that came
            // from a device (device id above zero) may have zero.
            if (deepSleepMinutes == 0 && sleepMeasurement.getDeviceId() <= 0) {
                showErrors(getString(R.string.SleepDatalist_validation_Sleep));
                return false;
            }

            // Sleep plus awake time may not exceed a day: with deep sleep at 1400 minutes and
            // awake at 60, the sum of 1460 is above 1440 (24 × 60) and is rejected.
            if ((deepSleepMinutes + awakeSleepMinutes) > 1440) {
                showErrors(getString(R.string.SleepDatalist_totalHourValidation));
                return false;
            }
        } else {
            showErrors(getString(R.string.Validations_RequireFieldMessage) + "\n" + validationErrorFeilds);
        }
        return flag;
    }

    /**
     * Replaces the chips with the medications stored for the loaded record; when there are none,
     * the field text is cleared instead.
     */
    private void updateSelectedMedication() {
        if (medications != null && medications.size() > 0) {
            spannableEditTextMedication.clear();
            for (Medication m : medications) {
                spannableEditTextMedication.addTxtValues(String.valueOf(m.getMedicationId()), m.getMedicationName());
            }
            spannableEditTextMedication.format();
        } else {
            spannableEditTextMedication.setText("");
        }
    }

    /**
     * Calls from this class use these patterns: a new record gives (true, true, false), an updated
     * record gives (true, false, false), and a delete gives (true, false, true).
     */
    public interface InputSleepUpdateInterface {
        void isSave(boolean save, boolean isAdded, boolean isDelete, SleepMeasurement sleepMeasurement);
    }

    /**
     * Loads the record with id sleepMasterId in the background and fills the form on the main
     * thread.
     */
    public class GetDataAsyncTask extends AsyncTask<Boolean, Void, SleepMeasurement> {

        @Override
        protected SleepMeasurement doInBackground(Boolean... booleans) {
            SleepMeasurements measurement = sleepDataHelper.selectSleepMeasurementByMeasurementId(sleepMasterId);
            // Also stores the wrapped record in the fragment's field, so later validation and
            // saving work on the same object, including its device id.
            sleepMeasurement = new SleepMeasurement(measurement);
            return sleepMeasurement;
        }

        @Override
        protected void onPostExecute(SleepMeasurement sleepMeasurement) {
            try {
                if (sleepMeasurement != null) {
                    medications = medicationDataHelper.getMedicationData("SleepMasterId", sleepMeasurement.getSleepMasterId());
                    updateSelectedMedication();
                    measurementSource = sleepMeasurement.getSource();
                    mTotalSleepValue = convertMinutesIntoTime(sleepMeasurement.getTotalSleep());
                    mAwakeValue = convertMinutesIntoTime(sleepMeasurement.getAwake());
                    etInputSleepDate.setText(sdfDateDisplay.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(sleepMeasurement.getDate())));
                    etInputSleepTime.setText(convertMinutesIntoTime(sleepMeasurement.getDeepSleep()));
                    etInputSleepAwake.setText(convertMinutesIntoTime(sleepMeasurement.getAwake()));
                    etComment.setText(sleepMeasurement.getComment());
                    // Records that came from a device keep their sleep and awake durations
                    // read-only; only manual records can be edited.
                    etInputSleepTime.setEnabled(sleepMeasurement.getDeviceId() > 0 ? false : true);
                    etInputSleepAwake.setEnabled(sleepMeasurement.getDeviceId() > 0 ? false : true);
                } else {
                    setDefaultData();
                }
            } catch (Exception es) {
                log.error(TAG + "getMeasurementDetail()", es);
                App.error(TAG + "getMeasurementDetail()", es);
            }

        }
    }


    /**
     * Runs a save when started with true and a delete when started with false, showing a
     * non-cancelable progress dialog while it works.
     */
    private class SaveDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error(e);
            }
        }

        // Returns the requested operation (true: save, false: delete), not its outcome
        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            boolean ret;
            // For an insert, the new id becomes sleepMasterId and medication references are added.
            // For an update, the old references are deleted and the current chips are inserted
            // again. Either way, references are written only when the measurement itself was
            // stored.
            if (booleans[0]) {
                if (!isUpdateRecord) {
                    ret = false;
                    try {
                        sleepMasterId = insertOrUpdateRecord(true);
                        if (sleepMasterId > 0) {
                            ret = true;
                            insertMedicationRef(sleepMeasurement);
                        }
                    } catch (ParseException e) {
                        App.error(TAG, "SaveDataAsyncTask", e);
                        log.error(TAG, "SaveDataAsyncTask", e);
                    }
                } else if (isUpdateRecord) {
                    ret = false;
                    try {
                        if (insertOrUpdateRecord(false) > 0) {
                            ret = true;
                            sleepDataHelper.deleteMedicationRef(sleepMasterId);
                            insertMedicationRef(sleepMeasurement);
                        }
                    } catch (ParseException e) {
                        App.error(TAG, "UserOperationTask : Update Record", e);
                        log.error("UserOperationTask : Update Record", e);
                    }
                } else
                    ret = false;
            } else {
                try {
                    // After a successful delete the in-memory record is marked deleted, history is
                    // recorded, linked medication references are removed, and the deleted date is
                    // set from the displayed date in the yyyyMMdd form.
                    if (sleepDataHelper.deleteSleepkMeasurementRecord(sleepMasterId) > 0) {
                        sleepMeasurement.setSleepMasterId(sleepMasterId);
                        sleepMeasurement.setIsDeleted(true);
                        sleepDataHelper.manageHistory(sleepMasterId);
                        sleepDataHelper.deleteMedicationRef(sleepMasterId);
                        String DeletedDate;
                        String measurementDate = etInputSleepDate.getText().toString();
                        Date date = sdfDateDisplay.parse(measurementDate);
                        DeletedDate = Constants.DATE_FORMAT_YYYYMMDD.format(date);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        sleepMeasurement.setDeletedDate(DeletedDate);
                        ret = true;
                    } else {
                        ret = false;
                    }
                } catch (Exception e) {
                    App.error(TAG, "UserOperationTask : Delete Record " + e);
                    log.error(TAG, "UserOperationTask : Delete Record", e);
                    ret = false;
                }
            }
            // The refresh flags for the sleep graphs, the gauge and the added-or-updated state are
            // set only when the requested operation succeeded.
            if (ret) {
                Constants.isSleepGraphNeedToUpdate = true;
                Constants.isSleepLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_SLEEP_GUAGE = true;
                Constants.isSleepRecordAddedOrUpdated = true;
            }
            return booleans[0];
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // ret is the requested operation, not its result. A save that wrote nothing (count
            // zero) shows the duplicate-record message and keeps the screen open. The delete
            // branch always reports a delete and closes the screen.
            if (progressDialog.isShowing())
                dismiss(TAG, progressDialog);
            Date todaysDate = new Date();
            String inputDate = etComment.getText().toString();
            if (ret) {
                if (insertOrUpdateDataCount > 0) {
                    Constants.isBackpressed = true;
                    if (inputSleepUpdateInterface != null)
                        inputSleepUpdateInterface.isSave(true, !isUpdateRecord, false, sleepMeasurement);
                    // An update opened from the detail screen closes both this screen and the
                    // detail screen; other saves go back one step.
                    if (isUpdateRecord && isFromDetail) {
                        activity.removeFrg(activity, 2);
                    } else {
                        activity.onBackPressed();
                    }
                } else {
                    showErrors(getString(R.string.DuplicateRecord));
                }
            } else {
                Constants.isBackpressed = true;
                if (inputSleepUpdateInterface != null)
                    inputSleepUpdateInterface.isSave(true, false, true, sleepMeasurement);
                if (isFromDetail) {
                    activity.removeFrg(activity, 2);
                } else {
                    activity.onBackPressed();
                }
            }
        }
    }

    /**
     * Marks the sleep class as present in the cockpit and writes the device class categories.
     * SQLite errors are logged and otherwise ignored. It runs on the save task's background
     * thread.
     */
    private void updateCockpitDeviceCategory()  {
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.SleepClass.getDeviceClassNameForCockpit(), true);
        try {
            DeviceClassConfigurationDataHelper helper = new DeviceClassConfigurationDataHelper(activity);
            CockpitFragment.updateOrInsertDeviceClassCategory(helper,
                    new Gson());
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitDeviceCategory",e);
            log.error(TAG, "updateCockpitDeviceCategory",e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current chips before the fragment leaves the screen, for example when the
        // medication list is pushed, because onResume rebuilds the field from this snapshot.
        updateMedicationRefForResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only clears requireToLoadData. Later resumes restore the chips, the
        // quick-pick rows and the delete button from fields instead of reloading from the
        // database.
        if (!requireToLoadData) {
            if (medicationsRef != null) {
                spannableEditTextMedication.clear();
                for (Medication m : medicationsRef) {
                    spannableEditTextMedication.addTxtValues(String.valueOf(m.getMedicationId()), m.getMedicationName());
                }
            }
            spannableEditTextMedication.format();
            setOtherMedicationList();
            rlBtnDelete.setVisibility(isUpdateRecord && sleepMasterId > 0 ? View.VISIBLE : View.GONE);
        } else {
            requireToLoadData = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Hands both tasks to destroyAsync before the view goes away, since their completion code
        // touches the views.
        destroyAsync(getDataAsyncTask, saveDataAsyncTask);
        super.onDestroyView();
    }

    /**
     * Turns the chips into Medication objects, from the same parallel id and name lists. The list
     * returned by sleepDataHelper.setMedicationData replaces medications, and its entries supply
     * the dose values written with each reference.
     */
    private void updateMedicationRef() {
        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
                Medication medicationRef = new Medication();
                medicationRef.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
                medicationRef.setMedicationName(spannableEditTextMedication.txtValues.get(i));
                medications.add(medicationRef);
            }
            medications = sleepDataHelper.setMedicationData(medications);
        }
    }

    /**
     * Inserts one reference row per chip, linked to the record and the user. The cockpit update at
     * the end runs even when there are no chips.
     */
    private void insertMedicationRef(final SleepMeasurement sleepMeasurement) throws ParseException {
        if (spannableEditTextMedication.getText().toString().length() != 0) {
            if (spannableEditTextMedication.txtValues.size() > 0) {
                Date date = new Date();
                // All rows in one batch share one timestamp. Each gets a distinct source built
                // from the current maximum reference value plus its index, so with a maximum of 10
                // the three rows use record numbers 10, 11 and 12.
                int medicationRefMaxValue = sleepDataHelper.getMedicationRefMaxValue();
                String createdDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(date);
                String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(date);
                updateMedicationRef();
                for (int i = 0; i < medications.size(); i++) {
                    Medication medicationRef = medications.get(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("MedicationId", medicationRef.getMedicationId());
                    // For an update the existing id is used; for an insert, the value returned by
                    // the insert call, which is the new record's id.
                    contentValues.put("SleepMasterId", isUpdateRecord ? sleepMasterId : insertOrUpdateDataCount);
                    String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber(medicationRefMaxValue + i);
                    contentValues.put("UserId", Constants.USER_ID);
                    contentValues.put("Dose", medicationRef.getDoseValue());
                    contentValues.put("DoseUnit", medicationRef.getDoseUnit());
                    contentValues.put("HowOftenTaken", medicationRef.getHowOftenTaken());
                    contentValues.put("CreatedDate", createdDate);
                    contentValues.put("GlobalTime", globalTime);
                    contentValues.put("Revision", 0);
                    contentValues.put("Source", source);

                    int insertedRefId = sleepDataHelper.insertMedicationRefRecord(contentValues);
                    // History is recorded only for rows whose insert returned a positive id.
                    if (insertedRefId > 0)
                        sleepDataHelper.manageMedicationRefHistory(insertedRefId);
                }
            }
        }
        updateCockpitDeviceCategory();
    }

    /**
     * Formats the date as yyyy-MM-dd HH:mm:ss; when start is true the time is reset to midnight.
     */
    public String stringFromDate(Date date, boolean start) {
        String dateString = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (start) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }

            Date newDate = calendar.getTime();

            dateString = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Builds sleepMeasurement from the form and writes it. It returns the helper's result, or zero
     * when anything throws. An insert gets a fresh source and a device id of zero; an update keeps
     * the stored light sleep, very light sleep and date, and raises the revision.
     */
    private int insertOrUpdateRecord(boolean insert) throws ParseException {
        String prevUpdatedDate, source = "", date = "";
        int revision = 0, retVal = 0, lightSleep = 0, veryLightSleep = 0, totalSleep;

        try {
            Date measurementDate = sdfDateDisplay.parse(etInputSleepDate.getValue());
            calToday = App.getCalendar();
            prevUpdatedDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(calToday.getTime());
            if (insert) {
                source = sleepDataHelper.getSource(Utilities.getRecordNumber(sleepDataHelper.getSleepMeasurementMaxValue()));
                sleepMeasurement.setDeviceId(0);
                sleepMeasurement.setCreatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calToday.getTime()));
                sleepMeasurement.setIsDeleted(false);
                sleepMeasurement.setSource(source);
                sleepMeasurement.setIsUpdatedManually(false);
                sleepMeasurement.setIsAddedManually(true);
            } else {
                SleepMeasurements measurement = sleepDataHelper.selectSleepMeasurementByMeasurementId(sleepMasterId);
                if (measurement != null) {
                    date = measurement.getDate();
                    measurementSource = measurement.getSource();
                    revision = measurement.getRevision();
                    lightSleep = measurement.getLightSleep();
                    veryLightSleep = measurement.getVeryLightSleep();
                }
                // The revision goes up by one on every update. If the stored record is missing it
                // starts from zero, so the revision becomes 1.
                revision = revision + 1;
                source = sleepDataHelper.getUpdatedSource(measurementSource);
                sleepMeasurement.setUpdatedDate(prevUpdatedDate);
                sleepMeasurement.setUpdatedSource(source);
                sleepMeasurement.setIsUpdatedManually(true);
            }
            // Total sleep counts deep, light and very light sleep, but not awake time. For
            // example, a stored light 60, very light 30 and deep 240 give 330. On an insert the
            // light parts are zero, so the total equals deep sleep.
            totalSleep = deepSleepMinutes + lightSleep + veryLightSleep;
            sleepMeasurement.setRevision(revision);
            sleepMeasurement.setUserId(Constants.USER_ID);
            sleepMeasurement.setDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(measurementDate));
            sleepMeasurement.setTotalSleep(totalSleep);
            sleepMeasurement.setDeepSleep(deepSleepMinutes);
            sleepMeasurement.setLightSleep(lightSleep);
            sleepMeasurement.setVeryLightSleep(veryLightSleep);
            sleepMeasurement.setAwake(awakeSleepMinutes);
            sleepMeasurement.setComment(etComment.getValue());
            sleepMeasurement.setMedications(medications);
            sleepMeasurement.setIncludeInGraph(true);
            sleepMeasurement.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(calToday.getTime()));
            sleepMeasurement.setGoalSettings(GoalSettingsDataHelper.getGoalSettingsData(sleepMeasurement.getDate(), Enumeration.DeviceClassesName.SleepClass.getValue(), false));
            // The goal comes from the goal settings for the record's date when one is available;
            // otherwise the helper's default goal is used.
            if (sleepMeasurement.isGoalValueAvailable())
                sleepMeasurement.setGoalSleep(sleepMeasurement.getGoalSleepMinuteValue());
            else
                sleepMeasurement.setGoalSleep(sleepDataHelper.getGoalSleep());
            if (insert) {
                retVal = sleepDataHelper.insertSleepMeasurement(sleepMeasurement);
                insertOrUpdateDataCount = retVal;
                if (retVal > 0) {
                    sleepMeasurement.setSleepMasterId(retVal);
                    if (isFromCategory)
                        Constants.categoryDate = Constants.DATE_FORMAT_YYYYMMDD.format(measurementDate);
                }
            } else {
                // The update is told whether the date moved and by how many days, comparing the
                // stored date with the new one in the same yyyy-MM-dd HH:mm:ss form.
                boolean isDateModified = isDateMeasurementModified(date, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(measurementDate));
                int daysDifference = getDaysDifference(date, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(measurementDate));
                retVal = sleepDataHelper.updateSleepMeasurement(sleepMeasurement, isDateModified, daysDifference);
                insertOrUpdateDataCount = retVal;
                if (retVal > 0) {
                    if (isFromCategory)
                        Constants.categoryDate = Constants.DATE_FORMAT_YYYYMMDD.format(measurementDate);
                }
            }
        } catch (Exception e) {
            App.error(TAG, "insertOrUpdateRecord", e);
            log.error("SleepInserOrUpdateData -- InsertOrupdateSleepMeasurement --> " + e.getMessage());
        }
        return retVal;
    }

    /**
     * Asks for confirmation. Only Yes starts the task in delete mode; No just closes the dialog.
     */
    private void deleteRecord() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // set dialog message
        alertDialogBuilder.setTitle(R.string.Input_lbl_AlertDeleteMeasurement);
        alertDialogBuilder.setMessage(R.string.Input_lbl_AlertConfirmMsg).setCancelable(false)
                .setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveDataAsyncTask = new SaveDataAsyncTask();
                        saveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }
                })
                .setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        show(TAG, alertDialog);
    }
}
