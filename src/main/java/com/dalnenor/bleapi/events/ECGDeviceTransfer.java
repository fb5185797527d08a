/*
 * Carries one flag saying whether a data transfer is running; it is fixed at construction and has
 * no setter.
 */
package com.dalnenor.bleapi.events;

public class ECGDeviceTransfer {

    boolean isDataTransferRunning;

    public ECGDeviceTransfer(boolean isDataTransferRunning) {
        this.isDataTransferRunning = isDataTransferRunning;
    }

    public boolean isDataTransferRunning() {
        return isDataTransferRunning;
    }
}
