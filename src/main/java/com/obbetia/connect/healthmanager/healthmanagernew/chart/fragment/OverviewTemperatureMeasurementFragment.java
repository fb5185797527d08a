/*
 * Shows one temperature reading on a gauge, with its date and time, and in data-list mode also its
 * comment and medication; otherwise it shows the newest stored reading, loaded on an AsyncTask,
 * plus the last-connection status of a temperature device. The factory sets fields directly, and
 * loadData either renders the passed measurement or starts a fetch. Static flags in Constants, set
 * by the input-screen callbacks, tell onResume and other screens to refresh. Otto event handlers
 * and the device-status helpers post their view work through runOnUiThread. They read connection
 * state from the "ConnectionPreferences" store.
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
import com.obbetia.connect.healthmanager.core.events.UpdateTemperatureGaugeEvent;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeTemperature;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.TemperatureDeviceConnected;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewTemperatureMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(OverviewTemperatureMeasurementFragment.class);

    /**
     * Used both as the prefix for log entries and as the fragment tag checked with
     * isCurrentFragment before toolbar clicks are honoured.
     */
    public static final String TAG = "OverviewTemperatureMeasurementFragment";

    private DashboardActivity activity;

    /**
     * True when opened from a data list: the edit icon, comment and medication are shown, the fab
     * and device status are hidden, and BLE notifications are never registered.
     */
    private boolean isFromDataList;

    private HMCustomGaugeTemperature cgbOverviewTemperature;
    private LinearLayout llOverviewTemperatureMeasurement, llCommentMedication;
    private FetchDataAsync fetchDataAsync;
    private FloatingActionButton fab;
    private HMImageView ivOverviewTempMeasurementShare;
    private HMTextView tvOverviewTempMeasurementDate;
    private HMTextView tvOverviewTempMeasurementTime;
    private HMTextView tvTempDeviceLastConnectionStatus;
    /**
     * tempMeasurement is the one given to the factory, and null means the newest stored record is
     * fetched; tempMeasurementForView is whatever setMeasurement last rendered, which the share
     * action uses.
     */
    private TempMeasurement tempMeasurement, tempMeasurementForView;
    private HMTextView tvMedicationValue;
    private HMTextView tvCommentValue;
    /**
     * Holds the connection flag, device name, MAC and last-connection timestamp keys read by the
     * status methods below.
     */
    private HMSharedPreferences prefLastDeviceConnectivity;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    private View viewExtraMarginToShowFABBgData;

    private ScrollView svOverview;


    public static OverviewTemperatureMeasurementFragment getInstance(DashboardActivity activity
            , boolean isFromDataList, TempMeasurement tempMeasurement) {
        // Uses position 0 and no common overview fragment.
        return getInstance(activity, isFromDataList, tempMeasurement, 0, null);
    }

    public static OverviewTemperatureMeasurementFragment getInstance(DashboardActivity activity
            , boolean isFromDataList, TempMeasurement tempMeasurement, int posInDataListPager
            , OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
        OverviewTemperatureMeasurementFragment frgOverviewTemperatureMeasurementFragment = new OverviewTemperatureMeasurementFragment();
        // Makes the first onResume skip refetching and status refresh, because loadData already
        // handles the initial load; onResume then clears the flag.
        frgOverviewTemperatureMeasurementFragment.requireToLoadData = true;
        frgOverviewTemperatureMeasurementFragment.activity = activity;
        frgOverviewTemperatureMeasurementFragment.isFromDataList = isFromDataList;
        frgOverviewTemperatureMeasurementFragment.tempMeasurement = tempMeasurement;
        frgOverviewTemperatureMeasurementFragment.posInDataListPager = posInDataListPager;
        frgOverviewTemperatureMeasurementFragment.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;
        return frgOverviewTemperatureMeasurementFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_temperature_measurement, container, false);
    }

    @Override
    public void initVariables() {
        // Replaces the activity given to the factory with the one currently hosting the fragment;
        // the cast fails if the host is not a DashboardActivity.
        activity = (DashboardActivity) getActivity();
        temperatureDataHelper = new TemperatureDataHelper(activity);
        prefLastDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");
        checkRateApp();
    }

    @Override
    public void initViews(View view) {
        cgbOverviewTemperature = (HMCustomGaugeTemperature) findViewById(R.id.cgbOverviewTemperature);
        llOverviewTemperatureMeasurement = (LinearLayout) findViewById(R.id.llOverviewTempMeasurement);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        ivOverviewTempMeasurementShare = (HMImageView) findViewById(R.id.ivOverviewTempMeasurementShare);
        tvOverviewTempMeasurementDate = (HMTextView) view.findViewById(R.id.tvOverviewTempMeasurementDate);
        tvOverviewTempMeasurementTime = (HMTextView) view.findViewById(R.id.tvOverviewTempMeasurementTime);
        tvTempDeviceLastConnectionStatus = (HMTextView) findViewById(R.id.tvTempDeviceLastConnectionStatus);

        tvCommentValue = (HMTextView)findViewById(R.id.tvComment);
        tvMedicationValue = (HMTextView) findViewById(R.id.tvMedication);
        llCommentMedication = (LinearLayout) findViewById(R.id.llCommentMedication);
        viewExtraMarginToShowFABBgData = view.findViewById(R.id.viewExtraMarginToShowFABBgData);
        svOverview = (ScrollView) view.findViewById(R.id.svOverview);

    }

    @Override
    public void postInitViews() {
        // The same toolbar icon id is handled in onClick: edit opens the input screen in data-list
        // mode, info opens the web page otherwise.
        activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
        activity.setToolbarTitle(activity.getResources().getString(isFromDataList ? R.string.Common_lbl_Detail : R.string.Common_lbl_Temperature));
        fab.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        llCommentMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        tvTempDeviceLastConnectionStatus.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        // The spacer below the content is shown only while the fab is visible.
        viewExtraMarginToShowFABBgData.setVisibility(!isFromDataList ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
        ivOverviewTempMeasurementShare.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A passed measurement is rendered straight away without touching the database; otherwise
        // the newest record is loaded in the background.
        if (tempMeasurement != null)
            setMeasurement(tempMeasurement);
        else
            fetchData();
    }

    @Override
    public boolean canScrollUp() {
        // Reports that it can scroll up when the scroll view is missing or not shown, otherwise
        // defers to canViewScrollUp.
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    private void fetchData() {
        // Any earlier task is handed to destroyAsync before the reference is replaced, so only one
        // task is tracked; the thread-pool executor keeps it from queuing behind other AsyncTasks.
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // Stops the fetch before the views go away, since onPostExecute writes to them.
        destroyAsync(fetchDataAsync);
        super.onDestroyView();
    }

    private void setMeasurement(final TempMeasurement tempMeasurementForView) {
        // Returns when detached, e.g. a background fetch finishing after the fragment has left its
        // activity.
        if (getActivity() == null)
            return;
        // Resets the arc first so a null measurement leaves an empty gauge once refreshArc runs.
        cgbOverviewTemperature.setDefaultArc();
        try {
            this.tempMeasurementForView = tempMeasurementForView;
            hideSoftKeyboard();
            // Share stays disabled with no measurement; onClick also checks for null.
            ivOverviewTempMeasurementShare.setEnabled(tempMeasurementForView != null);
            if (tempMeasurementForView == null) {
                tvOverviewTempMeasurementDate.setText("");
                tvOverviewTempMeasurementTime.setText("");
            } else {
                tvOverviewTempMeasurementDate.setText(tempMeasurementForView.getMeasurementDate(sdfDateDisplay));
                tvOverviewTempMeasurementTime.setText(tempMeasurementForView.getMeasurementTime(getTimeFormatWithMeridian()));

                // Comment and medication are only written when present, so an empty value leaves
                // the text already in the view.
                if (!TextUtils.isEmpty(tempMeasurementForView.getComment()))
                    tvCommentValue.setText(tempMeasurementForView.getComment());

                if (tempMeasurementForView.getMedications() != null && tempMeasurementForView.getMedications().size() > 0) {
                    updateSelectedMedication(tempMeasurementForView.getMedications(), tvMedicationValue);
                }
                // Sets the reading, then the goal range through the second overload when one
                // exists; nothing is drawn until refreshArc below.
                cgbOverviewTemperature.setArcGoalData(this, tempMeasurementForView.getDisplayTemperatureValue());
                if (tempMeasurementForView.isGoalValueAvailable()) {
                    cgbOverviewTemperature.setArcGoalData(this, tempMeasurementForView.getDisplayTemperatureMinValue(), tempMeasurementForView.getDisplayTemperatureMaxValue());
                }
            }
            cgbOverviewTemperature.refreshArc();
            showSelectedDevices();

        } catch (NullPointerException npe) {
            log.error(TAG + "_setMeasurement", npe);
            App.error(TAG, "setMeasurement", npe);
        } catch (ParseException pe) {
            log.error(TAG + "_setMeasurement", pe);
            App.error(TAG, "setMeasurement", pe);
        }
    }

    public void checkRateApp() {
        AppRater.playStoreAppRater(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // Toolbar clicks act only while this fragment or the common overview base fragment
                // is on top.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))
                    if (isFromDataList)
                        updateTemperatureMeasurement();
                    else
                        activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.TemperatureClass.getValue()), null, true);
                break;
            case R.id.ivOverviewTempMeasurementShare:
                // Does nothing without a rendered measurement; when the connection-status line is
                // visible, it is passed as an extra view to isShareViewSuccess.
                if (tempMeasurementForView != null) {
                    if (tvTempDeviceLastConnectionStatus.getVisibility() == View.VISIBLE) {
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_Temperature), R.drawable.ico_temp, llOverviewTemperatureMeasurement, ivOverviewTempMeasurementShare, tvTempDeviceLastConnectionStatus);
                    } else {
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_Temperature), R.drawable.ico_temp, llOverviewTemperatureMeasurement, ivOverviewTempMeasurementShare);
                    }
                }
                break;
            case R.id.fab:
                addTemperatureMeasurement();
                break;
        }
    }

    private void addTemperatureMeasurement() {

        // A null bundle opens the input screen for a new record.
        HMBaseViewBindingFragment frgInputTemperature = InputTemperatureFragment.getInstance(activity, null, new InputTemperatureFragment.InputTemperatureUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isNewRecord, boolean isFirstSave, final TempMeasurement tempMeasurement) {
                try {
                    if (isSave) {
                        // Both flags are global; onResume here reads
                        // isTemperatureRecordAddedOrUpdated.
                        Constants.isTemperatureGraphNeedToUpdate = true;
                        Constants.isTemperatureRecordAddedOrUpdated = true;
                    }
                    // Refreshes only when there is no stored measurement or the saved one is
                    // newer, e.g. stored 10:00 and saved 11:00 gives 10:00 < 11:00;
                    // UPDATE_TEMPERATURE_GUAGE then makes onResume refetch.
                    if (isSave && (OverviewTemperatureMeasurementFragment.this.tempMeasurement == null || OverviewTemperatureMeasurementFragment.this.tempMeasurement.getDateMeasurementTime().getTime() < tempMeasurement.getDateMeasurementTime().getTime())) {
                        Constants.UPDATE_TEMPERATURE_GUAGE = true;
                        setMeasurement(OverviewTemperatureMeasurementFragment.this.tempMeasurement);
                    }
                } catch (ParseException pe) {
                    App.error(TAG, "addTemperatureMeasurement", pe);
                    log.error(TAG + "_addTemperatureMeasurement", pe);
                }
            }
        });

        // Until a default temperature goal has been set, the goal settings screen is pushed first
        // with the input fragment handed to it.
        if (activity.sharedPref.isFirstTimeGoalDefaultTemperatureSet()) {
            activity.pushFrg(frgInputTemperature, null, true);
        } else {
            activity.pushFrg(GoalSettingsTemperatureFragment.getInstance(frgInputTemperature, getString(R.string.Overview_lbl_Measurement)), frgInputTemperature.getArguments(), true);
        }
    }

    private void updateTemperatureMeasurement() {
        // Global context and new-task flag read by the input screen.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = activity;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", true);
        // Reads tempMeasurement, so data-list mode needs a measurement passed to the factory.
        bundle.putInt("id", tempMeasurement.getTemperatureMeasurementID());
        activity.pushFrg(InputTemperatureFragment.getInstance(activity, bundle, new InputTemperatureFragment.InputTemperatureUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isNewRecord, boolean isFirstSave, TempMeasurement tempMeasurement) {
                if (isSave) {
                    Constants.isTemperatureGraphNeedToUpdate = true;
                    // Tells the graph and the data list to reload after an edit.
                    Constants.isTemperatureDataFragmentUpdate = true;
                }
            }
        }, true), bundle, true);
    }

    /*
    * Start Database
    * */
    private TemperatureDataHelper temperatureDataHelper;

    /**
     * Loads the newest record by asking the helper with an argument of 1 and using the first
     * element. The goal settings valid at that measurement's time are attached to it. The result
     * is null when nothing is stored.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, TempMeasurement> {
        @Override
        protected TempMeasurement doInBackground(Void... params) {
            ArrayList<TemperatureMeasurements> temperatureMeasurements = temperatureDataHelper.getAllTempreturedata(1);
            if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                TempMeasurement tm = new TempMeasurement(temperatureMeasurements.get(0));
                tm.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(tm.getMeasurementTime(), Enumeration.DeviceClassesName.TemperatureClass.getValue()));
                return tm;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final TempMeasurement tempMeasurement) {
            super.onPostExecute(tempMeasurement);
            // Runs on the UI thread; a null result clears the date and time and leaves the gauge
            // at its default arc.
            setMeasurement(tempMeasurement);
        }
    }

    /*
    * End Database
    * */


    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
        // BLE notifications are registered only on the live overview; onPause unregisters them
        // under the same condition.
        if (!isFromDataList) {
            BleApi.registerForNotifications(this);

            // To avoid this call twice;
            if (activity != null && !requireToLoadData) {
                // Only an existing helper is replaced with a fresh one.
                if (temperatureDataHelper != null)
                    temperatureDataHelper = new TemperatureDataHelper(activity);
                if (Constants.isTemperatureRecordAddedOrUpdated || Constants.UPDATE_TEMPERATURE_GUAGE) {
                    fetchData();
                    // The fetch is started before both flags are passed to
                    // updateConstantFlagFalse.
                    updateConstantFlagFalse(Constants.isTemperatureRecordAddedOrUpdated, Constants.UPDATE_TEMPERATURE_GUAGE);
                }
            }
        }

        // The first resume only clears requireToLoadData; later resumes refresh the device status.
        if (!requireToLoadData)
            showSelectedDevices();
        else
            requireToLoadData = false;
    }

    @Override
    public void onPause() {
        if (!isFromDataList) BleApi.unRegisterForNotifications(this);
        super.onPause();
    }


    private void showSelectedDevices() {
        // The status line exists only on the live overview with preferences loaded; otherwise it
        // is hidden.
        if (!isFromDataList && prefLastDeviceConnectivity != null) {
            checkUpdateLastDeviceConnection();
            setConnectionStatus();
        } else {
            tvTempDeviceLastConnectionStatus.setVisibility(View.GONE);
        }
    }

    /*
    * Connection Status for device
    * */
    private void setConnectionStatus() {
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows "connected" when the stored connection flag is true, otherwise the
                    // default message followed by the last-connection time.
                    tvTempDeviceLastConnectionStatus.setText(prefLastDeviceConnectivity.getBoolean("pref_connection_status_temperature", false) ? activity.getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected) : getDeviceConnectionStatusInTime());
                }
            });
        }
    }

    private void setDeviceConnected() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkUpdateLastDeviceConnection();
                    tvTempDeviceLastConnectionStatus.setText(activity.getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected));
                }
            });
        }
    }

    private void checkUpdateLastDeviceConnection() {
        // The status line is shown only when both the last device name and the MAC differ from the
        // preferences default value.
        if (!isFromDataList && prefLastDeviceConnectivity != null && prefLastDeviceConnectivity.getString("pref_last_connected_device_name_temperature") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING && prefLastDeviceConnectivity.getString("pref_last_connected_device_mac_temperature") != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING) {
            tvTempDeviceLastConnectionStatus.setVisibility(View.VISIBLE);
            // The spacer behind the fab gets a grey background while the status line is shown.
            viewExtraMarginToShowFABBgData.setBackgroundColor(activity.getResources().getColor(R.color.grey_warm1_J));
        } else {
            tvTempDeviceLastConnectionStatus.setVisibility(View.GONE);
        }
    }

    private String getDeviceConnectionStatusInTime() {
        // Appends the formatted last-connection timestamp to the default message, separated by a
        // space.
        return activity.getResources().getString(R.string.TemperatureOverview_lbl_ConnectionStatusDefaultMessage) + " " + setConnectionStatusTime(prefLastDeviceConnectivity.getLong("pref_last_connection_timestamp_temperature"));
    }

    /**
     * On disconnect, the newest record is refetched, since a transfer may have added data, and the
     * last-connection time is shown.
     */
    private void setDeviceConnectedRefreshView() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    checkUpdateLastDeviceConnection();
                    tvTempDeviceLastConnectionStatus.setText(getDeviceConnectionStatusInTime());
                }
            });
        }
    }

    /**
     * Otto calls this on connection; setDeviceConnected shows the status line and the connected
     * text.
     */
    @Subscribe
    public void onTemperatureDeviceConnected(TemperatureDeviceConnected event) {
        App.debug(TAG, "TemperatureDeviceConnected Connect");
        log.debug(TAG + "_TemperatureDeviceConnected Connect");
        setDeviceConnected();
    }

    @Subscribe
    public void onTemperatureDataTransferFinish(TemperatureDeviceDisconnected event) {
        App.debug(TAG, "TemperatureDeviceDisconnected disconnect in transfer finished");
        log.debug(TAG + "_TemperatureDeviceDisconnected disconnect in transfer finished");
        setDeviceConnectedRefreshView();
    }


    @Subscribe
    public void onUpdateGauge(UpdateTemperatureGaugeEvent event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    Constants.UPDATE_TEMPERATURE_GUAGE = false;
                }
            });
        }
    }
}
