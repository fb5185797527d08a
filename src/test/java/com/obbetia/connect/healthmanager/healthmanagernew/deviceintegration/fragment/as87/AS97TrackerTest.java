/*
 * Runs the AS97 through AS97Service and the same AS87 screens, with the tracker played by
 * Robolectric's Bluetooth shadows. pair takes it from the cockpit to the activity settings; the
 * tests then cover saving, auto-sleep and removal; a day and a night sent in raw 20-byte
 * notifications; and a move alarm and an alarm sent as frames and confirmed. send feeds one value
 * to the app's GATT callback and lets the main looper run before the next value, so the
 * notifications arrive in the order given. Stored results are read back through
 * TrackerWalk.settingsOf and direct queries on ASMeasurements and SleepMaster.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS95;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddActivitySettingFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AS97 tracker, played by Robolectric's Bluetooth shadows answering AS97Service: paired from the cockpit, set, removed. */
@RunWith(RobolectricTestRunner.class)
public class AS97TrackerTest {

    private static final String AS97_MAC = "00:11:22:33:44:97";
    /**
     * Kept as strings and parsed with UUID.fromString wherever a UUID is needed.
     */
    private static final String SERVICE = "d0a2ff00-2996-d38b-e214-86515df5a1df";
    private static final String COMMANDS = "7905ff01-b5ce-4e99-a40f-4b1e122d00d0";

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aGuestPairsTheAS97SetsAutoSleepAndRemovesIt() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(AS97Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS97", AS97_MAC);
        pair(walk, tracker);

        // Saving the activity settings stores the tracker with its address.
        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        // Saving is what stores the tracker; pairing alone does not.
        assertEquals(AS97_MAC, TrackerWalk.settingsOf(Device.AS97).getMACAddress());

        // Auto-sleep switched on, 22:00 to 06:30, is stored for the AS97.
        walk.autoSleep(22, 0, 6, 30);
        walk.settle();
        assertTrue(TrackerWalk.settingsOf(Device.AS97).getAutoSleep().isAutoSleepStatus());
        assertTrue(TrackerWalk.settingsOf(Device.AS97).getAutoSleep().getEndDate().endsWith("06:30:00"));

        // Settings → Devices lists it; Remove takes it off the list.
        walk.removeFromItsMenu("AS97");
        walk.settle();
        // Removal is checked in two places: the stored address is cleared and Settings → Devices
        // no longer lists the AS97.
        assertEquals("", TrackerWalk.settingsOf(Device.AS97).getMACAddress());
        assertFalse(walk.listedInDevices("AS97"));
    }

