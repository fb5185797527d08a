/*
 * Holds an inserted-record count and an optional device-class string, both fixed once constructed
 * and exposed through getters.
 */
package com.dalnenor.bleapi.events;

public class ActivitySensorDataTransfered {

    private int insertedRecordsCounts;
    private String insertedRecordDeviceClass;

    /**
     * This constructor leaves insertedRecordDeviceClass null, so callers of
     * getInsertedRecordDeviceClass must handle a null result.
     */
    public ActivitySensorDataTransfered(int insertedRecordsCounts){
        this.insertedRecordsCounts = insertedRecordsCounts;
    }


    public ActivitySensorDataTransfered(int insertedRecordsCount, String insertedRecordDeviceClass) {
        this.insertedRecordsCounts = insertedRecordsCount;
        this.insertedRecordDeviceClass = insertedRecordDeviceClass;
    }

    public String getInsertedRecordDeviceClass() {
        return insertedRecordDeviceClass;
    }

    public int getInsertedRecordsCounts() {
        return insertedRecordsCounts;
    }

}
