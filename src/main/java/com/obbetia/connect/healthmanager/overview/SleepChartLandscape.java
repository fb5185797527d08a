/*
 * Shows the user's sleep history in landscape as stacked sleep bars (awake, light and deep) with a
 * green goal line, drawn by an achartengine combined chart. The period buttons set currentGraph
 * and currentGraphMode. fillData then reloads rows from SleepDataHelper and rebuilds the series,
 * labels and axes through setXAxisLabels and setYAxisLabels, and the sorted dateLabels feed the
 * pan and zoom limits. Pinch zoom switches the data granularity between day, week, month and year
 * by counting visible labels, and setZoomData places the new window. Previous and next shift the
 * window by whole steps. Bus events from BleApi refresh the texts or reload the data.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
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
import org.achartengine.chart.CombinedXYChart;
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
 * Activity state lives in fields shared by the click handlers, the zoom listener and the bus
 * handlers. Each of them mutates currentGraphMode, isGraphReset and the renderer before calling
 * fillData, so the order of those assignments decides which branch setXAxisLabels takes.
 */
public class SleepChartLandscape extends BaseActivity {
	private final static String TAG = SleepChartLandscape.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(SleepChartLandscape.class);

	/**
	 * The four period keys are only compared with equals against currentGraph and periodType, so
	 * only their distinctness matters; MONTH's different casing has no effect.
	 */
	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";

	/**
	 * The GRAPH* numbers are passed as-is to SleepDataHelper and GraphUtilities, so changing them
	 * changes what those helpers receive; GRAPHNONE marks the unzoomed view of a period.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;

	/**
	 * Data granularity: GRAPHNONE after the day, week and month buttons and Today (outside year),
	 * GRAPHMONTH after the year button, and day/week/month/year after zoom transitions.
	 */
	private int currentGraphMode = GRAPHNONE;
	/**
	 * The granularity that was active before the last zoom transition; setZoomData reads it to
	 * size the new window, for example six weeks when coming from day mode and twelve when coming
	 * from month mode.
	 */
	private int fromWhichGraph = GRAPHDAY;

	private Button button_day, button_week, button_month, button_year, button_previous,
			button_next, button_today;

	// Label to display current week/day/month/year
	private TextView label_date_range;

	// Layout where chart will be added
	private LinearLayout graphLayout;

	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	private GraphicalView mChart;

	// Period currently shown by the chart (day/week/month/year)
	private String currentGraph = WEEK;

	/**
	 * Screen width in pixels divided by 320, set in onCreate before loadChart; it scales text
	 * sizes, margins and bar spacing, while bar width and goal line width use
	 * Constants.multiplicationFactor instead.
	 */
	private float multiplicationFactor = 0;

	/**
	 * When true, the next setXAxisLabels rebuilds the period window around today and sets this
	 * back to false; when false it hands over to setZoomData. It stays true if a load returns no
	 * rows, because setXAxisLabels is then never called.
	 */
	private boolean isGraphReset = true;
	/**
	 * True only while onUpdateGraph reloads data, so the axis-range assignments guarded by it are
	 * skipped and the user's current window survives the refresh.
	 */
	private boolean isNotificationReceived = false;

	// sleep series
	private TimeSeries mDeepSleepSeries, mLightSleepSeries, mAwakeSeries, mGoalSleepSeries;
	/**
	 * Kept as a field so the goal renderer can be added as the fourth renderer, matching the goal
	 * series' position in the dataset.
	 */
	private XYSeriesRenderer mGoalSleepSeriesRenderer;

	private SleepDataHelper mSleepDataHelper = null;
	/**
	 * Replaced on each fillData by the helper's result; the size checks on it gate every piece of
	 * code that indexes dateLabels.
	 */
	private ArrayList<SleepAverage> mSleepAveragesList = null;

	/**
	 * Sorted copy of the renderer's X text label locations (epoch milliseconds), refreshed only by
	 * a load that returns rows. It is null until the first such load, and the null checks in the
	 * navigation handlers and setRanges rely on that.
	 */
	private Double[] dateLabels;
	/**
	 * Goal in the same units as the sleep values; setYAxisLabels formats those values with
	 * convertMinutesIntoTime, so it is treated as minutes.
	 */
	private int goal;
	/**
	 * Date string from the helper in yyyy-MM-dd form, parsed by fillData into the anchor date for
	 * the measurement query.
	 */
	private String referenceDate = "";

