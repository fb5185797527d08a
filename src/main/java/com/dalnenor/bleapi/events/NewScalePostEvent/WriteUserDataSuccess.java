package com.dalnenor.bleapi.events.NewScalePostEvent;

/**
 * Has no fields; receivers react to the event type alone.
 */
public class WriteUserDataSuccess {
    public WriteUserDataSuccess() {
        //no code here//
    }
}
