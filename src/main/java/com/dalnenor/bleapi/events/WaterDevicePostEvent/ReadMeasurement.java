/*
 * Holds a record count, set once by the constructor and exposed both as a public field and through
 * getNoOfRecord.
 */
package com.dalnenor.bleapi.events.WaterDevicePostEvent;

public class ReadMeasurement {

    public int noOfRecord;

    public ReadMeasurement(int noOfRecord){
        this.noOfRecord = noOfRecord;
    }

    public int getNoOfRecord(){
        return this.noOfRecord;
    }
}
