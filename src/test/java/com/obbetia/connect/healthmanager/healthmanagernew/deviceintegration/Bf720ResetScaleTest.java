/*
 * Plays a BF720 that is not yet bonded and scripts its control point to register user 1 and refuse
 * every consent. It then drives the add-device screens through to the reset screen and its Done.
 * The bond arrives through a broadcast the test sends itself, and descriptor-write callbacks are
 * wrapped so that they arrive later on the main looper. No service class is handed to the walk, so
 * BF720ScaleService is reached only through the binder that guestOnTheDashboard set up. Afterwards
 * the control point writes are checked as a list of operation codes.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static com.obbetia.connect.healthmanager.PlayedBleDevice.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.dalnenor.bleapi.BF720ScaleService;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.PlayedBleDevice;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.BF720ResetScaleScreen;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceAddWeightSettingActivityLevel;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A BF720 (played through the Bluetooth shadows) is added from the cockpit, but it refuses the
 * consent of the user BF720ScaleService registers on it: after the service's own retries (two
 * rounds of consent writes, the user registered again between them) the reset screen shows, and
 * its Done returns to the model selection.
 */
@RunWith(RobolectricTestRunner.class)
public class Bf720ResetScaleTest {

    /**
     * The BF720's own user list characteristic, which differs from the one Bf600Walk uses for the
     * BF600.
     */
    private static final UUID USER_LIST = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    private static final UUID UCP = UUID.fromString("00002a9f-0000-1000-8000-00805f9b34fb");

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aBf720RefusingConsentLeadsToTheResetScreenWhoseDoneReturnsToTheModels() throws Exception {
        DashboardActivity dashboard = Bf600Walk.guestOnTheDashboard();
        Application app = RuntimeEnvironment.getApplication();
        // Built with no service classes, so start intents made by the screens are drained and
        // dropped.
        Bf600Walk walk = new Bf600Walk();

        PlayedBleDevice scale = new PlayedBleDevice("BF720", "00:11:22:33:47:20")
                .service("0000181d-0000-1000-8000-00805f9b34fb", "00002a9d-0000-1000-8000-00805f9b34fb")
                .service("0000181b-0000-1000-8000-00805f9b34fb", "00002a9c-0000-1000-8000-00805f9b34fb")
                .service("0000181c-0000-1000-8000-00805f9b34fb", "00002a85-0000-1000-8000-00805f9b34fb", "00002a8c-0000-1000-8000-00805f9b34fb",
                        "00002a8e-0000-1000-8000-00805f9b34fb", "00002a99-0000-1000-8000-00805f9b34fb", "00002a9a-0000-1000-8000-00805f9b34fb", UCP.toString())
                .service("0000ffff-0000-1000-8000-00805f9b34fb", "00000000-0000-1000-8000-00805f9b34fb", USER_LIST.toString(),
                        "00000002-0000-1000-8000-00805f9b34fb", "00000004-0000-1000-8000-00805f9b34fb", "00000006-0000-1000-8000-00805f9b34fb")
                .service("00001805-0000-1000-8000-00805f9b34fb", "00002a2b-0000-1000-8000-00805f9b34fb");
        // Not bonded: createBond() is set to report success, and the bond completes only when the
        // test broadcasts it below.
        shadowOf(scale.device).setCreatedBond(true);
        Handler main = new Handler(Looper.getMainLooper());
        // Only registration and consent get replies; because consent is always refused, no other
        // control point operation is answered.
        scale.answer(USER_LIST.toString(), w -> {
            UUID on = scale.writtenTo.get(scale.writtenTo.size() - 1);
            if (on.equals(USER_LIST)) {
                main.post(() -> scale.send(USER_LIST, bytes(0x01)));      // no users on the scale
            } else if (on.equals(UCP) && w[0] == 0x01) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x01, 0x01, 0x01)));  // registered as user 1
            } else if (on.equals(UCP) && w[0] == 0x02) {
                main.post(() -> scale.send(UCP, bytes(0x20, 0x02, 0x05)));  // consent refused: not authorized
            }
            return new ArrayList<>();
        });

        dashboard.findViewById(R.id.llAddDevice).performClick();
        walk.idle();
        walk.clickItemHolding(dashboard.findViewById(R.id.addDeviceCategorylist), "BF720");
        walk.clickItemHolding(dashboard.findViewById(R.id.lvDeviceCategoryInstrumentSelection), "BF720");

        // Advertised on every poll until the app starts connecting, as in Bf600Walk.connects,
        // under the BF720 name.
        walk.waitFor(() -> {
            scale.advertise(bytes(2, 0x01, 0x06, 6, 0x09, 'B', 'F', '7', '2', '0'), -50);
            return scale.isConnecting();
        }, 10_000);
        assertTrue(scale.isConnecting());
        scale.acceptConnection();
        // The new scale is bonded on the service's request; the stack reports the bond and, later
        // than the write call returns, each descriptor written.
        deliverDescriptorWritesLater(scale);
        // The wrapper installed just above has to follow acceptConnection, because it takes the
        // device's newest BluetoothGatt. This broadcast comes after the wrapper, so descriptor
        // writes that follow the bond are already delayed.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, scale.device));
        walk.waitFor(() -> dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()), 20_000);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.isCurrentFragment(DeviceAddWeightSettingActivityLevel.class.getSimpleName()));

        // The new user (initials typed) is registered on the scale, which refuses its consent.
        DeviceAddWeightSettingActivityLevel level = (DeviceAddWeightSettingActivityLevel) dashboard.frgStack.peek();
        ((EditText) level.requireView().findViewById(R.id.etInitials)).setText("ADA");
        level.requireView().findViewById(R.id.btnNext).performClick();
        // 20 s leaves room for the service's retry rounds, each reply of which needs the looper to
        // run.
        walk.waitFor(() -> dashboard.frgStack.peek() instanceof BF720ResetScaleScreen, 20_000);
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof BF720ResetScaleScreen);
        // The service's retries: the consent for user 1 written six times (five rewrites), the user
        // registered again (the scale keeps index 1), its consent written six times more.
        assertEquals("[1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2]", ucpFrames(scale).toString());
        // The screen lets go of the scale.
        assertFalse(BF720ScaleService.isConnected);

        dashboard.frgStack.peek().requireView().findViewById(R.id.btnDone).performClick();
        // Idle runs the transaction that the Done click posts before the stack is checked.
        walk.idle();
        assertTrue(String.valueOf(dashboard.frgStack.peek()), dashboard.frgStack.peek() instanceof DeviceSelectionFragment);
        assertTrue(dashboard.isCurrentFragment(DeviceSelectionFragment.TAG));
    }

    /** Descriptor writes are reported on the main looper, after the write call returned, as the stack reports them. */
    private static void deliverDescriptorWritesLater(PlayedBleDevice scale) {
        // The device's last BluetoothGatt is taken, the one in use after the connection just
        // accepted.
        List<BluetoothGatt> gatts = shadowOf(scale.device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The callback already in place is kept and wrapped, so the service's own handling runs
        // unchanged.
        BluetoothGattCallback played = shadowOf(gatt).getGattCallback();
        Handler main = new Handler(Looper.getMainLooper());
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                played.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                played.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                // The only deferred callback: it is posted to the main looper, so it runs after
                // writeDescriptor has returned and only when a wait or idle runs the looper, while
                // the other overrides forward at once.
                main.post(() -> played.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                played.onCharacteristicRead(g, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                played.onCharacteristicWrite(g, characteristic, status);
            }
        });
    }

    /** The operation codes written to the user control point, in order. */
    private static ArrayList<Integer> ucpFrames(PlayedBleDevice scale) {
        // Only the first byte of each write to UCP is kept, read unsigned and in write order; with
        // no control point writes the result is an empty list.
        ArrayList<Integer> codes = new ArrayList<>();
        for (int i = 0; i < scale.written.size(); i++) {
            if (scale.writtenTo.get(i).equals(UCP)) {
                codes.add(scale.written.get(i)[0] & 0xFF);
            }
        }
        return codes;
    }
}
