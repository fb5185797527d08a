/*
 * Runs the app's main screen: it clears the fragment stack down to the cockpit, wires the bottom
 * menu and the user spinner, and starts the periodic account sync for signed-in users or, for
 * guests, a download of the read-only tables once a network is there. Two static timers outlive
 * any single instance, the sync timer and the Google Fit upload timer, and each is stopped before
 * a user switch or a logout clears Constants.USER_ID, which the Google Fit upload reads. Much of
 * the shared state lives in Constants and in static fields here, such as syncStarted and
 * isCompleted, read by other screens and background threads. A user switch marks the chosen user
 * last active and restarts at SplashActivity; logout runs an AsyncTask that then opens
 * UserActivity on a cleared task.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.events.ShowPopUP;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoogleFitQueue;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.UserSynchronizationSettings;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoogleFitDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.Interface.HandleRefreshEvent;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.adapter.UserProfileSpinnerAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.DataTransferIndicatorDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.BF950AdvancedUserSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryOverviewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Synchronization;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalOverviewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForWater;
import com.obbetia.connect.healthmanager.healthmanagernew.util.ECGDataTransferDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.ECGDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMGoogleFitHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.SettingsFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The main screen: the cockpit with the bottom menu that opens the diary, the goals and the
 * settings, each directly above the cockpit. While it is open a timer synchronises the account
 * in the background at the user's sync interval.
 */
public class DashboardActivity extends HMBaseViewBindingActivity implements View.OnClickListener {

    public static final String TAG = DashboardActivity.class.getSimpleName();
    /** Sync interval when the backend gave none, in minutes. */
    private static final int DEFAULT_SYNC_INTERVAL_MINUTES = 30;
    /** Google Fit upload interval, in minutes. */
    private static final int GOOGLE_FIT_SYNC_MINUTES = 15;
    /**
     * One upload timer per process: being static, a second dashboard instance finds it running and
     * prepareGoogleFitDatas returns early; null means none is scheduled.
     */
    private static Timer googleFitTimer;

    /**
     * Static and public so stopTimer can be called without an instance; both fields are null after
     * stopTimer.
     */
    public static Timer timer;
    public static TimerTask timerTask;
    /**
     * True while a sync tick runs; it also blocks a tick of a newly started timer while a
     * cancelled timer's run is still finishing, since Timer.cancel does not stop a run in
     * progress.
     */
    public static boolean syncStarted;
    /** True once the dashboard has loaded; uploads after a change wait for it. */
    public static boolean isCompleted;
    public static boolean isFirstTimeForCloudUser = true;
    public static boolean isAS87syncing, isAS95syncing, isAS97syncing, isAS98syncing, isAS99syncing, isDM20syncing;
    public static boolean isOpenECGGraphActivity;

    public BleApiForNewScale bleApiForNewScale;
    public BleApiForWater bleApiForWater;
    public HandleRefreshEvent refreshEvent;
    public DataTransferIndicatorDialog dataTransferIndicatorDialog;
    public long RefreshEventLastTime;
    private View llBottomMenu, tvBottomMenuCockpit, tvBottomMenuDiary, tvBottomMenuGoals, tvBottomMenuSettings;
    /** A guest's download of the read-only tables, once per dashboard when a connection is there. */
    private BroadcastReceiver mDataConnectivityChangeListener;
    /**
     * isGuestSyncCompleted limits the guest download to one attempt per dashboard instance;
     * isFirstTime, read from preferences, decides whether that download shows a progress dialog.
     */
    private boolean isGuestSyncCompleted, isFirstTime;
    private ProgressDialog syncProgressDialog;
    private SharedPreferences synchronizationPreferences;
    private Spinner spUserProfile;
    /**
     * Index of the signed-in user in the spinner list; stays 0 when that user is not found, so the
     * first row is then selected.
     */
    private int currentUserPosition;

