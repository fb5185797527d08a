/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {

    private long startTimeMillis;
    private long endTimeMillis;
    private final List<DataSource> dataSources = new ArrayList<>();
    private final List<DataType> dataTypes = new ArrayList<>();

    public static final class Builder {
        private final DataDeleteRequest request = new DataDeleteRequest();

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            request.startTimeMillis = unit.toMillis(startTime);
            request.endTimeMillis = unit.toMillis(endTime);
            return this;
        }

        public Builder addDataSource(DataSource dataSource) {
            request.dataSources.add(dataSource);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            request.dataTypes.add(dataType);
            return this;
        }

        public DataDeleteRequest build() {
            // No checks here, while Google Fit's builder refuses to build without a valid time
            // interval.
            return request;
        }
    }
}
