/*
 * Shows the screen that unpairs a watch model chosen through the launch bundle, defaulting to
 * "AS87". Pressing remove opens an alert that cannot be dismissed, and its OK button runs the
 * removal for that model. For AS87 and AS97, removal blanks the stored MAC address in the settings
 * database, refreshes the static cached settings and resets the model's connection and
 * notification preferences; every model then has its BLE link disconnected and the app navigates
 * back one or two screens. A GATT broadcast receiver is registered in onResume and unregistered in
 * onPause, so it only listens while the fragment is in the foreground.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleForActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.enums.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS87RemoveDeviceFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Identifies this fragment to the host activity (isCurrentFragment, toolbar setup, show) and
     * prefixes every log line.
     */
    public static final String TAG = "AS87RemoveDeviceFragment";
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private HMTextView remove_device_instruction;
    private Logger log = LoggerFactory.getLogger(AS87RemoveDeviceFragment.class);
    private HMButton btnRemove;
    /**
     * Read from the "isDeviceNotConnected" bundle key in loadData; when true, removal presses back
     * twice instead of once.
     */
    private boolean isDeviceNotConnected = false;
    /**
     * Opened in initVariables, so it stays null until then; holds the "ConnectionPreferences" file
     * that clearPreferences resets.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    private String selectedDeviceCategoryName;
    /**
     * Every per-model branch compares this value case-insensitively against "AS87", "AS97" and
     * "AS99"; any other value makes removeDevice, clearPreferences and disconnetDevice do nothing.
     */
    private String currentSelectedWatch = "AS87";
    private SettingsDataHelper mSettingsDataHelper;
    private SharedPreferences sharedPrefNotificationSets;

    /**
     * Stores the bundle and activity directly on the instance; the connection flag only takes
     * effect through the "isDeviceNotConnected" key inside bndArgs, which loadData reads.
     */
    public static AS87RemoveDeviceFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, boolean isDeviceNotConnected) {
        AS87RemoveDeviceFragment fragment = new AS87RemoveDeviceFragment();
        fragment.bndArgs = bndArgs;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the child views are looked up later in
        // initViews.
        return inflater.inflate(R.layout.fragment_as87_remove_device_settings, container, false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // btnRemove is wired in addListeners; ivToolbarBack belongs to the activity's shared
        // toolbar.
        if(id == R.id.btnRemove){
            removeDevice();
        } else if (id == R.id.ivToolbarBack) {
            // The toolbar back button is shared by the activity, so it is only handled while this
            // fragment is the current one.
            if(activity.isCurrentFragment(TAG) && activity != null) {
                removeDeviceset();

            }
        }
    }
    /**
     * Sets the static back-pressed flag for AS87 or AS97 before leaving so later screens can read
     * it; for AS99 no flag is set, but the screen still goes back.
     */
    public void removeDeviceset() {
        if(currentSelectedWatch.equalsIgnoreCase("AS87")){
            Constants.isAS87Backpressed = true;
        }else if(currentSelectedWatch.equalsIgnoreCase("AS97")){
            Constants.isAS97Backpressed = true;
        }
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered once per resume and
        // never left registered while paused.
        BroadcastRegister();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * The same receiver is registered under both services' filters, so it hears either model's
     * GATT actions. The RECEIVER_NOT_EXPORTED flag exists only from API 33 (TIRAMISU), so older
     * versions use the two-argument overload.
     */
    private void BroadcastRegister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//Build.VERSION.SDK_INT > 32
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }else{
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter());
        }
    }

    /**
     * Each call pops one back-stack step; the removal methods call this and
     * closeAS87RemoveDeviceActivity in sequence to leave two screens.
     */
    private void closeAS87ActivityNotificationSettings() {
        activity.onBackPressed();
    }

    private void closeAS87RemoveDeviceActivity() {
        activity.onBackPressed();
    }


    /**
     * Each alert is non-cancelable and has only a neutral OK button, so once it is shown the
     * removal for the selected model always runs. AS87 uses a different title string from AS97 and
     * AS99.
     */
    public void removeDevice(){
        if(currentSelectedWatch.equalsIgnoreCase("AS87")){
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
            alert_builder.setTitle(R.string.Common_lbl_AlertHeader);
            alert_builder.setMessage(R.string.as87_deviceAbout_removed);
            alert_builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeAS87Device();
                                }
                            });
            AlertDialog alert = alert_builder.create();
            show(TAG, alert);
        }else if(currentSelectedWatch.equalsIgnoreCase("AS97")){
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
            alert_builder.setTitle(R.string.Alert_Header);
            alert_builder.setMessage(R.string.as97_deviceAbout_removed);
            alert_builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeAS97Device();
                                }
                            });
            AlertDialog alert = alert_builder.create();
            show(TAG, alert);
        }else if(currentSelectedWatch.equalsIgnoreCase("AS99")){
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
            alert_builder.setTitle(R.string.Alert_Header);
            alert_builder.setMessage(R.string.as99_deviceAbout_removed);
            alert_builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    removeAS99Device();
                                }
                            });
            AlertDialog alert = alert_builder.create();
            show(TAG, alert);
        }

    }

    @Override
    public void initVariables() {
        // Replaces the activity given to getInstance with the attached one and recreates the
        // logger under TAG; mode 0 opens each preferences file privately.
        activity = (HMBaseViewBindingActivity) getActivity();
        log = LoggerFactory.getLogger(TAG);
        mSettingsDataHelper = new SettingsDataHelper(activity);
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", 0);
        sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", 0);
        sharedPrefNotificationSets = activity.getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS, 0);
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.As87remove_lbl_activityWatch), false, false, false, true, false, true, true, selectedDeviceCategoryName, false, false, "");
    }

    @Override
    public void addListeners() {
        // The toolbar back button is routed to this fragment's onClick along with the remove
        // button.
        activity.ivToolbarBack.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // With no bundle, the defaults stand: watch "AS87" and isDeviceNotConnected false.
        if (bndArgs!=null) {
            if (bndArgs.containsKey("isDeviceNotConnected")) {
                isDeviceNotConnected = bndArgs.getBoolean("isDeviceNotConnected");
            }
            if (bndArgs.containsKey("selectedWatch")){
                currentSelectedWatch = bndArgs.getString("selectedWatch");
            }
        }
        // Only AS87 gets its own instruction; for example, "as99" fails the case-insensitive match
        // and shows remove_as97watch_instruction, as AS97 does.
        remove_device_instruction.setText(getResources().getString(currentSelectedWatch.equalsIgnoreCase("AS87") ? R.string.remove_as87watch_instruction : R.string.remove_as97watch_instruction));

    }

    @Override
    public void initViews(View view) {
        // Must run before loadData and addListeners, which dereference these two views.
        btnRemove = view.findViewById(R.id.btnRemove);
        remove_device_instruction = view.findViewById(R.id.remove_device_instruction);
    }

    @Override
    public void removeAS87Device() {
        // Reads the static AS87 settings for the log, so that cache must be populated before
        // removal starts.
        log.debug(TAG + " Remove AS87 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS87.getMACAddress());
        App.debug("Remove AS87 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS87.getMACAddress());

        // Clears the "added but disconnected" marker so the watch is no longer treated as paired
        // in the background.
        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", false).commit();

        sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
        // isAS87Alarm is written true before each database step and false after it. Traced: no row
        // leaves it false; a row whose update returns a positive value ends false after the
        // re-read; a row whose update returns zero or less leaves it true.
        ASDeviceSettings settings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
        if (settings != null) {
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
            // Blanks only the MAC address and updates the existing row, so the user's other AS87
            // settings stay stored.
            settings.setMACAddress("");
            log.debug(TAG + " updateASDeviceSettings from removeAS87Device: ");
            App.debug(TAG + " updateASDeviceSettings from removeAS87Device: ");
            int result = mSettingsDataHelper.updateASDeviceSettings(settings, true);
            // Only a positive result refreshes the static cached settings from the database;
            // otherwise the cache keeps its previous contents.
            if (result > 0) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
                Constants.currentUserAsDeviceSettingsForAS87 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            }

        }
        // Resets the static selection so no device is treated as the active one.
        Constants.isAS87Clicked = false;
        Constants.currentActivityDeviceId = 0;
        // clearPreferences and disconnetDevice both branch on currentSelectedWatch, so they act on
        // the same model the alert was built for.
        Utilities.checkAddedBluetoothDevices();
        clearPreferences();
        disconnetDevice();
        // Not connected means an extra screen sits above this one, so back is pressed twice;
        // otherwise once.
        if(isDeviceNotConnected){
            closeAS87ActivityNotificationSettings();
            closeAS87RemoveDeviceActivity();
        }
        else{
            closeAS87RemoveDeviceActivity();
        }
        log.debug(TAG + " Device removed");
        App.debug(TAG + " Device removed");
    }

    @Override
    public void removeAS97Device() {
        // Follows the same steps as removeAS87Device, using the AS97 keys, device id and static
        // cache.
        log.debug(TAG + "Remove AS97 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS97.getMACAddress());
        App.debug(TAG, "Remove AS97 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS97.getMACAddress());

        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", false).commit();

        // Same true/false sequence on isAS97Alarm as in the AS87 path, with the same final values
        // per outcome.
        sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
        ASDeviceSettings settings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
        if (settings != null) {
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
            settings.setMACAddress("");
            log.debug(TAG + " updateASDeviceSettings from removeAS97Device: ");
            App.debug(TAG + " updateASDeviceSettings from removeAS97Device: ");
            int result = mSettingsDataHelper.updateASDeviceSettings(settings, true);
            if (result > 0) {
                sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
                Constants.currentUserAsDeviceSettingsForAS97 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            }

        }
        Constants.isAS97Clicked = false;
        Constants.currentActivityDeviceId = 0;
        Utilities.checkAddedBluetoothDevices();
        clearPreferences();
        disconnetDevice();
        if(isDeviceNotConnected){
            closeAS87ActivityNotificationSettings();
            closeAS87RemoveDeviceActivity();
        }
        else{
            closeAS87RemoveDeviceActivity();
        }
        log.debug(TAG + " Device removed");
        App.debug("Device removed");
    }

    @Override
    public void removeAS99Device() {
        // The AS99 path skips the settings database and clearPreferences; it only clears
        // isAS99Alarm, asynchronously through apply, then disconnects and navigates back.
        log.debug(TAG + "Remove AS99 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS99.getMACAddress());
        App.debug(TAG, "Remove AS99 : Device Address : " + Constants.currentUserAsDeviceSettingsForAS99.getMACAddress());

        sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).apply();
        disconnetDevice();
        if(isDeviceNotConnected){
            closeAS87ActivityNotificationSettings();
            closeAS87RemoveDeviceActivity();
        }
        else{
            closeAS87RemoveDeviceActivity();
        }
        log.debug(TAG + " Device removed");
        App.debug("Device removed");

    }

    /**
     * Logs every action it receives from either service's filter through both loggers.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.debug(TAG + " onReceive : " + action);
            App.debug(TAG, "onReceive : " + action);
            if ("com.dalnenor.bleapi.AS87Service.as87_disconnect_device".equals(action)) {
            } else if ("com.dalnenor.bleapi.AS97Service.as97_disconnect_device".equals(action)) {
            }
        }
    };

    /**
     * For the selected model, nulls the last-connected name and MAC, clears the added flags, and
     * resets the three notification settings in SharedNotificationSets to 1. Nothing is written if
     * sharedPreferences was never opened.
     */
    private void clearPreferences() {
        if(currentSelectedWatch.equalsIgnoreCase("AS87")){
            SharedPreferences.Editor editor;
            if (sharedPreferences != null) {
                editor = sharedPreferences.edit();
                editor.putString("LastConnectedDeviceNameAS87", null);
                editor.putString("LastConnectedDeviceMacAS87", null);
                editor.putString("AS87_MACAdress", null);
                editor.putBoolean("isDisconnectedButAddedAS87", false);
                editor.putBoolean("AS87Added", false);
                // commit writes synchronously, so the cleared values are on disk before the
                // disconnect and navigation that follow.
                editor.commit();
                sharedPrefNotificationSets.edit().putInt("AS87Calls", 1).commit();
                sharedPrefNotificationSets.edit().putInt("AS87Messages", 1).commit();
                sharedPrefNotificationSets.edit().putInt("AS87TextMessage", 1).commit();
            }
        }else if(currentSelectedWatch.equalsIgnoreCase("AS97")){
            SharedPreferences.Editor editor;
            if (sharedPreferences != null) {
                editor = sharedPreferences.edit();
                editor.putString("LastConnectedDeviceNameAS97", null);
                editor.putString("LastConnectedDeviceMacAS97", null);
                editor.putString("AS97_MACAdress", null);
                editor.putBoolean("isDisconnectedButAddedAS97", false);
                editor.putBoolean("AS97Added", false);
                editor.commit();
                sharedPrefNotificationSets.edit().putInt("AS97Calls", 1).commit();
                sharedPrefNotificationSets.edit().putInt("AS97Messages", 1).commit();
                sharedPrefNotificationSets.edit().putInt("AS97TextMessage", 1).commit();
            }
        }else if(currentSelectedWatch.equalsIgnoreCase("AS99")){
            if(sharedPreferences!=null){
                log.info(TAG + " clearSharedPref for AS99");
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("LastConnectedDeviceNameAS99", null);
                edit.putString("LastConnectedDeviceMacAS99", null);
                edit.putString("AS99_MACAdress", null);
                edit.putBoolean("isDisconnectedButAddedAS99", false);
                edit.putBoolean("AS99Added", false);
                // The AS99 branch uses apply, which writes in the background instead of blocking
                // like commit.
                edit.apply();
                sharedPrefNotificationSets.edit().putInt("AS99Calls", 1).apply();
                sharedPrefNotificationSets.edit().putInt("AS99Messages", 1).apply();
                sharedPrefNotificationSets.edit().putInt("AS99AlarmState", 1).apply();
            }
        }
    }

    private void disconnetDevice() {
        if(currentSelectedWatch.equalsIgnoreCase("AS87")){
            // Sends a start intent carrying disconnectService=true to the model's BLE service
            // instead of binding to it.
            Intent serviceIntent = new Intent(activity, AS87Service.class);
            serviceIntent.putExtra("disconnectService", true);
            activity.startService(serviceIntent);
        }else if(currentSelectedWatch.equalsIgnoreCase("AS97")){
            Intent serviceIntent = new Intent(activity, AS97Service.class);
            serviceIntent.putExtra("disconnectService", true);
            activity.startService(serviceIntent);
        }else if(currentSelectedWatch.equalsIgnoreCase("AS99")){
            // The BleForActivity helper lives on the activity and is created lazily here in
            // SETTING flow, so an existing instance is reused.
            if (activity.bleForActivity == null) {
                activity.bleForActivity = new BleForActivity(activity, BleForActivity.DeviceFlow.SETTING);
            }
            activity.bleForActivity.removeAndDisconnectAS99(TAG + " disconnetDevice");
        }
    }
}
