/*
 * Wraps one temperature connection flag, fixed at construction, with no setter.
 */
package com.dalnenor.bleapi.events;

public class TemperatureConnectionStatus {

    private boolean mConnectionStatus;

    public TemperatureConnectionStatus(boolean connectionStatus) {
        this.mConnectionStatus = connectionStatus;
    }

    public boolean getTemperatureConnectionStatus() {
        return mConnectionStatus;
    }

}
