/*
 * Shows and edits the automatic pulse setting of an AS99 watch: an on/off switch plus a measuring
 * interval in minutes. On load it either asks the connected watch for its current values and shows
 * a progress dialog until the AutoPulseSettingsResponse event arrives, or, when the watch is not
 * connected, fills the screen from the stored device record or the in-memory AS99 settings. The
 * interval lives in the shared static Constants.MinuteForAutoPulse, which the picker listener, the
 * Set and Cancel buttons, the response parser and the save path all read and write. Leaving the
 * screen while connected writes the values to the watch and holds the back press until
 * AutoPulseWrittenSuccessfully arrives; that handler stores the values and repeats the back press.
 * Receivers and notifications are registered in onResume and removed in onPause, and a disconnect
 * event pops back to device settings or device selection.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.AutoPulse;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleForActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DisconnectDevice;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AutoPulseSettingsResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AutoPulseWrittenSuccessfully;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS99AutoPulseSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private static final String TAG = "AS99AutoPulseSettingsFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);
    /**
     * Formatters for the display-time conversions. initVariables fills them from the base-class
     * getters, one without a meridian and one with it.
     */
    private SimpleDateFormat dateFormatAutoSleepStartEnd24Hr, dateFormatAutoSleepStartEndAMPM;
    /**
     * This initial value depends on Constants.TIME_FORMAT when the fragment is built, but
     * initVariables replaces all four slot arrays with empty entries before any use.
     */
    private String[] hrStartEndTime = {Constants.TIME_FORMAT.equals("24-hours") ? "22" : "10", "06"};
    /**
     * AM/PM labels from getAmPmStrings. onTimeSet gives hours 0 to 11 index 0 and hours 12 to 23
     * index 1.
     */
    private String[] meridianFormat;
    private ASDeviceSettings asDeviceSettings;
    private HMEditText etAutoPulseMeasuringInterval;
    /**
     * The slot arrays each hold two entries, indexed by the position argument of
     * openTimePickerAutoSleep.
     */
    private String[] minStartEndTime = {"00", "00"};
    private String[] meridianStartEndTime = {"", ""};
    private int[] hourDifferenceStartEndTime = {0, 0};
    private Dialog alertDialog;
    private Bundle bndArgs;
    private AutoPulse autoPulse;
    private HMBaseViewBindingActivity activity;
    private SettingsDataHelper settingsDataHelper;
    private HMSwitchButton sbAS99SettingsAutoPulseMode;
    /**
     * loadData replaces this with the bundle's "selectedWatch". Only "AS99", in any letter case,
     * makes postInitVariable load settings.
     */
    private String currentSelectedWatch = "AS87";
    /**
     * Maps the wheel index to minutes through InactivityTime and writes them straight into the
     * shared constant. The value therefore changes while the wheel turns, before Set is pressed.
     * For example, index 5 gives "30", so the constant becomes 30.
     */
    private final NumberPicker.OnValueChangeListener remindMinuteChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker pickerAge, int oldVal, int newVal) {
            if (newVal < InactivityTime.size()) {
                Constants.MinuteForAutoPulse = Integer.parseInt(InactivityTime.get(newVal));
            }
        }
    };
    private SharedPreferences sharedPreferencesForAutoSleep = null;
    /**
     * Picker labels "5", "10", … "240" in steps of 5, 48 entries in all, built in initVariables.
     */
    private ArrayList<String> InactivityTime;
    private ProgressDialog mProgressDialog;

    /**
     * Value returned by onBackPressed. It becomes true only when the watch is not connected or
     * after the write to the watch is confirmed.
     */
    private boolean onBackpress = false;

    public AS99AutoPulseSettingsFragment() {
    }

    /**
     * The bundle and activity go straight into fields, not through setArguments. A fragment
     * rebuilt through the empty constructor has a null bndArgs, and loadData then keeps the
     * default watch name.
     */
    public static AS99AutoPulseSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs) {
        AS99AutoPulseSettingsFragment fragment = new AS99AutoPulseSettingsFragment();
        fragment.bndArgs = bndArgs;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_as99_auto_pulse_settings, container, false);
    }

    @Override
    public void initViews(View view) {
        sbAS99SettingsAutoPulseMode = (HMSwitchButton) findViewById(R.id.sbAS99SettingsAutoPulseMode);
        etAutoPulseMeasuringInterval = (HMEditText) findViewById(R.id.etAutoPulseMeasuringInterval);
    }

    @Override
    public void initVariables() {
        // Taken again from getActivity so the field is set even when the factory was not used.
        activity = (HMBaseViewBindingActivity) getActivity();
        sharedPreferencesForAutoSleep = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);
        // postInitViews and onBackPressed call bleForActivity without a null check, so one is
        // created in the ADD flow when the activity has none.
        if (activity.bleForActivity == null) {
            activity.bleForActivity = new BleForActivity(activity, BleForActivity.DeviceFlow.ADD);
        }
        settingsDataHelper = new SettingsDataHelper(activity);
        dateFormatAutoSleepStartEnd24Hr = getTimeFormatWithoutMeridian();
        dateFormatAutoSleepStartEndAMPM = getTimeFormatWithMeridian();
        meridianFormat = getAmPmStrings();
        InactivityTime = new ArrayList<>();
        // i runs 5, 10, … 240.
        for (int i = 5; i <= 240; i += 5) {
            InactivityTime.add(String.valueOf(i));
        }
        hrStartEndTime = new String[]{"", ""};
        minStartEndTime = new String[]{"", ""};
        meridianStartEndTime = new String[]{"", ""};
        hourDifferenceStartEndTime = new int[]{0, 0};
        // setHandlerDialog recreates this if it is ever null.
        mProgressDialog = new ProgressDialog(activity);
    }

    @Override
    public void postInitViews() {
        // Sets this screen's title and a Back label on the shared toolbar. The boolean flags are
        // passed through to the activity unchanged.
        activity.ToolbarBottomMenuControl(activity, "AS99AutoPulseSettingsFragment", getResources().getString(R.string.Settings_AS99_Automatic_pulse), false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
        // Registers this fragment so its @Subscribe handlers receive the watch events.
        activity.bleForActivity.initRegisterForNotifications(this);
    }

    /**
     * Requires autoPulse to be non-null. It copies the stored status and minutes into the switch,
     * the shared constant and the text field, so 45 stored minutes show as "45 " plus the minute
     * label.
     */
    private void setData() {
        sbAS99SettingsAutoPulseMode.setChecked(autoPulse.isAutoPulseStatus());
        Constants.MinuteForAutoPulse = autoPulse.getAutoPulseMinutes();
        etAutoPulseMeasuringInterval.setText(Constants.MinuteForAutoPulse + " " + getString(R.string.miniute));
    }

    /**
     * Starting values of off and 30 minutes. The text field stays untouched until one of the
     * loaders sets it.
     */
    private void setDefaultData() {
        sbAS99SettingsAutoPulseMode.setChecked(false);
        Constants.MinuteForAutoPulse = 30;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivToolbarBack) {
            // The toolbar back button is shared, so it only acts when this fragment is on top.
            if (activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        } else if (id == R.id.etAutoPulseMeasuringInterval) {
            openTimePickerAutoSleepReminder();
        }
    }


    /**
     * Connected watch: the first press shows the dialog, starts the write and returns false. The
     * success handler then sets the flag to true and presses back again, and that second call
     * returns true. Without a connection it returns true at once, and nothing is written or stored
     * in that path.
     */
    @Override
    public boolean onBackPressed() {
        if (!onBackpress) {
            if (AS99Service.isConnected) {
                setHandlerDialog();
                // Stays false so the press is held until the write is confirmed.
                onBackpress = false;
                activity.bleForActivity.writeAutoPulseSettings(sbAS99SettingsAutoPulseMode.isChecked(), Constants.MinuteForAutoPulse);

            } else {
                onBackpress = true;
            }
        }
        return onBackpress;
    }


    @Subscribe
    public void onAutoPulseWrittenSuccessfully(AutoPulseWrittenSuccessfully autoPulseSettingsResponse) {
        // Posted to the UI thread because it changes views and dialogs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stores the values before the flag flips, so they are saved before the screen
                // closes.
                setAutoPulse();
                onBackpress = true;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                // Repeats the back press, which onBackPressed now lets through because onBackpress
                // is true.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds an AutoPulse from the switch state and the shared minutes and always puts it into the
     * in-memory AS99 settings. The database record is updated only when one exists with a
     * non-empty MAC address and a non-null source.
     */
    public void setAutoPulse() {

        AutoPulse autoPulse = new AutoPulse();
        autoPulse.setAutoPulseStatus(sbAS99SettingsAutoPulseMode.isChecked());
        autoPulse.setAutoPulseMinutes(Constants.MinuteForAutoPulse);
        Constants.currentUserAsDeviceSettingsForAS99.setAutoPulse(autoPulse);
        ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
        if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress()) && deviceSettings.getSource() != null) {
            deviceSettings.setAutoPulse(autoPulse);
            settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
        }
    }

    /**
     * Turns a display time into the "yyyy-MM-dd HH:mm:ss" form, using the 24-hour or the meridian
     * formatter as TimeFormat selects. It returns null when parsing fails.
     */
    public String getDateFromAutoSleepTime(String TimeFormat, String timeHMM) {
        try {
            SimpleDateFormat dateFormatSent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            if (TimeFormat.equals("24-hours")) {
                return dateFormatSent.format(dateFormatAutoSleepStartEnd24Hr.parse(timeHMM.trim() + " "));
            } else {
                return dateFormatSent.format(dateFormatAutoSleepStartEndAMPM.parse(timeHMM.trim()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the interval picker dialog. The wheel edits the shared constant directly, through
     * remindMinuteChange.
     */
    private void openTimePickerAutoSleepReminder() {
        alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.gender_picker_dialog);
        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Button ButtonSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button ButtonCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);

        final NumberPicker timePickerAutoPulse = (NumberPicker) alertDialog.findViewById(R.id.gender_picker);
        // Kept so Cancel can undo changes the listener has already made.
        final int previousMinutes = Constants.MinuteForAutoPulse;
        int value = 0;
        // Finds the list index of the current minutes. If no entry matches, for example 7, value
        // stays 0 and the wheel starts at "5".
        for (int k = 0; k < InactivityTime.size(); k++) {
            if (String.valueOf(Constants.MinuteForAutoPulse).equals(InactivityTime.get(k))) {
                value = k;
                break;
            }
        }
        // The wheel indices run 0 to 47, and setDisplayedValues shows the minute strings in place
        // of the raw indices.
        timePickerAutoPulse.setMaxValue(InactivityTime.size() - 1);
        timePickerAutoPulse.setMinValue(0);
        try {
            timePickerAutoPulse.setDisplayedValues(InactivityTime.toArray(new String[InactivityTime.size()]));
        } catch (Exception e) {
            Log.d("timePickerAutoPulse ", " Error : " + e.getMessage());
        }
        // Without wrapping, the wheel stops at 240 and does not roll over to 5.
        timePickerAutoPulse.setWrapSelectorWheel(false);
        timePickerAutoPulse.setOnValueChangedListener(remindMinuteChange);
        timePickerAutoPulse.setValue(value);
        ButtonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener has already stored the chosen minutes in
                // Constants.MinuteForAutoPulse, so this only shows them. Cancel restores the
                // previous value.
                etAutoPulseMeasuringInterval.setText(Constants.MinuteForAutoPulse + " " + getString(R.string.miniute));

                if (alertDialog.isShowing()) {
                    dismiss(TAG, alertDialog);
                }
            }
        });
        ButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the value from before the dialog opened, since every turn of the wheel
                // has already overwritten it.
                Constants.MinuteForAutoPulse = previousMinutes;
                if (alertDialog.isShowing()) {
                    dismiss(TAG, alertDialog);
                }
            }
        });
        show(TAG, alertDialog);
    }

    /**
     * Reads the time text into the given slot, sends hour, minute and hour difference to a
     * TimePickerFragment and formats the chosen time back into txtForTime. In 12-hour mode, 14:05
     * shows as "02:05 " plus meridianFormat[1], and 00:30 shows as "12:30 " plus
     * meridianFormat[0]. In 24-hours mode, 14:05 shows as "14:05 " with an empty meridian.
     */
    private void openTimePickerAutoSleep(final HMTextView txtForTime, final int position) {
        setHrMinMeridian(txtForTime.getText().toString(), position);

        // Text carrying the second meridian label sends an HourDifference of 12 to the picker.
        if (meridianStartEndTime[position].equals(meridianFormat[1])) {
            hourDifferenceStartEndTime[position] = 12;
        } else if (hrStartEndTime[position].equals("12") && meridianStartEndTime[position].equals(meridianFormat[1])) {
            hourDifferenceStartEndTime[position] = 0;
        } else if (hrStartEndTime[position].equals("12") && meridianStartEndTime[position].equals(meridianFormat[0])) {
            hourDifferenceStartEndTime[position] = 0;
            hrStartEndTime[position] = "" + (Integer.parseInt(hrStartEndTime[position]) - 12);
        } else {
            hourDifferenceStartEndTime[position] = 0;
        }

        Bundle bundle = new Bundle();
        bundle.putString("Hour", hrStartEndTime[position]);
        bundle.putString("Minute", minStartEndTime[position]);
        bundle.putInt("HourDifference", hourDifferenceStartEndTime[position]);
        TimePickerFragment timepicker = new TimePickerFragment();
        timepicker.setOnTimeSetListener(new OnTimeSetListener() {

            @Override
            public void onTimeSet(int hours, int minutes) {
                try {
                    hrStartEndTime[position] = String.valueOf(hours);
                    minStartEndTime[position] = String.valueOf(minutes);
                    // Pads to two digits, so 9 becomes "09".
                    if (hrStartEndTime[position].length() != 2) {
                        hrStartEndTime[position] = "0" + hrStartEndTime[position];
                    }
                    if (minStartEndTime[position].length() != 2) {
                        minStartEndTime[position] = "0" + minStartEndTime[position];
                    }
                    // Cleared first so 24-hours mode leaves it empty, while the branch below sets
                    // it in 12-hour mode.
                    meridianStartEndTime[position] = "";
                    if (!Constants.TIME_FORMAT.equals("24-hours")) {
                        int timeWithOutMeridian = hours;
                        // 13 to 23 become 1 to 11 with the second label. 0 becomes 12 with the
                        // first label, and 12 keeps its value with the second label.
                        if (timeWithOutMeridian > 12) {
                            timeWithOutMeridian = timeWithOutMeridian - 12;
                            meridianStartEndTime[position] = meridianFormat[1];
                        } else if (timeWithOutMeridian == 0) {
                            timeWithOutMeridian = timeWithOutMeridian + 12;
                            meridianStartEndTime[position] = meridianFormat[0];
                        } else if (timeWithOutMeridian == 12) {
                            meridianStartEndTime[position] = meridianFormat[1];
                        } else {
                            meridianStartEndTime[position] = meridianFormat[0];
                        }
                        hrStartEndTime[position] = String.valueOf(timeWithOutMeridian);

                        minStartEndTime[position] = String.valueOf(minutes);
                        if (hrStartEndTime[position].length() != 2) {
                            hrStartEndTime[position] = "0" + hrStartEndTime[position];
                        }
                        if (minStartEndTime[position].length() != 2) {
                            minStartEndTime[position] = "0" + minStartEndTime[position];
                        }
                    }
                    txtForTime.setText(hrStartEndTime[position] + ":" + minStartEndTime[position] + " " + meridianStartEndTime[position]);
                } catch (Exception e) {
                    log.error(e.getMessage());
                    App.error(e.getMessage());
                }
            }

        });
        timepicker.setArguments(bundle);
        final FragmentManager manager = activity.getFragmentManager();
        show(TAG, timepicker, manager, "");

    }

    /**
     * Expects "hh:mm label" with a colon and, after it, a space. "10:30 X" splits into "10", "30"
     * and "X". Text without a space makes substring throw.
     */
    private void setHrMinMeridian(String strTimeWithMeridian, int position) {
        if (strTimeWithMeridian != null) {
            hrStartEndTime[position] = strTimeWithMeridian.substring(0, strTimeWithMeridian.indexOf(":"));
            minStartEndTime[position] = strTimeWithMeridian.substring(strTimeWithMeridian.indexOf(":") + 1, strTimeWithMeridian.indexOf(" "));
            meridianStartEndTime[position] = strTimeWithMeridian.substring(strTimeWithMeridian.indexOf(" ") + 1);

        }
    }

    /**
     * The reverse of getDateFromAutoSleepTime: it parses the full date-time and formats only the
     * display time. It returns null on any exception.
     */
    public String getAutoSleepTimeFromDate(String TimeFormat, String timeHMM) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (TimeFormat.equals("24-hours")) {
                Date timeValue = sdf.parse(timeHMM);
                return dateFormatAutoSleepStartEnd24Hr.format(timeValue);
            } else {
                Date timeValue = sdf.parse(timeHMM);
                return dateFormatAutoSleepStartEndAMPM.format(timeValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister call in onPause, so events reach this fragment only while it
        // is resumed.
        if (activity.bleForActivity != null)
            activity.bleForActivity.initRegisterForNotifications(this);
        if (settingsDataHelper == null)
            settingsDataHelper = new SettingsDataHelper(activity);
        // Registered here and removed in onPause, so each resume adds exactly one registration to
        // match.
        BroadcastRegister();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
    }

    @Override
    public void onPause() {
        // Relies on BroadcastRegister having run in onResume, since unregistering a receiver that
        // is not registered throws.
        activity.unregisterReceiver(mGattUpdateReceiver);
        hideProgressDialog();
        super.onPause();
        if (activity.bleForActivity != null) {
            activity.bleForActivity.unRegisterForNotifications(this);
        }
    }


    private void BroadcastRegister() {
        // The flag form is used from API 33, where RECEIVER_NOT_EXPORTED exists. It keeps
        // broadcasts from other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter());
        }
    }

    /**
     * A set-auto-sleep result from either service closes the dialog and goes back. A connection
     * status with Connection_Status false, while that service's AnalogWatchConnected is also
     * false, sets the inherited removeFrgWithBackPressedCount to 2 and then goes back.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            App.debug("onReceive : " + action);
            if ("com.dalnenor.bleapi.AS87Service.as87_setAutoSleep".equals(intent.getAction())
                    || "com.dalnenor.bleapi.AS97Service.as97_setAutoSleep".equals(intent.getAction())) {
                hideProgressDialog();
                activity.onBackPressed();
            } else if ("com.dalnenor.bleapi.AS97Service.AS97_connection_status".equals(action)) {
                if (!intent.getBooleanExtra("Connection_Status", false) && !AS97Service.AnalogWatchConnected) {
                    removeFrgWithBackPressedCount = 2;
                    activity.onBackPressed();

                }
            } else if ("com.dalnenor.bleapi.AS87Service.AS87_connection_status".equals(action)) {
                if (!intent.getBooleanExtra("Connection_Status", false) && !AS87Service.AnalogWatchConnected) {
                    removeFrgWithBackPressedCount = 2;
                    activity.onBackPressed();
                }
            }
        }
    };

    @Override
    public void addListeners() {
        // The shared toolbar back button is routed to this fragment's onClick.
        activity.ivToolbarBack.setOnClickListener(this);
        etAutoPulseMeasuringInterval.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (bndArgs != null) {
            // If the bundle has no "selectedWatch", this becomes null, and postInitVariable then
            // only applies the defaults.
            currentSelectedWatch = bndArgs.getString("selectedWatch");
        }
        postInitVariable();
    }

    /**
     * The defaults come first so the switch and constant always hold values. A connected AS99 is
     * asked for its settings, with the dialog shown until the response. Otherwise the stored
     * record is used, then the in-memory settings. If neither has an AutoPulse, the defaults stay
     * and the text field stays empty.
     */
    private void postInitVariable() {
        setDefaultData();
        if (currentSelectedWatch != null && currentSelectedWatch.equalsIgnoreCase("AS99")) {
            if (AS99Service.isConnected) {
                if (activity.bleForActivity != null) {
                    activity.bleForActivity.initRegisterForNotifications(this);
                    activity.bleForActivity.getAutoPulseSettings();
                    setHandlerDialog();
                }
            } else {
                asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
                if (asDeviceSettings.getAutoPulse() != null) {
                    autoPulse = asDeviceSettings.getAutoPulse();
                    setData();
                } else {
                    if (Constants.currentUserAsDeviceSettingsForAS99.getAutoPulse() != null) {
                        setDataFromConstant();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onAutoPulseSettingsResponse(AutoPulseSettingsResponse autoPulseSettingsResponse) {
        // Dialog and views may only be touched on the UI thread, so the work is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                byte[] data = autoPulseSettingsResponse.getAutoPulseData();
                if (data != null) {
                    parseAutoPulseData(data);
                }
            }
        });
        // Runs right away on the calling thread, not inside the posted runnable, so back presses
        // stay held after a response.
        onBackpress = false;
    }

    /**
     * Reads the interval from index 5 of the response. Zero means off, and the interval then falls
     * back to 30. For example, 60 turns the switch on and shows "60 " plus the minute label, while
     * 0 turns it off and shows 30.
     */
    private void parseAutoPulseData(byte[] data) {
        // interval minutes are stored as an unsigned byte (up to 240)
        Constants.MinuteForAutoPulse = data[5] & 0xFF;
        sbAS99SettingsAutoPulseMode.setChecked(Constants.MinuteForAutoPulse == 0 ? false : true);
        Constants.MinuteForAutoPulse = Constants.MinuteForAutoPulse == 0 ? 30 : Constants.MinuteForAutoPulse;
        etAutoPulseMeasuringInterval.setText(Constants.MinuteForAutoPulse == 0 ? Constants.MinuteForAutoPulse + " " + getString(R.string.miniute) : Constants.MinuteForAutoPulse + " " + getString(R.string.miniute));
    }

    /**
     * Reuses one progress dialog. It cannot be cancelled, so it stays up until a response or write
     * handler dismisses it.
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
     * The caller has already checked that the in-memory AutoPulse is non-null.
     */
    private void setDataFromConstant() {
        sbAS99SettingsAutoPulseMode.setChecked(Constants.currentUserAsDeviceSettingsForAS99.getAutoPulse().isAutoPulseStatus());
        Constants.MinuteForAutoPulse = Constants.currentUserAsDeviceSettingsForAS99.getAutoPulse().getAutoPulseMinutes();
        etAutoPulseMeasuringInterval.setText(Constants.MinuteForAutoPulse + " " + getString(R.string.miniute));
    }

    /**
     * Logs the disconnect, then removes fragments back to the device settings screen when the
     * in-memory AS99 settings hold a MAC address, or back to device selection otherwise. The
     * fragment's bundle is passed along.
     */
    @Subscribe
    public void onAS99DisconnectDevice(AS99DisconnectDevice activityTrackerPostEvents) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, "onAS99DeviceDisconnect", "received " + activity, false);
        if (activity.bleForActivity != null) {
            String frgName = Constants.currentUserAsDeviceSettingsForAS99 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress()) ? DeviceSettingScreenFragment.TAG : DeviceSelectionFragment.TAG;
            activity.bleForActivity.removeFrgTillFrgName(frgName, bndArgs);
        }
    }
}