    /** The intent that opens the dashboard. */
    public static Intent getInstance(Context context) {
        return new Intent(context, DashboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Read by GetDownloadOnlyTablesTask, also when the user becomes a guest on the dashboard.
        synchronizationPreferences = getSharedPreferences("Synchronization", MODE_PRIVATE);
        // A failure is logged and the screen still opens; initiateScanProcessOnResume checks
        // mBleApi for null before scanning.
        try {
            mBleApi = com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi.getInstance(getApplicationContext());
        } catch (Exception e) {
            App.error(TAG, "no Bluetooth LE", e);
        }
        // For a guest this only sets BACKGROUND_SYNC and reads whether it is the first download;
        // the download itself starts from the connectivity receiver built next.
        if (Constants.IS_GUEST) {
            try {
                runSyncBackgroundForDownloadOnlyTables();
            } catch (Exception e) {
                App.error(TAG, "onCreate()", e);
            }
        }
        mDataConnectivityChangeListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_NO_CONNECTIVITY is true only when every network is gone.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // The value is EXTRA_NO_CONNECTIVITY, true when no network is left; the test
                    // that follows therefore takes its first branch only while some network is up,
                    // for a guest whose download has not been tried yet.
                    boolean isNetworkAvailable = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (!isNetworkAvailable && Constants.IS_GUEST && !isGuestSyncCompleted) {
                        // Set before haveInternet is checked, so when that check fails no later
                        // broadcast tries again on this instance.
                        isGuestSyncCompleted = true;
                        Constants.isGuestUserSynchronizationCompleted = false;
                        if (haveInternet()) {
                            new GetDownloadOnlyTablesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        // Reached for signed-in users, when no network is left, and after the
                        // first attempt, so the completion flag does not stay false in those
                        // cases.
                        Constants.isGuestUserSynchronizationCompleted = true;
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts and BLE notifications reach the
        // dashboard only while it is in front, and each unregister has a matching register before
        // it.
        registerReceiver(mDataConnectivityChangeListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi.registerForNotifications(this);
    }

    @Override
    protected void onPause() {
        com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi.unRegisterForNotifications(this);
        unregisterReceiver(mDataConnectivityChangeListener);
        super.onPause();
    }

    /**
     * An ECG device asks: once connected, whether to transfer its values; once its records are
     * read, which of their ECG data to download.
     */
    @Subscribe
    public void onShowPopUP(ShowPopUP event) {
        // runOnUiThread lets the event come from any thread: it runs at once on the main thread
        // and posts otherwise. A request to download row data gets the ECG download dialog, every
        // other event the transfer question.
        runOnUiThread(() -> show(TAG, event.isForEcgRowDataDownload() ? ECGDialogFragment.getInstance(this, event.getEcgUtilities())
                : ECGDataTransferDialogFragment.getInstance(this, event.getEcgUtilities()), getFragmentManager()));
    }

    @Override
    public void initViews() {
        super.initViews();
        llBottomMenu = findViewById(R.id.llBottomMenu);
        tvBottomMenuCockpit = findViewById(R.id.tvBottomMenuCockpit);
        tvBottomMenuDiary = findViewById(R.id.tvBottomMenuDiary);
        tvBottomMenuGoals = findViewById(R.id.tvBottomMenuGoals);
        tvBottomMenuSettings = findViewById(R.id.tvBottomMenuSettings);
        spUserProfile = findViewById(R.id.spUserProfile);
    }

    /** The user spinner: the stored users (the current one first), then the row that adds an account. */
    @Override
    public void postInitViews() {
        // Users come in the helper's order: stored users with ids 5 and 7 and USER_ID 7 give
        // currentUserPosition 1, and the add-account row lands at index 2.
        ArrayList<UserProfileSpinnerAdapter.UserDetailsProfile> profiles = new ArrayList<>();
        for (UserDetails user : new UserDataHelper(this).getAllUsersDetails()) {
            if (user.getUserId() == Constants.USER_ID)
                currentUserPosition = profiles.size();
            Bitmap picture = Utilities.StringToBitMap(user.getImageData());
            // A user without a decodable picture gets image resource 0, which never matches the
            // add-account icon, since a resource id is never 0.
            profiles.add(picture != null ? new UserProfileSpinnerAdapter.UserDetailsProfile(picture, user) : new UserProfileSpinnerAdapter.UserDetailsProfile(0, user));
        }
        UserDetails addAccount = new UserDetails();
        // A blank UserDetails only carries the row's label; onUserProfileSelected tells this row
        // apart by its icon, not by its user id.
        addAccount.setFirstName(getString(R.string.Dashboard_lbl_AddAccount));
        profiles.add(new UserProfileSpinnerAdapter.UserDetailsProfile(R.drawable.icon_add_account, addAccount));
        spUserProfile.setAdapter(new UserProfileSpinnerAdapter(this, profiles));
        // Spinner reports its first selection through onItemSelected as well; selecting the
        // signed-in user then does nothing, because onUserProfileSelected ignores the current
        // user's id.
        spUserProfile.setSelection(currentUserPosition);
    }

    @Override
    public void addListeners() {
        tvBottomMenuCockpit.setOnClickListener(this);
        tvBottomMenuDiary.setOnClickListener(this);
        tvBottomMenuGoals.setOnClickListener(this);
        tvBottomMenuSettings.setOnClickListener(this);
        if (ivToolbarProfilePic != null)
            ivToolbarProfilePic.setOnClickListener(v -> spUserProfile.performClick());
        spUserProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onUserProfileSelected((UserProfileSpinnerAdapter.UserDetailsProfile) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The add-account row opens the start screen for a new account; another user becomes the last
     * active one and the app starts again at the launcher, which opens that user's dashboard.
     */
    private void onUserProfileSelected(UserProfileSpinnerAdapter.UserDetailsProfile profile) {
        if (profile.getImgRes() == R.drawable.icon_add_account) {
            // Putting the spinner back on the signed-in user stops it showing the add-account row,
            // and lets a later tap on that row fire onItemSelected again, which choosing the same
            // position twice would not.
            spUserProfile.setSelection(currentUserPosition);
            Intent intent = new Intent(this, UserActivity.class);
            intent.putExtra(UserActivity.INT_isAddNewAccount, true);
            startActivityWithAnimation(intent);
        } else if (profile.getUser().getUserId() != Constants.USER_ID) {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            try {
                // In SQLite UserId = ? yields 1 for the matching row and 0 for all others, so one
                // statement marks only the chosen user last active: choosing id 7 with users 5 and
                // 7 writes 0 to 5 and 1 to 7.
                db.execSQL("Update User set IsLastActive = (UserId = ?)", new Object[]{profile.getUser().getUserId()});
            } finally {
                // Closed in finally so a failed update does not leave the database open.
                DatabaseManager.getInstance().closeDatabase();
            }
            // Both timers stop before USER_ID is cleared, so no later tick runs with the old or an
            // empty user id; a run already in progress still finishes.
            stopTimer();
            stopGoogleFitSyncQTimer(TAG);
            Constants.USER_ID = 0;
            Constants.IS_CLOUD = false;
            Constants.IS_GUEST = false;
            startActivity(new Intent(this, SplashActivity.class));
            // Finishing removes this dashboard, so back cannot return to the previous user's
            // screen.
            finish();
        }
    }

    @Override
    public void loadData() {
        loadDashboard(false);
    }

    /** Opens the cockpit as the only fragment and starts the background sync. */
    public void loadDashboard(boolean reload) {
        if (reload)
            isRequireLoadDeviceClassCategory = true;
        // Removes every fragment on the stack before the cockpit is pushed, so the cockpit is the
        // only one afterwards.
        removeFrg(this, frgStack.size());
        pushFrg(this, CockpitFragment.getInstance(), null, CockpitFragment.TAG, true);
        // Set before any sync starts, so work that waits for the loaded dashboard may go ahead
        // from here on.
        isCompleted = true;
        currentUserDetail = new UserDataHelper(this).getCurrentUserDetails(Constants.USER_ID);
        if (!Constants.IS_GUEST) {
            setUserAutomaticSyncSettings();
            // The interval is stored per user under SyncIntervalTime_ plus the user id; with none
            // stored 30 minutes is used, and runSyncBackground maps 0 or less to 30 as well.
            runSyncBackground(getSharedPreferences("Synchronization", 0).getInt("SyncIntervalTime_" + Constants.USER_ID, DEFAULT_SYNC_INTERVAL_MINUTES));
        }
        // Only an already prepared Google Fit link restarts its timer here, and
        // prepareGoogleFitDatas(false) then keeps the existing queue.
        if (getSharedPreferences(HMGoogleFitHelper.GOOGLE_FIT_PREFERENCE, 0).getBoolean(HMGoogleFitHelper.GOOGLE_FIT_PREPARED, false))
            prepareGoogleFitDatas(false);
    }

    /**
     * The user's automatic sync choices, which decide whether a change is uploaded at once. Without
     * a stored UserSyncSettings row the user syncs on any connection, as Utility.isInternetTobeUsed rules.
     */
    private void setUserAutomaticSyncSettings() {
        UserSynchronizationSettings settings = new SettingsDataHelper(this).getAutomaticSynchronizationSettingsForUser();
        // A row id above 0 means a row was stored: a stored row with auto sync off sets
        // isAutomaticSyncStart false, while no row (id 0) sets all three true.
        boolean stored = settings.getSyncSettingsId() > 0;
        Constants.isAutomaticSyncStart = !stored || settings.isIsAutoSync();
        Constants.isAutomaticSyncWifiSelected = !stored || settings.isWireless();
        Constants.isAutomaticSyncMobileDataSelected = !stored || settings.isMobileDataConnection();
    }

    public void updateCurrentUserData(UserDetails userDetails) {
        currentUserDetail = userDetails;
    }

    /** After a manual sync: the user, its goals and its cockpit configuration are read again. */
    public void updateUserAndGoalAfterSync() {
        currentUserDetail = new UserDataHelper(this).getCurrentUserDetails(Constants.USER_ID);
        isRequireLoadDeviceClassCategory = true;
        // Only a cockpit on top of the stack reloads at once.
        if (isCurrentFragment(CockpitFragment.TAG))
            ((CockpitFragment) frgStack.peek()).loadData();
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    // ---- Google Fit ----

    /** Fills the Google Fit queue from the stored activity and sleep data and starts the upload timer. */
    public void prepareGoogleFitDatas(boolean fillQueue) {
        final GoogleFitDataHelper helper = new GoogleFitDataHelper(this);
        SharedPreferences prefs = getSharedPreferences(HMGoogleFitHelper.GOOGLE_FIT_PREFERENCE, 0);
        // The queue is filled on the first preparation or when fillQueue forces it; the flag is
        // written only after the helper returns, so if the helper throws, the next call tries
        // again.
        if (fillQueue || !prefs.getBoolean(HMGoogleFitHelper.GOOGLE_FIT_PREPARED, false)) {
            helper.prepareDataForGoogleFitQueue();
            prefs.edit().putBoolean(HMGoogleFitHelper.GOOGLE_FIT_PREPARED, true).apply();
        }
        // A timer already running keeps its schedule, and no second one is started.
        if (googleFitTimer != null)
            return;
        final Context context = getApplicationContext();
        // A daemon thread, so the timer alone does not keep the process alive.
        googleFitTimer = new Timer("GoogleFitSync", true);
        // The first upload runs at once (delay 0), then every 15 minutes, 900,000 ms; the task
        // runs on the timer's thread, where the blocking waits of the upload are allowed.
        googleFitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadGoogleFitQueue(context, helper);
            }
        }, 0, GOOGLE_FIT_SYNC_MINUTES * 60_000L);
    }

    /**
     * Hands the user's unsynced queue rows to Google Fit's history (deletions as delete requests,
     * the others as inserts); rows it accepts are marked synced, the others count one more attempt.
     */
    private static void uploadGoogleFitQueue(Context context, GoogleFitDataHelper helper) {
        // Read anew on every run, so a changed sign-in is picked up by the next upload.
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(context, HMGoogleFitHelper.getFitnessOptions());
        ArrayList<GoogleFitQueue> queue = helper.getGoogleFitQueueData();
        // With nothing queued nothing is written back.
        if (queue == null || queue.isEmpty())
            return;
        HistoryClient history = Fitness.getHistoryClient(context, account);
        ArrayList<GoogleFitQueue> answered = new ArrayList<>();
        for (GoogleFitQueue row : queue) {
            // Rows of another user are left out of the write-back, so they keep their status and
            // attempt count.
            if (row.getUserId() != Constants.USER_ID)
                continue;
            try {
                // Each row's value is a DataSet stored as Gson JSON; a row that does not parse
                // fails into the catch and counts one attempt.
                DataSet dataSet = new Gson().fromJson(row.getValue(), DataSet.class);
                Task<Void> answer;
                if (row.getRequestType() == GoogleFitDataHelper.GoogleFitMode.DELETE.getValue()) {
                    // A delete covers the span from the first point's start to the last point's
                    // end; a set with no points throws at get(0) and counts as a failed attempt.
                    List<DataPoint> points = dataSet.getDataPoints();
                    answer = history.deleteData(new DataDeleteRequest.Builder()
                            .setTimeInterval(points.get(0).getStartTime(TimeUnit.MILLISECONDS), points.get(points.size() - 1).getEndTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
                            .addDataSource(dataSet.getDataSource())
                            .build());
                } else {
                    answer = history.insertData(dataSet);
                }
                // Tasks.await blocks this thread until Google Fit answers and throws when the task
                // fails, so rows are sent one at a time and a failure lands in the catch.
                Tasks.await(answer);
                row.setSyncStatus(GoogleFitDataHelper.GoogleFitSyncStatus.Synced.getValue());
            } catch (Exception e) {
                App.error(TAG, "Google Fit upload of queue row " + row.getGoogleFitQueueId(), e);
                // Only the attempt count changes on failure; the row's sync status is left as it
                // was.
                row.setAttempts(row.getAttempts() + 1);
            }
            answered.add(row);
        }
        // Successes and failures of this run are written back together in one call after the loop.
        helper.updateSyncStatus(answered);
    }

    public void stopGoogleFitSyncQTimer(String from) {
        App.debug(TAG, "stopGoogleFitSyncQTimer from:" + from);
        // Cancel lets a running upload finish; clearing the field lets the next
        // prepareGoogleFitDatas start a new timer.
        if (googleFitTimer != null) {
            googleFitTimer.cancel();
            googleFitTimer = null;
        }
    }

    public void clearFitnessSyncQ(String from) {
        App.debug(TAG, "clearFitnessSyncQ from:" + from);
        new GoogleFitDataHelper(this).deleteGoogleFitSyncQData(Constants.USER_ID);
    }

    /** Google signed the user out of Fit: sharing is switched off until the user turns it on again. */
    public void googleSignInDisabled(String from, Exception e) {
        App.error(TAG, "googleSignInDisabled from:" + from, e);
        stopGoogleFitSyncQTimer(from);
        // Clearing the prepared flag keeps loadDashboard from restarting the timer and makes the
        // next prepareGoogleFitDatas refill the queue.
        getSharedPreferences(HMGoogleFitHelper.GOOGLE_FIT_PREFERENCE, 0).edit()
                .putBoolean(HMGoogleFitHelper.GOOGLE_FIT_PREPARED, false).apply();
    }

    /** Scans again for the paired devices (a pulled overview asks for a new transfer). */
    public void initiateScanProcessOnResume() {
        // Does nothing when onCreate could not obtain a BleApi instance.
        if (mBleApi != null)
            mBleApi.startScanning();
    }

    /** The AW85 watch's days are read into the activity overview that is open (with the sync dialog when asked). */
    public void getAW85TransferData(boolean showProgress) {
        if (showProgress)
            showAW85SyncProgressDialog();
        // Every fragment on the stack is searched, not only the top one, and each activity page of
        // its pager gets the request.
        for (Fragment frg : frgStack) {
            if (frg instanceof OverviewCommonBaseFragment && ((OverviewCommonBaseFragment) frg).fragmentsForThreeTabPager != null) {
                for (Fragment page : ((OverviewCommonBaseFragment) frg).fragmentsForThreeTabPager) {
                    if (page instanceof OverviewActivityMeasurementFragment)
                        ((OverviewActivityMeasurementFragment) page).getAW85TransferData();
                }
            }
        }
    }

    /** The BF950 user switched the scale to pregnancy or tare mode: its settings screen opens. */
    public void moveToBF950AdvancedScaleSettingsScreen(int userMode) {
        // The chosen pregnancy or tare mode travels as userMode; the settings fragment is pushed
        // over the current stack.
        pushFrg(this, BF950AdvancedUserSettingsFragment.getInstance(this, null, new Bundle(), true, userMode), new Bundle(), true);
    }

    // ---- BF950 user modes ----

    /** The scale's target weight differs from the app's goal: the user may send the goal to it. */
    public void openTargetMistmatchDialog(final String scaleName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Common_lbl_AlertHeader);
        builder.setMessage(getString(R.string.Dashboard_lbl_TargetWeightMismatch, scaleName));
        // Only OK writes the app's goal to the scale; Cancel just closes the dialog and the two
        // values stay different.
        builder.setPositiveButton(R.string.Common_btn_Ok, (dialog, which) -> {
            dismiss(TAG, dialog);
            writeTargetWeightBF105OrBF1000(this, scaleName);
        });
        builder.setNegativeButton(R.string.Common_btn_Cancel, (dialog, which) -> dismiss(TAG, dialog));
        show(TAG, builder.create());
    }

    /** Tells the user the scale left pregnancy mode; with readTargetWeight the scale's target is read again. */
    public void showPregnancyTurnOffDialog(final boolean readTargetWeight) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.BF950_Pregnancy_mode);
        builder.setMessage(R.string.Dashboard_lbl_PregnancyModeOff);
        builder.setPositiveButton(R.string.Common_btn_Ok, (dialog, which) -> {
            dismiss(TAG, dialog);
            // The scale's target is read back only when asked for, and only after the user
            // confirms the message.
            if (readTargetWeight)
                readTargetWeight(this, "BF950");
        });
        show(TAG, builder.create());
    }

    /** The water bottle's "synchronising" note on the toolbar. */
    public void showHideWaterSync(boolean syncing) {
        if (tvToolbarRight == null)
            return;
        // The text is set only when syncing; when hiding, only the visibility changes and the old
        // text stays in place.
        if (syncing)
            tvToolbarRight.setText(R.string.DM20_lbl_Syncronizing);
        showHideToolbarTextRight(syncing);
    }

    /** The progress dialog while the AW85 watch transfers its days. */
    public void showAW85SyncProgressDialog() {
        // The held dialog is reused only when its context is this very activity; otherwise a new
        // one is built here, so the dialog never shows on another activity's window.
        if (progressDialog == null || progressDialog.getContext() != this)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Sync_AW85));
        progressDialog.setCancelable(false);
        show(TAG, progressDialog);
    }

