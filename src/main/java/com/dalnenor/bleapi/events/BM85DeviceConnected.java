package com.dalnenor.bleapi.events;

/**
 * Posted when a BM85 blood pressure monitor is connected; carries no data.
 */
public class BM85DeviceConnected {
}
