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
 * Landscape stacked bar chart of distance per day, week, month or year. Each bar is the normal
 * distance with the intensive share on top. Pinch zoom switches between bucket sizes, and the
 * previous and next buttons page through time.
 */
public class DistanceChartLandscapeFragment extends Fragment {

	private static final String TAG = DistanceChartLandscapeFragment.class
			.getSimpleName();
	private View distanceGraphFragment = null;
	private final Logger log = LoggerFactory.getLogger(DistanceChartLandscapeFragment.class);

	/**
	 * Sorted X positions of the current text labels. It stays null until data has been loaded
	 * once, and all pan and zoom limits are taken from its ends.
	 */
	private Double[] dateLabels;
	private String referenceDate;

	/* Flags for graph representation */
	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";
	
	private final String DISTANCE = "Distance";

	/**
	 * Modes are ordered by bucket size, day 0 to year 3. GRAPHNONE means the selected segment's
	 * default.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;

	/**
	 * Mode the last zoom switch came from. setZoomData uses it to size the new window.
	 */
	private int fromWhichGraph = GRAPHDAY;

	/* Button objects to respond for user actions */
	private Button button_day = null;
	private Button button_week = null;
	private Button button_month = null;
	private Button button_year = null;
	private Button button_previous = null;
	private Button button_next = null;
	private Button button_today = null;

	/*
	 * Label field which holds text information about graph type and x-axis
	 * range
	 */
	private TextView label_date_range = null;

	/* Linear layout to hold barchart view */
	private LinearLayout graphLayout = null;

	/* Variables for Bar chart representation */
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;

	private TimeSeries mTimeSeries1 = null;
	private TimeSeries mTimeSeries2 = null;

	private XYSeriesRenderer mSeriesRenderer1 = null;
	private XYSeriesRenderer mSeriesRenderer2 = null;

	/*
	 * These parameters are used to restore same visible range when user
	 * navigate through fragments
	 */
	private double resumeWithXMin = 0;
	/**
	 * 0 means nothing saved; both bounds must be non-zero to restore.
	 */
	private double resumeWithXMax = 0;

	/* Current graph selected by user */
	private String currentGraph = WEEK;

	/* Current mode of operation */
	private int currentGraphMode = GRAPHNONE;

	/*
	 * Multiplication factor required for text size and other parameter
	 * representation
	 */
	private float multiplicationFactor = 0;

	/**
	 * Rows for the current load. It is replaced on every fillData call.
	 */
	private ArrayList<ActivitySensorAverage> graphDatas = new ArrayList<ActivitySensorAverage>();
	private ActivitySensorDataHelper activitySensorDataHelper = null;

	/* this variable defines whether graph to be refreshed or not */
	private boolean isGraphReset = true;
	
	/* flag to check whether user has opened graph from notification intent */
	private boolean isNotificationReceived = false;

	/**
	 * onCreateView - Called when fragment is created
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		distanceGraphFragment = inflater.inflate(
				R.layout.fragment_distance_chart_landscape, container, false);

		graphLayout = (LinearLayout) distanceGraphFragment
				.findViewById(R.id.chartLayout);
		label_date_range = (TextView) distanceGraphFragment
				.findViewById(R.id.label_date_range);

		multiplicationFactor = getMultiplicationFactor();
		activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());

		button_day = (Button) distanceGraphFragment
				.findViewById(R.id.button_day);
		button_week = (Button) distanceGraphFragment
				.findViewById(R.id.button_week);
		button_month = (Button) distanceGraphFragment
				.findViewById(R.id.button_month);
		button_year = (Button) distanceGraphFragment
				.findViewById(R.id.button_year);

		button_previous = (Button) distanceGraphFragment
				.findViewById(R.id.button_previous);
		button_next = (Button) distanceGraphFragment
				.findViewById(R.id.button_next);
		button_today = (Button) distanceGraphFragment
				.findViewById(R.id.button_today);

		/*
		 * CLick listeners for segment buttons
		 * Day,Week,MONTH,Year and Today,Previous, Next
		 */
		button_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				changeTextColor(v);
				// fillData and the renderer changes run on the UI thread, where the chart is also
				// drawn, panned and zoomed, so they never overlap with drawing.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = DAY;
						// GRAPHNONE lets fillData use the segment's own default bucket.
						// isGraphReset makes setXAxisLabels re-centre on the current period.
						currentGraphMode = GRAPHNONE;

						fillData(DAY);

