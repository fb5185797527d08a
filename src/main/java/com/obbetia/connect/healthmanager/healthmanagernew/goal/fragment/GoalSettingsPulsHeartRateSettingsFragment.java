/*
 * Lets the user view and edit a resting pulse, an age-based maximum pulse and five ascending
 * heart-rate zone limits in bpm, then saves them as a goal record and, when an AS95 or AS98 watch
 * is connected, writes them to the watch. On load, a background task fills the inputs from the
 * latest goal record, or computes defaults when there is none. On back, BackPressed parses and
 * validates the inputs into shared int fields and saves the goal. If a watch is connected,
 * SetHeartRateData or its AS98 twin converts the zones to percentages of the rest-to-max span and
 * starts the scanner service, and the matching Insert task stores the device settings. The
 * broadcast receiver turns percentages from the watch back into bpm and counts write completions
 * in cntBackPressCall, so the screen closes only after the second completion.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.HeartRate;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the project's view-binding fragment, whose lifecycle calls initVariables, initViews,
 * postInitViews, addListeners and loadData. The same instance is the click listener for every
 * input and for both toolbar icons.
 */
public class GoalSettingsPulsHeartRateSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Compared with activity.isCurrentFragment so toolbar clicks act only while this screen is on
     * top; it is also the prefix for every log line written here.
     */
    public static final String TAG = "GoalSettingsPulsHeartRateSettingsFragment";
    private final Logger log = LoggerFactory.getLogger(GoalSettingsPulsHeartRateSettingsFragment.class);


    /**
     * The rest and max pulse inputs. Values read back from them go through Integer.parseInt, so
     * they must hold plain integer text.
     */
    private HMEditText etInputPulseRestHeartRate, etInputPulseMaxHeartRate;
    /**
     * The five zone inputs in bpm, from the rest-zone upper limit up to anaerobic. A save is
     * accepted only when rest, etInputRest, fat burning, aerobic, steady state and anaerobic are
     * strictly ascending in that order.
     */
    private HMEditText etInputRest, etInputFatBurning, etInputAerobic, etInputSteadyState, etInputAnaerobic;
    private SettingsDataHelper settingsDataHelper;
    private GoalSettingsDataHelper goalSettingsDatahelper;

    private FetchGoalSettingsAsyncTask fetchGoalSettingsAsyncTask;
    /**
     * Working values shared between the validation code and the background tasks, all in bpm once
     * BackPressed or the connection handler has run. Before that, the zone fields keep their
     * percentage defaults from initVariables, which setDefaultData reads.
     */
    private int maxHeartrate, restheartrate, heartratedata, fatburning, aerobic, steadystate, anaerobic, age;
    /**
     * Row id returned by the latest goal insert, and the value insertUpdateRecords returns on
     * success.
     */
    private int insertedRecordId;
    /**
     * Task references are kept so onDestroyView can hand them to destroyAsync.
     */
    private SetHeartRateData setHeartRateData;
    private InsertHeartRateSettings insertHeartRateSettings;
    private SetHeartRateDataAS98 setHeartRateDataAS98;
    private InsertHeartRateSettingsAS98 insertHeartRateSettingsAS98;
    /**
     * Preferences file in which the isAS95Alarm and isAS98Alarm flags are set to true for the
     * length of each device-settings database read or write and set back to false right after.
     */
    private SharedPreferences sharedPreferencesForAlarm;
    /**
     * Counts finished write steps. The SetHeartRateData task completion adds one and the watch's
     * write-success broadcast adds one, and once the count reaches two, onBackPressed lets the
     * screen close and resets the count to zero.
     */
    private int cntBackPressCall;
    /**
     * While false, the toolbar back icon does nothing and onBackPressed does not fall through to
     * the base class. It is cleared when a watch write starts and set again by the factories or a
     * lost connection.
     */
    private boolean isOnBackPress;
    private HMBaseViewBindingActivity activity;
    private String backString;
    private HMBaseViewBindingFragment frgNext;
    /**
     * Zone limits as rounded percentages of the rest-to-max span. SetHeartRateData or
     * SetHeartRateDataAS98 writes them on a worker thread, and the matching Insert task reads them
     * afterward to store them as the Hex values.
     */
    int HeartRateZoneint, FatBurningint, Aerobicint, SteadyStateint, Anaerobicint;
    /**
     * One dialog shared by all tasks and the receiver. Each task recreates it only if it is null.
     */
    private ProgressDialog mProgressDialog = null;

    public GoalSettingsPulsHeartRateSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Handles device connection events and heart rate data responses.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        /**
         * Receiver method to take necessary action based on the
         * BLE connection status and heart rate data received
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Three action pairs are handled, each with an AS95 form and an AS98 form: heart-rate
            // data read from the watch, connection status, and heart-rate write success. Any other
            // action is only logged.
            final String action = intent.getAction();
            App.debug(TAG, "onReceive : " + action);
            HMLogger.writeDetailLogs(activity, TAG + " onReceive :  ", action, 1, true);

            if ("com.dalnenor.bleapi.ScannerService.as95_request_hearrate_data".equals(action) || "com.dalnenor.bleapi.AS98ScannerService.as98_request_hearrate_data".equals(action)) {
                // A read response ends any wait dialog that a request task showed.
                if (mProgressDialog != null) {
                    dismiss(TAG, mProgressDialog);
                }


                    // The zone extras are percentages of the span between rest and max heart rate,
                    // not bpm; the defaults of 0 apply when the service omits an extra.
                    int maxHeartRateHex = intent.getIntExtra("maxHeartRateLimit", 0);
                    int restHeartRateHex = intent.getIntExtra("RestHeartRate", 0);

                    int heartRateZoneHex = intent.getIntExtra("HeartRateData", 0);
                    int fatBurnHex = intent.getIntExtra("FatBurning", 0);
                    int aerobicHex = intent.getIntExtra("Aerobic", 0);
                    int steadyStateHex = intent.getIntExtra("SteadyState", 0);
                    int anaerobicHex = intent.getIntExtra("Anaerobic", 0);

                    // The maximum is always 220 minus the user's age; for an age of 40 it is 180.
                    // This value is the one shown in the max field, whatever the watch reported.
                    int ageBasedMaxHeartRate = 220 - Utilities.getAge();
                    HeartRate heartRate = new HeartRate();
                    ASDeviceSettings mASDeviceSetting;
                    // The stored device settings come from the row matching the action's watch
                    // model, with that model's alarm flag held true during the read.
                    if ("com.dalnenor.bleapi.ScannerService.as95_request_hearrate_data".equals(action)) {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                        mASDeviceSetting = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
                        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                    } else {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                        mASDeviceSetting = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    }

                    // The stored HeartRate replaces the empty one only when the settings row
                    // exists and its heart rate is non-null. Otherwise the comparisons below run
                    // against a fresh HeartRate.
                    if (mASDeviceSetting != null && (mASDeviceSetting.getHeartRate() == null || !mASDeviceSetting.getHeartRate().equals("")) && mASDeviceSetting.getHeartRate() != null) {
                        heartRate = mASDeviceSetting.getHeartRate();
                    }
                    double heartRatedata1;
                    double Fatburning1;
                    double Aerobic1;
                    double Steady1;
                    double Anatrobic1;
                    int heartRatedata;
                    int Fatburning;
                    int Aerobic;
                    int Steady;
                    int Anatrobic;

                    // When the watch's max and rest match the age-based max and the stored rest,
                    // each zone whose percentage equals the stored Hex reuses the stored bpm. This
                    // matters because the round trip can drift. For rest 60 and max 180, a stored
                    // 141 bpm becomes 81/120 = 67.5, rounded to 68%. Converting 68% back gives
                    // 81.6, rounded to 82, plus 60, which is 142 bpm.
                    if ((ageBasedMaxHeartRate == maxHeartRateHex) && (heartRate.getRestHeartRate() == restHeartRateHex)) {
                        if (heartRate.getAerobicHex() == aerobicHex)
                            Aerobic = heartRate.getAerobic();
                        else {
                            // Percent to bpm: the percentage of the span is rounded and then rest
                            // is added. For example, 67% of (180 − 60) is 80.4, rounded to 80,
                            // plus 60, giving 140 bpm.
                            Aerobic1 = (double) aerobicHex * (maxHeartRateHex - restHeartRateHex) / 100;
                            Aerobic = (int) Math.round(Aerobic1) + restHeartRateHex;
                        }
                        if (heartRate.getHeartRateZoneHex() == heartRateZoneHex)
                            heartRatedata = heartRate.getHeartRateZone();
                        else {
                            heartRatedata1 = (double) heartRateZoneHex * (maxHeartRateHex - restHeartRateHex) / 100;
                            heartRatedata = (int) Math.round(heartRatedata1) + restHeartRateHex;
                        }
                        if (heartRate.getAnaerobicHex() == anaerobicHex)
                            Anatrobic = heartRate.getAnaerobic();
                        else {
                            Anatrobic1 = (double) anaerobicHex * (maxHeartRateHex - restHeartRateHex) / 100;
                            Anatrobic = (int) Math.round(Anatrobic1) + restHeartRateHex;
                        }
                        if (heartRate.getFatBurnHex() == fatBurnHex) {
                            Fatburning = heartRate.getFatBurn();
                        } else {
                            Fatburning1 = (double) fatBurnHex * (maxHeartRateHex - restHeartRateHex) / 100;
                            Fatburning = (int) Math.round(Fatburning1) + restHeartRateHex;
                        }
                        if (heartRate.getSteadyStateHex() == steadyStateHex) {
                            Steady = heartRate.getSteadyState();
                        } else {
                            Steady1 = (double) steadyStateHex * (maxHeartRateHex - restHeartRateHex) / 100;
                            Steady = (int) Math.round(Steady1) + restHeartRateHex;
                        }

                    } else {
                        // If either the max or the rest differs from what is stored, every zone is
                        // recomputed from the reported percentages against the age-based max
                        // rather than the watch's max.
                        heartRatedata1 = (double) heartRateZoneHex * (ageBasedMaxHeartRate - restHeartRateHex) / 100;
                        heartRatedata = (int) Math.round(heartRatedata1) + restHeartRateHex;
                        Fatburning1 = (double) fatBurnHex * (ageBasedMaxHeartRate - restHeartRateHex) / 100;
                        Fatburning = (int) Math.round(Fatburning1) + restHeartRateHex;
                        Aerobic1 = (double) aerobicHex * (ageBasedMaxHeartRate - restHeartRateHex) / 100;
                        Aerobic = (int) Math.round(Aerobic1) + restHeartRateHex;
                        Steady1 = (double) steadyStateHex * (ageBasedMaxHeartRate - restHeartRateHex) / 100;
                        Steady = (int) Math.round(Steady1) + restHeartRateHex;
                        Anatrobic1 = (double) anaerobicHex * (ageBasedMaxHeartRate - restHeartRateHex) / 100;
                        Anatrobic = (int) Math.round(Anatrobic1) + restHeartRateHex;


                    }

                    // etInputRest holds the upper limit of the rest zone in bpm, which is the
                    // HeartRateData value.
                    etInputRest.setTextWithSuffix(String.valueOf(heartRatedata), getResources().getString(R.string.Common_lbl_UnitBpm));

                    etInputPulseMaxHeartRate.setTextWithSuffix(String.valueOf(ageBasedMaxHeartRate), getResources().getString(R.string.Common_lbl_UnitBpm));
                    etInputPulseRestHeartRate.setTextWithSuffix(String.valueOf(restHeartRateHex), getResources().getString(R.string.Common_lbl_UnitBpm));
                    etInputFatBurning.setTextWithSuffix(String.valueOf(Fatburning), getResources().getString(R.string.Common_lbl_UnitBpm));
                    etInputAerobic.setTextWithSuffix(String.valueOf(Aerobic), getResources().getString(R.string.Common_lbl_UnitBpm));
                    etInputSteadyState.setTextWithSuffix(String.valueOf(Steady), getResources().getString(R.string.Common_lbl_UnitBpm));
                    etInputAnaerobic.setTextWithSuffix(String.valueOf(Anatrobic), getResources().getString(R.string.Common_lbl_UnitBpm));

            } else if ("com.dalnenor.bleapi.ScannerService.as95_connection_status".equals(action) || "com.dalnenor.bleapi.AS98ScannerService.as98_connection_status".equals(action)) {
                // While a resync is in progress, connection events are ignored here, so no write
                // is triggered and no navigation happens.
                if (Constants.isResyncInvoked)
                    return;
                // A true status repeats BackPressed's parsing and validation. Because that code
                // also sets the shared int fields, the tasks started below read the values just
                // parsed.
                boolean connectionStatus = intent.getBooleanExtra("Connection_Status", false);
                if (connectionStatus) {
                    // Age is the number of whole years from the stored birth date at midnight up
                    // to now, so it changes only on the birthday.
                    Years diff = Years.yearsBetween(Utilities.getDOBMidnight(), new DateTime());
                    age = diff.getYears();
                    int ageBasedMaxHeartRate = 220 - age;
                    maxHeartrate = ageBasedMaxHeartRate;
                    restheartrate = Integer.parseInt(etInputPulseRestHeartRate.getText().toString());
                    heartratedata = Integer.parseInt(etInputRest.getText().toString());
                    fatburning = Integer.parseInt(etInputFatBurning.getText().toString());
                    aerobic = Integer.parseInt(etInputAerobic.getText().toString());
                    steadystate = Integer.parseInt(etInputSteadyState.getText().toString());
                    anaerobic = Integer.parseInt(etInputAnaerobic.getText().toString());

                    // The first rule rejects a rest value equal to the age-based max or to any
                    // zone. The second rule requires strictly ascending zones. For example, with
                    // rest 60, the values 120, 132, 144, 156, 168 pass, while 120, 132, 132, 156,
                    // 168 fails the second rule.
                    if ((restheartrate != aerobic) && (restheartrate != ageBasedMaxHeartRate) && (restheartrate != anaerobic) && (restheartrate != steadystate) && (restheartrate != fatburning) && (restheartrate != heartratedata)) {
                        if (restheartrate < heartratedata && heartratedata < fatburning && fatburning < aerobic && aerobic < steadystate && steadystate < anaerobic) {
                            // The AS95 action selects the ScannerService tasks and the AS98 action
                            // selects the AS98ScannerService tasks. Each Set task is queued before
                            // its Insert task on the serial executor of execute(), so the
                            // percentages are computed before they are stored.
                            if ("com.dalnenor.bleapi.ScannerService.as95_connection_status".equals(action)) {
                                setHeartRateData = new SetHeartRateData();
                                setHeartRateData.execute();
                                insertHeartRateSettings = new InsertHeartRateSettings();
                                insertHeartRateSettings.execute();
                            } else {
                                setHeartRateDataAS98 = new SetHeartRateDataAS98();
                                setHeartRateDataAS98.execute();
                                insertHeartRateSettingsAS98 = new InsertHeartRateSettingsAS98();
                                insertHeartRateSettingsAS98.execute();
                            }
                        } else {
                            App.showDialogNotification(activity, getResources().getString(R.string.Common_lbl_ValidationRequiredField), getResources().getString(R.string.as95_heartrate_errorMsg2), getResources().getString(R.string.Common_btn_Ok));
                        }
                    } else {
                        App.showDialogNotification(activity, getResources().getString(R.string.Common_lbl_ValidationRequiredField), getResources().getString(R.string.as95_heartrate_errorMsg1), getResources().getString(R.string.Common_btn_Ok));
                    }
                } else {
                    // When the connection is lost, the count goes up by one and back navigation is
                    // enabled again. The activity's back handling then runs onBackPressed, which
                    // either closes the screen at a count of two or validates and saves again.
                    cntBackPressCall++;
                    isOnBackPress = true;
                    activity.onBackPressed();
                }

            } else if ("com.dalnenor.bleapi.ScannerService.as95_write_heartrate_success".equals(action) || "com.dalnenor.bleapi.AS98ScannerService.as98_write_heartrate_success".equals(action)) {
                // A confirmed write adds to the count from SetHeartRateData's completion. With a
                // single watch, both steps together reach two, and the call to
                // activity.onBackPressed then lets onBackPressed return true.
                cntBackPressCall++;
                HMLogger.writeDetailLogs(activity, TAG + " onReceive :  ", action + " on Back press count : " + cntBackPressCall, 1, true);
                isOnBackPress = false;
                if (cntBackPressCall >= 2) {
                    activity.onBackPressed();
                }
            }
        }


    };

    /**
     * Keeps the given activity directly. The bundle and addToStack arguments are not read, and no
     * next fragment is set.
     */
    public static GoalSettingsPulsHeartRateSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bundle, boolean addToStack) {

        GoalSettingsPulsHeartRateSettingsFragment fragment = new GoalSettingsPulsHeartRateSettingsFragment();
        fragment.frgNext = null;
        fragment.isOnBackPress = true;
        fragment.activity = activity;
        return fragment;
    }

    /**
     * Stores a fragment and a back label but no activity. The activity field is set later by
     * initVariables from getActivity.
     */
    public static GoalSettingsPulsHeartRateSettingsFragment getInstance(HMBaseViewBindingFragment frg, String backString) {
        GoalSettingsPulsHeartRateSettingsFragment fragment = new GoalSettingsPulsHeartRateSettingsFragment();
        fragment.frgNext = frg;
        fragment.isOnBackPress = true;
        fragment.backString = backString;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_pulse_heartratesettings, container, false);
    }

    /**
     * Runs before loadData. The zone defaults are percentages (50 through 90) that setDefaultData
     * turns into bpm, while rest starts at 60 bpm and max at 220 minus age.
     */
    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();

        cntBackPressCall = 0;
        settingsDataHelper = new SettingsDataHelper(activity);
        goalSettingsDatahelper = new GoalSettingsDataHelper(activity);
        // The same preferences file holds the flags for both the AS95 and the AS98 models.
        sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);
        age = Utilities.getAge();
        maxHeartrate = 220 - age;
        restheartrate = 60;
        heartratedata = 50;
        fatburning = 60;
        aerobic = 70;
        steadystate = 80;
        anaerobic = 90;
        mProgressDialog = new ProgressDialog(activity);
    }

    @Override
    public void postInitViews() {
        // The max pulse cannot be edited, because every save recomputes it from the age as 220
        // minus age.
        etInputPulseMaxHeartRate.setEnabled(false);
    }

    @Override
    public void addListeners() {

        etInputPulseRestHeartRate.setOnClickListener(this);
        etInputPulseMaxHeartRate.setOnClickListener(this);
        etInputRest.setOnClickListener(this);
        etInputFatBurning.setOnClickListener(this);
        etInputAerobic.setOnClickListener(this);
        etInputSteadyState.setOnClickListener(this);
        etInputAnaerobic.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    /**
     * Filling the inputs happens in onPostExecute on the main thread. The thread-pool executor
     * lets this read run alongside tasks queued with execute().
     */
    @Override
    public void loadData() {


        fetchGoalSettingsAsyncTask = new FetchGoalSettingsAsyncTask();
        fetchGoalSettingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // Pending tasks are passed to destroyAsync before the view goes away, so their UI
        // callbacks do not touch views that no longer exist.
        destroyAsync(fetchGoalSettingsAsyncTask, setHeartRateData, insertHeartRateSettings, setHeartRateDataAS98, insertHeartRateSettingsAS98);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause, so broadcasts that arrive
        // while the screen is paused are not seen here.
        BroadcastRegister();
    }


    @Override
    public void onPause() {
        BroadcastUnRegister();
        super.onPause();
    }

    @Override
    public void initViews(View view) {
        // The rest pulse input has the view id etInputPulseMin and the max input has the id
        // etInputPulseMax. onClick switches on these ids.
        etInputPulseRestHeartRate = (HMEditText) view.findViewById(R.id.etInputPulseMin);
        etInputPulseMaxHeartRate = (HMEditText) view.findViewById(R.id.etInputPulseMax);
        etInputRest = (HMEditText) view.findViewById(R.id.etInputRest);
        etInputFatBurning = (HMEditText) view.findViewById(R.id.etInputFatBurning);
        etInputAerobic = (HMEditText) view.findViewById(R.id.etInputAerobic);
        etInputSteadyState = (HMEditText) view.findViewById(R.id.etInputSteadyState);
        etInputAnaerobic = (HMEditText) view.findViewById(R.id.etInputAnaerobic);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // Toolbar back acts only when this fragment is on top and no watch write is
                // pending.
                if (activity.isCurrentFragment(TAG) && isOnBackPress) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:

                if (activity.isCurrentFragment(TAG)) {
                    activity.pushFrg(activity, GoalSettingsPulsHeartRateSettingsInfoFragment.getInstance(), null, true);
                }
                break;
            case R.id.etInputPulseMin:
                // Each input opens a number picker bounded by the same pair of integer resources,
                // and the picked value goes into that input.
                showNumberPickerDialog(getResources().getInteger(R.integer.goalSettingPulseHeartRate_min_range), getResources().getInteger(R.integer.goalSettingPulseHeartRate_max_range), etInputPulseRestHeartRate);
                break;
            case R.id.etInputPulseMax:
                showNumberPickerDialog(getResources().getInteger(R.integer.goalSettingPulseHeartRate_min_range), getResources().getInteger(R.integer.goalSettingPulseHeartRate_max_range), etInputPulseMaxHeartRate);
                break;
            case R.id.etInputRest:
                showNumberPickerDialog(getResources().getInteger(R.integer.goalSettingPulseHeartRate_min_range), getResources().getInteger(R.integer.goalSettingPulseHeartRate_max_range), etInputRest);
                break;
            case R.id.etInputFatBurning:
                showNumberPickerDialog(getResources().getInteger(R.integer.goalSettingPulseHeartRate_min_range), getResources().getInteger(R.integer.goalSettingPulseHeartRate_max_range), etInputFatBurning);
                break;
            case R.id.etInputAerobic:
                showNumberPickerDialog(getResources().getInteger(R.integer.goalSettingPulseHeartRate_min_range), getResources().getInteger(R.integer.goalSettingPulseHeartRate_max_range), etInputAerobic);
                break;
            case R.id.etInputSteadyState:
                showNumberPickerDialog(getResources().getInteger(R.integer.goalSettingPulseHeartRate_min_range), getResources().getInteger(R.integer.goalSettingPulseHeartRate_max_range), etInputSteadyState);
                break;
            case R.id.etInputAnaerobic:
                showNumberPickerDialog(getResources().getInteger(R.integer.goalSettingPulseHeartRate_min_range), getResources().getInteger(R.integer.goalSettingPulseHeartRate_max_range), etInputAnaerobic);
                break;


        }
    }

    private class FetchGoalSettingsAsyncTask extends AsyncTask<Void, Void, GoalSettings> {
        @Override
        protected GoalSettings doInBackground(Void... params) {
            // Reads the goal record for the resting heart rate device class through a static
            // helper, not through the instance helper.
            GoalSettings mGoalSetting = GoalSettingsDataHelper.getGoalSettingsData(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.RestingHeartRateClass.getValue());
            return mGoalSetting;
        }

        @Override
        protected void onPostExecute(GoalSettings mGoalSetting) {
            // A null result falls back to setDefaultData. A non-null record whose goal text is
            // empty or a single character leaves the inputs unchanged.
            if (mGoalSetting != null) {
                if (!TextUtils.isEmpty(mGoalSetting.getGoal()) && mGoalSetting.getGoal().length() > 1) {
                    try {
                        JSONObject mJsonObject = new JSONObject(mGoalSetting.getGoal());
                        etInputPulseRestHeartRate.setTextWithSuffix(mJsonObject.getString("RestingPulseRate"), getResources().getString(R.string.Common_lbl_UnitBpm));
                        etInputPulseMaxHeartRate.setTextWithSuffix(mJsonObject.getString("MaxPulseRate"), getResources().getString(R.string.Common_lbl_UnitBpm));
                        // A stored UpperZoneLimit of 0 makes the Resting key fill this input
                        // instead. insertUpdateRecords writes both keys from the same input.
                        etInputRest.setTextWithSuffix(Integer.parseInt(mJsonObject.getString("UpperZoneLimit")) == 0 ? mJsonObject.getString("Resting") : mJsonObject.getString("UpperZoneLimit"), getResources().getString(R.string.Common_lbl_UnitBpm));
                        etInputFatBurning.setTextWithSuffix(mJsonObject.getString("FatBurning"), getResources().getString(R.string.Common_lbl_UnitBpm));
                        etInputAerobic.setTextWithSuffix(mJsonObject.getString("Aerobic"), getResources().getString(R.string.Common_lbl_UnitBpm));
                        etInputSteadyState.setTextWithSuffix(mJsonObject.getString("Steady"), getResources().getString(R.string.Common_lbl_UnitBpm));
                        etInputAnaerobic.setTextWithSuffix(mJsonObject.getString("Anaerobic"), getResources().getString(R.string.Common_lbl_UnitBpm));
                    } catch (JSONException e) {
                        App.error(TAG, "JSONException", e);
                        log.error("FetchGoalSettingsAsyncTask", e);
                    }
                }
            } else {
                setDefaultData();
            }
        }
    }

    /**
     * Fills every input from the stored AS95 heart-rate settings, showing the age-based max
     * instead of any stored max, and uses defaults when there is no row or no heart rate.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, ASDeviceSettings> {

        @Override
        protected ASDeviceSettings doInBackground(Void... params) {
            ASDeviceSettings mASDeviceSetting = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
            return mASDeviceSetting;
        }

        @Override
        protected void onPostExecute(ASDeviceSettings mASDeviceSetting) {
            if (mASDeviceSetting != null && mASDeviceSetting.getHeartRate() != null) {
                int ageBasedMaxHeartRate = 220 - Utilities.getAge();
                etInputPulseRestHeartRate.setTextWithSuffix(String.valueOf(mASDeviceSetting.getHeartRate().getRestHeartRate()), getResources().getString(R.string.Common_lbl_UnitBpm));
                etInputPulseMaxHeartRate.setTextWithSuffix(String.valueOf(ageBasedMaxHeartRate), getResources().getString(R.string.Common_lbl_UnitBpm));
                etInputRest.setTextWithSuffix(String.valueOf(mASDeviceSetting.getHeartRate().getHeartRateZone()), getResources().getString(R.string.Common_lbl_UnitBpm));
                etInputFatBurning.setTextWithSuffix(String.valueOf(mASDeviceSetting.getHeartRate().getFatBurn()), getResources().getString(R.string.Common_lbl_UnitBpm));
                etInputAerobic.setTextWithSuffix(String.valueOf(mASDeviceSetting.getHeartRate().getAerobic()), getResources().getString(R.string.Common_lbl_UnitBpm));
                etInputSteadyState.setTextWithSuffix(String.valueOf(mASDeviceSetting.getHeartRate().getSteadyState()), getResources().getString(R.string.Common_lbl_UnitBpm));
                etInputAnaerobic.setTextWithSuffix(String.valueOf(mASDeviceSetting.getHeartRate().getAnaerobic()), getResources().getString(R.string.Common_lbl_UnitBpm));

            } else {
                setDefaultData();
            }
        }
    }

    /**
     * Shows the wait dialog and asks ScannerService to read the AS95 heart-rate settings. The
     * answer arrives as the as95_request_hearrate_data broadcast, which dismisses the dialog.
     */
    private class getHeartRateData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
            }
            mProgressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Intent intent = new Intent(activity,
                    ScannerService.class);
            intent.putExtra("AS95_get_heart_rate_setting_details", true);
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    private class SetHeartRateData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
            }
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);

        }

        /**
         * startService only delivers the intent. The watch confirms the write later through the
         * write-success broadcast.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Intent intent = new Intent(activity, ScannerService.class);
            intent.putExtra("AS95_set_heart_rate_setting_details", true);
            intent.putExtra("maxHeartRateLimit", maxHeartrate);
            intent.putExtra("RestHeartRate", restheartrate);
            // Bpm to percent: the cast makes this floating-point division. For rest 60, max 180
            // and a zone of 140, (140 − 60) / 120 × 100 = 66.67, which rounds to 67. Validation
            // rejects rest equal to the age-based max, so the divisor is not zero.
            double HeartRateZone = (double) (heartratedata - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            HeartRateZoneint = (int) Math.round(HeartRateZone);
            double FatBurning = (double) (fatburning - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            FatBurningint = (int) Math.round(FatBurning);
            double Aerobic = (double) (aerobic - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            Aerobicint = (int) Math.round(Aerobic);
            double SteadyState = (double) (steadystate - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            SteadyStateint = (int) Math.round(SteadyState);
            double Anaerobic = (double) (anaerobic - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            Anaerobicint = (int) Math.round(Anaerobic);
            intent.putExtra("HeartRateData", HeartRateZoneint);
            intent.putExtra("FatBurning", FatBurningint);
            intent.putExtra("Aerobic", Aerobicint);
            intent.putExtra("SteadyState", SteadyStateint);
            intent.putExtra("Anaerobic", Anaerobicint);
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            dismiss(TAG, mProgressDialog);
            // This task's completion is one of the two counted steps; the write-success broadcast
            // is the other.
            cntBackPressCall++;
        }
    }

    /**
     * Saves the bpm values from the inputs and the percentages held in the fields as the AS95
     * device settings. It has to run after SetHeartRateData has filled those percentage fields.
     */
    private class InsertHeartRateSettings extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
            }
            mProgressDialog.setMessage("\n" + getResources().getString(R.string.as95_syncronizing));
            App.debug("ASHeartRate:insertHR", "ASHeartRate:insertHR");
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The Hex setters receive the percentages computed by SetHeartRateData, while
            // maxHeartrate and restheartrate are passed as bpm.
            ASDeviceSettings ASMainSettings = null;
            HeartRate HeartRate = new HeartRate();
            HeartRate.setRestHeartRate(Integer.parseInt(etInputPulseRestHeartRate.getText().toString()));
            HeartRate.setAerobic(Integer.parseInt(etInputAerobic.getText().toString()));
            HeartRate.setAnaerobic(Integer.parseInt(etInputAnaerobic.getText().toString()));
            HeartRate.setMaxHeartRate(Integer.parseInt(etInputPulseMaxHeartRate.getText().toString()));
            HeartRate.setFatBurn(Integer.parseInt(etInputFatBurning.getText().toString()));
            HeartRate.setSteadyState(Integer.parseInt(etInputSteadyState.getText().toString()));
            HeartRate.setHeartRateZone(Integer.parseInt(etInputRest.getText().toString()));
            HeartRate.setAerobicHex(Aerobicint);
            HeartRate.setAnaerobicHex(Anaerobicint);
            HeartRate.setFatBurnHex(FatBurningint);
            HeartRate.setHeartRateZoneHex(HeartRateZoneint);
            HeartRate.setMaxHeartRateHex(maxHeartrate);
            HeartRate.setRestHeartRateHex(restheartrate);
            HeartRate.setSteadyStateHex(SteadyStateint);
            // Nothing is stored unless the current activity device is the AS95, even when the task
            // was started by the AS95 connection broadcast.
            if (Constants.currentActivityDeviceId == Enumeration.Device.AS95.getValue()) {
                Constants.currentUserAsDeviceSettingsForAS95.setHeartRate(HeartRate);
                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                ASMainSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                if (ASMainSettings != null) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS95.setSource(ASMainSettings.getSource());
                    log.debug(TAG + " updateASDeviceSettings from insertHeartRateSettings AsyncTask: ");
                    App.debug(TAG + " updateASDeviceSettings from insertHeartRateSettings AsyncTask: ");
                    // If the update changes no row, the settings are inserted as a new row. If no
                    // row existed, the insert happens directly. Either way
                    // Constants.currentUserAsDeviceSettingsForAS95 is reloaded from the database
                    // afterward.
                    int ID = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                    if (ID > 0) {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                        Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
                        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                    } else {
                        insertAS95();
                    }
                } else {
                    insertAS95();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismiss(TAG, mProgressDialog);

        }

    }

    /**
     * Reads the zone fields as percentages of the span from rest to max, then adds rest. With age
     * 40, max 180 and rest 60, the defaults 50, 60, 70, 80 and 90 become 120, 132, 144, 156 and
     * 168 bpm. If BackPressed has already stored bpm in these fields, they are still treated as
     * percentages.
     */
    private void setDefaultData() {
        int heartRateZone = (int) Math.round((double) heartratedata * (maxHeartrate - restheartrate) / 100);

        int fatBurning = (int) Math.round((double) fatburning * (maxHeartrate - restheartrate) / 100);

        int aerobic1 = (int) Math.round((double) aerobic * (maxHeartrate - restheartrate) / 100);

        int steadyState1 = (int) Math.round((double) steadystate * (maxHeartrate - restheartrate) / 100);

        int anaerobic1 = (int) Math.round((double) anaerobic * (maxHeartrate - restheartrate) / 100);

        etInputPulseRestHeartRate.setTextWithSuffix(String.valueOf(restheartrate), getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputPulseMaxHeartRate.setTextWithSuffix(String.valueOf(maxHeartrate), getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputRest.setTextWithSuffix(String.valueOf(heartRateZone + restheartrate), getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputFatBurning.setTextWithSuffix(String.valueOf(fatBurning + restheartrate), getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputAerobic.setTextWithSuffix(String.valueOf(aerobic1 + restheartrate), getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputSteadyState.setTextWithSuffix(String.valueOf(steadyState1 + restheartrate), getResources().getString(R.string.Common_lbl_UnitBpm));
        etInputAnaerobic.setTextWithSuffix(String.valueOf(anaerobic1 + restheartrate), getResources().getString(R.string.Common_lbl_UnitBpm));
    }

    /**
     * The one receiver is registered once with each service's filter. From API 33 the overload
     * with RECEIVER_NOT_EXPORTED is used.
     */
    private void BroadcastRegister() {
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter());
        }
    }

    private void BroadcastUnRegister() {
        // A single unregister removes the receiver from every filter it was registered with, so
        // both registrations are undone.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Same as SetHeartRateData, except that it targets AS98ScannerService with the AS98 request
     * key and writes a log line after starting the service.
     */
    private class SetHeartRateDataAS98 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
            }
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);

        }

        @Override
        protected Void doInBackground(Void... params) {
            Intent intent = new Intent(activity, AS98ScannerService.class);
            intent.putExtra("AS98_set_heart_rate_setting_details", true);
            intent.putExtra("maxHeartRateLimit", maxHeartrate);
            intent.putExtra("RestHeartRate", restheartrate);
            double HeartRateZone = (double) (heartratedata - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            HeartRateZoneint = (int) Math.round(HeartRateZone);
            double FatBurning = (double) (fatburning - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            FatBurningint = (int) Math.round(FatBurning);
            double Aerobic = (double) (aerobic - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            Aerobicint = (int) Math.round(Aerobic);
            double SteadyState = (double) (steadystate - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            SteadyStateint = (int) Math.round(SteadyState);
            double Anaerobic = (double) (anaerobic - restheartrate) / (maxHeartrate - restheartrate) * 100.0;
            Anaerobicint = (int) Math.round(Anaerobic);
            intent.putExtra("HeartRateData", HeartRateZoneint);
            intent.putExtra("FatBurning", FatBurningint);
            intent.putExtra("Aerobic", Aerobicint);
            intent.putExtra("SteadyState", SteadyStateint);
            intent.putExtra("Anaerobic", Anaerobicint);
            activity.startService(intent);
            HMLogger.writeDetailLogs(activity, TAG + " SetHeartRateDataAS98 ", " Write data call ", 1, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            dismiss(TAG, mProgressDialog);
            // As with the AS95 task, this completion counts toward the two steps before the screen
            // may close.
            cntBackPressCall++;
        }
    }

    /**
     * Saves the AS98 device settings the same way as the AS95 version and depends on
     * SetHeartRateDataAS98 having set the percentage fields first.
     */
    private class InsertHeartRateSettingsAS98 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
            }
            mProgressDialog.setMessage("\n" + getResources().getString(R.string.as98_syncronizing));
            App.debug("ASHeartRate:insertHR", "ASHeartRate:insertHR");
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);

        }

        @Override
        protected Void doInBackground(Void... params) {

            ASDeviceSettings ASMainSettings = null;
            HeartRate HeartRate = new HeartRate();
            HeartRate.setRestHeartRate(Integer.parseInt(etInputPulseRestHeartRate.getText().toString()));
            HeartRate.setAerobic(Integer.parseInt(etInputAerobic.getText().toString()));
            HeartRate.setAnaerobic(Integer.parseInt(etInputAnaerobic.getText().toString()));
            HeartRate.setMaxHeartRate(Integer.parseInt(etInputPulseMaxHeartRate.getText().toString()));
            HeartRate.setFatBurn(Integer.parseInt(etInputFatBurning.getText().toString()));
            HeartRate.setSteadyState(Integer.parseInt(etInputSteadyState.getText().toString()));
            HeartRate.setHeartRateZone(Integer.parseInt(etInputRest.getText().toString()));
            HeartRate.setAerobicHex(Aerobicint);
            HeartRate.setAnaerobicHex(Anaerobicint);
            HeartRate.setFatBurnHex(FatBurningint);
            HeartRate.setHeartRateZoneHex(HeartRateZoneint);
            HeartRate.setMaxHeartRateHex(maxHeartrate);
            HeartRate.setRestHeartRateHex(restheartrate);
            HeartRate.setSteadyStateHex(SteadyStateint);
            // Nothing is stored unless the current activity device is the AS98.
            if (Constants.currentActivityDeviceId == Enumeration.Device.AS98.getValue()) {
                Constants.currentUserAsDeviceSettingsForAS98.setHeartRate(HeartRate);
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                ASMainSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                if (ASMainSettings != null) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS98.setSource(ASMainSettings.getSource());
                    log.debug(TAG + " updateASDeviceSettings from insertHeartRateSettingsAS98 AsyncTask: ");
                    App.debug(TAG + " updateASDeviceSettings from insertHeartRateSettingsAS98 AsyncTask: ");
                    // If the update changes no row, or if no stored row exists, the settings are
                    // inserted through insertAS98. On success, the Constants copy is reloaded by
                    // user and device id.
                    int ID = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    if (ID > 0) {
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                        Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                    } else {
                        insertAS98();
                    }
                } else {
                    insertAS98();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismiss(TAG, mProgressDialog);
        }
    }

    /**
     * Reads the inputs into the fields and, only when the limits pass both rules, saves a goal
     * record and returns true.
     */
    private boolean BackPressed() {
        // Any non-integer input text makes Integer.parseInt throw here. The parsed values stay in
        // the shared fields for the write tasks to use.
        Years diff = Years.yearsBetween(Utilities.getDOBMidnight(), new DateTime());
        age = diff.getYears();
        int ageBasedMaxHeartRate = 220 - age;
        maxHeartrate = ageBasedMaxHeartRate;
        restheartrate = Integer.parseInt(etInputPulseRestHeartRate.getText().toString());
        heartratedata = Integer.parseInt(etInputRest.getText().toString());
        fatburning = Integer.parseInt(etInputFatBurning.getText().toString());
        aerobic = Integer.parseInt(etInputAerobic.getText().toString());
        steadystate = Integer.parseInt(etInputSteadyState.getText().toString());
        anaerobic = Integer.parseInt(etInputAnaerobic.getText().toString());
        // Rest must differ from the max and from every zone. The failure dialog for this rule uses
        // errorMsg1, and the one for the ordering rule uses errorMsg2.
        if ((restheartrate != aerobic) && (restheartrate != ageBasedMaxHeartRate) && (restheartrate != anaerobic) && (restheartrate != steadystate) && (restheartrate != fatburning) && (restheartrate != heartratedata)) {

            if (restheartrate < heartratedata && heartratedata < fatburning && fatburning < aerobic && aerobic < steadystate && steadystate < anaerobic) {
                // The goal record is saved before any watch write starts, so it is stored even if
                // no watch is connected.
                insertUpdateRecords();
                return true;
            } else
                App.showDialogNotification(activity, getResources().getString(R.string.Common_lbl_ValidationRequiredField), getResources().getString(R.string.as95_heartrate_errorMsg2), getResources().getString(R.string.Common_btn_Ok));
            return false;
        } else {
            App.showDialogNotification(activity, getResources().getString(R.string.Common_lbl_ValidationRequiredField), getResources().getString(R.string.as95_heartrate_errorMsg1), getResources().getString(R.string.Common_btn_Ok));
            return false;
        }
    }

    /**
     * Sets the user and AS98 device ids on the Constants copy, inserts it, and replaces it with
     * the row read back by the new id. The alarm flag stays true during the insert.
     */
    private void insertAS98() {
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
        Constants.currentUserAsDeviceSettingsForAS98.setUserId(Constants.USER_ID);
        Constants.currentUserAsDeviceSettingsForAS98.setDeviceId(Enumeration.Device.AS98.getValue());
        int ID = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
        Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(ID);
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
    }

    /**
     * The AS95 counterpart of insertAS98: it sets the ids, inserts the row, and reloads the
     * Constants copy by the returned id.
     */
    private void insertAS95() {
        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
        Constants.currentUserAsDeviceSettingsForAS95.setUserId(Constants.USER_ID);
        Constants.currentUserAsDeviceSettingsForAS95.setDeviceId(Enumeration.Device.AS95.getValue());
        int ID = settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
        Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(ID);
        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
    }

    /**
     * A count of two means the watch write has finished, so the count is reset and true is
     * returned. Otherwise, inputs that fail validation return false and show a dialog.
     */
    @Override
    public boolean onBackPressed() {
        HMLogger.writeDetailLogs(activity, TAG + " onBackPressed, cntBackPressCall : ", cntBackPressCall + ",  isOnBackPress : " + isOnBackPress, 1, true);
        if (cntBackPressCall >= 2) {
            cntBackPressCall = 0;
            return true;
        }
        // On a valid save, the count restarts at zero and a write is started for each connected
        // watch model. If no watch is connected, isOnBackPress is still true and the base class
        // handles the back press. Otherwise false is returned and the screen waits for the
        // completion count.
        if (BackPressed()) {
            cntBackPressCall = 0;
            if (ScannerService.AnalogWatchConnected) {
                setHeartRateData = new SetHeartRateData();
                setHeartRateData.execute();
                insertHeartRateSettings = new InsertHeartRateSettings();
                insertHeartRateSettings.execute();
                isOnBackPress = false;
            }
            if (AS98ScannerService.AnalogWatchConnected) {
                setHeartRateDataAS98 = new SetHeartRateDataAS98();
                setHeartRateDataAS98.execute();
                insertHeartRateSettingsAS98 = new InsertHeartRateSettingsAS98();
                insertHeartRateSettingsAS98.execute();
                isOnBackPress = false;
            }
            if (isOnBackPress) {
                return super.onBackPressed();
            }
        }
        return false;
    }

    /**
     * Insert & Update Resting heart rate Records
     */
    private int insertUpdateRecords() {

        // The next record number comes from the current highest goal row id and becomes part of
        // the source string. Any exception in this method is logged and makes it return 0.
        int maxRowID;
        try {
            maxRowID = goalSettingsDatahelper.getGoalSettingsMaxValue();
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GOS" + Utilities.getRecordNumber(maxRowID);

            ContentValues values = new ContentValues();
            JSONObject object = new JSONObject();
            try {
                object.put("RestingPulseRate", etInputPulseRestHeartRate.getText().toString());
                object.put("MaxPulseRate", etInputPulseMaxHeartRate.getText().toString());
                object.put("UpperZoneLimit", etInputRest.getText().toString());
                object.put("FatBurning", etInputFatBurning.getText().toString());
                object.put("Aerobic", etInputAerobic.getText().toString());
                object.put("Steady", etInputSteadyState.getText().toString());
                object.put("Anaerobic", etInputAnaerobic.getText().toString());
                // UpperZoneLimit and Resting both hold the etInputRest text.
                // FetchGoalSettingsAsyncTask reads Resting only when UpperZoneLimit parses as 0.
                object.put("Resting", etInputRest.getText().toString());
            } catch (JSONException e) {
                log.error(TAG, "insertRecords_JsonArray", e);
                App.error("insertRecords_JsonArray", e);
            }
            // One Date is used for StartDate, CreatedDate and GlobalTime, and the previous
            // record's end date is derived from it.
            Date date = new Date();
            String createDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            values.put("StartDate",
                    Constants.DATE_FORMAT_YYYYMMDD_HHMM00.format(date));
            values.put("CreatedDate", createDate);
            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(date);
            values.put("GlobalTime", globalTime);
            values.put("UserId", Constants.USER_ID);
            values.put("DeviceClass", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.RestingHeartRateClass.getValue());
            values.put("Source", source);
            values.put("Goal", String.valueOf(object));
            insertedRecordId = goalSettingsDatahelper.insertGoalSettingsRecord(values);
            // The previous record is closed and history is managed only when the returned row id
            // is greater than 1.
            if (insertedRecordId > 1) {
                updateLastGoalSettingRecord(true, date, source, globalTime);
                goalSettingsDatahelper.manageHistory(insertedRecordId);
            }

        } catch (Exception e) {
            log.error(TAG, "insertUpdateRecords", e);
            App.error("insertUpdateRecords ", e);
            return 0;
        }
        return insertedRecordId;
    }

    /**
     * Update last goal settings record EndDate
     */
    private int updateLastGoalSettingRecord(boolean isInsert, Date date, String source, String globalTime) {
        // The previous record ends one second before the new one starts; a new record at 10:00:00
        // closes the old one at 09:59:59.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, -1);
        Date endDate1 = cal.getTime();
        String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(endDate1);

        ContentValues values = new ContentValues();
        values.clear();
        values.put("EndDate", endDate);

        Date date1 = new Date();
        values.put("UpdatedDate",
                Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date1));
        values.put("UpdatedSource", source);
        // The helper receives the device class, the insert flag and the new record's global time.
        // A positive row count triggers manageHistory for that value.
        int updatedRow = goalSettingsDatahelper.updateGoalSettingRecord(values,
                com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.RestingHeartRateClass.getValue(), isInsert, globalTime);

        if (updatedRow > 0) {
            goalSettingsDatahelper.manageHistory(updatedRow);
        }
        // A positive count is returned as is, and anything else is raised by one, so 0 becomes 1
        // and −1 becomes 0.
        return updatedRow > 0 ? updatedRow : updatedRow + 1;
    }
}
