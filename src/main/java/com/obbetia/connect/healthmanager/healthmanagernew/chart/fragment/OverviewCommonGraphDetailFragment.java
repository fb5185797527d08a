/*
 * Builds a paged detail chart for one measurement type and one time tab. loadData hands off to a
 * per-type builder chosen by device class. The builder reads measurement timestamps from a data
 * helper and groups them into date windows with createDatesForGraph. It then creates one child
 * chart fragment per window. Windows come out newest first and are reversed, so the pager holds
 * them oldest to newest and is moved to the last page. The requireToLoadData flag orders the
 * calls: getInstance sets it, loadData and page selection build or update pages while it is set,
 * and the first onResume clears it, after which resumes and page changes only resume existing
 * pages.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.DetailGraphFragmentPagerAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.GraphModeDays;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also serves as the click listener whose onClick handles the toolbar back icon.
 */
public class OverviewCommonGraphDetailFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Used both as this fragment's identifier in activity.isCurrentFragment and as the tag for the
     * scale and pregnancy log calls.
     */
    private static final String TAG = "OverviewCommonGraphDetailFragment";
    /**
     * Set by getInstance and replaced from getActivity() in initVariables; every data helper is
     * constructed with it.
     */
    private DashboardActivity activity;
    /**
     * One child chart per date window, oldest first, newest at the last index. It is null until a
     * builder assigns it and may be zero-length when a type has no timestamps. Every element comes
     * from OverviewCommonGraphDetail.getInstance, which the casts in onPageSelected and
     * showLatestDataInPager rely on.
     */
    private HMBaseViewBindingFragment[] frgForPagerDetailChartView;
    /**
     * Built in initVariables with whatever array exists then; loadData later overwrites its
     * frgForThreeTabPagerChartView with the current array before notifying it.
     */
    private DetailGraphFragmentPagerAdapter frgPagerAdapter;
    /**
     * Supplies tab mode, device class, display name and graph detail mode, and the same object is
     * passed to every child page.
     */
    private DetailGraphDisplay detailGraph;
    /**
     * Copied from detailGraph at creation and written back by fetchData. The four-branch builders
     * compare its getValue(), while the pulse oximeter, sleep and scale paths read
     * detailGraph.getTabMode() instead.
     */
    private Enumeration.TabMode tabMode;
    /**
     * Header views; inside this class only the measurement name receives text and tvChartNoDetail
     * receives visibility changes, the value and unit views are only looked up.
     */
    public HMTextView tvChartNoDetail, tvCommonDate, tvCommonGraphDetailMeasurementName, tvCommonGraphDetailMeasurementOneValue,
            tvCommonGraphDetailMeasurementOneUnit, tvCommonGraphDetailMeasurementTwoValue, tvCommonGraphDetailMeasurementTwoUnit,
            tvCommonGraphDetailMeasurementThreeValue, tvCommonGraphDetailMeasurementThreeUnit;
    /**
     * Picks the builder in fetchData and decides whether the sleep legend can appear; it is always
     * compared through getValue() strings, not by enum identity.
     */
    private Enumeration.DeviceClassesName deviceClassName;
    private HMViewPager viewPagerDetailGraph;
    /**
     * Hidden in postInitViews; only loadData can show it, and only for the sleep class with at
     * least one page.
     */
    private LinearLayout llCommonSleepChartLegend;
    private final Logger log = LoggerFactory.getLogger(OverviewCommonGraphDetailFragment.class);

    /**
     * Static factory that sets fields directly on the new instance instead of using arguments.
     * requireToLoadData starts true so the first loadData builds the pages and the first page
     * selection updates rather than resumes.
     */
    public static OverviewCommonGraphDetailFragment getInstance(DashboardActivity activity, String frgTabName,
                                                                Enumeration.TabMode tabMode, DetailGraphDisplay detailGraph) {
        OverviewCommonGraphDetailFragment frgCommonGraphDetail = new OverviewCommonGraphDetailFragment();
        frgCommonGraphDetail.activity = activity;
        frgCommonGraphDetail.frgTabName = frgTabName;
        // Writes the tab mode into the caller's detailGraph before keeping it, so the caller's
        // object is changed too and tabMode read back below agrees with it.
        detailGraph.setTabMode(tabMode);
        frgCommonGraphDetail.detailGraph = detailGraph;

        frgCommonGraphDetail.tabMode = detailGraph.getTabMode();
        frgCommonGraphDetail.requireToLoadData = true;
        frgCommonGraphDetail.deviceClassName = detailGraph.getDeviceClassName();
        return frgCommonGraphDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_common_graph_detail_pager, container, false);
    }

    @Override
    public void initVariables() {
        // Replaces the activity given to getInstance and casts it, so the host must be a
        // DashboardActivity.
        activity = (DashboardActivity) getActivity();
        // Pages are nested in this fragment, hence the child fragment manager; the array handed
        // over here may still be null because pages are only built in loadData.
        frgPagerAdapter = new DetailGraphFragmentPagerAdapter(getChildFragmentManager(), frgForPagerDetailChartView);

    }

    @Override
    public void initViews(View view) {
        viewPagerDetailGraph = (HMViewPager) findViewById(R.id.viewPagerDetailGraph);
        tvChartNoDetail = (HMTextView) findViewById(R.id.tvChartNoDetail);

        tvCommonGraphDetailMeasurementName = view.findViewById(R.id.tvCommonGraphDetailMeasurementName);
        tvCommonGraphDetailMeasurementOneValue = view.findViewById(R.id.tvCommonGraphDetailMeasurementOneValue);
        tvCommonGraphDetailMeasurementOneUnit = view.findViewById(R.id.tvCommonGraphDetailMeasurementOneUnit);
        tvCommonGraphDetailMeasurementTwoValue = view.findViewById(R.id.tvCommonGraphDetailMeasurementTwoValue);
        tvCommonGraphDetailMeasurementTwoUnit = view.findViewById(R.id.tvCommonGraphDetailMeasurementTwoUnit);
        tvCommonGraphDetailMeasurementThreeValue = view.findViewById(R.id.tvCommonGraphDetailMeasurementThreeValue);
        tvCommonGraphDetailMeasurementThreeUnit = view.findViewById(R.id.tvCommonGraphDetailMeasurementThreeUnit);
        llCommonSleepChartLegend = view.findViewById(R.id.llCommonSleepChartLegend);
        tvCommonDate = view.findViewById(R.id.tvCommonDate);
    }

    @Override
    public void postInitViews() {
        // This is the adapter whose page array loadData replaces on every load.
        viewPagerDetailGraph.setAdapter(frgPagerAdapter);
        viewPagerDetailGraph.setOffscreenPageLimit(0);
        llCommonSleepChartLegend.setBackgroundColor(activity.getResources().getColor(R.color.ilink_white));
        // Legend and no-detail text start hidden; loadData decides both once it knows whether
        // pages exist.
        llCommonSleepChartLegend.setVisibility(View.GONE);
        tvChartNoDetail.setVisibility(View.GONE);
        // The header name is set only for a non-empty display name; otherwise the layout's own
        // text stays.
        if (detailGraph != null && !TextUtils.isEmpty(detailGraph.getNameToDisplay())) {
            tvCommonGraphDetailMeasurementName.setText(detailGraph.getNameToDisplay());
        }
    }

    @Override
    public void addListeners() {
        // Only onPageSelected acts; scroll callbacks are ignored.
        viewPagerDetailGraph.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Before the first onResume a newly selected page is told to update itself with
                // true as second argument, against false from showLatestDataInPager; afterwards
                // selection only calls the page's onResume. The position indexes the array
                // directly, so the array must be the one the adapter shows.
                if (requireToLoadData) {
                    ((OverviewCommonGraphDetail) frgForPagerDetailChartView[position]).updatePagerView(position, true);
                } else {
                    frgForPagerDetailChartView[position].onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void loadData() {
        // Only the first load after getInstance rebuilds pages; later calls keep the array and
        // just refresh visibility and the adapter.
        if (requireToLoadData) {
            fetchData();
        }

        // The legend matters only for sleep data and is shown only when pages exist.
        if (deviceClassName != null && deviceClassName.getValue().equals(Enumeration.DeviceClassesName.SleepClass.getValue())) {
            llCommonSleepChartLegend.setVisibility((frgForPagerDetailChartView != null && frgForPagerDetailChartView.length > 0) ? View.VISIBLE : View.GONE);
        }
        // Shows the no-detail text when the array is null or empty, for example when the type has
        // no stored timestamps or the device class matched no builder on the first load.
        tvChartNoDetail.setVisibility((frgForPagerDetailChartView == null || frgForPagerDetailChartView.length <= 0) ? View.VISIBLE : View.GONE);
        // The adapter reads this field rather than a copy, so it must be reassigned whenever a
        // builder replaced the array, and before notifyDataSetChanged.
        frgPagerAdapter.frgForThreeTabPagerChartView = frgForPagerDetailChartView;
        frgPagerAdapter.notifyDataSetChanged();
        // On the initial load the newest page is shown here; later resumes do it from onResume.
        if (requireToLoadData)
            showLatestDataInPager(false);
    }

    @Override
    public void onClick(View v) {
        // Goes back only for the back icon and only when this fragment or the four-tab base
        // fragment is current, so a click while another fragment is on top does nothing.
        if (v.getId() == R.id.ivToolbarBack) {
            if (activity.isCurrentFragment(CommonBaseFragmentFourTab.TAG) || activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Index into frgForPagerDetailChartView of the shown page; the last index holds the newest
     * window.
     */
    public int getCurrentPagerIndex() {
        return viewPagerDetailGraph.getCurrentItem();
    }

    /**
     * The first resume after getInstance only clears requireToLoadData, since loadData already
     * showed the newest page. Every later resume moves to the newest page as a return from
     * background. Clearing the flag also switches onPageSelected from updatePagerView to onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (requireToLoadData) {
            requireToLoadData = false;
        } else {
            showLatestDataInPager(true);
        }
    }

    /**
     * Moves the pager to the last, newest page. With exactly one page, index 0 is both first and
     * last, so that page is refreshed here directly: on a return from background its onResume runs
     * first, then updatePagerView(0, false).
     */
    private void showLatestDataInPager(boolean isResumeFromBackground) {
        // Nothing happens before a builder has made pages or before initViews found the pager.
        if (frgForPagerDetailChartView != null && viewPagerDetailGraph != null && frgForPagerDetailChartView.length > 0) {
            viewPagerDetailGraph.setCurrentItem(frgForPagerDetailChartView.length - 1);
            if (frgForPagerDetailChartView.length <= 1) {
                if (isResumeFromBackground) {
                    frgForPagerDetailChartView[frgForPagerDetailChartView.length - 1].onResume();
                }
                ((OverviewCommonGraphDetail) frgForPagerDetailChartView[frgForPagerDetailChartView.length - 1]).updatePagerView(frgForPagerDetailChartView.length - 1, false);
            }
        }
    }

    /**
     * Writes tabMode back into detailGraph so the pages and the paths that read
     * detailGraph.getTabMode() agree, then picks a builder by comparing device class value
     * strings. A class that matches no branch builds nothing and leaves the array as it was.
     */
    private void fetchData() {
        if (detailGraph != null && tabMode != null) {
            detailGraph.setTabMode(tabMode);
        }

        if (deviceClassName != null) {
            if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.BloodPressureClass.getValue())) {
                bpDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.BloodGlucoseClass.getValue())) {
                glucoseDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.PulseOximeterClass.getValue())) {
                pulseOxiDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue())) {
                scaleDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.ActivitySensorClass.getValue())) {
                activityDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.PulseClass.getValue())) {
                pulseAreaDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.SleepClass.getValue())) {
                sleepDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.TemperatureClass.getValue())) {
                temperatureDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.WaterClass.getValue())) {
                waterDetailData();
            } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.ECGClass.getValue())) {
                // ECGClass uses the blood pressure builder, so its windows come from the blood
                // pressure timestamps.
                bpDetailData();
            }
        }
    }

    /**
     * Four-branch builder that loads timestamps from WaterDataHelper for the tab, groups them and
     * creates one page per window. A tab value matching none of the branches leaves the array
     * unchanged.
     */
    private void waterDetailData() {
        ArrayList<GraphModeDays> frgDetailModes;
        WaterDataHelper waterDataHelper = new WaterDataHelper(activity);

        // Day uses the one-hour step, so each earlier window ends at the end of the day before the
        // previous window's start.
        if (tabMode.getValue() == Enumeration.TabMode.Day.getValue()) {
            ArrayList<Long> waterMeasurements = waterDataHelper.getWaterDetailForDayGraph();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Day.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_HOUR, Constants.DATE_FORMAT_YYYYMMDD, waterMeasurements);
            // createDatesForGraph returns the newest window first; reversing puts it at the last
            // index, where showLatestDataInPager lands.
            Collections.reverse(frgDetailModes);
            // Sized to the window count, so no timestamps yield a zero-length array, which
            // loadData reports with the no-detail text.
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                // Each page gets its own index, this fragment as parent and its own window, while
                // all pages share detailGraph.
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("waterDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + waterMeasurements.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Week.getValue()) {
            ArrayList<Long> weeklyDates = waterDataHelper.getWaterDailyGraphData();
            // Week and Month read the same daily list and differ only in the day count, which sets
            // how wide each window is.
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Week.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, weeklyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("waterDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + weeklyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Month.getValue()) {
            ArrayList<Long> monthlyDates = waterDataHelper.getWaterDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Month.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, monthlyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("waterDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + monthlyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Year.getValue()) {
            // Year reads the monthly list but still steps back one day between windows.
            ArrayList<Long> yearwiseDates = waterDataHelper.getWaterMonthlyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Year.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, yearwiseDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("waterDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + yearwiseDates.toString());
        }

    }


    /**
     * Same four-branch shape as the water builder, using BlutDruckDataHelper: a detail list for
     * Day, the daily list for Week and Month, and the monthly list for Year.
     */
    private void bpDetailData() {
        ArrayList<GraphModeDays> frgDetailModes;
         BlutDruckDataHelper bpDataHelper = new BlutDruckDataHelper(activity);

        if (tabMode.getValue() == Enumeration.TabMode.Day.getValue()) {
            // Day windows are built from the detail timestamps with the hourly step.
            ArrayList<Long> bpMeasurements = bpDataHelper.getBlutDruckDataForDetailGraph();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Day.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_HOUR, Constants.DATE_FORMAT_YYYYMMDD, bpMeasurements);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("bpDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + bpMeasurements.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Week.getValue()) {
            ArrayList<Long> weeklyDates = bpDataHelper.getBPDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Week.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, weeklyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("bpDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + weeklyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Month.getValue()) {
            ArrayList<Long> monthlyDates = bpDataHelper.getBPDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Month.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, monthlyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("bpDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + monthlyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Year.getValue()) {
            ArrayList<Long> yearwiseDates = bpDataHelper.getBPMonthlyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Year.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, yearwiseDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("bpDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + yearwiseDates.toString());
        }


    }

    /**
     * Same four-branch shape with GlucoseDataHelper; only the data source differs from the water
     * and blood pressure builders.
     */
    private void glucoseDetailData() {
        ArrayList<GraphModeDays> frgDetailModes;
      GlucoseDataHelper glucoseDataHelper = new GlucoseDataHelper(activity);

        if (tabMode.getValue() == Enumeration.TabMode.Day.getValue()) {
            ArrayList<Long> bgMeasurements = glucoseDataHelper.getGlucoseDetailForDayGraph();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Day.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_HOUR, Constants.DATE_FORMAT_YYYYMMDD, bgMeasurements);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("glucoseDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + bgMeasurements.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Week.getValue()) {
            ArrayList<Long> weeklyDates = glucoseDataHelper.getBGDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Week.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, weeklyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("glucoseDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + weeklyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Month.getValue()) {
            ArrayList<Long> monthlyDates = glucoseDataHelper.getBGDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Month.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, monthlyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("glucoseDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + monthlyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Year.getValue()) {
            ArrayList<Long> yearwiseDates = glucoseDataHelper.getBGMonthlyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Year.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, yearwiseDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("glucoseDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + yearwiseDates.toString());
        }


    }

    /**
     * Same four-branch shape with TemperatureDataHelper, whose daily list serves Week and Month.
     */
    private void temperatureDetailData() {
        ArrayList<GraphModeDays> frgDetailModes;
        TemperatureDataHelper tempDataHelper = new TemperatureDataHelper(activity);

        if (tabMode.getValue() == Enumeration.TabMode.Day.getValue()) {
            ArrayList<Long> temperatureMeasurements = tempDataHelper.getTemperatureDetailForDayGraph();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Day.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_HOUR, Constants.DATE_FORMAT_YYYYMMDD, temperatureMeasurements);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("temperatureDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + temperatureMeasurements.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Week.getValue()) {
            ArrayList<Long> weeklyDates = tempDataHelper.getTemperatureDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Week.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, weeklyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("temperatureDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + weeklyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Month.getValue()) {
            ArrayList<Long> monthlyDates = tempDataHelper.getTemperatureDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Month.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, monthlyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("temperatureDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + monthlyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Year.getValue()) {
            ArrayList<Long> yearwiseDates = tempDataHelper.getTemperatureMonthlyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Year.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, yearwiseDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("temperatureDetailData -->  Tab Mode --> " + tabMode.getValue() + " MeasurementDates --> " + yearwiseDates.toString());
        }

    }

    /**
     * Chooses only the timestamp source and leaves window building to prepareDetailGraphView,
     * which takes day count and step from the tab mode itself. Any tab other than Day, Week or
     * Month, Year included, takes the monthly list.
     */
    private void pulseOxiDetailData() {
        ArrayList<Long> pulseOxiDates;
        PulseDataHelper dbHelper = new PulseDataHelper(activity);

        if (detailGraph.getTabMode() == Enumeration.TabMode.Day) {
            pulseOxiDates = dbHelper.getPulseOxiDetailGraphDataForDay();
        } else if (detailGraph.getTabMode() == Enumeration.TabMode.Week || detailGraph.getTabMode() == Enumeration.TabMode.Month) {
            pulseOxiDates = dbHelper.getPulseOxiDailyGraphData();
        } else {
            pulseOxiDates = dbHelper.getPulseOxiMonthlyGraphData(); // Like Year
        }

        prepareDetailGraphView(pulseOxiDates);
        App.debug("pulseOxiDetailData -->  Tab Mode --> " + tabMode.getValue() + " POMeasurementsDates --> " + pulseOxiDates.toString());

    }

    /**
     * Shared by the pulse oximeter and sleep builders. Unlike the four-branch builders, an empty
     * list leaves frgForPagerDetailChartView untouched instead of making it zero-length, so on the
     * first load it stays null and loadData still shows the no-detail text.
     */
    private void prepareDetailGraphView(ArrayList<Long> pulseReadingsDates) {

        if (pulseReadingsDates.size() > 0) {
            ArrayList<GraphModeDays> frgDetailModes = createDatesForGraph(detailGraph.getTabMode().getNoOfDays(),
                    detailGraph.getTabMode().getMillsForModeDiff(), Constants.DATE_FORMAT_YYYYMMDD, pulseReadingsDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
        }
    }

    /**
     * Four-branch builder for the pulse class using PulseAreaDataHelper, with the same Day, Week,
     * Month and Year split as the water builder.
     */
    private void pulseAreaDetailData() {
        ArrayList<GraphModeDays> frgDetailModes;
        PulseAreaDataHelper pulseAreaDataHelper = new PulseAreaDataHelper(activity);

        if (tabMode.getValue() == Enumeration.TabMode.Day.getValue()) {
            ArrayList<Long> pulseAreaMeasurements = pulseAreaDataHelper.getPulseAreaDetailGraphDataForDay();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Day.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_HOUR, Constants.DATE_FORMAT_YYYYMMDD, pulseAreaMeasurements);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("pulseAreaDetailData -->  Tab Mode --> " + tabMode.getValue() + " PulseAreaMeasurementsDates --> " + pulseAreaMeasurements.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Week.getValue()) {
            ArrayList<Long> weeklyDates = pulseAreaDataHelper.getPulseAreaDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Week.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, weeklyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("pulseAreaDetailData -->  Tab Mode --> " + tabMode.getValue() + " PulseAreaMeasurementsDates --> " + weeklyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Month.getValue()) {
            ArrayList<Long> monthlyDates = pulseAreaDataHelper.getPulseAreaDailyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Month.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, monthlyDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("pulseAreaDetailData -->  Tab Mode --> " + tabMode.getValue() + " PulseAreaMeasurementsDates --> " + monthlyDates.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Year.getValue()) {
            ArrayList<Long> yearwiseDates = pulseAreaDataHelper.getPulseAreaMonthlyGraphData();
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Year.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, yearwiseDates);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("pulseAreaDetailData -->  Tab Mode --> " + tabMode.getValue() + " PulseAreaMeasurementsDates --> " + yearwiseDates.toString());
        }

    }

    /**
     * Turns the display name into a fixed key by comparing it, ignoring case, with four localized
     * labels, then loads timestamps for that key. The display name must be non-null because it is
     * the receiver of equalsIgnoreCase; if it matches no label, scaleName stays null and reaches
     * the helper as null.
     */
    private void scaleDetailData()
    {
        String scaleName = null;

        GewichtDataHelper gewichtDataHelper = new GewichtDataHelper(activity);
        if (detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_Water)))
        {
            scaleName = "Water";
        }
        else if (detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_BodyFat)))
        {
            scaleName = "BodyFat";
        }
        else if (detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_Muscles)))
        {
            scaleName = "Muscles";
        }
        else if (detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_Weight)))
        {
            scaleName = "Weight";
        }

        // Starts as an empty list so a Pregnant tab, which matches none of the three queries,
        // still has something to log.
        ArrayList<Long> graphDates = new ArrayList<>();
        if (detailGraph.getTabMode() == Enumeration.TabMode.Day)
        {
            graphDates = gewichtDataHelper.getScaleDetailGraphDataForDay(scaleName);
        }
        else if (detailGraph.getTabMode() == Enumeration.TabMode.Week || detailGraph.getTabMode() == Enumeration.TabMode.Month)
        {
            graphDates = gewichtDataHelper.getScaleDailyGraphData(scaleName); // Same function to fetch data for Week & Month
        }
        else if (detailGraph.getTabMode() == Enumeration.TabMode.Year)
        {
            // Year is the only scale query that also receives the tab mode.
            graphDates = gewichtDataHelper.getScaleMonthlyGraphData(scaleName, detailGraph.getTabMode());
        }

        // Pregnant builds its window from the scale settings even without timestamps; any other
        // tab needs at least one timestamp, otherwise the array keeps its previous value.
        if (graphDates.size() > 0 || detailGraph.getTabMode() == Enumeration.TabMode.Pregnant) {
            ArrayList<GraphModeDays> frgDetailModes;
            if (detailGraph.getTabMode() == Enumeration.TabMode.Pregnant) {
                // At most one window from the settings start date to the due date.
                frgDetailModes = createDatesForPregGraph(Constants.DATE_FORMAT_YYYYMMDD);
            } else {
                frgDetailModes = createDatesForGraph(detailGraph.getTabMode().getNoOfDays(),
                        detailGraph.getTabMode().getMillsForModeDiff(), Constants.DATE_FORMAT_YYYYMMDD, graphDates);
            }
            // Reversing a one-element Pregnant list changes nothing; for other tabs it puts the
            // newest window last.
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
        }
        App.debug(TAG, "scaleDetailData -->  Tab Mode --> " + tabMode.getValue() + " ScaleMeasurementDates --> " + graphDates.toString());
    }


    /**
     * Same four-branch shape with ActivitySensorDataHelper, but every query is filtered by
     * detailGraph.getGraphDetailMode(), so each activity detail mode gets its own window set.
     */
    private void activityDetailData() {
        ArrayList<GraphModeDays> frgDetailModes = null;
        ActivitySensorDataHelper activityDataHelper = new ActivitySensorDataHelper(activity);


        if (tabMode.getValue() == Enumeration.TabMode.Day.getValue()) {
            // Day reads per-day detail timestamps for the chosen detail mode and uses the hourly
            // step.
            ArrayList<Long> activityDetailGraphDataForDay = activityDataHelper.getActivityDetailGraphDataForDay(detailGraph.getGraphDetailMode());
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Day.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_HOUR, Constants.DATE_FORMAT_YYYYMMDD, activityDetailGraphDataForDay);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("activityDetailData -->  Tab Mode --> " + tabMode.getValue() + " activityDetailGraphDataForDay --> " +
                    activityDetailGraphDataForDay.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Week.getValue()) {
            ArrayList<Long> activityDetailGraphDataForDay = activityDataHelper.getActivityDailyGraphData(detailGraph.getGraphDetailMode());
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Week.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, activityDetailGraphDataForDay);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("activityDetailData -->  Tab Mode --> " + tabMode.getValue() + " activityDetailGraphDataForDay --> " +
                    activityDetailGraphDataForDay.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Month.getValue()) {
            ArrayList<Long> activityDetailGraphDataForDay = activityDataHelper.getActivityDailyGraphData(detailGraph.getGraphDetailMode());
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Month.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, activityDetailGraphDataForDay);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("activityDetailData -->  Tab Mode --> " + tabMode.getValue() + " activityDetailGraphDataForDay --> " +
                    activityDetailGraphDataForDay.toString());
        } else if (tabMode.getValue() == Enumeration.TabMode.Year.getValue()) {
            ArrayList<Long> activityDetailGraphDataForDay = activityDataHelper.getActivityMonthlyGraphData(detailGraph.getGraphDetailMode());
            frgDetailModes = createDatesForGraph(Enumeration.TabMode.Year.getNoOfDays(),
                    GraphModeDays.MODE_DIFF_IN_MILISECONDS_FOR_ONE_DAY, Constants.DATE_FORMAT_YYYYMMDD, activityDetailGraphDataForDay);
            Collections.reverse(frgDetailModes);
            frgForPagerDetailChartView = new HMBaseViewBindingFragment[frgDetailModes.size()];
            for (int i = 0; i < frgDetailModes.size(); i++) {
                frgForPagerDetailChartView[i] = OverviewCommonGraphDetail.getInstance(activity, this, i, frgTabName, detailGraph, frgDetailModes.get(i));
            }
            App.debug("activityDetailData -->  Tab Mode --> " + tabMode.getValue() + " activityDetailGraphDataForDay --> " + activityDetailGraphDataForDay.toString());
        }

    }

    /**
     * Picks hourly data for Day, daily data for Week and Month and monthly data otherwise, then
     * shares prepareDetailGraphView with the pulse oximeter builder, so an empty result keeps the
     * earlier array.
     */
    private void sleepDetailData() {
        ArrayList<Long> sleepDates;
        SleepDataHelper dbHelper = new SleepDataHelper(activity);

        if (detailGraph.getTabMode() == Enumeration.TabMode.Day) {
            sleepDates = dbHelper.getSleepHourlyGraphData();
        } else if (detailGraph.getTabMode() == Enumeration.TabMode.Week || detailGraph.getTabMode() == Enumeration.TabMode.Month) {
            sleepDates = dbHelper.getSleepDailyGraphData();
        } else {
            sleepDates = dbHelper.getSleepMonthlyGraphData(); // Like Year
        }

        prepareDetailGraphView(sleepDates);
        App.debug("sleepDetailData -->  Tab Mode --> " + tabMode.getValue() + " sleepDailyGraphDates --> " + sleepDates.toString());

    }

    /**
     * Splits timestamps into back-to-back windows going back in time and returns one GraphModeDays
     * per accepted window that holds timestamps, newest window first. The input must be ordered
     * newest first: the first element anchors the first window and each later element either joins
     * the current window or closes it. Empty input returns an empty list.
     */
    protected ArrayList<GraphModeDays> createDatesForGraph(int noOfDays, long modeDiffForTabMode, SimpleDateFormat dateFormat, ArrayList<Long> measurementDates) {
        ArrayList<GraphModeDays> graphModeDays = new ArrayList<>();
        if (measurementDates.size() > 0) {
                Calendar instance = App.getCalendar();
                // The inherited todayDateTime field is set to now before the anchor can move.
                todayDateTime = instance.getTime();

            Calendar measurementDateCal = App.getCalendar();
            measurementDateCal.setTimeInMillis(measurementDates.get(0).longValue());
            // A newest timestamp later than now moves the anchor forward so that timestamp still
            // falls inside the first window.
            if (measurementDateCal.getTimeInMillis() > instance.getTimeInMillis()) {
                instance.setTimeInMillis(measurementDateCal.getTimeInMillis());
            }

            instance = App.setEndOfDayTime(instance);
            long xEndTime = instance.getTimeInMillis();
            // A window ends at end of day and starts at midnight noOfDays earlier: with noOfDays 3
            // and an anchor on day 20, xEndTime is day 20 end of day and xStartTime day 17
            // midnight, four calendar days.
            instance.add(Calendar.DAY_OF_MONTH, -noOfDays);
            instance = App.clearTime(instance);
            long xStartTime = instance.getTimeInMillis();
            ArrayList<Long> measurementDateForDateRange = new ArrayList<>();
            for (int i = 0; i < measurementDates.size(); i++) {
                // Only the lower bound is tested because with newest-first input nothing reaching
                // here can be newer than the current window.
                if (xStartTime <= measurementDates.get(i).longValue()) {
                    measurementDateForDateRange.add(measurementDates.get(i));
                    // The calendar keeps the last timestamp added, the oldest in the window, and
                    // GraphModeDays receives it when this window is emitted.
                    instance.setTimeInMillis(measurementDates.get(i).longValue());
                    // The final window is emitted here since the loop ends without reaching the
                    // else branch again.
                    if (i == measurementDates.size() - 1) { // For last measurementDates in list
                        addGraphModeDays(measurementDateForDateRange, dateFormat, xStartTime, xEndTime, instance, graphModeDays);
                    }
                } else {
                    // Each retry must move xStartTime earlier, which holds when modeDiffForTabMode
                    // or noOfDays is positive; otherwise the same element would be retried without
                    // end.
                    i--; /* the current date lies before this range, so check it again against the next, earlier range */
                    if (measurementDateForDateRange.size() > 0) { /* Add existing data into list */
                        addGraphModeDays(measurementDateForDateRange, dateFormat, xStartTime, xEndTime, instance, graphModeDays);
                    }

                    /* Update xEnd & xStart based on the mode difference & the current xStart */
                    instance.setTimeInMillis(xStartTime - (modeDiffForTabMode));
                    // Subtracting a one-hour or one-day step from a midnight xStartTime lands on
                    // the previous day, so the next window ends right where the last began and no
                    // day is skipped.
                    instance = App.setEndOfDayTime(instance);
                    xEndTime = instance.getTimeInMillis();
                    instance.add(Calendar.DAY_OF_MONTH, -noOfDays);
                    instance = App.clearTime(instance);
                    xStartTime = instance.getTimeInMillis();
                    // Example with noOfDays 3, a one-day step, now on day 20 and timestamps on
                    // days 20, 19 and 12: window 17–20 takes 20 and 19 and is emitted when 12
                    // fails; window 13–16 gets nothing and is skipped; window 9–12 takes 12 and is
                    // emitted as the last element, giving [17–20, 9–12].
                    measurementDateForDateRange = new ArrayList<>();
                }
            }
        }
        return graphModeDays;
    }

    /**
     * Appends a GraphModeDays built from the window bounds, the calendar and detailGraph's tab
     * mode, but only when allowToAddModeDays accepts the window, and reports whether it appended.
     */
    private boolean addGraphModeDays(ArrayList<Long> measurementDateForDateRange, SimpleDateFormat dateFormat, long xStartTime,
                                     long xEndTime, Calendar instance, ArrayList<GraphModeDays> graphModeDays) {
        if (allowToAddModeDays(measurementDateForDateRange, dateFormat, xStartTime, xEndTime)) {
            graphModeDays.add(new GraphModeDays(instance, xStartTime, xEndTime, dateFormat, detailGraph.getTabMode()));
            return true;
        }
        return false;
    }


    /**
     * Returns at most one window, from the advanced scale settings start date to the due date, and
     * only when the scale settings mode is Pregnant. A NullPointerException or ParseException
     * while building it is logged and yields an empty list, which scaleDetailData turns into a
     * zero-length page array.
     */
    private ArrayList<GraphModeDays> createDatesForPregGraph(SimpleDateFormat dateFormat) {
        ArrayList<GraphModeDays> graphModeDays = new ArrayList<>();
        // In any other user mode the list stays empty even when the tab is Pregnant.
        if (Constants.getAdvancedScaleSettingsMode() == Enumeration.UserMode.Pregnant) {
            try {
                graphModeDays.add(new GraphModeDays(App.getCalendar(),
                        Constants.advancedScaleSettings.getAdvancedScaleSettingsStartDate().getTime(),
                        Constants.advancedScaleSettings.getEndDueDate().getTime(),
                        dateFormat, detailGraph.getTabMode()));
            } catch (NullPointerException | ParseException e) {
                App.error(TAG, "createDatesForPregGraph", e);
            }
        }
        return graphModeDays;

    }


    /**
     * Accepts a window at once when tabMode is null or it holds at most one timestamp. Otherwise
     * at least one timestamp must lie inside [xStartTime, xEndTime], or in Day mode fall on the
     * same formatted date as xStartTime. For newest-first input and a one-hour or one-day step,
     * every added timestamp already lies inside its window, so the check passes.
     */
    private boolean allowToAddModeDays(ArrayList<Long> measurementDateForDateRange, SimpleDateFormat dateFormat, long xStartTime, long xEndTime) {
        // Require to add date for range only if, a date present for that date range
        // else clear measurementDateForDateRange array
        if (tabMode == null || measurementDateForDateRange.size() <= 1) return true;

        for (int i = 0; i < measurementDateForDateRange.size(); i++) {
            // The Day test compares dates formatted with dateFormat, so a timestamp on the start
            // date counts even outside the millisecond bounds.
            if ((tabMode == Enumeration.TabMode.Day
                    && dateFormat.format(new Date(xStartTime)).equals(dateFormat.format(new Date(measurementDateForDateRange.get(i)))))
                    || (xStartTime <= measurementDateForDateRange.get(i) && measurementDateForDateRange.get(i) <= xEndTime)) {
                return true;
            }
        }
        // Clearing empties the caller's own list object, not a copy, so no timestamps carry over
        // when a window is rejected.
        measurementDateForDateRange.clear();
        return false;
    }


}
