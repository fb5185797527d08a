/*
 * Event holding one connection status flag, fixed in the constructor and read through
 * getActivitySensorConnectionStatus.
 */
package com.obbetia.connect.healthmanager.core.events;

public class AS87ConnectionStatus {

    private boolean mConnectionStatus;

    public AS87ConnectionStatus(boolean status) {
        this.mConnectionStatus = status;
    }

    public boolean getActivitySensorConnectionStatus() {
        return mConnectionStatus;
    }

}
