/*
 * Reports an inserted-record count as one int, fixed at construction and exposed read-only.
 */
package com.dalnenor.bleapi.events;

public class GL50NFCDeviceDisconnected {

    private int insertedRecordsCounts;

    public GL50NFCDeviceDisconnected(int insertedRecordsCounts) {
        this.insertedRecordsCounts = insertedRecordsCounts;
    }

    public int getInsertedRecordsCounts() {
        return insertedRecordsCounts;
    }
}
