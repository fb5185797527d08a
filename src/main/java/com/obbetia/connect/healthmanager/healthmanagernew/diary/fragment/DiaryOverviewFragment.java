/*
 * Builds the diary screen. A background task gathers every day that has data in the categories
 * switched on in the stored filter settings. It sorts those days newest first into finalDateList
 * and loads rows for a window of up to five days into allData. The list adapter shows allData as a
 * date header string followed by that day's measurements, medication intakes and comments, newest
 * first. Further windows are added above or below through setDateWiseData, and a day picked in the
 * calendar rebuilds allData around that day on a later resume. finalDateList, boundedDates and
 * allData are shared: the task fills them on a worker thread and the paging calls change them
 * afterwards.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.DiaryFilterSettingsClass;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.json.Filters;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.UserComments;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DiaryDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserCommentDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib.DatePickerController;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Default;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.FloatingActionButtonLayout;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.gson.Gson;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is its own click listener for the calendar and filter labels. Its fields hold the
 * day index (finalDateList), the window currently loaded (boundedDates with startIndex and
 * endIndex) and the rows handed to DiaryOverviewListAdapter (allData).
 */
public class DiaryOverviewFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Used as the log tag, passed with the progress dialog to show and dismiss, and given to
     * FloatingActionButtonLayout to name this screen.
     */
    public static final String TAG = "DiaryOverviewFragment";
    private final Logger log = LoggerFactory.getLogger(DiaryOverviewFragment.class);

    /**
     * The two header labels. onClick tells them apart by view id, and each opens another fragment
     * through activity.pushFrg.
     */
    private HMTextView tvDiaryOverviewCalender, tvDiaryOverviewFilter;
    private RecyclerView rvDiaryOverviewMeasurement;
    /**
     * Stored by getInstance and assigned again from getActivity in initVariables. It serves as the
     * Context for every data helper, the progress dialog and fragment navigation.
     */
    private DashboardActivity activity;
    /**
     * Public, and its data list is swapped by GetData.onPreExecute, which gives it an empty
     * placeholder, and by showData, which gives it allData back. loadData compares that list with
     * allData by identity to decide whether a fetch is needed.
     */
    public DiaryOverviewListAdapter diaryListAdapter;
    /**
     * Only read here, in getFilterPref, for the stored filter JSON. insertFilterSettings builds a
     * separate DiaryDataHelper of its own for the write.
     */
    private DiaryDataHelper diaryDataHelper;
    /**
     * Like the other helpers below, it is created once per full reset in initVariables. It is
     * queried from the GetData worker thread, both for a category's list of days and for one day's
     * rows.
     */
    private BlutDruckDataHelper bloodPressureHelper;
    private PulseDataHelper pulseOximeterHelper;
    private GlucoseDataHelper glucoseHelper;
    private MedicationDataHelper medicationHelper;
    private GewichtDataHelper geWitchHelper;
    private UserCommentDataHelper commentDataHelper;
    private ActivitySensorDataHelper asHelper;
    private SleepDataHelper sleepHelper;
    /**
     * The helper's COL_PulseMeasurementID constant also names the column used to look up
     * medications linked to a pulse-area row.
     */
    private PulseAreaDataHelper pulseAreaDataHelper;
    private ECGDataHelper ecgDataHelper;
    private TemperatureDataHelper temperatureDataHelper;
    private WaterDataHelper waterDataHelper;
    /**
     * Built in initViews on the activity's shared button area each time the view is created. This
     * fragment only keeps the reference.
     */
    private FloatingActionButtonLayout floatingActionButtonLayout;
    //Filter setting data
    private Filters filters;
    //More data loading
    public int startIndex;
    /**
     * Last index into finalDateList, inclusive, of the window loaded most recently; -1 until a
     * load sets it. Every branch of setDateWiseData keeps the span from startIndex to endIndex at
     * most CONSTANT_ITEMS + 1 days wide.
     */
    public int endIndex;
    /**
     * Scratch list for one day's rows. reloadDataList creates a fresh one, and
     * prepareMeasurementData clears, fills and sorts it before copying it into allData or
     * allDataTempTop.
     */
    private ArrayList<Object> diaryData;
    /**
     * The adapter's rows in display order: for each loaded day, a date String taken from
     * finalDateList followed by that day's model objects. The headers are equal Strings to the
     * finalDateList entries, so contains and indexOf with a day's text find that day's header
     * position.
     */
    private ArrayList<Object> allData;
    /**
     * Holding list that prepareMeasurementData fills when called with isUp true.
     * setDiaryDataAdapter then inserts whatever it holds at the front of allData.
     */
    private ArrayList<Object> allDataTempTop;
    /**
     * The load task started last. loadData and onDestroyView pass it to destroyAsync before it is
     * replaced or the view goes away.
     */
    private GetData getData;
    /**
     * Static, so code holding no reference to this fragment can request a reload. loadData
     * refetches while it is true and then clears it, and initVariables clears it on each full
     * reset.
     */
    public static boolean requireToRefreshList = false;
    /**
     * Every distinct day that has data in an enabled category, as text parsed with
     * DATE_FORMAT_YYYYMMDD. After ArrangeDates it is sorted newest first, so index 0 is the latest
     * day and the last index the oldest. onClick reads that last entry to set the calendar's
     * earliest year.
     */
    public ArrayList<String> finalDateList = null;
    /**
     * Only the year of each is used. calDOB, when Constants.DOB is set, can lower the calendar's
     * first year, and calToday gives the calendar's last year.
     */
    private Calendar calDOB, calToday;
    private Gson gson;
    /**
     * Day picked in the calendar, formatted with DATE_FORMAT_YYYYMMDD. It must equal a
     * finalDateList entry exactly for a jump to happen. MyDatePickerController sets it, and
     * setCalendarSelectedList consumes it and clears it.
     */
    private String dateSelectedValueFromCalendarOption;
    /**
     * isScrollingTop, isScrollingBottom and isScrollingCalander are mode codes compared against
     * setDateWiseData's first argument. initVariables gives them the distinct values 100, 200 and
     * 300. Any other value, such as the 0 passed by ArrangeDates, means a first load starting at
     * the newest day.
     */
    public int isScrollingBottom;
    public int isScrollingTop;
    public int isScrollingCalander;
    /**
     * Set true when a calendar jump also loads the days above the picked day, and set false again
     * in showData. No other reader appears in this file.
     */
    private boolean hasMoreTopData = false;
    /**
     * Offset from the first to the last index of a window, which runs from startIndex to endIndex
     * inclusive. The value 4 set in initVariables therefore loads up to five days per window.
     */
    public int CONSTANT_ITEMS;
    /**
     * Days currently present in allData, newest first. setDateWiseData looks up its last entry to
     * continue downward and its first entry to continue upward.
     */
    public List<String> boundedDates;
    public ArrayList measurementDatesForCalenderList = new ArrayList<>();
    /**
     * The days of the window being loaded at the moment. Each setDiaryDataAdapter call rebuilds it
     * from startIndex to endIndex.
     */
    public List<String> sectionListActualUse;

    /**
     * Creates the diary screen, storing the host activity and setting requireToLoadData. That flag
     * makes the first initVariables build all state and the first loadData start a fetch.
     */
    public static DiaryOverviewFragment getInstance(DashboardActivity activity) {
        DiaryOverviewFragment frg = new DiaryOverviewFragment();
        frg.activity = activity;
        frg.requireToLoadData = true;
        return frg;
    }

    /**
     * Inflates the layout without attaching it to the container, leaving that to the fragment
     * manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diary_overview, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        Constants.isDairyClicked = false;

        // Full reset only on a first load or when state is missing. When the fragment object
        // survives and only its view is rebuilt, the helpers, lists and adapter are kept, so the
        // loaded days reappear and loadData can skip the fetch.
        if (requireToLoadData || diaryDataHelper == null || allData == null) {
            //Handle resume of fragment and data load
            requireToRefreshList = false;
            //Scroll type and Scroll value
            isScrollingTop = 100;
            isScrollingBottom = 200;
            isScrollingCalander = 300;
            // Together with the mode codes above, this value is set on each full reset rather than
            // at declaration, so these fields hold 0 until initVariables has run.
            CONSTANT_ITEMS = 4;
            diaryDataHelper = new DiaryDataHelper(activity);
            bloodPressureHelper = new BlutDruckDataHelper(activity);
            pulseOximeterHelper = new PulseDataHelper(activity);
            glucoseHelper = new GlucoseDataHelper(activity);
            medicationHelper = new MedicationDataHelper(activity);
            geWitchHelper = new GewichtDataHelper(activity);
            commentDataHelper = new UserCommentDataHelper(activity);
            asHelper = new ActivitySensorDataHelper(activity);
            sleepHelper = new SleepDataHelper(activity);
            pulseAreaDataHelper = new PulseAreaDataHelper(activity);
            ecgDataHelper = new ECGDataHelper(activity);
            temperatureDataHelper = new TemperatureDataHelper(activity);
            waterDataHelper = new WaterDataHelper(activity);
            // New list objects replace any from an earlier reset. The adapter built below is bound
            // to this allData, which loadData later compares by identity with
            // diaryListAdapter.data.
            diaryData = new ArrayList<>();
            allData = new ArrayList<>();
            allDataTempTop = new ArrayList<>();
            finalDateList = new ArrayList<>();
            sectionListActualUse = new ArrayList<>();
            boundedDates = new ArrayList<>();
            startIndex = 0;
            gson = new Gson();
            // The calendar's last year comes from this value, which is fixed when the reset runs
            // and not refreshed afterwards.
            calToday = App.getCalendar();
            calDOB = null;
            // DOB is read with the full timestamp format DATE_FORMAT_YYYYMMDDTHHMMSSSSS. A parse
            // failure is logged and does not stop the rest of the reset.
            if (!TextUtils.isEmpty(Constants.DOB)) {
                try {
                    calDOB = App.getCalendar();
                    calDOB.setTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(Constants.DOB));
                } catch (Exception e) {
                    App.error(TAG, "initVariables", e);
                }
            }
            allData.clear();
            // The adapter receives allData itself, so later changes to allData appear after a
            // notifyDataSetChanged. GetData swaps in an empty list while it rebuilds.
            diaryListAdapter = new DiaryOverviewListAdapter(activity, DiaryOverviewFragment.this, allData);
            // -1 marks that no window has been loaded yet. setDateWiseData assigns real values.
            endIndex = -1;
        }
    }

    /**
     * Finds the three views and makes the activity's floating button area visible; onDestroyView
     * hides that area again.
     */
    @Override
    public void initViews(View v) {
        tvDiaryOverviewCalender = v.findViewById(R.id.tvDiaryOverviewCalender);
        tvDiaryOverviewFilter = v.findViewById(R.id.tvDiaryOverviewFilter);
        rvDiaryOverviewMeasurement = v.findViewById(R.id.rvDiaryOverviewMeasurement);
        activity.findViewById(R.id.fbLayout).setVisibility(View.VISIBLE);
        // Created on every initViews run, with TAG naming this screen and the activity's
        // rvMainActivity view passed in.
        floatingActionButtonLayout = new FloatingActionButtonLayout(activity, null, TAG, null, activity.findViewById(R.id.rvMainActivity));
    }

    /**
     * Runs once initViews has found the RecyclerView. It attaches the adapter built in
     * initVariables, which may still hold rows from an earlier view, so a rebuilt view can show
     * them without a new fetch.
     */
    @Override
    public void postInitViews() {
        //Recycler
        rvDiaryOverviewMeasurement.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rvDiaryOverviewMeasurement.setAdapter(diaryListAdapter);
        rvDiaryOverviewMeasurement.addItemDecoration(new RecyclerViewItemDecorationLastItem(DiaryOverviewFragment.this));
    }

    /**
     * Both labels share this fragment as their listener; onClick routes them by view id.
     */
    @Override
    public void addListeners() {
        tvDiaryOverviewFilter.setOnClickListener(this);
        tvDiaryOverviewCalender.setOnClickListener(this);
    }

    /**
     * Starts a new fetch on a first load, after requireToRefreshList is set, when nothing is
     * loaded, or when the adapter is not showing allData. Because an empty allData also counts, a
     * diary with no data is queried again on every call.
     */
    @Override
    public void loadData() {
        // SERIAL_EXECUTOR runs tasks one after another, so the earlier GetData, handed to
        // destroyAsync before the field is replaced, is done before the new one fills the same
        // lists. An adapter not holding allData means the last fetch never delivered its rows.
        if (requireToLoadData || requireToRefreshList || allData.size() == 0
                || diaryListAdapter.data != allData) {
            destroyAsync(getData);
            getData = new GetData();
            // The Boolean argument is not read by doInBackground.
            getData.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, false);
            //reset flag
            requireToRefreshList = false;
        }
    }

    /**
     * Dismisses the wait dialog, hands the task to destroyAsync and hides the shared button area
     * shown in initViews, all before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
        destroyAsync(getData);
        activity.findViewById(R.id.fbLayout).setVisibility(View.GONE);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after getInstance only clears requireToLoadData. Later resumes apply
        // any day picked in the calendar through setCalendarSelectedList.
        if (!requireToLoadData) {
            setCalendarSelectedList();
        } else {
            requireToLoadData = false;
        }
    }

    /**
     * Moves the list to the day picked in the calendar. If the day's header is already in allData,
     * the list scrolls to it. If the day is in finalDateList but not loaded, allData is rebuilt
     * around it. A day in neither list leaves the list scrolled to the top, and an empty allData
     * skips scrolling entirely.
     */
    private void setCalendarSelectedList() {
        if(!TextUtils.isEmpty(dateSelectedValueFromCalendarOption)) {
            if (allData != null && allData.size() > 0) {
                if (!TextUtils.isEmpty(dateSelectedValueFromCalendarOption) && !allData.contains(dateSelectedValueFromCalendarOption) && finalDateList.contains(dateSelectedValueFromCalendarOption)) {
                    // Passing true as flag makes setDateWiseData report false, but the result is
                    // unused here. showData must follow, because calendar mode changes allData
                    // without notifying the adapter.
                    setDateWiseData(isScrollingCalander, dateSelectedValueFromCalendarOption,true);
                    // The picked day's header is found by indexOf. The day was loaded first and
                    // the days above it were then inserted at the front, so its index equals the
                    // number of rows those days added.
                    showData(allData.indexOf(dateSelectedValueFromCalendarOption));
                } else {
                    // A day already loaded is only scrolled to, without rebuilding allData or
                    // calling showData.
                    rvDiaryOverviewMeasurement.scrollToPosition((!TextUtils.isEmpty(dateSelectedValueFromCalendarOption) && allData.contains(dateSelectedValueFromCalendarOption)) ? allData.indexOf(dateSelectedValueFromCalendarOption) : 0);
                }
            }
        }
        // Cleared on every path, including when nothing was loaded, so a picked day is applied at
        // most once.
        dateSelectedValueFromCalendarOption = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDiaryOverviewCalender:
                // The calendar's first year is the smaller of the DOB year (or
                // Default.DIARY_CALENDAR_MIN_YEAR when there is no DOB) and the year of the oldest
                // diary day. For example, a DOB year Y with an oldest entry two years earlier
                // gives Y - 2.
                int minYear = Default.DIARY_CALENDAR_MIN_YEAR;
                if (calDOB != null) {
                    minYear = calDOB.get(Calendar.YEAR);
                }
                if (finalDateList != null && finalDateList.size() > 0) {
                    try {
                        // The last entry is the oldest day, because ArrangeDates sorted the list
                        // newest first. A parse failure is logged and keeps the minimum found so
                        // far.
                        Date dt = Constants.DATE_FORMAT_YYYYMMDD.parse(finalDateList.get(finalDateList.size() - 1));
                        Calendar cal = App.getCalendar();
                        cal.setTime(dt);
                        minYear = minYear < cal.get(Calendar.YEAR) ? minYear : cal.get(Calendar.YEAR);
                    } catch (ParseException e) {
                        App.error(TAG, "onClick", e);
                    }
                }
                // The calendar receives finalDateList itself, a new picker callback, and the year
                // range ending at calToday's year. The picked day comes back through
                // MyDatePickerController.
                activity.pushFrg(DiaryCalendarFragment.getInstance(finalDateList, new MyDatePickerController(), minYear, calToday.get(Calendar.YEAR)), null, true);
                break;
            case R.id.tvDiaryOverviewFilter:
                // Opens the filter screen. The choices made there are read from storage again by
                // getFilterPref when GetData next runs.
                activity.pushFrg(DiaryFilterFragment.getInstance(), null, true);
                break;
        }
    }

    /**
     * Calendar callback. It stores the picked day as DATE_FORMAT_YYYYMMDD text and pops the
     * calendar screen; the list itself is moved later, in setCalendarSelectedList.
     */
    private class MyDatePickerController implements DatePickerController {
        @Override
        public void onDayOfMonthSelected(int year, int month, int day) {
            Calendar cal = App.getCalendar(year, month, day);
            dateSelectedValueFromCalendarOption = Constants.DATE_FORMAT_YYYYMMDD.format(cal.getTime());
            activity.onBackPressed();
        }
    }

    /**
     * Background load in three steps. onPreExecute, on the main thread, detaches the adapter from
     * allData and shows the wait dialog. doInBackground rebuilds finalDateList and the first
     * window of allData. onPostExecute hides the dialog and rebinds the adapter. The returned list
     * is not used: showData reads the field.
     */
    private class GetData extends AsyncTask<Boolean, Void, ArrayList> {
        @Override
        protected void onPreExecute() {
            // The adapter is given an empty list of its own and told before the worker refills the
            // shared lists, so the RecyclerView holds no positions for rows that are being
            // changed. showData in onPostExecute hands allData back to it.
            diaryListAdapter.data = new ArrayList<>();
            try {
                diaryListAdapter.notifyDataSetChanged();
                // The dialog object is created once and reused for later loads. It cannot be
                // cancelled by the user, so it stays until onPostExecute or onDestroyView
                // dismisses it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                // A failure while refreshing the adapter or showing the dialog is logged, and the
                // load still goes on to doInBackground.
                App.error(e);
            }
        }

        /**
         * Runs on a worker thread and touches only the data helpers and the fragment's lists,
         * never a view.
         */
        @Override
        protected ArrayList doInBackground(Boolean... voids) {
            // Emptied on the worker, after any earlier task on the serial executor is done.
            allData.clear();
            // Emptied along with allData, so days from an earlier load under different filters do
            // not remain.
            finalDateList.clear();
            boundedDates.clear();
            // Must run before the dates are gathered, because prepareMeasurementData, reached
            // through ArrangeDates, reads this field.
            filters = getFilterPref();
            // Each enabled category adds its distinct days to finalDateList. The order of these
            // calls does not affect the final order of parseable days, because ArrangeDates sorts
            // the combined list.
            if (filters.isPulseOxi()) {
                pulseOxiGetDates();
            }
            if (filters.isBloodPressure()) {
                BloodPressureGetDates();
            }
            // Glucose days come from one of two queries: the hBA1c variant when glucose is off but
            // hBA1c is on, and the plain one when glucose is on. The two conditions cannot both
            // hold, so at most one of them runs.
            if (!filters.isGlucose() && filters.ishBA1c()) {
                GlucoseWithBA1cGetDates();
            }
            if (filters.isGlucose()) {
                GlucoseGetDates();
            }
            if (filters.isMedication()) {
                medicationGetDates();
            }
            if (filters.isScale()) {
                weightGetDates();
            }
            if (filters.isComment()) {
                commentGetDates();
            }
            if (filters.isPulseArea()) {
                pulseGetDates();
            }
            if (filters.isEcg()) {
                ecgGetDates();
            }
            if (filters.isSleep()) {
                sleepGetDates();
            }
            if (filters.isActivity()) {
                activityGetDates();
            }
            if (filters.isTemperature()) {
                temperatureGetDates();
            }
            if (filters.isWater()) {
                waterGetDates();
            }
            // Sorts the days and loads the first window of up to five of them into allData, still
            // on the worker thread.
            ArrangeDates();
            return allData;
        }

        /**
         * Back on the main thread, the dialog is hidden and showData binds allData to the adapter
         * and scrolls to the first row.
         */
        @Override
        protected void onPostExecute(ArrayList arrayList) {
            if (progressDialog != null && progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            showData();
        }
    }

    /**
     * Sorts finalDateList newest first, then calls setDateWiseData with mode 0, which matches none
     * of the scroll codes, so the first window starts at index 0. With 3 days the window is 0 to
     * 2; with 12 days it is 0 to 4.
     */
    private void ArrangeDates() {
        Collections.sort(finalDateList, new StringDateComparator());
        setDateWiseData(0, null,false);
    }

    /**
     * Adds the days that have user comments. Each entry is cut at its first space, so an entry
     * made of a day part, a space and a time part keeps only the day part; null entries are
     * skipped. Duplicates are removed in two stages: first within this category, then against days
     * other categories already added.
     */
    private void commentGetDates() {
        ArrayList<String> allGroupData = commentDataHelper.getCommentDatesForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        // singleSourceList keeps the first occurrence of each day, in the order the helper
        // returned them.
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        // Only days not yet in finalDateList are appended, so a day that has both comments and
        // other data is listed once.
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * ECG days, cut at the first space and de-duplicated the same way as the comment days.
     */
    private void ecgGetDates() {
        ArrayList<String> allGroupData = ecgDataHelper.getECGDatesForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Pulse-area days, with the same cutting, null skipping and two-stage de-duplication as
     * commentGetDates.
     */
    private void pulseGetDates() {
        ArrayList<String> allGroupData = pulseAreaDataHelper.getPulseAreaDatesForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Plain glucose days, handled like the comment days. doInBackground calls this only when the
     * glucose filter is on.
     */
    private void GlucoseGetDates() {
        ArrayList<String> allGroupData = glucoseHelper.getGlucoseDatesForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Days from the hBA1c glucose query, handled like the comment days. doInBackground calls this
     * only when glucose is off and hBA1c is on.
     */
    private void GlucoseWithBA1cGetDates() {
        ArrayList<String> allGroupData = glucoseHelper.getGlucoseDateswithhBA1cForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Blood-pressure days are taken as the helper returns them, without cutting at a space. A null
     * list adds nothing. Entries must already be plain DATE_FORMAT_YYYYMMDD text, both for the
     * sort and for reloadDataList to parse them.
     */
    private void BloodPressureGetDates() {
        ArrayList<String> temp = bloodPressureHelper.getBpDatesForDiary(Constants.USER_ID);
        if (temp != null) {
            for (int i = 0; i < temp.size(); i++) {
                if (!finalDateList.contains(temp.get(i))) {
                    finalDateList.add(temp.get(i));
                }
            }
        }
    }

    /**
     * Pulse-oximeter days, with the same cutting and de-duplication as commentGetDates.
     */
    private void pulseOxiGetDates() {
        ArrayList<String> allGroupData = pulseOximeterHelper.getPulseOxiDatesForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Days with recorded medication intakes, cut at the first space and de-duplicated like the
     * comment days.
     */
    private void medicationGetDates() {
        ArrayList<String> allGroupData = medicationHelper.getMedicationTakenForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Sleep days, handled like the comment days.
     */
    private void sleepGetDates() {
        ArrayList<String> allGroupData = sleepHelper.getSleepDatesForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Activity-sensor days, handled like the comment days.
     */
    private void activityGetDates() {
        ArrayList<String> allGroupData = asHelper.getActivitySensorDatesForDiary(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Water days, from the helper's getWaterDates query, handled like the comment days.
     */
    private void waterGetDates() {
        ArrayList<String> allGroupData = waterDataHelper.getWaterDates(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Weight days are taken without cutting at a space, and null entries are skipped. As with
     * blood pressure, each entry must already be plain day text for sorting and loading to work.
     */
    private void weightGetDates() {
        ArrayList<String> temp = geWitchHelper.getScaleDatesForDiary(Constants.USER_ID);
        if (temp != null) {
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i) != null) {
                    if (!finalDateList.contains(temp.get(i))) {
                        finalDateList.add(temp.get(i));
                    }
                }
            }
        }
    }

    /**
     * Temperature days, from getTemperatureDates, handled like the comment days.
     */
    private void temperatureGetDates() {
        ArrayList<String> allGroupData = temperatureDataHelper.getTemperatureDates(Constants.USER_ID);
        ArrayList singleSourceList = new ArrayList();
        int i;
        for (i = 0; i < allGroupData.size(); i++) {
            String temp = allGroupData.get(i);
            if (temp != null) {
                if (temp.contains(" ")) {
                    String[] result = temp.split(" ");
                    if (result.length > 0) {
                        temp = result[0];
                    }
                }
                if (!singleSourceList.contains(temp)) {
                    singleSourceList.add(temp);
                }
            }
        }
        for (i = 0; i < singleSourceList.size(); i++) {
            if (!finalDateList.contains(singleSourceList.get(i))) {
                finalDateList.add((String) singleSourceList.get(i));
            }
        }
    }

    /**
     * Chooses the next window of days from finalDateList by mode and loads it through
     * setDiaryDataAdapter. Bottom continues after the last loaded day, top ends just before the
     * first loaded day, calendar restarts at the given day, and any other mode starts at the
     * newest day. Returns whether allData holds rows afterwards, or false when flag is true,
     * finalDateList is empty, no further window exists, or an exception was caught and logged.
     */
    public boolean setDateWiseData(int scrollingUpDown, String date,boolean flag) {
        boolean isHaveData = false;
        try {
            if (finalDateList.size() > 0) {
                // Bottom example with 12 days, the last loaded one at index 4: startIndex becomes
                // 5 and endIndex 9. The next call gives 10 and 14, lowered to 11. After that
                // newStart + 1 equals 12, nothing is loaded and false is returned. An empty
                // boundedDates makes get throw, which the catch below logs.
                if (scrollingUpDown == isScrollingBottom) {
                    String lastListElement = boundedDates.get(boundedDates.size() - 1);
                    int newStart = finalDateList.indexOf(lastListElement);
                    if ((newStart + 1) < finalDateList.size()) {
                        startIndex = newStart + 1;
                        endIndex = startIndex + CONSTANT_ITEMS;
                        if (endIndex >= finalDateList.size()) {
                            endIndex = finalDateList.size() - 1;
                        }
                        isHaveData = setDiaryDataAdapter(false, isScrollingBottom,flag);
                    }
                } else if (scrollingUpDown == isScrollingTop) {
                    // Top example: if the first loaded day is at index 6, endIndex becomes 5 and
                    // startIndex 1. At index 2, startIndex -2 is raised to 0, so only days 0 and 1
                    // are added. At index 0, or if indexOf gives -1, there is nothing above and
                    // nothing is loaded.
                    String firstListElement = boundedDates.get(0);
                    int newEnd = finalDateList.indexOf(firstListElement);
                    if (newEnd > 0) {
                        endIndex = newEnd - 1;
                        startIndex = endIndex - CONSTANT_ITEMS;
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        isHaveData = setDiaryDataAdapter(true, isScrollingTop,flag);
                    }
                } else if (scrollingUpDown == isScrollingCalander) {
                    // Calendar mode discards the loaded rows and restarts at the given day. A day
                    // at index 6 of 12 gives a window of 6 to 10, and setDiaryDataAdapter then
                    // also loads 1 to 5 above it. A day not in finalDateList changes nothing and
                    // returns false.
                    if (finalDateList.contains(date)) {
                        allData.clear();
                        boundedDates.clear();
                        startIndex = finalDateList.indexOf(date);
                        if ((startIndex + CONSTANT_ITEMS) < finalDateList.size()) {
                            endIndex = startIndex + CONSTANT_ITEMS;
                        } else {
                            endIndex = finalDateList.size() - 1;
                        }
                        Constants.categoryDate = null;
                        isHaveData = setDiaryDataAdapter(false, isScrollingCalander,flag);
                    }
                } else {
                    // First window from the newest day. With 3 days endIndex becomes 2; with 12
                    // days it is 4, and the else branch sets the same value, 0 + CONSTANT_ITEMS.
                    startIndex = 0;
                    endIndex = CONSTANT_ITEMS;
                    if (endIndex >= finalDateList.size()) {
                        endIndex = finalDateList.size() - 1;
                    } else {
                        endIndex = startIndex + CONSTANT_ITEMS;
                    }
                    isHaveData = setDiaryDataAdapter(false, 0,flag);
                }
            }
        } catch (Exception e) {
            App.error(TAG + " setDateWiseData - error:" + Log.getStackTraceString(e));
        }
        return isHaveData;
    }

    /**
     * Returns the current user's filter settings, parsed from the JSON in the first row the helper
     * returns. When the helper returns null, a default Filters with hBA1c off is stored, and an
     * equal object rebuilt from the same JSON is returned. The other flags of that default are
     * whatever a new Filters holds.
     */
    public Filters getFilterPref() {
        Filters filters;
        ArrayList list = diaryDataHelper.getFilterSettingsData(Constants.USER_ID);
        filters = new Filters();
        filters.sethBA1c(false);
        if (list != null) {
            filters = gson.fromJson(((DiaryFilterSettingsClass) list.get(0)).getDiaryFilterSetting(), Filters.class);
        } else {
            insertFilterSettings(gson.toJson(filters));
            // Serialising and parsing again returns the values just written, as a separate object
            // from the one that was serialised.
            filters = gson.fromJson(gson.toJson(filters), Filters.class);
        }
        return filters;
    }

    /**
     * Writes one filter-settings row for the current user. CreatedDate uses
     * DATE_FORMAT_YYYYMMDD_HHMMSS and GlobalTime uses DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC, both for
     * the current moment, and the update fields start empty.
     */
    public void insertFilterSettings(String dairyFilterSettingClass) {
        DiaryDataHelper diaryDataHelper = new DiaryDataHelper(activity);
        ContentValues contentValues = new ContentValues();
        String createDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date());
        String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date());
        int savedRecs = 0;
        // savedRecs is 0 on every call, so the record-number part taken from
        // Utilities.getRecordNumber gets the same input each time.
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DIF" + Utilities.getRecordNumber(savedRecs);
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("CreatedDate", createDate);
        contentValues.put("GlobalTime", globalTime);
        contentValues.put("DiaryFilterSetting", dairyFilterSettingClass);
        contentValues.put("Source", source);
        contentValues.put("UpdatedDate", "");
        contentValues.put("Source", source);
        contentValues.put("UpdatedSource", "");
        diaryDataHelper.insertDairyFilterSettings(contentValues);
    }

    /**
     * Loads the days from startIndex to endIndex. Going down (isUp false), each day is appended to
     * boundedDates and its header and rows to allData in order. Going up, the days go in front of
     * boundedDates and are then loaded one by one into the front of allData, keeping the
     * newest-first order. Calendar mode also loads the window above. Returns whether allData has
     * rows, and always false when flag is true.
     */
    public boolean setDiaryDataAdapter(boolean isUp, int scrollType, boolean flag) {
        boolean hasData = false;
        try {
            if (isUp) {
                sectionListActualUse.clear();
                for (int i = startIndex; i <= endIndex; i++) {
                    sectionListActualUse.add(finalDateList.get(i));
                }
                // addAll at index 0 keeps the window's own order, so boundedDates stays newest
                // first with the new days ahead of the old first day.
                boundedDates.addAll(0, sectionListActualUse);
                allDataTempTop.clear();
                // Walking backwards matters: the day nearest the existing rows is inserted at the
                // front first, and each newer day then goes in front of it. For a day not yet in
                // allData the arguments become isUp false and isFirstIndex true, so
                // prepareMeasurementData inserts its header and rows directly at the front of
                // allData.
                for (int i = sectionListActualUse.size() - 1; i >= 0; i--) {
                    reloadDataList(sectionListActualUse.get(i), allData.contains(sectionListActualUse.get(i)),
                            !allData.contains(sectionListActualUse.get(i)));
                }
                // prepareMeasurementData clears allDataTempTop at the start of every call and
                // fills it only when isUp is true. What is added here is therefore the content
                // from the final loop pass, and nothing when that day was not yet in allData.
                allData.addAll(0, allDataTempTop);
            } else {
                sectionListActualUse.clear();
                for (int i = startIndex; i <= endIndex; i++) {
                    sectionListActualUse.add(finalDateList.get(i));
                    boundedDates.add(finalDateList.get(i));
                }
                // Each day of the window is loaded in newest-first order with both flags false, so
                // its header and rows are appended to the end of allData.
                if (!sectionListActualUse.isEmpty()) {
                    for (int i = 0; i < sectionListActualUse.size(); i++) {
                        reloadDataList(sectionListActualUse.get(i), false, false);
                    }
                }
            }
            // hasData reflects all of allData, not only this window, so it is true whenever any
            // day is loaded.
            hasData = allData.size() > 0;
            // After a calendar jump the window above the picked day is loaded as well. The result
            // of that setDateWiseData call is ignored, and it leaves startIndex and endIndex set
            // to the upper window.
            if (scrollType == isScrollingCalander) {
                hasMoreTopData = true;
                //Load the dates above the selected calendar date as well
                setDateWiseData(isScrollingTop, null, flag);
            }
        } catch (Exception e) {
            App.error(TAG + " setDiaryDataAdapter - error:" + Log.getStackTraceString(e));
        }
        // flag lets a caller suppress the positive result; setCalendarSelectedList passes true.
        return hasData && !flag;
    }

    /**
     * Orders one day's mixed rows newest first. Each branch parses obj2's time and compares it
     * with obj1's, all through DATE_FORMAT_YYYYMMDD_HHMMSS, so every getter used here must return
     * text in that format. A pair of types with no branch, or a time that fails to parse, compares
     * as 0.
     */
    private class StringDateComparator2 implements Comparator<Object> {

        /**
         * Refers to the same SimpleDateFormat object as Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;
         * assigning it here creates no new formatter.
         */
        SimpleDateFormat dateFormat = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;


        /**
         * Among the twelve model types named in the branches, every ordered pair has a branch,
         * including a type paired with itself. For these types a 0 result therefore means equal
         * times or a parse failure. Swapping the arguments swaps whose time is parsed first, which
         * reverses the sign when the times differ.
         */
        @Override
        public int compare(Object obj1, Object obj2) {
            // Example: a POMeasurement as obj2 with a later time than a BPMeasurement as obj1
            // gives a positive value, so the blood-pressure row is placed after the oximeter row.
            if (obj2 instanceof POMeasurement && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(((POMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    // A time that fails to parse is logged here, and the call falls through to the
                    // return 0 at the end.
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(((POMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(((POMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(((POMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(((POMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((UserComments) obj1).getTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((POMeasurement) obj2).getStartTime()))).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(((POMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(((POMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else  if (obj2 instanceof POMeasurement && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf((((POMeasurement) obj2).getStartTime()))).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else  if (obj2 instanceof POMeasurement && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((POMeasurement) obj2).getStartTime()))).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(((BPMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(((BPMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(((BPMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(((BPMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(((BPMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((UserComments) obj1).getTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((BPMeasurement) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(((BPMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(((BPMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf((((BPMeasurement) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((BPMeasurement) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(((ScaleMeasurements) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(((ScaleMeasurements) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(((ScaleMeasurements) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(((ScaleMeasurements) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(((ScaleMeasurements) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((UserComments) obj1).getTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((ScaleMeasurements) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(((ScaleMeasurements) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(((ScaleMeasurements) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf((((ScaleMeasurements) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((ScaleMeasurements) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(((BGMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(((BGMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(((BGMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(((BGMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof BGMeasurement) {
                // The BGMeasurement pair with itself sits inside the BGMeasurement run of
                // branches, as most same-type pairs do within their own run.
                try {
                    return dateFormat.parse(((BGMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(((BGMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((UserComments) obj1).getTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((BGMeasurement) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((BGMeasurement) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((ECGMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(((BGMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf((((BGMeasurement) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((BGMeasurement) obj2).getMeasurementTime()))).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof ScaleMeasurements) {
                // The same-type branches for ScaleMeasurements, BPMeasurement and POMeasurement
                // are grouped here rather than inside their own runs of branches.
                try {
                    return dateFormat.parse(((ScaleMeasurements) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(((BPMeasurement) obj2).getMeasurementTime()).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(((POMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof MedicationTaken && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(((MedicationTaken) obj2).getMedicationTime()).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof MedicationTaken && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(((MedicationTaken) obj2).getMedicationTime()).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof MedicationTaken && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(((MedicationTaken) obj2).getMedicationTime()).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof MedicationTaken && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(((MedicationTaken) obj2).getMedicationTime()).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof MedicationTaken && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(((MedicationTaken) obj2).getMedicationTime()).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof MedicationTaken && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(((MedicationTaken) obj2).getMedicationTime()).compareTo(dateFormat.parse(((UserComments) obj1).getTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }else if (obj2 instanceof MedicationTaken && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((MedicationTaken) obj2).getMedicationTime()))).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof MedicationTaken && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(((MedicationTaken) obj2).getMedicationTime()).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof MedicationTaken && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(((MedicationTaken) obj2).getMedicationTime()).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof MedicationTaken && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf((((MedicationTaken) obj2).getMedicationTime()))).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof MedicationTaken && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((MedicationTaken) obj2).getMedicationTime()))).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(((UserComments) obj2).getTime()).compareTo(dateFormat.parse(((UserComments) obj1).getTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(((UserComments) obj2).getTime()).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(((UserComments) obj2).getTime()).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(((UserComments) obj2).getTime()).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(((UserComments) obj2).getTime()).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(((UserComments) obj2).getTime()).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((UserComments) obj2).getTime()))).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof UserComments && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(((UserComments) obj2).getTime()).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }
            else if (obj2 instanceof UserComments && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(((UserComments) obj2).getTime()).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf((((UserComments) obj2).getTime()))).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else  if (obj2 instanceof UserComments && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((UserComments) obj2).getTime()))).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(((PulseMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(((PulseMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(((PulseMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(((PulseMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof PulseMeasurement && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(((PulseMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(((PulseMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(((PulseMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(((PulseMeasurement) obj2).getStartTime()).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof PulseMeasurement && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf((((PulseMeasurement) obj2).getStartTime()))).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(String.valueOf((((PulseMeasurement) obj2).getStartTime()))).compareTo(dateFormat.parse(String.valueOf(((UserComments) obj1).getTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else  if (obj2 instanceof PulseMeasurement && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf((((PulseMeasurement) obj2).getStartTime()))).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(String.valueOf(((UserComments) obj1).getTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof SleepMeasurement && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((UserComments) obj1).getTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((UserComments) obj1).getTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ECGMeasurement && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ECGMeasurement && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((BPMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else  if (obj2 instanceof ECGMeasurement && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((ScaleMeasurements) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }  else if (obj2 instanceof ECGMeasurement && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((POMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }else if (obj2 instanceof ECGMeasurement && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((BGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }else if (obj2 instanceof ECGMeasurement && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((ECGMeasurement) obj1).getMeasurementTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }else if (obj2 instanceof ECGMeasurement && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((MedicationTaken) obj1).getMedicationTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }else if (obj2 instanceof ECGMeasurement && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(((PulseMeasurement) obj1).getStartTime()));
                } catch (ParseException e) {
                    App.error(e);
                }
            }else if (obj2 instanceof ECGMeasurement && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((UserComments) obj1).getTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else  if (obj2 instanceof ECGMeasurement && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ECGMeasurement && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof POMeasurement && obj1 instanceof WaterMeasurement) {
                // From here on, WaterMeasurement rows are timed by getMeasurementDate. This run
                // pairs each other type as obj2 with a water row as obj1, and the run after the
                // water-with-water branch covers the reverse order.
                try {
                    return dateFormat.parse(String.valueOf(((POMeasurement) obj2).getStartTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BPMeasurement && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((BPMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ScaleMeasurements && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ScaleMeasurements) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof BGMeasurement && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((BGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof MedicationTaken && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((MedicationTaken) obj2).getMedicationTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof UserComments && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((UserComments) obj2).getTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof PulseMeasurement && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((PulseMeasurement) obj2).getStartTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof SleepMeasurement && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((SleepMeasurement) obj2).getDate())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ASMeasurements && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ASMeasurements) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof TempMeasurement && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((TempMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof ECGMeasurement && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((ECGMeasurement) obj2).getMeasurementTime())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof WaterMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((WaterMeasurement) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof POMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((POMeasurement) obj1).getStartTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof BPMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((BPMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof ScaleMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((ScaleMeasurements) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof BGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((BGMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof MedicationTaken) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((MedicationTaken) obj1).getMedicationTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof UserComments) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((UserComments) obj1).getTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof PulseMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((PulseMeasurement) obj1).getStartTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof SleepMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((SleepMeasurement) obj1).getDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof ASMeasurements) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((ASMeasurements) obj1).getMeasurementDate())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof TempMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((TempMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            } else if (obj2 instanceof WaterMeasurement && obj1 instanceof ECGMeasurement) {
                try {
                    return dateFormat.parse(String.valueOf(((WaterMeasurement) obj2).getMeasurementDate())).compareTo(dateFormat.parse(String.valueOf(((ECGMeasurement) obj1).getMeasurementTime())));
                } catch (ParseException e) {
                    App.error(e);
                }
            }

            // Reached when a time could not be parsed, or when either object is of a type outside
            // the twelve handled above. Collections.sort is stable, so rows that compare as 0 keep
            // the order they were added in.
            return 0;
        }
    }


    /**
     * Orders day strings newest first by comparing the parsed rhs with the parsed lhs. Example: an
     * earlier day as lhs and a later one as rhs gives a positive result, so lhs is placed after
     * rhs. An unparseable or null entry is logged and compares as 0.
     */
    class StringDateComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            try {
                return Constants.DATE_FORMAT_YYYYMMDD.parse(rhs).compareTo(Constants.DATE_FORMAT_YYYYMMDD.parse(lhs));
            } catch (ParseException e) {
                App.error(TAG, "StringDateComparator", e);
            } catch (NullPointerException e) {
                App.error(TAG, "StringDateComparator rhs:" + rhs + ", lhs:" + lhs, e);
            }
            return 0;
        }
    }

    /**
     * Sorts the list in place by getDateMeasurementTime. With measurementTimeInAsc true the later
     * time comes first (o2 against o1); with false the earlier time comes first. A ParseException
     * while reading a time is logged, and that pair compares as 0.
     */
    private void sortBPMeasurementByMeasurementTime(ArrayList<BPMeasurement> allbps,
                                                    final boolean measurementTimeInAsc) {
        Collections.sort(allbps, new Comparator<BPMeasurement>() {
            @Override
            public int compare(BPMeasurement o1, BPMeasurement o2) {
                int diff = 0;
                try {
                    diff = measurementTimeInAsc ? o2.getDateMeasurementTime().
                            compareTo(o1.getDateMeasurementTime()) : o1.getDateMeasurementTime().
                            compareTo(o2.getDateMeasurementTime());
                } catch (ParseException e) {
                    App.error(TAG, "sortBPMeasurementOnMeasurementTime", e);
                }
                return diff;
            }
        });
    }

    /**
     * Binds allData and scrolls to the first row; GetData uses this after a full load.
     */
    public void showData() {
        showData(0);
    }

    /**
     * Points the adapter at allData, redraws the list and drops recycled item views, so rows are
     * built fresh for the changed content. hasMoreTopData is reset here.
     */
    public void showData(int pos) {
        if (hasMoreTopData) {
            hasMoreTopData = false;
        }
        diaryListAdapter.data = allData;
        diaryListAdapter.notifyDataSetChanged();
        rvDiaryOverviewMeasurement.getRecycledViewPool().clear();
        // An out-of-range position falls back to 0. With 10 rows, -1 and 12 both scroll to the
        // top, and 7 scrolls to row 7.
        pos = pos < 0 ? 0 : pos >= diaryListAdapter.data.size() ? 0 : pos;
        rvDiaryOverviewMeasurement.scrollToPosition(pos);
    }

    /**
     * Loads one day. The day text is parsed with DATE_FORMAT_YYYYMMDD and written again with
     * DATE_FORMAT_YYYYMMDD_HHMMSS, the form every data helper is queried with. If parsing or any
     * query throws, the error is logged and nothing for that day reaches allData, not even its
     * header, although the day is already in boundedDates.
     */
    private void reloadDataList(String date, boolean isUp, boolean isFirstIndex) {
        try {
            diaryData = new ArrayList<>();
            Date dt = Constants.DATE_FORMAT_YYYYMMDD.parse(date);
            prepareMeasurementData(date, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dt), isUp, isFirstIndex);
        } catch (ParseException e) {
            App.error(TAG, "reloadDataList", e);
        } catch (Exception e) {
            App.error(TAG, "reloadDataList", e);
        }
    }

    /**
     * Collects one day's rows from each enabled category, wraps each record in its chart-model
     * type and attaches the medications linked to it through that record's id column. All rows are
     * then sorted newest first with StringDateComparator2, and the date header and rows are
     * placed. isUp picks the target list (allDataTempTop or allData), and isFirstIndex picks front
     * or end.
     */
    private void prepareMeasurementData(String date, String format, boolean isUp,
                                        boolean isFirstIndex) throws ParseException {
        diaryData.clear();
        // allDataTempTop is cleared on every call, even when this call will not fill it.
        allDataTempTop.clear();
        ArrayList data = null;
        if (filters.isBloodPressure()) {
            //Fetch measured bp data
            data = bloodPressureHelper.SelectBPMeasurementsByDate(format, Constants.USER_ID);
            ArrayList<BPMeasurement> bpMeasurements = new ArrayList<>();
            ArrayList<BPMeasurement> avgBpMeasurements = new ArrayList<>();
            HashMap<String, ArrayList<BPMeasurement>> avgBP = new HashMap<>();

            // Blood-pressure readings are split into plain readings and readings that carry an
            // average identifier; the second kind is grouped by that identifier.
            if (data != null && data.size() > 0) {

                // First pass: readings with an identifier are set aside and the identifier is
                // registered with an empty list. Repeated puts for the same identifier only
                // replace an empty list, because the lists are filled in the second pass.
                for (int i = 0; i < data.size(); i++) {
                    BPMeasurements bpMeasurememt = (BPMeasurements) data.get(i);
                    BPMeasurement bpMeasurementNew = new BPMeasurement(bpMeasurememt);
                    bpMeasurementNew.setMedications(medicationHelper.
                            getMedicationData("MeasurementID", bpMeasurementNew.getMeasurementID()));

                    if (!TextUtils.isEmpty(bpMeasurementNew.getBPAverageIdentifier())) {
                        avgBpMeasurements.add(bpMeasurementNew);
                        avgBP.put(bpMeasurementNew.getBPAverageIdentifier(),
                                new ArrayList<BPMeasurement>());
                    } else {
                        bpMeasurements.add(bpMeasurementNew);
                    }
                }
                // Second pass: each set-aside reading is added to its identifier's list.
                for (int i = 0; i < avgBpMeasurements.size(); i++) {
                    ArrayList<BPMeasurement> temp = avgBP.get(avgBpMeasurements.get(i).
                            getBPAverageIdentifier());
                    temp.add(avgBpMeasurements.get(i));
                    avgBP.put(avgBpMeasurements.get(i).getBPAverageIdentifier(), temp);
                }
                // HashMap iteration order is not fixed, so groups are appended in no set order
                // here; the sorts that follow put them in time order.
                Iterator iterator = avgBP.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    ArrayList<BPMeasurement> tempList = avgBP.get(key);

                    // A group of exactly three readings becomes one row: the group is sorted
                    // earliest first, and the earliest reading represents it, carrying all three
                    // in its average list. Groups of any other size are shown reading by reading.
                    // Example: identifiers A, A, A, B, B give one A row and two B rows.
                    if (tempList.size() == 3) {
                        sortBPMeasurementByMeasurementTime(tempList, false);
                        BPMeasurement temp = tempList.get(0);
                        temp.setBPAverageList(tempList);
                        bpMeasurements.add(temp);
                    } else {
                        for (BPMeasurement temp : tempList) {
                            bpMeasurements.add(temp);
                        }
                    }
                }
            }
            // Sorted newest first here, and sorted again together with every other category at the
            // end of this method.
            if (bpMeasurements.size() > 0) {
                //Sort on measurement time
                sortBPMeasurementByMeasurementTime(bpMeasurements, true);
                diaryData.addAll(bpMeasurements);
            }
        }
        // Mirrors doInBackground: the hBA1c glucose query runs only when glucose itself is off, so
        // glucose rows are not fetched twice for a day.
        if (!filters.isGlucose() && filters.ishBA1c()) {
            //Fetch measured glucose data
            data = glucoseHelper.SelectGlucoseMeasurementswithhbA1cByDate(format, Constants.USER_ID);
            if (data != null && data.size() > 0) {
                ArrayList<BGMeasurement> gmlist = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    GlucoseMeasurements glucoseMeasurements = (GlucoseMeasurements) data.get(i);
                    BGMeasurement glucoseMeasurementsNew = new BGMeasurement(glucoseMeasurements);
                    glucoseMeasurementsNew.setMedications(medicationHelper.
                            getMedicationData("GlucoseMeasurementId", glucoseMeasurementsNew.getGlucoseMeasurementID()));
                    gmlist.add(glucoseMeasurementsNew);
                }
                if (gmlist.size() > 0) {
                    diaryData.addAll(gmlist);
                }
            }
        }
        if (filters.isGlucose()) {
            //Fetch measured glucose data
            data = glucoseHelper.SelectGlucoseMeasurementsByDate(format, Constants.USER_ID);
            if (data != null && data.size() > 0) {
                ArrayList<BGMeasurement> gmlist = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    GlucoseMeasurements glucoseMeasurements = (GlucoseMeasurements) data.get(i);
                    BGMeasurement glucoseMeasurementsNew = new BGMeasurement(glucoseMeasurements);
                    glucoseMeasurementsNew.setMedications(medicationHelper.
                            getMedicationData("GlucoseMeasurementId", glucoseMeasurementsNew.getGlucoseMeasurementID()));
                    gmlist.add(glucoseMeasurementsNew);
                }
                if (gmlist.size() > 0) {
                    diaryData.addAll(gmlist);
                }
            }
        }
        // Each record is wrapped in the chart-model POMeasurement, so the POMeasurement branches
        // of StringDateComparator2 apply to it.
        if (filters.isPulseOxi()) {
            //Fetch measured pulse oxi data
            data = pulseOximeterHelper.SelectPOMeasurementsByDate(format, Constants.USER_ID);
            if (data != null && data.size() > 0) {
                ArrayList<POMeasurement> pulseOximeterMeasurements = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    POMeasurements poMeasurements = (POMeasurements) data.get(i);
                    POMeasurement poMeasurement = new POMeasurement(poMeasurements);
                    poMeasurement.setMedications(medicationHelper.
                            getMedicationData("POMeasurementId", poMeasurement.getPOMeasurementId()));
                    pulseOximeterMeasurements.add(poMeasurement);
                }
                if (pulseOximeterMeasurements.size() > 0) {
                    diaryData.addAll(pulseOximeterMeasurements);
                }
            }
        }
        // Weight records are wrapped in ScaleMeasurements, with linked medications found through
        // the ScaleMeasurementID column.
        if (filters.isScale()) {
            //Fetch measured scale data
            data = geWitchHelper.SelectScaleMeasurementsByDate(format, Constants.USER_ID);
            if (data != null && data.size() > 0) {
                ArrayList<ScaleMeasurements> scaleMeasurements = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    ScaleMeasurement sm = (ScaleMeasurement) data.get(i);
                    ScaleMeasurements smNew = new ScaleMeasurements(sm);
                    smNew.setMedications(medicationHelper.
                            getMedicationData("ScaleMeasurementID", smNew.getScaleMeasurementID()));
                    scaleMeasurements.add(smNew);
                }
                if (scaleMeasurements.size() > 0) {
                    diaryData.addAll(scaleMeasurements);
                }
            }
        }
        // Medication intakes are added as returned. Unlike the measurements, they are not wrapped
        // and get no linked medications.
        if (filters.isMedication()) {
            //Fetch taken medications
            ArrayList<MedicationTaken> medicationTakens=medicationHelper.getMedicationTakenbyDate(format, Constants.USER_ID);
            if (medicationTakens != null && medicationTakens.size() > 0) {
                diaryData.addAll(medicationTakens);
            }
        }
        // The detail list is copied from the source record onto the wrapper explicitly, and linked
        // medications are found through the detail id rather than a measurement id.
        if (filters.isActivity()) {
            //Fetch measured Activity sensor data
            data = asHelper.SelectAllASMeasurementDetailByDate(format, Constants.USER_ID);
            if (data != null && data.size() > 0) {
                ArrayList<ASMeasurements> asMeasurements = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    ASMeasurement asDetail = (ASMeasurement) data.get(i);
                    ASMeasurements asMeasurementNew = new ASMeasurements(asDetail);
                    asMeasurementNew.setASMeasurementDetail(asDetail.getASMeasurementDetail());
                    asMeasurementNew.setMedications(medicationHelper.
                            getMedicationData("ASMeasurementDetailID", asMeasurementNew.getASMeasurementDetailId()));
                    asMeasurements.add(asMeasurementNew);
                }
                if (asMeasurements.size() > 0) {
                    diaryData.addAll(asMeasurements);
                }
            }
        }
        // Sleep records are linked to medications through SleepMasterId.
        if (filters.isSleep()) {
            //Fetch measured sleep data
            data = sleepHelper.SelectSleepMeasurementsByDate(format, Constants.USER_ID);
            if (data != null && data.size() > 0) {
                ArrayList<SleepMeasurement> sleepMeasurements = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    SleepMeasurements sleepM = (SleepMeasurements) data.get(i);
                    SleepMeasurement pcb = new SleepMeasurement(sleepM);

                    pcb.setMedications(medicationHelper.
                            getMedicationData("SleepMasterId", pcb.getSleepMasterId()));
                    sleepMeasurements.add(pcb);
                }
                if (sleepMeasurements.size() > 0) {
                    diaryData.addAll(sleepMeasurements);
                }
            }
        }
        // Only null is checked here; an empty list runs the loop zero times and adds nothing. The
        // link column comes from the helper's COL_TemperatureMeasurementID constant.
        if (filters.isTemperature()) {
            //Fetch measured Temperature data
            data = temperatureDataHelper.getTemperatureDataByDates(format, Constants.USER_ID);
            if (data != null) {
                ArrayList<TempMeasurement> tdmlist = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    TemperatureMeasurements tempM = (TemperatureMeasurements) data.get(i);
                    TempMeasurement tm = new TempMeasurement(tempM);
                    tm.setMedications(medicationHelper.
                            getMedicationData(temperatureDataHelper.COL_TemperatureMeasurementID, tm.getTemperatureMeasurementID()));
                    tdmlist.add(tm);
                }
                if (tdmlist.size() > 0) {
                    diaryData.addAll(tdmlist);
                }
            }
        }
        // Water records are wrapped in WaterMeasurement, which the comparator times by
        // getMeasurementDate.
        if (filters.isWater()) {
            // Fetch the measured water data
            data  = waterDataHelper.getWaterDataByDates(format, Constants.USER_ID);
            if (data != null) {
                ArrayList<WaterMeasurement> wmlist = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    WaterMeasurements waterM = (WaterMeasurements)data.get(i);
                    WaterMeasurement waterDM = new WaterMeasurement(waterM);
                    waterDM.setMedications(medicationHelper.
                            getMedicationData("WaterMeasurementID", waterDM.getWaterMeasurementID()));
                    wmlist.add(waterDM);
                }
                if(wmlist.size() > 0) {
                    diaryData.addAll(wmlist);
                }
            }
        }
        // Pulse-area records are wrapped in PulseMeasurement and linked through
        // COL_PulseMeasurementID.
        if (filters.isPulseArea()) {
            //Fetch measured pulse area data
            data = pulseAreaDataHelper.SelectPulseAreaMeasurementsByDate(format, Constants.USER_ID);
            if (data != null) {
                ArrayList<PulseMeasurement> pMeasurements = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    PulseMeasurements pulseMeasurements = (PulseMeasurements) data.get(i);
                    PulseMeasurement pm = new PulseMeasurement(pulseMeasurements);
                    pm.setMedications(medicationHelper.
                            getMedicationData(pulseAreaDataHelper.COL_PulseMeasurementID, pm.getPulseMeasurementID()));
                    pMeasurements.add(pm);
                }
                if (pMeasurements.size() > 0) {
                    diaryData.addAll(pMeasurements);
                }
            }
        }
        // ECG rows are loaded for the day with the helper's third argument false, then wrapped and
        // linked through ECGMeasurementID.
        if (filters.isEcg()) {
            //Fetch measured ecg data
            data = ecgDataHelper.SelectECGMeasurementsByDate(format, Constants.USER_ID, false);
            if (data != null) {
                ArrayList<ECGMeasurement> ecgMeasurements = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    ECGMeasurements ecgMeasurementsD = (ECGMeasurements) data.get(i);
                    ECGMeasurement ecgMeasurement = new ECGMeasurement(ecgMeasurementsD);
                    ecgMeasurement.setMedications(medicationHelper.
                            getMedicationData("ECGMeasurementID", ecgMeasurement.getECGMeasurementID()));
                    ecgMeasurements.add(ecgMeasurement);
                }
                if (ecgMeasurements.size() > 0) {
                    diaryData.addAll(ecgMeasurements);
                }
            }
        }
        // Comment rows are added as the helper returns them. They are placed by time only if they
        // are UserComments, the type StringDateComparator2 checks for.
        if (filters.isComment()) {
            //Fetch User comments
            data = commentDataHelper.selectCommentListByDate(format, Constants.USER_ID);
            if (data != null && data.size() > 0) {
                diaryData.addAll(data);
            }
        }
        // The combined sort puts every category of the day into one newest-first sequence.
        Collections.sort(diaryData, new StringDateComparator2());
        // At the front, the rows are inserted first and the header second, so the header ends up
        // right above its rows; at the end, the header is appended first for the same result.
        // Example: putting day D with rows r1 and r2 at the front of [X, ...] gives [D, r1, r2, X,
        // ...].
        if (isUp) {
            if (isFirstIndex) {
                allDataTempTop.addAll(0, diaryData);
                allDataTempTop.add(0, date);
            } else {
                allDataTempTop.add(date);
                allDataTempTop.addAll(diaryData);
            }
        } else {
            // The same front-or-end placement as above, applied directly to allData when isUp is
            // false.
            if (isFirstIndex) {
                allData.addAll(0, diaryData);
                allData.add(0, date);
            } else {
                allData.add(date);
                allData.addAll(diaryData);
            }
        }
    }
}
