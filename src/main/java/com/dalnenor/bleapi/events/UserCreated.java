/*
 * Immutable event: the acknowledge code is stored unchanged and returned by getStatus, with no
 * interpretation here.
 */
package com.dalnenor.bleapi.events;

/**
 * Carries the scale's answer to a user creation (acknowledge code).
 */
public class UserCreated {

    private int status;

    public UserCreated(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
