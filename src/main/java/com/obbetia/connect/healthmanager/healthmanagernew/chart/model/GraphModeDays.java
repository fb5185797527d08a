/*
 * Formats the start and end instants of a chart range with the caller's SimpleDateFormat. It keeps
 * both the exact bounds and monthly bounds, which the Pregnant and Year tab modes stretch to the
 * first and last day of their months. The passed Calendar is reused and is left at the end
 * instant.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.util.Enumeration;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GraphModeDays {
    public String startDateInFormat;
    public String endDateInFormat;
    public SimpleDateFormat sdfDate;
    public long startDate, endDate;
    public String startDateInFormatMonthly , endDateInFormatMonthly;
    public static  int MODE_DIFF_IN_MILISECONDS_FOR_ONE_HOUR = 3600000;
    public static  int MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY = 86400000;

    public GraphModeDays(Calendar c, long startDate, long endDateInMiliSeconds, SimpleDateFormat sdfDate, Enumeration.TabMode tabMode) {
        this.sdfDate = sdfDate;
        this.startDate = startDate;

        c.setTimeInMillis(startDate);
        startDateInFormat = sdfDate.format(c.getTime());

        if (Enumeration.TabMode.Pregnant == tabMode || Enumeration.TabMode.Year == tabMode)
            c.set(Calendar.DATE, 1);

        startDateInFormatMonthly = sdfDate.format(c.getTime());

        this.endDate = endDateInMiliSeconds;
        c.setTimeInMillis(endDateInMiliSeconds);
        endDateInFormat = sdfDate.format(c.getTime());

        if (Enumeration.TabMode.Pregnant == tabMode || Enumeration.TabMode.Year == tabMode) {
            // getActualMaximum follows the end month, for example 28 or 29 for February and 31 for
            // March; the time of day is kept.
            int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            c.set(Calendar.DATE, maxDay);
        }

        endDateInFormatMonthly = sdfDate.format(c.getTime());
    }
}
