package com.dalnenor.bleapi.events.NewScalePostEvent;

public class ScaleFound {

    /**
     * Both strings are kept exactly as passed, with no null check.
     */
    public String macAddress,deviceName;
    private int mRssi;

    /**
     * Constructor
     *
     * @param macAddress mac address of device
     * @param deviceName name of device
     * @param rssi signal strength of device
     */
    public ScaleFound(String macAddress, String deviceName, int rssi) {
        this.mRssi = rssi;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
    }

}
