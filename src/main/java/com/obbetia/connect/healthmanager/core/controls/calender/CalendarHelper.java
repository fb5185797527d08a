/*
 * Converts a date4j DateTime to a local-midnight Date, using only its year, month and day.
 */
package com.obbetia.connect.healthmanager.core.controls.calender;

import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * Date conversions for CaldroidFragment.
 */
public class CalendarHelper {

    /**
     * The start (00:00 local time) of the day that the DateTime names, e.g. "2026-02-01".
     */
    public static Date convertDateTimeToDate(DateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months count from 0, so date4j's month 2 is set as 1.
        calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay());
        return calendar.getTime();
    }
}