    @Test
    public void aDayAndNightTheAS97SendsAreStored() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(AS97Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS97", AS97_MAC);
        pair(walk, tracker);
        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));

        // The activity overview, on its data page, is pulled to refresh: the AS97 is asked for its days.
        OverviewCommonBaseFragment overview = walk.activityOverviewDays();
        RecyclerView days = overview.requireView().findViewById(R.id.rvOverviewActivityList);
        // Starts the requests; runServices lets AS87Service's work run so the first request gets
        // written.
        overview.onRefresh();
        walk.runServices();

        // The tracker answers each day asked (today, then 15 days back): today with 4321 steps, the others empty.
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // header, today, 4321 steps, 250 kcal, 3000 cm, 0 h 45 min; total sleep; stride and goals; the 5-minute slots
        // (slot, stage, 0) from midnight: deep, deep, light, light, deep, deep (the last triple only closes the list)
        byte[] day = new byte[81];
        // Calendar.MONTH counts from zero, hence the +1; steps 0x000010E1 = 4321, kcal 0x0003D090
        // = 250000 (250 kcal times 1000), distance 0x0BB8 = 3000, and then 0 h 45 min.
        byte[] head = {(byte) 0xDE, 2, 1, (byte) 0xFE, (byte) (year >> 8), (byte) year, (byte) (today.get(Calendar.MONTH) + 1),
                (byte) today.get(Calendar.DAY_OF_MONTH), 0, 0, 0x10, (byte) 0xE1, 0, 3, (byte) 0xD0, (byte) 0x90, 0x0B, (byte) 0xB8, 0, 45};
        System.arraycopy(head, 0, day, 0, head.length);
        day[41] = 70; // stride 70 cm
        // Bytes 45 and 46 give 0x2710, which is 10000.
        day[45] = 0x27; // goal 10000 steps
        day[46] = 0x10;
        day[47] = 8; // sleep goal 8 h
        // The closing stage is 0, so the seventh triple stays all zero.
        int[] stages = {0x80, 0x80, 0x81, 0x81, 0x80, 0x80, 0};
        for (int slot = 0; slot < stages.length; slot++) {
            day[60 + 3 * slot] = (byte) slot;
            day[61 + 3 * slot] = (byte) stages[slot];
        }
        Set<byte[]> answered = new HashSet<>();
        // Up to 40 one-second rounds, stopping once 16 requests have been answered.
        for (int i = 0; i < 40 && answered.size() < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            walk.settle();
            for (BluetoothGatt gatt : shadowOf(tracker).getBluetoothGatts()) {
                byte[] asked = shadowOf(gatt).getLatestWrittenBytes();
                // A day request starts BE 02 and has FE at byte 3; arrays use identity equality in
                // the set, so a write already answered, still the same array object, is not
                // answered twice.
                if (asked != null && asked[0] == (byte) 0xBE && asked[1] == 2 && asked[3] == (byte) 0xFE && answered.add(asked)) {
                    // Only the first request, which asks for today, gets the day; it is sent in
                    // 20-byte pieces, the last piece one byte.
                    if (answered.size() == 1) {
                        for (int at = 0; at < day.length; at += 20) {
                            send(gatt, "7905ff02-b5ce-4e99-a40f-4b1e122d00d0", Arrays.copyOfRange(day, at, Math.min(at + 20, day.length)));
                        }
                    }
                    // Every request is closed with DE 02 01 ED, which lets AS97Service ask for the
                    // next day.
                    send(gatt, COMMANDS, new byte[]{(byte) 0xDE, 2, 1, (byte) 0xED});
                    walk.settle();
                }
            }
        }
        walk.waitFor(() -> days.getAdapter().getItemCount() == 1);

        try (Cursor stored = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT TotalSteps, DeviceId, date(MeasurementDate) FROM ASMeasurements WHERE UserId = ?", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertTrue(stored.moveToFirst());
            assertEquals(4321, stored.getInt(0));
            assertEquals(Device.AS97.getValue(), stored.getInt(1));
            // The pattern yyyy-MM-dd matches what SQLite's date() returns.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.getTime()), stored.getString(2));
            // Only today's row is stored; the 15 days that got no data add none.
            assertFalse(stored.moveToNext());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        assertEquals(1, days.getAdapter().getItemCount());
        // The night: 20 minutes deep, 10 light.
        try (Cursor night = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT TotalSleep, DeepSleep, LightSleep FROM SleepMaster WHERE UserId = ?", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertTrue(night.moveToFirst());
            // Six 5-minute slots make 30 minutes: four deep give 20 and two light give 10.
            assertEquals(30, night.getInt(0));
            assertEquals(20, night.getInt(1));
            assertEquals(10, night.getInt(2));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void aMoveAlarmAndAnAlarmSetOnThePairedAS97AreStoredAndSentAndLeaveForTheMenuOnce() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(AS97Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS97", AS97_MAC);
        pair(walk, tracker);
        // The played AS97 confirms a setting (BE 01 item FE ...) with DE 01 item ED and answers a request with zeros.
        List<byte[]> received = TrackerWalk.takesWrites(tracker, UUID.fromString(SERVICE), UUID.fromString(COMMANDS), frame ->
                frame[0] != (byte) 0xBE ? new ArrayList<>() : Collections.singletonList(frame[3] == (byte) 0xFE
                        ? new byte[]{(byte) 0xDE, frame[1], frame[2], (byte) 0xED} : Arrays.copyOf(new byte[]{(byte) 0xDE, frame[1], frame[2], (byte) 0xFE}, 20)));
        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));

        // A move alarm from 09:00 to 17:30; back sends it, the confirmation leaves for the menu, once.
        walk.moveAlarm(9, 0, 17, 30);
        // Two seconds on the main looper, then settle, so the confirmation and the screen change
        // it causes both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        walk.settle();
        // Ending on the menu, not a screen further back, shows the app went back only once.
        assertTrue(String.valueOf(walk.current()), walk.on(AS87DisplaySettingsFragment.class));
        MoveAlarm moveAlarm = TrackerWalk.settingsOf(Device.AS97).getMoveAlarm();
        assertTrue(moveAlarm.getStatus());
        assertTrue(moveAlarm.getStartDate(), moveAlarm.getStartDate().endsWith("09:00:00"));
        assertTrue(moveAlarm.getEndDate(), moveAlarm.getEndDate().endsWith("17:30:00"));
        // On, 09:00 to 17:30, every 0 h 30 min.
        byte[] moveFrame = TrackerWalk.lastSetting(received, 0x0C);
        assertArrayEquals(new byte[]{1, 9, 0, 17, 30}, Arrays.copyOfRange(moveFrame, 4, 9));
        assertArrayEquals(new byte[]{0, 30}, Arrays.copyOfRange(moveFrame, 17, 19));

        // The first alarm: 07:05 on Mondays, switched on; back sends the five, the confirmation leaves for the menu.
        walk.firstAlarmOnMondays(7, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        walk.settle();
        assertTrue(String.valueOf(walk.current()), walk.on(AS87DisplaySettingsFragment.class));
        ASAlarmTimeForAS95 first = TrackerWalk.settingsOf(Device.AS97).getAlarmForAS95().getAlarms().get(0);
        assertEquals("07:05", first.getTime());
        assertTrue(first.isStatus());
        assertEquals(Arrays.asList(0, 1, 0, 0, 0, 0, 0), first.getWeekday());
        // Alarm one on; 07:05, Monday (the top bit always set).
        byte[] alarmFrame = TrackerWalk.lastSetting(received, 0x09);
        assertEquals(0x01, alarmFrame[4]);
        assertArrayEquals(new byte[]{7, 5, (byte) 0x82}, Arrays.copyOfRange(alarmFrame, 5, 8));
    }

    /** The tracker notifies this value on its characteristic (received before the next one is set). */
    private static void send(BluetoothGatt gatt, String characteristic, byte[] value) {
        // The service and characteristic come from the GATT the app discovered, so the app reads
        // this same object.
        BluetoothGattCharacteristic notified = gatt.getService(UUID.fromString(SERVICE))
                .getCharacteristic(UUID.fromString(characteristic));
        notified.setValue(value);
        // Calls the app's callback directly, as a notification from the tracker would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notified);
        // The value must be handled before the next call overwrites it on the same characteristic
        // object.
        TrackerWalk.idle();
    }

    /** Cockpit → Add device → Activity → AS97 → goals → pairing: AS97Service finds the tracker, connects and subscribes; it opens the activity settings. */
    private static void pair(TrackerWalk walk, BluetoothDevice tracker) throws InterruptedException {
        walk.addDevice("Activity", "AS97");
        walk.acceptGoals();
        // Accepting the goals leads to DeviceAddActivitySettingFragment before the scan starts.
        assertTrue(walk.on(DeviceAddActivitySettingFragment.class));

        // Next, OK on the PIN note: AS97Service finds the tracker, connects and subscribes; it opens the settings.
        walk.foundOnScan(tracker);
        // its ff01 also takes the app's commands; ff01 and ff02 indicate, ff04 notifies
        walk.offersCommands(tracker, UUID.fromString(SERVICE), UUID.fromString(COMMANDS), UUID.fromString("7905ff02-b5ce-4e99-a40f-4b1e122d00d0"),
                UUID.fromString("7905ff04-b5ce-4e99-a40f-4b1e122d00d0"));
        // Confirming the PIN note makes AS97Service connect; idleUntil then waits for the activity
        // settings screen.
        walk.pinConfirmed(tracker);
        walk.idleUntil(AS87ActivitySettingsFragment.class);
        assertTrue(String.valueOf(walk.current()), walk.on(AS87ActivitySettingsFragment.class));
    }
}
