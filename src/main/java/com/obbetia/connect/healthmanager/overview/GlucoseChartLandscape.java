/*
 * Draws glucose records from GlucoseDataHelper as a full-screen landscape line chart with
 * AChartEngine, with Day, Week, Month and Year buttons, previous, next and today navigation, and
 * zooming that moves between day-duration, day, week, month and year granularity. Each button or
 * zoom change sets currentGraph and currentGraphMode, then fillData reloads the records, rebuilds
 * the time series, the colour annotation series and both axes' text labels, and caches the sorted
 * label positions in dateLabels. Pan and zoom limits, the next and previous steps and setRanges
 * all read dateLabels and the renderer's current X range, so a fill must come before them.
 * isGraphReset chooses between a fresh default window around today and the granularity-specific
 * window from setZoomData, and isNotificationReceived keeps the visible range still while bus
 * events refresh the data. The activity closes itself only while the device is in portrait.
 */
package com.obbetia.connect.healthmanager.overview;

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
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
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

public class GlucoseChartLandscape extends BaseActivity {

	/**
	 * Each caught error is written twice, once to the Android log under this tag and once to the
	 * slf4j logger below.
	 */
	private static final String TAG = GlucoseChartLandscape.class.getSimpleName();

	private final Logger log = LoggerFactory.getLogger(GlucoseChartLandscape.class);

	/**
	 * Range names handed to GlucoseDataHelper and compared with equals against currentGraph; each
	 * of the four range buttons sets one of them.
	 */
	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";

	/**
	 * Zoom granularities held in currentGraphMode and fromWhichGraph. GRAPHNONE means no zoom
	 * granularity is active and the selected button's default layout applies.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	/**
	 * In this granularity only records with a non-zero day duration are plotted, each at its date
	 * plus the time of day the helper returns for that duration.
	 */
	private final int GRAPHDAYDURATION = 4;

	/**
	 * Sorted X positions, in epoch milliseconds, of the text labels from the last non-empty fill.
	 * It stays null until data has loaded once, which the null checks in next, previous, the zoom
	 * listener and setRanges rely on.
	 */
	private Double[] dateLabels;
	/**
	 * Granularity of the current zoom; it is also passed to the data helper, so it changes which
	 * records come back.
	 */
	private int currentGraphMode = GRAPHNONE;
	private int fromWhichGraph = GRAPHDAY; // graph mode the last zoom change came from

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
	private TimeSeries mCurrentSeries = null;
	private XYSeriesRenderer mSeriesRenderer = null;
	private AnnotationSeries mAnnotationSeries = null;

	/**
	 * Starts as WEEK to match loadChart, which loads the week data and highlights the week button.
	 */
	private String currentGraph = WEEK;

