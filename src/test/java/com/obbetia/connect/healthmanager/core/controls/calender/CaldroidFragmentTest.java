/*
 * Tests the calendar dialog's month grid from datesOfMonth, and checks that a shown dialog puts a
 * marked day's background on that day's cell and reports the tapped day to its listener. Dates are
 * compared as local midnight values built by date.
 */
package com.obbetia.connect.healthmanager.core.controls.calender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import hirondelle.date4j.DateTime;

/** The diary's calendar dialog: its month grid, marked days and the picked day. */
@RunWith(RobolectricTestRunner.class)
public class CaldroidFragmentTest {

    @Test
    public void monthGridStartsOnSundayAndHoldsWholeWeeks() {
        // February 2026 starts on a Sunday and has 28 days; August 2026 starts on a Saturday.
        List<Date> february = CaldroidFragment.datesOfMonth(2, 2026, false);
        assertEquals(28, february.size());
        assertEquals(date(2026, 2, 1), february.get(0));
        // When six weeks are asked for, the same month is padded to 42 dates.
        assertEquals(42, CaldroidFragment.datesOfMonth(2, 2026, true).size());

        List<Date> august = CaldroidFragment.datesOfMonth(8, 2026, false);
        // August's 31 days, after 6 leading days from July 26, make 37; padding to whole weeks
        // gives 42 dates, ending on September 5.
        assertEquals(42, august.size());
        assertEquals(date(2026, 7, 26), august.get(0));
        assertEquals(date(2026, 9, 5), august.get(41));
    }

    @Test
    public void marksDaysWhenShownAndReportsThePickedDay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final CaldroidFragment calendar = new CaldroidFragment();
        final Date[] picked = new Date[1];
        final ColorDrawable mark = new ColorDrawable(0xFF2060C0);
        calendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                picked[0] = date;
            }

            @Override
            public void onCaldroidViewCreated() {
                // The mark is set in onCaldroidViewCreated, once the views exist, so it is in
                // place when the grid binds its cells.
                calendar.setBackgroundDrawableForDate(mark,
                        CalendarHelper.convertDateTimeToDate(new DateTime("2026-02-10")));
            }
        });
        Bundle args = new Bundle();
        // Argument keys the fragment reads; with sixWeeksInCalendar false, February 2026 gives a
        // grid of 28 cells.
        args.putInt("month", 2);
        args.putInt("year", 2026);
        args.putBoolean("sixWeeksInCalendar", false);
        calendar.setArguments(args);
        calendar.show(activity.getSupportFragmentManager(), "calendar");
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = findGrid(calendar.getView());
        // A fixed size of 700 by 2000 pixels lays out every cell, so each one can be read as a
        // child.
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 700, 2000);
        // Child 9 is the tenth cell, and because the grid starts on February 1 it is February 10.
        TextView tenth = (TextView) grid.getChildAt(9);
        assertEquals("10", tenth.getText().toString());
        assertEquals(mark, tenth.getBackground());

        // Clicks position 9 as a tap would, which the fragment reports through onSelectDate.
        grid.performItemClick(tenth, 9, 9);
        assertEquals(date(2026, 2, 10), picked[0]);
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the result is local midnight and can be compared with
        // the fragment's dates.
        calendar.clear();
        // Calendar months start at 0, so month 2 is stored as 1.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
