/*
 * Shows the user's blood glucose history as a line graph on the dashboard overview, and offers
 * entry points to add a measurement, open a detail view, or read an info page. FetchDataAsync
 * reads the measurements on a pool thread and attaches goal settings to the newest one.
 * setMeasurement then, on the UI thread, turns them into a JSON point array plus y-axis bounds and
 * an optional goal band, and rebuilds the GraphView. Reloads are triggered by the first load, by
 * global Constants flags checked in onResume, and by event-bus events received while the fragment
 * is resumed.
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
import com.obbetia.connect.healthmanager.core.events.UpdateGlucosePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName;
import com.obbetia.connect.healthmanager.core.util.Enumeration.GraphDetailMode;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.GL50NFCDeviceDisconnected;
import com.dalnenor.bleapi.events.GL50TransferCompleted;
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

public class OverviewBloodGlucoseGraphFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Used both as a log prefix and as the tag compared against the activity's current fragment in
     * onClick.
     */
    private static String TAG = OverviewBloodGlucoseGraphFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(OverviewBloodGlucoseGraphFragment.class);
    private ScrollView svOverview;
    private LinearLayout llNoMeasurementOverviewBloodGlucoseGraph, llBloodGlucoseGraph;
    private HMTextView tvBloodGlucoseGraphBloodGlucose;
    private HMImageView ivOverviewBloodGlucoseGraphBloodGlucose;
    private GraphView gv;
    private GlucoseDataHelper glucoseDataHelper;
    /**
     * Holds the running load so fetchData and onDestroyView can pass it to destroyAsync before a
     * new task starts or the view goes away.
     */
    private FetchDataAsync fetchDataAsync;
    private JSONObject jsonObjectData;
    /**
     * Rebuilt from scratch on every setMeasurement call, so points from an earlier load never
     * carry over into the next graph.
     */
    private JSONArray ja;
    private DashboardActivity activity;
    private SimpleDateFormat sdfDate;
    private XYPropertyOption xPropertyOption, yPropertyOption;
    private Header header;
    /**
     * Never attached to a bitmap here; setMeasurement only reads its width and height for the
     * chart size.
     */
    private Canvas canvas;
    private FloatingActionButton fab;

    public static OverviewBloodGlucoseGraphFragment getInstance() {
        OverviewBloodGlucoseGraphFragment frg = new OverviewBloodGlucoseGraphFragment();
        // Marks the first load as pending; onResume skips its flag-driven reload while this is set
        // and clears it afterwards.
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_blood_glucose_graph, container, false);
    }

    @Override
    public void initVariables() {
        // Cast without a check, so the fragment can only be hosted by DashboardActivity; the
        // toolbar views and pushFrg used later come from that activity.
        activity = (DashboardActivity) getActivity();
        glucoseDataHelper = new GlucoseDataHelper(activity);
        jsonObjectData = new JSONObject();
        ja = new JSONArray();
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
        xPropertyOption = new XYPropertyOption();
        yPropertyOption = new XYPropertyOption();
        header = new Header();
        canvas = new Canvas();
    }

    @Override
    public void initViews(View rootView) {
        fab = rootView.findViewById(R.id.fab);
        ivOverviewBloodGlucoseGraphBloodGlucose = rootView.findViewById(R.id.ivOverviewBloodGlucoseGraphBloodGlucose);
        tvBloodGlucoseGraphBloodGlucose = rootView.findViewById(R.id.tvBloodGlucoseGraphBloodGlucose);
        llBloodGlucoseGraph = rootView.findViewById(R.id.llBloodGlucoseGraph);
        llNoMeasurementOverviewBloodGlucoseGraph = rootView.findViewById(R.id.llNoMeasurementOverviewBloodGlucoseGraph);
        svOverview = rootView.findViewById(R.id.svOverview);
    }

    @Override
    public void postInitViews() {
        // Picks the label that matches the display unit. Any unit string other than "mg_dL"
        // (case-insensitive) gets the mmol label, the same rule setMeasurement uses for values.
        tvBloodGlucoseGraphBloodGlucose.setText(Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? getResources().getString(R.string.BGOverviewScreen_lbl_BGWithUnit) : getResources().getString(R.string.BGOverviewScreen_lbl_BGWithUnitMmol));
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
        ivOverviewBloodGlucoseGraphBloodGlucose.setOnClickListener(this);
        // The toolbar icons belong to the activity and are shared with other fragments, so onClick
        // checks which fragment is current before acting on them.
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData();
    }

    public void fetchData() {
        // Any earlier load is handed to destroyAsync first, so two tasks do not race to redraw the
        // graph.
        destroyAsync(fetchDataAsync);
        // When the fragment is detached no task starts and the current graph stays as it is.
        if (getActivity() != null && isAdded()) {
            fetchDataAsync = new FetchDataAsync();
            // Runs on the thread pool instead of AsyncTask's default serial executor, so the query
            // does not queue behind other AsyncTasks in the app.
            fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean canScrollUp() {
        // With no scroll view, or while it is hidden, this reports true. Only a visible scroll
        // view is asked whether it can scroll up.
        if (svOverview != null) {
            if (svOverview.isShown())
                return canViewScrollUp(svOverview);
            else return true;
        } else {
            return true;
        }
    }

    /**
     * Called on the UI thread from FetchDataAsync.onPostExecute. A null or empty list shows the
     * empty-state layout and disables the detail click. Otherwise the graph is rebuilt.
     */
    private void setMeasurement(ArrayList<BGMeasurement> bgMeasurements) {
        hideSoftKeyboard();
        if (null != bgMeasurements && bgMeasurements.size() > 0) {
            ivOverviewBloodGlucoseGraphBloodGlucose.setOnClickListener(this);
            setVisibility(View.GONE, llNoMeasurementOverviewBloodGlucoseGraph);
            setVisibility(View.VISIBLE, llBloodGlucoseGraph);
            // A TreeSet keeps the values sorted and drops duplicates, so first() and last() give
            // the smallest and largest of all readings and target bounds. Example: readings 95 and
            // 140 with targets 70 and 180 give {70, 95, 140, 180}.
            TreeSet<Float> bloodGlucoseSet = new TreeSet<>();
            try {
                ja = new JSONArray();
                for (BGMeasurement bgMeasurement : bgMeasurements) {
                    // Goal bounds join the set so the y-axis also covers the target band, not only
                    // the readings.
                    if (bgMeasurement.isGoalValueAvailable()) {
                        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                            bloodGlucoseSet.add(bgMeasurement.getGlucoseTargetMin());
                            bloodGlucoseSet.add(bgMeasurement.getGlucoseTargetMax());
                        } else {
                            bloodGlucoseSet.add(bgMeasurement.getGlucoseTargetMinMMOL());
                            bloodGlucoseSet.add(bgMeasurement.getGlucoseTargetMaxMMOL());
                        }
                    }
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        bloodGlucoseSet.add(bgMeasurement.getSugarLevelMgDL());
                    } else {
                        bloodGlucoseSet.add(bgMeasurement.getSugarLevelMMOLL());
                    }

                    jsonObjectData = new JSONObject();
                    // The x value is a text label: the date in the no-year format, a space, then
                    // the 24-hour time. The graph receives no numeric timestamp.
                    jsonObjectData.put("xValue", bgMeasurement.getMeasurementDate(sdfDate) + " " + bgMeasurement.getMeasurementTime(sdfTime24));
                    // The y value uses the same unit choice as the axis bounds, so points and axis
                    // always match.
                    jsonObjectData.put("yValue", Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? bgMeasurement.getSugarLevelMgDL() : bgMeasurement.getSugarLevelMMOLL());
                    jsonObjectData.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));
                    ja.put(jsonObjectData);
                }

                xPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                xPropertyOption.setPropertyName(activity.getResources().getString(R.string.Common_lbl_BloodGlucose));
                xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

                yPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                yPropertyOption.setPropertyName(activity.getResources().getString(R.string.Common_lbl_BloodGlucose));
                yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

                header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_BloodGlucose));

                ChartProperty chartProperty = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);
                // The y step is fixed at 2 for every load, in either unit.
                chartProperty.setyStepSize(2);
                chartProperty.setData(ja);
                // If the largest collected value is 0, the empty-state layout is shown instead,
                // even though measurements exist. The graph below is still built and added into
                // the hidden container.
                if (bloodGlucoseSet.size() > 0 && bloodGlucoseSet.last() != 0) {
                    ivOverviewBloodGlucoseGraphBloodGlucose.setOnClickListener(this);
                    // With the set {70, 95, 140, 180}, 180 and 70 are passed with a step of 10 to
                    // GraphView's helpers, which return the axis maximum and minimum.
                    chartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(bloodGlucoseSet.last(), 10));
                    chartProperty.setMinYAxisValue(GraphView.setGraphYAxisMinValue(bloodGlucoseSet.first(), 10));
                } else {
                    ivOverviewBloodGlucoseGraphBloodGlucose.setOnClickListener(null);
                    llNoMeasurementOverviewBloodGlucoseGraph.setVisibility(View.VISIBLE);
                    llBloodGlucoseGraph.setVisibility(View.GONE);
                }

                // Only the newest measurement is checked for a goal, because FetchDataAsync
                // attaches goal settings to the last element alone.
                if (bgMeasurements != null && bgMeasurements.size() > 0 && bgMeasurements.get((bgMeasurements.size() - 1)) != null && bgMeasurements.get((bgMeasurements.size() - 1)).isGoalValueAvailable()) {
                    Goal goal = Utilities.getDefaultGoalPropertyForBP(activity);
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        // In mg/dL the target bounds are cast to int, so a fractional target such
                        // as 70.5 is drawn as 70. The mmol branch keeps floats.
                        goal.setRange(new int[]{(int) bgMeasurements.get((bgMeasurements.size() - 1)).getGlucoseTargetMin(), (int) bgMeasurements.get((bgMeasurements.size() - 1)).getGlucoseTargetMax()});
                    } else {
                        goal.setRangeFloat(new float[]{bgMeasurements.get((bgMeasurements.size() - 1)).getGlucoseTargetMinMMOL(), bgMeasurements.get((bgMeasurements.size() - 1)).getGlucoseTargetMaxMMOL()});
                    }
                    chartProperty.setGoal(goal);
                }
                chartProperty.setHeight(canvas.getHeight());
                chartProperty.setWidth(canvas.getWidth());
                // Clears the previous GraphView so repeated loads replace the graph instead of
                // stacking new ones under it.
                llBloodGlucoseGraph.removeAllViews();
                gv = new GraphView(activity, chartProperty);
                // Gives the graph view a back-reference to this fragment.
                gv.frg = this;
                gv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llBloodGlucoseGraph.addView(gv);

            } catch (ParseException e) {
                // A date parse or JSON failure stops the build part-way; the containers keep the
                // visibility set at the start of the method.
                log.error(TAG + " DateException ", e);
                App.error(TAG + " DateException ", e);
            } catch (JSONException e) {
                App.error(TAG + " JSON Array Exception", e);
                log.error(TAG + " JSON Array Exception", e);
            }
        } else {
            // Taking away the click listener means an empty screen cannot open the detail view
            // with nothing to show.
            ivOverviewBloodGlucoseGraphBloodGlucose.setOnClickListener(null);
            setVisibility(View.VISIBLE, llNoMeasurementOverviewBloodGlucoseGraph);
            setVisibility(View.GONE, llBloodGlucoseGraph);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the activity makes onClick and the event handlers return early once the view is
        // gone.
        activity = null;
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        // Clicks that arrive after onDestroyView are ignored.
        if (activity == null)
            return;
        switch (v.getId()) {

            case R.id.ivToolbarInfo:
                // The shared toolbar info and back icons only act when this fragment or the common
                // overview base fragment is on top.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.pushFrg(WebViewFragment.getInstance(activity, DeviceClassesName.BloodGlucoseClass.getValue()), null, true);
                break;

            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;

            case R.id.fab:
                addBGMeasurement();
                break;

            case R.id.ivOverviewBloodGlucoseGraphBloodGlucose:
                callDetailGraph(GraphDetailMode.BG, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BloodGlucose));
                break;
        }
    }

    /**
     * Pushes the input screen, with a callback that sets four global update flags when a reading
     * is saved. onResume later reads two of these flags to reload the graph.
     */
    private void addBGMeasurement() {
        final HMBaseViewBindingFragment frg = InputBloodGlucoseFragment.getInstance(activity, null, new InputBloodGlucoseFragment.InputBloodGlucoseUpdateInterface() {
            @Override
            public void isSave(boolean isSaved, boolean isMlclick, boolean isSensorMeasure, BGMeasurement bgMeasurement) {
                if (isSaved) {
                    Constants.isGlucoseGraphNeedToUpdate = true;
                    Constants.isGlucoseRecordAddedOrUpdated = true;
                    Constants.UPDATE_GLUCOSE_GUAGE = true;
                    Constants.isGlucoseDataFragmentUpdate = true;
                }
            }
        });
        // When the preference reports that default glucose goals are already set, the input screen
        // opens directly. Otherwise the goal settings screen is pushed first, with the input
        // fragment handed to it.
        if (activity.sharedPref.isFirstTimeGoalDefaultGlucoseSet())
            activity.pushFrg(frg, null, true);
        else
            activity.pushFrg(GoalSettingsGlucoseFragment.getInstance(frg, getString(R.string.Overview_lbl_Measurement)), frg.getArguments(), true);
    }

    /**
     * Builds one detail fragment for each period (day, week, month, year), each with its own
     * DetailGraphDisplay in the given mode, and pushes them as a four-tab screen.
     */
    void callDetailGraph(GraphDetailMode mode, String graphName) {
        OverviewCommonGraphDetailFragment f1 = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), Enumeration.TabMode.Day, new DetailGraphDisplay(graphName, DeviceClassesName.BloodGlucoseClass, Enumeration.TabMode.Day, mode));
        OverviewCommonGraphDetailFragment f2 = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week, new DetailGraphDisplay(graphName, DeviceClassesName.BloodGlucoseClass, Enumeration.TabMode.Week, mode));
        OverviewCommonGraphDetailFragment f3 = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month, new DetailGraphDisplay(graphName, DeviceClassesName.BloodGlucoseClass, Enumeration.TabMode.Month, mode));
        OverviewCommonGraphDetailFragment f4 = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year, new DetailGraphDisplay(graphName, DeviceClassesName.BloodGlucoseClass, Enumeration.TabMode.Year, mode));
        CommonBaseFragmentFourTab fourTab = CommonBaseFragmentFourTab.getInstance(activity, f1, f2, f3, f4, getString(R.string.Common_btn_Back), getString(R.string.Common_lbl_Detail));
        activity.pushFrg(fourTab, null, true);
    }


    @Subscribe
    public void onGL50DataTransferCompleted(GL50TransferCompleted ev) {
        App.debug(TAG, "GL50 Evo DeviceDisconnected disconnect in transfer finished");
        // Events can arrive on a non-UI thread, so each handler hops to the activity's UI thread
        // and skips the event once the activity reference is cleared.
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
    }

    @Subscribe
    public void onGL50NFCDataTransferCompleted(GL50NFCDeviceDisconnected ev) {
        App.debug(TAG, "GL50 Evo DeviceDisconnected disconnect in transfer finished");
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Reloads the graph after the NFC device disconnects, then sets the
                    // blood-pressure update flag to false.
                    fetchData();
                    Constants.isBlutDruckGraphNeedToUpdate = false;
                }
            });
    }



    @Subscribe
    public void onUpdateGraph(UpdateGlucosePortraitGraphEvent ev) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A glucose graph update event reloads right away and clears the matching
                    // flag, so the next onResume does not load again.
                    fetchData();
                    Constants.isGlucoseGraphNeedToUpdate = false;
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume after getInstance, because the initial load is still pending
        // through requireToLoadData.
        if (activity != null && !requireToLoadData) {
            // Recreates the data helper if it is missing before any load runs.
            if (glucoseDataHelper == null)
                glucoseDataHelper = new GlucoseDataHelper(activity);
            // A saved reading, or another screen that set these flags, triggers a reload when the
            // user comes back to this fragment.
            if (Constants.isGlucoseRecordAddedOrUpdated || Constants.isGlucoseGraphNeedToUpdate) {
                fetchData();
                updateConstantFlagFalse(Constants.isGlucoseGraphNeedToUpdate, Constants.isGlucoseRecordAddedOrUpdated);
            }
        }
        // Registering in onResume and unregistering in onPause limits event handling to while the
        // fragment is in the foreground.
        BleApi.registerForNotifications(this);
        // Cleared only after the checks above, so this first resume does not also load through the
        // flag path; later resumes do use it.
        if (requireToLoadData) {
            requireToLoadData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<BGMeasurement>> {
        @Override
        protected ArrayList<BGMeasurement> doInBackground(Void... voids) {
            // Runs on a pool thread; the database read and the goal lookup stay off the UI thread.
            ArrayList<GlucoseMeasurements> glucoseOverViewGraphData = glucoseDataHelper.getGlucoseOverViewGraphData();
            ArrayList<BGMeasurement> bgMeasurementData = new ArrayList<>();
            for (int i = 0; i < glucoseOverViewGraphData.size(); i++) {
                BGMeasurement bgMeasurement = new BGMeasurement(glucoseOverViewGraphData.get(i));
                // only the latest measurement carries the goal values
                if (i == glucoseOverViewGraphData.size() - 1) {
                    // The goal settings are looked up for the newest measurement's time, so the
                    // goal band reflects the goals that applied when that reading was taken.
                    bgMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(bgMeasurement.getMeasurementTime(), DeviceClassesName.BloodGlucoseClass.getValue()));
                }
                bgMeasurementData.add(bgMeasurement);
            }
            return bgMeasurementData;
        }

        @Override
        protected void onPostExecute(ArrayList<BGMeasurement> bgMeasurementData) {
            super.onPostExecute(bgMeasurementData);
            // The result goes back to setMeasurement on the UI thread, where the empty-list case
            // is handled.
            setMeasurement(bgMeasurementData);
        }
    }


}
