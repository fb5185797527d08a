/*
 * Lets the user edit five alarm slots and the LED, buzzer and vibration modes for an AW85 watch,
 * then saves them and asks the watch service to write them when the screen is left. postInitViews
 * builds five default slots, and loadData replaces them with the stored settings when the
 * arguments name the AW85. getData also switches the shared dateFormat from the "HH:mm" storage
 * pattern to the display pattern that later parsing relies on. Taps on the time fields, switch
 * toggles and radio changes all write straight into asAlarm and its five ASAlarmTime entries. On
 * back, the radio state is copied again, the settings are persisted and reloaded into Constants,
 * and two intents are posted to the Watch_SDK service; a disconnect broadcast, listened for only
 * between onResume and onPause, triggers the host's back handling.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMRadioButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;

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
 * Acts as its own listener for clicks, switch changes and radio group changes; the two
 * onCheckedChanged overloads are told apart by parameter type.
 */
public class AW85AlarmSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "AW85AlarmSettingsFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);
    private HMBaseViewBindingActivity activity;
    /**
     * Arguments given to getInstance; initVariables falls back to getArguments() when this is
     * null, as on a fragment rebuilt by the system, which does not go through getInstance.
     */
    private Bundle bndArgs;
    private HMEditText etAlarm1, etAlarm2, etAlarm3, etAlarm4, etAlarm5;
    private HMSwitchButton swAlarm1, swAlarm2, swAlarm3, swAlarm4, swAlarm5;
    private RadioGroup radioGroup_led, radioGroup_buzz, radioGroup_vibration;
    private HMRadioButton radioButton_led_off, radioButton_buzz_off, radioButton_vibration_off;
    private HMRadioButton radioButton_led_slow, radioButton_buzz_slow, radioButton_vibration_slow;
    private HMRadioButton radioButton_led_fast, radioButton_buzz_fast, radioButton_vibration_fast;
    /**
     * The alarm being edited; every handler reads slots from its list by index 0 to 4, so that
     * list must hold at least five entries.
     */
    private ASAlarm asAlarm;
    /**
     * The five slot entries; built by setDefaultData and handed to asAlarm, and getData swaps it
     * for the stored list when a stored alarm exists.
     */
    private ArrayList<ASAlarmTime> alarmTime;
    private ASAlarmTime asAlarmTime1, asAlarmTime2, asAlarmTime3, asAlarmTime4, asAlarmTime5;
    /**
     * Starts as the "HH:mm" pattern the stored times use; getData replaces it with the display
     * pattern, and updateAlarm parses field text with whichever formatter is current.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parsed slot times; each starts as the moment initVariables ran, which is what a slot shows
     * if its stored time fails to parse.
     */
    private Date date1, date2, date3, date4, date5;
    /**
     * Created without a looper argument in initVariables, so it posts to that thread's looper; the
     * zero-delay posts defer service starts until the current callback returns.
     */
    private Handler mHandler;
    private SettingsDataHelper settingsDataHelper;
    /**
     * Scratch calendar that updateAlarm uses to split a parsed time into hour and minute.
     */
    private Calendar calendar;
    private DateFormatSymbols dateFormatSymbols;
    /**
     * AM/PM labels from getAmPmStrings(), installed into the display formatter so 12-hour text
     * uses them.
     */
    private String[] meridianFormat;

    /**
     * Stores the host and arguments directly in fields rather than through setArguments.
     */
    public static AW85AlarmSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs) {
        AW85AlarmSettingsFragment fragment = new AW85AlarmSettingsFragment();
        fragment.bndArgs = bndArgs;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_aw85_alarm_settings, container, false);
    }

    @Override
    public void onClick(View view) {
        // A time field opens the picker for its slot, passing the matching switch and the entry at
        // the same index in asAlarm's list; the toolbar back icon hands over to the activity's
        // back handling.
        switch (view.getId()) {
            case R.id.etAlarm1:
                setOnTime(etAlarm1, true, swAlarm1, asAlarm.getAlarms().get(0));
                break;
            case R.id.etAlarm2:
                setOnTime(etAlarm2, true, swAlarm2, asAlarm.getAlarms().get(1));
                break;
            case R.id.etAlarm3:
                setOnTime(etAlarm3, true, swAlarm3, asAlarm.getAlarms().get(2));
                break;
            case R.id.etAlarm4:
                setOnTime(etAlarm4, true, swAlarm4, asAlarm.getAlarms().get(3));
                break;
            case R.id.etAlarm5:
                setOnTime(etAlarm5, true, swAlarm5, asAlarm.getAlarms().get(4));
                break;
            case R.id.ivToolbarBack:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * Opens the time dialog through setTimeFromDialog; the listener rewrites the field and then
     * updates the slot, so the slot is saved from the field text, not from hr and min directly.
     */
    private void setOnTime(final HMEditText etMeasurementTime, boolean isAllowFutureTime, final HMSwitchButton switchButton, final ASAlarmTime asAlarmTime) {
        setTimeFromDialog(etMeasurementTime, true, isAllowFutureTime, new OnTimeSetListener() {
            @Override
            public void onTimeSet(int hr, int min) {
                setTimeOnView(hr, min, etMeasurementTime, true, isAllowFutureTime);
                // Folds the field's suffix value (the meridian) into its text unless TIME_FORMAT
                // is exactly "24-hours", then clears the suffix, so the text alone carries what
                // updateAlarm parses with dateFormat.
                etMeasurementTime.setText(etMeasurementTime.getValueTrim() + " " + (Constants.TIME_FORMAT.equals("24-hours") ? "" : etMeasurementTime.getSuffixValue()));
                etMeasurementTime.setSuffix("");
                updateAlarm(etMeasurementTime, switchButton, asAlarmTime);
            }
        });
    }

    @Override
    public void initVariables() {
        // Prefers the fragment's current activity over the one given to getInstance.
        activity = (HMBaseViewBindingActivity) getActivity();
        if (bndArgs == null) {
            bndArgs = getArguments();
        }
        asAlarm = new ASAlarm();
        alarmTime = new ArrayList<>();
        asAlarmTime1 = new ASAlarmTime();
        asAlarmTime2 = new ASAlarmTime();
        asAlarmTime3 = new ASAlarmTime();
        asAlarmTime4 = new ASAlarmTime();
        asAlarmTime5 = new ASAlarmTime();
        // Storage pattern for slot times, used by getData to parse them before it is replaced.
        dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        date1 = new Date();
        date2 = new Date();
        date3 = new Date();
        date4 = new Date();
        date5 = new Date();
        mHandler = new Handler();
        settingsDataHelper = new SettingsDataHelper(activity);
        calendar = App.getCalendar();
        dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
    }

    @Override
    public void postInitViews() {
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.AS87_lbl_Alarm), false, false, false, true, false, true, true, getResources().getString(R.string.AS87ActivitySettings_lbl_Settings), false, false, "").handleToolbarBottomMenu();
        // Time fields are not focusable, so a tap goes to onClick and the picker rather than to
        // text entry.
        etAlarm1.setFocusable(false);
        etAlarm2.setFocusable(false);
        etAlarm3.setFocusable(false);
        etAlarm4.setFocusable(false);
        etAlarm5.setFocusable(false);
        // Fills five disabled 00:00 slots so the index 0 to 4 lookups hold before any stored data
        // is loaded; this needs the slot objects from initVariables and the views from initViews.
        setDefaultData();
        asAlarm.setAlarms(alarmTime);
    }

    @Override
    public void addListeners() {
        // Switch and radio listeners are attached here, so any setChecked made after this,
        // including those in getData, also runs onCheckedChanged.
        activity.ivToolbarBack.setOnClickListener(this);
        etAlarm1.setOnClickListener(this);
        etAlarm2.setOnClickListener(this);
        etAlarm3.setOnClickListener(this);
        etAlarm4.setOnClickListener(this);
        etAlarm5.setOnClickListener(this);
        swAlarm1.setOnCheckedChangeListener(this);
        swAlarm2.setOnCheckedChangeListener(this);
        swAlarm3.setOnCheckedChangeListener(this);
        swAlarm4.setOnCheckedChangeListener(this);
        swAlarm5.setOnCheckedChangeListener(this);
        radioGroup_led.setOnCheckedChangeListener(this);
        radioGroup_buzz.setOnCheckedChangeListener(this);
        radioGroup_vibration.setOnCheckedChangeListener(this);
    }

    @Override
    public void loadData() {
        // Stored settings load only when the arguments name the AW85 watch, compared ignoring
        // case; otherwise the defaults from postInitViews stay in place.
        if (bndArgs != null && bndArgs.getString("currentSelectedWatch").equalsIgnoreCase("AW85"))
            getData();
    }

    private void getData() {
        // Takes the alarm from the in-memory AW85 settings; with no stored alarm a new one wraps
        // the default list, so the five slot lookups below still succeed.
        asAlarm = Constants.currentUserAsDeviceSettingsForAW85.getAlarm();
        if (asAlarm != null) {
            alarmTime = asAlarm.getAlarms();
        } else {
            asAlarm = new ASAlarm();
            asAlarm.setAlarms(alarmTime);
        }
        // The stored list must hold at least five slots; these references are the entries the
        // switches and fields go on to edit.
        asAlarmTime1 = alarmTime.get(0);
        asAlarmTime2 = alarmTime.get(1);
        asAlarmTime3 = alarmTime.get(2);
        asAlarmTime4 = alarmTime.get(3);
        asAlarmTime5 = alarmTime.get(4);
        // One parse failure skips the rest: if slot 3's time fails, date3 to date5 keep their
        // earlier values and show the time initVariables ran.
        try {
            date1 = dateFormat.parse(asAlarmTime1.getTime());
            date2 = dateFormat.parse(asAlarmTime2.getTime());
            date3 = dateFormat.parse(asAlarmTime3.getTime());
            date4 = dateFormat.parse(asAlarmTime4.getTime());
            date5 = dateFormat.parse(asAlarmTime5.getTime());
        } catch (ParseException e) {
            App.error(TAG, "_getData()", e);
            log.error(TAG + "_getData()", e);
        }
        // From here dateFormat is the display pattern: "HH:mm " with a trailing space when
        // TIME_FORMAT starts with "24", else "hh:mm a" with the app's AM/PM labels. updateAlarm
        // later parses field text with this same formatter.
        dateFormat = new SimpleDateFormat((Constants.TIME_FORMAT.startsWith("24") ? "HH:mm " : "hh:mm a"), Locale.getDefault());
        dateFormatSymbols.setAmPmStrings(meridianFormat);
        dateFormat.setDateFormatSymbols(dateFormatSymbols);
        etAlarm1.setText(dateFormat.format(date1));
        etAlarm2.setText(dateFormat.format(date2));
        etAlarm3.setText(dateFormat.format(date3));
        etAlarm4.setText(dateFormat.format(date4));
        etAlarm5.setText(dateFormat.format(date5));
        swAlarm1.setChecked(asAlarmTime1.isStatus());
        swAlarm2.setChecked(asAlarmTime2.isStatus());
        swAlarm3.setChecked(asAlarmTime3.isStatus());
        swAlarm4.setChecked(asAlarmTime4.isStatus());
        swAlarm5.setChecked(asAlarmTime5.isStatus());
        if (asAlarm != null) {
            // The overall alarm flag is on when at least one slot is on.
            asAlarm.setStatus(asAlarmTime1.isStatus() || asAlarmTime2.isStatus() || asAlarmTime3.isStatus() || asAlarmTime4.isStatus() || asAlarmTime5.isStatus());
            // Mode codes map 0 to off and 1 to slow; any other value, not just 2, selects fast,
            // and buzzer and vibration below follow the same rule.
            if (asAlarm.getLEDStatus() == 0) {
                radioButton_led_off.setChecked(true);
            } else if (asAlarm.getLEDStatus() == 1) {
                radioButton_led_slow.setChecked(true);
            } else {
                radioButton_led_fast.setChecked(true);
            }

            if (asAlarm.getBuzzerStatus() == 0) {
                radioButton_buzz_off.setChecked(true);
            } else if (asAlarm.getBuzzerStatus() == 1) {
                radioButton_buzz_slow.setChecked(true);
            } else {
                radioButton_buzz_fast.setChecked(true);
            }

            if (asAlarm.getVibrationStatus() == 0) {
                radioButton_vibration_off.setChecked(true);
            } else if (asAlarm.getVibrationStatus() == 1) {
                radioButton_vibration_slow.setChecked(true);
            } else {
                radioButton_vibration_fast.setChecked(true);
            }
        }
    }

    @Override
    public void initViews(View view) {
        // Looks up the five time fields, five switches and three mode groups with their off, slow
        // and fast buttons; postInitViews and addListeners use these, so this must run first.
        etAlarm1 = view.findViewById(R.id.etAlarm1);
        etAlarm2 = view.findViewById(R.id.etAlarm2);
        etAlarm3 = view.findViewById(R.id.etAlarm3);
        etAlarm4 = view.findViewById(R.id.etAlarm4);
        etAlarm5 = view.findViewById(R.id.etAlarm5);

        swAlarm1 = view.findViewById(R.id.swAlarm1);
        swAlarm2 = view.findViewById(R.id.swAlarm2);
        swAlarm3 = view.findViewById(R.id.swAlarm3);
        swAlarm4 = view.findViewById(R.id.swAlarm4);
        swAlarm5 = view.findViewById(R.id.swAlarm5);

        radioGroup_led = view.findViewById(R.id.rg_notification_led);
        radioGroup_buzz = view.findViewById(R.id.rg_notification_buzz);
        radioGroup_vibration = view.findViewById(R.id.rg_notification_vibration);

        radioButton_led_off = view.findViewById(R.id.rb_notification_led_off);
        radioButton_led_slow = view.findViewById(R.id.rb_notification_led_slow);
        radioButton_led_fast = view.findViewById(R.id.rb_notification_led_fast);

        radioButton_buzz_off = view.findViewById(R.id.rb_notification_buzz_off);
        radioButton_buzz_slow = view.findViewById(R.id.rb_notification_buzz_slow);
        radioButton_buzz_fast = view.findViewById(R.id.rb_notification_buzz_fast);

        radioButton_vibration_off = view.findViewById(R.id.rb_notification_vibration_off);
        radioButton_vibration_slow = view.findViewById(R.id.rb_notification_vibration_slow);
        radioButton_vibration_fast = view.findViewById(R.id.rb_notification_vibration_fast);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch updates the slot at its own index; isChecked is not used because updateAlarm
        // reads the switches themselves.
        switch (buttonView.getId()) {
            case R.id.swAlarm1:
                updateAlarm(etAlarm1, swAlarm1, asAlarm.getAlarms().get(0));
                break;
            case R.id.swAlarm2:
                updateAlarm(etAlarm2, swAlarm2, asAlarm.getAlarms().get(1));
                break;
            case R.id.swAlarm3:
                updateAlarm(etAlarm3, swAlarm3, asAlarm.getAlarms().get(2));
                break;
            case R.id.swAlarm4:
                updateAlarm(etAlarm4, swAlarm4, asAlarm.getAlarms().get(3));
                break;
            case R.id.swAlarm5:
                updateAlarm(etAlarm5, swAlarm5, asAlarm.getAlarms().get(4));
                break;
        }
    }

    private void updateAlarm(HMEditText etAlarm, HMSwitchButton swAlarm, ASAlarmTime asAlarmTime) {
        // Recomputes the overall flag from all five switches, not just the one that changed.
        asAlarm.setStatus(swAlarm1.isChecked() || swAlarm2.isChecked() || swAlarm3.isChecked() || swAlarm4.isChecked() || swAlarm5.isChecked());
        asAlarmTime.setStatus(swAlarm.isChecked());
        try {
            // Parses the field with the current dateFormat; if parsing fails, calendar keeps its
            // previous time, and that time is stored for this slot.
            calendar.setTime(dateFormat.parse(etAlarm.getValue()));
        } catch (ParseException e) {
            App.error(TAG, "updateAlarm", e);
            log.error(TAG + "_updateAlarm", e);
        }
        // Hour (0 to 23) and minute are joined without zero padding, so 07:05 is stored as "7:5"
        // and 00:00 as "0:0".
        asAlarmTime.setTime(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
    }

    /**
     * Unregisters before the superclass pause, pairing with the registration in onResume;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        BroadcastUnRegister();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BroadcastRegister();
    }

    private void BroadcastRegister() {
        // From API 33 (TIRAMISU) registerReceiver takes an export flag, and this receiver is
        // registered as exported; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter());
        }
    }

    private void BroadcastUnRegister() {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Reacts only to the connection status action; a missing Connection_Status extra reads as
     * false and so counts as a disconnect.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            App.debug(TAG, "onReceive : " + action);
            if ("com.lat.analog.connection.status".equals(action)) {
                boolean status = intent.getBooleanExtra("Connection_Status", false);
                App.debug(TAG, "Connection Status : " + status);
                closeScreenAfterDisconnect(status);
            }
        }
    };

    /**
     * On a disconnect, closes the AW85 notification settings activity through ApplicationMgmt and
     * then runs the host's back handling; a connected status does nothing.
     */
    private void closeScreenAfterDisconnect(boolean status) {
        if (!status) {
            ApplicationMgmt.closeAW85ActivityNotificationSettings();
            activity.onBackPressed();
        }
    }

    /**
     * Saves first and then posts the alarm write, setting Constants.IS_NEW_TASK between the two
     * steps.
     */
    @Override
    public boolean onBackPressed() {
        updateAlarmSettings();
        Constants.IS_NEW_TASK = true;
        writeAlarmOnDevice();
        return true;
    }

    /**
     * Copies radio state into asAlarm and creates the in-memory AW85 settings if absent. It then
     * attaches the alarm, posts the settings-type intent and persists the settings. Finally it
     * replaces Constants.currentUserAsDeviceSettingsForAW85 with the copy read back for the
     * current user and AW85 device id.
     */
    private void updateAlarmSettings() {
        isSetOrNotSetAlarm();
        if (Constants.currentUserAsDeviceSettingsForAW85 == null) {
            Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings();
        }
        Constants.currentUserAsDeviceSettingsForAW85.setAlarm(asAlarm);
        setNotificationOnDevice(Enumeration.AW85NotificationTypes.AlarmSetting.getValue());
        settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
        Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AW85.getValue());
    }

    /**
     * Writes the alarm setting to preferences at once, but the service start is posted with zero
     * delay, so it runs once the current callback returns, ahead of the alarm-write post queued
     * later by writeAlarmOnDevice.
     */
    private void setNotificationOnDevice(final int type) {
        Utilities.setAlarmSettingInPreferences(activity);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, Watch_SDK.class);
                intent.putExtra("Analog_Watch_Setting", true);
                intent.putExtra("Analog_Watch_Setting_Type", type);
                activity.startService(intent);
            }
        }, 0);
    }

    /**
     * Re-reads each group's checked button into codes 0 off, 1 slow, 2 fast; when a group has
     * nothing checked no case matches and the stored code stays as it was.
     */
    private void isSetOrNotSetAlarm() {
        switch (radioGroup_led.getCheckedRadioButtonId()) {
            case R.id.rb_notification_led_off:
                asAlarm.setLEDStatus(0);
                break;
            case R.id.rb_notification_led_slow:
                asAlarm.setLEDStatus(1);
                break;
            case R.id.rb_notification_led_fast:
                asAlarm.setLEDStatus(2);
                break;
        }

        switch (radioGroup_buzz.getCheckedRadioButtonId()) {
            case R.id.rb_notification_buzz_off:
                asAlarm.setBuzzerStatus(0);
                break;
            case R.id.rb_notification_buzz_slow:
                asAlarm.setBuzzerStatus(1);
                break;
            case R.id.rb_notification_buzz_fast:
                asAlarm.setBuzzerStatus(2);
                break;
        }

        switch (radioGroup_vibration.getCheckedRadioButtonId()) {
            case R.id.rb_notification_vibration_off:
                asAlarm.setVibrationStatus(0);
                break;
            case R.id.rb_notification_vibration_slow:
                asAlarm.setVibrationStatus(1);
                break;
            case R.id.rb_notification_vibration_fast:
                asAlarm.setVibrationStatus(2);
                break;
        }
    }

    private void writeAlarmOnDevice() {
        App.debug(TAG, "Write alarms on device");
        log.debug(TAG + "_AW85 :: " + "Write alarms settings on device");
        writeAlarmSettingOnDevice();
    }

    /**
     * Queued after the settings-type post on the same handler, so the service is started with the
     * settings intent first and this alarm intent second.
     */
    private void writeAlarmSettingOnDevice() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.debug(TAG, "write alarm");
                Intent intent = new Intent(activity, Watch_SDK.class);
                intent.putExtra("Analog_Watch_Alarm_Setting", true);
                activity.startService(intent);
            }
        }, 0);
    }

    /**
     * Gives every slot the off state and time "00:00", then appends all five to alarmTime in slot
     * order, so list index 0 is slot 1.
     */
    private void setDefaultData() {
        asAlarmTime1.setStatus(false);
        asAlarmTime1.setTime("00:00");
        asAlarmTime2.setStatus(false);
        asAlarmTime2.setTime("00:00");
        asAlarmTime3.setStatus(false);
        asAlarmTime3.setTime("00:00");
        asAlarmTime4.setStatus(false);
        asAlarmTime4.setTime("00:00");
        asAlarmTime5.setStatus(false);
        asAlarmTime5.setTime("00:00");

        alarmTime.add(asAlarmTime1);
        alarmTime.add(asAlarmTime2);
        alarmTime.add(asAlarmTime3);
        alarmTime.add(asAlarmTime4);
        alarmTime.add(asAlarmTime5);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rb_notification_led_off:
                asAlarm.setLEDStatus(0);
                break;
            case R.id.rb_notification_led_slow:
                asAlarm.setLEDStatus(1);
                break;
            case R.id.rb_notification_led_fast:
                asAlarm.setLEDStatus(2);
                break;

            case R.id.rb_notification_buzz_off:
                asAlarm.setBuzzerStatus(0);
                break;
            case R.id.rb_notification_buzz_slow:
                asAlarm.setBuzzerStatus(1);
                break;
            case R.id.rb_notification_buzz_fast:
                asAlarm.setBuzzerStatus(2);
                break;

            case R.id.rb_notification_vibration_off:
                asAlarm.setVibrationStatus(0);
                break;
            case R.id.rb_notification_vibration_slow:
                asAlarm.setVibrationStatus(1);
                break;
            case R.id.rb_notification_vibration_fast:
                asAlarm.setVibrationStatus(2);
                break;
        }
    }
}
