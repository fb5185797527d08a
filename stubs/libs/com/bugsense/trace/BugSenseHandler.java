/*
 * Stand-in for the BugSense crash-reporting SDK (a reporting service, not served by any registry):
 * it only lets the callers run. The app keeps its own uncaught-exception log.
 */
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {

    private BugSenseHandler() {
    }

    /**
     * The API key is ignored here, unlike the BugSense SDK, which starts a session under that key
     * and reports the app's uncaught crashes to the service.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        // no crash-reporting service here
    }
}
