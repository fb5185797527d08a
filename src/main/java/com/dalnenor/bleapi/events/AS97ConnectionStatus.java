/*
 * Carries a single connection flag, set at construction and returned unchanged by its only getter;
 * no setter exists.
 */
package com.dalnenor.bleapi.events;

public class AS97ConnectionStatus {
    private boolean mConnectionStatus;

    public AS97ConnectionStatus(boolean connectionStatus) {
        this.mConnectionStatus = connectionStatus;
    }

    public boolean getActivitySensorConnectionStatus() {
        return mConnectionStatus;
    }

}
