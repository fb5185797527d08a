/*
 * Stand-in for the Quintic OTA library (a watch's firmware-update protocol; not served by any
 * registry): the connection the update would write through.
 */
package com.quintic.libota;

import android.bluetooth.BluetoothGatt;

public class BluetoothLeInterface {

    private BluetoothGatt gatt;

    public boolean bleInterfaceInit(BluetoothGatt gatt) {
        this.gatt = gatt;
        return gatt != null;
    }
}
