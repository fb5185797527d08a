/*
 * Loads stored blood pressure records on a background task and draws them as four charts: a
 * combined chart with systolic/diastolic candles and a pulse line, plus separate systolic,
 * diastolic and pulse charts. Data flows from loadData or fetchData into FetchDataAsync, which
 * reads the records and attaches goal settings to the last one. Its result goes to setMeasurement
 * on the main thread, which builds JSON point arrays and a ChartProperty per chart, then swaps
 * each container between a fresh GraphView and a "no measurement" placeholder. setMeasurement
 * depends on the fields created in initVariables (activity, sdfDate, jsonArrayBP, header). Reloads
 * are also triggered by saved input, bus events and static flags in Constants, which this fragment
 * shares with other screens.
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
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressurePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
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
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.BloodPressureDeviceDisconnected;
import com.dalnenor.bleapi.events.ECGDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays Blood Pressure Graph
 */
public class OverviewBloodPressureGraphFragment extends HMBaseViewBindingFragment implements View.OnClickListener
{
    /**
     * Used as the prefix of logged errors and, in onClick, to test whether this fragment is the
     * activity's current one.
     */
    private static final String            TAG = "OverviewBloodPressureGraphFragment";
    private final Logger   log = LoggerFactory.getLogger(OverviewPulseAreaDataFragment.class);
    /**
     * Set only in initVariables and dereferenced in nearly every method, so it must be set before
     * data is loaded or a click is handled.
     */
    private DashboardActivity activity;

    // UI Views
    private ScrollView svOverview;
    private LinearLayout llBloodPressureGraphSystole;
    private LinearLayout llBloodPressureGraphDiastole;
    private LinearLayout llBloodPressureGraphPulse;
    private LinearLayout llBloodPressureGraphCommon;
    private HMImageView ivBloodPressureGraphSystole, ivBloodPressureGraphDiastole, ivBloodPressureGraphPulse,
            ivBloodPressureGraphBloodPressure;
    private LinearLayout llNoMeasurementOverviewBloodPressureGraphCommon;
    private LinearLayout llNoMeasurementOverviewBloodPressureGraphSystole;
    private LinearLayout llNoMeasurementOverviewBloodPressureGraphDiastole;
    private LinearLayout llNoMeasurementOverviewBloodPressureGraphPulse;

    private FloatingActionButton fab;
    private GraphView gvCommon;
    private GraphView gvSystolic;
    private GraphView gvDiastolic;
    private GraphView gvPulse;

    private FetchDataAsync fetchDataAsync;
    /**
     * Two series for the combined chart: slot 0 holds the pulse points and slot 1 the
     * systolic/diastolic candle points. The whole array is handed to cdCommon.setData.
     */
    private JSONArray[] jsonArrayBP;
    /**
     * Rebuilt from scratch on every setMeasurement pass, so each chart only shows the latest load.
     */
    private JSONArray jaSystolic;
    private JSONArray jaDiastolic;
    private JSONArray jaPulse;
    /**
     * Replaced on each pass; the same x and y option objects are then shared by all four chart
     * properties.
     */
    private XYPropertyOption xPropertyOption;
    private XYPropertyOption yPropertyOption;
    /**
     * A single Header instance is shared by all four ChartProperty objects, so its text applies to
     * every chart.
     */
    private Header            header;
    /**
     * Created in initVariables; the loop in setMeasurement declares its own variable of the same
     * name, so that loop does not write to this field.
     */
    public BPMeasurement bpMeasurement;

    private Date dateBPMeasurement;
    private SimpleDateFormat sdfDate;
    private BlutDruckDataHelper blutDruckDataHelper;

