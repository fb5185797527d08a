package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS95;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings screens of a paired AS87 (its menu AS87DisplaySettingsFragment) store what the user sets in the
 * tracker's settings row and hand it to the tracker through AS87Service; Robolectric's Bluetooth shadows play the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class AS87SettingsScreensTest {

    private static final String AS87_MAC = "00:11:22:33:44:87";
    private static final UUID SERVICE = UUID.fromString("d0a2ff00-2996-d38b-e214-86515df5a1df");
    private static final UUID COMMANDS = UUID.fromString("7905ff01-b5ce-4e99-a40f-4b1e122d00d0");

    private TrackerWalk walk;
    /** What the tracker received, in order. */
    private List<byte[]> received;
    /** The played tracker's settings, by group and item of the frame that set them. */
    private final Map<Integer, byte[]> kept = new HashMap<>();

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void anAlarmSetIsStoredAndSent() throws InterruptedException {
        pairedAS87();
        walk.click(R.id.btnDisplayAlarm);
        assertTrue(walk.on(AS87AlarmSettingsFragment.class));
        RecyclerView alarms = walk.view(R.id.recyclerview);
        walk.waitFor(() -> alarms.getAdapter().getItemCount() == 5);
        assertEquals(5, alarms.getAdapter().getItemCount());

        // The first alarm: 07:05 on Mondays, switched on.
        alarms.measure(0, 0);
        alarms.layout(0, 0, 1000, 2000);
        alarms.findViewHolderForAdapterPosition(0).itemView.performClick();
        walk.settle();
        assertTrue(walk.on(AS87InputAlarmSettingsFragment.class));
        TimePicker time = walk.view(R.id.tpAlarmTime);
        time.setHour(7);
        time.setMinute(5);
        ((CheckBox) walk.view(R.id.cbAlarmMonDay)).setChecked(true);
        walk.click(R.id.btnSaveAlarm);
        assertTrue(walk.on(AS87AlarmSettingsFragment.class));
        alarms.measure(0, 0);
        alarms.layout(0, 0, 1000, 2000);
        ((CompoundButton) alarms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swAlarmSettingOn)).setChecked(true);

        // Back sends the alarms; the tracker's confirmation leaves the screen.
        walk.back();
        walk.waitFor(() -> walk.on(AS87DisplaySettingsFragment.class));
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        ASAlarmTimeForAS95 first = stored().getAlarmForAS95().getAlarms().get(0);
        assertEquals("07:05", first.getTime());
        assertTrue(first.isStatus());
        assertEquals(Arrays.asList(0, 1, 0, 0, 0, 0, 0), first.getWeekday());
        byte[] alarmFrame = last(0x09);
        assertEquals(0x01, alarmFrame[4]);
        assertArrayEquals(new byte[]{7, 5, (byte) 0x82}, Arrays.copyOfRange(alarmFrame, 5, 8));
    }

    @Test
    public void aMoveAlarmSetIsStoredAndSent() throws InterruptedException {
        pairedAS87();
        walk.click(R.id.btnDisplayMoveAlarm);
        assertTrue(walk.on(AS87MoveAlarmSettings.class));
        walk.click(R.id.lbl_startdate);
        walk.pickTime(9, 0);
        walk.click(R.id.lbl_Enddate);
        walk.pickTime(17, 30);

        walk.back();
        walk.waitFor(() -> walk.on(AS87DisplaySettingsFragment.class));
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        MoveAlarm moveAlarm = stored().getMoveAlarm();
        assertTrue(moveAlarm.getStatus());
        assertTrue(moveAlarm.getStartDate(), moveAlarm.getStartDate().endsWith("09:00:00"));
        assertTrue(moveAlarm.getEndDate(), moveAlarm.getEndDate().endsWith("17:30:00"));
        // On, from 09:00 to 17:30, every 30 minutes.
        byte[] moveFrame = last(0x0C);
        assertArrayEquals(new byte[]{1, 9, 0, 17, 30}, Arrays.copyOfRange(moveFrame, 4, 9));
        assertArrayEquals(new byte[]{0, 30}, Arrays.copyOfRange(moveFrame, 17, 19));
    }

    @Test
    public void callNotificationsSwitchedOffAreStoredForTheTracker() throws InterruptedException {
        pairedAS87();
        walk.click(R.id.btnDisplayNotification);
        assertTrue(walk.on(AS87NotificationSettingsFragment.class));
        // Calls and messages are on after the pairing; the user switches calls off.
        CompoundButton calls = walk.view(R.id.swAS87Calls);
        assertTrue(calls.isChecked() && ((CompoundButton) walk.view(R.id.swAS87Messages)).isChecked());
        calls.setChecked(false);

        walk.back();
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        assertEquals(0, stored().getDisplaySettings().getCalls());
        assertEquals(1, stored().getDisplaySettings().getMessage());
        // AS87Service forwards a call or a message to the tracker only as these say.
        android.content.SharedPreferences forService = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AS87NotificationSettingsFragment.SHARED_PREF_NOTIFICATION_SETS, Context.MODE_PRIVATE);
        assertEquals(0, forService.getInt("AS87Calls", 1));
        assertEquals(1, forService.getInt("AS87Messages", 0));
    }

    /** A guest pairs the AS87 from the cockpit and saves its activity settings: the tracker's settings menu shows. */
    private void pairedAS87() throws InterruptedException {
        walk = new TrackerWalk(AS87Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS87", AS87_MAC);
        walk.addDevice("Activity", "AS87");
        walk.acceptGoals();
        walk.click(R.id.btnAddInstrumentNext);
        walk.confirm();
        walk.waitFor(TrackerWalk::scanning);
        walk.advertiseNow(tracker);
        walk.waitFor(() -> !shadowOf(tracker).getBluetoothGatts().isEmpty());
        walk.offers(tracker, SERVICE, COMMANDS, UUID.fromString("7905ff02-b5ce-4e99-a40f-4b1e122d00d0"),
                UUID.fromString("7905ff04-b5ce-4e99-a40f-4b1e122d00d0"));
        shadowOf(tracker).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf((android.bluetooth.BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(android.bluetooth.BluetoothProfile.GATT, android.bluetooth.BluetoothProfile.STATE_CONNECTED, tracker);
        TrackerWalk.answersLater(tracker);
        walk.connected(tracker);
        for (int i = 0; i < 20 && !walk.on(AS87ActivitySettingsFragment.class); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            walk.settle();
        }
        assertTrue(walk.on(AS87ActivitySettingsFragment.class));
        received = TrackerWalk.takesWrites(tracker, SERVICE, COMMANDS, this::answer);
        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        assertEquals(AS87_MAC, stored().getMACAddress());
    }

    /**
     * The played tracker: a setting (BE, group, item, FE, values) is kept and confirmed with DE, group, item, ED;
     * a request (BE, group, item, ED) is answered with DE, group, item, FE and the values kept (none set: zeros).
     */
    private List<byte[]> answer(byte[] frame) {
        List<byte[]> answers = new ArrayList<>();
        if (frame.length < 4 || frame[0] != (byte) 0xBE) {
            return answers;
        }
        int key = (frame[1] << 8) | frame[2];
        if (frame[3] == (byte) 0xFE) {
            kept.put(key, Arrays.copyOfRange(frame, 4, frame.length));
            answers.add(new byte[]{(byte) 0xDE, frame[1], frame[2], (byte) 0xED});
        } else if (frame[3] == (byte) 0xED) {
            byte[] values = kept.getOrDefault(key, new byte[16]);
            byte[] reply = new byte[4 + values.length];
            reply[0] = (byte) 0xDE;
            reply[1] = frame[1];
            reply[2] = frame[2];
            reply[3] = (byte) 0xFE;
            System.arraycopy(values, 0, reply, 4, values.length);
            answers.add(reply);
        }
        return answers;
    }

    /** The last setting of this item (group 1) the tracker received. */
    private byte[] last(int item) {
        for (int i = received.size() - 1; i >= 0; i--) {
            byte[] frame = received.get(i);
            if (frame.length > 4 && frame[0] == (byte) 0xBE && frame[1] == 1 && frame[2] == item && frame[3] == (byte) 0xFE) {
                return frame;
            }
        }
        throw new AssertionError("the tracker received no setting 1/" + item + " of " + received.size() + " frames");
    }

    private static ASDeviceSettings stored() {
        return new SettingsDataHelper(RuntimeEnvironment.getApplication())
                .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.AS87.getValue());
    }
}
