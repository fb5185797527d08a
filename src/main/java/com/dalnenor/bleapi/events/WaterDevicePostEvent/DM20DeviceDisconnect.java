/*
 * Empty marker object whose constructor takes nothing and sets nothing.
 */
package com.dalnenor.bleapi.events.WaterDevicePostEvent;

public class DM20DeviceDisconnect {
    public DM20DeviceDisconnect(){
        //constructor
    }
}
