/*
 * Reports an inserted-record count as one int, fixed at construction and exposed read-only.
 */
package com.dalnenor.bleapi.events;

public class Po60DeviceDisconnected {

    private int insertedRecordsCounts;

    public Po60DeviceDisconnected(int insertedRecordsCounts) {
        this.insertedRecordsCounts = insertedRecordsCounts;
    }

    public int getInsertedRecordsCounts() {
        return insertedRecordsCounts;
    }

}
