package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DM20;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnenor.bleapi.DM20WaterService;
import com.dalnenor.bleapi.WaterModel.DrinkingPlan;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.TrackerWalk;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForWater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The DM20 water bottle, played by Robolectric's Bluetooth shadows, added from the cockpit with a drinking plan. */
@RunWith(RobolectricTestRunner.class)
public class DM20BottleTest {

    private static final String ADDRESS = "00:11:22:33:44:20";
    private static final UUID TIME = UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb");
    private static final UUID SETTINGS = UUID.fromString("6ab9aad1-ad5b-4f5f-9c29-5c7a7576e3f0");
    private static final UUID MEASUREMENT = UUID.fromString("6ab9aad2-ad5b-4f5f-9c29-5c7a7576e3f0");

    private TrackerWalk walk;
    private DM20WaterService water;
    private PlayedBleDevice bottle;
    /** The drinks on the bottle today: block number and millilitres. */
    private final ArrayList<int[]> drinks = new ArrayList<>();

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    /** The process ends: the service's search timer with it. */
    @After
    public void endProcess() {
        if (water != null) {
            water.stopScanningDevices();
        }
    }

    @Test
    public void aGuestPairsTheBottleWithADrinkingPlanWhichIsWrittenToIt() throws InterruptedException {
        pairWithAPlanOnMondays();

        // The pairing is stored with the bottle's address, with the plan.
        WaterDeviceSettings stored = stored();
        assertEquals(ADDRESS, stored.getMACAddress());
        assertTrue(stored.getDrinkPlan(), stored.getDrinkPlan().contains("Morning"));

        // The plan went to the bottle as DM20WaterService encodes it: plan 0, 0.5 l, 180 min from
        // 08:00, reminder 30 min, tone and light, Mondays; then the four empty plans.
        assertArrayEquals(bytes(0x01, 0, 0xF4, 0x01, 180, 0, 8, 0, 30, 3, 0x01), writtenTo(SETTINGS, 0x01, 0));
        assertNotNull(writtenTo(SETTINGS, 0x01, 4));

        // Settings → Devices lists the bottle; it opens its drinking schedules.
        walk.click(R.id.tvBottomMenuSettings);
        walk.click(R.id.tvDevices);
        walk.pickFromList(R.id.addDeviceCategorylist, RuntimeEnvironment.getApplication().getString(R.string.Settings_Device_DM20));
        assertTrue(String.valueOf(walk.current()), walk.on(DM20DrinkingScheduleSetting.class));

        // A second plan, on Tuesdays from 18:00 to 21:00, is added there and stored.
        walk.click(R.id.fab);
        assertTrue(walk.on(DM20InputDrinkingSchedule.class));
        ((EditText) walk.view(R.id.etDrinkingSchedule)).setText("Evening");
        walk.click(R.id.btnTuesday);
        walk.click(R.id.etDrinkingStartTime);
        walk.pickTime(18, 0);
        walk.click(R.id.etDrinkingEndTime);
        walk.pickTime(21, 0);
        walk.click(R.id.btnNext);
        assertTrue(walk.on(DM20DrinkingScheduleSetting.class));
        assertTrue(stored().getDrinkPlan(), stored().getDrinkPlan().contains("\"DrinkPlanName\":\"Evening\",\"Duration\":180,\"EndTime\":\"21:00\""));

        // Remove takes the bottle off the list.
        walk.click(R.id.btnRemoveDevice);
        assertFalse(walk.listedInDevices(RuntimeEnvironment.getApplication().getString(R.string.Settings_Device_DM20)));
    }