	/**
	 * Builds the window, wires all buttons and chart listeners, loads the initial week view and
	 * attaches the chart; the steps that read goal, the renderer or the data helper are ordered
	 * after their setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sleep_chart_landscape);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// If the screen orientation is set to portrait when screen in landscape,
		// Sleep Landscape Graph activity is closed
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// finish() does not return early, so in portrait the rest of onCreate still builds the
		// chart; the overridden finish then closes the activity.
		Configuration config = getBaseContext().getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait mode
			Constants.IS_NEW_TASK = true;
			finish();
		}

		// Needed before loadChart, because setRenderingStyle reads the field for sizes and
		// margins.
		multiplicationFactor = getMultiplicationFactor();

		// Initialize views
		graphLayout = (LinearLayout) findViewById(R.id.chartLayout);
		// Target for setRanges, which writes the visible date span here after every load, pan,
		// zoom and navigation step.
		label_date_range = (TextView) findViewById(R.id.label_date_range);

		// Initialize DataHelper Object to read the sleep values from the db
		mSleepDataHelper = new SleepDataHelper(getApplicationContext());
		// Starts empty so the size checks in the handlers work before the first load has finished.
		mSleepAveragesList = new ArrayList<SleepAverage>();

		// Applied before any resource texts are read, so the buttons and the date labels use the
		// app's language setting.
		Utilities.setLocale(Constants.LANGUAGE, SleepChartLandscape.this);

		// Initialize all the butons
		button_day = (Button) findViewById(R.id.button_day);
		button_week = (Button) findViewById(R.id.button_week);
		button_month = (Button) findViewById(R.id.button_month);
		button_year = (Button) findViewById(R.id.button_year);
		button_previous = (Button) findViewById(R.id.button_previous);
		button_next = (Button) findViewById(R.id.button_next);
		button_today = (Button) findViewById(R.id.button_today);

		// Day button: same sequence as the other period buttons, with half-day margins on the pan
		// limits.
		button_day.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				// Highlights this button among the four period buttons and resets the other three
				// to white.
				changeTextColor(button);
				// The data load, the repaint and the range label all run on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Setting the reset flag and GRAPHNONE before fillData makes
						// setXAxisLabels take its reset branch and centre the window on today.
						isGraphReset = true;
						currentGraph = DAY;
						currentGraphMode = GRAPHNONE;
						fillData(DAY);
						// Pan limits reach half a day past the first and last label; for example,
						// with labels at midnight of days D and D+9, panning spans from noon of
						// D-1 to noon of D+9.
						if (mSleepAveragesList.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - DateUtils.DAY_IN_MILLIS / 2,
									dateLabels[dateLabels.length - 1].longValue()
											+ DateUtils.DAY_IN_MILLIS / 2,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						}

						// The outer Runnable is already on the UI thread, so runOnUiThread runs
						// this one immediately and the repaint sees the new pan limits.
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

		// Week button: unzoomed weekly view built by the WEEK reset branch of setXAxisLabels.
		button_week.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				changeTextColor(button);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = WEEK;
						currentGraphMode = GRAPHNONE;
						fillData(WEEK);
						if (mSleepAveragesList.size() > 0) {
							// The upper pan bound is the X max that the reset branch just set (end
							// of the current week plus half a day), so panning cannot go past the
							// current week.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - DateUtils.DAY_IN_MILLIS,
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

		// Month button is clicked
		button_month.setOnClickListener(new View.OnClickListener() {
			// Month button: unzoomed view of the current calendar month.
			public void onClick(View button) {
				changeTextColor(button);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = MONTH;
						currentGraphMode = GRAPHNONE;
						fillData(MONTH);
						if (mSleepAveragesList.size() > 0) {
							// Lower bound one day before the first label; upper bound one day
							// after the month window's end.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - DateUtils.DAY_IN_MILLIS,
									Double.valueOf(mRenderer.getXAxisMax()).longValue()
											+ DateUtils.DAY_IN_MILLIS, mRenderer.getYAxisMin(),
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

		// Year button is clicked
		button_year.setOnClickListener(new View.OnClickListener() {
			// Year button: unlike the other buttons it starts in GRAPHMONTH, so the data is loaded
			// per month.
			public void onClick(View button) {
				changeTextColor(button);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = YEAR;
						currentGraphMode = GRAPHMONTH;
						fillData(YEAR);
						if (mSleepAveragesList.size() > 0) {
							// The margin of 46.5 days equals one and a half of the 31-day month
							// step used for year labels.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - DateUtils.DAY_IN_MILLIS * 46.5,
									dateLabels[dateLabels.length - 1].longValue()
											+ DateUtils.DAY_IN_MILLIS * 46.5, mRenderer.getYAxisMin(),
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

		// Next button is clicked
		button_next.setOnClickListener(new View.OnClickListener() {
			// Next: moves the window forward by as many steps as there are labels visible now,
			// then repaints and refreshes the range text.
			public void onClick(View button) {

				// dateLabels is null until a load has produced labels, and the size check guards
				// the indexing of its first and last entries.
				if (dateLabels != null) {
					if (mSleepAveragesList.size() > 0) {
						// Zoom limits are reset per mode to half a label step beyond the first and
						// last label: 186 days is half of the 372-day year step, 15.5 days is half
						// of the 31-day month step, half a week, or half a day. They also serve as
						// the clamp below.
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 186),
									dateLabels[dateLabels.length - 1]
											+ (DateUtils.DAY_IN_MILLIS * 186),
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 15.5),
									dateLabels[dateLabels.length - 1]
											+ (DateUtils.DAY_IN_MILLIS * 15.5),
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (DateUtils.WEEK_IN_MILLIS / 2),
									dateLabels[dateLabels.length - 1]
											+ (DateUtils.WEEK_IN_MILLIS / 2), mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - DateUtils.DAY_IN_MILLIS / 2,
									dateLabels[dateLabels.length - 1]
											+ DateUtils.DAY_IN_MILLIS / 2, mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - DateUtils.DAY_IN_MILLIS / 2,
									dateLabels[dateLabels.length - 1]
											+ DateUtils.DAY_IN_MILLIS / 2, mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}

						// The unmodified range is read first because the visible-point count below
						// needs it before currentXMin is replaced.
						double currentXMin = mRenderer.getXAxisMin();
						double currentXMax = mRenderer.getXAxisMax();

						Date date = new Date((long) currentXMin);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);

						// The Calendar resolves HOUR 0 with PM to 12:00, so the minimum snaps to
						// noon of its day, which is half a day before the next midnight label.
						calendar.set(Calendar.HOUR, 0);
						calendar.set(Calendar.AM_PM, Calendar.PM);
						calendar.clear(Calendar.MINUTE);
						calendar.clear(Calendar.SECOND);
						calendar.clear(Calendar.MILLISECOND);
						date = calendar.getTime();

						// Counted on the old range; this count sets both the jump distance and the
						// new window width.
						int visiblePoints = GraphUtilities.getVisiblePointsCount(dateLabels,
								currentXMin, currentXMax);
						currentXMin = date.getTime();

						// Update the min and max values of the graph
						if (currentGraphMode == GRAPHYEAR) {
							// Example in week mode with 6 visible labels: the minimum moves
							// forward 6 weeks and the maximum is set 6 weeks after it, so the
							// window width becomes visiblePoints steps whatever it was before.
							currentXMin += visiblePoints * (DateUtils.DAY_IN_MILLIS * 372);
							currentXMax = currentXMin + visiblePoints * (DateUtils.DAY_IN_MILLIS * 372);
						} else if (currentGraphMode == GRAPHMONTH) {
							currentXMin += visiblePoints * (DateUtils.DAY_IN_MILLIS * 31);
							currentXMax = currentXMin + visiblePoints * (DateUtils.DAY_IN_MILLIS * 31);
						} else if (currentGraphMode == GRAPHWEEK) {
							currentXMin += visiblePoints * DateUtils.WEEK_IN_MILLIS;
							currentXMax = currentXMin + visiblePoints * DateUtils.WEEK_IN_MILLIS;
						} else if (currentGraphMode == GRAPHDAY) {
							currentXMin += visiblePoints * DateUtils.DAY_IN_MILLIS;
							currentXMax = currentXMin + visiblePoints * DateUtils.DAY_IN_MILLIS;
						} else {
							currentXMin += visiblePoints * DateUtils.DAY_IN_MILLIS;
							currentXMax = currentXMin + visiblePoints * DateUtils.DAY_IN_MILLIS;
						}

						// If the new maximum passes the right zoom limit, the whole window slides
						// back by the overshoot and keeps its width; for example, 3 days over
						// gives max = limit and min 3 days earlier.
						double[] zoomLimit = mRenderer.getZoomLimits();
						if (currentXMax > zoomLimit[1]) {
							double temp = currentXMax - zoomLimit[1];
							currentXMax = zoomLimit[1];
							currentXMin -= temp;
						}
						mRenderer.setXAxisMax(currentXMax);
						mRenderer.setXAxisMin(currentXMin);
					}
					// Runs even with an empty list, so the chart and range text still refresh from
					// the last known labels.
					mChart.repaint();
					setRanges();
				}
			}
		});

		// Previous: mirror of Next, shifting the window back and clamping against the left zoom
		// limit.
		button_previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {

				if (dateLabels != null) {
					if (mSleepAveragesList.size() > 0) {

						// Same per-mode zoom limits as in Next: half a step beyond the outermost
						// labels.
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 186),
									dateLabels[dateLabels.length - 1]
											+ (DateUtils.DAY_IN_MILLIS * 186),
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 15.5),
									dateLabels[dateLabels.length - 1]
											+ (DateUtils.DAY_IN_MILLIS * 15.5),
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (DateUtils.WEEK_IN_MILLIS / 2),
									dateLabels[dateLabels.length - 1]
											+ (DateUtils.WEEK_IN_MILLIS / 2), mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - DateUtils.DAY_IN_MILLIS / 2,
									dateLabels[dateLabels.length - 1]
											+ DateUtils.DAY_IN_MILLIS / 2, mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - DateUtils.DAY_IN_MILLIS / 2,
									dateLabels[dateLabels.length - 1]
											+ DateUtils.DAY_IN_MILLIS / 2, mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}

						double currentXMin = mRenderer.getXAxisMin();
						double currentXMax = mRenderer.getXAxisMax();

						// Snaps the minimum to noon of its day, as in Next.
						Date date = new Date((long) currentXMin);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);

						calendar.set(Calendar.HOUR, 0);
						calendar.set(Calendar.AM_PM, Calendar.PM);
						calendar.clear(Calendar.MINUTE);
						calendar.clear(Calendar.SECOND);
						calendar.clear(Calendar.MILLISECOND);
						date = calendar.getTime();

						// Counted before currentXMin is replaced by the snapped value.
						int visiblePoints = GraphUtilities.getVisiblePointsCount(dateLabels,
								currentXMin, currentXMax);
						currentXMin = date.getTime();

						// The minimum moves back visiblePoints steps and the maximum is placed the
						// same distance after it.
						if (currentGraphMode == GRAPHYEAR) {
							currentXMin -= visiblePoints * (DateUtils.DAY_IN_MILLIS * 372);
							currentXMax = currentXMin + visiblePoints * (DateUtils.DAY_IN_MILLIS * 372);
						} else if (currentGraphMode == GRAPHMONTH) {
							currentXMin -= visiblePoints * (DateUtils.DAY_IN_MILLIS * 31);
							currentXMax = currentXMin + visiblePoints * (DateUtils.DAY_IN_MILLIS * 31);
						} else if (currentGraphMode == GRAPHWEEK) {
							currentXMin -= visiblePoints * DateUtils.WEEK_IN_MILLIS;
							currentXMax = currentXMin + visiblePoints * DateUtils.WEEK_IN_MILLIS;
						} else if (currentGraphMode == GRAPHDAY) {
							currentXMin -= visiblePoints * DateUtils.DAY_IN_MILLIS;
							currentXMax = currentXMin + visiblePoints * DateUtils.DAY_IN_MILLIS;
						} else {
							currentXMin -= visiblePoints * DateUtils.DAY_IN_MILLIS;
							currentXMax = currentXMin + visiblePoints * DateUtils.DAY_IN_MILLIS;
						}

						// If the window starts before the left limit, it is pushed right by the
						// shortfall, so the width is kept; for example, 2 days short gives min =
						// limit and max 2 days later.
						double[] zoomLimit = mRenderer.getZoomLimits();
						if (currentXMin < zoomLimit[0]) {
							double temp = zoomLimit[0] - currentXMin;
							currentXMin = zoomLimit[0];
							currentXMax += temp;
						}

						mRenderer.setXAxisMax(currentXMax);
						mRenderer.setXAxisMin(currentXMin);
					}
					mChart.repaint();
					setRanges();
				}
			}
		});

		// Today: resets to the current period at the selected granularity and runs on the UI
		// thread, like the period buttons.
		button_today.setOnClickListener(new View.OnClickListener() {
			// Does not touch the pan limits, so the limits from the last period button stay in
			// force.
			public void onClick(View button) {
				isGraphReset = true;
				// The year period keeps monthly data like the year button; the others go back to
				// the unzoomed mode.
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

		// Must precede loadChart, because fillData draws the goal line from the goal field.
		setGoalValue();

		// Load the chart with its specific properties
		loadChart();

		// Each definition names a dataset index: 0 awake, 1 light, 2 deep as bars, 3 goal as a
		// line. The bar series hold cumulative totals, so the awake bar is the tallest at each
		// date and the deep bar the shortest.
		CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[4];
		CombinedXYChart.XYCombinedChartDef type1 = new CombinedXYChart.XYCombinedChartDef("Line", 3);
		CombinedXYChart.XYCombinedChartDef type2 = new CombinedXYChart.XYCombinedChartDef("Bar", 0);
		CombinedXYChart.XYCombinedChartDef type3 = new CombinedXYChart.XYCombinedChartDef("Bar", 1);
		CombinedXYChart.XYCombinedChartDef type4 = new CombinedXYChart.XYCombinedChartDef("Bar", 2);
		types[0] = type1;
		types[1] = type2;
		types[2] = type3;
		types[3] = type4;

		mChart = ChartFactory.getCombinedXYChartView(getApplicationContext(), mDataset, mRenderer,
				types);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);

		// After each pan step only the date range text is updated; labels and data are not
		// reloaded.
		mChart.addPanListener(new PanListener() {

			@Override
			public void panFinished() {
			}

			@Override
			public void panApplied() {
				setRanges();
			}
		});

		mChart.addZoomListener(new ZoomListener() {

			@Override
			public void zoomReset() {
			}

			// Runs after every pinch zoom; it may switch the data granularity, reload, reset pan
			// limits, relabel and refresh the range text.
			@Override
			public void zoomApplied(ZoomEvent event) {
				// The first zoom from an unzoomed view picks a starting mode: month for the year
				// period and day otherwise, so the thresholds below apply.
				if (currentGraphMode == GRAPHNONE) {
					if (currentGraph.equals(YEAR)) {
						currentGraphMode = GRAPHMONTH;
					} else {
						currentGraphMode = GRAPHDAY;
					}
				}

				double minXValue = mRenderer.getXAxisMin();
				double maxXValue = mRenderer.getXAxisMax();

				// Stays 0 when there are no labels, which can trigger the "fewer than N"
				// transitions below.
				int visibleRecordsCount = 0;
				if (dateLabels != null && dateLabels.length > 0) {
					visibleRecordsCount = GraphUtilities.getVisiblePointsCount(dateLabels, minXValue,
							maxXValue);
				}

				// Zoom limits follow the mode chosen above, half a step beyond the outermost
				// labels; they bound further zooming and the Next and Previous clamps.
				if (mSleepAveragesList.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 186),
								dateLabels[dateLabels.length - 1] + (DateUtils.DAY_IN_MILLIS * 186),
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 15.5),
								dateLabels[dateLabels.length - 1] + (DateUtils.DAY_IN_MILLIS * 15.5),
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - (DateUtils.WEEK_IN_MILLIS / 2),
								dateLabels[dateLabels.length - 1] + (DateUtils.WEEK_IN_MILLIS / 2),
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHDAY) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - DateUtils.DAY_IN_MILLIS / 2,
								dateLabels[dateLabels.length - 1] + DateUtils.DAY_IN_MILLIS / 2,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else {
						mRenderer.setZoomLimits(new double[] { dateLabels[0],
								dateLabels[dateLabels.length - 1], mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					}
				}

				// Transition thresholds on visible labels: day goes to week above 40; week goes to
				// day below 4 or to month above 17; month goes to week below 3 or to year above
				// 34; year goes to month below 2. Each switch records fromWhichGraph and reloads,
				// and with isGraphReset normally already false, setZoomData then places the
				// window.
				switch (currentGraphMode) {
					case GRAPHDAY:
						// Example: zooming out in day mode until 41 day labels are visible
						// switches to week data; setZoomData then shows about six weeks ending
						// after the last data week.
						if (visibleRecordsCount > 40) {
							currentGraphMode = GRAPHWEEK;
							fromWhichGraph = GRAPHDAY;
							fillData(currentGraph);
							if (mSleepAveragesList.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - DateUtils.WEEK_IN_MILLIS / 2,
										dateLabels[dateLabels.length - 1] + DateUtils.WEEK_IN_MILLIS / 2,
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;
					case GRAPHWEEK:
						// The two branches of this case are exclusive, so one zoom moves the mode
						// by at most one level.
						if (visibleRecordsCount < 4) {
							currentGraphMode = GRAPHDAY;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);
							if (mSleepAveragesList.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - DateUtils.DAY_IN_MILLIS / 2,
										dateLabels[dateLabels.length - 1] + DateUtils.DAY_IN_MILLIS / 2,
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						} else if (visibleRecordsCount > 17) {
							currentGraphMode = GRAPHMONTH;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);
							if (mSleepAveragesList.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 15.5),
										dateLabels[dateLabels.length - 1] + (DateUtils.DAY_IN_MILLIS * 15.5),
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;
					case GRAPHMONTH:
						if (visibleRecordsCount < 3) {
							currentGraphMode = GRAPHWEEK;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);
							if (mSleepAveragesList.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - (DateUtils.WEEK_IN_MILLIS / 2),
										dateLabels[dateLabels.length - 1] + (DateUtils.WEEK_IN_MILLIS / 2),
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						} else if (visibleRecordsCount > 34) {
							currentGraphMode = GRAPHYEAR;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);
							if (mSleepAveragesList.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 186),
										dateLabels[dateLabels.length - 1] + (DateUtils.DAY_IN_MILLIS * 186),
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;
					case GRAPHYEAR:

						if (visibleRecordsCount < 2) {
							currentGraphMode = GRAPHMONTH;
							fromWhichGraph = GRAPHYEAR;
							fillData(currentGraph);
							if (mSleepAveragesList.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - (DateUtils.DAY_IN_MILLIS * 15.5),
										dateLabels[dateLabels.length - 1] + (DateUtils.DAY_IN_MILLIS * 15.5),
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;
					default:
						break;
				}

				// Relabels before updating the range text, so crowded views get their thinned
				// labels on the same zoom step.
				if (dateLabels != null) {
					checkVisibleCount();
					setRanges();
				}
			}
		}, true, true);
		// The chart fills the whole chart layout; it is attached only after every listener is in
		// place.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		graphLayout.addView(mChart, params); // Add the chart view to the layout

		// Shows the range of the initial week view.
		setRanges();
	}

	/**
	 * Method to load the chart with all the initial values and properties
	 */
	public void loadChart() {
		// initChart must run first because fillData clears and fills the series and the renderer
		// that it creates.
		initChart();
		setRenderingStyle();

		fillData(currentGraph);

		// Initial week view: panning from one day before the earliest label up to the current
		// week's window end.
		if (mSleepAveragesList != null && mSleepAveragesList.size() > 0) {
			mRenderer.setPanLimits(new double[] { dateLabels[0].longValue() - DateUtils.DAY_IN_MILLIS,
					mRenderer.getXAxisMax(), mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
		}
		// currentGraph starts as WEEK, so the week button starts highlighted.
		changeTextColor(button_week);
	}

	/**
	 * Method to initialize the chart with Initial values
	 */
	public void initChart() {
		// The order in which series are added fixes their dataset indexes (0 awake, 1 light, 2
		// deep, 3 goal), which the chart type definitions in onCreate refer to.
		mDataset = new XYMultipleSeriesDataset();
		mDeepSleepSeries = new TimeSeries("DeepSleep");
		mLightSleepSeries = new TimeSeries("LightSleep");
		mAwakeSeries = new TimeSeries("Awake");
		mGoalSleepSeries = new TimeSeries("GoalSleep");

		mRenderer = new XYMultipleSeriesRenderer();

		mDataset.addSeries(mAwakeSeries);
		mDataset.addSeries(mLightSleepSeries);
		mDataset.addSeries(mDeepSleepSeries);
		mDataset.addSeries(mGoalSleepSeries);

		mGoalSleepSeriesRenderer = new XYSeriesRenderer();
		mGoalSleepSeriesRenderer.setColor(Color.GREEN);
		// Line width scales with Constants.multiplicationFactor, for example 3 px when that factor
		// is 2.
		mGoalSleepSeriesRenderer
				.setLineWidth((float) (1.5 * Constants.multiplicationFactor));

		// Renderers are added in dataset order: three bar colors for awake, light and deep, then
		// the goal renderer, so every index lines up.
		mRenderer = new XYMultipleSeriesRenderer();
		int[] colorsToShow = {
				getResources().getColor(R.color.awake_chart),
				getResources().getColor(R.color.light_sleep_chart),
				getResources().getColor(R.color.deep_sleep_chart) };

		for (int color : colorsToShow) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color);
			mRenderer.addSeriesRenderer(r);
		}

		mRenderer.addSeriesRenderer(mGoalSleepSeriesRenderer);
	}

