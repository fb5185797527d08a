/*
 * Wraps a raw byte array as passed in; getAutoPulseData returns that same array reference.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

public class AutoPulseSettingsResponse {

    byte[] data;

    public AutoPulseSettingsResponse(byte[] array) {
        this.data = array;
    }

    public byte[] getAutoPulseData() {
        return data;
    }

}
