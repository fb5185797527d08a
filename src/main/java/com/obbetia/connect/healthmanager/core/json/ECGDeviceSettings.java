/*
 * Holds one device-settings record as plain fields: a MAC address, a drink plan, source and date
 * strings kept as text, and integer ids and counters, each copied in or out by a getter or setter
 * with no checks. The one derived value is isDeviceAdded, which combines the deletion flag with
 * the record id, so setting IsDeleted or ECGDeviceSettingsId changes its answer. There is no
 * explicit constructor, so a new instance starts with null strings, zero ints and IsNewRecord
 * false until setters run.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * <p>
 * Represents the ECG Device Settings (MAC Address).
 */
public class ECGDeviceSettings
{
	private String MACAddress;

	private String DrinkPlan;

	private String Source;

	private String UpdatedSource;

	private String CreatedDate;

	private String DeletedDate;

	private String UpdatedDate;

	private String GlobalTime;

	private String UDID;
	
	/**
	 * Kept as an int rather than a boolean; isDeviceAdded treats only 0 as not deleted, so any
	 * nonzero value counts as deleted there.
	 */
	private int IsDeleted;

	private int ECGDeviceSettingsId;

	private int UserId;

	private int Revision;

	private int DeviceId;

	private boolean IsNewRecord;
	
	public String getCreatedDate()
	{
		return CreatedDate;
	}

	public String getDeletedDate()
	{
		return DeletedDate;
	}

	public int getDeviceId()
	{
		return DeviceId;
	}

	public String getDrinkPlan()
	{
		return DrinkPlan;
	}

	public int getECGDeviceSettingsId()
	{
		return ECGDeviceSettingsId;
	}

	public String getGlobalTime()
	{
		return GlobalTime;
	}

	public String getMACAddress()
	{
		return MACAddress;
	}

	public int getRevision()
	{
		return Revision;
	}

	public String getSource()
	{
		return Source;
	}

	public String getUDID()
	{
		return UDID;
	}

	public String getUpdatedDate()
	{
		return UpdatedDate;
	}

	public String getUpdatedSource()
	{
		return UpdatedSource;
	}

	public int getUserId()
	{
		return UserId;
	}

	/**
	 * @return the isDeleted
	 */
	public int isDeleted()
	{
		return IsDeleted;
	}
	
	/**
	 * True only for a live record with an assigned id: id 7 with IsDeleted 0 gives true, id 0
	 * gives false, and id 7 with IsDeleted 1 gives false.
	 */
	public boolean isDeviceAdded()
	{
		return IsDeleted == 0 && ECGDeviceSettingsId > 0;
	}
	
	public boolean isNewRecord()
	{
		return IsNewRecord;
	}

	public void setCreatedDate(String createdDate)
	{
		this.CreatedDate = createdDate;
	}
	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setDeleted(int isDeleted)
	{
		IsDeleted = isDeleted;
	}
	
	public void setDeletedDate(String deletedDate)
	{
		this.DeletedDate = deletedDate;
	}

	public void setDeviceId(int deviceId)
	{
		this.DeviceId = deviceId;
	}

	public void setDrinkPlan(String drinkPlan)
	{
		this.DrinkPlan = drinkPlan;
	}

	public void setECGDeviceSettingsId(int eCGDeviceSettingsId)
	{
		ECGDeviceSettingsId = eCGDeviceSettingsId;
	}

	public void setGlobalTime(String globalTime)
	{
		this.GlobalTime = globalTime;
	}

	public void setMACAddress(String macAddress)
	{
		MACAddress = macAddress;
	}
	
	public void setNewRecord(boolean isNewRecord)
	{
		this.IsNewRecord = isNewRecord;
	}

	public void setRevision(int revision)
	{
		this.Revision = revision;
	}

	public void setSource(String source)
	{
		this.Source = source;
	}

	public void setUDID(String uDID)
	{
		this.UDID = uDID;
	}

	public void setUpdatedDate(String updatedDate)
	{
		this.UpdatedDate = updatedDate;
	}

	public void setUpdatedSource(String updatedSource)
	{
		this.UpdatedSource = updatedSource;
	}

	public void setUserId(int userId)
	{
		this.UserId = userId;
	}	
}