	/**
	 * Reloads the rows for the current mode and rebuilds all four series, the X and Y labels and
	 * dateLabels.
	 */
	public void fillData(String periodType) {
		// All four series are emptied first, so an empty result leaves nothing from the previous
		// period drawn.
		mDeepSleepSeries.clear();
		mLightSleepSeries.clear();
		mAwakeSeries.clear();
		mGoalSleepSeries.clear();

		if (mSleepDataHelper != null) {
			// The query also makes the helper expose the reference date read on the next line.
			mSleepDataHelper.selectSleepInitialValuesByUserId(Constants.USER_ID, currentGraphMode, 0);
			referenceDate = mSleepDataHelper.getReferenceDate();

			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			Date myDate = new Date();
			// If parsing fails, myDate keeps the current time and the query runs anchored on now.
			try {
				myDate = dateformat.parse(referenceDate);
			} catch (ParseException e) {
				Log.e(TAG, "fillData() - " + e);
				log.error(TAG, "fillData() - " + e);
			}
			// An unzoomed year view queries monthly rows.
			if (currentGraph.equals(YEAR) && currentGraphMode == GRAPHNONE) {
				mSleepAveragesList = mSleepDataHelper
						.selectSleepMeasurementsForLandscapeGraphByUserId(Constants.USER_ID, GRAPHMONTH,
								0, myDate);
			} else {
				mSleepAveragesList = mSleepDataHelper
						.selectSleepMeasurementsForLandscapeGraphByUserId(Constants.USER_ID,
								currentGraphMode, 0, myDate);
			}

			// With no rows, only the series are cleared; the previous text labels and dateLabels
			// remain.
			if (mSleepAveragesList != null && mSleepAveragesList.size() > 0) {
				setXAxisLabels(mSleepAveragesList, periodType);
				setYAxisLabels(mSleepAveragesList, periodType);

				// Sorted so that index 0 and the last index are the earliest and latest label,
				// which the pan and zoom limits rely on.
				dateLabels = mRenderer.getXTextLabelLocations();
				Arrays.sort(dateLabels);
			}
		}
	}

