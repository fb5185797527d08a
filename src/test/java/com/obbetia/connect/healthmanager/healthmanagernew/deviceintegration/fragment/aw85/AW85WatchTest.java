/*
 * Robolectric tests for pairing and setting up the AW85 watch, with TrackerWalk driving the
 * screens and Watch_SDK as the watch's service. pairedWatchSettings pairs a shadow Bluetooth
 * device from the cockpit and ends on the watch's notification settings, which is where most tests
 * start. The tests then check three places: the app's settings database, read through stored();
 * the SDK's own shared preferences; and the service intents the app starts. They cover alarms,
 * time sync, notifications, removal and pairing again.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASIncomingCallPaging;
import com.obbetia.connect.healthmanager.core.json.ASUnreadMessageEmail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.LoginFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.solviria.sdk.oem.Watch_SDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AW85 watch, played by Robolectric's Bluetooth shadows: paired from the cockpit, set, removed. */
@RunWith(RobolectricTestRunner.class)
public class AW85WatchTest {

    /**
     * One address serves every test, so the watch paired a second time is the same shadow device
     * as the first, and the stored-address checks have a fixed value to compare against.
     */
    private static final String MAC = "00:11:22:33:44:85";

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aGuestPairsTheWatchSetsAnAlarmSyncsTheTimeAndRemovesIt() throws InterruptedException {
        TrackerWalk walk = pairedWatchSettings();

        // An alarm switched on is stored.
        walk.click(R.id.tv_notification_alarm);
        assertTrue(walk.on(AW85AlarmSettingsFragment.class));
        ((CompoundButton) walk.view(R.id.swAlarm1)).setChecked(true);
        // Back is what saves the alarm screen, so the stored alarm is read only after leaving it.
        walk.back();
        assertTrue(stored().getAlarm().getAlarms().get(0).isStatus());

        // The time synchronisation sends the time the screen shows to the watch.
        walk.click(R.id.tv_notification_time_synchronization);
        assertTrue(walk.on(AW85TimeSyncronizationSettingsFragment.class));
        // The sync request goes out as a started service intent, not at once, so the loop below
        // has to wait for it.
        walk.click(R.id.btnSyncronize);
        Intent sync = null;
        // This runs at most 40 rounds. Each round sleeps 100 ms and advances the main looper by
        // one second. It then drains every started service and keeps the one flagged as an analog
        // sync. Other intents that are drained along the way are dropped.
        for (int i = 0; i < 40 && sync == null; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getBooleanExtra("Analog_Watch_Sync_Analog", false)) {
                    sync = next;
                }
            }
        }
        // The -1 default makes the check fail if the extra is missing, instead of quietly reading
        // 0.
        assertEquals(0, sync.getIntExtra("Analog_Hour", -1));
        assertEquals(0, sync.getIntExtra("Analog_Minute", -1));
        walk.back();

        // Remove takes it off the list.
        walk.click(R.id.btn_notification_remove_device);
        // Removal goes through started services, so they are run before the connection flag and
        // the stored address are checked.
        walk.runServices();
        assertTrue(!Watch_SDK.AnalogWatchConnected);
        assertEquals("", stored().getMACAddress());
        // After removal, the Devices list is opened again to prove that the watch no longer
        // appears in it.
        openDevices(walk);
        assertTrue(walk.on(DeviceSettingScreenFragment.class));
        assertTrue(!walk.listed(R.id.addDeviceCategorylist, "AW85"));
    }

    @Test
    public void aGuestSwitchesMessageNotificationsOffAndSetsTheCallAlert() throws InterruptedException {
        TrackerWalk walk = pairedWatchSettings();
        // These are the SDK's own settings file, opened with mode 0 (private). Reading it shows
        // what the app passed on to the SDK, apart from the app's database.
        SharedPreferences sdk = RuntimeEnvironment.getApplication().getSharedPreferences("Watch_Setting_Profile", 0);

        // Unread messages switched off: stored, and in the SDK's settings.
        ((CompoundButton) walk.view(R.id.swNotificationUnreadmessage)).setChecked(false);
        walk.settle();
        assertFalse(stored().getUnreadMessages().isStatus());
        // Turning off unread messages must leave the email switch, which is stored next to it,
        // still on.
        assertTrue(stored().getUnreadEmail().isStatus());
        // The default is true, so this check passes only if false was actually written.
        assertFalse(sdk.getBoolean("Analog_Watch_Unread_Messages_Notification_Status", true));

        // The call alert's details: fast buzzer, 7 seconds; stored, in the SDK's settings, sent to the watch.
        walk.click(R.id.tv_notification_incomingcall);
        assertTrue(walk.on(AW85NotificationSettingsDetailFragment.class));
        ((CompoundButton) walk.view(R.id.rbNotificationBuzzFast)).setChecked(true);
        ((SeekBar) walk.view(R.id.skNotificationDuration)).setProgress(6);
        walk.back();
        assertTrue(walk.on(AW85NotificationSettingsFragment.class));
        assertEquals(2, stored().getIncommingCall().getBuzzerStatus());
        // The test expects the duration bar's progress of 6 to be stored as 7 seconds.
        assertEquals(7, stored().getIncommingCall().getDuration());
        // The -1 defaults mean a key that was never written fails the check.
        assertEquals(2, sdk.getInt("Analog_Watch_Alert_Call_Strength_Buzz", -1));
        assertEquals(7, sdk.getInt("Analog_Watch_Alert_Call_Duration_Buzz", -1));
    }

    @Test
    public void theFirstAlarmKeepsItsTimeWhenTheWatchIsPairedAgain() throws InterruptedException {
        TrackerWalk walk = pairedWatchSettings();
        walk.click(R.id.tv_notification_alarm);
        walk.click(R.id.etAlarm1);
        walk.pickTime(7, 30);
        walk.back();
        // The stored time has no leading zero on the hour, while the screen shows 07:30.
        assertEquals("7:30", stored().getAlarm().getAlarms().get(0).getTime());
        walk.click(R.id.btn_notification_remove_device);
        walk.runServices();

        // Paired again: the activity settings show the stored first alarm, and Next keeps it.
        BluetoothDevice watch = TrackerWalk.tracker("AW85", MAC);
        // The GATT count from the first pairing is recorded. The wait below then needs a new
        // connection attempt, because the old GATT from before removal would satisfy an empty-list
        // check.
        int gatts = shadowOf(watch).getBluetoothGatts().size();
        walk.click(R.id.tvBottomMenuCockpit);
        walk.addDevice("Activity", "AW85");
        walk.acceptGoals();
        walk.click(R.id.btnAddInstrumentNext);
        walk.waitFor(() -> shadowOf(watch).getBluetoothGatts().size() > gatts);
        walk.connected(watch);
        walk.waitFor(() -> walk.on(AW85ActivitySettingsFragment.class));
        String shown = ((HMEditText) walk.view(R.id.etAlarmTime)).getValueTrim();
        // The activity screen shows the stored 7:30 as 07:30, so the check looks only at the start
        // of the text.
        assertTrue(shown, shown.startsWith("07:30"));
        walk.click(R.id.tvNext);
        walk.settle();
        assertEquals("7:30", stored().getAlarm().getAlarms().get(0).getTime());
    }

    @Test
    public void theAlarmSwitchIsKeptWhenTheStoredSettingsHaveNoAlarm() throws InterruptedException {
        // No alarm is ever set on these settings, so the stored row has no alarm data. The
        // activity screen's alarm switch must still be saved.
        TrackerWalk walk = new TrackerWalk(Watch_SDK.class);
        // The watch's settings as a synchronization without an alarm stores them, loaded at the session start.
        ASDeviceSettings synced = new ASDeviceSettings();
        synced.setUserId(Constants.USER_ID);
        synced.setDeviceId(Device.AW85.getValue());
        synced.setMACAddress("");
        synced.setUnreadMessages(new ASUnreadMessageEmail());
        synced.setUnreadEmail(new ASUnreadMessageEmail());
        synced.setIncommingCall(new ASIncomingCallPaging());
        synced.setLinkLoss(new ASIncomingCallPaging());
        synced.setPagingWatch(new ASIncomingCallPaging());
        // The row is inserted straight into the settings database.
        // LoginFragment.setASDeviceSettingsDetails then loads it, as the start of a session would.
        new SettingsDataHelper(RuntimeEnvironment.getApplication()).insertASDeviceSettings(synced, true);
        LoginFragment.setASDeviceSettingsDetails(RuntimeEnvironment.getApplication());

        BluetoothDevice watch = TrackerWalk.tracker("AW85", MAC);
        TrackerWalk.advertise(watch);
        walk.addDevice("Activity", "AW85");
        walk.acceptGoals();
        walk.click(R.id.btnAddInstrumentNext);
        walk.waitFor(() -> !shadowOf(watch).getBluetoothGatts().isEmpty());
        walk.connected(watch);
        walk.waitFor(() -> walk.on(AW85ActivitySettingsFragment.class));
        // On, off and on again: the switch ends up checked, and its listener runs three times
        // before Next saves.
        CompoundButton alarm = walk.view(R.id.swAlarm);
        alarm.setChecked(true);
        alarm.setChecked(false);
        alarm.setChecked(true);
        walk.click(R.id.tvNext);
        walk.settle();
        // The first alarm exists and is on, even though the stored settings started without any
        // alarm.
        assertTrue(stored().getAlarm().getAlarms().get(0).isStatus());
    }

    /** A guest pairs the watch from the cockpit and opens its settings from Settings → Devices. */
    private static TrackerWalk pairedWatchSettings() throws InterruptedException {
        // TrackerWalk is built with Watch_SDK.class, and the watch is advertised before the
        // cockpit flow starts, so the scan after Next can find it.
        TrackerWalk walk = new TrackerWalk(Watch_SDK.class);
        BluetoothDevice watch = TrackerWalk.tracker("AW85", MAC);
        TrackerWalk.advertise(watch);
        walk.addDevice("Activity", "AW85");
        walk.acceptGoals();
        // Accepting the goals leads to the pairing screen; Next on it starts the connection.
        assertTrue(walk.on(AW85PairingFragment.class));

        walk.click(R.id.btnAddInstrumentNext);
        // The wait ends once the app has opened a GATT to the watch. Only then can walk.connected
        // report the connection back on it.
        walk.waitFor(() -> !shadowOf(watch).getBluetoothGatts().isEmpty());
        walk.connected(watch);
        walk.waitFor(() -> walk.on(AW85ActivitySettingsFragment.class));
        assertTrue(walk.on(AW85ActivitySettingsFragment.class));
        // The address is already stored when the activity settings show, before any of their own
        // saving.
        assertEquals(MAC, stored().getMACAddress());

        // Settings → Devices lists the watch; it opens the watch's settings.
        openDevices(walk);
        // Picking the AW85 from the Devices list opens its notification settings, where the
        // callers continue.
        walk.pickFromList(R.id.addDeviceCategorylist, "AW85");
        assertTrue(walk.on(AW85NotificationSettingsFragment.class));
        return walk;
    }

    /**
     * Opens Settings from the bottom menu, then its Devices entry.
     */
    private static void openDevices(TrackerWalk walk) throws InterruptedException {
        walk.click(R.id.tvBottomMenuSettings);
        walk.click(R.id.tvDevices);
    }

    /**
     * Each call builds a new helper and queries the row for the current user and the AW85 id, so
     * every check sees what the database holds at that moment.
     */
    private static ASDeviceSettings stored() {
        return new SettingsDataHelper(RuntimeEnvironment.getApplication())
                .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.AW85.getValue());
    }
}
