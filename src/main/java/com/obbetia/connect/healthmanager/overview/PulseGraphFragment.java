/*
 * Shows a line chart of stored pulse-oximeter averages, either SpO2 alone or SpO2 together with
 * pulse, using AChartEngine. onCreateView computes a screen scale factor, builds the dataset and
 * renderers through loadChart, and adds the chart view to the layout. fillData reloads the
 * measurements from PulseDataHelper, clears both series and refills points and axis labels through
 * setXAxisLabels and setYAxisLabels. The toggle tap, both bus handlers and onResume (only when an
 * update flag is set) call fillData and then repaint. The bus subscription lasts from onResume to
 * onPause, and the handlers post their redraw to the UI thread.
 */
package com.obbetia.connect.healthmanager.overview;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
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

public class PulseGraphFragment extends Fragment {


	private static final String TAG = PulseGraphFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(PulseGraphFragment.class);

	private final String SpO2 = "SpO2";
	private final String Pulse = "Pulse";
	/**
	 * Set to 0 while the SpO2 view is shown and 1 while the pulse view is shown; both the toggle
	 * listener and updateview keep it in step with currentGraph.
	 */
	public int currentGrapLandScape = 0;
	public boolean fromLandscape = false;
	/**
	 * Holds either the SpO2 or the Pulse constant, and fillData uses it to decide which series
	 * receive points and which values set the Y range.
	 */
	String currentGraph = SpO2;
	private LinearLayout changeGraph = null;
	private TextView graphName = null;
	private LinearLayout graphLayout = null;
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private TimeSeries spo2Series = null;
	private TimeSeries pulseSeries = null;
	private XYSeriesRenderer spo2Renderer = null;
	private XYSeriesRenderer pulseRenderer = null;
	private GraphicalView mChart = null;
	/**
	 * Ratio of screen width to 320 pixels that scales line widths, point sizes, text and margins;
	 * it stays 0 until onCreateView sets it.
	 */
	private float multiplicationFactor = 0;
	private PulseDataHelper pulseDataHelper = null;
	private DecimalFormatSymbols newSymbols = null;
	private DecimalFormat newDecimalFormat = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pulseGraphFragment = inflater.inflate(R.layout.fragment_pulse_oximeter_chart, container, false);
		pulseDataHelper = new PulseDataHelper(getActivity());
		graphName = (TextView) pulseGraphFragment.findViewById(R.id.lblGraphName);
		graphName.setText(Html.fromHtml(getResources().getString(R.string.PO60_SpO2_in_Percentage)));
		changeGraph = (LinearLayout) pulseGraphFragment.findViewById(R.id.changeGraph);
		changeGraph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap flips the view between the two constants, then rewrites the header and
				// redraws the chart.
				if (currentGraph.equals(SpO2)) {
					currentGraph = Pulse;
				} else if (currentGraph.equals(Pulse)) {
					currentGraph = SpO2;
				}

				if (currentGraph.equals(SpO2)) {
					String SpO2text = "<font color=#FFA500>" + getResources().getString(R.string.PO60_SpO2_in_Percentage) + "</font>";
					graphName.setText(Html.fromHtml(SpO2text));
					currentGrapLandScape = 0;
				} else if (currentGraph.equals(Pulse)) {
					// The pulse view draws both series, so its header names both the SpO2 and the
					// pulse values.
					String pulsetext = "<font color=#FFA500>" + getResources().getString(R.string.PO60_SpO2_in_Percentage) + "</font> " + "<font color=#FFFFFF>"
								+ getResources().getString(R.string.PO60_Pulse_in_min) + " " + getResources().getString(R.string.BPGraph_Pulse_YAxis_Title) + "</font>";
					graphName.setText(Html.fromHtml(pulsetext));
					currentGrapLandScape = 1;
				}

