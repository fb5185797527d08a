/*
 * Immutable event: the count given to the constructor is stored as is, with no range check, and
 * returned by getUnknownmeasurementCount.
 */
package com.dalnenor.bleapi.events;

/**
 * Posted when a BF800 scale is connected; carries the number of its unknown measurements.
 */
public class BF800ConnectionCompleted {

    private int unknownmeasurementCount;

    public BF800ConnectionCompleted(int unknownmeasurementCount) {
        this.unknownmeasurementCount = unknownmeasurementCount;
    }

    public int getUnknownmeasurementCount() {
        return unknownmeasurementCount;
    }
}
