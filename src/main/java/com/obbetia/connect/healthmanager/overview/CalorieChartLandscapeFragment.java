/*
 * Draws a landscape chart of calorie readings with AChartEngine. Bars come from
 * ActivitySensorDataHelper, and a goal line is added when the user's goal unit is calories. The
 * day, week, month and year buttons set currentGraph and call fillData. fillData queries rows for
 * the current zoom mode, refills both series, and rebuilds the axis labels through setXAxisLabels
 * and setYAxisLabels. The sorted label positions are cached in dateLabels for panning, paging and
 * the date-range text. The zoom listener moves currentGraphMode between day, week, month and year
 * granularity by counting visible labels. setGoalUnitAndValue and initDecimalFormat must run
 * before loadChart, and initChart must build the dataset and renderer before createChart wraps
 * them in a view.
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
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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
 * This <code>CalorieChartLandscapeFragment</code> class displays landscape-mode of graph for Calorie.
 */
public class CalorieChartLandscapeFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView and returned to the framework. Its child views are looked
	 * up from it.
	 */
	private View calorieGraphFragment = null;
	private final Logger log = LoggerFactory.getLogger(CalorieChartLandscapeFragment.class);
	private static final String TAG = CalorieChartLandscapeFragment.class.getSimpleName();
	
    /**
     * View keys stored in currentGraph and compared only with each other through equals. CALORIE
     * is instead passed to the data helper as the measurement type.
     */
    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";
    private final String CALORIE = "Calorie";
    
    /**
     * Zoom granularities held in currentGraphMode and fromWhichGraph, and passed to the data
     * helper queries. GRAPHNONE marks a view that was just picked by a button and not yet zoomed.
     */
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    /**
     * The granularity that was active before the latest automatic switch in the zoom listener.
     * setZoomData reads it to decide how wide a window to show after the switch.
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
	
	/**
	 * Chart model shared by every method. mTimeSeries1 holds the calorie bars, scaled by 1000.
	 * mTimeSeries2 holds the goal line points.
	 */
	private XYMultipleSeriesDataset 	mDataset = null;
	private XYMultipleSeriesRenderer 	mRenderer = null;
	private GraphicalView 				mChart = null;
	private TimeSeries 					mTimeSeries1 = null;
	private TimeSeries 					mTimeSeries2 = null;
	private XYSeriesRenderer 			mSeriesRenderer1 = null;
	private XYSeriesRenderer 			mSeriesRenderer2 = null;
	/**
	 * Date string from the data helper, parsed as yyyy-MM-dd in fillData and passed to the
	 * landscape query.
	 */
	private String 						referenceDate;

	/**
	 * X-axis window saved in onStop and restored in onResume. If either value is 0, onResume
	 * treats it as nothing saved.
	 */
	private double resumeWithXMin = 0d;
	private double resumeWithXMax = 0d;
	
	/**
	 * currentGraph is the view picked by a button. currentGraphMode is the zoom granularity that
	 * the data is queried and labelled at.
	 */
	private String currentGraph = WEEK;
	private int currentGraphMode = GRAPHNONE;
	
	/**
	 * Screen width divided by 320 px, used to scale text sizes, margins, point size and padding.
	 * For example, a 1080 px wide screen gives 3.375.
	 */
	private float multiplicationFactor = 0.0f;
	
	/**
	 * Rows from the last fillData. fillData empties the list when no row has positive consumption,
	 * so size() > 0 means there is something to plot.
	 */
	private ArrayList<ActivitySensorAverage> graphDatas = new ArrayList<ActivitySensorAverage>();
	/**
	 * Sorted x positions of the text labels, in epoch milliseconds. Navigation reads the first and
	 * last entries as the data range. It keeps its previous value when a fill finds no data.
	 */
	private Double[] dateLabels;
	
	private ActivitySensorDataHelper activitySensorDataHelper = null;
	
	/**
	 * When true, setXAxisLabels recomputes the default window for the current view and then clears
	 * the flag. When false, it goes through setZoomData instead.
	 */
	private boolean isGraphReset = true;
	/**
	 * True only while refreshGraphOnNotification runs. While it is set, label rebuilding leaves
	 * the x-axis range alone so the user's view is kept.
	 */
	private boolean isNotificationReceived = false;
	
	/**
	 * Formats for the y-axis labels. newDecimalFormat is the one in use, and the old pair keeps
	 * the previous one after initDecimalFormat(false).
	 */
	private DecimalFormatSymbols newSymbols = null;
	private DecimalFormat newDecimalFormat = null;
	private DecimalFormatSymbols oldSymbols = null;
	private DecimalFormat oldDecimalFormat = null;
	
	/**
	 * Goal value and unit set by setGoalUnitAndValue. goal stays 0 unless the unit is calories,
	 * and goalUnit decides whether the goal series and line chart are added.
	 */
	private int goal = 0;
	private int goalUnit = 0;
	 
	/**
	 * Inflates the layout, wires the buttons, and builds the chart model only while mChart is
	 * still null. Later calls reuse the existing dataset and renderer, so the selected view and
	 * data persist. Each call wraps the model in a new GraphicalView and attaches the pan and zoom
	 * listeners to it. It then adds the view to the layout and highlights the button of the
	 * current view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is not attached to the container here, because the fragment returns it
		// and the framework adds it.
		calorieGraphFragment = inflater.inflate(R.layout.fragment_calorie_chart_landscape, container, false);

		// Initialize the database helper for overview module
		activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());

		// Must run before loadChart, because setRenderingStyle scales sizes with this factor.
		multiplicationFactor = getMultiplicationFactor();

		graphLayout = (LinearLayout) calorieGraphFragment.findViewById(R.id.chartLayout);
		label_date_range = (TextView) calorieGraphFragment.findViewById(R.id.label_date_range);
		button_day = (Button) calorieGraphFragment.findViewById(R.id.button_day);
		button_week = (Button) calorieGraphFragment.findViewById(R.id.button_week);
		button_month = (Button) calorieGraphFragment.findViewById(R.id.button_month);
		button_year = (Button) calorieGraphFragment.findViewById(R.id.button_year);
		button_previous = (Button) calorieGraphFragment.findViewById(R.id.button_previous);
		button_next = (Button) calorieGraphFragment.findViewById(R.id.button_next);
		button_today = (Button) calorieGraphFragment.findViewById(R.id.button_today);

		// Set the on click listener to the day button
		button_day.setOnClickListener(new View.OnClickListener() {
			// The day button shows one bar per day, with the window centred on today.
			@Override
			public void onClick(View arg0) {
				changeTextColor(arg0);
				// The data load runs on the UI thread, because the chart reads the renderer and
				// series that it changes.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// isGraphReset makes setXAxisLabels pick the default window. GRAPHNONE
						// makes the helper query the view's base granularity.
						isGraphReset = true;
						currentGraph = DAY;
						currentGraphMode = GRAPHNONE;
						fillData(DAY);
						
						if(graphDatas.size() > 0) {
							// Pan limits extend 12 hours before the first label and 12 hours after
							// the last, so the edge bars, which are centred on midnight, can be
							// reached in full.
							mRenderer.setPanLimits(new double[]{dateLabels[0] - (12*60*60*1000),dateLabels[dateLabels.length - 1] + (12*60*60*1000),mRenderer.getYAxisMin(),mRenderer.getYAxisMax()});
						}
						
						// Activity.runOnUiThread runs the task at once when it is already on the
						// UI thread. Either way, the repaint and the range text update follow the
						// data reload.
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

		// Set the on click listener to the week button
		button_week.setOnClickListener(new View.OnClickListener() {
			// The week button shows the current week, with one label every seven days.
			@Override
			public void onClick(View arg0) {
				changeTextColor(arg0);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = WEEK;
						currentGraphMode = GRAPHNONE;
						fillData(WEEK);
						
						if(graphDatas.size() > 0) {
							// The left pan limit sits one day before the first label. The right
							// pan limit is the x-axis maximum that fillData just set, so the user
							// cannot pan past the end of the current week.
							mRenderer.setPanLimits(new double[]{dateLabels[0] - (24*60*60*1000),mRenderer.getXAxisMax(),mRenderer.getYAxisMin(),mRenderer.getYAxisMax()});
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

		// Set the on click listener to the month button
		button_month.setOnClickListener(new View.OnClickListener() {
			// The month button shows the current month.
			@Override
			public void onClick(View arg0) {
				changeTextColor(arg0);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = MONTH;
						currentGraphMode = GRAPHNONE;
						fillData(MONTH);

						if(graphDatas.size() > 0) {
							// The right pan limit is one day past the window end that fillData
							// set. longValue truncates the fraction before the day is added.
							mRenderer.setPanLimits(new double[]{dateLabels[0] - (24*60*60*1000),Double.valueOf(mRenderer.getXAxisMax()).longValue() + (24*60*60*1000),mRenderer.getYAxisMin(),mRenderer.getYAxisMax()});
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

		// Set the on click listener to the year button
		button_year.setOnClickListener(new View.OnClickListener() {
			// The year view starts in month granularity, so each bar is one month.
			@Override
			public void onClick(View arg0) {
				changeTextColor(arg0);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isGraphReset = true;
						currentGraph = YEAR;
						currentGraphMode = GRAPHMONTH;
						fillData(YEAR);

						if(graphDatas.size() > 0) {
							// The padding is 1.5 × 31 days = 4,017,600,000 ms on each side. The
							// leading 1.5 makes the whole product a double, so it cannot overflow
							// int.
							mRenderer.setPanLimits(new double[]{dateLabels[0] - (1.5*31*24*60*60*1000),dateLabels[dateLabels.length - 1] + (1.5*31*24*60*60*1000),mRenderer.getYAxisMin(),mRenderer.getYAxisMax()});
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

		// Set the on click listener to the next button
		button_next.setOnClickListener(new View.OnClickListener() {
			// Pages the window forward by as many periods as are currently visible. It does
			// nothing when no labels have been built yet.
			@Override
			public void onClick(View arg0) {
				if(dateLabels != null) {

					// Reset the zoom limit
					if(graphDatas.size() > 0) {
						if(currentGraphMode == GRAPHYEAR) {
							// Zoom limits are reset for the current granularity with half a period
							// of padding. The year padding is six 31-day months, so the clamp
							// below has an up-to-date right edge.
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (6 * 31 * 24 * 60 * 60 * 1000L), 
									dateLabels[dateLabels.length - 1] + (6 * 31 * 24 * 60 * 60 * 1000L),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						} else if(currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (0.5 * 31 * 24 * 60 * 60 * 1000), 
									dateLabels[dateLabels.length - 1] + (0.5 * 31 * 24 * 60 * 60 * 1000),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						} else if(currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (0.5 * 7 * 24 * 60 * 60 * 1000), 
									dateLabels[dateLabels.length - 1] + (0.5 * 7 * 24 * 60 * 60 * 1000),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						} else if(currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (12 * 60 * 60 * 1000), 
									dateLabels[dateLabels.length - 1] + (12 * 60 * 60 * 1000),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						} else {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (12 * 60 * 60 * 1000), 
									dateLabels[dateLabels.length - 1] + (12 * 60 * 60 * 1000),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						}
						
						// Get the current axis start and end values
						double currentMin = mRenderer.getXAxisMin();
						// The visible count is taken from the window as it is now, before its
						// start is snapped to noon of its day.
						double currentMax = mRenderer.getXAxisMax();
						
						// Convert it into date
						Date    minDate = new Date((long)currentMin);
						
						// Create a calendar instance for the selected start date
						Calendar cal = Calendar.getInstance();
						// Set the time to the current min start date
						cal.setTime(minDate);
						// Set the time of day to 12:00 noon
						cal.set(Calendar.HOUR, 0);
						cal.set(Calendar.AM_PM, Calendar.PM) ;
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND);
						cal.clear(Calendar.MILLISECOND);
						// Convert the calendar to a date object
						minDate = cal.getTime();
						
						// Get the points count in the current range
						int visiblePointsCount = GraphUtilities.getVisiblePointsCount(dateLabels, currentMin, currentMax);

						// The shift starts from the snapped start, not from the current start.
						currentMin = minDate.getTime();
						
						if(currentGraphMode == GRAPHYEAR) {
							// The year step is 12 × 31 = 372 days per visible point. For example,
							// in week mode with 5 labels visible, the window moves 35 days and
							// stays 35 days wide.
							currentMin = currentMin + (visiblePointsCount * (12 * 31 * 24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (12 * 31 * 24 * 60 * 60 * 1000L));
						} else if(currentGraphMode == GRAPHMONTH) {
							currentMin = currentMin + (visiblePointsCount * (31 * 24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (31 * 24 * 60 * 60 * 1000L));
						} else if(currentGraphMode == GRAPHWEEK) {
							currentMin = currentMin + (visiblePointsCount * (7 * 24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (7 * 24 * 60 * 60 * 1000L));
						} else if(currentGraphMode == GRAPHDAY) {
							currentMin = currentMin + (visiblePointsCount * (24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (24 * 60 * 60 * 1000L));
						} else {
							currentMin = currentMin + (visiblePointsCount * (24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (24 * 60 * 60 * 1000L));
						}
						
						// If the max is greater than the max data then adjust the view
						double[] actualLimits = mRenderer.getZoomLimits();
						// If the new end passes the right zoom limit, the whole window slides back
						// by the overshoot and keeps its width. For example, an end 3 days past
						// the limit moves both ends back 3 days.
						if(currentMax > actualLimits[1]) {
							double difference = currentMax - actualLimits[1];
							currentMax = actualLimits[1];
							currentMin = currentMin - difference;
						}
						
						mRenderer.setXAxisMax(currentMax);
						mRenderer.setXAxisMin(currentMin);
					}

					// The chart is repainted even without data, so the range text stays in step
					// with the current axis.
					mChart.repaint();
					setRanges();
				}
			}
		});

		// Set the on click listener to the previous button
		button_previous.setOnClickListener(new View.OnClickListener() {
			// Pages the window back by as many periods as are visible. It mirrors the next button,
			// but clamps against the left zoom limit instead.
			@Override
			public void onClick(View arg0) {
				if(dateLabels != null) {

					// Reset the zoom limit
					if(graphDatas.size() > 0) {
						if(currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (6 * 31 * 24 * 60 * 60 * 1000L), 
									dateLabels[dateLabels.length - 1] + (6 * 31 * 24 * 60 * 60 * 1000L),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						} else if(currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (0.5 * 31 * 24 * 60 * 60 * 1000), 
									dateLabels[dateLabels.length - 1] + (0.5 * 31 * 24 * 60 * 60 * 1000),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						} else if(currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (0.5 * 7 * 24 * 60 * 60 * 1000), 
									dateLabels[dateLabels.length - 1] + (0.5 * 7 * 24 * 60 * 60 * 1000),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						} else if(currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (12 * 60 * 60 * 1000), 
									dateLabels[dateLabels.length - 1] + (12 * 60 * 60 * 1000),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						} else {
							mRenderer.setZoomLimits(new double[]{dateLabels[0] - (12 * 60 * 60 * 1000), 
									dateLabels[dateLabels.length - 1] + (12 * 60 * 60 * 1000),
									mRenderer.getYAxisMin(),
									mRenderer.getYAxisMax()});
						}
						
						// Get the current axis start and end values
						double currentMin = mRenderer.getXAxisMin();
						double currentMax = mRenderer.getXAxisMax();
						
						// Convert it into date
						Date    minDate = new Date((long)currentMin);
						
						// Create a calendar instance for the selected start date
						Calendar cal = Calendar.getInstance();
						// Set the time to the current min start date
						cal.setTime(minDate);
						// Set the time of day to 12:00 noon
						cal.set(Calendar.HOUR, 0);
						cal.set(Calendar.AM_PM, Calendar.PM) ;
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND);
						cal.clear(Calendar.MILLISECOND);
						// Convert the calendar to a date object
						minDate = cal.getTime();
						
						// Get the points count in the current range
						int visiblePointsCount = GraphUtilities.getVisiblePointsCount(dateLabels, currentMin, currentMax);

						// The start moves back first, and the end is then placed the same span
						// after it.
						currentMin = minDate.getTime();
						
						if(currentGraphMode == GRAPHYEAR) {
							currentMin = currentMin - (visiblePointsCount * (12 * 31 * 24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (12 * 31 * 24 * 60 * 60 * 1000L));
						} else if(currentGraphMode == GRAPHMONTH) {
							currentMin = currentMin - (visiblePointsCount * (31 * 24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (31 * 24 * 60 * 60 * 1000L));
						} else if(currentGraphMode == GRAPHWEEK) {
							currentMin = currentMin - (visiblePointsCount * (7 * 24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (7 * 24 * 60 * 60 * 1000L));
						} else if(currentGraphMode == GRAPHDAY) {
							currentMin = currentMin - (visiblePointsCount * (24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (24 * 60 * 60 * 1000L));
						} else {
							currentMin = currentMin - (visiblePointsCount * (24 * 60 * 60 * 1000L));
							currentMax = currentMin + (visiblePointsCount * (24 * 60 * 60 * 1000L));
						}
						
						// If the min is less than the min data then adjust the view
						double[] actualLimits = mRenderer.getZoomLimits();
						// If the new start falls before the left zoom limit, the whole window
						// slides forward by the shortfall and keeps its width.
						if(currentMin < actualLimits[0]) {
							double difference = actualLimits[0] - currentMin;
							currentMin = actualLimits[0];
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

		// Set the on click listener to the today button
		button_today.setOnClickListener(new View.OnClickListener() {
			// Returns the current view to its default window around today without changing the
			// selected button.
			@Override
			public void onClick(View arg0) {
				// Like the view buttons, this reload runs on the calling thread.
				isGraphReset = true;
				// The year view goes back to monthly bars, as the year button does. The other
				// views go back to GRAPHNONE, their base query.
				if(currentGraph.equals(YEAR)) {
					currentGraphMode = GRAPHMONTH;
				} else {
					currentGraphMode = GRAPHNONE;
				}
				
				fillData(currentGraph);
				mChart.repaint();
				setRanges();
			}
		});

		// Create the chart from the selected options
		if(mChart == null) {
		    initDecimalFormat(true);
		    setGoalUnitAndValue();
			loadChart();
		}
		createChart();
		
		// Turns off hardware acceleration for the chart view. setLayerType exists only from API 11
		// on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);

		// Keeps the date-range text in step while the user drags.
		mChart.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				setRanges();
			}

			@Override
			public void panFinished() {}
		});
		// Switches granularity as the user pinches. After each zoom, it counts the visible labels
		// and moves to a finer or coarser mode when the count crosses a threshold. It then refills
		// data for that mode and resets the pan limits.
		mChart.addZoomListener(new ZoomListener() {
			@Override
			public void zoomApplied(ZoomEvent event) {

				// Modify the current graph view mode based on the zoom in/zoom out
				// Default the current zoom in mode
				if(currentGraphMode == GRAPHNONE) {
					// if current graph is year then assign the month mode to it
					if(currentGraph.equals(YEAR)) {
						currentGraphMode = GRAPHMONTH;
					} else {
						// Assign day mode as default mode
						currentGraphMode = GRAPHDAY;
					}
				}
				
				// Obtain the visible points count in the selected range
				double currentMin = mRenderer.getXAxisMin();
				double currentMax = mRenderer.getXAxisMax();
				int visiblePointsCount = 0;
				// The count stays 0 when no labels exist yet. In that case a year or month mode
				// always counts as too few.
				if(dateLabels != null && dateLabels.length > 0) {
					visiblePointsCount = GraphUtilities.getVisiblePointsCount(dateLabels, currentMin, currentMax);
				}

				// The zoom limits are reset to the current mode's padding so that later zooms stay
				// within the data range.
				if(graphDatas.size() > 0) {
					// Reset the zoom limit
					if(currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[]{dateLabels[0] - (6 * 31 * 24 * 60 * 60 * 1000L), 
								dateLabels[dateLabels.length - 1] + (6 * 31 * 24 * 60 * 60 * 1000L),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax()});
					} else if(currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[]{dateLabels[0] - (0.5 * 31 * 24 * 60 * 60 * 1000), 
								dateLabels[dateLabels.length - 1] + (0.5 * 31 * 24 * 60 * 60 * 1000),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax()});
					} else if(currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[]{dateLabels[0] - (0.5 * 7 * 24 * 60 * 60 * 1000), 
								dateLabels[dateLabels.length - 1] + (0.5 * 7 * 24 * 60 * 60 * 1000),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax()});
					} else if(currentGraphMode == GRAPHDAY) {
						mRenderer.setZoomLimits(new double[]{dateLabels[0] - (12 * 60 * 60 * 1000), 
								dateLabels[dateLabels.length - 1] + (12 * 60 * 60 * 1000),
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax()});
					} else {
						mRenderer.setZoomLimits(new double[]{dateLabels[0], 
								dateLabels[dateLabels.length - 1],
								mRenderer.getYAxisMin(),
								mRenderer.getYAxisMax()});
					}
				}
				
				// Thresholds: year to month below 2; month to week below 3 and to year above 34;
				// week to day below 4 and to month above 17; day to week above 40. The gaps
				// between up and down thresholds stop the chart from flipping back and forth. For
				// example, 18 visible weeks moves week mode to month mode.
				switch(currentGraphMode) {
					case GRAPHYEAR: 
						if(visiblePointsCount < 2) {
							currentGraphMode = GRAPHMONTH;
							fromWhichGraph = GRAPHYEAR;
							// fromWhichGraph is set before the refill because setZoomData reads it
							// to size the new window.
							fillData(currentGraph);

							if(graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[]{dateLabels[0] - (0.5 * 31 * 24 * 60 * 60 * 1000), 
										dateLabels[dateLabels.length - 1] + (0.5 * 31 * 24 * 60 * 60 * 1000),
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax()});
							
								mChart.repaint();
							}
						}
						break;
					case GRAPHMONTH: 
						if(visiblePointsCount < 3) {
							currentGraphMode = GRAPHWEEK;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);

							if(graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[]{dateLabels[0] - (0.5 * 7 * 24 * 60 * 60 * 1000), 
										dateLabels[dateLabels.length - 1] + (0.5 * 7 * 24 * 60 * 60 * 1000),
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax()});
							
								mChart.repaint();
							}
						} else if(visiblePointsCount > 34) {
							currentGraphMode = GRAPHYEAR;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);

							if(graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[]{dateLabels[0] - (6 * 31 * 24 * 60 * 60 * 1000L), 
										dateLabels[dateLabels.length - 1] + (6 * 31 * 24 * 60 * 60 * 1000L),
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax()});
							
								mChart.repaint();
							}
						}
						break;
					case GRAPHWEEK: 
						if(visiblePointsCount < 4) {
							currentGraphMode = GRAPHDAY;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);

							if(graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[]{dateLabels[0] - (12 * 60 * 60 * 1000), 
										dateLabels[dateLabels.length - 1] + (12 * 60 * 60 * 1000),
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax()});
							
								mChart.repaint();
							}
						} else if(visiblePointsCount > 17){
							currentGraphMode = GRAPHMONTH;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);

							if(graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[]{dateLabels[0] - (0.5 * 31 * 24 * 60 * 60 * 1000), 
										dateLabels[dateLabels.length - 1] + (0.5 * 31 * 24 * 60 * 60 * 1000),
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax()});
							
								mChart.repaint();
							}
						}
						break;
					case GRAPHDAY: 
						if(visiblePointsCount > 40){
							currentGraphMode = GRAPHWEEK;
							fromWhichGraph = GRAPHDAY;
							fillData(currentGraph);
							
							if(graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[]{dateLabels[0] - (0.5 * 7 * 24 * 60 * 60 * 1000), 
										dateLabels[dateLabels.length - 1] + (0.5 * 7 * 24 * 60 * 60 * 1000),
										mRenderer.getYAxisMin(),
										mRenderer.getYAxisMax()});
								
								mChart.repaint();
							}
						}
						break;
				}

				// After a possible refill, checkVisibleCount rebuilds the x labels, thinning them
				// if crowded, and the range text is updated.
				if(dateLabels != null) {
					checkVisibleCount();
					setRanges();
				}
			}

			@Override
			public void zoomReset() {}
		}, true, true);
		
		// Touch tolerance, in pixels, for selecting points on the chart.
		mRenderer.setSelectableBuffer(20);

		// Add the chart to the layout and set the layout params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// The chart fills the container in both directions.
		graphLayout.addView(mChart, params);

		setRanges();

		// Restores the highlight for the current view after the view is recreated, because the
		// buttons are new and changeTextColor has not run on them.
		if(currentGraph.equals(DAY))
			button_day.setTextColor(getResources().getColor(R.color.ilink_orange));

		if(currentGraph.equals(WEEK))
			button_week.setTextColor(getResources().getColor(R.color.ilink_orange));

		if(currentGraph.equals(MONTH))
			button_month.setTextColor(getResources().getColor(R.color.ilink_orange));

		if(currentGraph.equals(YEAR))
			button_year.setTextColor(getResources().getColor(R.color.ilink_orange));
		
		return calorieGraphFragment;
	}
	
	/**
	 * Builds the model in a fixed order: initChart creates the series and renderers,
	 * setRenderingStyle styles them, and fillData loads the week view. The week pan limits and the
	 * highlighted week button match what the week button would set.
	 */
	public void loadChart() {

		initChart();
		setRenderingStyle();
		fillData(WEEK);

		if(graphDatas.size() > 0) {
			mRenderer.setPanLimits(new double[]{dateLabels[0] - (24*60*60*1000),mRenderer.getXAxisMax(),mRenderer.getYAxisMin(),mRenderer.getYAxisMax()});
		}
		changeTextColor(button_week);
	}

	/**
	 * Creates the chart view
	 */
	@SuppressWarnings("deprecation")
	private void createChart() {

		// Combine the series with line and bar
		CombinedXYChart.XYCombinedChartDef[] types = null;
		// The line type is bound to series index 1, the goal, and the bar type to index 0, the
		// calories. This matches the order in which initChart adds series. Without a calorie goal
		// only one series exists, so only the bar type is given.
		if(goalUnit == Enumeration.GoalUnit.Calories.getValue()) {
			CombinedXYChart.XYCombinedChartDef line = new CombinedXYChart.XYCombinedChartDef("Line", 1);
			CombinedXYChart.XYCombinedChartDef bar = new CombinedXYChart.XYCombinedChartDef("Bar", 0);
			types = new CombinedXYChart.XYCombinedChartDef[] { line, bar };
		} else {
			CombinedXYChart.XYCombinedChartDef bar = new CombinedXYChart.XYCombinedChartDef("Bar", 0);
			types = new CombinedXYChart.XYCombinedChartDef[] { bar };
		}
		mChart = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, mRenderer, types);
	}

	/**
	 * With initNew true, both pairs are built fresh from the current default locale. With false,
	 * the current pair becomes the old one and a new pair is built, so a changed locale is picked
	 * up. The pattern "#,##0" groups thousands and drops decimals, so 12345.6 prints as 12,346 in
	 * a locale that uses commas.
	 */
	public void initDecimalFormat(boolean initNew){
	    if(initNew) {
	        newSymbols = new DecimalFormatSymbols(Locale.getDefault());
		    newDecimalFormat = new DecimalFormat("#,##0");
		    newDecimalFormat.setDecimalFormatSymbols(newSymbols);
		    
	        oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
            oldDecimalFormat = new DecimalFormat("#,##0");
            oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
		} else {
		    oldSymbols = newSymbols;
		    oldDecimalFormat = newDecimalFormat;
		    newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
		}
	}

	/**
	 * Loads the renderer and the data set to the respective holder.
	 */
	public void initChart() {

		// Initialize dataset
		mDataset = new XYMultipleSeriesDataset();

		// These titles appear nowhere, because the legend is turned off in setRenderingStyle.
		mTimeSeries1 = new TimeSeries("Calories Burnt");
		mTimeSeries2 = new TimeSeries("Calorie Goal");

		// Initialize renderer
		mRenderer = new XYMultipleSeriesRenderer();

		// Define renderer for series1
		mSeriesRenderer1 = new XYSeriesRenderer();
		mSeriesRenderer1.setColor(getResources().getColor(R.color.bar_chart_orange));

		// Define renderer for series2
		mSeriesRenderer2 = new XYSeriesRenderer();
		mSeriesRenderer2.setColor(Color.GREEN);
		// The goal line width uses Constants.multiplicationFactor, not this fragment's own factor.
		mSeriesRenderer2.setLineWidth((float) (1.5 * Constants.multiplicationFactor));

		// Add the series data to the dataset
		mDataset.addSeries(mTimeSeries1);

		// Add single renderer to multiple renderer
		mRenderer.addSeriesRenderer(mSeriesRenderer1);
		
		// Without a calorie goal unit, the dataset holds only the calorie series. mTimeSeries2 is
		// still created, so fillData can clear it and add to it safely.
		if(goalUnit == Enumeration.GoalUnit.Calories.getValue()) {
			// Add the series data to the dataset
			mDataset.addSeries(mTimeSeries2);

			// Add single renderer to multiple renderer
			mRenderer.addSeriesRenderer(mSeriesRenderer2);
		}
	}

	/**
	 * Setting up graph style like label color, colors, margins, etc
	 */
	@SuppressWarnings("deprecation")
	public void setRenderingStyle() {

		// Set the colors
		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		// Margins and background share one colour, so the plot area blends with its frame.
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setGridColor(Color.WHITE);
		mRenderer.setShowCustomTextGridX(false);
		mRenderer.setShowCustomTextGridY(true);
		mRenderer.setAntialiasing(true);

		// Set the zoom and pan status
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true, false);	
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0,Color.WHITE);
		mRenderer.setLabelsColor(Color.WHITE);
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		// X labels are tilted −45° and right-aligned, so long date labels fit under the narrow
		// bars.
		mRenderer.setXLabelsAngle(-45);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setPointSize(3 * multiplicationFactor);
		mRenderer.setInScroll(true);
		mRenderer.setBarSpacing(0.0);
		// Bars have a fixed pixel width with no spacing, scaled by Constants.multiplicationFactor.
		mRenderer.setBarWidth(12.0f * (float)Constants.multiplicationFactor);
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		mRenderer.setAxisTitleTextSize(8 * multiplicationFactor);
		// At a factor of 3.375 the margins are 16, 151, 60 and 16 px, because each is truncated to
		// int.
		mRenderer.setMargins(new int[]{(int)(5 * multiplicationFactor), (int)(45 * multiplicationFactor), (int)(18 * multiplicationFactor), (int)(5 * multiplicationFactor)});	// Top, Left, Bottom, Right
		mRenderer.setShowTickMarks(false);
		// A negative padding moves the y labels relative to their grid lines.
		mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
	}


	/**
	 * Loads the entry set with the data to be plotted in the respective single series.
	 * @param date - Current graph type
	 */
	public void fillData(String date) {

		// Select from respective table
		activitySensorDataHelper.selectActivityInitialValuesByUserId(Constants.USER_ID, CALORIE, currentGraphMode);

		// getReferenceDate is read after the initial-values select above, so that call must come
		// first. If parsing fails, d stays as the current time.
		referenceDate = activitySensorDataHelper.getReferenceDate();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date d = new Date();
		try {
			d = dateFormat.parse(referenceDate);
		}catch(ParseException e) {
			Log.e(TAG, "fillData() - " + e);
			log.error("fillData() - " + e);
		}
		
		// An unzoomed year view queries monthly rows, because GRAPHNONE has no yearly meaning
		// here.
		if(currentGraph.equals(YEAR) && currentGraphMode == GRAPHNONE) {
			graphDatas = activitySensorDataHelper.selectActivityMeasurementsForLandscapeGraphByUserId(Constants.USER_ID, GRAPHMONTH, d);
		} else {
			graphDatas = activitySensorDataHelper.selectActivityMeasurementsForLandscapeGraphByUserId(Constants.USER_ID, currentGraphMode, d);
		}
		
		// Both series are cleared on every fill. Labels are rebuilt only when there is data, so an
		// empty result leaves the old labels in the renderer.
		mTimeSeries1.clear();
		mTimeSeries2.clear();
		
		// A result whose rows all have zero or negative consumption is treated as empty.
		boolean isCalorieDataExists = false;
		for (ActivitySensorAverage data : graphDatas) {
			
			if(data.getCalConsumption() > 0) {
				isCalorieDataExists = true;
				break;
			}
		}
		
		if(graphDatas.size() > 0 && isCalorieDataExists) {
		    setXAxisLabels(graphDatas,date);
			setYAxisLabels(graphDatas,date);

			// Label locations are sorted ascending, because pan limits, paging and range text
			// treat the first and last entries as the ends of the data.
			dateLabels = mRenderer.getXTextLabelLocations();
			Arrays.sort(dateLabels);
		} else {
			graphDatas.clear();
		}
	}

	/**
	 * Render the x-axis values
	 * @param graphDatas - Graph values
	 * @param date - Current Graph type
	 */
	public void setXAxisLabels(ArrayList<ActivitySensorAverage> graphDatas, String date) {

		// Fills the calorie series and builds the x labels and the goal line for the current view
		// and mode. It walks graphDatas from the last row to the first. The first row visited
		// becomes startDate, and each later row overwrites endDate. For rows [A, B, C]: C becomes
		// startDate, then B and finally A become endDate.
		Date startDate = null;
		Date endDate = null;
		
		mRenderer.clearXTextLabels();

		int i = 1, listSize = graphDatas.size() - 1;
		for(int j = listSize; j >= 0; j--) {

			Date tempDate = null;
			ActivitySensorAverage val = graphDatas.get(j);

			try {
				// For the day, week and month views, yearly mode puts each bar at the start of its
				// year, and the other modes parse the row's yyyy-MM-dd date. Each consumption
				// value is multiplied by 1000, so 2.5 plots as 2500.
				if(date.equals(DAY) || date.equals(WEEK) || date.equals(MONTH)) {

					if(currentGraphMode == GRAPHMONTH) {

						SimpleDateFormat	dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

						// Add to graph
						tempDate = dateFormat.parse(val.getDate());
						// Fill the display data to the graph
						mTimeSeries1.add(tempDate, val.getCalConsumption() * 1000d);

					} else if(currentGraphMode == GRAPHYEAR) {
						List<Date> startEndDates = GraphUtilities.getYearsStartEndDate(val.getYear());

						// Add to graph
						tempDate = startEndDates.get(0);
						// Fill the display data to the graph
						mTimeSeries1.add(startEndDates.get(0), val.getCalConsumption() * 1000d);
					} else {
						SimpleDateFormat	dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

						// Add to graph
						tempDate = dateFormat.parse(val.getDate());
						// Fill the display data to the graph
						mTimeSeries1.add(tempDate, val.getCalConsumption() * 1000d);
					}
				} else if(date.equals(YEAR)) {
				    // The year view treats GRAPHNONE like GRAPHMONTH, matching the monthly query
				    // fillData made for it.
				    if(currentGraphMode == GRAPHMONTH || currentGraphMode == GRAPHNONE) {
			            SimpleDateFormat	dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        tempDate = dateFormat.parse(val.getDate());
                        mTimeSeries1.add(tempDate, val.getCalConsumption() * 1000d);
				    } else if(currentGraphMode == GRAPHYEAR){
				        List<Date> startEndDates = GraphUtilities.getYearsStartEndDate(val.getYear());

                        // Add to graph
				        tempDate = startEndDates.get(0);
                        // Fill the display data to the graph
                        mTimeSeries1.add(startEndDates.get(0), val.getCalConsumption() * 1000d);
				    } else {
                        SimpleDateFormat    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                        // Add to graph
                        tempDate = dateFormat.parse(val.getDate());
                        // Fill the display data to the graph
                        mTimeSeries1.add(tempDate, val.getCalConsumption() * 1000d);
				    }
				} 

				// Save the first and last date in the list and it is used for next and previous functionality
				if(i == 1) {
					startDate = tempDate;
				} else {
					endDate = tempDate;
				}
			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			i++;
		}
		
		// Set the end date if there is only one entry
		if(listSize == 0) {
			endDate = startDate;
		}
		
		// Label interval based on the current graph mode
		long panLimitIncrement = 24 * 60 * 60 * 1000L;
		if(currentGraphMode == GRAPHMONTH) {
			panLimitIncrement = 31 * 24 * 60 * 60 * 1000L;
		} else if(currentGraphMode == GRAPHWEEK) {
			panLimitIncrement = 7 * 24 * 60 * 60 * 1000L;
		} else if(currentGraphMode == GRAPHYEAR) {
			panLimitIncrement = 12 * 31 * 24 * 60 * 60 * 1000L;
		}

		if(currentGraph.equals(DAY)) {

			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			// The reset path shows today as one bar, from 12 hours before midnight to 12 hours
			// after.
			if(isGraphReset) {
				isGraphReset = false;
				Date visibleEndDate = null;
				
				try {
					
					// Formatting and parsing back as yyyy-MM-dd drops the time of day, which
					// leaves local midnight.
					visibleEndDate = dtFormat.parse(dtFormat.format(new Date()));
					
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if(!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleEndDate.getTime() - (12*60*60*1000));
					mRenderer.setXAxisMax(visibleEndDate.getTime() + (12*60*60*1000));
				}
				
				// Daily labels run from the earliest data date up to today.
				List<Long> dateLabels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (24 * 60 * 60 * 1000L), panLimitIncrement);

				SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				for (long labelValue : dateLabels) {
					mRenderer.addXTextLabel(labelValue, dateFormat.format(new Date(labelValue)));
				}
				
				// With a single label, the goal line spans today's bar from −12 h to +12 h.
				if(dateLabels.size() == 1) {
				    mTimeSeries2.add(visibleEndDate.getTime() - (12*60*60*1000), goal);
				    mTimeSeries2.add(visibleEndDate.getTime() + (12*60*60*1000), goal); 
				} else {
				    mTimeSeries2.add(dateLabels.get(1) - dateLabels.get(0), goal);
				    mTimeSeries2.add((dateLabels.get(dateLabels.size() - 1) + (dateLabels.get(1) - dateLabels.get(0))), goal);
				}
			} else {
				// After a zoom-driven mode change, setZoomData builds the labels and window
				// instead.
				setZoomData(startDate, endDate, panLimitIncrement);
			}
			
		} else if(currentGraph.equals(WEEK)) {
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			// The reset window covers the current week, from its first day to its last, with
			// 12-hour pads. startDate is also moved to the first day of its own week, so the
			// weekly labels line up with the window.
			if(isGraphReset) {
				isGraphReset = false;
				Date visibleStartDate = null;
				Date visibleEndDate = null;
				
				try {
					Calendar calendar = Calendar.getInstance();
					Date cDate = new Date();
					calendar.setTime(cDate);
					// Setting the hour to 0 and clearing the rest makes the week lookup start from
					// midnight.
					calendar.set(Calendar.HOUR_OF_DAY, 00);
					calendar.clear(Calendar.MINUTE);
					calendar.clear(Calendar.SECOND);
					calendar.clear(Calendar.MILLISECOND);
					visibleStartDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));
					calendar.setTime(cDate);
					visibleEndDate = dtFormat.parse(dtFormat.format(GraphUtilities.getLastDayOfTheWeek(calendar).getTime()));
					calendar.setTime(startDate);
					startDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				
				if(!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - (12*60*60*1000));
					mRenderer.setXAxisMax(visibleEndDate.getTime() + (12*60*60*1000));
				}
				
				List<Long> dateLabels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (7 * 24 * 60 * 60 * 1000L), panLimitIncrement);

				SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				for (long labelValue : dateLabels) {
					mRenderer.addXTextLabel(labelValue, dateFormat.format(new Date(labelValue)));
					// The goal line gets one point at each weekly label.
					mTimeSeries2.add(labelValue, goal);
				}
				
				mTimeSeries2.add(dateLabels.get(1) - dateLabels.get(0), goal);
				mTimeSeries2.add((dateLabels.get(dateLabels.size() - 1) + (dateLabels.get(1) - dateLabels.get(0))), goal);
			} else {
				setZoomData(startDate, endDate, panLimitIncrement);
			}
		} else if(currentGraph.equals(MONTH)) {

			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			// The reset window covers the current month, from day 1 to its last day. maxDay is
			// read before the day is set to 1. For a 30-day month, the window ends on the 30th
			// plus 12 hours.
			if(isGraphReset) {
				isGraphReset = false;
				Date visibleStartDate = null;
				Date visibleEndDate = null;
				
				try {
					Calendar calendar = Calendar.getInstance();
					Date cDate = new Date();
					calendar.setTime(cDate);
					int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					visibleStartDate = dtFormat.parse(dtFormat.format(calendar.getTime()));
					calendar.setTime(cDate);
					calendar.set(Calendar.DAY_OF_MONTH, maxDay);
					visibleEndDate = dtFormat.parse(dtFormat.format(calendar.getTime()));
					
					// startDate moves to the first of its month, so the labels begin on a month
					// start.
					calendar.setTime(startDate);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					startDate = dtFormat.parse(dtFormat.format(calendar.getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				
				if(!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - (12*60*60*1000));
					mRenderer.setXAxisMax(visibleEndDate.getTime() + (12*60*60*1000));
				}
				
				List<Long> dateLabels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (31 * 24 * 60 * 60 * 1000L), panLimitIncrement);

				SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

				int k = 0;
				for (long labelValue : dateLabels) {
					// Every second month label is left blank, so the month view stays readable.
					if (k % 2 == 0) {
						mRenderer.addXTextLabel(labelValue, dateFormat.format(new Date(labelValue)));
					} else {
						mRenderer.addXTextLabel(labelValue, "");
					}
					k++;
					mTimeSeries2.add(labelValue, goal);
				}
				
				mTimeSeries2.add(dateLabels.get(1) - dateLabels.get(0), goal);
				mTimeSeries2.add((dateLabels.get(dateLabels.size() - 1) + (dateLabels.get(1) - dateLabels.get(0))), goal);
			} else {
				setZoomData(startDate, endDate, panLimitIncrement);
			}

		} else if(currentGraph.equals(YEAR)) {
			
			// The reset window runs from January 1 of the current year with a half-month pad on
			// each side. Calendar is lenient by default, so November 31 resolves to December 1.
			// The time of day is not cleared in this branch.
			if(isGraphReset) {
				isGraphReset = false;
				Calendar calendar = Calendar.getInstance();
				Date cDate = new Date();
				calendar.setTime(cDate);
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				Date visibleStartMonth = calendar.getTime();

				calendar.setTime(cDate);
				calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
				calendar.set(Calendar.DAY_OF_MONTH, 31);
				Date visibleEndMonth = calendar.getTime();
				calendar.setTime(startDate);
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				startDate = calendar.getTime();
				
	            if(!isNotificationReceived) {
	                mRenderer.setXAxisMin(visibleStartMonth.getTime() - (0.5*31*24*60*60*1000));
	                mRenderer.setXAxisMax(visibleEndMonth.getTime() + (0.5*31*24*60*60*1000));
	            }

				String pattern = "MMM-yy";
				// Month labels are formatted MMM-yy, one per 31-day step, from January of the
				// earliest data year.
				List<Long> dateLabels = GraphUtilities.generateDateLables(startDate, visibleEndMonth, (31 * 24 * 60 * 60 * 1000L), (31 * 24 * 60 * 60 * 1000L));

				SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

				for (long labelValue : dateLabels) {
					mRenderer.addXTextLabel(labelValue, dateFormat.format(new Date(labelValue)));
					mTimeSeries2.add(labelValue, goal);
				}
				
				mTimeSeries2.add(dateLabels.get(1) - dateLabels.get(0), goal);
				mTimeSeries2.add((dateLabels.get(dateLabels.size() - 1) + (dateLabels.get(1) - dateLabels.get(0))), goal);
			} else {
				setZoomData(startDate, endDate, panLimitIncrement);
			}
		}

		// Zero automatic x labels means only the text labels added above are drawn.
		mRenderer.setXLabels(0);
	}

	/**
	 * Render the y-axis values
	 * @param graphDatas - Graph values
	 */
	public void setYAxisLabels(ArrayList<ActivitySensorAverage> graphDatas, String date) {
	    // Fits the y axis to the data and the goal. Every row adds its scaled value plus a 0, so
	    // the axis always includes zero. The goal is added even when it is 0. GraphUtilities
	    // returns the minimum, maximum and interval. The label count is maximum divided by
	    // interval, so 3000 / 500 gives 6.
	    List<Double> tempValus = new ArrayList<Double>();
	    
	    double[] minMaxYValues = null;
	    
        double[] yAxisValues;
        double minValue = 0d;
        double maxValue = 0d;
        double interval;
        
		if(graphDatas.size() > 0) {
			
			for (ActivitySensorAverage data : graphDatas) {
	            tempValus.add(data.getCalConsumption() * 1000d);
	            tempValus.add(0d);
			}
			
			tempValus.add((double)goal);

            minMaxYValues = MathHelper.minmax(tempValus);

            yAxisValues = GraphUtilities.getYAxisMaxAndMinValues(minMaxYValues[0], minMaxYValues[1]);

			if(yAxisValues != null) {
				minValue = yAxisValues[0];
				maxValue = yAxisValues[1];
				interval = yAxisValues[2];

				mRenderer.setYAxisMin(minValue);
				mRenderer.setYAxisMax(maxValue);

				List<Double> labels = MathHelper.getLabels(minValue, maxValue, (int)Math.round(maxValue/interval));	// The label count is rounded to int

				List<String> labelValue = new ArrayList<String>();
				for (double data : labels) {
					// Labels use the current locale format, and two trailing spaces keep the text
					// off the axis.
					labelValue.add(newDecimalFormat.format(data));
				}

				mRenderer.clearYTextLabels();
				for (String data : labelValue) {
					mRenderer.addYTextLabel(labels.get(labelValue.indexOf(data)), data + "  ");
				}
			}
		}else {			
			// When there are no rows, both series and both label sets are cleared.
			mTimeSeries1.clear();
			mTimeSeries2.clear();
			mRenderer.clearXTextLabels();
			mRenderer.clearYTextLabels();
		}

		// Zero automatic y labels leaves only the formatted text labels.
		mRenderer.setYLabels(0);
	}

	/**
	 * Restores the window saved by onStop, then recreates the data helper if it is missing.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(resumeWithXMax != 0d && resumeWithXMin != 0d) {
			mRenderer.setXAxisMax(resumeWithXMax);
			mRenderer.setXAxisMin(resumeWithXMin);
			setRanges();
		}
		
		// Assign the database helper if null
        if(activitySensorDataHelper == null) {
            
            // Initialize the database helper
            activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
        }
	}
	
	/**
	 * Change the color of the button on click
	 * @param v - Selected Button
	 */
	private void changeTextColor(View v) {

		// Only the four view buttons are toggled: the one clicked turns orange and the rest turn
		// white. Previous, next and today keep their colours. The match uses reference equality.
		ArrayList<View> buttonIds = new ArrayList<View>();
		buttonIds.add(button_day);
		buttonIds.add(button_week);
		buttonIds.add(button_month);
		buttonIds.add(button_year);

		for (View view : buttonIds) {
			if(view == v)
				((Button)view).setTextColor(getResources().getColor(R.color.ilink_orange));
			else
				((Button)view).setTextColor(Color.WHITE);	
		}
	}

	/**
	 * Saves the visible window so it can be restored in onResume. mRenderer must already exist,
	 * which onCreateView ensures.
	 */
	@Override
	public void onStop() {
		super.onStop();

		resumeWithXMin = mRenderer.getXAxisMin();
		resumeWithXMax = mRenderer.getXAxisMax();
	}

	/**
	 * Uses the display width at call time. For example, 720 px gives 2.25.
	 */
	private float getMultiplicationFactor() {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels/320f;
	}

	/**
	 * Set the zoom data to the graphs for the current zoom mode
	 * @param startDate - Initial start date
	 * @param endDate - Initial end date
	 * @param mode - Label interval of the current graph mode
	 */
	private void setZoomData(Date startDate, Date endDate, long mode) {

		// Rebuilds the x labels and, unless a notification refresh is running, the window after a
		// granularity switch. The window width depends on where the switch came from: day from
		// week shows 30 days, week from day 6 weeks, week from month 12 weeks, month from year 24
		// months, month from week 5 months, and year shows 3 years. When the current start lies
		// past the data end, the window jumps to the latest span. Otherwise it keeps the current
		// start, and both ends are clamped to the labels.
		if(currentGraphMode == GRAPHDAY) {
			Date visibleStartDate = null;
			// The visible end is one day after the newest data date.
			Date visibleEndDate = new Date(endDate.getTime() + (24 * 60 * 60 * 1000));
			
			if(fromWhichGraph == GRAPHWEEK)
			    visibleStartDate = new Date(visibleEndDate.getTime() - (30 * 24 * 60 * 60 * 1000L));

			List<Long> dateLabels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (24 * 60 * 60 * 1000L), mode);

			if(!isNotificationReceived && fromWhichGraph == GRAPHWEEK) {
			    if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
			        mRenderer.setXAxisMin(visibleStartDate.getTime() - (12*60*60*1000));
                    mRenderer.setXAxisMax(visibleEndDate.getTime() + (12*60*60*1000));
                    
                    if(mRenderer.getXAxisMin() < dateLabels.get(0)){
                    	mRenderer.setXAxisMin(dateLabels.get(0) - (12*60*60*1000));
                    	mRenderer.setXAxisMax(visibleEndDate.getTime() + (12*60*60*1000));
                    } else if(mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
                    	mRenderer.setXAxisMin(dateLabels.get(dateLabels.size() - 1) - (12*60*60*1000));
                    	mRenderer.setXAxisMax(visibleEndDate.getTime() + (12*60*60*1000));
                    }
			    } else {
			    	// The window keeps the user's start, moved back 12 hours. Then start X becomes
			    	// X − 12 h, and the end becomes X + 30 days.
			    	mRenderer.setXAxisMin(mRenderer.getXAxisMin() - (12*60*60*1000));
			    	
			    	if(mRenderer.getXAxisMin() < dateLabels.get(0)){
                    	mRenderer.setXAxisMin(dateLabels.get(0) - (12*60*60*1000));
                    }
			    	
			    	mRenderer.setXAxisMax((mRenderer.getXAxisMin() + (30 * 24 * 60 * 60 * 1000L) + (12*60*60*1000)));
			    	
			    	if(mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
                    	mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + (12*60*60*1000));
                    }
			    }
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

			for (long dateValue : dateLabels) {
				mRenderer.addXTextLabel(dateValue, dateFormat.format(new Date(dateValue)));
			}
		} else if(currentGraphMode == GRAPHWEEK) {
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date visibleStartDate = null;
			Date visibleEndDate = null;

			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(endDate);
				// The visible end is the last day of the newest data week plus one more week.
				// startDate is moved to the first day of the week before the oldest data week.
				visibleEndDate = dtFormat.parse(dtFormat.format(GraphUtilities.getLastDayOfWeek(calendar).getTime()));
				visibleEndDate = new Date(visibleEndDate.getTime() + (7 * 24 * 60 * 60 * 1000));
				
				if(fromWhichGraph == GRAPHDAY)
				    visibleStartDate = new Date(visibleEndDate.getTime() - (6 * 7 * 24 * 60 * 60 * 1000L));
				else if(fromWhichGraph == GRAPHMONTH)
                    visibleStartDate = new Date(visibleEndDate.getTime() - (12 * 7 * 24 * 60 * 60 * 1000L));

				calendar.setTime(visibleStartDate);
				visibleStartDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfWeek(calendar).getTime()));
				calendar.setTime(startDate);
				startDate = dtFormat.parse(dtFormat.format(new Date(GraphUtilities.getFirstDayOfWeek(calendar).getTimeInMillis() - (24 * 60 * 60 * 1000 * 7))));
			} catch (ParseException e) {
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}
			
			List<Long> dateLabels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (31 * 24 * 60 * 60 * 1000L), mode);

			if(!isNotificationReceived) {
				if(fromWhichGraph == GRAPHDAY) {
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - (0.5 * 7 * 24 * 60 * 60 * 1000));
						mRenderer.setXAxisMax(visibleEndDate.getTime() + (0.5 * 7 * 24 * 60 * 60 * 1000));

						if(mRenderer.getXAxisMin() < dateLabels.get(0)){
							mRenderer.setXAxisMin(dateLabels.get(0) - (0.5 * 7 * 24 * 60 * 60 * 1000));
							mRenderer.setXAxisMax(visibleEndDate.getTime() + (0.5 * 7 * 24 * 60 * 60 * 1000));
						} 
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - (0.5 * 7 * 24 * 60 * 60 * 1000));

						if(mRenderer.getXAxisMin() < dateLabels.get(0)){
							mRenderer.setXAxisMin(dateLabels.get(0) - (0.5 * 7 * 24 * 60 * 60 * 1000));
						}

						// From day mode the window is 6 weeks plus a half-week pad, clamped to the
						// last label.
						mRenderer.setXAxisMax((mRenderer.getXAxisMin() + (6 * 7 * 24 * 60 * 60 * 1000L) + (0.5 * 7 * 24 * 60 * 60 * 1000)));

						if(mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + (0.5 * 7 * 24 * 60 * 60 * 1000));
						}
					}
				} else if(fromWhichGraph == GRAPHMONTH) {
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - (0.5 * 7 * 24 * 60 * 60 * 1000));
						mRenderer.setXAxisMax(visibleEndDate.getTime() + (0.5 * 7 * 24 * 60 * 60 * 1000));

						if(mRenderer.getXAxisMin() < dateLabels.get(0)){
							mRenderer.setXAxisMin(dateLabels.get(0) - (0.5 * 7 * 24 * 60 * 60 * 1000));
							mRenderer.setXAxisMax(visibleEndDate.getTime() + (0.5 * 7 * 24 * 60 * 60 * 1000));
						} 
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - (0.5 * 7 * 24 * 60 * 60 * 1000));

						if(mRenderer.getXAxisMin() < dateLabels.get(0)){
							mRenderer.setXAxisMin(dateLabels.get(0) - (0.5 * 7 * 24 * 60 * 60 * 1000));
						}

						mRenderer.setXAxisMax((mRenderer.getXAxisMin() + (12 * 7 * 24 * 60 * 60 * 1000L) + (0.5 * 7 * 24 * 60 * 60 * 1000)));

						if(mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + (0.5 * 7 * 24 * 60 * 60 * 1000));
						}
					}
				}
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());

			for (long dateValue : dateLabels) {
				mRenderer.addXTextLabel(dateValue, dateFormat.format(new Date(dateValue)));
			}

		}  else if(currentGraphMode == GRAPHMONTH) {
			Date visibleStartDate = null;

			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			// startDate moves to January 1 of its year, and endMonth to November 31 of the newest
			// year, which lenient Calendar resolves to December 1. visibleEndDate adds one 31-day
			// step beyond that.
			calendar.setTime(startDate);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();
			calendar.setTime(endDate);
			calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
			calendar.set(Calendar.DAY_OF_MONTH, 31);
			Date endMonth = calendar.getTime();
			Date visibleEndDate = new Date(endMonth.getTime() + (31 * 24 * 60 * 60 * 1000L));

			// The visible start is measured from the last month, not from the visible end
			if(fromWhichGraph == GRAPHYEAR)
			    visibleStartDate = new Date(endMonth.getTime() - (24 * 31 * 24 * 60 * 60 * 1000L));
			else if(fromWhichGraph == GRAPHWEEK)
                visibleStartDate = new Date(endMonth.getTime() - (5 * 31 * 24 * 60 * 60 * 1000L));
			
			List<Long> dateLabels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (31 * 24 * 60 * 60 * 1000L), (31 * 24 * 60 * 60 * 1000L));

			if(!isNotificationReceived) {
				if(fromWhichGraph == GRAPHYEAR) {
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - (0.5 * 31 * 24 * 60 * 60 * 1000));
						mRenderer.setXAxisMax(visibleEndDate.getTime() + (0.5 * 31 * 24 * 60 * 60 * 1000));

						if(mRenderer.getXAxisMin() < dateLabels.get(0)){
							mRenderer.setXAxisMin(dateLabels.get(0) - (0.5 * 31 * 24 * 60 * 60 * 1000));
							mRenderer.setXAxisMax(visibleEndDate.getTime() + (0.5 * 31 * 24 * 60 * 60 * 1000));
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - (0.5 * 31 * 24 * 60 * 60 * 1000));

						if(mRenderer.getXAxisMin() < dateLabels.get(0)){
							mRenderer.setXAxisMin(dateLabels.get(0) - (0.5 * 31 * 24 * 60 * 60 * 1000));
						}

						// From year mode the window spans 24 × 31 days plus a half-month pad,
						// clamped to the last label.
						mRenderer.setXAxisMax((mRenderer.getXAxisMin() + (24 * 31 * 24 * 60 * 60 * 1000L) + (0.5 * 31 * 24 * 60 * 60 * 1000)));

						if(mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + (0.5 * 31 * 24 * 60 * 60 * 1000));
						}
					}
				} else if(fromWhichGraph == GRAPHWEEK) {
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - (0.5 * 31 * 24 * 60 * 60 * 1000));
						mRenderer.setXAxisMax(visibleEndDate.getTime() + (0.5 * 31 * 24 * 60 * 60 * 1000));

						if(mRenderer.getXAxisMin() < dateLabels.get(0)){
							mRenderer.setXAxisMin(dateLabels.get(0) - (0.5 * 31 * 24 * 60 * 60 * 1000));
							mRenderer.setXAxisMax(visibleEndDate.getTime() + (0.5 * 31 * 24 * 60 * 60 * 1000));
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - (0.5 * 31 * 24 * 60 * 60 * 1000));

						if(mRenderer.getXAxisMin() < dateLabels.get(0)){
							mRenderer.setXAxisMin(dateLabels.get(0) - (0.5 * 31 * 24 * 60 * 60 * 1000));
						}

						mRenderer.setXAxisMax((mRenderer.getXAxisMin() + (5 * 31 * 24 * 60 * 60 * 1000L) + (0.5 * 31 * 24 * 60 * 60 * 1000)));

						if(mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + (0.5 * 31 * 24 * 60 * 60 * 1000));
						}
					}
				}
			}
			
			String pattern = "MMM-yy";
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

			for (long dateValue : dateLabels) {
				mRenderer.addXTextLabel(dateValue, dateFormat.format(new Date(dateValue)));
			}
		} else if(currentGraphMode == GRAPHYEAR) {

			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			// Both ends move to January 1 of their years. The visible span is 3 × 372 days ending
			// at the newest year.
			calendar.setTime(startDate);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();
			calendar.setTime(endDate);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			Date visibleEndDate = calendar.getTime();
			visibleEndDate = new Date(visibleEndDate.getTime());
			Date visibleStartDate = new Date(visibleEndDate.getTime() - (3 * 12 * 31 * 24 * 60 * 60 * 1000L));
			
			List<Long> dateLabels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (12 * 31 * 24 * 60 * 60 * 1000L), currentGraphMode);

			if(!isNotificationReceived) {
				if(mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - (6 * 31 * 24 * 60 * 60 * 1000L));
					mRenderer.setXAxisMax(visibleEndDate.getTime() + (6 * 31 * 24 * 60 * 60 * 1000L));

					if(mRenderer.getXAxisMin() < dateLabels.get(0)){
						mRenderer.setXAxisMin(dateLabels.get(0) - (6 * 31 * 24 * 60 * 60 * 1000L));
						mRenderer.setXAxisMax(visibleEndDate.getTime() + (6 * 31 * 24 * 60 * 60 * 1000L));
					}
				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin() - (6 * 31 * 24 * 60 * 60 * 1000L));

					if(mRenderer.getXAxisMin() < dateLabels.get(0)){
						mRenderer.setXAxisMin(dateLabels.get(0) - (6 * 31 * 24 * 60 * 60 * 1000L));
					}

					// The window is 3 years plus a six-month pad past the start, clamped to half a
					// year past the last label.
					mRenderer.setXAxisMax((mRenderer.getXAxisMin() + (3 * 12 * 31 * 24 * 60 * 60 * 1000L) + (6 * 31 * 24 * 60 * 60 * 1000L)));

					if(mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + (6 * 31 * 24 * 60 * 60 * 1000L));
					}
				}
			}
			
			String pattern = "yyyy";
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

			for (long dateValue : dateLabels) {
				mRenderer.addXTextLabel(dateValue, dateFormat.format(new Date(dateValue)));
			}
		}
		
		// The goal line gets one point at each x label now in the renderer.
		for (Double labelValue : mRenderer.getXTextLabelLocations()) {
			mTimeSeries2.add(labelValue, goal);
		}
	}

	/**
	 * Set the start and end date texts
	 */
	private void setRanges() {
		
		// Does nothing before any data has been plotted. Blank text from GraphUtilities leaves the
		// previous range text in place.
		if(dateLabels != null) {
			String labels = GraphUtilities.getDateRangeLabels(dateLabels, mRenderer,currentGraph,currentGraphMode);
			
			if(labels.trim().length() > 0)
				label_date_range.setText(labels);
		}
	}

	/**
	 * Checks the visible count and decide x axis labels
	 */
	private void checkVisibleCount() {
		
		// Rebuilds the x labels from dateLabels in the current mode's format. When more than 25
		// points are visible, every second label in the whole list is blank. With 30 visible, only
		// the labels at even positions show text.
		int visibleCount = GraphUtilities.getVisiblePointsCount(dateLabels, mRenderer.getXAxisMin(), mRenderer.getXAxisMax());
		
		String pattern = "";
		SimpleDateFormat dateFormat = null;

		if(currentGraphMode == GRAPHMONTH) {
			pattern = "MMM-yy";
			dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		} else if(currentGraphMode == GRAPHYEAR) {
			pattern = "yyyy";
			dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		} else {
			pattern = Constants.DATE_FORMAT;
			dateFormat = new SimpleDateFormat(pattern.replace("yyyy", "yy"), Locale.getDefault());
		}
		
		mRenderer.clearXTextLabels();

		if(visibleCount > 25) {
			int k = 0;
			List<Double> dateValues = Arrays.asList(dateLabels);
			for (double dateValue : dateValues) {
				if (k % 2 == 0) {
					mRenderer.addXTextLabel((long)dateValue, dateFormat.format(new Date((long)dateValue)));
				} else {
					mRenderer.addXTextLabel((long)dateValue, "");
				}
				k++;
			}
		} else {
			List<Double> dateValues = Arrays.asList(dateLabels);
			for (double dateValue : dateValues) {
				mRenderer.addXTextLabel((long)dateValue, dateFormat.format(new Date((long)dateValue)));
			}
		}
	}
	
	/**
     * Refetches the graph data and repaints it when new readings arrive.
     */
    public void refreshGraphOnNotification() {
        
        // Does nothing until onCreateView has run. While it runs, isNotificationReceived keeps the
        // user's window. Only an unzoomed view has its default range reset. The pan limits follow
        // the week rule whatever the view, and the range text is not refreshed here.
        if(graphLayout != null) {
            isNotificationReceived = true;
            
            // A reset view resets the selected range again.
            if(currentGraphMode == GRAPHNONE) {
                isGraphReset = true;
            }
            
            fillData(currentGraph);
            
            if(graphDatas.size() > 0) {
                mRenderer.setPanLimits(new double[]{dateLabels[0] - (24*60*60*1000),mRenderer.getXAxisMax(),mRenderer.getYAxisMin(),mRenderer.getYAxisMax()});
            }
            
            mChart.repaint();
            isNotificationReceived = false;
        }
    }
    
    /**
     * Sets the translated texts to the buttons
     */
    public void updateView() {
               
        // Each button is checked for null, so this can be called before onCreateView has created
        // the buttons.
        if(button_day != null) {
            button_day.setText(R.string.GlucoseGraph_Sgmt_Day);
        }
        
        if(button_week != null) {
            button_week.setText(R.string.GlucoseGraph_Sgmt_Week);
        }
        
        if(button_month != null) {
            button_month.setText(R.string.GlucoseGraph_Sgmt_Month);
        }
        
        if(button_year != null) {
            button_year.setText(R.string.GlucoseGraph_Sgmt_Year);
        }
        
        if(button_today != null) {
            button_today.setText(R.string.GlucoseGraph_Btn_Today);
        }
    }
    
    /**
     * Prefers the latest stored measurement and falls back to the current settings in Constants.
     * goal is changed only when the unit is calories, so it stays 0 otherwise. This must run
     * before loadChart, which reads goalUnit when building the series.
     */
    private void setGoalUnitAndValue() {
        ASMeasurement measurement = activitySensorDataHelper.selectLatestASMeasurementsByUserId(Constants.USER_ID);
        if(measurement != null){
            goalUnit = measurement.getGoalUnit();
            if(goalUnit == Enumeration.GoalUnit.Calories.getValue()) {
                goal = measurement.getCalorieGoal();
            }
        } else {
            goalUnit = Constants.currentUserActivitySensorSettings.getGoalUnit();
            if(goalUnit == Enumeration.GoalUnit.Calories.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getCalorieGoal();
            }
        }
    }
}
