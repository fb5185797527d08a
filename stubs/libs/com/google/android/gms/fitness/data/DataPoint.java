/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private long startTimeNanos;
    private long endTimeNanos;
    private final Map<String, Float> values = new LinkedHashMap<>();

    public static Builder builder(DataSource dataSource) {
        // The source is dropped here, while Google Fit's data point keeps it.
        return new Builder();
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startTimeNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTimeNanos, TimeUnit.NANOSECONDS);
    }

    public static final class Builder {
        private final DataPoint point = new DataPoint();

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            point.startTimeNanos = unit.toNanos(startTime);
            point.endTimeNanos = unit.toNanos(endTime);
            return this;
        }

        public Builder setField(Field field, int value) {
            point.values.put(field.getName(), (float) value);
            return this;
        }

        public Builder setField(Field field, float value) {
            point.values.put(field.getName(), value);
            return this;
        }

        public DataPoint build() {
            return point;
        }
    }
}
