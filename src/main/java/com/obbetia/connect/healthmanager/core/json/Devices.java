/*
 * Describes one device model: its id, class id, name, unit, supported user count, a sequence
 * number, and show and delete flags. The fields are package-private and only the two "Is" flags
 * have setters, so the rest can be filled only by same-package code or by reflection and are
 * read-only to other callers.
 */
package com.obbetia.connect.healthmanager.core.json;

public class Devices {
    String CreatedDate;
    int DeviceClassId;
    int DeviceId;
    String DeviceName;
    boolean IsAndroidDevice;
    boolean IsDeleted;
    int NoOfSupportedUsers;
    int Sequence;
    boolean ShowDevice;
    String Unit;

    public String getCreatedDate() {
        return CreatedDate;
    }

    public int getDeviceClassId() {
        return DeviceClassId;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public int getNoOfSupportedUsers() {
        return NoOfSupportedUsers;
    }

    public int getSequence() {
        return Sequence;
    }

    /**
     * A boolean read with a get prefix rather than is.
     */
    public boolean getShowDevice() {
        return ShowDevice;
    }

    public String getUnit() {
        return Unit;
    }

    public boolean isIsAndroidDevice() {
        return IsAndroidDevice;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsAndroidDevice(boolean isAndroidDevice) {
        IsAndroidDevice = isAndroidDevice;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }
}
