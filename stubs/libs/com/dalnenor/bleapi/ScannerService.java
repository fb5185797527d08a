package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.content.IntentFilter;

import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;

/**
 * STAND-IN for the AS95 tracker service: the AS95's requests and broadcasts and the static
 * connection flags the app reads; the scanning, connecting, subscribing and answering are the
 * shared TrackerScannerService. It sends no frame to the tracker: a setting the app writes is
 * answered with its result broadcast, as taken.
 */
public class ScannerService extends TrackerScannerService {

    public static final String GENDER = "AS95_Gender";
    public static final String AGE = "AS95_Age";
    public static final String HEIGHT = "AS95_Height";
    public static final String WEIGHT = "AS95_Weight";
    public static final String STEP_LENGTH = "AS95_StepLength";

    public static boolean AnalogWatchConnected = false;
    public static BluetoothGatt mBluetoothGatt = null;
    private static BleBondNoneCallback bondNoneCallback = null;

    public ScannerService() {
        super("AS95", new String[][]{{"AS95_setTime", "as95_settime"}, {"AS95_setTimeFormat", "as95_settimeformat"},
                {"AS95_PersonalInfo", "as95_setPersonalInfo"}, {"AS95_Distance_Unit", "as95_setDistanceUnit"}, {"AS95_GoalSteps", "as95_setGoal"},
                {"as95_set_enable_heartrate_zone_vibration", "as95_request_send_heartrate_vibration_status"},
                {"AS95_set_heart_rate_setting_details", "as95_write_heartrate_success"}, {"AS95_setAlarm", "as95_setalarm"},
                {"AS95_Send_Motor_Vibration_Signal", "as95_send_motor_vibration_signal"}});
    }

    public static void registerBondChange(BleBondNoneCallback listener) {
        bondNoneCallback = listener;
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        return makeGattUpdateIntentFilter(ScannerService.class, "as95_connection_status", "as95_disconnect_device", "as95_getDetailSleep",
                "as95_getTotalActivityData", "as95_get_move_alarm_data", "as95_request_hearrate_data", "as95_request_open_alarm_settings",
                "as95_request_send_heartrate_vibration_status", "as95_send_motor_vibration_signal", "as95_setDistanceUnit", "as95_setGoal",
                "as95_setMovealarm", "as95_setPersonalInfo", "as95_setalarm", "as95_settime", "as95_settimeformat", "as95_write_heartrate_success");
    }

    @Override
    boolean isConnected() {
        return AnalogWatchConnected;
    }

    @Override
    void setConnected(boolean connected) {
        AnalogWatchConnected = connected;
    }

    @Override
    BluetoothGatt gatt() {
        return mBluetoothGatt;
    }

    @Override
    void setGatt(BluetoothGatt gatt) {
        mBluetoothGatt = gatt;
    }

    @Override
    BleBondNoneCallback bondNoneCallback() {
        return bondNoneCallback;
    }
}
