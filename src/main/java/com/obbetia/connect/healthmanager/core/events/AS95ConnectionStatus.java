/*
 * Event with a single boolean connection status, set once at construction and returned by
 * getActivitySensorConnectionStatus.
 */
package com.obbetia.connect.healthmanager.core.events;

public class AS95ConnectionStatus {

    private boolean mConnectionStatus;

    public AS95ConnectionStatus(boolean status) {
        this.mConnectionStatus = status;
    }

    public boolean getActivitySensorConnectionStatus() {
        return mConnectionStatus;
    }

}
