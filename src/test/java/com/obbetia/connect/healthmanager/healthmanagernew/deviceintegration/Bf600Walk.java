package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.ScaleUsersTest.storedGuestOnTheDashboard;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddScaleInitialMeasurmentFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddWeightSettingActivityLevel;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSettingScreenBF600Fragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the BF600 walks: Bluetooth on and allowed, the scale services the screens start run (those named),
 * a BF600 played through the Bluetooth shadows (answering BF600ScaleService's own GATT conversation) and its pairing
 * from the cockpit.
 */
final class Bf600Walk {

    static final UUID SETTING = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID USER_LIST = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID ACTIVITY = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    static final UUID TAKE = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    static final UUID UCP = UUID.fromString("00002a9f-0000-1000-8000-00805f9b34fb");
    static final UUID INCREMENT = UUID.fromString("00002a99-0000-1000-8000-00805f9b34fb");
    static final UUID WEIGHT = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");
    static final UUID BODY = UUID.fromString("00002a9c-0000-1000-8000-00805f9b34fb");

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final List<Class<? extends Service>> played;

    @SafeVarargs
    Bf600Walk(Class<? extends Service>... played) {
        this.played = List.of(played);
    }

    /** Bluetooth LE is on and the app holds its permissions. */
    static Application bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    /** Bluetooth on; binding the scale service hands over the binder the service itself returns; the stored guest's dashboard. */
    static DashboardActivity guestOnTheDashboard() throws InterruptedException {
        scaleServiceBindable();
        return storedGuestOnTheDashboard();
    }

    /** Bluetooth on; binding the scale service hands over the binder the service itself returns. */
    static void scaleServiceBindable() {
        Application app = bluetoothOn();
        Intent bind = new Intent(app, com.dalnenor.bleapi.BF720ScaleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.dalnenor.bleapi.BF720ScaleService.class),
                Robolectric.buildService(com.dalnenor.bleapi.BF720ScaleService.class, bind).create().get().onBind(bind));
    }

    /** A bonded BF600 at this address with this setting; informed, it also has its battery and device information services. */
    static PlayedBleDevice bf600(String address, byte[] setting, boolean informed) {
        PlayedBleDevice scale = new PlayedBleDevice("BF600", address)
                .service("0000181d-0000-1000-8000-00805f9b34fb", WEIGHT.toString())
                .service("0000181b-0000-1000-8000-00805f9b34fb", BODY.toString())
                .service("0000181c-0000-1000-8000-00805f9b34fb", "00002a85-0000-1000-8000-00805f9b34fb", "00002a8c-0000-1000-8000-00805f9b34fb",
                        "00002a8e-0000-1000-8000-00805f9b34fb", INCREMENT.toString(), "00002a9a-0000-1000-8000-00805f9b34fb", UCP.toString())
                .service("0000fff0-0000-1000-8000-00805f9b34fb", SETTING.toString(), USER_LIST.toString(), ACTIVITY.toString(), TAKE.toString());
        if (informed) {
            scale.service("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb")
                    .service("0000180a-0000-1000-8000-00805f9b34fb", "00002a27-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb",
                            "00002a28-0000-1000-8000-00805f9b34fb");
        }
        scale.service("00001805-0000-1000-8000-00805f9b34fb", "00002a2b-0000-1000-8000-00805f9b34fb");
        scale.value(SETTING.toString(), setting);
        shadowOf(scale.device).setBondState(BluetoothDevice.BOND_BONDED);
        return scale;
    }

    /**
     * The scale has no users: it registers user 1, accepts its consent, deletes its data, and asked for a measurement
     * sends 75.5 kg (user 1, with its time stamp, BMI and height) and its body composition.
     */
    static void answersAsANewScale(PlayedBleDevice scale) {
        answersAsANewScale(scale, true);
    }

    /** As above; a scale that doesn't measure leaves a take-measurement unanswered. */
    static void answersAsANewScale(PlayedBleDevice scale, boolean measures) {
        Handler main = new Handler(Looper.getMainLooper());
        scale.answer(USER_LIST.toString(), w -> {
            UUID on = scale.writtenTo.get(scale.writtenTo.size() - 1);
            if (on.equals(USER_LIST)) {
                main.post(() -> scale.send(USER_LIST, bytes(0x01)));      // no users on the scale
            } else if (on.equals(UCP) && w[0] == 0x01) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x01, 0x01, 0x01)));   // user 1 registered
            } else if (on.equals(UCP) && w[0] == 0x02) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x02, 0x01)));         // consent accepted
            } else if (on.equals(UCP) && w[0] == 0x03) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x03, 0x01)));         // user deleted
            } else if (on.equals(TAKE) && measures) {
                // 75.5 kg (0.005 kg steps) with time stamp, user 1, BMI and height; then body composition
                main.post(() -> {
                    scale.send(WEIGHT, bytes(0x0E, 0xFC, 0x3A, 0xE4, 0x07, 9, 13, 8, 30, 0, 0x01, 0, 0, 0, 0));
                    scale.send(BODY, bytes(0x98, 0x01, 0xE8, 0x03, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
                    scale.send(TAKE, bytes(0x01));
                });
            }
            return new ArrayList<>();
        });
    }

    /**
     * Cockpit → Add device → BF600 → BF600: the scale advertises and is connected; the guest's activity level is
     * confirmed and the user created on the scale; up to 20 s for the initial measurement screen.
     */
    void pair(DashboardActivity dashboard, PlayedBleDevice scale) throws InterruptedException {
        dashboard.findViewById(R.id.llAddDevice).performClick();
        idle();
        clickItemHolding(dashboard.findViewById(R.id.addDeviceCategorylist), "BF600");
        clickItemHolding(dashboard.findViewById(R.id.lvDeviceCategoryInstrumentSelection), "BF600");
        connects(scale);
        waitFor(() -> dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()), 20_000);
        assertTrue(dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()));

        // The new user (the guest, activity level as shown) is created on the scale with a consent code.
        dashboard.getSupportFragmentManager().findFragmentByTag(DeviceAddWeightSettingActivityLevel.class.getSimpleName())
                .requireView().findViewById(R.id.btnNext).performClick();
        waitFor(() -> dashboard.isCurrentFragment(DeviceAddScaleInitialMeasurmentFragment.class.getSimpleName()), 20_000);
    }

    /** The scale advertises until the app connects to it; it accepts the connection. */
    void connects(PlayedBleDevice scale) throws InterruptedException {
        waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '6', '0', '0'), -50);
            return scale.isConnecting();
        }, 10_000);
        assertTrue(scale.isConnecting());
        scale.acceptConnection();
    }

    /** Settings → Devices → the BF600: its settings screen. */
    void openItsSettings(DashboardActivity dashboard) throws InterruptedException {
        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        dashboard.findViewById(R.id.tvDevices).performClick();
        idle();
        clickItemHolding(dashboard.frgStack.peek().requireView().findViewById(R.id.addDeviceCategorylist), dashboard.getString(R.string.Settings_Device_BF600));
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSettingScreenBF600Fragment);
    }

    /** The last write (after the first ones skipped) to the characteristic with the operation code (any when negative). */
    static byte[] writtenTo(PlayedBleDevice scale, UUID characteristic, int code, int skip) {
        byte[] found = null;
        for (int i = skip; i < scale.written.size(); i++) {
            if (scale.writtenTo.get(i).equals(characteristic) && (code < 0 || (scale.written.get(i)[0] & 0xFF) == code)) {
                found = scale.written.get(i);
            }
        }
        return found;
    }

    /** The weights stored for the guest (user 7). */
    static List<Double> storedWeights() {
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

    /** The process ends: the services it started with it (their search timers would otherwise run on into the next test). */
    void endProcess() {
        running.values().forEach(ServiceController::destroy);
        running.clear();
    }

    /** Services the app started get their commands, as the system would deliver them. */
    void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            for (Class<? extends Service> type : played) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    Intent command = intent;
                    running.computeIfAbsent(type.getName(), n -> Robolectric.buildService(type, command).create())
                            .withIntent(command).startCommand(0, 1);
                }
            }
        }
    }

    void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        deliverStartedServices();
        // at least millis of real time (the services' threads) and of the main looper's clock, however loaded the machine
        for (long idled = 0; !condition.getAsBoolean() && (System.currentTimeMillis() < end || idled < millis); idled += 200) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            deliverStartedServices();
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedServices();
    }

    void clickItemHolding(ListView list, String model) throws InterruptedException {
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
