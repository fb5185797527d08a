/*
 * Draws a landscape line chart of one series of GraphData values, loaded from GewichtDataHelper,
 * with AChartEngine. The user can pick a day, week, month or year range, step the visible window
 * back and forth, and pinch-zoom between granularities. Two fields hold the state. currentGraph is
 * the range the user picked with a button, and currentGraphMode is the granularity that zooming
 * has switched to. loadChart must build the dataset and renderer before onCreateView wraps them in
 * a GraphicalView. Each reload then runs fillData: the X labels are built first, then the Y
 * labels, and the sorted X label positions are copied into dateLabels. The pan limits, zoom limits
 * and header text are all derived from dateLabels. onStop saves the visible X window and onResume
 * restores it.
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

/**
 * Needs an attached activity at all times. getActivity() supplies the data helper, the display
 * metrics and the runOnUiThread posting used by the range buttons.
 */
public class MuscleChartLandscapeFragment extends Fragment {

	/**
	 * Date-parse failures are logged twice: to the Android log under this tag and to the SLF4J
	 * logger below.
	 */
	private static final String TAG = MuscleChartLandscapeFragment.class
			.getSimpleName();
	private final Logger log = LoggerFactory
			.getLogger(MuscleChartLandscapeFragment.class);

	/**
	 * Range keys. They are stored in currentGraph, passed to fillData and the data helper, and
	 * compared with equals, so each exact spelling matters.
	 */
	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";
	/**
	 * Granularity codes held in currentGraphMode. They choose the date parsing, the label step and
	 * the zoom padding. GRAPHNONE means the plain layout of the selected range before any zoom has
	 * changed it.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	/**
	 * The granularity a zoom transition came from. setZoomData reads it to choose how wide a
	 * window to show after switching; for example, day mode reached from week mode shows 30 days.
	 */
	private int fromWhichGraph = GRAPHDAY;


	private Button button_day = null, button_week = null,
			button_month = null, button_year = null, button_previous = null,
			button_next = null, button_today = null;
	/**
	 * Header text that shows the visible date span. setRanges rewrites it after every pan, zoom,
	 * step or reload.
	 */
	private TextView label_date_range = null;

	private LinearLayout graphLayout = null;
	/**
	 * mDataset holds exactly one TimeSeries, mCurrentSeries. mRenderer carries the axis bounds,
	 * pan and zoom limits, and text labels that every handler reads and writes.
	 */
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	private TimeSeries mCurrentSeries = null;
	private XYSeriesRenderer mSeriesRenderer = null;
	/**
	 * Sorted X positions, in epoch milliseconds, of the current text labels. It stays null until
	 * fillData first receives data and is not refreshed when a reload returns nothing. Pan limits,
	 * zoom limits and visible-label counts all use its first and last elements.
	 */
	private Double[] dateLabels;

	/**
	 * Visible X window saved in onStop. onResume restores it only when both values are non-zero,
	 * so the first resume, where both are still 0.0, leaves the window alone.
	 */
	private double resumeWithXMin = 0.0, resumeWithXMax = 0.0;
	/**
	 * Range picked with a button. It starts as WEEK, matching loadChart, and only the four range
	 * buttons change it.
	 */
	private String currentGraph = WEEK;
	private int currentGraphMode = GRAPHNONE;
	/**
	 * Screen-width scale factor used for line width, point size, text size and margins. It is 0.0
	 * until onCreateView computes it.
	 */
	private float multiplicationFactor = 0.0f;
	/**
	 * Data points from the last fillData call. Most handlers check its size before indexing
	 * dateLabels.
	 */
	private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();

	private GewichtDataHelper gewichtData = null;
	/**
	 * isGraphReset set to true makes setXAxisLabels place the default window for the range and
	 * then clear the flag; set to false, it routes to setZoomData. isNotificationReceived is true
	 * only inside refreshGraphOnNotification and keeps both reload paths from moving the X axis.
	 */
	private boolean isGraphReset = true, isNotificationReceived = false;

	/**
	 * Inflates the layout and binds the buttons, wiring each one to a reload or a window move. It
	 * builds the chart model once per fragment instance, creates a fresh GraphicalView over that
	 * model, and attaches it to the layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View muscleGraphFragment = inflater.inflate(R.layout.fragment_muscle_chart_landscape, container,
				false);
		// Must run before loadChart, because initChart and setRenderingStyle multiply sizes by
		// this factor. While it is still 0.0, line widths, text sizes and margins would all come
		// out as zero.
		multiplicationFactor = getMultiplicationFactor();
		// Created before loadChart because fillData reads its data through this helper.
		gewichtData = new GewichtDataHelper(getActivity());

		graphLayout = (LinearLayout) muscleGraphFragment.findViewById(R.id.chartLayout);

		label_date_range = (TextView) muscleGraphFragment.findViewById(R.id.label_date_range);
		button_day = (Button) muscleGraphFragment.findViewById(R.id.button_day);
		button_week = (Button) muscleGraphFragment.findViewById(R.id.button_week);
		button_month = (Button) muscleGraphFragment.findViewById(R.id.button_month);
		button_year = (Button) muscleGraphFragment.findViewById(R.id.button_year);
		button_previous = (Button) muscleGraphFragment.findViewById(R.id.button_previous);
		button_next = (Button) muscleGraphFragment.findViewById(R.id.button_next);
		button_today = (Button) muscleGraphFragment.findViewById(R.id.button_today);

		// The Day button shows the range at plain granularity, positioned on today. Its pan limits
		// reach 12 hours beyond the first and last label. For labels at midnight of days D1
		// through Dn, panning runs from D1 − 43,200,000 ms to Dn + 43,200,000 ms.
		button_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				changeTextColor(v);
				// Data loading runs on the UI thread, followed by the repaint and the header
				// update.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// These flags are set before fillData because setXAxisLabels and the data
						// helper read them during the load.
						isGraphReset = true;
						currentGraph = DAY;
						currentGraphMode = GRAPHNONE;
						fillData(DAY);
						// Skipped when the load returns nothing, because dateLabels is then left
						// over from an earlier load or is still null.
						if (graphDatas.size() > 0)
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - 12 * 60 * 60 * 1000,/*
																		 * 12hrs
																		 * millisecond
																		 * to
																		 * add
																		 * in
																		 * lowest
																		 * value
																		 */
									dateLabels[dateLabels.length - 1] + 12 * 60 * 60 * 1000,/*
																		 * 12hrs
																		 * millisecond
																		 * to
																		 * add
																		 * in
																		 * highest
																		 * value
																		 */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						// Repaints first, then calls setRanges so the header reflects the axis
						// bounds that fillData just set.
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

		// The Week button sets the lower pan limit one day before the first label. The upper pan
		// limit is the X maximum that setXAxisLabels just placed at the end of the current week,
		// so the user cannot pan past that point.
		button_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTextColor(v);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = WEEK;
						currentGraphMode = GRAPHNONE;
						fillData(WEEK);
						if (graphDatas.size() > 0)
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- (24 * 60 * 60 * 1000),/*
																			 * 1day
																			 * millisecond
																			 * to
																			 * add
																			 * in
																			 * lowest
																			 * value
																			 */
											mRenderer.getXAxisMax(),
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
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

