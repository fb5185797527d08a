/*
 * Describes a device by name, unit, class id, id and number of supported users, plus an isChecked
 * flag that is set apart from the descriptive fields. The class is Serializable so it can be
 * written out as a whole.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field changes that value, and streams written before the change then fail to
 * deserialize.
 */
@SuppressWarnings("serial")
public class Device implements Serializable {
	private String deviceName;
	private String deviceUnit;
	private int deviceClassId;
	private int deviceId;
	private int noOfSupportedUsers;
	private boolean isChecked;

	public int getDeviceClassId() {
		return deviceClassId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceUnit() {
		return deviceUnit;
	}

	public int getNoOfSupportedUsers() {
		return noOfSupportedUsers;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setDeviceClassId(int deviceClassId) {
		this.deviceClassId = deviceClassId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceUnit(String deviceUnit) {
		this.deviceUnit = deviceUnit;
	}

	public void setNoOfSupportedUsers(int noOfSupportedUsers) {
		this.noOfSupportedUsers = noOfSupportedUsers;
	}

}
