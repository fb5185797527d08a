/*
 * Lets the user view and edit AS98 watch settings: body weight, walking stride, the notification
 * switch, and links to the heart-rate, move-alarm and alarm screens, plus a remove-device action.
 * Edits change the shared static settings in Constants and are saved through SettingsDataHelper.
 * When AS98ScannerService.AnalogWatchConnected is set, they are also pushed to the watch by
 * starting AS98ScannerService with extras, built inside small AsyncTasks. A BroadcastReceiver,
 * registered in onResume and unregistered in onPause, reacts to the service's broadcasts:
 * connection status, requests for vibration and personal-info settings, and activity, sleep and
 * pulse data, which are parsed with Gson and stored on background tasks. loadData relies on the
 * preferences, helper and logger that initVariables creates, so it must run after initVariables.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.solviria.notification.NotificationListener;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87AlarmSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsHeartRateSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.AS98_Daily_Data;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is its own click and checked-change listener, so one onClick and one
 * onCheckedChanged handle every registered control by switching on the view id.
 */
public class AS98ActivitySettings extends HMBaseViewBindingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Used as the log prefix and also as the key passed to show, dismiss and
     * activity.isCurrentFragment.
     */
    private static final String TAG = AS98ActivitySettings.class.getSimpleName();
    /**
     * Separate logger named "api_log". It is handed to the sleep-data parser in
     * AS98_insertSleepDataToDB.
     */
    private final Logger log_dataTransfer = LoggerFactory.getLogger("api_log");

    /*
    Create Public Instance
    * */
    public static AS98ActivitySettings getInstance(HMBaseViewBindingActivity activity, Bundle bundle, boolean isObjectNewlyCreated) {
        // The activity and bundle are stored in fields, not in fragment arguments. initVariables
        // later replaces activity with getActivity(). bndArg is forwarded unchanged to the
        // move-alarm and alarm screens.
        AS98ActivitySettings fragment = new AS98ActivitySettings();
        fragment.activity = activity;
        fragment.bndArg = bundle;
        return fragment;
    }

    private HMEditText etWalk, etWeight;
    private HMButton btnremovedevice, synchronization;
    private HMTextView btnheartratesettings, btnmovealarmsettings, btnAlarms, btnResetAS98Setting;
    private LinearLayout llHeartRate;
    LinearLayout llResetAS98Setting;
    private Bundle bndArg;
    /**
     * The AsyncTask fields hold the last task of each kind so that onDestroyView can hand them to
     * destroyAsync. Each execute gets a fresh instance, because an AsyncTask can run only once.
     */
    private AS98_PersonalInfo as98_personalInfo;
    private HMSwitchButton sw_notification_notification;
    private AS98_sendMotorVibrationSignal as98_sendMotorVibrationSignal;
    private AS98_getTotalActivity as98_getTotalActivity;
    private AS98_insertActivityDataToDB as98_insertActivityDataToDB;
    private AS98_getDetailSleepData as98_getDetailSleepData;
    private AS98_insertSleepDataToDB as98_insertSleepDataToDB;
    private SettingsDataHelper mSettingsDataHelper;
    private boolean isDeviceConnected;
    private HMBaseViewBindingActivity activity;
    /**
     * The five motor/vibration values are filled by the receiver when the service requests the
     * heart-rate vibration status. AS98_sendMotorVibrationSignal reads them later, when the
     * service broadcasts setPersonalInfo.
     */
    int notificationType;
    int vibrationTime;
    int vibrationMaster;
    int motorAlarm;
    int motorReadWrite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_as95_activity_settings, container, false);
    }

    @Override
    public void initViews(View inflatedView) {
        // Resolves the controls used by the listeners and by the dialogs. The weight and stride
        // text fields are read back and parsed when their picker dialogs open.
        etWalk = (HMEditText) inflatedView.findViewById(R.id.etWalk);
        etWeight = (HMEditText) inflatedView.findViewById(R.id.etWeight);
        btnremovedevice = (HMButton) inflatedView.findViewById(R.id.btnremovedevice);
        synchronization = inflatedView.findViewById(R.id.synchronization);
        btnheartratesettings = inflatedView.findViewById(R.id.btnheartratesettings);
        btnmovealarmsettings = (HMTextView) inflatedView.findViewById(R.id.btnmovealarmsettings);
        btnAlarms = (HMTextView) inflatedView.findViewById(R.id.btnAlarms);
        llHeartRate = (LinearLayout) inflatedView.findViewById(R.id.llHeartRate);
        sw_notification_notification = (HMSwitchButton) inflatedView.findViewById(R.id.sw_notification_notification);
    }

    @Override
    public void initVariables() {
        // The activity returned here replaces the one set in getInstance. Every service intent and
        // preference lookup below uses it.
        activity = (HMBaseViewBindingActivity) getActivity();
        // "ConnectionPreferences" holds the connection and notification state of the watch.
        // "isDeviceAS95" holds the alarm flags that are toggled around reads and writes of the
        // AS98 device row.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);

        log = LoggerFactory.getLogger(AS98ActivitySettings.class);
        mSettingsDataHelper = new SettingsDataHelper(activity);
        mProgressDialog = new ProgressDialog(activity);
        // A handler bound to the main looper, so anything posted to it runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void postInitViews() {
        // The heart-rate row and the synchronization button start hidden. Their click listeners
        // are still attached in addListeners.
        llHeartRate.setVisibility(View.GONE);
        synchronization.setVisibility(View.GONE);
        activity.ToolbarBottomMenuControl(activity, AS98ActivitySettings.class.getSimpleName(), getResources().getString(R.string.Settings_Device_AS98), false,
                false, false, true, false, true, true,
                getResources().getString(R.string.AS95Activity_lbl_Settings), false, false, "");
    }

    @Override
    public void addListeners() {
        // Each of these controls is routed to this fragment's onClick, which branches on the view
        // id.
        activity.ivToolbarBack.setOnClickListener(this);
        sw_notification_notification.setOnCheckedChangeListener(this);
        btnremovedevice.setOnClickListener(this);
        btnheartratesettings.setOnClickListener(this);
        btnmovealarmsettings.setOnClickListener(this);
        btnAlarms.setOnClickListener(this);
        etWalk.setOnClickListener(this);
        etWeight.setOnClickListener(this);
        synchronization.setOnClickListener(this);
    }

    /* Implement Permission Result Callback */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 5, each permission's result is logged. grantResults[i] belongs to
        // permissions[i]. Any other request code goes to the base class.
        switch (requestCode) {
            case 5:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        log.debug(TAG + "Permission Granted: " + permissions[i]);
                        App.debug("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        log.debug(TAG + "Permission Denied: " + permissions[i]);
                        App.debug("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the notification choice in three places: the static AS98 settings, the stored
        // device row and the "isAs98Notificationenabled" preference.
        switch (buttonView.getId()) {
            case R.id.sw_notification_notification:
                Constants.currentUserAsDeviceSettingsForAS98.setNotification(isChecked);
                // The row is read again from the database and updated separately, rather than
                // saving the static object. The static object and the database row are therefore
                // changed independently.
                ASDeviceSettings userAsDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                if (userAsDeviceSettings != null) {
                    userAsDeviceSettings.setNotification(sw_notification_notification.isChecked());
                    mSettingsDataHelper.updateASDeviceSettings(userAsDeviceSettings, true);
                }
                // commit() writes synchronously, so the preference is on disk before any
                // permission request begins.
                sharedPreferences.edit().putBoolean("isAs98Notificationenabled", isChecked).commit();
                if (isChecked) {
                    // Permissions are requested only when the switch is turned on and a non-empty
                    // MAC address is stored, meaning a watch has been paired.
                    if (Constants.currentUserAsDeviceSettingsForAS98 != null
                            && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null
                            && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().length() > 0) {
                        activity.requestMultiplePermissions(false);
                    }
                }
                break;
        }
    }

    /*Logging*/
    private Logger log = LoggerFactory.getLogger(AS98ActivitySettings.class);

    private ProgressDialog mProgressDialog = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    private Dialog alertDialog = null;
    /**
     * Decides which call sets the decimal picker's start value in showDialog.
     */
    private boolean isUpdateRecord = false;
    /**
     * Set to true by the Set buttons of the weight and stride dialogs.
     * updateSettingsAndWriteOnDevice consumes it, so settings are saved only after an actual edit.
     */
    private boolean isValueChange = false;

    /**
     * In metric mode this picker holds centimetres; in imperial mode it holds feet. mInchPicker is
     * shown only in imperial mode. mCmInchPicker is a one-entry picker that only shows the unit
     * label.
     */
    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;

    /**
     * These strings are filled from the pickers on Set and then parsed into the stride fields of
     * the activity sensor settings.
     */
    private String mCm = "";
    private String mFeet = "";
    private String mInch = "";
    private float userWeight = 0;
    /**
     * These values track the picker selections between the value-change listeners and the
     * unit-switch methods. They persist across openings of the dialog.
     */
    private int calculatedCM = 0;
    private int calculatedFeet = 0;
    private int calculatedInch = 0;
    /**
     * 1 means the centimetre picker layout; 2 means the feet/inch layout. Both value-change
     * listeners and the Set handler branch on it.
     */
    private int heightPickerStatus = 1;
    /**
     * The range of the centimetre picker. NumberPicker.setValue clamps to it, so a stored stride
     * outside 20..250 shows up as the nearest bound.
     */
    private static final int START_CM = 20;
    private static final int END_CM = 250;

    private Handler mHandler;

    @Override
    public void loadData() {

        // Reads the secure setting that lists enabled notification listeners. If it is null, or it
        // does not contain the app's package name, the system notification-listener settings
        // screen is opened.
        String enabledListeners = Settings.Secure.getString(
                activity.getContentResolver(), "enabled_notification_listeners");
        if (enabledListeners != null) {
            if (!enabledListeners.contains("com.obbetia.connect.healthmanager")) {
                log.debug(TAG + "onCreate : Notification Listener request : false, Request for Permission");
                App.debug(TAG + "onCreate : Notification Listener request : false, Request for Permission");
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            } else {
                log.debug(TAG + "onCreate : Notification Listener request : granted");
                App.debug(TAG + "onCreate : Notification Listener request : granted");
            }
        } else {
            log.debug(TAG + "onCreate : Notification Listener request : false, Request for Permission");
            App.debug(TAG + "onCreate : Notification Listener request : false, Request for Permission");
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
        // The listener service is started in every case, whether or not access has been granted
        // yet.
        Intent intent = new Intent(activity, NotificationListener.class);
        activity.startService(intent);
        // Asks the scanner service for the connection state. The answer comes back as a
        // connection-status broadcast, and mGattUpdateReceiver leaves the screen when that
        // broadcast reports the watch as disconnected.
        checkConnectionStatus_AS98();
        setInitialData();
    }

    private void setInitialData() {
        // Picks pounds or kilograms according to the unit format and rounds to one decimal.
        // Example: 154.37 lb becomes round(1543.7) = 1544, then 154.4.
        userWeight = (float) (Math.round((Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? Constants.currentUserActivitySensorSettings.getWeightPound() : Constants.currentUserActivitySensorSettings.getWeightKg()) * 10) / 10.0);
        // Only the whole number is displayed, so 154.4 is shown as 154 with the lb suffix.
        etWeight.setTextWithSuffix(String.valueOf(Math.round(userWeight)), getResources().getString(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? R.string.Unit_lb : R.string.Unit_Kg));
        if (Constants.currentUserActivitySensorSettings != null) {
            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                // The imperial stride is written as feet, feet unit, a space, inches, inches unit.
                // showHeightDialog depends on this layout when it parses the text back.
                etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt()) + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() + getString(R.string.PersonalInfo_InchesDisplayUnit));
            } else {
                etWalk.setTextWithSuffix(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()), getString(R.string.PersonalInfo_CentimeterDisplayUnit));
            }
        }

        // The device row is read between setting isAS98Alarm to true and setting isASAlarm to
        // false. The same flag bracketing appears around the other reads and updates of the AS98
        // row in this class.
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
        ASDeviceSettings userAsDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isASAlarm", false).commit();

        if (userAsDeviceSettings != null) {
            // setChecked fires onCheckedChanged only when the state actually changes and the
            // listener is already attached. In that case the preference and the database row are
            // written again.
            sw_notification_notification.setChecked(userAsDeviceSettings.isNotification());
        }
    }

    /*Show a dialog box for weight validation with value picker*/
    private void showWeightDialog() {
        // Splits the displayed weight at the first '.' or ',' into a whole part and a decimal
        // part. Example: "72.5" gives 72 and 5. Text without a separator becomes the whole part
        // with a decimal of 0.
        String weight = etWeight.getText().toString();
        int value = 0, decimalValue = 0;
        if (weight.contains(".")) {
            int i = weight.indexOf(".");
            value = Integer.parseInt(weight.substring(0, i));
            decimalValue = Integer.parseInt(weight.substring(i + 1));
        } else if (weight.contains(",")) {
            int i = weight.indexOf(",");
            value = Integer.parseInt(weight.substring(0, i));
            decimalValue = Integer.parseInt(weight.substring(i + 1));
        } else {
            value = Integer.parseInt(weight);
        }
        // The limits of both pickers come from integer resources chosen by the unit system:
        // kilograms for METRIC, pounds otherwise.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            showDialog(getResources().getInteger(R.integer.numberPicker_AS95_minimumValueKG), getResources().getInteger(R.integer.numberPicker_AS95_maximumValueKG), getResources()
                    .getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), value, decimalValue, etWeight);
        } else {
            showDialog(getResources().getInteger(R.integer.numberPicker_AS95_minimumValuePound), getResources().getInteger(R.integer.numberPicker_AS95_maximumValuePound), getResources()
                    .getInteger(R.integer.decimalPicker_minimumValue), getResources().getInteger(R.integer.decimalPicker_maximumValue), value, decimalValue, etWeight);
        }
    }

    private void updateSettingsAndWriteOnDevice() {
        // The flag is cleared before saving. A later back press therefore does not save the same
        // edit a second time.
        if (isValueChange) {
            isValueChange = false;
            updateSettings();
            // After the database update, the personnel settings are copied into preferences
            // through Utilities.
            Utilities.setPersonnelSettingInPreferences(activity);
        }
    }

    private void updateSettings() {
        if (Constants.currentUserActivitySensorSettings != null) {
            // This local helper hides the field of the same name. It saves the static settings and
            // then reloads them.
            SettingsDataHelper mSettingsDataHelper = new SettingsDataHelper(activity);
            // The settings are saved and then read back, so
            // Constants.currentUserActivitySensorSettings holds the stored row rather than the
            // edited object.
            mSettingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
            //update the static variable
            Constants.currentUserActivitySensorSettings = mSettingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
        }
    }

    /**
     * Keeps the feet/inch selection within 0'8" to 8'2". At 0 feet, any inch value below 8 snaps
     * to 8. At 8 feet, any inch value above 2 snaps to 2. Example: 0 ft with 5 in chosen becomes 0
     * ft 8 in. 0'8" is 20.32 cm, which rounds to START_CM. 8'2" is 98 in, or 248.92 cm.
     */
    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (calculatedFeet == 0 && newVal < 8) {
                calculatedInch = 8;
                mInchPicker.setValue(8);
            } else if (calculatedFeet == 8 && newVal > 2) {
                calculatedInch = 2;
                mInchPicker.setValue(2);
            } else {
                calculatedInch = newVal;
            }
        }
    };

    /*Set dialog boxe for picker with minimum value,maximum value,interval,decimal value for decimal picker
     * current Value(which is selected by user)
     * */
    public void showDialog(int numbermMinimum, int numberMaximum, int decimalMinimum, int decimalMaximum, int currentValue, int currentDecimalValue, HMEditText edTxt) {

        // Builds a two-wheel picker dialog: the whole part on number_picker and the tenths on
        // decimal_picker. The Set handler recombines them as "whole.decimal".
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        final NumberPicker decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

        //setting optimum value of picker for number picker
        numberPicker.setMaxValue(numberMaximum);
        numberPicker.setMinValue(numbermMinimum);
        numberPicker.setWrapSelectorWheel(false);
        // setValue runs after the range is set, so the current weight is clamped into the resource
        // limits.
        numberPicker.setValue(currentValue);
        activity.setDividerColor(numberPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(decimalPicker, getResources().getColor(R.color.ilink_orange));
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });
        decimalPicker.setMaxValue(decimalMaximum);
        decimalPicker.setMinValue(decimalMinimum);
        decimalPicker.setWrapSelectorWheel(false);
        if (!isUpdateRecord)
            decimalPicker.setValue(currentDecimalValue);
        else
            decimalPicker.setValue(currentDecimalValue);

        //setting optimum value of picker for decimal picker
        decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Applies only to the weight field, and only when the decimal wheel moves. If the
                // whole part sits at 485 in imperial mode or 220 in metric mode, the decimal is
                // forced back to 0. Example: at 220 in metric, choosing .7 snaps back to 220.0.
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    if (edTxt.getId() == R.id.etWeight) {
                        if (numberPicker.getValue() == 485) {
                            decimalPicker.setValue(0);
                        }
                    }
                } else {
                    if (edTxt.getId() == R.id.etWeight) {
                        if (numberPicker.getValue() == 220) {
                            decimalPicker.setValue(0);
                        }
                    }
                }
            }
        });

        //Button set click listener
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValueChange = true;
                String number = "";
                // Joins the wheel values as text and parses the result. Whole 72 and decimal 5
                // give "72.5", which becomes 72.5f.
                number = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());
                userWeight = Float.parseFloat(number);
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    // Imperial input is in pounds. Kilograms are derived by dividing by 2.2046
                    // (154.4 lb is about 70.04 kg), and the BMR is computed from the kilogram
                    // value.
                    Constants.currentUserActivitySensorSettings.setWeightKg((float) (userWeight / 2.2046));
                    Constants.currentUserActivitySensorSettings.setWeightPound(userWeight);
                    edTxt.setTextWithSuffix(decimalFormat.format(userWeight), getResources().getString(R.string.Unit_lb));
                    try {
                        Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR((float) (userWeight / 2.2046)));
                    } catch (ParseException e) {
                        App.error(TAG, "onClick:1", e);
                        log.error(TAG + "_onClick:1", e);
                    }
                } else {
                    edTxt.setTextWithSuffix(decimalFormat.format(userWeight), getResources().getString(R.string.Unit_Kg));
                    // Metric input is stored directly as kilograms. Pounds are derived with
                    // Utilities.convertKgToPound, and the BMR is computed from the kilograms.
                    Constants.currentUserActivitySensorSettings.setWeightKg(userWeight);
                    Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(userWeight, true));
                    try {
                        Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(userWeight));
                    } catch (ParseException e) {
                        App.error(TAG, "onClick:2", e);
                        log.error(TAG + "_onClick:2", e);
                    }
                }
                // Derived from the kilogram weight and truncated to int. Example: 70 kg gives 70 ×
                // 693 − 4500 = 44010.
                Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) (Constants.currentUserActivitySensorSettings.getWeightKg() * 693 - 4500));
                int goalCalorie = Constants.currentUserActivitySensorSettings.getBMR();
                // Rounds the BMR up to the next hundred. 1634 gives 1733 / 100 = 17, which becomes
                // 1700; 1600 stays 1600. The calorie goal is raised to this value only when it is
                // currently lower.
                goalCalorie = (goalCalorie + 99) / 100 * 100;
                if (goalCalorie > Constants.currentUserActivitySensorSettings.getCalorieGoal()) {
                    Constants.currentUserActivitySensorSettings.setCalorieGoal(goalCalorie);
                }
                // Saves first, so the personal info sent to the watch reads the updated static
                // settings. The info is sent only while the watch is reported as connected.
                updateSettingsAndWriteOnDevice();
                if (AS98ScannerService.AnalogWatchConnected) {
                    writePersonalInfo();
                }
                dismiss(TAG, dialog);
            }
        });

        //Button cancel click listener
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(TAG, dialog);
            }
        });
        show(TAG, dialog);
    }

    /*Write personal info on watch*/
    public void writePersonalInfo() {
        // A new task is created on each call, because an AsyncTask instance can execute only once.
        // The field keeps it for onDestroyView.
        as98_personalInfo = new AS98_PersonalInfo();
        as98_personalInfo.execute();
    }

    /*Shows dialog for selection of optimum height*/
    private void showHeightDialog() {

        // Picks up the stride from etWalk and lets the user change it. Depending on the unit
        // format, the picker shows centimetres or feet and inches. The unit-specific setup runs
        // first, and the block below then sets the ranges again and loads the start values from
        // the current etWalk text.
        alertDialog = new Dialog(activity, R.style.NumberPickerDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Button buttonSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);
        mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            showHeightPickerForImperial();
        } else {
            showHeightPickerForMetric();
        }

        activity.setDividerColor(mCmFeetPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mCmInchPicker, getResources().getColor(R.color.ilink_orange));
        activity.setDividerColor(mInchPicker, getResources().getColor(R.color.ilink_orange));

        if (!Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
            params.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(params);
            mCmInchPicker.setLayoutParams(params);

            mCmFeetPicker.setMinValue(START_CM);
            mCmFeetPicker.setMaxValue(END_CM);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);
            // Metric start value: the trimmed field text is parsed as whole centimetres and
            // clamped to 20..250 by setValue.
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
            // Imperial start value: the feet come from the text before the feet unit. The inches
            // are taken from two characters past the start of the feet unit up to the inches unit.
            // With a one-character feet unit, that skips the unit and the space written by
            // setInitialData.
            String walk = etWalk.getText().toString();
            int index1 = walk.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
            int index2 = walk.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
            String st1 = "";
            if (index1 != -1) {
                st1 = walk.substring(0, index1);
                calculatedFeet = Integer.parseInt(st1);
            }
            mCmFeetPicker.setValue(Integer.parseInt(st1));
            if (index2 != -1) {
                st1 = walk.substring(index1 + 2, index2);
                calculatedInch = Integer.parseInt(st1);
            }

            mInchPicker.setValue(Integer.parseInt(st1));
            mCmInchPicker.setValue(1);
        }

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValueChange = true;
                // In metric mode, mCm comes straight from the picker. In both modes, the stride's
                // feet and inches are worked out from the final centimetre value further down.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    mFeet = String.valueOf((int) (mCmFeetPicker.getValue() / 30.48));
                    float inchVal = (float) (Constants.HeightCM * 0.3937008);
                    mInch = String.valueOf((int) Math.round((inchVal / 12.0 - Constants.HeightFeet) * 12.0));
                    etWalk.setTextWithSuffix(String.valueOf(mCmFeetPicker.getValue()), getString(R.string.PersonalInfo_CentimeterDisplayUnit));
                } else if (heightPickerStatus == 2) {
                    mFeet = String.valueOf(mCmFeetPicker.getValue());
                    mInch = String.valueOf(mInchPicker.getValue());
                    // Feet and inches are converted to whole centimetres. Example: 5 ft 8 in is 68
                    // in, 68 × 2.54 = 172.72, which rounds to 173.
                    int inchTocm = (mCmFeetPicker.getValue() * 12) + mInchPicker.getValue();
                    mCm = String.valueOf((int) Math.round(inchTocm * 2.54));
                    etWalk.setText(mCmFeetPicker.getValue() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + mInchPicker.getValue() + getString(R.string.PersonalInfo_InchesDisplayUnit));
                }
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
                // The centimetres are converted to inches and rounded, then divided by 12 in
                // float. Example: 173 cm × 0.3937008 = 68.11, rounded to 68, and 68 / 12 = 5.667.
                // That gives 5 ft, and the remainder 0.667 × 12 rounds to 8 in.
                float calInch = (float) Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008) / 12;
                Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) calInch);
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((calInch - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
                // The dialog is closed before the save and the optional push to the watch.
                dismiss(TAG, alertDialog);
                updateSettingsAndWriteOnDevice();
                if (AS98ScannerService.AnalogWatchConnected) {
                    writePersonalInfo();
                }
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(TAG, alertDialog);
            }
        });
        show(TAG, alertDialog);
    }

    /**
     * In metric mode it only records the centimetres. In imperial mode it records the feet and
     * pulls the inches back inside 0'8"..8'2". Example: moving the feet to 8 while 9 in is
     * selected sets the inches to 2.
     */
    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (heightPickerStatus == 1) {
                calculatedCM = newVal;
            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;
                if (calculatedFeet == 0 && calculatedInch < 8) {
                    calculatedInch = 8;
                    mInchPicker.setValue(8);
                } else if (calculatedFeet == 8 && calculatedInch > 2) {
                    calculatedInch = 2;
                    mInchPicker.setValue(2);
                }
            }
        }
    };
    /* Height picker is different for imperial and metric units
     * for metric it is shown as centimeters
     * for imperial it is shown as feet/inch
     * */
    private void showHeightPickerForMetric() {
        // Sets up the centimetre layout and converts the last feet/inch selection to centimetres.
        // 8'2" maps exactly to END_CM instead of 249. Example: 5'8" gives 68 × 2.54 = 172.72,
        // which rounds to 173. In showHeightDialog the value is then overwritten from the field
        // text.
        heightPickerStatus = 1;
        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.GONE);
        mCmFeetPicker.setMinValue(START_CM);
        mCmFeetPicker.setMaxValue(END_CM);//adjusting min and max value of centimeters
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);
        mCmInchPicker.setMinValue(0);
        // With the range fixed at 0..0, a single displayed string is enough, so the picker only
        // shows the centimetre unit label.
        mCmInchPicker.setMaxValue(0);
        mCmInchPicker.setDisplayedValues(new String[]{getString(R.string.PersonalInfo_CentimeterUnit)});
        mCmInchPicker.setWrapSelectorWheel(false);
        int inchToCm = calculatedFeet * 12 + calculatedInch;
        if (calculatedFeet == 8 && calculatedInch == 2) {
            calculatedCM = END_CM;
        } else {
            calculatedCM = (int) Math.round(inchToCm * 2.54);
        }
        mCmFeetPicker.setValue(calculatedCM);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }

    /**
     * A scratch value shared only with showHeightPickerForImperial.
     */
    private float inchVal;

    private void showHeightPickerForImperial() {
        // Converts the last centimetre selection into feet plus rounded inches. Example: 173 cm
        // gives 5 ft (173 / 30.48 = 5.68) and 68.11 in, so (5.676 − 5) × 12 = 8.11, which rounds
        // to 8 in.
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

        //calculate inch to feet and cm to inch
        calculatedFeet = (int) (calculatedCM / 30.48);
        inchVal = (float) (calculatedCM * 0.3937008);
        calculatedInch = (int) Math.round(((inchVal / 12.0 - calculatedFeet)) * 12.0);
        // Rounding can produce 12 inches, and that is carried into the feet. Example: 182 cm gives
        // 5 ft and (5.971 − 5) × 12 = 11.65, which rounds to 12 and becomes 6 ft 0 in.
        if (calculatedInch == 12) {
            calculatedFeet++;
            calculatedInch = 0;
        }
        // These values are overwritten in showHeightDialog by the feet and inches parsed from
        // etWalk.
        mInchPicker.setValue(calculatedInch);
        mCmFeetPicker.setValue(calculatedFeet);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(8, 8, 8, 8);
        mCmFeetPicker.setLayoutParams(params);
        mInchPicker.setLayoutParams(params);
        mCmInchPicker.setLayoutParams(params);
    }

    private void checkConnectionStatus_AS98() {
        // starts the AS98 service to check the connection status
        Intent AS98ServiceIntent = new Intent(activity, AS98ScannerService.class);
        AS98ServiceIntent.putExtra("AS98_Watch_Connection_Status", true);
        activity.startService(AS98ServiceIntent);
    }

    /* Handles the broadcasts sent by AS98ScannerService
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            App.debug(TAG, "onReceive : " + action);
            // While the watch is connected, a broadcast from the scanner service other than a
            // disconnect or a disconnected status refreshes the last-connection timestamp, stores
            // the GATT device address and marks the AS98 as added, before the action itself is checked.
            if (sharedPreferences != null && AS98ScannerService.AnalogWatchConnected && AS98ScannerService.mBluetoothGatt != null
                    && !"com.dalnenor.bleapi.AS98ScannerService.as98_disconnect_device".equals(action)
                    && !("com.dalnenor.bleapi.AS98ScannerService.as98_connection_status".equals(action) && !intent.getBooleanExtra("Connection_Status", false))) {
                // The address is taken from the live GATT connection. It is stored under two keys,
                // and clearPreferences clears both when the device is removed.
                String mac_address_as98 = AS98ScannerService.mBluetoothGatt.getDevice().getAddress();
                SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
                sharedPrefsEditor.putString("LastConnectedDeviceNameAS98", "AS98");
                sharedPrefsEditor.putLong("LastConnectionTimeStampAS98", new Date().getTime());
                sharedPrefsEditor.putString("LastConnectedDeviceMacAS98", mac_address_as98);
                sharedPrefsEditor.putBoolean("ConnectionStatusAS98", true);

                sharedPrefsEditor.putString("as98_MACAdress", mac_address_as98);
                sharedPrefsEditor.putBoolean("isAS98Added", true);
                sharedPrefsEditor.commit();
            }
            // The service asks for the vibration settings. vibrationMaster and motorAlarm are 1
            // when the switch is on and 0 when it is off; the other three values are the same in
            // both cases. The values are only stored here. They are sent later by
            // AS98_sendMotorVibrationSignal, when the service broadcasts setPersonalInfo. In
            // between, this handler saves the settings and sends the personal info.
            if (action.equals("com.dalnenor.bleapi.AS98ScannerService.as98_request_send_heartrate_vibration_status")) {
                if (sw_notification_notification.isChecked()) {
                    notificationType = 1;
                    vibrationTime = 3;
                    vibrationMaster = 1;
                    motorAlarm = 1;
                    motorReadWrite = 1;
                    log.debug(TAG + "_AS98ActivityNotificationSettings : Notification Listener request(onReceive) : Notification is enabled ");
                    App.debug(TAG, "AS98ActivityNotificationSettings : Notification Listener request(onReceive) : Notification is enabled ");

                } else {
                    notificationType = 1;
                    vibrationTime = 3;
                    vibrationMaster = 0;
                    motorAlarm = 0;
                    motorReadWrite = 1;
                    // When the switch is off, the static notification flag is cleared, so the save
                    // below stores it as disabled.
                    Constants.currentUserAsDeviceSettingsForAS98.setNotification(false);
                    log.debug(TAG + "_AS98ActivityNotificationSettings : Notification Listener request(onReceive) : Notification is disabled ");
                    App.debug(TAG, "AS98ActivityNotificationSettings : Notification Listener request(onReceive) : Notification is disabled ");
                }
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                log.debug(TAG + " updateASDeviceSettings from AS98_REQUEST_FOR_SEND_HEARTRATE_VIBRATION_STATUS: ");
                App.debug(TAG, " updateASDeviceSettings from AS98_REQUEST_FOR_SEND_HEARTRATE_VIBRATION_STATUS: ");
                // The static AS98 settings are saved and then reloaded, so the static object
                // matches the stored row.
                mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                Constants.currentUserAsDeviceSettingsForAS98 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
                log.debug(TAG + " AS98ActivityNotificationSettings : Notification Listener request(onReceive) : Notification is : ");
                App.debug("AS98ActivityNotificationSettings : Notification Listener request(onReceive) : Notification is : ");
                as98_personalInfo = new AS98_PersonalInfo();
                as98_personalInfo.execute();
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_setPersonalInfo".equals(action)) {
                // Sends the motor and vibration values that the last vibration-status request
                // stored.
                as98_sendMotorVibrationSignal = new AS98_sendMotorVibrationSignal();
                as98_sendMotorVibrationSignal.execute();

            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_reset_settings".equals(action)) {

                // A successful reset and a failed reset are handled the same way here: the
                // progress dialog shown by ResetAS98 is closed.
                log.debug("AS98_REQUEST_FOR_RESET_SETTINGS");
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    dismiss(TAG, mProgressDialog);

            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_reset_settings_fail".equals(action)) {

                log.debug("AS98_REQUEST_FOR_RESET_SETTINGS_FAILURE");
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    dismiss(TAG, mProgressDialog);

            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_send_motor_vibration_signal".equals(action)) {
                // do nothing
            } else if (action.equals("com.dalnenor.bleapi.AS98ScannerService.as98_getTotalActivityData") || action.equals("com.dalnenor.bleapi.AS98ScannerService.as98_getCurrentDayActivityData")) {
                // Ignored while a resync is in progress. The "steps" extra is a JSON list of
                // AS98_Daily_Data that is stored on a background task. If the extra is missing,
                // only the progress dialog is closed.
                if (!Constants.isResyncInvoked) {
                    if (intent.getStringExtra("steps") != null) {
                        List<AS98_Daily_Data> detailSummeryList = new Gson().fromJson(intent.getStringExtra("steps"), new TypeToken<List<AS98_Daily_Data>>() {
                        }.getType());

                        as98_insertActivityDataToDB = new AS98_insertActivityDataToDB(detailSummeryList);
                        as98_insertActivityDataToDB.execute();
                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            dismiss(TAG, mProgressDialog);
                        }
                    }
                }
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_disconnect_device".equals(action)) {
                // do nothing
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_connection_status".equals(action)) {
                // A false status, or a missing extra (which defaults to false), makes the screen
                // go back.
                Boolean isConnectionStatus = intent.getBooleanExtra("Connection_Status", false);
                if (!isConnectionStatus) {
                    /*Navigate to previous screen on device doesn't connected*/
                    activity.onBackPressed();
                }
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_getDetailSleep".equals(action)) {
                // The raw sleep JSON is passed on unparsed, so AS98_insertSleepDataToDB parses it
                // off the UI thread. A missing extra only closes the progress dialog.
                if (!Constants.isResyncInvoked) {
                    String sleepMasterData = intent.getStringExtra("sleepMasterData");
                    if (sleepMasterData != null) {
                        as98_insertSleepDataToDB = new AS98_insertSleepDataToDB(sleepMasterData);
                        as98_insertSleepDataToDB.execute();
                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            dismiss(TAG, mProgressDialog);
                        }
                    }
                }
            } else if ("com.dalnenor.bleapi.AS98ScannerService.as98_getPulseDetailData".equals(action)) {
                // Handled only while the watch is connected and pulse data is present. Parse
                // errors are caught and logged. UPDATE_PULSEAREA_GUAGE is set even when parsing
                // fails.
                if (AS98ScannerService.AnalogWatchConnected && intent.getStringExtra("PulseData") != null) {
                    // Marks the AS98 as the current activity device before the pulse records are
                    // stored.
                    Constants.currentActivityDeviceId = Enumeration.Device.AS98.getValue();
                    try {
                        ArrayList<PulseMeasurements> arrylistofpulse = (ArrayList<PulseMeasurements>) new Gson().fromJson(intent.getStringExtra("PulseData"),
                                new TypeToken<List<PulseMeasurements>>() {
                                }.getType());
                        AS97_insertPulseData task = new AS97_insertPulseData(arrylistofpulse, Enumeration.Device.AS98.getValue());
                        task.execute();
                    } catch (Exception e) {
                        App.error(TAG, " AS98_REQUEST_FOR_GET_PULSE_DETAIL_DATA error:" + Log.getStackTraceString(e));
                    }
                    Constants.UPDATE_PULSEAREA_GUAGE = true;
                }
            }
        }
    };

    private PulseAreaDataHelper pulseAreaDataHelper = null;

    /**
     * Inserts each pulse measurement for the given device id and counts only inserts that return a
     * positive record id. onPostExecute does nothing with the count.
     */
    private class AS97_insertPulseData extends AsyncTask<Void, Void, Integer> {

        List<PulseMeasurements> pulseDataList;
        int deviceId;

        public AS97_insertPulseData(ArrayList<PulseMeasurements> pulseDataList, int DeviceId) {
            this.pulseDataList = pulseDataList;
            this.deviceId = DeviceId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int totalRecords = 0;
            if (pulseDataList != null && pulseDataList.size() > 0) {

                pulseAreaDataHelper = new PulseAreaDataHelper();
                long recordId = 0;
                for (PulseMeasurements measurement : pulseDataList) {
                    // The application context is passed rather than the fragment's activity.
                    recordId = pulseAreaDataHelper.insertPulseDataFromSlaveDevice(measurement, deviceId, activity.getApplicationContext());

                    if (recordId > 0)
                        totalRecords++;
                }
            }
            return totalRecords;
        }

        @Override
        protected void onPostExecute(Integer totalRecords) {
        }
    }

    /**
     * Collects gender, age, height, weight and stride into an intent off the UI thread.
     * onPostExecute starts the service on the UI thread. The weight and stride are read from the
     * static settings at the moment the task runs.
     */
    private class AS98_PersonalInfo extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_PersonalInfo", true);

            // Sends 1 only when Constants.Gender is 1; any other value is sent as 0.
            WatchService.putExtra(AS98ScannerService.GENDER, Constants.Gender == 1 ? 1 : 0);
            WatchService.putExtra(AS98ScannerService.AGE, com.obbetia.connect.healthmanager.core.util.Utilities.getAge());
            WatchService.putExtra(AS98ScannerService.HEIGHT, Constants.HeightCM);
            // Sent as a whole number of kilograms. Example: 70.04 kg is sent as 70.
            WatchService.putExtra(AS98ScannerService.WEIGHT, Math.round(Constants.currentUserActivitySensorSettings.getWeightKg()));
            WatchService.putExtra(AS98ScannerService.STEP_LENGTH, Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }
        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    /**
     * The five vibration fields are read when doInBackground runs. They must already have been set
     * by the vibration-status request in the receiver.
     */
    private class AS98_sendMotorVibrationSignal extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_Send_Motor_Vibration_Signal", true);

            WatchService.putExtra("AS98_NotificationType", notificationType);
            WatchService.putExtra("AS98_VibrationTime", vibrationTime);
            WatchService.putExtra("AS98_VibrationMaster", vibrationMaster);
            WatchService.putExtra("AS98_MotorAlarm", motorAlarm);
            WatchService.putExtra("AS98_MotorReadWrite", motorReadWrite);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }
        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    /**
     * Unlike the other request tasks, this one starts the service from doInBackground itself. The
     * reply arrives as a current-day activity broadcast, which the receiver stores.
     */
    private class AS98_getTotalActivity extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_getCurrentDayActivityData", true);
            if (WatchService != null) {
                activity.startService(WatchService);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

        @Override
        protected void onPreExecute() {

            WatchService = null;
        }
    }

    /**
     * Requests detailed sleep data. The reply arrives as the getDetailSleep broadcast, which the
     * receiver handles.
     */
    private class AS98_getDetailSleepData extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_getDetailActivitySleepData", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WatchService != null) {
                activity.startService(WatchService);
            }
        }

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }
    }

    private class AS98_insertActivityDataToDB extends AsyncTask<Void, Void, Integer> {
        List<AS98_Daily_Data> detailSummeryList;

        public AS98_insertActivityDataToDB(List<AS98_Daily_Data> detailSummeryList) {
            this.detailSummeryList = detailSummeryList;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            int value;
            // Utilities.parseAS98Data stores the daily records and returns a count. onPostExecute
            // passes that count to the activity-sensor toast.
            value = Utilities.parseAS98Data(detailSummeryList, activity);
            return value;
        }

        @Override
        protected void onPostExecute(Integer result) {
            HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(result, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass);
        }
    }

    private class AS98_insertSleepDataToDB extends AsyncTask<Void, Void, Integer> {
        String sleepMaster;

        public AS98_insertSleepDataToDB(String sleepMaster) {
            this.sleepMaster = sleepMaster;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Sleep data arrives as a JSON map of string keys to maps of string to integer. The
            // parsed map and the api_log logger go to Utilities.didGetSleepMeasurements.
            Type type = new TypeToken<Map<String, HashMap<String, Integer>>>() {
            }.getType();
            Map<String, HashMap<String, Integer>> sleepMasterData = new Gson().fromJson(sleepMaster, type);
            return Utilities.didGetSleepMeasurements(activity, sleepMasterData, log_dataTransfer);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed before the toast that reports how many sleep records
            // were stored.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                dismiss(TAG, mProgressDialog);

            HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(result, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass);
        }
    }

    /**
     * Shows a non-cancelable progress dialog and then asks the service to reset the watch. The
     * dialog is closed only when a reset or reset-failure broadcast arrives.
     */
    private class ResetAS98 extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
            }
            mProgressDialog.setMessage(getResources().getString(R.string.as98_syncronizing));
            mProgressDialog.setCancelable(false);
            show(TAG, mProgressDialog);
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            WatchService = new Intent(activity, AS98ScannerService.class);
            WatchService.putExtra("AS98_resetDevice", true);
            activity.startService(WatchService);
            return null;
        }
    }

    /**
     * Builds a yes/no confirmation for resetting the device. The No button cancels the dialog.
     */
    private void showResetSettingsDialog() {

        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(R.string.as98_lbl_DeviceSettings_ResetDeviceAlertMessage);
        alertDialog.setPositiveButton(R.string.Common_lbl_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog.setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResume() {
        // Registers the receiver on every resume, paired with unregistering in onPause. Unlike
        // loadData, the notification-listener status is only logged here and the settings screen
        // is not opened.
        super.onResume();
        BroadcastRegister();
        String enabledListeners = Settings.Secure.getString(
                activity.getContentResolver(), "enabled_notification_listeners");
        if (enabledListeners != null) {
            if (!enabledListeners.contains("com.obbetia.connect.healthmanager")) {
                log.debug(TAG + "onResume : Notification Listener request : denied");
                App.debug(TAG, "onResume : Notification Listener request : denied");

            } else {
                log.debug(TAG + "onResume : Notification Listener request : granted");
                App.debug(TAG, "onResume : Notification Listener request : granted");
            }
        } else {
            log.debug(TAG + "onResume : Notification Listener request : denied");
            App.debug(TAG, "onResume : Notification Listener request : denied");
        }
    }

    private void BroadcastRegister() {
        // From API 33, RECEIVER_NOT_EXPORTED limits this runtime receiver to broadcasts from
        // within the app. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33/*Build.VERSION_CODES.TIRAMISU*/)
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        else
            activity.registerReceiver(mGattUpdateReceiver, AS98ScannerService.makeGattUpdateIntentFilter());
    }

    private void BroadcastUnRegister() {
        // Must stay paired with BroadcastRegister. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        BroadcastUnRegister();
    }

    /**
     * Clears the stored MAC address of the AS98 row, reloads the static settings when the update
     * succeeds, clears the connection preferences, asks the service to disconnect, and leaves the
     * screen. The address is logged from the static settings before the row is read.
     */
    private void removeAS98Device() {
        log.debug(TAG + " Remove AS98 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS98.getMACAddress());
        App.debug(TAG, "Remove AS98 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS98.getMACAddress());
        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).commit();
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
        ASDeviceSettings AS98Settings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
        if (AS98Settings != null)          //If Device is added
        {
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            /*Removing Device Address and updating device*/
            AS98Settings.setMACAddress("");
            log.debug(TAG + " updateASDeviceSettings IF part from removeAS98Device: ");
            App.debug(TAG + " updateASDeviceSettings IF part from removeAS98Device: ");
            if (mSettingsDataHelper.updateASDeviceSettings(AS98Settings, true) > 0) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                Constants.currentUserAsDeviceSettingsForAS98 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            }
            // Reset only when a device row existed, so nothing points at the AS98 afterwards.
            Constants.isAS98Clicked = false;
            Constants.currentActivityDeviceId = 0;
        } else {
            log.debug(TAG + " updateASDeviceSettings ELSE part from removeAS98Device: ");
            App.debug("updateASDeviceSettings ELSE part from removeAS98Device: ");
        }
        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).commit();
        // Runs after the database update, so the check sees the cleared address.
        Utilities.checkAddedBluetoothDevices();
        clearPreferences();
        disconnetDevice();
        activity.onBackPressed();
        log.debug(TAG + "_Device removed");
        App.debug(TAG, " Device removed");
    }

    /* Remove all the Preferences saved on remove device
     * */
    private void clearPreferences() {
        /*Removing all the values from preference */
        if (sharedPreferences != null) {
            // Passing null to putString removes the key, so the stored name and addresses are
            // deleted rather than set to empty strings.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS98", null);
            editor.putString("LastConnectedDeviceMacAS98", null);
            editor.putString("as98_MACAdress", null);
            editor.putBoolean("as98Added", false);
            editor.putBoolean("isAS98Added", false);
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.commit();

        }
    }

    /**
     * starts the AS98ScannerService to disconnect Device
     */
    private void disconnetDevice() {
        // The "disconnectService" extra tells AS98ScannerService to drop the connection.
        Intent AS98Service = new Intent(activity, AS98ScannerService.class);
        AS98Service.putExtra("disconnectService", true);
        activity.startService(AS98Service);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Goes back only when this fragment is the current one, so a toolbar tap meant for
            // another screen does nothing here.
            case R.id.ivToolbarBack: {
                if (activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            }
            case R.id.etWalk: {
                showHeightDialog();
                break;
            }
            case R.id.etWeight: {
                showWeightDialog();
                break;
            }

            case R.id.btnheartratesettings: {
                // The heart-rate, move-alarm and alarm screens open only while the watch is
                // connected. Otherwise AS98RemoveDeviceFragments opens with isDeviceNotConnected
                // set. The local bundle hides the field.
                if (AS98ScannerService.AnalogWatchConnected) {
                    HMBaseViewBindingFragment frg = GoalSettingsPulsHeartRateSettingsFragment.getInstance(this, null);
                    activity.pushFrg(activity, frg, null, true);
                } else {
                    Bundle bndArg = new Bundle();
                    bndArg.putBoolean("isDeviceNotConnected", true);
                    HMBaseViewBindingFragment frg = AS98RemoveDeviceFragments.getInstance(activity, bndArg, false);
                    activity.pushFrg(activity, frg, null, true);
                }
                break;
            }
            case R.id.btnmovealarmsettings: {
                if (AS98ScannerService.AnalogWatchConnected) {
                    // The field bundle from getInstance is passed on to the move-alarm screen.
                    HMBaseViewBindingFragment frg = AS98MoveAlarmSettings.getInstance(activity, bndArg);
                    activity.pushFrg(activity, frg, bndArg, true);
                } else {
                    Bundle bndArg = new Bundle();
                    bndArg.putBoolean("isDeviceNotConnected", true);
                    HMBaseViewBindingFragment frg = AS98RemoveDeviceFragments.getInstance(activity, bndArg, false);
                    activity.pushFrg(activity, frg, null, true);
                }
                break;
            }
            case R.id.btnAlarms: {
                if (AS98ScannerService.AnalogWatchConnected) {
                    // The alarm screen from the AS87 package is reused, with its flag set to true.
                    HMBaseViewBindingFragment frg = AS87AlarmSettingsFragment.getInstance(activity, bndArg, true);
                    activity.pushFrg(activity, frg, bndArg, true);
                } else {
                    Bundle bndArg = new Bundle();
                    bndArg.putBoolean("isDeviceNotConnected", true);
                    HMBaseViewBindingFragment frg = AS98RemoveDeviceFragments.getInstance(activity, bndArg, false);
                    activity.pushFrg(activity, frg, null, true);
                }
                break;
            }
            case R.id.btnremovedevice: {
                removeAS98Device();
                break;
            }
            case R.id.synchronization: {
                // Asks the watch for current-day data, marks the operation as a dashboard scan,
                // flags the navigation origin, and opens the activity overview with its
                // measurement, graph and data fragments. The casts require the host to be a
                // DashboardActivity.
                as98_getTotalActivity = new AS98_getTotalActivity();
                as98_getTotalActivity.execute();
                Bundle bundle = new Bundle();
                bundle.putString("selectedWatch", "AS98");
                BleConstants.currentAS98Operation = com.obbetia.connect.healthmanager.core.util.Enumeration.AS98Watch.DashboardScan.getValue();
                Constants.isFromAs98ActivitySettings = true;
                String strAs98 = OverviewActivityMeasurementFragment.TAG;
                activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity, OverviewActivityMeasurementFragment.getInstance((DashboardActivity) activity, false, null), OverviewActivityGraphFragment.getInstance(), OverviewActivityDataFragment.getInstance()), strAs98, bundle);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Every task field is passed to destroyAsync, including fields still null because that
        // kind of task never ran.
        destroyAsync(as98_getDetailSleepData, as98_insertActivityDataToDB, as98_insertSleepDataToDB,
                as98_personalInfo, as98_sendMotorVibrationSignal, as98_getTotalActivity);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Any pending weight or stride edit is saved before the base class handles the back press.
        updateSettingsAndWriteOnDevice();
        return super.onBackPressed();
    }
}
