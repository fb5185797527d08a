/*
 * Holds one synchronization flag, fixed by its constructor and stored in a package-private field.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

public class AS99Synchronization {

    boolean isSync;

    public AS99Synchronization(boolean isSync) {
        this.isSync = isSync;
    }

    private boolean isSync() {
        return isSync;
    }
}
