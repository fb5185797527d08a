/*
 * Describes one device entry by id, class number, category and name, with deletion and new-record
 * flags and creation, update, deletion and revision bookkeeping. All fields are private and
 * reached only through their getters and setters, and no method links one field to another, so a
 * caller must keep DeletedDate and IsDeleted in step itself.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ObbetiaDevices {
	private String CreatedDate;
	private String DeletedDate;
	private String DeviceCategory;
	/**
	 * An int class number, separate from the String DeviceCategory; nothing here relates the two.
	 */
	private int DeviceClass;
	private String DeviceName;
	private String GlobalTime;
	private int ID;
	private boolean IsDeleted;
	private boolean IsNewRecord;
	private int Revision;
	private String Source;
	private String UpdatedDate;
	private String UpdatedSource;

	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getDeletedDate() {
		return DeletedDate;
	}

	public String getDeviceCategory() {
		return DeviceCategory;
	}

	public int getDeviceClass() {
		return DeviceClass;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	public int getID() {
		return ID;
	}

	public int getRevision() {
		return Revision;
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

	/**
	 * These accessors keep the field's Is prefix, as isIsDeleted and setIsDeleted, so bean-style
	 * property names come out as isDeleted and isNewRecord.
	 */
	public boolean isIsDeleted() {
		return IsDeleted;
	}

	public boolean isIsNewRecord() {
		return IsNewRecord;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	public void setDeviceCategory(String deviceCategory) {
		DeviceCategory = deviceCategory;
	}

	public void setDeviceClass(int deviceClass) {
		DeviceClass = deviceClass;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	public void setID(int iD) {
		ID = iD;
	}

	/**
	 * Only the flag changes here; DeletedDate is not touched.
	 */
	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public void setIsNewRecord(boolean isNewRecord) {
		IsNewRecord = isNewRecord;
	}

	public void setRevision(int revision) {
		Revision = revision;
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