    @Test
    public void aDrinkTheBottleSendsIsStoredAndShownInTheWaterOverview() throws InterruptedException {
        pairWithAPlanOnMondays();
        // The pairing ends with the bottle read (nothing drunk yet) and let go; the app searches on.
        walk.waitFor(() -> writtenTo(MEASUREMENT, 0x01, 0) != null && TrackerWalk.scanning());
        assertTrue(TrackerWalk.scanning());

        // 250 ml drunk (the bottle's block 9); the bottle comes back in reach, is connected and sends the drink when asked.
        drinks.add(new int[]{9, 250});
        connects();
        walk.waitFor(() -> writtenTo(MEASUREMENT, 0x02, 0) != null);
        assertNotNull(writtenTo(MEASUREMENT, 0x02, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the day's blocks end with three seconds of quiet
        walk.settle();

        // The drink is stored for today and the water overview shows it against the 1.5 l goal.
        ArrayList<WaterMeasurements> today = new WaterDataHelper(RuntimeEnvironment.getApplication())
                .getWaterData(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
        assertEquals(1, today.size());
        assertEquals(0.25f, today.get(0).getWaterConsumed_ltr(), 0.0001f);
        assertTrue(today.get(0).getWaterDetails(), today.get(0).getWaterDetails().contains("\"BlockNo\":9"));
        assertEquals("-1.250", ((TextView) walk.view(R.id.tvOverviewDifference)).getText().toString());
    }

    @Test
    public void aBottlePairedAgainIsStoredUnderItsOwnSource() throws InterruptedException {
        pairWithAPlanOnMondays();
        WaterDeviceSettings first = stored();

        // Paired once more, as DM20AddDeviceFragment stores it: the old row is marked deleted and a new one written.
        new WaterDataHelper(RuntimeEnvironment.getApplication()).insertorUpdateDataInWaterDeviceSetting(
                new Gson().fromJson(first.getDrinkPlan(), DrinkingPlan.class).getDrinkPlans().get(0), ADDRESS, BleApiForWater.DeviceFlow.ADD.getValue());
        assertNotEquals(first.getWaterDeviceSettingsId(), stored().getWaterDeviceSettingsId());
        assertNotEquals(first.getSource(), stored().getSource());
    }

    /** The guest adds the DM20 from the cockpit with a plan on Mondays; the bottle is found, connected and takes the plan. */
    private void pairWithAPlanOnMondays() throws InterruptedException {
        walk = new TrackerWalk();
        // The system binds the app to its DM20 service.
        water = Robolectric.buildService(DM20WaterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DM20WaterService.class), water.onBind(new Intent()));
        bottle = new PlayedBleDevice("DM20", ADDRESS)
                .service("6ab9aad0-ad5b-4f5f-9c29-5c7a7576e3f0", SETTINGS.toString(), MEASUREMENT.toString())
                .service("00001805-0000-1000-8000-00805f9b34fb", TIME.toString());
        Calendar now = Calendar.getInstance();
        bottle.value(TIME.toString(), bytes(now.get(Calendar.YEAR) % 256, now.get(Calendar.YEAR) / 256, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 1, 0, 0));
        Handler air = new Handler(Looper.getMainLooper());
        bottle.answer(SETTINGS.toString(), w -> {
            UUID on = bottle.writtenTo.get(bottle.writtenTo.size() - 1);
            ArrayList<byte[]> answers = new ArrayList<>();
            if (on.equals(TIME)) {
                air.post(() -> bottle.send(TIME, w));                       // the clock is set
            } else if (on.equals(SETTINGS) && w[0] == 0x01) {
                answers.add(bytes(0x01, w[1], 0));                          // the plan is taken
            } else if (on.equals(MEASUREMENT) && w[0] == 0x01) {
                // the daily records: today (index 0) with its number of blocks
                air.post(() -> bottle.send(MEASUREMENT, bytes(0x01, drinks.size() << 4)));
            } else if (on.equals(MEASUREMENT) && w[0] == 0x02) {
                // the blocks of the day: number, millilitres (little endian)
                byte[] day = new byte[2 + 3 * drinks.size()];
                day[0] = 0x02;
                day[1] = w[1];
                for (int i = 0; i < drinks.size(); i++) {
                    day[2 + 3 * i] = (byte) drinks.get(i)[0];
                    day[3 + 3 * i] = (byte) drinks.get(i)[1];
                    day[4 + 3 * i] = (byte) (drinks.get(i)[1] >> 8);
                }
                air.post(() -> bottle.send(MEASUREMENT, day));
            }
            return answers;
        });

        walk.addDevice("Water", "DM20");
        walk.acceptGoals();
        assertTrue(walk.on(DM20InputDrinkingSchedule.class));

        // A drinking plan on Mondays from 08:00 to 11:00, then Next: the app binds its DM20 service and searches for the bottle.
        ((EditText) walk.view(R.id.etDrinkingSchedule)).setText("Morning");
        ((CompoundButton) walk.view(R.id.swActivateDrinkSchedule)).setChecked(true);
        walk.click(R.id.btnMonday);
        walk.click(R.id.etDrinkingStartTime);
        walk.pickTime(8, 0);
        walk.click(R.id.etDrinkingEndTime);
        walk.pickTime(11, 0);
        walk.click(R.id.btnNext);
        assertTrue(walk.on(DM20AddDeviceFragment.class));
        walk.waitFor(TrackerWalk::scanning);
        assertTrue(TrackerWalk.scanning());

        // The bottle advertises and is connected; it takes the clock and the plan.
        connects();
        walk.waitFor(() -> writtenTo(SETTINGS, 0x01, 4) != null);
    }

    /** The bottle advertises until the app connects to it; its answers come over the air and it accepts the connection. */
    private void connects() throws InterruptedException {
        walk.waitFor(() -> {
            bottle.advertise(bytes(5, 0x09, 'D', 'M', '2', '0'), -50);
            return bottle.isConnecting();
        });
        assertTrue(bottle.isConnecting());
        overTheAir();
        bottle.acceptConnection();
    }

    /** The bottle's answers reach the service after the call that asked, as over the air (the shadows answer within the call). */
    private void overTheAir() {
        List<BluetoothGatt> gatts = shadowOf(bottle.device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        Handler air = new Handler(Looper.getMainLooper());
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                air.post(() -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                air.post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                air.post(() -> app.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                air.post(() -> app.onCharacteristicRead(g, c, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                air.post(() -> app.onCharacteristicWrite(g, c, status));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                byte[] value = c.getValue().clone();
                air.post(() -> {
                    c.setValue(value);
                    app.onCharacteristicChanged(g, c);
                });
            }
        });
    }

    private static WaterDeviceSettings stored() {
        return new SettingsDataHelper(RuntimeEnvironment.getApplication())
                .getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
    }

    /** The last write to the characteristic with the operation code and second byte. */
    private byte[] writtenTo(UUID characteristic, int code, int second) {
        byte[] found = null;
        for (int i = 0; i < bottle.written.size(); i++) {
            byte[] w = bottle.written.get(i);
            if (bottle.writtenTo.get(i).equals(characteristic) && (w[0] & 0xFF) == code && w.length > 1 && (w[1] & 0xFF) == second) {
                found = w;
            }
        }
        return found;
    }
}
