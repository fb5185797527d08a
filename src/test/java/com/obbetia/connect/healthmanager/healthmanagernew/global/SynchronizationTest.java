/*
 * Drives Synchronization against a local SyncBackend: setUp opens the app database and points
 * CallRestAPIService.baseUrl at that backend, and tearDown stops it and restores the URL. Tests
 * sign up through the real REST call, which stores the account in the static Constants fields that
 * Synchronization reads, so signUp must run before any sync. One test uploads a weight and
 * downloads it again into a recreated database. One seeds the backend with device settings from
 * another phone, and one walks the refused, deleted and unreachable results. One checks that
 * insertPOMeasurements keeps the newer of two records under a non-UTC default zone.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnenor.bleapi.enums.POMeasurements;
import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import backend.SyncBackend;

/** A measurement uploaded by one sync comes back into a fresh database by the next, through stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

    /**
     * Started fresh for each test and stopped in tearDown; its url() is what
     * CallRestAPIService.baseUrl is pointed at.
     */
    private SyncBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Robolectric's application, used as the context for the database helper, the data helpers
        // and Synchronization.
        app = RuntimeEnvironment.getApplication();
        // Every later openDatabase/closeDatabase call goes through this singleton, so it must be
        // initialised before any helper or sync touches the database.
        DatabaseManager.initializeInstance(new DatabaseHelper(app));
        // The key path is relative, so it resolves against the working directory of the test run.
        backend = new SyncBackend(0, "1", Paths.get("stubs", "backend", "rsa-private.pem"));
        // baseUrl is a static field, so this redirection lasts until tearDown resets it.
        CallRestAPIService.baseUrl = backend.url();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Restores the URL from the backend.url system property; System.getProperty yields null
        // when that property is unset.
        CallRestAPIService.baseUrl = System.getProperty("backend.url");
    }

    /**
     * Reads WeightKg as text from the first ScaleMeasurements row with the given Source for the
     * current Constants.USER_ID, or null when there is no such row; the database is released in
     * finally even if the query throws.
     */
    private static String weightOf(String source) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor cursor = db.rawQuery("SELECT WeightKg FROM ScaleMeasurements WHERE Source=? AND UserId=?",
                new String[]{source, String.valueOf(Constants.USER_ID)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Signs up as the sign-up screen does and keeps the account in Constants, as the app does after it. */
    private static PostCreateNewUserDetails signUp(String email) throws Exception {
        // Only email and password are set; getNewUserInfoMap builds the request body from this
        // object.
        UserDetails user = new UserDetails();
        user.setEmail(email);
        user.setPassword("Secret#456");
        PostCreateNewUserDetails account = new Gson().fromJson(new CallRestAPIService().callWebService(
                "https://sync.connect-obbetia.com/BHMCWebAPI/User/PostCreateNewUser/",
                ApiPrepration.getNewUserInfoMap(user, false)), PostCreateNewUserDetails.class);
        // Synchronization reads the account from these statics, so they must be set before
        // startSynchronization; the encrypted password and final identifier come from the server's
        // answer, not from the password sent.
        Constants.USER_ID = account.getUserId();
        Constants.EMAIL_ID = email;
        Constants.FINAL_IDENTIFIER = account.getFinalIdentifier();
        Constants.encryptedPassword = account.getEncryptedPassword();
        Constants.IS_GUEST = false;
        // The account is returned so a test can put back the server's encrypted password after
        // changing Constants.
        return account;
    }

    @Test
    public void uploadedMeasurementIsDownloadedIntoAFreshDatabase() throws Exception {
        signUp("ben@mail.example");

        // Entered by hand as the weight input screen stores it: the row, then its sync queue entry.
        GewichtDataHelper scale = new GewichtDataHelper(app);
        // Both WeightKg and WeightPound are stored as given, but only WeightKg is read back.
        ContentValues weight = new ContentValues();
        weight.put("UserId", Constants.USER_ID);
        weight.put("MeasurementDate", "2024-05-10");
        weight.put("MeasurementTime", "2024-05-10 07:30:00");
        weight.put("WeightKg", 72.4);
        weight.put("WeightPound", 159.6);
        weight.put("IsAddedManually", true);
        weight.put("IsDeleted", false);
        weight.put("IncludeInGraph", true);
        weight.put("GlobalTime", "2024-05-10T05:30:00.000");
        weight.put("CreatedDate", "2024-05-10T05:30:00.000");
        // Source is the key weightOf looks up later, so it must match the value asserted after the
        // download.
        weight.put("Source", "AN1SCM000001");
        scale.insertScaleMeasurementRecord(weight);
        // manageHistory reads insertedScaleMeasurementRecord, which the insert just filled, so the
        // two calls must stay in this order.
        scale.manageHistory(scale.insertedScaleMeasurementRecord);

        // The first sync uploads the queued row; only SYNCHRONIZATION_SUCCESSFUL lets the test go
        // on.
        assertEquals(Synchronization.SYNCHRONIZATION_SUCCESSFUL, new Synchronization(app).startSynchronization());

        // Another phone: no connection left open, a fresh database, the same account.
        DatabaseManager.getInstance().openDatabase().close();
        // Deleting by the helper's own name removes the file the manager used, and re-initialising
        // the manager with a new helper makes the next open start from an empty database.
        app.deleteDatabase(new DatabaseHelper(app).getDatabaseName());
        DatabaseManager.initializeInstance(new DatabaseHelper(app));
        // Proves the row is gone, so the value read after the second sync can only have come from
        // the backend.
        assertEquals(null, weightOf("AN1SCM000001"));

        assertEquals(Synchronization.SYNCHRONIZATION_SUCCESSFUL, new Synchronization(app).startSynchronization());
        // WeightKg comes back as text and is parsed; the 0.001 tolerance absorbs floating-point
        // formatting of 72.4.
        assertEquals(72.4, Double.parseDouble(weightOf("AN1SCM000001")), 0.001);
    }

    @Test
    public void trackerSettingsThisPhoneHasNotCachedDoNotStopTheDownload() throws Exception {
        NewProcess.start();
        // baseUrl is set again after NewProcess.start(), so requests go to the stub backend
        // whatever starting the process left in that static field.
        CallRestAPIService.baseUrl = backend.url();
        signUp("dan@mail.example");

        // Another phone of the account uploads the settings of its AS98 tracker.
        AccessToken token = new Gson().fromJson(new CallRestAPIService().callWebService("https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/",
                ApiPrepration.getAccessTokenJsonData(true, ""), false), AccessToken.class);
        // Fields of an ASDeviceSettings row as a phone would upload it; UserId ties it to the
        // account just signed up, and DeviceId 55 is what the query below filters on.
        Map<String, Object> settings = new HashMap<>();
        settings.put("UserId", Constants.USER_ID);
        settings.put("DeviceId", 55);
        settings.put("MACAddress", "C8:FD:19:3A:22:01");
        settings.put("IsDeleted", false);
        settings.put("GlobalTime", "2024-05-11T06:00:00.000");
        settings.put("CreatedDate", "2024-05-11T06:00:00.000");
        settings.put("Source", "AN199ADS00000001");
        // Each upload record names its table and carries the row as a JSON string, not as a nested
        // object.
        Map<Object, Object> record = new HashMap<>();
        record.put("TableName", "ASDeviceSettings");
        record.put("RecordData", new Gson().toJson(settings));
        List<Object> records = new ArrayList<>();
        records.add(record);
        // FinalIdentifier from signUp tells the backend which account the records belong to.
        Map<Object, Object> upload = new HashMap<>();
        upload.put("FinalIdentifier", Constants.FINAL_IDENTIFIER);
        upload.put("jsonDataRecordsList", records);
        // Sent with the LoginToAPI access token, so the settings are on the backend before this
        // phone syncs.
        new CallRestAPIService().callWebService("https://sync.vendor.example/BHMCWebAPI/Synchronization/PostUploadDataFromCloud/", upload, token.getAccessToken());

        // This phone has no ASDeviceSettings cached; the sync must still report success and store
        // the downloaded row.
        assertEquals(Synchronization.SYNCHRONIZATION_SUCCESSFUL, new Synchronization(app).startSynchronization());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Selecting by DeviceId and user, the row must exist and carry the uploaded MAC address.
        try (Cursor cursor = db.rawQuery("SELECT MACAddress FROM ASDeviceSettings WHERE DeviceId=55 AND UserId=?", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertEquals(true, cursor.moveToFirst());
            assertEquals("C8:FD:19:3A:22:01", cursor.getString(0));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void syncStopsForARefusedOrUnreachableAccount() throws Exception {
        PostCreateNewUserDetails account = signUp("cleo@mail.example");
        // A password that no longer matches the account makes the backend refuse it, which
        // startSynchronization reports as INVALID_USER rather than as a general failure.
        Constants.encryptedPassword = "changed elsewhere";
        assertEquals(Synchronization.INVALID_USER, new Synchronization(app).startSynchronization());

        // The account's deletion is requested with a valid token, as the account screen does.
        Constants.encryptedPassword = account.getEncryptedPassword();
        // One service instance makes both the token request and the deletion request.
        CallRestAPIService service = new CallRestAPIService();
        AccessToken token = new Gson().fromJson(service.callWebService("https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/",
                ApiPrepration.getAccessTokenJsonData(true, ""), false), AccessToken.class);
        // The deletion request holds no user id; the account is identified by the token alone.
        Map<Object, Object> deleteRequest = new HashMap<>();
        deleteRequest.put("UserIpAddress", "android-id");
        deleteRequest.put("PlatForm", "Android");
        service.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/user/delete/submitRequest",
                deleteRequest, token.getAccessToken(), 0, false);
        // With the password restored the credentials are valid again, so this result tells a
        // deleted account apart from a refused one.
        assertEquals(Synchronization.DELETED_USER, new Synchronization(app).startSynchronization());

        // With the backend stopped no request gets an answer, which yields
        // SYNCHRONIZATION_UNSUCCESSFUL.
        backend.stop();
        assertEquals(Synchronization.SYNCHRONIZATION_UNSUCCESSFUL, new Synchronization(app).startSynchronization());
    }

    /**
     * Source, start and end are fixed, so two calls differ only in GlobalTime and average SpO2 and
     * both address the same stored row.
     */
    private static POMeasurements oximetry(String globalTime, int spo2) {
        POMeasurements m = new POMeasurements();
        m.setSource("AN1POM000001");
        m.setGlobalTime(globalTime);
        m.setStartDate("2024-08-02T07:20:00");
        m.setEndDate("2024-08-02T07:25:00");
        m.setStartTime("2024-08-02T07:20:00");
        m.setEndTime("2024-08-02T07:25:00");
        m.setSPO2AvgVal(spo2);
        m.setIncludeInGraph(true);
        return m;
    }

    @Test
    public void anOlderDownloadedOximetryRecordDoesNotReplaceANewerOneOutsideUtc() {
        // The default zone is process-wide, so it is saved here and put back in the outer finally
        // for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // No sign-up happens here; a user id is set directly for the helper to store the rows
            // under.
            Constants.USER_ID = 7;
            SynchronizationDataHelper helper = new SynchronizationDataHelper(app);
            ArrayList<POMeasurements> download = new ArrayList<>();
            // The first download holds the later GlobalTime and SpO2 97; the same list is then
            // reused with its only element replaced by a record with an earlier GlobalTime and
            // SpO2 90.
            download.add(oximetry("2024-08-02T05:31:00", 97));
            helper.insertPOMeasurements(download);
            download.set(0, oximetry("2024-08-02T04:00:00", 90));
            helper.insertPOMeasurements(download);

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Only one row with this Source is expected; if none existed, moveToFirst would return
            // false and getString would throw, failing the test.
            try (Cursor cursor = db.rawQuery("SELECT GlobalTime, SPO2AvgVal FROM POMeasurements WHERE Source='AN1POM000001'", null)) {
                cursor.moveToFirst();
                // The stored GlobalTime has a space in place of the download's T, and must still
                // be the later time, kept with its 97.
                assertEquals("2024-08-02 05:31:00", cursor.getString(0));
                assertEquals(97, cursor.getInt(1));
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
