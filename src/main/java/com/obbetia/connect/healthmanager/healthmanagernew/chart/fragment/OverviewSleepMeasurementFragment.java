/*
 * Shows one sleep record as two gauges: the total against the sleep goal, and the split into deep,
 * light and awake time. It also shows a deficit or excess text, the record's date and, when opened
 * from the data list, its comment and medications. A record passed to getInstance is shown
 * directly; without one, FetchDataAsync reads the newest stored record off the main thread,
 * attaches its goal settings and hands it to setMeasurement. On the dashboard, onResume registers
 * a broadcast receiver and BleApi notifications and onPause removes them, so device sync
 * broadcasts and Otto connection events can rewrite the last-connection label from the
 * "ConnectionPreferences" store. Static flags in Constants link this screen with the input screen:
 * saving there sets them, and a later onResume or gauge event reloads the data.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.AS87ConnectionStatus;
import com.obbetia.connect.healthmanager.core.events.AS95ConnectionStatus;
import com.obbetia.connect.healthmanager.core.events.AS98ConnectionStatus;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepGuageEvent;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeButtonSleep;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeSleep;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.events.AS97ConnectionStatus;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99ConnectionStatus;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewSleepMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "OverviewSleepMeasurementFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewSleepMeasurementFragment.class);
    /**
     * Record handed in through getInstance, possibly null. loadData shows it directly,
     * updateSleepMeasurement reads its master id, and addSleepMeasurement compares new records
     * against its time.
     */
    private SleepMeasurement sleepMeasurement;
    /**
     * True when opened from the data list. The right toolbar icon then becomes edit, the FAB is
     * hidden, comment and medication rows are shown, and device labels and BLE registration are
     * skipped.
     */
    private boolean isFromDataList;
    private DashboardActivity activity;
    /**
     * Kept so fetchData and onDestroyView can pass a still-pending load to destroyAsync before a
     * new one starts or the views go away.
     */
    private FetchDataAsync fetchDataAsync;
    private SleepDataHelper sleepDataHelper;
    private FloatingActionButton fab;
    private ScrollView svOverview;
    private HMTextView tvOverviewSleepMeasurementDate,
            tvOverviewSleepMeasurementDeficit,
            tvOverviewSleepMeasurementLastConnectionLabel,
            tvOverviewSleepMeasurementDeepValue,
            tvOverviewSleepMeasurementLightValue,
            tvOverviewSleepMeasurementAwakeValue,
            tvComment,
            tvMedication,
            tvSleepDiff;
    private LinearLayout llOverviewMeasurement,
            llMedication,
            llComment;
    private HMCustomGaugeSleep cgbOverviewSleepMeasurement;
    private HMCustomGaugeButtonSleep cgbOverviewSleep;
    private HMImageView ivOverviewSleepMeasurementShare;
    /**
     * Preference store named "ConnectionPreferences". Device names, MACs, connection flags and
     * last-connection timestamps are read from it, keyed per device.
     */
    private HMSharedPreferences prefLastDeviceConnectivity;
    private View viewComment,
            viewMedication,
            viewExtraMarginToShowFABBgData;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    /**
     * Record currently on screen, which may be null. It differs from sleepMeasurement once a
     * fetched or newly added record replaces it, and sharing is only done while it is non-null.
     */
    private SleepMeasurement sleepMeasurementForView;

    /**
     * Convenience overload: pager position 0 and no common overview fragment.
     */
    public static OverviewSleepMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList, SleepMeasurement sleepMeasurement) {
        return getInstance(activity, isFromDataList, sleepMeasurement, 0, null);
    }

    /**
     * State is written straight into fields rather than an arguments bundle. requireToLoadData
     * starts true so the first onResume does not reload what loadData already handles; onResume
     * clears it at its end.
     */
    public static OverviewSleepMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList, SleepMeasurement sleepMeasurement, int posInDataListPager,
                                                               OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
        OverviewSleepMeasurementFragment frg = new OverviewSleepMeasurementFragment();
        frg.activity = activity;
        frg.isFromDataList = isFromDataList;
        frg.sleepMeasurement = sleepMeasurement;
        frg.requireToLoadData = true;
        frg.posInDataListPager = posInDataListPager;
        frg.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_sleep_measurement, container, false);
    }

    /**
     * The activity is read again from getActivity here, replacing the one given to getInstance.
     * The data helper and the connection preferences must exist before loadData or onResume use
     * them.
     */
    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        sleepDataHelper = new SleepDataHelper(activity);
        prefLastDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");
        checkRateApp();
    }

    @Override
    public void initViews(View rootView) {
        // Some views come from the base class findViewById helper and others from rootView
        // directly; both look up ids in the inflated layout.
        tvOverviewSleepMeasurementDate = (HMTextView) findViewById(R.id.tvOverviewSleepMeasurementDate);
        tvOverviewSleepMeasurementDeficit = (HMTextView) findViewById(R.id.tvOverviewSleepMeasurementDeficit);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        ivOverviewSleepMeasurementShare = (HMImageView) findViewById(R.id.ivShare);
        llOverviewMeasurement = (LinearLayout) findViewById(R.id.llOverviewMeasurement);
        tvOverviewSleepMeasurementLastConnectionLabel = (HMTextView) findViewById(R.id.tvOverviewSleepMeasurementLastConnectionLabel);
        cgbOverviewSleepMeasurement = (HMCustomGaugeSleep) findViewById(R.id.cgbOverviewSleepMeasurement);
        cgbOverviewSleep = (HMCustomGaugeButtonSleep) findViewById(R.id.cgbOverviewSleep);
        tvOverviewSleepMeasurementDeepValue = (HMTextView) rootView.findViewById(R.id.tvOverviewSleepMeasurementDeepValue);
        tvOverviewSleepMeasurementLightValue = (HMTextView) rootView.findViewById(R.id.tvOverviewSleepMeasurementLightValue);
        tvOverviewSleepMeasurementAwakeValue = (HMTextView) rootView.findViewById(R.id.tvOverviewSleepMeasurementAwakeValue);
        tvComment = (HMTextView) rootView.findViewById(R.id.tvComment);
        tvMedication = (HMTextView) rootView.findViewById(R.id.tvMedication);
        llMedication = (LinearLayout) rootView.findViewById(R.id.llMedication);
        llComment = (LinearLayout) rootView.findViewById(R.id.llComment);
        viewMedication = rootView.findViewById(R.id.viewMedication);
        viewComment = rootView.findViewById(R.id.viewComment);
        viewExtraMarginToShowFABBgData = rootView.findViewById(R.id.viewExtraMarginToShowFABBgData);
        svOverview = (ScrollView) rootView.findViewById(R.id.svOverview);
        tvSleepDiff = (HMTextView) rootView.findViewById(R.id.tvSleepDiff);
    }

    @Override
    public void postInitViews() {
        // The same toolbar icon means edit in data-list mode and info on the dashboard; onClick
        // chooses the action for ivToolbarInfo by the same isFromDataList test.
        activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
        activity.setToolbarTitle(getString(isFromDataList ? R.string.Common_lbl_Detail : R.string.Common_lbl_Sleep));
        fab.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        // Comment and medication rows and their dividers appear only in data-list mode, where a
        // single stored record is being inspected.
        setVisibility(isFromDataList ? View.VISIBLE : View.GONE, viewMedication, viewComment, llMedication, llComment);
        // The spacer under the content shows only when the FAB is visible. showSelectedDevices
        // later tints it when a device label is shown.
        viewExtraMarginToShowFABBgData.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean canScrollUp() {
        // Reports that the content can scroll up when the scroll view is missing or not shown;
        // otherwise the answer comes from canViewScrollUp on it.
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    @Override
    public void addListeners() {
        ivOverviewSleepMeasurementShare.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A record passed in is shown without touching the database. Otherwise the newest stored
        // record is loaded asynchronously.
        if (sleepMeasurement != null) {
            setMeasurement(sleepMeasurement);
        } else
            fetchData();
    }

    @Override
    public void onDestroyView() {
        // The pending task is handed to destroyAsync before super tears the views down.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    public void checkRateApp(){
        AppRater.playStoreAppRater(activity);
    }

    @Override
    public void onClick(View v) {
        // The toolbar ids are matched here too, though addListeners wires only the share icon and
        // the FAB; toolbar clicks reach this method from outside the shown code.
        switch (v.getId()) {
            case R.id.ivToolbarInfo:
                // Acts only when this fragment or the common overview base is the current one, so
                // an instance lower in the back stack ignores toolbar clicks.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    if (isFromDataList)
                        updateSleepMeasurement();
                    else
                        activity.pushFrg(WebViewFragment.getInstance(activity,
                                Enumeration.DeviceClassesName.SleepClass.getValue()), null, true);
                }
                break;
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            case R.id.fab:
                addSleepMeasurement();
                break;
            case R.id.ivShare:
                // Nothing is shared while no record is displayed. When the last-connection label
                // is visible it is passed along with the other views to isShareViewSuccess.
                if(sleepMeasurementForView != null) {
                    if (tvOverviewSleepMeasurementLastConnectionLabel.getVisibility() == View.VISIBLE) {
                        isShareViewSuccess(activity, this,
                                getResources().getString(R.string.Common_lbl_Sleep),
                                R.drawable.ico_sleep, llOverviewMeasurement, ivOverviewSleepMeasurementShare,
                                tvOverviewSleepMeasurementLastConnectionLabel);
                    } else {
                        isShareViewSuccess(activity, this,
                                getResources().getString(R.string.Common_lbl_Sleep),
                                R.drawable.ico_sleep, llOverviewMeasurement, ivOverviewSleepMeasurementShare);
                    }
                }
                break;
        }
    }

    /**
     * Opens the input screen in update mode for this record's master id. On a save it only raises
     * the three refresh flags for the graph, record and data-list screens and does not redraw this
     * view itself.
     */
    public void updateSleepMeasurement() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", true);
        bundle.putInt("id", sleepMeasurement.getSleepMasterId());
        activity.pushFrg(InputSleepFragment.getInstance(activity, bundle, new InputSleepFragment.InputSleepUpdateInterface() {
            @Override
            public void isSave(boolean isAdded, boolean isUploadSuccess, boolean isNotificationScheduled, SleepMeasurement sleepMeasurement) {
                try {
                    if (isAdded) {
                        Constants.isSleepGraphNeedToUpdate = true;
                        Constants.isSleepRecordAddedOrUpdated = true;
                        Constants.isSleepDataFragmentUpdate = true;
                    }
                } catch (Exception e) {
                    App.error(TAG, "updateSleepMeasurement", e);
                    log.error(TAG + "_" + "updateSleepMeasurement", e);
                }
            }
        }, true), null, true);
    }

    /**
     * Opens the input screen for a new record. The callback redraws here only when no record was
     * handed in, or the new record's time is not earlier than the held one. With a held time of
     * 1000 and a new one of 900 the view is left alone; with 1000 and 1000 it is redrawn.
     */
    public void addSleepMeasurement() {
        HMBaseViewBindingFragment frg = InputSleepFragment.getInstance(activity, null, new InputSleepFragment.InputSleepUpdateInterface() {
            @Override
            public void isSave(boolean isAdded, boolean isUploadSuccess, boolean isNotificationScheduled, SleepMeasurement sleepMeasurement) {
                try {
                    if (isAdded) {
                        Constants.isSleepGraphNeedToUpdate = true;
                        Constants.isSleepRecordAddedOrUpdated = true;
                    }
                    if (isAdded && (OverviewSleepMeasurementFragment.this.sleepMeasurement == null || OverviewSleepMeasurementFragment.this.sleepMeasurement.getMeasurementDate().getTime() <= sleepMeasurement.getMeasurementDate().getTime())) {
                        setMeasurement(sleepMeasurement);
                        // Only the dashboard instance raises UPDATE_SLEEP_GUAGE, so that other
                        // gauge screens can pick up the new value.
                        if (!isFromDataList)
                            Constants.UPDATE_SLEEP_GUAGE = true;
                    }
                } catch (Exception e) {
                    App.error(TAG, "addSleepMeasurement", e);
                    log.error(TAG + "_" + "addSleepMeasurement", e);
                }
            }
        });
        // Once the default sleep goal has been set, input opens directly. Otherwise the goal
        // settings screen opens first, wrapping the input fragment and receiving its arguments.
        if (activity.sharedPref.isFirstTimeGoalDefaultSleepSet())
            activity.pushFrg(frg, null, true);
        else
            activity.pushFrg(GoalSettingsSleepFragment.getInstance(frg, getString(R.string.Overview_lbl_Measurement)), frg.getArguments(), true);
    }

    /**
     * The earlier task is passed to destroyAsync first so the latest request is the one that fills
     * the view. THREAD_POOL_EXECUTOR lets it run beside other AsyncTasks instead of queuing on the
     * serial default executor.
     */
    private void fetchData() {
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both arcs are reset to their defaults before new data is applied, so values from a previous
     * record never linger. A null record shows placeholder text in every value field.
     */
    private void setMeasurement(SleepMeasurement sleepMeasurement) {
        this.sleepMeasurementForView = sleepMeasurement;
        hideSoftKeyboard();
        ivOverviewSleepMeasurementShare.setEnabled(sleepMeasurement != null);
        cgbOverviewSleep.setDefaultArc();
        cgbOverviewSleepMeasurement.setDefaultArc();
        if (sleepMeasurement == null) {
            tvOverviewSleepMeasurementDate.setText("");
            tvOverviewSleepMeasurementDeficit.setText(" " + getString(R.string.Overview_lbl_DefaultGuageValue) + " ");
            tvSleepDiff.setText(getResources().getText(R.string.SleepOverviewScreen_lbl_Deficit));
            tvOverviewSleepMeasurementDeepValue.setText(getString(R.string.Overview_lbl_DefaultGuageValue));
            tvOverviewSleepMeasurementLightValue.setText(getString(R.string.Overview_lbl_DefaultGuageValue));
            tvOverviewSleepMeasurementAwakeValue.setText(getString(R.string.Overview_lbl_DefaultGuageValue));
        } else {
            // The total-sleep arc is set first and then overwritten with goal data when a goal
            // exists. The breakdown arc always gets deep, light and awake minutes.
            cgbOverviewSleepMeasurement.setArcGoalData(sleepMeasurement.getTotalSleep());
            cgbOverviewSleep.setArcGoalData(sleepMeasurement.getDeepSleep(), sleepMeasurement.getLightSleep(), sleepMeasurement.getAwake());

            if (sleepMeasurement.isGoalValueAvailable()) {
                cgbOverviewSleepMeasurement.setArcGoalData(0, sleepMeasurement.getGoalSleepMinuteValue(), sleepMeasurement.getTotalSleep());
                // Minutes above or below the goal. For total 420 and goal 480 the deficit is -60:
                // the label reads Deficit and the text is "-" plus 60 minutes formatted as time
                // plus the hour unit. For 510 against 480 the value is 30 and the label reads goal
                // exceeded. Exactly 0 shows Deficit with no sign.
                int deficit = sleepMeasurement.getTotalSleep() - sleepMeasurement.getGoalSleepMinuteValue();

                tvSleepDiff.setText(getResources().getText(deficit > 0
                        ? R.string.SleepOverviewScreen_lbl_SleepGoalExceed
                        : R.string.SleepOverviewScreen_lbl_Deficit));
                // The sign is added by hand because only the absolute value is formatted into
                // hours and minutes.
                tvOverviewSleepMeasurementDeficit.setText("" + (deficit < 0 ? "-" : "") + Utilities.convertMinutesIntoTime(Math.abs(deficit), false) + " " + getString(R.string.Overview_lbl_HourUnit));
            } else
                tvOverviewSleepMeasurementDeficit.setText("");
            // If the date cannot be parsed the error is logged and the date field keeps its
            // earlier text.
            try {
                tvOverviewSleepMeasurementDate.setText(sleepMeasurement.getDate(sdfDateDisplay));
            } catch (ParseException e) {
                App.error(TAG, "setMeasurement", e);
                log.error(TAG + "_" + "setMeasurement", e);
            }
            // Comment and medication are only written when present; otherwise whatever text those
            // views held before remains.
            if(!TextUtils.isEmpty(sleepMeasurement.getComment()))
                tvComment.setText(sleepMeasurement.getComment());
            if(sleepMeasurement.getMedications() != null && sleepMeasurement.getMedications().size() > 0){
                updateSelectedMedication(sleepMeasurement.getMedications(), tvMedication);
            }
            tvOverviewSleepMeasurementDeepValue.setText(Utilities.convertMinutesIntoTime(sleepMeasurement.getDeepSleep(), false));
            tvOverviewSleepMeasurementLightValue.setText(Utilities.convertMinutesIntoTime(sleepMeasurement.getLightSleep(), false));
            tvOverviewSleepMeasurementAwakeValue.setText(Utilities.convertMinutesIntoTime(sleepMeasurement.getAwake(), false));
        }
        // Arcs are redrawn only after all data has been set on them.
        cgbOverviewSleep.refreshArc();
        cgbOverviewSleepMeasurement.refreshArc();
        // The device label is refreshed on every redraw, including the null-record case.
        showSelectedDevices();
    }

    /**
     * Dashboard only. When any device is recorded, the label is shown and the spacer is tinted;
     * otherwise the label is hidden.
     */
    private void showSelectedDevices() {
        if(!isFromDataList && prefLastDeviceConnectivity != null){
            if (checkUpdateLastDeviceConnection()) {
                tvOverviewSleepMeasurementLastConnectionLabel.setVisibility(View.VISIBLE);
                viewExtraMarginToShowFABBgData.setBackgroundColor(getResources().getColor(R.color.grey_warm1_J));

                // Later devices overwrite the label, so the last added device's status wins
                String statusText = setConnectionStatus("ConnectionStatusActivitySensor", "LastConnectionTimeStampActivitySensor");
                if(!TextUtils.isEmpty(statusText))
                    tvOverviewSleepMeasurementLastConnectionLabel.setText(statusText);

                statusText = setConnectionStatusAS95();
                if(!TextUtils.isEmpty(statusText))
                    tvOverviewSleepMeasurementLastConnectionLabel.setText(statusText);

                statusText = setConnectionStatusAS98();
                if(!TextUtils.isEmpty(statusText))
                    tvOverviewSleepMeasurementLastConnectionLabel.setText(statusText);

                statusText = setConnectionStatusAS87();
                if(!TextUtils.isEmpty(statusText))
                    tvOverviewSleepMeasurementLastConnectionLabel.setText(statusText);

                statusText = setConnectionStatusAS97();
                if(!TextUtils.isEmpty(statusText))
                    tvOverviewSleepMeasurementLastConnectionLabel.setText(statusText);

                statusText = setConnectionStatusAS99();
                if(!TextUtils.isEmpty(statusText))
                    tvOverviewSleepMeasurementLastConnectionLabel.setText(statusText);
            }
            else
                tvOverviewSleepMeasurementLastConnectionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Because && binds tighter than ||, the leading isFromDataList and null guards cover only the
     * first four keys. The AS95, AS98, AS87 and AS99 tests are OR-ed outside them, and AS99 is
     * tested by MAC alone. showSelectedDevices checks both guards itself before calling. All keys
     * are compared by reference against the default constant.
     */
    private boolean checkUpdateLastDeviceConnection() {
        return !isFromDataList && prefLastDeviceConnectivity != null
                && ((prefLastDeviceConnectivity.getString("LastConnectedDeviceNameActivitySensor") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceMacActivitySensor") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceNameAS97") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceMacAS97") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING)
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceNameAS95") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceMacAS95") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceNameAS98") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceMacAS98") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceNameAS87") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceMacAS87") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                || prefLastDeviceConnectivity.getString("LastConnectedDeviceMacAS99") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING);
    }

    /**
     * Returns the connected text when the stored flag is true. Otherwise it returns the default
     * message followed by the stored last-connection time.
     */
    private String setConnectionStatus(String connectionStatusKey, String connectionStatusTimeKey){
        return prefLastDeviceConnectivity.getBoolean(connectionStatusKey)
                ? getString(R.string.Overview_lbl_ConnectionStatusConnected)
                : getDeviceConnectionStatusInTime(connectionStatusTimeKey);
    }

    /**
     * The long read from the time key is formatted by setConnectionStatusTime and appended after a
     * space.
     */
    private String getDeviceConnectionStatusInTime(String connectionStatusTimeKey){
        return getString(R.string.ActivitySensorOverview_lbl_ConnectionStatusDefaultMessage)
                + " " + setConnectionStatusTime(prefLastDeviceConnectivity.getLong(connectionStatusTimeKey));
    }

    /**
     * Returns an empty string when the device is not recorded, so the caller's isEmpty check
     * leaves the label untouched.
     */
    private String setConnectionStatusAS95(){
        return isActivityDeviceAdded("LastConnectedDeviceNameAS95", "LastConnectedDeviceMacAS95")
                ? setConnectionStatus("ConnectionStatusAS95", "LastConnectionTimeStampAS95")
                : "";
    }

    private String setConnectionStatusAS98(){
        return isActivityDeviceAdded("LastConnectedDeviceNameAS98", "LastConnectedDeviceMacAS98")
                ? setConnectionStatus("ConnectionStatusAS98", "LastConnectionTimeStampAS98")
                : "";
    }

    private String setConnectionStatusAS87(){
        return isAS87DeviceAdded()
                ? setConnectionStatus("ConnectionStatusAS87", "LastConnectionTimeStampAS87")
                : "";
    }

    private boolean isAS87DeviceAdded(){
        return isActivityDeviceAdded("LastConnectedDeviceNameAS87", "LastConnectedDeviceMacAS87");
    }

    private boolean isAS97DeviceAdded(){
        return isActivityDeviceAdded("LastConnectedDeviceNameAS97", "LastConnectedDeviceMacAS97");
    }

    private String setConnectionStatusAS97(){
        return isAS97DeviceAdded()
                ? setConnectionStatus("ConnectionStatusAS97", "LastConnectionTimeStampAS97")
                : "";
    }

    private boolean isAS99DeviceAdded(){
        return isActivityDeviceAdded("LastConnectedDeviceNameAS99", "LastConnectedDeviceMacAS99");
    }

    private String setConnectionStatusAS99(){
        return isAS99DeviceAdded()
                ? setConnectionStatus("ConnectionStatusAS99", "LastConnectionTimeStampAS99")
                : "";
    }

    /**
     * A device counts as added only when both its name and its MAC differ by reference from the
     * preference default string.
     */
    private boolean isActivityDeviceAdded(String deviceNameStatusKey, String deviceMacStatusKey){
        return prefLastDeviceConnectivity.getString(deviceNameStatusKey) != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING
                && prefLastDeviceConnectivity.getString(deviceMacStatusKey) != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING;
    }

    /**
     * On the dashboard, a reload happens only when this is not the first resume after creation and
     * a record-added or gauge flag is set. In data-list mode nothing is reloaded or registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
        if (!isFromDataList) {
            if (activity != null && !requireToLoadData) {
                if(sleepDataHelper == null)
                    sleepDataHelper = new SleepDataHelper(activity);
                if (Constants.isSleepRecordAddedOrUpdated || Constants.UPDATE_SLEEP_GUAGE) {
                    fetchData();
                    updateConstantFlagFalse(Constants.isSleepRecordAddedOrUpdated, Constants.UPDATE_SLEEP_GUAGE);
                }
            }
            // Registration is redone on every resume and paired with the unregister in onPause.
            startSynDevice();
        }
        // Cleared after the checks above so the next resume can reload on the flags.
        if (requireToLoadData) requireToLoadData = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isFromDataList)
            stopSynDevice();
    }

    /**
     * Listens for the AS98, AS95, AS87 and AS97 sync broadcasts; AS99 status arrives only through
     * the BleApi subscription. RECEIVER_NOT_EXPORTED exists from API 33, so older releases use the
     * two-argument form.
     */
    private void startSynDevice() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.INTENT_FILTER_IS_AS98_SYNCING);
        intentFilter.addAction(Constants.INTENT_FILTER_IS_AS95_SYNCING);
        intentFilter.addAction(Constants.INTENT_FILTER_IS_AS87_SYNCING);
        intentFilter.addAction(Constants.INTENT_FILTER_IS_AS97_SYNCING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            activity.registerReceiver(receiverSleep, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            activity.registerReceiver(receiverSleep, intentFilter);
        BleApi.registerForNotifications(this);
    }

    /**
     * Must follow a matching startSynDevice: unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    private void stopSynDevice() {
        BleApi.unRegisterForNotifications(this);
        activity.unregisterReceiver(receiverSleep);
    }

    /**
     * Held in a field so the same instance is registered and later unregistered.
     */
    private BroadcastReceiver receiverSleep = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveSleep(context, intent);
        }
    };

    /**
     * Each sync action maps to its own boolean extra and syncing message. Intents with no action,
     * or unknown actions, are ignored.
     */
    public void onReceiveSleep(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (Constants.INTENT_FILTER_IS_AS95_SYNCING.equals(intent.getAction()))
                setDeviceSyncConnectionStatus(intent.getBooleanExtra(Constants.key_isSyncAS95, false), R.string.as95_syncronizing);
            else if (Constants.INTENT_FILTER_IS_AS98_SYNCING.equals(intent.getAction()))
                setDeviceSyncConnectionStatus(intent.getBooleanExtra(Constants.key_isSyncAS98, false), R.string.as98_syncronizing);
            else if (Constants.INTENT_FILTER_IS_AS87_SYNCING.equals(intent.getAction()))
                setDeviceSyncConnectionStatus(intent.getBooleanExtra(Constants.key_isSyncAS87, false), R.string.AS87_syncronizing);
            else if (Constants.INTENT_FILTER_IS_AS97_SYNCING.equals(intent.getAction()))
                setDeviceSyncConnectionStatus(intent.getBooleanExtra(Constants.key_isSyncAS97, false), R.string.AS97_syncronizing);
        }
    }

    /**
     * While syncing, the device's syncing text is shown; otherwise the plain default message is
     * shown, without the time suffix.
     */
    private void setDeviceSyncConnectionStatus(boolean isSyncing, int strMsgSyncRes) {
        if (tvOverviewSleepMeasurementLastConnectionLabel != null)
            tvOverviewSleepMeasurementLastConnectionLabel.setText(getString(isSyncing ? strMsgSyncRes : R.string.ActivitySensorOverview_lbl_ConnectionStatusDefaultMessage));
    }

    /**
     * Otto delivers events on the posting thread, so label updates are moved to the UI thread.
     * Nothing runs once the activity or label is gone.
     */
    private void checkConnectedDeviceStatusViaSync(final String displayMessage) {
        if (activity != null && tvOverviewSleepMeasurementLastConnectionLabel != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectedDeviceStatusViaSync(displayMessage);
                }
            });
    }

    /**
     * The event text is set first, but showSelectedDevices then rewrites or hides the label from
     * the stored preferences.
     */
    private void updateConnectedDeviceStatusViaSync(String displayMessage) {
        if (tvOverviewSleepMeasurementLastConnectionLabel != null) {
            tvOverviewSleepMeasurementLastConnectionLabel.setText(displayMessage);
            showSelectedDevices();
        }
    }

    /**
     * Reloads on the UI thread and clears the record-added flag, since this reload covers it.
     */
    private void reFetchData() {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    Constants.isSleepRecordAddedOrUpdated = false;
                }
            });
    }

    @Subscribe
    public void onActivitySensorConnectionStatus(ActivitySensorConnectionStatus connectionStatus) {
        // Uses the generic activity sensor timestamp key when not connected. It does not change
        // currentActivityDeviceId.
        checkConnectedDeviceStatusViaSync(connectionStatus.getActivitySensorConnectionStatus() ? getString(R.string.Overview_lbl_ConnectionStatusConnected) : getDeviceConnectionStatusInTime("LastConnectionTimeStampActivitySensor"));
    }

    @Subscribe
    public void onAS95ConnectionStatus(AS95ConnectionStatus connectionStatus) {
        // The shared current device id becomes AS95's enum value while connected and 0 when
        // disconnected; the AS98, AS87, AS97 and AS99 handlers do the same with their own ids.
        Constants.currentActivityDeviceId = connectionStatus.getActivitySensorConnectionStatus() ? com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() : 0;
        checkConnectedDeviceStatusViaSync(connectionStatus.getActivitySensorConnectionStatus()
                ? getString(R.string.Overview_lbl_ConnectionStatusConnected)
                : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS95"));
    }

    @Subscribe
    public void onAS98ConnectionStatus(AS98ConnectionStatus connectionStatus) {
        Constants.currentActivityDeviceId = connectionStatus.getActivitySensorConnectionStatus() ? com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue() : 0;
        checkConnectedDeviceStatusViaSync(connectionStatus.getActivitySensorConnectionStatus()
                ? getString(R.string.Overview_lbl_ConnectionStatusConnected)
                : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS98"));
    }

    @Subscribe
    public void onAS87ConnectionStatus(AS87ConnectionStatus connectionStatus) {
        Constants.currentActivityDeviceId = connectionStatus.getActivitySensorConnectionStatus() ? com.dalnenor.bleapi.enums.Enumeration.Device.AS87.getValue() : 0;
        // While connected, the syncing text is shown only when the activity's sync flag, the
        // stored AS87 device and the service's connected flag all hold; otherwise it shows
        // connected.
        checkConnectedDeviceStatusViaSync(connectionStatus.getActivitySensorConnectionStatus()
                ? getString(DashboardActivity.isAS87syncing
                && isAS87DeviceAdded()
                && AS87Service.AnalogWatchConnected
                ? R.string.AS87_syncronizing
                : R.string.Overview_lbl_ConnectionStatusConnected)
                : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS87"));
    }

    @Subscribe
    public void onAS97ConnectionStatus(AS97ConnectionStatus connectionStatus) {
        Constants.currentActivityDeviceId = connectionStatus.getActivitySensorConnectionStatus() ? com.dalnenor.bleapi.enums.Enumeration.Device.AS97.getValue() : 0;
        // Same three-way test as AS87, using the AS97 flag, the stored device and the service's
        // connected flag.
        checkConnectedDeviceStatusViaSync(connectionStatus.getActivitySensorConnectionStatus()
                ? getString(DashboardActivity.isAS97syncing
                && isAS97DeviceAdded()
                && AS97Service.AnalogWatchConnected
                ? R.string.AS97_syncronizing
                : R.string.Overview_lbl_ConnectionStatusConnected)
                : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS97"));
    }

    @Subscribe
    public void onAS99ConnectionStatus(AS99ConnectionStatus connectionStatus) {
        Constants.currentActivityDeviceId = connectionStatus.getActivitySensorConnectionStatus() ? com.dalnenor.bleapi.enums.Enumeration.Device.AS99.getValue() : 0;
        // Same pattern again; AS99 uses the service's isConnected flag and its own syncing string.
        checkConnectedDeviceStatusViaSync(connectionStatus.getActivitySensorConnectionStatus()
                ? getString(DashboardActivity.isAS99syncing
                && isAS99DeviceAdded()
                && AS99Service.isConnected
                ? R.string.AS99_lbl_syncronizing
                : R.string.Overview_lbl_ConnectionStatusConnected)
                : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS99"));
    }

    @Subscribe
    public void onUpdateGauge(UpdateSleepGuageEvent updateGauge) {
        // A gauge update from elsewhere reloads the newest stored record.
        reFetchData();
    }

    @Subscribe
    public void onUpdateGaugeHeader(UpdateGuageHeaderEvent updateGaugeHeaderEvent) {
        // The label is refreshed on the UI thread first, then a reload is scheduled the same way.
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSelectedDevices();
                }
            });
        reFetchData();
    }

    /**
     * Loads the newest stored sleep record and its goal settings. doInBackground runs off the main
     * thread and onPostExecute on it.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, SleepMeasurement> {

        boolean isRunning;

        @Override
        protected SleepMeasurement doInBackground(Void... params) {
            isRunning = true;
            // Only the first element of the returned list is used; a null or empty list yields
            // null, which shows placeholders.
            ArrayList<SleepMeasurements> list = sleepDataHelper.getSleepData(1);
            if (list != null && list.size() > 0) {
                SleepMeasurement sleepMeasurement = new SleepMeasurement(list.get(0));
                // Goal settings for the record's own date are attached so setMeasurement can
                // compute the deficit against the goal that applied then.
                sleepMeasurement.setGoalSettings(GoalSettingsDataHelper.getGoalSettingsData(sleepMeasurement.getDate(), Enumeration.DeviceClassesName.SleepClass.getValue(), false));
                return sleepMeasurement;
            }
            return null;
        }

        @Override
        protected void onPostExecute(SleepMeasurement sleepMeasurement) {
            super.onPostExecute(sleepMeasurement);
            // Runs on the main thread, so views can be updated here directly.
            setMeasurement(sleepMeasurement);
            isRunning = false;
        }
    }

}
