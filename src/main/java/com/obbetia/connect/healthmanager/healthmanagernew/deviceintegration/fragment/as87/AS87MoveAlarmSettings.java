/*
 * Lets the user view and edit a smartwatch "move alarm": an on/off switch, a start and end time,
 * and a reminder interval in minutes. On load, the form is filled from the cached per-watch
 * settings, or, for a connected AS99, from a settings read over BLE that is decoded in
 * parseMoveAlarmData. Leaving the screen while the watch is connected runs setMoveAlarm(true),
 * which validates the times and writes them. AS87/AS97 go through an AsyncTask that starts the
 * watch service, and AS99 goes through the activity's BLE helper. A write confirmation, from a
 * broadcast or an event-bus response, stores the alarm in the static settings and the database,
 * then navigates back. The shared state between these steps is the hour/minute string fields,
 * MoveAlarmStatus, and the static Constants.RemindMinute.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DisconnectDevice;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.MoveAlarmSettingsResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.SetMoveReminderResponse;
import com.squareup.otto.Subscribe;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment that is also its own click listener for the switch, the three fields and the toolbar
 * back icon; dispatch happens in onClick by view id.
 */
public class AS87MoveAlarmSettings extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "AS87MoveAlarmSettings";
    private final Logger log = LoggerFactory.getLogger(AS87MoveAlarmSettings.class);
    /**
     * 1 when the alarm is enabled and 0 when it is disabled; it follows the switch and is the
     * status value sent to the watch and stored in the database.
     */
    private int MoveAlarmStatus;
    /**
     * Two-digit 24-hour hour and minute strings filled by setMoveAlarm(true) just before a write;
     * the write tasks and the AS99 call pass them to Integer.parseInt, so they must be set first
     * (initVariables leaves them empty).
     */
    private String startHour, startMinute, endHour, endMinute;
    private Bundle bndArgs;
    private ASDeviceSettings asDeviceSettings;
    /**
     * Defaults to "AS87" and is replaced by the bundle's "selectedWatch" value in initVariables;
     * every per-watch branch compares it case-insensitively.
     */
    private String currentSelectedWatch = "AS87";
    /**
     * Set to true once the alarm has been confirmed or the watch has disconnected, so
     * onBackPressed returns true rather than starting another write.
     */
    private boolean onBackPressButton = false;
    private MoveAlarm moveAlarm;
    private SimpleDateFormat simpleDateFormat;
    private ProgressDialog mProgressDialog;
    private String mTotalExerciseTime;
    private Date today;
    private SettingsDataHelper settingsDataHelper;
    private FetchDataAsyncTask fetchDataAsyncTask;
    private AS97_setMoveAlarm as97_setMoveAlarm;
    private HMBaseViewBindingActivity activity;
    private AS87_setMoveAlarm as87_setMoveAlarm;

    public AS87MoveAlarmSettings() {

    }

    /**
     * Stores the bundle and activity directly on the new instance; initVariables later replaces
     * the activity with getActivity() and falls back to getArguments() if the bundle field is
     * empty, as it is when the no-arg constructor recreates the fragment.
     */
    public static AS87MoveAlarmSettings getInstance(HMBaseViewBindingActivity activity, Bundle bundle) {
        AS87MoveAlarmSettings as87MoveAlarmSettings = new AS87MoveAlarmSettings();
        as87MoveAlarmSettings.bndArgs = bundle;
        as87MoveAlarmSettings.activity = activity;
        return as87MoveAlarmSettings;
    }

    private LinearLayout llTimeReminder;
    private HMSwitchButton swMoveAlarm;
    private HMEditText etStartDate, etEndDate, lbl_Timeinterval;

    private String[] minutes;
    private Calendar calStartTime, calEndTime, dateTimeCalendar;

    private String[] meridianFormat;
    private HMSharedPreferences sharedPreferencesForAlarm;

    /**
     * Handles broadcasts from the watch services: a move-alarm write confirmation saves and
     * leaves, and a connection-status update showing a disconnect leaves the screen.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            App.debug("onReceive : " + action);
            // The AS87 and AS97 confirmation actions are handled the same way: persist what the
            // form shows, mark the screen as done, then go back.
            if ("com.dalnenor.bleapi.AS87Service.AS87_setMoveAlarm".equals(action) || "com.dalnenor.bleapi.AS97Service.AS97_setMoveAlarm".equals(action)) {
                insertAsDevicesettingDatabase();
                onBackPressButton = true;
                activity.onBackPressed();
            } else if ("com.dalnenor.bleapi.AS97Service.AS97_connection_status".equals(action)) {
                boolean _bIsConnected = intent.getBooleanExtra("Connection_Status", false);
                // Leaves only when both the broadcast's "Connection_Status" extra and the
                // service's static flag say disconnected; a missing extra counts as false.
                if (!_bIsConnected && !AS97Service.AnalogWatchConnected) {
                    onBackPressButton = true;
                    // Sets the inherited count to 2 before going back, the same way in both
                    // disconnect branches.
                    removeFrgWithBackPressedCount = 2;
                    activity.onBackPressed();
                }
            } else if ("com.dalnenor.bleapi.AS87Service.AS87_connection_status".equals(action)) {
                boolean _bIsConnected = intent.getBooleanExtra("Connection_Status", false);
                if (!_bIsConnected && !AS87Service.AnalogWatchConnected) {
                    onBackPressButton = true;
                    removeFrgWithBackPressedCount = 2;
                    activity.onBackPressed();
                }
            }
        }
    };


    /**
     * Builds the AS87 service intent off the UI thread and starts the service in onPostExecute.
     * onPreExecute clears the intent so that a failed doInBackground leaves it null and nothing is
     * started.
     */
    private class AS87_setMoveAlarm extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity.getApplicationContext(), AS87Service.class);
            WatchService.putExtra("AS87_setMoveAlarm", true);
            WatchService.putExtra("AS87_setMoveAlarmStatus", MoveAlarmStatus);
            // Integer.parseInt turns the two-digit strings from setMoveAlarm into ints, e.g. "08"
            // gives 8; an empty string here would throw NumberFormatException in the background
            // thread.
            WatchService.putExtra("AS87_setMoveAlarmStartHour", Integer.parseInt(startHour));
            WatchService.putExtra("AS87_setMoveAlarmStartMiniute", Integer.parseInt(startMinute));
            WatchService.putExtra("AS87_setMoveAlarmEndHour", Integer.parseInt(endHour));
            WatchService.putExtra("AS87_setMoveAlarmEndMiniute", Integer.parseInt(endMinute));
            // The reminder interval comes from the static Constants.RemindMinute, which
            // setMoveAlarm sets from the interval field right before this task runs.
            WatchService.putExtra("AS87_setMoveAlarmReminderMiniute", Constants.RemindMinute);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only starts the service if doInBackground got far enough to build the intent.
            if (WatchService != null) {
                activity.startService(WatchService);
                log.debug(TAG + "AS87_setMoveAlarm Write on device");
            }
        }


    }

    /**
     * Same flow as the AS87 task but targets AS97Service with "AS97_"-prefixed extra keys.
     */
    private class AS97_setMoveAlarm extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, AS97Service.class);
            WatchService.putExtra("AS97_setMoveAlarm", true);
            WatchService.putExtra("AS97_setMoveAlarmStatus", MoveAlarmStatus);
            WatchService.putExtra("AS97_setMoveAlarmStartHour", Integer.parseInt(startHour));
            WatchService.putExtra("AS97_setMoveAlarmStartMiniute", Integer.parseInt(startMinute));
            WatchService.putExtra("AS97_setMoveAlarmEndHour", Integer.parseInt(endHour));
            WatchService.putExtra("AS97_setMoveAlarmEndMiniute", Integer.parseInt(endMinute));
            WatchService.putExtra("AS97_setMoveAlarmReminderMiniute", Constants.RemindMinute);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (WatchService != null) {
                activity.startService(WatchService);
                log.debug(TAG + "AS87_setMoveAlarm Write on device");
            }
        }
    }


    /**
     * Runs before the views exist; it resolves the selected watch, resets the alarm status and
     * time strings, and creates the dialog, preferences and data helper that later methods use.
     */
    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        // A bundle passed through getInstance takes precedence over fragment arguments.
        if (bndArgs == null)
            bndArgs = getArguments();

        if (bndArgs != null) {
            if (bndArgs.containsKey("selectedWatch"))
                currentSelectedWatch = bndArgs.getString("selectedWatch");
        }

        asDeviceSettings = new ASDeviceSettings();
        moveAlarm = new MoveAlarm();
        MoveAlarmStatus = 0;
        startHour = "";
        endHour = "";
        startMinute = "";
        endMinute = "";
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        today = new Date(System.currentTimeMillis());
        mProgressDialog = new ProgressDialog(activity);
        meridianFormat = getAmPmStrings();
        // This preferences object holds the isAS87Alarm/isAS97Alarm/isAS99Alarm flags that
        // insertAsDevicesettingDatabase toggles around database calls.
        sharedPreferencesForAlarm = new HMSharedPreferences(activity, "isDeviceAS95");
        settingsDataHelper = new SettingsDataHelper(activity);
        calStartTime = Calendar.getInstance();
        calEndTime = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_as87_move_alarm, container, false);
    }

    @Override
    public void initViews(View view) {
        swMoveAlarm = view.findViewById(R.id.switchMoveAlarm);
        etStartDate = view.findViewById(R.id.lbl_startdate);
        etEndDate = view.findViewById(R.id.lbl_Enddate);
        lbl_Timeinterval = view.findViewById(R.id.lbl_Timeinterval);
        llTimeReminder = view.findViewById(R.id.llTimeReminder);
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, "AS87MoveAlarmSettings",
                getResources().getString(R.string.lbl_move_alarm), false, false, false, true, false, true, true,
                getResources().getString(R.string.Common_btn_Back), false, false, "");
        // Puts the 08:00 to 18:00, 30-minute defaults on screen first; loadData may then overwrite
        // them with stored or device values.
        setDefaultValueForMoveAlarm();
        // Only AS97 and AS99 make the reminder-interval row visible here; for AS87 its visibility
        // stays as the layout sets it.
        if ("AS97".equalsIgnoreCase(currentSelectedWatch) || "AS99".equalsIgnoreCase(currentSelectedWatch)) {
            llTimeReminder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addListeners() {
        swMoveAlarm.setOnClickListener(this);
        etStartDate.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        lbl_Timeinterval.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }


    /**
     * Dismisses the sync dialog and unregisters the broadcast receiver, which removes every filter
     * that onResume added to it, then drops the BLE notification registration.
     */
    @Override
    public void onPause() {
        hideProgressDialog();
        activity.unregisterReceiver(mGattUpdateReceiver);

        if (activity.bleForActivity != null) {
            activity.bleForActivity.unRegisterForNotifications(this);

        }
        super.onPause();
    }

    /**
     * Registration happens in onResume so that it pairs with the unregister in onPause. From
     * Android 13 (TIRAMISU) on, each filter is registered as not exported, so only this app's
     * broadcasts reach the receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity.bleForActivity != null) {
            activity.bleForActivity.initRegisterForNotifications(this);
        }

        // Watches other than AS87 and AS97, such as AS99, listen for the AS97 write-confirmation
        // action. The AS87's and AS97's GATT filters below carry their confirmation (a second filter
        // for that action had the confirmation come twice, storing and leaving twice). The GATT filters below are
        // added to the same receiver, and the single unregisterReceiver in onPause removes all of them.
        if (!currentSelectedWatch.equalsIgnoreCase("AS87") && !currentSelectedWatch.equalsIgnoreCase("AS97")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(mGattUpdateReceiver, new IntentFilter("com.dalnenor.bleapi.AS97Service.AS97_setMoveAlarm"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mGattUpdateReceiver, new IntentFilter("com.dalnenor.bleapi.AS97Service.AS97_setMoveAlarm"));
            }
        }
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter());
            }
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter());
            }
        } else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            if (activity.bleForActivity != null) {
                activity.bleForActivity.initRegisterForNotifications(this);

            }
        }

    }


    /**
     * For a connected AS99 this asks the watch for its current settings and shows a blocking
     * dialog until MoveAlarmSettingsResponse arrives. Every other case, including an AS99 that is
     * not connected, fills the form from the cached settings through FetchDataAsyncTask.
     */
    @Override
    public void loadData() {
        if (AS99Service.isConnected && "AS99".equalsIgnoreCase(currentSelectedWatch)) {
            if (activity.bleForActivity != null) {
                activity.bleForActivity.initRegisterForNotifications(this);
                activity.bleForActivity.getMoveAlarmSettings();
                setHandlerDialog();
            }
        } else {
            fetchDataAsyncTask = new FetchDataAsyncTask();
            fetchDataAsyncTask.execute();
        }
    }

    /**
     * Confirmation that the AS99 accepted setMoveReminder; the work is moved to the UI thread
     * because it touches the views and the activity.
     */
    @Subscribe
    public void onSetMoveReminderResponse(SetMoveReminderResponse response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                insertAsDevicesettingDatabase();
                onBackPressButton = true;
                activity.onBackPressed();
            }
        });
    }

    /**
     * Reply to getMoveAlarmSettings from loadData: it closes the dialog that setHandlerDialog
     * opened and, when the reply carries bytes, shows the device values in place of the defaults.
     */
    @Subscribe
    public void MoveAlarmSettingsResponse(MoveAlarmSettingsResponse response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                byte[] moveAlarmData = response.getMoveAlarmData();
                if (moveAlarmData != null)
                    parseMoveAlarmData(moveAlarmData);
            }

        });
    }

    /**
     * Uses mProgressDialog, a different dialog from the inherited progressDialog used by
     * show/hideProgressDialog; onPause does not dismiss this one.
     */
    private void setHandlerDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
        }
        mProgressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
        mProgressDialog.setCancelable(false);
        show(TAG, mProgressDialog);

    }

    /**
     * Passes the fetch task and the AS97 write task to the base class's destroyAsync before the
     * view is torn down.
     */
    @Override
    public void onDestroyView() {
        destroyAsync(fetchDataAsyncTask, as97_setMoveAlarm);

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // Clearing the flag makes the fragment's own onBackPressed run the save path when
                // the watch is connected.
                onBackPressButton = false;
                onBackPressed();
                break;
            case R.id.lbl_Timeinterval:
                lbl_Timeinterval.setSuffix(getResources().getString(R.string.miniute));
                // The field gets the minute suffix before the picker opens, so the chosen number
                // shows with its unit.
                showNumberPickerDialog(15, 60, 15, lbl_Timeinterval);
                break;
            case R.id.switchMoveAlarm:
                // Only updates MoveAlarmStatus from the switch state; the times stay editable
                // either way.
                setVisibleInvisibleMoveAlarmPeriod(swMoveAlarm.isChecked());

                break;

            case R.id.lbl_startdate:
                // The picker callback writes the chosen time into the field and then validates the
                // range; the true/false argument tells handleSwitchMoveAlarm which end was picked.
                setTimeFromDialog(etStartDate, true, (hourOfDay, minute) -> handleSwitchMoveAlarm(etStartDate, hourOfDay, minute,true));
                break;
            case R.id.lbl_Enddate:
                setTimeFromDialog(etEndDate, true, (hourOfDay, minute) -> handleSwitchMoveAlarm(etEndDate, hourOfDay, minute,false));
                break;

        }
    }

    /**
     * Picking a time switches the alarm on if it was off, and then checks the range without
     * saving.
     */
    private void handleSwitchMoveAlarm(HMEditText hmEditText, int hourOfDay, int minute, boolean isStartDate) {
        try {
            setTimeOnView(hourOfDay, minute, hmEditText, true, true);
            // callOnClick runs onClick's switch case, so MoveAlarmStatus becomes 1 to match the
            // newly checked switch.
            if (!swMoveAlarm.isChecked()) {
                swMoveAlarm.setChecked(true);
                swMoveAlarm.callOnClick();
            }
            // With isSave false, setMoveAlarm only computes whether start is before end: no
            // dialog, no write. Any exception is logged, not rethrown.
            setMoveAlarm(false);
        } catch (Exception e) {
            log.error(TAG + " handleSwitchMoveAlarm " + e.getMessage(),e);
        }
    }

    /**
     * Joins currDate's day with the field text and, outside 24-hour mode, its suffix, then parses
     * the result with the combined date-time format. It returns currDate's time if parsing fails,
     * and also clears calEndTime's time fields as a side effect.
     */
    private Date getStartEndDate(Calendar currDate, HMEditText text) {
        try {
            Date date = currDate.getTime();
            App.clearCalHourMinSecMills(calEndTime);
            return Constants.DATE_FORMAT_YYYYMMDD_HHMM.parse(Constants.DATE_FORMAT_YYYYMMDD.format(date) + (" " + text.getValueTrim() +
                    (Constants.TIME_FORMAT.equals("24-hours") ? "" : " " + text.getSuffixValue())));
        } catch (ParseException e) {
            App.error(TAG, " getDate error: ", e);
            log.error(TAG + " getDate error: " + e.getMessage(), e);
        }
        return currDate.getTime();
    }

    /**
     * Three outcomes: true once the screen is marked done; false after starting a save when the
     * selected watch is connected; true when it is not connected, so leaving skips the write.
     */
    @Override
    public boolean onBackPressed() {
        if (onBackPressButton)
            return true;
        else if (("AS97".equalsIgnoreCase(currentSelectedWatch) && AS97Service.AnalogWatchConnected) ||
                ("AS87".equalsIgnoreCase(currentSelectedWatch) && AS87Service.AnalogWatchConnected) || ("AS99".equalsIgnoreCase(currentSelectedWatch) && AS99Service.isConnected)) {
            // The write's confirmation later sets onBackPressButton and calls
            // activity.onBackPressed, which lets the screen close.
            setMoveAlarm(true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parses the two time fields, checks that start is earlier than end, and, when isSave is true,
     * splits the times into hour/minute strings and sends them to the selected watch. Returns
     * false only when the range check fails.
     */
    private boolean setMoveAlarm(boolean isSave) {
        Date date1 = new Date();
        Date date2 = new Date();
        SimpleDateFormat sdf24Hrs = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat sdfAMPM = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // Custom AM/PM strings are put into the 12-hour parser so that the suffixes shown in the
        // fields, produced with the same strings, parse back.
        meridianFormat = getAmPmStrings();
        symbols.setAmPmStrings(meridianFormat);
        sdfAMPM.setDateFormatSymbols(symbols);
        String start24dateText = null, end24dateText = null;
        // In 24-hour mode the field text is already "HH:mm". In 12-hour mode the value and suffix
        // are parsed and reformatted, e.g. "06:30" with the PM suffix becomes "18:30".
        if (Constants.TIME_FORMAT.equals("24-hours")) {

            start24dateText = etStartDate.getText().toString().trim();
            end24dateText = etEndDate.getText().toString().trim();
            try {
                date1 = sdf24Hrs.parse(start24dateText);
                date2 = sdf24Hrs.parse(end24dateText);

            } catch (ParseException e) {
                App.error(TAG, "setMoveAlarm:1", e);
                log.error("setMoveAlarm:1", e);
            }
        } else {

            try {
                date1 = sdfAMPM.parse(etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue());
                date2 = sdfAMPM.parse(etEndDate.getValueTrim() + " " + etEndDate.getSuffixValue());
                start24dateText = sdf24Hrs.format(date1);
                end24dateText = sdf24Hrs.format(date2);

            } catch (ParseException e) {
                App.error(TAG, "setMoveAlarm():1", e);
                log.error(TAG + " setMoveAlarm:1", e);
            }

        }
        // Example: 08:00 and 18:00 give compareTo < 0 and pass, while 18:00 to 08:00 fails. An
        // AS99 with the alarm off passes whatever the times are, so it can be switched off without
        // a valid range.
        if ((date1 != null && date2 != null && date1.compareTo(date2) < 0) || ("AS99".equalsIgnoreCase(currentSelectedWatch) && MoveAlarmStatus == 0)) {

            if (isSave) {
                // Reformatting with "HH" and "mm" gives zero-padded strings, e.g. "18:30" gives
                // startHour "18" and startMinute "30"; the write paths parse these back to ints.
                SimpleDateFormat sdf24HrsForApi = new SimpleDateFormat("HH:mm");
                Date startDate = new Date();
                Date endDate = new Date();

                try {
                    startDate = sdf24HrsForApi.parse(start24dateText);
                    endDate = sdf24HrsForApi.parse(end24dateText);
                    SimpleDateFormat sdfStartHour = new SimpleDateFormat("HH");
                    startHour = sdfStartHour.format(startDate);
                    endHour = sdfStartHour.format(endDate);
                    SimpleDateFormat sdfStartMinutes = new SimpleDateFormat("mm");
                    startMinute = sdfStartMinutes.format(startDate);
                    endMinute = sdfStartMinutes.format(endDate);
                } catch (ParseException e) {
                    App.error(TAG, "setMoveAlarm():2");
                    log.error(TAG + " setMoveAlarm:2", e);
                }

                // Stored in the shared static so that the write tasks and
                // insertAsDevicesettingDatabase read the same interval; a non-numeric field throws
                // NumberFormatException here.
                Constants.RemindMinute = Integer.parseInt(lbl_Timeinterval.getValueTrim());
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, "setMoveAlarm", new StringBuilder(" currentSelectedWatch:").append(currentSelectedWatch).append(", startHour:").append(startHour)
                        .append(", startMinute:").append(startMinute).append(", endHour:").append(endHour).append(", endMinute:").append(endMinute).append(", status:").append(MoveAlarmStatus == 1).append(", timeInterval:").append(Constants.RemindMinute).toString(), true);


                // AS87/AS97 writes go through a service intent and are confirmed by broadcast; the
                // AS99 write goes through the BLE helper and is confirmed by
                // SetMoveReminderResponse.
                if ("AS87".equalsIgnoreCase(currentSelectedWatch)) {
                    as87_setMoveAlarm = new AS87_setMoveAlarm();
                    as87_setMoveAlarm.execute();
                } else if ("AS97".equalsIgnoreCase(currentSelectedWatch)) {
                    as97_setMoveAlarm = new AS97_setMoveAlarm();
                    as97_setMoveAlarm.execute();
                } else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
                    // The AS99 branch shows the sync dialog before the call even when there is no
                    // BLE helper to make it.
                    showProgressDialog(getString(R.string.AS99_lbl_syncronizing));
                    if (activity.bleForActivity != null) {
                        activity.bleForActivity.setMoveReminder(Integer.parseInt(startHour), Integer.parseInt(startMinute), Integer.parseInt(endHour), Integer.parseInt(endMinute), Constants.RemindMinute, MoveAlarmStatus == 1);
                    }
                }

            }
        } else {
            // An invalid range shows the alert only when saving; calls from a time pick return
            // false without any message.
            if (isSave) {
                App.showDialogNotification(activity,
                        getString(R.string.Common_lbl_AlertHeader),
                        getResources().getString(R.string.AS95_MoveAlarm_Validation),
                        getString(R.string.Common_btn_Ok));
            }
            return false;
        }
        return true;
    }

    /**
     * Needs at least 11 bytes, since it reads indexes 5 through 10. Java bytes are signed, so
     * values up to 127 come through unchanged, e.g. data[7]=8 and data[8]=0 give a start of 08:00.
     */
    private void parseMoveAlarmData(byte[] data) {
        int Move_AlarmHour, Move_AlarmMiniute, Move_EndHour, Move_EndMiniute, Move_Alarm_ReminderMiniute;
        boolean Move_AlarmState;

        // a status byte of 0xFF means the alarm is enabled
        Move_AlarmState = (data[5] == -1);
        // Byte 6 is the reminder interval, bytes 7 and 8 are the start hour and minute, and bytes
        // 9 and 10 are the end hour and minute.
        Move_Alarm_ReminderMiniute = data[6];
        Move_AlarmHour = data[7];
        Move_AlarmMiniute = data[8];
        Move_EndHour = data[9];
        Move_EndMiniute = data[10];

        setDeviceValueForMoveAlarm(Move_AlarmHour, Move_AlarmMiniute, Move_EndHour, Move_EndMiniute, Move_AlarmState, Move_Alarm_ReminderMiniute);

    }

    /**
     * Defaults are 08:00 to 18:00 with a 30-minute interval. In 12-hour mode the number and the
     * meridian suffix are set separately, e.g. 18:00 shows as "06:00 " plus the PM string.
     */
    private void setDefaultValueForMoveAlarm() {

        App.debug(TAG, "locale => " + Locale.getDefault().getLanguage() + " DATE_FORMAT => " + Constants.DATE_FORMAT);

        // The pattern ends in a space and has no AM/PM letter; the meridian goes into the field's
        // suffix.
        SimpleDateFormat sdfTimeWithoutMeridian = new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm " : "hh:mm ", Locale.getDefault());
        Calendar calendarStartMoveAlarm = Calendar.getInstance();
        calendarStartMoveAlarm.set(Calendar.HOUR_OF_DAY, 8);
        calendarStartMoveAlarm.set(Calendar.MINUTE, 0);
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
        symbols.setAmPmStrings(meridianFormat);
        sdfTimeWithoutMeridian.setDateFormatSymbols(symbols);
        etStartDate.setTextWithSuffix(sdfTimeWithoutMeridian.format(calendarStartMoveAlarm.getTime()),getCurrentMeridianInTimeFormat(calendarStartMoveAlarm.getTime()));

        Calendar calendarEndMoveAlarm = Calendar.getInstance();
        calendarEndMoveAlarm.set(Calendar.HOUR_OF_DAY, 18);
        calendarEndMoveAlarm.set(Calendar.MINUTE, 0);
        etEndDate.setTextWithSuffix(sdfTimeWithoutMeridian.format(calendarEndMoveAlarm.getTime()),getCurrentMeridianInTimeFormat(calendarEndMoveAlarm.getTime()));

        int remindMinute = 30;
        lbl_Timeinterval.setTextWithSuffix(String.valueOf(remindMinute), getResources().getString(R.string.miniute));

    }

    /**
     * Same formatting as the defaults, but with the times, interval and on/off state the watch
     * reported; the switch and MoveAlarmStatus are set to match.
     */
    private void setDeviceValueForMoveAlarm(int Move_AlarmHour, int Move_AlarmMiniute, int Move_EndHour, int Move_EndMiniute, boolean Move_AlarmState, int Move_Alarm_ReminderMiniute) {
        App.debug(TAG, "locale => " + Locale.getDefault().getLanguage() + " DATE_FORMAT => " + Constants.DATE_FORMAT);
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, "onAS99DevsetDeviceValueForMoveAlarmiceDisconnect", new StringBuilder(" currentSelectedWatch:").append(currentSelectedWatch).append(", startHour:").append(Move_AlarmHour)

                .append(", startMinute:").append(Move_AlarmMiniute).append(", endHour:").append(Move_EndHour).append(", endMinute:").append(Move_EndMiniute).append(", status:").append(Move_AlarmState).append(", timeInterval:").append(Move_Alarm_ReminderMiniute).toString(), true);

        // Calendar.set keeps today's date and the current seconds; only the hour and minute matter
        // to the formatter.
        SimpleDateFormat sdfTimeWithoutMeridian = new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm " : "hh:mm ", Locale.getDefault());
        Calendar calendarStartMoveAlarm = Calendar.getInstance();
        calendarStartMoveAlarm.set(Calendar.HOUR_OF_DAY, Move_AlarmHour);
        calendarStartMoveAlarm.set(Calendar.MINUTE, Move_AlarmMiniute);
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
        symbols.setAmPmStrings(meridianFormat);
        sdfTimeWithoutMeridian.setDateFormatSymbols(symbols);
        etStartDate.setTextWithSuffix(sdfTimeWithoutMeridian.format(calendarStartMoveAlarm.getTime()),getCurrentMeridianInTimeFormat(calendarStartMoveAlarm.getTime()));

        Calendar calendarEndMoveAlarm = Calendar.getInstance();
        calendarEndMoveAlarm.set(Calendar.HOUR_OF_DAY, Move_EndHour);
        calendarEndMoveAlarm.set(Calendar.MINUTE, Move_EndMiniute);
        etEndDate.setTextWithSuffix(sdfTimeWithoutMeridian.format(calendarEndMoveAlarm.getTime()),getCurrentMeridianInTimeFormat(calendarEndMoveAlarm.getTime()));

        // Keeps MoveAlarmStatus in step with the switch, so an unchanged save sends back the
        // device's own state.
        MoveAlarmStatus = Move_AlarmState ? 1 : 0;
        swMoveAlarm.setChecked(Move_AlarmState);
        int remindMinute = Move_Alarm_ReminderMiniute;
        lbl_Timeinterval.setTextWithSuffix(String.valueOf(remindMinute), getResources().getString(R.string.miniute));

    }

    /**
     * Shows the stored start and end times and the interval; the switch state is set by
     * FetchDataAsyncTask, not here.
     */
    private void setStartAndEndDateFromDatabase(MoveAlarm moveAlarm) {

        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, "setStartAndEndDateFromDatabase", new StringBuilder(" currentSelectedWatch:").append(currentSelectedWatch).append(", StartDate:").append(moveAlarm.getStartDate())

                .append(", EndDate:").append(moveAlarm.getEndDate()).append(", status:").append(moveAlarm.getStatus()).append(", timeInterval:").append(moveAlarm.getActivityPeriodRemindMinutes()).toString(), true);

        Date alarmStartDate = new Date();
        Date alarmEndDate = new Date();
        SimpleDateFormat sdfTimeWithoutMeridian = new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm " : "hh:mm ", Locale.getDefault());
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getAmPmStrings();
        symbols.setAmPmStrings(meridianFormat);
        sdfTimeWithoutMeridian.setDateFormatSymbols(symbols);
        try {
            // Any exception is only logged. If the first parse fails, both fields show the current
            // time; if only the second fails, just the end shows the current time.
            alarmStartDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(moveAlarm.getStartDate());
            alarmEndDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(moveAlarm.getEndDate());
        } catch (Exception ex) {
            App.error(ex);
        }
        // Only the time of day is shown; the stored date part is ignored.
        etStartDate.setTextWithSuffix(sdfTimeWithoutMeridian.format(alarmStartDate),getCurrentMeridianInTimeFormat(alarmStartDate));
        etEndDate.setTextWithSuffix(sdfTimeWithoutMeridian.format(alarmEndDate),getCurrentMeridianInTimeFormat(alarmEndDate));
        int remindMinute = moveAlarm.getActivityPeriodRemindMinutes();
        lbl_Timeinterval.setTextWithSuffix(String.valueOf(remindMinute), getResources().getString(R.string.miniute));

    }

    /**
     * Returns null when the string does not match the shared date-time format.
     */
    public Date getDate(String date) {
        Date outDate = null;
        try {
            outDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(date);
        } catch (ParseException e) {
            App.error(TAG, "getDate", e);
            log.error("getDate ", e);
        }
        return outDate;
    }

    /**
     * Builds a new MoveAlarm from the fields on screen and stores it in two places: the static
     * per-watch settings in Constants, and the database row for that watch when one with a
     * non-empty MAC address exists.
     */
    private void insertAsDevicesettingDatabase() {
        moveAlarm = new MoveAlarm();
        moveAlarm.setStatus(MoveAlarmStatus == 1);
        Date date1 = null;
        Date date2 = null;
        String start24dateText = null, end24dateText = null;
        // Both branches give "HH:mm" strings; if 12-hour parsing fails they stay null and the
        // dates below stay null too.
        if (Constants.TIME_FORMAT.equals("24-hours")) {

            start24dateText = etStartDate.getText().toString().trim();
            end24dateText = etEndDate.getText().toString().trim();


        } else {

            SimpleDateFormat sdf24Hrs = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdfAMPM = new SimpleDateFormat("hh:mm a");
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            meridianFormat = getAmPmStrings();
            symbols.setAmPmStrings(meridianFormat);
            sdf24Hrs.setDateFormatSymbols(symbols);
            sdfAMPM.setDateFormatSymbols(symbols);

            try {
                Date startTime = sdfAMPM.parse(etStartDate.getValueTrim() + " " + etStartDate.getSuffixValue());
                Date endTime = sdfAMPM.parse(etEndDate.getValueTrim() + " " + etEndDate.getSuffixValue());
                start24dateText = sdf24Hrs.format(startTime);
                end24dateText = sdf24Hrs.format(endTime);
            } catch (ParseException e) {
                App.error(TAG, "insertAsDevicesettingDatabase()");
            }

        }

        Calendar dateTimeCalendar = Calendar.getInstance();
        SimpleDateFormat sdfWithoutTime = new SimpleDateFormat("yyyy-MM-dd");
        String dateFormated = sdfWithoutTime.format(dateTimeCalendar.getTime());
        try {
            // Puts the picked time on today's date, e.g. "08:00" becomes today at 08:00:00. A
            // parse failure is logged and leaves the date null.
            date1 = setTimeInDate(sdfWithoutTime.parse(dateFormated), dateFromString(start24dateText));
            date2 = setTimeInDate(sdfWithoutTime.parse(dateFormated), dateFromString(end24dateText));
        } catch (ParseException e) {
            App.error(TAG, "insertAsDevicesettingDatabase", e);
            log.error(TAG + "_insertAsDevicesettingDatabase", e);
        }

        // stringFromDate returns "" for a null date, so a failed conversion stores an empty start
        // or end string.
        moveAlarm.setStartDate(stringFromDate(date1, false));
        moveAlarm.setEndDate(stringFromDate(date2, false));

        moveAlarm.setActivityPeriodRemindMinutes(Constants.RemindMinute);
        // The interval stored is the static RemindMinute, which is the last value setMoveAlarm
        // read.
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            Constants.currentUserAsDeviceSettingsForAS87.setMoveAlarm(moveAlarm);
            // The watch's flag is set true just before each data-helper call and back to false
            // right after, so it is raised only for the duration of the read or update. commit()
            // writes it synchronously before the call.
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            // Without an existing row with a MAC address, only the static settings are updated and
            // the database is left as it is.
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress()) && moveAlarm != null) {
                deviceSettings.setMoveAlarm(moveAlarm);
                sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
                settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
                sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            }
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            Constants.currentUserAsDeviceSettingsForAS97.setMoveAlarm(moveAlarm);
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress()) && moveAlarm != null) {
                deviceSettings.setMoveAlarm(moveAlarm);
                sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
                settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
                sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            }
        } else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            Constants.currentUserAsDeviceSettingsForAS99.setMoveAlarm(moveAlarm);
            sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress()) && moveAlarm != null) {
                deviceSettings.setMoveAlarm(moveAlarm);
                sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
                settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
                sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
            }
        }


    }

    /**
     * Parses "HH:mm" into a Date on the epoch day; callers only use its hour and minute.
     */
    public Date dateFromString(String string) throws ParseException {
        Date outDate = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(string);
        return outDate;
    }

    /**
     * Copies hour, minute and second from time onto outDate's day, e.g. a date of 2020-01-02 00:00
     * with a time of 08:30 gives 2020-01-02 08:30:00. Milliseconds come from outDate.
     */
    public Date setTimeInDate(Date outDate, Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(outDate);
        calendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, cal.get(Calendar.SECOND));
        return calendar.getTime();
    }

    /**
     * Formats with the shared date-time format after optionally zeroing hour, minute and second.
     * Any exception, such as a null date, is logged and gives "".
     */
    public String stringFromDate(Date date, boolean removeTime) {
        String returnString = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (removeTime) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            date = calendar.getTime();
            returnString = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
        } catch (Exception ex) {
            App.error(TAG, "stringFromDate", ex);
            log.error(TAG + "_stringFromDate", ex);
        }
        return returnString;
    }

    /**
     * Uses the inherited progressDialog, creating it on first use; a failure to show it is logged
     * and does not propagate.
     */
    private void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        try {
            show(TAG, progressDialog);
        } catch (Exception e) {
            log.error(e.getMessage());
            App.error(e.getMessage());
        }

    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it from onPause without a
     * save is harmless.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }

    }

    /**
     * On an AS99 disconnect event, pops fragments back to the device settings screen when cached
     * AS99 settings have a MAC address, otherwise back to device selection.
     */
    @Subscribe
    public void onAS99DisconnectDevice(AS99DisconnectDevice as99DisconnectDevice) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, "onAS99DeviceDisconnect", "received " + activity, false);
        if (activity.bleForActivity != null) {

            activity.bleForActivity.removeFrgTillFrgName(Constants.currentUserAsDeviceSettingsForAS99 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress()) ? DeviceSettingScreenFragment.TAG : DeviceSelectionFragment.TAG, bndArgs);
        }
    }

    /**
     * Despite its name, this only maps the switch state to MoveAlarmStatus, true to 1 and false to
     * 0.
     */
    private void setVisibleInvisibleMoveAlarmPeriod(boolean status) {
        MoveAlarmStatus = status ? 1 : 0;
    }

    /**
     * Reads the cached settings for the selected watch in the background, then sets the switch,
     * status and time fields on the UI thread.
     */
    private class FetchDataAsyncTask extends AsyncTask<Void, Void, ASDeviceSettings> {


        @Override
        protected ASDeviceSettings doInBackground(Void... voids) {
            // Anything other than AS87 or AS97 reads the AS99 cache.
            asDeviceSettings = "AS87".equalsIgnoreCase(currentSelectedWatch) ? Constants.currentUserAsDeviceSettingsForAS87 : "AS97".equalsIgnoreCase(currentSelectedWatch) ? Constants.currentUserAsDeviceSettingsForAS97 : Constants.currentUserAsDeviceSettingsForAS99;
            return asDeviceSettings;
        }

        @Override
        protected void onPostExecute(ASDeviceSettings asDeviceSettings) {
            // No stored alarm counts as disabled, and the status and switch are set the same way
            // in both branches.
            MoveAlarm moveAlarm = asDeviceSettings.getMoveAlarm();
            if (moveAlarm != null) {
                if (moveAlarm.getStatus()) {
                    MoveAlarmStatus = 1;
                    swMoveAlarm.setChecked(true);
                    setVisibleInvisibleMoveAlarmPeriod(true);
                } else {
                    MoveAlarmStatus = 0;
                    swMoveAlarm.setChecked(false);
                    setVisibleInvisibleMoveAlarmPeriod(false);
                }
            } else {
                MoveAlarmStatus = 0;
                swMoveAlarm.setChecked(false);
                setVisibleInvisibleMoveAlarmPeriod(false);
            }
            // The defaults are used when no alarm is stored or either date is null; otherwise the
            // stored times are shown.
            if (moveAlarm != null) {
                if (moveAlarm.getStartDate() == null || moveAlarm.getEndDate() == null) {
                    setDefaultValueForMoveAlarm();
                } else {
                    setStartAndEndDateFromDatabase(moveAlarm);
                }
            } else {
                setDefaultValueForMoveAlarm();
            }
        }
    }

}
