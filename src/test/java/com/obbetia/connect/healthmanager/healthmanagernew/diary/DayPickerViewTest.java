/*
 * Checks that the diary calendar's adapter offers twelve months for each year in its range and
 * reports a tap only on a day listed as having a measurement. The month view is bound by hand from
 * the adapter, laid out at a fixed width, and tapped at a point found through its own day lookup.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib.DayPickerView;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib.SimpleMonthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The diary calendar lists the months from the first to the last year and picks only days that have a measurement. */
@RunWith(RobolectricTestRunner.class)
public class DayPickerViewTest {

    @Test
    public void tapOnADayWithAMeasurementPicksIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DayPickerView dayPickerView = new DayPickerView(activity);
        dayPickerView.setMeasurementDateList(new ArrayList<>(Arrays.asList("2025-03-05")));
        final ArrayList<int[]> picked = new ArrayList<>();
        // The range 2025 to 2026 gives 24 months, and the callback collects every pick it
        // receives.
        dayPickerView.setController((year, month, day) -> picked.add(new int[]{year, month, day}), 1, false, true, 2025, 2026);

        RecyclerView.Adapter adapter = dayPickerView.getAdapter();
        assertEquals(24, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(dayPickerView, 0);
        // Position 2 is March 2025, the month of the only measurement date.
        adapter.bindViewHolder(holder, 2);
        SimpleMonthView month = (SimpleMonthView) holder.itemView;
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        month.layout(0, 0, 700, month.getMeasuredHeight());

        // Day 6 has no measurement and must be ignored; day 5 has one.
        tap(month, 6);
        tap(month, 5);

        assertEquals(1, picked.size());
        // Months are zero-based, so March arrives as 2.
        assertArrayEquals(new int[]{2025, 2, 5}, picked.get(0));
    }

    private static void tap(SimpleMonthView month, int day) {
        // Scans the laid-out view in 5-pixel rows and 50-pixel columns for the first point the
        // view maps to the wanted day, then sends a single ACTION_UP there. Without the earlier
        // layout, width and height would be zero and it would throw.
        for (int y = 0; y < month.getHeight(); y += 5) {
            for (int x = 0; x < month.getWidth(); x += 50) {
                if (month.getDayFromLocation(x, y) == day) {
                    long now = SystemClock.uptimeMillis();
                    month.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        throw new AssertionError("day " + day + " not shown");
    }
}
