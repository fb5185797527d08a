package com.dalnenor.bleapi;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.UUID;

/**
 * STAND-IN, the shared part of the AS95 and AS98 tracker service stand-ins (ScannerService and
 * AS98ScannerService), which supply the model, their setting requests and the static connection
 * flags the app reads. It does the connection part for real: it scans for a device named after the
 * model (or connects to the saved MAC address), subscribes to FFF7, reports the connection state
 * and bond loss, and disconnects on request. A tracker found by the scan is a new pairing: once it
 * is connected the service asks the add screen to open the tracker's settings. It sends no frame
 * to the tracker: a setting the app writes is answered with its result broadcast, as taken; the
 * move alarm read answers what was last written (off, 00:00 to 00:00 on a new tracker); data
 * requests are answered with their result broadcast without data. Requests name the model as
 * "AS95_..." or "as95_..."; a broadcast's action is the service's class name, a dot and "as95_...".
 */
abstract class TrackerScannerService extends Service {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String TAG = getClass().getSimpleName();
    private final String PREFIX = getClass().getName() + ".";
    /** The model as requests name it ("AS95"), and as the broadcasts do ("as95"). */
    private final String MODEL;
    private final String lowerModel;
    /** A setting request's extra and the broadcast that answers it as taken. */
    private final String[][] WRITES;

    private final Logger log = LoggerFactory.getLogger("api_log");
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isScanning = false;
    private boolean isPairing = false;
    private int[] moveAlarm = {0, 0, 0, 0};
    private boolean moveAlarmOn = false;

    TrackerScannerService(String model, String[][] writes) {
        MODEL = model;
        lowerModel = model.toLowerCase();
        WRITES = writes;
    }

    /** The service's static connection flag, which the app reads. */
    abstract boolean isConnected();

    abstract void setConnected(boolean connected);

    /** The service's static GATT connection, which the app reads. */
    abstract BluetoothGatt gatt();

    abstract void setGatt(BluetoothGatt gatt);

    abstract BleBondNoneCallback bondNoneCallback();

    /** The service's broadcasts with these actions, and the adapter and bond state changes. */
    static IntentFilter makeGattUpdateIntentFilter(Class<? extends TrackerScannerService> service, String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        for (String action : actions) {
            intentFilter.addAction(service.getName() + "." + action);
        }
        return intentFilter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(bondReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(bondReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra("disconnectService", false)) {
            disconnect();
            broadcast(lowerModel + "_disconnect_device", null, false);
            stopSelf();
        } else if (intent.getBooleanExtra(lowerModel + "_Watch_Scanning", false) || intent.getBooleanExtra(MODEL + "_Watch_Connection_Status", false)) {
            String address = intent.getStringExtra(lowerModel + "_Device_Address");
            if (isConnected()) {
                broadcast(lowerModel + "_connection_status", "Connection_Status", true);
            } else if (address == null || address.isEmpty() || "Scan".equalsIgnoreCase(address)) {
                startScan();
            } else {
                connect(address);
            }
        } else if (!isConnected()) {
            broadcast(lowerModel + "_connection_status", "Connection_Status", false);
        } else if (intent.getBooleanExtra(MODEL + "_getTotalActivityData", false)) {
            broadcast(lowerModel + "_getTotalActivityData", null, false);
        } else if (intent.getBooleanExtra(MODEL + "_getDetailActivitySleepData", false)) {
            broadcast(lowerModel + "_getDetailSleep", null, false);
        } else if (intent.getBooleanExtra(MODEL + "_setMoveAlarm", false)) {
            moveAlarm = new int[]{intent.getIntExtra(MODEL + "_setMoveAlarm_StartHour", 0), intent.getIntExtra(MODEL + "_setMoveAlarm_StartMinute", 0),
                    intent.getIntExtra(MODEL + "_setMoveAlarm_EndHour", 0), intent.getIntExtra(MODEL + "_setMoveAlarm_EndMinute", 0)};
            moveAlarmOn = intent.getBooleanExtra(MODEL + "_setMoveAlarm_Status", false);
            broadcast(lowerModel + "_setMovealarm", null, false);
        } else if (intent.getBooleanExtra(MODEL + "_getMoveAlarm", false)) {
            Intent answer = new Intent(PREFIX + lowerModel + "_get_move_alarm_data");
            String[] names = {"moveAlarm_startHour", "moveAlarm_startMinute", "moveAlarm_endHour", "moveAlarm_endMinute"};
            for (int i = 0; i < names.length; i++) {
                answer.putExtra(names[i], String.valueOf(moveAlarm[i]));
            }
            answer.putExtra("moveAlarm_status", moveAlarmOn);
            sendBroadcast(answer);
        } else {
            for (String[] write : WRITES) {
                if (intent.getBooleanExtra(write[0], false)) {
                    broadcast(write[1], null, false);
                    return START_NOT_STICKY;
                }
            }
            log.info(TAG + " request not answered: " + intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    @SuppressLint("MissingPermission")
    private void startScan() {
        if (mBluetoothAdapter == null || isScanning) {
            return;
        }
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            isScanning = true;
            isPairing = true;
            scanner.startScan(scanCallback);
        }
    }

    @SuppressLint("MissingPermission")
    private void stopScan() {
        if (mBluetoothAdapter != null && isScanning && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        isScanning = false;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (device != null && device.getName() != null && device.getName().toUpperCase().contains(MODEL)) {
                stopScan();
                connect(device.getAddress());
            }
        }
    };

    @SuppressLint("MissingPermission")
    private void connect(String address) {
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            broadcast(lowerModel + "_connection_status", "Connection_Status", false);
            return;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        setGatt(device.connectGatt(this, false, gattCallback));
    }

    @SuppressLint("MissingPermission")
    private void disconnect() {
        stopScan();
        if (gatt() != null) {
            gatt().disconnect();
            gatt().close();
        }
        setConnected(false);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setConnected(true);
                gatt.discoverServices();
                broadcast(lowerModel + "_connection_status", "Connection_Status", true);
                if (isPairing) {
                    isPairing = false;
                    broadcast(lowerModel + "_request_open_alarm_settings", null, false);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setConnected(false);
                gatt.close();
                broadcast(lowerModel + "_connection_status", "Connection_Status", false);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE);
            BluetoothGattCharacteristic notify = service != null ? service.getCharacteristic(NOTIFY) : null;
            if (notify != null) {
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    };

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            if (state == BluetoothDevice.BOND_NONE && device != null && gatt() != null
                    && device.getAddress().equals(gatt().getDevice().getAddress()) && bondNoneCallback() != null) {
                bondNoneCallback().alertOnReceivingBondNone(device.getAddress());
            }
        }
    };

    private void broadcast(String action, String extra, boolean value) {
        Intent intent = new Intent(PREFIX + action);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(bondReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
