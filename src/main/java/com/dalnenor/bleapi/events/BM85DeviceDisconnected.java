package com.dalnenor.bleapi.events;

/**
 * Posted when a BM85 blood pressure monitor disconnects; carries no data.
 */
public class BM85DeviceDisconnected {
}
