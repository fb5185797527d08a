/*
 * Builds a goal overview page. For the day named by its GoalBadgeCategory it gathers, per device
 * class, the goal in force and the matching readings, and shows them as grid badges plus a
 * long-term weight gauge. loadData starts GetData, whose background step writes into the day-keyed
 * map held by the pager adapter; onPostExecute hands this tab's entry to the grid adapter and the
 * gauge. Most device classes follow one pattern: fetch the goal, filter it with
 * isGoalBadgeNeedToShow, query readings up to getGoalEndDate, store the tab day's reading, and
 * fill empty day slots with goal-only placeholders. initViews must run before postInitViews and
 * showMeasurements.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PregnanciesGoal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.adapter.GoalBadgeGridViewArrayAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.adapter.GoalFragmentPagerAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.customgauge.HMCustomGaugeGoal;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.model.GoalBadgeCategory;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.model.ScaleLongTermGoal;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.MyGridView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves one tab of the goal pager. Besides its own fields it relies on members that
 * are not declared here and so come from HMBaseViewBindingFragment: progressDialog,
 * requireToLoadData, sdfDateDisplay, todayDateTime, decimalFormatForOnePrecision, and the show,
 * dismiss and destroyAsync helpers. The tab's category object and the adapter's map are shared
 * with other pages, so a load on one page can change what another page later shows.
 */
public class GoalSubOverviewFragment extends HMBaseViewBindingFragment {

    private static final String TAG = "GoalSubOverviewFragment";
    /**
     * Errors go both to this logger and to App.error; most catch blocks below call both, and a few
     * call only one of them.
     */
    private final Logger log = LoggerFactory.getLogger(GoalSubOverviewFragment.class);

    /**
     * Data helpers for reading stored measurements, one per device class, all created in
     * initVariables. The goal-settings and advanced-scale lookups in doInBackground are static
     * calls on their helper classes, not calls on these instances.
     */
    private GoalSettingsDataHelper goalSettingsDataHelper;
    private BlutDruckDataHelper bloodPressureHelper;
    private GewichtDataHelper geWitchHelper;
    private GlucoseDataHelper glucoseHelper;
    private TemperatureDataHelper temperatureDataHelper;
    /**
     * Despite the field names, pulseDataHelper is the PulseAreaDataHelper that serves the pulse
     * section, and pulseOximeterHelper is the PulseDataHelper that serves the pulse-oximeter
     * section. It is the only helper here built without the activity.
     */
    private PulseAreaDataHelper pulseDataHelper;
    private ActivitySensorDataHelper asDataHelper;
    private ECGDataHelper ecgDataHelper;
    private SleepDataHelper sleepDataHelper;
    private WaterDataHelper waterDataHelper;
    private PulseDataHelper pulseOximeterHelper;

    private DashboardActivity activity;
    /**
     * Starts as the empty map from initVariables and is pointed at the adapter's shared map in
     * onPostExecute. showMeasurements reads this tab's entry from it by tab title, so it is only
     * meaningful after a load has finished.
     */
    private HashMap<String, GoalBadgeCategory> goalBadgeCategories;
    private GoalFragmentPagerAdapter frgAdapter;
    /**
     * Package-visible and bound in initViews; postInitViews attaches the grid adapter to it, so
     * initViews must run first or that call fails on null.
     */
    MyGridView gridView = null;
    private GoalBadgeGridViewArrayAdapter goalBadgeGridViewArrayAdapter;
    private GetData getData;
    /**
     * The category this page shows, handed in by getInstance. Its measurementTabDateTitle is the
     * map key for this tab, measurementDateTime is derived from that title at the start of each
     * load, and isGoalBadgeCategorySet records that a load has already filled it.
     */
    private GoalBadgeCategory goalBadgeCategory;
    private int position;
    String title = "";
    private HMCustomGaugeGoal cgScaleLongTermGoal;
    /**
     * Set in showMeasurements: the total distance from base weight to goal weight, and the
     * progress made so far from the base towards the goal. Both are in the units the long-term
     * goal stores, and their ratio gives the gauge percentage.
     */
    private float needToLoseOrGainWeight, loseORGainWeightForLongTerm;
    private HMTextView tvWeightValue, tvDeviceClassName;
    private LinearLayout llScaleLongTerm;
    /**
     * Rebuilt by the weight-goal section of doInBackground on each load that reaches it, then
     * overwritten in showMeasurements with the long-term goal stored in this tab's map entry.
     */
    private ScaleLongTermGoal scaleLongTermGoal;
    /**
     * True when the goal weight is below the base weight. It chooses the sign of the gauge arc
     * sweep in showMeasurements.
     */
    private boolean isLoseWeight = false;
    /**
     * Formatted once when the fragment object is created. getGoalEndDate compares the tab date
     * against it, so the value stays at the creation day for the whole life of the instance.
     */
    private final String todayDate = Constants.DATE_FORMAT_YYYYMMDD.format(new Date());
    /**
     * Measurement time of the first reading returned for the weight goal. It stays empty until a
     * load finds such readings, and as a private field that this class never clears it carries
     * over into later loads of this instance.
     */
    private String latestScaleGoalDate = "";
    /**
     * Measurement time of the first reading returned under pregnancy-mode advanced scale settings.
     * Together with latestScaleGoalDate it decides, in doInBackground and in showMeasurements,
     * whether pregnancy data or the weight goal owns the scale badge and the long-term gauge.
     */
    private String latestAdvancedSettingsDate = "";

