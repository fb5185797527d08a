/*
 * Lets the user view and edit a watch's automatic sleep window: an on/off switch, a start and an
 * end time, and, for watches other than AS99, a reminder a number of minutes before the start. On
 * open, postInitViews either asks the device for its current values over the event bus, when
 * AS99Service reports a connection, or fills the screen from the cached per-watch settings in
 * Constants, falling back to defaults. Times live as display text in the two labels and are split
 * again and again into the shared hour, minute and meridian arrays, which validation, the pickers
 * and the background senders all read. On back press the window is checked to be between 10
 * minutes and 12 hours, then saved to Constants and the settings store and sent: AS87 and AS97
 * through an AsyncTask that starts the watch service with intent extras, AS99 through the
 * activity's BLE helper. A broadcast or bus response then closes the dialog and leaves the screen.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.AutoSleep;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DisconnectDevice;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AutoSleepSettingsResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.SetAutoSleepResponse;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One onClick handles the toolbar back button, both time labels and the reminder minutes label.
 */
public class AS87AutoSleepSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener{

    /**
     * Used as the logger name, the toolbar key, the isCurrentFragment check and the tag for every
     * dialog shown or dismissed here.
     */
    public static final String TAG = "AS87AutoSleepSettingsFragment";

    /**
     * Set by getInstance, then replaced in initVariables by the hosting activity from
     * getActivity().
     */
    private HMBaseViewBindingActivity activity;
    /**
     * Only filled by getInstance; postInitViews and loadData read its "selectedWatch" entry.
     */
    private Bundle bndArgs;
    private final Logger log = LoggerFactory.getLogger(TAG);

    //selected watch, read from the fragment arguments
    private String currentSelectedWatch = "AS87";

    /**
     * Dialog for the sending step (AS87, AS97 and AS99 saves); hideProgressDialog dismisses only
     * this one.
     */
    private ProgressDialog progressDialog;
    /**
     * Opened in initVariables; setAutoSleep raises a per-watch flag in it only while it reads the
     * stored device settings.
     */
    private SharedPreferences sharedPreferencesForAutoSleep=null;
    /**
     * Separate dialog shown while waiting for the device's reply to getAutoSleepSettings;
     * dismissed in onAutoSleepSettingsResponse.
     */
    private ProgressDialog mProgressDialog;
    /**
     * When true, the next onBackPressed returns at once without validating or sending; set after a
     * send is confirmed or the watch disconnects.
     */
    private boolean onBackPressButton = false;

    /**
     * llAutoSleepTime shows only while the main switch is on; the reminder rows are shown and
     * hidden by hideShowLayout and the reminder switch.
     */
    private LinearLayout llAutoSleepTime, llAutoSleepTimeReminder, llAutoSleepTimeReminderMinsBeforeStart;
    private HMSwitchButton switchAutoSleep, switchAutoSleepReminder;
    private HMTextView lblAutoSleepTimeStart, lblAutoSleepTimeEnd, lblAutoSleepTimeReminderMinsBeforeStart,
            tvAutoSleepTimeMinsBeforeStart;
    /**
     * Parse and produce the label text for the 24-hour and 12-hour display modes; both come from
     * the base class.
     */
    private SimpleDateFormat dateFormatAutoSleepStartEnd24Hr, dateFormatAutoSleepStartEndAMPM;
    /**
     * As setTimeFromDevice assigns them, index 0 marks hours before noon and index 1 marks noon
     * and later.
     */
    private String[] meridianFormat;
    /**
     * Cached settings for the selected watch; null selects setDefaultData instead of setData.
     */
    private AutoSleep asAutoSleep;

    /**
     * Kept in fields so onDestroyView can hand them to destroyAsync.
     */
    private AS97_setAutoSleep as97_setAutoSleep;
    private AS87_setAutoSleep as87_setAutoSleep;
    private Dialog alertDialog;
    /**
     * Reminder choices in minutes, 0 to 60 in steps of 5; the picker's value is an index into this
     * array.
     */
    private String[] InactivityTime;
    /**
     * Index 0 holds the start time and index 1 the end time in all four arrays; initVariables
     * resets them to empty, and setHrMinMeridian fills them before anything parses them.
     */
    private String[] hrStartEndTime = {Constants.TIME_FORMAT.equals("24-hours") ? "22" : "10", "06"};
    private String[] minStartEndTime = {"00", "00"};
    private String[] meridianStartEndTime = {"", ""};
    /**
     * Set to 12 by openTimePickerAutoSleep for a noon-or-later label whose hour is not 12, and to
     * 0 otherwise; passed to the time picker.
     */
    private int[] hourDifferenceStartEndTime = {0, 0};

    private SettingsDataHelper settingsDataHelper;

    /**
     * Stores the bundle and the activity directly on fields; bndArgs is only ever assigned here.
     */
    public static AS87AutoSleepSettingsFragment getInstance(HMBaseViewBindingActivity activity,
                                                            Bundle bndArgs, boolean isDeviceScreenAs95) {
        AS87AutoSleepSettingsFragment as87AutoSleepSettingsFragment = new AS87AutoSleepSettingsFragment();
        as87AutoSleepSettingsFragment.bndArgs = bndArgs;
        as87AutoSleepSettingsFragment.activity = activity;
        return as87AutoSleepSettingsFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated with attachToRoot false; the container attaches the view.
        View view = inflater.inflate(R.layout.fragment_as87_auto_sleep_settings, container, false);
        return view;
    }

    @Override
    public void initViews(View view) {
        // Looks up the controls in the inflated layout; the two switches later drive row
        // visibility through hideShowLayout.
        switchAutoSleep = (HMSwitchButton) findViewById(R.id.sbAS87SettingsAutoSleepMode);
        switchAutoSleepReminder = (HMSwitchButton) findViewById(R.id.sbAS87SettingsAutoSleepReminder);
        llAutoSleepTime = (LinearLayout)findViewById(R.id.llAutoSleepTime);
        llAutoSleepTimeReminder = (LinearLayout)findViewById(R.id.llAutoSleepTimeReminder);
        llAutoSleepTimeReminderMinsBeforeStart = (LinearLayout)findViewById(R.id.llAutoSleepTimeReminderMinsBeforeStart);
        lblAutoSleepTimeStart = (HMTextView)findViewById(R.id.tvAS87AutoSleepStartTime);
        lblAutoSleepTimeEnd = (HMTextView)findViewById(R.id.tvAS87AutoSleepEndTime);
        lblAutoSleepTimeReminderMinsBeforeStart = (HMTextView)findViewById(R.id.tvAutoSleepTimeReminderMinsBeforeStart);
        tvAutoSleepTimeMinsBeforeStart = (HMTextView)findViewById(R.id.tvAutoSleepTimeMinsBeforeStart);
    }

