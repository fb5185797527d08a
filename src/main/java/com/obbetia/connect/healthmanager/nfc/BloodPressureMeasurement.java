/*
 * Holds one blood pressure reading as plain fields, each with a getter and a setter that does no
 * checking, so any int, including a negative one, is kept as given. Until a setter runs, the int
 * fields read as 0, the two flags as false and the date as null.
 */
package com.obbetia.connect.healthmanager.nfc;

import java.util.Date;

/**
 * No field is derived from another, so setting one value never changes any other.
 */
public class BloodPressureMeasurement {

	private int systolic;
	private int diastolic;
	private int pulse;
	private int userOnMemory;
	private int measurementStatus;
	private int mad;
	private Date measurementDate;
	private boolean restingIndicator;
	private boolean heartRhythmDisorder;
	
	
	public int getSystolic() {
		return systolic;
	}
	public void setSystolic(int systolic) {
		this.systolic = systolic;
	}
	public int getDiastolic() {
		return diastolic;
	}
	public void setDiastolic(int diastolic) {
		this.diastolic = diastolic;
	}
	public int getPulse() {
		return pulse;
	}
	public void setPulse(int pulse) {
		this.pulse = pulse;
	}
	public int getUserOnMemory() {
		return userOnMemory;
	}
	public void setUserOnMemory(int userOnMemory) {
		this.userOnMemory = userOnMemory;
	}
	public int getMeasurementStatus() {
		return measurementStatus;
	}
	public void setMeasurementStatus(int measurementStatus) {
		this.measurementStatus = measurementStatus;
	}
	public int getMad() {
		return mad;
	}
	public void setMad(int mad) {
		this.mad = mad;
	}
	public Date getMeasurementDate() {
		return measurementDate;
	}
	/**
	 * Keeps the passed Date object itself, not a copy, so later changes to that object show
	 * through getMeasurementDate.
	 */
	public void setMeasurementDate(Date measurementDate) {
		this.measurementDate = measurementDate;
	}
	public boolean isRestingIndicator() {
		return restingIndicator;
	}
	public void setRestingIndicator(boolean restingIndicator) {
		this.restingIndicator = restingIndicator;
	}
	public boolean isHeartRhythmDisorder() {
		return heartRhythmDisorder;
	}
	public void setHeartRhythmDisorder(boolean heartRhythmDisorder) {
		this.heartRhythmDisorder = heartRhythmDisorder;
	}
	
}
