package com.dalnenor.bleapi.events;

/**
 * Posted when a pulse oximeter is connected; carries no data.
 */
public class PoDeviceConnected {
}
