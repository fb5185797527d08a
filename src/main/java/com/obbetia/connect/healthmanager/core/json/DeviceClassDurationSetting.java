/*
 * Holds one duration setting for a device class, a named time slot with a start time and an end
 * time, kept as Strings. It also carries user, revision and sync bookkeeping. Records are built
 * either empty and filled through setters, or with only the slot and its two times through the
 * three-argument constructor. Nothing checks that the start falls before the end.
 */
package com.obbetia.connect.healthmanager.core.json;

public class DeviceClassDurationSetting {
	String CreatedDate;
	String DeletedDate;
	int DeviceClassDurationSettingID;
	int DeviceClassId;
	String Duration;
	String EndTime;
	String GlobalTime;
	boolean IsDeleted;
	String RecordIdentifier;
	int Revision;
	int RevisionCount;
	String Source;
	String StartTime;
	String UpdatedDate;
	String UpdatedSource;
	int UserId;

	/**
	 * Leaves every field at its Java default (null, 0 or false).
	 */
	public DeviceClassDurationSetting() {
	}
	/**
	 * Sets only Duration, StartTime and EndTime. The ids, UserId and all bookkeeping fields stay
	 * at their defaults until set.
	 */
	public DeviceClassDurationSetting(String timeSlot, String startTime, String endTime) {
		Duration = timeSlot;
		StartTime =startTime;
		EndTime = endTime;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	public int getDeviceClassDurationSettingID() {
		return DeviceClassDurationSettingID;
	}
	public int getDeviceClassId() {
		return DeviceClassId;
	}
	public String getDuration() {
		return Duration;
	}
	public String getEndTime() {
		return EndTime;
	}
	public String getGlobalTime() {
		return GlobalTime;
	}
	/**
	 * Returns the same field as isDeleted below; the two differ only in name.
	 */
	public boolean getIsDeleted() {
		return IsDeleted;
	}
	public String getRecordIdentifier() {
		return RecordIdentifier;
	}
	public int getRevision() {
		return Revision;
	}
	public int getRevisionCount() {
		return RevisionCount;
	}

	public String getSource() {
		return Source;
	}

	public String getStartTime() {
		return StartTime;
	}

	public String getUpdatedDate() {
		return UpdatedDate;
	}

	public String getUpdatedSource() {
		return UpdatedSource;
	}

	public int getUserId() {
		return UserId;
	}

	public boolean isDeleted() {
		return IsDeleted;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	/**
	 * Only the flag changes here; DeletedDate is set separately.
	 */
	public void setDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	public void setDeviceClassDurationSettingID(int deviceClassDurationSettingID) {
		DeviceClassDurationSettingID = deviceClassDurationSettingID;
	}

	public void setDeviceClassId(int deviceClassId) {
		DeviceClassId = deviceClassId;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	public void setRecordIdentifier(String recordIdentifier) {
		RecordIdentifier = recordIdentifier;
	}

	public void setRevision(int revision) {
		Revision = revision;
	}


	/**
	 * RevisionCount is a separate field from Revision, and setting one does not change the other.
	 */
	public void setRevisionCount(int revisionCount) {
		RevisionCount = revisionCount;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}

	public void setUpdatedSource(String updatedSource) {
		UpdatedSource = updatedSource;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}
}
