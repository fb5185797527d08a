package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.activitysensor;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The AS80 tracker, added from the cockpit: its settings are stored before the sync screen searches for it; the sensor
 * found (played through the Bluetooth shadows) is paired, takes the alarm and the flow ends on the activity overview;
 * the AS80 is then listed in Settings → Devices, its settings screen opens from there and Remove takes it off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AS80TrackerTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aGuestPairsTheAS80WithItsAlarmAndRemovesIt() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk();
        walk.addDevice("Activity", "AS80");
        walk.acceptGoals();
        assertTrue(walk.on(AS80ActivitySettingsFragment.class));
        // The wake-up alarm switched on, then Next: the AS80's settings are stored and the sync screen opens.
        ((CompoundButton) walk.view(R.id.swAlarm)).setChecked(true);
        walk.click(R.id.tvNext);
        assertTrue(walk.on(AS80ActivitySyncronizationSettingsFragment.class));
        ASDeviceSettings as80 = new SettingsDataHelper(RuntimeEnvironment.getApplication())
                .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.AS80.getValue());
        assertEquals(Device.AS80.getValue(), as80.getDeviceId());
        assertTrue(as80.getAlarm().isStatus());

        // The sync screen searches: the AS80 (no step days, no nights held) is found, connected and takes the alarm.
        PlayedBleDevice sensor = new PlayedBleDevice("AS80", "00:11:22:33:44:A8")
                .service("0000fed0-494c-4f47-4943-544543480000", "0000fed1-494c-4f47-4943-544543480000",
                        "0000fed2-494c-4f47-4943-544543480000");
        sensor.value("0000fed2-494c-4f47-4943-544543480000", bytes(1, 22, 15, 0, 0, 0, 0, 0));
        sensor.answer("0000fed1-494c-4f47-4943-544543480000", command -> command.length == 1
                ? java.util.List.of(bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)) : java.util.List.of());
        walk.waitFor(() -> {
            sensor.advertise(bytes(2, 0x01, 0x06, 5, 0x09, 'A', 'S', '8', '0'), -50);
            return sensor.isConnecting();
        });
        sensor.acceptConnection();
        walk.waitFor(() -> walk.on(OverviewCommonBaseFragment.class));
        assertTrue(walk.on(OverviewCommonBaseFragment.class));
        assertEquals((byte) 0x80, sensor.written.get(sensor.written.size() - 1)[1]);
        assertEquals("00:11:22:33:44:A8", TrackerWalk.settingsOf(Device.AS80).getMACAddress());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ConnectionPreferences", 0)
                .getLong("ActivityDeviceLastDataTransferredTime", 0) > 0);

        // Settings → Devices lists it; its settings screen opens from there, and Remove takes it off the list.
        assertTrue(walk.listedInDevices("AS80"));
        walk.pickFromList(R.id.addDeviceCategorylist, "AS80");
        assertTrue(walk.on(AS80ActivitySettingsFragment.class));
        walk.click(R.id.tvNext);
        assertFalse(walk.listedInDevices("AS80"));
    }

    @Test
    public void bluetoothSwitchedOnWhileTheSyncScreenIsInTheBackgroundStartsNoScan() throws InterruptedException {
        TrackerWalk walk = new TrackerWalk();
        walk.addDevice("Activity", "AS80");
        walk.acceptGoals();
        walk.click(R.id.tvNext);
        assertTrue(walk.on(AS80ActivitySyncronizationSettingsFragment.class));
        assertTrue(TrackerWalk.scanning());

        // Home leaves the sync screen in the background, its scan stopped; Bluetooth is then switched on again.
        walk.home();
        assertFalse(TrackerWalk.scanning());
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.BLUETOOTH_ON, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        walk.settle();
        assertFalse(TrackerWalk.scanning());
    }
}
