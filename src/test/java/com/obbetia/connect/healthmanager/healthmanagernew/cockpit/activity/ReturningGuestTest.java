package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A guest whose phone restarted uses the screens that read the session's settings. */
@RunWith(RobolectricTestRunner.class)
public class ReturningGuestTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void theSleepAndStepsGoalsSaveOneRowEachAndKeepTheStoredSettings() throws InterruptedException {
        DashboardActivity dashboard = startAsReturningGuest();
        dashboard.findViewById(R.id.tvBottomMenuGoals).performClick();
        idle();
        dashboard.ivToolbarInfo.performClick();
        idle();

        dashboard.findViewById(R.id.tvSleep).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(GoalSettingsSleepFragment.TAG));
        ((CompoundButton) dashboard.findViewById(R.id.sbActivateSleepTarget)).setChecked(true);
        ((EditText) dashboard.findViewById(R.id.etSleep)).setText("7:30");
        dashboard.findViewById(R.id.btnNextSleep).performClick();
        waitFor(() -> goals("Sleep") > 0);
        idle();
        assertEquals(1, goals("Sleep"));

        dashboard.onBackPressed();
        idle();
        dashboard.findViewById(R.id.tvActivity).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(GoalSettingsActivityFragment.TAG));
        ((CompoundButton) dashboard.findViewById(R.id.sbActivateTargetActivityGoal)).setChecked(true);
        ((EditText) dashboard.findViewById(R.id.etActivityGoal)).setText("12000");
        dashboard.findViewById(R.id.btnNextActivityGoal).performClick();
        waitFor(() -> goals("Activity") > 0);
        idle();
        assertEquals(1, goals("Activity"));

        // The stored activity settings were loaded at the start, so the goals' update keeps the weight.
        assertEquals("70", query("SELECT WeightKg FROM ASSettings WHERE UserId = 7"));
        assertEquals("450", query("SELECT GoalSleep FROM ASSettings WHERE UserId = 7"));
    }

    /** A stored guest with its activity settings, brought back by the launcher to the dashboard. */
    static DashboardActivity startAsReturningGuest() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues guest = new ContentValues();
        guest.put("UserId", 7);
        guest.put("FirstName", "Ada");
        guest.put("LastName", "Guest");
        guest.put("Gender", 1);
        guest.put("HeightCM", 168);
        guest.put("DeviceId", "******");
        guest.put("Source", "AN001******USE00000001");
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        guest.put("IsLastActive", 1);
        db.insert("User", null, guest);
        ContentValues settings = new ContentValues();
        settings.put("UserId", 7);
        settings.put("GoalSteps", 10000);
        settings.put("GoalSleep", 480);
        settings.put("WeightKg", 70);
        settings.put("StrideWalkCm", 67);
        settings.put("BMR", 1500);
        settings.put("Source", "AN001******ASS00000001");
        db.insert("ASSettings", null, settings);
        DatabaseManager.getInstance().closeDatabase();

        NewProcess.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        idle();
        return dashboard;
    }

    static String query(String sql) {
        try (Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static int goals(String deviceClass) {
        return Integer.parseInt(query("SELECT count(*) FROM GoalSettings WHERE UserId = 7 AND DeviceClass = '" + deviceClass + "'"));
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
