/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.TimeUnit;

public final class HistoryClient {

    HistoryClient() {
    }

    /**
     * An insert is accepted when the set names its data type and each point's interval ends after
     * it starts (what the service checks first); the answer is success, else the service's refusal.
     */
    public Task<Void> insertData(DataSet dataSet) {
        if (dataSet == null || dataSet.getDataSource() == null || dataSet.getDataSource().getDataType() == null)
            return Tasks.forException(new IllegalArgumentException("Data set without a data type"));
        for (DataPoint point : dataSet.getDataPoints()) {
            if (point.getEndTime(TimeUnit.NANOSECONDS) < point.getStartTime(TimeUnit.NANOSECONDS))
                return Tasks.forException(new IllegalArgumentException("Data point ends before it starts"));
        }
        // Nothing is stored or sent here, while Google Fit's client hands the set to its service.
        return Tasks.forResult(null);
    }

    /** Deleting is not played here: the request fails, as it does without the service. */
    public Task<Void> deleteData(DataDeleteRequest request) {
        return Tasks.forException(new IllegalStateException("Google Fit is not available"));
    }
}
