/*
 * Lets the user edit the watch's activity settings (a steps or calorie goal, stride length, weight
 * and the first alarm) and then saves them and sends them to the watch. loadData calls
 * setInitialData, which fills the fields from the shared Constants settings objects and seeds
 * working fields such as mCm, mTargetStepValue, mTargetCalorieValue and counter. The picker
 * dialogs change only those working fields and the on-screen text. On back press or Next,
 * WriteDataTask calls updateSettings on a worker thread; it copies the working values into
 * Constants.currentUserActivitySensorSettings, saves and reloads both settings objects, writes
 * preferences and schedules two delayed Watch_SDK service starts. A broadcast receiver is active
 * between onResume and onPause; a disconnect leaves the screen without saving.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TableLayout;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFormatCurrentTime;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the click, checked-change and time-set listener for its own views; everything it saves
 * is read back from and written to the static settings objects in Constants, so other screens
 * share the values it changes.
 */
public class AW85ActivitySettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener, On24HourTimeSetListener, CompoundButton.OnCheckedChangeListener, OnTimeSetListener {
    public static final String TAG = "AW85ActivitySettingsFragment";
    /**
     * Tag compared in the three-argument onTimeSet; times that arrive with this tag do not change
     * the alarm field.
     */
    private final String SLEEP = "Sleep";
    /**
     * Working height values for the stride dialog. They carry a height across the metric and
     * imperial pickers, and the listeners keep them inside 0 ft 8 in to 8 ft 2 in, the imperial
     * match for the 20 to 250 cm range.
     */
    private int calculatedCM = 0, calculatedFeet = 0, calculatedInch = 0;
    /**
     * Metric stride picker bounds. 0 ft 8 in is 20.32 cm, which rounds to 20; 8 ft 2 in is 248.92
     * cm, which rounds to 249, so the metric helper maps that case to END_CM directly.
     */
    private static final int START_CM = 20;
    private static final int END_CM = 250;
    /**
     * Read from the "From" entry of bndArg in loadData and passed on unchanged to the operation
     * guide fragment when Next is tapped.
     */
    private int from = 0;
    /**
     * With GOAL_STEP_INCREEMENT_VALUE of 1000, 1000 to 20000 gives 20 entries, which matches the
     * step picker index range 0 to 19.
     */
    private static final int GOAL_STEP_MIN_VALUE = 1000;
    private static final int GOAL_STEP_MAX_VALUE = 20000;
    private static final int TARGET_CALORIE_MAX_VALUE = 9000;
    /**
     * Static and mutable, so it starts at 0 and keeps its last value across instances. It is
     * raised to BMR rounded up to a hundred only when BMR is non-zero; for example BMR 1450 gives
     * (1450 + 99) / 100 * 100 = 1500, and BMR 1400 stays 1400.
     */
    private static int TARGET_CALORIE_MIN_VALUE;
    private static final int TARGET_STEP_MIN_VALUE = 1000;
    private static final int TARGET_STEP_MAX_VALUE = 20000;
    private final Logger log = LoggerFactory.getLogger(AW85ActivitySettingsFragment.class);
    /**
     * Scratch value for the centimetre to inch conversion in showHeightPickerForImperial.
     */
    private float inchVal;
    private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;
    /**
     * Calorie picker step. With a minimum of 1500 the picker has (9000 - 1500) / 100 = 75 as its
     * top index, which is 76 entries.
     */
    private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;
    private String centimeterDisplayUnit = "";
    private HMSwitchButton swAlarm;
    // 1: for Metric(Cm)  2: for Imperial (Ft, Inch)
    private int heightPickerStatus = 1;
    private static final int GOAL_STEP_INCREEMENT_VALUE = 1000;
    /**
     * Created on the first WriteDataTask run and reused by later runs. The timeout runnable and
     * onPostExecute both dismiss it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * meridianFormat index 0 is treated as the morning marker and index 1 as the afternoon one.
     * stepsUnit index 0 labels steps and index 1 calories, which lines up with counter - 1.
     */
    private String[] meridianFormat, stepsUnit;
    /**
     * mCm must hold a whole number of centimetres because updateActivitySensorSettings parses it.
     * The target strings must be entries of the matching display arrays, since picker indexes are
     * computed from them.
     */
    private String mCm = "", mFeet = "", mInch = "", separator = "", mTargetStepValue = "", mTargetCalorieValue = "";
    /**
     * counter 1 means a steps goal and 2 means a calorie goal. It picks both the visible picker
     * and which goal updateActivitySensorSettings writes.
     */
    private int mHourDifference, counter = 0;
    private HMTextView tvNext;
    private HMEditText etCurrentTimeOnWatch, etGoalSteps, etWalk, etWeight, etAlarmTime;
    private LinearLayout layoutGoalSteps;
    /**
     * In the height dialog, mCmFeetPicker shows centimetres or feet, mInchPicker shows inches
     * (imperial only) and mCmInchPicker is a one-entry unit label. The other three belong to the
     * goal dialog.
     */
    private NumberPicker mCmFeetPicker = null, mCmInchPicker = null, mInchPicker = null, stepsNumberPicker = null, calorieNumberPicker = null, textNumberPicker = null;
    private String[] targetStepsDisplayValues, targetCalorieDisplayValues;
    private String mHr, mMin, mMeridian;
    private HMBaseViewBindingActivity activity;
    /**
     * alertDialog is the height dialog and dialog is the goal dialog. Each is rebuilt every time
     * its dialog opens.
     */
    private Dialog alertDialog = null, dialog = null;
    private SettingsDataHelper settingsDataHelper = null;
    /**
     * Holds only the most recently started task, so onDestroyView can cancel only that one.
     */
    private WriteDataTask writeDataTask;
    /**
     * Bound to the looper of the thread that builds the fragment. It runs the progress timeout and
     * the two delayed service starts, even when they are posted from doInBackground.
     */
    private Handler mHandler = new Handler();
    private Bundle bndArg;
    /**
     * Posted 60 seconds after a write starts. It closes the progress dialog only if it is still
     * showing and the activity is not finishing, so a write that never completes cannot leave the
     * screen blocked.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing() && activity != null && !activity.isFinishing()) {
                dismiss(TAG, mProgressDialog);
            }
        }
    };
    /**
     * Set by the receiver just before it triggers a back press, so onBackPressed skips the save
     * when the watch has gone.
     */
    boolean isDeviceDisconnectBackPress = false;
    /**
     * Weight rounded to one decimal place, in pounds or kilograms depending on the unit setting.
     */
    private float userWeight = 0.00f;

