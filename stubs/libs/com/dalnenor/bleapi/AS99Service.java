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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dalnenor.bleapi.interfaces.BleActivityCallback;
import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.UUID;

/**
 * STAND-IN for the AS99 tracker service. It does the connection part for real: it connects to the
 * device given by MAC address (the one the app's scan found), subscribes to the notify
 * characteristics 8002 and 8004 of service 6006, reports connect and disconnect to the
 * BleActivityCallback (BleForActivity) and bond loss to the BleBondNoneCallback, and disconnects on
 * request. It sends no command to the tracker.
 */
public class AS99Service extends Service {

    private static final String TAG = AS99Service.class.getSimpleName();
    private static final UUID SERVICE = UUID.fromString("00006006-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_DATA = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_EVENT = UUID.fromString("00008004-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * What a data read asks the tracker for.
     */
    public enum OPCommandData {
        StepData, SleepData, PulseData
    }

    public static boolean isConnected = false;
    public static boolean shouldNotifyOnBondNone = false;
    private static BleBondNoneCallback bondNoneCallback = null;
    private static BleActivityCallback activityCallback = null;

    private final Logger log = LoggerFactory.getLogger("api_log");
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String macAddress;

    public static void registerBondChange(BleBondNoneCallback listener) {
        bondNoneCallback = listener;
    }

    public static void setBleActivityCallback(BleActivityCallback callback) {
        activityCallback = callback;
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
        if (activityCallback != null) {
            activityCallback.serviceStatus(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra("disconnectService", false)) {
            disconnect();
            stopSelf();
        } else if (intent.getStringExtra("AS99_Device_Address") != null) {
            connect(intent.getStringExtra("AS99_Device_Address"));
        } else {
            log.info(TAG + " request not sent: " + intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    @SuppressLint("MissingPermission")
    private void connect(String address) {
        if (isConnected && address.equals(macAddress)) {
            if (activityCallback != null) {
                activityCallback.connectedDevice();
            }
            return;
        }
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            if (activityCallback != null) {
                activityCallback.showConnectionFailPopUp(address);
            }
            return;
        }
        macAddress = address;
        if (activityCallback != null) {
            activityCallback.connectDevice(address);
        }
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
    }

    @SuppressLint("MissingPermission")
    private void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        if (isConnected && activityCallback != null) {
            activityCallback.onDisConnectDeviceAS99();
        }
        isConnected = false;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                isConnected = true;
                gatt.discoverServices();
                if (activityCallback != null) {
                    activityCallback.connectedDevice();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnected = false;
                gatt.close();
                if (activityCallback != null) {
                    activityCallback.onDisConnectDeviceAS99();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            enableNotification(gatt, NOTIFY_DATA);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (NOTIFY_DATA.equals(descriptor.getCharacteristic().getUuid())) {
                enableNotification(gatt, NOTIFY_EVENT);
            } else if (activityCallback != null) {
                activityCallback.afterWriteDescriptor();
            }
        }
    };

    @SuppressLint("MissingPermission")
    private void enableNotification(BluetoothGatt gatt, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(SERVICE);
        BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(characteristicUuid) : null;
        if (characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            if (state == BluetoothDevice.BOND_NONE && device != null && device.getAddress().equals(macAddress)) {
                shouldNotifyOnBondNone = false;
                if (bondNoneCallback != null) {
                    bondNoneCallback.alertOnReceivingBondNone(device.getAddress());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(bondReceiver);
        if (activityCallback != null) {
            activityCallback.serviceStatus(false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
