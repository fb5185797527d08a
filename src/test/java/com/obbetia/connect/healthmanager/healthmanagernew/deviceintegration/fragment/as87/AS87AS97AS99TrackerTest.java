package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.widget.CompoundButton;

import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.DisplaySettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddActivitySettingFragment;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AS87, AS97 and AS99 trackers, played by Robolectric's Bluetooth shadows: paired from the cockpit, set, removed. */
@RunWith(RobolectricTestRunner.class)
public class AS87AS97AS99TrackerTest {

    private static final String AS99_MAC = "00:11:22:33:44:99";
    private static final String AS87_MAC = "00:11:22:33:44:87";

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aGuestPairsTheAS99SetsItAndRemovesIt() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(AS99Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS99", AS99_MAC);
        walk.addDevice("Activity", "AS99");
        walk.acceptGoals();
        assertTrue(walk.on(DeviceAddActivitySettingFragment.class));

        // Next, OK on the pairing note: the scan finds the tracker and AS99Service connects to it.
        walk.foundOnScan(tracker);
        walk.offers(tracker, UUID.fromString("00006006-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("00008002-0000-1000-8000-00805f9b34fb"), UUID.fromString("00008004-0000-1000-8000-00805f9b34fb"));
        walk.connected(tracker);
        walk.waitFor(() -> walk.on(AS87ActivitySettingsFragment.class));
        assertTrue(walk.on(AS87ActivitySettingsFragment.class));

        // Saving the activity settings stores the tracker with its address.
        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        assertEquals(AS99_MAC, TrackerWalk.settingsOf(Device.AS99).getMACAddress());

        // Auto-sleep switched on is stored once the tracker took it.
        walk.autoSleep(22, 0, 6, 30);
        assertTrue(TrackerWalk.settingsOf(Device.AS99).getAutoSleep().isAutoSleepStatus());
        assertTrue(TrackerWalk.settingsOf(Device.AS99).getAutoSleep().getEndDate().endsWith("06:30:00"));
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));

        // Auto-pulse switched on: back writes it, the tracker's answer stores it and shows the menu again.
        walk.click(R.id.btnDisplayAutoPulse);
        assertTrue(walk.on(AS99AutoPulseSettingsFragment.class));
        ((CompoundButton) walk.view(R.id.sbAS99SettingsAutoPulseMode)).setChecked(true);
        walk.back();
        assertTrue(String.valueOf(walk.current()), walk.on(AS87DisplaySettingsFragment.class));
        assertTrue(TrackerWalk.settingsOf(Device.AS99).getAutoPulse().isAutoPulseStatus());

        // Tracker settings, vertical with high vibration: back writes them; once taken, the menu shows again.
        walk.click(R.id.btnDisplayTrackerSettings);
        assertTrue(walk.on(AS99TrackerSettingsFragment.class));
        walk.view(R.id.rbAlignmentVertical).performClick();
        walk.view(R.id.rbVibrationHigh).performClick();
        walk.back();
        assertTrue(String.valueOf(walk.current()), walk.on(AS87DisplaySettingsFragment.class));
        assertEquals(1, Constants.currentUserAsDeviceSettingsForAS99.getDisplaySettings().getAlignment());
        assertEquals(4, Constants.currentUserAsDeviceSettingsForAS99.getDisplaySettings().getVibrationStrength());

        // Settings → Devices lists it; Remove takes it off the list.
        walk.removeFromItsMenu("AS99");
        walk.settle();
        assertEquals("", TrackerWalk.settingsOf(Device.AS99).getMACAddress());
        assertFalse(walk.listedInDevices("AS99"));
    }

    @Test
    public void anAutoPulseIntervalScrolledToAndCancelledIsNotStored() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(AS99Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS99", AS99_MAC);
        pairAndOpenSettings(walk, tracker);
        walk.click(R.id.btnDisplayAutoPulse);
        assertTrue(walk.on(AS99AutoPulseSettingsFragment.class));

        // The interval picker scrolled from 30 to 60 minutes, then Cancel; back writes the settings and stores them.
        walk.click(R.id.etAutoPulseMeasuringInterval);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TrackerWalk.scrollTo(picker.findViewById(R.id.gender_picker), 11);
        picker.findViewById(R.id.buttonCancel).performClick();
        walk.back();
        assertTrue(String.valueOf(walk.current()), walk.on(AS87DisplaySettingsFragment.class));
        assertEquals(30, TrackerWalk.settingsOf(Device.AS99).getAutoPulse().getAutoPulseMinutes());
    }

