/*
 * Robolectric tests that walk the app's cockpit pairing and settings flows against a BLE scale
 * simulated through the Bluetooth shadows, with the shared Bf600Walk helper doing the navigation,
 * pairing and polling steps. Every test starts from NewProcess.start() and, for the walk held in
 * the field, ends through walk.endProcess(). Outcomes are read from four places: the GATT writes
 * PlayedBleDevice captured, rows in the app database, static state in Constants and
 * BF600ScaleService, and the toasts and dialogs Robolectric recorded. Beyond the happy pairing
 * path, the tests cover a stopped scanning service, a connection given up after repeated failures,
 * a BF1000 with no users, and a backend that refuses the account.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.SETTING;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.UCP;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.storedWeights;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.Bf600Walk.writtenTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddScaleInitialMeasurmentFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddWeightSettingActivityLevel;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddWeightSettingExistingUserFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleUnitSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.SyncBackend;

/**
 * A BF600 (played through the Bluetooth shadows, answering BF600ScaleService's own GATT
 * conversation) is added from the cockpit: the user is created on the scale with a consent code,
 * the consent passes and the first measurement the scale sends is stored for the user; then its
 * settings screen (Settings, Devices) changes the scale's unit, stored and written to the scale.
 */
@RunWith(RobolectricTestRunner.class)
public class Bf600PairingTest {

    /**
     * Each BF600 test uses this address, and the pairing test asserts it back as the stored udid;
     * the BF1000 gets a distinct address.
     */
    private static final String ADDRESS = "00:11:22:33:46:00";
    private static final String BF1000_ADDRESS = "00:11:22:33:50:00";

    private final Bf600Walk walk = new Bf600Walk(BF600ScaleService.class);

    @Before
    public void newProcess() {
        // Runs before each test so no database rows or static state carry over from an earlier
        // test.
        NewProcess.start();
    }

    @After
    public void endProcess() {
        walk.endProcess();
    }

    @Test
    public void aBf600IsPairedWithANewUserAndItsFirstMeasurementIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DashboardActivity dashboard = Bf600Walk.guestOnTheDashboard();
        PlayedBleDevice scale = Bf600Walk.bf600(ADDRESS, bytes(0x00, 0x00, 0x00, 0x00, 0x64, 0x00, 0x32, 0x00), false);   // kg, 10 kg, 5 %
        Bf600Walk.answersAsANewScale(scale);

        walk.pair(dashboard, scale);
        assertTrue(dashboard.isCurrentFragment(DeviceAddScaleInitialMeasurmentFragment.class.getSimpleName()));
        // The user was registered with a consent code, which the consent then gave (user 1); the scale is stored as trusted.
        byte[] register = writtenTo(scale, UCP, 0x01, 0);
        byte[] consent = writtenTo(scale, UCP, 0x02, 0);
        // Consent byte 1 is the user index the scale assigned (1), and bytes 2 and 3 must equal
        // bytes 1 and 2 of the registration write, so the consent carries the code the app itself
        // chose at registration.
        assertEquals(1, consent[1]);
        assertEquals(register[1], consent[2]);
        assertEquals(register[2], consent[3]);
        assertTrue(Constants.BF600DeviceConfiguration.isTrusted());
        assertEquals(ADDRESS, Constants.BF600DeviceConfiguration.getUdid());

