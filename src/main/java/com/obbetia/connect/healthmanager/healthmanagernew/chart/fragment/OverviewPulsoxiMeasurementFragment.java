/*
 * Shows one pulse oximeter measurement, either the record handed in at creation or the newest
 * stored record, as a gauge with date, time and average pulse, plus the pulse oximeter's
 * connection status. loadData either shows the given record directly or runs FetchDataAsync, which
 * reads the newest record and its goal settings off the UI thread and passes the result to
 * setMeasurement. isFromDataList switches between a detail mode (edit icon, comment and medication
 * shown) and a live overview mode (add button, device status and BLE events). In overview mode,
 * onResume reloads when shared Constants flags mark pulse data as changed, and the BleApi and Otto
 * @Subscribe handlers keep the status label current while the fragment is resumed.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiGaugeEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugePO;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles clicks on the add button and the share icon, which addListeners registers; onClick also
 * matches the toolbar back and info ids, which this class does not register itself.
 */
public class OverviewPulsoxiMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "OverviewPulsoxiMeasurementFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewPulsoxiMeasurementFragment.class);
    PulseDataHelper pulseDataHelper;
    private DashboardActivity activity;
    /**
     * Store named "ConnectionPreferences" that holds the pulse oximeter's connected flag, last
     * device name and MAC, and last connection timestamp. It is null until initVariables runs, and
     * showSelectedDevices hides the status label while it is null.
     */
    private HMSharedPreferences prefLastDeviceConnectivity;
    //Data List Fragment call constructor
    private boolean isFromDataList;
    //UI components
    private HMCustomGaugePO cgbOverviewPOMeasurementPulse;
    /**
     * Replaced on each fetchData and kept so that onDestroyView can hand the latest task to
     * destroyAsync.
     */
    private FetchDataAsync fetchDataAsync;
    private HMTextView tvOverviewPOMeasurementDate, tvOverviewPOMeasurementTime, tvPODeviceLastConnectionStatus, tvOverviewPOMeasurementValue, tvCommentValue, tvMedicationValue;
    private ScrollView svOverview;
    private LinearLayout llCommentMedication;
    private FloatingActionButton fab;
    private HMImageView ivOverviewPOMeasurementShare;
    private LinearLayout llOverviewPOMeasurement;
    private View viewExtraMarginToShowFABBgData;
    //Parent fragment
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    //Data variables
    private POMeasurement poMeasurement;
    /**
     * The record currently on screen, set by setMeasurement; poMeasurement stays the record given
     * in getInstance. The share click does nothing while this is null.
     */
    private POMeasurement poMeasurementForView;
    private SimpleDateFormat sdfDate, sdfTime;

    public OverviewPulsoxiMeasurementFragment() {
    }

    /**
     * Shortcut for the full factory with pager position 0 and no parent fragment.
     */
    public static OverviewPulsoxiMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList, POMeasurement poMeasurement) {
        return getInstance(activity, isFromDataList, poMeasurement, 0, null);
    }

    /**
     * State is assigned directly on the instance rather than through an arguments bundle.
     * requireToLoadData = true makes the first onResume only clear the flag, so that first load
     * comes from loadData alone.
     */
    public static OverviewPulsoxiMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList, POMeasurement poMeasurement, int posInDataListPager, OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
        OverviewPulsoxiMeasurementFragment frg = new OverviewPulsoxiMeasurementFragment();
        frg.activity = activity;
        frg.requireToLoadData = true;
        frg.isFromDataList = isFromDataList;
        frg.poMeasurement = poMeasurement;
        frg.posInDataListPager = posInDataListPager;
        frg.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_pulsoxi_measurement, container, false);
    }

    @Override
    public void initViews(View v) {
        cgbOverviewPOMeasurementPulse = (HMCustomGaugePO) findViewById(R.id.cgbOverviewPOMeasurementPulse);
        llOverviewPOMeasurement = (LinearLayout) findViewById(R.id.llOverviewPOMeasurement);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        ivOverviewPOMeasurementShare = (HMImageView) findViewById(R.id.ivOverviewPOMeasurementShare);
        tvOverviewPOMeasurementDate = (HMTextView) v.findViewById(R.id.tvOverviewPOMeasurementDate);
        tvOverviewPOMeasurementTime = (HMTextView) v.findViewById(R.id.tvOverviewPOMeasurementTime);
        tvPODeviceLastConnectionStatus = (HMTextView) findViewById(R.id.tvPODeviceLastConnectionStatus);
        tvOverviewPOMeasurementValue = (HMTextView) findViewById(R.id.tvOverviewPOMeasurementValue);
        tvCommentValue = (HMTextView) findViewById(R.id.tvComment);
        tvMedicationValue = (HMTextView) findViewById(R.id.tvMedication);
        llCommentMedication = (LinearLayout) findViewById(R.id.llCommentMedication);
        viewExtraMarginToShowFABBgData = v.findViewById(R.id.viewExtraMarginToShowFABBgData);
        svOverview = (ScrollView) v.findViewById(R.id.svOverview);
    }

    @Override
    public void initVariables() {
        // Replaces the activity given to getInstance with the one the fragment is actually
        // attached to.
        activity = (DashboardActivity) getActivity();
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
        sdfTime = getTimeFormatWithMeridian();
        pulseDataHelper = new PulseDataHelper(activity);
        prefLastDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");
        checkRateApp();
    }

    @Override
    public void postInitViews() {
        // In detail mode the right toolbar icon is edit and the title is Detail; in overview mode
        // they are info and Pulse Oximeter. The add button, status label and spacer appear only in
        // overview mode, and the comment/medication block only in detail mode.
        activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
        activity.setToolbarTitle(activity.getResources().getString(isFromDataList ? R.string.Common_lbl_Detail : R.string.Common_lbl_PulseOximeter));
        fab.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        llCommentMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        tvPODeviceLastConnectionStatus.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        viewExtraMarginToShowFABBgData.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
        ivOverviewPOMeasurementShare.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A record passed at creation is shown without any database access; otherwise the newest
        // record is loaded in the background.
        if (poMeasurement != null)
            setMeasurement(poMeasurement);
        else
            fetchData();
    }

    @Override
    public boolean canScrollUp() {
        // A missing or hidden scroll view is reported as able to scroll up, the same as a scroll
        // view that is not at its top.
        return (svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview));
    }

    public void checkRateApp() {
        AppRater.playStoreAppRater(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack: {
                // Acts only when this fragment or OverviewCommonBaseFragment is on top, so a
                // toolbar click does not act while another screen is showing.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            }
            case R.id.ivToolbarInfo: {
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    // In detail mode the info button opens the editor for the shown record; in
                    // overview mode it opens the web page for the pulse oximeter device class.
                    if (isFromDataList)
                        updatePOMeasurement();
                    else
                        activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.PulseOximeterClass.getValue())  , null, true);
                }
                break;
            }
            case R.id.fab: {
                addPOMeasurement();
                break;
            }
            case R.id.ivOverviewPOMeasurementShare: {
                if (poMeasurementForView != null) {
                    // The status label is passed as an extra view to the share helper only while
                    // it is visible.
                    if (tvPODeviceLastConnectionStatus.getVisibility() == View.VISIBLE) {
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_PulseOximeter), R.drawable.ico_oximeter, llOverviewPOMeasurement, ivOverviewPOMeasurementShare, tvPODeviceLastConnectionStatus);
                    } else {
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_PulseOximeter), R.drawable.ico_oximeter, llOverviewPOMeasurement, ivOverviewPOMeasurementShare);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
        // Overview mode only: after the first resume, a reload happens if any of the three global
        // flags is set, and then those flags are cleared. BLE registration here is paired with
        // unregistration in onPause.
        if (!isFromDataList) {
            if (activity != null && !requireToLoadData) {
                if (pulseDataHelper == null) {
                    pulseDataHelper = new PulseDataHelper(activity);
                }
                if (Constants.UPDATE_PULSE_GUAGE || Constants.isPulseRecordAddedOrUpdated || Constants.isDateTimeFormatChange) {
                    fetchData();
                    updateConstantFlagFalse(Constants.isPulseRecordAddedOrUpdated, Constants.UPDATE_PULSE_GUAGE, Constants.isDateTimeFormatChange);
                }
            }
            BleApi.registerForNotifications(this);
        }

        // The first resume after getInstance only clears requireToLoadData; later resumes refresh
        // the device status text.
        if (!requireToLoadData) {
            //Show connected devices
            showSelectedDevices();
        } else {
            requireToLoadData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isFromDataList) {
            BleApi.unRegisterForNotifications(this);
        }
    }

    //Add edit measurement
    private void addPOMeasurement() {
        // On save the graph flags are raised. The screen switches to the saved record only if no
        // record was given at creation or the saved one starts later. For example, with a given
        // record starting at 10:00, a saved record starting at 09:00 is not shown. Because
        // poMeasurement is never reassigned, the comparison is always against the record from
        // creation.
        final HMBaseViewBindingFragment frg = InputPulseoxyFragment.getInstance(activity, null, new InputPulseoxyFragment.InputPulseoxyUpdateInterface() {

            @Override
            public void isSave(boolean isSave, boolean isUpdate, boolean isDeleted, POMeasurement poMeasurement) {
                try {
                    if (isSave) {
                        Constants.isPulsetGraphNeedToUpdate = true;
                        Constants.isPulseRecordAddedOrUpdated = true;
                    }
                    if (isSave &&
                            (OverviewPulsoxiMeasurementFragment.this.poMeasurement == null
                                    || OverviewPulsoxiMeasurementFragment.this.poMeasurement.getDateMeasurementStartTime().getTime() < poMeasurement.getDateMeasurementStartTime().getTime())) {
                        setMeasurement(poMeasurement);
                        if (!isFromDataList) {
                            Constants.UPDATE_PULSE_GUAGE = true;
                        }
                    }
                } catch (Exception e) {
                    App.error(TAG, "addPOMeasurement", e);
                    log.error(TAG + "_addPOMeasurement", e);
                }
            }
        });
        // Once the default pulse oximeter goal is marked as set, the input screen opens directly.
        // Otherwise the goal settings screen opens first and receives the input fragment to show
        // next.
        if (activity.sharedPref.isFirstTimeGoalDefaultPOSet()) {
            activity.pushFrg(frg, frg.getArguments(), true);
        } else {
            HMBaseViewBindingFragment goalFrg = GoalSettingsPulsoxyFragment.getInstance(frg, getString(R.string.Overview_lbl_Measurement));
            activity.pushFrg(goalFrg, goalFrg.getArguments(), true);
        }
    }

    //Edit measurement of selected record
    private void updatePOMeasurement() {
        // Needs poMeasurement to be non-null for its id; this path is reached only from the info
        // button in detail mode. The callback raises three shared flags and does not refresh this
        // view itself.
        Constants.activityContext = activity;

        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", true);
        bundle.putInt("id", poMeasurement.getPOMeasurementId());
        activity.pushFrg(InputPulseoxyFragment.getInstance(activity, bundle, new InputPulseoxyFragment.InputPulseoxyUpdateInterface() {

            @Override
            public void isSave(boolean isSave, boolean isUpdate, boolean isDeleted, POMeasurement poMeasurement) {
                if (isSave) {
                    Constants.isPulsetGraphNeedToUpdate = true;
                    Constants.isPulseRecordAddedOrUpdated = true;
                    Constants.isPulseDataFragmentUpdate = true;
                }

            }
        }, true), bundle, true);
    }

    private void fetchData() {
        // Skips the load when the fragment is detached, since the task's result updates views and
        // resources. The thread pool executor lets this task run alongside other AsyncTasks
        // instead of waiting in the serial queue.
        if (getActivity() != null && isAdded()) {
            fetchDataAsync = new FetchDataAsync();
            fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

    }

    @Override
    public void onDestroyView() {
        // Stops the pending load before the views it would write to are released.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    //Set the pulse oxy measurement
    private void setMeasurement(POMeasurement poMeasurement) {
        // The gauge is reset to its default arc first. It then gets the SpO2 average arc when that
        // average is above 0 and the goal range when one is available, and refreshArc draws the
        // result. A null record clears date, time and value. Comment and medication are written
        // only when present, so older text stays otherwise. Parse and null errors are logged and
        // the rest of the update is skipped.
        try {
            poMeasurementForView = poMeasurement;
            hideSoftKeyboard();
            ivOverviewPOMeasurementShare.setEnabled(poMeasurement != null);
            //Showing the default gauge on view.
            cgbOverviewPOMeasurementPulse.setDefaultArc();
            //Clear the fields if no record is available
            if (poMeasurement == null) {
                tvOverviewPOMeasurementDate.setText("");
                tvOverviewPOMeasurementTime.setText("");
                tvOverviewPOMeasurementValue.setText("");
            } else {
                tvOverviewPOMeasurementDate.setText(poMeasurement.getMeasurementDate(sdfDate));
                tvOverviewPOMeasurementTime.setText(poMeasurement.getMeasurementTime(sdfTime));
                // For example, an average pulse of 72 shows as "72" followed by a space and the
                // bpm unit string.
                tvOverviewPOMeasurementValue.setText(poMeasurement.getPulseAvgVal() + " " + getResources().getString(R.string.Common_lbl_UnitBpm));
                if (!TextUtils.isEmpty(poMeasurement.getComment())) {
                    tvCommentValue.setText(poMeasurement.getComment());
                }

                if (poMeasurement.getMedications() != null && poMeasurement.getMedications().size() > 0) {
                    updateSelectedMedication(poMeasurement.getMedications(), tvMedicationValue);
                }


                if (poMeasurement.getSPO2AvgVal() > 0) {
                    //Update arc of the pulse when we have new information
                    cgbOverviewPOMeasurementPulse.setArcGoalData(poMeasurement.getSPO2AvgVal());
                }
                if (poMeasurement.isGoalValueAvailable()) {
                    //Draw green  arc as per the goal value.
                    cgbOverviewPOMeasurementPulse.setArcGoalData(poMeasurement.getSpO2Min(), poMeasurement.getSpO2Max());
                }
            }
            //draw the pulse arc
            cgbOverviewPOMeasurementPulse.refreshArc();

            //Show connected devices
            showSelectedDevices();
        } catch (ParseException e) {
            App.error(TAG, "setMeasurement", e);
            log.error(TAG + "_setMeasurement", e);
        } catch (NullPointerException e) {
            App.error(TAG, "setMeasurement", e);
            log.error(TAG + "_setMeasurement", e);
        }
    }

    //Check which devices are connected in the settings
    private void showSelectedDevices() {
        // Detail mode, or an uninitialised preference store, hides the status label; otherwise its
        // visibility and text are recomputed.
        if (isFromDataList || prefLastDeviceConnectivity == null) {
            tvPODeviceLastConnectionStatus.setVisibility(View.GONE);
        } else {
            checkUpdateLastDeviceConnection();
            setConnectionStatus();
        }
    }

    //Show device last connection status
    private void setConnectionStatus() {
        // Shows Connected when the stored connection flag is true, and otherwise the default
        // message with the time since the last connection.
        tvPODeviceLastConnectionStatus.setText(prefLastDeviceConnectivity.getBoolean("pref_connection_status_pulse_oxi", false) ? getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected) : getDeviceConnectionStatusInTime());
    }

    //Check if pulse oxy is connected or not
    private void checkUpdateLastDeviceConnection() {
        // The label becomes visible only in overview mode and when both the stored device name and
        // the stored MAC are not HMSharedPreferences.PREF_DEFAULT_VALUE_STRING. In that case the
        // spacer under the add button is also tinted grey.
        if (!isFromDataList && prefLastDeviceConnectivity != null && !(prefLastDeviceConnectivity.getString("pref_last_connected_device_name_pulse_oxi") == HMSharedPreferences.PREF_DEFAULT_VALUE_STRING) && !(prefLastDeviceConnectivity.getString("pref_last_connected_device_mac_pulse_oxi") == HMSharedPreferences.PREF_DEFAULT_VALUE_STRING)) {
            tvPODeviceLastConnectionStatus.setVisibility(View.VISIBLE);
            viewExtraMarginToShowFABBgData.setBackgroundColor(getResources().getColor(R.color.grey_warm1_J));
        } else
            tvPODeviceLastConnectionStatus.setVisibility(View.GONE);
    }

    //Asynchronize task for retrieving the data from Database
    private class FetchDataAsync extends AsyncTask<Void, Void, POMeasurement> {
        @Override
        protected POMeasurement doInBackground(Void... arg0) {
            // Only the first entry of the returned list is used. Its goal settings are looked up
            // by its start time and the pulse oximeter device class, and a null or empty list
            // yields null, which clears the screen.
            ArrayList<POMeasurements> arrPOMeasurements = pulseDataHelper.getPulseOxiLatestData();
            if (arrPOMeasurements != null && arrPOMeasurements.size() > 0) {
                POMeasurement poMeasurement = new POMeasurement(arrPOMeasurements.get(0));
                poMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(poMeasurement.getStartTime(), Enumeration.DeviceClassesName.PulseOximeterClass.getValue()));
                return poMeasurement;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(POMeasurement poMeasurement) {
            super.onPostExecute(poMeasurement);
            // Runs on the UI thread, so setMeasurement can touch views here.
            setMeasurement(poMeasurement);
        }
    }

    /* call back of ble api */
    private void setDeviceConnected() {

        // The label update is posted to the UI thread because it touches views; nothing happens if
        // there is no activity.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                @SuppressWarnings("deprecation")
                public void run() {
                    checkUpdateLastDeviceConnection();
                    tvPODeviceLastConnectionStatus.setText(getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected));

                }
            });
        }
    }

    private void setDeviceConnectedRefreshView() {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                @SuppressWarnings("deprecation")
                public void run() {
                    // After the device disconnects at the end of a transfer, the newest record is
                    // reloaded and the label switches to the time-since-last-connection text.
                    fetchData();
                    checkUpdateLastDeviceConnection();
                    tvPODeviceLastConnectionStatus.setText(getDeviceConnectionStatusInTime());
                }
            });
        }
    }

    private String getDeviceConnectionStatusInTime() {
        // Joins the default message and the formatted time from the stored last-connection
        // timestamp with one space.
        return getResources().getString(R.string.POOverview_lbl_ConnectionStatusDefaultMessage) + " " + setConnectionStatusTime(prefLastDeviceConnectivity.getLong("pref_last_connection_timestamp_pulse_oxi"));
    }


    @Subscribe
    public void onPO60DeviceConnected(PoDeviceConnected event) {
        App.debug(TAG, "PoDeviceConnected Connect");
        log.debug(TAG, "PoDeviceConnected Connect");
        setDeviceConnected();
    }


    @Subscribe
    public void onPO60DataTransferFinish(Po60DeviceDisconnected event) {
        App.debug(TAG, "Po60DeviceDisconnected disconnect in transfer finished");
        log.debug(TAG, "Po60DeviceDisconnected disconnect in transfer finished");
        setDeviceConnectedRefreshView();
    }

    @Subscribe
    public void onUpdateGauge(UpdatePulseOxiGaugeEvent event) {
        // Reloads the gauge on the UI thread and clears UPDATE_PULSE_GUAGE, so the next onResume
        // does not reload again because of that flag.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    Constants.UPDATE_PULSE_GUAGE = false;
                }
            });
        }
    }

}