	/**
	 * Method to set all the properties for the chart
	 */
	public void setRenderingStyle() {
		// Sets colors, gestures, label layout and sizes; it is called once, right after initChart.
		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setGridColor(Color.WHITE);

		mRenderer.setShowCustomTextGridX(false);
		mRenderer.setShowCustomTextGridY(true);

		mRenderer.setAntialiasing(true);

		// Pan and zoom are enabled on X only, so the Y range set by setYAxisLabels never changes
		// by gesture.
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true, false);
		mRenderer.setZoomButtonsVisible(false);

		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setLabelsColor(Color.WHITE);

		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		// X labels are rotated 45 degrees and right-aligned so that dates do not overlap.
		mRenderer.setXLabelsAngle(-45);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		mRenderer.setInScroll(true);

		// Bar spacing uses the field factor, while bar width uses Constants.multiplicationFactor.
		mRenderer.setBarSpacing(0.5f * multiplicationFactor);
		mRenderer.setBarWidth(12f * (float) Constants.multiplicationFactor);
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		mRenderer.setAxisTitleTextSize(8 * multiplicationFactor);
		// achartengine reads the margins as top, left, bottom and right; the wider left margin
		// leaves room for the hour:minute Y labels.
		mRenderer.setMargins(new int[] { (int) (5 * multiplicationFactor),
				(int) (35 * multiplicationFactor), (int) (18 * multiplicationFactor),
				(int) (10 * multiplicationFactor) });

