/*
 * Draws a landscape bar chart of normal and intensive durations for one user, with Day, Week,
 * Month and Year tabs plus previous, next and today buttons. Every path goes through fillData,
 * which asks ActivitySensorDataHelper for rows at the current bar granularity. It then rebuilds
 * the two time series and x labels through setXAxisLabels and setZoomData, scales the y axis in
 * setYAxisLabels and stores the sorted label positions in dateLabels. Handlers then derive pan and
 * zoom limits from dateLabels, repaint and refresh the date-range text through setRanges. Shared
 * state is currentGraph (selected tab), currentGraphMode (bar granularity), isGraphReset,
 * fromWhichGraph and isNotificationReceived. The zoom listener changes granularity when too many
 * or too few bars are visible, and onStop and onResume carry the visible window across a stop.
 */
package com.obbetia.connect.healthmanager.overview;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;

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
import org.achartengine.chart.BarChart;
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

/**
 * Chart objects outlive the view: mDataset and mRenderer are built once, while mChart is still
 * null, but a new GraphicalView wrapping them is created on every onCreateView.
 */
public class DurationChartLandscapeFragment extends Fragment {

    private static final String TAG = DurationChartLandscapeFragment.class
            .getSimpleName();
    /**
     * Pattern of the stored row dates and of the reference date; formatting a Date with it and
     * parsing the text back also drops the time of day, which the reset branches rely on.
     */
    private static final String DATE_FORMAT_YYYY = "yyyy-MM-dd";
    private View durationGraphFragment = null;
    private final Logger log = LoggerFactory
            .getLogger(WaterChartLandscapeFragment.class);
    /**
     * Tab names kept in currentGraph and compared with equals; MONTH differs in case from the
     * others but is only ever compared with itself.
     */
    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";
    /**
     * Bar granularities held in currentGraphMode and fromWhichGraph and passed to the data helper;
     * GRAPHNONE stands for the selected tab's starting granularity before any zoom.
     */
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    /**
     * Granularity in effect before the latest zoom-driven switch; setZoomData reads it to choose
     * how wide a window to open in the new granularity.
     */
    private int fromWhichGraph = GRAPHDAY;
    private Button button_day = null;
    private Button button_week = null;
    private Button button_month = null;
    private Button button_year = null;
    private Button button_previous = null;
    private Button button_next = null;
    private Button button_today = null;
    private TextView label_date_range = null;
    private LinearLayout graphLayout = null;
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private GraphicalView mChart = null;
    private TimeSeries mTimeSeries1 = null;
    private TimeSeries mTimeSeries2 = null;
    private XYSeriesRenderer mSeriesRenderer1 = null;
    private XYSeriesRenderer mSeriesRenderer2 = null;
    /**
     * Visible x range saved in onStop and restored in onResume; a 0 in either value means nothing
     * has been saved yet.
     */
    private double resumeWithXMin = 0;
    private double resumeWithXMax = 0;
    /**
     * x positions of all text labels in epoch milliseconds, sorted ascending by fillData, so index
     * 0 is the earliest bar and the last index the latest; pan limits, zoom limits and
     * visible-count checks all read it.
     */
    private Double[] dateLabels;
    private String currentGraph = WEEK;
    /**
     * Starts as GRAPHNONE and is set by the tab buttons, the today button and the zoom listener;
     * fillData passes it to the data helper, so it must be set before each fill.
     */
    private int currentGraphMode = GRAPHNONE;
    /**
     * Screen width divided by 320; computed in onCreateView before loadChart, because
     * setRenderingStyle scales text, point and margin sizes by it.
     */
    private float multiplicationFactor = 0f;
    private String referenceDate;
    private final String DURATION = "Duration";
    /**
     * Rows from the latest fillData; each fill replaces the list, and an empty list leaves the
     * series empty.
     */
    private ArrayList<ActivitySensorAverage> graphDatas = new ArrayList<ActivitySensorAverage>();
    private ActivitySensorDataHelper activitySensorDataHelper = null;
    /**
     * When true, the next setXAxisLabels moves the window to the current day, week, month or year
     * and clears the flag; when false the labels and window come from setZoomData instead.
     */
    private boolean isGraphReset = true;
    /**
     * Set only while refreshGraphOnNotification runs; while true, label building leaves the
     * visible x range as it is.
     */
    private boolean isNotificationReceived = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        durationGraphFragment = inflater.inflate(
                R.layout.fragment_duration_chart_landscape, container, false);

        // Must precede loadChart, whose setRenderingStyle reads multiplicationFactor; before this
        // assignment it is 0 and every scaled size would be 0.
        multiplicationFactor = getMultiplicationFactor();
        activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
        graphLayout = (LinearLayout) durationGraphFragment
                .findViewById(R.id.chartLayout);

        label_date_range = (TextView) durationGraphFragment
                .findViewById(R.id.label_date_range);
        button_day = (Button) durationGraphFragment
                .findViewById(R.id.button_day);
        button_week = (Button) durationGraphFragment
                .findViewById(R.id.button_week);
        button_month = (Button) durationGraphFragment
                .findViewById(R.id.button_month);
        button_year = (Button) durationGraphFragment
                .findViewById(R.id.button_year);
        button_previous = (Button) durationGraphFragment
                .findViewById(R.id.button_previous);
        button_next = (Button) durationGraphFragment
                .findViewById(R.id.button_next);
        button_today = (Button) durationGraphFragment
                .findViewById(R.id.button_today);

