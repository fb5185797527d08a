/*
 * Immutable event holding one long, stored as given and returned by getUuid; the class treats 0
 * like any other value.
 */
package com.dalnenor.bleapi.events;

/**
 * Posted when unknown measurements were received; carries the user UUID they belong to (0 for none).
 */
public class UnknownMeasurementsReceived {

    private long uuid;

    public UnknownMeasurementsReceived(long uuid) {
        this.uuid = uuid;
    }

    public long getUuid() {
        return uuid;
    }
}