		mRenderer.setShowTickMarks(false);
		mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
	}

	/**
	 * Fills the three sleep series from the rows, then either builds the period window around
	 * today (reset) or defers to setZoomData, and finally adds goal points.
	 */
	public void setXAxisLabels(ArrayList<SleepAverage> mSleepAverages, String periodType) {
		Date firstDate = null, secondDate = null;

		mRenderer.clearXTextLabels();
		int index = 1;
		// The loop runs from the last row to the first, so firstDate comes from the last row and
		// secondDate from row 0; the code treats these as the start and end of the data.
		int mSleepAveragesCnt = mSleepAverages.size() - 1;

		for (int i = mSleepAveragesCnt; i >= 0; i--) {
			Date myDate = null;
			SleepAverage mData = mSleepAverages.get(i);

			try {
				if (periodType.equals(DAY) || periodType.equals(WEEK) || periodType.equals(MONTH)) {
					// In month mode each row is plotted at the first day of its month, parsed from
					// the month and year fields.
					if (currentGraphMode == GRAPHMONTH) {
						SimpleDateFormat dateformat = new SimpleDateFormat("MM-yyyy",
								Locale.getDefault());
						myDate = dateformat.parse(mData.getMonth() + "-" + mData.getYear());
						// Values are cumulative: deep, deep+light, deep+light+awake. Example: deep
						// 120, light 240, awake 30 gives 120, 360 and 390.
						mDeepSleepSeries.add(myDate, mData.getDeepSleep());
						mLightSleepSeries.add(myDate, mData.getLightSleep() + mData.getDeepSleep());
						mAwakeSeries.add(myDate,
								mData.getDeepSleep() + mData.getLightSleep() + mData.getAwake());
					} else if (currentGraphMode == GRAPHYEAR) {
						// In year mode the row sits at the first date that GraphUtilities returns
						// for its year.
						List<Date> startEndDate = GraphUtilities.getYearsStartEndDate(mData.getYear());
						mDeepSleepSeries.add(startEndDate.get(0), mData.getDeepSleep());
						mLightSleepSeries.add(startEndDate.get(0),
								mData.getLightSleep() + mData.getDeepSleep());
						mAwakeSeries.add(
								startEndDate.get(0),
								mData.getDeepSleep() + mData.getLightSleep() + mData.getAwake());
						myDate = startEndDate.get(0);
					} else {
						SimpleDateFormat dateformat = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.getDefault());
						myDate = dateformat.parse(mData.getDate());
						mDeepSleepSeries.add(myDate, mData.getDeepSleep());
						mLightSleepSeries.add(myDate, mData.getLightSleep() + mData.getDeepSleep());
						mAwakeSeries.add(myDate,
								mData.getDeepSleep() + mData.getLightSleep() + mData.getAwake());
					}

				} else if (periodType.equals(YEAR)) {
					// The year period in month or unzoomed mode uses each row's own date field.
					if (currentGraphMode == GRAPHMONTH || currentGraphMode == GRAPHNONE) {
						SimpleDateFormat dateformat = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.getDefault());
						myDate = dateformat.parse(mData.getDate());
						mDeepSleepSeries.add(myDate, mData.getDeepSleep());
						mLightSleepSeries.add(myDate, mData.getLightSleep() + mData.getDeepSleep());
						mAwakeSeries.add(myDate,
								mData.getDeepSleep() + mData.getLightSleep() + mData.getAwake());
					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> startEndDate = GraphUtilities.getYearsStartEndDate(mData.getYear());
						mDeepSleepSeries.add(startEndDate.get(0), mData.getDeepSleep());
						mLightSleepSeries.add(startEndDate.get(0),
								mData.getLightSleep() + mData.getDeepSleep());
						mAwakeSeries.add(
								startEndDate.get(0),
								mData.getDeepSleep() + mData.getLightSleep() + mData.getAwake());
						myDate = startEndDate.get(0);
					} else {
						SimpleDateFormat dateformat = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.getDefault());
						myDate = dateformat.parse(mData.getDate());
						mDeepSleepSeries.add(myDate, mData.getDeepSleep());
						mLightSleepSeries.add(myDate, mData.getLightSleep() + mData.getDeepSleep());
						mAwakeSeries.add(myDate,
								mData.getDeepSleep() + mData.getLightSleep() + mData.getAwake());
					}

				}
				if (index == 1) {
					firstDate = myDate;
				} else {
					secondDate = myDate;
				}
			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}

			index++;
		}

		// With a single row, the loop never sets secondDate, so the end date becomes the start
		// date.
		if (mSleepAveragesCnt == 0) {
			secondDate = firstDate;
		}

		// The extra range passed to generateDateLables is one step of the current mode: 1 day, 1
		// week, 31 days or 372 days.
		long time_outof_range = DateUtils.DAY_IN_MILLIS;

		if (currentGraphMode == GRAPHMONTH) {
			time_outof_range = DateUtils.DAY_IN_MILLIS * 31;
		} else if (currentGraphMode == GRAPHWEEK) {
			time_outof_range = DateUtils.WEEK_IN_MILLIS;
		} else if (currentGraphMode == GRAPHYEAR) {
			time_outof_range = DateUtils.DAY_IN_MILLIS * 372;
		}

		if (currentGraph.equals(DAY)) {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());

			// Reset for the day period: the window is today plus or minus half a day, with one
			// label per day from the first data day to today.
			if (isGraphReset) {
				isGraphReset = false;
				Date maxDate = null;
				try {
					// Formatting and then parsing drops the time of day, giving today's midnight.
					maxDate = dateformat.parse(dateformat.format(new Date()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if (!isNotificationReceived) {

					mRenderer.setXAxisMin(maxDate.getTime() - DateUtils.DAY_IN_MILLIS / 2);
					mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS / 2);
				}

				List<Long> dateLabels = GraphUtilities.generateDateLables(firstDate, maxDate,
						DateUtils.DAY_IN_MILLIS, time_outof_range);

				// Labels use the app's date format with a two-digit year.
				dateformat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());
				for (long date : dateLabels) {
					mRenderer.addXTextLabel(date, dateformat.format(new Date(date)));
					mGoalSleepSeries.add(date, goal);
				}

				// The goal line gets one extra point a step beyond each end so it runs past the
				// outer bars; for example, with labels from D to D+9 the extra points are D-1 and
				// D+10. With one label it spans half a day on each side.
				if (dateLabels.size() == 1) {
					mGoalSleepSeries.add(maxDate.getTime() - DateUtils.DAY_IN_MILLIS / 2, goal);
					mGoalSleepSeries.add(maxDate.getTime() + DateUtils.DAY_IN_MILLIS / 2, goal);
				} else {
					mGoalSleepSeries.add(dateLabels.get(0)
							- (dateLabels.get(1) - dateLabels.get(0)), goal);
					mGoalSleepSeries.add(dateLabels.get(dateLabels.size() - 1)
							+ (dateLabels.get(1) - dateLabels.get(0)), goal);
				}
			} else {
				setZoomData(firstDate, secondDate, time_outof_range);
			}

		} else if (currentGraph.equals(WEEK)) {

			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());

			// Reset for the week period: the window covers the current week plus or minus half a
			// day, and labels start on the first day of the first data week.
			if (isGraphReset) {
				isGraphReset = false;
				Date maxDate = null, minDate = null;
				try {
					Calendar mCalendar = Calendar.getInstance();
					Date now = new Date();
					mCalendar.setTime(now);
					mCalendar.set(Calendar.HOUR_OF_DAY, 0);
					mCalendar.clear(Calendar.MINUTE);
					mCalendar.clear(Calendar.SECOND);
					mCalendar.clear(Calendar.MILLISECOND);

					// Round-tripping through yyyy-MM-dd reduces the week boundary dates to
					// midnight.
					minDate = dateformat.parse(dateformat.format(GraphUtilities
							.getFirstDayOfTheWeek(mCalendar).getTime()));
					mCalendar.setTime(now);
					maxDate = dateformat.parse(dateformat.format(GraphUtilities
							.getLastDayOfTheWeek(mCalendar).getTime()));

					mCalendar.setTime(firstDate);
					firstDate = dateformat.parse(dateformat.format(GraphUtilities
							.getFirstDayOfTheWeek(mCalendar).getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(minDate.getTime() - (DateUtils.DAY_IN_MILLIS / 2));
					mRenderer.setXAxisMax(maxDate.getTime() + (DateUtils.DAY_IN_MILLIS / 2));
				}

				List<Long> dateLabels = GraphUtilities.generateDateLables(firstDate, maxDate,
						DateUtils.WEEK_IN_MILLIS, time_outof_range);

				dateformat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());
				for (long date : dateLabels) {
					mRenderer.addXTextLabel(date, dateformat.format(new Date(date)));
					mGoalSleepSeries.add(date, goal);
				}
				// Uses the gap between the first two labels, so it requires at least two labels.
				mGoalSleepSeries
						.add(dateLabels.get(0) - (dateLabels.get(1) - dateLabels.get(0)), goal);
				mGoalSleepSeries.add(
						dateLabels.get(dateLabels.size() - 1)
								+ (dateLabels.get(1) - dateLabels.get(0)), goal);
			} else {
				setZoomData(firstDate, secondDate, time_outof_range);
			}
		} else if (currentGraph.equals(MONTH)) {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());

			// Reset for the month period: the window covers the current calendar month plus or
			// minus half a day, and labels step 31 days from the first of the first data month.
			if (isGraphReset) {
				isGraphReset = false;
				Date maxDate = null, minDate = null;
				try {
					Calendar mCalendar = Calendar.getInstance();
					Date now = new Date();
					mCalendar.setTime(now);
					// The month's length is read before DAY_OF_MONTH is changed, so it is the
					// current month's day count.
					int max = mCalendar.getActualMaximum(Calendar.DATE);

					mCalendar.set(Calendar.DAY_OF_MONTH, 1);
					minDate = dateformat.parse(dateformat.format(mCalendar.getTime()));
					mCalendar.setTime(now);
					mCalendar.set(Calendar.DAY_OF_MONTH, max);
					maxDate = dateformat.parse(dateformat.format(mCalendar.getTime()));

					mCalendar.setTime(firstDate);
					mCalendar.set(Calendar.DAY_OF_MONTH, 1);
					firstDate = dateformat.parse(dateformat.format(mCalendar.getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(minDate.getTime() - DateUtils.DAY_IN_MILLIS / 2);
					mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS / 2);
				}

				List<Long> dateLabels = GraphUtilities.generateDateLables(firstDate, maxDate,
						DateUtils.DAY_IN_MILLIS * 31, time_outof_range);

				dateformat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());
				// Every other label gets empty text, which halves the printed dates while keeping
				// every grid position.
				index = 0;
				for (long date : dateLabels) {
					if (index % 2 == 0) {
						mRenderer.addXTextLabel(date, dateformat.format(new Date(date)));
					} else {
						mRenderer.addXTextLabel(date, "");
					}
					mGoalSleepSeries.add(date, goal);
					index++;
				}

				// The goal line extends two label steps beyond each end.
				mGoalSleepSeries.add(dateLabels.get(0)
						- ((dateLabels.get(1) - dateLabels.get(0)) * 2), goal);
				mGoalSleepSeries.add(dateLabels.get(dateLabels.size() - 1)
						+ ((dateLabels.get(1) - dateLabels.get(0)) * 2), goal);
			} else {
				setZoomData(firstDate, secondDate, time_outof_range);
			}

		} else if (currentGraph.equals(YEAR)) {

			// Reset for the year period: one label per 31-day step from January of the first data
			// year, and a window from January 1 to the end of the year padded by half a step.
			if (isGraphReset) {
				isGraphReset = false;
				Calendar mCalendar = Calendar.getInstance();
				Date now = new Date();
				mCalendar.setTime(now);
				mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				Date minDate = mCalendar.getTime();

				mCalendar.setTime(now);
				// Calendar is lenient by default, so November 31 resolves to December 1. The time
				// of day from now is kept on both bounds.
				mCalendar.set(Calendar.MONTH, Calendar.NOVEMBER);
				mCalendar.set(Calendar.DAY_OF_MONTH, 31);
				Date maxDate = mCalendar.getTime();

				mCalendar.setTime(firstDate);
				mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				firstDate = mCalendar.getTime();

				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(minDate.getTime() - (DateUtils.DAY_IN_MILLIS * 15.5));
					mRenderer.setXAxisMax(maxDate.getTime() + (DateUtils.DAY_IN_MILLIS * 15.5));
				}

				SimpleDateFormat dateformat = new SimpleDateFormat("MMM-yy",
						Locale.getDefault());
				List<Long> dateLabels = GraphUtilities.generateDateLables(firstDate, maxDate,
						DateUtils.DAY_IN_MILLIS * 31, DateUtils.DAY_IN_MILLIS * 31);

				for (long date : dateLabels) {
					mRenderer.addXTextLabel(date, dateformat.format(new Date(date)));
					mGoalSleepSeries.add(date, goal);
				}

				mGoalSleepSeries.add(dateLabels.get(0)
						- ((dateLabels.get(1) - dateLabels.get(0)) * 2), goal);
				mGoalSleepSeries.add(dateLabels.get(dateLabels.size() - 1)
						+ ((dateLabels.get(1) - dateLabels.get(0)) * 2), goal);
			} else {
				setZoomData(firstDate, secondDate, time_outof_range);
			}

		}

		// Zero automatic labels leaves only the text labels set above on the X axis.
		mRenderer.setXLabels(0);
	}

	/**
	 * This method will set Y axis minimum and maximum values for the graph
	 *
	 * @param mSleepAveragesList
	 */
	public void setYAxisLabels(ArrayList<SleepAverage> mSleepAveragesList, String periodType) {

		// Collects every cumulative value plus 0 and the goal, so the Y range always includes the
		// baseline and the goal line.
		if (mSleepAveragesList.size() > 0) {
			List<Double> mListSleep = new ArrayList<Double>();

			for (SleepAverage mSleepAverage : mSleepAveragesList) {
				mListSleep.add(mSleepAverage.getDeepSleep());
				mListSleep.add(mSleepAverage.getLightSleep() + mSleepAverage.getDeepSleep());
				mListSleep.add(mSleepAverage.getDeepSleep() + mSleepAverage.getLightSleep() + mSleepAverage
						.getAwake());

			}
			mListSleep.add((double) 0);
			mListSleep.add((double) goal);
			double[] minMax = MathHelper.minmax(mListSleep);

			double max = minMax[1];
			// The helper returns the axis minimum, maximum and label count in that order, or null,
			// in which case the previous Y range and labels stay.
			int[] yAxisMaxAndMinValues = SleepChartFragment.getYAxisMaxAndMinValues(0, (int) max);

			if (yAxisMaxAndMinValues != null) {
				int yAxisMinValue = yAxisMaxAndMinValues[0];
				int yAxisMaxValue = yAxisMaxAndMinValues[1];
				int yLabelCount = yAxisMaxAndMinValues[2];

				mRenderer.setYAxisMin(yAxisMinValue);
				mRenderer.setYAxisMax(yAxisMaxValue);

				List<Double> yLables = SleepChartFragment.getLabels(yAxisMinValue, yAxisMaxValue,
						yLabelCount);

				mRenderer.clearYTextLabels();
				for (double yValue : yLables) {
					// Y values are formatted as hour:minute text; the trailing spaces keep the
					// text clear of the chart area.
					mRenderer.addYTextLabel(yValue,
							Utilities.convertMinutesIntoTime((int) Math.round(yValue), true) + "  ");
				}
			}
		} else {
			// With no rows the series and all text labels are cleared.
			mDeepSleepSeries.clear();
			mLightSleepSeries.clear();
			mAwakeSeries.clear();
			mGoalSleepSeries.clear();
			mRenderer.clearXTextLabels();
			mRenderer.clearYTextLabels();
		}
		// Zero automatic Y labels leaves only the time-formatted text labels.
		mRenderer.setYLabels(0);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Repeats the portrait check from onCreate for returns to a running activity.
		Configuration config = getBaseContext().getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait mode
			Constants.IS_NEW_TASK = true;
			finish();
		}
		updateView();

		// Registered in onResume and unregistered in onPause, so bus events only arrive while the
		// activity is in the foreground.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	@Subscribe
	public void onUpdateLandscapeGraph(UpdateOtherScreenEvent evt) {
		// Otto delivers events on the posting thread, so view updates are moved to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateView();
			}
		});
	}

	@Subscribe
	public void onUpdateGraph(UpdateSleepLandscapeGraphEvent evt) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The goal is reloaded first because the rebuilt goal line reads it.
				setGoalValue();
				Constants.isSleepLandscapeGraphNeedToUpdate = false;
				// Holds only during this reload, so setXAxisLabels and setZoomData leave the
				// visible range untouched; it is cleared after the repaint.
				isNotificationReceived = true;
				// Only the unzoomed state resets its period view; a zoomed view keeps its
				// granularity and window.
				if (currentGraphMode == GRAPHNONE) {
					isGraphReset = true;
				}
				fillData(currentGraph);
				// Pan limits as in loadChart: from one day before the first label to the current X
				// max.
				if (mSleepAveragesList.size() > 0) {
					mRenderer.setPanLimits(new double[] { dateLabels[0].longValue() - DateUtils.DAY_IN_MILLIS,
							mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
							mRenderer.getYAxisMax() });
				}
				mChart.repaint();
				isNotificationReceived = false;
			}
		});
	}

	/**
	 * Method to change the text/language for all the views
	 */
	public void updateView() {
		// Null checks cover calls before the buttons have been looked up; the texts are reapplied
		// so that they follow the current locale.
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
	 * Method to change color of the text in all date range buttons
	 *
	 * @param myButton
	 */
	private void changeTextColor(View myButton) {
		ArrayList<View> buttons = new ArrayList<View>();
		buttons.add(button_day);
		buttons.add(button_week);
		buttons.add(button_month);
		buttons.add(button_year);

		// Only the four period buttons are recolored; Previous, Next and Today are not touched.
		for (View button : buttons) {
			if (button == myButton) {
				((Button) button).setTextColor(getResources().getColor(R.color.ilink_orange));
			} else {
				((Button) button).setTextColor(Color.WHITE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The locale is reapplied before finish, because finish leaves the activity open in
		// landscape.
		Utilities.setLocale(Constants.LANGUAGE, SleepChartLandscape.this);

		Constants.IS_NEW_TASK = true;
		finish();
	}

	@Override
	public void finish() {
		// The flag is set even when the activity stays open.
		Constants.IS_NEW_TASK = true;
		// if the screen orientation is portrait then close the activity
		// Only portrait really closes the activity; in landscape the call does
		// nothing. The finish() calls in onCreate, onResume and onConfigurationChanged therefore
		// only take effect in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.finish();
		}
	}

	/**
	 * Example: a display 720 px wide gives 720 / 320 = 2.25.
	 */
	private float getMultiplicationFactor() {
		float multiplicationFactor;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		multiplicationFactor = width / 320.0f;
		return multiplicationFactor;
	}

	/**
	 * Builds X labels and, outside notifications, the visible window after a zoom transition. Each
	 * mode's window width depends on fromWhichGraph, and the result is clamped to the label range.
	 */
	private void setZoomData(Date firstDate, Date secondDate, long time_outof_range) {

		// Day mode: the labels run daily to one day after the end date, and the window is changed
		// only when coming from week mode.
		if (currentGraphMode == GRAPHDAY) {
			Date minDate = null, maxDate = new Date(secondDate.getTime() + DateUtils.DAY_IN_MILLIS);
			if (fromWhichGraph == GRAPHWEEK) {
				minDate = new Date(maxDate.getTime() - DateUtils.DAY_IN_MILLIS * 30);
			}

			List<Long> dateLabels = GraphUtilities.generateDateLables(firstDate, maxDate,
					DateUtils.DAY_IN_MILLIS, time_outof_range);

			// Coming from another mode, for example the first zoom of an unzoomed view, which
			// keeps fromWhichGraph at GRAPHDAY, the window stays as the user zoomed it.
			if (!isNotificationReceived && fromWhichGraph == GRAPHWEEK) {
				// If the window starts after the last data day, it jumps to the last 30 days.
				// Otherwise it keeps its start, moved back half a day, and spans 30 and a half
				// days, clamped to the first and last label.
				if (mRenderer.getXAxisMin() > maxDate.getTime()) {
					mRenderer.setXAxisMin(minDate.getTime() - DateUtils.DAY_IN_MILLIS / 2);
					mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS / 2);

					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0) - DateUtils.DAY_IN_MILLIS / 2);
						mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS / 2);
					} else if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMin(dateLabels.get(dateLabels.size() - 1)
								- DateUtils.DAY_IN_MILLIS / 2);
						mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS / 2);
					}
				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin() - DateUtils.DAY_IN_MILLIS / 2);
					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0) - DateUtils.DAY_IN_MILLIS / 2);
					}
					mRenderer.setXAxisMax(mRenderer.getXAxisMin() + (DateUtils.DAY_IN_MILLIS * 30)
							+ DateUtils.DAY_IN_MILLIS / 2);
					if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1)
								+ DateUtils.DAY_IN_MILLIS / 2);
					}
				}
			}

			SimpleDateFormat dateformat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy",
					"yy"), Locale.getDefault());
			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date, dateformat.format(new Date(date)));
			}
		} else if (currentGraphMode == GRAPHWEEK) {

			// Week mode: the end moves to the last day of the end date's week plus one week, and
			// the start to the first day of the first week minus one week.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			Date maxDate = null, minDate = null;
			try {
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTime(secondDate);

				maxDate = dateformat.parse(dateformat.format(GraphUtilities.getLastDayOfWeek(
						mCalendar).getTime()));
				maxDate = new Date(maxDate.getTime() + DateUtils.WEEK_IN_MILLIS);
				// Width of the new window: six weeks when coming from day mode, twelve weeks when
				// coming from month mode.
				if (fromWhichGraph == GRAPHDAY) {
					minDate = new Date(maxDate.getTime() - (DateUtils.WEEK_IN_MILLIS * 6));
				} else if (fromWhichGraph == GRAPHMONTH) {
					minDate = new Date(maxDate.getTime() - (DateUtils.WEEK_IN_MILLIS * 12));
				}

				mCalendar.setTime(minDate);
				minDate = dateformat.parse(dateformat.format(GraphUtilities
						.getFirstDayOfWeek(mCalendar).getTime()));

				mCalendar.setTime(firstDate);
				firstDate = dateformat.parse(dateformat.format(new Date(GraphUtilities
						.getFirstDayOfWeek(mCalendar).getTimeInMillis()
						- DateUtils.WEEK_IN_MILLIS)));
			} catch (ParseException e) {
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}

			List<Long> dateLabels = GraphUtilities.generateDateLables(firstDate, maxDate,
					DateUtils.DAY_IN_MILLIS * 31, time_outof_range);

			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHDAY) {
					if (mRenderer.getXAxisMin() > maxDate.getTime()) {
						mRenderer.setXAxisMin(minDate.getTime() - (DateUtils.WEEK_IN_MILLIS / 2));
						mRenderer.setXAxisMax(maxDate.getTime() + (DateUtils.WEEK_IN_MILLIS / 2));

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - (DateUtils.WEEK_IN_MILLIS / 2));
							mRenderer.setXAxisMax(maxDate.getTime() + (DateUtils.WEEK_IN_MILLIS / 2));
						}
					} else {
						// Keeps the current start shifted back half a week and clamps both ends to
						// the labels; for example, from day mode the window spans 6.5 weeks unless
						// the last label cuts it short.
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (DateUtils.WEEK_IN_MILLIS / 2));
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - (DateUtils.WEEK_IN_MILLIS / 2));
						}
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + (DateUtils.WEEK_IN_MILLIS * 6)
								+ (DateUtils.WEEK_IN_MILLIS / 2));
						if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1)
									+ (DateUtils.WEEK_IN_MILLIS / 2));
						}
					}
				} else if (fromWhichGraph == GRAPHMONTH) {
					if (mRenderer.getXAxisMin() > maxDate.getTime()) {
						mRenderer.setXAxisMin(minDate.getTime() - (DateUtils.WEEK_IN_MILLIS / 2));
						mRenderer.setXAxisMax(maxDate.getTime() + (DateUtils.WEEK_IN_MILLIS / 2));

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - (DateUtils.WEEK_IN_MILLIS / 2));
							mRenderer.setXAxisMax(maxDate.getTime() + (DateUtils.WEEK_IN_MILLIS / 2));
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (DateUtils.WEEK_IN_MILLIS / 2));
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - (DateUtils.WEEK_IN_MILLIS / 2));
						}
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + (DateUtils.WEEK_IN_MILLIS * 12)
								+ (DateUtils.WEEK_IN_MILLIS / 2));
						if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1)
									+ (DateUtils.WEEK_IN_MILLIS / 2));
						}
					}
				}
			}

			dateformat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"),
					Locale.getDefault());
			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date, dateformat.format(new Date(date)));
			}
		} else if (currentGraphMode == GRAPHMONTH) {
			// Month mode: data runs from January of the first date's year to the lenient November
			// 31 (December 1) of the end year, plus one 31-day step.
			Date minDate = null, maxDate = null;
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mCalendar.setTime(firstDate);
			mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			firstDate = mCalendar.getTime();

			mCalendar.setTime(secondDate);
			mCalendar.set(Calendar.MONTH, Calendar.NOVEMBER);
			mCalendar.set(Calendar.DAY_OF_MONTH, 31);
			Date lastMonthDate = mCalendar.getTime();
			maxDate = new Date(lastMonthDate.getTime() + DateUtils.DAY_IN_MILLIS * 31);

			// visible range is counted back from the last month, not from the padded end date
			if (fromWhichGraph == GRAPHYEAR) {
				minDate = new Date(lastMonthDate.getTime() - (DateUtils.DAY_IN_MILLIS * 31 * 24));
			} else if (fromWhichGraph == GRAPHWEEK) {
				minDate = new Date(lastMonthDate.getTime() - (DateUtils.DAY_IN_MILLIS * 31 * 5));
			}

			List<Long> dateLabels = GraphUtilities.generateDateLables(firstDate, maxDate,
					DateUtils.DAY_IN_MILLIS * 31, DateUtils.DAY_IN_MILLIS * 31);

			if (!isNotificationReceived) {
				// When coming from year mode the window spans 24 steps of 31 days, and when coming
				// from week mode 5 steps, each padded by 15.5 days.
				if (fromWhichGraph == GRAPHYEAR) {
					if (mRenderer.getXAxisMin() > maxDate.getTime()) {
						mRenderer.setXAxisMin(minDate.getTime() - DateUtils.DAY_IN_MILLIS * 15.5);
						mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS * 15.5);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - DateUtils.DAY_IN_MILLIS * 15.5);
							mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS * 15.5);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- DateUtils.DAY_IN_MILLIS * 15.5);
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - DateUtils.DAY_IN_MILLIS * 15.5);
						}
						mRenderer
								.setXAxisMax(mRenderer.getXAxisMin() + (DateUtils.DAY_IN_MILLIS * 31 * 24)
										+ DateUtils.DAY_IN_MILLIS * 15.5);
						if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1)
									+ DateUtils.DAY_IN_MILLIS * 15.5);
						}
					}
				} else if (fromWhichGraph == GRAPHWEEK) {
					if (mRenderer.getXAxisMin() > maxDate.getTime()) {
						mRenderer.setXAxisMin(minDate.getTime() - DateUtils.DAY_IN_MILLIS * 15.5);
						mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS * 15.5);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - DateUtils.DAY_IN_MILLIS * 15.5);
							mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS * 15.5);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- DateUtils.DAY_IN_MILLIS * 15.5);
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - DateUtils.DAY_IN_MILLIS * 15.5);
						}
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + (DateUtils.DAY_IN_MILLIS * 31 * 5)
								+ DateUtils.DAY_IN_MILLIS * 15.5);
						if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1)
									+ DateUtils.DAY_IN_MILLIS * 15.5);
						}
					}
				}
			}

			SimpleDateFormat dateformat = new SimpleDateFormat("MMM-yy",
					Locale.getDefault());
			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date, dateformat.format(new Date(date)));
			}
		} else if (currentGraphMode == GRAPHYEAR) {
			// Year mode: the start and end snap to January 1 of their years, and the window covers
			// three 372-day steps padded by 186 days.
			Date minDate = null, maxDate = null;
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mCalendar.setTime(firstDate);
			mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			firstDate = mCalendar.getTime();

			mCalendar.setTime(secondDate);
			mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			maxDate = mCalendar.getTime();
			maxDate = new Date(maxDate.getTime());

			minDate = new Date(maxDate.getTime() - (DateUtils.DAY_IN_MILLIS * 372 * 3));

			List<Long> dateLabels = GraphUtilities.generateDateLables(firstDate, maxDate,
					DateUtils.DAY_IN_MILLIS * 372, currentGraphMode);

			if (!isNotificationReceived) {
				if (mRenderer.getXAxisMin() > maxDate.getTime()) {
					mRenderer.setXAxisMin(minDate.getTime() - DateUtils.DAY_IN_MILLIS * 186);
					mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS * 186);

					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0) - DateUtils.DAY_IN_MILLIS * 186);
						mRenderer.setXAxisMax(maxDate.getTime() + DateUtils.DAY_IN_MILLIS * 186);
					}
				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin() - DateUtils.DAY_IN_MILLIS * 186);
					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0) - DateUtils.DAY_IN_MILLIS * 186);
					}
					mRenderer.setXAxisMax(mRenderer.getXAxisMin() + (DateUtils.DAY_IN_MILLIS * 372 * 3)
							+ DateUtils.DAY_IN_MILLIS * 186);
					if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1)
								+ DateUtils.DAY_IN_MILLIS * 186);
					}
				}
			}

			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy",
					Locale.getDefault());
			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date, dateformat.format(new Date(date)));
			}
		}
		// Goal points sit only on the label positions here, with no extension past the ends as in
		// the reset branches.
		for (Double location : mRenderer.getXTextLabelLocations()) {
			mGoalSleepSeries.add(location, goal);
		}
	}

	/**
	 * Asks GraphUtilities for the text of the visible span and keeps the previous text when the
	 * result is blank.
	 */
	private void setRanges() {
		if (dateLabels != null) {

			String dateRangeLabel = GraphUtilities.getDateRangeLabels(dateLabels, mRenderer,
					currentGraph, currentGraphMode);

			if (dateRangeLabel.trim().length() > 0) {
				label_date_range.setText(dateRangeLabel);
			}
		}
	}

	/**
	 * Rewrites the X text labels for the current mode's date format, thinning them when the view
	 * is crowded; callers must check that dateLabels is not null.
	 */
	private void checkVisibleCount() {
		int visibleRecords = GraphUtilities.getVisiblePointsCount(dateLabels, mRenderer.getXAxisMin(),
				mRenderer.getXAxisMax());

		SimpleDateFormat dateformat = null;
		if (currentGraphMode == GRAPHMONTH) {
			dateformat = new SimpleDateFormat("MMM-yy", Locale.getDefault());
		} else if (currentGraphMode == GRAPHYEAR) {
			dateformat = new SimpleDateFormat("yyyy", Locale.getDefault());
		} else {
			dateformat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"),
					Locale.getDefault());
		}

		// All labels are removed first, so each dateLabels position gets exactly one label.
		mRenderer.clearXTextLabels();
		// Above 25 visible labels, every other label gets empty text; for example, 30 visible day
		// labels show 15 dates.
		if (visibleRecords > 25) {
			int index = 0;
			List<Double> list = Arrays.asList(dateLabels);
			for (Double value : list) {
				if (index % 2 == 0) {
					mRenderer.addXTextLabel(value.longValue(),
							dateformat.format(new Date(value.longValue())));
				} else {
					mRenderer.addXTextLabel(value.longValue(), "");
				}
				index++;
			}
		} else {
			List<Double> list = Arrays.asList(dateLabels);
			for (Double value : list) {
				mRenderer.addXTextLabel(value.longValue(),
						dateformat.format(new Date(value.longValue())));
			}
		}
	}

	/**
	 * Method to set the goal value from the last sleep measurement or, if there is none, from the
	 * user's activity sensor settings
	 */
	private void setGoalValue() {
		// The goal of the latest stored measurement wins, and the user's activity sensor settings
		// are used only when no measurement exists.
		SleepMeasurements mSleepMeasurements = mSleepDataHelper
				.selectLastSleepMeasurementByUserId(Constants.USER_ID);

		if (mSleepMeasurements != null) {
			goal = mSleepMeasurements.getGoalSleep();
		} else {
			goal = Constants.currentUserActivitySensorSettings.getGoalSleep();
		}
	}
}
