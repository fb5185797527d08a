/*
 * Shows the pulse overview screen, with four charts built from stored pulse measurements: a
 * combined min/max/average chart, and separate max, average and min charts. loadData and fetchData
 * start FetchDataAsync, which reads the records off the main thread and attaches goal settings to
 * the newest one. Its result goes to setMeasurement, which builds series and axis ranges and swaps
 * each chart container with its "no measurement" placeholder. The static Constants flags are
 * shared with the input screen: saving a measurement sets them, and onResume or an
 * UpdatePulseAreaPortraitGraphEvent triggers a refetch. Taps on chart icons open a four-tab detail
 * view, and the floating button opens pulse input.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseAreaPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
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

/**
 * Fragment holding the pulse overview charts. It is also the click listener for the chart icons
 * and the floating button, and it receives toolbar ids in onClick.
 */
public class OverviewPulseAreaGraphFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Tag used in log messages and in isCurrentFragment checks, so toolbar clicks only act while
     * this screen is current.
     */
    private static final String TAG = "OverviewPulseAreaGraphFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewPulseAreaGraphFragment.class);
    private ScrollView svOverview;
    private SimpleDateFormat sdfDate;

    private DashboardActivity activity;
    private XYPropertyOption xPropertyOption;
    private XYPropertyOption yPropertyOption;
    private Header header;
    /**
     * Scratch object reassigned for every chart point; each series gets its own fresh instance, so
     * no point is shared between arrays.
     */
    private JSONObject jsonObjectData;
    /**
     * Holds the three series of the combined chart: index 0 holds minimum, 1 maximum and 2
     * average, in the order of the chart types set in setMeasurement.
     */
    private JSONArray[] jsonArrayCombine;
    private JSONArray jsonArrayPulseMax;
    private JSONArray jsonArrayPulseMin;
    private JSONArray jsonArrayAvg;
    private HMImageView ivPulsebpmGrapPulsebpm;
    private HMImageView ivPulseGraphPulseMax;
    private HMImageView ivPulseGraphPulseAvg;
    private HMImageView ivPulseGraphPulsemin;
    /**
     * The current background fetch, kept so fetchData and onDestroyView can pass it to
     * destroyAsync before it is replaced or the view goes away.
     */
    private FetchDataAsync fetchDataAsync;
    private PulseAreaDataHelper pulseAreaDataHelper;
    /**
     * Placeholder layouts shown instead of the matching chart container when there is nothing to
     * plot; each is toggled opposite to its partner below.
     */
    private LinearLayout llNoMeasurementOverviewPulseAreaGraphPulseMax, llNoMeasurementOverviewPulseAreaGraphPulseAvg, llNoMeasurementOverviewPulseAreaGraphPulseMin, llNoMeasurementOverviewPulseAreaGraphCommon;
    /**
     * Chart containers; llBloodPressureGraphCommon holds the combined pulse chart. Each is cleared
     * and given a new GraphView on every setMeasurement.
     */
    private LinearLayout llPulseAreaGraphPulseMax, llPulseAreaGraphPulseAvg, llPulseAreaGraphPulseMin,
            llBloodPressureGraphCommon;
    private GraphView gvPulseMax, gvPulse, gvPulseMin, gvPulseCombine;
    private FloatingActionButton fab;

    /**
     * Factory that sets requireToLoadData, so the first onResume skips the flag-driven refetch and
     * only clears the flag.
     */
    public static OverviewPulseAreaGraphFragment getInstance() {
        OverviewPulseAreaGraphFragment frg = new OverviewPulseAreaGraphFragment();
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frg = inflater.inflate(R.layout.frg_overview_pulse_graph, container, false);
        return frg;
    }

    @Override
    public void initVariables() {
        // The cast assumes the fragment is hosted by DashboardActivity; another host would throw
        // ClassCastException here.
        activity = (DashboardActivity) getActivity();
        pulseAreaDataHelper = new PulseAreaDataHelper(activity);
        // Three slots, one per combined series; they are filled with fresh arrays in
        // setMeasurement.
        jsonArrayCombine = new JSONArray[3];
        jsonArrayPulseMax = new JSONArray();
        jsonArrayPulseMin = new JSONArray();
        jsonArrayAvg = new JSONArray();
        jsonObjectData = new JSONObject();
        xPropertyOption = new XYPropertyOption();
        yPropertyOption = new XYPropertyOption();
        header = new Header();
        // SimpleDateFormat is not thread-safe; it is only used in setMeasurement, which runs on
        // the main thread from onPostExecute.
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(activity.getResources().getString(R.string.Common_lbl_Puls));
    }

    @Override
    public boolean canScrollUp() {
        // When the scroll view exists and is on screen, the answer comes from its real scroll
        // position. Otherwise the method reports true.
        if (svOverview != null && svOverview.isShown()) {
            return canViewScrollUp(svOverview);
        }

        return true;
    }

    @Override
    public void addListeners() {
        // These views come from initViews, so initViews must run before addListeners or these
        // calls throw NullPointerException.
        fab.setOnClickListener(this);
        ivPulsebpmGrapPulsebpm.setOnClickListener(this);
        ivPulseGraphPulseMax.setOnClickListener(this);
        ivPulseGraphPulseAvg.setOnClickListener(this);
        ivPulseGraphPulsemin.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData();
    }

    public void fetchData() {
        // The previous task goes to destroyAsync before a new one is created, so a slower earlier
        // fetch does not overwrite newer results. The thread pool executor lets this task run
        // without waiting behind other AsyncTasks on the serial executor.
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns the measurement list into chart data and views. A null or empty list hides all charts
     * and shows every placeholder. Otherwise each of the four charts is built, and is hidden
     * individually if all its values are zero.
     */
    private void setMeasurement(ArrayList<PulseMeasurement> measurementData) {
        hideSoftKeyboard();
        // Icons only open detail graphs when there is data. The per-chart checks below may detach
        // a listener again.
        ivPulsebpmGrapPulsebpm.setOnClickListener(measurementData != null && measurementData.size() > 0 ? this : null);
        ivPulseGraphPulseMax.setOnClickListener(measurementData != null && measurementData.size() > 0 ? this : null);
        ivPulseGraphPulseAvg.setOnClickListener(measurementData != null && measurementData.size() > 0 ? this : null);
        ivPulseGraphPulsemin.setOnClickListener(measurementData != null && measurementData.size() > 0 ? this : null);

        if (measurementData != null && measurementData.size() > 0) {
            setVisibility(View.VISIBLE, llBloodPressureGraphCommon, llPulseAreaGraphPulseMax, llPulseAreaGraphPulseAvg, llPulseAreaGraphPulseMin);
            setVisibility(View.GONE, llNoMeasurementOverviewPulseAreaGraphCommon, llNoMeasurementOverviewPulseAreaGraphPulseMax, llNoMeasurementOverviewPulseAreaGraphPulseAvg, llNoMeasurementOverviewPulseAreaGraphPulseMin);
            try {
                // TreeSets keep distinct values sorted, so first() and last() give the lowest and
                // highest value for each axis range. tsPulseDelta collects all three readings for
                // the combined chart.
                TreeSet<Integer> tsPulseDelta = new TreeSet<>();
                TreeSet<Integer> tsPulseMax = new TreeSet<>();
                TreeSet<Integer> tsPulseMin = new TreeSet<>();
                TreeSet<Integer> tsPulseAvg = new TreeSet<>();

                // Fresh arrays on every call, so a refresh replaces the series instead of
                // appending to the previous points.
                jsonArrayPulseMin = new JSONArray();
                jsonArrayPulseMax = new JSONArray();
                jsonArrayAvg = new JSONArray();

                jsonArrayCombine[0] = new JSONArray();
                jsonArrayCombine[1] = new JSONArray();
                jsonArrayCombine[2] = new JSONArray();

                for (PulseMeasurement data : measurementData) {
                    // Goal targets join the average set, so the axis range also covers the goal
                    // band. For example, averages 70 and 75 with targets 60 and 100 give {60, 70,
                    // 75, 100}, so the axis is derived from 60 and 100.
                    if (data.isGoalValueAvailable()) {
                        tsPulseAvg.add(data.getPulseTargetMax());
                        tsPulseAvg.add(data.getPulseTargetMin());
                    }

                    tsPulseDelta.add(data.getPulseMax());
                    tsPulseDelta.add(data.getPulseMin());
                    tsPulseDelta.add(data.getPulseAverage());

                    tsPulseMax.add(data.getPulseMax());
                    tsPulseMin.add(data.getPulseMin());
                    tsPulseAvg.add(data.getPulseAverage());

                    // Label is the date without year plus the time. All six points of one
                    // measurement share it, so the series line up on the same x positions.
                    String xValue = data.getStartTime(sdfDate) + " " + data.getStartTime(sdfTimeWithoutMeridian);

                    jsonObjectData = new JSONObject();
                    jsonObjectData.put("pointColor", getResources().getColor(R.color.ilink_orange));
                    jsonObjectData.put("xValue", xValue);
                    jsonObjectData.put("yValue", data.getPulseMin());
                    jsonArrayCombine[0].put(jsonObjectData);

                    jsonObjectData = new JSONObject();
                    jsonObjectData.put("pointColor", getResources().getColor(R.color.ilink_orange));
                    jsonObjectData.put("xValue", xValue);
                    jsonObjectData.put("yValue", data.getPulseMax());
                    jsonArrayCombine[1].put(jsonObjectData);

                    jsonObjectData = new JSONObject();
                    jsonObjectData.put("pointColor", getResources().getColor(R.color.ilink_orange));
                    jsonObjectData.put("xValue", xValue);
                    jsonObjectData.put("yValue", data.getPulseAverage());
                    jsonArrayCombine[2].put(jsonObjectData);

                    jsonObjectData = new JSONObject();
                    jsonObjectData.put("xValue", xValue);
                    jsonObjectData.put("yValue", data.getPulseAverage());
                    jsonObjectData.put("pointColor", getResources().getColor(R.color.ilink_orange));
                    jsonArrayAvg.put(jsonObjectData);

                    jsonObjectData = new JSONObject();
                    jsonObjectData.put("xValue", xValue);
                    jsonObjectData.put("yValue", data.getPulseMax());
                    jsonObjectData.put("pointColor", getResources().getColor(R.color.ilink_orange));
                    jsonArrayPulseMax.put(jsonObjectData);

                    jsonObjectData = new JSONObject();
                    jsonObjectData.put("xValue", xValue);
                    jsonObjectData.put("yValue", data.getPulseMin());
                    jsonObjectData.put("pointColor", getResources().getColor(R.color.ilink_orange));
                    jsonArrayPulseMin.put(jsonObjectData);
                }

                // Both axis options carry the average label and the same fonts. They are shared by
                // all four chart properties.
                xPropertyOption = new XYPropertyOption();
                xPropertyOption.setPropertyName(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
                xPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
                yPropertyOption = new XYPropertyOption();
                yPropertyOption.setPropertyName(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
                yPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
                // The same Header instance is handed to all four chart properties, so
                // setHeaderText through any of them changes that one shared object.
                header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Puls));

                // Each chart starts from the default chart property and then gets the shared axis
                // options, the header and a y step size of 2.
                ChartProperty pulseChartProperty = Utilities.setDefaultChartPropertyForBP(activity);
                pulseChartProperty.setxProperty(xPropertyOption);
                pulseChartProperty.setyProperty(yPropertyOption);
                pulseChartProperty.setHeader(header);
                pulseChartProperty.getHeader().setHeaderText(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm));
                pulseChartProperty.setyStepSize(2);

                // The chart is shown only if some value is non-zero. Axis bounds come from
                // GraphView helpers applied to the lowest and highest values with 10 as the second
                // argument. All-zero data shows the placeholder and disables the icon tap.
                if (tsPulseDelta.size() > 0 && tsPulseDelta.last() != 0) {
                    llBloodPressureGraphCommon.setVisibility(View.VISIBLE);
                    llNoMeasurementOverviewPulseAreaGraphCommon.setVisibility(View.GONE);
                    pulseChartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(tsPulseDelta.last(), 10));
                    pulseChartProperty.setMinYAxisValue(GraphView.setGraphYAxisMinValue(tsPulseDelta.first(), 10));
                } else {
                    ivPulsebpmGrapPulsebpm.setOnClickListener(null);
                    llBloodPressureGraphCommon.setVisibility(View.GONE);
                    llNoMeasurementOverviewPulseAreaGraphCommon.setVisibility(View.VISIBLE);
                }
                // Min and max series are drawn as scatter points and the average as a line.
                // Vertical lines are requested between points, and the first line chart is dashed.
                pulseChartProperty.setRequireVerticalLineBetPoints(true);
                pulseChartProperty.getLinecharts()[0].setLineType("dash");
                pulseChartProperty.setType(Enumeration.ChartType.SCATTERR, Enumeration.ChartType.SCATTERR, Enumeration.ChartType.LINE);
                pulseChartProperty.setData(jsonArrayCombine);
                // The chart is built even in the placeholder case, so the hidden container still
                // holds a current GraphView.
                llBloodPressureGraphCommon.removeAllViews();
                gvPulseCombine = new GraphView(activity, pulseChartProperty);
                gvPulseCombine.frg = this;
                gvPulseCombine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llBloodPressureGraphCommon.addView(gvPulseCombine);

                // Clears the container and adds the combined chart again, so it ends up there
                // exactly once.
                llBloodPressureGraphCommon.removeAllViews();
                llBloodPressureGraphCommon.addView(gvPulseCombine);

                // Maximum-only chart: same setup, with the range taken from tsPulseMax.
                ChartProperty pulseMaxProperty = Utilities.setDefaultChartPropertyForBP(activity);
                pulseMaxProperty.setxProperty(xPropertyOption);
                pulseMaxProperty.setyProperty(yPropertyOption);
                pulseMaxProperty.setHeader(header);
                pulseMaxProperty.setyStepSize(2);

                if (tsPulseMax.size() > 0 && tsPulseMax.last() != 0) {
                    llPulseAreaGraphPulseMax.setVisibility(View.VISIBLE);
                    llNoMeasurementOverviewPulseAreaGraphPulseMax.setVisibility(View.GONE);
                    pulseMaxProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(tsPulseMax.last(), 10));
                    pulseMaxProperty.setMinYAxisValue(GraphView.setGraphYAxisMinValue(tsPulseMax.first(), 10));
                } else {
                    ivPulseGraphPulseMax.setOnClickListener(null);
                    llPulseAreaGraphPulseMax.setVisibility(View.GONE);
                    llNoMeasurementOverviewPulseAreaGraphPulseMax.setVisibility(View.VISIBLE);
                }
                pulseMaxProperty.setData(jsonArrayPulseMax);
                llPulseAreaGraphPulseMax.removeAllViews();
                gvPulseMax = new GraphView(activity, pulseMaxProperty);
                gvPulseMax.frg = this;
                gvPulseMax.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llPulseAreaGraphPulseMax.addView(gvPulseMax);

                // Average chart: the shared header text is switched to the average label, and a
                // goal band is added when available.
                ChartProperty pulseAvgProperty = Utilities.setDefaultChartPropertyForBP(activity);
                pulseAvgProperty.setHeader(header);
                pulseAvgProperty.setxProperty(xPropertyOption);
                pulseAvgProperty.setyProperty(yPropertyOption);
                pulseAvgProperty.getHeader().setHeaderText(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
                pulseAvgProperty.setyStepSize(2);
                // The goal comes from the last record, the only one FetchDataAsync gives goal
                // settings to. Its range is [target min, target max].
                if (measurementData != null && measurementData.get(measurementData.size() - 1).isGoalValueAvailable()) {
                    Goal goal = Utilities.getDefaultGoalPropertyForBP(activity);
                    goal.setRange(new int[]{measurementData.get(measurementData.size() - 1).getPulseTargetMin(), measurementData.get(measurementData.size() - 1).getPulseTargetMax()});
                    pulseAvgProperty.setGoal(goal);
                }
                pulseAvgProperty.setData(jsonArrayAvg);
                // Because tsPulseAvg also holds the goal targets, a non-zero target keeps this
                // chart visible even when every average is zero.
                if (tsPulseAvg.size() > 0 && tsPulseAvg.last() != 0) {
                    llPulseAreaGraphPulseAvg.setVisibility(View.VISIBLE);
                    llNoMeasurementOverviewPulseAreaGraphPulseAvg.setVisibility(View.GONE);
                    pulseAvgProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(tsPulseAvg.last(), 10));
                    pulseAvgProperty.setMinYAxisValue(GraphView.setGraphYAxisMinValue(tsPulseAvg.first(), 10));
                } else {
                    ivPulseGraphPulseAvg.setOnClickListener(null);
                    llPulseAreaGraphPulseAvg.setVisibility(View.GONE);
                    llNoMeasurementOverviewPulseAreaGraphPulseAvg.setVisibility(View.VISIBLE);
                }
                llPulseAreaGraphPulseAvg.removeAllViews();
                gvPulse = new GraphView(activity, pulseAvgProperty);
                gvPulse.frg = this;
                gvPulse.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llPulseAreaGraphPulseAvg.addView(gvPulse);

                // Minimum-only chart: same setup, with the range taken from tsPulseMin.
                ChartProperty pulseMinProperty = Utilities.setDefaultChartPropertyForBP(activity);
                pulseMinProperty.setxProperty(xPropertyOption);
                pulseMinProperty.setyProperty(yPropertyOption);
                pulseMinProperty.setHeader(header);
                pulseMinProperty.setData(jsonArrayPulseMin);
                pulseMinProperty.setyStepSize(2);
                if (tsPulseMin.size() > 0 && tsPulseMin.last() != 0) {
                    llPulseAreaGraphPulseMin.setVisibility(View.VISIBLE);
                    llNoMeasurementOverviewPulseAreaGraphPulseMin.setVisibility(View.GONE);
                    pulseMinProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(tsPulseMin.last(), 10));
                    pulseMinProperty.setMinYAxisValue(GraphView.setGraphYAxisMinValue(tsPulseMin.first(), 10));
                } else {
                    ivPulseGraphPulsemin.setOnClickListener(null);
                    llPulseAreaGraphPulseMin.setVisibility(View.GONE);
                    llNoMeasurementOverviewPulseAreaGraphPulseMin.setVisibility(View.VISIBLE);
                }
                llPulseAreaGraphPulseMin.removeAllViews();
                gvPulseMin = new GraphView(activity, pulseMinProperty);
                gvPulseMin.frg = this;
                gvPulseMin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llPulseAreaGraphPulseMin.addView(gvPulseMin);
            } catch (ParseException e) {
                App.error(TAG, " DateException ", e);
                log.error(TAG + "_DateException ", e);
            } catch (JSONException e) {
                App.error(TAG, " JSON Array Exception", e);
                log.error(TAG + "_JSON Array Exception", e);
            }
        } else {
            // No records: every chart container is hidden and every placeholder shown. The icon
            // listeners were already cleared above.
            setVisibility(View.GONE, llBloodPressureGraphCommon, llPulseAreaGraphPulseMax, llPulseAreaGraphPulseAvg, llPulseAreaGraphPulseMin);
            setVisibility(View.VISIBLE, llNoMeasurementOverviewPulseAreaGraphCommon, llNoMeasurementOverviewPulseAreaGraphPulseMax, llNoMeasurementOverviewPulseAreaGraphPulseAvg, llNoMeasurementOverviewPulseAreaGraphPulseMin);
        }
    }

    @Override
    public void initViews(View view) {
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        ivPulsebpmGrapPulsebpm = (HMImageView) view.findViewById(R.id.ivPulsebpmGrapPulsebpm);
        ivPulseGraphPulseMax = (HMImageView) view.findViewById(R.id.ivPulseGraphPulseMax);
        ivPulseGraphPulseAvg = (HMImageView) view.findViewById(R.id.ivPulseGraphPulseAvg);
        ivPulseGraphPulsemin = (HMImageView) view.findViewById(R.id.ivPulseGraphPulsemin);

        llBloodPressureGraphCommon = (LinearLayout) view.findViewById(R.id.llBloodPressureGraphCommon);
        llPulseAreaGraphPulseMax = (LinearLayout) view.findViewById(R.id.llPulseAreaGraphPulseMax);
        llPulseAreaGraphPulseAvg = (LinearLayout) view.findViewById(R.id.llPulseAreaGraphPulseAvg);
        llPulseAreaGraphPulseMin = (LinearLayout) view.findViewById(R.id.llPulseAreaGraphPulseMin);
        llNoMeasurementOverviewPulseAreaGraphCommon = (LinearLayout) view.findViewById(R.id.llNoMeasurementOverviewPulseAreaGraphCommon);
        llNoMeasurementOverviewPulseAreaGraphPulseMax = (LinearLayout) view.findViewById(R.id.llNoMeasurementOverviewPulseAreaGraphPulseMax);
        llNoMeasurementOverviewPulseAreaGraphPulseAvg = (LinearLayout) view.findViewById(R.id.llNoMeasurementOverviewPulseAreaGraphPulseAvg);
        llNoMeasurementOverviewPulseAreaGraphPulseMin = (LinearLayout) view.findViewById(R.id.llNoMeasurementOverviewPulseAreaGraphPulseMin);
        svOverview = (ScrollView) view.findViewById(R.id.svOverview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPulsebpmGrapPulsebpm:
                callDetailGraph(Enumeration.GraphDetailMode.PulseAll, activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm));
                break;
            case R.id.ivPulseGraphPulseMax:
                callDetailGraph(Enumeration.GraphDetailMode.PulseMax, activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MaxPulsebpm));
                break;
            case R.id.ivPulseGraphPulseAvg:
                callDetailGraph(Enumeration.GraphDetailMode.PulseAvg, activity.getResources().getString(R.string.OverviewPulseGraph_lbl_AvgPulsebpm));
                break;
            case R.id.ivPulseGraphPulsemin:
                callDetailGraph(Enumeration.GraphDetailMode.PulseMin, activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MinPulsebpm));
                break;
            case R.id.fab:
                addPulseMeasurement();
                break;
            // Toolbar ids act only when this fragment or OverviewCommonBaseFragment is current, so
            // a toolbar tap meant for another screen does nothing here.
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewPulseAreaGraphFragment.TAG)) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.PulseClass.getValue()), null, true);

                }
                break;
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewPulseAreaGraphFragment.TAG)) {
                    activity.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens pulse input. If the default pulse goal was never set, the goal settings screen opens
     * first and receives the input fragment.
     */
    private void addPulseMeasurement() {
        HMBaseViewBindingFragment inputPulseFragment = InputPulseFragment.getInstance(activity, null, new InputPulseFragment.InputPluseUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isContinue, boolean isPulseSet, PulseMeasurement pulseMeasurement) {
                // A save sets the four static refresh flags. onResume checks two of them and
                // refetches when this screen returns.
                if (isSave) {
                    try {
                        Constants.UPDATE_PULSEAREA_GUAGE = true;
                        Constants.isPulsetAreaGraphNeedToUpdate = true;
                        Constants.isPulseAreaDataFragmentUpdate = true;
                        Constants.isPulseAreaRecordAddedOrUpdated = true;
                    } catch (Exception e) {
                        App.error(TAG, "addPulseMeasurement", e);
                        log.error(TAG + "_addPulseMeasurement", e);
                    }
                }
            }
        });

        HMBaseViewBindingFragment goalSettingPulseFragment = GoalSettingsPulseFragment.getInstance(inputPulseFragment, getString(R.string.Overview_lbl_Measurement));
        if (activity.sharedPref.isFirstTimeGoalDefaultPASet()) {
            activity.pushFrg(inputPulseFragment, inputPulseFragment.getArguments(), true);
        } else {
            activity.pushFrg(goalSettingPulseFragment, goalSettingPulseFragment.getArguments(), true);
        }
    }

    /**
     * Opens a four-tab detail container for Day, Week, Month and Year. Each tab gets a detail
     * fragment whose DetailGraphDisplay carries the title, the pulse device class, the tab mode
     * and the given trend mode.
     */
    void callDetailGraph(Enumeration.GraphDetailMode trendMode, String xmlCode) {

        CommonBaseFragmentFourTab selectedFrg = CommonBaseFragmentFourTab.getInstance(activity,
                OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), Enumeration.TabMode.Day,
                        new DetailGraphDisplay(xmlCode, Enumeration.DeviceClassesName.PulseClass, Enumeration.TabMode.Day, trendMode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week,
                        new DetailGraphDisplay(xmlCode, Enumeration.DeviceClassesName.PulseClass, Enumeration.TabMode.Week, trendMode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month,
                        new DetailGraphDisplay(xmlCode, Enumeration.DeviceClassesName.PulseClass, Enumeration.TabMode.Month, trendMode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year,
                        new DetailGraphDisplay(xmlCode, Enumeration.DeviceClassesName.PulseClass, Enumeration.TabMode.Year, trendMode)),
                getString(R.string.Common_btn_Back)
                , getString(R.string.Common_lbl_Detail));
        activity.pushFrg(selectedFrg, null, true);
    }

    @Override
    public void onDestroyView() {
        // Passes the pending fetch to destroyAsync before the base class tears down the views, the
        // same step fetchData takes before starting a new task.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    @Subscribe
    public void onUpdatePulseAreaPortraitGraphEvent(final UpdatePulseAreaPortraitGraphEvent eventUpdate) {
        // Before initVariables runs there is no activity, so the event is ignored.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchDataAsync = new FetchDataAsync();
                    fetchDataAsync.execute();
                    Constants.isPulsetAreaGraphNeedToUpdate = false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume after getInstance, while requireToLoadData is still true.
        // Later resumes refetch only when one of the two pulse area flags is set.
        if (activity != null && !requireToLoadData) {
            // Recreated if missing, since FetchDataAsync reads from it off the main thread.
            if (pulseAreaDataHelper == null) {
                pulseAreaDataHelper = new PulseAreaDataHelper(activity);
            }

            if (Constants.isPulsetAreaGraphNeedToUpdate || Constants.isPulseAreaRecordAddedOrUpdated) {
                fetchData();
                updateConstantFlagFalse(Constants.isPulsetAreaGraphNeedToUpdate, Constants.isPulseAreaRecordAddedOrUpdated);
            }
        }
        // Registration here is paired with the unregister call in onPause.
        BleApi.registerForNotifications(this);

        // Cleared after the first resume, so later resumes run the flag check above.
        if (requireToLoadData) {
            requireToLoadData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so notifications stop while the fragment is
        // paused.
        BleApi.unRegisterForNotifications(this);
    }

    /**
     * Loads pulse records off the main thread and hands them to setMeasurement on the main thread.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<PulseMeasurement>> {

        @Override
        protected ArrayList<PulseMeasurement> doInBackground(Void... params) {
            // Each stored record is wrapped in a chart PulseMeasurement. An empty result skips the
            // loop and returns an empty list, which shows the placeholders.
            ArrayList<PulseMeasurements> pulseMeasurements = pulseAreaDataHelper.getPulseAreaOverViewGraphData();
            ArrayList<PulseMeasurement> recordList = new ArrayList<>();
            PulseMeasurement pulseMeasurement;
            for (int i = 0; i < pulseMeasurements.size(); i++) {
                pulseMeasurement = new PulseMeasurement(pulseMeasurements.get(i));
                // only the latest measurement carries the goal range
                if (i == pulseMeasurements.size() - 1) {
                    // Goal settings are looked up for this record's start time and the pulse
                    // device class.
                    pulseMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(pulseMeasurement.getStartTime(), Enumeration.DeviceClassesName.PulseClass.getValue()));
                }
                recordList.add(pulseMeasurement);
            }

            return recordList;
        }

        @Override
        protected void onPostExecute(ArrayList<PulseMeasurement> pulseMeasurements) {
            super.onPostExecute(pulseMeasurements);
            // Runs on the main thread, so setMeasurement can touch views directly.
            setMeasurement(pulseMeasurements);
        }
    }
}
