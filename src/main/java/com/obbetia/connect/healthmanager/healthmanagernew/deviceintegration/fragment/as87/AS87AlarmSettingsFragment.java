/*
 * Lists, edits and writes back the alarms of the selected watch model ("AS87", "AS97", "AS95",
 * "AS98" or "AS99", read from the "selectedWatch" bundle key). loadData fills
 * alarmSettingsListData in one of three ways: AS87 and AS97 start a service and decode the byte
 * payload of its broadcast, AS95 and AS98 read the stored settings through SettingsDataHelper, and
 * AS99 asks activity.bleForActivity and receives a GetAlarmResponse event. The adapter shows that
 * list, and AS87InputAlarmSettingsFragment edits an item or appends a new one through its isSave
 * callback. On back press the list is converted into ASAlarmTime objects, saved by updateAlarm
 * into the static Constants settings and the database, then sent to the watch by an AsyncTask or
 * the BLE helper. A set-alarm confirmation, a disconnect or the 30-second timeout calls
 * activity.onBackPressed() again with onBackPressRequire set, so the second pass returns at once
 * without writing again.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForAS95;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForAS98;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS95;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS98;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.AlarmSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.DataListAdapterAS87AlarmSettings;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DisconnectDevice;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.GetAlarmResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.SetAlarmResponse;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment showing one watch's alarm list; it handles clicks for the add button and the toolbar
 * back and info icons itself. Much of its state lives in shared scratch fields such as
 * alarmSetting and alarmTime rather than in locals.
 */
