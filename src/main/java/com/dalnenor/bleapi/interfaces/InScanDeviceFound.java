/*
 * A single callback that receives a found BluetoothDevice along with its name and address strings.
 */
package com.dalnenor.bleapi.interfaces;

import android.bluetooth.BluetoothDevice;

public interface InScanDeviceFound {

    void deviceFound(BluetoothDevice device, String name, String address);

}
