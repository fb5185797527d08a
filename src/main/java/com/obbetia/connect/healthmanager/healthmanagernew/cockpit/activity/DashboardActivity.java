package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryOverviewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Synchronization;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalOverviewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.SettingsFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The main screen: the cockpit with the bottom menu that opens the diary, the goals and the
 * settings, each directly above the cockpit. While it is open a timer synchronises the account
 * in the background at the user's sync interval.
 */
public class DashboardActivity extends HMBaseViewBindingActivity implements View.OnClickListener {

    public static final String TAG = DashboardActivity.class.getSimpleName();
    /** Sync interval when the backend gave none, in minutes. */
    private static final int DEFAULT_SYNC_INTERVAL_MINUTES = 15;

    public static Timer timer;
    public static TimerTask timerTask;
    public static boolean syncStarted;
    /** True once the dashboard has loaded; uploads after a change wait for it. */
    public static boolean isCompleted;
    public static boolean isFirstTimeForCloudUser = true;
    public static boolean isAS87syncing, isAS95syncing, isAS97syncing, isAS98syncing, isAS99syncing, isDM20syncing;
    public static boolean isOpenECGGraphActivity;

    public boolean isScreenOrientationPortrait = true;
    public long RefreshEventLastTime;
    private View llBottomMenu, tvBottomMenuCockpit, tvBottomMenuDiary, tvBottomMenuGoals, tvBottomMenuSettings;

    /** The intent that opens the dashboard. */
    public static Intent getInstance(Context context) {
        return new Intent(context, DashboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }

    @Override
    public void initViews() {
        super.initViews();
        llBottomMenu = findViewById(R.id.llBottomMenu);
        tvBottomMenuCockpit = findViewById(R.id.tvBottomMenuCockpit);
        tvBottomMenuDiary = findViewById(R.id.tvBottomMenuDiary);
        tvBottomMenuGoals = findViewById(R.id.tvBottomMenuGoals);
        tvBottomMenuSettings = findViewById(R.id.tvBottomMenuSettings);
    }

    @Override
    public void postInitViews() {
    }

    @Override
    public void addListeners() {
        tvBottomMenuCockpit.setOnClickListener(this);
        tvBottomMenuDiary.setOnClickListener(this);
        tvBottomMenuGoals.setOnClickListener(this);
        tvBottomMenuSettings.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        loadDashboard(false);
    }

    /** Opens the cockpit as the only fragment and starts the background sync. */
    public void loadDashboard(boolean reload) {
        if (reload)
            isRequireLoadDeviceClassCategory = true;
        removeFrg(this, frgStack.size());
        pushFrg(this, CockpitFragment.getInstance(), null, CockpitFragment.TAG, true);
        isCompleted = true;
        startTimer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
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
        if (!isCurrentFragment(tag))
            openFragmentJustAfterCockpit(this, frg, tag, null);
    }

    @Override
    public void showBottomMenu(boolean show) {
        if (llBottomMenu != null)
            llBottomMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The cockpit shows the logo and the bottom menu; other screens set up their own toolbar. */
    @Override
    public void handleToolbarBottomMenu(HMBaseViewBindingActivity activity, String tag) {
        if (CockpitFragment.TAG.equals(tag)) {
            new ToolbarBottomMenuControl(activity, tag, getString(R.string.app_name), true, false, true,
                    false, false, false, false, "", true, false, "").handleToolbarBottomMenu();
        } else {
            super.handleToolbarBottomMenu(activity, tag);
        }
    }

    @Override
    public void onBackPressed() {
        if (frgStack.size() > 1) {
            removeFrg(this, 1);
        } else {
            finish();
        }
    }

    /** Runs the account synchronisation every sync interval, for an account user only. */
    private void startTimer() {
        if (timer != null || Constants.USER_ID <= 0)
            return;
        int minutes = getSharedPreferences("Synchronization", 0).getInt("SyncIntervalTime_" + Constants.USER_ID, 0);
        long period = (minutes > 0 ? minutes : DEFAULT_SYNC_INTERVAL_MINUTES) * 60_000L;
        final Context context = getApplicationContext();
        timer = new Timer("DashboardSync", true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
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
                    Constants.BACKGROUND_SYNC = false;
                    syncStarted = false;
                }
            }
        };
        timer.schedule(timerTask, period, period);
    }

    public static void stopTimer() {
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        timerTask = null;
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            stopTimer();
            isCompleted = false;
        }
        super.onDestroy();
    }
}
