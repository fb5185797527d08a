/*
 * Implementers get each result in its own call: today's raw bytes with step and sleep counts,
 * sleep data as nested maps, step history as byte rows, transfer progress, and the write
 * confirmations.
 */
package com.dalnenor.bleapi.interfaces;

import java.util.Map;

/**
 * Results of the AS80/AS81 activity sensor read through BluetoothLeApi.
 */
public interface BleActivitySensorCallBacks {
    void didGetActivityDataForToday(byte[] data, int noOfStep, int noOfSleep);
    void didGetSleepMeasurements(Map<String, Map<String, Integer>> sleepMeasurement);
    void didGetStepData(byte[][] dataHistory);
    void onStartReadingSleepData();
    void onUpdateSleepDataTransferDetails(float percent);
    void didSettingWrittenSuccessfully();
    void didAlarmSetSuccessfully();
}
