/*
 * Carries one averaged sleep entry: awake, deep, light and total sleep, together with the date,
 * month, year and week bounds it covers. It only stores what its setters are given; nothing here
 * computes the averages or checks that TotalSleep matches its parts.
 */
package com.obbetia.connect.healthmanager.core.json;

public class SleepAverage {

	/**
	 * Sleep amounts are doubles here, so fractional values are kept, while SleepMeasurements
	 * stores them as int.
	 */
	private double Awake;
	private String Date;
	private double DeepSleep;
	private int DiffFromStartDate;
	private int Id;
	private boolean IsManualRecord;
	private double LightSleep;
	private int Month;
	private double TotalSleep;
	private int UserId;
	/**
	 * Week bounds and Date are raw strings; no format is enforced.
	 */
	private String WeekEndDate;
	private String WeekStartDate;
	private int Year;
	
	public double getAwake() {
		return Awake;
	}
	public String getDate() {
		return Date;
	}
	public double getDeepSleep() {
		return DeepSleep;
	}
	public int getDiffFromStartDate() {
		return DiffFromStartDate;
	}
	public int getId() {
		return Id;
	}
	public double getLightSleep() {
		return LightSleep;
	}
	public int getMonth() {
		return Month;
	}
	public double getTotalSleep() {
		return TotalSleep;
	}
	public int getUserId() {
		return UserId;
	}
	public String getWeekEndDate() {
		return WeekEndDate;
	}
	public String getWeekStartDate() {
		return WeekStartDate;
	}
	public int getYear() {
		return Year;
	}
	/**
	 * Named with is placed before the field name IsManualRecord, which gives the doubled prefix.
	 */
	public boolean isIsManualRecord() {
		return IsManualRecord;
	}
	public void setAwake(double awake) {
		Awake = awake;
	}
	public void setDate(String date) {
		Date = date;
	}
	public void setDeepSleep(double deepSleep) {
		DeepSleep = deepSleep;
	}
	public void setDiffFromStartDate(int diffFromStartDate) {
		DiffFromStartDate = diffFromStartDate;
	}
	public void setId(int id) {
		Id = id;
	}
	public void setIsManualRecord(boolean isManualRecord) {
		IsManualRecord = isManualRecord;
	}
	public void setLightSleep(double lightSleep) {
		LightSleep = lightSleep;
	}
	public void setMonth(int month) {
		Month = month;
	}
	public void setTotalSleep(double totalSleep) {
		TotalSleep = totalSleep;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public void setWeekEndDate(String weekEndDate) {
		WeekEndDate = weekEndDate;
	}
	public void setWeekStartDate(String weekStartDate) {
		WeekStartDate = weekStartDate;
	}
	public void setYear(int year) {
		Year = year;
	}
}
