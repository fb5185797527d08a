/*
 * Wraps a raw byte array as passed; getData returns the same reference.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

public class FunctionalSettingResponse {

    byte[] data;

    public FunctionalSettingResponse(byte[] array) {
        this.data = array;
    }

    public byte[] getData() {
        return data;
    }

}
