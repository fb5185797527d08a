/*
 * Draws a landscape chart of SpO2 averages, or SpO2 and pulse averages, over time, with day, week,
 * month and year ranges, paging buttons and horizontal pinch zoom that changes how finely the data
 * is grouped. Every path ends in fillData: a range button, a zoom step or a bus update event sets
 * currentGraph and currentGraphMode, fillData asks PulseDataHelper for rows, setXAxisLabels and
 * setYAxisLabels refill the series and labels and place the x window, and the sorted label
 * positions are kept in dateLabels for paging, zooming and the range text. The renderer, the three
 * series, dateLabels and the flags isGraphReset, isNotificationReceived and fromWhichGraph are
 * shared by all handlers. initChart must run before any fillData and the chart view is built only
 * after loadChart. The screen stays open only while the device is in landscape.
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
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.enums.POMeasurements;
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

public class PulseGraphLandscape extends BaseActivity {

	/**
	 * Tag for the android Log calls made when a measurement date cannot be parsed.
	 */
	final private static String TAG = BlutDruckChartLandscape.class
			.getSimpleName();

	private final Logger log = LoggerFactory
			.getLogger(PulseGraphLandscape.class);
	/**
	 * Range names held in currentGraph and passed to PulseDataHelper. They are compared with
	 * equals, so their exact text, including the upper-case month value, decides which branch
	 * runs.
	 */
	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";
	/**
	 * Zoom levels held in currentGraphMode and fromWhichGraph. GRAPHNONE marks the view set by the
	 * day, week, month or today buttons before any pinch zoom has chosen a level.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	/**
	 * The level the last zoom switch left. setZoomData uses it to size the window at the new
	 * level, for example 30 days when arriving at day level from week level.
	 */
	private int fromWhichGraph = GRAPHDAY;
	/**
	 * The two accepted values of currentGraphmodevalue: with SpO2 only the SpO2 series is filled
	 * and scaled, with Pulse both the SpO2 and pulse series are.
	 */
	private final String SpO2 = "SpO2";
	private final String Pulse = "Pulse";

	private Button button_day = null, button_week = null, button_month = null,
			button_year = null, button_previous = null, button_next = null,
			button_today = null;
	private TextView label_date_range = null;
	private LinearLayout graphLayout = null;
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	/**
	 * The SpO2 and pulse series get one point per measurement row and the annotation series a
	 * marker at y 1 for each row. fillData clears all three together before refilling them.
	 */
	private TimeSeries mSpO2Series = null;
	private XYSeriesRenderer mSpO2Renderer = null;
	private TimeSeries mPulseSeries = null;
	private XYSeriesRenderer mPulseRenderer = null;
	private AnnotationSeries mAnnotationSeries = null;
	/**
	 * Starts at WEEK, which is why loadChart highlights the week button on first display.
	 */
	private String currentGraph = WEEK;
	/**
	 * Starts as GRAPHNONE, so the first load asks the data helper for the unzoomed range view.
	 */
	private int currentGraphMode = GRAPHNONE;
	/**
	 * Screen width divided by 320 px. It scales line widths, point and text sizes and margins.
	 */
	private float multiplicationFactor = 0;
	/**
	 * Sorted x positions in milliseconds of the current text labels, copied from the renderer
	 * after each non-empty load. It stays null until data has loaded once, and the paging, zoom
	 * and range code skip their work while it is null.
	 */
	private Double dateLabels[];
	/**
	 * Series selector read from the launching intent's "currentGraphMode" extra and compared with
	 * SpO2 and Pulse.
	 */
	private String currentGraphmodevalue;
	private ArrayList<POMeasurements> graphDatas = new ArrayList<POMeasurements>();
	private PulseDataHelper poDataHelper = null;
	/**
	 * When true, the next setXAxisLabels moves the window to the current day, week, month or year
	 * and clears the flag. When false, setZoomData places the window for the current zoom level
	 * instead.
	 */
	private boolean isGraphReset = true;
	/**
	 * True only while onUpdateGraph reloads. The label code then leaves the x window where the
	 * user had it and only rebuilds labels.
	 */
	private boolean isNotificationReceived = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pulse_chart_landscape);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		Configuration configuration = getBaseContext().getResources()
				.getConfiguration();
		// A portrait start closes the screen at once. finish() only really closes the screen in
		// portrait, and IS_NEW_TASK is set on the way out.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish();
		}

		// If the extra is missing, currentGraphmodevalue stays null.
		final Intent intent = getIntent();
		if (intent != null) {
			currentGraphmodevalue = intent
					.getStringExtra("currentGraphMode");
		}
		graphLayout = (LinearLayout) findViewById(R.id.chartLayout);
		label_date_range = (TextView) findViewById(R.id.label_date_range);
		// Worked out here, before loadChart, because initChart and setRenderingStyle scale their
		// sizes by it.
		multiplicationFactor = getMultiplicationFactor();
		poDataHelper = new PulseDataHelper(this);

		// Sets the app language before updateView gives the buttons their texts in onResume.
		Utilities.setLocale(Constants.LANGUAGE,
				PulseGraphLandscape.this);

		button_day = (Button) findViewById(R.id.button_day);
		button_week = (Button) findViewById(R.id.button_week);
		button_month = (Button) findViewById(R.id.button_month);
		button_year = (Button) findViewById(R.id.button_year);
		button_previous = (Button) findViewById(R.id.button_previous);
		button_next = (Button) findViewById(R.id.button_next);
		button_today = (Button) findViewById(R.id.button_today);

		// Every range button follows the same steps: highlight itself, set isGraphReset so
		// setXAxisLabels jumps to the current period, clear the zoom level, reload, then limit
		// panning to half a unit beyond the first and last labels.
		button_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				changeTextColor(v);
				runOnUiThread(new Runnable() {
					// Data is loaded and the chart updated on the UI thread, because Android views
					// and the chart series may only be touched there.
					public void run() {
						isGraphReset = true;
						currentGraph = DAY;
						currentGraphMode = GRAPHNONE;
						fillData(DAY, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							// Pan limits are given as minx, maxx, miny, maxy. Half a day,
							// 43,200,000 ms, of padding keeps the end points off the chart edges.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 86400000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 0.5,// maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						}
						// Posted after the reload so the repaint and the range label use the new
						// window and labels.
						runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				});
			}
		});

		// Same steps as the day button. Panning still gets half-day padding.
		button_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				changeTextColor(v);
				runOnUiThread(new Runnable() {
					public void run() {
						isGraphReset = true;
						currentGraph = WEEK;
						currentGraphMode = GRAPHNONE;
						fillData(WEEK, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 86400000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						}
						runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				});
			}
		});

		// Same steps as the day button, with the month range name.
		button_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				changeTextColor(v);
				runOnUiThread(new Runnable() {
					public void run() {
						isGraphReset = true;
						currentGraph = MONTH;
						currentGraphMode = GRAPHNONE;
						fillData(MONTH, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 86400000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						}
						runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				});
			}
		});

		// The year range opens at month level rather than GRAPHNONE, so rows are grouped by month.
		// Its pan padding is half of 31 days, 1,339,200,000 ms.
		button_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				changeTextColor(v);
				runOnUiThread(new Runnable() {
					public void run() {
						isGraphReset = true;
						currentGraph = YEAR;
						currentGraphMode = GRAPHMONTH;
						fillData(YEAR, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 2678400000l * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 2678400000l * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						}
						runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				});
			}
		});

		// Moves the window forward by as many level units as there are points now visible, keeping
		// the window width, and stops at the right zoom limit.
		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						// Zoom limits are reset for the current level with half a unit of padding:
						// 372 days for year, 31 for month, 7 for week and one day otherwise. The
						// clamp further down reads them back.
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 32140800000l * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 32140800000l * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 2678400000l * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 2678400000l * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 604800000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 604800000 * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 86400000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						} else {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 86400000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() });
						}

						// Following code will keep you in same
						// interval area every time you clicks on it.
						double zoomMinVale = mRenderer.getXAxisMin();
						double zoomMaxVale = mRenderer.getXAxisMax();
						// The window start is moved to the start of its date before it is shifted.
						Date minDate = new Date((long) zoomMinVale);

						Calendar cal = Calendar.getInstance(); // creates calendar
						cal.setTime(minDate); // sets calendar time/date
						// HOUR 0 together with PM is 12 o'clock noon, so the shifted window starts
						// at midday of the first visible date.
						cal.set(Calendar.HOUR, 0); // sets hour to 0
						cal.set(Calendar.AM_PM, Calendar.PM); // sets PM
						cal.clear(Calendar.MINUTE); // clear minutes
						cal.clear(Calendar.SECOND); // clear seconds
						cal.clear(Calendar.MILLISECOND); // clear milliseconds

						minDate = cal.getTime(); // get start the date

						// Counted on the window as it is now, before the start is moved.
						int vCount = GraphUtilities.getVisiblePointsCount(
								dateLabels, zoomMinVale, zoomMaxVale);

						zoomMinVale = minDate.getTime();

						// Example at day level with 5 visible points and the start at noon on some
						// day d: the new minimum is noon on d plus 5 days and the new maximum is
						// noon on d plus 10 days.
						if (currentGraphMode == GRAPHYEAR) {
							zoomMinVale = zoomMinVale
									+ (vCount * 372L * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 372L * 24L * 3600L * 1000L);
						} else if (currentGraphMode == GRAPHMONTH) {
							zoomMinVale = zoomMinVale
									+ (vCount * 31L * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 31L * 24L * 3600L * 1000L);

						} else if (currentGraphMode == GRAPHWEEK) {
							zoomMinVale = zoomMinVale
									+ (vCount * 7L * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 7L * 24L * 3600L * 1000L);
						} else if (currentGraphMode == GRAPHDAY) {
							zoomMinVale = zoomMinVale
									+ (vCount * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 24L * 3600L * 1000L);
						} else {
							zoomMinVale = zoomMinVale
									+ (vCount * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 24L * 3600L * 1000L);
						}

						double currentGraphZoomLimits[] = mRenderer
								.getZoomLimits();
						// When the new end passes the right zoom limit, both ends move back by the
						// overshoot. The width stays vCount units and the view stops at the end of
						// the data.
						if (zoomMaxVale > currentGraphZoomLimits[1]) {
							double diff = zoomMaxVale
									- currentGraphZoomLimits[1];
							zoomMaxVale = currentGraphZoomLimits[1];
							zoomMinVale = zoomMinVale - diff;
						}

						mRenderer.setXAxisMax(zoomMaxVale);// maxx
						mRenderer.setXAxisMin(zoomMinVale);// minx
					}
					// Runs even when there are no rows, so the range label is refreshed from the
					// existing labels.
					mChart.repaint();
					setRanges();
				}
			}
		});

		// Mirror of the next button: moves the window back by the visible point count in level
		// units and stops at the left zoom limit.
		button_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 32140800000l * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 32140800000l * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 2678400000l * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 2678400000l * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 604800000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 604800000 * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 86400000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						} else {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 86400000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 0.5, // maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
						}

						// Following code will keep you in same
						// interval area every time you clicks on it.
						double zoomMinVale = mRenderer.getXAxisMin();
						double zoomMaxVale = mRenderer.getXAxisMax();
						Date minDate = new Date((long) zoomMinVale);

						Calendar cal = Calendar.getInstance(); // creates calendar
						cal.setTime(minDate); // sets calendar time/date
						cal.set(Calendar.HOUR, 0); // sets hour to 0
						cal.set(Calendar.AM_PM, Calendar.PM); // sets PM
						cal.clear(Calendar.MINUTE); // clear minutes
						cal.clear(Calendar.SECOND); // clear seconds
						cal.clear(Calendar.MILLISECOND); // clear milliseconds

						minDate = cal.getTime(); // get start the date

						int vCount = GraphUtilities.getVisiblePointsCount(
								dateLabels, zoomMinVale, zoomMaxVale);

						zoomMinVale = minDate.getTime();

						// Example at day level with 5 visible points and the start at noon on day
						// d: the new minimum is noon on d minus 5 days and the new maximum is noon
						// on d.
						if (currentGraphMode == GRAPHYEAR) {
							zoomMinVale = zoomMinVale
									- (vCount * 372L * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 372L * 24L * 3600L * 1000L);

						} else if (currentGraphMode == GRAPHMONTH) {
							zoomMinVale = zoomMinVale
									- (vCount * 31L * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 31L * 24L * 3600L * 1000L);

						} else if (currentGraphMode == GRAPHWEEK) {
							zoomMinVale = zoomMinVale
									- (vCount * 7L * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 7L * 24L * 3600L * 1000L);
						} else if (currentGraphMode == GRAPHDAY) {
							zoomMinVale = zoomMinVale
									- (vCount * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 24L * 3600L * 1000L);
						} else {
							zoomMinVale = zoomMinVale
									- (vCount * 24L * 3600L * 1000L);
							zoomMaxVale = zoomMinVale
									+ (vCount * 24L * 3600L * 1000L);
						}

						double currentGraphZoomLimits[] = mRenderer
								.getZoomLimits();
						// When the new start falls before the left zoom limit, both ends move
						// right by the shortfall, which keeps the window width.
						if (zoomMinVale < currentGraphZoomLimits[0]) {
							double diff = currentGraphZoomLimits[0]
									- zoomMinVale;
							zoomMinVale = currentGraphZoomLimits[0];
							zoomMaxVale = zoomMaxVale + diff;
						}

						mRenderer.setXAxisMax(zoomMaxVale);// maxx
						mRenderer.setXAxisMin(zoomMinVale);// minx
					}
					mChart.repaint();
					setRanges();
				}
			}
		});

		// Like the range buttons, this reloads on the UI thread. It resets the window to the
		// current period of the selected range.
		button_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGraphReset = true;

				// The year range goes back to month level as the year button does. Other ranges
				// return to the unzoomed view of the current period.
				if (currentGraph.equals(YEAR)) {
					currentGraphMode = GRAPHMONTH;
				} else {
					currentGraphMode = GRAPHNONE;
				}
				fillData(currentGraph, currentGraphmodevalue);
				mChart.repaint();
				setRanges();
			}
		});
		// Call Init Chart
		loadChart();

		@SuppressWarnings("unused")
		CombinedXYChart.XYCombinedChartDef[] mCombinedDef = new CombinedXYChart.XYCombinedChartDef[] {
				new CombinedXYChart.XYCombinedChartDef("Line",3),

				new CombinedXYChart.XYCombinedChartDef("Bar",0),
				new CombinedXYChart.XYCombinedChartDef("Bar",1),
				new CombinedXYChart.XYCombinedChartDef("Bar",2),
		};
		// Built after loadChart because it wraps the dataset and renderer that loadChart created.
		// The listeners below act on those same objects.
		mChart = ChartFactory.getLineChartView(this, mDataset, mRenderer);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
		// Panning only refreshes the range label. The library itself moves the window.
		mChart.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				setRanges();
			}

			@Override
			public void panFinished() {

			}
		});

		// After each zoom step, picks the grouping level from how many label positions are visible
		// and reloads at that level when a threshold is crossed.
		mChart.addZoomListener(new ZoomListener() {
			@Override
			public void zoomApplied(ZoomEvent e) {

				// The first zoom leaves GRAPHNONE: the year range goes to month level and the
				// other ranges go to day level.
				if (currentGraphMode == GRAPHNONE) {
					if (currentGraph.equals(YEAR)) {
						currentGraphMode = GRAPHMONTH;
					} else {
						currentGraphMode = GRAPHDAY;
					}
				}
				double zoomMinVale = mRenderer.getXAxisMin();
				double zoomMaxVale = mRenderer.getXAxisMax();
				int noPerVisible = 0;
				// noPerVisible stays 0 when there are no labels. At week, month or year level that
				// counts as below the lower threshold.
				if (dateLabels != null && dateLabels.length > 0) {
					noPerVisible = GraphUtilities.getVisiblePointsCount(
							dateLabels, zoomMinVale, zoomMaxVale);
				}

				// Limits for the current level, padded as the paging buttons pad them. The
				// unpadded fallback is used only for a value outside the four levels.
				if (graphDatas.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 32140800000l * 0.5, // minx
								dateLabels[dateLabels.length - 1]
										+ 32140800000l * 0.5, // maxx
								mRenderer.getYAxisMin(), // miny
								mRenderer.getYAxisMax() }); // maxy
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 2678400000l * 0.5, // minx
								dateLabels[dateLabels.length - 1]
										+ 2678400000l * 0.5, // maxx
								mRenderer.getYAxisMin(), // miny
								mRenderer.getYAxisMax() }); // maxy
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 604800000 * 0.5, // minx
								dateLabels[dateLabels.length - 1]
										+ 604800000 * 0.5, // maxx
								mRenderer.getYAxisMin(), // miny
								mRenderer.getYAxisMax() }); // maxy
					} else if (currentGraphMode == GRAPHDAY) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 86400000 * 0.5, // minx
								dateLabels[dateLabels.length - 1] + 86400000 * 0.5, // maxx
								mRenderer.getYAxisMin(), // miny
								mRenderer.getYAxisMax() }); // maxy
					} else {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0], // minx
								dateLabels[dateLabels.length - 1], // maxx
								mRenderer.getYAxisMin(), // miny
								mRenderer.getYAxisMax() }); // maxy
					}
				}

				// Level switches: day with more than 40 visible points goes to week; week goes to
				// day below 4 and to month above 17; month goes to week below 3 and to year above
				// 34; year goes to month below 2. fromWhichGraph records the level that was left
				// so setZoomData can size the new window.
				switch (currentGraphMode) {
				case GRAPHDAY:
					// Example: zooming out at day level until 41 label positions are visible
					// switches to week level, and the pan padding becomes 3.5 days, half a week.
					if (noPerVisible > 40) {
						currentGraphMode = GRAPHWEEK;
						fromWhichGraph = GRAPHDAY;
						fillData(currentGraph, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 86400000 * 3.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 3.5,// maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
							mChart.repaint();
						}
					}
					break;
				case GRAPHWEEK:
					if (noPerVisible < 4) {
						currentGraphMode = GRAPHDAY;
						fromWhichGraph = GRAPHWEEK;
						fillData(currentGraph, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 86400000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 86400000 * 0.5,// maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
							mChart.repaint();
						}
					} else if (noPerVisible > 17) {
						currentGraphMode = GRAPHMONTH;
						fromWhichGraph = GRAPHWEEK;
						fillData(currentGraph, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 2678400000l * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 2678400000l * 0.5,// maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
							mChart.repaint();
						}
					}
					break;
				case GRAPHMONTH:
					if (noPerVisible < 3) {
						currentGraphMode = GRAPHWEEK;
						fromWhichGraph = GRAPHMONTH;
						fillData(currentGraph, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 604800000 * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 604800000 * 0.5,// maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
							mChart.repaint();
						}
					} else if (noPerVisible > 34) {
						currentGraphMode = GRAPHYEAR;
						fromWhichGraph = GRAPHMONTH;
						fillData(currentGraph, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 32140800000l * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 32140800000l * 0.5,// maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
							mChart.repaint();
						}
					}
					break;
				case GRAPHYEAR:
					if (noPerVisible < 2) {
						currentGraphMode = GRAPHMONTH;
						fromWhichGraph = GRAPHYEAR;
						fillData(currentGraph, currentGraphmodevalue);
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 2678400000l * 0.5, // minx
									dateLabels[dateLabels.length - 1]
											+ 2678400000l * 0.5,// maxx
									mRenderer.getYAxisMin(), // miny
									mRenderer.getYAxisMax() }); // maxy
							mChart.repaint();
						}
					}
					break;
				}

				// Relabels the positions for the level now in force, leaving every second one
				// blank when many are visible, then updates the range label.
				if (dateLabels != null) {
					checkVisibleCount();
					setRanges();
				}

			}

			@Override
			public void zoomReset() {

			}
		}, true, true);
		// The chart fills the layout from the activity's content view.
		LinearLayout.LayoutParams graphParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		graphLayout.addView(mChart, graphParams);
		// Shows the range label for the first week load.
		setRanges();
	}

	/**
	 * Scale against a 320 px wide screen, using the width in the current orientation. For example,
	 * 1080 px gives 3.375, so a base line width of 2 becomes 6.75.
	 */
	private float getMultiplicationFactor() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		return dMetrics.widthPixels / 320f;
	}

	/**
	 * Colours the tapped range button orange and the other three white. The paging and today
	 * buttons are not part of this group.
	 */
	private void changeTextColor(View v) {
		ArrayList<View> views = new ArrayList<View>();
		views.add(button_day);
		views.add(button_week);
		views.add(button_month);
		views.add(button_year);

		for (View view : views) {
			if (view == v) {
				((Button) view).setTextColor(getResources().getColor(
						R.color.ilink_orange));
			} else {
				((Button) view).setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Reloads rows for the given range and the current level, then refills the series, labels and
	 * x window. When no rows come back nothing is cleared, so the chart and dateLabels keep the
	 * previous data. The order matters: the series are cleared before setXAxisLabels adds points,
	 * and dateLabels is read only after the new x labels exist.
	 */
	public void fillData(String graph, String graphValue) {
		// Retrieve all measurement values according to selected graph.
		graphDatas = poDataHelper.getPOGraphDataAsGraphMode(graph,
				currentGraphMode);
		Log.e("graphDatas", "graphDatas" + graphDatas.size());
		if (graphDatas.size() > 0) {
			mSpO2Series.clear();
			mPulseSeries.clear();
			mAnnotationSeries.clear();
			setXAxisLabels(graphDatas, graph, graphValue);
			setYAxisLabels(graphDatas, graph, graphValue);
			// Sorted so index 0 and the last index are the earliest and latest positions. The pan,
			// zoom and paging code use those two entries as the ends of the data.
			dateLabels = mRenderer.getXTextLabelLocations();
			Arrays.sort(dateLabels);
		}
	}

	/**
	 * Sets the text above the chart from the label positions and the visible window for the
	 * current range and level. A blank result leaves the previous text in place.
	 */
	private void setRanges() {
		if (dateLabels != null) {
			String dateRange = GraphUtilities.getDateRangeLabels(dateLabels,
					mRenderer, currentGraph, currentGraphMode);
			if (dateRange.trim().length() > 0) {
				label_date_range.setText(dateRange);
			}
		}
	}

	/**
	 * First load: creates the series and renderers, styles them, loads the week range, and
	 * highlights the week button to match the initial currentGraph.
	 */
	public void loadChart() {
		initChart();
		setRenderingStyle();

		fillData(currentGraph, currentGraphmodevalue);
		if (graphDatas.size() > 0) {
			// The left pan limit is one day before the first label. The right limit is the window
			// end that setXAxisLabels has just set, so panning cannot go past the current period.
			mRenderer.setPanLimits(new double[] {
					dateLabels[0].longValue() - 86400000, // minx
					mRenderer.getXAxisMax(), mRenderer.getYAxisMin(), // miny
					mRenderer.getYAxisMax() }); // maxy
		}

		changeTextColor(button_week);
	}

	/**
	 * Creates new series and renderers on each call. The dataset holds the annotation, SpO2 and
	 * pulse series in that order.
	 */
	public void initChart() {
		mDataset = new XYMultipleSeriesDataset();
		mSpO2Series = new TimeSeries("SPO2");
		mPulseSeries = new TimeSeries("Pulse");
		mAnnotationSeries = new AnnotationSeries();
		mDataset.addSeries(mAnnotationSeries);
		mDataset.addSeries(mSpO2Series);
		mDataset.addSeries(mPulseSeries);

		mRenderer = new XYMultipleSeriesRenderer();
		mSpO2Renderer = new XYSeriesRenderer();
		mSpO2Renderer.setPointStyle(PointStyle.CIRCLE);
		mSpO2Renderer.setFillPoints(true);
		mSpO2Renderer.setLineWidth(2.0f * multiplicationFactor);
		mSpO2Renderer.setColor(getResources().getColor(R.color.graph_orange));

		mRenderer.addSeriesRenderer(mSpO2Renderer);

		mPulseRenderer = new XYSeriesRenderer();
		mPulseRenderer.setPointStyle(PointStyle.CIRCLE);
		mPulseRenderer.setFillPoints(true);
		mPulseRenderer.setLineWidth(2.0f * multiplicationFactor);
		mPulseRenderer.setColor(getResources().getColor(
				R.color.graph_pulse_white));

		mRenderer.addSeriesRenderer(mPulseRenderer);
	}

	/**
	 * Replaces all x labels with dates formatted for the current level: MMM-yy for months, yyyy
	 * for years, and otherwise the app date format with a two-digit year. It counts visible
	 * positions first to decide whether to thin the labels.
	 */
	private void checkVisibleCount() {
		int vCount = GraphUtilities.getVisiblePointsCount(dateLabels,
				mRenderer.getXAxisMin(), mRenderer.getXAxisMax());

		SimpleDateFormat dateFormat;
		if (currentGraphMode == GRAPHMONTH) {
			String date = "MMM-yy";
			java.util.Locale locale = Locale.getDefault();

			dateFormat = new SimpleDateFormat(date, locale);
		} else if (currentGraphMode == GRAPHYEAR) {
			String date = "yyyy";
			java.util.Locale locale = Locale.getDefault();

			dateFormat = new SimpleDateFormat(date, locale);
		} else {
			// The yyyy to yy swap shortens the year in the app's date format to two digits.
			dateFormat = new SimpleDateFormat(
					Constants.DATE_FORMAT.replace("yyyy",
							"yy"),
					Locale.getDefault());
		}

		mRenderer.clearXTextLabels();
		// With many visible points only every second label gets a text
		if (vCount > 25) {
			int i = 0;

			for (Double xValue : Arrays.asList(dateLabels)) {
				if (i % 2 == 0) {
					mRenderer.addXTextLabel(xValue.longValue(),
							dateFormat.format(new Date(xValue.longValue())));
				}else {
					// An empty text keeps the label position. With 30 labels, those at indexes 0,
					// 2 and so on up to 28 show a date.
					mRenderer.addXTextLabel(xValue.longValue(),"");
				}
				i++;
			}
		} else {
			for (Double xValue : Arrays.asList(dateLabels)) {
				mRenderer.addXTextLabel(xValue.longValue(),
						dateFormat.format(new Date(xValue.longValue())));
			}
		}
	}

	/**
	 * Adds one point per row to the series, finds the first and last row dates, then either resets
	 * the window to the current period or hands over to setZoomData, and finally turns off
	 * automatic x labels. The graph argument chooses how each row is dated, and currentGraph
	 * chooses how the window is set.
	 */
	public void setXAxisLabels(ArrayList<POMeasurements> graphDatas,
			String graph, String graphValue) {
		POMeasurements graphData;
		Date firstDate = null, lastDate = null;
		int xValue = 1;
		mRenderer.clearXTextLabels();

		// Walks the rows from last to first. The first row handled, which is the last in the list,
		// gives firstDate, and each later one overwrites lastDate, so lastDate ends as the date of
		// row 0.
		for (int i = graphDatas.size() - 1; i >= 0; i--) {
			Date date = null;
			graphData = graphDatas.get(i);
			try {
				if (graph.equals(DAY) || graph.equals(WEEK)
						|| graph.equals(MONTH)) {
					// At month level the row's month and year are parsed with the MM-yyyy pattern,
					// giving midnight on the first day of that month.
					if (currentGraphMode == GRAPHMONTH) {
						String pattern = "MM-yyyy";
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								pattern, Locale.getDefault());
						date = simpleDateFormat.parse(graphData.getMonth()
								+ "-" + graphData.getYear());

						if (graphValue.equals(SpO2)) {
							mSpO2Series.add(new Date(date.getTime()),
									graphData.getSPO2AvgVal());
						} else if (graphValue.equals(Pulse)) {
							// With Pulse both series get a point for this row, so SpO2 and pulse
							// are drawn together.
							mSpO2Series.add(new Date(date.getTime()),
									graphData.getSPO2AvgVal());
							mPulseSeries.add(new Date(date.getTime()),
									graphData.getPulseAvgVal());
						}

						// Every row also gets an annotation marker at y 1 on the same date.
						mAnnotationSeries.add(new Date(date.getTime()), 1);
					} else if (currentGraphMode == GRAPHYEAR) {
						// At year level each row is drawn at the first date that
						// getYearsStartEndDate returns for its year.
						List<Date> yearGraphStartEndDate = GraphUtilities
								.getYearsStartEndDate(graphData.getYear());

						if (graphValue.equals(SpO2)) {
							mSpO2Series.add(yearGraphStartEndDate.get(0),
									graphData.getSPO2AvgVal());

						} else if (graphValue.equals(Pulse)) {
							mSpO2Series.add(yearGraphStartEndDate.get(0),
									graphData.getSPO2AvgVal());
							mPulseSeries.add(yearGraphStartEndDate.get(0),
									graphData.getPulseAvgVal());
						}

						mAnnotationSeries.add((yearGraphStartEndDate.get(0)), 1);

						date = yearGraphStartEndDate.get(0);
					} else {
						// Day and week levels, and GRAPHNONE, use the row's own date in yyyy-MM-dd
						// form.
						String pattern = "yyyy-MM-dd";
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								pattern, Locale.getDefault());
						date = simpleDateFormat.parse(graphData.getDate());

						if (graphValue.equals(SpO2)) {
							mSpO2Series.add(new Date(date.getTime()),
									graphData.getSPO2AvgVal());
						} else if (graphValue.equals(Pulse)) {
							mSpO2Series.add(new Date(date.getTime()),
									graphData.getSPO2AvgVal());
							mPulseSeries.add(new Date(date.getTime()),
									graphData.getPulseAvgVal());
						}

						mAnnotationSeries.add(new Date(date.getTime()), 1);
					}
				} else if (graph.equals(YEAR)) {
					// In the year range GRAPHNONE is grouped the same way as month level.
					if (currentGraphMode == GRAPHMONTH
							|| currentGraphMode == GRAPHNONE) {
						String pattern = "MM-yyyy";
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								pattern, Locale.getDefault());
						date = simpleDateFormat.parse(graphData.getMonth()
								+ "-" + graphData.getYear());

						if (graphValue.equals(SpO2)) {
							mSpO2Series.add(new Date(date.getTime()),
									graphData.getSPO2AvgVal());
						} else if (graphValue.equals(Pulse)) {
							mSpO2Series.add(new Date(date.getTime()),
									graphData.getSPO2AvgVal());
							mPulseSeries.add(new Date(date.getTime()),
									graphData.getPulseAvgVal());
						}

						mAnnotationSeries.add(new Date(date.getTime()), 1);
					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> yearGraphStartEndDate = GraphUtilities
								.getYearsStartEndDate(graphData.getYear());

						if (graphValue.equals(SpO2)) {
							mSpO2Series.add(yearGraphStartEndDate.get(0),
									graphData.getSPO2AvgVal());
						} else if (graphValue.equals(Pulse)) {
							mSpO2Series.add(yearGraphStartEndDate.get(0),
									graphData.getSPO2AvgVal());
							mPulseSeries.add(yearGraphStartEndDate.get(0),
									graphData.getPulseAvgVal());
						}
						mAnnotationSeries.add(yearGraphStartEndDate.get(0), 1);

						date = yearGraphStartEndDate.get(0);
					} else {
						String pattern = "yyyy-MM-dd";
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								pattern, Locale.getDefault());
						date = simpleDateFormat.parse(graphData.getDate());

						if (graphValue.equals(SpO2)) {
							mSpO2Series.add(new Date(date.getTime()),
									graphData.getSPO2AvgVal());
						} else if (graphValue.equals(Pulse)) {
							mSpO2Series.add(new Date(date.getTime()),
									graphData.getSPO2AvgVal());
							mPulseSeries.add(new Date(date.getTime()),
									graphData.getPulseAvgVal());
						}

						mAnnotationSeries.add(new Date(date.getTime()), 1);
					}
				}

				// xValue counts the rows handled, so only the first one sets firstDate.
				if (xValue == 1) {
					firstDate = date;
				} else {
					lastDate = date;
				}
			} catch (Exception e) {
				// A row whose date fails to parse is logged and skipped, but xValue still
				// advances. If it was the first row handled, firstDate stays null.
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			xValue++;

		}
		// With a single row the loop never sets lastDate, so the first date is used for both ends.
		if (graphDatas.size() - 1 == 0) {
			lastDate = firstDate;
		}

		// One level unit in milliseconds for setZoomData: a day by default, 31 days at month
		// level, 7 days at week level, and 372 days, 12 times 31, at year level.
		long mode = 86400000l;

		if (currentGraphMode == GRAPHMONTH) {
			mode = 2678400000l;
		} else if (currentGraphMode == GRAPHWEEK) {
			mode = 86400000l * 7;
		} else if (currentGraphMode == GRAPHYEAR) {
			mode = 372 * 24 * 3600L * 1000L;
		}

		// A day range reset shows today with half a day on each side. Labels run in one-day steps
		// from the first data date to today.
		if (currentGraph.equals(DAY)) {
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());

			if (isGraphReset) {
				isGraphReset = false;
				Date formatRequiredDate = null;
				try {
					Date localToday = new Date();
					// Formatting and parsing again drops the time of day, which leaves local
					// midnight today.
					localToday = simpleDateFormat
							.parse(simpleDateFormat.format(localToday));
					formatRequiredDate = localToday;
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// During an update event the window is left where the user had it, and only the
				// labels are rebuilt.
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(formatRequiredDate.getTime()
							- (86400000L * 0.5));
					mRenderer.setXAxisMax(formatRequiredDate.getTime()
							+ (86400000L * 0.5));
				}

				// Daily labels use the app date format with a two-digit year.
				List<Long> dateLables = GraphUtilities.generateDateLables(
						firstDate, formatRequiredDate, 86400000l, mode);
				SimpleDateFormat sdf = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());

				for (long label : dateLables) {
					mRenderer.addXTextLabel(label,
							sdf.format(new Date(label)));
				}
			} else {
				setZoomData(firstDate, lastDate, mode);
			}
		} else if (currentGraph.equals(WEEK)) {
			// A week range reset shows the week containing today, as GraphUtilities bounds it,
			// with half-day padding. Labels run in 7-day steps from the start of the week that
			// holds the first data date.
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());

			if (isGraphReset) {
				isGraphReset = false;
				Date localRequiredFirstDate = null, localRequiredLastDate = null;
				try {
					Calendar localCalendar = Calendar.getInstance(Locale
							.getDefault());
					Date localToday = new Date();

					localCalendar.setTime(localToday);
					// Sets the calendar to midnight before the week bounds are taken.
					localCalendar.set(Calendar.HOUR_OF_DAY, 0);
					localCalendar.clear(Calendar.MINUTE);
					localCalendar.clear(Calendar.SECOND);
					localCalendar.clear(Calendar.MILLISECOND);

					localRequiredFirstDate = simpleDateFormat
							.parse(simpleDateFormat.format(GraphUtilities
									.getFirstDayOfTheWeek(localCalendar)
									.getTime()));
					localCalendar.setTime(localToday);
					localRequiredLastDate = simpleDateFormat
							.parse(simpleDateFormat.format(GraphUtilities
									.getLastDayOfTheWeek(localCalendar)
									.getTime()));

					// Moves firstDate back to the start of its week so the labels line up with
					// week starts.
					localCalendar.setTime(firstDate);
					firstDate = simpleDateFormat.parse(simpleDateFormat
							.format(GraphUtilities.getFirstDayOfTheWeek(
									localCalendar).getTime()));

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(localRequiredFirstDate.getTime()
							- (86400000L * 0.5));
					mRenderer.setXAxisMax(localRequiredLastDate.getTime()
							+ (86400000L * 0.5));
				}

				List<Long> dateLables = GraphUtilities.generateDateLables(
						firstDate, localRequiredLastDate, 86400000l * 7, mode);
				SimpleDateFormat sdf = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());

				for (long label : dateLables) {
					mRenderer.addXTextLabel(label,
							sdf.format(new Date(label)));
				}
			} else {
				setZoomData(firstDate, lastDate, mode);
			}

		} else if (currentGraph.equals(MONTH)) {
			// A month range reset shows the current month from the 1st to its last day, with
			// half-day padding. Labels run in 31-day steps from the 1st of the first data month.
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());

			if (isGraphReset) {
				isGraphReset = false;
				Date localRequiredFirstDate = null, localRequiredLastDate = null;

				try {
					Calendar localCalendar = Calendar.getInstance();
					Date localToday = new Date();

					localCalendar.setTime(localToday);
					// getActualMaximum gives the length of the current month, 28 to 31. For a
					// 30-day month the window runs from the 1st to the 30th.
					int lastDay = localCalendar
							.getActualMaximum(Calendar.DAY_OF_MONTH);

					localCalendar.set(Calendar.DAY_OF_MONTH, 1);
					localRequiredFirstDate = simpleDateFormat
							.parse(simpleDateFormat.format(localCalendar
									.getTime()));

					localCalendar.setTime(localToday);
					localCalendar.set(Calendar.DAY_OF_MONTH, lastDay);
					localRequiredLastDate = simpleDateFormat.parse(simpleDateFormat
							.format(localCalendar.getTime()));

					localCalendar.setTime(firstDate);
					localCalendar.set(Calendar.DAY_OF_MONTH, 1);
					firstDate = simpleDateFormat.parse(simpleDateFormat
							.format(localCalendar.getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(localRequiredFirstDate.getTime()
							- (86400000L * 0.5));
					mRenderer.setXAxisMax(localRequiredLastDate.getTime()
							+ (86400000L * 0.5));
				}

				List<Long> dateLables = GraphUtilities.generateDateLables(
						firstDate, localRequiredLastDate, 2678400000l, mode);
				SimpleDateFormat sdf = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());
				// Every second month label gets text and the others stay blank to avoid crowding.
				int i = 0;
				for (long label : dateLables) {
					if (i % 2 == 0) {
						mRenderer.addXTextLabel(label,
								sdf.format(new Date(label)));
					}
					else{
						mRenderer.addXTextLabel(label,"");
					}
					i++;
				}
			} else {
				setZoomData(firstDate, lastDate, mode);
			}
		} else if (currentGraph.equals(YEAR)) {
			// A year range reset shows the current year with half a 31-day unit of padding. Labels
			// are monthly from January of the first data year and formatted MMM-yy.
			if (isGraphReset) {
				isGraphReset = false;
				Calendar localCalendar = Calendar.getInstance();
				Date localToday = new Date();
				Date localRequiredFirstDate = null, localRequiredLastDate = null;

				localCalendar.setTime(localToday);
				localCalendar.set(Calendar.MONTH, Calendar.JANUARY);
				localCalendar.set(Calendar.DAY_OF_MONTH, 1);
				localRequiredFirstDate = localCalendar.getTime();

				localCalendar.setTime(localToday);
				// The default lenient Calendar resolves November with day 31 to 1 December, and
				// that date ends the window.
				localCalendar.set(Calendar.MONTH, Calendar.NOVEMBER);
				localCalendar.set(Calendar.DAY_OF_MONTH, 31);
				localRequiredLastDate = localCalendar.getTime();

				localCalendar.setTime(firstDate);
				localCalendar.set(Calendar.MONTH, Calendar.JANUARY);
				localCalendar.set(Calendar.DAY_OF_MONTH, 1);
				firstDate = localCalendar.getTime();

				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(localRequiredFirstDate.getTime()
							- (2678400000l * 0.5));
					mRenderer.setXAxisMax(localRequiredLastDate.getTime()
							+ (2678400000l * 0.5));
				}
				String pattern = "MMM-yy";
				List<Long> dateLables = GraphUtilities.generateDateLables(
						firstDate, localRequiredLastDate, 2678400000l,
						2678400000l);
				SimpleDateFormat sdf = new SimpleDateFormat(pattern,
						Locale.getDefault());
				for (long label : dateLables) {
					mRenderer.addXTextLabel(label,
							sdf.format(new Date(label)));
				}
			} else {
				setZoomData(firstDate, lastDate, mode);
			}
		}

		// Zero automatic labels, so only the text labels added above appear on the x axis.
		mRenderer.setXLabels(0);
	}

	/**
	 * Sets the y range and labels from the plotted values. With SpO2 only the SpO2 averages count,
	 * while with Pulse both pulse and SpO2 averages count, so both lines fit.
	 */
	public void setYAxisLabels(ArrayList<POMeasurements> graphDatas,
			String graph, String graphValue) {
		if (graphDatas.size() > 0) {
			POMeasurements graphData;
			List<Double> values = new ArrayList<Double>();
			double[] minmax;
			for (int i = 0; i < graphDatas.size(); i++) {
				graphData = graphDatas.get(i);

				if (graphValue.equals(SpO2)) {
					values.add((double) graphData.getSPO2AvgVal());
				} else if (graphValue.equals(Pulse)) {
					values.add((double) graphData.getPulseAvgVal());
					values.add((double) graphData.getSPO2AvgVal());
				}

			}

			// MathHelper.minmax returns the smallest and largest value. GraphUtilities turns them
			// into a label start, a label end and a step.
			minmax = MathHelper.minmax(values);
			double[] yAxisData = GraphUtilities.getYAxisMaxAndMinValues(
					(int) minmax[0], (int) minmax[1]);
			double yAxisstart = yAxisData[0];
			double yAxisEnd = yAxisData[1];
			double labelIncr = yAxisData[2];

			// The axis runs one step past the data on each side. For example, values from 88 to 99
			// with a step of 5 give an axis from 83 to 104. A minimum that would drop below 0 is
			// clamped to 0.
			mRenderer
					.setYAxisMin((int) minmax[0] - labelIncr < 0 ? 0
							: (int) minmax[0] - labelIncr);
			mRenderer.setYAxisMax((int) minmax[1] + labelIncr);

			// The label count is the span divided by the step. A start of 80, an end of 105 and a
			// step of 5 give 5.
			List<Double> yAxis = MathHelper.getLabels(yAxisstart, yAxisEnd,
					(int) ((yAxisEnd - yAxisstart) / labelIncr));
			mRenderer.clearYTextLabels();
			for (double yValue : yAxis) {
				// Labels are rounded to whole numbers, and the two trailing spaces keep the text
				// away from the axis.
				mRenderer.addYTextLabel(yValue, Math.round(yValue) + "  ");
			}
		} else {
			// With no rows the series and all text labels are cleared, leaving an empty chart.
			mSpO2Series.clear();
			mPulseSeries.clear();
			mRenderer.clearXTextLabels();
			mRenderer.clearYTextLabels();
		}
		// Zero automatic y labels, so only the rounded text labels show.
		mRenderer.setYLabels(0);
	}

	public void setRenderingStyle() {
		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setGridColor(Color.WHITE);
		mRenderer.setShowCustomTextGridX(false);
		mRenderer.setShowCustomTextGridY(true);
		mRenderer.setAntialiasing(true);
		// Panning and zooming act on x only, so the y scale set by setYAxisLabels stays fixed
		// while the user moves through time.
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true, false);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setXLabelsAngle(-45);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		// Sizes are given for a 320 px wide screen and scaled by multiplicationFactor.
		mRenderer.setPointSize(3 * multiplicationFactor);
		mRenderer.setAnnotationPointSize(2 * multiplicationFactor);
		mRenderer.setInScroll(true);
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		mRenderer.setChartTitleTextSize(8 * multiplicationFactor);
		// Margins are in the order top, left, bottom, right. With a factor of 2 they are 10, 50,
		// 50 and 20 px.
		mRenderer.setMargins(new int[] { (int) (5 * multiplicationFactor),
				(int) (25 * multiplicationFactor),
				(int) (25 * multiplicationFactor),
				(int) (10 * multiplicationFactor) });
		mRenderer.setShowTickMarks(false);
		mRenderer.setShowAnnotations(true);
		mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
		mRenderer.setMultiplicationFactor(multiplicationFactor);
	}

	/**
	 * After a zoom switch, builds the x labels for the new level from firstDate to just past
	 * lastDate. Unless an update event is being handled, it also places the window at a width
	 * chosen by fromWhichGraph. firstDate and lastDate come from setXAxisLabels, and mode is one
	 * level unit.
	 */
	private void setZoomData(Date firstDate, Date lastDate, long mode) {
		List<Long> dateLables = null;
		SimpleDateFormat sdf = null;

		if (currentGraphMode == GRAPHDAY) {
			// Day level: labels run daily from the first row date to one day after the last.
			Date requiredLastDate = new Date(lastDate.getTime() + 86400000l);
			Date requiredFirstDate = null;
			// Coming from week level, the fallback window covers the 30 days (2,592,000,000 ms)
			// before that end.
			if (fromWhichGraph == GRAPHWEEK) {
				requiredFirstDate = new Date(requiredLastDate.getTime()
						- (2592000000L));
			}
			dateLables = GraphUtilities.generateDateLables(firstDate,
					requiredLastDate, 86400000L, mode);

			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHWEEK) {
					// If the window start lies beyond the label end, it jumps to the last 30 days
					// and is clamped to the first label. Otherwise it keeps the current start
					// minus half a day, spans 30 days, and is clamped to the last label.
					if (mRenderer.getXAxisMin() > requiredLastDate.getTime()) {
						mRenderer.setXAxisMin(requiredFirstDate.getTime()
								- (86400000L * 0.5));
						mRenderer.setXAxisMax(requiredLastDate.getTime()
								+ (86400000L * 0.5));

						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (86400000L * 0.5));
							mRenderer.setXAxisMax(requiredLastDate.getTime()
									+ (86400000L * 0.5));
						} else if (mRenderer.getXAxisMax() > dateLables
								.get(dateLables.size() - 1)) {
							mRenderer.setXAxisMin(dateLables.get(dateLables
									.size() - 1) - (86400000L * 0.5));
							mRenderer.setXAxisMax(requiredLastDate.getTime()
									+ (86400000L * 0.5));
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (86400000L * 0.5));
						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (86400000L * 0.5));
						}
						mRenderer.setXAxisMax((mRenderer.getXAxisMin()
								+ (2592000000L))
								+ (86400000L * 0.5));
						if (mRenderer.getXAxisMax() > dateLables
								.get(dateLables.size() - 1)) {
							mRenderer.setXAxisMax(dateLables.get(dateLables
									.size() - 1) + (86400000L * 0.5));
						}
					}
				}
			}

			sdf = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy",
					"yy"), Locale.getDefault());
			for (long xValue : dateLables) {
				mRenderer.addXTextLabel(xValue, sdf.format(new Date(xValue)));
			}
		} else if (currentGraphMode == GRAPHWEEK) {
			// Week level: the window end is the last day of the last row's week plus one week.
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());
			Date requiredLastDate = null;
			Date requiredFirstDate = null;
			try {
				Calendar localCalendar = Calendar.getInstance();
				localCalendar.setTime(lastDate);

				requiredLastDate = simpleDateFormat.parse(simpleDateFormat
						.format(GraphUtilities.getLastDayOfWeek(localCalendar)
								.getTime()));

				requiredLastDate = new Date(requiredLastDate.getTime()
						+ (86400000L * 7));

				// Coming from day level the window starts 42 days (6 weeks) before the end, and
				// from month level 84 days (12 weeks) before it. The start is then moved to a week
				// start.
				if (fromWhichGraph == GRAPHDAY) {
					requiredFirstDate = new Date(requiredLastDate.getTime()
							- (3628800000L));
				} else if (fromWhichGraph == GRAPHMONTH) {
					requiredFirstDate = new Date(requiredLastDate.getTime()
							- (7257600000L));
				}
				localCalendar.setTime(requiredFirstDate);
				requiredFirstDate = simpleDateFormat.parse(simpleDateFormat
						.format(GraphUtilities.getFirstDayOfWeek(localCalendar)
								.getTime()));

				// Labels start one week before the week of the first row, so there is an empty
				// slot before the first point.
				localCalendar.setTime(firstDate);
				firstDate = simpleDateFormat.parse(simpleDateFormat
						.format(new Date(GraphUtilities.getFirstDayOfWeek(
								localCalendar).getTimeInMillis()
								- (86400000L * 7))));
			} catch (ParseException e) {
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}
			dateLables = GraphUtilities.generateDateLables(firstDate,
					requiredLastDate, 86400000l * 31, mode);

			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHDAY) {
					if (mRenderer.getXAxisMin() > requiredLastDate.getTime()) {
						// Week windows are padded by 3.5 days, half a week.
						mRenderer
								.setXAxisMin(requiredFirstDate.getTime()
										- (86400000L * 3.5));
						mRenderer
								.setXAxisMax(requiredLastDate.getTime()
										+ (86400000L * 3.5));

						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (86400000L * 3.5));
							mRenderer.setXAxisMax(requiredLastDate.getTime()
									+ (86400000L * 3.5));
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (86400000L * 3.5));
						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (86400000L * 3.5));
						}
						// Example: a start of midnight on day d minus 3.5 days gives an end 42
						// days later plus another 3.5 days, clamped to the last label.
						mRenderer.setXAxisMax((mRenderer.getXAxisMin()
								+ (3628800000L))
								+ (86400000L * 3.5));
						if (mRenderer.getXAxisMax() > dateLables
								.get(dateLables.size() - 1)) {
							mRenderer.setXAxisMax(dateLables.get(dateLables
									.size() - 1) + (86400000L * 3.5));
						}
					}
				} else if (fromWhichGraph == GRAPHMONTH) {
					if (mRenderer.getXAxisMin() > requiredLastDate.getTime()) {
						mRenderer
								.setXAxisMin(requiredFirstDate.getTime()
										- (86400000L * 3.5));
						mRenderer
								.setXAxisMax(requiredLastDate.getTime()
										+ (86400000L * 3.5));

						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (86400000L * 3.5));
							mRenderer.setXAxisMax(requiredLastDate.getTime()
									+ (86400000L * 3.5));
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (86400000L * 3.5));
						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (86400000L * 3.5));
						}
						mRenderer.setXAxisMax((mRenderer.getXAxisMin()
								+ (7257600000L))
								+ (86400000L * 3.5));
						if (mRenderer.getXAxisMax() > dateLables
								.get(dateLables.size() - 1)) {
							mRenderer.setXAxisMax(dateLables.get(dateLables
									.size() - 1) + (86400000L * 3.5));
						}
					}
				}
			}

			sdf = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy",
					"yy"), Locale.getDefault());
			for (long xValue : dateLables) {
				mRenderer.addXTextLabel(xValue, sdf.format(new Date(xValue)));
			}

		} else if (currentGraphMode == GRAPHMONTH) {
			// Month level: labels run monthly from January 1 of the first row's year to 31 days
			// after the end of the last row's year. The end is built by setting November and day
			// 31, which the lenient Calendar turns into 1 December.
			Date requiredFirstDate = null;
			Calendar localCalendar = Calendar.getInstance();
			localCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			localCalendar.setTime(firstDate);
			localCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			localCalendar.set(Calendar.DAY_OF_MONTH, 1);
			firstDate = localCalendar.getTime();

			localCalendar.setTime(lastDate);
			localCalendar.set(Calendar.MONTH, Calendar.NOVEMBER);
			localCalendar.set(Calendar.DAY_OF_MONTH, 31);
			Date lastMonthDate = localCalendar.getTime();

			Date requiredLastDate = new Date(lastMonthDate.getTime()
					+ 2678400000l);
			// Coming from year level the window spans 744 days, 24 units of 31 days. Coming from
			// week level it spans 155 days, 5 units of 31 days.
			if (fromWhichGraph == GRAPHYEAR) {
				requiredFirstDate = new Date(lastMonthDate.getTime()
						- 64281600000l);
			} else if (fromWhichGraph == GRAPHWEEK) {
				requiredFirstDate = new Date(lastMonthDate.getTime()
						- 13392000000l);
			}

			dateLables = GraphUtilities.generateDateLables(firstDate,
					requiredLastDate, 2678400000l, 2678400000l);

			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHYEAR) {
					if (mRenderer.getXAxisMin() > requiredLastDate.getTime()) {
						mRenderer.setXAxisMin(requiredFirstDate.getTime()
								- (2678400000l * 0.5));
						mRenderer.setXAxisMax(requiredLastDate.getTime()
								+ (2678400000l * 0.5));

						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (2678400000l * 0.5));
							mRenderer.setXAxisMax(requiredLastDate.getTime()
									+ (2678400000l * 0.5));
						}
					} else {
						// The current start moves back half a month, is clamped to the first
						// label, and the window is stretched to the full width for the level it
						// came from.
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (2678400000l * 0.5));
						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (2678400000l * 0.5));
						}
						mRenderer.setXAxisMax((mRenderer.getXAxisMin()
								+ (64281600000L))
								+ (2678400000l * 0.5));
						if (mRenderer.getXAxisMax() > dateLables
								.get(dateLables.size() - 1)) {
							mRenderer.setXAxisMax(dateLables.get(dateLables
									.size() - 1) + (2678400000l * 0.5));
						}
					}
				} else if (fromWhichGraph == GRAPHWEEK) {
					if (mRenderer.getXAxisMin() > requiredLastDate.getTime()) {
						mRenderer.setXAxisMin(requiredFirstDate.getTime()
								- (2678400000l * 0.5));
						mRenderer.setXAxisMax(requiredLastDate.getTime()
								+ (2678400000l * 0.5));

						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (2678400000l * 0.5));
							mRenderer.setXAxisMax(requiredLastDate.getTime()
									+ (2678400000l * 0.5));
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (2678400000l * 0.5));
						if (mRenderer.getXAxisMin() < dateLables.get(0)) {
							mRenderer.setXAxisMin(dateLables.get(0)
									- (2678400000l * 0.5));
						}
						mRenderer.setXAxisMax((mRenderer.getXAxisMin()
								+ (13392000000l))
								+ (2678400000l * 0.5));
						if (mRenderer.getXAxisMax() > dateLables
								.get(dateLables.size() - 1)) {
							mRenderer.setXAxisMax(dateLables.get(dateLables
									.size() - 1) + (2678400000l * 0.5));
						}
					}
				}
			}

			String pattern = "MMM-yy";
			sdf = new SimpleDateFormat(pattern, Locale.getDefault());

			for (long xValue : dateLables) {
				mRenderer.addXTextLabel(xValue, sdf.format(new Date(xValue)));
			}
		} else if (currentGraphMode == GRAPHYEAR) {
			// Year level: labels run in 372-day steps from January 1 of the first row's year to
			// January 1 of the last row's year.
			Calendar localCalendar = Calendar.getInstance();
			localCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			localCalendar.setTime(firstDate);
			localCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			localCalendar.set(Calendar.DAY_OF_MONTH, 1);
			firstDate = localCalendar.getTime();

			localCalendar.setTime(lastDate);
			localCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			localCalendar.set(Calendar.DAY_OF_MONTH, 1);
			Date lastYearDate = localCalendar.getTime();

			Date requiredLastDate = new Date(lastYearDate.getTime());
			// The fallback window covers the three 372-day units before the last year's start.
			Date requiredFirstDate = new Date(lastYearDate.getTime()
					- (372 * 24 * 3600L * 1000L) * 3);

			dateLables = GraphUtilities.generateDateLables(firstDate,
					requiredLastDate, (372 * 24 * 3600L * 1000L),
					currentGraphMode);

			if (!isNotificationReceived) {
				if (mRenderer.getXAxisMin() > requiredLastDate.getTime()) {
					mRenderer
							.setXAxisMin(requiredFirstDate.getTime()
									- ((372 * 24 * 3600L * 1000L) * 0.5));
					mRenderer
							.setXAxisMax(requiredLastDate.getTime()
									+ ((372 * 24 * 3600L * 1000L) * 0.5));

					if (mRenderer.getXAxisMin() < dateLables.get(0)) {
						mRenderer
								.setXAxisMin(dateLables.get(0)
										- ((372 * 24 * 3600L * 1000L) * 0.5));
						mRenderer
								.setXAxisMax(requiredLastDate.getTime()
										+ ((372 * 24 * 3600L * 1000L) * 0.5));
					}
				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin()
							- ((372 * 24 * 3600L * 1000L) * 0.5));
					if (mRenderer.getXAxisMin() < dateLables.get(0)) {
						mRenderer
								.setXAxisMin(dateLables.get(0)
										- ((372 * 24 * 3600L * 1000L) * 0.5));
					}

					// Keeps the current start less half a unit, spans three units plus half a
					// unit, and is clamped to the last label.
					mRenderer
							.setXAxisMax((mRenderer.getXAxisMin()
									+ (372 * 24 * 3600L * 1000L) * 3)
									+ ((372 * 24 * 3600L * 1000L) * 0.5));

					if (mRenderer.getXAxisMax() > dateLables
							.get(dateLables.size() - 1)) {
						mRenderer.setXAxisMax(dateLables.get(dateLables
								.size() - 1)
								+ ((372 * 24 * 3600L * 1000L) * 0.5));
					}
				}
			}

			// Year labels show only the four-digit year.
			String pattern = "yyyy";
			sdf = new SimpleDateFormat(pattern, Locale.getDefault());

			for (long xValue : dateLables) {
				mRenderer.addXTextLabel(xValue, sdf.format(new Date(xValue)));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops bus events while the screen is paused. onResume registers again, so events reach
		// the screen only while it is showing.
		BleApi.getNotificationInstance().unregister(this);
	}

	/* Refresh the button texts when other screens post an update */
	@Subscribe
	public void onUpdateLandscapeGraph(final UpdateOtherScreenEvent event) {
		// Posted to the UI thread because updateView changes button views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		});
	}

	@Subscribe
	public void onUpdateGraph(
			final UpdateBloodPressureLandscapeGraphEvent event) {
		// A data update reloads the chart. An overview that was never zoomed resets its period
		// view; otherwise the current level is reloaded.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Clears the shared update flag before this screen reloads.
				Constants.isBPLandscapeGraphNeedToUpdate = false;

				// Kept true only for this reload so that setXAxisLabels and setZoomData leave the
				// user's window alone. It is reset at the end.
				isNotificationReceived = true;
				if (currentGraphMode == GRAPHNONE) {
					isGraphReset = true;
				}

				fillData(currentGraph, currentGraphmodevalue);
				if (graphDatas.size() > 0) {
					// Pan limits as in loadChart: one day before the first label up to the current
					// window end.
					mRenderer.setPanLimits(new double[] {
							dateLabels[0].longValue()
									- 86400000L, // minx
							mRenderer.getXAxisMax(), mRenderer.getYAxisMin(), // miny
							mRenderer.getYAxisMax() }); // maxy
				}
				mChart.repaint();
				isNotificationReceived = false;

			}
		});
	}

	/**
	 * Sets the range and today button texts from string resources. Each button is checked for
	 * null, so a call before onCreate has found the views changes nothing.
	 */
	public void updateView() {
		if (button_day != null)
			button_day.setText(R.string.GlucoseGraph_Sgmt_Day);
		if (button_week != null)
			button_week.setText(R.string.GlucoseGraph_Sgmt_Week);
		if (button_month != null)
			button_month.setText(R.string.GlucoseGraph_Sgmt_Month);
		if (button_year != null)
			button_year.setText(R.string.GlucoseGraph_Sgmt_Year);
		if (button_today != null)
			button_today.setText(R.string.GlucoseGraph_Btn_Today);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Configuration configuration = getBaseContext().getResources()
				.getConfiguration();
		// The same portrait check as onCreate, for a screen that resumes after the device was
		// turned.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish();
		}
		updateView();
		// Registration is paired with the unregister in onPause.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any configuration change this activity handles itself closes the screen, subject to the
		// orientation check in finish().
		super.onConfigurationChanged(newConfig);
		// The app language is applied again before the close request.
		Utilities.setLocale(Constants.LANGUAGE,
				PulseGraphLandscape.this);
		Constants.IS_NEW_TASK = true;
		finish();
	}

	/**
	 * Closes the screen only in portrait. In landscape a call just sets IS_NEW_TASK and the
	 * activity stays open, and the flag is set in both cases.
	 */
	@Override
	public void finish() {
		Constants.IS_NEW_TASK = true;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.finish();
		}
	}
}
