/*
 * Shows a user's daily step counts as a landscape bar chart built with achartengine. It has Day,
 * Week, Month and Year tabs, previous, next and today buttons, and zooming that switches the data
 * between day, week, month and year buckets. onCreateView wires the buttons, builds the dataset
 * and renderer once through loadChart, and then wraps them in a combined chart view. Every reload
 * goes through fillData, which queries ActivitySensorDataHelper, clears the three series and calls
 * setXAxisLabels and setYAxisLabels to refill the bars, the goal line, the axis ranges and the
 * labels. The fields currentGraph, currentGraphMode, fromWhichGraph, isGraphReset and dateLabels
 * carry state between the click and zoom handlers, the fill code and setRanges, which refreshes
 * the date range caption.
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

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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
 * Keeps its chart state in fields, so the dataset, renderer and series outlive a recreated view,
 * and onStop and onResume save and restore the visible X range.
 */
public class StepsChartLandscapeFragment extends Fragment 
{
	/**
	 * Root view inflated in onCreateView; every findViewById lookup for the chart container, the
	 * caption and the buttons runs against it.
	 */
	private View stepsGraphFragment = null;
	private final Logger log = LoggerFactory.getLogger(StepsChartLandscapeFragment.class);
	private static final String TAG = StepsChartLandscapeFragment.class.getSimpleName();

	/**
	 * Tab names held in currentGraph and passed to fillData as the type; they are compared with
	 * equals, so only their string values matter.
	 */
	private final String WEEK = "Week";
	private final String DAY  = "Day";
	private final String MONTH= "MONTH";
	private final String YEAR = "Year";
	private final String STEPS= "Steps";
	
	/**
	 * Data resolution codes held in currentGraphMode and fromWhichGraph and passed to the data
	 * helper queries; GRAPHNONE means no zoom level has been chosen since the last tab selection,
	 * and the zoom listener replaces it on the first zoom.
	 */
	private final int GRAPHWEEK 	= 1;
	private final int GRAPHDAY 		= 0; 
	private final int GRAPHMONTH 	= 2;
	private final int GRAPHYEAR 	= 3;
	private final int GRAPHNONE		= -1;
	/**
	 * Resolution that was active just before the zoom listener last changed currentGraphMode;
	 * setZoomData reads it to pick the width of the new visible window, for example 30 days when
	 * stepping down from week to day.
	 */
	private int fromWhichGraph		= GRAPHDAY; 
	
	private Button button_day 	= null;
	private Button button_week	= null;
	private Button button_month = null;
	private Button button_year	= null;
	private Button button_previous = null;
	private Button button_next	= null;
	private Button button_today	= null;
	
	private TextView label_date_range = null;
	
	private LinearLayout graphLayout	= null;
	private XYMultipleSeriesDataset 	mDataset 	= null;
	private XYMultipleSeriesRenderer 	mRenderer 	= null;
	private GraphicalView mChart 					= null;

	/**
	 * Roles set in setXAxisLabels: mTimeSeries1 gets walked steps, mTimeSeries2 gets walked plus
	 * run steps, and mTimeSeries3 gets the flat goal line.
	 */
	private TimeSeries mTimeSeries1 			= null;
	private TimeSeries mTimeSeries2 			= null;
	private TimeSeries mTimeSeries3 			= null;

	private XYSeriesRenderer mSeriesRenderer1 	= null;
	private XYSeriesRenderer mSeriesRenderer2 	= null;
	private XYSeriesRenderer mSeriesRenderer3 	= null;

	/**
	 * X range saved in onStop and restored in onResume; a zero in either one skips the restore.
	 */
	private double resumeWithXMin = 0;
	private double resumeWithXMax = 0;
	
	/**
	 * Sorted X positions, in epoch milliseconds, of the renderer's text labels after the last fill
	 * that returned rows. The pan, zoom and next/previous code uses its first and last entries as
	 * the data bounds. A fill with no rows leaves it unchanged.
	 */
	private Double[] dateLabels;
	
	/**
	 * currentGraph is the selected tab; currentGraphMode is the bucket size of the loaded data and
	 * starts as GRAPHNONE.
	 */
	private String currentGraph		= WEEK;
	private int currentGraphMode	= GRAPHNONE;
	
	/**
	 * Screen width in units of 320 pixels, from getMultiplicationFactor; it scales label text,
	 * margins and padding in setRenderingStyle.
	 */
	private float multiplicationFactor = 0;
	
	// Database Helper
	private ArrayList<ActivitySensorAverage> 	graphDatas 			= new ArrayList<ActivitySensorAverage>();
	private ActivitySensorDataHelper 	activitySensorDataHelper 		= null;
	
	/**
	 * When true, the next setXAxisLabels builds the tab's default window around today and clears
	 * the flag; when false it calls setZoomData to fit the window to the current zoom level.
	 */
	private boolean isGraphReset		= true;
	/**
	 * True only while refreshGraphOnNotification refills the data; the label code then leaves the
	 * renderer's X range as it is, so the user's view does not move.
	 */
	private boolean isNotificationReceived = false;
	
    /**
     * yyyy-MM-dd date read from the data helper in fillData, parsed there and passed as the anchor
     * date of the measurement query.
     */
    private String referenceDate		= "";
	
	/**
	 * Formats for the Y axis labels; newDecimalFormat is the one applied, and it is rebuilt on
	 * resume with the default locale in effect at that time.
	 */
	private DecimalFormatSymbols newSymbols 		= null;
	private DecimalFormat 	newDecimalFormat 		= null;
	private DecimalFormatSymbols oldSymbols 		= null;
	private DecimalFormat 	oldDecimalFormat 		= null;

	/**
	 * goal is the step goal drawn as the green line and is used only when above zero; goalUnit
	 * decides in initChart whether the goal series is added at all.
	 */
	private int goal	= 0;
	private int goalUnit= 0;
	