        // Each tab button resets to the tab's starting granularity and sets isGraphReset, so
        // setXAxisLabels recentres on the current period instead of keeping the zoomed window.
        button_day.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeTextColor(v);
                new Runnable() {
                    public void run() {
                        isGraphReset = true;
                        currentGraph = DAY;
                        currentGraphMode = GRAPHNONE;
                        fillData(currentGraph);

                        // Pan limits are ordered as x min, x max, y min, y max; for the day tab
                        // they reach 12 hours beyond the first and last bars, half a daily slot on
                        // each side.
                        if (graphDatas.size() > 0) {
                            mRenderer.setPanLimits(new double[] {
                                    dateLabels[0].longValue() - 12 * 60 * 60 * 1000L,
                                    dateLabels[dateLabels.length - 1].longValue()
                                            + 12 * 60 * 60 * 1000L,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                        }

                        // Data is loaded on the UI thread; the repaint and the date-range
                        // label run there as well.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                }.run();
            }
        });

        button_week.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeTextColor(v);
                new Runnable() {
                    public void run() {
                        isGraphReset = true;
                        currentGraph = WEEK;
                        currentGraphMode = GRAPHNONE;
                        fillData(currentGraph);

                        // Left edge is one day before the first bar; the right edge is the window
                        // end just set by the reset, so panning stops at the end of the current
                        // week.
                        if (graphDatas.size() > 0) {
                            mRenderer.setPanLimits(new double[] {
                                    dateLabels[0].longValue() - 24 * 60 * 60 * 1000L,
                                    mRenderer.getXAxisMax(),
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                }.run();
            }
        });

        button_month.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeTextColor(v);
                new Runnable() {
                    public void run() {
                        isGraphReset = true;
                        currentGraph = MONTH;
                        currentGraphMode = GRAPHNONE;
                        fillData(currentGraph);
                        // Right pan edge is one day past the x max set by the month reset, which
                        // already lies 12 hours after the last day of the current month.
                        if (graphDatas.size() > 0) {
                            mRenderer.setPanLimits(new double[] {
                                    dateLabels[0].longValue() - 24 * 60 * 60 * 1000L,
                                    ((Double) mRenderer.getXAxisMax())
                                            .longValue() + 24 * 60 * 60 * 1000L,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                }.run();
            }
        });

        button_year.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeTextColor(v);
                new Runnable() {
                    public void run() {
                        isGraphReset = true;
                        currentGraph = YEAR;
                        // Unlike the other tabs, the year tab starts on monthly bars rather than
                        // GRAPHNONE, so fillData and the zoom listener treat it as GRAPHMONTH from
                        // the start.
                        currentGraphMode = GRAPHMONTH;
                        fillData(currentGraph);
                        if (graphDatas.size() > 0) {
                            try {
                                // Padding is 31*12*3 hours, which is 46.5 days, on each side of
                                // the outer monthly bars; an index error is printed and the
                                // earlier pan limits stay in place.
                                mRenderer.setPanLimits(new double[] {
                                        dateLabels[0].longValue() - 31 * 12 * 3 * 60 * 60
                                                * 1000L,
                                        dateLabels[dateLabels.length - 1].longValue() + 31
                                                * 12 * 3 * 60 * 60 * 1000L,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax() });
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                }.run();
            }
        });

        button_next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Moves the window forward by as many bars as are currently visible; nothing
                // happens before fillData has produced dateLabels, and with no rows only the
                // repaint and range text run.
                if (dateLabels != null) {
                    if (graphDatas.size() > 0) {
                        // Zoom limits are recomputed from dateLabels for the current granularity
                        // before stepping, so the clamp below uses the latest data: 186 days for
                        // yearly bars, 15.5 days for monthly, 3.5 days for weekly and 12 hours
                        // otherwise, beyond the outer bars.
                        if (currentGraphMode == GRAPHYEAR) {
                            mRenderer.setZoomLimits(new double[] {
                                    dateLabels[0] - 186 * 24 * 60 * 60 * 1000L,
                                    dateLabels[dateLabels.length - 1] + 186
                                            * 24 * 60 * 60 * 1000L,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                        } else {
                            if (currentGraphMode == GRAPHMONTH) {
                                mRenderer.setZoomLimits(new double[] {
                                        dateLabels[0] - 31 * 12 * 60 * 60
                                                * 1000,
                                        dateLabels[dateLabels.length - 1] + 31
                                                * 12 * 60 * 60 * 1000,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax() });
                            } else {
                                if (currentGraphMode == GRAPHWEEK) {
                                    mRenderer.setZoomLimits(new double[] {
                                            dateLabels[0] - 7 * 12 * 60 * 60
                                                    * 1000,
                                            dateLabels[dateLabels.length - 1] + 7
                                                    * 12 * 60 * 60 * 1000,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax() });
                                } else {
                                    if (currentGraphMode == GRAPHDAY) {
                                        mRenderer.setZoomLimits(new double[] {
                                                dateLabels[0] - 12 * 60 * 60
                                                        * 1000,
                                                dateLabels[dateLabels.length - 1]
                                                        + 12 * 60 * 60 * 1000,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax() });
                                    } else {
                                        mRenderer.setZoomLimits(new double[] {
                                                dateLabels[0] - 12 * 60 * 60
                                                        * 1000,
                                                dateLabels[dateLabels.length - 1]
                                                        + 12 * 60 * 60 * 1000,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax() });
                                    }
                                }
                            }
                        }
                        double currentMin = mRenderer.getXAxisMin();
                        double currentMax = mRenderer.getXAxisMax();

                        Date minDate = new Date((long) currentMin);

                        // The window start is snapped to 12:00 of its own day: HOUR 0 together
                        // with PM is noon, and minutes, seconds and milliseconds are cleared.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(minDate);
                        cal.set(Calendar.HOUR, 0);
                        cal.set(Calendar.AM_PM, Calendar.PM);
                        cal.clear(Calendar.MINUTE);
                        cal.clear(Calendar.SECOND);
                        cal.clear(Calendar.MILLISECOND);
                        minDate = cal.getTime();

                        // Bars are counted in the unsnapped window, so the step equals the number
                        // of bars the user currently sees.
                        int visibleCount = GraphUtilities.getVisiblePointsCount(
                                dateLabels, currentMin, currentMax);

                        currentMin = minDate.getTime();
                        // Example with weekly bars and 4 visible: the snapped start moves ahead by
                        // 4 * 7 = 28 days and the end is set 28 days after the new start. Yearly
                        // bars step by 372 days each and monthly bars by 31.
                        if (currentGraphMode == GRAPHYEAR) {
                            currentMin = currentMin + visibleCount * 372L
                                    * 24 * 60 * 60 * 1000;
                            currentMax = currentMin + visibleCount * 372L * 24
                                    * 60 * 60 * 1000;
                        } else {
                            if (currentGraphMode == GRAPHMONTH) {
                                currentMin = currentMin + visibleCount * 31L
                                        * 24 * 60 * 60 * 1000;
                                currentMax = currentMin + visibleCount * 31L
                                        * 24 * 60 * 60 * 1000;
                            } else {
                                if (currentGraphMode == GRAPHWEEK) {
                                    currentMin = currentMin + visibleCount * 7L
                                            * 24 * 60 * 60 * 1000;
                                    currentMax = currentMin + visibleCount * 7L
                                            * 24 * 60 * 60 * 1000;
                                } else {
                                    if (currentGraphMode == GRAPHDAY) {
                                        currentMin = currentMin + visibleCount
                                                * 24L * 60 * 60 * 1000;
                                        currentMax = currentMin + visibleCount
                                                * 24L * 60 * 60 * 1000;
                                    } else {
                                        currentMin = currentMin + visibleCount
                                                * 24L * 60 * 60 * 1000;
                                        currentMax = currentMin + visibleCount
                                                * 24L * 60 * 60 * 1000;
                                    }
                                }
                            }
                        }

                        // If the new end passes the right zoom limit, both edges move left by the
                        // overshoot so the width is kept; an end 2 days past the limit pulls the
                        // start back by 2 days too.
                        double[] limits = mRenderer.getZoomLimits();
                        if (currentMax > limits[1]) {
                            double difference = currentMax - limits[1];

                            currentMax = limits[1];

                            currentMin = currentMin - difference;
                        }
                        mRenderer.setXAxisMax(currentMax);
                        mRenderer.setXAxisMin(currentMin);
                    }
                    // Repaint and range refresh also run when there are no rows, as long as
                    // dateLabels exists from an earlier fill.
                    mChart.repaint();
                    setRanges();
                }
            }
        });

        button_previous.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Mirror of the next button: the same zoom limits and the same noon snap, but the
                // window steps backward.
                if (dateLabels != null) {
                    if (graphDatas.size() > 0) {
                        // Same per-granularity zoom limits as the next button, rebuilt from the
                        // current dateLabels.
                        if (currentGraphMode == GRAPHYEAR) {
                            mRenderer.setZoomLimits(new double[] {
                                    dateLabels[0] - 186 * 24 * 60 * 60 * 1000L,
                                    dateLabels[dateLabels.length - 1] + 186
                                            * 24 * 60 * 60 * 1000L,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                        } else {
                            if (currentGraphMode == GRAPHMONTH) {
                                mRenderer.setZoomLimits(new double[] {
                                        dateLabels[0] - 31 * 12 * 60 * 60
                                                * 1000,
                                        dateLabels[dateLabels.length - 1] + 31
                                                * 12 * 60 * 60 * 1000,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax() });
                            } else {
                                if (currentGraphMode == GRAPHWEEK) {
                                    mRenderer.setZoomLimits(new double[] {
                                            dateLabels[0] - 7 * 12 * 60 * 60
                                                    * 1000,
                                            dateLabels[dateLabels.length - 1] + 7
                                                    * 12 * 60 * 60 * 1000,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax() });
                                } else {
                                    if (currentGraphMode == GRAPHDAY) {
                                        mRenderer.setZoomLimits(new double[] {
                                                dateLabels[0] - 12 * 60 * 60
                                                        * 1000,
                                                dateLabels[dateLabels.length - 1]
                                                        + 12 * 60 * 60 * 1000,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax() });
                                    } else {
                                        mRenderer.setZoomLimits(new double[] {
                                                dateLabels[0] - 12 * 60 * 60
                                                        * 1000,
                                                dateLabels[dateLabels.length - 1]
                                                        + 12 * 60 * 60 * 1000,
                                                mRenderer.getYAxisMin(),
                                                mRenderer.getYAxisMax() });
                                    }
                                }
                            }
                        }
                        double currentMin = mRenderer.getXAxisMin();
                        double currentMax = mRenderer.getXAxisMax();

                        Date minDate = new Date((long) currentMin);

                        // Noon snap of the window start, identical to the next button, so stepping
                        // back and forth lands on the same positions.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(minDate);
                        cal.set(Calendar.HOUR, 0);
                        cal.set(Calendar.AM_PM, Calendar.PM);
                        cal.clear(Calendar.MINUTE);
                        cal.clear(Calendar.SECOND);
                        cal.clear(Calendar.MILLISECOND);
                        minDate = cal.getTime();

                        int visibleCount = GraphUtilities.getVisiblePointsCount(
                                dateLabels, currentMin, currentMax);

                        currentMin = minDate.getTime();
                        // The snapped start moves back by visibleCount periods and the end is
                        // rebuilt from the new start, so the width stays visibleCount whole
                        // periods.
                        if (currentGraphMode == GRAPHYEAR) {
                            currentMin = currentMin - visibleCount * 372L * 24
                                    * 60 * 60 * 1000;
                            currentMax = currentMin + visibleCount * 372L * 24
                                    * 60 * 60 * 1000;
                        } else {
                            if (currentGraphMode == GRAPHMONTH) {
                                currentMin = currentMin - visibleCount * 31L
                                        * 24 * 60 * 60 * 1000;
                                currentMax = currentMin + visibleCount * 31L
                                        * 24 * 60 * 60 * 1000;
                            } else {
                                if (currentGraphMode == GRAPHWEEK) {
                                    currentMin = currentMin - visibleCount * 7L
                                            * 24 * 60 * 60 * 1000;
                                    currentMax = currentMin + visibleCount * 7L
                                            * 24 * 60 * 60 * 1000;
                                } else {
                                    if (currentGraphMode == GRAPHDAY) {
                                        currentMin = currentMin - visibleCount
                                                * 24L * 60 * 60 * 1000;
                                        currentMax = currentMin + visibleCount
                                                * 24L * 60 * 60 * 1000;
                                    } else {
                                        currentMin = currentMin - visibleCount
                                                * 24L * 60 * 60 * 1000;
                                        currentMax = currentMin + visibleCount
                                                * 24L * 60 * 60 * 1000;
                                    }
                                }
                            }
                        }
                        double[] limits = mRenderer.getZoomLimits();
                        // Clamp against the left zoom limit: an overshoot moves both edges right
                        // by the same amount, keeping the window width.
                        if (currentMin < limits[0]) {
                            double difference = limits[0] - currentMin;
                            currentMin = limits[0];
                            currentMax = currentMax + difference;
                        }
                        mRenderer.setXAxisMax(currentMax);
                        mRenderer.setXAxisMin(currentMin);
                    }
                    mChart.repaint();
                    setRanges();

                }
            }
        });

        button_today.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Today runs fillData on the UI thread, like the tab buttons. The reset sends
                // the window back to the current period, and the year tab starts again from
                // monthly bars.
                isGraphReset = true;
                // Year tab returns to monthly bars; the other tabs return to GRAPHNONE, their
                // starting granularity.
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
        // mChart is null only the first time this instance builds its view; later view
        // re-creations reuse the existing dataset, renderer and loaded data.
        if (mChart == null) {
            loadChart();
        }

        // STACKED draws each series at the same x in dataset order, so the total series added
        // first sits behind the normal-only series and the part of the total above it shows the
        // intensive time.
        mChart = ChartFactory.getBarChartView(getActivity(), mDataset,
                mRenderer, BarChart.Type.STACKED);
        if (Build.VERSION.SDK_INT >= 11) {
            // Forces software rendering for the chart view on API level 11 and above.
            mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
        mChart.addPanListener(new PanListener() {

            // Each pan step refreshes the date-range text from the new visible window.
            public void panApplied() {
                setRanges();

            }

			@Override
			public void panFinished() {
							
			}
        });
        mChart.addZoomListener(new ZoomListener() {             
            public void zoomApplied(ZoomEvent zoomEvent) {
                int count = 0;
                // The first zoom on a tab turns GRAPHNONE into a concrete granularity: monthly
                // bars for the year tab and daily bars for every other tab.
                if (currentGraphMode == GRAPHNONE) {
                    if (currentGraph.equals(YEAR)) {
                        currentGraphMode = GRAPHMONTH;
                    } else {
                        currentGraphMode = GRAPHDAY;
                    }
                }
                double min = mRenderer.getXAxisMin();
                double max = mRenderer.getXAxisMax();
                // Without labels the count stays 0, which counts as fewer than any threshold
                // below.
                if (dateLabels != null && dateLabels.length > 0) {
                    count = GraphUtilities.getVisiblePointsCount(dateLabels,
                            min, max);
                }

                // Zoom limits use the same padding per granularity as the next and previous
                // buttons; GRAPHNONE cannot reach here after the step above, so the unpadded
                // branch is left for any other mode value.
                if (graphDatas.size() > 0) {
                    if (currentGraphMode == GRAPHYEAR) {
                        mRenderer.setZoomLimits(new double[] {
                                dateLabels[0] - 186 * 24 * 60 * 60 * 1000L,
                                dateLabels[dateLabels.length - 1] + 186 * 24
                                        * 60 * 60 * 1000L,
                                mRenderer.getYAxisMin(),
                                mRenderer.getYAxisMax() });
                    } else {
                        if (currentGraphMode == GRAPHMONTH) {
                            mRenderer.setZoomLimits(new double[] {
                                    dateLabels[0] - 31 * 12 * 60 * 60 * 1000,
                                    dateLabels[dateLabels.length - 1] + 31 * 12
                                            * 60 * 60 * 1000,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                        } else {
                            if (currentGraphMode == GRAPHWEEK) {
                                mRenderer.setZoomLimits(new double[] {
                                        dateLabels[0] - 7 * 12 * 60 * 60 * 1000,
                                        dateLabels[dateLabels.length - 1] + 7
                                                * 12 * 60 * 60 * 1000,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax() });
                            } else {
                                if (currentGraphMode == GRAPHDAY) {
                                    mRenderer.setZoomLimits(new double[] {
                                            dateLabels[0] - 12 * 60 * 60 * 1000,
                                            dateLabels[dateLabels.length - 1]
                                                    + 12 * 60 * 60 * 1000,
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax() });
                                } else {
                                    mRenderer.setZoomLimits(new double[] {
                                            dateLabels[0],
                                            dateLabels[dateLabels.length - 1],
                                            mRenderer.getYAxisMin(),
                                            mRenderer.getYAxisMax() });
                                }
                            }
                        }
                    }
                }

                // Thresholds overlap so a single zoom does not flip back and forth: daily bars
                // become weekly above 40 visible, weekly become daily below 4 or monthly above 17,
                // monthly become weekly below 3 or yearly above 34, and yearly become monthly
                // below 2. Zooming out until 45 daily bars show switches to weekly bars.
                switch (currentGraphMode) {
                case GRAPHDAY:
                    if (count > 40) {
                        currentGraphMode = GRAPHWEEK;
                        // fromWhichGraph records the old granularity; since isGraphReset is false
                        // after the first fill, fillData goes through setZoomData, which reads it
                        // to size the new window.
                        fromWhichGraph = GRAPHDAY;
                        fillData(currentGraph);
                        if (graphDatas.size() > 0) {
                            // Weekly pan limits: 7*12 hours, half a week, beyond the outer bars.
                            mRenderer.setPanLimits(new double[] {
                                    dateLabels[0] - 7 * 12 * 60 * 60 * 1000,
                                    dateLabels[dateLabels.length - 1] + 7 * 12
                                            * 60 * 60 * 1000,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                            mChart.repaint();
                        }
                    }
                    break;
                case GRAPHWEEK:
                    if (count < 4) {
                        currentGraphMode = GRAPHDAY;
                        fromWhichGraph = GRAPHWEEK;
                        fillData(currentGraph);
                        if (graphDatas.size() > 0) {
                            // Daily pan limits: 12 hours, half a day, beyond the outer bars.
                            mRenderer.setPanLimits(new double[] {
                                    dateLabels[0] - 12 * 60 * 60 * 1000,
                                    dateLabels[dateLabels.length - 1] + 12 * 60
                                            * 60 * 1000,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                            mChart.repaint();
                        }

                    } else {
                        if (count > 17) {
                            currentGraphMode = GRAPHMONTH;
                            fromWhichGraph = GRAPHWEEK;
                            fillData(currentGraph);
                            if (graphDatas.size() > 0) {
                                // Monthly pan limits: 31*12 hours, 15.5 days, beyond the outer
                                // bars.
                                mRenderer.setPanLimits(new double[] {
                                        dateLabels[0] - 31 * 12 * 60 * 60
                                                * 1000,
                                        dateLabels[dateLabels.length - 1] + 31
                                                * 12 * 60 * 60 * 1000,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax() });
                                mChart.repaint();
                            }
                        }
                    }
                    break;
                case GRAPHMONTH:
                    if (count < 3) {
                        currentGraphMode = GRAPHWEEK;
                        fromWhichGraph = GRAPHMONTH;
                        fillData(currentGraph);
                        if (graphDatas.size() > 0) {
                            mRenderer.setPanLimits(new double[] {
                                    dateLabels[0] - 7 * 12 * 60 * 60 * 1000,
                                    dateLabels[dateLabels.length - 1] + 7 * 12
                                            * 60 * 60 * 1000,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                            mChart.repaint();
                        }
                    } else {
                        if (count > 34) {
                            currentGraphMode = GRAPHYEAR;
                            fromWhichGraph = GRAPHMONTH;
                            fillData(currentGraph);
                            if (graphDatas.size() > 0) {
                                // Yearly pan limits: 186 days, half of a 372-day year slot, beyond
                                // the outer bars.
                                mRenderer.setPanLimits(new double[] {
                                        dateLabels[0] - 186 * 24 * 60 * 60
                                                * 1000L,
                                        dateLabels[dateLabels.length - 1] + 186
                                                * 24 * 60 * 60 * 1000L,
                                        mRenderer.getYAxisMin(),
                                        mRenderer.getYAxisMax() });
                                mChart.repaint();
                            }
                        }
                    }
                    break;
                case GRAPHYEAR:
                    if (count < 2) {
                        currentGraphMode = GRAPHMONTH;
                        fromWhichGraph = GRAPHYEAR;
                        fillData(currentGraph);
                        if (graphDatas.size() > 0) {
                            mRenderer.setPanLimits(new double[] {
                                    dateLabels[0] - 31 * 12 * 60 * 60 * 1000,
                                    dateLabels[dateLabels.length - 1] + 31 * 12
                                            * 60 * 60 * 1000,
                                    mRenderer.getYAxisMin(),
                                    mRenderer.getYAxisMax() });
                            mChart.repaint();
                        }
                    }
                    break;
                }
                // After any switch the labels are thinned to suit the new visible count and the
                // range text refreshed; without dateLabels both steps are skipped.
                if (dateLabels != null) {
                    checkVisibleCount();
                    setRanges();
                }
            }

            public void zoomReset() {
            }
        }, true, true);

        // Sets the renderer's selectable buffer to 20, the touch tolerance achartengine uses when
        // picking a point.
        mRenderer.setSelectableBuffer(20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        graphLayout.addView(mChart, params);
        // Shows the range text for the window chosen by loadChart or kept from earlier.
        setRanges();

        // Highlights the button of the current tab in orange; on a re-created view this reflects
        // the tab chosen before, not the week default.
        if (currentGraph.equals(DAY)) {
            button_day.setTextColor(getResources().getColor(
                    R.color.ilink_orange));
        }
        if (currentGraph.equals(WEEK)) {
            button_week.setTextColor(getResources().getColor(
                    R.color.ilink_orange));
        }
        if (currentGraph.equals(MONTH)) {
            button_month.setTextColor(getResources().getColor(
                    R.color.ilink_orange));
        }
        if (currentGraph.equals(YEAR)) {
            button_year.setTextColor(getResources().getColor(
                    R.color.ilink_orange));
        }

        return durationGraphFragment;
    }

    /**
     * Builds the dataset and renderer, styles them and loads the week tab; it has to run before
     * ChartFactory is given mDataset and mRenderer, and after the buttons are found, since it
     * colours button_week.
     */
    public void loadChart() {
        initChart();
        setRenderingStyle();
        // currentGraph starts as WEEK and isGraphReset as true, so this first fill centres on the
        // current week.
        fillData(WEEK);
        // Pan range runs from one day before the first bar to the right edge of the reset window,
        // as in the week tab handler.
        if (graphDatas.size() > 0 && dateLabels.length > 0) {
            mRenderer.setPanLimits(new double[] {
                    dateLabels[0].longValue() - 24 * 60 * 60 * 1000L,
                    mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
                    mRenderer.getYAxisMax() });
        }

        changeTextColor(button_week);
    }

    /**
     * The total series (normal plus intensive) is added first and the normal-only series second;
     * renderers pair with series by position, so the yellow renderer draws the total and the
     * orange one the normal part.
     */
    public void initChart() {
        mDataset = new XYMultipleSeriesDataset();
        mTimeSeries1 = new TimeSeries("NormalDuration");
        mTimeSeries2 = new TimeSeries("IntensiveDuration");
        mDataset.addSeries(mTimeSeries2);
        mDataset.addSeries(mTimeSeries1);

        mRenderer = new XYMultipleSeriesRenderer();

        mSeriesRenderer1 = new XYSeriesRenderer();
        mSeriesRenderer1.setColor(getResources().getColor(
                R.color.bar_chart_yellow));

        mSeriesRenderer2 = new XYSeriesRenderer();
        mSeriesRenderer2.setColor(getResources().getColor(
                R.color.bar_chart_orange));

        mRenderer.addSeriesRenderer(mSeriesRenderer1);
        mRenderer.addSeriesRenderer(mSeriesRenderer2);
    }

    /**
     * Pan and zoom only along x, custom y grid lines only, no legend, and sizes scaled by
     * multiplicationFactor; the bar width uses Constants.multiplicationFactor, not this fragment's
     * field.
     */
    public void setRenderingStyle() {
        mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setGridColor(Color.WHITE);
        mRenderer.setShowCustomTextGridX(false);
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setAntialiasing(true);
        mRenderer.setPanEnabled(true, false);
        mRenderer.setZoomEnabled(true, false);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setXLabelsColor(Color.WHITE);
        mRenderer.setYLabelsColor(0, Color.WHITE);
        mRenderer.setLabelsColor(Color.WHITE);
        mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setYLabelsPadding(10f);
        mRenderer.setXLabelsAngle(-45.0f);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setPointSize(3 * multiplicationFactor);
        mRenderer.setInScroll(true);
        mRenderer.setBarSpacing(0.0);
        mRenderer.setBarWidth((float) Constants.multiplicationFactor * 12);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(8 * multiplicationFactor);
        mRenderer.setLabelsTextSize(8 * multiplicationFactor);
        mRenderer.setAxisTitleTextSize(8 * multiplicationFactor);
        // Margins are top, left, bottom, right; the left one is widest for the duration y labels,
        // e.g. 50 * 3.375 = 168 pixels on a 1080-pixel-wide screen.
        mRenderer.setMargins(new int[] { (int) (5 * multiplicationFactor),
                (int) (50 * multiplicationFactor),
                (int) (18 * multiplicationFactor),
                (int) (5 * multiplicationFactor) });
        mRenderer.setShowTickMarks(false);
        // Negative vertical padding moves the y labels up relative to their grid lines by 2 scaled
        // pixels.
        mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
    }

    /**
     * type is the tab name and selects the labelling branch in setXAxisLabels; currentGraphMode
     * decides which rows are fetched. The reference date read from the helper after
     * selectActivityInitialValuesByUserId becomes the date d passed to the row query.
     */
    public void fillData(String type) {
        activitySensorDataHelper.selectActivityInitialValuesByUserId(
                Constants.USER_ID, DURATION, currentGraphMode);
        referenceDate = activitySensorDataHelper.getReferenceDate();

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY,
                Locale.getDefault());
        // If referenceDate does not parse, the error is logged and d stays the current time, so
        // the query still runs.
        Date d = new Date();
        try {
            d = dateFormat.parse(referenceDate);
        } catch (ParseException e) {
            Log.e(TAG,"fillData() - "+ e);
            log.error(TAG,"fillData() - "+ e);
        }
        // Year tab at its starting granularity fetches monthly rows, matching the monthly bars it
        // shows.
        if (currentGraph.equals(YEAR)
                && currentGraphMode == GRAPHNONE) {
            graphDatas = activitySensorDataHelper
                    .selectActivityMeasurementsForLandscapeGraphByUserId(
                            Constants.USER_ID, GRAPHMONTH, d);
        } else {
            graphDatas = activitySensorDataHelper
                    .selectActivityMeasurementsForLandscapeGraphByUserId(
                            Constants.USER_ID, currentGraphMode, d);
        }

        // Both series are emptied before refilling; with no rows the chart ends up empty while
        // dateLabels keeps the positions from the previous fill.
        mTimeSeries1.clear();
        mTimeSeries2.clear();
        if (graphDatas.size() > 0) {
            setXAxisLabels(graphDatas, type);
            setYAxisLabels(graphDatas, type);
            // Label positions are read back from the renderer after setXAxisLabels has added them
            // and sorted, because the handlers index the first and last entries as the earliest
            // and latest bars.
            dateLabels = mRenderer.getXTextLabelLocations();
            Arrays.sort(dateLabels);
        }
    }

    /**
     * Fills both series from graphDatas, then either builds labels and a window for the current
     * period (isGraphReset) or delegates to setZoomData; the text labels it adds become dateLabels
     * in fillData.
     */
    public void setXAxisLabels(ArrayList<ActivitySensorAverage> graphDatas,
            String type) {
    	Date startDate = null;
		Date endDate = null;
        mRenderer.clearXTextLabels();
    	// Rows are walked from the last to the first; on the first pass x is 1 and startDate takes
    	// the last row's date, and every later pass overwrites endDate, which therefore ends at
    	// row 0's date.
    	int x = 1;
		int size = graphDatas.size() - 1;
		for (int y = size; y >= 0; y--) {
			Date minMax = null;
			ActivitySensorAverage data = graphDatas.get(y);
			try {
				if (type.equals(DAY) || type.equals(WEEK)
						|| type.equals(MONTH)) {
					if (currentGraphMode == GRAPHMONTH) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								DATE_FORMAT_YYYY, Locale.getDefault());
						Date date = dateFormat.parse(data.getDate());

						// Durations are divided by 60.0 and the y labels format that value as
						// minutes; the second series holds normal plus intensive, so its bar is
						// the total height.
						mTimeSeries1.add(date, data.getNormalDuration() / 60.0);
						mTimeSeries2.add(date, (data.getNormalDuration() + data
								.getIntensiveDuration()) / 60.0);
						minMax = date;
					} else {
						if (currentGraphMode == GRAPHYEAR) {
							// Yearly rows carry a year instead of a date and are placed at the
							// first date returned by getYearsStartEndDate for that year.
							List<Date> dates = GraphUtilities
									.getYearsStartEndDate(data.getYear());

							mTimeSeries1.add(dates.get(0),
									data.getNormalDuration() / 60.0);
							mTimeSeries2.add(dates.get(0), (data
									.getNormalDuration() + data
									.getIntensiveDuration()) / 60.0);
							minMax = dates.get(0);
						} else {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									DATE_FORMAT_YYYY, Locale.getDefault());
							Date date = dateFormat.parse(data.getDate());

							mTimeSeries1.add(date, data.getNormalDuration() / 60.0);
							mTimeSeries2.add(date, (data.getNormalDuration() + data
									.getIntensiveDuration()) / 60.0);
							minMax = date;
						}
					}
				} else if (type.equals(YEAR)) {				
					// The year tab at its starting granularity or on monthly bars places each row
					// at its own date, the same as the monthly case of the other tabs.
					if (currentGraphMode == GRAPHMONTH
							|| currentGraphMode == GRAPHNONE) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								DATE_FORMAT_YYYY, Locale.getDefault());
						Date date = dateFormat.parse(data.getDate());
						mTimeSeries1.add(date, data.getNormalDuration() / 60.0);
						mTimeSeries2.add(date, (data.getNormalDuration() + data
								.getIntensiveDuration()) / 60.0);
						minMax = date;
					} else {
						if (currentGraphMode == GRAPHYEAR) {
							List<Date> dates = GraphUtilities
									.getYearsStartEndDate(data.getYear());

							mTimeSeries1.add(dates.get(0),
									data.getNormalDuration() / 60.0);
							mTimeSeries2.add(dates.get(0), (data
									.getNormalDuration() + data
									.getIntensiveDuration()) / 60.0);
							minMax = dates.get(0);
						} else {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									DATE_FORMAT_YYYY, Locale.getDefault());
							Date date = dateFormat.parse(data.getDate());

							mTimeSeries1.add(date, data.getNormalDuration() / 60.0);
							mTimeSeries2.add(date, (data.getNormalDuration() + data
									.getIntensiveDuration()) / 60.0);
							new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH);
							minMax = date;
						}
					}
				}
				if (x == 1) {
					startDate = minMax;
				} else {
					endDate = minMax;
				}
			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			x++;
		}
		// With one row size is 0, the loop runs once and only startDate is set, so endDate is
		// copied from it.
		if (size == 0) {
			endDate = startDate;
		}
        // Length of one bar slot in milliseconds: 1 day by default (day bars and GRAPHNONE), 31
        // days for monthly, 7 for weekly and 31*12 = 372 days for yearly bars.
        long graphMode = 24 * 60 * 60 * 1000L;
        if (currentGraphMode == GRAPHMONTH) {
            graphMode = 31 * 24 * 60 * 60 * 1000L;
        } else {
            if (currentGraphMode == GRAPHWEEK) {
                graphMode = 7 * 24 * 60 * 60 * 1000L;
            } else {
                if (currentGraphMode == GRAPHYEAR) {
                    graphMode = 31 * 12 * 24 * 60 * 60 * 1000L;
                }
            }
        }
        if (currentGraph.equals(DAY)) {
        	SimpleDateFormat dtFormat = new SimpleDateFormat(
					DATE_FORMAT_YYYY, Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;
                Date visibleEndDate = null;
                try {
                	// Formatting today and parsing it back yields today at 00:00.
                	visibleEndDate = dtFormat.parse(dtFormat.format(new Date()));               
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                if (!isNotificationReceived) {
                	// With today at 00:00 the window runs from 12:00 yesterday to 12:00 today,
                	// exactly one daily slot; a notification refresh keeps the current window
                	// instead.
                	mRenderer.setXAxisMin(visibleEndDate.getTime() - (12 * 60 * 60 * 1000));
                	mRenderer.setXAxisMax(visibleEndDate.getTime() + (12 * 60 * 60 * 1000));
                }
                // Labels are generated from the earliest data date up to today, one day apart, so
                // the window can be panned back over all data.
                List<Long> labels = GraphUtilities.generateDateLables(startDate,
                        visibleEndDate, 24 * 60 * 60 * 1000L, graphMode);
                // Same date format as Constants.DATE_FORMAT but with a two-digit year.
                SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT
                        .replace("yyyy", "yy"), Locale.getDefault());
                for (long value : labels) {
                    mRenderer.addXTextLabel(value,
                            dateFormat.format(new Date(value)));
                }
            } else {
            	setZoomData(startDate, endDate, graphMode);
            }
        } else {
            if (currentGraph.equals(WEEK)) {
            	SimpleDateFormat dtFormat = new SimpleDateFormat(
    					DATE_FORMAT_YYYY, Locale.getDefault());
                if (isGraphReset) {
                    isGraphReset = false;
                    Date visibleStartDate = null;
                    Date visibleEndDate = null;
                    try {
                        // Today's time of day is cleared before the week bounds are taken; the
                        // bounds pass through format and parse to drop any time left.
                        Calendar calendar = Calendar.getInstance();
                        Date currentDate = new Date();
                        calendar.setTime(currentDate);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);                        
                        calendar.clear(Calendar.MINUTE);
                        calendar.clear(Calendar.SECOND);
                        calendar.clear(Calendar.MILLISECOND);
                        visibleStartDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));
                        calendar.setTime(currentDate);
                        visibleEndDate = dtFormat.parse(dtFormat.format(GraphUtilities.getLastDayOfTheWeek(calendar).getTime()));
                        calendar.setTime(startDate);
                        // startDate is moved to the first day of its week, so generated labels
                        // fall on week starts like the visible bounds.
                        startDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));                        
                    } catch (ParseException e) {
                        Log.e(TAG, "setXAxisLabels()", e);
                        log.error("setXAxisLabels() - ", e);
                    }
                    if (!isNotificationReceived) {
                    	// Window covers the current week from its first to its last day, widened
                    	// by 12 hours on each side.
                    	mRenderer.setXAxisMin(visibleStartDate.getTime() - (12 * 60 * 60 * 1000));
                    	mRenderer.setXAxisMax(visibleEndDate.getTime() + (12 * 60 * 60 * 1000));
                    }
                    List<Long> labels = GraphUtilities.generateDateLables(startDate,
                            visibleEndDate, 7 * 24 * 60 * 60 * 1000L, graphMode);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT
                            .replace("yyyy", "yy"), Locale.getDefault());
                    for (long value : labels) {
                        mRenderer.addXTextLabel(value,
                                dateFormat.format(new Date(value)));
                    }
                } else {
                	setZoomData(startDate, endDate, graphMode);
                }
            } else {
                if (currentGraph.equals(MONTH)) {
                	SimpleDateFormat dtFormat = new SimpleDateFormat(
        					DATE_FORMAT_YYYY, Locale.getDefault());
                    if (isGraphReset) {
                        isGraphReset = false;
                        Date visibleStartDate = null;
                        Date visibleEndDate = null;
                        try {
                            Calendar calendar = Calendar.getInstance();
                            Date currentDate = new Date();
                            calendar.setTime(currentDate);
                            // Number of days in the current month, read before the date is
                            // changed; e.g. 30 for a 30-day month, which becomes the visible end
                            // day below.
                            int totalDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                            calendar.set(Calendar.DATE, 1);
                            visibleStartDate = dtFormat.parse(dtFormat.format(calendar.getTime()));
                            calendar.setTime(currentDate);
                            calendar.set(Calendar.DATE, totalDays);
                            visibleEndDate = dtFormat.parse(dtFormat.format(calendar.getTime()));
                            calendar.setTime(startDate);
                            calendar.set(Calendar.DATE, 1);
                            // startDate moves to the 1st of its month so the labels line up with
                            // the visible month start.
                            startDate = dtFormat.parse(dtFormat.format(calendar.getTime()));                          
                        } catch (ParseException e) {
                            Log.e(TAG, "setXAxisLabels()", e);
                            log.error("setXAxisLabels() - ", e);
                        }                  
                        if (!isNotificationReceived) {
                        	mRenderer.setXAxisMin(visibleStartDate.getTime() - (12 * 60 * 60 * 1000));
                        	mRenderer.setXAxisMax(visibleEndDate.getTime() + (12 * 60 * 60 * 1000));
                        }
                        // Labels run from the earliest data month up to the last day of the
                        // current month.
                        List<Long> labels = GraphUtilities.generateDateLables(startDate,
                                visibleEndDate, 31 * 24 * 60 * 60 * 1000L, graphMode);
                        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT
                                .replace("yyyy", "yy"), Locale.getDefault());
                        // only every second label gets a text
                        x = 0;
                        for (long value : labels) {
                            if (x % 2 == 0) {
                                mRenderer.addXTextLabel(value,
                                        dateFormat.format(new Date(value)));
                            } else {
                                mRenderer.addXTextLabel(value, "");
                            }
                            x++;
                        }
                    } else {
                    	setZoomData(startDate, endDate, graphMode);
                    }
                } else {
                    if (currentGraph.equals(YEAR)) {
                        if (isGraphReset) {
                            isGraphReset = false;                          
                            Calendar calendar = Calendar.getInstance();
                            Date currentDate = new Date();
                            calendar.setTime(currentDate);
                            // Start of the visible range is January 1 of the current year, keeping
                            // the current time of day.
                            calendar.set(Calendar.MONTH, 0);
                            calendar.set(Calendar.DATE, 1);
                            Date visibleStartMonth = calendar.getTime();
                            calendar.setTime(currentDate);
                            // Month 10 is November; with the lenient default Calendar, November 31
                            // resolves to December 1, so the visible range ends at December 1 of
                            // the current year.
                            calendar.set(Calendar.MONTH, 10);
                            calendar.set(Calendar.DATE, 31);
                            Date visibleEndMonth = calendar.getTime();
                            calendar.setTime(startDate);
                            // startDate moves to January 1 of its year, so generated monthly
                            // labels start at a year boundary.
                            calendar.set(Calendar.MONTH, 0);
                            calendar.set(Calendar.DATE, 1);
                            startDate = calendar.getTime();
                            if (!isNotificationReceived) {
                            	// Window edges get 31*12 hours, 15.5 days, of padding, half a
                            	// monthly slot.
                            	mRenderer.setXAxisMin(visibleStartMonth.getTime() - (31 * 12 * 60 * 60 * 1000));
                            	mRenderer.setXAxisMax(visibleEndMonth.getTime() + (31 * 12 * 60 * 60 * 1000));
                            }
                            String format = "MMM-yy";
                            List<Long> labels = GraphUtilities.generateDateLables(
                                    startDate, visibleEndMonth, 31 * 24 * 60 * 60 * 1000L,31 * 24 * 60 * 60 * 1000L);
                            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                            for (long value : labels) {
                                mRenderer.addXTextLabel(value,
                                        dateFormat.format(new Date(value)));
                            }
                        } else {
                            setZoomData(startDate, endDate, graphMode);
                        }
                    }
                }
            }
        }
        // Zero default x labels, so only the text labels added above are drawn.
        mRenderer.setXLabels(0);
    }

    /**
     * Sets the y range and its text labels from the largest total; example: totals of 3600 and
     * 5400 become 60.0 and 90.0, a 0.0 entry is appended, and 90 is passed on as the maximum.
     */
    public void setYAxisLabels(
            ArrayList<ActivitySensorAverage> graphDatas, String type) {      
        if (graphDatas.size() > 0) {
            List<Double> average = new ArrayList<Double>();
            double value = 0;
            for (ActivitySensorAverage data : graphDatas) {
                value = (data.getNormalDuration() + data
                        .getIntensiveDuration()) / 60.0;
                average.add(value);
            }
            average.add(0.0d);
            // Only element [1], the maximum from MathHelper.minmax, is used, truncated to int; the
            // result holds start, end and step of the axis, or null.
            int[] yAxisData = SleepChartFragment.getYAxisMaxAndMinValues(0, (int) MathHelper.minmax(average)[1]);
            // A null result clears both series and all text labels, leaving an empty chart.
            if (yAxisData != null) {
                int yAxisStart = yAxisData[0];
                int yAxisEnd = yAxisData[1];
                int yAxisStep = yAxisData[2];
                mRenderer.setYAxisMin(yAxisStart);
                mRenderer.setYAxisMax(yAxisEnd);
                List<Double> labels = SleepChartFragment.getLabels(yAxisStart, yAxisEnd,
                        yAxisStep);
                mRenderer.clearYTextLabels();
                for (double label : labels) {
                    // Each label shows the minute value converted by
                    // Utilities.convertMinutesIntoTime, padded with two spaces on the right.
                    mRenderer.addYTextLabel(label, Utilities.convertMinutesIntoTime(
                            (int) Math.round(label), true) + "  ");
                }
            } else {
                mTimeSeries1.clear();
                mTimeSeries2.clear();
                mRenderer.clearXTextLabels();
                mRenderer.clearYTextLabels();
            }
        }
        // Zero default y labels, so only the text labels are drawn.
        mRenderer.setYLabels(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the window saved in onStop; since 0 marks nothing saved, a saved edge of
        // exactly 0 would also skip the restore.
        if (resumeWithXMax != 0 && resumeWithXMin != 0) {
            mRenderer.setXAxisMax(resumeWithXMax);
            mRenderer.setXAxisMin(resumeWithXMin);
            mChart.repaint();
            setRanges();
        }
        // Rebuilds the helper if it is missing, since fillData calls it without a null check.
        if (activitySensorDataHelper == null) {
            activitySensorDataHelper = new ActivitySensorDataHelper(
                    getActivity());
        }
    }

    /**
     * Only the four tab buttons change colour: the clicked one turns orange and the other three
     * white; today, previous and next are left as they are.
     */
    private void changeTextColor(View v) {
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
    public void onStop() {
        super.onStop();
        // Saves the visible window so onResume can put it back after the fragment is stopped.
        resumeWithXMin = mRenderer.getXAxisMin();
        resumeWithXMax = mRenderer.getXAxisMax();
    }

    /**
     * Scale factor relative to a 320-pixel-wide screen; a 1080-pixel width gives 1080 / 320 =
     * 3.375.
     */
    private float getMultiplicationFactor() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        return width / 320f;
    }    

	/**
	 * Builds labels, and unless a notification refresh is running, a window for the granularity
	 * just reached by zooming; fromWhichGraph decides the width: 30 days of daily bars, 6 or 12
	 * weeks of weekly bars, 5 or 24 months of monthly bars, or 3 years.
	 */
	private void setZoomData(Date startDate, Date endDate, long graphMode) {
		if (currentGraphMode == GRAPHDAY) {
			Date visibleStartDate = null;
			// Day bars: the visible end is one day after the latest data date.
			Date visibleEndDate = new Date(endDate.getTime()
					+ ((24 * 60 * 60 * 1000L)));
			if (fromWhichGraph == GRAPHWEEK) {
				visibleStartDate = new Date(visibleEndDate.getTime()
						- (30 * 24 * 60 * 60 * 1000L));
			}
			// Labels step one day from the earliest date to one day past the latest.
			List<Long> labels = GraphUtilities.generateDateLables(
					startDate, visibleEndDate, 24 * 60 * 60 * 1000L,
					graphMode);
			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHWEEK) {
					// If the current window starts past the new last bar, it jumps to the last 30
					// days with half-day margins; if that start comes before the first label, it
					// is moved to the first label.
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime()
								- (12 * 60 * 60 * 1000));
						mRenderer.setXAxisMax(visibleEndDate.getTime()
								+ (12 * 60 * 60 * 1000));
						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0)
									- (12 * 60 * 60 * 1000));
							mRenderer.setXAxisMax(visibleEndDate.getTime()
									+ (12 * 60 * 60 * 1000));
						} else {
							// Otherwise, if the right edge lies past the last label, the start
							// moves to the last label minus 12 hours and the end stays 12 hours
							// after the visible end.
							if (mRenderer.getXAxisMax() > labels
									.get(labels.size() - 1)) {
								mRenderer
										.setXAxisMin(labels
												.get(labels.size() - 1)
												- (12 * 60 * 60 * 1000));
								mRenderer
										.setXAxisMax(visibleEndDate.getTime()
												+ (12 * 60 * 60 * 1000));
							}
						}
					} else {
						// Usual case: the window keeps its start, moved back 12 hours and kept at
						// or after the first label, and becomes 30 days plus 12 hours wide, capped
						// at the last label plus 12 hours.
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (12 * 60 * 60 * 1000));
						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0)
									- (12 * 60 * 60 * 1000));
						}
						// Example: a start of 00:00 on some day gives an end 30 days and 12 hours
						// later, covering 30 daily bars after the half-day margin.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin()
								+ (30 * 24 * 60 * 60 * 1000L)
								+ (12 * 60 * 60 * 1000));
						if (mRenderer.getXAxisMax() > labels
								.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels
									.size() - 1) + (12 * 60 * 60 * 1000));
						}
					}
				}
			}
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
			for (long value : labels) {
				mRenderer.addXTextLabel(value,
						dateFormat.format(new Date(value)));
			}
		} else {
			if (currentGraphMode == GRAPHWEEK) {
				SimpleDateFormat dtFormat = new SimpleDateFormat(
						DATE_FORMAT_YYYY, Locale.getDefault());
				Date visibleStartDate = null;
				Date visibleEndDate = null;
				try {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(endDate);
					visibleEndDate = dtFormat.parse(dtFormat.format(GraphUtilities
							.getLastDayOfWeek(calendar).getTime()));
					// Week bars: the visible end is the last day of the latest date's week plus
					// one more week.
					visibleEndDate = new Date(visibleEndDate.getTime()
							+ (7 * 24 * 60 * 60 * 1000L));
					// Coming from daily bars the window spans 42 days, 6 weeks; coming from
					// monthly bars it spans 84 days, 12 weeks.
					if (fromWhichGraph == GRAPHDAY) {
						visibleStartDate = new Date(visibleEndDate.getTime()
								- (42 * 24 * 60 * 60 * 1000L));
					} else if (fromWhichGraph == GRAPHMONTH) {
						visibleStartDate = new Date(visibleEndDate.getTime()
								- (84 * 24 * 60 * 60 * 1000L));
					}
					calendar.setTime(visibleStartDate);
					visibleStartDate = dtFormat.parse(dtFormat
							.format(GraphUtilities.getFirstDayOfWeek(calendar)
									.getTime()));
					calendar.setTime(startDate);
					// Labels start one week before the first day of the earliest data week.
					startDate = dtFormat
							.parse(dtFormat.format(new Date(GraphUtilities
									.getFirstDayOfWeek(calendar)
									.getTimeInMillis()
									- (7 * 24 * 60 * 60 * 1000L))));
				} catch (ParseException e) {
					Log.e(TAG, "setZoomData()", e);
					log.error("setZoomData() - ", e);
				}

				List<Long> labels = GraphUtilities.generateDateLables(
						startDate, visibleEndDate,
						31 * 24 * 60 * 60 * 1000L, graphMode);
				// Same jump, widen and cap steps as for daily bars, but with 7*12 hours, 3.5 days,
				// of margin.
				if (!isNotificationReceived) {
					if (fromWhichGraph == GRAPHDAY) {
						if (mRenderer.getXAxisMin() > visibleEndDate
								.getTime()) {
							mRenderer
									.setXAxisMin(visibleStartDate.getTime()
											- (7 * 12 * 60 * 60 * 1000));
							mRenderer
									.setXAxisMax(visibleEndDate.getTime()
											+ (7 * 12 * 60 * 60 * 1000));
							if (mRenderer.getXAxisMin() < labels.get(0)) {
								mRenderer.setXAxisMin(labels.get(0)
										- (7 * 12 * 60 * 60 * 1000));
								mRenderer
										.setXAxisMax(visibleEndDate.getTime()
												+ (7 * 12 * 60 * 60 * 1000));
							}
						} else {
							mRenderer.setXAxisMin(mRenderer.getXAxisMin()
									- (7 * 12 * 60 * 60 * 1000));
							if (mRenderer.getXAxisMin() < labels.get(0)) {
								mRenderer.setXAxisMin(labels.get(0)
										- (7 * 12 * 60 * 60 * 1000));
							}
							// Example: the window becomes 42 days plus 3.5 days wide from the
							// moved start, then is capped at the last label plus 3.5 days.
							mRenderer.setXAxisMax(mRenderer.getXAxisMin()
									+ (42 * 24 * 60 * 60 * 1000L)
									+ (7 * 12 * 60 * 60 * 1000));
							if (mRenderer.getXAxisMax() > labels
									.get(labels.size() - 1)) {
								mRenderer.setXAxisMax(labels
										.get(labels.size() - 1)
										+ (7 * 12 * 60 * 60 * 1000));
							}
						}
					} else {
						if (fromWhichGraph == GRAPHMONTH) {
							if (mRenderer.getXAxisMin() > visibleEndDate
									.getTime()) {
								mRenderer.setXAxisMin(visibleStartDate
										.getTime()
										- (7 * 12 * 60 * 60 * 1000));
								mRenderer.setXAxisMax(visibleEndDate.getTime()
										+ (7 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMin() < labels.get(0)) {
									mRenderer.setXAxisMin(labels.get(0)
											- (7 * 12 * 60 * 60 * 1000));
									mRenderer
											.setXAxisMax(visibleEndDate.getTime()
													+ (7 * 12 * 60 * 60 * 1000));
								}
							} else {
								mRenderer.setXAxisMin(mRenderer.getXAxisMin()
										- (7 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMin() < labels.get(0)) {
									mRenderer.setXAxisMin(labels.get(0)
											- (7 * 12 * 60 * 60 * 1000));
								}
								// From monthly bars the window is 84 days plus 3.5 days wide,
								// capped the same way.
								mRenderer.setXAxisMax(mRenderer.getXAxisMin()
										+ (84 * 24 * 60 * 60 * 1000L)
										+ (7 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMax() > labels
										.get(labels.size() - 1)) {
									mRenderer.setXAxisMax(labels
											.get(labels.size() - 1)
											+ (7 * 12 * 60 * 60 * 1000));
								}
							}
						}
					}
				}
				
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				for (long value : labels) {
					mRenderer.addXTextLabel(value,
							dateFormat.format(new Date(value)));
				}
			} else {
				if (currentGraphMode == GRAPHMONTH) {
					Date visibleStartDate = null;
					Calendar calendar = Calendar.getInstance();
					calendar.setFirstDayOfWeek(Calendar.SUNDAY);
					calendar.setTime(startDate);
					// Month bars: labels start at January 1 of the earliest data year.
					calendar.set(Calendar.MONTH, 0);
					calendar.set(Calendar.DATE, 1);
					startDate = calendar.getTime();
					calendar.setTime(endDate);
					// November 31 resolves to December 1 of the latest data year, and the visible
					// end is 31 days after it.
					calendar.set(Calendar.MONTH, 10);
					calendar.set(Calendar.DATE, 31);
					Date endDateYear = calendar.getTime();
					Date visibleEndDate = new Date(endDateYear.getTime()
												   + (31 * 24 * 60 * 60 * 1000L));					
					// Coming from yearly bars the window spans 744 days, 24 slots of 31 days;
					// coming from weekly bars 155 days, 5 slots.
					if (fromWhichGraph == GRAPHYEAR) {
						visibleStartDate = new Date(endDateYear.getTime()
								- (744 * 24 * 60 * 60 * 1000L));
					} else if (fromWhichGraph == GRAPHWEEK) {
						visibleStartDate = new Date(endDateYear.getTime()
								- (155 * 24 * 60 * 60 * 1000L));
					}					
					
					// Monthly labels step by 31 days up to the visible end.
					List<Long> labels = GraphUtilities.generateDateLables(
							startDate, visibleEndDate, 31 * 24 * 60 * 60
									* 1000L, 31 * 24 * 60 * 60 * 1000L);

					if (!isNotificationReceived) {
						if (fromWhichGraph == GRAPHYEAR) {
							if (mRenderer.getXAxisMin() > visibleEndDate
									.getTime()) {
								mRenderer.setXAxisMin(visibleStartDate
										.getTime()
										- (31 * 12 * 60 * 60 * 1000));
								// Margins here are 31*12 hours, 15.5 days, half a monthly slot.
								mRenderer.setXAxisMax(visibleEndDate.getTime() + (31 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMin() < labels.get(0)) {
									mRenderer.setXAxisMin(labels.get(0)
											- (31 * 12 * 60 * 60 * 1000));
									mRenderer
											.setXAxisMax(visibleEndDate.getTime() + (31 * 12 * 60 * 60 * 1000));
								}
							} else {
								mRenderer.setXAxisMin(mRenderer.getXAxisMin()
										- (31 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMin() < labels.get(0)) {
									mRenderer.setXAxisMin(labels.get(0)
											- (31 * 12 * 60 * 60 * 1000));
								}
								// Example: from yearly bars the window becomes 744 days plus 15.5
								// days wide from the moved start, capped at the last label plus
								// 15.5 days.
								mRenderer.setXAxisMax(mRenderer.getXAxisMin()
										+ (744 * 24 * 60 * 60 * 1000L)
										+ (31 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMax() > labels
										.get(labels.size() - 1)) {
									mRenderer.setXAxisMax(labels
											.get(labels.size() - 1)
											+ (31 * 12 * 60 * 60 * 1000));
								}
							}
						} else if (fromWhichGraph == GRAPHWEEK) {
							if (mRenderer.getXAxisMin() > visibleEndDate
									.getTime()) {
								mRenderer.setXAxisMin(visibleStartDate
										.getTime()
										- (31 * 12 * 60 * 60 * 1000));
								mRenderer.setXAxisMax(visibleEndDate.getTime() + (31 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMin() < labels.get(0)) {
									mRenderer.setXAxisMin(labels.get(0)
											- (31 * 12 * 60 * 60 * 1000));
									mRenderer
											.setXAxisMax(visibleEndDate.getTime() + (31 * 12 * 60 * 60 * 1000));
								}
							} else {
								mRenderer.setXAxisMin(mRenderer.getXAxisMin()
										- (31 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMin() < labels.get(0)) {
									mRenderer.setXAxisMin(labels.get(0)
											- (31 * 12 * 60 * 60 * 1000));
								}
								mRenderer.setXAxisMax(mRenderer.getXAxisMin()
										+ (155 * 24 * 60 * 60 * 1000L)
										+ (31 * 12 * 60 * 60 * 1000));
								if (mRenderer.getXAxisMax() > labels
										.get(labels.size() - 1)) {
									mRenderer.setXAxisMax(labels
											.get(labels.size() - 1)
											+ (31 * 12 * 60 * 60 * 1000));
								}
							}
						}
					}

					String format = "MMM-yy";
					SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
					for (long value : labels) {
						mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));
					}
				} else {
					if (currentGraphMode == GRAPHYEAR) {
						Calendar calendar = Calendar.getInstance();
						calendar.setFirstDayOfWeek(Calendar.SUNDAY);
						calendar.setTime(startDate);
						// Year bars: labels run from January 1 of the earliest data year to
						// January 1 of the latest.
						calendar.set(Calendar.MONTH, 0);
						calendar.set(Calendar.DATE, 1);
						startDate = calendar.getTime();
						calendar.setTime(endDate);
						calendar.set(Calendar.MONTH, 0);
						calendar.set(Calendar.DATE, 1);
						Date endDateYear = calendar.getTime();
						Date visibleEndDate = new Date(endDateYear.getTime());
						// The jump window spans 1116 days, three 372-day year slots, before the
						// visible end.
						Date visibleStartDate = new Date(visibleEndDate.getTime()
														- (1116 * 24 * 60 * 60 * 1000L));
						
						// Labels step by 12 * 31 = 372 days.
						List<Long> labels = GraphUtilities.generateDateLables(
								startDate, visibleEndDate, 12 * 31 * 24 * 60
										* 60 * 1000L, currentGraphMode);
						
						 if (!isNotificationReceived) {
							if (mRenderer.getXAxisMin() > visibleEndDate
									.getTime()) {
								// Margins are 186 days, half a 372-day slot.
								mRenderer.setXAxisMin(visibleStartDate
										.getTime()
										- (186 * 24 * 60 * 60 * 1000L));
								mRenderer.setXAxisMax(visibleEndDate.getTime()
										+ (186 * 24 * 60 * 60 * 1000L));
								if (mRenderer.getXAxisMin() < labels.get(0)) {
									mRenderer.setXAxisMin(labels.get(0)
											- (186 * 24 * 60 * 60 * 1000L));
									mRenderer
											.setXAxisMax(visibleEndDate.getTime()
													+ (186 * 24 * 60 * 60 * 1000L));
								}
							} else {
								mRenderer.setXAxisMin(mRenderer.getXAxisMin()
										- (186 * 24 * 60 * 60 * 1000L));
								if (mRenderer.getXAxisMin() < labels.get(0)) {
									mRenderer.setXAxisMin(labels.get(0)
											- (186 * 24 * 60 * 60 * 1000L));
								}
								// Usual case: the window is 1116 plus 186 days wide from the moved
								// start, capped at the last label plus 186 days.
								mRenderer.setXAxisMax(mRenderer.getXAxisMin()
										+ (1116 * 24 * 60 * 60 * 1000L)
										+ (186 * 24 * 60 * 60 * 1000L));
								if (mRenderer.getXAxisMax() > labels
										.get(labels.size() - 1)) {
									mRenderer.setXAxisMax(labels
											.get(labels.size() - 1)
											+ (186 * 24 * 60 * 60 * 1000L));
								}
							}
						}	

						// Yearly bars are labelled with the four-digit year only.
						String format = "yyyy";
						SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
						for (long value : labels) {
							mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
						}
					}
				}				
			}
		}
	}
	
    /**
     * Updates the range text from dateLabels, the renderer's window, the tab and the granularity;
     * blank results leave the previous text showing.
     */
    private void setRanges() {
        if (dateLabels != null) {
            String dateRangeLabel = GraphUtilities.getDateRangeLabels(dateLabels,
                    mRenderer, currentGraph, currentGraphMode);
            if (dateRangeLabel.trim().length() > 0) {
                label_date_range.setText(dateRangeLabel);
            }
        }
    }

    /**
     * Rebuilds every x text label from dateLabels in the format of the current granularity: month
     * and two-digit year, four-digit year, or Constants.DATE_FORMAT with a two-digit year.
     */
    private void checkVisibleCount() {
        String format;
        SimpleDateFormat dateFormat;
        int count = GraphUtilities.getVisiblePointsCount(dateLabels,
                mRenderer.getXAxisMin(), mRenderer.getXAxisMax());
        if (currentGraphMode == GRAPHMONTH) {
            format = "MMM-yy";
            dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        } else {
            if (currentGraphMode == GRAPHYEAR) {
                format = "yyyy";
                dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            } else {
                format = Constants.DATE_FORMAT;
                dateFormat = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());
            }
        }
        mRenderer.clearXTextLabels();
        // With more than 25 bars visible every second label is left blank; e.g. 30 visible bars
        // show text on the 1st, 3rd, 5th and so on.
        if (count > 25) {
            int x = 0;
            for (double value : Arrays.asList(dateLabels)) {
                if (x % 2 == 0) {
                    mRenderer.addXTextLabel((long) value,
                            dateFormat.format(new Date((long) value)));
                } else {
                    mRenderer.addXTextLabel((long) value, "");
                }
                x++;
            }
        } else {
            for (double value : Arrays.asList(dateLabels)) {
                mRenderer.addXTextLabel((long) value,
                        dateFormat.format(new Date((long) value)));
            }
        }
    }
    
    /**
     * Reapplies the button texts from string resources; each button is null-checked because this
     * can run before onCreateView has found them.
     */
    public void updateView() {
        if(button_day != null)
            button_day.setText(R.string.GlucoseGraph_Sgmt_Day);
        if(button_week != null)
            button_week.setText(R.string.GlucoseGraph_Sgmt_Week);
        if(button_month != null)
            button_month.setText(R.string.GlucoseGraph_Sgmt_Month);
        if(button_year != null)
            button_year.setText(R.string.GlucoseGraph_Sgmt_Year);
        if(button_today != null)
            button_today.setText(R.string.GlucoseGraph_Btn_Today);
    }
    
    /**
     * Does nothing until the view exists. While isNotificationReceived is true, fillData leaves
     * the x window alone. Before any zoom it resets the selected tab. The flag is
     * cleared again after the repaint, and the work runs on the caller's thread.
     */
    public void refreshGraphOnNotification() {
        if (graphLayout != null) {
            isNotificationReceived = true;
            if (currentGraphMode == GRAPHNONE) {
                isGraphReset = true;
            }
            fillData(currentGraph);
            if (graphDatas.size() > 0) {
                // Left pan edge is one day before the first bar; the right edge is the current x
                // max, which this refresh leaves unchanged.
                mRenderer.setPanLimits(new double[] {
                        dateLabels[0].longValue() - 24 * 60 * 60 * 1000L,
                        mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
                        mRenderer.getYAxisMax() });
            }
            mChart.repaint();
            isNotificationReceived = false;
        }
    }   
}
