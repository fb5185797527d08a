/*
 * Robolectric tests that seed a guest with user id 7 and its activity settings into the app
 * database, launch the app through the splash screen into the dashboard, and then drive screens by
 * clicking their views. Every test starts from startAsReturningGuest, which inserts the rows,
 * calls NewProcess.start again and builds DashboardActivity from the intent the splash started.
 * Results are checked by reading the database through query, which opens and closes the shared
 * DatabaseManager connection around each read. Work posted to the paused main looper runs only
 * when idle is called, or inside waitFor, which polls a condition with real sleeps between idles.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.GuestDashboard;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.GuestUserAccountDetailsFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A guest whose phone restarted uses the screens that read the session's settings. */
@RunWith(RobolectricTestRunner.class)
public class ReturningGuestTest {

    /**
     * Runs before every test; startAsReturningGuest calls NewProcess.start a second time, after
     * its rows are inserted, so the splash screen reads them.
     */
    @Before
    public void newProcess() {
        NewProcess.start();
    }

    /**
     * The Goals tab is opened first, and the toolbar info button is tapped before the Sleep entry
     * is reached.
     */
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
        // Waiting only for a first row would hide a duplicate save, so after one more idle the
        // count must be exactly 1.
        waitFor(() -> goals("Sleep") > 0);
        idle();
        assertEquals(1, goals("Sleep"));

