package com.dalnenor.bleapi.events;

/**
 * Posted when a blood pressure monitor is connected; carries no data.
 */
public class BloodPressureDeviceConnected {
}
