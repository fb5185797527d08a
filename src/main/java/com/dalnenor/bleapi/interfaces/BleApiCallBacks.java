/*
 * Declares the callbacks one implementer receives for several device kinds: scale, glucose, blood
 * pressure, PO, temperature and AS. Most kinds follow a found, connected, disconnected pattern.
 * Scanning start and stop, Bluetooth enabling, connection failures and a settings-read notice are
 * reported through their own methods. Every method is void, so results travel only inward to the
 * implementer.
 */
package com.dalnenor.bleapi.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.AdvertisementRecord;
import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.dalnenor.bleapi.GlucoseMeasurements;
import com.dalnenor.bleapi.TemperatureMeasurement;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.util.ArrayList;
import java.util.List;

public interface BleApiCallBacks {
    void showConnectionFailPopUp(String msg);

    /**
     * All the found callbacks share one shape: the BluetoothDevice, its signal strength, and the
     * parsed advertisement records.
     */
    void onScaleDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    void onScaleDeviceConnected(BluetoothDevice device);

    void onScaleDeviceDisconnected();

    void onGlucoseDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    void onGlucoseDeviceConnected(BluetoothDevice device);

    /**
     * Unlike the other disconnect callbacks, the glucose one passes only a MAC address string, not
     * the BluetoothDevice.
     */
    void onGlucoseDeviceDisconnected(String macAddress);

    void onGetGlucoseMeasurement(GlucoseMeasurements glucoseMeasurements);

    void onBpDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    void onBpDeviceConnected(BluetoothDevice device);

    /**
     * The BP, PO and temperature disconnect callbacks hand over a list of that device's
     * measurements together with the device.
     */
    void onBpDeviceDisconnected(BluetoothDevice device, ArrayList<BloodPressureMeasurement> listHashMapReadBpmSensorData);

    void onPoDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    void onPoDeviceConnected(BluetoothDevice device);

    void onPoDeviceDisconnected(BluetoothDevice device, ArrayList<POMeasurements> POMeasurementsArrayList);

    void onAsDeviceDisconnected();

    void onTemperatureDeviceConnected(BluetoothDevice device);

    void onTemperatureDeviceDisconnected(BluetoothDevice device, ArrayList<TemperatureMeasurement> temperatureMeasurementArrayList);

    void onTemperatureDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> advertisementRecords);

    /**
     * Passes the BluetoothAdapter itself, so the implementer can act on it directly.
     */
    void onEnableBluetooth(BluetoothAdapter bt_adap);

    void onAsDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    void onAsDeviceConnected(BluetoothDevice device);

    /**
     * Called when scanning stops
     */
    void onScanningStopped();

    /**
     * Called when scanning starts
     */
    void onScanningStarted();

    /**
     * When AS Settings read is successFully
     */
    void onASSettingsReadSuccessfully();
}
