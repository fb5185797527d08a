/*
 * Draws blood pressure readings as a full-screen achartengine line chart over time. The chart has
 * systolic, diastolic and optional pulse lines, a grade annotation at each point, day, week, month
 * and year periods, previous and next steps, and pinch zoom that changes granularity. Each reload
 * runs fillData, which queries BlutDruckDataHelper, rebuilds the series and labels in
 * setXAxisLabels (a default window or setZoomData), and then sets the y axis. The sorted label
 * positions in dateLabels then drive the pan and zoom limits, the step buttons and the range text.
 * Two fields steer everything: currentGraph holds the chosen period and currentGraphMode the zoom
 * granularity.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.AnnotationSeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;
import org.achartengine.util.MathHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlutDruckChartLandscape extends BaseActivity {
    /**
     * Tag for android Log output; the SLF4J logger below receives the same errors, so each failure
     * is written twice.
     */
    private static final String TAG = BlutDruckChartLandscape.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger(BlutDruckChartLandscape.class);

    /**
     * Period names kept in currentGraph and handed to the data helper; they are compared with
     * equals in several places, so every check must use the exact constant.
     */
    private final String WEEK = "Week";

    private final String DAY = "Day";

    private final String MONTH = "MONTH";

    private final String YEAR = "Year";

    /**
     * Zoom granularity codes held in currentGraphMode and fromWhichGraph. GRAPHNONE means no
     * granularity chosen yet. GRAPHDAYDURATION is the finest: a row is placed at its date plus a
     * time of day there, instead of at the date alone.
     */
    private final int GRAPHWEEK = 1;

    private final int GRAPHDAY = 0;

    private final int GRAPHMONTH = 2;

    private final int GRAPHYEAR = 3;

    private final int GRAPHNONE = -1;

    private final int GRAPHDAYDURATION = 4;

    private Button button_day = null;

    private Button button_week = null;

    private Button button_month = null;

    private Button button_year = null;

    private Button button_previous = null;

    private Button button_next = null;

    private Button button_today = null;

    /**
     * Receives the text built by setRanges for the visible window; it keeps its old text when that
     * result is blank.
     */
    private TextView label_date_range = null;

    /**
     * Container that receives the chart view at the end of onCreate.
     */
    private LinearLayout graphLayout = null;

    /**
     * Created once in initChart and reused by every reload; mChart draws from these objects, so
     * changes only show after mChart.repaint().
     */
    private XYMultipleSeriesDataset mDataset = null;

    private XYMultipleSeriesRenderer mRenderer = null;

    private GraphicalView mChart = null;

    /**
     * One time series per measured value; fillData clears and refills them in place, so the chart
     * keeps drawing the same objects across reloads.
     */
    private TimeSeries mDiastolicSeries = null;

    private XYSeriesRenderer mDiastolicRenderer = null;

    private TimeSeries mSystolicSeries = null;

    private XYSeriesRenderer mSystolicRenderer = null;

    /**
     * Pulse values are always cleared and filled, but the series joins the dataset only when
     * isPulseEnabled was set before initChart ran.
     */
    private TimeSeries mPulseSeries = null;

    private XYSeriesRenderer mPulseRenderer = null;

    /**
     * Holds one grade text per plotted point, taken from getBloodPressureWhoGrade for that row's
     * systolic and diastolic values, at the same x as the readings.
     */
    private AnnotationSeries mAnnotationSeries = null;

    /**
     * Selected period: set by the period buttons and kept by Today and by zooming, which only
     * change currentGraphMode.
     */
    private String currentGraph = WEEK;

    /**
     * Granularity inside the period. It stays GRAPHNONE until a zoom or the Year button picks one.
     * While it is GRAPHNONE, setXAxisLabels places DAY, WEEK and MONTH rows at their date and YEAR
     * rows at their month.
     */
    private int currentGraphMode = GRAPHNONE;

    /**
     * X positions in milliseconds of the text labels from the last non-empty fillData, sorted
     * ascending, so index 0 is the earliest and the last index the latest. Null until a query
     * first returns rows.
     */
    private Double[] dateLabels;

    /**
     * Screen width in pixels divided by 320; line widths, point sizes, text sizes and margins are
     * all multiplied by it.
     */
    private float multiplicationFactor = 0.0f;

    /**
     * Rows from the last query. The pan and zoom limit code reads dateLabels only after checking
     * this list is non-empty, because an empty query leaves dateLabels from an earlier fill, or
     * null.
     */
    private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();

    private BlutDruckDataHelper blutDruckDataHelper = null;

    /**
     * When true, the next setXAxisLabels builds the default window for the period and clears the
     * flag. When false, it hands the window and labels to setZoomData for the current zoom mode.
     */
    private boolean isGraphReset = true;

    /**
     * True only while onUpdateGraph refills the chart; the label code then rebuilds labels and
     * series but does not move the visible x range.
     */
    private boolean isNotificationReceived = false;

    /**
     * Read by setZoomData to size the window after a granularity change. For example, entering
     * GRAPHDAY from GRAPHWEEK shows about 30 days, and entering it from GRAPHDAYDURATION about 2.
     */
    private int fromWhichGraph = GRAPHDAY; // 0 = day, 1 = week, 2 = month, 3 = year, 4 = day with time

    /**
     * Read from the launching intent in onCreate, before initChart decides whether the pulse
     * series and renderer are added.
     */
    private boolean isPulseEnabled = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. The fullscreen
        // flag is set both before and after the layout is applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_blutdruck_chart_landscape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Configuration config = getBaseContext().getResources()
                .getConfiguration();

        // finish() does not return from onCreate, and the override below closes only in portrait.
        // The rest of the setup still runs after this branch.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Constants.IS_NEW_TASK = true;
            finish();
        }

        // With no intent or no extra, pulse stays hidden. This must be read before loadChart,
        // because the series set is built only once.
        Intent intent = getIntent();
        if (intent != null) {
            isPulseEnabled = intent
                    .getBooleanExtra("isPulseEnabled", false);
        }

        graphLayout = (LinearLayout) findViewById(R.id.chartLayout);
        label_date_range = (TextView) findViewById(R.id.label_date_range);

        // Must come before loadChart, since initChart and setRenderingStyle scale every size by
        // this factor.
        multiplicationFactor = getMultiplicationFactor();
        // Helper that runs the period queries and supplies grades and day-duration times; fillData
        // and setXAxisLabels depend on it.
        blutDruckDataHelper = new BlutDruckDataHelper(getApplicationContext());

        Utilities.setLocale(Constants.LANGUAGE, this);
        button_day = (Button) findViewById(R.id.button_day);
        button_week = (Button) findViewById(R.id.button_week);
        button_month = (Button) findViewById(R.id.button_month);
        button_year = (Button) findViewById(R.id.button_year);
        button_previous = (Button) findViewById(R.id.button_previous);
        button_next = (Button) findViewById(R.id.button_next);
        button_today = (Button) findViewById(R.id.button_today);

        // Day period. Clicking marks the button, clears the zoom mode and refills the data around
        // today.
        button_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextColor(v);
                // The period buttons reload data on the UI thread, where the chart is also drawn
                // and zoomed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the flag and GRAPHNONE makes fillData build the default one-day
                        // window around today instead of applying the zoom branches.
                        isGraphReset = true;
                        currentGraph = DAY;
                        currentGraphMode = GRAPHNONE;
                        fillData(currentGraph);
                        // Pan limits run from half a day before the earliest label to half a day
                        // after the latest. For example, labels at midnight on the 1st and the
                        // 10th allow panning from noon on the day before the 1st to noon on the
                        // 10th.
                        if (graphDatas.size() > 0) {
                            mRenderer
                                    .setPanLimits(new double[]{
                                            dateLabels[0]
                                                    - 86400000L * 0.5,
                                            dateLabels[dateLabels.length - 1]
                                                    + 86400000L * 0.5,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});

                        }
                        // Repaint first; setRanges then reads the new x window to refresh the
                        // date-range text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                });
            }
        });

        // Week period. The default window is the current calendar week, built in setXAxisLabels,
        // with the same half-day pan padding as the day period.
        button_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextColor(v);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isGraphReset = true;
                        currentGraph = WEEK;
                        currentGraphMode = GRAPHNONE;
                        fillData(currentGraph);

                        if (graphDatas.size() > 0) {
                            mRenderer
                                    .setPanLimits(new double[]{
                                            dateLabels[0]
                                                    - 86400000L * 0.5,
                                            dateLabels[dateLabels.length - 1]
                                                    + 86400000L * 0.5,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                });
            }
        });

        // Month period. The default window is the current calendar month, with labels 31 days
        // apart and every second one blank.
        button_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextColor(v);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isGraphReset = true;
                        currentGraph = MONTH;
                        currentGraphMode = GRAPHNONE;
                        fillData(currentGraph);

                        if (graphDatas.size() > 0) {
                            mRenderer
                                    .setPanLimits(new double[]{
                                            dateLabels[0]
                                                    - 86400000L * 0.5,
                                            dateLabels[dateLabels.length - 1]
                                                    + 86400000L * 0.5,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                });
            }
        });

        // Year starts directly in GRAPHMONTH, so points sit at month starts and the zoom
        // listener's month thresholds apply from the first pinch.
        button_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextColor(v);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isGraphReset = true;
                        currentGraph = YEAR;
                        currentGraphMode = GRAPHMONTH;
                        fillData(currentGraph);

                        // Pan padding of 15.5 days is half of the 31-day slot that each month
                        // label occupies.
                        if (graphDatas.size() > 0) {
                            mRenderer
                                    .setPanLimits(new double[]{
                                            dateLabels[0]
                                                    - 15.5 * 86400000L,
                                            dateLabels[dateLabels.length - 1]
                                                    + 15.5 * 86400000L,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                });
            }
        });

        // Steps the window forward by as many unit slots as points are visible. The zoom limits
        // are rebuilt first from dateLabels, padded by half a unit per mode (186, 15.5, 3.5 or 0.5
        // days), because the clamp below reads them back.
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateLabels != null) {
                    if (graphDatas.size() > 0) {
                        if (currentGraphMode == GRAPHYEAR) {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 186 * 86400000L,
                                    dateLabels[dateLabels.length - 1]
                                            + 186 * 86400000L,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHMONTH) {
                            mRenderer
                                    .setZoomLimits(new double[]{
                                            dateLabels[0]
                                                    - 15.5 * 86400000L,
                                            dateLabels[dateLabels.length - 1]
                                                    + 15.5
                                                    * 86400000L,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHWEEK) {
                            mRenderer
                                    .setZoomLimits(new double[]{
                                            dateLabels[0] - 3.5
                                                    * 86400000L,
                                            dateLabels[dateLabels.length - 1]
                                                    + 3.5
                                                    * 86400000L,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHDAY
                                || currentGraphMode == GRAPHDAYDURATION) {
                            mRenderer
                                    .setZoomLimits(new double[]{
                                            dateLabels[0]
                                                    - 86400000L * 0.5,
                                            dateLabels[dateLabels.length - 1]
                                                    + 86400000L * 0.5,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        } else {
                            mRenderer
                                    .setZoomLimits(new double[]{
                                            dateLabels[0]
                                                    - 86400000L * 0.5,
                                            dateLabels[dateLabels.length - 1]
                                                    + 86400000L * 0.5,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        }
                        // Window as left by the last zoom, pan or step.
                        double currentXMin = mRenderer.getXAxisMin();
                        double currentXMax = mRenderer.getXAxisMax();

                        Date firstDate = new Date((long) currentXMin);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(firstDate);
                        // HOUR 0 with PM puts the anchor at 12:00 noon on the day that holds the
                        // current minimum; minutes, seconds and milliseconds are cleared.
                        cal.set(Calendar.HOUR, 0);
                        cal.set(Calendar.AM_PM, Calendar.PM);
                        cal.clear(Calendar.MINUTE);
                        cal.clear(Calendar.SECOND);
                        cal.clear(Calendar.MILLISECOND);
                        firstDate = cal.getTime();

                        // The unit per mode is 372 days for years, 31 for months, 7 for weeks and
                        // one day otherwise. The jump and the new width both equal the visible
                        // count times that unit.
                        int points = GraphUtilities.getVisiblePointsCount(
                                dateLabels, currentXMin, currentXMax);
                        long firstPointTime = firstDate.getTime();
                        // Example: in GRAPHWEEK with 4 points visible and the anchor at noon on a
                        // Monday, the new minimum is 28 days later and the maximum 28 days after
                        // that. With 0 points visible, both ends fall on the anchor.
                        if (currentGraphMode == GRAPHYEAR) {
                            currentXMin = firstPointTime
                                    + (points * 372 * 86400000L);
                            currentXMax = currentXMin + (points * 372 * 86400000L);
                        } else if (currentGraphMode == GRAPHMONTH) {
                            currentXMin = firstPointTime
                                    + (points * 31 * 86400000L);
                            currentXMax = currentXMin + (points * 31 * 86400000L);
                        } else if (currentGraphMode == GRAPHWEEK) {
                            currentXMin = firstPointTime + (points * 7 * 86400000L);
                            currentXMax = currentXMin + (points * 7 * 86400000L);
                        } else if (currentGraphMode == GRAPHDAY
                                || currentGraphMode == GRAPHDAYDURATION) {
                            currentXMin = firstPointTime + (points * 86400000L);
                            currentXMax = currentXMin + (points * 86400000L);
                        } else {
                            // GRAPHNONE steps by whole days, like the day modes.
                            currentXMin = firstPointTime + (points * 86400000L);
                            currentXMax = currentXMin + (points * 86400000L);
                        }

                        // Clamp against the upper zoom limit. Any overflow is taken off both ends,
                        // so the width is kept; for example, 2 days too far moves both min and max
                        // back 2 days.
                        double[] range = mRenderer.getZoomLimits();
                        if (currentXMax > range[1]) {
                            double diff = currentXMax - range[1];
                            currentXMax = range[1];
                            currentXMin = currentXMin - diff;
                        }

                        mRenderer.setXAxisMax(currentXMax);
                        mRenderer.setXAxisMin(currentXMin);
                    }
                    // Repaint and range text also run when the last query was empty, as long as
                    // labels remain from an earlier fill.
                    mChart.repaint();
                    setRanges();
                }
            }
        });

        // Mirror of the next button. It uses the same limits, noon anchor and width, but moves the
        // window back by the visible count of unit slots.
        button_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateLabels != null) {
                    if (graphDatas.size() > 0) {
                        if (currentGraphMode == GRAPHYEAR) {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 186 * 86400000L,
                                    dateLabels[dateLabels.length - 1]
                                            + 186 * 86400000L,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHMONTH) {
                            mRenderer
                                    .setZoomLimits(new double[]{
                                            dateLabels[0]
                                                    - 15.5 * 86400000L,
                                            dateLabels[dateLabels.length - 1]
                                                    + 15.5
                                                    * 86400000L,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHWEEK) {
                            mRenderer
                                    .setZoomLimits(new double[]{
                                            dateLabels[0] - 3.5
                                                    * 86400000L,
                                            dateLabels[dateLabels.length - 1]
                                                    + 3.5
                                                    * 86400000L,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHDAY
                                || currentGraphMode == GRAPHDAYDURATION) {
                            mRenderer
                                    .setZoomLimits(new double[]{
                                            dateLabels[0]
                                                    - 86400000L * 0.5,
                                            dateLabels[dateLabels.length - 1]
                                                    + 86400000L * 0.5,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        } else {
                            mRenderer
                                    .setZoomLimits(new double[]{
                                            dateLabels[0]
                                                    - 86400000L * 0.5,
                                            dateLabels[dateLabels.length - 1]
                                                    + 86400000L * 0.5,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax()});
                        }
                        double currentXMin = mRenderer.getXAxisMin();
                        double currentXMax = mRenderer.getXAxisMax();

                        Date firstDate = new Date((long) currentXMin);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(firstDate);
                        cal.set(Calendar.HOUR, 0);
                        cal.set(Calendar.AM_PM, Calendar.PM);
                        cal.clear(Calendar.MINUTE);
                        cal.clear(Calendar.SECOND);
                        cal.clear(Calendar.MILLISECOND);
                        firstDate = cal.getTime();

                        int points = GraphUtilities.getVisiblePointsCount(
                                dateLabels, currentXMin, currentXMax);
                        long firstPointTime = firstDate.getTime();
                        // Example: in GRAPHMONTH with 3 points visible, the minimum goes 93 days
                        // before the anchor and the maximum returns to the anchor itself.
                        if (currentGraphMode == GRAPHYEAR) {
                            currentXMin = firstPointTime
                                    - (points * 372 * 86400000L);
                            currentXMax = currentXMin + (points * 372 * 86400000L);
                        } else if (currentGraphMode == GRAPHMONTH) {
                            currentXMin = firstPointTime
                                    - (points * 31 * 86400000L);
                            currentXMax = currentXMin + (points * 31 * 86400000L);
                        } else if (currentGraphMode == GRAPHWEEK) {
                            currentXMin = firstPointTime - (points * 7 * 86400000L);
                            currentXMax = currentXMin + (points * 7 * 86400000L);
                        } else if (currentGraphMode == GRAPHDAY
                                || currentGraphMode == GRAPHDAYDURATION) {
                            currentXMin = firstPointTime - (points * 86400000L);
                            currentXMax = currentXMin + (points * 86400000L);
                        } else {
                            currentXMin = firstPointTime - (points * 86400000L);
                            currentXMax = currentXMin + (points * 86400000L);
                        }

                        // A minimum below the lower zoom limit is raised to it, and the maximum
                        // moves up by the same amount, so the width stays the same.
                        double[] range = mRenderer.getZoomLimits();
                        if (currentXMin < range[0]) {
                            double diff = range[0] - currentXMin;
                            currentXMin = range[0];
                            currentXMax = currentXMax + diff;
                        }

                        mRenderer.setXAxisMax(currentXMax);
                        mRenderer.setXAxisMin(currentXMin);
                    }
                    mChart.repaint();
                    setRanges();
                }
            }
        });

        button_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today keeps the selected period and rebuilds its default window around the
                // current date. Like the period buttons, it runs on the UI thread.
                isGraphReset = true;
                // Year goes back to GRAPHMONTH like the Year button; the other periods go back to
                // GRAPHNONE, so setXAxisLabels takes its reset branch.
                if (currentGraph.equals(YEAR)) {
                    currentGraphMode = GRAPHMONTH;
                } else {
                    currentGraphMode = GRAPHNONE;
                }
                fillData(currentGraph);
                mChart.repaint();
                setRanges();
            }
        });

        // Must run before the chart view is created, since it creates mDataset and mRenderer,
        // which getLineChartView takes.
        loadChart();

        mChart = ChartFactory.getLineChartView(this, mDataset, mRenderer);
        // setLayerType exists only from Honeycomb on, so older versions skip the software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
        // A pan only refreshes the date-range text; the chart moves itself within the pan limits.
        mChart.addPanListener(new PanListener() {

            @Override
            public void panApplied() {
                setRanges();
            }

            @Override
            public void panFinished() {
            }
        });
        // Zoom drives the switch between granularities. Each zoom rebuilds the zoom limits and
        // counts the visible points. When that count crosses a threshold for the current mode, the
        // data is refilled at the next finer or coarser mode.
        mChart.addZoomListener(new ZoomListener() {
            public void zoomApplied(ZoomEvent e) {
                // The first zoom leaves GRAPHNONE: year data continues at month granularity and
                // every other period at day granularity.
                if (currentGraphMode == GRAPHNONE) {
                    if (currentGraph.equals(YEAR)) {
                        currentGraphMode = GRAPHMONTH;
                    } else {
                        currentGraphMode = GRAPHDAY;
                    }
                }
                double currentXMin = mRenderer.getXAxisMin();
                double currentXMax = mRenderer.getXAxisMax();
                int points = 0;

                // The count stays 0 with no labels. A zero count moves GRAPHDAY to
                // GRAPHDAYDURATION and GRAPHYEAR to GRAPHMONTH.
                if (dateLabels != null && dateLabels.length > 0) {
                    points = GraphUtilities.getVisiblePointsCount(dateLabels,
                            currentXMin, currentXMax);
                }

                // Limits use the mode in effect before any switch below, padded by half its unit;
                // the final case uses the bare first and last label positions.
                if (graphDatas.size() > 0) {
                    if (currentGraphMode == GRAPHYEAR) {
                        mRenderer.setZoomLimits(new double[]{
                                dateLabels[0] - 186 * 86400000L,
                                dateLabels[dateLabels.length - 1]
                                        + 186 * 86400000L,
                                mRenderer.getYAxisMin(),
                                mRenderer.getYAxisMax()});
                    } else if (currentGraphMode == GRAPHMONTH) {
                        mRenderer
                                .setZoomLimits(new double[]{
                                        dateLabels[0]
                                                - 15.5 * 86400000L,
                                        dateLabels[dateLabels.length - 1]
                                                + 15.5
                                                * 86400000L,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax()});
                    } else if (currentGraphMode == GRAPHWEEK) {
                        mRenderer
                                .setZoomLimits(new double[]{
                                        dateLabels[0] - 3.5
                                                * 86400000L,
                                        dateLabels[dateLabels.length - 1]
                                                + 3.5
                                                * 86400000L,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax()});
                    } else if (currentGraphMode == GRAPHDAY
                            || currentGraphMode == GRAPHDAYDURATION) {
                        mRenderer
                                .setZoomLimits(new double[]{
                                        dateLabels[0]
                                                - 86400000L * 0.5,
                                        dateLabels[dateLabels.length - 1]
                                                + 86400000L * 0.5,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax()});
                    } else {
                        mRenderer
                                .setZoomLimits(new double[]{
                                        dateLabels[0],
                                        dateLabels[dateLabels.length - 1],
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax()});
                    }
                }

                // Thresholds on visible points: year below 2 goes to month; month below 3 goes to
                // week and above 34 to year; week below 4 goes to day and above 17 to month; day
                // above 40 goes to week and below 1 to day duration; day duration above 2 goes
                // back to day. Each switch stores the old mode in fromWhichGraph for setZoomData,
                // refills, then sets pan limits padded by half the new unit.
                switch (currentGraphMode) {
                    case GRAPHYEAR:
                        // For example, zooming a year view until one year label remains gives 1,
                        // below 2, so the data reloads per month.
                        if (points < 2) {
                            currentGraphMode = GRAPHMONTH;
                            fromWhichGraph = GRAPHYEAR;
                            fillData(currentGraph);

                            if (graphDatas.size() > 0) {
                                mRenderer
                                        .setPanLimits(new double[]{
                                                dateLabels[0]
                                                        - 15.5 * 86400000L,
                                                dateLabels[dateLabels.length - 1]
                                                        + 15.5
                                                        * 86400000L,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;

                    case GRAPHMONTH:
                        // For example, 35 visible month labels switch to years and 2 switch to
                        // weeks; counts from 3 through 34 stay at months.
                        if (points < 3) {
                            currentGraphMode = GRAPHWEEK;
                            fromWhichGraph = GRAPHMONTH;
                            fillData(currentGraph);

                            if (graphDatas.size() > 0) {
                                mRenderer
                                        .setPanLimits(new double[]{
                                                dateLabels[0]
                                                        - 3.5 * 86400000L,
                                                dateLabels[dateLabels.length - 1]
                                                        + 3.5
                                                        * 86400000L,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        } else if (points > 34) {
                            currentGraphMode = GRAPHYEAR;
                            fromWhichGraph = GRAPHMONTH;
                            fillData(currentGraph);

                            if (graphDatas.size() > 0) {
                                mRenderer
                                        .setPanLimits(new double[]{
                                                dateLabels[0]
                                                        - 186 * 86400000L,
                                                dateLabels[dateLabels.length - 1]
                                                        + 186 * 86400000L,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;

                    case GRAPHWEEK:
                        // Counts from 4 through 17 keep week granularity.
                        if (points < 4) {
                            currentGraphMode = GRAPHDAY;
                            fromWhichGraph = GRAPHWEEK;
                            fillData(currentGraph);
                            if (graphDatas.size() > 0) {
                                mRenderer
                                        .setPanLimits(new double[]{
                                                dateLabels[0]
                                                        - 86400000L * 0.5,
                                                dateLabels[dateLabels.length - 1]
                                                        + 86400000L * 0.5,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        } else if (points > 17) {
                            currentGraphMode = GRAPHMONTH;
                            fromWhichGraph = GRAPHWEEK;
                            fillData(currentGraph);
                            if (graphDatas.size() > 0) {
                                mRenderer
                                        .setPanLimits(new double[]{
                                                dateLabels[0]
                                                        - 15.5 * 86400000L,
                                                dateLabels[dateLabels.length - 1]
                                                        + 15.5
                                                        * 86400000L,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;

                    case GRAPHDAY:
                        // Counts from 1 through 40 keep day granularity.
                        if (points > 40) {
                            currentGraphMode = GRAPHWEEK;
                            fromWhichGraph = GRAPHDAY;
                            fillData(currentGraph);
                            if (graphDatas.size() > 0) {
                                mRenderer
                                        .setPanLimits(new double[]{
                                                dateLabels[0]
                                                        - 3.5 * 86400000L,
                                                dateLabels[dateLabels.length - 1]
                                                        + 3.5
                                                        * 86400000L,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        } else if (points < 1) {
                            currentGraphMode = GRAPHDAYDURATION;
                            fromWhichGraph = GRAPHDAY;
                            fillData(currentGraph);
                            if (graphDatas.size() > 0) {
                                mRenderer
                                        .setPanLimits(new double[]{
                                                dateLabels[0]
                                                        - 86400000L * 0.5,
                                                dateLabels[dateLabels.length - 1]
                                                        + 86400000L * 0.5,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;

                    case GRAPHDAYDURATION:
                        // More than 2 visible labels at day duration go back to whole days; 0 to 2
                        // stay.
                        if (points > 2) {
                            currentGraphMode = GRAPHDAY;
                            fromWhichGraph = GRAPHDAYDURATION;
                            fillData(currentGraph);
                            if (graphDatas.size() > 0) {
                                mRenderer
                                        .setPanLimits(new double[]{
                                                dateLabels[0]
                                                        - 86400000L * 0.5,
                                                dateLabels[dateLabels.length - 1]
                                                        + 86400000L * 0.5,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;
                }

                // After any switch, checkVisibleCount relabels for the new mode and count, and
                // setRanges refreshes the header; both are skipped while there are no labels yet.
                if (dateLabels != null) {
                    checkVisibleCount();
                    setRanges();
                }

            }

            public void zoomReset() {

            }
        }, true, true);

        mRenderer.setSelectableBuffer(20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The chart fills the layout; setRanges then shows the range of the default week window
        // built by loadChart.
        graphLayout.addView(mChart, params);
        setRanges();
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration config = getBaseContext().getResources()
                .getConfiguration();

        // Same portrait check as in onCreate. finish() still closes only in portrait.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Constants.IS_NEW_TASK = true;
            finish();
        }
        // Reapplies the localized button texts on each resume, after the same portrait check as in
        // onCreate.
        updateView();
        // Stays paired with the unregister in onPause; the @Subscribe handlers below receive posts
        // only while this activity is registered.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * refresh the button texts when another screen requests an update
     *
     * @param event
     */
    @Subscribe
    public void onUpdateLandscapeGraph(final UpdateOtherScreenEvent event) {
        // runOnUiThread keeps the text update on the UI thread whichever thread delivers the
        // event; if called on the UI thread, it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    /**
     * reload the graph data when a landscape graph update is posted
     *
     * @param blutDruckGraphUpdateEvent
     */
    @Subscribe
    public void onUpdateGraph(final UpdateBloodPressureLandscapeGraphEvent blutDruckGraphUpdateEvent) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Clears the shared static flag that marks a pending landscape refresh.
                Constants.isBPLandscapeGraphNeedToUpdate = false;
                // Stays set for this refill only. setXAxisLabels and setZoomData then rebuild
                // series and labels but keep the visible x range, so incoming data does not move
                // the user's view.
                isNotificationReceived = true;
                // If no zoom has happened yet, the selected period is reset with a fresh
                // default window.
                if (currentGraphMode == GRAPHNONE) {
                    isGraphReset = true;
                }
                // Period and mode stay as they are, so the refill happens at the granularity the
                // user is viewing.
                fillData(currentGraph);
                if (graphDatas.size() > 0) {
                    // Pan limits run from one day before the earliest label up to the current x
                    // maximum.
                    mRenderer.setPanLimits(new double[]{
                            dateLabels[0].longValue() - 86400000L,
                            mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
                            mRenderer.getYAxisMax()});
                }
                mChart.repaint();
                // Cleared straight away, so later reloads from the buttons or zoom move the window
                // again.
                isNotificationReceived = false;
            }
        });
    }

    public void updateView() {
        // Each button is null-checked, so a call made before onCreate has looked the buttons up
        // changes nothing.
        if (button_day != null) {
            button_day.setText(R.string.GlucoseGraph_Sgmt_Day);
        }
        if (button_week != null) {
            button_week.setText(R.string.GlucoseGraph_Sgmt_Week);
        }
        if (button_month != null) {
            button_month.setText(R.string.GlucoseGraph_Sgmt_Month);
        }
        if (button_year != null) {
            button_year.setText(R.string.GlucoseGraph_Sgmt_Year);
        }
        if (button_today != null) {
            button_today.setText(R.string.GlucoseGraph_Btn_Today);
        }
    }

    /**
     * Load the chart with the default weekly data.
     */
    public void loadChart() {
        // Order matters: the series and renderers must exist before styling, and both before the
        // first fillData adds points and labels.
        initChart();
        setRenderingStyle();
        // WEEK matches the initial currentGraph and isGraphReset is still true, so this builds the
        // current week's default window.
        fillData(WEEK);
        if (graphDatas.size() > 0) {
            // Pan range runs from one day before the earliest label up to the window maximum that
            // fillData just set.
            mRenderer.setPanLimits(new double[]{
                    dateLabels[0].longValue() - 86400000L,
                    mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
                    mRenderer.getYAxisMax()});
        }
        // Marks Week as the selected period button, matching the data just loaded.
        changeTextColor(button_week);
    }

    /**
     * Init the XYMultipleSeriesDataset, TimeSeries and XYSeriesRenderer. These
     * are to add the series to the graph and set up their styles.
     */
    public void initChart() {
        /*
         * Create datasets to hold the data for each line.
         */
        mDataset = new XYMultipleSeriesDataset();
        // The titles are not shown, since setRenderingStyle turns the legend off.
        mDiastolicSeries = new TimeSeries("Diastolic");
        mSystolicSeries = new TimeSeries("Systolic");
        mPulseSeries = new TimeSeries("Pulse");
        mAnnotationSeries = new AnnotationSeries();
        // Added in the order annotation, diastolic, systolic, then pulse only when enabled.
        mDataset.addSeries(mAnnotationSeries);
        mDataset.addSeries(mDiastolicSeries);
        mDataset.addSeries(mSystolicSeries);
        if (isPulseEnabled) {
            mDataset.addSeries(mPulseSeries);
        }

        /*
         * Create the rendere(s) for the line(s) (and their styles) which will
         * be used by the graph view. Each of these renderers defines the style
         * of a line, not the data belonging to the line. The lines look the
         * same, except for their color.
         */
        mRenderer = new XYMultipleSeriesRenderer();
        // Renderers are added in the order diastolic, systolic, pulse; the pulse renderer depends
        // on the same flag as its series.
        mDiastolicRenderer = new XYSeriesRenderer();
        mDiastolicRenderer.setPointStyle(PointStyle.CIRCLE);
        mDiastolicRenderer.setFillPoints(true);
        // Width scales with the screen. For example, a 1080-pixel-wide screen gives a factor of
        // 3.375, so this base width of 2 becomes 6.75.
        mDiastolicRenderer.setLineWidth(2 * multiplicationFactor);
        mDiastolicRenderer.setColor(getResources().getColor(
                R.color.graph_diastolic_gray));
        mRenderer.addSeriesRenderer(mDiastolicRenderer);

        mSystolicRenderer = new XYSeriesRenderer();
        mSystolicRenderer.setPointStyle(PointStyle.CIRCLE);
        mSystolicRenderer.setFillPoints(true);
        mSystolicRenderer.setLineWidth(2 * multiplicationFactor);
        mSystolicRenderer.setColor(getResources().getColor(
                R.color.graph_systolic_blue));
        mRenderer.addSeriesRenderer(mSystolicRenderer);

        mPulseRenderer = new XYSeriesRenderer();
        mPulseRenderer.setPointStyle(PointStyle.CIRCLE);
        mPulseRenderer.setFillPoints(true);
        mPulseRenderer.setLineWidth(2 * multiplicationFactor);
        mPulseRenderer.setColor(getResources().getColor(
                R.color.graph_pulse_white));
        if (isPulseEnabled) {
            mRenderer.addSeriesRenderer(mPulseRenderer);
        }
    }

    /**
     * Set up the rendering style of the chart.
     */
    public void setRenderingStyle() {
        // Plot area and margins share the same color.
        mRenderer.setBackgroundColor(getResources().getColor(
                R.color.ilink_blue));
        mRenderer.setMarginsColor(getResources()
                .getColor(R.color.ilink_blue));
        mRenderer.setGridColor(Color.WHITE);
        mRenderer.setShowCustomTextGridX(false);
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setAntialiasing(true);

        // Pan and zoom act on the x axis only; the y range comes from setYAxisLabels on each
        // reload.
        mRenderer.setPanEnabled(true, false);
        mRenderer.setZoomEnabled(true, false);
        mRenderer.setZoomButtonsVisible(false);

        mRenderer.setXLabelsColor(Color.WHITE);
        mRenderer.setYLabelsColor(0, Color.WHITE);
        mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setXLabelsAngle(-45f);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        // Sizes scale with the factor. For example, a factor of 2 gives points of 6, annotation
        // points of 4 and label text of 16.
        mRenderer.setPointSize(3f * multiplicationFactor);
        mRenderer.setAnnotationPointSize(2f * multiplicationFactor);
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(8f * multiplicationFactor);
        mRenderer.setLabelsTextSize(8f * multiplicationFactor);
        mRenderer.setChartTitleTextSize(8f * multiplicationFactor);
        // Margins are top, left, bottom and right, truncated to int. A factor of 2.25 gives 11,
        // 56, 56 and 22.
        mRenderer.setMargins(new int[]{
                (int) (5f * multiplicationFactor),
                (int) (25f * multiplicationFactor),
                (int) (25f * multiplicationFactor),
                (int) (10f * multiplicationFactor)});
        mRenderer.setShowTickMarks(false);
        mRenderer.setShowAnnotations(true);
        mRenderer.setYLabelsVerticalPadding(-2f * multiplicationFactor);
        mRenderer.setMultiplicationFactor(multiplicationFactor);
    }

    /**
     * fill data in graph based on daily / weekly / monthly / yearly filters
     *
     * @param graphMode
     */
    public void fillData(String graphMode) {
        // graphMode picks the period and currentGraphMode the granularity of the query; graphDatas
        // is replaced even by an empty result.
        graphDatas = blutDruckDataHelper
                .getBlutDruckChartLandscapeGraphData(graphMode, currentGraphMode);

        // On an empty result, nothing in the chart changes: the series, labels, axes and
        // dateLabels keep their previous contents.
        if (graphDatas.size() > 0) {
            mDiastolicSeries.clear();
            mSystolicSeries.clear();
            mPulseSeries.clear();
            mAnnotationSeries.clear();
            // X labels must be rebuilt before their locations are read below; the y axis comes
            // from the same rows.
            setXAxisLabels(graphDatas, graphMode);
            setYAxisLabels(graphDatas, graphMode);
            // Sorted ascending, so index 0 and the last index give the earliest and latest
            // positions used for limits and steps.
            dateLabels = mRenderer.getXTextLabelLocations();
            Arrays.sort(dateLabels);
        }

    }

    /**
     * fill the series and set text label for x axis
     *
     * @param graphDatas
     * @param graphMode
     */
    public void setXAxisLabels(ArrayList<GraphData> graphDatas, String graphMode) {
        // First and last dates of the rows; they bound the labels and the windows built below.
        Date firstDate = null;
        Date lastDate = null;

        // Old x labels go first; the series were already cleared by fillData.
        mRenderer.clearXTextLabels();
        String dsfmt = null;
        int index = 1;
        // Rows are visited from last to first. The first row visited sets firstDate, and each
        // later one overwrites lastDate, which therefore ends as the date of row 0.
        for (int i = graphDatas.size() - 1; i >= 0; --i) {
            Date dt = null;
            GraphData data = graphDatas.get(i);
            try {
                // For DAY, WEEK and MONTH the x position of a row depends on the mode: month
                // start, year start, date plus time of day, or the date itself.
                if (graphMode.equals(DAY) || graphMode.equals(WEEK)
                        || graphMode.equals(MONTH)) {
                    if (currentGraphMode == GRAPHMONTH) {
                        dsfmt = "MM-yyyy";
                        SimpleDateFormat formatter = new SimpleDateFormat(dsfmt, Locale.getDefault());
                        // Month and year are parsed as midnight on day 1 of that month; for
                        // example, month 3 gives the first of March of that year.
                        Date d = formatter.parse(data.getMonth() + "-" + data.getYear());
                        // Rows with a non-zero day duration are not plotted here, but they still
                        // set dt, so they still widen the label range.
                        if (data.getDayDuration() == 0) {
                            mDiastolicSeries.add(d, data.getDiastolic());
                            mSystolicSeries.add(d, data.getSystolic());
                            mPulseSeries.add(d, data.getPulse());
                            mAnnotationSeries.add(
                                    d,
                                    blutDruckDataHelper.getBloodPressureWhoGrade(
                                            data.getSystolic(),
                                            data.getDiastolic()));
                        }
                        dt = d;
                    } else if (currentGraphMode == GRAPHYEAR) {
                        // Yearly rows sit at the first date that getYearsStartEndDate returns for
                        // their year.
                        List<Date> startEndDate = GraphUtilities
                                .getYearsStartEndDate(data.getYear());
                        if (data.getDayDuration() == 0) {
                            mDiastolicSeries.add(startEndDate.get(0),
                                    data.getDiastolic());
                            mSystolicSeries.add(startEndDate.get(0),
                                    data.getSystolic());
                            mPulseSeries.add(startEndDate.get(0),
                                    data.getPulse());
                            mAnnotationSeries.add(
                                    startEndDate.get(0),
                                    blutDruckDataHelper.getBloodPressureWhoGrade(
                                            data.getSystolic(),
                                            data.getDiastolic()));
                        }
                        dt = startEndDate.get(0);
                    } else if (currentGraphMode == GRAPHDAYDURATION) {
                        dsfmt = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat format = new SimpleDateFormat(dsfmt, Locale.getDefault());
                        // At day-duration granularity, a row sits at its date plus the time text
                        // from getDayDurationTime. Only rows with a non-zero duration are plotted,
                        // the reverse of the other modes.
                        Date d = format.parse(data.getDate() + " "
                                + blutDruckDataHelper.getDayDurationTime(data
                                .getDayDuration()));
                        if (data.getDayDuration() != 0) {
                            mDiastolicSeries.add(d, data.getDiastolic());
                            mSystolicSeries.add(d, data.getSystolic());
                            mPulseSeries.add(d, data.getPulse());
                            mAnnotationSeries.add(
                                    d,
                                    blutDruckDataHelper.getBloodPressureWhoGrade(
                                            data.getSystolic(),
                                            data.getDiastolic()));

                        }
                        // For the label range, dt is the bare date at midnight, without the time
                        // of day.
                        dsfmt = "yyyy-MM-dd";
                        SimpleDateFormat formatter = new SimpleDateFormat(dsfmt, Locale.getDefault());
                        d = formatter.parse(data.getDate());
                        dt = d;
                    } else {
                        dsfmt = "yyyy-MM-dd";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                dsfmt, Locale.getDefault());
                        Date d = dateFormat.parse(data.getDate());
                        if (data.getDayDuration() == 0) {
                            mDiastolicSeries.add(d, data.getDiastolic());
                            mSystolicSeries.add(d, data.getSystolic());
                            mPulseSeries.add(d, data.getPulse());
                            mAnnotationSeries.add(
                                    d,
                                    blutDruckDataHelper.getBloodPressureWhoGrade(
                                            data.getSystolic(),
                                            data.getDiastolic()));
                        }
                        dt = d;
                    }
                } else if (graphMode.equals(YEAR)) {
                    // For YEAR, both GRAPHNONE and GRAPHMONTH plot monthly points, so the Year
                    // button and the first zoom place rows alike.
                    if (currentGraphMode == GRAPHMONTH
                            || currentGraphMode == GRAPHNONE) {
                        dsfmt = "MM-yyyy";
                        SimpleDateFormat format = new SimpleDateFormat(dsfmt, Locale.getDefault());
                        Date d = format.parse(data.getMonth() + "-"
                                + data.getYear());
                        if (data.getDayDuration() == 0) {
                            mDiastolicSeries.add(d, data.getDiastolic());
                            mSystolicSeries.add(d, data.getSystolic());
                            mPulseSeries.add(d, data.getPulse());
                            mAnnotationSeries.add(
                                    d,
                                    blutDruckDataHelper.getBloodPressureWhoGrade(
                                            data.getSystolic(),
                                            data.getDiastolic()));
                        }
                        dt = d;
                    } else if (currentGraphMode == GRAPHYEAR) {
                        List<Date> startEndDate = GraphUtilities
                                .getYearsStartEndDate(data.getYear());
                        if (data.getDayDuration() == 0) {
                            mDiastolicSeries.add(startEndDate.get(0),
                                    data.getDiastolic());
                            mSystolicSeries.add(startEndDate.get(0),
                                    data.getSystolic());
                            mPulseSeries.add(startEndDate.get(0),
                                    data.getPulse());
                            mAnnotationSeries.add(
                                    startEndDate.get(0),
                                    blutDruckDataHelper.getBloodPressureWhoGrade(
                                            data.getSystolic(),
                                            data.getDiastolic()));
                        }
                        dt = startEndDate.get(0);
                    } else if (currentGraphMode == GRAPHDAYDURATION) {
                        dsfmt = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat format = new SimpleDateFormat(dsfmt, Locale.getDefault());
                        Date d = format.parse(data.getDate() + " "
                                + blutDruckDataHelper.getDayDurationTime(data
                                .getDayDuration()));
                        if (data.getDayDuration() != 0) {
                            mDiastolicSeries.add(d, data.getDiastolic());
                            mSystolicSeries.add(d, data.getSystolic());
                            mPulseSeries.add(d, data.getPulse());
                            mAnnotationSeries.add(
                                    d,
                                    blutDruckDataHelper.getBloodPressureWhoGrade(
                                            data.getSystolic(),
                                            data.getDiastolic()));
                        }
                        dsfmt = "yyyy-MM-dd";
                        SimpleDateFormat formatter = new SimpleDateFormat(dsfmt, Locale.getDefault());
                        d = formatter.parse(data.getDate());
                        dt = d;
                    } else {
                        dsfmt = "yyyy-MM-dd";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                dsfmt, Locale.getDefault());
                        Date d = dateFormat.parse(data.getDate());
                        if (data.getDayDuration() == 0) {
                            mDiastolicSeries.add(d, data.getDiastolic());
                            mSystolicSeries.add(d, data.getSystolic());
                            mPulseSeries.add(d, data.getPulse());
                            mAnnotationSeries.add(
                                    d,
                                    blutDruckDataHelper.getBloodPressureWhoGrade(
                                            data.getSystolic(),
                                            data.getDiastolic()));
                        }
                        dt = d;
                    }
                }
                // index starts at 1, so only the first row visited can set firstDate.
                if (index == 1) {
                    firstDate = dt;
                } else {
                    lastDate = dt;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
            index++;
        }
        // With exactly one row the loop sets only firstDate, so lastDate copies it.
        if (graphDatas.size() - 1 == 0) {
            lastDate = firstDate;
        }
        // Spacing unit for the label generator: one day by default, 31 days for months, 7 for
        // weeks and 372 for years.
        long difference = 86400000L;

        if (currentGraphMode == GRAPHMONTH) {
            difference = 31 * 86400000L;
        } else if (currentGraphMode == GRAPHWEEK) {
            difference = 7 * 86400000L;
        } else if (currentGraphMode == GRAPHYEAR) {
            difference = 372 * 86400000L;
        }

        // Branches on the selected period. A reset builds the default window; otherwise
        // setZoomData handles the current zoom mode.
        if (currentGraph.equals(DAY)) {
            dsfmt = "yyyy-MM-dd";
            SimpleDateFormat fmat = new SimpleDateFormat(dsfmt, Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;
                Date actualLastDate = null;
                try {
                    // Formatting and then parsing with yyyy-MM-dd drops the time of day, giving
                    // today at local midnight.
                    actualLastDate = fmat.parse(fmat.format(new Date()));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                // The window covers today only, from noon yesterday to noon today. Labels run one
                // day apart from firstDate up to today.
                if (!isNotificationReceived) {
                    mRenderer
                            .setXAxisMin(actualLastDate.getTime() - 86400000L * 0.5);
                    mRenderer
                            .setXAxisMax(actualLastDate.getTime() + 86400000L * 0.5);
                }
                for (Long val : GraphUtilities.generateDateLables(firstDate,
                        actualLastDate, 86400000L, difference)) {
                    mRenderer.addXTextLabel(val, new SimpleDateFormat(
                            Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault()).format(new Date(val)));
                }
            } else {
                setZoomData(firstDate, lastDate, difference);
            }
        } else if (currentGraph.equals(WEEK)) {
            dsfmt = "yyyy-MM-dd";
            SimpleDateFormat fmat = new SimpleDateFormat(dsfmt, Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;
                Date visibleXMin = null;
                Date visibleXMax = null;
                try {
                    // Week window: the first to the last day of the current week, both at
                    // midnight, padded by half a day. firstDate moves back to the start of its own
                    // week, so labels fall on week starts 7 days apart.
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    Date curDate = new Date();
                    cal.setTime(curDate);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.clear(Calendar.MINUTE);
                    cal.clear(Calendar.SECOND);
                    cal.clear(Calendar.MILLISECOND);
                    visibleXMin = fmat.parse(fmat.format(GraphUtilities
                            .getFirstDayOfTheWeek(cal).getTime()));
                    cal.setTime(curDate);
                    visibleXMax = fmat.parse(fmat.format(GraphUtilities
                            .getLastDayOfTheWeek(cal).getTime()));
                    cal.setTime(firstDate);
                    firstDate = fmat.parse(fmat.format(GraphUtilities
                            .getFirstDayOfTheWeek(cal).getTime()));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                if (!isNotificationReceived) {
                    mRenderer
                            .setXAxisMin(visibleXMin.getTime() - 86400000L * 0.5);
                    mRenderer
                            .setXAxisMax(visibleXMax.getTime() + 86400000L * 0.5);
                }
                List<Long> dateLabelList = GraphUtilities.generateDateLables(
                        firstDate, visibleXMax, 86400000L * 7, difference);
                SimpleDateFormat sdfLast = new SimpleDateFormat(
                        Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
                for (Long val : dateLabelList) {
                    mRenderer.addXTextLabel(val, sdfLast.format(new Date(val)));
                }
            } else {
                setZoomData(firstDate, lastDate, difference);
            }
        } else if (currentGraph.equals(MONTH)) {
            dsfmt = "yyyy-MM-dd";
            SimpleDateFormat fmat = new SimpleDateFormat(dsfmt, Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;
                Date visibleXMin = null;
                Date visibleXMax = null;
                try {
                    Calendar cal = Calendar.getInstance();
                    Date curDate = new Date();
                    cal.setTime(curDate);
                    // Month window: day 1 to the month's actual last day (30 for a 30-day month),
                    // both at midnight and padded by half a day. firstDate moves to day 1 of its
                    // month.
                    int end = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    visibleXMin = fmat.parse(fmat.format(cal.getTime()));

                    cal.setTime(curDate);
                    cal.set(Calendar.DAY_OF_MONTH, end);
                    visibleXMax = fmat.parse(fmat.format(cal.getTime()));

                    cal.setTime(firstDate);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    firstDate = fmat.parse(fmat.format(cal.getTime()));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                if (!isNotificationReceived) {
                    mRenderer
                            .setXAxisMin(visibleXMin.getTime() - 86400000L * 0.5);
                    mRenderer
                            .setXAxisMax(visibleXMax.getTime() + 86400000L * 0.5);
                }
                List<Long> dateLabelList = GraphUtilities.generateDateLables(
                        firstDate, visibleXMax, 86400000L * 31, difference);
                SimpleDateFormat sdfLast = new SimpleDateFormat(
                        Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
                // Labels are 31 days apart. Only even positions get text and odd ones an empty
                // string, so every second label shows.
                index = 0;
                for (Long val : dateLabelList) {
                    if (index % 2 == 0) {
                        mRenderer
                                .addXTextLabel(val, sdfLast.format(new Date(val)));
                    } else {
                        mRenderer.addXTextLabel(val, "");
                    }
                    index++;
                }
            } else {
                setZoomData(firstDate, lastDate, difference);
            }
        } else if (currentGraph.equals(YEAR)) {
            if (isGraphReset) {
                isGraphReset = false;
                // The year window starts on January 1 of the current year and ends at the date
                // Calendar gives for month index 10, day 31. Both ends are padded by 15.5 days,
                // and both keep the current time of day.
                Calendar cal = Calendar.getInstance();
                Date curDate = new Date();
                cal.setTime(curDate);
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                Date visibleXMin = cal.getTime();

                cal.setTime(curDate);
                cal.set(Calendar.MONTH, 10);
                cal.set(Calendar.DAY_OF_MONTH, 31);
                Date visibleXMax = cal.getTime();

                // firstDate moves to January 1 of its own year, so labels begin at a year start.
                cal.setTime(firstDate);
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                firstDate = cal.getTime();

                if (!isNotificationReceived) {
                    mRenderer
                            .setXAxisMin(visibleXMin.getTime() - 86400000L * 15.5);
                    mRenderer
                            .setXAxisMax(visibleXMax.getTime() + 86400000L * 15.5);
                }
                // Labels every 31 days from that January up to visibleXMax, shown as short month
                // and two-digit year.
                dsfmt = "MMM-yy";
                List<Long> dateLabelList = GraphUtilities.generateDateLables(
                        firstDate, visibleXMax, 31 * 86400000L, 31
                                * 86400000L);
                SimpleDateFormat fmat = new SimpleDateFormat(dsfmt, Locale.getDefault());
                for (Long val : dateLabelList) {
                    mRenderer.addXTextLabel(val, fmat.format(new Date(val)));
                }
            } else {
                setZoomData(firstDate, lastDate, difference);
            }
        }
        // Zero automatic x labels, so only the text labels added above are drawn.
        mRenderer.setXLabels(0);
    }

    /**
     * set text label for y axis
     *
     * @param graphDatas
     * @param graphMode
     */
    public void setYAxisLabels(ArrayList<GraphData> graphDatas,
                               String graphMode) {
        if (graphDatas.size() > 0) {
            // Systolic, diastolic and pulse of every row share one y axis, so the range covers all
            // three whether or not pulse is shown.
            List<Double> tempList = new ArrayList<Double>();
            for (GraphData data : graphDatas) {
                tempList.add(data.getSystolic());
                tempList.add(data.getDiastolic());
                tempList.add(data.getPulse());
            }

            double[] range = MathHelper.minmax(tempList);

            // GraphUtilities turns the integer min and max into a label start, end and step.
            double[] temp = GraphUtilities.getYAxisMaxAndMinValues(
                    (int) range[0], (int) range[1]);
            double vmin = temp[0];
            double vmax = temp[1];
            double step = temp[2];

            // The axis runs from one step below the lowest value, but not below 0, to one step
            // above the highest. For example, values 62 to 148 with a step of 20 give 42 to 168.
            mRenderer.setYAxisMin((int) range[0] - step < 0.0 ? 0
                    : (int) range[0] - step);
            mRenderer.setYAxisMax((int) range[1] + step);
            // Labels run from vmin to vmax, with (vmax - vmin) / step as the requested count; each
            // is shown rounded and followed by two spaces.
            List<Double> xlabels = MathHelper.getLabels(vmin, vmax,
                    (int) ((vmax - vmin) / step));
            mRenderer.clearYTextLabels();
            for (Double val : xlabels) {
                mRenderer.addYTextLabel(val,
                        "" + Math.round(val) + "  ");
            }
        }
        // Automatic y labels are turned off even when there are no rows.
        mRenderer.setYLabels(0);
    }

    /**
     * change colors of texts when buttons clicked
     *
     * @param v
     */
    private void changeTextColor(View v) {
        // The view is compared by reference with the four period buttons: the match turns orange
        // and the rest white. Previous, next and Today are not in the list.
        ArrayList<View> buttons = new ArrayList<View>();
        buttons.add(button_day);
        buttons.add(button_week);
        buttons.add(button_month);
        buttons.add(button_year);

        for (View view : buttons) {
            if (view == v) {
                ((Button) view).setTextColor(getResources().getColor(
                        R.color.ilink_orange));
            } else {
                ((Button) view).setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change reapplies the locale and calls finish, which closes only in
        // portrait.
        Utilities.setLocale(Constants.LANGUAGE, this);
        Constants.IS_NEW_TASK = true;
        finish();
    }

    @Override
    public void finish() {
        // IS_NEW_TASK is set on every call, including landscape calls that leave the activity
        // open.
        Constants.IS_NEW_TASK = true;
        // The activity closes only in portrait. In landscape this override does
        // nothing, so every caller here leaves the activity open, including onCreate, onResume and
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.finish();
        }
    }

    /**
     * get the multipliaction factor for different screen resolution
     *
     * @return
     */
    private float getMultiplicationFactor() {
        // Uses the display width in pixels with 320 as the base: 720 pixels give 2.25 and 1080
        // give 3.375.
        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        float dpWidth = displaymetrics.widthPixels;

        return dpWidth / 320.0f;
    }

    /**
     * to set the visible x axis range and the x labels of the mChart graph
     * between starting and ending dates for the zoomed graph mode.
     *
     * @param firstDate
     * @param lastDate
     * @param difference
     */
    private void setZoomData(Date firstDate, Date lastDate, long difference) {
        // Each branch builds labels from firstDate to a last date for its mode. Unless
        // isNotificationReceived is set, it also places the window. If the current minimum lies
        // past the data, the window snaps to a default span ending at the data's end. Otherwise it
        // keeps the current start, moves it back half a unit and clamps both ends to the labels.
        if (currentGraphMode == GRAPHDAYDURATION) {
            // Labels run to one day after lastDate.
            Date actualLastDate = new Date(lastDate.getTime() + 86400000L);
            Date visibleLastDate = new Date(actualLastDate.getTime()
                    - 86400000L / 2);
            List<Long> dateLabelList = GraphUtilities.generateDateLables(
                    firstDate, actualLastDate, 86400000L, difference);

            if (!isNotificationReceived) {
                // For a view past the data, the window runs from one day before actualLastDate to
                // half a day after it. With data ending on the 10th, that is midnight of the 10th
                // to noon of the 11th.
                if (mRenderer.getXAxisMin() > actualLastDate.getTime()) {
                    mRenderer
                            .setXAxisMin(visibleLastDate.getTime() - 86400000L * 0.5);
                    mRenderer
                            .setXAxisMax(actualLastDate.getTime() + 86400000L * 0.5);
                    // A start before the first label is pulled to half a day before it.
                    if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                        mRenderer
                                .setXAxisMin(dateLabelList.get(0) - 86400000L * 0.5);
                        mRenderer
                                .setXAxisMax(actualLastDate.getTime() + 86400000L * 0.5);
                    }
                } else {
                    // Otherwise the start moves back half a day and is clamped to the first label;
                    // the window is then one day wide, capped at half a day past the last label.
                    mRenderer.setXAxisMin(mRenderer.getXAxisMin()
                            - 86400000L * 0.5);
                    if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                        mRenderer
                                .setXAxisMin(dateLabelList.get(0) - 86400000L * 0.5);
                    }
                    mRenderer.setXAxisMax(mRenderer.getXAxisMin()
                            + 86400000L * 0.5 + 86400000L * 0.5);
                    if (mRenderer.getXAxisMax() > dateLabelList
                            .get(dateLabelList.size() - 1)) {
                        mRenderer
                                .setXAxisMax(dateLabelList
                                        .get(dateLabelList.size() - 1)
                                        + 86400000L * 0.5);
                    }
                }
            }
            SimpleDateFormat fmat = new SimpleDateFormat(Constants.DATE_FORMAT.replace(
                    "yyyy", "yy"), Locale.getDefault());
            for (Long val : dateLabelList) {
                mRenderer.addXTextLabel(val, fmat.format(new Date(val)));
            }
        } else if (currentGraphMode == GRAPHDAY) {// daywise
            // Same label range as day duration. fromWhichGraph sets the default span: 30 days when
            // zooming in from weeks, 2 days when zooming out from day duration. Any other origin
            // leaves the window as it is.
            Date actualLastDate = new Date(lastDate.getTime() + 86400000L);
            Date visibleFirstDate = null;
            if (fromWhichGraph == GRAPHWEEK) {
                visibleFirstDate = new Date(actualLastDate.getTime() - 2
                        * 86400000L * 15);// yep 2 times 15 days
            } else if (fromWhichGraph == GRAPHDAYDURATION) {
                visibleFirstDate = new Date(actualLastDate.getTime()
                        - 86400000L * 2);
            }

            List<Long> dateLabelList = GraphUtilities.generateDateLables(
                    firstDate, actualLastDate, 86400000L, difference);

            if (!isNotificationReceived) {
                if (fromWhichGraph == GRAPHWEEK) {
                    if (mRenderer.getXAxisMin() > actualLastDate.getTime()) {
                        mRenderer.setXAxisMin(visibleFirstDate.getTime()
                                - 86400000L * 0.5);
                        mRenderer.setXAxisMax(actualLastDate.getTime()
                                + 86400000L * 0.5);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0)
                                    - 86400000L * 0.5);
                            mRenderer.setXAxisMax(actualLastDate.getTime()
                                    + 86400000L * 0.5);
                        } else if (mRenderer.getXAxisMax() > dateLabelList
                                .get(dateLabelList.size() - 1)) {
                            mRenderer.setXAxisMin(dateLabelList
                                    .get(dateLabelList.size() - 1)
                                    - 86400000L * 0.5);
                            mRenderer.setXAxisMax(actualLastDate.getTime()
                                    + 86400000L * 0.5);
                        }
                    } else {
                        mRenderer.setXAxisMin(mRenderer.getXAxisMin()
                                - 86400000L * 0.5);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0)
                                    - 86400000L * 0.5);
                        }
                        // From weeks the window is 30.5 days wide; with its start half a day
                        // before label L, it ends 30 days after L and is then capped at half a day
                        // past the last label.
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 2
                                * 86400000L * 15 + 86400000L * 0.5);
                        if (mRenderer.getXAxisMax() > dateLabelList
                                .get(dateLabelList.size() - 1)) {
                            mRenderer
                                    .setXAxisMax(dateLabelList
                                            .get(dateLabelList.size() - 1)
                                            + 86400000L * 0.5);
                        }
                    }
                } else if (fromWhichGraph == GRAPHDAYDURATION) {
                    if (mRenderer.getXAxisMin() > actualLastDate.getTime()) {
                        mRenderer.setXAxisMin(visibleFirstDate.getTime()
                                - 86400000L * 0.5);
                        mRenderer.setXAxisMax(actualLastDate.getTime()
                                + 86400000L * 0.5);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0)
                                    - 86400000L * 0.5);
                            mRenderer.setXAxisMax(actualLastDate.getTime()
                                    + 86400000L * 0.5);
                        }
                    } else {
                        mRenderer.setXAxisMin(mRenderer.getXAxisMin()
                                - 86400000L * 0.5);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0)
                                    - 86400000L * 0.5);
                        }
                        // From day duration the window is 2.5 days wide; a start half a day before
                        // label L ends 2 days after L.
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 2
                                * 86400000L * 1 + 86400000L * 0.5);
                        if (mRenderer.getXAxisMax() > dateLabelList
                                .get(dateLabelList.size() - 1)) {
                            mRenderer
                                    .setXAxisMax(dateLabelList
                                            .get(dateLabelList.size() - 1)
                                            + 86400000L * 0.5);
                        }
                    }
                }
            }
            SimpleDateFormat fmat = new SimpleDateFormat(Constants.DATE_FORMAT.replace(
                    "yyyy", "yy"), Locale.getDefault());
            for (Long val : dateLabelList) {
                mRenderer.addXTextLabel(val, fmat.format(new Date(val)));
            }
        } else if (currentGraphMode == GRAPHWEEK) { // weekwise
            // Week zoom: the window ends one week after the last day of lastDate's week. It starts
            // 6 weeks earlier when coming from days or 12 weeks earlier from months, moved to that
            // week's start. The yyyy-MM-dd round trips truncate each date to midnight.
            String dsfmt = "yyyy-MM-dd";
            SimpleDateFormat fmat = new SimpleDateFormat(dsfmt, Locale.getDefault());
            Date visibleLastDate = null;
            Date visibleFirstDate = null;
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(lastDate);
                visibleLastDate = fmat.parse(fmat.format(GraphUtilities
                        .getLastDayOfWeek(cal).getTime()));
                visibleLastDate = new Date(visibleLastDate.getTime()
                        + 86400000L * 7);
                if (fromWhichGraph == GRAPHDAY) {
                    visibleFirstDate = new Date(visibleLastDate.getTime() - 6
                            * 86400000L * 7);
                } else if (fromWhichGraph == GRAPHMONTH) {
                    visibleFirstDate = new Date(visibleLastDate.getTime() - 12
                            * 86400000L * 7);
                }
                cal.setTime(visibleFirstDate);
                visibleFirstDate = fmat.parse(fmat.format(GraphUtilities
                        .getFirstDayOfWeek(cal).getTime()));
                // Labels start one week before the start of firstDate's week.
                cal.setTime(firstDate);
                firstDate = fmat.parse(fmat.format(new Date(GraphUtilities
                        .getFirstDayOfWeek(cal).getTimeInMillis()
                        - 86400000L * 7)));
            } catch (ParseException e) {
                Log.e(TAG, "setZoomData()", e);
                log.error("setZoomData() - ", e);
            }

            // Labels run from there to visibleLastDate, with a 31-day step argument and the 7-day
            // difference.
            List<Long> dateLabelList = GraphUtilities.generateDateLables(
                    firstDate, visibleLastDate, 31 * 86400000L, difference);

            if (!isNotificationReceived) {
                if (fromWhichGraph == GRAPHDAY) {
                    // Window edges are padded by 3.5 days, half a week.
                    if (mRenderer.getXAxisMin() > visibleLastDate.getTime()) {
                        mRenderer.setXAxisMin(visibleFirstDate.getTime() - 3.5
                                * 86400000L);
                        mRenderer.setXAxisMax(visibleLastDate.getTime() + 3.5
                                * 86400000L);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0) - 3.5
                                    * 86400000L);
                            mRenderer.setXAxisMax(visibleLastDate.getTime() + 3.5
                                    * 86400000L);
                        }
                    } else {
                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 3.5
                                * 86400000L);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0) - 3.5
                                    * 86400000L);
                        }
                        // From days, the start moves back half a week and is clamped; the window
                        // then spans 6 weeks plus half a week, capped at half a week past the last
                        // label.
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin()
                                + (6 * 7 * 86400000L) + 3.5
                                * 86400000L);
                        if (mRenderer.getXAxisMax() > dateLabelList
                                .get(dateLabelList.size() - 1)) {
                            mRenderer
                                    .setXAxisMax(dateLabelList
                                            .get(dateLabelList.size() - 1)
                                            + 3.5 * 86400000L);
                        }
                    }
                } else if (fromWhichGraph == GRAPHMONTH) {
                    if (mRenderer.getXAxisMin() > visibleLastDate.getTime()) {
                        mRenderer.setXAxisMin(visibleFirstDate.getTime() - 3.5
                                * 86400000L);
                        mRenderer.setXAxisMax(visibleLastDate.getTime() + 3.5
                                * 86400000L);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0) - 3.5
                                    * 86400000L);
                            mRenderer.setXAxisMax(visibleLastDate.getTime() + 3.5
                                    * 86400000L);
                        }
                    } else {
                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 3.5
                                * 86400000L);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0) - 3.5
                                    * 86400000L);
                        }
                        // From months the same rule applies with 12 weeks instead of 6.
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin()
                                + (12 * 7 * 86400000L) + 3.5
                                * 86400000L);
                        if (mRenderer.getXAxisMax() > dateLabelList
                                .get(dateLabelList.size() - 1)) {
                            mRenderer
                                    .setXAxisMax(dateLabelList
                                            .get(dateLabelList.size() - 1)
                                            + 3.5 * 86400000L);
                        }
                    }
                }
            }
            SimpleDateFormat sdfLast = new SimpleDateFormat(
                    Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
            for (Long val : dateLabelList) {
                mRenderer.addXTextLabel(val, sdfLast.format(new Date(val)));
            }
        } else if (currentGraphMode == GRAPHMONTH) {// monthwise
            // Month zoom: labels run 31 days apart from January 1 of firstDate's year to 31 days
            // after the date built from month index 10, day 31 of lastDate's year.
            Date visibleLastDate = null;
            Date visibleFirstDate = null;
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            cal.setTime(firstDate);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            firstDate = cal.getTime();
            cal.setTime(lastDate);
            cal.set(Calendar.MONTH, 10);
            cal.set(Calendar.DAY_OF_MONTH, 31);
            Date lastMonth = cal.getTime();
            visibleLastDate = new Date(lastMonth.getTime() + 31
                    * 86400000L);
            // The default span reaches back two 372-day years when zooming in from years, or five
            // 31-day months when zooming out from weeks.
            if (fromWhichGraph == GRAPHYEAR) {
                visibleFirstDate = new Date(
                        lastMonth.getTime() - 2 * 372 * 86400000L);
            } else if (fromWhichGraph == GRAPHWEEK) {
                visibleFirstDate = new Date(
                        lastMonth.getTime() - 31 * 5 * 86400000L);
            }

            List<Long> dateLabelList = GraphUtilities.generateDateLables(
                    firstDate, visibleLastDate, 31 * 86400000L, 31
                            * 86400000L);

            if (!isNotificationReceived) {
                if (fromWhichGraph == GRAPHYEAR) {
                    // Edges are padded by 15.5 days, half a 31-day month slot.
                    if (mRenderer.getXAxisMin() > visibleLastDate.getTime()) {
                        mRenderer.setXAxisMin(visibleFirstDate.getTime() - 15.5
                                * 86400000L);
                        mRenderer.setXAxisMax(visibleLastDate.getTime() + 15.5
                                * 86400000L);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0) - 15.5
                                    * 86400000L);
                            mRenderer.setXAxisMax(visibleLastDate.getTime() + 15.5
                                    * 86400000L);
                        }
                    } else {
                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 15.5
                                * 86400000L);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0) - 15.5
                                    * 86400000L);
                        }
                        // From years the window is 744 days plus 15.5 wide from the clamped start,
                        // capped at 15.5 days past the last label.
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 2
                                * 372 * 86400000L + 15.5 * 86400000L);
                        if (mRenderer.getXAxisMax() > dateLabelList
                                .get(dateLabelList.size() - 1)) {
                            mRenderer
                                    .setXAxisMax(dateLabelList
                                            .get(dateLabelList.size() - 1)
                                            + 15.5 * 86400000L);
                        }
                    }
                } else if (fromWhichGraph == GRAPHWEEK) {
                    if (mRenderer.getXAxisMin() > visibleLastDate.getTime()) {
                        mRenderer.setXAxisMin(visibleFirstDate.getTime() - 15.5
                                * 86400000L);
                        mRenderer.setXAxisMax(visibleLastDate.getTime() + 15.5
                                * 86400000L);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0) - 15.5
                                    * 86400000L);
                            mRenderer.setXAxisMax(visibleLastDate.getTime() + 15.5
                                    * 86400000L);
                        }
                    } else {
                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 15.5
                                * 86400000L);
                        if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                            mRenderer.setXAxisMin(dateLabelList.get(0) - 15.5
                                    * 86400000L);
                        }
                        // From weeks the window is 155 days plus 15.5 wide from the clamped start,
                        // with the same cap.
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 31
                                * 5 * 86400000L + 15.5 * 86400000L);
                        if (mRenderer.getXAxisMax() > dateLabelList
                                .get(dateLabelList.size() - 1)) {
                            mRenderer
                                    .setXAxisMax(dateLabelList
                                            .get(dateLabelList.size() - 1)
                                            + 15.5 * 86400000L);
                        }
                    }
                }
            }
            String dsfmt = "MMM-yy";
            SimpleDateFormat sdfLast = new SimpleDateFormat(dsfmt, Locale.getDefault());
            for (Long val : dateLabelList) {
                mRenderer.addXTextLabel(val, sdfLast.format(new Date(val)));
            }
        } else if (currentGraphMode == GRAPHYEAR) {// yearwise
            // Year zoom: positions fall on January 1 of the first and last years. The default span
            // covers three 372-day slots before January 1 of the last year, and labels show the
            // year only.
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            cal.setTime(firstDate);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            firstDate = cal.getTime();

            cal.setTime(lastDate);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date actualLastDate = cal.getTime();
            Date visibleLastDate = new Date(actualLastDate.getTime());
            Date visibleFirstDate = new Date(
                    actualLastDate.getTime() - 372 * 3 * 86400000L);

            List<Long> dateLabelList = GraphUtilities
                    .generateDateLables(firstDate, visibleLastDate,
                            372 * 86400000L, currentGraphMode);

            if (!isNotificationReceived) {
                // Padding of 186 days is half a 372-day year slot.
                if (mRenderer.getXAxisMin() > visibleLastDate.getTime()) {
                    mRenderer.setXAxisMin(visibleFirstDate.getTime() - 186
                            * 86400000L);
                    mRenderer.setXAxisMax(visibleLastDate.getTime() + 186
                            * 86400000L);
                    if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                        mRenderer
                                .setXAxisMin(dateLabelList.get(0) - 186
                                        * 86400000L);
                        mRenderer.setXAxisMax(visibleLastDate
                                .getTime() + 186 * 86400000L);
                    }
                } else {
                    mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 186
                            * 86400000L);
                    if (mRenderer.getXAxisMin() < dateLabelList.get(0)) {
                        mRenderer
                                .setXAxisMin(dateLabelList.get(0) - 186
                                        * 86400000L);
                    }
                    // Otherwise the window is 1116 plus 186 days wide from the clamped start,
                    // capped at 186 days past the last label.
                    mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 372 * 3
                            * 86400000L + 186 * 86400000L);
                    if (mRenderer.getXAxisMax() > dateLabelList
                            .get(dateLabelList.size() - 1)) {
                        mRenderer.setXAxisMax(dateLabelList
                                .get(dateLabelList.size() - 1) + 186
                                * 86400000L);
                    }
                }
            }
            String dsfmt = "yyyy";
            SimpleDateFormat sdfLast = new SimpleDateFormat(dsfmt, Locale.getDefault());
            for (Long val : dateLabelList) {
                mRenderer.addXTextLabel(val, sdfLast.format(new Date(val)));
            }
        }
    }

    /*
     * set the date range label at the top of the chart
     */
    private void setRanges() {
        if (dateLabels != null) {
            // Text is built from the label positions and the renderer's current window for the
            // period and mode; a blank result keeps the previous text.
            String dateRange = GraphUtilities.getDateRangeLabels(dateLabels,
                    mRenderer, currentGraph, currentGraphMode);
            if (dateRange.trim().length() > 0) {
                label_date_range.setText(dateRange);
            }
        }
    }

    /*
     * Handle the x label text.
     */
    private void checkVisibleCount() {
        // Relabels every stored label position for the current mode: month and two-digit year,
        // year only, or the date format with a two-digit year.
        int count = GraphUtilities.getVisiblePointsCount(dateLabels,
                mRenderer.getXAxisMin(), mRenderer.getXAxisMax());

        String dsfmt = null;
        SimpleDateFormat sdfLast = null;
        if (currentGraphMode == GRAPHMONTH) {
            dsfmt = "MMM-yy";
            sdfLast = new SimpleDateFormat(dsfmt, Locale.getDefault());
        } else if (currentGraphMode == GRAPHYEAR) {
            dsfmt = "yyyy";
            sdfLast = new SimpleDateFormat(dsfmt, Locale.getDefault());
        } else {
            dsfmt = Constants.DATE_FORMAT;
            sdfLast = new SimpleDateFormat(dsfmt.replace("yyyy", "yy"), Locale.getDefault());
        }
        mRenderer.clearXTextLabels();

        // Above 25 visible labels only even positions get text; for example, 30 visible labels
        // show about 15, while every position keeps its place.
        if (count > 25) {
            int index = 0;
            for (Double val : Arrays.asList(dateLabels)) {
                if (index % 2 == 0) {
                    mRenderer.addXTextLabel(val.longValue(),
                            sdfLast.format(new Date(val.longValue())));
                } else {
                    mRenderer.addXTextLabel(val.longValue(), "");
                }
                index++;
            }
        } else {
            for (Double val : Arrays.asList(dateLabels)) {
                mRenderer.addXTextLabel(val.longValue(),
                        sdfLast.format(new Date(val.longValue())));
            }
        }
    }
}