        // Back returns to the goals list so that the Activity entry can be tapped.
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
        // The stored 480 must have become 450, the value entered above, while WeightKg keeps its
        // seeded 70.
        assertEquals("450", query("SELECT GoalSleep FROM ASSettings WHERE UserId = 7"));
    }

    @Test
    public void theProfileSavesAndTheActivityInputSavesARow() throws Exception {
        DashboardActivity dashboard = startAsReturningGuest();

        // Settings, Profile: a new first name is saved, then the activity settings' BMR.
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        dashboard.findViewById(R.id.tvProfile).performClick();
        idle();
        // findFragment returns the fragment that hosts the first-name box, and requireView gives
        // its root, so the next lookups stay inside that profile screen.
        View profile = FragmentManager.findFragment(dashboard.findViewById(R.id.etFirstname)).requireView();
        ((EditText) profile.findViewById(R.id.etFirstname)).setText("Anna");
        profile.findViewById(R.id.btnNext).performClick();
        // The save runs in the background, so the test polls until the new name is in the User
        // row.
        waitFor(() -> "Anna".equals(query("SELECT FirstName FROM User WHERE UserId = 7")));
        assertEquals("Anna", query("SELECT FirstName FROM User WHERE UserId = 7"));
        // The BMR is seeded as 1500; the test requires only that saving the profile stores a
        // different value, not a particular one.
        waitFor(() -> !"1500".equals(query("SELECT BMR FROM ASSettings WHERE UserId = 7")));
        assertNotEquals("1500", query("SELECT BMR FROM ASSettings WHERE UserId = 7"));
        // Back is pressed until the cockpit is current, however many screens the profile flow
        // stacked.
        while (!dashboard.isCurrentFragment(CockpitFragment.TAG)) {
            dashboard.onBackPressed();
            idle();
        }

        // The entry button, Activity: the steps goal first, then the input; 4000 steps are saved.
        dashboard.findViewById(R.id.fabEdit).performClick();
        idle();
        // The entry button's choices are built by the list's adapter; each row is made with
        // getView and no recycled view, and the row whose title matches the activity label is
        // clicked.
        ListView entries = dashboard.findViewById(R.id.lvFloatingActionButton);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            TextView title = entries.getAdapter().getView(i, null, entries).findViewById(R.id.tvFabChild);
            if (dashboard.getString(R.string.fab_activity).equals(title.getText().toString())) {
                title.performClick();
            }
        }
        idle();
        // The steps-goal screen comes before the input screen, so its Next button must be pressed
        // to reach InputActivityFragment.
        dashboard.findViewById(R.id.btnNextActivityGoal).performClick();
        waitFor(() -> dashboard.isCurrentFragment("InputActivityFragment"));
        assertTrue(dashboard.isCurrentFragment("InputActivityFragment"));
        ((EditText) dashboard.findViewById(R.id.etSteps)).setText("4000");
        dashboard.findViewById(R.id.tvToolbarRight).performClick();
        // The test waits until any row exists, then requires exactly one, so a double save fails.
        waitFor(() -> !"0".equals(query("SELECT count(*) FROM ASMeasurements WHERE UserId = 7")));
        assertEquals("1", query("SELECT count(*) FROM ASMeasurements WHERE UserId = 7"));
    }

    @Test
    public void aGuestTapsEveryTrackerAndTheWaterBottleInAddDevice() throws InterruptedException {
        DashboardActivity dashboard = startAsReturningGuest();
        // Bluetooth LE support, the scan, connect and notification permissions and an enabled
        // adapter are set up so the device screens can be entered.
        shadowOf(dashboard.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        BluetoothAdapter.getDefaultAdapter().enable();

        List<String> tapped = new ArrayList<>();
        // Add device fills its category list from a background task; here that task runs once the
        // empty list is drawn, and the taps' own tasks wait.
        List<Runnable> background = new ArrayList<>();
        // Every AsyncTask started from here on is queued in the list instead of being run, so the
        // test decides when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Each pass handles category c and reopens Add device from the cockpit; the loop ends once
        // c reaches the number of categories shown.
        for (int c = 0; ; c++) {
            // Cockpit, Add device, the c-th category.
            background.clear();
            dashboard.findViewById(R.id.llAddDevice).performClick();
            idle();
            // A copy is run because the queued tasks can queue more tasks into the same list while
            // it is being walked.
            new ArrayList<>(background).forEach(Runnable::run);
            ListView categories = dashboard.findViewById(R.id.addDeviceCategorylist);
            // The category list is empty until the task run above has filled it and its result has
            // been idled through.
            waitFor(() -> categories.getCount() > 0);
            if (categories.getCount() <= c) {
                break;
            }
            // The view is null because only the position and id are used; position and id are both
            // c.
            categories.performItemClick(null, c, c);
            idle();
            if (dashboard.isCurrentFragment(DeviceSelectionFragment.TAG)) {
                ListView devices = dashboard.findViewById(R.id.lvDeviceCategoryInstrumentSelection);
                for (int d = 0; d < devices.getAdapter().getCount(); d++) {
                    String name = ((DeviceCategoryInstrument) devices.getAdapter().getItem(d)).getDevice().getDeviceName();
                    // Only names in TRACKERS are tapped, and each one that is tapped is recorded;
                    // other devices in the category are skipped.
                    if (TRACKERS.contains(name)) {
                        devices.performItemClick(null, d, d);
                        idle();
                        tapped.add(name);
                        // Each tap opens the device's next screen; back to the list for the next one.
                        while (!dashboard.isCurrentFragment(DeviceSelectionFragment.TAG)) {
                            dashboard.onBackPressed();
                            idle();
                        }
                    }
                }
            }
            // Back is pressed until the cockpit is current so the next pass can tap Add device
            // again.
            while (!dashboard.isCurrentFragment(CockpitFragment.TAG)) {
                dashboard.onBackPressed();
                idle();
            }
        }
        // The queuing executor is removed before the assertions, so later AsyncTasks are not left
        // in the list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The trackers and the water bottle that Add device offers.
        Collections.sort(tapped);
        // All TRACKERS names except AW85 are expected, so the test also fails if AW85 is offered.
        assertEquals(List.of("AS80", "AS81/IAS91", "AS87", "AS95", "AS97", "AS98", "AS99", "DM20"), tapped);
    }

    /**
     * Device names, matched exactly against getDeviceName, that the tracker test taps when they
     * appear in a category.
     */
    private static final List<String> TRACKERS = List.of("AS80", "AS81/IAS91", "AS87", "AS95", "AS97", "AS98", "AS99", "AW85", "DM20");

    @Test
    public void aPregnantUsersWeightOverviewShowsTheGuideAndTheWeek() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // One week is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; both "week" and "now" are longs,
        // so the multiples below stay in milliseconds.
        long week = 7L * 24 * 60 * 60 * 1000, now = System.currentTimeMillis();
        ContentValues pregnancy = new ContentValues();
        pregnancy.put("UserId", 7);
        pregnancy.put("DeviceId", 950);
        pregnancy.put("Mode", Enumeration.UserMode.Pregnant.getUserMode());
        // The pregnancy starts 10 weeks before now and its due date is 30 weeks after now, so the
        // stored span is 40 weeks.
        pregnancy.put("StartDate", format.format(new Date(now - 10 * week)));
        pregnancy.put("ScaleSettings", "{\"Status\":1,\"Weightkg\":60,\"Weightlb\":132.3,\"NumberOfBabies\":1,\"DueDate\":\""
                + format.format(new Date(now + 30 * week)) + "\"}");
        pregnancy.put("CreatedDate", format.format(new Date(now - 10 * week)));
        pregnancy.put("Source", "AN001******ASC00000001");
        ContentValues weight = new ContentValues();
        weight.put("UserId", 7);
        // The first ten characters of the yyyy-MM-dd HH:mm:ss text are the date alone, while
        // MeasurementTime keeps the full stamp from one minute ago.
        weight.put("MeasurementDate", format.format(new Date(now - 60000)).substring(0, 10));
        weight.put("MeasurementTime", format.format(new Date(now - 60000)));
        weight.put("WeightKg", 66.5);
        weight.put("WeightPound", 146.6);
        weight.put("IsAddedManually", true);
        weight.put("IsDeleted", false);
        weight.put("IncludeInGraph", true);
        weight.put("Source", "AN001******SCM00000001");
        // Both rows are written before the app is started, so the weight overview finds the
        // pregnancy and a recent weight when it first loads.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("AdvancedScaleSettings", null, pregnancy);
        db.insert("ScaleMeasurements", null, weight);
        DatabaseManager.getInstance().closeDatabase();
        DashboardActivity dashboard = startAsReturningGuest();

        openOverview(dashboard, R.string.Common_lbl_Weight);
        // The overview loads in the background, so the test waits for the pregnancy info icon
        // before checking it and the week view.
        waitFor(() -> dashboard.findViewById(R.id.ivInfoPregnancy).isShown());
        assertTrue(dashboard.findViewById(R.id.ivInfoPregnancy).isShown());
        assertTrue(dashboard.findViewById(R.id.cgbOverviewWeightPregnancyWeek).isShown());
    }

    @Test
    public void theRatingPromptAsksForAReviewAfterTheSetOpensAndWaitsTheSetDays() throws InterruptedException {
        DashboardActivity dashboard = startAsReturningGuest();
        HMSharedPreferences preferences = new HMSharedPreferences(dashboard);
        // The loop makes IN_APP_REVIEW_OPEN_COUNT − 1 opens, and after each one the last-shown
        // date must still be 0, meaning no review was asked for.
        for (int open = 1; open < App.IN_APP_REVIEW_OPEN_COUNT; open++) {
            openOverview(dashboard, R.string.Common_lbl_Temperature);
            dashboard.onBackPressed();
            idle();
            assertEquals(0, preferences.getLastShownDate());
        }
        // The set number of opens asks the review library once; its answer without a Play Store is handled.
        openOverview(dashboard, R.string.Common_lbl_Temperature);
        dashboard.onBackPressed();
        // The date is read straight after Back, with no idle, so the stamp must already be set by
        // the open itself.
        long asked = preferences.getLastShownDate();
        assertTrue(asked > 0);
        // A further open at once must leave the stamp unchanged, because the set days have not
        // passed.
        openOverview(dashboard, R.string.Common_lbl_Temperature);
        dashboard.onBackPressed();
        assertEquals(asked, preferences.getLastShownDate());

        // The set days later the next open asks again.
        long days = App.IN_APP_REVIEW_DAYS * 24 * 60 * 60 * 1000;
        // Moving the stamp back by the set days makes the last prompt look exactly that old.
        preferences.setLastShownDate(asked - days);
        openOverview(dashboard, R.string.Common_lbl_Temperature);
        // The stamp is written again at this open, so it is not earlier than the first one.
        assertTrue(preferences.getLastShownDate() >= asked);
    }

    @Test
    public void aGuestLogsOutAndComesBackThroughStartWithItsPin() throws InterruptedException {
        DashboardActivity dashboard = startAsReturningGuest();
        // No screen of the app sets a guest's PIN, so the stored row carries it.
        ContentValues pin = new ContentValues();
        pin.put("SafeLogin", 1);
        pin.put("SafeLoginPIN", "2580");
        // The guest row is switched to PIN login with "2580", which the dialog below must accept.
        DatabaseManager.getInstance().openDatabase().update("User", pin, "UserId = ?", new String[]{"7"});
        DatabaseManager.getInstance().closeDatabase();

        // Settings, Profile, the account tab: Log out clears the last active mark.
        OnlineAccountTest.openAccountTab(dashboard);
        OnlineAccountTest.view(dashboard, GuestUserAccountDetailsFragment.class, R.id.btnLogOut).performClick();
        idle();
        // Log out must start UserActivity and clear IsLastActive on the guest row.
        assertEquals(UserActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", query("SELECT IsLastActive FROM User WHERE UserId = 7"));

        // The app opened again shows the start screen; Start, "guest already exists", No asks for the PIN.
        Intent next = OnlineAccountTest.reopen();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        UserActivity user = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        idle();
        // The permission popup is marked as already shown before Start is tapped.
        new HMSharedPreferences(user).setAppPermissionAuthorisationPopupShown(true);
        user.findViewById(R.id.btnStart).performClick();
        idle();
        // The negative button is the No of the existing-guest question, which leads to the PIN
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // A wrong PIN keeps the dialog with its toast; the right one logs the guest in.
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.etPinFirst, R.id.etPinSecond, R.id.etPinThird, R.id.etPinFourth};
        // "1111" is entered first and "2580" second, one digit per box; each digit goes into its
        // own box by substring(i, i + 1).
        for (String entered : new String[]{"1111", "2580"}) {
            // The dialog must still be open before each attempt, which proves that the wrong PIN
            // did not close it.
            assertTrue(pinDialog.isShowing());
            for (int i = 0; i < boxes.length; i++) {
                ((EditText) pinDialog.findViewById(boxes[i])).setText(entered.substring(i, i + 1));
            }
            idle();
        }
        // The latest toast, checked after both attempts, must be the invalid-PIN text left by the
        // wrong entry.
        assertEquals(user.getString(R.string.Onboarding_lbl_InvalidPIN), ShadowToast.getTextOfLatestToast());
        // Login finishes in the background, so the test polls until UserActivity has started its
        // next activity.
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        // After login the global user id must be the guest's 7, and the row must be marked last
        // active again.
        assertEquals(7, Constants.USER_ID);
        assertEquals("1", query("SELECT IsLastActive FROM User WHERE UserId = 7"));
    }

    /**
     * Taps the class's tile on the cockpit. The cockpit reads its tiles 20 ms after it is shown (the
     * test's clock moves only when told), and its list shows one tile at a time, so it is scrolled.
     */
    private static void openOverview(DashboardActivity dashboard, int title) throws InterruptedException {
        // Advances the test clock by 20 ms so the cockpit's delayed tile load runs; idle alone
        // does not move the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView tiles = dashboard.findViewById(R.id.rvDeviceClasses);
        waitFor(() -> tiles.getAdapter().getItemCount() > 0);
        View tile = null;
        // Each position is scrolled into view before findViewByPosition, which returns null for
        // rows that are not laid out.
        for (int i = 0; tile == null && i < tiles.getAdapter().getItemCount(); i++) {
            tiles.scrollToPosition(i);
            idle();
            View row = tiles.getLayoutManager().findViewByPosition(i);
            // A row is chosen when any of its texts equals the requested title string; otherwise
            // the search moves on.
            tile = row != null && GuestDashboard.texts(row).contains(dashboard.getString(title)) ? row : null;
        }
        tile.performClick();
        idle();
        // Opening any tile must show the common overview fragment.
        assertTrue(dashboard.isCurrentFragment(OverviewCommonBaseFragment.TAG));
    }

    /** A stored guest with its activity settings, brought back by the launcher to the dashboard. */
    static DashboardActivity startAsReturningGuest() {
        // The rows are written through the same DatabaseManager connection that the app uses, and
        // closed before the process is restarted.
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
        // The guest is marked as last active, and the splash screen must then start
        // DashboardActivity, as the assertion below requires.
        guest.put("IsLastActive", 1);
        db.insert("User", null, guest);
        ContentValues settings = new ContentValues();
        settings.put("UserId", 7);
        // These seeded values, such as GoalSleep 480, WeightKg 70 and BMR 1500, are what the tests
        // later compare against.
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
        // The dashboard is built from the intent the splash started, so it gets whatever extras
        // the splash put on that intent.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        idle();
        return dashboard;
    }

    /**
     * Returns the first column of the first row as text, or null when there are no rows, so counts
     * come back as strings such as "0".
     */
    static String query(String sql) {
        // The cursor is closed by try-with-resources, and the finally block closes the connection
        // that openDatabase opened, even when the query throws.
        try (Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The device class is pasted straight into the SQL text, and the count is parsed from the
     * string that query returns.
     */
    private static int goals(String deviceClass) {
        return Integer.parseInt(query("SELECT count(*) FROM GoalSettings WHERE UserId = 7 AND DeviceClass = '" + deviceClass + "'"));
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds, and returns without failing
        // when time runs out; the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // The real sleep lets background threads finish, and the idle that follows runs the
            // results they posted to the main looper.
            Thread.sleep(50);
            idle();
        }
    }

    static void idle() {
        // Runs every main-looper task that is due now without moving the test clock, so delayed
        // posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
