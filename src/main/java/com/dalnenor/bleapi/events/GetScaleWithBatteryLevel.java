package com.dalnenor.bleapi.events;

/**
 * Posted when a scale reported its status and battery level; carries no data.
 */
public class GetScaleWithBatteryLevel {
}
