/*
 * Holds one row of averaged activity-sensor data for a user: calorie use, walked and run step
 * counts, normal and intensive durations, distances in both kilometres and miles, and the period
 * covered as a date, a week start and end, a month and a year. All members are plain accessors
 * over private fields with no checks or conversions, so nothing keeps related fields such as the
 * kilometre and mile distances consistent with each other.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * This class holds the activity sensor average data.
 * */
public class ActivitySensorAverage {

	private double CalConsumption;
	private String Date;
	/**
	 * DiffFromStartDate is an int whose unit and reference date are not fixed by this class; it is
	 * stored exactly as set.
	 */
	private int DiffFromStartDate;
	private int Id;
	private double IntensiveDistanceKm;
	private double IntensiveDistanceMiles;
	/**
	 * Durations are doubles here, unlike the int durations in ASMeasurementDetail, so copying
	 * values from that class widens them, while copying back needs an explicit cast that drops the
	 * fraction: 12.7 becomes 12.
	 */
	private double IntensiveDuration;
	private boolean IsManualRecord;
	/**
	 * Month and Year are not range-checked, so a month of 0 or 13 is stored as given.
	 */
	private int Month;
	private double NormalDistanceKm;
	private double NormalDistanceMiles;
	private double NormalDuration;
	private int StepsRun;
	private int StepsWalked;
	private int UserId;
	private String WeekEndDate;
	private String WeekStartDate;
	private int Year;

	public double getCalConsumption() {
		return CalConsumption;
	}

	public String getDate() {
		return Date;
	}

	public int getDiffFromStartDate() {
		return DiffFromStartDate;
	}

	public int getId() {
		return Id;
	}

	public double getIntensiveDistanceKm() {
		return IntensiveDistanceKm;
	}

	public double getIntensiveDistanceMiles() {
		return IntensiveDistanceMiles;
	}

	public double getIntensiveDuration() {
		return IntensiveDuration;
	}

	public int getMonth() {
		return Month;
	}

	public double getNormalDistanceKm() {
		return NormalDistanceKm;
	}

	public double getNormalDistanceMiles() {
		return NormalDistanceMiles;
	}

	public double getNormalDuration() {
		return NormalDuration;
	}

	public int getStepsRun() {
		return StepsRun;
	}

	public int getStepsWalked() {
		return StepsWalked;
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
	 * Named isIsManualRecord because the field itself begins with Is.
	 */
	public boolean isIsManualRecord() {
		return IsManualRecord;
	}

	public void setCalConsumption(double calConsumption) {
		CalConsumption = calConsumption;
	}

	public void setDate(String date) {
		Date = date;
	}

	public void setDiffFromStartDate(int diffFromStartDate) {
		DiffFromStartDate = diffFromStartDate;
	}

	public void setId(int id) {
		Id = id;
	}

	public void setIntensiveDistanceKm(double intensiveDistanceKm) {
		IntensiveDistanceKm = intensiveDistanceKm;
	}

	public void setIntensiveDistanceMiles(double intensiveDistanceMiles) {
		IntensiveDistanceMiles = intensiveDistanceMiles;
	}

	public void setIntensiveDuration(double intensiveDuration) {
		IntensiveDuration = intensiveDuration;
	}

	public void setIsManualRecord(boolean isManualRecord) {
		IsManualRecord = isManualRecord;
	}

	public void setMonth(int month) {
		Month = month;
	}

	public void setNormalDistanceKm(double normalDistanceKm) {
		NormalDistanceKm = normalDistanceKm;
	}

	public void setNormalDistanceMiles(double normalDistanceMiles) {
		NormalDistanceMiles = normalDistanceMiles;
	}

	public void setNormalDuration(double normalDuration) {
		NormalDuration = normalDuration;
	}

	public void setStepsRun(int stepsRun) {
		StepsRun = stepsRun;
	}

	public void setStepsWalked(int stepsWalked) {
		StepsWalked = stepsWalked;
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
