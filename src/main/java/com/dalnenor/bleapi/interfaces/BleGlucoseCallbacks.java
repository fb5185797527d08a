package com.dalnenor.bleapi.interfaces;

import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.GlucoseMeasurements;

import java.util.HashMap;

/**
 * Glucose results arrive in two HashMaps keyed by Integer, and the count is reported separately
 * through onGlucoseMeasurementCountReceived. The bonding and serial-number callbacks identify the
 * device by a MAC string.
 */
public interface BleGlucoseCallbacks {
    /**
     * The callback of glucose bonding success
     */
    void onGlucoseDeviceBonded(String macAddress);

    /**
     * Call this method when mac device data found
     *
     * @param totalReadValue total number of read value
     */
    void onGlucoseMeasurementCountReceived(int totalReadValue);

    /**
     * Call this method when serial number of GL50 is read
     *
     * @param macAddress      macAddress of Device
     * @param mgetGL50SerialNo serial no
     */
    void onReadGL50SerialNumber(String macAddress, String mgetGL50SerialNo);

    /**
     * Call this method when mac device data found
     *
     * @param device                          bluetooth device
     * @param isResponse                      isResponse
     * @param listHashMapReadGlucoseListData  array list
     * @param listHashMapReadValueGlucoseList read values
     * @param dataTransferSuccessfully        isSuccess
     */
    void onGlucoseDataTransferCompleted(BluetoothDevice device, boolean isResponse, HashMap<Integer, GlucoseMeasurements> listHashMapReadGlucoseListData, HashMap<Integer, Integer> listHashMapReadValueGlucoseList, boolean dataTransferSuccessfully);

}
