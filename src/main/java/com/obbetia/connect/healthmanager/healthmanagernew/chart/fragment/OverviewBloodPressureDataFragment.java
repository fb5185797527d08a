/*
 * Shows the stored blood pressure measurements as a list and keeps a pager of per-measurement
 * detail screens in step with it. Each load runs BloodPressureDataFetchAsync on the thread pool.
 * The task reads every stored record and attaches its medications and the blood pressure goal in
 * force at its time. Then, on the main thread, it swaps the result into the adapter and rebuilds
 * the detail fragments handed to the shared OverviewCommonMeasurementFragment. Loads start from
 * loadData, from onResume when global Constants flags are raised, and from bus events, which
 * arrive only while the fragment is resumed because it registers with BleApi in onResume and
 * unregisters in onPause.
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
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.BloodPressureDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.BloodPressureDeviceDisconnected;
import com.dalnenor.bleapi.events.ECGDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewBloodPressureDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {


    /**
     * Logging tag for App.error and the log, and the tag compared with activity.isCurrentFragment
     * to tell whether this screen is on top.
     */
    public static final String TAG = "OverviewBloodPressureDataFragment";


    private final Logger log = LoggerFactory.getLogger(OverviewBloodPressureDataFragment.class);
    private DashboardActivity activity;
    public RecyclerView recyclerView;
    public FloatingActionButton fab;
    /**
     * Backing list handed to the adapter in postInitViews; setCommonOverviewPager builds one
     * detail fragment per entry from it.
     */
    public List<BPMeasurement> bpMeasurementsListData;
    /**
     * Task started through fetchData; each new fetch passes the previous one to destroyAsync
     * before replacing it.
     */
    private BloodPressureDataFetchAsync asyncBPDataFetch;
    public BlutDruckDataHelper blutDruckDataHelper;
    /**
     * Task started by the data table events, kept apart from asyncBPDataFetch so onDestroyView can
     * hand both to destroyAsync.
     */
    private BloodPressureDataFetchAsync bloodPressureDataFetch;
    public BloodPressureDataListAdapter bloodPressureDataListAdapter;

    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    public ProgressBar progressBar;
    private Handler handler;

    private MedicationDataHelper medicationDataHelper;

    /**
     * Detail fragments for the pager in reverse list order: pager index i holds list entry length
     * - i - 1.
     */
    private HMBaseViewBindingFragment[] frgOverviews;

    private BPMeasurement measurements;
    private HMTextView tvTarget, tvsys, tvDia, tvMed, tvTime;

    /**
     * Marks the new instance with requireToLoadData so its first onResume skips the flag-driven
     * reload.
     */
    public static OverviewBloodPressureDataFragment getInstance() {
        OverviewBloodPressureDataFragment overviewBloodPressureDataFragment = new OverviewBloodPressureDataFragment();
        overviewBloodPressureDataFragment.requireToLoadData = true;
        return overviewBloodPressureDataFragment;
    }

    @Override
    public void initVariables() {
        // The activity must be set first, because both data helpers, the back button and the pager
        // fragment all take it.
        activity = (DashboardActivity) getActivity();
        progressBar = null;
        blutDruckDataHelper = new BlutDruckDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        handler = new Handler();
        bpMeasurementsListData = new ArrayList<>();
        // The list was just created empty, so this array has length zero until a load fills it in
        // setCommonOverviewPager.
        frgOverviews = new HMBaseViewBindingFragment[bpMeasurementsListData.size()];

        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        // One pager fragment is built here and reused for every row tap; it starts at page 0 with
        // the empty array and gets new pages after each load.
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this, OverviewBloodPressureMeasurementFragment.TAG, 0, frgOverviews);

    }

    @Override
    public void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        tvTarget = (HMTextView) rootView.findViewById(R.id.tvTarget);
        tvsys = (HMTextView) rootView.findViewById(R.id.tvSys);
        tvDia = (HMTextView) rootView.findViewById(R.id.tvDia);
        tvMed = (HMTextView) rootView.findViewById(R.id.tvMed);
        tvTime = (HMTextView) rootView.findViewById(R.id.tvTime);

        progressBar = (ProgressBar) rootView
                .findViewById(R.id.progressBar);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bloodpressure_list_item, container,
                false);
    }


    @Override
    public void postInitViews() {


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        bloodPressureDataListAdapter = new BloodPressureDataListAdapter(activity,
                this, bpMeasurementsListData);
        recyclerView.setAdapter(bloodPressureDataListAdapter);
        recyclerView.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));
    }


    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The first load is not a reload; the flag reaches the task as its only parameter.
        fetchData(false);
    }

    @Override
    public boolean canScrollUp() {
        // A missing or hidden list counts as able to scroll up; otherwise canViewScrollUp decides
        // from the list's position.
        return recyclerView == null || !recyclerView.isShown() || canViewScrollUp(recyclerView);
    }

    private void fetchData(boolean isReload) {
        // The previous task goes to destroyAsync before the field is overwritten, so the field
        // only refers to the newest load.
        destroyAsync(asyncBPDataFetch);
        asyncBPDataFetch = new BloodPressureDataFetchAsync();
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs loads on the shared pool rather than
        // the default serial executor; AsyncTask must be started on the main thread, which is why
        // the event handlers wrap their calls in runOnUiThread.
        asyncBPDataFetch.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, isReload);
    }

    /**
     * Only the position is used; openPagerOverview maps it to the mirrored pager page.
     */
    public void onRecyclerItemClick(int position, BPMeasurement bpMeasurement) {
        openPagerOverview(position);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.fab) {
            addBPMeasurement();
        }else if (viewId == R.id.ivToolbarInfo) {
            // Outside edit mode the info icon opens the blood pressure info page, and in edit mode
            // it deletes through the adapter; both act only when this screen or
            // OverviewCommonBaseFragment is current.
            if (!bloodPressureDataListAdapter.isEditModeOn && (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewBloodPressureDataFragment.TAG))) {
                activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.BloodPressureClass.getValue()), null, true);
            } else if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewBloodPressureDataFragment.TAG)) {
                bloodPressureDataListAdapter.onDeleteIconClick();
            }
        } else if (viewId == R.id.ivToolbarBack) {
            // In edit mode on OverviewCommonBaseFragment, back only leaves edit mode; in every
            // other case it goes to the activity as a normal back press.
            if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) && bloodPressureDataListAdapter != null && bloodPressureDataListAdapter.isEditModeOn) {
                bloodPressureDataListAdapter.setEditModeOff();
            } else {
                activity.onBackPressed();
            }
        }
    }

    private void addBPMeasurement() {


        // A successful save raises the three global flags that onResume checks, so the list
        // reloads when this fragment resumes after the input screen closes.
        HMBaseViewBindingFragment addBPMeasurementDialogFragment = InputBloodPressureFragment.getInstance(activity, null, new InputBloodPressureFragment.InputBloodPressureUpdateInterface() {
            @Override
            public void isSave(boolean isSaveSuccess, boolean isSaveScreenTransfer, boolean isFirstTime,
                               BPMeasurement measurements) {
                try {
                    if (isSaveSuccess) {
                        Constants.isBlutDruckGraphNeedToUpdate = true;
                        Constants.isBlutDruckRecordAddedOrUpdated = true;
                        Constants.isBlutDruckDataFragmentUpdate = true;
                    }
                    if (!isSaveSuccess || bpMeasurementsListData == null || bpMeasurementsListData.size() <= 0) {
                        return;
                    }
                    bpMeasurementsListData.get(0).getDateMeasurementTime().getTime();
                    measurements.getDateMeasurementTime().getTime();
                } catch (ParseException exception) {
                    App.error(TAG, "addBPMeasurement", exception);
                    log.error(TAG + "_addBPMeasurement", exception);
                }
            }
        });
        // When isFirstTimeGoalDefaultBPSet returns false, the goal settings screen is pushed
        // first, given the input fragment and its arguments; otherwise the input screen opens
        // directly.
        if (activity.sharedPref.isFirstTimeGoalDefaultBPSet()) {
            activity.pushFrg(addBPMeasurementDialogFragment, null, true);
        } else {
            activity.pushFrg(GoalSettingsBloodPressureFragment.getInstance(addBPMeasurementDialogFragment, getString(R.string.Overview_lbl_Measurement)), addBPMeasurementDialogFragment.getArguments(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while requireToLoadData is still set, that is, on the first resume after
        // getInstance.
        if (activity != null && !requireToLoadData) {
            if (blutDruckDataHelper == null) {
                blutDruckDataHelper = new BlutDruckDataHelper(activity);
            }

            // Any of the three global flags, for example those set by a successful save in
            // addBPMeasurement, resets the header labels and reloads the list.
            if (Constants.isDateTimeFormatChange || Constants.isBlutDruckRecordAddedOrUpdated || Constants.isBlutDruckDataFragmentUpdate) {
                updateView();
                fetchData(true);
                updateConstantFlagFalse(Constants.isDateTimeFormatChange, Constants.isBlutDruckRecordAddedOrUpdated, Constants.isBlutDruckDataFragmentUpdate);
            }
        }
        // Registering here and unregistering in onPause means the @Subscribe handlers below run
        // only while the fragment is resumed.
        BleApi.registerForNotifications(this);
        // Cleared after the flag check, so every later resume compares the flags.
        if (requireToLoadData) {
            requireToLoadData = false;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    @Override
    public void onDestroyView() {
        // Both task fields go to destroyAsync before the views are released, since onPostExecute
        // writes to the adapter and the progress bar.
        destroyAsync(asyncBPDataFetch, bloodPressureDataFetch);
        super.onDestroyView();
    }

    ////////////////////////////////////////  DATA TABLE CALL BACK FUNC ///////////////////////////////////////////

    @Subscribe
    public void onUpdateDataTable(final UpdateBloodPressureDataTableEvent updateBloodPressureDataTableEvent) {
        // The Otto bus delivers on the posting thread, and the task has to start on the main
        // thread, hence runOnUiThread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Started without fetchData, so a task held in asyncBPDataFetch is not passed
                    // to destroyAsync here.
                    bloodPressureDataFetch = new BloodPressureDataFetchAsync();
                    bloodPressureDataFetch.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, true);
                    Constants.isBlutDruckRecordAddedOrUpdated = false;
                }
            });
        }
    }


    @Subscribe
    public void onUpdateDataTableHeader(final UpdateDataTableHeaderEvent updateDataTableHeaderEvent) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        updateView();
                        // The reload waits 1000 ms after the labels are reset; the handler posts
                        // to the thread that created it in initVariables.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bloodPressureDataFetch = new BloodPressureDataFetchAsync();
                                bloodPressureDataFetch.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, true);
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    /**
     * Sets each header label again from its string resource; every view is null-checked, so labels
     * not yet bound are skipped.
     */
    public void updateView() {

        if (tvTime != null) {
            tvTime.setText(R.string.Overview_lbl_Time);
        }
        if (tvsys != null) {
            tvsys.setText(R.string.Common_lbl_sys);
        }
        if (tvDia != null) {
            tvDia.setText(R.string.Common_lbl_dia);
        }
        if (tvMed != null) {
            tvMed.setText(R.string.Common_lbl_Med);
        }
        if (tvTarget != null) {
            tvTarget.setText(R.string.Common_lbl_Targets);
        }
    }


    /**
     * Reloads the list as a normal, non-reload fetch on the main thread when a blood pressure
     * device disconnects.
     */
    @Subscribe
    public void onBm85DataTransferFinish(BloodPressureDeviceDisconnected bloodPressureDeviceDisconnected) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData(false);
                    updateConstantFlagFalse(Constants.isBlutDruckRecordAddedOrUpdated);
                }
            });
        }
    }

    @Subscribe
    public void onUpdateGauge(UpdateBloodPressureGuageEvent updateBloodPressureGuageEvent) {
        refreshView();
    }

    /**
     * Shared by the gauge event and the ECG disconnect handler; it runs a non-reload fetch on the
     * main thread.
     */
    private void refreshView() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData(false);
                    updateConstantFlagFalse(Constants.UPDATE_BLUTDRUCK_GUAGE, Constants.isBlutDruckRecordAddedOrUpdated);
                }
            });
        }
    }

    @Subscribe
    public void onECGDeviceDisconnected(ECGDeviceDisconnected ecgDeviceDisconnected) {
        // Only the device names BM93 and BM96 trigger a reload; other ECG disconnects are ignored.
        if ("BM93".equals(ecgDeviceDisconnected.getDeviceName()) || "BM96".equals(ecgDeviceDisconnected.getDeviceName())) {
            refreshView();
        }
    }

    /**
     * Loads in the background and publishes on the main thread; the Boolean parameter is the
     * reload flag from fetchData or the events.
     */
    private class BloodPressureDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<BPMeasurement>> {

        public boolean isRunning;
        Boolean status;

        @Override
        protected void onPreExecute() {
            isRunning = false;
            // The spinner is shown before the work starts and hidden again in onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<BPMeasurement> doInBackground(Boolean... params) {
            status = params[0];
            if (isRunning) {
                return null;
            }
            isRunning = true;
            // Each stored record becomes one BPMeasurement, in the order the helper returns them.
            ArrayList<BPMeasurements> bpMeasurementsArrayList = blutDruckDataHelper.getBlutDruckData();
            ArrayList<BPMeasurement> bpMeasurementsList = new ArrayList<>();
            for (BPMeasurements bpMeasurement : bpMeasurementsArrayList) {
                BPMeasurement bpMeasurement1 = new BPMeasurement(bpMeasurement);
                // Medications are looked up by the record's measurement ID.
                bpMeasurement1.setMedications(medicationDataHelper.getMedicationData("MeasurementID", bpMeasurement.getMeasurementID()));
                // The goal attached is the one stored for the blood pressure class at the record's
                // measurement time; without one, the goal JSON is an empty string.
                GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(bpMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.BloodPressureClass.getValue());
                bpMeasurement1.setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
                bpMeasurementsList.add(bpMeasurement1);
            }

            return bpMeasurementsList;

        }

        @Override
        protected void onPostExecute(final ArrayList<BPMeasurement> result) {
            // On the main thread the adapter's contents are replaced wholesale, edit mode is
            // switched off, and the pager pages are rebuilt from the list.
            bloodPressureDataListAdapter.bpMeasurements.clear();
            bloodPressureDataListAdapter.bpMeasurements.addAll(result);
            bloodPressureDataListAdapter.isEditModeOn = false;
            bloodPressureDataListAdapter.notifyDataSetChanged();
            setCommonOverviewPager();

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            isRunning = false;
        }

    }

    public void setCommonOverviewPager() {
        // The task can finish after the fragment is detached, and then nothing is rebuilt.
        if (getActivity() != null && isAdded()) {
            // With an empty list the previous array is kept, but it is still handed to the pager
            // fragment below.
            if (bpMeasurementsListData != null && bpMeasurementsListData.size() > 0) {
                frgOverviews = new HMBaseViewBindingFragment[bpMeasurementsListData.size()];
                for (int i = 0; i < frgOverviews.length; i++) {
                    // Filled back to front. For entries A, B, C, index 0 gets C (list index 2),
                    // index 1 gets B and index 2 gets A, and each fragment is told its list index.
                    frgOverviews[i] = OverviewBloodPressureMeasurementFragment.getInstance(activity, true, bpMeasurementsListData.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, frgOverviewCommonMeasurement);

                }
            }
            frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);
        }
    }

    private void openPagerOverview(int position) {
        // Rows tapped before the first load finishes find a zero-length array and do nothing.
        if (frgOverviews != null && position < frgOverviews.length) {
            // Converts the row to its mirrored page: with 3 entries, row 0 opens page 2, which
            // holds list entry 0.
            frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - position - 1);
            activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewBloodPressureMeasurementFragment.TAG, true);
        }
    }

}