    /**
     * The flag is read in onResume: while it is true, onResume skips the Constants-flag reload
     * check and then resets it to false, so only later resumes can reload from there.
     */
    public static OverviewBloodPressureGraphFragment getInstance()
    {
        OverviewBloodPressureGraphFragment frg = new OverviewBloodPressureGraphFragment();
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_overview_bloodpressure_graph, container, false);
    }

    @Override
    public void initViews(View v)
    {
        ivBloodPressureGraphBloodPressure = v.findViewById(R.id.ivBloodPressureGraphBloodPressure);
        ivBloodPressureGraphDiastole = v.findViewById(R.id.ivBloodPressureGraphDiastole);
        ivBloodPressureGraphSystole = v.findViewById(R.id.ivBloodPressureGraphSystole);
        ivBloodPressureGraphPulse = v.findViewById(R.id.ivBloodPressureGraphPulse);
        llBloodPressureGraphSystole = v.findViewById(R.id.llBloodPressureGraphSystole);
        llBloodPressureGraphDiastole = v.findViewById(R.id.llBloodPressureGraphDiastole);
        llBloodPressureGraphPulse = v.findViewById(R.id.llBloodPressureGraphPulse);
        llBloodPressureGraphCommon = v.findViewById(R.id.llBloodPressureGraphCommon);
        llNoMeasurementOverviewBloodPressureGraphCommon = v.findViewById(R.id.llNoMeasurementOverviewBloodPressureGraphCommon);
        llNoMeasurementOverviewBloodPressureGraphSystole = v.findViewById(R.id.llNoMeasurementOverviewBloodPressureGraphSystole);
        llNoMeasurementOverviewBloodPressureGraphDiastole = v.findViewById(R.id.llNoMeasurementOverviewBloodPressureGraphDiastole);
        llNoMeasurementOverviewBloodPressureGraphPulse = v.findViewById(R.id.llNoMeasurementOverviewBloodPressureGraphPulse);
        fab = v.findViewById(R.id.fab);
        svOverview = v.findViewById(R.id.svOverview);
    }

    @Override
    public void initVariables()
    {
        // The cast assumes a DashboardActivity host; any other host throws ClassCastException
        // here.
        activity = (DashboardActivity) getActivity();
        blutDruckDataHelper = new BlutDruckDataHelper(activity);
        // Formats each measurement's date for the x-axis labels built in setMeasurement.
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
        // Two slots, matching the two chart types given to the combined chart; both slots are
        // filled on each setMeasurement pass.
        jsonArrayBP = new JSONArray[2];
        jaSystolic = new JSONArray();
        jaDiastolic = new JSONArray();
        jaPulse = new JSONArray();
        xPropertyOption = new XYPropertyOption();
        yPropertyOption = new XYPropertyOption();
        header = new Header();
        bpMeasurement = new BPMeasurement();
        dateBPMeasurement = new Date();
        dateBPMeasurement.setTime(System.currentTimeMillis());
    }

    @Override
    public void postInitViews()
    {

    }

    @Override
    public void addListeners()
    {
        // The four graph icons registered here may later be detached or re-registered by
        // setMeasurement, depending on whether their chart has data.
        fab.setOnClickListener(this);
        ivBloodPressureGraphBloodPressure.setOnClickListener(this);
        ivBloodPressureGraphDiastole.setOnClickListener(this);
        ivBloodPressureGraphSystole.setOnClickListener(this);
        ivBloodPressureGraphPulse.setOnClickListener(this);
    }

    @Override
    public void loadData()
    {
        fetchData();
    }

    /**
     * The previous task is passed to destroyAsync before the field is overwritten, so only the
     * newest load is tracked and later cleaned up in onDestroyView. THREAD_POOL_EXECUTOR lets this
     * task run in parallel with other AsyncTasks instead of waiting in the default serial queue.
     */
    public void fetchData() {
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Non-static inner class: it reads the database off the main thread and then calls
     * setMeasurement on the main thread, so it holds a reference to this fragment while it runs.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<BPMeasurement>>
    {

        FetchDataAsync()
        {
        }

        @Override
        protected ArrayList<BPMeasurement> doInBackground(Void... voids)
        {
            ArrayList<BPMeasurements> bpMeasurementList = blutDruckDataHelper.getBPOverViewGraphData();
            ArrayList<BPMeasurement> bp = new ArrayList<>();
            for(int i=0; i<bpMeasurementList.size(); i++) {
                BPMeasurement bpMeasurement1 = new BPMeasurement(bpMeasurementList.get(i));
                // Only the last element of the list gets goal settings. They are looked up by that
                // record's measurement time for the blood pressure device class. For a list of
                // three records, index 2 gets the goal and indexes 0 and 1 are added as read.
                // setMeasurement reads its goal bands from this last element.
                if (i == bpMeasurementList.size() - 1) {
                    GoalSettings jGoal = GoalSettingsDataHelper.getGoalSettingsData(bpMeasurement1.getMeasurementTime(), Enumeration.DeviceClassesName.BloodPressureClass.getValue());
                    bpMeasurement1.setGoalValueInJSON(jGoal);
                }
                bp.add(bpMeasurement1);
            }
            return bp;
        }

        @Override
        protected void onPostExecute(ArrayList<BPMeasurement> measurements)
        {
            // onPostExecute runs on the main thread, which is why setMeasurement may touch views
            // directly.
            super.onPostExecute(measurements);
            setMeasurement(measurements);
        }
    }

    @Override
    public boolean canScrollUp()
    {
        // When the scroll view is missing or hidden, the method reports true.
        if(svOverview != null && svOverview.isShown()) {
            return canViewScrollUp(svOverview);
        }
        return true;
    }

    /**
     * Rebuilds all four charts from the loaded list. When the list is null or empty, it shows all
     * placeholders and detaches the icon listeners instead.
     */
    private void setMeasurement(ArrayList<BPMeasurement> bpMeasurements)
    {
        hideSoftKeyboard();
        if (bpMeasurements != null && bpMeasurements.size() > 0)
        {
            setVisibility(View.GONE, llNoMeasurementOverviewBloodPressureGraphCommon, llNoMeasurementOverviewBloodPressureGraphSystole,
                    llNoMeasurementOverviewBloodPressureGraphDiastole, llNoMeasurementOverviewBloodPressureGraphPulse);
            setVisibility(View.VISIBLE, llBloodPressureGraphCommon, llBloodPressureGraphPulse, llBloodPressureGraphDiastole, llBloodPressureGraphSystole);
            // Listeners are registered again because an earlier empty or all-zero result may have
            // set them to null.
            ivBloodPressureGraphBloodPressure.setOnClickListener(this);
            ivBloodPressureGraphDiastole.setOnClickListener(this);
            ivBloodPressureGraphSystole.setOnClickListener(this);
            ivBloodPressureGraphPulse.setOnClickListener(this);

            try
            {
                // set data to graph
                TreeSet<Integer> systolicYAxix = new TreeSet<>();
                TreeSet<Integer> diastolicYAxix = new TreeSet<>();
                TreeSet<Integer> pulseYAxix = new TreeSet<>();
                TreeSet<Integer> commonYAxix = new TreeSet<>();

                // The arrays are replaced rather than reused so that a reload does not append to
                // the points of the previous pass.
                jsonArrayBP[0] = new JSONArray();
                jsonArrayBP[1] = new JSONArray();

                jaSystolic = new JSONArray();
                jaDiastolic = new JSONArray();
                jaPulse = new JSONArray();

                for (BPMeasurement bpMeasurement : bpMeasurements)
                {
                    // Goal bounds widen only the separate systolic, diastolic and pulse axes, so
                    // their goal bands fit the visible range. The combined axis gets measured
                    // values only.
                    if(bpMeasurement.isGoalValueAvailable()) {
                        systolicYAxix.add(bpMeasurement.getSystolicTargetMax());
                        systolicYAxix.add(bpMeasurement.getSystolicTargetMin());
                        diastolicYAxix.add(bpMeasurement.getDiastolicTargetMin());
                        diastolicYAxix.add(bpMeasurement.getDiastolicTargetMax());
                        pulseYAxix.add(bpMeasurement.getPulseTargetMax());
                        pulseYAxix.add(bpMeasurement.getPulseTargetMin());

                    }
                    commonYAxix.add(bpMeasurement.getSystolic());
                    commonYAxix.add(bpMeasurement.getDiastolic());
                    commonYAxix.add(bpMeasurement.getPulse());
                    systolicYAxix.add(bpMeasurement.getSystolic());
                    diastolicYAxix.add(bpMeasurement.getDiastolic());
                    pulseYAxix.add(bpMeasurement.getPulse());

                    JSONObject objSys = new JSONObject();
                    // All series use the same date-plus-time label for a measurement, so its
                    // points line up on the x-axis across the charts.
                    String xAxiValue = (bpMeasurement.getMeasurementDate(sdfDate) + " " + bpMeasurement.getMeasurementTime(sdfTime24));
                    objSys.put("xValue", xAxiValue);
                    objSys.put("yValue", bpMeasurement.getSystolic());
                    objSys.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));
                    jaSystolic.put(objSys);

                    // Diastolic
                    JSONObject objDys = new JSONObject();
                    objDys.put("xValue", xAxiValue);
                    objDys.put("yValue", bpMeasurement.getDiastolic());
                    objDys.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));
                    jaDiastolic.put(objDys);

                    // Pulse
                    JSONObject objPulse = new JSONObject();
                    objPulse.put("xValue", xAxiValue);
                    objPulse.put("yValue", bpMeasurement.getPulse());
                    objPulse.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));
                    jaPulse.put(objPulse);

                    // Pulse for the common graph
                    JSONObject objPulseRed = new JSONObject();
                    objPulseRed.put("xValue", xAxiValue);
                    objPulseRed.put("yValue", bpMeasurement.getPulse());
                    objPulseRed.put("pointColor", activity.getResources().getColor(R.color.secondary1_r));
                    jsonArrayBP[0].put(objPulseRed);

                    // Each candle spans systolic (yValueCandle1) to diastolic (yValueCandle2) at
                    // the measurement's x label.
                    JSONObject objCombine = new JSONObject();
                    JSONObject yValueCandle = new JSONObject();
                    yValueCandle.put("yValueCandle1", bpMeasurement.getSystolic());
                    yValueCandle.put("yValueCandle2", bpMeasurement.getDiastolic());
                    objCombine.put("yValueCandle", yValueCandle);
                    objCombine.put("xValue", xAxiValue);
                    objCombine.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));
                    jsonArrayBP[1].put(objCombine);
                }


                // Both axis options carry the systolic label and the same FiraSans-Regular
                // typeface.
                xPropertyOption = new XYPropertyOption();
                xPropertyOption.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
                xPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
                xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

                yPropertyOption = new XYPropertyOption();
                yPropertyOption.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
                yPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
                yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

                //Header
                header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_BloodPressure));

                // Chart properties
                ChartProperty cdSystolic = Utilities.setDefaultChartPropertyForBP(activity);
                // Each chart starts from its own default property object, so the per-chart
                // settings below do not leak between charts.
                ChartProperty cdDiastolic = Utilities.setDefaultChartPropertyForBP(activity);
                ChartProperty cdPulse = Utilities.setDefaultChartPropertyForBP(activity);
                ChartProperty cdCommon = Utilities.setDefaultChartPropertyForBP(activity);

                // The three single-value charts use a y step of 1; the combined chart uses 2.
                cdSystolic.setyStepSize(1);
                cdDiastolic.setyStepSize(1);
                cdPulse.setyStepSize(1);
                cdCommon.setyStepSize(2);

                cdSystolic.setHeader(header);
                cdDiastolic.setHeader(header);
                cdPulse.setHeader(header);
                cdCommon.setHeader(header);

                cdSystolic.setxProperty(xPropertyOption);
                cdSystolic.setyProperty(yPropertyOption);
                cdDiastolic.setxProperty(xPropertyOption);
                cdDiastolic.setyProperty(yPropertyOption);
                cdPulse.setxProperty(xPropertyOption);
                cdPulse.setyProperty(yPropertyOption);
                cdCommon.setxProperty(xPropertyOption);
                cdCommon.setyProperty(yPropertyOption);

                // Systolic Graph
                if (systolicYAxix.size() > 0 && systolicYAxix.last() != 0)
                {
                    llNoMeasurementOverviewBloodPressureGraphSystole.setVisibility(View.GONE);
                    llBloodPressureGraphSystole.setVisibility(View.VISIBLE);
                    cdSystolic.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(systolicYAxix.last(), 10));
                    cdSystolic.setMinYAxisValue(GraphView.setGraphYAxisMinValue(systolicYAxix.first(), 10));
                }
                else
                {
                    // The icon's listener is removed so that tapping the icon of a hidden chart
                    // opens no detail screen.
                    ivBloodPressureGraphSystole.setOnClickListener(null);
                    llNoMeasurementOverviewBloodPressureGraphSystole.setVisibility(View.VISIBLE);
                    llBloodPressureGraphSystole.setVisibility(View.GONE);
                }

                // Goal bands come only from the last measurement, the one FetchDataAsync attached
                // goal settings to. The combined chart never gets a goal.
                if(bpMeasurements!=null && bpMeasurements.size()>0 && bpMeasurements.get(bpMeasurements.size()-1) != null && bpMeasurements.get(bpMeasurements.size()-1).isGoalValueAvailable()) {
                    Goal goalSystolic = Utilities.getDefaultGoalPropertyForBP(activity);
                    Goal goalDiastolic = Utilities.getDefaultGoalPropertyForBP(activity);
                    Goal goalPulse = Utilities.getDefaultGoalPropertyForBP(activity);

                    goalSystolic.setRange(new int[]{bpMeasurements.get(bpMeasurements.size() - 1).getSystolicTargetMin(), bpMeasurements.get(bpMeasurements.size() - 1).getSystolicTargetMax()});
                    goalDiastolic.setRange(new int[]{bpMeasurements.get(bpMeasurements.size() - 1).getDiastolicTargetMin(), bpMeasurements.get(bpMeasurements.size() - 1).getDiastolicTargetMax()});
                    goalPulse.setRange(new int[]{bpMeasurements.get(bpMeasurements.size() - 1).getPulseTargetMin(), bpMeasurements.get(bpMeasurements.size() - 1).getPulseTargetMax()});
                    cdSystolic.setGoal(goalSystolic);
                    cdDiastolic.setGoal(goalDiastolic);
                    cdPulse.setGoal(goalPulse);
                }

                // Old views are removed before adding, so repeated loads do not stack GraphViews.
                // The graph is built even when its container was hidden above.
                llBloodPressureGraphSystole.removeAllViews();
                cdSystolic.setData(jaSystolic);
                gvSystolic = new GraphView(activity, cdSystolic);
                // Gives the graph view a back reference to this fragment.
                gvSystolic.frg = this;
                gvSystolic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                llBloodPressureGraphSystole.addView(gvSystolic);

                //Diastolic Graph
                cdDiastolic.setData(jaDiastolic);
                if (diastolicYAxix.size() > 0 && diastolicYAxix.last() != 0)
                {
                    llNoMeasurementOverviewBloodPressureGraphDiastole.setVisibility(View.GONE);
                    llBloodPressureGraphDiastole.setVisibility(View.VISIBLE);
                    cdDiastolic.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(diastolicYAxix.last(), 10));
                    cdDiastolic.setMinYAxisValue(GraphView.setGraphYAxisMinValue(diastolicYAxix.first(), 10));
                }
                else
                {
                    ivBloodPressureGraphDiastole.setOnClickListener(null);
                    llNoMeasurementOverviewBloodPressureGraphDiastole.setVisibility(View.VISIBLE);
                    llBloodPressureGraphDiastole.setVisibility(View.GONE);
                }

                llBloodPressureGraphDiastole.removeAllViews();
                gvDiastolic = new GraphView(activity, cdDiastolic);
                gvDiastolic.frg = this;
                gvDiastolic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                llBloodPressureGraphDiastole.addView(gvDiastolic);

                // Pulse Graph
                cdPulse.setData(jaPulse);
                if (pulseYAxix.size() > 0 && pulseYAxix.last() != 0)
                {
                    llNoMeasurementOverviewBloodPressureGraphPulse.setVisibility(View.GONE);
                    llBloodPressureGraphPulse.setVisibility(View.VISIBLE);
                    cdPulse.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(pulseYAxix.last(), 10));
                    cdPulse.setMinYAxisValue(GraphView.setGraphYAxisMinValue(pulseYAxix.first(), 10));
                }
                else
                {
                    ivBloodPressureGraphPulse.setOnClickListener(null);
                    llNoMeasurementOverviewBloodPressureGraphPulse.setVisibility(View.VISIBLE);
                    llBloodPressureGraphPulse.setVisibility(View.GONE);
                }

                llBloodPressureGraphPulse.removeAllViews();
                gvPulse = new GraphView(activity, cdPulse);
                gvPulse.frg = this;
                gvPulse.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                llBloodPressureGraphPulse.addView(gvPulse);

                // BloodPressure Common Graph
                cdCommon.setData(jsonArrayBP);
                cdCommon.setBaseLineColor(activity.getResources().getColor(R.color.background_min_max_range));
                cdCommon.setType(Enumeration.ChartType.SCATTER_LINE, Enumeration.ChartType.CANDLE);
                cdCommon.setRequireVerticalLineBetPoints(true);

                if (commonYAxix.size() > 0 && commonYAxix.last() != 0)
                {
                    llNoMeasurementOverviewBloodPressureGraphCommon.setVisibility(View.GONE);
                    llBloodPressureGraphCommon.setVisibility(View.VISIBLE);
                    cdCommon.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(commonYAxix.last(), 10));
                    cdCommon.setMinYAxisValue(GraphView.setGraphYAxisMinValue(commonYAxix.first(), 10));
                }
                else
                {
                    ivBloodPressureGraphBloodPressure.setOnClickListener(null);
                    llNoMeasurementOverviewBloodPressureGraphCommon.setVisibility(View.VISIBLE);
                    llBloodPressureGraphCommon.setVisibility(View.GONE);
                }

                llBloodPressureGraphCommon.removeAllViews();

                gvCommon = new GraphView(activity, cdCommon);
                gvCommon.frg = this;
                gvCommon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                llBloodPressureGraphCommon.addView(gvCommon);
            }
            catch (ParseException e)
            {
                App.error(TAG + " DateException ", e);
                log.error(TAG + " DateException ", e);
            }
            catch (JSONException e)
            {
                App.error(TAG + " JSON Array Exception", e);
                log.error(TAG + " JSON Array Exception", e);
            }
        }
        else
        {
            // Null or empty list: every icon loses its listener so no detail screen opens, and all
            // four placeholders replace the graphs.
            ivBloodPressureGraphBloodPressure.setOnClickListener(null);
            ivBloodPressureGraphDiastole.setOnClickListener(null);
            ivBloodPressureGraphSystole.setOnClickListener(null);
            ivBloodPressureGraphPulse.setOnClickListener(null);

            setVisibility(View.VISIBLE, llNoMeasurementOverviewBloodPressureGraphCommon, llNoMeasurementOverviewBloodPressureGraphSystole,
                    llNoMeasurementOverviewBloodPressureGraphDiastole, llNoMeasurementOverviewBloodPressureGraphPulse);
            setVisibility(View.GONE, llBloodPressureGraphCommon, llBloodPressureGraphPulse, llBloodPressureGraphDiastole, llBloodPressureGraphSystole);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The toolbar back and info ids are not registered in addListeners; they are handled when
        // a click on them reaches this listener.
        switch (v.getId())
        {
            case R.id.fab:
                addBPMeasurement();
                break;
            case R.id.ivToolbarBack:
                // Back and info act only when this fragment or OverviewCommonBaseFragment is the
                // activity's current fragment.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.BloodPressureClass.getValue()), null, true);
                }
                break;
            // Each graph icon opens the detail screen with its own GraphDetailMode and label; the
            // combined chart's icon uses BloodPressurePulse.
            case R.id.ivBloodPressureGraphSystole:
                callDetailGraph(Enumeration.GraphDetailMode.Systole,
                        activity.getResources().getString(R.string.OverviewBPGraph_lbl_Systole));
                break;
            case R.id.ivBloodPressureGraphDiastole:
                callDetailGraph(Enumeration.GraphDetailMode.DiaStole,
                        activity.getResources().getString(R.string.OverviewBPGraph_lbl_Diastole));
                break;
            case R.id.ivBloodPressureGraphPulse:
                callDetailGraph(Enumeration.GraphDetailMode.BPPulse,
                        activity.getResources().getString(R.string.OverviewBPGraph_lbl_Pulse));
                break;
            case R.id.ivBloodPressureGraphBloodPressure:
                callDetailGraph(Enumeration.GraphDetailMode.BloodPressurePulse,
                        activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse));
                break;
        }
    }

    /**
     * To add the Blood Pressure Measurement
     */
    private void addBPMeasurement()
    {
        // Call Measurement Fragment Screen
        HMBaseViewBindingFragment inputBPFragment = InputBloodPressureFragment.getInstance(activity, null,
                new InputBloodPressureFragment.InputBloodPressureUpdateInterface()
                {
                    @Override
                    public void isSave(boolean isFlag, boolean is1, boolean isDelete, BPMeasurement bpMeasurements)
                    {
                        if (isFlag)
                        {
                            // These static flags are shared with other blood pressure screens.
                            // This fragment's onResume also checks two of them.
                            Constants.UPDATE_BLUTDRUCK_GUAGE = true;
                            Constants.isBlutDruckRecordAddedOrUpdated = true;
                            Constants.isBlutDruckGraphNeedToUpdate = true;
                            Constants.isBlutDruckDataFragmentUpdate = true;
                            fetchData();
                        }
                    }
                });

        // The input screen is pushed directly only once the default goal flag in shared
        // preferences is set.
        if (activity.sharedPref.isFirstTimeGoalDefaultBPSet())
            activity.pushFrg(inputBPFragment, null, true);
        else
            activity.pushFrg(GoalSettingsBloodPressureFragment.getInstance(inputBPFragment, getString(R.string.Overview_lbl_Measurement)), inputBPFragment.getArguments(), true);

    }

    /**
     * To open specific graph details
     * @param mode - graph mode
     * @param graphName - graph
     */
    private void callDetailGraph(Enumeration.GraphDetailMode mode, String graphName)
    {
        // Builds four detail fragments for Day, Week, Month and Year, each with the same graph
        // name and mode, and pushes them as one four-tab container with back and detail labels.
        OverviewCommonGraphDetailFragment dFDay = OverviewCommonGraphDetailFragment.getInstance(activity,
                activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), Enumeration.TabMode.Day,
                new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.BloodPressureClass, Enumeration.TabMode.Day,
                        mode));

        OverviewCommonGraphDetailFragment dFWeek = OverviewCommonGraphDetailFragment.getInstance(activity,
                activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week,
                new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.BloodPressureClass, Enumeration.TabMode.Week,
                        mode));

        OverviewCommonGraphDetailFragment dFMonth = OverviewCommonGraphDetailFragment.getInstance(activity,
                activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month,
                new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.BloodPressureClass, Enumeration.TabMode.Month,
                        mode));

        OverviewCommonGraphDetailFragment dFYear = OverviewCommonGraphDetailFragment.getInstance(activity,
                activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year,
                new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.BloodPressureClass, Enumeration.TabMode.Year,
                        mode));

        CommonBaseFragmentFourTab detailGraphFrg = CommonBaseFragmentFourTab.getInstance(activity,
                dFDay,
                dFWeek,
                dFMonth,
                dFYear,
                getString(R.string.Common_btn_Back),
                getString(R.string.Common_lbl_Detail));

        activity.pushFrg(detailGraphFrg, null, true);
    }

    @Override
    public void onDestroyView()
    {
        //Destroy Async Task
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    /*
   Update UI after the blood pressure device has disconnected
    */
    @Subscribe
    public void onBm85DataTransferFinish(BloodPressureDeviceDisconnected event)
    {
        refreshView();
    }

    @Subscribe
    public void onUpdateGraph(UpdateBloodPressurePortraitGraphEvent event)
    {
        refreshView();
    }

    /**
     * This method is used to refresh view from UI thread
     */
    private void refreshView()
    {
        //Refresh UI
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    fetchData();
                    Constants.isBlutDruckGraphNeedToUpdate = false;
                }
            });
        }
    }

    @Subscribe
    public void onECGDeviceDisconnected(ECGDeviceDisconnected event)
    {
        // Only the two named device names trigger a refresh; disconnects of any other ECG device
        // are ignored.
        if ("BM93".equals(event.getDeviceName()) || "BM96".equals(event.getDeviceName()))
            refreshView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On later resumes, data is reloaded only if another screen has raised one of the two
        // shared flags. The data helper is recreated first in case it is null.
        if (activity != null && !requireToLoadData)
        {
            if (blutDruckDataHelper == null)
                blutDruckDataHelper = new BlutDruckDataHelper(activity);

            if (Constants.isBlutDruckRecordAddedOrUpdated || Constants.isBlutDruckGraphNeedToUpdate) {
                fetchData();
                updateConstantFlagFalse(Constants.isBlutDruckRecordAddedOrUpdated, Constants.isBlutDruckGraphNeedToUpdate);
            }
        }
        // Registration here is paired with unregistration in onPause, so bus events are not
        // handled while the fragment is paused.
        BleApi.registerForNotifications(this);

        // Cleared after the first resume, so later resumes go through the flag-driven reload check
        // above.
        if (requireToLoadData)
            requireToLoadData = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }
}
