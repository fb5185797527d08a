/*
 * Shows water-chart data in a landscape achartengine line chart with Day, Week, Month and Year
 * periods, previous/next/today navigation, and zooming that changes how fine the points are.
 * onCreateView wires the buttons, builds the dataset and renderer once through loadChart, and
 * wraps them in a new GraphicalView. Every data load goes through fillData, which asks
 * GewichtDataHelper for points at the current period and granularity. setXAxisLabels then places
 * the points and either resets the visible window to the current period or, after a zoom, hands
 * over to setZoomData, while setYAxisLabels sets up the Y axis. The shared fields currentGraph,
 * currentGraphMode, fromWhichGraph, isGraphReset and isNotificationReceived must be set before
 * fillData is called, because the label and window code reads them.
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

public class WaterChartLandscapeFragment extends Fragment {

	private static final String TAG = WaterChartLandscapeFragment.class
			.getSimpleName();

	private final Logger log = LoggerFactory.getLogger(WaterChartLandscapeFragment.class);
	/**
	 * Period keys: passed to GewichtDataHelper and setXAxisLabels as the type and held in
	 * currentGraph, which is compared against them with equals.
	 */
	private final String WEEK = "Week", DAY = "Day", MONTH = "MONTH",
			YEAR = "Year";

	/**
	 * Granularity modes held in currentGraphMode; GRAPHNONE means the period's default points, and
	 * the first zoom replaces it with an explicit mode.
	 */
	private final int GRAPHWEEK = 1, GRAPHDAY = 0, GRAPHMONTH = 2,
			GRAPHYEAR = 3, GRAPHNONE = -1;

	/**
	 * Mode shown before the last granularity switch; setZoomData uses it to choose the width of
	 * the new window, e.g. 6 weeks when coming from daily points.
	 */
	private int fromWhichGraph = GRAPHDAY;

	private Button button_day = null, button_week = null, button_month = null,
			button_year = null, button_previous = null, button_next = null,
			button_today = null;
	/**
	 * Shows the text from GraphUtilities.getDateRangeLabels and is refreshed by setRanges after
	 * each move, pan or zoom.
	 */
	private TextView label_date_range = null;

	/*
	 * Layout
	 */
	private LinearLayout graphLayout = null;

	/*
	 * Achartengine Objects
	 */
	private XYMultipleSeriesDataset mDataset = null;
	/**
	 * Renderer, dataset and series are created once in initChart and survive view recreation; only
	 * mChart is rebuilt in each onCreateView.
	 */
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	/**
	 * The single time series that the points are added to; fillData clears it before each reload,
	 * but only when the reload returned data.
	 */
	private TimeSeries mCurrentSeries = null;
	private XYSeriesRenderer mSeriesRenderer = null;

	/*
	 * XAxis Labels
	 */
	private Double[] dateLabels;

	/*
	 * ScreenRotation
	 */
	private double resumeWithXMin = 0, resumeWithXMax = 0;
	/**
	 * Active period; it starts as Week, which matches the default that loadChart loads.
	 */
	private String currentGraph = WEEK;
	private int currentGraphMode = GRAPHNONE;
	/**
	 * Screen width divided by 320, set in onCreateView before loadChart; it scales line width,
	 * point size, text sizes and margins.
	 */
	private float multiplicationFactor 		= 0f;


	/*
	 * ChartData
	 */
	private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
	private GewichtDataHelper gewichtData = null;

	/*
	 * Boolean
	 */
	private boolean isGraphReset = true;
	/**
	 * True only while refreshGraphOnNotification runs; it stops setXAxisLabels and setZoomData
	 * from moving the window, so a data refresh leaves the user's view in place. isGraphReset,
	 * above, tells setXAxisLabels to rebuild the window for the current period, and that method
	 * clears it.
	 */
	private boolean isNotificationReceived = false;

	/**
	 * Inflates the layout, wires all seven buttons and builds the chart once. The order matters:
	 * multiplicationFactor and the button fields must be set before loadChart uses them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View waterGraphFragment = inflater.inflate(
				R.layout.fragment_water_chart_landscape, container, false);

		// Must come before loadChart, because initChart and setRenderingStyle scale by it.
		// Example: a 1080-pixel-wide screen gives 1080 / 320 = 3.375, so the 2f line width becomes
		// 6.75 px.
		multiplicationFactor = getMultiplicationFactor();

		gewichtData = new GewichtDataHelper(getActivity());
		graphLayout = (LinearLayout) waterGraphFragment
				.findViewById(R.id.chartLayout);

		label_date_range = (TextView) waterGraphFragment
				.findViewById(R.id.label_date_range);

		// Initialize Buttons
		button_day = (Button) waterGraphFragment
				.findViewById(R.id.button_day);
		button_week = (Button) waterGraphFragment
				.findViewById(R.id.button_week);
		button_month = (Button) waterGraphFragment
				.findViewById(R.id.button_month);
		button_year = (Button) waterGraphFragment
				.findViewById(R.id.button_year);
		button_previous = (Button) waterGraphFragment
				.findViewById(R.id.button_previous);
		button_next = (Button) waterGraphFragment
				.findViewById(R.id.button_next);
		button_today = (Button) waterGraphFragment
				.findViewById(R.id.button_today);

		// The tapped button is highlighted at once; the reload runs later from the view's message
		// queue.
		button_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				changeTextColor(v);
				v.post(new Runnable() {
					@Override
					public void run() {
						// isGraphReset makes setXAxisLabels rebuild the window around today
						// instead of calling setZoomData. GRAPHNONE clears any granularity chosen
						// by zooming before fillData passes the mode to the data helper.
						isGraphReset = true;
						currentGraph = DAY;
						currentGraphMode = GRAPHNONE;
						fillData(DAY);

						// Without data, dateLabels may be null or stale, so the pan limits are
						// left as they are. Daily panning is bounded 12 hours (43200000 ms)
						// outside the first and last label.
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 43200000L,
									dateLabels[dateLabels.length - 1].longValue()
											+ 43200000L,
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}

						// The data load runs in a task posted to the UI thread. Repaint and the
						// range label are posted after it.
						getActivity().runOnUiThread(new Runnable() {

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
		button_week.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				changeTextColor(v);
				v.post(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = WEEK;
						currentGraphMode = GRAPHNONE;
						fillData(WEEK);
						// Week pan limits run from one day before the first label to the right
						// edge that setXAxisLabels just set, the end of the current week plus 12
						// hours, so panning stops there.
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 86400000L,
									mRenderer.getXAxisMax(),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}
						getActivity().runOnUiThread(new Runnable() {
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
			public void onClick(final View v) {
				changeTextColor(v);
				v.post(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = MONTH;
						currentGraphMode = GRAPHNONE;
						fillData(MONTH);

						// Month pan limits run from one day before the first label to one day past
						// the current right edge, which is the last day of this month plus 12
						// hours.
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 86400000L,
									Double.valueOf(mRenderer.getXAxisMax())
											.longValue()
											+ 86400000L,
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}
						getActivity().runOnUiThread(new Runnable() {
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

		button_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				changeTextColor(v);
				v.post(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = YEAR;
						// Year starts at monthly points rather than GRAPHNONE, so zooming begins
						// from the GRAPHMONTH thresholds.
						currentGraphMode = GRAPHMONTH;
						fillData(YEAR);
						if (graphDatas.size() > 0) {
							// one and a half 31-day months on each side
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue()
											- 4.0176E09,
									dateLabels[dateLabels.length - 1].longValue()
											+ 4.0176E09,
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}
						getActivity().runOnUiThread(new Runnable() {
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

		// Moves the window forward by as many steps as are currently visible, so its width stays
		// the same. The zoom limits are refreshed first because the clamp further down reads them
		// back.
		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						// zoom limits: half a step beyond the first and last label
						if (currentGraphMode == GRAPHYEAR) {
							// Padding per mode: 1.60704E10 ms is 186 days, half a 372-day year
							// step; 1.3392E09 is 15.5 days, half a 31-day month; 3.024E08 is 3.5
							// days, half a week; 4.32E07 is 12 hours, half a day.
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 1.60704E10,
											dateLabels[dateLabels.length - 1]
													+ 1.60704E10,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 1.3392E09,
											dateLabels[dateLabels.length - 1]
													+ 1.3392E09,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 3.024E08,
											dateLabels[dateLabels.length - 1]
													+ 3.024E08,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 4.32E07,
											dateLabels[dateLabels.length - 1]
													+ 4.32E07,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						} else {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 4.32E07,
											dateLabels[dateLabels.length - 1]
													+ 4.32E07,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						}

						// Edges of the window before the move; the visible count below is taken on
						// this unshifted window.
						double currentMin = mRenderer.getXAxisMin();
						double currentMax = mRenderer.getXAxisMax();
						Date minDate = new Date((long) currentMin);

						Calendar cal = Calendar.getInstance();
						cal.setTime(minDate); // align to noon of that day
						// HOUR is the 12-hour field, so HOUR 0 together with PM gives 12:00.
						cal.set(Calendar.HOUR, 0);
						cal.set(Calendar.AM_PM, Calendar.PM);
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND);
						cal.clear(Calendar.MILLISECOND);
						minDate = cal.getTime();

						// The visible-point count that GraphUtilities gives for the current window
						// becomes the number of steps to move, so the new window covers the same
						// number of steps.
						int visibleCount = GraphUtilities.getVisiblePointsCount(
								dateLabels, currentMin, currentMax);

						// Example in week mode with 4 points visible: the new minimum is the
						// noon-aligned old minimum plus 4 × 604800000 ms (28 days), and the new
						// maximum is 28 days after that.
						currentMin = minDate.getTime();
						if (currentGraphMode == GRAPHYEAR) {
							currentMin += visibleCount
									* 32140800000L;
							currentMax = currentMin
									+ visibleCount
									* 32140800000L;
						} else if (currentGraphMode == GRAPHMONTH) {
							currentMin += visibleCount
									* 2678400000L;
							currentMax = currentMin
									+ visibleCount
									* 2678400000L;
						} else if (currentGraphMode == GRAPHWEEK) {
							currentMin += visibleCount
									* 604800000L;
							currentMax = currentMin
									+ visibleCount
									* 604800000L;
						} else if (currentGraphMode == GRAPHDAY) {
							currentMin += visibleCount
									* 86400000L;
							currentMax = currentMin
									+ visibleCount
									* 86400000L;
						} else {
							currentMin += visibleCount
									* 86400000L;
							currentMax = currentMin
									+ visibleCount
									* 86400000L;
						}

						// If the shifted window passes the right zoom limit, both edges slide back
						// by the overshoot so the width is kept; a maximum 2 days past the limit
						// moves both edges 2 days earlier.
						double[] limits = mRenderer.getZoomLimits();
						if (currentMax > limits[1]) {
							double difference = currentMax - limits[1];
							currentMax = limits[1];
							currentMin -= difference;
						}

						mRenderer.setXAxisMax(currentMax);
						mRenderer.setXAxisMin(currentMin);
					}

					// Repaint and the range label run whenever labels exist, even if the last
					// reload returned no data.
					mChart.repaint();
					setRanges();
				}
			}
		});
		// Mirror of the next button: it steps back by the visible count and, if the window passes
		// the left zoom limit, slides it right by the overshoot.
		button_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 1.60704E10,
											dateLabels[dateLabels.length - 1]
													+ 1.60704E10,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 1.3392E09,
											dateLabels[dateLabels.length - 1]
													+ 1.3392E09,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 3.024E08,
											dateLabels[dateLabels.length - 1]
													+ 3.024E08,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 4.32E07,
											dateLabels[dateLabels.length - 1]
													+ 4.32E07,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						} else {
							mRenderer
									.setZoomLimits(new double[] {
											dateLabels[0]
													- 4.32E07,
											dateLabels[dateLabels.length - 1]
													+ 4.32E07,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
						}

						double currentMin = mRenderer.getXAxisMin();
						double currentMax = mRenderer.getXAxisMax();
						Date minDate = new Date((long) currentMin);

						Calendar cal = Calendar.getInstance();
						cal.setTime(minDate); // align to noon of that day
						cal.set(Calendar.HOUR, 0);
						cal.set(Calendar.AM_PM, Calendar.PM);
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND);
						cal.clear(Calendar.MILLISECOND);
						minDate = cal.getTime();

						int visibleCount = GraphUtilities.getVisiblePointsCount(
								dateLabels, currentMin, currentMax);

						currentMin = minDate.getTime();
						if (currentGraphMode == GRAPHYEAR) {
							currentMin -= visibleCount
									* 32140800000L;
							currentMax = currentMin
									+ visibleCount
									* 32140800000L;
						} else if (currentGraphMode == GRAPHMONTH) {
							currentMin -= visibleCount
									* 2678400000L;
							currentMax = currentMin
									+ visibleCount
									* 2678400000L;
						} else if (currentGraphMode == GRAPHWEEK) {
							currentMin -= visibleCount
									* 604800000L;
							currentMax = currentMin
									+ visibleCount
									* 604800000L;
						} else if (currentGraphMode == GRAPHDAY) {
							currentMin -= visibleCount
									* 86400000L;
							currentMax = currentMin
									+ visibleCount
									* 86400000L;
						} else {
							currentMin -= visibleCount
									* 86400000L;
							currentMax = currentMin
									+ visibleCount
									* 86400000L;
						}

						double[] limits = mRenderer.getZoomLimits();
						// Only the left limit is checked, because this move is always toward
						// earlier dates.
						if (currentMin < limits[0]) {
							double difference = limits[0] - currentMin;
							currentMin = limits[0];
							currentMax += difference;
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

			@Override
			public void onClick(View v) {
				// Runs at once on the UI thread, unlike the posted period buttons. Year restarts at monthly
				// points, the other periods at their default daily points.
				isGraphReset = true;
				if (currentGraph.equals(YEAR)) {
					currentGraphMode = GRAPHMONTH;
				} else {
					currentGraphMode = GRAPHNONE;
				}
				// With isGraphReset set, setXAxisLabels moves the window back to the part of the
				// current period that contains today.
				fillData(currentGraph);
				mChart.repaint();
				setRanges();
			}
		});
		// The dataset and renderer are built only on first creation. When this fragment instance
		// gets a new view, the existing ones are reused, along with their labels and window.
		if (mChart == null) {
			loadChart();
		}

		// A new GraphicalView wraps the shared dataset and renderer every time, because
		// graphLayout is a new view from this inflation.
		mChart = ChartFactory.getLineChartView(getActivity(), mDataset,
				mRenderer);

		if (Build.VERSION.SDK_INT >= 11) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
		// Each pan step only refreshes the range label; points and labels are left unchanged.
		mChart.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				setRanges();
			}

			@Override
			public void panFinished() {
			}
		});
		// On each zoom step: resolve the default mode to an explicit one, refresh the zoom limits,
		// switch granularity if the visible count crosses a threshold, then relabel and refresh
		// the range text.
		mChart.addZoomListener(new ZoomListener() {
			@Override
			public void zoomApplied(ZoomEvent zoomEvent) {

				// GRAPHNONE has no thresholds, so the first zoom resolves it: Year becomes monthly
				// points and the other periods become daily points.
				if (currentGraphMode == GRAPHNONE) {
					if (currentGraph.equals(YEAR)) {
						currentGraphMode = GRAPHMONTH;
					} else {
						currentGraphMode = GRAPHDAY;
					}
				}

				double min = mRenderer.getXAxisMin();
				double max = mRenderer.getXAxisMax();

				int count = 0;

				// count stays 0 until labels exist; it is read by the threshold switch below.
				if (dateLabels != null && dateLabels.length > 0) {
					count = GraphUtilities.getVisiblePointsCount(dateLabels,
							min, max);
				}

				// Zoom limits use the same half-step padding per mode as the next and previous
				// buttons.
				if (graphDatas.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer
								.setZoomLimits(new double[] {
										dateLabels[0]
												- 1.60704E10,
										dateLabels[dateLabels.length - 1]
												+ 1.60704E10,
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer
								.setZoomLimits(new double[] {
										dateLabels[0]
												- 1.3392E09,
										dateLabels[dateLabels.length - 1]
												+ 1.3392E09,
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer
								.setZoomLimits(new double[] {
										dateLabels[0]
												- 3.024E08,
										dateLabels[dateLabels.length - 1]
												+ 3.024E08,
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHDAY) {
						mRenderer
								.setZoomLimits(new double[] {
										dateLabels[0]
												- 4.32E07,
										dateLabels[dateLabels.length - 1]
												+ 4.32E07,
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax() });
					} else {
						mRenderer.setZoomLimits(new double[] { dateLabels[0],
								dateLabels[dateLabels.length - 1],
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					}
				}
				// switch granularity when too many or too few points are visible
				switch (currentGraphMode) {
				// Thresholds in visible points: day above 40 goes to week; week below 4 goes to
				// day and above 17 to month; month below 3 goes to week and above 34 to year; year
				// below 2 goes to month. Example: zooming out on daily points until 41 are visible
				// reloads weekly points.
				case GRAPHDAY:
					if (count > 40) {
						currentGraphMode = GRAPHWEEK;
						// fromWhichGraph records the mode being left. isGraphReset is already
						// false here, so fillData reaches setZoomData, which reads both fields;
						// that is why both are set before the reload.
						fromWhichGraph = GRAPHDAY;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							// The pan limits take the new mode's padding, here 3.5 days around the
							// weekly labels.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0]
											- 3.024E08,
									dateLabels[dateLabels.length - 1]
											+ 3.024E08,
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
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- 4.32E07,
											dateLabels[dateLabels.length - 1]
													+ 4.32E07,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					} else if (count > 17) {
						currentGraphMode = GRAPHMONTH;
						fromWhichGraph = GRAPHWEEK;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- 1.3392E09,
											dateLabels[dateLabels.length - 1]
													+ 1.3392E09,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				case GRAPHMONTH:
					if (count < 3) {
						currentGraphMode = GRAPHWEEK;
						fromWhichGraph = GRAPHMONTH;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- 3.024E08,
											dateLabels[dateLabels.length - 1]
													+ 3.024E08,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					} else if (count > 34) {
						currentGraphMode = GRAPHYEAR;
						fromWhichGraph = GRAPHMONTH;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- 1.60704E10,
											dateLabels[dateLabels.length - 1]
													+ 1.60704E10,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				case GRAPHYEAR:
					if (count < 2) {
						currentGraphMode = GRAPHMONTH;
						fromWhichGraph = GRAPHYEAR;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- 1.3392E09,
											dateLabels[dateLabels.length - 1]
													+ 1.3392E09,
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				}

				// checkVisibleCount rebuilds the X text labels for whatever mode is now in force
				// and thins them when many are visible.
				if (dateLabels != null) {
					checkVisibleCount();
					setRanges();
				}
			}

			@Override
			public void zoomReset() {

			}

		}, true, true);

		mRenderer.setSelectableBuffer(20);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		// The chart fills graphLayout; setRanges then writes the range label for the initial
		// window.
		graphLayout.addView(mChart, params);
		setRanges();
		// Highlights the button of the current period. On recreation this keeps the earlier
		// choice, because currentGraph lives in the fragment instance.
		if (currentGraph.equals(DAY)) {
			button_day.setTextColor(getResources()
					.getColor(R.color.ilink_orange));
		}
		if (currentGraph.equals(WEEK)) {
			button_week.setTextColor(getResources()
					.getColor(R.color.ilink_orange));
		}
		if (currentGraph.equals(MONTH)) {
			button_month.setTextColor(getResources().getColor(
					R.color.ilink_orange));
		}
		if (currentGraph.equals(YEAR)) {
			button_year.setTextColor(getResources()
					.getColor(R.color.ilink_orange));
		}
		return waterGraphFragment;
	}

	/**
	 * Builds the dataset and renderer, styles them and loads the default week view. The order
	 * matters because fillData writes into the series and renderer that initChart creates.
	 */
	public void loadChart() {
		initChart();
		setRenderingStyle();
		fillData(WEEK);
		if (graphDatas.size() > 0) {
			mRenderer.setPanLimits(new double[] {
					dateLabels[0].longValue() - 86400000L,
					mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
					mRenderer.getYAxisMax() });
		}
		// Needs the button fields, which onCreateView assigns before it calls this method.
		changeTextColor(button_week);
	}

	/**
	 * One TimeSeries with one matching series renderer; achartengine pairs series with renderers
	 * by index, so each is added exactly once here.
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
	 * Only horizontal pan and zoom are enabled, so the Y axis stays at the range setYAxisLabels
	 * sets. Sizes are multiplied by multiplicationFactor.
	 */
	public void setRenderingStyle() {

		mRenderer
				.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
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
		mRenderer.setYLabelsPadding(10);
		mRenderer.setXLabelsAngle(-45f);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setPointSize(3.0f * multiplicationFactor);
		mRenderer.setInScroll(true);
		mRenderer.setShowLegend(false);

		mRenderer.setLabelsTextSize(8.0f * multiplicationFactor);
		mRenderer.setLabelsTextSize(8.0f * multiplicationFactor);
		mRenderer.setAxisTitleTextSize(8.0f * multiplicationFactor);

		// Margins are top, left, bottom, right; with a factor of 3.375 the left margin is (int)
		// (35 × 3.375) = 118 px.
		mRenderer.setMargins(new int[] { (int) (5.0f * multiplicationFactor),
				(int) (35.0f * multiplicationFactor),
				(int) (18.0f * multiplicationFactor),
				(int) (10.0f * multiplicationFactor) });

		mRenderer.setShowTickMarks(false);

		mRenderer.setYLabelsVerticalPadding(-2.0f * multiplicationFactor);
	}

	/**
	 * Replaces graphDatas with the helper's points for the period and current mode, then rebuilds
	 * the series and labels. With no points, the series, labels and dateLabels stay as they were,
	 * so callers check graphDatas.size() before reading dateLabels.
	 */
	public void fillData(String type) {
		graphDatas = gewichtData.getWaterChartGraphData(type, currentGraphMode);

		if (graphDatas.size() > 0) {
			mCurrentSeries.clear();
			setXAxisLabels(graphDatas, type);
			setYAxisLabels(graphDatas, type);
			// dateLabels takes the label positions setXAxisLabels just added. Sorting makes index
			// 0 the earliest and the last index the latest, which the pan and zoom limit code
			// relies on.
			dateLabels = mRenderer.getXTextLabelLocations();
			Arrays.sort(dateLabels);
		}
	}

	/**
	 * Adds every point to the series, then builds the X text labels and the visible window. The
	 * date used for each point depends on type and mode; the window logic depends on currentGraph
	 * and isGraphReset.
	 */
	public void setXAxisLabels(ArrayList<GraphData> graphDatas, String type) {
		Date firstX = null, lastX = null;

		// Labels are cleared here, so setZoomData and the reset branches below only ever add.
		mRenderer.clearXTextLabels();
		// The loop walks from the last entry to the first. The first one visited becomes firstX
		// and each later one overwrites lastX, so lastX ends as the date of entry 0.
		int x = 1, size = graphDatas.size() - 1;
		for (int y = size; y >= 0; y--) {
			GraphData data = graphDatas.get(y);
			Date date = null;
			try {
				if (type.equals(DAY) || type.equals(WEEK) || type.equals(MONTH)) {

					// Monthly points sit on the first of their month, parsed from month and year.
					// Yearly points use the first date GraphUtilities returns for the year, and
					// all others use their yyyy-MM-dd date.
					if (currentGraphMode == GRAPHMONTH) {
						String pattern = "MM-yyyy";

						SimpleDateFormat dateFormat = new SimpleDateFormat(
								pattern, Locale.getDefault());

						Date dt = dateFormat.parse(data.getMonth() + "-"
								+ data.getYear());
						mCurrentSeries.add(dt, data.getValue());
						date = dt;

					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> results = GraphUtilities
								.getYearsStartEndDate(data.getYear());
						mCurrentSeries.add(results.get(0), data.getValue());
						date = results.get(0);
					} else {
						String pattern = "yyyy-MM-dd";
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								pattern, Locale.getDefault());

						Date dt = dateFormat.parse(data.getDate());
						mCurrentSeries.add(dt, data.getValue());
						date = dt;
					}

				} else if (type.equals(YEAR)) {

					// For the Year period, GRAPHNONE also gets monthly points.
					if (currentGraphMode == GRAPHMONTH
							|| currentGraphMode == GRAPHNONE) {
						String pattern = "MM-yyyy";

						SimpleDateFormat dateFormat = new SimpleDateFormat(
								pattern, Locale.getDefault());

						Date dt = dateFormat.parse(data.getMonth() + "-"
								+ data.getYear());
						mCurrentSeries.add(dt, data.getValue());
						date = dt;
					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> results = GraphUtilities
								.getYearsStartEndDate(data.getYear());
						mCurrentSeries.add(results.get(0), data.getValue());
						date = results.get(0);
					} else {
						String pattern = "yyyy-MM-dd";
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								pattern, Locale.getDefault());
						Date dt = dateFormat.parse(data.getDate());
						mCurrentSeries.add(dt, data.getValue());
						date = dt;
						dateFormat = new SimpleDateFormat("MM/dd/yy",
								Locale.ENGLISH);
					}

				}

				if (x == 1) {
					firstX = date;
				} else {
					lastX = date;
				}

			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			x++;
		}

		// With a single entry the loop never sets lastX, so lastX takes firstX's value.
		if (size == 0) {
			lastX = firstX;
		}

		// label step: day, week, 31-day month or 372-day year
		long graphMode = 86400000L;
		if (currentGraphMode == GRAPHMONTH) {
			graphMode = 2678400000L;
		} else if (currentGraphMode == GRAPHWEEK) {
			graphMode = 604800000L;
		} else if (currentGraphMode == GRAPHYEAR) {
			graphMode = 32140800000L;
		}

		// Day reset: the window becomes today ±12 hours, and daily labels run from firstX up to
		// today.
		if (currentGraph.equals(DAY)) {
			String pattern = "yyyy-MM-dd";

			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());
			if (isGraphReset) {
				isGraphReset = false;
				Date rightLeftDate = null;
				List<Long> dateLabels = null;
				try {
					Date date = new Date();

					// Formatting as yyyy-MM-dd and parsing back drops the time, giving midnight
					// today.
					Date dt = dateFormat.parse(dateFormat.format(date));

					rightLeftDate = dt;

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// For Set Default Left Right Fixed Value
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(rightLeftDate.getTime()
							- 4.32E07);
					mRenderer.setXAxisMax(rightLeftDate.getTime()
							+ 4.32E07);
				}

				dateLabels = GraphUtilities.generateDateLables(firstX,
						rightLeftDate, 86400000L, graphMode);

				// Label text uses Constants.DATE_FORMAT with a two-digit year.
				SimpleDateFormat dateFormatReplace = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());

				for (long date : dateLabels) {
					mRenderer.addXTextLabel(date,
							dateFormatReplace.format(new Date(date)));
				}
			} else {
				// After a zoom isGraphReset is false, so the window and labels come from
				// setZoomData using the mode the zoom chose.
				setZoomData(firstX, lastX, graphMode);
			}
		} else if (currentGraph.equals(WEEK)) {

			String pattern = "yyyy-MM-dd";

			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());

			// Week reset: the window spans the first to the last day of the current week, padded
			// 12 hours each side, and firstX moves back to the first day of its own week so labels
			// start on a week start.
			if (isGraphReset) {
				isGraphReset = false;
				Date rightDate = null, leftDate = null;
				List<Long> dateLabels = null;
				try {

					Calendar cal = Calendar.getInstance();
					Date date = new Date();
					cal.setTime(date);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.clear(Calendar.MINUTE);
					cal.clear(Calendar.SECOND);
					cal.clear(Calendar.MILLISECOND);

					Date dt = dateFormat.parse(dateFormat.format(GraphUtilities
							.getFirstDayOfTheWeek(cal).getTime()));

					leftDate = dt;

					cal.setTime(date);
					dt = dateFormat.parse(dateFormat.format(GraphUtilities
							.getLastDayOfTheWeek(cal).getTime()));
					rightDate = dt;

					cal.setTime(firstX);

					dt = dateFormat.parse(dateFormat.format(GraphUtilities
							.getFirstDayOfTheWeek(cal).getTime()));

					firstX = dt;

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// For Set Default Left Right Fixed Value
				if (!isNotificationReceived) {
					mRenderer
							.setXAxisMin(leftDate.getTime()
									- 4.32E07);
					mRenderer
							.setXAxisMax(rightDate.getTime()
									+ 4.32E07);
				}

				dateLabels = GraphUtilities.generateDateLables(firstX,
						rightDate, 604800000L, graphMode);

				SimpleDateFormat dateFormatReplace = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());

				for (long date : dateLabels) {
					mRenderer.addXTextLabel(date,
							dateFormatReplace.format(new Date(date)));
				}
			} else {
				setZoomData(firstX, lastX, graphMode);
			}
		} else if (currentGraph.equals(MONTH)) {

			String pattern = "yyyy-MM-dd";

			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());

			// Month reset: the window spans the first to the last day of this month, padded 12
			// hours. lastDateOfMonth is read before the day is changed, so it belongs to the
			// current month.
			if (isGraphReset) {
				isGraphReset = false;
				Date rightDate = null, leftDate = null;
				List<Long> dateLabels = null;
				try {
					Calendar cal = Calendar.getInstance();
					Date date = new Date();
					cal.setTime(date);
					int lastDateOfMonth = cal.getActualMaximum(Calendar.DATE);
					cal.set(Calendar.DATE, 1);
					Date dt = dateFormat.parse(dateFormat.format(cal.getTime()));

					leftDate = dt;

					cal.setTime(date);
					cal.set(Calendar.DAY_OF_MONTH, lastDateOfMonth);

					dt = dateFormat.parse(dateFormat.format(cal.getTime()));

					rightDate = dt;

					cal.setTime(firstX);
					cal.set(Calendar.DATE, 1);

					dt = dateFormat.parse(dateFormat.format(cal.getTime()));

					firstX = dt;

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// For Set Default Left Right Fixed Value
				if (!isNotificationReceived) {
					mRenderer
							.setXAxisMin(leftDate.getTime()
									- 4.32E07);
					mRenderer
							.setXAxisMax(rightDate.getTime()
									+ 4.32E07);
				}

				dateLabels = GraphUtilities.generateDateLables(firstX,
						rightDate, 2678400000L,
						graphMode);

				SimpleDateFormat dateFormatReplace = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());
				// Even-indexed labels get text and odd ones an empty string, which halves the
				// printed labels.
				int z = 0;
				for (long date : dateLabels) {
					if (z % 2 == 0) {
						mRenderer.addXTextLabel(date,
								dateFormatReplace.format(new Date(date)));
					} else {
						mRenderer.addXTextLabel(date, "");
					}
					z++;
				}
			} else {
				setZoomData(firstX, lastX, graphMode);
			}
		} else if (currentGraph.equals(YEAR)) {

			// Year reset: the window runs from 1 January of this year to month index 10, day 31,
			// which the lenient Calendar normalises to 1 December. Both ends are padded by 15.5
			// days, and monthly labels start on 1 January of firstX's year.
			if (isGraphReset) {
				isGraphReset = false;
				List<Long> dateLabels = null;
				// Set Minimum and maximum value for current year.
				Calendar cal = Calendar.getInstance();
				Date date = new Date();
				cal.setTime(date);
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				Date leftDate = cal.getTime();

				cal.setTime(date);
				cal.set(Calendar.MONTH, 10);
				cal.set(Calendar.DAY_OF_MONTH, 31);
				Date rightDate = cal.getTime();

				cal.setTime(firstX);
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				firstX = cal.getTime();

				/* Set min max range */
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(leftDate.getTime()
							- 1.3392E09);
					mRenderer.setXAxisMax(rightDate.getTime()
							+ 1.3392E09);
				}

				// Generate labels between x axis start date and end date.
				String pattern = "MMM-yy";

				dateLabels = GraphUtilities.generateDateLables(firstX,
						rightDate, 2678400000L,
						2678400000L);

				SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
						Locale.getDefault());

				for (long dt : dateLabels) {
					mRenderer.addXTextLabel(dt,
							dateFormat.format(new Date(dt)));
				}

			} else {
				setZoomData(firstX, lastX, graphMode);
			}
		}
		// setXLabels(0) turns off achartengine's numeric X labels so that only the text labels
		// show.
		mRenderer.setXLabels(0);
	}

	/**
	 * The Y axis does not depend on the points. Labels come from GraphUtilities for the values 25
	 * and 80, the axis is fixed at 20 to 85, and the label count is (end − start) / interval,
	 * truncated.
	 */
	public void setYAxisLabels(ArrayList<GraphData> graphDatas, String type) {
		/* Y Axis Start */
		if (graphDatas.size() > 0) {

			double[] yAxisValues = GraphUtilities.getYAxisMaxAndMinValues(
					25, 80);

			double start = yAxisValues[0],
			end = yAxisValues[1], interval = yAxisValues[2];
			mRenderer.setYAxisMin(20);
			mRenderer.setYAxisMax(85);
			List<Double> digits = MathHelper.getLabels(start, end,
					(int) ((end - start) / interval));
			mRenderer.clearYTextLabels();
			for (double digit : digits) {
				// Each label shows the value rounded to a whole number, followed by two spaces.
				mRenderer.addYTextLabel(digit, Math.round(digit) + "  ");
			}
		}
		// setYLabels(0) hides the automatic Y labels; this runs even when there is no data.
		mRenderer.setYLabels(0);
	}

	/**
	 * Restores the window saved by onStop. Both edges must be non-zero, so the first resume after
	 * creation keeps the window that loadChart set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (resumeWithXMax != 0 && resumeWithXMin != 0) {
			mRenderer.setXAxisMax(resumeWithXMax);
			mRenderer.setXAxisMin(resumeWithXMin);
			mChart.repaint();
			setRanges();
		}
		// gewichtData is normally created in onCreateView; this only fills it if it is still null.
		if (gewichtData == null) {
			gewichtData = new GewichtDataHelper(getActivity());
		}
	}

	/**
	 * Turns v orange and the other three period buttons white. The comparison is by identity, so a
	 * view that is none of the four leaves all four white.
	 */
	private void changeTextColor(View v) {
		ArrayList<View> object = new ArrayList<View>();
		object.add(button_day);
		object.add(button_week);
		object.add(button_month);
		object.add(button_year);

		for (View view : object) {
			if (view == v) {
				((Button) view).setTextColor(getResources().getColor(
						R.color.ilink_orange));
			} else {
				((Button) view).setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Saves the visible X window so onResume can restore it after the fragment is stopped and
	 * started again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		resumeWithXMin = mRenderer.getXAxisMin();
		resumeWithXMax = mRenderer.getXAxisMax();
	}

	/**
	 * Reads the default display's metrics through the activity, so the fragment must be attached.
	 * The result is the width in pixels divided by 320, e.g. 1.0 on a 320-pixel-wide screen.
	 */
	private float getMultiplicationFactor() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float factor=0f;
		factor=metrics.widthPixels/320f;
		return factor;
	}

	/*
	 * fromWhichGraph - the graph mode that was shown before zooming
	 */
	private void setZoomData(Date firstX, Date lastX, long graphMode) {
		// Daily
		if (currentGraphMode == GRAPHDAY) {
			// Daily labels run from firstX to one day after lastX. leftDate is set only when
			// coming from weekly points, as the start of a 30-day (2592000000 ms) span ending at
			// rightDate.
			List<Long> dateLabels = null;
			Date leftDate = null;
			Date rightDate = new Date(lastX.getTime()
					+ 86400000L);

			// Zoomed in from weekly: show 30 days
			if (fromWhichGraph == GRAPHWEEK) {
				leftDate = new Date(rightDate.getTime()
						- 2592000000L);
			}

			dateLabels = GraphUtilities.generateDateLables(firstX, rightDate,
					86400000L, graphMode);

			// For Set Default Left Right Fixed Value
			if (!isNotificationReceived && fromWhichGraph == GRAPHWEEK) {
				// If the current window starts past the data, it jumps to that 30-day span padded
				// 12 hours, then is pulled in if it passes the first or last label. Otherwise the
				// left edge is kept but widened by 12 hours and clamped, and the width is set to
				// 30 days.
				if (mRenderer.getXAxisMin() > rightDate.getTime()) {
					mRenderer.setXAxisMin(leftDate.getTime()
							- 4.32E07);
					mRenderer.setXAxisMax(rightDate.getTime()
							+ 4.32E07);

					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0)
								- 4.32E07);
						mRenderer.setXAxisMax(rightDate.getTime()
								+ 4.32E07);
					} else if (mRenderer.getXAxisMax() > dateLabels
							.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMin(dateLabels.get(dateLabels.size() - 1)
								- 4.32E07);
						mRenderer.setXAxisMax(rightDate.getTime()
								+ 4.32E07);
					}
				} else {
					// Example: a left edge L gives a minimum of L − 12h and a maximum of L − 12h +
					// 30 days + 12h, which is exactly 30 days after L when no clamp applies.
					mRenderer
							.setXAxisMin(mRenderer.getXAxisMin()
									- 4.32E07);
					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0)
								- 4.32E07);
					}

					mRenderer
							.setXAxisMax(mRenderer.getXAxisMin()
									+ 2.592E09
									+ 4.32E07);

					if (mRenderer.getXAxisMax() > dateLabels
							.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMax(dateLabels
								.get(dateLabels.size() - 1)
								+ 4.32E07);
					}
				}
			}

			SimpleDateFormat dateFormatReplace = new SimpleDateFormat(
					Constants.DATE_FORMAT.replace("yyyy", "yy"),
					Locale.getDefault());

			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date,
						dateFormatReplace.format(new Date(date)));
			}

		}
		// Weekly
		else if (currentGraphMode == GRAPHWEEK) {
			// Weekly labels run from one week before the start of firstX's week to one week after
			// the last day of lastX's week.
			List<Long> dateLabels = null;

			String pattern = "yyyy-MM-dd";

			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());

			Date leftDate = null, rightDate = null;
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(lastX);
				Date dt = dateFormat.parse(dateFormat.format(GraphUtilities
						.getLastDayOfWeek(cal).getTime()));

				rightDate = dt;

				rightDate = new Date(rightDate.getTime()
						+ 604800000L);

				// Zoomed out from daily: show 6 weeks
				if (fromWhichGraph == GRAPHDAY) {
					leftDate = new Date(rightDate.getTime()
							- 3628800000L);
				}
				// Zoomed in from monthly: show 12 weeks
				else if (fromWhichGraph == GRAPHMONTH) {
					leftDate = new Date(rightDate.getTime()
							- 7257600000L);
				}

				// leftDate is snapped to the first day of its week, so the window starts on a week
				// boundary.
				cal.setTime(leftDate);
				dt = dateFormat.parse(dateFormat.format(GraphUtilities
						.getFirstDayOfWeek(cal).getTime()));

				leftDate = dt;

				cal.setTime(firstX);
				dt = dateFormat.parse(dateFormat.format(new Date(GraphUtilities
						.getFirstDayOfWeek(cal).getTimeInMillis()
						- 604800000L)));
				firstX = dt;

			} catch (ParseException e) {
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}

			dateLabels = GraphUtilities.generateDateLables(firstX, rightDate,
					2678400000L, graphMode);

			// For Set Default Left Right Fixed Value
			if (!isNotificationReceived) {
				// Coming from daily, the window is 6 weeks (3.6288E09 ms) plus 3.5-day padding;
				// from monthly it is 12 weeks (7.2576E09 ms). A window that starts past the data
				// jumps to leftDate through rightDate instead.
				if (fromWhichGraph == GRAPHDAY) {
					if (mRenderer.getXAxisMin() > rightDate.getTime()) {
						mRenderer.setXAxisMin(leftDate.getTime()
								- 3.024E08);
						mRenderer.setXAxisMax(rightDate.getTime()
								+ 3.024E08);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0)
									- 3.024E08);
							mRenderer.setXAxisMax(rightDate.getTime()
									+ 3.024E08);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- 3.024E08);
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0)
									- 3.024E08);
						}

						mRenderer
								.setXAxisMax(mRenderer.getXAxisMin()
										+ 3.6288E09
										+ 3.024E08);

						if (mRenderer.getXAxisMax() > dateLabels
								.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels
									.get(dateLabels.size() - 1)
									+ 3.024E08);
						}
					}
				} else if (fromWhichGraph == GRAPHMONTH) {
					if (mRenderer.getXAxisMin() > rightDate.getTime()) {
						mRenderer.setXAxisMin(leftDate.getTime()
								- 3.024E08);
						mRenderer.setXAxisMax(rightDate.getTime()
								+ 3.024E08);
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0)
									- 3.024E08);
							mRenderer.setXAxisMax(rightDate.getTime()
									+ 3.024E08);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- 3.024E08);
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0)
									- 3.024E08);
						}
						mRenderer
								.setXAxisMax(mRenderer.getXAxisMin()
										+ 7.2576E09
										+ 3.024E08);
						if (mRenderer.getXAxisMax() > dateLabels
								.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels
									.get(dateLabels.size() - 1)
									+ 3.024E08);
						}

					}
				}
			}

			SimpleDateFormat dateFormatReplace = new SimpleDateFormat(
					Constants.DATE_FORMAT.replace("yyyy", "yy"),
					Locale.getDefault());

			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date,
						dateFormatReplace.format(new Date(date)));
			}
		}
		// Monthly
		else if (currentGraphMode == GRAPHMONTH) {
			List<Long> dateLabels = null;

			Date rightDate = null, leftDate = null;

			// Monthly: firstX moves to 1 January of its year, and time is month index 10, day 31
			// of lastX's year, normalised to 1 December; rightDate is 31 days after that.
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.SUNDAY);
			cal.setTime(firstX);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			firstX = cal.getTime();

			cal.setTime(lastX);
			cal.set(Calendar.MONTH, 10);
			cal.set(Calendar.DAY_OF_MONTH, 31);
			Date time = cal.getTime();

			rightDate = new Date(time.getTime()
					+ 2678400000L);

			// Zoomed in from yearly: show 24 months
			if (fromWhichGraph == GRAPHYEAR) {
				leftDate = new Date(time.getTime()
						- 64281600000L);
			}
			// Zoomed out from weekly: show 5 months
			else if (fromWhichGraph == GRAPHWEEK) {
				leftDate = new Date(time.getTime()
						- 13392000000L);
			}

			dateLabels = GraphUtilities
					.generateDateLables(
							firstX,
							rightDate,
							2678400000L,
							2678400000L);

			// For Set Default Left Right Fixed Value
			if (!isNotificationReceived) {
				// The window is 744 days wide (6.42816E10 ms, 24 × 31) when coming from yearly or
				// 155 days (1.3392E10 ms, 5 × 31) when coming from weekly, each padded by 15.5
				// days and clamped to the labels.
				if (fromWhichGraph == GRAPHYEAR) {
					if (mRenderer.getXAxisMin() > rightDate.getTime()) {
						mRenderer
								.setXAxisMin(leftDate.getTime()
										- 1.3392E09);
						mRenderer
								.setXAxisMax(rightDate.getTime()
										+ 1.3392E09);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer
									.setXAxisMin(dateLabels.get(0)
											- 1.3392E09);
							mRenderer
									.setXAxisMax(rightDate.getTime()
											+ 1.3392E09);
						}
					} else {
						mRenderer
								.setXAxisMin(mRenderer.getXAxisMin()
										- 1.3392E09);
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer
									.setXAxisMin(dateLabels.get(0)
											- 1.3392E09);
						}

						mRenderer
								.setXAxisMax(mRenderer.getXAxisMin()
										+ 6.42816E10
										+ 1.3392E09);

						if (mRenderer.getXAxisMax() > dateLabels
								.get(dateLabels.size() - 1)) {
							mRenderer
									.setXAxisMax(dateLabels
											.get(dateLabels.size() - 1)
											+ 1.3392E09);
						}
					}
				} else if (fromWhichGraph == GRAPHWEEK) {
					if (mRenderer.getXAxisMin() > rightDate.getTime()) {
						mRenderer
								.setXAxisMin(leftDate.getTime()
										- 1.3392E09);
						mRenderer
								.setXAxisMax(rightDate.getTime()
										+ 1.3392E09);
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer
									.setXAxisMin(dateLabels.get(0)
											- 1.3392E09);
							mRenderer
									.setXAxisMax(rightDate.getTime()
											+ 1.3392E09);
						}
					} else {
						mRenderer
								.setXAxisMin(mRenderer.getXAxisMin()
										- 1.3392E09);
						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer
									.setXAxisMin(dateLabels.get(0)
											- 1.3392E09);
						}

						mRenderer
								.setXAxisMax(mRenderer.getXAxisMin()
										+ 1.3392E10
										+ 1.3392E09);

						if (mRenderer.getXAxisMax() > dateLabels
								.get(dateLabels.size() - 1)) {
							mRenderer
									.setXAxisMax(dateLabels
											.get(dateLabels.size() - 1)
											+ 1.3392E09);
						}
					}
				}
			}
			// Monthly labels use the short month name and a two-digit year.
			String pattern = "MMM-yy";

			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());

			for (long dt : dateLabels) {
				mRenderer.addXTextLabel(dt, dateFormat.format(new Date(dt)));
			}
		}
		// Yearly
		else if (currentGraphMode == GRAPHYEAR) {
			List<Long> dateLabels = null;
			Date rightDate = null, leftDate = null, firstDate = null;

			// Yearly labels step 372 days from 1 January of firstX's year to 1 January of lastX's
			// year. leftDate lies 1116 days (three 372-day steps) before the right end.
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.SUNDAY);
			cal.setTime(firstX);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			firstDate = cal.getTime();

			cal.setTime(lastX);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			Date time = cal.getTime();

			rightDate = new Date(time.getTime());

			// show three 372-day years
			leftDate = new Date(time.getTime()
					- 96422400000L);

			dateLabels = GraphUtilities.generateDateLables(firstDate,
					rightDate, 32140800000L,
					currentGraphMode);

			// For Set Default Left Right Fixed Value
			if (!isNotificationReceived) {
				// Same rule as the other modes, with 186-day padding: a window past the data jumps
				// to the last three steps; otherwise the left edge widens by 186 days and is
				// clamped, and the width becomes 1116 days plus padding, clamped to the last
				// label.
				if (mRenderer.getXAxisMin() > rightDate.getTime()) {
					mRenderer
							.setXAxisMin(leftDate.getTime()
									- 1.60704E10);
					mRenderer
							.setXAxisMax(rightDate.getTime()
									+ 1.60704E10);
					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer
								.setXAxisMin(dateLabels.get(0)
										- 1.60704E10);
						mRenderer
								.setXAxisMax(rightDate.getTime()
										+ 1.60704E10);
					}
				} else {
					mRenderer
							.setXAxisMin(mRenderer.getXAxisMin()
									- 1.60704E10);
					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer
								.setXAxisMin(dateLabels.get(0)
										- 1.60704E10);
					}

					mRenderer
							.setXAxisMax(mRenderer.getXAxisMin()
									+ 9.64224E10
									+ 1.60704E10);

					if (mRenderer.getXAxisMax() > dateLabels
							.get(dateLabels.size() - 1)) {
						mRenderer
								.setXAxisMax(dateLabels
										.get(dateLabels.size() - 1)
										+ 1.60704E10);
					}
				}
			}
			String pattern = "yyyy";

			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());

			for (long dt : dateLabels) {
				mRenderer.addXTextLabel(dt, dateFormat.format(new Date(dt)));
			}
		}
	}

	/**
	 * Needs labels to exist; a blank range text from GraphUtilities leaves the previous label text
	 * in place.
	 */
	private void setRanges() {
		if (dateLabels != null) {
			String range = GraphUtilities.getDateRangeLabels(dateLabels,
					mRenderer, currentGraph, currentGraphMode);
			if (range.trim().length() > 0) {
				label_date_range.setText(range);
			}
		}
	}

	/*
	 * For X-Axis Labels
	 */
	private void checkVisibleCount() {
		// Rebuilds every X text label from dateLabels in the format for the current mode. Above 25
		// visible points only even-indexed labels carry text, so 30 visible points print every
		// other date.
		int visiblePoints = GraphUtilities.getVisiblePointsCount(dateLabels,
				mRenderer.getXAxisMin(), mRenderer.getXAxisMax());

		String pattern = "";
		SimpleDateFormat dateFormat = null;

		if (currentGraphMode == GRAPHMONTH) {
			pattern = "MMM-yy";

			dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		} else if (currentGraphMode == GRAPHYEAR) {
			pattern = "yyyy";

			dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		} else {
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace(
					"yyyy", "yy"), Locale.getDefault());
		}

		// Clearing first gives every position in dateLabels exactly one label again.
		mRenderer.clearXTextLabels();
		if (visiblePoints > 25) {
			int x = 0;
			for (double date : Arrays.asList(dateLabels)) {
				if (x % 2 == 0) {
					mRenderer.addXTextLabel((long) date,
							dateFormat.format(new Date((long) date)));
				} else {
					mRenderer.addXTextLabel((long) date, "");
				}
				x++;
			}
		} else {
			for (double date : Arrays.asList(dateLabels)) {
				mRenderer.addXTextLabel((long) date,
						dateFormat.format(new Date((long) date)));
			}
		}
	}

	/**
	 * Reapplies the button texts from string resources; each null check lets this run before
	 * onCreateView has assigned the buttons.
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
	 * Reloads the current period when new data arrives without moving the user's window.
	 * isNotificationReceived stays true through fillData so the window-setting code is skipped,
	 * and it is cleared at the end. A null graphLayout means the view does not exist yet, so
	 * nothing runs.
	 */
	public void refreshGraphOnNotification() {
		if (graphLayout != null) {
			isNotificationReceived = true;
			// An unzoomed view is reset in its period. A zoomed view keeps its period and
			// granularity.
			if (currentGraphMode == GRAPHNONE) {
				isGraphReset = true;
			}
			fillData(currentGraph);
			if (graphDatas.size() > 0) {
				// Pan limits are reset to begin one day before the first label and end at the
				// current right edge, for every period.
				mRenderer.setPanLimits(new double[] {
						dateLabels[0].longValue() - 86400000L,
						mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
						mRenderer.getYAxisMax() });
			}
			mChart.repaint();
			isNotificationReceived = false;
		}
	}
}
