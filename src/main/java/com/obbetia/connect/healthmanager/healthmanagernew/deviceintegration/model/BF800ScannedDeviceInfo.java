/*
 * Holds what one scan result carried for a scale, so the pairing screens can read the device, its
 * signal strength and its advertisement records later.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model;

import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.AdvertisementRecord;

import java.util.List;

/**
 * A scale found while scanning: the device, its signal strength and its advertisement records.
 * The pairing screens keep one per address, so a scale found again replaces its own entry.
 */
public class BF800ScannedDeviceInfo {

    private BluetoothDevice device;
    private int rssi;
    /**
     * The setter stores the list it is given, so later changes to that list also show here.
     */
    private List<AdvertisementRecord> advertisementRecords;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public List<AdvertisementRecord> getAdvertisementRecords() {
        return advertisementRecords;
    }

    public void setAdvertisementRecords(List<AdvertisementRecord> advertisementRecords) {
        this.advertisementRecords = advertisementRecords;
    }
}
