package com.obbetia.connect.healthmanager.healthmanagernew.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/** The day and hour limits of the blood pressure average windows and the export range. */
public class AppTest {

    @Test
    public void dayAndHourLimits() {
        Calendar start = App.getCalendar(true);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.SECOND)
                + start.get(Calendar.MILLISECOND));

        Calendar end = App.setEndOfDayTime(App.getCalendar());
        assertEquals(now.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
        assertEquals("23:59:59.999", String.format("%02d:%02d:%02d.%03d", end.get(Calendar.HOUR_OF_DAY),
                end.get(Calendar.MINUTE), end.get(Calendar.SECOND), end.get(Calendar.MILLISECOND)));

        Calendar evening = App.setStartOfHourTime(App.getCalendar(), 18);
        assertEquals("18:00:00.000", String.format("%02d:%02d:%02d.%03d", evening.get(Calendar.HOUR_OF_DAY),
                evening.get(Calendar.MINUTE), evening.get(Calendar.SECOND), evening.get(Calendar.MILLISECOND)));

        Calendar picked = App.getCalendar(2024, Calendar.FEBRUARY, 29);
        assertEquals(29, picked.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, picked.get(Calendar.HOUR_OF_DAY));
    }
}
