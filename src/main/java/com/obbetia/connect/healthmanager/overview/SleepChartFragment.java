/*
 * Draws a portrait chart of sleep measurements: stacked bars for deep, light and awake time per
 * day, plus a flat line at the sleep goal. onCreateView builds the dataset and renderer through
 * loadChart (initChart, then setRenderingStyle, then fillData) and wraps them in one chart view.
 * Later refreshes reuse that dataset and renderer: they re-read the goal, refill the series and
 * repaint. fillData passes the stored measurements to setXAxisLabels, which fills the series, and
 * to setYAxisLabels, which sizes the Y axis with the static helpers further down. Update events
 * reach the fragment only between onResume and onPause, while it is registered on the notification
 * bus.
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

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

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

public class SleepChartFragment extends Fragment {

    private static final String TAG = SleepChartFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SleepChartFragment.class);

    /**
     * Sleep goal in the same units as the measurements. setGoalValue sets it before each fill, and
     * it is both drawn as the goal line and included in the Y range.
     */
    private int goal;
    private LinearLayout graphLayout = null;
    private GraphicalView chartView = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private XYMultipleSeriesDataset mDataset = null;

    /**
     * Screen width in pixels divided by 320. It scales label text, margins and padding in
     * setRenderingStyle.
     */
    private float multiplicationFactor = 0;

    private TimeSeries mDeepSleepSeries = null;
    private TimeSeries mLightSleepSeries = null;
    private TimeSeries mAwakeSeries = null;
    private TimeSeries mGoalSleepSeries = null;
    private XYSeriesRenderer mGoalSleepSeriesRenderer = null;

    private SleepDataHelper mSleepDataHelper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sleepGraphFragment = inflater.inflate(R.layout.fragment_sleep_chart, container, false);
        graphLayout = (LinearLayout) sleepGraphFragment.findViewById(R.id.graphLayout);
        // Both must be set before the next calls: setRenderingStyle reads multiplicationFactor,
        // and setGoalValue dereferences mSleepDataHelper.
        multiplicationFactor = getMultiplicationFactor();
        mSleepDataHelper = new SleepDataHelper(getActivity());
        // Runs before loadChart because fillData reads goal for the goal line and the Y range.
        setGoalValue();
        loadChart();
        // Each definition pairs a chart type with a dataset index from initChart: index 3, the
        // goal series, is drawn as a line, and indices 0 to 2 (awake, light, deep) as bars.
        // Reordering the series in initChart requires changing these indices.
        CombinedXYChart.XYCombinedChartDef[] def = new CombinedXYChart.XYCombinedChartDef[4];
        def[0] = new CombinedXYChart.XYCombinedChartDef("Line", 3);
        def[1] = new CombinedXYChart.XYCombinedChartDef("Bar", 0);
        def[2] = new CombinedXYChart.XYCombinedChartDef("Bar", 1);
        def[3] = new CombinedXYChart.XYCombinedChartDef("Bar", 2);
        chartView = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, mRenderer, def);
        chartView.setBackgroundResource(R.drawable.landscape_graph_bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        graphLayout.addView(chartView, params);
        return sleepGraphFragment;
    }

    public void loadChart() {
        initChart();
        setRenderingStyle();
        fillData();
    }

    public void initChart() {

        mDataset = new XYMultipleSeriesDataset();
        mDeepSleepSeries = new TimeSeries("DeepSleep");
        mLightSleepSeries = new TimeSeries("LightSleep");
        mAwakeSeries = new TimeSeries("Awake");
        mGoalSleepSeries = new TimeSeries("GoalSleep");
        mRenderer = new XYMultipleSeriesRenderer();
        // The insertion order fixes the indices used by onCreateView: awake 0, light 1, deep 2,
        // goal 3.
        mDataset.addSeries(mAwakeSeries);
        mDataset.addSeries(mLightSleepSeries);
        mDataset.addSeries(mDeepSleepSeries);
        mDataset.addSeries(mGoalSleepSeries);
        mGoalSleepSeriesRenderer = new XYSeriesRenderer();
        mGoalSleepSeriesRenderer.setColor(Color.GREEN);
        mGoalSleepSeriesRenderer.setLineWidth((float) (1.5 * Constants.multiplicationFactor));
        // Renderers are added in the same order as the series, so renderer i styles series i and
        // the goal renderer comes last, matching index 3.
        int colors[] = {getResources().getColor(R.color.awake_chart), getResources().getColor(R.color.light_sleep_chart), getResources().getColor(R.color.deep_sleep_chart)};
        for (int i = 0, length = colors.length; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            mRenderer.addSeriesRenderer(r);
        }
        mRenderer.addSeriesRenderer(mGoalSleepSeriesRenderer);
    }

    /**
     * Clearing first keeps repeated refreshes from appending duplicate points. If the helper is
     * null, the chart is left empty.
     */
    public void fillData() {
        mDeepSleepSeries.clear();
        mLightSleepSeries.clear();
        mAwakeSeries.clear();
        mGoalSleepSeries.clear();
        if (mSleepDataHelper != null) {
            ArrayList<SleepMeasurements> sleepMeasurementsList = mSleepDataHelper.selectSleepMeasurementsForPortraitGraphByUserId(Constants.USER_ID);
            setXAxisLabels(sleepMeasurementsList);
            setYAxisLabels(sleepMeasurementsList);
        }
    }

    public void setRenderingStyle() {
        mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setGridColor(Color.WHITE);
        mRenderer.setAntialiasing(true);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setXLabelsColor(Color.WHITE);
        mRenderer.setYLabelsColor(0, Color.WHITE);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setBarSpacing(1.25);
        mRenderer.setBarWidth(12 * (float) Constants.multiplicationFactor);
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(10 * multiplicationFactor);
        // The order is top, left, bottom, right. The wide left margin leaves room for the
        // right-aligned Y labels. On a 640-pixel-wide screen the factor is 2, giving 20, 70, 30
        // and 0.
        mRenderer.setMargins(new int[]{(int) (10 * multiplicationFactor), (int) (35 * multiplicationFactor), (int) (15 * multiplicationFactor), (int) (0 * multiplicationFactor)});
        mRenderer.setShowTickMarks(false);
        mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);
    }

    public void setXAxisLabels(ArrayList<SleepMeasurements> sleepMeasurementsList) {
        mRenderer.clearXTextLabels();
        // Seven slots at x = 1..7 are framed with half a slot of padding on each side. Points past
        // the seventh measurement fall outside this range.
        mRenderer.setXAxisMin(0.5);
        mRenderer.setXAxisMax(7.5);
        // One-based slot index. It advances for every measurement, even when parsing fails, so
        // that slot simply stays empty.
        int x = 1;
        for (SleepMeasurements data : sleepMeasurementsList) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = dateFormat.parse(data.getDate());
                String label;
                // The label pattern comes from Constants.DATE_FORMAT. For "yyyy-MM-dd",
                // substring(4) drops the year and leaves "-MM-dd". Any other format keeps its
                // first six characters, so "dd-MM-yyyy" becomes "dd-MM-".
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH);
                } else {
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);
                }
                label = dateFormat.format(date);
                mRenderer.addXTextLabel(x, label);
                // Values are cumulative, so each bar reaches the top of its segment. For example,
                // deep 120, light 240 and awake 30 give heights 120, 360 and 390.
                mDeepSleepSeries.add(x, data.getDeepSleep());
                mLightSleepSeries.add(x, (data.getLightSleep() + data.getDeepSleep()));
                mAwakeSeries.add(x, (data.getDeepSleep() + data.getLightSleep() + data.getAwake()));
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
            x++;
            // Each measurement adds nine goal points at x = 0..8, covering the visible 0.5..7.5
            // span. The same points repeat once per measurement, and with no measurements no goal
            // line is drawn.
            for (int i = 0; i < 9; i++) {
                mGoalSleepSeries.add(i, goal);
            }
        }
        // x equals 2 only when there was exactly one measurement. Then each bar series gets a
        // second, zero-height point at slot 2.
        if (x == 2) {
            mDeepSleepSeries.add(x, (0));
            mLightSleepSeries.add(x, (0));
            mAwakeSeries.add(x, (0));
        }
        // Zero turns off the automatic numeric X labels, so only the date text labels appear.
        mRenderer.setXLabels(0);
    }

    public void setYAxisLabels(ArrayList<SleepMeasurements> sleepMeasurementsList) {
        if (sleepMeasurementsList.size() > 0) {
            List<Double> mListSleep = new ArrayList<Double>();

            for (SleepMeasurements data : sleepMeasurementsList) {
                mListSleep.add((double) data.getDeepSleep());
                mListSleep.add((double) (data.getLightSleep() + data.getDeepSleep()));
                mListSleep.add((double) (data.getDeepSleep() + data.getLightSleep() + data.getAwake()));
            }
            // Adding 0 and the goal makes the range always cover zero and the goal line. Only the
            // maximum is used below, and the start is fixed at 0.
            mListSleep.add(0d);
            mListSleep.add((double) goal);
            double minMax[] = MathHelper.minmax(mListSleep);
            int startValue = 0;
            int endText = 0;
            int steps = 0;
            // Example for a maximum of 390: the difference is 390, so the granularity is 120 and
            // the end rounds up to 480. Steps become (390/300 + 1) * 60 = 120. getFinalEndValue
            // turns 480 into 600, and the start is clamped to 0, giving labels 0, 120, ..., 600.
            int yAxisData[] = getYAxisMaxAndMinValues(0, (int) minMax[1]);
            // Null comes back only when the maximum is 0. In that case the axis range and the
            // earlier Y labels are left unchanged.
            if (yAxisData != null) {
                startValue = yAxisData[0];
                endText = yAxisData[1];
                steps = yAxisData[2];
                mRenderer.setYAxisMin(startValue);
                mRenderer.setYAxisMax(endText);
                List<Double> points = getLabels(startValue, endText, steps);
                mRenderer.clearYTextLabels();
                for (Double point : points) {
                    // Label text is the rounded minute count formatted by convertMinutesIntoTime.
                    // The trailing spaces keep the label off the axis line.
                    mRenderer.addYTextLabel(point, Utilities.convertMinutesIntoTime((int) Math.round(point), true) + "  ");
                }
            }
        } else {
            // With no measurements the goal series is cleared too, so neither bars nor a goal line
            // are drawn.
            mDeepSleepSeries.clear();
            mLightSleepSeries.clear();
            mAwakeSeries.clear();
            mGoalSleepSeries.clear();
            mRenderer.clearXTextLabels();
            mRenderer.clearYTextLabels();
        }
        // Zero hides the automatic numeric Y labels, leaving only the custom time labels.
        mRenderer.setYLabels(0);
    }

    private float getMultiplicationFactor() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The baseline is 320 pixels, so a 1080-pixel-wide screen gives 3.375.
        return (float) ((float) metrics.widthPixels / 320.0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chartView != null) {
            // chartView is null before onCreateView has run. Only isSleepGraphNeedToUpdate is
            // reset here; isDateTimeFormatChange keeps its value.
            if (Constants.isSleepGraphNeedToUpdate || Constants.isDateTimeFormatChange) {
                Constants.isSleepGraphNeedToUpdate = false;
                setGoalValue();
                fillData();
                chartView.repaint();
            }
            if (mSleepDataHelper == null) {
                mSleepDataHelper = new SleepDataHelper(getActivity());
            }
        }
        // Paired with the unregister in onPause, so the @Subscribe handlers only run while the
        // fragment is resumed.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    // Where yAxisData[0]- start, yAxisData[1]-end, yAxisData[2]-steps
    public static int[] getYAxisMaxAndMinValues(int valueStart, int valueEnd) {
        // Returns {start, end, step}. When both values are equal, the axis spans ±120 with step
        // 60, and null is returned if both are 0. Otherwise the start rounds down and the end
        // rounds up to 60 when the difference is under 300, or to 120 when it is 300 or more. The
        // step is 60 up to a difference of 300 and adds 60 for each further 300: a difference of
        // 650 gives 650/300 = 2, so the step is 180.
        int yAxisData[] = new int[3];
        int steps = 0;
        int startValue = 0;
        int endText = 0;
        if (valueEnd == valueStart) {
            startValue = valueStart - 120;
            endText = valueEnd + 120;
            steps = 60;
            if (valueEnd == 0) {
                return null;
            }
        } else {
            int tenPercentage = 0;
            int difference = valueEnd - valueStart;
            if (difference < 300) {
                tenPercentage = 60;
            } else {
                tenPercentage = 120;
            }
            if (valueStart % tenPercentage == 0) {
                startValue = valueStart;
            } else {
                startValue = valueStart - (valueStart % tenPercentage);
            }
            if (startValue < 0) {
                startValue = 0;
            }
            if (valueEnd % tenPercentage == 0) {
                endText = valueEnd;
            } else {
                endText = valueEnd + (tenPercentage - (valueEnd % tenPercentage));
            }
            if (difference > 300) {
                int remainder = (difference / 300);
                steps = (remainder + 1) * 60;
                endText = getFinalEndValue(endText, steps, valueEnd);
                startValue = getFinalStartValue(startValue, steps, valueStart);
            } else {
                steps = 60;
                endText = getFinalEndValue(endText, steps, valueEnd);
                startValue = getFinalStartValue(startValue, steps, valueStart);
            }
        }
        // The helpers can push the start below zero, as in 0 - 120 = -120, so it is clamped back
        // to 0 here.
        if (startValue <= 0) {
            startValue = 0;
            if (steps < 5) {
                if (endText % 2 != 0) {
                    endText = endText - 1;
                }
            }
        }
        yAxisData[0] = startValue;
        yAxisData[1] = endText;
        yAxisData[2] = steps;
        return yAxisData;
    }

    public static int getFinalStartValue(int startValue, int steps, int valueStart) {
        // One extra step of room is added below, then the start is aligned to a multiple of steps.
        // Java's remainder keeps the dividend's sign, so negative values round toward zero: 30
        // with step 60 gives -30, then -30 - (-30) = 0.
        startValue = startValue - steps;
        if (startValue % steps != 0) {
            startValue -= (startValue % steps);
        }
        if (steps < 5) {
            while (true) {
                if (startValue + (steps * 2) < valueStart) {
                    startValue += steps;
                } else {
                    break;
                }
            }
            return startValue;
        } else {
            return startValue;
        }
    }

    public static int getFinalEndValue(int endText, int steps, int valueEnd) {
        // One extra step of headroom is added above, then the end is rounded up to a multiple of
        // steps. For example, 480 with step 120 gives 600, which is already aligned.
        endText = endText + steps;
        if (endText % steps != 0) {
            endText += (steps - (endText % steps));
        }
        if (steps < 5) {
            while (true) {
                if (endText - (steps * 2) > valueEnd) {
                    endText -= steps;
                } else {
                    break;
                }
            }
            return endText;
        } else {
            return endText;
        }
    }

    /**
     * Produces start, start + step, and so on up to end inclusive. The step must be positive, or
     * the loop never ends.
     */
    public static List<Double> getLabels(int start, int end, int step) {
        List<Double> points = new ArrayList<Double>();
        double r = start;
        while (r <= end) {
            points.add(r);
            r += step;
        }
        return points;
    }

    @Subscribe
    public void onUpdateGraph(final UpdateSleepPortraitGraphEvent event) {
        // The chart and its data are touched, so the work is posted to the UI thread. The
        // getActivity() call relies on the handler running while the fragment is attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGoalValue();
                fillData();
                chartView.repaint();
                // Resetting the flag stops the next onResume from refilling the chart again.
                Constants.isSleepGraphNeedToUpdate = false;
            }
        });
    }

    @Subscribe
    public void onUpdateGraphHeader(final UpdatePortraitGraphHeaderEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refreshes the same way as onUpdateGraph but leaves isSleepGraphNeedToUpdate
                // unchanged.
                setGoalValue();
                fillData();
                chartView.repaint();
            }
        });
    }

    private void setGoalValue() {
        // The goal comes from the most recent stored measurement. Without one, it falls back to
        // the current user's sensor settings.
        SleepMeasurements mSleepMeasurement = mSleepDataHelper.selectLastSleepMeasurementByUserId(Constants.USER_ID);
        if (mSleepMeasurement != null) {
            goal = mSleepMeasurement.getGoalSleep();
        } else {
            goal = Constants.currentUserActivitySensorSettings.getGoalSleep();
        }
    }
}
