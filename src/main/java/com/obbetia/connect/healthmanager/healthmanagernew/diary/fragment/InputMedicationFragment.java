/*
 * Lets the user enter a new medication, edit a stored one, or edit a diary entry for a medication
 * taken, and saves the result through MedicationDataHelper. One of the two getInstance methods
 * sets the activity, bundle and callback. The initialisation hooks then set up formats, helpers,
 * spinner lists and input watchers, and loadData fills the form from the bundle's
 * "isUpdatedRecord", "id" and "isFromDiary" values. The toolbar's right button validates the form
 * and starts AsyncTaskSavedData. That task builds the database row in contentValues from the
 * fields and the spinner-chosen units, then reports the outcome and navigates back. The spinner
 * listeners, decimalFormat and the sources read during loading are fields shared between these
 * steps, so they must be set before a save runs.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpinner;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextWatcher;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is its own click listener for its fields, its delete button and the activity's
 * toolbar buttons, so every click it handles goes through onClick and is dispatched by view id.
 */
public class InputMedicationFragment extends HMBaseViewBindingFragment implements
        View.OnClickListener, TextWatcher {
    /**
     * Used as the log prefix and as the key passed to isCurrentFragment, show and dismiss, so it
     * must stay unique among the activity's fragments.
     */
    private static final String TAG = "InputMedicationFragment";
    private final Logger log = LoggerFactory.getLogger(InputMedicationFragment.class);

    private DashboardActivity activity;

    /**
     * Each spinner shows a list of labels, and the matching entry of a parallel value list is what
     * gets stored.
     */
    private HMSpinner medicationSpinnerForStregth, medicationSpinnerForDose,
        medicationSpinnerForIntake;

    /**
     * The three units are the stored values picked by the spinner listeners in setUnits and
     * written by contentValues. decimalSeparator is the default locale's decimal character, which
     * the input watchers compare against.
     */
    private String mStrengthUnit, mDoseUnit, mHowOftenTaken, decimalSeparator;
    private Bundle bundle;

    /**
     * medicationId is the record edited or deleted, read from the bundle's "id". insertId is the
     * new row id after an insert. insertUpdateCount carries the save result from the background
     * thread to onPostExecute.
     */
    private int medicationId, insertId, insertUpdateCount;

    private MedicationDataHelper medicationDataHelper;

    private CommonDataHelper commonDataHelper;

    private List<String> strengthValueList, strengthUnitList, doseValueList, doseUnitList,
        howTakenValueList, howTakenUnitList;

    private HMEditText etMedicationTakenDate, etMedicationTakenTime, edupdateMedicationName, edupdateMedicationStrenght1,
            edupdateMedicationReasonTaking, edupdateMedicationComment, etDose, etFrequency;

    private String[] strengthValue, strengthUnit, doseValue, doseUnit, howTakenValue, howTakenUnit;

    /**
     * fetchData overwrites the two record flags with the bundle's values. isFutureTimeAllow is
     * recomputed on each time-field click.
     */
    private boolean isUpdateRecord, isFromDiary, isFutureTimeAllow;

    /**
     * decimalFormat stays null until postInitViews creates it. Anything that formats or parses
     * numbers, such as setGetData, the watchers and contentValues, depends on that having run.
     */
    private DecimalFormat decimalFormat;
    private SimpleDateFormat simpleDateFormat, simpleTimeFormat;

    private DateFormatSymbols dateFormatSymbols;
    private String regxEnglish;
    private String regxGerman;
    private Pattern pattern;
    private Matcher matcher;

    /**
     * Both dates are taken once in initVariables, so every timestamp written by contentValues
     * reflects when the fragment was set up, not when Save was pressed.
     */
    private Date currentDate, currentTime;
    /**
     * The two sources are read from the loaded record and used in contentValues to build the
     * UpdatedSource value of an edit.
     */
    private String medicationTakenDate, medicationTakenTime, medicationTakenSource, medicationSource;
    private String[] meridianFormat;
    /**
     * Set as a side effect of getDateForMedication. contentValues reads it right after calling
     * that method.
     */
    private Date dateMedicationTaken;

    /**
     * The name as it was loaded, passed to updateMedicationRecord along with the edited values.
     */
    private String oldName;

    private ProgressDialog progressDialog;
    private AsyncTaskSavedData asyncTaskSavedData;
    private InputMedicationFragmentInterface medicationInterface;

    private HMTextView tvMedication, tvDose, tvFrequency,
            tvStrength, tvUnitStrength, tvUnitDose, tvIntake, tvReasonForIntake, tvComment;

    private LinearLayout llDateTime;
    private HMButton btnMedicationDelete;
    private RelativeLayout rlBtnDelete;

    private Locale locale;

    /**
     * Factory for adding a new medication. Both record flags start false and requireToLoadData is
     * left at whatever the base class defaults to.
     */
    public static InputMedicationFragment getInstance(DashboardActivity activity,
                                                      Bundle bundle, InputMedicationFragmentInterface medicationInterface){
        InputMedicationFragment frg = new InputMedicationFragment();
        frg.activity = activity;
        frg.bundle = bundle;
        frg.isFromDiary = false;
        frg.isUpdateRecord = false;
        frg.medicationInterface = medicationInterface;
        return frg;
    }

    /**
     * Factory used when the caller may want an existing record loaded. It sets requireToLoadData
     * to true. The Boolean arguments are unboxed, so passing null throws a NullPointerException.
     * fetchData later replaces both flags with the values stored in the bundle.
     */
    public static InputMedicationFragment getInstance(DashboardActivity activity,
                                                      Bundle bundle, Boolean isUpdateRecord, Boolean isFromDiary,
                                                      InputMedicationFragmentInterface medicationInterface){
        InputMedicationFragment frg = new InputMedicationFragment();
        frg.activity = activity;
        frg.bundle = bundle;
        frg.requireToLoadData = true;
        frg.isUpdateRecord = isUpdateRecord;
        frg.isFromDiary = isFromDiary;
        frg.medicationInterface = medicationInterface;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frg_diary_add_medication_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only looks up the views. Their texts, visibility and listeners are set later in
     * postInitViews, addListeners and fetchData.
     */
    @Override
    public void initViews(View view) {
        tvMedication = view.findViewById(R.id.tvMedication);
        tvStrength = view.findViewById(R.id.tvStrength);
        tvUnitStrength = view.findViewById(R.id.tvUnitStrength);
        tvDose = view.findViewById(R.id.tvDose);
        tvUnitDose = view.findViewById(R.id.tvUnitDose);
        tvFrequency = view.findViewById(R.id.tvFrequency);
        tvIntake = view.findViewById(R.id.tvIntake);
        tvReasonForIntake = view.findViewById(R.id.tvReasonForIntake);
        tvComment = view.findViewById(R.id.tvComment);

        etMedicationTakenDate = view.findViewById(R.id.etMedicationTakenDate);
        etMedicationTakenTime = view.findViewById(R.id.etMedicationTakenTime);

        btnMedicationDelete = view.findViewById(R.id.btnMedicationDelete);
        rlBtnDelete = view.findViewById(R.id.rlBtnDelete);

        edupdateMedicationName = view.findViewById(R.id.edupdateMedicationName);
        edupdateMedicationStrenght1 = view.findViewById(R.id.edupdateMedicationStrenght1);
        etDose = view.findViewById(R.id.etDose);
        etFrequency = view.findViewById(R.id.etFrequency);
        edupdateMedicationReasonTaking = view.findViewById(R.id.edupdateMedicationReasonTaking);
        edupdateMedicationComment = view.findViewById(R.id.edupdateMedicationComment);

        medicationSpinnerForIntake = view.findViewById(R.id.medicationHowTakenspinner);
        medicationSpinnerForStregth = view.findViewById(R.id.medicationSpinner);
        medicationSpinnerForDose = view.findViewById(R.id.medicationDose2spinner);

        llDateTime =  view.findViewById(R.id.ll_date_time);
    }

    @Override
    public void initVariables() {
        // Replaces the activity given to the factory with the attached one, so the cast requires
        // the host to be a DashboardActivity.
        activity = (DashboardActivity) getActivity();
        decimalSeparator = "";
        oldName = "";
        // Falls back to the fragment arguments and then to an empty Bundle, so fetchData and
        // onPostExecute always have a bundle to read from and write to.
        if (bundle == null)
            bundle = getArguments();

        if (bundle == null)
            bundle = new Bundle();

        decimalFormat = null;
        progressDialog = null;
        // This format is shared by the date picker, the today check in onClick and the display of
        // a diary date, so all three use the same text form.
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        currentTime = new Date();
        currentDate = new Date(System.currentTimeMillis());
        medicationDataHelper = new MedicationDataHelper(activity);
        commonDataHelper = new CommonDataHelper(activity);
        // Patterns allowing digits with at most one separator, a dot for English and a comma
        // otherwise. An empty string also matches both.
        regxEnglish = "^\\d*\\.?\\d*$";
        regxGerman = "^\\d*\\,?\\d*$";
        // The base class supplies the time format and the AM/PM strings used to read the time
        // field back in getDateForMedication.
        simpleTimeFormat = getTimeFormatWithMeridian();

        medicationTakenDate = "";
        medicationTakenTime = "";
        medicationTakenSource = "";
        medicationSource = "";
        meridianFormat = getAmPmStrings();

        dateMedicationTaken = new Date();
        dateMedicationTaken.setTime(System.currentTimeMillis());
    }

    @Override
    public void postInitViews() {
        // Appends a superscript asterisk to the label, matching the single rule enforced by
        // validation, which is that the name is required.
        tvMedication.setText(Html.fromHtml(tvMedication.getValue() + "<sup>&nbsp;*</sup>"));

        // The separator comes from the default locale. For example, it is "," when the default
        // locale uses a comma, and the watchers and parsing then expect a comma.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        decimalSeparator = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        decimalFormatSymbols.setDecimalSeparator(decimalSeparator.charAt(0));
        // "#.#" keeps at most one fractional digit and drops a trailing zero, so 1234.56 formats
        // as "1234.6" and 2.0 as "2". Grouping size 0 keeps thousands separators out of the text.
        decimalFormat = new DecimalFormat("#.#", decimalFormatSymbols);
        decimalFormat.setGroupingSize(0);

        tvComment.setMovementMethod(new ScrollingMovementMethod());

        llDateTime.setVisibility(View.GONE);

        locale = getResources().getConfiguration().locale;
        // The regex is chosen by whether the configuration locale's string contains "en", which is
        // separate from the default locale that gave decimalSeparator.
        pattern = Pattern.compile(locale.toString().contains("en") ? regxEnglish : regxGerman);

        // Caps each spinner's dropdown at 500 pixels so long unit lists scroll.
        medicationSpinnerForStregth.setPopupHeight(500);
        medicationSpinnerForDose.setPopupHeight(500);
        medicationSpinnerForIntake.setPopupHeight(500);

        // The lists must be filled before setUnits builds the adapters from them.
        setSpinnerData();
        setUnits();
    }

    @Override
    public void addListeners() {
        edupdateMedicationName.setOnClickListener(this);
        edupdateMedicationStrenght1.setOnClickListener(this);
        etDose.setOnClickListener(this);
        etFrequency.setOnClickListener(this);
        edupdateMedicationReasonTaking.setOnClickListener(this);
        edupdateMedicationComment.setOnClickListener(this);
        /*toolbar*/
        activity.ivToolbarBack.setOnClickListener(this);
        // These toolbar views belong to the activity, so this registration points the shared
        // toolbar's clicks at this fragment.
        activity.tvToolbarRight.setOnClickListener(this);
        btnMedicationDelete.setOnClickListener(this);
        etMedicationTakenDate.setOnClickListener(this);
        etMedicationTakenTime.setOnClickListener(this);
        // Cleans the strength text as it is typed: at most 7 digits before the separator, one
        // separator and one digit after it. When the text is not acceptable, it is replaced, or
        // cut with setStringStrength, and the cursor is moved to the end.
        new HMTextWatcher().watchEditText(edupdateMedicationStrenght1).setCallback(new HMTextWatcher.TextWatcherInterface() {
            @Override
            public void onTextChanged(EditText editText, CharSequence text, int i, int i1, int i2) {
                String inputText = editText.getText().toString();

                if (!TextUtils.isEmpty(inputText)) {
                    try {
                        // One character that is not the separator is kept only if it is a digit,
                        // so typing "a" into an empty field clears it. A separator on its own goes
                        // to the else branch.
                        if (inputText.length() == 1 && !decimalSeparator.equals(inputText)) {
                            // A single character other than the separator has to be a digit
                            if (!Character.isDigit(inputText.charAt(inputText.length() - 1))) {
                                setStringStrength(editText, inputText, inputText.length() - 1);
                            }
                        } else {
                            // index is the position of the first separator, or -1 if there is
                            // none, and every limit below is measured from it.
                            int index = inputText.indexOf(decimalSeparator.charAt(0));

                            // Examples with "." as separator: "12345678" has no separator and is 8
                            // long, so it becomes "1234567". "1234567." has the separator at 7, so
                            // it also becomes "1234567".
                            if ((index < 0 && inputText.length() > 7) || (index == 7)) {
                                // Restrict input up to 7 digits before the separator
                                setStringStrength(editText, inputText, 7);
                            } else if (index >= 0 && inputText.indexOf(decimalSeparator.charAt(0))
                                    != inputText.lastIndexOf(decimalSeparator.charAt(0)) &&
                                    index != inputText.lastIndexOf(decimalSeparator.charAt(0))) {
                                // A second separator is cut off with everything after it. For
                                // example, "1.2." has first index 1 and last index 3, so it is cut
                                // to length 2, giving "1.".
                                setStringStrength(editText, inputText, index + 1);
                            } else if (inputText.length() > 0 && !Character.isDigit(inputText.charAt(inputText.length() - 1))
                                    && decimalSeparator.charAt(0) != inputText.charAt(inputText.length() - 1)) {
                                // A trailing character that is neither a digit nor the separator
                                // is removed. For example, "12a" becomes "12".
                                setStringStrength(editText, inputText, inputText.length() - 1);
                            } else {
                                // The text is parsed and re-formatted with the one-decimal format
                                // so it can be compared with its normalised form. "012" gives "12"
                                // and "1.25" gives "1.2".
                                String formattedText = decimalFormat.format(decimalFormat.parse(inputText));

                                if (!inputText.equals(formattedText) &&
                                        !decimalSeparator.equals(String.valueOf(inputText.charAt(inputText.length() - 1)))) {
                                    // Only when the text differs from its formatted form and does
                                    // not end in the separator. "1.25" has index 1 and length 4 >
                                    // 3, so it is cut to "1.2". "012" has no separator and is
                                    // replaced by "12". "1.0" has length 3, so it is replaced by
                                    // "1".
                                    if (index >= 0 && inputText.length() > index + 2) {
                                        // Keep only one digit after the separator
                                        setStringStrength(editText, inputText, index + 2);
                                    } else {
                                        editText.setText(formattedText);
                                        editText.setSelection(formattedText.length());
                                    }
                                }
                            }
                        }
                    } catch (ParseException pe) {
                        log.error(TAG + " : Parse Exception => " + pe.getMessage());
                        Log.d("Taylor", " : Parse Exception => " + pe.getMessage());
                    }
                }
            }

            @Override
            public void afterTextChanged(EditText editText, Editable editable) {

            }

            @Override
            public void beforeTextChanged(EditText editText, CharSequence text, int i, int i1, int i2) {

            }
        });

        // The same cleaning for the dose field, except there is no limit on the number of digits
        // before the separator.
        new HMTextWatcher().watchEditText(etDose).setCallback(new HMTextWatcher.TextWatcherInterface() {
            @Override
            public void onTextChanged(EditText editText, CharSequence text, int i, int i1, int i2) {
                String inputText = editText.getText().toString();

                if (!TextUtils.isEmpty(inputText)) {
                    try {
                        // Zero or one characters: only a single non-digit that is not the
                        // separator is cleared. A lone digit or separator is left for the next
                        // keystroke.
                        if (inputText.length() <= 1) {
                            if (inputText.length() == 1 && !decimalSeparator.equals(inputText)
                                    && !Character.isDigit(inputText.charAt(inputText.length() - 1))) {
                                setStringStrength(editText, inputText, inputText.length() - 1);
                            }
                        } else {
                            int index = inputText.indexOf(decimalSeparator.charAt(0));

                            if (index >= 0 && inputText.indexOf(decimalSeparator.charAt(0))
                                    != inputText.lastIndexOf(decimalSeparator.charAt(0)) &&
                                    index != inputText.lastIndexOf(decimalSeparator.charAt(0))) {
                                setStringStrength(editText, inputText, index + 1);
                            } else if (inputText.length() > 0 && !Character.isDigit(inputText.charAt(inputText.length() - 1))
                                    && decimalSeparator.charAt(0) != inputText.charAt(inputText.length() - 1)) {
                                setStringStrength(editText, inputText, inputText.length() - 1);
                            } else {
                                String formattedText = decimalFormat.format(decimalFormat.parse(inputText));

                                if (!inputText.equals(formattedText) &&
                                        !decimalSeparator.equals(String.valueOf(inputText.charAt(inputText.length() - 1)))) {
                                    if (index >= 0 && inputText.length() > index + 2) {
                                        // Keep only one digit after the separator
                                        setStringStrength(editText, inputText, index + 2);
                                    } else {
                                        editText.setText(formattedText);
                                        editText.setSelection(formattedText.length());
                                    }
                                }
                            }
                        }
                    } catch (ParseException pe) {
                        log.error(TAG + " : Parse Exception => " + pe.getMessage());
                        Log.d("Taylor", " : Parse Exception => " + pe.getMessage());
                    }
                }
            }

            @Override
            public void afterTextChanged(EditText editText, Editable editable) {

            }

            @Override
            public void beforeTextChanged(EditText editText, CharSequence text, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Keeps the first length characters of inputText, puts them in the field and moves the cursor
     * to the end. A length of 0 empties the field.
     */
    private void setStringStrength(EditText editText, String inputText, int length) {
        inputText = inputText.substring(0, length);
        editText.setText(inputText);
        editText.setSelection(inputText.length());
    }

    /**
     * Hook that fills the form, if the bundle asks for it, through fetchData.
     */
    @Override
    public void loadData() {
        fetchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etMedicationTakenDate:
                showDatePicker(etMedicationTakenDate, simpleDateFormat, "start");
                break;
            case R.id.etMedicationTakenTime:
                // True only when future times are not allowed globally and the date field holds a
                // date other than today's. The time dialog receives this flag.
                isFutureTimeAllow = !Constants.isAllowFutureTime
                        && !TextUtils.isEmpty(etMedicationTakenDate.getValue()) && !etMedicationTakenDate.getValueTrim()
                            .equalsIgnoreCase(simpleDateFormat.format(todayDateTime));
                setTimeFromDialog(etMedicationTakenTime, isFutureTimeAllow);
                break;
            case R.id.ivToolbarBack:
                // Acts only when this fragment is the one shown, since the toolbar is shared with
                // the activity's other screens.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.tvToolbarRight:
                // A save starts only if validation passes. The true argument tells the task to
                // insert or update rather than delete.
                if (validation()) {
                    Constants.IS_NEW_TASK = true;
                    asyncTaskSavedData = new AsyncTaskSavedData();
                    asyncTaskSavedData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
                break;
            case R.id.btnMedicationDelete:
                // Asks for confirmation. Yes deletes the medication-taken row for medicationId
                // straight away on the UI thread. No only closes the dialog.
                App.showDialogNotification(true, activity, getString(R.string.DiaryMedication_lbl_AlertDelete)
                        , getString(R.string.DiaryMedication_lbl_AlertDeleteMessage)
                        , getString(R.string.Common_btn_Yes), false, null
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback gets isSave and isDelete both true, and navigation
                                // back happens only if this fragment is still the current one.
                                medicationDataHelper.deleteMedicationTakenRecord(medicationId);
                                if(activity.isCurrentFragment(TAG)) {
                                    if(medicationInterface != null)
                                        medicationInterface.isSave(true, true, null);
                                    activity.onBackPressed();
                                }
                            }
                        }
                        , getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss(TAG, dialog);
                            }
                        }, false);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any running save task before the view goes, so onPostExecute does not later work
        // on a destroyed view.
        destroyAsync(asyncTaskSavedData);
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * For locales without "en", a "." typed at the end is replaced with ",". Then, if the text no
     * longer matches the locale's pattern, its last character is deleted. For example, "1,2,"
     * fails the German pattern and becomes "1,2". pattern and locale come from postInitViews.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if(!locale.toString().contains("en")){
            if(editable.toString().contains("."))
                editable.replace(editable.length() - 1, editable.length(), ",");
        }
        matcher = pattern.matcher(editable.toString());
        if(!matcher.find())
            editable.replace(editable.length() - 1, editable.length(), "");
    }

    /**
     * Reads the flags and id from the bundle. A new record (isUpdatedRecord false or missing)
     * leaves the form at its defaults. A stored medication is loaded by getData, and a diary entry
     * by getDiaryData.
     */
    private void fetchData() {
        if (bundle != null) {
            isUpdateRecord = bundle.getBoolean("isUpdatedRecord");
            medicationId = bundle.getInt("id");
            isFromDiary = bundle.getBoolean("isFromDiary");

            if (isUpdateRecord) {
                if (!isFromDiary) {
                    getData();
                } else {
                    // Only a diary edit shows the date and time row, which postInitViews hid, and
                    // the delete button.
                    llDateTime.setVisibility(View.VISIBLE);
                    rlBtnDelete.setVisibility(View.VISIBLE);
                    getDiaryData();
                }
            }
        }
    }

    /**
     * Loads the first medication-taken row for medicationId and fills the form from it, including
     * the date and time fields.
     */
    private void getDiaryData() {
        Date dateTaken = new Date();
        ArrayList<MedicationTaken> medicationTakenList = medicationDataHelper
                .getMedicationTakenById(medicationId);
        MedicationTaken medicationTaken;

        // An empty result leaves the form untouched.
        if (medicationTakenList.size() > 0 && medicationTakenList != null) {
            medicationTaken = medicationTakenList.get(0);

            try{
                medicationTakenDate = medicationTaken.getMedicationDate();

                // The stored date and time are both strings in DATE_FORMAT_YYYYMMDD_HHMMSS. Each
                // is parsed and then re-formatted for display. If either parse fails, the catch
                // skips all the field filling below.
                dateTaken = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(medicationTakenDate);
                medicationTakenDate = simpleDateFormat.format(dateTaken);

                medicationTakenTime = medicationTaken.getMedicationTime();

                // After this parse, dateTaken holds the stored time. That value is what the time
                // field and its AM/PM suffix are built from.
                dateTaken = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(medicationTakenTime);

                medicationTakenTime = simpleTimeFormat.format(dateTaken);
                medicationTakenSource = medicationTaken.getSource();

                // For a diary entry the medication name cannot be changed, only the other details.
                edupdateMedicationName.setEnabled(false);

                etMedicationTakenDate.setText(medicationTakenDate);
                etMedicationTakenTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(dateTaken),
                        getCurrentMeridianInTimeFormat(dateTaken));

                // The shared form-filling step, used by both the diary path and getData.
                setGetData(medicationTaken.getMedicationName(), medicationTaken.getStrength(),
                    medicationTaken.getDose(), medicationTaken.getHowOftenTaken(), medicationTaken.getReasonForTaking(),
                    medicationTaken.getNote(), medicationTaken.getStrengthUnit(), medicationTaken.getHowTaken(),
                    medicationTaken.getDoseUnit());
            } catch(ParseException pe){
                log.error(TAG + "_getDiaryData()", pe);
                App.error(TAG, "getDiaryData() - ", pe);
            }
        }
    }

    /**
     * Puts a loaded record into the form. The three stored unit values are turned into the spinner
     * positions that show them.
     */
    private void setGetData(String medicationName, double strength, double dose, String howTaken,
        String reason, String note, String strengthFromDB, String howTakenFromDB, String doseUnitFromDB) {

        // A missing or empty dose unit defaults to the tablets label, which is then matched like a
        // stored value.
        doseUnitFromDB = doseUnitFromDB != null  && !TextUtils.isEmpty(doseUnitFromDB) ? doseUnitFromDB :
            getResources().getString(R.string.InputMedication_lbl_Tablets);

        edupdateMedicationName.setText(medicationName);
        // A stored 0.0 is shown as an empty field, the reverse of contentValues, which saves an
        // empty field as 0.0. Other values use the one-decimal format, so 2.5 shows as "2.5" (or
        // "2,5").
        edupdateMedicationStrenght1.setText((strength == 0.0) ? "" : "" + decimalFormat.format(strength));
        etDose.setText((dose == 0.0) ? "" : "" + decimalFormat.format(dose));
        String selectedMedicationData;
        int selectedIndex = 0;
        // Finds the label that the helper's getSelectedMedicationData returns for the stored unit.
        // If nothing matches, the first entry stays selected.
        for (int i = 0; i < strengthUnitList.size(); i++) {
            selectedMedicationData = strengthUnitList.get(i);
            if (selectedMedicationData.equals(medicationDataHelper.getSelectedMedicationData(strengthFromDB))) {
                selectedIndex = i;
                break;
            }
        }
        // Selecting a position also fires the listener from setUnits, which sets mStrengthUnit
        // from the parallel value list.
        medicationSpinnerForStregth.setSelection(selectedIndex, true);

        selectedIndex = 0;
        for (int i = 0; i < howTakenUnitList.size(); i++) {
            selectedMedicationData = howTakenUnitList.get(i);
            if (selectedMedicationData.equals(medicationDataHelper.getSelectedMedicationData(howTakenFromDB))) {
                selectedIndex = i;
                break;
            }
        }
        medicationSpinnerForIntake.setSelection(selectedIndex, true);

        selectedIndex = 0;
        for (int i = 0; i < doseUnitList.size(); i++) {
            selectedMedicationData = doseUnitList.get(i);
            if (selectedMedicationData.equals(medicationDataHelper.getSelectedMedicationData(doseUnitFromDB))) {
                selectedIndex = i;
                break;
            }
        }
        medicationSpinnerForDose.setSelection(selectedIndex, true);

        etFrequency.setText(howTaken);
        edupdateMedicationReasonTaking.setText(reason);
        edupdateMedicationComment.setText(note);
    }

    /**
     * Builds the row from the form and inserts or updates it, then records history when the write
     * succeeded. It returns the helper's result, or 0 when any step throws. For an insert the
     * result is the new id. The caller treats a result above 0 as success and 0 as "already
     * exists".
     */
    private int contentValues(boolean isUpdate) {
        int lastInsertedId = 0;
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("UserId", Constants.USER_ID);

            contentValues.put("MedicationName", edupdateMedicationName.getValueTrim());

            // The text is parsed with the locale's separator, so "2,5" gives 2.5 when the
            // separator is a comma. An empty field is stored as 0.0.
            contentValues.put("Strength", edupdateMedicationStrenght1.getValue().length() == 0 ? 0.0 :
                decimalFormat.parse(edupdateMedicationStrenght1.getValue()).doubleValue());
            contentValues.put("StrengthUnit", mStrengthUnit);

            contentValues.put("Dose", etDose.getValue().length() == 0 ? 0.0 :
                decimalFormat.parse(etDose.getValue()).doubleValue());
            contentValues.put("DoseUnit", mDoseUnit);

            contentValues.put("HowTaken", mHowOftenTaken);

            contentValues.put("HowOftenTaken", etFrequency.getValue());
            contentValues.put("ReasonForTaking", edupdateMedicationReasonTaking.getValue());
            contentValues.put("Note", edupdateMedicationComment.getValue());

            // Every row gets the fragment's start time as a UTC global time.
            contentValues.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentTime));

            // A new row is flagged new and not deleted. Its Source is built from the app and
            // device constants, "MED" and a record number derived from the current maximum.
            if (!isUpdate) {
                contentValues.put("IsDeleted", false);
                contentValues.put("IsNewRecord", true);
                contentValues.put("CreatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentTime));

                contentValues.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MED"
                        + Utilities.getRecordNumber(medicationDataHelper.getMedicationMaxValue()));
            } else {
                String sourceForUpdate = "";

                // Editing a medication keeps the part of the old source from "MED" onward and
                // replaces what came before it with this app's and device's prefix. If the source
                // has no "MED", substring throws, and the catch makes this method return 0.
                if (!isFromDiary) {
                    sourceForUpdate = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                            + medicationSource.substring(medicationSource.indexOf("MED"));
                } else {
                    // A diary edit takes its updated source from the helper, based on the source
                    // read in getDiaryData.
                    sourceForUpdate = medicationDataHelper.getUpdatedSource(medicationTakenSource);
                }

                contentValues.put("UpdatedSource", sourceForUpdate);
                contentValues.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentTime));

                if (isFromDiary) {
                    // Called for its side effect: it sets dateMedicationTaken from the date and
                    // time fields, and the two values below are formatted from that.
                    getDateForMedication();

                    contentValues.put("MedicationTakenDate", Constants.DATE_FORMAT_YYYYMMDD_000000.format(dateMedicationTaken));
                    contentValues.put("MedicationTakenTime", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateMedicationTaken));
                }
            }
            // Insert for a new record. Otherwise the medication table or the medication-taken
            // table is updated, depending on isFromDiary.
            if (!isUpdate)
                lastInsertedId = medicationDataHelper.insertMedicationRecord(contentValues);
            else {
                if (!isFromDiary)
                    lastInsertedId = medicationDataHelper.updateMedicationRecord(medicationId, contentValues, oldName);
                else
                    lastInsertedId = medicationDataHelper.updateMedicationTakenRecord(contentValues, medicationId);
            }

            // History is written only for a positive result, using the new id after an insert or
            // medicationId after an update.
            if (!isUpdate) {
                insertId = lastInsertedId;

                if (lastInsertedId > 0)
                    medicationDataHelper.manageHistory(lastInsertedId);
            } else {
                if (lastInsertedId > 0) {
                    if (!isFromDiary)
                        medicationDataHelper.manageHistory(medicationId);
                    else
                        medicationDataHelper.manageTakenHistory(medicationId);
                }
            }
        } catch (Exception e) {
            // Any failure above, including parse errors, ends here and leaves lastInsertedId as it
            // was.
            log.error(TAG + "_insertRecord / UpdateRecord : ", e);
            App.error(TAG, "insertRecord / UpdateRecord : ", e);
        }
        return lastInsertedId;
    }

    /**
     * Combines the date field, the hour and minute read from the time field and the current
     * seconds into one date, stores it in dateMedicationTaken and returns it formatted as
     * DATE_FORMAT_YYYYMMDD_HHMMSS.
     */
    private String getDateForMedication() {
        Date date = new Date();
        SimpleDateFormat sdfTimeWithSeconds;
        String strTime = "", strHour = "", strMinute = "", strSeconds = "", strAmPm = "";

        // The seconds come from the current clock because the time field holds only hours and
        // minutes.
        sdfTimeWithSeconds = new SimpleDateFormat("ss", Locale.getDefault());
        strSeconds = sdfTimeWithSeconds.format(date);

        try {
            // For 24-hour mode, the field's value and suffix must together read as "HH:mm". For
            // example, "14:30" gives hour "14" and minute "30".
            if(Constants.TIME_FORMAT.equals("24-hours")) {
                SimpleDateFormat sdf24Hours = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date selDate = sdf24Hours.parse(etMedicationTakenTime.getValue() +
                        etMedicationTakenTime.getSuffixValue());

                SimpleDateFormat sdf24HoursHour = new SimpleDateFormat("HH", Locale.getDefault());
                strHour = sdf24HoursHour.format(selDate);

                SimpleDateFormat sdf24HoursMinute = new SimpleDateFormat("mm", Locale.getDefault());
                strMinute = sdf24HoursMinute.format(selDate);
            }
            else {
                // For 12-hour mode, the value and suffix must read as "hh:mm a". The symbols get
                // the base class's AM/PM strings so the suffix shown in the field can be parsed.
                SimpleDateFormat sdf12Hours = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(meridianFormat);
                sdf12Hours.setDateFormatSymbols(symbols);
                Date selDate = sdf12Hours.parse(etMedicationTakenTime.getValue() +
                        etMedicationTakenTime.getSuffixValue());

                SimpleDateFormat sdf12HoursHour = new SimpleDateFormat("hh", Locale.getDefault());
                strHour = sdf12HoursHour.format(selDate);

                SimpleDateFormat sdf12HoursMinute = new SimpleDateFormat("mm", Locale.getDefault());
                strMinute = sdf12HoursMinute.format(selDate);
                // The meridian text comes from the base class's sdfTimeMeridian and is added to
                // the combined string below.
                strAmPm = sdfTimeMeridian.format(selDate);
            }
        } catch (Exception e) {
            log.error(TAG, "getDateForMedication() --> ", e);
            App.error("getDateForMedication() --> ", e);
        }

        // With hour "14", minute "30" and current seconds "07" in 24-hour mode, this becomes the
        // date text followed by " 14:30:07". If the time parse failed, hour and minute are empty
        // and the parse below fails too.
        strTime = etMedicationTakenDate.getValue() + " " + strHour + ":" + strMinute + ":" + strSeconds +
            (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + strAmPm);

        // The pattern mirrors how strTime was built: the date format, then the time with seconds,
        // and an AM/PM marker only in 12-hour mode.
        SimpleDateFormat sdf = new SimpleDateFormat((Constants.DATE_FORMAT + " " +
            (Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm:ss" : "hh:mm:ss a")), Locale.getDefault());

        if(!Constants.TIME_FORMAT.equals("24-hours")) {
            sdf.setDateFormatSymbols(dateFormatSymbols);
        }
        // Reset to now first, so a failed parse leaves the current date and time here, and the
        // string is returned unconverted.
        dateMedicationTaken = new Date();

        try {
            dateMedicationTaken = sdf.parse(strTime);
            strTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateMedicationTaken);
        } catch (ParseException e) {
            log.error(TAG, "getDateForMedication() --> ", e);
            App.error("getDateForMedication() --> ", e);
        }
        return strTime;
    }

    /**
     * The name is the only required field. The message starts with the required-field label and
     * gets one line per missing field.
     */
    private boolean validation() {
        boolean validateStatus = true;
        String editTextMessage = getString(R.string.Common_lbl_ValidationRequiredField);

        if (edupdateMedicationName.getValue().trim().length() == 0) {
            editTextMessage += "\n" + getString(R.string.Common_lbl_Medication);
            validateStatus = false;
        }
        if (!validateStatus) {
            showError(editTextMessage);
        }
        return validateStatus;
    }

    /**
     * Shows a message in an alert whose only button closes it. Used for validation errors and for
     * a failed save.
     */
    private void showError(String editTextMessage) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.Common_lbl_AlertHeader);
        alertDialogBuilder.setMessage(editTextMessage);
        alertDialogBuilder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int witch) {
                dismiss(TAG, dialog);
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        show(TAG, alertDialog);
    }

    /**
     * Loads the six arrays from the helper and copies each into a list. Each label list must be at
     * least as long as its value list's used range, because the spinner listeners read the value
     * list at the position chosen in the label list.
     */
    private void setSpinnerData() {
        strengthUnit = medicationDataHelper.getStrengthUnit();
        strengthValue = medicationDataHelper.getStrengthValue();
        doseUnit = medicationDataHelper.getDoseUnit();
        doseValue = medicationDataHelper.getDoseValue();
        howTakenUnit = medicationDataHelper.getHowTakenUnit();
        howTakenValue = medicationDataHelper.getHowTakenValue();

        // j always equals i, so each list keeps its array's order.
        int j = 0;
        strengthUnitList = new ArrayList<>();
        for (int i = 0; i < strengthUnit.length; i++, j++) {
            strengthUnitList.add(j, strengthUnit[i]);
        }
        j = 0;
        strengthValueList = new ArrayList<>();
        for (int i = 0; i < strengthValue.length; i++, j++) {
            strengthValueList.add(j, strengthValue[i]);
        }
        j = 0;
        doseUnitList = new ArrayList<>();
        for (int i = 0; i < doseUnit.length; i++, j++) {
            doseUnitList.add(j, doseUnit[i]);
        }
        j = 0;
        doseValueList = new ArrayList<>();
        for (int i = 0; i < doseValue.length; i++, j++) {
            doseValueList.add(j, doseValue[i]);
        }
        j = 0;
        howTakenUnitList = new ArrayList<>();
        for (int i = 0; i < howTakenUnit.length; i++, j++) {
            howTakenUnitList.add(j, howTakenUnit[i]);
        }
        j = 0;
        howTakenValueList = new ArrayList<>();
        for (int i = 0; i < howTakenValue.length; i++, j++) {
            howTakenValueList.add(j, howTakenValue[i]);
        }
    }

    /**
     * Gives each spinner its label list and a listener that stores the value at the same position
     * from the parallel value list. Strength and dose start on the milligram and tablets labels,
     * and intake starts on its first entry.
     */
    private void setUnits() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown_item, strengthUnitList);
        medicationSpinnerForStregth.setAdapter(dataAdapter);

        String defaultStrengthUnit = getResources().getString(R.string.InputMedication_lbl_Miligram);
        // getIndex falls back to position 0 when the label is not in the list.
        int presetValue = getIndex(medicationSpinnerForStregth, defaultStrengthUnit);
        medicationSpinnerForStregth.setSelection(presetValue);
        medicationSpinnerForStregth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
                hideSoftKeyboard(view);
                // The position indexes the value list, not the displayed list, so the stored unit
                // is the value paired with the label.
                mStrengthUnit = strengthValueList.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<String> dataAdapter_one = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown_item, howTakenUnitList);
        medicationSpinnerForIntake.setAdapter(dataAdapter_one);

        // There is no preset here, so the first label's value is used until the user or setGetData
        // picks another.
        medicationSpinnerForIntake.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
                hideSoftKeyboard(view);
                mHowOftenTaken = howTakenValueList.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        ArrayAdapter<String> dataAdapter_two = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown_item, doseUnitList);
        medicationSpinnerForDose.setAdapter(dataAdapter_two);

        String defaultDoseUnit = getResources().getString(R.string.InputMedication_lbl_Tablets);
        int presetValueForDose = getIndex(medicationSpinnerForDose, defaultDoseUnit);
        medicationSpinnerForDose.setSelection(presetValueForDose);
        medicationSpinnerForDose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
                hideSoftKeyboard(view);
                // Like strength: the stored dose unit is the value at the chosen label's position.
                mDoseUnit = doseValueList.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Returns the first position whose item text equals text, ignoring case, or 0 when none does.
     * An empty spinner also gives 0.
     */
    private int getIndex(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(text)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Loads a stored medication by medicationId. It keeps its name and source for the later update
     * and fills the form. If there are no rows, nothing changes.
     */
    private void getData() {
        ArrayList<Medication> medicationList = medicationDataHelper.getSelectedMedicationData(medicationId, false);
        Medication medication;
        if (medicationList != null && medicationList.size() > 0) {
            medication = medicationList.get(0);

            // Both are needed by contentValues when an edit is saved.
            oldName = medication.getMedicationName();
            medicationSource = medication.getSource();

            setGetData(medication.getMedicationName(), medication.getStrength(),
                medication.getDoseValue(), medication.getHowOftenTaken(), medication.getReasonForTaking(),
                medication.getNote(), medication.getStrengthUnit(), medication.getHowTaken(), medication.getDoseUnit());
        }
    }

    /**
     * Parses a DATE_FORMAT_YYYYMMDD_HHMMSS string. A malformed one is logged and gives null.
     */
    public Date getDate(String dateTime) {
        try {
            return Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(dateTime);
        } catch (ParseException pe) {
            App.error(TAG, "getDate", pe);
            log.error("getDate", pe);
        }
        return null;
    }

    /**
     * Writes to the database off the UI thread behind a non-cancelable progress dialog. The
     * Boolean argument picks save (true) or delete (false).
     */
    private class AsyncTaskSavedData extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused if the task runs again.
            if(progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            show(TAG, progressDialog);
        }

        @Override
        protected Boolean doInBackground(Boolean... booleen) {
            // onClick starts the task with true, which leads to the save path below.
            boolean insertUpdate = booleen[0];
            if (insertUpdate) {
                try {
                    // The result is kept in a field because onPostExecute needs both it and the
                    // input flag. A thrown exception leaves the previous value.
                    insertUpdateCount = contentValues(isUpdateRecord);
                } catch (Exception e) {
                    log.error(TAG + "_AsyncTaskSavedData : Insert/Update Record", e);
                    App.error(TAG, "AsyncTaskSavedData : Insert/Update Record", e);
                }
            } else {
                // The delete path removes the medication, writes history and marks medication data
                // as changed.
                try {
                    medicationDataHelper.deleteMedicationRecord(medicationId);

                    medicationDataHelper.manageHistory(medicationId);

                    Constants.isMedicationRecordAddedOrUpdated = true;
                } catch (Exception e) {
                    log.error(TAG, "AsyncTaskSavedData : Delete Record", e);
                    App.error("AsyncTaskSavedData : Delete Record", e);
                }
            }
            // The input flag is returned unchanged, so onPostExecute knows which path ran.
            return insertUpdate;
        }

        @Override
        protected void onPostExecute(Boolean insertUpdate) {
            // Closes the progress dialog if it is still showing before any navigation or error
            // message.
            if (progressDialog.isShowing())
                dismiss(TAG, progressDialog);

            if (insertUpdate) {
                // A positive result means the write succeeded. It marks medication data as
                // changed, puts the ids in the bundle for the screen returned to, sets the
                // navigation flags and goes back.
                if (insertUpdateCount > 0) {
                    Constants.isMedicationRecordAddedOrUpdated = true;

                    if (bundle != null) {
                        bundle.putInt("id", medicationId);
                        bundle.putInt("insertId", insertId);

                        Constants.isBackpressed = true;
                        Constants.isAS87Backpressed = true;
                        Constants.IS_NEW_TASK = true;

                        // Only a diary edit reports to the callback, with isSave true and isDelete
                        // false.
                        if (isFromDiary) {
                            if(medicationInterface != null)
                                medicationInterface.isSave(true, false, null);
                        }
                        activity.onBackPressed();
                    }
                } else if (insertUpdateCount == 0) {
                    // A result of 0 shows the "medication exists" message. Because contentValues
                    // also returns 0 when it fails, failures show the same message. A negative
                    // result does nothing.
                    showError(getString(R.string.InputMedication_lbl_MedicationExists));
                }
            } else {
                // After a delete, the bundle gets the same ids and flags as after a save, and
                // navigation goes back whether or not the bundle was null.
                if (bundle != null) {
                    bundle.putInt("id", medicationId);
                    bundle.putInt("insertId", insertId);

                    Constants.isBackpressed = true;
                    Constants.isAS87Backpressed = true;
                    Constants.IS_NEW_TASK = true;
                }

                activity.onBackPressed();
            }
        }
    }

    /**
     * Lets the caller learn about a save or a delete. Here medication is always passed as null,
     * with isDelete true only after a diary delete.
     */
    public interface InputMedicationFragmentInterface {
        void isSave(boolean isSave, boolean isDelete, Medication medication);
    }
}
