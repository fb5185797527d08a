/*
 * Pairs an inserted-record count with the Android BluetoothDevice that disconnected; both are set
 * once in the constructor and read back through getters.
 */
package com.dalnenor.bleapi.events;

import android.bluetooth.BluetoothDevice;

public class BloodPressureDeviceDisconnected {

    private int insertedRecordsCounts;
    /**
     * Stores the platform device object itself, so a reader can query its name or address
     * directly.
     */
    private BluetoothDevice disconnectedDevice;

    public BloodPressureDeviceDisconnected(int insertedRecordsCounts, BluetoothDevice disconnectedDevice) {
        this.insertedRecordsCounts = insertedRecordsCounts;
        this.disconnectedDevice = disconnectedDevice;
    }

    public BluetoothDevice getDisconnectedDevice() {
        return disconnectedDevice;
    }

    public int getInsertedRecordsCounts() {
        return insertedRecordsCounts;
    }
}
