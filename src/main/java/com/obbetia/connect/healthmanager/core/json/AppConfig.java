/*
 * Mutable holder for one configuration entry: an integer id, a string key, type and value, and a
 * deletion flag with its date, each read and written through a plain accessor without checks.
 */
package com.obbetia.connect.healthmanager.core.json;

public class AppConfig {
 
	/**
	 * No field has an initializer, so the id reads 0, the flag false and every string null until
	 * set.
	 */
	private int AppConfigID;	
	private String DeletedDate;
	private boolean IsDeleted;
	private String Key;
	private String Type;
	private String Value;
	
	
	public int getAppConfigID() {
		return AppConfigID;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	public String getKey() {
		return Key;
	}
	public String getType() {
		return Type;
	}
	public String getValue() {
		return Value;
	}
	public boolean isIsDeleted() {
		return IsDeleted;
	}
	public void setAppConfigID(int appConfigID) {
		AppConfigID = appConfigID;
	}
	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}
	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}
	public void setKey(String key) {
		Key = key;
	}
	public void setType(String type) {
		Type = type;
	}
	public void setValue(String value) {
		Value = value;
	}
	
	
	
}
