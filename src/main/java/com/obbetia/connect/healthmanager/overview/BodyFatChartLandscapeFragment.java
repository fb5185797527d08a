/*
 * Shows body-fat values as a landscape AChartEngine line chart where the user picks a day, week,
 * month or year view, pages with previous, next and today buttons, and pinch-zooms between
 * granularities. onCreateView wires the buttons, builds the dataset and renderer once through
 * loadChart, and attaches the chart view. Every view change goes through fillData, which loads
 * points from GewichtDataHelper, rebuilds the series and axis labels, and stores the sorted label
 * positions in dateLabels. Those positions then drive pan limits, zoom limits, paging steps and
 * the range text from setRanges. The chosen type (currentGraph), the zoom-driven granularity
 * (currentGraphMode), isGraphReset and isNotificationReceived decide whether fillData places a
 * default window or keeps the current one.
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
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;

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

public class BodyFatChartLandscapeFragment extends Fragment {
    private static final String TAG = BodyFatChartLandscapeFragment.class.getSimpleName();

    /**
     * Errors are written both to the Android Log under TAG and to this slf4j logger, each time
     * with the method name as message.
     */
    private final Logger log = LoggerFactory.getLogger(BodyFatChartLandscapeFragment.class);

    /**
     * Type keys compared with equals against currentGraph. The same strings are passed to
     * GewichtDataHelper.getBodyFatChartGraphData, so changing their text changes that call as
     * well.
     */
    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";
    /**
     * Granularity codes held in currentGraphMode and fromWhichGraph. GRAPHNONE means no zoom has
     * picked a granularity since the last type button or Today press. The other four run from
     * finest (day) to coarsest (year).
     */
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;

    /**
     * Granularity that was active just before a zoom switched currentGraphMode. setZoomData reads
     * it to size the new window: week reached from day gets a 42-day window, week reached from
     * month an 84-day one.
     */
    private int fromWhichGraph = GRAPHDAY;
    private Button button_day = null, button_week = null, button_month = null,
            button_year = null, button_previous = null, button_next = null,
            button_today = null;

    /**
     * label_date_range receives the text built by setRanges. graphLayout is the container the
     * chart view is added to at the end of onCreateView.
     */
    private TextView label_date_range = null;
    private View bodyfatGraphFragment = null;
    private LinearLayout graphLayout = null;

    /**
     * Chart model shared by every method: one TimeSeries in mDataset, drawn by mSeriesRenderer.
     * mRenderer also holds the axis ranges, text labels, pan limits and zoom limits that the
     * button and zoom handlers read and rewrite. loadChart builds them only while mChart is null,
     * so a later onCreateView on the same instance reuses them.
     */
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private GraphicalView mChart = null;
    private TimeSeries mCurrentSeries = null;
    private XYSeriesRenderer mSeriesRenderer = null;

    /**
     * Sorted x positions, in epoch milliseconds, of the renderer's text labels, refreshed by
     * fillData whenever data comes back. It stays null until the first non-empty load, which is
     * why the paging and zoom handlers check it first.
     */
    private Double[] dateLabels;

    /**
     * X window saved in onStop and put back in onResume. A 0 in either field means nothing has
     * been saved yet.
     */
    private double resumeWithXMin = 0.0;
    private double resumeWithXMax = 0.0;

    /**
     * Type picked by the user, starting as Week. currentGraphMode is the granularity of the
     * plotted points and labels; it starts as GRAPHNONE and changes on zoom.
     */
    private String currentGraph = WEEK;
    private int currentGraphMode = GRAPHNONE;

    /**
     * Screen width divided by 320 px, set in onCreateView before the chart is styled. Line width,
     * point size, text sizes and margins are all multiplied by it.
     */
    private float multiplicationFactor = 0.0f;

    /**
     * Points from the last fillData. Its size gates the label and limit code, since dateLabels is
     * only refreshed when data was found.
     */
    private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
    private GewichtDataHelper gewichtData = null;

    /**
     * When true, the next setXAxisLabels places the default window for the current type and clears
     * the flag. When false it keeps and adjusts the current window through setZoomData. It stays
     * true if a load returns no data, because setXAxisLabels is then not reached.
     */
    private boolean isGraphReset = true;
    /**
     * True only during refreshGraphOnNotification. While set, every window-placing branch in
     * setXAxisLabels and setZoomData leaves the x range alone, so new data appears without moving
     * the view.
     */
    private boolean isNotificationReceived = false;

    /**
     * Public no-argument constructor, which Android needs to re-create the fragment.
     */
    public BodyFatChartLandscapeFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up before loadChart runs, because loadChart highlights button_week and
        // setRanges writes into label_date_range.
        bodyfatGraphFragment = inflater.inflate(R.layout.fragment_bodyfat_chart_landscape, container, false);
        graphLayout = (LinearLayout) bodyfatGraphFragment.findViewById(R.id.chartLayout);
        label_date_range = (TextView) bodyfatGraphFragment.findViewById(R.id.label_date_range);
        // get multiplication factor
        multiplicationFactor = getMultiplicationFactor();
        // The helper must exist before loadChart, whose fillData queries it. multiplicationFactor
        // must likewise be set first, since initChart and setRenderingStyle scale by it.
        gewichtData = new GewichtDataHelper(getActivity());

        button_day = (Button) bodyfatGraphFragment.findViewById(R.id.button_day);
        button_week = (Button) bodyfatGraphFragment.findViewById(R.id.button_week);
        button_month = (Button) bodyfatGraphFragment.findViewById(R.id.button_month);
        button_year = (Button) bodyfatGraphFragment.findViewById(R.id.button_year);
        button_previous = (Button) bodyfatGraphFragment.findViewById(R.id.button_previous);
        button_next = (Button) bodyfatGraphFragment.findViewById(R.id.button_next);
        button_today = (Button) bodyfatGraphFragment.findViewById(R.id.button_today);

        // Each type button highlights itself and then reloads its type with isGraphReset set and
        // the granularity cleared. fillData therefore shows that type's default window around
        // today.
        button_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextColor(v);
                // Data loading is posted to the UI thread, so it never runs while the chart is
                // drawn or panned.
                v.post(new Runnable() {
                    public void run() {

                        isGraphReset = true;
                        currentGraph = DAY;
                        currentGraphMode = GRAPHNONE;
                        fillData(DAY);

                        // Day pan limits run from 12 hours (43200000 ms) before the first label to
                        // 12 hours after the last, read from the dateLabels that fillData just
                        // refreshed. The size check skips this when nothing was loaded, because
                        // dateLabels would then be stale or null.
                        if (graphDatas.size() > 0) {
                            mRenderer.setPanLimits(new double[]{
                                    dateLabels[0].longValue() - 43200000L
                                    , dateLabels[dateLabels.length - 1].longValue() + 43200000L
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        }

                        // The posted Runnable already runs on the UI thread, so runOnUiThread
                        // executes the repaint and range update at once. The getActivity check
                        // skips them once the fragment is detached.
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                });
            }
        });

        button_week.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changeTextColor(v);
                v.post(new Runnable() {
                    public void run() {

                        isGraphReset = true;
                        currentGraph = WEEK;
                        currentGraphMode = GRAPHNONE;
                        fillData(WEEK);

                        // Set the pan limits for the selected graph type
                        if (graphDatas.size() > 0) {
                            // Panning may start one day (86400000 ms) before the first label and
                            // stops at the right edge of the default window fillData just set.
                            // That edge is 12 hours past the last day of the current week.
                            mRenderer.setPanLimits(new double[]{
                                    dateLabels[0].longValue() - 86400000L
                                    , mRenderer.getXAxisMax()
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        }
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                });
            }
        });

        button_month.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changeTextColor(v);

                v.post(new Runnable() {
                    public void run() {

                        isGraphReset = true;
                        currentGraph = MONTH;
                        currentGraphMode = GRAPHNONE;
                        fillData(MONTH);

                        // Set the pan limits for the selected graph type
                        if (graphDatas.size() > 0) {
                            // Month pan limits run from one day before the first label to one day
                            // past the current window's right edge. The long conversion drops any
                            // fraction of a millisecond.
                            mRenderer.setPanLimits(new double[]{
                                    dateLabels[0].longValue() - 86400000L
                                    , Double.valueOf(mRenderer.getXAxisMax()).longValue() + 86400000L
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        }
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                });
            }
        });

        button_year.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changeTextColor(v);

                v.post(new Runnable() {
                    public void run() {

                        isGraphReset = true;
                        currentGraph = YEAR;
                        // The year type starts at month granularity rather than GRAPHNONE, so its
                        // points are monthly and the paging handlers step by 31 days.
                        currentGraphMode = GRAPHMONTH;
                        fillData(YEAR);

                        // Set the pan limits for the selected graph type
                        if (graphDatas.size() > 0) {
                            // 4.0176E09 ms is 46.5 days, added before the first monthly label and
                            // after the last.
                            mRenderer.setPanLimits(new double[]{
                                    dateLabels[0].longValue() - 4.0176E09
                                    , dateLabels[dateLabels.length - 1].longValue() + 4.0176E09
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        }
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mChart.repaint();
                                setRanges();
                            }
                        });
                    }
                });
            }
        });

        // Pages forward by as many steps as points are visible, keeping the window width. It does
        // nothing until some load has set dateLabels.
        button_next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                if (dateLabels != null) {

                    if (graphDatas.size() > 0) {

                        // Zoom limits are rebuilt from the current dateLabels with half a step of
                        // margin on each side. That is 186 days (1.60704E10 ms) for year, 15.5
                        // days for month, 3.5 days for week and 12 hours otherwise. The clamp
                        // further down reads them back.
                        if (currentGraphMode == GRAPHYEAR) {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 1.60704E10
                                    , dateLabels[dateLabels.length - 1] + 1.60704E10
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHMONTH) {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 1.3392E09
                                    , dateLabels[dateLabels.length - 1] + 1.3392E09
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHWEEK) {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 3.024E08
                                    , dateLabels[dateLabels.length - 1] + 3.024E08
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHDAY) {//Day Range is same for day and none mode
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 4.32E07
                                    , dateLabels[dateLabels.length - 1] + 4.32E07
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        } else {//Day Range is same for day and none mode
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 4.32E07
                                    , dateLabels[dateLabels.length - 1] + 4.32E07
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        }

                        // The left edge is snapped to 12:00 noon of its day. HOUR 0 with AM_PM set
                        // to PM is noon, and minutes, seconds and milliseconds are cleared.
                        double currentMin = mRenderer.getXAxisMin();
                        double currentMax = mRenderer.getXAxisMax();
                        Date minDate = new Date((long) currentMin);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(minDate);
                        cal.set(Calendar.HOUR, 0);
                        cal.set(Calendar.AM_PM, Calendar.PM);
                        cal.clear(Calendar.MINUTE);
                        cal.clear(Calendar.SECOND);
                        cal.clear(Calendar.MILLISECOND);
                        minDate = cal.getTime();

                        // The visible count is taken on the unsnapped window, before currentMin is
                        // replaced by the snapped value.
                        int visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels, currentMin, currentMax);

                        currentMin = minDate.getTime();// Get the first visible date

                        // Both edges move by visibleCount steps: 372 days for year, 31 for month,
                        // 7 for week and 1 otherwise. With 5 visible points in week mode, min
                        // moves forward 35 days and max lands 35 days after the new min. With no
                        // visible points, min and max both end at the snapped edge.
                        if (currentGraphMode == GRAPHYEAR) {
                            currentMin = currentMin + (visibleCount * 32140800000L);
                            currentMax = (currentMin + (visibleCount * 32140800000L));
                        } else if (currentGraphMode == GRAPHMONTH) {
                            currentMin = currentMin + (visibleCount * 2678400000L);
                            currentMax = (currentMin + (visibleCount * 2678400000L));
                        } else if (currentGraphMode == GRAPHWEEK) {
                            currentMin = currentMin + (visibleCount * 604800000L);
                            currentMax = (currentMin + (visibleCount * 604800000L));
                        } else if (currentGraphMode == GRAPHDAY) {
                            currentMin = currentMin + (visibleCount * 86400000L);
                            currentMax = (currentMin + (visibleCount * 86400000L));
                        } else {//Plot Next Day Range  if selecting none mode
                            currentMin = currentMin + (visibleCount * 86400000L);
                            currentMax = (currentMin + (visibleCount * 86400000L));
                        }

                        // Keep the visible range within the zoom limits
                        double[] limits = mRenderer.getZoomLimits();
                        // If the new right edge passes the upper zoom limit, the whole window
                        // slides back by the overshoot, so its width is kept. An overshoot of 2
                        // days puts max on the limit and min 2 days earlier than computed.
                        if (currentMax > limits[1]) {//max of zoom limits
                            double difference = currentMax - limits[1];
                            currentMax = limits[1];
                            currentMin = currentMin - difference;
                        }
                        mRenderer.setXAxisMax(currentMax);
                        mRenderer.setXAxisMin(currentMin);
                    }

                    // The repaint and range text run even when graphDatas is empty, as long as an
                    // earlier load set dateLabels.
                    mChart.repaint();
                    setRanges();
                }
            }
        });

        // Mirror of the next handler, with the same zoom limits, noon snapping and visible count.
        // Here the window moves back by visibleCount steps and is clamped at the lower zoom limit
        // instead.
        button_previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dateLabels != null) {

                    if (graphDatas.size() > 0) {

                        if (currentGraphMode == GRAPHYEAR) {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 1.60704E10
                                    , dateLabels[dateLabels.length - 1] + 1.60704E10
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHMONTH) {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 1.3392E09
                                    , dateLabels[dateLabels.length - 1] + 1.3392E09
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHWEEK) {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 3.024E08
                                    , dateLabels[dateLabels.length - 1] + 3.024E08
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        } else if (currentGraphMode == GRAPHDAY) {//Day Range is same as none mode
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 4.32E07
                                    , dateLabels[dateLabels.length - 1] + 4.32E07
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        } else {
                            mRenderer.setZoomLimits(new double[]{
                                    dateLabels[0] - 4.32E07
                                    , dateLabels[dateLabels.length - 1] + 4.32E07
                                    , mRenderer.getYAxisMin()
                                    , mRenderer.getYAxisMax()});
                        }

                        double currentMin = mRenderer.getXAxisMin();
                        double currentMax = mRenderer.getXAxisMax();
                        Date minDate = new Date((long) currentMin);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(minDate);
                        cal.set(Calendar.HOUR, 0);
                        cal.set(Calendar.AM_PM, Calendar.PM);
                        cal.clear(Calendar.MINUTE);
                        cal.clear(Calendar.SECOND);
                        cal.clear(Calendar.MILLISECOND);
                        minDate = cal.getTime();

                        int visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels, currentMin, currentMax);

                        currentMin = minDate.getTime();// Get the first visible date

                        if (currentGraphMode == GRAPHYEAR) {
                            currentMin = currentMin - (visibleCount * 32140800000L);
                            currentMax = (currentMin + (visibleCount * 32140800000L));
                        } else if (currentGraphMode == GRAPHMONTH) {
                            currentMin = currentMin - (visibleCount * 2678400000L);
                            currentMax = (currentMin + (visibleCount * 2678400000L));
                        } else if (currentGraphMode == GRAPHWEEK) {
                            currentMin = currentMin - (visibleCount * 604800000L);
                            currentMax = (currentMin + (visibleCount * 604800000L));
                        } else if (currentGraphMode == GRAPHDAY) {
                            currentMin = currentMin - (visibleCount * 86400000L);
                            currentMax = (currentMin + (visibleCount * 86400000L));
                        } else {//Plot Previous Day Range  if selecting none mode
                            currentMin = currentMin - (visibleCount * 86400000L);
                            currentMax = (currentMin + (visibleCount * 86400000L));
                        }

                        // Keep the visible range within the zoom limits
                        double[] limits = mRenderer.getZoomLimits();
                        // An undershoot below the lower limit pushes both edges forward by the
                        // same amount, keeping the width. A min 3 days before the limit becomes
                        // the limit, and max moves 3 days later.
                        if (currentMin < limits[0]) {//min of zoom limits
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

            // Unlike the type buttons, this reloads at once without posting. isGraphReset makes fillData
            // restore the default window of the current type, and the year type keeps month
            // granularity.
            @Override
            public void onClick(View v) {

                isGraphReset = true;

                if (currentGraph.equals(YEAR)) {
                    currentGraphMode = GRAPHMONTH;
                } else {
                    currentGraphMode = GRAPHNONE;
                }
                // No pan limits are set here, so those left by the last type press or zoom stay in
                // force.
                fillData(currentGraph);
                mChart.repaint();
                setRanges();

            }
        });

        // The dataset and renderer are built only for the first view. A later onCreateView on the
        // same instance keeps the loaded data, window and modes and only wraps them in a new chart
        // view.
        if (mChart == null) {
            loadChart();
        }
        // A new GraphicalView is created on every call, over whatever mDataset and mRenderer
        // currently hold.
        mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);

        if (Build.VERSION.SDK_INT >= 11) {
            // On API level 11 and later the chart view draws in a software layer.
            mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
        // Panning only refreshes the range text; the data and labels stay as loaded.
        mChart.addPanListener(new PanListener() {
            @Override
            public void panApplied() {
                setRanges();
            }

            @Override
            public void panFinished() {
            }
        });

        // Handle the zoomIn and out
        mChart.addZoomListener(new ZoomListener() {

            @Override
            public void zoomReset() {


            }

            // Runs after every zoom. It fixes a granularity if none is set, counts visible points,
            // refreshes zoom limits, and switches to a finer or coarser granularity when the count
            // leaves that mode's band. A switch reloads the data and sets pan limits for the new
            // mode.
            @Override
            public void zoomApplied(ZoomEvent zoomEvent) {

                double min;
                double max;
                int count = 0;
                // The first zoom after a type press turns GRAPHNONE into day granularity, or into
                // month granularity for the year type.
                if (currentGraphMode == GRAPHNONE) {//Plot daywise range if selecting none mode

                    if (currentGraph.equals(YEAR)) {
                        currentGraphMode = GRAPHMONTH;
                    } else {
                        currentGraphMode = GRAPHDAY;
                    }
                }

                min = mRenderer.getXAxisMin();
                max = mRenderer.getXAxisMax();

                if (dateLabels != null) {
                    if (dateLabels.length > 0) {
                        // The count is measured on the window the zoom left, in points of the data
                        // loaded before this zoom, since no reload has happened yet.
                        count = GraphUtilities.getVisiblePointsCount(dateLabels, min, max);
                    }
                }

                // Same half-step margins as the paging handlers. The last branch, with no margin,
                // covers any other mode value.
                if (graphDatas.size() > 0) {

                    if (currentGraphMode == GRAPHYEAR) {
                        mRenderer.setZoomLimits(new double[]{
                                dateLabels[0] - 1.60704E10
                                , dateLabels[dateLabels.length - 1] + 1.60704E10
                                , mRenderer.getYAxisMin()
                                , mRenderer.getYAxisMax()});
                    } else if (currentGraphMode == GRAPHMONTH) {
                        mRenderer.setZoomLimits(new double[]{
                                dateLabels[0] - 1.3392E09
                                , dateLabels[dateLabels.length - 1] + 1.3392E09
                                , mRenderer.getYAxisMin()
                                , mRenderer.getYAxisMax()});
                    } else if (currentGraphMode == GRAPHWEEK) {
                        mRenderer.setZoomLimits(new double[]{
                                dateLabels[0] - 3.024E08
                                , dateLabels[dateLabels.length - 1] + 3.024E08
                                , mRenderer.getYAxisMin()
                                , mRenderer.getYAxisMax()});
                    } else if (currentGraphMode == GRAPHDAY) {
                        mRenderer.setZoomLimits(new double[]{
                                dateLabels[0] - 4.32E07
                                , dateLabels[dateLabels.length - 1] + 4.32E07
                                , mRenderer.getYAxisMin()
                                , mRenderer.getYAxisMax()});
                    } else {
                        mRenderer.setZoomLimits(new double[]{
                                dateLabels[0]
                                , dateLabels[dateLabels.length - 1]
                                , mRenderer.getYAxisMin()
                                , mRenderer.getYAxisMax()});
                    }
                }

                // Switch bands by visible count: day goes to week above 40; week goes to day below
                // 4 and to month above 17; month goes to week below 3 and to year above 34; year
                // goes to month below 2. Zooming out in week mode until 18 points show switches to
                // month. The old mode is stored in fromWhichGraph before fillData, because
                // setZoomData reads it to size the new window.
                switch (currentGraphMode) {
                    case GRAPHDAY:

                        if (count > 40) {
                            currentGraphMode = GRAPHWEEK;
                            fromWhichGraph = GRAPHDAY;
                            fillData(currentGraph);

                            // Set the pan limits for the new graph mode
                            if (graphDatas.size() > 0) {
                                // Pan limits take the new mode's half-step margin around the
                                // reloaded labels. The repaint only happens when data came back.
                                mRenderer.setPanLimits(new double[]{
                                        dateLabels[0] - 3.024E08
                                        , dateLabels[dateLabels.length - 1] + 3.024E08
                                        , mRenderer.getYAxisMin()
                                        , mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;

                    case GRAPHWEEK:

                        if (count < 4) {
                            currentGraphMode = GRAPHDAY;
                            fromWhichGraph = GRAPHWEEK;
                            fillData(currentGraph);

                            // Set the pan limits for the new graph mode
                            if (graphDatas.size() > 0) {
                                mRenderer.setPanLimits(new double[]{
                                        dateLabels[0] - 4.32E07
                                        , dateLabels[dateLabels.length - 1] + 4.32E07
                                        , mRenderer.getYAxisMin()
                                        , mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        } else if (count > 17) {
                            currentGraphMode = GRAPHMONTH;
                            fromWhichGraph = GRAPHWEEK;
                            fillData(currentGraph);

                            // Set the pan limits for the new graph mode
                            if (graphDatas.size() > 0) {
                                mRenderer.setPanLimits(new double[]{
                                        dateLabels[0] - 1.3392E09
                                        , dateLabels[dateLabels.length - 1] + 1.3392E09
                                        , mRenderer.getYAxisMin()
                                        , mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;

                    case GRAPHMONTH:

                        if (count < 3) {
                            currentGraphMode = GRAPHWEEK;
                            fromWhichGraph = GRAPHMONTH;
                            fillData(currentGraph);

                            // Set the pan limits for the new graph mode
                            if (graphDatas.size() > 0) {
                                mRenderer.setPanLimits(new double[]{
                                        dateLabels[0] - 3.024E08
                                        , dateLabels[dateLabels.length - 1] + 3.024E08
                                        , mRenderer.getYAxisMin()
                                        , mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        } else if (count > 34) {
                            currentGraphMode = GRAPHYEAR;
                            fromWhichGraph = GRAPHMONTH;
                            fillData(currentGraph);

                            // Set the pan limits for the new graph mode
                            if (graphDatas.size() > 0) {
                                mRenderer.setPanLimits(new double[]{
                                        dateLabels[0] - 1.60704E10
                                        , dateLabels[dateLabels.length - 1] + 1.60704E10
                                        , mRenderer.getYAxisMin()
                                        , mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;

                    case GRAPHYEAR:

                        if (count < 2) {
                            currentGraphMode = GRAPHMONTH;
                            fromWhichGraph = GRAPHYEAR;
                            fillData(currentGraph);

                            // Set the pan limits for the new graph mode
                            if (graphDatas.size() > 0) {
                                mRenderer.setPanLimits(new double[]{
                                        dateLabels[0] - 1.3392E09
                                        , dateLabels[dateLabels.length - 1] + 1.3392E09
                                        , mRenderer.getYAxisMin()
                                        , mRenderer.getYAxisMax()});
                                mChart.repaint();
                            }
                        }
                        break;
                }

                // Labels are rebuilt for the final window and thinned when more than 25 points are
                // visible. The range text is then refreshed.
                if (dateLabels != null) {
                    checkVisibleCount();
                    setRanges();
                }
            }
        }, true, true);

        mRenderer.setSelectableBuffer(20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The chart fills chartLayout, and setRanges then shows the range of the restored or
        // default window.
        graphLayout.addView(mChart, params);
        setRanges();

        // Restores the orange highlight for the current type, because a newly inflated layout does
        // not carry it.
        if (currentGraph.equals(DAY)) {
            button_day.setTextColor(getResources().getColor(R.color.ilink_orange));
        }
        if (currentGraph.equals(WEEK)) {
            button_week.setTextColor(getResources().getColor(R.color.ilink_orange));
        }
        if (currentGraph.equals(MONTH)) {
            button_month.setTextColor(getResources().getColor(R.color.ilink_orange));
        }
        if (currentGraph.equals(YEAR)) {
            button_year.setTextColor(getResources().getColor(R.color.ilink_orange));
        }

        return bodyfatGraphFragment;
    }

    /**
     * Builds the series and renderer, styles them, then loads the week type as the starting view.
     * The order matters, because fillData writes into the series and renderer that initChart
     * creates. The week pan limits match those set by the week button.
     */
    public void loadChart() {

        initChart();
        setRenderingStyle();
        fillData(WEEK);
        if (graphDatas.size() > 0) {
            mRenderer.setPanLimits(new double[]{
                    dateLabels[0].longValue() - 86400000L
                    , mRenderer.getXAxisMax()
                    , mRenderer.getYAxisMin()
                    , mRenderer.getYAxisMax()});

        }
        changeTextColor(button_week);

    }

    /**
     * Creates one TimeSeries in a fresh dataset and one orange, filled-circle series renderer. The
     * line width scales with multiplicationFactor: 2 × 3.375 gives 6.75 on a 1080 px wide screen.
     */
    public void initChart() {

        mDataset = new XYMultipleSeriesDataset();
        mCurrentSeries = new TimeSeries("Dates");
        mDataset.addSeries(mCurrentSeries);

        mRenderer = new XYMultipleSeriesRenderer();
        mSeriesRenderer = new XYSeriesRenderer();
        mSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        mSeriesRenderer.setFillPoints(true);
        mSeriesRenderer.setLineWidth(2.0f * multiplicationFactor);
        mSeriesRenderer.setColor(getResources().getColor(R.color.graph_orange));
        mRenderer.addSeriesRenderer(mSeriesRenderer);
    }

    /**
     * Pan and zoom are enabled for the x axis only, so the y range set by setYAxisLabels stays
     * fixed. The built-in zoom buttons and the legend are hidden, and grid lines show only for
     * custom y labels. Margins are top 5, left 35, bottom 18 and right 10, scaled by
     * multiplicationFactor, and x labels are tilted by −45 degrees.
     */
    public void setRenderingStyle() {
        mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setShowGridX(false);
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
        mRenderer.setYLabelsPadding(10.0f);
        mRenderer.setXLabelsAngle(-45);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        mRenderer.setPointSize(3.0f * multiplicationFactor);
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);

        mRenderer.setLabelsTextSize(8f * multiplicationFactor);
        mRenderer.setLabelsTextSize(8f * multiplicationFactor);
        mRenderer.setAxisTitleTextSize(8f * multiplicationFactor);
        mRenderer.setMargins(new int[]{(int) (5 * multiplicationFactor), (int) (35 * multiplicationFactor), (int) (18 * multiplicationFactor), (int) (10 * multiplicationFactor)});

        mRenderer.setShowTickMarks(false);
        mRenderer.setYLabelsVerticalPadding(-2.0f * multiplicationFactor);
    }

    /**
     * Loads points for the type at the current granularity. Only when some come back does it
     * rebuild the series, text labels and y axis. On an empty result the previous series, labels
     * and dateLabels stay on screen.
     */
    public void fillData(String type) {

        // The query includes the current granularity, so after a zoom switch the same type returns
        // finer or coarser points.
        graphDatas = gewichtData.getBodyFatChartGraphData(type, currentGraphMode);//Get the respective data for the graph

        if (graphDatas.size() > 0) {
            mCurrentSeries.clear();
            setXAxisLabels(graphDatas, type);
            setYAxisLabels(graphDatas, type);

            // dateLabels is read from the renderer after setXAxisLabels, because the label
            // positions, not the raw points, drive paging, zoom and range text.
            dateLabels = mRenderer.getXTextLabelLocations();//fill this for manipulating Pan and Zoom
            // Callers use index 0 as the earliest position and the last entry as the latest, so
            // the array is sorted ascending here.
            Arrays.sort(dateLabels);// Sort the dates in ascending order
        }

    }

    /**
     * Adds every point to the series with a date chosen by type and granularity, and tracks the
     * dates of the last and first list entries as startDate and endDate. It then either lays out
     * the default window and labels for the type (isGraphReset) or hands the range to setZoomData.
     */
    public void setXAxisLabels(ArrayList<GraphData> graphDatas, String type) {

        Date startDate = null;
        Date endDate = null;

        mRenderer.clearXTextLabels();

        // y walks the list from its end to its start while x counts from 1. startDate is therefore
        // the last list entry's date, and endDate finishes as the first entry's date.
        for (int y = graphDatas.size() - 1, x = 1; y >= 0; y--, x++) {

            Date minMax = null;
            GraphData data = graphDatas.get(y);

            try {

                // For the day, week and month types, points are monthly at month granularity, one
                // per year at year granularity, and daily from the yyyy-MM-dd date otherwise.
                if (type.equals(DAY) || type.equals(WEEK) || type.equals(MONTH)) {

                    if (currentGraphMode == GRAPHMONTH) {

                        String format = "MM-yyyy";// Set your date format
                        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                        // The month and year fields are joined as MM-yyyy, which parses to
                        // midnight local time on the first day of that month.
                        Date date = dateFormat.parse(data.getMonth() + "-" + data.getYear());

                        mCurrentSeries.add(date, data.getValue());
                        SimpleDateFormat dt = new SimpleDateFormat("MMM-yy", Locale.ENGLISH);
                        minMax = date;


                    } else if (currentGraphMode == GRAPHYEAR) {
                        // Each yearly point is placed at the first date in the list returned for
                        // its year.
                        List<Date> dates = GraphUtilities.getYearsStartEndDate(data.getYear());
                        mCurrentSeries.add(dates.get(0), data.getValue());
                        minMax = dates.get(0);

                    } else {

                        String format = "yyyy-MM-dd";// Set your date format
                        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                        Date date = dateFormat.parse(data.getDate());
                        mCurrentSeries.add(date, data.getValue());
                        SimpleDateFormat dt = new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH);
                        minMax = date;
                    }
                } else if (type.equals(YEAR)) {

                    // The year type treats GRAPHNONE like month granularity, matching the month
                    // mode its button sets.
                    if (currentGraphMode == GRAPHMONTH || currentGraphMode == GRAPHNONE) {

                        String format = "MM-yyyy";// Set your date format
                        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                        Date date = dateFormat.parse(data.getMonth() + "-" + data.getYear());

                        mCurrentSeries.add(date, data.getValue());
                        SimpleDateFormat dt = new SimpleDateFormat("MMM-yy", Locale.ENGLISH);
                        minMax = date;

                    } else if (currentGraphMode == GRAPHYEAR) {

                        List<Date> dates = GraphUtilities.getYearsStartEndDate(data.getYear());
                        mCurrentSeries.add(dates.get(0), data.getValue());
                        minMax = dates.get(0);


                    } else {
                        String format = "yyyy-MM-dd";// Set your date format
                        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                        Date date = dateFormat.parse(data.getDate());
                        mCurrentSeries.add(date, data.getValue());
                        SimpleDateFormat dt = new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH);
                        minMax = date;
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
        }

        // With a single point, x never passes 1, so endDate is copied from startDate to give one
        // date for both ends.
        if (graphDatas.size() - 1 == 0) {//If only one date use it for start and end,Min and Max range
            endDate = startDate;
        }

        // Step length passed to label generation and setZoomData: 1 day by default, 31 days for
        // month, 7 days for week and 372 days for year.
        long graphMode = 86400000L;
        if (currentGraphMode == GRAPHMONTH) {
            graphMode = 2678400000L;

        } else if (currentGraphMode == GRAPHWEEK) {
            graphMode = 604800000L;

        } else if (currentGraphMode == GRAPHYEAR) {
            graphMode = 32140800000L;
        }
        // Day reset: the window is today's midnight ±12 hours, so one day shows. Labels run daily
        // from the first data date up to today.
        if (currentGraph.equals(DAY)) {
            String format = "yyyy-MM-dd";// Set your date format
            SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;
                Date visibleMaxDate = null;
                try {
                    // Formatting and re-parsing through yyyy-MM-dd drops the time of day, leaving
                    // local midnight.
                    visibleMaxDate = dtFormat.parse(dtFormat.format(new Date()));

                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);

                }

                if (!isNotificationReceived) {
                    mRenderer.setXAxisMin(visibleMaxDate.getTime() - 4.32E07);
                    mRenderer.setXAxisMax(visibleMaxDate.getTime() + 4.32E07);
                }

                // Labels end at today rather than at the last data date, so days after the last
                // reading still get a label.
                List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleMaxDate, 86400000L, graphMode);
                SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
                for (long value : labels) {
                    mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));// Convert timestamp to Date
                }
            } else {
                setZoomData(startDate, endDate, graphMode);
            }
        } else if (currentGraph.equals(WEEK)) {

            String format = "yyyy-MM-dd";
            SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());

            // Week reset: the window spans the first to the last day of the current week, with 12
            // hours extra on each side. startDate moves to the first day of its week, so the 7-day
            // labels line up with week starts.
            if (isGraphReset) {

                isGraphReset = false;
                Date visibleMinDate = null;
                Date visibleMaxDate = null;
                try {

                    Calendar calendar = Calendar.getInstance();
                    Date currentDate = new Date();

                    calendar.setTime(currentDate);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.clear(Calendar.MINUTE);
                    calendar.clear(Calendar.SECOND);
                    calendar.clear(Calendar.MILLISECOND);

                    visibleMinDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));
                    calendar.setTime(currentDate);
                    visibleMaxDate = dtFormat.parse(dtFormat.format(GraphUtilities.getLastDayOfTheWeek(calendar).getTime()));
                    calendar.setTime(startDate);
                    startDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));

                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);

                }

                if (!isNotificationReceived) {
                    mRenderer.setXAxisMin(visibleMinDate.getTime() - 4.32E07);
                    mRenderer.setXAxisMax(visibleMaxDate.getTime() + 4.32E07);
                }

                // Labels step 7 days from the start of startDate's week up to the last day of the
                // current week.
                List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleMaxDate, 604800000L, graphMode);
                SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
                for (long value : labels) {
                    mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));// Convert timestamp to Date
                }

            } else {
                setZoomData(startDate, endDate, graphMode);

            }

        } else if (currentGraph.equals(MONTH)) {

            String format = "yyyy-MM-dd";
            SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());

            // Month reset: the window covers the first to the last day of the current month.
            // Labels step 31 days from the first of startDate's month, and every second label is
            // blank to save room.
            if (isGraphReset) {

                isGraphReset = false;
                Date visibleMinDate = null;
                Date visibleMaxDate = null;
                try {

                    Calendar calendar = Calendar.getInstance();
                    Date currentDate = new Date();

                    calendar.setTime(currentDate);
                    // The month length is read before the day field is changed. A 30-day month
                    // gives 30, so the window ends on day 30.
                    int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    visibleMinDate = dtFormat.parse(dtFormat.format(calendar.getTime()));

                    calendar.setTime(currentDate);
                    calendar.set(Calendar.DAY_OF_MONTH, lastDay);
                    visibleMaxDate = dtFormat.parse(dtFormat.format(calendar.getTime()));

                    //Move the start date to the first day of its month
                    calendar.setTime(startDate);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    startDate = dtFormat.parse(dtFormat.format(calendar.getTime()));

                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);

                }

                if (!isNotificationReceived) {
                    mRenderer.setXAxisMin(visibleMinDate.getTime() - 4.32E07);
                    mRenderer.setXAxisMax(visibleMaxDate.getTime() + 4.32E07);
                }

                List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleMaxDate, 2678400000L, graphMode);
                SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
                int x = 0;
                for (long value : labels) {

                    if (x % 2 == 0) {
                        mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));// Convert timestamp to Date
                    } else {
                        mRenderer.addXTextLabel(value, "");
                    }
                    x += 1;
                }

            } else {
                setZoomData(startDate, endDate, graphMode);

            }
        } else if (currentGraph.equals(YEAR)) {

            // Year reset: the window starts on 1 January of the current year. Month index 10 with
            // day 31 is rolled by the lenient Calendar to 1 December. The time-of-day fields are
            // not cleared, so both dates keep the current time.
            if (isGraphReset) {

                isGraphReset = false;

                //Adjust Min and Max according to min and max of this year
                Calendar calendar = Calendar.getInstance();
                Date currentDate = new Date();

                //set start and end date to that of current year this will be the range to  visible graph
                calendar.setTime(currentDate);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                Date visibleMinDate = calendar.getTime();
                calendar.setTime(currentDate);
                calendar.set(Calendar.MONTH, 10);
                calendar.set(Calendar.DAY_OF_MONTH, 31);
                Date visibleMaxDate = calendar.getTime();
                calendar.setTime(startDate);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = calendar.getTime();

                if (!isNotificationReceived) {
                    // Both window ends get 15.5 days (1.3392E09 ms) of margin, one month label's
                    // half step.
                    mRenderer.setXAxisMin(visibleMinDate.getTime() - 1.3392E09);
                    mRenderer.setXAxisMax(visibleMaxDate.getTime() + 1.3392E09);
                }

                String format = "MMM-yy";
                // Labels step 31 days as MMM-yy from January of startDate's year, with 31 days
                // passed for both step arguments.
                List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleMaxDate, 2678400000L, 2678400000L);
                SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());

                for (long value : labels) {
                    mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));// Convert timestamp to Date
                }

            } else {
                setZoomData(startDate, endDate, graphMode);
            }
        }

        // Zero automatic x labels leaves only the text labels added above.
        mRenderer.setXLabels(0);// Remove the x axis labels
    }

    /**
     * The y axis is fixed from 0 to 55 whatever the values. The text labels come from the helper's
     * start, end and step for the 3 to 50 band. MathHelper.getLabels is asked for (end − start) /
     * step labels, so start 0, end 50 and step 10 would request 5. Each label shows the value
     * rounded, followed by two spaces.
     */
    public void setYAxisLabels(ArrayList<GraphData> graphDatas, String type) {

        // Set Yaxis labels
        if (graphDatas.size() > 0) {

            double[] yAxisData = GraphUtilities.getYAxisMaxAndMinValues(3.0, 50.0);
            double yAxisStart = yAxisData[0];
            double yAxisEnd = yAxisData[1];
            double yAxisStep = yAxisData[2];

            mRenderer.setYAxisMin(0);
            mRenderer.setYAxisMax(55.0);//Increase the height of the graph
            List<Double> labels = MathHelper.getLabels(yAxisStart, yAxisEnd, (int) ((yAxisEnd - yAxisStart) / yAxisStep));

            mRenderer.clearYTextLabels();
            for (Double label : labels) {
                mRenderer.addYTextLabel(label, Math.round(label) + "  ");
            }
        }
        // Automatic y labels are turned off even when no data came back, leaving only the text
        // labels.
        mRenderer.setYLabels(0);
    }

    /**
     * Restores the visible range saved in onStop and refreshes the chart.
     */
    @Override
    public void onResume() {

        super.onResume();
        // Nothing is restored on the first resume, because both saved values are still 0. mChart
        // exists here, since onCreateView runs before onResume.
        if (resumeWithXMax != 0 && resumeWithXMin != 0) {
            mRenderer.setXAxisMax(resumeWithXMax);
            mRenderer.setXAxisMin(resumeWithXMin);

            mChart.repaint();
            setRanges();
        }

        // Re-creates the data helper if it is missing; onCreateView normally creates it first.
        if (gewichtData == null) {
            gewichtData = new GewichtDataHelper(getActivity());
        }
    }

    /**
     * Colors the pressed type button orange and the other three white by reference comparison.
     * Passing any other view turns all four white.
     */
    private void changeTextColor(View v) {

        ArrayList<View> object = new ArrayList<View>();
        object.add(button_day);
        object.add(button_week);
        object.add(button_month);
        object.add(button_year);

        for (View view : object) {
            if (view == v) {
                ((Button) view).setTextColor(getResources().getColor(R.color.ilink_orange));
            } else {
                ((Button) view).setTextColor(Color.WHITE);
            }
        }
    }


    @Override
    public void onStop() {

        super.onStop();
        // The window saved here is put back by onResume.
        resumeWithXMin = mRenderer.getXAxisMin();
        resumeWithXMax = mRenderer.getXAxisMax();
    }

    /**
     * Needs the fragment attached to an activity to read the display. A 720 px wide display gives
     * 2.25.
     */
    private float getMultiplicationFactor() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float multFactor = metrics.widthPixels / (float) 320;// scale relative to a 320 px wide screen
        return multFactor;
    }

    /**
     * Lays out labels after a zoom has switched granularity and, unless a notification refresh is
     * running, places the window. The window is sized by fromWhichGraph and kept near the old left
     * edge when that edge is within the data. If the old edge lies past visibleMaxDate, it jumps
     * to the latest span instead. It is then clamped to the first and last generated label with
     * half a step of margin.
     */
    private void setZoomData(Date startDate, Date endDate, long graphMode) {

        // Day: visibleMaxDate is one day after endDate. The window only moves when coming from
        // week, where it becomes 30 days (2592000000 ms) wide. From any other mode the range is
        // left as zoomed and only the labels change.
        if (currentGraphMode == GRAPHDAY) {

            Date visibleMinDate = null;
            Date visibleMaxDate = new Date(endDate.getTime() + 86400000L);

            if (fromWhichGraph == GRAPHWEEK) {
                visibleMinDate = new Date(visibleMaxDate.getTime() - 2592000000L);
            }

            List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleMaxDate, 86400000L, graphMode);

            if (!isNotificationReceived) {

                if (fromWhichGraph == GRAPHWEEK) {

                    // If the old left edge lies beyond the data, the last 30 days are shown. If
                    // that span starts before the first label, it starts at the first label
                    // instead. The else-if branch puts min 12 hours before the last label.
                    if (mRenderer.getXAxisMin() > visibleMaxDate.getTime()) {
                        mRenderer.setXAxisMin(visibleMinDate.getTime() - 4.32E07);
                        mRenderer.setXAxisMax(visibleMaxDate.getTime() + 4.32E07);

                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 4.32E07);
                            mRenderer.setXAxisMax(visibleMaxDate.getTime() + 4.32E07);

                        } else if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {//if visible range crosses last group

                            mRenderer.setXAxisMin(labels.get(labels.size() - 1) - 4.32E07);
                            mRenderer.setXAxisMax(visibleMaxDate.getTime() + 4.32E07);
                        }

                    } else {
                        // Otherwise the old left edge is kept, widened by 12 hours, and the window
                        // is 30 days plus 12 hours wide. An old min on label L gives min L − 12 h
                        // and max L + 30 days, cut to the last label + 12 h when that is earlier.
                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 4.32E07);
                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 4.32E07);
                        }
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 2.592E09 + 4.32E07);
                        if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {//if visible range crosses last group
                            mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 4.32E07);
                        }
                    }
                }
            }

            // Format Axis lables from Timestamp into dates to display
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
            for (long value : labels) {
                mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));// Convert timestamp to Date
            }

        } else if (currentGraphMode == GRAPHWEEK) {

            // Week: visibleMaxDate is one week after the last day of endDate's week. Coming from
            // day, the window starts 42 days (six weeks) earlier; coming from month, 84 days
            // (twelve weeks) earlier. Either start is snapped to the first day of its week, and
            // startDate moves to one week before the start of its week.
            String format = "yyyy-MM-dd";// Set your date format
            SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());
            Date visibleMinDate = null;
            Date visibleMaxDate = null;

            try {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                visibleMaxDate = dtFormat.parse(dtFormat.format(GraphUtilities.getLastDayOfWeek(calendar).getTime()));
                visibleMaxDate = new Date(visibleMaxDate.getTime() + 604800000L);

                if (fromWhichGraph == GRAPHDAY) {
                    visibleMinDate = new Date(visibleMaxDate.getTime() - 3628800000L);
                } else if (fromWhichGraph == GRAPHMONTH) {
                    visibleMinDate = new Date(visibleMaxDate.getTime() - 7257600000L);
                }
                calendar.setTime(visibleMinDate);
                visibleMinDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfWeek(calendar).getTime()));

                calendar.setTime(startDate);
                startDate = dtFormat.parse(dtFormat.format(new Date(GraphUtilities.getFirstDayOfWeek(calendar).getTimeInMillis() - 604800000L)));

            } catch (ParseException e) {
                Log.e(TAG, "setZoomData()", e);
                log.error("setZoomData() - ", e);
            }

            // Labels are requested with 31 days as the third argument and graphMode, 7 days here,
            // as the fourth.
            List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleMaxDate, 2678400000L, graphMode);
            if (!isNotificationReceived) {

                // Margins here are 3.5 days (3.024E08 ms). A window kept at the old edge is 42
                // days plus one margin wide coming from day, and 84 days plus one margin coming
                // from month.
                if (fromWhichGraph == GRAPHDAY) {
                    if (mRenderer.getXAxisMin() > visibleMaxDate.getTime()) {
                        mRenderer.setXAxisMin(visibleMinDate.getTime() - 3.024E08);
                        mRenderer.setXAxisMax(visibleMaxDate.getTime() + 3.024E08);

                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 3.024E08);
                            mRenderer.setXAxisMax(visibleMaxDate.getTime() + 3.024E08);
                        }

                    } else {

                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 3.024E08);
                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 3.024E08);
                        }
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 3.6288E09 + 3.024E08);
                        if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {//if visible range crosses last group
                            mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 3.024E08);
                        }
                    }
                } else if (fromWhichGraph == GRAPHMONTH) {

                    if (mRenderer.getXAxisMin() > visibleMaxDate.getTime()) {
                        mRenderer.setXAxisMin(visibleMinDate.getTime() - 3.024E08);
                        mRenderer.setXAxisMax(visibleMaxDate.getTime() + 3.024E08);

                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 3.024E08);
                            mRenderer.setXAxisMax(visibleMaxDate.getTime() + 3.024E08);
                        }

                    } else {

                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 3.024E08);
                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 3.024E08);
                        }
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 7.2576E09 + 3.024E08);
                        if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {//if visible range crosses last group
                            mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 3.024E08);
                        }
                    }
                }
            }

            // Format Axis lables from Timestamp into dates to display
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
            for (long value : labels) {
                mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));// Convert timestamp to Date
            }
        } else if (currentGraphMode == GRAPHMONTH) {

            // Month: startDate goes to 1 January of its year. endDate's year gives month index 10,
            // day 31, which the lenient Calendar rolls to 1 December, and visibleMaxDate is 31
            // days later. Coming from year, the window starts 744 days (24 × 31) before that
            // December date; coming from week, 155 days (5 × 31) before it.
            String format = null;
            Date visibleMinDate = null;
            Date visibleMaxDate = null;

            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);

            calendar.setTime(startDate);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();
            calendar.setTime(endDate);
            calendar.set(Calendar.MONTH, 10);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            Date currentDate = calendar.getTime();
            visibleMaxDate = new Date(currentDate.getTime() + 2678400000L);

            if (fromWhichGraph == GRAPHYEAR) {
                visibleMinDate = new Date(currentDate.getTime() - 64281600000L);
            } else if (fromWhichGraph == GRAPHWEEK) {
                visibleMinDate = new Date(currentDate.getTime() - 13392000000L);
            }
            List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleMaxDate, 2678400000L, 2678400000L);
            if (!isNotificationReceived) {

                // Margins are 15.5 days (1.3392E09 ms). A window kept at the old edge is 744 days
                // wide coming from year and 155 days coming from week, each plus one margin.
                if (fromWhichGraph == GRAPHYEAR) {

                    if (mRenderer.getXAxisMin() > visibleMaxDate.getTime()) {
                        mRenderer.setXAxisMin(visibleMinDate.getTime() - 1.3392E09);
                        mRenderer.setXAxisMax(visibleMaxDate.getTime() + 1.3392E09);

                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 1.3392E09);
                            mRenderer.setXAxisMax(visibleMaxDate.getTime() + 1.3392E09);
                        }

                    } else {

                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.3392E09);
                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 1.3392E09);
                        }
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 6.42816E10 + 1.3392E09);
                        if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {//if visible range crosses last group
                            mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.3392E09);
                        }
                    }
                } else if (fromWhichGraph == GRAPHWEEK) {

                    if (mRenderer.getXAxisMin() > visibleMaxDate.getTime()) {
                        mRenderer.setXAxisMin(visibleMinDate.getTime() - 1.3392E09);
                        mRenderer.setXAxisMax(visibleMaxDate.getTime() + 1.3392E09);

                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 1.3392E09);
                            mRenderer.setXAxisMax(visibleMaxDate.getTime() + 1.3392E09);
                        }

                    } else {
                        mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.3392E09);
                        if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                            mRenderer.setXAxisMin(labels.get(0) - 1.3392E09);
                        }
                        mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 1.3392E10 + 1.3392E09);
                        if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {//if visible range crosses last group
                            mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.3392E09);
                        }
                    }
                }
            }

            // Format Axis lables from Timestamp into dates to display
            format = "MMM-yy";// Set your date format
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            for (long value : labels) {
                mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));// Convert timestamp to Date
            }
        } else if (currentGraphMode == GRAPHYEAR) {

            // Year: startDate and endDate both move to 1 January of their years. The window ends
            // at endDate's 1 January and starts 1116 days (3 × 372) earlier, with 186-day margins.
            // Labels step 372 days and show the four-digit year.
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);

            calendar.setTime(startDate);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();
            calendar.setTime(endDate);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            Date currentDate = calendar.getTime();
            Date visibleMaxDate = new Date(currentDate.getTime());// For Year Range
            Date visibleMinDate = new Date(currentDate.getTime() - 96422400000L);

            // Unlike the other modes, the fourth argument here is currentGraphMode rather than
            // graphMode.
            List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleMaxDate, 32140800000L, currentGraphMode);

            if (!isNotificationReceived) {

                // If the old left edge lies past visibleMaxDate, the 1116-day span ending there is
                // shown. Otherwise the old edge less 186 days is kept, with a window of 1116 days
                // plus margin. Both cases are clamped to the first and last year label.
                if (mRenderer.getXAxisMin() > visibleMaxDate.getTime()) {
                    mRenderer.setXAxisMin(visibleMinDate.getTime() - 1.60704E10);
                    mRenderer.setXAxisMax(visibleMaxDate.getTime() + 1.60704E10);

                    if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                        mRenderer.setXAxisMin(labels.get(0) - 1.60704E10);
                        mRenderer.setXAxisMax(visibleMaxDate.getTime() + 1.60704E10);
                    }

                } else {

                    mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.60704E10);
                    if (mRenderer.getXAxisMin() < labels.get(0)) {//if visible range crosses minimum
                        mRenderer.setXAxisMin(labels.get(0) - 1.60704E10);
                    }
                    mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 9.64224E10 + 1.60704E10);
                    if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {//if visible range crosses last group
                        mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.60704E10);
                    }
                }
            }

            //Format Axis lables from Timestamp into dates to display
            String format = "yyyy";
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            for (long value : labels) {
                mRenderer.addXTextLabel(value, dateFormat.format(new Date(value)));// Convert timestamp to Date
            }
        }
    }

    /**
     * Displays the visible date range of the graph.
     */
    private void setRanges() {

        // The text comes from GraphUtilities, using the sorted labels, the renderer window, the
        // type and the granularity. A blank result leaves the previous text in place.
        if (dateLabels != null) {
            String dateRangeLabel = GraphUtilities.getDateRangeLabels(dateLabels, mRenderer, currentGraph, currentGraphMode);
            if (dateRangeLabel.trim().length() > 0) {
                label_date_range.setText(dateRangeLabel);
            }
        }
    }

    /**
     * Rebuilds the x text labels from dateLabels for the current granularity: MMM-yy for month,
     * yyyy for year, and the app date format with a two-digit year otherwise. The visible count
     * uses the current window.
     */
    private void checkVisibleCount() {

        int count = GraphUtilities.getVisiblePointsCount(dateLabels, mRenderer.getXAxisMin(), mRenderer.getXAxisMax());
        String format;
        SimpleDateFormat dateFormat;
        if (currentGraphMode == GRAPHMONTH) {
            format = "MMM-yy";
            dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        } else if (currentGraphMode == GRAPHYEAR) {
            format = "yyyy";
            dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        } else {
            format = Constants.DATE_FORMAT;
            dateFormat = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());
        }

        mRenderer.clearXTextLabels();

        // Label only every second point when many points are visible
        if (count > 25) {

            // Parity is taken over the whole dateLabels array, not only the visible part. With 30
            // visible points, indexes 0, 2, 4 and so on get text, and odd ones get an empty label
            // that keeps their position.
            int x = 0;
            List<Double> labels = Arrays.asList(dateLabels);
            for (double value : labels) {
                if (x % 2 == 0) {

                    mRenderer.addXTextLabel((long) (value), dateFormat.format(new Date((long) (value))));
                } else {
                    mRenderer.addXTextLabel((long) (value), "");
                }
                x += 1;
            }
        } else {

            List<Double> labels = Arrays.asList(dateLabels);
            for (double value : labels) {
                mRenderer.addXTextLabel((long) (value), dateFormat.format(new Date((long) (value))));

            }
        }
    }

    /**
     * Reloads the current type after new data arrives, but only once the view exists. With
     * isNotificationReceived set, fillData rebuilds the series and labels but leaves the x window
     * untouched. The flag is cleared afterwards, so later loads place windows again.
     */
    public void refreshGraphOnNotification() {

        if (graphLayout != null) {
            isNotificationReceived = true;

            // Before any zoom, the selected type is reset with its default labels.
            if (currentGraphMode == GRAPHNONE) {
                // Before any zoom, the selected type is reset with its default labels. After a
                // zoom, fillData keeps the current granularity and goes through setZoomData.
                isGraphReset = true;
            }

            fillData(currentGraph);
            if (graphDatas.size() > 0) {
                // Pan limits follow the week pattern whatever the type: one day before the first
                // label up to the current right edge.
                mRenderer.setPanLimits(new double[]{dateLabels[0].longValue() - 86400000L
                        , mRenderer.getXAxisMax()
                        , mRenderer.getYAxisMin()
                        , mRenderer.getYAxisMax()});
            }

            mChart.repaint();
            isNotificationReceived = false;
        }
    }

    /**
     * Reapplies the button captions from string resources. Each null check lets this run before
     * onCreateView has found the buttons.
     */
    public void updateView() {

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
}
