package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.storedGuestOnTheDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnenor.bleapi.BF600ScaleService;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddScaleInitialMeasurmentFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddWeightSettingActivityLevel;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSettingScreenBF600Fragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleDeviceInformationFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleSettingsActivityLevelFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleUserAllocationLimitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A BF600 paired from the cockpit (played through the Bluetooth shadows, answering
 * BF600ScaleService's own GATT conversation, as in Bf600PairingTest). After a restart of the app
 * its settings screen (Settings, Devices) connects the woken scale; from there the user opens the
 * device information, which shows and stores what the scale reports, and changes the activity
 * level and the user allocation limit, each stored and written to the scale.
 */
@RunWith(RobolectricTestRunner.class)
public class Bf600SettingsTest {

    private static final String ADDRESS = "00:11:22:33:46:01";
    private static final UUID SETTING = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID USER_LIST = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID ACTIVITY = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    private static final UUID TAKE = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID UCP = UUID.fromString("00002a9f-0000-1000-8000-00805f9b34fb");
    private static final UUID INCREMENT = UUID.fromString("00002a99-0000-1000-8000-00805f9b34fb");
    private static final UUID WEIGHT = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");

    private ServiceController<BF600ScaleService> service;

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void thePairedBf600sInformationActivityLevelAndUserLimitScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        Intent bind = new Intent(app, com.dalnenor.bleapi.BF720ScaleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.dalnenor.bleapi.BF720ScaleService.class),
                Robolectric.buildService(com.dalnenor.bleapi.BF720ScaleService.class, bind).create().get().onBind(bind));
        DashboardActivity first = storedGuestOnTheDashboard();

        PlayedBleDevice scale = new PlayedBleDevice("BF600", ADDRESS)
                .service("0000181d-0000-1000-8000-00805f9b34fb", WEIGHT.toString())
                .service("0000181b-0000-1000-8000-00805f9b34fb", "00002a9c-0000-1000-8000-00805f9b34fb")
                .service("0000181c-0000-1000-8000-00805f9b34fb", "00002a85-0000-1000-8000-00805f9b34fb", "00002a8c-0000-1000-8000-00805f9b34fb",
                        "00002a8e-0000-1000-8000-00805f9b34fb", INCREMENT.toString(), "00002a9a-0000-1000-8000-00805f9b34fb", UCP.toString())
                .service("0000fff0-0000-1000-8000-00805f9b34fb", SETTING.toString(), USER_LIST.toString(), ACTIVITY.toString(), TAKE.toString())
                .service("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb")
                .service("0000180a-0000-1000-8000-00805f9b34fb", "00002a27-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb",
                        "00002a28-0000-1000-8000-00805f9b34fb")
                .service("00001805-0000-1000-8000-00805f9b34fb", "00002a2b-0000-1000-8000-00805f9b34fb");
        scale.value(SETTING.toString(), bytes(0x00, 0x00, 0x00, 0x00, 0x1E, 0x00, 0x32, 0x00));   // kg, limit 3 (30), 5 %
        scale.value(INCREMENT.toString(), bytes(0x00, 0x00, 0x00, 0x00));
        scale.value("00002a19-0000-1000-8000-00805f9b34fb", bytes(83));                   // battery 83 %
        scale.value("00002a27-0000-1000-8000-00805f9b34fb", "1.0".getBytes());
        scale.value("00002a26-0000-1000-8000-00805f9b34fb", "1.5".getBytes());            // firmware
        scale.value("00002a28-0000-1000-8000-00805f9b34fb", "2.5".getBytes());            // software
        shadowOf(scale.device).setBondState(BluetoothDevice.BOND_BONDED);
        Handler main = new Handler(Looper.getMainLooper());
        boolean[] registered = {false};
        scale.answer(USER_LIST.toString(), w -> {
            UUID on = scale.writtenTo.get(scale.writtenTo.size() - 1);
            if (on.equals(USER_LIST)) {
                main.post(() -> {
                    if (registered[0]) {
                        scale.send(USER_LIST, bytes(0x00, 0x01, 'A', 'D', 'A', 0xCA, 0x07, 1, 1, 170, 0x01, 3));   // user 1
                    }
                    scale.send(USER_LIST, bytes(0x01));                                 // end of the list
                });
            } else if (on.equals(UCP) && w[0] == 0x01) {
                registered[0] = true;
                main.post(() -> scale.send(UCP, bytes(0x20, 0x01, 0x01, 0x01)));   // user 1 registered
            } else if (on.equals(UCP) && w[0] == 0x02) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x02, 0x01)));         // consent accepted
            } else if (on.equals(TAKE)) {
                main.post(() -> {
                    scale.send(WEIGHT, bytes(0x0E, 0xFC, 0x3A, 0xE4, 0x07, 9, 13, 8, 30, 0, 0x01, 0, 0, 0, 0));
                    scale.send(TAKE, bytes(0x01));
                });
            }
            return new ArrayList<>();
        });

        // Pairing from the cockpit, as Bf600PairingTest walks it.
        first.findViewById(R.id.llAddDevice).performClick();
        idle();
        clickItemHolding(first.findViewById(R.id.addDeviceCategorylist), "BF600");
        clickItemHolding(first.findViewById(R.id.lvDeviceCategoryInstrumentSelection), "BF600");
        waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '6', '0', '0'), -50);
            return scale.isConnecting();
        }, 10_000);
        scale.acceptConnection();
        waitFor(() -> first.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()), 20_000);
        first.getSupportFragmentManager().findFragmentByTag(DeviceAddWeightSettingActivityLevel.class.getSimpleName())
                .requireView().findViewById(R.id.btnNext).performClick();
        waitFor(() -> first.isCurrentFragment(DeviceAddScaleInitialMeasurmentFragment.class.getSimpleName()), 20_000);
        waitFor(() -> first.frgStack.peek() instanceof OverviewCommonBaseFragment, 30_000);
        assertTrue(String.valueOf(first.frgStack.peek()), first.frgStack.peek() instanceof OverviewCommonBaseFragment);
        // The scale goes to sleep after its measurement, as it does.
        scale.disconnect();
        waitFor(() -> !BF600ScaleService.isConnected, 5_000);
        // Another day: the app starts anew and the guest comes back to the dashboard.
        NewProcess.start();
        service = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();

        // Settings, Devices, the BF600: its settings screen.
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        dashboard.findViewById(R.id.tvDevices).performClick();
        idle();
        clickItemHolding(dashboard.frgStack.peek().requireView().findViewById(R.id.addDeviceCategorylist), dashboard.getString(R.string.Settings_Device_BF600));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        // It searches for the scale, which the user wakes: it connects and the user's consent passes.
        waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '6', '0', '0'), -50);
            return scale.isConnecting();
        }, 10_000);
        assertTrue(scale.isConnecting());
        scale.acceptConnection();
        waitFor(() -> Constants.isBF600UserControlPointSuccess, 20_000);
        assertTrue(Constants.isBF600UserControlPointSuccess);

        // Device information: what the scale reports (battery, firmware, software, its users).
        tap(dashboard.frgStack.peek().requireView().findViewById(R.id.tv_device_inforamtion));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleDeviceInformationFragment);
        TextView battery = dashboard.frgStack.peek().requireView().findViewById(R.id.tvBatteryLevelData);
        waitFor(() -> "83%".contentEquals(battery.getText()), 20_000);
        android.view.View info = dashboard.frgStack.peek().requireView();
        assertEquals("83%", battery.getText().toString());
        assertEquals("1.5", ((TextView) info.findViewById(R.id.tvFwVersionData)).getText().toString());
        assertEquals("2.5", ((TextView) info.findViewById(R.id.tvSwVersionData)).getText().toString());
        assertEquals("1", ((TextView) info.findViewById(R.id.tvNoOfActiveUserData)).getText().toString());
        assertEquals("P-01", ((TextView) info.findViewById(R.id.tvScaleUserData)).getText().toString());
        assertEquals("BF600", ((TextView) info.findViewById(R.id.tvDeviceNameData)).getText().toString());
        // Leaving the screen stores what the scale reported.
        back(dashboard);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        assertEquals("83 1.5 2.5 1", stored("r.BetteryLevel || ' ' || r.BTFirmwareVersion || ' ' || r.ScaleFirmwareVersion || ' ' || r.NoOfCreatedUsers"));

        // Activity level: another level is picked; back writes it to the scale, which is stored
        // once the scale reports its change increment.
        tap(dashboard.frgStack.peek().requireView().findViewById(R.id.tv_activity_level));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleSettingsActivityLevelFragment);
        int level = storedOfUser("d.ActivityLevel");
        int increment = storedOfUser("d.DatabaseChangeIncrement");
        int picked = level == 5 ? 1 : level + 1;
        Spinner levels = dashboard.frgStack.peek().requireView().findViewById(R.id.spinnerActivityLevel);
        levels.setSelection(picked - 1);   // what a tap on the level in its drop-down does
        idle();
        back(dashboard);
        waitFor(() -> dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment, 20_000);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        assertEquals(picked, writtenTo(scale, ACTIVITY)[0]);
        // with the next change increment, which the scale then reports and which is stored
        assertEquals(increment + 1, writtenTo(scale, INCREMENT)[0]);
        assertEquals(increment + 1, storedOfUser("d.DatabaseChangeIncrement"));
        assertEquals(picked, storedOfUser("d.ActivityLevel"));

        // User allocation limit: the scale's limit (3) is shown; the user picks the sensitive one (2).
        tap(dashboard.frgStack.peek().requireView().findViewById(R.id.tv_user_allocationlimit));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleUserAllocationLimitFragment);
        ListView limits = dashboard.frgStack.peek().requireView().findViewById(R.id.list);
        // The list is shown once the scale's setting is read: its heading, then the three limits.
        waitFor(() -> limits.getOnItemClickListener() != null, 10_000);
        assertEquals(4, limits.getAdapter().getCount());
        limits.performItemClick(null, 1, 1);
        back(dashboard);
        waitFor(() -> dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment, 10_000);
        assertEquals(2, storedOfUser("r.UserDetectionLimit"));
        // written to the scale's setting in tenths, with the unit it has (kg)
        waitFor(() -> writtenTo(scale, SETTING) != null && writtenTo(scale, SETTING)[4] == 20, 10_000);
        assertEquals(20, writtenTo(scale, SETTING)[4]);
        assertEquals(0, writtenTo(scale, SETTING)[1]);
    }

    /** A tap on a row the user sees. */
    private void tap(android.view.View row) {
        assertTrue(row.getResources().getResourceEntryName(row.getId()) + " shown", row.isShown());
        row.performClick();
        idle();
    }

    private void back(DashboardActivity dashboard) {
        assertTrue(dashboard.ivToolbarBack.isShown());
        dashboard.ivToolbarBack.performClick();
        idle();
    }

    /** What is stored for the guest's user on the BF600 (d) and for the guest's BF600 (r). */
    private static String stored(String columns) {
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT " + columns + " FROM DeviceClientDetails d"
                + " JOIN DeviceClientRelationship r ON d.DeviceClientRelationshipID = r.ID WHERE r.UserId = ? AND r.DeviceName = ?", new String[]{"7", "BF600"})) {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static int storedOfUser(String column) {
        return Integer.parseInt(stored(column));
    }

    /** The last write to the characteristic. */
    private static byte[] writtenTo(PlayedBleDevice scale, UUID characteristic) {
        byte[] found = null;
        for (int i = 0; i < scale.written.size(); i++) {
            if (scale.writtenTo.get(i).equals(characteristic)) {
                found = scale.written.get(i);
            }
        }
        return found;
    }

    /** Services the app started get their commands, as the system would deliver them. */
    private void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!BF600ScaleService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(BF600ScaleService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        deliverStartedServices();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            deliverStartedServices();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedServices();
    }

    private void clickItemHolding(ListView list, String model) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5_000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            boolean holds = false;
            if (item instanceof DeviceCategoryInstrument) {
                holds = model.equals(((DeviceCategoryInstrument) item).getDevice().getDeviceName());
            } else {
                for (DeviceCategoryInstrument instrument : ((AddDeviceCategoryName) item).getDeviceInstruments()) {
                    holds |= model.equals(instrument.getDevice().getDeviceName());
                }
            }
            if (holds) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + model);
    }
}
