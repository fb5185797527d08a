package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99ConnectionStatus;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DataTransferFinish;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DataTransferStart;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DisconnectDevice;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99NotificationWriteResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99VibrationSuccessfullyWrite;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AutoPulseSettingsResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AutoPulseWrittenSuccessfully;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AutoSleepSettingsResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.DateTimeWrittenSuccessfully;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.DisplaySettingsResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.FunctionalSettingResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.GetAlarmResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.MoveAlarmSettingsResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.SetAlarmResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.SetAutoSleepResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.SetMoveReminderResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.TrackerSettingsWrittenSuccessfully;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.VibrationStrengthSettingsResponse;
import com.dalnenor.bleapi.interfaces.BleActivityCallback;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForAS95;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS95;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.AutoSleep;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;

/**
 * STAND-IN: the façade the screens use for the AS99 tracker, as BleApiForWater is for the DM20:
 * it starts AS99Service, forgets a removed tracker (its stored MAC address), receives its BleActivityCallback calls and posts them as the
 * ActivityTrackerPostEvents on BleApi's bus to the registered screen. It sends no command frame to
 * the tracker: once a tracker being added is connected its date and time are set (as taken); while
 * the tracker is connected, a setting the screens write is answered as taken
 * (true, and its written event once the write call has returned); the auto-sleep read answers what was last written, in the frame
 * layout the auto-sleep screen reads; other settings reads end with their response event without data, and a
 * data read ends at once (AS99DataTransferStart, AS99DataTransferFinish).
 */
public class BleForActivity implements BleActivityCallback {

    private static final String TAG = BleForActivity.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("api_log");

    public enum DeviceFlow {
        ADD, SETTING, BACKGROUND
    }

    public enum LastTask {
        WRITEDATETIME
    }

    private final HMBaseViewBindingActivity activity;
    private final DeviceFlow deviceFlow;
    private Object subscriber;
    private LastTask lastTask;
    private String macAddress;
    /** The tracker's auto-sleep as its read answers it (offsets 5-9: start h/min, end h/min, 127 = on); a new tracker's is off, 00:00 to 00:00. */
    private static byte[] trackerAutoSleep = new byte[10];

    public BleForActivity(HMBaseViewBindingActivity activity, DeviceFlow flow) {
        this(activity, null, flow);
    }

    public BleForActivity(HMBaseViewBindingActivity activity, Fragment fragment, DeviceFlow flow) {
        this.activity = activity;
        this.deviceFlow = flow;
        AS99Service.setBleActivityCallback(this);
        initRegisterForNotifications(fragment != null ? fragment : activity);
    }

    /**
     * Makes subscriber the one screen that receives the tracker events.
     */
    public void initRegisterForNotifications(Object subscriber) {
        unRegisterForNotifications(this.subscriber);
        if (subscriber != null) {
            BleApi.registerForNotifications(subscriber);
        }
        this.subscriber = subscriber;
    }

    public void unRegisterForNotifications(Object subscriber) {
        if (subscriber != null && subscriber == this.subscriber) {
            try {
                BleApi.unRegisterForNotifications(subscriber);
            } catch (IllegalArgumentException e) {
                log.debug(TAG + " not registered: " + subscriber);
            }
            this.subscriber = null;
        }
    }

    /** The MAC address of the tracker that AS99Service connects to. */
    public String getMacAddress() {
        return macAddress;
    }

    public void setLastTaskType(LastTask lastTask) {
        this.lastTask = lastTask;
    }

    public void startService() {
        activity.startService(new Intent(activity, AS99Service.class));
    }

    public void startAS99ServiceAndStartConnect(BluetoothDevice device) {
        macAddress = device.getAddress();
        Intent intent = new Intent(activity, AS99Service.class);
        intent.putExtra("AS99_Device_Address", macAddress);
        activity.startService(intent);
    }

    public void backgroundDisconnectDevice(String from) {
        log.debug(TAG + " backgroundDisconnectDevice from " + from);
        Intent intent = new Intent(activity, AS99Service.class);
        intent.putExtra("disconnectService", true);
        activity.startService(intent);
    }