	/**
	 * Screen-width scale for line widths, point sizes, text sizes and margins; it must be set
	 * before loadChart, because initChart and setRenderingStyle read it.
	 */
	private float multiplicationFactor = 0;
	/**
	 * Records from the last fill; an empty list makes the buttons and listeners skip the pan and
	 * zoom limit updates.
	 */
	private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
	private  GlucoseDataHelper glucoseDataHelper = null;
	/**
	 * When true, the next setXAxisLabels builds the default window for currentGraph and clears the
	 * flag; when false it hands off to setZoomData. Starting true makes the first load show the
	 * default week.
	 */
	private boolean isGraphReset = true;
	/**
	 * True only while onUpdateGraph refills; the label builders then rebuild labels but leave the
	 * X range where the user left it.
	 */
	private boolean isNotificationReceived = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView adds content, otherwise
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_glucose_chart_landscape);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		final Configuration configuration = getBaseContext().getResources().getConfiguration();
		// Execution carries on past finish(), so the views, listeners and chart are still set up
		// before the activity goes away.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish();
		}

		// Created before loadChart, which reads the first week's data through it.
		glucoseDataHelper = new GlucoseDataHelper(
				GlucoseChartLandscape.this.getApplicationContext());

		// The result is 320 px of screen width per unit; see getMultiplicationFactor.
		multiplicationFactor = getMultiplicationFactor();

		graphLayout = (LinearLayout) findViewById(R.id.chartLayout);
		label_date_range = (TextView) findViewById(R.id.label_date_range);

		// The locale is applied before onResume's updateView sets the button captions from string
		// resources.
		Utilities.setLocale(Constants.LANGUAGE, this);

		button_day = (Button) findViewById(R.id.button_day);
		button_week = (Button) findViewById(R.id.button_week);
		button_month = (Button) findViewById(R.id.button_month);
		button_year = (Button) findViewById(R.id.button_year);
		button_previous = (Button) findViewById(R.id.button_previous);
		button_next = (Button) findViewById(R.id.button_next);
		button_today = (Button) findViewById(R.id.button_today);

		// Each range button clears any zoom granularity and reloads the data with a reset window
		// for its range.
		button_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTextColor(v);
				// The range buttons load data, repaint and call setRanges on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// GRAPHNONE asks the helper for the plain day layout, and isGraphReset
						// makes setXAxisLabels centre a one-day window on today.
						isGraphReset = true;
						currentGraph = DAY;
						currentGraphMode = GRAPHNONE;
						fillData(DAY);
						// Limits are updated only when data came back. Day pan limits reach 12
						// hours (43200000 ms) beyond the first and the last label.
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
								dateLabels[0].longValue() - 43200000,
								dateLabels[dateLabels.length - 1].longValue() + 43200000,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						}

						// runOnUiThread runs its Runnable at once when it is called on the UI
						// thread, so both nested blocks run inside onClick in order: fill, limits,
						// repaint, range text.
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

		// Week button: same sequence as the Day button, with the week layout.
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
						fillData(WEEK);
						// The left pan limit is one day (86400000 ms) before the first label; the
						// right one is the right edge of the window setXAxisLabels just set, the
						// end of the current week plus 12 hours, so panning stops there.
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
								dateLabels[0].longValue() - 86400000,
								mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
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
						fillData(MONTH);
						// Left limit one day before the first label, right limit one day past the
						// window's right edge, which the reset put at the current month's last day
						// plus 12 hours.
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
								dateLabels[0].longValue() - 86400000,
								Double.valueOf(mRenderer.getXAxisMax()).longValue() + 86400000,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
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

		// Year button: same sequence, but the data come back as monthly points.
		button_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTextColor(v);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = YEAR;
						// Year opens at month granularity, so setXAxisLabels places points on the
						// first of each month and the zoom listener starts from its GRAPHMONTH
						// thresholds.
						currentGraphMode = GRAPHMONTH;
						fillData(YEAR);
						if (graphDatas.size() > 0) {
							// 4.0176E9 ms is 46.5 days, one and a half 31-day months, on each side
							// of the label range.
							mRenderer.setPanLimits(new double[] {
								dateLabels[0].longValue() - 4.0176E9,
								dateLabels[dateLabels.length - 1].longValue() + 4.0176E9,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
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

		// Next pages the window forward by as many intervals as there are points in view.
		button_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing has been plotted yet, so there are no points to step over.
				if (dateLabels == null) {
					return;
				}

				// Zoom limits are set again for the current granularity. Each pads the first and
				// last label by half that granularity's step: 186 days for year (half of
				// 32140800000 ms), 15.5 days for month (1.3392E9), 3.5 days for week (302400000)
				// and 12 hours for day. The clamp below reads these back.
				if (graphDatas.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 1.60704E10,
							dateLabels[dateLabels.length - 1] + 1.60704E10,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 1.3392E9,
							dateLabels[dateLabels.length - 1] + 1.3392E9,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 302400000,
							dateLabels[dateLabels.length - 1] + 302400000,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if ((currentGraphMode == GRAPHDAY) || (currentGraphMode == GRAPHDAYDURATION)) {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 43200000,
							dateLabels[dateLabels.length - 1] + 43200000,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 43200000,
							dateLabels[dateLabels.length - 1] + 43200000,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					}

					// Both edges are read before anything moves; the visible count below is taken
					// from this unmoved window.
					double min = mRenderer.getXAxisMin();
					double max = mRenderer.getXAxisMax();

					// The left edge is snapped to 12:00 noon of its calendar day, since HOUR 0
					// with AM_PM PM is noon and the smaller fields are then cleared. A left edge
					// at 02:15 becomes 12:00 the same day.
					Date minDate = new Date((long) min);
					Calendar cal = Calendar.getInstance();
					cal.setTime(minDate);
					cal.set(Calendar.HOUR, 0);
					cal.set(Calendar.AM_PM, Calendar.PM);
					cal.clear(Calendar.MINUTE);
					cal.clear(Calendar.SECOND);
					cal.clear(Calendar.MILLISECOND);
					minDate = cal.getTime();

					// Week mode with 4 visible points moves min 28 days (4 × 604800000 ms) past
					// the snapped edge and sets max 28 days after the new min, so the window keeps
					// a width of visibleCount intervals. With no point in view the step and the
					// width are both zero.
					int visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels, min, max);
					min = minDate.getTime();
					// Steps are 372 days for year, 31 days for month, 7 days for week and one day
					// for day, day-duration and any other mode.
					if (currentGraphMode == GRAPHYEAR) {
						min = min + (visibleCount * 32140800000L);
						max = min + (visibleCount * 32140800000L);
					} else if (currentGraphMode == GRAPHMONTH) {
						min = min + (visibleCount * 2678400000L);
						max = min + (visibleCount * 2678400000L);

					} else if (currentGraphMode == GRAPHWEEK) {
						min = min + (visibleCount * 604800000L);
						max = min + (visibleCount * 604800000L);
					} else if ((currentGraphMode == GRAPHDAY) || (currentGraphMode == GRAPHDAYDURATION)) {
						min = min + (visibleCount * 86400000L);
						max = min + (visibleCount * 86400000L);
					} else {
						min = min + (visibleCount * 86400000L);
						max = min + (visibleCount * 86400000L);
					}

					// Overshooting the right zoom limit moves both edges back by the excess,
					// keeping the width: with limit 1000, a max of 1300 and a min of 900 become
					// 1000 and 600.
					double[] limit = mRenderer.getZoomLimits();
					if (max > limit[1]) {
						double diff = max - limit[1];
						max = limit[1];
						min = min - diff;
					}
					mRenderer.setXAxisMax(max);
					mRenderer.setXAxisMin(min);
				}

				// The repaint and range refresh also run when the last fill returned nothing.
				mChart.repaint();
				setRanges();
			}
		});

		// Previous is the mirror of next: the same zoom limits, noon snapping and visible count,
		// but the window moves backwards.
		button_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateLabels == null) {
					return;
				}

				if (graphDatas.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 1.60704E10,
							dateLabels[dateLabels.length - 1] + 1.60704E10,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 1.3392E9,
							dateLabels[dateLabels.length - 1] + 1.3392E9,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 302400000,
								dateLabels[dateLabels.length - 1] + 302400000,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if ((currentGraphMode == GRAPHDAY) || (currentGraphMode == GRAPHDAYDURATION)) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 43200000,
								dateLabels[dateLabels.length - 1] + 43200000,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 43200000,
							dateLabels[dateLabels.length - 1] + 43200000,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					}

					double min = mRenderer.getXAxisMin();
					double max = mRenderer.getXAxisMax();

					Date minDate = new Date((long) min);
					Calendar cal = Calendar.getInstance();
					cal.setTime(minDate);
					cal.set(Calendar.HOUR, 0);
					cal.set(Calendar.AM_PM, Calendar.PM);
					cal.clear(Calendar.MINUTE);
					cal.clear(Calendar.SECOND);
					cal.clear(Calendar.MILLISECOND);
					minDate = cal.getTime();

					int visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels, min, max);
					min = minDate.getTime();
					// The new min lies visibleCount intervals before the noon-snapped edge, and
					// max is measured from that new min, so the width is again visibleCount
					// intervals.
					if (currentGraphMode == GRAPHYEAR) {
						min = min - (visibleCount * 32140800000L);
						max = min + (visibleCount * 32140800000L);
					} else if (currentGraphMode == GRAPHMONTH) {
						min = min - (visibleCount * 2678400000L);
						max = min + (visibleCount * 2678400000L);

					} else if (currentGraphMode == GRAPHWEEK) {
						min = min - (visibleCount * 604800000L);
						max = min + (visibleCount * 604800000L);
					} else if ((currentGraphMode == GRAPHDAY) || (currentGraphMode == GRAPHDAYDURATION)) {
						min = min - (visibleCount * 86400000L);
						max = min + (visibleCount * 86400000L);
					} else {
						min = min - (visibleCount * 86400000L);
						max = min + (visibleCount * 86400000L);
					}

					// Running past the left zoom limit moves both edges forward by the shortfall,
					// keeping the width.
					double[] limits = mRenderer.getZoomLimits();
					if (min < limits[0]) {
						double diff = limits[0] - min;
						min = limits[0];
						max = max + diff;
					}

					mRenderer.setXAxisMax(max);
					mRenderer.setXAxisMin(min);
				}

				mChart.repaint();
				setRanges();
			}
		});

		// Today rebuilds the default window around today for the current range without touching
		// the pan limits.
		button_today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This runs on the UI thread, like the range buttons. Year returns to month
				// granularity, and the other ranges return to their button layout.
				isGraphReset = true;
				if (currentGraph.equals(YEAR)) {
					currentGraphMode = GRAPHMONTH;
				} else {
					currentGraphMode = GRAPHNONE;
				}

				// With isGraphReset true, setXAxisLabels recentres the window for currentGraph on
				// the current day, week, month or year.
				fillData(currentGraph);
				mChart.repaint();
				setRanges();
			}
		});

		// loadChart creates mDataset and mRenderer, which getLineChartView needs, and does the
		// first week fill.
		loadChart();

		mChart = ChartFactory.getLineChartView(this, mDataset, mRenderer);
		// setLayerType exists only from API level 11, so older devices skip the switch to a
		// software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);

		// The range label follows every pan step; panFinished does nothing.
		mChart.addPanListener(new PanListener() {

			@Override
			public void panFinished() {
			}

			@Override
			public void panApplied() {
				setRanges();
			}
		});

		// The listener is registered for both button and pinch zooming through the two true
		// arguments.
		mChart.addZoomListener(new ZoomListener() {

			@Override
			public void zoomReset() {
			}

			@Override
			public void zoomApplied(ZoomEvent zoomEvent) {
				// A first zoom out of a button's default layout picks a starting granularity,
				// month for Year and day for the others; fromWhichGraph keeps its previous value.
				if (currentGraphMode == GRAPHNONE) {
					if (currentGraph.equals(YEAR)) {
						currentGraphMode = GRAPHMONTH;
					} else {
						currentGraphMode = GRAPHDAY;
					}
				}

				double min = mRenderer.getXAxisMin();
				double max = mRenderer.getXAxisMax();

				// Points between the new X edges, counted before any refill; zero when nothing has
				// been loaded.
				int count = 0;
				if (dateLabels != null && dateLabels.length > 0) {
					count = GraphUtilities.getVisiblePointsCount(dateLabels, min, max);
				}

				// Same zoom limits per granularity as next and previous, so the clamps there match
				// what zooming allows.
				if (graphDatas.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[] {
							dateLabels[0] - 1.60704E10,
							dateLabels[dateLabels.length - 1] + 1.60704E10,
							mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 1.3392E9,
								dateLabels[dateLabels.length - 1] + 1.3392E9,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 302400000,
								dateLabels[dateLabels.length - 1] + 302400000,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if ((currentGraphMode == GRAPHDAY) || (currentGraphMode == GRAPHDAYDURATION)) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 43200000,
								dateLabels[dateLabels.length - 1] + 43200000,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0], dateLabels[dateLabels.length - 1],
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					}
				}

				// Granularity moves by visible point count, with gaps between neighbouring levels:
				// day rises to week above 40 points and drops to day-duration below 1; week drops
				// to day below 4 and rises to month above 17; month drops to week below 3 and
				// rises to year above 34; year drops to month below 2; day-duration returns to day
				// above 2. Each switch records the level it left in fromWhichGraph, which sizes
				// the new window in setZoomData.
				switch (currentGraphMode) {
					case GRAPHDAY:
						// The refill runs with the new currentGraphMode, so the helper returns
						// weekly records; pan limits then pad by half a week.
						if (count > 40) {
							currentGraphMode = GRAPHWEEK;
							fromWhichGraph = GRAPHDAY;
							fillData(currentGraph);
							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 302400000,
									dateLabels[dateLabels.length - 1] + 302400000,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						} else if (count < 1) {
							currentGraphMode = GRAPHDAYDURATION;
							fromWhichGraph = GRAPHDAY;
							fillData(currentGraph);
							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
								    dateLabels[0] - 43200000,
								    dateLabels[dateLabels.length - 1] + 43200000,
								    mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;

					case GRAPHWEEK:
						// Fewer than 4 weeks in view goes down to days; more than 17 goes up to
						// months, padded by 15.5 days.
						if (count < 4) {
							currentGraphMode = GRAPHDAY;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);
							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
							        dateLabels[0] - 43200000,
							        dateLabels[dateLabels.length - 1] + 43200000,
							        mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						} else if (count > 17) {
							currentGraphMode = GRAPHMONTH;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);
							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
							        dateLabels[0] - 1.3392E9,
							        dateLabels[dateLabels.length - 1] + 1.3392E9,
							        mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;

					case GRAPHMONTH:
						// Fewer than 3 months in view goes down to weeks; more than 34 goes up to
						// years, padded by 186 days.
						if (count < 3) {
							currentGraphMode = GRAPHWEEK;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);
							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 302400000,
									dateLabels[dateLabels.length - 1] + 302400000,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						} else if (count > 34) {
							currentGraphMode = GRAPHYEAR;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);
							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
							        dateLabels[0] - 1.60704E10,
							        dateLabels[dateLabels.length - 1] + 1.60704E10,
							        mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;

					case GRAPHYEAR:
						// Year only goes down, to months, when fewer than 2 years are in view.
						if (count < 2) {
							currentGraphMode = GRAPHMONTH;
							fromWhichGraph = GRAPHYEAR;
							fillData(currentGraph);
							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
							        dateLabels[0] - 1.3392E9,
							        dateLabels[dateLabels.length - 1] + 1.3392E9,
							        mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;

					case GRAPHDAYDURATION:
						// Day-duration returns to days once more than 2 points are in view.
						if (count > 2) {
							currentGraphMode = GRAPHDAY;
							fromWhichGraph = GRAPHDAYDURATION;
							fillData(currentGraph);
							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 43200000,
									dateLabels[dateLabels.length - 1] + 43200000,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;

					default:
						break;
				}

				// checkVisibleCount rebuilds the X labels from dateLabels, thinning them when
				// crowded, and the range text follows.
				if (dateLabels != null) {
					checkVisibleCount();
					setRanges();
				}
			}
		}, true, true);

		mRenderer.setSelectableBuffer(20);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The chart fills chartLayout from the layout resource.
		graphLayout.addView(mChart, params);
		// Shows the range text for the first week load.
		setRanges();
	}

	@Override
	public void onResume() {
		super.onResume();

		final Configuration configuration = getBaseContext().getResources().getConfiguration();
		// The same portrait check runs on every resume.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish();
		}

		// Button captions are set again from string resources so they follow the current locale.
		updateView();

		// While registered, the two @Subscribe methods receive bus events; onPause unregisters, so
		// events arrive only between onResume and onPause.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the register call in onResume.
		BleApi.getNotificationInstance().unregister(this);
	}

	/**
	 * Only the button captions are refreshed; the work goes through the UI thread because it
	 * touches views.
	 */
	@Subscribe
	public void onUpdateLandscapeGraph(UpdateOtherScreenEvent event) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateView();
			}
		});
	}

	/**
	 * A data-change event refills the current range in place on the UI thread.
	 */
	@Subscribe
	public void onUpdateGraph(UpdateGlucoseLandscapeGraphEvent event) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// While this is true, setXAxisLabels and setZoomData rebuild labels but leave the
				// X range, so the user's view does not jump.
				isNotificationReceived = true;
				// A full reset of the selected range happens only when no zoom granularity is active;
				// otherwise range and granularity are kept.
				if (currentGraphMode == GRAPHNONE) {
					isGraphReset = true;
				}

				fillData(currentGraph);

				if (graphDatas.size() > 0) {
					// Pan limits are set as the week layout sets them, from one day before the
					// first label to the current right edge.
					mRenderer.setPanLimits(new double[] {
						dateLabels[0].longValue() - 86400000,
						mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
						mRenderer.getYAxisMax() });
				}

				mChart.repaint();

				isNotificationReceived = false;
				// The shared flag is cleared once the landscape graph has been refreshed.
				Constants.isGlucoseLandscapeGraphNeedToUpdate = false;
			}
		});
	}

	/**
	 * Each button is checked for null, so a call before onCreate has found the views does nothing.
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

	/**
	 * Order matters: the dataset and renderer have to exist and be styled before the first fill
	 * writes series and labels into them.
	 */
	public void loadChart() {
		initChart();
		setRenderingStyle();

		fillData(WEEK);

		if (graphDatas.size() > 0) {
			mRenderer.setPanLimits(new double[] {
				dateLabels[0].longValue() - 86400000,
				mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
				mRenderer.getYAxisMax() });
		}

		// The week button starts highlighted, matching the initial WEEK fill.
		changeTextColor(button_week);
	}

	/**
	 * One dataset holds two series, the glucose line and an annotation series carrying a colour
	 * value per point; one series renderer styles the line in orange.
	 */
	public void initChart() {
		mDataset = new XYMultipleSeriesDataset();
		mCurrentSeries = new TimeSeries("Dates");
		mDataset.addSeries(mCurrentSeries);

		mAnnotationSeries = new AnnotationSeries();
		mDataset.addSeries(mAnnotationSeries);

		mRenderer = new XYMultipleSeriesRenderer();

		mSeriesRenderer = new XYSeriesRenderer();
		mSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		mSeriesRenderer.setFillPoints(true);
		// Width scales with screen width: factor 4.0 gives an 8-pixel line.
		mSeriesRenderer.setLineWidth(2.0f * multiplicationFactor);
		mSeriesRenderer.setColor(getResources().getColor(R.color.graph_orange));
		mRenderer.addSeriesRenderer(mSeriesRenderer);
	}

	/**
	 * Colours, label layout and sizes for the chart, with every size multiplied by
	 * multiplicationFactor.
	 */
	public void setRenderingStyle() {
		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setGridColor(Color.WHITE);

		mRenderer.setShowCustomTextGridX(false);
		mRenderer.setShowCustomTextGridY(true);
		mRenderer.setAntialiasing(true);

		// Panning and zooming act only along the time axis; the Y range is fixed by
		// setYAxisLabels.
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
		mRenderer.setAnnotationPointSize(2.0f * multiplicationFactor);
		mRenderer.setInScroll(true);
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsTextSize(8.0f * multiplicationFactor);
		mRenderer.setLabelsTextSize(8.0f * multiplicationFactor);
		mRenderer.setAxisTitleTextSize(8.0f * multiplicationFactor);

		// Margins follow AChartEngine's top, left, bottom, right order; factor 4.0 gives 20, 100,
		// 80 and 40 px.
		mRenderer.setMargins(new int[] {
			(int) (5.0f * multiplicationFactor),
			(int) (25.0f * multiplicationFactor),
			(int) (20.0f * multiplicationFactor),
			(int) (10.0f * multiplicationFactor)
		});

		mRenderer.setShowTickMarks(false);
		mRenderer.setShowAnnotations(true);
		mRenderer.setYLabelsVerticalPadding(-2.0f * multiplicationFactor);
		mRenderer.setMultiplicationFactor(multiplicationFactor);
	}

	/**
	 * Reloads records for a range name under the current granularity and rebuilds series, labels
	 * and dateLabels.
	 */
	public void fillData(String type) {
		// The helper receives both the range and currentGraphMode, so callers must set the mode
		// before filling.
		graphDatas = glucoseDataHelper.getGlucoseGraphDataASGraphMode(type, currentGraphMode);
		// An empty result leaves the previous series, labels, dateLabels and isGraphReset
		// untouched.
		if (graphDatas.size() > 0) {
			mCurrentSeries.clear();
			mAnnotationSeries.clear();
			setXAxisLabels(graphDatas, type);
			setYAxisLabels(graphDatas, type);
			// dateLabels is taken from the X text labels just written, not from the data points,
			// so visible counts and limits work on label positions.
			dateLabels = mRenderer.getXTextLabelLocations();
			// Sorted so index 0 is the earliest position and the last index the latest, which
			// every pan and zoom limit assumes.
			Arrays.sort(dateLabels);
		}
	}

	/**
	 * Adds each record to both series at a position chosen by granularity, tracks the span of
	 * record dates, and then writes X labels and, on reset, the default window.
	 */
	public void setXAxisLabels(ArrayList<GraphData> graphDatas, String type) {
		String dateFormat = "";
		SimpleDateFormat df = null;
		Date startDate = null, endDate = null, tempDate = null;
		mRenderer.clearXTextLabels();
		GraphData graphData = null;
		Date date = null;
		SimpleDateFormat sdf_m;
		int count = 1;

		// Threshold settings read once and used to pick each point's annotation colour from its
		// value.
		float[] glucoseDayDurations = glucoseDataHelper.getGlucoseSettingsData();

		// The list is walked from last to first; count is 1 on the first pass, so startDate comes
		// from the last record and endDate ends as the first record's date. A record that fails to
		// parse is logged and skipped but still advances count.
		for (int i = graphDatas.size() - 1; i >= 0; i--) {
			tempDate = null;
			graphData = graphDatas.get(i);

			try {
				// Day, Week and Month share one mapping from granularity to point position; Year
				// has its own below, which also treats GRAPHNONE as monthly.
				if (type.equals(DAY) || type.equals(WEEK) || type.equals(MONTH)) {
					// Monthly points sit at the first day of the month parsed from the record's
					// month and year.
					if (currentGraphMode == GRAPHMONTH) {
						dateFormat = "MM-yyyy";
						df = new SimpleDateFormat(dateFormat, Locale.getDefault());
						date = df.parse(graphData.getMonth() + "-" + graphData.getYear());

						// Only records with day duration 0 are drawn here; the others still set
						// tempDate and so still count towards the date span.
						if (graphData.getDayDuration() == 0) {
							mCurrentSeries.add(date, graphData.getValue());
							mAnnotationSeries.add(date, glucoseDataHelper.getGlucoseDayDurationColor(glucoseDayDurations, graphData.getValue()));
						}
						tempDate = date;
					} else if (currentGraphMode == GRAPHYEAR) {
						// Yearly points sit at the first date getYearsStartEndDate returns for the
						// record's year.
						List<Date> dates = GraphUtilities.getYearsStartEndDate(graphData.getYear());
						if (graphData.getDayDuration() == 0) {
							mCurrentSeries.add(dates.get(0), graphData.getValue());
							mAnnotationSeries.add(dates.get(0), glucoseDataHelper.getGlucoseDayDurationColor(glucoseDayDurations, graphData.getValue()));
						}
						tempDate = dates.get(0);

					} else if (currentGraphMode == GRAPHDAYDURATION) {
						dateFormat = "yyyy-MM-dd HH:mm:ss";
						df = new SimpleDateFormat(dateFormat, Locale.getDefault());
						// The timestamp is the record's date plus the time of day the helper gives
						// for its day duration.
						date = df.parse(graphData.getDate() + " " + glucoseDataHelper.getDayDurationTime(graphData.getDayDuration()));
						if (graphData.getDayDuration() != 0) {
							mCurrentSeries.add(date, graphData.getValue());
							mAnnotationSeries.add(date, glucoseDataHelper.getGlucoseDayDurationColor(glucoseDayDurations, graphData.getValue()));
						}
						// tempDate is the bare date, so the span tracked for labels stays in whole
						// days.
						sdf_m = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						tempDate = sdf_m.parse(graphData.getDate());
					} else {
						dateFormat = "yyyy-MM-dd";
						df = new SimpleDateFormat(dateFormat, Locale.getDefault());
						date = df.parse(graphData.getDate());

						if (graphData.getDayDuration() == 0) {
							mCurrentSeries.add(date, graphData.getValue());
							mAnnotationSeries.add(date, glucoseDataHelper.getGlucoseDayDurationColor(glucoseDayDurations, graphData.getValue()));
						}
						tempDate = date;
					}
				} else if (type.equals(YEAR)) {
					// In the Year range both GRAPHMONTH and GRAPHNONE give monthly points.
					if ((currentGraphMode == GRAPHMONTH) || (currentGraphMode == GRAPHNONE)){
						dateFormat = "MM-yyyy";
						df = new SimpleDateFormat(dateFormat, Locale.getDefault());
						date = df.parse(graphData.getMonth() + "-" + graphData.getYear());

						if (graphData.getDayDuration() == 0) {
							mCurrentSeries.add(date, graphData.getValue());
							mAnnotationSeries.add(date, glucoseDataHelper.getGlucoseDayDurationColor(glucoseDayDurations, graphData.getValue()));
						}
						tempDate = date;
					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> dates = GraphUtilities.getYearsStartEndDate(graphData.getYear());
						if (graphData.getDayDuration() == 0) {
							mCurrentSeries.add(dates.get(0), graphData.getValue());
							mAnnotationSeries.add(dates.get(0), glucoseDataHelper.getGlucoseDayDurationColor(glucoseDayDurations, graphData.getValue()));
						}
						tempDate = dates.get(0);
					} else if (currentGraphMode == GRAPHDAYDURATION) {
						dateFormat = "yyyy-MM-dd HH:mm:ss";
						df = new SimpleDateFormat(dateFormat, Locale.getDefault());
						date = df.parse(graphData.getDate() + " " + glucoseDataHelper.getDayDurationTime(graphData.getDayDuration()));
						if (graphData.getDayDuration() != 0) {
							mCurrentSeries.add(date, graphData.getValue());
							mAnnotationSeries.add(date, glucoseDataHelper.getGlucoseDayDurationColor(glucoseDayDurations, graphData.getValue()));
						}
						sdf_m = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						tempDate = sdf_m.parse(graphData.getDate());
					} else {
						dateFormat = "yyyy-MM-dd";
						df = new SimpleDateFormat(dateFormat, Locale.getDefault());
						date = df.parse(graphData.getDate());

						if (graphData.getDayDuration() == 0) {
							mCurrentSeries.add(date, graphData.getValue());
							mAnnotationSeries.add(date, glucoseDataHelper.getGlucoseDayDurationColor(glucoseDayDurations, graphData.getValue()));
						}
						tempDate = date;
					}
				}

				// Only the first record handled sets startDate; every later one overwrites
				// endDate.
				if (count == 1) {
					startDate = tempDate;
				} else {
					endDate = tempDate;
				}
			} catch (Exception ex) {
				Log.e(TAG, "setXAxisLabels()", ex);
				log.error("setXAxisLabels() - ", ex);
			}
			count++;
		}

		// With a single record that date is both ends of the span.
		if (graphDatas.size() - 1 == 0) {
			endDate = startDate;
		}

		long timeInterval = 86400000L; // DAY

		// The label interval follows the granularity: 31 days for month, 7 days for week, 372 days
		// (12 × 31) for year and one day otherwise.
		if (currentGraphMode == GRAPHMONTH) {
			timeInterval = 2678400000L;
		} else if (currentGraphMode == GRAPHWEEK) {
			timeInterval = 604800000L;
		} else if (currentGraphMode == GRAPHYEAR) {
			timeInterval = 32140800000L;
		}

		// Every fill in this class passes currentGraph as type, so branching on currentGraph here
		// picks the same range.
		if (currentGraph.equals(DAY)) {
			dateFormat = "yyyy-MM-dd";
			SimpleDateFormat dtFormat_m = new SimpleDateFormat(dateFormat, Locale.getDefault());
			// The reset branch runs once per button, Today or full-reset event, then clears the
			// flag so later fills go through setZoomData.
			if (isGraphReset) {
				isGraphReset = false;
				Date visibleEndDate = null;
				try {
					// Formatting today as yyyy-MM-dd and parsing it back gives today at midnight.
					visibleEndDate = dtFormat_m.parse(dtFormat_m.format(new Date()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// A window from 12 hours before to 12 hours after today's midnight shows exactly
				// today's point.
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleEndDate.getTime() - 43200000L);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000L);
				}

				// Labels run from the first record's date to today.
				List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 86400000L, timeInterval);
				// Labels use Constants.DATE_FORMAT with a two-digit year.
				df = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				for (long value : labels) {
					mRenderer.addXTextLabel(value, df.format(new Date(value)));
				}
			} else {
				setZoomData(startDate, endDate, timeInterval);
			}
		} else if (currentGraph.equals(WEEK)) {
			dateFormat = "yyyy-MM-dd";
			SimpleDateFormat dtFormat_m = new SimpleDateFormat(dateFormat, Locale.getDefault());
			if (isGraphReset) {
				isGraphReset = false;
				Date visibleStartDate = null, visibleEndDate = null;
				try {
					Calendar cal = Calendar.getInstance();
					Date today = new Date();
					cal.setTime(today);
					// Today is moved to midnight before the week bounds are taken, and the round
					// trip through yyyy-MM-dd drops any time left.
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.clear(Calendar.MINUTE);
					cal.clear(Calendar.SECOND);
					cal.clear(Calendar.MILLISECOND);

					visibleStartDate = dtFormat_m.parse(dtFormat_m.format((GraphUtilities.getFirstDayOfTheWeek(cal)).getTime()));
					cal.setTime(today);
					visibleEndDate = dtFormat_m.parse(dtFormat_m.format(GraphUtilities.getLastDayOfTheWeek(cal).getTime()));
					// startDate moves back to the first day of its week, so labels line up with
					// week starts.
					cal.setTime(startDate);
					startDate = dtFormat_m.parse(dtFormat_m.format(GraphUtilities.getFirstDayOfTheWeek(cal).getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// The default window runs from the first to the last day of the current week, each
				// padded by 12 hours.
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 43200000L);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000L);
				}

				List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 604800000L, timeInterval);
				df = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				for (long value : labels) {
					mRenderer.addXTextLabel(value, df.format(new Date(value)));
				}
			} else {
				setZoomData(startDate, endDate, timeInterval);
			}
		} else if (currentGraph.equals(MONTH)) {
			dateFormat = "yyyy-MM-dd";
			SimpleDateFormat dtFormat_m = new SimpleDateFormat(dateFormat, Locale.getDefault());
			if (isGraphReset) {
				isGraphReset = false;
				Date visibleStartDate = null, visibleEndDate = null;
				try {
					Calendar cal = Calendar.getInstance();
					Date today = new Date();
					cal.setTime(today);
					// The month's real length, such as 28, 30 or 31, is read before the day field
					// changes.
					int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

					cal.set(Calendar.DAY_OF_MONTH, 1);
					visibleStartDate = dtFormat_m.parse(dtFormat_m.format(cal.getTime()));
					cal.setTime(today);
					cal.set(Calendar.DAY_OF_MONTH, lastDay);
					visibleEndDate = dtFormat_m.parse(dtFormat_m.format(cal.getTime()));
					// startDate moves to the first of its month so labels start on a month
					// boundary.
					cal.setTime(startDate);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					startDate = dtFormat_m.parse(dtFormat_m.format(cal.getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 43200000L);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000L);
				}

				List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 2678400000L, timeInterval);
				df = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

				// Only every other label gets text; the rest keep their position with an empty
				// caption.
				int counter = 0;
				for (long value : labels) {
					if (counter % 2 == 0) {
						mRenderer.addXTextLabel(value, df.format(new Date(value)));
					} else {
						mRenderer.addXTextLabel(value, "");
					}
					counter++;
				}
			} else {
				setZoomData(startDate, endDate, timeInterval);
			}
		} else if (currentGraph.equals(YEAR)) {
			if (isGraphReset) {
				isGraphReset = false;
				// The default Year window starts at January 1 of the current year.
				Calendar cal = Calendar.getInstance();
				Date today = new Date();
				cal.setTime(today);
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				Date visibleStartMonth = cal.getTime();

				// The window's end is today's date with MONTH 10 and DAY_OF_MONTH 31 set.
				cal.setTime(today);
				cal.set(Calendar.MONTH, 10);
				cal.set(Calendar.DAY_OF_MONTH, 31);
				Date visibleEndMonth = cal.getTime();

				// startDate moves to January 1 of its year so labels begin on a year boundary.
				cal.setTime(startDate);
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				startDate = cal.getTime();

				// Both window edges are padded by 15.5 days, half a 31-day month.
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleStartMonth.getTime() - 1.3392E9);
					mRenderer.setXAxisMax(visibleEndMonth.getTime() + 1.3392E9);
				}

				dateFormat = "MMM-yy";
				// Month-step labels formatted as short month name and two-digit year.
				List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndMonth, 2678400000L, 2678400000L);
				df = new SimpleDateFormat(dateFormat, Locale.getDefault());
				for (long value : labels) {
					mRenderer.addXTextLabel(value, df.format(new Date(value)));
				}
			} else {
				setZoomData(startDate, endDate, timeInterval);
			}
		}

		// A count of zero stops automatic numeric X labels, leaving the text labels added above.
		mRenderer.setXLabels(0);
	}

	/**
	 * Sets the Y range one label step beyond the data and writes rounded Y text labels.
	 */
	public void setYAxisLabels(ArrayList<GraphData> graphDatas, String type) {
		if (graphDatas.size() > 0) {
			List<Double> values = new ArrayList<Double>();
			for (GraphData h : graphDatas) {
				values.add(Double.valueOf(h.getValue()));
			}
			// minmax returns the smallest and largest value as a two-element array.
			double[] minmax = MathHelper.minmax(values);
			// Label bounds and step come back as yMin, yMax and yDiff, in that order.
			double[] result = GraphUtilities.getYAxisMaxAndMinValues((int) minmax[0], (int) minmax[1]);
			double yMin = result[0];
			double yMax = result[1];
			double yDiff = result[2];
			// The extremes are truncated to int before padding: values from 72.4 to 165.8 with a
			// step of 20 give an axis from 52 to 185.
			mRenderer.setYAxisMin((int) minmax[0] - yDiff);
			mRenderer.setYAxisMax((int) minmax[1] + yDiff);

			// Number of steps between the label bounds: yMin 60, yMax 180 and yDiff 20 give 6.
			int diff = (int) ((yMax - yMin) / yDiff);

			List<Double> labels = MathHelper.getLabels(yMin, yMax, diff);
			mRenderer.clearYTextLabels();
			for (Double d : labels) {
				// Each label is rounded to a whole number and followed by two spaces.
				mRenderer.addYTextLabel(d, Math.round(d) + "  ");
			}
		}

		// Runs even for an empty list, so automatic Y labels stay off.
		mRenderer.setYLabels(0);
	}

	/**
	 * Highlights the given view in orange and turns the other range buttons white; previous, next
	 * and today are left as they are.
	 */
	private void changeTextColor(View v) {
		ArrayList<View> allButtons = new ArrayList<View>();
		allButtons.add(button_day);
		allButtons.add(button_week);
		allButtons.add(button_month);
		allButtons.add(button_year);

		// Buttons are matched by identity, so passing any other view turns all four white.
		for (View button : allButtons) {
			if (button == v) {
				((Button) button).setTextColor(getResources().getColor(R.color.ilink_orange));
			} else {
				((Button) button).setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * This method is called when orientation of the device changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The locale is set again before finish runs.
		Utilities.setLocale(Constants.LANGUAGE, this);

		// Any configuration change ends the activity, subject to the orientation check in finish().
		Constants.IS_NEW_TASK = true;
		finish();
	}

	@Override
	public void finish() {
		// IS_NEW_TASK is set first, so it holds whether or not the activity actually closes.
		Constants.IS_NEW_TASK = true;

		// In landscape this does nothing, so the landscape chart stays open.
		// IS_NEW_TASK is set in every case.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.finish();
		}
	}

	/**
	 * Chart scale from the display width in pixels against a 320-pixel base.
	 */
	private float getMultiplicationFactor() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.widthPixels;

		// A 1280-pixel-wide display gives 4.0 and a 720-pixel one 2.25.
		float factor = density / 320.0f;

		return factor;
	}

	/**
	 * Builds labels and the visible window for a zoom granularity from the record span found in
	 * setXAxisLabels. In each branch, if the current left edge lies past the new end, the window
	 * jumps to a default width ending there; otherwise the left edge is kept, with padding, the
	 * width is set for the level, and both edges are held inside the labels.
	 */
	private void setZoomData(Date startDate, Date endDate, long timeInterval) {
		// Day-duration labels are daily, from startDate to the day after the last record.
		if (currentGraphMode == GRAPHDAYDURATION) {
			// The fallback window runs from 24 hours before that end to 12 hours after it, 36
			// hours in all.
			Date visibleEndDate = new Date(endDate.getTime() + 86400000L);
			Date visibleStartDate = new Date(visibleEndDate.getTime() - 43200000L);

			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 86400000L, timeInterval);

			if (!isNotificationReceived) {
				// The window starts past the data, so it moves back onto the last day.
				if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 43200000);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000);

					if (mRenderer.getXAxisMin() < labels.get(0)) {
						mRenderer.setXAxisMin(labels.get(0) - 43200000);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000);
					}
				} else {
					// The left edge moves 12 hours earlier, held no earlier than 12 hours before
					// the first label; max is then 24 hours later, held no later than 12 hours
					// past the last label. A min of X becomes X − 12 h with max X + 12 h.
					mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 43200000);

					if (mRenderer.getXAxisMin() < labels.get(0)) {
						mRenderer.setXAxisMin(labels.get(0) - 43200000);
					}

					mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 43200000 + 43200000);

					if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
						mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 43200000);
					}
				}
			}

			SimpleDateFormat formatDate = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
			for (long value : labels) {
				mRenderer.addXTextLabel(value, formatDate.format(new Date(value)));
			}
		} else if (currentGraphMode == GRAPHDAY) {
			// Coming from weeks the default span is 30 days (2592000000 ms); coming from
			// day-duration it is 2 days (172800000 ms).
			Date visibleStartDate = null, visibleEndDate = new Date(endDate.getTime() + 86400000L);

			if (fromWhichGraph == GRAPHWEEK) { // Week Graph
				visibleStartDate = new Date(visibleEndDate.getTime() - 2592000000L);
			} else if (fromWhichGraph == GRAPHDAYDURATION) { // Day Duration Graph
				visibleStartDate = new Date(visibleEndDate.getTime() - 172800000L);
			}

			// Daily labels from the first record's date to the day after the last.
			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 86400000L, timeInterval);

			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHWEEK) { // Week Graph
					// A window past the data jumps to the 30 days before the end; after the left
					// clamp, an edge past the last label moves min there.
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 43200000);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 43200000);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000);
						} else if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMin(labels.get(labels.size() - 1) - 43200000);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 43200000);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 43200000);
						}

						// Thirty days of width plus 12 hours of padding from the adjusted left
						// edge.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 2592000000L + 43200000);

						if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 43200000);
						}
					}
				} else if (fromWhichGraph == GRAPHDAYDURATION) { // Day Duration Graph
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 43200000);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 43200000);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 43200000);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 43200000);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 43200000);
						}

						// Two days of width plus 12 hours of padding when coming back up from
						// day-duration.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 172800000L + 43200000);

						if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 43200000);
						}
					}
				}
			}

			SimpleDateFormat formatDate = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
			for (long value : labels) {
				mRenderer.addXTextLabel(value, formatDate.format(new Date(value)));
			}
		} else if (currentGraphMode == GRAPHWEEK) {
			String dateFormat = "yyyy-MM-dd";
			SimpleDateFormat dtFormat_m = new SimpleDateFormat(dateFormat, Locale.getDefault());

			Date visibleStartDate = null, visibleEndDate = null;
			// A parse failure is logged and leaves the window dates null or unchanged.
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(endDate);
				// The end is the last day of the week that holds the last record, plus one more
				// week.
				visibleEndDate = dtFormat_m.parse(dtFormat_m.format(GraphUtilities.getLastDayOfWeek(cal).getTime()));
				visibleEndDate = new Date(visibleEndDate.getTime() + 604800000L);

				if (fromWhichGraph == GRAPHDAY) { // Day Graph
					// Coming from days the default span is 42 days (3628800000 ms, six weeks);
					// coming from months it is 12 weeks.
					visibleStartDate = new Date(visibleEndDate.getTime() - 3628800000L);
				} else if (fromWhichGraph == GRAPHMONTH) { // Month Graph
					visibleStartDate = new Date(visibleEndDate.getTime() - 604800000L * 12);
				}

				cal.setTime(visibleStartDate);
				// The start is snapped to the first day of its week.
				visibleStartDate = dtFormat_m.parse(dtFormat_m.format(GraphUtilities.getFirstDayOfWeek(cal).getTime()));
				cal.setTime(startDate);
				// startDate moves to the first day of its week and then one week earlier, so a
				// label sits before the first data week.
				startDate = dtFormat_m.parse(dtFormat_m.format(new Date(GraphUtilities.getFirstDayOfWeek(cal).getTimeInMillis() - 604800000L)));
			} catch (ParseException e) {
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}

			// Week-level labels span from the adjusted startDate to the padded end.
			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 86400000L * 31, timeInterval);
			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHDAY) { // Day Graph
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						// Padding here is half a week, 302400000 ms.
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 604800000L / 2);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 604800000L / 2);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 604800000L / 2);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 604800000L / 2);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 604800000L / 2);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 604800000L / 2);
						}

						// Width is six weeks plus half a week of padding.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 3628800000L + 604800000L / 2);

						if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 604800000L / 2);
						}
					}
				} else if (fromWhichGraph == GRAPHMONTH) { // Month Graph
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 604800000L / 2);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 604800000L / 2);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 604800000L / 2);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 604800000L / 2);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 604800000L / 2);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 604800000L / 2);
						}

						// Width is twelve weeks plus half a week of padding.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 604800000L * 12 + 604800000L / 2);

						if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 604800000L / 2);
						}
					}
				}
			}

			SimpleDateFormat formatDate = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
			for (long value : labels) {
				mRenderer.addXTextLabel(value, formatDate.format(new Date(value)));
			}
		} else if (currentGraphMode == GRAPHMONTH) {
			// Month level: labels are monthly and formatted as short month name and two-digit
			// year.
			Date visibleStartDate = null;
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.SUNDAY);

			// startDate moves to January 1 of its year, so monthly labels start at a year
			// boundary.
			cal.setTime(startDate);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			startDate = cal.getTime();

			// The reference end date is the last record's date with MONTH 10 and DAY_OF_MONTH 31
			// set.
			cal.setTime(endDate);
			cal.set(Calendar.MONTH, 10);
			cal.set(Calendar.DAY_OF_MONTH, 31);
			Date maxDate = cal.getTime();

			// One more 31-day step past the reference end leaves room for a final label.
			Date visibleEndDate = new Date(maxDate.getTime() + 86400000L * 31);

			// Coming from years the default span is 744 days (24 × 31); coming from weeks it is
			// 155 days (5 × 31).
			if (fromWhichGraph == GRAPHYEAR) { // Year Graph
				visibleStartDate = new Date(maxDate.getTime() - 86400000L * 31 * 24);
			} else if (fromWhichGraph == GRAPHWEEK) { // Week Graph
				visibleStartDate = new Date(maxDate.getTime() - 86400000L * 31 * 5);
			}

			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 2678400000L, 2678400000L);

			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHYEAR) { // Year Graph
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.3392E9);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E9);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 1.3392E9);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E9);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.3392E9);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 1.3392E9);
						}

						// Width is 744 days, the same 24 × 31 days, plus 15.5 days of padding.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 86400000L * 62 * 12 + 1.3392E9);

						if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.3392E9);
						}
					}
				} else if (fromWhichGraph == GRAPHWEEK) { // Week Graph
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.3392E9);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E9);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 1.3392E9);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E9);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.3392E9);

						if (mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 1.3392E9);
						}

						// Width is 155 days plus 15.5 days of padding.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 86400000L * 31 * 5 + 1.3392E9);

						if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.3392E9);
						}
					}
				}
			}

			String dateFormat = "MMM-yy";
			SimpleDateFormat formatDate = new SimpleDateFormat(dateFormat, Locale.getDefault());
			for (long value : labels) {
				mRenderer.addXTextLabel(value, formatDate.format(new Date(value)));
			}
		} else if (currentGraphMode == GRAPHYEAR) {
			// Year level: start and end both move to January 1 of their years.
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.SUNDAY);

			cal.setTime(startDate);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			startDate = cal.getTime();

			cal.setTime(endDate);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			Date maxDate = cal.getTime();

			Date visibleEndDate = new Date(maxDate.getTime());

			// The default span is three 372-day label steps, 1116 days.
			Date visibleStartDate = new Date(maxDate.getTime() - (86400000L * 31 * 12 * 3));

			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 86400000L * 31 * 12, currentGraphMode);
			if (!isNotificationReceived) {
				// A window past the data jumps to those 1116 days, padded by 186 days (1.60704E10
				// ms) on each side.
				if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.60704E10);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.60704E10);

					if (mRenderer.getXAxisMin() < labels.get(0)) {
						mRenderer.setXAxisMin(labels.get(0) - 1.60704E10);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.60704E10);
					}
				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.60704E10);

					if (mRenderer.getXAxisMin() < labels.get(0)) {
						mRenderer.setXAxisMin(labels.get(0) - 1.60704E10);
					}

					// Width is 1116 days plus 186 days of padding.
					mRenderer.setXAxisMax(mRenderer.getXAxisMin() + (86400000L * 31 * 12 * 3) + 1.60704E10);

					if (mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
						mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.60704E10);
					}
				}
			}

			// Year labels show the four-digit year only.
			String dateFormat = "yyyy";
			SimpleDateFormat formatDate = new SimpleDateFormat(dateFormat, Locale.getDefault());
			for (long value : labels) {
				mRenderer.addXTextLabel(value, formatDate.format(new Date(value)));
			}
		}
	}

	/**
	 * Writes the date range text for the current window; it does nothing until data has loaded.
	 */
	private void setRanges() {
		if (dateLabels == null) {
			return;
		}

		String dateRangeString = GraphUtilities.getDateRangeLabels(dateLabels, mRenderer, currentGraph, currentGraphMode);

		// A blank result keeps the previous range text on screen.
		if (dateRangeString.trim().length() > 0) {
			label_date_range.setText(dateRangeString);
		}
	}

	/**
	 * Rebuilds the X labels from dateLabels in the current granularity's format, thinning them
	 * when the window is crowded.
	 */
	private void checkVisibleCount() {
		int count = GraphUtilities.getVisiblePointsCount(dateLabels, mRenderer.getXAxisMin(), mRenderer.getXAxisMax());

		String dateFormat;
		SimpleDateFormat formatDate;
		// Month labels show short month and two-digit year, year labels the year, and every other
		// granularity Constants.DATE_FORMAT with a two-digit year.
		if (currentGraphMode == GRAPHMONTH) {
			dateFormat = "MMM-yy";
			formatDate = new SimpleDateFormat(dateFormat, Locale.getDefault());
		} else if (currentGraphMode == GRAPHYEAR) {
			dateFormat = "yyyy";
			formatDate = new SimpleDateFormat(dateFormat, Locale.getDefault());
		} else {
			dateFormat = Constants.DATE_FORMAT;
			formatDate = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
		}

		mRenderer.clearXTextLabels();

		// With more than 25 points in view, only labels at even indices of the whole of dateLabels
		// keep text; with 30 in view about half are captioned.
		if (count > 25) {
			int counter = 0;
			for (double value : Arrays.asList(dateLabels)) {
				if (counter % 2 == 0) {
					mRenderer.addXTextLabel((long) value, formatDate.format(new Date((long) value)));
				} else {
					mRenderer.addXTextLabel((long) value, "");
				}

				counter++;
			}
		} else {
			// With 25 or fewer points in view, every label gets its date.
			for (double value : Arrays.asList(dateLabels)) {
				mRenderer.addXTextLabel((long) value, formatDate.format(new Date((long) value)));
			}
		}
	}
}
