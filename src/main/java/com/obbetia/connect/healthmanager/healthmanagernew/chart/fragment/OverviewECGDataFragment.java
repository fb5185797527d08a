/*
 * Loads the stored ECG measurements off the main thread, shows them in a RecyclerView list and
 * builds one detail fragment per measurement for a swipeable overview pager. ECGDataFetchAsync
 * reads the records through ECGDataHelper and attaches each record's medications and goal. Its
 * onPostExecute then replaces the adapter's rows, leaves edit mode and calls
 * setCommonOverviewPager to rebuild the pager fragments. Reloads come from onResume when shared
 * Constants flags are set, from Otto bus events and from ECG device disconnects. Events are
 * re-posted to the UI thread because an AsyncTask has to be started there.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateECGGuageEvent;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.ECGDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsECGFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputECGFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.ECGDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewECGDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "OverviewECGDataFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewECGDataFragment.class);
    /**
     * Task started by the bus-event handlers; fetchData uses asyncECGDataFetch instead, and
     * onDestroyView passes both to destroyAsync.
     */
    private ECGDataFetchAsync ecgDataFetch;
    private MedicationDataHelper medicationDataHelper;
    /**
     * The same list object is handed to the adapter in postInitViews; setCommonOverviewPager reads
     * its size and items to build the pager fragments.
     */
    public List<ECGMeasurement> ecgMeasurementsListData;
    private ECGMeasurement measurements;
    public ECGDataHelper ecgDataHelper;
    private DashboardActivity activity;
    public ECGDataListAdapter ecgDataListAdapter;
    private Handler handler;
    public ProgressBar progressBar;
    /**
     * Holds one detail fragment per measurement in reverse list order, so index 0 shows the last
     * item in the list.
     */
    private HMBaseViewBindingFragment[] frgOverviews;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    public RecyclerView recyclerView;
    public FloatingActionButton fab;
    private HMTextView tvTarget, tvBpm, tvMed, tvTime;
    private ECGDataFetchAsync asyncECGDataFetch;

    public OverviewECGDataFragment() {
    }

    public static OverviewECGDataFragment getInstance() {
        OverviewECGDataFragment instance = new OverviewECGDataFragment();
        // Marks a fresh instance so that its first onResume skips the flag-driven reload and only
        // clears this marker.
        instance.requireToLoadData = true;
        return instance;
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        progressBar = null;
        ecgDataHelper = new ECGDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        handler = new Handler();
        ecgMeasurementsListData = new ArrayList<>();
        // The list was just created empty, so this array has length zero; the common pager
        // fragment still gets a non-null array before any data is loaded.
        frgOverviews = new HMBaseViewBindingFragment[ecgMeasurementsListData.size()];
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        // Starts the pager at position 0; openPagerOverview sets the real position before the
        // pager is pushed.
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this, OverviewECGMeasurementFragment.TAG, 0, frgOverviews);
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        tvTarget = view.findViewById(R.id.tvTarget);
        tvBpm = view.findViewById(R.id.tvBpm);
        tvMed = view.findViewById(R.id.tvMed);
        tvTime = view.findViewById(R.id.tvTime);
        progressBar = view.findViewById(R.id.progressBar);
        fab = view.findViewById(R.id.fab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_list_item, container, false);
    }

    @Override
    public void postInitViews() {
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);

        ecgDataListAdapter = new ECGDataListAdapter(activity, this, ecgMeasurementsListData);
        recyclerView.setAdapter(ecgDataListAdapter);
        recyclerView.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData(false);
    }

    @Override
    public boolean canScrollUp() {
        // Reports true when the list is missing or hidden, so an absent list counts as scrollable.
        return recyclerView == null || !recyclerView.isShown() || canViewScrollUp(recyclerView);
    }

    private void fetchData(boolean isFromOnResume) {
        try {
            // The previous task is passed to destroyAsync before the field is replaced, so an
            // older load does not stay tracked next to the new one.
            destroyAsync(asyncECGDataFetch);
            asyncECGDataFetch = new ECGDataFetchAsync();
            // The flag becomes the task's Boolean parameter and is stored in its status field.
            asyncECGDataFetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isFromOnResume);
        } catch (Exception e) {
            App.error(TAG + " fetchData - error:" + e.getMessage(), e);
        }
    }

    public void onRecyclerItemClick(int position, ECGMeasurement itemData) {
        openPagerOverview(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // While the adapter is in edit mode, the back arrow only leaves edit mode;
                // otherwise it goes back through the activity.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) && ecgDataListAdapter != null && ecgDataListAdapter.isEditModeOn) {
                    ecgDataListAdapter.setEditModeOff();
                } else {
                    activity.onBackPressed();
                }
                break;

            case R.id.ivToolbarInfo:
                // Outside edit mode the info icon opens the ECG help page in a WebView; in edit
                // mode the same icon deletes the selected rows through the adapter.
                if (!ecgDataListAdapter.isEditModeOn && (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.ECGClass.getValue()), null, true);
                } else if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    ecgDataListAdapter.onDeleteIconClick();
                }
                break;

            case R.id.fab:
                addECGMeasurement();
                break;
        }
    }

    /**
     * add ecg measurement
     */
    private void addECGMeasurement() {
        HMBaseViewBindingFragment inputECGFragment = InputECGFragment.getInstance(activity, null, new InputECGFragment.InputECGUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isUpdate, boolean isDelete, ECGMeasurement measurement) {

                try {
                    // These flags are read by onResume, so returning to this screen after a save
                    // triggers a reload.
                    if (isSave) {
                        Constants.isECGGraphNeedToUpdate = true;
                        Constants.isECGRecordAddedOrUpdated = true;
                        Constants.isECGDataFragmentUpdate = true;
                    }
                    if (isSave && ecgMeasurementsListData != null && ecgMeasurementsListData.size() > 0) {
                        long firstDate = ecgMeasurementsListData.get(0).getDateMeasurementTime().getTime();
                        long secondDate = measurement.getDateMeasurementTime().getTime();
                    }
                } catch (ParseException e) {
                    App.error(TAG, "addECGMeasurement", e);
                    log.error(TAG + "_addECGMeasurement", e);
                }
            }
        });
        // If the default ECG goal has not been set yet, the goal settings screen is pushed first
        // and wraps the input fragment, using the input fragment's arguments.
        if (activity.sharedPref.isFirstTimeGoalDefaultECGSet())
            activity.pushFrg(inputECGFragment, null, true);
        else
            activity.pushFrg(GoalSettingsECGFragment.getInstance(inputECGFragment, getString(R.string.Overview_lbl_Measurement)), inputECGFragment.getArguments(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume after getInstance; on later resumes it reloads only when the
        // date format changed or an ECG record was added or updated.
        if (activity != null && !requireToLoadData) {
            if (ecgDataHelper == null)
                ecgDataHelper = new ECGDataHelper(activity);
            if (Constants.isDateTimeFormatChange || Constants.isECGRecordAddedOrUpdated || Constants.isECGDataFragmentUpdate) {
                updateView();
                fetchData(true);
                updateConstantFlagFalse(Constants.isDateTimeFormatChange, Constants.isECGRecordAddedOrUpdated, Constants.isECGDataFragmentUpdate);
            }
        }
        // Registration here pairs with the unregister in onPause, so BLE notifications reach this
        // fragment only while it is resumed.
        BleApi.registerForNotifications(this);
        if (requireToLoadData)
            requireToLoadData = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    @Override
    public void onDestroyView() {
        // Both task references are passed, because the bus-event handlers and fetchData keep their
        // tasks in different fields.
        destroyAsync(asyncECGDataFetch, ecgDataFetch);
        super.onDestroyView();
    }

    /**
     * update data table
     * by otto bus
     */
    @Subscribe
    public void onUpdateDataTable(UpdateBloodPressureDataTableEvent event) {
        if (activity != null) {
            // Otto may deliver on a background thread, and an AsyncTask must be created and
            // executed on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ecgDataFetch = new ECGDataFetchAsync();
                    ecgDataFetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    // Clearing the flag here keeps the next onResume from loading the same data
                    // again unless another flag is set.
                    Constants.isECGRecordAddedOrUpdated = false;
                }
            });
        }
    }

    /**
     * update data table header
     * by otto bus
     */
    @Subscribe
    public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        // Headers are relabeled at once, and the list reload follows 1000 ms later
                        // through the handler created in initVariables.
                        updateView();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ecgDataFetch = new ECGDataFetchAsync();
                                ecgDataFetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                            }
                        }, 1000L);
                    }
                }
            });
    }

    /**
     * update heading values as per the language
     */
    public void updateView() {
        if (tvTime != null)
            tvTime.setText(R.string.Overview_lbl_Time);
        if (tvBpm != null)
            tvBpm.setText(R.string.ecgDataListScreen_lbl_bpm);
        if (tvMed != null)
            tvMed.setText(R.string.Common_lbl_Med);
        if (tvTarget != null)
            tvTarget.setText(R.string.Common_lbl_Targets);
    }

    /**
     * otto event bus while ecg disconnected
     *
     * @param ecgDeviceDisconnected
     */
    @Subscribe
    public void onECGDeviceDisconnected(ECGDeviceDisconnected ecgDeviceDisconnected) {
        // Only disconnects from devices named BM93 or BM96 refresh the list; any other device name
        // is ignored.
        if ("BM93".equals(ecgDeviceDisconnected.getDeviceName())
                || "BM96".equals(ecgDeviceDisconnected.getDeviceName())) {
            setDeviceConnectedRefreshView();
        }
    }

    /**
     * connection event
     */
    private void setDeviceConnectedRefreshView() {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike the bus-event handlers, this passes the earlier bus-driven task
                        // to destroyAsync before starting a new one; a failure is only logged.
                        destroyAsync(ecgDataFetch);
                        ecgDataFetch = new ECGDataFetchAsync();
                        ecgDataFetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    } catch (Exception e) {
                        log.error(TAG + "setDeviceConnectedRefreshView error : " + e.getMessage());
                    }
                }
            });
    }

    /**
     * reload data on gauge update
     */
    @Subscribe
    public void onUpdateGauge(UpdateECGGuageEvent updateGuageEvent) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses fetchData, so the task lands in asyncECGDataFetch rather than
                    // ecgDataFetch.
                    fetchData(false);
                    updateConstantFlagFalse(Constants.UPDATE_BLUTDRUCK_GUAGE, Constants.isECGRecordAddedOrUpdated);
                }
            });
    }

    /**
     * Common Fragment For Overview Pager
     */
    public void setCommonOverviewPager() {
        if (getActivity() != null && isAdded()) {
            if (ecgMeasurementsListData != null && ecgMeasurementsListData.size() > 0) {
                // Fragment i gets item length-i-1. With 3 items, frgOverviews[0] holds item 2 and
                // frgOverviews[2] holds item 0; openPagerOverview reverses the index again.
                frgOverviews = new HMBaseViewBindingFragment[ecgMeasurementsListData.size()];
                for (int i = 0; i < frgOverviews.length; i++) {
                    frgOverviews[i] = OverviewECGMeasurementFragment.getInstance(activity, true, ecgMeasurementsListData.get(frgOverviews.length - i - 1), (frgOverviews.length - i - 1), frgOverviewCommonMeasurement);
                }
            }
            // Runs even when the list is empty, so the pager keeps whatever array frgOverviews
            // last held.
            frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);
        }
    }


    private void openPagerOverview(int position) {
        // Clicks on rows whose fragment array has not been rebuilt yet are ignored. For row 0 of 3
        // the pager opens at page 2, which holds item 0.
        if (frgOverviews != null && position < frgOverviews.length) {
            frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - position - 1);
            activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewECGMeasurementFragment.TAG, true);
        }
    }

    private class ECGDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<ECGMeasurement>> {

        /**
         * Meant to mark a task whose load is in progress; onPreExecute resets it and onPostExecute
         * clears it.
         */
        public boolean isRunning;
        Boolean status;

        @Override
        protected void onPreExecute() {
            isRunning = false;
            // Assumes initViews has already assigned progressBar, since there is no null check
            // here, unlike in onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ECGMeasurement> doInBackground(Boolean... status) {
            this.status = status[0];
            // When the marker is set, null is returned instead of a list.
            if (isRunning) return null;
            isRunning = true;
            ArrayList<ECGMeasurements> ecgMeasurementList = ecgDataHelper.getECGData();
            ArrayList<ECGMeasurement> measurements = new ArrayList<>();
            for (ECGMeasurements ecgMeasurements : ecgMeasurementList) {
                ECGMeasurement ecgMeasurement = new ECGMeasurement(ecgMeasurements);
                // Medications are linked to a record through its ECGMeasurementID column.
                ecgMeasurement.setMedications(medicationDataHelper.getMedicationData("ECGMeasurementID", ecgMeasurements.getECGMeasurementID()));
                // The goal is looked up for the record's own measurement time, so each row shows
                // the goal that applied when it was measured.
                GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(ecgMeasurements.getMeasurementTime(), Enumeration.DeviceClassesName.ECGClass.getValue());
                // An empty string stands in when no goal setting exists for that time.
                ecgMeasurement.setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
                measurements.add(ecgMeasurement);
            }
            return measurements;
        }

        @Override
        protected void onPostExecute(ArrayList<ECGMeasurement> measurements) {
            // Runs on the main thread; the adapter's list is cleared and refilled in place, so the
            // adapter keeps the same list object.
            ecgDataListAdapter.ecgMeasurements.clear();
            ecgDataListAdapter.ecgMeasurements.addAll(measurements);
            // Any edit mode is dropped because the rows it referred to have been replaced.
            ecgDataListAdapter.isEditModeOn = false;
            ecgDataListAdapter.notifyDataSetChanged();
            // The pager fragments are rebuilt from the new data, so a later row click opens the
            // matching detail page.
            setCommonOverviewPager();
            if (progressBar != null) {
                // The bar is hidden only after the list and pager are rebuilt, and isRunning is
                // then cleared.
                progressBar.setVisibility(View.GONE);
            }
            isRunning = false;
        }
    }
}
