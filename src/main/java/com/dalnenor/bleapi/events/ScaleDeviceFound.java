/*
 * Captures one scan result: the Android device, its signal strength, its advertisement records and
 * an enable flag. All four are fixed at construction and read back through getters.
 */
package com.dalnenor.bleapi.events;

import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.AdvertisementRecord;

import java.util.List;

public class ScaleDeviceFound {

    private BluetoothDevice mDevice;

    /**
     * The list reference is kept as passed, so later changes to it by the caller show through
     * getAdvertisementRecord.
     */
    private List<AdvertisementRecord> mAdvertisementRecord;

    private int mRssi;

    private boolean mEnable;


    /**
     * Note the argument order: rssi comes second, before the record list, even though the fields
     * are declared in a different order.
     */
    public ScaleDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> advertisementRecord, boolean enable) {
        this.mDevice = device;
        this.mAdvertisementRecord = advertisementRecord;
        this.mRssi = rssi;
        this.mEnable = enable;
    }

    public List<AdvertisementRecord> getAdvertisementRecord() {
        return mAdvertisementRecord;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getRssi() {
        return mRssi;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
