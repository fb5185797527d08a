/*
 * Immutable event: the boolean passed in at construction is the only state, and
 * getGlucoseConnectionStatus returns it unchanged.
 */
package com.dalnenor.bleapi.events;

/**
 * Carries the connection state of the glucose meter.
 */
public class GlucoseConnectionStatus {

    private boolean mConnectionStatus;

    public GlucoseConnectionStatus(boolean connectionStatus) {
        this.mConnectionStatus = connectionStatus;
    }

    public boolean getGlucoseConnectionStatus() {
        return mConnectionStatus;
    }
}
