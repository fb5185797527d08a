/*
 * Pairs an AS87 through the app's screens and checks traffic in both directions with the tracker
 * played by Robolectric's Bluetooth shadows. Calls and messages posted to NotificationListener are
 * written to the tracker in two frames, and the second frame goes out only after the tracker
 * confirms the first on COMMANDS. A pull to refresh on the activity overview makes AS87Service ask
 * for sixteen days one at a time; the test answers each request on DATA, then reads the stored
 * steps and sleep back from the database. pairedAS87 is the setup every test shares, and day,
 * callLine and messageLine build the frames that are sent or expected.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;
import com.solviria.notification.NotificationListener;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AS87 paired as a guest, played by Robolectric's Bluetooth shadows: calls reach it, its readings are stored. */
@RunWith(RobolectricTestRunner.class)
public class AS87LinkTest {

    /**
     * Address given to the played tracker by TrackerWalk.tracker; pairing and the stored settings
     * refer to it.
     */
    private static final String AS87_MAC = "00:11:22:33:44:87";
    /**
     * In these tests the tracker's confirmations arrive on COMMANDS and its day records on DATA.
     */
    private static final UUID COMMANDS = UUID.fromString("7905ff01-b5ce-4e99-a40f-4b1e122d00d0");
    private static final UUID DATA = UUID.fromString("7905ff02-b5ce-4e99-a40f-4b1e122d00d0");

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aCallPostedToTheNotificationListenerReachesTheAS87AsItsCallFrame() throws InterruptedException {
        // The user has granted the app notification access: the add screen starts the listener.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(RuntimeEnvironment.getApplication(), NotificationListener.class).flattenToString());
        // The walk runs only the services it is given; NotificationListener is passed so
        // walk.service can return it.
        TrackerWalk walk = new TrackerWalk(AS87Service.class, NotificationListener.class);
        BluetoothDevice tracker = pairedAS87(walk);
        NotificationListener listener = walk.service(NotificationListener.class);
        assertNotNull(listener);

        // The system hands the listener the dialer's incoming call.
        Notification call = new Notification.Builder(RuntimeEnvironment.getApplication(), "calls")
                .setCategory(Notification.CATEGORY_CALL).setContentTitle("Ada Lovelace Byron").setContentText("Incoming call").build();
        // The arguments are package, op package, id, tag, uid, initial pid, the notification, the
        // user, an override group key and the post time; only the notification's category, title
        // and text matter to the assertions.
        listener.onNotificationPosted(new StatusBarNotification("com.google.android.dialer", "com.google.android.dialer", 1, null,
                10123, 0, call, Process.myUserHandle(), null, System.currentTimeMillis()));
        // settle lets the listener's work reach the tracker before its last write is read.
        walk.settle();

        // The name's characters from the eleventh on first, the first ten once the tracker took them.
        assertArrayEquals(callLine(2, "ce Byron", 11, 5), TrackerWalk.written(tracker));
        walk.notifies(tracker, COMMANDS, new byte[]{(byte) 0xDE, 6, 2, (byte) 0xED});
        // Advances the main looper by 100 ms so work posted with a delay after the confirmation
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(callLine(1, "Ada Lovela", 10, 10), TrackerWalk.written(tracker));
    }

