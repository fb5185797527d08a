/*
 * Lets the user turn a blood pressure goal on or off and set systolic, diastolic and pulse minimum
 * and maximum targets, then saves it as a goal record and moves to the next screen. initVariables
 * loads default ranges from integer resources, postInitViews writes them into the fields, and
 * loadData starts FetchGoalSettingsAsyncTask, which overwrites those defaults with the stored goal
 * if one exists. The next button validates the min and max pairs and runs
 * UpdateBloodPressureDataAsyncTask, which calls insertUpdateRecords on a background thread and
 * then chooses where to navigate. sourceForUpdatedSource is shared between the fetch and the save,
 * so the previous record can be closed when a new one is written.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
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

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalSettingsBloodPressureFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  // Initialize logger
  private final Logger log = LoggerFactory.getLogger(GoalSettingsBloodPressureFragment.class);
  /**
   * Set in initVariables from getActivity(); the toolbar listeners, the progress dialog and every
   * navigation call go through it.
   */
  private HMBaseViewBindingActivity activity;
  public static final String  TAG = "GoalSettingsBloodPressureFragment";

  // P R I V A T E M E M B E R S
  private GoalSettingsDataHelper goalSettingsDatahelper;
  private Date dateGoalSetting;

  // P R I V A T E V I E W M E M B E R S

  private int systoleMin;
  /**
   * Default target values read from integer resources in initVariables; they only seed the edit
   * texts in setDefaultData and are not read back when saving.
   */
  private int systoleMax;
  private int diastoleMin;
  private int diastoleMax;
  private int pulsMin;
  private int pulsMax;

  private HMTextView tvBloodPressureSystoleMin;
  private HMTextView tvBloodPressureSystoleMax;
  private HMTextView tvBloodPressureDiastoleMin;
  private HMTextView tvBloodPressureDiastoleMax;
  private HMTextView tvBloodPressurePulsMin;
  private HMTextView tvBloodPressurePulsMax;

  /**
   * Whether a goal is active: when on, a new goal record is inserted on save; when off, the last
   * stored record is only updated.
   */
  private HMSwitchButton sbActiveTarget;
  private CircleImageView ivBloodPressure;
  private HMEditText etBloodPressureSystoleMin;
  private HMEditText etBloodPressureSystoleMax;
  private HMEditText etBloodPressureDiastoleMin;
  private HMEditText etBloodPressureDiastoleMax;
  private HMEditText etBloodPressurePulsMin;
  private HMEditText etBloodPressurePulsMax;
  private HMTextView tvDesiredTimeFrame;
  private HMButton btnNextBloodPressure;
  private UpdateBloodPressureDataAsyncTask updateBloodPressureDataAsyncTask;
  private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
  /**
   * Result of insertUpdateRecords, written in doInBackground and read in onPostExecute; AsyncTask
   * makes the background write visible there. Only a value above zero triggers navigation.
   */
  private int insertOrUpdateDataCount;
  private ProgressDialog progressDialog;
  /**
   * Optional screen to open after a successful save; when null, navigation falls back to the
   * confirmation or overview screen.
   */
  private HMBaseViewBindingFragment frgNext;
  private String backString;
  private int insertedRecordId;
  /**
   * Source string of the stored goal record, taken from the fetch result; if the fetch found
   * nothing, insertUpdateRecords fills it with the newly built source.
   */
  private String sourceForUpdatedSource;

  /**
   * Turned into 1 or 0 as the last pushFrg argument when opening frgNext; only the three-argument
   * getInstance changes it from true.
   */
  private boolean requireOnBackPress = true;

  /**
   * This method is used to get the instance of GoalSettingsBloodPressureFragment
   * 
   * @return {@link GoalSettingsBloodPressureFragment}
   */
  public static GoalSettingsBloodPressureFragment getInstance() {
    // No next screen, so a successful save leads to the confirmation screen if the goal is active,
    // otherwise to the goal overview.
    GoalSettingsBloodPressureFragment fragBloodPressure = new GoalSettingsBloodPressureFragment();
    fragBloodPressure.frgNext = null;
    fragBloodPressure.backString = null;
    return fragBloodPressure;
  }


  /**
   * This method is used to get the instance of GoalSettingsBloodPressureFragment
   * 
   * @return {@link GoalSettingsBloodPressureFragment}
   */
  public static GoalSettingsBloodPressureFragment getInstance(HMBaseViewBindingFragment frgNext,
      String backString) {
    GoalSettingsBloodPressureFragment fragBloodPressure = new GoalSettingsBloodPressureFragment();
    fragBloodPressure.frgNext = frgNext;
    fragBloodPressure.backString = backString;
    return fragBloodPressure;
  }

  public static HMBaseViewBindingFragment getInstance(HMBaseViewBindingFragment frgNext,
      String backString, boolean requireOnBackPress) {
    // Same as the two-argument factory but also sets requireOnBackPress, which controls how
    // frgNext is pushed after saving.
    GoalSettingsBloodPressureFragment fragment = new GoalSettingsBloodPressureFragment();
    fragment.frgNext = frgNext;
    fragment.requireOnBackPress = requireOnBackPress;
    fragment.backString = backString;
    return fragment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frg_goal_settings_blood_pressure, container, false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initVariables() {
    // The cast assumes the host activity is an HMBaseViewBindingActivity; the remaining lines need
    // it and the resources, so this must run before postInitViews.
    activity = (HMBaseViewBindingActivity) getActivity();

    diastoleMax = getResources().getInteger(R.integer.blood_pressure_dia_max_default_range);
    diastoleMin = getResources().getInteger(R.integer.blood_pressure_dia_min_default_range);
    systoleMax = getResources().getInteger(R.integer.blood_pressure_sys_max_default_range);
    systoleMin = getResources().getInteger(R.integer.blood_pressure_sys_min_default_range);
    pulsMax = getResources().getInteger(R.integer.blood_pressure_puls_max_default_range);
    pulsMin = getResources().getInteger(R.integer.blood_pressure_puls_min_default_range);
    goalSettingsDatahelper = new GoalSettingsDataHelper(activity);
    dateGoalSetting = new Date();
    // Timestamp of when the fragment was set up; the save builds its own dates from
    // App.getCalendar() instead.
    dateGoalSetting.setTime(System.currentTimeMillis());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initViews(View v) {

    sbActiveTarget = (HMSwitchButton) v.findViewById(R.id.sbActivateTargetBloodPressure);
    ivBloodPressure = (CircleImageView) v.findViewById(R.id.ciBloodPressure);

    tvBloodPressureSystoleMin = (HMTextView) v.findViewById(R.id.tvSystoleMin);
    tvBloodPressureSystoleMax = (HMTextView) v.findViewById(R.id.tvSystoleMax);
    tvBloodPressureDiastoleMin = (HMTextView) v.findViewById(R.id.tvDiastoleMin);
    tvBloodPressureDiastoleMax = (HMTextView) v.findViewById(R.id.tvDiastoleMax);
    tvBloodPressurePulsMax = (HMTextView) v.findViewById(R.id.tvPulsoxyMax);
    tvBloodPressurePulsMin = (HMTextView) v.findViewById(R.id.tvPulsoxyMin);

    etBloodPressureSystoleMin = (HMEditText) v.findViewById(R.id.etSystoleMin);
    etBloodPressureSystoleMax = (HMEditText) v.findViewById(R.id.etSystoleMax);
    etBloodPressureDiastoleMax = (HMEditText) v.findViewById(R.id.etDiastoleMax);
    etBloodPressureDiastoleMin = (HMEditText) v.findViewById(R.id.etDiastoleMin);
    etBloodPressurePulsMax = (HMEditText) v.findViewById(R.id.etPulsoxyMax);
    etBloodPressurePulsMin = (HMEditText) v.findViewById(R.id.etPulsoxyMin);

    tvDesiredTimeFrame = (HMTextView) v.findViewById(R.id.tvDesiredTargetRanges);
    btnNextBloodPressure = (HMButton) v.findViewById(R.id.btnNextBloodPressure);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void postInitViews() {
    // Fills the fields with defaults first; the fetch task started in loadData may replace them
    // once the stored goal arrives.
    setDefaultData();
    // Sets the toolbar title to the blood pressure label and the bottom menu text to the
    // set-targets label; the boolean flags are passed through to ToolbarBottomMenuControl
    // unchanged.
    new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG,
        getResources().getString(R.string.Common_lbl_BloodPressure), false, false, false, true,
        false, true, true, getResources().getString(R.string.Common_lbl_SetTargets), true, false,
        "").handleToolbarBottomMenu();
    // Systolic and diastolic fields show mmHg and the two pulse fields show bpm as their suffix.
    etBloodPressureSystoleMin.setSuffix(getResources().getString(R.string.Common_lbl_UnitMmhg));
    etBloodPressureSystoleMax.setSuffix(getResources().getString(R.string.Common_lbl_UnitMmhg));
    etBloodPressureDiastoleMax.setSuffix(getResources().getString(R.string.Common_lbl_UnitMmhg));
    etBloodPressureDiastoleMin.setSuffix(getResources().getString(R.string.Common_lbl_UnitMmhg));
    etBloodPressurePulsMax.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
    etBloodPressurePulsMin.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addListeners() {
    // Only the switch reports through onCheckedChanged; the edit texts open number pickers and the
    // next button saves.
    sbActiveTarget.setOnCheckedChangeListener(this);
    etBloodPressureSystoleMin.setOnClickListener(this);
    etBloodPressureSystoleMax.setOnClickListener(this);
    etBloodPressureDiastoleMax.setOnClickListener(this);
    etBloodPressureDiastoleMin.setOnClickListener(this);
    etBloodPressurePulsMax.setOnClickListener(this);
    etBloodPressurePulsMin.setOnClickListener(this);
    btnNextBloodPressure.setOnClickListener(this);

    // The toolbar icons belong to the activity and may be shared with other fragments, so onClick
    // checks isCurrentFragment before acting on them.
    activity.ivToolbarInfo.setOnClickListener(this);
    activity.ivToolbarBack.setOnClickListener(this);
  }

  @Override
  public void loadData() {
    fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
    fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDestroyView() {
    // Hands both tasks to destroyAsync before the view goes away; either can still be null if it
    // was never started.
    destroyAsync(fetchGoalSettingsAsyncTask, updateBloodPressureDataAsyncTask);
    super.onDestroyView();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.etSystoleMin:
        // Systolic and diastolic pickers share the blood pressure min and max range; the pulse
        // pickers use the same minimum but a separate pulse maximum.
        showNumberPickerDialog(getResources().getInteger(R.integer.blood_pressure_min_range),
            getResources().getInteger(R.integer.blood_pressure_max_range), etBloodPressureSystoleMin);
        break;

      case R.id.ivToolbarInfo:
        if (activity.isCurrentFragment(TAG)) {
          // Opens the web view page for the blood pressure device class on top of this screen.
          activity.pushFrg(activity, WebViewFragment.getInstance(activity,Enumeration.DeviceClassesName.BloodPressureClass.getValue()),
              null, TAG, true);
        }
        break;

      case R.id.ivToolbarBack:
        if (activity.isCurrentFragment(TAG)) {
          activity.onBackPressed();
        }
        break;

      case R.id.sbActivateTargetBloodPressure:
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
        break;

      case R.id.etSystoleMax:
        showNumberPickerDialog(getResources().getInteger(R.integer.blood_pressure_min_range),
            getResources().getInteger(R.integer.blood_pressure_max_range), etBloodPressureSystoleMax);
        break;

      case R.id.etDiastoleMin:
        showNumberPickerDialog(getResources().getInteger(R.integer.blood_pressure_min_range),
            getResources().getInteger(R.integer.blood_pressure_max_range), etBloodPressureDiastoleMin);
        break;

      case R.id.etDiastoleMax:
        showNumberPickerDialog(getResources().getInteger(R.integer.blood_pressure_min_range),
            getResources().getInteger(R.integer.blood_pressure_max_range), etBloodPressureDiastoleMax);
        break;

      case R.id.etPulsoxyMax:
        showNumberPickerDialog(getResources().getInteger(R.integer.blood_pressure_min_range),
            getResources().getInteger(R.integer.bloodPressure_pulse_max_range), etBloodPressurePulsMax);
        break;

      case R.id.etPulsoxyMin:
        showNumberPickerDialog(getResources().getInteger(R.integer.blood_pressure_min_range),
            getResources().getInteger(R.integer.bloodPressure_pulse_max_range), etBloodPressurePulsMin);
        break;

      case R.id.btnNextBloodPressure:
        // Saves only when validation passes; true tells the task to write records, and a false
        // argument would skip the write and the navigation.
        if (validationInput()) {
          updateBloodPressureDataAsyncTask = new UpdateBloodPressureDataAsyncTask();
          updateBloodPressureDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
        break;

      default:
        break;
    }
  }

  /**
   * This method checks the user input for any errors and display error message when required.
   * 
   * @return {@link Boolean#TRUE} if no errors , otherwise return {@link Boolean#FALSE}.
   */
  public boolean validationInput() {
    // Condition for checking min-max values for Systole , diastole and pulse
    if (sbActiveTarget.isChecked()) {
      // Compares a pair only when both fields hold text, so an empty field skips that check. Pairs
      // are checked in the order systolic, diastolic, pulse, and the first one whose minimum
      // exceeds its maximum, e.g. 140 and 120, shows its own message and returns false. With the
      // switch off, nothing is checked and the result is true.
      if (etBloodPressureSystoleMin.getText().toString().length() > 0
          && etBloodPressureSystoleMax.getText().toString().length() > 0
          && Integer.parseInt(etBloodPressureSystoleMin.getText().toString()) > Integer
              .parseInt(etBloodPressureSystoleMax.getText().toString())) {
        showErrors(getResources().getString(R.string.BPGoal_dialog_Systole));
        return false;

      }

      else if (etBloodPressureDiastoleMin.getText().toString().length() > 0
          && etBloodPressureDiastoleMax.getText().toString().length() > 0
          && Integer.parseInt(etBloodPressureDiastoleMin.getText().toString()) > Integer
              .parseInt(etBloodPressureDiastoleMax.getText().toString())) {
        showErrors(getResources().getString(R.string.BPGoal_dialog_Diastole));
        return false;

      }

      else if (etBloodPressurePulsMin.getText().toString().length() > 0
          && etBloodPressurePulsMax.getText().toString().length() > 0
          && Integer.parseInt(etBloodPressurePulsMin.getText().toString()) > Integer
              .parseInt(etBloodPressurePulsMax.getText().toString())) {
        showErrors(getResources().getString(R.string.BPGoal_dialog_Puls));
        return false;
      }
    }
    // Equal minimum and maximum values pass, since only a strictly greater minimum is rejected.
    return true;
  }

  // P R I V A T E M E T H O D S

  /**
   * This method is used to set the default Data in All edittext
   */
  private void setDefaultData() {
    // Turns the goal on by default, so a new user who saves without changes stores an active goal
    // with the resource defaults.
    sbActiveTarget.setChecked(true);
    etBloodPressureSystoleMin.setText(String.valueOf(systoleMin));
    etBloodPressureSystoleMax.setText(String.valueOf(systoleMax));
    etBloodPressureDiastoleMax.setText(String.valueOf(diastoleMax));
    etBloodPressureDiastoleMin.setText(String.valueOf(diastoleMin));
    etBloodPressurePulsMax.setText(String.valueOf(pulsMax));
    etBloodPressurePulsMin.setText(String.valueOf(pulsMin));

  }

  /**
   * Runs on a worker thread from UpdateBloodPressureDataAsyncTask. With the goal active, it
   * inserts a new record and returns its id; with it off, it returns what
   * updateLastGoalSettingRecord returns for the last record. Any exception is logged and turns
   * into 0, so the caller skips navigation.
   */
  private int insertUpdateRecords() {
    try {
      // The new record's source is the app type and version, the device id, "GOS" and a record
      // number derived from the current maximum goal settings value.
      int countRecord = goalSettingsDatahelper.getGoalSettingsMaxValue();
      String strSourcevalue =
          Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS"
              + Utilities.getRecordNumber(countRecord);
      // When the fetch found no stored goal, the new source stands in as the previous one, so
      // getUpdatedSource below still gets a non-empty value.
      if (TextUtils.isEmpty(sourceForUpdatedSource)) {
        sourceForUpdatedSource = strSourcevalue;
      }
      if (sbActiveTarget.isChecked()) {

        ContentValues contentValue = new ContentValues();
        JSONObject json = new JSONObject();
        // A JSON failure is only logged; the record is still inserted with whatever keys were
        // added before the failure.
        try {
          json.put("SystolicMin", etBloodPressureSystoleMin.getValue());
          json.put("SystolicMax", etBloodPressureSystoleMax.getValue());
          json.put("DiastolicMin", etBloodPressureDiastoleMin.getValue());
          json.put("DiastolicMax", etBloodPressureDiastoleMax.getValue());
          json.put("PulseMin", etBloodPressurePulsMin.getValue());
          json.put("PulseMax", etBloodPressurePulsMax.getValue());
        } catch (JSONException e) {
          log.error(TAG, "insertRecords_JsonArray", e);
          App.error("insertRecords_JsonArray", e);
        }

        // One timestamp feeds all three date columns: StartDate with seconds set to 00,
        // CreatedDate with seconds, and GlobalTime in UTC with milliseconds.
        todayDateTime = App.getCalendar().getTime();
        String strCreateDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(todayDateTime);
        contentValue.put("StartDate",
            Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(todayDateTime));
        contentValue.put("CreatedDate", strCreateDate);
        String strGlobalTime =
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(todayDateTime);

        contentValue.put("GlobalTime", strGlobalTime);
        contentValue.put("UserId", Constants.USER_ID);
        contentValue.put("DeviceClass", Enumeration.DeviceClassesName.BloodPressureClass.getValue());
        contentValue.put("Source", strSourcevalue);
        // The goal is stored as JSON text with capitalized keys, which is the format the fetch
        // task reads first.
        contentValue.put("Goal", String.valueOf(json));
        contentValue.put("Status", Enumeration.GoalStatus.Set.getStatus());

        insertedRecordId = goalSettingsDatahelper.insertGoalSettingsRecord(contentValue);

        // The previous record is updated only when the new row id is greater than 1, with the new
        // timestamp, source and global time passed along.
        if (insertedRecordId > 1) {
          goalSettingsDatahelper.updateLastGoalSettingRecord(true, todayDateTime, strSourcevalue,
              goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), strGlobalTime,Enumeration.DeviceClassesName.BloodPressureClass.getValue());
        }
        return insertedRecordId;
      } else {
        // With the goal switched off, nothing is inserted; the last blood pressure record is
        // updated with the flag false and a null global time, and its return value decides whether
        // the caller navigates.
        return goalSettingsDatahelper.updateLastGoalSettingRecord(false, App.getCalendar().getTime(), strSourcevalue,
            goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), null,Enumeration.DeviceClassesName.BloodPressureClass.getValue());
      }

    } catch (Exception e) {
      log.error(TAG, "insertUpdateRecords", e);
      App.error("insertUpdateRecords ", e);
    }
    return 0;
  }

  /**
   * This method is used to switch the state of Switch Button
   * 
   * @param toggle new state of switch
   */
  private void setSwitchActiveTargetState(boolean toggle) {

    // Swaps the icon, enables or disables the six edit texts and recolours all labels, so the form
    // always matches the switch state.
    ivBloodPressure
        .setImageResource(toggle ? R.drawable.ico_bloodpressure : R.drawable.ico_bloodpressure_unchecked);

    etBloodPressureSystoleMin.setEnabled(toggle);
    etBloodPressureSystoleMax.setEnabled(toggle);
    etBloodPressureDiastoleMin.setEnabled(toggle);
    etBloodPressureDiastoleMax.setEnabled(toggle);
    etBloodPressurePulsMin.setEnabled(toggle);
    etBloodPressurePulsMax.setEnabled(toggle);

    if (toggle) {
      // Active state uses two colours: grey for the labels including tvDesiredTimeFrame, and the
      // header colour for the entered values.
      HMTextView.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444),tvBloodPressureSystoleMin, tvBloodPressureSystoleMax,
              tvBloodPressureDiastoleMin, tvBloodPressureDiastoleMax, tvBloodPressurePulsMin, tvBloodPressurePulsMax);
     tvDesiredTimeFrame.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));


      HMEditText.setTextColor(getResources().getColor(R.color.settings_font_header),etBloodPressureSystoleMin, etBloodPressureSystoleMax,
              etBloodPressureDiastoleMax, etBloodPressureDiastoleMin,
              etBloodPressurePulsMax, etBloodPressurePulsMin);

    } else {
      // Inactive state puts a single disable colour on every label and edit text.
      setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
    }
  }

  /**
   * This method is used to set the text color of all labels and edittexts
   *
   * @param color text color for all views
   */
  private void setViewEnableDisable(int color) {

    HMTextView.setTextColor(color,tvBloodPressureSystoleMin, tvBloodPressureSystoleMax,
            tvBloodPressureDiastoleMin, tvBloodPressureDiastoleMax, tvBloodPressurePulsMin, tvBloodPressurePulsMax,tvDesiredTimeFrame);

    HMEditText.setTextColor(color,etBloodPressureSystoleMin, etBloodPressureSystoleMax,
            etBloodPressureDiastoleMin, etBloodPressureDiastoleMax,
             etBloodPressurePulsMin, etBloodPressurePulsMax);


  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    // Reads the state from sbActiveTarget, the only view that registers this listener, so it
    // matches isChecked.
    setSwitchActiveTargetState(sbActiveTarget.isChecked());
  }


  private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {

    @Override
    protected GoalSettings doInBackground(Void... params) {
      // Loads the stored blood pressure goal off the main thread; a null result leaves the default
      // values in place.
      return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.BloodPressureClass.getValue());
    }

    @Override
    protected void onPostExecute(GoalSettings result) {

      if (result != null) {
        // Remembered so insertUpdateRecords can identify the record to update on the next save.
        sourceForUpdatedSource = result.getSource();
        // The switch is on only when the stored goal has no end date and its status is exactly 1;
        // any other status or an end date turns it off.
        sbActiveTarget.setChecked(TextUtils.isEmpty(result.getEndDate()) && result.getStatus() > 0
            && result.getStatus() == 1);
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
        // Goal text of five characters or fewer is treated as having no targets and the defaults
        // stay.
        if (!TextUtils.isEmpty(result.getGoal()) && result.getGoal().length() > 5) {
          JSONObject jsonGob;
          try {
            jsonGob = new JSONObject(result.getGoal());

            // The key list lets each field pick the capitalized key written by
            // insertUpdateRecords, or fall back to the lowercase-first form of older records.
            ArrayList<String> arr=com.obbetia.connect.healthmanager.core.util
                    .Utilities.getJsonObjectKeys(jsonGob);

            /***********Used to retrieving old goal format data (Beginning)********************************/
            etBloodPressureSystoleMin.setText( jsonGob.getString(arr.contains("SystolicMin")?"SystolicMin":"systolicMin") );
            // If neither form of a key exists, getString throws and the catch below logs it;
            // fields already filled keep their stored values and the rest keep the defaults.
            etBloodPressureSystoleMax.setText( jsonGob.getString(arr.contains("SystolicMax")?"SystolicMax":"systolicMax") );
            etBloodPressureDiastoleMin.setText( jsonGob.getString(arr.contains("DiastolicMin")?"DiastolicMin":"diastolicMin") );
            etBloodPressureDiastoleMax.setText( jsonGob.getString(arr.contains("DiastolicMax")?"DiastolicMax":"diastolicMax") );
            etBloodPressurePulsMin.setText( jsonGob.getString(arr.contains("PulseMin")?"PulseMin":"pulseMin") );
            etBloodPressurePulsMax.setText( jsonGob.getString(arr.contains("PulseMax")?"PulseMax":"pulseMax") );
            /***********Used to retrieving old goal format data (End)********************************/

          } catch (JSONException exp) {
            App.error(TAG, "JSONException", exp);
            log.error("FetchGoalSettingsAsyncTask", exp);
          }
        }
      }
    }
  }

  private class UpdateBloodPressureDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      // The dialog is created once and reused on later saves; it is not cancelable, so the user
      // cannot leave while records are written.
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(activity);
      }

      try {
        progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
        progressDialog.setCancelable(false);
        // A failure to show the dialog is reported but does not stop the save.
        show(TAG, progressDialog);
      } catch (Exception e) {
        App.error(e);
      }
    }

    @Override
    protected Boolean doInBackground(Boolean... result) {
      // The argument is passed back as the status, so onPostExecute acts only when a write was
      // requested.
      if (result[0]) {
        insertOrUpdateDataCount = insertUpdateRecords();
      }
      return result[0];
    }

    @Override
    protected void onPostExecute(Boolean insertOrUpdateDataStatus) {

      // The dialog is closed before any navigation, whatever the outcome.
      if (progressDialog.isShowing()) {
        dismiss(TAG, progressDialog);
      }

      // Navigation needs both the requested write and a positive result from insertUpdateRecords;
      // when saving fails the user stays on this screen.
      if (insertOrUpdateDataStatus && insertOrUpdateDataCount > 0) {
        // Records that a blood pressure goal has been saved, whether active or switched off.
        new HMSharedPreferences(activity).setFirstTimeGoalDefaultBP(true);
        if (frgNext != null) {
          // frgNext is pushed with its own arguments and its simple class name as tag.
          activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass()
              .getSimpleName(), true, requireOnBackPress ? 1 : 0);
        } else if (sbActiveTarget.isChecked()) {
          // An active goal with no next screen leads to the confirmation screen, after setting the
          // shared IS_NEW_TASK flag.
          Constants.IS_NEW_TASK = true;
          activity.pushFrg(activity,
              GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.BloodPressureClass), null,
              GoalConfirmationFragment.TAG, true);
        } else {
          // An inactive goal with no next screen opens the goal overview straight after the
          // cockpit, which needs the host to be a DashboardActivity.
          activity.openFragmentJustAfterCockpit((DashboardActivity) activity,
              GoalOverviewFragment.getInstance(), null);
        }
      }
    }
  }

}
