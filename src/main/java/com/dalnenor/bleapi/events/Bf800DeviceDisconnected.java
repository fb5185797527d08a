package com.dalnenor.bleapi.events;

/**
 * Posted when a BF800 scale disconnects; carries no data.
 */
public class Bf800DeviceDisconnected {
}