	/**
	 * Runs on each view creation: inflates the layout, wires the seven buttons, loads data only
	 * when no chart exists yet, then makes a new chart view over the kept dataset and renderer and
	 * adds it to the layout. setGoalUnitAndValue must run before loadChart because initChart reads
	 * goalUnit. createChart must follow loadChart because it reads the series count.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		stepsGraphFragment = inflater.inflate(R.layout.fragment_steps_chart_landscape, container, false);
		
		activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
	
		// Needs getActivity() for the display metrics, so it runs here and not at field
		// initialization.
		multiplicationFactor = getMultiplicationFactor();;
		
		graphLayout			= (LinearLayout)stepsGraphFragment.findViewById(R.id.chartLayout);
		
		label_date_range 	= (TextView)stepsGraphFragment.findViewById(R.id.label_date_range);

		button_day 			= (Button)stepsGraphFragment.findViewById(R.id.button_day);
		button_week 		= (Button)stepsGraphFragment.findViewById(R.id.button_week);
		button_month 		= (Button)stepsGraphFragment.findViewById(R.id.button_month);
		button_year 		= (Button)stepsGraphFragment.findViewById(R.id.button_year);
		button_previous 	= (Button)stepsGraphFragment.findViewById(R.id.button_previous);
		button_next 		= (Button)stepsGraphFragment.findViewById(R.id.button_next);
		button_today 		= (Button)stepsGraphFragment.findViewById(R.id.button_today);
		
		// Day tab: resets to a one-day window around today and reloads with mode GRAPHNONE.
		button_day.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(final View v) 
			{
				changeTextColor(v);
				
				getActivity().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						isGraphReset = true;
						currentGraph = DAY;
						currentGraphMode = GRAPHNONE;
						fillData(DAY);
						
						// Pan limits reach half a day (43200000 ms) past the first and last
						// labels, so the edge bars, centred on their dates, can be scrolled fully
						// into view. The size check keeps dateLabels from being read when the
						// query returned nothing.
						if(graphDatas.size() > 0)
							mRenderer.setPanLimits(new double[] {dateLabels[0].longValue() - 43200000L, dateLabels[dateLabels.length-1].longValue() + 43200000L, mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						
						// The data load runs on the UI thread, so it cannot overlap drawing or
						// zooming. The repaint and date range label go through runOnUiThread.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
						
					}
				});
			}
		});
		
		// Week tab: resets to the default window for the current week and reloads with mode
		// GRAPHNONE.
		button_week.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(final View v) 
			{
				changeTextColor(v);
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						isGraphReset = true;
						currentGraph = WEEK;
						currentGraphMode = GRAPHNONE;
						fillData(WEEK);
						
						// Week pan limits start one day before the first label and end at the
						// current right edge of the view, so panning cannot pass the week that
						// setXAxisLabels chose.
						if(graphDatas.size() > 0)
							mRenderer.setPanLimits(new double[] {dateLabels[0].longValue() - 86400000L, mRenderer.getXAxisMax(), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
						
					}
				});
			}
		});
		
		button_month.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(final View v) 
			{
				changeTextColor(v);
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						isGraphReset = true;
						currentGraph = MONTH;
						currentGraphMode = GRAPHNONE;
						fillData(MONTH);
						
						// Month pan limits add one day of margin on both sides: before the first
						// label and after the current right edge.
						if(graphDatas.size() > 0)
							mRenderer.setPanLimits(new double[] {dateLabels[0].longValue() - 86400000L, Double.valueOf(mRenderer.getXAxisMax()).longValue() + 86400000L, mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				});
			}
		});
		
		button_year.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(final View v) 
			{
				changeTextColor(v);
				
				getActivity().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						isGraphReset = true;
						currentGraph = YEAR;
						// The Year tab starts at month resolution rather than GRAPHNONE, so its
						// bars are monthly totals.
						currentGraphMode = GRAPHMONTH;
						fillData(YEAR);
						
						// 46.5 days is one and a half 31-day month slots, which leaves room around
						// the first and last monthly bars.
						if(graphDatas.size() > 0)
							mRenderer.setPanLimits(new double[] {dateLabels[0].longValue() - (86400000L * 46.5), dateLabels[dateLabels.length-1].longValue() + (86400000L * 46.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						
						getActivity().runOnUiThread(new Runnable() {
							public void run() 
							{
								mChart.repaint();
								setRanges();
							}
						});
					}
				});
			}
		});

		// Next moves the view forward by as many buckets as are visible and keeps the same width,
		// stopping at the right zoom limit. In week mode with four visible labels, the new left
		// edge is the old one snapped to noon plus 28 days, and the right edge is 28 days after
		// that. If the right edge passes the limit by 3 days, both edges move back 3 days.
		button_next.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(dateLabels != null)
				{
					if(graphDatas.size() > 0)
					{
						// Zoom limits pad the data by half a bucket for each mode: 186, 15.5, 3.5
						// and 0.5 days are half of the 372, 31, 7 and 1 day slots used for year,
						// month, week and day bars.
						if(currentGraphMode == GRAPHYEAR)			// Year
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L * 186), dateLabels[dateLabels.length-1]+(86400000L*186), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						else if(currentGraphMode == GRAPHMONTH)  	// Month
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L *15.5), dateLabels[dateLabels.length-1]+(86400000L *15.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						else if(currentGraphMode == GRAPHWEEK)		// Week
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L * 3.5), dateLabels[dateLabels.length-1]+(86400000L *3.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						else if(currentGraphMode == GRAPHDAY)		// Day
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L *0.5), dateLabels[dateLabels.length-1]+(86400000L *0.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						else
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L *0.5), dateLabels[dateLabels.length-1]+(86400000L *0.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});

						double currentMin = mRenderer.getXAxisMin();
						double currentMax = mRenderer.getXAxisMax();
						Date minDate = new Date((long)currentMin);
						
						// HOUR 0 with AM_PM set to PM puts the time at 12:00 noon, and the cleared
						// minutes, seconds and milliseconds make the shift start from noon of the
						// left-edge day.
						Calendar cal = Calendar.getInstance();
						cal.setTime(minDate); 
						cal.set(Calendar.HOUR,0);
						cal.set(Calendar.AM_PM, Calendar.PM); 
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND); 
						cal.clear(Calendar.MILLISECOND);
						minDate = cal.getTime();
						
						// The count is taken from the original range, before the left edge is
						// snapped to noon.
						int visibleGraphCount = GraphUtilities.getVisiblePointsCount(dateLabels, currentMin, currentMax);
						
						currentMin = minDate.getTime();
						if(currentGraphMode == GRAPHYEAR)
						{
							currentMin = currentMin + visibleGraphCount*(86400000L * 372);
							// currentMax is computed from the already shifted currentMin, so the
							// window spans exactly visibleGraphCount buckets.
							currentMax = currentMin + visibleGraphCount*(86400000L * 372);
						}
						else if(currentGraphMode == GRAPHMONTH)
						{
							currentMin = currentMin + visibleGraphCount*(86400000L * 31);
							currentMax = currentMin + visibleGraphCount*(86400000L * 31);
						}
						else if(currentGraphMode == GRAPHWEEK)
						{
							currentMin = currentMin + visibleGraphCount*(86400000L * 7);
							currentMax = currentMin + visibleGraphCount*(86400000L * 7);
						}
						else if(currentGraphMode == GRAPHDAY)
						{
							currentMin = currentMin + visibleGraphCount*(86400000L);
							currentMax = currentMin + visibleGraphCount*(86400000L);
						}
						else
						{
							currentMin = currentMin + visibleGraphCount*(86400000L);
							currentMax = currentMin + visibleGraphCount*(86400000L);
						}
						
						// Clamping at limits[1] moves the whole window left by the overshoot, so
						// its width is kept rather than cut.
						double[] limits = mRenderer.getZoomLimits();
						if(currentMax > limits[1])
						{
							double difference = currentMax - limits[1];
							currentMax = limits[1];
							currentMin = currentMin - difference;
						}
						
						mRenderer.setXAxisMax(currentMax);
						mRenderer.setXAxisMin(currentMin);
					}
					// The repaint and caption update also run when the last query returned no
					// rows, as long as an earlier fill set dateLabels.
					mChart.repaint();
					setRanges();
				}
			}
		});

		// Previous mirrors Next: the window moves back by the visible bucket count, and if it
		// starts before the left zoom limit the whole window is pushed right by the difference.
		button_previous.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(dateLabels != null)
				{
					if(graphDatas.size() > 0)
					{
						if(currentGraphMode == GRAPHYEAR)			// Year
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L * 186), dateLabels[dateLabels.length-1]+(86400000L*186), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						else if(currentGraphMode == GRAPHMONTH)  	// Month
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L *15.5), dateLabels[dateLabels.length-1]+(86400000L *15.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						else if(currentGraphMode == GRAPHWEEK)		// Week
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L * 3.5), dateLabels[dateLabels.length-1]+(86400000L *3.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						else if(currentGraphMode == GRAPHDAY)		// Day
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L *0.5), dateLabels[dateLabels.length-1]+(86400000L *0.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
						else
							mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L *0.5), dateLabels[dateLabels.length-1]+(86400000L *0.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});

						double currentMin = mRenderer.getXAxisMin();
						double currentMax = mRenderer.getXAxisMax();
						
						Date minDate = new Date((long)currentMin);
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(minDate); 
						cal.set(Calendar.HOUR,0);
						cal.set(Calendar.AM_PM, Calendar.PM); 
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND); 
						cal.clear(Calendar.MILLISECOND);
						minDate = cal.getTime();
						
						int visibleGraphCount = GraphUtilities.getVisiblePointsCount(dateLabels, currentMin, currentMax);
						
						currentMin = minDate.getTime();
						if(currentGraphMode == GRAPHYEAR)
						{
							currentMin = currentMin - visibleGraphCount*(86400000L * 372);
							currentMax = currentMin + visibleGraphCount*(86400000L * 372);
						}
						else if(currentGraphMode == GRAPHMONTH)
						{
							currentMin = currentMin - visibleGraphCount*(86400000L * 31);
							currentMax = currentMin + visibleGraphCount*(86400000L * 31);
						}
						else if(currentGraphMode == GRAPHWEEK)
						{
							currentMin = currentMin - visibleGraphCount*(86400000L * 7);
							currentMax = currentMin + visibleGraphCount*(86400000L * 7);
						}
						else if(currentGraphMode == GRAPHDAY)
						{
							currentMin = currentMin - visibleGraphCount*(86400000L);
							currentMax = currentMin + visibleGraphCount*(86400000L);
						}
						else
						{
							currentMin = currentMin - visibleGraphCount*(86400000L);
							currentMax = currentMin + visibleGraphCount*(86400000L);
						}
						
						double[] limits = mRenderer.getZoomLimits();
						if(currentMin < limits[0])
						{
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

		// Today reloads the current tab with isGraphReset set, so setXAxisLabels rebuilds the
		// default window around the current date; the Year tab returns to month resolution and the
		// other tabs to GRAPHNONE. Pan limits are left as they were.
		button_today.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				isGraphReset = true;
				
				if(currentGraph.equals(YEAR))
					currentGraphMode = GRAPHMONTH;
				else
					currentGraphMode = GRAPHNONE;
				
				fillData(currentGraph);
				
				mChart.repaint();
				setRanges();
			}
		});
		
		// mChart is null only on the first view creation; when the view is rebuilt later, the
		// existing dataset, renderer and formats are kept and only a new chart view is made below.
		if (mChart == null) 
		{
			initDecimalFormat(true);
			
			setGoalUnitAndValue();
			
			loadChart();
		}
		
		createChart();
		
		// Layer types exist from API level 11 on; this makes the chart draw on a software layer.
		if(Build.VERSION.SDK_INT >= 11)
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
		
		// Panning only refreshes the date range caption; the data keeps its current resolution.
		mChart.addPanListener(new PanListener() 
		{
			@Override
			public void panApplied() 
			{
				setRanges();   
			}

			public void panFinished() 
			{
				
			}
		});

		// Zooming changes data resolution based on how many label positions are visible. With
		// resolution 5, day switches to week above 40; week switches to day below 4 and to month
		// above 17.5; month switches to week below 3 and to year above 34; year switches to month
		// below 2. Each switch stores the old mode in fromWhichGraph, refills through setZoomData
		// and resets the pan limits to half a bucket around the data. The two true arguments
		// register the listener for both zoom buttons and pinch.
		mChart.addZoomListener(new ZoomListener() 
		{ 
			@Override
			public void zoomReset() 
			{
				
			} 
			
			@Override
			public void zoomApplied(ZoomEvent zoomEvent) 
			{
				int resolution = 5;
				
				// The first zoom after a tab selection leaves GRAPHNONE for day resolution, or for
				// month on the Year tab.
				if(currentGraphMode == GRAPHNONE)
				{
					if(currentGraph.equals(YEAR))
						currentGraphMode = GRAPHMONTH;
					else
						currentGraphMode = GRAPHDAY;
				}
				
				double min = mRenderer.getXAxisMin();
				double max = mRenderer.getXAxisMax();
				int count = 0;
				
				// The count comes from the labels currently shown, before any refill.
				if(dateLabels != null && dateLabels.length > 0)
					count = GraphUtilities.getVisiblePointsCount(dateLabels, min, max);
				
				if(graphDatas.size() > 0)
				{
					if(currentGraphMode == GRAPHYEAR)			// Year
						mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L * 186), dateLabels[dateLabels.length-1]+(86400000L*186), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
					else if(currentGraphMode == GRAPHMONTH)  	// Month
						mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L *15.5), dateLabels[dateLabels.length-1]+(86400000L *15.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
					else if(currentGraphMode == GRAPHWEEK)		// Week
						mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L * 3.5), dateLabels[dateLabels.length-1]+(86400000L *3.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
					else if(currentGraphMode == GRAPHDAY)		// Day
						mRenderer.setZoomLimits(new double[] {dateLabels[0]-(86400000L *0.5), dateLabels[dateLabels.length-1]+(86400000L *0.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
					else
						mRenderer.setZoomLimits(new double[] {dateLabels[0], dateLabels[dateLabels.length-1], mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
				}
				
				switch(currentGraphMode)
				{
					case GRAPHDAY:
						if(count > (resolution * 8))
						{
							currentGraphMode = GRAPHWEEK;
							fromWhichGraph = GRAPHDAY;
							fillData(currentGraph);
							if(graphDatas.size() > 0)
							{
								mRenderer.setPanLimits(new double[] {dateLabels[0]-(86400000L *3.5), dateLabels[dateLabels.length-1]+(86400000L *3.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
								mChart.repaint();
							}
						}
						break;
					case GRAPHWEEK:
						if(count < (resolution * 0.8 * 1))
						{
							currentGraphMode = GRAPHDAY;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);
							if(graphDatas.size() > 0)
							{
								mRenderer.setPanLimits(new double[] {dateLabels[0]-(86400000L *0.5), dateLabels[dateLabels.length-1]+(86400000L *0.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
								mChart.repaint();
							}
						}
						else if(count > (resolution * 3.5))
						{
							currentGraphMode = GRAPHMONTH;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);
							if(graphDatas.size() > 0)
							{
								mRenderer.setPanLimits(new double[] {dateLabels[0]-(86400000L *15.5), dateLabels[dateLabels.length-1]+(86400000L *15.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
								mChart.repaint();
							}
						}
						break;
					case GRAPHMONTH:
						if(count < (resolution * 0.6 * 1))
						{
							currentGraphMode = GRAPHWEEK;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);
							if(graphDatas.size() > 0)
							{
								mRenderer.setPanLimits(new double[] {dateLabels[0]-(86400000L *3.5), dateLabels[dateLabels.length-1]+(86400000L *3.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
								mChart.repaint();
							}
						}
						else if(count > (resolution * 6.8))
						{
							currentGraphMode = GRAPHYEAR;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);
							if(graphDatas.size() > 0)
							{
								mRenderer.setPanLimits(new double[] {dateLabels[0]-(86400000L * 186), dateLabels[dateLabels.length-1]+(86400000L *186), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
								mChart.repaint();
							}
						}
						break;
					case GRAPHYEAR:
						if(count < (resolution * 0.4 * 1))
						{
							currentGraphMode = GRAPHMONTH;
							fromWhichGraph = GRAPHYEAR;
							fillData(currentGraph);
							if(graphDatas.size() > 0)
							{
								mRenderer.setPanLimits(new double[] {dateLabels[0]-(86400000L *15.5), dateLabels[dateLabels.length-1]+(86400000L *15.5), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
								mChart.repaint();
							}
						}
						break;
				}
				
				// After any switch, the X labels are rebuilt for the new visible count and the
				// caption is updated.
				if(dateLabels != null)
				{
					checkVisibleCount();
					setRanges();
				}
			}
		}, true, true);
		
		// Tap tolerance, in pixels, around points for selection.
		mRenderer.setSelectableBuffer(20);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		graphLayout.addView(mChart, params);

		// Sets the caption right away from dateLabels, which loadChart or an earlier creation has
		// already filled.
		setRanges();
		
		// Highlights the tab held in currentGraph; on first creation loadChart has already marked
		// Week through changeTextColor.
		if(currentGraph.equals(DAY))
			button_day.setTextColor(getResources().getColor(R.color.ilink_orange));
		
		if(currentGraph.equals(WEEK))
			button_week.setTextColor(getResources().getColor(R.color.ilink_orange));

		if(currentGraph.equals(MONTH))
			button_month.setTextColor(getResources().getColor(R.color.ilink_orange));
		
		if(currentGraph.equals(YEAR))
			button_year.setTextColor(getResources().getColor(R.color.ilink_orange));
		
		return stepsGraphFragment;
	}
	
	 /**
	  * Wraps the current dataset and renderer in a new combined chart view, with bar types for the
	  * two step series and a line type for the goal series when it exists; each onCreateView
	  * replaces mChart this way.
	  */
	 private void createChart() {
	    
		 // Chart def indexes refer to dataset order from initChart: 0 is StepsRun, 1 is StepsWalk
		 // and 2 is StepsGoal. The branch must test whether initChart added the goal series, or
		 // index 2 will not exist.
		 CombinedXYChart.XYCombinedChartDef mChartDef[];

		 if(mDataset.getSeriesCount() > 2) {
			 CombinedXYChart.XYCombinedChartDef lineChartType = new CombinedXYChart.XYCombinedChartDef(
						"Line", 2);

				CombinedXYChart.XYCombinedChartDef barChartType1 = new CombinedXYChart.XYCombinedChartDef(
						"Bar", 0);
				CombinedXYChart.XYCombinedChartDef barChartType2 = new CombinedXYChart.XYCombinedChartDef(
						"Bar", 1);
				mChartDef = new CombinedXYChart.XYCombinedChartDef[] { lineChartType, barChartType1,
						barChartType2 };
           } else {
			   CombinedXYChart.XYCombinedChartDef barChartType1 = new CombinedXYChart.XYCombinedChartDef(
						"Bar", 0);
				CombinedXYChart.XYCombinedChartDef barChartType2 = new CombinedXYChart.XYCombinedChartDef(
						"Bar", 1);
				mChartDef = new CombinedXYChart.XYCombinedChartDef[] {barChartType1,
						barChartType2};
           }
						
			mChart = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, mRenderer,mChartDef);
		
	}
	 
	/**
	 * With firstTime, both format pairs are built from the default locale with pattern "#,##0" and
	 * HALF_UP rounding. Otherwise the current new pair becomes the old pair, and a new pair is
	 * built from the locale in effect now. For example, 12345.5 formats as "12,346" under an
	 * English locale.
	 */
	public void initDecimalFormat(boolean firstTime)
	{
		if(firstTime)
		{
			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new DecimalFormat("#,##0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
			newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			
			oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
			oldDecimalFormat = new DecimalFormat("#,##0");
			oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
			oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		}
		else
		{
			oldSymbols = newSymbols;
			oldDecimalFormat = newDecimalFormat;
			
			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new DecimalFormat("#,##0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
		}
	}
	
    /**
     * One-time setup called from onCreateView: builds the series and renderer, applies the
     * styling, loads the Week tab while isGraphReset still holds its initial true, sets the week
     * pan limits and highlights the Week button, matching currentGraph's starting value.
     */
    public void loadChart()
    {
        initChart();
        setRenderingStyle();
        
        fillData(WEEK);
        
        if(graphDatas.size() > 0)
        {
        	mRenderer.setPanLimits(new double[] {dateLabels[0].longValue() - 86400000L, mRenderer.getXAxisMax(), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
        }
        
        changeTextColor(button_week);
    }

	/**
	 * Series and renderers are added in the same order, so each index pairs a series with its
	 * colour: index 0 is StepsRun in yellow, index 1 is StepsWalk in orange, and the optional
	 * index 2 is StepsGoal in green. StepsRun is filled with walked plus run steps, so index 0
	 * holds the total and index 1 the walked part.
	 */
	public void initChart() 
	{
		mDataset 		= new XYMultipleSeriesDataset();
		mTimeSeries1 	= new TimeSeries("StepsWalk");
		mTimeSeries2 	= new TimeSeries("StepsRun");
		mTimeSeries3 	= new TimeSeries("StepsGoal");

		mRenderer 			= new XYMultipleSeriesRenderer();
		mSeriesRenderer1 	= new XYSeriesRenderer();
		mSeriesRenderer1.setColor(getResources().getColor(R.color.bar_chart_orange));
		mSeriesRenderer2 	= new XYSeriesRenderer();
		mSeriesRenderer2.setColor(getResources().getColor(R.color.bar_chart_yellow));
		mSeriesRenderer3	= new XYSeriesRenderer();
		mSeriesRenderer3.setColor(Color.GREEN);
		mSeriesRenderer3.setLineWidth((float)(1.5* Constants.multiplicationFactor));
		
		mDataset.addSeries(mTimeSeries2);
		mDataset.addSeries(mTimeSeries1);
		
		mRenderer.addSeriesRenderer(mSeriesRenderer2);
		mRenderer.addSeriesRenderer(mSeriesRenderer1);
	
		// The goal line series is added only for a steps goal. createChart checks the series
		// count for it when it references index 2.
		if(goalUnit == Enumeration.GoalUnit.Steps.getValue()) {
			mDataset.addSeries(mTimeSeries3);
			mRenderer.addSeriesRenderer(mSeriesRenderer3);
		}
	}

	/**
	 * Enables pan and zoom on X only, shows custom Y grid lines, and draws white labels on blue
	 * with X labels tilted -45 degrees. Sizes scale with multiplicationFactor: on a
	 * 1080-pixel-wide screen the factor is 3.375, giving 27-pixel label text and margins of 33,
	 * 168, 60 and 16 pixels (top, left, bottom, right after int truncation). Bar width scales with
	 * Constants.multiplicationFactor.
	 */
	public void setRenderingStyle() 
	{
		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));

		mRenderer.setGridColor(Color.WHITE);
		mRenderer.setShowCustomTextGridX(false);
		mRenderer.setShowCustomTextGridY(true);
		
		mRenderer.setAntialiasing(true);
	
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true,false);
		mRenderer.setZoomButtonsVisible(false);

		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		
		mRenderer.setLabelsColor(Color.WHITE);
		
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setXLabelsAngle(-45f);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setInScroll(true);
		mRenderer.setBarSpacing(0);
		
		mRenderer.setBarWidth((float)Constants.multiplicationFactor * 12);
		mRenderer.setShowLegend(false);
		
		mRenderer.setLabelsTextSize(multiplicationFactor * 8);
		mRenderer.setAxisTitleTextSize(multiplicationFactor * 8);
		mRenderer.setMargins(new int[] {(int)(10 * multiplicationFactor), (int)(50 * multiplicationFactor), (int)(18 * multiplicationFactor), (int)(5 * multiplicationFactor)});//10,50,18,5
		mRenderer.setShowTickMarks(false);
		
		mRenderer.setYLabelsVerticalPadding(-2f * multiplicationFactor);
	}

	/**
	 * Loads data for the current mode and rebuilds what is drawn. The helper first sets a
	 * reference date for the user and mode. If that date fails to parse, d keeps the current time.
	 * The Year tab with GRAPHNONE queries month resolution. All three series are cleared even when
	 * no rows come back, so an empty result shows no bars, but then the labels, the Y range and
	 * dateLabels are not touched.
	 */
	public void fillData(String type) 
	{
		activitySensorDataHelper.selectActivityInitialValuesByUserId(Constants.USER_ID, STEPS, currentGraphMode);
		referenceDate = activitySensorDataHelper.getReferenceDate();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date d = new Date();
		try 
		{
			d = dateFormat.parse(referenceDate);
		} 
		catch (ParseException e) 
		{
			Log.e(TAG, "fillData() - " + e);
			log.error(TAG, "fillData() - " + e);
		}
		 
		if(currentGraph.equals(YEAR) && currentGraphMode == GRAPHNONE)
			graphDatas = activitySensorDataHelper.selectActivityMeasurementsForLandscapeGraphByUserId(Constants.USER_ID, GRAPHMONTH, d);
		else
			graphDatas = activitySensorDataHelper.selectActivityMeasurementsForLandscapeGraphByUserId(Constants.USER_ID, currentGraphMode, d);
		
		mTimeSeries1.clear();
		mTimeSeries2.clear();
		mTimeSeries3.clear();
		if(graphDatas.size() > 0)
		{
			setXAxisLabels(graphDatas, type);
			setYAxisLabels(graphDatas, type);
	
			// dateLabels is read from the renderer after setXAxisLabels, so it holds label
			// positions rather than data points; the sort puts the bounds at the first and last
			// entries.
			dateLabels = mRenderer.getXTextLabelLocations();
			Arrays.sort(dateLabels);
		}
	}

	/**
	 * Fills the step series and X text labels, then sets the visible X window. Rows are read from
	 * last to first: the last row supplies startDate and the first row endDate. Each row becomes a
	 * point at its parsed date, or, in year mode, at the first date
	 * GraphUtilities.getYearsStartEndDate returns. With isGraphReset, the tab's default window
	 * around today is built; otherwise setZoomData fits the window to the zoom level. A row that
	 * fails is logged and skipped, and any other failure is logged and ends the method.
	 */
	public void setXAxisLabels(ArrayList<ActivitySensorAverage> graphDatas, String type) 
	{
		try
		{
			Date startDate = null;
			Date endDate = null;
			
			mRenderer.clearXTextLabels();

			int x = 1;
			int size = graphDatas.size()-1;
			for(int y = size;y >=0;y--)
			{
				Date minMax = null;
				
				ActivitySensorAverage data = graphDatas.get(y);
	
				try
				{
					String format = "";
					SimpleDateFormat dateFormat = null;
					
					Date date = null;
					if(type.equals(DAY) || type.equals(WEEK) || type.equals(MONTH))
					{
						if(currentGraphMode == GRAPHMONTH)
						{
							format = "yyyy-MM-dd";
							dateFormat = new SimpleDateFormat(format, Locale.getDefault());
							date = dateFormat.parse(data.getDate());
							
							mTimeSeries1.add(date, data.getStepsWalked());
							// The walked plus run total goes into mTimeSeries2, so its bar has the
							// full height.
							mTimeSeries2.add(date, data.getStepsRun() + data.getStepsWalked());
							
							minMax = date;
						}
						else if(currentGraphMode == GRAPHYEAR)
						{
							List<Date> dates = GraphUtilities.getYearsStartEndDate(data.getYear());
							
							mTimeSeries1.add(dates.get(0), data.getStepsWalked());
							mTimeSeries2.add(dates.get(0), data.getStepsWalked()+data.getStepsRun());
							
							minMax = dates.get(0);
						}
						else
						{
							format = "yyyy-MM-dd";
							dateFormat = new SimpleDateFormat(format, Locale.getDefault());
							date = dateFormat.parse(data.getDate());
							
							mTimeSeries1.add(date, data.getStepsWalked());
							mTimeSeries2.add(date, data.getStepsWalked() + data.getStepsRun());
							
							minMax = date;
						}
					}
					else if(type.equals(YEAR))
					{
						if(currentGraphMode == GRAPHMONTH || currentGraphMode == GRAPHNONE)
						{
							format = "yyyy-MM-dd";
							dateFormat = new SimpleDateFormat(format, Locale.getDefault());
							date = dateFormat.parse(data.getDate());
							
							mTimeSeries1.add(date, data.getStepsWalked());
							mTimeSeries2.add(date, data.getStepsWalked() + data.getStepsRun());
							
							minMax = date;
						}
						else if(currentGraphMode == GRAPHYEAR)
						{
							List<Date> dates = GraphUtilities.getYearsStartEndDate(data.getYear());
							
							mTimeSeries1.add(dates.get(0), data.getStepsWalked());
							mTimeSeries2.add(dates.get(0), data.getStepsWalked() + data.getStepsRun());
							
							minMax = dates.get(0);
						}
						else
						{
							format = "yyyy-MM-dd";
							dateFormat = new SimpleDateFormat(format, Locale.getDefault());
							date = dateFormat.parse(data.getDate());
							
							mTimeSeries1.add(date, data.getStepsWalked());
							mTimeSeries2.add(date, data.getStepsWalked() + data.getStepsRun());
							
							minMax = date;
						}
					}
					
					// x is 1 only for the first row handled, which is the list's last element.
					if(x == 1)
						startDate = minMax;
					else
						endDate = minMax;
				}
				catch (Exception e) 
				{
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				x++;
			}
			
			// With a single row, size is 0, so the end equals the start.
			if(size == 0)
				endDate = startDate;
			
			// Bucket width in milliseconds by mode: 1 day for day and GRAPHNONE, 7 days for week,
			// 31 for month and 372 for year; it is passed on to label generation and setZoomData.
			long timeSpan = 86400000L;
			if(currentGraphMode == GRAPHMONTH)
				timeSpan = 86400000L * 31;
			else if(currentGraphMode == GRAPHWEEK)
				timeSpan = 86400000L * 7;
			else if(currentGraphMode == GRAPHYEAR)
				timeSpan = 86400000L * 372;

			if(currentGraph.equals(DAY))
			{
				String format = "yyyy-MM-dd";
				SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());
				
				// Default Day window: one day centred on today's midnight, half a day on each
				// side, unless a notification refresh keeps the current range.
				if(isGraphReset)
				{
					isGraphReset = false;
					Date visibleEndDate = null;
					
					try 
					{
						// Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving
						// midnight of today.
						visibleEndDate = dtFormat.parse(dtFormat.format(new Date()));
					} 
					catch (ParseException e) 
					{
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}

					if(!isNotificationReceived)
					{
						mRenderer.setXAxisMin(visibleEndDate.getTime() - (86400000L * 0.5));
						mRenderer.setXAxisMax(visibleEndDate.getTime() + (86400000L * 0.5));
					}
						
					List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 86400000L, timeSpan);
					
					
					SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
					for (long value : labels) 
					{
						mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
						// A goal point at every label keeps the goal line at goal height across
						// all bars.
						if(goal > 0)
							mTimeSeries3.add(value,goal);
					}
					
					if(goal > 0){
						// With a single label there is no spacing to extend by, so the line is
						// stretched half a day on each side of today; otherwise one label spacing
						// is added at each end so the line covers the outer bars.
						if(labels.size() == 1)
						{
							mTimeSeries3.add(visibleEndDate.getTime() - (86400000L * 0.5), goal);
							mTimeSeries3.add(visibleEndDate.getTime() + (86400000L * 0.5), goal);
						}
						else
						{
							mTimeSeries3.add(labels.get(0) - (labels.get(1) - labels.get(0)), goal);
							mTimeSeries3.add(labels.get(labels.size()-1)+(labels.get(1) - labels.get(0)), goal);
						}
					}
				}
				else
				{
					setZoomData(startDate, endDate, timeSpan);
				}
			}

			// Week
			else if(currentGraph.equals(WEEK))
			{
				String format = "yyyy-MM-dd";
				SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());
				
				// Default Week window: from the first to the last day of this week, half a day
				// beyond each, with labels every seven days starting from the first day of
				// startDate's week.
				if(isGraphReset)
				{
					isGraphReset = false;
					Date visibleStartDate = null;
					Date visibleEndDate = null;
					
					try 
					{
						Calendar calendar = GregorianCalendar.getInstance();
						Date currentDate = new Date();
						calendar.setTime(currentDate);
						// HOUR_OF_DAY 0 with the cleared minutes, seconds and milliseconds gives
						// midnight of today before the week bounds are looked up.
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.clear(Calendar.MINUTE);
						calendar.clear(Calendar.SECOND);
						calendar.clear(Calendar.MILLISECOND);
						visibleStartDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));

						calendar.setTime(currentDate);
						visibleEndDate = dtFormat.parse(dtFormat.format(GraphUtilities.getLastDayOfTheWeek(calendar).getTime()));

						calendar.setTime(startDate);
						startDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));
					} 
					catch (ParseException e) 
					{
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}

					if(!isNotificationReceived)
					{
						mRenderer.setXAxisMin(visibleStartDate.getTime() - (86400000L * 0.5));
						mRenderer.setXAxisMax(visibleEndDate.getTime() + (86400000L * 0.5));
					}

					List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (86400000L * 7), timeSpan);
					
					SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
					for (long value : labels) 
					{
						mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
						if(goal > 0)
							mTimeSeries3.add(value,goal);
					}
					
					if(goal > 0){
					// labels.get(1) is read here, so with a goal set this branch needs at least
					// two labels.
					mTimeSeries3.add(labels.get(0)-(labels.get(1)-labels.get(0)), goal);
					mTimeSeries3.add(labels.get(labels.size()-1)+(labels.get(1) - labels.get(0)), goal);
					}
				}
				else
				{
					setZoomData(startDate, endDate, timeSpan);
				}
			}
			
			// Month
			else if(currentGraph.equals(MONTH))
			{
				String format = "yyyy-MM-dd";
				SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());
				
				// Default Month window: from the first to the last day of the current month, half
				// a day beyond each, with startDate moved to the first of its own month.
				if(isGraphReset)
				{
					isGraphReset = false;
					Date visibleStartDate = null;
					Date visibleEndDate = null;

					try 
					{
						Calendar calendar = GregorianCalendar.getInstance();
						Date currentDate = new Date();
						calendar.setTime(currentDate);
						// getActualMaximum gives the length of the current month, for example 29
						// for a leap-year February.
						int totalDays = calendar.getActualMaximum(Calendar.DATE);
						calendar.set(Calendar.DATE, 1);
						visibleStartDate = dtFormat.parse(dtFormat.format(calendar.getTime()));

						calendar.setTime(currentDate);
						calendar.set(Calendar.DATE, totalDays);
						visibleEndDate = dtFormat.parse(dtFormat.format(calendar.getTime()));

						calendar.setTime(startDate);
						calendar.set(Calendar.DATE, 1);
						startDate = dtFormat.parse(dtFormat.format(calendar.getTime()));
					}
					catch (ParseException e) 
					{
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}

					if(!isNotificationReceived)
					{
						mRenderer.setXAxisMin(visibleStartDate.getTime() - (86400000L * 0.5));
						mRenderer.setXAxisMax(visibleEndDate.getTime() + (86400000L * 0.5));
					}

					List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (86400000L * 31), timeSpan);

					SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
					
					int x1 = 0;
					for (long value : labels) 
					{
						// Only even-indexed labels get text, so every other label position is
						// blank.
						if(x1%2 == 0)
							mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
						else
							mRenderer.addXTextLabel(value,"");

						x1++;
						if(goal > 0)
							mTimeSeries3.add(value,goal);
					}
					
					if(goal > 0){
					// In the month view the goal line extends two label spacings past each end.
					mTimeSeries3.add(labels.get(0)-(labels.get(1)-labels.get(0))*2, goal);
					mTimeSeries3.add(labels.get(labels.size()-1)+(labels.get(1)-labels.get(0))*2, goal);
					}
				}
				else
				{
					setZoomData(startDate, endDate, timeSpan);
				}
			}
			
			
			// Year
			else if(currentGraph.equals(YEAR))
			{
				// Default Year window at month resolution, starting on January 1 of this year,
				// with monthly labels from January of startDate's year; the 15.5-day margin is
				// half a 31-day slot.
				if(isGraphReset)
				{
					isGraphReset = false;
					Calendar calendar = GregorianCalendar.getInstance();
					Date currentDate = new Date();
					calendar.setTime(currentDate);
					calendar.set(Calendar.MONTH, Calendar.JANUARY);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					Date visibleStartMonth = calendar.getTime();

					calendar.setTime(currentDate);
					// Calendar is lenient by default, so day 31 in November rolls over to December
					// 1, and the window ends on December 1 plus 15.5 days.
					calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
					calendar.set(Calendar.DAY_OF_MONTH, 31);
					Date visibleEndMonth = calendar.getTime();

					calendar.setTime(startDate);
					calendar.set(Calendar.MONTH, Calendar.JANUARY);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					startDate = calendar.getTime();

					if(!isNotificationReceived)
					{
						mRenderer.setXAxisMin(visibleStartMonth.getTime()-(86400000L * 15.5));
						mRenderer.setXAxisMax(visibleEndMonth.getTime()+(86400000L * 15.5));
					}
					
					String format = "MMM-yy";
					
					List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndMonth, 86400000L * 31, (86400000L * 31));

					SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
					for (long value : labels) 
					{
						mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
						if(goal > 0)
							mTimeSeries3.add(value,goal);
					}
					
					if(goal > 0){
					mTimeSeries3.add(labels.get(0)-(labels.get(1)-labels.get(0))*2, goal);
					mTimeSeries3.add(labels.get(labels.size()-1)+(labels.get(1)-labels.get(0))*2, goal);
					}
				}
				else
				{
					setZoomData(startDate, endDate, timeSpan);
				}
			}
			// Zero numeric X labels leaves only the text labels added above.
			mRenderer.setXLabels(0);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(TAG, "SetXAxisLabels", e);
		}
	}

	/**
	 * Sets the Y range and text labels from the step totals. A 0.0 added for each row keeps zero
	 * inside the range, and the goal is added so the goal line fits.
	 * GraphUtilities.getYAxisMaxAndMinValues turns the minimum and maximum into start, end and
	 * step. MathHelper.getLabels then gives positions that are each formatted with
	 * newDecimalFormat plus two trailing spaces. With no rows, the series and both label sets are
	 * cleared.
	 */
	public void setYAxisLabels(ArrayList<ActivitySensorAverage> graphDatas, String type) 
	{
		if(graphDatas.size() > 0)
		{
			List<Double> average = new ArrayList<Double>();

			for(ActivitySensorAverage data : graphDatas)
			{
				average.add((double) (data.getStepsWalked() + data.getStepsRun()));
				average.add(0.0);
			}
			
			if(goal>0)
				average.add((double)goal);
			
			double []minmax = MathHelper.minmax(average);
			double[] yAxisData = GraphUtilities.getYAxisMaxAndMinValues(minmax[0], minmax[1]);
			
			if(yAxisData != null)
			{
				double yAxisStart = yAxisData[0];
				double yAxisEnd = yAxisData[1];
				double yAxisStep = yAxisData[2];
				
				mRenderer.setYAxisMin(yAxisStart); 
				mRenderer.setYAxisMax(yAxisEnd);
				
				// The label count is end divided by step, rounded; for example, end 10000 with
				// step 2000 asks for 5 labels.
				List<Double> labels = MathHelper.getLabels(yAxisStart, yAxisEnd, (int)Math.round(yAxisEnd/yAxisStep));
				
				List<String> formattedLables = new ArrayList<String>();
				for(double label : labels)
					formattedLables.add(newDecimalFormat.format(label));
				
				mRenderer.clearYTextLabels();
				
				for(String label : formattedLables)
				{
					// indexOf finds the first equal string, so positions that format to the same
					// text both use the first matching position.
					mRenderer.addYTextLabel(labels.get(formattedLables.indexOf(label)), label + "  ");
				}	
			}
		}
		else
		{
			mTimeSeries1.clear();
			mTimeSeries2.clear();
			mTimeSeries3.clear();
			mRenderer.clearXTextLabels();
			mRenderer.clearYTextLabels();
		}
		// Zero numeric Y labels leaves only the formatted text labels.
		mRenderer.setYLabels(0);
	}
	
	/**
	 * Restores the X range saved by onStop, rebuilds the number formats for the current locale,
	 * rereads the goal and updates the caption. The goal series is neither added nor removed here,
	 * because initChart fixed that at first load. The data helper is created again only if it is
	 * missing.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if(resumeWithXMax != 0 && resumeWithXMin != 0)
		{
			mRenderer.setXAxisMax(resumeWithXMax);
			mRenderer.setXAxisMin(resumeWithXMin);
			
			initDecimalFormat(false);
			setGoalUnitAndValue();
			setRanges();
		}
		
		if(activitySensorDataHelper == null)
			activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
	}
	
	/**
	 * Colours the given tab orange and the other tab buttons white; a view that is not one of the
	 * four tabs leaves all four white.
	 */
	private void changeTextColor(View v)
	{
		ArrayList<View> buttons = new ArrayList<View>();
		buttons.add(button_day);
		buttons.add(button_week);
		buttons.add(button_month);
		buttons.add(button_year);
		
		for(View view : buttons)
		{
			if(view == v)
				((Button) view).setTextColor(getResources().getColor(R.color.ilink_orange));
			else
				((Button) view).setTextColor(Color.WHITE);
		}
	}

	/**
	 * Saves the visible X range so onResume can put it back.
	 */
	@Override
	public void onStop() 
	{
		super.onStop();
		
		resumeWithXMin = mRenderer.getXAxisMin();
		resumeWithXMax = mRenderer.getXAxisMax();
	}

	/**
	 * Ratio of the screen width to 320 pixels; for example, 720 pixels gives 2.25. The metrics
	 * come from the activity's display, so the fragment must be attached.
	 */
	private float getMultiplicationFactor()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		float multiplicationFactor = (float)metrics.widthPixels/320.0f;
		
		return multiplicationFactor;
	}

	/**
	 * Rebuilds X labels and the visible window after a zoom switch. Each mode moves endDate to a
	 * bucket boundary plus one bucket, picks a visible span based on fromWhichGraph, and generates
	 * labels from startDate. If the current left edge lies past the data end, the window jumps to
	 * the last span. Otherwise the left edge moves back half a bucket, the width is set to the
	 * span, and the edges are kept within the first and last labels, padded by half a bucket. A
	 * notification refresh skips these window changes.
	 */
	private void setZoomData(Date startDate, Date endDate, long timeSpan)
	{
		if(currentGraphMode == GRAPHDAY)		// Day
		{
			Date visibleStartDate = null;
			// The end is one day past the last row, so the newest bar has a slot.
			Date visibleEndDate = new Date(endDate.getTime() + 86400000L);
			
			if(fromWhichGraph == GRAPHWEEK)
				visibleStartDate = new Date(visibleEndDate.getTime() - (86400000L * 30));

			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 
																86400000L, timeSpan);
			
			if(!isNotificationReceived)
			{
				if(fromWhichGraph == GRAPHWEEK)
				{
					// When the left edge lies after the data end, the last 30 days are shown,
					// pulled right if they would start before the first label.
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime())
					{
						mRenderer.setXAxisMin(visibleStartDate.getTime()-(86400000L * 0.5));
						mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 0.5));
						
						if(mRenderer.getXAxisMin() < labels.get(0))
						{
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 0.5));
							mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 0.5));
						}
						else if(mRenderer.getXAxisMax() > labels.get((labels.size()-1)))
						{
							mRenderer.setXAxisMin(labels.get((labels.size()-1))-(86400000L * 0.5));
							mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 0.5));
						}
					}
					else
					{
						// Otherwise the left edge moves half a day back, clamped to the first
						// label, and the window spans 30 days.
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()-(86400000L * 0.5));
						if(mRenderer.getXAxisMin() < labels.get(0))
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 0.5));
						mRenderer.setXAxisMax(mRenderer.getXAxisMin()+(86400000L * 30)+(86400000L * 0.5));
						
						if(mRenderer.getXAxisMax() > labels.get((labels.size()-1)))
							mRenderer.setXAxisMax(labels.get((labels.size()-1))+(86400000L * 0.5));
					}
				}
			}
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
			for (long value : labels) 
			{
				mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
			}
		}
		else if(currentGraphMode == GRAPHWEEK)	// Week
		{
			String format = "yyyy-MM-dd";
			SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());
			
			Date visibleStartDate = null;
			Date visibleEndDate = null;

			try 
			{
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(endDate);
				// The end becomes the last day of its week plus one week, which gives the current
				// week a slot.
				visibleEndDate = dtFormat.parse(dtFormat.format(GraphUtilities.getLastDayOfWeek(calendar).getTime()));
				visibleEndDate = new Date(visibleEndDate.getTime() + (86400000L * 7));

				// Six weeks are shown when coming from day, and twelve when coming from month.
				if(fromWhichGraph == GRAPHDAY)
					visibleStartDate = new Date(visibleEndDate.getTime() - (86400000L * 42));
				else if(fromWhichGraph == GRAPHMONTH)
					visibleStartDate = new Date(visibleEndDate.getTime() - (86400000L * 84));

				calendar.setTime(visibleStartDate);
				visibleStartDate = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfWeek(calendar).getTime()));

				calendar.setTime(startDate);
				// Labels start one week before the week that contains startDate.
				startDate = dtFormat.parse(dtFormat.format(new Date(GraphUtilities.getFirstDayOfWeek(calendar).getTimeInMillis() - (86400000L * 7))));
			} 
			catch (ParseException e) 
			{
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}

			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (86400000L * 31), timeSpan);

			if(!isNotificationReceived)
			{
				if(fromWhichGraph == GRAPHDAY)
				{
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime())
					{
						mRenderer.setXAxisMin(visibleStartDate.getTime()-(86400000L * 3.5));
						mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 3.5));

						if(mRenderer.getXAxisMin() < labels.get(0))
						{
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 3.5));
							mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 3.5));
						}
					}
					else
					{
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()-(86400000L * 3.5));
						if(mRenderer.getXAxisMin() < labels.get(0))
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 3.5));
						// The window is 42 days wide plus half a week of padding.
						mRenderer.setXAxisMax(mRenderer.getXAxisMin()+(86400000L * 42)+(86400000L * 3.5));

						if(mRenderer.getXAxisMax() > labels.get((labels.size()-1)))
							mRenderer.setXAxisMax(labels.get((labels.size()-1))+(86400000L * 3.5));
					}
				}
				else if(fromWhichGraph == GRAPHMONTH)
				{
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime())
					{
						mRenderer.setXAxisMin(visibleStartDate.getTime()-(86400000L * 3.5));
						mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 3.5));

						if(mRenderer.getXAxisMin() < labels.get(0))
						{
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 3.5));
							mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 3.5));
						}
					}
					else
					{
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()-(86400000L * 3.5));
						if(mRenderer.getXAxisMin() < labels.get(0))
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 3.5));
						mRenderer.setXAxisMax(mRenderer.getXAxisMin()+(86400000L * 84)+(86400000L * 3.5));

						if(mRenderer.getXAxisMax() > labels.get((labels.size()-1)))
							mRenderer.setXAxisMax(labels.get((labels.size()-1))+(86400000L * 3.5));
					}
				}
			}
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
			for (long value : labels) 
			{
				mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
			}
		}
		else if(currentGraphMode == GRAPHMONTH)	// Month
		{
			Date visibleStartDate = null;
			Date visibleEndDate = null;
			
			Calendar calendar = GregorianCalendar.getInstance();
			// startDate becomes January 1 of its year; endDate becomes December 1 of its year
			// through the lenient rollover of November 31; visibleEndDate adds one 31-day slot.
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.setTime(startDate);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();

			calendar.setTime(endDate);
			calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
			calendar.set(Calendar.DAY_OF_MONTH, 31);
			endDate = calendar.getTime();
			visibleEndDate = new Date(endDate.getTime() + (86400000L * 31));
			
			// 155 days is five 31-day slots when coming from week zoom, and 744 is 24 slots when
			// coming from year zoom.
			if(fromWhichGraph == GRAPHWEEK)
				visibleStartDate = new Date(endDate.getTime() - (86400000L * 155));
			else if(fromWhichGraph == GRAPHYEAR)
				visibleStartDate = new Date(endDate.getTime() - (86400000L * 744));

			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, (86400000L * 31), (86400000L * 31));

			if(!isNotificationReceived)
			{
				if(fromWhichGraph == GRAPHWEEK)
				{
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime())
					{
						mRenderer.setXAxisMin(visibleStartDate.getTime()-(86400000L * 15.5));
						mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 15.5));
						
						if(mRenderer.getXAxisMin() < labels.get(0))
						{
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 15.5));
							mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 15.5));
						}
					}
					else
					{
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()-(86400000L * 15.5));
						if(mRenderer.getXAxisMin() < labels.get(0))
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 15.5));
						mRenderer.setXAxisMax(mRenderer.getXAxisMin()+(86400000L * 155)+(86400000L * 15.5));
						
						if(mRenderer.getXAxisMax() > labels.get((labels.size()-1)))
							mRenderer.setXAxisMax(labels.get((labels.size()-1))+(86400000L * 15.5));
					}
				}
				else if(fromWhichGraph == GRAPHYEAR)
				{
					if(mRenderer.getXAxisMin() > visibleEndDate.getTime())
					{
						mRenderer.setXAxisMin(visibleStartDate.getTime()-(86400000L * 15.5));
						mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 15.5));

						if(mRenderer.getXAxisMin() < labels.get(0))
						{
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 15.5));
							mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 15.5));
						}
					}
					else
					{
						mRenderer.setXAxisMin(mRenderer.getXAxisMin()-(86400000L * 15.5));
						if(mRenderer.getXAxisMin() < labels.get(0))
							mRenderer.setXAxisMin(labels.get(0)-(86400000L * 15.5));
						mRenderer.setXAxisMax(mRenderer.getXAxisMin()+(86400000L * 744)+(86400000L * 15.5));
						
						if(mRenderer.getXAxisMax() > labels.get((labels.size()-1)))
							mRenderer.setXAxisMax(labels.get((labels.size()-1))+(86400000L * 15.5));
					}
				}
			}
			
			String format = "MMM-yy";
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
			for (long value : labels) 
			{
				mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
			}
		}
		else if(currentGraphMode == GRAPHYEAR)		// Year
		{
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.setTime(startDate);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();

			calendar.setTime(endDate);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			endDate = calendar.getTime();
			
			Date visibleEndDate = new Date(endDate.getTime());
			// 1116 days is three 372-day slots, so three yearly bars are visible, and the 186-day
			// padding is half a slot.
			Date visibleStartDate = new Date(endDate.getTime() - (86400000L * 1116));

			List<Long> labels = GraphUtilities.generateDateLables(startDate, visibleEndDate, 
																86400000L * 372, currentGraphMode);
			
			if(!isNotificationReceived)
			{
				if(mRenderer.getXAxisMin() > visibleEndDate.getTime())
				{
					mRenderer.setXAxisMin(visibleStartDate.getTime()-(86400000L * 186));
					mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 186));

					if(mRenderer.getXAxisMin() < labels.get(0))
					{
						mRenderer.setXAxisMin(labels.get(0)-(86400000L * 186));
						mRenderer.setXAxisMax(visibleEndDate.getTime()+(86400000L * 186));
					}
				}
				else
				{
					mRenderer.setXAxisMin(mRenderer.getXAxisMin()-(86400000L * 186));
					if(mRenderer.getXAxisMin() < labels.get(0))
						mRenderer.setXAxisMin(labels.get(0)-(86400000L * 186));
					mRenderer.setXAxisMax(mRenderer.getXAxisMin()+(86400000L * 1116)+(86400000L * 186));
					
					if(mRenderer.getXAxisMax() > labels.get((labels.size()-1)))
						mRenderer.setXAxisMax(labels.get((labels.size()-1))+(86400000L * 186));
				}
			}
			
			String format = "yyyy";
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
			for (long value : labels) 
			{
				mRenderer.addXTextLabel(value,dateFormat.format(new Date(value)));
			}
		}
		
		// Goal points at every X label keep the goal line across the regenerated labels.
		if(goal > 0)
		{
			for(Double value : mRenderer.getXTextLabelLocations())
				mTimeSeries3.add(value, goal);
		}
	}
	
	/**
	 * Updates the date range caption from the labels and the visible range; a blank result keeps
	 * the earlier text, and nothing runs before the first fill with data.
	 */
	private void setRanges()
	{	
		if(dateLabels != null)
		{
			String dateRangeLabel = GraphUtilities.getDateRangeLabels(dateLabels, mRenderer, currentGraph, currentGraphMode);
	
			if (dateRangeLabel.trim().length() > 0)
				label_date_range.setText(dateRangeLabel);
		}
	}
	
	/**
	 * Rebuilds the X text labels from dateLabels, formatted as MMM-yy for month, yyyy for year,
	 * and otherwise Constants.DATE_FORMAT with a two-digit year. When more than 25 positions are
	 * visible, every other label is blank. Every position keeps a label, so the renderer's label
	 * positions still match dateLabels.
	 */
	private void checkVisibleCount()
	{
		int count = GraphUtilities.getVisiblePointsCount(dateLabels, mRenderer.getXAxisMin(), mRenderer.getXAxisMax());

		String format = "";
		SimpleDateFormat dateFormat = null;
		if(currentGraphMode == GRAPHMONTH)
		{
			format = "MMM-yy";
			dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		}
		else if(currentGraphMode == GRAPHYEAR)
		{
			format = "yyyy";
			dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		}
		else
		{
			format = Constants.DATE_FORMAT;
			dateFormat = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());
		}
		
		mRenderer.clearXTextLabels();
		
		if(count > 25)
		{
			int x=0;
			List<Double> labels = Arrays.asList(dateLabels);
			for(Double value : labels)
			{
				if(x%2 == 0)
					mRenderer.addXTextLabel(value.longValue(), dateFormat.format(new Date(value.longValue())));
				else
					mRenderer.addXTextLabel(value.longValue(),"");
				x++;
			}
		}
		else
		{
			List<Double> labels = Arrays.asList(dateLabels);
			for(Double value : labels)
			{
				mRenderer.addXTextLabel(value.longValue(), dateFormat.format(new Date(value.longValue())));
			}
		}
	}

	/**
	 * Reloads the current tab after a notification without moving the view, because
	 * isNotificationReceived stays true during fillData and the label code then leaves the X range
	 * alone. graphLayout is set only in onCreateView, so nothing runs before the view exists. The
	 * pan limits start one day before the first label and end at the current right edge, whatever
	 * the tab.
	 */
	public void refreshGraphOnNotification() 
	{
		if(graphLayout != null)// If graph mChart is loaded
		{
			isNotificationReceived = true;
			// If no zoom mode has been entered yet, the refresh resets the current view.
			if(currentGraphMode == GRAPHNONE)
			{
				isGraphReset = true;
			}

			fillData(currentGraph);

			if(graphDatas.size() > 0)
			{
				mRenderer.setPanLimits(new double[] {dateLabels[0].longValue() - 86400000L, mRenderer.getXAxisMax(), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()});
			}
			
			mChart.repaint();
			isNotificationReceived = false;
		}

	}

	/**
	 * Sets the tab and Today button texts again from string resources; each button is null-checked
	 * because this can run before onCreateView has found the buttons.
	 */
	public void updateView()
	{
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
	 * Reads the goal from the latest stored measurement, or from the current user's settings when
	 * there is none. goal is assigned only when the unit is steps; for any other unit it keeps its
	 * earlier value, which starts at 0.
	 */
	private void setGoalUnitAndValue()
	{
		ASMeasurement asMeasurement = activitySensorDataHelper.selectLatestASMeasurementsByUserId(Constants.USER_ID);
		if(asMeasurement != null)
		{
			goalUnit = asMeasurement.getGoalUnit();
			if(goalUnit == Enumeration.GoalUnit.Steps.getValue())
				goal = asMeasurement.getGoal();
		}
		else
		{
			goalUnit = Constants.currentUserActivitySensorSettings.getGoalUnit();
			if(goalUnit == Enumeration.GoalUnit.Steps.getValue())
				goal = Constants.currentUserActivitySensorSettings.getGoalSteps();
		}
	}
	
}
