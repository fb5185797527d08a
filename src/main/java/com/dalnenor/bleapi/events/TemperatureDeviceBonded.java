package com.dalnenor.bleapi.events;

/**
 * Posted when a thermometer is bonded; carries no data.
 */
public class TemperatureDeviceBonded {
}
