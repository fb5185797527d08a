/*
 * Immutable once built: the flag passed to the constructor is the only state, returned unchanged
 * by the getter.
 */
package com.dalnenor.bleapi.events;

/**
 * Carries the connection state of the AS80 activity sensor.
 */
public class ActivitySensorConnectionStatus {

    private boolean mConnectionStatus;

    public ActivitySensorConnectionStatus(boolean connectionStatus) {
        this.mConnectionStatus = connectionStatus;
    }

    public boolean getActivitySensorConnectionStatus() {
        return mConnectionStatus;
    }
}
