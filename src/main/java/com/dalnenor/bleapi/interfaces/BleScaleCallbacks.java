/*
 * Declares the callbacks a scale connection reports through. They cover incoming bytes, user lists
 * and user info, live and finished weights, status and battery, pairing, acknowledgements,
 * timestamps and radio details. Batches of measurements are passed as parallel primitive arrays
 * with a separate count rather than as objects. Every method is void, so the implementer only
 * receives data.
 */
package com.dalnenor.bleapi.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BleScaleCallbacks {

    /**
     * Delivers a single byte at a time along with a running byte count.
     */
    void onIncomingData(byte incomingData, int byteCount);

    void didGetTrustedListOfNames(String[] names, String[] addresses, int trustedCount);

    void didGetUserInfoOfInitials(String name, int[] weight, int age, char sex, int height, int bodyFatHistoryHigh);

    void didGetLiveWeight(double weight, boolean measurementFinished);

    /**
     * Carries the same body-composition fields as didAssignMeasurementFromtimeStamp, plus calories
     * and a measurementID.
     */
    void didFinishMeasurementOnTimestamp(long timestamp, double weight, int index, float bmi, float bodyFatPercent, float waterPercent, float muscleKgs, float boneKgs, int impedance, int bodyFatIsUnlikely, long calories, int measurementID);

    void updateConnectedDeviceRSSI(String name, int rssi);

    void connectionStatus(String device, String address, int status);

    void applyDisconnect();

    void didGetRemoteTimeStamp(long timestamp);

    /**
     * The MAC address arrives here as an int, while other callbacks take it as a String.
     */
    void scaleFoundWithname(BluetoothDevice deviceName, boolean previouslyPaired, boolean connectable, boolean autoPairingEnabled, int macAddress, boolean pairingMode,
                            int bluetoothClass);

    void didGetScaleStatusWithBatteryLevel(float battery, float temperature, float resistance, int streamStatus, boolean adcStatus, boolean clockInitialized,
                                           boolean calibrated, float corrupted);

    void didAssignMeasurementFromtimeStamp(long timestamp, double weight, int index, float bmi, float bodyFatPercent, float waterPercent,
                                           float muscleKgs, float boneKgs, int impedance, int bodyFatIsUnlikely);

    void didGetTxPower(int txPower);

    void didGetSlowAdvertisementInterval(int slowAdvertisementInternal);

    void didGetModuleVersion(float moduleVersion);

    void pairingCompletedForScale(String pairingSuccessCode, String pairedDeviceName, int pairedScaleType);

    /**
     * Arrays are index-aligned: entry i of each describes the same measurement, and
     * measurementCount accompanies them.
     */
    void didGetUnknownMeasurementsIDs(int[] measurementID, long[] timestamp, double[] weight, int[] impedance, int measurementCount);

    void didDisconnect(String pairingFailedCode, String disconnectedScaleName, int disconnectedScaleType);

    /**
     * The scale and the API each acknowledge commands through their own method, both with a
     * command code and an acknowledge code.
     */
    void scaleAcknowledgedCommand(int command, int acknowledgeCode);

    void apiAcknowledgedCommand(int command, int acknowledgeCode);

    void didGetScaleSleepWithStatus(boolean sleep);

    /**
     * Each array holds one field across many measurements, aligned by index, with measurementCount
     * passed alongside.
     */
    void didGetUserMeasurementsTimeStamps(long[] timestamps, double[] weights, int[] indexes, float[] bmis, float[] bodyFatPercents, float[] waterPercents,
                                          float[] muscleKgs, float[] boneKgs, int[] impedances, int[] bodyFatIsUnlikelys, int measurementCount);

    void didGetUUIDsListOfUsers(long[] uuids, String[] userName, int scaleType, int scaleId);

    void didGetUserWithStatus(int userId, long userUuid, double userWeight, float userStatus);

    void didConnect(String deviceName, String macAddress, int scaleType);

    void scanTimeOut();
}
