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
 * STAND-IN for the AS95 tracker service. It does the connection part for real: it scans for a
 * device named AS95 (or connects to the saved MAC address), subscribes to FFF7, reports the
 * connection state and bond loss, and disconnects on request. A tracker found by the scan is a new
 * pairing: once it is connected the service asks the add screen to open the tracker's settings.
 * It sends no frame to the tracker: a setting the app writes is answered with its result
 * broadcast, as taken; the move alarm read answers what was last written (off, 00:00 to 00:00 on a
 * new tracker); data requests are answered with their result broadcast without data.
 */
public class ScannerService extends Service {

    private static final String TAG = ScannerService.class.getSimpleName();
    private static final String PREFIX = "com.dalnenor.bleapi.ScannerService.";
    private static final String MODEL = "AS95";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String GENDER = "AS95_Gender";
    public static final String AGE = "AS95_Age";
    public static final String HEIGHT = "AS95_Height";
    public static final String WEIGHT = "AS95_Weight";
    public static final String STEP_LENGTH = "AS95_StepLength";

    public static boolean AnalogWatchConnected = false;
    public static BluetoothGatt mBluetoothGatt = null;
    private static BleBondNoneCallback bondNoneCallback = null;

    private final Logger log = LoggerFactory.getLogger("api_log");
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isScanning = false;
    private boolean isPairing = false;
    private int[] moveAlarm = {0, 0, 0, 0};
    private boolean moveAlarmOn = false;

    /** A setting request's extra and the broadcast that answers it as taken. */
    private static final String[][] WRITES = {{"AS95_setTime", "as95_settime"}, {"AS95_setTimeFormat", "as95_settimeformat"},
            {"AS95_PersonalInfo", "as95_setPersonalInfo"}, {"AS95_Distance_Unit", "as95_setDistanceUnit"}, {"AS95_GoalSteps", "as95_setGoal"},
            {"as95_set_enable_heartrate_zone_vibration", "as95_request_send_heartrate_vibration_status"},
            {"AS95_set_heart_rate_setting_details", "as95_write_heartrate_success"}, {"AS95_setAlarm", "as95_setalarm"},
            {"AS95_Send_Motor_Vibration_Signal", "as95_send_motor_vibration_signal"}};

    public static void registerBondChange(BleBondNoneCallback listener) {
        bondNoneCallback = listener;
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        for (String action : new String[]{"as95_connection_status", "as95_disconnect_device", "as95_getDetailSleep", "as95_getTotalActivityData",
                "as95_get_move_alarm_data", "as95_request_hearrate_data", "as95_request_open_alarm_settings",
                "as95_request_send_heartrate_vibration_status", "as95_send_motor_vibration_signal", "as95_setDistanceUnit", "as95_setGoal",
                "as95_setMovealarm", "as95_setPersonalInfo", "as95_setalarm", "as95_settime", "as95_settimeformat", "as95_write_heartrate_success"}) {
            intentFilter.addAction(PREFIX + action);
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
            broadcast("as95_disconnect_device", null, false);
            stopSelf();
        } else if (intent.getBooleanExtra("as95_Watch_Scanning", false) || intent.getBooleanExtra("AS95_Watch_Connection_Status", false)) {
            String address = intent.getStringExtra("as95_Device_Address");
            if (AnalogWatchConnected) {
                broadcast("as95_connection_status", "Connection_Status", true);
            } else if (address == null || address.isEmpty() || "Scan".equalsIgnoreCase(address)) {
                startScan();
            } else {
                connect(address);
            }
        } else if (!AnalogWatchConnected) {
            broadcast("as95_connection_status", "Connection_Status", false);
        } else if (intent.getBooleanExtra("AS95_getTotalActivityData", false)) {
            broadcast("as95_getTotalActivityData", null, false);
        } else if (intent.getBooleanExtra("AS95_getDetailActivitySleepData", false)) {
            broadcast("as95_getDetailSleep", null, false);
        } else if (intent.getBooleanExtra("AS95_setMoveAlarm", false)) {
            moveAlarm = new int[]{intent.getIntExtra("AS95_setMoveAlarm_StartHour", 0), intent.getIntExtra("AS95_setMoveAlarm_StartMinute", 0),
                    intent.getIntExtra("AS95_setMoveAlarm_EndHour", 0), intent.getIntExtra("AS95_setMoveAlarm_EndMinute", 0)};
            moveAlarmOn = intent.getBooleanExtra("AS95_setMoveAlarm_Status", false);
            broadcast("as95_setMovealarm", null, false);
        } else if (intent.getBooleanExtra("AS95_getMoveAlarm", false)) {
            Intent answer = new Intent(PREFIX + "as95_get_move_alarm_data");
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
            broadcast("as95_connection_status", "Connection_Status", false);
            return;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, gattCallback);
    }

    @SuppressLint("MissingPermission")
    private void disconnect() {
        stopScan();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        AnalogWatchConnected = false;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                AnalogWatchConnected = true;
                gatt.discoverServices();
                broadcast("as95_connection_status", "Connection_Status", true);
                if (isPairing) {
                    isPairing = false;
                    broadcast("as95_request_open_alarm_settings", null, false);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                AnalogWatchConnected = false;
                gatt.close();
                broadcast("as95_connection_status", "Connection_Status", false);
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
            if (state == BluetoothDevice.BOND_NONE && device != null && mBluetoothGatt != null
                    && device.getAddress().equals(mBluetoothGatt.getDevice().getAddress()) && bondNoneCallback != null) {
                bondNoneCallback.alertOnReceivingBondNone(device.getAddress());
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
