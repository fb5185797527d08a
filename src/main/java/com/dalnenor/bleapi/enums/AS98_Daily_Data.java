/*
 * Holds one day's activity record (date, steps, calories, distance in km and active time) with a
 * device id and an int key. It is a plain bean with the same fields and accessors as its AS95
 * counterpart. The constructor fills the day's values only, so callers set the device id and key
 * through setters after building it.
 */
package com.dalnenor.bleapi.enums;

public class AS98_Daily_Data {
	 private String Device_ID;
	 private int PrimaryKey;
    private String Date;
    private int Step;
    private double Calories;
    private double TotalNormalDistanceKm;
    private int ActiveTime;

    /**
     * Copies d, distance, step, calorie and Time into their fields, leaving Device_ID null and
     * PrimaryKey 0.
     */
    public AS98_Daily_Data(String d, double distance, int step, double calorie,
                           int caloriesReserve, int activeTimeReserve, int stepReserve, int Time) {
        super();
        Date = d;
        TotalNormalDistanceKm = distance;
        Step = step;
        Calories = calorie;
        ActiveTime= Time;
    }

    /**
     * Leaves every field at its Java default (null, 0 or 0.0) until setters fill it.
     */
    public AS98_Daily_Data() {
    }

    /**
     * Writes the same PrimaryKey field as setPrimaryKey below.
     */
    public void SetPrimaryKey(int key){
        this.PrimaryKey=key;
    }
    public int getActiveTime() {
        return ActiveTime;
    }

    public void setActiveTime(int activeTime) {
        this.ActiveTime = activeTime;
    }
    public double getCalories() {
        return Calories;
    }

    public void setCalories(double calories) {
        this.Calories = calories;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    /**
     * getDeviceID and getDevice_ID return the same field, and setDeviceID and setDevice_ID both
     * overwrite it.
     */
    public String getDeviceID() {
        return Device_ID;
    }

    public void setDeviceID(String deviceid) {
        this.Device_ID = deviceid;
    }

    public String getDevice_ID() {
        return Device_ID;
    }

    public void setDevice_ID(String device_ID) {
        this.Device_ID = device_ID;
    }

    public int getPrimaryKey() {
        return PrimaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.PrimaryKey = primaryKey;
    }

    public int getStep() {
        return Step;
    }

    public void setStep(int step) {
        this.Step = step;
    }
    public double getTotalNormalDistanceKm() {
        return TotalNormalDistanceKm;
    }

    public void setTotalNormalDistanceKm(double totalNormalDistanceKm) {
        this.TotalNormalDistanceKm = totalNormalDistanceKm;
    }
}
