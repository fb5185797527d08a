/*
 * Immutable event holding the name, MAC address and status exactly as given; getMacAddress returns
 * the address string without normalising or a null check.
 */
package com.dalnenor.bleapi.events.WaterDevicePostEvent;

/**
 * Posted when the DM20 water bottle is connected; carries its name, MAC address and status.
 */
public class DeviceConnected {

    private String name;
    private String macAddress;
    private int status;

    public DeviceConnected(String name, String macAddress, int status) {
        this.name = name;
        this.macAddress = macAddress;
        this.status = status;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
