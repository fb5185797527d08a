/*
 * Gives five scale models an int device id that is set in the constructor and read through
 * getDeviceId.
 */
package com.dalnenor.bleapi.enums;

public enum ScaleDeviceId {

    BF700(22),
    BF800(18),
    GS485(26),
    BF710(28),
    BF713(32);

    private int deviceId;

    ScaleDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
