/*
 * Setters store the given references and getters return those same objects, with no copying or
 * checks. Every field stays null until its setter runs, so readers must handle null.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Holds a Bluetooth LE device together with its name, services and characteristics.
 */

public class BleDeviceInfo {
    private String deviceName = null;
    private ArrayList<HashMap<String, String>> services = null;
    /**
     * Each outer entry is a list of maps from string keys to string values; the shape is whatever
     * the caller passed in.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> characteristics = null;
    private BluetoothDevice device = null;

    public ArrayList<ArrayList<HashMap<String, String>>> getCharacteristics() {
        return characteristics;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ArrayList<HashMap<String, String>> getServices() {
        return services;
    }

    /**
     * Later changes to the passed list show through getCharacteristics, because the reference is
     * kept as is.
     */
    public void setCharacteristics(ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData) {
        characteristics = gattCharacteristicData;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setDeviceName(String gattDeviceName) {
        deviceName = gattDeviceName;
    }

    public void setServices(ArrayList<HashMap<String, String>> gattServiceData) {
        services = gattServiceData;
    }

}