						if (graphDatas.size() > 0) {

							// Pan range is 12 hours beyond the first and last day label, so the
							// edge bars stay whole.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 43200000L,
									dateLabels[dateLabels.length - 1].longValue()
											+ 43200000L,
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

						if (graphDatas.size() > 0) {
							// The right pan limit is the current visible max, which fillData has
							// just set to the end of the current week plus half a day. Panning
							// therefore stops at the present week. The left edge is one day before
							// the first label.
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
			public void onClick(View v) {
				changeTextColor(v);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = MONTH;
						currentGraphMode = GRAPHNONE;

						fillData(MONTH);

						if (graphDatas.size() > 0) {
							// One day of slack beyond the first label and beyond the current
							// visible max.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 86400000L,
									new Double(mRenderer.getXAxisMax()).longValue()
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
			public void onClick(View v) {
				changeTextColor(v);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = YEAR;
						// The year segment starts in month buckets, so its bars are months until
						// the user zooms out.
						currentGraphMode = GRAPHMONTH;

						fillData(YEAR);

						if (graphDatas.size() > 0) {
							// 4.0176E09 ms is 46.5 days, which is 1.5 × 31 days beyond the first
							// and last month label.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 4.0176E09,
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

		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (dateLabels != null) {
					if (graphDatas.size() > 0) {

						// Zoom limits are padded by half a bucket so the outermost bars fit whole:
						// 1.60704E10 ms is 186 days (half of 372), 1.3392E09 is 15.5 days,
						// 3.024E08 is 3.5 days and 4.32E07 is 12 hours. They are recomputed on
						// every tap because zooming can change both dateLabels and the mode.
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 1.60704E10),
									(dateLabels[dateLabels.length - 1] + 1.60704E10),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 1.3392E09),
									(dateLabels[dateLabels.length - 1] + 1.3392E09),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 3.024E08),
									(dateLabels[dateLabels.length - 1] + 3.024E08),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 4.32E07),
									(dateLabels[dateLabels.length - 1] + 4.32E07),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 4.32E07),
									(dateLabels[dateLabels.length - 1] + 4.32E07),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}
						double currentMin = mRenderer.getXAxisMin();
						double currentMax = mRenderer.getXAxisMax();

						/* Reset date to noon of the same day */
						Date minDate = new Date((long) currentMin);
						// HOUR is the 12-hour field, so HOUR 0 with AM_PM PM gives 12:00. Setting
						// HOUR_OF_DAY 0 instead would give midnight.
						Calendar cal = Calendar.getInstance();
						cal.setTime(minDate);
						cal.set(Calendar.HOUR, 0);
						cal.set(Calendar.AM_PM, Calendar.PM);
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND);
						cal.clear(Calendar.MILLISECOND);

						minDate = cal.getTime();

						// visibleCount is taken over the window as it stands, before currentMin is
						// replaced by the noon-snapped date. Moving this below that assignment
						// would count a different range.
						int visibleCount = GraphUtilities.getVisiblePointsCount(
								dateLabels, currentMin, currentMax);
						currentMin = minDate.getTime();

						if (currentGraphMode == GRAPHYEAR) {
							// Each tap moves the window by as many buckets as are visible, so one
							// tap pages a full screen. For example, 7 visible day bars move it by
							// 7 × 86400000 ms = 7 days. 2678400000 ms is 31 days and 32140800000
							// ms is 12 × 31 = 372 days. If no label is visible, visibleCount is 0
							// and min and max end up equal.
							currentMin += (visibleCount * 32140800000L);
							currentMax = currentMin + (visibleCount * 32140800000L);
						} else if (currentGraphMode == GRAPHMONTH) {
							currentMin += (visibleCount * 2678400000L);
							currentMax = currentMin + (visibleCount * 2678400000L);
						} else if (currentGraphMode == GRAPHWEEK) {
							currentMin += (visibleCount * 604800000L);
							currentMax = currentMin + (visibleCount * 604800000L);
						} else if (currentGraphMode == GRAPHDAY) {
							currentMin += (visibleCount * 86400000L);
							currentMax = currentMin + (visibleCount * 86400000L);
						} else {
							currentMin += (visibleCount * 86400000L);
							currentMax = currentMin + (visibleCount * 86400000L);
						}

						// Only the right edge is checked when moving forward. If the window
						// overshoots the zoom limit by d, both ends move left by d, so the visible
						// width is kept.
						double[] limits = mRenderer.getZoomLimits();
						if (currentMax > limits[1]) {
							double difference = currentMax - limits[1];
							currentMax = limits[1];
							currentMin -= difference;
						}
						
						/* sets new min and maximum visible values on x-axis */
						mRenderer.setXAxisMax(currentMax);
						mRenderer.setXAxisMin(currentMin);
					}

