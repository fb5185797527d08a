/*
 * Wraps a raw byte array as passed in; getAutoSleepData returns that same array reference.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

public class AutoSleepSettingsResponse {

    byte[] data;

    public AutoSleepSettingsResponse(byte[] array) {
        this.data = array;
    }

    public byte[] getAutoSleepData() {
        return data;
    }

}