    @Test
    public void aMessageWhoseTextHoldsAClockTimeReachesTheAS87Whole() throws InterruptedException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(RuntimeEnvironment.getApplication(), NotificationListener.class).flattenToString());
        TrackerWalk walk = new TrackerWalk(AS87Service.class, NotificationListener.class);
        BluetoothDevice tracker = pairedAS87(walk);

        // A text message, its ticker "sender: text", and the text holds a time.
        Notification message = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setCategory(Notification.CATEGORY_MESSAGE).setContentTitle("Ada").setContentText("at 10:30")
                .setTicker("Ada: at 10:30").build();
        // The ticker "Ada: at 10:30" has a colon in the text as well as after the sender, so the
        // assertions show that the text is not cut at its own colon.
        walk.service(NotificationListener.class).onNotificationPosted(new StatusBarNotification("com.google.android.apps.messaging",
                "com.google.android.apps.messaging", 2, null, 10123, 0, message, Process.myUserHandle(), null, System.currentTimeMillis()));
        walk.settle();

        // The sender first, the text once the tracker took it.
        assertArrayEquals(messageLine(1, "Ada"), TrackerWalk.written(tracker));
        // The message confirmation carries item 0x12 and part 1 in five bytes, where the call
        // confirmation has four.
        walk.notifies(tracker, COMMANDS, new byte[]{(byte) 0xDE, 6, 0x12, 1, (byte) 0xED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(messageLine(2, "at 10:30"), TrackerWalk.written(tracker));
    }

    @Test
    public void theDaysTheAS87SendsOnARefreshOfTheActivityOverviewAreStoredAndListed() throws InterruptedException {
        // Only AS87Service runs here; no notification access is needed.
        TrackerWalk walk = new TrackerWalk(AS87Service.class);
        BluetoothDevice tracker = pairedAS87(walk);

        // Cockpit → the activity tile, on its data page.
        walk.click(R.id.tvBottomMenuCockpit);
        OverviewCommonBaseFragment overview = walk.activityOverviewDays();
        RecyclerView days = overview.requireView().findViewById(R.id.rvOverviewActivityList);

        // Pulled to refresh: AS87Service asks the tracker for today and the 15 days before, one at a time;
        // the tracker has readings for today and yesterday.
        overview.onRefresh();
        walk.settle();
        LocalDate today = LocalDate.now();
        // Sixteen rounds, today and the 15 days before, matching the requests AS87Service makes.
        for (int round = 0; round < 16; round++) {
            // Each round moves the main looper clock 1.1 s so that the next request, posted after
            // the previous day ended, has been written before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            walk.settle();
            byte[] request = TrackerWalk.written(tracker);
            // Arrays.toString prints signed bytes, so -66 is 0xBE and -2 is 0xFE: every request
            // starts BE 02 01 FE.
            assertEquals("request " + round, "[-66, 2, 1, -2]", Arrays.toString(Arrays.copyOf(request, 4)));
            // Bytes 4 and 5 hold the year big-endian; the mask is needed because a low byte of
            // 0xE8 reads as -24 and, unmasked, would set every high bit of the OR.
            LocalDate asked = LocalDate.of((request[4] & 0xFF) << 8 | (request[5] & 0xFF), request[6], request[7]);
            assertEquals(today.minusDays(round), asked);
            // Only rounds 0 and 1 carry data: today with 4321 steps, yesterday with 8765; the
            // other days are empty.
            if (round < 2) {
                walk.notifies(tracker, DATA, day(asked, round == 0 ? 4321 : 8765));
            }
            // Every day, empty or not, ends with DE 02 01 ED, and only then does the next request
            // come.
            walk.notifies(tracker, COMMANDS, new byte[]{(byte) 0xDE, 2, 1, (byte) 0xED});
        }
        walk.waitFor(() -> days.getAdapter().getItemCount() == 2);

        // storedDays orders by MeasurementDate, so yesterday comes before today.
        assertEquals(Arrays.asList(today.minusDays(1) + "=8765", today + "=4321"), storedDays());
        assertEquals(2, days.getAdapter().getItemCount());
        // Today's night: light from yesterday's 21:25 (slots 257 to 287) to midnight, then deep, light, deep (10 minutes each).
        try (Cursor night = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT date(Date), TotalSleep, DeepSleep, LightSleep FROM SleepMaster WHERE UserId = ?", new String[]{"7"})) {
            assertTrue(night.moveToFirst());
            // The four values are joined into one string so a failure shows all of them at once.
            assertEquals(today + " 190 20 170", night.getString(0) + " " + night.getInt(1) + " " + night.getInt(2) + " " + night.getInt(3));
        } finally {
            // Runs even when an assertion fails, so every openDatabase is paired with a
            // closeDatabase; the cursor itself is closed first by the try-with-resources.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** A day as the tracker sends it: header (date, steps, kcal*1000, km*100, active time), sleep, settings, its 5-minute slots (today's with a night, a past day's with an evening). */
    private static byte[][] day(LocalDate date, int steps) {
        // kcal is sent times 1000: 4321 steps give 172840, that is 172.84 kcal.
        int kcal = steps * 40;
        // Integer division: 4321 steps give 4321 * 7 / 1000 = 30, that is 0.30 km; 8765 steps give
        // 61.
        int km100 = steps * 7 / 1000;
        // Twenty bytes, every multi-byte value big-endian; each cast keeps the low 8 bits of its
        // shift, and the last two bytes are the active time, 1 h 5 min.
        byte[] header = {(byte) 0xDE, 2, 1, (byte) 0xFE, (byte) (date.getYear() >> 8), (byte) date.getYear(), (byte) date.getMonthValue(),
                (byte) date.getDayOfMonth(), (byte) (steps >> 24), (byte) (steps >> 16), (byte) (steps >> 8), (byte) steps,
                (byte) (kcal >> 24), (byte) (kcal >> 16), (byte) (kcal >> 8), (byte) kcal, (byte) (km100 >> 8), (byte) km100, 1, 5};
        byte[] sleep = new byte[20];
        // sleep[0] and sleep[1] together give 0x01E0, which is 480.
        sleep[0] = 1;
        sleep[1] = (byte) 0xE0; // 480 minutes
        byte[] settings = new byte[20];
        settings[1] = 70; // stride 70 cm
        // Bytes 5 and 6 give 0x2710, which is 10000.
        settings[5] = 0x27;
        settings[6] = 0x10; // goal 10000 steps
        settings[7] = 8; // sleep goal 8 h
        // Today's 5-minute slots from midnight (slot, stage, 0): deep, deep, light, light, deep, deep; a past day's all 288, light
        // from slot 257 (21:25, its one-byte index 1) to midnight; the last triple closes the list.
        byte[] slots = new byte[date.equals(LocalDate.now()) ? 21 : 3 * 289];
        int[] stages = {0x80, 0x80, 0x81, 0x81, 0x80, 0x80};
        // The bound slots.length / 3 - 1 leaves the last triple all zero, which closes the list.
        for (int slot = 0; slot < slots.length / 3 - 1; slot++) {
            // The index is one byte, so it wraps: slot 256 is written as 0 and slot 257 as 1.
            slots[3 * slot] = (byte) slot;
            // A length of 21 marks today's array; a past day has stage 0 up to slot 256 and light,
            // 0x81, from slot 257.
            slots[3 * slot + 1] = (byte) (slots.length == 21 ? stages[slot] : slot > 256 ? 0x81 : 0);
        }
        // Returned as four separate arrays, the form walk.notifies takes.
        return new byte[][]{header, sleep, settings, slots};
    }

    /**
     * Lists the stored AS87 days of user 7 as "date=steps", oldest first.
     */
    private static List<String> storedDays() {
        List<String> days = new ArrayList<>();
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
                "SELECT date(MeasurementDate), TotalSteps FROM ASMeasurements WHERE UserId = ? AND DeviceId = ? ORDER BY MeasurementDate",
                new String[]{"7", String.valueOf(Device.AS87.getValue())})) {
            while (c.moveToNext()) {
                days.add(c.getString(0) + "=" + c.getInt(1));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return days;
    }

    /** A call frame: BE 06 line FE slots, the name part in its slots, 0xFF in the rest of the 20 bytes. */
    private static byte[] callLine(int line, String part, int slots, int padding) {
        byte[] frame = new byte[20];
        Arrays.fill(frame, (byte) 0xFF);
        frame[0] = (byte) 0xBE;
        frame[1] = 6;
        frame[2] = (byte) line;
        frame[3] = (byte) 0xFE;
        frame[4] = (byte) slots;
        System.arraycopy(part.getBytes(StandardCharsets.US_ASCII), 0, frame, 5, part.length());
        return frame;
    }

    /** A message frame: BE 06 12 FE part, the text from byte 5, 0xFF in the rest of the 20 bytes. */
    private static byte[] messageLine(int part, String text) {
        // Bytes 5 to 19 leave room for a text of at most 15 ASCII characters.
        byte[] frame = new byte[20];
        Arrays.fill(frame, (byte) 0xFF);
        frame[0] = (byte) 0xBE;
        frame[1] = 6;
        frame[2] = 0x12;
        frame[3] = (byte) 0xFE;
        frame[4] = (byte) part;
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, frame, 5, text.length());
        return frame;
    }

    /** Cockpit → Add device → Activity → AS87, its pairing with the played tracker, and its activity settings saved. */
    private static BluetoothDevice pairedAS87(TrackerWalk walk) throws InterruptedException {
        // Creates a device with the AS87's name and address.
        BluetoothDevice tracker = TrackerWalk.tracker("AS87", AS87_MAC);
        // The steps follow the screens in order: the device must be chosen and the goals accepted
        // before the scan can find it.
        walk.addDevice("Activity", "AS87");
        walk.acceptGoals();
        walk.foundOnScan(tracker);
        // Offers the service and its three characteristics with COMMANDS writable, so the app's
        // commands reach the played tracker.
        walk.offersWritable(tracker, UUID.fromString("d0a2ff00-2996-d38b-e214-86515df5a1df"), COMMANDS,
                DATA, UUID.fromString("7905ff04-b5ce-4e99-a40f-4b1e122d00d0"));
        walk.pinConfirmed(tracker);
        // Pairing ends on the activity settings screen; saving there opens the tracker's settings
        // menu.
        walk.idleUntil(AS87ActivitySettingsFragment.class);
        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        return tracker;
    }
}