    /** Closes the BF950 user's current pregnancy or tare settings row. */
    public void updateAdvancedScaleSettings() {
        // Nothing is written when no BF950 user is chosen; the user's mode picks which settings
        // row is closed.
        if (Constants.currentBF950User != null)
            new AdvancedScaleSettingsDataHelper(this).updateAdvancedScaleSettings(prepareContentValueForASS(), Constants.currentBF950User.getUserMode());
    }

    /** The advanced settings of a user back in normal mode: no mode is on. */
    public String prepareAdvancedUserSettingsData() {
        try {
            // Builds a JSON object whose Status is 0; the checked JSONException must be caught,
            // and then an empty string comes back.
            return new JSONObject().put("Status", 0).toString();
        } catch (JSONException e) {
            App.error(TAG, "prepareAdvancedUserSettingsData", e);
            return "";
        }
    }

    // ---- trackers: disconnect and forget before another one is added ----

    private void disconnect(Class<?> service) {
        Intent intent = new Intent(getApplicationContext(), service);
        // The service receives the disconnectService extra through startService; a service that is
        // not running is created to receive it.
        intent.putExtra("disconnectService", true);
        startService(intent);
    }

    /** Forgets the tracker of suffix in "ConnectionPreferences". */
    private void clearPreferences(String suffix, String macKey, String addedKey, String disconnectedKey) {
        // Putting null for a string removes its key, and commit writes before returning, so the
        // tracker is forgotten before the next step, such as adding another one, begins. For AS87
        // the keys are LastConnectedDeviceNameAS87, LastConnectedDeviceMacAS87, AS87_MACAdress,
        // AS87Added, isAS87Added, isDisconnectedButAddedAS87 and ConnectionStatusAS87.
        getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE).edit()
                .putString("LastConnectedDeviceName" + suffix, null)
                .putString("LastConnectedDeviceMac" + suffix, null)
                .putString(macKey, null)
                .putBoolean(addedKey, false)
                .putBoolean("is" + suffix + "Added", false)
                .putBoolean(disconnectedKey, false)
                .putBoolean("ConnectionStatus" + suffix, false)
                .commit();
    }

    public void disconnetDeviceAS87() {
        disconnect(AS87Service.class);
    }

    public void disconnetDeviceAS95() {
        // AS95 is reached through ScannerService, not through a service named after it.
        disconnect(ScannerService.class);
    }

    public void disconnetDeviceAS97() {
        disconnect(AS97Service.class);
    }

    public void disconnetDeviceAS98() {
        disconnect(AS98ScannerService.class);
    }

    public void clearPreferencesAS87() {
        clearPreferences("AS87", "AS87_MACAdress", "AS87Added", "isDisconnectedButAddedAS87");
    }

    public void clearPreferencesAS95() {
        // AS95 and AS98 share the key isDisconnectedButAdded, so clearing either one resets it for
        // both; their MAC and added keys start lower-case, and keys are case-sensitive.
        clearPreferences("AS95", "as95_MACAdress", "as95Added", "isDisconnectedButAdded");
    }

    public void clearPreferencesAS97() {
        clearPreferences("AS97", "AS97_MACAdress", "AS97Added", "isDisconnectedButAddedAS97");
    }

    public void clearPreferencesAS98() {
        clearPreferences("AS98", "as98_MACAdress", "as98Added", "isDisconnectedButAdded");
    }

    // ---- log out ----

    /**
     * Logs the current user out (or, with deleteUser, deletes it) and opens the start screen;
     * openDeleteUserForGDPREmailView runs it.
     */
    public DeleteUserForGDPREmail logoutUser(boolean deleteUser, String email, int userId, HMBaseViewBindingActivity activity, boolean forGDPR, String from) {
        // email, forGDPR and from only appear in this log line; the deleting or logging out
        // happens in the returned task.
        App.debug(TAG, "logoutUser user:" + userId + " from:" + from + " gdpr:" + forGDPR);
        // Timers stop at once, before the task is even run, so no new sync starts while the user
        // is being removed.
        stopTimer();
        stopGoogleFitSyncQTimer(HMGoogleFitHelper.FROM_LOGOUT_USER);
        return new DeleteUserForGDPREmail(activity, deleteUser);
    }

    public void openDeleteUserForGDPREmailView(DeleteUserForGDPREmail task) {
        // A null task is ignored; an AsyncTask runs only once, so each logout needs a fresh task
        // from logoutUser.
        if (task != null)
            task.execute();
    }

    /**
     * A static nested class, so it holds only the activity handed to it, with no hidden reference
     * to a dashboard.
     */
    public static class DeleteUserForGDPREmail extends AsyncTask<Void, Void, Void> {
        private final HMBaseViewBindingActivity activity;
        private final boolean deleteUser;

        DeleteUserForGDPREmail(HMBaseViewBindingActivity activity, boolean deleteUser) {
            this.activity = activity;
            this.deleteUser = deleteUser;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            UserDataHelper userDataHelper = new UserDataHelper(activity);
            if (deleteUser) {
                // Deleting is left to the activity's deleteUser; the Constants reset that follows
                // happens only in the logout branch.
                activity.deleteUser(activity, userDataHelper, activity.getSharedPreferences("Synchronization", 0), TAG);
            } else {
                userDataHelper.updateActiveUser();
                Constants.USER_ID = 0;
                Constants.IS_CLOUD = false;
                Constants.IS_GUEST = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the main thread after the background work; from here on the dashboard counts
            // as not loaded.
            isCompleted = false;
            Intent intent = new Intent(activity, UserActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the task first, so back from the start
            // screen cannot return to the dashboard.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityWithAnimation(intent);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids that match no menu entry fall through without effect.
        if (id == R.id.tvBottomMenuCockpit) {
            openCockpit(this, null);
        } else if (id == R.id.tvBottomMenuDiary) {
            openMenu(DiaryOverviewFragment.getInstance(this), DiaryOverviewFragment.TAG);
        } else if (id == R.id.tvBottomMenuGoals) {
            openMenu(GoalOverviewFragment.getInstance(), GoalOverviewFragment.TAG);
        } else if (id == R.id.tvBottomMenuSettings) {
            openMenu(SettingsFragment.getInstance(), SettingsFragment.TAG);
        }
    }

    private void openMenu(Fragment frg, String tag) {
        // Tapping the entry of the screen already on top does nothing, so repeated taps do not
        // stack copies.
        if (!isCurrentFragment(tag))
            openFragmentJustAfterCockpit(this, frg, tag, null);
    }

    @Override
    public void showBottomMenu(boolean show) {
        // May run before initViews has found the menu; then nothing changes.
        if (llBottomMenu != null)
            llBottomMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The cockpit shows the logo and the bottom menu; other screens set up their own toolbar. */
    @Override
    public void handleToolbarBottomMenu(HMBaseViewBindingActivity activity, String tag) {
        // Only the cockpit's tag gets this toolbar setup; every other tag goes to the base
        // activity's setup.
        if (CockpitFragment.TAG.equals(tag)) {
            new ToolbarBottomMenuControl(activity, tag, getString(R.string.app_name), true, false, true,
                    false, false, false, false, "", true, false, "").handleToolbarBottomMenu();
        } else {
            super.handleToolbarBottomMenu(activity, tag);
        }
    }

    /** A page of an overview pager: the toolbar set up for its tag, with or without the bottom menu. */
    public void handleToolbarBottomMenu(String tag, boolean showBottomMenu) {
        handleToolbarBottomMenu(this, tag);
        showBottomMenu(showBottomMenu);
    }

    @Override
    public void onBackPressed() {
        // A top fragment that handles back itself ends the handling here.
        if (!topFragmentLetsBackThrough())
            return;
        if (frgStack.size() > 1) {
            // With more than one fragment, backCount() of them are removed; with only the cockpit
            // left the activity finishes, and onDestroy then stops the sync timer.
            removeFrg(this, backCount());
        } else {
            finish();
        }
    }

    /** (Re)starts the account synchronisation every minutes. */
    public void runSyncBackground(int minutes) {
        // Stopping first keeps at most one sync timer alive, however often this is called.
        stopTimer();
        // 0 or a negative value falls back to 30 minutes; 15 gives 900,000 ms. The L suffix makes
        // the product long, since 40,000 minutes in int arithmetic would pass Integer.MAX_VALUE
        // (2,400,000,000 against 2,147,483,647).
        long period = (minutes > 0 ? minutes : DEFAULT_SYNC_INTERVAL_MINUTES) * 60_000L;
        final Context context = getApplicationContext();
        // A daemon thread, so the timer alone does not keep the process alive, and the sync runs
        // off the main thread.
        timer = new Timer("DashboardSync", true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A tick is skipped, not queued, while a run from any timer or a manual sync is in
                // progress.
                if (syncStarted || Constants.IS_MANUAL_SYNC_RUNNING)
                    return;
                syncStarted = true;
                try {
                    Constants.BACKGROUND_SYNC = true;
                    int result = new Synchronization(context).startSynchronization();
                    App.debug(TAG, "background sync result: " + result);
                } catch (Exception e) {
                    App.error(TAG, "background sync", e);
                } finally {
                    // finally resets both flags even when the sync throws, so later ticks are not
                    // blocked for good.
                    Constants.BACKGROUND_SYNC = false;
                    syncStarted = false;
                }
            }
        };
        // The first run comes after one full period, not at once.
        timer.schedule(timerTask, period, period);
    }

    public static void stopTimer() {
        // Both fields end null, so a second call does nothing and runSyncBackground can start
        // afresh.
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks from the timer's queue.
            timer.purge();
        }
        timer = null;
        timerTask = null;
    }

    /**
     * Decides whether the guest download shows a progress dialog (only the first one).
     */
    public void runSyncBackgroundForDownloadOnlyTables() {
        // Only BACKGROUND_SYNC and the dialog choice are set here; GetDownloadOnlyTablesTask's
        // onPostExecute clears BACKGROUND_SYNC again.
        Constants.BACKGROUND_SYNC = true;
        synchronizationPreferences = getSharedPreferences("Synchronization", MODE_PRIVATE);
        // Defaults to true while the preference was never written, so the first guest download
        // shows the dialog.
        isFirstTime = synchronizationPreferences.getBoolean("FirstTimeSynchronization", true);
    }

    /** Guest download of the read-only tables; status 0 clears FirstTimeSynchronization. */
    public class GetDownloadOnlyTablesTask extends AsyncTask<Void, String, Integer> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, where the dialog can be shown.
            if (isFirstTime) {
                if (syncProgressDialog == null) {
                    syncProgressDialog = new ProgressDialog(DashboardActivity.this);
                }
                syncProgressDialog.setMessage(getResources().getString(R.string.GuestUser_Synchronization));
                syncProgressDialog.setCancelable(false);
                syncProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // The returned status decides whether the first-time preference is cleared.
            return new Synchronization(DashboardActivity.this).synchronizeDownloadOnlyTables();
        }

        @Override
        protected void onPostExecute(Integer status) {
            if (isFirstTime) {
                isFirstTime = false;
                // The dialog exists here because onPreExecute built it under the same isFirstTime
                // value.
                if (syncProgressDialog.isShowing()) {
                    syncProgressDialog.dismiss();
                }
            }
            // Only status 0 clears the preference: a failed first download leaves it true, so the
            // next dashboard shows the dialog again, while a success ends it; commit writes before
            // returning.
            if (status == 0 && synchronizationPreferences.getBoolean("FirstTimeSynchronization", true)) {
                synchronizationPreferences.edit().putBoolean("FirstTimeSynchronization", false).commit();
            }
            Constants.BACKGROUND_SYNC = false;
            Constants.isGuestUserSynchronizationCompleted = true;
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed for a configuration change, so the
        // static timer keeps running for the dashboard that replaces it.
        if (isFinishing()) {
            stopTimer();
            isCompleted = false;
        }
        // A new dashboard gets a new cockpit.
        if (CockpitFragment.frgCockpit != null && CockpitFragment.frgCockpit.getActivity() == this)
            CockpitFragment.frgCockpit = null;
        super.onDestroy();
    }
}