        // The scale is asked for a measurement; the one it sends is stored for the user, and the overview opens.
        walk.waitFor(() -> storedWeights().size() > 0, 20_000);
        // Exactly one weight, 75.5, was stored; a second stored measurement would make the list
        // longer and fail this check.
        assertEquals("[75.5]", storedWeights().toString());
        walk.waitFor(() -> ShadowToast.getLatestToast() != null, 2_000);
        // The toast must be the plural resource worded for a quantity of one record.
        assertEquals(app.getResources().getQuantityString(R.plurals.device_transmits_records, 1, 1), ShadowToast.getTextOfLatestToast());
        walk.waitFor(() -> dashboard.frgStack.peek() instanceof OverviewCommonBaseFragment, 5_000);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof OverviewCommonBaseFragment);

        // Settings, Devices, the BF600: its settings screen opens; the user picks pounds, which are stored.
        walk.openItsSettings(dashboard);
        // Tapping the unit row must replace the settings screen with the unit selection list.
        dashboard.frgStack.peek().requireView().findViewById(R.id.tv_unit).performClick();
        walk.idle();
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleUnitSelectionFragment);
        ListView units = dashboard.frgStack.peek().requireView().findViewById(R.id.list);
        // The list is shown once the scale's setting (kg) is read; row 0 is its heading, then kg, lb.
        walk.waitFor(() -> units.getOnItemClickListener() != null, 10_000);
        // Position 2 is lb, because row 0 is the heading and row 1 is kg; lb is stored as unit 1.
        units.performItemClick(null, 2, 2);
        // storedUnit() answers -1 while no row exists, so this waits until the row exists and
        // holds 1.
        walk.waitFor(() -> storedUnit() == 1, 10_000);
        assertEquals(1, storedUnit());
        // and written to the scale's setting
        walk.waitFor(() -> writtenTo(scale, SETTING, 0xFF, 0) != null && writtenTo(scale, SETTING, 0xFF, 0)[1] == 1, 10_000);
        assertEquals(1, writtenTo(scale, SETTING, 0xFF, 0)[1]);
    }

    @Test
    public void aStoppedBf600ServiceScansNoMore() throws Exception {
        Application app = Bf600Walk.bluetoothOn();
        // The scale_scanning extra starts the service in scanning mode, so a scan timer would
        // otherwise run.
        Intent scan = new Intent(app, BF600ScaleService.class).putExtra("scale_scanning", true);
        ServiceController<BF600ScaleService> service = Robolectric.buildService(BF600ScaleService.class, scan).create().startCommand(0, 1);
        // The service is stopped before its scan timer first ticks (2 s); no scan runs after it.
        service.destroy();
        // The condition never holds, so this just lets 3 s of loopers run, past the 2 s tick,
        // giving a late scan time to register.
        walk.waitFor(() -> false, 3_000);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Any scan started after destroy would leave a callback registered on the shadow scanner.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void aBf600GivenUpAfterSevenFailedConnectsLeavesNoGattOpen() throws Exception {
        Application app = Bf600Walk.bluetoothOn();
        Intent scan = new Intent(app, BF600ScaleService.class).putExtra("scale_scanning", true);
        Robolectric.buildService(BF600ScaleService.class, scan).create().startCommand(0, 1);
        PlayedBleDevice scale = Bf600Walk.bf600(ADDRESS, bytes(0x00, 0x00, 0x00, 0x00, 0x64, 0x00, 0x32, 0x00), false);
        // Re-advertises on every poll until the service opens a GATT. The data is two AD
        // structures: flags (length 2, type 0x01) and complete local name "BF600" (length 6, type
        // 0x09).
        walk.waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '6', '0', '0'), -50);
            return !shadowOf(scale.device).getBluetoothGatts().isEmpty();
        }, 10_000);
        // Every connection attempt fails with status 133: six retries, then the service gives up and rescans.
        List<BluetoothGatt> gatts = shadowOf(scale.device).getBluetoothGatts();
        // For attempt i, waits for the i-th GATT and then fails it; seven attempts are the first
        // connect plus six retries.
        for (int i = 1; i <= 7; i++) {
            final int attempts = i;
            walk.waitFor(() -> gatts.size() >= attempts, 5_000);
            BluetoothGatt gatt = gatts.get(attempts - 1);
            // Delivers status 133 with a disconnected state straight through the GATT's registered
            // callback, as the stack reports a failed connect.
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            walk.idle();
        }
        // Exactly seven GATTs means no eighth connect followed giving up, and each of them must
        // have been closed.
        assertEquals(7, gatts.size());
        for (BluetoothGatt gatt : gatts) {
            assertTrue(shadowOf(gatt).isClosed());
        }
    }

    @Test
    public void aNewBf1000WithoutUsersOpensTheCreateUserScreen() throws Exception {
        Bf600Walk bf1000 = new Bf600Walk(BF1000ScaleService.class);
        DashboardActivity dashboard = Bf600Walk.guestOnTheDashboard();
        // The user list characteristic, placed in the vendor service 0xffff below.
        UUID userList = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
        // The standard Weight Scale (181d), Body Composition (181b), User Data (181c) and Current
        // Time (1805) services, plus the vendor service, so service discovery finds what the
        // BF1000 service looks for.
        PlayedBleDevice scale = new PlayedBleDevice("BF1000", BF1000_ADDRESS)
                .service("0000181d-0000-1000-8000-00805f9b34fb", Bf600Walk.WEIGHT.toString())
                .service("0000181b-0000-1000-8000-00805f9b34fb", Bf600Walk.BODY.toString())
                .service("0000181c-0000-1000-8000-00805f9b34fb", "00002a85-0000-1000-8000-00805f9b34fb", "00002a8c-0000-1000-8000-00805f9b34fb",
                        "00002a8e-0000-1000-8000-00805f9b34fb", "00002a99-0000-1000-8000-00805f9b34fb", "00002a9a-0000-1000-8000-00805f9b34fb", UCP.toString())
                .service("0000ffff-0000-1000-8000-00805f9b34fb", "00000000-0000-1000-8000-00805f9b34fb", userList.toString(),
                        "00000002-0000-1000-8000-00805f9b34fb", "00000003-0000-1000-8000-00805f9b34fb", "00000004-0000-1000-8000-00805f9b34fb",
                        "00000006-0000-1000-8000-00805f9b34fb", "00000007-0000-1000-8000-00805f9b34fb", "00000008-0000-1000-8000-00805f9b34fb",
                        "00000009-0000-1000-8000-00805f9b34fb", "0000000a-0000-1000-8000-00805f9b34fb", "0000000b-0000-1000-8000-00805f9b34fb")
                .service("00001805-0000-1000-8000-00805f9b34fb", "00002a2b-0000-1000-8000-00805f9b34fb");
        // Already bonded, so the flow needs no bonding step.
        shadowOf(scale.device).setBondState(BluetoothDevice.BOND_BONDED);
        Handler main = new Handler(Looper.getMainLooper());
        // Replies only when the last write went to the user list, sending the single byte 0x01
        // (end of list) with no user records; the empty list means no direct reply.
        scale.answer(userList.toString(), w -> {
            if (scale.writtenTo.get(scale.writtenTo.size() - 1).equals(userList)) {
                main.post(() -> scale.send(userList, bytes(0x01)));     // no users on the scale
            }
            return new ArrayList<>();
        });

        // Cockpit, Add device, the scales, BF1000: the scale is searched, found and connected.
        dashboard.findViewById(R.id.llAddDevice).performClick();
        bf1000.idle();
        bf1000.clickItemHolding(dashboard.findViewById(R.id.addDeviceCategorylist), "BF1000");
        bf1000.clickItemHolding(dashboard.findViewById(R.id.lvDeviceCategoryInstrumentSelection), "BF1000");
        bf1000.waitFor(() -> {
            // The same advertisement shape, with the seven-byte name entry "BF1000".
            scale.advertise(bytes(2, 0x01, 0x06, 7, 0x09, 'B', 'F', '1', '0', '0', '0'), -50);
            return scale.isConnecting();
        }, 10_000);
        assertTrue(scale.isConnecting());
        // Completes the connection the service started.
        scale.acceptConnection();

        // Its user list is empty, so the user is created on it: the activity level screen opens.
        bf1000.waitFor(() -> dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName())
                || dashboard.isCurrentFragment(DeviceAddWeightSettingExistingUserFragment.class.getSimpleName()), 30_000);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()));
        // This walk is local, so @After would not end its process; it is ended here.
        bf1000.endProcess();
    }

    @Test
    public void anAccountTheBackendRefusesIsToldSoWhenItsScaleUserIsCreated() throws Exception {
        // A local backend stub signing with the given key; the app's base URL is pointed at it and
        // restored in finally.
        SyncBackend backend = new SyncBackend(0, "1", Paths.get("stubs", "backend", "rsa-private.pem"));
        CallRestAPIService.baseUrl = backend.url();
        try {
            // The last active user is an account the backend does not know: its log in answers InValid.
            ContentValues user = new ContentValues();
            // UserId 8 differs from the guest's 7 that the helpers query, and IsLastActive marks
            // it as the user the app resumes with.
            user.put("UserId", 8);
            user.put("FirstName", "Ann");
            user.put("EmailId", "ann@mail.example");
            user.put("Password", "an old one");
            user.put("FinalIdentifier", "F8");
            user.put("Source", "AN0011USE00000001");
            user.put("IsGDPRAccepted", 1);
            user.put("IsLastActive", 1);
            // A scale goal for the same user, dated in the past.
            ContentValues goal = new ContentValues();
            goal.put("UserId", 8);
            goal.put("DeviceClass", "Scale");
            goal.put("Goal", 70);
            goal.put("StartDate", "2020-01-01 00:00:00");
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.insert("User", null, user);
            db.insert("GoalSettings", null, goal);
            // Closes the handle opened above, so the app's own opens start balanced.
            DatabaseManager.getInstance().closeDatabase();
            Bf600Walk.scaleServiceBindable();
            // The dashboard is built from the intent the splash screen started, so it opens for
            // the last active user as after a real launch.
            Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
            walk.idle();
            PlayedBleDevice scale = Bf600Walk.bf600(ADDRESS, bytes(0x00, 0x00, 0x00, 0x00, 0x64, 0x00, 0x32, 0x00), false);
            // No weighing follows: with no user stored, the measurement screen has no one to store it for.
            Bf600Walk.answersAsANewScale(scale, false);

            walk.pair(dashboard, scale);
            // The dialog must show this exact server-request-failed text, read through the
            // activity's resources.
            String failed = dashboard.getString(R.string.Global_lbl_ServerRequestFailed);
            walk.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10_000);
            assertEquals(failed, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        } finally {
            // Runs even when an assertion fails, so the stub stops and later tests get the base
            // URL from the backend.url property again.
            backend.stop();
            CallRestAPIService.baseUrl = System.getProperty("backend.url");
        }
    }

    /** The unit stored for the guest's BF600. */
    private static int storedUnit() {
        // Filters on the guest's UserId 7 and the BF600 device name; try-with-resources closes the
        // cursor, and finally closes the database opened here.
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT Unit FROM DeviceClientRelationship WHERE UserId = ? AND DeviceName = ?", new String[]{"7", "BF600"})) {
            // Only the first matching row is read, and -1 stands for no row yet, which waits above
            // rely on.
            return c.moveToNext() ? c.getInt(0) : -1;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
