/*
 * Holds one user-to-water-device settings record as plain fields with getters and setters: user
 * and device ids, MAC address, UDID, drink plan, revision, timestamps, sources and a deletion flag
 * stored as an int. No setter checks or converts its input. The one derived value is
 * isDeviceAdded, which combines the deletion flag with the settings id.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 *	Contains user and water device mapping details
 */
public class WaterDeviceSettings {

	public String getCreatedDate() {
		return CreatedDate;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	public int getDeviceId() {
		return DeviceId;
	}

	public String getDrinkPlan() {
		return DrinkPlan;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	public String getMACAddress() {
		return MACAddress;
	}

	public int getRevision() {
		return Revision;
	}

	public String getSource() {
		return Source;
	}

	public String getUDID() {
		return UDID;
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
	public int getWaterDeviceSettingsId() {
		return WaterDeviceSettingsId;
	}

	/**
	 * IsDeleted is an int, not a boolean, and isDeviceAdded reads 0 as not deleted.
	 */
	public int isDeleted() {
		return IsDeleted;
	}
	/**
	 * Returns true only when IsDeleted is 0 and WaterDeviceSettingsId is positive. For example, id
	 * 5 with IsDeleted 0 gives true, id 5 with IsDeleted 1 gives false, and a new object (id 0 by
	 * default) gives false. The ternary yields the same value as the condition.
	 */
	public boolean isDeviceAdded() {
		return IsDeleted == 0 && WaterDeviceSettingsId > 0 ? true : false;
	}
	
	public boolean isNewRecord() {
		return IsNewRecord;
	}
	
	public void setCreatedDate(String createdDate) {
		this.CreatedDate = createdDate;
	}

	public void setDeleted(int isDeleted) {
		this.IsDeleted = isDeleted;
	}
	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}
	public void setDeviceId(int deviceId) {
		DeviceId = deviceId;
	}
	public void setDrinkPlan(String drinkPlan) {
		DrinkPlan = drinkPlan;
	}
	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}
	public void setMACAddress(String mACAddress) {
		MACAddress = mACAddress;
	}
	public void setNewRecord(boolean isNewRecord) {
		this.IsNewRecord = isNewRecord;
	}
	public void setRevision(int revision) {
		Revision = revision;
	}
	public void setSource(String source) {
		Source = source;
	}
	public void setUDID(String uDID) {
		UDID = uDID;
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
	public void setWaterDeviceSettingsId(int waterDeviceSettingsId) {
		WaterDeviceSettingsId = waterDeviceSettingsId;
	}

	private int UserId;
	
	/**
	 * Defaults to 0, so a new object does not count as an added device until a positive id is set.
	 */
	private int WaterDeviceSettingsId;
	
	private String CreatedDate;
	
	private String UpdatedDate;
	
	private String DeletedDate;
	
	private int DeviceId;
	
	private int IsDeleted;
	
	private String GlobalTime;
	
	private String Source;
	
	private String UpdatedSource;
	
	private boolean IsNewRecord;
	
	private String MACAddress;
	
	private int Revision;
	
	private String UDID;

	private String DrinkPlan;

}
