/*
 * Shows one pulse-area measurement as gauges (average arc, heart-rate-zone arc, min and max
 * buttons) with its date, start time and duration, plus comment and medications in data-list mode.
 * A measurement passed to getInstance is shown directly; otherwise FetchDataAsync loads the first
 * record from PulseAreaDataHelper with its medications and goal JSON off the main thread and hands
 * it to setMeasurement. setMeasurement resets all four gauges, fills them, colours the zone arc
 * from the resting-heart-rate goal settings and then redraws. Outside data-list mode the fragment
 * is registered for BLE bus events while resumed. It refetches when shared flags in Constants are
 * set, and it builds a last-connection status line from the "ConnectionPreferences" store.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.AS98ConnectionStatus;
import com.dalnenor.bleapi.events.UpdatePulseAreaGaugeEvent;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeButtonPulse;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugePulse;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugePulseHeartRate;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs in one of two modes fixed by isFromDataList. In detail mode it shows the edit icon, comment
 * and medication, with no FAB and no BLE registration. In overview mode it shows the info icon,
 * the FAB and the device connection status. Instances are configured through fields set in
 * getInstance, not through a Bundle.
 */
public class OverviewPulseAreaMeasurementFragment extends HMBaseViewBindingFragment implements
        View.OnClickListener {

    /**
     * Used for the isCurrentFragment checks in onClick, for logging, and as the key when showing
     * or dismissing the progress dialog.
     */
    public static final String TAG = "OverviewPulseAreaMeasurementFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewPulseAreaMeasurementFragment.class);
    private HMCustomGaugePulse cgbPulseOverviewPulseMeasurement;
    private HMImageView ivOverviewPulseMeasurementAverage, ivOverviewPulseMeasurementShare;
    private SimpleDateFormat sdfDate, sdfTime;
    private HMTextView tvOverviewPulseMeasurementDate, tvOverviewPulseMeasurementTime, tvOverviewPulseMeasurementDuration, tvComment,
            tvMedication, tvPulseDeviceLastConnectionStatus;
    private HMCustomGaugeButtonPulse cgbOverviewPulseMeasurementMin, cgbOverviewPulseMeasurementMax;
    private LinearLayout llOverviewPulseMeasurement, llMedication, llComment;
    /**
     * Measurement supplied by the caller. When non-null, loadData displays it without a database
     * query. updatePulseMeasurement reads its ID, and addPulseMeasurement compares its time
     * against a newly saved record.
     */
    private PulseMeasurement pulseMeasurement;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    /**
     * Selects detail mode (true) or overview mode (false) for visibility, toolbar icon, BLE
     * registration and refresh behaviour.
     */
    private boolean isFromDataList;
    /**
     * True while the average gauge is visible and the zone gauge is hidden; each tap on the
     * average icon swaps the two and flips this value.
     */
    private boolean isDefaultArc;
    private HMCustomGaugePulseHeartRate cgbPulseOverviewPulseMeasurementZones;
    private GoalSettings goalSettings;
    /**
     * Last value given to setMeasurement, possibly null; sharing does nothing while it is null.
     */
    private PulseMeasurement pulseMeasurementForView;
    private PulseAreaDataHelper pulseAreaDataHelper;
    /**
     * The one fetch task this fragment tracks; each new fetch first passes the previous one to
     * destroyAsync.
     */
    private FetchDataAsync fetchDataAsync;
    private MedicationDataHelper medicationDataHelper;
    private FloatingActionButton fabOverviewPulse;
    private ScrollView svOverview;
    private View viewMedication, viewComment, viewExtraMarginToShowFABBgData;
    /**
     * Set in getInstance and set again from getActivity() in initVariables, so it is valid after
     * initVariables even if getInstance was bypassed.
     */
    private DashboardActivity activity;
    private HMSharedPreferences prefLastDeviceConnectivity;

    public OverviewPulseAreaMeasurementFragment() {
    }

    /**
     * Convenience overload with pager position 0 and no common overview fragment.
     */
    public static OverviewPulseAreaMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList, PulseMeasurement pulseMeasurement) {
        return getInstance(activity, isFromDataList, pulseMeasurement, 0, null);
    }

    public static OverviewPulseAreaMeasurementFragment getInstance(
            DashboardActivity activity, boolean isFromDataList, PulseMeasurement pulseMeasurement,
            int posInDataListPager,
            OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
        OverviewPulseAreaMeasurementFragment overviewPulseAreaMeasurementFragment = new OverviewPulseAreaMeasurementFragment();
        overviewPulseAreaMeasurementFragment.activity = activity;
        overviewPulseAreaMeasurementFragment.isFromDataList = isFromDataList;
        // Marks the first onResume as part of initial loading. That resume only clears the flag
        // and does not refetch or call showSelectedDevices, because loadData already covers it.
        overviewPulseAreaMeasurementFragment.requireToLoadData = true;
        overviewPulseAreaMeasurementFragment.pulseMeasurement = pulseMeasurement;
        overviewPulseAreaMeasurementFragment.posInDataListPager = posInDataListPager;
        overviewPulseAreaMeasurementFragment.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;
        return overviewPulseAreaMeasurementFragment;
    }

    @Override
    public void initVariables() {
        // The cast requires the host activity to be a DashboardActivity.
        activity = (DashboardActivity) getActivity();
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
        sdfTime = getTimeFormatWithMeridian();
        pulseAreaDataHelper = new PulseAreaDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        // Matches the ico_pulse_type1 icon set in postInitViews, which stands for the
        // average-gauge view.
        isDefaultArc = true;
        goalSettings = new GoalSettings();
        // All connection-status keys read in this fragment (LastConnectedDevice…,
        // ConnectionStatus…, LastConnectionTimeStamp…) come from this preferences file.
        prefLastDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_pulse_area_measurement, container, false);
    }

    @Override
    public void initViews(View v) {
        cgbPulseOverviewPulseMeasurement = (HMCustomGaugePulse) findViewById(R.id.cgbPulseOverviewPulseMeasurement);
        llOverviewPulseMeasurement = (LinearLayout) findViewById(R.id.llOverviewPulseMeasurement);
        fabOverviewPulse = (FloatingActionButton) findViewById(R.id.fab);
        ivOverviewPulseMeasurementAverage = (HMImageView) findViewById(R.id.ivOverviewPulseMeasurementAverage);
        ivOverviewPulseMeasurementShare = (HMImageView) findViewById(R.id.ivOverviewPulseMeasurementShare);
        tvOverviewPulseMeasurementDate = v.findViewById(R.id.tvOverviewPulseMeasurementDate);
        tvOverviewPulseMeasurementTime = v.findViewById(R.id.tvOverviewPulseMeasurementTime);
        tvPulseDeviceLastConnectionStatus = (HMTextView) findViewById(R.id.tvPulseDeviceLastConnectionStatus);
        tvOverviewPulseMeasurementDuration = (HMTextView) findViewById(R.id.tvOverviewPulseMeasurementDuration);
        cgbOverviewPulseMeasurementMin = (HMCustomGaugeButtonPulse) findViewById(R.id.cgbOverviewPulseMeasurementMin);
        cgbOverviewPulseMeasurementMax = (HMCustomGaugeButtonPulse) findViewById(R.id.cgbOverviewPulseMeasurementMax);
        cgbPulseOverviewPulseMeasurementZones = (HMCustomGaugePulseHeartRate) findViewById(R.id.cgbPulseOverviewPulseMeasurementZones);
        tvComment = v.findViewById(R.id.tvComment);
        tvMedication = v.findViewById(R.id.tvMedication);
        llMedication = v.findViewById(R.id.llMedication);
        llComment = v.findViewById(R.id.llComment);
        viewMedication = v.findViewById(R.id.viewMedication);
        viewComment = v.findViewById(R.id.viewComment);
        viewExtraMarginToShowFABBgData = v.findViewById(R.id.viewExtraMarginToShowFABBgData);
        svOverview = v.findViewById(R.id.svOverview);
        // Called during view setup so the rating prompt check runs each time the view is built.
        checkRateApp();
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getResources().getString(R.string.Pulse_lbl_Pulse));
        // The right toolbar icon is edit in detail mode and info in overview mode; its click
        // arrives in onClick as ivToolbarInfo.
        activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
        // This second title call decides the visible title: Detail in data-list mode, Pulse
        // otherwise.
        activity.setToolbarTitle(activity.getResources().getString(isFromDataList ? R.string.Common_lbl_Detail : R.string.Pulse_lbl_Pulse));
        fabOverviewPulse.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        tvPulseDeviceLastConnectionStatus.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        llComment.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        llMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        viewComment.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        viewMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        ivOverviewPulseMeasurementAverage.setImageDrawable(getResources().getDrawable(R.drawable.ico_pulse_type1));
        // The extra spacer is shown only in overview mode, where the floating button can cover the
        // bottom of the scroll content.
        viewExtraMarginToShowFABBgData.setVisibility(!isFromDataList ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean canScrollUp() {
        if (svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview)) {
            return true;
        }
        return false;
    }

    public void checkRateApp() {
        AppRater.playStoreAppRater(activity);
    }

    @Override
    public void addListeners() {
        fabOverviewPulse.setOnClickListener(this);
        ivOverviewPulseMeasurementAverage.setOnClickListener(this);
        ivOverviewPulseMeasurementShare.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (pulseMeasurement != null) {
            setMeasurement(pulseMeasurement);
        } else {
            fetchData(false);
        }
    }

    private void fetchData(boolean isClearData) {
        // Cancels any running fetch before starting another, so two tasks never race to call
        // setMeasurement.
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        // Runs on the thread-pool executor, so the fetch does not queue behind other AsyncTasks on
        // the default serial executor.
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
        // Only overview mode refetches and listens to the BLE bus; a detail screen keeps the
        // measurement it was given.
        if (!isFromDataList) {
            // Skipped on the first resume after getInstance, when requireToLoadData is still true
            // and loadData handles loading.
            if (activity != null && !requireToLoadData) {
                if (pulseAreaDataHelper == null) {
                    pulseAreaDataHelper = new PulseAreaDataHelper(activity);
                }
                // Any one of the three shared flags triggers a reload, for example after a record
                // is added elsewhere or the date/time format setting changes.
                if (Constants.UPDATE_PULSEAREA_GUAGE || Constants.isPulseAreaRecordAddedOrUpdated || Constants.isDateTimeFormatChange) {
                    fetchData(true);
                    updateConstantFlagFalse(Constants.isPulseAreaRecordAddedOrUpdated, Constants.UPDATE_PULSEAREA_GUAGE, Constants.isDateTimeFormatChange);
                }
            }
            // Registered on every resume and unregistered in onPause, so the @Subscribe handlers
            // receive events only while the fragment is in the foreground.
            BleApi.registerForNotifications(this);
        }
        if (!requireToLoadData) {
            showSelectedDevices();
        } else {
            requireToLoadData = false;
        }
    }

    @Override
    public void onPause() {
        if (!isFromDataList) {
            BleApi.unRegisterForNotifications(this);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                addPulseMeasurement();
                break;
            case R.id.ivOverviewPulseMeasurementAverage:
                // Swaps between the average gauge and the heart-rate-zone gauge and changes the
                // icon to match; isDefaultArc is flipped after the branch.
                if (isDefaultArc) {
                    cgbPulseOverviewPulseMeasurement.setVisibility(View.GONE);
                    ivOverviewPulseMeasurementAverage.setImageDrawable(getResources().getDrawable(R.drawable.ico_pulse_type2));
                    cgbPulseOverviewPulseMeasurementZones.setVisibility(View.VISIBLE);
                } else {
                    ivOverviewPulseMeasurementAverage.setImageDrawable(getResources().getDrawable(R.drawable.ico_pulse_type1));
                    cgbPulseOverviewPulseMeasurement.setVisibility(View.VISIBLE);
                    cgbPulseOverviewPulseMeasurementZones.setVisibility(View.GONE);
                }
                isDefaultArc = !isDefaultArc;
                break;
            case R.id.ivOverviewPulseMeasurementShare:
                if (pulseMeasurementForView != null) {
                    // The connection-status view is passed as an extra argument only when it is
                    // visible.
                    if (tvPulseDeviceLastConnectionStatus.getVisibility() == View.VISIBLE) {
                        isShareViewSuccess(this.activity, this, getResources().getString(R.string.PO_lbl_Pulse), R.drawable.ico_pulse, llOverviewPulseMeasurement, ivOverviewPulseMeasurementShare, ivOverviewPulseMeasurementAverage, tvPulseDeviceLastConnectionStatus);
                    } else {
                        isShareViewSuccess(this.activity, this, getResources().getString(R.string.PO_lbl_Pulse), R.drawable.ico_pulse, llOverviewPulseMeasurement, ivOverviewPulseMeasurementShare, ivOverviewPulseMeasurementAverage);
                    }
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || this.activity.isCurrentFragment(TAG)) {
                    // Edit in detail mode opens the input screen for this record; info in overview
                    // mode opens the pulse-class web page.
                    if (isFromDataList) {
                        updatePulseMeasurement();
                    } else {
                        this.activity.pushFrg(
                                WebViewFragment.getInstance(
                                        this.activity,
                                        Enumeration.DeviceClassesName.PulseClass.getValue()),
                                null, true);
                    }
                }
                break;
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || this.activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    private void addPulseMeasurement() {
        // Captured under another name because the callback parameter pulseMeasurement shadows the
        // field; the comparison below needs the field.
        OverviewPulseAreaMeasurementFragment overviewPulseAreaMeasurementFragment = this;
        HMBaseViewBindingFragment frgInputPulse = InputPulseFragment.getInstance(this.activity,
                null, new InputPulseFragment.InputPluseUpdateInterface() {
                    @Override
                    public void isSave(boolean isSave, boolean isAdd, boolean isUpdate, PulseMeasurement pulseMeasurement) {
                        try {
                            // A save raises the shared refresh flags whether or not this screen
                            // shows the saved record.
                            if (isSave) {
                                Constants.isPulsetAreaGraphNeedToUpdate = true;
                                Constants.isPulseAreaRecordAddedOrUpdated = true;
                            }
                            // The saved record replaces the display only when nothing is shown yet
                            // or it is later than the shown one. Example: shown at 08:00, saved at
                            // 09:30 gives 09:30 > 08:00, so it is displayed; a record saved for
                            // 07:00 only sets the flags.
                            if (isSave && (overviewPulseAreaMeasurementFragment.pulseMeasurement == null || overviewPulseAreaMeasurementFragment.pulseMeasurement.getTime().getTime() < pulseMeasurement.getTime().getTime())) {
                                setMeasurement(pulseMeasurement);
                                if (!isFromDataList) {
                                    // Set only in overview mode, so the next onResume or gauge
                                    // event reloads from the database.
                                    Constants.UPDATE_PULSEAREA_GUAGE = true;
                                }
                            }
                        } catch (Exception e) {
                            // A failure inside the callback is logged and not rethrown into the
                            // input screen.
                            App.error(TAG, "addPulseMeasurement", e);
                            log.error(TAG + "_addPulseMeasurement", e);
                        }
                    }
                });
        // The goal screen wraps the input screen and is pushed instead of it until
        // isFirstTimeGoalDefaultPASet returns true, so goals are set before the first measurement
        // entry.
        HMBaseViewBindingFragment frgGoalSettings = GoalSettingsPulseFragment.getInstance(frgInputPulse, getString(R.string.Overview_lbl_Measurement));
        if (activity.sharedPref.isFirstTimeGoalDefaultPASet()) {
            this.activity.pushFrg(frgInputPulse, frgInputPulse.getArguments(), true);
        } else {
            this.activity.pushFrg(frgGoalSettings, frgGoalSettings.getArguments(), true);
        }
    }

    private void updatePulseMeasurement() {
        // Static flags read by the input screen; they are set before the push so they are in place
        // when it starts.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = this.activity;
        Bundle args = new Bundle();
        // isUpdatedRecord plus the record ID put the input screen in edit mode for this
        // measurement.
        args.putBoolean("isUpdatedRecord", true);
        args.putInt("id", pulseMeasurement.getPulseMeasurementID());

        this.activity.pushFrg(InputPulseFragment.getInstance(this.activity,
                null, new InputPulseFragment.InputPluseUpdateInterface() {
                    @Override
                    public void isSave(boolean isSave, boolean isAdd, boolean isUpdate, PulseMeasurement pulseMeasurement) {
                        // This callback only raises the shared flags for the graph, overview and
                        // data-list screens and leaves this screen's display unchanged.
                        if (isSave) {
                            Constants.isPulsetAreaGraphNeedToUpdate = true;
                            Constants.isPulseAreaRecordAddedOrUpdated = true;
                            Constants.isPulseAreaDataFragmentUpdate = true;
                        }
                    }
                }, true), args, true);
    }

    private void setMeasurement(PulseMeasurement pulseMeasurement) {
        // Order matters: every gauge is reset to its default arc, then given values, then redrawn
        // with refreshArc at the end, so values from an earlier measurement never carry over.
        try {
            pulseMeasurementForView = pulseMeasurement;
            hideSoftKeyboard();
            // Sharing is disabled while no measurement is shown.
            ivOverviewPulseMeasurementShare.setEnabled(pulseMeasurement != null);
            cgbPulseOverviewPulseMeasurement.setDefaultArc();
            cgbPulseOverviewPulseMeasurementZones.setDefaultArc();
            cgbOverviewPulseMeasurementMin.setDefaultArc();
            cgbOverviewPulseMeasurementMax.setDefaultArc();
            // A null measurement clears the three text fields and leaves the gauges at their
            // defaults. This is the outcome when the fetch finds no records.
            if (pulseMeasurement == null) {
                tvOverviewPulseMeasurementDate.setText("");
                tvOverviewPulseMeasurementTime.setText("");
                tvOverviewPulseMeasurementDuration.setText("");
            } else {
                tvOverviewPulseMeasurementDate.setText(pulseMeasurement.getMeasurementDate(sdfDate));
                tvOverviewPulseMeasurementTime.setText(pulseMeasurement.getStartTime(sdfTime));
                // The duration in minutes is converted to a time string and followed by the
                // hour-unit label.
                tvOverviewPulseMeasurementDuration.setText(Utilities.convertMinutesIntoTime(pulseMeasurement.getDuration(), true) + " " + getResources().getString(R.string.Overview_lbl_HourUnit));
                // Comment and medications are written only when present; otherwise the text views
                // keep whatever they held before.
                if (!TextUtils.isEmpty(pulseMeasurement.getComment())) {
                    tvComment.setText(pulseMeasurement.getComment());
                }
                if (pulseMeasurement.getMedications() != null && pulseMeasurement.getMedications().size() > 0) {
                    updateSelectedMedication(pulseMeasurement.getMedications(), tvMedication);
                }
                // An average of 0 is treated as no reading and leaves both main gauges at their
                // default arcs.
                if (pulseMeasurement.getPulseAverage() > 0) {
                    cgbPulseOverviewPulseMeasurement.setArcGoalData(pulseMeasurement.getPulseAverage());
                }
                if (pulseMeasurement.getPulseAverage() > 0) {
                    cgbPulseOverviewPulseMeasurementZones.setArcGoalData(pulseMeasurement.getPulseAverage());
                }

                // Min and max are set together and both depend on the minimum being above 0.
                if (pulseMeasurement.getPulseMin() > 0) {
                    cgbOverviewPulseMeasurementMin.setArcGoalData(pulseMeasurement.getPulseMin());
                    cgbOverviewPulseMeasurementMax.setArcGoalData(pulseMeasurement.getPulseMax());
                }

                // The goal range is applied to the average, min and max gauges but not to the zone
                // gauge, which uses the zone limits below.
                if (pulseMeasurement.isGoalValueAvailable()) {
                    cgbPulseOverviewPulseMeasurement.setArcGoalData(pulseMeasurement.getPulseTargetMin(), pulseMeasurement.getPulseTargetMax());
                    cgbOverviewPulseMeasurementMin.setArcGoalData(pulseMeasurement.getPulseTargetMin(), pulseMeasurement.getPulseTargetMax());
                    cgbOverviewPulseMeasurementMax.setArcGoalData(pulseMeasurement.getPulseTargetMin(), pulseMeasurement.getPulseTargetMax());
                }
                // Zones come from the resting-heart-rate goal. They are used only when its goal
                // JSON has more than one character and it has no end date, which means the goal is
                // still open.
                goalSettings = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.RestingHeartRateClass.getValue());
                if (goalSettings != null &&
                        !TextUtils.isEmpty(goalSettings.getGoal()) &&
                        goalSettings.getGoal().length() > 1 && TextUtils.isEmpty(goalSettings.getEndDate())) {
                    try {
                        JSONObject jsonObject = new JSONObject(goalSettings.getGoal());
                        // Every limit is stored as a string in the JSON and parsed to an int.
                        int max_pulseRate = Integer.parseInt(jsonObject.getString("MaxPulseRate"));
                        int resting = 0;
                        // An UpperZoneLimit of 0 falls back to Resting. Example: UpperZoneLimit 0
                        // and Resting 60 give 60; UpperZoneLimit 65 gives 65.
                        if (Integer.parseInt(jsonObject.getString("UpperZoneLimit")) == 0) {
                            resting = Integer.parseInt(jsonObject.getString("Resting"));
                        } else {
                            resting = Integer.parseInt(jsonObject.getString("UpperZoneLimit"));
                        }
                        int fatburning = Integer.parseInt(jsonObject.getString("FatBurning"));
                        int aerobic = Integer.parseInt(jsonObject.getString("Aerobic"));
                        int steady = Integer.parseInt(jsonObject.getString("Steady"));
                        int anaerobic = Integer.parseInt(jsonObject.getString("Anaerobic"));

                        // The rest zone's lower bound is 50 below the resting limit, clamped at 0.
                        // Example: resting 60 gives 10; resting 40 gives -10, which becomes 0.
                        int low_resting_min = resting - 50;
                        low_resting_min = low_resting_min < 0 ? 0 : low_resting_min;

                        if (pulseMeasurement.getPulseAverage() > 0) {
                            cgbPulseOverviewPulseMeasurementZones.setArcGoalData(pulseMeasurement.getPulseAverage());
                        }

                        // Highlight the heart rate zone that contains the average pulse
                        if (pulseMeasurement.getPulseAverage() <= resting) {
                            cgbPulseOverviewPulseMeasurementZones.setArcGoalDataName(getResources().getString(R.string.PLHeartRateSetting_lbl_Rest));
                            cgbPulseOverviewPulseMeasurementZones.setArcData(135f, 1f, getResources().getColor(R.color.gauge_progress), true);
                            cgbPulseOverviewPulseMeasurementZones.setArcData(135f, 44f, getResources().getColor(R.color.gauge_progress), false);
                            cgbPulseOverviewPulseMeasurementZones.setArcIndiCator(low_resting_min, resting, 1);
                        } else if (pulseMeasurement.getPulseAverage() >= resting && pulseMeasurement.getPulseAverage() <= fatburning) {
                            cgbPulseOverviewPulseMeasurementZones.setArcGoalDataName(getResources().getString(R.string.PLHeartRateSetting_lbl_FatBurning));
                            // The middle zones differ only in start angle, which steps by 45 from
                            // 180 to 315, each with a sweep of 44.
                            cgbPulseOverviewPulseMeasurementZones.setArcData(180f, 44f, getResources().getColor(R.color.gauge_progress));
                            cgbPulseOverviewPulseMeasurementZones.setArcIndiCator(resting, fatburning, 2);
                        } else if (pulseMeasurement.getPulseAverage() >= fatburning && pulseMeasurement.getPulseAverage() <= aerobic) {
                            cgbPulseOverviewPulseMeasurementZones.setArcGoalDataName(getResources().getString(R.string.PLHeartRateSetting_lbl_Aerobic));
                            cgbPulseOverviewPulseMeasurementZones.setArcData(225f, 44f, getResources().getColor(R.color.gauge_progress));
                            cgbPulseOverviewPulseMeasurementZones.setArcIndiCator(fatburning, aerobic, 3);
                        } else if (pulseMeasurement.getPulseAverage() >= aerobic && pulseMeasurement.getPulseAverage() <= steady) {
                            cgbPulseOverviewPulseMeasurementZones.setArcGoalDataName(getResources().getString(R.string.PLHeartRateSetting_lbl_SteadyState));
                            cgbPulseOverviewPulseMeasurementZones.setArcData(270f, 44f, getResources().getColor(R.color.gauge_progress));
                            cgbPulseOverviewPulseMeasurementZones.setArcIndiCator(aerobic, steady, 4);
                        } else if (pulseMeasurement.getPulseAverage() >= steady && pulseMeasurement.getPulseAverage() <= anaerobic) {
                            cgbPulseOverviewPulseMeasurementZones.setArcGoalDataName(getResources().getString(R.string.PLHeartRateSetting_lbl_Anaerobic));
                            cgbPulseOverviewPulseMeasurementZones.setArcData(315f, 44f, getResources().getColor(R.color.gauge_progress));
                            cgbPulseOverviewPulseMeasurementZones.setArcIndiCator(steady, anaerobic, 5);
                        } else if (pulseMeasurement.getPulseAverage() >= anaerobic) {
                            cgbPulseOverviewPulseMeasurementZones.setArcGoalDataName(getResources().getString(R.string.PLHeartRateSetting_lbl_MaxHeartRate));
                            // The rest zone and the maximum zone each draw two segments, with the
                            // boolean marking the first one, where the arc wraps around.
                            cgbPulseOverviewPulseMeasurementZones.setArcData(45f, -1f, getResources().getColor(R.color.gauge_progress), true);
                            cgbPulseOverviewPulseMeasurementZones.setArcData(360f, 45f, getResources().getColor(R.color.gauge_progress), false);
                            // The maximum zone runs from the anaerobic limit up to MaxPulseRate.
                            cgbPulseOverviewPulseMeasurementZones.setArcIndiCator(anaerobic, max_pulseRate, 6);
                        }

                    } catch (JSONException e) {
                        // A malformed goal JSON is only logged; the zone gauge keeps the average
                        // value set above and gets no zone name or highlight.
                        String errorMsg = TAG + "_FetchGoalSettingsAsyncTask";
                        App.error(TAG, "JSONException", e);
                        log.error(errorMsg, e);
                    }

                }
            }

            // One redraw per gauge after all setters, on both the null and the filled path.
            cgbPulseOverviewPulseMeasurement.refreshArc();
            cgbPulseOverviewPulseMeasurementZones.refreshArc();
            cgbOverviewPulseMeasurementMin.refreshArc();
            cgbOverviewPulseMeasurementMax.refreshArc();
            // Refreshes the device connection status each time a measurement is shown.
            showSelectedDevices();
        } catch (ParseException e) {
            App.error(TAG, "setMeasurement", e);
            String errorMsg = TAG + "_setMeasurement";
            log.error(errorMsg, e);
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away so it does not outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
        // The fetch is cancelled here so that it does not deliver a result to views that are being
        // destroyed.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    /**
     * Loads the measurement to show without blocking the UI. The dialog opens in onPreExecute, the
     * database is read in doInBackground, and onPostExecute closes the dialog and passes the
     * result, possibly null, to setMeasurement.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, PulseMeasurement> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The inherited dialog is created once and reused for later fetches.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                // Not cancellable, so the user cannot dismiss it while the task is still running.
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error(TAG, "FetchDataAsync", e);
                String errorMsg = TAG + "_FetchDataAsync";
                log.error(errorMsg, e);
            }
        }

        @Override
        protected PulseMeasurement doInBackground(Void... voids) {
            // Only the first element of the list returned by getPulseData(1) is used.
            ArrayList<PulseMeasurements> alPulseMeasurements = pulseAreaDataHelper.getPulseData(1);
            if (alPulseMeasurements != null && alPulseMeasurements.size() > 0) {
                PulseMeasurement pulseMeasurement = new PulseMeasurement(alPulseMeasurements.get(0));
                // Medications are looked up by the measurement's ID in the pulse-measurement ID
                // column.
                pulseMeasurement.setMedications(medicationDataHelper.getMedicationData(pulseAreaDataHelper.COL_PulseMeasurementID, pulseMeasurement.getPulseMeasurementID()));
                // The goal settings looked up for the record's start time and the pulse class are
                // stored on the measurement, which setMeasurement reads through
                // isGoalValueAvailable and the target getters.
                pulseMeasurement.setGoalValueInJSON(GoalSettingsDataHelper
                        .getGoalSettingsData(pulseMeasurement.getStartTime(), Enumeration.DeviceClassesName.PulseClass.getValue()));
                return pulseMeasurement;
            }
            // No record gives null, and setMeasurement then clears the display.
            return null;
        }

        @Override
        protected void onPostExecute(PulseMeasurement pulseMeasurement) {
            // Relies on onPreExecute having created the dialog; it is dismissed only if it is
            // still showing.
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);

            }
            setMeasurement(pulseMeasurement);
        }
    }

    private void showSelectedDevices() {
        // The status line is shown in overview mode when both the Pulse name and MAC, or either
        // AS98 key, differ from PREF_DEFAULT_VALUE_STRING. Otherwise it is hidden, but the spacer
        // keeps any background colour set earlier.
        if (!isFromDataList && prefLastDeviceConnectivity != null &&
                ((prefLastDeviceConnectivity.getString("LastConnectedDeviceNamePulse") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING &&
                        prefLastDeviceConnectivity.getString("LastConnectedDeviceMacPulse") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING) ||
                        prefLastDeviceConnectivity.getString("LastConnectedDeviceNameAS98") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING ||
                        prefLastDeviceConnectivity.getString("LastConnectedDeviceMacAS98") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING)) {
            tvPulseDeviceLastConnectionStatus.setVisibility(View.VISIBLE);
            viewExtraMarginToShowFABBgData.setBackgroundColor(getResources().getColor(R.color.grey_warm1_J));
        } else {
            tvPulseDeviceLastConnectionStatus.setVisibility(View.GONE);
        }
        // The text is rebuilt whenever visibility is evaluated in overview mode, even if the line
        // is hidden.
        if (!isFromDataList && prefLastDeviceConnectivity != null) {
            setConnectionStatus();
        }
    }

    private void setConnectionStatus() {
        // Posted to the UI thread because this also runs through showSelectedDevices from bus
        // callbacks. With no activity attached it does nothing.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // AS98 status takes priority when that device is stored and its status text is
                    // non-empty.
                    if (isAS98DeviceAdded() && !TextUtils.isEmpty(setConnectionStatusAS98())) {
                        tvPulseDeviceLastConnectionStatus.setText(setConnectionStatusAS98());
                    } else {
                        // Pulse fallback: "connected" if the stored flag is true. Otherwise the
                        // default message plus the formatted time when a timestamp above 0 exists,
                        // or an empty string when no connection was ever recorded.
                        tvPulseDeviceLastConnectionStatus.setText(prefLastDeviceConnectivity.getBoolean("ConnectionStatusPulse", false) ?
                                getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected) :
                                prefLastDeviceConnectivity.getLong("LastConnectionTimeStampPulse") > 0 ?
                                        (getResources().getString(R.string.ActivitySensorOverview_lbl_ConnectionStatusDefaultMessage) + " "
                                                + setConnectionStatusTime(prefLastDeviceConnectivity.getLong("LastConnectionTimeStampPulse")))
                                        : "");
                    }
                }
            });
        }
    }

    private void checkConnectedDeviceStatusViaSync(final String deviceStatusMsg) {
        // Does nothing before the views exist or without an activity. Otherwise it posts the
        // update to the UI thread, since bus events may arrive on another thread.
        if (activity != null && tvPulseDeviceLastConnectionStatus != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectedDeviceStatusViaSync(deviceStatusMsg);
                }
            });
        }
    }

    private void updateConnectedDeviceStatusViaSync(String deviceStatusMsg) {
        if (tvPulseDeviceLastConnectionStatus != null) {
            // The new message is written first; then showSelectedDevices re-evaluates visibility
            // and the spacer colour.
            tvPulseDeviceLastConnectionStatus.setText(deviceStatusMsg);
            showSelectedDevices();
        }
    }

    private String getDeviceConnectionStatusInTime(String timeStampKey) {
        // Builds the default status message followed by the formatted time stored under the given
        // timestamp key.
        return getString(R.string.ActivitySensorOverview_lbl_ConnectionStatusDefaultMessage)
                + " " + setConnectionStatusTime(prefLastDeviceConnectivity.getLong(timeStampKey));
    }

    @Subscribe
    public void onAS98ConnectionStatus(AS98ConnectionStatus as98ConnectionStatus) {
        // Stores the AS98 device value as the current activity device while connected, and 0 once
        // it disconnects.
        Constants.currentActivityDeviceId = as98ConnectionStatus.getActivitySensorConnectionStatus() ? com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue() : 0;
        // Connected shows the connected label; disconnected shows the last AS98 connection time.
        checkConnectedDeviceStatusViaSync(as98ConnectionStatus.getActivitySensorConnectionStatus() ?
                getString(R.string.Overview_lbl_ConnectionStatusConnected) : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS98"));
    }

    private boolean isAS98DeviceAdded() {
        // True only when both the AS98 name and MAC preferences differ from the default.
        return isActivityDeviceAdded("LastConnectedDeviceNameAS98", "LastConnectedDeviceMacAS98");
    }

    private String setConnectionStatusAS98() {
        // Empty when no AS98 device is stored, so setConnectionStatus falls back to the Pulse
        // status.
        return (isActivityDeviceAdded("LastConnectedDeviceNameAS98", "LastConnectedDeviceMacAS98") ?
                setConnectionStatusDeviceAS98("ConnectionStatusAS98", "LastConnectionTimeStampAS98") : "");
    }

    private String setConnectionStatusDeviceAS98(String connectionLabelKey, String timeStampPreferencesKey) {
        // Chooses between the connected label and the last-connection time for the given
        // preference keys.
        return (prefLastDeviceConnectivity.getBoolean(connectionLabelKey) ? getString(R.string.Overview_lbl_ConnectionStatusConnected) :
                getDeviceConnectionStatusInTime(timeStampPreferencesKey));
    }

    private boolean isActivityDeviceAdded(String deviceName, String deviceMac) {
        // Both keys must differ from PREF_DEFAULT_VALUE_STRING for a device to count as added.
        return (prefLastDeviceConnectivity.getString(deviceName) != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING &&
                prefLastDeviceConnectivity.getString(deviceMac) != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING);
    }

    @Subscribe
    public void onUpdatePulseAreaGaugeEvent(UpdatePulseAreaGaugeEvent mUpdatePulseAreaGaugeEvent) {
        // Ignored when the fragment is detached. Otherwise the reload runs on the UI thread
        // because the event may arrive on another thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloads only when UPDATE_PULSEAREA_GUAGE is set, then clears both flags, so
                    // a later onResume does not fetch again.
                    if (Constants.UPDATE_PULSEAREA_GUAGE) {
                        destroyAsync(fetchDataAsync);
                        fetchDataAsync = new FetchDataAsync();
                        // Unlike fetchData, this uses execute(), so the task runs on AsyncTask's
                        // default serial executor.
                        fetchDataAsync.execute();
                        Constants.isPulseAreaRecordAddedOrUpdated = false;
                        Constants.UPDATE_PULSEAREA_GUAGE = false;
                    }
                }
            });
        }
    }
}
