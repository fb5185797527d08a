package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GoogleFitDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMGoogleFitHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The dashboard of a stored guest: its cockpit tiles, its user spinner and its Google Fit upload. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static final Map<DashboardActivity, ActivityController<DashboardActivity>> dashboards = new HashMap<>();

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void theTilesShowTheLastReadingAndItsChart() throws InterruptedException {
        DashboardActivity dashboard = openDashboardOf(7, "Ada");
        enterBloodPressure(dashboard, day(-1), "128", "84", "70");
        enterBloodPressure(dashboard, day(0), "142", "91", "77");

        View bpTile = tile(dashboard, dashboard.getString(R.string.Common_lbl_BloodPressure), "142/91 " + dashboard.getString(R.string.Common_lbl_UnitMmhg));
        assertEquals(dashboard.getString(R.string.Common_lbl_Today), ((TextView) bpTile.findViewById(R.id.tvWeightTitle)).getText().toString());
        GraphView chart = bpTile.findViewById(R.id.gvChartDetail);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertNotNull(chart.chartProperty);
        assertEquals(2, chart.chartProperty.getData().length());

        // and it draws
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 300);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));

        enterPulse(dashboard, "64", "72", "80");
        tile(dashboard, dashboard.getString(R.string.Common_lbl_Puls), String.format(dashboard.getString(R.string.CockpitGraph_lbl_AvarageUnicodeBpm), "72"));
    }

    @Test
    public void aNewManualBloodPressureReadingIsStoredAtRestWithoutArrhythmia() throws InterruptedException {
        DashboardActivity dashboard = openDashboardOf(7, "Ada");
        enterBloodPressure(dashboard, null, "128", "84", "70");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor reading = db.rawQuery("SELECT Systolic, RestingIndicator, HeartRhythmDisorder FROM Measurements WHERE UserId = 7", null)) {
            assertTrue(reading.moveToFirst());
            assertEquals(128, reading.getInt(0));
            assertEquals(0, reading.getInt(1));
            assertEquals(0, reading.getInt(2));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void theGoogleFitQueueIsUploadedAndMarkedSynced() throws InterruptedException {
        // An earlier session with Google Fit on queued a night of the guest and one of another user.
        queueNightForGoogleFit(7);
        queueNightForGoogleFit(8);
        RuntimeEnvironment.getApplication().getSharedPreferences(HMGoogleFitHelper.GOOGLE_FIT_PREFERENCE, 0).edit()
                .putBoolean(HMGoogleFitHelper.GOOGLE_FIT_PREPARED, true).commit();

        openDashboardOf(7, "Ada");
        waitFor(() -> syncStatusOf(7) == GoogleFitDataHelper.GoogleFitSyncStatus.Synced.getValue());
        assertEquals(GoogleFitDataHelper.GoogleFitSyncStatus.Synced.getValue(), syncStatusOf(7));
        assertEquals(GoogleFitDataHelper.GoogleFitSyncStatus.NotSynced.getValue(), syncStatusOf(8));
    }

    @Test
    public void theSpinnerAddsAnAccountAndSwitchesBetweenTheUsers() throws InterruptedException {
        storeUser(8, "Bob", false);
        DashboardActivity ada = openDashboardOf(7, "Ada");
        enterBloodPressure(ada, day(0), "128", "84", "70");
        String adasReading = "128/84 " + ada.getString(R.string.Common_lbl_UnitMmhg);
        tile(ada, ada.getString(R.string.Common_lbl_BloodPressure), adasReading);
        Fragment adasCockpit = ada.frgStack.firstElement();
        Spinner users = ada.findViewById(R.id.spUserProfile);
        assertEquals(3, users.getAdapter().getCount());

        // The add-account row: the start screen for another account, which can be cancelled.
        users.setSelection(2);
        idle();
        Intent addAccount = shadowOf(ada).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), addAccount.getComponent().getClassName());
        UserActivity start = Robolectric.buildActivity(UserActivity.class, addAccount).setup().get();
        idle();
        assertTrue(start.isAddNewAccount);
        assertEquals(View.VISIBLE, start.findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(ada.isFinishing());

        // Bob: he becomes the last active user and the app starts again at the launcher.
        users.setSelection(1);
        idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(ada).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ada.isFinishing());
        assertEquals(8, lastActiveUser());
        destroy(ada);
        DashboardActivity bob = launch();
        assertEquals(8, Constants.USER_ID);
        assertNotSame(adasCockpit, bob.frgStack.firstElement());
        enterBloodPressure(bob, day(0), "150", "95", "80");
        tile(bob, bob.getString(R.string.Common_lbl_BloodPressure), "150/95 " + bob.getString(R.string.Common_lbl_UnitMmhg));

        // And back to Ada, second in Bob's list: her own reading again.
        ((Spinner) bob.findViewById(R.id.spUserProfile)).setSelection(1);
        idle();
        assertEquals(7, lastActiveUser());
        destroy(bob);
        DashboardActivity adaAgain = launch();
        assertEquals(7, Constants.USER_ID);
        tile(adaAgain, adaAgain.getString(R.string.Common_lbl_BloodPressure), adasReading);
    }

    // ---- the user's steps ----

    /** A guest stored as the last active user: the launcher opens its dashboard on the cockpit. */
    private static DashboardActivity openDashboardOf(int userId, String firstName) throws InterruptedException {
        storeUser(userId, firstName, true);
        return launch();
    }

    private static void storeUser(int userId, String firstName, boolean lastActive) {
        ContentValues guest = new ContentValues();
        guest.put("UserId", userId);
        guest.put("FirstName", firstName);
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        guest.put("IsLastActive", lastActive ? 1 : 0);
        DatabaseManager.getInstance().openDatabase().insert("User", null, guest);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** The launcher, and the dashboard it opens, on its cockpit. */
    private static DashboardActivity launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        new HMSharedPreferences(splash).setFirstTimeGoalDefaultBP(true);
        new HMSharedPreferences(splash).setFirstTimeGoalDefaultPA(true);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        DashboardActivity dashboard = controller.get();
        dashboards.put(dashboard, controller);
        waitFor(() -> dashboard.isCurrentFragment(CockpitFragment.TAG));
        return dashboard;
    }

    /** A dashboard that finished goes away. */
    private static void destroy(DashboardActivity dashboard) {
        dashboards.remove(dashboard).pause().stop().destroy();
        idle();
    }

    private static int lastActiveUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor user = db.rawQuery("SELECT UserId FROM User WHERE IsLastActive = 1", null)) {
            assertTrue(user.moveToFirst());
            assertEquals(1, user.getCount());
            return user.getInt(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The "+" button, the blood pressure entry, the date (null keeps today), the values, Save. */
    private static void enterBloodPressure(DashboardActivity dashboard, String date, String sys, String dia, String pulse) throws InterruptedException {
        openInput(dashboard, R.string.fab_blood_pressure);
        if (date != null)
            ((EditText) dashboard.findViewById(R.id.etInputBloodPressureDate)).setText(date);
        ((EditText) dashboard.findViewById(R.id.etInputBloodPressureSystole)).setText(sys);
        ((EditText) dashboard.findViewById(R.id.etInputBloodPressureDiastole)).setText(dia);
        ((EditText) dashboard.findViewById(R.id.etInputBloodPressurePulse)).setText(pulse);
        dashboard.tvToolbarRight.performClick();
        waitFor(() -> dashboard.isCurrentFragment(CockpitFragment.TAG));
    }

    /** The "+" button, the pulse entry, minimum, average and maximum, Save. */
    private static void enterPulse(DashboardActivity dashboard, String min, String avg, String max) throws InterruptedException {
        openInput(dashboard, R.string.fab_Pulse);
        ((EditText) dashboard.findViewById(R.id.etInputPulseMin)).setText(min);
        ((EditText) dashboard.findViewById(R.id.etInputPulseAvg)).setText(avg);
        ((EditText) dashboard.findViewById(R.id.etInputPulseMax)).setText(max);
        dashboard.tvToolbarRight.performClick();
        waitFor(() -> dashboard.isCurrentFragment(CockpitFragment.TAG));
    }

    private static void openInput(DashboardActivity dashboard, int title) {
        dashboard.findViewById(R.id.fabEdit).performClick();
        idle();
        ListView menu = dashboard.findViewById(R.id.lvFloatingActionButton);
        String name = dashboard.getString(title);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            TextView text = row.findViewById(R.id.tvFabChild);
            if (name.equals(text.getText().toString())) {
                text.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Today plus days, as the date field shows a day. */
    private static String day(int days) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    /** A night of this user entered by hand and queued for Google Fit. */
    private static void queueNightForGoogleFit(int userId) {
        Constants.USER_ID = userId;
        SleepDataHelper sleep = new SleepDataHelper(RuntimeEnvironment.getApplication());
        SleepMeasurement night = new SleepMeasurement();
        night.setUserId(userId);
        night.setDate("2026-12-14 07:00:00");
        night.setDeepSleep(400);
        night.setTotalSleep(400);
        night.setIsAddedManually(true);
        night.setIncludeInGraph(true);
        night.setSource(sleep.getSource(String.valueOf(sleep.getSleepMeasurementMaxValue() + 1)));
        night.setGlobalTime("2026-12-14T06:00:00.000");
        assertTrue(sleep.insertSleepMeasurement(night) > 0);
        new GoogleFitDataHelper(RuntimeEnvironment.getApplication()).prepareDataForGoogleFitQueue();
        Constants.USER_ID = 0;
    }

    private static int syncStatusOf(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor row = db.rawQuery("SELECT SyncStatus FROM GoogleFitQueue WHERE UserId = ?", new String[]{String.valueOf(userId)})) {
            assertTrue(row.moveToFirst());
            return row.getInt(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The cockpit row with this title, scrolled into view, once it shows this value. */
    private static View tile(DashboardActivity dashboard, String title, String value) throws InterruptedException {
        RecyclerView list = dashboard.findViewById(R.id.rvDeviceClasses);
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && title.equals(((TextView) holder.itemView.findViewById(R.id.tvTitleName)).getText().toString())
                        && value.equals(((TextView) holder.itemView.findViewById(R.id.tvWeight)).getText().toString())) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("tile " + title + " showing " + value, found[0]);
        return found[0];
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
