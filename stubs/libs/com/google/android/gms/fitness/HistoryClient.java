/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class HistoryClient {

    HistoryClient() {
    }

    /** There is no Google Fit service here: every request fails, as it does without the service. */
    public Task<Void> deleteData(DataDeleteRequest request) {
        return Tasks.forException(new IllegalStateException("Google Fit is not available"));
    }
}
