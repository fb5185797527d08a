package com.dalnenor.bleapi.events;

/**
 * Posted when a scale reports low batteries; carries no data.
 */
public class ScaleBatteriesLow {
}
