/*
 * Shows diastolic, systolic and optional pulse readings as an achartengine line chart inside a
 * fragment. onCreateView computes a width-based scale factor, runs loadChart (initChart,
 * setRenderingStyle, fillData, in that order) and then wraps the resulting dataset and renderer in
 * a GraphicalView. fillData reloads entries from BlutDruckDataHelper and rebuilds both axes' text
 * labels. Reloads happen in onResume when shared Constants flags are set, and from Otto events
 * delivered between onResume and onPause. Each reload repaints the view.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressurePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.BM85DeviceDisconnected;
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

public class BlutDruckChartFragment extends Fragment 
{
    private final Logger log = LoggerFactory.getLogger(BlutDruckChartFragment.class);
    
	private static final String TAG = BlutDruckChartFragment.class.getSimpleName();

	/**
	 * The only value currentGraph ever holds; it is passed as the type argument to the data helper
	 * on every reload.
	 */
	private final String PULSE = "Pulse/Min";
	
	private String currentGraph = PULSE;
	
	private LinearLayout graphLayout = null;
	private LinearLayout togglePulse = null;
	private CheckBox chkPulse = null;
	
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	
	private TimeSeries mDiastolicSeries = null;
	private XYSeriesRenderer mDiastolicRenderer = null;
	
	private TimeSeries mSystolicSeries = null;
	private XYSeriesRenderer mSystolicRenderer = null;
	
	private TimeSeries mPulseSeries = null;
	private XYSeriesRenderer mPulseRenderer = null;
	
	/**
	 * Screen width divided by 320, set before loadChart because every line width, point size, text
	 * size and margin is multiplied by it; while it is still 0 all those sizes would be 0.
	 */
	private float multiplicationFactor = 0;
	
	private TextView lblGraphName = null;
	
	private BlutDruckDataHelper blutDruckDataHelper = null;
	/**
	 * Mirrors the checkbox state and is set only by the toggle row's click listener.
	 */
	public boolean isPulseEnabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		final View blutDruckGraphFragment = inflater.inflate(R.layout.framgment_blutdruck_chart, container, false);
		
		blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
		
		graphLayout = (LinearLayout) blutDruckGraphFragment.findViewById(R.id.graphLayout);
		
		togglePulse= (LinearLayout) blutDruckGraphFragment.findViewById(R.id.changeGraph);
		// The listener reads chkPulse and the chart objects, which are assigned later in this
		// method; it is safe because clicks arrive only after onCreateView has finished.
		togglePulse.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The whole row acts as the toggle, so the checkbox is flipped by hand rather than
				// by its own click.
				chkPulse.setChecked(!(chkPulse.isChecked()));
				
				if(chkPulse.isChecked())
				{
					// Dataset series and series renderers are paired by index, so the pulse series
					// and its renderer are added and removed together to keep the third series
					// drawn with the pulse renderer.
					mDataset.addSeries(mPulseSeries);
					mRenderer.addSeriesRenderer(mPulseRenderer);
					mChart.repaint();
					
					isPulseEnabled = true;
				}
				else
				{
					mDataset.removeSeries(mPulseSeries);
					mRenderer.removeSeriesRenderer(mPulseRenderer);
					mChart.repaint();
					
					isPulseEnabled = false;
				}
			}
		});
		
		chkPulse = (CheckBox) blutDruckGraphFragment.findViewById(R.id.chkPulse);
		
		lblGraphName = (TextView) blutDruckGraphFragment.findViewById(R.id.lblGraphName);
		
		// Must run before loadChart, which reads the factor.
		multiplicationFactor = getMultiplicationFactor();
		loadChart();
		
		// Built after loadChart because the view keeps the dataset and renderer objects that exist
		// at this point.
		mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
		mRenderer.setSelectableBuffer(20);
		
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
	    		LinearLayout.LayoutParams.MATCH_PARENT);
	    
		graphLayout.addView(mChart, params);
		
		return blutDruckGraphFragment;
	}
	
	////////////////////////////////////////////// Initialize Chart ///////////////////////////////////////////////
	
	public void loadChart() 
	{
		// initChart creates the objects that setRenderingStyle and fillData then use, so this
		// order is required.
		initChart();
		setRenderingStyle();
		fillData(currentGraph);
	}
	
	public void initChart() 
	{
		// Creates fresh dataset and renderer objects; a chart view built earlier keeps the
		// previous ones.
		mDataset = new XYMultipleSeriesDataset();
		mDiastolicSeries = new TimeSeries("Diastolic");
		mSystolicSeries = new TimeSeries("Systolic");
		mPulseSeries = new TimeSeries("Pulse");
		
		// Only two series start visible; the pulse series is still filled by fillData so that
		// toggling it on shows data at once.
		mDataset.addSeries(mDiastolicSeries);
		mDataset.addSeries(mSystolicSeries);
		
		mRenderer = new XYMultipleSeriesRenderer();
		mDiastolicRenderer = new XYSeriesRenderer();
		mDiastolicRenderer.setPointStyle(PointStyle.CIRCLE);
		mDiastolicRenderer.setFillPoints(true);
		mDiastolicRenderer.setLineWidth(2 * multiplicationFactor);
		mDiastolicRenderer.setColor(getResources().getColor(R.color.graph_diastolic_gray));
		
		mRenderer.addSeriesRenderer(mDiastolicRenderer);
		
		mSystolicRenderer = new XYSeriesRenderer();
		mSystolicRenderer.setPointStyle(PointStyle.CIRCLE);
		mSystolicRenderer.setFillPoints(true);
		mSystolicRenderer.setLineWidth(2 * multiplicationFactor);
		mSystolicRenderer.setColor(getResources().getColor(R.color.graph_systolic_blue));
		
		mRenderer.addSeriesRenderer(mSystolicRenderer);
		
		// pulse renderer is added only when the pulse toggle is checked
		mPulseRenderer = new XYSeriesRenderer();
		mPulseRenderer.setPointStyle(PointStyle.CIRCLE);
		mPulseRenderer.setFillPoints(true);
		mPulseRenderer.setLineWidth(2 * multiplicationFactor);
		mPulseRenderer.setColor(getResources().getColor(R.color.graph_pulse_white));
	}		
	
	public void setRenderingStyle() 
	{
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
		// With a factor of 2 this gives {20, 74, 20, 20}; the wide left margin leaves room for the
		// right-aligned Y labels.
		int[] margins = {(int) (10 * multiplicationFactor), (int) (37 * multiplicationFactor), (int) (10 * multiplicationFactor), (int) (10 * multiplicationFactor)}; //{top, left, bottom, right}
		mRenderer.setMargins(margins);
		
		mRenderer.setShowTickMarks(false);
		
		mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);
	}
	
	public void fillData(String type) 
	{
		// With no helper nothing is cleared, so the series keep their previous points.
		if(blutDruckDataHelper != null)
		{
        	ArrayList<GraphData> graphDatas = blutDruckDataHelper.getBlutDruckChartGraphData(type);
        	
			// All three series are emptied before refilling so repeated reloads do not duplicate
			// points.
			mDiastolicSeries.clear();
			mSystolicSeries.clear();
			mPulseSeries.clear();
			
			setXAxisLabels(graphDatas, type);
			setYAxisLabels(graphDatas, type);
		}
	}
	
	public void setXAxisLabels(ArrayList<GraphData> graphDatas, String type)
	{
		mRenderer.clearXTextLabels();
		// Positions 1 to 7 are shown with half a step of padding on each side; with pan and zoom
		// disabled, entries after the seventh lie outside this range.
		mRenderer.setXAxisMin(0.5);
		mRenderer.setXAxisMax(7.5);
		
		int x = 1;
		for(GraphData graphData : graphDatas)
		{
			try
			{
				// date format
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// If parsing throws, no point or label is added for that entry, but x still
				// advances below, leaving an empty slot.
				Date date = dateFormat.parse(graphData.getDate());
				
				// the entry's position is the x value
				mDiastolicSeries.add(x, graphData.getDiastolic());
				mSystolicSeries.add(x, graphData.getSystolic());
				mPulseSeries.add(x, graphData.getPulse());
				
				// label the date and time on x axis
				String xAxisValue = "";
				
				SimpleDateFormat dateFormat1;
				// For the pattern "yyyy-MM-dd" the pattern from index 4 on, "-MM-dd", is used,
				// which drops the year; any other pattern keeps its first six characters.
				if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
					dateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH);
				else
					dateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);
				
				// Each label has two lines: the shortened date, then the time as HH:mm.
				xAxisValue += dateFormat1.format(date) + "\n";
				
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
				xAxisValue += dateFormat2.format(date);
				
				mRenderer.addXTextLabel(x, xAxisValue);
			}
			catch(Exception e)
			{
				Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
			}
			
			x++;
		}
		
		// Zero automatic labels leaves only the text labels added above.
		mRenderer.setXLabels(0);
	}
	
	public void setYAxisLabels(ArrayList<GraphData> graphDatas, String type)
	{
		// With an empty list the previous Y range and labels stay in place.
		if(graphDatas.size() > 0)
		{
			// y axis values
			List<Double> values = new ArrayList<Double>();
			
			for(GraphData graphData : graphDatas)
			{
				// Pulse values are included even when the pulse series is hidden, so the scale
				// already fits pulse when it is toggled on.
				values.add(Double.valueOf(graphData.getSystolic()));
				values.add(Double.valueOf(graphData.getDiastolic()));
				values.add(Double.valueOf(graphData.getPulse()));
			}
			
			// minmax returns the smallest value at index 0 and the largest at index 1.
			double[] minmax = MathHelper.minmax(values);
			
			double[] yAxisData = GraphUtilities.getYAxisMaxAndMinValues((int) minmax[0], (int) minmax[1]);
			double yAxisStart = yAxisData[0];
			double yAxisEnd = yAxisData[1];
			double yAxisStep = yAxisData[2];
			
			// The axis extends one step beyond the data; for min 60, max 140 and step 20 it runs
			// from 40 to 160. The int casts truncate fractional extremes.
			mRenderer.setYAxisMin((int) minmax[0] - yAxisStep);
			mRenderer.setYAxisMax((int) minmax[1] + yAxisStep);
			
			// The requested label count is the span divided by the step; for start 40, end 160 and
			// step 20 that is 6.
			List<Double> xy = MathHelper.getLabels(yAxisStart, yAxisEnd, (int)((yAxisEnd - yAxisStart)/yAxisStep));
			
			mRenderer.clearYTextLabels();
			for (Double val : xy)
			{
				// The trailing spaces keep the right-aligned labels off the axis line.
				mRenderer.addYTextLabel(val, Math.round(val) + "  ");
			}
		}
		
		mRenderer.setYLabels(0);
	}
	
	@Override
    public void onResume() 
    {
        super.onResume();
        
        if (mChart != null)
        {
	        	// These static flags are shared state; only the first one is cleared here, so a
	        	// set date/time-format flag causes a reload on every resume.
	        	if(Constants.isBlutDruckGraphNeedToUpdate || Constants.isDateTimeFormatChange)
	        	{
	        		Constants.isBlutDruckGraphNeedToUpdate = false;
	        		
	        		fillData(currentGraph);
	                mChart.repaint();
	        	}
	        	
	        	if(lblGraphName != null)
	        		lblGraphName.setText(getString(R.string.BPGraph_Pulse_YAxis_Title));
    			
	        	// Recreated only after the reload above, so a null helper on this resume means
	        	// fillData does nothing.
	        	if(blutDruckDataHelper == null)
	        	{
	        		blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
	        	}
				
        	}
        
        // Registering here and unregistering in onPause means the subscribe methods below receive
        // events only while the fragment is resumed.
        BleApi.getNotificationInstance().register(this);
    }
	
	@Override
    public void onPause() 
	{
		super.onPause();
		
		BleApi.getNotificationInstance().unregister(this);
	}
	
	/*
     * Public API
     */

	
	@Subscribe
    public void onUpdateGraph(UpdateBloodPressurePortraitGraphEvent event) 
    {
        // Update graph
        getActivity().runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	// The work is posted to the UI thread so chart objects are changed and repainted
            	// there, whichever thread posted the event.
            	fillData(currentGraph);
                mChart.repaint();
                
                Constants.isBlutDruckGraphNeedToUpdate = false;
            }
        });
    }
	
	@Subscribe
    public void onBm85DataTransferFinish(BM85DeviceDisconnected event) 
    {
        // Update graph
        getActivity().runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	fillData(currentGraph);
                mChart.repaint();
                
                // Clearing the flag stops the next onResume from reloading the same data again.
                Constants.isBlutDruckGraphNeedToUpdate = false;
            }
        });
    }
	
	@Subscribe
    public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent event) 
    {
        // Update graph
        getActivity().runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	// Unlike the other handlers, this one leaves the update flag set and also resets
            	// the title label.
            	fillData(currentGraph);
                mChart.repaint();
                
                if(lblGraphName != null)
                	lblGraphName.setText(getString(R.string.BPGraph_Pulse_YAxis_Title));
            }
        });
    }
    
	/*
     * Private methods
     */
    private float getMultiplicationFactor() 
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// For a 1080-pixel-wide display this is 3.375, so base line widths of 2 become 6.75
		// pixels.
		return metrics.widthPixels / 320f;
	}
}
