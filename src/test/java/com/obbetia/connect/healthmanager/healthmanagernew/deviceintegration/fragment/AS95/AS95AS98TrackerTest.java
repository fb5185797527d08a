/*
 * Drives the AS95 and AS98 trackers end to end through the app's screens with a TrackerWalk. Each
 * test builds a walk bound to the tracker's scanner service, makes a shadow Bluetooth device
 * advertise and adds it from the cockpit. Every asynchronous step is awaited by polling the stored
 * ASDeviceSettings or the screen shown, not by sleeping a fixed time. The two pairing tests run
 * the same sequence and differ only in the service class, model name, address and fragment
 * classes. moveAlarmFromNoon reuses that sequence for the move alarm tests. Order matters: the
 * settings screen appears only after the connection, and the device list shows the tracker only
 * once its address is stored.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS95;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AS95 and AS98 trackers, played by Robolectric's Bluetooth shadows: paired from the cockpit, set, removed. */
@RunWith(RobolectricTestRunner.class)
public class AS95AS98TrackerTest {

    @Before
    public void newProcess() {
        // Runs before each test, so each one starts from NewProcess.start() rather than from where
        // the previous test left the app.
        NewProcess.start();
    }

    @Test
    public void aGuestPairsTheAS95WithAnAlarmAndRemovesIt() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(ScannerService.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS95", "00:11:22:33:44:95");
        TrackerWalk.advertise(tracker);
        walk.addDevice("Activity", "AS95");
        walk.acceptGoals();
        assertTrue(walk.on(AS95DeviceAddActivitySettingFragment.class));

        // The scan finds the tracker; once connected the service asks for its settings screen.
        walk.click(R.id.btnAddInstrumentNext);
        // The shadow device records each GATT the app opens on it, so a non-empty list means the
        // app has started connecting; only then can walk.connected complete the link.
        walk.waitFor(() -> !org.robolectric.Shadows.shadowOf(tracker).getBluetoothGatts().isEmpty());
        walk.connected(tracker);
        assertTrue(walk.on(AS95AddActivitySettings.class));

        // A wake-up alarm on Mondays, then Next: the settings go to the tracker and the tracker is stored.
        ((EditText) walk.view(R.id.etwakeup)).setText("Wake");
        ((CompoundButton) walk.view(R.id.swAlarm)).setChecked(true);
        walk.click(R.id.btn_monday);
        walk.click(R.id.btnNext);
        // Pairing ends asynchronously, and the stored MAC address turns into the tracker's only
        // once the settings were sent and saved, so it is the signal to go on.
        walk.waitFor(() -> "00:11:22:33:44:95".equals(TrackerWalk.settingsOf(Device.AS95).getMACAddress()));
        ASDeviceSettings as95 = TrackerWalk.settingsOf(Device.AS95);
        assertEquals("00:11:22:33:44:95", as95.getMACAddress());
        // The one alarm set on the previous screen sits at index 0; its name comes from the
        // etwakeup field and its status from the swAlarm switch.
        assertEquals("Wake", as95.getAlarmForAS95().getAlarms().get(0).getAlarmName());
        assertTrue(as95.getAlarmForAS95().getAlarms().get(0).isStatus());

        // Settings → Devices lists it and opens its settings.
        walk.openFromDevices("AS95");
        assertTrue(walk.on(AS95ActivitySettings.class));

        // A move alarm from 09:00 to 17:00, then back: the screen waits for the tracker to take it, stores it and is left.
        walk.click(R.id.btnmovealarmsettings);
        assertTrue(walk.on(AS95MoveAlarmSettings.class));
        walk.click(R.id.lbl_startdate);
        walk.pickTime(9, 0);
        walk.click(R.id.lbl_Enddate);
        walk.pickTime(17, 0);
        walk.dashboard.onBackPressed();
        // Back does not leave at once: the move alarm screen is still shown right after it, and
        // the activity settings screen returns only later, which waitFor polls for.
        assertTrue(walk.on(AS95MoveAlarmSettings.class));
        walk.waitFor(() -> walk.on(AS95ActivitySettings.class));
        assertTrue(walk.on(AS95ActivitySettings.class));
        // The stored start is passed as the failure message so a mismatch shows its actual text;
        // contains checks only that 09:00 appears in it, whatever else the string holds.
        assertTrue(TrackerWalk.settingsOf(Device.AS95).getMoveAlarm().getStartDate(), TrackerWalk.settingsOf(Device.AS95).getMoveAlarm().getStartDate().contains("09:00"));

        // Remove takes it off the list.
        walk.click(R.id.btnremovedevice);
        // Removal leaves settingsOf returning an object whose address is the empty string, so the
        // poll compares against "" rather than checking for null.
        walk.waitFor(() -> "".equals(TrackerWalk.settingsOf(Device.AS95).getMACAddress()));
        assertEquals("", TrackerWalk.settingsOf(Device.AS95).getMACAddress());
        assertFalse(walk.listedInDevices("AS95"));
    }

