package com.dalnenor.bleapi.events;

/**
 * Posted when a scale deleted an unknown measurement; carries no data.
 */
public class UnknownMeasurementDeleted {
}