		// The Month button adds one day of slack below the first label and one day above the X
		// maximum that setXAxisLabels placed at the end of the current month.
		button_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTextColor(v);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = MONTH;
						currentGraphMode = GRAPHNONE;
						fillData(MONTH);
						if (graphDatas.size() > 0)
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- (24 * 60 * 60 * 1000),/*
																			 * 1day
																			 * millisecond
																			 * to
																			 * add
																			 * in
																			 * lowest
																			 * value
																			 */
											(long) mRenderer.getXAxisMax()
													+ (24 * 60 * 60 * 1000),/*
																			 * 1day
																			 * millisecond
																			 * to
																			 * add
																			 * in
																			 * highest
																			 * value
																			 */
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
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

		// Year data is loaded per month: the mode starts as GRAPHMONTH, not GRAPHNONE. The L
		// suffix keeps the padding in long arithmetic: 93 × 12 × 3,600,000 is 4,017,600,000, which
		// is above the int maximum of 2,147,483,647.
		button_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTextColor(v);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = YEAR;
						currentGraphMode = GRAPHMONTH;
						fillData(YEAR);
						if (graphDatas.size() > 0)
							mRenderer.setPanLimits(new double[] {
									dateLabels[0] - (93 * 12 * 60 * 60 * 1000L),/* 46.5 days millisecond to add in lowest value */
									dateLabels[dateLabels.length - 1]
											+ (93 * 12 * 60 * 60 * 1000L),/* 46.5 days millisecond to add in highest value */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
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

		// The Next button moves the window forward by as many granularity units as there are
		// labels currently visible. Before moving, it refreshes the zoom limits to the first and
		// last label plus half a unit, and it uses those limits to clamp the move.
		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0]
											- (186 * 24 * 60 * 60 * 1000L),/* half year millisecond to add in lowest value */
									dateLabels[dateLabels.length - 1]
											+ (186 * 24 * 60 * 60 * 1000L),/* half year millisecond to add in highest value */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0]
											- (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in lowest value */
									dateLabels[dateLabels.length - 1]
											+ (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in highest value */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0]
											- (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in lowest value */
									dateLabels[dateLabels.length - 1]
											+ (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in highest value */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (12 * 60 * 60 * 1000),/*
																		 * 12hrs
																		 * millisecond
																		 * to
																		 * add
																		 * in
																		 * lowest
																		 * value
																		 */
									dateLabels[dateLabels.length - 1]
											+ (12 * 60 * 60 * 1000),/*
																	 * 12hrs
																	 * millisecond
																	 * to add
																	 * in
																	 * highest
																	 * value
																	 */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (12 * 60 * 60 * 1000),/*
																		 * 12hrs
																		 * millisecond
																		 * to
																		 * add
																		 * in
																		 * lowest
																		 * value
																		 */
									dateLabels[dateLabels.length - 1]
											+ (12 * 60 * 60 * 1000),/*
																	 * 12hrs
																	 * millisecond
																	 * to add
																	 * in
																	 * highest
																	 * value
																	 */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}

						// The bounds are read before the zoom limits are used. Only minx is later
						// snapped; maxx is recomputed from it.
						double minx = mRenderer.getXAxisMin();
						double maxx = mRenderer.getXAxisMax();
						Date minxDate = new Date((long) minx);

						Calendar cal = Calendar.getInstance();
						cal.setTime(minxDate);
						// Setting HOUR 0 together with AM_PM PM resolves to 12:00 noon. Clearing
						// the smaller fields then moves the window start to noon of the day that
						// contained the old minimum.
						cal.set(Calendar.HOUR, 0);
						cal.set(Calendar.AM_PM, Calendar.PM);
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND);
						cal.clear(Calendar.MILLISECOND);
						minxDate = cal.getTime();

						// The count is taken over the window as it was, before minx is replaced
						// with the snapped value.
						int visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels,
								minx, maxx);
						minx = minxDate.getTime();

