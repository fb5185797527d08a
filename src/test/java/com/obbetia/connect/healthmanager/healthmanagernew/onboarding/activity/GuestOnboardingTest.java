package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AccountSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AddDeviceConfirmationFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.SplashScreenTutorialFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.StartScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.UserProfileFragment;

import java.util.function.BooleanSupplier;

import com.obbetia.connect.healthmanager.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new user walks from the start screen as a local guest, through the privacy and profile
 * screens, to the dashboard with its cockpit.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestOnboardingTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aNewGuestReachesTheCockpit() throws InterruptedException {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        assertTrue(user.isCurrentFragment(StartScreenFragment.TAG));

        // Start: the permission popup comes first; its OK replays the click.
        user.findViewById(R.id.btnStart).performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnAppPermissionAuthorisationOk).performClick();
        idle();

        // No user yet: the privacy screen opens for a result.
        Intent privacyIntent = shadowOf(user).getNextStartedActivity();
        assertEquals(DataPrivacyGDPRScreenActivity.class.getName(), privacyIntent.getComponent().getClassName());
        DataPrivacyGDPRScreenActivity privacy =
                Robolectric.buildActivity(DataPrivacyGDPRScreenActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_agree_gdpr).performClick();
        assertTrue(privacy.isFinishing());
        assertEquals(DataPrivacyGDPRScreenActivity.DATA_PRIVACY_RESULT_ACCEPT, shadowOf(privacy).getResultCode());
        shadowOf(user).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        idle();
        assertTrue(user.isCurrentFragment(UserProfileFragment.class.getSimpleName()));

        // Profile: the names fill in the initials, which enables Next.
        ((EditText) user.findViewById(R.id.etFirstname)).setText("Ada");
        ((EditText) user.findViewById(R.id.etSurname)).setText("Guest");
        assertEquals("AG", ((EditText) user.findViewById(R.id.et_Initials)).getText().toString());
        user.findViewById(R.id.btnNext).performClick();
        idle();
        assertNotNull(user.findViewById(R.id.btn_save_locally));

        // Save locally: the guest is stored, then the first-run tutorial opens.
        user.findViewById(R.id.btn_save_locally).performClick();
        waitFor(() -> user.isCurrentFragment(SplashScreenTutorialFragment.class.getSimpleName()));
        assertTrue(user.isCurrentFragment(SplashScreenTutorialFragment.class.getSimpleName()));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor guest = db.rawQuery("SELECT FirstName, IsGuestUser FROM User", null)) {
            assertTrue(guest.moveToFirst());
            assertEquals("Ada", guest.getString(0));
            assertEquals(1, guest.getInt(1));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        user.findViewById(R.id.btnSkip).performClick();
        idle();
        String later = AddDeviceConfirmationFragment.class.getSimpleName();
        assertTrue(user.isCurrentFragment(later));

        // Add a device later: the dashboard opens on the cockpit.
        user.getSupportFragmentManager().findFragmentByTag(later).requireView().findViewById(R.id.btnLogin).performClick();
        idle();
        Intent dashboardIntent = shadowOf(user).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboardIntent.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        idle();
        assertTrue(dashboard.isCurrentFragment(CockpitFragment.TAG));
        assertEquals("Ada", dashboard.currentUserDetail.getFirstName());
    }

    @Test
    public void aReturningGuestGoesStraightToTheDashboard() throws InterruptedException {
        ContentValues guest = new ContentValues();
        guest.put("UserId", 7);
        guest.put("FirstName", "Ada");
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        DatabaseManager.getInstance().openDatabase().insert("User", null, guest);
        DatabaseManager.getInstance().closeDatabase();

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        new HMSharedPreferences(user).setAppPermissionAuthorisationPopupShown(true);
        user.findViewById(R.id.btnStart).performClick();
        idle();
        // "Guest already exists": No keeps the guest and logs it in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);

        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, Constants.USER_ID);
        assertEquals("Ada", Constants.FIRST_NAME);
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
