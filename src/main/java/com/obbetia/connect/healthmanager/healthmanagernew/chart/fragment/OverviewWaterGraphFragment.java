/*
 * Shows the user's water consumption as a bar chart and lets them add a measurement or open the
 * detail graphs. fetchData starts FetchDataAsync unless a background transfer is running. The task
 * reads the overview records on a worker thread and attaches goal settings to the last record. Its
 * result goes to setMeasurement, which turns the records into JSON chart points, sizes the y axis,
 * adds the goal line and puts a new GraphView in the container. Static Constants flags set by the
 * input callback, and BLE read events received between onResume and onPause, both trigger
 * fetchData.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.ReadMeasurement;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewWaterGraphFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private static final String TAG = "OverviewWaterGraphFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewWaterGraphFragment.class);
    /**
     * Shown only while Constants.isBackgroundDataTrasnfer is set (checked on every resume), and
     * hidden when fetchData starts a load.
     */
    public ProgressBar pbOverviewWater;
    private GraphView gvWater;
    private DashboardActivity activity;
    private WaterDataHelper waterDataHelper;
    /**
     * Holds one chart point at a time and is replaced for each record in setMeasurement.
     */
    private JSONObject jsonObjectData;
    /**
     * Chart points handed to the GraphView; rebuilt by setMeasurement and reset by removeAllViews.
     */
    private JSONArray jsonArraySteps;
    private LinearLayout llWaterGraphSteps, llNoMeasurementOverviewWaterGraphSteps;
    private XYPropertyOption xPropertyOption;
    private XYPropertyOption yPropertyOption;
    private Header header;
    /**
     * Formats the x-axis date labels; it is created in initVariables, so setMeasurement relies on
     * initVariables having run.
     */
    private SimpleDateFormat sdfDate;
    private FloatingActionButton fab;
    /**
     * The latest load task, kept so it can be passed to destroyAsync before a new one starts and
     * when the view is destroyed.
     */
    private FetchDataAsync fetchDataAsync;
    private HMImageView ivWaterGraph;
    private ScrollView svOverview;
    private HMTextView tvWaterUnit;

    /**
     * requireToLoadData starts true, so the first onResume skips the flag-driven reload; onResume
     * then clears it, so later resumes check the flags.
     */
    public static OverviewWaterGraphFragment getInstance() {
        OverviewWaterGraphFragment frg = new OverviewWaterGraphFragment();
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_water_graph, container, false);
    }

    @Override
    public void initVariables() {
        // The host must be a DashboardActivity, otherwise this cast throws ClassCastException.
        activity = (DashboardActivity) getActivity();
        waterDataHelper = new WaterDataHelper(activity);
        jsonObjectData = new JSONObject();
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
        jsonArraySteps = new JSONArray();
        xPropertyOption = new XYPropertyOption();
        yPropertyOption = new XYPropertyOption();
        header = new Header();
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(activity.getResources().getString(R.string.Common_lbl_Water));
        // The same liter/fl oz preference also selects the goal value in setMeasurement and the
        // detail subtitle in onClick.
        tvWaterUnit.setText(Constants.isDisplayWaterUnitLiter() ? getResources().getText(R.string.Common_lbl_UnitLiter) : getResources().getText(R.string.Common_lbl_UnitFlOz));
    }

    @Override
    public boolean canScrollUp() {
        // Reports true when the scroll view is missing or hidden, as well as when it can still
        // scroll up.
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
        ivWaterGraph.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on resume only after the first load, and only when a flag such as the ones set
        // by the save callback in addWaterMeasurement asks for it.
        if (getActivity() != null && !requireToLoadData) {
            if (waterDataHelper == null) {
                waterDataHelper = new WaterDataHelper(activity);
            }
            if (Constants.isWaterGraphNeedToUpdate || Constants.isWaterRecordAddedOrUpdated) {
                fetchData();
                updateConstantFlagFalse(Constants.isWaterGraphNeedToUpdate, Constants.isWaterRecordAddedOrUpdated);
            }
        }
        // Paired with the unregister in onPause, so onReadMeasurement only fires while this
        // fragment is resumed.
        BleApi.registerForNotifications(this);
        if (requireToLoadData) {
            requireToLoadData = false;
        }
        pbOverviewWater.setVisibility(Constants.isBackgroundDataTrasnfer ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onPause() {
        BleApi.unRegisterForNotifications(this);
        super.onPause();
    }


    @Override
    public void initViews(View view) {
        fab = view.findViewById(R.id.fab);

        ivWaterGraph = view.findViewById(R.id.ivWaterGraphSteps);
        llWaterGraphSteps = view.findViewById(R.id.llWaterGraphSteps);
        llNoMeasurementOverviewWaterGraphSteps = view.findViewById(R.id.llNoMeasurementOverviewWaterGraphSteps);
        pbOverviewWater = view.findViewById(R.id.pbOverviewWater);
        svOverview = view.findViewById(R.id.svOverview);
        tvWaterUnit = view.findViewById(R.id.tvWaterUnit);
    }

    @Override
    public void onDestroyView() {
        // Hands the pending load to destroyAsync while the views that setMeasurement writes to are
        // still attached.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    /**
     * During a background data transfer no query is made; the chart data and graph container are
     * cleared instead. Otherwise the previous task is dropped and a new one runs on
     * THREAD_POOL_EXECUTOR, so it is not queued behind other AsyncTasks on the default serial
     * executor.
     */
    public void fetchData() {
        if (!Constants.isBackgroundDataTrasnfer) {
            pbOverviewWater.setVisibility(View.GONE);
            destroyAsync(fetchDataAsync);
            fetchDataAsync = new FetchDataAsync();
            fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            removeAllViews();
        }

    }

    /**
     * Empties the points and the graph container, but leaves the no-measurement panel's visibility
     * as it was.
     */
    private void removeAllViews() {
        jsonArraySteps = new JSONArray();
        llWaterGraphSteps.removeAllViews();
    }

    /**
     * Runs on the UI thread, from onPostExecute or from fetchData on the main thread. A null or
     * empty list shows the no-measurement panel and disables the graph click.
     */
    private void setMeasurement(ArrayList<WaterMeasurement> measurement) {
        hideSoftKeyboard();
        if (measurement != null && measurement.size() > 0) {
            ivWaterGraph.setOnClickListener(this);
            setVisibility(View.GONE, llNoMeasurementOverviewWaterGraphSteps);
            try {
                // The sorted set gathers every consumed value and any goal value, so last() is the
                // largest and sizes the y axis; equal values collapse into one entry.
                TreeSet<Float> measurmentTreeSet = new TreeSet<>();
                jsonArraySteps = new JSONArray();
                for (WaterMeasurement wMeasurement : measurement) {
                    if (wMeasurement.isGoalValueAvailable()) {
                        measurmentTreeSet.add(wMeasurement.getGoalWaterValue());
                    }
                    measurmentTreeSet.add(wMeasurement.getWaterConsumedValue());
                    jsonObjectData = new JSONObject();
                    // getMeasurementDate may throw ParseException, which is handled by the first
                    // catch below.
                    jsonObjectData.put("xValue", wMeasurement.getMeasurementDate(sdfDate));
                    jsonObjectData.put("yValue", wMeasurement.getWaterConsumedValue());
                    jsonObjectData.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));
                    jsonArraySteps.put(jsonObjectData);
                }

                xPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                xPropertyOption.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
                xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
                yPropertyOption.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
                yPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

                header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Water));

                ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);
                // Sets the y-axis step size to 2 for the overview chart.
                chartPropertyOverview.setyStepSize(2);

                // The goal line is taken from the latest measurement only
                if (measurement.size() > 0 && measurement.get(measurement.size() - 1) != null) {
                    if (measurement.get(measurement.size() - 1).isGoalValueAvailable()) {
                        Goal goal = Utilities.getDefaultGoalPropertyForBP(activity);
                        goal.setGoal(Constants.isDisplayWaterUnitLiter() ? measurement.get(measurement.size() - 1).getGoalLiter() : measurement.get(measurement.size() - 1).getGoalFloZ());
                        chartPropertyOverview.setGoal(goal);
                    }
                }

                // The chart is only treated as empty when the largest value is zero. For example,
                // consumed 1.5 with goal 2.0 gives last() = 2.0, and the axis max comes from
                // setGraphYAxisMaxValue(2.0, 0.1f). All-zero values with no goal give 0.0, which
                // shows the no-measurement panel; the graph is still built below.
                if (measurmentTreeSet.size() > 0 && measurmentTreeSet.last() != 0.0f) {
                    llWaterGraphSteps.setVisibility(View.VISIBLE);
                    chartPropertyOverview.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(measurmentTreeSet.last(), 0.1f));
                    chartPropertyOverview.setMinYAxisValue(0.0f);
                } else {
                    llNoMeasurementOverviewWaterGraphSteps.setVisibility(View.VISIBLE);
                    ivWaterGraph.setOnClickListener(null);
                }

                chartPropertyOverview.setType(Enumeration.ChartType.BAR);
                chartPropertyOverview.setData(jsonArraySteps);
                // The old graph is removed first so the container only ever holds one chart.
                llWaterGraphSteps.removeAllViews();
                gvWater = new GraphView(activity, chartPropertyOverview);
                // Gives the graph a reference back to this fragment.
                gvWater.frg = this;
                gvWater.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llWaterGraphSteps.addView(gvWater);
            } catch (ParseException e) {
                App.error(TAG, " DateException ", e);
                log.error(TAG + " DateException ", e);
            } catch (JSONException e) {
                App.error(TAG, " JSON Array Exception", e);
                log.error(TAG + " JSON Array Exception", e);
            }
        } else {
            ivWaterGraph.setOnClickListener(null);
            setVisibility(View.GONE, llWaterGraphSteps);
            setVisibility(View.VISIBLE, llNoMeasurementOverviewWaterGraphSteps);
        }
    }

    @Override
    public void onClick(View view) {
        // Back and info act only when this fragment or OverviewCommonBaseFragment is the current
        // fragment, so a click that arrives while another screen is on top does nothing.
        switch (view.getId()) {
            case R.id.fab: {
                addWaterMeasurement();
                break;
            }
            case R.id.ivWaterGraphSteps: {
                callDetailGraph(Enumeration.GraphDetailMode.WaterClass, activity.getResources().getString(Constants.isDisplayWaterUnitLiter() ? R.string.OverviewWaterGraph_lbl_UnitLiter : R.string.OverviewWaterGraph_lbl_UnitFlOz));
                break;
            }
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo: {
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.WaterClass.getValue()), null, true);
                }
                break;
            }
        }
    }

    /**
     * Builds one detail fragment per tab (Day, Week, Month, Year), each with its own
     * DetailGraphDisplay that shares the same subtitle and mode. It then pushes them together
     * inside a four-tab container labelled with the back and detail strings.
     */
    private void callDetailGraph(Enumeration.GraphDetailMode graphMode, String subTitle) {
        OverviewCommonGraphDetailFragment fragmentDay, fragmentWeek, fragmentMonth, fragmentYear;
        fragmentDay = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), Enumeration.TabMode.Day, new DetailGraphDisplay(subTitle, Enumeration.DeviceClassesName.WaterClass, Enumeration.TabMode.Day, graphMode));
        fragmentWeek = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week, new DetailGraphDisplay(subTitle, Enumeration.DeviceClassesName.WaterClass, Enumeration.TabMode.Week, graphMode));
        fragmentMonth = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month, new DetailGraphDisplay(subTitle, Enumeration.DeviceClassesName.WaterClass, Enumeration.TabMode.Month, graphMode));
        fragmentYear = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year, new DetailGraphDisplay(subTitle, Enumeration.DeviceClassesName.WaterClass, Enumeration.TabMode.Year, graphMode));
        activity.pushFrg(CommonBaseFragmentFourTab.getInstance(activity, fragmentDay, fragmentWeek, fragmentMonth, fragmentYear,getString(R.string.Common_btn_Back),getString(R.string.Common_lbl_Detail)),null, true);

    }

    /**
     * On save, the callback sets four static flags. Of these, this fragment reads
     * isWaterGraphNeedToUpdate and isWaterRecordAddedOrUpdated in onResume to reload the chart
     * when the user returns.
     */
    private void addWaterMeasurement() {

        HMBaseViewBindingFragment frgInput = InputWaterFragment.getInstance(activity, null, new InputWaterFragment.InputWaterUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isBloodGlucoseWasFasting, boolean isHbA1cWasFasting, WaterMeasurement waterMeasurement) {
                if (isSave) {
                    try {
                        Constants.UPDATE_WATER_GUAGE = true;
                        Constants.isWaterGraphNeedToUpdate = true;
                        Constants.isWaterDataFragmentUpdate = true;
                        Constants.isWaterRecordAddedOrUpdated = true;
                    } catch (Exception e) {
                        App.error(TAG, "addWaterMeasurement", e);
                        log.error(TAG, "addWaterMeasurement", e);
                    }

                }
            }
        });
        // The goal settings screen is built with frgInput.
        HMBaseViewBindingFragment frgGoalSetting = GoalSettingsWaterFragment.getInstance(frgInput, getString(R.string.Overview_lbl_Measurement));

        // The goal settings screen is shown first until a default water goal has been set
        if (activity.sharedPref.isFirstTimeGoalDefaultWaterSet()) {
            // Both branches push with frgInput's arguments, even when the goal screen is the one
            // pushed.
            activity.pushFrg(frgInput, frgInput.getArguments(), true);
        } else {
            activity.pushFrg(frgGoalSetting, frgInput.getArguments(), true);
        }
    }

    /**
     * A non-static inner task, so it holds a reference to this fragment and calls setMeasurement
     * on it when it finishes.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<WaterMeasurement>> {

        @Override
        protected ArrayList<WaterMeasurement> doInBackground(Void... params) {
            // The database read happens here on the worker thread, off the UI thread.
            ArrayList<WaterMeasurements> waterMeasurementsList = waterDataHelper.getWaterOverViewGraphData();
            ArrayList<WaterMeasurement> waterMeasurements = new ArrayList<>();
            for (int i = 0; i < waterMeasurementsList.size(); i++) {
                WaterMeasurement waterMeasurement = new WaterMeasurement(waterMeasurementsList.get(i));
                // Only the last record gets goal settings, looked up for its own date;
                // setMeasurement draws the goal line from this same last record.
                if (i == waterMeasurementsList.size() - 1) {
                    waterMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(waterMeasurement.getMeasurementDate(), Enumeration.DeviceClassesName.WaterClass.getValue(), false));

                }
                waterMeasurements.add(waterMeasurement);
            }
            return waterMeasurements;
        }

        @Override
        protected void onPostExecute(ArrayList<WaterMeasurement> measurements) {
            super.onPostExecute(measurements);
            // Runs on the main thread, so the views can be updated directly.
            setMeasurement(measurements);
        }
    }


    /**
     * Otto delivers this on the posting thread. The reload is therefore posted with runOnUiThread,
     * and it is skipped when the activity is gone or no longer running.
     */
    @Subscribe
    public void onReadMeasurement(ReadMeasurement readMeasurement) {
        if (activity != null && !activity.isActivityNotRunning()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                }
            });
        }
    }

}
