/*
 * Shows and saves a pulse target, a minimum and maximum in bpm, behind an on/off switch. When the
 * view is ready, a background task loads the stored pulse goal and fills the switch and both
 * fields. Next checks that min is below max and saves on a second task: with the switch on it
 * inserts a new goal record and closes the previous one, with it off it only closes the last
 * record. On success it moves to the injected next fragment, the confirmation screen, or the
 * overview. On a first save with no resting-heart-rate goal stored, it also works out default
 * heart-rate zones from the user's age and writes them into the shared per-device settings for the
 * active device.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.HeartRate;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One onClick switch handles every clickable view, and the toolbar icons belong to the host
 * activity, so several branches first check that this fragment is the current one.
 */
public class GoalSettingsPulseFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final Logger log = LoggerFactory.getLogger(GoalSettingsPulseFragment.class);
    /**
     * Passed to isCurrentFragment, the toolbar setup and the progress dialog helpers as this
     * fragment's identity.
     */
    public static final String TAG = "GoalSettingsPulseFragment";

    private HMBaseViewBindingActivity activity;
    private HMSwitchButton sbActiveTarget;
    private HMImageView ivPulseIcon;
    private HMTextView tvPulseMinimum, tvPulseMaximum, tvDesiredTimeFrame;
    private HMEditText etPulseMinimum, etPulseMaximum;
    private HMButton btnNextPulse;
    private HMButton btnPulse;

    /**
     * The defaults of 80 and 120 bpm stay in the fields only until FetchGoalSettingsAsyncTask
     * finds a stored goal and overwrites them.
     */
    private int pulseMax, pulseMin;
    /**
     * Both fields hold their own GoalSettingsDataHelper, created in initVariables, and
     * insertUpdateRecords calls through both.
     */
    private GoalSettingsDataHelper goalSettingsDatahelper, goalSettingsDataHelper;
    private PulseDataHelper pulseDataHelper;
    private int insertedRecordId;
    /**
     * The Source of the last stored pulse goal, set by the fetch task; when nothing was fetched,
     * insertUpdateRecords fills it with the newly built source.
     */
    private String sourceForUpdatedSource;

    private InsertHeartRateSettings insertHeartRateSettings;
    /**
     * Zone inputs as percentages with a resting rate of 60 bpm; InsertHeartRateSettings turns them
     * into bpm and percent values.
     */
    private int maxHeartrate, age, restheartrate, heartratedata, fatburning, aerobic, steadystate, anaerobic;
    private SharedPreferences sharedPreferencesForAlarm;
    private SettingsDataHelper settingsDataHelper;
    /**
     * Boxed flag, so each factory sets it to false; unboxing null in onClick would throw
     * NullPointerException.
     */
    private Boolean isFromHeartRateSetting;

    private Date dateGoalSetting;
    /**
     * Written by UpdatePulseDataAsyncTask on the worker thread and read in its onPostExecute; a
     * value above zero is the only thing that allows navigation.
     */
    private int insertOrUpdateDataCount;
    private String backString;
    private int cntBackPressCall;

    /**
     * When not null, a successful save pushes this fragment instead of the confirmation or
     * overview screen.
     */
    private HMBaseViewBindingFragment frgNext;
    private UpdatePulseDataAsyncTask updatePulseDataAsyncTask;
    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    /**
     * Passed on to pushFrg as 1 when true and 0 when false; the three-argument factory is the only
     * place that sets it.
     */
    private boolean requireOnBackPress;

    /**
     * Leaves frgNext and backString null and requireOnBackPress false, so a save ends on the
     * confirmation or overview screen.
     */
    public static GoalSettingsPulseFragment getInstance() {
        GoalSettingsPulseFragment goalSettingsPulseFragment = new GoalSettingsPulseFragment();
        goalSettingsPulseFragment.frgNext = null;
        goalSettingsPulseFragment.isFromHeartRateSetting = false;
        return goalSettingsPulseFragment;
    }

    /**
     * Same as the three-argument factory with requireOnBackPress set to true.
     */
    public static GoalSettingsPulseFragment getInstance(HMBaseViewBindingFragment frgNext, String backString) {
        return getInstance(frgNext, backString, true);
    }

    public static GoalSettingsPulseFragment getInstance(HMBaseViewBindingFragment frgNext, String backString, boolean requireOnBackPress) {
        GoalSettingsPulseFragment goalSettingsPulseFragment = new GoalSettingsPulseFragment();
        goalSettingsPulseFragment.frgNext = frgNext;
        goalSettingsPulseFragment.backString = backString;
        goalSettingsPulseFragment.requireOnBackPress = requireOnBackPress;
        goalSettingsPulseFragment.isFromHeartRateSetting = false;
        return goalSettingsPulseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_settings_pulse, container, false);
    }

    @Override
    public void initVariables() {
        // The host must be an HMBaseViewBindingActivity, or this cast throws ClassCastException;
        // later code uses its toolbar views and pushFrg.
        activity = (HMBaseViewBindingActivity) getActivity();
        goalSettingsDatahelper = new GoalSettingsDataHelper(activity);

        pulseMax = 120;
        pulseMin = 80;

        goalSettingsDataHelper = new GoalSettingsDataHelper(activity);
        progressDialog = new ProgressDialog(activity);
        dateGoalSetting = new Date();

        // The prefs file name is used as it stands; the AS95 and AS98 flags written during the
        // heart-rate setup live here.
        sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);

        long startTime = System.currentTimeMillis();
        dateGoalSetting.setTime(startTime);

        age = Utilities.getAge();
        // Age-based maximum heart rate; for example, age 40 gives 220 - 40 = 180 bpm.
        maxHeartrate = 220 - age;
        restheartrate = 60;
        heartratedata = 50;
        fatburning = 60;
        aerobic = 70;
        steadystate = 80;
        anaerobic = 90;
        settingsDataHelper = new SettingsDataHelper(activity);
    }

    @Override
    public void initViews(View view) {
        sbActiveTarget = view.findViewById(R.id.sbActivateTargetPulse);
        ivPulseIcon = view.findViewById(R.id.ciPulse);
        tvPulseMinimum = view.findViewById(R.id.tvPulseMinimum);
        tvPulseMaximum = view.findViewById(R.id.tvPulseMaximum);
        tvDesiredTimeFrame = view.findViewById(R.id.tvDesiredTimeFrame);
        etPulseMinimum = view.findViewById(R.id.etPulseMinimum);
        etPulseMaximum = view.findViewById(R.id.etPulseMaximum);
        btnNextPulse = view.findViewById(R.id.btnNextPulse);
        btnPulse = view.findViewById(R.id.btnPulse);
    }

    @Override
    public void postInitViews() {
        // The target starts switched on, which enables both fields before any stored goal is
        // loaded.
        sbActiveTarget.setChecked(true);
        etPulseMinimum.setText(String.valueOf(pulseMin));
        etPulseMaximum.setText(String.valueOf(pulseMax));

        etPulseMaximum.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));
        etPulseMinimum.setSuffix(getResources().getString(R.string.Common_lbl_UnitBpm));

        (new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.PO_lbl_Pulse), false,
                false, false, true, false, true,
                true, getResources().getString(R.string.Common_lbl_SetTargets), true,
                false, "")).handleToolbarBottomMenu();
    }

    @Override
    public void addListeners() {
        // The toolbar back and info icons are shared activity views, which is why their onClick
        // branches are guarded by isCurrentFragment.
        sbActiveTarget.setOnCheckedChangeListener(this);
        etPulseMinimum.setOnClickListener(this);
        etPulseMaximum.setOnClickListener(this);
        btnNextPulse.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
        btnPulse.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Runs on the thread pool; its onPostExecute writes into views created in initViews, so
        // those must exist first.
        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // All three tasks go to the base class's destroyAsync before the view is released, because
        // their onPostExecute methods touch this fragment's views.
        destroyAsync(fetchGoalSettingsAsyncTask, updatePulseDataAsyncTask, insertHeartRateSettings);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // Ignores the shared toolbar click when another fragment is on top.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(TAG)) {
                    activity.pushFrg(activity, WebViewFragment.getInstance(
                            activity, Enumeration.DeviceClassesName.PulseClass.getValue()), null, TAG, true);
                }
                break;
            case R.id.btnPulse:
                if (activity.isCurrentFragment(TAG)) {
                    // Opens the heart-rate settings screen and sets the flag, so a later Next
                    // skips the default zone insert.
                    activity.pushFrg(activity, GoalSettingsPulsHeartRateSettingsFragment.getInstance(activity, null, true), null,
                            GoalSettingsPulsHeartRateSettingsFragment.TAG, true);
                    isFromHeartRateSetting = true;
                }
                break;
            case R.id.btnNextPulse:
                // Nothing is saved when the switch is on and min is not below max; validationInput
                // then shows the error.
                if (validationInput()) {
                    updatePulseDataAsyncTask = new UpdatePulseDataAsyncTask();
                    // The true parameter is what makes doInBackground call insertUpdateRecords.
                    updatePulseDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

                    // Default zones are written only if the user never opened the heart-rate
                    // screen and no resting-heart-rate goal is stored; that lookup runs right here
                    // on the main thread.
                    if (!isFromHeartRateSetting) {
                        try {
                            GoalSettings goalSetting = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.RestingHeartRateClass.getValue());
                            if (goalSetting == null) {
                                insertHeartRateSettings = new InsertHeartRateSettings();
                                // execute() uses AsyncTask's serial executor, while the update
                                // task uses the thread pool, so the two tasks can run at the same
                                // time, each with its own show and dismiss of the shared dialog.
                                insertHeartRateSettings.execute();
                            }
                        } catch (Exception e) {
                            // A failure in the lookup or in starting the task is only logged; the
                            // pulse save already started above keeps running.
                            App.error(TAG, "btnNextPulse --> ", e);
                        }
                    }
                }
                break;
            case R.id.etPulseMaximum:
                showNumberPickerDialog(30, 220, 5, etPulseMaximum);
                break;
            case R.id.etPulseMinimum:
                showNumberPickerDialog(30, 220, 5, etPulseMinimum);
                break;
            case R.id.sbActivateTargetPulse:
                setSwitchActiveTargetState(sbActiveTarget.isChecked());
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the switch itself rather than isChecked; both give the same value when the event
        // comes from sbActiveTarget.
        setSwitchActiveTargetState(sbActiveTarget.isChecked());
    }

    /**
     * Shows a blocking dialog, saves through insertUpdateRecords on a worker thread, then picks
     * the next screen on the main thread.
     */
    private class UpdatePulseDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // progressDialog is inherited, so it is recreated here if it is null.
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
            if (params[0]) {
                insertOrUpdateDataCount = insertUpdateRecords();
            }
            // Returns the input flag, so onPostExecute still runs its branch when the save
            // returned 0; the stored count then blocks navigation.
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before the branch, so a failed save (count 0) leaves the
            // user on this screen with no dialog.
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            if (result) {
                if (insertOrUpdateDataCount > 0) {
                    HMSharedPreferences hmSharedPreferences = new HMSharedPreferences(activity);
                    // Marks first-time goal defaults as done, and only after a positive insert or
                    // update count.
                    hmSharedPreferences.setFirstTimeGoalDefaultPA(true);

                    if (frgNext != null) {
                        // frgNext takes priority over the switch state, and its own arguments are
                        // passed along again.
                        activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, requireOnBackPress ? 1 : 0);
                    } else {
                        // With the target on, the confirmation screen for the pulse class follows;
                        // with it off, the goal overview opens, which needs the host to be a
                        // DashboardActivity, or the cast throws.
                        if (sbActiveTarget.isChecked()) {
                            Constants.IS_NEW_TASK = true;
                            GoalConfirmationFragment goalConfirmationFragment = GoalConfirmationFragment.getInstance(Enumeration.DeviceClassesName.PulseClass);
                            activity.pushFrg(activity, goalConfirmationFragment, null, GoalConfirmationFragment.TAG, true);
                        } else {
                            activity.openFragmentJustAfterCockpit((DashboardActivity) activity, GoalOverviewFragment.getInstance(), null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the latest pulse goal on a worker thread and fills the form on the main thread; a null
     * result leaves the defaults in place.
     */
    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {
        @Override
        protected GoalSettings doInBackground(Void... params) {
            return GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.PulseClass.getValue());
        }

        @Override
        protected void onPostExecute(GoalSettings result) {
            if (result != null) {
                sourceForUpdatedSource = result.getSource();
                // On only when the goal has no end date and its status equals 1; the > 0 check
                // adds nothing beyond == 1.
                sbActiveTarget.setChecked(TextUtils.isEmpty(result.getEndDate()) && result.getStatus() > 0 && result.getStatus() == 1);
                setSwitchActiveTargetState(sbActiveTarget.isChecked());

                // Skips goal text that is empty or one character long before parsing it as JSON.
                if (!TextUtils.isEmpty(result.getGoal()) && result.getGoal().length() > 1) {
                    try {
                        JSONObject jsonResult = new JSONObject(result.getGoal());
                        // These keys must match the ones written in insertUpdateRecords; a missing
                        // key throws JSONException, and the fields keep what they held.
                        etPulseMinimum.setText(jsonResult.getString("PulseMin"));
                        etPulseMaximum.setText(jsonResult.getString("PulseMax"));
                    } catch (JSONException e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);
                    }
                }
            }
        }
    }

    /**
     * Builds a default HeartRate from the zone fields and stores it on the device settings of
     * whichever device Constants.currentActivityDeviceId names.
     */
    private class InsertHeartRateSettings extends AsyncTask<Void, Void, Void> {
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

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Zone bounds in bpm as a percentage of the span above resting rate, plus the resting
            // rate; for age 40, span 180 - 60 = 120, so fat burn gives 60*120/100.0 = 72 + 60 =
            // 132, aerobic 144, steady state 156 and anaerobic 168.
            int hrDataPerMax = (int) Math.round((heartratedata * (maxHeartrate - restheartrate) / 100.0)) + restheartrate;
            int fatBurnPerMax = (int) Math.round((fatburning * (maxHeartrate - restheartrate) / 100.0)) + restheartrate;
            int aerobicPerMax = (int) Math.round((aerobic * (maxHeartrate - restheartrate) / 100.0)) + restheartrate;
            int steadyStatePerMax = (int) Math.round((steadystate * (maxHeartrate - restheartrate) / 100.0)) + restheartrate;
            int anaerobicPerMax = (int) Math.round((anaerobic * (maxHeartrate - restheartrate) / 100.0)) + restheartrate;

            // The percent values subtract the resting rate from the zone input and divide by the
            // same span: aerobic (70 - 60)/120*100 = 8.33, which rounds to 8; steady state rounds
            // to 17, anaerobic to 25, and fat burn to 0. The double division means a zero span
            // yields NaN, which Math.round turns into 0.
            int hrDataPer = (int) Math.round((heartratedata - restheartrate) / (double) (maxHeartrate - restheartrate) * 100.0);
            int fatBurnPer = (int) Math.round((fatburning - restheartrate) / (double) (maxHeartrate - restheartrate) * 100.0);
            int aerobicPer = (int) Math.round((aerobic - restheartrate) / (double) (maxHeartrate - restheartrate) * 100.0);
            int steadyStatePer = (int) Math.round((steadystate - restheartrate) / (double) (maxHeartrate - restheartrate) * 100.0);
            int anaerobicPer = (int) Math.round((anaerobic - restheartrate) / (double) (maxHeartrate - restheartrate) * 100.0);

            HeartRate heartRate = new HeartRate();
            heartRate.setRestHeartRate(restheartrate);
            heartRate.setAerobic(aerobicPerMax);
            heartRate.setAnaerobic(anaerobicPerMax);
            heartRate.setMaxHeartRate(maxHeartrate);
            heartRate.setFatBurn(fatBurnPerMax);
            heartRate.setSteadyState(steadyStatePerMax);
            heartRate.setHeartRateZone(hrDataPerMax);
            heartRate.setAerobicHex(aerobicPer);
            heartRate.setAnaerobicHex(anaerobicPer);
            heartRate.setFatBurnHex(fatBurnPer);
            heartRate.setHeartRateZoneHex(hrDataPer);
            heartRate.setMaxHeartRateHex(maxHeartrate);
            heartRate.setRestHeartRateHex(restheartrate);
            heartRate.setSteadyStateHex(steadyStatePer);
            // The two device checks are independent; for any other device ID nothing is stored,
            // and the task only shows and dismisses the dialog.
            if (Constants.currentActivityDeviceId == com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue()) {
                Constants.currentUserAsDeviceSettingsForAS95.setHeartRate(heartRate);

                // Every settingsDataHelper call below is wrapped by writing this flag true before
                // and false after, each time with commit(), which writes synchronously.
                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                ASDeviceSettings asDeviceSettingsOld = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                // An existing row keeps its Source and is updated; with no row, or an update that
                // changes nothing, insertAS95 creates one.
                if (asDeviceSettingsOld != null) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS95.setSource(asDeviceSettingsOld.getSource());
                    log.debug(TAG + " updateASDeviceSettings" + " from " + "insertHeartRateSettings AsyncTask: ");
                    App.debug(TAG + " updateASDeviceSettings" + " from " + "insertHeartRateSettings AsyncTask: ");
                    int updatedRecordCount = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                    if (updatedRecordCount > 0) {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                        // After a successful update, the shared static settings object is replaced
                        // with a fresh read from the database.
                        Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper
                                .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue());
                        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                    } else
                        insertAS95();
                } else {
                    insertAS95();
                }
            }

            // Same update-or-insert path as the AS95 branch, using the AS98 object and flag.
            if (Constants.currentActivityDeviceId == com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue()) {
                Constants.currentUserAsDeviceSettingsForAS98.setHeartRate(heartRate);

                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                ASDeviceSettings asDeviceSettingsOld = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                if (asDeviceSettingsOld != null) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS98.setSource(asDeviceSettingsOld.getSource());
                    log.debug(TAG + " updateASDeviceSettings" + " from " + "insertHeartRateSettings AsyncTask: ");
                    App.debug(TAG + " updateASDeviceSettings" + " from " + "insertHeartRateSettings AsyncTask: ");
                    int updatedRecordCount = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    if (updatedRecordCount > 0) {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                        Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper
                                .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    } else
                        insertAS98();
                } else {
                    insertAS98();
                }
            }

            return null;
        }
    }

    /**
     * Stamps the shared AS95 settings with the current user and device ID, inserts them, then
     * replaces the static object with the row read back by the returned ID. All of this runs
     * between a true and a false write of the flag.
     */
    private void insertAS95() {
        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
        Constants.currentUserAsDeviceSettingsForAS95.setUserId(Constants.USER_ID);
        Constants.currentUserAsDeviceSettingsForAS95.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue());

        int Id = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
        Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(Id);
        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
    }

    /**
     * The AS98 version of insertAS95, with the same order of steps and the same flag handling.
     */
    private void insertAS98() {
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
        Constants.currentUserAsDeviceSettingsForAS98.setUserId(Constants.USER_ID);
        Constants.currentUserAsDeviceSettingsForAS98.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue());

        int Id = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
        Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(Id);
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
    }

    /**
     * The switch state drives the icon, whether the fields can be edited and the label colours;
     * off uses one shared disabled colour for all five views.
     */
    private void setSwitchActiveTargetState(boolean checked) {
        ivPulseIcon.setImageResource(checked ? R.drawable.ico_pulse : R.drawable.ico_pulse_unchecked);
        etPulseMinimum.setEnabled(checked);
        etPulseMaximum.setEnabled(checked);
        if (checked) {
            HMTextView.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444), tvPulseMinimum, tvPulseMaximum);
            tvDesiredTimeFrame.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            HMEditText.setTextColor(getResources().getColor(R.color.settings_font_header), etPulseMinimum, etPulseMaximum);
        } else {
            setViewEnableDisable(getResources().getColor(R.color.goal_setting_disable_content_form_color));
        }
    }

    private void setViewEnableDisable(int color) {
        HMTextView.setTextColor(color, tvPulseMinimum, tvPulseMaximum);
        HMEditText.setTextColor(color, etPulseMinimum, etPulseMaximum);
        tvDesiredTimeFrame.setTextColor(color);
    }

    private int insertUpdateRecords() {
        try {
            // A new source value built from the app constants, the "GOS" tag and a record number
            // derived from the helper's current maximum.
            String mySource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + (Utilities.getRecordNumber(goalSettingsDatahelper.getGoalSettingsMaxValue()));

            // With no fetched goal, the old-record source falls back to the new one.
            if (TextUtils.isEmpty(sourceForUpdatedSource))
                sourceForUpdatedSource = mySource;
            if (sbActiveTarget.isChecked()) {
                ContentValues goalSettingValues = new ContentValues();
                JSONObject pulseValue = new JSONObject();
                try {
                    // Values come from getValue() on the fields; the fetch task reads them back
                    // with the same two keys.
                    pulseValue.put("PulseMax", etPulseMaximum.getValue());
                    pulseValue.put("PulseMin", etPulseMinimum.getValue());

                } catch (JSONException e) {
                    log.error(TAG, "insertRecords_JsonArray", e);
                    App.error("insertRecords_JsonArray", e);
                }
                Date d = new Date();
                String goalInsertTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(d);
                // StartDate uses the seconds-zeroed format, while CreatedDate keeps the full time
                // of the same Date.
                String zeroMinuteDateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(d);
                goalSettingValues.put("StartDate", zeroMinuteDateTime);
                goalSettingValues.put("CreatedDate", goalInsertTime);

                String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(d);
                goalSettingValues.put("GlobalTime", globalTime);
                goalSettingValues.put("UserId", Constants.USER_ID);
                goalSettingValues.put("DeviceClass", Enumeration.DeviceClassesName.PulseClass.getValue());
                goalSettingValues.put("Source", mySource);

                // String.valueOf on the JSONObject stores its JSON text, for example
                // {"PulseMax":120,"PulseMin":80}.
                goalSettingValues.put("Goal", String.valueOf(pulseValue));
                goalSettingValues.put("Status", Enumeration.GoalStatus.Set.getStatus());

                insertedRecordId = goalSettingsDatahelper.insertGoalSettingsRecord(goalSettingValues);
                // The previous pulse record is closed with the new start time and sources only
                // when the new row ID is above 1; the method then returns the new ID, which later
                // decides navigation.
                if (insertedRecordId > 1) {
                    goalSettingsDataHelper.updateLastGoalSettingRecord(true, d, mySource,
                            goalSettingsDataHelper.getUpdatedSource(sourceForUpdatedSource), globalTime,
                            Enumeration.DeviceClassesName.PulseClass.getValue());
                }
                return insertedRecordId;
            } else {
                // With the target off there is no insert; the helper closes the last pulse record
                // with a null global time, and its result becomes the count.
                return goalSettingsDatahelper.updateLastGoalSettingRecord(false, new Date(), mySource,
                        goalSettingsDatahelper.getUpdatedSource(sourceForUpdatedSource), null, Enumeration.DeviceClassesName.PulseClass.getValue());
            }

        } catch (Exception e) {
            log.error(TAG, "insertUpdateRecords", e);
            App.error("insertUpdateRecords ", e);
        }

        // Any exception in either path ends here, and the 0 return keeps UpdatePulseDataAsyncTask
        // from navigating.
        return 0;
    }

    /**
     * Update previous goal setting record by adding end date.
     *
     * @param shouldAddSecond
     * @param d                startdate of new goal setting
     * @param mySource
     * @param updatedSource
     * @return return the updated row id
     */
    private int updateLastGoalSettingRecord(boolean shouldAddSecond, Date d, String mySource, String updatedSource) {
        int updatedRowId;
        String updateDate;
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // The end date is one second before d: a d of 10:15:00 gives 10:14:59 in the full
        // date-time format.
        cal.add(Calendar.SECOND, -1);
        updateDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(cal.getTime());

        ContentValues goalSettingValues = new ContentValues();
        goalSettingValues.clear();
        goalSettingValues.put("EndDate", updateDate);
        Date dateForPreviousRecordUpdateTime = new Date();
        String updateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateForPreviousRecordUpdateTime);
        goalSettingValues.put("UpdatedDate", updateTime);
        goalSettingValues.put("UpdatedSource", mySource);

        updatedRowId = goalSettingsDatahelper.updateGoalSettingRecord(goalSettingValues,
                Enumeration.DeviceClassesName.PulseClass.getValue(), shouldAddSecond, updatedSource);
        // History is managed only when the helper reports a positive row ID.
        if (updatedRowId > 0) {
            goalSettingsDatahelper.manageHistory(updatedRowId);
        }
        // A result of zero or less is raised by one: 0 becomes 1 and -1 becomes 0.
        if (updatedRowId <= 0) {
            updatedRowId = updatedRowId + 1;
        }
        return updatedRowId;
    }

    /**
     * Always true when the switch is off, so a deactivation save skips the range check.
     */
    public boolean validationInput() {
        if (sbActiveTarget.isChecked()) {
            // Expects plain integer text in both fields; anything else makes parseInt throw
            // NumberFormatException here.
            int minValue = Integer.parseInt(etPulseMinimum.getText().toString());
            int maxValue = Integer.parseInt(etPulseMaximum.getText().toString());
            // Equal values fail as well, so 80 and 80 is rejected while 80 and 85 passes.
            if (minValue >= maxValue) {
                showErrors(getResources().getString(R.string.PulseGoal_dialog_MinMax));
                return false;
            } else
                return true;
        } else return true;
    }
}
