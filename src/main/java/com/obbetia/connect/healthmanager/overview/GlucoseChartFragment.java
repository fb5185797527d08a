/*
 * Shows glucose readings as a line chart scaled to the screen width, built with achartengine.
 * onCreateView computes the scale factor and creates the data helper, then loadChart builds the
 * dataset and renderer, styles them and fills them. Only after that is the GraphicalView built on
 * those same objects. Every later refresh goes through fillData: it clears the single series in
 * place, refills it, and rebuilds the axis labels, then repaint is called. Refreshes run in
 * onResume when the shared Constants flags are set, and on three Otto events. The fragment listens
 * for those events only between onResume and onPause.
 */
package com.obbetia.connect.healthmanager.overview;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseChartSettingsEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucosePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.achartengine.util.MathHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlucoseChartFragment extends Fragment {

	// ========================================================================================================================================
	// Private and protected variables
	// ========================================================================================================================================

	//LOG 
    private static final String TAG = GlucoseChartFragment.class
            .getSimpleName();
	/** For logging debug information */
	private final Logger log = LoggerFactory.getLogger(GlucoseChartFragment.class);
	
	/** Graph card content tags */
	private final String GLUCOSE = "Glucose";

	/** For selected graph type */
	private String currentGraph = GLUCOSE;
	
    // Graph Component---------------------
    private LinearLayout graphLayout = null;

	/**
	 * Holds the one series, mCurrentSeries; initChart creates it, and it must exist before the
	 * chart view is built.
	 */
	private XYMultipleSeriesDataset mDataset = null;
    
    /**
     * Shared with the chart view, so axis ranges and text labels changed here show up after
     * mChart.repaint() without rebuilding the view.
     */
    private XYMultipleSeriesRenderer mRenderer = null;
    
    private GraphicalView mChart = null;
    
    /**
     * fillData clears and refills this series in place rather than replacing it, so the existing
     * chart keeps drawing it.
     */
    private TimeSeries mCurrentSeries = null;
    
    private XYSeriesRenderer mSeriesRenderer = null;
    
    /**
     * Screen width divided by 320; stays 0 until onCreateView sets it, so styling applied earlier
     * would give zero line widths, point sizes and margins.
     */
    private float multiplicationFactor = 0;
    
    private GlucoseDataHelper glucoseDataHelper = null;


	// ========================================================================================================================================
	// Overrides
	// ========================================================================================================================================
	
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    	View glucoseGraphFragment = inflater.inflate(R.layout.framgment_glucose_chart, container, false);
    	
    	graphLayout = (LinearLayout) glucoseGraphFragment.findViewById(R.id.graphLayout);
    	
    	// Must run before loadChart, because initChart and setRenderingStyle multiply their sizes
    	// by this factor.
    	multiplicationFactor = getMultiplicationFactor();
    	// Created before loadChart so the first fillData finds a helper and loads data; with a
    	// null helper fillData does nothing.
    	glucoseDataHelper = new GlucoseDataHelper(getActivity());
    	
		loadChart();
    	
    	// Built on the dataset and renderer just filled by loadChart; later updates mutate those
    	// objects instead of creating a new view.
    	mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
        mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
        
        mRenderer.setSelectableBuffer(20);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        graphLayout.addView(mChart, params);
    	
    	return glucoseGraphFragment;
    	
    }
    
	/**
	 * this function loads chart into display.
	 */
	public void loadChart() {
		
		// Order matters: initChart creates mRenderer and mCurrentSeries, which the two following
		// calls use.
		initChart();
		setRenderingStyle();
		fillData(currentGraph);
	}
	
	/**
	 * This functon initializes the chart and adds empty series. Which is used
	 * to render series when rendering styles are applied.
	 */
	public void initChart() {

		mDataset = new XYMultipleSeriesDataset();
		mCurrentSeries = new TimeSeries("Dates");
		mDataset.addSeries(mCurrentSeries);

		mRenderer = new XYMultipleSeriesRenderer();

		mSeriesRenderer = new XYSeriesRenderer();
		mSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		mSeriesRenderer.setFillPoints(true);
		// With a factor of 1.5 (a 480 px wide screen) the line is 3 px wide.
		mSeriesRenderer.setLineWidth(2 * multiplicationFactor);
		mSeriesRenderer.setColor(getResources().getColor(R.color.graph_orange));
		mRenderer.addSeriesRenderer(mSeriesRenderer);		

	}
	
	/**
	 * This function is used to setup styling for
	 * <b>XYMultipleSeriesRenderer</b> like series labels, grid, color etc.
	 */
	public void setRenderingStyle() {

		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setShowGrid(true);
		mRenderer.setGridColor(Color.WHITE);
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setAntialiasing(true);
		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setPointSize(5 * multiplicationFactor);
		mRenderer.setInScroll(true);
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsTextSize(10 * multiplicationFactor);
		// achartengine reads margins as top, left, bottom, right; the wider left margin leaves
		// room for the right-aligned y labels.
		mRenderer.setMargins(new int[] { (int) (10 * multiplicationFactor), (int) (37 * multiplicationFactor), 
										 (int) (10 * multiplicationFactor), (int) (10 * multiplicationFactor) });
		mRenderer.setShowTickMarks(false);
		mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);
	}
	
	/**
	 * Reloads readings of the given type and rebuilds points and labels; the series is cleared
	 * first because setXAxisLabels appends points to it.
	 */
	public void fillData(String type) {

		if (glucoseDataHelper != null) {

			ArrayList<GraphData> graphDatas = glucoseDataHelper.getGlucoseGraphData(type);

			mCurrentSeries.clear();
			setXAxisLabels(graphDatas, type);
			setYAxisLabels(graphDatas, type);
		}
	}

	/**
	 * Sets date/time (hour:minute) labels as relative
	 * to small x-axis markings.
	 * 
	 * @param graphDatas glucose graph data containing relevant information
	 */
	public void setXAxisLabels(ArrayList<GraphData> graphDatas, String type) {

		// Clear all X-axis markings
		mRenderer.clearXTextLabels();
		// Each reading gets slot 1, 2, 3, … instead of its time; with the range fixed at 0.5–7.5
		// and panning off, slots 1–7 are shown, with half a slot of padding at each edge.
		int x = 1;
		mRenderer.setXAxisMin(0.5);
		mRenderer.setXAxisMax(7.5);
		for (GraphData graphData : graphDatas) {

			try {

				// If the stored date fails to parse, the catch below skips both the point and its
				// label, but x still advances, leaving an empty slot.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date = format.parse(graphData.getDate());
				// The point is added before the label is built, so a failure in the label code
				// below keeps the point but leaves it without a label.
				mCurrentSeries.add(x, graphData.getValue());
				
				// For "yyyy-MM-dd", substring(4) drops the year and gives the pattern "-MM-dd";
				// the label puts that date on one line and HH:mm on the next.
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
					
					SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH);
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
					String label = dateFormat.format(date) + "\n";
					label += timeFormat.format(date);
					mRenderer.addXTextLabel(x, label);
				} 
				
				else {
					
					// Any other DATE_FORMAT is cut to its first six characters; a pattern shorter
					// than six throws, and the handler below only logs it.
					SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
					
					String label = dateFormat.format(date) + "\n";
					label += timeFormat.format(date);
					mRenderer.addXTextLabel(x, label);
					
				}

			} catch (Exception e) {
				
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			
			x++;
		}
		
		// Zero automatic x labels, so only the text labels added above appear.
		mRenderer.setXLabels(0);
	}

	/**
	 * Calculates minimum and maximum y-values and sets them
	 * as fixed as well as defines also y-axis markings and labels
	 * 
	 * @param graphDatas glucose graph data containing relevant information
	 */
	public void setYAxisLabels(ArrayList<GraphData> graphDatas, String type) {

		// Calculate and set minimum and maximum values of y-axis
		if (graphDatas.size() > 0) {

			// With no readings this block is skipped, and the y range and labels from the previous
			// fill stay in place.
			List<Double> values = new ArrayList<Double>();

			for (GraphData graphData : graphDatas) {
				values.add(Double.valueOf(graphData.getValue()));
			}

			// Calculate min and max
			double[] minmax = MathHelper.minmax(values);

			// Min and max are truncated to int. The result is read as the first label value at
			// index 0, the last at index 1, and the step at index 2; the step also sets the
			// padding below.
			double[] yAxisData = GraphUtilities.getYAxisMaxAndMinValues((int) minmax[0], (int) minmax[1]);
			
			double  usrYlbl    = yAxisData[0];
			double  usrMaxYlbl = yAxisData[1];
			double  usrDeltaYlbl = yAxisData[2];

			// Apply values to graph
			mRenderer.setYAxisMin((int)minmax[0] - usrDeltaYlbl);
			// The axis reaches one step past the data: readings from 90 to 180 with a step of 20
			// give an axis from 70 to 200.
			mRenderer.setYAxisMax((int)minmax[1] + usrDeltaYlbl);

			// Calculate and set y-axis markings
			List<Double> yLabels = MathHelper.getLabels(usrYlbl, usrMaxYlbl, (int)((usrMaxYlbl - usrYlbl) / usrDeltaYlbl));

			// Clear all previous y-axis markings
			mRenderer.clearYTextLabels();

			// Add custom y-axis text labels
			for (Double label : yLabels) {
				// Values are rounded for display, and the trailing spaces keep the right-aligned
				// text off the axis line.
				mRenderer.addYTextLabel(label, Math.round(label) + "  ");				
			}
		}

		// Remove all previous y-axis labels
		mRenderer.setYLabels(0);
	}
	
    @Override
    public void onResume(){
    	
    	super.onResume();
    	
        if (mChart != null) {
           
        	// Only the glucose flag is cleared here; this method never clears
        	// isDateTimeFormatChange, so while it stays true every resume refills the chart.
        	if (Constants.isGlucoseGraphNeedToUpdate || Constants.isDateTimeFormatChange) {
    			
        		Constants.isGlucoseGraphNeedToUpdate = false;
            	
		           fillData(currentGraph);
		           mChart.repaint();

            }
            
            // Only reached when the chart exists; it restores the helper so fillData does not
            // become a no-op.
            if (glucoseDataHelper == null) {
            	
            	glucoseDataHelper = new GlucoseDataHelper(getActivity());
            	
            }
        
        }
        
        // Pairing this with the unregister in onPause means the @Subscribe handlers below run only
        // while the fragment is resumed, which is after mChart is built.
        BleApi.getNotificationInstance().register(this);
        
    }
    
    @Override
    public void onPause() {
    	
    	super.onPause();
    	BleApi.getNotificationInstance().unregister(this);
    
    }
	
	// ========================================================================================================================================
	// Events
	// ========================================================================================================================================

	@Subscribe
	public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent event) {

		// getActivity() is null once the fragment is detached. The work is posted to the UI thread
		// because the renderer and view are changed, and the event may arrive on another thread.
		if (getActivity() != null) {
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
		            fillData(currentGraph);
		            mChart.repaint();
					
				}
			});
		
		}
	}
	
	@Subscribe
	public void onUpdateGraph(UpdateGlucosePortraitGraphEvent event) {
		
		if (getActivity() != null) {
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
		            fillData(currentGraph);
		            mChart.repaint();		
		            // Clearing the flag stops the next onResume from loading the same data again.
		            Constants.isGlucoseGraphNeedToUpdate = false;
		            
				}
			});
		
		}

	}
	
	@Subscribe
	public void onUpdateGlucoseChart(UpdateGlucoseChartSettingsEvent event) {
		
		if (getActivity() != null) {
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
		            fillData(currentGraph);
		            mChart.repaint();		
		            Constants.isGlucoseGraphNeedToUpdate = false;
		            
				}
			});
		
		}
	}
	
	/**
	 * Scale factor relative to a 320 px wide screen.
	 */
	private float getMultiplicationFactor() {
		
		final DisplayMetrics lDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(lDisplayMetrics);
            
		// A 720 px wide screen gives 2.25, so a size of 10 becomes 22.5.
		float id = lDisplayMetrics.widthPixels / 320f;

        return id;
	}
}
