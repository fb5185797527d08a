/*
 * Event object that stores the given BluetoothDevice reference without a null check and returns
 * that same reference from getDevice.
 */
package com.dalnenor.bleapi.events;

import android.bluetooth.BluetoothDevice;

/**
 * Posted when a scanned scale is not the one in use; carries that device.
 */
public class AnotherScaleFound {

    private BluetoothDevice device;

    public AnotherScaleFound(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
