/*
 * Shows two overview charts for stored pulse oximeter readings, one of average SpO2 and one of
 * average pulse, each with its own placeholder layout for when there is nothing to plot.
 * FetchDataAsync reads the stored measurements off the UI thread, wraps them as POMeasurement and
 * attaches goal settings to the last one, then hands the list to setMeasurement on the UI thread.
 * setMeasurement builds the JSON point arrays, axis ranges and optional goal band, and replaces
 * each chart's GraphView. A reload starts from loadData, from onResume when the shared Constants
 * flags mark pulse data as changed, and from Otto events received between onResume and onPause.
 * Taps open manual input, first going through goal setup if default goals were never set, or a
 * four-tab detail view.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewPulsoxiGraphFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private static final String TAG = "OverviewPulsoxiGraphFragment";
    /**
     * Every caught exception in this fragment goes to this logger and also to App.error.
     */
    private final Logger log = LoggerFactory.getLogger(OverviewPulsoxiGraphFragment.class);
    private ChartProperty chartPropertySPo2;
    private ChartProperty chartPropertyPulse;
    private Header header;
    private HMImageView ivPulseOxiGraphspo2, ivPulseOxiGraphpulsebpm;
    private LinearLayout llPOSpO2Graph, llPOPulseGraph,
            llNoMeasurementOverviewPOSpO2Graph, llNoMeasurementOverviewPOPulseGraph;
    private ScrollView svOverview;
    private DashboardActivity activity;
    private PulseDataHelper pulseDataHelper;
    /**
     * Replaced with new arrays on each setMeasurement run, so old points never carry over into a
     * reload.
     */
    private JSONArray jsonArraySpO2;
    private JSONObject jsonObjectData;
    private Goal goalSpo2;
    private XYPropertyOption xPropertyOption, yPropertyOption;
    private JSONArray jsonArrayPulse;
    private GraphView gvSPo2, gvPulse;
    private FloatingActionButton fab;
    /**
     * Holds only the most recently started load; fetchData passes the previous one to destroyAsync
     * before overwriting it.
     */
    private FetchDataAsync fetchDataAsync;

    /**
     * The flag set here makes onResume skip its flag-driven reload for this instance while it
     * stays true.
     */
    public static OverviewPulsoxiGraphFragment getInstance() {
        OverviewPulsoxiGraphFragment frg = new OverviewPulsoxiGraphFragment();
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_pulseoxi_graph, container, false);
    }

    @Override
    public void postInitViews() {
    }

    @Override
    public void initViews(View view) {
        fab = findViewById(R.id.fab);

        ivPulseOxiGraphspo2 = view.findViewById(R.id.ivPulseOxiGraphspo2);
        ivPulseOxiGraphpulsebpm = view.findViewById(R.id.ivPulseOxiGraphpulsebpm);

        llPOSpO2Graph = findViewById(R.id.llPOSpO2Graph);
        llPOPulseGraph = findViewById(R.id.llPOPulseGraph);
        llNoMeasurementOverviewPOSpO2Graph = findViewById(R.id.llNoMeasurementOverviewPOSpO2Graph);
        llNoMeasurementOverviewPOPulseGraph = findViewById(R.id.llNoMeasurementOverviewPOPulseGraph);

        svOverview = view.findViewById(R.id.svOverview);
    }

    @Override
    public void initVariables() {
        // The host must be a DashboardActivity, otherwise this cast throws ClassCastException;
        // later code relies on its pushFrg, isCurrentFragment and sharedPref.
        this.activity = (DashboardActivity) getActivity();
        jsonArraySpO2 = new JSONArray();
        jsonObjectData = new JSONObject();
        xPropertyOption = new XYPropertyOption();
        yPropertyOption = new XYPropertyOption();
        header = new Header();

        jsonArrayPulse = new JSONArray();
        // Created here and read from the background thread in FetchDataAsync, so it must exist
        // before fetchData first runs.
        pulseDataHelper = new PulseDataHelper(activity);
    }

    @Override
    public void addListeners() {
        // The two chart icons are listened to here, but setMeasurement detaches them again
        // whenever a chart has no data.
        fab.setOnClickListener(this);
        ivPulseOxiGraphspo2.setOnClickListener(this);
        ivPulseOxiGraphpulsebpm.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData();
    }

    @Override
    public boolean canScrollUp() {
        // Reports true when the scroll view is missing or not shown. Otherwise it defers to
        // canViewScrollUp, so only a visible scroll view can give a false result.
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    @Override
    public void onClick(View view) {
        // The toolbar cases act only while this fragment or OverviewCommonBaseFragment is the
        // current screen, so a click arriving after navigation does nothing.
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG)
                        || activity.isCurrentFragment(OverviewPulsoxiGraphFragment.TAG))
                    activity.onBackPressed();
                break;

            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG)
                        || activity.isCurrentFragment(OverviewPulsoxiGraphFragment.TAG)) {
                    activity.pushFrg(WebViewFragment.getInstance(activity,
                            Enumeration.DeviceClassesName.PulseOximeterClass.getValue()), null, true);
                }
                break;

            case R.id.fab:
                addPOMeasurement();
                break;
            case R.id.ivPulseOxiGraphpulsebpm:
                callDetailGraph(Enumeration.GraphDetailMode.Pulse, getResources().getString(R.string.PO_lbl_Pulse));
                break;

            case R.id.ivPulseOxiGraphspo2:
                callDetailGraph(Enumeration.GraphDetailMode.SpO2, getResources().getString(R.string.DiaryOverview_lbl_Spo2));
                break;
        }
    }

    /**
     * The callback only raises four static Constants flags on save; onResume here reads two of
     * them to decide whether to reload once the input screen closes.
     */
    private void addPOMeasurement() {
        HMBaseViewBindingFragment frgNext = InputPulseoxyFragment.getInstance(activity, null, new InputPulseoxyFragment.InputPulseoxyUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isNeedToUpdate, boolean isShowGoalView, POMeasurement poMeasurement) {
                if (isSave) {
                    try {
                        // Each flag is a plain static field shared across screens, and each screen
                        // clears its own after reloading.
                        Constants.UPDATE_PULSE_GUAGE = true;
                        Constants.isPulsetGraphNeedToUpdate = true;
                        Constants.isPulseDataFragmentUpdate = true;
                        Constants.isPulseRecordAddedOrUpdated = true;
                    } catch (Exception e) {
                        App.error(TAG, "addPOMeasurement", e);
                        log.error(TAG + "_addPOMeasurement", e);
                    }
                }
            }
        });
        // When the default pulse oximeter goal has already been set, the input screen opens
        // directly. Otherwise the goal settings screen opens first, with the input fragment passed
        // in as the one to show next.
        if (activity.sharedPref.isFirstTimeGoalDefaultPOSet())
            activity.pushFrg(frgNext, frgNext.getArguments(), true);
        else {
            HMBaseViewBindingFragment frgDefaultGoal = GoalSettingsPulsoxyFragment.getInstance(frgNext, getString(R.string.Overview_lbl_Measurement));
            activity.pushFrg(frgDefaultGoal, frgDefaultGoal.getArguments(), true);
        }
    }

    /**
     * Builds four detail fragments that share the header text and graph mode and differ only in
     * tab mode (Day, Week, Month, Year), then pushes them as one tabbed screen.
     */
    private void callDetailGraph(Enumeration.GraphDetailMode graphMode, String header) {
        CommonBaseFragmentFourTab commonBaseFragmentFourTab = CommonBaseFragmentFourTab.getInstance(
                activity,
                OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), Enumeration.TabMode.Day, new DetailGraphDisplay(header, Enumeration.DeviceClassesName.PulseOximeterClass, Enumeration.TabMode.Day, graphMode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week, new DetailGraphDisplay(header, Enumeration.DeviceClassesName.PulseOximeterClass, Enumeration.TabMode.Week, graphMode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month, new DetailGraphDisplay(header, Enumeration.DeviceClassesName.PulseOximeterClass, Enumeration.TabMode.Month, graphMode)),
                OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year, new DetailGraphDisplay(header, Enumeration.DeviceClassesName.PulseOximeterClass, Enumeration.TabMode.Year, graphMode)),
                getString(R.string.Common_btn_Back), getString(R.string.Common_lbl_Detail));
        activity.pushFrg(commonBaseFragmentFourTab, null, true);
    }

    public void fetchData() {
        // Passing the earlier task to destroyAsync before replacing the reference keeps
        // fetchDataAsync pointing at the newest load only.
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        // Runs on the thread pool executor instead of the default serial one, so this load is not
        // queued behind other AsyncTasks.
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts by resetting both charts to their placeholders. Each chart is switched back on only
     * if its own value set turns out to be non-empty with a non-zero maximum.
     */
    private void setMeasurement(ArrayList<POMeasurement> measurementList) {
        hideSoftKeyboard();
        // Icons get a listener only when there is at least one measurement; a null or empty list
        // leaves both inactive.
        ivPulseOxiGraphspo2.setOnClickListener(measurementList != null && measurementList.size() > 0 ? this : null);
        ivPulseOxiGraphpulsebpm.setOnClickListener(measurementList != null && measurementList.size() > 0 ? this : null);
        setVisibility(View.GONE, llPOSpO2Graph, llPOPulseGraph);
        setVisibility(View.VISIBLE, llNoMeasurementOverviewPOSpO2Graph, llNoMeasurementOverviewPOPulseGraph);
        // The views were already reset above, so returning here leaves both placeholders showing.
        if (measurementList == null || measurementList.size() == 0)
            return;
        try {
            // TreeSet keeps values sorted and drops duplicates, so first() and last() give the
            // minimum and maximum used for the axis range.
            TreeSet<Integer> spo2Values = new TreeSet<>();
            TreeSet<Integer> pulseValues = new TreeSet<>();

            jsonArraySpO2 = new JSONArray();
            jsonArrayPulse = new JSONArray();
            for (POMeasurement measurement : measurementList) {
                // Goal bounds go into the SpO2 range only for measurements that carry goal values,
                // which FetchDataAsync gives to the last one alone; this stretches the axis to
                // cover the goal band.
                if (measurement.isGoalValueAvailable()) {
                    spo2Values.add(measurement.getSpO2Min());
                    spo2Values.add(measurement.getSpO2Max());
                }
                spo2Values.add(measurement.getSPO2AvgVal());
                pulseValues.add(measurement.getPulseAvgVal());
                // A fresh object for each point, because reusing one instance would leave the
                // array holding the same point many times.
                jsonObjectData = new JSONObject();
                // The x label is the start date and 24-hour start time joined by a space,
                // formatted with sdfDate and sdfTime24.
                jsonObjectData.put("xValue", measurement.getDateMeasurementStartTime(sdfDate) + " " + measurement.getDateMeasurementStartTime(sdfTime24));
                jsonObjectData.put("yValue", measurement.getSPO2AvgVal());
                jsonObjectData.put("pointColor", getResources().getColor(R.color.line_bar_fill));
                jsonArraySpO2.put(jsonObjectData);
                jsonObjectData = new JSONObject();
                jsonObjectData.put("xValue", measurement.getDateMeasurementStartTime(sdfDate) + " " + measurement.getDateMeasurementStartTime(sdfTime24));
                jsonObjectData.put("yValue", measurement.getPulseAvgVal());
                jsonObjectData.put("pointColor", getResources().getColor(R.color.line_bar_fill));
                jsonArrayPulse.put(jsonObjectData);
            }
            xPropertyOption.setPropertyName(getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            xPropertyOption.setFontName(getResources().getString(R.string.fontName_firaSans_bold));
            xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            yPropertyOption.setPropertyName(getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            yPropertyOption.setFontName(getResources().getString(R.string.fontName_firaSans_bold));
            yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            header.setHeaderText(getResources().getString(R.string.Common_lbl_PulseOximeter));
            // Both charts share the header and axis options but get separate ChartProperty
            // objects, so their data and ranges stay independent.
            chartPropertySPo2 = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);
            chartPropertyPulse = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);
            chartPropertySPo2.setData(jsonArraySpO2);
            chartPropertyPulse.setData(jsonArrayPulse);
            chartPropertySPo2.setyStepSize(1);
            chartPropertyPulse.setyStepSize(1);

            // Spo2 Values
            if (spo2Values.size() > 0 && spo2Values.last() != 0) {
                llPOSpO2Graph.setVisibility(View.VISIBLE);
                llNoMeasurementOverviewPOSpO2Graph.setVisibility(View.GONE);
                // The value passed as maximum is capped at 100. For example, values {94, 97, 99}
                // pass 99, while a goal max of 102 in the set would pass 100.
                chartPropertySPo2.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(spo2Values.last() <= 100 ? spo2Values.last() : 100, 5, true));
                // The last argument is true when the spread is under 10. In the example above, 99
                // - 94 = 5, so it is true.
                chartPropertySPo2.setMinYAxisValue(GraphView.setGraphYAxisMinValue(spo2Values.first(), 10, spo2Values.last() - spo2Values.first() < 10));
            } else {
                ivPulseOxiGraphspo2.setOnClickListener(null);
                llPOSpO2Graph.setVisibility(View.GONE);
                llNoMeasurementOverviewPOSpO2Graph.setVisibility(View.VISIBLE);
            }

            // Pulse Values
            if (pulseValues.size() > 0 && pulseValues.last() != 0) {
                llPOPulseGraph.setVisibility(View.VISIBLE);
                llNoMeasurementOverviewPOPulseGraph.setVisibility(View.GONE);
                // Pulse uses the two-argument forms, with no cap at 100 and no spread flag.
                chartPropertyPulse.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(pulseValues.last(), 5));
                chartPropertyPulse.setMinYAxisValue(GraphView.setGraphYAxisMinValue(pulseValues.first(), 10));
            } else {
                ivPulseOxiGraphpulsebpm.setOnClickListener(null);
                llPOPulseGraph.setVisibility(View.GONE);
                llNoMeasurementOverviewPOPulseGraph.setVisibility(View.VISIBLE);
            }

            // Goal Value
            if (spo2Values.size() > 0 && measurementList.size() > 0 && measurementList.get(measurementList.size() - 1) != null && measurementList.get(measurementList.size() - 1).isGoalValueAvailable()) {
                goalSpo2 = Utilities.getDefaultGoalPropertyForBP(activity);
                goalSpo2.setRange(new int[]{measurementList.get(measurementList.size() - 1).getSpO2Min(), measurementList.get(measurementList.size() - 1).getSpO2Max()});
                chartPropertySPo2.setGoal(goalSpo2);
            } else {
                chartPropertySPo2.setGoal(null);
            }
            // Old chart views are removed before adding the new one, so repeated reloads replace
            // the chart instead of stacking charts.
            llPOSpO2Graph.removeAllViews();
            gvSPo2 = new GraphView(activity, chartPropertySPo2);
            // The GraphView gets a reference back to this fragment.
            gvSPo2.frg = this;
            gvSPo2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llPOSpO2Graph.addView(gvSPo2);

            llPOPulseGraph.removeAllViews();
            gvPulse = new GraphView(activity, chartPropertyPulse);
            gvPulse.frg = this;
            gvPulse.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llPOPulseGraph.addView(gvPulse);
        } catch (ParseException e) {
            App.error(TAG, " DateException ", e);
            log.error(TAG + "_DateException ", e);
        } catch (JSONException e) {
            App.error(TAG, " JSON Array Exception", e);
            log.error(TAG + "_JSON Array Exception", e);
        } catch (Exception e) {
            App.error(TAG, "setMeasurement", e);
            log.error(TAG + "_setMeasurement", e);
        }
    }

    @Override
    public void onDestroyView() {
        // The running load is handed to destroyAsync before the base class tears down the views
        // that setMeasurement writes to.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    /**
     * Otto delivers this only while registered in onResume. The reload is posted to the UI thread
     * because fetchData starts an AsyncTask and its result touches views. The null check covers
     * events arriving before initVariables has run.
     */
    @Subscribe
    public void onPO60DataTransferFinish(Po60DeviceDisconnected event) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                }
            });
    }

    /**
     * After the reload starts, the graph flag is cleared so the next onResume does not load the
     * same change again. isPulseRecordAddedOrUpdated is left as it is.
     */
    @Subscribe
    public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent event) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    Constants.isPulsetGraphNeedToUpdate = false;
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume reloads only when the activity is known and this instance is not marked as
        // still needing its first load. Even then, it needs one of the two change flags to be set.
        if (activity != null && !requireToLoadData) {
            // A missing helper is recreated first, because FetchDataAsync reads it on the
            // background thread.
            if (pulseDataHelper == null) {
                pulseDataHelper = new PulseDataHelper(activity);
                if (Constants.isPulsetGraphNeedToUpdate || Constants.isPulseRecordAddedOrUpdated) {
                    fetchData();
                    updateConstantFlagFalse(Constants.isPulsetGraphNeedToUpdate, Constants.isPulseRecordAddedOrUpdated);
                }
            } else if (Constants.isPulsetGraphNeedToUpdate || Constants.isPulseRecordAddedOrUpdated) {
                fetchData();
                updateConstantFlagFalse(Constants.isPulsetGraphNeedToUpdate, Constants.isPulseRecordAddedOrUpdated);
            }
        }

        // Paired with the unregister in onPause, so the two @Subscribe handlers only fire while
        // the fragment is resumed.
        BleApi.registerForNotifications(this);

        if (requireToLoadData) {
            requireToLoadData = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);

    }

    /**
     * Returns its list to onPostExecute on the UI thread, which passes it straight to
     * setMeasurement; an empty result leaves both placeholders visible.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<POMeasurement>> {
        @Override
        protected ArrayList<POMeasurement> doInBackground(Void... param) {
            // Runs on a worker thread, so it must not touch views; only the data helpers are
            // called here.
            ArrayList<POMeasurements> poMeasurements = pulseDataHelper.getPulseOxiOverviewGraphData();
            ArrayList<POMeasurement> poMeasurementArrayList = new ArrayList<>();
            for (int i = 0; i < poMeasurements.size(); i++) {
                POMeasurement poMeasurement = new POMeasurement(poMeasurements.get(i));
                // only the latest measurement carries the goal settings
                if (i == poMeasurements.size() - 1)
                    poMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(
                            poMeasurement.getStartTime(), Enumeration.DeviceClassesName.PulseOximeterClass.getValue()));

                poMeasurementArrayList.add(poMeasurement);
            }
            return poMeasurementArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<POMeasurement> poMeasurements) {
            // Runs on the UI thread, which is why setMeasurement can update the layouts directly.
            super.onPostExecute(poMeasurements);
            setMeasurement(poMeasurements);
        }
    }


}