    /** Forgets the tracker: its stored device settings lose the MAC address, then it is disconnected. */
    public void removeAndDisconnectAS99(String from) {
        macAddress = null;
        SettingsDataHelper settingsDataHelper = new SettingsDataHelper(activity);
        ASDeviceSettings settings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
        settings.setMACAddress("");
        settingsDataHelper.updateASDeviceSettings(settings, true);
        Constants.currentUserAsDeviceSettingsForAS99 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
        Utilities.checkAddedBluetoothDevices();
        backgroundDisconnectDevice(from);
    }

    public void removeFrgTillFrgName(final String frgName, final Bundle bndArgs) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeFrg(activity, frgName, bndArgs);
            }
        });
    }

    public void readDataFromDevice(AS99Service.OPCommandData data, boolean isNeedToShowProgress) {
        BleApi.getNotificationInstance().post(new AS99DataTransferStart(isNeedToShowProgress));
        taken("read " + data);
        BleApi.getNotificationInstance().post(new AS99DataTransferFinish());
    }

    public void writeDateTime() {
        if (taken("date and time")) {
            dateTimeWrittenSuccessfully();
        }
    }

    public void getAlarms() {
        if (taken("alarms read")) {
            getAlarmsResponse(null, 0);
        }
    }

    public void getAutoPulseSettings() {
        if (taken("auto pulse read")) {
            getAutoPulseSettingResponse(null);
        }
    }

    public void getAutoSleepSettings() {
        if (taken("auto sleep read")) {
            getAutoSleepSettingResponse(trackerAutoSleep.clone());
        }
    }

    public void getMoveAlarmSettings() {
        if (taken("move alarm read")) {
            getMoveAlarmSettingResponse(null);
        }
    }

    public void getNotificationSettings() {
        if (taken("notification settings read")) {
            getFunctionalSettingResponse(null);
        }
    }

    public void getTrackerSettings() {
        if (taken("tracker settings read")) {
            getDispFormatSettingResponse(null);
            getVibrationStrengthSettingResponse(null);
        }
    }

    public boolean setAlarm(ASAlarmForAS95 alarms, ArrayList<ASAlarmTimeForAS95> updatedAlarms) {
        return taken("alarms") && answer(() -> responseSetAlarms(true));
    }

    public boolean updateAlarm(ASAlarmTimeForAS95 oldAlarm, ASAlarmTimeForAS95 newAlarm, boolean isSyncRequired) {
        return taken("alarm update") && answer(() -> responseSetAlarms(true));
    }

    public boolean deleteAlarm(ASAlarmForAS95 alarms) {
        return taken("alarm delete") && answer(() -> responseSetAlarms(true));
    }

    public boolean setAutoSleep(AutoSleep autoSleep) {
        if (!taken("auto sleep")) {
            return false;
        }
        byte[] held = new byte[10];
        String start = autoSleep.getStartDate(), end = autoSleep.getEndDate();   // yyyy-MM-dd HH:mm:ss
        if (start != null && end != null && start.length() >= 16 && end.length() >= 16) {
            held[5] = Byte.parseByte(start.substring(11, 13));
            held[6] = Byte.parseByte(start.substring(14, 16));
            held[7] = Byte.parseByte(end.substring(11, 13));
            held[8] = Byte.parseByte(end.substring(14, 16));
        }
        held[9] = (byte) (autoSleep.isAutoSleepStatus() ? 127 : 0);
        trackerAutoSleep = held;
        return answer(this::responseAutoSleepFunctionWrite);
    }

    public boolean setFunctionNotification(int calls, int messages, int alarmState) {
        return taken("notification settings") && answer(this::notificationWriteResponse);
    }

    public boolean setMoveReminder(int startHour, int startMinute, int endHour, int endMinute, int remindMinute, boolean enabled) {
        return taken("move reminder") && answer(this::responseMoveAlarmFunctionWrite);
    }

    public boolean writeAutoPulseSettings(boolean enabled, int minutes) {
        return taken("auto pulse") && answer(this::autoPulseWrittenSuccessfully);
    }

    public boolean writeTrackerSettings(int alignment, int displayFormat, int screenWake, int vibrationStrength) {
        return taken("tracker settings") && answer(this::trackerSettingsWrittenSuccessfully);
    }

    /**
     * A request reaches a connected tracker; no frame is sent, the request is answered as taken
     * (a read without data).
     */
    private boolean taken(String what) {
        log.info(TAG + " " + what + " for the AS99 (" + deviceFlow + ", last task " + lastTask + "), connected: " + AS99Service.isConnected);
        return AS99Service.isConnected;
    }

    /** The tracker's answer arrives after the write call has returned, on the main looper. */
    private static boolean answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
        return true;
    }

    private static void post(Object event) {
        BleApi.getNotificationInstance().post(event);
    }

    // *************************** BleActivityCallback (AS99Service) ******************************* //

    @Override
    public void serviceStatus(boolean status) {
        log.debug(TAG + " AS99Service running: " + status);
    }

    @Override
    public void onDisConnectDeviceAS99() {
        post(new AS99ConnectionStatus(false));
        post(new AS99DisconnectDevice());
    }

    @Override
    public void connectDevice(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void connectedDevice() {
        post(new AS99ConnectionStatus(true));
    }

    @Override
    public void defaultTrackerSettingsWritten() {
    }

    @Override
    public void trackerSettingsWrittenSuccessfully() {
        post(new TrackerSettingsWrittenSuccessfully());
    }

    @Override
    public void showConnectionFailPopUp(String msg) {
        post(new BleConnectionFailed(msg));
    }

    @Override
    public void defaultNotificationWritten() {
    }

    @Override
    public void dateTimeWrittenSuccessfully() {
        post(new DateTimeWrittenSuccessfully());
    }

    @Override
    public void goalWrittenSuccessfully() {
    }

    @Override
    public void responseMoveAlarmFunctionWrite() {
        post(new SetMoveReminderResponse());
    }

    @Override
    public void responseAutoSleepFunctionWrite() {
        post(new SetAutoSleepResponse());
    }

    @Override
    public void responseSetAlarms(boolean isWrite) {
        post(new SetAlarmResponse());
    }

    @Override
    public void notificationWriteResponse() {
        post(new AS99NotificationWriteResponse());
    }

    @Override
    public void defaultAutoSleepWritten() {
    }

    @Override
    public void afterWriteDescriptor() {
        log.debug(TAG + " AS99 notifications enabled");
        if (deviceFlow == DeviceFlow.ADD) {
            // a tracker being added gets the date and time first
            setLastTaskType(LastTask.WRITEDATETIME);
            writeDateTime();
        }
    }

    @Override
    public void autoPulseWrittenSuccessfully() {
        post(new AutoPulseWrittenSuccessfully());
    }

    @Override
    public void getStepData(ArrayList<byte[]> hashStepList, boolean isLastData) {
    }

    @Override
    public void getSleepData(ArrayList<byte[]> mHashMapSleepData) {
    }

    @Override
    public void getPulseData(ArrayList<byte[]> mHashMapPulseData) {
    }

    @Override
    public void getVibrationWrite() {
        post(new AS99VibrationSuccessfullyWrite());
    }

    @Override
    public void setMoveReminder(boolean isDataSync) {
        post(new SetMoveReminderResponse());
    }

    @Override
    public void setAutoSleep(boolean isPulse) {
        post(new SetAutoSleepResponse());
    }

    @Override
    public void getAlarmsResponse(byte[] data, int length) {
        post(new GetAlarmResponse());
    }

    @Override
    public void getAutoSleepSettingResponse(byte[] response) {
        post(new AutoSleepSettingsResponse(response));
    }

    @Override
    public void getMoveAlarmSettingResponse(byte[] response) {
        post(new MoveAlarmSettingsResponse(response));
    }

    @Override
    public void getDispFormatSettingResponse(byte[] response) {
        post(new DisplaySettingsResponse(response));
    }

    @Override
    public void getFunctionalSettingResponse(byte[] response) {
        post(new FunctionalSettingResponse(response));
    }

    @Override
    public void getVibrationStrengthSettingResponse(byte[] response) {
        post(new VibrationStrengthSettingsResponse(response));
    }

    @Override
    public void getAutoPulseSettingResponse(byte[] response) {
        post(new AutoPulseSettingsResponse(response));
    }
}
