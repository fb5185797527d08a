package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.content.IntentFilter;

import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;

/**
 * STAND-IN for the AS98 tracker service: the AS98's requests and broadcasts and the static
 * connection flags the app reads; the scanning, connecting, subscribing and answering are the
 * shared TrackerScannerService. It sends no frame to the tracker: a setting the app writes is
 * answered with its result broadcast, as taken.
 */
public class AS98ScannerService extends TrackerScannerService {

    public static final String GENDER = "AS98_Gender";
    public static final String AGE = "AS98_Age";
    public static final String HEIGHT = "AS98_Height";
    public static final String WEIGHT = "AS98_Weight";
    public static final String STEP_LENGTH = "AS98_StepLength";

    public static boolean AnalogWatchConnected = false;
    public static BluetoothGatt mBluetoothGatt = null;
    private static BleBondNoneCallback bondNoneCallback = null;

    public AS98ScannerService() {
        super("AS98", new String[][]{{"AS98_setTime", "as98_settime"}, {"AS98_setTimeFormat", "as98_settimeformat"},
                {"AS98_PersonalInfo", "as98_setPersonalInfo"}, {"AS98_Distance_Unit", "as98_setDistanceUnit"}, {"AS98_GoalSteps", "as98_setGoal"},
                {"AS98_set_heart_rate_setting_details", "as98_write_heartrate_success"}, {"AS98_setAlarm", "as98_setalarm"},
                {"AS98_Send_Motor_Vibration_Signal", "as98_send_motor_vibration_signal"}, {"AS98_resetDevice", "as98_reset_settings"}});
    }

    public static void registerBondChange(BleBondNoneCallback listener) {
        bondNoneCallback = listener;
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        return makeGattUpdateIntentFilter(AS98ScannerService.class, "as98_connection_status", "as98_disconnect_device",
                "as98_getCurrentDayActivityData", "as98_getDetailSleep", "as98_getPulseDetailData", "as98_getTotalActivityData",
                "as98_get_move_alarm_data", "as98_request_hearrate_data", "as98_request_open_alarm_settings",
                "as98_request_send_heartrate_vibration_status", "as98_reset_settings", "as98_reset_settings_fail",
                "as98_send_motor_vibration_signal", "as98_setDistanceUnit", "as98_setGoal", "as98_setMovealarm", "as98_setPersonalInfo",
                "as98_setalarm", "as98_settime", "as98_settimeformat", "as98_write_heartrate_success");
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
