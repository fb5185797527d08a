/*
 * Shows the weight list screen, built from stored scale measurements. A background task loads each
 * measurement and adds its scale settings, medications and goal settings. createTrande then gives
 * each entry a coloured up/down trend against its weight target, and the reversed list goes to the
 * list adapter. A pager of per-measurement detail fragments is then built for item clicks. Reloads
 * start from loadData, from the two bus events, and from onResume when the global Constants flags
 * are set. The floating button opens weight input, which may be wrapped in the weight-goal screen.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.ScaleDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Default;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWeightGoalFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWeightFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also listens for toolbar back and info clicks routed to onClick by id, besides the floating
 * button.
 */
public class OverviewScaleDataFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    // Define the logger, logging key and its prefix for this class
    private final Logger log = LoggerFactory.getLogger(OverviewScaleDataFragment.class);
    public static final String TAG = "OverviewScaleDataFragment";

    public static OverviewScaleDataFragment getInstance() {
        OverviewScaleDataFragment fragment = new OverviewScaleDataFragment();
        // The flag makes the first onResume skip the flag-driven refresh block and then clear the
        // flag, so later resumes run that block.
        fragment.requireToLoadData = true;
        return fragment;
    }

    //region #Views
    public RecyclerView recyclerView;
    public FloatingActionButton fab;
    private HMTextView tvTrends, tvKgLb, tvBMI, tvMed, tvTime;
    //endregion

    //region #Assets
    public ProgressBar progressBar;
    public ScaleDataListAdapter scaleDataListAdapter;
    private DashboardActivity activity;
    public GewichtDataHelper gewichtDataHelper;
    private MedicationDataHelper medicationDataHelper;
    public List<ScaleMeasurements> scaleMeasurementsListData = new ArrayList<>();
    /**
     * Only the latest task is kept; fetchData hands the previous one to destroyAsync before
     * replacing it.
     */
    private GewichtTableDataTask gewichtTableDataTask;
    private boolean isCurrentUserPregModeOn;
    /**
     * A single shared pager host is created once in initVariables and reused;
     * setCommonOverviewPager refills its pages after each load.
     */
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;
    /**
     * Index i holds the detail page for list position length-i-1, so the pager runs in the reverse
     * order of the list.
     */
    private HMBaseViewBindingFragment[] frgOverviews;
    //endregion

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The returned view is what initViews later searches for the header labels, the floating
        // button and the list.
        return inflater.inflate(R.layout.scale_list_item, container, false);
    }

    @Override
    public void initViews(View view) {
        fab = view.findViewById(R.id.fab);
        tvTrends = view.findViewById(R.id.tvTrends);
        tvKgLb = view.findViewById(R.id.tvKgLb);
        tvBMI = view.findViewById(R.id.tvBMI);
        tvMed = view.findViewById(R.id.tvMed);
        tvTime = view.findViewById(R.id.tvTime);
        recyclerView = view.findViewById(R.id.recyclerview);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        // Sets the initial value only; each background load overwrites it from
        // AdvancedScaleSettingsDataHelper.isModeOn.
        isCurrentUserPregModeOn = Constants.getAdvancedScaleSettingsMode() == Enumeration.UserMode.Pregnant;
        gewichtDataHelper = new GewichtDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        scaleMeasurementsListData = new ArrayList<>();
        progressBar = new ProgressBar(activity);
        // The list was just replaced by an empty one, so this array starts with length zero until
        // the first load finishes.
        frgOverviews = new HMBaseViewBindingFragment[scaleMeasurementsListData.size()];
        frgOverviewCommonMeasurement = OverviewCommonMeasurementFragment.getInstance(activity, this, OverviewScaleMeasurementFragment.TAG,
                0, frgOverviews);
    }

    @Override
    public void postInitViews() {
        // The unit header depends only on whether Constants.METRIC_FORMAT equals Constants.METRIC;
        // any other value shows the pound label.
        tvKgLb.setText(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? (R.string.Common_lbl_UnitKg) : (R.string.Common_lbl_UnitLb));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        activity.setToolbarTitle(activity.getResources().getString(R.string.Common_lbl_Weight));
        scaleDataListAdapter = new ScaleDataListAdapter(activity, this, scaleMeasurementsListData);
        recyclerView.setAdapter(scaleDataListAdapter);
        // The adapter gets the same list reference that setCommonOverviewPager reads when it
        // builds detail pages.
        recyclerView.addItemDecoration(new RecyclerViewItemDecorationLastItem(this));
    }

    @Override
    public boolean canScrollUp() {
        // With no list, or a hidden one, this reports true; otherwise the base class decides from
        // the list's scroll state.
        return recyclerView == null || !recyclerView.isShown() || canViewScrollUp(recyclerView);
    }

    @Override
    public void addListeners() {
        fab.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData(false);
    }

    private void fetchData(boolean isTableHeaderNeedToUpdate) {
        // The Boolean argument reaches the task as params[0] and is stored in its status field.
        destroyAsync(gewichtTableDataTask);
        gewichtTableDataTask = new GewichtTableDataTask();
        gewichtTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isTableHeaderNeedToUpdate);
    }

    //region #AutoCalled
    @Subscribe
    public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event) {
        if (activity != null) {
            // Posted to the UI thread because fetchData starts an AsyncTask and updateView touches
            // views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                    fetchData(true);
                }
            });
        }
    }

    //When any entry is updated
    @Subscribe
    public void onUpdateDataTable(UpdateScaleDataTableEvent event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData(true);
                    // These two global flags are cleared only after the reload is started, so a
                    // later onResume does not trigger a second reload for the same change.
                    Constants.isGewichtRecordAddedOrUpdated = false;
                    Constants.isGewichtDataFragmentUpdate = false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {

            // Skipped on the first resume after getInstance, since loadData already requests the
            // initial fetch.
            if (!requireToLoadData) {
                tvKgLb.setText(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? (R.string.Common_lbl_UnitKg) : (R.string.Common_lbl_UnitLb));

                if (gewichtDataHelper == null) {
                    gewichtDataHelper = new GewichtDataHelper(activity);
                }

                // Any of these global flags, set elsewhere (for example by the input callback in
                // addScaleMeasurement), forces header labels and data to refresh.
                if (Constants.isDateTimeFormatChange
                        || Constants.isGewichtDataFragmentUpdate
                        || Constants.isGewichtRecordAddedOrUpdated
                ) {
                    updateView();
                    fetchData(true);
                    // The current flag values are passed in; what is reset depends on
                    // updateConstantFlagFalse.
                    updateConstantFlagFalse(Constants.isDateTimeFormatChange
                            , Constants.isGewichtDataFragmentUpdate
                            , Constants.isGewichtRecordAddedOrUpdated);
                }
            }

            // Registration is paired with the unregister in onPause, so bus events only arrive
            // while the fragment is resumed.
            BleApi.registerForNotifications(this);
        }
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
        // The pending load is handed to destroyAsync before the view goes away, because
        // onPostExecute touches the adapter and progress bar.
        destroyAsync(gewichtTableDataTask);
        super.onDestroyView();
    }
    //endregion

    public void updateView() {
        // Each label is null-checked so the method can be called from the event handlers even if
        // the views are not bound.
        if (tvTime != null)
            tvTime.setText(R.string.Overview_lbl_Time);
        if (tvBMI != null)
            tvBMI.setText(R.string.WeightOverviewScreen_lbl_BMI);
        if (tvKgLb != null)
            tvKgLb.setText(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? (R.string.Common_lbl_UnitKg) : (R.string.Common_lbl_UnitLb));
        if (tvMed != null)
            tvMed.setText(R.string.Common_lbl_Med);
        if (tvTrends != null)
            tvTrends.setText(R.string.ChartScreen_lbl_Trend);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                addScaleMeasurement();
                break;
            case R.id.ivToolbarBack:
                //Do not close the list while it is in edit mode
                if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG)) {
                    // While the adapter is in edit mode, back only leaves edit mode and the screen
                    // stays open.
                    if (scaleDataListAdapter != null && scaleDataListAdapter.isEditModeOn) {
                        scaleDataListAdapter.setEditModeOff();
                        return;
                    }
                }
                activity.onBackPressed();
                break;
            case R.id.ivToolbarInfo:
                // Outside edit mode the info icon opens the scale help page; in edit mode the same
                // icon acts as delete for the adapter.
                if (!scaleDataListAdapter.isEditModeOn && (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG)
                        || activity.isCurrentFragment(TAG))) {
                    activity.pushFrg(WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue()), null, true);
                } else if (activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)) {
                    if (scaleDataListAdapter != null)
                        scaleDataListAdapter.onDeleteIconClick();
                }
                break;
            default:
                break;
        }
    }

    public void addScaleMeasurement() {
        // In edit mode the save callback sets the Constants flags that onResume checks, so
        // returning here reloads the list and header.
        final HMBaseViewBindingFragment inputWeight = InputWeightFragment.getInstance(activity, null, new InputWeightFragment.InputWeightUpdateInterface() {
            @Override
            public void onSave(boolean isEditMode, boolean isStartMeasurement, boolean isSyncMeasurement, ScaleMeasurements
                    scaleMeasurements) {
                try {
                    if (isEditMode) {
                        Constants.isGewichtGraphNeedToUpdate = true;
                        Constants.isGewichtRecordAddedOrUpdated = true;
                        Constants.isGewichtDataFragmentUpdate = true;
                    }
                    if (isEditMode) {
                        if (scaleMeasurementsListData != null && scaleMeasurementsListData.size() > 0) {
                            long dateFirst = scaleMeasurementsListData.get(0).getDateMeasurementTime().getTime();
                            long dateNew = scaleMeasurements.getDateMeasurementTime().getTime();
                        }
                    }

                } catch (ParseException e) {
                    App.error(TAG, "addBPMeasurement", e);
                    log.error(TAG + "_addBPMeasurement", e);
                }
            }
        });
        // On the first weight entry, for a user not in pregnant mode, the goal screen is shown
        // first and carries the input screen with it. When the stored user mode reads as pregnant
        // here, only the input screen is pushed.
        if (!activity.sharedPref.isFirstTimeGoalDefaultWeightSet() && !isCurrentUserPregModeOn) {
            if (AdvancedScaleSettingsDataHelper.getUserMode() != Enumeration.UserMode.Pregnant.getUserMode()) {
                activity.pushFrg(
                        GoalSettingsWeightGoalFragment.getInstance(inputWeight, getString(R.string.Overview_lbl_Measurement)),
                        inputWeight.getArguments(), true);
            } else {
                activity.pushFrg(inputWeight, null, true);
            }
        } else {
            activity.pushFrg(inputWeight, null, true);
        }
    }

    public void onRecyclerItemClick(int pos, ScaleMeasurements scaleMeasurement) {
        openPagerOverview(pos);
    }

    /**
     * The input is taken in the order the loader returned it, and each entry is compared with the
     * one before it. Entries with the same weight target form a run: the first entry of a run, or
     * any pregnant-mode entry, gets Empty and resets the run. Later entries get a colour and
     * direction from setTradeValue. The list is returned reversed.
     */
    private ArrayList<ScaleMeasurements> createTrande(ArrayList<ScaleMeasurements> scaleTempData) {
        float weightTarget = 0;
        float firstMeasurement = 0;
        boolean isObbetiaTradeIncrease = false;
        ScaleMeasurements data;
        for (int i = 0; i <= scaleTempData.size() - 1; i++) {
            // A pregnant-mode entry breaks the run by zeroing the target, so the next non-pregnant
            // entry normally starts a new run.
            if (scaleTempData.get(i).getAdvancedScaleSettings() != null
                    && scaleTempData.get(i).getAdvancedScaleSettings().getAdvancedUserSettingsJson() != null
                    && scaleTempData.get(i).getAdvancedScaleSettings().getMode() == Enumeration.UserMode.Pregnant.getUserMode()) {
                firstMeasurement = 0;
                weightTarget = 0;
                scaleTempData.get(i).setTrandeValue(ScaleMeasurements.TrandeValue.Empty);

            } else {
                if (i != 0) {
                    // Float equality with the run's target decides whether the entry continues the
                    // run; any change of target starts a new one.
                    if (weightTarget == scaleTempData.get(i).getWeightTarget()) {
                        data = scaleTempData.get(i);
                        scaleTempData.get(i).setTrandeValue(setTradeValue(firstMeasurement, weightTarget,
                                data.getDisplayWeightValue(), scaleTempData.get(i - 1).getDisplayWeightValue(),
                                isObbetiaTradeIncrease, Default.getKeepWeight()));
                    } else {
                        // Starting a new run keeps this weight as the run's first measurement,
                        // which is stored on every later entry of the run.
                        firstMeasurement = scaleTempData.get(i).getDisplayWeightValue();
                        isObbetiaTradeIncrease = scaleTempData.get(i).getDisplayWeightValue() < scaleTempData.get(i).getWeightTarget();
                        weightTarget = scaleTempData.get(i).getWeightTarget();
                        scaleTempData.get(i).setTrandeValue(ScaleMeasurements.TrandeValue.Empty);
                    }
                } else {
                    firstMeasurement = scaleTempData.get(i).getDisplayWeightValue();
                    isObbetiaTradeIncrease = scaleTempData.get(i).getDisplayWeightValue() < scaleTempData.get(i).getWeightTarget();
                    weightTarget = scaleTempData.get(i).getWeightTarget();
                    scaleTempData.get(i).setTrandeValue(ScaleMeasurements.TrandeValue.Empty);
                }
            }

            // Index 0 has no previous entry, so it gets the fixed sentinel; every other entry gets
            // the previous entry's displayed weight.
            scaleTempData.get(i).setLastMeasurement(i == 0 ? -9999.999f : scaleTempData.get(i - 1).getDisplayWeightValue());
            scaleTempData.get(i).setFirstMeasurement(firstMeasurement);
        }


        ArrayList<ScaleMeasurements> scaleMeasurementsList = new ArrayList<>();
        // Builds a new list in reverse order; the input list is left as it was, but its entries
        // are the same objects.
        for (int i = scaleTempData.size() - 1; i >= 0; i--) {
            scaleMeasurementsList.add(scaleTempData.get(i));
        }
        return scaleMeasurementsList;

    }

    /**
     * Direction comes from comparing weightValue with lastMeasurement, and equal values give Desh.
     * Colour comes from the band target±keepWeight. Example: target 70, keep 1, last 72, new 71
     * gives down; last is above the band, and 71 is not above 72 and not below 69, so GreenDown.
     */
    private ScaleMeasurements.TrandeValue setTradeValue(float firstMeasurement, float weightTarget, float weightValue, float lastMeasurement, boolean isObbetiaTradeIncrease, float keepWeight) {
        String tradeColor;
        String upDown;

        if (weightValue == lastMeasurement) {
            return ScaleMeasurements.TrandeValue.Desh;
        } else {
            if (weightValue < lastMeasurement)
                upDown = "down";
            else
                upDown = "up";
        }

        //If the last weight value lies within keepWeight of the weight target
        if ((weightTarget - keepWeight) <= lastMeasurement && lastMeasurement <= (weightTarget + keepWeight)) {
            // Both weights inside the band give green. Example: target 70, keep 1, last 70.5, new
            // 71.5 leaves the band, so orange, and rising means OrangeUp.
            if ((weightTarget - keepWeight) <= weightValue && weightValue <= (weightTarget + keepWeight))
                tradeColor = "green";
            else
                tradeColor = "orange";
        } else if (lastMeasurement < (weightTarget - keepWeight)) {
            // Coming from below the band, green means any rise that does not pass the band's upper
            // edge.
            if (weightValue >= lastMeasurement && weightValue <= (weightTarget + keepWeight)) {
                tradeColor = "green";
            } else {
                tradeColor = "orange";
            }
        } else {
            // Coming from above the band, green means any drop that does not pass the band's lower
            // edge; anything else is orange.
            if (weightValue <= lastMeasurement && weightValue >= (weightTarget - keepWeight)) {
                tradeColor = "green";
            } else {
                tradeColor = "orange";
            }
        }
        // The colour and direction strings only choose one of four enum values here; nothing else
        // reads them.
        return setTrendOnCell(tradeColor, upDown);
    }

    private ScaleMeasurements.TrandeValue setTrendOnCell(String tradeColor, String upDown) {
        // Anything but "green" counts as orange, and anything but "up" counts as down.
        if (tradeColor.equalsIgnoreCase("green")) {
            if (upDown.equalsIgnoreCase("up"))
                return ScaleMeasurements.TrandeValue.GreenUp;
            else
                return ScaleMeasurements.TrandeValue.GreenDown;

        } else {
            if (upDown.equalsIgnoreCase("up"))
                return ScaleMeasurements.TrandeValue.OrangeUp;
            else
                return ScaleMeasurements.TrandeValue.OrangeDown;
        }
    }


    /**
     * Runs fetchData's load with the table-header flag as its single parameter and delivers the
     * finished list on the UI thread.
     */
    private class GewichtTableDataTask extends AsyncTask<Boolean, Void, ArrayList<ScaleMeasurements>> {

        /**
         * Holds the flag passed to execute; the shown code stores it but does not read it again.
         */
        Boolean status;
        public boolean isRunning;

        @Override
        protected void onPreExecute() {
            // The flag is reset here and again in onPostExecute; doInBackground sets it while the
            // load runs.
            isRunning = false;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ScaleMeasurements> doInBackground(Boolean... params) {

            // Read on the worker thread and kept in the fragment field that addScaleMeasurement
            // checks later.
            isCurrentUserPregModeOn = AdvancedScaleSettingsDataHelper.isModeOn(Enumeration.UserMode.Pregnant.getUserMode());

            status = params[0];
            // Returning null here leads onPostExecute to clear the adapter and add nothing.
            if (isRunning)
                return null;

            isRunning = true;
            //Get the collection of ScaleMeasurements
            ArrayList<ScaleMeasurement> scaleMeasurements = gewichtDataHelper.getGewichtData(false);

            //Create Array of ScaleMeasurements  and add DataBaseProperties
            ArrayList scaleMeasurementsData = new ArrayList<ScaleMeasurements>();
            ScaleMeasurements scaleMeasurementObject;
            for (ScaleMeasurement data : scaleMeasurements) {
                scaleMeasurementObject = new ScaleMeasurements(data);

                // Scale settings and goal settings are looked up by each measurement's own time,
                // so the trend uses the target in force at that time.
                scaleMeasurementObject.setAdvancedScaleSettings(AdvancedScaleSettingsDataHelper.getAdvancedScaleSettings(
                        data.getMeasurementTime(), true));
                scaleMeasurementObject.setMedications(medicationDataHelper.getMedicationData(
                        "ScaleMeasurementID",
                        data.getScaleMeasurementID()));
                scaleMeasurementObject.setGoalSettings(GoalSettingsDataHelper.getGoalSettingsData(
                        data.getMeasurementTime(), Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue()));
                scaleMeasurementsData.add(scaleMeasurementObject);
            }
            // createTrande both computes the trend fields and reverses the order before the list
            // reaches the adapter.
            return createTrande(scaleMeasurementsData);
        }

        @Override
        protected void onPostExecute(ArrayList<ScaleMeasurements> scaleMeasurements) {
            // Clears before adding, so each load replaces the shown rows rather than appending to
            // them.
            scaleDataListAdapter.scaleMeasurements.clear();

            if (scaleMeasurements != null)
                scaleDataListAdapter.scaleMeasurements.addAll(scaleMeasurements);
            scaleDataListAdapter.isEditModeOn = false;
            scaleDataListAdapter.notifyDataSetChanged();
            // Rebuilds the detail pages after each load, so item positions and pager pages stay in
            // step with the new list.
            setCommonOverviewPager();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            isRunning = false;

        }
    }

    /**
     * Skipped when the fragment is detached, because creating the detail fragments needs the
     * activity.
     */
    public void setCommonOverviewPager() {
        if (getActivity() != null && isAdded()) {
            // When the list is empty the old array is kept and passed on as it is.
            if (scaleMeasurementsListData != null && scaleMeasurementsListData.size() > 0) {
                frgOverviews = new HMBaseViewBindingFragment[scaleMeasurementsListData.size()];
                for (int i = 0; i < frgOverviews.length; i++) {
                    // Page i wraps list item length-i-1 and receives that item index. Example:
                    // three items put item 2 on page 0 and item 0 on page 2.
                    frgOverviews[i] = OverviewScaleMeasurementFragment.getInstance(activity, true, scaleMeasurementsListData.get(frgOverviews.length - i - 1), frgOverviews.length - i - 1, frgOverviewCommonMeasurement);
                }
            }
            // Hands the whole page array to the shared host, replacing the pages it had before.
            frgOverviewCommonMeasurement.setFrgForPagerDetailChartView(frgOverviews);

        }
    }

    private void openPagerOverview(int pos) {
        // Positions past the built pages are ignored, for example a click before the first load
        // has filled the array.
        if (frgOverviews != null && pos < frgOverviews.length) {
            // Turns the list position into a page index with the same reversal. Example: three
            // pages and a click on position 0 open page 2, which holds item 0.
            frgOverviewCommonMeasurement.setCurrentPagerPosition(frgOverviews.length - pos - 1);
            activity.pushFrg(frgOverviewCommonMeasurement, null, OverviewScaleMeasurementFragment.TAG, true);
        }
    }

}
