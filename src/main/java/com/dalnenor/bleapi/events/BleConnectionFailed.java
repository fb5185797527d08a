/*
 * Carries a device name in a public field that the constructor sets.
 */
package com.dalnenor.bleapi.events;

public class BleConnectionFailed {

    public String deviceName;

    public BleConnectionFailed(String deviceName){
        this.deviceName = deviceName;
    }

}
