/*
 * Receives hourOfDay from 0 to 23; source is null when the picker got no Source argument.
 */
package com.obbetia.connect.healthmanager.core.controls;

/**
 * Receives the time chosen in TimePicker24HourFragment, with the "Source" argument the picker was
 * opened with, so one screen can tell its time fields apart.
 */
public interface On24HourTimeSetListener {

    void onTimeSet(int hourOfDay, int minute, String source);
}
