/*
 * Wraps one boolean connection flag, set in the constructor and exposed through a single read-only
 * getter; no setter exists.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

public class AS99ConnectionStatus {

    private boolean mConnectionStatus;

    public AS99ConnectionStatus(boolean connectionStatus) {
        this.mConnectionStatus = connectionStatus;
    }

    public boolean getActivitySensorConnectionStatus() {
        return mConnectionStatus;
    }
}
