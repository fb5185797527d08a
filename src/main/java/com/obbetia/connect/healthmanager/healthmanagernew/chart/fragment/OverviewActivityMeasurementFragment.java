/*
 * Shows an activity summary screen: step, duration, calorie and distance gauges for today or for
 * one record chosen from a data list, a smaller step gauge for the day before, and a status line
 * for paired trackers. loadData either renders a passed-in ASMeasurements straight away or starts
 * FetchDataAsync, and setMeasurement then starts FetchOneDayPreviousAsync for the previous day.
 * onResume starts resync services for some paired devices, registers for BleApi notifications and
 * refetches when static Constants flags report changed data; onPause clears the settings flags and
 * unregisters. @Subscribe handlers move back to the UI thread to redraw the status line or
 * refetch. State shared with other screens lives in static Constants fields and in the
 * "ConnectionPreferences" store.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solviria.data.Data_Daily;
import com.solviria.data.DatabaseHandler;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.AS87ConnectionStatus;
import com.obbetia.connect.healthmanager.core.events.AS95ConnectionStatus;
import com.obbetia.connect.healthmanager.core.events.AS98ConnectionStatus;
import com.obbetia.connect.healthmanager.core.events.AW85ConnectionStatus;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge.HMCustomGaugeButtonActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85.AW85PairingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.AppRater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.events.AS97ConnectionStatus;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99ConnectionStatus;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewActivityMeasurementFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Created in initVariables; onResume uses it to post the AW85 status refresh 50 ms later.
     */
    Handler mHandler;
    /**
     * Assigned in initVariables to the "aw85_log" logger; AW85DataTransfer writes its size and
     * error lines here.
     */
    private Logger log_aw85_dataTransfer;
    /**
     * initVariables replaces this class-based logger with one looked up by the plain name string.
     */
    private Logger log = LoggerFactory.getLogger(OverviewActivityMeasurementFragment.class);
    /**
     * Used as the fragment tag in the isCurrentFragment checks in onClick, and as the tag for
     * dialogs and error logs.
     */
    public static final String TAG = OverviewActivityMeasurementFragment.class.getSimpleName();

    /**
     * The shared "api_log" logger; this class only writes the onDestroy line to it.
     */
    public Logger log_dataTransfer = LoggerFactory.getLogger("api_log");

    private ActivitySensorDataHelper activitySensorDataHelper;
    /**
     * activityMeasurement is the record handed to getInstance and may be null;
     * activityMeasurementForView holds whatever setMeasurement last rendered, and the share action
     * runs only while it is non-null.
     */
    private ASMeasurements activityMeasurement, activityMeasurementForView;
    /**
     * Written by the FetchOneDayPreviousAsync constructor and read in its doInBackground; because
     * it is a fragment field, creating a newer task overwrites the date an older task will query.
     */
    private String activityMeasurementDate;

    /**
     * Non-null only when the host is a DashboardActivity; the toolbar icon, fragment pushes and
     * back handling all go through this reference rather than activityBase.
     */
    private DashboardActivity activity;
    private HMBaseViewBindingActivity activityBase;
    /**
     * True when a single stored record is shown from a data list: the toolbar shows an edit icon,
     * comment and medication rows appear, the FAB and AW85 refresh row are hidden, and
     * onResume/onPause skip device resync and notification registration.
     */
    private boolean isFromDataList;
    private HMCustomGaugeButtonActivity cgbOverviewBPMeasurementKcal;
    private HMCustomGaugeButtonActivity cgbOverviewTargetStepYesterday;
    private HMTextView tvOverviewDate, tvOverviewTime, tvOverviewDifference, tvLastConnectionInstruction, tvComment;
    private HMTextView tvMedication;
    private HMCustomGaugeActivity cgbOverviewTargetStep;
    private HMCustomGaugeButtonActivity cgbOverviewBPMeasurementHour, cgbOverviewBPMeasurementKM;
    private FloatingActionButton fabOverviewActivity;
    private HMImageView ivOverviewActivityMeasurementShare, mImgSyncDeviceToDb;
    private LinearLayout llOverviewActivityMeasurement, llComment, llMedication;
    private View viewComment,viewMedication,viewExtraMarginToShowFABBgData;
    private ScrollView svOverview;

    /**
     * Both dialogs are dismissed in onPause if showing; the AW85 transfer uses the base class
     * progressDialog instead.
     */
    private ProgressDialog syncProgressDialog = null;
    private ProgressDialog mProgressDialog = null;

    /**
     * Dashboard overload that passes pager position 0 and no common-measurement fragment.
     */
    public static OverviewActivityMeasurementFragment getInstance(DashboardActivity activity, boolean isFromDataList, ASMeasurements activityMeasurement) {
        return getInstance(activity, isFromDataList, activityMeasurement, 0, null);
    }

    /**
     * Same defaults as above, for any HMBaseViewBindingActivity host.
     */
    public static OverviewActivityMeasurementFragment getInstance(HMBaseViewBindingActivity activity, boolean isFromDataList, ASMeasurements activityMeasurement) {
        return getInstance(activity, isFromDataList, activityMeasurement, 0, null);
    }

    /**
     * Sets the fragment's fields directly instead of through an arguments Bundle. activity stays
     * null unless the host is a DashboardActivity, and requireToLoadData is set so that the first
     * onResume skips its flag-driven refetch, because loadData already renders or fetches.
     */
    public static OverviewActivityMeasurementFragment getInstance(HMBaseViewBindingActivity activity, boolean isFromDataList, ASMeasurements activityMeasurement, int posInDataListPager, OverviewCommonMeasurementFragment frgOverviewCommonMeasurement) {
        OverviewActivityMeasurementFragment frgOverviewActivityMeasurement = new OverviewActivityMeasurementFragment();
        frgOverviewActivityMeasurement.activityBase = activity;
        if (activity instanceof DashboardActivity)
            frgOverviewActivityMeasurement.activity = (DashboardActivity) activity;
        frgOverviewActivityMeasurement.isFromDataList = isFromDataList;
        frgOverviewActivityMeasurement.requireToLoadData = true;
        frgOverviewActivityMeasurement.activityMeasurement = activityMeasurement;
        frgOverviewActivityMeasurement.posInDataListPager = posInDataListPager;
        frgOverviewActivityMeasurement.frgOverviewCommonMeasurement = frgOverviewCommonMeasurement;

        return frgOverviewActivityMeasurement;
    }

    /**
     * The current AW85 transfer task; getAW85TransferData passes the previous one to destroyAsync
     * before starting a replacement, and onDestroyView does the same.
     */
    private AW85DataTransfer aw85DataTransfer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only; view lookup happens later in initViews.
        return inflater.inflate(R.layout.frg_overview_activity_measurement, container, false);
    }

    /**
     * Fixed once in initVariables, it is the date shown in overview mode, so it does not move
     * forward while the fragment instance stays alive.
     */
    private Date today;

    private SimpleDateFormat sdfDate;

    /**
     * Also fixed in initVariables; in overview mode FetchOneDayPreviousAsync takes one day from
     * this value.
     */
    private Date date;

    /**
     * Both preference objects open the same "ConnectionPreferences" store; the second is only used
     * to read the last transfer time.
     */
    private HMSharedPreferences sharedPreferences;
    private HMSharedPreferences sharedPreferencesForTime;

    /**
     * Reset to the current time in postInitViews; no other member in this class reads it.
     */
    private Calendar calMeasurementDateTime;

    /**
     * The view with id control, passed to the share helper together with the measurement layout.
     */
    private FrameLayout controlAW85;

    /**
     * Order matters: activity is resolved before checkRateApp runs at the end, and activityBase
     * before every helper that needs a Context. today, date and the handler are all created here,
     * on the thread that calls initVariables.
     */
    @Override
    public void initVariables() {
        // Null for hosts other than DashboardActivity, matching the check in getInstance.
        activity = getActivity() instanceof DashboardActivity ? (DashboardActivity) getActivity() : null;
        activityBase = (HMBaseViewBindingActivity) getActivity();
        log = LoggerFactory.getLogger("OverviewActivityMeasurementFragment");
        calMeasurementDateTime = Calendar.getInstance();
        // The dialog instance is created here with the AS87 synchronizing text.
        searchingForScaleDialog = SearchingForScaleDialog.getInstance(activityBase.getResources().getString(R.string.AS87_syncronizing));
        sharedPreferences = new HMSharedPreferences(activityBase, "ConnectionPreferences");
        sharedPreferencesForTime = new HMSharedPreferences(activityBase, "ConnectionPreferences");
        date = new Date();
        activitySensorDataHelper = new ActivitySensorDataHelper(activityBase);
        // Uses the default locale, unlike the Locale.US year format inside AW85DataTransfer.
        sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT);
        activityMeasurementDate = "";
        syncProgressDialog = new ProgressDialog(activityBase);
        pulseAreaDataHelper = new PulseAreaDataHelper();
        today = new Date(System.currentTimeMillis());
        mHandler = new Handler();
        log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");
        // Passes activity, which is null when the host is not a DashboardActivity.
        checkRateApp();
    }

    /**
     * Looks up every view the other members use; controlAW85 and cgbOverviewTargetStep go through
     * the base findViewById, the rest through rootView.
     */
    @Override
    public void initViews(View rootView) {
        controlAW85 = findViewById(R.id.control);
        cgbOverviewTargetStep = findViewById(R.id.cgbOverviewTargetStep);
        cgbOverviewTargetStepYesterday = rootView.findViewById(R.id.cgbOverviewTargetStepYesterday);
        cgbOverviewBPMeasurementKcal = rootView.findViewById(R.id.cgbOverviewBPMeasurementKcal);
        cgbOverviewBPMeasurementHour = rootView.findViewById(R.id.cgbOverviewBPMeasurementHour);
        cgbOverviewBPMeasurementKM = rootView.findViewById(R.id.cgbOverviewBPMeasurementKM);
        fabOverviewActivity = rootView.findViewById(R.id.fab);
        tvOverviewDate = rootView.findViewById(R.id.tvOverviewDate);
        tvOverviewTime = rootView.findViewById(R.id.tvOverviewTime);
        tvOverviewDifference = rootView.findViewById(R.id.tvOverviewDifference);
        llOverviewActivityMeasurement = rootView.findViewById(R.id.llOverviewActivityMeasurement);
        ivOverviewActivityMeasurementShare = rootView.findViewById(R.id.ivOverviewActivityMeasurementShare);
        tvLastConnectionInstruction = rootView.findViewById(R.id.tvLastConnectionInstruction);
        tvComment = rootView.findViewById(R.id.tvComment);
        tvMedication = rootView.findViewById(R.id.tvMedication);
        llMedication = rootView.findViewById(R.id.llMedication);
        llComment = rootView.findViewById(R.id.llComment);
        viewMedication = rootView.findViewById(R.id.viewMedication);
        viewComment = rootView.findViewById(R.id.viewComment);
        viewExtraMarginToShowFABBgData = rootView.findViewById(R.id.viewExtraMarginToShowFABBgData);
        ll_aw85_Refresh = rootView.findViewById(R.id.ll_aw85_Refresh);
        mImgSyncDeviceToDb = rootView.findViewById(R.id.imgSync);
        svOverview = rootView.findViewById(R.id.svOverview);
    }

    /**
     * Runs after initViews; toolbar icon, title and the visibility of FAB, comment, medication and
     * spacer views all follow isFromDataList. In data-list mode the right icon is an edit pencil
     * that onClick maps to updateActivityMeasurement.
     */
    @Override
    public void postInitViews() {
        calMeasurementDateTime.setTimeInMillis(System.currentTimeMillis());
        activity.setToolbarIconRight(isFromDataList ? R.drawable.ico_edit : R.drawable.ico_info);
        // The distance unit label is km when Constants.METRIC_FORMAT equals Constants.METRIC,
        // miles otherwise; setMeasurement picks the matching distance value with the same test.
        cgbOverviewBPMeasurementKM.setArcUnit(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? activityBase.getResources().getString(R.string.Common_lbl_UnitKm) : activityBase.getResources().getString(R.string.Common_lbl_mileUnit));
        activityBase.setToolbarTitle(isFromDataList ? activityBase.getResources().getString(R.string.Common_lbl_Detail) : activityBase.getResources().getString(R.string.Common_lbl_Activity));
        fabOverviewActivity.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
        // Hidden at first; showSelectedDevices decides later whether it appears.
        tvLastConnectionInstruction.setVisibility(View.GONE);
        llComment.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        llMedication.setVisibility(isFromDataList ? View.VISIBLE : View.GONE);
        viewComment.setVisibility(isFromDataList ? View.VISIBLE:View.GONE);
        viewMedication.setVisibility(isFromDataList ? View.VISIBLE:View.GONE);
        // The spacer is shown exactly when the FAB is shown.
        viewExtraMarginToShowFABBgData.setVisibility(isFromDataList ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true when the scroll view is missing or not on screen, and otherwise defers to
     * canViewScrollUp for the scroll view.
     */
    @Override
    public boolean canScrollUp() {
        return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
    }

    /**
     * Called from initVariables with the Dashboard reference, which may be null.
     */
    public void checkRateApp() {
        AppRater.playStoreAppRater(activity);
    }

    /**
     * The FAB and share icon go through onClick; the sync image has its own listener that starts
     * an AW85 transfer.
     */
    @Override
    public void addListeners() {
        fabOverviewActivity.setOnClickListener(this);
        ivOverviewActivityMeasurementShare.setOnClickListener(this);

        mImgSyncDeviceToDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAW85TransferData();
            }
        });
    }

    /**
     * Clears preference_AW85_allowTransferOneTime before every manual sync, then replaces any
     * earlier transfer task and runs the new one on the shared thread pool.
     */
    public void getAW85TransferData(){
        sharedPreferences.edit().putBoolean(AW85PairingFragment.preference_AW85_allowTransferOneTime,false).apply();
        destroyAsync(aw85DataTransfer);
        aw85DataTransfer = new AW85DataTransfer();
        aw85DataTransfer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Non-static inner task: it reads and writes fragment fields (progressDialog,
     * detailSummaryList, detailSummaryListUpdated, log) and returns the number of records
     * inserted, which onPostExecute shows as a toast.
     */
    public class AW85DataTransfer extends AsyncTask<Void, Void, Integer> {
        /**
         * Creates the dialog on first use and reuses it on later syncs; any exception while
         * showing it is logged and the background work still runs.
         */
        @Override
        protected void onPreExecute() {
            try {
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(activityBase.getResources().getString(R.string.Sync_AW85));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception ex) {
                App.error(TAG, "mImgSyncDeviceToDb-Async", ex);
            }
        }

        /**
         * Reads the stored daily rows for the current AW85 MAC address and the current two-digit
         * year, removes future-dated rows, and hands the rest to Utilities.parseAW85DataV2, whose
         * return value is the inserted count.
         */
        @Override
        protected Integer doInBackground(Void... param) {
            int insertedRecordCountForAW85 = 0;
            try {
                App.debug("TimeCheck", "Reading data started at " + new Date());
                String year;
                // Pattern "yy" with Locale.US gives two ASCII digits, which is the year key passed
                // to DailyReadSetData.
                SimpleDateFormat yearFormat = new SimpleDateFormat("yy", Locale.US);
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                year = yearFormat.format(cal.getTime());

                // Both lists are cleared first because they are fragment fields kept between
                // syncs; without clearing detailSummaryListUpdated, rows from an earlier run would
                // be parsed again.
                DatabaseHandler db = new DatabaseHandler(getActivity());
                detailSummaryList.clear();
                detailSummaryListUpdated.clear();
                // The query result replaces detailSummaryList, so the cleared list instance is no
                // longer used after this line.
                detailSummaryList = db.DailyReadSetData(Constants.currentUserAsDeviceSettingsForAW85.getMACAddress(), year);

                log_aw85_dataTransfer.debug("Daily Data Size : " + detailSummaryList.size());
                App.debug("Daily Data Size : " + detailSummaryList.size());
                if (detailSummaryList.size()>0) {
                    String currentDate = Utilities.getCurrentDate();
                    // Records dated in the future are skipped
                    for (int item =0; item < detailSummaryList.size();item++){
                        if (!com.obbetia.connect.healthmanager.core.util.Utilities.isFutureDate(currentDate,detailSummaryList.get(item).getDate()))
                            detailSummaryListUpdated.add(detailSummaryList.get(item));
                    }
                    // When every row is in the future, nothing is parsed and the count stays 0.
                    if(detailSummaryListUpdated.size()>0){
                        insertedRecordCountForAW85 = Utilities.parseAW85DataV2(detailSummaryListUpdated, getActivity());
                    }
                    App.debug(TAG, "insertedRecordCountForAW85" + insertedRecordCountForAW85);
                }
                App.debug("TimeCheck", "Reading data finished at " + new Date());
            } catch (Exception e) {
                App.error(TAG, "onClick:doInBackground", e);
                log.error("onClick:doInBackground", e);
                log_aw85_dataTransfer.error("BaseFragmentActivity : error while transfer data from aw85 : " + e.getMessage());
            }

            return insertedRecordCountForAW85;
        }

        /**
         * Dismisses the dialog if still showing, then reports the count for the activity sensor
         * device class.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null && progressDialog.isShowing())
                dismiss(TAG, progressDialog);
            HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(result, Enumeration.DeviceClassesName.ActivitySensorClass);
        }
    }


    /**
     * A measurement passed through getInstance is rendered directly; otherwise the latest data is
     * loaded in the background.
     */
    @Override
    public void loadData() {
        if (activityBase != null && activityMeasurement != null)
            setMeasurement(activityMeasurement);
        else
            fetchData();
        // The AW85 refresh row is hidden in data-list mode; otherwise it is visible only while the
        // "isAW85Added" preference is true, and it defaults to hidden when that key is missing.
        ll_aw85_Refresh.setVisibility(isFromDataList ? View.GONE : sharedPreferences != null && sharedPreferences.getBoolean("isAW85Added", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads one record for the overview: it asks the data helper for activity data at the current
     * time with arguments 1 and true, keeps the first entry and attaches that date's activity goal
     * JSON.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, ASMeasurements> {
        /**
         * Set while the task runs and cleared in onPostExecute; no member of this class reads it.
         */
        boolean isRunning;

        @Override
        protected ASMeasurements doInBackground(Void... params) {
            isRunning = true;

            // calToday is a base-class field; it is assigned here on the background thread.
            calToday = App.getCalendar();
            Date todayDateTime = calToday.getTime();

            ArrayList<ASMeasurement> listASMeasurement = activitySensorDataHelper.getActivityData(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(todayDateTime), 1, true);
            // A null or empty result returns null, which setMeasurement renders as an empty
            // screen.
            if (listASMeasurement != null && listASMeasurement.size() > 0) {
                ASMeasurements asMeasurements = new ASMeasurements(listASMeasurement.get(0));
                asMeasurements.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(asMeasurements.getMeasurementDate(), Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), false));
                return asMeasurements;
            }
            return null;
        }

        /**
         * Renders only while the fragment is still added, because the query may finish after the
         * user has left the screen.
         */
        @Override
        protected void onPostExecute(ASMeasurements result) {
            super.onPostExecute(result);
            if (activityBase != null && isAdded()) {
                setMeasurement(result);
            }
            isRunning = false;
        }
    }

    private FetchDataAsync fetchDataAsync;
    private FetchOneDayPreviousAsync fetchOneDayPreviousAsync;

    /**
     * Any earlier fetch is handed to destroyAsync before a new one is started, so a burst of
     * update events leads to one new task per call.
     */
    private void fetchData() {
        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the previous-day step gauge. The step count text is set only when it is above 0; with
     * a goal, a background arc of 180 degrees starting at 135, a 1-degree mark at 134 and a
     * progress arc from goal and steps are drawn; null shows "-". setMeasurement resets this gauge
     * synchronously before starting the task, so these values are not undone by that reset.
     */
    private void setMeasurementforYesterDay(ASMeasurements asMeasurements) {
        if (asMeasurements != null) {
            if (asMeasurements.getTotalSteps() > 0)
                cgbOverviewTargetStepYesterday.setArcGoalData(decimalFormatWithoutDecimal.format(asMeasurements.getTotalSteps()));
            if (asMeasurements.isGoalValueAvailable()) {
                cgbOverviewTargetStepYesterday.setArcData(135.0F, 180.0F, getResources().getColor(R.color.gauge_goal));
                cgbOverviewTargetStepYesterday.setArcData(134.0F, 1.0F, getResources().getColor(R.color.gauge_goal));
                cgbOverviewTargetStepYesterday.setArcGoalData(0, asMeasurements.getGoalTargetSteps(), asMeasurements.getTotalSteps(), 135.0F, 315.0F, getResources().getColor(R.color.gauge_progress));
            }
        } else cgbOverviewTargetStepYesterday.setArcGoalData("-");
        cgbOverviewTargetStepYesterday.refreshArc();
    }

    /**
     * Queries the stored record for the day before a given date; measurementSecond stays null when
     * nothing is found.
     */
    private class FetchOneDayPreviousAsync extends AsyncTask<Void, Void, ASMeasurements> {
        ASMeasurements measurementSecond = null;

        // Loads the measurement of the day before the given date
        public FetchOneDayPreviousAsync(Date d) {
            Calendar cal = App.getCalendar();
            cal.setTime(d);
            cal.add(Calendar.DATE, -1);
            activityMeasurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(cal.getTime());
        }

        @Override
        protected ASMeasurements doInBackground(Void... params) {
            // Uses the one-argument getActivityData overload with the formatted previous-day date.
            ArrayList<ASMeasurement> listASMeasurement = activitySensorDataHelper.getActivityData(activityMeasurementDate);
            if (listASMeasurement != null && listASMeasurement.size() > 0) {
                measurementSecond = new ASMeasurements(listASMeasurement.get(0));
                // The goal is looked up for the same previous-day date, so the arc compares
                // against that day's goal.
                measurementSecond.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(activityMeasurementDate, Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), false));
            }
            return measurementSecond;
        }

        /**
         * Checks only activityBase, not isAdded, before drawing the gauge.
         */
        @Override
        protected void onPostExecute(ASMeasurements result) {
            super.onPostExecute(result);
            if (activityBase != null) {
                setMeasurementforYesterDay(result);
            }
        }
    }

    /**
     * Created in initVariables; no member of this class reads it.
     */
    PulseAreaDataHelper pulseAreaDataHelper = null;
    /**
     * Working lists for AW85DataTransfer; both are cleared at the start of each run.
     */
    private ArrayList<Data_Daily> detailSummaryList = new ArrayList<>();
    private ArrayList<Data_Daily> detailSummaryListUpdated = new ArrayList<>();

    /**
     * Row holding the AW85 sync icon; loadData and onResume set its visibility from the
     * "isAW85Added" preference.
     */
    private LinearLayout ll_aw85_Refresh = null;

    /**
     * Stored by getInstance; no member of this class reads it.
     */
    private OverviewCommonMeasurementFragment frgOverviewCommonMeasurement;

    /**
     * Central renderer, called from loadData, FetchDataAsync and the add-measurement callback. It
     * starts the previous-day query, resets all gauges, fills texts and arcs from the argument (or
     * clears them for null), shows the last transfer time, then redraws and updates the device
     * status line.
     */
    private void setMeasurement(ASMeasurements argument) {
        // Skips everything when the fragment is not attached to an activity.
        if (getActivity() != null) {
            activityMeasurementForView = argument;
            hideSoftKeyboard();
            // The share icon is usable only when there is a record to share; onClick checks
            // activityMeasurementForView as well.
            ivOverviewActivityMeasurementShare.setEnabled(argument != null);
            try {
                destroyAsync(fetchOneDayPreviousAsync);
                // In data-list mode the previous day is relative to the record's own date, in
                // overview mode relative to date from initVariables; a date string that cannot be
                // parsed is logged and no previous-day task is started.
                fetchOneDayPreviousAsync = new FetchOneDayPreviousAsync(isFromDataList ? Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(argument.getMeasurementDate()) : date);
                fetchOneDayPreviousAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (ParseException e) {
                App.error(TAG, "setMeasurement-fetchOneDayPreviousAsync", e);
            }
            // All gauges are reset before filling so arcs and values from an earlier record do not
            // remain when the new one lacks them.
            cgbOverviewTargetStep.setDefaultArc();
            setGaugeDefault(cgbOverviewBPMeasurementKcal, cgbOverviewTargetStepYesterday, cgbOverviewBPMeasurementHour, cgbOverviewBPMeasurementKM);
            if (argument == null) {
                tvOverviewDate.setText("");
                tvOverviewTime.setText("");
                tvOverviewDifference.setText("");
            } else {
                try {
                    // The record's date, formatted with sdfDateDisplay, is shown only for a
                    // data-list record passed in; otherwise, or when parsing fails, today's date
                    // formatted with sdfDate is shown.
                    tvOverviewDate.setText(activityMeasurement != null && isFromDataList ? activityMeasurement.getMeasurementDate(sdfDateDisplay) : sdfDate.format(today));
                } catch (ParseException pe) {
                    tvOverviewDate.setText(sdfDate.format(today));
                }
                String totalDuration = Utilities.convertMinutesIntoTime(argument.getTotalDuration(), true);
                // A converted duration of exactly "00:00" is treated as no activity and shows the
                // default gauge label instead.
                if (totalDuration.equals("00:00")) {
                    cgbOverviewBPMeasurementHour.setArcGoalData(activityBase.getResources().getString(R.string.Overview_lbl_DefaultGuageValue));
                } else {
                    cgbOverviewBPMeasurementHour.setArcGoalData(totalDuration);
                }
                // The stored calorie value is multiplied by 1000 before formatting, so a stored
                // 0.25 is shown as 250; zero or negative values show the default label.
                cgbOverviewBPMeasurementKcal.setArcGoalData(((argument.getDailyCalConsumption() * 1000) > 0.0)?decimalFormatWithoutDecimal.format(argument.getDailyCalConsumption() * 1000):activityBase.getResources().getString(R.string.Overview_lbl_DefaultGuageValue));
                // Picks kilometres or miles by the same METRIC_FORMAT test as postInitViews and
                // formats with one decimal place, so 3.46 km is shown as about 3.5; zero or
                // negative distances show the default label.
                cgbOverviewBPMeasurementKM.setArcGoalData(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? ((argument.getTotalDistanceKm() > 0.0)?decimalFormatForOnePrecision.format(argument.getTotalDistanceKm()):activityBase.getResources().getString(R.string.Overview_lbl_DefaultGuageValue)) : ((argument.getTotalDistanceMiles() > 0.0)?decimalFormatForOnePrecision.format(argument.getTotalDistanceMiles()):activityBase.getResources().getString(R.string.Overview_lbl_DefaultGuageValue)));
                cgbOverviewTargetStep.setArcGoalData(decimalFormatWithoutDecimal.format(argument.getTotalSteps()));
                // An empty comment leaves the text view as it was rather than clearing it.
                if (!TextUtils.isEmpty(argument.getComment()))
                    tvComment.setText(argument.getComment());
                if (argument.getMedications() != null && argument.getMedications().size()>0) {
                    updateSelectedMedication(argument.getMedications(),tvMedication);
                }
                // Goal-dependent parts. The difference text is steps minus goal, e.g. 7500 steps
                // against a 10000 goal shows -2500. The duration, calorie and distance gauges get
                // their progress arcs from the step goal and step total, not from their own
                // values; calorie and distance arcs are drawn only when those values are above 0.
                if (argument.isGoalValueAvailable()) {
                    tvOverviewDifference.setText(String.valueOf(argument.getTotalSteps() - argument.getGoalTargetSteps()));
                    cgbOverviewBPMeasurementHour.setArcData(135.0F, 180.0F, getResources().getColor(R.color.gauge_goal));
                    cgbOverviewBPMeasurementHour.setArcData(134.0F, 1.0F, getResources().getColor(R.color.gauge_goal));
                    cgbOverviewBPMeasurementHour.setArcGoalData(0, argument.getGoalTargetSteps(), argument.getTotalSteps(), 135.0F, 315.0F, getResources().getColor(R.color.gauge_progress));
                    if (argument.getDailyCalConsumption() > 0.0) {
                        cgbOverviewBPMeasurementKcal.setArcData(135.0F, 180.0F, getResources().getColor(R.color.gauge_goal));
                        cgbOverviewBPMeasurementKcal.setArcData(134.0F, 1.0F, getResources().getColor(R.color.gauge_goal));
                        cgbOverviewBPMeasurementKcal.setArcGoalData(0, argument.getGoalTargetSteps(), argument.getTotalSteps(), 135.0F, 315.0F, getResources().getColor(R.color.gauge_progress));
                    }
                    if (argument.getTotalDistanceKm() > 0.0) {
                        cgbOverviewBPMeasurementKM.setArcData(135.0F, 180.0F, getResources().getColor(R.color.gauge_goal));
                        cgbOverviewBPMeasurementKM.setArcData(134.0F, 1.0F, getResources().getColor(R.color.gauge_goal));
                        cgbOverviewBPMeasurementKM.setArcGoalData(0, argument.getGoalTargetSteps(), argument.getTotalSteps(), 135.0F, 315.0F, getResources().getColor(R.color.gauge_progress));
                    }
                    // The goal number is written on the main gauge only when at least one step was
                    // recorded.
                    if (argument.getTotalSteps() > 0)
                        cgbOverviewTargetStep.setArcGoalData(0, argument.getGoalTargetSteps(), null, String.valueOf(decimalFormatWithoutDecimal.format(argument.getGoalTargetSteps())));
                    cgbOverviewTargetStep.setArcData(135.0F, 180.0F, getResources().getColor(R.color.gauge_goal));
                    cgbOverviewTargetStep.setArcData(134.0F, 1.0F, getResources().getColor(R.color.gauge_goal));
                    cgbOverviewTargetStep.setArcGoalData(0, argument.getGoalTargetSteps(), argument.getTotalSteps(), 135.0F, 315.0F, getResources().getColor(R.color.gauge_progress));
                }

                // Read from the time preferences; 0 means no transfer time has been stored, and
                // "-" stays in place.
                Long lastTransferredTime = sharedPreferencesForTime.getLong("ActivityDeviceLastDataTransferredTime");
                tvOverviewTime.setText("-");
                if (lastTransferredTime != 0) {
                    calToday = App.getCalendar();
                    todayDateTime = calToday.getTime();
                    Date todayTime = new Date();
                    todayTime.setTime(lastTransferredTime);
                    // Both sides are formatted to year-month-day, so the comparison matches on
                    // calendar day and ignores the time of day.
                    String todayDate = Constants.DATE_FORMAT_YYYYMMDD.format(todayDateTime);
                    String selectedDate = Constants.DATE_FORMAT_YYYYMMDD.format(todayTime);

                    // The transfer time is only shown when it happened today
                    if (todayDate.equalsIgnoreCase(selectedDate)) {
                        // The time is formatted with the meridian-aware format and trimmed; when
                        // Constants.TIME_FORMAT is "24-hours", the Common_lbl_SleepUnit string is
                        // appended.
                        tvOverviewTime.setText(String.format("%s %s", getTimeFormatWithMeridian().format(lastTransferredTime).trim(), Constants.TIME_FORMAT.equals("24-hours") ? activityBase.getResources().getString(R.string.Common_lbl_SleepUnit) : ""));
                    }
                }
            }
            // Redraw happens only after every arc and text has been set; the status line is then
            // rebuilt without an override text.
            setGaugeRefresh(cgbOverviewBPMeasurementKcal, cgbOverviewTargetStepYesterday, cgbOverviewBPMeasurementHour, cgbOverviewBPMeasurementKM);
            cgbOverviewTargetStep.refreshArc();
            showSelectedDevices(false, null);
        }
    }

    /**
     * Resets each given gauge to its default arc.
     */
    private void setGaugeDefault(HMCustomGaugeButtonActivity... list) {
        for (HMCustomGaugeButtonActivity button : list)
            button.setDefaultArc();
    }

    /**
     * Redraws each given gauge.
     */
    private void setGaugeRefresh(HMCustomGaugeButtonActivity... list) {
        for (HMCustomGaugeButtonActivity button : list)
            button.refreshArc();
    }


    /**
     * Builds the status line under the gauges in overview mode. It is shown when at least one
     * device has a stored name and MAC; the text is set in layers: general sensor status, then a
     * synchronizing message from the first matching syncing flag (AS87 checked first), then either
     * the override text or the per-device statuses.
     */
    private void showSelectedDevices(boolean isShowText, String text) {
        if (!isFromDataList && sharedPreferences != null) {
            if (isAS80DeviceAdded() || isAS95DeviceAdded() || isAS98DeviceAdded()|| isAW85DeviceAdded() ||isAS87DeviceAdded()||isAS97DeviceAdded()||isAS99DeviceAdded()) {
                tvLastConnectionInstruction.setVisibility(View.VISIBLE);
                viewExtraMarginToShowFABBgData.setBackgroundColor(getResources().getColor(R.color.grey_warm1_J));
                // Returns the connected label when ConnectionStatusActivitySensor is true,
                // otherwise the default message followed by the time since
                // LastConnectionTimeStampActivitySensor.
                String deviceConnectionStatus = setConnectionStatus("ConnectionStatusActivitySensor", "LastConnectionTimeStampActivitySensor");
                if (!TextUtils.isEmpty(deviceConnectionStatus))
                    tvLastConnectionInstruction.setText(deviceConnectionStatus);
                if (DashboardActivity.isAS87syncing && AS87Service.AnalogWatchConnected) {
                    tvLastConnectionInstruction.setText(activityBase.getResources().getString(R.string.AS87_lbl_Syncronizing));
                } else if (DashboardActivity.isAS95syncing && isActivityDeviceConnected("ConnectionStatusAS95")) {
                    tvLastConnectionInstruction.setText(activityBase.getResources().getString(R.string.as95_syncronizing));
                } else if (DashboardActivity.isAS98syncing && isActivityDeviceConnected("ConnectionStatusAS98")) {
                    tvLastConnectionInstruction.setText(activityBase.getResources().getString(R.string.as98_syncronizing));
                } else if (DashboardActivity.isAS97syncing && isActivityDeviceConnected("ConnectionStatusAS97")) {
                    tvLastConnectionInstruction.setText(activityBase.getResources().getString(R.string.as97_syncronizing));
                } else if (DashboardActivity.isAS99syncing && isActivityDeviceConnected("ConnectionStatusAS99")) {
                    tvLastConnectionInstruction.setText(activityBase.getResources().getString(R.string.AS99_lbl_syncronizing));
                }
                // A non-empty override replaces the synchronizing message and skips the per-device
                // statuses; a null or empty override falls through to them even when isShowText is
                // true.
                if (isShowText && !TextUtils.isEmpty(text)) {
                    tvLastConnectionInstruction.setText(text);
                } else if (!isShowText || TextUtils.isEmpty(text)) {
                    // Each added device overrides the text, the last one with a status wins
                    String connectedDeviceAS80AW85AS95AS98AS97AS99Status = setAS80ConnectionStatus();
                    if(!TextUtils.isEmpty(connectedDeviceAS80AW85AS95AS98AS97AS99Status))
                        tvLastConnectionInstruction.setText(connectedDeviceAS80AW85AS95AS98AS97AS99Status);
                    connectedDeviceAS80AW85AS95AS98AS97AS99Status = setAW85ConnectionStatus();
                    if(!TextUtils.isEmpty(connectedDeviceAS80AW85AS95AS98AS97AS99Status))
                        tvLastConnectionInstruction.setText(connectedDeviceAS80AW85AS95AS98AS97AS99Status);
                    connectedDeviceAS80AW85AS95AS98AS97AS99Status = setAS87ConnectionStatus();
                    if(!TextUtils.isEmpty(connectedDeviceAS80AW85AS95AS98AS97AS99Status))
                        tvLastConnectionInstruction.setText(connectedDeviceAS80AW85AS95AS98AS97AS99Status);
                    connectedDeviceAS80AW85AS95AS98AS97AS99Status = setAS95ConnectionStatus();
                    if(!TextUtils.isEmpty(connectedDeviceAS80AW85AS95AS98AS97AS99Status))
                        tvLastConnectionInstruction.setText(connectedDeviceAS80AW85AS95AS98AS97AS99Status);
                    connectedDeviceAS80AW85AS95AS98AS97AS99Status = setAS98ConnectionStatus();
                    if(!TextUtils.isEmpty(connectedDeviceAS80AW85AS95AS98AS97AS99Status))
                        tvLastConnectionInstruction.setText(connectedDeviceAS80AW85AS95AS98AS97AS99Status);
                    connectedDeviceAS80AW85AS95AS98AS97AS99Status = setAS97ConnectionStatus();
                    if(!TextUtils.isEmpty(connectedDeviceAS80AW85AS95AS98AS97AS99Status))
                        tvLastConnectionInstruction.setText(connectedDeviceAS80AW85AS95AS98AS97AS99Status);
                    connectedDeviceAS80AW85AS95AS98AS97AS99Status = setAS99ConnectionStatus();
                    if(!TextUtils.isEmpty(connectedDeviceAS80AW85AS95AS98AS97AS99Status))
                        tvLastConnectionInstruction.setText(connectedDeviceAS80AW85AS95AS98AS97AS99Status);
                }
            } else tvLastConnectionInstruction.setVisibility(View.GONE);
        } else tvLastConnectionInstruction.setVisibility(View.GONE);
    }

    /**
     * Handles the FAB, the toolbar back and info icons and the share icon; the toolbar cases act
     * only while this fragment or OverviewCommonBaseFragment is the current fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                addActivityMeasurement();
                break;
            case R.id.ivToolbarBack:
                if (activityBase.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activityBase.isCurrentFragment(OverviewActivityMeasurementFragment.TAG))
                    activity.onBackPressed();
                break;
            case R.id.ivToolbarInfo:
                // The right toolbar icon means edit in data-list mode and opens the activity info
                // web page otherwise, matching the icon chosen in postInitViews.
                if (activityBase.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activityBase.isCurrentFragment(OverviewActivityMeasurementFragment.TAG)) {
                        if (isFromDataList)
                            updateActivityMeasurement();
                        else {
                            activity.pushFrg(WebViewFragment.getInstance(activityBase, Enumeration.DeviceClassesName.ActivitySensorClass.getValue()), null, true);
                        }
                    }

                break;
            case R.id.ivOverviewActivityMeasurementShare:
                // When the status line is visible it is passed to the share helper as an extra
                // view; otherwise it is left out.
                if (activityMeasurementForView != null) {
                    if (tvLastConnectionInstruction.getVisibility() == View.VISIBLE)
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_Activity), R.drawable.ico_activity, llOverviewActivityMeasurement, ivOverviewActivityMeasurementShare, controlAW85, tvLastConnectionInstruction);
                    else
                        isShareViewSuccess(activity, this, getResources().getString(R.string.Common_lbl_Activity), R.drawable.ico_activity, llOverviewActivityMeasurement, ivOverviewActivityMeasurementShare, controlAW85);
                }
                break;
        }
    }

    /**
     * Opens the input screen for editing the stored record identified by getASMeasurementId. The
     * static IS_NEW_TASK and activityContext are set before the push, and a successful save raises
     * three static flags that other activity screens read; onResume here refetches on
     * isActivityRecordAddedOrUpdated.
     */
    private void updateActivityMeasurement() {
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = activityBase;
        Bundle args = new Bundle();
        args.putBoolean("isUpdatedRecord", true);
        args.putInt("id", activityMeasurement.getASMeasurementId());
        activity.pushFrg(InputActivityFragment.getInstance(activity, null, new InputActivityFragment.InputActivityUpdateInterface() {
            @Override
            public void isSave(boolean isSave, boolean isUpdate, boolean isDelete, ASMeasurements activityMeasurement) {
                if (isSave) {
                    Constants.isActivityGraphNeedToUpdate = true;
                    Constants.isActivityRecordAddedOrUpdated = true;
                    Constants.isActivityDataFragmentUpdate = true;
                }
            }
        }, true), args, true);
    }

    /**
     * Opens the input screen for a new record, first going through goal settings when needed. On
     * save it raises the graph and record-added flags; if no record is held or the held record is
     * older than the saved one, it re-renders with this fragment's own activityMeasurement field
     * and, in overview mode, raises UPDATE_ACTIVITY_GUAGE so the next onResume refetches.
     */
    private void addActivityMeasurement() {
            final HMBaseViewBindingFragment inputActivityFragment = InputActivityFragment.getInstance(activity, null, new InputActivityFragment.InputActivityUpdateInterface() {
                @Override
                public void isSave(boolean isSave, boolean isUpdate, boolean isDelete, ASMeasurements activityMeasurement) {
                    try {
                        if (isSave) {
                            Constants.isActivityGraphNeedToUpdate = true;
                            Constants.isActivityRecordAddedOrUpdated = true;
                        }
                        // Compares the getmeasurementDate Date values in milliseconds; a saved
                        // record dated earlier than the held one changes nothing on screen.
                        if (isSave && (OverviewActivityMeasurementFragment.this.activityMeasurement == null || (OverviewActivityMeasurementFragment.this.activityMeasurement.getmeasurementDate()).getTime() < activityMeasurement.getmeasurementDate().getTime())) {
                            setMeasurement(OverviewActivityMeasurementFragment.this.activityMeasurement);
                            if (!isFromDataList)
                                Constants.UPDATE_ACTIVITY_GUAGE = true;
                        }
                    } catch (Exception e) {
                        App.error(TAG, "addActivityMeasurement", e);
                        log.error(TAG, "addActivityMeasurement", e);
                    }
                }
            });
            // The goal settings fragment is built around the input fragment, so either path ends
            // at the same input screen.
            HMBaseViewBindingFragment fragment = GoalSettingsActivityFragment.getInstance(inputActivityFragment, activityBase.getResources().getString(R.string.Overview_lbl_Measurement));
            // The goal settings are shown first until a default activity goal has been set
            if (activityBase.sharedPref.isFirstTimeGoalDefaultActivitySet()) {
                activity.pushFrg(inputActivityFragment, inputActivityFragment.getArguments(), true);
            } else {
                activity.pushFrg(fragment, fragment.getArguments(), true);
            }
    }

    /**
     * In overview mode: clears each resync flag and runs the matching resync check, sets the AW85
     * row visibility, posts an AW85 status refresh, refetches when a data-change flag is set, then
     * registers for BLE notifications. requireToLoadData is cleared at the end in both modes, so
     * only the first resume after getInstance skips the refetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
        if (!isFromDataList && getActivity() != null) {
            Constants.isResyncingAS95 = false;
            checkAS95ResyncStatus();
            Constants.isResyncingAS98 = false;
            checkAS98ResyncStatus();
            Constants.isResyncingAS87 = false;
            checkAS87ResyncStatus();
            Constants.isResyncingAS97 = false;
            checkAS97ResyncStatus();
            ll_aw85_Refresh.setVisibility(sharedPreferences != null && sharedPreferences.getBoolean("isAW85Added", false) ? View.VISIBLE : View.GONE);

            // The 50 ms delay lets the resume finish before the AW85 status is computed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAW85ConnectionStatus();
                }
            }, 50);

            if (!requireToLoadData) {
                if (activitySensorDataHelper == null)
                    activitySensorDataHelper = new ActivitySensorDataHelper(activityBase);
                // Any one of the three flags triggers a single fetch, after which
                // updateConstantFlagFalse receives those three flags.
                if (Constants.UPDATE_ACTIVITY_GUAGE || Constants.isActivityRecordAddedOrUpdated || Constants.isDateTimeFormatChange) {
                    fetchData();
                    updateConstantFlagFalse(Constants.isActivityRecordAddedOrUpdated, Constants.UPDATE_ACTIVITY_GUAGE, Constants.isDateTimeFormatChange);
                }
            }
            // Registration is the last step, after the resync checks have started their services.
            startSynDevice();
        }
        if (requireToLoadData)
            requireToLoadData = false;
    }

    /**
     * Requires a stored AS98 MAC and an enabled Bluetooth adapter; it then marks the current AS98
     * operation as a dashboard scan. Unlike the AS95, AS97 and AS87 checks, the scan starts
     * without its own settings flag, as long as none of the other three settings flags is set.
     */
    void checkAS98ResyncStatus() {

        BluetoothManager AS98Manager = (BluetoothManager) activityBase.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter AS98Adapter = AS98Manager.getAdapter();

        if (sharedPreferences.getString("as98_MACAdress", null) != null && AS98Adapter != null && AS98Adapter.isEnabled()) {
            BleConstants.currentAS98Operation = Enumeration.AS98Watch.DashboardScan.getValue();

            if (!(Constants.isFromAS97DisplaySettings || Constants.isFromAS87DisplaySettings || Constants.isFromAs95ActivitySettings)) {
                checkConnectionStatus_AS98();
            }
        }
    }

    /**
     * Sets Constants.isResyncInvoked before starting AS98ScannerService with the scanning flag,
     * the stored MAC and the connection-status flag.
     */
    private void checkConnectionStatus_AS98() {
        Constants.isResyncInvoked = true;
        Intent resyncAS98 = new Intent(activityBase, AS98ScannerService.class);
        resyncAS98.putExtra("as98_Watch_Scanning", true);
        resyncAS98.putExtra("as98_Device_Address", sharedPreferences.getString("as98_MACAdress", null));
        resyncAS98.putExtra("AS98_Watch_Connection_Status", true);
        activityBase.startService(resyncAS98);
    }

    /**
     * Requires a stored AS95 MAC and an enabled adapter; the scan starts only when
     * isFromAs95ActivitySettings is true and none of the AS97, AS87 or AS98 settings flags is set.
     * Because onPause clears these flags, a resume without that settings flag being set again
     * starts no AS95 scan.
     */
    void checkAS95ResyncStatus() {

        BluetoothManager AS95Manager = (BluetoothManager) activityBase.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter AS95Adapter = AS95Manager.getAdapter();

        if (sharedPreferences.getString("as95_MACAdress", null) != null && AS95Adapter != null && AS95Adapter.isEnabled()) {
            BleConstants.currentAS95Operation = Enumeration.AS95Watch.DashboardScan.getValue();

            if (!(Constants.isFromAS97DisplaySettings || Constants.isFromAS87DisplaySettings || Constants.isFromAs98ActivitySettings) && Constants.isFromAs95ActivitySettings) {
                checkConnectionStatus_AS95();
            }
        }
    }

    /**
     * Same pattern as the AS98 start, but through ScannerService with the as95 extras.
     */
    private void checkConnectionStatus_AS95() {
        Constants.isResyncInvoked = true;
        Intent resyncAS95 = new Intent(activityBase, ScannerService.class);
        resyncAS95.putExtra("as95_Watch_Scanning", true);
        resyncAS95.putExtra("as95_Device_Address", sharedPreferences.getString("as95_MACAdress", null));
        resyncAS95.putExtra("AS95_Watch_Connection_Status", true);
        activityBase.startService(resyncAS95);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hands all three background tasks to destroyAsync before the view goes away, since their
     * callbacks touch views.
     */
    @Override
    public void onDestroyView() {
        destroyAsync(fetchDataAsync, fetchOneDayPreviousAsync, aw85DataTransfer);
        super.onDestroyView();
    }

    /**
     * Parses with DATE_FORMAT_YYYYMMDD_HHMMSS and returns null after logging when the string does
     * not match.
     */
    public Date getDate(String input) {
        try {
            return Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(input);
        } catch (ParseException e) {
            App.error(TAG, "getDate", e);
            log.error("getDate", e);
        }
        return null;
    }

    /**
     * Clears the permission-request flag and both AS95 and AS98 resync flags when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        log_dataTransfer.debug("AS95 :  onDestroy " + TAG);
        Constants.isRecentlyAskForPermission = false;
        Constants.isResyncingAS95 = false;
        Constants.isResyncingAS98 = false;
    }

    /**
     * Unlike the AS95, AS98 and AS87 starts, this neither sets isResyncInvoked nor adds a
     * connection-status extra.
     */
    private void checkConnectionStatus_AS97() {
        Intent resyncAS97 = new Intent(activityBase, AS97Service.class);
        resyncAS97.putExtra("AS97_Watch_Scanning", true);
        resyncAS97.putExtra("AS97_Device_Address", sharedPreferences.getString("AS97_MACAdress", null));
        activityBase.startService(resyncAS97);
    }

    /**
     * With no adapter nothing happens. With an enabled adapter and a stored MAC the operation is
     * set to a dashboard scan, and the service starts only when isFromAS97DisplaySettings alone is
     * set. With a disabled adapter an AS97ConnectionStatus(false) event is posted on the BleApi
     * notification bus.
     */
    public void checkAS97ResyncStatus() {
        BluetoothManager AS97Manager = (BluetoothManager) activityBase.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter AS97Adapter = AS97Manager.getAdapter();

        if (AS97Adapter != null) {
            if (sharedPreferences.getString("AS97_MACAdress", null) != null && AS97Adapter.isEnabled()) {
                BleConstants.currentAS97Operation = Enumeration.AS97Watch.DashboardScan.getValue();

                if (!(Constants.isFromAS87DisplaySettings || Constants.isFromAs95ActivitySettings || Constants.isFromAs98ActivitySettings) && Constants.isFromAS97DisplaySettings) {
                    checkConnectionStatus_AS97();
                }
                App.debug("OverviewActivity", "checkConnectionStatus_AS97");

            } else if (!AS97Adapter.isEnabled()) {
                BleApi.getNotificationInstance().post(new AS97ConnectionStatus(false));
            }
        }
    }

    /**
     * Removes every stored AS97 pairing value in one editor; commit writes synchronously, so later
     * reads in the same call see the cleared values.
     */
    @Override
    public void clearPreferencesAS97() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS97", null);
            editor.putString("LastConnectedDeviceMacAS97", null);
            editor.putString("AS97_MACAdress", null);
            editor.putBoolean("AS97Added", false);
            editor.putBoolean("isAS97Added", false);
            editor.commit();

        }
    }

    /**
     * Starts AS87Service with the scanning flag, the stored AS87 MAC and the connection-status
     * flag.
     */
    private void checkConnectionStatus_AS87() {
        Intent resyncAS87 = new Intent(activityBase, AS87Service.class);
        resyncAS87.putExtra("AS87_Watch_Scanning", true);
        resyncAS87.putExtra("AS87_Device_Address", sharedPreferences.getString("AS87_MACAdress", null));
        resyncAS87.putExtra("AS87_Watch_Connection_Status", true);
        activityBase.startService(resyncAS87);
    }

    /**
     * Same structure as the AS97 check: a scan starts only when isFromAS87DisplaySettings is the
     * one settings flag set, and a disabled adapter posts AS87ConnectionStatus(false).
     */
    public void checkAS87ResyncStatus() {
        BluetoothManager AS87Manager = (BluetoothManager) activityBase.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter AS87Adapter = AS87Manager.getAdapter();

        if (AS87Adapter != null) {
            if (sharedPreferences.getString("AS87_MACAdress", null) != null && AS87Adapter.isEnabled()) {
                BleConstants.currentAS87Operation = Enumeration.AS87Watch.DashboardScan.getValue();

                if (!(Constants.isFromAS97DisplaySettings || Constants.isFromAs95ActivitySettings || Constants.isFromAs98ActivitySettings) && Constants.isFromAS87DisplaySettings) {
                    checkConnectionStatus_AS87();
                }
            } else if (!AS87Adapter.isEnabled()) {
                BleApi.getNotificationInstance().post(new AS87ConnectionStatus(false));
            }
        }
    }

    /**
     * Clears all four settings flags so the next onResume only rescans a device when its settings
     * screen sets the flag again; open dialogs are dismissed and, in overview mode, notifications
     * are unregistered to match the registration in onResume.
     */
    @Override
    public void onPause() {
        Constants.isFromAS87DisplaySettings = false;
        Constants.isFromAS97DisplaySettings = false;
        Constants.isFromAs95ActivitySettings = false;
        Constants.isFromAs98ActivitySettings = false;
        if (mProgressDialog != null && mProgressDialog.isShowing())
            dismiss(TAG, mProgressDialog);
        if (syncProgressDialog != null && syncProgressDialog.isShowing())
            dismiss(TAG, syncProgressDialog);
        if (!isFromDataList)
            stopSynDevice();
        super.onPause();
    }

    private void startSynDevice() {
            BleApi.registerForNotifications(this);
    }

    private void stopSynDevice() {
            BleApi.unRegisterForNotifications(this);
    }

    /**
     * A device counts as added only when both its name and its MAC preference differ from
     * HMSharedPreferences.PREF_DEFAULT_VALUE_STRING as returned by getString.
     */
    private boolean isActivityDeviceAdded(String name, String mac) {
        return sharedPreferences.getString(name) != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING && sharedPreferences.getString(mac) != HMSharedPreferences.PREF_DEFAULT_VALUE_STRING ;
    }

    private boolean isAS80DeviceAdded() {
        return isActivityDeviceAdded("LastConnectedDeviceNameActivitySensor", "LastConnectedDeviceMacActivitySensor");
    }
    private boolean isAW85DeviceAdded() {
        return isActivityDeviceAdded("LastConnectedDeviceNameAW85", "LastConnectedDeviceMacAW85");
    }
    private boolean isAS87DeviceAdded() {
        return isActivityDeviceAdded("LastConnectedDeviceNameAS87", "LastConnectedDeviceMacAS87");
    }
    private boolean isAS95DeviceAdded() {
        return isActivityDeviceAdded("LastConnectedDeviceNameAS95", "LastConnectedDeviceMacAS95");
    }
    private boolean isAS98DeviceAdded() {
        return isActivityDeviceAdded("LastConnectedDeviceNameAS98", "LastConnectedDeviceMacAS98");
    }
    private boolean isAS99DeviceAdded() {
        return isActivityDeviceAdded("LastConnectedDeviceNameAS99", "LastConnectedDeviceMacAS99");
    }
    private boolean isAS97DeviceAdded() {
        return isActivityDeviceAdded("LastConnectedDeviceNameAS97", "LastConnectedDeviceMacAS97");
    }
    /**
     * The boolean key decides between the connected label and the default message with the elapsed
     * time from the timestamp key.
     */
    private String setConnectionStatus(String connectionStatus, String lastConnectionTimeStamp) {
        return sharedPreferences.getBoolean(connectionStatus) ? activityBase.getResources().getString(R.string.Overview_lbl_ConnectionStatusConnected) : getDeviceConnectionStatusInTime(lastConnectionTimeStamp);
    }

    private String getDeviceConnectionStatusInTime(String lastConnectionTimeStamp) {
        return activityBase.getResources().getString(R.string.ActivitySensorOverview_lbl_ConnectionStatusDefaultMessage) + " " + setConnectionStatusTime(sharedPreferences.getLong(lastConnectionTimeStamp));
    }
    /**
     * Reads the named connection flag from the connection preferences.
     */
    private boolean isActivityDeviceConnected(String connectionName) {
        return sharedPreferences.getBoolean(connectionName);
    }

    /**
     * Returns "" when the device is not added. Either branch of the inner condition gives the same
     * text: the connected label only when ConnectionStatusActivitySensor is true, otherwise the
     * default message with the time from LastConnectionTimeStampActivitySensor.
     */
    private String setAS80ConnectionStatus() {
        return isAS80DeviceAdded() ? sharedPreferences.getBoolean("ConnectionStatusActivitySensor") || isActivityDeviceConnected("ConnectionStatusAW85") || isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS98")||isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS87")||isActivityDeviceConnected("ConnectionStatusAS97") ? setConnectionStatus("ConnectionStatusActivitySensor", "LastConnectionTimeStampActivitySensor") : getDeviceConnectionStatusInTime("LastConnectionTimeStampActivitySensor") : "";
    }

    /**
     * Same result rule as the AS80 status, keyed on ConnectionStatusAW85 and
     * LastConnectionTimeStampAW85; it changes no shared state.
     */
    private String setAW85ConnectionStatus() {
        return isAW85DeviceAdded() ? sharedPreferences.getBoolean("ConnectionStatusAW85")|| isActivityDeviceConnected("ConnectionStatusAW85") || isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS98")||isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS87")||isActivityDeviceConnected("ConnectionStatusAS97") ? setConnectionStatus("ConnectionStatusAW85", "LastConnectionTimeStampAW85") : getDeviceConnectionStatusInTime("LastConnectionTimeStampAW85") : "";
    }

    /**
     * Sets Constants.currentActivityDeviceId to the AS87 value when ConnectionStatusAS87 is true,
     * else 0. The text is the connected label only for that flag; otherwise the elapsed time is
     * read from LastConnectionTimeStampActivitySensor, not from an AS87-specific key.
     */
    private String setAS87ConnectionStatus() {
        if (isAS87DeviceAdded()) {
            Constants.currentActivityDeviceId = sharedPreferences.getBoolean("ConnectionStatusAS87") ? com.dalnenor.bleapi.enums.Enumeration.Device.AS87.getValue() : 0;
            return sharedPreferences.getBoolean("ConnectionStatusAS87") || isActivityDeviceConnected("ConnectionStatusAW85") || isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS98")||isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS87")||isActivityDeviceConnected("ConnectionStatusAS97") ? setConnectionStatus("ConnectionStatusAS87", "LastConnectionTimeStampActivitySensor") : getDeviceConnectionStatusInTime("LastConnectionTimeStampActivitySensor");
        } else return "";
    }

    /**
     * Same pattern as the AS87 status, with the AS98 flag, the AS98 device value and
     * LastConnectionTimeStampAS98.
     */
    private String setAS98ConnectionStatus() {
        if (isAS98DeviceAdded()) {
            Constants.currentActivityDeviceId = sharedPreferences.getBoolean("ConnectionStatusAS98") ? com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue() : 0;
            return sharedPreferences.getBoolean("ConnectionStatusAS98") || isActivityDeviceConnected("ConnectionStatusAW85") || isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS98")||isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS87")||isActivityDeviceConnected("ConnectionStatusAS97") ? setConnectionStatus("ConnectionStatusAS98", "LastConnectionTimeStampAS98") : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS98");
        } else return "";
    }

    /**
     * When ConnectionStatusAS95 is true the device id becomes the AS95 value and the text is the
     * synchronizing message while DashboardActivity.isAS95syncing is set, else the connected
     * label. When false the id becomes 0 and both inner branches end in the default message with
     * the time from LastConnectionTimeStampAS95.
     */
    private String setAS95ConnectionStatus() {
        if (isAS95DeviceAdded()) {
            if (sharedPreferences.getBoolean("ConnectionStatusAS95")) {
                Constants.currentActivityDeviceId = com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue();
                return DashboardActivity.isAS95syncing? activityBase.getResources().getString(R.string.as95_syncronizing) : setConnectionStatus("ConnectionStatusAS95", "LastConnectionTimeStampAS95");
            } else {
                Constants.currentActivityDeviceId = 0;
                return sharedPreferences.getBoolean("ConnectionStatusAS87") || isActivityDeviceConnected("ConnectionStatusAW85") || isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS98")||isActivityDeviceConnected("ConnectionStatusAS97")||isActivityDeviceConnected("ConnectionStatusAS87")||isActivityDeviceConnected("ConnectionStatusAS87") ? setConnectionStatus("ConnectionStatusAS95", "LastConnectionTimeStampAS95") : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS95");
            }
        }else return "";
    }

    /**
     * Same rules as the AS95 status, with the AS97 flag, AS97 syncing message and
     * LastConnectionTimeStampAS97.
     */
    private String setAS97ConnectionStatus() {
        if (isAS97DeviceAdded()) {
            if (sharedPreferences.getBoolean("ConnectionStatusAS97")) {
                Constants.currentActivityDeviceId = com.dalnenor.bleapi.enums.Enumeration.Device.AS97.getValue();
                return DashboardActivity.isAS97syncing ? activityBase.getResources().getString(R.string.as97_syncronizing) : setConnectionStatus("ConnectionStatusAS97", "LastConnectionTimeStampAS97");
            } else {
                Constants.currentActivityDeviceId = 0;
                return sharedPreferences.getBoolean("ConnectionStatusAS97") || isActivityDeviceConnected("ConnectionStatusAW85") || isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS98")||isActivityDeviceConnected("ConnectionStatusAS97")||isActivityDeviceConnected("ConnectionStatusAS87")||isActivityDeviceConnected("ConnectionStatusAS87") ? setConnectionStatus("ConnectionStatusAS97", "LastConnectionTimeStampAS97") : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS97");
            }
        } else return "";
    }

    /**
     * Same rules as the AS95 status, with the AS99 flag, AS99 syncing message and
     * LastConnectionTimeStampAS99.
     */
    private String setAS99ConnectionStatus() {
        if (isAS99DeviceAdded()) {
            if (sharedPreferences.getBoolean("ConnectionStatusAS99")) {
                Constants.currentActivityDeviceId = com.dalnenor.bleapi.enums.Enumeration.Device.AS99.getValue();
                return DashboardActivity.isAS99syncing ? activityBase.getResources().getString(R.string.AS99_lbl_syncronizing) : setConnectionStatus("ConnectionStatusAS99", "LastConnectionTimeStampAS99");
            } else {
                Constants.currentActivityDeviceId = 0;
                return sharedPreferences.getBoolean("ConnectionStatusAS99") || isActivityDeviceConnected("ConnectionStatusAW85") || isActivityDeviceConnected("ConnectionStatusAS95")||isActivityDeviceConnected("ConnectionStatusAS98")||isActivityDeviceConnected("ConnectionStatusAS97")||isActivityDeviceConnected("ConnectionStatusAS87")||isActivityDeviceConnected("ConnectionStatusAS87") ? setConnectionStatus("ConnectionStatusAS99", "LastConnectionTimeStampAS99") : getDeviceConnectionStatusInTime("LastConnectionTimeStampAS99");
            }
        } else return "";
    }

    /**
     * Rebuilds the status line on the UI thread, since it changes views, by calling
     * showSelectedDevices(true, text); with a null or empty text that call falls through to the
     * per-device statuses.
     */
    private void checkConnectedDeviceStatusViaSync(boolean isShowText, final String text) {
        if (activityBase != null && tvLastConnectionInstruction != null) {
            activityBase.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSelectedDevices(true, text);
                }
            });
        }
    }

    /**
     * Starts a fetch on the UI thread and then clears isActivityRecordAddedOrUpdated, so the next
     * onResume does not fetch again for the same change.
     */
    private void reFetchData() {
        if (activityBase != null) {
            activityBase.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchData();
                    Constants.isActivityRecordAddedOrUpdated = false;
                }
            });
        }
    }

    /**
     * A gauge update event reloads the displayed record.
     */
    @Subscribe
    public void onUpdateGauge(UpdateActivitySensorGuageEvent updateActivitySensorGuageEvent) {
        reFetchData();
    }

    /**
     * Rebuilds the status line first, then reloads the record.
     */
    @Subscribe
    public void onUpdateGaugeHeader(UpdateGuageHeaderEvent updateGuageHeaderEvent) {
        checkConnectedDeviceStatusViaSync(true, null);
        reFetchData();
    }

    /**
     * Passes no override text, so the status line is rebuilt from the per-device statuses.
     */
    @Subscribe
    public void onActivitySensorConnectionStatus(ActivitySensorConnectionStatus activitySensorConnectionStatus) {
        if (activityBase != null) {
            checkConnectedDeviceStatusViaSync(activitySensorConnectionStatus.getActivitySensorConnectionStatus(), null);
        }
    }

    /**
     * The AS95 status text is computed on the thread that delivers the event, and that call also
     * writes Constants.currentActivityDeviceId before the UI update is posted.
     */
    @Subscribe
    public void onAS95ConnectionStatus(AS95ConnectionStatus as95ConnectionStatus) {
        if (activityBase != null) {
            checkConnectedDeviceStatusViaSync(as95ConnectionStatus.getActivitySensorConnectionStatus(), setAS95ConnectionStatus());
        }
    }
    /**
     * As for AS95, with the AS98 status text as override.
     */
    @Subscribe
    public void onAS98ConnectionStatus(AS98ConnectionStatus as98ConnectionStatus) {
        if (activityBase != null) {
            checkConnectedDeviceStatusViaSync(as98ConnectionStatus.getActivitySensorConnectionStatus(), setAS98ConnectionStatus());
        }
    }

    /**
     * As for AS95, with the AS87 status text as override.
     */
    @Subscribe
    public void onAS87ConnectionStatus(AS87ConnectionStatus as87ConnectionStatus) {
        if (activityBase != null) {
            checkConnectedDeviceStatusViaSync(as87ConnectionStatus.getActivitySensorConnectionStatus(), setAS87ConnectionStatus());
        }
    }

    /**
     * As for AS95, with the AS97 status text as override.
     */
    @Subscribe
    public void onAS97ConnectionStatus(AS97ConnectionStatus as97ConnectionStatus) {
        if (activityBase != null) {
            checkConnectedDeviceStatusViaSync(as97ConnectionStatus.getActivitySensorConnectionStatus(), setAS97ConnectionStatus());
        }
    }

    /**
     * As for AS95, with the AS99 status text as override.
     */
    @Subscribe
    public void onAS99ConnectionStatus(AS99ConnectionStatus as99ConnectionStatus) {
        if (activityBase != null) {
            checkConnectedDeviceStatusViaSync(as99ConnectionStatus.getActivitySensorConnectionStatus(), setAS99ConnectionStatus());
        }
    }

    /**
     * The AW85 status text is used as the override; computing it changes no shared state.
     */
    @Subscribe
    public void onAW85ConnectionStatus(AW85ConnectionStatus aw85ConnectionStatus) {
        if (activityBase != null) {
            checkConnectedDeviceStatusViaSync(aw85ConnectionStatus.getActivitySensorConnectionStatus(), setAW85ConnectionStatus());
        }
    }
}
