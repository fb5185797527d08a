/*
 * Drives the guest onboarding screens with Robolectric, building each started activity by hand
 * from the intent the previous one recorded. newGuest walks the start, permission, privacy,
 * profile, tutorial and add-device steps and returns the dashboard's controller.
 * opensTheGuestsDashboard starts a fresh process and checks that SplashActivity routes to
 * DashboardActivity with the same guest loaded into Constants. One test reaches the blood pressure
 * averages screen and lets its one-minute wait expire in the background to capture the
 * notification's intent, and others check cancelling the height dialog and a returning guest.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obbetia.connect.healthmanager.GuestDashboard;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureAverageMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AccountSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AddDeviceConfirmationFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.SplashScreenTutorialFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.StartScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.UserProfileFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import com.obbetia.connect.healthmanager.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new user walks from the start screen as a local guest, through the privacy and profile
 * screens, to the dashboard with its cockpit; the launcher, when the app is opened again or the
 * next-reading notification is tapped, opens that guest's dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestOnboardingTest {

    @Before
    public void newProcess() {
        // Each test starts from the state of a new process.
        NewProcess.start();
    }

    @Test
    public void aNewGuestReachesTheCockpit() throws InterruptedException {
        // Only the activity of newGuest's controller is needed here.
        DashboardActivity dashboard = newGuest().get();
        assertTrue(dashboard.isCurrentFragment(CockpitFragment.TAG));
        // The dashboard holds the first name typed on the profile screen.
        assertEquals("Ada", dashboard.currentUserDetail.getFirstName());

        // The app opened again: the launcher opens the guest's dashboard, not the start screen.
        opensTheGuestsDashboard(new Intent(dashboard, SplashActivity.class));
    }

    @Test
    public void theNextReadingNotificationOpensTheGuestsDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Notification permission, Bluetooth LE support and an enabled adapter are set up before
        // the dashboard exists, ready for the reading and notification steps below.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The controller is kept so the activity can be paused later.
        ActivityController<DashboardActivity> controller = newGuest();
        DashboardActivity dashboard = controller.get();

        // Through the diary, so that the cockpit lists its tiles (on a tall screen); the blood pressure tile
        // opens its overview, whose averages button opens the three-reading screen.
        dashboard.findViewById(R.id.tvBottomMenuDiary).performClick();
        idle();
        // Finds the cockpit tile by its translated blood pressure label and opens it.
        GuestDashboard.openFromCockpit(dashboard, dashboard.getString(R.string.Common_lbl_BloodPressure));
        dashboard.findViewById(R.id.btnBPAverages).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(OverviewBloodPressureAverageMeasurementFragment.TAG));

        // A device reading of this minute is stored (as BleApi stores a paired BM57's), then the BM57's transfer
        // ends (the Bluetooth library's callback): the screen takes it as the first reading and starts the one-minute wait.
        ContentValues reading = new ContentValues();
        // A device reading, IsAddedManually 0, stored for the current guest.
        reading.put("UserId", Constants.USER_ID);
        reading.put("Systolic", 120);
        reading.put("Diastolic", 80);
        reading.put("Pulse", 72);
        reading.put("IsAddedManually", 0);
        // The first ten characters, the yyyy-MM-dd part, form MeasurementDate and the whole string
        // forms MeasurementTime, so the row falls in the current minute of the default zone.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        reading.put("MeasurementDate", now.substring(0, 10));
        reading.put("MeasurementTime", now);
        DatabaseManager.getInstance().openDatabase().insert("Measurements", null, reading);
        DatabaseManager.getInstance().closeDatabase();
        // A remote device with a fixed address, given the name the callback will see.
        BluetoothDevice bm57 = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1B:44:11:3A:B7");
        shadowOf(bm57).setName("BM57");
        // The measurement list passed is empty, so the reading the screen takes up must be the row
        // inserted above.
        BleApi.getInstance(app).onBpDeviceDisconnected(bm57, new ArrayList<>());
        // The countdown label turning visible shows that the one-minute wait has started.
        View counter = dashboard.findViewById(R.id.lblCounterDown);
        waitFor(() -> counter.getVisibility() == View.VISIBLE);

        // In the background the wait runs out: the notification is posted.
        controller.pause();
        // Advancing the main looper's clock by 61 seconds runs the wait just past its minute while
        // the activity is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must be posted; its content intent is what the tap below
        // replays.
        assertEquals(1, posted.size());

        // The app's process has gone; the tap starts what the notification holds.
        opensTheGuestsDashboard(shadowOf(posted.get(0).contentIntent).getSavedIntent());
    }

    /** A new process builds the activity of the intent: the launcher, which opens the guest's dashboard. */
    private static void opensTheGuestsDashboard(Intent intent) {
        // The guest id is captured before NewProcess.start(), so the check afterwards shows that
        // SplashActivity loaded that same guest into Constants.
        int guest = Constants.USER_ID;
        NewProcess.start();
        // Built with the given intent, whether a plain launch of SplashActivity or the one the
        // notification saved.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        // getNextStartedActivity consumes the recorded start, so it is read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(guest, Constants.USER_ID);
        assertEquals("Ada", Constants.FIRST_NAME);
    }

    /** The walk from the start screen, as a local guest, to the dashboard the app then opens. */
    private static ActivityController<DashboardActivity> newGuest() throws InterruptedException {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        assertTrue(user.isCurrentFragment(StartScreenFragment.TAG));

        // Start: the permission popup comes first; its OK replays the click.
        user.findViewById(R.id.btnStart).performClick();
        idle();
        // The popup is a plain Dialog, found as the latest one shown.
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnAppPermissionAuthorisationOk).performClick();
        idle();

        // No user yet: the privacy screen opens for a result.
        Intent privacyIntent = shadowOf(user).getNextStartedActivity();
        // The privacy activity is built from the recorded intent, since Robolectric starts no
        // activity by itself.
        assertEquals(DataPrivacyGDPRScreenActivity.class.getName(), privacyIntent.getComponent().getClassName());
        DataPrivacyGDPRScreenActivity privacy =
                Robolectric.buildActivity(DataPrivacyGDPRScreenActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_agree_gdpr).performClick();
        assertTrue(privacy.isFinishing());
        assertEquals(DataPrivacyGDPRScreenActivity.DATA_PRIVACY_RESULT_ACCEPT, shadowOf(privacy).getResultCode());
        // Robolectric does not deliver results between separately built activities, so the privacy
        // screen's result code and intent are handed to UserActivity by hand.
        shadowOf(user).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        idle();
        // This fragment is tagged by its simple class name, not by a TAG constant.
        assertTrue(user.isCurrentFragment(UserProfileFragment.class.getSimpleName()));

        // Profile: the names fill in the initials, which enables Next.
        ((EditText) user.findViewById(R.id.etFirstname)).setText("Ada");
        ((EditText) user.findViewById(R.id.etSurname)).setText("Guest");
        // The initials are the first letters of first name and surname: Ada and Guest give AG.
        assertEquals("AG", ((EditText) user.findViewById(R.id.et_Initials)).getText().toString());
        user.findViewById(R.id.btnNext).performClick();
        idle();
        // The save-locally button appearing shows that Next moved on to the screen that offers it.
        assertNotNull(user.findViewById(R.id.btn_save_locally));

        // Save locally: the guest is stored, then the first-run tutorial opens.
        user.findViewById(R.id.btn_save_locally).performClick();
        // Saving completes through posted work, so the test polls until the tutorial is on top.
        waitFor(() -> user.isCurrentFragment(SplashScreenTutorialFragment.class.getSimpleName()));
        assertTrue(user.isCurrentFragment(SplashScreenTutorialFragment.class.getSimpleName()));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The first User row must carry the typed first name and IsGuestUser 1.
        try (Cursor guest = db.rawQuery("SELECT FirstName, IsGuestUser FROM User", null)) {
            assertTrue(guest.moveToFirst());
            assertEquals("Ada", guest.getString(0));
            assertEquals(1, guest.getInt(1));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Skipping the tutorial leads to the add-device confirmation screen.
        user.findViewById(R.id.btnSkip).performClick();
        idle();
        String later = AddDeviceConfirmationFragment.class.getSimpleName();
        assertTrue(user.isCurrentFragment(later));

        // Add a device later: the dashboard opens on the cockpit.
        user.getSupportFragmentManager().findFragmentByTag(later).requireView().findViewById(R.id.btnLogin).performClick();
        idle();
        // The click on btnLogin, looked up in that fragment's own view, recorded a
        // DashboardActivity start.
        Intent dashboardIntent = shadowOf(user).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboardIntent.getComponent().getClassName());
        // The dashboard is built from that intent so it receives whatever extras UserActivity set,
        // and its controller is returned for later lifecycle steps.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup();
        idle();
        return dashboard;
    }

    @Test
    public void aHeightSwitchedToFeetAndCancelledStillLetsTheProfileGoOn() throws InterruptedException {
        // The current height text is kept to compare with after cancelling.
        UserActivity user = GuestDashboard.profileScreen();
        String height = ((EditText) user.findViewById(R.id.etProfileHeight)).getText().toString();

        // The height dialog: the unit wheel turned to feet, then Cancel.
        user.findViewById(R.id.etProfileHeight).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker unit = dialog.findViewById(R.id.text_picker);
        // NumberPicker.setValue does not notify its listener, so the change from index 0 to 1 is
        // passed to the listener by hand, as a user's turn would be.
        unit.setValue(1);
        shadowOf(unit).getOnValueChangeListener().onValueChange(unit, 0, 1);
        dialog.findViewById(R.id.buttonCancel).performClick();
        idle();
        // Cancel leaves the height field unchanged even though the unit was switched.
        assertEquals(height, ((EditText) user.findViewById(R.id.etProfileHeight)).getText().toString());

        ((EditText) user.findViewById(R.id.etFirstname)).setText("Ada");
        ((EditText) user.findViewById(R.id.etSurname)).setText("Guest");
        // With the names filled in, Next must still lead on.
        user.findViewById(R.id.btnNext).performClick();
        idle();
        assertNotNull(user.findViewById(R.id.btn_save_locally));
    }

    @Test
    public void aReturningGuestGoesStraightToTheDashboard() throws InterruptedException {
        // A stored guest with UserId 7 who has accepted the privacy terms, so that Start finds an
        // existing guest.
        ContentValues guest = new ContentValues();
        guest.put("UserId", 7);
        guest.put("FirstName", "Ada");
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        DatabaseManager.getInstance().openDatabase().insert("User", null, guest);
        DatabaseManager.getInstance().closeDatabase();

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        // Marking the permission popup as shown makes Start skip it and go straight to the
        // existing-guest question.
        new HMSharedPreferences(user).setAppPermissionAuthorisationPopupShown(true);
        user.findViewById(R.id.btnStart).performClick();
        idle();
        // "Guest already exists": No keeps the guest and logs it in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // peekNextStartedActivity leaves the start recorded, so the getNextStartedActivity below
        // still finds it.
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);

        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The existing guest's id 7 and name are now in Constants.
        assertEquals(7, Constants.USER_ID);
        assertEquals("Ada", Constants.FIRST_NAME);
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, running the main looper after
        // each sleep; it returns without failing when time runs out, which leaves the caller's
        // assertion to fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
