/*
 * A write-only holder: the two setters store the strings as given, with no getters, checks or
 * normalising of the address.
 */
package com.dalnenor.bleapi;

/**
 * One entry of trusted_list.xml: name and MAC address of a paired scale.
 */
public class TrustedDevice {

    private String deviceName;
    private String deviceMacAddress;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }
}
