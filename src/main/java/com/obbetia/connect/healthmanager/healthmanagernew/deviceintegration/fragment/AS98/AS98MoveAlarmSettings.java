/*
 * Shows and edits a movement-reminder window (start time, end time, on/off switch) for an AS98
 * watch, and pushes it to the device through AS98ScannerService. On load, an AsyncTask starts the
 * service with a read request, and the service's as98_get_move_alarm_data broadcast fills the two
 * fields and the switch. Time picks write the fields and validate them without sending. A send
 * happens on back press while the watch is connected, or when a connection_status broadcast
 * reports it connected; setAlarm1 also stores the window in the saved AS98 settings, and the
 * as98_setMovealarm reply closes the screen. Conversions move between field text and HH:mm by
 * Constants.TIME_FORMAT, and the receiver is active only between onResume and onPause.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS98MoveAlarmSettings extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used both as the SLF4J logger name and as the prefix in log and App messages.
     */
    private String TAG = "AS98MoveAlarmSettings";

    private final Logger log = LoggerFactory.getLogger(TAG);
    private HMSwitchButton swMoveAlarm;
    private ProgressDialog progressBar;
    private Bundle bndArgs;
    private HMBaseViewBindingActivity activity;
    private HMEditText etStartDate, etEndDate;

    /**
     * Step target, remind interval and status are assigned only on the two send paths, from the
     * AS98 defaults in Constants; until then they hold 0, and setAlarm1 stores whatever they hold.
     */
    private int targetSteps;
    private int remindMinute;
    private boolean status;
    /**
     * Two-digit hour and minute strings (HH and mm) of the window about to be sent;
     * AS98_setMoveAlarm receives them parsed back to ints.
     */
    private String startHourstr;
    private String startMinstr;
    private String endHourstr;
    private String endMinutestr;

    private SettingsDataHelper settingsDataHelper;
    private String[] meridianFormat;

    private HMSharedPreferences sharedPreferencesForAlarm;

    /**
     * True once a send has been issued, so the next back press is let through at once; false after
     * initVariables.
     */
    private boolean isBackPress;
    /**
     * displayFormat (HH:mm) is the common form every parse converts to. parseFormatForDateFormat
     * reads 12-hour text with the am/pm words from getAmPmStrings; parseFormat uses the locale's
     * default am/pm words.
     */
    private SimpleDateFormat simpleDateFormat1, displayFormat, parseFormat,parseFormatForDateFormat,simpleDateFormatHH,simpleDateFormathh,simpleDateFormat_mm;
    private AS98_getMoveAlarm as98_getMoveAlarm;

    private String mHr, mMin, mMeridian;

    /**
     * Minute of the chosen or loaded start time; a time picked for the end keeps this minute
     * instead of the dialog's.
     */
    private int startMinuteValue = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up later in initViews.
        return inflater.inflate(R.layout.frg_as87_move_alarm, container, false);
    }

    /**
     * Stores the bundle and activity straight into fields, not through setArguments, so a fragment
     * recreated by the system starts with both null; initVariables then re-reads them.
     */
    public static AS98MoveAlarmSettings getInstance(HMBaseViewBindingActivity activity, Bundle bundle) {
        AS98MoveAlarmSettings fragment = new AS98MoveAlarmSettings();
        fragment.bndArgs = bundle;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void initVariables() {
        // Replaces any activity passed to getInstance with the current host.
        activity = (HMBaseViewBindingActivity) getActivity();
        if (bndArgs == null) { // bndArgs - parameters of the arguments
            bndArgs = getArguments(); // returns the arguments supplied when the fragment was instantiated, if any.
        }

        // A fresh start clears the pending-exit flag and the strings from any earlier send.
        isBackPress = false;
        settingsDataHelper = new SettingsDataHelper(activity);
        meridianFormat = getAmPmStrings();

        startHourstr = null;
        startMinstr = null;
        endHourstr = null;
        endMinutestr = null;

        progressBar = new ProgressDialog(activity);
        // Preference file holding the isAS98Alarm flag that setAlarm1 toggles around its database
        // calls.
        sharedPreferencesForAlarm = new HMSharedPreferences(activity, "isDeviceAS95");

        simpleDateFormat1 = new SimpleDateFormat("hh:mm");
        displayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        parseFormat = new SimpleDateFormat("hh:mm a");
        parseFormatForDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        // The 12-hour parser gets the app's own am/pm strings, so a field whose suffix is one of
        // getAmPmStrings' values parses back; for example "09:30" plus a space and the PM string
        // gives 21:30.
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());

        meridianFormat = getAmPmStrings();
        dateFormatSymbols.setAmPmStrings(meridianFormat);
        parseFormatForDateFormat.setDateFormatSymbols(dateFormatSymbols);
        simpleDateFormatHH = new SimpleDateFormat("HH");
        simpleDateFormathh = new SimpleDateFormat("hh");
        simpleDateFormat_mm = new SimpleDateFormat("mm");
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.lbl_move_alarm), false, false, false, true, false, true, true, getResources().getString(R.string.lbl_move_alarm), false, false, "");
    }

    @Override
    public void addListeners() {
        // Needs initViews to have assigned the three views. Both fields, the switch and the
        // toolbar back arrow all use this fragment's onClick.
        swMoveAlarm.setOnClickListener(this);
        etStartDate.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A new task on each load; the result comes later as the as98_get_move_alarm_data
        // broadcast, not as a return value.
        as98_getMoveAlarm = new AS98_getMoveAlarm();
        as98_getMoveAlarm.execute();
    }

    @Override
    public void initViews(View view) {
        swMoveAlarm         = view.findViewById(R.id.switchMoveAlarm);
        etStartDate         = view.findViewById(R.id.lbl_startdate);
        etEndDate           = view.findViewById(R.id.lbl_Enddate);
    }

    /**
     * Returns the whole-hour gap from the start field's time to an end built from a copy of the
     * start passed through App.clearTime with the given hour and minute, or 0. For example, start
     * 09:15 and an end of 17:15 differ by exactly 8 hours, so it returns 8. An end of 17:10 leaves
     * 55 leftover minutes and returns 0, and an end before the start returns 0. The two branches
     * differ only in how the start text is parsed.
     */
    public int isEndTimeValid(int hour, int minute) throws ParseException {
        Calendar calStartDate;
        Calendar calEndDate;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            calStartDate = null;
            try {
                calStartDate = App.getCalendar();
                calStartDate.setTime(displayFormat.parse(etStartDate.getText().toString().trim()));
                calStartDate = App.clearCalendarSeconds(calStartDate);
            } catch (ParseException e) {
                App.error(TAG, "isEndTimeValid", e);
                log.error(TAG + " isEndTimeValid", e);
            }
            calEndDate = null;
            long difference = 0;
            // While the start calendar is null the difference stays 0, which yields 0 and rejects
            // the end time.
            if (calStartDate != null) {
                calEndDate = App.getCalendar();
                calEndDate.setTime(calStartDate.getTime());
                calEndDate = App.clearTime(calEndDate, hour, minute);
                difference = calEndDate.getTimeInMillis() - calStartDate.getTimeInMillis();
            }
            // Splits the signed millisecond gap into days, hours and leftover minutes. Java
            // integer division truncates toward zero, so a gap of -30 minutes gives hours 0 and
            // min -30, and the minute test rejects it.
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
            // Only an exact whole-hour, non-negative gap passes; equal times give 0 as well.
            if (min < 0 || min > 0 || hours < 0) {
                return 0;
            } else {
                return hours;
            }
        } else {
            calStartDate = null;
            try {
                calStartDate = App.getCalendar();
                calStartDate.setTime(parseFormatForDateFormat.parse(etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue()));
                calStartDate = App.clearCalendarSeconds(calStartDate);
            } catch (ParseException e) {
                App.error(TAG, "isEndTimeValid", e);
                log.error(TAG + " isEndTimeValid", e);
            }
            calEndDate = null;
            long difference = 0;
            if (calStartDate != null) {
                calEndDate = App.getCalendar();
                calEndDate.setTime(calStartDate.getTime());
                calEndDate = App.clearTime(calEndDate, hour, minute);
                difference = calEndDate.getTimeInMillis() - calStartDate.getTimeInMillis();
            }
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
            if (min < 0 || min > 0 || hours < 0) {
                return 0;
            } else {
                return hours;
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // The back arrow goes through activity.onBackPressed rather than closing directly.
            case R.id.ivToolbarBack:
                activity.onBackPressed();
                break;

            case R.id.lbl_startdate:
                // Start pick: writes and validates the start, then setEndTime is given the same
                // hour and minute for the end field.
                setTimeFromDialog(etStartDate, true, new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        handleSwitchMoveAlarm(etStartDate,hourOfDay,minute,true);
                        setEndTime(etEndDate,hourOfDay,minute);
                    }
                });
                break;

            case R.id.lbl_Enddate:
                setTimeFromDialog(etEndDate, true, new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int min) {
                        try {
                            // The dialog's minute is ignored in favour of the start minute. For
                            // example, start 08:20 and a pick of 17:45 become 17:20, a 9-hour gap
                            // that isEndTimeValid accepts.
                            int minute = startMinuteValue;
                            int hours = isEndTimeValid(hourOfDay, minute);
                            // A pick at or before the start hour gives 0, and the field and switch
                            // are left unchanged with no message.
                            if (hours <= 0) {
                                return;
                            }
                            handleSwitchMoveAlarm(etEndDate, hourOfDay, minute,false);

                            HMLogger.writeDetailLogs(activity,
                                    "Detailed Logs : AS98MoveAlarmSettings setMoveAlarm EndTime",
                                    "StartDate:" + etStartDate.getValueTrim() +
                                            ", EndDate:" + etEndDate.getValueTrim() +
                                            ", status:" + status,
                                    1, true
                            );
                        } catch (ParseException e) {
                            log.error(TAG + " lbl_Enddate click - error:" + e.getMessage(), e);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Logs both fields with their suffixes and the switch state, tagged with the caller's name.
     */
    private void addLogWhenStartEndTimeChange(String fromCall){
        log.info(TAG + " "+ fromCall +" - startTime:" + etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue() +
                ", endTime:" + etEndDate.getValueTrim() + " " + etEndDate.getSuffixValue() +
                ", isOn:" + swMoveAlarm.isChecked()
        );
    }

    /**
     * Shared by both pickers. It writes the time into the field, forces the switch on and
     * re-validates without sending. Any exception is logged, and the finally block still logs the
     * resulting state.
     */
    private void handleSwitchMoveAlarm(HMEditText editText,int hourOfDay,int minute,boolean isStartTime) {
        try {
            if (isStartTime) {
                // Only a start pick updates startMinuteValue; end picks read it.
                startMinuteValue = minute;
            }
            setTimeOnView(hourOfDay, minute, editText, true, true);

            // After the switch is turned on in code, callOnClick passes the change through its
            // click listener, as a tap would.
            if (!swMoveAlarm.isChecked()) {
                swMoveAlarm.setChecked(true);
                swMoveAlarm.callOnClick();
            }
            // With showDialog false this only checks the times: nothing is sent and the result is
            // ignored.
            setMoveAlarm(false);
        } catch (Exception e) {
            log.error(TAG + " handleSwitchMoveAlarm " + e.getMessage(), e);
        }finally {
            addLogWhenStartEndTimeChange("handleSwitchMoveAlarm");
        }
    }

    /**
     * Validates the two fields and, only when showDialog is true, sends them. It returns false
     * when the switch is on and the start is not before the end; a failed parse leaves cmp at 0,
     * so with the switch on that is also rejected. It also returns false when the HH:mm strings
     * fail to re-parse. Otherwise it returns true, including when nothing was sent.
     */
    private boolean setMoveAlarm(boolean showDialog) {
        Date startDate = null, endDate = null;
        int cmp = 0;
        Calendar calendar = Calendar.getInstance();

        String newSTime = null, newETime = null;
        // 24-hour text is used as shown. 12-hour text is the value plus its suffix, converted to
        // HH:mm; for example "09:30" with the PM string becomes "21:30".
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            try {
                newSTime = etStartDate.getText().toString().trim();
                newETime = etEndDate.getText().toString().trim();
                startDate = displayFormat.parse(newSTime);
                calendar.setTime(startDate);
                endDate = displayFormat.parse(newETime);
            } catch (ParseException e) {
                App.error(TAG, "setMoveAlarm1", e);
                log.error(TAG + " setMoveAlarm:1", e);
            }

        } else {
            try {
                startDate = parseFormatForDateFormat.parse(etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue());
                endDate = parseFormatForDateFormat.parse(etEndDate.getValueTrim() + " " + etEndDate.getSuffixValue());

                newSTime = displayFormat.format(startDate);
                newETime = displayFormat.format(endDate);
            } catch (ParseException e) {
                App.error(TAG, "setMoveAlarm1", e);
                log.error(TAG + " setMoveAlarm:1", e);
            }
        }
        if (startDate != null && endDate != null) {
            // Both dates come from time-only parses on the same base day, so compareTo orders them
            // by time of day.
            cmp = startDate.compareTo(endDate);
        }

        if (swMoveAlarm.isChecked() && cmp >= 0) {
            if (showDialog) {
                App.showDialogNotification(activity, getString(R.string.Common_lbl_AlertHeader), getResources().getString(R.string.AS95_MoveAlarm_Validation), getString(R.string.Common_btn_Ok));
            }
            return false;
        } else {
            // Re-parses the HH:mm strings to split them; for example "21:30" gives startHourstr
            // "21" and startMinstr "30", which become 21 and 30 for the send.
            if (showDialog && newSTime != null && newETime != null) {
                try {
                    Date startDate1 = displayFormat.parse(newSTime);
                    Date endDate1 = displayFormat.parse(newETime);
                    startHourstr = String.valueOf(simpleDateFormatHH.format(startDate1));
                    endHourstr = String.valueOf(simpleDateFormatHH.format(endDate1));
                    startMinstr = String.valueOf(simpleDateFormat_mm.format(startDate1));
                    endMinutestr = String.valueOf(simpleDateFormat_mm.format(endDate1));
                } catch (ParseException e) {
                    App.error(TAG, "setMoveAlarm", e);
                    log.error(TAG + " setMoveAlarm:2", e);
                    return false;
                }

                AS98_setMoveAlarm(targetSteps, Integer.parseInt(startHourstr), Integer.parseInt(startMinstr), Integer.parseInt(endHourstr), Integer.parseInt(endMinutestr), swMoveAlarm.isChecked(), remindMinute);
            }
        }
        return true;
    }


    /**
     * Returns only the hour field of date, using a pattern chosen from Constants.TIME_FORMAT.
     */
    public String setAlaramTime(Date date) {
        if (Constants.TIME_FORMAT.equals("24-hours")){
            return simpleDateFormathh.format(date);
        }else {
            return simpleDateFormatHH.format(date);
        }
    }

    @Override
    public boolean onBackPressed() {
        // When the watch is connected, leaving is deferred. The current times are sent with the
        // default step target and remind interval, and the screen closes when the service
        // broadcasts as98_setMovealarm: the flag is set once the times are sent (not when
        // validation failed), so the receiver's own back step returns true at once.
        if (isBackPress) {
            return true;
        } else if (AS98ScannerService.AnalogWatchConnected) {
            // The AS98 defaults replace the step target and remind interval; the on/off state sent
            // still comes from the switch.
            targetSteps = Constants.stepDefaultAS98;
            status = true;
            remindMinute = Constants.RemindMinuteAS98;
            isBackPress = setMoveAlarm(true);
            return false;
        } else {
            // Without a connected watch nothing is sent, and the normal back handling runs.
            super.onBackPressed();
            return true;
        }
    }

    /**
     * Builds a service intent that carries the AS98_setMoveAlarm flag and the window under the
     * AS98_setMoveAlarm_* keys. setAlarm1 stores the window locally before the service is started,
     * so the saved settings change before the device confirms.
     */
    public void AS98_setMoveAlarm(int targetSteps, int startHr, int startMin, int endHr, int endMin, boolean status, int remindMinute) {
        HMLogger.writeDetailLogs(activity,
                "Detailed Logs : AS98MoveAlarmSettings Write Time",
                "startHour:" + startHr +
                        ", startMinute:" + startMin +
                        ", endHour:" + endHr +
                        ", endMinute:" + endMin,
                1, true
        );
        Intent WatchService = new Intent(activity, AS98ScannerService.class);
        WatchService.putExtra("AS98_setMoveAlarm", true);
        WatchService.putExtra("AS98_setMoveAlarm_TargetSteps", targetSteps);
        WatchService.putExtra("AS98_setMoveAlarm_StartHour", startHr);
        WatchService.putExtra("AS98_setMoveAlarm_StartMinute", startMin);
        WatchService.putExtra("AS98_setMoveAlarm_EndHour", endHr);
        WatchService.putExtra("AS98_setMoveAlarm_EndMinute", endMin);
        WatchService.putExtra("AS98_setMoveAlarm_Status", status);
        WatchService.putExtra("AS98_setMoveAlarm_RemindMinute", remindMinute);
        setAlarm1();
        activity.startService(WatchService);
    }

    @Override
    public void onResume() {
        super.onResume();
        HMLogger.writeDetailLogs(activity,
                "Detailed Logs : AS98MoveAlarmSettings onResume",
                "AS98ScannerService.AnalogWatchConnected:" + AS98ScannerService.AnalogWatchConnected,
                1, true
        );
        // Paired with the unregister in onPause.
        BroadcastRegister();
    }

    @Override
    public void onPause() {
        // Must match the onResume registration; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
        super.onPause();
    }

    /**
     * Shows a window read from the device. It puts today's calendar at each hour and minute,
     * formats it with the chosen pattern and adds the meridian suffix, then sets the switch. For
     * example, startHour 21 and startMin 30 in 12-hour mode give "09:30 " and a suffix. Setting
     * startMinuteValue makes later end picks keep the device's start minute.
     */
    private void setDeviceValueForMoveAlarm(int startHour, int startMin, int endHour, int endMinute, boolean status_mvmAlarm) {
        App.info(TAG, "locale => " + Locale.getDefault().getLanguage() + " DATE_FORMAT => " + Constants.DATE_FORMAT);
        String timeFormat = "hh:mm ";
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            timeFormat = "HH:mm ";
        } else {
            timeFormat = "hh:mm ";
        }
        // The trailing space in either pattern becomes part of the field text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.HOUR_OF_DAY, startHour);
        currentCal.set(Calendar.MINUTE, startMin);

        startMinuteValue = startMin;

        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
        dateFormatSymbols.setAmPmStrings(meridianFormat);
        simpleDateFormat.setDateFormatSymbols(dateFormatSymbols);

        etStartDate.setTextWithSuffix(simpleDateFormat.format(currentCal.getTime()), getCurrentMeridianInTimeFormat(currentCal.getTime()));

        // The same calendar is reused with only hour and minute changed, so both times share
        // today's date.
        currentCal.set(Calendar.HOUR_OF_DAY, endHour);
        currentCal.set(Calendar.MINUTE, endMinute);

        etEndDate.setTextWithSuffix(simpleDateFormat.format(currentCal.getTime()), getCurrentMeridianInTimeFormat(currentCal.getTime()));

        swMoveAlarm.setChecked(status_mvmAlarm);

        addLogWhenStartEndTimeChange("setDeviceValueForMoveAlarm");
    }

    /**
     * The flag overload of registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps from reaching this receiver.
     */
    private void BroadcastRegister() {
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter());
        }
    }

    /**
     * Handles three service actions: write confirmed, settings read, and connection change.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            App.debug(TAG, "onReceive : " + action);
            if ("com.dalnenor.bleapi.AS98ScannerService.as98_setMovealarm".equals(action)) {
                // Stores the window again before leaving the screen.
                setAlarm1();
                if (progressBar != null) {
                    dismiss(TAG, progressBar);
                }
                activity.onBackPressed();
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_get_move_alarm_data".equals(action)) {
                // Each extra must be a decimal string; a missing or non-numeric one makes parseInt
                // throw NumberFormatException inside onReceive.
                int startHour = Integer.parseInt(intent.getStringExtra("moveAlarm_startHour"));
                int startMin = Integer.parseInt(intent.getStringExtra("moveAlarm_startMinute"));
                int endHour = Integer.parseInt(intent.getStringExtra("moveAlarm_endHour"));
                int endMinute = Integer.parseInt(intent.getStringExtra("moveAlarm_endMinute"));
                boolean status_mvmAlarm = intent.getBooleanExtra("moveAlarm_status", false);

                HMLogger.writeDetailLogs(activity,
                        "Detailed Logs : AS98MoveAlarmSettings AS98_REQUEST_FOR_GET_MOVE_ALARM_DATA",
                        "startHour:" + startHour +
                                ", startMinute:" + startMin +
                                ", endHour:" + endHour +
                                ", endMinute:" + endMinute +
                                ", status:" + status_mvmAlarm,
                                1, true
                );

                setDeviceValueForMoveAlarm(startHour, startMin, endHour, endMinute, status_mvmAlarm);
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_connection_status".equals(action)) {
                // Connection changes are ignored while a resync is running.
                if (!Constants.isResyncInvoked) {
                    boolean isDeviceConnected = intent.getBooleanExtra("Connection_Status", false);
                    HMLogger.writeDetailLogs(activity,
                            "Detailed Logs : AS98MoveAlarmSettings AS98_ACTION_CONNECTION_STATUS",
                            "isDeviceConnected:" +isDeviceConnected,
                            1, true
                    );
                    if (isDeviceConnected) {
                        // Set before the send, so the confirming broadcast's back step is let
                        // through.
                        isBackPress = true;
                        targetSteps = Constants.stepDefaultAS98;
                        status = true;
                        remindMinute = Constants.RemindMinuteAS98;

                        Date startDate = null, endDate = null;
                        String newSTime = null, newETime = null;

                        if (Constants.TIME_FORMAT.equals("24-hours")) {
                            try {
                                newSTime = etStartDate.getText().toString().trim();
                                newETime = etEndDate.getText().toString().trim();
                                startDate = displayFormat.parse(newSTime);
                                endDate = displayFormat.parse(newETime);

                            } catch (ParseException e) {
                                App.error(TAG, "BroadcastReceiver:1", e);
                                log.error("BroadcastReceiver:1", e);
                            }

                        } else {
                            try {
                                HMLogger.writeDetailLogs(activity,
                                        "Detailed Logs : AS98MoveAlarmSettings Constants.TIME_FORMAT",
                                        "startHour:" + etStartDate.getValueTrim() +
                                                ", startMinute:" + etStartDate.getSuffixValue() +
                                                ", endHour:" + etEndDate.getValueTrim() +
                                                ", endMinute:" + etEndDate.getSuffixValue(),
                                        1, true
                                );
                                // Uses parseFormat, whose am/pm words are the locale defaults
                                // rather than getAmPmStrings.
                                startDate = parseFormat.parse(etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue());
                                endDate = parseFormat.parse(etEndDate.getValueTrim() + " " + etEndDate.getSuffixValue());
                                newSTime = displayFormat.format(startDate);
                                newETime = displayFormat.format(endDate);
                            } catch (ParseException e) {
                                App.error(TAG, "BroadcastReceiver:2", e);
                                log.error("BroadcastReceiver:2 ", e);
                            }
                        }

                        // A failed parse makes cmp 1 and shows the validation dialog. Unlike
                        // setMoveAlarm, equal start and end (cmp 0) are sent, and the switch state
                        // does not affect validation.
                        int cmp = (startDate != null && endDate != null) ? startDate.compareTo(endDate) : 1;
                        if (cmp <= 0) {
                            try {
                                Date startDate1 = displayFormat.parse(newSTime);
                                Date endDate1 = displayFormat.parse(newETime);

                                startHourstr = String.valueOf(simpleDateFormatHH.format(startDate1));
                                endHourstr = String.valueOf(simpleDateFormatHH.format(endDate1));
                                startMinstr = String.valueOf(simpleDateFormat_mm.format(startDate1));
                                endMinutestr = String.valueOf(simpleDateFormat_mm.format(endDate1));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            AS98_setMoveAlarm(targetSteps, Integer.parseInt(startHourstr), Integer.parseInt(startMinstr), Integer.parseInt(endHourstr), Integer.parseInt(endMinutestr), swMoveAlarm.isChecked(), remindMinute);
                        } else {
                            App.showDialogNotification(activity, getString(R.string.Common_lbl_AlertHeader), getResources().getString(R.string.AS95_MoveAlarm_Validation), getString(R.string.Common_btn_Ok));
                        }
                    } else {
                        // On disconnection nothing is sent: the base class's
                        // removeFrgWithBackPressedCount is set to 1 and the screen backs out.
                        removeFrgWithBackPressedCount = 1;
                        activity.onBackPressed();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Hands the read task to destroyAsync before the view is torn down, since its
        // onPostExecute uses activity.
        destroyAsync(as98_getMoveAlarm);
        super.onDestroyView();
    }

    /**
     * Builds the read request in doInBackground and starts the service in onPostExecute on the
     * main thread. The intent carries only the AS98_getMoveAlarm flag.
     */
    private class AS98_getMoveAlarm extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected void onPreExecute() {
            WatchService = null;

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_getMoveAlarm", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }
        }
    }

    /**
     * Saves the window shown in the fields into the shared AS98 settings object and the database.
     * Both times become HH:mm and are laid onto today's date; for example, 12-hour "06:45" with
     * the PM suffix is stored as today's date followed by " 18:45:00". The status comes from the
     * switch; remind minutes and target steps come from the fields. Nothing is saved unless the
     * active device id is AS98.
     */
    public void setAlarm1() {
        MoveAlarm moveAlarm = new MoveAlarm();

        String startDate = null;
        String endDate = null;

        if (Constants.TIME_FORMAT.equals("24-hours")) {
            startDate = etStartDate.getText().toString().trim();
            endDate = etEndDate.getText().toString().trim();
        } else {
            try {
                Date startD = null;
                Date endD = null;
                startD = parseFormatForDateFormat.parse(etStartDate.getText().toString().trim() + " " + etStartDate.getSuffixValue());
                endD = parseFormatForDateFormat.parse(etEndDate.getText().toString().trim() + " " + etEndDate.getSuffixValue());

                startDate = displayFormat.format(startD);
                endDate = displayFormat.format(endD);

            } catch (ParseException e) {
                App.error(TAG, "setAlarm1:1", e);
                log.error("setAlarm1:1", e);
            }
        }

        // Formatting today as yyyy-MM-dd and parsing it back gives today at local midnight, which
        // setTimeInDate then moves to each time.
        Calendar localTime = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateNow = dateFormat.format(localTime.getTime());

        Date StartDate = null;
        Date EndDate = null;
        try {
            StartDate = dateFormat.parse(dateNow);
            EndDate = dateFormat.parse(dateNow);

            StartDate = setTimeInDate(StartDate, dateFromString(startDate));
            EndDate = setTimeInDate(EndDate, dateFromString(endDate));

        } catch (ParseException e) {
            App.error(TAG, "setAlarm1:2", e);
            log.error("setAlarm1:2", e);
        }

        // A null date here makes stringFromDate return an empty string.
        moveAlarm.setStartDate(stringFromDate(StartDate, false));
        moveAlarm.setEndDate(stringFromDate(EndDate, false));
        moveAlarm.setStatus(swMoveAlarm.isChecked());
        moveAlarm.setActivityPeriodRemindMinutes(remindMinute);
        moveAlarm.setActivityPeriodTargetSteps(targetSteps);

        if (Constants.currentActivityDeviceId == Enumeration.Device.AS98.getValue()) {
            Constants.currentUserAsDeviceSettingsForAS98.setMoveAlarm(moveAlarm);

            // The isAS98Alarm preference is set true before each settings read and before the
            // update, and false after each read; commit writes synchronously.
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            ASDeviceSettings mAsDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());

            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            // The update runs only when a stored row for this user and AS98 already exists. After
            // a successful update, the global settings are reloaded from the database.
            if (mAsDeviceSettings != null) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                log.debug(TAG + " updateASDeviceSettings from setAlarm1 from AS98_REQUEST_FOR_SET_MOVE_ALARM: ");
                int updateresult = settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
                if (updateresult > 0) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                }
            }
        }
    }

    /**
     * Copies the hour, minute and second of time onto date; the day and milliseconds come from
     * date. For example, today at 00:00 and a time of 18:45 give today at 18:45:00.
     */
    public Date setTimeInDate(Date date, Date time) {
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(time);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);

        dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));

        return dateCal.getTime();
    }

    /**
     * Formats as yyyy-MM-dd HH:mm:ss; with dateOnly the time prints as 00:00:00. Any exception,
     * such as a null date reaching Calendar.setTime, is logged and returns "".
     */
    public String stringFromDate(Date date, boolean dateOnly) {
        String str = "";
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (dateOnly) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            date = calendar.getTime();
            str = dt.format(date);

        } catch (Exception e) {
            App.error(TAG, "stringFromDate", e);
            log.error("stringFromDate", e);
        }
        return str;
    }

    /**
     * Parses an HH:mm string with displayFormat; text that does not match throws ParseException to
     * the caller.
     */
    public Date dateFromString(String str) throws ParseException {
        return displayFormat.parse(str);
    }

}
