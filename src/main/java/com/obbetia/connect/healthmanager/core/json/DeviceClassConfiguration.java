/*
 * Carries a device-class configuration entry: a change type, a configuration text held in
 * DeviceClassJSON, and creation, update and sync bookkeeping. Plain private fields with accessors
 * hold all of it.
 */
package com.obbetia.connect.healthmanager.core.json;

public class DeviceClassConfiguration {
	private String ChangeType;
	private String CreatedDate;
	private String DeviceClassJSON;
	private String GlobalTime;
	/**
	 * Deletion is an int here, not a boolean, and isDeleted returns the raw int. Callers decide
	 * which values mean deleted, since this class never interprets it.
	 */
	private int IsDeleted;
	private String Source;
	private String UpdatedDate;
	private String UpdatedSource;
	public String getChangeType() {
		return ChangeType;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	/**
	 * Returned as stored; nothing in this class parses or checks the text.
	 */
	public String getDeviceClassJSON() {
		return DeviceClassJSON;
	}
	public String getGlobalTime() {
		return GlobalTime;
	}
	public String getSource() {
		return Source;
	}
	public String getUpdatedDate() {
		return UpdatedDate;
	}
	public String getUpdatedSource() {
		return UpdatedSource;
	}
	public int isDeleted() {
		return IsDeleted;
	}
	public void setChangeType(String changeType) {
		ChangeType = changeType;
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	public void setDeleted(int isDeleted) {
		IsDeleted = isDeleted;
	}
	public void setDeviceClassJSON(String deviceClassJSON) {
		DeviceClassJSON = deviceClassJSON;
	}
	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}
	public void setSource(String source) {
		Source = source;
	}
	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}
	public void setUpdatedSource(String updatedSource) {
		UpdatedSource = updatedSource;
	}

}