    @Override
    public void initVariables() {
        // Replaces whatever getInstance stored with the current host activity.
        activity = (HMBaseViewBindingActivity) getActivity();
        // Mode 0 is the private mode of SharedPreferences.
        sharedPreferencesForAutoSleep=activity.getSharedPreferences("isDeviceAS95",0);
        settingsDataHelper = new SettingsDataHelper(activity);
        dateFormatAutoSleepStartEnd24Hr = getTimeFormatWithoutMeridian();
        dateFormatAutoSleepStartEndAMPM = getTimeFormatWithMeridian();
        meridianFormat = getAmPmStrings();
        // Every value is a multiple of 5, so only a reminder of 0 to 60 in steps of 5 is
        // preselected correctly by the picker.
        InactivityTime = new String[]{"0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60"};
        // Empty until setHrMinMeridian runs on the labels; validate and the pickers parse these
        // strings, so the labels must be set and split first.
        hrStartEndTime = new String[]{"", ""};
        minStartEndTime = new String[]{"", ""};
        meridianStartEndTime = new String[]{"", ""};
        hourDifferenceStartEndTime = new int[]{0, 0};
        // Created up front so setHandlerDialog can reuse it.
        mProgressDialog = new ProgressDialog(activity);
    }

    @Override
    public void postInitViews() {
        if (bndArgs != null) {
            // A bundle without the key sets the field to null.
            currentSelectedWatch = bndArgs.getString("selectedWatch");
        }
        //Set Current Watch Name in the title text of Activigraphy Header
        activity.ToolbarBottomMenuControl(activity, AS87AutoSleepSettingsFragment.TAG,
                 getResources().getString("AS99".equalsIgnoreCase(currentSelectedWatch)
                         ? R.string.Settings_AS99_Automatic_sleep
                             :"AS97".equalsIgnoreCase(currentSelectedWatch)
                         ? R.string.Settings_Device_AS97 : R.string.Settings_Device_AS87),
                false, false, false,
                true, false, true, true,
                 getResources().getString(R.string.Common_btn_Back), false, false, "");

        // The device read runs whenever AS99Service reports a connection, whatever watch is
        // selected; otherwise the cached settings fill the screen.
        if (AS99Service.isConnected){
            getAutoSleepDataFromDevice();
        }else {
            postInitVariable();
        }

    }

    private void postInitVariable() {
        // AS87 and AS97 have their own cached settings; any other name falls through to the AS99
        // settings.
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            asAutoSleep = Constants.currentUserAsDeviceSettingsForAS87.getAutoSleep();
        }else {
            asAutoSleep = "AS97".equalsIgnoreCase(currentSelectedWatch)
                    ? Constants.currentUserAsDeviceSettingsForAS97.getAutoSleep()
                    : Constants.currentUserAsDeviceSettingsForAS99.getAutoSleep();
        }
        // A watch with no stored auto sleep block gets switches off, 22:00 to 06:00, and a
        // 15-minute reminder.
        if (asAutoSleep != null)
            setData();
        else
            setDefaultData();

