/*
 * Immutable event carrying one boolean, set at construction and returned unchanged by
 * getScaleConnectionStatus, with no other state.
 */
package com.dalnenor.bleapi.events;

/**
 * Carries the connection state of the scale.
 */
public class ScaleConnectionStatus {

    private boolean mConnectionStatus;

    public ScaleConnectionStatus(boolean connectionStatus) {
        this.mConnectionStatus = connectionStatus;
    }

    public boolean getScaleConnectionStatus() {
        return mConnectionStatus;
    }
}
