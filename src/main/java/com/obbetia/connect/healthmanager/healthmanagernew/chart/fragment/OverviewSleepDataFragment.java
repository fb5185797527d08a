/*
 * Shows the stored sleep measurements as a list and keeps that list in step with the database and
 * with BLE data transfers. Each load runs on a background AsyncTask that reads the sleep records
 * and attaches each one's medications and the goal settings for its date. It then refills the list
 * adapter and rebuilds one detail fragment per record for a shared pager fragment. Reloads come
 * from loadData, from static Constants flags that a save sets and onResume checks, and from bus
 * events received while registered through BleApi. While a background transfer is flagged, the
 * list is emptied and a progress bar is shown instead of loading.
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
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataTableEvent;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.SleepDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputSleepFragment;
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

public class OverviewSleepDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "OverviewSleepDataFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);

    private DashboardActivity activity;
    public ProgressBar pbOverviewSleep;
    // Event
    private SleepMeasurement sleepMeasurements;
    /**
     * Backing list handed to the adapter in postInitViews and read when the pager fragments are
     * built; initVariables replaces it with a fresh empty list.
     */
    public List<SleepMeasurement> sleepMeasurementsListData = new ArrayList<>();
    // Adapter
    public SleepDataListAdapter sleepDataListAdapter;
    /**
     * Most recent fetch task; the previous one goes to destroyAsync before each new fetch and
     * again in onDestroyView.
     */
    private SleepDataFetchAsync asyncSleepDataFetch;
    // Database
    public SleepDataHelper sleepDataHelper;
    private MedicationDataHelper medicationDataHelper;
    // Views
    public RecyclerView recyclerView;
    public FloatingActionButton fab;
    //
    private HMBaseViewBindingFragment[] frgOverviews;
    /**
     * Pager host created once in initVariables and reused each time a record is opened.
     */
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;

    public OverviewSleepDataFragment() {
                /*
         * Required empty public constructor
         */
    }

    public static OverviewSleepDataFragment getInstance() {
        OverviewSleepDataFragment frg = new OverviewSleepDataFragment();
        // With this flag set, the first onResume skips the flag-driven refetch and then clears it,
        // so later resumes reload only when a Constants flag asks for it.
        frg.requireToLoadData = true;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_list_item, container, false);
    }

    /**
     * In this method initialize variables.
     */
    @Override
    public void initVariables() {
        // The cast requires the host to be a DashboardActivity; any other host throws
        // ClassCastException here.
        activity = (DashboardActivity) getActivity();
        sleepDataHelper = new SleepDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);

        sleepMeasurementsListData = new ArrayList<>();

        //Pager
        frgOverviews = new HMBaseViewBindingFragment[sleepMeasurementsListData.size()];
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this, OverviewSleepMeasurementFragment.TAG, 0, frgOverviews);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getString(R.string.Common_lbl_Sleep));
        // onPostExecute later refills the adapter's own sleepMeasurements list and notifies it.
        sleepDataListAdapter = new SleepDataListAdapter(activity, this, sleepMeasurementsListData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(sleepDataListAdapter);
        recyclerView.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
    }

    @Override
    public boolean canScrollUp() {
        // Reports that the list can scroll up whenever the list is missing or hidden, so only a
        // visible list already at its top returns false.
        return recyclerView == null || !recyclerView.isShown() || canViewScrollUp(recyclerView);
    }

    @Override
    public void loadData() {
        fetchData(false);
    }

    /**
     * In this method initialize all views.
     */
    @Override
    public void initViews(View view) {
        fab = view.findViewById(R.id.fab);

        recyclerView = view.findViewById(R.id.recyclerview);
        pbOverviewSleep = view.findViewById(R.id.pbOverviewSleep);
    }

    /**
     * In this method all views on click Listeners.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab) {
            addSleepMeasurement();
        } else if (id == R.id.ivToolbarInfo) {
            // Outside edit mode, the info icon opens the sleep help page, but only while this
            // fragment or the common overview base is on top.
            if (!sleepDataListAdapter.isEditModeOn && (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))) {
                activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.SleepClass.getValue()), null, true);
            } else if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                //delete multiple record
                if (sleepDataListAdapter != null) {
                    sleepDataListAdapter.onDeleteIconClick();
                }
            }
        } else if (id == R.id.ivToolbarBack) {
            // Back first leaves edit mode when the common base is on top; otherwise it pops
            // normally.
            if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) && sleepDataListAdapter != null && sleepDataListAdapter.isEditModeOn) {
                sleepDataListAdapter.setEditModeOff();
            } else {
                activity.onBackPressed();
            }
        }
    }

    /**
     * In this method open add new sleep measurement.
     *
     **/
    public void addSleepMeasurement() {
        final HMBaseViewBindingFragment frgInputSleep = InputSleepFragment.getInstance(activity, null, new InputSleepFragment.InputSleepUpdateInterface() {
            @Override
            public void isSave(boolean isSaved, boolean isUpdate, boolean isDelete, SleepMeasurement sleepMeasurement) {
                // These flags are read in onResume when this fragment comes back, which triggers a
                // reload and a graph refresh elsewhere.
                if (isSaved) {
                    try {
                        Constants.isSleepGraphNeedToUpdate = true;
                        Constants.isSleepRecordAddedOrUpdated = true;
                        Constants.isSleepDataFragmentUpdate = true;
                    } catch (Exception e) {
                        App.error(TAG, "addSleepMeasurement", e);
                        log.error(TAG + "_addSleepMeasurement", e);
                    }
                }
            }
        });

        // Once the default sleep goal is recorded, the input screen opens directly; otherwise the
        // goal settings screen opens first and is given the input fragment and its arguments.
        if (activity.sharedPref.isFirstTimeGoalDefaultSleepSet()) {
            activity.pushFrg(frgInputSleep, null, true);
        } else {
            activity.pushFrg(GoalSettingsSleepFragment.getInstance(frgInputSleep, getString(R.string.Overview_lbl_Measurement)), frgInputSleep.getArguments(), true);
        }
    }

    /**
     * Fetch SleepMeasurements data from database and passed to Async class.
     */
    private void fetchData(boolean isStatus) {
        // During a background transfer nothing is loaded; the list is only emptied, and
        // ASServiceDataTransferCompleted later calls back here to load.
        if (!Constants.isBackgroundDataTrasnfer) {
            pbOverviewSleep.setVisibility(View.GONE);
            // Cancels any earlier fetch so that two tasks do not refill the adapter out of order.
            destroyAsync(asyncSleepDataFetch);
            asyncSleepDataFetch = new SleepDataFetchAsync();
            asyncSleepDataFetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isStatus);
        } else {
            sleepMeasurementsListData.clear();
            sleepDataListAdapter.notifyDataSetChanged();
        }
    }

    private class SleepDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<SleepMeasurement>> {
        Boolean status;
        boolean isRunning;

        @Override
        protected ArrayList<SleepMeasurement> doInBackground(Boolean... params) {
            status = params[0];
            // Returns null when the flag is already set; onPostExecute treats null as an empty
            // result.
            if (isRunning) {
                return null;
            }
            isRunning = true;
            ArrayList<SleepMeasurements> arrSleepMeasurements = sleepDataHelper.getSleepData();
            ArrayList<SleepMeasurement> arrSleepMeasurementData = new ArrayList<>();
            for (SleepMeasurements sleepMeasurements : arrSleepMeasurements) {
                SleepMeasurement sleepMeasurement = new SleepMeasurement(sleepMeasurements);
                // Medications are looked up by the record's SleepMasterId column, one query per
                // record.
                sleepMeasurement.setMedications(medicationDataHelper.getMedicationData("SleepMasterId", sleepMeasurements.getSleepMasterId()));
                // Goal settings are taken for the record's own date and the sleep device class, so
                // each row can show the goal that applied that day.
                sleepMeasurement.setGoalSettings(GoalSettingsDataHelper.getGoalSettingsData(sleepMeasurements.getDate(), Enumeration.DeviceClassesName.SleepClass.getValue(), false));
                arrSleepMeasurementData.add(sleepMeasurement);
            }
            return arrSleepMeasurementData;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepMeasurement> arrSleepMeasurements) {
            // The adapter list is cleared before adding results, so a null result leaves the list
            // empty rather than stale.
            sleepDataListAdapter.sleepMeasurements.clear();
            if (arrSleepMeasurements != null) {
                sleepDataListAdapter.sleepMeasurements.addAll(arrSleepMeasurements);
            }
            // Reloaded data always starts outside selection mode, which the toolbar icons in
            // onClick depend on.
            sleepDataListAdapter.isEditModeOn = false;
            sleepDataListAdapter.notifyDataSetChanged();
            // The pager is rebuilt after every load so that its pages match the refreshed records.
            setCommonOverviewPager();

            isRunning = false;

        }

        @Override
        protected void onPreExecute() {
            isRunning = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // On later resumes, data is reloaded only when a save, a data-fragment update or a
            // date/time format change was flagged.
            if (!requireToLoadData) {
                if (sleepDataHelper == null) {
                    sleepDataHelper = new SleepDataHelper(activity);
                }
                if (Constants.isSleepRecordAddedOrUpdated || Constants.isSleepDataFragmentUpdate || Constants.isDateTimeFormatChange) {
                    fetchData(true);
                    updateConstantFlagFalse(Constants.isSleepRecordAddedOrUpdated, Constants.isSleepDataFragmentUpdate, Constants.isDateTimeFormatChange);
                }
            }
        }
        if (requireToLoadData) {
            requireToLoadData = false;
        }
        // Registration here and removal in onPause limit the Subscribe handlers below to the time
        // the fragment is resumed.
        BleApi.registerForNotifications(this);
        // Restores the progress bar to match a transfer that may have started while the fragment
        // was paused.
        pbOverviewSleep.setVisibility(Constants.isBackgroundDataTrasnfer ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    @Override
    public void onDestroyView() {
        destroyAsync(asyncSleepDataFetch);
        super.onDestroyView();
    }

    @Subscribe
    public void onUpdateDataTable(UpdateSleepDataTableEvent updateDataTableEvent) {
        updateViewForDataSyncFromReceiver();
    }

    @Subscribe
    public void onUpdateSleepDataTableSettings(UpdateSleepDataLandscapeTableEvent updateSleepDataTableEvent) {
        updateViewForDataSyncFromReceiver();
    }

    @Subscribe
    public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent updateDataTableHeaderEvent) {
        updateViewForDataSyncFromReceiver();
    }

    private void updateViewForDataSyncFromReceiver() {
        if (activity != null) {
            // Posted to the UI thread because fetchData touches views and the adapter.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    fetchData(false);
                    // The saved-record flag is cleared because this reload already covers it, so
                    // onResume will not fetch again for it.
                    Constants.isSleepRecordAddedOrUpdated = false;
                }
            });
        }
    }

    /**
     * In this open the clicked item details.
     */
    public void onRecyclerItemClick(final int position, SleepMeasurement sleepMeasurements) {
        openPagerOverview(position);
    }

    @Subscribe
    public void onASServiceDataTransferStarted(ASServiceDataTransferStarted ignore) {
        // The list is emptied when a transfer starts so that no partly synced records are shown.
        sleepMeasurementsListData.clear();
        sleepDataListAdapter.notifyDataSetChanged();
        if (Constants.isBackgroundDataTrasnfer)
            pbOverviewSleep.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onASServiceDataTransferCompleted(ASServiceDataTransferCompleted event) {
        fetchData(false);
    }

    /**
     * In this method to set passed arraylist of fragments to pager adapter.
     */
    public void setCommonOverviewPager() {
        if (getActivity() != null && isAdded()) {
            if (sleepMeasurementsListData != null && sleepMeasurementsListData.size() > 0) {
                this.frgOverviews = new HMBaseViewBindingFragment[sleepMeasurementsListData.size()];
                for (int i = 0; i < frgOverviews.length; i++) {
                    // Slot i holds record n-i-1; for three records, slots 0, 1 and 2 hold records
                    // 2, 1 and 0, each tagged with its list position.
                    frgOverviews[i] = OverviewSleepMeasurementFragment.getInstance(activity, true, sleepMeasurementsListData.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, this.frgOverviewCommonMeasurement);
                }
            }
            // With an empty list the previous array is passed on unchanged.
            this.frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);
        }
    }

    /**
     * In this method open overview detaiil view activity.
     *
     * @param position
     */
    private void openPagerOverview(int position){
        if(this.frgOverviews != null && position <this.frgOverviews.length) {
            // List position is mapped to the reversed pager slot; with three pages, tapping
            // position 0 selects slot 2, which holds record 0.
            this.frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - position - 1);
            activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewSleepMeasurementFragment.TAG, true);
        }
    }
}
