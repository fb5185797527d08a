/*
 * Immutable event; the code passes through unchanged, so telling success from failure is left to
 * the receiver.
 */
package com.dalnenor.bleapi.events;

/**
 * Carries the scale's answer to a user update (acknowledge code, 0 for success).
 */
public class UserUpdated {

    private int status;

    public UserUpdated(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
