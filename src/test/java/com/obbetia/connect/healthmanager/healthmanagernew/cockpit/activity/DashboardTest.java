/*
 * Drives the app end to end under Robolectric. A guest row is stored as the last active user,
 * SplashActivity is built, and the intent it starts opens DashboardActivity on its cockpit. Tests
 * then enter readings through the floating menu and the input fragments, and check cockpit tiles,
 * table rows, Google Fit queue status, and switching between users through the spinner against a
 * local SyncBackend. Each opened dashboard's controller is kept so that destroy can drive that
 * activity through its lifecycle. Background work posts its results to the main looper, so the
 * helpers poll and idle it. Constants.USER_ID is global and follows whichever user is active.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity;

import static org.junit.Assert.assertEquals;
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
import android.graphics.Paint;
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
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.GoogleFitDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.adapter.UserProfileSpinnerAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.LoggedInFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.SplashScreenTutorialFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMGoogleFitHelper;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.SyncBackend;

/** The dashboard of a stored guest: its cockpit tiles, its user spinner and its Google Fit upload. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Maps each dashboard built by open() to its controller, so that destroy() can pause, stop and
     * destroy that exact activity. Static because every helper is static; entries for dashboards
     * never destroyed stay in the map.
     */
    private static final Map<DashboardActivity, ActivityController<DashboardActivity>> dashboards = new HashMap<>();

    /**
     * Set only by the spinner test. It stays null elsewhere, so stopBackend does nothing in those
     * tests.
     */
    private SyncBackend backend;

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
            // Restores the REST base URL from the backend.url system property after the local
            // backend has been stopped.
            CallRestAPIService.baseUrl = System.getProperty("backend.url");
        }
    }

    @Test
    public void theTilesShowTheLastReadingAndItsChart() throws InterruptedException {
        DashboardActivity dashboard = openDashboardOf(7, "Ada");
        // Yesterday's reading first, then today's. The tile must show the later one, 142/91,
        // labelled Today.
        enterBloodPressure(dashboard, day(-1), "128", "84", "70");
        enterBloodPressure(dashboard, day(0), "142", "91", "77");

        View bpTile = tile(dashboard, dashboard.getString(R.string.Common_lbl_BloodPressure), "142/91 " + dashboard.getString(R.string.Common_lbl_UnitMmhg));
        assertEquals(dashboard.getString(R.string.Common_lbl_Today), ((TextView) bpTile.findViewById(R.id.tvWeightTitle)).getText().toString());
        GraphView chart = bpTile.findViewById(R.id.gvChartDetail);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertNotNull(chart.chartProperty);
        // One chart point per stored reading, two in total.
        assertEquals(2, chart.chartProperty.getData().length());

        // and it draws its readings' points
        int[] circles = new int[1];
        // Measures and lays out at exactly 600×300, so the chart has a size when drawn. The Canvas
        // subclass counts every drawCircle call while still drawing.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 300);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles[0]++;
                super.drawCircle(cx, cy, radius, paint);
            }
        });
        assertTrue(circles[0] > 0);

        enterPulse(dashboard, "64", "72", "80");
        // The pulse tile shows the average, 72, formatted into the average-bpm string.
        tile(dashboard, dashboard.getString(R.string.Common_lbl_Puls), String.format(dashboard.getString(R.string.CockpitGraph_lbl_AvarageUnicodeBpm), "72"));
    }

    @Test
    public void aNewManualBloodPressureReadingIsStoredAtRestWithoutArrhythmia() throws InterruptedException {
        DashboardActivity dashboard = openDashboardOf(7, "Ada");
        // A null date leaves the input's date field as it opened.
        enterBloodPressure(dashboard, null, "128", "84", "70");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Only the three values were typed, so the resting and rhythm-disorder flags must both be
        // stored as 0.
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
    public void twoEntriesInARowOfEachClassOpenAFreshInputAndBothAreStored() throws InterruptedException {
        DashboardActivity dashboard = openDashboardOf(7, "Ada");
        // The entry, its goal screen's Next, its table and rows after two entries (water keeps one row a day), the date
        // field the second entry sets to yesterday (0: the second entry comes a second later; the weight input takes its
        // time when it opens), then what a reading needs (a field and its value, or a button).
        Object[][] classes = {
                {R.string.fab_weight, R.id.btnNextWeight, "ScaleMeasurements", "2", 0},
                {R.string.fab_blood_pressure, R.id.btnNextBloodPressure, "Measurements", "2", R.id.etInputBloodPressureDate},
                {R.string.fab_blood_glucose, R.id.btnNextBloodGlucose, "GlucoseMeasurements", "2", R.id.etInputBloodGlucoseDate, R.id.rbNoLabel},
                {R.string.fab_Pulse, R.id.btnNextPulse, "PulseMeasurements", "2", R.id.etInputPulseDate, R.id.etInputPulseMin, "60", R.id.etInputPulseMax, "120"},
                {R.string.fab_pulse_oximeter, R.id.btnNextPulsoxy, "POMeasurements", "2", R.id.etInputPODate},
                {R.string.Common_lbl_Temperature, R.id.btnNextTemperature, "TemperatureMeasurements", "2", R.id.etInputTemperatureDate},
                {R.string.fab_sleep, R.id.btnNextSleep, "SleepMaster", "2", R.id.etInputSleepDate},
                {R.string.fab_activity, R.id.btnNextActivityGoal, "ASMeasurements", "2", R.id.etDate},
                {R.string.fab_ecg, R.id.btnNextEcg, "ECGMeasurements", "2", R.id.etInputECGDate},
                {R.string.fab_Water, R.id.btnNextWater, "WaterMeasurements", "1", 0, R.id.etUnitLiter, "0.5"}};
        // Each class gets two entries in a row. The table's count is then checked once both are
        // saved.
        for (Object[] entry : classes) {
            Fragment firstInput = null;
            for (int n = 0; n < 2; n++) {
                // entry[4] holds either a date field's resource id or 0. Only classes without a
                // date field wait a second before their second entry.
                if (n == 1 && (int) entry[4] == 0)
                    Thread.sleep(1000);
                // The goal screen comes first only while no goal is set (the launcher set the blood pressure and pulse goals).
                openInput(dashboard, (int) entry[0]);
                // A goal screen appears only on the first pass, and only when that class's Next
                // button exists. Its click must lead to an Input fragment on top of the stack.
                if (n == 0 && dashboard.findViewById((int) entry[1]) != null) {
                    dashboard.findViewById((int) entry[1]).performClick();
                    waitFor(() -> dashboard.frgStack.peek().getTag().startsWith("Input"));
                }
                Fragment input = dashboard.frgStack.peek();
                assertTrue(input.getTag(), input.getTag().startsWith("Input"));
                // The second entry must get a new fragment instance. On the first pass firstInput
                // is null, so the check always passes there.
                assertNotSame(firstInput, input);
                firstInput = input;
                if (n == 1 && (int) entry[4] != 0)
                    ((EditText) dashboard.findViewById((int) entry[4])).setText(day(-1));
                // From index 5 onward, an EditText is followed by its text and consumes two slots
                // through ++i; any other view is clicked. Example: the pulse row sets min to "60"
                // and max to "120", while glucose only clicks its radio button.
                for (int i = 5; i < entry.length; i++) {
                    View field = dashboard.findViewById((int) entry[i]);
                    if (field instanceof EditText)
                        ((EditText) field).setText((String) entry[++i]);
                    else
                        field.performClick();
                }
                dashboard.tvToolbarRight.performClick();
                waitFor(() -> dashboard.isCurrentFragment(CockpitFragment.TAG));
            }
            // Compared as strings, because the counts in the table above are strings; the table
            // name serves as the assertion message.
            assertEquals((String) entry[2], entry[3], ReturningGuestTest.query("SELECT count(*) FROM " + entry[2] + " WHERE UserId = 7"));
        }
    }

    @Test
    public void theGoogleFitQueueIsUploadedAndMarkedSynced() throws InterruptedException {
        // An earlier session with Google Fit on queued a night of the guest and one of another user.
        queueNightForGoogleFit(7);
        // Queues a second user's night as well, to show that only the open user's rows get
        // uploaded.
        queueNightForGoogleFit(8);
        // The prepared flag is set before the dashboard opens, so that opening it starts the
        // upload.
        RuntimeEnvironment.getApplication().getSharedPreferences(HMGoogleFitHelper.GOOGLE_FIT_PREFERENCE, 0).edit()
                .putBoolean(HMGoogleFitHelper.GOOGLE_FIT_PREPARED, true).commit();

        openDashboardOf(7, "Ada");
        // Only the guest's dashboard opens, so only its row turns Synced while the other user's
        // row stays NotSynced.
        waitFor(() -> syncStatusOf(7) == GoogleFitDataHelper.GoogleFitSyncStatus.Synced.getValue());
        assertEquals(GoogleFitDataHelper.GoogleFitSyncStatus.Synced.getValue(), syncStatusOf(7));
        assertEquals(GoogleFitDataHelper.GoogleFitSyncStatus.NotSynced.getValue(), syncStatusOf(8));
    }

    @Test
    public void theSpinnerAddsAnAccountAndSwitchesBetweenTheUsers() throws Exception {
        backend = new SyncBackend(0, "1", Paths.get("stubs", "backend", "rsa-private.pem"));
        // Points the REST client at the local backend; stopBackend restores the original URL.
        CallRestAPIService.baseUrl = backend.url();
        // Creates the second user's online account before the guest's dashboard opens, so the
        // login below can use it.
        OnlineAccountTest.createAccount("bob@mail.example", "Bob", "Metric");
        DashboardActivity ada = openDashboardOf(7, "Ada");
        enterBloodPressure(ada, day(0), "128", "84", "70");
        String adasReading = "128/84 " + ada.getString(R.string.Common_lbl_UnitMmhg);
        // The first cockpit fragment is kept to check later that the second dashboard has its own.
        Fragment adasCockpit = ada.frgStack.firstElement();

        // The add-account row: the start screen for another account → Login with Bob's account → his dashboard.
        Spinner users = ada.findViewById(R.id.spUserProfile);
        // Two entries: the guest and the add-account row, which is listed last.
        assertEquals(2, users.getAdapter().getCount());
        users.setSelection(1);
        idle();
        // Selecting the add-account row starts an activity, and its intent builds the start screen
        // in add-account mode.
        Intent addAccount = shadowOf(ada).getNextStartedActivity();
        UserActivity start = Robolectric.buildActivity(UserActivity.class, addAccount).setup().get();
        idle();
        assertTrue(start.isAddNewAccount);
        OnlineAccountTest.logIn(start, "bob@mail.example", OnlineAccountTest.PASSWORD);
        waitFor(() -> start.isCurrentFragment(LoggedInFragment.class.getSimpleName()));
        assertTrue(start.isCurrentFragment(LoggedInFragment.class.getSimpleName()));
        // Next on the logged-in screen, then Skip on the tutorial, after which the start screen
        // launches a dashboard.
        OnlineAccountTest.view(start, LoggedInFragment.class, R.id.btnNext).performClick();
        idle();
        OnlineAccountTest.view(start, SplashScreenTutorialFragment.class, R.id.btnSkip).performClick();
        idle();
        Intent bobsDashboard = shadowOf(start).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), bobsDashboard.getComponent().getClassName());
        // The first dashboard is destroyed before the second one opens, so only one dashboard is
        // live at a time.
        destroy(ada);
        DashboardActivity bob = open(bobsDashboard);
        // Opening the second dashboard set the global user id; it is saved here for switching back
        // later.
        int bobsId = Constants.USER_ID;
        assertEquals("Bob", bob.currentUserDetail.getFirstName());
        assertEquals(bobsId, lastActiveUser());
        assertNotSame(adasCockpit, bob.frgStack.firstElement());
        enterBloodPressure(bob, day(-1), "150", "95", "80");
        String bobsReading = "150/95 " + bob.getString(R.string.Common_lbl_UnitMmhg);
        tile(bob, bob.getString(R.string.Common_lbl_BloodPressure), bobsReading);

        // The spinner lists both: back to Ada, who becomes the last active user; the app starts again at the launcher.
        assertEquals(3, ((Spinner) bob.findViewById(R.id.spUserProfile)).getAdapter().getCount());
        DashboardActivity adaAgain = switchTo(bob, 7);
        tile(adaAgain, adaAgain.getString(R.string.Common_lbl_BloodPressure), adasReading);
        DashboardActivity bobAgain = switchTo(adaAgain, bobsId);
        tile(bobAgain, bobAgain.getString(R.string.Common_lbl_BloodPressure), bobsReading);
    }

    // ---- the user's steps ----

    /** A guest stored as the last active user: the launcher opens its dashboard on the cockpit. */
    private static DashboardActivity openDashboardOf(int userId, String firstName) throws InterruptedException {
        // Only the columns the launcher needs to pick this guest as the last active user are
        // filled.
        ContentValues guest = new ContentValues();
        guest.put("UserId", userId);
        guest.put("FirstName", firstName);
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        guest.put("IsLastActive", 1);
        DatabaseManager.getInstance().openDatabase().insert("User", null, guest);
        DatabaseManager.getInstance().closeDatabase();
        return launch();
    }

    /** The launcher, and the dashboard it opens, on its cockpit. */
    private static DashboardActivity launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both first-time goal flags are set on the splash's preferences before the dashboard is
        // built from the splash's intent.
        new HMSharedPreferences(splash).setFirstTimeGoalDefaultBP(true);
        new HMSharedPreferences(splash).setFirstTimeGoalDefaultPA(true);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** The dashboard the intent opens, on its cockpit. */
    private static DashboardActivity open(Intent next) throws InterruptedException {
        // setup() takes the activity through create, start and resume. The controller is stored
        // for destroy().
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        DashboardActivity dashboard = controller.get();
        dashboards.put(dashboard, controller);
        waitFor(() -> dashboard.isCurrentFragment(CockpitFragment.TAG));
        return dashboard;
    }

    /** Picks this user in the spinner: the app starts again at the launcher, which opens that user's dashboard. */
    private static DashboardActivity switchTo(DashboardActivity dashboard, int userId) throws InterruptedException {
        Spinner users = dashboard.findViewById(R.id.spUserProfile);
        // Stops before the last item, the add-account row, and selects the index of the user with
        // this id.
        for (int i = 0; i < users.getAdapter().getCount() - 1; i++) {
            if (((UserProfileSpinnerAdapter.UserDetailsProfile) users.getAdapter().getItem(i)).getUser().getUserId() == userId)
                users.setSelection(i);
        }
        idle();
        // Picking a user restarts at SplashActivity, finishes this dashboard and marks that user
        // as the last active one.
        assertEquals(SplashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        assertEquals(userId, lastActiveUser());
        destroy(dashboard);
        // Relaunching opens the chosen user's dashboard, which sets the global user id to that
        // user.
        DashboardActivity next = launch();
        assertEquals(userId, Constants.USER_ID);
        return next;
    }

    /** A dashboard that finished goes away. */
    private static void destroy(DashboardActivity dashboard) {
        // Removes the stored controller and finishes the activity's lifecycle; idle runs the
        // callbacks this posts.
        dashboards.remove(dashboard).pause().stop().destroy();
        idle();
    }

    private static int lastActiveUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor user = db.rawQuery("SELECT UserId FROM User WHERE IsLastActive = 1", null)) {
            assertTrue(user.moveToFirst());
            // Exactly one user may be marked as the last active one.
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
        // The floating button opens a menu. Each row is built from the adapter with a null
        // recycled view, and the row whose text matches is clicked.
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
        // Reached only when no menu row carries the requested title.
        throw new AssertionError("no menu entry " + name);
    }

    /** Today plus days, as the date field shows a day. */
    private static String day(int days) {
        // Shifts the current time by whole days of 86,400,000 ms; for example, -1 means 24 hours
        // earlier, formatted as dd.MM.yyyy.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    /** A night of this user entered by hand and queued for Google Fit. */
    private static void queueNightForGoogleFit(int userId) {
        // The global user id is set to this user while the helpers run, then reset to 0 after
        // them.
        Constants.USER_ID = userId;
        SleepDataHelper sleep = new SleepDataHelper(RuntimeEnvironment.getApplication());
        SleepMeasurement night = new SleepMeasurement();
        night.setUserId(userId);
        night.setDate("2026-12-14 07:00:00");
        night.setDeepSleep(400);
        night.setTotalSleep(400);
        night.setIsAddedManually(true);
        night.setIncludeInGraph(true);
        // The source is built from the highest stored sleep value plus one, so every queued night
        // gets a new number.
        night.setSource(sleep.getSource(String.valueOf(sleep.getSleepMeasurementMaxValue() + 1)));
        night.setGlobalTime("2026-12-14T06:00:00.000");
        assertTrue(sleep.insertSleepMeasurement(night) > 0);
        // Copies the stored night into GoogleFitQueue, where syncStatusOf later reads its status.
        new GoogleFitDataHelper(RuntimeEnvironment.getApplication()).prepareDataForGoogleFitQueue();
        Constants.USER_ID = 0;
    }

    private static int syncStatusOf(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Returns the first queue row of that user.
        try (Cursor row = db.rawQuery("SELECT SyncStatus FROM GoogleFitQueue WHERE UserId = ?", new String[]{String.valueOf(userId)})) {
            assertTrue(row.moveToFirst());
            return row.getInt(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The cockpit row with this title, scrolled into view, once it shows this value. */
    private static View tile(DashboardActivity dashboard, String title, String value) throws InterruptedException {
        // The RecyclerView binds only visible rows, so each position is scrolled to and idled
        // before its holder is looked up. The holder is null if it has not been laid out, and
        // waitFor repeats the whole scan.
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
        // A tile still missing after every poll fails here, with its title and expected value in
        // the message.
        assertNotNull("tile " + title + " showing " + value, found[0]);
        return found[0];
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 polls of 50 ms each, about ten seconds. It returns silently if the condition
        // never holds, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        // Runs every task currently queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
