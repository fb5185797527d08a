/*
 * Each constant carries a fixed integer code, 0 for success and 1 for no connection, which
 * getStatus returns.
 */
package com.dalnenor.bleapi.enums;

/**
 * Status codes returned by the AS80 requests of ActivitySensorUtilities.
 */
public enum ActivitySensorStatus {

    STATUS_SUCCESS(0),
    STATUS_NO_CONNECTION_EXISTS(1);

    private int status;

    ActivitySensorStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
