/*
 * Screen for entering, editing and deleting one blood glucose measurement, together with its meal
 * marking, HbA1c, bread units, insulin doses, comment and linked medications. Values are picked in
 * number-picker dialogs, not typed, and the glucose dialog can pick in mg/dL or mmol/L and convert
 * to the configured display unit. Saving starts SavedDataAsyncTask with true, which runs
 * insertRecord or updateRecord plus insertMedicationRef on a worker thread, then reports through
 * InputBloodGlucoseUpdateInterface and leaves the screen; the delete button runs the same task
 * with false. requireToLoadData decides whether setup loads defaults or the stored record, or
 * keeps the user's edits after a trip to the medication list, whose chips are saved in onPause and
 * restored in onResume. Global flags in Constants are set after changes so other screens refresh.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.input.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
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
import com.dalnenor.bleapi.enums.GlucoseMealTiming;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click listener; onClick dispatches on the view id for the form fields, the
 * medication rows, the delete button and the activity's toolbar buttons.
 */
public class InputBloodGlucoseFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used for the isCurrentFragment check and as the tag passed with dialogs and error reports.
     */
    public final static String TAG = "InputBloodGlucoseFragment";
    private final Logger log = LoggerFactory.getLogger(InputBloodGlucoseFragment.class);

    /**
     * Last save or delete task started; kept so onDestroyView can hand it to destroyAsync.
     */
    private SavedDataAsyncTask savedDataAsyncTask;
    private HMEditText etMeasurementDate, etMeasurementTime, etGlucoseValue, etGlucoseValueHbA1c;
    private HMEditText etGlucoseValueBreadUnit, etGlucoseValueInsulin, etGlucoseValueInsulinLong;
    private HMButton btnInputBloodGlucoseDelete;
    private RelativeLayout rl_btn_delete;
    /**
     * Last glucose value as text in each unit, set by the picker dialog, setDefaultData, getData
     * and onPostExecute; getMmolFromMgdl and getMgdlFromMmol read these strings, not the field.
     */
    private String strMgdl, strMmol;
    private Dialog dialog;
    /**
     * simpleDateFormat is switched to a date-plus-time pattern during a save and put back to the
     * date-only pattern afterwards; simpleDateFormatForTime is rebuilt for each piece timeFormat
     * extracts.
     */
    private SimpleDateFormat simpleDateFormat, simpleTimeFormat, simpleDateFormatForTime;
    /**
     * medicationsRef is the chip snapshot taken in onPause for onResume to restore; medications
     * holds the measurement's linked medications, loaded by getData or rebuilt from the chips by
     * updateMedicationRef.
     */
    private ArrayList<Medication> medicationsRef, medications;
    private HMTextView tvMedicationOne, tvMedicationTwo, tvMedicationThree, tvMedicationLink;
    private String glucoseMeasurementDate, glucoseMeasurementTime;
    private HMEditText etComment;
    private GlucoseDataHelper glucoseDataHelper;
    /**
     * isUpdateRecord comes from the bundle and selects update over insert; isFromCategory is true
     * whenever the bundle has the isFromCategory key, whatever its value, and then a successful
     * save copies the diary date into Constants.categoryDate.
     */
    private boolean isUpdateRecord, isFromCategory;
    /**
     * Row id of the record being edited, from the bundle key id; the delete button and stored data
     * are used only when it is above zero.
     */
    private int bloodGlucoseMeasurementId;
    /**
     * counter tells the Set button which picker layout is showing: common_bloodGlucose_min_value_1
     * for the single whole-number picker, counter_value_2 for whole part plus tenth. mgdlCounter
     * and the two mmol counters carry the picked value across unit switches.
     */
    private int counter, mgdlCounter, mmolCounter1, mmolCounter2;
    private RadioGroup rgEatingMarking;
    private LinearLayout llMedicationOne, llMedicationTwo, llMedicationThree;
    private RadioButton rbBeforeMeal, rbAfterMeal, rbNoLabel, rbGenMeasurement;
    private String[] measurementUnit;
    private Date today;
    /**
     * Stored measurement time of the edited record, set by getData so updateRecord can keep its
     * original seconds.
     */
    private Calendar calSavedMeasurementTime;
    private DashboardActivity activity;
    private Date dateBGMeasurement;
    private MedicationDataHelper medicationDataHelper;
    /**
     * insertUpdateCounter is the new id or changed-row count from the last insert or update and
     * decides in onPostExecute whether the screen closes; insertedId is the new row id used for
     * medication links and the callback.
     */
    private int insertUpdateCounter, insertedId;
    private InputBloodGlucoseUpdateInterface inputBloodGlucoseUpdateInterface;
    /**
     * Arguments from getInstance; initVariables falls back to getArguments when this is null.
     */
    private Bundle bndArgs;
    private ProgressDialog progressDialog;
    /**
     * Built from pattern 0.0 with the default locale's symbols, so HbA1c, insulin and bread-unit
     * text is formatted and parsed with the same decimal separator.
     */
    private DecimalFormat decimalFormat;

    private String[] meridianFormat;
    /**
     * mMgdLNumberPicker holds mg/dL or the whole mmol part, mMmolNumberPicker the tenth digit, and
     * mMgdLMmolNumberPicker the unit index into measurementUnit; they are assigned only when the
     * glucose dialog is built.
     */
    private NumberPicker mMgdLNumberPicker, mMmolNumberPicker, mMgdLMmolNumberPicker;
    /**
     * Final measurement time written by insertRecord or updateRecord; onPostExecute builds the
     * callback's times from it.
     */
    private Date updateTime;
    /**
     * When true, a finished edit or delete calls removeFrg with 2 instead of onBackPressed.
     */
    private boolean isFromDetail;
    private DecimalFormatSymbols symbol;

    /**
     * Chip field of selected medications; its txtIds and txtValues are parallel lists that
     * updateMedicationRef and updateMedicationRefForResume read by the same index.
     */
    private HMSpannableEditText spannableEditTextMedication;

    /**
     * Opens the screen with isFromDetail false.
     */
    public static InputBloodGlucoseFragment getInstance(DashboardActivity activity, Bundle bundle, InputBloodGlucoseUpdateInterface ibgui) {
        return getInstance(activity, bundle, ibgui, false);
    }

    /**
     * Stores the arguments directly in fields rather than through setArguments, and sets
     * requireToLoadData so the first setup loads defaults or the record and the first onResume
     * clears the flag.
     */
    public static InputBloodGlucoseFragment getInstance(DashboardActivity activity, Bundle bndArgs, InputBloodGlucoseUpdateInterface inputBloodGlucoseUpdateInterface, boolean isFromDetail) {
        final InputBloodGlucoseFragment fragment = new InputBloodGlucoseFragment();
        fragment.activity = activity;
        fragment.bndArgs = bndArgs;
        fragment.medicationsRef = new ArrayList<>();
        fragment.medications = new ArrayList<>();
        fragment.medicationTakenRef = new ArrayList<>();
        fragment.inputBloodGlucoseUpdateInterface = inputBloodGlucoseUpdateInterface;
        fragment.requireToLoadData = true;
        fragment.isFromDetail = isFromDetail;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        return inflater.inflate(R.layout.frg_input_blood_glucose, container, false);
    }

    @Override
    public void initVariables() {
        // Re-read from getActivity on every setup, even though getInstance also stored one.
        activity = (DashboardActivity) getActivity();
        // Skipped after a return trip from the medication list, so the formats, counters, helpers
        // and the user's edits from the first setup stay in place.
        if (requireToLoadData) {
            if (bndArgs == null)
                bndArgs = getArguments();

            // Displayed values of the unit picker: index 0 is mg/dL and index 1 mmol/L, matching
            // the two branches of valueChange.
            measurementUnit = new String[]{getResources().getString(R.string.Common_lbl_UnitMgdL), getString(R.string.Common_lbl_GlucoseUnitmmol)};
            glucoseDataHelper = new GlucoseDataHelper(activity.getApplicationContext());
            isUpdateRecord = false;
            isFromCategory = false;
            medicationDataHelper = new MedicationDataHelper(activity);
            meridianFormat = getAmPmStrings();
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            simpleTimeFormat = getTimeFormatWithMeridian();
            simpleDateFormatForTime = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            decimalFormat = new DecimalFormat("0.0");
            // Captured once, so the default date and time and the is-today check in onClick all
            // use the moment the screen was first set up.
            today = new Date(System.currentTimeMillis());
            calSavedMeasurementTime = null;
            dateBGMeasurement = new Date();
            dateBGMeasurement.setTime(System.currentTimeMillis());
            progressDialog = null;
            // Starts in single-picker mg/dL mode with the value counters at
            // common_bloodGlucose_min_value_0.
            counter = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
            mgdlCounter = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
            mmolCounter1 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
            mmolCounter2 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
        }
    }

    @Override
    public void initViews(View view) {
        etMeasurementDate = (HMEditText) view.findViewById(R.id.etInputBloodGlucoseDate);
        etMeasurementTime = (HMEditText) view.findViewById(R.id.etInputBloodGlucoseTime);
        etGlucoseValue = (HMEditText) view.findViewById(R.id.etInputBloodGlucoseValue);
        etGlucoseValueHbA1c = (HMEditText) view.findViewById(R.id.etInputBloodGlucoseHba1c);
        etGlucoseValueBreadUnit = (HMEditText) view.findViewById(R.id.etInputBloodGlucoseBreadUnit);
        etGlucoseValueInsulin = (HMEditText) view.findViewById(R.id.etInputBloodGlucoseInsulin);
        etGlucoseValueInsulinLong = (HMEditText) view.findViewById(R.id.etInputBloodGlucoseBasal);
        btnInputBloodGlucoseDelete = (HMButton) view.findViewById(R.id.btnInputBloodGlucoseDelete);
        rl_btn_delete = (RelativeLayout) view.findViewById(R.id.rlBtnDelete);
        tvMedicationOne = view.findViewById(R.id.tvMedicationOne);
        llMedicationOne = view.findViewById(R.id.llMedicationOne);
        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = view.findViewById(R.id.llMedicationTwo);
        llMedicationThree = view.findViewById(R.id.llMedicationThree);
        tvMedicationThree = view.findViewById(R.id.tvMedicationThree);
        rbGenMeasurement = (RadioButton) view.findViewById(R.id.rbGenMeasurement);
        rbBeforeMeal = (RadioButton) view.findViewById(R.id.rbBeforeMeal);
        rbAfterMeal = (RadioButton) view.findViewById(R.id.rdAfterMeal);
        rbNoLabel = (RadioButton) view.findViewById(R.id.rbNoLabel);
        rgEatingMarking = (RadioGroup) view.findViewById(R.id.rgEatingMarking);
        etComment = (HMEditText) view.findViewById(R.id.etComment);
        tvMedicationLink = (HMTextView) view.findViewById(R.id.tvMedicationLink);
        spannableEditTextMedication = view.findViewById(R.id.etMedication);
    }

    @Override
    public void postInitViews() {
        // Suffixes are applied to every newly built view, but defaults are filled only on a fresh
        // load.
        setSuffix();
        if (requireToLoadData)
            setDefaultData();
    }

    @Override
    public void addListeners() {
        etMeasurementDate.setOnClickListener(this);
        etMeasurementTime.setOnClickListener(this);
        etGlucoseValue.setOnClickListener(this);
        etGlucoseValueHbA1c.setOnClickListener(this);
        etGlucoseValueBreadUnit.setOnClickListener(this);
        etGlucoseValueInsulin.setOnClickListener(this);
        etGlucoseValueInsulinLong.setOnClickListener(this);
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        // The toolbar views belong to the activity, so setting these listeners routes the
        // toolbar's save and back taps to this fragment's onClick.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        btnInputBloodGlucoseDelete.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // fetchData may replace the defaults with the stored record; on a return trip nothing is
        // reloaded.
        if (requireToLoadData)
            fetchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etInputBloodGlucoseDate:
                showDatePicker(etMeasurementDate, simpleDateFormat, "start");
                break;
            case R.id.etInputBloodGlucoseTime:
                // True only when future times are disallowed, a date is entered and it differs
                // from today formatted the same way; setTimeFromDialog receives it as its second
                // argument.
                final boolean isFuture = !Constants.isAllowFutureTime && !TextUtils.isEmpty(etMeasurementDate.getValue()) && !etMeasurementDate.getValueTrim().equalsIgnoreCase(simpleDateFormat.format(today));
                setTimeFromDialog(etMeasurementTime, isFuture);
                break;
            case R.id.etInputBloodGlucoseValue:
                showGlucoseValueDialog();
                break;
            case R.id.etInputBloodGlucoseHba1c:
                numberPickerHba1c();
                break;
            case R.id.etInputBloodGlucoseBreadUnit:
                numberPickerBreadUnit();
                break;
            case R.id.etInputBloodGlucoseInsulin:
                numberPickerInsulin();
                break;
            case R.id.etInputBloodGlucoseBasal:
                numberPickerBasal();
                break;
            case R.id.tvToolbarRight:
                // Nothing is saved unless date, time, value and a meal marking are all present.
                if (validation()) {
                    savedDataAsyncTask = new SavedDataAsyncTask();
                    // The true argument makes doInBackground insert or update rather than delete;
                    // THREAD_POOL_EXECUTOR runs it in parallel instead of queuing it behind other
                    // AsyncTasks on the default serial executor.
                    savedDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    // These flags are set as soon as the task starts, before the save result is
                    // known.
                    Constants.UPDATE_GLUCOSE_GUAGE = true;
                    Constants.IS_NEW_TASK = true;
                }
                break;
            case R.id.llMedicationOne:
                updateMedicationEditText(tvMedicationOne);
                break;
            case R.id.llMedicationTwo:
                updateMedicationEditText(tvMedicationTwo);
                break;
            case R.id.llMedicationThree:
                updateMedicationEditText(tvMedicationThree);
                break;
            case R.id.tvMedicationLink:
                // The selection callback adds the medication as a chip and refreshes
                // medicationsRef, because onResume rebuilds the chips from that snapshot when this
                // screen comes back.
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
            case R.id.btnInputBloodGlucoseDelete:
                deleteRecord();
                break;
            case R.id.ivToolbarBack:
                // Back is forwarded only while this fragment is the activity's current one.
                if (activity.isCurrentFragment(InputBloodGlucoseFragment.TAG))
                    activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireToLoadData is still true on the first resume after getInstance and is cleared
        // here; any later resume is a return trip, so the chips are rebuilt from medicationsRef
        // and the delete button is shown again for an existing record.
        if (!this.requireToLoadData) {
            if (medicationsRef != null) {
                spannableEditTextMedication.clear();
                for (final Medication medication : medicationsRef)
                    spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
            }
            spannableEditTextMedication.format();
            setOtherMedicationList();
            rl_btn_delete.setVisibility(isUpdateRecord && bloodGlucoseMeasurementId > 0 ? View.VISIBLE : View.GONE);
        } else
            this.requireToLoadData = false;
    }

    /**
     * @Des Method show vaildation if user not fill complete details.
     */
    private boolean validation() {
        // All missing fields are gathered into one message, each label on its own line, so every
        // gap is reported at once.
        String errorMsg = "";
        boolean glucoseValid = true;

        if (etMeasurementDate.getValue().length() == 0) {
            errorMsg += getString(R.string.Common_lbl_Date) + "\n";
            glucoseValid = false;
        }

        if (etMeasurementTime.getValue().length() == 0) {
            errorMsg += getString(R.string.Common_lbl_Time) + "\n";
            glucoseValid = false;
        }

        if (etGlucoseValue.getValue().length() == 0) {
            errorMsg += getString(R.string.InputBloodGlucose_lbl_ValueMgdl) + "\n";
            glucoseValid = false;
        }

        // -1 means no meal marking radio button is checked.
        if (rgEatingMarking.getCheckedRadioButtonId() == -1) {
            errorMsg += getString(R.string.BGOverview_lbl_Label) + "\n";
            glucoseValid = false;
        }

        if (!glucoseValid)
            showErrors(getString(R.string.Common_lbl_ValidationRequiredField) + "\n" + errorMsg);

        return glucoseValid;
    }

    /**
     * @Des Method updates the selected record in table with selected date time
     */
    private int updateRecord(BGMeasurement glucoseMeasurements) throws ParseException {
        // glucose_default_value and its mmol counterpart survive only when DisplayUnit is neither
        // mg_dL nor mmol_L; every other branch below overwrites both.
        int mgdlValue = getResources().getInteger(R.integer.glucose_default_value);
        double sugarLevelMmomlL = mgdlValue / Constants.SUGARLEVELFACTOR;

        int result_value = 0;
        ContentValues values = new ContentValues();

        // The stored row is read first because its Source is reused; with no row nothing is
        // written and 0 is returned, which onPostExecute treats as nothing saved.
        final ArrayList<GlucoseMeasurements> glucoseMeasurementsList = glucoseDataHelper.getSelectedGlucoseMeasurement(bloodGlucoseMeasurementId);
        if (glucoseMeasurementsList != null && glucoseMeasurementsList.size() > 0) {
            final GlucoseMeasurements glucoseMeasurementDetail = glucoseMeasurementsList.get(0);
            final String source = glucoseMeasurementDetail.getSource();
            final String strGlucoseMeasurementDate = glucoseMeasurementDetail.getMeasurementDate();
            String strUpdateDate, strGlucoseMeasurementDate2, strMeasurementDate, strMeasurementTime, strUpdatedSource;
            Date measurementDate = null;
            strUpdateDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date());
            // Joins the date field with timeFormat's time text, whose seconds are the current
            // clock seconds.
            strMeasurementDate = etMeasurementDate.getText().toString() + " " + timeFormat();
            // Switches simpleDateFormat to the date-plus-time pattern for this parse; the line
            // after the try restores the date-only pattern that the date field and onClick depend
            // on.
            measurementDateTimeFormat();
            try {
                // A failed parse is only logged and leaves measurementDate null.
                measurementDate = simpleDateFormat.parse(strMeasurementDate);
            } catch (ParseException e) {
                App.error(e);
                log.error("updateRecords() - ", e);
            }
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

            // getData disables the field for device readings and out-of-range values; then both
            // levels are recomputed from the stored strMmol, but the sugar columns are not written
            // below.
            if (etGlucoseValue.isEnabled()) {
                if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                    // mg/dL mode takes the whole number from the field, while the mmol value comes
                    // from getMmolFromMgdl, which reads strMgdl rather than the field.
                    mgdlValue = decimalFormatForOnePrecision.parse(etGlucoseValue.getValue()).intValue();
                    sugarLevelMmomlL = getMmolFromMgdl();
                } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                    // mmol mode reads the field as a decimal and derives mg/dL from strMmol
                    // through getMgdlFromMmol, rounded and clamped.
                    sugarLevelMmomlL = decimalFormatForOnePrecision.parse(etGlucoseValue.getValue()).doubleValue();
                    mgdlValue = getMgdlFromMmol();
                }
            } else {
                sugarLevelMmomlL = decimalFormatForOnePrecision.parse(strMmol).doubleValue();
                mgdlValue = getMgdlFromMmol();
            }

            // Keeps the stored Source from its GLM record number onward and swaps the prefix for
            // this app's type, version and device id. The stored Source must contain GLM;
            // otherwise substring throws and the update task's catch sets insertUpdateCounter to
            // 0.
            final String strFDisMF = source.substring(source.indexOf("GLM"), source.length());
            strUpdatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + strFDisMF;
            // MeasurementDate is the same moment with seconds zeroed, taken before the seconds are
            // replaced below.
            strMeasurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(getDateTimeWithZeroSecond(measurementDate));

            // When editing, the clock seconds from timeFormat are replaced by those of the stored
            // time, so re-saving keeps the original seconds; for example stored 10:15:07 and field
            // 10:15 give 10:15:07 whatever the clock shows.
            if (calSavedMeasurementTime != null) {
                final Calendar calInput = App.getCalendar();
                calInput.setTime(measurementDate);
                calInput.set(Calendar.SECOND, calSavedMeasurementTime.get(Calendar.SECOND));
                measurementDate = calInput.getTime();
            }
            // onPostExecute builds the callback's date and time from updateTime.
            updateTime = measurementDate;
            strMeasurementTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(measurementDate);
            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date());
            // The duration setting id is looked up from the full measurement time.
            int durationId = glucoseDataHelper.getDeviceClassDurationId(strMeasurementTime);

            values.put("MeasurementDate", strMeasurementDate);
            values.put("MeasurementTime", strMeasurementTime);
            values.put("GlobalTime", globalTime);
            values.put("UpdatedDate", strUpdateDate);
            values.put("IsUpdatedManually", true);
            // Sugar columns are left untouched for a disabled field, so device readings keep their
            // stored values.
            if (etGlucoseValue.isEnabled()) {
                values.put("SugarLevel_mgdl", mgdlValue);
                values.put("SugarLevel_mmol", sugarLevelMmomlL);
            }
            values.put("Marking", getEatingTimeMarker());
            values.put("Comment", etComment.getText().toString());
            values.put("IncludeInGraph", true);
            values.put("UpdatedSource", strUpdatedSource);
            values.put("DeviceClassDurationSettingId", durationId);

            // The callback object gets its time here so insertMedicationRef can look up the goal
            // settings in effect at that time.
            glucoseMeasurements.setMeasurementTime(strMeasurementTime);
            glucoseMeasurements.setComment(etComment.getText().toString());

            // Optional extras are parsed with decimalFormat and written only when non-empty; an
            // empty field leaves the stored column as it was.
            String strGlucoseValueHbA1c = etGlucoseValueHbA1c.getText().toString().trim();
            if (!strGlucoseValueHbA1c.isEmpty()) {
                values.put("hBA1c", decimalFormat.parse(strGlucoseValueHbA1c).doubleValue());
            }

            String strGlucoseValueBreadUnit = etGlucoseValueBreadUnit.getText().toString().trim();
            if (!strGlucoseValueBreadUnit.isEmpty()) {
                values.put("BreadUnits", decimalFormat.parse(strGlucoseValueBreadUnit).doubleValue());
            }

            String strGlucoseValueInsulin = etGlucoseValueInsulin.getText().toString().trim();
            if (!strGlucoseValueInsulin.isEmpty()) {
                values.put("Insulin", decimalFormat.parse(strGlucoseValueInsulin).doubleValue());
            }

            String strGlucoseValueInsulinLong = etGlucoseValueInsulinLong.getText().toString().trim();
            if (!strGlucoseValueInsulinLong.isEmpty()) {
                values.put("InsulinLong", decimalFormat.parse(strGlucoseValueInsulinLong).doubleValue());
            }

            // Returns the number of changed rows; only a positive count updates history and the
            // category date.
            result_value = glucoseDataHelper.updateGlucoseMeasurementRecord(values, bloodGlucoseMeasurementId);

            // Update history table for the changed record
            if (result_value > 0) {
                // Records the changed row in the history table.
                glucoseDataHelper.manageHistory(bloodGlucoseMeasurementId);
                // simpleDateFormat holds the date-only pattern here because the date field, the
                // today comparison in onClick and getData all format with it as a plain date.
                simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                // Converts the date field to Constants.DATE_FORMAT_YYYYMMDD text for the category
                // date.
                Date diaryDate = simpleDateFormat.parse(etMeasurementDate.getText().toString());
                strGlucoseMeasurementDate2 = Constants.DATE_FORMAT_YYYYMMDD.format(diaryDate);
                if (isFromCategory)
                    Constants.categoryDate = strGlucoseMeasurementDate2;
            }
        }
        return result_value;
    }

    /**
     * Date pattern plus HH:mm:ss in 24-hours mode, else hh:mm:ss a with dateFormatSymbols, so the
     * meridian text matches what timeFormat produced with the same symbols.
     */
    private void measurementDateTimeFormat() {
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + "HH:mm:ss", Locale.getDefault());
        } else {
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + "hh:mm:ss a", Locale.getDefault());
            simpleDateFormat.setDateFormatSymbols(dateFormatSymbols);
        }
    }


    /**
     * Runs insert, update or delete off the main thread; the Boolean argument picks save (true) or
     * delete (false) and doInBackground returns it unchanged to onPostExecute.
     */
    private class SavedDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        private String errorMsg;
        /**
         * Measurement object handed to the caller through isSave; insertRecord or updateRecord
         * fill its time and comment, onPostExecute the rest.
         */
        BGMeasurement glucoseMeasurements;

        @Override
        protected void onPreExecute() {
            // Created on the main thread before the background work starts, so both phases share
            // one object.
            glucoseMeasurements = new BGMeasurement();
            errorMsg = "";
            showProgressDialog(activity, getString(R.string.Common_lbl_DialogPleaseWait), false);
        }

        @Override
        protected void onPostExecute(Boolean isValidate) {
            cancelProgressDialog();
            // A non-empty errorMsg, set only by a failed insert, is shown and the screen stays
            // open.
            if (!TextUtils.isEmpty(errorMsg))
                showErrors(errorMsg);
            else if (isValidate) {
                // Zero from the insert or update means nothing was saved; without an errorMsg the
                // screen then stays open silently.
                if (insertUpdateCounter > 0) {
                    // Same split as the table: seconds zeroed for MeasurementDate, full time for
                    // MeasurementTime.
                    glucoseMeasurements.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(getDateTimeWithZeroSecond(updateTime)));
                    glucoseMeasurements.setMeasurementTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(updateTime));
                    glucoseMeasurements.setMarking(getEatingTimeMarker());
                    glucoseMeasurements.setUserId(bloodGlucoseMeasurementId);
                    // Editing reports the existing id, inserting the new row id.
                    glucoseMeasurements.setGlucoseMeasurementID(isUpdateRecord ? bloodGlucoseMeasurementId : insertedId);
                    glucoseMeasurements.setMedications(medications);

                    try {
                        // Refreshes strMgdl and strMmol from the field so both units describe what
                        // was saved; for a disabled field the strings from getData are kept.
                        if (etGlucoseValue.isEnabled()) {
                            if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                                strMgdl = decimalFormatForOnePrecision.format(decimalFormatForOnePrecision.parse(etGlucoseValue.getValue()).floatValue());
                                strMmol = decimalFormatForOnePrecision.format(getMmolFromMgdl());
                            } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                                strMmol = decimalFormatForOnePrecision.format(decimalFormatForOnePrecision.parse(etGlucoseValue.getValue()).floatValue());
                                strMgdl = decimalFormatForOnePrecision.format(getMgdlFromMmol());
                            }
                        }
                        // Both reported levels come from strMmol, so mg/dL is recomputed through
                        // getMgdlFromMmol; for example strMmol 5.6 gives round(100.8) = 101.
                        final float sugarLevel = decimalFormatForOnePrecision.parse(strMmol).floatValue();
                        final int sugarLevelMgdl = getMgdlFromMmol();
                        glucoseMeasurements.setSugarLevelMMOLL(sugarLevel);
                        glucoseMeasurements.setSugarLevelMgDL(sugarLevelMgdl);
                    } catch (Exception e) {
                        App.error(TAG, "SavedDataAsyncTask -> post", e);
                    }
                    // Global flags that other screens check to refresh after this change.
                    Constants.isBackpressed = true;
                    Constants.isAS87Backpressed = true;
                    Constants.IS_NEW_TASK = true;
                    Constants.isGlucoseRecordAddedOrUpdated = true;
                    if (inputBloodGlucoseUpdateInterface != null)
                        inputBloodGlucoseUpdateInterface.isSave(true, !isUpdateRecord, false, glucoseMeasurements);
                    // Editing from the detail screen calls removeFrg with 2; every other case
                    // takes a single back step.
                    if (isUpdateRecord && isFromDetail)
                        activity.removeFrg(activity, 2);
                    else
                        activity.onBackPressed();
                }
            } else {
                // Delete path: the listener is told isDelete true whatever the delete returned.
                glucoseMeasurements.setUserId(bloodGlucoseMeasurementId);
                glucoseMeasurements.setMedications(medications);
                Constants.isBackpressed = true;
                Constants.isAS87Backpressed = true;
                Constants.IS_NEW_TASK = true;
                Constants.isGlucoseRecordAddedOrUpdated = true;
                if (inputBloodGlucoseUpdateInterface != null)
                    inputBloodGlucoseUpdateInterface.isSave(true, false, true, glucoseMeasurements);
                if (isFromDetail)
                    activity.removeFrg(activity, 2);
                else
                    activity.onBackPressed();
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected Boolean doInBackground(Boolean... params) {
            // true means save, false means delete.
            boolean isInsertUpdate = params[0];
            if (isInsertUpdate) {
                if (!isUpdateRecord) {
                    try {
                        // A non-positive result, including the 0 insertRecord returns after
                        // catching its own exception, is reported as a duplicate record.
                        insertUpdateCounter = insertRecord(glucoseMeasurements);
                        if (insertUpdateCounter <= 0)
                            errorMsg = getString(R.string.Input_lbl_DuplicateRecords);
                        else {
                            Constants.isGlucoseGraphNeedToUpdate = true;
                            Constants.UPDATE_GLUCOSE_GUAGE = true;
                            Constants.isGlucoseRecordAddedOrUpdated = true;
                            // Links need the new row id, so they are written after the measurement
                            // row exists; a failed link is logged and the save still counts.
                            final boolean isMedicationRefInserted = insertMedicationRef(glucoseMeasurements);
                            if (!isMedicationRefInserted)
                                log.error(TAG + " Medication not inserted for ID => " + glucoseMeasurements.getGlucoseMeasurementID());
                        }
                    } catch (Exception e) {
                        log.error(TAG, "SavedDataAsyncTask : Insert Record", e);
                        App.error(TAG + " SavedDataAsyncTask : Insert Record", e);
                    }
                } else if (isUpdateRecord) {
                    try {
                        // Any exception here, including one from updateRecord, sets
                        // insertUpdateCounter to 0 so onPostExecute keeps the screen open.
                        insertUpdateCounter = updateRecord(glucoseMeasurements);
                        Constants.isGlucoseGraphNeedToUpdate = true;
                        Constants.UPDATE_GLUCOSE_GUAGE = true;
                        Constants.isGlucoseRecordAddedOrUpdated = true;
                        // Existing links are removed and rewritten from the chips, so an empty
                        // chip field leaves the record with no medication links.
                        glucoseDataHelper.deleteMedicationRef(bloodGlucoseMeasurementId);
                        final boolean isMedicationRefInserted = insertMedicationRef(glucoseMeasurements);
                        if (!isMedicationRefInserted)
                            log.error(TAG + " Medication not inserted for ID => " + glucoseMeasurements.getGlucoseMeasurementID());
                    } catch (Exception e) {
                        insertUpdateCounter = 0;
                        log.error(TAG, "SavedDataAsyncTask : Update Record", e);
                        App.error(TAG + " SavedDataAsyncTask : Update Record ", e);
                    }
                }
            } else {
                try {
                    // History and link cleanup run only if a row was deleted.
                    final int recordDeleted = glucoseDataHelper.deleteGlucoseMeasurementRecord(bloodGlucoseMeasurementId);
                    // Update history table and remove the medication references of the deleted record
                    if (recordDeleted > 0) {
                        glucoseDataHelper.manageHistory(bloodGlucoseMeasurementId);
                        glucoseDataHelper.deleteMedicationRef(bloodGlucoseMeasurementId);
                    }
                } catch (Exception e) {
                    log.error(TAG, "SavedDataAsyncTask : Delete Record", e);
                    App.error(TAG + " SavedDataAsyncTask : Delete Record ", e);
                }
            }
            return isInsertUpdate;
        }
    }

    /**
     * @return the entered time with the current seconds, followed by the meridian in 12-hour format
     */
    @SuppressLint("DefaultLocale")
    private String timeFormat() {
        // Parses the time field with its meridian suffix and rebuilds it as hour, minute and the
        // current clock seconds; for example 08:30 in 24-hours mode at 42 seconds past the minute
        // gives 08:30:42, and 12-hour mode appends the meridian from sdfTimeMeridian.
        Date methodGetDate;
        String strMer = "";
        String strMinutes = "";
        String strSeconds = "";
        String strHour = "";
        String strDisDateAndTime;

        // Seconds come from the clock because the field holds hours and minutes only.
        simpleDateFormatForTime = new SimpleDateFormat("ss", Locale.getDefault());
        strSeconds = simpleDateFormatForTime.format(new Date());

        try {
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                simpleDateFormatForTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
                methodGetDate = simpleDateFormatForTime.parse(etMeasurementTime.getValue() + etMeasurementTime.getSuffixValue());

                simpleDateFormatForTime = new SimpleDateFormat("HH", Locale.getDefault());
                strHour = simpleDateFormatForTime.format(methodGetDate);

                simpleDateFormatForTime = new SimpleDateFormat("mm", Locale.getDefault());
                strMinutes = simpleDateFormatForTime.format(methodGetDate);

                strDisDateAndTime = strHour + ":" + strMinutes + ":" + strSeconds;

            } else {
                simpleDateFormatForTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                // dateFormatSymbols makes the parse accept the same meridian text that
                // measurementDateTimeFormat uses later.
                simpleDateFormatForTime.setDateFormatSymbols(dateFormatSymbols);
                methodGetDate = simpleDateFormatForTime.parse(etMeasurementTime.getValue() + etMeasurementTime.getSuffixValue());

                simpleDateFormatForTime = new SimpleDateFormat("hh", Locale.getDefault());
                strHour = simpleDateFormatForTime.format(methodGetDate);

                simpleDateFormatForTime = new SimpleDateFormat("mm", Locale.getDefault());
                strMinutes = simpleDateFormatForTime.format(methodGetDate);

                strMer = sdfTimeMeridian.format(methodGetDate);
                strDisDateAndTime = strHour + ":" + strMinutes + ":" + strSeconds + " " + strMer;
            }
        } catch (ParseException e) {
            log.error(TAG, "timeFormat", e);
            App.error("timeFormat - ", e);
            // On failure the pieces set so far are joined, so a parse that sets nothing gives two
            // colons, the seconds and a trailing space, such as ::42 followed by a space.
            strDisDateAndTime = strHour + ":" + strMinutes + ":" + strSeconds + " " + strMer;
        }
        return strDisDateAndTime;
    }

    /**
     * Writes one link row per chip for the saved measurement and returns false at the first failed
     * insert, which also skips the cockpit update; with no chips only the goal JSON and cockpit
     * update happen and true is returned.
     */
    private boolean insertMedicationRef(BGMeasurement BGMeasurement) {
        // Attaches the goal settings in effect at the measurement time, as JSON, to the object
        // handed to the callback.
        if(BGMeasurement != null)
            BGMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(BGMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.BloodGlucoseClass.getValue()));

        //add medication
        if (spannableEditTextMedication.getText().toString().length() != 0 && spannableEditTextMedication.txtValues.size() > 0) {
            Date currentDate = new Date();
            // Source record numbers continue from the current max, one per link: maxId + 0, maxId
            // + 1 and so on.
            int maxId = glucoseDataHelper.getMedicationRefMaxValue();
            String date = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(currentDate);
            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate);

            // medications is rebuilt only here, so without chips it keeps what getData loaded or
            // stays empty.
            updateMedicationRef();

            for (int i = 0; i < medications.size(); i++) {
                final Medication medication = medications.get(i);
                final ContentValues values = new ContentValues();
                values.put("MedicationId", medication.getMedicationId());
                values.put("GlucoseMeasurementId", isUpdateRecord ? bloodGlucoseMeasurementId : insertedId);
                values.put("UserId", Constants.USER_ID);
                values.put("Dose", medication.getDoseValue());
                values.put("DoseUnit", medication.getDoseUnit());
                values.put("HowOftenTaken", medication.getHowOftenTaken());
                values.put("CreatedDate", date);
                values.put("GlobalTime", globalTime);
                values.put("Revision", 0);
                values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber(maxId + i));
                // Each inserted link is also recorded in the link history table.
                final int id = glucoseDataHelper.insertMedicationRefRecord(values);

                if (id > 0)
                    glucoseDataHelper.manageMedicationRefHistory(id);
                else
                    return false;
            }
        }
        // Runs on the task's worker thread, since doInBackground is the caller of
        // insertMedicationRef.
        updateCockpitDeviceCategory();
        return true;
    }

    /**
     * Builds Medication objects from the parallel txtIds and txtValues lists by index, so every id
     * must parse as an integer; setMedicationData's result then replaces the list.
     */
    private void updateMedicationRef() {
        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
                final Medication medication = new Medication();
                medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
                medication.setMedicationName(spannableEditTextMedication.txtValues.get(i));
                medications.add(medication);
            }
            medications = glucoseDataHelper.setMedicationData(medications);
        }
    }

    /**
     * @Des Method insert records in table with selected date time
     */
    private int insertRecord(BGMeasurement glucoseMeasurements) throws ParseException {
        // glucose_default_value and its mmol counterpart remain only when DisplayUnit is neither
        // unit.
        int mgdlValue = getResources().getInteger(R.integer.glucose_default_value);
        double sugarLevelMmomlL = mgdlValue / Constants.SUGARLEVELFACTOR;
        int result_value = 0;

        ContentValues values = new ContentValues();

        try {
            String strCreatedDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date());

            final Date currentTimeInGMT = new Date();
            String strCreatedDateGMT = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentTimeInGMT);

            String strMeasurementDate = etMeasurementDate.getValue() + " " + timeFormat();
            measurementDateTimeFormat();
            // Parsed with the date-plus-time pattern; the next line restores the date-only
            // pattern, and the catch restores it too if anything throws after the switch.
            final Date measurementDate = simpleDateFormat.parse(strMeasurementDate);
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            String measurementDateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(measurementDate);
            // The current max value only feeds the GLM record number in Source. result_value is
            // set by the insert's return value below.
            final int maxValue = glucoseDataHelper.getGlucoseMeasurementMaxValue();

            String strMaxWithSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM" + Utilities.getRecordNumber(maxValue);

            // Same conversions as updateRecord: mg/dL from the field with mmol from strMgdl, or
            // mmol from the field with mg/dL from strMmol.
            if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                mgdlValue = decimalFormatForOnePrecision.parse(etGlucoseValue.getValue()).intValue();
                sugarLevelMmomlL = getMmolFromMgdl();
            } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                sugarLevelMmomlL = decimalFormatForOnePrecision.parse(etGlucoseValue.getValue()).doubleValue();
                mgdlValue = getMgdlFromMmol();
            }

            // Seconds zeroed in MeasurementDate, full time with timeFormat's clock seconds in
            // MeasurementTime.
            strMeasurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(getDateTimeWithZeroSecond(measurementDate));
            updateTime = measurementDate;
            measurementDateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(measurementDate);
            int durationId = glucoseDataHelper.getDeviceClassDurationId(measurementDateTime);

            values.put("MeasurementDate", strMeasurementDate);
            values.put("MeasurementTime", measurementDateTime);
            values.put("UserId", Constants.USER_ID);
            values.put("SugarLevel_mgdl", mgdlValue);
            values.put("SugarLevel_mmol", sugarLevelMmomlL);
            values.put("Marking", getEatingTimeMarker());
            values.put("Comment", etComment.getText().toString());
            values.put("IncludeInGraph", true);
            values.put("IsAddedManually", true);
            // DeviceId 0 marks a manual entry; getData allows editing the value only when DeviceId
            // is not above 0.
            values.put("DeviceId", 0);
            values.put("CreatedDate", strCreatedDate);
            values.put("GlobalTime", strCreatedDateGMT);
            values.put("DeviceClassDurationSettingId", durationId);
            values.put("IsDeleted", false);
            values.put("IsNewRecord", true);
            values.put("Source", strMaxWithSource);

            String strGlucoseValueHbA1c = etGlucoseValueHbA1c.getText().toString().trim();
            if (!strGlucoseValueHbA1c.isEmpty()) {
                values.put("hBA1c", decimalFormat.parse(strGlucoseValueHbA1c).doubleValue());
            }

            String strGlucoseValueBreadUnit = etGlucoseValueBreadUnit.getText().toString().trim();
            if (!strGlucoseValueBreadUnit.isEmpty()) {
                values.put("BreadUnits", decimalFormat.parse(strGlucoseValueBreadUnit).doubleValue());
            }

            String strGlucoseValueInsulin = etGlucoseValueInsulin.getText().toString().trim();
            if (!strGlucoseValueInsulin.isEmpty()) {
                values.put("Insulin", decimalFormat.parse(strGlucoseValueInsulin).doubleValue());
            }

            String strGlucoseValueInsulinLong = etGlucoseValueInsulinLong.getText().toString().trim();
            if (!strGlucoseValueInsulinLong.isEmpty()) {
                values.put("InsulinLong", decimalFormat.parse(strGlucoseValueInsulinLong).doubleValue());
            }

            // The returned id doubles as the success count: a positive id means inserted, anything
            // else is reported as a duplicate.
            result_value = glucoseDataHelper.insertGlucoseMeasurementRecord(values);
            insertedId = result_value;
            if (result_value > 0) {
                // Only on success does the callback object get its comment and time.
                glucoseMeasurements.setComment(etComment.getText().toString());
                glucoseMeasurements.setMeasurementTime(measurementDateTime);
                glucoseDataHelper.manageHistory(insertedId);
                Constants.isGlucoseGraphNeedToUpdate = true;
                Constants.UPDATE_GLUCOSE_GUAGE = true;
                Constants.isGlucoseRecordAddedOrUpdated = true;

                simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                Date diaryDate = simpleDateFormat.parse(etMeasurementDate.getText().toString());
                String strGlucoseMeasurementDate = Constants.DATE_FORMAT_YYYYMMDD.format(diaryDate);
                if (isFromCategory)
                    Constants.categoryDate = strGlucoseMeasurementDate;
            }
        } catch (Exception e) {
            // Any failure returns 0 after restoring the date-only pattern, which doInBackground
            // reports as a duplicate.
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            log.error(TAG, "insertRecords()", e);
            App.error("insertRecords() - ", e);
        }

        return result_value;
    }

    /**
     * Listener for the whole-number picker; once it reaches bloodGlucose_mgdl_maxValue the tenth
     * picker is set to common_bloodGlucose_min_value_0, capping mmol input at that whole value.
     */
    public final NumberPicker.OnValueChangeListener valueMgdlChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mMgdLNumberPicker.setValue(newVal);
            if (mMgdLNumberPicker.getValue() == getResources().getInteger(R.integer.common_bloodGlucose_min_value_1) && newVal < getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                mMmolNumberPicker.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
            } else if (mMgdLNumberPicker.getValue() == getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue) && newVal > getResources().getInteger(R.integer.common_bloodGlucose_min_value_0)) {
                mMmolNumberPicker.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
            }
        }

    };

    /**
     * Listener for the tenth picker that acts only while the unit picker is at index
     * common_bloodGlucose_min_value_1 (mmol/L); at the maximum whole value the tenth is forced to
     * common_bloodGlucose_min_value_0, otherwise the new value is kept.
     */
    public final NumberPicker.OnValueChangeListener valueMmolChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (mMgdLMmolNumberPicker.getValue() == getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                if (mMgdLNumberPicker.getValue() == getResources().getInteger(R.integer.common_bloodGlucose_min_value_1) && newVal < getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                    mMmolNumberPicker.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
                } else if (mMgdLNumberPicker.getValue() == getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue) && newVal > getResources().getInteger(R.integer.common_bloodGlucose_min_value_0)) {
                    mMmolNumberPicker.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
                } else {
                    mMmolNumberPicker.setValue(newVal);
                }
            }
        }

    };

    /**
     * Listener for the unit picker that converts the shown value when the unit changes, so the
     * picked amount carries across the switch.
     */
    public final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
        @SuppressLint("NewApi")
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Switching the unit picker: index 0 converts the value to mg/dL, index 1 to mmol/L
            if (newVal == getResources().getInteger(R.integer.common_bloodGlucose_min_value_0) && picker.getId() == mMgdLMmolNumberPicker.getId()) {
                // Back to the single whole-number layout that the Set button reads as mg/dL.
                counter = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
                // The whole and tenth values are joined as whole.tenth, e.g. 5 and 6 become 5.6,
                // then multiplied by SUGARLEVELFACTOR, rounded and clamped to the mg/dL range.
                mmolCounter1 = mMgdLNumberPicker.getValue();
                mmolCounter2 = mMmolNumberPicker.getValue();

                mMmolNumberPicker.setVisibility(View.GONE);
                mMgdLNumberPicker.setMinValue(getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20));
                mMgdLNumberPicker.setMaxValue(getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630));
                mMgdLNumberPicker.setWrapSelectorWheel(false);
                mMgdLNumberPicker.setOnValueChangedListener(valueMgdlChange);

                mgdlCounter = mMgdLNumberPicker.getValue();
                Double mmolCounter = Double.parseDouble("" + mmolCounter1 + "." + "" + mmolCounter2);
                mgdlCounter = (int) Math.round(mmolCounter * Constants.SUGARLEVELFACTOR);

                if (mgdlCounter > getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630)) {
                    mMgdLNumberPicker.setValue(getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630));
                    mgdlCounter = getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630);
                } else if (mgdlCounter < getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20)) {
                    mMgdLNumberPicker.setValue(getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20));
                    mgdlCounter = getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
                }
                mMgdLNumberPicker.setValue(mgdlCounter);

                // With the tenth picker hidden, the two visible pickers share the row at weight
                // 1.5 each.
                LinearLayout.LayoutParams viewGroup = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.5F
                );
                viewGroup.setMargins(8, 8, 8, 8);
                mMgdLNumberPicker.setLayoutParams(viewGroup);
                mMgdLMmolNumberPicker.setLayoutParams(viewGroup);

            } else if (newVal == getResources().getInteger(R.integer.common_bloodGlucose_min_value_1) && picker.getId() == mMgdLMmolNumberPicker.getId()) {
                counter = getResources().getInteger(R.integer.counter_value_2);
                // The mg/dL value is divided by SUGARLEVELFACTOR and formatted with
                // decimalFormatForOnePrecision.
                mgdlCounter = mMgdLNumberPicker.getValue();

                mMmolNumberPicker.setVisibility(View.VISIBLE);
                mMmolNumberPicker.setOnValueChangedListener(valueMmolChange);
                mMgdLNumberPicker.setMinValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
                mMgdLNumberPicker.setMaxValue(getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue));
                mMgdLNumberPicker.setWrapSelectorWheel(false);
                mMgdLNumberPicker.setOnValueChangedListener(valueMgdlChange);

                double mmolCounter = mgdlCounter / Constants.SUGARLEVELFACTOR;
                String sugarLevelMgDL = decimalFormatForOnePrecision.format(mmolCounter);
                // A comma from the locale is replaced so Double.valueOf accepts the text;
                // String.valueOf of a double always uses a dot, so the split yields whole and
                // fraction, e.g. 5,6 becomes 5.6 and then 5 and 6.
                if (sugarLevelMgDL.contains(","))
                    sugarLevelMgDL = decimalFormatForOnePrecision.format(mmolCounter).replace(",", ".");
                Double value = Double.valueOf(sugarLevelMgDL);
                String sugarLevel = String.valueOf(value);
                String[] separated = sugarLevel.split("\\.");
                mmolCounter1 = Integer.parseInt(separated[0]);
                mmolCounter2 = Integer.parseInt(separated[1]);
                mMgdLNumberPicker.setValue(mmolCounter1);
                mMmolNumberPicker.setValue(mmolCounter2);

                // All three pickers are visible with equal weight 1.0.
                LinearLayout.LayoutParams viewGroup = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0F
                );
                viewGroup.setMargins(8, 8, 8, 8);
                mMgdLNumberPicker.setLayoutParams(viewGroup);
                mMmolNumberPicker.setLayoutParams(viewGroup);
                mMgdLMmolNumberPicker.setLayoutParams(viewGroup);
            }
        }

    };

    /**
     * Builds the glucose dialog in the layout for Constants.DisplayUnit, preloaded from the field,
     * and on Set writes the picked value back in the display unit; a tap while it is already
     * showing is ignored.
     */
    @SuppressLint("NewApi")
    private void showGlucoseValueDialog() {
        if (dialog != null && dialog.isShowing())
            return;

        dialog = new Dialog(activity, R.style.NumberPickerDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);

        mMgdLNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
        mMmolNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
        mMgdLMmolNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);

        // Starts from the mg/dL layout: a whole-number picker over the mg/dL range with the tenth
        // picker hidden.
        mMgdLNumberPicker.setMinValue(getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20));
        mMgdLNumberPicker.setMaxValue(getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630));
        mMgdLNumberPicker.setWrapSelectorWheel(false);
        mMgdLNumberPicker.setOnValueChangedListener(valueMgdlChange);

        mMmolNumberPicker.setMinValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
        mMmolNumberPicker.setMaxValue(getResources().getInteger(R.integer.numberPicker_mmol_maxValue_9));

        mMmolNumberPicker.setWrapSelectorWheel(false);
        mMmolNumberPicker.setVisibility(View.GONE);
        mMmolNumberPicker.setOnValueChangedListener(valueMmolChange);

        mMgdLMmolNumberPicker.setMinValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
        // The unit picker's range covers exactly the indexes of measurementUnit.
        mMgdLMmolNumberPicker.setMaxValue(measurementUnit.length - 1);
        mMgdLMmolNumberPicker.setDisplayedValues(measurementUnit);
        mMgdLMmolNumberPicker.setWrapSelectorWheel(false);
        mMgdLMmolNumberPicker.setOnValueChangedListener(valueChange);

        // In mg/dL mode the field must hold either the SugarLevelLow text, which maps to the
        // picker minimum, or an integer that parseInt accepts.
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            counter = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);

            LinearLayout.LayoutParams viewGroup = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.5F
            );
            viewGroup.setMargins(8, 8, 8, 8);
            mMgdLNumberPicker.setLayoutParams(viewGroup);
            mMgdLMmolNumberPicker.setLayoutParams(viewGroup);

            String sugarLevel = getResources().getString(R.string.Common_lbl_SugarLevelLow);
            int mgdlLevel = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
            if (etGlucoseValue.getText().toString().equalsIgnoreCase(sugarLevel)) {
                mgdlLevel = getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
                mgdlCounter = getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
            } else {
                mgdlLevel = Integer.parseInt(etGlucoseValue.getText().toString());
                mgdlCounter = Integer.parseInt(etGlucoseValue.getText().toString());
            }

            mMgdLNumberPicker.setValue(mgdlLevel);
            mMgdLMmolNumberPicker.setValue(0);

        } else {
            // mmol mode shows both pickers and splits the field at a dot or comma, e.g. 5.6 or 5,6
            // gives whole 5 and tenth 6; the SugarLevelLow text gives
            // common_bloodGlucose_min_value_1 for both parts, and a plain integer sets the tenth
            // to common_bloodGlucose_min_value_1.
            counter = getResources().getInteger(R.integer.counter_value_2);

            mMmolNumberPicker.setVisibility(View.VISIBLE);
            mMmolNumberPicker.setOnValueChangedListener(valueMmolChange);
            mMgdLNumberPicker.setMinValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
            mMgdLNumberPicker.setMaxValue(getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue));
            mMgdLNumberPicker.setWrapSelectorWheel(false);
            mMgdLNumberPicker.setOnValueChangedListener(valueMgdlChange);

            String strGlucoseValue = etGlucoseValue.getText().toString();
            int result_value = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
            int result_value2 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
            // Setting glucose value
            if (strGlucoseValue.contains(".")) {
                int dotIndex = strGlucoseValue.indexOf(".");
                if (dotIndex != -1) {
                    result_value = Integer.parseInt(strGlucoseValue.substring(0, dotIndex));
                    result_value2 = Integer.parseInt(strGlucoseValue.substring(dotIndex + 1));
                }
            } else if (strGlucoseValue.contains(",")) {
                int dotIndex = strGlucoseValue.indexOf(",");
                if (dotIndex != -1) {
                    result_value = Integer.parseInt(strGlucoseValue.substring(0, dotIndex));
                    result_value2 = Integer.parseInt(strGlucoseValue.substring(dotIndex + 1));
                }
            } else if (strGlucoseValue.equalsIgnoreCase(getString(R.string.Common_lbl_SugarLevelLow))) {
                result_value = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
                result_value2 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
            } else {
                result_value = Integer.parseInt(strGlucoseValue);
                result_value2 = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
            }
            mmolCounter1 = result_value;
            mmolCounter2 = result_value2;

            mMgdLNumberPicker.setValue(mmolCounter1);
            mMmolNumberPicker.setValue(mmolCounter2);

            // Must not setting zeroth index when function performes by updating the record
            if (mMgdLNumberPicker.getValue() == 1 && !isUpdateRecord) {
                mMmolNumberPicker.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0));
            }
            mMgdLMmolNumberPicker.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
        }

        // Set reads the pickers by counter and writes the field in Constants.DisplayUnit, so each
        // of the four combinations converts as needed; for example whole 5 and tenth 6 shown as
        // mg/dL become round(5.6 × SUGARLEVELFACTOR), clamped to the mg/dL picker range.
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                    if (counter == getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                        strMgdl = String.valueOf(mMgdLNumberPicker.getValue());
                        etGlucoseValue.setText(strMgdl);
                    } else if (counter == getResources().getInteger(R.integer.counter_value_2)) {
                        String mgldFactor = String.valueOf(mMgdLNumberPicker.getValue()) + "." + String.valueOf(mMmolNumberPicker.getValue());
                        double mgdlFactor = Double.parseDouble(mgldFactor);
                        int calMgdl = (int) Math.round(mgdlFactor * Constants.SUGARLEVELFACTOR);

                        if (calMgdl > getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630)) {
                            calMgdl = getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630);
                        } else if (calMgdl < getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20)) {
                            calMgdl = getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
                        }
                        strMgdl = String.valueOf(calMgdl);
                        etGlucoseValue.setText(strMgdl);
                    }
                } else {
                    if (counter == getResources().getInteger(R.integer.common_bloodGlucose_min_value_1)) {
                        // mg/dL picks shown as mmol are divided by SUGARLEVELFACTOR and formatted
                        // into strMmol.
                        double sugarLevelMgdl = Integer.parseInt(String.valueOf(mMgdLNumberPicker.getValue()));
                        double mmomlL = sugarLevelMgdl / Constants.SUGARLEVELFACTOR;
                        strMmol = decimalFormatForOnePrecision.format(mmomlL);
                        etGlucoseValue.setText(strMmol);

                    } else if (counter == getResources().getInteger(R.integer.counter_value_2)) {
                        // Whole and tenth are joined as text and reformatted, so the field uses
                        // the formatter's decimal separator.
                        String strMmol_unit = String.valueOf(mMgdLNumberPicker.getValue()) + "." + String.valueOf(mMmolNumberPicker.getValue());
                        double mmolFactor = Double.parseDouble(strMmol_unit);
                        strMmol = decimalFormatForOnePrecision.format(mmolFactor);

                        etGlucoseValue.setText(strMmol);
                    }
                }
                dismiss(TAG, dialog);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);
    }

    /**
     * Converts strMmol to mg/dL by multiplying by 18.0, rounding and clamping into the mg/dL
     * picker range; e.g. 5.6 gives round(100.8) = 101. Throws ParseException when strMmol does not
     * parse.
     */
    private int getMgdlFromMmol() throws ParseException {
        int mmolFactor = (int) Math.round(decimalFormatForOnePrecision.parse(strMmol).doubleValue() * 18.0);
        if (mmolFactor > getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630)) {
            mmolFactor = getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630);
        } else if (mmolFactor < getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20)) {
            mmolFactor = getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20);
        }
        return mmolFactor;
    }

    /**
     * Converts strMgdl to mmol/L with one decimal: the value is truncated to an int, divided by
     * 18.0, scaled by 10, rounded and divided by 10; e.g. 100 gives 5.555…, then 55.56, 56 and
     * 5.6.
     */
    private double getMmolFromMgdl() {
        return (double) Math.round(((int) Double.parseDouble(strMgdl) / 18.0) * 10) / 10;
    }

    /**
     * This will provide eating time marking from
     * markings enum
     *
     * @return the meal timing of the checked radio button
     */
    private int getEatingTimeMarker() {
        // Nothing checked, or the no-label button, maps to NONE; getData applies the reverse
        // mapping when loading a record.
        switch (rgEatingMarking.getCheckedRadioButtonId()) {
            case R.id.rbGenMeasurement:
                return GlucoseMealTiming.GENERAL_MARK.getMealTiming();
            case R.id.rbBeforeMeal:
                return GlucoseMealTiming.PRE.getMealTiming();
            case R.id.rdAfterMeal:
                return GlucoseMealTiming.POST.getMealTiming();
            default:
                return GlucoseMealTiming.NONE.getMealTiming();
        }
    }

    /**
     * Fills a new entry: chips cleared and made neither focusable nor clickable, so medications
     * come from the quick rows or the link, today's date and time, glucose_default_value in the
     * display unit, and no delete button.
     */
    private void setDefaultData() {
        spannableEditTextMedication.clear();
        spannableEditTextMedication.setFocusable(false);
        spannableEditTextMedication.setClickable(false);

        etMeasurementDate.setText(simpleDateFormat.format(today));

        // Time text and meridian suffix are set separately; timeFormat later joins them for
        // parsing.
        etMeasurementTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(today), getCurrentMeridianInTimeFormat(today));

        int mgdlValue = getResources().getInteger(R.integer.glucose_default_value);
        // strMgdl or strMmol is seeded so the converters have a value even if the dialog is never
        // opened.
        double sugarLevelMmomlL = mgdlValue / Constants.SUGARLEVELFACTOR;
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            strMgdl = String.valueOf(mgdlValue);
            etGlucoseValue.setText(String.valueOf(mgdlValue));
        } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
            strMmol = decimalFormatForOnePrecision.format(sugarLevelMmomlL);
            etGlucoseValue.setText(decimalFormatForOnePrecision.format(sugarLevelMmomlL));
        }
        rl_btn_delete.setVisibility(View.GONE);
    }

    /**
     * Sets unit suffixes for the glucose value and extras, and the meridian suffix of the current
     * time on the time field.
     */
    void setSuffix() {
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            etGlucoseValue.setSuffix(getResources().getString(R.string.Common_lbl_UnitMgdL));
        } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
            etGlucoseValue.setSuffix(getResources().getString(R.string.BloodGlucose_suffix_mmol));
        }
        etGlucoseValueHbA1c.setSuffix(getResources().getString(R.string.Common_lbl_SymbolPR));
        etGlucoseValueBreadUnit.setSuffix(getResources().getString(R.string.BloodGlucose_suffix_BU));
        etGlucoseValueInsulin.setSuffix(getResources().getString(R.string.BloodGlucose_suffix_IU));
        etGlucoseValueInsulinLong.setSuffix(getResources().getString(R.string.BloodGlucose_suffix_IU));
        etMeasurementTime.setSuffix(getCurrentMeridianInTimeFormat(new Date()));
    }

    /**
     * isUpdatedRecord with a positive id loads the stored record into the form, otherwise defaults
     * are filled. The quick-pick medication rows are filled in every case, even without a bundle.
     */
    private void fetchData() {
        if (bndArgs != null) {
            isUpdateRecord = bndArgs.getBoolean("isUpdatedRecord");
            bloodGlucoseMeasurementId = bndArgs.getInt("id");
            if (bndArgs.containsKey("isFromCategory"))
                isFromCategory = true;

            if (isUpdateRecord && bloodGlucoseMeasurementId > 0) {
                rl_btn_delete.setVisibility(View.VISIBLE);
                try {
                    // A ParseException escaping getData is only reported, leaving the form as far
                    // as it was filled.
                    getData();
                } catch (ParseException e) {
                    App.error("getData", e);
                }
            } else {
                setDefaultData();
            }
        }
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();
    }

    /**
     * Preloads the two-part basal picker from the field split at getSeparatorIndex, e.g. 2.5 gives
     * 2 and 5; a whole number gets a second part of common_bloodGlucose_min_value_0, and an empty
     * field starts at common_bloodGlucose_min_value_0 and common_bloodGlucose_min_value_1.
     */
    private void numberPickerBasal() {
        final String text = etGlucoseValueInsulinLong.getText().toString().trim();
        int pickerValueLeft = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
        int pickerValueRight = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
        if (text.length() != getResources().getInteger(R.integer.common_bloodGlucose_min_value_0)) {
            int dotIndex = getSeparatorIndex(text);
            if (dotIndex != -1) {
                pickerValueLeft = Integer.parseInt(text.substring(0, dotIndex));
                pickerValueRight = Integer.parseInt(text.substring(dotIndex + 1));
            } else {
                pickerValueLeft = Integer.parseInt(text);
                pickerValueRight = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
            }
        }
        showDoubleNumberPickerDialog(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0),
                getResources().getInteger(R.integer.bloodGlucose_max_range_BreadUnit_Insulin),
                getResources().getInteger(R.integer.common_bloodGlucose_min_value_0),
                getResources().getInteger(R.integer.bloodGlucose_max_range_2_BreadUnit_Insulin_hba1c), pickerValueLeft, pickerValueRight, etGlucoseValueInsulinLong, decimalFormatForOnePrecision
        );
    }

    /**
     * Same preloading and ranges as numberPickerBasal, for the insulin field.
     */
    private void numberPickerInsulin() {
        final String text = etGlucoseValueInsulin.getText().toString().trim();
        int pickerValueLeft = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
        int pickerValueRight = getResources().getInteger(R.integer.common_bloodGlucose_min_value_1);
        if (text.length() != getResources().getInteger(R.integer.common_bloodGlucose_min_value_0)) {
            int dotIndex = getSeparatorIndex(text);
            if (dotIndex != -1) {
                pickerValueLeft = Integer.parseInt(text.substring(0, dotIndex));
                pickerValueRight = Integer.parseInt(text.substring(dotIndex + 1));
            } else {
                pickerValueLeft = Integer.parseInt(text);
                pickerValueRight = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
            }
        }
        showDoubleNumberPickerDialog(getResources().getInteger(R.integer.common_bloodGlucose_min_value_0),
                getResources().getInteger(R.integer.bloodGlucose_max_range_BreadUnit_Insulin),
                getResources().getInteger(R.integer.common_bloodGlucose_min_value_0),
                getResources().getInteger(R.integer.bloodGlucose_max_range_2_BreadUnit_Insulin_hba1c), pickerValueLeft, pickerValueRight, etGlucoseValueInsulin, decimalFormatForOnePrecision
        );
    }

    /**
     * Bread units are whole numbers, so the field goes through parseInt; an empty field starts at
     * common_bloodGlucose_min_value_1.
     */
    private void numberPickerBreadUnit() {
        final String value = etGlucoseValueBreadUnit.getValueTrim();
        if (value.length() > getResources().getInteger(R.integer.common_bloodGlucose_min_value_0))
            showBreadUnitDialog(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1),
                    getResources().getInteger(R.integer.bloodGlucose_max_value_breadUnit), Integer.parseInt(value), etGlucoseValueBreadUnit);
        else
            showBreadUnitDialog(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1),
                    getResources().getInteger(R.integer.bloodGlucose_max_value_breadUnit),
                    getResources().getInteger(R.integer.common_bloodGlucose_min_value_1), etGlucoseValueBreadUnit);
    }

    /**
     * Single-picker dialog for an integer field: the start value is value when editing a record,
     * otherwise the field text, otherwise common_bloodGlucose_min_value_1 for the bread unit
     * field; Set writes the picked integer back.
     */
    private void showBreadUnitDialog(int min, int max, int value, final HMEditText edTxt) {
        final Dialog mDialog = new Dialog(activity, R.style.NumberPickerDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.number_picker_dialog);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button buttonSet = mDialog.findViewById(R.id.buttonSet);
        Button buttonCancel = mDialog.findViewById(R.id.buttonCancel);
        final NumberPicker nmber = mDialog.findViewById(R.id.number_picker);
        nmber.setMaxValue(max);
        nmber.setMinValue(min);
        // Stops the picker's inner text field from taking focus, so values come only from the
        // wheel.
        nmber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        nmber.setWrapSelectorWheel(false);

        if (isUpdateRecord) {
            nmber.setValue(value);
        } else if ((edTxt.getText() != null) && (!edTxt.getText().toString().equalsIgnoreCase(""))) {
            nmber.setValue(Integer.parseInt(edTxt.getText().toString()));
        } else if (edTxt.equals(etGlucoseValueBreadUnit)) {
            nmber.setValue(getResources().getInteger(R.integer.common_bloodGlucose_min_value_1));
        }
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edTxt.setText(String.valueOf(nmber.getValue()));
                dismiss(TAG, mDialog);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss(TAG, mDialog);
            }
        });
        show(TAG, mDialog);
    }

    /**
     * HbA1c starts from its own lower bound, bloodGlucose_min_value_hba1c, and splits at a dot
     * before trying a comma.
     */
    private void numberPickerHba1c() {
        final String currentValue = etGlucoseValueHbA1c.getValue().trim();
        int leftValue = getResources().getInteger(R.integer.bloodGlucose_min_value_hba1c);
        int rightValue = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
        if (currentValue.length() != getResources().getInteger(R.integer.common_bloodGlucose_min_value_0)) {
            int dotIndex = currentValue.contains(".") ? currentValue.indexOf(".") : currentValue.contains(",") ? currentValue.indexOf(",") : -1;
            if (dotIndex != -1) {
                leftValue = Integer.parseInt(currentValue.substring(0, dotIndex));
                rightValue = Integer.parseInt(currentValue.substring(dotIndex + 1));
            } else {
                leftValue = Integer.parseInt(currentValue);
                rightValue = getResources().getInteger(R.integer.common_bloodGlucose_min_value_0);
            }
        }
        showDoubleNumberPickerDialog(getResources().getInteger(R.integer.bloodGlucose_min_value_hba1c),
                getResources().getInteger(R.integer.bloodGlucose_max_value_hba1c),
                getResources().getInteger(R.integer.common_bloodGlucose_min_value_0),
                getResources().getInteger(R.integer.bloodGlucose_max_range_2_BreadUnit_Insulin_hba1c), leftValue, rightValue, etGlucoseValueHbA1c, decimalFormatForOnePrecision
        );
    }

    /**
     * Adds the tapped quick-pick row's medication id and name as a chip; errors from the chip
     * field are only reported.
     */
    private void updateMedicationEditText(HMTextView tvMedicationOne) {
        try {
            spannableEditTextMedication.addTxtValues(tvMedicationOne.getIdForText(), tvMedicationOne.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            App.error(TAG, "updateMedicationEditText", e);
        }
    }

    /**
     * Shows the edited record's stored medications as chips, or an empty field when there are
     * none.
     */
    private void updateSelectedMedication() {
        if (medications != null && medications.size() > 0) {
            spannableEditTextMedication.clear();
            for (Medication medication : medications)
                spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
            spannableEditTextMedication.format();
        } else
            spannableEditTextMedication.setText("");
    }

    /**
     * Medications the user takes, from getMedicationTakenRef; only the first three feed the
     * quick-pick rows.
     */
    private ArrayList<Medication> medicationTakenRef;

    /**
     * Each row is shown only if the list has an entry at its position, and every row is hidden
     * when the list is null or empty.
     */
    private void setOtherMedicationList() {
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
     * Asks for confirmation; Yes starts the task with false, which deletes and reports isDelete to
     * the listener, while No only closes the prompt.
     */
    private void deleteRecord() {
        App.showDialogNotification(true, activity, getString(R.string.Input_lbl_AlertDeleteMeasurement), getString(R.string.Input_lbl_AlertConfirmMsg), getString(R.string.Common_btn_Yes), false, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savedDataAsyncTask = new SavedDataAsyncTask();
                        savedDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                        Constants.isGlucoseGraphNeedToUpdate = true;
                        Constants.UPDATE_GLUCOSE_GUAGE = true;
                        Constants.isGlucoseRecordAddedOrUpdated = true;
                    }
                }, getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss(TAG, dialog);
                    }
                }, false);
    }

    /**
     * @Des Method will fetch detail data from selected glucose measurement table row and display on the screen.
     */
    private void getData() throws ParseException {
        // Loads the stored row and its linked medications into the form. MeasurementDate and
        // MeasurementTime are parsed with DATE_FORMAT_YYYYMMDD_HHMMSS; the date is shown with the
        // date-only simpleDateFormat and the time kept in calSavedMeasurementTime for
        // updateRecord.
        Date measurementDate = new Date();
        final ArrayList<GlucoseMeasurements> glucoseMeasurementsList = glucoseDataHelper.getSelectedGlucoseMeasurement(bloodGlucoseMeasurementId);
        if (glucoseMeasurementsList != null && glucoseMeasurementsList.size() > 0) {
            final GlucoseMeasurements glucoseMeasurements = glucoseMeasurementsList.get(0);
            medications = medicationDataHelper.getMedicationData("GlucoseMeasurementId", bloodGlucoseMeasurementId);
            updateSelectedMedication();
            try {
                glucoseMeasurementDate = glucoseMeasurements.getMeasurementDate();
                measurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(glucoseMeasurementDate);
                glucoseMeasurementDate = simpleDateFormat.format(measurementDate);
                glucoseMeasurementTime = glucoseMeasurements.getMeasurementTime();
                // measurementDate now holds the full stored time and is reused below for the time
                // field.
                measurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(glucoseMeasurementTime);
                calSavedMeasurementTime = App.getCalendar();
                calSavedMeasurementTime.setTime(measurementDate);
                glucoseMeasurementTime = simpleTimeFormat.format(measurementDate);
            } catch (ParseException e) {
                log.error(TAG, "getExistingMeasurementDetails()", e);
                App.error("getExistingMeasurementDetails() - ", e);
            }

            // strMgdl holds the rounded whole mg/dL and strMmol the formatted mmol, seeding the
            // converters and the dialog.
            strMgdl = String.valueOf(Math.round(glucoseMeasurements.getSugarLevelMgDL()));
            strMmol = decimalFormatForOnePrecision.format(glucoseMeasurements.getSugarLevelMMOLL());

            etGlucoseValue.setText(Utilities.getLocalizedTextForGlucoseSugarLevel(activity, Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? glucoseMeasurements.getSugarLevelMgDL() : glucoseMeasurements.getSugarLevelMMOLL(), Constants.DisplayUnit));
            // Display glucose eating time marking information to users
            if (GlucoseMealTiming.GENERAL_MARK.getMealTiming() == glucoseMeasurements.getMarking()) {
                rbGenMeasurement.setChecked(true);
            } else if (GlucoseMealTiming.PRE.getMealTiming() == glucoseMeasurements.getMarking()) {
                rbBeforeMeal.setChecked(true);
            } else if (GlucoseMealTiming.POST.getMealTiming() == glucoseMeasurements.getMarking()) {
                rbAfterMeal.setChecked(true);
            } else {
                rbNoLabel.setChecked(true);
            }

            etMeasurementDate.setText(glucoseMeasurementDate);
            etMeasurementTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(measurementDate), getCurrentMeridianInTimeFormat(measurementDate));
            etComment.setText(glucoseMeasurements.getComment());
            // Extras equal to common_bloodGlucose_min_value_0 are shown empty, and empty fields
            // are not written back on save; bread units are cast to int to suit the integer
            // picker.
            etGlucoseValueHbA1c.setText(String.valueOf(glucoseMeasurements.gethBA1c() == getResources().getInteger(R.integer.common_bloodGlucose_min_value_0) ? "" : decimalFormat.format(glucoseMeasurements.gethBA1c())));
            etGlucoseValueBreadUnit.setText(String.valueOf(glucoseMeasurements.getBreadUnits() == getResources().getInteger(R.integer.common_bloodGlucose_min_value_0) ? "" : (int) glucoseMeasurements.getBreadUnits()));
            etGlucoseValueInsulin.setText(String.valueOf(glucoseMeasurements.getInsulin() == getResources().getInteger(R.integer.common_bloodGlucose_min_value_0) ? "" : decimalFormat.format(glucoseMeasurements.getInsulin())));
            etGlucoseValueInsulinLong.setText(String.valueOf(glucoseMeasurements.getInsulinLong() == getResources().getInteger(R.integer.common_bloodGlucose_min_value_0) ? "" : decimalFormat.format(glucoseMeasurements.getInsulinLong())));

            // The value is editable only for manual entries (DeviceId not above 0) whose stored
            // value lies in the picker range; in mmol the bounds are 1.1 and
            // bloodGlucose_mgdl_maxValue. A disabled field also keeps updateRecord from writing
            // the sugar levels.
            boolean isEdittable = (glucoseMeasurements.getDeviceId() > 0) ? false : true;
            etGlucoseValue.setEnabled(isEdittable);
            if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                if ((Math.round(glucoseMeasurements.getSugarLevelMgDL())) < getResources().getInteger(R.integer.numberPicker_mgdl_minValue_20) ||
                        (Math.round(glucoseMeasurements.getSugarLevelMgDL())) > getResources().getInteger(R.integer.numberPicker_mgdl_maxValue_630)) {
                    etGlucoseValue.setEnabled(false);
                }
            } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                if (((glucoseMeasurements.getSugarLevelMMOLL()) < 1.1) || ((glucoseMeasurements.getSugarLevelMMOLL()) > getResources().getInteger(R.integer.bloodGlucose_mgdl_maxValue))) {
                    etGlucoseValue.setEnabled(false);
                }
            }
        }
    }

    /**
     * it will update the cockpit screen
     */
    private void updateCockpitDeviceCategory() {
        // Refreshes the cockpit's blood glucose entry, then its stored category configuration; a
        // SQLite failure in the second step is only logged.
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit(), true);
        // It will update preference for newly added device class category
        try {
            CockpitFragment.updateOrInsertDeviceClassCategory(new DeviceClassConfigurationDataHelper(activity), new Gson());
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitDeviceCategory", e);
            log.error("updateCockpitDeviceCategory", e);
        }
    }

    @Override
    public void onDestroyView() {
        // The last task goes to destroyAsync before the view is torn down, since its onPostExecute
        // touches views and the activity.
        destroyAsync(savedDataAsyncTask);
        super.onDestroyView();
    }

    /**
     * Callback for the opener: isSave is true on every call made here, isInsert marks a new record
     * and isDelete a deletion; the measurement carries times, marking, ids, medications and, when
     * parsing succeeds on a save, both sugar levels.
     */
    public interface InputBloodGlucoseUpdateInterface {
        void isSave(final boolean isSave, final boolean isInsert, final boolean isDelete, final BGMeasurement glucoseMeasurements);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the chips so onResume can restore them after another fragment has been on top.
        updateMedicationRefForResume();
    }

    /**
     * Copies chip names and integer ids by index into a new medicationsRef list.
     */
    private void updateMedicationRefForResume() {
        medicationsRef = new ArrayList<>();
        for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
            final Medication medication = new Medication();
            medication.setMedicationName(spannableEditTextMedication.txtValues.get(i));
            medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
            medicationsRef.add(medication);
        }
    }
}