    /**
     * Creates a page bound to the pager adapter whose shared map it fills and to the category of
     * one tab. The values are written straight into fields rather than into an arguments bundle.
     * requireToLoadData is the base-class flag that asks for loadData to run, and adapterPosition
     * is kept in position.
     */
    public static GoalSubOverviewFragment getInstance(GoalFragmentPagerAdapter frgAdapter, GoalBadgeCategory goalBadgeCategory, int adapterPosition) {
        GoalSubOverviewFragment fragment = new GoalSubOverviewFragment();
        fragment.frgAdapter = frgAdapter;
        fragment.goalBadgeCategory = goalBadgeCategory;
        fragment.requireToLoadData = true;
        fragment.position = adapterPosition;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page layout without attaching it to the container, as the fragment manager
        // adds the view itself; all view lookups happen later in initViews.
        return inflater.inflate(R.layout.frg_goal_sub_overview, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The host must be a DashboardActivity, otherwise the cast throws ClassCastException. Every
     * helper that takes a context receives this activity, so they are created here rather than in
     * field initialisers, where no activity is available yet.
     */
    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        goalSettingsDataHelper = new GoalSettingsDataHelper(activity);
        bloodPressureHelper = new BlutDruckDataHelper(activity);
        geWitchHelper = new GewichtDataHelper(activity);
        glucoseHelper = new GlucoseDataHelper(activity);
        pulseDataHelper = new PulseAreaDataHelper();
        ecgDataHelper = new ECGDataHelper(activity);
        pulseOximeterHelper = new PulseDataHelper(activity);
        asDataHelper = new ActivitySensorDataHelper(activity);
        sleepDataHelper = new SleepDataHelper(activity);
        waterDataHelper = new WaterDataHelper(activity);
        temperatureDataHelper = new TemperatureDataHelper(activity);
        // The inherited formatter is fixed to exactly one fraction digit, so 2 prints as 2.0 and
        // 2.34 as 2.3.
        decimalFormatForOnePrecision = new DecimalFormat();
        decimalFormatForOnePrecision.setMinimumFractionDigits(1);
        decimalFormatForOnePrecision.setMaximumFractionDigits(1);
        // Placeholder map until the first onPostExecute replaces it with the adapter's map.
        goalBadgeCategories = new HashMap<>();
        // Created with a null list; the data it shows arrives later through setGoalBadgeCategory
        // in showMeasurements, followed by notifyDataSetChanged.
        goalBadgeGridViewArrayAdapter = new GoalBadgeGridViewArrayAdapter(activity, R.layout.custom_gauge_grid_layout, null);
    }

    @Override
    public void postInitViews() {
        // Needs both gridView from initViews and the adapter from initVariables, so both of those
        // must have run first.
        gridView.setAdapter(goalBadgeGridViewArrayAdapter);
    }

    @Override
    public void addListeners() {
    }

    /**
     * Decides whether a goal's badge belongs on this tab. The goal must exist and have status Set.
     * A goal without an end date always passes. With an end date it fails when the end day equals
     * the start day or the tab day, or when the tab day lies before the start or after the end.
     * Example: a goal from day 1 to day 10 shows on tab day 5 but not on day 10 or day 11. A
     * ParseException is logged and the method returns false.
     */
    private boolean isGoalBadgeNeedToShow(GoalSettings goalSettings) {
        boolean needToShow = false;
        try {
            if (goalSettings != null) {
                if (goalSettings.getStatus() == (Enumeration.GoalStatus.Set.getStatus())) {
                    if (goalSettings.getEndDate() != null) {
                        // Each side is parsed and reformatted through DATE_FORMAT_YYYYMMDD, so the
                        // strings compared hold only what that pattern keeps; the two ordering
                        // checks below parse through the same pattern and compare the resulting
                        // instants.
                        if (Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(goalSettings.getEndDate())).equalsIgnoreCase(Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(goalSettings.getStartDate()))) ||
                                Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(goalSettings.getEndDate())).equalsIgnoreCase(Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(goalBadgeCategory.measurementDateTime)))) {
                            return false;
                        }
                        if(Constants.DATE_FORMAT_YYYYMMDD.parse(goalSettings.getStartDate()).getTime() > Constants.DATE_FORMAT_YYYYMMDD.parse(goalBadgeCategory.measurementDateTime).getTime()) {
                            return false;
                        }
                        if (Constants.DATE_FORMAT_YYYYMMDD.parse(goalBadgeCategory.measurementDateTime).getTime() > Constants.DATE_FORMAT_YYYYMMDD.parse(goalSettings.getEndDate()).getTime()) {
                            return false;
                        }
                    }
                    // Reached for a set goal with no end date, or with an end date that passed all
                    // three checks above.
                    needToShow = true;
                }
            }
        } catch (ParseException pe) {
            log.error(TAG + " isGoalBadgeNeedToShow goalSettings : " + goalSettings + " ParseException error : " + pe.getMessage());
        }
        return needToShow;
    }

    /**
     * Non-scale variant; the string it returns is used as the upper bound of each measurement
     * query in doInBackground.
     */
    private String getGoalEndDate(GoalSettings goalSettings){
        return getGoalEndDate(goalSettings, false);
    }

    /**
     * Picks the upper bound of a goal's measurement query. With an end date and the tab day
     * between start and end, scale goals get the end date and others the tab's
     * measurementDateTime; outside that range scale goals still get the end date and others the
     * start date. Without an end date, today's tab yields null for both kinds, and any other tab
     * yields null for scale and the tab's time otherwise. Example: goal from day 1 to day 10, tab
     * day 4: non-scale reads days 1 to 4, scale days 1 to 10.
     */
    private String getGoalEndDate(GoalSettings goalSettings,boolean isScale){
        if (goalSettings != null) {
            try {
                // The outer test lets a goal without an end date through only when the tab is
                // today's; that case falls to the plain getEndDate return below, which is null.
                if (goalSettings.getEndDate() != null || Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(goalBadgeCategory.measurementDateTime)).equalsIgnoreCase(todayDate)) {
                    if(goalSettings.getEndDate() != null) {
                        if(Constants.DATE_FORMAT_YYYYMMDD.parse(goalSettings.getStartDate()).getTime() <= Constants.DATE_FORMAT_YYYYMMDD.parse(goalBadgeCategory.measurementDateTime).getTime()){
                            if(Constants.DATE_FORMAT_YYYYMMDD.parse(goalBadgeCategory.measurementDateTime).getTime() <= Constants.DATE_FORMAT_YYYYMMDD.parse(goalSettings.getEndDate()).getTime()){
                                return isScale ? goalSettings.getEndDate() : goalBadgeCategory.measurementDateTime;
                            }
                        }
                        return isScale ? goalSettings.getEndDate() : goalSettings.getStartDate();
                    }
                    return goalSettings.getEndDate();
                }
                return isScale ? null : goalBadgeCategory.measurementDateTime;
            }catch (ParseException pe){
                log.error(TAG + " isGoalBadgeNeedToShow goalSettings : " + goalSettings + " ParseException error : " + pe.getMessage());
            }
            // When a date fails to parse, the method falls back to the goal's own end date, which
            // may itself be null.
            return goalSettings.getEndDate();
        }

        return null;
    }

    /**
     * Does nothing when no dialog was ever created or it is not showing; runs both at the end of
     * every load and in onDestroyView.
     */
    private void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            dismiss(TAG,progressDialog);

    }

    @Override
    public void loadData() {
        // Each call restarts the background load through fetchData.
        fetchData();
    }

    /**
     * Background loader for this page. Its result is the adapter's shared map itself, not a copy,
     * and doInBackground changes GoalBadgeCategory objects inside that map from the worker thread.
     * onPostExecute then updates the views on the main thread.
     */
    private class GetData extends AsyncTask<Boolean, Void, HashMap<String, GoalBadgeCategory>> {

        @Override
        protected void onPreExecute() {
            try {
                // The dialog object is created once per fragment and reused across loads;
                // cancelDialog dismisses it again.
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG,progressDialog);
            } catch (Exception ex) {
                App.error(TAG, "GetData - preExe", ex);
            }
        }

        @Override
        protected HashMap<String, GoalBadgeCategory> doInBackground(Boolean... booleans) {
                // The full rebuild runs only for a category not yet filled or for today's tab,
                // compared against today's date in the inherited display format. Other tabs keep
                // what an earlier load stored, and the map is returned unchanged.
                if(goalBadgeCategory != null && (!goalBadgeCategory.isGoalBadgeCategorySet ||goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(sdfDateDisplay.format(todayDateTime)))) {
                    Date sdc = null;
                    // The tab title is parsed with Constants.DATE_FORMAT and written back as
                    // yyyy-MM-dd HH:mm:ss into measurementDateTime, the form every goal and
                    // reading query below takes. Fields the title lacks default to zero, so a
                    // date-only title yields midnight. If parsing fails, measurementDateTime keeps
                    // its previous value.
                    SimpleDateFormat sdfDeviceDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                    try {
                        sdc = sdfDeviceDate.parse(goalBadgeCategory.measurementTabDateTitle);
                        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        goalBadgeCategory.measurementDateTime = dbDateFormat.format(sdc);
                    } catch (ParseException pe) {
                        App.error(TAG, "loadData:goalBadgeCategory.measurementTabDateTitle", pe);
                        log.error("loadData:goalBadgeCategory.measurementTabDateTitle", pe);
                    }

                    // Blood-pressure section. The lookup asks for the blood-pressure goal in force
                    // at the tab's time; isGoalBadgeNeedToShow then filters it, and only a passing
                    // goal leads to a reading query.
                    GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.BloodPressureClass.getValue(), false);
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        // Reads readings from the goal's start up to getGoalEndDate, which for a
                        // tab inside the goal range stops at the tab's own time.
                        ArrayList<BPMeasurements> bloodPressures = bloodPressureHelper.getBloodPressureDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings));
                        if (bloodPressures != null && bloodPressures.size() > 0) {
                            // Each reading is wrapped in the chart model with the goal JSON
                            // attached, then reduced to its tab-format day by getMeasurementDate;
                            // only readings whose day equals this tab's title are stored.
                            for (BPMeasurements bpMeasurement : bloodPressures) {
                                BPMeasurement measurement = new BPMeasurement(bpMeasurement);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());
                                String date = getMeasurementDate(measurement.getMeasurementTime());
                                if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                    // With an empty map the tab's category object is registered
                                    // with this reading in its slot.
                                    if (frgAdapter.goalBadgeCategories.size() == 0) {
                                        goalBadgeCategory.BloodPressure = measurement;
                                        frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                    } else {
                                        // Otherwise this tab's existing entry is updated only when
                                        // its slot is empty or holds an object whose
                                        // getMeasurementDate() is null. A slot already holding a
                                        // dated reading keeps it, so among several readings of one
                                        // day the first in list order stays.
                                        if(frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodPressure == null ||
                                                        (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodPressure != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodPressure.getMeasurementDate() == null))) {
                                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodPressure = measurement;
                                            }
                                        }
                                    }

                                // This check sits inside the loop, so it runs after every reading:
                                // when this tab's entry exists but its blood-pressure slot is
                                // still empty, a goal-only object is stored so the badge can still
                                // show the target.
                                if(frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodPressure == null){
                                    BPMeasurement BPMeasurement = new BPMeasurement();
                                    BPMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                                    frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodPressure =  BPMeasurement;
                                }
                                }

                        } else {
                            BPMeasurement BPMeasurement = new BPMeasurement();
                            BPMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                            // The start date as a Date for the day walk below; getDateFormatDate
                            // returns null if it cannot be parsed.
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());
                                // sdc now holds this goal's start date
                                sdc = startDate;

                                Date endDate;
                                // With an end date, days are filled only once the goal has ended;
                                // a goal whose end is later than now gets no placeholders in this
                                // branch.
                                if (goalSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {
                                        SimpleDateFormat DF = new SimpleDateFormat(Constants.DATE_FORMAT);
                                        String toDate = null;
                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endDate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                            toDate = DF.format(endDate);
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:1", pe);
                                            log.error("loadData:1", pe);
                                            endDate = null;
                                        }

                                        // Each pass resets the calendar to the start day and adds
                                        // cntr days, so pass n lands on start plus n days. The
                                        // three-argument set changes only year, month and day and
                                        // leaves the time of day from getInstance, which does not
                                        // affect the day key.
                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // Fills every walked day except the end day, but only
                                            // where an entry already exists and its blood-pressure
                                            // slot is empty; days with no entry are skipped, never
                                            // created. Example: start day 1, end day 3: days 1 and
                                            // 2 get the placeholder, day 3 does not and ends the
                                            // walk.
                                            if (!toDate.equals(sdf1.format(cal.getTime())) && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).BloodPressure == null) {

                                                    frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).BloodPressure = BPMeasurement;

                                            }
                                            if (toDate.equals(sdf1.format(cal.getTime())) || endDate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended goal: the walk runs from the start day through
                                    // today's key inclusive. Example: a goal started three days
                                    // ago visits four day keys, ending with today's.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                    int cntr = 0;
                                    Calendar cal = Calendar.getInstance();
                                    do {
                                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                        cal.add(Calendar.DATE, cntr++);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);

                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).BloodPressure == null) {
                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).BloodPressure = BPMeasurement;
                                        }

                                        if (todateDate.equals(sdf1.format(cal.getTime())))
                                            break;
                                    } while (true);
                                }

                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:setGoalValueInJSON", pe);
                                log.error(TAG + " BP : loadData:setGoalValueInJSON ", pe);
                            }

                        }
                    }

                    // Weight-goal section. The whole section sits in one try block, so any
                    // exception inside it is logged and the sections after it still run.
                    try {
                        GoalSettings goalSettingsScale = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue(), false);
                        if (isGoalBadgeNeedToShow(goalSettingsScale)) {
                            // The scale variant of getGoalEndDate returns the goal's end date or
                            // null, so readings are fetched for the whole goal range rather than
                            // only up to the tab.
                            ArrayList<ScaleMeasurement> scaleMeasurements = geWitchHelper.getScaleDataForDates(goalSettingsScale.getStartDate(), getGoalEndDate(goalSettingsScale,true), true);


                            ArrayList<ScaleMeasurements> scaleMeasurementsArrayList = new ArrayList<>();
                            if (scaleMeasurements != null && scaleMeasurements.size() > 0) {
                                // Records the time of the first returned reading; the pregnancy
                                // section and showMeasurements compare it with
                                // latestAdvancedSettingsDate.
                                latestScaleGoalDate = scaleMeasurements.get(0).getMeasurementTime();
                                for (ScaleMeasurement scaleMeasurement : scaleMeasurements) {
                                    ScaleMeasurements measurement = new ScaleMeasurements(scaleMeasurement);
                                    measurement.goalValueInJSON(goalSettingsScale.getGoal());
                                    scaleMeasurementsArrayList.add(measurement);

                                }
                            }
                            // The long-term goal takes its target from the first element's weight
                            // target, its base weight from the last element, and its latest weight
                            // from the first element when there are two or more. Example: weights
                            // 72, 75 and 78 in list order with target 70 give goal 70, base 78 and
                            // latest 72; a single reading of 78 gives base and latest both 78.
                            if (scaleMeasurementsArrayList.size() > 0) {
                                scaleLongTermGoal = new ScaleLongTermGoal();
                                scaleLongTermGoal.setStartDate(goalSettingsScale.getStartDate());
                                scaleLongTermGoal.setEndDate(goalSettingsScale.getEndDate());
                                scaleLongTermGoal.setGoalWeight(scaleMeasurementsArrayList.get(0).getWeightTargetKG());
                                scaleLongTermGoal.setBaseMeasurementWeight(scaleMeasurementsArrayList.get(scaleMeasurementsArrayList.size() - 1).getWeightKg());
                                if (scaleMeasurementsArrayList.size() > 1) {
                                    scaleLongTermGoal.setLongTermLastMeasurementWeight(scaleMeasurementsArrayList.get(0).getWeightKg());
                                } else {
                                    scaleLongTermGoal.setLongTermLastMeasurementWeight(scaleLongTermGoal.getBaseMeasurementWeight());
                                }


                                // Walks from the last element towards index 0. The first pass only
                                // seeds goalVal with that element's target and goalPreVal with its
                                // weight, and fixes the direction; goalAchieved is used as a phase
                                // flag, 0 before the seed and 1 after, and the seeding element
                                // itself is neither rated nor stored.
                                boolean isGoalUp = false;
                                float goalVal = 0.0f, goalPreVal = 0.0f;
                                int goalAchieved = 0;
                                for (int i = scaleMeasurementsArrayList.size() - 1; i >= 0; i--) {
                                    if (goalAchieved == 0 && i == scaleMeasurementsArrayList.size() - 1) {
                                        goalVal = scaleMeasurementsArrayList.get(i).getWeightTargetKG();
                                        goalPreVal = scaleMeasurementsArrayList.get(i).getWeightKg();
                                        isGoalUp = goalVal > goalPreVal;
                                        goalAchieved = 1;
                                    } else if (goalAchieved == 1) {
                                        if (isGoalUp) {
                                            // Gain goal: a reading counts as achieved when it is
                                            // not below the previous one or lies within one
                                            // kilogram either side of the target.
                                            if (goalPreVal <= scaleMeasurementsArrayList.get(i).getWeightKg() || ((goalVal - 1.0f) <= scaleMeasurementsArrayList.get(i).getWeightKg() && scaleMeasurementsArrayList.get(i).getWeightKg() <= (goalVal + 1.0f))) {
                                                scaleMeasurementsArrayList.get(i).setGoalAchieved(true);
                                            } else {
                                                scaleMeasurementsArrayList.get(i).setGoalAchieved(false);
                                            }
                                        } else {
                                            // Lose goal: achieved when not above the previous
                                            // reading or within one kilogram of the target.
                                            // Example: target 70 and previous 78: 77 passes; a
                                            // next reading of 77.5 fails, since it rose and lies
                                            // outside 69 to 71.
                                            if (goalPreVal >= scaleMeasurementsArrayList.get(i).getWeightKg() || ((goalVal - 1.0f) <= scaleMeasurementsArrayList.get(i).getWeightKg() && scaleMeasurementsArrayList.get(i).getWeightKg() <= (goalVal + 1.0f))) {
                                                scaleMeasurementsArrayList.get(i).setGoalAchieved(true);
                                            } else {
                                                scaleMeasurementsArrayList.get(i).setGoalAchieved(false);
                                            }
                                        }

                                        String date = getMeasurementDate(scaleMeasurementsArrayList.get(i).getMeasurementTime());

                                        // With an empty map, the tab's category is registered
                                        // under the reading's own day key, which need not be this
                                        // tab's title.
                                        if (frgAdapter.goalBadgeCategories.size() == 0) {
                                            goalBadgeCategory.Scale = scaleMeasurementsArrayList.get(i);
                                            goalBadgeCategory.ScaleLongTermGoal = scaleLongTermGoal;
                                            frgAdapter.goalBadgeCategories.put(date, goalBadgeCategory);
                                        } else {
                                            // Otherwise only a reading from this tab's day with an
                                            // existing entry is stored. Each such reading
                                            // overwrites the slot along with the long-term goal,
                                            // and since the walk moves towards index 0, the
                                            // matching reading nearest index 0 is the one left.
                                            if(frgAdapter.goalBadgeCategories.get(date) != null && goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                                if (frgAdapter.goalBadgeCategories.get(date).Scale == null || (frgAdapter.goalBadgeCategories.get(date).Scale != null)) {
                                                    goalBadgeCategory.Scale = scaleMeasurementsArrayList.get(i);
                                                    goalBadgeCategory.ScaleLongTermGoal = scaleLongTermGoal;
                                                    frgAdapter.goalBadgeCategories.get(date).Scale = goalBadgeCategory.Scale;
                                                    frgAdapter.goalBadgeCategories.get(date).ScaleLongTermGoal = scaleLongTermGoal;

                                                }
                                            }
                                        }
                                        // The current reading becomes the previous value for the
                                        // next comparison.
                                        goalPreVal = scaleMeasurementsArrayList.get(i).getWeightKg();
                                    }

                                }

                                // Fill step for days without a stored reading: a goal-only scale
                                // object and the long-term goal go into empty slots across the
                                // goal's range, following the same rules as the blood-pressure day
                                // walk.
                                Date td = new Date();
                                Calendar cal = Calendar.getInstance();
                                Date startDate = null;
                                try {
                                    SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettingsScale.getStartDate());
                                } catch (ParseException pe) {
                                    App.error(TAG, "loadData:2", pe);
                                    log.error("loadData:2", pe);
                                }
                                ScaleMeasurements ScaleMeasurement = new ScaleMeasurements();
                                ScaleMeasurement.goalValueInJSON(goalSettingsScale.getGoal());
                                try {
                                    Date endDate;
                                    // Open-ended goal: fromDate is the start day's key and toDate
                                    // is today's key.
                                    if (goalSettingsScale.getEndDate() == null) {
                                        SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);

                                        String fromDate = sdfDate.format(startDate);
                                        String toDate = sdfDate.format(td);

                                        // An empty map gets this tab's category registered under
                                        // the goal's start day key.
                                        if (frgAdapter.goalBadgeCategories.size() == 0) {
                                            goalBadgeCategory.Scale = ScaleMeasurement;
                                            goalBadgeCategory.ScaleLongTermGoal = scaleLongTermGoal;
                                            frgAdapter.goalBadgeCategories.put(fromDate, goalBadgeCategory);
                                        }

                                        // Goal started today: only one key is involved, and the
                                        // calendar has not been moved yet, so it still formats as
                                        // today, the same key as fromDate.
                                        if (fromDate.equalsIgnoreCase(toDate)) {
                                            if (frgAdapter.goalBadgeCategories.get(fromDate).Scale == null)
                                                frgAdapter.goalBadgeCategories.get(fromDate).Scale = ScaleMeasurement;
                                            if (frgAdapter.goalBadgeCategories.get(sdfDate.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdfDate.format(cal.getTime())).ScaleLongTermGoal == null) {
                                                frgAdapter.goalBadgeCategories.get(sdfDate.format(cal.getTime())).ScaleLongTermGoal = scaleLongTermGoal;

                                            }
                                        } else {

                                            // Otherwise every day from start through today that
                                            // has an entry gets the goal-only scale object and the
                                            // long-term goal, each only where that slot is still
                                            // empty.
                                            int cntr = 0;

                                            do {
                                                // The walk begins at the goal's start day and moves
                                                // one day per pass until it reaches today's key.
                                                cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(startDate)), Integer.parseInt(new SimpleDateFormat("MM").format(startDate)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(startDate)));
                                                cal.add(Calendar.DATE, cntr++);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);

                                                if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale == null) {

                                                    frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale = ScaleMeasurement;

                                                }
                                                if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).ScaleLongTermGoal == null) {
                                                    frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).ScaleLongTermGoal = scaleLongTermGoal;
                                                }

                                                if (sdf1.format(cal.getTime()).equalsIgnoreCase(toDate))
                                                    break;
                                            } while (true);
                                        }
                                    } else {
                                        // With an end date, the fill only happens once the goal
                                        // has ended, as in the blood-pressure section.
                                        if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettingsScale.getEndDate()).getTime() <= new Date().getTime()) {

                                            try {
                                                SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                                endDate = simpleDFYYYYMMDD.parse(goalSettingsScale.getEndDate());
                                            } catch (ParseException pe) {
                                                App.error(TAG, "loadData:5", pe);
                                                endDate = null;
                                                log.error("loadData:5 ", pe);
                                            }

                                            SimpleDateFormat DF = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            String fDate = DF.format(startDate);
                                            String tDate = DF.format(endDate);

                                            if (frgAdapter.goalBadgeCategories.size() == 0) {
                                                goalBadgeCategory.Scale = ScaleMeasurement;
                                                goalBadgeCategory.ScaleLongTermGoal = scaleLongTermGoal;

                                                frgAdapter.goalBadgeCategories.put(fDate, goalBadgeCategory);
                                            }

                                            // Start and end on different days: both slots are
                                            // filled on every walked day except the end day, and
                                            // the walk stops on reaching the end day.
                                            if (!fDate.equalsIgnoreCase(tDate)) {

                                                int cntr = 0;
                                                do {
                                                    cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(startDate)), Integer.parseInt(new SimpleDateFormat("MM").format(startDate)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(startDate)));
                                                    cal.add(Calendar.DATE, cntr++);
                                                    SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);

                                                    if (!tDate.equals(sdf1.format(cal.getTime()))) {
                                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale == null) {

                                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale = ScaleMeasurement;

                                                        }

                                                    }
                                                    if (!tDate.equals(sdf1.format(cal.getTime()))) {
                                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).ScaleLongTermGoal == null) {
                                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).ScaleLongTermGoal = scaleLongTermGoal;

                                                        }
                                                    }

                                                    if (sdf1.format(cal.getTime()).equalsIgnoreCase(tDate) || endDate.getTime() > new Date().getTime())
                                                        break;
                                                } while (true);
                                            } else {
                                                // Same-day goal: the start key gets the scale slot,
                                                // while the long-term goal lookup uses the calendar,
                                                // which still holds the current time and so gives
                                                // today's key.
                                                if (frgAdapter.goalBadgeCategories.get(fDate) != null && frgAdapter.goalBadgeCategories.get(fDate).Scale == null) {
                                                    frgAdapter.goalBadgeCategories.get(fDate).Scale = ScaleMeasurement;
                                                }
                                                if (frgAdapter.goalBadgeCategories.get(DF.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(DF.format(cal.getTime())).ScaleLongTermGoal == null) {
                                                    frgAdapter.goalBadgeCategories.get(DF.format(cal.getTime())).ScaleLongTermGoal = scaleLongTermGoal;
                                                }
                                            }
                                        }

                                    }
                                } catch (ParseException pe) {
                                    App.error(TAG, "Scale = ", pe);
                                    log.error(TAG + " _Scale: " + pe);
                                }
                            } else {
                                scaleLongTermGoal = new ScaleLongTermGoal();
                                scaleLongTermGoal.setStartDate(goalSettingsScale.getStartDate());
                                scaleLongTermGoal.setEndDate(goalSettingsScale.getEndDate());
                                try {
                                    JSONObject goalInJSON = new JSONObject(goalSettingsScale.getGoal());
                                    scaleLongTermGoal.setGoalWeight(Float.parseFloat(goalInJSON.getString("WeightKG")));
                                } catch (JSONException jex) {
                                    App.error(TAG, "loadData:6", jex);
                                    log.error(TAG + "loadData:6 " + jex);
                                }
                                scaleLongTermGoal.setBaseMeasurementWeight(0.0f);
                                scaleLongTermGoal.setLongTermLastMeasurementWeight(0.0f);
                                ScaleMeasurements scaleGoalMeasurement = new ScaleMeasurements();
                                scaleGoalMeasurement.goalValueInJSON(goalSettingsScale.getGoal());
                                goalBadgeCategory.Scale = scaleGoalMeasurement;


                                Date td = new Date();
                                SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Calendar cal = Calendar.getInstance();
                                // The day fill below repeats the fill step used when readings
                                // exist, with scaleGoalMeasurement as the placeholder and the same
                                // end-date rules.
                                try {
                                    Date startDate = simpleDF.parse(goalSettingsScale.getStartDate());
                                    Date endDate;
                                    if (goalSettingsScale.getEndDate() == null) {
                                        SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                        String fromDate = sdfDate.format(startDate);
                                        String toDate = sdfDate.format(td);

                                        if (frgAdapter.goalBadgeCategories.size() == 0) {
                                            goalBadgeCategory.Scale = scaleGoalMeasurement;
                                            goalBadgeCategory.ScaleLongTermGoal = scaleLongTermGoal;
                                            frgAdapter.goalBadgeCategories.put(fromDate, goalBadgeCategory);
                                        }

                                        // Goal started today: the calendar still holds the current
                                        // time, so both lookups resolve to today's key.
                                        if (fromDate.equalsIgnoreCase(toDate)) {
                                            if (frgAdapter.goalBadgeCategories.get(fromDate) != null && frgAdapter.goalBadgeCategories.get(fromDate).Scale == null)
                                                frgAdapter.goalBadgeCategories.get(fromDate).Scale = scaleGoalMeasurement;
                                            if (frgAdapter.goalBadgeCategories.get(sdfDate.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdfDate.format(cal.getTime())).ScaleLongTermGoal == null) {
                                                frgAdapter.goalBadgeCategories.get(sdfDate.format(cal.getTime())).ScaleLongTermGoal = scaleLongTermGoal;

                                            }
                                        } else {

                                            int cntr = 0;

                                            do {
                                                cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(startDate)), Integer.parseInt(new SimpleDateFormat("MM").format(startDate)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(startDate)));
                                                cal.add(Calendar.DATE, cntr++);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);

                                                if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale == null) {

                                                    frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale = scaleGoalMeasurement;

                                                }
                                                if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).ScaleLongTermGoal == null) {
                                                    frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).ScaleLongTermGoal = scaleLongTermGoal;
                                                }

                                                if (sdf1.format(cal.getTime()).equalsIgnoreCase(toDate))
                                                    break;
                                            } while (true);
                                        }
                                    } else {

                                        if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettingsScale.getEndDate()).getTime() <= new Date().getTime()) {
                                            endDate = simpleDF.parse(goalSettingsScale.getEndDate());
                                            SimpleDateFormat DF = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            String fDate = DF.format(startDate);
                                            String tDate = DF.format(endDate);

                                            if (frgAdapter.goalBadgeCategories.size() == 0) {
                                                goalBadgeCategory.Scale = scaleGoalMeasurement;
                                                goalBadgeCategory.ScaleLongTermGoal = scaleLongTermGoal;
                                                frgAdapter.goalBadgeCategories.put(fDate, goalBadgeCategory);
                                            }

                                            // Different start and end days: the walk fills both
                                            // slots on every day except the end day.
                                            if (!fDate.equalsIgnoreCase(tDate)) {

                                                int cntr = 0;
                                                do {
                                                    cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(startDate)), Integer.parseInt(new SimpleDateFormat("MM").format(startDate)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(startDate)));
                                                    cal.add(Calendar.DATE, cntr++);
                                                    SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);

                                                    if (!tDate.equals(sdf1.format(cal.getTime()))) {
                                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale == null) {

                                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale = scaleGoalMeasurement;

                                                        }

                                                    }
                                                    if (!tDate.equals(sdf1.format(cal.getTime()))) {
                                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).ScaleLongTermGoal == null) {
                                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).ScaleLongTermGoal = scaleLongTermGoal;

                                                        }
                                                    }

                                                    if (sdf1.format(cal.getTime()).equalsIgnoreCase(tDate) || endDate.getTime() > new Date().getTime())
                                                        break;
                                                } while (true);
                                            } else {
                                                if (frgAdapter.goalBadgeCategories.get(fDate) != null && frgAdapter.goalBadgeCategories.get(fDate).Scale == null) {
                                                    frgAdapter.goalBadgeCategories.get(fDate).Scale = scaleGoalMeasurement;
                                                }
                                                if (frgAdapter.goalBadgeCategories.get(DF.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(DF.format(cal.getTime())).ScaleLongTermGoal == null) {
                                                    frgAdapter.goalBadgeCategories.get(DF.format(cal.getTime())).ScaleLongTermGoal = scaleLongTermGoal;
                                                }
                                            }
                                        }
                                    }
                                } catch (ParseException pe) {
                                    App.error(TAG, "loadData:7", pe);
                                    log.error("loadData:7", pe);
                                }
                            }
                        }
                    }catch (Exception e){
                        log.error(TAG + " Scale Goal : " + e.getMessage());
                    }


                    //Blood Glucose

                    goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.BloodGlucoseClass.getValue(), false);
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        ArrayList<GlucoseMeasurements> glucoseMeasurements = glucoseHelper.getBloodGlucoseDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings));
                        if (glucoseMeasurements != null && glucoseMeasurements.size() > 0) {
                            for (GlucoseMeasurements glMeasurement : glucoseMeasurements) {
                                BGMeasurement measurement = new BGMeasurement(glMeasurement);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());
                                String date = getMeasurementDate(measurement.getMeasurementTime());

                                // Only readings from this tab's day are stored; the first dated
                                // one for the day keeps the slot.
                                if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                    if (frgAdapter.goalBadgeCategories.size() == 0) {
                                        goalBadgeCategory.BloodGlucose = measurement;
                                        frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                    } else {
                                        if(frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodGlucose == null ||
                                                        (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodGlucose != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodGlucose.getMeasurementDate() == null))) {
                                            frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodGlucose = measurement;
                                        }
                                    }
                                }
                            }
                            // After all readings, an existing entry whose glucose slot is still
                            // empty gets a goal-only object, so the badge can show the target on a
                            // day without readings.
                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodGlucose == null) {
                                BGMeasurement bGMeasurement = new BGMeasurement();
                                bGMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).BloodGlucose = bGMeasurement;
                            }
                        } else {
                            BGMeasurement BGMeasurement = new BGMeasurement();
                            BGMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());


                                if (goalSettings.getEndDate() != null) {
                                    // As elsewhere, only a goal that has already ended is spread
                                    // over its days.
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {
                                        Date endate;
                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:9", pe);
                                            log.error("loadData:9", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // Here the end-day test comes before the fill, so the
                                            // end day is never filled. Example: start day 1, end
                                            // day 3: days 1 and 2 are filled, and the walk stops
                                            // on day 3.
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())))
                                                break;
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).BloodGlucose == null) {

                                                    frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).BloodGlucose = BGMeasurement;

                                            }
                                            if (endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended goal: every day from start through today with an
                                    // entry and an empty glucose slot gets the placeholder.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);


                                                if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).BloodGlucose == null)
                                                    frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).BloodGlucose = BGMeasurement;


                                            if (todateDate.equals(sdf1.format(cal.getTime())))
                                                break;
                                        } while (true);
                                    }

                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:8", pe);
                                log.error(TAG + " BG loadData:8", pe);
                            }

                        }
                    }


                    //Temperature
                    goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.TemperatureClass.getValue(), false);
                    // Temperature section: the same shape as blood glucose, with TempMeasurement
                    // objects going into the Temperature slot.
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        ArrayList<TemperatureMeasurements> temperatureMeasurements = temperatureDataHelper.getTemperatureDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings));
                        if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                            for (TemperatureMeasurements tempMeasurement : temperatureMeasurements) {
                                TempMeasurement measurement = new TempMeasurement(tempMeasurement);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());
                                String date = getMeasurementDate(measurement.getMeasurementTime());

                                // Only readings from this tab's day are stored; a slot whose
                                // object has a null measurement date still counts as free.
                                if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                    if (frgAdapter.goalBadgeCategories.size() == 0) {
                                        goalBadgeCategory.Temperature = measurement;
                                        frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                    } else {
                                        if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Temperature == null ||
                                                        (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Temperature != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Temperature.getMeasurementDate() == null))) {
                                            frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Temperature = measurement;
                                        }
                                    }
                                }
                            }
                            // Runs once after the loop and fills this tab's empty temperature slot
                            // with a goal-only object.
                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Temperature == null) {
                                TempMeasurement tempMeasurement = new TempMeasurement();
                                tempMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Temperature = tempMeasurement;
                            }
                        } else {
                            TempMeasurement tempMeasurement = new TempMeasurement();
                            tempMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());


                                if (goalSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {

                                        Date endate;
                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:9", pe);
                                            log.error("loadData:9", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // The end day is skipped: the loop leaves before
                                            // filling once the calendar reaches the end day's key.
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())))
                                                break;
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Temperature == null) {
                                                frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Temperature = tempMeasurement;

                                            }
                                            if (endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended goal: the walk fills from the start day through
                                    // today's key inclusive.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                            int cntr = 0;
                                            Calendar cal = Calendar.getInstance();
                                            do {
                                                cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                                cal.add(Calendar.DATE, cntr++);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);


                                                if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Temperature == null)
                                                    frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Temperature = tempMeasurement;


                                                if (todateDate.equals(sdf1.format(cal.getTime())))
                                                    break;
                                            } while (true);
                                        }
                                    }

                            catch (ParseException pe) {
                                App.error(TAG, "loadData:8", pe);
                                log.error(TAG + " Temperature loadData:8", pe);
                            }
                        }
                    }



                    //Pulse
                    goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.PulseClass.getValue(), false);
                    // Pulse section: readings come from PulseAreaDataHelper through
                    // pulseDataHelper; as with blood pressure, the goal-only fallback runs inside
                    // the loop after each reading.
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        ArrayList<PulseMeasurements> pulseMeasurements = pulseDataHelper.getPulseDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings));
                        if (pulseMeasurements != null && pulseMeasurements.size() > 0) {
                            for (PulseMeasurements alPulseMeasurement : pulseMeasurements) {
                                PulseMeasurement measurement = new PulseMeasurement(alPulseMeasurement);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());
                                // Pulse readings supply their day key through getMeasurementDate,
                                // whereas other classes use getMeasurementTime, getStartTime or
                                // getDate.
                                String date = getMeasurementDate(measurement.getMeasurementDate());

                                if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                    if (frgAdapter.goalBadgeCategories.size() == 0) {
                                        goalBadgeCategory.Pulse = measurement;
                                        frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                    } else {
                                        if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Pulse == null ||
                                                        (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Pulse != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Pulse.getMeasurementDate() == null))) {
                                            frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Pulse = measurement;
                                        }
                                    }
                                }
                                // Inside the loop: once any reading has been handled, an existing
                                // entry with an empty pulse slot gets a goal-only object.
                                if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Pulse == null) {
                                    PulseMeasurement PulseMeasurement = new PulseMeasurement();
                                    PulseMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                                    frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Pulse = PulseMeasurement;
                                }
                            }
                        } else {
                            PulseMeasurement PulseMeasurement = new PulseMeasurement();
                            PulseMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());
                                Date endate;

                                if (goalSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {

                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:11", pe);
                                            log.error("loadData:11", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // The end day is never filled, because the break comes
                                            // before the fill.
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())))
                                                break;
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Pulse == null) {
                                                frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Pulse = PulseMeasurement;

                                            }
                                            if (endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended goal: the walk fills empty pulse slots from the
                                    // start day through today's key inclusive.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                    int cntr = 0;
                                    Calendar cal = Calendar.getInstance();
                                    do {
                                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                        cal.add(Calendar.DATE, cntr++);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);


                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Pulse == null) {
                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Pulse = PulseMeasurement;

                                        }

                                        if (todateDate.equals(sdf1.format(cal.getTime())))
                                            break;
                                    } while (true);
                                }
                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:10", pe);
                                log.error(TAG + " Pulse = loadData:10", pe);
                            }

                        }
                    }


                    // getting ecg measurements
                    goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.ECGClass.getValue(), false);
                    // ECG section: the same shape as pulse, with the fallback inside the loop; the
                    // boolean passed to the query is forwarded unchanged.
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        ArrayList<ECGMeasurements> ecgMeasurements = ecgDataHelper.getECgPulseDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings), false);
                        if (ecgMeasurements != null && ecgMeasurements.size() > 0) {
                            for (ECGMeasurements obECGMeasurement : ecgMeasurements) {
                                ECGMeasurement measurement = new ECGMeasurement(obECGMeasurement);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());
                                String date = getMeasurementDate(measurement.getMeasurementDate());

                                if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                    if (frgAdapter.goalBadgeCategories.size() == 0) {
                                        goalBadgeCategory.Ecg = measurement;
                                        frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                    } else {
                                        if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Ecg == null ||
                                                        (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Ecg != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Ecg.getMeasurementDate() == null))) {
                                            frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Ecg = measurement;
                                        }
                                    }
                                }
                                // Runs after every reading and fills this tab's empty ECG slot
                                // with a goal-only object.
                                if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Ecg == null) {
                                    ECGMeasurement ECGMeasurement = new ECGMeasurement();
                                    ECGMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                                    frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Ecg = ECGMeasurement;
                                }
                            }
                        } else {
                            ECGMeasurement ECGMeasurement = new ECGMeasurement();
                            ECGMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());
                                Date endate;

                                if (goalSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {

                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:11", pe);
                                            log.error("loadData:11", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // The end day is skipped, since the break precedes the
                                            // fill.
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())))
                                                break;
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Ecg == null) {
                                                frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Ecg = ECGMeasurement;

                                            }
                                            if (endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended goal: the walk runs from the start day through
                                    // today's key inclusive.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                    int cntr = 0;
                                    Calendar cal = Calendar.getInstance();
                                    do {
                                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                        cal.add(Calendar.DATE, cntr++);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);


                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Ecg == null) {
                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Ecg = ECGMeasurement;

                                        }

                                        if (todateDate.equals(sdf1.format(cal.getTime())))
                                            break;
                                    } while (true);
                                }
                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:10", pe);
                                log.error(TAG + " Pulse = loadData:10", pe);
                            }

                        }
                    }


                    //Pulse Oximeter
                    goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.PulseOximeterClass.getValue(), false);
                    // Pulse-oximeter section: readings come from PulseDataHelper through
                    // pulseOximeterHelper. The day key comes from getStartTime, and a slot counts
                    // as free when its object's getStartDate is null.
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        ArrayList<POMeasurements> pulseOximeterMeasurements = pulseOximeterHelper.getPulseOximeterDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings));
                        if (pulseOximeterMeasurements != null && pulseOximeterMeasurements.size() > 0) {
                            for (POMeasurements alPulseMeasurement : pulseOximeterMeasurements) {
                                POMeasurement measurement = new POMeasurement(alPulseMeasurement);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());
                                String date = getMeasurementDate(measurement.getStartTime());

                                if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                    if (frgAdapter.goalBadgeCategories.size() == 0) {
                                        goalBadgeCategory.PulseOximeter = measurement;
                                        frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                    } else {

                                        if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).PulseOximeter == null ||
                                                        (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).PulseOximeter != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).PulseOximeter.getStartDate() == null))) {
                                            frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).PulseOximeter = measurement;
                                        }
                                    }
                                }
                            }
                            // Runs once after the loop and leaves a goal-only object in this tab's
                            // empty pulse-oximeter slot.
                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).PulseOximeter == null) {
                                POMeasurement POMeasurement = new POMeasurement();
                                POMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).PulseOximeter = POMeasurement;
                            }
                        } else {
                            POMeasurement POMeasurement = new POMeasurement();
                            POMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());


                                if (goalSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {

                                        Date endate;
                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:13", pe);
                                            log.error("loadData:13", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // The end day is skipped, because the loop breaks
                                            // there before filling.
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())))
                                                break;
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).PulseOximeter == null) {
                                                frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).PulseOximeter = POMeasurement;

                                            }
                                            if (endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended goal: the walk fills from the start day through
                                    // today's key inclusive.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                    int cntr = 0;
                                    Calendar cal = Calendar.getInstance();
                                    do {
                                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                        cal.add(Calendar.DATE, cntr++);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);


                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).PulseOximeter == null)
                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).PulseOximeter = POMeasurement;

                                        if (todateDate.equals(sdf1.format(cal.getTime())))
                                            break;
                                    } while (true);
                                }
                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:12", pe);
                                log.error(TAG + " loadData:12 ", pe);
                            }

                        }
                    }

                    //Activity
                    goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), false);
                    // Activity section: the same shape as blood glucose, with the fallback after
                    // the loop.
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        ArrayList<ASMeasurement> ASMeasurements = asDataHelper.getActivitySensorDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings));
                        if (ASMeasurements != null && ASMeasurements.size() > 0) {
                            for (ASMeasurement asMeasurement : ASMeasurements) {
                                ASMeasurements measurement = new ASMeasurements(asMeasurement);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());
                                // A reading counts only when, with the goal JSON applied, its goal
                                // step target is above zero; any other reading is neither stored
                                // nor compared with the tab day.
                                if (measurement.getGoalTargetSteps() > 0) {
                                    String date = getMeasurementDate(measurement.getMeasurementDate());

                                    if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                        if (frgAdapter.goalBadgeCategories.size() == 0) {
                                            goalBadgeCategory.Activity = measurement;
                                            frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                        } else {

                                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                    (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Activity == null ||
                                                            (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Activity != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Activity.getMeasurementDate() == null))) {

                                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Activity = measurement;
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs once after the loop and fills this tab's empty activity slot
                            // with a goal-only object.
                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Activity == null) {
                                ASMeasurements asMeasurements = new ASMeasurements();
                                asMeasurements.setGoalValueInJSON(goalSettings.getGoal());
                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Activity = asMeasurements;
                            }
                        } else {
                            ASMeasurements asMeasurements = new ASMeasurements();
                            asMeasurements.setGoalValueInJSON(goalSettings.getGoal());
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());
                                Date endate;

                                if (goalSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {

                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:15", pe);
                                            log.error("loadData:15 ", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // The end day is skipped, since the break precedes the
                                            // fill.
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())))
                                                break;
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Activity == null) {
                                                frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Activity = asMeasurements;

                                            }
                                            if (endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended goal: every day from start through today with an
                                    // entry and an empty activity slot gets the placeholder.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                    int cntr = 0;
                                    Calendar cal = Calendar.getInstance();
                                    do {
                                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                        cal.add(Calendar.DATE, cntr++);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);


                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Activity == null)
                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Activity = asMeasurements;

                                        if (todateDate.equals(sdf1.format(cal.getTime())))
                                            break;
                                    } while (true);
                                }
                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:14", pe);
                                log.error(TAG + " Activity : loadData:14", pe);
                            }

                        }
                    }

                    //Sleep
                    goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.SleepClass.getValue(), false);
                    // Sleep section: the same shape as activity.
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        ArrayList<SleepMeasurements> sleepMeasurements = sleepDataHelper.getSleepDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings));
                        if (sleepMeasurements != null && sleepMeasurements.size() > 0) {
                            for (SleepMeasurements asleepMeasurement : sleepMeasurements) {
                                SleepMeasurement measurement = new SleepMeasurement(asleepMeasurement);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());

                                // Only readings whose sleep goal in minutes is above zero count;
                                // the day key comes from getDate, and a slot counts as free when
                                // its getDate is null.
                                if (measurement.getGoalSleepMinuteValue() > 0) {
                                    String date = getMeasurementDate(measurement.getDate());

                                    if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                        if (frgAdapter.goalBadgeCategories.size() == 0) {
                                            goalBadgeCategory.Sleep = measurement;
                                            frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                        } else {

                                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                    (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Sleep == null ||
                                                            (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Sleep != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Sleep.getDate() == null))) {

                                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Sleep = measurement;
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs once after the loop and fills this tab's empty sleep slot with
                            // a goal-only object.
                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                    frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Sleep == null) {
                                SleepMeasurement sleepMeasurement = new SleepMeasurement();
                                sleepMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Sleep = sleepMeasurement;
                            }

                        } else {
                            SleepMeasurement sleepMeasurement = new SleepMeasurement();
                            sleepMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());
                                Date endate;
                                if (goalSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {

                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:17", pe);
                                            log.error("loadData:17", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // The end day is skipped, because the loop breaks
                                            // there before filling.
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())))
                                                break;
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Sleep == null) {
                                                frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Sleep = sleepMeasurement;

                                            }
                                            if (endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended goal: the walk runs from the start day through
                                    // today's key inclusive.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                    int cntr = 0;
                                    Calendar cal = Calendar.getInstance();
                                    do {
                                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                        cal.add(Calendar.DATE, cntr++);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);

                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Sleep == null)
                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Sleep = sleepMeasurement;

                                        if (todateDate.equals(sdf1.format(cal.getTime())))
                                            break;
                                    } while (true);
                                }
                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:16", pe);
                                log.error(TAG + " Sleep loadData:16 ", pe);
                            }

                        }
                    }

                    //Scale
                    AdvancedScaleSettings advancedScaleSettings = AdvancedScaleSettingsDataHelper.getAdvancedScaleSettings(goalBadgeCategory.measurementDateTime, true);
                    // Pregnancy section: instead of a goal setting it uses the advanced scale
                    // settings in force at the tab's time, and only when their mode is Pregnant.
                    // Readings cover the settings' start and end dates through the two-argument
                    // scale query.
                    if (advancedScaleSettings != null && (advancedScaleSettings.getModeValue() == Enumeration.UserMode.Pregnant)) {
                        ArrayList<ScaleMeasurement> advancedScaleMeasurements = geWitchHelper.getScaleDataForDates(advancedScaleSettings.getStartDate(), advancedScaleSettings.getEndDate());
                        if (advancedScaleMeasurements != null && advancedScaleMeasurements.size() > 0) {
                            // True until the first reading of this tab's day has been handled; it
                            // lets that first reading replace whatever the weight-goal section put
                            // into the scale slot.
                            boolean isGoalCreated = true;
                            // Records the first returned reading's time for the precedence test
                            // against the weight goal.
                            latestAdvancedSettingsDate = advancedScaleMeasurements.get(0).getMeasurementTime();
                            for (ScaleMeasurement asMeasurement : advancedScaleMeasurements) {
                                ScaleMeasurements scaleMeasurementsItem = new ScaleMeasurements(asMeasurement);
                                scaleMeasurementsItem.setAdvancedScaleSettings(advancedScaleSettings);
                                float currentWeightKg = asMeasurement.getWeightKg();
                                // The weight stored in the settings is the reference that every
                                // reading is compared with.
                                float intialWeightKg = advancedScaleSettings.getAdvancedScaleSettingsWeightKg();
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                int weeknum = 0;
                                try {
                                    Date stDate = format.parse(advancedScaleSettings.getStartDate());
                                    Date enDate = format.parse(asMeasurement.getMeasurementTime());
                                    // The week number counts from week 1 on the start date, like
                                    // Utilities.getWeekDaysCeil, so 3.2 and exactly 3.0 both
                                    // become week 4. If parsing fails the week stays 0.
                                    double num_weeks = Utilities.getWeekDays(stDate, enDate);
                                    weeknum = (int) Math.floor(num_weeks) + 1;
                                } catch (ParseException ex) {
                                    App.error(TAG, "AdvanceScaleWeekDays parse error: ", ex);
                                }

                                // BMI is taken from the reference weight; with a flag that is true
                                // for exactly one baby and the week number, it selects a
                                // PregnanciesGoal weight range.
                                float BMI = com.obbetia.connect.healthmanager.core.util.Utilities.getBMIFromWeightKg(activity, intialWeightKg);
                                PregnanciesGoal WeightBMIData = PregnanciesGoal.getWeightBMIRange(BMI, advancedScaleSettings.getAdvancedScaleSettingsNumberOfBabies() == 1, weeknum);
                                if(WeightBMIData!=null){
                                    // A reading achieves the goal when it lies within the allowed
                                    // range below and above the reference weight. Example:
                                    // reference 60 kg with low 1 and high 3 gives limits 59 and
                                    // 63, so 62 passes and 64 fails. With no range found, the
                                    // reading is stored without a rating and isGoalValueAvailable
                                    // stays unset.
                                    float lowLimit = intialWeightKg - WeightBMIData.getLow();
                                    float highLimit = intialWeightKg + WeightBMIData.getHigh();

                                    if ((currentWeightKg >= lowLimit) && (currentWeightKg <= highLimit)) {
                                        scaleMeasurementsItem.setGoalAchieved(true);
                                    } else {
                                        scaleMeasurementsItem.setGoalAchieved(false);
                                    }
                                    scaleMeasurementsItem.isGoalValueAvailable = true;
                                }
                                String date = getMeasurementDate(scaleMeasurementsItem.getMeasurementTime());
                                // Only readings from this tab's day are stored.
                                if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                    if (frgAdapter.goalBadgeCategories.size() == 0)
                                        frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                    // A category just registered has its slot filled by the same rule.
                                    try {
                                        // The reading takes the slot when the entry exists, when
                                        // it is the first reading of the day or the slot is empty,
                                        // and when no weight-goal reading time was recorded or
                                        // both times exist and the weight-goal time is not later
                                        // than the pregnancy one; newer weight-goal data therefore
                                        // keeps the slot.
                                        if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && (isGoalCreated || frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Scale == null)
                                                && (TextUtils.isEmpty(latestScaleGoalDate) || (!TextUtils.isEmpty(latestAdvancedSettingsDate) && !TextUtils.isEmpty(latestScaleGoalDate)
                                                && Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(latestScaleGoalDate).getTime() <= Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(latestAdvancedSettingsDate).getTime()))) {
                                            frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Scale = scaleMeasurementsItem;
                                        }
                                    } catch (Exception e) {
                                        App.error(TAG,"",e);
                                    }
                                    isGoalCreated = false;
                                }
                            }
                            // An empty scale slot gets a settings-only object flagged as having a
                            // goal value.
                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Scale == null) {
                                ScaleMeasurements scaleMeasurement = new ScaleMeasurements();
                                scaleMeasurement.setAdvancedScaleSettings(advancedScaleSettings);
                                scaleMeasurement.isGoalValueAvailable = true;
                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Scale = scaleMeasurement;
                            }
                        } else {
                            ScaleMeasurements scaleMeasurement = new ScaleMeasurements();
                            scaleMeasurement.setAdvancedScaleSettings(advancedScaleSettings);
                            Date sd = getDateFormatDate(advancedScaleSettings.getStartDate());
                            scaleMeasurement.isGoalValueAvailable = true;
                            SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            try {
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(advancedScaleSettings.getStartDate());
                                Date endate;
                                if (advancedScaleSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(advancedScaleSettings.getEndDate()).getTime() <= new Date().getTime()) {

                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(advancedScaleSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:a1", pe);
                                            log.error("loadData:a1", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // Unlike the other sections, the fill comes before the
                                            // end-day test, so the end day is filled too. Example:
                                            // start day 1, end day 3 fills days 1, 2 and 3.
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale == null) {
                                                frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale = scaleMeasurement;

                                            }
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())) || endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    // Open-ended settings: the walk fills empty scale slots from
                                    // the start day through today's key inclusive.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                    int cntr = 0;
                                    Calendar cal = Calendar.getInstance();
                                    do {
                                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                        cal.add(Calendar.DATE, cntr++);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);

                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale == null)
                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Scale = scaleMeasurement;

                                        if (todateDate.equals(sdf1.format(cal.getTime())))
                                            break;
                                    } while (true);
                                }
                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:a", pe);
                                log.error(TAG + " ASS : loadData:a", pe);
                            }
                        }
                    }

                    // Water
                    goalSettings = GoalSettingsDataHelper.getGoalSettingsDataForTargetForBadge(goalBadgeCategory.measurementDateTime, Enumeration.DeviceClassesName.WaterClass.getValue(), false);
                    // Water section: the same shape as activity.
                    if (isGoalBadgeNeedToShow(goalSettings)) {
                        ArrayList<WaterMeasurements> waterMeasurements = waterDataHelper.getWaterDataForDates(goalSettings.getStartDate(), getGoalEndDate(goalSettings));
                        if (waterMeasurements != null && waterMeasurements.size() > 0) {
                            for (WaterMeasurements measurements : waterMeasurements) {
                                WaterMeasurement measurement = new WaterMeasurement(measurements);
                                measurement.setGoalValueInJSON(goalSettings.getGoal());
                                // Only readings with a water goal above zero count.
                                if (measurement.getGoalWaterValue() > 0) {
                                    String date = getMeasurementDate(measurement.getMeasurementDate());
                                    if (goalBadgeCategory.measurementTabDateTitle.equalsIgnoreCase(date)) {
                                        if (frgAdapter.goalBadgeCategories.size() == 0) {
                                            goalBadgeCategory.Water = measurement;
                                            frgAdapter.goalBadgeCategories.put(goalBadgeCategory.measurementTabDateTitle, goalBadgeCategory);
                                        } else {

                                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null &&
                                                    (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Water == null ||
                                                            (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Water != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Water.getMeasurementDate() == null))) {

                                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Water = measurement;
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs once after the loop and fills this tab's empty water slot with
                            // a goal-only object.
                            if (frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Water == null) {
                                WaterMeasurement waterMeasurement = new WaterMeasurement();
                                waterMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                                frgAdapter.goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).Water = waterMeasurement;
                            }
                        } else {
                            WaterMeasurement waterMeasurement = new WaterMeasurement();
                            waterMeasurement.setGoalValueInJSON(goalSettings.getGoal());
                            Date sd = getDateFormatDate(goalSettings.getStartDate());

                            try {
                                SimpleDateFormat simpleDFYYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = simpleDFYYYYMMDDHHMMSS.parse(goalSettings.getStartDate());
                                Date endate;
                                if (goalSettings.getEndDate() != null) {
                                    if (Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(goalSettings.getEndDate()).getTime() <= new Date().getTime()) {

                                        try {
                                            SimpleDateFormat simpleDFYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            endate = simpleDFYYYYMMDD.parse(goalSettings.getEndDate());
                                        } catch (ParseException pe) {
                                            App.error(TAG, "loadData:18", pe);
                                            log.error(TAG + "loadData:18 ", pe);
                                            endate = null;
                                        }


                                        int cntr = 0;
                                        Calendar cal = Calendar.getInstance();
                                        do {
                                            cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(sd)), Integer.parseInt(new SimpleDateFormat("MM").format(sd)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(sd)));
                                            cal.add(Calendar.DATE, cntr++);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                                            // The end day is skipped, since the break precedes the
                                            // fill.
                                            if (sdf1.format(endate).equals(sdf1.format(cal.getTime())))
                                                break;
                                            if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Water == null) {
                                                frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Water = waterMeasurement;

                                            }
                                            if (endate.getTime() > new Date().getTime())
                                                break;
                                        } while (true);
                                    }
                                } else {
                                    SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
                                    String todateDate = sdfDate.format(new Date());

                                    int cntr = 0;
                                    Calendar cal = Calendar.getInstance();
                                    do {
                                        // Reads the start day's year, month and day through the
                                        // shared Constants formatters, where the other walks
                                        // create new SimpleDateFormat objects.
                                        cal.set(Integer.parseInt(Constants.DATE_FORMAT_YYYY.format(sd)), Integer.parseInt(Constants.DATE_FORMAT_MM.format(sd)) - 1, Integer.parseInt(Constants.DATE_FORMAT_dd.format(sd)));
                                        cal.add(Calendar.DATE, cntr++);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT);

                                        if (frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())) != null && frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Water == null)
                                            frgAdapter.goalBadgeCategories.get(sdf1.format(cal.getTime())).Water = waterMeasurement;

                                        if (todateDate.equals(sdf1.format(cal.getTime())))
                                            break;
                                    } while (true);
                                }
                            } catch (ParseException pe) {
                                App.error(TAG, "loadData:18", pe);
                                log.error(TAG + " Water : loadData:18", pe);
                            }
                        }
                    }
                    // Marks the category as filled, so later loads skip this tab unless it is
                    // today's.
                    goalBadgeCategory.isGoalBadgeCategorySet = true;
                }
            // Returns the adapter's map itself, whether or not the rebuild ran; onPostExecute
            // keeps a reference to it.
            return frgAdapter.goalBadgeCategories;
        }

        @Override
        protected void onPostExecute(HashMap<String, GoalBadgeCategory> badgeCategories) {
            // Runs on the main thread. The dialog is dismissed even when there is nothing to show.
            goalBadgeCategories = badgeCategories;
            if(goalBadgeCategories != null && goalBadgeCategory != null)
                showMeasurements();
            cancelDialog();
        }
    }

    /**
     * Shows this tab's entry from the map. The grid adapter receives the tab's category, which is
     * null if nothing was stored under the title, and then the long-term weight gauge is set up or
     * hidden.
     */
    private void showMeasurements(){
        goalBadgeGridViewArrayAdapter.setGoalBadgeCategory(goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle));
        goalBadgeGridViewArrayAdapter.notifyDataSetChanged();

        //long term scale goal
        if (goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle) != null && goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).ScaleLongTermGoal != null) {
            try {
                // Hidden when GoalOverviewFragment.assDateList holds this tab's title and the
                // pregnancy data is at least as recent as the weight-goal data, by the same time
                // test used in doInBackground.
                if (GoalOverviewFragment.assDateList != null && GoalOverviewFragment.assDateList.size() >= 0 && GoalOverviewFragment.assDateList.contains(goalBadgeCategory.measurementTabDateTitle) && (TextUtils.isEmpty(latestScaleGoalDate) ||
                        (!TextUtils.isEmpty(latestAdvancedSettingsDate) && !TextUtils.isEmpty(latestScaleGoalDate) && Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(latestScaleGoalDate).getTime() <= Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(latestAdvancedSettingsDate).getTime()))) {
                    llScaleLongTerm.setVisibility(View.GONE);
                } else {
                    llScaleLongTerm.setVisibility(View.VISIBLE);
                    // Otherwise the gauge is shown, and the field takes the long-term goal stored
                    // in this tab's entry, which may have been written by another page's load.
                    scaleLongTermGoal = goalBadgeCategories.get(goalBadgeCategory.measurementTabDateTitle).ScaleLongTermGoal;

                    // Goal below base means losing. needToLoseOrGainWeight is the total distance
                    // and loseORGainWeightForLongTerm the progress from base to latest in the
                    // goal's direction; a move away from the goal makes the progress negative.
                    if (scaleLongTermGoal.getGoalWeight() - scaleLongTermGoal.getBaseMeasurementWeight() < 0) {
                        isLoseWeight = true;
                        needToLoseOrGainWeight = scaleLongTermGoal.getBaseMeasurementWeight() - scaleLongTermGoal.getGoalWeight();
                        loseORGainWeightForLongTerm = scaleLongTermGoal.getBaseMeasurementWeight() - scaleLongTermGoal.getLongTermLastMeasurementWeight();
                    } else {
                        isLoseWeight = false;
                        needToLoseOrGainWeight = scaleLongTermGoal.getGoalWeight() - scaleLongTermGoal.getBaseMeasurementWeight();
                        loseORGainWeightForLongTerm = scaleLongTermGoal.getLongTermLastMeasurementWeight() - scaleLongTermGoal.getBaseMeasurementWeight();
                    }
                    // Example: goal 79.5 with base 80 gives a need of 0.5 and hides the gauge.
                    if (needToLoseOrGainWeight <= 1) {//Less than 1kg cannot show weights in string
                        llScaleLongTerm.setVisibility(View.GONE);
                    } else {
                        // Example: base 80, goal 70 and latest 75 give progress 5 of 10, so 50
                        // percent. No progress, or a move away from the goal, gives 0.1 so the arc
                        // starts from a tiny value, and progress past the goal is capped at 100.
                        float percentage = (loseORGainWeightForLongTerm * 100) / needToLoseOrGainWeight;
                        if (loseORGainWeightForLongTerm > 0 && percentage > 0) {
                            if ((percentage > 100 && percentage < 101) || percentage > 100)
                                percentage = 100;
                        } else {
                            percentage = 0.1f;
                        }
                        // A reached goal switches to the success indicator and to the arc angles
                        // taken from the enumeration.
                        if (percentage == 100) {
                            cgScaleLongTermGoal.setGaugeIcon(R.drawable.ico_target_weight_1, "ScaleLongTerm");
                            cgScaleLongTermGoal.setArcData(Enumeration.GoalArcMeasurement.ArcStartAngle.getValue(), Enumeration.GoalArcMeasurement.ArcEndAngleAngle.getValue(), getContext().getResources().getDimension(R.dimen.dim4dp), getContext().getResources().getColor(R.color.target_weight), false);
                            cgScaleLongTermGoal.changeIndicatorImage(getContext().getResources().getDrawable(R.drawable.ico_success_weight));
                            cgScaleLongTermGoal.setArcGoalData();
                        } else if (percentage > 101) {
                            cgScaleLongTermGoal.setGaugeIcon(R.drawable.ico_target_weight_1, "ScaleLongTerm");
                            cgScaleLongTermGoal.changeIndicatorImage(getContext().getResources().getDrawable(R.drawable.ico_failed_weight));
                            cgScaleLongTermGoal.setArcGoalData();
                        } else {
                            // The arc starts at 270 degrees and sweeps percentage times 360 over
                            // 100, positive when losing and negated when gaining. Example: 50
                            // percent gives 180 degrees, while 0.1 percent rounds to 0.
                            if (isLoseWeight)
                                cgScaleLongTermGoal.setArcData(270, Math.round(percentage * 360 / 100.0), getContext().getResources().getDimension(R.dimen.dim4dp), getContext().getResources().getColor(R.color.target_weight), false);
                            else
                                cgScaleLongTermGoal.setArcData(270, -Math.round(percentage * 360 / 100.0), getContext().getResources().getDimension(R.dimen.dim4dp), getContext().getResources().getColor(R.color.target_weight), false);

                            // The remaining weight is measured from the base when the latest
                            // weight is 0.0, otherwise from the latest weight. Outside the metric
                            // setting both weights are multiplied by 2.20462 and the pound label
                            // is used; for example, 5 kg remaining becomes about 11.02 lb.
                            if (scaleLongTermGoal.getLongTermLastMeasurementWeight() == 0.0f)
                                tvWeightValue.setText(scaleLongTermGoal.getDisplayWeightValue(this, Constants.METRIC_FORMAT.equalsIgnoreCase(Constants.METRIC) ? Math.abs(scaleLongTermGoal.getGoalWeight() - scaleLongTermGoal.getBaseMeasurementWeight()) : Math.abs((scaleLongTermGoal.getGoalWeight() * 2.20462f) - (scaleLongTermGoal.getBaseMeasurementWeight() * 2.20462f))) + "" + (Constants.METRIC_FORMAT.equalsIgnoreCase(Constants.METRIC) ? getContext().getResources().getString(R.string.Common_lbl_UnitKg) : getContext().getResources().getString(R.string.Common_lbl_UnitLb)) + " " + getContext().getResources().getString(R.string.TargteScreen_lbl_Remaining));
                            else
                                tvWeightValue.setText(scaleLongTermGoal.getDisplayWeightValue(this, Constants.METRIC_FORMAT.equalsIgnoreCase(Constants.METRIC) ? Math.abs(scaleLongTermGoal.getGoalWeight() - scaleLongTermGoal.getLongTermLastMeasurementWeight()) : Math.abs((scaleLongTermGoal.getGoalWeight() * 2.20462f) - (scaleLongTermGoal.getLongTermLastMeasurementWeight() * 2.20462f))) + "" + (Constants.METRIC_FORMAT.equalsIgnoreCase(Constants.METRIC) ? getContext().getResources().getString(R.string.Common_lbl_UnitKg) : getContext().getResources().getString(R.string.Common_lbl_UnitLb)) + " " + getContext().getResources().getString(R.string.TargteScreen_lbl_Remaining));

                            // The in-progress icon is set and the arc is redrawn with the values
                            // from setArcData.
                            cgScaleLongTermGoal.setGaugeIcon(R.drawable.ico_target_weight_0, "ScaleLongTerm");
                            cgScaleLongTermGoal.refreshArc();
                        }
                    }
                }
            } catch (ParseException e) {
                App.error(TAG,"",e);
            }
        } else
            llScaleLongTerm.setVisibility(View.GONE);
    }

    @Override
    public void initViews(View rootView) {
        // Binds the views that postInitViews and showMeasurements use, so this must run before
        // either of them.
        gridView = rootView.findViewById(R.id.gvDeviceClassBadgeGoal);
        tvWeightValue = rootView.findViewById(R.id.tvWeightValue);
        cgScaleLongTermGoal = rootView.findViewById(R.id.cgScaleLongTermGoal);
        llScaleLongTerm = rootView.findViewById(R.id.llScaleLongTerm);
        tvDeviceClassName = rootView.findViewById(R.id.tvDeviceClassName);
    }

    /**
     * Converts a stored yyyy-MM-dd HH:mm:ss time into the tab-title format used as map key. On
     * failure it logs and returns the input unchanged, which then matches a tab key only if it
     * already has that form.
     */
    public String getMeasurementDate(String mDate) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date sd = sdf2.parse(mDate);
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
            return sdf.format(sd);
        } catch (Exception e) {
           App.error(TAG,"getMeasurementDate",e);
            log.error("getMeasurementDate ", e);
        }
        return mDate;
    }

    /**
     * Parses a stored time for the day walks in doInBackground and returns null when parsing
     * fails.
     */
    public Date getDateFormatDate(String mDate) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date sd;
        try {
            sd = sdf2.parse(mDate);
        } catch (Exception e) {
            App.error(TAG,"getDateFormatDate",e);
            log.error("getDateFormatDate", e);
            sd = null;
        }
        return sd;
    }

    @Override
    public void onDestroyView() {
        // The running load is handed to destroyAsync and its dialog is dismissed before the base
        // class tears down the view.
        destroyAsync(getData);
        cancelDialog();
        super.onDestroyView();
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Any earlier task is first handed to destroyAsync, so each page has one load of its own in
     * flight. SERIAL_EXECUTOR queues the loads of all pages, because they all fill the same shared
     * map. The Boolean argument is not read.
     */
    private void fetchData() {
        destroyAsync(getData);
        getData = new GetData();
        getData.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, false);

    }

}
