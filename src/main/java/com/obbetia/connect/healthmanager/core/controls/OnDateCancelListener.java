/*
 * Takes no arguments; a cancel delivers no date values at all.
 */
package com.obbetia.connect.healthmanager.core.controls;

/**
 * Told when the DatePickerFragment dialog is cancelled without a date.
 */
public interface OnDateCancelListener {

    void onDateCancel();
}