public class AS87AlarmSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Used as the fragment key for activity.isCurrentFragment, as the tag for show and dismiss of
     * the progress dialog, and as the prefix of log lines.
     */
    public static final String TAG = "AS87AlarmSettingsFragment";
    /**
     * Preferences file whose "AlarmCount" entry limits how many stored AS95 or AS98 alarms
     * getAndSetAlarmList copies into the list. It is rewritten with the current list size before
     * every AS95 or AS98 write.
     */
    public static final String SHARED_PREF_ALARM_SETS = "SharedAlarmSets";
    private final Logger log = LoggerFactory.getLogger(AS87AlarmSettingsFragment.class);
    /**
     * Main-thread handler that posts runnableForDeviceAlarmData 30000 ms after setHandlerDialog
     * shows the dialog; any response handler that calls removeCallbacks cancels every pending post
     * of that runnable.
     */
    private Handler handler;
    /**
     * Timeout action for an unanswered device read or write. It sets onBackPressRequire before
     * calling activity.onBackPressed(), so this fragment's onBackPressed returns at once and does
     * not start another write.
     */
    private Runnable runnableForDeviceAlarmData;
    private HMBaseViewBindingActivity activity;
    /**
     * Set directly by getInstance, or taken from getArguments() in initVariables when null; it
     * supplies "selectedWatch", gets "AlarmCount" from the add button, and is handed on to the
     * input fragment.
     */
    private Bundle bndArgs;
    private SettingsDataHelper settingsDataHelper;
    /**
     * Scratch alarm shared by setAlarms, getAlarmInstance and setButtonDrawablesBasedOnDays, which
     * read it implicitly. Assign a fresh object before each append, because the list keeps the
     * reference and a reused object would change earlier rows.
     */
    private AlarmSettings alarmSetting;
    public FloatingActionButton btnaddAlarm;
    private String[] meridianFormat;
    /**
     * Written by getDisplayTime as a side effect each time a time is formatted; they hold the
     * padded hour, padded minute and the meridian text of the last call.
     */
    public String mHr, mMin, mMeridian;
    /**
     * Defaults to "AS87" and is replaced from the bundle in loadData; every device branch compares
     * it case-insensitively.
     */
    public String currentSelectedWatch;
    private ProgressDialog mProgressDialog;
    /**
     * Preferences named "isDeviceAS95". Boolean flags such as "isAS95Alarm" are set to true around
     * database reads and writes and back to false afterwards, and the set-alarm tasks write the
     * indexed name, status, time and week-day keys here.
     */
    private HMSharedPreferences sharedPreferencesForAlarm;
    private AS87_setAlarm as87_setAlarm;
    private AS95_setAlarm as95_setAlarm;
    private AS98_setAlarm as98_setAlarm;
    /**
     * Alarm container of the AS95 type, also used for AS87, AS97 and AS99; updateAlarm stores it
     * into the static device settings.
     */
    private ASAlarmForAS95 asAlarm;
    /**
     * alarmTime collects converted entries for every model except AS98 before a write;
     * alarmTimeFor95 holds the AS95 alarms read from storage, and its size sets how many entries
     * an AS95 write pads to.
     */
    private ArrayList<ASAlarmTimeForAS95> alarmTime, alarmTimeFor95;
    /**
     * AS98 counterparts of the two lists above: alarmTimeAS98 is built for a write, and
     * alarmTimeFor98 holds the stored AS98 alarms and sets the padding length.
     */
    private ArrayList<ASAlarmTimeForAS98> alarmTimeAS98, alarmTimeFor98;
    private ASAlarmTimeForAS95 alarmSettingForAS95;
    private ASAlarmTimeForAS98 alarmSettingForAS98;
    private ASAlarmForAS98 as98Alarm;
    /**
     * Loaded from "AlarmCount" with 1 as the default; getAndSetAlarmList only uses it as the
     * fallback when the preference is missing.
     */
    private int alarmCount = 1;
    private HMSharedPreferences sharedPrefAlarmSets;
    private AS97_setAlarm as97_setAlarm;
    /**
     * When true, onBackPressed returns true immediately. It is set just before the fragment calls
     * activity.onBackPressed() itself after a confirmation, disconnect or timeout, and reset
     * afterwards in several handlers.
     */
    private boolean onBackPressRequire;
    /**
     * Set when a read service is started or the matching receiver is registered; onPause hides the
     * dialog and clears each flag it finds set.
     */
    private boolean isAS87isRunningOrNot, isAS95isRunningOrNot, isAS98isRunningOrNot, isAS99isRunningOrNot, isAS97isRunningOrNot;
    private RecyclerView recyclerview;
    private DataListAdapterAS87AlarmSettings dataListAdapterAS87AlarmSettings;
    /**
     * True only for instances built by getInstance. onResume clears it the first time it runs,
     * after which loadData skips the device read, and initVariables rebuilds nothing as long as
     * asAlarm is non-null.
     */
    private boolean requireToLoadData;
    /**
     * The same list instance is given to the adapter, so every add or set here must be followed by
     * notifyDataSetChanged. When it reaches 10 entries for AS99, or 5 for any other model, the add
     * button is hidden.
     */
    private ArrayList<AlarmSettings> alarmSettingsListData;
    /**
     * Switch state of each alarm when it entered the list: the state read from the AS99 device, or
     * true for an alarm added through the add button. onBackPressed compares it index by index, so
     * it must stay the same length as alarmSettingsListData.
     */
    public ArrayList<Boolean> exitingAlarmState;

    /**
     * Use this method when you require to create a new instance of this fragment
     */
    public static AS87AlarmSettingsFragment getInstance(HMBaseViewBindingActivity pActivity, Bundle pBndArgs, boolean synMode) {
        // Fields are assigned directly rather than through setArguments, so an instance recreated
        // by the system has null bndArgs and activity until initVariables looks them up again.
        AS87AlarmSettingsFragment frg = new AS87AlarmSettingsFragment();
        frg.bndArgs = pBndArgs;
        frg.activity = pActivity;
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; views are looked up later in initViews.
        return inflater.inflate(R.layout.frg_as87_alarm_settings, container, false);
    }

    @Override
    public void initVariables() {
        // Re-read every time because an instance the system recreates never receives the activity
        // passed to getInstance.
        activity = (HMBaseViewBindingActivity) getActivity();
        // Full setup runs on a first load or when the alarm container was never created; otherwise
        // the existing list, adapter and lists are kept so edits survive a return from the input
        // screen.
        if (requireToLoadData || asAlarm == null) {
            alarmSettingsListData = new ArrayList<>();
            // The timeout runnable must exist before setHandlerDialog posts it from loadData.
            runnableForDeviceAlarmData = new Runnable() {
                @Override
                public void run() {
                    // Setting the flag first makes this fragment's onBackPressed return
                    // immediately instead of writing alarms.
                    onBackPressRequire = true;
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        dismiss(TAG, mProgressDialog);
                    }
                    activity.onBackPressed();
                }
            };
            // The adapter is given this fragment and the live list, so its rows change whenever
            // the list is mutated and notified.
            dataListAdapterAS87AlarmSettings = new DataListAdapterAS87AlarmSettings(activity, this, alarmSettingsListData);
            if (bndArgs == null) {
                // Falls back to the fragment arguments when the instance was not built through
                // getInstance.
                bndArgs = getArguments();
            }
            this.handler = new Handler();
            this.settingsDataHelper = new SettingsDataHelper(activity);
            this.alarmSetting = new AlarmSettings();
            // Two meridian strings; getDisplayTime uses index 0 for hours before noon and index 1
            // for noon onward.
            this.meridianFormat = getAmPmStrings();
            mProgressDialog = new ProgressDialog(activity);
            // Separate preferences object from sharedPrefAlarmSets below; the per-model
            // "isAS..Alarm" flags and the per-alarm keys go here.
            sharedPreferencesForAlarm = new HMSharedPreferences(activity, "isDeviceAS95");
            this.currentSelectedWatch = "AS87";
            this.asAlarm = new ASAlarmForAS95();
            this.alarmTime = new ArrayList<>();
            this.alarmTimeFor95 = new ArrayList<>();
            this.as98Alarm = new ASAlarmForAS98();
            this.alarmTimeAS98 = new ArrayList<>();
            this.alarmTimeFor98 = new ArrayList<>();
            // Holds "AlarmCount", read right away so the field default matches what was last
            // stored.
            sharedPrefAlarmSets = new HMSharedPreferences(activity, SHARED_PREF_ALARM_SETS);
            alarmCount = sharedPrefAlarmSets.getInt("AlarmCount", 1);
            this.alarmSettingForAS95 = new ASAlarmTimeForAS95();
            this.alarmSettingForAS98 = new ASAlarmTimeForAS98();
            // Running flags start cleared; BroadcastRegister and loadData set them again for the
            // selected model.
            isAS87isRunningOrNot = false;
            isAS97isRunningOrNot = false;
            isAS95isRunningOrNot = false;
            isAS98isRunningOrNot = false;
            onBackPressRequire = false;
            exitingAlarmState = new ArrayList<>();
        }
    }

    @Override
    public void postInitViews() {
        // Sets up the toolbar with the alarm title and the settings label for this fragment's tag.
        activity.ToolbarBottomMenuControl(activity, AS87AlarmSettingsFragment.TAG, getResources().getString(R.string.AS87_lbl_Alarm), false, false, false, true, false, true, true, getResources().getString(R.string.AS87ActivitySettings_lbl_Settings), false, false, "");
        // A vertical linear list bound to the adapter created in initVariables.
        this.recyclerview.setLayoutManager(new LinearLayoutManager(activity));
        this.recyclerview.setAdapter(this.dataListAdapterAS87AlarmSettings);

    }

    @Override
    public void addListeners() {
        // The toolbar icons belong to the host activity, so this fragment takes over their clicks
        // while it is shown.
        this.btnaddAlarm.setOnClickListener(this);
        this.activity.ivToolbarBack.setOnClickListener(this);
        this.activity.ivToolbarInfo.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The device read happens only on the first load with arguments; later calls only recheck
        // the add-button limit.
        if (this.bndArgs != null && requireToLoadData) {
            if (bndArgs.containsKey("selectedWatch"))
                this.currentSelectedWatch = bndArgs.getString("selectedWatch");
            // AS87 and AS97 lists come from fixed slots decoded from the read broadcast, so the
            // add button is hidden for them; AS95 and AS98 show it, and AS99 keeps the layout's
            // visibility.
            if (currentSelectedWatch.equalsIgnoreCase("AS87") || currentSelectedWatch.equalsIgnoreCase("AS97")) {
                this.btnaddAlarm.setVisibility(View.GONE);
            } else if (currentSelectedWatch.equalsIgnoreCase("AS95")) {
                this.btnaddAlarm.setVisibility(View.VISIBLE);
            } else if (currentSelectedWatch.equalsIgnoreCase("AS98")) {
                this.btnaddAlarm.setVisibility(View.VISIBLE);
            }
            // The extra asks AS87Service to read alarms; the result comes back as the
            // "as87_getAlarm" broadcast handled by mGattUpdateReceiver, while setHandlerDialog
            // shows the wait dialog and arms the 30-second timeout.
            if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
                Intent i = new Intent(activity, AS87Service.class);
                i.putExtra("com.dalnenor.bleapi.AS87Service.as87_getAlarm", true);
                activity.startService(i);
                isAS87isRunningOrNot = true;
                setHandlerDialog();
            } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
                // Same request for AS97Service; its reply arrives as the "as97_getAlarm"
                // broadcast.
                Intent i = new Intent(activity, AS97Service.class);
                i.putExtra("com.dalnenor.bleapi.AS97Service.as97_getAlarm", true);
                activity.startService(i);
                isAS97isRunningOrNot = true;
                setHandlerDialog();
            } else if (currentSelectedWatch.equalsIgnoreCase("AS95")) {

                // The "isAS95Alarm" flag is true only for the duration of the database read below,
                // then cleared.
                this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();

                // Replaces the shared static AS95 settings with the stored row for the current
                // user, and other screens read the same static field.
                Constants.currentUserAsDeviceSettingsForAS95 = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();

                // The stored AS95 alarm container becomes the source for getAndSetAlarmList; no
                // device read or timeout is started for AS95.
                this.asAlarm = Constants.currentUserAsDeviceSettingsForAS95.getAlarmForAS95();

                getAndSetAlarmList();
            } else if (currentSelectedWatch.equalsIgnoreCase("AS98")) {

                // AS98 follows the AS95 steps with its own flag, static settings field and alarm
                // container.
                this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();

                Constants.currentUserAsDeviceSettingsForAS98 = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();

                this.as98Alarm = Constants.currentUserAsDeviceSettingsForAS98.getAlarmForAS98();
                getAndSetAlarmList();
            } else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
                // AS99 alarms are requested through the activity's BLE helper; the answer arrives
                // as a GetAlarmResponse event on onGetAlarmResponse, which this fragment registers
                // for in onResume.
                if (activity.bleForActivity != null)
                    activity.bleForActivity.getAlarms();
                isAS99isRunningOrNot = true;
                setHandlerDialog();
            }
        }
        // The cap is checked on every call, so the add button stays hidden after a return once 10
        // AS99 alarms or 5 of another model exist.
        if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            if (alarmSettingsListData.size() >= 10)
                btnaddAlarm.setVisibility(View.GONE);
        } else {
            if (alarmSettingsListData.size() >= 5)
                btnaddAlarm.setVisibility(View.GONE);
        }

    }

    /**
     * The list of alarm from activity tracker shall finally be get and set in alarm list
     */
    private void getAndSetAlarmList() {
        // Copies stored AS95 and then AS98 alarms into the visible list. Both loops run in turn,
        // each over whatever list its container returned.
        int i;
        if (this.asAlarm != null)
            this.alarmTimeFor95 = this.asAlarm.getAlarms();
        if (this.as98Alarm != null)
            this.alarmTimeFor98 = this.as98Alarm.getAlarms();
        i = 0;
        ArrayList<Integer> weekday;
        ArrayList<Integer> weekday98;
        // Each loop stops once i + 1 equals the stored "AlarmCount": with a count of 3 and 5
        // stored entries, only entries 0 to 2 are shown. A count of 0 or one larger than the list
        // lets the loop run to the end.
        while (i < this.alarmTimeFor95.size()) {
            this.alarmSettingForAS95 = this.alarmTimeFor95.get(i);
            this.alarmSetting = new AlarmSettings();

            this.alarmSetting.setAlarmName(alarmSettingForAS95.getAlarmName());
            this.alarmSetting.setAlarmTime(alarmSettingForAS95.getTime());
            // Weekday lists are Sunday-first with 1 meaning on, the same order getAlarmInstance
            // writes. A list shorter than 7 leaves every day flag at its default.
            if (this.alarmSettingForAS95.getWeekday() != null && this.alarmSettingForAS95.getWeekday().size() >= 7) {
                weekday = this.alarmSettingForAS95.getWeekday();
                this.alarmSetting.setSunDay(weekday.get(0).intValue() == 1);
                this.alarmSetting.setMonDay(weekday.get(1).intValue() == 1);
                this.alarmSetting.setTuesDay(weekday.get(2).intValue() == 1);
                this.alarmSetting.setWednesDay(weekday.get(3).intValue() == 1);
                this.alarmSetting.setThursDay(weekday.get(4).intValue() == 1);
                this.alarmSetting.setFriDay(weekday.get(5).intValue() == 1);
                this.alarmSetting.setSatDay(weekday.get(6).intValue() == 1);
            }
            // The switch state is copied before setAlarms because setAlarms both converts
            // alarmSetting and appends it to the visible list.
            this.alarmSetting.setSwitchAlarm(this.alarmSettingForAS95.isStatus());
            // With both flags true this appends a converted entry to alarmTime or alarmTimeAS98,
            // and for AS95, AS98 or AS99 adds alarmSetting to the visible list through
            // setButtonDrawablesBasedOnDays.
            setAlarms();
            // The current field is only the fallback when "AlarmCount" has never been written.
            if (this.sharedPrefAlarmSets.getInt("AlarmCount", this.alarmCount) == i + 1) {
                break;
            }
            i++;
        }
        i = 0;
        // Same copy for AS98; return here has the same effect as break because nothing follows the
        // loop.
        while (i < this.alarmTimeFor98.size()) {
            this.alarmSettingForAS98 = this.alarmTimeFor98.get(i);
            this.alarmSetting = new AlarmSettings();

            this.alarmSetting.setAlarmName(alarmSettingForAS98.getAlarmName());
            this.alarmSetting.setAlarmTime(alarmSettingForAS98.getTime());
            if (this.alarmSettingForAS98.getWeekday() != null && this.alarmSettingForAS98.getWeekday().size() >= 7) {
                weekday98 = this.alarmSettingForAS98.getWeekday();
                this.alarmSetting.setSunDay(weekday98.get(0).intValue() == 1);
                this.alarmSetting.setMonDay(weekday98.get(1).intValue() == 1);
                this.alarmSetting.setTuesDay(weekday98.get(2).intValue() == 1);
                this.alarmSetting.setWednesDay(weekday98.get(3).intValue() == 1);
                this.alarmSetting.setThursDay(weekday98.get(4).intValue() == 1);
                this.alarmSetting.setFriDay(weekday98.get(5).intValue() == 1);
                this.alarmSetting.setSatDay(weekday98.get(6).intValue() == 1);
            }
            this.alarmSetting.setSwitchAlarm(this.alarmSettingForAS98.isStatus());
            setAlarms();
            if (this.sharedPrefAlarmSets.getInt("AlarmCount", this.alarmCount) == i + 1) {
                return;
            }
            i++;
        }
    }

    private void setHandlerDialog() {
        // Shows the default waiting text and arms the timeout.
        this.setHandlerDialog(getResources().getString(R.string.login_dialog_desc));
    }

    private void setHandlerDialog(String str) {
        // Recreates the dialog if it was cleared, then makes it non-cancelable so the user cannot
        // dismiss it while the device answer is pending.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(str);
        mProgressDialog.setCancelable(false);
        show(TAG, mProgressDialog);
        // Every call posts another callback; removeCallbacks in the response handlers removes all
        // pending posts of this runnable together.
        handler.postDelayed(runnableForDeviceAlarmData, 30000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume the list is kept and only the database helper is recreated if
        // missing; the first resume just clears requireToLoadData.
        if (!requireToLoadData) {
            if (this.settingsDataHelper == null)
                this.settingsDataHelper = new SettingsDataHelper(activity);
        } else requireToLoadData = false;
        // The receiver is registered on every resume and unregistered in onPause, so the two must
        // cover the same set of models.
        BroadcastRegister();
        // The fragment joins the BLE helper's notifications so its @Subscribe methods receive AS99
        // events; onPause leaves them again.
        if (activity.bleForActivity != null)
            activity.bleForActivity.initRegisterForNotifications(this);
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that is currently showing.
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing())
            dismiss(TAG, mProgressDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any started read or registered receiver means a dialog may be up, so it is hidden and
        // the flag cleared before the fragment goes to the background.
        if (isAS97isRunningOrNot) {
            hideProgressDialog();
            isAS97isRunningOrNot = false;
        }
        if (isAS87isRunningOrNot) {
            hideProgressDialog();
            isAS87isRunningOrNot = false;
        }
        if (isAS95isRunningOrNot) {
            hideProgressDialog();
            isAS95isRunningOrNot = false;
        }
        if (isAS98isRunningOrNot) {
            hideProgressDialog();
            isAS98isRunningOrNot = false;
        }
        // AS99 sets no running flag in the receiver path, so its dialog is hidden by model name
        // instead.
        if ("AS99".equalsIgnoreCase(currentSelectedWatch))
            hideProgressDialog();
        if (activity.bleForActivity != null)
            activity.bleForActivity.unRegisterForNotifications(this);
        // Only these four models register mGattUpdateReceiver in BroadcastRegister; unregistering
        // a receiver that was never registered throws IllegalArgumentException, so AS99 is
        // excluded.
        if (this.currentSelectedWatch.equalsIgnoreCase("AS87") || this.currentSelectedWatch.equalsIgnoreCase("AS95") || this.currentSelectedWatch.equalsIgnoreCase("AS98") || this.currentSelectedWatch.equalsIgnoreCase("AS97")) {
            activity.unregisterReceiver(this.mGattUpdateReceiver);
        }

    }

    public void onRecyclerItemClick(int position, AlarmSettings alarmSettings) {
        // Public entry point for editing the alarm at position: opens the input screen with a copy
        // of that item and replaces the list entry when the user saves.
        activity.pushFrg(activity, AS87InputAlarmSettingsFragment.getInstance(activity, bndArgs, alarmSettings, position, true, new AS87InputAlarmSettingsFragment.InputAS87AlarmSettingsInterface() {
            @Override
            public void isSave(boolean isLoadData, boolean isAdd, boolean isFrmTimeFormatChng, AlarmSettings value, AlarmSettings alarmSettings) {
                // A null value or isLoadData false means the edit was cancelled and the list stays
                // as it was.
                if (value != null && isLoadData) {
                    boolean isWrittenOnDevice = value.isWriteOnDevice();
                    // For a connected AS99 with a BLE helper, the old and new alarms are converted
                    // and sent at once, and the helper's boolean result becomes writeOnDevice;
                    // every other case keeps the flag the edited alarm already had.
                    value.setWriteOnDevice(("AS99".equalsIgnoreCase(currentSelectedWatch) && AS99Service.isConnected && activity.bleForActivity != null) ? activity.bleForActivity.updateAlarm(getAlarmInstance(alarmSettings, true), getAlarmInstance(value, true), false) : isWrittenOnDevice);
                    // Replaces in place, so exitingAlarmState keeps its index alignment with the
                    // list.
                    alarmSettingsListData.set(position, value);
                    dataListAdapterAS87AlarmSettings.notifyDataSetChanged();
                }
            }
        }), null, true);
    }

    public ASAlarmTimeForAS95 getAlarmInstance(AlarmSettings paramAlarmSettings, boolean isSetAlarm) {
        String str = "";
        // The calendar starts at the current time and only its hour and minute are read later, so
        // a ParseException leaves the current time as the converted value.
        Calendar localCalendar = Calendar.getInstance();
        try {
            String[] arrayOfString = dateFormatSymbols.getAmPmStrings();
            // Text containing either meridian string is parsed with the 12-hour format from
            // getTimeFormatWithMeridian; a space is appended when TIME_FORMAT starts with "24". An
            // empty time skips this branch.
            if (arrayOfString != null && arrayOfString.length > 1 && !TextUtils.isEmpty(paramAlarmSettings.getAlarmTime()) && (paramAlarmSettings.getAlarmTime().trim().contains(arrayOfString[0]) || paramAlarmSettings.getAlarmTime().trim().contains(arrayOfString[1]))) {
                localCalendar.setTime(this.getTimeFormatWithMeridian().parse(paramAlarmSettings.getAlarmTime().trim() + (Constants.TIME_FORMAT.startsWith("24") ? " " : "")));
            } else {
                // SimpleDateFormat.parse reads from the start of the string and ignores trailing
                // text, so a 24-hour display such as "07:30" followed by the unit label still
                // yields 07:30.
                SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                localCalendar.setTime(localSimpleDateFormat.parse(paramAlarmSettings.getAlarmTime().trim()));
            }
        } catch (ParseException e) {
            // The failure is logged and reported, and conversion continues with the calendar's
            // current time.
            log.error(TAG + " getAlarmInstance -" + e.getMessage(), e);
            App.error("setAlarm", e);
        }
        // Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE; single digits get a leading zero, so
        // 7:05 PM becomes "19:05".
        String hour = (localCalendar.get(11) < 10 ? "0" : "") + localCalendar.get(11);
        // str is always empty, so this pads exactly like the hour line.
        String min = (localCalendar.get(12) < 10 ? "0" : str) + localCalendar.get(12);
        ASAlarmTimeForAS95 alarm = new ASAlarmTimeForAS95();

        alarm.setAlarmName(paramAlarmSettings.getAlarmName());
        alarm.setAlarmType(paramAlarmSettings.getAlarmType());
        alarm.setTime(hour + ":" + min);

        // Seven entries from Sunday to Saturday, 1 for on and 0 for off, the order
        // getAndSetAlarmList reads back.
        ArrayList<Integer> weekDay = new ArrayList<>();

        weekDay.add(paramAlarmSettings.getSunDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getMonDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getTuesDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getWednesDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getThursDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getFriDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getSatDay() == true ? 1 : 0);

        alarm.setWeekday(weekDay);
        alarm.setStatus(paramAlarmSettings.getSwitchAlarm());
        // The write flag travels with the converted alarm so the AS99 helper can see which alarms
        // are already on the device.
        alarm.setWriteOnDevice(paramAlarmSettings.isWriteOnDevice());
        return alarm;
    }

    public ASAlarmTimeForAS98 getAlarmInstanceAS98(AlarmSettings paramAlarmSettings, boolean isSetAlarm) {
        // Same conversion as getAlarmInstance, producing the AS98 entry type; "7:05 PM" gives
        // "19:05" and the same Sunday-first weekday list.
        String str = "";
        Calendar localCalendar = Calendar.getInstance();
        try {
            String[] arrayOfString = dateFormatSymbols.getAmPmStrings();
            // Same meridian test as the AS95 conversion; a parse failure again leaves the current
            // time in the calendar.
            if (arrayOfString != null && arrayOfString.length > 1 && !TextUtils.isEmpty(paramAlarmSettings.getAlarmTime()) && (paramAlarmSettings.getAlarmTime().trim().contains(arrayOfString[0]) || paramAlarmSettings.getAlarmTime().trim().contains(arrayOfString[1]))) {
                localCalendar.setTime(this.getTimeFormatWithMeridian().parse(paramAlarmSettings.getAlarmTime().trim() + (Constants.TIME_FORMAT.startsWith("24") ? " " : "")));
            } else {
                SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                localCalendar.setTime(localSimpleDateFormat.parse(paramAlarmSettings.getAlarmTime().trim()));
            }
        } catch (ParseException e) {
            log.error(TAG + " getAlarmInstanceAS98 -" + e.getMessage(), e);
            App.error("setAlarm", e);
        }
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, padded to two digits.
        String hour = (localCalendar.get(11) < 10 ? "0" : "") + localCalendar.get(11);
        String min = (localCalendar.get(12) < 10 ? "0" : str) + localCalendar.get(12);
        ASAlarmTimeForAS98 alarm = new ASAlarmTimeForAS98();

        alarm.setAlarmName(paramAlarmSettings.getAlarmName());
        alarm.setAlarmType(paramAlarmSettings.getAlarmType());
        alarm.setTime(hour + ":" + min);

        ArrayList<Integer> weekDay = new ArrayList<>();

        weekDay.add(paramAlarmSettings.getSunDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getMonDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getTuesDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getWednesDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getThursDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getFriDay() == true ? 1 : 0);
        weekDay.add(paramAlarmSettings.getSatDay() == true ? 1 : 0);

        alarm.setWeekday(weekDay);
        alarm.setStatus(paramAlarmSettings.getSwitchAlarm());
        alarm.setWriteOnDevice(paramAlarmSettings.isWriteOnDevice());
        return alarm;
    }

    public enum AlarmType {
        /**
         * Each constant carries a fixed number from 1 to 6 that getValue returns.
         */
        EAT(1), MEDICATION(2), SLEEP(3), WAKEUP(4), MEETING(5), CUSTOM(6);
        private int value;

        AlarmType(int pInt) {
            this.value = pInt;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Registers the broadcast receiver for the service of the selected watch.
     */

    private void BroadcastRegister() {
        // Picks the intent filter of the service for the selected model and marks that model as
        // running. AS99 registers nothing here because its results arrive as bus events.
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            // From API 33 (TIRAMISU) Android requires an export flag when registering a receiver
            // for non-system broadcasts; RECEIVER_NOT_EXPORTED accepts broadcasts only from this
            // app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter());
            // Marks the receiver as registered, so onPause will hide any dialog and clear the
            // flag.
            isAS87isRunningOrNot = true;
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter());
            isAS97isRunningOrNot = true;
        } else if (currentSelectedWatch.equalsIgnoreCase("AS95")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
            isAS95isRunningOrNot = true;
        } else if (currentSelectedWatch.equalsIgnoreCase("AS98")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter());
            isAS98isRunningOrNot = true;
        }
    }

    /**
     * Dispatches on the action string: set confirmations, AS87/AS97 read results, AS95/AS98
     * connection changes and AS87/AS97 disconnects.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pContext, final Intent pIntent) {
            // Each received action is written to the debug log and the detail log before it is
            // handled.
            final String action = pIntent.getAction();
            App.debug(TAG, "onReceive : " + action);
            HMLogger.writeDetailLogs(activity, TAG + " onReceive :  ", action, 1, true);
            // A set confirmation leaves the screen only while the sync dialog is still showing; if
            // the timeout already closed it, nothing happens.
            if ("com.dalnenor.bleapi.AS87Service.AS87_setAlarmSettings".equals(action) || "com.dalnenor.bleapi.AS97Service.AS97_setAlarmSettings".equals(action)) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                    onBackPressRequire = true;
                    // Re-entering with the flag set makes onBackPressed return immediately, so the
                    // write is not started a second time.
                    activity.onBackPressed();
                }
                // Cleared after either path, so the next user back press runs the write logic
                // again.
                onBackPressRequire = false;
            } else if ("com.dalnenor.bleapi.AS87Service.as87_getAlarm".equals(action) || "com.dalnenor.bleapi.AS97Service.as97_getAlarm".equals(action)) {
                // The read has answered, so the pending timeout is cancelled before the dialog
                // closes.
                if (handler != null) handler.removeCallbacks(runnableForDeviceAlarmData);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                App.debug("AS87_REQUEST_FOR_GET_ALARM", " => " + action);
                // Without "AlarmData" the dialog is closed but the list stays empty.
                if (pIntent.getExtras().containsKey("AlarmData")) {
                    byte[] data = pIntent.getByteArrayExtra("AlarmData");
                    // byte 4 holds the enable bits, then hour, minute and weekday bits for each of the 5 alarms
                    short alarmEnable = (short) BleUtilities.convertByteToInt(data[4]);
                    // Hour and minute are taken as signed byte values, while the enable and day
                    // bytes go through BleUtilities.convertByteToInt.
                    short a1h = (short) data[5];
                    short a1m = (short) data[6];
                    short a1day = (short) BleUtilities.convertByteToInt(data[7]);
                    short a2h = (short) data[8];
                    short a2m = (short) data[9];
                    short a2day = (short) BleUtilities.convertByteToInt(data[10]);
                    short a3h = (short) data[11];
                    short a3m = (short) data[12];
                    short a3day = (short) BleUtilities.convertByteToInt(data[13]);
                    short a4h = (short) data[14];
                    short a4m = (short) data[15];
                    short a4day = (short) BleUtilities.convertByteToInt(data[16]);
                    short a5h = (short) data[17];
                    short a5m = (short) data[18];
                    short a5day = (short) BleUtilities.convertByteToInt(data[19]);
                    // Integer.toBinaryString drops leading zeros, so the two loops below left-pad
                    // to eight digits, most significant bit first.
                    String str = Integer.toBinaryString(alarmEnable);
                    App.debug("ALARM ENABLE LENGTH", "ALARM ENABLE => " + str);
                    Integer[] intArray = new Integer[8];

                    // The first loop writes 0 for each missing leading digit and counts them in k;
                    // the second fills the remaining places from the string. For alarmEnable 5,
                    // "101" gives [0,0,0,0,0,1,0,1].
                    int k = 0;
                    for (int j = 0; j < 8; j++) {
                        if (8 - j > str.length()) {
                            intArray[j] = 0;
                            k++;
                        }
                    }
                    // k starts where the padding ended, so the last character always lands in
                    // index 7.
                    for (int i = 0; i < str.length(); i++) {

                        intArray[k] = Integer.parseInt(String.valueOf(str.charAt(i)));
                        k++;
                    }
                    alarmSetting = new AlarmSettings();
                    // Index 7 is bit 0, so alarm 1 follows the lowest enable bit; alarms 2 to 5
                    // use indexes 6 down to 3, which are bits 1 to 4.
                    int a1_en = intArray[7];
                    // The switch is stored first because setButtonDrawablesBasedOnDays then fills
                    // time, days and name into this same object and appends it.
                    alarmSetting.setSwitchAlarm(a1_en == 1 ? true : false);
                    //Day is set for alarm 1
                    String str1 = Integer.toBinaryString(a1day);

                    Integer[] a1day_Array = new Integer[8];

                    k = 0;
                    for (int j = 0; j < 8; j++) {
                        if (8 - j > str1.length()) {
                            a1day_Array[j] = 0;
                            k++;
                        }
                    }
                    for (int i = 0; i < str1.length(); i++) {
                        a1day_Array[k] = Integer.parseInt(String.valueOf(str1.charAt(i)));
                        k++;
                    }

                    // Day bits run from bit 0 for Sunday (index 7) to bit 6 for Saturday (index
                    // 1); index 0, bit 7, is never read. A day byte of 3, "11", turns on Sunday
                    // and Monday only.
                    int sunday1_en = a1day_Array[7];
                    int monday1_en = a1day_Array[6];
                    int tuesday1_en = a1day_Array[5];
                    int wednesday1_en = a1day_Array[4];
                    int thursday1_en = a1day_Array[3];
                    int friday1_en = a1day_Array[2];
                    int saturday1_en = a1day_Array[1];
                    setButtonDrawablesBasedOnDays(getResources().getString(R.string.AS87AlarmSetting_lbl_Alarm1), a1h, a1m, sunday1_en, monday1_en, tuesday1_en, wednesday1_en, thursday1_en, friday1_en, saturday1_en);

                    //Day is set for alarm 2
                    alarmSetting = new AlarmSettings();
                    // Alarm 2 uses enable bit 1, and its day byte is padded the same way as alarm
                    // 1's.
                    int a2_en = intArray[6];
                    alarmSetting.setSwitchAlarm(a2_en == 1 ? true : false);
                    str1 = Integer.toBinaryString(a2day);

                    Integer[] a2day_Array = new Integer[8];

                    k = 0;
                    for (int j = 0; j < 8; j++) {
                        if (8 - j > str1.length()) {
                            a2day_Array[j] = 0;
                            k++;
                        }
                    }
                    for (int i = 0; i < str1.length(); i++) {
                        a2day_Array[k] = Integer.parseInt(String.valueOf(str1.charAt(i)));
                        k++;
                    }

                    int sunday2_en = a2day_Array[7];
                    int monday2_en = a2day_Array[6];
                    int tuesday2_en = a2day_Array[5];
                    int wednesday2_en = a2day_Array[4];
                    int thursday2_en = a2day_Array[3];
                    int friday2_en = a2day_Array[2];
                    int saturday2_en = a2day_Array[1];
                    setButtonDrawablesBasedOnDays(getResources().getString(R.string.AS87AlarmSetting_lbl_Alarm2), a2h, a2m, sunday2_en, monday2_en, tuesday2_en, wednesday2_en, thursday2_en, friday2_en, saturday2_en);

                    //Day is set for alarm 3
                    alarmSetting = new AlarmSettings();
                    // Alarm 3 uses enable bit 2.
                    int a3_en = intArray[5];
                    alarmSetting.setSwitchAlarm(a3_en == 1 ? true : false);
                    str1 = Integer.toBinaryString(a3day);

                    Integer[] a3day_Array = new Integer[8];

                    k = 0;
                    for (int j = 0; j < 8; j++) {
                        if (8 - j > str1.length()) {
                            a3day_Array[j] = 0;
                            k++;
                        }
                    }
                    for (int i = 0; i < str1.length(); i++) {
                        a3day_Array[k] = Integer.parseInt(String.valueOf(str1.charAt(i)));
                        k++;
                    }

                    int sunday3_en = a3day_Array[7];
                    int monday3_en = a3day_Array[6];
                    int tuesday3_en = a3day_Array[5];
                    int wednesday3_en = a3day_Array[4];
                    int thursday3_en = a3day_Array[3];
                    int friday3_en = a3day_Array[2];
                    int saturday3_en = a3day_Array[1];
                    setButtonDrawablesBasedOnDays(getResources().getString(R.string.AS87AlarmSetting_lbl_Alarm3), a3h, a3m, sunday3_en, monday3_en, tuesday3_en, wednesday3_en, thursday3_en, friday3_en, saturday3_en);

                    //Day is set for alarm 4
                    alarmSetting = new AlarmSettings();
                    // Alarm 4 uses enable bit 3.
                    int a4_en = intArray[4];
                    alarmSetting.setSwitchAlarm(a4_en == 1 ? true : false);
                    str1 = Integer.toBinaryString(a4day);

                    Integer[] a4day_Array = new Integer[8];

                    k = 0;
                    for (int j = 0; j < 8; j++) {
                        if (8 - j > str1.length()) {
                            a4day_Array[j] = 0;
                            k++;
                        }
                    }
                    for (int i = 0; i < str1.length(); i++) {
                        a4day_Array[k] = Integer.parseInt(String.valueOf(str1.charAt(i)));
                        k++;
                    }

                    int sunday4_en = a4day_Array[7];
                    int monday4_en = a4day_Array[6];
                    int tuesday4_en = a4day_Array[5];
                    int wednesday4_en = a4day_Array[4];
                    int thursday4_en = a4day_Array[3];
                    int friday4_en = a4day_Array[2];
                    int saturday4_en = a4day_Array[1];
                    setButtonDrawablesBasedOnDays(getResources().getString(R.string.AS87AlarmSetting_lbl_Alarm4), a4h, a4m, sunday4_en, monday4_en, tuesday4_en, wednesday4_en, thursday4_en, friday4_en, saturday4_en);

                    //Day is set for alarm 5
                    alarmSetting = new AlarmSettings();
                    // Alarm 5 uses enable bit 4; the five appends always give AS87 and AS97
                    // exactly five rows per broadcast.
                    int a5_en = intArray[3];
                    alarmSetting.setSwitchAlarm(a5_en == 1 ? true : false);
                    str1 = Integer.toBinaryString(a5day);

                    Integer[] a5day_Array = new Integer[8];

                    k = 0;
                    for (int j = 0; j < 8; j++) {
                        if (8 - j > str1.length()) {
                            a5day_Array[j] = 0;
                            k++;
                        }
                    }
                    for (int i = 0; i < str1.length(); i++) {
                        a5day_Array[k] = Integer.parseInt(String.valueOf(str1.charAt(i)));
                        k++;
                    }

                    int sunday5_en = a5day_Array[7];
                    int monday5_en = a5day_Array[6];
                    int tuesday5_en = a5day_Array[5];
                    int wednesday5_en = a5day_Array[4];
                    int thursday5_en = a5day_Array[3];
                    int friday5_en = a5day_Array[2];
                    int saturday5_en = a5day_Array[1];
                    setButtonDrawablesBasedOnDays(getResources().getString(R.string.AS87AlarmSetting_lbl_Alarm5), a5h, a5m, sunday5_en, monday5_en, tuesday5_en, wednesday5_en, thursday5_en, friday5_en, saturday5_en);
                }
            } else if ("com.dalnenor.bleapi.ScannerService.as95_setalarm".equals(action) || "com.dalnenor.bleapi.AS98ScannerService.as98_setalarm".equals(action)) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    HMLogger.writeDetailLogs(activity, TAG + " onReceive :  " + action + " backpress call", "broadcastSetAlarm successfully", 1, true);
                    // Cancels the timeout as well as closing the dialog, so the timeout cannot
                    // call back a second time after the screen is gone.
                    removeHandlerDismissProgress();
                    onBackPressRequire = true;
                    activity.onBackPressed();
                }
                onBackPressRequire = false;
            } else if ("com.dalnenor.bleapi.ScannerService.as95_connection_status".equals(action)) {
                // The connection state arrives as a boolean extra that defaults to false.
                boolean ConnectionStatus = pIntent.getBooleanExtra("Connection_Status", false);
                if (ConnectionStatus) {
                    // On connect, the task pushes the alarms saved in the database to
                    // ScannerService; its constructor values do not affect what is sent.
                    as95_setAlarm = new AS95_setAlarm("Wake up", "00:00", 0, false);
                    as95_setAlarm.execute();
                    // alarmTime is then rebuilt from the visible list so asAlarm mirrors the
                    // screen. Entries past the list size are padded with default alarms up to the
                    // stored count.
                    alarmTime.clear();

                    // "AlarmCount" becomes the visible size, so a later getAndSetAlarmList shows
                    // only these entries even though padding keeps the stored list longer.
                    sharedPrefAlarmSets.edit().putInt("AlarmCount", alarmSettingsListData.size()).commit();
                    // With 2 visible alarms and 5 stored ones, entries 0 and 1 are converted from
                    // the list and entries 2 to 4 become off "Wake Up" alarms at "00:00".
                    for (int i = 0; i < alarmTimeFor95.size(); i++) {
                        alarmSetting = new AlarmSettings();
                        if (i < alarmSettingsListData.size()) {
                            alarmSetting = alarmSettingsListData.get(i);
                            setAlarms(false, false);
                        } else {
                            setDefaultData();
                        }
                    }
                    // Only the in-memory container is updated here; nothing in this branch calls
                    // updateAlarm.
                    asAlarm.setAlarms(alarmTime);
                } else {
                    // A lost AS95 connection leaves the screen without writing, with
                    // removeFrgWithBackPressedCount set to 1.
                    onBackPressRequire = true;
                    // Value read by the inherited back handling; set before calling onBackPressed.
                    removeFrgWithBackPressedCount = 1;
                    activity.onBackPressed();
                }
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_connection_status".equals(action)) {
                // Same connect handling for AS98, using AS98_setAlarm, alarmTimeAS98 and
                // alarmTimeFor98.
                boolean ConnectionStatus = pIntent.getBooleanExtra("Connection_Status", false);
                if (ConnectionStatus) {
                    as98_setAlarm = new AS98_setAlarm("Wake up", "00:00", 0, false);
                    as98_setAlarm.execute();
                    alarmTimeAS98.clear();

                    sharedPrefAlarmSets.edit().putInt("AlarmCount", alarmSettingsListData.size()).commit();
                    // Pads to the stored AS98 count with setDefaultDataAS98 when the visible list
                    // is shorter.
                    for (int i = 0; i < alarmTimeFor98.size(); i++) {
                        alarmSetting = new AlarmSettings();
                        if (i < alarmSettingsListData.size()) {
                            alarmSetting = alarmSettingsListData.get(i);
                            setAlarms(false, false);
                        } else {
                            setDefaultDataAS98();
                        }
                    }
                    as98Alarm.setAlarms(alarmTimeAS98);
                } else {
                    onBackPressRequire = true;
                    removeFrgWithBackPressedCount = 1;
                    activity.onBackPressed();
                }
            } else if ("com.dalnenor.bleapi.AS97Service.AS97_connection_status".equals(action)) {
                // Both the broadcast and the service's static AnalogWatchConnected must report
                // disconnected before the screen is left.
                boolean isAS97Connected = pIntent.getBooleanExtra("Connection_Status", false);
                if (!isAS97Connected) {
                    if (!AS97Service.AnalogWatchConnected) {
                        onBackPressRequire = true;
                        // Disconnects of AS87 and AS97 use a count of 2, unlike the 1 used for
                        // AS95 and AS98.
                        removeFrgWithBackPressedCount = 2;
                        activity.onBackPressed();
                    }
                }
            } else if ("com.dalnenor.bleapi.AS87Service.AS87_connection_status".equals(action)) {
                // AS87 disconnect is handled exactly like AS97, using AS87Service's static flag.
                boolean isAS87Connected = pIntent.getBooleanExtra("Connection_Status", false);
                if (!isAS87Connected) {
                    if (!AS87Service.AnalogWatchConnected) {
                        onBackPressRequire = true;
                        removeFrgWithBackPressedCount = 2;
                        activity.onBackPressed();
                    }
                }
            }
        }
    };

    public void setButtonDrawablesBasedOnDays(String name, int hr, int min, int sun, int mon, int tue, int wed, int thu, int fri, int sat) {
        // Fills the current alarmSetting in place and appends it, so the caller must have created
        // a new object first; the time is stored as display text, for example "07:05 PM".
        alarmSetting.setAlarmTime(getDisplayTime(hr, min));
        // Any non-zero value counts as on, matching both the decoded 0/1 bits and the 1/0 flags
        // from setAlarms.
        alarmSetting.setSunDay(sun != 0);
        alarmSetting.setMonDay(mon != 0);
        alarmSetting.setTuesDay(tue != 0);
        alarmSetting.setWednesDay(wed != 0);
        alarmSetting.setThursDay(thu != 0);
        alarmSetting.setFriDay(fri != 0);
        alarmSetting.setFriDay(fri != 0);
        alarmSetting.setSatDay(sat != 0);
        alarmSetting.setAlarmName(name);
        // The list stores this reference, which is why every caller replaces alarmSetting before
        // the next append.
        alarmSettingsListData.add(alarmSetting);
        dataListAdapterAS87AlarmSettings.notifyDataSetChanged();

        // Same cap as loadData: 10 for AS99, 5 for every other model.
        if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            if (alarmSettingsListData.size() >= 10)
                btnaddAlarm.setVisibility(View.GONE);
        } else {
            if (alarmSettingsListData.size() >= 5)
                btnaddAlarm.setVisibility(View.GONE);
        }
    }

    private String getDisplayTime(int hour, int min) {
        // The 24-hour branch pads both parts to two digits and appends the unit label: 7, 5 gives
        // "07:05" and the label.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            mHr = "" + hour;
            mMin = "" + min;
            if (mHr.length() != 2)
                mHr = "0" + mHr;
            if (mMin.length() != 2)
                mMin = "0" + mMin;
            // The padded parts are also left in mHr and mMin for other readers.
            return mHr + ":" + mMin + " " + getResources().getString(R.string.Common_lbl_SleepUnit);
        } else {
            mMeridian = "";
            // 13 to 23 drop 12 and take the second meridian string: 19 becomes "07" with
            // meridianFormat[1].
            if (hour > 12) {
                hour = hour - 12;
                mMeridian = this.meridianFormat[1];
            } else if (hour == 0) {
                hour = hour + 12;
                mMeridian = this.meridianFormat[0];
            } else if (hour == 12) {
                mMeridian = this.meridianFormat[1];
            } else {
                mMeridian = this.meridianFormat[0];
            }
            mHr = "" + hour;
            mMin = "" + min;
            // "length != 2" pads single digits only; 12 and 07 stay as they are.
            if (mHr.length() != 2)
                mHr = "0" + mHr;
            if (mMin.length() != 2)
                mMin = "0" + mMin;
            return mHr + ":" + mMin + " " + mMeridian;
        }
    }

    @Override
    public void initViews(View v) {
        // Both views come from the fragment's own layout; the toolbar icons used in addListeners
        // are the activity's fields.
        this.recyclerview = v.findViewById(R.id.recyclerview);
        btnaddAlarm = (FloatingActionButton) v.findViewById(R.id.fab);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the add button and the two toolbar icons.
        switch (v.getId()) {
            case R.id.fab:
                if (bndArgs != null) {
                    // Passes the next position, list size plus one, to the input screen through
                    // the shared bundle.
                    bndArgs.putInt("AlarmCount", dataListAdapterAS87AlarmSettings.activityDataList.size() + 1);
                }
                // The callback appends a new alarm, marked as not yet written, with no position.
                activity.pushFrg(activity, AS87InputAlarmSettingsFragment.getInstance(activity, bndArgs, null, new AS87InputAlarmSettingsFragment.InputAS87AlarmSettingsInterface() {
                    @Override
                    public void isSave(boolean isLoadData, boolean isAdd, boolean isFrmTimeFormatChng, AlarmSettings value, AlarmSettings alarmSettings) {
                        if (value != null) {
                            // A new alarm is never on the device yet, so writeOnDevice starts
                            // false.
                            value.setWriteOnDevice(false);
                            // Appended together with the alarm, which keeps exitingAlarmState and
                            // the list the same length for the AS99 comparison in onBackPressed.
                            exitingAlarmState.add(true);
                            alarmSettingsListData.add(value);
                            dataListAdapterAS87AlarmSettings.notifyDataSetChanged();
                        }
                    }
                }), bndArgs, true);
                break;
            case R.id.ivToolbarBack:
                // When the adapter is in edit mode, back only leaves edit mode; it does not leave
                // the screen or write alarms.
                if (activity.isCurrentFragment(TAG) && this.dataListAdapterAS87AlarmSettings != null && this.dataListAdapterAS87AlarmSettings.isEditModeOn) {
                    this.dataListAdapterAS87AlarmSettings.setEditModeOff();
                    return;
                }
                activity.onBackPressed();
                break;
            case R.id.ivToolbarInfo:
                // The info icon starts deletion only for AS99 with at least two alarms, and only
                // while this fragment is current.
                if (activity.isCurrentFragment(TAG) && this.dataListAdapterAS87AlarmSettings != null) {
                    if (alarmSettingsListData.size() >= 2 && "AS99".equalsIgnoreCase(currentSelectedWatch))
                        this.dataListAdapterAS87AlarmSettings.onDeleteIconClick();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The AS87, AS95 and AS97 tasks are handed to the base helper before the view goes away.
        destroyAsync(as87_setAlarm, as95_setAlarm, as97_setAlarm);
        super.onDestroyView();
    }

    private void updateAlarm() {
        // Saves the in-memory alarms into the static settings of the selected model and then into
        // the database. The AS87, AS97 and AS99 branches follow currentSelectedWatch; the AS95 and
        // AS98 branches follow Constants.currentActivityDeviceId instead.
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            // The static settings are updated first, so AS87_setAlarm, which reads them, sends the
            // new list even when the database write below is skipped.
            Constants.currentUserAsDeviceSettingsForAS87.setAlarmForAS95(asAlarm);

            // The flag is raised only around each database call and lowered after it.
            this.sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();

            ASDeviceSettings localASDeviceSettings = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());

            this.sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            // The stored row is written back only when it belongs to this model and has a MAC
            // address; otherwise only the static copy changes.
            if (localASDeviceSettings.getDeviceId() == Enumeration.Device.AS87.getValue() && !TextUtils.isEmpty(localASDeviceSettings.getMACAddress())) {

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();

                if (Constants.currentUserAsDeviceSettingsForAS87.getAlarmForAS95() != null)
                    localASDeviceSettings.setAlarmForAS95(Constants.currentUserAsDeviceSettingsForAS87.getAlarmForAS95());

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();

                this.settingsDataHelper.updateASDeviceSettings(localASDeviceSettings, true);

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            }
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            // AS97 uses the same steps as AS87, with its own flag and static settings field.
            Constants.currentUserAsDeviceSettingsForAS97.setAlarmForAS95(asAlarm);
            this.sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
            ASDeviceSettings localASDeviceSettings = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());

            this.sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            if (localASDeviceSettings.getDeviceId() == Enumeration.Device.AS97.getValue() && !TextUtils.isEmpty(localASDeviceSettings.getMACAddress())) {

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();

                if (Constants.currentUserAsDeviceSettingsForAS97.getAlarmForAS95() != null)
                    localASDeviceSettings.setAlarmForAS95(Constants.currentUserAsDeviceSettingsForAS97.getAlarmForAS95());
                this.sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();

                this.settingsDataHelper.updateASDeviceSettings(localASDeviceSettings, true);

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            }
        } else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            // AS99 uses the same steps and additionally reloads the static settings after writing.
            Constants.currentUserAsDeviceSettingsForAS99.setAlarmForAS95(asAlarm);

            this.sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
            ASDeviceSettings localASDeviceSettings = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());

            this.sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
            if (localASDeviceSettings.getDeviceId() == Enumeration.Device.AS99.getValue() && !TextUtils.isEmpty(localASDeviceSettings.getMACAddress())) {

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();

                if (Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS95() != null)
                    localASDeviceSettings.setAlarmForAS95(Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS95());
                this.sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();

                this.settingsDataHelper.updateASDeviceSettings(localASDeviceSettings, true);

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
                // Reloading keeps Constants.currentUserAsDeviceSettingsForAS99, passed to the BLE
                // helper in onBackPressed, in step with the stored row.
                Constants.currentUserAsDeviceSettingsForAS99 = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
            }
        } else if (Constants.currentActivityDeviceId == Enumeration.Device.AS95.getValue()) {
            // For AS95 the whole static settings object is written, not the row read below, so the
            // row read only decides between update and insert.
            Constants.currentUserAsDeviceSettingsForAS95.setAlarmForAS95(this.asAlarm);

            this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
            ASDeviceSettings localASDeviceSettings = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());

            this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
            // A row whose device id matches is updated; any other result leads to an insert.
            if (localASDeviceSettings.getDeviceId() == Enumeration.Device.AS95.getValue()) {

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();

                log.debug(TAG + " updateASDeviceSettings from updateAS95Details which is from setAlarm1() : ");
                App.debug(TAG + " updateASDeviceSettings from updateAS95Details which is from setAlarm1() : ");
                // The static copy is reloaded from the database only when the update changed at
                // least one row.
                int i = this.settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
                if (i > 0) {
                    this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS95 = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());

                    this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
                }

            } else {
                // An insert first stamps the user and model ids onto the static settings.
                Constants.currentUserAsDeviceSettingsForAS95.setUserId(Constants.USER_ID);
                Constants.currentUserAsDeviceSettingsForAS95.setDeviceId(Enumeration.Device.AS95.getValue());

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                log.debug(TAG + " insertASDeviceSettings from updateAS95Details which is from setAlarm1()");
                App.debug("insertASDeviceSettings from updateAS95Details which is from setAlarm1()");
                // The returned id is used to load the new row back into the static copy.
                int j = this.settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                Constants.currentUserAsDeviceSettingsForAS95 = this.settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(j);
            }
        } else if (Constants.currentActivityDeviceId == Enumeration.Device.AS98.getValue()) {
            // AS98 follows the AS95 update-or-insert steps with its own container and static
            // settings.
            Constants.currentUserAsDeviceSettingsForAS98.setAlarmForAS98(this.as98Alarm);
            this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            ASDeviceSettings localASDeviceSettings = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());

            this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            if (localASDeviceSettings.getDeviceId() == Enumeration.Device.AS98.getValue()) {
                this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                log.debug(TAG + " updateASDeviceSettings from updateAS98Details which is from setAlarm1() : ");
                App.debug(TAG + " updateASDeviceSettings from updateAS98Details which is from setAlarm1() : ");

                int i = this.settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
                if (i > 0) {
                    this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                    Constants.currentUserAsDeviceSettingsForAS98 = this.settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                    this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                }

            } else {
                Constants.currentUserAsDeviceSettingsForAS98.setUserId(Constants.USER_ID);
                Constants.currentUserAsDeviceSettingsForAS98.setDeviceId(Enumeration.Device.AS98.getValue());

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                log.debug(TAG + " insertASDeviceSettings from updateAS95Details which is from setAlarm1()");
                App.debug("insertASDeviceSettings from updateAS95Details which is from setAlarm1()");
                int j = this.settingsDataHelper.insertASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);

                this.sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                Constants.currentUserAsDeviceSettingsForAS98 = this.settingsDataHelper.getASDeviceSettingsByASSettingsDetailsId(j);
            }
        }
    }

    private void setAlarms() {
        // Called by the loading paths: convert the current alarm and also show it.
        setAlarms(true, true);
    }

    private void setAlarms(boolean fromBackPrs, boolean isAdd) {
        // AS98 entries go to alarmTimeAS98; every other model, including AS99, goes to alarmTime.
        if (currentSelectedWatch.equalsIgnoreCase("AS98"))
            alarmTimeAS98.add(getAlarmInstanceAS98(this.alarmSetting, isAdd));
        else
            alarmTime.add(getAlarmInstance(this.alarmSetting, isAdd));
        // When fromBackPrs is true the alarm is also added to the visible list for AS95, AS98 and
        // AS99. Loading passes true and the write paths pass false. The split expects "HH:mm" as
        // getAlarmInstance produces, so "07:30" gives 7 and 30.
        if (fromBackPrs && (currentSelectedWatch.equalsIgnoreCase("AS95") || currentSelectedWatch.equalsIgnoreCase("AS98") || "AS99".equalsIgnoreCase(currentSelectedWatch))) {
            setButtonDrawablesBasedOnDays(alarmSetting.getAlarmName(), Integer.parseInt(this.alarmSetting.getAlarmTime().split(":")[0]), Integer.parseInt(this.alarmSetting.getAlarmTime().split(":")[1]), this.alarmSetting.getSunDay() ? 1 : 0, this.alarmSetting.getMonDay() ? 1 : 0, this.alarmSetting.getTuesDay() ? 1 : 0, this.alarmSetting.getWednesDay() ? 1 : 0, this.alarmSetting.getThursDay() ? 1 : 0, this.alarmSetting.getFriDay() ? 1 : 0, this.alarmSetting.getSatDay() ? 1 : 0);
        }
    }

    /**
     * Sends the stored AS95 alarms: the background step reloads the settings, writes each alarm to
     * the indexed preference keys and builds a ScannerService intent, and onPostExecute starts it
     * on the main thread.
     */
    private class AS95_setAlarm extends AsyncTask<Void, Void, Void> {
        String alarmTxt1;
        String alarmTime1;
        /**
         * Filled from the constructor; the shown methods of this task read none of these four
         * fields.
         */
        int isStatus;
        Intent WatchService;
        boolean isFromBackPress;

        public AS95_setAlarm(String s, String s1, int isDate, boolean isFromBackPress) {
            this.alarmTxt1 = s;
            this.alarmTime1 = s1;
            this.isStatus = isDate;
            this.isFromBackPress = isFromBackPress;
        }

        @Override
        protected void onPreExecute() {
            // Shows the sync dialog without arming the 30-second timeout, unlike setHandlerDialog.
            showProgressDialog(getResources().getString(R.string.as95_syncronizing));
            App.debug("SetAlarm", "SetAlarm");
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Nothing is sent when the static AS95 settings were never loaded.
            if (Constants.currentUserAsDeviceSettingsForAS95 != null) {
                try {

                    sharedPreferencesForAlarm.putBoolean("isAS95Alarm", true);
                    // The reload picks up what updateAlarm just saved, so updateAlarm must run
                    // before this task.
                    Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
                    sharedPreferencesForAlarm.putBoolean("isAS95Alarm", false);

                    ASAlarmForAS95 asAlarmForASensor95 = Constants.currentUserAsDeviceSettingsForAS95.getAlarmForAS95();
                    // Without stored alarms WatchService stays null and no service is started.
                    if (asAlarmForASensor95 != null && asAlarmForASensor95.getAlarms() != null) {
                        WatchService = new Intent(activity, ScannerService.class);
                        WatchService.putExtra("AS95_setAlarm", true);
                        for (int i = 0; i < asAlarmForASensor95.getAlarms().size(); i++) {
                            if (asAlarmForASensor95.getAlarms().get(i) != null) {
                                // Keys are 1-based: the second alarm's name goes to
                                // "AS95_Alarm2_name" and its Monday value to
                                // "AS95_Alarm2_week_day2".
                                sharedPreferencesForAlarm.putString("AS95_Alarm" + (i + 1) + "_name", asAlarmForASensor95.getAlarms().get(i).getAlarmName());
                                sharedPreferencesForAlarm.putBoolean("AS95_Alarm" + (i + 1) + "_status", asAlarmForASensor95.getAlarms().get(i).isStatus());
                                sharedPreferencesForAlarm.putString("AS95_Alarm" + (i + 1) + "_time", asAlarmForASensor95.getAlarms().get(i).getTime());
                                if (asAlarmForASensor95.getAlarms().get(i).getWeekday() != null) {
                                    for (int j = 0; j < asAlarmForASensor95.getAlarms().get(i).getWeekday().size(); j++) {
                                        // The intent carries only the "AS95_setAlarm" flag; the
                                        // alarm data itself is written only to preferences.
                                        sharedPreferencesForAlarm.putInt("AS95_Alarm" + (i + 1) + "_week_day" + (j + 1), asAlarmForASensor95.getAlarms().get(i).getWeekday().get(j));
                                    }
                                }
                            }
                        }
                        // Marks in preferences that these alarm values come from this settings
                        // screen.
                        sharedPreferencesForAlarm.putBoolean("AS95_isFrom_ASSettings", true);
                        log.debug(TAG + "AS95ServiceExtra", WatchService.getExtras().toString());
                    }
                } catch (Exception e) {
                    App.error(TAG, "asAlarmForAS95-getAlarm or getWeekday", e);
                    log.error(TAG + "_asAlarmForAS95-getAlarm or getWeekday", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread; if an exception happened after the intent was built, the
            // service is still started with whatever keys were written.
            if (WatchService != null)
                activity.startService(WatchService);
        }
    }

    /**
     * AS98 version of the set task with the same preference keys under an "AS98_" prefix.
     */
    private class AS98_setAlarm extends AsyncTask<Void, Void, Void> {
        String alarmTxt1;
        String alarmTime1;
        int isStatus;
        Intent WatchService;
        boolean isFromBackPress;

        public AS98_setAlarm(String s, String s1, int isDate, boolean isFromBackPress) {
            this.alarmTxt1 = s;
            this.alarmTime1 = s1;
            this.isStatus = isDate;
            this.isFromBackPress = isFromBackPress;
        }

        @Override
        protected void onPreExecute() {
            // Uses setHandlerDialog, so an AS98 write gets the 30-second timeout that the AS95
            // task does not arm.
            setHandlerDialog(getResources().getString(R.string.as98_syncronizing));
            App.debug("SetAlarm", "SetAlarm");
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (Constants.currentUserAsDeviceSettingsForAS98 != null) {
                try {

                    sharedPreferencesForAlarm.putBoolean("isAS98Alarm", true);
                    Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                    sharedPreferencesForAlarm.putBoolean("isAS98Alarm", false);

                    ASAlarmForAS98 asAlarmForASensor98 = Constants.currentUserAsDeviceSettingsForAS98.getAlarmForAS98();
                    if (asAlarmForASensor98 != null && asAlarmForASensor98.getAlarms() != null) {
                        // The intent again carries only the flag, with data in preferences.
                        WatchService = new Intent(activity, AS98ScannerService.class);
                        WatchService.putExtra("AS98_setAlarm", true);
                        for (int i = 0; i < asAlarmForASensor98.getAlarms().size(); i++) {
                            if (asAlarmForASensor98.getAlarms().get(i) != null) {
                                sharedPreferencesForAlarm.putString("AS98_Alarm" + (i + 1) + "_name", asAlarmForASensor98.getAlarms().get(i).getAlarmName());
                                sharedPreferencesForAlarm.putBoolean("AS98_Alarm" + (i + 1) + "_status", asAlarmForASensor98.getAlarms().get(i).isStatus());
                                sharedPreferencesForAlarm.putString("AS98_Alarm" + (i + 1) + "_time", asAlarmForASensor98.getAlarms().get(i).getTime());
                                if (asAlarmForASensor98.getAlarms().get(i).getWeekday() != null) {
                                    for (int j = 0; j < asAlarmForASensor98.getAlarms().get(i).getWeekday().size(); j++) {
                                        sharedPreferencesForAlarm.putInt("AS98_Alarm" + (i + 1) + "_week_day" + (j + 1), asAlarmForASensor98.getAlarms().get(i).getWeekday().get(j));
                                    }
                                }
                            }
                        }
                        sharedPreferencesForAlarm.putBoolean("AS98_isFrom_ASSettings", true);
                        log.debug(TAG + "AS98ServiceExtra", WatchService.getExtras().toString());
                        // Unlike the other tasks, this one starts AS98ScannerService inside
                        // doInBackground, so onPostExecute has nothing to do.
                        activity.startService(WatchService);
                    }
                } catch (Exception e) {
                    App.error(TAG, "asAlarmForAS95-getAlarm or getWeekday", e);
                    log.error(TAG + "_asAlarmForAS95-getAlarm or getWeekday", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Sends AS87 alarms from the static settings without a database reload. The values go both
     * into the intent as numbered extras and into preferences.
     */
    private class AS87_setAlarm extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected void onPreExecute() {

            // The dialog is recreated if missing, and showing it is wrapped so a failure to show
            // does not stop the write.
            if (mProgressDialog == null)
                mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(getResources().getString(R.string.AS87_lbl_Syncronizing));
            mProgressDialog.setCancelable(false);
            try {
                show(TAG, mProgressDialog);
            } catch (Exception e) {
                App.error(e);
            }
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reads the static settings that updateAlarm has just filled from asAlarm.
            if (Constants.currentUserAsDeviceSettingsForAS87 != null) {
                try {
                    ASAlarmForAS95 asAlarmForAS95 = Constants.currentUserAsDeviceSettingsForAS87.getAlarmForAS95();
                    if (asAlarmForAS95 != null && asAlarmForAS95.getAlarms() != null) {
                        // The application context is used for the service intent.
                        WatchService = new Intent(activity.getApplicationContext(), AS87Service.class);
                        WatchService.putExtra("AS87_setAlarm", true);
                        for (int i = 0; i < asAlarmForAS95.getAlarms().size(); i++) {
                            if (asAlarmForAS95.getAlarms().get(i) != null) {

                                // Extras are numbered from 1: the first alarm's time goes in
                                // "AS87_setAlarm_AlarmTime1".
                                WatchService.putExtra("AS87_setAlarm_AlarmTime" + (i + 1), asAlarmForAS95.getAlarms().get(i).getTime());
                                WatchService.putExtra("AS87_setAlarm_Status" + (i + 1), asAlarmForAS95.getAlarms().get(i).isStatus());
                                WatchService.putExtra("AS87_setAlarm_weekdays" + (i + 1), asAlarmForAS95.getAlarms().get(i).getWeekday());

                                // The same values are also written to preferences under
                                // "AS87_Alarm" keys.
                                sharedPreferencesForAlarm.putString("AS87_Alarm" + (i + 1) + "_name", asAlarmForAS95.getAlarms().get(i).getAlarmName());
                                sharedPreferencesForAlarm.putBoolean("AS87_Alarm" + (i + 1) + "_status", asAlarmForAS95.getAlarms().get(i).isStatus());
                                sharedPreferencesForAlarm.putString("AS87_Alarm" + (i + 1) + "_time", asAlarmForAS95.getAlarms().get(i).getTime());
                                if (asAlarmForAS95.getAlarms().get(i).getWeekday() != null) {
                                    for (int j = 0; j < asAlarmForAS95.getAlarms().get(i).getWeekday().size(); j++) {
                                        sharedPreferencesForAlarm.putInt("AS87_Alarm" + (i + 1) + "_week_day" + (j + 1), asAlarmForAS95.getAlarms().get(i).getWeekday().get(j));
                                    }
                                }
                            }
                        }
                        sharedPreferencesForAlarm.putBoolean("AS87_isFrom_ASSettings", true);
                    }
                } catch (Exception e) {
                    App.error(TAG, "asAlarmForAS87-getAlarm or getWeekday", e);
                    log.error(TAG + " asAlarmForAS87-getAlarm or getWeekday", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Starts AS87Service on the main thread once the intent has been built.
            if (WatchService != null)
                activity.startService(WatchService);
        }
    }

    /**
     * Same as the AS87 task but with AS97 extras, preference keys and service, and a plain
     * progress dialog without timeout.
     */
    private class AS97_setAlarm extends AsyncTask<Void, Void, Void> {
        Intent WatchService;
        boolean isFromBackPress;

        public AS97_setAlarm(boolean isFromBackPress) {
            this.isFromBackPress = isFromBackPress;
        }

        @Override
        protected void onPreExecute() {
            // No timeout is armed, so only the set broadcast or a disconnect takes the screen
            // away.
            showProgressDialog(getResources().getString(R.string.AS97_lbl_Syncronizing));
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (Constants.currentUserAsDeviceSettingsForAS97 != null) {
                try {
                    ASAlarmForAS95 asAlarmForAS95 = Constants.currentUserAsDeviceSettingsForAS97.getAlarmForAS95();
                    if (asAlarmForAS95 != null && asAlarmForAS95.getAlarms() != null) {
                        // Built only when the static AS97 settings hold a non-null alarm list.
                        WatchService = new Intent(activity.getApplicationContext(), AS97Service.class);
                        WatchService.putExtra("AS97_setAlarm", true);
                        for (int i = 0; i < asAlarmForAS95.getAlarms().size(); i++) {
                            if (asAlarmForAS95.getAlarms().get(i) != null) {

                                WatchService.putExtra("AS97_setAlarm_AlarmTime" + (i + 1), asAlarmForAS95.getAlarms().get(i).getTime());
                                WatchService.putExtra("AS97_setAlarm_Status" + (i + 1), asAlarmForAS95.getAlarms().get(i).isStatus());
                                WatchService.putExtra("AS97_setAlarm_weekdays" + (i + 1), asAlarmForAS95.getAlarms().get(i).getWeekday());

                                sharedPreferencesForAlarm.putString("AS97_Alarm" + (i + 1) + "_name", asAlarmForAS95.getAlarms().get(i).getAlarmName());
                                sharedPreferencesForAlarm.putBoolean("AS97_Alarm" + (i + 1) + "_status", asAlarmForAS95.getAlarms().get(i).isStatus());
                                sharedPreferencesForAlarm.putString("AS97_Alarm" + (i + 1) + "_time", asAlarmForAS95.getAlarms().get(i).getTime());
                                if (asAlarmForAS95.getAlarms().get(i).getWeekday() != null) {
                                    for (int j = 0; j < asAlarmForAS95.getAlarms().get(i).getWeekday().size(); j++) {
                                        sharedPreferencesForAlarm.putInt("AS97_Alarm" + (i + 1) + "_week_day" + (j + 1), asAlarmForAS95.getAlarms().get(i).getWeekday().get(j));
                                    }
                                }
                            }
                        }
                        sharedPreferencesForAlarm.putBoolean("AS97_isFrom_ASSettings", true);
                        log.error(TAG + "_AS97ServiceExtra", WatchService.getExtras().toString());
                    }
                } catch (Exception e) {
                    App.error(TAG, "asAlarmForAS97-getAlarm or getWeekday", e);
                    log.error(TAG + " asAlarmForAS97-getAlarm or getWeekday", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Starts AS97Service on the main thread once the intent has been built.
            if (WatchService != null)
                activity.startService(WatchService);

        }
    }

    /**
     * Deletes alarms only for AS99 with a BLE helper present, wrapping the given list in a new
     * container; any other model does nothing.
     */
    public void deleteAlarms(ArrayList<ASAlarmTimeForAS95> pAlarmList) {
        if ("AS99".equalsIgnoreCase(currentSelectedWatch) && activity.bleForActivity != null) {
            ASAlarmForAS95 aSAlarmForAS95 = new ASAlarmForAS95();
            aSAlarmForAS95.setAlarms(pAlarmList);
            activity.bleForActivity.deleteAlarm(aSAlarmForAS95);
        }
    }

    /**
     * Event bus handler for the AS99 read. The alarms are taken from
     * Constants.currentUserAsDeviceSettingsForAS99 rather than from the event object.
     */
    @Subscribe
    public void onGetAlarmResponse(final GetAlarmResponse pGetAlarmResponse) {
        // Bus events may arrive off the main thread, so all list and dialog changes run on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The read has answered, so the timeout is cancelled before the dialog is closed.
                if (handler != null) handler.removeCallbacks(runnableForDeviceAlarmData);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                // Continues only when the AS99 settings hold at least one alarm list, from either
                // the AS95-type or the AS98-type container.
                if (Constants.currentUserAsDeviceSettingsForAS99 != null &&
                        ((Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS95() != null && Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS95().getAlarmSettingsArrayList() != null)
                                || (Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS98() != null && Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS98().getAlarmSettingsArrayList() != null))) {
                    if (Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS95().getAlarmSettingsArrayList().size() > 0 || (Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS98() != null && Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS98().getAlarmSettingsArrayList() != null && Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS98().getAlarmSettingsArrayList().size() > 0)) {
                        // The AS95-type list is used when it has entries; the AS98-type list is
                        // used only otherwise.
                        if (Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS95().getAlarmSettingsArrayList().size() > 0) {
                            for (AlarmSettings aSAlarm : Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS95().getAlarmSettingsArrayList()) {
                                // Each stored alarm is copied into a new object, so edits on
                                // screen do not touch the static settings.
                                alarmSetting = new AlarmSettings(aSAlarm);
                                alarmSetting.setWriteOnDevice(true);
                                // Adds to alarmTime and to the visible list, since AS99 is among
                                // the models setAlarms displays.
                                setAlarms(true, false);
                                // Records the switch state read from the device at the same index
                                // as the list entry.
                                exitingAlarmState.add(aSAlarm.getSwitchAlarm());
                            }
                        } else {
                            // Fallback to the AS98-type list with the same copy and display steps.
                            for (AlarmSettings aSAlarm : Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS98().getAlarmSettingsArrayList()) {
                                alarmSetting = new AlarmSettings(aSAlarm);
                                alarmSetting.setWriteOnDevice(true);
                                setAlarms(true, false);
                                exitingAlarmState.add(aSAlarm.getSwitchAlarm());
                            }
                        }
                        dataListAdapterAS87AlarmSettings.notifyDataSetChanged();
                    }
                }
                onBackPressRequire = false;
            }
        });
    }

    @Subscribe
    public void onSetAlarmResponse(final SetAlarmResponse pSetAlarmResponse) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The AS99 write was confirmed: cancel the timeout, close the dialog and leave
                // with the flag set.
                removeHandlerDismissProgress();
                onBackPressRequire = true;
                activity.onBackPressed();
            }
        });
    }

    @Subscribe
    public void onAS99DisconnectDevice(AS99DisconnectDevice pAS99DisconnectDevice) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, "onAS99DeviceDisconnect", "received " + activity, false);
        // Goes back to the device settings screen when the stored AS99 settings have a MAC
        // address, otherwise to device selection.
        if (activity.bleForActivity != null)
            activity.bleForActivity.removeFrgTillFrgName((Constants.currentUserAsDeviceSettingsForAS99 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress())) ? DeviceSettingScreenFragment.TAG : DeviceSelectionFragment.TAG, bndArgs);
    }

    /**
     * Shared cleanup: cancel every pending timeout post, then close the dialog if it is showing.
     */
    private void removeHandlerDismissProgress() {
        if (handler != null) handler.removeCallbacks(runnableForDeviceAlarmData);
        if (mProgressDialog != null && mProgressDialog.isShowing())
            dismiss(TAG, mProgressDialog);
    }

    /**
     * On a user back press, writes the current list to the watch and returns false, or returns
     * true without writing when the watch is not connected or the flag is set. Leaving after a
     * write is left to the confirmation, disconnect or timeout handlers.
     */
    @Override
    public boolean onBackPressed() {
        // Set only when this fragment itself triggered the back press.
        if (onBackPressRequire) return true;
        // AS87 writes only while AS87Service reports the watch connected.
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            if (AS87Service.AnalogWatchConnected) {
                // Rebuilt from scratch so the sent list matches the screen; setAlarms() does not
                // add rows to the visible list for AS87.
                alarmTime.clear();
                for (int i = 0; i < alarmSettingsListData.size(); i++) {
                    alarmSetting = alarmSettingsListData.get(i);
                    // Each visible alarm is converted in order into alarmTime.
                    setAlarms();
                }
                if (alarmTime != null) {
                    // Container, database and static settings are updated before the task runs,
                    // because the task reads the static settings.
                    asAlarm.setAlarms(alarmTime);
                    // Stores the new list through updateAlarm before the device write starts.
                    updateAlarm();
                    // Starts the AS87 device write; the screen is left later by the set
                    // confirmation broadcast.
                    as87_setAlarm = new AS87_setAlarm();
                    as87_setAlarm.execute();
                }
            } else return true;
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            // AS97 repeats the AS87 steps with its own service flag and task.
            if (AS97Service.AnalogWatchConnected) {
                alarmTime.clear();
                for (int i = 0; i < alarmSettingsListData.size(); i++) {

                    alarmSetting = alarmSettingsListData.get(i);
                    setAlarms();
                }
                if (alarmTime != null) {
                    asAlarm.setAlarms(alarmTime);
                    updateAlarm();
                    as97_setAlarm = new AS97_setAlarm(true);
                    as97_setAlarm.execute();
                }
            } else return true;
        } else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            // AS99 writes through the BLE helper while AS99Service reports a connection; otherwise
            // it falls through and returns true.
            if (AS99Service.isConnected) {
                // Shown before conversion; it is closed by onSetAlarmResponse or by
                // removeHandlerDismissProgress.
                showProgressDialog(getResources().getString(R.string.AS99_lbl_syncronizing));
                alarmTime.clear();
                ArrayList<ASAlarmTimeForAS95> updatedAlarmData = null;
                for (int i = 0; i < alarmSettingsListData.size(); i++) {
                    alarmSetting = alarmSettingsListData.get(i);
                    // An alarm counts as toggled only when both lists are the same length, it is
                    // already on the device and its switch differs from the loaded state. With
                    // loaded states [true, false, true] and the second switched on,
                    // updatedAlarmData gets one entry.
                    if (exitingAlarmState.size() == alarmSettingsListData.size() && alarmSetting.isWriteOnDevice() && (exitingAlarmState.get(i) != alarmSetting.getSwitchAlarm())) {
                        if (updatedAlarmData == null)
                            updatedAlarmData = new ArrayList<>();
                        updatedAlarmData.add(getAlarmInstance(alarmSetting, true));
                    }
                    // Every alarm, toggled or not, is converted into alarmTime without being shown
                    // again.
                    setAlarms(false, true);
                }
                if (alarmTime != null) {
                    asAlarm.setAlarms(alarmTime);
                    updateAlarm();
                    if (activity.bleForActivity != null) {
                        activity.bleForActivity.initRegisterForNotifications(this);
                        // The helper gets the full saved list plus the toggled ones, or null when
                        // none changed.
                        if (activity.bleForActivity.setAlarm(Constants.currentUserAsDeviceSettingsForAS99.getAlarmForAS95(), updatedAlarmData)) {
                            // A started write returns false and waits for SetAlarmResponse to
                            // leave the screen.
                            return false;
                        }
                        // When the helper reports failure, the attempt is logged and the method
                        // returns true.
                        HMLogger.writeDetailLogs(activity, "Detailed Logs" + " : " + "AS99" + " : ", "get Alarm onBackPressed() write on Device fail ", 1, false);
                    }
                }
            }
            // AS99 returns true on every path except a started write.
            return true;
        } else if (currentSelectedWatch.equalsIgnoreCase("AS98")) {
            // AS98 pads the write to the stored AS98 count, like the connection-status handler.
            if (AS98ScannerService.AnalogWatchConnected) {
                alarmTimeAS98.clear();

                // "AlarmCount" is updated to the visible size before padding.
                sharedPrefAlarmSets.edit().putInt("AlarmCount", alarmSettingsListData.size()).commit();
                // With 3 visible and 5 stored alarms, entries 3 and 4 become default off alarms.
                for (int i = 0; i < alarmTimeFor98.size(); i++) {
                    alarmSetting = new AlarmSettings();
                    if (i < alarmSettingsListData.size()) {
                        alarmSetting = alarmSettingsListData.get(i);
                        setAlarms(false, false);
                    } else {
                        // Padding entries are off "Wake Up" alarms at "00:00" with no weekdays.
                        setDefaultDataAS98();
                    }
                }

                if (alarmTimeAS98 != null) {
                    as98Alarm.setAlarms(alarmTimeAS98);
                    updateAlarm();
                    // Constructed with true for isFromBackPress; the confirmation broadcast or the
                    // timeout leaves the screen.
                    as98_setAlarm = new AS98_setAlarm("Wake up", "00:00", 0, true);
                    as98_setAlarm.execute();
                }
            } else return true;
        } else if (currentSelectedWatch.equalsIgnoreCase("AS95")) {
            // AS95 uses the same padding steps with alarmTime and ScannerService's connection
            // flag.
            if (ScannerService.AnalogWatchConnected) {
                alarmTime.clear();
                // "AlarmCount" is updated to the visible size before padding.
                sharedPrefAlarmSets.edit().putInt("AlarmCount", alarmSettingsListData.size()).commit();
                for (int i = 0; i < alarmTimeFor95.size(); i++) {
                    alarmSetting = new AlarmSettings();
                    if (i < alarmSettingsListData.size()) {
                        alarmSetting = alarmSettingsListData.get(i);
                        setAlarms(false, false);
                    } else {
                        setDefaultData();
                    }
                }

                if (alarmTime != null) {
                    asAlarm.setAlarms(alarmTime);
                    updateAlarm();
                    // Starts the AS95 device write; only the set confirmation or a disconnect
                    // closes the screen afterwards.
                    as95_setAlarm = new AS95_setAlarm("Wake up", "00:00", 0, true);
                    as95_setAlarm.execute();
                }
            } else return true;
        }
        // Reached after a write was started, or when currentSelectedWatch matches no model.
        return false;
    }

    /**
     * Padding entry appended to alarmTime: switched off, "00:00", named "Wake Up", with an empty
     * weekday list, so a write keeps the stored number of slots.
     */
    private void setDefaultData() {
        ASAlarmTimeForAS95 alarm = new ASAlarmTimeForAS95();
        alarm.setStatus(false);
        alarm.setTime("00:00");
        alarm.setAlarmName("Wake Up");
        alarm.setWeekday(new ArrayList<Integer>());
        alarmTime.add(alarm);
    }

    /**
     * Same padding entry in the AS98 type, appended to alarmTimeAS98.
     */
    private void setDefaultDataAS98() {
        ASAlarmTimeForAS98 alarm = new ASAlarmTimeForAS98();
        alarm.setStatus(false);
        alarm.setTime("00:00");
        alarm.setAlarmName("Wake Up");
        alarm.setWeekday(new ArrayList<Integer>());
        alarmTimeAS98.add(alarm);
    }

    /**
     * Shows the dialog without arming the timeout; use setHandlerDialog when a missing answer
     * should close the screen after 30 seconds.
     */
    private void showProgressDialog(String msg) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        show(TAG, mProgressDialog);
    }
}
