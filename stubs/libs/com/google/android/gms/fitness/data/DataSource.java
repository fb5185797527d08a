/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0;

    private String appPackageName;
    private DataType dataType;
    private String streamName;
    private int type;

    public DataType getDataType() {
        return dataType;
    }

    public static final class Builder {
        private final DataSource source = new DataSource();

        public Builder setAppPackageName(String packageName) {
            source.appPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            source.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            source.streamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            source.type = type;
            return this;
        }

        public DataSource build() {
            if (source.dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return source;
        }
    }
}
