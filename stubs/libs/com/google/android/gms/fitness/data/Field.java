/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_DURATION = new Field("duration");
    public static final Field FIELD_SLEEP_SEGMENT_TYPE = new Field("sleep_segment_type");

    /**
     * Only the name is kept, without the value format that Google Fit's Field carries.
     */
    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