					/* redraws chart view with new range values */
					mChart.repaint();
					setRanges();
				}
			}
		});

		button_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						// Same half-bucket padding as the next button, so both directions stop at
						// the same edges.
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 1.60704E10),
									(dateLabels[dateLabels.length - 1] + 1.60704E10),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 1.3392E09),
									(dateLabels[dateLabels.length - 1] + 1.3392E09),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 3.024E08),
									(dateLabels[dateLabels.length - 1] + 3.024E08),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 4.32E07),
									(dateLabels[dateLabels.length - 1] + 4.32E07),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						} else {
							mRenderer.setZoomLimits(new double[] {
									(dateLabels[0] - 4.32E07),
									(dateLabels[dateLabels.length - 1] + 4.32E07),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
						}

						double currentMin = mRenderer.getXAxisMin();
						double currentMax = mRenderer.getXAxisMax();

						/* Reset date to noon of the same day */
						Date minDate = new Date((long) currentMin);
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

						if (currentGraphMode == GRAPHYEAR) {
							currentMin -= (visibleCount * 32140800000L);
							currentMax = currentMin + (visibleCount * 32140800000L);
						} else if (currentGraphMode == GRAPHMONTH) {
							currentMin -= (visibleCount * 2678400000L);
							currentMax = currentMin + (visibleCount * 2678400000L);
						} else if (currentGraphMode == GRAPHWEEK) {
							currentMin -= (visibleCount * 604800000L);
							currentMax = currentMin + (visibleCount * 604800000L);
						} else if (currentGraphMode == GRAPHDAY) {
							currentMin -= (visibleCount * 86400000L);
							currentMax = currentMin + (visibleCount * 86400000L);
						} else {
							currentMin -= (visibleCount * 86400000L);
							currentMax = currentMin + (visibleCount * 86400000L);
						}

						// Mirror of the forward clamp. An overshoot past the left limit shifts
						// both ends right by the same amount, keeping the width.
						double[] limits = mRenderer.getZoomLimits();
						if (currentMin < limits[0]) {
							double difference = limits[0] - currentMin;
							currentMin = limits[0];
							currentMax += difference;
						}
						
						/* sets new min and maximum visible values on x-axis */
						mRenderer.setXAxisMax(currentMax);
						mRenderer.setXAxisMin(currentMin);
					}

					/* redraws chart view with new range values */
					mChart.repaint();
					setRanges();
				}
			}
		});

		button_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGraphReset = true;
				// Today reloads with isGraphReset set, which moves the window back to the current
				// period. Like the segment buttons, this runs fillData on the UI thread.
				if (currentGraph.equals(YEAR))
					currentGraphMode = GRAPHMONTH;
				else
					currentGraphMode = GRAPHNONE;

				fillData(currentGraph);

				mChart.repaint();
				setRanges();
			}
		});

		/*
		 * loads and initialize barchart if its values are
		 * not initialized earlier.
		 * */
		if (mChart == null) {
			loadChart();
		}

		mChart = ChartFactory.getBarChartView(getActivity(), mDataset,mRenderer, BarChart.Type.STACKED);
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);

		mChart.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				setRanges();
			}

			@Override
			public void panFinished() {}
		});
		
		mChart.addZoomListener(new ZoomListener() {
			@Override
			public void zoomApplied(ZoomEvent zoomEvent) {
				// The first zoom after a segment tap fixes the bucket size to what fillData
				// loaded: months for the year segment, days for the others.
				if (currentGraphMode == GRAPHNONE) {
					if (currentGraph.equals(YEAR))
						currentGraphMode = GRAPHMONTH;
					else
						currentGraphMode = GRAPHDAY;
				}

				double min = mRenderer.getXAxisMin();
				double max = mRenderer.getXAxisMax();
				int visibleCount = 0;

				// With no labels, visibleCount stays 0. In week, month or year mode that is below
				// the lower threshold and steps one level down.
				if (dateLabels != null && dateLabels.length > 0) {
					visibleCount = GraphUtilities.getVisiblePointsCount(
							dateLabels, min, max);
				}

				if (graphDatas.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[] {
								(dateLabels[0] - 1.60704E10),
								(dateLabels[dateLabels.length - 1] + 1.60704E10),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[] {
								(dateLabels[0] - 1.3392E09),
								(dateLabels[dateLabels.length - 1] + 1.3392E09),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[] {
								(dateLabels[0] - 3.024E08),
								(dateLabels[dateLabels.length - 1] + 3.024E08),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHDAY) {
						mRenderer.setZoomLimits(new double[] {
								(dateLabels[0] - 4.32E07),
								(dateLabels[dateLabels.length - 1] + 4.32E07),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					} else {
						mRenderer.setZoomLimits(new double[] { dateLabels[0],
								dateLabels[dateLabels.length - 1],
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax() });
					}
				}
				// Mode switching by visible bar count. Day moves to week above 40 bars. Week drops
				// to day below 4 and rises to month above 17. Month drops to week below 3 and
				// rises to year above 34. Year drops to month below 2. Because the upper and lower
				// thresholds are far apart, a small zoom does not flip straight back.
				// fromWhichGraph tells setZoomData which window size to open in the new mode.
				switch (currentGraphMode) {
				case GRAPHDAY:
					if (visibleCount > 40) {
						currentGraphMode = GRAPHWEEK;
						fromWhichGraph = GRAPHDAY;
						fillData(currentGraph);

						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									(dateLabels[0] - 3.024E08),
									(dateLabels[dateLabels.length - 1] + 3.024E08),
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
							mRenderer.setPanLimits(new double[] {
									(dateLabels[0] - 4.32E07),
									(dateLabels[dateLabels.length - 1] + 4.32E07),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
							mChart.repaint();
						}
						break;
					} else if (visibleCount > 17) {
						currentGraphMode = GRAPHMONTH;
						fromWhichGraph = GRAPHWEEK;
						fillData(currentGraph);

						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									(dateLabels[0] - 1.3392E09),
									(dateLabels[dateLabels.length - 1] + 1.3392E09),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				case GRAPHMONTH:
					if (visibleCount < 3) {
						currentGraphMode = GRAPHWEEK;
						fromWhichGraph = GRAPHMONTH;
						fillData(currentGraph);

						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									(dateLabels[0] - 3.024E08),
									(dateLabels[dateLabels.length - 1] + 3.024E08),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
							mChart.repaint();
						}
						break;
					} else if (visibleCount > 34) {
						currentGraphMode = GRAPHYEAR;
						fromWhichGraph = GRAPHMONTH;
						fillData(currentGraph);

						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									(dateLabels[0] - 1.60704E10),
									(dateLabels[dateLabels.length - 1] + 1.60704E10),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				case GRAPHYEAR:
					if (visibleCount < 2) {
						currentGraphMode = GRAPHMONTH;
						fromWhichGraph = GRAPHYEAR;
						fillData(currentGraph);

						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									(dateLabels[0] - 1.3392E09),
									(dateLabels[dateLabels.length - 1] + 1.3392E09),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax() });
							mChart.repaint();
						}
					}
					break;
				default:
					break;
				}
				
				// Rebuilds the text labels for the new visible count. It is skipped until some
				// data has been loaded, since it reads dateLabels.
				if(dateLabels != null) {
					checkVisibleCount();
					setRanges();
				}
			}

			@Override
			public void zoomReset() {}
		}, true, true);
		mRenderer.setSelectableBuffer(20);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Added chart view to layout
		graphLayout.addView(mChart, params);

		// Shows the range text for whatever window the renderer already holds.
		setRanges();

		/* change button text color based on selected button */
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

		return distanceGraphFragment;
	}

	/**
	 * loadChart - Method to load barchart view and fill the respective values.
	 * The selected graph type is week by default when user tap on Distance in
	 * overview screen.
	 */
	public void loadChart() {
		initChart();
		setRenderingStyle();
		fillData(WEEK);

		if (graphDatas.size() > 0) {
			mRenderer.setPanLimits(new double[] {
					dateLabels[0].longValue() - 86400000L,
					mRenderer.getXAxisMax(),
					mRenderer.getYAxisMin(),
					mRenderer.getYAxisMax() });

		}

		changeTextColor(button_week);
	}

	/**
	 * initChart - Method to initialize
	 * 				<p>#charting dataset and renderer objects</li>
	 *              <p>#add renderer to dataset</li>
	 *              <p>#color of the respective renderer</li>
	 */
	public void initChart() {

		/* Init dataset objects */
		mDataset = new XYMultipleSeriesDataset();
		mTimeSeries1 = new TimeSeries("NormalDistance");
		mTimeSeries2 = new TimeSeries("IntenseStepsRun");

		/* Added dataset to respective index */
		mDataset.addSeries(mTimeSeries2);
		mDataset.addSeries(mTimeSeries1);

		/* Renderer for each dataset */
		mRenderer = new XYMultipleSeriesRenderer();
		
		mSeriesRenderer1 = new XYSeriesRenderer();
		mSeriesRenderer1.setColor(getResources().getColor(R.color.bar_chart_yellow));
		mSeriesRenderer2 = new XYSeriesRenderer();
		mSeriesRenderer2.setColor(getResources().getColor(R.color.bar_chart_orange));
		
		mRenderer.addSeriesRenderer(mSeriesRenderer1);
		mRenderer.addSeriesRenderer(mSeriesRenderer2);
	}

	/**
	 * setRenderingStyle - Method to initialize renderer settings such as
	 * colors, text style, visibility, pan and zoom interaction and dataset
	 * margins.
	 */
	public void setRenderingStyle() {

		/* Background,grid and label color styles */
		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
		
		mRenderer.setShowGridX(false);
		mRenderer.setGridColor(Color.WHITE);
		
		mRenderer.setShowCustomTextGridX(false);
		mRenderer.setShowCustomTextGridY(true);
		mRenderer.setAntialiasing(true);
		mRenderer.setPanEnabled(true, false);
		
		/* zoom settings, labels text size and style and rotation of x label */
		mRenderer.setZoomEnabled(true,false);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setXLabelsColor(Color.WHITE);
		
		mRenderer.setYLabelsColor(0,Color.WHITE);
		mRenderer.setLabelsColor(Color.WHITE);
		
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setYLabelsPadding(10);
		
		mRenderer.setXLabelsAngle(-45);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setPointSize(3 * multiplicationFactor);
		
		mRenderer.setInScroll(true);
		mRenderer.setBarSpacing(0.0);
		// Bar width scales by Constants.multiplicationFactor, not by the field computed in
		// getMultiplicationFactor.
		mRenderer.setBarWidth((float)Constants.multiplicationFactor * 12.0F);
		
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		
		mRenderer.setAxisTitleTextSize(8 * multiplicationFactor);
		// Margins in achartengine order are top, left, bottom and right. The left and bottom room
		// holds the Y labels and the -45° X labels.
		mRenderer.setMargins(new int[] { (int) (5 * multiplicationFactor),(int) (40 * multiplicationFactor),(int) (18 * multiplicationFactor),(int) (5 * multiplicationFactor)});
		mRenderer.setShowTickMarks(false);
		mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
	}

	/**
	 * fillData - Method to fill the graph with respective data and axis labels
	 * 
	 * @param type
	 *            - currently selected graph, either Day,Week,MONTH,Year
	 */
	public void fillData(String type) {

		activitySensorDataHelper.selectActivityInitialValuesByUserId(
				Constants.USER_ID, DISTANCE, currentGraphMode);
		referenceDate = activitySensorDataHelper.getReferenceDate();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date d = new Date();

		// If referenceDate cannot be parsed, d keeps the current time.
		try {
			d = dateFormat.parse(referenceDate);
		} catch (ParseException e) {
			Log.e(TAG, "fillData() - " + e);
			log.error(TAG, "fillData() - " + e);
		}

		/*
		 * In case of year graph,update graphDatas with monthly values.
		 * otherwise fetch data from database based on graph mode
		 */
		if (currentGraph.equals(YEAR) && currentGraphMode == GRAPHNONE) {
			graphDatas = activitySensorDataHelper
					.selectActivityMeasurementsForLandscapeGraphByUserId(
							Constants.USER_ID, GRAPHMONTH, d);
		} else {
			graphDatas = activitySensorDataHelper
					.selectActivityMeasurementsForLandscapeGraphByUserId(
							Constants.USER_ID, currentGraphMode, d);
		}

		/* Clear earlier values before adding new values */
		mTimeSeries1.clear();
		mTimeSeries2.clear();

		// With no rows, dateLabels, the axis ranges and the text labels from the last load with
		// data are kept. Only the series are emptied.
		if (graphDatas.size() > 0) {

			/*
			 * Retrieved graphDatas are added as markers intervals along x-axis
			 * based on graph type.
			 */
			setXAxisLabels(graphDatas, type);
			setYAxisLabels(graphDatas, type);

			/* Getting marker values along x-axis, for pan limits */
			dateLabels = mRenderer.getXTextLabelLocations();
			// Sorted so [0] and [length - 1] are the earliest and latest positions, which every
			// pan and zoom limit relies on.
			Arrays.sort(dateLabels);
		}
	}

	/**
	 * setXAxisLabels - Method to add markers(timestamps) for respective
	 * graphDatas database entries and graph type. Each series is assigned
	 * separate timestamps based on graph type and mode. Set X-axis visibility
	 * limits as per the current graph type.
	 * 
	 * @param graphDatas
	 *            - values retrieved from database based on graph type.
	 * @param type
	 *            - graph type: week,day,MONTH,Year
	 */
	public void setXAxisLabels(ArrayList<ActivitySensorAverage> graphDatas,String type) {

		/* These two date objects are used to set visible limits of x-axis */
		Date startDate = null;
		Date endDate = null;

		mRenderer.clearXTextLabels();
		// The loop runs from the last index down to 0. The first pass (x == 1) sets startDate from
		// the last row, and each later pass overwrites endDate, ending with row 0.
		int x = 1, y = graphDatas.size() - 1;
		int size = y;

		/*
		 * Adding markers and setting date according to week, day, MONTH, Year
		 */
		for (y = size; y >= 0; y--) {

			Date minMax = null;
			ActivitySensorAverage data = graphDatas.get(y);

			try {

				if (type.equals(DAY) || type.equals(WEEK)|| type.equals(MONTH)) {

					if (currentGraphMode == GRAPHMONTH) {

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date date = dateFormat.parse(data.getDate());

						/*
						 * In case of Metric format, distance values set in km
						 * and in case of Imperial format, distance values in
						 * miles
						 */
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							mTimeSeries1.add(date,data.getNormalDistanceKm());
							// The second series holds the running total, so the full stacked bar
							// height is the total distance.
							mTimeSeries2.add(date,data.getNormalDistanceKm()+ data.getIntensiveDistanceKm());
						} else {
							mTimeSeries1.add(date,data.getNormalDistanceMiles());
							mTimeSeries2.add(date,data.getNormalDistanceMiles()+ data.getIntensiveDistanceMiles());
						}

						SimpleDateFormat xAxisFormat = new SimpleDateFormat("MMM-yy", Locale.ENGLISH);
						minMax = date;

					} else if (currentGraphMode == GRAPHYEAR) {

						List<Date> dates = GraphUtilities
								.getYearsStartEndDate(data.getYear());

						/*
						 * In case of Metric format, distance values set in km
						 * and in case of Imperial format, distance values in
						 * miles
						 */
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							mTimeSeries1.add(dates.get(0),
									data.getNormalDistanceKm());
							mTimeSeries2.add(dates.get(0),
									data.getNormalDistanceKm()
											+ data.getIntensiveDistanceKm());
						} else {
							mTimeSeries1.add(dates.get(0),
									data.getNormalDistanceMiles());
							mTimeSeries2.add(dates.get(0),
									data.getNormalDistanceMiles()
											+ data.getIntensiveDistanceMiles());
						}

						minMax = dates.get(0);

					} else {

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date date = dateFormat.parse(data.getDate());

						/*
						 * In case of Metric format, distance values set in km
						 * and in case of Imperial format, distance values in
						 * miles
						 */
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							mTimeSeries1.add(date,data.getNormalDistanceKm());
							mTimeSeries2.add(date,data.getNormalDistanceKm()+ data.getIntensiveDistanceKm());
						} else {
							mTimeSeries1.add(date,data.getNormalDistanceMiles());
							mTimeSeries2.add(date,data.getNormalDistanceMiles()+ data.getIntensiveDistanceMiles());
						}

						SimpleDateFormat xAxisFormat = new SimpleDateFormat("MM/dd/yy",Locale.ENGLISH);
						minMax = date;

					}
				} else if (type.equals(YEAR)) {

					if (currentGraphMode == GRAPHMONTH|| currentGraphMode == GRAPHNONE) {

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date date = dateFormat.parse(data.getDate());

						/*
						 * In case of Metric format, distance values set in km
						 * and in case of Imperial format, distance values in
						 * miles
						 */
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							mTimeSeries1.add(date,data.getNormalDistanceKm());
							mTimeSeries2.add(date,data.getNormalDistanceKm()+ data.getIntensiveDistanceKm());
						} else {
							mTimeSeries1.add(date,data.getNormalDistanceMiles());
							mTimeSeries2.add(date,data.getNormalDistanceMiles()+ data.getIntensiveDistanceMiles());
						}
						SimpleDateFormat xAxisFormat = new SimpleDateFormat("MMM-yy",Locale.ENGLISH);
						minMax = date;

					} else if (currentGraphMode == GRAPHYEAR) {

						List<Date> dates = GraphUtilities
								.getYearsStartEndDate(data.getYear());

						/*
						 * In case of Metric format, distance values set in km
						 * and in case of Imperial format, distance values in
						 * miles
						 */

						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							mTimeSeries1.add(dates.get(0),
									data.getNormalDistanceKm());
							mTimeSeries2.add(dates.get(0),
									data.getNormalDistanceKm()
											+ data.getIntensiveDistanceKm());
						} else {
							mTimeSeries1.add(dates.get(0),
									data.getNormalDistanceMiles());
							mTimeSeries2.add(dates.get(0),
									data.getNormalDistanceMiles()
											+ data.getIntensiveDistanceMiles());
						}

						minMax = dates.get(0);

					} else {

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date date = dateFormat.parse(data.getDate());

						/*
						 * In case of Metric format, distance values set in km
						 * and in case of Imperial format, distance values in
						 * miles
						 */
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							mTimeSeries1.add(date,data.getNormalDistanceKm());
							mTimeSeries2.add(date,data.getNormalDistanceKm()+ data.getIntensiveDistanceKm());
						} else {
							mTimeSeries1.add(date,data.getNormalDistanceMiles());
							mTimeSeries2.add(date,data.getNormalDistanceMiles()+ data.getIntensiveDistanceMiles());
						}
						SimpleDateFormat xAxisFormat = new SimpleDateFormat("MM/dd/yy",Locale.ENGLISH);
						minMax = date;

					}

				}
				// A parse failure leaves minMax null for this row, so startDate or endDate can
				// stay null.
				if (x == 1)
					startDate = minMax;
				else
					endDate = minMax;
			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			x++;
		}

		/*
		 * Assign end to starting date in case when only one database entry is
		 * available
		 */
		if (size == 0)
			endDate = startDate;

		// Bucket width in ms: one day by default, 31 days for month, 7 days for week, and 12 × 31
		// = 372 days for year.
		long graphMode = 86400000L;
		if (currentGraphMode == GRAPHMONTH)
			graphMode = 2678400000L;
		else if (currentGraphMode == GRAPHWEEK)
			graphMode = 604800000L;
		else if (currentGraphMode == GRAPHYEAR)
			graphMode = 32140800000L;

		if (currentGraph.equals(DAY)) {
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			// isGraphReset is consumed here, so only the first load after a segment or Today tap
			// re-centres. Reloads caused by zooming go through setZoomData.
			if (isGraphReset) {
				isGraphReset = false;
				Date visibleEndDate = null;

				try {
					Date currentDate = new Date();

					// The format and parse round trip drops the time of day, giving local midnight
					// today.
					visibleEndDate = dtFormat.parse(dtFormat.format(currentDate));

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// A refresh from a notification keeps the user's current position.
				if(!isNotificationReceived) {
					// Twelve hours each side of today shows exactly one day bar, centred.
					mRenderer.setXAxisMin(visibleEndDate.getTime() - 4.32E07);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);
				}
				
				List<Long> labels = GraphUtilities.generateDateLables(startDate,
						visibleEndDate, 86400000L, graphMode);
				SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

				for (Long l : labels) {
					long value = l;
					/* Adding x-axis labels for each generated date. */
					mRenderer.addXTextLabel(value,
							dateFormat.format(new Date(value)));
				}

			} else {
				setZoomData(startDate, endDate, graphMode);
			}
		} else if (currentGraph.equals(WEEK)) {
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset) {
				isGraphReset = false;
				Date visibleStartDate = null;
				Date visibleEndDate = null;

				try {
					Calendar calendar = Calendar.getInstance();
					Date currentDate = new Date();

					calendar.setTime(currentDate);
					// HOUR_OF_DAY 0 is midnight, unlike the 12-hour HOUR field used by the paging
					// buttons.
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.clear(Calendar.MINUTE);
					calendar.clear(Calendar.SECOND);
					calendar.clear(Calendar.MILLISECOND);

					visibleStartDate = dtFormat.parse(dtFormat
							.format(GraphUtilities
									.getFirstDayOfTheWeek(calendar).getTime()));

					calendar.setTime(currentDate);
					visibleEndDate = dtFormat.parse(dtFormat
							.format(GraphUtilities
									.getLastDayOfTheWeek(calendar)
									.getTime()));

					// startDate is snapped to the first day of its week so the label grid lines up
					// with the visible week.
					calendar.setTime(startDate);
					startDate = dtFormat.parse(dtFormat.format(GraphUtilities
							.getFirstDayOfTheWeek(calendar).getTime()));

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if(!isNotificationReceived){
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 4.32E07);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);
				}
				
				List<Long> labels = GraphUtilities.generateDateLables(startDate,
						visibleEndDate, 604800000L, graphMode);
				SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

				for (Long l : labels) {
					long value = l;
					mRenderer.addXTextLabel(value,
							dateFormat.format(new Date(value)));
				}
			} else {
				setZoomData(startDate, endDate, graphMode);
			}
		} else if (currentGraph.equals(MONTH)) {
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset) {
				isGraphReset = false;
				Date visibleStartDate = null;
				Date visibleEndDate = null;

				try {
					Calendar calendar = Calendar.getInstance();
					Date currentDate = new Date();

					calendar.setTime(currentDate);
					int totalDays = calendar
							.getActualMaximum(Calendar.DAY_OF_MONTH);

					// The visible range runs from the first to the last day of the current month.
					// For a 30-day month that is day 1 to day 30.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					visibleStartDate = dtFormat.parse(dtFormat.format(calendar
							.getTime()));

					calendar.setTime(currentDate);
					calendar.set(Calendar.DAY_OF_MONTH, totalDays);
					visibleEndDate = dtFormat.parse(dtFormat.format(calendar
							.getTime()));

					calendar.setTime(startDate);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					startDate = dtFormat.parse(dtFormat.format(calendar
							.getTime()));

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				
				if(!isNotificationReceived){
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 4.32E07);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);
				}

				List<Long> labels = GraphUtilities.generateDateLables(startDate,
						visibleEndDate, 2678400000L, graphMode);
				SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

				// Only even-indexed labels get text. Odd ones keep their position with an empty
				// string.
				int i = 0;
				for (Long l : labels) {
					long value = l;
					if (i % 2 == 0) {
						mRenderer.addXTextLabel(value,
								dateFormat.format(new Date(value)));
					} else {
						mRenderer.addXTextLabel(value, "");
					}
					i++;
				}
			} else {
				setZoomData(startDate, endDate, graphMode);
			}

		} else if (currentGraph.equals(YEAR)) {

			if (isGraphReset) {
				isGraphReset = false;
				Date visibleStartMonth = null;
				Date visibleEndMonth = null;

				Calendar calendar = Calendar.getInstance();
				Date currentDate = new Date();

				calendar.setTime(currentDate);
				calendar.set(Calendar.MONTH, 0);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				visibleStartMonth = calendar.getTime();

				calendar.setTime(currentDate);
				// MONTH 10 is November. With a lenient Calendar, day 31 rolls over to December 1.
				// The time of day is kept from the current moment.
				calendar.set(Calendar.MONTH, 10);
				calendar.set(Calendar.DAY_OF_MONTH, 31);
				visibleEndMonth = calendar.getTime();

				calendar.setTime(startDate);
				calendar.set(Calendar.MONTH, 0);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				startDate = calendar.getTime();

				if(!isNotificationReceived){
					// 1.3392E09 ms is 15.5 days, half a 31-day month bucket.
					mRenderer.setXAxisMin(visibleStartMonth.getTime() - 1.3392E09);
					mRenderer.setXAxisMax(visibleEndMonth.getTime() + 1.3392E09);
				}

				List<Long> labels = GraphUtilities.generateDateLables(startDate,
						visibleEndMonth, 2678400000L, 2678400000L);

				SimpleDateFormat format = new SimpleDateFormat("MMM-yy", Locale
						.getDefault());

				for (Long l : labels) {
					long value = l;
					/* Adding x-axis labels for each generated month. */
					mRenderer.addXTextLabel(value,format.format(new Date(value)));
				}
			} else {
				setZoomData(startDate, endDate, graphMode);
			}

		}
		// Zero automatic X labels, so only the text labels added above are drawn.
		mRenderer.setXLabels(0);
	}

	/**
	 * setYAxisLabels - Method to set Y-axis markers interval along with
	 * visibility limits. Y-axis dimensions are directly depends on graphDatas
	 * retrieved from database for current graph type and mode.
	 * @param graphDatas
	 *            - values retrieved from database based on graph type.
	 * @param type
	 *            - graph type: week,day,MONTH,Year
	 */
	public void setYAxisLabels(ArrayList<ActivitySensorAverage> graphDatas,String type) {
		
		if (graphDatas.size() > 0) {
			List<Double> average = new ArrayList<Double>();
			for (ActivitySensorAverage data : graphDatas) {
				if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
					average.add(data.getNormalDistanceKm()
							+ data.getIntensiveDistanceKm());
				} else {
					average.add(data.getNormalDistanceMiles()
							+ data.getIntensiveDistanceMiles());
				}
			}

			/* Assign zero to starting Y-axis value */
			average.add((double) 0);
			double[] minmax = MathHelper.minmax(average);
			
			double[] yAxisData = GraphUtilities.getYAxisMaxAndMinValues(minmax[0], minmax[1]);
			// If no axis values come back, the Y range and labels stay as they were.
			if(yAxisData!=null) {
				
				double yAxisStart = yAxisData[0];
				double yAxisEnd = yAxisData[1];
				double yAxisStep = yAxisData[2];

				mRenderer.setYAxisMin(yAxisStart);
				mRenderer.setYAxisMax(yAxisEnd);

				// The label count is round(end / step). For example, 0 to 10 with step 2 gives 5.
				List<Double> labels = MathHelper.getLabels(yAxisStart,yAxisEnd, (int) Math.round(yAxisEnd/yAxisStep));
				mRenderer.clearYTextLabels();

				/* Adding dynamic lables,derived based on values */
				for (Double label : labels) {
					// The trailing spaces keep the label text off the axis.
					mRenderer.addYTextLabel(label, Math.round(label) + "  ");
				}
			}

		} else {

			mTimeSeries1.clear();
			mTimeSeries2.clear();

			mRenderer.clearXTextLabels();
			mRenderer.clearYTextLabels();
		}
		
		// Only the custom Y text labels are drawn.
		mRenderer.setYLabels(0);
	}
	
	/**
	 * onResume - Called when activity resumes from the stopped state, to
	 * visible state(partially or fully)
	 */
	@Override
	public void onResume() {
		super.onResume();

		/* Reset graph to former position on resume activity */
		if (resumeWithXMax != 0 && resumeWithXMin != 0) {
			mRenderer.setXAxisMax(resumeWithXMax);
			mRenderer.setXAxisMin(resumeWithXMin);
			mChart.repaint();
			setRanges();
		}
		
		if(activitySensorDataHelper == null) {
			activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
		}
	}

	/**
	 * changeTextColor - Changes text color of respective segment button based
	 * 						on user selection.
	 * 
	 * @param v
	 *            - selected segment button
	 */
	private void changeTextColor(View v) {
		ArrayList<View> object = new ArrayList<View>();
		object.add(button_day);
		object.add(button_week);
		object.add(button_month);
		object.add(button_year);

		/* Change text color if view is currently selected button */
		for (View view : object) {
			if (view == v)
				((Button) view).setTextColor(getResources().getColor(
						R.color.ilink_orange));
			else
				((Button) view).setTextColor(Color.WHITE);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		/* Get the x-axis values to reset graph to former position */
		resumeWithXMin = mRenderer.getXAxisMin();
		resumeWithXMax = mRenderer.getXAxisMax();
	}
	
	/**
	 * getMultiplicationFactor - Method to get exact multiplication factor of
	 * scaling all parameter values of graph based on individual screen
	 * resolution.
	 * 
	 * @return - Multiplication factor for scaling parameters of canvas object
	 */
	private float getMultiplicationFactor() {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		int baseWidth = 320;
		int currentWidth = metrics.widthPixels;

		// Scale relative to a 320 px wide screen. For example, 1280 px gives 4.0.
		float factor = (currentWidth / (float) baseWidth);
		return factor;
	}
	
	/**
	 * setZoomData - Set visible min and max values on x axis and adds respective
	 * x-axis marker text along with representing dates.
	 * 
	 * @param startDate
	 *            - reference started date on x-axis
	 * @param endDate
	 *            - reference last date on x-axis
	 * @param graphMode
	 *            - interval in milliseconds between plotted values
	 */
	private void setZoomData(Date startDate, Date endDate, long graphMode) {

		/* In case of DAY graph mode, currentGraphMode - GRAPHDAY */
		if (currentGraphMode == GRAPHDAY) {

			Date visibleStartDate = null;
			Date visibleEndDate = null;

			/*
			 * Initialize end date with end date with +1 day, to display end date
			 * values properly.
			 */
			visibleEndDate = new Date(endDate.getTime() + 86400000L);
			// 2592000000 ms is 30 days. The start is set only when coming from week.
			if (fromWhichGraph == GRAPHWEEK) {
				visibleStartDate = new Date(visibleEndDate.getTime() - 2592000000L);
			}

			/* returns x-axis marker labels with respective dates */
			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 86400000L, graphMode);
			 
			/* Sets minimum and maximum x-axis limits in case of,User navigate 
			 * through week to day graph type.*/
			if(!isNotificationReceived){
				// Only a switch from week repositions the axis. Any other source leaves it as it
				// is.
				if (fromWhichGraph == GRAPHWEEK) {
					
						// If the window lies past the data end, jump to the 30 days ending at the
						// last day, then clamp to the first and last label. Otherwise keep the
						// left edge, widen to 30 days plus 12 hours, and clamp again.
						if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
							mRenderer.setXAxisMin(visibleStartDate.getTime() - 4.32E07);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);
							
							if(mRenderer.getXAxisMin() < labels.get(0)) {
								mRenderer.setXAxisMin(labels.get(0) - 4.32E07);
								mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);
							} else if(mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
								mRenderer.setXAxisMin(labels.get(labels.size() - 1) - 4.32E07);
								mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);
							}
						} else {
							mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 4.32E07);
							
							if(mRenderer.getXAxisMin() < labels.get(0)) {
								mRenderer.setXAxisMin(labels.get(0) - 4.32E07);
							}
							
							// 2.592E09 ms is 30 days, plus half a day of padding.
							mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 2.592E09 + 4.32E07);
							
							if(mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
								mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 4.32E07);
							}
						}
				}
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

			/* Adding date markers to x-axis along with representing dates */
			for (Long l : labels) {
				long value = l;
				mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
			}

		}
		/* In case of WEEK graph mode, currentGraphMode - GRAPHWEEK */
		else if (currentGraphMode == GRAPHWEEK) {
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date visibleStartDate = null;
			Date visibleEndDate = null;

			try {

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(endDate);

				// Last day of endDate's week, then one week later.
				visibleEndDate = dtFormat.parse(dtFormat
						.format(GraphUtilities.getLastDayOfWeek(calendar)
								.getTime()));

				/*
				 * Initialize end date with end date with +1 week, to display end date
				 * values properly.
				 */
				visibleEndDate = new Date(visibleEndDate.getTime()
						+ 604800000L);

				/*
				 * Visible start date is 6 weeks before the end when user
				 * navigates from day to week, 12 weeks when from MONTH to week.
				 */
				if (fromWhichGraph == GRAPHDAY)
					visibleStartDate = new Date(visibleEndDate.getTime()
							- 3628800000L);
				else if (fromWhichGraph == GRAPHMONTH) {
					visibleStartDate = new Date(visibleEndDate.getTime()
							- 7257600000L);
				}

				// 3628800000 ms is 42 days (6 weeks) when coming from day, and 7257600000 ms is 84
				// days (12 weeks) when coming from month. The start is then snapped to the first
				// day of its week.
				calendar.setTime(visibleStartDate);
				visibleStartDate = dtFormat.parse(dtFormat.format(GraphUtilities
						.getFirstDayOfWeek(calendar).getTime()));

				// Start of the first row's week minus 7 days, so the earliest bar has room on the
				// left.
				calendar.setTime(startDate);

				/*
				 * Initialize start date with -1 week, to display start date
				 * values properly
				 */
				startDate = dtFormat.parse(dtFormat.format(new Date(
						GraphUtilities.getFirstDayOfWeek(calendar)
								.getTimeInMillis()
								- 604800000L)));

			} catch (ParseException e) {
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}

			/* returns x-axis marker labels with respective dates */
			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 2678400000L, graphMode);
			
			/* Sets minimum and maximum x-axis limits in case of, 
			 * User navigate from day or MONTH to week graph type.*/
			if(!isNotificationReceived){
				if (fromWhichGraph == GRAPHDAY) {
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 3.024E08);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 3.024E08);
						
						if(mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 3.024E08);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 3.024E08);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 3.024E08);
						
						if(mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 3.024E08);
						}
						
						// 3.6288E09 ms is 42 days, matching the window opened from day.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 3.6288E09 + 3.024E08);
						
						if(mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 3.024E08);
						}
					}
				} else if (fromWhichGraph == GRAPHMONTH) {
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 3.024E08);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 3.024E08);
						
						if(mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 3.024E08);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 3.024E08);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 3.024E08);
						
						if(mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 3.024E08);
						}
						
						// 7.2576E09 ms is 84 days, matching the window opened from month.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 7.2576E09 + 3.024E08);
						
						if(mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 3.024E08);
						}
					}
				}
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

			/* Adding date markers to x-axis along with representing dates */
			for (Long l : labels) {
				long value = l;
				mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
			}

		}
		/* In case of MONTH graph mode, currentGraphMode - GRAPHMONTH */
		else if (currentGraphMode == GRAPHMONTH) {
			Date visibleStartDate = null;

			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);

			calendar.setTime(startDate);
			// January 1 of the first row's year.
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();

			calendar.setTime(endDate);
			// November 31 rolls to December 1 of the last row's year. The visible end is then 31
			// days later.
			calendar.set(Calendar.MONTH, 10);
			calendar.set(Calendar.DAY_OF_MONTH, 31);
			Date time = calendar.getTime();

			/*
			 * Initialize end date with end date with +1 MONTH, to display end month
			 * values properly.
			 */
			Date visibleEndDate = new Date(time.getTime() + 2678400000L);

			/*
			 * Visible start date is 24 months before when user navigates from
			 * YEAR to MONTH, 5 months when from week to MONTH.
			 */
			if (fromWhichGraph == GRAPHYEAR) {
				// 64281600000 ms is 744 days (24 × 31) when coming from year. 13392000000 ms is
				// 155 days (5 × 31) when coming from week.
				visibleStartDate = new Date(time.getTime() - 64281600000L);
			} else if (fromWhichGraph == GRAPHWEEK) {
				visibleStartDate = new Date(time.getTime() - 13392000000L);
			}

			/* returns x-axis marker labels with respective month */
			List<Long> labels = GraphUtilities.generateDateLables(startDate,
					visibleEndDate, 2678400000L, 2678400000L);
			
			/* Sets minimum and maximum x-axis limits in case of, 
			 * User navigate from YEAR or week to MONTH graph type.*/
			if(!isNotificationReceived){
				if (fromWhichGraph == GRAPHYEAR) {
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.3392E09);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E09);
						
						if(mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 1.3392E09);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E09);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.3392E09);
						
						if(mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 1.3392E09);
						}
						
						// 6.42816E10 ms is 744 days, the 24-month window, plus 15.5 days of
						// padding.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 6.42816E10 + 1.3392E09);
						
						if(mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.3392E09);
						}
					}
				} else if (fromWhichGraph == GRAPHWEEK) {
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.3392E09);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E09);
						
						if(mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 1.3392E09);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E09);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.3392E09);
						
						if(mRenderer.getXAxisMin() < labels.get(0)) {
							mRenderer.setXAxisMin(labels.get(0) - 1.3392E09);
						}
						
						// 1.3392E10 ms is 155 days, the 5-month window, plus 15.5 days of padding.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 1.3392E10 + 1.3392E09);
						
						if(mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
							mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.3392E09);
						}
					}
				}
			}
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-yy", Locale.getDefault());

			/* Adding date markers to x-axis along with representing month and year */
			for (Long l : labels) {
				long value = l;
				mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
			}

		}
		/* In case of YEAR graph mode, currentGraphMode - GRAPHYEAR */
		else if (currentGraphMode == GRAPHYEAR) {
			
			Date visibleStartDate = null;

			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);

			calendar.setTime(startDate);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();

			calendar.setTime(endDate);
			// The visible end is January 1 of the last row's year, the same date each year bar is
			// plotted at.
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			Date visibleEndDate = calendar.getTime();

			visibleEndDate = new Date(visibleEndDate.getTime());

			/*
			 * Visible start date is 36 months before the end date.
			 */
			visibleStartDate = new Date(visibleEndDate.getTime() - 96422400000L);
			
			/* returns x-axis marker labels with respective year */
			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 32140800000L, currentGraphMode);
			

			/* Sets minimum and maximum x-axis limits in case of,
			 * User navigate to YEAR graph type.*/ 
			if(!isNotificationReceived){
				// The window is 96422400000 ms, which is 1116 days (36 × 31), with half-year
				// padding of 1.60704E10 ms (186 days) each side. This is applied whatever mode the
				// zoom came from.
				if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.60704E10);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.60704E10);
					
					if(mRenderer.getXAxisMin() < labels.get(0)) {
						mRenderer.setXAxisMin(labels.get(0) - 1.60704E10);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.60704E10);
					}
				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.60704E10);
					
					if(mRenderer.getXAxisMin() < labels.get(0)) {
						mRenderer.setXAxisMin(labels.get(0) - 1.60704E10);
					}
					
					mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 9.64224E10 + 1.60704E10);
					
					if(mRenderer.getXAxisMax() > labels.get(labels.size() - 1)) {
						mRenderer.setXAxisMax(labels.get(labels.size() - 1) + 1.60704E10);
					}
				}
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

			/* Adding date markers to x-axis along with representing year */
			for (Long l : labels) {
				long value = l;
				mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
			}
			}

	}
	
	/**
	 * setRanges - Sets visible range of data being displayed in graph.
	 */
	private void setRanges() {
		if (dateLabels != null) {
			String dateRangeLabel = GraphUtilities.getDateRangeLabels(dateLabels,mRenderer, currentGraph, currentGraphMode);
			// A blank range text is ignored, and the previous text stays.
			if (dateRangeLabel.trim().length() > 0) {
				label_date_range.setText(dateRangeLabel);
			}
		}

	}
	
	/**
	 * checkVisibleCount - Method to get visible point count, based on which
	 * 						only every second date label is shown above graph.
	 */
	private void checkVisibleCount() {

		int count = GraphUtilities.getVisiblePointsCount(dateLabels,
				mRenderer.getXAxisMin(), mRenderer.getXAxisMax());

		SimpleDateFormat dateFormat;
		String format;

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

		int x = 0;
		// Above 25 visible points only every second label gets text. Which labels alternate
		// depends on their position in dateLabels, not on the visible window.
		if (count > 25) {
			for (Double value : Arrays.asList(dateLabels)) {
				if (x % 2 == 0) {
					mRenderer.addXTextLabel(value.longValue(), dateFormat
							.format(new Date(value.longValue())));
				} else {
					mRenderer.addXTextLabel(value.longValue(), "");
				}
				x++;
			}
		} else {
			for (Double value : Arrays.asList(dateLabels)) {
				mRenderer.addXTextLabel(value.longValue(),
						dateFormat.format(new Date(value.longValue())));
			}
		}
	}
	
	/**
	 * refreshGraphOnNotification - Refresh graph if user open it from
	 * 			notification bar
	 */
	public void refreshGraphOnNotification() {
		/* This is to check view is initialize or not */
		if (graphLayout != null) {
			// This flag stops setXAxisLabels and setZoomData from moving the axis. It is cleared
			// once the refresh is done.
			isNotificationReceived = true;
			// A zoomed view keeps its mode. Only the unzoomed default of the selected segment
			// re-centres.
			if (currentGraphMode == GRAPHNONE) {
				isGraphReset = true;
			}

			fillData(currentGraph);
			
			if(graphDatas.size() > 0) {
				// Same pan range as the initial week view: one day before the first label up to
				// the current visible max.
				mRenderer.setPanLimits(new double[] {
						dateLabels[0].longValue() - 86400000L,
						mRenderer.getXAxisMax(),
						mRenderer.getYAxisMin(),
						mRenderer.getYAxisMax() });
			}
			mChart.repaint();
			isNotificationReceived = false;
		}
	}
	
	/**
	 * updateView - Method to update view according to user preference settings.
	 */
	public void updateView() {
		if(button_day != null) button_day.setText(R.string.GlucoseGraph_Sgmt_Day);
		if(button_week != null) button_week.setText(R.string.GlucoseGraph_Sgmt_Week);
		if(button_month != null) button_month.setText(R.string.GlucoseGraph_Sgmt_Month);
		if(button_year != null) button_year.setText(R.string.GlucoseGraph_Sgmt_Year);
		if(button_today != null) button_today.setText(R.string.GlucoseGraph_Btn_Today);
	}
}
