package com.dalnenor.bleapi.interfaces;

import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.AdvertisementRecord;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;
import com.dalnenor.bleapi.ecg.ECGUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementers must supply all eight methods. Only showDownloadECGPopUP and onECGDeviceBonded
 * arrive without a BluetoothDevice. Transfer-finish and disconnect both pass a main list and a
 * temp list of ECGHeaderStructure, so keep their argument order when calling.
 */
public interface BleECGCallbacks {
    /**
     * Call this method when device are found.
     *
     * @param device     bluetooth device
     * @param rssi       rssi
     * @param scanRecord advertisement record
     */
    void onECGDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    /**
     * Call this method when device connected
     *
     * @param device bluetooth device
     */
    void onECGDeviceConnected(BluetoothDevice device);

    /**
     * call this method when device;s time is set
     *
     * @param device         bluetooth device
     * @param isResetSuccess response
     * @param isReadSuccess  response
     */
    void onECGDeviceTimeWrite(BluetoothDevice device, boolean isResetSuccess, boolean isReadSuccess);

    /**
     * Call this method when is ECG Device duplicate check completed
     *
     * @param device               device
     * @param arrayListECGDataTemp arraylist
     */
    void onECGDuplicateCheck(BluetoothDevice device, ArrayList<ECGHeaderStructure> arrayListECGDataTemp);

    /**
     * onECGDeviceTransferFinish
     *
     * @param device               bluetooth device
     * @param arrayListECGData     arrayListECGData
     * @param arrayListECGDataTemp arrayListECGDataTemp
     * @param onECGDeviceBonded
     */
    void onECGDeviceTransferFinish(BluetoothDevice device, ArrayList<ECGHeaderStructure> arrayListECGData, ArrayList<ECGHeaderStructure> arrayListECGDataTemp, boolean onECGDeviceBonded);

    /**
     * showDownloadECGPopUP
     *
     * @param ecgUtilities ecgUtilities
     * @param status       status
     */
    void showDownloadECGPopUP(ECGUtilities ecgUtilities, boolean status);

    /**
     * Call this method when device disconnect
     *
     * @param device          bluetooth device
     * @param arrayListECGMac array list
     */
    void onECGDeviceDisconnected(BluetoothDevice device, ArrayList<ECGHeaderStructure> arrayListECGMac, ArrayList<ECGHeaderStructure> arrayListTemp);

    /**
     * Takes no arguments, so the receiver must already know which ECG device is bonding.
     */
    void onECGDeviceBonded();
}
