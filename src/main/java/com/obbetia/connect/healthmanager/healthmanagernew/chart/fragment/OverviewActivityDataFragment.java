/*
 * Shows stored activity-sensor measurements in a list and opens a swipeable detail view for a
 * tapped row. Loading runs in ActivityDataFetchAsync off the UI thread: it pairs each measurement
 * with its medications and with the goal settings for its date, then replaces the adapter's rows.
 * After that, setCommonOverviewPager rebuilds one detail fragment per row for the shared
 * OverviewCommonMeasurementFragment. Reloads come from loadData, from onResume when global
 * Constants flags report changes made elsewhere, and from bus events received between onResume and
 * onPause. While a background data transfer is flagged, no load starts; the list is emptied and a
 * progress bar is shown.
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
import com.obbetia.connect.healthmanager.core.events.UpdateActivityDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.ActivityDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.ASServiceDataTransferCompleted;
import com.dalnenor.bleapi.events.ASServiceDataTransferStarted;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewActivityDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "OverviewActivityDataFragment";
    private final Logger log = LoggerFactory.getLogger(OverviewActivityDataFragment.class);

    private DashboardActivity activity;
    public FloatingActionButton fab;
    public RecyclerView recyclerView;
    public ProgressBar pbOverviewActivity;
    public ActivitySensorDataHelper activitySensorDataHelper;
    private MedicationDataHelper medicationDataHelper;
    public List<ASMeasurements> activityDataList;
    public ActivityDataListAdapter activityDataListAdapter;
    /**
     * Most recent fetch task; it is handed to destroyAsync before a new task replaces it and again
     * in onDestroy.
     */
    private ActivityDataFetchAsync activityDataFetchAsync;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    /**
     * Detail fragments in reverse list order, so index 0 holds the last row; see
     * setCommonOverviewPager.
     */
    private HMBaseViewBindingFragment[] frgOverviews;

    public static OverviewActivityDataFragment getInstance() {
        OverviewActivityDataFragment frg = new OverviewActivityDataFragment();

        // Lets the first onResume skip its flag-driven reload and only clear this marker.
        frg.requireToLoadData = true;

        return frg;
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        activitySensorDataHelper = new ActivitySensorDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        activityDataList = new ArrayList<ASMeasurements>();

        // The list was just created empty, so this is a zero-length array; the measurement host
        // has no pages until setCommonOverviewPager supplies them.
        frgOverviews = new HMBaseViewBindingFragment[activityDataList.size()];
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this,
                OverviewActivityMeasurementFragment.TAG, 0, frgOverviews);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_overview_activity_data, container, false);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(activity.getResources().getString(R.string.Common_lbl_Activity));
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activityDataListAdapter = new ActivityDataListAdapter(activity, OverviewActivityDataFragment.this, activityDataList);
        recyclerView.setAdapter(activityDataListAdapter);
        recyclerView.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData(false);
    }

    public void fetchData(final boolean isOnResumeCall) {
        if (activity != null) {
            // Posted to the UI thread because it touches views and the adapter; callers include
            // bus subscribers and onResume.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // During a background transfer no fetch starts; the list is emptied, and
                    // onASServiceDataTransferCompleted triggers the reload later.
                    if (!Constants.isBackgroundDataTrasnfer) {
                        pbOverviewActivity.setVisibility(View.GONE);
                        destroyAsync(activityDataFetchAsync);
                        activityDataFetchAsync = new ActivityDataFetchAsync();
                        // THREAD_POOL_EXECUTOR lets this task run in parallel with other
                        // AsyncTasks instead of queueing on the serial default executor;
                        // isOnResumeCall arrives as params[0].
                        activityDataFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isOnResumeCall);
                    } else {
                        activityDataList.clear();
                        activityDataListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void initViews(View view) {
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvOverviewActivityList);
        pbOverviewActivity = (ProgressBar) view.findViewById(R.id.pbOverviewActivity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab: {
                addActivityMeasurement();
                break;
            }
            case R.id.ivToolbarInfo: {
                // With edit mode off, the info icon opens the help page for the activity sensor
                // class; with edit mode on, it acts as the delete action. Either branch acts only
                // while this fragment or OverviewCommonBaseFragment is current.
                if (!activityDataListAdapter.isEditModeOn && (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.ActivitySensorClass.getValue()), null, true);
                } else if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    if(activityDataListAdapter!=null)
                        activityDataListAdapter.onDeleteIconClick();
                }
                break;
            }
            case R.id.ivToolbarBack: {
                // Inside OverviewCommonBaseFragment, back first leaves edit mode; only otherwise
                // does it navigate back.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) && activityDataListAdapter != null && activityDataListAdapter.isEditModeOn) {
                    activityDataListAdapter.setEditModeOff();
                } else {
                    activity.onBackPressed();
                }
                break;
            }
        }
    }

    @Override
    public boolean canScrollUp() {
        // True when there is no visible list to scroll; otherwise it reports whether the list can
        // still scroll up.
        return recyclerView == null || !recyclerView.isShown() || canViewScrollUp(recyclerView);
    }

    public void onRecyclerItemClick(final ASMeasurements asMeasurement, int position) {
        // The tapped row's list position is turned into a pager index in openPagerOverview.
        openPagerOverview(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, reloads only if one of the three change flags is set, then resets
        // those flags.
        if (activity != null && !requireToLoadData) {
            if (activitySensorDataHelper == null) {
                activitySensorDataHelper = new ActivitySensorDataHelper(activity);
            }
            if (Constants.isActivityRecordAddedOrUpdated || Constants.isActivityDataFragmentUpdate || Constants.isDateTimeFormatChange) {
                fetchData(true);
                updateConstantFlagFalse(Constants.isDateTimeFormatChange, Constants.isActivityRecordAddedOrUpdated, Constants.isActivityDataFragmentUpdate);
            }
        }
        if (requireToLoadData) {
            requireToLoadData = false;
        }
        // Bus events reach the @Subscribe methods only between here and onPause.
        BleApi.registerForNotifications(this);
        // Shows the progress bar for a transfer that may have started while the fragment was
        // paused.
        pbOverviewActivity.setVisibility(Constants.isBackgroundDataTrasnfer ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    @Override
    public void onDestroy() {
        destroyAsync(activityDataFetchAsync);
        super.onDestroy();
    }

    private void addActivityMeasurement() {
        HMBaseViewBindingFragment frgActivityInput = InputActivityFragment.getInstance(activity, null, new InputActivityFragment.InputActivityUpdateInterface() {
            @Override
            public void isSave(boolean isSaved, boolean isUpdated, boolean isDeleted, ASMeasurements asActiveCaloriesIn) {
                // A save sets three global flags: the graph flag serves other screens, and the
                // other two make this fragment's next onResume reload the list.
                if (isSaved) {
                    try {
                        Constants.isActivityGraphNeedToUpdate = true;
                        Constants.isActivityRecordAddedOrUpdated = true;
                        Constants.isActivityDataFragmentUpdate = true;
                    } catch (Exception e) {
                        App.error(TAG, "addActivityMeasurement", e);
                        log.error(TAG, "addActivityMeasurement", e);
                    }
                }
            }
        });

        HMBaseViewBindingFragment frgSensorGoalSettings = GoalSettingsActivityFragment.getInstance(frgActivityInput, getString(R.string.Overview_lbl_Measurement));

        // When the first-time default goal is already set, the input screen opens directly;
        // otherwise the goal settings screen, built around the input fragment, is shown first.
        if (activity.sharedPref.isFirstTimeGoalDefaultActivitySet()) {
            activity.pushFrg(frgActivityInput, frgActivityInput.getArguments(), true);
        } else {
            activity.pushFrg(frgSensorGoalSettings, frgSensorGoalSettings.getArguments(), true);
        }
    }

    @Subscribe
    public void onUpdateDataTable(UpdateActivityDataTableEvent event) {
        updateViewForDataSyncFromReceiver();
    }

    @Subscribe
    public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event) {
        updateViewForDataSyncFromReceiver();
    }

    private void updateViewForDataSyncFromReceiver() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData(false);
                    // Only isActivityRecordAddedOrUpdated is reset here; the other flags are left
                    // for onResume.
                    Constants.isActivityRecordAddedOrUpdated = false;
                }
            });
        }
    }

    @Subscribe
    public void onASServiceDataTransferStarted(ASServiceDataTransferStarted event) {
        // Clears stale rows as soon as a transfer begins, whether or not the background flag is
        // set; the progress bar appears only when it is set.
        activityDataList.clear();
        activityDataListAdapter.notifyDataSetChanged();
        if (Constants.isBackgroundDataTrasnfer) {
            pbOverviewActivity.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onASServiceDataTransferCompleted(ASServiceDataTransferCompleted event) {
        // Reloads with isOnResumeCall true once the transfer ends.
        fetchData(true);
    }

    private class ActivityDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<ASMeasurements>> {
        Boolean status;

        public boolean isRunning;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = false;
        }

        @Override
        protected ArrayList<ASMeasurements> doInBackground(Boolean... params) {
            status = params[0];
            if (isRunning) {
                return null;
            }
            isRunning = true;
            // Runs on the worker thread; each measurement adds a medication lookup by
            // ASMeasurementDetailID and a goal lookup by measurement date, so the cost grows with
            // the row count.
            ArrayList<ASMeasurement> result = activitySensorDataHelper.getActivityData();
            ArrayList<ASMeasurements> asActiveCalories = new ArrayList<>();
            for (ASMeasurement measure : result) {
                ASMeasurements activityMeasurements = new ASMeasurements(measure);
                activityMeasurements.setMedications(medicationDataHelper.getMedicationData("ASMeasurementDetailID", activityMeasurements.getASMeasurementDetailId()));
                activityMeasurements.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(activityMeasurements.getMeasurementDate(), Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), false));
                asActiveCalories.add(activityMeasurements);
            }
            return asActiveCalories;
        }

        @Override
        protected void onPostExecute(ArrayList<ASMeasurements> result) {
            super.onPostExecute(result);
            // The rows are cleared even when result is null, which leaves an empty list.
            activityDataListAdapter.activityDataList.clear();
            if (result != null) {
                activityDataListAdapter.activityDataList.addAll(result);
            }
            // Every reload ends edit mode before the list is redrawn.
            activityDataListAdapter.isEditModeOn = false;
            activityDataListAdapter.notifyDataSetChanged();
            // Rebuilds the detail fragments after the rows change, so pager indexes follow the new
            // list.
            setCommonOverviewPager();
            isRunning = false;
        }
    }

    public void setCommonOverviewPager() {
        // Does nothing once the fragment is detached from its activity.
        if (getActivity() == null || !isAdded()) return;
        // With an empty list the previous array is kept and passed again.
        if (activityDataList != null && activityDataList.size() > 0) {
            frgOverviews = new HMBaseViewBindingFragment[activityDataList.size()];
            for (int i = 0; i < frgOverviews.length; i++) {
                // Reverse order: for rows 0, 1, 2 the array holds rows 2, 1, 0, and each fragment
                // receives its row index n-1-i. This reads activityDataList, so it sees the
                // fetched rows only if the adapter keeps the list instance given to it in
                // postInitViews.
                frgOverviews[i] = OverviewActivityMeasurementFragment.getInstance(activity, true, activityDataList.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, frgOverviewCommonMeasurement);
            }
        }
        frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);
    }

    private void openPagerOverview(int position) {
        // Positions beyond the built fragments are ignored, for example before the first fetch has
        // finished.
        if (frgOverviews != null && position < frgOverviews.length) {
            // Undoes the reversal: with three rows, tapping row 0 opens pager index 2, which holds
            // row 0.
            frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - position - 1);
            activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewActivityMeasurementFragment.TAG, true);
        }
    }
}
