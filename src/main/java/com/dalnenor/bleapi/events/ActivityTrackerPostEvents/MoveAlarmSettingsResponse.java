/*
 * Wraps a raw byte array as passed in; getMoveAlarmData returns that same array reference.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

public class MoveAlarmSettingsResponse {

    byte[] data;

    public MoveAlarmSettingsResponse(byte[] array) {
        this.data = array;
    }

    public byte[] getMoveAlarmData() {
        return data;
    }

}
