/*
 * Shows weight history as a landscape achartengine line chart. The user can pick a day, week,
 * month or year scale, page backward and forward, and zoom; when a zoom leaves too many or too few
 * labels visible, the label granularity steps to the next coarser or finer mode. The button and
 * zoom handlers set the shared state in currentGraph, currentGraphMode, isGraphReset and
 * fromWhichGraph, then call fillData. fillData loads rows from GewichtDataHelper and passes them
 * to setXAxisLabels and setYAxisLabels, which refill the single TimeSeries and the renderer's text
 * labels. The sorted label positions in dateLabels are then read by the paging buttons, the pan
 * and zoom limits, setRanges and checkVisibleCount. initChart must run before setRenderingStyle
 * and fillData, and the visible x range is saved in onStop and restored in onResume.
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

public class WeightChartLandscapeFragment extends Fragment {
	/**
	 * Both loggers receive each caught exception: TAG is used for Android's Log and log for slf4j,
	 * so every error is written twice.
	 */
	private static final String TAG = WeightChartLandscapeFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(WeightChartLandscapeFragment.class);

	// Defining the current graph type
	private final String WEEK = "Week";
	/**
	 * These strings are the scale names held in currentGraph and passed as the type to fillData
	 * and the data helper; every comparison uses equals, so only their text matters.
	 */
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";

	// Defining the current graph mode
	private final int GRAPHWEEK = 1;
	/**
	 * Modes are stepped by adding or subtracting one (GRAPHDAY + 1, GRAPHYEAR - 1), so the values
	 * must stay consecutive from day 0 to year 3; GRAPHNONE (-1) means no zoom mode has been
	 * chosen since the last scale button or Today press.
	 */
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;

	// Graph mode before the last zoom change
	private int fromWhichGraph = GRAPHDAY;

	// Buttons
	private Button button_day = null, button_week = null, button_month = null, button_year = null;
	private Button button_previous = null, button_next = null, button_today = null;

	private TextView label_date_range = null;

	// Defining the chart layout, datasets and renderers
	private LinearLayout graphLayout = null;
	/**
	 * One dataset holding one TimeSeries is drawn by one renderer; initChart creates all of them
	 * once, and later views reuse them with their data and visible range.
	 */
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	/**
	 * The only series on the chart; fillData clears and refills it whenever the helper returns
	 * rows, so points of two scales are never mixed.
	 */
	private TimeSeries mCurrentSeries = null;
	private XYSeriesRenderer mSeriesRenderer = null;

	// Visible x axis range to restore on resume
	private double resumeWithXMin = 0.0d, resumeWithXMax = 0.0d;

	// Variable to show the currently selected graph
	private String currentGraph = WEEK;
	/**
	 * currentGraph is the scale chosen by button, while currentGraphMode is the label granularity
	 * that the zoom listener moves away from it; for example, the Year scale starts at month
	 * granularity.
	 */
	private int currentGraphMode = GRAPHNONE;

	/**
	 * Sorted x positions, in epoch milliseconds, of the renderer's x text labels after the last
	 * non-empty fill; it is null until then, which the paging buttons, setRanges and the zoom
	 * listener check before use.
	 */
	private Double[] dateLabels;

	// Screen resolution factor
	private float multiplicationFactor = 0.0f;

	// Pojo class array to hold the graph data for weight
	private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();

	// Weight data helper object
	private GewichtDataHelper gewichtData = null;

	// Flag to reset the visible range on the next data fill
	private boolean isGraphReset = true;

	// Boolean to check whether Weight notification is received or not
	private boolean isNotificationReceived = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View weightGraphFragment = inflater.inflate(R.layout.fragment_weight_chart_landscape, container, false);

		// The helper is built for each view from the hosting activity; onResume creates it again
		// only if it is null.
		gewichtData = new GewichtDataHelper(getActivity());

		// The factor must be known before loadChart runs below, because initChart and
		// setRenderingStyle scale line width, point size, text sizes and margins by it.
		multiplicationFactor = getMultiplicationFactor();

		graphLayout = (LinearLayout) weightGraphFragment.findViewById(R.id.chartLayout);

		label_date_range = (TextView) weightGraphFragment.findViewById(R.id.label_date_range);
		button_day = (Button) weightGraphFragment.findViewById(R.id.button_day);
		button_week = (Button) weightGraphFragment.findViewById(R.id.button_week);
		button_month = (Button) weightGraphFragment.findViewById(R.id.button_month);
		button_year = (Button) weightGraphFragment.findViewById(R.id.button_year);

		button_previous = (Button) weightGraphFragment.findViewById(R.id.button_previous);
		button_next = (Button) weightGraphFragment.findViewById(R.id.button_next);
		button_today = (Button) weightGraphFragment.findViewById(R.id.button_today);

		// Day button click listener
		button_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pressed button is recolored before loading, so it is highlighted even when
				// the helper returns no rows.
				changeTextColor(v);
				// fillData runs on the UI thread together with repainting and updating the range
				// text, because views may only be changed there.
				new Runnable() {
					public void run() {
						// The reset flag makes setXAxisLabels frame today instead of keeping the
						// previous range, and GRAPHNONE lets the next zoom pick day mode again.
						isGraphReset = true;
						currentGraph = DAY;
						currentGraphMode = GRAPHNONE;
						fillData(DAY);

						// The pan range runs from half a day (43200000 ms) before the first label
						// to half a day after the last. Without rows, dateLabels may be null or
						// left over from the previous fill, so the limits are left unchanged.
						if (graphDatas.size() > 0) {
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 43200000L,
									dateLabels[dateLabels.length - 1].longValue() + 43200000L,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						}
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				}.run();
			}
		});

		// Week button click listener
		button_week.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTextColor(v);
				new Runnable() {
					public void run() {
						// Same sequence as the Day button, with the reset framing the week that
						// contains today.
						isGraphReset = true;
						currentGraph = WEEK;
						currentGraphMode = GRAPHNONE;
						fillData(WEEK);

						if (graphDatas.size() > 0) {
							// The pan range starts one day (86400000 ms) before the first label
							// and ends at the x maximum that fillData just set, which is half a
							// day past the end of the current week, so panning stops at that week.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 86400000L,
									mRenderer.getXAxisMax(),
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						}

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				}.run();
			}
		});

		// Month button click listener
		button_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTextColor(v);
				new Runnable() {
					public void run() {
						isGraphReset = true;
						currentGraph = MONTH;
						currentGraphMode = GRAPHNONE;
						fillData(MONTH);

						if (graphDatas.size() > 0) {
							// The pan range starts one day before the first label and ends one day
							// past the x maximum that fillData set at the end of the current
							// month.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 86400000L,
									Double.valueOf(mRenderer.getXAxisMax()).longValue() + 86400000L,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						}

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				}.run();
			}
		});

		// Year button click listener
		button_year.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTextColor(v);
				new Runnable() {
					public void run() {
						isGraphReset = true;
						currentGraph = YEAR;
						// GRAPHYEAR - 1 equals GRAPHMONTH, so the Year scale first loads monthly
						// rows, which setXAxisLabels parses as MM-yyyy month entries; year
						// granularity applies only after zooming out.
						currentGraphMode = GRAPHYEAR - 1;
						fillData(YEAR);

						if (graphDatas.size() > 0) {
							// 4.0176E09 ms, or 46.5 days, of padding is added on each side of the
							// first and last label.
							mRenderer.setPanLimits(new double[] {
									dateLabels[0].longValue() - 4.0176E09,
									dateLabels[dateLabels.length - 1].longValue() + 4.0176E09,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						}

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mChart.repaint();
								setRanges();
							}
						});
					}
				}.run();
			}
		});

		// Next button click listener to drag the graph
		button_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Paging needs both labels and rows; when labels exist but the last fill returned
				// no rows, the handler only repaints and refreshes the range text.
				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						// Zoom limits are padded by half of the current mode's step: 1.60704E10 is
						// half of the 32140800000 ms year step, 1.3392E09 half of the 2678400000
						// ms month step, 3.024E08 half of the 604800000 ms week step, and 4.32E07
						// half of the 86400000 ms day step. The clamp below reads these limits, so
						// they must be set first.
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 1.60704E10,
									dateLabels[dateLabels.length - 1] + 1.60704E10,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 1.3392E09,
									dateLabels[dateLabels.length - 1] + 1.3392E09,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 3.024E08,
									dateLabels[dateLabels.length - 1] + 3.024E08,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 4.32E07,
									dateLabels[dateLabels.length - 1] + 4.32E07,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 4.32E07,
									dateLabels[dateLabels.length - 1] + 4.32E07,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						}

						double mRendererXMinLimitNext = mRenderer.getXAxisMin();
						double mRendererXMaxLimitNext = mRenderer.getXAxisMax();

						// The left edge is snapped to noon of its day: HOUR 0 with AM_PM set to PM
						// is 12:00, and minutes, seconds and milliseconds are cleared.
						Date minDateOfRange = new Date((long) mRendererXMinLimitNext);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(minDateOfRange);
						calendar.set(Calendar.HOUR, 0);
						calendar.set(Calendar.AM_PM, Calendar.PM);
						calendar.clear(Calendar.MINUTE);
						calendar.clear(Calendar.SECOND);
						calendar.clear(Calendar.MILLISECOND);

						minDateOfRange = calendar.getTime();
						// Labels are counted on the range before snapping, so the page width
						// matches what is on screen now.
						int visibleLabelsCount = GraphUtilities.getVisiblePointsCount(dateLabels, mRendererXMinLimitNext, mRendererXMaxLimitNext);

						// The window moves forward one page of visibleLabelsCount steps and keeps
						// that width. Example in week mode with 5 visible labels: min becomes noon
						// + 5 × 604800000 ms (35 days later), and max is min + 35 days.
						mRendererXMinLimitNext = minDateOfRange.getTime();
						if (currentGraphMode == GRAPHYEAR) {
							mRendererXMinLimitNext += visibleLabelsCount * 32140800000L;
							mRendererXMaxLimitNext = mRendererXMinLimitNext + visibleLabelsCount * 32140800000L;
						} else if (currentGraphMode == GRAPHMONTH) {
							mRendererXMinLimitNext += visibleLabelsCount * 2678400000L;
							mRendererXMaxLimitNext = mRendererXMinLimitNext + visibleLabelsCount * 2678400000L;
						} else if (currentGraphMode == GRAPHWEEK) {
							mRendererXMinLimitNext += visibleLabelsCount * 604800000L;
							mRendererXMaxLimitNext = mRendererXMinLimitNext + visibleLabelsCount * 604800000L;
						} else if (currentGraphMode == GRAPHDAY) {
							mRendererXMinLimitNext += visibleLabelsCount * 86400000L;
							mRendererXMaxLimitNext = mRendererXMinLimitNext + visibleLabelsCount * 86400000L;
						} else {
							mRendererXMinLimitNext += visibleLabelsCount * 86400000L;
							mRendererXMaxLimitNext = mRendererXMinLimitNext + visibleLabelsCount * 86400000L;
						}

						// If the new right edge passes the upper zoom limit, both edges slide back
						// by the overshoot, so the last page ends exactly on the limit and keeps
						// its width.
						double[] limits = mRenderer.getZoomLimits();
						if (mRendererXMaxLimitNext > limits[1]) {
							double diff = mRendererXMaxLimitNext - limits[1];
							mRendererXMaxLimitNext = limits[1];
							mRendererXMinLimitNext -= diff;
						}

						mRenderer.setXAxisMax(mRendererXMaxLimitNext);
						mRenderer.setXAxisMin(mRendererXMinLimitNext);
					}
					mChart.repaint();
					setRanges();
				}
			}

		});

		// Previous button click listener to drag the graph
		button_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateLabels != null) {
					if (graphDatas.size() > 0) {
						// Uses the same mode-dependent half-step padding as the Next button; the
						// clamp below reads limits[0] from it.
						if (currentGraphMode == GRAPHYEAR) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 1.60704E10,
									dateLabels[dateLabels.length - 1] + 1.60704E10,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHMONTH) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 1.3392E09,
									dateLabels[dateLabels.length - 1] + 1.3392E09,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHWEEK) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 3.024E08,
									dateLabels[dateLabels.length - 1] + 3.024E08,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else if (currentGraphMode == GRAPHDAY) {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 4.32E07,
									dateLabels[dateLabels.length - 1] + 4.32E07,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						} else {
							mRenderer.setZoomLimits(new double[] {
									dateLabels[0] - 4.32E07,
									dateLabels[dateLabels.length - 1] + 4.32E07,
									mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
						}

						double mRendererXMinLimitPrevious = mRenderer.getXAxisMin();
						double mRendererXMaxLimitPrevious = mRenderer.getXAxisMax();

						Date minDateOfRange = new Date((long) mRendererXMinLimitPrevious);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(minDateOfRange);
						calendar.set(Calendar.HOUR, 0);
						calendar.set(Calendar.AM_PM, Calendar.PM);
						calendar.clear(Calendar.MINUTE);
						calendar.clear(Calendar.SECOND);
						calendar.clear(Calendar.MILLISECOND);

						minDateOfRange = calendar.getTime();
						int visibleLabelsCount = GraphUtilities.getVisiblePointsCount(dateLabels, mRendererXMinLimitPrevious, mRendererXMaxLimitPrevious);

						// Mirror of Next: the left edge moves back one page from noon of its day,
						// and the width stays visibleLabelsCount steps.
						mRendererXMinLimitPrevious = minDateOfRange.getTime();
						if (currentGraphMode == GRAPHYEAR) {
							mRendererXMinLimitPrevious -= visibleLabelsCount * 32140800000L;
							mRendererXMaxLimitPrevious = mRendererXMinLimitPrevious + visibleLabelsCount * 32140800000L;
						} else if (currentGraphMode == GRAPHMONTH) {
							mRendererXMinLimitPrevious -= visibleLabelsCount * 2678400000L;
							mRendererXMaxLimitPrevious = mRendererXMinLimitPrevious + visibleLabelsCount * 2678400000L;
						} else if (currentGraphMode == GRAPHWEEK) {
							mRendererXMinLimitPrevious -= visibleLabelsCount * 604800000L;
							mRendererXMaxLimitPrevious = mRendererXMinLimitPrevious + visibleLabelsCount * 604800000L;
						} else if (currentGraphMode == GRAPHDAY) {
							mRendererXMinLimitPrevious -= visibleLabelsCount * 86400000L;
							mRendererXMaxLimitPrevious = mRendererXMinLimitPrevious + visibleLabelsCount * 86400000L;
						} else {
							mRendererXMinLimitPrevious -= visibleLabelsCount * 86400000L;
							mRendererXMaxLimitPrevious = mRendererXMinLimitPrevious + visibleLabelsCount * 86400000L;
						}

						double[] limits = mRenderer.getZoomLimits();
						// Overshoot past the lower zoom limit is pushed back to the right, so the
						// first page starts exactly on the limit.
						if (mRendererXMinLimitPrevious < limits[0]) {
							double diff = limits[0] - mRendererXMinLimitPrevious;
							mRendererXMinLimitPrevious = limits[0];
							mRendererXMaxLimitPrevious += diff;
						}
						mRenderer.setXAxisMax(mRendererXMaxLimitPrevious);
						mRenderer.setXAxisMin(mRendererXMinLimitPrevious);
					}
					mChart.repaint();
					setRanges();
				}
			}
		});

		// Today button click listener to set the graph to today's
		button_today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Today keeps the current scale but drops any zoom. Year returns to month
				// granularity and the other scales to GRAPHNONE, and the reset flag makes
				// setXAxisLabels frame the present period.
				isGraphReset = true;
				if (currentGraph.equals(YEAR)) {
					currentGraphMode = GRAPHYEAR - 1;
				} else {
					currentGraphMode = GRAPHNONE;
				}

				// Unlike the scale buttons, this handler does not recompute pan limits, so the
				// limits from the last scale change stay in force.
				fillData(currentGraph);

				mChart.repaint();
				setRanges();
			}
		});

		// Creating the chart layout
		if (mChart == null) {
			// mChart is still set when the fragment's view is recreated, so loadChart runs only
			// for the first view; later views reuse the existing dataset and renderer.
			loadChart();
		}

		// A new GraphicalView is created on every call and added to this call's layout below, so
		// mChart always refers to the newest view.
		mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);

		// Disable Hardware Acceleration for this view
		if (Build.VERSION.SDK_INT >= 11) {
			// setLayerType exists from API level 11; the software layer keeps this chart view off
			// hardware-accelerated drawing.
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
		// Each pan step updates the date range label; nothing happens when panning ends.
		mChart.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				setRanges();
			}

			@Override
			public void panFinished() {
			}
		});

		// Listener for changing different types of graphs on zoom in and out
		mChart.addZoomListener(new ZoomListener() {
			@Override
			public void zoomReset() {
			}

			@Override
			public void zoomApplied(ZoomEvent zoomEvent) {

				// The first zoom after a scale button or Today chooses the starting mode: month
				// granularity on the Year scale, day granularity on the others.
				if (currentGraphMode == GRAPHNONE) {
					if (currentGraph.equals(YEAR)) {
						currentGraphMode = GRAPHYEAR - 1;
					} else {
						currentGraphMode = GRAPHDAY;
					}
				}

				double mRendererXMinLimits = mRenderer.getXAxisMin();
				double mRendererXMaxLimits = mRenderer.getXAxisMax();

				// The count stays 0 when there are no labels; the lower thresholds in the switch
				// below then treat this as too few labels.
				int visibleLabelsCount = 0;
				if (dateLabels != null && dateLabels.length > 0) {
					visibleLabelsCount = GraphUtilities.getVisiblePointsCount(dateLabels, mRendererXMinLimits, mRendererXMaxLimits);
				}

				// Zoom limits get the same half-step padding as the paging buttons, chosen for the
				// mode in effect before any switch below.
				if (graphDatas.size() > 0) {
					if (currentGraphMode == GRAPHYEAR) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 1.60704E10,
								dateLabels[dateLabels.length - 1] + 1.60704E10,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHMONTH) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 1.3392E09,
								dateLabels[dateLabels.length - 1] + 1.3392E09,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHWEEK) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 3.024E08,
								dateLabels[dateLabels.length - 1] + 3.024E08,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else if (currentGraphMode == GRAPHDAY) {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0] - 4.32E07,
								dateLabels[dateLabels.length - 1] + 4.32E07,
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					} else {
						mRenderer.setZoomLimits(new double[] {
								dateLabels[0],
								dateLabels[dateLabels.length - 1],
								mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
					}
				}

				// Thresholds on the number of visible labels move the mode by one step. Day goes
				// to Week above 40. Week goes to Day below 4 and to Month above 17. Month goes to
				// Week below 3 and to Year above 34. Year goes to Month below 2. fromWhichGraph
				// records the mode that was left, so setZoomData can size the new window.
				switch (currentGraphMode) {
					case GRAPHDAY:
						if (visibleLabelsCount > 40) {
							currentGraphMode = GRAPHDAY + 1;
							fromWhichGraph = GRAPHDAY;
							// Refilling with the new mode reaches setZoomData, not the reset
							// framing, as long as an earlier fill has already set isGraphReset to
							// false.
							fillData(currentGraph);

							if (graphDatas.size() > 0) {
								// The new pan limits are padded by half of the new mode's step;
								// here that is 3.024E08 ms for week mode.
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - 3.024E08,
										dateLabels[dateLabels.length - 1] + 3.024E08,
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;

					case GRAPHWEEK:
						if (visibleLabelsCount < 4) {
							currentGraphMode = GRAPHWEEK - 1;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);

							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - 4.32E07,
										dateLabels[dateLabels.length - 1] + 4.32E07,
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						} else if (visibleLabelsCount > 17) {
							currentGraphMode = GRAPHWEEK + 1;
							fromWhichGraph = GRAPHWEEK;
							fillData(currentGraph);

							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - 1.3392E09,
										dateLabels[dateLabels.length - 1] + 1.3392E09,
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;
					case GRAPHMONTH:
						if (visibleLabelsCount < 3) {
							currentGraphMode = GRAPHMONTH - 1;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);

							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - 3.024E08,
										dateLabels[dateLabels.length - 1] + 3.024E08,
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						} else if (visibleLabelsCount > 34) {
							currentGraphMode = GRAPHMONTH + 1;
							fromWhichGraph = GRAPHMONTH;
							fillData(currentGraph);

							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - 1.60704E10,
										dateLabels[dateLabels.length - 1] + 1.60704E10,
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;
					case GRAPHYEAR:
						if (visibleLabelsCount < 2) {
							currentGraphMode = GRAPHYEAR - 1;
							fromWhichGraph = GRAPHYEAR;
							fillData(currentGraph);

							if (graphDatas.size() > 0) {
								mRenderer.setPanLimits(new double[] {
										dateLabels[0] - 1.3392E09,
										dateLabels[dateLabels.length - 1] + 1.3392E09,
										mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
								mChart.repaint();
							}
						}
						break;
					default:
						break;
				}

				// After any mode change, checkVisibleCount rebuilds the labels, thinning them when
				// more than 25 are visible, and the range label is updated to match.
				if (dateLabels != null) {
					checkVisibleCount();
					setRanges();
				}
			}
		}, true, true);

		// Sets achartengine's selectable buffer to 20, the tolerance around points when a tap is
		// matched to a point.
		mRenderer.setSelectableBuffer(20);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The chart fills the chartLayout container of the inflated layout.
		graphLayout.addView(mChart, params);

		// Set the initial date range label
		setRanges();
		// Only the button for the retained currentGraph is colored here; the other buttons keep
		// the color from the layout.
		if (currentGraph.equals(DAY)) {
			button_day.setTextColor(getResources().getColor(R.color.ilink_orange));
		}

		// Color the Week button
		if (currentGraph.equals(WEEK)) {
			button_week.setTextColor(getResources().getColor(R.color.ilink_orange));
		}

		// Color the Month button
		if (currentGraph.equals(MONTH)) {
			button_month.setTextColor(getResources().getColor(R.color.ilink_orange));
		}

		// Color the Year button
		if (currentGraph.equals(YEAR)) {
			button_year.setTextColor(getResources().getColor(R.color.ilink_orange));
		}
		return weightGraphFragment;
	}

	/**
	 * To load the chart
	 */
	public void loadChart() {
		// The order matters: initChart creates the renderer and series that setRenderingStyle and
		// fillData use. The first view always opens on the Week scale.
		initChart();
		setRenderingStyle();
		fillData(WEEK);

		// The pan range starts one day before the first label and ends at the end of the current
		// week that fillData set as the x maximum.
		if (graphDatas.size() > 0 && dateLabels.length > 0) {
			mRenderer.setPanLimits(new double[] {
					dateLabels[0].longValue() - 86400000L,
					mRenderer.getXAxisMax(),
					mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
		}
		// button_week is already assigned, because onCreateView finds the buttons before it calls
		// loadChart.
		changeTextColor(button_week);
	}

	/**
	 * Initialize the Chart
	 */
	public void initChart() {

		// Series for Graph
		mDataset = new XYMultipleSeriesDataset();
		// The series title is never drawn, because setRenderingStyle hides the legend.
		mCurrentSeries = new TimeSeries("Dates");
		mDataset.addSeries(mCurrentSeries);

		// Series Renderer
		mRenderer = new XYMultipleSeriesRenderer();
		// Points are drawn as filled circles joined by an orange line whose width scales with the
		// screen factor.
		mSeriesRenderer = new XYSeriesRenderer();
		mSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		mSeriesRenderer.setFillPoints(true);
		mSeriesRenderer.setLineWidth(2 * multiplicationFactor);
		mSeriesRenderer.setColor(this.getResources().getColor(R.color.graph_orange));
		mRenderer.addSeriesRenderer(mSeriesRenderer);
	}

	/**
	 * To set style for the Chart
	 */
	public void setRenderingStyle() {
		mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
		mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));

		// set some renderer properties
		mRenderer.setGridColor(Color.WHITE);
		mRenderer.setShowCustomTextGridX(false);
		mRenderer.setShowCustomTextGridY(true);

		mRenderer.setAntialiasing(true);
		// Panning and zooming act only along x; the y range stays at what setYAxisLabels sets.
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true, false);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setLabelsColor(Color.WHITE);
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		// X labels are rotated by -45 degrees and right aligned at their positions.
		mRenderer.setXLabelsAngle(-45);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setPointSize(3 * multiplicationFactor);
		mRenderer.setInScroll(true);
		mRenderer.setShowLegend(false);

		mRenderer.setLabelsTextSize(8 * multiplicationFactor);
		mRenderer.setAxisTitleTextSize(8 * multiplicationFactor);
		// Margins are given as top, left, bottom, right and scaled from a 320 pixel base; for
		// example, a factor of 2 gives 10, 70, 36 and 20.
		mRenderer.setMargins(new int[] { (int) (5 * multiplicationFactor), (int) (35 * multiplicationFactor), (int) (18 * multiplicationFactor),
				(int) (10 * multiplicationFactor) });
		mRenderer.setShowTickMarks(false);
		mRenderer.setYLabelsVerticalPadding(-2.0f * multiplicationFactor);
	}

	/**
	 * To fill the chart series data
	 *
	 * @param type: The type of graph
	 */
	public void fillData(String type) {
		// Rows are requested for the scale name and the current mode, so currentGraphMode must be
		// set before the call. An empty result replaces graphDatas but leaves the series, labels
		// and dateLabels of the previous fill in place.
		graphDatas = gewichtData.getScaleGraphDataASGraphMode(type, currentGraphMode);

		if (graphDatas.size() > 0) {
			mCurrentSeries.clear();
			setXAxisLabels(graphDatas, type);
			setYAxisLabels(graphDatas, type);
			// Label positions are read back from the renderer and sorted ascending, so index 0 is
			// the earliest label and the last index the latest.
			dateLabels = mRenderer.getXTextLabelLocations();
			Arrays.sort(dateLabels);
		}
	}

	/**
	 * To set x axis labels for the chart
	 *
	 * @param graphDatas: Array list of the Graph Data for weight
	 * @param type: The type of graph selected
	 */
	public void setXAxisLabels(ArrayList<GraphData> graphDatas, String type) {

		// The counter marks the first row processed. Rows are walked from the end of the list to
		// the start, so firstDateInList comes from the last row and lastDateInList ends up from
		// row 0.
		int counter = 1;
		Date firstDateInList = null, lastDateInList = null;
		mRenderer.clearXTextLabels();
		for (int i = graphDatas.size() - 1; i >= 0; i--) {
			Date currentDate = null;
			GraphData weight = graphDatas.get(i);
			try {
				// On the Day, Week and Month scales, each row is parsed according to the current
				// mode. Month mode uses MM-yyyy, year mode uses the first date GraphUtilities
				// returns for the row's year, and any other mode, including GRAPHNONE, uses a
				// yyyy-MM-dd date.
				if (type.equals(DAY) || type.equals(WEEK) || type.equals(MONTH)) {
					if (currentGraphMode == GRAPHMONTH) {
						// A MM-yyyy string with no day parses to the first day of that month at
						// local midnight.
						String DATE_FORMAT = "MM-yyyy";
						SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
						Date monthEndDate = sdf.parse(weight.getMonth() + "-" + weight.getYear());
						mCurrentSeries.add(monthEndDate, weight.getValue());
						currentDate = monthEndDate;
					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> calculatedDates = GraphUtilities.getYearsStartEndDate(weight.getYear());
						mCurrentSeries.add(calculatedDates.get(0), weight.getValue());
						currentDate = calculatedDates.get(0);
					} else {
						// Weight values by date
						String DATE_FORMAT = "yyyy-MM-dd";
						SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
						Date mDate = sdf.parse(weight.getDate());
						mCurrentSeries.add(mDate, weight.getValue());
						currentDate = mDate;
					}
				} else if (type.equals(YEAR)) {
					// On the Year scale, GRAPHNONE is handled like month mode, matching the month
					// granularity the Year button starts with.
					if (currentGraphMode == GRAPHMONTH || currentGraphMode == GRAPHNONE) {
						String DATE_FORMAT = "MM-yyyy";
						SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
						Date monthEndDate = sdf.parse(weight.getMonth() + "-" + weight.getYear());
						mCurrentSeries.add(monthEndDate, weight.getValue());
						currentDate = monthEndDate;
					} else if (currentGraphMode == GRAPHYEAR) {
						List<Date> calculatedDates = GraphUtilities.getYearsStartEndDate(weight.getYear());

						mCurrentSeries.add(calculatedDates.get(0), weight.getValue());
						currentDate = calculatedDates.get(0);
					} else {
						// Weight values by date
						String DATE_FORMAT = "yyyy-MM-dd";
						SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
						Date mDate = sdf.parse(weight.getDate());
						mCurrentSeries.add(mDate, weight.getValue());
						currentDate = mDate;
					}
				}

				if (counter == 1) {
					firstDateInList = currentDate;
				} else {
					lastDateInList = currentDate;
				}
			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}
			counter++;
		}

		// Check if only one data present
		if (graphDatas.size() - 1 == 0) {
			lastDateInList = firstDateInList;
		}

		// Label interval for the current graph mode
		long monthTime = 86400000L;
		if (currentGraphMode == GRAPHMONTH) {
			monthTime = 2678400000L;
		} else if (currentGraphMode == GRAPHWEEK) {
			monthTime = 604800000L;
		} else if (currentGraphMode == GRAPHYEAR) {
			monthTime = 32140800000L;
		}

		// The branch follows the button scale, not the mode. A reset frames the current period,
		// while otherwise setZoomData frames the zoomed mode; each reset branch clears the flag so
		// the next fill zooms.
		if (currentGraph.equals(DAY)) {
			String DATE_FORMAT = "yyyy-MM-dd";
			SimpleDateFormat dtFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			if (isGraphReset) {
				isGraphReset = false;
				Date visibleLimit = null;
				try {
					// Formatting to yyyy-MM-dd and parsing it back drops the time, giving today at
					// local midnight.
					visibleLimit = dtFormat.parse(dtFormat.format(new Date()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				// During a notification refresh the visible range is kept and only the labels are
				// rebuilt.
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleLimit.getTime() - 4.32E07);
					mRenderer.setXAxisMax(visibleLimit.getTime() + 4.32E07);
				}

				// This local dateLabels hides the field; fillData refreshes the field from the
				// renderer after this method returns.
				List<Long> dateLabels = GraphUtilities.generateDateLables(firstDateInList,
						visibleLimit, 86400000L, monthTime);

				// Labels use Constants.DATE_FORMAT with its four-digit year shortened to two
				// digits.
				SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				for (long date : dateLabels) {
					mRenderer.addXTextLabel(date, sdf.format(new Date(date)));
				}
			} else {
				setZoomData(firstDateInList, lastDateInList, monthTime);
			}
		} else if (currentGraph.equals(WEEK)) {
			String DATE_FORMAT = "yyyy-MM-dd";
			SimpleDateFormat dtFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			if (isGraphReset) {
				isGraphReset = false;
				Date visibleLimitStart = null, visibleLimitEnd = null;
				try {
					Calendar calendar = Calendar.getInstance();
					Date currentDate = new Date();
					calendar.setTime(currentDate);
					// The time is cleared to midnight before GraphUtilities looks up the first and
					// last day of the week.
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.clear(Calendar.MINUTE);
					calendar.clear(Calendar.SECOND);
					calendar.clear(Calendar.MILLISECOND);

					visibleLimitStart = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));
					calendar.setTime(currentDate);
					visibleLimitEnd = dtFormat.parse(dtFormat.format(GraphUtilities.getLastDayOfTheWeek(calendar).getTime()));

					// The first data date is moved to the start of its week, so weekly labels fall
					// on week starts.
					calendar.setTime(firstDateInList);
					firstDateInList = dtFormat.parse(dtFormat.format(GraphUtilities.getFirstDayOfTheWeek(calendar).getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleLimitStart.getTime() - 4.32E07);
					mRenderer.setXAxisMax(visibleLimitEnd.getTime() + 4.32E07);
				}

				// Weekly labels run from that week start to the last day of the current week.
				List<Long> dateLabels = GraphUtilities.generateDateLables(firstDateInList, visibleLimitEnd, 604800000L, monthTime);
				SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				for (long date : dateLabels) {
					mRenderer.addXTextLabel(date, sdf.format(new Date(date)));
				}
			} else {
				setZoomData(firstDateInList, lastDateInList, monthTime);
			}
		} else if (currentGraph.equals(MONTH)) {
			String DATE_FORMAT = "yyyy-MM-dd";
			SimpleDateFormat dtFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			if (isGraphReset) {
				isGraphReset = false;
				Date visibleLimitStart = null, visibleLimitEnd = null;
				try {
					Calendar calendar = Calendar.getInstance();
					Date currentDate = new Date();
					calendar.setTime(currentDate);
					// The month length is read before the day is changed; for example, a 30-day
					// month gives 30, so the end date is the 30th.
					int totalDay = calendar.getActualMaximum(Calendar.DATE);
					calendar.set(Calendar.DATE, 1);
					visibleLimitStart = dtFormat.parse(dtFormat.format(calendar.getTime()));

					calendar.setTime(currentDate);
					calendar.set(Calendar.DATE, totalDay);
					visibleLimitEnd = dtFormat.parse(dtFormat.format(calendar.getTime()));

					// The first data date is moved to day 1 of its month, so labels fall on month
					// starts.
					calendar.setTime(firstDateInList);
					calendar.set(Calendar.DATE, 1);
					firstDateInList = dtFormat.parse(dtFormat.format(calendar.getTime()));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(visibleLimitStart.getTime() - 4.32E07);
					mRenderer.setXAxisMax(visibleLimitEnd.getTime() + 4.32E07);
				}

				List<Long> dateLabels = GraphUtilities.generateDateLables(firstDateInList,
						visibleLimitEnd, 2678400000L, monthTime);

				SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				// Every second monthly label gets empty text, but each still keeps its position,
				// so dateLabels still holds every month.
				int interval = 0;
				for (long date : dateLabels) {
					if (interval % 2 == 0) {
						mRenderer.addXTextLabel(date, sdf.format(new Date(date)));
					} else {
						mRenderer.addXTextLabel(date, "");
					}
					interval++;
				}
			} else {
				setZoomData(firstDateInList, lastDateInList, monthTime);
			}
		} else if (currentGraph.equals(YEAR)) {
			if (isGraphReset) {
				isGraphReset = false;
				Calendar calendar = Calendar.getInstance();
				Date currentDate = new Date();
				calendar.setTime(currentDate);
				// The Year window starts on 1 January of this year. Setting November 31 makes the
				// default lenient Calendar roll over to 1 December.
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				calendar.set(Calendar.DATE, 1);
				Date visibleLimitStart = calendar.getTime();

				calendar.setTime(currentDate);
				calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
				calendar.set(Calendar.DATE, 31);
				Date visibleLimitEnd = calendar.getTime();

				calendar.setTime(firstDateInList);
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				calendar.set(Calendar.DATE, 1);
				firstDateInList = calendar.getTime();

				if (!isNotificationReceived) {
					// The padding of 1.3392E09 ms is half of the 2678400000 ms month step.
					mRenderer.setXAxisMin(visibleLimitStart.getTime() - 1.3392E09);
					mRenderer.setXAxisMax(visibleLimitEnd.getTime() + 1.3392E09);
				}

				String DATE_FORMAT = "MMM-yy";
				// Monthly labels run from January of the first data year to that end and are
				// formatted as a short month name with a two-digit year.
				List<Long> dateLabels = GraphUtilities.generateDateLables(firstDateInList,
						visibleLimitEnd, 2678400000L, 2678400000L);

				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
				for (long date : dateLabels) {
					mRenderer.addXTextLabel(date, sdf.format(new Date(date)));
				}
			} else {
				setZoomData(firstDateInList, lastDateInList, monthTime);
			}
		}

		// The number of labels to display and hide for X axis
		mRenderer.setXLabels(0);
	}

	/**
	 * To set y axis labels for the chart
	 *
	 * @param graphDatas: Array list of the graph data for weight
	 * @param type: The type of graph selected
	 */
	public void setYAxisLabels(ArrayList<GraphData> graphDatas, String type) {
		// An empty list changes nothing here; fillData calls this method only when rows exist.
		if (graphDatas.size() > 0) {
			// Find the min and max values for weight
			List<Double> weights = new ArrayList<Double>();
			for (GraphData weight : graphDatas) {
				weights.add(Double.valueOf(weight.getValue()));
			}
			// MathHelper.minmax returns the smallest weight at index 0 and the largest at index 1.
			double[] minMax = MathHelper.minmax(weights);

			// Generate and set the y axis labels
			double[] yAxisMaxAndMinVaues = GraphUtilities.getYAxisMaxAndMinValues((int) minMax[0], (int) minMax[1]);
			double yAxisMin = yAxisMaxAndMinVaues[0], yAxisMax = yAxisMaxAndMinVaues[1], seperateValue = yAxisMaxAndMinVaues[2];

			// The axis extends one step beyond the truncated extremes. Example: weights from 70.6
			// to 82.3 with a step of 5 give an axis from 65 to 87.
			mRenderer.setYAxisMin((int) minMax[0] - seperateValue);
			mRenderer.setYAxisMax((int) minMax[1] + seperateValue);
			// The label count is the number of steps between the label bounds; for example, bounds
			// 65 and 90 with a step of 5 give 5.
			List<Double> yAxisNums = MathHelper.getLabels(yAxisMin, yAxisMax,
					(int) ((yAxisMax - yAxisMin) / seperateValue));

			mRenderer.clearYTextLabels();
			for (Double num : yAxisNums) {
				// Each label shows its value rounded to the nearest whole number.
				mRenderer.addYTextLabel(num, Math.round(num) + "  ");
			}
		}

		// The number of labels to display and hide for Y axis
		mRenderer.setYLabels(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A zero in either saved bound means onStop has not run yet, so the range from loadChart
		// or the retained renderer stays in place.
		if (resumeWithXMax != 0.0 && resumeWithXMin != 0.0) {
			mRenderer.setXAxisMax(resumeWithXMax);
			mRenderer.setXAxisMin(resumeWithXMin);
			mChart.repaint();
			setRanges();
		}
		// The helper is created again only if it is missing; onCreateView normally sets it first.
		if (gewichtData == null) {
			gewichtData = new GewichtDataHelper(getActivity());
		}
	}

	/**
	 * Accepts view as parameter and changes the text of Button objects to white except the
	 * selected one
	 *
	 * @param v, it is the specific clicked view
	 */
	private void changeTextColor(View v) {
		ArrayList<View> object = new ArrayList<View>();
		object.add(button_day);
		object.add(button_week);
		object.add(button_month);
		object.add(button_year);

		for (View view : object) {
			// Buttons are compared by reference, so only the clicked button turns orange; a view
			// that is none of the four turns all of them white.
			if (view == v) {
				((Button) view).setTextColor(getResources().getColor(R.color.ilink_orange));
			} else {
				((Button) view).setTextColor(Color.WHITE);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The range is saved here and reapplied in onResume, so it survives a stop and restart of
		// the fragment.
		resumeWithXMin = mRenderer.getXAxisMin();
		resumeWithXMax = mRenderer.getXAxisMax();
	}

	private float getMultiplicationFactor() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Relative to a 320 pixel wide screen
		float multiplicationFactor = outMetrics.widthPixels / 320.0f;
		return multiplicationFactor;
	}

	/**
	 * Frames the x range after a zoom has changed the mode and adds the labels for the new mode.
	 * The span depends on the mode that was left (fromWhichGraph), and the method expects
	 * lastDateInList to be set.
	 */
	private void setZoomData(Date firstDateInList, Date lastDateInList, long monthTime) {
		if (currentGraphMode == GRAPHDAY) {
			Date visibleStartDate = null;
			// The day window ends one day after the last data date. When coming from week mode it
			// starts 2592000000 ms (30 days) earlier, and visibleStartDate is read only in that
			// case.
			Date visibleEndDate = new Date(lastDateInList.getTime() + 86400000L);
			if (fromWhichGraph == GRAPHWEEK) {
				visibleStartDate = new Date(visibleEndDate.getTime() - 2592000000L);
			}

			List<Long> dateLabels = GraphUtilities.generateDateLables(firstDateInList, visibleEndDate, 86400000L, monthTime);
			if (!isNotificationReceived && fromWhichGraph == GRAPHWEEK) {
				// If the whole view lies past the data, it jumps to the last 30 days and is then
				// clamped to half a day outside the first or last label. Otherwise the left edge
				// is widened by half a day and the right edge is placed 30.5 days later, each
				// clamped to the labels.
				if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 4.32E07);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);

					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0) - 4.32E07);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);
					} else if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMin(dateLabels.get(dateLabels.size() - 1) - 4.32E07);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 4.32E07);
					}
				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 4.32E07);

					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0) - 4.32E07);
					}

					// Example: a left edge L gives a max of L + 2.592E09 + 4.32E07, a 30.5 day
					// window, unless the last label plus half a day comes first.
					mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 2.592E09 + 4.32E07);
					if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + 4.32E07);
					}
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date, sdf.format(new Date(date)));
			}
		} else if (currentGraphMode == GRAPHWEEK) {
			String DATE_FORMAT = "yyyy-MM-dd";
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			Date visibleStartDate = null, visibleEndDate = null;
			try {
				Calendar calendar = Calendar.getInstance();
				// The week window ends one week after the end of the week containing the last data
				// date. It starts 3628800000 ms (42 days) earlier when coming from day mode or
				// 7257600000 ms (84 days) earlier from month mode, snapped to the start of that
				// week.
				calendar.setTime(lastDateInList);
				visibleEndDate = dateFormat.parse(dateFormat.format(GraphUtilities.getLastDayOfWeek(calendar).getTime()));
				visibleEndDate = new Date(visibleEndDate.getTime() + 604800000L);

				if (fromWhichGraph == GRAPHDAY) {
					visibleStartDate = new Date(visibleEndDate.getTime() - 3628800000L);
				} else if (fromWhichGraph == GRAPHMONTH) {
					visibleStartDate = new Date(visibleEndDate.getTime() - 7257600000L);
				}
				calendar.setTime(visibleStartDate);
				visibleStartDate = dateFormat.parse(dateFormat.format(GraphUtilities.getFirstDayOfWeek(calendar).getTime()));

				calendar.setTime(firstDateInList);
				// Labels start one week before the week that contains the first data date.
				firstDateInList = dateFormat.parse(dateFormat.format(new Date(GraphUtilities.getFirstDayOfWeek(calendar).getTimeInMillis() - 604800000L)));
			} catch (ParseException e) {
				Log.e(TAG, "setZoomData()", e);
				log.error("setZoomData() - ", e);
			}

			List<Long> dateLabels = GraphUtilities.generateDateLables(firstDateInList, visibleEndDate, 2678400000L, monthTime);
			if (!isNotificationReceived) {
				// The framing follows the same rules as day mode with a half-week margin of
				// 3.024E08 ms; the zoomed window is 3.6288E09 ms wide from day mode and 7.2576E09
				// ms from month mode.
				if (fromWhichGraph == GRAPHDAY) {
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 3.024E08);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 3.024E08);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - 3.024E08);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 3.024E08);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 3.024E08);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - 3.024E08);
						}

						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 3.6288E09 + 3.024E08);
						if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + 3.024E08);
						}
					}
				} else if (fromWhichGraph == GRAPHMONTH) {
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 3.024E08);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 3.024E08);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - 3.024E08);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 3.024E08);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 3.024E08);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - 3.024E08);
						}

						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 7.2576E09 + 3.024E08);
						if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + 3.024E08);
						}
					}
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date, sdf.format(new Date(date)));
			}
		} else if (currentGraphMode == GRAPHMONTH) {
			Date visibleStartDate = null, visibleEndDate = null;

			Calendar calendar = Calendar.getInstance();
			// The first data date moves to 1 January of its year. The end uses November 31 of the
			// last data year, which the lenient Calendar rolls to 1 December, plus 2678400000 ms.
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.setTime(firstDateInList);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DATE, 1);
			firstDateInList = calendar.getTime();

			calendar.setTime(lastDateInList);
			calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
			calendar.set(Calendar.DATE, 31);

			Date calendarTime = calendar.getTime();
			visibleEndDate = new Date(calendarTime.getTime() + 2678400000L);
			// From year mode the window starts 64281600000 ms, or 24 steps of 31 days, before that
			// end; from week mode it starts 13392000000 ms, or 5 such steps, before it.
			if (fromWhichGraph == GRAPHYEAR) {
				visibleStartDate = new Date(calendarTime.getTime() - 64281600000L);
			} else if (fromWhichGraph == GRAPHWEEK) {
				visibleStartDate = new Date(calendarTime.getTime() - 13392000000L);
			}

			List<Long> dateLabels = GraphUtilities.generateDateLables(firstDateInList, visibleEndDate, 2678400000L, 2678400000L);
			if (!isNotificationReceived) {
				// The framing follows the same rules as the other modes, with a half-month margin
				// of 1.3392E09 ms.
				if (fromWhichGraph == GRAPHYEAR) {
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.3392E09);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E09);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - 1.3392E09);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E09);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.3392E09);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - 1.3392E09);
						}

						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 6.42816E10 + 1.3392E09);
						if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + 1.3392E09);
						}
					}
				} else if (fromWhichGraph == GRAPHWEEK) {
					if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
						mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.3392E09);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E09);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - 1.3392E09);
							mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.3392E09);
						}
					} else {
						mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.3392E09);

						if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
							mRenderer.setXAxisMin(dateLabels.get(0) - 1.3392E09);
						}

						mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 1.3392E10 + 1.3392E09);
						if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
							mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + 1.3392E09);
						}
					}
				}
			}

			String DATE_FORMAT = "MMM-yy";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date, sdf.format(new Date(date)));
			}
		} else if (currentGraphMode == GRAPHYEAR) {
			Date visibleStartDate = null, visibleEndDate = null;

			// Year mode aligns both ends to 1 January. The window ends at the start of the last
			// data year and begins 96422400000 ms, or three 372-day steps, earlier.
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.setTime(firstDateInList);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DATE, 1);
			firstDateInList = calendar.getTime();

			calendar.setTime(lastDateInList);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DATE, 1);
			Date calendarTime = calendar.getTime();
			visibleEndDate = new Date(calendarTime.getTime());
			visibleStartDate = new Date(calendarTime.getTime() - 96422400000L);

			List<Long> dateLabels = GraphUtilities.generateDateLables(firstDateInList, visibleEndDate, 32140800000L, currentGraphMode);
			if (!isNotificationReceived) {
				// The framing follows the same rules, with a margin of 1.60704E10 ms, which is
				// half the year step.
				if (mRenderer.getXAxisMin() > visibleEndDate.getTime()) {
					mRenderer.setXAxisMin(visibleStartDate.getTime() - 1.60704E10);
					mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.60704E10);

					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0) - 1.60704E10);
						mRenderer.setXAxisMax(visibleEndDate.getTime() + 1.60704E10);
					}
				} else {
					mRenderer.setXAxisMin(mRenderer.getXAxisMin() - 1.60704E10);

					if (mRenderer.getXAxisMin() < dateLabels.get(0)) {
						mRenderer.setXAxisMin(dateLabels.get(0) - 1.60704E10);
					}

					mRenderer.setXAxisMax(mRenderer.getXAxisMin() + 9.64224E10 + 1.60704E10);
					if (mRenderer.getXAxisMax() > dateLabels.get(dateLabels.size() - 1)) {
						mRenderer.setXAxisMax(dateLabels.get(dateLabels.size() - 1) + 1.60704E10);
					}
				}
			}

			String DATE_FORMAT = "yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			for (long date : dateLabels) {
				mRenderer.addXTextLabel(date, sdf.format(new Date(date)));
			}
		}
	}

	/**
	 * To set the label for the date range displayed
	 */
	private void setRanges() {
		// The range text needs labels from a non-empty fill; a blank result from GraphUtilities
		// leaves the previous text on screen.
		if (dateLabels != null) {
			String firstLastString = GraphUtilities.getDateRangeLabels(dateLabels, mRenderer, currentGraph, currentGraphMode);
			if (firstLastString.trim().length() > 0) {
				label_date_range.setText(firstLastString);
			}
		}
	}

	/**
	 * To check if graph shows more than 25 points for the selected scale, if it's true, then only every second label is painted
	 */
	private void checkVisibleCount() {
		// Rebuilds every x text label from dateLabels in the current mode's format, replacing the
		// labels setXAxisLabels made.
		int visibleLabelsCount = GraphUtilities.getVisiblePointsCount(dateLabels, mRenderer.getXAxisMin(), mRenderer.getXAxisMax());

		SimpleDateFormat sdf = null;
		if (currentGraphMode == GRAPHMONTH) {
			String DATE_FORMAT = "MMM-yy";
			sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
		} else if (currentGraphMode == GRAPHYEAR) {
			String DATE_FORMAT = "yyyy";
			sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
		} else {
			sdf = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
		}

		mRenderer.clearXTextLabels();
		// Above 25 visible labels only every second position gets text, so about half of the
		// visible dates are shown.
		if (visibleLabelsCount > 25) {
			int interval = 0;
			List<Double> lables = Arrays.asList(dateLabels);
			for (Double datelabel : lables) {
				if (interval % 2 == 0) {
					mRenderer.addXTextLabel(datelabel.longValue(), sdf.format(new Date(datelabel.longValue())));
				} else {
					mRenderer.addXTextLabel(datelabel.longValue(), "");
				}
				interval++;
			}
		} else {
			List<Double> lables = Arrays.asList(dateLabels);
			for (Double datelabel : lables) {
				mRenderer.addXTextLabel(datelabel.longValue(), sdf.format(new Date(datelabel.longValue())));
			}
		}
	}

	/**
	 * To refresh the graph page when a notification is received
	 */
	public void refreshGraphOnNotification() {
		// graphLayout is set only once onCreateView has run, so calls made before that are
		// ignored.
		if (graphLayout != null) {
			// While this flag is set, setXAxisLabels and setZoomData leave the visible range
			// alone, so new data appears without moving the user's view.
			isNotificationReceived = true;
			// If no zoom mode is active, the chart falls back to a fresh view of its period.
			if (currentGraphMode == GRAPHNONE) {
				// When a zoom mode is active, the mode is kept and setZoomData rebuilds its labels
				// instead.
				isGraphReset = true;
			}
			fillData(currentGraph);

			if (graphDatas.size() > 0) {
				// The pan range is set the same way as at startup, from one day before the first
				// label to the current x maximum, whatever the scale.
				mRenderer.setPanLimits(new double[] {
						dateLabels[0].longValue() - 86400000L,
						mRenderer.getXAxisMax(),
						mRenderer.getYAxisMin(), mRenderer.getYAxisMax() });
			}
			mChart.repaint();
			// The flag is cleared again so that later fills may move the range.
			isNotificationReceived = false;
		}
	}

	/**
	 * Updates the view/page with proper text language
	 */
	public void updateView() {
		// The null checks let this run before onCreateView has found the buttons.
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
}
