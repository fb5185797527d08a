/*
 * Records one user's link to a sharing platform. It stores the platform name, field name,
 * permission type, pin, user, an agreement flag and a deletion flag, plus creation, update,
 * deletion and sync bookkeeping. All of this lives in mutable fields with getters and setters, and
 * no method ties one field to another.
 */
package com.obbetia.connect.healthmanager.core.json;

public class DataSharingPlatforms {
	String CreatedDate;
	String DeletedDate;
	String FieldName;
	String GlobalTime;
	int ID;
	boolean IsAgreedToConnect;
	boolean IsDeleted;
	String PermissionType;
	String Pin;
	/**
	 * Revision is a String here, while other records in this package keep Revision as an int, so
	 * any numeric use needs parsing first.
	 */
	String Revision;
	String SharingPlatform;
	String Source;
	String UpdatedDate;
	String UpdatedSource;
	int UserId;
	String UserName;

	public String getCreatedDate() {
		return CreatedDate;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	public String getFieldName() {
		return FieldName;
	}
	public String getGlobalTime() {
		return GlobalTime;
	}

	public int getID() {
		return ID;
	}

	public String getPermissionType() {
		return PermissionType;
	}

	public String getPin() {
		return Pin;
	}

	public String getRevision() {
		return Revision;
	}

	public String getSharingPlatform() {
		return SharingPlatform;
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

	public int getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	/**
	 * The accessors drop the Is prefix of their fields: isAgreedToConnect pairs with
	 * setAgreedToConnect, and isDeleted with setDeleted. Bean-style property names are therefore
	 * agreedToConnect and deleted.
	 */
	public boolean isAgreedToConnect() {
		return IsAgreedToConnect;
	}

	public boolean isDeleted() {
		return IsDeleted;
	}

	public void setAgreedToConnect(boolean isAgreedToConnect) {
		IsAgreedToConnect = isAgreedToConnect;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	/**
	 * Only the flag changes here; DeletedDate must be set separately through setDeletedDate.
	 */
	public void setDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	public void setFieldName(String fieldName) {
		FieldName = fieldName;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public void setPermissionType(String permissionType) {
		PermissionType = permissionType;
	}

	public void setPin(String pin) {
		Pin = pin;
	}

	public void setRevision(String revision) {
		Revision = revision;
	}

	public void setSharingPlatform(String sharingPlatform) {
		SharingPlatform = sharingPlatform;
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

	public void setUserId(int userId) {
		UserId = userId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
}
