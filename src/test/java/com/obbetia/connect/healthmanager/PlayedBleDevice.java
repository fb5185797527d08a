/*
 * Plays a Bluetooth LE peripheral for the app under Robolectric: it advertises to running scans,
 * offers its services on the connection the app opens, and records the app's characteristic writes
 * and answers them with notifications. A test sets it up with service, value and answer, calls
 * advertise, waits until isConnecting, then calls acceptConnection. send and disconnect work only
 * after that, because they use the connection and the app callback that acceptConnection stores.
 * acceptConnection puts a wrapper in front of the app's callback, so every write and every
 * connection change passes through one place.
 */
package com.obbetia.connect.healthmanager;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Test helper: a Bluetooth LE peripheral played through Robolectric's shadows. It advertises to
 * the running LE scans, offers its GATT services to the connection the app opens, answers the
 * app's characteristic writes with notifications (on the main looper, as the stack delivers them)
 * and records what the app wrote.
 */
public final class PlayedBleDevice {
    /**
     * UUID of the configuration descriptor that every played characteristic carries.
     */
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /**
     * A copy of each written value, in write order.
     */
    public final List<byte[]> written = new ArrayList<>();
    /** The characteristic of each write, in the order of written. */
    public final List<UUID> writtenTo = new ArrayList<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * By default a write gets no answer.
     */
    private Function<byte[], List<byte[]>> responder = written -> new ArrayList<>();
    /**
     * The characteristic answers are notified on; it stays null until answer is called.
     */
    private UUID answerOn;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    /**
     * The last connection state passed on to the app, used so each change is passed on only once.
     */
    private int state = BluetoothProfile.STATE_DISCONNECTED;

    public PlayedBleDevice(String name, String address) {
        // The device object is whatever the default adapter returns for the address.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /** A service with notifying, writable characteristics (each with its configuration descriptor). */
    public PlayedBleDevice service(String service, String... characteristics) {
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            // Every characteristic gets this descriptor, so the app can write it to turn
            // notifications on.
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            gattService.addCharacteristic(characteristic);
        }
        services.add(gattService);
        // Returns this so several services can be chained.
        return this;
    }

    /** The value the app reads from the characteristic. */
    public void value(String characteristic, byte[] value) {
        // Sets the value in every service that holds the characteristic; an unknown UUID changes
        // nothing.
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(characteristic));
            if (c != null) {
                c.setValue(value);
            }
        }
    }

    /** Writes the app makes are answered by these frames, notified on the characteristic given. */
    public void answer(String characteristic, Function<byte[], List<byte[]>> responder) {
        this.answerOn = UUID.fromString(characteristic);
        this.responder = responder;
    }

    /** One advertisement (the raw AD structures) to every LE scan running. */
    public void advertise(byte[] advertisement, int rssi) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // ScanRecord.parseFromBytes reads the AD structures, and the timestamp is the current
        // nanoTime.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, System.nanoTime());
        // Loops over a copy of the callback list because a callback may stop its scan, which would
        // change the shadow's list mid-loop.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Whether the app has opened a GATT connection to the device. */
    public boolean isConnecting() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // True when the newest connection the app opened is not the one already accepted; after
        // acceptConnection it stays false until the app connects again.
        return !gatts.isEmpty() && gatts.get(gatts.size() - 1) != gatt;
    }

    /** Accepts the connection the app opened last: the services are offered and the link is up. */
    public void acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest connection is taken, so each reconnect attempt gets accepted in turn.
        gatt = gatts.get(gatts.size() - 1);
        for (BluetoothGattService service : services) {
            // The services are added before the link comes up, so the app's service discovery
            // finds them.
            shadowOf(gatt).addDiscoverableService(service);
        }
        app = shadowOf(gatt).getGattCallback();
        // The wrapper must be in place before notifyConnection; otherwise the connected event
        // would reach the app directly and skip state and the system list.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                // the shadow reports every disconnect() call; the stack reports a change once
                if (newState != state) {
                    state = newState;
                    systemLink(newState);
                    app.onConnectionStateChange(g, status, newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicRead(g, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // Cloned because the characteristic's value is overwritten by later writes and by
                // send.
                final byte[] value = characteristic.getValue().clone();
                written.add(value);
                writtenTo.add(characteristic.getUuid());
                // The app sees its write complete before any answer arrives. The answer frames are
                // posted to the main looper, one post each and in order, and they arrive only when
                // the test runs the looper.
                app.onCharacteristicWrite(g, characteristic, status);
                for (final byte[] frame : responder.apply(value)) {
                    main.post(() -> send(answerOn, frame));
                }
            }
        });
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** The system's list of connected GATT devices follows the link (the played device is the only one). */
    private void systemLink(int newState) {
        // Connected adds the device to the manager's GATT list; any other state clears the shadow
        // manager's state entirely.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, newState, device);
        } else {
            org.robolectric.shadows.ShadowBluetoothManager.reset();
        }
    }

    /** A notification of the characteristic carrying the frame. */
    public void send(UUID characteristic, byte[] frame) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
            if (c != null) {
                c.setValue(frame);
                // Delivered at once, on the caller's thread, straight to the app's callback. Only
                // the first service holding the characteristic is used, and an unknown UUID sends
                // nothing.
                app.onCharacteristicChanged(gatt, c);
                return;
            }
        }
    }

    /** The device ends the link. */
    public void disconnect() {
        // The wrapper callback passes this disconnect to the app once, even if the shadow reports
        // it again.
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Keeps the low 8 bits: 0xFF becomes -1, and 0x1A5 becomes 0xA5, which is -91.
            b[i] = (byte) values[i];
        }
        return b;
    }
}
