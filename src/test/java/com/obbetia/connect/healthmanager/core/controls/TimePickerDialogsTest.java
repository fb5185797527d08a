/*
 * Tests two time-picker dialogs under Robolectric. The seconds dialog in 12-hour view must report
 * hours as 0 to 23 when OK is pressed, and the range dialog must refuse times past its set
 * maximum. Each test shows a real dialog on a bare activity and works its button or picker
 * directly.
 */
package com.obbetia.connect.healthmanager.core.controls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The time pickers' rules: 12-hour wheels give back hours of the day, and a set latest time holds. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** AW85 time sync: the seconds dialog in 12-hour view hands back 0-23 hours, minutes and seconds on OK. */
    @Test
    public void secondsDialogIn12HourViewReturnsHourOfDay() {
        // Hour, minute and second triples covering midnight, noon, one in the afternoon and the
        // last hour, where the 12-hour display and the hour of day differ most.
        int[][] cases = {{0, 5, 9}, {12, 30, 0}, {13, 59, 59}, {23, 0, 1}};
        for (int[] time : cases) {
            final int[] got = new int[3];
            TimePickerWithSecondsDialog dialog = new TimePickerWithSecondsDialog(activity,
                    (view, hourOfDay, minute, seconds) -> {
                        got[0] = hourOfDay;
                        got[1] = minute;
                        got[2] = seconds;
                    }, time[0], time[1], time[2], false);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs queued main-looper work so the listener has fired before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(time[0], got[0]);
            assertEquals(time[1], got[1]);
            assertEquals(time[2], got[2]);
        }
    }

    @Test
    public void rangeDialogRejectsTimesAfterTheMaximum() {
        // Starts at 10:00 in 24-hour view; the listener does nothing because only the picker's own
        // values are checked.
        RangeTimePickerDialog dialog = new RangeTimePickerDialog(activity, (view, h, m) -> { }, 10, 0, true);
        dialog.setMax(14, 5);
        dialog.show();
        TimePicker picker = findTimePicker(dialog.getWindow().getDecorView());

        picker.setHour(15);
        // 15 is past the 14:05 maximum, so the hour stays at 10.
        assertEquals(10, picker.getHour());

        picker.setHour(14);
        picker.setMinute(5);
        assertEquals(14, picker.getHour());
        assertEquals(5, picker.getMinute());

        // At hour 14, minute 6 is past the maximum, so the minute stays at 5.
        picker.setMinute(6);
        assertEquals(5, picker.getMinute());
    }

    /**
     * Depth-first search for the first TimePicker; returns null when there is none.
     */
    private static TimePicker findTimePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TimePicker found = findTimePicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