    public AW85ActivitySettingsFragment() {
        super();
    }

    /**
     * The bundle and activity are stored straight into fields rather than through setArguments.
     * loadData reads "From" from this field, and initVariables later replaces the activity with
     * getActivity().
     */
    public static AW85ActivitySettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArg, boolean isFromNavigation) {
        AW85ActivitySettingsFragment aw85ActivitySettingsFragment = new AW85ActivitySettingsFragment();
        aw85ActivitySettingsFragment.bndArg = bndArg;
        aw85ActivitySettingsFragment.activity = activity;
        return aw85ActivitySettingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aw85_activity_settings, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // A normal back press saves and writes to the watch; a back press caused by a disconnect
        // does not.
        if (!isDeviceDisconnectBackPress)
            updateSettingsAndWriteOnDevice();
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated here in case the fragment resumes without having gone through initVariables.
        if (settingsDataHelper == null)
            settingsDataHelper = new SettingsDataHelper(activity);
        // Registered on every resume and unregistered on every pause, so the pair stays balanced
        // and the receiver only listens while the screen is visible.
        BroadcastRegister();
    }

    @Override
    public void onPause() {
        super.onPause();
        BroadcastUnRegister();
    }

    private void BroadcastRegister() {
        // From API 33 the flagged overload is used; RECEIVER_EXPORTED lets broadcasts sent from
        // outside the app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter(), Context.RECEIVER_EXPORTED);
        else
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter());
    }

    private void BroadcastUnRegister() {
        // Must stay paired with BroadcastRegister; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etGoalSteps:
                showTargetStepDialog(GOAL_STEP_MIN_VALUE, GOAL_STEP_MAX_VALUE, etGoalSteps);
                break;
            case R.id.etWalk:
                showHeightDialog();
                break;
            case R.id.ivToolbarBack:
                // The toolbar back arrow belongs to the activity, so it is acted on only while
                // this fragment is the one on top.
                if (activity.isCurrentFragment(TAG)) {
                    if (activity != null)
                        activity.onBackPressed();
                }
                break;
            case R.id.etWeight:
                showWeightDialog();
                break;
            case R.id.etAlarmTime:
                openTimePicker();
                break;
            case R.id.etCurrentTimeOnWatch:
                setTimeFromDialog(etCurrentTimeOnWatch, true);
                break;
            case R.id.tvNext:
                // The write runs asynchronously, so the guide fragment is pushed while
                // WriteDataTask may still be running.
                updateSettingsAndWriteOnDevice();
                Bundle bundleOperationGuide = new Bundle();
                bundleOperationGuide.putInt("From", from);
                activity.pushFrg(activity, AW85OperationGuideSettingsFragment.getInstance(activity, bundleOperationGuide, false), null, true);
                break;
        }
    }

    @Override
    public void initVariables() {
        // Replaces the activity passed to getInstance with the one the fragment is actually
        // attached to.
        activity = (HMBaseViewBindingActivity) getActivity();
        settingsDataHelper = new SettingsDataHelper(activity);
        // The order matters: index 0 is steps and index 1 is calories, matching counter 1 and 2.
        stepsUnit = new String[]{getResources().getString(R.string.TargetSettings_Picker_Steps), getResources().getString(R.string.ActivityDataList_Calories)};
        meridianFormat = getAmPmStrings();
        separator = getResources().getString(R.string.separator);
    }

    private void updateSettingsAndWriteOnDevice() {
        // A new task is made on each call, because an AsyncTask can run only once.
        // THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queueing behind
        // them.
        writeDataTask = new WriteDataTask();
        writeDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // Cancels the write and removes the pending timeout so neither touches views after they
        // are gone. Already-posted service starts are not removed.
        destroyAsync(writeDataTask);
        if (mHandler != null)
            mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch off disables all five alarm slots (indexes 0 to 4); turning it on
        // changes nothing here. This needs at least five slots, which setInitialData creates when
        // none exist.
        if (buttonView.getId() == R.id.swAlarm && !isChecked) {
            Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(0).setStatus(false);
            Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(1).setStatus(false);
            Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(2).setStatus(false);
            Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(3).setStatus(false);
            Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(4).setStatus(false);
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            // Pairing, data, connecting, ready and battery actions are only logged.
            if ("com.lat.analog.watch.paired".equals(action) || "com.lat.analog.current.data".equals(action)) {
            } else if ("com.lat.analog.connection.status".equals(action)) {
                boolean isconnected = intent.getBooleanExtra("Connection_Status", false);
                // Leaves only when both the broadcast extra and the static Watch_SDK flag report
                // no connection. The flag is set before onBackPressed so that call skips the save.
                if (!isconnected && !Watch_SDK.AnalogWatchConnected) {
                    isDeviceDisconnectBackPress = true;
                    activity.onBackPressed();
                }
            } else if ("com.lat.analog.watch.connecting".equals(action)) {
            } else if ("com.lat.analog.watch.data.ready".equals(action)) {
            } else if ("com.lat.analog.watch.battery.level".equals(action)) {
            }
        }
    };

    /**
     * Copies the on-screen stride, weight, goal and first-alarm values into the shared settings
     * objects. It runs on WriteDataTask's worker thread through updateSettings.
     */
    private void updateActivitySensorSettings() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // The first character of the separator string becomes the decimal mark, so a weight shown
        // as "72,5" or "72.5" parses in the user's format. The string must not be empty.
        symbols.setDecimalSeparator(separator.charAt(0));
        DecimalFormat decimalFormatForOnePrecision = new DecimalFormat("0.0", symbols);
        Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
        // Stride in whole inches over 12 gives feet with a fraction. For 70 cm: 70 * 0.3937008 =
        // 27.56, rounded to 28, / 12 = 2.333, so 2 ft and round(0.333 * 12) = 4 in.
        float roundedWalkInch = (float) Math.round((Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008)) / 12;
        Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) roundedWalkInch);
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((roundedWalkInch - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
        float weight = 0;
        // In imperial mode the field holds pounds. For 154 lb the stored kilograms are 154 /
        // 2.2046 = 69.85.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            try {
                // If parsing fails, weight stays 0 and the error is logged, so a zero weight is
                // stored.
                weight = decimalFormatForOnePrecision.parse(etWeight.getText().toString()).floatValue();
            } catch (Exception e) {
                App.error(TAG, "updateActivitySensorSettings:1", e);
                log.error("updateActivitySensorSettings:1", e);
            }
            Constants.currentUserActivitySensorSettings.setWeightKg((float) (weight / 2.2046));
            Constants.currentUserActivitySensorSettings.setWeightPound(weight);
        } else {
            try {
                weight = decimalFormatForOnePrecision.parse(etWeight.getText().toString()).floatValue();
            } catch (Exception e) {
                App.error(TAG, "updateActivitySensorSettings:2", e);
                log.error("updateActivitySensorSettings:2", e);
            }
            Constants.currentUserActivitySensorSettings.setWeightKg(weight);
            Constants.currentUserActivitySensorSettings.setWeightPound((float) (com.obbetia.connect.healthmanager.core.util.Utilities.convertKgToPound(weight, true)));
        }
        // Truncated to int. For 70 kg: 70 * 693 - 4500 = 44010.
        int bcp = (int) (((Constants.currentUserActivitySensorSettings.getWeightKg() * 693) - 4500));
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(bcp);
        try {
            // If the BMR calculation throws, the previously stored BMR is kept.
            int bmr = com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            Constants.currentUserActivitySensorSettings.setBMR(bmr);
        } catch (Exception e) {
            App.error(TAG, "updateActivitySensorSettings:3", e);
            log.error("updateActivitySensorSettings:3", e);
        }

        // A steps goal also resets the calorie goal to BMR rounded up to a hundred. A calorie goal
        // leaves the step goal unchanged.
        if (counter == 1) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
            Constants.currentUserActivitySensorSettings.setCalorieGoal(((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100);
        } else if (counter == 2) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
            Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }

        Calendar c = Calendar.getInstance();
        SimpleDateFormat timeFormat = null;
        // The 24-hour pattern ends in a space because the parsed text is the trimmed field plus "
        // " plus the suffix.
        if (Constants.TIME_FORMAT.startsWith("24")) {
            timeFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols amPmSymbols = new DateFormatSymbols(Locale.getDefault());
            // The 12-hour format uses meridianFormat as its AM/PM symbols, so the suffix shown in
            // the field parses back.
            amPmSymbols.setAmPmStrings(meridianFormat);
            timeFormat.setDateFormatSymbols(amPmSymbols);
        }

        ASAlarm alarm = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
        ArrayList<ASAlarmTime> alarmTimeList = new ArrayList<>();
        if (alarm != null) {
            // Only the first alarm slot is edited by this screen; the other slots keep their
            // stored values.
            ASAlarmTime asAlarmTime = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(0);
            Date date = new Date();
            try {
                // If parsing fails, date keeps its initial value, the current moment, and that
                // time is saved.
                date = timeFormat.parse(etAlarmTime.getText().toString().trim() + " " + etAlarmTime.getSuffixValue());
            } catch (ParseException e) {
                App.error(TAG, "updateActivitySensorSettings:5", e);
                log.error("updateActivitySensorSettings:5 ", e);
            }

            c.setTime(date);
            asAlarmTime.setStatus(swAlarm.isChecked());
            // Hour and minute are joined without zero padding; 07:05 is stored as "7:5".
            asAlarmTime.setTime(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
            alarm.setStatus(swAlarm.isChecked());
        } else {
            ASAlarmTime alarmTime3 = new ASAlarmTime();
            alarmTime3.setStatus(false);
            alarmTime3.setTime("00:00");
            alarmTimeList.add(alarmTime3);
        }
        // Marks the activity sensor target as changed in the shared Constants flag.
        Constants.isActivitySensorTargetUpdate = true;
    }

    /**
     * Does nothing unless device settings exist with a non-empty MAC address. After saving both
     * settings objects it reloads them by user and device, so Constants hold the stored copies.
     */
    private void updateSettings() {
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            log.debug(TAG + " updateSettings");
            updateActivitySensorSettings();
            settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
            Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
            Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AW85.getValue());
        }
    }

    /**
     * Both starts run on mHandler's thread, not the worker thread that calls this. The
     * personal-setting start comes after 1 second and the alarm start 3 seconds later, so the two
     * requests reach the service separately.
     */
    private void writePersonalSettingOnDevice() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log.debug(TAG + " write settings");
                Intent personnelIntent = new Intent(activity, Watch_SDK.class);
                // Each start carries one boolean extra; the personal-setting start is always the
                // first of the two.
                personnelIntent.putExtra("Analog_Watch_Personal_Setting", true);
                activity.startService(personnelIntent);
            }
        }, 1000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log.debug(TAG + " write alarm");
                Intent alarmIntent = new Intent(activity, Watch_SDK.class);
                alarmIntent.putExtra("Analog_Watch_Alarm_Setting", true);
                activity.startService(alarmIntent);
            }
        }, 4000);
    }

    /**
     * Splits the alarm text plus its suffix at the first ':' and first ' '. For "07:30 PM", with
     * "PM" as meridianFormat[1], this gives hour "07", minute "30" and an hour difference of 12,
     * which the picker receives as arguments.
     */
    private void openTimePicker() {
        String time1 = etAlarmTime.getText().toString() + " " + etAlarmTime.getSuffixValue();

        int indexA = time1.indexOf(":");
        int indexB = time1.indexOf(" ");
        mHr = time1.substring(0, indexA);
        mMin = time1.substring(indexA + 1, indexB);
        mMeridian = time1.substring(indexB + 1);
        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12"))
            mHourDifference = 12;
        else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1]))
            mHourDifference = 0;
        else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
            mHourDifference = 0;
            mHr = (Integer.parseInt(mHr) - 12) + "";
        } else
            mHourDifference = 0;
        Bundle args = new Bundle();
        args.putString("Hour", mHr);
        args.putString("Minute", mMin);
        args.putInt("HourDifference", mHourDifference);
        TimePickerFormatCurrentTime timePicker = new TimePickerFormatCurrentTime();
        // Formats the picked time the same way as onTimeSet(int, int), but in 12-hour mode it also
        // switches the alarm on.
        timePicker.setOnTimeSetListener(new OnTimeSetListener() {
            @Override
            public void onTimeSet(int hour1, int minute1) {
                try {
                    mHr = "" + hour1;
                    mMin = "" + minute1;
                    // Pads single digits, so 7 becomes "07".
                    if (mHr.length() != 2)
                        mHr = "0" + mHr;
                    if (mMin.length() != 2)
                        mMin = "0" + mMin;
                    if (Constants.TIME_FORMAT.equals("24-hours")) {
                        etAlarmTime.setText(mHr + ":" + mMin + " ");
                    } else {
                        mMeridian = "";
                        int Hours = hour1;
                        // 0 becomes 12 AM, 12 becomes 12 PM, 13 to 23 become 1 to 11 PM, and 1 to
                        // 11 stay AM; for example 18 becomes "06" with the afternoon marker.
                        if (Hours > 12) {
                            Hours = Hours - 12;
                            mMeridian = meridianFormat[1];
                        } else if (Hours == 0) {
                            Hours = Hours + 12;
                            mMeridian = meridianFormat[0];
                        } else if (Hours == 12) {
                            mMeridian = meridianFormat[1];
                        } else {
                            mMeridian = meridianFormat[0];
                        }
                        mHr = "" + Hours;
                        mMin = "" + minute1;
                        if (mHr.length() != 2)
                            mHr = "0" + mHr;
                        if (mMin.length() != 2)
                            mMin = "0" + mMin;
                        etAlarmTime.setTextWithSuffix(mHr + ":" + mMin, mMeridian);
                        // Choosing a time in 12-hour mode enables the alarm; the 24-hour branch
                        // leaves the switch alone.
                        swAlarm.setChecked(true);
                    }
                } catch (Exception e) {
                    App.error(TAG, "openTimePicker", e);
                    log.error(TAG + "_openTimePicker", e);
                }
            }
        });
        timePicker.setArguments(args);
        show(TAG, timePicker, activity.getFragmentManager(), "timePicker");
    }

    @Override
    public void onTimeSet(int hour1, int minute1, String tag) {
        String mHr = String.valueOf(hour1), mMin = String.valueOf(minute1);
        if (mHr.length() != 2)
            mHr = "0" + mHr;
        if (mMin.length() != 2)
            mMin = "0" + mMin;
        if (!tag.equals(SLEEP)) {
            etAlarmTime.setText(mHr + ":" + mMin);
        }
    }

    @Override
    public void onTimeSet(int hour1, int minute1) {
        try {
            mHr = "" + hour1;
            mMin = "" + minute1;
            if (mHr.length() != 2)
                mHr = "0" + mHr;
            if (mMin.length() != 2)
                mMin = "0" + mMin;
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                etAlarmTime.setText(mHr + ":" + mMin + " ");
            } else {
                mMeridian = "";
                int Hours = hour1;
                if (Hours > 12) {
                    Hours = Hours - 12;
                    mMeridian = meridianFormat[1];
                } else if (Hours == 0) {
                    Hours = Hours + 12;
                    mMeridian = meridianFormat[0];
                } else if (Hours == 12) {
                    mMeridian = meridianFormat[1];
                } else {
                    mMeridian = meridianFormat[0];
                }
                mHr = "" + Hours;
                mMin = "" + minute1;
                if (mHr.length() != 2)
                    mHr = "0" + mHr;
                if (mMin.length() != 2)
                    mMin = "0" + mMin;
                etAlarmTime.setTextWithSuffix(mHr + ":" + mMin, mMeridian);
            }
        } catch (Exception e) {
            App.error(TAG, "onTimeSet", e);
            log.error(TAG + "_onTimeSet", e);
        }
    }

    /**
     * Shows a blocking progress dialog, saves and schedules the watch writes off the main thread,
     * then dismisses the dialog and sets Constants.isGotoActivity.
     */
    private class WriteDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);
            // Backstop in case the task never reaches onPostExecute or onCancelled.
            mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // updateSettings runs first, so every Utilities preference call below runs after the
            // Constants settings have been saved and reloaded.
            updateSettings();
            Utilities.setPersonnelSettingInPreferences(activity);
            Utilities.setAlarmSettingInPreferences(activity);
            Utilities.setUnreadMsgSettingsInPreferences(activity);
            Utilities.setUnreadMailSettingsInPreferences(activity);
            Utilities.setAlertCallSettingsInPreferences(activity);
            Utilities.setLinkLossSettingsInPreferences(activity);
            Utilities.setPagingSettingsInPreferences(activity);
            Utilities.setIncomingCallNotificationInPreferences(activity);
            Utilities.setUnreadMailNotificationInPreferences(activity);
            Utilities.setUnreadMessagesNotificationInPreferences(activity);
            Utilities.setDisplaySettingsInPreferences(activity);
            log.debug(TAG + " Write user settings on device");
            // Only schedules the service starts, so onPostExecute can dismiss the dialog before
            // the watch has received anything.
            writePersonalSettingOnDevice();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                dismiss(TAG, mProgressDialog);
            // Set after every completed run, even when updateSettings skipped the save because
            // there was no MAC address.
            Constants.isGotoActivity = true;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                dismiss(TAG, mProgressDialog);
        }
    }

    // for weight setting
    private void showWeightDialog() {
        // Splits the weight text at '.' or ','; "72.5" gives 72 and 5, and "72" gives 72 and 0.
        // The text must be numeric, which setInitialData ensures by showing a rounded whole
        // number.
        int firstValue = 0, secondValue = 0;
        String value = etWeight.getText().toString();
        if (value.contains(".")) {
            int index = value.indexOf(".");
            firstValue = Integer.parseInt(value.substring(0, index));
            secondValue = Integer.parseInt(value.substring(index + 1));
        } else if (value.contains(",")) {
            int index = value.indexOf(",");
            firstValue = Integer.parseInt(value.substring(0, index));
            secondValue = Integer.parseInt(value.substring(index + 1));
        } else {
            firstValue = Integer.parseInt(value);
        }
        // Range bounds come from integer resources, kilograms in metric mode and pounds otherwise.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_AS95_minimumValueKG), getResources().getInteger(R.integer.numberPicker_AS95_maximumValueKG), getResources().getInteger(
                    R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), firstValue, secondValue, etWeight, decimalFormatForOnePrecision);
        } else {
            showDoubleNumberPickerDialog(getResources().getInteger(R.integer.numberPicker_AS95_minimumValuePound), getResources().getInteger(R.integer.numberPicker_AS95_maximumValuePound), getResources().getInteger(
                    R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), firstValue, secondValue, etWeight, decimalFormatForOnePrecision);
        }
    }

    // for height setting
    private void showHeightDialog() {
        // Builds the dialog, lets the metric or imperial helper configure the pickers from
        // calculatedCM, calculatedFeet and calculatedInch, then overrides those start values with
        // the field's current text.
        alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btnSet = alertDialog.findViewById(R.id.buttonSet), btnCancel = alertDialog.findViewById(R.id.buttonCancel);

        mCmFeetPicker = alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = alertDialog.findViewById(R.id.text_picker);
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
            showHeightPickerForImperial();
        else
            showHeightPickerForMetric();
        activity.setDividerColor(mCmFeetPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mCmInchPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mInchPicker, getResources().getColor(R.color.ilink_orange));

        // In metric mode the starting value comes from the field; for example "70" sets the picker
        // to 70. The field text must be a whole number of centimetres.
        if (!Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            LinearLayout.LayoutParams param = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
            param.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(param);
            mCmInchPicker.setLayoutParams(param);
            mCmFeetPicker.setMinValue(START_CM);
            mCmFeetPicker.setMaxValue(END_CM);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);
            calculatedCM = Integer.parseInt(etWalk.getValueTrim());
            mCmFeetPicker.setValue(calculatedCM);
            mCmInchPicker.setValue(0);
        } else {
            mCmFeetPicker.setMinValue(0);
            mCmFeetPicker.setMaxValue(8);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            mInchPicker.setVisibility(View.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);
            // Expects the text written on Set or by setInitialData: feet, the feet unit, a space,
            // inches, the inch unit.
            String height = etWalk.getText().toString();
            int indexFT = height.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
            int indexIN = height.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
            String feet = "";
            if (indexFT != -1) {
                // Feet are the text before the feet unit; calculatedFeet is kept so the clamping
                // listeners start from the shown value.
                feet = height.substring(0, indexFT);
                calculatedFeet = Integer.parseInt(feet);
            }

            mCmFeetPicker.setValue(Integer.parseInt(feet));
            // without an inch part the feet text is reused for the inch picker
            String inch = feet;
            if (indexIN != -1) {
                // Inches start two characters after the feet unit's index, which skips a
                // one-character unit and the space.
                inch = height.substring(indexFT + 2, indexIN);
                calculatedInch = Integer.parseInt(inch);
            }
            mInchPicker.setValue(Integer.parseInt(inch));
            mCmInchPicker.setValue(1);
        }

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Metric Set keeps mCm as the picker value; that is the number
                // updateActivitySensorSettings later saves as stride.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    mFeet = String.valueOf(((int) (mCmFeetPicker.getValue() / 30.48)));
                    float fltInch = (float) (Constants.HeightCM * 0.3937008);
                    mInch = String.valueOf(((int) Math.round((((fltInch / 12.0) - Constants.HeightFeet) * 12.0))));

                    etWalk.setTextWithSuffix(String.valueOf(mCmFeetPicker.getValue()), getString(R.string.PersonalInfo_CentimeterDisplayUnit));

                    log.debug(TAG + " CM : " + mCm);
                    log.debug(TAG + " Ft : " + mFeet + "  Inch : " + mInch);
                } else if (heightPickerStatus == 2) {
                    mFeet = String.valueOf(mCmFeetPicker.getValue());
                    mInch = String.valueOf(mInchPicker.getValue());
                    // Imperial Set converts through total inches: 5 ft 7 in is 67 in, 67 * 2.54 =
                    // 170.18, which rounds to mCm "170".
                    int iftInValue = mCmFeetPicker.getValue() * 12 + mInchPicker.getValue();
                    long cnVal = Math.round(iftInValue * 2.54);
                    mCm = String.valueOf(cnVal);

                    etWalk.setText(mCmFeetPicker.getValue() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + mInchPicker.getValue() + getString(R.string.PersonalInfo_InchesDisplayUnit));

                    log.debug(TAG + " CM : " + mCm);
                    log.debug(TAG + " Ft : " + mFeet + "  Inch : " + mInch);
                }
                // Set closes the dialog after updating the fields; Cancel closes it with the
                // fields unchanged.
                dismiss(TAG, alertDialog);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(TAG, alertDialog);
            }
        });
        show(TAG, alertDialog);
    }

    /**
     * In metric mode this records centimetres. In imperial mode it records feet and pulls inches
     * into range, with at least 8 at 0 ft and at most 2 at 8 ft.
     */
    private final OnValueChangeListener valueCMChange = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (heightPickerStatus == 1) {
                calculatedCM = newVal;
            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;

                if (calculatedFeet == 0 && calculatedInch < 8) {
                    calculatedInch = 8;
                    mInchPicker.setValue(calculatedInch);
                } else if (calculatedFeet == 8 && calculatedInch > 2) {
                    calculatedInch = 2;
                    mInchPicker.setValue(calculatedInch);
                }
            }
        }
    };

    /**
     * Applies the same 0 ft and 8 ft inch limits when the inch wheel moves; otherwise it accepts
     * the new inch value.
     */
    private final OnValueChangeListener valueInchChange = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (calculatedFeet == 0 && newVal < 8) {
                calculatedInch = 8;
                mInchPicker.setValue(calculatedInch);
            } else if (calculatedFeet == 8 && newVal > 2) {
                calculatedInch = 2;
                mInchPicker.setValue(calculatedInch);
            } else {
                calculatedInch = newVal;
            }
        }
    };

    /**
     * Shows centimetres from the last feet and inches. For 5 ft 7 in: 67 * 2.54 = 170.18, giving
     * 170.
     */
    private void showHeightPickerForMetric() {
        heightPickerStatus = 1;
        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.GONE);

        mCmFeetPicker.setMinValue(START_CM);
        mCmFeetPicker.setMaxValue(END_CM);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);


        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        // A one-entry wheel used only as a unit label.
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_CentimeterUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        // 8 ft 2 in would round to 249, so it is mapped straight to the 250 top of the range.
        if (calculatedFeet == 8 && calculatedInch == 2) // for CM 250
        {
            calculatedCM = END_CM;
        } else {
            float feetToCm = (float) ((calculatedFeet * 12) + calculatedInch);
            calculatedCM = (int) Math.round(feetToCm * 2.54);
        }
        mCmFeetPicker.setValue(calculatedCM);

        LinearLayout.LayoutParams param = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
        param.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(param);
        mCmInchPicker.setLayoutParams(param);
    }

    /**
     * Converts calculatedCM to feet and inches. For 170 cm: 170 / 30.48 = 5.58, giving 5 ft, then
     * 66.93 in / 12 - 5 = 0.58, times 12 rounds to 7 in.
     */
    private void showHeightPickerForImperial() {
        heightPickerStatus = 2;

        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.VISIBLE);
        mInchPicker.setOnValueChangedListener(valueInchChange);

        mCmFeetPicker.setMinValue(0);
        mCmFeetPicker.setMaxValue(8);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(0);
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_FeetUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);

        calculatedFeet = (int) (calculatedCM / 30.48);
        inchVal = (float) (calculatedCM * 0.3937008);
        calculatedInch = (int) Math.round(((inchVal / 12.0) - calculatedFeet) * 12.0);
        // Carries a rounded 12 inches into feet; 182 cm gives 5 ft and 11.65 in, which rounds to
        // 12, so it becomes 6 ft 0 in.
        if (calculatedInch == 12) {
            calculatedFeet = calculatedFeet + 1;
            calculatedInch = 0;
        }

        mInchPicker.setValue(calculatedInch);
        mCmFeetPicker.setValue(calculatedFeet);

        // Equal weights share the row among the feet, inch and label wheels.
        LinearLayout.LayoutParams param = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        param.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(param);
        mInchPicker.setLayoutParams(param);
        mCmInchPicker.setLayoutParams(param);
    }

    //target steps button click
    private void showTargetStepDialog(int MinValue, int MaxValue, final HMEditText target) {
        if(Constants.currentUserActivitySensorSettings!=null) {
            if (Constants.currentUserActivitySensorSettings.getBMR()!=0) {
                TARGET_CALORIE_MIN_VALUE = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
            }
        }
        targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);

        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnSet = dialog.findViewById(R.id.buttonSet), btnCancel = dialog.findViewById(R.id.buttonCancel);

        stepsNumberPicker = dialog.findViewById(R.id.number_picker1);
        stepsNumberPicker.setMinValue(0);
        stepsNumberPicker.setMaxValue(19);
        stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        stepsNumberPicker.setWrapSelectorWheel(false);
        stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
        stepsNumberPicker.setOnValueChangedListener(valueStepChange);
        // Index is (value - 1000) / 1000, so 8000 steps selects index 7.
        stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - GOAL_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

        calorieNumberPicker = dialog.findViewById(R.id.number_picker2);
        calorieNumberPicker.setMinValue(0);
        // The top index follows the BMR-based minimum; a 1500 minimum gives 75.
        calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        calorieNumberPicker.setWrapSelectorWheel(false);
        calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
        // With a 1500 minimum, a 2000 goal selects index (2000 - 1500) / 100 = 5.
        calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
        calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

        textNumberPicker = dialog.findViewById(R.id.text_picker);
        textNumberPicker.setMinValue(0);
        textNumberPicker.setMaxValue(stepsUnit.length - 1);
        textNumberPicker.setDisplayedValues(stepsUnit);
        textNumberPicker.setWrapSelectorWheel(false);
        // counter 1 or 2 selects unit index 0 or 1.
        textNumberPicker.setValue(counter - 1);
        textNumberPicker.setOnValueChangedListener(valueChangedStep);

        if (counter == 1)
            calorieNumberPicker.setVisibility(View.GONE);
        else if (counter == 2)
            stepsNumberPicker.setVisibility(View.GONE);

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A steps choice updates only the working string. A calorie choice also writes the
                // calorie goal into the shared settings at once.
                if (counter == 1) {
                    mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
                    target.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
                } else if (counter == 2) {
                    mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
                    Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
                    target.setTextWithSuffix(mTargetCalorieValue, getString(R.string.ActivityDataList_Calories));
                }
                dismiss(TAG, dialog);
            }
        });

        // The wheel listeners change counter and the target strings while the dialog is open, so
        // Cancel restores these snapshots.
        final int savedCounter = counter;
        final String savedStepValue = mTargetStepValue;
        final String savedCalorieValue = mTargetCalorieValue;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter = savedCounter;
                mTargetStepValue = savedStepValue;
                mTargetCalorieValue = savedCalorieValue;
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);
    }

    /**
     * Tracks the calorie wheel as it moves; this live change is why Cancel restores a snapshot.
     */
    public final OnValueChangeListener valueCaloriesChange = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
        }
    };

    /**
     * Tracks the steps wheel as it moves, reading the display string at the current index.
     */
    public final OnValueChangeListener valueStepChange = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
        }
    };

    /**
     * Switching the unit wheel sets counter, swaps which value wheel is visible, and repositions
     * it from the current target string.
     */
    public final OnValueChangeListener valueChangedStep = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (newVal == 0 && picker.getId() == textNumberPicker.getId()) {
                counter = 1;
                calorieNumberPicker.setVisibility(View.GONE);
                stepsNumberPicker.setVisibility(View.VISIBLE);
                stepsNumberPicker.setMinValue(0);
                stepsNumberPicker.setMaxValue(19);
                stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                stepsNumberPicker.setWrapSelectorWheel(false);
                stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
                stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);
                stepsNumberPicker.setOnValueChangedListener(valueStepChange);
            } else if (newVal == 1 && picker.getId() == textNumberPicker.getId()) {
                counter = 2;
                stepsNumberPicker.setVisibility(View.GONE);
                calorieNumberPicker.setVisibility(View.VISIBLE);
                calorieNumberPicker.setMinValue(0);
                calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
                calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                calorieNumberPicker.setWrapSelectorWheel(false);
                calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
                calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
                calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
            }
        }
    };

    //set initial values
    private void setInitialData() {
        if(Constants.currentUserActivitySensorSettings!=null) {
            if (Constants.currentUserActivitySensorSettings.getBMR() != 0) {
                TARGET_CALORIE_MIN_VALUE = ((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100;
            }
        }
        targetStepsDisplayValues = getArrayWithSteps(TARGET_STEP_MAX_VALUE, GOAL_STEP_MIN_VALUE, GOAL_STEP_INCREEMENT_VALUE);
        targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);
        centimeterDisplayUnit = getString(R.string.PersonalInfo_CentimeterDisplayUnit);
        // Stored goal unit 0 or 1 becomes counter 1 or 2, the same mapping
        // updateActivitySensorSettings writes back.
        counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;

        // A zero goal or one below the minimum is replaced by the minimum and written back; for
        // example a 1500 minimum turns a stored 1200 into 1500.
        if (TARGET_CALORIE_MIN_VALUE <= Constants.currentUserActivitySensorSettings.getCalorieGoal() && Constants.currentUserActivitySensorSettings.getCalorieGoal() != 0)
            mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
        else {
            mTargetCalorieValue = String.valueOf(TARGET_CALORIE_MIN_VALUE);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
        }

        mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
        if (counter == 1) {
            etGoalSteps.setTextWithSuffix(mTargetStepValue, getResources().getString(R.string.TargetSettings_Picker_Steps));
        } else if (counter == 2) {
            etGoalSteps.setTextWithSuffix(mTargetCalorieValue, getResources().getString(R.string.ActivityDataList_Calories));
        }

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt()) + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString(R.string.PersonalInfo_InchesDisplayUnit));
        } else {
            etWalk.setTextWithSuffix(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()), centimeterDisplayUnit);
        }
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            // Rounded to one decimal, then shown whole; 72.46 becomes 72.5 and is shown as 73.
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightPound() * 10) / 10.0);
            etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Unit_lb));
        } else {
            userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightKg() * 10) / 10.0);
            etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(R.string.Unit_Kg));
        }
        // When there is no alarm object, five disabled "00:00" slots are attached to the device
        // settings; onCheckedChanged relies on these five indexes.
        ASAlarm asAlarm = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
        ArrayList<ASAlarmTime> alarmhour = new ArrayList<>();
        if (asAlarm != null) {
            alarmhour = asAlarm.getAlarms();
        } else {
            ASAlarmTime alarmTime1 = new ASAlarmTime();
            alarmTime1.setStatus(false);
            alarmTime1.setTime("00:00");

            ASAlarmTime alarmTime2 = new ASAlarmTime();
            alarmTime2.setStatus(false);
            alarmTime2.setTime("00:00");

            ASAlarmTime alarmTime3 = new ASAlarmTime();
            alarmTime3.setStatus(false);
            alarmTime3.setTime("00:00");

            ASAlarmTime alarmTime4 = new ASAlarmTime();
            alarmTime4.setStatus(false);
            alarmTime4.setTime("00:00");

            ASAlarmTime alarmTime5 = new ASAlarmTime();
            alarmTime5.setStatus(false);
            alarmTime5.setTime("00:00");

            alarmhour.add(alarmTime1);
            alarmhour.add(alarmTime2);
            alarmhour.add(alarmTime3);
            alarmhour.add(alarmTime4);
            alarmhour.add(alarmTime5);
            asAlarm = new ASAlarm();
            asAlarm.setAlarms(alarmhour);
            Constants.currentUserAsDeviceSettingsForAW85.setAlarm(asAlarm);
        }
        // If the first slot's time fails to parse, d stays at the current moment.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date d = new Date();
        Calendar c = Calendar.getInstance();
        ASAlarmTime alarmTimeForWatch = alarmhour.get(0);
        try {
            d = simpleDateFormat.parse((alarmTimeForWatch.getTime()));
        } catch (ParseException e) {
            App.error(TAG, "loadData:2", e);
            log.error("loadData:2 ", e);
        }

        // HOUR is set after HOUR_OF_DAY 1 with the morning marker still in place, so Calendar
        // resolves c to 00:00.
        c.setTime(d);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.HOUR, 0);

        SimpleDateFormat timeFormat = null;
        // The 12-hour pattern has no AM/PM letter; the meridian is shown separately as the field
        // suffix.
        if (Constants.TIME_FORMAT.startsWith("24")) {
            timeFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("hh:mm ", Locale.getDefault());
        }

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
        symbols.setAmPmStrings(meridianFormat);
        timeFormat.setDateFormatSymbols(symbols);

        swAlarm.setChecked(alarmTimeForWatch.isStatus());
        // The alarm field shows the stored first alarm; the current time field shows midnight.
        etAlarmTime.setTextWithSuffix(timeFormat.format(d), getCurrentMeridianInTimeFormat(d));
        etCurrentTimeOnWatch.setTextWithSuffix(timeFormat.format(c.getTime()), getCurrentMeridianInTimeFormat(c.getTime()));
        // Seeds mCm from the stored stride, so saving without opening the height dialog keeps the
        // current value.
        mCm = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
    }

    /**
     * Returns (max - start) / increment + 1 decimal strings, starting at start and rising by
     * increment; 1000 to 20000 by 1000 gives 20 entries.
     */
    private String[] getArrayWithSteps(int stepsMaxValue, int startVal, int increementVal) {
        int counter = 0;
        counter = ((stepsMaxValue - startVal) / increementVal) + 1;
        String[] mStepsArray = new String[counter];
        for (int i = 0; i < counter; i++)
            mStepsArray[i] = String.valueOf((i * increementVal) + startVal);
        return mStepsArray;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5 is handled here; every other code goes to the base class.
        switch (requestCode) {
            case 5:
                for (int counter = 0; counter < permissions.length; counter++) {
                    if (grantResults[counter] == PackageManager.PERMISSION_GRANTED) {
                        log.debug(TAG + " Permission Granted: " + permissions[counter]);
                    } else if (grantResults[counter] == PackageManager.PERMISSION_DENIED) {
                        log.debug(TAG + " Permission Denied: " + permissions[counter]);
                        // After a denial, a false rationale result means the system will not
                        // prompt again, so a notice is shown, and only for the camera permission.
                        if (!shouldShowRequestPermissionRationale(permissions[counter])) {
                            if (permissions[counter].equals(Manifest.permission.CAMERA)) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                                alertBuilder.setTitle(getResources().getString(R.string.Alert_Header));
                                alertBuilder.setMessage(getResources().getString(R.string.permission_denied_message_camera));
                                alertBuilder.setPositiveButton(R.string.Common_btn_Ok, null);
                                alertBuilder.setCancelable(false);
                                AlertDialog customDialog = alertBuilder.create();
                                customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        log.debug(TAG + " camera permission enable dialog display");
                                    }
                                });
                                show(TAG, customDialog);
                            }
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void postInitViews() {
        // Configures the activity's shared toolbar and bottom menu with the device's title.
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, "AW85RemoveDeviceFragment", getResources().getString(R.string.Settings_Device_AW85), false, false, false, true, false, true, true, "", false, false, "").handleToolbarBottomMenu();
    }

    @Override
    public void addListeners() {
        // The back arrow belongs to the activity's toolbar, which is why onClick checks that this
        // fragment is current.
        activity.ivToolbarBack.setOnClickListener(this);
        etGoalSteps.setOnClickListener(this);
        etWalk.setOnClickListener(this);
        etWeight.setOnClickListener(this);
        etAlarmTime.setOnClickListener(this);
        swAlarm.setOnCheckedChangeListener(this);
        etCurrentTimeOnWatch.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void loadData() {

        // from stays 0 when no bundle was given.
        if (bndArg != null)
            from = bndArg.getInt("From");

        // Must run before the goal text below, which may replace what setInitialData wrote.
        setInitialData();

        // Permissions are requested only when a device MAC address is stored.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0) {
            activity.requestMultiplePermissions(true);
        }
        layoutGoalSteps.setVisibility(View.GONE);
        // If stored goal JSON exists, its "StepsGoal" string is shown with the steps suffix. This
        // changes only the field text, not mTargetStepValue or counter; a malformed JSON string is
        // logged and the text is left as set.
        GoalSettings goalsettings = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
        if (!TextUtils.isEmpty(goalsettings.getGoal()) && goalsettings.getGoal().length() > 0) {
            JSONObject object = null;
            try {
                object = new JSONObject(goalsettings.getGoal());
                etGoalSteps.setTextWithSuffix(object.getString("StepsGoal"), getString(R.string.TargetSettings_Picker_Steps));
            } catch (JSONException e) {
                App.error(TAG, "loadData", e);
                log.error("loadData", e);
            }
        } else {
            etGoalSteps.setTextWithSuffix(mTargetStepValue, getString(R.string.TargetSettings_Picker_Steps));
        }
    }

    @Override
    public void initViews(View view) {
        // Binds the views that addListeners and setInitialData use; this has to happen before
        // either of them runs.
        etGoalSteps = view.findViewById(R.id.etGoalSteps);
        etWalk = view.findViewById(R.id.etWalk);
        etWeight = view.findViewById(R.id.etWeight);
        etAlarmTime = view.findViewById(R.id.etAlarmTime);
        etCurrentTimeOnWatch = view.findViewById(R.id.etCurrentTimeOnWatch);
        swAlarm = view.findViewById(R.id.swAlarm);
        tvNext = view.findViewById(R.id.tvNext);
        layoutGoalSteps = view.findViewById(R.id.layoutGoalSteps);
    }
}
