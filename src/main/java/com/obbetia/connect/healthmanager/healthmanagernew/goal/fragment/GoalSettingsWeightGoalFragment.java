/*
 * Lets the user turn a target-weight goal for the DiagnosticScaleClass device class on or off,
 * pick the goal weight, store it as a goal-settings record and write it to connected scales.
 * loadData starts FetchGoalSettingsAsyncTask, which fills the switch, the weight field and
 * sourceForUpdatedSource from the latest stored goal. The weight field opens a two-wheel picker.
 * The next button runs InsertUpdateWeightGoalDataAsyncTask, whose background step calls
 * insertUpdateRecords; that method fills jsonObjectGoal through setGoalValue and may close the
 * previous record. The result then decides in openNextFrg whether a callback, a supplied next
 * fragment, a confirmation screen or the goal overview follows, and every unit choice depends on
 * Constants.METRIC_FORMAT.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click listener for the weight field, the next button, the switch and the
 * activity's toolbar icons, and as the switch's checked-change listener.
 */
public class GoalSettingsWeightGoalFragment extends HMBaseViewBindingFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Also the key checked by isCurrentFragment and the tag passed with dialogs to show and
     * dismiss.
     */
    private static final String TAG = "GoalSettingsWeightGoalFragment";
    private final Logger log = LoggerFactory.getLogger(GoalSettingsWeightGoalFragment.class);

    /**
     * Set in initVariables; toolbar views, navigation and scale writes all go through it, so it is
     * usable only after that call.
     */
    private HMBaseViewBindingActivity activity;
    private HMSwitchButton sbActiveTarget;
    private CircleImageView ivWeightIcon;
    private HMTextView tvWeight, tvDesiredWeight;
    private HMEditText etWeight;
    private HMButton btnNextWeight;

    /**
     * Scale the goal is set for; it is null when the fragment is built through the first two
     * factories, which makes isBF950GoalCheck false.
     */
    private Device device;

    private GoalSettingsDataHelper goalSettingsDatahelper;
    private GewichtDataHelper gewichtDataHelper;

    /**
     * Fragment pushed after a successful save when no goalInterface is set; null lets openNextFrg
     * choose the confirmation or overview screen.
     */
    private HMBaseViewBindingFragment frgNext;
    private String backString;

    protected ProgressDialog progressDialog;
    /**
     * When set, it receives onSave instead of any navigation; only the last factory sets it.
     */
    private GoalSettingsWeightGoalFragmentInterface goalInterface;

    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    private InsertUpdateWeightGoalDataAsyncTask insertUpdateWeightGoalDataAsyncTask;
    /**
     * Source of the latest stored goal, set by FetchGoalSettingsAsyncTask; when nothing was found
     * it is filled with the new source on the first save, so getUpdatedSource never receives an
     * empty value.
     */
    private String sourceForUpdatedSource;
    private String separator;
    private String weightValue, strWeightKG;
    /**
     * Holds WeightKG and WeightPound as parsed numbers; setGoalValue writes it and its text
     * becomes the record's Goal column.
     */
    private JSONObject jsonObjectGoal;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    private int insertOrUpdateDataCount;
    /**
     * Row id returned by insertGoalSettingsRecord; it is read only inside insertUpdateRecords.
     */
    private int insertedRecordId;
    /**
     * Passed to goalInterface.onSave; it carries GoalWeight only after the BF950 path of
     * insertUpdateRecords has run.
     */
    private Bundle bundle;
    /**
     * Makes setGoalValue also copy the goal JSON into bundle; insertUpdateRecords clears it before
     * the normal save and sets it just before the BF950 call.
     */
    private boolean isFromDeviceBF950;

    /**
     * Plain instance with no next fragment, device or callback, so a save ends on the confirmation
     * or overview screen.
     */
    public static GoalSettingsWeightGoalFragment getInstance() {
        GoalSettingsWeightGoalFragment fragment = new GoalSettingsWeightGoalFragment();
        fragment.frgNext = null;
        fragment.backString = "";
        return fragment;
    }

    public static GoalSettingsWeightGoalFragment getInstance(HMBaseViewBindingFragment nextFrg, String backString) {
        return getInstance(nextFrg, backString, null);
    }

    /**
     * The two-argument overload delegates here with a null device.
     */
    public static GoalSettingsWeightGoalFragment getInstance(HMBaseViewBindingFragment nextFrg, String backString, Device device) {
        GoalSettingsWeightGoalFragment fragment = new GoalSettingsWeightGoalFragment();
        fragment.frgNext = nextFrg;
        fragment.backString = backString;
        fragment.device = device;
        return fragment;
    }

    /**
     * Callback variant: frgNext stays null and goalInterface is set, so openNextFrg always hands
     * control to goalInterface.onSave.
     */
    public static GoalSettingsWeightGoalFragment getInstance(GoalSettingsWeightGoalFragmentInterface goalInterface, String backString, Device device) {
        GoalSettingsWeightGoalFragment fragment = new GoalSettingsWeightGoalFragment();
        fragment.frgNext = null;
        fragment.goalInterface = goalInterface;
        fragment.backString = backString;
        fragment.device = device;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_settings_weight_goal, container, false);
    }

    @Override
    public void initVariables() {
        // The cast requires the host to be an HMBaseViewBindingActivity; any other host throws
        // ClassCastException here.
        activity = (HMBaseViewBindingActivity) getActivity();
        gewichtDataHelper = new GewichtDataHelper(activity);
        progressDialog = new ProgressDialog(activity);
        goalSettingsDatahelper = new GoalSettingsDataHelper(activity);
        separator = getResources().getString(R.string.Common_lbl_separator);
        // One JSON object is reused across saves; setGoalValue overwrites both keys each time.
        jsonObjectGoal = new JSONObject();
        isFromDeviceBF950 = false;
        bundle = new Bundle();
    }

    @Override
    public void initViews(View view) {
        sbActiveTarget = (HMSwitchButton) view.findViewById(R.id.sbActivateTargetWeightGoal);
        ivWeightIcon = (CircleImageView) view.findViewById(R.id.ciWeight);
        tvWeight = (HMTextView) view.findViewById(R.id.tvWeight);
        tvDesiredWeight = (HMTextView) view.findViewById(R.id.tvDesiredWeight);
        etWeight = (HMEditText) view.findViewById(R.id.etGoalWeight);
        btnNextWeight = (HMButton) view.findViewById(R.id.btnNextWeight);
    }

    @Override
    public void postInitViews() {
        // The switch starts on; FetchGoalSettingsAsyncTask may turn it off once a stored goal is
        // read.
        sbActiveTarget.setChecked(true);
        // Suggested goal from the stored height. For metric it is squared centimetres times 21.5
        // divided by 10000, e.g. 180 cm gives 32400 * 21.5 / 10000 = 69.66 before formatting. The
        // imperial value converts feet to inches with a resource factor, adds the inches and
        // applies the same 21.5 with another resource divisor. Only the value for the current unit
        // system is shown.
        if (Constants.HeightCM >= 0 && Constants.HeightInch >= 0) {
            float weightTargetCm = (float) (Constants.HeightCM * Constants.HeightCM * 21.5 / 10000d);
            float tmpHeightInch = (Constants.HeightFeet * Float.parseFloat(activity.getString(R.string.InputWeight_BMIFactorHeightFeet))) + Constants.HeightInch;
            float weightTargetInch = (float) (tmpHeightInch * tmpHeightInch * 21.5 / Float.parseFloat(activity.getString(R.string.InputWeight_BMIFactorbmi)));
            etWeight.setText(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? decimalFormatForOnePrecision.format(weightTargetCm) :
                    decimalFormatForOnePrecision.format(weightTargetInch));
        }
        // The suffix follows the same unit choice, so the picker ranges in showWeightDialog and
        // the conversion in setGoalValue match what is shown.
        etWeight.setSuffix(Constants.METRIC_FORMAT.equals(Constants.METRIC) ?
                getResources().getString(R.string.Common_lbl_UnitKg) : getResources().getString(R.string.Common_lbl_UnitLb));
    }

    @Override
    public void addListeners() {
        sbActiveTarget.setOnCheckedChangeListener(this);
        etWeight.setOnClickListener(this);
        btnNextWeight.setOnClickListener(this);
        // Toolbar icons belong to the activity, so onClick acts on them only while
        // isCurrentFragment(TAG) holds.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // wait behind other AsyncTasks.
        fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // Both tasks touch views in onPostExecute, so they are passed to destroyAsync before super
        // tears the view down; the insert task is still null if the next button was never pressed.
        destroyAsync(fetchGoalSettingsAsyncTask, insertUpdateWeightGoalDataAsyncTask);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etGoalWeight:
                showWeightDialog();
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(TAG)) {
                    activity.pushFrg(activity, WebViewFragment.
                            getInstance(activity, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue()), null, TAG, true);
                }
                break;
            case R.id.btnNextWeight:
                // true becomes params[0]; doInBackground writes records only when it is true, and
                // onPostExecute navigates only then.
                insertUpdateWeightGoalDataAsyncTask = new InsertUpdateWeightGoalDataAsyncTask();
                insertUpdateWeightGoalDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                break;
            // Same state update as onCheckedChanged; the switch's checked state, not the click
            // itself, decides the look.
            case R.id.sbActivateTargetWeightGoal:
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                break;
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The checked state greys the labels and gives the value the header color; the unchecked state
     * paints all three with one disable color, and disabling the field stops it from opening the
     * picker.
     */
    private void setSwitchActiveTargetState(boolean checkState) {
        ivWeightIcon.setImageResource(checkState ? R.drawable.ico_weight : R.drawable.ico_weight_unchecked);
        etWeight.setEnabled(checkState);
        if (checkState) {
            tvWeight.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            tvDesiredWeight.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            etWeight.setTextColor(getResources().getColor(R.color.settings_font_header));
        } else {
            setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
        }
    }

    private void setViewEnableDisable(int color) {
        tvWeight.setTextColor(color);
        tvDesiredWeight.setTextColor(color);
        etWeight.setTextColor(color);
    }

    /**
     * Splits the shown weight at the first '.' or ',' into whole and decimal parts for the two
     * wheels, e.g. "72.5" gives 72 and 5 and "72.50" gives 72 and 50. The field must hold digits
     * on each side of the separator, or Integer.parseInt throws NumberFormatException. The wheel
     * limits come from integer resources for kilograms or pounds, and both unit systems share one
     * decimal range.
     */
    private void showWeightDialog() {
        String value = etWeight.getText().toString();
        int number = 0, decimalpart = 0;

        if (value.contains(".")) {
            int index = value.indexOf(".");
            number = Integer.parseInt(value.substring(0, index));

            decimalpart = Integer.parseInt(value.substring(index + 1));
        } else if (value.contains(",")) {
            int index = value.indexOf(",");
            number = Integer.parseInt(value.substring(0, index));

            decimalpart = Integer.parseInt(value.substring(index + 1));
        } else {
            number = Integer.parseInt(value);
            decimalpart = 0;
        }

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            // Kilogram picker limits
            int MIN_NUMBER = getResources().getInteger(R.integer.numberPicker_minimumValueKG);
            int MAX_NUMBER = getResources().getInteger(R.integer.numberPicker_maximumValueKG);
            int decimal_picker_minimumValueKG = getResources().getInteger(R.integer.decimalPicker_minimumValue);
            int decimal_picker_maximumValueKG = getResources().getInteger(R.integer.decimalPicker_maximumValue);
            showDoubleNumberPickerDialog(MIN_NUMBER, MAX_NUMBER, decimal_picker_minimumValueKG, decimal_picker_maximumValueKG, number, decimalpart, etWeight, decimalFormatForOnePrecision);
        } else {

            // Pound picker limits
            int MIN_NUMBER = getResources().getInteger(R.integer.numberPicker_minimumValuePound);
            int MAX_NUMBER = getResources().getInteger(R.integer.numberPicker_maximumValuePound);
            int decimal_picker_minimumValuePound = getResources().getInteger(R.integer.decimalPicker_minimumValue);
            int decimal_picker_maximumValuePound = getResources().getInteger(R.integer.decimalPicker_maximumValue);
            showDoubleNumberPickerDialog(MIN_NUMBER, MAX_NUMBER, decimal_picker_minimumValuePound, decimal_picker_maximumValuePound, number, decimalpart, etWeight, decimalFormatForOnePrecision);
        }
    }

    /**
     * Builds a two-wheel picker dialog with whole units on the left and the fraction on the right,
     * neither wheel wrapping. Set joins the two values as "left.right" and formats the parsed
     * number into edTxt; for example 72 and 5 give "72.5", parsed to 72.5. Cancel closes the
     * dialog without touching the field.
     */
    public void showDialog(int minValue, int maxValue, int minValue_right, int maxValue_right, int current_value, int current_value_right, final EditText edTxt) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final HMButton button_save = (HMButton) dialog.findViewById(R.id.buttonSet);
        final HMButton button_cancel = (HMButton) dialog.findViewById(R.id.buttonCancel);
        final NumberPicker numberPickerLeft = (NumberPicker) dialog.findViewById(R.id.number_picker);
        final NumberPicker numberPickerRight = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

        //LEFT
        numberPickerLeft.setMaxValue(maxValue);
        numberPickerLeft.setMinValue(minValue);
        numberPickerLeft.setWrapSelectorWheel(false);
        // With wrapping off, NumberPicker clamps an out-of-range start value into [min, max].
        numberPickerLeft.setValue(current_value);
        //RIGHT
        numberPickerRight.setMaxValue(maxValue_right);
        numberPickerRight.setMinValue(minValue_right);
        numberPickerRight.setWrapSelectorWheel(false);
        numberPickerRight.setValue(current_value_right);

        button_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String left = String.valueOf(numberPickerLeft.getValue());
                String right = String.valueOf(numberPickerRight.getValue());
                edTxt.setText(Constants.METRIC_FORMAT.equals(Constants.METRIC) ?
                        GoalSettingsWeightGoalFragment.this.decimalFormatForOnePrecision.format(Double.parseDouble(left + "." + right)) :
                        GoalSettingsWeightGoalFragment.this.decimalFormatForOnePrecision.format(Double.parseDouble(left + "." + right)));
                dismiss(TAG, dialog);
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);
    }

    /**
     * Reads the field and stores the goal in both units, converting at 2.2046 pounds per kilogram
     * and rounding through decimalFormatForOnePrecision before parsing back. For example 70 kg
     * stores WeightKG 70 and WeightPound from 154.322 after formatting. A parse or JSON failure is
     * logged and leaves the earlier keys in place.
     */
    private void setGoalValue() {
        String weight = etWeight.getValue();
        try {
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                jsonObjectGoal.put("WeightKG", decimalFormatForOnePrecision.parse(weight));
                weight = decimalFormatForOnePrecision.format(decimalFormatForOnePrecision.parse(weight).floatValue() * 2.2046f);
                jsonObjectGoal.put("WeightPound", decimalFormatForOnePrecision.parse(weight));
            } else {
                jsonObjectGoal.put("WeightPound", decimalFormatForOnePrecision.parse(weight));
                weight = decimalFormatForOnePrecision.format(decimalFormatForOnePrecision.parse(weight).floatValue() / 2.2046f);
                jsonObjectGoal.put("WeightKG", decimalFormatForOnePrecision.parse(weight));
            }
        } catch (JSONException e) {
            log.error(TAG, "insertRecords_JsonArray", e);
            App.error("insertRecords_JsonArray", e);
        } catch (ParseException e) {
            App.error(TAG, "setGoalValue", e);
        }
        // Only the BF950 pass of insertUpdateRecords sets this flag, so only then does the goal
        // reach the bundle handed to onSave.
        if (isFromDeviceBF950) {
            bundle.putString("GoalWeight", String.valueOf(jsonObjectGoal));
        }
    }

    /**
     * Returns a positive count or row id when a change was stored, and 0 on the BF950 path or
     * after any exception; onPostExecute picks the navigation from that value.
     */
    private int insertUpdateRecords() {
        try {
            // New source text: app type and version, device id, "GOS" and a record number derived
            // from the current maximum.
            String sourceNew = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + Utilities.getRecordNumber(goalSettingsDatahelper.getGoalSettingsMaxValue());
            // When no record was fetched, the new source itself is the base passed to
            // getUpdatedSource.
            if (TextUtils.isEmpty(sourceForUpdatedSource)) {
                sourceForUpdatedSource = sourceNew;
            }

            // Switch off: no new goal is inserted; the last goal record is updated instead and
            // that helper's result is returned directly.
            if (!sbActiveTarget.isChecked()) {
                return goalSettingsDatahelper.updateLastGoalSettingRecord(false, new Date(), sourceNew, goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), null, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
            }

            ContentValues values = new ContentValues();
            // Reset so that this first setGoalValue call fills only jsonObjectGoal and not the
            // bundle.
            isFromDeviceBF950 = false;
            setGoalValue();
            Date nowDate = new Date();
            // Created, start and global times all come from one Date so they agree.
            String createdDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(nowDate);
            values.put("StartDate", Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(nowDate));
            values.put("CreatedDate", createdDate);

            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(nowDate);
            values.put("GlobalTime", globalTime);

            values.put("UserId", Constants.USER_ID);

            values.put("DeviceClass", Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
            values.put("Source", sourceNew);
            values.put("Goal", String.valueOf(jsonObjectGoal));
            values.put("Status", Enumeration.GoalStatus.Set.getStatus());
            // For a matching BF950 profile nothing is inserted; the goal goes into the bundle
            // instead and 0 is returned, which makes onPostExecute call openNextFrg(false).
            if (!isBF950GoalCheck()) {
                insertedRecordId = goalSettingsDatahelper.insertGoalSettingsRecord(values);

                // Scales are written only after a successful insert whose goal holds a WeightKG
                // value.
                if (insertedRecordId > 0 && jsonObjectGoal != null && !TextUtils.isEmpty(jsonObjectGoal.getString("WeightKG"))) {
                    HMSharedPreferences sharedPref = new HMSharedPreferences(activity,
                            "ConnectionPreferences");

                    // Each scale gets the goal only if its service reports a connection and its
                    // stored connection flag is set. The weight is truncated to whole kilograms,
                    // e.g. 69.7 becomes 69, and several scales can be written in one save.
                    if (BF1000ScaleService.isConnected && sharedPref.getBoolean(
                            "ConnectionStatusBF1000", false)) {
                        log.debug(TAG + " TargetWeight write for BF1000 , Weight" + (int) Float.parseFloat(jsonObjectGoal.getString("WeightKG")));
                        activity.writeTargetWeight(activity, (int) Float
                                .parseFloat(jsonObjectGoal
                                        .getString("WeightKG")), "BF1000");
                    }

                    if (BF950ScaleService.isConnected && sharedPref.getBoolean(
                            "ConnectionStatusBF950", false)) {
                        log.debug(TAG + " TargetWeight write for BF950 , Weight" + (int) Float.parseFloat(jsonObjectGoal.getString("WeightKG")));
                        activity.writeTargetWeight(activity, (int) Float
                                .parseFloat(jsonObjectGoal
                                        .getString("WeightKG")), "BF950");
                    }

                    if (BF105ScaleService.isConnected && sharedPref.getBoolean(
                            "ConnectionStatusBF105", false)) {
                        log.debug(TAG + " TargetWeight write for BF105 , Weight" + (int) Float.parseFloat(jsonObjectGoal.getString("WeightKG")));
                        activity.writeTargetWeight(activity, (int) Float
                                .parseFloat(jsonObjectGoal
                                        .getString("WeightKG")), "BF105");
                    }
                }

                // Row ids above 1 also run updateLastGoalSettingRecord with the new start and
                // global time; row id 1 skips it.
                if (insertedRecordId > 1) {
                    goalSettingsDatahelper.updateLastGoalSettingRecord(true, nowDate, sourceNew, goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), globalTime, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
                }
                return insertedRecordId;
            } else {
                // The flag must be true before this second setGoalValue call, or the goal never
                // lands in bundle.
                isFromDeviceBF950 = true;
                setGoalValue();
            }
        } catch (Exception e) {
            log.error(TAG, "insertUpdateRecords", e);
            App.error("insertUpdateRecords ", e);
        }
        return 0;
    }

    /**
     * True only for a non-null device named BF950 in any letter case, the female gender constant
     * and Utilities.getAge() above 2; getDeviceName must not return null here.
     */
    private boolean isBF950GoalCheck() {
        if (device != null && device.getDeviceName().equalsIgnoreCase("BF950") && Constants.Gender == Enumeration.Gender.Female.getGender() && Utilities.getAge() > 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets EndDate one second before newStartDate, e.g. a start of 10:00:00 gives an end of
     * 09:59:59, together with the update time and source, then records history when rows changed.
     * A count of 0 is returned as 1 and -1 as 0; positive counts pass through unchanged.
     */
    private int updateLastGoalSettingRecord(boolean shouldInsert, Date newStartDate, String source, String updatedSource) {
        int updatedRecords = 0;

        Calendar cal = Calendar.getInstance();
        cal.setTime(newStartDate);
        cal.add(Calendar.SECOND, -1);
        String str = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(cal.getTime());

        ContentValues values = new ContentValues();
        values.clear();
        values.put("EndDate", str);
        Date nowDate = new Date();
        values.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(nowDate));
        values.put("UpdatedSource", source);
        updatedRecords = goalSettingsDatahelper.updateGoalSettingRecord(values, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue(), shouldInsert, updatedSource);
        if (updatedRecords > 0) {
            goalSettingsDatahelper.manageHistory(updatedRecords);
        }
        return updatedRecords <= 0 ? updatedRecords + 1 : updatedRecords;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
    }

    /**
     * Chooses the next step in priority order: the callback, then the supplied next fragment, then
     * the confirmation screen when the goal is on, or the goal overview when it is off. isTrue
     * reaches only the callback.
     */
    private void openNextFrg(final boolean isTrue) {
        if (goalInterface != null) {
            goalInterface.onSave(isTrue, bundle);
        } else if (frgNext != null) {
            // frgNext is pushed with its own arguments and its simple class name as tag.
            activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, 1);
        } else if (sbActiveTarget.isChecked()) {
            Constants.IS_NEW_TASK = true;
            activity.pushFrg(activity, GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.DiagnosticScaleClass), null, GoalConfirmationFragment.TAG, true);
        } else {
            // The cast requires the host to be a DashboardActivity.
            activity.openFragmentJustAfterCockpit((DashboardActivity) activity, GoalOverviewFragment.getInstance(), null);
        }
    }

    /**
     * Runs the save off the main thread behind a non-cancelable wait dialog, then picks the
     * navigation from the stored count.
     */
    private class InsertUpdateWeightGoalDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // display a progress dialog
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
            // A false parameter skips the save, and onPostExecute then only closes the dialog.
            if (params[0]) {
                insertOrUpdateDataCount = insertUpdateRecords();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            if (result) {
                // On a stored change, sets the default-weight flag and resets
                // isKeepWeightDialogShown before moving on with true.
                if (insertOrUpdateDataCount > 0) {
                    new HMSharedPreferences(activity).setFirstTimeGoalDefaultWeight(true);
                    new HMSharedPreferences(activity).putBoolean("isKeepWeightDialogShown", false);
                    openNextFrg(true);
                } else if (isBF950GoalCheck()) {
                    openNextFrg(false);
                }
            }
        }
    }

    /**
     * Loads the latest goal for the scale device class in the background and fills the form on the
     * main thread; when none exists nothing changes.
     */
    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {
        @Override
        protected GoalSettings doInBackground(Void... params) {
            return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
        }

        @Override
        protected void onPostExecute(GoalSettings objData) {
            if (objData != null) {
                sourceForUpdatedSource = objData.getSource();
                // The switch is on only when the record has no EndDate and status 1.
                sbActiveTarget.setChecked(TextUtils.isEmpty(objData.getEndDate()) && objData.getStatus() > 0 && objData.getStatus() == 1);
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                //Set the goal weight to the EditText
                if (!TextUtils.isEmpty(objData.getGoal()) && objData.getGoal().length() > 5) {
                    try {
                        JSONObject json = new JSONObject(objData.getGoal());
                        etWeight.setText(decimalFormatForOnePrecision.format(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? Float.parseFloat(json.getString("WeightKG")) : Float.parseFloat(json.getString("WeightPound"))));
                    } catch (Exception e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);
                    }
                }
            }
        }
    }

    /**
     * Callback for hosts that handle the save result themselves: isUpdated is true after a stored
     * change and false on the BF950 path, where bundle carries GoalWeight.
     */
    public interface GoalSettingsWeightGoalFragmentInterface {
        void onSave(boolean isUpdated, Bundle bundle);
    }
}
