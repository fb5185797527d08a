/*
 * Pairs an AS87 before each test and sets up answer as the played tracker's reply to every write
 * on COMMANDS; the writes are gathered in received. Each test then uses one screen of the
 * tracker's settings menu and checks both the ASDeviceSettings stored for the AS87, through
 * stored, and the last frame of the item that was sent, through last. Further tests check where
 * the app goes when the link drops or the toolbar back is used, and which calorie goal is saved
 * after the weight changes. kept holds the played tracker's state between a setting and a later
 * request for it.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.CompoundButton;


import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForAS95;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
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

    /**
     * Set by pairedAS87, so every test must call that first.
     */
    private TrackerWalk walk;
    private BluetoothDevice tracker;
    /** What the tracker received, in order. */
    private List<byte[]> received;
    /** The played tracker's settings, by group and item of the frame that set them. */
    private final Map<Integer, byte[]> kept = new HashMap<>();

    @Before
    public void newProcess() {
        // Runs before every test, ahead of the pairing.
        NewProcess.start();
    }

    @Test
    public void anAlarmSetIsStoredAndSent() throws InterruptedException {
        pairedAS87();
        // The first alarm: 07:05 on Mondays, switched on; back sends the alarms, the tracker's confirmation leaves the screen.
        walk.firstAlarmOnMondays(7, 5);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        // stored() reads the AS87 settings again, so this checks what was saved, not what the
        // screen shows.
        ASAlarmTimeForAS95 first = stored().getAlarmForAS95().getAlarms().get(0);
        assertEquals("07:05", first.getTime());
        assertTrue(first.isStatus());
        // Monday is the entry at index 1.
        assertEquals(Arrays.asList(0, 1, 0, 0, 0, 0, 0), first.getWeekday());
        // Item 0x09 is the alarm setting; byte 4 is the alarm's number.
        byte[] alarmFrame = last(0x09);
        assertEquals(0x01, alarmFrame[4]);
        // The weekday byte is 0x80, which is always set, plus Monday's bit 1 (0x02), giving 0x82.
        assertArrayEquals(new byte[]{7, 5, (byte) 0x82}, Arrays.copyOfRange(alarmFrame, 5, 8));
    }

    @Test
    public void aMoveAlarmSetIsStoredAndSent() throws InterruptedException {
        pairedAS87();
        // Start 09:00 and end 17:30.
        walk.moveAlarm(9, 0, 17, 30);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        MoveAlarm moveAlarm = stored().getMoveAlarm();
        assertTrue(moveAlarm.getStatus());
        assertTrue(moveAlarm.getStartDate(), moveAlarm.getStartDate().endsWith("09:00:00"));
        assertTrue(moveAlarm.getEndDate(), moveAlarm.getEndDate().endsWith("17:30:00"));
        // On, from 09:00 to 17:30, every 30 minutes.
        byte[] moveFrame = last(0x0C);
        // Bytes 4 to 8 are the on switch, the start hour and minute, and the end hour and minute.
        assertArrayEquals(new byte[]{1, 9, 0, 17, 30}, Arrays.copyOfRange(moveFrame, 4, 9));
        // Bytes 17 and 18 are the interval, 0 h 30 min.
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

        // Going back saves the switches.
        walk.back();
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        assertEquals(0, stored().getDisplaySettings().getCalls());
        assertEquals(1, stored().getDisplaySettings().getMessage());
        // AS87Service forwards a call or a message to the tracker only as these say.
        android.content.SharedPreferences forService = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AS87NotificationSettingsFragment.SHARED_PREF_NOTIFICATION_SETS, Context.MODE_PRIVATE);
        // Each default is the opposite of the value expected, so a missing key fails the
        // assertion.
        assertEquals(0, forService.getInt("AS87Calls", 1));
        assertEquals(1, forService.getInt("AS87Messages", 0));
    }

    @Test
    public void aTrackerLostOnTheAlarmScreenLeavesItsMenuToo() throws InterruptedException {
        pairedAS87();
        walk.click(R.id.btnDisplayAlarm);
        assertTrue(walk.on(AS87AlarmSettingsFragment.class));
        // The tracker drops the link: the alarm screen asks back to leave two screens, it and the menu that needs the tracker.
        for (android.bluetooth.BluetoothGatt gatt : org.robolectric.Shadows.shadowOf(tracker).getBluetoothGatts()) {
            org.robolectric.Shadows.shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
        }
        walk.settle();
        // The current screen is passed as the message, so a failure shows where the app ended up.
        assertTrue(String.valueOf(walk.current()), walk.on(AS87ActivitySettingsFragment.class));
    }

    @Test
    public void theToolbarBackOnTheRemoveScreenLeavesOnlyThatScreen() throws InterruptedException {
        pairedAS87();
        walk.click(R.id.btnDisplayRemoveDevice);
        assertTrue(walk.on(AS87RemoveDeviceFragment.class));
        walk.click(R.id.ivToolbarBack);
        assertTrue(String.valueOf(walk.current()), walk.on(AS87DisplaySettingsFragment.class));
    }

    @Test
    public void aCalorieGoalRaisedByAHeavierWeightIsTheOneSaved() throws InterruptedException {
        pairedAS87();
        // Back from the menu to the activity settings screen, where the goals are edited.
        walk.back();
        assertTrue(walk.on(AS87ActivitySettingsFragment.class));
        // The goal in calories, at the lowest the picker offers; then a weight whose BMR lies above it raises the goal shown.
        walk.click(R.id.etAS87SettingsTargetActivity);
        android.app.Dialog goal = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Index 1 of the text picker is the lowest calorie goal it offers.
        TrackerWalk.scrollTo(goal.findViewById(R.id.text_picker), 1);
        goal.findViewById(R.id.buttonSet).performClick();
        walk.click(R.id.etAS87SettingsWeight);
        android.app.Dialog weight = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) weight.findViewById(R.id.number_picker)).setValue(200);
        weight.findViewById(R.id.buttonSet).performClick();
        // The goal shown after the weight change is the value expected to be saved.
        String shown = ((com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText) walk.view(R.id.etAS87SettingsTargetActivity)).getValueTrim();

        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        // The saved goal is read from Constants.currentUserActivitySensorSettings and compared
        // with the value shown.
        assertEquals(shown, String.valueOf(com.obbetia.connect.healthmanager.core.util.Constants.currentUserActivitySensorSettings.getCalorieGoal()));
    }

    /** A guest pairs the AS87 from the cockpit and saves its activity settings: the tracker's settings menu shows. */
    private void pairedAS87() throws InterruptedException {
        walk = new TrackerWalk(AS87Service.class);
        tracker = TrackerWalk.tracker("AS87", AS87_MAC);
        walk.addDevice("Activity", "AS87");
        walk.acceptGoals();
        walk.foundOnScan(tracker);
        walk.offers(tracker, SERVICE, COMMANDS, UUID.fromString("7905ff02-b5ce-4e99-a40f-4b1e122d00d0"),
                UUID.fromString("7905ff04-b5ce-4e99-a40f-4b1e122d00d0"));
        walk.pinConfirmed(tracker);
        walk.idleUntil(AS87ActivitySettingsFragment.class);
        assertTrue(walk.on(AS87ActivitySettingsFragment.class));
        // The played tracker starts answering only here, after pairing and before saving, so
        // received holds the writes from the save onward.
        received = TrackerWalk.takesWrites(tracker, SERVICE, COMMANDS, this::answer);
        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        // The stored address shows that the save reached the database.
        assertEquals(AS87_MAC, stored().getMACAddress());
    }

    /**
     * The played tracker: a setting (BE, group, item, FE, values) is kept and confirmed with DE, group, item, ED;
     * a request (BE, group, item, ED) is answered with DE, group, item, FE and the values kept (none set: zeros).
     */
    private List<byte[]> answer(byte[] frame) {
        List<byte[]> answers = new ArrayList<>();
        // A frame shorter than four bytes or not starting with 0xBE gets an empty answer list.
        if (frame.length < 4 || frame[0] != (byte) 0xBE) {
            return answers;
        }
        int key = (frame[1] << 8) | frame[2];
        if (frame[3] == (byte) 0xFE) {
            // Keeps a copy of the values after the FE byte, so a later request returns them
            // unchanged.
            kept.put(key, Arrays.copyOfRange(frame, 4, frame.length));
            answers.add(new byte[]{(byte) 0xDE, frame[1], frame[2], (byte) 0xED});
        } else if (frame[3] == (byte) 0xED) {
            // An item never set is answered with 16 zero bytes, making a 20-byte reply.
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
        // Finds the frame in the order the tracker received it.
        return TrackerWalk.lastSetting(received, item);
    }

    private static ASDeviceSettings stored() {
        return TrackerWalk.settingsOf(Device.AS87);
    }
}
