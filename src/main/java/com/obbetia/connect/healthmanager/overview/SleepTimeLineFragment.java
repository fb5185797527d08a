/*
 * Shows one night of sleep as a stacked bar timeline, with awake, light-sleep and deep-sleep
 * totals, and lets the user step between nights with two arrow images. onCreateView builds the
 * chart (initChart, then setRenderingStyle, before the chart view is created) and, 100 ms later,
 * starts SleepTableDataTask to load the user's sleep measurements off the UI thread. onPostExecute
 * replaces sleepMasterData, sets the arrow states for the current position and calls
 * loadChartData. loadChartData pulls that night's detail samples through fillData, which feeds the
 * three TimeSeries, the axis labels and the minute counters that setValues shows. The event-bus
 * subscriptions and the onResume flags run the same reload path when other screens change the
 * data.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepTimelineGraphEvent;
import com.obbetia.connect.healthmanager.core.json.SleepDetails;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepTimeLineFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = SleepTimeLineFragment.class.getSimpleName();

    /**
     * Values for the "from" argument. FROM_OVERVIEW makes the loader reset position to 0;
     * FROM_DATA_LISTING keeps the position passed in the arguments.
     */
    public static final int FROM_DATA_LISTING = 0;
    public static final int FROM_OVERVIEW = 1;

    public int from = FROM_OVERVIEW;
    private View timeLineView = null;
    /**
     * Errors go to both android.util.Log (under TAG) and this slf4j logger.
     */
    private final Logger log = LoggerFactory.getLogger(SleepTimeLineFragment.class);
    public int currentGrapLandScape = 0;
    public boolean fromLandscape = false;

    /**
     * Container that the chart view is added to in onCreateView.
     */
    private LinearLayout graphLayout = null;
    /**
     * Dataset and renderer are created together in initChart and must exist before
     * ChartFactory.getBarChartView is called, because the chart view holds references to them.
     */
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    /**
     * One series per sleep state; fillData clears all three before each refill so nights never
     * mix.
     */
    private TimeSeries mDeepSleepSeries = null, mLightSleepSeries = null, mAwakeSeries = null;
    private GraphicalView mChart = null;

    /**
     * Screen width divided by 320, used to scale text sizes, margins and padding so the chart
     * looks alike across screen densities.
     */
    private float multiplicationFactor = 0;

    private SleepDataHelper sleepDataHelper = null;
    private TextView tvDate = null;
    private TextView tvTotalTime = null;
    private TextView tvAwakeSleepTime = null;
    private TextView tvLightSleepTime = null;
    private TextView tvDeepSleepTime = null;
    private TextView tvAwakeSleep = null;
    private TextView tvLightSleep = null;
    private TextView tvDeepSleep = null;
    private TextView tvNoData = null;

    private ImageView mImageViewRotationIndicatorNext = null;
    private ImageView mImageViewRotationIndicatorPrevious = null;

    /**
     * Index into sleepMasterData of the night shown. The "previous" arrow raises it and the "next"
     * arrow lowers it.
     */
    private int position = 0;
    /**
     * Minute totals for the night shown. totalSleep counts only light and deep sleep, never awake
     * time.
     */
    private int totalSleep = 0;
    private int awake = 0;
    private int lightSleep = 0;
    private int deepSleep = 0;

    /**
     * Nights of the current user as loaded by SleepTableDataTask. It is replaced only in
     * onPostExecute, which runs on the UI thread, so the UI methods read it without locking.
     */
    private List<SleepMeasurements> sleepMasterData = new ArrayList<SleepMeasurements>();

    /**
     * Created on the main thread, so posted runnables run on the UI thread, where the AsyncTask
     * must be started.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        timeLineView = inflater.inflate(R.layout.activity_sleep_timeline_chart, container, false);

        // The application context is used so the helper does not keep the activity alive.
        sleepDataHelper = new SleepDataHelper(getActivity().getApplicationContext());

        tvDate = (TextView)timeLineView.findViewById(R.id.tvDate);
        tvTotalTime = (TextView)timeLineView.findViewById(R.id.tvTotalTime);
        tvAwakeSleepTime = (TextView)timeLineView.findViewById(R.id.tvAwakeSleepTimeValue);
        tvLightSleepTime = (TextView)timeLineView.findViewById(R.id.tvLightSleepTimeValue);
        tvDeepSleepTime = (TextView)timeLineView.findViewById(R.id.tvDeepSleepTimeValue);
        tvAwakeSleep = (TextView)timeLineView.findViewById(R.id.tvAwakeSleepTime);
        tvLightSleep = (TextView)timeLineView.findViewById(R.id.tvLightSleepTime);
        tvDeepSleep = (TextView)timeLineView.findViewById(R.id.tvDeepSleepTime);
        tvNoData = (TextView)timeLineView.findViewById(R.id.tvNoData);
        // Hidden until the loader or fillData finds that there is nothing to draw.
        tvNoData.setVisibility(View.INVISIBLE);

        mImageViewRotationIndicatorPrevious = (ImageView)timeLineView.findViewById(R.id.imgRotationIndicatorPrevious);
        mImageViewRotationIndicatorNext = (ImageView)timeLineView.findViewById(R.id.imgRotationIndicatorNext);
        mImageViewRotationIndicatorNext.setOnClickListener(this);
        mImageViewRotationIndicatorPrevious.setOnClickListener(this);

        // Read before loadChart, because setRenderingStyle sizes labels and margins from this
        // value.
        multiplicationFactor = getMultiplicationFactor();

        graphLayout = (LinearLayout)timeLineView.findViewById(R.id.graphLayout);

        // With no arguments, position stays 0 and from stays FROM_OVERVIEW.
        if(getArguments() != null)
        {
            Bundle mArgs = getArguments();
            position = mArgs.getInt("position", 0);
            from = mArgs.getInt("from", FROM_DATA_LISTING);
        }

        // Must run before getBarChartView, which needs the dataset and renderer that initChart
        // creates.
        loadChart();

        mChart = ChartFactory.getBarChartView(getActivity().getApplicationContext(), mDataset, mRenderer, BarChart.Type.STACKED);
        mChart.setBackgroundResource(R.drawable.landscape_graph_bg);
        // Widens the touch area used to pick a chart point, so taps near a bar still select it.
        mRenderer.setSelectableBuffer(20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        graphLayout.addView(mChart, params);

        // The chart starts empty. The load is delayed 100 ms and runs on the thread pool, so a
        // slow query does not hold up the first layout or wait behind serial AsyncTasks.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                new SleepTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 100);

        return timeLineView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads only when another screen raised one of the shared flags. Only the timeline flag
        // is cleared here; isDateTimeFormatChange is left for other readers.
        if((getActivity() != null) && (Constants.isSleepTimelineGraphNeedToUpdate || Constants.isDateTimeFormatChange))
        {
            Constants.isSleepTimelineGraphNeedToUpdate = false;
            // Refreshes the static labels before the data reload, so a language change shows at
            // once.
            updateView();
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    new SleepTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 100);
        }
        // Registered only while resumed, so the @Subscribe methods below receive events only
        // between onResume and onPause.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Bus events may arrive on any thread, so the work is moved to the UI thread. The flag is
     * checked and cleared there, so a reload already started by onResume is not repeated.
     */
    @Subscribe
    public void onUpdateSleepTimeline(UpdateSleepTimelineGraphEvent event)
    {
        getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if(Constants.isSleepTimelineGraphNeedToUpdate)
                {
                    Constants.isSleepTimelineGraphNeedToUpdate = false;
                    updateView();
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new SleepTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Redraws only the static texts, without touching the chart data.
     */
    @Subscribe
    public void onUpdateGraph(UpdatePortraitGraphHeaderEvent event)
    {
        getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                updateView();
            }
        });
    }

    /**
     * Builds a fresh dataset and renderer. Calling it after the chart view exists would leave the
     * view drawing the old objects.
     */
    public void loadChart()
    {
        initChart();
        setRenderingStyle();
    }

    /**
     * Method to load chart data for the current position
     */
    public void loadChartData()
    {
        // With no nights, the series are emptied and the chart redrawn, while the date and totals
        // are left as the loader set them.
        if((sleepMasterData == null) || (sleepMasterData.size() <= 0))
        {
            mDeepSleepSeries.clear();
            mLightSleepSeries.clear();
            mAwakeSeries.clear();
            mChart.repaint();
        }
        else if(position < sleepMasterData.size())
        {
            fillData(sleepMasterData.get(position).getSleepMasterId());
            mChart.repaint();
            setDate(position);
            setValues();
        }
    }

    /**
     * Method to set Date
     * @param position Position to set proper date in textview
     */
    @SuppressLint("SimpleDateFormat")
    public void setDate(int position)
    {
        // Stored dates use this fixed pattern; they are shown in the app-wide
        // Constants.DATE_FORMAT.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());
        String sleep_date = sleepMasterData.get(position).getDate();
        Date sleepDate = null;

        try
        {
            sleepDate = dateFormat.parse(sleep_date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        SimpleDateFormat dateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT,  Locale.getDefault());

        // If the stored date cannot be parsed, the date text keeps its old value rather than being
        // cleared.
        if(sleepDate != null)
        {
            sleep_date = dateFormat1.format(sleepDate);
            tvDate.setText(sleep_date);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // "Previous" moves up the list. At the last index it is disabled and greyed. "Next" is
            // turned back on only when there is more than one night, since with one night both
            // ends meet.
            case R.id.imgRotationIndicatorPrevious:

                position += 1;
                loadChartData();

                if(position == (sleepMasterData.size() - 1) && sleepMasterData.size() > 1)
                {
                    mImageViewRotationIndicatorPrevious.setEnabled(false);
                    mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                    mImageViewRotationIndicatorNext.setEnabled(true);
                    mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                }
                else if(position == (sleepMasterData.size() - 1))
                {
                    mImageViewRotationIndicatorPrevious.setEnabled(false);
                    mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                }
                else
                {
                    mImageViewRotationIndicatorPrevious.setEnabled(true);
                    mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                    mImageViewRotationIndicatorNext.setEnabled(true);
                    mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                }
                break;

            // "Next" mirrors "previous": it moves down the list and is disabled once position
            // reaches 0.
            case R.id.imgRotationIndicatorNext:

                position -= 1;
                loadChartData();

                if(position == 0 && sleepMasterData.size() > 1)
                {
                    mImageViewRotationIndicatorNext.setEnabled(false);
                    mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                    mImageViewRotationIndicatorPrevious.setEnabled(true);
                    mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                }
                else if(position == 0)
                {
                    mImageViewRotationIndicatorNext.setEnabled(false);
                    mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                }
                else
                {
                    mImageViewRotationIndicatorNext.setEnabled(true);
                    mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                    mImageViewRotationIndicatorPrevious.setEnabled(true);
                    mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                }
                break;
        }
    }

    /**
     * Method to fill series by given Master Id
     * @param id Master Id to fill spesific data in chart
     */
    public void fillData(int id)
    {
        // Loads the ten-minute detail samples of one night; the counters are zeroed first because
        // setXAxisLabels adds to them.
        ArrayList<SleepDetails> mSleepDetails = sleepDataHelper.selectSleepDetailsByMasterId(id);
        mDeepSleepSeries.clear();
        mLightSleepSeries.clear();
        mAwakeSeries.clear();
        awake = 0;
        lightSleep = 0;
        deepSleep = 0;
        totalSleep = 0;
        setDate(position);
        // Detail samples drive both the chart and the totals. Without samples, "no data" is shown
        // and the totals come from the stored night summary instead, with total = light + deep,
        // awake left out.
        if(mSleepDetails.size() > 0)
        {
            tvNoData.setVisibility(View.INVISIBLE);
            setXAxisLabels(mSleepDetails);
            setYAxisLabels();
        }
        else
        {
            tvNoData.setVisibility(View.VISIBLE);

            SleepMeasurements measurements = sleepMasterData.get(position);
            awake = measurements.getAwake();
            lightSleep = measurements.getLightSleep();
            deepSleep = measurements.getDeepSleep();
            totalSleep= lightSleep + deepSleep;
        }
    }

    /**
     * Method to set values to textviews
     */
    public void setValues()
    {
        // All four values are minute counts, which Utilities.convertMinutesIntoTime formats.
        tvTotalTime.setText(Utilities.convertMinutesIntoTime(totalSleep, true));
        tvAwakeSleepTime.setText(Utilities.convertMinutesIntoTime(awake, true));
        tvLightSleepTime.setText(Utilities.convertMinutesIntoTime(lightSleep, true));
        tvDeepSleepTime.setText(Utilities.convertMinutesIntoTime(deepSleep, true));
    }

    /**
     * Method to add values to series and Labels to renderer
     */
    @SuppressLint("SimpleDateFormat")
    public void setXAxisLabels(ArrayList<SleepDetails> sleepDetails)
    {
        // Each sample is sorted by its byte value: below 0x10 is deep sleep, below 0x20 is light
        // sleep, and anything higher is awake. Each sample adds 10 minutes to its state; only deep
        // and light also add to totalSleep. Example: values 0x05, 0x15, 0x25 give deep 10, light
        // 10, awake 10 and total 20.
        if(sleepDetails.size() > 0)
        {
            // Old hour labels are dropped so they do not pile up across nights.
            mRenderer.clearXTextLabels();

            Date minDate = null, maxDate = null;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());

            // Counts the loop passes, so the first sample's time becomes minDate and the last
            // one's becomes maxDate; the list is assumed to be in time order.
            int x = 0;

            for (SleepDetails data : sleepDetails)
            {
                try
                {
                    Date date = dateFormat.parse(data.getDatetime());
                    if(x == 0)
                        minDate = date;
                    maxDate = date;

                    if (data.getByteValue() < 0x10)
                    {
                        mDeepSleepSeries.add(date, Enumeration.SleepType.DEEPSLEEP.getValue() + 1);
                        deepSleep += 10;
                        totalSleep += 10;
                    }
                    else if (data.getByteValue() < 0x20)
                    {
                        mLightSleepSeries.add(date, Enumeration.SleepType.LIGHTSLEEP.getValue() + 1);
                        lightSleep += 10;
                        totalSleep += 10;
                    }
                    else
                    {
                        mAwakeSeries.add(date, Enumeration.SleepType.AWAKE.getValue() + 1);
                        awake += 10;
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                x++;
            }

            // The start is rounded down to the whole hour, with minutes and milliseconds zeroed.
            // Example: a first sample at 22:37 gives 22:00.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(minDate);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            minDate = calendar.getTime();

            calendar.setTime(maxDate);
            // If the end is not on the hour, 10 minutes are added so the last bar has room.
            // Example: 06:40 becomes 06:50, while 06:00 stays 06:00.
            if(calendar.get(Calendar.MINUTE) > 0)
            {
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 10);
                calendar.set(Calendar.MILLISECOND, 0);
            }
            maxDate = calendar.getTime();

            // One label is made per hour, from minDate while still at or before maxDate. Setting
            // HOUR_OF_DAY past 23 rolls over to the next day because Calendar is lenient. Example:
            // 22:00 to 06:50 gives labels 22:00 through 06:00, nine in all.
            dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            calendar.setTime(minDate);
            while (calendar.getTimeInMillis() <= maxDate.getTime())
            {
                String label = dateFormat.format(calendar.getTimeInMillis());
                mRenderer.addXTextLabel(calendar.getTimeInMillis(), label);
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)+1);
            }

            mRenderer.setXAxisMin(minDate.getTime());
            mRenderer.setXAxisMax(maxDate.getTime());

            // Zero automatic X labels, so only the hourly text labels above are drawn.
            mRenderer.setXLabels(0);
        }
    }

    /**
     * Method to set Y axis labels
     */
    public void setYAxisLabels()
    {
        // The Y range 0 to 3 holds the three states, each with a text label. The trailing spaces
        // keep the labels apart from the plot area.
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(3);
        mRenderer.addYTextLabel(0, "");
        mRenderer.addYTextLabel(1, getResources().getString(R.string.lbl_Awake) + "  ");
        mRenderer.addYTextLabel(2 , getResources().getString(R.string.SleepTimeLine_Graph_Light_Sleep) + "  ");
        mRenderer.addYTextLabel(3, getResources().getString(R.string.SleepTimeLine_Graph_Deep_Sleep) + "  ");
        // Turns off numeric Y labels, leaving only the text labels.
        mRenderer.setYLabels(0);
    }

    /**
     * Method to initialize defaults for chart
     */
    public void initChart()
    {
        mDataset = new XYMultipleSeriesDataset();
        mDeepSleepSeries = new TimeSeries("DeepSleep");
        mLightSleepSeries = new TimeSeries("LightSleep");
        mAwakeSeries = new TimeSeries("Awake");

        mRenderer = new XYMultipleSeriesRenderer();

        // to switch the draw series position
        mDataset.addSeries(mAwakeSeries);
        mDataset.addSeries(mLightSleepSeries);
        mDataset.addSeries(mDeepSleepSeries);

        // Renderers are added in the same order as the series (awake, light, deep), because the
        // chart pairs the nth renderer with the nth series.
        int[] colors = new int[] {
                getResources().getColor(R.color.awake_chart),
                getResources().getColor(R.color.light_sleep_chart),
                getResources().getColor(R.color.deep_sleep_chart)};
        for(int color : colors)
        {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(color);
            mRenderer.addSeriesRenderer(r);
        }
    }

    /**
     * Method to set properties of chart
     */
    @SuppressWarnings("deprecation")
    public void setRenderingStyle()
    {
        // Background and margin colours match, so the plot blends into its frame.
        mRenderer.setBackgroundColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setMarginsColor(getResources().getColor(R.color.ilink_blue));
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setGridColor(Color.WHITE);
        mRenderer.setAntialiasing(true);
        // Pan and zoom are off, so the X range set in setXAxisLabels always stays fully in view.
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setXLabelsColor(Color.WHITE);
        // Hour labels are drawn vertically so the hourly labels do not overlap on a narrow chart.
        mRenderer.setXLabelsAngle(-90);
        mRenderer.setYLabelsColor(0, Color.WHITE);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.LEFT);
        // No spacing between bars, so consecutive ten-minute samples form a continuous band.
        mRenderer.setBarSpacing(0);
        mRenderer.setBarWidth(1.0f * (float) Constants.multiplicationFactor);
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(10 * multiplicationFactor);
        mRenderer.setShowTickMarks(false);
        mRenderer.setYLabelsVerticalPadding(0 * multiplicationFactor);
        // Margins are top, left, bottom, right. The 50-unit left margin, scaled like the Y label
        // padding below it, leaves room for the state names.
        mRenderer.setMargins(new int[] {(int)(10 * multiplicationFactor), (int)(50 * multiplicationFactor), (int)(15 * multiplicationFactor), (int)(0 * multiplicationFactor)} );
        mRenderer.setYLabelsPadding(50 * multiplicationFactor);
    }

    /**
     * Method to get multiplicationFactor for resolution independent rendering of chart
     */
    private float getMultiplicationFactor()
    {
        DisplayMetrics metrics =  new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The scale is relative to a 320-pixel-wide screen. Example: 1080 pixels gives 3.375, so
        // the label text size becomes 33.75.
        float f = metrics.widthPixels / 320.0f;

        return f;
    }

    /**
     * Method to get Proper Minimum and maximum values for Y axis
     * @param minCal Minimum Value
     * @param maxCal Maximum Value
     * @return An integer array consist of all values.
     */
    public int[] getYAxisMaxAndMinValues(int minCal, int maxCal)
    {
        int[] value = new int[3];
        int interval = 60;
        int start;
        int end;
        if(maxCal == minCal)
        {
            start = minCal - 2 * 60;
            end = maxCal + 2 * 60;
            if(maxCal == 0)
                return null;
        }
        else
        {
            int diff = maxCal - minCal;

            if(diff < 300)
                interval = 60;
            else
                interval = 120;

            start = minCal;
            if(minCal % interval != 0)
                start = minCal - (minCal % interval);
            if(start < 0)
                start = 0;
            end = maxCal;
            if(maxCal % interval != 0)
                end = maxCal + (interval - (maxCal % interval));

            // For spreads above 300 the step becomes 60 for each whole 300 of spread, e.g. a
            // spread of 700 gives 120.
            if (diff > 300)
            {
                interval = (diff / 300) * 60;
                end = getFinalEndValue(end, interval, maxCal);
                start = getFinalStartValue(start, interval, minCal);
            }
            else
            {
                interval = 60;
                end = getFinalEndValue(end, interval, maxCal);
                start = getFinalStartValue(start, interval, minCal);
            }
        }

        // Negative starts are raised to 0. For steps under 5, an odd end is lowered by one.
        if (start <= 0)
        {
            start = 0;
            if(interval < 5 && end % 2 != 0)
                end = end - 1 ;
        }

        value[0] = start;
        value[1] = end;
        value[2] = interval;

        return value;
    }

    /**
     * Moves the lower bound down one step and aligns it to the step. Example: (120, 60, 130) gives
     * 60. For steps under 5, it then climbs back until it sits within two steps of the "position"
     * value.
     */
    public static int getFinalStartValue(int minCal, int interval, int position)
    {
        minCal = minCal - interval;
        if (minCal % interval != 0)
            minCal = minCal - (minCal % interval);
        if(interval < 5)
        {
            while (minCal + 2 * interval < position)
                minCal += interval;
        }
        return minCal;
    }

    /**
     * Mirror of getFinalStartValue for the upper bound. Example: (300, 60, 250) gives 360. For
     * steps under 5, it moves back down to within two steps of "position".
     */
    public static int getFinalEndValue(int maxCal, int interval, int position)
    {
        maxCal = maxCal + interval;
        if (maxCal % interval != 0)
            maxCal = maxCal + (interval - (maxCal % interval));
        if(interval < 5)
        {
            while (maxCal - 2 * interval > position)
                maxCal -= interval;
        }
        return maxCal;
    }

    /**
     * Loads the sleep measurements of the current user from the database.
     */
    private class SleepTableDataTask extends AsyncTask<Void, Void, ArrayList<SleepMeasurements>>
    {

        @Override
        protected void onPreExecute()
        {
            // Cancels before loading if onCreateView has not inflated the layout, since the result
            // would have no views to fill.
            if(timeLineView == null)
                cancel(true);
        }

        @Override
        protected ArrayList<SleepMeasurements> doInBackground(Void... params)
        {
            if (isCancelled())
                return null;

            // Runs on a pool thread. It reads the shared Constants.USER_ID at that moment, so a
            // user switch during the query affects which rows come back.
            return sleepDataHelper.selectSleepMeasurementsByUserId(Constants.USER_ID);
        }

        @Override
        protected void onPostExecute(ArrayList<SleepMeasurements> sleepMeasurementsList)
        {
            // The fragment may have been removed while the query ran; getResources and the views
            // are used only while it is still added.
            if(!SleepTimeLineFragment.this.isAdded())
                return;

            // A null result (the task was cancelled) leaves the old list and views as they were.
            if (sleepMeasurementsList != null)
            {
                sleepMasterData.clear();
                sleepMasterData.addAll(sleepMeasurementsList);
                if (sleepMasterData.size() > 0)
                {
                    // From the overview, the first entry is shown: "next" is disabled and
                    // "previous" is enabled only when more nights exist. From the data listing,
                    // the passed position is kept and both arrows are set for where that position
                    // falls.
                    if(from == FROM_OVERVIEW)
                    {
                        position = 0;

                        if(sleepMasterData.size() == 1)
                        {
                            mImageViewRotationIndicatorNext.setEnabled(false);
                            mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                            mImageViewRotationIndicatorPrevious.setEnabled(false);
                            mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                        }
                        else
                        {
                            mImageViewRotationIndicatorNext.setEnabled(false);
                            mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                            mImageViewRotationIndicatorPrevious.setEnabled(true);
                            mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                        }
                    }
                    else
                    {
                        if(position == 0)
                        {
                            if(sleepMasterData.size() > 1)
                            {
                                mImageViewRotationIndicatorPrevious.setEnabled(true);
                                mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                            }
                            else
                            {
                                mImageViewRotationIndicatorPrevious.setEnabled(false);
                                mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                            }
                            mImageViewRotationIndicatorNext.setEnabled(false);
                            mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                        }
                        else if(position == (sleepMasterData.size() - 1))
                        {
                            mImageViewRotationIndicatorPrevious.setEnabled(false);
                            mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                            mImageViewRotationIndicatorNext.setEnabled(true);
                            mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                        }
                        else
                        {
                            mImageViewRotationIndicatorPrevious.setEnabled(true);
                            mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                            mImageViewRotationIndicatorNext.setEnabled(true);
                            mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_white));
                        }
                    }
                    tvNoData.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mImageViewRotationIndicatorNext.setEnabled(false);
                    mImageViewRotationIndicatorNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                    mImageViewRotationIndicatorPrevious.setEnabled(false);
                    mImageViewRotationIndicatorPrevious.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                    totalSleep = 0;
                    awake = 0;
                    lightSleep = 0;
                    deepSleep = 0;
                    tvDate.setText("");
                    setValues();
                    tvNoData.setVisibility(View.VISIBLE);
                }
                loadChartData();
            }
        }
    }

    /**
     * Each view is checked for null because this can run from a bus event or onResume before
     * onCreateView has set the fields. Texts are reloaded from resources so a language change
     * shows without rebuilding the view.
     */
    private void updateView()
    {
        if(tvAwakeSleep != null)
            tvAwakeSleep.setText(getResources().getString(R.string.lbl_Awake));
        if(tvLightSleep != null)
            tvLightSleep.setText(getResources().getString(R.string.SleepTimeLine_Graph_Light_Sleep));
        if(tvDeepSleep != null)
            tvDeepSleep.setText(getResources().getString(R.string.SleepTimeLine_Graph_Deep_Sleep));
        if(tvNoData != null)
            tvNoData.setText(getResources().getString(R.string.Sleep_Time_Line_NoData));
    }
}
