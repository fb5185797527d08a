/*
 * Event carrying one message string, fixed at construction and returned unchanged by
 * getProgressDialogMessage; a null is kept as given.
 */
package com.obbetia.connect.healthmanager.core.events;

public class ProgressDialogMessageUpdateEvent {

    private String progressDialogMessage;

    public ProgressDialogMessageUpdateEvent(String message) {
        this.progressDialogMessage = message;
    }

    public String getProgressDialogMessage() {
        return progressDialogMessage;
    }
}
