/*
 * Event object that carries one boolean, which is set once in the constructor and afterwards only
 * read through the getter.
 */
package com.obbetia.connect.healthmanager.core.events;

/**
 * Event carrying one connection flag, fixed when it is constructed.
 */
public class AW85ConnectionStatus {

    private boolean mConnectionStatus;

    public AW85ConnectionStatus(boolean status) {
        this.mConnectionStatus = status;
    }

    public boolean getActivitySensorConnectionStatus() {
        return mConnectionStatus;
    }

}
