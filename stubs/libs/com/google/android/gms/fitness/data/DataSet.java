/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {

    private DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public static final class Builder {
        private final DataSet set = new DataSet();

        private Builder(DataSource dataSource) {
            set.dataSource = dataSource;
        }

        /**
         * No check here that the point's data source matches the set's, which Google Fit's builder
         * enforces.
         */
        public Builder add(DataPoint point) {
            set.dataPoints.add(point);
            return this;
        }

        public Builder addAll(Iterable<DataPoint> points) {
            for (DataPoint point : points) {
                set.dataPoints.add(point);
            }
            return this;
        }

        public DataSet build() {
            return set;
        }
    }
}
