/*
 * Shows the stored water-intake measurements as a list and opens a swipeable detail pager for a
 * tapped entry. Loading goes through WaterFetchDataTask: it reads measurements on a worker thread,
 * attaches medications and the goal in force on each date, then refills the adapter and rebuilds
 * the pager pages on the UI thread. A refetch happens on resume when the shared Constants flags
 * say water data or date format changed, and whenever the BLE layer posts a ReadMeasurement event.
 * Saving from the add screen only raises those flags, so the list refreshes when this screen
 * resumes.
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
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.WaterDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.events.WaterDevicePostEvent.ReadMeasurement;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewWaterDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "OverviewWaterDataFragment";
    private Logger log = LoggerFactory.getLogger(OverviewWaterDataFragment.class);
    private DashboardActivity activity;
    public FloatingActionButton fab;
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    /**
     * Pager pages, one per measurement, stored in reverse list order; the same array is handed to
     * frgOverviewCommonMeasurement.
     */
    private HMBaseViewBindingFragment[] frgOverviews;
    private WaterFetchDataTask waterFetchDataTask;
    private MedicationDataHelper medicationDataHelper;

    /**
     * Fragment-side copy of the loaded measurements; setCommonOverviewPager builds the pager pages
     * from it.
     */
    public List<WaterMeasurement> waterMeasurementList;
    public RecyclerView rvWaterList;
    public ProgressBar pbWaterList;
    public WaterDataListAdapter waterDataListAdapter;
    private HMTextView tvUnitWater;
    private WaterDataHelper waterDataHelper;

    public static OverviewWaterDataFragment getInstance() {
        OverviewWaterDataFragment fragment = new OverviewWaterDataFragment();
        // Marks a fresh instance so the first onResume skips the flag-driven refetch and only
        // clears this marker.
        fragment.requireToLoadData = true;
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.water_list_item, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        waterMeasurementList = new ArrayList<>();
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        waterDataHelper = new WaterDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        // The list was just created empty, so this starts as a zero-length array until the first
        // load fills it.
        frgOverviews = new HMBaseViewBindingFragment[waterMeasurementList.size()];
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this, TAG, 0, frgOverviews);
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getString(R.string.Common_lbl_Water));
        rvWaterList.setLayoutManager(new LinearLayoutManager(activity));
        waterDataListAdapter = new WaterDataListAdapter(activity, this, waterMeasurementList);
        rvWaterList.setAdapter(waterDataListAdapter);
        // The unit label follows the global liter versus fluid-ounce display setting.
        tvUnitWater.setText(getResources().getString(Constants.isDisplayWaterUnitLiter() ? R.string.Common_lbl_UnitLiter : R.string.Common_lbl_UnitFlOz));
        rvWaterList.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));

    }

    @Override
    public void addListeners() {
        activity.ivToolbarInfo.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchDataFromDB(false);
    }

    private void fetchDataFromDB(boolean isUpdate) {
        // Any earlier task is destroyed first, so only the newest fetch delivers results.
        destroyAsync(waterFetchDataTask);
        waterFetchDataTask = new WaterFetchDataTask();
        waterFetchDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isUpdate);
    }

    public void setCommonOverviewPager() {
        // The task result may arrive after the fragment is detached, so pages are only built while
        // attached.
        if (getActivity() != null && isAdded()) {

            // With an empty list the previous array is kept and passed on unchanged.
            if (waterMeasurementList != null && waterMeasurementList.size() > 0) {
                frgOverviews = new HMBaseViewBindingFragment[waterMeasurementList.size()];
                // Pager pages are built in reverse list order
                for (int i = 0; i < frgOverviews.length; i++) {
                    // Page i shows list item length - i - 1; for 3 items, page 0 holds item 2 and
                    // page 2 holds item 0.
                    frgOverviews[i] = OverviewWaterMeasurementFragment.getInstance(activity, true, waterMeasurementList.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, frgOverviewCommonMeasurement);
                }
            }
            frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);
        }


    }




    private void openPagerOverview(int position) {
        // Taps at a position past the end of the page array, or before any pages exist, are
        // ignored.
        if (frgOverviews == null || position >= frgOverviews.length)
            return;

        // Converts the list position into the reversed pager index: with 3 pages, tapping position
        // 0 opens page 2, which holds list item 0.
        frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - position - 1);

        activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewWaterMeasurementFragment.TAG, true);
    }




    @Override
    public void onDestroyView() {
        // Stops a pending fetch so it does not touch views that are being torn down.
        destroyAsync(waterFetchDataTask);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so BLE events only reach this fragment while it
        // is resumed.
        BleApi.unRegisterForNotifications(OverviewWaterDataFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume after getInstance; later resumes refetch only if a save, an
        // update or a date-time format change was flagged elsewhere.
        if (getActivity() != null && !requireToLoadData) {
            if (waterDataHelper == null)
                waterDataHelper = new WaterDataHelper(activity);
            if (Constants.isWaterRecordAddedOrUpdated
                    || Constants.isWaterDataFragmentUpdate || Constants.isDateTimeFormatChange) {
                fetchDataFromDB(true);
                updateConstantFlagFalse(Constants.isWaterRecordAddedOrUpdated,
                        Constants.isWaterDataFragmentUpdate, Constants.isDateTimeFormatChange);
            }
        }
        // Registration happens on every resume, including the first, so onReadMeasurement can
        // trigger reloads.
        BleApi.registerForNotifications(OverviewWaterDataFragment.this);

        if (requireToLoadData) {
            requireToLoadData = false;
        }
    }

    public void onRecyclerItemClick(int position, WaterMeasurement waterMeasurement) {
        openPagerOverview(position);
    }

    @Override
    public void initViews(View view) {
        fab = view.findViewById(R.id.fab);
        rvWaterList = view.findViewById(R.id.rvWaterList);
        pbWaterList = view.findViewById(R.id.pbWaterList);
        tvUnitWater = view.findViewById(R.id.tvUnitWater);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivToolbarBack:
                // In edit mode the back arrow leaves edit mode instead of navigating away.
                if (isCurrentFragment() && waterDataListAdapter != null && waterDataListAdapter.isEditModeOn) {
                    waterDataListAdapter.setEditModeOff();
                } else if (isCurrentFragment()) {
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                // The info icon opens the water help page normally, but acts as the delete action
                // while the list is in edit mode.
                if (!waterDataListAdapter.isEditModeOn && isCurrentFragment()) {
                    activity.pushFrg(WebViewFragment
                            .getInstance(activity, Enumeration.DeviceClassesName.WaterClass.getValue()), null, true);
                } else {
                    if (waterDataListAdapter != null && isCurrentFragment()) {
                        waterDataListAdapter.onDeleteIconClick();
                    }
                }
                break;
            case R.id.fab:
                addWaterMeasurement();
                break;
        }
    }

    /**
     * Opens the water input screen; when the default water goal has not been set yet, the goal
     * settings screen is shown first and given the input fragment and its arguments.
     */
    private void addWaterMeasurement() {
        HMBaseViewBindingFragment inputWaterFragment = InputWaterFragment.getInstance(activity, null, new InputWaterFragment.InputWaterUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isGraphUpdate, boolean isCommonGraphOpen, WaterMeasurement waterMeasurement) {
                try {
                    // Saving only sets the global refresh flags; onResume reads them and reloads
                    // the list when this screen returns.
                    if (isSave) {
                        Constants.isWaterGraphNeedToUpdate = true;
                        Constants.isWaterRecordAddedOrUpdated = true;
                        Constants.isWaterDataFragmentUpdate = true;
                    }
                } catch (Exception e) {
                    log.error(TAG + "addWaterMeasurement", e);
                    App.error(TAG, "addWaterMeasurement", e);
                }
            }
        });

        if (activity.sharedPref.isFirstTimeGoalDefaultWaterSet()) {
            activity.pushFrg(inputWaterFragment, null, true);
        } else {
            activity.pushFrg(GoalSettingsWaterFragment.getInstance(inputWaterFragment, getString(R.string.Overview_lbl_Measurement)),
                    inputWaterFragment.getArguments(), true);
        }
    }

    @Override
    public boolean canScrollUp() {
        // Reports true whenever the list is missing or hidden, as well as when the list itself can
        // scroll up.
        return null == rvWaterList || !rvWaterList.isShown() || canViewScrollUp(rvWaterList);
    }

    private boolean isCurrentFragment() {
        // Clicks are handled when either this fragment or the common overview base is the current
        // one.
        return activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) ||
                activity.isCurrentFragment(OverviewWaterDataFragment.TAG);
    }


    /**
     * Loads measurements off the UI thread and delivers them to the adapter and pager; isRunning
     * guards against overlapping runs.
     */
    private class WaterFetchDataTask extends HMAsyncTask<Boolean, Void, ArrayList<WaterMeasurement>> {
        @Override
        protected void onPreExecute() {
            // Reset before each run so a new task does not see a stale running state.
            isRunning = false;
            pbWaterList.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<WaterMeasurement> doInBackground(Boolean... booleans) {
            // A run that finds another one active returns null, which onPostExecute treats as an
            // empty result.
            if (isRunning)
                return null;
            isRunning = true;

            ArrayList<WaterMeasurements> waterMeasurements = waterDataHelper.getWaterData(-1);
            // A null read from storage also ends as an empty list.
            if (waterMeasurements == null)
                return null;

            ArrayList<WaterMeasurement> waterMeasurementArrayList = new ArrayList<>();
            GoalSettings goalSettings;
            String goalInJson;
            for (WaterMeasurements measurement : waterMeasurements) {
                WaterMeasurement measurementData = new WaterMeasurement(measurement);
                // Medications are looked up by this measurement's ID.
                measurementData.setMedications(medicationDataHelper.getMedicationData("WaterMeasurementID", measurement.getWaterMeasurementID()));
                goalSettings = GoalSettingsDataHelper.getGoalSettingsData(measurement.getMeasurementDate(), Enumeration.DeviceClassesName.WaterClass.getValue(), false);
                // The goal is the one set for the measurement's date; with no goal settings an
                // empty string is stored instead of JSON.
                goalInJson = goalSettings != null ? goalSettings.getGoal() : "";
                measurementData.setGoalValueInJSON(goalInJson);
                waterMeasurementArrayList.add(measurementData);
            }

            return waterMeasurementArrayList;
        }

        /**
         * Display List of fetch measurements Data.
         *
         * @param waterMeasurements - normal measurement data
         */
        @Override
        protected void onPostExecute(ArrayList<WaterMeasurement> waterMeasurements) {
            // Both lists are cleared first, so a null result leaves the screen empty rather than
            // showing old rows.
            waterDataListAdapter.waterMeasurementList.clear();
            waterMeasurementList.clear();

            if (waterMeasurements != null) {
                waterDataListAdapter.waterMeasurementList.addAll(waterMeasurements);

                waterMeasurementList.clear();
                waterMeasurementList.addAll(waterMeasurements);
            }

            // Reloading always ends edit mode, since the rows it applied to may have changed.
            waterDataListAdapter.isEditModeOn = false;
            waterDataListAdapter.notifyDataSetChanged();


            // Pager pages are rebuilt from the fresh list so detail pages match the rows.
            setCommonOverviewPager();

            if (pbWaterList != null)
                pbWaterList.setVisibility(View.GONE);

            // Cleared here so the next task's guard in doInBackground does not block it.
            isRunning = false;
        }
    }


    @Subscribe
    public void onReadMeasurement(ReadMeasurement obj) {
        // Events that arrive while the activity is gone or no longer running are dropped.
        if (activity == null || activity.isActivityNotRunning())
            return;
        // Otto may deliver on another thread, and AsyncTask must be started from the main thread,
        // so the fetch is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchDataFromDB(false);
            }
        });
    }
}
