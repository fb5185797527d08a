/*
 * Runs an Android service that finds an SR-BF788 scale by BLE scanning, connects to it over GATT,
 * bonds if needed, subscribes to its indications and notifications, and relays what it reads to
 * the app as package-restricted broadcasts. Clients drive it with onStartCommand intents whose
 * boolean extras select commands. Most commands call ScaleCommonBLE with the shared GATT object
 * and a characteristic handle, often spaced out by delayed Handler posts. Replies arrive in the
 * GATT callback, are decoded into static received fields or measurement packages, and are
 * announced with the action strings that scaleIntentFilter collects. Static connection flags and
 * the SharedPreferences keys SRBF788MACAddress and isSRBF788DisconnectedButAdded decide whether a
 * scan result starts a connection, while a Timer switches scanning on and off until one succeeds;
 * the disconnect paths reset the cached user values to the same defaults.
 */
package com.dalnenor.bleapi;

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
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SRBF788ScaleService extends Service
{
    /**
     * Characteristic handles that onServicesDiscovered fills by comparing UUID strings; they are
     * public and static so other classes in the process can pass them to GATT calls. No disconnect
     * path clears them, so after a disconnect they still hold objects from the earlier connection
     * until the next discovery overwrites them.
     */
    public static BluetoothGattCharacteristic BatteryLevel;
    public static BluetoothGattCharacteristic BodyCompositionFeature;
    public static BluetoothGattCharacteristic BodyCompositionMeasurement;
    public static BluetoothGattCharacteristic CurrentTime;
    public static BluetoothGattCharacteristic CustomSRBF788_ActivityLevel;
    public static BluetoothGattCharacteristic CustomSRBF788_ScaleSetting;
    public static BluetoothGattCharacteristic CustomSRBF788_TakeMeasurement;
    public static BluetoothGattCharacteristic CustomSRBF788_UserList;
    public static BluetoothGattCharacteristic DatabaseChangeIncrement;
    public static BluetoothGattCharacteristic DateOfBirth;
    public static BluetoothGattCharacteristic FirmwareRevisionString;
    public static BluetoothGattCharacteristic Gender;
    public static BluetoothGattCharacteristic HardwareRevisionString;
    public static BluetoothGattCharacteristic Height;
    public static BluetoothGattCharacteristic ManufacturerNameString;
    public static BluetoothGattCharacteristic ModelNumberString;
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    public static BluetoothGattCharacteristic UserControlPoint;
    public static BluetoothGattCharacteristic UserIndex;
    public static BluetoothGattCharacteristic WeightScaleFeature;
    public static BluetoothGattCharacteristic WeightScaleMeasurement;
    /**
     * CustomSRBF788_ReferWeightBf is read two seconds after the scale setting by the
     * ReadScaleSetting command; unlike the handles above, these four are private.
     */
    private BluetoothGattCharacteristic CustomSRBF788_ReferWeightBf;
    private BluetoothGattCharacteristic IEEE11073_20601;
    private BluetoothGattCharacteristic PnP_ID;
    private BluetoothGattCharacteristic SystemID;

    private final String scaleDeviceName = "SR-BF788";
    /**
     * Handlers bound to the looper of the thread that constructs the service. mHandler1 to
     * mHandler7 carry the seven staggered descriptor writes scheduled after service discovery, and
     * mHandler8 carries the delayed rescan after the reconnect limit. removeHandlers empties all
     * eight, so any stopScanningDevices call also cancels descriptor writes still waiting to run.
     */
    Handler mHandler1 = new Handler();
    Handler mHandler2 = new Handler();
    Handler mHandler3 = new Handler();
    Handler mHandler4 = new Handler();
    Handler mHandler5 = new Handler();
    Handler mHandler6 = new Handler();
    Handler mHandler7 = new Handler();
    Handler mHandler8 = new Handler();
    /**
     * Scale user slot for consent-code writes. Commands that send a consent code store it here,
     * and both the status-133 retry in onCharacteristicWrite and the consent-answer broadcast
     * reuse it, so it must match the user of the latest consent write.
     */
    int userIndex = 0;
    private final static String TAG = SRBF788ScaleService.class.getSimpleName();
    /**
     * Action strings for broadcastUpdate and its variants. Every send also calls setPackage, so
     * only components of this app receive them; clients register for them through
     * scaleIntentFilter.
     */
    public final static String GATT_SRBF788_CONNECTED = "GATT_SRBF788_CONNECTED";
    public final static String GATT_SRBF788_CONNECTING = "GATT_SRBF788_CONNECTING";
    public final static String GATT_SRBF788_DISCONNECTED = "GATT_SRBF788_DISCONNECTED";
    public final static String GATT_SRBF788_SERVICE_DISCOVERED = "GATT_SRBF788_SERVICE_DISCOVERED";
    public final static String RECEIVED_SRBF788_DataUpdated = "RECEIVED_SRBF788_DataUpdated";
    public final static String GATT_SRBF788_CHARACTERISTIC_WRITE = "GATT_SRBF788_CHARACTERISTIC_WRITE";
    public final static String GATT_SRBF788_CHARACTERISTIC_READ = "GATT_SRBF788_CHARACTERISTIC_READ";
    public final static String GATT_SRBF788_CHARACTERISTIC_CHANGED = "GATT_SRBF788_CHARACTERISTIC_CHANGED";
    public final static String GATT_SRBF788_DESCRIPTOR_WRITE = "GATT_SRBF788_DESCRIPTOR_WRITE";
    public final static String GATT_SRBF788_DESCRIPTOR_READ = "GATT_SRBF788_DESCRIPTOR_READ";
    /**
     * Actions announcing decoded values, scale answers and scan or connection events; each one is
     * sent only after the matching field has been updated, so receivers can read the static field
     * directly.
     */
    public static final String RECEIVED_SRBF788_BleConnected = "RECEIVED_SRBF788_BleConnected";
    public static final String RECEIVED_SRBF788_BleDisconnected = "RECEIVED_SRBF788_BLEDisconnected";
    public static final String RECEIVED_SRBF788_BleSRBF788Found = "RECEIVED_SRBF788_BleSRBF788Found";
    public static final String RECEIVED_SRBF788_AllowedToWriteDateTime = "RECEIVED_SRBF788_AllowedToWriteDateTime";
    public static final String RECEIVED_SRBF788_WeightScaleFeature = "RECEIVED_SRBF788_WeightScaleFeature";
    public static final String RECEIVED_SRBF788_BodyCompositionFeature = "RECEIVED_SRBF788_BodyCompositionFeature";
    public static final String RECEIVED_SRBF788_DatabaseChangedIncrement = "RECEIVED_SRBF788_DatabaseChangedIncrement";
    public static final String RECEIVED_SRBF788_DateOfBirth = "RECEIVED_SRBF788_DateOfBirth";
    public static final String RECEIVED_SRBF788_Gender = "RECEIVED_SRBF788_Gender";
    public static final String RECEIVED_SRBF788_Height = "RECEIVED_SRBF788_Height";
    public static final String RECEIVED_SRBF788_ActivityLevel = "RECEIVED_SRBF788_ActivityLevel";
    public static final String RECEIVED_SRBF788_TargetWeight = "RECEIVED_SRBF788_TargetWeight";
    public static final String RECEIVED_SRBF788_Initials = "RECEIVED_SRBF788_Initials";
    public static final String RECEIVED_SRBF788_ScaleSetting = "RECEIVED_SRBF788_ScaleSetting";
    public static final String RECEIVED_SRBF788_UserList = "RECEIVED_SRBF788_UserList";
    public static final String RECEIVED_SRBF788_ReferWeightBf = "RECEIVED_SRBF788_ReferWeightBf";
    public static final String RECEIVED_SRBF788_CurrentTime = "RECEIVED_SRBF788_CurrentTime";
    public static final String RECEIVED_SRBF788_UserIndex = "RECEIVED_SRBF788_UserIndex";
    public static final String RECEIVED_SRBF788_BatteryLevel = "RECEIVED_SRBF788_BatteryLevel";
    public static final String RECEIVED_SRBF788_HardwareRevisionString = "RECEIVED_SRBF788_HardwareRevisionString";
    public static final String RECEIVED_SRBF788_FirmwareRevisionString = "RECEIVED_SRBF788_FirmwareRevisionString";
    public static final String RECEIVED_SRBF788_SoftwareRevisionString = "RECEIVED_SRBF788_SoftwareRevisionString";
    public static final String RECEIVED_SRBF788_DeviceInformation = "RECEIVED_SRBF788_DeviceInformation";
    public static final String RECEIVED_SRBF788_UcpRegisterUserResponse = "RECEIVED_SRBF788_UcpRegisterUserResponse";
    public static final String RECEIVED_SRBF788_UcpConsentCodeResponse = "RECEIVED_SRBF788_UcpConsentCodeResponse";
    public static final String RECEIVED_SRBF788_UcpDeleteUserResponse = "RECEIVED_SRBF788_UcpDeleteUserResponse";
    public static final String RECEIVED_SRBF788_TakeMeasurementResponse = "RECEIVED_SRBF788_TakeMeasurementResponse";
    public static final String RECEIVED_SRBF788_Measurement = "RECEIVED_SRBF788_Measurement";
    public static final String RECEIVED_SRBF788_Read_DatabaseChangedIncrement = "RECEIVED_SRBF788_Read_DatabaseChangedIncrement";
    //// Ble GATT Connection Failure State ////
    public static final String GATT_CONNECTION_FAILED_SRBF788 = "GATT_CONNECTION_FAILED_SRBF788";
    /**
     * Return codes of forceConnect. STATUS_SUCCESS means a new connection was started.
     * STATUS_ACTIVE_CONNECTI has the same value as STATUS_ACTIVE_CONNECTION_EXISTS and means the
     * system already reports the device as GATT-connected.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_GATT_DEACTIVATED = 2;
    public static final int STATUS_ACTIVE_CONNECTION_EXISTS = 3;
    public static final int STATUS_UNKNOWN_ERROR = 15;
    public static final int STATUS_ACTIVE_CONNECTI = 3;
    /**
     * Decides when body composition notifications are broadcast. In the starting mode they only
     * accumulate in receivedMeasurements. A user-control-point consent answer or a
     * take-measurement answer flushes the list and switches to OTHER, after which each new
     * measurement broadcasts the full list. Nothing in this class switches back, and being static
     * the value outlives a service instance within the process.
     */
    public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
    /**
     * Set true only by a GATT_SUCCESS connect. It is cleared by the retry, disconnected and
     * BLE_CONN_FAILED branches of the GATT callback and by the adapter-off receiver. While it is
     * true, scan results never start a connection and the scan timer never restarts scanning.
     */
    public static boolean isConnected = false;
    /**
     * Shared GATT client. connectDevice stores the result of connectGatt, and every connection and
     * discovery callback overwrites it with the callback's gatt; disconnect paths set it to null.
     * Commands pass whatever it holds at the moment they run, including delayed ones posted
     * seconds earlier.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    /**
     * Weight half of a measurement, waiting for the next body composition notification to complete
     * it.
     */
    public static ReceivedMeasurementPackage tmpMeasurement = null;
    /**
     * Measurements collected during this connection and sent as JSON. onCreate creates the list,
     * the disconnect paths set it to null, and the body composition handler recreates it when it
     * is null.
     */
    public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;

    /**
     * Decoded user values. A value of -1 means nothing has been read yet in this process, and -2
     * means the scale returned 0xFF for the field. The disconnect paths set gender to 0, height to
     * 170 and activity level to 3.
     */
    public static int receivedGender = -1;
    /**
     * Counts consecutive reconnect attempts after a failing connection status. Values 0 through 5
     * each trigger forceConnect and count up, so after six retries the value 6 makes the next
     * failure give up; a successful connect resets it to 0.
     */
    int flagForReConnect = 0;
    public static Date receivedDateOfBirth = null;
    public static int receivedHeight = -1;
    public static int receivedActivityLevel = -1;
    public static byte[] receivedScaleSetting = null;
    public static ArrayList<byte[]> receivedUserList = null;
    public static byte[] receivedReferWeightBf = null;
    public static int receivedBatteryLevel = -1;
    public static long receivedDatabaseChangedIncrement = -1;
    public static String receivedHardwareRevisionString = null;
    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;
    public byte[] receivedWeightScaleFeature = null;
    public byte[] receivedBodyCompositionFeature = null;
    public int receivedUserIndex = -1;
    public String receivedInitials = null;
    public int receivedTargetWeight = -1;
    public Date receivedCurrentTime = null;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Consent code for the user control point, defaulting to 1234. Commands overwrite it, and both
     * the register-user answer and the status-133 retry write whatever it holds. Because it is
     * static, it carries over to a new service instance in the same process.
     */
    private static int consentcode = 1234;
    /**
     * Performs the encoding and the GATT request for every command. It is created in onCreate,
     * which Android runs before any onStartCommand.
     */
    private ScaleCommonBLE scaleCommonBLE;
    private Scale scale;

    /**
     * slf4j logger named scale_log, created in onCreate. Code that logs through it, including the
     * scan callbacks, relies on onCreate having run.
     */
    private Logger log = null;
    private BluetoothDevice bluetoothDevice;
    private boolean isScanningBluetooth = false;
    private ScanCallback mScanCallback = null;
    /**
     * True while a scan started by this class is believed active; startScanningDevice checks it so
     * that startScan is not issued twice with the same callback.
     */
    private boolean mIsScanning = false;
    /**
     * The ConnectionPreferences store. SRBF788MACAddress, the paired scale's address, is only read
     * here. isSRBF788DisconnectedButAdded is set true when a known scale disconnects or is seen
     * again and false when no address is stored, which steers the scan callbacks between address
     * match and name match. Connection status, time, and the name and address of the last scale
     * are written for other readers.
     */
    private SharedPreferences sharedPreferences = null;
    private int deviceBondState;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    /**
     * Counts write failures with status 133; the consent code is rewritten while the count is at
     * most 2.
     */
    private int reWriteOn133 = 0;
    private byte advertisementByte;
    /**
     * Low-latency scan settings built in onCreate; they stay null when the device has no Bluetooth
     * adapter.
     */
    private ScanSettings mScanSettings = null;
    private boolean fromScale = false;
    /**
     * Keeps startScanningDevices from scheduling a second timer. cancelTask, BackgroundDisconnect
     * and every timer run clear it, so a call made after the first tick cancels the timer and
     * schedules it again.
     */
    private static boolean isTimerCalledOnce = false;
    /**
     * Scan phase flag. startScanningDevice sets it and stopScanningDevice clears it, even when the
     * adapter is off; the timer task reads it to decide whether the next tick starts or stops the
     * scan.
     */
    private static boolean currentScanningMode = false;
    /**
     * True from the moment connectDevice begins until a failure or disconnect branch clears it.
     * The scan callbacks check it, so repeated advertisements of the same scale don't start a
     * second connection while the first is pending. It differs from the
     * isDeviceConnected(BluetoothDevice) method, which asks the system.
     */
    private boolean isDeviceConnected = false;

    /**
     * Marks a delete-user flow. While it is true, a consent answer sends the delete command
     * instead of a consent broadcast, and take-measurement notifications are ignored; the delete
     * answer clears it.
     */
    private static boolean isCalledFromDeleteUser = false;

    //For User list Broadcasting
    private static boolean isScaleListBroadcast = false;

    // For findind Reconnected devices
    private TimerTask timerTask = null;
    /**
     * Periodic scan timer. Its TimerTask runs on the Timer's own background thread, not on the
     * main thread.
     */
    private Timer timer = null;

    /**
     * Tag added to the next user-list broadcast. ReadBatteryLevel sets it to DeviceInformation
     * when its intent has a UserListFor key, and each user-list broadcast resets it to an empty
     * string.
     */
    private String userListFor = "";

    /**
     * Same value as BluetoothAdapter.ACTION_STATE_CHANGED; onCreate registers it to hear adapter
     * on and off changes.
     */
    private String EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION = "android.bluetooth.adapter.action.STATE_CHANGED";

    /**
     * Receiver for adapter state changes. When Bluetooth is reported off, it repeats the
     * STATE_DISCONNECTED handling of the GATT callback: it clears the flags, applies the scan
     * policy, saves the last connection, drops the GATT client, resets the cached values and
     * broadcasts the disconnect.
     */
    private class BluetoothStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.debug(TAG, "BluetoothStateChangeReceiver Action: " + action);
            if(EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION.equals(action)){
                log.debug(TAG, "Bluetooth State Changed");
                // Reads the system setting bluetooth_on rather than the state extra of the intent.
                // A value above 0 counts as on and only logs; anything else, including a missing
                // setting read as 0, is treated as off.
                if (Settings.System.getInt(context.getContentResolver(), "bluetooth_on", 0) > 0) {
                    log.debug(TAG, "Bluetooth on");
                }else {
                    // Both flags are cleared so that scan results can start a connection again.
                    isConnected = false;
                    isDeviceConnected = false;

                    log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));

                    // A stored scale address means the app has a paired scale. The flag is marked
                    // so that scan results are matched by that address, then periodic scanning
                    // restarts in the foreground or scanning stops in the background.
                    if (sharedPreferences != null && sharedPreferences.getString("SRBF788MACAddress", null) != null) {
                        sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", true).apply();
                        log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/stopScanningDevice STATE_DICONNECTED");
                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                            startScanningDevices();
                        else
                            stopScanningDevice();
                    } else if (sharedPreferences != null) {
                        // No stored address: the flag is cleared so that a scan can connect to any
                        // device named exactly SR-BF788, and scanning stops.
                        sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).apply();
                        stopScanningDevices();
                    }
                    // Saved before the GATT object is dropped, because the name and address come
                    // from its device.
                    if (sharedPreferences != null && mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                        BleConstants.lastConnectionTimeStamp = new Date().getTime();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("ConnectionStatusSRBF788", false);
                        editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                        editor.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName());
                        editor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress());
                        editor.apply();
                    }
                    // mBluetoothGatt is static, so delayed commands that run after this point pass
                    // null to ScaleCommonBLE. On this path the object is disconnected but not
                    // closed.
                    if(mBluetoothGatt != null){
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt = null;
                    }
                    // Uses the same defaults as the other disconnect paths: activity level 3,
                    // gender 0, height 170, change increment 0, and null for the rest.
                    receivedActivityLevel = 3;
                    receivedDateOfBirth = null;
                    receivedGender = 0;
                    receivedHeight = 170;
                    receivedUserList = null;
                    receivedDatabaseChangedIncrement = 0;
                    receivedScaleSetting = null;
                    receivedSoftwareRevisionString = null;
                    receivedReferWeightBf = null;
                    receivedFirmwareRevisionString = null;
                    receivedMeasurements = null;
                    mBluetoothGatt = null;
                    // This broadcast carries ResponseValue 0, whereas the GATT callback sends the
                    // real status.
                    broadcastUpdate(GATT_SRBF788_DISCONNECTED, 0);
                    log.debug(TAG, "Bluetooth off");

                }
            }
        }
    }
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();

    // Intent Filter
    public static IntentFilter scaleIntentFilter() {
        // Filter that clients register with to receive this service's broadcasts. It also includes
        // the system action BluetoothDevice.ACTION_BOND_STATE_CHANGED, so clients using it also
        // see bond changes for any device.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GATT_SRBF788_CONNECTED);
        intentFilter.addAction(GATT_SRBF788_CONNECTING);
        intentFilter.addAction(GATT_SRBF788_DISCONNECTED);
        intentFilter.addAction(GATT_SRBF788_SERVICE_DISCOVERED);
        intentFilter.addAction(GATT_SRBF788_CHARACTERISTIC_WRITE);
        intentFilter.addAction(GATT_SRBF788_CHARACTERISTIC_READ);
        intentFilter.addAction(GATT_SRBF788_CHARACTERISTIC_CHANGED);
        intentFilter.addAction(GATT_SRBF788_DESCRIPTOR_WRITE);
        intentFilter.addAction(GATT_SRBF788_DESCRIPTOR_READ);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(RECEIVED_SRBF788_BleConnected);
        intentFilter.addAction(RECEIVED_SRBF788_BleDisconnected);
        intentFilter.addAction(RECEIVED_SRBF788_BleSRBF788Found);
        intentFilter.addAction(RECEIVED_SRBF788_AllowedToWriteDateTime);
        intentFilter.addAction(RECEIVED_SRBF788_UcpRegisterUserResponse);
        intentFilter.addAction(RECEIVED_SRBF788_UcpConsentCodeResponse);
        intentFilter.addAction(RECEIVED_SRBF788_UcpDeleteUserResponse);
        intentFilter.addAction(RECEIVED_SRBF788_TakeMeasurementResponse);

        intentFilter.addAction(RECEIVED_SRBF788_WeightScaleFeature);
        intentFilter.addAction(RECEIVED_SRBF788_BodyCompositionFeature);
        intentFilter.addAction(RECEIVED_SRBF788_DatabaseChangedIncrement);
        intentFilter.addAction(RECEIVED_SRBF788_DateOfBirth);
        intentFilter.addAction(RECEIVED_SRBF788_Gender);
        intentFilter.addAction(RECEIVED_SRBF788_Height);
        intentFilter.addAction(RECEIVED_SRBF788_UserIndex);
        intentFilter.addAction(RECEIVED_SRBF788_ActivityLevel);
        intentFilter.addAction(RECEIVED_SRBF788_Initials);
        intentFilter.addAction(RECEIVED_SRBF788_TargetWeight);
        intentFilter.addAction(RECEIVED_SRBF788_ScaleSetting);
        intentFilter.addAction(RECEIVED_SRBF788_UserList);
        intentFilter.addAction(RECEIVED_SRBF788_ReferWeightBf);
        intentFilter.addAction(RECEIVED_SRBF788_CurrentTime);
        intentFilter.addAction(RECEIVED_SRBF788_BatteryLevel);
        intentFilter.addAction(RECEIVED_SRBF788_HardwareRevisionString);
        intentFilter.addAction(RECEIVED_SRBF788_FirmwareRevisionString);
        intentFilter.addAction(RECEIVED_SRBF788_SoftwareRevisionString);
        intentFilter.addAction(RECEIVED_SRBF788_DeviceInformation);
        intentFilter.addAction(RECEIVED_SRBF788_Measurement);
        intentFilter.addAction(RECEIVED_SRBF788_DataUpdated);

        // ACTIVITY <-> SERVICE Update
        intentFilter.addAction(GATT_CONNECTION_FAILED_SRBF788);
        return intentFilter;
    }

    /**
     * The scan callback is built here, before onCreate runs. It uses log, sharedPreferences and
     * mBluetoothAdapter, which are set in onCreate, so it relies on scanning starting only after
     * onCreate.
     */
    public SRBF788ScaleService() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Advertising records are parsed only for getDeviceName, whose result feeds the
                // log lines; the connect decision below uses the device's own name.
                List<AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
                String deviceName = getDeviceName(result, records);
                Log.d(TAG, "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                Log.d(TAG, "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                // Service UUIDs from the scan record are only logged.
                List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
                if (serviceUuids != null && serviceUuids.size() > 0) {
                    for (ParcelUuid serviceUuid : serviceUuids) {
                        Log.d("DeviceName", "Complete device name : " + deviceName + "\nList of services : " + serviceUuid.getUuid().toString());
                    }
                }
                // Two connect rules follow, and both are skipped while isConnected is true. Rule
                // one reconnects the stored scale by address. Rule two pairs a new scale by exact
                // name when no stored scale is flagged as disconnected.
                log.debug(TAG + " DeviceName : " + deviceName + " : SRBF788MACAddress => " + sharedPreferences.getString("SRBF788MACAddress", null)
                        + " isConnected => " + isConnected + ", isDeviceConnected:" + isDeviceConnected
                        + ", isSRBF788DisconnectedButAdded => " + sharedPreferences.getBoolean("isSRBF788DisconnectedButAdded", false)
                        + " isDeviceConnected => " + isDeviceConnected);
                // Rule one: the name contains SR-BF788, ignoring case, and the address equals the
                // stored SRBF788MACAddress.
                if (result.getDevice().getName() != null && !isConnected
                        && result.getDevice().getName().toLowerCase().contains("SR-BF788".toLowerCase())
                        && sharedPreferences.getString("SRBF788MACAddress", null) != null
                        && result.getDevice().getAddress() != null
                        && sharedPreferences.getString("SRBF788MACAddress", null).equals(result.getDevice().getAddress())) {
                    // commit writes synchronously, so the flag is stored before the connection
                    // starts.
                    sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", true).commit();
                    result.getDevice().getName();
                    // The device is rebuilt from the stored address, which equals the scanned
                    // address here.
                    BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("SRBF788MACAddress", null));
                    // connectDevice sets isDeviceConnected at once, so later advertisements seen
                    // during the attempt are ignored.
                    if (!isDeviceConnected) {
                        broadcastUpdateAfterDeviceFound(RECEIVED_SRBF788_BleSRBF788Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                        connectDevice(remoteDevice);
                    }
                } else if (result.getDevice().getName() != null && !isConnected
                        && result.getDevice().getName().toLowerCase().contains("SR-BF788".toLowerCase())
                        && !sharedPreferences.getBoolean("isSRBF788DisconnectedButAdded", false)
                        && result.getDevice().getName().toLowerCase().equals("SR-BF788".toLowerCase())
                        && !isDeviceConnected) {
                    // Rule two requires the name to equal SR-BF788 ignoring case, which makes the
                    // contains test redundant; for example SR-BF788 passes and SR-BF788-1 does
                    // not. It applies only while no stored scale is flagged as disconnected, so an
                    // app whose known scale is away ignores other scales. The found broadcast goes
                    // out before the connect.
                    broadcastUpdateAfterDeviceFound(RECEIVED_SRBF788_BleSRBF788Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                    connectDevice(result.getDevice());
                }
            }
        };
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Prepares the adapter, logger, measurement list, ScaleCommonBLE, preferences and scanner,
     * then listens for adapter state changes. Without an adapter, the scanner and scan settings
     * stay null, and the scan methods check the adapter before using them.
     */
    @Override
    public void onCreate() {
        BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        this.log = LoggerFactory.getLogger("scale_log");
        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
        scaleCommonBLE = new ScaleCommonBLE();
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // Scanner and settings are built once here; the scan methods fetch the scanner again if it
        // is still null.
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            scanSettingsBuilder.setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY);
            mScanSettings = scanSettingsBuilder.build();
        }

        // Always true here, since the receiver is created together with the field.
        if (bluetoothStateChangeReceiver != null) {
            IntentFilter filter = new IntentFilter(EXTENDED_BLUETOOTH_STATE_CHANGED_ACTION);
            registerReceiver(bluetoothStateChangeReceiver, filter);
        }

        super.onCreate();
    }
    /**
     * Each command is an independent boolean extra checked in this fixed order, so one intent can
     * run several commands. Commands read getExtras() without a null check, which works because
     * the extra that selected the command lives in that same bundle. START_NOT_STICKY means the
     * system does not recreate the service after killing it unless another start request arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Starts the periodic on/off scan, not a single scan.
        if (intent.getBooleanExtra("scale_scanning", false)) {
            fromScale = false;
            Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
            startScanningDevices();
        }

        // Full removal: disconnectDevice removes the bond, resets state and calls stopSelf, then
        // stop and stopScanningDevices end any scanning still running.
        if (intent.getBooleanExtra("RemoveAndDisconnect", false)) {
            disconnectDevice();
            stop();
            stopScanningDevices();
        }

        // Same as RemoveAndDisconnect, except that BackgroundDisconnect keeps the bond.
        if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
            BackgroundDisconnect();
            stop();
            stopScanningDevices();
        }

        // Cancels the scan timer and pending descriptor-write handlers as well as the scan itself.
        if (intent.getBooleanExtra("StopScanning", false)) {
            stopScanningDevices();
        }

        // Writes the phone's current time, then reads the user list four seconds later. Clearing
        // receivedUserList and isScaleListBroadcast first lets the notifications build a fresh
        // list and allows one new user-list broadcast.
        if (intent.getBooleanExtra("writeDateTime", false)) {
            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
            // This Handler is not one of the eight fields, so stopScanningDevices does not cancel
            // the delayed user-list read.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ReaduserList", "ReaduserList");
                    receivedUserList = null;
                    isScaleListBroadcast = false;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_UserList);

                }
            }, 4000);

        }

        // The consent code and the index are stored, so a later retry on status 133 writes the
        // same user.
        if (intent.getBooleanExtra("ReconnectUserData", false)) {

            Log.d("ReconnectUserData", "ReconnectUserData");
            // Falls back to 1234 when the extra is missing, whereas the writeUcpConsentCode
            // command falls back to 0.
            consentcode = intent.getExtras().getInt("ConsentCode", 1234);
            userIndex = intent.getExtras().getInt("UserIndex", 0);

            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }


        // The result arrives in onCharacteristicRead and is broadcast as
        // RECEIVED_SRBF788_DatabaseChangedIncrement.
        if (intent.getBooleanExtra("ReadDbInc", false)) {


            scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
        }


        // Writes the time, then the consent code three seconds later, so that the two GATT writes
        // do not overlap.
        if (intent.getBooleanExtra("ReconnectService", false)) {
            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));

            // Both values are stored in fields before the delayed write, which reads them when it
            // runs; a later command that changes them within the three seconds changes what is
            // written.
            consentcode = intent.getExtras().getInt("ConsentCode", 1234);
            userIndex = intent.getExtras().getInt("UserIndex", 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);

                }
            }, 3000);

        }

        // Reads the lowercase keys consentCode and userIndex, unlike the capitalised keys of the
        // other commands, so callers must use this spelling; the consent code goes out three
        // seconds later.
        if (intent.getBooleanExtra("isForceToRetrive", false)) {

            consentcode = intent.getExtras().getInt("consentCode", 1234);
            userIndex = intent.getExtras().getInt("userIndex", 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);

                }
            }, 3000);

        }


        // Registers a new user on the scale with the consent code. The scale's register answer,
        // handled in onCharacteristicChanged, then writes the consent code for the returned index
        // and broadcasts it.
        if (intent.getBooleanExtra("UserControlPoint", false)) {
            consentcode = intent.getExtras().getInt("ConsentCode", 1234);
            Log.d(TAG, TAG + " OnStartCommand : ConsentCode == " + consentcode);

            scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, consentcode);
        }

        if (intent.getBooleanExtra("updateScaleUserData", false)) {
            // Defaults when extras are missing: gender 0, height 185, activity level 3, change
            // increment 0.
            int gender = intent.getExtras().getInt("Gender", 0);
            int height = intent.getExtras().getInt("Height", 185);
            int activityLevel = intent.getExtras().getInt("ActivityLevel", 3);
            int databaseChangeIncrement = intent.getExtras().getInt("DatabaseChangeIncrement", 0);
            // Get DateOfBirth
            String y = intent.getExtras().getString("Year");
            String m = intent.getExtras().getString("Month");
            String d = intent.getExtras().getString("Day");
            // Year, Month and Day arrive as strings with a one-based month, which becomes
            // Calendar's zero-based month, so "5" becomes index 4. If any of the three is missing
            // or not a number, parseInt throws before set runs, and the current date is written
            // instead. The calendar keeps the current time of day.
            Calendar c = Calendar.getInstance();
            try {
                c.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
            } catch (NumberFormatException e) {
                // On a parse failure the intent's extras are logged, and the writes go ahead with
                // today's date.
                log.error(TAG + "_updateScaleUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""),e);
            }
            Date dob = c.getTime();
            // Writes are spaced one second apart so each can finish before the next, since a
            // BluetoothGatt handles one operation at a time. The order is birth date at 0 s,
            // gender at 1 s, height at 2 s, activity level at 3 s, change increment at 4 s, then a
            // read of the increment at 10.5 s. Each task reads mBluetoothGatt when it runs.
            Handler mHandler = new Handler();

            // The first write goes out at once, using the characteristic handle from the last
            // service discovery.
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
            // add 1st async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);

            // add 2nd delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);

            // add 3rd delayed aysnc task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_ActivityLevel, activityLevel);
                }
            }, 3000);

            // add 4th delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 4000);

            // add 5thdelayed aysnc task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The read-back result is broadcast from onCharacteristicRead once the scale
                    // answers.
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10500);
        }
        // Same sequence as updateScaleUserData without the activity level, so the 3 s slot stays
        // empty.
        if (intent.getBooleanExtra("updateUserProfileData", false)) {
            int gender = intent.getExtras().getInt("Gender", 0);
            int height = intent.getExtras().getInt("Height", 185);
            int databaseChangeIncrement = intent.getExtras().getInt("DatabaseChangeIncrement", 0);
            // Get DateOfBirth
            String y = intent.getExtras().getString("Year");
            String m = intent.getExtras().getString("Month");
            String d = intent.getExtras().getString("Day");
            Calendar c = Calendar.getInstance();
            try {
                c.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateUserProfileData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""),e);
            }
            Date dob = c.getTime();
            Handler mHandler = new Handler();

            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
            // add 1st async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);

            // add 2nd delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);

            // add 4th delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 4000);

            // add 5thdelayed aysnc task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10500);
        }

        // Same writes as updateScaleUserData, but the increment written is always 1. Instead of
        // reading it back, RECEIVED_SRBF788_DatabaseChangedIncrement is sent at 7 s, so listeners
        // see the value that receivedDatabaseChangedIncrement already held.
        if (intent.getBooleanExtra("updateUserData", false)) {
            int gender = intent.getExtras().getInt("Gender", 0);
            int height = intent.getExtras().getInt("Height", 185);
            int activityLevel = intent.getExtras().getInt("ActivityLevel", 3);
            // Get DateOfBirth
            String y = intent.getExtras().getString("Year");
            String m = intent.getExtras().getString("Month");
            String d = intent.getExtras().getString("Day");
            Calendar c = Calendar.getInstance();
            try {
                c.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""),e);
            }
            Date dob = c.getTime();
            Handler mHandler = new Handler();

            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
            // add 1st async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);

            // add 2nd delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);

            // add 3rd delayed aysnc task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_ActivityLevel, activityLevel);
                }
            }, 3000);

            // add 4th delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Writes the constant 1, not a value from the extras.
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1);
                }
            }, 4000);

            // add 5th delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No read comes before this broadcast.
                    broadcastUpdate(RECEIVED_SRBF788_DatabaseChangedIncrement);
                }
            }, 7000);
        }

        // Same writes as updateUserData. The 7 s broadcast is
        // RECEIVED_SRBF788_TakeMeasurementResponse without a ResponseValue extra, unlike the one
        // built from a scale notification.
        if (intent.getBooleanExtra("writeUserData", false)) {
            int gender = intent.getExtras().getInt("Gender", 0);
            int height = intent.getExtras().getInt("Height", 185);
            int activityLevel = intent.getExtras().getInt("ActivityLevel", 3);
            // Get DateOfBirth
            String y = intent.getExtras().getString("Year");
            String m = intent.getExtras().getString("Month");
            String d = intent.getExtras().getString("Day");
            Calendar c = Calendar.getInstance();
            try {
                c.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
            } catch (NumberFormatException e) {
                log.error(TAG + "_writeUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""),e);
            }
            Date dob = c.getTime();
            Handler mHandler = new Handler();

            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
            // add 1st async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);

            // add 2nd delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);

            // add 3rd delayed aysnc task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_ActivityLevel, activityLevel);
                }
            }, 3000);

            // add 4th delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1);
                }
            }, 4000);

            // add 5th delayed async task
            new Handler().postDelayed(new Runnable() {
                // Uses a new Handler rather than mHandler; both post to the same looper, so the
                // timing is unchanged.
                @Override
                public void run() {
                    broadcastUpdate(RECEIVED_SRBF788_TakeMeasurementResponse);
                }
            }, 7000);
        }

        // The scale answers through a take-measurement notification, which onCharacteristicChanged
        // handles.
        if (intent.getBooleanExtra("WriteTakeMeasurement", false)) {
            scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_TakeMeasurement);
        }

        // The consent code falls back to 0 here. The scale's answer arrives as a user control
        // point indication and is broadcast as RECEIVED_SRBF788_UcpConsentCodeResponse.
        if (intent.getBooleanExtra("writeUcpConsentCode", false)) {
            userIndex = intent.getExtras().getInt("UserIndex", 0);
            int consentCode = intent.getExtras().getInt("ConsentCode", 0);
            consentcode = consentCode;

            Log.d("ConsentCode == ", " OnStartCommand : ConsentCode == " + consentcode);

            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,
                    userIndex, consentCode);

            // Reads the change increment after the scale has had five seconds to answer the
            // consent write.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);


        }

        // Same consent write as writeUcpConsentCode, without the follow-up read.
        if (intent.getBooleanExtra("CheckUserPIN", false)) {
            userIndex = intent.getExtras().getInt("UserIndex", 0);
            int consentCode = intent.getExtras().getInt("ConsentCode", 0);
            consentcode = consentCode;
            Log.d("ConsentCode == ", " OnStartCommand : ConsentCode == " + consentcode);

            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,
                    userIndex, consentCode);
        }

        // Writes the activity level, then the change increment one second later, then reads the
        // increment four seconds later.
        if (intent.getBooleanExtra("writeActivityLevel", false)) {
            int activityLevel = intent.getExtras().getInt("ActivityLevel", 3);
            int databaseChangeIncrement = intent.getExtras().getInt("DatabaseChangeIncrement", 0);

            scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_ActivityLevel, activityLevel);

            // add 2nd delayed async task
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 1000);

            // add 3rd delayed async task
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 4000);
        }

        // Reads the scale setting and, two seconds later, the reference weight and body fat
        // characteristic.
        if (intent.getBooleanExtra("ReadScaleSetting", false)) {
            Handler mHandler = new Handler();

            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_ScaleSetting);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passes the private ReferWeightBf handle found during discovery.
                    scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_ReferWeightBf);
                }
            }, 2000);

        }

        if (intent.getBooleanExtra("ReadScaleUnit", false)) {
            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_ScaleSetting);
        }

        // Starts the battery read together with the three revision strings, then reads the user
        // list seven seconds later.
        if (intent.getBooleanExtra("ReadBatteryLevel", false)) {
            Bundle mUserListForBundle = intent.getExtras();
            // Only the presence of the UserListFor key matters, not its value. It is captured now,
            // and the task below applies it just before reading the list.
            boolean userListForDeviceInformation = mUserListForBundle.containsKey("UserListFor");
            Handler mHandler = new Handler();
            scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG, mBluetoothGatt, HardwareRevisionString, FirmwareRevisionString, SoftwareRevisionString, BatteryLevel);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userListForDeviceInformation)
                        userListFor = "DeviceInformation";

                    receivedUserList = null;
                    isScaleListBroadcast = false;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_UserList);
                }
            }, 7000);
        }

        // Defaults: unit 1 and both thresholds 0. Language and time format are passed as null when
        // missing.
        if (intent.getBooleanExtra("WriteUnit", false)) {
            int Unit = intent.getExtras().getInt("Unit", 1);
            log.debug(TAG + " Unit => " + Unit);
            int weightThreshold = intent.getExtras().getInt("weightThreshold", 0);
            log.debug(TAG + " weightThreshold => " + weightThreshold);
            int bodyFatThreshold = intent.getExtras().getInt("bodyFatThreshold", 0);
            log.debug(TAG + " bodyFatThreshold => " + bodyFatThreshold);
            String language = intent.getExtras().getString("Language");
            String timeFormat = intent.getExtras().getString("TimeFormat");

            scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_ScaleSetting, Unit, weightThreshold, bodyFatThreshold, Scale.ScaleType.SRBF788, language, timeFormat);
        }

        // Waits three seconds, then resets the list and the broadcast flag just before the
        // user-list read.
        if (intent.getBooleanExtra("ReadUserList", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    receivedUserList = null;
                    isScaleListBroadcast = false;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF788_UserList);
                }
            }, 3000);
        }

        // Sets the delete flag before the consent write, so the scale's consent answer, not any
        // caller, issues the delete command.
        if (intent.getBooleanExtra("DeleteUser", false)) {
            userIndex = intent.getExtras().getInt("UserIndex", 0);
            consentcode = intent.getExtras().getInt("ConsentCode", 0);

            // Stays set until the scale's delete answer (request op 3) arrives.
            isCalledFromDeleteUser = true;
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        if (intent.getBooleanExtra("readUserData", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomSRBF788_ActivityLevel);
        }

        // Reads the user characteristics, then the change increment five seconds later.
        if (intent.getBooleanExtra("readUserDataAfterUserAssign", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomSRBF788_ActivityLevel);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }

        // Calls the GATT object directly instead of going through ScaleCommonBLE, so it needs a
        // live connection; the value arrives as RECEIVED_SRBF788_ActivityLevel.
        if (intent.getBooleanExtra("GetActivityLevel", false)) {
            mBluetoothGatt.readCharacteristic(CustomSRBF788_ActivityLevel);
        }

        return START_NOT_STICKY;
    }
    /**
     * Drops the connection without removing the bond. It disconnects, stops the scan timer, resets
     * cached values, broadcasts RECEIVED_SRBF788_BleDisconnected, cancels pending handlers through
     * stopScanningDevices, and stops the service. The GATT object is disconnected but not closed.
     */
    private void BackgroundDisconnect() {
        log.debug(TAG + " BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
                Log.d(TAG, "Disconnected with the device : " + deviceName + " MAC Address => " + mBluetoothGatt.getDevice().getAddress());
            }
        } catch (Exception e) {
            Log.e(TAG,"BackgroundDisconnect",e);
            log.error(TAG + e.getMessage());
        }
        cancelTask();
        cancelTimer();
        isTimerCalledOnce = false;
        receivedActivityLevel = 3;
        receivedDateOfBirth = null;
        receivedGender = 0;
        receivedHeight = 170;
        receivedUserList = null;
        receivedDatabaseChangedIncrement = 0;
        receivedScaleSetting = null;
        receivedSoftwareRevisionString = null;
        receivedReferWeightBf = null;
        receivedFirmwareRevisionString = null;
        receivedMeasurements = null;
        mBluetoothGatt = null;
        // Sent even when there was no connection to drop.
        broadcastUpdate(RECEIVED_SRBF788_BleDisconnected);
        // Also empties mHandler1 to mHandler7, so when a descriptor-write failure calls this
        // method, the remaining descriptor writes never run.
        stopScanningDevices();
        stopSelf();
    }
    /**
     * Handles connection changes, discovery, reads, writes and notifications for the scale. The
     * branches in onConnectionStateChange are tried in this order: success with connected, a
     * retryable failure status, disconnected, BLE_CONN_FAILED, then anything else.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, TAG + " onConnectionStateChange-->status :" + status + ", newState :" + newState);
            log.debug(TAG + " : onConnectionStateChange--> status :" + status + ", newState :" + newState);
            // Adopts the callback's gatt first, so every branch below works on the object that
            // reported the change.
            mBluetoothGatt = gatt;
            // Connected: stops scanning, resets the retry counter, saves the connection, tells
            // clients, then discovers services. Descriptor setup waits for onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                stopScanningDevices();
                flagForReConnect=0;
                isConnected = true;

                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    editor.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName());
                    editor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress());
                    editor.putBoolean("ConnectionStatusSRBF788", true);
                    // commit stores the connection status before the broadcast below.
                    editor.commit();
                }
                Log.d("device_connected", "Device connected : " + mBluetoothGatt.getDevice().getName());
                // Kept for onServicesDiscovered, which reads the bond state again before deciding
                // whether to bond.
                bluetoothDevice = mBluetoothGatt.getDevice();
                deviceBondState = bluetoothDevice.getBondState();

                if (mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_SRBF788_BleConnected broadcast");
                    broadcastUpdateConnected(RECEIVED_SRBF788_BleConnected, mBluetoothGatt.getDevice().getAddress(), mBluetoothGatt.getDevice().getName());
                }
                // Attempts to discover services after successful connection
                mBluetoothGatt.discoverServices();
            } else if ((status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34 )) {
                // Status 133, GATT_FAILURE or 34, in any state. The connection is retried up to
                // six times through forceConnect, which closes the old client and connects again
                // unless the system still reports the device as connected.
                Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                isConnected = false;
                isDeviceConnected = false;
                if (flagForReConnect <6) {
                    // mBluetoothGatt equals gatt here, since it was assigned at the top of the
                    // callback.
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                } else {
                    // Retry limit reached: disconnectDevice removes the bond and resets state,
                    // this client is closed, and a scan starts one second later.
                    disconnectDevice();
                    // disconnectDevice has already set mBluetoothGatt to null, so the callback's
                    // own gatt is the one closed.
                    gatt.close();
                    //Start Scanning after Disconnection
                    mHandler8.postDelayed(new Runnable() {
                        // Posted after disconnectDevice, whose removeHandlers would otherwise have
                        // cleared it. It starts a single scan rather than the periodic timer.
                        @Override
                        public void run() {
                            startScanningDevice();
                        }
                    }, 1000);
                    Log.d("Reconnect 133", "limit exceed for flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Disconnected with any status not handled above, including GATT_SUCCESS.
                log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + status + ", newState :" + newState);
                isConnected = false;
                isDeviceConnected = false;

                log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));

                // Same scan policy as the adapter-off receiver. With a stored scale, it is flagged
                // as disconnected-but-added and scanning restarts; without one, the flag is
                // cleared and scanning stops.
                if (sharedPreferences.getString("SRBF788MACAddress", null) != null) {
                    sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", true).commit();
                    // Start Scannning Device

                    log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/stopScanningDevice STATE_DICONNECTED");
                    // Periodic scanning restarts only when BleUtilities.isAppIsInBackground
                    // returns false; otherwise the scan is stopped.
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                        startScanningDevices();
                    else {
                        stopScanningDevice();
                    }

                } else {
                    sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();
                    stopScanningDevices();
                }
                Log.d("STATE_DISCONNECTED", "STATE_DISCONNECTED");

                //Save the connection Status & Last Connection Time Stamp
                if (sharedPreferences != null && mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                    // Saved while mBluetoothGatt still refers to the device.
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusSRBF788", false);
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    editor.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName());
                    editor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress());
                    editor.commit();
                }
                // This client is closed here as well as disconnected; connectDevice always creates
                // a new one for the next connection.
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
                receivedActivityLevel = 3;
                receivedDateOfBirth = null;
                receivedGender = 0;
                receivedHeight = 170;
                receivedUserList = null;
                receivedDatabaseChangedIncrement = 0;
                receivedScaleSetting = null;
                receivedSoftwareRevisionString = null;
                receivedReferWeightBf = null;
                receivedFirmwareRevisionString = null;
                receivedMeasurements = null;
                mBluetoothGatt = null;
                // The disconnect status goes to listeners as ResponseValue.
                broadcastUpdate(GATT_SRBF788_DISCONNECTED, status);
            } else if ((newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED)) {

                // Connection failure reported as BLE_CONN_FAILED in newState or status. The code
                // cleans up and informs clients through GATT_CONNECTION_FAILED_SRBF788;
                // disconnectDevice removes the bond and stops the service.
                try {
                    isConnected = false;
                    isDeviceConnected = false;
                    disconnectDevice();
                    gatt.disconnect();
                    gatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt = null;
                    }
                } catch (Exception e) {
                    log.error(TAG + " OnConnectionStateChange : BLE_CONN_FAILED error : " + e.getMessage());
                } finally {
                    // Sent from finally, so clients hear of the failure even when cleanup throws.
                    broadcastForConnectionFailed();
                }

            } else {
                // Any combination not matched above is treated as a lost connection: the client is
                // closed, values are reset and the status is broadcast. Unlike the disconnected
                // branch, this one neither clears the connection flags nor restarts scanning.
                Log.d("commandnotwrite", "command not write successfully.");
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                receivedActivityLevel = 3;
                receivedDateOfBirth = null;
                receivedGender = 0;
                receivedHeight = 170;
                receivedUserList = null;
                receivedDatabaseChangedIncrement = 0;
                receivedScaleSetting = null;
                receivedSoftwareRevisionString = null;
                receivedReferWeightBf = null;
                receivedFirmwareRevisionString = null;
                receivedMeasurements = null;
                mBluetoothGatt = null;
                broadcastUpdate(GATT_SRBF788_DISCONNECTED, status);
            }
        }

        // Maps the discovered characteristics to the handle fields, makes sure the scale is
        // bonded, then enables indications or notifications one at a time.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered-->status : " + status);
            log.debug(TAG + " onServicesDiscovered-->status : " + status);
            // Adopted before the checks, so the loop and the bond check read from this gatt.
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("onService : Success", "onServiceDiscovered : Success");
                log.debug(TAG + " onServicesDiscovered-->status : Success");
                try {
                    List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
                    // A null list returns without cleanup, while an empty list takes the else
                    // branch below, which disconnects and rescans.
                    if (gattServices == null) {
                        return;
                    }
                    if (gattServices.size() > 0) {
                        for (int i = 0; i < gattServices.size(); i++) {
                            BluetoothGattService gattService = gattServices.get(i);
                            String serviceUUID = gattService.getUuid().toString();

                            log.debug(TAG + " : " + i + ": " + SupportedServices.lookup(serviceUUID, "Unknown Service"));

                            // enumerate all characteristics on this service
                            List<BluetoothGattCharacteristic> chars = gattService.getCharacteristics();
                            // Matching compares the lowercase string from UUID.toString with the
                            // SupportedServices constants, so those constants must be lowercase. A
                            // UUID found in more than one service keeps the handle from the last
                            // one.
                            for (int j = 0; j < chars.size(); j++) {
                                BluetoothGattCharacteristic gattCharacteristic = chars.get(j);
                                String characteristicUUID = gattCharacteristic.getUuid().toString();
                                log.debug(TAG + "   " + j + ": " + SupportedServices.lookup(characteristicUUID, "Unknown Service"));
                                if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                                    WeightScaleFeature = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                                    WeightScaleMeasurement = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                                    BodyCompositionFeature = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                                    BodyCompositionMeasurement = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                                    DateOfBirth = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                                    Gender = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_Height)) {
                                    Height = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                                    DatabaseChangeIncrement = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                                    UserIndex = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                                    UserControlPoint = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_ScaleSetting)) {
                                    CustomSRBF788_ScaleSetting = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_UserList)) {
                                    CustomSRBF788_UserList = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_ActivityLevel)) {
                                    CustomSRBF788_ActivityLevel = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_TakeMeasurement)) {
                                    CustomSRBF788_TakeMeasurement = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_ReferWeightBf)) {
                                    CustomSRBF788_ReferWeightBf = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                                    CurrentTime = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                                    BatteryLevel = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {
                                    ManufacturerNameString = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {
                                    ModelNumberString = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                                    HardwareRevisionString = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                                    FirmwareRevisionString = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                                    SoftwareRevisionString = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISITC_SystemID)) {
                                    SystemID = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601)) {
                                    IEEE11073_20601 = chars.get(j);
                                } else if (characteristicUUID.equals(SupportedServices.CHARACTERISTIC_PnP_ID)) {
                                    PnP_ID = chars.get(j);
                                }
                            }
                        }
                        addLog("---------------------------------------");

                        // The bond state is read again because discovery also runs after bonding,
                        // started from bondStateChangeReceiver.
                        bluetoothDevice = mBluetoothGatt.getDevice();
                        deviceBondState = bluetoothDevice.getBondState();
                        addLog("-----------------  onServicesDiscovered-->deviceBondState " + deviceBondState + "-------------------------");
                        // If the device is bonded or still bonding, descriptor setup goes ahead.
                        // If it is not bonded, bonding starts and the method returns;
                        // bondStateChangeReceiver runs discoverServices once the bond is made,
                        // which brings control back here with the device bonded.
                        if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                            addLog("SYSTEM INFO: Device is bonded");
                        } else if (deviceBondState == BluetoothDevice.BOND_NONE) {
                            // Registered before createBond, so no bond-state broadcast is missed.
                            registerReceiverBondStateChangeReceiver();
                            addLog("SYSTEM INFO: Device is not bonded - createBond");
                            bluetoothDevice.createBond();
                            return;
                        }
                        // Needs at least one of the seven characteristics, yet schedules all seven
                        // descriptor writes; each one that setDescriptor cannot queue takes its
                        // failure path.
                        if (WeightScaleMeasurement != null || BodyCompositionMeasurement != null || DatabaseChangeIncrement != null
                                || UserControlPoint != null || CustomSRBF788_UserList != null || CustomSRBF788_TakeMeasurement != null
                                || CurrentTime != null) {


                            // Seven descriptor writes run at 700 ms, 1.4, 2.1, 2.8, 3.5, 4.2 and
                            // 4.8 s, so each GATT write has time to finish before the next. A
                            // failure calls BackgroundDisconnect, whose removeHandlers cancels the
                            // writes still pending, then restarts periodic scanning when the app
                            // is not in the background.
                            mHandler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // setDescriptor reads mBluetoothGatt when the task runs; if a
                                    // disconnect has set it to null, the write fails and the
                                    // failure path runs.
                                    if (setDescriptor(WeightScaleMeasurement)) {
                                        addLog("WeightScaleMeasurement SUCCESS");
                                    } else {
                                        addLog("WeightScaleMeasurement FAILED");
                                        BackgroundDisconnect();
                                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail WEgithScaleMeasurement");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                                            startScanningDevices();
                                    }
                                }
                            }, 700);

                            mHandler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(BodyCompositionMeasurement)) {
                                        addLog("BodyCompositionMeasurement SUCCESS");
                                    } else {
                                        addLog("BodyCompositionMeasurement FAILED");
                                        BackgroundDisconnect();
                                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail BodyComposition");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                                            startScanningDevices();
                                    }
                                }
                            }, 1400);

                            mHandler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(DatabaseChangeIncrement)) {
                                        addLog("DatabaseChangeIncrement SUCCESS");

                                    } else {
                                        addLog("DatabaseChangeIncrement FAILED");
                                        BackgroundDisconnect();
                                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail DatabaseChangeIncrement");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                                            startScanningDevices();
                                    }
                                }
                            }, 2100);

                            mHandler4.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(UserControlPoint)) {
                                        addLog("UserControlPoint SUCCESS");

                                    } else {
                                        addLog("UserControlPoint FAILED");
                                        BackgroundDisconnect();
                                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail UserControlPoint");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                                            startScanningDevices();
                                    }
                                }
                            }, 2800);

                            mHandler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(CustomSRBF788_UserList)) {
                                        addLog("CustomSRBF788_UserList SUCCESS");

                                    } else {
                                        addLog("CustomSRBF788_UserList FAILED");
                                        BackgroundDisconnect();
                                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail USerList");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                                            startScanningDevices();
                                    }
                                }
                            }, 3500);

                            mHandler6.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(CustomSRBF788_TakeMeasurement)) {
                                        addLog("CustomSRBF788_TakeMeasurement SUCCESS");

                                    } else {
                                        addLog("CustomSRBF788_TakeMeasurement FAILED");
                                        BackgroundDisconnect();
                                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail TakeMeasurement");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                                            startScanningDevices();
                                    }
                                }
                            }, 4200);

                            mHandler7.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(CurrentTime)) {
                                        addLog("CurrentTime SUCCESS");
                                        // Two seconds after the CurrentTime descriptor write was
                                        // queued, clients get
                                        // RECEIVED_SRBF788_AllowedToWriteDateTime, the last step
                                        // of connection setup. It is sent only if the connection
                                        // still exists at that moment.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mBluetoothGatt != null) {
                                                    addLog("Before sending RECEIVED_SRBF788_BleConnected broadcast");
                                                    broadcastUpdateConnected(RECEIVED_SRBF788_AllowedToWriteDateTime, mBluetoothGatt.getDevice().getAddress(), mBluetoothGatt.getDevice().getName());
                                                }
                                            }
                                        }, 2000);

                                    } else {
                                        addLog("CurrentTime FAILED");
                                        BackgroundDisconnect();
                                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CurrentTime");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                                            startScanningDevices();
                                    }
                                }
                            }, 4800);
                        }
                    } else {
                        // An empty service list drops the connection and rescans when in the
                        // foreground.
                        addLog(TAG + " : did not get Services : Services NULL");
                        BackgroundDisconnect();
                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Service Null");
                        if (!BleUtilities.isAppIsInBackground(getApplicationContext()))
                            startScanningDevices();
                    }
                } catch (Exception e) {
                    // Exceptions are only logged; the connection stays up without its descriptors
                    // set.
                    addLog("EXCEPTION: in receiveGattServiceDiscovered");

                }
            } else {
                // A failed discovery is only logged; no retry or disconnect follows.
                addLog("onServicesDiscovered Failed");
            }
        }

        // Successful writes are only logged. Status 133 on any characteristic rewrites the consent
        // code with the stored userIndex and consentcode; other failures are logged.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, TAG + " onCharacteristicWrite => " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    String serviceUUID = characteristic.getUuid().toString();
                    byte[] _data = characteristic.getValue();
                    addLog("RECEIVE: (Write-Response) " + SupportedServices.lookup(serviceUUID, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(_data));

                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicWrite");
                }
            } else if (status == 133) {
                // Counts up on every status 133; once the count passes 2, further 133 statuses
                // cause no rewrite.
                reWriteOn133++;
                if (reWriteOn133 <= 2)
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
            } else {
                addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status);
            }
        }

        // Decodes a read value by characteristic UUID into the matching received field and
        // broadcasts its action. An exception, such as a value shorter than the bytes read, is
        // logged, and no broadcast is sent.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead => " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String serviceUUID = characteristic.getUuid().toString();
                byte[] _data = characteristic.getValue();
                try {
                    addLog("RECEIVE: (Read-Response) " + SupportedServices.lookup(serviceUUID, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(_data));

                    if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                        receivedWeightScaleFeature = _data;
                        broadcastUpdate(RECEIVED_SRBF788_WeightScaleFeature);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                        receivedBodyCompositionFeature = _data;
                        broadcastUpdate(RECEIVED_SRBF788_BodyCompositionFeature);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                        byte ar1 = _data[0];
                        // FF FF FF FF is reported as -2, meaning "not set on the scale"; a value
                        // whose first byte is 0xFF, such as 255, is a number. The field holds -1
                        // before any read in this process and 0 after a disconnect, so listeners
                        // can tell the three cases apart.
                        if (ar1 == (byte) 0xFF && _data[1] == (byte) 0xFF && _data[2] == (byte) 0xFF && _data[3] == (byte) 0xFF) {
                            receivedDatabaseChangedIncrement = -2;
                        } else {
                            int final_ar1 = (int) ar1 & 0xff;
                            // Little-endian 32-bit value: bytes 05 01 00 00 give 5 + 1×256 = 261.
                            int final_ar2 = (((int) _data[3] << 24) & 0xff000000) + (((int) _data[2] << 16) & 0xff0000) + (((int) _data[1] << 8) & 0xff00) + final_ar1;

                            receivedDatabaseChangedIncrement = final_ar2;
                        }
                        broadcastUpdate(RECEIVED_SRBF788_DatabaseChangedIncrement);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {

                        // A first byte of 0xFF means no birth date. Otherwise bytes 0 and 1 hold
                        // the year little-endian, byte 2 the one-based month and byte 3 the day.
                        // For example, low byte 0xD0 and high byte 0x07 give 208 + 7×256 = 2000,
                        // and month byte 1 becomes Calendar index 0. The time of day stays the
                        // current one.
                        if (_data[0] == (byte) 0xFF) {
                            receivedDateOfBirth = null;
                        } else {
                            Calendar cd = Calendar.getInstance();

                            int final_arr1 = (int) _data[0] & 0xff;
                            cd.set(Calendar.YEAR, (((int) _data[1] << 8) & 0xff00) + final_arr1);
                            cd.set(Calendar.MONTH, ((int) _data[2] & 0xff) - 1);
                            cd.set(Calendar.DATE, (int) _data[3] & 0xff);

                            receivedDateOfBirth = cd.getTime();

                        }
                        broadcastUpdate(RECEIVED_SRBF788_DateOfBirth);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                        // Single-byte field: 0xFF becomes -2 and any other byte its unsigned
                        // value, so 0xAA gives 170. Height, user index and activity level below
                        // are decoded the same way.
                        byte ar1 = _data[0];
                        if (ar1 == (byte) 0xFF) {
                            receivedGender = -2;
                        } else {
                            int final_ar1 = (int) ar1 & 0xff;
                            receivedGender = final_ar1;
                        }
                        broadcastUpdate(RECEIVED_SRBF788_Gender);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_Height)) {
                        byte ar1 = _data[0];
                        if (ar1 == (byte) 0xFF) {
                            receivedHeight = -2;
                        } else {
                            int final_ar1 = (int) ar1 & 0xff;
                            receivedHeight = final_ar1;
                        }
                        broadcastUpdate(RECEIVED_SRBF788_Height);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                        byte ar1 = _data[0];
                        if (ar1 == (byte) 0xFF) {
                            receivedUserIndex = -2;
                        } else {
                            int final_ar1 = (int) ar1 & 0xff;
                            receivedUserIndex = final_ar1;
                        }
                        broadcastUpdate(RECEIVED_SRBF788_UserIndex);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_ActivityLevel)) {
                        byte ar1 = _data[0];
                        if (ar1 == (byte) 0xFF) {
                            receivedActivityLevel = -2;
                        } else {
                            int final_ar1 = (int) ar1 & 0xff;
                            receivedActivityLevel = final_ar1;
                        }
                        broadcastUpdate(RECEIVED_SRBF788_ActivityLevel);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_ScaleSetting)) {
                        // Setting and reference values are kept as raw bytes for listeners to
                        // decode.
                        receivedScaleSetting = _data;
                        broadcastUpdate(RECEIVED_SRBF788_ScaleSetting);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_ReferWeightBf) || serviceUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) {
                        // Also matches the CustomBF105 reference characteristic UUID.
                        receivedReferWeightBf = _data;
                        broadcastUpdate(RECEIVED_SRBF788_ReferWeightBf);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                        // Seven bytes: year little-endian, one-based month, day, hour, minute and
                        // second. Milliseconds keep the current value, and any later bytes are
                        // ignored.
                        Calendar cd = Calendar.getInstance();
                        int final_arr1 = (int) _data[0] & 0xff;
                        cd.set(Calendar.YEAR, (((int) _data[1] << 8) & 0xff00) + final_arr1);
                        cd.set(Calendar.MONTH, ((int) _data[2] & 0xff) - 1);
                        cd.set(Calendar.DATE, (int) _data[3] & 0xff);
                        cd.set(Calendar.HOUR_OF_DAY, (int) _data[4] & 0xff);
                        cd.set(Calendar.MINUTE, (int) _data[5] & 0xff);
                        cd.set(Calendar.SECOND, (int) _data[6] & 0xff);
                        receivedCurrentTime = cd.getTime();
                        broadcastUpdate(RECEIVED_SRBF788_CurrentTime);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                        // Unsigned single byte, 0 to 255.
                        receivedBatteryLevel = (int) _data[0] & 0xff;
                        broadcastUpdate(RECEIVED_SRBF788_BatteryLevel);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                        // Revision strings are decoded with the platform default charset, which is
                        // UTF-8 on Android.
                        receivedHardwareRevisionString = new String(_data);
                        broadcastUpdate(RECEIVED_SRBF788_HardwareRevisionString);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        receivedFirmwareRevisionString = new String(_data);
                        broadcastUpdate(RECEIVED_SRBF788_FirmwareRevisionString);
                    } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        receivedSoftwareRevisionString = new String(_data);
                        broadcastUpdate(RECEIVED_SRBF788_SoftwareRevisionString);
                    } else {
                        addLog("   INFO: Unknown characteristic");
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicRead");

                }

            } else {
                addLog(TAG + " : onCharacteristicRead : Error : Status => " + status);
            }
        }

        // Descriptor callbacks only log. Setup success is judged by whether setDescriptor could
        // queue the write, not by the status reported here.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                     int status) {
            try {
                String characteristicUUID = descriptor.getUuid().toString();
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorRead");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            Log.d("onDescriptorWrite", "onDescriptorWrite");
            log.debug(TAG + " : onDescriptorWrite : status => " + status);

            try {
                String characteristicUUID = descriptor.getUuid().toString();

            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorWrite");

            }
        }

        // Handles indications and notifications: the user list, user control point answers,
        // take-measurement answers and the two halves of a measurement.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, TAG + " onCharacteristicChanged");
            try {
                String serviceUUID = characteristic.getUuid().toString();
                byte[] _data = characteristic.getValue();
                addLog("RECEIVE: (Ind/Not) " + SupportedServices.lookup(serviceUUID, "Unknown Service"));
                addLog("   DATA: " + byteArrayToString(_data));

                if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_UserList)) {
                    // Entries with a first byte of 0 are appended. The list is sent once it
                    // reaches 8 entries or an entry's second byte is 8, with ResponseValue 1 and
                    // UserIndex 8 in either case.
                    if (_data[0] == 0) {
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<byte[]>();
                            receivedUserList.add(_data);
                        } else {
                            receivedUserList.add(_data);
                        }
                        // The length check keeps _data[1] in range for one-byte packets.
                        if (receivedUserList.size() == 8 || (_data.length > 2 && _data[1] == 8)) {
                            broadcastUpdateForUserList(RECEIVED_SRBF788_UserList, 1, 8, userListFor);
                            userListFor = "";
                        }
                    } else {
                        // Any non-zero first byte ends the list. It is sent as ResponseValue, with
                        // the number of entries gathered as UserIndex; for example, three entries
                        // followed by a packet starting with 01 give ResponseValue 1 and UserIndex
                        // 3.
                        int final_arr1 = (int) _data[0] & 0xff;
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<byte[]>();
                        }
                        // broadcastUpdateForUserList suppresses every send after the first until
                        // the next read resets its flag.
                        broadcastUpdateForUserList(RECEIVED_SRBF788_UserList, final_arr1, receivedUserList.size(), userListFor);
                        userListFor = "";
                    }
                } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    //First byte = 32(20) then get userindex

                    if (_data[0] == 32) {
                        // Get the request op code letter which done by user
                        int responseValue = (int) _data[2] & 0xff;
                        // Register new user
                        if (_data[1] == 1) {
                            // Answer to register user (request op 1). This local userIndex shadows
                            // the field: on result 1 the new index from byte 3 goes to the consent
                            // write and the register broadcast, but the field keeps its old value
                            // for later retries and consent answers.
                            int userIndex = -1;
                            if (_data[2] == 1) {
                                userIndex = (int) _data[3] & 0xff;
                                if (responseValue == 0x01 && userIndex >= 0) {
                                    // Check user index value
                                    Log.d("UserIndex", "UserIndex => " + userIndex);
                                    log.debug(TAG + " UserIndex => " + userIndex);
                                    Log.d("ConsentCode == ", " onCharacteristicChanged if : ConsentCode == " + consentcode);
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 if : ConsentCode == " + consentcode);
                                    // Immediately authenticates the new user with the code stored
                                    // by the register command.
                                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                                    // broadcast intent
                                    broadcastUpdateForUcpRegister(RECEIVED_SRBF788_UcpRegisterUserResponse, consentcode, userIndex);
                                } else {
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 else : responseValue == " + responseValue + ", userIndex == " + userIndex);
                                }
                            } else {
                                log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] != 0x01 else : responseValue == " + responseValue + ", userIndex == " + userIndex);
                            }

                        }
                        // Authenticate the user
                        else if (_data[1] == 2) {
                            // Answer to a consent-code write (request op 2).
                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "UserControlPoint data[1] = 0x02 receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + ", isCalledFromDeleteUser:" + isCalledFromDeleteUser, 0, true);

                            // First finish earlier takemeasurement result which is received before authenticate the user
                            if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                                // Measurements collected before the user was authenticated are
                                // sent first. The list is not cleared, so later broadcasts repeat
                                // these entries.
                                broadcastUpdateReceivedMeasurement(RECEIVED_SRBF788_Measurement, receivedMeasurements);
                            }

                            // From here on, each completed measurement is broadcast as soon as it
                            // arrives.
                            scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();

                            // During a delete, a consent answer triggers the delete write and no
                            // consent broadcast is sent. Otherwise the broadcast carries the
                            // service field userIndex, set by the command that wrote the consent
                            // code (writeUcpConsentCode, CheckUserPIN, ReconnectUserData,
                            // ReconnectService, isForceToRetrive or DeleteUser).
                            if (isCalledFromDeleteUser) {
                                // Delete selected user
                                scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint);
                            } else {
                                // broadcast intent
                                broadcastUpdate(RECEIVED_SRBF788_UcpConsentCodeResponse, responseValue, userIndex);
                            }
                        } else if (_data[1] == 3) {
                            // Answer to delete user (request op 3); it ends the delete flow.
                            isCalledFromDeleteUser = false;
                            // broadcast intent
                            broadcastUpdate(RECEIVED_SRBF788_UcpDeleteUserResponse, responseValue);
                        }
                    }
                } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_TakeMeasurement)) {
                    // Get the request op code letter which done by user
                    int responseValue = (int) _data[0] & 0xff;
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "TakeMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + ", responseValue:" + responseValue + ", isCalledFromDeleteUser:" + isCalledFromDeleteUser, 0, true);

                    // During a delete flow, take-measurement answers are dropped without flushing
                    // the list or switching mode.
                    if (isCalledFromDeleteUser)
                        return;

                    // Otherwise pending measurements are flushed, the mode switches to OTHER, and
                    // the first byte is broadcast as ResponseValue.
                    if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_SRBF788_Measurement, receivedMeasurements);
                    }
                    scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                    // broadcast intent
                    broadcastUpdate(RECEIVED_SRBF788_TakeMeasurementResponse, responseValue);
                } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                    // Add Received Date Time with measurementdata
                    Date date = new Date(System.currentTimeMillis());

                    // A weight notification starts a new package stamped with the phone's time of
                    // receipt; a weight still waiting for its body composition half is replaced.
                    tmpMeasurement = new ReceivedMeasurementPackage();
                    tmpMeasurement.receivedTimeStamp = date;
                    tmpMeasurement.weightMeasurementData = _data;

                } else if (serviceUUID.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "BodyCompositionMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement == null ? ", tmpMeasurement: is null" : ""), 0, true);

                    // Body composition data with no preceding weight notification in this process
                    // is dropped.
                    if (tmpMeasurement == null)
                        return;

                    // The waiting weight package is completed in place and added to the list.
                    tmpMeasurement.bodyCompositionData = _data;

                    if (receivedMeasurements == null) {
                        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                    }
                    receivedMeasurements.add(tmpMeasurement);

                    // In the starting mode measurements only accumulate until a consent or
                    // take-measurement answer flushes them.
                    if (scaleDataTransferMode == BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode())
                        broadcastUpdateReceivedMeasurement(RECEIVED_SRBF788_Measurement, receivedMeasurements);

                } else {
                    addLog("   INFO: Unknown characteristic");
                }
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveCharacteristicChanged => " + e.getMessage());
            }
        }
    };

    /**
     * The deviceName extra is the fixed SR-BF788, not the name read from the device.
     */
    private void broadcastForConnectionFailed() {
        final Intent intent = new Intent(GATT_CONNECTION_FAILED_SRBF788);
        intent.putExtra("deviceName", "SR-BF788");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Makes the receiver call discoverServices only once per bonding attempt;
     * registerReceiverBondStateChangeReceiver resets it.
     */
    boolean isBonded = false;
    BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the bond state of the scale, not of the device in the intent, so a bond change
            // of any device triggers this check.
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                deviceBondState = mBluetoothGatt.getDevice().getBondState();

                switch (deviceBondState) {
                    case BluetoothDevice.BOND_BONDING:
                        addLog(TAG + " bondStateChangeReceiver - Bonding Device");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        addLog(TAG + " bondStateChangeReceiver - Device Bonded");
                        // Once bonded, services are discovered again and now reach descriptor
                        // setup.
                        if (!isBonded) {
                            isBonded = true;
                            mBluetoothGatt.discoverServices();
                        }
                        // Unregistered only after bonding; BOND_BONDING and BOND_NONE keep it
                        // listening.
                        unregisterReceiverBondStateChangeReceiver();
                        return;
                    case BluetoothDevice.BOND_NONE:
                        log.info(TAG + " : SRBF788 : bondStateChangeReceiver : BOND_NONE");
                        break;
                }
            }
        }
    };

    /**
     * Callback for the older LeScan API. It applies the same two connect rules as mScanCallback,
     * but only to names equal to SR-BF788 ignoring case.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only non-empty scan records are examined; exceptions are logged and the
            // advertisement is skipped.
            if (scanRecord.length > 0) {
                try {
                    Log.d(TAG, TAG + " : onLeScan-->device :,scanRecord :" + Arrays.toString(scanRecord) + " isConnected => " + isConnected
                            + " isSRBF788DisconnectedButAdded => " + sharedPreferences.getBoolean("isSRBF788DisconnectedButAdded", false));
                    log.debug(TAG + " : onLeScan-->device :,scanRecord :" + Arrays.toString(scanRecord));
                    List<AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(scanRecord);
                    if (device.getName() != null && !device.getName().equals("") && device.getName().equalsIgnoreCase("SR-BF788")) {
                        for (AdvertisementRecord record : records) {
                            if (record.getType() == AdvertisementRecord.TYPE_UUID16) {
                                AdvertisementRecord.getServiceUuid_16(record);
                            } else if (record.getType() == AdvertisementRecord.TYPE_NAME) {
                                AdvertisementRecord.getName(record);
                            } else if (record.getType() == AdvertisementRecord.TYPE_UUID16_INC) {
                                AdvertisementRecord.getServiceUuid_16(record);
                            } else if (record.getType() == AdvertisementRecord.TYPE_SERVICEDATA) {
                                Log.d("TYPE_SERVICEDATA", "TYPE_SERVICEDATA ");
                                AdvertisementRecord.getServiceData(record);
                            }
                            Log.d("AdvertisementRecord", "AdvertisementRecord =>" + record.toString());
                        }
                        log.debug(TAG + " : SRBF788MACAddress => " + sharedPreferences.getString("SRBF788MACAddress", null)
                                + " isConnected => " + isConnected
                                + " isSRBF788DisconnectedButAdded => " + sharedPreferences.getBoolean("isSRBF788DisconnectedButAdded", false));
                        // Rule one: reconnect the stored scale by its address.
                        if (device.getName() != null && !isConnected
                                && device.getName().toLowerCase().contains("SR-BF788".toLowerCase())
                                && sharedPreferences.getString("SRBF788MACAddress", null) != null
                                && device.getAddress() != null
                                && sharedPreferences.getString("SRBF788MACAddress", null).equals(device.getAddress())) {
                            sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", true).commit();
                            device.getName();
                            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("SRBF788MACAddress", null));
                            if (!isDeviceConnected) {
                                broadcastUpdateAfterDeviceFound(RECEIVED_SRBF788_BleSRBF788Found, device.getAddress(), device.getName(), rssi);
                                connectDevice(remoteDevice);
                            }
                        } else if (device.getName() != null && !isConnected
                                && device.getName().toLowerCase().contains("SR-BF788".toLowerCase())
                                && !sharedPreferences.getBoolean("isSRBF788DisconnectedButAdded", false)
                                && device.getName().toLowerCase().equals("SR-BF788".toLowerCase())
                                && !isDeviceConnected) {
                            broadcastUpdateAfterDeviceFound(RECEIVED_SRBF788_BleSRBF788Found, device.getAddress(), device.getName(), rssi);
                            connectDevice(device);
                        }
                    }
                } catch (Exception e) {
                    log.error(TAG, "BluetoothAdapter.LeScanCallback :onLeScan", e);
                }
            }
        }
    };

    /**
     * The flag keeps the receiver from being registered twice or unregistered when it is not
     * registered; unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private void registerReceiverBondStateChangeReceiver() {
        if (!isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = true;
            isBonded = false;
            registerReceiver(bondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    private void unregisterReceiverBondStateChangeReceiver() {
        if (isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = false;
            unregisterReceiver(bondStateChangeReceiver);
        }
    }

    boolean isBondStateChangeReceiverRegister = false;

    /**
     * Starts a direct connection, with autoConnect false. isDeviceConnected is set first so that
     * scan results don't start another attempt. Any previous client is disconnected and closed,
     * scanning and pending handlers are stopped, and connectGatt runs on the main looper. Until
     * that post runs, mBluetoothGatt still refers to the closed client.
     */
    private void connectDevice(final BluetoothDevice device) {
        if (device != null) {
            Log.d(TAG, "connectDevice-->device : " + device.getName());
            log.debug(TAG + " : Inside_Connectdevice -> Connecting to device : " + device.getName() + " device address : " + device.getAddress());

            isDeviceConnected = true;

            if((mBluetoothGatt !=null)){
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }

            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", TAG + " Stop scanning", 1, true);
            Log.d(TAG, "stopScanningDevices from isDeviceConnected");
            stopScanningDevices();
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // connectGatt returns the new client at once; its state changes arrive later
                    // in mBluetoothGattCallback.
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });


        }

    }

    /**
     * Stops scanning but leaves the scan timer running, so the next tick can start scanning again;
     * the onStartCommand callers follow it with stopScanningDevices.
     */
    public void stop() {
        scanLeDevice(false);
    }
    /**
     * Only stop() calls it, and with false.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable && !mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                // An empty filter list reports every advertisement, and the callback does the name
                // and address matching.
                mBluetoothLeScanner.startScan(new ArrayList<android.bluetooth.le.ScanFilter>(), mScanSettings, mScanCallback);
            }

            log.debug(TAG + " Ble scanning started.");
            mIsScanning = true;
        } else {
            // Stops the scan only when the adapter is on, and clears mIsScanning either way.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.stopScan(mScanCallback);
                log.debug(TAG + " Ble scanning stopped.");
            }
            mIsScanning = false;
        }
    }

    /**
     * Connects unless the system already reports a GATT connection to the device.
     */
    public int forceConnect(BluetoothDevice mDevice) {
        if (isDeviceConnected(mDevice))
            return STATUS_ACTIVE_CONNECTI;
        else {
            connectDevice(mDevice);
        }
        return STATUS_SUCCESS;
    }

    /**
     * Asks BluetoothManager for the GATT connection state, unlike the isDeviceConnected field,
     * which only records that connectDevice was called.
     */
    public boolean isDeviceConnected(BluetoothDevice mDevice) {
        BluetoothManager btManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        int btDeviceConnectionState = btManager.getConnectionState(mDevice, BluetoothProfile.GATT);
        return btDeviceConnectionState == BluetoothProfile.STATE_CONNECTED;
    }
    private void addLog(String message) {
        log.debug(TAG + " => " + message);
        Log.d(TAG + " => ", TAG + " " + message);
    }

    /**
     * Two uppercase hex digits and a space per byte, so bytes 01 and AB give "01 AB ".
     */
    private String byteArrayToString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);
        for (byte byteChar : data)
            sb.append(String.format("%02X ", byteChar));
        return sb.toString();
    }

    /**
     * setPackage keeps the broadcast inside this app; the other broadcast helpers do the same and
     * add extras.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateReceivedMeasurement(final String action, ArrayList<ReceivedMeasurementPackage> edReceivedMeasurements) {
        final Intent intent = new Intent(action);
        Gson gson = new Gson();
        // Gson turns the whole list into a JSON string under Measurements, so receivers must parse
        // it back into ReceivedMeasurementPackage objects.
        intent.putExtra("Measurements", gson.toJson(edReceivedMeasurements));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateConnected(final String action, final String mac, final String deviceName) {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", mac);
        intent.putExtra("DeviceName", deviceName);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, int responseValue) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, int responseValue, int userIndex) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sends at most one user-list broadcast per read. The flag is set even when the send is
     * skipped, and it is cleared only where a new readUserList is issued.
     */
    private void broadcastUpdateForUserList(final String action, int responseValue, int userIndex, String userListFor) {
        log.debug(TAG + "is isScaleListBroadcast : " + isScaleListBroadcast);
        if (!isScaleListBroadcast) {
            final Intent intent = new Intent(action);
            intent.putExtra("ResponseValue", responseValue);
            intent.putExtra("UserIndex", userIndex);
            intent.putExtra("userListFor", userListFor);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        isScaleListBroadcast = true;
    }

    private void broadcastUpdateForUcpRegister(final String action, int consentCode, int userIndex) {
        final Intent intent = new Intent(action);
        intent.putExtra("ConsentCode", consentCode);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateAfterDeviceFound(final String action, final String mac, final String deviceName, final int RSSI) {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", mac);
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("RSSI", RSSI);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // Disconnect and remove bonding
    public void disconnectDevice() {
        // Removes the bond by calling BluetoothDevice.removeBond through reflection; a failure
        // there is logged, and the disconnect goes ahead. With no GATT device, only the scan stop
        // and stopSelf run.
        log.debug(TAG + " disconnectDevice called : mBluetoothGatt => " + mBluetoothGatt);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                try {
                    Method m = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                } catch (NoSuchMethodException e) {
                    Log.e(TAG,"disconnectDevice:1",e);
                    log.error(TAG + " : NoSuchMethodException => " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.e(TAG,"disconnectDevice:2",e);
                    log.error(TAG + " : IllegalAccessException => " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e(TAG,"disconnectDevice:3",e);
                    log.error(TAG + " : IllegalArgumentException => " + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e(TAG,"disconnectDevice:4",e);
                    log.error(TAG + " : InvocationTargetException => " + e.getMessage());
                }
                // On this path the client is disconnected but not closed.
                if (mBluetoothGatt != null)
                    mBluetoothGatt.disconnect();

                receivedActivityLevel = 3;
                receivedDateOfBirth = null;
                receivedGender = 0;
                receivedHeight = 170;
                receivedUserList = null;
                receivedDatabaseChangedIncrement = 0;
                receivedScaleSetting = null;
                receivedSoftwareRevisionString = null;
                receivedReferWeightBf = null;
                receivedFirmwareRevisionString = null;
                receivedMeasurements = null;
                mBluetoothGatt = null;
                broadcastUpdate(RECEIVED_SRBF788_BleDisconnected);
            }
            // Also runs when there was no connection, so the call still ends scanning and asks the
            // service to stop.
            stopScanningDevices();
            stopSelf();
        } catch (Exception e) {
            Log.e(TAG,"disconnectDevice:5",e);
            log.error(TAG + e.getMessage());
        }
    }



    /**
     * Releases the receivers, scanning and the GATT client; static state such as the received
     * values and consentcode is left as it is.
     */
    @Override
    public void onDestroy() {
        unregisterReceiverBondStateChangeReceiver();
        if (bluetoothStateChangeReceiver != null) {
            unregisterReceiver(bluetoothStateChangeReceiver);
        }
        stopScanningDevices();
        // Closing releases the client, and clearing the static field keeps later code from using
        // it.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    // Name from the scan record, the device, or the advertised complete local name
    private String getDeviceName(ScanResult result, List<AdvertisementRecord> records) {
        // The result is trimmed and never null; an exception, or no name found anywhere, gives an
        // empty string.
        String deviceName = null;
        try {
            if (result != null) {
                deviceName = result.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = result.getDevice().getName();
                }
            }
            if (deviceName == null) {
                for (AdvertisementRecord record : records) {
                    if (record.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(record);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG, e.getMessage());
            deviceName = "";
        }
        return (deviceName != null ? deviceName : "").trim();
    }

    /**
     * Bound clients get the LocalBinder, whose getService returns this instance so they can call
     * its public methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return iLocalBinder;
    }

    /**
     * Clears currentScanningMode even when the adapter is off; mIsScanning is cleared only when
     * stopScan is actually called.
     */
    public void stopScanningDevice() {
        currentScanningMode = false;
        log.debug(TAG + " : " + "stopScanningDevice");
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            Log.d(TAG, TAG + " : " + "Before calling stopScan ");
            mBluetoothLeScanner.stopScan(mScanCallback);
            log.debug(TAG + " Ble scanning stopped.");
            mIsScanning = false;
        }
    }

    /**
     * Sets currentScanningMode even when no scan starts, for example with Bluetooth off, so the
     * timer's next tick stops scanning instead of starting it.
     */
    public void startScanningDevice() {
        currentScanningMode = true;
        log.debug(TAG + " : " + "startScanningDevice : mIsScanning => " + mIsScanning+" isConnected => "+isConnected);
        if (!mIsScanning) {
            if (mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                Log.d(TAG, TAG + " : " + "Before calling startScan => ");
                mBluetoothLeScanner.startScan(new ArrayList<android.bluetooth.le.ScanFilter>(), mScanSettings, mScanCallback);
                mIsScanning = true;
                log.debug(TAG + " Ble scanning started.");
            }
        }
    }

    /**
     * Turns on local notification for the characteristic and writes its standard Client
     * Characteristic Configuration descriptor (0x2902). Weight, body composition and the user
     * control point get indications; the change increment, user list, take measurement and current
     * time get notifications. It returns true only when writeDescriptor queued the write. A
     * missing characteristic or descriptor throws inside the try, which yields false.
     */
    public boolean setDescriptor(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            try {
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor3 = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    descriptor3.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_UserList) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomSRBF788_TakeMeasurement) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                    descriptor3.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                if (mBluetoothGatt.writeDescriptor(descriptor3)) {
                    return true;
                }
            } catch (Exception e) {
                log.error(TAG + " " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * A cancelled Timer cannot take new tasks, so the reference is dropped and
     * startScanningDevices builds a new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Alternates scanning on and off. Starting with currentScanningMode false, the tick at 2 s
     * starts a scan when not connected, the tick at 8 s stops it, and the tick at 14 s starts it
     * again, so each phase lasts 6 s. Calls made while isTimerCalledOnce is set do nothing.
     */
    public void startScanningDevices() {

        if (!isTimerCalledOnce) {
            cancelTask();
            cancelTimer();
            isTimerCalledOnce = true;

            // timer is always null after cancelTimer above, so each scheduling uses a new Timer.
            if (timer == null) {
                timer = new Timer();
            }
            //schedule the timer, after the first 2000ms the TimerTask will run every 6000ms
            timer.scheduleAtFixedRate(initializeTimerTask(), 2000, 6000);
        }


    }

    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Also clears isTimerCalledOnce, so the next startScanningDevices call schedules again.
        isTimerCalledOnce = false;
    }

    // Creates the timer task that toggles BLE scanning
    private TimerTask initializeTimerTask() {
        // Also stores the task in timerTask, so cancelTask and stopScanningDevices can cancel it.
        return timerTask = new TimerTask() {
            public void run() {
                try {
                    // Flips the scan phase on each tick. A stop always comes before a start, so
                    // the mIsScanning check in startScanningDevice passes. While connected, the
                    // start is skipped and scanning stays off.
                    if (!currentScanningMode) {
                        stopScanningDevice();
                        log.debug(TAG + " Before Calling startScanningDevice(): isConnected => " + isConnected);
                        if (!isConnected) {
                            startScanningDevice();
                        }
                    } else
                        stopScanningDevice();
                } catch (Exception e) {
                    log.error(TAG, "startScanningDevices" + e.getMessage());
                }
                // Cleared on every tick, so any later startScanningDevices call cancels this timer
                // and starts a new one, restarting the 2 s delay.
                isTimerCalledOnce = false;
            }
        };
    }

    /**
     * Ends all scan-related work: the timer task, the timer, every pending post on the field
     * handlers (including descriptor writes after discovery), and the scan itself.
     */
    public void stopScanningDevices() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        cancelTimer();
        removeHandlers();
        try {
            Log.d(TAG, "Inside StopScanningDevices");
            stopScanningDevice();
        } catch (Exception e) {
            log.error(TAG, "stopScanningDevices" + e.getMessage());
        }
    }

    /**
     * Clears only the eight field handlers. Delays posted on new Handler objects in onStartCommand
     * and for the AllowedToWriteDateTime broadcast still run.
     */
    public void removeHandlers() {
        mHandler1.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
        mHandler3.removeCallbacksAndMessages(null);
        mHandler4.removeCallbacksAndMessages(null);
        mHandler5.removeCallbacksAndMessages(null);
        mHandler6.removeCallbacksAndMessages(null);
        mHandler7.removeCallbacksAndMessages(null);
        mHandler8.removeCallbacksAndMessages(null);

    }

    /**
     * Created once per service instance and returned by every onBind.
     */
    LocalBinder iLocalBinder = new LocalBinder();


    public class LocalBinder extends Binder {
        public SRBF788ScaleService getService() {
            return SRBF788ScaleService.this;
        }
    }


    public class MyBinder extends Binder {
        SRBF788ScaleService getService() {

            return SRBF788ScaleService.this;
        }
    }

}
