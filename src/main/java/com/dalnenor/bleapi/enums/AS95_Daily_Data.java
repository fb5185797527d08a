/*
 * Holds one day's activity record (date, distance in km, steps, calories and active time) plus a
 * device id and an int key. It is a plain bean whose getters and setters read and write the fields
 * as given, with no checks. The eight-argument constructor fills the day's values, and the id and
 * key are set afterwards through setters.
 */
package com.dalnenor.bleapi.enums;

public class AS95_Daily_Data {
	 private String Device_ID;
     private String Date;
     private double TotalNormalDistanceKm;
     private int Step;
     private double Calories;
     private int PrimaryKey;
     private int ActiveTime;

    /**
     * Stores d, distance, step, calorie and Time, while Device_ID stays null and PrimaryKey stays
     * 0 until a setter fills them.
     */
    public AS95_Daily_Data(String d, double distance, int step, double calorie,
			int calorieReserve, int activeTimeReserve, int stepReserve, int Time) {
		super();
		Date = d;
		TotalNormalDistanceKm = distance;
		Step = step;
		Calories = calorie;
		ActiveTime= Time;
	}

	public AS95_Daily_Data() {
	}

	/**
	 * Writes the same field as setPrimaryKey, so either spelling can be used.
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
	 * getDeviceID and getDevice_ID both return Device_ID, and their setters both write it.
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
