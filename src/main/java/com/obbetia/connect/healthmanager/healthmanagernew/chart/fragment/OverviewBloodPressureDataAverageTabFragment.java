/*
 * Shows the minimum, maximum and average systolic, diastolic and pulse values of stored
 * blood-pressure measurements in three columns: whole day, morning and evening. loadData reads the
 * morning and evening windows from the blood-pressure duration settings and turns the selected tab
 * mode into one SQL filter string per column in whereCause. It then starts one background task per
 * column, and each task fills that column's text views when its query returns. The view arrays and
 * filter strings are created in initVariables, so that method must run before initViews and
 * loadData.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassDurationSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewBloodPressureDataAverageTabFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public final static String TAG = "OverviewBloodPressureDataAverageTabFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewBloodPressureDataAverageTabFragment.class);


    /**
     * Host activity; set by getInstance and then replaced with getActivity() in initVariables, and
     * used for resources, data helpers and the toolbar back button.
     */
    private DashboardActivity activity;

    private BlutDruckDataHelper blutDruckDataHelper;
    private int bpMeasurmentID;
    /**
     * Each array holds three cells for one statistic: index 0 is the whole-day column, 1 the
     * morning column and 2 the evening column; the same index selects the filter in whereCause and
     * the task in FetchDataAsyncTask.
     */
    private HMTextView[] tvSysMin, tvSysMax, tvSysAvg, tvDiaMin, tvDiaMax, tvDiaAvg, tvPulseMin, tvPulseMax, tvPulseAvg;
    /**
     * SQL filter fragments, indexed like the view arrays; each starts empty and later clauses are
     * appended, each beginning with AND, so the helper receives them as additional conditions.
     */
    private String[] whereCause;
    /**
     * Holds only the most recently started task, because fetchData reuses this field for all
     * three.
     */
    private FetchDataAsyncTask fetchDataAsyncTask;
    private SimpleDateFormat sdfTime;
    private HMTextView tvWholeDay, tvmorning, tvEvening;
    private Calendar calStart, calEnd, calStartMorning, calEndMorning, calStartEvening, calEndEvening;
    /**
     * Row 0 holds the morning start and end, row 1 the evening start and end; the headers and the
     * time-of-day clauses in loadData read these values.
     */
    private Date[][] morningEveningTime;
    private Enumeration.TabMode modes;

    private DeviceClassDurationSettingsDataHelper deviceClassDurationSettingsDataHelper;
    private ArrayList<DeviceClassDurationSetting> deviceClassDurationSettings;


    /**
     * Builds the fragment and stores the host, tab name, mode and measurement id directly in
     * fields; a null mode is later treated as Day by loadData.
     */
    public static OverviewBloodPressureDataAverageTabFragment getInstance(DashboardActivity activity, String frgTabName, Enumeration.TabMode modes, int bpMeasurmentID) {

        OverviewBloodPressureDataAverageTabFragment frg = new OverviewBloodPressureDataAverageTabFragment();
        frg.activity = activity;
        frg.frgTabName = frgTabName;
        frg.modes = modes;
        frg.bpMeasurmentID = bpMeasurmentID;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_bloodpressure_data_average, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews(View v) {
        // The arrays filled here are allocated in initVariables, so that method has to run first
        // or these writes fail on a null array.
        tvSysMin[0] = v.findViewById(R.id.tvWholeDaySysMin);
        tvSysMax[0] = v.findViewById(R.id.tvWholeDaySysMax);
        tvSysAvg[0] = v.findViewById(R.id.tvWholeDaySysAvg);
        tvDiaMin[0] = v.findViewById(R.id.tvWholeDayDiaMin);
        tvDiaMax[0] = v.findViewById(R.id.tvWholeDayDiaMax);
        tvDiaAvg[0] = v.findViewById(R.id.tvWholeDayDiaAvg);
        tvPulseMin[0] = v.findViewById(R.id.tvWholeDayPulseMin);
        tvPulseMax[0] = v.findViewById(R.id.tvWholeDayPulseMax);
        tvPulseAvg[0] = v.findViewById(R.id.tvWholeDayPulseAvg);

        tvSysMin[1] = v.findViewById(R.id.tvMorningSysMin);
        tvSysMax[1] = v.findViewById(R.id.tvMorningSysMax);
        tvSysAvg[1] = v.findViewById(R.id.tvMorningSysAvg);
        tvDiaMin[1] = v.findViewById(R.id.tvMorningDiaMin);
        tvDiaMax[1] = v.findViewById(R.id.tvMorningDiaMax);
        tvDiaAvg[1] = v.findViewById(R.id.tvMorningDiaAvg);
        tvPulseMin[1] = v.findViewById(R.id.tvMorningPulseMin);
        tvPulseMax[1] = v.findViewById(R.id.tvMorningPulseMax);
        tvPulseAvg[1] = v.findViewById(R.id.tvMorningPulseAvg);

        tvSysMin[2] = v.findViewById(R.id.tvEveningSysMin);
        tvSysMax[2] = v.findViewById(R.id.tvEveningSysMax);
        tvSysAvg[2] = v.findViewById(R.id.tvEveningSysAvg);
        tvDiaMin[2] = v.findViewById(R.id.tvEveningDiaMin);
        tvDiaMax[2] = v.findViewById(R.id.tvEveningDiaMax);
        tvDiaAvg[2] = v.findViewById(R.id.tvEveningDiaAvg);
        tvPulseMin[2] = v.findViewById(R.id.tvEveningPulseMin);
        tvPulseMax[2] = v.findViewById(R.id.tvEveningPulseMax);
        tvPulseAvg[2] = v.findViewById(R.id.tvEveningPulseAvg);

        tvWholeDay = v.findViewById(R.id.tvWholeDay);
        tvmorning = v.findViewById(R.id.tvmorning);
        tvEvening = v.findViewById(R.id.tvEvening);
    }

    @Override
    public void initVariables() {
        // Replaces the activity passed to getInstance with the one the fragment is actually
        // attached to.
        activity = (DashboardActivity) getActivity();
        sdfTime = getTimeFormatWithMeridian();

        // Four separate calendars are used so that each window boundary can be changed without
        // affecting the others.
        calStartMorning = App.getCalendar();
        calEndMorning = App.getCalendar();
        calStartEvening = App.getCalendar();
        calEndEvening = App.getCalendar();

        calStart = App.getCalendar(true);
        calEnd = App.setEndOfDayTime(calEnd = App.getCalendar());

        // Default windows built from hour arguments 5 and 9 for morning and 18 and 20 for evening;
        // setMorningEveningTimeFromDB and setCalMode replace them when matching duration settings
        // exist.
        morningEveningTime = new Date[][]{{App.setStartOfHourTime(calStartMorning, 5).getTime(), App.setStartOfHourTime(calEndMorning, 9).getTime()},
                {App.setStartOfHourTime(calStartEvening, 18).getTime(), App.setStartOfHourTime(calEndEvening, 20).getTime()}};

        tvSysMin = new HMTextView[3];
        tvSysMax = new HMTextView[3];
        tvSysAvg = new HMTextView[3];
        tvDiaMin = new HMTextView[3];
        tvDiaMax = new HMTextView[3];
        tvDiaAvg = new HMTextView[3];
        tvPulseMin = new HMTextView[3];
        tvPulseMax = new HMTextView[3];
        tvPulseAvg = new HMTextView[3];

        // Filters start empty so that setCalMode and loadData can append to them with
        // concatenation.
        whereCause = new String[3];
        whereCause[0] = "";
        whereCause[1] = "";
        whereCause[2] = "";

        blutDruckDataHelper = new BlutDruckDataHelper(activity);
        deviceClassDurationSettingsDataHelper = new DeviceClassDurationSettingsDataHelper(activity);
        deviceClassDurationSettings = new ArrayList<>();
    }

    @Override
    public void postInitViews() {
        // Blanks all three columns so stale values do not show before the background queries
        // finish.
        setHeaderText();
        defaultData();
    }

    //Set Header Text
    private void setHeaderText() {
        // Only the time of day is formatted, so the whole-day header shows the same hours whatever
        // span the tab mode selects.
        tvWholeDay.setText(activity.getResources().getString(R.string.Common_lbl_WholeDay) + " (" + sdfTime.format(calStart.getTime()) + " - " + sdfTime.format(calEnd.getTime()) + ")");
        tvmorning.setText(activity.getResources().getString(R.string.Common_lbl_Morning) + " (" + sdfTime.format(morningEveningTime[0][0]) + " - " + sdfTime.format(morningEveningTime[0][1]) + ")");
        tvEvening.setText(activity.getResources().getString(R.string.Common_lbl_Evening) + " (" + sdfTime.format(morningEveningTime[1][0]) + " - " + sdfTime.format(morningEveningTime[1][1]) + ")");
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The settings must be loaded before setMorningEveningTimeFromDB and setCalMode, which
        // both read them.
        deviceClassDurationSettings = deviceClassDurationSettingsDataHelper.getMorningEveningDeviceClassDurationSettings(Enumeration.DeviceClasses.BloodPressureClass.getValue());
        // Passing 0 anchors the windows on today, so the headers show the configured hours before
        // the mode-specific ranges are applied.
        setMorningEveningTimeFromDB(0);

        if (modes == null) {
            modes = Enumeration.TabMode.Day;
        }

        // Builds the date-range clauses; in non-Day modes it also replaces morningEveningTime, and
        // the time-of-day clauses below read those values, so this call must come first.
        setCalMode(modes);
        // For multi-day modes the morning and evening filters also need a per-day hour check.
        // Example for Week with a morning setting of 06:00 to 10:00: the setCalMode range runs
        // from six days ago at 06:00 to today at 10:00, and this clause keeps only rows between
        // 06:00:00 and 10:00:00 on each day.
        if (modes.getValue() != Enumeration.TabMode.Day.getValue()) {
            whereCause[1] += " and (strftime('%H:%M:%S',MeasurementTime) >= '" + Constants.DATE_FORMAT_HHMMSS.format(morningEveningTime[0][0]) +
                    "' and strftime('%H:%M:%S',MeasurementTime) <= '" + Constants.DATE_FORMAT_HHMMSS.format(morningEveningTime[0][1]) + "')  ";
            whereCause[2] += " and (strftime('%H:%M:%S',MeasurementTime) >= '" + Constants.DATE_FORMAT_HHMMSS.format(morningEveningTime[1][0]) +
                    "' and strftime('%H:%M:%S',MeasurementTime) <= '" + Constants.DATE_FORMAT_HHMMSS.format(morningEveningTime[1][1]) + "')  ";
        }
        // Queries run only for these four modes; any other mode leaves the columns blank.
        if (modes.getValue() == Enumeration.TabMode.Day.getValue() ||
                modes.getValue() == Enumeration.TabMode.Week.getValue() ||
                modes.getValue() == Enumeration.TabMode.Month.getValue() ||
                modes.getValue() == Enumeration.TabMode.Total.getValue())
            fetchData();


        // Redraws the headers because setCalMode may have replaced the morning and evening
        // windows.
        setHeaderText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // Goes back only when this fragment or the four-tab container is showing, so the
                // shared toolbar button does not act for other screens.
                if (activity.isCurrentFragment(CommonBaseFragmentFourTab.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
        }
    }

    /**
     * Turns the mode into a span of days ending today: Day keeps 0 and covers only today, Week
     * subtracts 6 days (7 days in all), Month subtracts 29 (30 days), and Total also keeps 0 but
     * gets no lower bound.
     */
    private void setCalMode(Enumeration.TabMode modes) {
        int dayCount = 0;
        if (modes == Enumeration.TabMode.Day) {
            dayCount = 0;
        } else if (modes == Enumeration.TabMode.Week) {
            dayCount = 6;
        } else if (modes == Enumeration.TabMode.Month) {
            dayCount = 29;
        }

        // Moves the start back from midnight today, so for Week it reaches midnight six days
        // earlier.
        calStart = App.clearTime(calStart);
        calStart.add(Calendar.DATE, -dayCount);
        calEnd = App.setEndOfDayTime(calEnd);

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(whereCause[0]);

        // Total mode filters only by the upper bound, so every measurement up to the end of today
        // counts.
        if (modes.getValue() == Enumeration.TabMode.Total.getValue())
            queryBuilder.append("");
        else {
            queryBuilder.append(" AND MeasurementTime >= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calStart.getTime()) + "' ");
        }
        queryBuilder.append(" AND MeasurementTime <= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calEnd.getTime()) + "' ");

        whereCause[0] = queryBuilder.toString();
        // The builder is reset after each use so that clauses from one column are not carried into
        // the next.
        queryBuilder.setLength(0);

        if (modes.getValue() != Enumeration.TabMode.Total.getValue()) {
            // Total mode and an empty or missing settings list add no date range to the morning
            // and evening filters.
            if (deviceClassDurationSettings != null && deviceClassDurationSettings.size() > 0) {
                for (int i = 0; i < deviceClassDurationSettings.size(); i++) {
                    // Only durations named Morning or Evening, in any letter case, are used; other
                    // entries are skipped, and if a name repeats, each match adds a clause while
                    // the last one sets the header times.
                    if (deviceClassDurationSettings.get(i).getDuration().equalsIgnoreCase("Morning")) {
                        // The start takes today's date moved back by the mode's day count plus the
                        // configured start time, but the end keeps today's date with the
                        // configured end time, so one continuous range covers the whole span.
                        calStartMorning = App.clearTime(calStartMorning = App.getCalendar());
                        calStartMorning.add(Calendar.DATE, -dayCount);
                        calStartMorning = setNewCalendarTime(calStartMorning, getDate(deviceClassDurationSettings.get(i).getStartTime()));
                        calEndMorning = setNewCalendarTime(calEndMorning, getDate(deviceClassDurationSettings.get(i).getEndTime()));
                        morningEveningTime[0] = new Date[]{calStartMorning.getTime(), calEndMorning.getTime()};

                        queryBuilder.append(" AND (MeasurementTime >= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calStartMorning.getTime()) +
                                "' and MeasurementTime <= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calEndMorning.getTime()) + "') ");

                        whereCause[1] += queryBuilder.toString();
                        queryBuilder.setLength(0);
                    } else if (deviceClassDurationSettings.get(i).getDuration().equalsIgnoreCase("Evening")) {
                        calStartEvening = App.clearTime(calStartEvening = App.getCalendar());
                        calStartEvening.add(Calendar.DATE, -dayCount);
                        calStartEvening = setNewCalendarTime(calStartEvening, getDate(deviceClassDurationSettings.get(i).getStartTime()));
                        calEndEvening = setNewCalendarTime(calEndEvening, getDate(deviceClassDurationSettings.get(i).getEndTime()));
                        morningEveningTime[1] = new Date[]{calStartEvening.getTime(), calEndEvening.getTime()};

                        queryBuilder.append(" AND (MeasurementTime >= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calStartEvening.getTime()) +
                                "' and MeasurementTime <= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calEndEvening.getTime()) + "') ");

                        whereCause[2] += queryBuilder.toString();
                        queryBuilder.setLength(0);
                    }
                }
            }
        }
    }

    /**
     * Same window update as in setCalMode without building any filter; used to show the configured
     * hours in the headers.
     */
    private void setMorningEveningTimeFromDB(int dayCount) {
        if (deviceClassDurationSettings != null && deviceClassDurationSettings.size() > 0) {
            for (int i = 0; i < deviceClassDurationSettings.size(); i++) {
                if (deviceClassDurationSettings.get(i).getDuration().equalsIgnoreCase("Morning")) {
                    calStartMorning = App.clearTime(calStartMorning = App.getCalendar());
                    calStartMorning.add(Calendar.DATE, -dayCount);
                    calStartMorning = setNewCalendarTime(calStartMorning, getDate(deviceClassDurationSettings.get(i).getStartTime()));
                    calEndMorning = setNewCalendarTime(calEndMorning, getDate(deviceClassDurationSettings.get(i).getEndTime()));
                    morningEveningTime[0] = new Date[]{calStartMorning.getTime(), calEndMorning.getTime()};
                } else if (deviceClassDurationSettings.get(i).getDuration().equalsIgnoreCase("Evening")) {
                    calStartEvening = App.clearTime(calStartEvening = App.getCalendar());
                    calStartEvening.add(Calendar.DATE, -dayCount);
                    calStartEvening = setNewCalendarTime(calStartEvening, getDate(deviceClassDurationSettings.get(i).getStartTime()));
                    calEndEvening = setNewCalendarTime(calEndEvening, getDate(deviceClassDurationSettings.get(i).getEndTime()));
                    morningEveningTime[1] = new Date[]{calStartEvening.getTime(), calEndEvening.getTime()};
                }
            }
        }
    }

    //Get Date by passing Timestamp
    private String getDate(String dateStr)
    {
        String date = null;
        try {
            Date date24h = Constants.DATE_FORMAT_YYYYMMDD_T_HHmmss.parse(dateStr);
            date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date24h);
        } catch (Exception ex) {
            log.error(TAG+" getDate : ", ex);
            App.error(TAG, " getDate : ", ex);
        }
        return date;
    }

    /**
     * Copies only the hour, minute, second and millisecond from dateStr onto cal and keeps cal's
     * date. If parsing fails, the error is logged and cal is returned with its time unchanged.
     */
    private Calendar setNewCalendarTime(Calendar cal, String dateStr) {
            try {
                Date date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(dateStr);
                Calendar data = Calendar.getInstance();
                data.setTime(date);

                cal.set(Calendar.HOUR_OF_DAY, data.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, data.get(Calendar.MINUTE));
                cal.set(Calendar.SECOND, data.get(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, data.get(Calendar.MILLISECOND));
            } catch (Exception ex) {
                log.error(TAG+" setNewCalendarTime : ", ex);
                App.error(TAG, " setNewCalendarTime : ", ex);
            }
            return cal;
    }

    private void defaultData() {
        for (int i = 0; i < 3; i++) {
            defaultData(i);
        }
    }

    private void defaultData(int i) {
        // Clears all nine statistic cells of one column; used before loading and when a query
        // returns no row.
        tvSysMin[i].setText("");
        tvSysMax[i].setText("");
        tvSysAvg[i].setText("");

        tvDiaMin[i].setText("");
        tvDiaMax[i].setText("");
        tvDiaAvg[i].setText("");

        tvPulseMin[i].setText("");
        tvPulseMax[i].setText("");
        tvPulseAvg[i].setText("");
    }

    private void fetchData() {
        // Starts the three column queries in parallel on the shared thread pool, so they can
        // finish in any order; each writes only its own column.
        for (int i = 0; i < 3; i++) {
            fetchDataAsyncTask = new FetchDataAsyncTask(i);
            fetchDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    //Async Task Loads Average Data
    private class FetchDataAsyncTask extends AsyncTask<Void, Void, BPMeasurements> {

        private int index;

        FetchDataAsyncTask(int index) {
            this.index = index;
        }

        @Override
        protected BPMeasurements doInBackground(Void... params) {
            BPMeasurements data = null;
            // Only the first returned row is used; a null or empty list yields null, which blanks
            // the column.
            ArrayList<BPMeasurements> list = blutDruckDataHelper.getBloodPressureDataForAverage(whereCause[index]);
            if (list != null && list.size() > 0)
                data = list.get(0);
            return data;
        }

        @Override
        protected void onPostExecute(BPMeasurements data) {
            // Blood-pressure cells are checked against one resource minimum and pulse cells
            // against another, so values under those limits show as blank.
            if (data != null) {
                tvSysMin[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etSystole_min), data.getSystolic()));
                tvSysMax[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etSystole_min), data.getSystolicMax()));
                tvSysAvg[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etSystole_min), data.getSystolicAvg()));

                tvDiaMin[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etSystole_min), data.getDiastolic()));
                tvDiaMax[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etSystole_min), data.getDiastolicMax()));
                tvDiaAvg[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etSystole_min), data.getDiastolicAvg()));

                tvPulseMin[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etPulse_min), data.getPulse()));
                tvPulseMax[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etPulse_min), data.getPulseMax()));
                tvPulseAvg[index].setText(getDisplayValue(activity.getResources().getInteger(R.integer.Common_etPulse_min), data.getPulseAvg()));
            } else {
                defaultData(index);
            }
        }
    }

    /**
     * Returns an empty string for values below min. Example with a minimum of 30: a value of 0
     * shows blank, while 118 shows "118".
     */
    private String getDisplayValue(int min, int value) {
        return value < min ? "" : String.valueOf(value);
    }

    @Override
    public void onDestroyView() {
        // Only the task in fetchDataAsyncTask is passed to destroyAsync.
        destroyAsync(fetchDataAsyncTask);
        super.onDestroyView();
    }
}
