/*
 * Declares void callbacks through which the device layer reports to an implementer. They cover
 * connection and service state, confirmations that settings, goals, alarms, notifications and
 * date/time were written, and data read back from the device. None return a value, so information
 * flows one way, into the implementer. Read-backs arrive as undecoded byte arrays or lists of
 * them, which leaves all parsing to the receiver.
 */
package com.dalnenor.bleapi.interfaces;

import java.util.ArrayList;

public interface BleActivityCallback {

    void serviceStatus(boolean status); // false - service is off, true - service is on

    void onDisConnectDeviceAS99();

    void connectDevice(String macAddress);

    void connectedDevice();

    void defaultTrackerSettingsWritten();

    void trackerSettingsWrittenSuccessfully();

    void showConnectionFailPopUp(String msg);

    void defaultNotificationWritten();

    void dateTimeWrittenSuccessfully();

    void goalWrittenSuccessfully();

    void responseMoveAlarmFunctionWrite();

    void responseAutoSleepFunctionWrite();

    void responseSetAlarms(boolean isWrite);

    void notificationWriteResponse();

    void defaultAutoSleepWritten();

    void afterWriteDescriptor();

    void autoPulseWrittenSuccessfully();

    /**
     * Step data comes as a list of raw byte arrays, and a flag marks whether this call carries the
     * last batch.
     */
    void getStepData(ArrayList<byte[]> hashStepList, boolean isLastData);

    void getSleepData(ArrayList<byte[]> mHashMapSleepData);

    void getPulseData(ArrayList<byte[]> mHashMapPulseData);

    void getVibrationWrite();

    void setMoveReminder(boolean isDataSync);

    void setAutoSleep(boolean isPulse);

    /**
     * Unlike the other setting responses, this one passes an explicit length alongside the raw
     * byte array.
     */
    void getAlarmsResponse(byte[] data, int length);

    /**
     * Each of these setting-response methods hands over the response bytes as received, with no
     * decoding.
     */
    void getAutoSleepSettingResponse(byte[] response);

    void getMoveAlarmSettingResponse(byte[] response);

    void getDispFormatSettingResponse(byte[] response);

    void getFunctionalSettingResponse(byte[] response);

    void getVibrationStrengthSettingResponse(byte[] response);

    void getAutoPulseSettingResponse(byte[] response);



}
