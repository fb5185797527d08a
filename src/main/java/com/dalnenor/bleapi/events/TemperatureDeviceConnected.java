package com.dalnenor.bleapi.events;

/**
 * Posted when a thermometer is connected; carries no data.
 */
public class TemperatureDeviceConnected {
}
