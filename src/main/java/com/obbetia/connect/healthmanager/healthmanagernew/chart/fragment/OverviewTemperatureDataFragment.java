/*
 * Shows the locally stored temperature measurements in a list, and lets the user open a paged
 * detail view, add a measurement, or delete entries while the adapter is in edit mode. A
 * background task reads every record from the database, attaches its medications and the goal in
 * force at its time, then refills both the adapter's list and this fragment's list and rebuilds
 * the pager pages from the latter. Reloads come from loadData, from shared flags in Constants
 * checked on resume, and from two bus events received only between onResume and onPause.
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
import com.obbetia.connect.healthmanager.core.events.UpdateTemperatureDataTableEvent;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.TemperatureDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OverviewTemperatureDataFragment displays data fetched from local DB in list.
 * User can refresh data by doing download data from the device. After downloading the data, data will be populated in the list.
 */

public class OverviewTemperatureDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "OverviewTemperatureDataFragment";
    /**
     * Refilled alongside the adapter's list after each load; setCommonOverviewPager and
     * openPagerOverview index into this list, so its order decides which page each row opens.
     */
    public List<TempMeasurement> tempMeasurementList;
    public TemperatureDataListAdapter temperatureDataListAdapter;
    public TemperatureDataHelper temperatureDataHelper; //helpers
    public RecyclerView rvTempList; //list view
    public FloatingActionButton fab; //fab
    public ProgressBar pbTempList; //progressbar
    private Logger log = LoggerFactory.getLogger(OverviewTemperatureDataFragment.class);
    private TemperatureFetchDataTask temperatureFetchDataTask; //tasks
    private DashboardActivity activity;  //activity
    private HMTextView tvTempTemperature; //textview
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement; //fragment
    /**
     * One overview page per measurement, held in reverse list order; the array is replaced only
     * when a non-empty list has been loaded.
     */
    private HMBaseViewBindingFragment[] frgOverviews;
    private MedicationDataHelper medicationDataHelper;

    public OverviewTemperatureDataFragment() {

    }

    public static OverviewTemperatureDataFragment getInstance() {
        OverviewTemperatureDataFragment fragment = new OverviewTemperatureDataFragment();
        // Marks a new instance so that its first onResume skips the flag-driven reload and only
        // clears this mark.
        fragment.requireToLoadData = true;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.temperature_list_item, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        tempMeasurementList = new ArrayList<>();
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        temperatureDataHelper = new TemperatureDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        // The list was created just above, so this array starts with length zero until
        // setCommonOverviewPager fills it.
        frgOverviews = new HMBaseViewBindingFragment[tempMeasurementList.size()];  // overview fragment
        // The common fragment gets the starting pager position 0 and the current, still empty,
        // page array.
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this, OverviewTemperatureDataFragment.TAG, 0, frgOverviews);
    }

    @Override
    public void initViews(View view) {
        fab = view.findViewById(R.id.fab);
        rvTempList = view.findViewById(R.id.rvTempList);
        pbTempList = view.findViewById(R.id.pbTempList);
        tvTempTemperature = view.findViewById(R.id.tvTempTemperature);
    }

    @Override
    public void postInitViews() {
        /*Set toolbar title*/
        activity.setToolbarTitle(getString(R.string.Common_lbl_Temperature));
        rvTempList.setLayoutManager(new LinearLayoutManager(activity));
        temperatureDataListAdapter = new TemperatureDataListAdapter(activity, this, tempMeasurementList);
        rvTempList.setAdapter(temperatureDataListAdapter);
        // The unit label shows Celsius only when the format constant equals "Celsius" ignoring
        // case; any other value shows Fahrenheit.
        tvTempTemperature.setText(getResources().getString(Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius") ? R.string.Common_lbl_UnitCelsius : R.string.Common_lbl_UnitFahrenheit));
        rvTempList.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));

    }

    @Override
    public void addListeners() {
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @Override
    public boolean canScrollUp() {
        // Reports the view as scrollable when the list is missing or hidden, and otherwise asks
        // canViewScrollUp.
        return rvTempList == null || !rvTempList.isShown() || canViewScrollUp(rvTempList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // While the adapter is in edit mode, the back arrow leaves edit mode instead of
                // leaving the screen.
                if (isCurrentFragment() && temperatureDataListAdapter != null && temperatureDataListAdapter.isEditModeOn) {
                    temperatureDataListAdapter.setEditModeOff();
                } else {
                    if (isCurrentFragment()) {
                        activity.onBackPressed();
                    }
                }
                break;
            case R.id.ivToolbarInfo:
                // The info icon doubles as the delete action: outside edit mode it opens the
                // temperature info page, in edit mode it forwards to the adapter's
                // onDeleteIconClick.
                if (!temperatureDataListAdapter.isEditModeOn && isCurrentFragment()) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.TemperatureClass.getValue()), null, true);
                } else if (temperatureDataListAdapter != null && isCurrentFragment()) {
                    temperatureDataListAdapter.onDeleteIconClick();
                }
                break;
            case R.id.fab:
                addTemperatureMeasurement();
                break;
        }
    }

    private boolean isCurrentFragment() {
        // The toolbar icons belong to the activity and are shared, so clicks count only when this
        // fragment or the common overview host is the current one.
        return activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(OverviewTemperatureDataFragment.TAG);
    }

    private void addTemperatureMeasurement() {
        HMBaseViewBindingFragment frg = InputTemperatureFragment.getInstance(activity, null, new InputTemperatureFragment.InputTemperatureUpdateInterface() {
            @Override
            public void isSave(boolean isSaved, boolean isEdited, boolean isDeleted, TempMeasurement updatedTempMeasurement) {
                try {
                    // Raising these shared flags makes onResume reload the list when the user
                    // comes back, and marks the graph and the data fragment for update.
                    if (isSaved) {
                        Constants.isTemperatureGraphNeedToUpdate = true;
                        Constants.isTemperatureRecordAddedOrUpdated = true;
                        Constants.isTemperatureDataFragmentUpdate = true;
                    }
                    if (isSaved) {
                        if (tempMeasurementList != null && tempMeasurementList.size() > 0) {
                            long dateInMillis = tempMeasurementList.get(0).getDateMeasurementTime().getTime();
                            long dateInMillis1 = updatedTempMeasurement.getDateMeasurementTime().getTime();
                        }
                    }
                } catch (Exception e) {
                    log.error(TAG + "_addTemperatureMeasurement", e);
                    App.error(TAG, "addTemperatureMeasurement", e);
                }
            }
        });
        // Until the default temperature goal has been set, the goal settings screen is pushed
        // first, wrapping the input screen and carrying its arguments.
        if (activity.sharedPref.isFirstTimeGoalDefaultTemperatureSet()) {
            activity.pushFrg(frg, null, true);
        } else {
            HMBaseViewBindingFragment frgGoal = GoalSettingsTemperatureFragment.getInstance(frg, getString(R.string.Overview_lbl_Measurement));
            activity.pushFrg(frgGoal, frg.getArguments(), true);
        }
    }

    @Override
    public void loadData() {
        fetchDataFromDB(false);
    }

    private void fetchDataFromDB(boolean bisFromOther) {
        // The previous task is passed to destroyAsync before the field is replaced, so the field
        // refers only to the newest load.
        destroyAsync(temperatureFetchDataTask);
        temperatureFetchDataTask = new TemperatureFetchDataTask();
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead of
        // queuing behind them on the serial default executor.
        temperatureFetchDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bisFromOther);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Only resumes after the first check the flags; the first resume after getInstance
            // leaves loading to loadData.
            if (!requireToLoadData) {
                if (temperatureDataHelper == null) {
                    temperatureDataHelper = new TemperatureDataHelper(activity);
                }
                // Any one of these three shared flags is enough to trigger a reload: a record was
                // saved, the data fragment was marked for update, or the date-time format changed.
                if (Constants.isTemperatureRecordAddedOrUpdated || Constants.isTemperatureDataFragmentUpdate || Constants.isDateTimeFormatChange) {
                    fetchDataFromDB(true);
                    updateConstantFlagFalse(Constants.isTemperatureRecordAddedOrUpdated, Constants.isTemperatureDataFragmentUpdate, Constants.isDateTimeFormatChange);
                }
            }
        }
        // Registering here and unregistering in onPause limits the Otto events below to the time
        // the fragment is resumed.
        BleApi.registerForNotifications(this);
        if (requireToLoadData)
            requireToLoadData = false;
    }

    @Override
    public void onPause() {
        BleApi.unRegisterForNotifications(this);
        super.onPause();
    }

    /**
     * Opens the pager on the page that belongs to the tapped row's position.
     */
    public void onRecyclerItemClick(int position, TempMeasurement tempMeasurement) {
        openPagerOverview(position);
    }

    @Override
    public void onDestroyView() {
        // Passes the task to destroyAsync before the views go, since onPostExecute writes to the
        // adapter, pager and progress bar.
        destroyAsync(temperatureFetchDataTask);
        super.onDestroyView();
    }

    private class TemperatureFetchDataTask extends HMAsyncTask<Boolean, Void, ArrayList<TempMeasurement>> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the running mark is reset just
            // before the background check reads it.
            isRunning = false;
            pbTempList.setVisibility(View.VISIBLE); //show progressbar
        }

        @Override
        protected ArrayList<TempMeasurement> doInBackground(Boolean... params) {
            //return if running
            if (isRunning)
                return null;
            isRunning = true;
            // Reads every stored temperature record; each one then costs a medication lookup and a
            // goal lookup in the loop below.
            ArrayList<TemperatureMeasurements> arrTemperatureMeasurements = temperatureDataHelper.getTemperatureData(-1);

            ArrayList<TempMeasurement> arrTempMeasurement = new ArrayList<>();
            for (TemperatureMeasurements temperatureMeasurements : arrTemperatureMeasurements) {
                TempMeasurement tempMeasurement = new TempMeasurement(temperatureMeasurements);
                // Medications are matched on the temperature measurement ID column with this
                // record's ID.
                tempMeasurement.setMedications(medicationDataHelper.getMedicationData(temperatureDataHelper.COL_TemperatureMeasurementID, temperatureMeasurements.getTemperatureMeasurementID()));
                GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(temperatureMeasurements.getMeasurementTime(), Enumeration.DeviceClassesName.TemperatureClass.getValue());
                // When no goal setting applies at the measurement time, the goal JSON is set to an
                // empty string.
                tempMeasurement.setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
                arrTempMeasurement.add(tempMeasurement);
            }
            return arrTempMeasurement;
        }

        @Override
        protected void onPostExecute(ArrayList<TempMeasurement> arrTempMeasurement) {
            // Both lists are cleared even when the result is null, so a load that returned early
            // leaves the list empty.
            temperatureDataListAdapter.tempMeasurementList.clear();
            tempMeasurementList.clear();
            if (arrTempMeasurement != null) {
                temperatureDataListAdapter.tempMeasurementList.addAll(arrTempMeasurement);
                tempMeasurementList.clear();
                tempMeasurementList.addAll(arrTempMeasurement);
            }
            // Every finished load turns edit mode off before the adapter is told to redraw.
            temperatureDataListAdapter.isEditModeOn = false;
            temperatureDataListAdapter.notifyDataSetChanged();

			/*for overview & detailChartView pager*/
            setCommonOverviewPager();

            if (pbTempList != null) {
                pbTempList.setVisibility(View.GONE);
            }
            isRunning = false;
        }
    }

    public void setCommonOverviewPager() {
        // The task may finish after the fragment is detached; building pages then would need an
        // activity it no longer has.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (tempMeasurementList != null && tempMeasurementList.size() > 0) {
            // Pages are stored in reverse: with 3 measurements, slot 0 gets item 2 and slot 2 gets
            // item 0, and each page is given its item's list index.
            frgOverviews = new HMBaseViewBindingFragment[tempMeasurementList.size()];   //set overviews
            for (int i = 0; i < frgOverviews.length; i++) {
                frgOverviews[i] = OverviewTemperatureMeasurementFragment.getInstance(activity, true, tempMeasurementList.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, frgOverviewCommonMeasurement);
            }
        }
        // With an empty list the earlier array is passed on unchanged.
        frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);//set fragments for overview and details

    }

    //method to open temperature overview details page
    private void openPagerOverview(int selectedPosition) {
        if (frgOverviews != null) {
            if (selectedPosition < frgOverviews.length) {
                // Converts the list position to the reversed page slot: with 3 pages, tapping row
                // 0 opens slot 2, which holds item 0.
                frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - selectedPosition - 1);
                activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewTemperatureMeasurementFragment.TAG, true);
            }
        }
    }

    /*Reloads the list when the temperature device disconnects after a transfer*/
    @Subscribe
    public void onTemperatureDataTransferFinish(TemperatureDeviceDisconnected event) {
        App.debug(TAG, "Temperature0DeviceDisconnected disconnect in transfer finished");
        log.debug(TAG, "TemperatureDeviceDisconnected disconnect in transfer finished");

        if (activity != null) {
            // The event may arrive off the main thread, and the reload starts an AsyncTask and
            // shows the progress bar, so it runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchDataFromDB(true);
                }
            });
        }
    }

    @Subscribe
    public void onUpdateDataTable(UpdateTemperatureDataTableEvent event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchDataFromDB(true);
                    // Cleared so the next onResume does not reload again for the same change,
                    // though the other two flags can still trigger a reload.
                    Constants.isTemperatureRecordAddedOrUpdated = false;  //set flag to false
                }
            });

        }
    }

}