    @Test
    public void aGuestPairsTheAS98WithAnAlarmAndRemovesIt() throws InterruptedException {
        // Same walk as the AS95 test with the AS98 scanner service, model name and fragment
        // classes; the local named as95 holds the AS98 settings.
        TrackerWalk walk = new TrackerWalk(AS98ScannerService.class);
        BluetoothDevice tracker = TrackerWalk.tracker("AS98", "00:11:22:33:44:98");
        TrackerWalk.advertise(tracker);
        walk.addDevice("Activity", "AS98");
        walk.acceptGoals();
        assertTrue(walk.on(com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98DeviceAddActivitySettingFragment.class));

        // The scan finds the tracker; once connected the service asks for its settings screen.
        walk.click(R.id.btnAddInstrumentNext);
        walk.waitFor(() -> !org.robolectric.Shadows.shadowOf(tracker).getBluetoothGatts().isEmpty());
        walk.connected(tracker);
        assertTrue(walk.on(com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98AddActivitySettings.class));

        // A wake-up alarm on Mondays, then Next: the settings go to the tracker and the tracker is stored.
        ((EditText) walk.view(R.id.etwakeup)).setText("Wake");
        ((CompoundButton) walk.view(R.id.swAlarm)).setChecked(true);
        walk.click(R.id.btn_monday);
        walk.click(R.id.btnNext);
        walk.waitFor(() -> "00:11:22:33:44:98".equals(TrackerWalk.settingsOf(Device.AS98).getMACAddress()));
        ASDeviceSettings as95 = TrackerWalk.settingsOf(Device.AS98);
        assertEquals("00:11:22:33:44:98", as95.getMACAddress());
        assertEquals("Wake", as95.getAlarmForAS98().getAlarms().get(0).getAlarmName());
        assertTrue(as95.getAlarmForAS98().getAlarms().get(0).isStatus());

        // Settings → Devices lists it and opens its settings.
        walk.openFromDevices("AS98");
        assertTrue(walk.on(com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98ActivitySettings.class));

        // A move alarm from 09:00 to 17:00, then back: the screen waits for the tracker to take it, stores it and is left.
        walk.click(R.id.btnmovealarmsettings);
        assertTrue(walk.on(com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98MoveAlarmSettings.class));
        walk.click(R.id.lbl_startdate);
        walk.pickTime(9, 0);
        walk.click(R.id.lbl_Enddate);
        walk.pickTime(17, 0);
        walk.dashboard.onBackPressed();
        assertTrue(walk.on(com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98MoveAlarmSettings.class));
        walk.waitFor(() -> walk.on(com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98ActivitySettings.class));
        assertTrue(walk.on(com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98ActivitySettings.class));
        assertTrue(TrackerWalk.settingsOf(Device.AS98).getMoveAlarm().getStartDate(), TrackerWalk.settingsOf(Device.AS98).getMoveAlarm().getStartDate().contains("09:00"));

        // Remove takes it off the list.
        walk.click(R.id.btnremovedevice);
        walk.waitFor(() -> "".equals(TrackerWalk.settingsOf(Device.AS98).getMACAddress()));
        assertEquals("", TrackerWalk.settingsOf(Device.AS98).getMACAddress());
        assertFalse(walk.listedInDevices("AS98"));
    }