						// The new start is the snapped start plus visibleCount units, and the
						// window width is again visibleCount units. For example, in week mode with
						// 4 labels visible, the window moves and spans 4 × 604,800,000 =
						// 2,419,200,000 ms.
						if (currentGraphMode == GRAPHYEAR) {
							minx = minx + (visibleCount * (372 * 24 * 60 * 60
									* 1000L));
							maxx = minx + (visibleCount * (372 * 24 * 60 * 60
									* 1000L));
						} else if (currentGraphMode == GRAPHMONTH) {
							minx = minx + (visibleCount * (31 * 24 * 60 * 60
									* 1000L));
							maxx = minx + (visibleCount * (31 * 24 * 60 * 60
									* 1000L));
						} else if (currentGraphMode == GRAPHWEEK) {
							minx = minx + (visibleCount * (7 * 24 * 60 * 60 * 1000L));
							maxx = minx + (visibleCount * (7 * 24 * 60 * 60 * 1000L));
						} else if (currentGraphMode == GRAPHDAY) {
							minx = minx + (visibleCount * (24 * 60 * 60 * 1000L));
							maxx = minx + (visibleCount * (24 * 60 * 60 * 1000L));
						} else {
							minx = minx + (visibleCount * (24 * 60 * 60 * 1000L));
							maxx = minx + (visibleCount * (24 * 60 * 60 * 1000L));
						}
						// If the new end passes the upper zoom limit, the whole window is shifted
						// back by the overshoot, keeping its width. For example, if the end
						// overshoots by 3 days, both ends move back 3 days.
						double[] zoomLimits = mRenderer.getZoomLimits();
						if (maxx > zoomLimits[1]) {
							double difference = maxx - zoomLimits[1];
							maxx = zoomLimits[1];
							minx -= difference;
						}
						mRenderer.setXAxisMax(maxx);
						mRenderer.setXAxisMin(minx);
					}
					// Runs even when there is no data, so the view and header are redrawn on every
					// click once dateLabels exists.
					mChart.repaint();
					setRanges();
				}
			}
		});

		// The Previous button mirrors Next. It sets the same zoom limits per mode and snaps the
		// start to noon, then moves the window back by visibleCount units and keeps the width at
		// visibleCount units.
		button_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0]
											- (186 * 24 * 60 * 60 * 1000L),/* half year millisecond to add in lowest value */
									dateLabels[dateLabels.length - 1]
											+ (186 * 24 * 60 * 60 * 1000L),/* half year millisecond to add in highest value */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0]
											- (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in lowest value */
									dateLabels[dateLabels.length - 1]
											+ (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in highest value */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0]
											- (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in lowest value */
									dateLabels[dateLabels.length - 1]
											+ (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in highest value */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (12 * 60 * 60 * 1000),/*
																		 * 12hrs
																		 * millisecond
																		 * to
																		 * add
																		 * in
																		 * lowest
																		 * value
																		 */
									dateLabels[dateLabels.length - 1]
											+ (12 * 60 * 60 * 1000),/*
																	 * 12hrs
																	 * millisecond
																	 * to add
																	 * in
																	 * highest
																	 * value
																	 */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - (12 * 60 * 60 * 1000),/*
																		 * 12hrs
																		 * millisecond
																		 * to
																		 * add
																		 * in
																		 * lowest
																		 * value
																		 */
									dateLabels[dateLabels.length - 1]
											+ (12 * 60 * 60 * 1000),/*
																	 * 12hrs
																	 * millisecond
																	 * to add
																	 * in
																	 * highest
																	 * value
																	 */
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}

						double minx = mRenderer.getXAxisMin();
						double maxx = mRenderer.getXAxisMax();
						Date minxDate = new Date((long) minx);

						Calendar cal = Calendar.getInstance();
						cal.setTime(minxDate);
						cal.set(Calendar.HOUR, 0);
						cal.set(Calendar.AM_PM, Calendar.PM);
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND);
						cal.clear(Calendar.MILLISECOND);
						minxDate = cal.getTime();

						int visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels,
								minx, maxx);
						minx = minxDate.getTime();

						if (currentGraphMode == GRAPHYEAR) {
							minx = minx - (visibleCount * (372 * 24 * 60 * 60
									* 1000L));
							maxx = minx + (visibleCount * (372 * 24 * 60 * 60
									* 1000L));
						} else if (currentGraphMode == GRAPHMONTH) {
							minx = minx - (visibleCount * (31 * 24 * 60 * 60
									* 1000L));
							maxx = minx + (visibleCount * (31 * 24 * 60 * 60
									* 1000L));
						} else if (currentGraphMode == GRAPHWEEK) {
							minx = minx - (visibleCount * (7 * 24 * 60 * 60 * 1000L));
							maxx = minx + (visibleCount * (7 * 24 * 60 * 60 * 1000L));
						} else if (currentGraphMode == GRAPHDAY) {
							minx = minx - (visibleCount * (24 * 60 * 60 * 1000L));
							maxx = minx + (visibleCount * (24 * 60 * 60 * 1000L));
						} else {
							minx = minx - (visibleCount * (24 * 60 * 60 * 1000L));
							maxx = minx + (visibleCount * (24 * 60 * 60 * 1000L));
						}
						double[] zoomLimits = mRenderer.getZoomLimits();
						// If the new start falls below the lower zoom limit, the window is pushed
						// forward by the shortfall, so its width stays unchanged.
						if (minx < zoomLimits[0]) {
							double difference = zoomLimits[0] - minx;
							minx = zoomLimits[0];
							maxx += difference;
						}
						mRenderer.setXAxisMax(maxx);
						mRenderer.setXAxisMin(minx);
					}
					mChart.repaint();
					setRanges();
				}
			}
		});

		// The Today button keeps the selected range and its button highlight. Only the granularity
		// and the window are returned to the range's default, with year going back to monthly
		// points.
		button_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGraphReset = true;
				// Runs on the UI thread, like the range buttons, and returns the window to the
				// current period in the present range.
				if (currentGraph.equals(YEAR)) {
					currentGraphMode = GRAPHMONTH;
				} else {
					currentGraphMode = GRAPHNONE;
				}
				// isGraphReset was set above, so setXAxisLabels takes the default-window path and
				// re-centres the view on the current period.
				fillData(currentGraph);
				mChart.repaint();
				setRanges();
			}
		});

		// The model is built only the first time this fragment instance creates a view; a
		// recreated view reuses the existing dataset and renderer. The buttons are already bound
		// at this point, which matters because loadChart highlights button_week.
		if (mChart == null)
			loadChart();

		// A new GraphicalView is created on every onCreateView, over whichever dataset and
		// renderer exist at that moment.
		mChart = ChartFactory.getLineChartView(getActivity(), mDataset,
				mRenderer);

		// The chart is drawn in a software layer on API 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
		// Updates the header continuously while the user drags the chart.
		mChart.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				setRanges();
			}

			@Override
			public void panFinished() {
			}
		});
		// Pinch zoom switches granularity based on how many labels remain visible. Registered with
		// true, true for both zoom buttons and pinch zoom. Thresholds: year switches to month
		// below 2 labels. Month switches to week below 3 and to year above 34. Week switches to
		// day below 4 and to month above 17. Day switches to week above 40.
		mChart.addZoomListener(new ZoomListener() {
			@Override
			public void zoomReset() {
			}

			@Override
			public void zoomApplied(ZoomEvent zoomEvent) {
				// The first zoom after a range button leaves GRAPHNONE. The year range continues
				// with monthly points; every other range continues with daily points.
				if (currentGraphMode == GRAPHNONE) {
					if (currentGraph.equals(YEAR))
						currentGraphMode = GRAPHMONTH;
					else
						currentGraphMode = GRAPHDAY;
				}

				double minx = mRenderer.getXAxisMin();
				double maxx = mRenderer.getXAxisMax();
				// The count is taken from the window the zoom has just produced, before any reload
				// changes the labels.
				int visibleCount = 0;
				if (dateLabels != null && dateLabels.length > 0)
					visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels, minx, maxx);
				// Zoom limits are refreshed for the current mode: half a year, half a month, half
				// a week or 12 hours beyond the outer labels.
				if (graphDatas.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0]
										- (186 * 24 * 60 * 60 * 1000L),/* half year millisecond to add in lowest value */
								dateLabels[dateLabels.length - 1]
										+ (186 * 24 * 60 * 60 * 1000L),/* half year millisecond to add in highest value */
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0]
										- (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in lowest value */
								dateLabels[dateLabels.length - 1]
										+ (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in highest value */
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0]
										- (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in lowest value */
								dateLabels[dateLabels.length - 1]
										+ (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in highest value */
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHDAY) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - (12 * 60 * 60 * 1000),/*
																	 * 12hrs
																	 * millisecond
																	 * to add
																	 * in lowest
																	 * value
																	 */
								dateLabels[dateLabels.length - 1]
										+ (12 * 60 * 60 * 1000),/*
																 * 12hrs
																 * millisecond
																 * to add in
																 * highest value
																 */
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
				// Each transition records fromWhichGraph, then reloads the current range at the
				// new granularity. isGraphReset was cleared by the earlier load, so the reload
				// goes through setZoomData, which uses fromWhichGraph to size the new window. New
				// pan limits are padded by half a unit of the new mode.
				switch (currentGraphMode) {
				case GRAPHYEAR:
					if (visibleCount < 2) {
						currentGraphMode = GRAPHMONTH;
						fromWhichGraph = GRAPHYEAR;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in lowest value */
											dateLabels[dateLabels.length - 1]
													+ (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in highest value */
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				case GRAPHMONTH:
					// For example, a month-mode window narrowed to 2 visible labels drops to week
					// mode. A month-mode window widened to 35 visible labels rises to year mode.
					if (visibleCount < 3) {
						currentGraphMode = GRAPHWEEK;
						fromWhichGraph = GRAPHMONTH;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in lowest value */
											dateLabels[dateLabels.length - 1]
													+ (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in highest value */
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					} else if (visibleCount > 34) {
						currentGraphMode = GRAPHYEAR;
						fromWhichGraph = GRAPHMONTH;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- (186 * 24 * 60 * 60 * 1000L),/* half year millisecond to add in lowest value */
											dateLabels[dateLabels.length - 1]
													+ (186 * 24 * 60 * 60 * 1000L),/* half year millisecond to add in highest value */
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				case GRAPHWEEK:
					if (visibleCount < 4) {
						currentGraphMode = GRAPHDAY;
						fromWhichGraph = GRAPHWEEK;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- (12 * 60 * 60 * 1000),/*
																			 * 12
																			 * hrs
																			 * millisecond
																			 * to
																			 * add
																			 * in
																			 * lowest
																			 * value
																			 */
											dateLabels[dateLabels.length - 1]
													+ (12 * 60 * 60 * 1000),/*
																			 * 12
																			 * hrs
																			 * millisecond
																			 * to
																			 * add
																			 * in
																			 * highest
																			 * value
																			 */
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					} else if (visibleCount > 17) {
						currentGraphMode = GRAPHMONTH;
						fromWhichGraph = GRAPHWEEK;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in lowest value */
											dateLabels[dateLabels.length - 1]
													+ (31 * 12 * 60 * 60 * 1000L),/* half month millisecond to add in highest value */
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				case GRAPHDAY:
					if (visibleCount > 40) {
						currentGraphMode = GRAPHWEEK;
						fromWhichGraph = GRAPHDAY;
						fillData(currentGraph);
						if (graphDatas.size() > 0) {
							mRenderer
									.setPanLimits(new double[] {
											dateLabels[0]
													- (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in lowest value */
											dateLabels[dateLabels.length - 1]
													+ (7 * 12 * 60 * 60 * 1000),/* half week millisecond to add in highest value */
											mRenderer.getYAxisMin(),
											mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				default:
					break;
				}
				// After any reload, the labels are rebuilt: checkVisibleCount thins them when too
				// many are in view, and then the header is refreshed.
				if (dateLabels != null) {
					checkVisibleCount();
					setRanges();
				}

			}
		}, true, true);

		// Tolerance around each point used by AChartEngine when a tap selects a point.
		mRenderer.setSelectableBuffer(20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The chart fills the container defined by chartLayout.
		graphLayout.addView(mChart, params);
		setRanges();

		// Restores the orange highlight for the saved range when the view is recreated, because
		// currentGraph survives on the fragment instance.
		if (currentGraph.equals(DAY))
			button_day.setTextColor(getResources()
					.getColor(R.color.ilink_orange));
		if (currentGraph.equals(WEEK))
			button_week.setTextColor(getResources().getColor(
					R.color.ilink_orange));
		if (currentGraph.equals(MONTH))
			button_month.setTextColor(getResources().getColor(
					R.color.ilink_orange));
		if (currentGraph.equals(YEAR))
			button_year.setTextColor(getResources().getColor(
					R.color.ilink_orange));
		
		return muscleGraphFragment;
	}

	/**
	 * Builds the model in the required order: series and renderer first, then the styling, then
	 * the first load of the week range, which sets dateLabels, and finally the pan limits. The pan
	 * limits run from one day before the first label to the X maximum.
	 */
	public void loadChart() {

		initChart();
		setRenderingStyle();
		fillData(WEEK);
		if (graphDatas.size() > 0)
			mRenderer.setPanLimits(new double[] { dateLabels[0]
					- (24 * 60 * 60 * 1000), mRenderer.getXAxisMax(),
					mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
		changeTextColor(button_week);
	}

	/**
	 * Creates a dataset with a single series and one series renderer. The line width scales with
	 * the screen; at a factor of 3.375 it is 6.75 px.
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
		mSeriesRenderer
				.setColor(getResources().getColor(R.color.graph_orange));
		mRenderer.addSeriesRenderer(mSeriesRenderer);
	}

	/**
	 * Pan and zoom are enabled on the X axis only. Numeric labels are hidden later, so only the
	 * custom text labels appear.
	 */
	public void setRenderingStyle() {

		mRenderer.setBackgroundColor(getResources().getColor(
				R.color.ilink_blue));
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

		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		mRenderer.setAxisTitleTextSize(8 * multiplicationFactor);
		// AChartEngine reads margins as top, left, bottom, right. At a factor of 2.0, this gives
		// {10, 70, 36, 20} pixels.
		mRenderer
				.setMargins(new int[] { (int) (5 * multiplicationFactor),
						(int) (35 * multiplicationFactor),
						(int) (18 * multiplicationFactor),
						(int) (10 * multiplicationFactor) });

		mRenderer.setShowTickMarks(false);
		// A negative value, so the Y labels are drawn slightly above their grid lines.
		mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
	}

	/**
	 * Requests data for the range at the current granularity. On an empty result, the series,
	 * labels and dateLabels are all left as they were. Otherwise the series is cleared and both
	 * axes are relabelled. dateLabels is then replaced by the label positions, sorted ascending,
	 * because the handlers treat index 0 and the last index as the two ends.
	 */
	public void fillData(String type) {
		graphDatas = gewichtData.getMuscleChartGraphData(type, currentGraphMode);
		if (graphDatas.size() > 0) {
			mCurrentSeries.clear();
			setXAxisLabels(graphDatas, type);
			setYAxisLabels(graphDatas, type);

			dateLabels = mRenderer.getXTextLabelLocations();
			Arrays.sort(dateLabels);
		}
	}

	/**
	 * Adds one series point per GraphData. The parse format depends on the range and granularity:
	 * "MM-yyyy" from month and year, the start date of the year, or "yyyy-MM-dd" from getDate. It
	 * then labels the X axis either around the range's default window (on reset) or through
	 * setZoomData.
	 */
	public void setXAxisLabels(ArrayList<GraphData> graphDatas, String type) {
		Date first = null, last = null;
		mRenderer.clearXTextLabels();

		// The loop runs from the end of the list to index 0. So first comes from the last element
		// and last from element 0. With a single element, size is 0 and last is set equal to first
		// below.
		int count = 1, size = graphDatas.size() - 1;
		for (int i = size; i >= 0; i--) {
			Date date = null;
			GraphData data = graphDatas.get(i);
			try {
				if (type.equals(DAY) || type.equals(WEEK) || type.equals(MONTH)) {
					if (currentGraphMode == GRAPHMONTH) {
						String strformat = "MM-yyyy";
						SimpleDateFormat tempDateFormat = new SimpleDateFormat(
								strformat, Locale.getDefault());
						date = tempDateFormat.parse(data.getMonth() + "-"
								+ data.getYear());
						mCurrentSeries.add(date, data.getValue());
					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> yearDates = GraphUtilities
								.getYearsStartEndDate(data.getYear());
						mCurrentSeries.add(yearDates.get(0), data.getValue());
						date = yearDates.get(0);
					} else {
						String strformat = "yyyy-MM-dd";
						SimpleDateFormat tempDateFormat = new SimpleDateFormat(
								strformat, Locale.getDefault());
						date = tempDateFormat.parse(data.getDate());
						mCurrentSeries.add(date, data.getValue());
					}
				} else if (type.equals(YEAR)) {
					if (currentGraphMode == GRAPHMONTH
							|| currentGraphMode == GRAPHNONE) {
						String strformat = "MM-yyyy";
						SimpleDateFormat tempDateFormat = new SimpleDateFormat(
								strformat, Locale.getDefault());
						date = tempDateFormat.parse(data.getMonth() + "-"
								+ data.getYear());
						mCurrentSeries.add(date, data.getValue());
					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> yearDates = GraphUtilities
								.getYearsStartEndDate(data.getYear());
						mCurrentSeries.add(yearDates.get(0), data.getValue());
						date = yearDates.get(0);
					} else {
						String strformat = "yyyy-MM-dd";
						SimpleDateFormat tempDateFormat = new SimpleDateFormat(
								strformat, Locale.getDefault());
						date = tempDateFormat.parse(data.getDate());
						mCurrentSeries.add(date, data.getValue());
						new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH);
					}
				}
				// count advances even when a parse throws. If the very first element processed
				// fails, first stays null for the labelling below.
				if (count == 1)
					first = date;
				else
					last = date;
			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			count++;
		}
		if (size == 0)
			last = first;
		// Label step by granularity: 1 day by default, 7 days for week, 31 days for month, and 372
		// days for year.
		long interval = 24 * 60 * 60 * 1000;
		if (currentGraphMode == GRAPHMONTH)
			interval = (31 * 24 * 60 * 60 * 1000L);
		else if (currentGraphMode == GRAPHWEEK)
			interval = 7 * 24 * 60 * 60 * 1000;
		else if (currentGraphMode == GRAPHYEAR)
			interval = (372 * 24 * 60 * 60 * 1000L);

		if (currentGraph.equals(DAY)) {
			String format = "yyyy-MM-dd";
			SimpleDateFormat dtFormat = new SimpleDateFormat(format,
					Locale.getDefault());

			// The reset request is used up here. Later reloads for this range go through
			// setZoomData until a button sets the flag again.
			if (isGraphReset) {
				isGraphReset = false;

				Date visibleEndDate = null;
				try {
					// Formatting and parsing back with "yyyy-MM-dd" drops the time of day, which
					// leaves local midnight of today.
					visibleEndDate = dtFormat.parse(dtFormat
							.format(new Date()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// During a notification refresh, the user's current window is kept and only the
				// labels are rebuilt.
				if (!isNotificationReceived) {
					mRenderer
							.setXAxisMin(visibleEndDate.getTime()
									- (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in lowest value */
					mRenderer
							.setXAxisMax(visibleEndDate.getTime()
									+ (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in highest value */
				}

				List<Long> dates = GraphUtilities.generateDateLables(first,
						visibleEndDate, 24 * 60 * 60 * 1000, interval);

				// Constants.DATE_FORMAT with "yyyy" replaced by "yy", so label years show two
				// digits.
				SimpleDateFormat formatter = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());
				for (Long date : dates) {
					mRenderer.addXTextLabel(date, formatter.format(new Date(
							date)));
				}
			} else {
				setZoomData(first, last, interval);
			}

		} else if (currentGraph.equals(WEEK)) {
			String format = "yyyy-MM-dd";
			SimpleDateFormat dtFormat = new SimpleDateFormat(format,
					Locale.getDefault());
			// The default week window runs from the first day of the current week to its last day,
			// padded by 12 hours on each side. first is moved back to the start of its own week so
			// labels line up on week boundaries.
			if (isGraphReset) {
				isGraphReset = false;

				Date visibleStartDate = null, visibleEndDate = null;
				try {
					Calendar cal = Calendar.getInstance();
					Date today = new Date();
					cal.setTime(today);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.clear(Calendar.MINUTE);
					cal.clear(Calendar.SECOND);
					cal.clear(Calendar.MILLISECOND);

					visibleStartDate = dtFormat.parse(dtFormat
							.format((GraphUtilities.getFirstDayOfTheWeek(cal)
									.getTime())));

					cal.setTime(today);
					visibleEndDate = dtFormat.parse(dtFormat
							.format((GraphUtilities.getLastDayOfTheWeek(cal)
									.getTime())));

					cal.setTime(first);
					first = dtFormat.parse(dtFormat.format((GraphUtilities
							.getFirstDayOfTheWeek(cal).getTime())));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if (!isNotificationReceived) {
					mRenderer
							.setXAxisMin(visibleStartDate.getTime()
									- (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in lowest value */
					mRenderer
							.setXAxisMax(visibleEndDate.getTime()
									+ (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in highest value */
				}

				List<Long> dates = GraphUtilities.generateDateLables(first,
						visibleEndDate, 7 * 24 * 60 * 60 * 1000, interval);

				SimpleDateFormat formatter = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());
				for (Long date : dates) {
					mRenderer.addXTextLabel(date, formatter.format(new Date(
							date)));
				}
			} else
				setZoomData(first, last, interval);

		} else if (currentGraph.equals(MONTH)) {
			String format = "yyyy-MM-dd";
			SimpleDateFormat dtFormat = new SimpleDateFormat(format,
					Locale.getDefault());
			// The default month window runs from day 1 to the last day of the current month; for a
			// 30-day month, getActualMaximum returns 30. Labels are stepped 31 days apart,
			// starting from day 1 of the first data month.
			if (isGraphReset) {
				isGraphReset = false;

				Date visibleStartDate = null, visibleEndDate = null;
				try {
					Calendar cal = Calendar.getInstance();
					Date today = new Date();
					cal.setTime(today);
					int numOfDays = cal.getActualMaximum(Calendar.DATE);
					cal.set(Calendar.DATE, 1);
					visibleStartDate = dtFormat.parse(dtFormat.format(cal
							.getTime()));
					cal.setTime(today);
					cal.set(Calendar.DATE, numOfDays);
					visibleEndDate = dtFormat.parse(dtFormat.format(cal
							.getTime()));
					cal.setTime(first);
					cal.set(Calendar.DATE, 1);
					first = dtFormat.parse(dtFormat.format(cal.getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleStartDate.getTime()
							- (12 * 60 * 60 * 1000));/*
													 * 12hrs millisecond to add
													 * in lowest value
													 */
					mRenderer.setXAxisMax(visibleEndDate.getTime()
							+ (12 * 60 * 60 * 1000));/*
													 * 12hrs millisecond to add
													 * in highest value
													 */
				}

				List<Long> dates = GraphUtilities.generateDateLables(first,
						visibleEndDate, (31 * 24 * 60 * 60 * 1000L), interval);

				SimpleDateFormat formatter = new SimpleDateFormat(
						Constants.DATE_FORMAT.replace("yyyy", "yy"),
						Locale.getDefault());
				int i = 0;
				for (Long date : dates) {
					// Only even-indexed labels get text; odd ones are blank, so at most every
					// other month is printed.
					if (i % 2 == 0) {
						mRenderer.addXTextLabel(date, formatter.format(new Date(
								date)));
					} else {
						mRenderer.addXTextLabel(date, "");
					}
					i++;
				}
			} else
				setZoomData(first, last, interval);

		} else if (currentGraph.equals(YEAR)) {
			// The year window starts on January 1 of the current year. Month index 10 is November,
			// and a lenient Calendar resolves day 31 of it to December 1. The time of day is taken
			// from today, not cleared.
			if (isGraphReset) {
				isGraphReset = false;

				Date visibleStartMonth = null, visibleEndMonth = null;
				Calendar cal = Calendar.getInstance();
				Date today = new Date();

				cal.setTime(today);
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DATE, 1);
				visibleStartMonth = cal.getTime();

				cal.setTime(today);
				cal.set(Calendar.MONTH, 10);
				cal.set(Calendar.DATE, 31);
				visibleEndMonth = cal.getTime();

				cal.setTime(first);
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DATE, 1);
				first = cal.getTime();

				// The padding is 31 × 12 hours, which is 15.5 days, on each side.
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleStartMonth.getTime()
							- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
					mRenderer.setXAxisMax(visibleEndMonth.getTime()
							+ (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in highest value */
				}

				String format = "MMM-yy";
				List<Long> dates = GraphUtilities.generateDateLables(first,
						visibleEndMonth, 31 * 24 * 60 * 60 * 1000L,
						31 * 24 * 60 * 60 * 1000L);

				SimpleDateFormat formatter = new SimpleDateFormat(format,
						Locale.getDefault());
				for (Long date : dates) {
					mRenderer.addXTextLabel(date, formatter.format(new Date(
							date)));
				}
			} else
				setZoomData(first, last, interval);

		}
		// With zero automatic labels, only the custom text labels added above appear on the X
		// axis.
		mRenderer.setXLabels(0);
	}

	/**
	 * The Y axis does not depend on the data values. It is fixed at 20 to 85, with labels from
	 * GraphUtilities for 25 and 80. graphDatas is only checked for being non-empty. When it is
	 * empty, the existing Y labels stay.
	 */
	public void setYAxisLabels(ArrayList<GraphData> graphDatas, String type) {
		if (graphDatas.size() > 0) {
			double minMax[] = GraphUtilities.getYAxisMaxAndMinValues(25, 80);
			double ymin = minMax[0];
			double ymax = minMax[1];
			double interval = minMax[2];
			mRenderer.setYAxisMin(20);
			mRenderer.setYAxisMax(85);
			// The label count is the span divided by the step that GraphUtilities returned. Each
			// label is rounded to a whole number and followed by two spaces, which push the text
			// away from the axis.
			List<Double> yAxisLabels = MathHelper.getLabels(ymin, ymax,
					(int) ((ymax - ymin) / interval));
			mRenderer.clearYTextLabels();
			for (Double axis : yAxisLabels)
				mRenderer.addYTextLabel(axis, Math.round(axis) + "  ");
		}
		mRenderer.setYLabels(0);
	}

	/**
	 * Restores the window saved by onStop, then repaints and refreshes the header so both match.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Both bounds must be non-zero. A window that starts or ends exactly at 0.0 is therefore
		// treated as nothing saved.
		if (resumeWithXMax != 0.0 && resumeWithXMin != 0.0) {
			mRenderer.setXAxisMax(resumeWithXMax);
			mRenderer.setXAxisMin(resumeWithXMin);
			mChart.repaint();
			setRanges();
		}

		if (gewichtData == null)
			gewichtData = new GewichtDataHelper(
					getActivity());
	}

	/**
	 * On selection of one button text color will be orange and other buttons
	 * text color will be white
	 * 
	 * @param v
	 */
	private void changeTextColor(View v) {
		// Compares by identity against the four range buttons only. Passing any other view turns
		// all four white.
		ArrayList<View> list = new ArrayList<View>();
		list.add(button_day);
		list.add(button_week);
		list.add(button_month);
		list.add(button_year);
		for (View vi : list) {
			if (vi == v)
				((Button) vi).setTextColor(getResources().getColor(
						R.color.ilink_orange));
			else
				((Button) vi).setTextColor(Color.WHITE);
		}
	}

	/**
	 * Saves the visible window so that onResume can restore it after the fragment becomes visible
	 * again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		resumeWithXMin = mRenderer.getXAxisMin();
		resumeWithXMax = mRenderer.getXAxisMax();
	}

	/**
	 * @return multiplication factor on the basis of device screen size
	 */
	private float getMultiplicationFactor() {
		// Scales sizes to the current display width in pixels. For example, a 1280 px wide display
		// gives 1280 / 320 = 4.0.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (metrics.widthPixels / 320.0f);
	}

	/**
	 * When zoom or pan graph it sets co-ordinates properly with date labels
	 * 
	 * @param firstDate
	 * @param lastDate
	 * @param interval
	 */
	private void setZoomData(Date firstDate, Date lastDate, long interval) {

		// Day mode: the label end is one day after last. When arriving from week mode, the window
		// either jumps to the 30 days ending there or keeps its start and becomes 30 days wide. In
		// both cases it is clamped to the generated labels.
		if (currentGraphMode == GRAPHDAY) {
			Date visibleStartDate = null, visibleEndDate = lastDate;
			visibleEndDate = new Date(visibleEndDate.getTime()
					+ (24 * 60 * 60 * 1000));/*
											 * 1 day millisecond to add in
											 * highest value
											 */
			if (fromWhichGraph == GRAPHWEEK)
				visibleStartDate = new Date(visibleEndDate.getTime()
						- (30 * 24 * 60 * 60 * 1000L));/* To calc previous 30 days start date */

			List<Long> dates = GraphUtilities.generateDateLables(firstDate,
					visibleEndDate, 24 * 60 * 60 * 1000, interval);

			// Only a transition from week mode repositions the window. Otherwise, and during
			// notification refreshes, the window is kept as the zoom left it, and only the labels
			// change.
			if (!isNotificationReceived && fromWhichGraph == GRAPHWEEK) {
				// A window starting after the label end cannot show any points, so it is replaced
				// by the last 30 days. If that window starts before the first label, it is moved
				// to start at the first label.
				if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
					mRenderer.setXAxisMin(visibleStartDate.getTime()
							- (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in lowest value */
					mRenderer.setXAxisMax(visibleEndDate.getTime()
							+ (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in highest value */
					if (mRenderer.getXAxisMin() < dates.get(0)) {
						mRenderer.setXAxisMin(dates.get(0)
								- (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in lowest value */
						mRenderer.setXAxisMax(visibleEndDate.getTime()
								+ (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in highest value */
					} else if (mRenderer.getXAxisMax() > dates
							.get(dates.size() - 1)) {
						mRenderer.setXAxisMin(dates.get(dates.size() - 1)
								- (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in lowest value */
						mRenderer.setXAxisMax(visibleEndDate.getTime()
								+ (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in highest value */
					}
				} else {
					// Keeps the user's start, widened by 12 hours. The end is then the start plus
					// 30 days plus 12 hours, which is 2,635,200,000 ms later, capped 12 hours past
					// the last label.
					mRenderer.setXAxisMin(mRenderer.getXAxisMin()
							- (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in lowest value */
					if (mRenderer.getXAxisMin() < dates.get(0)) {
						mRenderer.setXAxisMin(dates.get(0)
								- (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in lowest value */
					}
					mRenderer.setXAxisMax(mRenderer.getXAxisMin()
							+ (30 * 24 * 60 * 60 * 1000L)
							+ (12 * 60 * 60 * 1000));/* Start date + 30 days + 12hrs millisecond */
					if (mRenderer.getXAxisMax() > dates.get(dates.size() - 1)) {
						mRenderer.setXAxisMax(dates.get(dates.size() - 1)
								+ (12 * 60 * 60 * 1000));/* 12hrs millisecond to add in highest value */
					}
				}
			}

			SimpleDateFormat formatter = new SimpleDateFormat(
					Constants.DATE_FORMAT.replace("yyyy", "yy"),
					Locale.getDefault());
			for (Long date : dates) {
				mRenderer.addXTextLabel(date, formatter.format(new Date(date)));
			}

		} else if (currentGraphMode == GRAPHWEEK) {
			String format = "yyyy-MM-dd";
			SimpleDateFormat dtFormat = new SimpleDateFormat(format,
					Locale.getDefault());
			Date visibleStartDate = null, visibleEndDate = null;
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(lastDate);
				visibleEndDate = dtFormat.parse(dtFormat.format((GraphUtilities
						.getLastDayOfWeek(cal).getTime())));
				visibleEndDate = new Date(visibleEndDate.getTime()
						+ (7 * 24 * 60 * 60 * 1000));/*
													 * 1 week millisecond to add
													 * in highest value
													 */

				if (fromWhichGraph == GRAPHDAY) {
					// The L suffix matters here: six weeks is 3,628,800,000 ms, which is above the
					// int maximum.
					visibleStartDate = new Date(visibleEndDate.getTime()
							- (6 * 7 * 24 * 60 * 60 * 1000L));/* To calc previous 6 weeks start date */
				} else if (fromWhichGraph == GRAPHMONTH) {
					visibleStartDate = new Date(visibleEndDate.getTime()
							- (12 * 7 * 24 * 60 * 60 * 1000L));/* To calc previous 12 weeks start date */
				}
				cal.setTime(visibleStartDate);
				visibleStartDate = dtFormat.parse(dtFormat
						.format((GraphUtilities.getFirstDayOfWeek(cal)
								.getTime())));
				cal.setTime(firstDate);
				firstDate = dtFormat.parse(dtFormat.format((new Date(
						(GraphUtilities.getFirstDayOfWeek(cal)
								.getTimeInMillis() - (7 * 24 * 60 * 60 * 1000))))));
			} catch (ParseException e) {
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}
			List<Long> dates = GraphUtilities.generateDateLables(firstDate,
					visibleEndDate, 31 * 24 * 60 * 60 * 1000L, interval);

			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHDAY) {
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer
								.setXAxisMin(visibleStartDate.getTime()
										- (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in lowest value */
						mRenderer
								.setXAxisMax(visibleEndDate.getTime()
										+ (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in highest value */
						if (mRenderer.getXAxisMin() < dates.get(0)) {
							mRenderer
									.setXAxisMin(dates.get(0)
											- (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in lowest value */
							mRenderer
									.setXAxisMax(visibleEndDate.getTime()
											+ (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in highest value */
						}
					} else {
						mRenderer
								.setXAxisMin(mRenderer.getXAxisMin()
										- (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in lowest value */
						if (mRenderer.getXAxisMin() < dates.get(0)) {
							mRenderer
									.setXAxisMin(dates.get(0)
											- (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in lowest value */
						}
						// The window becomes the start plus 6 weeks, plus half a week of padding.
						// It is capped half a week past the last label.
						mRenderer
								.setXAxisMax(mRenderer.getXAxisMin()
										+ (6 * 7 * 24 * 60 * 60 * 1000L)
										+ (7 * 12 * 60 * 60 * 1000));/* Start date + 6 weeks + half week millisecond */
						if (mRenderer.getXAxisMax() > dates.get(dates.size() - 1)) {
							mRenderer
									.setXAxisMax(dates.get(dates.size() - 1)
											+ (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in highest value */
						}
					}
				} else if (fromWhichGraph == GRAPHMONTH) {
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer
								.setXAxisMin(visibleStartDate.getTime()
										- (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in lowest value */
						mRenderer
								.setXAxisMax(visibleEndDate.getTime()
										+ (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in highest value */
						if (mRenderer.getXAxisMin() < dates.get(0)) {
							mRenderer
									.setXAxisMin(dates.get(0)
											- (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in lowest value */
							mRenderer
									.setXAxisMax(visibleEndDate.getTime()
											+ (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in highest value */
						}
					} else {
						mRenderer
								.setXAxisMin(mRenderer.getXAxisMin()
										- (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in lowest value */
						if (mRenderer.getXAxisMin() < dates.get(0)) {
							mRenderer
									.setXAxisMin(dates.get(0)
											- (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in lowest value */
						}
						// Arriving from month mode gives a wider window of 12 weeks, 7,257,600,000
						// ms, plus half a week of padding.
						mRenderer
								.setXAxisMax(mRenderer.getXAxisMin()
										+ (12 * 7 * 24 * 60 * 60 * 1000L)
										+ (7 * 12 * 60 * 60 * 1000));/* Start date + 12 weeks + half week millisecond */
						if (mRenderer.getXAxisMax() > dates.get(dates.size() - 1)) {
							mRenderer
									.setXAxisMax(dates.get(dates.size() - 1)
											+ (7 * 12 * 60 * 60 * 1000));/* half week millisecond to add in highest value */
						}
					}
				}
			}

			SimpleDateFormat formatter = new SimpleDateFormat(
					Constants.DATE_FORMAT.replace("yyyy", "yy"),
					Locale.getDefault());
			for (Long date : dates) {
				mRenderer.addXTextLabel(date, formatter.format(new Date(date)));
			}

		} else if (currentGraphMode == GRAPHMONTH) {
			// Month mode: first moves to January 1 of its year. last moves to month index 10, day
			// 31, which a lenient Calendar resolves to December 1. The label end is 31 days after
			// that.
			Date visibleStartDate = null, visibleEndDate = null;
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.SUNDAY);
			cal.setTime(firstDate);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DATE, 1);
			firstDate = cal.getTime();

			cal.setTime(lastDate);
			cal.set(Calendar.MONTH, 10);
			cal.set(Calendar.DATE, 31);
			lastDate = cal.getTime();

			visibleEndDate = new Date(lastDate.getTime()
					+ (31 * 24 * 60 * 60 * 1000L));/*
													 * 31day millisecond to add
													 * in highest value
													 */

			if (fromWhichGraph == GRAPHYEAR)
				visibleStartDate = new Date(lastDate.getTime()
						- (744 * 24 * 60 * 60 * 1000L));/* To calc previous 24 months (24*31 days) start date */
			else if (fromWhichGraph == GRAPHWEEK)
				visibleStartDate = new Date(lastDate.getTime()
						- (155 * 24 * 60 * 60 * 1000L));/* To calc previous 5 months (5*31 days) start date */

			List<Long> dates = GraphUtilities.generateDateLables(firstDate,
					visibleEndDate, 31 * 24 * 60 * 60 * 1000L, 31 * 24 * 60 * 60 * 1000L);

			if (!isNotificationReceived) {
				if (fromWhichGraph == GRAPHYEAR) {
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime()
								- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
						mRenderer.setXAxisMax(visibleEndDate.getTime()
								+ (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in highest value */
						if (mRenderer.getXAxisMin() < dates.get(0)) {
							mRenderer.setXAxisMin(dates.get(0)
									- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
							mRenderer.setXAxisMax(visibleEndDate.getTime()
									+ (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in highest value */
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
						if (mRenderer.getXAxisMin() < dates.get(0)) {
							mRenderer.setXAxisMin(dates.get(0)
									- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
						}
						// The end is the start plus 744 days, 64,281,600,000 ms, plus half a month
						// of padding. It is capped half a month past the last label.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin()
								+ (744 * 24 * 60 * 60 * 1000L)
								+ (31 * 12 * 60 * 60 * 1000L));/* Start date + 24 months (24*31 days) + half month millisecond */
						if (mRenderer.getXAxisMax() > dates.get(dates.size() - 1)) {
							mRenderer.setXAxisMax(dates.get(dates.size() - 1)
									+ (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in highest value */
						}
					}
				} else if (fromWhichGraph == GRAPHWEEK) {
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime()
								- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
						mRenderer.setXAxisMax(visibleEndDate.getTime()
								+ (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in highest value */
						if (mRenderer.getXAxisMin() < dates.get(0)) {
							mRenderer.setXAxisMin(dates.get(0)
									- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
							mRenderer.setXAxisMax(visibleEndDate.getTime()
									+ (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in highest value */
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()
								- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
						if (mRenderer.getXAxisMin() < dates.get(0)) {
							mRenderer.setXAxisMin(dates.get(0)
									- (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in lowest value */
						}
						mRenderer.setXAxisMax(mRenderer.getXAxisMin()
								+ (5 * 31 * 24 * 60 * 60 * 1000L)
								+ (31 * 12 * 60 * 60 * 1000L));/* Start date + 5 months (5*31 days) + half month millisecond */
						if (mRenderer.getXAxisMax() > dates.get(dates.size() - 1)) {
							mRenderer.setXAxisMax(dates.get(dates.size() - 1)
									+ (31 * 12 * 60 * 60 * 1000L));/* half month millisecond to add in highest value */
						}
					}
				}
			}

			// "MMM-yy" gives each monthly label an abbreviated month name and a two-digit year in
			// the default locale.
			String format = "MMM-yy";
			SimpleDateFormat formatter = new SimpleDateFormat(format,
					Locale.getDefault());
			for (Long date : dates) {
				mRenderer.addXTextLabel(date, formatter.format(new Date(date)));
			}

		} else if (currentGraphMode == GRAPHYEAR) {
			// Year mode: both ends snap to January 1 of their years. The default view spans the
			// three 372-day years before the last year's start, padded by half a year on each
			// side.
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.SUNDAY);
			cal.setTime(firstDate);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DATE, 1);
			firstDate = cal.getTime();

			cal.setTime(lastDate);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DATE, 1);
			lastDate = cal.getTime();

			Date visibleEndDate = new Date(lastDate.getTime());

			Date visibleStartDate = new Date(lastDate.getTime()
					- (3 * 372 * 24 * 60 * 60 * 1000L));/* To calc previous 3 years (3*372 days) start date */

			List<Long> dates = GraphUtilities.generateDateLables(firstDate,
					visibleEndDate, 372 * 24 * 60 * 60 * 1000L, currentGraphMode);

			if (!isNotificationReceived) {
				if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {

					mRenderer.setXAxisMin(visibleStartDate.getTime()
							- (186 * 24 * 60 * 60 * 1000L));/* half year millisecond to add in lowest value */
					mRenderer.setXAxisMax(visibleEndDate.getTime()
							+ (186 * 24 * 60 * 60 * 1000L));/* half year millisecond to add in highest value */
					if (mRenderer.getXAxisMin() < dates.get(0)) {
						mRenderer.setXAxisMin(dates.get(0)
								- (186 * 24 * 60 * 60 * 1000L));/* half year millisecond to add in lowest value */
						mRenderer.setXAxisMax(visibleEndDate.getTime()
								+ (186 * 24 * 60 * 60 * 1000L));/* half year millisecond to add in highest value */
					}

				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin()
							- (186 * 24 * 60 * 60 * 1000L));/* half year millisecond to add in lowest value */
					if (mRenderer.getXAxisMin() < dates.get(0)) {
						mRenderer.setXAxisMin(dates.get(0)
								- (186 * 24 * 60 * 60 * 1000L));/* half year millisecond to add in lowest value */
					}
					// The window is the start plus 3 × 372 days, plus half a year of padding. It
					// is capped half a year past the last label.
					mRenderer.setXAxisMax(mRenderer.getXAxisMin()
							+ (3 * 372 * 24 * 60 * 60 * 1000L)
							+ (186 * 24 * 60 * 60 * 1000L));/* Start date + 3 years (3*372 days) + half year millisecond */
					if (mRenderer.getXAxisMax() > dates.get(dates.size() - 1)) {
						mRenderer.setXAxisMax(dates.get(dates.size() - 1)
								+ (186 * 24 * 60 * 60 * 1000L));/* half year millisecond to add in highest value */
					}
				}
			}

			String format = "yyyy";
			SimpleDateFormat formatter = new SimpleDateFormat(format,
					Locale.getDefault());
			for (Long date : dates) {
				mRenderer.addXTextLabel(date, formatter.format(new Date(date)));
			}
		}
	}

	/**
	 * The header text comes from GraphUtilities, based on the labels, the renderer's window and
	 * both modes. A blank result leaves the previous text in place.
	 */
	private void setRanges() {
		if (dateLabels != null) {
			String dateLabel = GraphUtilities.getDateRangeLabels(dateLabels,
					mRenderer, currentGraph, currentGraphMode);
			if (dateLabel.trim().length() > 0) {
				label_date_range.setText(dateLabel);
			}
		}
	}

	/**
	 * If more than 25 date labels are visible, every second label is replaced
	 * with blank
	 */
	private void checkVisibleCount() {
		// Rebuilds every X text label from dateLabels, so the label positions, and with them
		// dateLabels, stay the same. Only the text and its format for the current granularity
		// change.
		int visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels,
				mRenderer.getXAxisMin(), mRenderer.getXAxisMax());
		String format = null;
		SimpleDateFormat formatter = null;
		if (currentGraphMode == GRAPHMONTH) {
			format = "MMM-yy";
			formatter = new SimpleDateFormat(format, Locale.getDefault());
		} else if (currentGraphMode == GRAPHYEAR) {
			format = "yyyy";
			formatter = new SimpleDateFormat(format, Locale.getDefault());
		} else {
			format = Constants.DATE_FORMAT;
			formatter = new SimpleDateFormat(
					format.replace("yyyy", "yy"),
					Locale.getDefault());
		}
		mRenderer.clearXTextLabels();
		// The alternation counts over all labels, not just the visible ones. So with 30 in view,
		// labels at even indexes of the full array keep their text and the rest go blank.
		if (visibleCount > 25) {
			int i = 0;
			List<Double> dates = Arrays.asList(dateLabels);
			for (Double date : dates) {
				if (i % 2 == 0) {
					mRenderer.addXTextLabel(date.longValue(),
							formatter.format(new Date(date.longValue())));
				} else {
					mRenderer.addXTextLabel(date.longValue(), "");
				}
				i++;
			}
		} else {
			List<Double> dates = Arrays.asList(dateLabels);
			for (Double date : dates) {
				mRenderer.addXTextLabel(date.longValue(),
						formatter.format(new Date(date.longValue())));
			}
		}
	}

	/**
	 * Re-reads the button captions from string resources. The null checks allow this to be called
	 * before onCreateView has bound the buttons.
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

	/**
	 * Reloads the graph data without changing the visible range of the axis.
	 */
	public void refreshGraphOnNotification() {
		// Does nothing until onCreateView has run. The notification flag is raised for the
		// duration of the reload, so neither X-axis path moves the window, and it is lowered
		// afterwards.
		if (graphLayout != null) {
			isNotificationReceived = true;
			// In GRAPHNONE a reset is requested before reloading the current range.
			if (currentGraphMode == GRAPHNONE) {
				isGraphReset = true;
			}
			// Outside GRAPHNONE, isGraphReset stays false, so the labels are rebuilt through
			// setZoomData at the current granularity.
			fillData(currentGraph);

			// The pan range runs from one day before the first label to the current X maximum.
			// setRanges is not called here, so the header keeps its previous text.
			if (graphDatas.size() > 0)
				mRenderer
						.setPanLimits(new double[] {
								dateLabels[0] - (24 * 60 * 60 * 1000),/*
																		 * 1day
																		 * millisecond
																		 * to
																		 * add
																		 * in
																		 * lowest
																		 * value
																		 */
								mRenderer.getXAxisMax(),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });

			mChart.repaint();
			isNotificationReceived = false;
		}
	}
}
