/*
 * Immutable event storing the device name string as given, unchecked, for receivers to read
 * through getDeviceName.
 */
package com.dalnenor.bleapi.events;

/**
 * Posted when an ECG device (BM93, BM96) is connected; carries its name.
 */
public class ECGDeviceConnected {

    private String deviceName;

    public ECGDeviceConnected(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
