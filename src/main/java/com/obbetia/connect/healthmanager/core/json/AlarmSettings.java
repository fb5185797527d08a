/*
 * Holds one alarm's name, time, on/off switch, weekday flags and type, plus a flag telling whether
 * it has been written to the device. A copy constructor duplicates an entry, and compareTo ranks
 * every pair as equal.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.google.gson.annotations.Expose;

public class AlarmSettings implements Comparable<AlarmSettings> {

    /**
     * These are boxed Booleans, so each day flag and switchAlarm is null until set. The getters
     * return that null rather than false.
     */
    Boolean sunDay, monDay, tuesDay, wednesDay, thursDay, friDay, SatDay, switchAlarm;
    String alarmName, alarmTime;
    /**
     * Public and without accessors, so callers read and write it directly.
     */
    public boolean isEditModeOn;
    private int alarmType;
    @Expose(deserialize = false, serialize = false)
    private boolean isWriteOnDevice;

    public AlarmSettings() {
    }

    public AlarmSettings(AlarmSettings todoItem) {
        this.isEditModeOn = todoItem.isEditModeOn;
        this.switchAlarm = todoItem.getSwitchAlarm();
        this.alarmTime = todoItem.alarmTime;
        this.alarmName = todoItem.alarmName;
        this.sunDay = todoItem.sunDay;
        this.monDay = todoItem.monDay;
        this.tuesDay = todoItem.tuesDay;
        this.wednesDay = todoItem.wednesDay;
        this.thursDay = todoItem.thursDay;
        this.friDay = todoItem.friDay;
        this.SatDay = todoItem.SatDay;
        this.alarmType = todoItem.alarmType;
        this.isWriteOnDevice = todoItem.isWriteOnDevice;
    }

    @Override
    public int compareTo(AlarmSettings another) {
        // Returns 0 for every pair, so a stable sort such as Collections.sort leaves alarms in
        // their current order.
        return 0;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public Boolean getFriDay() {
        return friDay;
    }

    public Boolean getMonDay() {
        return monDay;
    }

    public Boolean getSatDay() {
        return SatDay;
    }

    public Boolean getSunDay() {
        return sunDay;
    }

    public Boolean getSwitchAlarm() {
        return switchAlarm;
    }

    public Boolean getThursDay() {
        return thursDay;
    }

    public Boolean getTuesDay() {
        return tuesDay;
    }

    public Boolean getWednesDay() {
        return wednesDay;
    }

    public boolean isWriteOnDevice() {
        return isWriteOnDevice;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setFriDay(Boolean friDay) {
        this.friDay = friDay;
    }

    public void setMonDay(Boolean monDay) {
        this.monDay = monDay;
    }

    public void setSatDay(Boolean satDay) {
        SatDay = satDay;
    }

    public void setSunDay(Boolean sunDay) {
        this.sunDay = sunDay;
    }

    public void setSwitchAlarm(Boolean switchAlarm) {
        this.switchAlarm = switchAlarm;
    }

    public void setThursDay(Boolean thursDay) {
        this.thursDay = thursDay;
    }

    public void setTuesDay(Boolean tuesDay) {
        this.tuesDay = tuesDay;
    }

    public void setWednesDay(Boolean wednesDay) {
        this.wednesDay = wednesDay;
    }

    public void setWriteOnDevice(boolean writeOnDevice) {
        isWriteOnDevice = writeOnDevice;
    }
}
