/*
 * Carries one flag, fixed at construction, saying whether progress should be shown.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

/**
 * Naming Object as the superclass changes nothing, since every Java class already extends it.
 */
public class AS99DataTransferStart extends Object {

    private boolean isNeedToShowProgress;

    public AS99DataTransferStart(boolean isNeedToShowProgress) {
        this.isNeedToShowProgress = isNeedToShowProgress;
    }

    public boolean isNeedToShowProgress() {
        return isNeedToShowProgress;
    }
}
