/*
 * Single-method interface, so callers can pass the picked values to a lambda.
 */
package com.obbetia.connect.healthmanager.core.controls;

/**
 * Receives the time chosen in AS80NormalDurationTimePicker and whether it is in 24-hour form.
 */
public interface OnAS80NormalDurationTimePicker {

    void onTimeSet(int hourOfDay, int minute, boolean is24Format);
}
