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
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.ScaleUnitSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A BF600 (played through the Bluetooth shadows, answering BF600ScaleService's own GATT
 * conversation) is added from the cockpit: the user is created on the scale with a consent code,
 * the consent passes and the first measurement the scale sends is stored for the user; then its
 * settings screen (Settings, Devices) changes the scale's unit, stored and written to the scale.
 */
@RunWith(RobolectricTestRunner.class)
public class Bf600PairingTest {

    private static final String ADDRESS = "00:11:22:33:46:00";
    private static final UUID SETTING = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID USER_LIST = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID UCP = UUID.fromString("00002a9f-0000-1000-8000-00805f9b34fb");
    private static final UUID TAKE = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID WEIGHT = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");
    private static final UUID BODY = UUID.fromString("00002a9c-0000-1000-8000-00805f9b34fb");

    private ServiceController<BF600ScaleService> service;

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aBf600IsPairedWithANewUserAndItsFirstMeasurementIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // Binding the scale service hands over the binder the service itself returns.
        Intent bind = new Intent(app, com.dalnenor.bleapi.BF720ScaleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.dalnenor.bleapi.BF720ScaleService.class),
                Robolectric.buildService(com.dalnenor.bleapi.BF720ScaleService.class, bind).create().get().onBind(bind));
        DashboardActivity dashboard = storedGuestOnTheDashboard();

        PlayedBleDevice scale = new PlayedBleDevice("BF600", ADDRESS)
                .service("0000181d-0000-1000-8000-00805f9b34fb", WEIGHT.toString())
                .service("0000181b-0000-1000-8000-00805f9b34fb", BODY.toString())
                .service("0000181c-0000-1000-8000-00805f9b34fb", "00002a85-0000-1000-8000-00805f9b34fb", "00002a8c-0000-1000-8000-00805f9b34fb",
                        "00002a8e-0000-1000-8000-00805f9b34fb", "00002a99-0000-1000-8000-00805f9b34fb", "00002a9a-0000-1000-8000-00805f9b34fb", UCP.toString())
                .service("0000fff0-0000-1000-8000-00805f9b34fb", SETTING.toString(), USER_LIST.toString(), "0000fff3-0000-1000-8000-00805f9b34fb", TAKE.toString())
                .service("00001805-0000-1000-8000-00805f9b34fb", "00002a2b-0000-1000-8000-00805f9b34fb");
        scale.value(SETTING.toString(), bytes(0x00, 0x00, 0x00, 0x00, 0x64, 0x00, 0x32, 0x00));   // kg, 10 kg, 5 %
        shadowOf(scale.device).setBondState(BluetoothDevice.BOND_BONDED);
        Handler main = new Handler(Looper.getMainLooper());
        scale.answer(USER_LIST.toString(), w -> {
            UUID on = scale.writtenTo.get(scale.writtenTo.size() - 1);
            if (on.equals(USER_LIST)) {
                main.post(() -> scale.send(USER_LIST, bytes(0x01)));      // no users on the scale
            } else if (on.equals(UCP) && w[0] == 0x01) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x01, 0x01, 0x01)));   // user 1 registered
            } else if (on.equals(UCP) && w[0] == 0x02) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x02, 0x01)));         // consent accepted
            } else if (on.equals(TAKE)) {
                // 75.5 kg (0.005 kg steps) with time stamp, user 1, BMI and height; then body composition
                main.post(() -> {
                    scale.send(WEIGHT, bytes(0x0E, 0xFC, 0x3A, 0xE4, 0x07, 9, 13, 8, 30, 0, 0x01, 0, 0, 0, 0));
                    scale.send(BODY, bytes(0x98, 0x01, 0xE8, 0x03, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
                    scale.send(TAKE, bytes(0x01));
                });
            }
            return new ArrayList<>();
        });

        dashboard.findViewById(R.id.llAddDevice).performClick();
        idle();
        ListView categories = dashboard.findViewById(R.id.addDeviceCategorylist);
        clickItemHolding(categories, "BF600");
        ListView models = dashboard.findViewById(R.id.lvDeviceCategoryInstrumentSelection);
        clickItemHolding(models, "BF600");

        waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '6', '0', '0'), -50);
            return scale.isConnecting();
        }, 10_000);
        assertTrue(scale.isConnecting());
        scale.acceptConnection();
        waitFor(() -> dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()), 20_000);
        assertTrue(dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()));

        // The new user (the guest, activity level as shown) is created on the scale with a consent code.
        dashboard.getSupportFragmentManager().findFragmentByTag(DeviceAddWeightSettingActivityLevel.class.getSimpleName())
                .requireView().findViewById(R.id.btnNext).performClick();
        waitFor(() -> dashboard.isCurrentFragment(DeviceAddScaleInitialMeasurmentFragment.class.getSimpleName()), 20_000);
        assertTrue(dashboard.isCurrentFragment(DeviceAddScaleInitialMeasurmentFragment.class.getSimpleName()));
        // The user was registered with a consent code, which the consent then gave (user 1); the scale is stored as trusted.
        byte[] register = writtenTo(scale, UCP, 0x01);
        byte[] consent = writtenTo(scale, UCP, 0x02);
        assertEquals(1, consent[1]);
        assertEquals(register[1], consent[2]);
        assertEquals(register[2], consent[3]);
        assertTrue(Constants.BF600DeviceConfiguration.isTrusted());
        assertEquals(ADDRESS, Constants.BF600DeviceConfiguration.getUdid());

        // The scale is asked for a measurement; the one it sends is stored for the user, and the overview opens.
        waitFor(() -> storedWeights().size() > 0, 20_000);
        assertEquals("[75.5]", storedWeights().toString());
        waitFor(() -> ShadowToast.getLatestToast() != null, 2_000);
        assertEquals(app.getResources().getQuantityString(R.plurals.device_transmits_records, 1, 1), ShadowToast.getTextOfLatestToast());
        waitFor(() -> dashboard.frgStack.peek() instanceof OverviewCommonBaseFragment, 5_000);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof OverviewCommonBaseFragment);

        // Settings, Devices, the BF600: its settings screen opens; the user picks pounds, which are stored.
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        dashboard.findViewById(R.id.tvDevices).performClick();
        idle();
        ListView devices = dashboard.frgStack.peek().requireView().findViewById(R.id.addDeviceCategorylist);
        clickItemHolding(devices, dashboard.getString(R.string.Settings_Device_BF600));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
        dashboard.frgStack.peek().requireView().findViewById(R.id.tv_unit).performClick();
        idle();
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof ScaleUnitSelectionFragment);
        ListView units = dashboard.frgStack.peek().requireView().findViewById(R.id.list);
        // The list is shown once the scale's setting (kg) is read; row 0 is its heading, then kg, lb.
        waitFor(() -> units.getOnItemClickListener() != null, 10_000);
        units.performItemClick(null, 2, 2);
        waitFor(() -> storedUnit() == 1, 10_000);
        assertEquals(1, storedUnit());
        // and written to the scale's setting
        waitFor(() -> writtenTo(scale, SETTING, 0xFF) != null && writtenTo(scale, SETTING, 0xFF)[1] == 1, 10_000);
        assertEquals(1, writtenTo(scale, SETTING, 0xFF)[1]);
    }

    /** The unit stored for the guest's BF600. */
    private static int storedUnit() {
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT Unit FROM DeviceClientRelationship WHERE UserId = ? AND DeviceName = ?", new String[]{"7", "BF600"})) {
            return c.moveToNext() ? c.getInt(0) : -1;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The last write to the characteristic with the operation code. */
    private static byte[] writtenTo(PlayedBleDevice scale, UUID characteristic, int code) {
        byte[] found = null;
        for (int i = 0; i < scale.written.size(); i++) {
            if (scale.writtenTo.get(i).equals(characteristic) && (scale.written.get(i)[0] & 0xFF) == code) {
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

    /** The weights stored for the guest (user 7). */
    private static List<Double> storedWeights() {
        List<Double> weights = new ArrayList<>();
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT WeightKg FROM ScaleMeasurements WHERE UserId = ?", new String[]{"7"})) {
            while (c.moveToNext()) {
                weights.add(c.getDouble(0));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return weights;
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
