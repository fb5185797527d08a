/*
 * Shows the signed-in user's pulse oximeter measurements in a list, and opens a swipeable detail
 * pager when a row is tapped. Loading runs in a background task that reads rows from the database,
 * attaches medications and the goal in effect at each measurement's start time, then refills the
 * adapter and rebuilds the pager pages on the UI thread. Reloads happen on resume when shared
 * Constants flags report changes, and also on bus events from the device or other screens. The
 * pager pages are stored in reverse list order, so list and pager positions are mirrored.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiDataTableEvent;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.PulsDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulsoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewPulseOxiDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "OverviewPulseOxiDataFragment";
    public PulsDataListAdapter adapter;
    public FloatingActionButton fab;
    public RecyclerView recyclerView;
    public ArrayList<POMeasurement> dataList;
    public ProgressBar progressBar;
    public PulseDataHelper pulseDb;
    private final Logger log = LoggerFactory.getLogger(OverviewPulseOxiDataFragment.class);
    private DashboardActivity activity;
    private MedicationDataHelper medicationDataHelper;
    /**
     * Detail pages for the pager, one per measurement, with index i holding the measurement at
     * list index length-i-1.
     */
    private HMBaseViewBindingFragment[] frgOverviews;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    /**
     * At most one load task is kept; each new load hands the previous one to destroyAsync before
     * replacing it.
     */
    private PulseTableDataTask pulseTableDataTask;

    // App Lifecycle Methods ==================================================================

    public static OverviewPulseOxiDataFragment getInstance() {
        OverviewPulseOxiDataFragment frg = new OverviewPulseOxiDataFragment();
        // Marks the first resume so that onResume skips its flag-driven reload and only clears
        // this marker.
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pulseoxidata_list_item, container, false);
    }

    @Override
    public void initViews(@NonNull View view) {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        progressBar = null;
        separator = getResources().getString(R.string.separator);
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        pulseDb = new PulseDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        dataList = new ArrayList<>();
        // Starts as a zero-length array because the list is still empty; setCommonOverviewPager
        // replaces it after the first load.
        frgOverviews = new HMBaseViewBindingFragment[dataList.size()];
        // A single shared pager host is created once here and reused for every row tap; only its
        // page array and position change.
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this, OverviewPulsoxiMeasurementFragment.TAG, 0, frgOverviews);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getString(R.string.Common_lbl_PulseOximeter));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PulsDataListAdapter(activity, this, dataList);
        recyclerView.setAdapter(adapter);
        // The adapter is built on dataList, the same list setCommonOverviewPager later reads to
        // build pages.
        recyclerView.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));
    }

    /**
     * Adding listeners to views
     */
    @Override
    public void addListeners() {

        fab.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Passes false as the task's status value, unlike the reloads from onResume and bus
        // events, which pass true.
        fetchDataFromDB(false);
    }

    @Override
    public boolean canScrollUp() {
        // Reports that the list can scroll up when there is no visible list, as well as when the
        // list itself can still scroll.
        return recyclerView == null || !recyclerView.isShown() || canViewScrollUp(recyclerView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab) {
            addPOMeasurement();
        } else if (id == R.id.ivToolbarBack) {

            // In edit mode on the overview screen, back only leaves edit mode instead of leaving
            // the screen.
            if ((activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) && adapter != null && adapter.isEditModeOn)) {
                adapter.setEditModeOff();
            } else {
                activity.onBackPressed();
            }
        } else if (id == R.id.ivToolbarInfo) {
            // The toolbar info icon has two roles: outside edit mode it opens the pulse oximeter
            // info page, while in edit mode it acts as the delete button for selected rows.
            if (!adapter.isEditModeOn && (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))) {
                activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.PulseOximeterClass.getValue()), null, true);
            } else {
                if ((activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) && adapter != null) {
                    adapter.onDeleteIconClick();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The running load is handed to destroyAsync before the view goes away, so its result does
        // not reach views that are being torn down.
        destroyAsync(pulseTableDataTask);
        super.onDestroyView();
    }

    // Class Private Methods  ==================================================================

    /**
     * This method is used to add PO Records
     */

    private void addPOMeasurement() {

        // The callback only raises the shared flags on save; the actual reload happens later in
        // onResume when this screen returns.
        HMBaseViewBindingFragment inputPulseoxyFragment = InputPulseoxyFragment.getInstance(activity, null, (isSave, isUpdated, isEdited, model) -> {
            try {
                if (isSave) {
                    Constants.isPulsetGraphNeedToUpdate = true;
                    Constants.isPulseRecordAddedOrUpdated = true;
                    Constants.isPulseDataFragmentUpdate = true;
                }
            } catch (Exception e) {
                App.error(TAG, "addPOMeasurement", e);
                log.error(TAG + "_addPOMeasurement", e);
            }
        });

        // Until default goals have been set, the goal settings screen is pushed first and is given
        // the input screen to show afterwards.
        if (activity.sharedPref.isFirstTimeGoalDefaultPOSet()) {
            activity.pushFrg(inputPulseoxyFragment, inputPulseoxyFragment.getArguments(), true);
        } else {
            HMBaseViewBindingFragment goalSettingsPulsoxyFragment = GoalSettingsPulsoxyFragment.getInstance(inputPulseoxyFragment, getString(R.string.Overview_lbl_Measurement));
            activity.pushFrg(goalSettingsPulsoxyFragment, goalSettingsPulsoxyFragment.getArguments(), true);
        }
    }

    /**
     * This method is used to fetch PO records from database and refresh RV
     */

    public void fetchDataFromDB(boolean status) {

        // Calling this repeatedly replaces the pending load rather than starting parallel ones.
        destroyAsync(pulseTableDataTask);

        pulseTableDataTask = new PulseTableDataTask();
        // Uses the thread pool executor, so this load does not queue behind other AsyncTasks on
        // the default serial executor.
        pulseTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null && !requireToLoadData) {
            if (pulseDb == null) {
                pulseDb = new PulseDataHelper(activity);
            }

            // Any one of the three flags triggers a single reload, after which the flags are
            // handed to updateConstantFlagFalse.
            if (Constants.isPulseRecordAddedOrUpdated || Constants.isPulseDataFragmentUpdate || Constants.isDateTimeFormatChange) {
                fetchDataFromDB(true);
                updateConstantFlagFalse(Constants.isDateTimeFormatChange, Constants.isPulseRecordAddedOrUpdated, Constants.isPulseDataFragmentUpdate);
            }
        }

        if (requireToLoadData) {
            requireToLoadData = false;
        }
        // Registration here and unregistration in onPause limit bus events to the time the
        // fragment is resumed.
        BleApi.registerForNotifications(this);
    }

    public void onRecyclerItemClick(int pos, POMeasurement model) {
        // The model argument is unused; only the list position selects the pager page.
        openPagerOverview(pos);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }


    @Subscribe
    public void onPO60DataTransferFinish(Po60DeviceDisconnected po60DeviceDisconnected) {

        App.debug(TAG, "Po60DeviceDisconnected disconnect in transfer finished");
        log.debug(TAG, "Po60DeviceDisconnected disconnect in transfer finished");

        if (activity != null) {
            // Bus events may arrive off the main thread, so the reload is posted to the UI thread,
            // where the task must be started.
            activity.runOnUiThread(() -> fetchDataFromDB(true));
        }
    }

    @Subscribe
    public void onUpdateDataTable(UpdatePulseOxiDataTableEvent event) {

        if (activity != null) {
            activity.runOnUiThread(() -> {
                destroyAsync(pulseTableDataTask);
                pulseTableDataTask = new PulseTableDataTask();
                pulseTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                // Only this flag is cleared; the other pulse flags are left for onResume to
                // handle.
                Constants.isPulseRecordAddedOrUpdated = false;
            });
        }
    }

    public void setCommonOverviewPager() {

        // Skips the rebuild when the fragment has been detached before the load finished.
        if (getActivity() != null && isAdded()) {

            // With an empty result the previous page array is kept and passed again below.
            if (dataList != null && dataList.size() > 0) {
                frgOverviews = new HMBaseViewBindingFragment[dataList.size()];

                // pages are filled in reverse order of the list
                for (int i = 0; i < frgOverviews.length; i++) {
                    // Example with 3 items: i=0 gets dataList index 2, i=2 gets index 0, and each
                    // page is also told its list index.
                    frgOverviews[i] = OverviewPulsoxiMeasurementFragment.getInstance(activity, true, dataList.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, frgOverviewCommonMeasurement);
                }
            }
            // The host receives the page array even when it was not rebuilt, for example the
            // initial zero-length array.
            frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);
        }
    }

    private void openPagerOverview(int pos) {

        // Guards against a tap on a row whose page has not been built yet, such as before the
        // first load finishes.
        if (frgOverviews != null && pos < frgOverviews.length) {
            // Mirrors the reversed storage: with 3 pages, a tap on list row 0 opens pager position
            // 2, which holds dataList index 0.
            frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - pos - 1);
            activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewPulsoxiMeasurementFragment.TAG, true);
        }
    }

    /**
     * Runs the database reads off the UI thread and applies the result to the adapter and pager on
     * the UI thread.
     */
    private class PulseTableDataTask extends AsyncTask<Boolean, Void, ArrayList<POMeasurement>> {

        /**
         * Holds the flag passed to executeOnExecutor; it is stored but not read in the shown code.
         */
        Boolean status;

        @Override
        protected ArrayList<POMeasurement> doInBackground(Boolean... params) {

            status = params[0];

            if (pulseDb == null) {
                pulseDb = new PulseDataHelper(activity);
            }
            // Reads every stored measurement for the current user ID kept in Constants.
            ArrayList<POMeasurements> measurements = pulseDb.SelectPOMeasurementsByUserId(Constants.USER_ID);
            ArrayList<POMeasurement> measurementArrayList = new ArrayList<>();
            for (POMeasurements model : measurements) {
                POMeasurement poMeasurement = new POMeasurement(model);
                // Medications are linked through the measurement's ID under the POMeasurementId
                // key, one query per row.
                poMeasurement.setMedications(medicationDataHelper.getMedicationData("POMeasurementId", model.getPOMeasurementId()));
                // The goal is looked up by the measurement's start time, so each row is judged
                // against the goal in effect when it was taken.
                GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(model.getStartTime(), Enumeration.DeviceClassesName.PulseOximeterClass.getValue());
                // When no goal settings exist for that time, an empty string is stored instead of
                // null.
                poMeasurement.setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
                measurementArrayList.add(poMeasurement);
            }

            return measurementArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<POMeasurement> poMeasurements) {
            // Clearing first makes a null result leave an empty list rather than stale rows.
            adapter.poMeasurementList.clear();
            if (poMeasurements != null) {
                adapter.poMeasurementList.addAll(poMeasurements);
            }
            // A reload always ends edit mode, since the earlier selections may no longer match the
            // new rows.
            adapter.isEditModeOn = false;
            adapter.notifyDataSetChanged();
            // Pages are rebuilt after every load so row positions and pager pages stay in step.
            setCommonOverviewPager();
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress bar is null-checked here before being shown.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