    @Test
    public void theAS99AlarmStateSwitchedOnStillShowsOnceTheTrackerIsAway() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(AS99Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS99", AS99_MAC);
        pairAndOpenSettings(walk, tracker);
        // The account's download brings the tracker's display settings, which keep the alarm state; stored as the download stores them.
        ASDeviceSettings downloaded = TrackerWalk.settingsOf(Device.AS99);
        downloaded.setDisplaySettings(new DisplaySettings());
        new SettingsDataHelper(RuntimeEnvironment.getApplication()).updateASDeviceSettings(downloaded, false);
        walk.click(R.id.btnDisplayNotification);
        ((CompoundButton) walk.view(R.id.swAlarmState)).setChecked(true);
        walk.back();
        walk.settle();
        assertEquals(1, TrackerWalk.settingsOf(Device.AS99).getDisplaySettings().getDisconnectAlarm());

        // Out of reach: the notification settings, opened again from its menu, show the stored alarm state.
        org.robolectric.Shadows.shadowOf(tracker).simulateGattConnectionChange(0, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
        walk.settle();
        assertFalse(AS99Service.isConnected);
        walk.click(R.id.btnDisplayNotification);
        assertTrue(String.valueOf(walk.current()), walk.on(AS87NotificationSettingsFragment.class));
        assertTrue(((CompoundButton) walk.view(R.id.swAlarmState)).isChecked());
    }

    @Test
    public void backOnTheAS99NotificationSettingsLeavesThemOnceTheTrackerIsAway() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(AS99Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS99", AS99_MAC);
        pairAndOpenSettings(walk, tracker);
        org.robolectric.Shadows.shadowOf(tracker).simulateGattConnectionChange(0, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
        walk.settle();
        assertFalse(AS99Service.isConnected);

        // Out of reach, the notification settings are opened and left with back: no write is waited for.
        walk.click(R.id.btnDisplayNotification);
        assertTrue(String.valueOf(walk.current()), walk.on(AS87NotificationSettingsFragment.class));
        walk.back();
        walk.settle();
        assertTrue(String.valueOf(walk.current()), walk.on(AS87DisplaySettingsFragment.class));
    }

    @Test
    public void aGuestPairsTheAS87AndRemovesIt() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(AS87Service.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS87", AS87_MAC);
        walk.addDevice("Activity", "AS87");
        walk.acceptGoals();
        assertTrue(walk.on(DeviceAddActivitySettingFragment.class));

        // Next, OK on the PIN note: AS87Service finds the watch, connects and subscribes; it opens the settings.
        walk.foundOnScan(tracker);
        walk.offers(tracker, UUID.fromString("d0a2ff00-2996-d38b-e214-86515df5a1df"), UUID.fromString("7905ff01-b5ce-4e99-a40f-4b1e122d00d0"),
                UUID.fromString("7905ff02-b5ce-4e99-a40f-4b1e122d00d0"), UUID.fromString("7905ff04-b5ce-4e99-a40f-4b1e122d00d0"));
        // The user confirms the PIN: the watch is bonded, and connected to the phone's GATT.
        walk.pinConfirmed(tracker);
        walk.idleUntil(AS87ActivitySettingsFragment.class);
        assertTrue(walk.on(AS87ActivitySettingsFragment.class));

        // Saving the activity settings stores the watch with its address.
        walk.click(R.id.btnAS87ActivitySettings);
        assertTrue(walk.on(AS87DisplaySettingsFragment.class));
        assertEquals(AS87_MAC, TrackerWalk.settingsOf(Device.AS87).getMACAddress());

        // Settings → Devices lists it; Remove takes it off the list.
        walk.removeFromItsMenu("AS87");
        assertEquals("", TrackerWalk.settingsOf(Device.AS87).getMACAddress());
        assertFalse(walk.listedInDevices("AS87"));
    }

    /** A guest pairs the AS99 from the cockpit and opens its settings from the activity settings. */
    private static void pairAndOpenSettings(TrackerWalk walk, BluetoothDevice tracker) throws InterruptedException {
        walk.addDevice("Activity", "AS99");
        walk.acceptGoals();
        walk.foundOnScan(tracker);
        walk.offers(tracker, UUID.fromString("00006006-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("00008002-0000-1000-8000-00805f9b34fb"), UUID.fromString("00008004-0000-1000-8000-00805f9b34fb"));
        walk.connected(tracker);
        walk.waitFor(() -> walk.on(AS87ActivitySettingsFragment.class));
        walk.click(R.id.btnAS87ActivitySettings);
    }
}