        // Splits the label text just set into the shared arrays so the pickers and validation
        // start from what is displayed.
        setHrMinMeridian(lblAutoSleepTimeStart.getText().toString(),0);
        setHrMinMeridian(lblAutoSleepTimeEnd.getText().toString(),1);
        // Must run after the switches are set, since row visibility follows their checked state.
        hideShowLayout();
    }

    private void getAutoSleepDataFromDevice() {
        // Registers this fragment for bus events before the request, so the reply reaches
        // onAutoSleepSettingsResponse; the non-cancelable dialog stays until that reply arrives.
        if (activity.bleForActivity!=null){
            activity.bleForActivity.initRegisterForNotifications(this);
            activity.bleForActivity.getAutoSleepSettings();
            setHandlerDialog();
        }
    }

    /**
     * Bus handler for the device's reply; its work is posted to the UI thread because it changes
     * views and dialogs.
     */
    @Subscribe
    public void onAutoSleepSettingsResponse(AutoSleepSettingsResponse autoSleepSettingsResponse) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                byte[] autoSleepData = autoSleepSettingsResponse.getAutoSleepData();
                // A reply without data only closes the dialog and leaves the controls as they
                // were.
                if (autoSleepData != null){
                    parseAutoSleepData(autoSleepData);
                }
            }
        });
    }

    /**
     * Reads fixed offsets from the reply as documented below. For example, bytes 22, 0, 6, 30, 127
     * at offsets 5 to 9 give start 22:00, end 06:30 and the switch on; any other status byte turns
     * the switch off.
     */
    private void parseAutoSleepData(byte[] data) {
        /*offset 	Description
                5 		Autosleep Start Hour
                6 		Autosleep Start Minute
                7 		Autosleep End Hour
                8 		Autosleep End Minute
                9 		Autosleep status (127 = activated) */

        int startHour = data[5];
        int startMinute = data[6];
        int endHour = data[7];
        int endMinute = data[8];
        // Only the exact value 127 counts as activated.
        boolean isEnabled= data[9]==127 ? true : false;

        // Fills the auto sleep controls from the values read from the device.
        setDeviceValueForMoveAlarm(startHour,startMinute,endHour,endMinute,isEnabled);

    }
    private void setDeviceValueForMoveAlarm(int startHour, int startMinute, int endHour,
                                            int endMinute, boolean  isEnabled) {
        // Start and end go through the same conversion so both labels use the current 24-hour or
        // 12-hour display.
        setTimeFromDevice(lblAutoSleepTimeStart,startHour,startMinute,0);
        switchAutoSleep.setChecked(isEnabled);
        setTimeFromDevice(lblAutoSleepTimeEnd,endHour,endMinute,1);
        // Splits the new label text back into the arrays so they match what is shown.
        setHrMinMeridian(lblAutoSleepTimeStart.getText().toString(), 0);
        setHrMinMeridian(lblAutoSleepTimeEnd.getText().toString(), 1);
        log.debug(TAG + " setDeviceValueForMoveAlarm set startTime : " + lblAutoSleepTimeStart.getText().toString()
        +", endTime : "+lblAutoSleepTimeEnd.getText().toString());

        // The reminder minutes are not in the reply, so the label shows the global value in
        // Constants.
        tvAutoSleepTimeMinsBeforeStart.setText(Constants.RemindMinuteForAutoSleep+" "+getString(R.string.Common_lbl_Min));
        hideShowLayout();
    }
    /**
     * Turns a 24-hour hour and minute into label text and into the arrays at the given position.
     * In 12-hour mode, 22:05 becomes "10:05 " + meridianFormat[1], 0:30 becomes "12:30 " +
     * meridianFormat[0], 12:00 keeps 12 with meridianFormat[1], and 7:15 becomes "07:15 " +
     * meridianFormat[0]. In 24-hour mode, 22:05 becomes "22:05 " with an empty meridian.
     */
    private void setTimeFromDevice(HMTextView txtForTime,int hour,int min, int position) {
        try {
            hrStartEndTime[position] = String.valueOf(hour);
            minStartEndTime[position] = String.valueOf(min);
            // Pads one-digit values to two digits, e.g. 6 becomes "06".
            if (hrStartEndTime[position].length() != 2)
                hrStartEndTime[position] = "0" + hrStartEndTime[position];
            if (minStartEndTime[position].length() != 2)
                minStartEndTime[position] = "0" + minStartEndTime[position];
            // Cleared first so the 24-hour path leaves no meridian from an earlier value.
            meridianStartEndTime[position] = "";

            if (!Constants.TIME_FORMAT.equals("24-hours")) {
                if (hour > 12) {
                    hour -= 12;
                    meridianStartEndTime[position] = meridianFormat[1];
                } else if (hour == 00) {
                    hour += 12;
                    meridianStartEndTime[position] = meridianFormat[0];
                } else if (hour == 12) {
                    meridianStartEndTime[position] = meridianFormat[1];
                } else {
                    meridianStartEndTime[position] = meridianFormat[0];
                }
                // The arrays are rebuilt from the converted 12-hour value, so in this mode they
                // hold the displayed hour, not the 24-hour one.
                hrStartEndTime[position] = String.valueOf(hour);
                minStartEndTime[position] = String.valueOf(min);
                if (hrStartEndTime[position].length() != 2)
                    hrStartEndTime[position] = "0" + hrStartEndTime[position];
                if (minStartEndTime[position].length() != 2)
                    minStartEndTime[position] = "0" + minStartEndTime[position];
            }
            // The space after the minutes is always written, even with an empty meridian, because
            // setHrMinMeridian finds the minutes' end by that space.
            txtForTime.setText(hrStartEndTime[position] + ":" + minStartEndTime[position] + " " + meridianStartEndTime[position]);
        } catch (Exception e) {
            // A failure is logged and the label keeps its previous text.
            log.error(e.getMessage());
            App.error(e.getMessage());
        }
    }

    /**
     * Reuses the dialog from initVariables; it is not cancelable, so it stays until the bus reply
     * dismisses it.
     */
    private void setHandlerDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
        }
        mProgressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
        mProgressDialog.setCancelable(false);
        show(TAG,mProgressDialog);
    }

    private void setData() {

        // Reminder switch state is copied even for AS99, whose reminder rows are hidden.
        switchAutoSleep.setChecked(asAutoSleep.isAutoSleepStatus());
        switchAutoSleepReminder.setChecked(asAutoSleep.isAutoSleepRemindStatus());

        // With no stored start, the label gets 22:00 in 24-hour mode or "10:00 " +
        // meridianFormat[1] in 12-hour mode.
        if (TextUtils.isEmpty(asAutoSleep.getStartDate())){
            log.debug(TAG+"_setData : getStartDate from data is null or empty so we can default time");
            lblAutoSleepTimeStart.setText(Constants.TIME_FORMAT.equals("24-hours") ? "22:00 " : "10:00 " + meridianFormat[1]);
        }else
            lblAutoSleepTimeStart.setText(getAutoSleepTimeFromDate(Constants.TIME_FORMAT,asAutoSleep.getStartDate()));

        if (TextUtils.isEmpty(asAutoSleep.getEndDate())){
            log.debug(TAG+"_setData : getEndDate from data is null or empty so we can default time");
            // With no stored end, the label gets 06:00, with meridianFormat[0] in 12-hour mode.
            lblAutoSleepTimeEnd.setText(!Constants.TIME_FORMAT.equals("24-hours") ? ("06:00 " + meridianFormat[0]) : "06:00 ");
        }else
            lblAutoSleepTimeEnd.setText(getAutoSleepTimeFromDate(Constants.TIME_FORMAT,asAutoSleep.getEndDate()));

        // The reminder minutes are held globally in Constants; the picker, the minutes label and
        // setAutoSleep all read them from there.
        Constants.RemindMinuteForAutoSleep = asAutoSleep.getAutoSleepRemindMinutes();

    }

    private void setDefaultData() {

        switchAutoSleep.setChecked(false);
        switchAutoSleepReminder.setChecked(false);

        lblAutoSleepTimeStart.setText(Constants.TIME_FORMAT.equals("24-hours") ? "22:00 " : "10:00 " + meridianFormat[1]);
        lblAutoSleepTimeEnd.setText(!Constants.TIME_FORMAT.equals("24-hours") ? ("06:00 " + meridianFormat[0]) : "06:00 ");

        // 15 is one of the InactivityTime entries, so the reminder picker preselects it.
        Constants.RemindMinuteForAutoSleep = 15;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivToolbarBack:
                // Cleared so the back press goes through validation and sending.
                onBackPressButton = false;
                // Only acts when this fragment is the one on top.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            // Position 1 is the end time and position 0 the start time in the shared arrays.
            case R.id.tvAS87AutoSleepEndTime:
                openTimePickerAutoSleep(lblAutoSleepTimeEnd, 1);
                break;
            case R.id.tvAS87AutoSleepStartTime:
                openTimePickerAutoSleep(lblAutoSleepTimeStart, 0);
                break;
            case R.id.tvAutoSleepTimeMinsBeforeStart:
                openTimePickerAutoSleepReminder();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {

        if (onBackPressButton) {

            return true;
        } else {
            // With the main switch off, validate always passes, so the off state is saved and sent
            // without checking the times.
            if (validate(switchAutoSleep.isChecked(), Constants.TIME_FORMAT, lblAutoSleepTimeStart.getText().toString(), lblAutoSleepTimeEnd.getText().toString())) {
                // Saving happens inside setAutoSleep, so nothing is stored or sent unless the
                // selected watch is connected.
                if ((currentSelectedWatch.equalsIgnoreCase("AS87") && AS87Service.AnalogWatchConnected)
                        || (currentSelectedWatch.equalsIgnoreCase("AS97") && AS97Service.AnalogWatchConnected)
                        || ("AS99".equalsIgnoreCase(currentSelectedWatch) && AS99Service.isConnected)) {
                    setAutoSleep();
                }
            } else {
                // An out-of-range window only shows a message; it is not saved or sent.
                Toast.makeText(activity, R.string.autoSleep_errorMessage_maximumMinimum, Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }


    @Override
    public void onDestroyView() {
        // Either task reference may still be null if no send was started.
        destroyAsync(as97_setAutoSleep, as87_setAutoSleep);

        super.onDestroyView();
    }

    //minimum 10 minutes, maximum 12 hours
    private boolean validate(boolean asAutoSleepStatus, String format, String SETime1, String SETime2) {
        if (asAutoSleepStatus) {
            // Refreshes the arrays from the label text given, so they match what is displayed.
            setHrMinMeridian(SETime1, 0);
            setHrMinMeridian(SETime2, 1);

            Calendar startCalendar, endCalendar;
            // Seconds and milliseconds are cleared so the difference is a whole number of minutes.
            startCalendar = Calendar.getInstance(Locale.getDefault());
            startCalendar.setTimeInMillis(System.currentTimeMillis());
            startCalendar.clear(Calendar.SECOND);
            startCalendar.clear(Calendar.MILLISECOND);
            endCalendar = Calendar.getInstance(Locale.getDefault());
            endCalendar.setTimeInMillis((startCalendar.getTimeInMillis()));
            endCalendar.clear(Calendar.SECOND);
            endCalendar.clear(Calendar.MILLISECOND);

            int[] selectedStartHr = new int[2];
            int[] selectedStartMin = new int[2];
            selectedStartHr[0] = Integer.parseInt(hrStartEndTime[0]);
            selectedStartHr[1] = Integer.parseInt(hrStartEndTime[1]);
            if (!format.equals("24-hours")) {
                // 12-hour to 24-hour conversion: with meridianFormat[1], 12 stays 12 and other
                // hours add 12 (10 becomes 22); with meridianFormat[0], 12 becomes 0 (12:15
                // becomes 0:15) and other hours stay the same.
                selectedStartHr[0] = meridianStartEndTime[0].equals(meridianFormat[1]) ? (selectedStartHr[0] == 12 ? selectedStartHr[0] : (selectedStartHr[0] + 12)) : (selectedStartHr[0] == 12 ? 0 : selectedStartHr[0]);
                selectedStartHr[1] = meridianStartEndTime[1].equals(meridianFormat[1]) ? (selectedStartHr[1] == 12 ? selectedStartHr[1] : (selectedStartHr[1] + 12)) : (selectedStartHr[1] == 12 ? 0 : selectedStartHr[1]);
            }
            selectedStartMin[0] = Integer.parseInt(minStartEndTime[0]);
            selectedStartMin[1] = Integer.parseInt(minStartEndTime[1]);
            // Morning start (hours 0 to 11): the end moves to the next day only when the end hour
            // is 0 and the start hour is not. Example: start 02:00, end 06:00 stays on the same
            // day, a 4-hour gap, which is valid; start 01:00, end 00:30 becomes the next day, 23.5
            // hours, which is invalid.
            if (selectedStartHr[0] <= 11 && selectedStartMin[0] <= 59) {
                startCalendar.set(Calendar.HOUR_OF_DAY, selectedStartHr[0]);
                startCalendar.set(Calendar.MINUTE, selectedStartMin[0]);
                if (selectedStartHr[1] == 0 && selectedStartHr[0] != 0)
                    endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH) + 1);
                endCalendar.set(Calendar.HOUR_OF_DAY, selectedStartHr[1]);
                endCalendar.set(Calendar.MINUTE, selectedStartMin[1]);
            } else if (selectedStartHr[0] >= 12 && selectedStartMin[0] >= 0) {
                startCalendar.set(Calendar.HOUR_OF_DAY, selectedStartHr[0]);
                startCalendar.set(Calendar.MINUTE, selectedStartMin[0]);
                if (selectedStartHr[1] <= 12 && (selectedStartHr[0] != 12 || (selectedStartHr[0] == 12 && selectedStartHr[1] == 0)))
                    endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH) + 1);
                endCalendar.set(Calendar.HOUR_OF_DAY, selectedStartHr[1]);
                endCalendar.set(Calendar.MINUTE, selectedStartMin[1]);
            } else {
                // Reached only for a morning start whose minute exceeds 59.
                return false;
            }

            // A negative difference (end before start on the same day) fails the first check
            // below.
            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            // 600,000 ms is 10 minutes and 43,200,000 ms is 12 hours; both limits are inclusive.
            if (diff < (600000))
                return false;
            if (diff > (43200000))
                return false;
        }
        return true;
    }

    //Saves the auto sleep settings and sends them to the selected watch
    public void setAutoSleep(){

        // Builds a new settings object from the controls; the label times become "yyyy-MM-dd
        // HH:mm:ss" text through getDateFromAutoSleepTime, which gives null when parsing fails.
        AutoSleep asAutoSleep = new AutoSleep();
        asAutoSleep.setAutoSleepStatus(switchAutoSleep.isChecked());
        asAutoSleep.setStartDate(getDateFromAutoSleepTime(Constants.TIME_FORMAT, lblAutoSleepTimeStart.getText().toString()));
        asAutoSleep.setEndDate(getDateFromAutoSleepTime(Constants.TIME_FORMAT, lblAutoSleepTimeEnd.getText().toString()));
        asAutoSleep.setAutoSleepRemindStatus(switchAutoSleepReminder.isChecked());
        asAutoSleep.setAutoSleepRemindMinutes(Constants.RemindMinuteForAutoSleep);

        // A failed conversion only resets the label to the default start; the object keeps the
        // empty value.
        if (TextUtils.isEmpty(asAutoSleep.getStartDate())){
            log.debug(TAG+"_setAutoSleep : getStartDate from data is null or empty so we can default time");
            lblAutoSleepTimeStart.setText(Constants.TIME_FORMAT.equals("24-hours") ? "22:00 " : "10:00 " + meridianFormat[1]);
        }

        if (TextUtils.isEmpty(asAutoSleep.getEndDate())){
            log.debug(TAG+"_setAutoSleep : getEndDate from data is null or empty so we can default time");
            lblAutoSleepTimeEnd.setText(!Constants.TIME_FORMAT.equals("24-hours") ? ("06:00 " + meridianFormat[0]) : "06:00 ");
        }

        // Each branch stores the object in the watch's Constants entry, updates the stored device
        // record, and then sends.
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            Constants.currentUserAsDeviceSettingsForAS87.setAutoSleep(asAutoSleep);
            // The flag is raised only while getASDeviceSettingsByUserIdAndDeviceId runs and is
            // lowered right after it.
            sharedPreferencesForAutoSleep.edit().putBoolean("isAS87Alarm",true).commit();
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(
                    Constants.USER_ID, Enumeration.Device.AS87.getValue());
            sharedPreferencesForAutoSleep.edit().putBoolean("isAS87Alarm",false).commit();
            // Only a stored record with a MAC address and a source is updated with the new auto
            // sleep block.
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress()) &&
                    deviceSettings.getSource() != null) {
                deviceSettings.setAutoSleep(asAutoSleep);
                settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
            }
            // The task reads its values back from Constants.currentUserAsDeviceSettingsForAS87, so
            // the setAutoSleep call above must come before execute.
            as87_setAutoSleep = new AS87_setAutoSleep();
            as87_setAutoSleep.execute();
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            Constants.currentUserAsDeviceSettingsForAS97.setAutoSleep(asAutoSleep);
            sharedPreferencesForAutoSleep.edit().putBoolean("isAS97Alarm",true).commit();
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(
                    Constants.USER_ID, Enumeration.Device.AS97.getValue());
            sharedPreferencesForAutoSleep.edit().putBoolean("isAS97Alarm",false).commit();
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress()) &&
                    deviceSettings.getSource() != null) {
                deviceSettings.setAutoSleep(asAutoSleep);
                settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
            }
            // As with AS87, the AS97 task reads the settings stored in Constants just above.
            as97_setAutoSleep = new AS97_setAutoSleep();
            as97_setAutoSleep.execute();
        } else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            // Shown before the send; onSetAutoSleepResponse dismisses it when the device answers.
            showProgressDialog(getString(R.string.AS99_lbl_syncronizing));
            Constants.currentUserAsDeviceSettingsForAS99.setAutoSleep(asAutoSleep);
            sharedPreferencesForAutoSleep.edit().putBoolean("isAS99Alarm",true).commit();
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(
                    Constants.USER_ID, Enumeration.Device.AS99.getValue());
            sharedPreferencesForAutoSleep.edit().putBoolean("isAS99Alarm",false).commit();
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress()) &&
                    deviceSettings.getSource() != null) {
                deviceSettings.setAutoSleep(asAutoSleep);
                settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
            }
            if (activity.bleForActivity!=null){
                // AS99 gets the object directly from the BLE helper instead of through an intent;
                // if the helper is null, nothing is sent and the dialog stays open.
                activity.bleForActivity.setAutoSleep(asAutoSleep);
            }
        }

    }

    /**
     * Parses the label text in the current display mode and formats it as "yyyy-MM-dd HH:mm:ss".
     * Only the time fields come from the label, since the parse patterns carry no date; returns
     * null when parsing fails.
     */
    public String getDateFromAutoSleepTime(String format, String SETime) {
        String st = null;

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (format.equals("24-hours")) {
                // Trimming removes the trailing space the 24-hour labels carry, and one space is
                // added back before parsing.
                st = simpleDateFormat.format(dateFormatAutoSleepStartEnd24Hr.parse((SETime.trim() + " ")));
            } else {
                st = simpleDateFormat.format(dateFormatAutoSleepStartEndAMPM.parse((SETime.trim())));
            }
        } catch (ParseException e) {
            log.error(TAG + " getDateFromAutoSleepTime() error : " + e.getMessage());
        }
        return st;
    }

    /**
     * HourDifference is 12 for labels carrying meridianFormat[1] except 12, 0 otherwise. Example: "10:00
     * " + meridianFormat[1] gives Hour "10" and difference 12. "12:30 " + meridianFormat[0] turns
     * Hour into "0" for midnight, with difference 0.
     */
    private void openTimePickerAutoSleep(final HMTextView txtForTime, final int position){

        // Refreshes the arrays from the label before building the picker's arguments, so the
        // picker opens at the displayed time.
        setHrMinMeridian(txtForTime.getText().toString(), position);
        if (meridianStartEndTime[position].equals(meridianFormat[1]) && !hrStartEndTime[position].equals("12"))
            hourDifferenceStartEndTime[position] = 12;
        else if (hrStartEndTime[position].equals("12") && meridianStartEndTime[position].equals(meridianFormat[1]))
            hourDifferenceStartEndTime[position] = 0;
        else if (hrStartEndTime[position].equals("12") && meridianStartEndTime[position].equals(meridianFormat[0])) {
            hourDifferenceStartEndTime[position] = 0;
            hrStartEndTime[position] = (Integer.parseInt(hrStartEndTime[position]) - 12) + "";
        } else
            hourDifferenceStartEndTime[position] = 0;
        // The keys "Hour", "Minute" and "HourDifference" are read by TimePickerFragment.
        Bundle bundle = new Bundle();
        bundle.putString("Hour", hrStartEndTime[position]);
        bundle.putString("Minute", minStartEndTime[position]);
        bundle.putInt("HourDifference", hourDifferenceStartEndTime[position]);
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // The callback's hour is 0 to 23; it is converted for display the same way as in
        // setTimeFromDevice and written to this label and to the arrays at this position.
        timePickerFragment.setOnTimeSetListener(new OnTimeSetListener() {
            @Override
            public void onTimeSet(int hourOfDay, int minute) {
                try {
                    hrStartEndTime[position] = String.valueOf(hourOfDay);
                    minStartEndTime[position] = String.valueOf(minute);
                    if (hrStartEndTime[position].length() != 2)
                        hrStartEndTime[position] = "0" + hrStartEndTime[position];
                    if (minStartEndTime[position].length() != 2)
                        minStartEndTime[position] = "0" + minStartEndTime[position];
                    meridianStartEndTime[position] = "";
                    if (!Constants.TIME_FORMAT.equals("24-hours")) {
                        // In 12-hour mode, e.g. 23:40 becomes "11:40 " + meridianFormat[1], and
                        // 0:10 becomes "12:10 " + meridianFormat[0].
                        if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            meridianStartEndTime[position] = meridianFormat[1];
                        } else if (hourOfDay == 00) {
                            hourOfDay += 12;
                            meridianStartEndTime[position] = meridianFormat[0];
                        } else if (hourOfDay == 12) {
                            meridianStartEndTime[position] = meridianFormat[1];
                        } else {
                            meridianStartEndTime[position] = meridianFormat[0];
                        }
                        hrStartEndTime[position] = String.valueOf(hourOfDay);
                        minStartEndTime[position] = String.valueOf(minute);
                        if (hrStartEndTime[position].length() != 2)
                            hrStartEndTime[position] = "0" + hrStartEndTime[position];
                        if (minStartEndTime[position].length() != 2)
                            minStartEndTime[position] = "0" + minStartEndTime[position];
                    }
                    // Keeps the "hh:mm " + meridian shape that setHrMinMeridian and validate
                    // depend on.
                    txtForTime.setText(hrStartEndTime[position] + ":" + minStartEndTime[position] + " " + meridianStartEndTime[position]);
                } catch (Exception e) {
                    // A failure is logged and the label keeps its old time.
                    log.error(e.getMessage());
                    App.error(e.getMessage());
                }
            }
        });
        timePickerFragment.setArguments(bundle);
        // Shown through the activity's platform fragment manager with an empty tag.
        show(TAG,timePickerFragment,activity.getFragmentManager(),"");

    }

    /**
     * Opens a dialog whose NumberPicker lists InactivityTime, preselects the current reminder
     * minutes, and refreshes the minutes label on Set.
     */
    private void openTimePickerAutoSleepReminder() {
        alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.gender_picker_dialog);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);
        int position = 0;
        NumberPicker npGender = (NumberPicker) alertDialog.findViewById(R.id.gender_picker);
        // Finds the index of the current minutes, e.g. 15 gives index 3; a value not in the list
        // leaves index 0 (0 minutes).
        for (int i = 0; i < InactivityTime.length; i++) {
            if (String.valueOf(Constants.RemindMinuteForAutoSleep).equals(InactivityTime[i])) {
                position = i;
                break;
            }
        }
        npGender.setMaxValue(InactivityTime.length - 1);
        npGender.setMinValue(0);
        // The picker's value is an index 0 to 12, and these strings are what it displays.
        npGender.setDisplayedValues(InactivityTime);
        // Wrapping is off, so scrolling stops at 0 and at 60.
        npGender.setWrapSelectorWheel(false);
        // The listener writes Constants as the wheel turns, so the chosen value is stored before
        // Set or Cancel is pressed.
        npGender.setOnValueChangedListener(remindMinuteChange);
        npGender.setValue(position);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set only refreshes the label from the value the listener already stored.
                tvAutoSleepTimeMinsBeforeStart.setText(Constants.RemindMinuteForAutoSleep + " " + getString(R.string.Common_lbl_Min));
                if (alertDialog.isShowing()) {
                    dismiss(TAG, alertDialog);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog.
                if (alertDialog.isShowing()) {
                    dismiss(TAG, alertDialog);
                }
            }
        });
        show(TAG,alertDialog);
    }

    /**
     * Maps the picker's index to minutes, e.g. index 4 stores 20 in
     * Constants.RemindMinuteForAutoSleep.
     */
    private final NumberPicker.OnValueChangeListener remindMinuteChange = new NumberPicker.OnValueChangeListener() {

        @Override

        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            // Guards against an index beyond the array before parsing.
            if (newVal < InactivityTime.length)
                Constants.RemindMinuteForAutoSleep = Integer.parseInt(InactivityTime[newVal]);
        }
    };

    /**
     * Splits label text "hh:mm meridian" at the first colon and the first space. For example,
     * "10:30 " + meridianFormat[1] gives "10", "30" and meridianFormat[1], while "22:00 " gives
     * "22", "00" and "". The text must contain both a colon and a space; null or empty text leaves
     * the arrays unchanged.
     */
    private void setHrMinMeridian(String SETime, int position) {
        if (SETime != null && !SETime.equals("")) {
            hrStartEndTime[position] = SETime.substring(0, SETime.indexOf(":"));
            minStartEndTime[position] = SETime.substring(SETime.indexOf(":") + 1, SETime.indexOf(" "));
            meridianStartEndTime[position] = SETime.substring(SETime.indexOf(" ") + 1);
        }
    }

    /**
     * Reverse of getDateFromAutoSleepTime: parses "yyyy-MM-dd HH:mm:ss" and formats it for the
     * label. Any exception, including from null input, gives null.
     */
    public String getAutoSleepTimeFromDate(String format, String getdate) {
        String st = null;
        Date date;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (format.equals("24-hours")) {
                date = simpleDateFormat.parse((getdate));
                st = (dateFormatAutoSleepStartEnd24Hr.format(date));
            } else {
                date = simpleDateFormat.parse((getdate));
                st = (dateFormatAutoSleepStartEndAMPM.format(date));
            }
        } catch (Exception e) {
            log.error(TAG + "_getAutoSleepTimeFromDate: timeFormat-" + format + ",getdate-" + getdate + ", parseError-" + e.getMessage());
            st = null;
        }
        return st;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for bus events again on each resume; onPause removes the registration.
        if (activity.bleForActivity != null)
            activity.bleForActivity.initRegisterForNotifications(this);
        // Recreated here in case the fragment resumes without initVariables having run.
        if (settingsDataHelper == null) {
            settingsDataHelper = new SettingsDataHelper(activity);
        }
        // Paired with the unregisterReceiver in onPause.
        BroadcastRegister();
    }


    /**
     * AS87 and AS97 send-completion actions close the sending dialog and leave the screen; a
     * reported disconnect of either watch also leaves the screen.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            App.debug("onReceive : " + action);
            if ("com.dalnenor.bleapi.AS87Service.as87_setAutoSleep".equals(intent.getAction()) ||
                    "com.dalnenor.bleapi.AS97Service.as97_setAutoSleep".equals(intent.getAction())) {
                hideProgressDialog();
                // Set first so the onBackPressed call below returns at once instead of validating
                // and sending again.
                onBackPressButton = true;
                activity.onBackPressed();
            } else if ("com.dalnenor.bleapi.AS97Service.AS97_connection_status".equals(action)) {
                // Leaves only when the broadcast reports no connection and the service's static
                // flag also says the watch is disconnected.
                if (!intent.getBooleanExtra("Connection_Status", false) && !AS97Service.AnalogWatchConnected) {
                    //watch disconnected, leave this screen
                    onBackPressButton = true;
                    // Sets the inherited removeFrgWithBackPressedCount to 2 before going back.
                    removeFrgWithBackPressedCount = 2;
                    activity.onBackPressed();
                }
            } else if ("com.dalnenor.bleapi.AS87Service.AS87_connection_status".equals(action)) {
                if (!intent.getBooleanExtra("Connection_Status", false) && !AS87Service.AnalogWatchConnected) {
                    //watch disconnected, leave this screen
                    onBackPressButton = true;
                    removeFrgWithBackPressedCount = 2;
                    activity.onBackPressed();
                }
            }
        }
    };

    private void hideProgressDialog() {
        // Only the sending dialog is closed here; mProgressDialog is handled in
        // onAutoSleepSettingsResponse.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
    }

    @Override
    public void onPause() {
        // One unregisterReceiver call removes the receiver from both filters it was registered
        // with.
        activity.unregisterReceiver(mGattUpdateReceiver);
        hideProgressDialog();

        super.onPause();
        // Removes the bus registration made in onResume or getAutoSleepDataFromDevice.
        if ((activity.bleForActivity != null))
            activity.bleForActivity.unRegisterForNotifications(this);
    }

    /**
     * Registers the same receiver for the AS87 and AS97 service actions; AS99 results arrive
     * through the bus instead.
     */
    private void BroadcastRegister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From TIRAMISU on, the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery
            // to broadcasts from this app.
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter());
        }
    }

    /**
     * Reuses the single sending dialog and replaces its message; a failure to show it is logged
     * and not rethrown.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        try {
            show(TAG,progressDialog);
        } catch (Exception e) {
            log.error(e.getMessage());
            App.error(e.getMessage());
        }
    }


    /**
     * onPreExecute shows the sending dialog, doInBackground builds a service intent from the AS97
     * settings stored in Constants, and onPostExecute starts the service or closes the dialog when
     * no intent was built.
     */
    private class AS97_setAutoSleep extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected void onPreExecute() {
            //Auto sleep is send to AS97 and show syncronising in popup box
            showProgressDialog(getString(R.string.as97_syncronizing));
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The intent is built only when both the AS97 settings and their auto sleep block
            // exist; otherwise WatchService stays null.
            if (Constants.currentUserAsDeviceSettingsForAS97 != null) {
                if (Constants.currentUserAsDeviceSettingsForAS97.getAutoSleep() != null) {
                    AutoSleep autoSleep = Constants.currentUserAsDeviceSettingsForAS97.getAutoSleep();
                    if (autoSleep != null) {
                        WatchService = new Intent(activity, AS97Service.class);
                        WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleepSetting, true);
                        WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleep, autoSleep.isAutoSleepStatus());
                        WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleepReminder, autoSleep.isAutoSleepRemindStatus());
                        // Splits the stored start and end into the shared arrays in display form;
                        // the reminder calculation below reads index 0.
                        setHrMinMeridian(getAutoSleepTimeFromDate(Constants.TIME_FORMAT, autoSleep.getStartDate()), 0);
                        setHrMinMeridian(getAutoSleepTimeFromDate(Constants.TIME_FORMAT, autoSleep.getEndDate()), 1);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date startDate, endDate;
                        startDate = new Date();
                        endDate = new Date();
                        try {
                            startDate = simpleDateFormat.parse((autoSleep.getStartDate()));
                            endDate = simpleDateFormat.parse((autoSleep.getEndDate()));
                            // Hours and minutes are read back from the stored dates in 24-hour
                            // form through the "HH" and "mm" patterns.
                            WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleepTime_Start_Hr, Integer.parseInt(new SimpleDateFormat("HH").format(startDate)));
                            WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleepTime_Start_Min, Integer.parseInt(new SimpleDateFormat("mm").format(startDate)));
                            WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleepTime_End_Hr, Integer.parseInt(new SimpleDateFormat("HH").format(endDate)));
                            WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleepTime_End_Min, Integer.parseInt(new SimpleDateFormat("mm").format(endDate)));

                            //Reminder Autosleep - Min before start
                            Calendar reminderCalendar = Calendar.getInstance(Locale.getDefault());
                            reminderCalendar.setTimeInMillis(System.currentTimeMillis());
                            reminderCalendar.clear(Calendar.SECOND);
                            reminderCalendar.clear(Calendar.MILLISECOND);
                            if (!Constants.TIME_FORMAT.equals("24-hours")) {
                                // Converts the displayed start hour to 24-hour form with the same
                                // rule as validate.
                                reminderCalendar.set(Calendar.HOUR_OF_DAY, meridianStartEndTime[0].equals(meridianFormat[1]) ? (Integer.parseInt(hrStartEndTime[0]) == 12 ? Integer.parseInt(hrStartEndTime[0]) : Integer.parseInt(hrStartEndTime[0]) + 12) : (Integer.parseInt(hrStartEndTime[0]) == 12 ? 0 : Integer.parseInt(hrStartEndTime[0])));
                            } else {
                                reminderCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hrStartEndTime[0]));
                            }

                            reminderCalendar.set(Calendar.MINUTE, Integer.parseInt(minStartEndTime[0]));
                            // Subtracting the reminder minutes lets the calendar roll back over
                            // midnight, e.g. a 00:10 start with 15 minutes gives 23:55.
                            reminderCalendar.add(Calendar.MINUTE, (-autoSleep.getAutoSleepRemindMinutes()));
                            //reminderstart
                            WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Hr, reminderCalendar.get(Calendar.HOUR_OF_DAY));
                            WatchService.putExtra(AS97Service.INTENT_AS97_setAutoSleepTime_ReminderBeforeMin_Start_Min, reminderCalendar.get(Calendar.MINUTE));
                        } catch (Exception e) {
                            App.error(TAG, "AS97_setAutoSleep Exception - ", e);
                            log.error(TAG + "_AS97_setAutoSleep Exception - ", e);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (WatchService != null) {
                // The service sends the settings, and its as97_setAutoSleep broadcast then closes
                // the dialog through mGattUpdateReceiver.
                activity.startService(WatchService);
            } else {
                log.error(TAG + "_AS97_setAutoSleep onPostExecute watch service is not started");
                hideProgressDialog();
            }
        }
    }

    /**
     * Same steps as the AS97 task but with the AS87 settings and extras; here only the date
     * parsing is guarded, and if it fails, startDate and endDate keep the current time.
     */
    private class AS87_setAutoSleep extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected void onPreExecute() {
            //Auto sleep is send to AS87 and show syncronising in popup box

            if (progressDialog == null) {
                // Same dialog handling as showProgressDialog, with the AS87 message.
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setMessage(getString(R.string.AS87_syncronizing));
            progressDialog.setCancelable(false);
            try {
                show(TAG,progressDialog);
            } catch (Exception e) {
                log.error(e.getMessage());
                App.error(e.getMessage());
            }
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //Getting auto sleep data from current user as settings
            if (Constants.currentUserAsDeviceSettingsForAS87 != null) {
                if (Constants.currentUserAsDeviceSettingsForAS87.getAutoSleep() != null) {
                    AutoSleep autoSleep = Constants.currentUserAsDeviceSettingsForAS87.getAutoSleep();
                    if (autoSleep != null) {
                        WatchService = new Intent(activity, AS87Service.class);
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleepSetting, true);
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleep, autoSleep.isAutoSleepStatus());
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleepReminder, autoSleep.isAutoSleepRemindStatus());
                        // Fills the shared arrays from the stored times; the reminder time below
                        // depends on them.
                        setHrMinMeridian(getAutoSleepTimeFromDate(Constants.TIME_FORMAT, autoSleep.getStartDate()), 0);
                        setHrMinMeridian(getAutoSleepTimeFromDate(Constants.TIME_FORMAT, autoSleep.getEndDate()), 1);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date startDate, endDate;
                        startDate = new Date();
                        endDate = new Date();
                        try {
                            startDate = simpleDateFormat.parse((autoSleep.getStartDate()));
                            endDate = simpleDateFormat.parse((autoSleep.getEndDate()));
                        } catch (ParseException e) {
                            App.error(TAG, "AS87_setAutoSleep", e);
                            log.error(TAG + "_AS87_setAutoSleep", e);
                        }
                        // Hours and minutes are sent in 24-hour form, taken from the parsed dates.
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleepTime_Start_Hr, Integer.parseInt(new SimpleDateFormat("HH").format(startDate)));
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleepTime_Start_Min, Integer.parseInt(new SimpleDateFormat("mm").format(startDate)));
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleepTime_End_Hr, Integer.parseInt(new SimpleDateFormat("HH").format(endDate)));
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleepTime_End_Min, Integer.parseInt(new SimpleDateFormat("mm").format(endDate)));

                        //Reminder Autosleep - Min before start
                        Calendar reminderCalendar = Calendar.getInstance(Locale.getDefault());
                        reminderCalendar.setTimeInMillis(System.currentTimeMillis());
                        reminderCalendar.clear(Calendar.SECOND);
                        reminderCalendar.clear(Calendar.MILLISECOND);
                        if (!Constants.TIME_FORMAT.equals("24-hours")) {
                            // Displayed start hour back to 24-hour form: with meridianFormat[1],
                            // 12 stays 12 and other hours add 12; otherwise 12 becomes 0.
                            reminderCalendar.set(Calendar.HOUR_OF_DAY, meridianStartEndTime[0].equals(meridianFormat[1]) ?
                                    (Integer.parseInt(hrStartEndTime[0]) == 12 ? Integer.parseInt(hrStartEndTime[0]) :
                                            Integer.parseInt(hrStartEndTime[0]) + 12) :
                                    (Integer.parseInt(hrStartEndTime[0]) == 12 ? 0 : Integer.parseInt(hrStartEndTime[0])));
                        } else {
                            reminderCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hrStartEndTime[0]));
                        }

                        reminderCalendar.set(Calendar.MINUTE, Integer.parseInt(minStartEndTime[0]));
                        // The calendar rolls back across midnight when the reminder reaches before
                        // 00:00.
                        reminderCalendar.add(Calendar.MINUTE, (-autoSleep.getAutoSleepRemindMinutes()));
                        //reminderstart
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleepTime_ReminderBeforeMin_Start_Hr, reminderCalendar.get(Calendar.HOUR_OF_DAY));
                        WatchService.putExtra(AS87Service.INTENT_AS87_setAutoSleepTime_ReminderBeforeMin_Start_Min, reminderCalendar.get(Calendar.MINUTE));
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // When no intent was built, nothing is started and the dialog shown in onPreExecute
            // stays open.
            if (WatchService != null) {
                //starting watch service to send autosleep data to AS87 via ble
                activity.startService(WatchService);
            }
        }
    }

    @Override
    public void addListeners() {
        // The toolbar back button is shared with the activity, so this fragment's onClick handles
        // it while it is attached.
        activity.ivToolbarBack.setOnClickListener(this);
        // Turning the main switch on or off immediately shows or hides the time and reminder rows.
        switchAutoSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                hideShowLayout();
            }
        });
        switchAutoSleepReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The minutes row follows the reminder switch directly.
                llAutoSleepTimeReminderMinsBeforeStart.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        llAutoSleepTimeReminderMinsBeforeStart.setOnClickListener(this);
        lblAutoSleepTimeStart.setOnClickListener(this);
        lblAutoSleepTimeEnd.setOnClickListener(this);
        tvAutoSleepTimeMinsBeforeStart.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Reads the watch name again; this can run before postInitViews, which reads it as well.
        if(bndArgs!=null)
            currentSelectedWatch=bndArgs.getString("selectedWatch");
        if(currentSelectedWatch!=null)
            llAutoSleepTimeReminder.setVisibility(currentSelectedWatch.equals("AS99") ? View.GONE : View.VISIBLE);
    }

    private void hideShowLayout() {
        // The reminder row needs the main switch on and a watch other than AS99, while the minutes
        // row follows only the reminder switch.
        llAutoSleepTime.setVisibility(switchAutoSleep.isChecked() ? View.VISIBLE : View.GONE);
        llAutoSleepTimeReminder.setVisibility(switchAutoSleep.isChecked()
                && !"AS99".equalsIgnoreCase(currentSelectedWatch) ? View.VISIBLE : View.GONE);
        llAutoSleepTimeReminderMinsBeforeStart.setVisibility(switchAutoSleepReminder.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Bus reply after an AS99 send: closes the sending dialog and leaves the screen on the UI
     * thread.
     */
    @Subscribe
    public void onSetAutoSleepResponse(SetAutoSleepResponse autoSleepResponse){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // Set first so the back press below skips validating and sending again.
                onBackPressButton = true;
                activity.onBackPressed();
            }
        });
    }

    /**
     * When the AS99 disconnects, the event is logged and fragments are removed back to the device
     * settings screen if an AS99 MAC address is stored, or to the device selection screen if not.
     */
    @Subscribe
    public void onAS99DisconnectDevice(AS99DisconnectDevice as99DisconnectDevice){
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog,
                TAG, "onAS99DeviceDisconnect", "received "+activity,
                false);

        if (activity.bleForActivity != null) {
            activity.bleForActivity.removeFrgTillFrgName(Constants.currentUserAsDeviceSettingsForAS99 != null &&
                    !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress()) ?
                    DeviceSettingScreenFragment.TAG : DeviceSelectionFragment.TAG, bndArgs);
        }
    }
}
