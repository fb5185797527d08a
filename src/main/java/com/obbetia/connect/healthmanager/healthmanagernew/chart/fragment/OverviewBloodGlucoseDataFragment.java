/*
 * Shows the stored blood glucose measurements as a list, with a swipeable detail pager behind it.
 * Each load runs in a background task that reads the measurements from the local database and
 * attaches each one's medications and glucose goal. On the main thread it then refills the adapter
 * and the shared list and rebuilds the detail pages. Reloads are triggered by a later onResume
 * when global Constants flags are set, by table, settings and header update events, and by glucose
 * meter transfer events, each posted to the UI thread. The toolbar info and back icons change
 * behaviour while the adapter is in edit mode.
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
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataTableSettingsEvent;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.BloodGluecoseDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.GL49TransferCompleted;
import com.dalnenor.bleapi.events.GL50NFCDeviceDisconnected;
import com.dalnenor.bleapi.events.GL50TransferCompleted;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//-----------------------------------------------------------------------------------------------------------
// Class : OverviewBloodGlucoseDataFragment
//-----------------------------------------------------------------------------------------------------------

public class OverviewBloodGlucoseDataFragment extends HMBaseViewBindingFragment
        implements View.OnClickListener {
    /**
     * Used as the log tag and also passed to activity.isCurrentFragment so toolbar clicks act only
     * while this screen is on top.
     */
    public static final String TAG = "OverviewBloodGlucoseDataFragment";
    // ----------------------------- Variables -----------------------------
    private Logger log = LoggerFactory.getLogger(OverviewBloodGlucoseDataFragment.class);
    /**
     * Kept as one instance for the fragment's life: the adapter is built over it and each load
     * clears and refills it in place. The code treats index 0 as the newest measurement.
     */
    public List<BGMeasurement> bgMeasurementsListData;
    private DashboardActivity activity;
    public BloodGluecoseDataListAdapter bloodGluecoseDataListAdapter;
    public FloatingActionButton fab;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    private HMTextView tvMgdlAndMmol;
    public GlucoseDataHelper glucoseDataHelper;
    private MedicationDataHelper medicationDataHelper;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    /**
     * Detail pages for the pager, one per measurement in reverse list order; rebuilt by
     * setCommonOverviewPager after every load.
     */
    private HMBaseViewBindingFragment[] frgOverviews;
    /**
     * The current background load; fetchDataFromDB and onDestroyView pass it to destroyAsync
     * before it is replaced or the views go away.
     */
    private GlucoseTableDataTask glucoseTableDataTask;
    // ----------------------------- Factory -----------------------------
    public static OverviewBloodGlucoseDataFragment getInstance() {
        OverviewBloodGlucoseDataFragment frg = new OverviewBloodGlucoseDataFragment();
        // Makes the first onResume skip its flag-driven reload, because loadData does the first
        // load; onResume then clears the flag.
        frg.requireToLoadData = true;
        return frg;
    }

    // ----------------------------- Abstract Method Overridden -----------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bloodgluecose_list_item, container, false);
    }

    @Override
    public void initVariables() {
        // The host must be a DashboardActivity or this cast throws ClassCastException.
        activity = (DashboardActivity) getActivity();
        // Stays null until initViews, so onPostExecute checks it before hiding it.
        progressBar = null;
        separator = activity.getResources().getString(R.string.Common_lbl_separator);
        bgMeasurementsListData = new ArrayList<>();
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        glucoseDataHelper = new GlucoseDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        // The list was created just above, so this array has length 0 until the first load
        // rebuilds it.
        frgOverviews = new HMBaseViewBindingFragment[bgMeasurementsListData.size()];
        // Created once and reused by every pager rebuild and by every openPagerOverview push.
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, OverviewBloodGlucoseDataFragment.this, OverviewBloodGlucoseMeasurementFragment.TAG, 0, frgOverviews);
    }

    @Override
    public void initViews(View view) {
        fab = view.findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        tvMgdlAndMmol = view.findViewById(R.id.tvMgdlAndMmol);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getString(R.string.Common_lbl_BloodGlucose));
        // Sets the unit label before the adapter exists, since updateView only needs
        // tvMgdlAndMmol.
        updateView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Needs activity and bgMeasurementsListData from initVariables, so initVariables must run
        // first.
        bloodGluecoseDataListAdapter = new BloodGluecoseDataListAdapter(activity, OverviewBloodGlucoseDataFragment.this, bgMeasurementsListData);
        recyclerView.setAdapter(bloodGluecoseDataListAdapter);
        recyclerView.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));
    }

    @Override
    public void addListeners() {
        // The toolbar icons belong to the activity and are shared with other screens, which is why
        // onClick checks isCurrentFragment before acting.
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @Override
    public boolean canScrollUp() {
        // Returns true whenever the list view is missing or not shown.
        if (recyclerView != null && recyclerView.isShown()) {
            return canViewScrollUp(recyclerView);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarInfo:
                // Outside edit mode the info icon opens the glucose info web page. In edit mode
                // the same icon deletes the rows chosen in the adapter.
                if (!bloodGluecoseDataListAdapter.isEditModeOn && (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG))) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.BloodGlucoseClass.getValue()), null, true);
                } else {
                    if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                        if (bloodGluecoseDataListAdapter != null)
                            bloodGluecoseDataListAdapter.onDeleteIconClick();
                    }
                }
                break;
            case R.id.ivToolbarBack:
                // While this overview is on top in edit mode, back only leaves edit mode and
                // consumes the click. In every other case it does a normal back press.
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) && bloodGluecoseDataListAdapter != null && bloodGluecoseDataListAdapter.isEditModeOn) {
                    bloodGluecoseDataListAdapter.setEditModeOff();
                    return;
                }
                activity.onBackPressed();
                break;
            case R.id.fab:
                addBGMeasurement();
                break;
            default:
        }
    }

    /**
     * Opens the glucose input screen, preceded by the goal settings screen until default goals are set
     */
    private void addBGMeasurement() {
        // Callback from the input screen once the user saves, updates or deletes.
        HMBaseViewBindingFragment addBGMeasurementFragment = InputBloodGlucoseFragment.getInstance(activity, null, new InputBloodGlucoseFragment.InputBloodGlucoseUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isUpdate, boolean isDeleted, BGMeasurement bgMeasurement) {
                try {
                    // A save sets three global flags so the graph and this list reload on their
                    // next onResume.
                    if (isSave) {
                        Constants.isGlucoseGraphNeedToUpdate=true;
                        Constants.isGlucoseRecordAddedOrUpdated = true;
                        Constants.isGlucoseDataFragmentUpdate = true;
                    }
                    if (isSave && bgMeasurementsListData != null && bgMeasurementsListData.size() > 0) {
                        long latestMeasTimeOfCurrentList = bgMeasurementsListData.get(0).getDateMeasurementTime().getTime();
                        long inputBPMeasTime = bgMeasurement.getDateMeasurementTime().getTime();
                    }
                } catch (Exception e) {
                    log.error(TAG, "addBPMeasurement", e);
                    App.error(TAG, "addBPMeasurement", e);
                }
            }
        });
        // When default glucose goals are already set, the input screen opens directly. Otherwise
        // the goal settings screen opens first, carrying the input fragment and its arguments so
        // the input can follow.
        if (activity.sharedPref.isFirstTimeGoalDefaultGlucoseSet()) {
            activity.pushFrg(addBGMeasurementFragment, null, true);
        } else {
            activity.pushFrg(GoalSettingsGlucoseFragment.getInstance(addBGMeasurementFragment, getString(R.string.Overview_lbl_Measurement)), addBGMeasurementFragment.getArguments(), true);
        }
    }

    @Override
    public void loadData() {
        // The first load passes false as the refresh flag.
        fetchDataFromDB(false);
    }

    private void fetchDataFromDB(boolean isRefresh) {
        // Stops any previous load first. The thread pool executor lets this task run alongside
        // other AsyncTasks instead of queuing on the serial default.
        destroyAsync(glucoseTableDataTask);
        glucoseTableDataTask = new GlucoseTableDataTask();
        glucoseTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isRefresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on resumes after the first, and only if a record was saved, the table was
        // flagged, or the date and time format changed. It then refreshes the unit label, reloads,
        // and passes the flags to updateConstantFlagFalse.
        if (getActivity() != null&&!requireToLoadData ) {
            if (glucoseDataHelper == null) {
                glucoseDataHelper = new GlucoseDataHelper(activity);
            }
            if (Constants.isGlucoseRecordAddedOrUpdated || Constants.isGlucoseDataFragmentUpdate || Constants.isDateTimeFormatChange) {
                updateView();
                fetchDataFromDB(true);
                updateConstantFlagFalse(Constants.isGlucoseRecordAddedOrUpdated,Constants.isGlucoseDataFragmentUpdate,Constants.isDateTimeFormatChange);
            }
        }
        // Registered on every resume and unregistered in onPause, so each register has a matching
        // unregister.
        BleApi.registerForNotifications(this);
        if(requireToLoadData){
            requireToLoadData=false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(this);
    }

    /**
     * this method will reload the data table
     */
    @Subscribe
    public void onUpdateDataTable(UpdateGlucoseDataTableEvent event) {
        if (getActivity() != null) {
            // The event may arrive off the main thread. The reload is posted to the UI thread
            // because an AsyncTask must be started there and the views are touched.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchDataFromDB(true);
                    // Clears the saved-record flag so the next onResume does not reload the same
                    // change again.
                    Constants.isGlucoseRecordAddedOrUpdated = false;
                }
            });
        }
    }

    /**
     * this method will refresh the unit label and reload the data table after a settings change
     */
    @Subscribe
    public void onUpdateGlucoseDataTableSettings(UpdateGlucoseDataTableSettingsEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                    fetchDataFromDB(true);
                }
            });
        }
    }

    /**
     * this method will refresh the separator and unit label and reload the data table
     */
    @Subscribe
    public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment may detach between posting the Runnable
                    // and running it.
                    if (getActivity() != null) {
                        // Reads the separator string again before the header and rows are redrawn.
                        separator = getActivity().getString(R.string.Common_lbl_separator);
                        updateView();
                        fetchDataFromDB(true);
                    }
                }
            });
        }
    }

    // ----------------------------- Callback Methods -----------------------------
    public void onRecyclerItemClick(int position, BGMeasurement item) {
        // The list row position is converted to the reversed pager index in openPagerOverview.
        openPagerOverview(position);
    }

    @Override
    public void onDestroyView() {
        // Stops the pending load before the views are released by super.onDestroyView.
        destroyAsync(glucoseTableDataTask);
        super.onDestroyView();
    }

    /**
     * Shows the current glucose display unit
     */
    public void updateView() {

        // Null before initViews, and events can call this earlier. The mg/dL label is shown only
        // when DisplayUnit equals "mg_dL" ignoring case; any other value shows the mmol suffix.
        if (tvMgdlAndMmol != null) {
            tvMgdlAndMmol.setText(
                    (Constants.DisplayUnit.equalsIgnoreCase("mg_dL"))
                            ? R.string.Common_lbl_UnitMgdL
                            : R.string.BloodGlucose_suffix_mmol
            );
        }
    }

    @Subscribe
    public void onGL50DataTransferCompleted(GL50TransferCompleted event) {
        App.debug(TAG, "GL50 Evo DeviceDisconnected disconnect in transfer finished");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A finished meter transfer triggers a full reload with the refresh flag
                    // false.
                    fetchDataFromDB(false);
                }
            });
        }
    }

    @Subscribe
    public void onGL50NFCDataTransferCompleted(GL50NFCDeviceDisconnected event) {
        App.debug(TAG, "GL50 Evo DeviceDisconnected disconnect in transfer finished");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchDataFromDB(false);
                }
            });
        }
    }

    /**
     * Builds the detail pages in reverse list order, so the pager runs oldest to newest
     */
    public void setCommonOverviewPager() {
        // Skipped while the fragment is detached, since building pages needs the activity. When
        // the list is empty the array is left as it was and passed on again.
        if (getActivity() != null && isAdded()) {
            if (bgMeasurementsListData != null && bgMeasurementsListData.size() > 0) {
                frgOverviews = new HMBaseViewBindingFragment[bgMeasurementsListData.size()];
                for (int i = 0; i < frgOverviews.length; i++) {
                    // Reverses the order. With 3 items (index 0 newest), i = 0 takes item 2 with
                    // index 2, and i = 2 takes item 0 with index 0, so the last page is the
                    // newest.
                    frgOverviews[i] = OverviewBloodGlucoseMeasurementFragment.getInstance(activity, true, bgMeasurementsListData.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, frgOverviewCommonMeasurement);
                }
            }
            frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);
        }
    }

    private void openPagerOverview(int position) {
        // Ignores positions beyond the current pages. With 3 pages, tapping row 0 selects pager
        // position 3 - 0 - 1 = 2, the newest page. The shared pager fragment is then pushed under
        // the measurement fragment's TAG.
        if (frgOverviews != null && position < frgOverviews.length) {
            frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - position - 1);
            activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewBloodGlucoseMeasurementFragment.TAG, true);
        }
    }

    @Subscribe
    public void onGL49TransferCompleted(GL49TransferCompleted event) {
        App.debug(TAG, "GL49 onGL49TransferCompleted in transfer finished");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchDataFromDB(false);
                }
            });
        }
    }

    /**
     * Takes the refresh flag as input, reports no progress, and returns the built rows.
     */
    private class GlucoseTableDataTask extends AsyncTask<Boolean, Void, ArrayList<BGMeasurement>> {
        public boolean isRunning;
        Boolean status;

        @Override
        protected void onPreExecute() {
            isRunning = false;
            // Runs on the UI thread before the background work, so the spinner shows for the whole
            // load.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<BGMeasurement> doInBackground(Boolean... status) {
            // Keeps the refresh flag passed by fetchDataFromDB.
            this.status = status[0];
            if (isRunning) {
                return null;
            }
            isRunning = true;
            ArrayList<GlucoseMeasurements> glucoseDatas;
            ArrayList<BGMeasurement> bgMeasurements = new ArrayList<BGMeasurement>();
            // Runs on a worker thread. The order returned here becomes the list order that the
            // pager reversal depends on.
            glucoseDatas = glucoseDataHelper.getGlucoseData(-1);

            for (GlucoseMeasurements data : glucoseDatas) {
                BGMeasurement bgMeasurement = new BGMeasurement(data);
                // Each measurement adds one medication query keyed by its glucose measurement id
                // and one goal query, so N rows cost 2N extra lookups.
                bgMeasurement.setMedications(medicationDataHelper.getMedicationData("GlucoseMeasurementId", data.getGlucoseMeasurementID()));

                // The goal is looked up by the measurement's own time and the glucose device
                // class.
                GoalSettings goalData = GoalSettingsDataHelper.getGoalSettingsData(data.getMeasurementTime(), Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());
                if (goalData != null) {
                    bgMeasurement.setGoalValueInJSON(goalData.getGoal());
                } else {
                    // A missing goal is stored as an empty string, not null.
                    bgMeasurement.setGoalValueInJSON("");
                }
                bgMeasurements.add(bgMeasurement);
            }
            return bgMeasurements;
        }

        @Override
        protected void onPostExecute(ArrayList<BGMeasurement> glucoseTableDataModelArrayList) {
            // Runs on the UI thread. It replaces the adapter's rows and the shared list with the
            // new result.
            bloodGluecoseDataListAdapter.bgMeasurementList.clear();
            if (glucoseTableDataModelArrayList != null) {
                bloodGluecoseDataListAdapter.bgMeasurementList.addAll(glucoseTableDataModelArrayList);
            }
            bgMeasurementsListData.clear();
            bgMeasurementsListData.addAll(glucoseTableDataModelArrayList);
            // Leaves edit mode, because any selection referred to the previous rows.
            bloodGluecoseDataListAdapter.isEditModeOn = false;

            bloodGluecoseDataListAdapter.notifyDataSetChanged();
            // The pager is rebuilt after the list changes so page indices match the new rows.
            setCommonOverviewPager();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Marks the task finished once the UI has been updated.
            isRunning = false;
        }
    }




}
