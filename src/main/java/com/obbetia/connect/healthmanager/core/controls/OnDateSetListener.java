/*
 * Example: a date in March arrives with month 2 and day 1 to 31.
 */
package com.obbetia.connect.healthmanager.core.controls;

/**
 * Receives the date chosen in DatePickerFragment; month counts from 0 as in Calendar.
 */
public interface OnDateSetListener {

    void onDateSet(int year, int month, int day);
}
