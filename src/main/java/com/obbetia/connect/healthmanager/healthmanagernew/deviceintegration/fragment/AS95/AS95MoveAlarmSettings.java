/*
 * Runs a settings screen for an AS95 watch's move alarm: a start time, an end time and an on/off
 * switch. On load it asks ScannerService for the stored values by starting the service with a flag
 * extra, and the registered broadcast receiver fills the two fields when the reply arrives.
 * Picking times re-renders and checks them, and the end time always takes the start's minute.
 * While the watch is connected, leaving the screen (back press or a connection-status broadcast)
 * sends the settings to the service. The set-confirmation broadcast then stores them through
 * SettingsDataHelper and navigates back, with isBackPress letting that second back step through.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95;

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
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as its own click listener for the switch, both time fields and the toolbar back icon, so
 * every tap is routed through onClick by view id.
 */
public class AS95MoveAlarmSettings extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "AS95MoveAlarmSettings";
    private HMBaseViewBindingActivity activity;
    private SettingsDataHelper settingsDataHelper;
    /**
     * Scratch strings reused by the receiver while turning device hours and minutes into padded
     * text and an AM/PM suffix.
     */
    private String mHr, mMin, mMeridian;
    /**
     * Two-digit hour and minute strings in 24-hour form, parsed to ints when the set task is
     * built; only the sending paths assign them.
     */
    private String startHourstr, endHourstr, startMinstr, endMinutestr;
    private boolean status;
    /**
     * Both stay 0 until a back press or a connection-status broadcast sets them to 60 and 40, and
     * setAlarm1 stores whatever they hold at that time.
     */
    private int remindMinute, targetSteps;
    private AS95_setMoveAlarm as95_setMoveAlarm;
    private AS95_getMoveAlarm as95_getMoveAlarm;
    private String[] meridianFormat;
    private SimpleDateFormat simpleDateFormat1, displayFormat, parseFormat, parseFormatForDateFormat, simpleDateFormatHH, simpleDateFormat_mm;
    private ProgressDialog progressBar;
    /**
     * Set once the settings have been sent, so the later back step caused by the set confirmation
     * finishes instead of sending again.
     */
    private boolean isBackPress;

    private HMSharedPreferences sharedPreferencesForAlarm;
    private final Logger log = LoggerFactory.getLogger(AS95MoveAlarmSettings.TAG);
    private Bundle bndArgs;
    /**
     * Minute of the start time, from the device reply or a start pick; end-time picks reuse it and
     * discard their own minute.
     */
    private int startMinuteValue;
    /**
     * Padded start minute from the device reply, reused as the minute of the displayed end time.
     */
    private String startMinuteTemp = null;
    private String startHourTemp = null;

    private HMSwitchButton swMoveAlarm;
    private HMEditText etStartDate, etEndDate;

    /**
     * Keeps the activity and arguments on fields rather than in the fragment's arguments;
     * initVariables falls back to getArguments only when bndArgs is null.
     */
    public static AS95MoveAlarmSettings getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs) {
        AS95MoveAlarmSettings frgMoveAlarm = new AS95MoveAlarmSettings();
        frgMoveAlarm.bndArgs = bndArgs;
        frgMoveAlarm.activity = activity;
        return frgMoveAlarm;
    }

    @Override
    public void initVariables() {
        // The activity is re-read here, replacing whatever getInstance stored.
        activity = (HMBaseViewBindingActivity) getActivity();
        if (bndArgs == null) {
            bndArgs = getArguments();
        }

        isBackPress = false;
        settingsDataHelper = new SettingsDataHelper(activity);

        meridianFormat = getAmPmStrings();

        startHourstr = null;
        endHourstr = null;
        endMinutestr = null;
        startMinstr = null;

        progressBar = new ProgressDialog(activity);

        sharedPreferencesForAlarm = new HMSharedPreferences(activity, "isDeviceAS95");

        simpleDateFormat1 = new SimpleDateFormat("hh:mm");
        // Canonical 24-hour form: every path turns field text into HH:mm through this format
        // before splitting or sending.
        displayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Uses the default locale's own AM/PM symbols, unlike parseFormatForDateFormat below.
        parseFormat = new SimpleDateFormat("hh:mm a");
        parseFormatForDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        // Replaces the locale's AM/PM symbols with getAmPmStrings so that the suffix shown in a
        // 12-hour field parses back.
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
        dfs.setAmPmStrings(meridianFormat);
        parseFormatForDateFormat.setDateFormatSymbols(dfs);
        // These two split a parsed time into two-digit hour and minute strings, e.g. 17:05 gives
        // "17" and "05".
        simpleDateFormatHH = new SimpleDateFormat("HH");
        simpleDateFormat_mm = new SimpleDateFormat("mm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_as87_move_alarm, container, false);
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity,"AS95MoveAlarmSettings",getResources().getString(R.string.lbl_move_alarm),false,false,false,true,false,true,true,getResources().getString(R.string.lbl_move_alarm),false,false,"");
    }

    @Override
    public void addListeners() {
        swMoveAlarm.setOnClickListener(this);
        etStartDate.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        // The toolbar back icon goes through activity.onBackPressed, so it takes the same path as
        // the system back key.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A fresh task per load; the answer comes back only as the as95_get_move_alarm_data
        // broadcast, which needs the receiver registered in onResume.
        as95_getMoveAlarm = new AS95_getMoveAlarm();
        as95_getMoveAlarm.execute();
    }

    @Override
    public void initViews(View v) {
        swMoveAlarm = v.findViewById(R.id.switchMoveAlarm);
        etStartDate = (HMEditText) v.findViewById(R.id.lbl_startdate);
        etEndDate = (HMEditText) v.findViewById(R.id.lbl_Enddate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                activity.onBackPressed();
                break;
            case R.id.lbl_startdate:
                // Start pick: records the minute, renders the start field and passes the same hour
                // and minute to setEndTime for the end field.
                setTimeFromDialog(etStartDate, true, new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        handleSwitchMoveAlarm(etStartDate, hourOfDay, minute, true);
                        setEndTime(etEndDate, hourOfDay, minute);
                    }

                });
                break;
            case R.id.lbl_Enddate:
                // End pick: the picked minute is dropped and the start's minute is used instead.
                setTimeFromDialog(etEndDate, true, new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        try {
                            // the end time always keeps the start minute
                            int startMinute = startMinuteValue;
                            // A result of 0 covers an end before the start, an end equal to it and
                            // a differing minute; e.g. start 09:15 with end hour 9 gives 0 and the
                            // pick is ignored, while end hour 11 gives 2 and is kept.
                            if (isEndTimeValid(hourOfDay, startMinute) <= 0) {
                                return;
                            }
                            handleSwitchMoveAlarm(etEndDate, hourOfDay, startMinute, false);
                        } catch (ParseException pe) {
                            log.error(TAG + " lbl_Enddate click - error:" + pe.getMessage(), pe);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Logs both times with their suffixes and the switch state after any start or end change.
     */
    private void addLogWhenStartEndTimeChange(String prefix) {
        String startTime = etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue();
        String endTime = etEndDate.getValueTrim() + " " + etEndDate.getSuffixValue();
        log.info(TAG + " " + prefix + " - startTime:" + startTime + ", endTime:" + endTime + ", isOn:" + swMoveAlarm.isChecked());
    }

    /**
     * Only start changes update startMinuteValue, so an end pick cannot move the minute shared by
     * both fields.
     */
    private void handleSwitchMoveAlarm(HMEditText editText, int hourOfDay, int startMinute, boolean changeStartTime) {
        try {
            if (changeStartTime) {
                this.startMinuteValue = startMinute;
            }
            setTimeOnView(hourOfDay, startMinute, editText, true, true);
            // Picking a time turns the alarm on, and callOnClick delivers the click to the
            // switch's registered listener as if it had been tapped.
            if (!swMoveAlarm.isChecked()) {
                swMoveAlarm.setChecked(true);
                swMoveAlarm.callOnClick();
            }
            // With isShowAlert false nothing is sent and no dialog is shown; the result is ignored
            // here.
            setMoveAlarm(false);
        } catch (Exception e) {
            log.error(TAG + " handleSwitchMoveAlarm " + e.getMessage(), e);
        } finally {
            // Runs even when rendering throws, so every change attempt is logged.
            addLogWhenStartEndTimeChange("handleSwitchMoveAlarm");
        }
    }

    /**
     * Returns the whole number of hours from the start time to the given end time,
     * or 0 if the difference is negative or not a whole number of hours.
     */
    public int isEndTimeValid(int hourOfDay, int minute) throws ParseException {
        // Both branches assign a calendar before parsing, so a parse error is only logged and is
        // not caught by the null check below.
        Calendar dtStart = null;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            try {
                dtStart = App.getCalendar();
                // In 24-hour mode the whole field text is parsed as HH:mm; in 12-hour mode the
                // value and its AM/PM suffix are joined first.
                dtStart.setTime(displayFormat.parse(etStartDate.getText().toString().trim()));
                dtStart = App.clearCalendarSeconds(dtStart);
            } catch (ParseException e) {
                App.error(TAG, "isEndTimeValid", e);
                log.error(TAG + " isEndTimeValid", e);
            }
        } else {
            try {
                dtStart = App.getCalendar();
                dtStart.setTime(parseFormatForDateFormat.parse(etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue()));
                dtStart = App.clearCalendarSeconds(dtStart);
            } catch (ParseException e) {
                App.error(TAG, "isEndTimeValid", e);
                log.error(TAG + " isEndTimeValid", e);
            }
        }

        long difference = 0;
        if (dtStart != null) {
            Calendar endTime = App.getCalendar();
            // The end is built from a copy of the start, with the chosen hour and minute passed to
            // App.clearTime.
            endTime.setTime(dtStart.getTime());
            endTime = App.clearTime(endTime, hourOfDay, minute);

            difference = endTime.getTimeInMillis() - dtStart.getTimeInMillis();
        }
        // Splits the millisecond difference into days, hours and minutes; e.g. 09:15 to 11:15 is
        // 7,200,000 ms, giving 0 days, 2 hours and 0 minutes, so 2 is returned.
        int days = (int) (difference / (1000 * 60 * 60 * 24));
        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
        int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
        // Any leftover minutes or a negative hour count returns 0; e.g. 09:15 to 08:15 gives hours
        // -1, and 09:15 to 11:30 gives 15 minutes.
        if (min > 0 || min < 0 || hours < 0) {
            return 0;
        }
        return hours;
    }

    /**
     * Returns false when the enabled alarm's start is not before its end or when the times cannot
     * be split, otherwise true; it sends to the watch only when isShowAlert is true.
     */
    private boolean setMoveAlarm(boolean isShowAlert) {
        String startTime = null, endTime = null;
        Date dateStartTime = null, dateEndTime = null;

        // Both branches leave startTime and endTime as HH:mm text: 24-hour fields are used as is,
        // 12-hour fields are parsed with their suffix and reformatted.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            startTime = etStartDate.getText().toString().trim();
            endTime = etEndDate.getText().toString().trim();

            try {
                dateStartTime = displayFormat.parse(startTime);
                dateEndTime = displayFormat.parse(endTime);
            } catch (ParseException e) {
                App.error(TAG, "setMoveAlarm1", e);
                log.error(TAG + " setMoveAlarm:1", e);
            }
        } else {
            try {
                dateStartTime = parseFormatForDateFormat.parse(etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue());
                dateEndTime = parseFormatForDateFormat.parse(etEndDate.getValueTrim() + " " + etEndDate.getSuffixValue());
                startTime = displayFormat.format(dateStartTime);
                endTime = displayFormat.format(dateEndTime);

            } catch (ParseException e) {
                App.error(TAG, "setMoveAlarm1", e);
                log.error(TAG + " setMoveAlarm:1", e);
            }
        }

        // Stays 0 when either parse failed, so with the switch on unparseable times count as
        // invalid.
        int value = 0;
        if (dateStartTime != null && dateEndTime != null) {
            value = dateStartTime.compareTo(dateEndTime);
        }
        // Order is checked only for an enabled alarm; a disabled one passes with any start and
        // end.
        if (swMoveAlarm.isChecked()) {
            // Equal times are rejected too, e.g. 09:00 to 09:00 gives compareTo 0.
            if (value >= 0) {
                if (isShowAlert) {
                    App.showDialogNotification(activity, getString(R.string.Common_lbl_AlertHeader),
                            getResources().getString(R.string.AS95_MoveAlarm_Validation),
                            getString(R.string.Common_btn_Ok));
                }
                return false;
            }
        }

        if (isShowAlert) {
            // Both are null here only when the 12-hour parse failed and the alarm is off.
            if (startTime == null || endTime == null) {
                return false;
            }
            try {
                // Re-parses the HH:mm text so it can be split into the separate hour and minute
                // strings the task needs.
                Date dateStartTime12 = displayFormat.parse(startTime);

                Date dateEndTime12 = displayFormat.parse(endTime);

                startHourstr = simpleDateFormatHH.format(dateStartTime12);
                endHourstr = simpleDateFormatHH.format(dateEndTime12);

                startMinstr = simpleDateFormat_mm.format(dateStartTime12);
                endMinutestr = simpleDateFormat_mm.format(dateEndTime12);

            } catch (ParseException e) {
                App.error(TAG, "setMoveAlarm", e);
                log.error(TAG + " setMoveAlarm:2", e);
                return false;
            }

            // The earlier parse succeeded here, so the hour and minute strings hold the new
            // values.
            as95_setMoveAlarm = new AS95_setMoveAlarm(targetSteps, Integer.parseInt(startHourstr),
                    Integer.parseInt(startMinstr)
                    , Integer.parseInt(endHourstr), Integer.parseInt(endMinutestr), swMoveAlarm.isChecked(), remindMinute);
            // The task only builds the Intent; the service is started in its onPostExecute on the
            // main thread.
            as95_setMoveAlarm.execute();
        }

        return true;
    }

    @Override
    public boolean onBackPressed() {
        // While the watch is connected, leaving the screen first sends the settings with fixed
        // values of 40 target steps and 60 reminder minutes. The actual navigation happens later,
        // when the set-confirmation broadcast reaches mGattUpdateReceiver: the flag is set once
        // the settings are sent, so the receiver's own back step returns true at once.
        if (isBackPress) {
            // Second pass, reached through the set confirmation once sending has happened.
            return true;
        } else if (ScannerService.AnalogWatchConnected) {
            targetSteps = 40;
            status = true;
            remindMinute = 60;
            // Stays false when validation fails and the dialog is shown, so the next back press
            // tries again.
            isBackPress = setMoveAlarm(true);
            return false;
        } else {
            // Without a connected watch nothing is sent and the base class handles navigation.
            super.onBackPressed();
        }

        return true;
    }

    @Override
    public void onResume() {
        // The receiver is registered on each resume and removed on each pause, so register and
        // unregister calls stay paired.
        super.onResume();

        //Register receiver
        BroadcastRegister();
    }

    @Override
    public void onPause() {
        activity.unregisterReceiver(mGattUpdateReceiver);
        super.onPause();
    }

    private void BroadcastRegister() {
        // From API 33 a receiver flag can be passed, and RECEIVER_NOT_EXPORTED limits the receiver
        // to broadcasts not sent from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void onDestroyView() {
        // Hands both tasks to destroyAsync when the view goes, before the base class tears it
        // down.
        destroyAsync(as95_setMoveAlarm, as95_getMoveAlarm);
        super.onDestroyView();
    }

    /**
     * Values are copied at construction, so later changes to the fragment's fields do not affect a
     * task already built.
     */
    private class AS95_setMoveAlarm extends AsyncTask<Void, Void, Void> {
        int targetSteps;
        boolean status;
        int startHour;
        int startMinute;
        int endHour;
        int endMinute;
        int remindMinute;
        Intent WatchService;

        public AS95_setMoveAlarm(int targetSteps, int startHour, int startMinute, int endHour, int endMinute, boolean status, int remindMinute) {
            this.targetSteps = targetSteps;
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;
            this.status = status;
            this.remindMinute = remindMinute;
        }

        @Override
        protected void onPreExecute() {
            // Reset so that onPostExecute starts the service only when doInBackground built the
            // Intent.
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each setting travels as its own extra under an AS95_setMoveAlarm key, with a boolean
            // flag marking the request type.
            WatchService = new Intent(activity, ScannerService.class);
            WatchService.putExtra("AS95_setMoveAlarm", true);
            WatchService.putExtra("AS95_setMoveAlarm_TargetSteps", targetSteps);
            WatchService.putExtra("AS95_setMoveAlarm_StartHour", startHour);
            WatchService.putExtra("AS95_setMoveAlarm_StartMinute", startMinute);
            WatchService.putExtra("AS95_setMoveAlarm_EndHour", endHour);
            WatchService.putExtra("AS95_setMoveAlarm_EndMinute", endMinute);
            WatchService.putExtra("AS95_setMoveAlarm_Status", status);
            WatchService.putExtra("AS95_setMoveAlarm_RemindMinute", remindMinute);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }
        }
    }

    /**
     * Asks the service for the stored move alarm with a single flag extra; the reply arrives as a
     * broadcast.
     */
    private class AS95_getMoveAlarm extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, ScannerService.class);
            WatchService.putExtra("AS95_getMoveAlarm", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            App.debug(TAG, "onReceive : " + action);
            // Set confirmation: setAlarm1 must read the fields before the screen is left, then the
            // progress dialog is dismissed and back navigation proceeds.
            if ("com.dalnenor.bleapi.ScannerService.as95_setMovealarm".equals(action)) {
                setAlarm1();
                if (progressBar != null) {
                    dismiss(TAG, progressBar);
                }
                activity.onBackPressed();

            } else if ("com.dalnenor.bleapi.ScannerService.as95_get_move_alarm_data".equals(action)) {
                // The device values arrive as string extras; a missing or non-numeric one makes
                // Integer.parseInt throw NumberFormatException.
                int startHour = Integer.parseInt(intent.getStringExtra("moveAlarm_startHour"));
                int startMinute = Integer.parseInt(intent.getStringExtra("moveAlarm_startMinute"));
                // Keeps the device's start minute so later end picks reuse it.
                startMinuteValue = startMinute;
                int endHour = Integer.parseInt(intent.getStringExtra("moveAlarm_endHour"));
                int endMinute = Integer.parseInt(intent.getStringExtra("moveAlarm_endMinute"));
                boolean status = intent.getBooleanExtra("moveAlarm_status", false);

                if (Constants.TIME_FORMAT.equals("24-hours")) {
                    mHr = "" + startHour;
                    mMin = "" + startMinute;

                    // Pads single-digit values, e.g. 7 becomes "07"; values already two digits
                    // long are kept.
                    if (mHr.length() != 2) {
                        mHr = "0" + mHr;
                    }

                    if (mMin.length() != 2) {
                        mMin = "0" + mMin;
                    }
                    etStartDate.setTextWithSuffix(mHr + ":" + mMin + " "
                            , getResources().getString(R.string.Common_lbl_SleepUnit));
                    startMinuteTemp = mMin;
                    startHourTemp = mHr;

                    mHr = "" + endHour;
                    mMin = "" + endMinute;
                    if (mHr.length() != 2) {
                        mHr = "0" + mHr;
                    }

                    if (mMin.length() != 2) {
                        mMin = "0" + mMin;
                    }
                    // The end is shown with the start's minute, so the device's end minute is
                    // padded but not displayed; e.g. 9:15 to 17:40 shows 09:15 and 17:15.
                    etEndDate.setTextWithSuffix(mHr + ":" + startMinuteTemp + " "
                            , getResources().getString(R.string.Common_lbl_SleepUnit));
                    swMoveAlarm.setChecked(status);
                } else {
                    mMeridian = "";
                    // Converts a 24-hour hour to 12-hour form: 13 becomes 1 PM, 0 becomes 12 AM,
                    // 12 stays as PM and 1 to 11 stay as AM, using the entries of meridianFormat.
                    if (startHour > 12) {
                        startHour = startHour - 12;
                        mMeridian = meridianFormat[1];
                    } else if (startHour == 0) {
                        startHour = startHour + 12;
                        mMeridian = meridianFormat[0];
                    } else if (startHour == 12) {
                        mMeridian = meridianFormat[1];
                    } else {
                        mMeridian = meridianFormat[0];
                    }

                    mHr = "" + startHour;
                    mMin = "" + startMinute;

                    if (mHr.length() != 2) {
                        mHr = "0" + mHr;
                    }

                    if (mMin.length() != 2) {
                        mMin = "0" + mMin;
                    }

                    etStartDate.setTextWithSuffix(mHr + ":" + mMin + " "
                            , mMeridian);

                    startMinuteTemp = mMin;

                    if (mMeridian.equals("PM")) {
                        startHourTemp = String.valueOf(startHour + 12);
                    } else if (mMeridian.equals("AM") && startHour == 12) {
                        startHourTemp = "00";
                    } else {
                        startHourTemp = mHr;
                    }

                    if (endHour > 12) {
                        endHour = endHour - 12;
                        mMeridian = meridianFormat[1];
                    } else if (endHour == 0) {
                        endHour = endHour + 12;
                        mMeridian = meridianFormat[0];
                    } else if (endHour == 12) {
                        mMeridian = meridianFormat[1];
                    } else {
                        mMeridian = meridianFormat[0];
                    }

                    mHr = "" + endHour;
                    mMin = "" + endMinute;

                    if (mHr.length() != 2) {
                        mHr = "0" + mHr;
                    }

                    if (mMin.length() != 2) {
                        mMin = "0" + mMin;
                    }

                    // Again the end uses the start's minute; unlike the start field, no trailing
                    // space is added before the suffix.
                    etEndDate.setTextWithSuffix(mHr + ":" + startMinuteTemp, mMeridian);

                    swMoveAlarm.setChecked(status);
                }
                addLogWhenStartEndTimeChange("mGattUpdateReceiver - AS95_REQUEST_FOR_GET_MOVE_ALARM_DATA");
            } else if ("com.dalnenor.bleapi.ScannerService.as95_connection_status".equals(action)) {
                // Connection changes are ignored during a resync.
                if (Constants.isResyncInvoked) {
                    return;
                }

                // Connected: the same fixed values as a back press are sent, but isBackPress is
                // set before validation rather than after it.
                if (intent.getBooleanExtra("Connection_Status", false)) {
                    isBackPress = true;
                    targetSteps = 40;
                    status = true;
                    remindMinute = 60;
                    Date dateStartTime = null, dateEndTime = null;
                    String startTime = null, endTime = null;

                    if (Constants.TIME_FORMAT.equals("24-hours")) {
                        startTime = etStartDate.getText().toString().trim();
                        endTime = etEndDate.getText().toString().trim();

                        try {
                            dateStartTime = displayFormat.parse(startTime);
                            dateEndTime = displayFormat.parse(endTime);

                        } catch (ParseException e) {
                            App.error(TAG, "BroadcastReceiver:1", e);
                            log.error("BroadcastReceiver:1", e);
                        }
                    } else {
                        try {
                            // This path parses with parseFormat, which uses the locale's own AM/PM
                            // symbols rather than those from getAmPmStrings.
                            dateStartTime = parseFormat.parse(etStartDate.getValueTrim()
                                    + " " + etStartDate.getSuffixValue());
                            dateEndTime = parseFormat.parse(etEndDate.getValueTrim()
                                    + " " + etEndDate.getSuffixValue());
                            startTime = displayFormat.format(dateStartTime);
                            endTime = displayFormat.format(dateEndTime);
                        } catch (ParseException e) {
                            App.error(TAG, "BroadcastReceiver:2", e);
                            log.error("BroadcastReceiver:2 ", e);
                        }
                    }

                    // A failed parse counts as 1, which leads to the validation dialog. Here equal
                    // start and end times pass, and the switch state is not checked.
                    int value = (dateStartTime == null || dateEndTime == null) ? 1 : dateStartTime.compareTo(dateEndTime);
                    if (value <= 0) {

                        try {
                            Date dateStartTime12 = displayFormat.parse(startTime);

                            Date dateEndTime12 = displayFormat.parse(endTime);

                            startHourstr = simpleDateFormatHH.format(dateStartTime12);
                            endHourstr = simpleDateFormatHH.format(dateEndTime12);

                            startMinstr = simpleDateFormat_mm.format(dateStartTime12);
                            endMinutestr = simpleDateFormat_mm.format(dateEndTime12);

                        } catch (ParseException e) {
                            // A parse failure is only printed, and the four strings keep the
                            // values they held before.
                            e.printStackTrace();
                        }

                        as95_setMoveAlarm = new AS95_setMoveAlarm(targetSteps, Integer.parseInt(startHourstr),
                                Integer.parseInt(startMinstr)
                                , Integer.parseInt(endHourstr), Integer.parseInt(endMinutestr), swMoveAlarm.isChecked(), remindMinute);
                        as95_setMoveAlarm.execute();
                    } else {


                        App.showDialogNotification(activity, getString(R.string.Common_lbl_AlertHeader),
                                getResources().getString(R.string.AS95_MoveAlarm_Validation),
                                getString(R.string.Common_btn_Ok));
                    }
                } else {
                    // Disconnected: sets the inherited removeFrgWithBackPressedCount to 1 before
                    // going back.
                    removeFrgWithBackPressedCount = 1;
                    activity.onBackPressed();
                }
            }
        }
    };

    /**
     * Builds a MoveAlarm from the fields as today's date at the chosen times, plus the switch
     * state, remindMinute and targetSteps. It stores the result only when the current device is an
     * AS95, and persists it only when a stored record already exists.
     */
    public void setAlarm1() {
        String startDate = null, endDate = null;
        MoveAlarm moveAlarm = new MoveAlarm();
        Date startTime = null, endTime = null;

        if (Constants.TIME_FORMAT.equals("24-hours")) {
            startDate = etStartDate.getText().toString().trim();
            endDate = etEndDate.getText().toString().trim();
        } else {
            try {
                // Unlike the other 12-hour paths, this joins the raw field text, not getValueTrim,
                // with the suffix.
                startTime = parseFormat.parse(etStartDate.getText().toString().trim()
                        + " " + etStartDate.getSuffixValue());
                endTime = parseFormat.parse(etEndDate.getText().toString().trim()
                        + " " + etEndDate.getSuffixValue());
                startDate = displayFormat.format(startTime);
                endDate = displayFormat.format(endTime);

            } catch (ParseException e) {
                App.error(TAG, "setAlarm1:1", e);
                log.error("setAlarm1:1", e);
            }
        }

        // Formatting today as yyyy-MM-dd and parsing it back gives midnight of today's date.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = sdf.format(cal.getTime());
        startTime = null;
        endTime = null;
        try {
            // Both times land on today's date, e.g. 09:15 becomes today at 09:15:00.
            startTime = setTimeInDate(sdf.parse(todayStr), dateFromString(startDate));
            endTime = setTimeInDate(sdf.parse(todayStr), dateFromString(endDate));
        } catch (ParseException e) {
            App.error(TAG, "setAlarm1:2", e);
            log.error("setAlarm1:2", e);
        }

        // With false the time is kept, giving today's date followed by the time, e.g. 09:15:00.
        moveAlarm.setStartDate(stringFromDate(startTime, false));
        moveAlarm.setEndDate(stringFromDate(endTime, false));
        moveAlarm.setStatus(swMoveAlarm.isChecked());
        moveAlarm.setActivityPeriodRemindMinutes(remindMinute);
        moveAlarm.setActivityPeriodTargetSteps(targetSteps);
        if (Constants.currentActivityDeviceId == Enumeration.Device.AS95.getValue()) {
            Constants.currentUserAsDeviceSettingsForAS95.setMoveAlarm(moveAlarm);
            // isAS95Alarm is set to true around each settings lookup and update and set back to
            // false after each.
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID
                    , Enumeration.Device.AS95.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();

            // An update runs only when a record for this user and device already exists; a
            // successful update reloads the settings into the shared constant.
            if (deviceSettings != null) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                log.debug(TAG + " updateASDeviceSettings from setAlarm1 from AS95_REQUEST_FOR_SET_MOVE_ALARM: ");
                if (settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true) > 0) {
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID
                            , Enumeration.Device.AS95.getValue());
                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                }
            }
        }
    }

    /**
     * Copies hour, minute and second from time onto date, keeping date's day and its milliseconds;
     * e.g. today at 00:00 with 17:30 gives today at 17:30:00.
     */
    public Date setTimeInDate(Date date, Date time) {
        Calendar calSource = Calendar.getInstance();
        calSource.setTime(time);
        Calendar calTarget = Calendar.getInstance();
        calTarget.setTime(date);
        calTarget.set(Calendar.HOUR_OF_DAY, calSource.get(Calendar.HOUR_OF_DAY));
        calTarget.set(Calendar.MINUTE, calSource.get(Calendar.MINUTE));
        calTarget.set(Calendar.SECOND, calSource.get(Calendar.SECOND));
        return calTarget.getTime();
    }

    /**
     * When zeroSeconds is true the hour and minute are zeroed as well as the second, giving
     * midnight. Any exception, including a null date, is logged and yields an empty string.
     */
    public String stringFromDate(Date date, boolean zeroSeconds)
    {
        String return_date_str = "";
        try
        {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            if(zeroSeconds) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
            }
            date = c.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return_date_str = dateFormat.format(date);
        }
        catch (Exception ex)
        {
            App.error(TAG, "stringFromDate", ex);
            log.error("stringFromDate", ex);
        }
        return return_date_str;
    }

    /**
     * Parses HH:mm with the shared displayFormat; only the hour and minute of the result matter,
     * since callers copy them onto another date. Text not in that form throws ParseException.
     */
    public Date dateFromString(String date) throws ParseException {
        Date return_date = null;
        SimpleDateFormat dateFormat = displayFormat;
        return_date = dateFormat.parse(date);

        return return_date;
    }
}
