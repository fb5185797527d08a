/*
 * Builds the whole calendar in code. onCreateView reads the arguments and creates the header, the
 * weekday row and a seven-column grid backed by DayAdapter, then showMonth fills the shared dates
 * list for the current month. The previous and next buttons go through changeMonth, which wraps
 * the year and redraws. Markings live in two maps keyed by the start of each day; every setter
 * calls refresh so a visible grid redraws. The listener hears when the view is made, when the
 * month changes and when a day is tapped or long-pressed.
 */
package com.obbetia.connect.healthmanager.core.controls.calender;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar shown as a dialog: a header with the month and buttons to the previous and next
 * month, the weekday names, and a grid of day cells from Sunday to Saturday. Dates can be marked
 * with a background and a text colour; tapping a day reports it to the CaldroidListener.
 *
 * Arguments: "month" (1 to 12) and "year" to start with (default: now), "sixWeeksInCalendar"
 * (always show six rows) and "themeResource" (theme of the calendar's views).
 */
public class CaldroidFragment extends DialogFragment {

    /**
     * Argument keys read in onCreateView; a missing key keeps the default.
     */
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    public static final String THEME_RESOURCE = "themeResource";

    /**
     * Text colour for the leading and trailing days that belong to the neighbouring months.
     */
    private static final int OTHER_MONTH_TEXT_COLOR = Color.GRAY;

    private CaldroidListener caldroidListener;
    /**
     * Keys are always normalised with startOfDay, so they equal the midnight dates that
     * datesOfMonth produces; a key carrying a time of day would never match a cell.
     */
    private final Map<Date, Drawable> backgroundForDate = new HashMap<>();
    /**
     * Holds resource ids, not colour values; getView resolves them.
     */
    private final Map<Date, Integer> textColorResForDate = new HashMap<>();

    /**
     * Counts 1 to 12, unlike Calendar.MONTH, which counts from 0.
     */
    private int month;
    private int year;
    private boolean sixWeeksInCalendar = true;
    /**
     * One Date per grid cell at local midnight; showMonth replaces the list, and the adapter and
     * click listeners read it by the same positions.
     */
    private List<Date> dates = new ArrayList<>();

    private TextView monthTitle;
    private DayAdapter dayAdapter;

    /**
     * Set this before the view is created, or onCaldroidViewCreated is missed.
     */
    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    public void setBackgroundDrawableForDate(Drawable drawable, Date date) {
        // May be called before the view exists: the map keeps the marking, and refresh does
        // nothing until the adapter is made. A null drawable clears the day's background.
        backgroundForDate.put(startOfDay(date), drawable);
        refresh();
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setTextColorForDate(int colorRes, Date date) {
        // A later call for the same day replaces the earlier colour.
        textColorResForDate.put(startOfDay(date), colorRes);
        refresh();
    }

    /**
     * The days the grid shows for a month (1 to 12): from the Sunday on or before the 1st, whole
     * weeks up to the last day of the month, or six weeks when sixWeeks is set.
     */
    static List<Date> datesOfMonth(int month, int year, boolean sixWeeks) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Converts the 1-based month to Calendar's 0-based month; clear() first leaves the time at
        // midnight.
        calendar.set(year, month - 1, 1);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Number of cells before the 1st: 0 when it falls on a Sunday, up to 6 for a Saturday.
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Rounds up to whole weeks. Example: a 31-day month starting on a Saturday has leading 6,
        // and (6 + 31 + 6) / 7 = 6 weeks; a 28-day month starting on a Sunday gives (0 + 28 + 6) /
        // 7 = 4.
        int weeks = sixWeeks ? 6 : (leading + daysInMonth + 6) / 7;
        // Steps back to the Sunday that opens the first row; Calendar carries the change into the
        // previous month and year.
        calendar.add(Calendar.DAY_OF_MONTH, -leading);
        List<Date> result = new ArrayList<>();
        for (int i = 0; i < weeks * 7; i++) {
            // Calendar.getTime returns a new Date each time, so the list holds separate objects.
            result.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * Uses the default time zone, like datesOfMonth, so the same day always gives an equal Date.
     */
    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to the current month and year when the arguments are absent or lack those keys.
        Calendar now = Calendar.getInstance();
        Bundle args = getArguments();
        month = now.get(Calendar.MONTH) + 1;
        year = now.get(Calendar.YEAR);
        Context context = getActivity();
        if (args != null) {
            month = args.getInt(MONTH, month);
            year = args.getInt(YEAR, year);
            sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
            int theme = args.getInt(THEME_RESOURCE, 0);
            // 0 means no theme; otherwise every view below is created with a context wrapped in
            // that theme.
            if (theme != 0) {
                context = new ContextThemeWrapper(context, theme);
            }
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> changeMonth(-1));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> changeMonth(1));
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        header.addView(previous);
        // Width 0 and weight 1 let the title take all the space between the two buttons.
        header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        root.addView(header);

        LinearLayout weekdays = new LinearLayout(context);
        // The array is indexed by the Calendar weekday constants, Sunday 1 to Saturday 7, so the
        // loop uses those constants directly; index 0 is not a weekday.
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(names[day]);
            weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekdays);

        GridView grid = new GridView(context);
        // Seven columns match the Sunday-first weekday row and the week-aligned dates.
        grid.setNumColumns(7);
        dayAdapter = new DayAdapter(context);
        grid.setAdapter(dayAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (caldroidListener != null) {
                // The position indexes dates directly because the adapter serves the same list.
                caldroidListener.onSelectDate(dates.get(position), view);
            }
        });
        grid.setOnItemLongClickListener((parent, view, position, id) -> {
            if (caldroidListener != null) {
                caldroidListener.onLongClickDate(dates.get(position), view);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        root.addView(grid);

        // Must run after monthTitle and dayAdapter exist, because showMonth writes the title and
        // refresh needs the adapter.
        showMonth();
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
        return root;
    }

    /**
     * Example: month 12 plus 1 becomes month 1 of the next year, and month 1 minus 1 becomes month
     * 12 of the previous year; the buttons pass only 1 or -1.
     */
    private void changeMonth(int delta) {
        month += delta;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        showMonth();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    private void showMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // The title is formatted from the first of the month in the default locale, as the full
        // month name and the year.
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        // The new list replaces the old one; the adapter reads it through the field, so notifying
        // is enough.
        dates = datesOfMonth(month, year, sixWeeksInCalendar);
        refresh();
    }

    /**
     * Does nothing before onCreateView has created the adapter; the maps still keep the markings.
     */
    private void refresh() {
        if (dayAdapter != null) {
            dayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An inner class, so it reads the fragment's dates, month and marking maps directly; each cell
     * is a single TextView.
     */
    private class DayAdapter extends BaseAdapter {

        private final Context context;

        DayAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so every property is set again below, including a null
            // background for a date that has none.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            Date date = dates.get(position);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            cell.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            // The lookup matches because dates hold local midnight, the same key startOfDay
            // builds.
            cell.setBackground(backgroundForDate.get(date));
            Integer colorRes = textColorResForDate.get(date);
            // A set text colour wins, then grey for days outside the shown month, otherwise black.
            if (colorRes != null) {
                // colorRes is a resource id; an unknown id makes getColor throw
                // Resources.NotFoundException.
                cell.setTextColor(context.getResources().getColor(colorRes));
            } else if (calendar.get(Calendar.MONTH) + 1 != month) {
                cell.setTextColor(OTHER_MONTH_TEXT_COLOR);
            } else {
                cell.setTextColor(Color.BLACK);
            }
            return cell;
        }
    }
}
