/*
 * Stores one detail row of a sleep record: its own id, the id of its parent record, and the
 * device, user, mode, byte value and time strings it was logged with. SleepMeasurements keeps a
 * list of these rows. Each setter stores its value unchanged.
 */
package com.obbetia.connect.healthmanager.core.json;

public class SleepDetails {

	/**
	 * ByteValue and SleepMode are plain ints; nothing here limits their range.
	 */
	private int ByteValue;
	private String CreatedDate;
	private String Datetime;
	private int DeviceId;
	private String GlobalTime;
	private boolean IsDeleted;
	private int SleepDetailId;
	private int SleepMasterId;
	private int SleepMode;
	private String Source;
	private int UserId;
	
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
	 * Follows the isIs naming pattern used for booleans in this package, not getIsDeleted as in
	 * Settings.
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
