/*
 * Shows four bar charts of the last seven days of activity-sensor records: steps, distance,
 * calories and duration. fetchData starts FetchDataAsync, which reads the records off the main
 * thread, attaches goal settings to one record and reverses the list. Its onPostExecute hands the
 * list to setMeasurement, which turns each day into JSON points, works out each y-axis maximum and
 * rebuilds the GraphView in each container. Refreshes come from bus events, from static Constants
 * flags checked in onResume, and from the data-transfer started and completed events, which clear
 * the charts and show a spinner while a background transfer runs. Tapping a chart icon opens a
 * tabbed detail screen, and the floating button opens manual entry.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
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
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.ASServiceDataTransferCompleted;
import com.dalnenor.bleapi.events.ASServiceDataTransferStarted;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

    /**
     * addListeners, loadData, setMeasurement and the click handlers all dereference the views
     * found in initViews and the activity set in initVariables, so those two must have run first
     * or these calls throw NullPointerException.
     */
    public class OverviewActivityGraphFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private static final String TAG = "OverviewActivityGraphFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewActivityGraphFragment.class);

    /**
     * requireToLoadData is set to true here so that the first onResume of this instance skips the
     * flag-driven refresh and only clears the flag.
     */
    public static OverviewActivityGraphFragment getInstance() {
        OverviewActivityGraphFragment overviewActivityGraphFragment = new OverviewActivityGraphFragment();
        overviewActivityGraphFragment.requireToLoadData = true;
        return overviewActivityGraphFragment;
    }

    /**
     * Set by casting getActivity() in initVariables, so this fragment can only be hosted by a
     * DashboardActivity; any other host makes the cast throw ClassCastException.
     */
    private DashboardActivity activity;
    private HMImageView ivActivityGraphSteps;
    private HMImageView ivActivityGraphDistance;
    private HMImageView ivActivityGraphCalories;
    private HMImageView ivActivityGraphTime;
    private LinearLayout llActivityGraphSteps;
    private LinearLayout llActivityGraphDistance;
    private LinearLayout llActivityGraphCalories;
    private LinearLayout llActivityGraphTime;
    /**
     * The four point arrays are replaced with new arrays on each setMeasurement and by
     * removeAllViews, so points never build up across refreshes.
     */
    private JSONArray jsonArraySteps;
    private JSONArray jsonArrayDuartion;
    private JSONArray jsonArrayDistance;
    private JSONArray jsonArrayCalories;
    private SimpleDateFormat sdfDate;
    /**
     * Scratch object; a new JSONObject is created for every point so that each array entry is its
     * own object rather than one shared, repeatedly overwritten instance.
     */
    private JSONObject jsonObjectData;
    /**
     * These options and header are shared by all four charts, because each is passed to every
     * getDefaultChartPropertyOverview call in setMeasurement.
     */
    private XYPropertyOption xPropertyOption, yPropertyOption;
    private Header header;
    GraphView gvActivityGraphDistance, gvActivityGraphCalories, gvActivityGraphTime, gvStep;
    private ActivitySensorDataHelper activitySensorDataHelper;
    private FloatingActionButton fab;
    private LinearLayout llNoMeasurementOverviewActivityGraphSteps;
    private LinearLayout llNoMeasurementOverviewActivityGraphCalories;
    private LinearLayout llNoMeasurementOverviewActivityGraphDistance;
    private LinearLayout llNoMeasurementOverviewActivityGraphTime;
    private HMTextView tvActivityGraphDistance;
    public ProgressBar pbOverviewActivity;
    private ScrollView svOverview;
    /**
     * Only the latest task is kept; fetchData hands the previous one to destroyAsync before
     * replacing it, and onDestroyView does the same.
     */
    private FetchDataAsync fetchDataAsync;

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        activitySensorDataHelper = new ActivitySensorDataHelper(activity);
        jsonObjectData = new JSONObject();
        // Uses the pattern in Constants.DATE_FORMAT_WITHOUT_YEAR; the same instance formats every
        // x value, and it is only touched from setMeasurement on the main thread.
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
        jsonArraySteps = new JSONArray();
        jsonArrayDuartion = new JSONArray();
        jsonArrayDistance = new JSONArray();
        jsonArrayCalories = new JSONArray();
        xPropertyOption = new XYPropertyOption();
        yPropertyOption = new XYPropertyOption();
        header = new Header();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_activity_graph, container, false);
    }

    @Override
    public void initViews(View v) {
        fab = v.findViewById(R.id.fab);
        ivActivityGraphSteps = v.findViewById(R.id.ivActivityGraphSteps);
        ivActivityGraphDistance = v.findViewById(R.id.ivActivityGraphDistance);
        ivActivityGraphCalories = v.findViewById(R.id.ivActivityGraphCalories);
        ivActivityGraphTime = v.findViewById(R.id.ivActivityGraphTime);
        llActivityGraphSteps = v.findViewById(R.id.llActivityGraphSteps);
        llActivityGraphDistance = v.findViewById(R.id.llActivityGraphDistance);
        llActivityGraphCalories = v.findViewById(R.id.llActivityGraphCalories);
        llActivityGraphTime = v.findViewById(R.id.llActivityGraphTime);
        llNoMeasurementOverviewActivityGraphSteps = v.findViewById(R.id.llNoMeasurementOverviewActivityGraphSteps);
        llNoMeasurementOverviewActivityGraphDistance = v.findViewById(R.id.llNoMeasurementOverviewActivityGraphDistance);
        llNoMeasurementOverviewActivityGraphCalories = v.findViewById(R.id.llNoMeasurementOverviewActivityGraphCalories);
        llNoMeasurementOverviewActivityGraphTime = v.findViewById(R.id.llNoMeasurementOverviewActivityGraphTime);
        tvActivityGraphDistance = v.findViewById(R.id.tvActivityGraphDistance);
        pbOverviewActivity = v.findViewById(R.id.pbOverviewActivity);
        svOverview = v.findViewById(R.id.svOverview);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(activity.getResources().getString(R.string.Common_lbl_Activity));
    }

    @Override
    public boolean canScrollUp() {
        // Returns true when svOverview is null or not on screen, and otherwise defers to
        // canViewScrollUp for the scroll view's real position.
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    @Override
    public void addListeners() {
        // The four chart icons are wired here, but setMeasurement later re-adds or clears each one
        // depending on whether that chart has data.
        fab.setOnClickListener(this);
        ivActivityGraphSteps.setOnClickListener(this);
        ivActivityGraphDistance.setOnClickListener(this);
        ivActivityGraphCalories.setOnClickListener(this);
        ivActivityGraphTime.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The unit label is chosen with the same METRIC_FORMAT comparison that setMeasurement uses
        // for distance values, so the label and the plotted numbers agree (km or miles).
        tvActivityGraphDistance.setText(Constants.METRIC_FORMAT.equalsIgnoreCase(Constants.METRIC) ? activity.getResources().getString(R.string.ActivityManualEntryScreen_lbl_Distance) + " (" + activity.getResources().getString(R.string.Common_lbl_km) + ") " : activity.getResources().getString(R.string.ActivityManualEntryScreen_lbl_Distance) + " (" + activity.getResources().getString(R.string.Common_lbl_mileUnit) + ") ");
        fetchData();
    }

    /**
     * Builds all four charts from a list that FetchDataAsync has already reversed. A null or empty
     * list only switches every chart to its no-measurement placeholder.
     */
    public void setMeasurement(ArrayList<ASMeasurements> arrASMeasurementses) {
        hideSoftKeyboard();
        if (arrASMeasurementses != null && arrASMeasurementses.size() > 0) {
            // Listeners are re-attached because an earlier call may have cleared them for charts
            // that had no data then.
            ivActivityGraphSteps.setOnClickListener(this);
            ivActivityGraphDistance.setOnClickListener(this);
            ivActivityGraphCalories.setOnClickListener(this);
            ivActivityGraphTime.setOnClickListener(this);
            // All placeholders are hidden first, and each per-chart check below shows its
            // placeholder again only when that chart has nothing to plot.
            setVisibility(View.GONE, new View[]{llNoMeasurementOverviewActivityGraphSteps, llNoMeasurementOverviewActivityGraphCalories, llNoMeasurementOverviewActivityGraphDistance, llNoMeasurementOverviewActivityGraphTime});
            try {
                // TreeSets are used only for their last() value, which is the largest entry and
                // sets each y-axis maximum; duplicates collapsing does not change that maximum.
                TreeSet<Integer> stepValues = new TreeSet<>();
                TreeSet<Integer> durationValues = new TreeSet<>();
                TreeSet<Float> distanceValues = new TreeSet<>();
                TreeSet<Float> calValues = new TreeSet<>();

                // Fresh arrays so that a refresh replaces, rather than appends to, the points from
                // the previous call.
                jsonArrayCalories = new JSONArray();
                jsonArraySteps = new JSONArray();
                jsonArrayDistance = new JSONArray();
                jsonArrayDuartion = new JSONArray();

                for (ASMeasurements objMeasurement : arrASMeasurementses) {

                    // Any available goal target joins the step values, so the axis maximum also
                    // covers the goal: steps 4200 and 8100 with a goal of 10000 give last() =
                    // 10000.
                    if (objMeasurement.isGoalValueAvailable())
                        stepValues.add(objMeasurement.getGoalTargetSteps());

                    stepValues.add(objMeasurement.getTotalSteps());
                    durationValues.add(objMeasurement.getTotalDuration());
                    // Calories are scaled by 1000 both here and in the plotted yValue below, so
                    // the axis maximum and the bars use the same scale; 0.25 becomes 250.
                    calValues.add((float) objMeasurement.getDailyCalConsumption() * 1000.0F);
                    // Zero days still enter these sets, but that cannot raise the maximum; the
                    // point arrays below skip zero days for calories, distance and duration, while
                    // steps always gets a point.
                    distanceValues.add((float) (Constants.METRIC_FORMAT.equalsIgnoreCase(Constants.METRIC) ? objMeasurement.getTotalDistanceKm() : objMeasurement.getTotalDistanceMiles()));

                    jsonObjectData = new JSONObject();
                    // getMeasurementDate can throw ParseException, which jumps to the catch below
                    // and stops building the remaining charts.
                    jsonObjectData.put("xValue", objMeasurement.getMeasurementDate(sdfDate));
                    jsonObjectData.put("yValue", objMeasurement.getTotalSteps());
                    jsonObjectData.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));
                    jsonArraySteps.put(jsonObjectData);

                    if (objMeasurement.getDailyCalConsumption() != 0) {
                        jsonObjectData = new JSONObject();
                        jsonObjectData.put("xValue", objMeasurement.getMeasurementDate(sdfDate));
                        jsonObjectData.put("yValue", objMeasurement.getDailyCalConsumption() * 1000);
                        jsonObjectData.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));

                        jsonArrayCalories.put(jsonObjectData);
                    }

                    // A point is added when either unit is non-zero, but its yValue is only the
                    // unit picked by METRIC_FORMAT.
                    if (objMeasurement.getTotalDistanceKm() != 0 || objMeasurement.getTotalDistanceMiles() != 0) {
                        jsonObjectData = new JSONObject();
                        jsonObjectData.put("xValue", objMeasurement.getMeasurementDate(sdfDate));
                        jsonObjectData.put("yValue", Constants.METRIC_FORMAT.equalsIgnoreCase(Constants.METRIC) ? objMeasurement.getTotalDistanceKm() : objMeasurement.getTotalDistanceMiles());
                        jsonObjectData.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));

                        jsonArrayDistance.put(jsonObjectData);
                    }

                    if (objMeasurement.getTotalDuration() != 0) {
                        jsonObjectData = new JSONObject();
                        jsonObjectData.put("xValue", objMeasurement.getMeasurementDate(sdfDate));
                        jsonObjectData.put("yValue", objMeasurement.getTotalDuration());
                        jsonObjectData.put("pointColor", activity.getResources().getColor(R.color.line_bar_fill));

                        jsonArrayDuartion.put(jsonObjectData);
                    }
                }

                // The x and y options get the same property name, font name and typeface taken
                // from the activity's resources.
                xPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                xPropertyOption.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
                xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

                yPropertyOption.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
                yPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
                yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

                header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Activity));

                // One call per chart, and each result is then configured on its own with step
                // size, conversion flags and axis range.
                ChartProperty chartPropertySteps = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);
                ChartProperty chartPropertyDistance = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);
                ChartProperty chartPropertyCal = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);
                ChartProperty chartPropertyDuration = Utilities.getDefaultChartPropertyOverview(activity, header, xPropertyOption, yPropertyOption);

                chartPropertySteps.setyStepSize(2);
                // The flags set on the charts select value formatting inside GraphView: minutes to
                // hours for duration, distance and calorie formatting for those charts, and no
                // metre-to-km conversion for steps.
                chartPropertySteps.isRequireToConvertMetterToKm = false;

                chartPropertyDistance.setyStepSize(2);
                chartPropertyCal.setyStepSize(2);
                chartPropertyDuration.setyStepSize(2);
                chartPropertyDuration.isRequireToConvertMinutesToHour = true;

                chartPropertyDistance.isRequireToFormatDistance = true;
                chartPropertyCal.isRequireToFormatCalorie = true;

                // Only the last element is checked because doInBackground attaches goal settings
                // to the first record it reads, and the later reverse moves that record to the end
                // of the list.
                if (arrASMeasurementses.size() > 0 && arrASMeasurementses.get(arrASMeasurementses.size() - 1) != null && arrASMeasurementses.get(arrASMeasurementses.size() - 1).isGoalValueAvailable()) {
                    Goal goalSettings = Utilities.getDefaultGoalPropertyForBP(activity);
                    goalSettings.setGoal(arrASMeasurementses.get(arrASMeasurementses.size() - 1).getGoalTargetSteps());
                    chartPropertySteps.setGoal(goalSettings);
                }

                // A chart is shown only if its largest value is non-zero; otherwise its
                // placeholder appears and its icon's listener is removed, so tapping it opens no
                // detail screen.
                if (stepValues.size() > 0 && stepValues.last() != 0) {
                    llActivityGraphSteps.setVisibility(View.VISIBLE);
                    // The axis maximum comes from GraphView.setGraphYAxisMaxValue with the largest
                    // step value and 1000 as its second argument, and the minimum is pinned at 0.
                    chartPropertySteps.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(stepValues.last(), 1000));
                    chartPropertySteps.setMinYAxisValue(0);
                } else {
                    llNoMeasurementOverviewActivityGraphSteps.setVisibility(View.VISIBLE);
                    llActivityGraphSteps.setVisibility(View.GONE);
                    ivActivityGraphSteps.setOnClickListener(null);
                }

                if (calValues.size() > 0 && calValues.last() != 0) {
                    llActivityGraphCalories.setVisibility(View.VISIBLE);
                    // Same pattern as steps, with 10.0F as the second argument for calories and
                    // 1.0F for distance below.
                    chartPropertyCal.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(calValues.last(), 10.0F));
                    chartPropertyCal.setMinYAxisValue(0);
                } else {
                    llNoMeasurementOverviewActivityGraphCalories.setVisibility(View.VISIBLE);
                    llActivityGraphCalories.setVisibility(View.GONE);
                    ivActivityGraphCalories.setOnClickListener(null);
                }

                if (distanceValues.size() > 0 && distanceValues.last() != 0) {
                    llActivityGraphDistance.setVisibility(View.VISIBLE);
                    chartPropertyDistance.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(distanceValues.last(), 1.0F));
                    chartPropertyDistance.setMinYAxisValue(0);
                } else {
                    llNoMeasurementOverviewActivityGraphDistance.setVisibility(View.VISIBLE);
                    llActivityGraphDistance.setVisibility(View.GONE);
                    ivActivityGraphDistance.setOnClickListener(null);
                }

                if (durationValues.size() > 0 && durationValues.last() != 0) {
                    llActivityGraphTime.setVisibility(View.VISIBLE);
                    // If the helper returns 0 for duration, the maximum falls back to 2.0f * 60 =
                    // 120.
                    chartPropertyDuration.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(durationValues.last(), 60, true) == 0 ? 2.0f * 60 : GraphView.setGraphYAxisMaxValue(durationValues.last(), 60, true));
                    chartPropertyDuration.setMinYAxisValue(0);
                    chartPropertyDuration.isRequireToConvertMinutesToHour = true;
                } else {
                    ivActivityGraphTime.setOnClickListener(null);
                    llNoMeasurementOverviewActivityGraphTime.setVisibility(View.VISIBLE);
                    llActivityGraphTime.setVisibility(View.GONE);
                }

                // The graphs are rebuilt even for charts judged empty above; those GraphViews are
                // added to containers that stay GONE.
                chartPropertySteps.setType(Enumeration.ChartType.BAR);
                chartPropertySteps.setData(jsonArraySteps);

                // Old views are removed first so that each container holds exactly one GraphView
                // after every refresh.
                llActivityGraphSteps.removeAllViews();
                gvStep = new GraphView(activity, chartPropertySteps);
                // Each GraphView receives a reference to this fragment through its frg field.
                gvStep.frg = OverviewActivityGraphFragment.this;
                gvStep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llActivityGraphSteps.addView(gvStep);

                llActivityGraphDistance.removeAllViews();
                chartPropertyDistance.setType(Enumeration.ChartType.BAR);
                chartPropertyDistance.setData(jsonArrayDistance);
                gvActivityGraphDistance = new GraphView(activity, chartPropertyDistance);
                gvActivityGraphDistance.frg = OverviewActivityGraphFragment.this;
                gvActivityGraphDistance.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llActivityGraphDistance.addView(gvActivityGraphDistance);

                llActivityGraphCalories.removeAllViews();
                chartPropertyCal.setType(Enumeration.ChartType.BAR);
                chartPropertyCal.setData(jsonArrayCalories);
                gvActivityGraphCalories = new GraphView(activity, chartPropertyCal);
                gvActivityGraphCalories.frg = OverviewActivityGraphFragment.this;
                gvActivityGraphCalories.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llActivityGraphCalories.addView(gvActivityGraphCalories);

                llActivityGraphTime.removeAllViews();
                chartPropertyDuration.setType(Enumeration.ChartType.BAR);
                chartPropertyDuration.setData(jsonArrayDuartion);
                gvActivityGraphTime = new GraphView(activity, chartPropertyDuration);
                gvActivityGraphTime.frg = OverviewActivityGraphFragment.this;
                gvActivityGraphTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llActivityGraphTime.addView(gvActivityGraphTime);

            } catch (ParseException e) {
                // Errors are logged through both App.error and slf4j; charts built before the
                // failure keep their new views, and the rest keep whatever they showed before.
                App.error(TAG, " DateException ", e);
                log.error(TAG + " DateException ", e);
            } catch (JSONException e) {
                App.error(TAG, " JSON Array Exception", e);
                log.error(TAG + " JSON Array Exception", e);
            }
        } else {
            // No data at all: every icon is disabled and only the four placeholders stay visible.
            ivActivityGraphSteps.setOnClickListener(null);
            ivActivityGraphDistance.setOnClickListener(null);
            ivActivityGraphCalories.setOnClickListener(null);
            ivActivityGraphTime.setOnClickListener(null);
            setVisibility(View.GONE, new View[]{llActivityGraphSteps, llActivityGraphCalories, llActivityGraphDistance, llActivityGraphTime});
            setVisibility(View.VISIBLE, new View[]{llNoMeasurementOverviewActivityGraphSteps, llNoMeasurementOverviewActivityGraphCalories, llNoMeasurementOverviewActivityGraphDistance, llNoMeasurementOverviewActivityGraphTime});
        }
    }

    /**
     * Can be reached from bus subscribers as well as from loadData and onResume, so view changes
     * inside it are posted with runOnUiThread.
     */
    public void fetchData() {
        // While a background transfer is flagged, no read is started; the charts are only cleared,
        // and the transfer-completed event calls this method again.
        if (!Constants.isBackgroundDataTrasnfer) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbOverviewActivity.setVisibility(View.GONE);
                    }
                });
            }
            destroyAsync(fetchDataAsync);
            fetchDataAsync = new FetchDataAsync();
            // THREAD_POOL_EXECUTOR lets the read run in parallel instead of waiting behind other
            // AsyncTasks on the default serial executor.
            fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            removeAllViews();
        }
    }

    /**
     * Clears the stored points and the four chart containers but leaves the placeholders and
     * listeners untouched, so during a transfer the chart areas just appear empty.
     */
    private void removeAllViews() {
        jsonArrayCalories = new JSONArray();
        jsonArraySteps = new JSONArray();
        jsonArrayDistance = new JSONArray();
        jsonArrayDuartion = new JSONArray();

        if (activity != null) {
            // The arrays are reset on the calling thread, while removing the views is posted to
            // the UI thread because View changes must happen there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llActivityGraphCalories.removeAllViews();
                    llActivityGraphDistance.removeAllViews();
                    llActivityGraphSteps.removeAllViews();
                    llActivityGraphTime.removeAllViews();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Icons whose listener was cleared in setMeasurement never reach these cases.
        switch (v.getId()) {
            case R.id.fab:
                addActivityMeasurement();
                break;
            case R.id.ivActivityGraphSteps:
                // Steps opens a four-tab detail screen (Day, Week, Month, Year), while distance,
                // calories and time open the three-tab screen without a Day tab.
                callDetailGraph(Enumeration.GraphDetailMode.Activity_Steps, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Steps));
                break;
            case R.id.ivActivityGraphDistance:
                callDetailGraphForThreeTab(Enumeration.GraphDetailMode.Activity_Distance, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance));
                break;
            case R.id.ivActivityGraphCalories:
                callDetailGraphForThreeTab(Enumeration.GraphDetailMode.Activity_Calories, activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Calories));
                break;
            case R.id.ivActivityGraphTime:
                callDetailGraphForThreeTab(Enumeration.GraphDetailMode.Activity_Time, activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Time));
                break;
            case R.id.ivToolbarInfo:
                // Toolbar taps act only when the current fragment is this one or
                // OverviewCommonBaseFragment, so a tap arriving while another screen is on top
                // does nothing.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.ActivitySensorClass.getValue()), null, true);
                break;
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The task is released before the view is torn down, because onPostExecute calls
        // setMeasurement, which writes into this fragment's views.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    /**
     * Reads from the database in doInBackground and returns the result to the main thread, where
     * AsyncTask runs onPostExecute.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<ASMeasurements>> {

        @Override
        protected ArrayList<ASMeasurements> doInBackground(Void... params) {
            // The overview always covers a fixed window of 7 days.
            int noOFDays = 7;
            ArrayList<ASMeasurements> arrASMeasurementses = new ArrayList<>();
            ArrayList<ASMeasurement> arrASMeasurement = activitySensorDataHelper.getActivityData(noOFDays);

            for (int i = 0; i < arrASMeasurement.size(); i++) {
                ASMeasurements objMeasurement = new ASMeasurements(arrASMeasurement.get(i));
                // Goal settings are looked up only for the record at index 0, using that record's
                // measurement time.
                if (i == 0)
                    objMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(objMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), false));
                arrASMeasurementses.add(objMeasurement);
            }
            // The reverse puts the index-0 record last, which is the position setMeasurement
            // checks for the goal.
            Collections.reverse(arrASMeasurementses);

            return arrASMeasurementses;
        }

        @Override
        protected void onPostExecute(ArrayList<ASMeasurements> arrASMeasurementses) {
            super.onPostExecute(arrASMeasurementses);

            setMeasurement(arrASMeasurementses);
        }
    }

    /**
     * Opens manual entry. On save, the flags set below make onResume and other screens refresh
     * when the user comes back.
     */
    private void addActivityMeasurement() {
        HMBaseViewBindingFragment fragment = InputActivityFragment.getInstance(activity, null, new InputActivityFragment.InputActivityUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isSync, boolean isSaveAndAddAnother, ASMeasurements objASMeasurement) {
                // Only the isSave argument is read; isSync, isSaveAndAddAnother and the returned
                // measurement are ignored here.
                if (isSave) {
                    try {
                        //to update activity graphs when new entry is added
                        Constants.UPDATE_ACTIVITY_GUAGE = true;

                        // onResume refetches when isActivityGraphNeedToUpdate or
                        // isActivityRecordAddedOrUpdated is true; the other two flags are set here
                        // but not read in this class.
                        Constants.isActivityGraphNeedToUpdate = true;
                        Constants.isActivityDataFragmentUpdate = true;
                        Constants.isActivityRecordAddedOrUpdated = true;
                    } catch (Exception e) {
                        App.error(TAG, "addActivityMeasurement", e);
                        log.error(TAG, "addActivityMeasurement", e);
                    }
                }
            }
        });

        // The goal settings screen is built with the entry fragment passed in.
        HMBaseViewBindingFragment goalSettingsFragment = GoalSettingsActivityFragment.getInstance(fragment, getString(R.string.Overview_lbl_Measurement));

        // Goes straight to data entry only when isFirstTimeGoalDefaultActivitySet returns true;
        // otherwise the goal settings screen is pushed first.
        if (activity.sharedPref.isFirstTimeGoalDefaultActivitySet()) {
            activity.pushFrg(fragment, fragment.getArguments(), true);
        } else {
            activity.pushFrg(goalSettingsFragment, goalSettingsFragment.getArguments(), true);
        }
    }

    /**
     * The four tab fragments share the same graph name, device class and mode, and differ only in
     * tab label and TabMode.
     */
    void callDetailGraph(Enumeration.GraphDetailMode mode, String graphName) {
        CommonBaseFragmentFourTab frgOverviewForTab;

        OverviewCommonGraphDetailFragment day = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), Enumeration.TabMode.Day, new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.ActivitySensorClass, Enumeration.TabMode.Day, mode));
        OverviewCommonGraphDetailFragment week = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week, new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.ActivitySensorClass, Enumeration.TabMode.Week, mode));
        OverviewCommonGraphDetailFragment month = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month, new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.ActivitySensorClass, Enumeration.TabMode.Month, mode));
        OverviewCommonGraphDetailFragment year = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year, new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.ActivitySensorClass, Enumeration.TabMode.Year, mode));
        frgOverviewForTab = CommonBaseFragmentFourTab.getInstance(activity,
                day, week, month, year, getString(R.string.Common_btn_Back), getString(R.string.Common_lbl_Detail));
        activity.pushFrg(frgOverviewForTab, null, true);
    }

    void callDetailGraphForThreeTab(Enumeration.GraphDetailMode mode, String graphName) {
        CommonBaseFragmentFourTab frgOverviewForTab;

        OverviewCommonGraphDetailFragment week = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Week), Enumeration.TabMode.Week, new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.ActivitySensorClass, Enumeration.TabMode.Week, mode));
        OverviewCommonGraphDetailFragment month = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Month), Enumeration.TabMode.Month, new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.ActivitySensorClass, Enumeration.TabMode.Month, mode));
        OverviewCommonGraphDetailFragment year = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Year), Enumeration.TabMode.Year, new DetailGraphDisplay(graphName, Enumeration.DeviceClassesName.ActivitySensorClass, Enumeration.TabMode.Year, mode));
        // This overload of CommonBaseFragmentFourTab.getInstance takes three tabs plus the Normal
        // user mode value.
        frgOverviewForTab = CommonBaseFragmentFourTab.getInstance(activity,
                week, month, year, getString(R.string.Common_btn_Back), getString(R.string.Common_lbl_Detail), Enumeration.UserMode.Normal.getUserMode());
        activity.pushFrg(frgOverviewForTab, null, true);
    }

    @Subscribe
    public void onUpdateGraph(UpdateActivitySensorPortraitGraphEvent pEvent) {
        // getActivity() is null-checked because the event can arrive after the fragment has been
        // detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    // The flag is cleared right after the fetch starts, so a following onResume
                    // does not start a second fetch for the same update.
                    Constants.isActivityGraphNeedToUpdate = false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh is considered only after the first resume and while the fragment is attached.
        boolean isUpdate = getActivity() != null && !requireToLoadData;
        if (isUpdate) {

            // The helper is recreated if it is missing, because doInBackground dereferences it
            // without a check.
            if (activitySensorDataHelper == null)
                activitySensorDataHelper = new ActivitySensorDataHelper(activity);

            if (Constants.isActivityGraphNeedToUpdate || Constants.isActivityRecordAddedOrUpdated) {
                fetchData();
                // The current values of both flags are passed to updateConstantFlagFalse after the
                // fetch has been started.
                updateConstantFlagFalse(Constants.isActivityGraphNeedToUpdate, Constants.isActivityRecordAddedOrUpdated);
            }
        }

        // Bus registration is paired with unregistering in onPause, so the @Subscribe methods only
        // receive events while the fragment is resumed.
        BleApi.registerForNotifications(this);
        // Clearing the flag here makes every later resume eligible for the flag-driven refresh.
        if (requireToLoadData)
            requireToLoadData = false;
        // The spinner is brought back in line with the transfer flag on each resume, covering a
        // start or end of a transfer while the fragment was paused.
        pbOverviewActivity.setVisibility(Constants.isBackgroundDataTrasnfer ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    @Subscribe
    public void onASServiceDataTransferStarted(ASServiceDataTransferStarted event) {
        // Acts only when a background transfer is flagged: it clears the charts and shows the
        // spinner until the completed event arrives.
        if (Constants.isBackgroundDataTrasnfer) {
            removeAllViews();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbOverviewActivity.setVisibility(View.VISIBLE);

                    }
                });
            }

        }
    }

    @Subscribe
    public void onASServiceDataTransferCompleted(ASServiceDataTransferCompleted event) {
        // Reloads after a transfer; fetchData hides the spinner and starts a read only if
        // isBackgroundDataTrasnfer is false by then, and otherwise just clears the charts again.
        fetchData();
    }
}