    @Test
    public void aGoalScrolledAndCancelledIsNotStoredWhenTheAS95IsPaired() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk(ScannerService.class);
        ContentValues settings = new ContentValues();
        settings.put("UserId", 7);
        settings.put("GoalSteps", 10000);
        // Stores a goal of 10000 steps for UserId 7 before pairing, so the goal screen starts from
        // a known stored value; the database is closed again right after, matching the
        // openDatabase call.
        DatabaseManager.getInstance().openDatabase().insert("ASSettings", null, settings);
        DatabaseManager.getInstance().closeDatabase();
        BluetoothDevice tracker = TrackerWalk.tracker("AS95", "00:11:22:33:44:95");
        TrackerWalk.advertise(tracker);
        walk.addDevice("Activity", "AS95");
        walk.acceptGoals();
        walk.click(R.id.btnAddInstrumentNext);
        walk.waitFor(() -> !org.robolectric.Shadows.shadowOf(tracker).getBluetoothGatts().isEmpty());
        walk.connected(tracker);
        // The goal the app holds in memory after connecting; the last assertion compares the goal
        // stored after pairing against it.
        int goal = Constants.currentUserActivitySensorSettings.getGoalSteps();

        // The step wheel is scrolled one step on, then Cancel; the field keeps the old goal.
        walk.click(R.id.etGoalSteps);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        NumberPicker steps = dialog.findViewById(R.id.number_picker1);
        int old = steps.getValue();
        steps.setValue(old + 1);
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand
        // with the old and new values, as a real scroll of one step would.
        org.robolectric.Shadows.shadowOf(steps).getOnValueChangeListener().onValueChange(steps, old, old + 1);
        dialog.findViewById(R.id.buttonCancel).performClick();
        walk.click(R.id.btnNext);
        walk.waitFor(() -> "00:11:22:33:44:95".equals(TrackerWalk.settingsOf(Device.AS95).getMACAddress()));
        // Cancel must drop the scrolled value: the goal read back from the database for
        // Constants.USER_ID after pairing equals the one held before the picker opened.
        assertEquals(goal, new SettingsDataHelper(RuntimeEnvironment.getApplication()).getActivitySensorSettingsForUser(Constants.USER_ID).getGoalSteps());
    }

    @Test
    public void aMoveAlarmFromNoonReachesTheAS95AsNoon() throws InterruptedException {
        // The returned text is the start label after the alarm was set from 12:00 and the screen
        // was opened again; contains tolerates anything around the time.
        String start = moveAlarmFromNoon(ScannerService.class, "AS95", "00:11:22:33:44:95", Device.AS95, AS95ActivitySettings.class);
        assertTrue(start, start.contains("12:00"));
    }

    @Test
    public void aMoveAlarmFromNoonReachesTheAS98AsNoon() throws InterruptedException {
        String start = moveAlarmFromNoon(AS98ScannerService.class, "AS98", "00:11:22:33:44:98", Device.AS98,
                com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.AS98.AS98ActivitySettings.class);
        assertTrue(start, start.contains("12:00"));
    }

    /** The tracker paired, its move alarm set from 12:00 to 17:00; the start the move alarm screen shows again, as read from the tracker. */
    private static String moveAlarmFromNoon(Class<? extends android.app.Service> service, String model, String address, Device device,
                                            Class<? extends Fragment> settings) throws InterruptedException {
        // The pairing steps without an alarm: Next is pressed straight after connecting, and the
        // stored address again marks the end of pairing before the devices list is opened.
        TrackerWalk walk = new TrackerWalk(service);
        BluetoothDevice tracker = TrackerWalk.tracker(model, address);
        TrackerWalk.advertise(tracker);
        walk.addDevice("Activity", model);
        walk.acceptGoals();
        walk.click(R.id.btnAddInstrumentNext);
        walk.waitFor(() -> !org.robolectric.Shadows.shadowOf(tracker).getBluetoothGatts().isEmpty());
        walk.connected(tracker);
        walk.click(R.id.btnNext);
        walk.waitFor(() -> address.equals(TrackerWalk.settingsOf(device).getMACAddress()));
        walk.openFromDevices(model);
        walk.click(R.id.btnmovealarmsettings);
        walk.click(R.id.lbl_startdate);
        walk.pickTime(12, 0);
        walk.click(R.id.lbl_Enddate);
        walk.pickTime(17, 0);
        walk.dashboard.onBackPressed();
        // Waiting for the settings fragment passed in ensures the move alarm screen was left, so
        // it is opened anew and shows its start from what was kept rather than from the picker
        // just used.
        walk.waitFor(() -> walk.on(settings));
        walk.click(R.id.btnmovealarmsettings);
        // Only the shown text is read, so the view is taken as a TextView; the caller checks that
        // it contains 12:00.
        return ((TextView) walk.view(R.id.lbl_startdate)).getText().toString();
    }
}
