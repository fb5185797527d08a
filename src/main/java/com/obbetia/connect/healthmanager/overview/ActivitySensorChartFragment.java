/*
 * Draws a bar chart of the user's daily activity measurements, with up to seven days on the x
 * axis, and lets a tap on the header cycle through steps, distance, duration and calories. The
 * data is loaded through ActivitySensorDataHelper. fillData then hands it to setXAxisLabels, which
 * fills the bar series and date labels, and to setYAxisLabels, which sets the y range and its text
 * labels. createChart then wraps the shared dataset and renderer in a new achartengine view. A
 * green goal line is added as a third series only for steps with a step goal or calories with a
 * calorie goal. setTargetLine keeps the dataset's series count in step with the chart-type array
 * built in createChart. Refreshes happen on resume, on taps and on Otto bus events, which are
 * received only between onResume and onPause.
 */
package com.obbetia.connect.healthmanager.overview;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ActivitySensorChartFragment.
 */
public class ActivitySensorChartFragment extends Fragment {

    /**
     * Errors are sent both to Android's Log under this tag and to the slf4j logger below.
     */
    private static final String TAG = ActivitySensorChartFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ActivitySensorChartFragment.class);

    /**
     * changeGraph - The Layout which switches between steps, distance, duration, calories when clicked
     * graphName - The TextView of changeGraph which displays steps, distance, duration, calories
     * graphLayout - The Chart will be added to this Layout
     * mDataset - The Dataset which displays the values in the Chart
     * mRenderer - The Renderer which renders the Chart
     * mTimeSeries1 - The TimeSeries gets the X and Y Values received from the Dataset.
     * mTimeSeries2 - The TimeSeries gets the X and Y Values received from the Dataset.
     * mTimeSeries3 - The TimeSeries holding the goal line.
     * mSeriesRenderer1 - The Series Renderer of TimeSeries
     * mSeriesRenderer2 - The Series Renderer of TimeSeries
     * mSeriesRenderer3 - The Series Renderer of the goal line
     * mChart - The Chart which displays the activity measurements
     * newSymbols - The symbols of Decimal Format
     * newDecimalFormat - The Decimal Format holding the symbols of decimal format
     * currentGraph - Holds the Current Graph whether steps, duration, distance, calories
     * multiplicationFactor - Holds the factor on multiplying with resolution to set the screen proportions
     * activitySensorDataHelper - The DataHelper uses to get values from DB by query
     */

    private final String STEPS = "Steps";
    /**
     * Together with STEPS, these strings are internal keys compared with equals to pick the
     * metric; the header text shown to the user comes from string resources instead.
     */
    private final String DURATION = "Duration";
    private final String DISTANCE = "Distance";
    private final String CALORIE = "Calorie";

    private LinearLayout changeGraph = null;
    private TextView graphName = null;
    private LinearLayout graphLayout = null;

    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;

    /**
     * Series1 holds the lower part of each bar (walked steps, normal distance or normal duration,
     * or the calorie value), and series2 holds the full daily total, so series2 is never smaller
     * than series1 when both values are non-negative.
     */
    private TimeSeries mTimeSeries1 = null;
    private TimeSeries mTimeSeries2 = null;
    private TimeSeries mTimeSeries3 = null;

    private XYSeriesRenderer mSeriesRenderer1 = null;
    private XYSeriesRenderer mSeriesRenderer2 = null;
    private XYSeriesRenderer mSeriesRenderer3 = null;

    private GraphicalView mChart = null;
    /**
     * Screen width divided by 320, set in onCreateView before any sizing in setRenderingStyle
     * reads it; it stays 0 until then.
     */
    private float multiplicationFactor = 0;
    private DecimalFormatSymbols newSymbols = null;
    private DecimalFormat newDecimalFormat = null;

    // currentGraph - Holds the Current Graph whether steps, duration, distance, calories
    private String currentGraph = STEPS;

    // This variables are used to show last selection of graph in landscape to portrait.
    public int currentGrapLandScape = 0;
    /**
     * When set, the next onResume switches currentGraph to match currentGrapLandScape and then
     * clears this flag.
     */
    public boolean fromLandscape = false;

    private ActivitySensorDataHelper activitySensorDataHelper = null;
    /**
     * Compared against Enumeration.GoalUnit values; goal is a step count or a calorie target
     * depending on this unit, and it keeps its previous value if the unit is neither.
     */
    private int goalUnit;
    private int goal;

    /**
     * Create a new instance of Steps,Distance,Calories Chart Fragment
     */
    public ActivitySensorChartFragment() {
        super();
    }

    /**
     * Setup order matters: the data helper must exist before setGoalUnitAndValue queries it,
     * multiplicationFactor must be set before loadChart applies sizes, and graphLayout must be
     * found before createChart adds the view to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View activitySensorGraphFragment = inflater.inflate(R.layout.fragment_activity_sensor_chart,
                container, false);
        activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
        // Initialization
        graphName = (TextView) activitySensorGraphFragment.findViewById(R.id.lblGraphName);
        changeGraph = (LinearLayout) activitySensorGraphFragment.findViewById(R.id.changeGraph);

        changeGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the cycle Steps → Distance → Duration → Calorie → Steps and
                // keeps currentGrapLandScape in step (1, 2, 3, 0).
                if (currentGraph.equals(STEPS)) {
                    currentGraph = DISTANCE;
                    // The unit suffix follows Constants.METRIC_FORMAT; if it matches neither
                    // METRIC nor IMPERIAL, the header text is left unchanged.
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        graphName.setText(getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" + getString(R.string.lbl_Route_km) + ")");
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        graphName.setText(getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" + getString(R.string.lbl_Route_mile) + ")");
                    }
                    currentGrapLandScape = 1;
                } else if (currentGraph.equals(DISTANCE)) {
                    currentGraph = DURATION;
                    graphName.setText(getResources().getString(R.string.DurationGraph_YAxis_Title));
                    currentGrapLandScape = 2;
                } else if (currentGraph.equals(DURATION)) {
                    currentGraph = CALORIE;
                    graphName.setText(getResources().getString(R.string.CalorieGraph_YAxis_Title));
                    currentGrapLandScape = 3;
                } else if (currentGraph.equals(CALORIE)) {
                    currentGraph = STEPS;
                    graphName.setText(getResources().getString(R.string.ActivityGraph_YAxis_Title));
                    currentGrapLandScape = 0;
                }
                // A new chart view is built because switching metric can add or remove the goal
                // series, which changes how many chart types createChart must pass.
                setTargetLine();
                setGoalUnitAndValue();
                fillData(currentGraph);
                createChart();
            }
        });
        multiplicationFactor = getMultiplicationFactor();
        graphLayout = (LinearLayout) activitySensorGraphFragment.findViewById(R.id.graphLayout);

        initDecimalFormat();
        setGoalUnitAndValue();
        loadChart();
        createChart();
        return activitySensorGraphFragment;

    }

    /**
     * Methods Creates and Adds Chart to GraphLayout
     */

    public void createChart() {
        // achartengine's combined chart takes one type per series index. Here "Bar" 0 is the total
        // series, "Bar" 1 is the lower segment and "Line" 2 is the goal line, which matches the
        // order used in initChart and setTargetLine.
        CombinedXYChart.XYCombinedChartDef[] xyLineValue;

        CombinedXYChart.XYCombinedChartDef lineProperties = new CombinedXYChart.XYCombinedChartDef("Line", 2);
        CombinedXYChart.XYCombinedChartDef barProperties_1 = new CombinedXYChart.XYCombinedChartDef("Bar", 0);
        CombinedXYChart.XYCombinedChartDef barProperties_2 = new CombinedXYChart.XYCombinedChartDef("Bar", 1);
        // Same goal-line condition as setTargetLine, so the three-entry array is used only when
        // the dataset really holds three series.
        if ((currentGraph.equals(STEPS) && goalUnit == Enumeration.GoalUnit.Steps.getValue()) || (currentGraph.equals(CALORIE) && goalUnit == Enumeration.GoalUnit.Calories.getValue())) {
            xyLineValue = new CombinedXYChart.XYCombinedChartDef[]{lineProperties, barProperties_1, barProperties_2};
        } else {
            xyLineValue = new CombinedXYChart.XYCombinedChartDef[]{new CombinedXYChart.XYCombinedChartDef("Bar", 0), new CombinedXYChart.XYCombinedChartDef("Bar", 1)};
        }

        mChart = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, mRenderer, xyLineValue);

        mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
        // Sets a 20-pixel touch tolerance for selecting chart points.
        mRenderer.setSelectableBuffer(20);
        LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Earlier chart views are removed first so only the newly built view stays in the layout.
        graphLayout.removeAllViews();
        graphLayout.addView(mChart, chartParams);
    }

    /**
     * Method Init's the Decimal Format
     */

    public void initDecimalFormat() {
        // Symbols come from the default locale at the time of the call, so grouping follows it.
        // For example, 12345 becomes "12,345" with English symbols and "12.345" with German ones.
        // Callers run this again before refreshing so that a changed locale is picked up.
        newSymbols = new DecimalFormatSymbols(Locale.getDefault());
        newDecimalFormat = new DecimalFormat("#,##0");
        newDecimalFormat.setDecimalFormatSymbols(newSymbols);
        newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Method Fills the Data to TimeSeries.
     */

    public void fillData(String type) {
        // The three series are cleared whatever the query returns. When the list is empty, the
        // chart is drawn without bars, while the axis labels and ranges set by the previous fill
        // stay as they were.
        ArrayList<ASMeasurement> mASMeasurementList = activitySensorDataHelper.selectActivityMeasurementsForPortraitGraphByUserId(Constants.USER_ID, type);
        mTimeSeries1.clear();
        mTimeSeries2.clear();
        mTimeSeries3.clear();
        if (mASMeasurementList.size() > 0) {
            setXAxisLabels(mASMeasurementList, type);
            setYAxisLabels(mASMeasurementList, type);
        }
    }

    /**
     * Method Sets X Axis Values to the portrait graph
     *
     * @param mASMeasurementList List of Items from DB
     */

    public void setXAxisLabels(ArrayList<ASMeasurement> mASMeasurementList, String type) {
        // Bars sit at x = 1, 2, 3 and so on, and the range 0.5 to 7.5 gives seven slots with each
        // bar centred in its slot. An eighth measurement would fall outside the visible range.
        mRenderer.clearXTextLabels();
        int x = 1;
        mRenderer.setXAxisMin(0.5);
        mRenderer.setXAxisMax(7.5);

        for (ASMeasurement data : mASMeasurementList) {
            try {
                // Measurement dates are stored as text in "yyyy-MM-dd HH:mm:ss" form and are
                // parsed with this pattern before being relabelled.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date ssMeasurementDate = sdf.parse(data.getMeasurementDate());
                SimpleDateFormat formatter = null;
                // The label keeps only part of the user's date pattern: for the "yyyy-MM-dd"
                // pattern the first four characters are dropped, and for any other pattern the
                // first six characters are kept, in English month and day text.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    formatter = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH); // With ENGLISH Format
                } else {
                    formatter = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);
                }
                String dateLable = formatter.format(ssMeasurementDate);
                // Each label is pinned to the same x position as that day's bars.
                mRenderer.addXTextLabel(x, dateLable);

                if (currentGraph.equals(STEPS)) {
                    // Drawn in dataset order, the series2 bar holding walked plus run steps is
                    // painted first, and the walked-only bar is painted over it. For example, 6000
                    // walked and 2000 run give an orange bar of 6000 over a yellow bar of 8000.
                    mTimeSeries1.add(x, data.getTotalStepsWalked());
                    mTimeSeries2.add(x, data.getTotalStepsWalked() + data.getTotalStepsRun());
                } else if (currentGraph.equals(DISTANCE)) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        mTimeSeries1.add(x, data.getTotalNormalDistanceKm());
                        mTimeSeries2.add(x, data.getTotalNormalDistanceKm() + data.getTotalIntensiveDistanceKm());
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        mTimeSeries1.add(x, data.getTotalNormalDistanceMiles());
                        mTimeSeries2.add(x, data.getTotalNormalDistanceMiles() + data.getTotalIntensiveDistanceMiles());
                    }
                } else if (currentGraph.equals(DURATION)) {
                    // Dividing by 60 gives minutes, which is the unit setYAxisLabels expects when
                    // it formats duration labels with convertMinutesIntoTime.
                    mTimeSeries1.add(x, data.getTotalNormalDuration() / 60);
                    mTimeSeries2.add(x, (data.getTotalNormalDuration() + data.getTotalIntensiveDuration()) / 60);
                } else if (currentGraph.equals(CALORIE)) {
                    // Calories are scaled by 1000 and only series1 carries them; series2 gets 0,
                    // so no second bar shows.
                    mTimeSeries1.add(x, data.getDailyCalConsumption() * 1000);
                    mTimeSeries2.add(x, 0);
                }

            } catch (Exception e) {
                // A record whose date fails to parse gets no label and no bars, but x still
                // advances below, so later days keep their slots.
                Log.e(TAG, "setXAxisLabels() - ", e);
                log.error(TAG, "setXAxisLabels() - ", e);
            }
            x++;

        }
        if (mASMeasurementList.size() > 0) {
            // The goal series gets points at x 0 through 8, which reaches past both ends of the
            // 0.5 to 7.5 axis so the line crosses the whole plot.
            if ((currentGraph.equals(STEPS) && goalUnit == Enumeration.GoalUnit.Steps.getValue()) || (currentGraph.equals(CALORIE) && goalUnit == Enumeration.GoalUnit.Calories.getValue())) {
                // Goal line spanning the whole x range
                for (int i = 0; i < 9; i++) {
                    mTimeSeries3.add(i, goal);
                }
            }
        }
        // Turns off achartengine's numeric x labels so only the date text labels show.
        mRenderer.setXLabels(0);
    }

    /**
     * Method Sets Y Axis Values to the portrait graph
     *
     * @param mASMeasurementList List of Items from DB
     */

    public void setYAxisLabels(ArrayList<ASMeasurement> mASMeasurementList, String type) {

        if (mASMeasurementList.size() > 0) {

            // A 0 is added after each daily total so the computed minimum never rises above zero,
            // which keeps bars anchored on a visible baseline.
            List<Double> values = new ArrayList<Double>();
            for (ASMeasurement data : mASMeasurementList) {
                if (currentGraph.equals(STEPS)) {
                    values.add((double) (data.getTotalStepsWalked() + data.getTotalStepsRun()));
                    values.add((double) 0);
                } else if (currentGraph.equals(DISTANCE)) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        values.add((data.getTotalNormalDistanceKm() + data.getTotalIntensiveDistanceKm()));
                        values.add((double) 0);
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        values.add((data.getTotalNormalDistanceMiles() + data.getTotalIntensiveDistanceMiles()));
                        values.add((double) 0);
                    }
                } else if (currentGraph.equals(DURATION)) {
                    values.add(((double) (data.getTotalNormalDuration() + data.getTotalIntensiveDuration())) / 60);
                    values.add((double) 0);
                } else if (currentGraph.equals(CALORIE)) {
                    values.add(data.getDailyCalConsumption() * 1000.0);
                    values.add((double) 0);
                }
            }
            if (mASMeasurementList.size() > 0) {
                if ((currentGraph.equals(STEPS) && goalUnit == Enumeration.GoalUnit.Steps.getValue()) || (currentGraph.equals(CALORIE) && goalUnit == Enumeration.GoalUnit.Calories.getValue())) {
                    // The goal is added to the values so the computed y range includes the goal
                    // line even when every day falls short of it.
                    values.add((double) goal);
                }
            }


            // Duration uses a time-based axis helper from SleepChartFragment. It is given 0 as the
            // minimum and the largest total, cut to an int, as the maximum.
            if (currentGraph.equals(DURATION)) {
                double[] minmax1 = MathHelper.minmax(values);
                int[] yAxisData = SleepChartFragment.getYAxisMaxAndMinValues(0, (int) minmax1[1]);
                if (yAxisData != null) {
                    int yMax = yAxisData[0];
                    int yMin = yAxisData[1];
                    int dif = yAxisData[2];
                    // The helper's element 0 is applied as the axis minimum, element 1 as the
                    // maximum and element 2 as the step between labels.
                    mRenderer.setYAxisMin(yMax);
                    mRenderer.setYAxisMax(yMin);
                    List<Double> labels = SleepChartFragment.getLabels(yMax, yMin, dif);

                    mRenderer.clearYTextLabels();
                    for (Double startValue : labels) {
                        // Label values are rounded to whole minutes and shown as time text, with
                        // two spaces to keep them off the axis line.
                        mRenderer.addYTextLabel(startValue, Utilities.convertMinutesIntoTime((int) Math.round(startValue), true) + "  ");
                    }
                } else {
                    // With no usable axis from the helper, the bars and labels are cleared,
                    // leaving an empty chart.
                    mTimeSeries1.clear();
                    mTimeSeries2.clear();
                    mRenderer.clearXTextLabels();
                    mRenderer.clearYTextLabels();
                }
            } else {

                double[] minmax1 = MathHelper.minmax(values);
                // Element 0 of the result becomes the axis minimum and element 1 the maximum, as
                // in the duration branch.
                double[] yAxisData = GraphUtilities.getYAxisMaxAndMinValues(minmax1[0], minmax1[1]);

                if (yAxisData != null) {
                    double yMax = yAxisData[0];
                    double yMin = yAxisData[1];
                    double dif = yAxisData[2];
                    mRenderer.setYAxisMin(yMax);
                    mRenderer.setYAxisMax(yMin);
                    // The requested label count is element 1 divided by element 2, rounded. For
                    // example, an axis from 0 to 12000 with step 3000 asks for round(4.0) = 4
                    // labels; achartengine treats the count as approximate.
                    List<Double> labels = MathHelper.getLabels(yMax, yMin, (int) Math.round(yMin / dif));
                    List<String> mStringList = new ArrayList<String>();
                    for (Double startValue : labels) {
                        // Labels are whole numbers grouped with the locale's separator and rounded
                        // half up, so 2499.5 shows as "2,500" with English symbols.
                        mStringList.add(newDecimalFormat.format(startValue));
                    }
                    mRenderer.clearYTextLabels();
                    for (String startValue : mStringList) {
                        // Each formatted string is placed back at the numeric value it came from,
                        // found through its position in the string list.
                        mRenderer.addYTextLabel(labels.get(mStringList.indexOf(startValue)), startValue + "  ");
                    }
                } else {
                    // The goal series is cleared here as well, so a goal line does not remain on
                    // an axis that was not set.
                    mTimeSeries1.clear();
                    mTimeSeries2.clear();
                    mTimeSeries3.clear();
                    mRenderer.clearXTextLabels();
                    mRenderer.clearYTextLabels();
                }
            }

        }
        // Turns off automatic y labels so only the custom text labels set above appear.
        mRenderer.setYLabels(0);
    }

    /**
     * initChart must run first because setRenderingStyle and fillData work on the renderer and
     * series that it creates.
     */
    public void loadChart() {
        initChart();
        setRenderingStyle();
        fillData(currentGraph);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mChart is set by createChart in onCreateView, so this block runs on every resume once
        // the view exists.
        if (mChart != null) {
            graphName.setText(getResources().getString(R.string.ActivityGraph_YAxis_Title));
            // Only the activity graph flag is reset here; the metric-unit and date-format flags
            // stay as they are.
            if (Constants.isActivityGraphNeedToUpdate || Constants.isMetricUnit || Constants.isDateTimeFormatChange) {
                Constants.isActivityGraphNeedToUpdate = false;
                initDecimalFormat();
                setGoalUnitAndValue();
                setTargetLine();
                fillData(currentGraph);
                createChart();
            }
            if (fromLandscape) {
                fromLandscape = false;
                // Any value outside 0 to 3 leaves currentGraph unchanged, but the chart is still
                // refreshed.
                if (currentGrapLandScape == 0) {
                    currentGraph = STEPS;
                } else if (currentGrapLandScape == 1) {
                    currentGraph = DISTANCE;
                } else if (currentGrapLandScape == 2) {
                    currentGraph = DURATION;
                } else if (currentGrapLandScape == 3) {
                    currentGraph = CALORIE;
                }
                initDecimalFormat();
                setGoalUnitAndValue();
                setTargetLine();
                fillData(currentGraph);
                createChart();
            }
            // The header is set again to match currentGraph, replacing the steps title set at the
            // start of this block.
            if (currentGraph.equals(STEPS)) {
                graphName.setText(getResources().getString(R.string.ActivityGraph_YAxis_Title));
            } else if (currentGraph.equals(DISTANCE)) {
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    graphName.setText(getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" + getString(R.string.lbl_Route_km) + ")");
                } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    graphName.setText(getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" + getString(R.string.lbl_Route_mile) + ")");
                }
            } else if (currentGraph.equals(DURATION)) {
                graphName.setText(getResources().getString(R.string.DurationGraph_YAxis_Title));
            } else if (currentGraph.equals(CALORIE)) {
                graphName.setText(getResources().getString(R.string.CalorieGraph_YAxis_Title));
            }
            if (activitySensorDataHelper == null) {
                activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
            }
        }
        // Registration pairs with the unregister in onPause, so bus events reach this fragment
        // only while it is resumed.
        BleApi.getNotificationInstance().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops events from touching views while the fragment is paused.
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Otto may deliver this event off the main thread, so the whole refresh is posted to the UI
     * thread; getActivity() is expected to be non-null because the fragment is registered only
     * while resumed.
     */
    @Subscribe
    public void onUpdateGraph(UpdateActivitySensorPortraitGraphEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGoalUnitAndValue();
                setTargetLine();
                initDecimalFormat();
                fillData(currentGraph);
                createChart();
                // Clearing the flag stops the next onResume from running the same refresh again.
                Constants.isActivityGraphNeedToUpdate = false;
            }
        });
    }

    /**
     * Only data and header text are refreshed here: the chart is repainted in place rather than
     * rebuilt, so the goal series and chart-type array stay as they were.
     */
    @Subscribe
    public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDecimalFormat();
                fillData(currentGraph);
                mChart.repaint();
                if (currentGraph.equals(STEPS)) {
                    graphName.setText(getResources().getString(R.string.ActivityGraph_YAxis_Title));
                } else if (currentGraph.equals(DISTANCE)) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        graphName.setText(getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" + getString(R.string.lbl_Route_km) + ")");
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        graphName.setText(getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" + getString(R.string.lbl_Route_mile) + ")");
                    }
                } else if (currentGraph.equals(DURATION)) {
                    graphName.setText(getResources().getString(R.string.DurationGraph_YAxis_Title));
                } else if (currentGraph.equals(CALORIE)) {
                    graphName.setText(getResources().getString(R.string.CalorieGraph_YAxis_Title));
                }
            }
        });
    }

    /**
     * Method Inits the Chart
     */

    public void initChart() {
        // Series and renderers are paired by index. Index 0 holds the total series with the yellow
        // renderer, index 1 the lower segment with orange, and setTargetLine may add the goal line
        // at index 2.
        mDataset = new XYMultipleSeriesDataset();
        mTimeSeries1 = new TimeSeries("Series1");
        mTimeSeries2 = new TimeSeries("Series2");
        mTimeSeries3 = new TimeSeries("StepsGoal");

        mRenderer = new XYMultipleSeriesRenderer();
        mSeriesRenderer1 = new XYSeriesRenderer();
        mSeriesRenderer1.setColor(getResources().getColor(R.color.bar_chart_orange));
        mSeriesRenderer2 = new XYSeriesRenderer();
        mSeriesRenderer2.setColor(getResources().getColor(R.color.bar_chart_yellow));

        mSeriesRenderer3 = new XYSeriesRenderer();
        mSeriesRenderer3.setColor(Color.GREEN);
        // The line width uses the static Constants.multiplicationFactor, not this fragment's own
        // multiplicationFactor field.
        mSeriesRenderer3.setLineWidth((float) (1.5 * Constants.multiplicationFactor));

        mDataset.addSeries(mTimeSeries2);
        mDataset.addSeries(mTimeSeries1);
        mRenderer.addSeriesRenderer(mSeriesRenderer2);
        mRenderer.addSeriesRenderer(mSeriesRenderer1);
        // Adds the goal line right away when the current metric and the goal unit stored by the
        // last setGoalUnitAndValue call require it.
        setTargetLine();
    }

    /**
     * Method adds or removes the goal line depending on the current graph and goal unit.
     */

    public void setTargetLine() {
        // The series count shows whether the goal line is attached. For steps with a step goal,
        // the series are added at a count of 2 and cleared at a count of 3; for distance, the goal
        // series is removed at a count of 3. This keeps the count equal to the length of the
        // chart-type array that createChart builds.
        if ((currentGraph.equals(STEPS) && goalUnit == Enumeration.GoalUnit.Steps.getValue()) || (currentGraph.equals(CALORIE) && goalUnit == Enumeration.GoalUnit.Calories.getValue())) {
            if (mDataset.getSeriesCount() < 3) {
                mDataset.addSeries(mTimeSeries3);
                mRenderer.addSeriesRenderer(mSeriesRenderer3);
            } else {
                // The series is already attached, so it is only emptied; setXAxisLabels refills it
                // from the new goal.
                mTimeSeries3.clear();
            }
        } else {
            if (mDataset.getSeriesCount() > 2) {
                mDataset.removeSeries(mTimeSeries3);
                mRenderer.removeSeriesRenderer(mSeriesRenderer3);
            }
        }
    }

    /**
     * Method sets the rendering styles of the graph.
     */

    public void setRenderingStyle() {
        // Background and margin colours are the same, so the plot area blends into its margins.
        mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setShowCustomTextGridY(true);

        mRenderer.setGridColor(Color.WHITE);
        mRenderer.setAntialiasing(true);


        // Panning and zoom are off because the axis ranges are fixed to the seven slots and the
        // computed y range.
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setXLabelsColor(Color.WHITE);
        mRenderer.setYLabelsColor(0, Color.WHITE);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setBarSpacing(1.25);
        // Bar width follows the static Constants.multiplicationFactor, while text sizes and
        // margins follow this fragment's field.
        mRenderer.setBarWidth((float) Constants.multiplicationFactor * 12);
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(10 * multiplicationFactor);
        // Margins are given in the order top, left, bottom, right. The wide left margin holds the
        // right-aligned y labels; with a 720-pixel-wide screen the factor is 2.25, giving a
        // 90-pixel left margin and 22.5-pixel label text.
        mRenderer.setMargins(new int[]{(int) (15 * multiplicationFactor), (int) (40 * multiplicationFactor), (int) (15 * multiplicationFactor), (int) (0 * multiplicationFactor)});
        mRenderer.setShowTickMarks(false);
        // A negative padding shifts the y labels upward by 4 units scaled to the screen.
        mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);
    }

    /**
     * Method returns the Factor on multiplying with resolution to set the screen proportions
     */

    private float getMultiplicationFactor() {
        // Scales layout sizes to a 320-pixel-wide baseline, for example 1080 / 320 = 3.375. It
        // needs an attached activity because it reads the window's display metrics.
        final DisplayMetrics displayMertrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMertrics);
        int widthPixels = displayMertrics.widthPixels;
        float base = 320;
        return widthPixels / base;
    }

    /**
     * Prefers the goal stored with the latest measurement and falls back to the current user's
     * activity sensor settings when there is none. Either way, the step or calorie goal is read
     * according to the goal unit.
     */
    private void setGoalUnitAndValue() {
        ASMeasurement localasMeasurement = activitySensorDataHelper.selectLatestASMeasurementsByUserId(Constants.USER_ID);
        if (localasMeasurement != null) {
            goalUnit = localasMeasurement.getGoalUnit();
            if (goalUnit == Enumeration.GoalUnit.Steps.getValue()) {
                goal = localasMeasurement.getGoal();
            } else if (goalUnit == Enumeration.GoalUnit.Calories.getValue()) {
                goal = localasMeasurement.getCalorieGoal();
            }
        } else {
            goalUnit = Constants.currentUserActivitySensorSettings.getGoalUnit();
            if (goalUnit == Enumeration.GoalUnit.Steps.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getGoalSteps();
            } else if (goalUnit == Enumeration.GoalUnit.Calories.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getCalorieGoal();
            }
        }

    }
}
