package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound service that scans for, connects to and exchanges GATT packets with an AS97 device. Scan,
 * connection and notification callbacks all share the state held in its fields.
 */
public class AS97Service extends Service {
    private static char[] messageBody;
    private static int messageType = 0;
    public static boolean shouldNotifyOnBondNone = false;
    private static final String TAG;


    public static boolean flag;

    public static boolean AnalogWatchConnected = false;

    protected static String AS97OperationType = "";

    private final IBinder myBinder;
    private ArrayList<Short> arrayMinutesBlock;
    private BluetoothDevice connectionBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private String messageText;

    /**
     * Static, so it is shared across instances. It is reassigned in the callbacks and set to null
     * after a disconnect.
     */
    public static BluetoothGatt mBluetoothGatt;
    Handler h = new Handler();
    private final Logger log = LoggerFactory.getLogger("api_log");
    int flagForReConnect = 0;
    ArrayList<AS87_Daily_Data> arrayListDailyData = new ArrayList<>();
    ArrayList<AS87_Sleep_Data> arrayListSleepData = new ArrayList<>();
    int getDataForDay = 0;
    private SharedPreferences sharedPreferences = null;
    private UpdateContentListener mUpdateContentListener = null;

    int counter = 0;
    /**
     * Scanner for BLEDevices
     */
    private ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {
            super.onScanResult(callbackType, scanResult);
            List<AdvertisementRecord> serviceList = AdvertisementRecord.parseScanRecord(scanResult.getScanRecord().getBytes());
            String deviceName = getDeviceName(scanResult, serviceList);
            log.debug(TAG + " mScanCallback-->device :" + deviceName + ", rssi : " + scanResult.getRssi()
                    + ",scanRecord :" + scanResult + " AS97_MACAdress => " + sharedPreferences.getString("AS97_MACAdress", null)
                    + " isDisconnectedButAddedAS97 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS97", false));
            List<ParcelUuid> serviceUUIDList = scanResult.getScanRecord().getServiceUuids();
            // Results with no advertised service UUIDs, no device, or an empty name are ignored
            // before any name or address checks run.
            if (serviceUUIDList == null || serviceUUIDList.size() <= 0 || scanResult.getDevice() == null || TextUtils.isEmpty(scanResult.getDevice().getName())) {
                log.info(TAG + " onScanResult-->serviceUUIDList is null or empty or scanResult.getDevice() not found!");
                return;
            }
            int rssi = scanResult.getRssi();
            // The stored-device path needs the name to contain "as97" and the scanned address to
            // equal the saved AS97_MACAdress exactly.
            if (scanResult.getDevice().getName() == null || !scanResult.getDevice().getName().toLowerCase().contains("AS97".toLowerCase())
                    || sharedPreferences.getString("AS97_MACAdress", null) == null || scanResult.getDevice().getAddress() == null || !sharedPreferences.getString("AS97_MACAdress", null).equals(scanResult.getDevice().getAddress())) {

                // A name containing AS97 that does not match the stored address is followed up
                // only while isDisconnectedButAddedAS97 is false.
                if (scanResult.getDevice().getName() != null && scanResult.getDevice().getName().toLowerCase().contains("AS97".toLowerCase()) && !sharedPreferences.getBoolean("isDisconnectedButAddedAS97", false)) {
                    String _deviceName = scanResult.getDevice().getName();
                    log.debug(TAG + ": onLeScan => device : " + _deviceName + ", rssi : " + rssi);
                    // The name must equal "as97" ignoring case. A name such as "AS97-1" passes the
                    // contains test above but is not connected here.
                    if (!isDeviceConnected && _deviceName.equalsIgnoreCase("AS97".toLowerCase())) {
                        connectDevice(scanResult.getDevice());
                    }
                }

            } else {

                // commit() writes synchronously, so the flag is already stored before the
                // reconnect below starts.
                sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", true).commit();
                String _deviceName = scanResult.getDevice().getName();
                log.debug(TAG + ": " + "onLeScan => Reconnect old device : " + _deviceName + ", rssi : " + rssi);
                // The device is rebuilt from the saved address, not taken from the scan result.
                // The two are equal at this point.
                BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("AS97_MACAdress", null));
                if (!isDeviceConnected) {
                    connectDevice(bluetoothDevice);
                }

            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            log.info(TAG + " onScanFailed-->errorCode :" + errorCode);
        }
    };

    private boolean isDeviceConnected = false;

    public class MyBinder extends Binder {
        /**
         * Bound clients reach this service instance through the binder.
         */
        AS97Service getService() {
            return AS97Service.this;
        }
    }

    public AS97Service() {
        this.myBinder = new MyBinder();
    }




    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        // This has no @Override, but the signature matches, so it still overrides. synchronized
        // serialises state changes on this callback object.
        public synchronized void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            log.debug(TAG + " onConnectionStateChange-->status :" + status + ", newState :" + newState);
            Log.d(TAG, TAG + " onConnectionStateChange-->status :" + status + ", newState :" + newState);
            // mBluetoothGatt is static and is replaced by the GATT of every callback, so the
            // service keeps only one active connection.
            mBluetoothGatt = bluetoothGatt;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                BleConstants.mIsDeviceConnected = true;
                flagForReConnect = 0;
                Log.d("device_connected", "Device connected : " + mBluetoothGatt.getDevice().getName());
                sharedPreferences.edit().putBoolean("ConnectionStatusAS97",true).commit();
                BluetoothManager manager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> connectedDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName()!=null && mBluetoothGatt.getDevice().getAddress()!=null) {
                    if (connectedDevices.size() > 0) {
                        // A match sets the count to 1 and breaks out of the loop. Each non-match
                        // sets it to 0. The net result is 1 only if the GATT's device, by name and
                        // address, is among the connected GATT devices.
                        for (BluetoothDevice bluetoothDevice : connectedDevices) {
                            if (bluetoothDevice.getName().equals(mBluetoothGatt.getDevice().getName()) && bluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                connectionBluetoothDevice = bluetoothDevice;
                                BleConstants.connectedDevices = 1;
                                AnalogWatchConnected = true;
                                counter++;
                                Log.e("TAG", "DeviceFound " + counter);
                                break;
                            } else {
                                BleConstants.connectedDevices = 0;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }
                } else {
                    BleConstants.connectedDevices = 0;
                }
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Connected with device : " + mBluetoothGatt.getDevice().getName());
                    mUpdateContentListener.onUpdateContent("Discovering Services...");
                }
                // Setup goes on in onServicesDiscovered. A failed discovery only sets the
                // connected count to 0 and reports the failure.
                mBluetoothGatt.discoverServices();
            } else if (status == 133 || status == 257 || status == 34) {
                // Connection errors: retry a few times before removing the bond
                AnalogWatchConnected = false;
                Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                isDeviceConnected = false;
                shouldNotifyOnBondNone = false;
                // flagForReConnect counts up from 0, so values 0 to 3 give four forceConnect
                // attempts. The next failure with one of these statuses removes the bond and
                // disconnects. The counter goes back to 0 on a successful connect and on
                // disconnect.
                if (flagForReConnect < 4) {
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                    return;
                }
                try {

                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getClass() != null) {
                        try {
                            // removeBond is a hidden BluetoothDevice method, not part of the
                            // public SDK, so it is looked up and invoked through reflection. Any
                            // reflection failure is logged and the code goes on to
                            // disconnectDevice.
                            Method m = mBluetoothGatt.getDevice().getClass()
                                    .getMethod("removeBond", (Class[]) null);
                            m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                        } catch (NoSuchMethodException e2) {
                            Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:1", e2);
                            log.error(TAG + " : NoSuchMethodException => " + e2.getMessage().toString());
                        } catch (IllegalAccessException e3) {
                            Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:2", e3);
                            log.error(TAG + " : IllegalAccessException => " + e3.getMessage().toString());
                        } catch (IllegalArgumentException e4) {
                            Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:3", e4);
                            log.error(TAG + " : IllegalArgumentException => " + e4.getMessage().toString());
                        } catch (InvocationTargetException e5) {
                            Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:4", e5);
                            log.error(TAG + " : InvocationTargetException => " + e5.getMessage().toString());
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "BluetoothGattCallback:onConnectionStateChange:5", e);
                    log.error(TAG + " onConnectionStateChanged : " + e.getMessage());
                }
                disconnectDevice();
                log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log.debug(TAG + " onConnectionStateChanged : STATE_DISCONNECTED");
                checkAndShowPasskeyAlert("onConnectionStateChanged");
                // All per-connection buffers and counters are reset, so the next connection starts
                // from empty lists and a block count of zero.
                getDataForDay = 0;
                isDeviceConnected = false;
                arrayMinutesBlock = new ArrayList<>();
                arrayListDailyData = new ArrayList<>();
                arrayListSleepData = new ArrayList<>();
                arrayActivityData = new ArrayList<>();
                activityDataBlockCount = 0;
                connectionBluetoothDevice = null;
                // The three descriptor flags go back to true. onDescriptorWrite will not open the
                // settings screen again until all three have been cleared.
                isDescriptor1Failed = true;
                isDescriptor2Failed = true;
                isDescriptor3Failed = true;
                sharedPreferences.edit().putBoolean("ConnectionStatusAS97",false).commit();
                // isDisconnectedButAddedAS97 mirrors whether an AS97 address is stored. Scanning
                // restarts only in that case.
                if (sharedPreferences.getString("AS97_MACAdress", null) != null) {
                    sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", true).commit();
                } else {
                    sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", false).commit();
                }
                flagForReConnect = 0;
                // This list is read before the local GATT is closed. BleConstants.connectedDevices
                // below is then set from it in the same way as on connect.
                BluetoothManager manager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> connectedDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
                AnalogWatchConnected = false;
                CheckConnectionStatus();
                if (sharedPreferences.getString("AS97_MACAdress", null) != null) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "Start scanning", 1, true);
                    start();
                }
                sharedPreferences.edit().putBoolean("AS97Added",false).commit();
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName()!=null && mBluetoothGatt.getDevice().getAddress()!=null) {
                    if (connectedDevices.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : connectedDevices) {
                            if (bluetoothDevice.getName().equals(mBluetoothGatt.getDevice().getName()) && bluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                BleConstants.connectedDevices = 1;
                                break;
                            } else {
                                BleConstants.connectedDevices = 0;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }
                } else {
                    BleConstants.connectedDevices = 0;
                }
                BleConstants.mIsAllInfoReceived = false;
                BleConstants.mIsDeviceConnected = false;
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Disconnected.");
                }
                // The callback's GATT is disconnected and closed to release the client.
                // mBluetoothGatt is then cleared so that later callers see no connection.
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
            } else if (newState == 61 || status == 61) {
                log.debug(TAG + " onConnectionStateChanged : BLE_CONN_FAILED");
                try {
                    try {
                        isDeviceConnected = false;
                        shouldNotifyOnBondNone = false;
                        flagForReConnect = 0;
                        Method m = mBluetoothGatt.getDevice().getClass()
                                .getMethod("removeBond", (Class[]) null);
                        m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                    } catch (Exception e6) {
                        log.debug(TAG + "BLE_CONN_FAILED : error => " + e6.getMessage().toString());
                    }
                    disconnectDevice();
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt = null;
                    }
                } catch (Exception e7) {
                    log.error(TAG + " OnConnectionStateChange : BLE_CONN_FAILED error : " + e7.getMessage());
                } finally {
                    broadcastForConnectionFailed();
                }
            } else {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
        }

        // This returns 3 without connecting when the device already counts as connected. Otherwise
        // it starts a connection and returns STATE_CONNECTING.
        public int forceConnect(BluetoothDevice bluetoothDevice) {
            Log.d(TAG, "forceConnect-->Device name : " + bluetoothDevice.getName());
            log.debug(TAG + " forceConnect-->Device name : " + bluetoothDevice.getName());
            if (isDeviceConnected(bluetoothDevice)) {
                return 3;
            }
            connectDevice(bluetoothDevice);
            return BluetoothGatt.STATE_CONNECTING;
        }

        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            log.debug(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : " + status);
            mBluetoothGatt = bluetoothGatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.debug(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : " + "Success");
                findSupportedGattServicesWithCharacteristics();
                return;
            }
            log.debug(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : " + "Fail");
            BleConstants.connectedDevices = 0;
            if (mUpdateContentListener != null) {
                mUpdateContentListener.onUpdateContent("Disconvering service failed.");
            }
        }

        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            Log.d("onCharacteristicRead", "onCharacteristicRead : " + SupportedServices.lookup(bluetoothGattCharacteristic.getUuid().toString(), "Unknown Service") + ", status:" + status + ",  Value-->" + Arrays.toString(bluetoothGattCharacteristic.getValue()));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.info("", "");
            }
        }


        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite-->characteristic :" + SupportedServices.lookup(bluetoothGattCharacteristic.getUuid().toString(), "Unknown Service")
                    + ", status :" + status + " Data : " + Arrays.toString(bluetoothGattCharacteristic.getValue()));
            // flag is set here on a successful write. Every recognised acknowledgement in
            // onCharacteristicChanged clears it again.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                flag = true;


            }
        }

        public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            Log.d("onDescriptorRead", "onDescriptorRead-->descriptor : " + SupportedServices.lookup(bluetoothGattDescriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + bluetoothGattDescriptor.toString());
        }

        // Total heart-rate payload size, taken from the first history packet.
        private int hrDataTotalSize;

        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            log.debug(TAG + " onDescriptorWrite-->descriptor : " + SupportedServices.lookup(bluetoothGattDescriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + bluetoothGattDescriptor.toString());
            mBluetoothGatt = bluetoothGatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.debug(TAG + " descriptor : CharacteristicUUID => " + bluetoothGattDescriptor.getCharacteristic().getUuid().toString());
                // The settings screen opens only after every descriptor flag has been cleared.
                if (!isDescriptor1Failed && !isDescriptor2Failed && !isDescriptor3Failed) {
                    openSettingsScreen(mBluetoothGatt.getDevice().getAddress().toString());
                    CheckConnectionStatus();
                }
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                log.debug(TAG + " descriptor : " + "BluetoothGatt.GATT_FAILURE" + " : CharacteristicUUID => " + bluetoothGattDescriptor.getCharacteristic().getUuid().toString());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                sharedPreferences.getString("AS97_MACAdress", null);
                final byte[] m_data = characteristic.getValue();
                StringBuilder stringBuilder = new StringBuilder();
                byte[] serialized_data = new byte[20];
                for (int i = 0; i < m_data.length; i++) {
                    byte b = m_data[i];
                    stringBuilder.append(String.format("%X, ", b));
                    serialized_data[i] = b;
                }
                Log.d(TAG, " onCharacteristicChanged => " + Arrays.toString(characteristic.getValue()) + ", Hex:" + stringBuilder.toString());
                HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : " + "onCharacteristicChanged : ", "onCharacteristicChanged => receivedData => Value HEX : " + stringBuilder.toString() + " AS97OperationType : " + AS97OperationType, 1, true);
                // Java bytes are signed, so -34 matches the 0xDE header byte that later tests
                // write as (byte) 0xDE. Order matters in this chain: the first matching header
                // wins.
                if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 1 && m_data[3] == -19)/// Set Time  Response
                {
                    flag = false;
                    log.debug(TAG + " set time => " + stringBuilder.toString());
                    broadcastSetTime();
                } else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 1 && m_data[3] == -5)//Get Time Response
                {
                    flag = false;
                    Log.e("getTime", "data: " + stringBuilder.toString());
                    log.debug(TAG + " on SUCCESS_GET_TIME => " + stringBuilder.toString());
                    // Each byte is printed in base 16 and the digits are read back as decimal. A
                    // byte 0x23 therefore logs as 23, not 35.
                    Log.d("unitVal: ", "" + Integer.parseInt(Integer.toString(m_data[4], 16)));
                    Log.d("timeFormat: ", "" + Integer.parseInt(Integer.toString(m_data[5], 16)));
                    Log.d("homeTimeZone: ", "" + Integer.parseInt(Integer.toString(m_data[6], 16)));
                    Log.d("curTimeZone: ", "" + Integer.parseInt(Integer.toString(m_data[7]), 16));
                    Log.d("year: ", "" + Integer.parseInt(Integer.toString(m_data[8], 16)));
                    Log.d("month: ", "" + Integer.parseInt(Integer.toString(m_data[10], 16)));
                    Log.d("day: ", "" + Integer.parseInt(Integer.toString(m_data[11], 16)));
                    Log.d("dayOfWeek: ", "" + Integer.parseInt(Integer.toString(m_data[12]), 16));
                    Log.d("hour: ", "" + Integer.toString(m_data[13], 16));
                    Log.d("min: ", "" + Integer.toString(m_data[14], 16));
                    Log.d("sec: ", "" + Integer.toString(m_data[15], 16));



                } else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 2 && m_data[3] == -19)/// Set Time Zone Settings Response
                {
                    flag = false;
                    Log.d(TAG, "set TimeZone Settings => " + stringBuilder.toString());
                    broadcastSetTimeZone();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 8 && m_data[3] == -19)/// Set Display Settings Response
                {
                    flag = false;
                    Log.d(TAG, "set Display Settings => " + stringBuilder.toString());
                    broadcastSetDisplaySettings();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 11 && m_data[3] == -19) /// SetWearinServInfo Ack
                {
                    flag = false;
                    Log.d(TAG, "set wearing info => " + stringBuilder.toString());
                    broadcastSetWearingSettings();
                }
                else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 3 && m_data[3] == -19)/// Set Goal Response
                {
                    flag = false;
                    log.debug(TAG + " set goal => " + stringBuilder.toString());
                    broadcastSetGoal();
                } else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 3 && m_data[3] == -5) //Get User Settings Response
                {
                    flag = false;
                    Log.e("getSettings", "data: " + stringBuilder.toString());
                    log.debug(TAG + " on SUCCESS_GET_USER_SETTINGS => " + stringBuilder.toString());
                    // These are big-endian fields. Only the lower bytes are masked with 0xFF. For
                    // example, 0x01, 0x2C give 300, and targetSteps bytes 0x00, 0x27, 0x10 give
                    // 10000.
                    Log.d("weight:", "" + ((m_data[8] << 8) + (m_data[9] & 0xFF)));
                    Log.d("targetSteps: ", "" + ((m_data[10] << 16) + ((m_data[11] & 0xFF) << 8) + (m_data[12] & 0xFF)));
                    Log.d("stepDistance:", "" + ((m_data[13] << 8) + (m_data[14] & 0xFF)));
                    Log.d("goalHour: ", "" + Integer.toString(m_data[15], 16));
                    Log.d("goalMinutes: ", "" + Integer.toString(m_data[16], 16));

                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 12 && m_data[3] == -19) {/// Set Move Alarm Ack
                    flag = false;
                    Log.d(TAG, "set Move Alarm Settings => " + stringBuilder.toString());
                    broadcastSetMoveAlarm();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 7 && m_data[3] == -19) {/// set Auto Sleep Ack
                    flag = false;
                    Log.d(TAG, "set Auto Sleep Settings => " + stringBuilder.toString());
                    broadcastSetAutoSleep();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 9 && m_data[3] == -19) {/// set Alarm Ack
                    flag = false;
                    Log.d(TAG, "set Alarm Settings => " + stringBuilder.toString());
                    broadcastSetAlarmSettings();
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == 2 && m_data[3] == -19) {/// Set Lower Line Ack
                    flag = false;
                    Log.d(TAG, "set Lower line success=> " + stringBuilder.toString());

                    // The upper line is sent only after the lower line has been acknowledged, with
                    // a 50 ms gap between them.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCallNotificationUpperLineDevice();
                        }
                    }, 50);
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == 1 && m_data[3] == -19) {/// Set Upper Line Ack
                    flag = false;
                    Log.d(TAG, "set Upper line success=> " + stringBuilder.toString());
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == (byte) messageType && m_data[3] == 1 && m_data[4] == -19) {/// Message notification part 1 Ack
                    flag = false;
                    Log.d(TAG, "set Lower line success=> " + stringBuilder.toString());

                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : " + "AS97 Whatsapp Notification two : ", "messageType : " + messageType + " messageBody length : " + (messageBody != null ? messageBody.length : " null") + " meassage text length : " + (messageText != null ? messageText.length() : " null"), 1, true);

                    // Each part's acknowledgement sends the next part 50 ms later, so parts 1 to 4
                    // go out strictly in sequence. Part 4's acknowledgement ends the chain.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMessageNotificationUpperLineDevice();
                        }
                    }, 50);
                }else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == (byte) messageType && m_data[3] == 2 && m_data[4] == -19) {/// Message notification part 2 Ack
                    flag = false;
                    Log.d(TAG, "set Upper line success=> " + stringBuilder.toString());

                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("NotificationThird","NotificationThird => messageBody : "+messageText+" Index : "+index);

                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, " NotificationThird =>  Index : " + index, 1, true);


                            sendMessageThirdNotification();
                        }
                    }, 50);
                }else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == (byte) messageType && m_data[3] == 3 && m_data[4] == -19) {/// Message notification part 3 Ack
                    flag = false;
                    Log.d(TAG, "set third message notification success=> " + stringBuilder.toString());

                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("NotificationThird","NotificationThird => messageBody : "+messageText+" Index : "+index);

                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, " NotificationFourth => Index : " + index, 1, true);


                            sendMessageForthNotification();
                        }
                    }, 50);
                }else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == (byte) messageType && m_data[3] == 4 && m_data[4] == -19) {/// Message notification part 4 Ack
                    flag = false;
                    Log.d(TAG, "set forth message notification success=> " + stringBuilder.toString());

                }
                else if (AS97OperationType.equalsIgnoreCase("GETACTIVITYDATA") || AS97OperationType.equalsIgnoreCase("GETCURRENTDAYACTIVITYDATA")) {
                    if (characteristic.getUuid().toString().equalsIgnoreCase("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {
                        // A packet from ff02 is buffered only in two cases. It may be the DE 02 01
                        // FE header while the buffer is still empty, or it may be a non-header
                        // packet after the buffer has started. A header that arrives mid-block, or
                        // a body packet that arrives before any header, is dropped.
                        if ((activityData.size() == 0 && m_data[0] == -34 && m_data[1] == 2 && m_data[2] == 1 && m_data[3] == -2) ||
                                (activityData != null && activityData.size() > 0 && !(m_data[0] == -34 && m_data[1] == 2 && m_data[2] == 1 && m_data[3] == -2))) {
                            for (int i = 0; i < m_data.length; ) {
                                activityData.add((short) BleUtilities.convertByteToInt(m_data[i]));
                                activityDataLength++;
                                i++;
                            }

                        }
                    }
                    if (characteristic.getUuid().toString().equalsIgnoreCase("7905ff01-b5ce-4e99-a40f-4b1e122d00d0")) {
                        // A packet on ff01 with fourth byte 6 or -19 closes the current block. The
                        // buffer is copied before it is cleared, so parsePreviousDayData works on
                        // its own list.
                        if ((m_data[0] == -34 && m_data[1] == 2 && m_data[2] == 1 && m_data[3] == 6) || (m_data[0] == -34 && m_data[1] == 2 && m_data[2] == 1 && m_data[3] == -19)) {
                            log.debug(TAG + " activityData => " + activityData);
                            Log.d(TAG, "activityData => " + activityData);

                            ArrayList<Short> mFinalList = new ArrayList<>();
                            // A copy is taken before removeAll, so the list that is parsed or
                            // broadcast is not emptied by the clear.
                            mFinalList.addAll(activityData);
                            activityData.removeAll(activityData);
                            parsePreviousDayData(mFinalList);

                            if(AS97OperationType.equalsIgnoreCase("GETCURRENTDAYACTIVITYDATA"))
                            {
                                getDataForDay = 0;
                                activityData = new ArrayList<>();
                                AS97OperationType = "";
                                Log.d("stepMasterArray","stepMasterArray SIZE => "+stepMasterArray.size());
                                log.debug(TAG + " Number of records to be inserted : SIZE => " + stepMasterArray.size());
                                ArrayList<AS87Measurement> stepMasterArrayToBeInserted = new ArrayList<>();
                                // The broadcast gets a separate copy. stepMasterArray is then
                                // cleared and replaced for the next fetch.
                                stepMasterArrayToBeInserted.addAll(stepMasterArray);
                                stepMasterArray.removeAll(stepMasterArray);
                                // The sleep map is sent as JSON produced by Gson, together with
                                // the step records.
                                broadcastCurrentDayData(stepMasterArrayToBeInserted,new Gson().toJson(mMapSleepMaster));

                                stepMasterArray = new ArrayList<>();
                            }
                            else {
                                // Until getDataForDay reaches 16, the next block is requested one
                                // second after each completed block. In this class the counter is
                                // only ever reset to 0, never advanced. At 16, all accumulated
                                // records go out in a single broadcast.
                                if (getDataForDay < 16) {
                                    activityData = new ArrayList<>();
                                    h.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, " =====getDataForDay < 16======= " + getDataForDay);
                                            writeGetActivityDataAS97();
                                        }
                                    }, 1000);
                                } else {
                                    getDataForDay = 0;
                                    activityData = new ArrayList<>();
                                    AS97OperationType = "";
                                    Log.d("stepMasterArray","stepMasterArray SIZE => "+stepMasterArray.size());
                                    log.debug(TAG + " Number of records to be inserted : SIZE => " + stepMasterArray.size());
                                    ArrayList<AS87Measurement> stepMasterArrayToBeInserted = new ArrayList<>();
                                    stepMasterArrayToBeInserted.addAll(stepMasterArray);
                                    stepMasterArray.removeAll(stepMasterArray);
                                    broadcastData(stepMasterArrayToBeInserted,new Gson().toJson(mMapSleepMaster));
                                    stepMasterArray = new ArrayList<>();
                                }
                            }

                        }
                    }
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == 7 && m_data[3] == -2 && m_data[4] == 1 && m_data[5] == -19)// for camera notification
                {
                    log.debug(TAG + " Open Camera Request ");
                    OpenCamera();
                }
                else if (m_data[0] == -34 && m_data[1] == 6 && m_data[2] == 16 && m_data[3] == -19)// for find my phone notification
                {
                    log.debug(TAG + " find Phone Request");
                    PlayingRingTone();
                }else if (m_data[0] == -34 && m_data[1] == 1 && m_data[2] == 9 && m_data[3] == -2) /// Notify Get Alarm Response
                {
                    broadcastGetAlarmResponse(m_data);
                }
                else if(AS97OperationType.equalsIgnoreCase("GETHEARTRATEHISTORYDATA")) {
                    if(characteristic.getUuid().toString().equalsIgnoreCase("7905ff01-b5ce-4e99-a40f-4b1e122d00d0"))
                    {
                        Log.d(TAG," => FirstIndication => "+stringBuilder.toString());
                        // If bytes 4 and 5 of the first ff01 indication are zero, there is no
                        // history. An empty list is broadcast and the buffer is reset.
                        if(m_data[4]==(byte)0x00 && m_data[5]==(byte)0x00)
                        {
                            ArrayList<PulseMeasurements> pulseMeasurementArrayList = new ArrayList<>();
                            pulseArray = new ArrayList<>();
                            sendPulseMeasurementBroadcast(pulseMeasurementArrayList);
                        }
                    }
                    else if(characteristic.getUuid().toString().equalsIgnoreCase("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {/// Heart rate history data
                        if(m_data[0] == (byte) 0xDE && m_data[1] == (byte)0xFE) {
                            Log.d(TAG, " => RestNotification => " + stringBuilder.toString());
                            if (m_data[2] == 0x00 && m_data[3] == 0x00) {
                                Log.d(TAG," => 00 00 Notification => "+stringBuilder.toString()+"receivedData.length => "+m_data.length+"hrDataTotalSize => "+hrDataTotalSize);
                                // Only the first packet, the one with bytes 2 and 3 both zero,
                                // carries the total size as a big-endian 16-bit value in bytes 4
                                // and 5, and its payload starts at byte 6. Later packets carry
                                // payload from byte 4.
                                hrDataTotalSize = ((m_data[4] & 0xFF)<<8)+(m_data[5] & 0xFF);
                                for (int i = 6; i < m_data.length; i++) {
                                    pulseArray.add(m_data[i]);
                                    checksumCount += 1;
                                }
                            } else {
                                Log.d(TAG," => Other than 00 00 Notification => "+stringBuilder.toString()+"receivedData.length => "+m_data.length);
                                for (int i = 4; i < m_data.length; i++) {
                                    pulseArray.add(m_data[i]);
                                    checksumCount += 1;
                                }
                            }

                            if (pulseArray != null) {
                                Log.d(TAG," => pulseArray SIZE : "+pulseArray.size());
                                Log.d(TAG," => checksumCount" + checksumCount + " hrDataTotalSize => "+hrDataTotalSize);
                                // The transfer is complete when checksumCount equals the announced
                                // size or the size plus 2. For example, size bytes 0x01, 0x2C give
                                // 300, so the list is parsed and broadcast once 300 or 302 payload
                                // bytes have been counted.
                                if (checksumCount == hrDataTotalSize + 2 || checksumCount == hrDataTotalSize) {
                                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", " checksumCount => " + checksumCount + " hrDataTotalSize => "+hrDataTotalSize, 1, true);
                                    ArrayList<PulseMeasurements> pulseMeasurementList = BleUtilities.prepareHeartrateData(pulseArray,getApplicationContext());
                                    pulseArray = new ArrayList<>();
                                    sendPulseMeasurementBroadcast(pulseMeasurementList);
                                }
                            }
                        }

                    }
                }
                else if(m_data[0] == (byte) 0xdE && m_data[1]==(byte) 0x002 && m_data[2]==(byte)0x09 && m_data[3]==(byte)0xFE)/// Delete data notification
                {
                    Log.d(TAG, "=> Delete Data Notification => " + stringBuilder.toString());
                    sendDeleteBroadcast();
                }
                else if(AS97OperationType.equalsIgnoreCase("GETHEARTRATECOUNTHISTORYDATA")) {
                    Log.d(TAG," => Count => "+stringBuilder.toString());
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", " receive GETHEARTRATECOUNTHISTORYDATA ", 1, true);
                    // A zero count in bytes 4 and 5 gives an empty result straight away. Otherwise
                    // the buffer is cleared and the history is requested.
                    if (m_data[4] == 0 && m_data[5] == 0) {
                        ArrayList<PulseMeasurements> pulseMeasurementArrayList = new ArrayList<>();
                        sendPulseMeasurementBroadcast(pulseMeasurementArrayList);
                    } else {
                        pulseArray = new ArrayList<>();
                        getHeartRateHistoryData();
                    }
                }
            } catch (Exception e) {
                log.error(TAG + " onConnection State Changes error : " + e.getMessage());
            }
        }
    };

    Calendar calendar = Calendar.getInstance();
    private int index = 0;
    SimpleDateFormat sleepDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Counts the heart-rate payload bytes buffered so far and is compared against hrDataTotalSize.
     */
    private int checksumCount = 0;
    HashMap<String, HashMap<String, Integer>> mMapSleepMaster = new HashMap<>();
    boolean isDescriptor1Failed = true;
    boolean isDescriptor2Failed = true;
    boolean isDescriptor3Failed = true;
    private ArrayList<byte[]> arrayActivityData = new ArrayList<>();
    private int activityDataBlockCount = 0;
    ArrayList<AS87Measurement> stepMasterArray = new ArrayList<>();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Holds activity bytes from ff02. It must be empty for a header packet to be accepted.
     */
    List<Short> activityData = new ArrayList<>();
    private int activityDataLength = 0;
    protected ArrayList<Byte> pulseArray = new ArrayList<>();

}
