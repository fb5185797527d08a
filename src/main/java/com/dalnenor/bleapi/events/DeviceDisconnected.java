package com.dalnenor.bleapi.events;

/**
 * Posted when a scale disconnects; carries no data.
 */
public class DeviceDisconnected {
}
