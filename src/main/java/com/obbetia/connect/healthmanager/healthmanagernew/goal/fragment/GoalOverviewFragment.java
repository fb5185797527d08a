/*
 * Builds a pager of date tabs for goals. A background task collects day strings from goal settings
 * and from advanced scale settings for the pregnant user mode, expands each start/end range into
 * single days, sorts them newest first and gives them to GoalFragmentPagerAdapter as tabs. A load
 * starts from loadData on a new instance, or from onResume when the static needToReloadTargetDates
 * flag is set; other resumes only re-sync the existing tabs through setMeasurement. GetData clears
 * the tabs and shows a progress dialog before loading, then passes the result to setMeasurement
 * and dismisses the dialog shortly after.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.adapter.GoalFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalOverviewFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "GoalOverviewFragment";
    /**
     * Public static, so every instance shares it; onResume reads it, starts a reload that scrolls
     * to the selected tab, and then resets it to false.
     */
    public static boolean needToReloadTargetDates = false;
    private final Logger log = LoggerFactory.getLogger(GoalOverviewFragment.class);
    /**
     * Static list of days that came from advanced scale settings. prepareDates only appends days
     * not already present, and nothing in this class clears it, so it persists across instances
     * and loads.
     */
    public static ArrayList<String> assDateList = new ArrayList<>();
    private DashboardActivity activity;
    private TabLayout tabLayoutOverviewCommonBase;
    private ViewPager viewPagerOverviewCommonBase;
    private GoalFragmentPagerAdapter frgPagerAdapter;
    /**
     * List handed to the adapter. After the first load it is the same object as finalDateList,
     * because getAllDates returns that field, so the clear in onPreExecute also empties
     * finalDateList before dates are collected again.
     */
    private ArrayList<String> arrfinalDateList;
    private GoalSettingsDataHelper goalSettingsDataHelper;
    private AdvancedScaleSettingsDataHelper advancedScaleSettingsDataHelper;

    /**
     * Gate for onTabSelected: false while GetData rebuilds the tabs, and set true by
     * setMeasurement once the adapter holds the new dates.
     */
    private boolean isTabPagerSetOnce = false;
    /**
     * Previous tab position recorded in onTabUnselected; -9999 means no tab has been unselected
     * yet, and setFrgInPager then skips restyling it.
     */
    private int lastSelectedPositionOfTab;
    private GetData getData;
    /**
     * Collects the days found by prepareDates; getAllDates sorts this list and returns it as is.
     */
    ArrayList<String> finalDateList = new ArrayList<>();
    public ProgressDialog progressDialog;

    public static GoalOverviewFragment getInstance() {
        GoalOverviewFragment frg = new GoalOverviewFragment();
        // Marks a new instance, so initVariables builds the helpers and adapter, loadData starts
        // the first fetch, and the first onResume does not fetch a second time.
        frg.requireToLoadData = true;
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_goal_overview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        // An instance whose adapter already exists keeps its helpers, adapter and tab position
        // when its view is recreated; only new instances, or one without an adapter, rebuild them.
        if (requireToLoadData || frgPagerAdapter == null) {
            lastSelectedPositionOfTab = -9999;
            goalSettingsDataHelper = new GoalSettingsDataHelper(activity);
            advancedScaleSettingsDataHelper = new AdvancedScaleSettingsDataHelper(activity);
            arrfinalDateList = new ArrayList<>();
            // The adapter starts with an empty list; the real dates arrive later through
            // setGoalBadgeCategories in setMeasurement.
            frgPagerAdapter = new GoalFragmentPagerAdapter(getChildFragmentManager(), arrfinalDateList);
        }
    }

    @Override
    public void initViews(View view) {
        tabLayoutOverviewCommonBase = findViewById(R.id.tabLayoutOverviewCommonBase);
        viewPagerOverviewCommonBase = findViewById(R.id.viewPagerOverviewCommonBase);
    }

    @Override
    public void postInitViews() {
        // set Edit icon in toolbar...
        activity.setToolbarIconRight(R.drawable.ico_edit);
        // setting Adapter in viewpager...
        viewPagerOverviewCommonBase.setAdapter(frgPagerAdapter);
        // ViewPager treats a limit below one as its default of one, so neighbouring pages are
        // still kept alive.
        viewPagerOverviewCommonBase.setOffscreenPageLimit(0);
        // When the page changes in the ViewPager, update the Tab Layout
        tabLayoutOverviewCommonBase.setupWithViewPager(viewPagerOverviewCommonBase);
        //setting font of tab...
        setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase);
    }

    @Override
    public void addListeners() {
        // This toolbar icon is the one given the edit drawable in postInitViews, and onClick uses
        // it to open the goal list.
        activity.ivToolbarInfo.setOnClickListener(this);
        // keep the tab selection in sync with the pager...
        viewPagerOverviewCommonBase.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutOverviewCommonBase));
        // when a tab is selected, the page in the ViewPager changes
        tabLayoutOverviewCommonBase.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Ignores the selection events fired while tabs are removed and re-added during a
                // reload.
                if (isTabPagerSetOnce) {
                    setFrgInPager(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                lastSelectedPositionOfTab = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void loadData() {
        if (requireToLoadData) {
            fetchData(false);
        }
    }

    private void fetchData(boolean requireToScrollAtSelectedPosition) {
        // cancel any running task before starting a new one
        destroyAsync(getData);
        getData = new GetData(requireToScrollAtSelectedPosition);
        // Runs on the shared thread pool rather than the serial default executor, so other queued
        // AsyncTasks do not hold it up.
        getData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after getInstance only clears the flag, because loadData has already
        // started a fetch. Later resumes either reload when needToReloadTargetDates is set, or
        // re-sync the existing tabs and re-select the current one.
        if (requireToLoadData) {
            requireToLoadData = false;
        } else {
            if (needToReloadTargetDates) {
                fetchData(true);
                needToReloadTargetDates = false;
            } else {
                setMeasurement(false, true);
            }
        }
    }

    private void showDialog() {
        try {
            // The dialog is created once and reused for later loads. The isShowing check keeps a
            // second load from showing it twice, and any failure while showing it is only logged.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(true);
            if (!progressDialog.isShowing()) {
                show(TAG, progressDialog);
            }
        } catch (Exception ex) {
            App.error(TAG, "showDialog", ex);
        }
    }

    private void cancelDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
    }

    private void setMeasurement(boolean isReInitDatesRequire, boolean requireToScrollAtSelectedPosition) {

        // if tab link is not yet set or tab count is not same then it required to set adapter...
        if ((isReInitDatesRequire) || (arrfinalDateList.size() != frgPagerAdapter.getCount())) {
            // date are changed so required to setup measurement dats again in adapter...
            // then we set pager tab adapter...
            frgPagerAdapter.setGoalBadgeCategories(arrfinalDateList);

            /** set Tab font */
            setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase);

            /** notify that data are changed and its a time to update viewpager tab */
            frgPagerAdapter.notifyDataSetChanged();
        }

        // that's why here we set isTabPagerSetOnce true...so selection of tab is now functionality will work..
        isTabPagerSetOnce = true;

        // After a reload that produced at least one date, the pager keeps the position left by the
        // adapter refresh. In every other case the current page is set again with smooth
        // scrolling, which keeps pager and tabs on the same item.
        if (isReInitDatesRequire && ((frgPagerAdapter.measurementDates != null) && (frgPagerAdapter.measurementDates.size() > 0))) {
            // dates were reloaded and the adapter has dates, so the current item is not re-set here
        } else {
            if (viewPagerOverviewCommonBase.getCurrentItem() != -1) {
                viewPagerOverviewCommonBase.setCurrentItem(viewPagerOverviewCommonBase.getCurrentItem(), true);
            }
        }

        // reselect the selected tab to bring it to the front...
        setTabSelectionInFront(requireToScrollAtSelectedPosition);
    }

    private void setTabSelectionInFront(boolean requireToScrollAtSelectedPosition) {
        if (requireToScrollAtSelectedPosition) {
            try {
                // Selects the tab that is already selected again; any exception is logged and
                // ignored.
                int tabPosition = tabLayoutOverviewCommonBase.getSelectedTabPosition();
                TabLayout.Tab tab = tabLayoutOverviewCommonBase.getTabAt(tabPosition);
                tabLayoutOverviewCommonBase.selectTab(tab);
            } catch (Exception ex) {
                App.error(TAG, "setTabSelectionInFront", ex);
                log.error(TAG + " setTabSelectionInFront error:" + ex.getMessage() + ", " + ex.getCause(), ex);
            }
        }
    }

    private ArrayList<String> getAllDates() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Goal settings are collected first, then advanced scale settings for the pregnant user
        // mode; only the second call also records its days in assDateList.
        ArrayList<String> goalSettingsDateList = goalSettingsDataHelper.getGoalSettingsDatesForDeviceClass();
        prepareDates(goalSettingsDateList, false);
        ArrayList<String> advancedScaleDateList = advancedScaleSettingsDataHelper.getAllAdvancedScaleSettingsByUserMode(Enumeration.UserMode.Pregnant.getUserMode());
        prepareDates(advancedScaleDateList, true);
        App.debug("FinalDateList", "FinalDateList SIZE => " + finalDateList.size());
        // The comparator orders newest first, so the first tab is the latest day.
        Collections.sort(finalDateList, new StringDateComparatorrr());
        return finalDateList;
    }

    /**
     * Reads entries in groups of three (start date, end date, value) and adds every day
     * from the start date up to the end date or today to the date lists.
     */
    private void prepareDates(ArrayList<String> dates, boolean isAdvancedScale) {
        Date cdate = new Date();
        String currentDate = new SimpleDateFormat(Constants.DATE_FORMAT).format(cdate);
        if (dates != null && dates.size() > 0) {
            // Entries are read as consecutive triples of start, end and value, so the list length
            // is expected to be a multiple of three. A triple with a null start, or with a null or
            // empty value, is skipped.
            for (int i = 0; i < dates.size(); i += 3) {
                if (dates.get(i) != null && dates.get(i + 2) != null && !dates.get(i + 2).isEmpty()) {
                    try {
                        Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dates.get(i));
                        String goalDate = new SimpleDateFormat(Constants.DATE_FORMAT).format(dt);
                        String goalDateForEndDate = "";
                        Date dt1 = null;
                        if (dates.get(i + 1) != null) {
                            dt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dates.get(i + 1));
                            goalDateForEndDate = new SimpleDateFormat(Constants.DATE_FORMAT).format(dt1);
                        }
                        // The start is reformatted with Constants.DATE_FORMAT and parsed back, so
                        // the comparison with the current time uses the start as it appears in
                        // that format.
                        Date dateForTodayDateComparison = new SimpleDateFormat(Constants.DATE_FORMAT).parse(goalDate);
                        // Starts in the future are dropped, and so are ranges whose end formats to
                        // the same day as the start.
                        if (dateForTodayDateComparison.getTime() <= new Date().getTime()
                                && (TextUtils.isEmpty(goalDateForEndDate) || !goalDate.equalsIgnoreCase(goalDateForEndDate))) {
                            SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT);
                            // Both branches add the day only when it is absent, so the list holds
                            // no duplicates.
                            if (finalDateList.size() == 0) {
                                finalDateList.add(formatter.format(dt));
                            } else {
                                if (!finalDateList.contains(formatter.format(dt))) {
                                    finalDateList.add(formatter.format(dt));
                                }
                            }
                            if (isAdvancedScale) {
                                if (assDateList.size() == 0) {
                                    assDateList.add(formatter.format(dt));
                                } else {
                                    if (!assDateList.contains(formatter.format(dt))) {
                                        assDateList.add(formatter.format(dt));
                                    }
                                }
                            }

                            // Open-ended entry: every day after the start is added, up to and
                            // including today.
                            if (dates.get(i + 1) == null) {
                                Calendar calender = Calendar.getInstance();
                                boolean flag = true;
                                // A start of today skips the loop, since stepping forward from it
                                // would never reach today again.
                                if (currentDate.equals(goalDate)) {
                                    flag = false;
                                }
                                int counter = 1;
                                while (flag) {
                                    // The calendar is reset to the start day on each pass and then
                                    // moved forward by counter days, so counter alone tracks the
                                    // offset. With a start three days before today, the passes add
                                    // the start plus one, plus two and plus three days, and the
                                    // third pass equals today and breaks.
                                    calender.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(dt)), Integer.parseInt(new SimpleDateFormat("MM").format(dt)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(dt)));
                                    calender.add(Calendar.DATE, counter++);
                                    SimpleDateFormat format2 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    if (!finalDateList.contains(format2.format(calender.getTime()))) {
                                        finalDateList.add(format2.format(calender.getTime()));
                                    }
                                    if (isAdvancedScale) {
                                        if (!assDateList.contains(format2.format(calender.getTime()))) {
                                            assDateList.add(format2.format(calender.getTime()));
                                        }
                                    }
                                    if (currentDate.equals(format2.format(calender.getTime()))) {
                                        break;
                                    }
                                }
                                // Covers the case where the loop was skipped because the start is
                                // today.
                                if (!finalDateList.contains(currentDate)) {
                                    finalDateList.add(currentDate);
                                }


                                if (isAdvancedScale) {
                                    if (!assDateList.contains(currentDate)) {
                                        assDateList.add(currentDate);
                                    }
                                }
                            } else {
                                // Closed range: walks forward one day at a time from the start.
                                if (!goalDate.equals(goalDateForEndDate)) {
                                    Calendar calender = Calendar.getInstance();
                                    int counter = 1;
                                    while (true) {
                                        calender.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(dt)), Integer.parseInt(new SimpleDateFormat("MM").format(dt)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(dt)));
                                        calender.add(Calendar.DATE, counter++);
                                        SimpleDateFormat format2 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                        // The end day itself is never added to finalDateList,
                                        // though for advanced scale it still goes into assDateList
                                        // below.
                                        if (!format2.format(calender.getTime()).equals(goalDateForEndDate) && !finalDateList.contains(format2.format(calender.getTime())))
                                            finalDateList.add(format2.format(calender.getTime()));

                                        if (isAdvancedScale) {
                                            if (!assDateList.contains(format2.format(calender.getTime()))) {
                                                assDateList.add(format2.format(calender.getTime()));
                                            }
                                        }
                                        // Stops at the end day, and stops after the first step
                                        // when the end time is not yet past. Example: a past end
                                        // five days after the start adds the four days in between
                                        // to finalDateList, while a future end adds only the day
                                        // after the start.
                                        if (goalDateForEndDate.equals(format2.format(calender.getTime()))) {
                                            break;
                                        } else if (dt1.getTime() < new Date().getTime()) {
                                            // end date already passed, keep adding days...
                                        } else {
                                            break;
                                        }
                                    }
                                } else if (isAdvancedScale && !assDateList.contains(currentDate)) {
                                    assDateList.add(currentDate);
                                }
                            }
                        }
                    } catch (ParseException e) {
                        // A malformed date only drops this triple; the loop goes on with the next
                        // one.
                        App.error(TAG, "loadData:1", e);
                        log.error("loadData:1 ", e);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivToolbarInfo) {
            // The push happens only while this fragment is the current one, so the shared toolbar
            // icon does not open the goal list while another screen is on top.
            if (activity.isCurrentFragment(TAG)) {
                activity.pushFrg(GoalListFragment.getInstance(getString(R.string.Common_lbl_SetTargets), getString(R.string.Common_lbl_Targets)), null, true);
            }
        }
    }

    private void setFrgInPager(int position) {
        // Moves the pager to the tapped tab and re-applies the font to both the new tab and the
        // one just left, so the styling follows the selection.
        viewPagerOverviewCommonBase.setCurrentItem(position, true);
        setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase, position);
        if (lastSelectedPositionOfTab != -9999) {
            setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase, lastSelectedPositionOfTab);
        }
    }

    public Date getDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = null;
        try {
            // Returns null when the string does not match the full timestamp pattern.
            d = format.parse(date);
        } catch (Exception e) {
            App.error(TAG, "getDate", e);
            log.error("getDate", e);
        }
        return d;
    }

    public String getMeasurementDate(String date) {
        // The zeros in the pattern are literal text, so only timestamps at exactly midnight parse;
        // anything else is logged and an empty string is returned.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String alteredDate = "";
        try {
            Date d = format.parse(date);
            alteredDate = new SimpleDateFormat(Constants.DATE_FORMAT).format(d);
        } catch (Exception e) {
            App.error(TAG, "getMeasurementDate", e);
            log.error("getMeasurementDate", e);
        }
        return alteredDate;
    }

    @Override
    public void onDestroyView() {
        // The task is stopped through destroyAsync and the dialog dismissed before the base
        // teardown, so the dialog is not left showing after the view is gone.
        destroyAsync(getData);
        cancelDialog();
        super.onDestroyView();
    }

    private class GetData extends AsyncTask<Boolean, Void, ArrayList<String>> {

        /**
         * Passed on to setMeasurement to decide whether the selected tab is re-selected after
         * loading.
         */
        private boolean requireToScrollTabAtSelectedPosition;

        GetData(boolean requireToScrollTabAtSelectedPosition) {
            this.requireToScrollTabAtSelectedPosition = requireToScrollTabAtSelectedPosition;
        }

        @Override
        protected void onPreExecute() {
            // Adapter need to setup again to, once this flag is false...so we set it false every time to get tab selection
            // after complete its loading of this fragment...
            isTabPagerSetOnce = false;
            // removing all tab from pager tab...
            tabLayoutOverviewCommonBase.removeAllTabs();
            // Once both fields refer to the same object, this also clears finalDateList, so a
            // reload starts from an empty day list.
            arrfinalDateList.clear();

            // nullify goal categories...
            frgPagerAdapter.setGoalBadgeCategories(null);
            // then we set pager tab adapter...
            frgPagerAdapter.notifyDataSetChanged();
            showDialog();
        }

        @Override
        protected ArrayList<String> doInBackground(Boolean... param) {
            // Runs on a pool thread; it reads through the data helpers and fills finalDateList and
            // assDateList off the main thread.
            return getAllDates();
        }

        @Override
        protected void onPostExecute(ArrayList<String> arraylist) {
            // From here on, arrfinalDateList and finalDateList are the same list.
            arrfinalDateList = arraylist;
            // Passing true forces the adapter refresh even when the page count happens to match
            // the old one.
            setMeasurement(true, requireToScrollTabAtSelectedPosition);
            try {
                // The Handler is created on the main thread here, so cancelDialog runs there 100
                // ms later.
                new Handler().postDelayed(() -> cancelDialog(), 100);
            } catch (Exception e) {
                App.error(TAG, "GetData - onPostExecute", e);
                log.error(TAG + " GetData - onPostExecute error:" + e.getMessage() + ", " + e.getCause(), e);
            }
        }
    }

    class StringDateComparatorrr implements Comparator<String> {
        /**
         * One formatter per comparator; getAllDates creates a new comparator for each sort.
         */
        SimpleDateFormat dateFormatSection = new SimpleDateFormat(Constants.DATE_FORMAT);

        @Override
        public int compare(String split, String split1) {
            int comparison = 0;
            try {
                // The arguments are parsed in reverse order, so later days sort first; a string
                // that fails to parse is logged and compared as equal.
                Date date1 = dateFormatSection.parse(split1);
                Date date2 = dateFormatSection.parse(split);
                comparison = date1.compareTo(date2);
            } catch (ParseException e) {
                App.error(TAG, "loadData:1", e);
                log.error("loadData:1 ", e);
            }
            return comparison;
        }
    }

}
