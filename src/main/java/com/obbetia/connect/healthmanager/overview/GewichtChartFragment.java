/*
 * Shows a line chart of stored readings for one of four measures (weight, body fat, water, muscle)
 * and cycles to the next measure each time the header is tapped. GewichtDataHelper supplies the
 * readings for the selected key, and fillData pushes them into one reused AChartEngine series and
 * renderer before the chart is repainted. The chart is refreshed on resume when global flags in
 * Constants ask for it, and by bus events while the fragment sits between onResume and onPause.
 * Every drawing size scales with the screen width relative to 320 px.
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
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GewichtChartFragment extends Fragment
{

    private static final String TAG = GewichtChartFragment.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger(GewichtChartFragment.class);

    /**
     * Keys passed to the data helper and compared in every branch, so each must match what
     * getGewichtChartGraphData expects.
     */
    private final String BODY_FAT = "Bodyfat";
    private final String WEIGHT = "Weight";
    private final String WATER = "Water";
    private final String MUSCLE = "Muscle";

    /**
     * The measure now drawn; the chart starts on weight.
     */
    private String currentGraph = WEIGHT;
    /**
     * Numeric twin of currentGraph (0 weight, 1 body fat, 2 water, 3 muscle), kept in step on each
     * tap and read back in onResume when fromLandscape is true.
     */
    public int currentGrapLandScape = 0;

    /**
     * Public, and this class only ever clears it, which happens in onResume once
     * currentGrapLandScape has been applied.
     */
    public boolean fromLandscape = false;

    private LinearLayout changeGraph = null;
    private TextView graphName = null;
    private LinearLayout graphLayout = null;

    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private GraphicalView mChart = null;
    private TimeSeries mCurrentSeries = null;
    private XYSeriesRenderer mSeriesRenderer = null;

    /**
     * Stays 0 until onCreateView sets it, so initChart and setRenderingStyle must not run before
     * that or every line, point and margin would be zero-sized.
     */
    private float multiplicationFactor = 0;

    private GewichtDataHelper gewichtData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View gewichtGraphFragment = inflater.inflate(R.layout.framgment_gewicht_chart, container, false);

        gewichtData = new GewichtDataHelper(getActivity());

        graphName = (TextView) gewichtGraphFragment.findViewById(R.id.lblGraphName);

        changeGraph = (LinearLayout) gewichtGraphFragment.findViewById(R.id.changeGraph);
        // Each tap advances Weight to Bodyfat to Water to Muscle and back to Weight, updates the
        // title and numeric code, then reloads data for the new measure.
        changeGraph.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentGraph.equals(BODY_FAT))
                {
                    currentGraph = WATER;
                    graphName.setText(getResources().getString(R.string.WaterGraph_YAxis_Title));
                    currentGrapLandScape = 2;
                }
                else if (currentGraph.equals(WATER))
                {
                    currentGraph = MUSCLE;
                    graphName.setText(getResources().getString(R.string.MuscleGraph_YAxis_Title));
                    currentGrapLandScape = 3;
                }
                else if (currentGraph.equals(MUSCLE))
                {
                    currentGraph = WEIGHT;

                    // If METRIC_FORMAT matches neither unit, the title keeps its previous text.
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
                    {
                        graphName.setText(getResources().getString(R.string.graph_weight_kg));
                    }
                    else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                    {
                        graphName.setText(getResources().getString(R.string.graph_weight_lb));
                    }
                    currentGrapLandScape = 0;
                }
                else if (currentGraph.equals(WEIGHT))
                {
                    currentGraph = BODY_FAT;
                    graphName.setText(getResources().getString(R.string.BodyfatGraph_YAxis_Title));
                    currentGrapLandScape = 1;
                }
                fillData(currentGraph);
                // Safe here only because taps can arrive after onCreateView has assigned mChart
                // below.
                mChart.repaint();
            }
        });

        // Must come before loadChart, which reads the factor for widths, sizes and margins.
        multiplicationFactor = getMultiplicationFactor();
        graphLayout = (LinearLayout) gewichtGraphFragment.findViewById(R.id.graphLayout);
        loadChart();

        // Created after loadChart because the view needs the non-null dataset and renderer that
        // initChart builds.
        mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
        mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
        // Widens the touch area around points to 20 px for point selection.
        mRenderer.setSelectableBuffer(20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        graphLayout.addView(mChart, params);

        return gewichtGraphFragment;
    }

    public void loadChart()
    {
        initChart();
        setRenderingStyle();
        fillData(currentGraph);
    }

    public void initChart()
    {
        // One series and one series renderer are paired by index, so the dataset must never gain a
        // second series without a matching renderer.
        mDataset = new XYMultipleSeriesDataset();
        mCurrentSeries = new TimeSeries("Dates");
        mDataset.addSeries(mCurrentSeries);
        mRenderer = new XYMultipleSeriesRenderer();
        mSeriesRenderer = new XYSeriesRenderer();

        mSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        // With a 720 px wide screen the factor is 2.25, giving a 4.5 px line.
        mSeriesRenderer.setLineWidth(2 * multiplicationFactor);
        mSeriesRenderer.setFillPoints(true);
        mSeriesRenderer.setColor(getResources().getColor(R.color.graph_orange));
        mRenderer.addSeriesRenderer(mSeriesRenderer);
    }

    public void setRenderingStyle()
    {
        mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setShowGrid(true);
        mRenderer.setGridColor(Color.WHITE);
        mRenderer.setShowCustomTextGrid(true);
        mRenderer.setAntialiasing(true);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);

        mRenderer.setXLabelsColor(Color.WHITE);
        mRenderer.setYLabelsColor(0, Color.WHITE);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setYLabelsPadding(10);

        mRenderer.setPointSize(5 * multiplicationFactor);
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);

        mRenderer.setLabelsTextSize(10 * multiplicationFactor);
        // AChartEngine reads margins as top, left, bottom, right; at factor 2 this gives 26, 70,
        // 20, 20, with the wider left margin holding the Y labels.
        mRenderer.setMargins(new int[]
                {(int) (13 * multiplicationFactor), (int) (35 * multiplicationFactor), (int) (10 * multiplicationFactor), (int) (10 * multiplicationFactor)});

        mRenderer.setShowTickMarks(false);

        // A negative padding, scaled like the rest, shifts the Y labels vertically against their
        // grid lines.
        mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);
    }

    public void fillData(String type)
    {
        ArrayList<GraphData> graphDatas = gewichtData.getGewichtChartGraphData(type);
        // The series object is cleared and refilled rather than replaced, because the chart view
        // holds a reference to this same instance.
        mCurrentSeries.clear();

        // X must run first: it adds the points to the series, while the Y step only sets the axis
        // range and labels.
        setXAxisLabels(graphDatas, type);
        setYAxisLabels(graphDatas, type);
    }

    public void setXAxisLabels(ArrayList<GraphData> graphDatas, String type)
    {
        mRenderer.clearXTextLabels();

        // A window from 0.5 to 7.5 shows slots 1 to 7 with half a slot of space at each end;
        // readings past the seventh fall outside it, and panning is off.
        mRenderer.setXAxisMin(0.5);
        mRenderer.setXAxisMax(7.5);

        // Slot numbers start at 1 and advance even when a reading fails, so an unparsable date
        // leaves an empty slot rather than shifting later points left.
        int x = 1;
        for (GraphData data : graphDatas)
        {

            SimpleDateFormat sdf = null;
            try
            {
                // Stored dates are parsed with the device locale, while labels below are formatted
                // in English.
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Calendar c = Calendar.getInstance();
                Date givenDate = sdf.parse(data.getDate());
                c.setTime(givenDate);

                // The point is added right after parsing succeeds, so a failure while building the
                // label still leaves the point drawn without a text label.
                mCurrentSeries.add(x, data.getValue());

                SimpleDateFormat sdf2;
                // For "yyyy-MM-dd", substring(4) yields "-MM-dd", dropping the year; any other
                // format keeps its first six characters, so "dd-MM-yyyy" becomes "dd-MM-".
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
                {
                    sdf2 = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH);
                }
                else
                {
                    sdf2 = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);
                }

                // The label is two lines: the date part, a newline, then the time as HH:mm.
                String date = sdf2.format(givenDate) + "\n";
                sdf2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                date += sdf2.format(givenDate);

                mRenderer.addXTextLabel(x, date);
            }
            catch (Exception e)
            {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }

            x += 1;
        }

        // Zero numeric labels means only the text labels added above appear on the X axis.
        mRenderer.setXLabels(0);
    }

    public void setYAxisLabels(ArrayList<GraphData> graphDatas, String type)
    {
        double yMax = 0, yMin = 0, interval = 0;
        // With no readings the axis range and Y text labels from the previous fill stay as they
        // were; only the numeric Y labels are turned off below.
        if (graphDatas.size() > 0)
        {
            // The three percentage measures use fixed ranges; the array from
            // getYAxisMaxAndMinValues is read as minimum, maximum and step for the labels, while
            // the visible axis is set a little wider, e.g. body fat labels from inputs 3 to 50 on
            // an axis of 0 to 55.
            if (type.equals(BODY_FAT))
            {
                double[] maxAndMin = GraphUtilities.getYAxisMaxAndMinValues(3, 50);
                yMin = maxAndMin[0];
                yMax = maxAndMin[1];
                interval = maxAndMin[2];

                mRenderer.setYAxisMin(0);
                mRenderer.setYAxisMax(55);
            }
            else if (type.equals(WATER))
            {
                double[] maxAndMin = GraphUtilities.getYAxisMaxAndMinValues(25, 75);
                yMin = maxAndMin[0];
                yMax = maxAndMin[1];
                interval = maxAndMin[2];

                mRenderer.setYAxisMin(20);
                mRenderer.setYAxisMax(80);
            }
            else if (type.equals(MUSCLE))
            {
                double[] maxAndMin = GraphUtilities.getYAxisMaxAndMinValues(25, 80);
                yMin = maxAndMin[0];
                yMax = maxAndMin[1];
                interval = maxAndMin[2];

                mRenderer.setYAxisMin(20);
                mRenderer.setYAxisMax(85);
            }
            else if (type.equals(WEIGHT))
            {
                // Weight has no fixed range, so the axis follows the lowest and highest stored
                // values.
                List<Double> values = new ArrayList<>();
                for (GraphData data : graphDatas)
                {
                    values.add(Double.valueOf(data.getValue()));
                }

                double[] minmax = MathHelper.minmax(values);

                // The min and max are truncated to whole numbers before the label range is worked
                // out.
                double[] maxAndMin = GraphUtilities.getYAxisMaxAndMinValues((int) minmax[0], (int) minmax[1]);
                yMin = maxAndMin[0];
                yMax = maxAndMin[1];
                interval = maxAndMin[2];

                // The axis is padded by one step on each side: values 70.4 to 82.9 with a step of
                // 5 give an axis from 65 to 87, and a minimum of 0 or less pins the axis at 0.
                if (minmax[0] > 0)
                {
                    mRenderer.setYAxisMin((int) minmax[0] - interval);
                }
                else
                {
                    mRenderer.setYAxisMin(0);
                }
                mRenderer.setYAxisMax((int) minmax[1] + interval);
            }

            // The label count is the span divided by the step, e.g. 60 to 90 with step 10 gives 3.
            List<Double> yLabels = MathHelper.getLabels(yMin, yMax, (int) ((yMax - yMin) / interval));

            mRenderer.clearYTextLabels();
            for (Double val : yLabels)
            {
                // Labels are rounded to whole numbers; the trailing spaces keep right-aligned text
                // off the axis line.
                mRenderer.addYTextLabel(val, Math.round(val) + "  ");
            }
        }

        mRenderer.setYLabels(0);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (getActivity() != null)
        {
            // This weight title is overwritten further down whenever another measure is selected.
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
            {
                graphName.setText(getResources().getString(R.string.graph_weight_kg));
            }
            else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
            {
                graphName.setText(getResources().getString(R.string.graph_weight_lb));
            }

            // Any of the three flags triggers a reload, but only isGewichtGraphNeedToUpdate is
            // cleared here; the other two are left for other code to reset.
            if (Constants.isGewichtGraphNeedToUpdate || Constants.isMetricUnit || Constants.isDateTimeFormatChange)
            {
                Constants.isGewichtGraphNeedToUpdate = false;
                fillData(currentGraph);
                mChart.repaint();
            }

            if (fromLandscape)
            {
                fromLandscape = false;
                // A code outside 0 to 3 leaves currentGraph unchanged, yet the data is still
                // reloaded.
                if (currentGrapLandScape == 0)
                {
                    currentGraph = WEIGHT;
                }
                else if (currentGrapLandScape == 1)
                {
                    currentGraph = BODY_FAT;
                }
                else if (currentGrapLandScape == 2)
                {
                    currentGraph = WATER;
                }
                else if (currentGrapLandScape == 3)
                {
                    currentGraph = MUSCLE;
                }
                fillData(currentGraph);
                mChart.repaint();
            }
            if (currentGraph.equals(BODY_FAT))
            {
                graphName.setText(getResources().getString(R.string.BodyfatGraph_YAxis_Title));
            }
            else if (currentGraph.equals(WATER))
            {
                graphName.setText(getResources().getString(R.string.WaterGraph_YAxis_Title));
            }
            else if (currentGraph.equals(MUSCLE))
            {
                graphName.setText(getResources().getString(R.string.MuscleGraph_YAxis_Title));
            }
            else if (currentGraph.equals(WEIGHT))
            {
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
                {
                    graphName.setText(getResources().getString(R.string.graph_weight_kg));
                }
                else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                {
                    graphName.setText(getResources().getString(R.string.graph_weight_lb));
                }
            }

            // Rebuilds the helper if it was lost, since onCreateView is where it is normally made.
            if (gewichtData == null)
            {
                gewichtData = new GewichtDataHelper(getActivity());
            }
        }

        // Registering last and unregistering in onPause means bus events only arrive while the
        // fragment is resumed.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    @Subscribe
    public void onUpdateGraph(UpdateScalePortraitGraphEvent event)
    {
        // Chart and view updates must happen on the main thread, and the bus may deliver on
        // another thread; runOnUiThread runs the task at once if already on that thread.
        getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                fillData(currentGraph);
                mChart.repaint();
                // Cleared after the reload so a later onResume does not reload the same data
                // again.
                Constants.isGewichtGraphNeedToUpdate = false;
            }
        });
    }

    @Subscribe
    public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent event)
    {
        getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // The weight title is set first and then replaced below by the title of the
                // measure actually shown.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
                {
                    graphName.setText(getResources().getString(R.string.graph_weight_kg));
                }
                else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                {
                    graphName.setText(getResources().getString(R.string.graph_weight_lb));
                }

                // The reload picks up unit or date format changes in both the values and the X
                // labels.
                fillData(currentGraph);
                mChart.repaint();
                if (currentGraph.equals(BODY_FAT))
                {
                    graphName.setText(getResources().getString(R.string.BodyfatGraph_YAxis_Title));
                }
                else if (currentGraph.equals(WATER))
                {
                    graphName.setText(getResources().getString(R.string.WaterGraph_YAxis_Title));
                }
                else if (currentGraph.equals(MUSCLE))
                {
                    graphName.setText(getResources().getString(R.string.MuscleGraph_YAxis_Title));
                }
                else if (currentGraph.equals(WEIGHT))
                {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
                    {
                        graphName.setText(getResources().getString(R.string.graph_weight_kg));
                    }
                    else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                    {
                        graphName.setText(getResources().getString(R.string.graph_weight_lb));
                    }
                }
            }
        });
    }


    // Scale factor relative to a 320px wide screen
    private float getMultiplicationFactor()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A 1080 px wide window gives 3.375, so label text is 10 × 3.375 = 33.75 px; the width is
        // read at call time, so it follows the current orientation.
        return metrics.widthPixels / 320.0f;
    }
}
