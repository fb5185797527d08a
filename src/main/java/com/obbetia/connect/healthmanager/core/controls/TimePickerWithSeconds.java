/*
 * Lays four number pickers side by side with equal widths: hour, minute, second, and an AM/PM
 * wheel hidden in 24-hour view. Callers set and read the time only through the get and set
 * methods. The hour methods convert between the hour of the day and the shown wheel values, while
 * minutes and seconds map straight onto their wheels.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Time picker with hours, minutes and seconds, made of number pickers. In 12-hour view the hour
 * wheel shows 1 to 12 beside an AM/PM wheel; the hour it reports is always 0 to 23.
 */
public class TimePickerWithSeconds extends LinearLayout {

    /**
     * Indexed by the AM/PM wheel's value: 0 shows AM and 1 shows PM.
     */
    private static final String[] AM_PM = {"AM", "PM"};

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private final NumberPicker amPmPicker;
    private final boolean is24HourView;

    public TimePickerWithSeconds(Context context, boolean is24HourView) {
        super(context);
        this.is24HourView = is24HourView;
        setOrientation(HORIZONTAL);
        hourPicker = addPicker(context, is24HourView ? 0 : 1, is24HourView ? 23 : 12);
        minutePicker = addPicker(context, 0, 59);
        secondPicker = addPicker(context, 0, 59);
        // The AM/PM wheel is created in 24-hour view too, only hidden, so the field is never null.
        amPmPicker = addPicker(context, 0, 1);
        amPmPicker.setDisplayedValues(AM_PM);
        amPmPicker.setVisibility(is24HourView ? GONE : VISIBLE);
    }

    /**
     * Each picker is appended to this layout in call order, so the constructor's call order sets
     * the wheels from left to right.
     */
    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Pads to two digits, so 5 shows as 05.
        picker.setFormatter(value -> String.format("%02d", value));
        // Width 0 with weight 1 gives each visible wheel an equal share of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * @param hourOfDay 0 to 23
     */
    public void setCurrentHour(int hourOfDay) {
        if (is24HourView) {
            hourPicker.setValue(hourOfDay);
        } else {
            // Example: 0 shows as 12 AM, 12 as 12 PM and 13 as 1 PM.
            int hour12 = hourOfDay % 12;
            hourPicker.setValue(hour12 == 0 ? 12 : hour12);
            amPmPicker.setValue(hourOfDay < 12 ? 0 : 1);
        }
    }

    /**
     * @return the hour of the day, 0 to 23
     */
    public int getCurrentHour() {
        if (is24HourView) {
            return hourPicker.getValue();
        }
        // The reverse of setCurrentHour: 12 AM gives 12 % 12 + 0 = 0, 12 PM gives 0 + 12 = 12, and
        // 1 PM gives 1 + 12 = 13.
        return hourPicker.getValue() % 12 + (amPmPicker.getValue() == 1 ? 12 : 0);
    }

    public void setCurrentMinute(int minute) {
        minutePicker.setValue(minute);
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setCurrentSecond(int second) {
        secondPicker.setValue(second);
    }

    public int getCurrentSecond() {
        return secondPicker.getValue();
    }
}
