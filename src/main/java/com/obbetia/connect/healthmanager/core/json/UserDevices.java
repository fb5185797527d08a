package com.obbetia.connect.healthmanager.core.json;

/**
 *	Contains user and devices mapping details
 */
public class UserDevices {

	/**
	 * Fields are package-private and have no setters, so values can only be written from this
	 * package or by reflection.
	 */
	public int getActivity() {
		return Activity;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getDeletedDate() {
		return DeletedDate;
	}

	public int getDeviceId() {
		return DeviceId;
	}

	public String getDeviceUnit() {
		return DeviceUnit;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	public int getID() {
		return ID;
	}

	public String getInitials() {
		return Initials;
	}

	/**
	 * IsDeleted is a boolean here, while WaterDeviceSettings keeps its deleted flag as an int.
	 */
	public boolean getIsDeleted() {
		return IsDeleted;
	}

	public boolean getIsNewRecord() {
		return IsNewRecord;
	}

	public boolean getIsSelected() {
		return IsSelected;
	}

	public String getRecordIdentifier() {
		return RecordIdentifier;
	}

	/**
	 * Revision and RevisionCount are separate fields, and neither getter derives one from the
	 * other.
	 */
	public int getRevision() {
		return Revision;
	}

	public int getRevisionCount() {
		return RevisionCount;
	}

	public String getUDID() {
		return UDID;
	}

	public String getUpdatedDate() {
		return UpdatedDate;
	}

	public int getUserId() {
		return UserId;
	}

	public int getUserOnDevice() {
		return UserOnDevice;
	}

	/**
	 * User's id
	 */	
	int UserId;
	
	/**
	 * Device id
	 */
	int DeviceId;

	/**
	 * Record's created date
	 */
	String CreatedDate;

	/**
	 * Record's updated date
	 */
	String UpdatedDate;

	/**
	 * Record's deleted date
	 */
	String DeletedDate;

	/**
	 * Number of user on device
	 */
	int UserOnDevice;

	/**
	 * Unit used by the device
	 */
	String DeviceUnit;
	
	/**
	 * Device's initials
	 */
	String Initials;

	/**
	 * User and devices mapping id
	 */
	int ID;
	
	/**
	 * User and devices mapping revision count
	 */
	int RevisionCount;

	/**
	 * Device's universal device identification number
	 */
	String UDID;

	/**
	 * Whether device is selected
	 */
	boolean IsSelected;

	/**
	 * Whether device is deleted
	 */
	boolean IsDeleted;

	/**
	 * Whether the record is new
	 */
	boolean IsNewRecord;
	
	/**
	 * Revision
	 */
	int Revision;
	
	int Activity;

	/**
	 * Record's identifier
	 */
	String RecordIdentifier;

	String GlobalTime;

}
