/*
 * Shows a sleep overview chart built from recent sleep records, with an optional goal line.
 * loadData and fetchData start a FetchDataAsync, which reads records off the UI thread and passes
 * them to setMeasurement. setMeasurement turns the records into three cumulative bar series and
 * draws them in a GraphView. Reloads also come from onResume when shared Constants flags report
 * changed data, from an Otto update event, from a save in the sleep input screen and from BLE
 * transfer completion. While Constants.isBackgroundDataTrasnfer is set, the chart is cleared and a
 * progress bar is shown instead of loading.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.ASServiceDataTransferCompleted;
import com.dalnenor.bleapi.events.ASServiceDataTransferStarted;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tapping the sleep icon opens a four-tab detail view, and the floating button opens sleep input.
 * BLE notifications are received only between onResume and onPause.
 */
public class OverviewSleepGraphFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    //region private variable
    private static final String TAG = "OverviewSleepGraphFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewSleepGraphFragment.class);

    private FloatingActionButton fab;
    private SleepDataHelper sleepDataHelper;
    public ArrayList<SleepMeasurement> sleepMeasurements;
    private SimpleDateFormat sdfDate;
    private DashboardActivity activity;
    /**
     * Holds three bar series, filled in setMeasurement: index 0 is awake+light+deep, index 1 is
     * light+deep and index 2 is deep sleep, each as one point per record.
     */
    private JSONArray[] jsonArrayCombine;
    /**
     * The task currently running, if any; it is passed to destroyAsync before a new one starts and
     * when the view is destroyed.
     */
    private FetchDataAsync fetchDataAsync;
    public ProgressBar pbOverviewSleep;
    private HMImageView ivOverviewSleepGraphSleep;
    private LinearLayout llOverviewSleepGraph, tvNoMeasurementOverviewSleepGraph;
    private LinearLayout llCommonSleepChartLegend;
    private ScrollView svOverview;

    //endregion

    public static OverviewSleepGraphFragment getInstance() {
        OverviewSleepGraphFragment frg = new OverviewSleepGraphFragment();
        // Marks the first resume so onResume skips its flag-driven reload once and then clears
        // this flag.
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_sleep_graph, container, false);
    }

    @Override
    public void initVariables() {

        activity = (DashboardActivity) getActivity();
        sleepDataHelper = new SleepDataHelper(activity);
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
        // Sized for exactly the three series that removeAllViews and setMeasurement fill.
        jsonArrayCombine = new JSONArray[3];
    }

    @Override
    public void initViews(View view) {

        fab = view.findViewById(R.id.fab);
        ivOverviewSleepGraphSleep = view.findViewById(R.id.ivOverviewSleepGraphSleep);
        llOverviewSleepGraph = view.findViewById(R.id.llOverviewSleepGraph);
        tvNoMeasurementOverviewSleepGraph = view.findViewById(R.id.tvNoMeasurementOverviewSleepGraph);
        llCommonSleepChartLegend = view.findViewById(R.id.llCommonSleepChartLegend);
        pbOverviewSleep = view.findViewById(R.id.pbOverviewSleep);
        svOverview = view.findViewById(R.id.svOverview);

    }

    @Override
    public void postInitViews() {
        llCommonSleepChartLegend.setBackgroundColor(getResources().getColor(R.color.white));
        llCommonSleepChartLegend.setVisibility(View.GONE);
    }

    @Override
    public boolean canScrollUp() {
        // A missing or hidden scroll view counts as able to scroll up; otherwise the answer comes
        // from canViewScrollUp.
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    @Override
    public void addListeners() {

        fab.setOnClickListener(this);
        ivOverviewSleepGraphSleep.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData();
    }

    //region async class
    public void fetchData() {
        // During a background transfer nothing is loaded, because the data is still changing; the
        // chart is emptied instead, and onASServiceDataTransferCompleted calls back here.
        if (!Constants.isBackgroundDataTrasnfer) {
            pbOverviewSleep.setVisibility(View.GONE);

            // Stops any earlier task so that two results cannot race to draw the chart.
            destroyAsync(fetchDataAsync);
            // A new task starts only while the fragment is attached, because onPostExecute reads
            // resources and the activity.
            if (getActivity() != null && isAdded()) {
                fetchDataAsync = new FetchDataAsync();
                fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            removeAllViews();
        }
    }

    /**
     * Resets the series to empty arrays so no stale points remain, and empties the chart
     * container.
     */
    private void removeAllViews() {
        jsonArrayCombine[0] = new JSONArray();
        jsonArrayCombine[1] = new JSONArray();
        jsonArrayCombine[2] = new JSONArray();
        llOverviewSleepGraph.removeAllViews();
    }

    private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<SleepMeasurement>> {

        @Override
        protected ArrayList<SleepMeasurement> doInBackground(Void... params) {
            // The helper's list is newest first, as the goal check below depends on index 0 being
            // the newest record.
            ArrayList<SleepMeasurements> listMeasurements = sleepDataHelper.getSleepData(7, true);
            ArrayList<SleepMeasurement> listBodyMeasurement = new ArrayList<>();
            for (int i = 0; i < listMeasurements.size(); i++) {
                SleepMeasurement bm = new SleepMeasurement(listMeasurements.get(i));
                // only the newest record carries the goal settings
                if (i == 0) {
                    bm.setGoalSettings(GoalSettingsDataHelper.getGoalSettingsData(bm.getDate(), Enumeration.DeviceClassesName.SleepClass.getValue(), false));
                }
                listBodyMeasurement.add(bm);
            }
            // After the reverse, the oldest record comes first on the x axis, and the record that
            // got goal settings is last, which is where setMeasurement looks for the goal.
            Collections.reverse(listBodyMeasurement);
            return listBodyMeasurement;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepMeasurement> measurements) {
            super.onPostExecute(measurements);
            setMeasurement(measurements);
        }
    }
    //endregion

    private void setMeasurement(ArrayList<SleepMeasurement> measurements) {
        hideSoftKeyboard();
        String value;
        // The legend stays hidden unless drawing finishes, so after an exception or with no data
        // it remains invisible.
        llCommonSleepChartLegend.setVisibility(View.GONE);
        if (measurements.size() == 0) {
            // With no records, the icon's click listener is removed so the detail view cannot open
            // on empty data.
            ivOverviewSleepGraphSleep.setOnClickListener(null);
            llOverviewSleepGraph.setVisibility(View.GONE);
            tvNoMeasurementOverviewSleepGraph.setVisibility(View.VISIBLE);
        } else {
            tvNoMeasurementOverviewSleepGraph.setVisibility(View.GONE);
            llOverviewSleepGraph.setVisibility(View.VISIBLE);
            ivOverviewSleepGraphSleep.setOnClickListener(this);

            try {
                // Collects every candidate y value; the TreeSet drops duplicates and keeps them
                // sorted, so last() gives the largest value that the axis must fit.
                TreeSet<Integer> tempSortedYValue = new TreeSet<Integer>();
                jsonArrayCombine[0] = new JSONArray();
                jsonArrayCombine[1] = new JSONArray();
                jsonArrayCombine[2] = new JSONArray();
                for (SleepMeasurement sleepMeasurement : measurements) {

                    if (sleepMeasurement.isGoalValueAvailable()) {
                        tempSortedYValue.add(sleepMeasurement.getGoalSleepMinuteValue());
                    }
                    // Both the sum of the phases and getTotalSleep are included, so the axis fits
                    // whichever is larger if they differ.
                    tempSortedYValue.add(sleepMeasurement.getAwake() + sleepMeasurement.getLightSleep() + sleepMeasurement.getDeepSleep());
                    tempSortedYValue.add(sleepMeasurement.getTotalSleep());
                    tempSortedYValue.add(sleepMeasurement.getAwake());
                    tempSortedYValue.add(sleepMeasurement.getLightSleep());
                    tempSortedYValue.add(sleepMeasurement.getDeepSleep());

                    JSONObject joLow = new JSONObject();
                    // getDate with sdfDate can throw ParseException, which is caught below; points
                    // made before the failure stay in the arrays.
                    joLow.put("xValue", sleepMeasurement.getDate(sdfDate));
                    // The series are cumulative, so for non-negative values series 0 ≥ series 1 ≥
                    // series 2; for example awake 30, light 200 and deep 90 give 320, 290 and 90.
                    joLow.put("yValue", sleepMeasurement.getAwake() + sleepMeasurement.getLightSleep() + sleepMeasurement.getDeepSleep());
                    joLow.put("pointColor", getResources().getColor(R.color.grey5_G));
                    jsonArrayCombine[0].put(joLow);

                    JSONObject joHigh = new JSONObject();
                    joHigh.put("xValue", sleepMeasurement.getDate(sdfDate));
                    joHigh.put("yValue", sleepMeasurement.getLightSleep() + sleepMeasurement.getDeepSleep());
                    joHigh.put("pointColor", getResources().getColor(R.color.secondary1_r));
                    jsonArrayCombine[1].put(joHigh);

                    JSONObject joAvg = new JSONObject();
                    joAvg.put("xValue", sleepMeasurement.getDate(sdfDate));
                    joAvg.put("yValue", sleepMeasurement.getDeepSleep());
                    joAvg.put("pointColor", getResources().getColor(R.color.secondary0));
                    jsonArrayCombine[2].put(joAvg);


                }
                XYPropertyOption mLine1PropertyOptions = new XYPropertyOption();
                value = getResources().getString(R.string.Input_lbl_PulseAverage);
                mLine1PropertyOptions.setPropertyName(value);
                mLine1PropertyOptions.setFontName(getResources().getString(R.string.fontName_firaSans_regular));

                Typeface defaultFontSize = CustomFontUtils.selectTypeface(activity, "FiraSans-Regular");
                mLine1PropertyOptions.setFontStyle(defaultFontSize);
                XYPropertyOption mLine2PropertyOptions = new XYPropertyOption();
                value = getResources().getString(R.string.Input_lbl_PulseAverage);
                mLine2PropertyOptions.setPropertyName(value);
                mLine2PropertyOptions.setFontName(getResources().getString(R.string.fontName_firaSans_regular));
                mLine2PropertyOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

                Header header = new Header();
                value = getResources().getString(R.string.Common_lbl_Sleep);
                header.setHeaderText(value);
                // The chart property starts from the shared overview defaults, and the settings
                // below override them.
                ChartProperty chartProperty = Utilities.getDefaultChartPropertyOverview(activity, header, mLine1PropertyOptions, mLine2PropertyOptions);


                chartProperty.setData(jsonArrayCombine);
                chartProperty.setType(Enumeration.ChartType.BAR, Enumeration.ChartType.BAR, Enumeration.ChartType.BAR);

                chartProperty.setyStepSize(2);

                // TreeSet.last throws on an empty set, so the y range is set only when values were
                // collected; the axis always starts at 0.
                if (tempSortedYValue.size() > 0) {
                    // The largest value, for example a goal of 480 against a 320-minute bar, is
                    // passed with 60 to GraphView.setGraphYAxisMaxValue, which gives the top of
                    // the axis.
                    chartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(tempSortedYValue.last(), 60, true));
                    chartProperty.setMinYAxisValue(0.0f);
                }
                chartProperty.setBaseLineColor(getResources().getColor(R.color.gray4_f));
                chartProperty.setGridLineColor(getResources().getColor(R.color.gray4_f));
                chartProperty.setDrawVerticalGridLine(true);
                chartProperty.setDrawHorizontalGridLine(true);
                chartProperty.setHeader(header);
                chartProperty.setShowHeader(true);
                chartProperty.setShowLegend(true);
                chartProperty.setLegendPosition(Enumeration.Postions.TOP);

                // The goal comes from the last element, which after the reverse in doInBackground
                // is the newest record, the only one given goal settings.
                if (measurements.size() > 0 && measurements.get(measurements.size() - 1) != null && measurements.get(measurements.size() - 1).isGoalValueAvailable()) {
                    Goal gP = Utilities.getDefaultGoalPropertyForBP(activity);
                    gP.setGoal(measurements.get(measurements.size() - 1).getGoalSleepMinuteValue());
                    chartProperty.setGoal(gP);
                }
                // Goal-line display is turned on whether or not a goal was set above.
                chartProperty.setShowGoalLine(true);
                chartProperty.setyAxisPosition(Enumeration.Postions.LEFT);
                // All y values and the goal are in minutes, and this flag asks the chart to show
                // them as hours.
                chartProperty.isRequireToConvertMinutesToHour=true;
                llOverviewSleepGraph.removeAllViews();
                GraphView graphView = new GraphView(activity, chartProperty);
                // Gives the graph view a reference back to this fragment.
                graphView.frg = this;
                graphView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                llOverviewSleepGraph.removeAllViews();
                llOverviewSleepGraph.addView(graphView);
                // The legend is shown only after the graph has been added, which means drawing
                // succeeded.
                llCommonSleepChartLegend.setVisibility(View.VISIBLE);

            } catch (ParseException ep) {
                // On a date or JSON failure the error is only logged, so the container keeps
                // whatever views it had before.
                App.error(TAG, " DateException ", ep);
                log.error(TAG + "_DateException ", ep);
            } catch (JSONException e) {
                App.error(TAG, " JSON Array Exception", e);
                log.error(TAG + "_JSON Array Exception", e);

            }


        }
    }

    @Override
    public void onDestroyView() {
        // Stops the running task before the views go away, so its result is not drawn into a
        // destroyed layout.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fab:
                addSleepMeasurement();
                break;
            case R.id.ivOverviewSleepGraphSleep:
                callDetailGraph(Enumeration.GraphDetailMode.Sleep, getResources().getString(R.string.OverviewGraphDetail_lbl_Sleep));
                break;
            case R.id.ivToolbarBack:
                // Toolbar back and info act only while this fragment or OverviewCommonBaseFragment
                // is on top, so the same clicks on another screen do nothing here.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.SleepClass.getValue()), null, true);
                break;

        }
    }

    public void addSleepMeasurement() {
        // The callback runs after the input screen closes; on save, it raises the shared flags
        // that tell other sleep screens to refresh, then reloads this chart.
        final HMBaseViewBindingFragment addSleepFrg = InputSleepFragment.getInstance(activity, null, new InputSleepFragment.InputSleepUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isUpdated, boolean isDeleted, SleepMeasurement mSleepMeasurement) {
                if (isSave) {
                    Constants.UPDATE_SLEEP_GUAGE = true;
                    Constants.isSleepRecordAddedOrUpdated = true;
                    Constants.isSleepGraphNeedToUpdate = true;
                    Constants.isSleepDataFragmentUpdate = true;

                    fetchData();
                }
            }
        });
        // The input fragment is built before this check, so the same instance, with its arguments,
        // can go either straight onto the stack or through the goal settings screen.
        if (activity.sharedPref.isFirstTimeGoalDefaultSleepSet()) {
            activity.pushFrg(addSleepFrg, null, true);
        } else {
            // goal has not been set yet, so show the goal settings first
            activity.pushFrg(GoalSettingsSleepFragment.getInstance(addSleepFrg, getString(R.string.Overview_lbl_Measurement)), addSleepFrg.getArguments(), true);
        }

    }

    /**
     * Builds Day, Week, Month and Year tabs, each showing sleep-class data in the same mode under
     * the same header text, and pushes them as one fragment.
     */
    void callDetailGraph(Enumeration.GraphDetailMode mode, String headerText) {
        final CommonBaseFragmentFourTab commonBaseFragmentForFourTab = CommonBaseFragmentFourTab.getInstance(activity,
                OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), Enumeration.TabMode.Day, new DetailGraphDisplay(headerText, Enumeration.DeviceClassesName.SleepClass, Enumeration.TabMode.Day, mode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week, new DetailGraphDisplay(headerText, Enumeration.DeviceClassesName.SleepClass, Enumeration.TabMode.Week, mode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month, new DetailGraphDisplay(headerText, Enumeration.DeviceClassesName.SleepClass, Enumeration.TabMode.Month, mode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year, new DetailGraphDisplay(headerText, Enumeration.DeviceClassesName.SleepClass, Enumeration.TabMode.Year, mode)), getString(R.string.Common_btn_Back), getString(R.string.Common_lbl_Detail)
        );
        activity.pushFrg(commonBaseFragmentForFourTab, null, true);
    }

    @Subscribe
    public void onUpdateGraph(UpdateSleepPortraitGraphEvent event) {
        // An Otto event may arrive on any thread, so the reload runs on the UI thread; if the
        // fragment has no activity yet, the event is ignored.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    // The flag is cleared after fetchData starts the reload, so onResume does not
                    // start a second one for the same change.
                    Constants.isSleepGraphNeedToUpdate = false;
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, data is reloaded only if another screen raised one of the change flags
        // while this fragment was away.
        if (activity != null && !requireToLoadData) {
            // The helper is recreated here if it is null, because the background task needs it.
            if (sleepDataHelper == null)
                sleepDataHelper = new SleepDataHelper(activity);
            if (Constants.isSleepRecordAddedOrUpdated || Constants.isSleepGraphNeedToUpdate || Constants.isDateTimeFormatChange) {
                fetchData();
                updateConstantFlagFalse(Constants.isSleepRecordAddedOrUpdated, Constants.isSleepGraphNeedToUpdate, Constants.isDateTimeFormatChange);
            }
        }
        // Registered here and unregistered in onPause, so transfer events arrive only while the
        // fragment is resumed.
        BleApi.registerForNotifications(this);
        if (requireToLoadData) {
            requireToLoadData = false;
        }
        // The progress bar shows the current transfer state, since a transfer may have started or
        // ended while the fragment was paused.
        pbOverviewSleep.setVisibility(Constants.isBackgroundDataTrasnfer ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    @Subscribe
    public void onASServiceDataTransferStarted(ASServiceDataTransferStarted data) {
        // The flag is checked again, so a start event with no background transfer flagged leaves
        // the chart alone.
        if (Constants.isBackgroundDataTrasnfer) {

            removeAllViews();
            pbOverviewSleep.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onASServiceDataTransferCompleted(ASServiceDataTransferCompleted data) {
        // fetchData loads only once the transfer flag is clear; if it is still set, the chart is
        // just emptied again.
        fetchData();
    }
}
