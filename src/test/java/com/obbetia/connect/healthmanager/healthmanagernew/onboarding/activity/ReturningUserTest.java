/*
 * Exercises an online user already on the dashboard under Robolectric, with a local SyncBackend
 * for each test and CallRestAPIService.baseUrl pointed at it. One test builds the account and logs
 * in with OnlineAccountTest's helpers, then changes the password and first name through the
 * Profile screens. It checks the User row, the backend's password check and the data the backend
 * returns. The other test writes a signed-up user into the User table, relaunches through the
 * splash screen and enters a temperature, checking its Source and that the synchronization queue
 * empties; query and stored read single values, while waitFor and idle drain the main looper.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.CommonBaseFragmentTwoTab;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;

import com.google.android.material.tabs.TabLayout;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.SyncBackend;

/** Online users on the dashboard: a password change and profile edit after log in, and a returning user's temperature entry. */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {

    /**
     * Created in newProcess for each test and stopped in stopBackend.
     */
    private SyncBackend backend;

    @Before
    public void newProcess() throws Exception {
        NewProcess.start();
        backend = new SyncBackend(0, "1", Paths.get("stubs", "backend", "rsa-private.pem"));
        CallRestAPIService.baseUrl = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Restores the address from the backend.url system property for later tests in the same
        // JVM.
        CallRestAPIService.baseUrl = System.getProperty("backend.url");
    }

    @Test
    public void anOnlineUserChangesThePasswordAndEditsTheProfile() throws Exception {
        OnlineAccountTest.createAccount("dora@mail.example", "Dora", "Metric");
        DashboardActivity dashboard = OnlineAccountTest.loggedInDashboard("dora@mail.example");
        // The stored value before the change, compared with the one after it.
        String oldPassword = stored("Password");

        // Settings, Profile, the account tab: the account's e-mail.
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        dashboard.findViewById(R.id.tvProfile).performClick();
        idle();
        // The top of the dashboard's fragment stack is the Profile screen just opened, a two-tab
        // screen whose second tab holds the account.
        CommonBaseFragmentTwoTab profile = (CommonBaseFragmentTwoTab) dashboard.frgStack.peek();
        TabLayout tabs = profile.requireView().findViewById(R.id.tabLayoutOverviewCommonBase);
        tabs.getTabAt(1).select();
        idle();
        // findFragment gives the fragment that owns the e-mail field, and its root view keeps
        // later lookups inside the account tab.
        View accountTab = FragmentManager.findFragment(dashboard.findViewById(R.id.et_email)).requireView();
        assertEquals("dora@mail.example", ((EditText) accountTab.findViewById(R.id.et_email)).getText().toString());

        // The password change reaches the backend and the User row, and the app says so.
        ((EditText) dashboard.findViewById(R.id.et_oldpassword)).setText("Secret#456");
        ((EditText) dashboard.findViewById(R.id.et_newpassword)).setText("Better#789x");
        ((EditText) dashboard.findViewById(R.id.et_repeatnewpassword)).setText("Better#789x");
        // Next submits the old and new passwords; the result arrives as an alert once the
        // background call reports back.
        accountTab.findViewById(R.id.btnNext).performClick();
        OnlineAccountTest.waitFor(() -> OnlineAccountTest.alert() != null);
        assertEquals(dashboard.getString(R.string.Warning_lbl_PasswordChangeSuccess), shadowOf(OnlineAccountTest.alert()).getMessage().toString());
        // The app's in-memory encrypted password and the User row must agree after the change, and
        // both must differ from before.
        assertEquals(Constants.encryptedPassword, stored("Password"));
        assertNotEquals(oldPassword, stored("Password"));
        // The backend itself now accepts the new password and refuses the old one.
        assertTrue(validates("dora@mail.example", "Better#789x"));
        assertFalse(validates("dora@mail.example", "Secret#456"));
        OnlineAccountTest.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        // Profile: a new first name is saved and the sync takes it to the backend.
        dashboard.findViewById(R.id.tvProfile).performClick();
        idle();
        ((EditText) dashboard.findViewById(R.id.etFirstname)).setText("Dorothea");
        // Next saves the profile, and waiting for SynchronizationQueue to empty shows the sync has
        // run.
        dashboard.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "0".equals(query("SELECT count(*) FROM SynchronizationQueue")));
        assertEquals("Dorothea", stored("FirstName"));
        // A token from LoginToAPI authorises the download; the arguments to getAccessTokenJsonData
        // are passed as they stand.
        String token = new Gson().fromJson(new CallRestAPIService().callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/Common/LoginToAPI/",
                ApiPrepration.getAccessTokenJsonData(true, ""), false), AccessToken.class).getAccessToken();
        Map<Object, Object> download = new HashMap<>();
        download.put("FinalIdentifier", Constants.FINAL_IDENTIFIER);
        // Downloads this user's data by FinalIdentifier and looks for the new first name in the
        // JSON text.
        assertTrue(new CallRestAPIService().callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/Synchronization/PostDownloadDataFromCloud/",
                download, token).contains("\"FirstName\":\"Dorothea\""));
    }

    @Test
    public void aTemperatureTypedInReachesTheBackendWithoutSyncNow() throws Exception {
        // The account is written only to the backend and the User table, so the app starts as a
        // returning user with no onboarding.
        PostCreateNewUserDetails account = signUp("emil@mail.example");
        DashboardActivity dashboard = restart();

        // The entry button, Temperature: the input screen with today's date and time; save.
        dashboard.findViewById(R.id.fabEdit).performClick();
        idle();
        ListView entries = dashboard.findViewById(R.id.lvFloatingActionButton);
        // Each menu row is built from its adapter, and its title is compared with the Temperature
        // label. The loop does not stop at a match, so every row with that title is clicked.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            View entry = entries.getAdapter().getView(i, null, entries);
            TextView title = entry.findViewById(R.id.tvFabChild);
            if (dashboard.getString(R.string.Common_lbl_Temperature).equals(title.getText().toString())) {
                title.performClick();
            }
        }
        idle();
        // The first entry sets the temperature goal first, then the input opens.
        dashboard.findViewById(R.id.btnNextTemperature).performClick();
        waitFor(() -> dashboard.isCurrentFragment(InputTemperatureFragment.TAG));
        assertTrue(dashboard.isCurrentFragment(InputTemperatureFragment.TAG));
        // The toolbar's right button saves the entry, and the dashboard then returns to the
        // cockpit.
        dashboard.findViewById(R.id.tvToolbarRight).performClick();
        waitFor(() -> dashboard.isCurrentFragment(CockpitFragment.TAG));
        idle();

        // Stored with the app version and the device id, and sent from the queue without "sync now".
        assertEquals("AN001" + account.getDeviceId() + "TEM", query("SELECT substr(Source, 1, instr(Source, 'TEM') + 2) FROM TemperatureMeasurements"));
        // waitFor does not fail by itself, so the count is asserted again once the wait ends.
        waitFor(() -> "0".equals(query("SELECT count(*) FROM SynchronizationQueue")));
        assertEquals("0", query("SELECT count(*) FROM SynchronizationQueue"));
    }

    private static boolean validates(String email, String password) throws Exception {
        // Asks GetValidateUser with the e-mail and password as parameters; the result is true only
        // when the reply text contains IsValidUser set to true.
        Map<Object, Object> logIn = new HashMap<>();
        logIn.put("userName", email);
        logIn.put("password", password);
        return new CallRestAPIService().callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/User/GetValidateUser/",
                "GET", logIn, null, 10000, false).contains("\"IsValidUser\":\"true\"");
    }

    /** The account as sign-up left it on the backend and in the User table. */
    private static PostCreateNewUserDetails signUp(String email) throws Exception {
        UserDetails signUp = new UserDetails();
        signUp.setEmail(email);
        signUp.setPassword("Secret#456");
        // Only the e-mail and password are set; the reply supplies the user id, encrypted
        // password, FinalIdentifier and device id stored below.
        PostCreateNewUserDetails account = new Gson().fromJson(new CallRestAPIService().callWebService(
                "https://sync.connect-obbetia.com/BHMCWebAPI/User/PostCreateNewUser/",
                ApiPrepration.getNewUserInfoMap(signUp, false)), PostCreateNewUserDetails.class);
        // The row is inserted directly, and IsLastActive 1 lets restart() find this user and open
        // the dashboard.
        ContentValues user = new ContentValues();
        user.put("UserId", account.getUserId());
        user.put("FirstName", "Dora");
        user.put("EmailId", email);
        user.put("Password", account.getEncryptedPassword());
        user.put("FinalIdentifier", account.getFinalIdentifier());
        user.put("DeviceId", account.getDeviceId());
        // Built from AN001, the device id and a fixed suffix, the same prefix the temperature test
        // expects on its measurement.
        user.put("Source", "AN001" + account.getDeviceId() + "USE00000001");
        user.put("IsGuestUser", 0);
        user.put("IsGDPRAccepted", 1);
        user.put("IsLastActive", 1);
        DatabaseManager.getInstance().openDatabase().insert("User", null, user);
        DatabaseManager.getInstance().closeDatabase();
        return account;
    }

    /** The phone restarts: the launcher finds the last active user and opens the dashboard. */
    private DashboardActivity restart() {
        // The process restarts before baseUrl is set again, so the relaunch talks to this test's
        // backend.
        NewProcess.start();
        CallRestAPIService.baseUrl = backend.url();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Fails unless the splash chose the dashboard.
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        idle();
        return dashboard;
    }

    private static String stored(String column) {
        // Reads the column from the first User row, with the column name placed into the SQL text.
        return query("SELECT " + column + " FROM User");
    }

    private static String query(String sql) {
        // try-with-resources closes the cursor before finally closes the database; null comes back
        // when no row is returned.
        try (Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms, about 10 s, a third of OnlineAccountTest.waitFor; it
        // returns without failing on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted background results reach the
        // screens.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
