/*
 * Drives the app's onboarding and account screens under Robolectric against a local SyncBackend
 * that is started before each test. It then checks the results in the SQLite database, in static
 * app state and on the backend. Each test begins with NewProcess.start() and points
 * CallRestAPIService.baseUrl at that backend. Helpers such as startScreen, logIn, signUp and
 * openAccountTab click through the screens, while view and fragment find widgets inside the
 * fragments now shown. Every click is followed by idle() or waitFor(), because background tasks
 * post their results to the main looper, which only runs when the test drains it;
 * ReturningUserTest reuses the non-private helpers.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.dialogfragment.AccountDetailTermsConditionDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AccountCreatedSuccessfullyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AccountDetailsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AddDeviceConfirmationFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.ForgotPasswordFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.LoggedInFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.LoginFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.SplashScreenTutorialFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.UserProfileFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.CommonBaseFragmentTwoTab;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.GuestUserAccountDetailsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.SettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.SyncBackend;

/**
 * Online accounts against stubs/backend, from the app's start: a new user signs up, another install
 * logs in to the account, a guest logs in to an existing account or creates one from Settings, a wrong
 * password is refused, and a forgot-password request that reaches no server is reported as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineAccountTest {

    /**
     * Every account made here gets this password, and loggedInDashboard logs in with it, so
     * createAccount and signUp must keep using it.
     */
    public static final String PASSWORD = "Secret#456";
    /**
     * Created anew in newProcess for each test and stopped in stopBackend; the forgot-password
     * test also stops it partway through.
     */
    private SyncBackend backend;

    @Before
    public void newProcess() throws Exception {
        // Runs before baseUrl is set, because elsewhere in this file baseUrl is always put back
        // after each NewProcess.start() call.
        NewProcess.start();
        // The arguments are passed as they stand; url() becomes the base address of
        // CallRestAPIService for this test.
        backend = new SyncBackend(0, "1", Paths.get("stubs", "backend", "rsa-private.pem"));
        CallRestAPIService.baseUrl = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Puts back the address the build passed in as the backend.url system property, so later
        // tests in the same JVM do not keep this stopped backend's address.
        CallRestAPIService.baseUrl = System.getProperty("backend.url");
    }

    @Test
    public void aNewUserCreatesAnOnlineAccount() throws Exception {
        UserActivity user = startScreen();
        // Start begins the new-user path, and the app first shows its permission note, which the
        // next click dismisses.
        user.findViewById(R.id.btnStart).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAppPermissionAuthorisationOk).performClick();
        idle();
        // The privacy screen is started for a result, so it is built as its own activity and
        // agreed to. Its result code and intent are then handed back with receiveResult, since
        // nothing else delivers them to the start screen here.
        Intent privacyIntent = shadowOf(user).getNextStartedActivity();
        DataPrivacyGDPRScreenActivity privacy =
                Robolectric.buildActivity(DataPrivacyGDPRScreenActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_agree_gdpr).performClick();
        shadowOf(user).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        idle();
        ((EditText) view(user, UserProfileFragment.class, R.id.etFirstname)).setText("Ada");
        ((EditText) view(user, UserProfileFragment.class, R.id.etSurname)).setText("Online");
        view(user, UserProfileFragment.class, R.id.btnNext).performClick();
        idle();
        // Choosing online storage leads to the account details screen that signUp fills in.
        user.findViewById(R.id.btn_save_online).performClick();
        idle();

        signUp(user, "ada@mail.example");

        // Signed up: the app says the confirmation mail is on its way, then the first-run tutorial opens.
        waitFor(() -> alert() != null);
        // The sign-up reply arrives in the background, so the alert is read only after waitFor has
        // seen it showing.
        AlertDialog mail = alert();
        assertEquals(user.getString(R.string.data_privacy_24hours_dialog), shadowOf(mail).getMessage().toString());
        mail.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button closes the mail note; the current fragment is checked by its simple
        // name, the key isCurrentFragment is given.
        assertTrue(user.isCurrentFragment(SplashScreenTutorialFragment.class.getSimpleName()));

        // Reads the User row, the glucose settings and the count of duration settings for
        // Constants.USER_ID; finally closes the database even when an assertion fails.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor account = db.rawQuery("SELECT FirstName, EmailId, FinalIdentifier, IsGuestUser FROM User", null);
             Cursor glucose = db.rawQuery("SELECT DisplayUnit, TargetEndValue_mgdl FROM GlucoseSettings WHERE UserId=?",
                     new String[]{String.valueOf(Constants.USER_ID)});
             Cursor periods = db.rawQuery("SELECT COUNT(*) FROM DeviceClassDurationSettings WHERE UserId=?",
                     new String[]{String.valueOf(Constants.USER_ID)})) {
            assertTrue(account.moveToFirst());
            assertEquals("Ada", account.getString(0));
            assertEquals("ada@mail.example", account.getString(1));
            // A non-null FinalIdentifier shows that the online sign-up left an identifier in the
            // row, and IsGuestUser 0 separates this account from the guest path.
            assertNotNull(account.getString(2));
            assertEquals(0, account.getInt(3));
            assertTrue(glucose.moveToFirst());
            assertEquals("mg_dL", glucose.getString(0));
            // The default glucose settings written at sign-up are compared as literal values, with
            // a 0.001 tolerance for the stored double.
            assertEquals(160.0, glucose.getDouble(1), 0.001);
            assertTrue(periods.moveToFirst());
            assertEquals(6, periods.getInt(0));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Asks the backend directly, outside the app's screens, whether the e-mail is now
        // registered; the reply body must be the literal text true.
        assertEquals("true", new CallRestAPIService().callWebService(
                "https://sync.connect-obbetia.com/BHMCWebAPI/User/GetIsUserAlreadyExists/?emailId=ada@mail.example", "GET", null, null, 10000, false));

        // Opened again, the app shows the new user's dashboard.
        int adaId = Constants.USER_ID;
        // reopen() drops in-memory state but keeps the database, so the launcher's choice rests
        // only on what sign-up stored.
        Intent next = reopen();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The relaunch reloads USER_ID, so finding the earlier value shows the same user was
        // picked.
        assertEquals(adaId, Constants.USER_ID);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        idle();
        assertEquals("Ada", dashboard.currentUserDetail.getFirstName());

        // Log out (Settings → Profile → Account tab): the start screen opens, and again when the app is reopened.
        openAccountTab(dashboard);
        View logOut = view(dashboard, AccountDetailsFragment.class, R.id.btnLogOut);
        assertTrue(logOut.isShown());
        logOut.performClick();
        // Logging out finishes the dashboard, so the test waits for isFinishing before it reads
        // the next started activity.
        waitFor(dashboard::isFinishing);
        assertEquals(UserActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Reopening after logout lands on the start screen too, which shows the logout was stored
        // and not just held in memory.
        assertEquals(UserActivity.class.getName(), reopen().getComponent().getClassName());
    }

    /** The app is opened again (a new process, the same database): the screen its launcher opens. */
    public static Intent reopen() {
        // NewProcess.start() is followed by restoring baseUrl, so the relaunched app still reaches
        // the same backend.
        String url = CallRestAPIService.baseUrl;
        NewProcess.start();
        CallRestAPIService.baseUrl = url;
        // Only the splash activity is built; its next started intent tells which screen it chose,
        // and callers build that screen themselves when they need it.
        return shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
    }

    @Test
    public void aFreshInstallLogsInAndReachesTheDashboardWithItsNameAndSettings() throws Exception {
        // After createAccount the account exists only on the backend and the process has been
        // reset, so the login has to fetch the name and settings.
        createAccount("ben@mail.example", "Ben", "Imperial");

        DashboardActivity dashboard = loggedInDashboard("ben@mail.example");
        assertTrue(dashboard.isCurrentFragment(CockpitFragment.TAG));
        assertEquals("Ben", dashboard.currentUserDetail.getFirstName());
        assertEquals("ben@mail.example", Constants.EMAIL_ID);
        // Imperial was the unit format posted at creation; finding it both in Constants and in the
        // Settings row shows the login brought it down from the backend.
        assertEquals("Imperial", Constants.METRIC_FORMAT);
        assertEquals("Imperial", stored("SELECT MetricFormat FROM Settings WHERE UserId=?"));
        assertEquals("0", stored("SELECT TemperatureUnit FROM TemperatureSettings WHERE UserId=?"));
    }

    @Test
    public void aGuestLogsInToItsAccountAndKeepsItsMeasurements() throws Exception {
        createAccount("cleo@mail.example", "Cleo", "Metric");
        DashboardActivity dashboard = newGuestOnTheDashboard();
        // A weight row is written through the scale data helper for the guest, before the guest
        // logs in.
        ContentValues weight = new ContentValues();
        weight.put("UserId", Constants.USER_ID);
        weight.put("MeasurementDate", "2024-05-10");
        weight.put("MeasurementTime", "2024-05-10 07:30:00");
        weight.put("WeightKg", 61.5);
        weight.put("WeightPound", 135.6);
        weight.put("IsAddedManually", true);
        weight.put("IsDeleted", false);
        weight.put("IncludeInGraph", true);
        weight.put("GlobalTime", "2024-05-10T05:30:00.000");
        weight.put("CreatedDate", "2024-05-10T05:30:00.000");
        weight.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM00000001");
        GewichtDataHelper scale = new GewichtDataHelper(dashboard);
        scale.insertScaleMeasurementRecord(weight);
        // manageHistory takes the record that insertScaleMeasurementRecord left in
        // insertedScaleMeasurementRecord, so the two calls must run in this order.
        scale.manageHistory(scale.insertedScaleMeasurementRecord);
        // The guest's id is kept to show that logging in reuses it instead of making a new user.
        int guestId = Constants.USER_ID;
        assertEquals("61.5", stored("SELECT WeightKg FROM ScaleMeasurements WHERE UserId=?"));

        // Settings → Profile → Account tab → Log in
        openAccountTab(dashboard);
        view(dashboard, GuestUserAccountDetailsFragment.class, R.id.btnLogIn).performClick();
        idle();
        LoginFragment login = fragment(dashboard.getSupportFragmentManager(), LoginFragment.class);
        ((EditText) login.requireView().findViewById(R.id.et_login_email)).setText("cleo@mail.example");
        ((EditText) login.requireView().findViewById(R.id.ed_login_password)).setText(PASSWORD);
        login.requireView().findViewById(R.id.btnLogin).performClick();
        waitFor(() -> dashboard.isCurrentFragment(CockpitFragment.TAG));

        assertTrue(dashboard.isCurrentFragment(CockpitFragment.TAG));
        // The same user id after login means the account was joined to the guest row, and the
        // weight check then shows the guest's measurement stayed under it.
        assertEquals(guestId, Constants.USER_ID);
        // With IsGuestUser=0 in the query, this returns null unless the guest row became a full
        // account.
        assertEquals("cleo@mail.example", stored("SELECT EmailId FROM User WHERE UserId=? AND IsGuestUser=0"));
        assertEquals(61.5, Double.parseDouble(stored("SELECT WeightKg FROM ScaleMeasurements WHERE UserId=?")), 0.001);
    }

    @Test
    public void aGuestCreatesItsAccountFromSettings() throws Exception {
        DashboardActivity dashboard = newGuestOnTheDashboard();

        // Settings → Profile → Account tab → Create account
        openAccountTab(dashboard);
        // Create account opens the same account details screen as onboarding, so signUp fills it
        // the same way.
        view(dashboard, GuestUserAccountDetailsFragment.class, R.id.btnCreateAccount).performClick();
        idle();
        signUp(dashboard, "finn@mail.example");

        // The confirmation mail's OK opens the account-created screen; Next goes on to the cockpit.
        waitFor(() -> alert() != null);
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Inside the dashboard an account-created screen follows the mail note, unlike onboarding,
        // where the tutorial comes next.
        view(dashboard, AccountCreatedSuccessfullyFragment.class, R.id.btnCommonGuestToCloudSuccess).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(CockpitFragment.TAG));
        assertEquals("finn@mail.example", stored("SELECT EmailId FROM User WHERE UserId=? AND IsGuestUser=0"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        createAccount("dan@mail.example", "Dan", "Metric");

        UserActivity user = startScreen();
        logIn(user, "dan@mail.example", "Wrong#4567");
        waitFor(() -> alert() != null);

        // The refusal is an alert with the app's invalid-credentials text, and the login screen
        // stays current.
        assertEquals(user.getString(R.string.Warning_lbl_InvalidCredentials), shadowOf(alert()).getMessage().toString());
        assertTrue(user.isCurrentFragment(LoginFragment.class.getSimpleName()));
        // stored binds Constants.USER_ID, so this counts rows with any other id; 0 shows the
        // refused login added no user row.
        assertEquals("0", stored("SELECT COUNT(*) FROM User WHERE UserId<>?"));
    }

    @Test
    public void aForgotPasswordRequestThatReachesNoServerSaysTheMailFailed() throws Exception {
        UserActivity user = startScreen();
        // Login, like Start, shows the permission note first.
        user.findViewById(R.id.btnLogin).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAppPermissionAuthorisationOk).performClick();
        idle();
        ((EditText) view(user, LoginFragment.class, R.id.et_login_email)).setText("dan@mail.example");
        view(user, LoginFragment.class, R.id.lblForgotYourPassword).performClick();
        idle();

        // The server cannot be reached.
        backend.stop();
        // The backend was stopped just before, so pressing Next makes the mail request fail.
        view(user, ForgotPasswordFragment.class, R.id.btnNext).performClick();
        TextView message = (TextView) view(user, ForgotPasswordFragment.class, R.id.txt_message_to_display);
        String instruction = user.getString(R.string.ForgetPasswordScreen_lbl_SpecifyEmailInstruction);
        // The message view first shows the instruction, and any other text means the request has
        // finished. The loop therefore waits for that change rather than for a specific result.
        waitFor(() -> !instruction.equals(message.getText().toString()));

        assertEquals(user.getString(R.string.ForgotPassword_lbl_MailSendingFailed), message.getText().toString());
        // Next stays visible after the failure.
        assertEquals(View.VISIBLE, view(user, ForgotPasswordFragment.class, R.id.btnNext).getVisibility());
    }

    /** An account as another install signed it up, with the units it posted; then this install starts fresh. */
    public static void createAccount(String email, String firstName, String metricFormat) throws Exception {
        // Set before the request is built so that the posted account carries this unit format,
        // which the fresh-install test checks after login.
        Constants.METRIC_FORMAT = metricFormat;
        UserDetails details = new UserDetails();
        details.setEmail(email);
        details.setPassword(PASSWORD);
        details.setFirstName(firstName);
        details.setLastName("Online");
        details.setDOB("12.04.1990");
        details.setHeightCm(180);
        // Posts the new user straight to the backend and parses the reply; a null FinalIdentifier
        // fails the setup before any screen is used.
        PostCreateNewUserDetails account = new Gson().fromJson(new CallRestAPIService().callWebService(
                "https://sync.connect-obbetia.com/BHMCWebAPI/User/PostCreateNewUser/",
                ApiPrepration.getNewUserInfoMap(details, false)), PostCreateNewUserDetails.class);
        assertNotNull(account.getFinalIdentifier());
        // The restart clears what the request left in memory, and baseUrl is carried across it so
        // later screens use the same backend.
        String url = CallRestAPIService.baseUrl;
        NewProcess.start();
        CallRestAPIService.baseUrl = url;
    }

    /** Launches the app as Android does and follows it to the start screen. */
    static UserActivity startScreen() {
        // SplashActivity decides where the app goes. The intent it starts builds UserActivity, and
        // idle() lets its first fragment appear.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        idle();
        return user;
    }

    /** Start → Login with the account's e-mail and password → the logged-in screen → skip the tutorial → the dashboard. */
    static DashboardActivity loggedInDashboard(String email) throws InterruptedException {
        UserActivity user = startScreen();
        logIn(user, email, PASSWORD);
        // Login runs in the background, and the logged-in screen appears once its result reaches
        // the main looper.
        waitFor(() -> user.isCurrentFragment(LoggedInFragment.class.getSimpleName()));
        assertTrue(user.isCurrentFragment(LoggedInFragment.class.getSimpleName()));
        // Next leads to the tutorial, which is skipped; the user activity then starts the
        // dashboard, which the test must build from that intent.
        view(user, LoggedInFragment.class, R.id.btnNext).performClick();
        idle();
        view(user, SplashScreenTutorialFragment.class, R.id.btnSkip).performClick();
        idle();
        Intent dashboardIntent = shadowOf(user).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboardIntent.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        idle();
        return dashboard;
    }

    /** Start → Login (after the permission note) → e-mail and password → Login. */
    public static void logIn(UserActivity user, String email, String password) {
        // The permission note is dismissed first, because the login fields exist only after it.
        user.findViewById(R.id.btnLogin).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAppPermissionAuthorisationOk).performClick();
        idle();
        ((EditText) view(user, LoginFragment.class, R.id.et_login_email)).setText(email);
        ((EditText) view(user, LoginFragment.class, R.id.ed_login_password)).setText(password);
        // Returns without waiting, so callers wait for whichever outcome they expect.
        view(user, LoginFragment.class, R.id.btnLogin).performClick();
    }

    /** A new guest walks from the start screen to the dashboard, as GuestOnboardingTest does. */
    static DashboardActivity newGuestOnTheDashboard() throws InterruptedException {
        UserActivity user = startScreen();
        user.findViewById(R.id.btnStart).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAppPermissionAuthorisationOk).performClick();
        idle();
        Intent privacyIntent = shadowOf(user).getNextStartedActivity();
        DataPrivacyGDPRScreenActivity privacy =
                Robolectric.buildActivity(DataPrivacyGDPRScreenActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_agree_gdpr).performClick();
        shadowOf(user).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        idle();
        ((EditText) view(user, UserProfileFragment.class, R.id.etFirstname)).setText("Gus");
        ((EditText) view(user, UserProfileFragment.class, R.id.etSurname)).setText("Guest");
        view(user, UserProfileFragment.class, R.id.btnNext).performClick();
        idle();
        // Saving locally instead of online makes the user a guest, and the tutorial appears once
        // that work is done.
        user.findViewById(R.id.btn_save_locally).performClick();
        waitFor(() -> user.isCurrentFragment(SplashScreenTutorialFragment.class.getSimpleName()));
        view(user, SplashScreenTutorialFragment.class, R.id.btnSkip).performClick();
        idle();
        view(user, AddDeviceConfirmationFragment.class, R.id.btnLogin).performClick();
        idle();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        idle();
        return dashboard;
    }

    /** Settings → Profile → Account tab. */
    public static void openAccountTab(DashboardActivity dashboard) {
        // The bottom menu opens Settings, Profile opens a two-tab screen, and tab index 1 is the
        // account tab. That tab shows GuestUserAccountDetailsFragment for a guest and
        // AccountDetailsFragment for an account.
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        view(dashboard, SettingsFragment.class, R.id.tvProfile).performClick();
        idle();
        ((TabLayout) view(dashboard, CommonBaseFragmentTwoTab.class, R.id.tabLayoutOverviewCommonBase)).getTabAt(1).select();
        idle();
    }

    /** The account screen: e-mail and password, each repeated, Next, then Sign up in the terms dialog. */
    private static void signUp(FragmentActivity activity, String email) throws InterruptedException {
        ((EditText) view(activity, AccountDetailsFragment.class, R.id.et_email)).setText(email);
        ((EditText) view(activity, AccountDetailsFragment.class, R.id.et_repeat_email)).setText(email);
        ((EditText) view(activity, AccountDetailsFragment.class, R.id.et_password)).setText(PASSWORD);
        ((EditText) view(activity, AccountDetailsFragment.class, R.id.et_repeat_password)).setText(PASSWORD);
        // The terms dialog appears after Next's work reaches the main looper, so the test waits
        // until the dialog's view exists before it presses Sign up.
        view(activity, AccountDetailsFragment.class, R.id.btnNext).performClick();
        waitFor(() -> termsDialog(activity) != null);
        termsDialog(activity).getView().findViewById(R.id.btnSignUp).performClick();
    }

    static AlertDialog alert() {
        // Only the latest alert dialog counts. A ProgressDialog, itself an AlertDialog, is left
        // out so a spinner is not read as a message, and a dismissed dialog gives null.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown != null && !(shown instanceof ProgressDialog) && shown.isShowing() ? shown : null;
    }

    private static AccountDetailTermsConditionDialogFragment termsDialog(Activity activity) {
        // Looked up in the platform FragmentManager, not the support one that view() searches; a
        // dialog without a view yet is skipped, so the caller keeps waiting.
        for (android.app.Fragment shown : activity.getFragmentManager().getFragments()) {
            if (shown instanceof AccountDetailTermsConditionDialogFragment && shown.getView() != null)
                return (AccountDetailTermsConditionDialogFragment) shown;
        }
        return null;
    }

    /** The first value the query reads; its arguments, else the current user's id. */
    static String stored(String query, String... args) {
        // Each call opens and closes the database, and try-with-resources closes the cursor before
        // finally closes the database.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // With no arguments, Constants.USER_ID is bound, so the query then needs exactly one
        // placeholder. For example, stored("SELECT WeightKg FROM ScaleMeasurements WHERE
        // UserId=?") reads the current user's weight, and null comes back when no row matches.
        try (Cursor cursor = db.rawQuery(query, args.length > 0 ? args : new String[]{String.valueOf(Constants.USER_ID)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public static View view(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        // When fragment() finds nothing it returns null, and requireView then throws a
        // NullPointerException.
        return fragment(activity.getSupportFragmentManager(), type).requireView().findViewById(id);
    }

    /** The added fragment of the type, also among the pages of a tab screen. */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Searches depth-first: a fragment of the type counts only once its view exists. Children
        // are searched only in added fragments, since getChildFragmentManager throws for a
        // fragment that is not attached.
        for (Fragment added : manager.getFragments()) {
            if (type.isInstance(added) && added.getView() != null)
                return type.cast(added);
            T child = added.isAdded() ? fragment(added.getChildFragmentManager(), type) : null;
            if (child != null)
                return child;
        }
        return null;
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 600 rounds of 50 ms, about 30 s of sleep, and on timeout returns quietly so
        // the caller's next assertion reports the failure. Sleeping lets background threads
        // finish, and idle() then runs the results they posted.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static void idle() {
        // Runs every task now queued on the Robolectric main looper, so work posted by clicks
        // finishes before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
