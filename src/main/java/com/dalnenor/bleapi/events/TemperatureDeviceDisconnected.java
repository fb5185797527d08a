/*
 * Reports an inserted-record count as a single int, fixed at construction and exposed read-only.
 */
package com.dalnenor.bleapi.events;

public class TemperatureDeviceDisconnected {

    private int insertedRecordsCounts;

    public TemperatureDeviceDisconnected(int insertedRecordsCounts) {
        this.insertedRecordsCounts = insertedRecordsCounts;
    }

    public int getInsertedRecordsCounts() {
        return insertedRecordsCounts;
    }
}