				// fillData only changes the series and renderer, so repaint is needed before the
				// chart redraws.
				fillData(currentGraph);
				mChart.repaint();
			}
		});
		// This must run before loadChart, because initChart and setRenderingStyle multiply their
		// sizes by it; at 0, lines, points and text would get zero size.
		multiplicationFactor = getMultiplicationFactor();
		graphLayout = (LinearLayout) pulseGraphFragment.findViewById(R.id.graphLayout);

		loadChart();

		// The view is built from the dataset and renderer that loadChart has just created; the
		// click listener reaches mChart only on a tap, after this assignment.
		mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);

		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);

		// set the touch area used to select chart points
		mRenderer.setSelectableBuffer(20);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		graphLayout.addView(mChart, params);
		return pulseGraphFragment;
	}

	private float getMultiplicationFactor() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Example: a display 1080 pixels wide gives 3.375, so a line width of 2 becomes 6.75 and a
		// label size of 10 becomes 33.75.
		return displaymetrics.widthPixels / 320.0f;
	}

	/**
	 * Initialize the Decimal Format
	 */
	public void initDecimalFormat() {
		newSymbols = new DecimalFormatSymbols((Locale.getDefault()));
		// The pattern rounds to whole numbers with grouping, so with HALF_UP 1234.5 formats as
		// 1,235, with separators taken from the default locale.
		newDecimalFormat = new DecimalFormat("#,##0");
		newDecimalFormat.setDecimalFormatSymbols(newSymbols);
		newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
	}

	/**
	 * Draw the initial Chart
	 */
	public void loadChart() {
		// initChart creates the dataset, series and renderer that the two later calls use, so it
		// must come first.
		initChart();
		setRenderingStyle();
		fillData(currentGraph);
	}

	/**
	 * Initialize the chart
	 */
	public void initChart() {
		mDataset = new XYMultipleSeriesDataset();
		spo2Series = new TimeSeries(SpO2);
		pulseSeries = new TimeSeries(Pulse);

		// AChartEngine pairs series and renderers by index, so SpO2 draws with the first renderer
		// and pulse with the second.
		mDataset.addSeries(spo2Series);
		mDataset.addSeries(pulseSeries);

		mRenderer = new XYMultipleSeriesRenderer();

		/********* SpO2 Renderer - Orange Line *********/
		spo2Renderer = new XYSeriesRenderer();
		spo2Renderer.setPointStyle(PointStyle.CIRCLE);
		spo2Renderer.setFillPoints(true);
		spo2Renderer.setLineWidth(2 * multiplicationFactor);
		spo2Renderer.setColor(getResources().getColor(R.color.graph_orange));

		// Add SpO2 Renderer to Multiple Renderer
		mRenderer.addSeriesRenderer(spo2Renderer);

		/********* Pulse Value Renderer *********/
		pulseRenderer = new XYSeriesRenderer();
		pulseRenderer.setPointStyle(PointStyle.CIRCLE);
		pulseRenderer.setFillPoints(true);
		pulseRenderer.setLineWidth(2 * multiplicationFactor);
		pulseRenderer.setColor(getResources().getColor(R.color.graph_pulse_white));

		// Add pulse Value Renderer to Multiple Renderer
		mRenderer.addSeriesRenderer(pulseRenderer);

	}

	/**
	 * Set Styles for Chart
	 */
	public void setRenderingStyle() {

		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));

		// this sets the grid lines on the graph
		mRenderer.setShowGrid(true);
		mRenderer.setGridColor(Color.WHITE);
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setAntialiasing(true);
		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setZoomButtonsVisible(false);
		// set the color of the x and y labels
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		mRenderer.setPointSize(5 * multiplicationFactor);
		mRenderer.setInScroll(true);
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsTextSize(10 * multiplicationFactor);
		// set margin
		mRenderer.setMargins(new int[] { (int) (10 * multiplicationFactor), (int) (37 * multiplicationFactor), (int) (10 * multiplicationFactor), (int) (10 * multiplicationFactor) });
		mRenderer.setShowTickMarks(false);
		mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);
	}

	/**
	 * method to fill the Chart based on the graph type
	 */
	public void fillData(String type) {
		// Before onCreateView the helper is null, and the chart then keeps its previous points.
		if (pulseDataHelper != null) {
			// Getting PO60 measurements from database
			ArrayList<POMeasurements> mPOMeasurementList = pulseDataHelper.getPulseOxiOverviewGraphData();
			// Both series are cleared on every refill, so in the SpO2 view the pulse series stays
			// empty and only one line is drawn.
			spo2Series.clear();
			pulseSeries.clear();

			// Setting X Axis Labels
			setXAxisLabels(mPOMeasurementList, type);

			// Setting Y Axis Value
			setYAxisLabels(mPOMeasurementList, type);
		}
	}

	/**
	 * This method returns the date based on the measurement date 
	 * @param dateFormat the measurement date string
	 * @return the parsed date, or null if it cannot be parsed
	 */
	public Date getDate(String dateFormat) {
		// Returns null when the text does not match the pattern; setXAxisLabels then fails to
		// format the label, and its catch handles it.
		Date mdate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			mdate = sdf.parse(dateFormat);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return mdate;
	}

	/**
	 * Set X-Axis Labels
	 * 
	 * @param mPOMeasurement
	 * @param type
	 */
	public void setXAxisLabels(ArrayList<POMeasurements> mPOMeasurement, String type) {
		// Measurements take consecutive integer X positions from 1; the fixed range 0.5 to 7.5
		// shows slots 1 to 7, so any eighth or later point falls outside the visible area.
		int x = 1;
		mRenderer.clearXTextLabels();
		mRenderer.setXAxisMin(0.5);
		mRenderer.setXAxisMax(7.5);

		for (POMeasurements data : mPOMeasurement) {
			try {
				SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date myDate = getDate(data.getStartTime());

				if (type.equals(SpO2)) {
					// The point is added before the label is built, so an entry with a bad date
					// still gets a point but no label.
					spo2Series.add(x, data.getSPO2AvgVal());
				} else if (type.equals(Pulse)) {
					spo2Series.add(x, data.getSPO2AvgVal());
					pulseSeries.add(x, data.getPulseAvgVal());
				}

				// setting labels
				String mLabel = "";

				SimpleDateFormat mDateFormat;
				// A format of yyyy-MM-dd is cut to -MM-dd; any other format keeps its first six
				// characters, for example dd-MM-yyyy becomes dd-MM-.
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
					mDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH);
				} else {
					mDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);
				}

				mLabel = mLabel + mDateFormat.format(myDate) + "\n";
				SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
				// The label has two lines, the shortened date and then the time, for example
				// -05-14 above 09:30.
				mLabel = mLabel + time.format(myDate);
				mRenderer.addXTextLabel(x, mLabel);
			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			// X advances even when an entry throws, so later points stay in their own slots.
			x = x + 1;
		}
		// Zero automatic labels leaves only the text labels added above.
		mRenderer.setXLabels(0);
	}

	/**
	 * Set Y-Axis Labels
	 * 
	 * @param POMeasurementsList
	 * @param type
	 */
	public void setYAxisLabels(ArrayList<POMeasurements> POMeasurementsList, String type) {
		// On an empty list the Y range and text labels stay as they were.
		if (POMeasurementsList.size() > 0) {
			List<Double> values = new ArrayList<Double>();
			for (POMeasurements data : POMeasurementsList) {

				if (type.equals(SpO2)) {
					values.add(Double.valueOf(data.getSPO2AvgVal()));
					Log.e("AVG VALUE", "AVG VALUE" + data.getSPO2AvgVal());
				} else if (type.equals(Pulse)) {
					values.add(Double.valueOf(data.getSPO2AvgVal()));
					values.add(Double.valueOf(data.getPulseAvgVal()));
					Log.e("Pulse AVG VALUE", "Pulse AVG VALUE" + data.getPulseAvgVal());
				}

			}
			// MathHelper.minmax returns the smallest value at index 0 and the largest at index 1.
			double[] minMaxValues = MathHelper.minmax(values);

			// Getting Y-Axis Values
			double[] yYAxisValues = GraphUtilities.getYAxisMaxAndMinValues((int) minMaxValues[0], (int) minMaxValues[1]);

			double minY = yYAxisValues[0];
			double maxY = yYAxisValues[1];
			double yStep = yYAxisValues[2];

			// The axis extends one step past the data, using truncated values; for example data
			// from 91.6 to 98.2 with a step of 2 gives an axis from 89 to 100.
			mRenderer.setYAxisMin((int) minMaxValues[0] - yStep);
			mRenderer.setYAxisMax((int) minMaxValues[1] + yStep);

			// The label count is the labelled span divided by the step, for example (100 - 90) / 2
			// gives 5.
			List<Double> labels = MathHelper.getLabels(minY, maxY, (int) ((maxY - minY) / yStep));

			mRenderer.clearYTextLabels();
			for (Double label : labels) {
				// Labels are rounded to whole numbers, and the trailing spaces keep the text clear
				// of the axis.
				mRenderer.addYTextLabel(label, "" + Math.round(label) + "  ");
			}
		}
		mRenderer.setYLabels(0);
	}

	/**
	 * Resume Fragment
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Restores the header text for whichever view was last selected.
		updateview();

		if (mChart != null) {
			// Only the graph flag is reset here; the other two flags keep their values.
			if (Constants.isPulsetGraphNeedToUpdate || Constants.isPulseDataFragmentUpdate || Constants.isDateTimeFormatChange) {
				Constants.isPulsetGraphNeedToUpdate = false;
				// Filling the chart
				fillData(currentGraph);
				mChart.repaint();
			}

			if (pulseDataHelper == null) {
				pulseDataHelper = new PulseDataHelper(getActivity());
			}
		}
		// Registration here and unregistration in onPause limit event delivery to the time the
		// fragment is resumed.
		BleApi.getNotificationInstance().register(this);

	}

	/**
	 * Uses the same header text as the toggle listener, but without flipping the view.
	 */
	private void updateview() {
		if (graphName != null) {
			if (currentGraph.equals(SpO2)) {
				String SpO2text = "<font color=#FFA500>" + getResources().getString(R.string.PO60_SpO2_in_Percentage) + "</font>";
				graphName.setText(Html.fromHtml(SpO2text));
				currentGrapLandScape = 0;
			} else if (currentGraph.equals(Pulse)) {
				String pulsetext = "<font color=#FFA500>" + getResources().getString(R.string.PO60_SpO2_in_Percentage) + "</font> " + "<font color=#FFFFFF>"
							+ getResources().getString(R.string.PO60_Pulse_in_min) + " " + getResources().getString(R.string.BPGraph_Pulse_YAxis_Title) + "</font>";
				graphName.setText(Html.fromHtml(pulsetext));
				currentGrapLandScape = 1;
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}
	
	@Subscribe
	public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent updatePortraitGraphHeaderEvent) {
		// Events may arrive off the main thread, so the chart work is posted to the UI thread;
		// without an attached activity the event is ignored.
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
	public void onPO60DataTransferFinish(	Po60DeviceDisconnected po60DeviceDisconnected) {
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
}
