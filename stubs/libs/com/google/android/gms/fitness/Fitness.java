/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {

    private Fitness() {
    }

    /**
     * Context and account are ignored here, unlike Google Fit.
     */
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }
}
