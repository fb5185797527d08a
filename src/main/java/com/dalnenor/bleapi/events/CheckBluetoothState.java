/*
 * Wraps a single on/off Bluetooth state flag, fixed at construction.
 */
package com.dalnenor.bleapi.events;

public class CheckBluetoothState {

    private boolean isStateOn;

    public CheckBluetoothState(boolean isStateOn) {
        this.isStateOn = isStateOn;
    }

    public boolean isStateOn() {
        return isStateOn;
    }
}
