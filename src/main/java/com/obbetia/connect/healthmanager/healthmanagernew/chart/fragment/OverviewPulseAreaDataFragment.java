/*
 * Shows the stored pulse measurements as a list, loads them off the main thread and opens a
 * swipeable detail pager for a tapped row. initVariables creates the data helpers and one shared
 * common overview fragment, initViews and postInitViews bind the views and adapter, and loadData,
 * onResume or a bus event starts PulseAreaFetchAsync. That task reads every pulse record, attaches
 * its medications and goal settings, then on the UI thread refills the adapter and rebuilds the
 * pager pages. Static flags in Constants, which the add-measurement callback sets, tell onResume
 * whether a refetch is needed after returning from another screen.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.dalnenor.bleapi.events.UpdatePulseAreaDataTableEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.PulseAreaDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewPulseAreaDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Besides identifying log output, this tag is compared against the activity's current fragment
     * to decide what the toolbar info button does.
     */
    public static final String TAG = "OverviewPulseAreaDataFragment";


    private final Logger log = LoggerFactory.getLogger(OverviewPulseAreaDataFragment.class);
    public PulseAreaDataHelper pulseAreaDataHelper;
    /**
     * Only one fetch task is kept; every start path cancels the previous one through destroyAsync
     * before replacing it, so an older result cannot overwrite a newer one.
     */
    private PulseAreaFetchAsync pulseAreaFetchAsync;
    private DashboardActivity activity;
    private MedicationDataHelper medicationDataHelper;
    public FloatingActionButton fab;
    public ProgressBar pbPulseData;
    public RecyclerView recyclerView;
    /**
     * This list is handed to the adapter in postInitViews, and setCommonOverviewPager builds its
     * detail pages from it.
     */
    public List<PulseMeasurement> pulseAreaListData = new ArrayList<>();
    public PulseAreaDataListAdapter pulseAreaDataListAdapter;

    //common overview fragment
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    /**
     * Detail pages for the pager, stored in reverse of list order; it stays a zero-length array
     * until setCommonOverviewPager finds data.
     */
    private HMBaseViewBindingFragment[] frgOverviews;
    public static OverviewPulseAreaDataFragment getInstance(){
        OverviewPulseAreaDataFragment overviewPulseAreaDataFragment = new OverviewPulseAreaDataFragment();
        // The flag makes the first onResume skip the flag-driven refresh and only clear itself.
        overviewPulseAreaDataFragment.requireToLoadData = true;
        return overviewPulseAreaDataFragment;
    }

    @Override
    public void initVariables() {
        // The cast requires a DashboardActivity host; any other activity causes a
        // ClassCastException here.
        activity = (DashboardActivity) getActivity();
        pulseAreaDataHelper = new PulseAreaDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        separator = activity.getResources().getString(R.string.Common_lbl_separator);
        pulseAreaListData = new ArrayList<>();
        // The list was just recreated, so this array has length zero; the common fragment receives
        // real pages later through setCommonOverviewPager.
        frgOverviews = new HMBaseViewBindingFragment[pulseAreaListData.size()];
        // Created once and reused for every pager opening, so its page array and position are
        // replaced rather than the fragment itself.
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this, OverviewPulseAreaMeasurementFragment.TAG, 0, frgOverviews);
    }

    @Override
    public void initViews(View parentView) {
        fab = (FloatingActionButton) parentView.findViewById(R.id.fab);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.rvPulseAreaData);
        pbPulseData = (ProgressBar) parentView.findViewById(R.id.pbPulseData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.overview_pulse_area_data_list, container, false);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(activity.getResources().getString(R.string.Pulse_lbl_Pulse));
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        pulseAreaDataListAdapter = new PulseAreaDataListAdapter(activity, this, pulseAreaListData);
        recyclerView.setAdapter(pulseAreaDataListAdapter);
        // The decoration receives this fragment, not just the list.
        recyclerView.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));
    }

    @Override
    public boolean canScrollUp() {
        // Reports that it can scroll up whenever the list is missing or hidden, otherwise defers
        // to the list's own scroll state.
        return (recyclerView == null || !recyclerView.isShown() || canViewScrollUp(recyclerView));
    }

    /**
     * The adapter position is a list index; openPagerOverview converts it to the reversed pager
     * index.
     */
    public void onRecyclerItemClick(int adapterPosition, PulseMeasurement item) {
        openPagerOverview(adapterPosition);
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData(false);
    }

    /**
     * isRefresh is passed through to the task, which stores it in status.
     */
    private void fetchData(boolean isRefresh) {
        destroyAsync(pulseAreaFetchAsync);
        pulseAreaFetchAsync = new PulseAreaFetchAsync();
        pulseAreaFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isRefresh);
    }

    @Override
    public void onClick(View v) {
        int id =v.getId();
        if (id == R.id.fab) {
            addPulseMeasurement();
        } else if (id == R.id.ivToolbarBack) {
            // While the common overview is current and the list is in edit mode, the back arrow
            // only leaves edit mode; otherwise it performs a normal back.
            if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) && pulseAreaDataListAdapter != null && pulseAreaDataListAdapter.isEditModeOn) {
                pulseAreaDataListAdapter.setEditModeOff();
            } else {
                activity.onBackPressed();
            }
        } else if (id == R.id.ivToolbarInfo) {
            // Outside edit mode the info icon opens the pulse help page; in edit mode the same
            // icon deletes the selected rows.
            if (!pulseAreaDataListAdapter.isEditModeOn && ((activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewPulseAreaDataFragment.TAG)))) {
                activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.PulseClass.getValue()), null, true);
            } else if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewPulseAreaDataFragment.TAG)) {
                if (pulseAreaDataListAdapter != null) {
                    pulseAreaDataListAdapter.onDeleteIconClick();
                }
            }
        }
    }

    private void addPulseMeasurement() {
        HMBaseViewBindingFragment frgInputPulse = InputPulseFragment.getInstance(activity, null, new InputPulseFragment.InputPluseUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isEdit, boolean isDelete, PulseMeasurement pulseMeasurementData) {
                if (isSave) {
                    try {
                        // These static flags are read by onResume when this fragment returns to
                        // the front, so a saved measurement triggers a refetch.
                        Constants.isPulsetAreaGraphNeedToUpdate = true;
                        Constants.isPulseAreaRecordAddedOrUpdated = true;
                        Constants.isPulseAreaDataFragmentUpdate = true;
                    } catch (Exception e) {
                        App.error(TAG, "addPulseMeasurement", e);
                        log.error(TAG + "_addPulseMeasurement", e);
                    }
                }
            }
        });
        HMBaseViewBindingFragment frgGoalSettingsPulseFragment = GoalSettingsPulseFragment.getInstance(frgInputPulse, getString(R.string.Overview_lbl_Measurement));
        // If the default pulse goal was already set, the input screen opens directly; otherwise
        // goal settings open first, holding the input fragment to show afterwards.
        if (activity.sharedPref.isFirstTimeGoalDefaultPASet()) {
            activity.pushFrg(frgInputPulse, frgInputPulse.getArguments(), true);
        } else {
            activity.pushFrg(frgGoalSettingsPulseFragment, frgGoalSettingsPulseFragment.getArguments(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // After the first resume, data is refetched only when a record changed, the list was
            // marked for update, or the date-time format changed.
            if (!requireToLoadData) {
                if (pulseAreaDataHelper == null) {
                    pulseAreaDataHelper = new PulseAreaDataHelper(activity);
                }
                if (Constants.isPulseAreaRecordAddedOrUpdated || Constants.isPulseAreaDataFragmentUpdate || Constants.isDateTimeFormatChange) {
                    fetchData(true);
                    updateConstantFlagFalse(Constants.isDateTimeFormatChange, Constants.isPulseAreaRecordAddedOrUpdated, Constants.isPulseAreaDataFragmentUpdate);
                }
            }
        }
        if (requireToLoadData) {
            requireToLoadData = false;
        }
        // Registering here and unregistering in onPause limits bus events to the time this
        // fragment is resumed.
        BleApi.registerForNotifications(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    @Override
    public void onDestroyView() {
        // Closes any open progress dialog and cancels the fetch so no callback touches views after
        // they are destroyed.
        if (progressDialog != null && progressDialog.isShowing()) dismiss(TAG, progressDialog);
        destroyAsync(pulseAreaFetchAsync);
        super.onDestroyView();
    }

    /**
     * Bus events can be posted from a background thread, so the task is started via runOnUiThread,
     * as AsyncTask execution requires the UI thread.
     */
    @Subscribe
    public void onUpdateDataTable(final UpdatePulseAreaDataTableEvent event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    destroyAsync(pulseAreaFetchAsync);
                    pulseAreaFetchAsync = new PulseAreaFetchAsync();
                    pulseAreaFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    // Clearing the flag keeps the next onResume from fetching the same change
                    // again.
                    Constants.isPulseAreaDataFragmentUpdate = false;
                }
            });
        }
    }

    /**
     * The Boolean parameter is the refresh flag; the result is the fully built list of display
     * models.
     */
    private class PulseAreaFetchAsync extends AsyncTask<Boolean, Void, ArrayList<PulseMeasurement>> {
        Boolean status;
        public boolean isRunning;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = false;
        }

        @Override
        protected ArrayList<PulseMeasurement> doInBackground(Boolean... params) {
            status = params[0];
            if (isRunning) {
                return null;
            }
            isRunning = true;
            // The database reads in this method run on the thread pool, not the UI thread.
            ArrayList<PulseMeasurements> pulsetAreaData = pulseAreaDataHelper.getPulseData();
            ArrayList<PulseMeasurement> pulseAreaArrayList = new ArrayList<>();
            for (PulseMeasurements pulseMeasurements : pulsetAreaData) {
                PulseMeasurement pulseMeasurement = new PulseMeasurement(pulseMeasurements);
                // Medications are looked up per measurement by its measurement ID column.
                pulseMeasurement.setMedications(
                        medicationDataHelper.getMedicationData(pulseAreaDataHelper.COL_PulseMeasurementID,
                                pulseMeasurements.getPulseMeasurementID())
                );
                // Goal settings are fetched by the measurement's start time, so each row carries
                // the goal in effect when it was taken.
                pulseMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(pulseMeasurements.getStartTime(),
                        Enumeration.DeviceClassesName.PulseClass.getValue()));
                pulseAreaArrayList.add(pulseMeasurement);
            }
            return pulseAreaArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<PulseMeasurement> result) {
            super.onPostExecute(result);
            // The adapter list is cleared first, so a null result leaves the list empty rather
            // than stale.
            pulseAreaDataListAdapter.pulseMeasurementsList.clear();
            if (result != null) {
                pulseAreaDataListAdapter.pulseMeasurementsList.addAll(result);
            }
            // Edit mode is turned off because the rows it referred to have just been replaced.
            pulseAreaDataListAdapter.isEditModeOn = false;
            pulseAreaDataListAdapter.notifyDataSetChanged();
            setCommonOverviewPager();

            isRunning = false;
        }
    }


    /**
     * The guard skips the rebuild when the fragment has been detached before the task finished.
     */
    public void setCommonOverviewPager() {
        if (getActivity() != null && isAdded()) {
            if (pulseAreaListData != null && pulseAreaListData.size() > 0) {
                frgOverviews = new HMBaseViewBindingFragment[pulseAreaListData.size()];
                // pager pages are in reverse order of the list
                for (int i = 0; i < frgOverviews.length; i++) {
                    // Page i holds list item n-1-i and is given that list index; with three items,
                    // page 0 shows item 2 and page 2 shows item 0.
                    frgOverviews[i] = OverviewPulseAreaMeasurementFragment.getInstance(activity, true, pulseAreaListData.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, frgOverviewCommonMeasurement);
                }
            }
            // This runs even when the list is empty, passing the existing page array unchanged.
            frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);
        }
    }

    private void openPagerOverview(int position) {
        // Taps on positions outside the page array are ignored, for example before any pages have
        // been built.
        if (frgOverviews != null && position < frgOverviews.length) {
            // Converts the list position to a pager index; with five pages, tapping list position
            // 1 opens page 3.
            frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - position - 1);
            activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewPulseAreaMeasurementFragment.TAG, true);
        }
    }
}
