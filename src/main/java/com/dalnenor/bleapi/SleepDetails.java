/*
 * Mutable holder for one sleep detail row: integer ids, a sleep mode and a byte value, three
 * timestamps kept as strings, a deleted flag and a source string. Setters store what callers pass,
 * and nothing here checks or converts the values.
 */
package com.dalnenor.bleapi;

public class SleepDetails {

	/**
	 * These ints default to 0 until set, so a stored 0 cannot be told apart from a field that was
	 * never assigned.
	 */
	private int SleepDetailId, SleepMasterId, SleepMode, ByteValue,
			DeviceId, UserId;
	/**
	 * The timestamps are plain strings with no format enforced here, so whatever a caller passes
	 * is kept as it is.
	 */
	private String Datetime, GlobalTime, CreatedDate;

	private boolean IsDeleted;

	private String Source;


	public int getByteValue() {
		return ByteValue;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getDatetime() {
		return Datetime;
	}

	public int getDeviceId() {
		return DeviceId;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	public int getSleepDetailId() {
		return SleepDetailId;
	}

	public int getSleepMasterId() {
		return SleepMasterId;
	}

	public int getSleepMode() {
		return SleepMode;
	}

	public String getSource() {
		return Source;
	}

	public int getUserId() {
		return UserId;
	}

	/**
	 * Returns false until setIsDeleted(true) is called.
	 */
	public boolean isIsDeleted() {
		return IsDeleted;
	}

	public void setByteValue(int byteValue) {
		ByteValue = byteValue;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public void setDatetime(String datetime) {
		Datetime = datetime;
	}

	public void setDeviceId(int deviceId) {
		DeviceId = deviceId;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public void setSleepDetailId(int sleepDetailId) {
		SleepDetailId = sleepDetailId;
	}

	public void setSleepMasterId(int sleepMasterId) {
		SleepMasterId = sleepMasterId;
	}

	public void setSleepMode(int sleepMode) {
		SleepMode = sleepMode;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}
	
}
