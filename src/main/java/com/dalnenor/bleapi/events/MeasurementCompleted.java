package com.dalnenor.bleapi.events;

/**
 * Posted when a scale finished a measurement; carries no data.
 */
public class MeasurementCompleted {
}
