/*
 * Robolectric tests of the app's sync jobs against a local SyncBackend stub, reached both through
 * the app's screens and directly through CallRestAPIService. Before each test the process is
 * restarted, a new backend is built with sync version "1" and the static base URL is pointed at
 * it; after each test the backend is stopped and the URL is restored from the backend.url system
 * property. Helpers imported from OnlineAccountTest create accounts, log in, wait on conditions
 * and read single stored values. Direct calls that log in to the API and then upload or delete
 * play the part of another install of the same account.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.alert;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.createAccount;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.fragment;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.idle;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.logIn;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.loggedInDashboard;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.newGuestOnTheDashboard;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.openAccountTab;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.startScreen;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.stored;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.view;
import static com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.OnlineAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AccountDetailsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.SettingImprintFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.SettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.SyncBackend;

/** The sync jobs against stubs/backend, from the app's start and its screens. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private SyncBackend backend;

    @Before
    public void newProcess() throws Exception {
        NewProcess.start();
        // Version "1" is the one every other test syncs with successfully; the version test
        // replaces the backend with one at "2".
        backend = new SyncBackend(0, "1", Paths.get("stubs", "backend", "rsa-private.pem"));
        // baseUrl is static, so from here on every request the app makes goes to this stub.
        CallRestAPIService.baseUrl = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop(); // again where a test stopped it: stopping a stopped backend does nothing
        // Restored because the static URL outlives this class and would otherwise still point at
        // the stopped stub.
        CallRestAPIService.baseUrl = System.getProperty("backend.url");
    }

    @Test
    public void aGuestDashboardShowsTheImprintTheBackendHolds() throws Exception {
        Map<String, Object> imprint = new HashMap<>();
        imprint.put("Id", 7);
        imprint.put("Type", "PrivacyPolicy");
        imprint.put("Culture", "en-US");
        imprint.put("Info", "<p>Imprint of 2025</p>");
        imprint.put("IsDeleted", false);
        imprint.put("Revision", 2);
        imprint.put("CreatedDate", "2025-06-01 00:00:00");
        // The backend offers this record for download under legalInformation; its Info text is
        // what the screen must end up showing.
        backend.putDownloadOnly("legalInformation", imprint);
        // The system's connection state, as Android hands it to every receiver that registers for it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        DashboardActivity dashboard = newGuestOnTheDashboard();
        // the row the start seeds under that id holds the placeholder text until the download replaces it
        waitFor(() -> "<p>Imprint of 2025</p>".equals(stored("SELECT Info FROM LegalInformation WHERE Id=?", "7")));
        // Settings, then Imprint, opens the page that shows the stored legal text.
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        view(dashboard, SettingsFragment.class, R.id.tvImprint).performClick();
        idle();

        WebView page = (WebView) view(dashboard, SettingImprintFragment.class, R.id.settingWebView);
        // The WebView gets its content through loadDataWithBaseURL, so the last data passed there
        // is what the user sees.
        assertEquals("<p>Imprint of 2025</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void syncNowDownloadsWhatAnotherInstallUploaded() throws Exception {
        createAccount("eve@mail.example", "Eve", "Metric");
        DashboardActivity dashboard = loggedInDashboard("eve@mail.example");

        // Another install of the account uploads a weight in the form its sync queue gives it.
        String token = new Gson().fromJson(new CallRestAPIService().callWebService("https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/",
                ApiPrepration.getAccessTokenJsonData(true, ""), false), AccessToken.class).getAccessToken();
        // The map holds the fields of a scale measurement row; Source is the value the queries
        // below use to find it.
        Map<String, Object> weight = new HashMap<>();
        weight.put("UserId", 1);
        weight.put("MeasurementDate", "2024-05-11");
        weight.put("MeasurementTime", null);
        weight.put("MeasurementTimeWithDate", "2024-05-11T08:00:00");
        weight.put("WeightKg", 58.2);
        weight.put("WeightPound", 128.3);
        weight.put("IsAddedManually", 1);
        weight.put("IsDeleted", 0);
        weight.put("IncludeInGraph", 1);
        weight.put("GlobalTime", "2024-05-11T06:00:00.000");
        weight.put("CreatedDate", "2024-05-11T06:00:00.000");
        weight.put("Source", "AN199SCM00000001");
        // Each record names its table and carries the row as a JSON string, not as a nested
        // object.
        Map<Object, Object> record = new HashMap<>();
        record.put("TableName", "ScaleMeasurement");
        record.put("RecordData", new Gson().toJson(weight));
        List<Object> records = new ArrayList<>();
        records.add(record);
        Map<Object, Object> upload = new HashMap<>();
        upload.put("FinalIdentifier", Constants.FINAL_IDENTIFIER);
        upload.put("jsonDataRecordsList", records);
        // Uploaded directly with the token from the login call, bypassing this install's own
        // queue.
        new CallRestAPIService().callWebService("https://sync.vendor.example/BHMCWebAPI/Synchronization/PostUploadDataFromCloud/", upload, token);
        // A null result means no such row exists locally before the sync.
        assertEquals(null, stored("SELECT WeightKg FROM ScaleMeasurements WHERE Source='AN199SCM00000001' AND UserId=?"));

        syncNow(dashboard);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(dashboard.getString(R.string.Onboarding_lbl_SyncComplete), ShadowToast.getTextOfLatestToast());
        // Parsed and compared with a tolerance of 0.001, so the text form of the stored number
        // does not matter.
        assertEquals(58.2, Double.parseDouble(stored("SELECT WeightKg FROM ScaleMeasurements WHERE Source='AN199SCM00000001' AND UserId=?")), 0.001);
    }

    @Test
    public void theSyncFetchesAnApiTokenAndReleasesIt() throws Exception {
        createAccount("fay@mail.example", "Fay", "Metric");
        DashboardActivity dashboard = loggedInDashboard("fay@mail.example");

        // The sync keeps its API token in the Synchronization preferences under AccessToken_
        // followed by the user id; an empty default would mean none was fetched.
        String token = dashboard.getSharedPreferences("Synchronization", 0).getString("AccessToken_" + Constants.USER_ID, "");
        assertFalse(token.isEmpty());
        // The call with that token must end in IOException; reaching fail means the request was
        // still accepted.
        try {
            new CallRestAPIService().callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/user/getUserProfilePicture", null, token, 10000, false);
            fail("the released token still opens the account");
        } catch (IOException refused) {
            // 401: the log out released it
        }
    }

    @Test
    public void aBackendAtAnotherSyncVersionGetsTheAppsNotMatchedAnswer() throws Exception {
        // The first backend is stopped before being replaced; the @After stop then acts on the new
        // one.
        backend.stop();
        backend = new SyncBackend(0, "2", Paths.get("stubs", "backend", "rsa-private.pem"));
        CallRestAPIService.baseUrl = backend.url();

        UserActivity user = startScreen();
        logIn(user, "gil@mail.example", OnlineAccountTest.PASSWORD);
        waitFor(() -> alert() != null);
        // With the backend at version "2", logging in ends in the version-mismatch warning instead
        // of a completed login.
        assertEquals(user.getString(R.string.Warning_lbl_SynchronizationVersionNotMatched), shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void withTheBackendStoppedSyncNowShowsTheErrorAndKeepsTheQueue() throws Exception {
        createAccount("hal@mail.example", "Hal", "Metric");
        DashboardActivity dashboard = loggedInDashboard("hal@mail.example");
        // A manual weight row for the logged-in user, inserted through the data helper so it takes
        // the app's normal path.
        ContentValues weight = new ContentValues();
        weight.put("UserId", Constants.USER_ID);
        weight.put("MeasurementDate", "2024-05-12");
        weight.put("MeasurementTime", "2024-05-12 07:30:00");
        weight.put("WeightKg", 80.1);
        weight.put("IsAddedManually", true);
        weight.put("IsDeleted", false);
        weight.put("IncludeInGraph", true);
        weight.put("GlobalTime", "2024-05-12T05:30:00.000");
        weight.put("CreatedDate", "2024-05-12T05:30:00.000");
        weight.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM00000001");
        GewichtDataHelper scale = new GewichtDataHelper(dashboard);
        scale.insertScaleMeasurementRecord(weight);
        // manageHistory on the inserted record is what puts entries into SynchronizationQueue; the
        // count is taken before the backend stops.
        scale.manageHistory(scale.insertedScaleMeasurementRecord);
        String queued = stored("SELECT COUNT(*) FROM SynchronizationQueue WHERE UserId=?");
        assertTrue(Integer.parseInt(queued) > 0);

        // With the backend stopped, the sync request fails to connect.
        backend.stop();
        syncNow(dashboard);
        waitFor(() -> alert() != null);
        assertEquals(dashboard.getString(R.string.ServerRequest_Msg_Failed), shadowOf(alert()).getMessage().toString());
        // The same count as before the failed sync: nothing was removed from the queue.
        assertEquals(queued, stored("SELECT COUNT(*) FROM SynchronizationQueue WHERE UserId=?"));
    }

    @Test
    public void aProfileKeptAfterItsDeletionOnTheServerGetsTheGuestDownload() throws Exception {
        createAccount("ivy@mail.example", "Ivy", "Metric");
        DashboardActivity dashboard = loggedInDashboard("ivy@mail.example");
        // The account is deleted from another install.
        String token = new Gson().fromJson(new CallRestAPIService().callWebService("https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/",
                ApiPrepration.getAccessTokenJsonData(true, ""), false), AccessToken.class).getAccessToken();
        // The deletion request carries an empty body and is made with another install's token, so
        // this dashboard learns of it only on its next sync.
        new CallRestAPIService().callWebService("https://sync.vendor.example/BHMCWebAPI/user/delete/submitRequest", new HashMap<>(), token);

        syncNow(dashboard);
        waitFor(() -> alert() != null);
        // Choosing to keep the profile turns the user into a guest, which the next assertion
        // checks.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // keep the profile
        idle();
        assertTrue(Constants.IS_GUEST);
        // A connectivity broadcast starts the guest sync, whose completion flag the test then
        // waits for.
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> Constants.isGuestUserSynchronizationCompleted);
        // FirstTimeSynchronization reads false only once the guest download has run; its default
        // here is true.
        assertFalse(dashboard.getSharedPreferences("Synchronization", 0).getBoolean("FirstTimeSynchronization", true));
    }

    /** Settings → Profile → Account tab → sync now. */
    private static void syncNow(DashboardActivity dashboard) {
        openAccountTab(dashboard);
        // requireView throws if the account fragment has no view yet, so a tab that did not open
        // fails here rather than silently.
        fragment(dashboard.getSupportFragmentManager(), AccountDetailsFragment.class).requireView().findViewById(R.id.btnCloudSync).performClick();
    }
}
