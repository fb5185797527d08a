/*
 * Holds whichever value its constructor supplies (a user-info map, a timestamp or an
 * inserted-record count), while the other fields keep their defaults. The map and timestamp can
 * later be replaced through setters, but the count is set only through its constructor.
 */
package com.dalnenor.bleapi.events;

import java.util.HashMap;

public class MeasurementReceived {

    /**
     * Starts as an empty map rather than null, so getUserInfo returns a usable map unless null is
     * passed in.
     */
    HashMap<String, Integer> userInfo = new HashMap<String, Integer>();

    /**
     * Stays zero unless the int constructor or setTimeStamp supplies a value.
     */
    int timeStamp = 0;

    /**
     * Defaults to zero for every constructor except the two-argument one.
     */
    private int insertedRecordsCounts;

    public MeasurementReceived() {
    }

    public MeasurementReceived(boolean isSynced, int insertedRecordsCounts) {
        this.insertedRecordsCounts = insertedRecordsCounts;
    }

    public MeasurementReceived(HashMap<String, Integer> userInfo) {
        this.userInfo = userInfo;
    }

    public MeasurementReceived(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getInsertedRecordsCounts() {
        return insertedRecordsCounts;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public HashMap<String, Integer> getUserInfo() {
        return userInfo;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserInfo(HashMap<String, Integer> userInfo) {
        this.userInfo = userInfo;
    }
}
