/*
 * Has no source argument, so one implementer cannot tell which picker answered.
 */
package com.obbetia.connect.healthmanager.core.controls;

/**
 * Receives the time chosen in TimePickerFragment, TimePickerFormatCurrentTime or
 * TimePickerFragmentForMoveAlarm.
 */
public interface OnTimeSetListener {

    void onTimeSet(int hourOfDay, int minute);
}
