/*
 * Drives a played AS80 sensor through the dashboard's search and history transfer, then checks the
 * stored step days and nights and the overview lists that show them. Each test first puts a stored
 * guest on the dashboard with Bluetooth on and the AS80's address in the shared Constants statics.
 * It then builds the played sensor, whose settings value sets how many step days and sleep samples
 * it holds, and installs an answer for writes to the history characteristic. The answer must be in
 * place before connectAndWaitForTheNight starts the scan, connects the sensor and waits for a
 * SleepMaster row. The query helpers open and close the database around every read.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.storedGuestOnTheDashboard;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's AS80 (played through the Bluetooth shadows) is found by the dashboard's search and
 * transfers its step days and its nights, which are stored; the activity overview (open) reloads
 * and lists the days, the sleep overview lists the night.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySensorTransferTest {

    /**
     * The same MAC address is stored as the user's AS80 and given to the played device, so the
     * scan result is recognised as the user's sensor.
     */
    private static final String ADDRESS = "00:11:22:33:44:A0";
    /**
     * Characteristic the app writes its history requests to; the tests answer on it and the
     * sensor's replies come back from it.
     */
    private static final String HISTORY = "0000fed1-494c-4f47-4943-544543480000";

    @Before
    public void newProcess() {
        // Starts each test from a fresh app state, since the tests change shared statics in
        // Constants.
        NewProcess.start();
    }

    @Test
    public void anAs80TransferStoresItsStepsAndNights() throws Exception {
        DashboardActivity dashboard = guestWithItsAs80OnTheDashboard();
        // today's settings: on at 22:15, 2 step days before today, 3 sleep samples
        PlayedBleDevice sensor = playedAs80(bytes(1, 22, 15, 0, 0, 2, 3, 0));
        // The answer gets each command written to the history characteristic and returns the
        // frames sent back for it; an empty list means no reply.
        sensor.answer(HISTORY, command -> {
            List<byte[]> frames = new ArrayList<>();
            // A one-byte command asks for one step day by index; a command with the high bit of
            // byte 0 set asks for sleep samples; any other command gets no frames.
            if (command.length == 1) {
                // day n: 1000 * (n + 1) + 234 steps, low byte first
                int steps = 1000 * (command[0] + 1) + 234;
                // For day 0 the steps are 1234 = 0x04D2, sent as 0xD2 then 0x04; the remaining
                // zero bytes fill the frame out to its full length.
                frames.add(bytes(command[0], steps & 0xFF, steps >> 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
            } else if ((command[0] & 0x80) != 0) {
                // the three samples from offset 0: deep, light, awake (oldest last)
                frames.add(bytes(0x80, 0, 0, 1, 2));
            }
            return frames;
        });

        // The activity overview is open on its data page (as its cockpit tile opens it).
        com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment cockpit =
                (com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment) dashboard.getSupportFragmentManager()
                        .findFragmentByTag(com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment.TAG);
        // Pushes the activity category fragment exactly as its cockpit tile does, so the test sees
        // the same screen state a user would.
        dashboard.pushFrg(cockpit.getDeviceCategoryFragment(
                com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit()), null, true);
        // The condition never holds, so this lets the full 300 ms pass for the fragment to attach
        // and lay out.
        waitFor(() -> false, 300);
        ((androidx.viewpager.widget.ViewPager) dashboard.findViewById(com.obbetia.connect.healthmanager.R.id.viewPagerOverviewCommonBase)).setCurrentItem(2);
        waitFor(() -> false, 300);
        androidx.recyclerview.widget.RecyclerView days = dashboard.findViewById(com.obbetia.connect.healthmanager.R.id.rvOverviewActivityList);
        // Nothing has been transferred yet, so the list starts empty; this proves that the three
        // rows seen later come from the transfer.
        assertEquals(0, days.getAdapter().getItemCount());

        // Pulled to refresh, the dashboard searches and the user's sensor is connected.
        connectAndWaitForTheNight(dashboard, sensor);

        // Days 0, 1 and 2 give 1234, 2234 and 3234; ordered by MeasurementDate the highest index
        // comes first, so day 2 is the oldest stored date.
        assertEquals("[3234, 2234, 1234]", steps().toString());
        // the overview reloads when the transfer is complete and lists the three days
        waitFor(() -> days.getAdapter().getItemCount() == 3, 3_000);
        // The wait at the previous step does not fail on its own, so this assertion is what fails
        // when the reload never happens.
        assertEquals(3, days.getAdapter().getItemCount());

        // The sleep overview (opened as its cockpit tile opens it) lists the night.
        com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment sleep =
                (com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment) cockpit.getDeviceCategoryFragment(
                        com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass.getDeviceClassNameForCockpit());
        // The sleep fragment is pushed as a whole, and its pager is then moved to the same data
        // page as the activity overview.
        dashboard.pushFrg(sleep, null, true);
        waitFor(() -> false, 300);
        ((androidx.viewpager.widget.ViewPager) sleep.requireView().findViewById(com.obbetia.connect.healthmanager.R.id.viewPagerOverviewCommonBase)).setCurrentItem(2);
        androidx.recyclerview.widget.RecyclerView nights =
                ((com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewSleepDataFragment) sleep.fragmentsForThreeTabPager[2]).recyclerView;
        // The recycler view and its adapter may still be null while the tab is being created, so
        // both are checked before the count.
        waitFor(() -> nights != null && nights.getAdapter() != null && nights.getAdapter().getItemCount() == 1, 3_000);
        assertEquals(1, nights.getAdapter().getItemCount());
        // User 7 is the stored guest; the other queries in these tests filter on it as well.
        try (Cursor night = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT TotalSleep, DeepSleep, LightSleep, Awake FROM SleepMaster WHERE UserId = 7", null)) {
            assertTrue(night.moveToFirst());
            // Each sample is a 10-minute slot, so deep plus light gives a total of 20 and the
            // awake slot is counted apart from TotalSleep.
            assertEquals(20, night.getInt(0));
            assertEquals(10, night.getInt(1));
            assertEquals(10, night.getInt(2));
            assertEquals(10, night.getInt(3));
        } finally {
            // The close sits in finally, so it runs even when an assertion inside the try fails.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void twoSleepGroupsOfOneNightAreBothStored() throws Exception {
        DashboardActivity dashboard = guestWithItsAs80OnTheDashboard();
        // The samples count back from now in 10-minute slots; the night's newest one lies at the last 06:00, so that
        // the night is of one day at any hour the test runs.
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The day has 144 ten-minute slots and 06:00 is slot 36, so (now + 108) mod 144 counts the
        // slots back to the last 06:00. At 09:25: 54 + 2 + 108 = 164, mod 144 = 20.
        int newest = (now.get(java.util.Calendar.HOUR_OF_DAY) * 6 + now.get(java.util.Calendar.MINUTE) / 10 + 108) % 144;
        // Four more samples than the newest offset, so the four night values sit at offsets newest
        // to newest + 3.
        int samples = newest + 4;
        // no step days before today, the slots up to the night's last
        PlayedBleDevice sensor = playedAs80(bytes(1, 22, 15, 0, 0, 0, samples, 0));
        // from the newest slot back: deep, light, a gap (0xFF), awake; the slots after the night are empty (0xFF)
        int[] night = {2, 1, 0xFF, 0};
        sensor.answer(HISTORY, command -> {
            if (command.length == 1) {
                // Every step day reports 1234 steps (0x04D2, low byte first); only the night
                // matters in this test.
                return java.util.Collections.singletonList(bytes(command[0], 0xD2, 0x04));
            }
            // up to 18 slots from the requested one, the oldest first
            int from = (command[0] & 0x7F) | command[1] << 7;
            // At most 18 samples follow the two echoed request bytes, and fewer when the request
            // is near the end of the samples.
            int[] frame = new int[2 + Math.min(18, samples - from)];
            frame[0] = command[0];
            frame[1] = command[1];
            for (int i = 2; i < frame.length; i++) {
                // The sample index is from + (length − 1 − i), so the frame runs from the oldest
                // sample to the newest. With from 18, length 8, newest 20, i = 2 gives index 23,
                // night[3] = 0 (awake), and i = 7 gives −2, an empty slot.
                int slot = from + frame.length - 1 - i - newest;
                frame[i] = slot >= 0 ? night[slot] : 0xFF;
            }
            return java.util.Collections.singletonList(bytes(frame));
        });

        // Because it waits only for the first SleepMaster row, the assertions below check that the
        // later group did not replace that row.
        connectAndWaitForTheNight(dashboard, sensor);

        // both groups are in the night: the newer one (light, deep) is not replaced by the older one (awake)
        assertEquals(1, count("SELECT count(*) FROM SleepMaster WHERE UserId = 7"));
        // These queries read values, not counts; count returns the first column of the first row.
        assertEquals(10, count("SELECT DeepSleep FROM SleepMaster WHERE UserId = 7"));
        assertEquals(10, count("SELECT LightSleep FROM SleepMaster WHERE UserId = 7"));
        assertEquals(10, count("SELECT Awake FROM SleepMaster WHERE UserId = 7"));
    }

    /** A stored guest on the dashboard with Bluetooth on, and its AS80 as its pairing stored it. */
    private static DashboardActivity guestWithItsAs80OnTheDashboard() throws Exception {
        // The Bluetooth feature, adapter and permissions are set on the shadows before the
        // dashboard is created, so it starts with Bluetooth LE present, on and permitted.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        DashboardActivity dashboard = storedGuestOnTheDashboard();
        // The AS80 settings are set in the shared statics after the dashboard exists, standing in
        // for what a finished pairing leaves there.
        Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAS80.setMACAddress(ADDRESS);
        Constants.currentActivityDeviceId = com.dalnenor.bleapi.enums.Enumeration.Device.AS80.getValue();
        return dashboard;
    }

    /** The user's AS80, played, with the given settings (on time, step days, sleep samples). */
    private static PlayedBleDevice playedAs80(byte[] settings) {
        // The played AS80 exposes one service with the history characteristic and the settings
        // characteristic.
        PlayedBleDevice sensor = new PlayedBleDevice("AS80", ADDRESS)
                .service("0000fed0-494c-4f47-4943-544543480000", HISTORY, "0000fed2-494c-4f47-4943-544543480000");
        // The settings characteristic holds the 8 bytes passed in; their step-day and sample
        // counts decide how many requests the app sends.
        sensor.value("0000fed2-494c-4f47-4943-544543480000", settings);
        return sensor;
    }

    /** The dashboard searches, the advertising AS80 is connected, and its night is stored. */
    private static void connectAndWaitForTheNight(DashboardActivity dashboard, PlayedBleDevice sensor) throws Exception {
        // Starts the dashboard's search the same way its resume does.
        dashboard.initiateScanProcessOnResume();
        waitFor(() -> {
            // The advertisement is sent again on every poll until the app connects: a flags entry
            // (length 2, type 0x01) and a complete local name (length 5, type 0x09) "AS80", at −50
            // dBm.
            sensor.advertise(bytes(2, 0x01, 0x06, 5, 0x09, 'A', 'S', '8', '0'), -50);
            return sensor.isConnecting();
        }, 5_000);
        // The wait returns quietly on timeout, so this assertion is what reports a connection that
        // never started.
        assertTrue(sensor.isConnecting());
        sensor.acceptConnection();
        // The night is the last thing the tests wait for, and the step assertions run right after
        // it, so the steps must already be stored by then.
        waitFor(() -> count("SELECT count(*) FROM SleepMaster WHERE UserId = 7") > 0, 5_000);
    }

    private static List<Integer> steps() {
        List<Integer> steps = new ArrayList<>();
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT TotalSteps FROM ASMeasurements WHERE UserId = 7 ORDER BY MeasurementDate", null)) {
            while (c.moveToNext()) {
                steps.add(c.getInt(0));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return steps;
    }

    private static int count(String query) {
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(query, null)) {
            // Returns 0 when the query yields no row, so waits on count simply keep polling.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
