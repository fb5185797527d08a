/*
 * Shows and saves a body-temperature target range (minimum and maximum) with an on/off switch, in
 * the unit named by Constants.TEMPERATURE_FORMAT. loadData starts FetchGoalSettingsAsyncTask,
 * which reads the stored temperature goal off the main thread and fills the switch and both
 * fields, replacing the defaults from defaultData. Tapping a field opens a two-wheel picker whose
 * listeners clamp the value to the allowed range. The Next button validates min against max, then
 * UpdateTemperatureDataAsyncTask saves the goal in a background thread and navigates on success.
 * The two tasks share state through sourceForUpdatedSource, which the fetch sets and the save
 * reads, and insertOrUpdateDataCount, which the save sets in the background and reads on the main
 * thread.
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
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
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

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Temperature Goal setting screen.
 */

public class GoalSettingsTemperatureFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Used as the fragment tag for isCurrentFragment checks, as the back-stack name in pushFrg and
     * as the key for showing and dismissing the progress dialog.
     */
    public static final String TAG = "GoalSettingsTemperatureFragment";
    private final Logger log = LoggerFactory.getLogger(GoalSettingsTemperatureFragment.class);
    private HMSwitchButton sbActiveTarget;
    private CircleImageView ivGlucoseIcon;
    private HMTextView tvTemperatureMin;
    private HMTextView tvTemperatureMax;
    private HMTextView tvDesiredTimeFrame;
    private HMEditText etTemperatureMin;
    private HMEditText etTemperatureMax;
    private HMButton btnNextTemperature;
    /**
     * Both task references are kept so onDestroyView can pass them to destroyAsync before the
     * views their onPostExecute methods touch are gone.
     */
    private UpdateTemperatureDataAsyncTask updateTemperatureDataAsyncTask;
    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    private HMBaseViewBindingActivity activity;
    /**
     * When set, a successful save pushes this fragment instead of the confirmation or overview
     * screen.
     */
    private HMBaseViewBindingFragment frgNext;
    private String backString;

    private String[] measurementUnit;
    private boolean isUpdateRecord;
    private TemperatureDataHelper temperatureDataHelper;
    private GoalSettingsDataHelper goalSettingsDatahelper;
    /**
     * Row id returned by the goal insert; it also becomes the success count returned by
     * insertUpdateRecords when the switch is on.
     */
    private int insertedRecordId;
    /**
     * Written on the background thread by insertUpdateRecords and read in onPostExecute; zero
     * means nothing was saved, including after an exception.
     */
    private int insertOrUpdateDataCount;
    /**
     * Source of the goal loaded by the fetch task; if none was loaded, insertUpdateRecords falls
     * back to the newly built source string before passing it to getUpdatedSource.
     */
    private String sourceForUpdatedSource;

    /**
     * Wheels of the currently open picker dialog, captured in showTemperatureDialog; both stay
     * null until a dialog has been shown, which is why the change listeners check them.
     */
    NumberPicker decimalPicker;
    NumberPicker numberPicker;

    /**
     * Create the fragment
     */
    public static GoalSettingsTemperatureFragment getInstance() {
        // No follow-up fragment, so after a save the flow goes to the confirmation or overview
        // screen depending on the switch.
        GoalSettingsTemperatureFragment fragment = new GoalSettingsTemperatureFragment();
        fragment.frgNext = null;
        fragment.backString = "";
        return fragment;
    }

    /**
     * Create the fragment
     */
    public static GoalSettingsTemperatureFragment getInstance(HMBaseViewBindingFragment frg, String backStr) {
        // The given fragment is pushed after a successful save, with its own arguments.
        GoalSettingsTemperatureFragment fragment = new GoalSettingsTemperatureFragment();
        fragment.frgNext = frg;
        fragment.backString = backStr;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frg_goal_settings_temperature, container, false);
        return fragmentView;
    }

    @Override
    public void initVariables() {
        // The host must be an HMBaseViewBindingActivity or this cast throws; the switch-off save
        // path further casts it to DashboardActivity.
        activity = (HMBaseViewBindingActivity) getActivity();
        temperatureDataHelper = new TemperatureDataHelper(activity);
        goalSettingsDatahelper = new GoalSettingsDataHelper(activity);
        isUpdateRecord = false;
        measurementUnit = new String[]{getResources().getString(R.string.Common_lbl_UnitCelsius), getString(R.string.Common_lbl_UnitFahrenheit)};
    }


    @Override
    public void postInitViews() {
        // Gives the switch and fields starting values so the picker can parse the field text even
        // when no goal is stored.
        defaultData();
        HMBaseViewBindingActivity.ToolbarBottomMenuControl toolbarBottomMenuControl = new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG,
                getResources().getString(R.string.Common_lbl_Temperature), false, false, false,
                true, false, true, true, getResources().getString(R.string.Common_lbl_SetTargets), true, false, "");
        toolbarBottomMenuControl.handleToolbarBottomMenu();
    }


    @Override
    public void addListeners() {
        // Switch changes arrive through onCheckedChanged, which redraws the enabled state and
        // colours; the switch itself has no click listener here.
        sbActiveTarget.setOnCheckedChangeListener(this);
        etTemperatureMin.setOnClickListener(this);
        etTemperatureMax.setOnClickListener(this);
        btnNextTemperature.setOnClickListener(this);
        // The toolbar icons belong to the activity and are shared between fragments, so onClick
        // acts on them only while this fragment is on top.
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);


    }

    @Override
    public void loadData() {
        //get goal settings data
        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        // Runs on the thread pool rather than AsyncTask's default serial executor, so it is not
        // queued behind other tasks.
        fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initViews(View rootView) {
        sbActiveTarget = (HMSwitchButton) rootView.findViewById(R.id.sbActivateTargetTemperature);
        ivGlucoseIcon = (CircleImageView) rootView.findViewById(R.id.ciGlucose);

        tvTemperatureMin = (HMTextView) rootView.findViewById(R.id.tvTemperatureMin);
        tvTemperatureMax = (HMTextView) rootView.findViewById(R.id.tvTemperatureMax);
        tvDesiredTimeFrame = (HMTextView) rootView.findViewById(R.id.tvDesiredTimeFrame);

        etTemperatureMin = (HMEditText) rootView.findViewById(R.id.etTemperatureMin);
        etTemperatureMax = (HMEditText) rootView.findViewById(R.id.etTemperatureMax);
        btnNextTemperature = (HMButton) rootView.findViewById(R.id.btnNextTemperature);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivToolbarInfo:
                // Opens the help web view for the temperature device class, only when this
                // fragment is the current one.
                if (activity.isCurrentFragment(TAG))
                    activity.pushFrg(activity, WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.TemperatureClass.getValue()), null, TAG, true);
                break;

            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            case R.id.btnNextTemperature:
                // The true argument tells the task to write; doInBackground skips the database
                // entirely for false.
                if (validationInput()) {
                    updateTemperatureDataAsyncTask = new UpdateTemperatureDataAsyncTask();
                    updateTemperatureDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
                break;

            case R.id.etTemperatureMin:
                showTemperatureDialog(etTemperatureMin);
                break;

            case R.id.etTemperatureMax:
                showTemperatureDialog(etTemperatureMax);
                break;

            case R.id.sbActivateTargetTemperature:
                boolean isActivateTarget = sbActiveTarget.isChecked();
                setSwitchActiveTargetState(isActivateTarget);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Hands both tasks to destroyAsync before the view is torn down, since their onPostExecute
        // methods use this fragment's views.
        destroyAsync(fetchGoalSettingsAsyncTask, updateTemperatureDataAsyncTask);
        super.onDestroyView();
    }

    /**
     * Sets the default target values and unit suffixes.
     */
    private void defaultData() {

        sbActiveTarget.setChecked(true);

        // Defaults are 96.4 to 99.4 for Fahrenheit and 35.8 to 37.4 for Celsius; the unit is
        // matched case-insensitively, and a format matching neither leaves the fields untouched.
        if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit"))
            etTemperatureMin.setText(decimalFormatForOnePrecision.format(96.4));
        else if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius"))
            etTemperatureMin.setText(decimalFormatForOnePrecision.format(35.8));

        if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit"))
            etTemperatureMax.setText(decimalFormatForOnePrecision.format(99.4));
        else if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius"))
            etTemperatureMax.setText(decimalFormatForOnePrecision.format(37.4));

        // The suffix shows the unit symbol next to each value.
        if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit")) {
            etTemperatureMax.setSuffix(getResources().getString(R.string.Common_lbl_UnitFahrenheit));
            etTemperatureMin.setSuffix(getResources().getString(R.string.Common_lbl_UnitFahrenheit));
        } else if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius")) {
            etTemperatureMax.setSuffix(getResources().getString(R.string.Common_lbl_UnitCelsius));
            etTemperatureMin.setSuffix(getResources().getString(R.string.Common_lbl_UnitCelsius));
        }
    }

    private void showTemperatureDialog(HMEditText hmEditText) {
        // Splits the field text into whole and tenths parts for the two wheels: "36.5" gives 36
        // and 5, "36,5" gives 36 and 5 for comma locales, and "37" gives 37 and 0; text that is
        // not plain digits, such as an empty field, makes Integer.parseInt throw.
        String temperatureView = hmEditText.getText().toString();

        int selectedWholeValue = 0;
        int selectedDecimalValue = 0;

        if (temperatureView.contains("."))
        {
            int indexOfDecimalPoint = temperatureView.indexOf(".");
            selectedWholeValue = Integer.parseInt(temperatureView.substring(0,indexOfDecimalPoint));
            selectedDecimalValue = Integer.parseInt(temperatureView.substring(indexOfDecimalPoint+1));
        }
        else if (temperatureView.contains(","))
        {
            int indexOfDecimalPoint = temperatureView.indexOf(",");
            selectedWholeValue = Integer.parseInt(temperatureView.substring(0,indexOfDecimalPoint));
            selectedDecimalValue = Integer.parseInt(temperatureView.substring(indexOfDecimalPoint+1));
        }
        else
        {
            selectedWholeValue = Integer.parseInt(temperatureView);
        }

        Dialog dialogView = null;
        // This comparison is exact and case-sensitive; Fahrenheit gets whole values 93 to 108, any
        // other format gets 34 to 42, and tenths always run 0 to 9.
        if (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit"))
            dialogView = showDoubleNumberPickerDialog(93 , 108 , 0 , 9 , selectedWholeValue, selectedDecimalValue, hmEditText, decimalFormatForOnePrecision ,temperatureNumberPickerChangeListener, temperatureDecimalPickerChangeListener);
        else
            dialogView = showDoubleNumberPickerDialog(34 ,42 , 0 , 9, selectedWholeValue, selectedDecimalValue, hmEditText, decimalFormatForOnePrecision ,temperatureNumberPickerChangeListener, temperatureDecimalPickerChangeListener);

        // A null dialog keeps the previous wheel references, so the listeners still see the last
        // pair.
        if (dialogView != null)
        {
            numberPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
            decimalPicker = (NumberPicker) dialogView.findViewById(R.id.decimal_picker);
        }
    }

    /**
     * Any change on the whole-number wheel re-clamps the combined value.
     */
    private final NumberPicker.OnValueChangeListener temperatureNumberPickerChangeListener = new NumberPicker.OnValueChangeListener(){
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (decimalPicker != null && numberPicker != null)
                setNumberDecimalPickerRange();
        }
    };

    /**
     * Changing the tenths wheel re-clamps too, so a tenth chosen after the whole value cannot slip
     * past a limit.
     */
    private final NumberPicker.OnValueChangeListener temperatureDecimalPickerChangeListener = new NumberPicker.OnValueChangeListener(){
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (decimalPicker != null && numberPicker != null)
                setNumberDecimalPickerRange();
        }
    };

    /**
     * Enforces the limits the wheels alone cannot: in Fahrenheit 93.0 or 93.1 becomes 93.2 and
     * 108.x becomes 108.0, giving 93.2 to 108.0; in Celsius 42.3 to 42.9 becomes 42.2, giving 34.0
     * to 42.2. These match the fallback values in insertUpdateRecords.
     */
    private void setNumberDecimalPickerRange() {
        if (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit")) {

            if (numberPicker.getValue() == 93) {
                if (decimalPicker.getValue() < 2)
                    decimalPicker.setValue(2);
            } else if (numberPicker.getValue() == 108) {
                decimalPicker.setValue(0);
            }
        }
        else
        {
            if (numberPicker.getValue() == 42) {
                if (decimalPicker.getValue() > 2)
                    decimalPicker.setValue(2);
            }
        }
    }

    /**
     * Returns false only when the switch is on and min exceeds max, e.g. 37.5 against 37.0, after
     * showing the error; equal values pass, the switch off skips parsing, and a ParseException is
     * logged and still returns true.
     */
    public boolean validationInput() {

        try {
            double temperatureMinValue = sbActiveTarget.isChecked() ? Double.parseDouble(String.valueOf(decimalFormatForOnePrecision.parse(etTemperatureMin.getText().toString()))) : 0.0;
            double temperatureMaxValue = sbActiveTarget.isChecked() ? Double.parseDouble(String.valueOf(decimalFormatForOnePrecision.parse(etTemperatureMax.getText().toString()))) : 0.0;

            if (sbActiveTarget.isChecked() && temperatureMinValue > temperatureMaxValue) {
                showErrors(getResources().getString(R.string.GoalTemperature_dialog_MinMax));
                return false;
            }
        }catch (ParseException e){
            App.error(e);
        }
        return true;
    }

    /**
     * Switch on enables both fields, uses the active icon, grey labels and header-coloured field
     * text; switch off applies the single disabled colour to labels and fields.
     */
    private void setSwitchActiveTargetState(boolean isActiveTarget) {

        ivGlucoseIcon.setImageResource(isActiveTarget ? R.drawable.ico_temp : R.drawable.ico_temp_unchecked);

        etTemperatureMin.setEnabled(isActiveTarget);
        etTemperatureMax.setEnabled(isActiveTarget);

        if (isActiveTarget) {
            HMTextView.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444), tvTemperatureMin, tvTemperatureMax);

            tvDesiredTimeFrame.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));

            HMEditText.setTextColor(getResources().getColor(R.color.settings_font_header), etTemperatureMin, etTemperatureMax);

        } else {
            setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
        }
    }

    /**
     * One colour for both labels, the time-frame label and both fields.
     */
    private void setViewEnableDisable(int colorCode) {

        HMTextView.setTextColor(colorCode, tvTemperatureMin, tvTemperatureMax, tvDesiredTimeFrame);
        HMEditText.setTextColor(colorCode, etTemperatureMin, etTemperatureMax);

    }


    /**
     * Reads the switch directly rather than the isChecked argument; both hold the same state here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean isActivateTarget = sbActiveTarget.isChecked();
        setSwitchActiveTargetState(isActivateTarget);
    }

    /**
     * This class is use for fetching the goalSettings table record asynchronously.
     */
    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {

        @Override
        protected GoalSettings doInBackground(Void... params) {
            // Loads the stored goal for the temperature device class; onPostExecute treats a null
            // result as no stored goal and keeps the defaults.
            return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.TemperatureClass.getValue());
        }

        @Override
        protected void onPostExecute(GoalSettings temperatureGoalSettings) {

            if (temperatureGoalSettings != null) {
                sourceForUpdatedSource = temperatureGoalSettings.getSource();
                // The switch is on only when the goal has no end date and status is 1.
                // setSwitchActiveTargetState is called directly because setChecked does not notify
                // the listener when the state is unchanged.
                sbActiveTarget.setChecked(TextUtils.isEmpty(temperatureGoalSettings.getEndDate()) && temperatureGoalSettings.getStatus() > 0 && temperatureGoalSettings.getStatus() == 1);
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                // Values are read as strings from the unit-specific keys of the current format and
                // redisplayed with one decimal; a JSONException is logged and the fields keep
                // their defaults.
                if (temperatureGoalSettings.isGoalSet() && temperatureGoalSettings.getJsonGoal() != null) {

                    try {
                        if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius")) {
                            etTemperatureMin.setText(decimalFormatForOnePrecision.format(Float.parseFloat(temperatureGoalSettings.getJsonGoal().getString("CelsiusMin"))));
                            etTemperatureMax.setText(decimalFormatForOnePrecision.format(Float.parseFloat(temperatureGoalSettings.getJsonGoal().getString("CelsiusMax"))));
                        } else if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit")) {
                            etTemperatureMin.setText(decimalFormatForOnePrecision.format(Double.parseDouble(temperatureGoalSettings.getJsonGoal().getString("FahrenheitMin"))));
                            etTemperatureMax.setText(decimalFormatForOnePrecision.format(Double.parseDouble(temperatureGoalSettings.getJsonGoal().getString("FahrenheitMax"))));
                        }

                    } catch (JSONException e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);
                    }
                }
            }
        }
    }

    /**
     * This class is use for updating or create temperature based on previous data.
     */
    private class UpdateTemperatureDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Reuses the inherited progress dialog and makes it non-cancelable so the screen
            // cannot be left mid-save; a failure while showing it is logged and the save still
            // runs.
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

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // The flag passes through unchanged, so onPostExecute only navigates when a write was
            // requested.
            Boolean result = params[0];

            if (params[0])
                insertOrUpdateDataCount = insertUpdateRecords();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The dialog is dismissed before any navigation, whatever the outcome.
            if (progressDialog.isShowing())
                dismiss(TAG, progressDialog);

            // Success needs both the write flag and a positive count; on success the preference
            // flag is set before moving on, and the switch-off path needs the host to be a
            // DashboardActivity.
            if (result && insertOrUpdateDataCount > 0) {

                HMSharedPreferences hmSharedPreferences = new HMSharedPreferences(activity);
                hmSharedPreferences.setFirstTimeGoalDefaultTemperature(true);

                if (frgNext != null)
                    activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, 1);
                else {

                    if (sbActiveTarget.isChecked()) {
                        // Set before pushing the confirmation screen for a newly set goal.
                        Constants.IS_NEW_TASK = true;
                        activity.pushFrg(activity, GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.TemperatureClass), null, GoalConfirmationFragment.TAG, true);
                    } else {
                        activity.openFragmentJustAfterCockpit((DashboardActivity) activity, GoalOverviewFragment.getInstance(), null);
                    }
                }
            }
        }
    }

    /**
     * Insert or update the details in local sqlite database.
     */

    private int insertUpdateRecords() {
        // Fallback values equal the picker limits and are saved as-is if the format matches
        // neither unit.
        try {
            double fahrenheitMax = 108;
            double fahrenheitMin = 93.2;
            double celsiusMax = 42.2;
            double celsiusMin = 34.0;
            // Builds a new source string from app type and version, device id, "GOS" and a record
            // number derived from the current maximum goal-settings value.
            String sourceString = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + Utilities.getRecordNumber(goalSettingsDatahelper.getGoalSettingsMaxValue());
            //fall back to the new GOS source string when no source was loaded
            if (TextUtils.isEmpty(sourceForUpdatedSource))
                sourceForUpdatedSource = sourceString;

            // Switch on inserts a new goal row; switch off only updates the last temperature goal
            // record, and that call's int result becomes the success count.
            if (sbActiveTarget.isChecked()) {
                String globalTime;
                ContentValues values = new ContentValues();
                JSONObject jsonGoal = new JSONObject();
                try {
                    // The entered unit is parsed and the other is computed, so both units are
                    // stored and the fetch task can read back whichever unit is current without
                    // converting.
                    if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit")) {
                        fahrenheitMax = decimalFormatForOnePrecision.parse(etTemperatureMax.getValue()).doubleValue();
                        celsiusMax = com.obbetia.connect.healthmanager.core.util.Utilities.getCelsiusFromFahrenheit(fahrenheitMax);
                        fahrenheitMin = decimalFormatForOnePrecision.parse(etTemperatureMin.getValue()).doubleValue();
                        celsiusMin = com.obbetia.connect.healthmanager.core.util.Utilities.getCelsiusFromFahrenheit(fahrenheitMin);
                    } else if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius")) {
                        celsiusMax = decimalFormatForOnePrecision.parse(etTemperatureMax.getValue()).doubleValue();
                        fahrenheitMax = com.obbetia.connect.healthmanager.core.util.Utilities.getFahrenheitFromCelsius(celsiusMax);
                        celsiusMin = decimalFormatForOnePrecision.parse(etTemperatureMin.getValue()).doubleValue();
                        fahrenheitMin = com.obbetia.connect.healthmanager.core.util.Utilities.getFahrenheitFromCelsius(celsiusMin);
                    }
                    // Stored as strings, matching the getString calls in the fetch task.
                    jsonGoal.put("FahrenheitMin", String.valueOf(fahrenheitMin));
                    jsonGoal.put("FahrenheitMax", String.valueOf(fahrenheitMax));
                    jsonGoal.put("CelsiusMin", String.valueOf(celsiusMin));
                    jsonGoal.put("CelsiusMax", String.valueOf(celsiusMax));
                } catch (JSONException e) {
                    log.error(TAG, "insertRecords_JsonArray", e);
                    App.error("insertRecords_JsonArray", e);
                }

                // One Date drives every timestamp in the row, so the start, creation and global
                // times describe the same instant.
                Date currentDate = new Date();
                String createdDateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDate);
                String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(currentDate);

                values.put("StartDate", startDate);
                values.put("CreatedDate", createdDateTime);

                globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate);
                values.put("GlobalTime", globalTime);
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClass", Enumeration.DeviceClassesName.TemperatureClass.getValue());
                // The new row gets the fresh source string, not the loaded one.
                values.put("Source", sourceString);
                values.put("Goal", String.valueOf(jsonGoal));
                values.put("Status", Enumeration.GoalStatus.Set.getStatus());

                // Only an id above 1 also updates the previous temperature goal record, passing
                // the new source and the one derived from the loaded source; an id of 1 or less
                // skips that update.
                insertedRecordId = goalSettingsDatahelper.insertGoalSettingsRecord(values);

                if (insertedRecordId > 1) {
                    goalSettingsDatahelper.updateLastGoalSettingRecord(true, currentDate, sourceString, goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), globalTime, Enumeration.DeviceClassesName.TemperatureClass.getValue());
                }
                return insertedRecordId;
            } else {
                return goalSettingsDatahelper.updateLastGoalSettingRecord(false, new Date(), sourceString, goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), null, Enumeration.DeviceClassesName.TemperatureClass.getValue());
            }

        } catch (Exception e) {
            // Any failure is logged and 0 is returned, so onPostExecute neither sets the
            // preference nor navigates.
            log.error(TAG, "insertUpdateRecords", e);
            App.error("insertUpdateRecords ", e);
        }
        return 0;
    }
}
