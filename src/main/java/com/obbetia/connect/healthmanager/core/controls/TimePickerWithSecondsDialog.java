/*
 * Uses a TimePickerWithSeconds as the dialog's view, presets it from the constructor arguments and
 * registers itself as the OK button's handler. Only OK reaches onClick, which reads the three
 * wheels and passes them to the callback; Cancel has no handler and just dismisses.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog around a TimePickerWithSeconds; OK hands the chosen hour (0 to 23), minute and second to
 * the listener, Cancel closes it.
 */
public class TimePickerWithSecondsDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerWithSeconds view, int hourOfDay, int minute, int seconds);
    }

    private final TimePickerWithSeconds timePicker;
    private final OnTimeSetListener callback;

    public TimePickerWithSecondsDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
                                       int minute, int seconds, boolean is24HourView) {
        super(context);
        this.callback = callBack;
        timePicker = new TimePickerWithSeconds(context, is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(seconds);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null callback, OK only closes the dialog.
        if (which == BUTTON_POSITIVE && callback != null) {
            // Clearing focus first ends any text editing in a wheel, so a typed value is taken in
            // before the getters read it.
            timePicker.clearFocus();
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                    timePicker.getCurrentSecond());
        }
    }
}
