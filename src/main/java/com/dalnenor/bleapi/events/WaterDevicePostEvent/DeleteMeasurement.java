/*
 * Holds one success flag, set only by the constructor and kept private.
 */
package com.dalnenor.bleapi.events.WaterDevicePostEvent;

public class DeleteMeasurement {

    private boolean isSuccess;

    public DeleteMeasurement(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
