/*
 * Immutable event: the count is stored as given, without a range check, and returned by getCount.
 */
package com.dalnenor.bleapi.events;

/**
 * Carries the number of unknown measurements on a scale.
 */
public class UnknownMeasurementReceived {

    private int count;

    public UnknownMeasurementReceived(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
