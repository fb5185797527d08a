/*
 * Loads temperature measurements off the UI thread, turns them into JSON points and rebuilds a
 * GraphView each time a load finishes. fetchData starts FetchDataAsync, whose result goes to
 * setMeasurement, which either adds a freshly built graph or shows the no-measurement panel.
 * Constants.TEMPERATURE_FORMAT decides throughout whether Fahrenheit or Celsius values, labels and
 * axis floors are used. Clicks open measurement input (sometimes behind goal settings), the info
 * page, back navigation or a four-tab detail view. Device-disconnect and header-update events,
 * subscribed only between onResume and onPause, trigger a fresh load.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateTemperaturePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewTemperatureGraphFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * A String Constant Containing TAG name of the Fragment
     */
    public static final String TAG = "OverviewTemperatureGraphFragment";
    /**
     * Used together with App.error in setMeasurement so parse and JSON failures are reported to
     * both sinks.
     */
    private final Logger log = LoggerFactory.getLogger(OverviewTemperatureGraphFragment.class);
    /**
     * Cast from getActivity in initVariables; it stays null until then, which is why the event
     * handlers check it before use.
     */
    private DashboardActivity activity;
    private GraphView gv;
    /**
     * Replaced with a new object for each plotted point inside setMeasurement, so no point data
     * leaks between entries.
     */
    private JSONObject jsonObjectData;
    /**
     * Rebuilt from scratch on every setMeasurement call and handed to the chart as its point list.
     */
    private JSONArray ja;
    /**
     * Formats only the date part of each point's x label; the time part uses sdfTime24.
     */
    private SimpleDateFormat sdfDate;
    private FloatingActionButton fab;
    private HMImageView ivOverviewTemperatureGraph;
    private HMTextView tvTemperatureGraph;
    private LinearLayout llTemperatureGraph;
    private ScrollView svOverview;
    private LinearLayout llNoMeasurementOverviewTemperatureGraph;
    private TemperatureDataHelper temperatureDataHelper;
    /**
     * A Object of XYPropertyOption
     */
    private XYPropertyOption xPropertyOption, yPropertyOption;
    /**
     * A Object of Header
     */
    private Header header;
    /**
     * A Object of Canvas
     */
    private Canvas canvas;

    /**
     * Flags the new instance with requireToLoadData before returning it, so callers should use
     * this factory rather than the bare constructor.
     */
    public static OverviewTemperatureGraphFragment getInstance() {
        OverviewTemperatureGraphFragment frg = new OverviewTemperatureGraphFragment();
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public void initViews(View mainView) {
        fab = mainView.findViewById(R.id.fab);
        ivOverviewTemperatureGraph = mainView.findViewById(R.id.ivOverviewTemperatureGraph);
        tvTemperatureGraph = mainView.findViewById(R.id.tvTemperatureGraph);
        llTemperatureGraph = mainView.findViewById(R.id.llTemperatureGraph);
        svOverview = mainView.findViewById(R.id.svOverview);
        llNoMeasurementOverviewTemperatureGraph = mainView.findViewById(R.id.llNoMeasurementOverviewTemperatureGraph);
    }

    @Override
    public void initVariables() {
        // Everything below, and the toolbar listeners in addListeners, assume the host is a
        // DashboardActivity; the cast fails for any other host.
        activity = (DashboardActivity) getActivity();
        temperatureDataHelper = new TemperatureDataHelper(activity);
        jsonObjectData = new JSONObject();
        ja = new JSONArray();
        // Date-only pattern without the year, so a label reads as that date followed by a 24-hour
        // time.
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
        xPropertyOption = new XYPropertyOption();
        yPropertyOption = new XYPropertyOption();
        header = new Header();
        // Only its height and width are read later, to size the chart properties.
        canvas = new Canvas();
    }

    @Override
    public void postInitViews() {
        // Builds the title "Temperature (unit)", where the unit is Fahrenheit when the format
        // setting matches ignoring case and Celsius for anything else.
        tvTemperatureGraph.setText(new StringBuilder().append(getResources().getString(R.string.Common_lbl_Temperature)).append(" (").append(Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit") ? getResources().getString(R.string.Common_lbl_UnitFahrenheit) : getResources().getString(R.string.Common_lbl_UnitCelsius)).append(")").toString());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        return layoutInflater.inflate(R.layout.frg_overview_temperature_graph, viewGroup, false);
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
        ivOverviewTemperatureGraph.setOnClickListener(this);
        // The toolbar icons belong to the activity, so this replaces whatever listener another
        // fragment set; onClick therefore checks which fragment is current before acting.
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData();
    }

    public void fetchData() {
        // Cancels any load still in flight so an older result cannot overwrite a newer one when
        // fetchData is called repeatedly.
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        // Runs on the thread pool so this load does not wait behind other AsyncTasks queued on the
        // serial executor.
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private FetchDataAsync fetchDataAsync;

    private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<TempMeasurement>> {

        @Override
        protected ArrayList<TempMeasurement> doInBackground(Void... Voids) {
            ArrayList<TempMeasurement> measurements = new ArrayList<>();
            // The helper's list order matters: the last entry is treated as the latest and is the
            // only one given goal data below.
            ArrayList<TemperatureMeasurements> tempMeasurements = temperatureDataHelper.getTemperatureOverViewGraphData();

            for (int i = 0; i < tempMeasurements.size(); i++) {
                TempMeasurement measurement = new TempMeasurement(tempMeasurements.get(i));
                // only the latest measurement carries the goal range
                if (i == tempMeasurements.size() - 1) {
                    // Looks up the temperature goal settings in force at that measurement's time,
                    // so the goal band reflects the latest reading's context.
                    measurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(measurement.getMeasurementTime(), Enumeration.DeviceClassesName.TemperatureClass.getValue()));
                }
                measurements.add(measurement);
            }
            return measurements;
        }

        @Override
        protected void onPostExecute(ArrayList<TempMeasurement> measurement) {
            super.onPostExecute(measurement);
            // onPostExecute runs on the UI thread, which setMeasurement needs because it changes
            // views.
            setMeasurement(measurement);

        }
    }

    @Override
    public boolean canScrollUp() {
        // Returns true when there is no scroll view yet or it is hidden, so in those states the
        // fragment reports it can still scroll up.
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the @Subscribe handlers below; onPause unregisters them, so events only reach
        // this fragment while it is resumed.
        BleApi.registerForNotifications(this);
    }

    @Override
    public void onPause() {
        BleApi.unRegisterForNotifications(this);
        super.onPause();
    }

    /**
     * Empty or null input shows the no-measurement panel; otherwise it collects every plotted
     * value plus goal bounds into a sorted set, whose first and last elements set the y-axis
     * range.
     */
    private void setMeasurement(ArrayList<TempMeasurement> measurements) {
        hideSoftKeyboard();
        if (measurements != null && measurements.size() > 0) {
            // Sorted and deduplicated, so tree.first() is the lowest and tree.last() the highest
            // of all values and goal bounds seen.
            TreeSet<Float> tree = new TreeSet<>();
            float dataValue;
            ArrayList<TempMeasurement> dataList = measurements;
            ivOverviewTemperatureGraph.setOnClickListener(this);
            setVisibility(View.GONE, llNoMeasurementOverviewTemperatureGraph);
            setVisibility(View.VISIBLE, llTemperatureGraph);

            try {
                ja = new JSONArray();

                for (TempMeasurement data : dataList) {
                    // Goal bounds go into the range set as well so the goal band stays on screen
                    // even when it lies outside the measured values.
                    if (data.isGoalValueAvailable()) {

                        if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit")) {
                            tree.add(data.getFahrenheitMin());
                            tree.add(data.getFahrenheitMax());
                        } else if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius")) {
                            tree.add(data.getCelsiusMin());
                            tree.add(data.getCelsiusMax());
                        }

                    }
                    dataValue = (float) (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit") ? data.getFahrenheit() : data.getCelsius());
                    tree.add(dataValue);
                    jsonObjectData = new JSONObject();
                    // x label is "date time", e.g. the date from sdfDate, a space, then the
                    // 24-hour time; either formatter can throw ParseException, handled below.
                    jsonObjectData.put("xValue", data.getMeasurementDate(sdfDate) + " " + data.getMeasurementTime(sdfTime24));
                    jsonObjectData.put("yValue", Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit") ? data.getFahrenheit() : data.getCelsius());
                    jsonObjectData.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));
                    ja.put(jsonObjectData);

                }
                xPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                xPropertyOption.setPropertyName(activity.getResources().getString(R.string.Common_lbl_Temperature));
                xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
                yPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                yPropertyOption.setPropertyName(activity.getResources().getString(R.string.Common_lbl_Temperature));
                yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
                header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Temperature));
                ChartProperty data = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);
                // Fixes the y-axis grid step at 2 units in either temperature scale.
                data.setyStepSize(2);
                data.setData(ja);
                // A highest value of exactly 0 is treated like no data and switches to the empty
                // panel, although the graph is still built into the now hidden layout.
                if (tree.size() > 0 && tree.last() != 0.0f) {
                    ivOverviewTemperatureGraph.setOnClickListener(this);
                    // The maximum is derived from the highest value with a step of 2 by
                    // GraphView.setGraphYAxisMaxValue.
                    data.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(tree.last(), 2.0f));
                    // Floor is 34 for Celsius and 93.2 otherwise; 93.2 °F equals 34 °C, so both
                    // scales start at the same temperature.
                    data.setMinYAxisValue(Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius") ? 34 : 93.2f);
                    // The floor is raised to the lowest value when that is higher: Celsius
                    // readings 36.5 and 38.1 give a minimum of 36.5, while a reading of 33.0 keeps
                    // the floor at 34.
                    data.setMinYAxisValue(tree.first() > data.getMinYAxisValue() ? tree.first() : data.getMinYAxisValue());
                } else {
                    ivOverviewTemperatureGraph.setOnClickListener(null);
                    llNoMeasurementOverviewTemperatureGraph.setVisibility(View.VISIBLE);
                    llTemperatureGraph.setVisibility(View.GONE);
                }
                // Only the last measurement carries goal data, matching the background task, so
                // the goal band is drawn from it alone.
                if (dataList != null && dataList.size() > 0 && dataList.get(dataList.size() - 1) != null && dataList.get(dataList.size() - 1).isGoalValueAvailable()) {
                    Goal goal = Utilities.getDefaultGoalPropertyForBP(activity);

                    // This check uses case-sensitive equals, so only the exact string "Fahrenheit"
                    // selects the Fahrenheit bounds here, unlike the case-insensitive checks
                    // above.
                    goal.setRangeFloat(Constants.TEMPERATURE_FORMAT.equals("Fahrenheit") ?
                            new float[]{dataList.get(dataList.size() - 1).getFahrenheitMin(), dataList.get(dataList.size() - 1).getFahrenheitMax()} :
                            new float[]{dataList.get(dataList.size() - 1).getCelsiusMin(), dataList.get(dataList.size() - 1).getCelsiusMax()});
                    data.setGoal(goal);
                }
                // Chart size comes from the canvas field created in initVariables.
                data.setHeight(canvas.getHeight());
                data.setWidth(canvas.getWidth());
                // Clears the previous graph so each load leaves exactly one GraphView in the
                // container.
                llTemperatureGraph.removeAllViews();
                gv = new GraphView(activity, data);
                // Gives the graph a reference back to this fragment.
                gv.frg = this;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                gv.setLayoutParams(lp);
                llTemperatureGraph.addView(gv);

            } catch (ParseException e) {

                log.error(TAG + "_DateException ", e);
                App.error(TAG, " DateException ", e);
            } catch (JSONException e) {

                App.error(TAG, " JSON Array Exception", e);
                log.error(TAG + "_JSON Array Exception", e);
            }
        } else {
            // Disabling the graph-image click keeps an empty chart from opening the detail view.
            ivOverviewTemperatureGraph.setOnClickListener(null);
            setVisibility(View.VISIBLE, llNoMeasurementOverviewTemperatureGraph);
            setVisibility(View.GONE, llTemperatureGraph);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                addTemperatureMeasurement();
                break;
            case R.id.ivToolbarBack:
                // Back and info act only when this fragment or OverviewCommonBaseFragment is on
                // top, because the shared toolbar icons may still carry this listener after
                // another fragment is pushed.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.TemperatureClass.getValue()), null, true);
                }
                break;
            case R.id.ivOverviewTemperatureGraph:
                callDetailGraph(Enumeration.GraphDetailMode.Temperature, activity.getResources().getString(R.string.Common_lbl_Temperature));
                break;
        }
    }

    /**
     * Builds one detail fragment per period (Day, Week, Month, Year), each with a
     * DetailGraphDisplay for the temperature class and the given mode, and pushes them together in
     * a four-tab container titled with the Back and Detail labels.
     */
    void callDetailGraph(Enumeration.GraphDetailMode graphDetailModes, String title) {
        OverviewCommonGraphDetailFragment tabDay = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), Enumeration.TabMode.Day, new DetailGraphDisplay(title, Enumeration.DeviceClassesName.TemperatureClass, Enumeration.TabMode.Day, graphDetailModes));
        OverviewCommonGraphDetailFragment tabWeek = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week, new DetailGraphDisplay(title, Enumeration.DeviceClassesName.TemperatureClass, Enumeration.TabMode.Week, graphDetailModes));
        OverviewCommonGraphDetailFragment tabMonth = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month, new DetailGraphDisplay(title, Enumeration.DeviceClassesName.TemperatureClass, Enumeration.TabMode.Month, graphDetailModes));
        OverviewCommonGraphDetailFragment tabYear = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year, new DetailGraphDisplay(title, Enumeration.DeviceClassesName.TemperatureClass, Enumeration.TabMode.Year, graphDetailModes));
        activity.pushFrg(CommonBaseFragmentFourTab.getInstance(activity, tabDay, tabWeek, tabMonth, tabYear, getString(R.string.Common_btn_Back), getString(R.string.Common_lbl_Detail)), null, true);
    }

    private void addTemperatureMeasurement() {
        // The callback reacts only to isSave; the update and delete flags and the returned
        // measurement are ignored here.
        HMBaseViewBindingFragment frg = InputTemperatureFragment.getInstance(activity, null, new InputTemperatureFragment.InputTemperatureUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isupdate, boolean isDelete, TempMeasurement tempMeasurement) {
                if (isSave) {
                    // These global flags tell other temperature screens to refresh; this fragment
                    // reloads through its own events instead.
                    Constants.isTemperatureGraphNeedToUpdate = true;
                    Constants.isTemperatureRecordAddedOrUpdated = true;
                    Constants.UPDATE_TEMPERATURE_GUAGE = true;
                    Constants.isTemperatureDataFragmentUpdate = true;
                }

            }
        });
        // Once the default temperature goal has been set the input form opens directly; before
        // that, the goal settings screen is pushed first, wrapping the input fragment and reusing
        // its arguments.
        if (activity.sharedPref.isFirstTimeGoalDefaultTemperatureSet()) {
            activity.pushFrg(frg, null, true);
        } else {
            GoalSettingsTemperatureFragment goalTemperatureFragment = GoalSettingsTemperatureFragment.getInstance(frg, getString(R.string.Overview_lbl_Measurement));
            activity.pushFrg(goalTemperatureFragment, frg.getArguments(), true);

        }
    }

    @Subscribe
    public void onTemperatureDataTransferFinish(final TemperatureDeviceDisconnected measurementTransferFinish) {
        if (activity != null) {
            // Switches to the UI thread because the event may arrive on another thread, and
            // fetchData starts an AsyncTask, which must be executed from the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                }
            });
        }
    }

    @Subscribe
    public void onUpdateGraphHeader(final UpdateTemperaturePortraitGraphHeaderEvent header) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    // Cleared only after the reload has been started, so the update request is
                    // consumed by this fragment's fetch.
                    Constants.isTemperatureGraphNeedToUpdate = false;
                }
            });
        }
    }
}
