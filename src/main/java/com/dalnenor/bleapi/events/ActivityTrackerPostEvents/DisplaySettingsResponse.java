/*
 * Wraps a raw byte array as passed; getTrackerData returns the same reference.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

public class DisplaySettingsResponse {

    byte[] data;

    public DisplaySettingsResponse(byte[] array) {
        this.data = array;
    }

    public byte[] getTrackerData() {
        return data;
    }
}
