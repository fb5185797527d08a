/*
 * Wraps one integer response value set at construction. Outside this package it can only be read
 * through getResponseValue, because the field is package-private.
 */
package com.dalnenor.bleapi.events.NewScalePostEvent;

public class TakeMeasurementResponse {
    int responseValue;

    public TakeMeasurementResponse(int responseValue) {
        this.responseValue = responseValue;
    }

    public int getResponseValue(){
        return this.responseValue;
    }
}
