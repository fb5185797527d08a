/*
 * Stand-in for the AW85 analog watch's SDK service (a device vendor's SDK that no registry
 * serves): a Service with the members the screens use. It does the connection part for real: asked
 * to scan, it scans for a device named AW85 (or connects to the given MAC address), connects to it,
 * reports a watch found by the scan as paired ("com.lat.analog.watch.paired" with its address) and
 * the connection state ("com.lat.analog.connection.status"), and disconnects when stopped. It has
 * no watch protocol: setting, time and alarm requests are not sent to the watch.
 */
package com.solviria.sdk.oem;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solviria.ble.BluetoothLEService_AnalogWatch;

public class Watch_SDK extends Service {

    private static final String MODEL = "AW85";

    public static boolean AnalogWatchConnected = false;
    public static BluetoothLEService_AnalogWatch mBluetoothLeService;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private boolean isScanning = false;
    private boolean isPairing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra("Analog_Watch_Scanning", false) && !AnalogWatchConnected) {
            String address = intent.getStringExtra("Analog_Device_Address");
            if (address == null || address.isEmpty() || "Scan".equalsIgnoreCase(address)) {
                startScan();
            } else {
                connect(address);
            }
        } else if (intent.getBooleanExtra("Analog_Watch_Connection_Status", false)
                || intent.getBooleanExtra("Analog_Watch_Scanning", false)) {
            broadcastStatus();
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
            if (isScanning && device != null && device.getName() != null && device.getName().toUpperCase().contains(MODEL)) {
                stopScan();
                connect(device.getAddress());
            }
        }
    };

    @SuppressLint("MissingPermission")
    private void connect(String address) {
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            broadcastStatus();
            return;
        }
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                AnalogWatchConnected = true;
                if (isPairing) {
                    isPairing = false;
                    Intent paired = new Intent("com.lat.analog.watch.paired");
                    paired.putExtra("Device_ID", gatt.getDevice().getAddress());
                    sendBroadcast(paired);
                }
                broadcastStatus();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                AnalogWatchConnected = false;
                gatt.close();
                broadcastStatus();
            }
        }
    };

    private void broadcastStatus() {
        Intent status = new Intent("com.lat.analog.connection.status");
        status.putExtra("Connection_Status", AnalogWatchConnected);
        sendBroadcast(status);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        AnalogWatchConnected = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
