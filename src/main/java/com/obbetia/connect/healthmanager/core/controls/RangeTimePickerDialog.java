/*
 * Adds an upper bound to the stock time picker dialog. Both constructors call init, which records
 * the start time and routes the picker's change events to this dialog. onTimeChanged then keeps
 * each change that passes isInRange and otherwise puts the picker back on the last accepted time.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * Time picker dialog that can be limited to a latest time (setMax): a later time snaps the picker
 * back to the last accepted time.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

    /**
     * 25 lies above 23, so no limit applies until setMax is called.
     */
    private int maxHour = 25;
    /**
     * Used only when the hour equals maxHour.
     */
    private int maxMinute = 25;

    /**
     * The last accepted time, starting with the constructor's values; the picker is reset to it
     * when a change fails the check.
     */
    private int currentHour;
    private int currentMinute;

    public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        init(hourOfDay, minute);
    }

    public RangeTimePickerDialog(Context context, int themeResId, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, callBack, hourOfDay, minute, is24HourView);
        init(hourOfDay, minute);
    }

    private void init(int hourOfDay, int minute) {
        currentHour = hourOfDay;
        currentMinute = minute;
        try {
            // TimePickerDialog registers itself on its picker only in its own way, so the
            // picker's change listener is pointed at this dialog to check each change.
            Field mTimePickerField = TimePickerDialog.class.getDeclaredField("mTimePicker");
            mTimePickerField.setAccessible(true);
            TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);
            mTimePicker.setOnTimeChangedListener(this);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // Without the field the dialog still works, but without the range check.
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (isInRange(hourOfDay, minute)) {
            currentHour = hourOfDay;
            currentMinute = minute;
        } else {
            // Example with setMax(18, 30): from 18:20, moving to 18:45 resets the picker to 18:20.
            updateTime(currentHour, currentMinute);
        }
    }

    boolean isInRange(int hourOfDay, int minute) {
        // For setMax(18, 30): 17:59 and 18:30 pass, while 18:31 and 19:00 fail; with the defaults
        // every hour from 0 to 23 passes.
        return !(hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute));
    }

    /**
     * Applies to later changes only; the time already shown is not checked or moved.
     */
    public void setMax(int maxHour, int maxMinute) {
        this.maxHour = maxHour;
        this.maxMinute = maxMinute;
    }
}
