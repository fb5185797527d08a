/*
 * Keeps a Bluetooth LE link to a scale whose device name contains bf850. A timer-driven scan finds
 * the scale and connectGatt opens the link, and the GATT callbacks then cache characteristics,
 * enable indications and notifications, and decode reads and indications into fields. Callers
 * drive the service with startService intents whose boolean extras onStartCommand turns into timed
 * sequences of ScaleCommonBLE calls. Results go back as broadcasts limited to this package, and
 * scaleIntentFilter lists their actions. Link state is shared through static fields and the
 * ConnectionPreferences store, and writes only work after discovery has filled the cached
 * characteristics.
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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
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

/**
 * Most link state, cached characteristics and decoded values are static, so other classes read
 * them directly and they outlive any single instance of the service.
 */
public class BF850ScaleService extends Service {

    private static final String TAG = BF850ScaleService.class.getSimpleName();
    // GATT_CONNECTION_FAILED_BF850 : Action
    public static final String GATT_CONNECTION_FAILED_BF850 =
            "GATT_CONNECTION_FAILED_BF850";

    // ACTIONS Supported between Application and Service
    // BF850GATT_xyz: interface to internal  callback routines
    // RECEIVED_xyz : external public interface to communicate actions done on the scale
    public static final String
            BF850GATT_CONNECTED = "BF850GATT_CONNECTED",
            BF850GATT_CONNECTING = "BF850GATT_CONNECTING",
            BF850GATT_DISCONNECTED = "BF850GATT_DISCONNECTED",
            BF850GATT_SERVICE_DISCOVERED = "BF850GATT_SERVICE_DISCOVERED",
            BF850GATT_CHARACTERISTIC_WRITE = "BF850GATT_CHARACTERISTIC_WRITE",
            BF850GATT_CHARACTERISTIC_READ = "BF850GATT_CHARACTERISTIC_READ",
            BF850GATT_CHARACTERISTIC_CHANGED = "BF850GATT_CHARACTERISTIC_CHANGED",
            BF850GATT_DESCRIPTOR_WRITE = "BF850GATT_DESCRIPTOR_WRITE",
            BF850GATT_DESCRIPTOR_READ = "BF850GATT_DESCRIPTOR_READ",
            RECEIVED_BF850BleConnected = "RECEIVED_BF850BleConnected",
            RECEIVED_BF850BleDisconnected = "RECEIVED_BF850BleDisconnected",
            RECEIVED_BleBF850Found = "RECEIVED_BleBF850Found",
            RECEIVED_BF850AllowedToWriteDateTime = "RECEIVED_BF850AllowedToWriteDateTime",

    //UcpRegisterUser Actions
    RECEIVED_BF850UcpRegisterUserResponse = "RECEIVED_BF850UcpRegisterUserResponse",
            RECEIVED_BF850UcpConsentCodeResponse = "RECEIVED_BF850UcpConsentCodeResponse",
            RECEIVED_BF850UcpDeleteUserResponse = "RECEIVED_BF850UcpDeleteUserResponse",
            RECEIVED_BF850TakeMeasurementResponse = "RECEIVED_BF850TakeMeasurementResponse",

    //Scale Actions
    RECEIVED_BF850WeightScaleFeature = "RECEIVED_BF850WeightScaleFeature",
            RECEIVED_BF850BodyCompositionFeature = "RECEIVED_BF850BodyCompositionFeature",
            RECEIVED_BF850DatabaseChangedIncrement = "RECEIVED_BF850DatabaseChangedIncrement",
            RECEIVED_ReadBF850DatabaseChangedIncrement = "RECEIVED_ReadBF850DatabaseChangedIncrement",
            RECEIVED_BF850DateOfBirth = "RECEIVED_BF850DateOfBirth",
            RECEIVED_BF850Gender = "RECEIVED_BF850Gender",
            RECEIVED_BF850Height = "RECEIVED_BF850Height",
            RECEIVED_BF850UserIndex = "RECEIVED_BF850UserIndex",
            RECEIVED_BF850ActivityLevel = "RECEIVED_BF850ActivityLevel",
            RECEIVED_BF850Initials = "RECEIVED_BF850Initials",
            RECEIVED_BF850TargetWeight = "RECEIVED_BF850TargetWeight",
            RECEIVED_BF850ScaleSetting = "RECEIVED_BF850ScaleSetting",
            RECEIVED_BF850UserList = "RECEIVED_BF850UserList",
            RECEIVED_BF850ReferWeightBf = "RECEIVED_BF850ReferWeightBf",
            RECEIVED_BF850CurrentTime = "RECEIVED_BF850CurrentTime",
            RECEIVED_BF850BatteryLevel = "RECEIVED_BF850BatteryLevel",
            RECEIVED_BF850HardwareRevisionString = "RECEIVED_BF850HardwareRevisionString",
            RECEIVED_BF850FirmwareRevisionString = "RECEIVED_BF850FirmwareRevisionString",
            RECEIVED_BF850SoftwareRevisionString = "RECEIVED_BF850SoftwareRevisionString",
            RECEIVED_BF850DeviceInformation = "RECEIVED_BF850DeviceInformation",
            RECEIVED_BF850Measurement="RECEIVED_BF850Measurement";
    // Connection status codes returned by forceConnect
    public static final int
            STATUS_SUCCESS = 1,
            STATUS_GATT_DEACTIVATED = 2,
            STATUS_ACTIVE_CONNECTION_EXISTS = 3,
            STATUS_UNKNOWN_ERROR = 15,
            STATUS_ACTIVE_CONNECTI = 3;
    /**
     * Chooses when measurements are broadcast. While it holds BACKGROUND_OR_TAKE_MEASUREMENT,
     * completed packages collect in receivedMeasurements and go out together on a consent-code or
     * take-measurement response. Both of those handlers then set it to OTHER, and from then on
     * each package is broadcast as soon as it completes. Those two handlers are the only places in
     * this class that assign it.
     */
    public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
    // Service and Characteristics

    // Characteristics Weight Scale Service
    public static BluetoothGattCharacteristic
            WeightScaleFeature,
            WeightScaleMeasurement;
    // Characteristics Body Composition Service
    public static BluetoothGattCharacteristic
            BodyCompositionFeature,
            BodyCompositionMeasurement;
    // Current Time Service
    public static BluetoothGattCharacteristic CurrentTime;
    // User Data and Device Information Service
    public static BluetoothGattCharacteristic
            DateOfBirth,
            Gender,
            Height,
            DatabaseChangeIncrement,
            UserIndex,
            ManufacturerNameString,
            ModelNumberString,
            HardwareRevisionString,
            FirmwareRevisionString,
            SoftwareRevisionString;

    // Custom weight Scale Characteristics
    public static BluetoothGattCharacteristic
            UserControlPoint,
            CustomBF850_UserList,
            CustomBF850_ActivityLevel,
            CustomBF850_TakeMeasurement,
            CustomBF850_UserInitial,
            CustomBF850_ScaleSetting;

    /**
     * Filled during discovery from the BF600 refer-weight UUID and read by the ReadScaleSetting
     * intent, two seconds after the scale setting.
     */
    private BluetoothGattCharacteristic CustomBF850_ReferWeightBf;
    private BluetoothGattCharacteristic
            SystemID,
            IEEE11073_20601,
            PnP_ID;


    // Battery Service
    public static BluetoothGattCharacteristic BatteryLevel;
    /**
     * Records whether the last scan call was a start (true) or a stop (false); each timer tick
     * reads it to flip between scanning and pausing.
     */
    private static boolean currentScanningMode = false;
    /**
     * Becomes true only in the successful connection callback and false on each failure or
     * disconnect; both scan callbacks refuse to connect while it is true.
     */
    public static boolean isConnected = false;
    /**
     * The single live GATT client. connectDevice disconnects and closes any earlier one before
     * replacing it, the callbacks reassign it from their gatt argument, and the disconnect paths
     * set it to null, so code that uses it has to allow for null.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    /**
     * Holds completed weight plus body composition packages. onCreate creates it, the disconnect
     * paths set it to null, and the body composition handler recreates it when it is null.
     * Broadcasting does not empty it, so each broadcast carries every package received since the
     * last reset.
     */
    public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;
    /**
     * -1 until the first read, -2 when the scale reports all four bytes as 0xFF, otherwise the
     * decoded value; the disconnect paths set it to 0.
     */
    public static long receivedDatabaseChangedIncrement = -1;
    /**
     * Allows one user list broadcast per read: broadcastUpdateForUserList sets it, and every
     * caller of readUserList clears it just before reading.
     */
    private static boolean isScaleListBroadcast = false;
    /**
     * Null both before any read and when the scale marks the date as unknown.
     */
    public static Date receivedDateOfBirth = null;
    /**
     * For gender, height and activity level, -1 means never read and -2 means the scale sent 0xFF
     * for unknown; the disconnect paths set them to 0, 170 and 3.
     */
    public static int receivedGender = -1;
    public static int receivedHeight = -1;
    public static int receivedActivityLevel = -1;
    /**
     * Raw scale-setting bytes, kept undecoded for receivers of RECEIVED_BF850ScaleSetting.
     */
    public static byte[] receivedScaleSetting = null;
    /**
     * Raw user list indications whose first byte is 0, in arrival order. It is nulled before each
     * list read so entries from an earlier read do not count toward the eight-entry limit.
     */
    public static ArrayList<byte[]> receivedUserList = null;
    public static byte[] receivedReferWeightBf=null;
    /**
     * The battery byte read as unsigned, so it is never negative once a read has arrived.
     */
    public static int receivedBatteryLevel = -1;
    public static String receivedHardwareRevisionString = null;
    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;
    /**
     * Unlike the static fields above, these decoded values belong to the instance, so only code
     * holding the service object can read them.
     */
    public byte[] receivedWeightScaleFeature = null;
    public byte[] receivedBodyCompositionFeature = null;
    public int receivedUserIndex = -1;
    public String receivedInitials = null;
    public int receivedTargetWeight = -1;
    public Date receivedCurrentTime = null;
    // Temporarily storage for measurement data
    public static ReceivedMeasurementPackage tmpMeasurement;
    /**
     * The ConnectionPreferences store opened in onCreate. The keys BF850MACAddress and
     * isBF850DisconnectedButAdded decide which scanned device gets connected, and the connection
     * callbacks record the last scale's name, address, time and status here.
     */
    private SharedPreferences sharedPreferences = null;
    private Scale scale;
    /**
     * Performs the characteristic reads and writes. Each call is given the current mBluetoothGatt
     * and one of the cached characteristics, so it depends on discovery having filled them.
     */
    private ScaleCommonBLE scaleCommonBLE;
    /**
     * SLF4J logger named scale_log, created in onCreate; addLog and both scan callbacks use it, so
     * they depend on onCreate having run.
     */
    private Logger log = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean isScanningBluetooth = false;
    /**
     * Built in the constructor and passed to every startScan and stopScan call, so stopping
     * matches the scan that was started.
     */
    private ScanCallback mScanCallback = null;
    /**
     * Set by the start and stop paths so startScanningDevice does not start a second scan with the
     * same callback.
     */
    private boolean mIsScanning = false;

    /**
     * The last consent code supplied by an intent, 1234 until one arrives. The register-user
     * response and the status-133 resend reuse it without a new intent.
     */
    private static int consentcode = 1234;
    /**
     * Extra sent with the next user list broadcast. The battery-level request sets it to
     * DeviceInformation, and it is cleared after each list broadcast.
     */
    private String userListFor="";

    private byte advertisementByte;

    /**
     * The constructor only builds the scan callback. That callback reads log, sharedPreferences
     * and mBluetoothAdapter, which onCreate sets, so scans have to start after onCreate.
     */
    public BF850ScaleService() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Ignore empty scan results
                if (result == null) return;

                super.onScanResult(callbackType, result);
                String scandeviceName;
                // Parses the raw advertisement bytes so getDeviceName can fall back to a name
                // record when neither the scan record nor the device carries a name.
                List<AdvertisementRecord> advertisementRecords = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
                scandeviceName = getDeviceName(result, advertisementRecords);
                Log.d(TAG+"onscanresult", "onScanResult-->DeviceName : "+ scandeviceName + ", Rssi : " + result.getRssi() + "" + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                // Advertised service UUIDs are only logged; nothing here filters on them.
                List<ParcelUuid> listParcelUUID = result.getScanRecord().getServiceUuids();
                if (listParcelUUID !=null && listParcelUUID.size()>0) {
                    for (ParcelUuid serviceUUID:listParcelUUID ) {
                        Log.d(TAG,"Complete device name : "+scandeviceName+"\nList of services : " + serviceUUID.getUuid().toString());
                    }
                }
                BluetoothDevice scanBleDevice;
                String scanDevearName="";
                String scanDeviceMacAddress="";
                int scanDeviceRssi=0;
                if (result!=null){
                    scanBleDevice=result.getDevice();
                }else{
                    scanBleDevice=null;
                }
                // The device's own name, not the advertised one from getDeviceName, decides the
                // matching below. It stays empty when the result has no device and is null when
                // the device reports no name, and in that case neither branch fires.
                if (scanBleDevice!=null){
                    scanDevearName=scanBleDevice.getName();
                }
                if (scanBleDevice!=null){
                    scanDeviceMacAddress=scanBleDevice.getAddress();
                }
                if (result!=null){
                    scanDeviceRssi=result.getRssi();
                }
                log.debug(TAG+" DeviceName : "+scandeviceName+", scanBleDevice : "+scanBleDevice+",  BF850MACAddress => " + sharedPreferences.getString("BF850MACAddress", null)+", scanDeviceMacAddress : "+scanDeviceMacAddress+", isConnected => " + isConnected + ",isDeviceConnected:"+isDeviceConnected + ", isBF850DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF850DisconnectedButAdded", false)+" isDeviceConnected => : "+isDeviceConnected);
                // First case: the saved scale has come back. The name must contain bf850 in any
                // letter case, no link may be up, and the scanned address must equal the
                // BF850MACAddress preference. For example, a saved scale advertising as BF850-2
                // passes this test even though the second branch would reject that name.
                if (scanDevearName != null && !isConnected && scanDevearName.toLowerCase().contains("bf850") && sharedPreferences.getString("BF850MACAddress", null) != null && scanDeviceMacAddress != null && sharedPreferences.getString("BF850MACAddress", null).equals(scanDeviceMacAddress)) {
                    // Recording that the saved scale was seen makes the second branch refuse any
                    // other bf850 device until a disconnect with no saved address clears the flag.
                    sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", true).apply();
                    // The device is rebuilt from the saved address, which equals the scanned
                    // address in this branch.
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF850MACAddress", null));
                    // connectDevice sets isDeviceConnected before it connects, so the burst of
                    // results that low-latency scanning delivers for one device starts only one
                    // attempt.
                    if (!isDeviceConnected) {
                        broadcastUpdateAfterDeviceFound(BF850ScaleService.RECEIVED_BleBF850Found, scanDeviceMacAddress, scanDevearName, scanDeviceRssi);
                        connectDevice(device);
                    }
                } else if (scanDevearName != null && !isConnected && scanDevearName.toLowerCase().contains("bf850") && !sharedPreferences.getBoolean("isBF850DisconnectedButAdded", false)) {
                    if (scanDevearName.toLowerCase().equals("bf850")) {
                        if (!isDeviceConnected) {
                            broadcastUpdateAfterDeviceFound(BF850ScaleService.RECEIVED_BleBF850Found, scanDeviceMacAddress, scanDevearName, scanDeviceRssi);
                            connectDevice(scanBleDevice);
                        }
                    }
                }
            }
        };
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    //-----------------------------------------------------------------------


    @Override
    public void onCreate() {
        super.onCreate();
        // getAdapter can return null on hardware without Bluetooth. The scanner and settings below
        // are built only when an adapter exists, and the scan methods test the adapter again
        // before each call.
        mBluetoothAdapter = ((BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        /* initialize a logging framework */
        log = LoggerFactory.getLogger("scale_log");

        /* initialize communication interface to scale services  */
        scaleCommonBLE = new ScaleCommonBLE();
        /* prepare temporarily storage */
        receivedMeasurements = new ArrayList<>();
        /* get connection flag from shared preferences */
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder builder = new ScanSettings.Builder();
            // Low latency applies to every scan this service starts, because both start paths pass
            // mScanSettings.
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mScanSettings = builder.build();
        }


    }

    /**
     * Returns STATUS_ACTIVE_CONNECTI (3) when the system already reports a GATT connection to the
     * device. Otherwise it starts connectDevice and returns STATUS_SUCCESS at once, so success
     * means the attempt started, not that the link is up.
     */
    public int forceConnect(BluetoothDevice device) {
        Log.d(TAG,"forceConnect-->Device name : "+device.getName());
        int connStatus = STATUS_SUCCESS;
        if (isDeviceConnected(device)) {
            connStatus = STATUS_ACTIVE_CONNECTI; // device is already connected
        } else {
            connectDevice(device); // device exists but is not connected
        }
        return connStatus;
    }
    /**
     * Asks BluetoothManager for the GATT profile state instead of reading the isDeviceConnected
     * field of the same name, so the answer reflects the system's view of the link.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(BLUETOOTH_SERVICE);
        if(bluetoothManager.getConnectionState(device,BluetoothProfile.GATT)== BluetoothProfile.STATE_CONNECTED){
            Log.d(TAG,"isDeviceConnected-->true");
            return true;
        }
        Log.d(TAG,"isDeviceConnected-->false");
        return false;
    }
    //-----------------------------------------------------------------------

    private void addLog(String msg) {
        String tag = TAG;
        log.debug(tag + " => " + msg);
    }

    /**
     * Renders each byte as two uppercase hex digits plus a space; Formatter treats a negative byte
     * as unsigned, so the bytes 0x0A and 0xFF give "0A FF ".
     */
    private String byteArrayToString(byte[] data) {
        StringBuilder postData = new StringBuilder(data.length);
        for (byte byteC : data) {
            postData.append(String.format("%02X ", byteC));
        }
        return postData.toString();
    }

    /**
     * setPackage limits delivery to receivers in this app's own package; every broadcast helper
     * below does the same.
     */
    private void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Tells receivers that the BLE_CONN_FAILED path ran, with deviceName fixed to BF850 as the
     * only extra.
     */
    private void broadcastForConnectionFailed() {
        Intent intent = new Intent(GATT_CONNECTION_FAILED_BF850);
        intent.putExtra("deviceName", "BF850");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Puts the result under ResponseValue. The disconnect callback uses it to pass the GATT
     * status, and the UCP and take-measurement handlers use it for the scale's result byte.
     */
    private void broadcastUpdate(String action,
                                 int resultValue) {
        Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", resultValue);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Carries the consent code the service will send and the user index the scale assigned, so the
     * receiver can store both for later consent-code intents.
     */
    private void broadcastUpdateForUcpRegister(String action,
                                               int consentCode,
                                               int userIndex) {
        Intent intent = new Intent(action);
        intent.putExtra("ConsentCode", consentCode);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Used for the consent-code response; UserIndex there is the userIndex field from the last
     * intent, not a value decoded from the scale.
     */
    private void broadcastUpdate(String action,
                                 int resultValue, int userIndex) {
        Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", resultValue);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sends at most one user list broadcast per read. In it, ResponseValue is the scale's result
     * byte (or 1 when the list filled), and UserIndex is either 8 or the number of entries
     * collected.
     */
    private void broadcastUpdateForUserList(String action,
                                 int resultValue, int userIndex,String userListFor) {
        log.debug(TAG+"is isScaleListBroadcast : "+isScaleListBroadcast);
        if (!isScaleListBroadcast) {
            Intent intent = new Intent(action);
            intent.putExtra("ResponseValue", resultValue);
            intent.putExtra("UserIndex", userIndex);
            intent.putExtra("userListFor", userListFor);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // The flag is set even when the broadcast was skipped, so a closing response after a full
        // list of eight stays silent.
        isScaleListBroadcast=true;
    }


    /**
     * initials is null when the scale marked them unknown, so receivers see a missing UserInitial
     * extra.
     */
    private void broadcastUpdateUserInitials(String action,
                                             String initials) {
        Intent intent = new Intent(action);
        intent.putExtra("UserInitial", initials);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The whole list goes out as one Gson JSON string under Measurements. Each element becomes an
     * object with receivedTimeStamp, weightMeasurementData and bodyCompositionData, and the byte
     * arrays become JSON number arrays for the receiver to decode.
     */
    private void broadcastUpdateReceivedMeasurement(String action,
                                                    ArrayList<ReceivedMeasurementPackage> measurements) {
        Intent intent = new Intent(action);
        Gson gson = new Gson();
        String jsonInString = gson.toJson(measurements);
        intent.putExtra("Measurements", jsonInString);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Used for both the connected broadcast and the allowed-to-write-time broadcast, with the
     * address under MACAddress and the name under DeviceName.
     */
    private void broadcastUpdateConnected(String action,
                                          String bleMacAddress, String bluetoothLeDeviceName) {

        Intent intent = new Intent(action);
        intent.putExtra("MACAddress", bleMacAddress);
        intent.putExtra("DeviceName", bluetoothLeDeviceName);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    /**
     * Adds the RSSI of the scan result that matched, alongside the address and name.
     */
    private void broadcastUpdateAfterDeviceFound(String action,
                                                      String bleMacAddress, String bluetoothLeDeviceName,int rssi) {

        Intent intent = new Intent(action);
        intent.putExtra("MACAddress", bleMacAddress);
        intent.putExtra("DeviceName", bluetoothLeDeviceName);
        intent.putExtra("RSSI", rssi);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // GATT Callbacks
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Log.d(TAG,TAG + "onConnectionStateChange-->status :" + status + ", newState :" + newState);
            Log.d(TAG, "onConnectionStateChange-->status :" + status + ", newState :" + newState);
            log.debug(TAG + " : onConnectionStateChange--> status :" + status + ", newState :" + newState);
            // Storing the callback's gatt makes the steps below act on the object that reported
            // the change.
            mBluetoothGatt = gatt;

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                // Scanning stops as soon as the link is up, and the retry counter resets so a
                // later failure gets the full six retries again.
                stopScanningDevices();
                flagForReConnect=0;
                isConnected = true;
                if (sharedPreferences != null) {
                    // The connection time is kept both in BleConstants for in-process readers and
                    // in the preferences, so it survives a restart.
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    edit.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName().toString());
                    edit.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
                    edit.putBoolean("ConnectionStatusBF850", true);
                    // commit writes synchronously here, so the stored status is current before the
                    // connected broadcast goes out.
                    edit.commit();
                }


                Log.d(TAG, "Device connected : " + mBluetoothGatt.getDevice().getName());
                // The bond state is noted now but decided again after discovery, where an unbonded
                // scale triggers createBond.
                bluetoothDevice = mBluetoothGatt.getDevice();
                deviceBondState = bluetoothDevice.getBondState();
                if (mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_BleConnected broadcast");
                    broadcastUpdateConnected(RECEIVED_BF850BleConnected,
                            mBluetoothGatt.getDevice().getAddress().toString(),
                            mBluetoothGatt.getDevice().getName().toString());
                }
                // Discovery starts the chain that caches characteristics and enables indications;
                // no ScaleCommonBLE call can reach its characteristic before that finishes.
                mBluetoothGatt.discoverServices();

            } else if (status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34) {
                // Connection attempt failed: retry a limited number of times, then rescan
                Log.d(TAG, "flagForReConnect : " + flagForReConnect);
                isConnected = false;
                isDeviceConnected = false;
                // flagForReConnect runs from 0 to 5 here, giving six retries through forceConnect;
                // the seventh failure in a row goes to the else branch. For example, after five
                // failures the counter reads 5, so one more retry is made and it becomes 6.
                if (flagForReConnect < 6) {
                    // forceConnect checks the system state first, so a link the system still sees
                    // as connected gets no new attempt.
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    Log.d(TAG, "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                }
                else {
                    // disconnectDevice removes the bond, resets the cached values and calls
                    // stopSelf; gatt.close then frees this client.
                    disconnectDevice();
                    gatt.close();
                    // The rescan is posted after disconnectDevice on purpose: disconnectDevice
                    // calls stopScanningDevices, whose removeHandlers would have cancelled this
                    // runnable if it had been posted earlier.
                    mHandler8.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScanningDevice();
                        }
                    }, 1000);
                    Log.d(TAG, "limit exceed for flagForReConnect : " + flagForReConnect);
                    log.debug(TAG +" limit exceed for flagForReConnect : " + flagForReConnect);
                }

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Reached for an ordinary disconnect whose status did not match the failure
                // statuses above.
                log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + status + ", newState :" + newState);
                isConnected = false;
                isDeviceConnected = false;
                log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));
                // With a saved scale, the added-but-disconnected flag makes the scan callbacks
                // reconnect only to that address.
                if (sharedPreferences.getString("BF850MACAddress", null) != null) {
                    sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", true).commit();
                    log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/stopScanningDevice STATE_DICONNECTED");
                    // Scanning restarts only in the foreground; in the background it is stopped
                    // and this path does not resume it.
                    if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }else{
                        stopScanningDevice();
                    }
                } else {
                    // With no saved scale, clearing the flag lets the next exact bf850 name be
                    // adopted as a new scale.
                    sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();
                    stopScanningDevices();
                }
                Log.d(TAG, "STATE_DISCONNECTED");
                if (sharedPreferences != null) {
                    // The last-connection record is updated on disconnect too, with the status set
                    // to false.
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("ConnectionStatusBF850", false);
                    edit.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    edit.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName().toString());
                    edit.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
                    edit.commit();
                }
                // After close the client cannot be reused, which is why connectDevice builds a
                // fresh one with connectGatt for every attempt.
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
                // The GATT status reaches receivers as ResponseValue.
                broadcastUpdate(BF850ScaleService.BF850GATT_DISCONNECTED, status);

            } else if(newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED){
                try{
                    isConnected = false;
                    isDeviceConnected=false;
                    // disconnectDevice already resets state and stops the service; the calls after
                    // it close the callback's own gatt, which matters because disconnectDevice has
                    // nulled the field.
                    disconnectDevice();
                    gatt.disconnect();
                    gatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();

                        mBluetoothGatt = null;
                    }

                } catch (Exception e){
                    log.error(TAG +" OnConnectionStateChange : BLE_CONN_FAILED error : "+e.getMessage());
                }finally {
                    broadcastForConnectionFailed();
                }
            } else {
                // Any other combination, such as a successful status with a state that is neither
                // connected nor disconnected, closes the client without a broadcast or a rescan.
                Log.d(TAG, "command not write successfully.");
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();

                    mBluetoothGatt.close();

                    mBluetoothGatt = null;
                }

            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered-->status : " + status);
            log.debug(TAG + " onServicesDiscovered-->status : " + status);
            mBluetoothGatt = gatt;
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    // Establish communication interfaces



                    Log.d(TAG, "onServiceDiscovered : Success");
                    log.debug(TAG + " onServicesDiscovered-->status : " + "Success");
                    try {
                        List<BluetoothGattService> bluetoothGattServices = mBluetoothGatt.getServices();
                        // A null list ends handling here with no disconnect or rescan.
                        if (bluetoothGattServices == null) {
                            return;
                        }

                        // An empty list goes to the else branch, which disconnects and rescans in
                        // the foreground.
                        if (bluetoothGattServices.size() > 0) {
                            for (int i = 0; i < bluetoothGattServices.size(); i++) {

                                String serviceUUID = bluetoothGattServices.get(i).getUuid().toString();

                                log.debug(TAG + " : " + i + ": " + SupportedServices.lookup(serviceUUID, "Unknown Service"));

                                List<BluetoothGattCharacteristic> BGC = bluetoothGattServices.get(i).getCharacteristics();
                                for (int j = 0; j < BGC.size(); j++) {
                                    String characteristicsUUID = BGC.get(j).getUuid().toString();

                                    log.debug(TAG + "   " + j + ": " + SupportedServices.lookup(characteristicsUUID, "Unknown Service"));

                                    // Each characteristic is matched by its UUID string and stored
                                    // in the field of that kind; a UUID matching none is skipped.
                                    // The custom fields take the BF600 UUIDs, except user
                                    // initials, which has its own BF850 UUID.
                                    if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature))
                                        WeightScaleFeature = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement))
                                        WeightScaleMeasurement = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature))
                                        BodyCompositionFeature = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement))
                                        BodyCompositionMeasurement = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_DateOfBirth))
                                        DateOfBirth = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_Gender))
                                        Gender = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_Height))
                                        Height = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement))
                                        DatabaseChangeIncrement = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_UserIndex))
                                        UserIndex = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_UserControlPoint))
                                        UserControlPoint = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ScaleSetting))
                                        CustomBF850_ScaleSetting = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList))
                                        CustomBF850_UserList = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ActivityLevel))
                                        CustomBF850_ActivityLevel = BGC.get(j);
                                   else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement))
                                        CustomBF850_TakeMeasurement = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ReferWeightBf))
                                        CustomBF850_ReferWeightBf = BGC.get(j);
                                   else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF850_UserInitials))
                                        CustomBF850_UserInitial = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CurrentTime))
                                        CurrentTime = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISITC_BatteryLevel))
                                        BatteryLevel = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString))
                                        ManufacturerNameString = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISITC_ModelNumberString))
                                        ModelNumberString = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString))
                                        HardwareRevisionString = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString))
                                        FirmwareRevisionString = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString))
                                        SoftwareRevisionString = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISITC_SystemID))
                                        SystemID = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601))
                                        IEEE11073_20601 = BGC.get(j);
                                    else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_PnP_ID))
                                        PnP_ID = BGC.get(j);

                                }
                            }
                            // The bond state is read again because the bond receiver calls
                            // discoverServices once bonding completes, so this point is reached a
                            // second time.
                            bluetoothDevice = mBluetoothGatt.getDevice();
                            deviceBondState = bluetoothDevice.getBondState();






                            addLog("onServicesDiscovered - Device bonded state:" + deviceBondState);
                            // A bonded scale goes straight on to descriptor setup.
                            if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                                addLog("SYSTEM INFO: Device is bonded");
                            } else if (deviceBondState == BluetoothDevice.BOND_NONE) {
                                // An unbonded scale is bonded first. The receiver calls
                                // discoverServices again once bonded, and the return skips
                                // descriptor setup for this pass. A device still in BOND_BONDING
                                // matches neither branch and goes on to setup now.
                                registerReceiverBondStateChangeReceiver();
                                addLog("SYSTEM INFO: Device is not bonded - createBond");
                                bluetoothDevice.createBond();
                                return;
                            }



//                          Start Descriptoring

                            addLog("---------------------------------------");

                            // One cached characteristic is enough to start the sequence, and every
                            // step then runs with its own field, whether or not that field was
                            // found.
                            if (WeightScaleMeasurement != null || BodyCompositionMeasurement != null || DatabaseChangeIncrement != null || UserControlPoint != null || CustomBF850_UserList != null || CustomBF850_TakeMeasurement != null || CurrentTime != null) {

                                // The steps are spaced 700 ms apart (700, 1400, 2100, 2800, 3500
                                // and 4200 ms, then 5400 ms for the time). BluetoothGatt runs one
                                // operation at a time and refuses a write while another is
                                // pending, and a refused write here counts as failure.
                                mHandler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setDescriptor(WeightScaleMeasurement)) {
                                            addLog("WeightScaleMeasurement SUCCESS");
                                        } else {
                                            // A failed step disconnects and stops the service.
                                            // Inside BackgroundDisconnect, removeHandlers cancels
                                            // the steps still queued on mHandler1 to mHandler8.
                                            addLog("WeightScaleMeasurement FAILED");
                                            BackgroundDisconnect();
                                            Log.d(TAG,"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail WEgithScaleMeasurement");
                                            // After a failure, scanning resumes only when the app
                                            // is in the foreground.
                                            if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                                startScanningDevices();
                                            }
                                        }
                                    }
                                },700);


                                // Second step, at 1400 ms: indications for body composition, which
                                // pair with the weight indications into one measurement package.
                                mHandler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setDescriptor(BodyCompositionMeasurement)) {
                                            addLog("BodyCompositionMeasurement SUCCESS");
                                        } else {
                                            addLog("BodyCompositionMeasurement FAILED");
                                            BackgroundDisconnect();
                                            Log.d(TAG,"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail BodyComposition");
                                            if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                                startScanningDevices();
                                            }
                                        }
                                    }
                                },1400);


                                // Third step, at 2100 ms: notifications for the database change
                                // increment.
                                mHandler3.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setDescriptor(DatabaseChangeIncrement)) {
                                            addLog("DatabaseChangeIncrement SUCCESS");
                                        } else {
                                            addLog("DatabaseChangeIncrement FAILED");
                                            BackgroundDisconnect();
                                            Log.d(TAG,"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail DatabaseChangeIncrement");
                                            if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                                startScanningDevices();
                                            }
                                        }
                                    }
                                },2100);



                                // Fourth step, at 2800 ms: indications for the user control point,
                                // which carry the register, consent and delete responses.
                                mHandler4.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setDescriptor(UserControlPoint)) {
                                            addLog("UserControlPoint SUCCESS");
                                        } else {
                                            addLog("UserControlPoint FAILED");
                                            BackgroundDisconnect();
                                            Log.d(TAG,"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail UserControlPoint");
                                            if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                                startScanningDevices();
                                            }
                                        }
                                    }
                                },2800);



                                // Fifth step, at 3500 ms: notifications for the user list entries
                                // and their closing response code.
                                mHandler5.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setDescriptor(CustomBF850_UserList)) {
                                            addLog("CustomBF850_UserList SUCCESS");
                                        } else {
                                            addLog("CustomBF850_UserList FAILED");
                                            BackgroundDisconnect();
                                            Log.d(TAG,"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail USerList");
                                            if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                                startScanningDevices();
                                            }
                                        }
                                    }
                                },3500);



                                // Sixth step, at 4200 ms: notifications for the take-measurement
                                // response.
                                mHandler6.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setDescriptor(CustomBF850_TakeMeasurement)) {
                                            addLog("CustomBF850_TakeMeasurement SUCCESS");
                                        } else {
                                            addLog("CustomBF850_TakeMeasurement FAILED");
                                            BackgroundDisconnect();
                                            Log.d(TAG,"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail TakeMeasurement");
                                            if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                                startScanningDevices();
                                            }
                                        }
                                    }
                                },4200);



                                // Last step, at 5400 ms. Its success is the only path that tells
                                // receivers they may write the date and time.
                                mHandler7.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setDescriptor(CurrentTime)) {
                                            addLog("CurrentTime SUCCESS");
                                            // The grant follows 2 s later, about 7.4 s after
                                            // discovery. It runs on a new Handler that
                                            // removeHandlers does not cancel, which is why the
                                            // link is checked again before broadcasting.
                                            new android.os.Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getAddress() != null && mBluetoothGatt.getDevice().getName() != null) {
                                                                addLog("Before sending RECEIVED_BleConnected broadcast");
                                                                broadcastUpdateConnected(RECEIVED_BF850AllowedToWriteDateTime,
                                                                        mBluetoothGatt.getDevice().getAddress().toString(),
                                                                        mBluetoothGatt.getDevice().getName().toString());

                                                            }
                                                        }
                                                    }, 2000);
                                        } else {
                                            addLog("CurrentTime FAILED");
                                            BackgroundDisconnect();
                                            Log.d(TAG,"StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CurrentTime");
                                            if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                                startScanningDevices();
                                            }
                                        }
                                    }
                                },5400);


                            }
                            addLog("------------------------------------------");

                        } else {
                            // Covers an empty service list; the session ends, and scanning resumes
                            // only in the foreground.
                            addLog(TAG + " : did not get Services : Services NULL");
                            BackgroundDisconnect();
                            Log.d(TAG,"StartScanningDevice => Before Calling StartScanningDevice Service Null");
                            if(!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                startScanningDevices();
                            }

                        }

                    } catch (Exception e) {
                        // Any exception in the cache or setup is only logged, and the session
                        // stays connected as it was.
                        addLog("EXCEPTION: in receiveGattServiceDiscovered");
                    }
                    break;

                default:
                    // A failed discovery is only logged; no retry or disconnect follows.
                    addLog("onServicesDiscovered Failed");
                    break;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Log.d(TAG, TAG + " onCharacteristicWrite => " + status);
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    try {
                        String characteristicsUUID = characteristic.getUuid().toString();
                        byte[] data = characteristic.getValue();
                        addLog("RECEIVE: (Write-Response) " + SupportedServices.lookup(characteristicsUUID, "Unknown Service"));
                        addLog("   DATA: " + byteArrayToString(data));

                    } catch (Exception e) {
                        addLog("EXCEPTION: in receiveCharacteristicWrite");
                    }
                    break;
                case 133:
                    // reWriteOn133 counts every such status over the service's lifetime. The first
                    // two resend the consent code with the stored userIndex and consentcode,
                    // whichever characteristic the failed write targeted.
                    reWriteOn133++;
                    if (reWriteOn133 <= 2) {
                        scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                    }
                    break;
                default:
                    addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status);
                    break;

            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead => " + characteristic.getUuid());
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    String characteristicsUUID = characteristic.getUuid().toString();
                    byte[] data = characteristic.getValue();

                    // A value shorter than the bytes a branch indexes throws inside this try; the
                    // exception is logged and no broadcast is sent.
                    try {
                        addLog("RECEIVE: (Read-Response) " + SupportedServices.lookup(characteristicsUUID, "Unknown Service"));
                        addLog("   DATA: " + byteArrayToString(data));

                        if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                            receivedWeightScaleFeature = data;
                            broadcastUpdate(RECEIVED_BF850WeightScaleFeature);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                            receivedBodyCompositionFeature = data;
                            broadcastUpdate(RECEIVED_BF850BodyCompositionFeature);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                            // 0xFF reads as -1 as a Java byte. -2 keeps "scale reports unknown"
                            // (FF FF FF FF) apart from the initial -1, which means never read.
                            if (data[0] == -1 && data[1] == -1 && data[2] == -1 && data[3] == -1) { // Unknown database change increment
                                receivedDatabaseChangedIncrement = -2;
                            } else {
                                // Little-endian, byte 0 lowest: 05 01 00 00 gives 5 + 0x0100 =
                                // 261. The sum is formed as an int before it widens to long, so a
                                // top byte of 0x80 or more yields a negative value.
                                receivedDatabaseChangedIncrement = ((data[3] << 24) & 0xFF000000) + ((data[2] << 16) & 0x00FF0000) + ((data[1] << 8) & 0x0000FF00) + (data[0] & 0x000000FF);
                            }
                            broadcastUpdate(RECEIVED_BF850DatabaseChangedIncrement);

                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                            // The low byte of the year being 0xFF marks the date as unknown.
                            if (data[0] == -1) { // Unknown date of birth
                                receivedDateOfBirth = null;
                            } else {
                                // The year is little-endian in bytes 0 and 1, the month byte loses
                                // one because Calendar months start at 0, and the day is byte 3.
                                // Only these fields are set, so the Date keeps the current time of
                                // day.
                                Calendar tmpCal = Calendar.getInstance();
                                tmpCal.set(((data[1] << 8) & 0x0000FF00) + (data[0] & 0x000000FF),
                                        (data[2] & 0x000000FF)-1, (data[3] & 0x000000FF));
                                receivedDateOfBirth = tmpCal.getTime();
                            }
                            broadcastUpdate(RECEIVED_BF850DateOfBirth);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                            if (data[0] == -1) { // Unknown gender
                                receivedGender = -2;
                            } else {
                                // Masking with 0xFF reads the byte as unsigned, so the values 0 to
                                // 254 come through unchanged.
                                receivedGender = (data[0] & 0x000000FF);
                            }
                            broadcastUpdate(RECEIVED_BF850Gender);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_Height)) {
                            if (data[0] == -1) { // Unknown height
                                receivedHeight = -2;
                            } else {
                                // Height is a single unsigned byte, so it ranges over 0 to 254
                                // once 0xFF is ruled out.
                                receivedHeight = (data[0] & 0x000000FF);
                            }
                            broadcastUpdate(RECEIVED_BF850Height);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                            if (data[0] == -1) { // Unknown user index
                                receivedUserIndex = -2;
                            } else {
                                receivedUserIndex = (data[0] & 0x000000FF);
                            }
                            broadcastUpdate(RECEIVED_BF850UserIndex);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ActivityLevel)
                                || characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)
                        ) {
                            if (data[0] == -1) { // Unknown activity level
                                receivedActivityLevel = -2;
                            } else {
                                receivedActivityLevel = (data[0] & 0x000000FF);
                            }
                            broadcastUpdate(RECEIVED_BF850ActivityLevel);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF850_UserInitials)) {
                            if (data[0] == -1) { // Unknown initials
                                receivedInitials = null;
                            } else {
                                // The whole value is decoded with the platform default charset,
                                // which is UTF-8 on Android, with no trimming.
                                receivedInitials = new String(data);
                            }
                            broadcastUpdateUserInitials(RECEIVED_BF850Initials, receivedInitials);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                            if (data[0] == -1) { // Unknown target weight
                                receivedTargetWeight= -2;
                            } else {
                                // Byte 0 is only tested for 0xFF; the weight is little-endian in
                                // bytes 1 and 2, so 2C 01 gives 0x012C = 300.
                                receivedTargetWeight= ((data[2] << 8) & 0x0000FF00) + (data[1] & 0x000000FF);
                            }
                            broadcastUpdate(RECEIVED_BF850TargetWeight);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ScaleSetting)
                                || characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)
                                ) {
                            // The bytes are stored raw; receivers decode the setting themselves.
                            receivedScaleSetting = data;
                            broadcastUpdate(RECEIVED_BF850ScaleSetting);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ReferWeightBf)
                                || characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)
                        ) {
                                receivedReferWeightBf = data;
                                broadcastUpdate(RECEIVED_BF850ReferWeightBf);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                            // Year little-endian in bytes 0 and 1, month minus one, then day,
                            // hour, minute and second in bytes 3 to 6. There is no unknown-value
                            // check, so a value shorter than seven bytes throws.
                            Calendar tmpCal = Calendar.getInstance();
                            tmpCal.set(((data[1] << 8) & 0x0000FF00) + (data[0] & 0x000000FF),
                                    (data[2] & 0x000000FF)-1, (data[3] & 0x000000FF),
                                    (data[4] & 0x000000FF),(data[5] & 0x000000FF), (data[6] & 0x000000FF));
                            receivedCurrentTime = tmpCal.getTime();
                            broadcastUpdate(RECEIVED_BF850CurrentTime);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                            // The battery value is read from byte 0 only, as unsigned.
                            receivedBatteryLevel = (data[0] & 0x000000FF);
                            broadcastUpdate(RECEIVED_BF850BatteryLevel);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                            // The revision strings are decoded with the default charset, like the
                            // initials.
                            receivedHardwareRevisionString = new String(data);
                            broadcastUpdate(RECEIVED_BF850HardwareRevisionString);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                            receivedFirmwareRevisionString = new String(data);
                            broadcastUpdate(RECEIVED_BF850FirmwareRevisionString);
                        } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                            receivedSoftwareRevisionString = new String(data);
                            broadcastUpdate(RECEIVED_BF850SoftwareRevisionString);
                        } else {
                            addLog("   INFO: Unknown characteristic");
                        }
                    } catch (Exception e) {
                        addLog("EXCEPTION: in receiveCharacteristicRead");
                    }
                    break;

                default:
                    addLog(TAG + " : onCharacteristicRead : Error : Status => " + status);
                    break;

            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {


            try {
                descriptor.getUuid().toString();

            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorRead");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite");
            log.debug(TAG + " : onDescriptorWrite : status => " + status);
            try {
                descriptor.getUuid().toString();

            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorWrite");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, TAG + " onCharacteristicChanged");
            try {
                String characteristicsUUID = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();
                addLog("RECEIVE: (Ind/Not) " + SupportedServices.lookup(characteristicsUUID, "Unknown Service"));
                addLog("   DATA: " + byteArrayToString(data));

                // A first byte of 0 marks one user entry; anything else is the closing response
                // code. Entries are cleared before each read and by the disconnect
                // paths.
                if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList)
                        || characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)
                        ) {
                    if (data[0] == 0) { // [Response] User Data
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<>();
                        }
                        receivedUserList.add(data);
                        /* The user list is treated as complete once eight entries arrived
                         * or an entry carries index 8.
                         */
                        if (receivedUserList.size() == 8 || (data.length > 2 && data[1] == 8)) {
                            // When the list fills, the broadcast reports result 1 and 8 as
                            // UserIndex, and userListFor is cleared so a later plain read goes out
                            // without DeviceInformation.
                            broadcastUpdateForUserList(RECEIVED_BF850UserList, 1, 8,userListFor);
                            userListFor = "";
                        }
                    } else { // Response code ending the user list
                        // Example: three entries followed by 0x01 give a broadcast with
                        // ResponseValue 1 and UserIndex 3, which is the list size and not a user
                        // index.
                        int resultValue = 0x000000FF & data[0];
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<>();
                        }
                        broadcastUpdateForUserList(RECEIVED_BF850UserList, resultValue, receivedUserList.size(),userListFor);
                        userListFor = "";
                    }
                } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    // Only response frames starting with 0x20 are handled: byte 1 repeats the
                    // request opcode and byte 2 holds the result.
                    if (data[0] == 0x20/* Response*/) {
                        int resultValue = 0x000000FF & data[2];
                        if (data[1] == 0x01/* Register User*/) {
                            if (resultValue == 0x01 /* Success */) {
                                // This local shadows the userIndex field, which keeps its earlier
                                // value for later consent-code responses.
                                int userIndex = 0x000000FF & data[3];
                                if (userIndex >= 0) {
                                    Log.d(TAG, "UserIndex => " + userIndex);
                                    log.debug(TAG + " UserIndex => " + userIndex);
                                    Log.d(TAG, " onCharacteristicChanged if : ConsentCode == ****");
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 if : ConsentCode == ****");
                                    // A successful registration is followed at once by the consent
                                    // code stored from the UserControlPoint intent, so the new
                                    // user is authorised without another intent.
                                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                                    broadcastUpdateForUcpRegister(RECEIVED_BF850UcpRegisterUserResponse, consentcode, userIndex);
                                } else {
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 else : responseValue == " + resultValue + ", userIndex == " + userIndex);
                                }
                            } else {
                                log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] != 0x01 else : responseValue == " + resultValue + ", userIndex == -1");
                            }
                        } else if (data[1] == 0x02 /* Consent Code */) {
                            // Response to a consent code. Measurements collected since the last
                            // broadcast go out first, and then the mode switches to OTHER so later
                            // packages are broadcast one by one.
                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "UserControlPoint data[1] = 0x02 receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + ", isCalledFromDeleteUser:" + isCalledFromDeleteUser, 0, true);
                            if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                                broadcastUpdateReceivedMeasurement(RECEIVED_BF850Measurement, receivedMeasurements);
                            }
                            scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                            // The consent code is a precondition for deleting a user or taking a
                            // measurement. The flags set by the DeleteUser and
                            // WriteTakeMeasurement intents choose which request follows, and
                            // delete takes priority.
                            if(isCalledFromDeleteUser){
                                isCalledFromDeleteUser=false;
                                scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(),TAG,mBluetoothGatt,UserControlPoint);
                            }
                            else if(BleConstants.isCalledFromBF850WriteTakeMeasurement){
                                scaleCommonBLE.writeTakeMeasurement(getApplicationContext(),TAG,mBluetoothGatt,CustomBF850_TakeMeasurement);
                            } else {
                                // Reached only when neither follow-up is pending; the consent
                                // result goes out with the userIndex field from the last intent.
                                broadcastUpdate(RECEIVED_BF850UcpConsentCodeResponse, resultValue, userIndex);
                            }

                        } else if (data[1] == 0x03 /* Delete User Data */) {
                            // The delete result goes out as ResponseValue only; the stored user
                            // data and list are not refreshed here.
                            broadcastUpdate(RECEIVED_BF850UcpDeleteUserResponse, resultValue);
                        }
                    }
                } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement)
                        || characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)
                        ) {
                    // The result is byte 0. Clearing the flag first means a later consent response
                    // does not write take-measurement again.
                    int resultValue = 0x000000FF & data[0];
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "TakeMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null")
                            + ", scaleDataTransferMode:" + scaleDataTransferMode + ", responseValue:" + resultValue
                            , 0, true);
                    BleConstants.isCalledFromBF850WriteTakeMeasurement=false;
                    if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_BF850Measurement, receivedMeasurements);
                    }
                    scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                    broadcastUpdate(RECEIVED_BF850TakeMeasurementResponse, resultValue);
                } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                    // A weight indication starts a new package stamped with the phone's clock; it
                    // is stored only once the matching body composition indication arrives.
                    Date receivedDate = new Date(System.currentTimeMillis());

                    tmpMeasurement = new ReceivedMeasurementPackage();
                    tmpMeasurement.receivedTimeStamp = receivedDate;
                    tmpMeasurement.weightMeasurementData = data;
                } else if (characteristicsUUID.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "BodyCompositionMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null")
                            + ", scaleDataTransferMode:" + scaleDataTransferMode
                            + (tmpMeasurement == null ? ", tmpMeasurement: is null" : "")
                            , 0, true);
                    // Body composition data with no weight before it since the service class
                    // loaded is dropped.
                    if(tmpMeasurement == null){
                        return;
                    }
                    tmpMeasurement.bodyCompositionData = data;

                    if (receivedMeasurements == null) {
                        receivedMeasurements = new ArrayList<>();
                    }
                    // The package object is added as it is, and tmpMeasurement keeps pointing at
                    // it until the next weight indication replaces it.
                    receivedMeasurements.add(tmpMeasurement);
                    Log.d(TAG, "RECEIVED_BF850Measurement SIZE => " + receivedMeasurements.size());
                    // In OTHER mode each completed package triggers a broadcast of the whole list;
                    // before that, packages wait for a consent or take-measurement response.
                    if (scaleDataTransferMode == BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode()) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_BF850Measurement, receivedMeasurements);
                    }
                } else {
                    addLog("   INFO: Unknown characteristic");
                }
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveCharacteristicChanged");
            }
        }
    };
    //-----------------------------------------------------------------------

    private int deviceBondState;
    /**
     * The device of the current link, refreshed on connection and again after discovery.
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * Pairs the raw weight and body composition indications of one weigh-in with the phone time at
     * which the weight part arrived. The bytes stay undecoded, and receivers decode them from the
     * JSON broadcast.
     */
    public class ReceivedMeasurementPackage {
        public Date receivedTimeStamp ;
        public byte[] weightMeasurementData;
        public byte[] bodyCompositionData;
    }

    //--------------------------------------------------------------------------
    public class MyBinder extends Binder {
        BF850ScaleService getService() {
            return BF850ScaleService.this;
        }

    }

    /**
     * Returning null gives bindService callers no binder, so clients reach this service only
     * through startService intents and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every intent clears this flag first. If another intent arrives before the consent
        // response to WriteTakeMeasurement, the response ends in a plain consent broadcast instead
        // of writing take-measurement.
        BleConstants.isCalledFromBF850WriteTakeMeasurement=false;
        if (intent.getBooleanExtra("scale_scanning", false)) {
            Log.d("StartScanningDevice","StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
            // Starts the alternating scan timer; it does nothing while a timer cycle is already
            // waiting for its first tick.
            startScanningDevices();
        }
        if(intent.getBooleanExtra("RemoveAndDisconnect",false)) {
            // disconnectDevice also removes the bond and calls stopSelf; the calls after it stop
            // any scan left running.
            disconnectDevice();
            stop();
            stopScanningDevices();
        }
        if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
            // BackgroundDisconnect disconnects and resets state without touching the bond,
            // whatever the extra's name says.
            BackgroundDisconnect();
            stop();
            stopScanningDevices();
        }
        if(intent.getBooleanExtra("StopScanning",false)){
            stopScanningDevices();
        }
        if(intent.getBooleanExtra("writeDateTime",false)){
            // The phone's current time is written first, and the user list read follows 4 s later
            // so the two GATT operations do not overlap.
            scaleCommonBLE.writeCurrentTime(getApplicationContext(),TAG, mBluetoothGatt,CurrentTime,new Date(System.currentTimeMillis()));
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Log.d("ReaduserList", "ReaduserList");
                            // Clearing the guard and the old list before reading lets this read
                            // produce exactly one broadcast built from fresh entries.
                            isScaleListBroadcast=false;
                            receivedUserList = null;
                            scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_UserList);
                        }
                    }, 4000);
        }
        if(intent.getBooleanExtra("ReconnectUserData",false)){
            Log.d("ReconnectUserData","ReconnectUserData");
            // Stores the code and index so the consent response and any status-133 resend use the
            // same values; the defaults are 1234 and 0.
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            userIndex = intent.getIntExtra("UserIndex", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }
        if(intent.getBooleanExtra("ReadDbInc",false)){
            scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
        }
        if(intent.getBooleanExtra("ReconnectService",false)){
            // The time is written at once and the consent code 3 s later, keeping the two writes
            // apart.
            scaleCommonBLE.writeCurrentTime(getApplicationContext(),TAG, mBluetoothGatt,CurrentTime,new Date(System.currentTimeMillis()));
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            userIndex = intent.getIntExtra("UserIndex", 0);
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                        }
                    }, 3000);
        }
        if(intent.getBooleanExtra("isForceToRetrive",false)){
            // This block reads lowercase consentCode and userIndex keys, unlike the capitalised
            // keys in the other blocks.
            consentcode = intent.getIntExtra("consentCode", 1234);
            userIndex = intent.getIntExtra("userIndex", 0);
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                        }
                    }, 3000);
        }
        if (intent.getBooleanExtra("UserControlPoint", false)) {
            int ConsentCode = intent.getIntExtra("ConsentCode", 1234);
            Log.d(TAG, TAG + " OnStartCommand : ConsentCode == ****");
            // Stored so the register response can send this code as the new user's consent code
            // without another intent.
            consentcode = ConsentCode;
            scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,ConsentCode);
        }
        if (intent.getBooleanExtra("updateScaleUserData", false)) {
            // Defaults apply when extras are missing: gender 0, height 185, activity level 3 and
            // increment 0.
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final String year = intent.getStringExtra("Year");
            final String month = intent.getStringExtra("Month");
            final String day = intent.getStringExtra("Day");

            Calendar mCalendar = Calendar.getInstance();
            try {
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                // extra, including null. The error is logged and the calendar keeps today's date,
                // which is then written as the date of birth.
                mCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                        Integer.parseInt(day));
            }catch (NumberFormatException errNFE){
                log.error(TAG+"_updateScaleUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""), errNFE);
            }
            final Date dob = mCalendar.getTime();
            final Handler handler = new Handler();
            // The writes go out at 0, 1, 2, 3 and 4 s, one GATT operation per second, and the
            // increment is read back at 10 s so receivers get
            // RECEIVED_BF850DatabaseChangedIncrement with the stored value.
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_ActivityLevel, activityLevel);
                }
            }, 3000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 4000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            },10000);
        }
        // Same sequence as updateScaleUserData without the activity level, so the 3 s slot is left
        // empty and the other timings stay the same.
        if (intent.getBooleanExtra("updateUserProfileData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final String year = intent.getStringExtra("Year");
            final String month = intent.getStringExtra("Month");
            final String day = intent.getStringExtra("Day");

            Calendar mCalendar = Calendar.getInstance();

            try {
                mCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                        Integer.parseInt(day));
            }catch (NumberFormatException errNFE){
                log.error(TAG+"_updateUserProfileData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""), errNFE);
            }
            Date dob = mCalendar.getTime();
            final Handler handler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 4000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            },10000);
        }
        // Writes the increment as a fixed 1, ignoring any extra. Instead of a read-back, the
        // increment broadcast at 7 s makes receivers read whatever value was last cached.
        if (intent.getBooleanExtra("updateUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final String year = intent.getStringExtra("Year");
            final String month = intent.getStringExtra("Month");
            final String day = intent.getStringExtra("Day");
            Calendar mCalendar = Calendar.getInstance();
            try {
                mCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                        Integer.parseInt(day));
            }catch (NumberFormatException errNFE){
                log.error(TAG+"_updateUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""), errNFE);
            }
            final Date dob = mCalendar.getTime();
            final Handler handler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_ActivityLevel, activityLevel);
                }
            }, 3000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1);
                }
            }, 4000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastUpdate(BF850ScaleService.RECEIVED_BF850DatabaseChangedIncrement);
                }
            }, 7000);
        }
        // Steps are 500 ms apart: date of birth, gender, height, activity level, initials, then an
        // increment of 1 at 2.5 s.
        if (intent.getBooleanExtra("writeUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final String initial = intent.getStringExtra("UserInitial");
            final String year = intent.getStringExtra("Year");
            final String month = intent.getStringExtra("Month");
            final String day = intent.getStringExtra("Day");
            Calendar mCalendar = Calendar.getInstance();
            try {
                mCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                        Integer.parseInt(day));
            }catch (NumberFormatException errNFE){
                log.error(TAG+"_writeUserData- bnd:"+(intent.getExtras()!=null?intent.getExtras().toString():""), errNFE);
            }
            final Date dob = mCalendar.getTime();
            final android.os.Handler handler = new android.os.Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 500);           handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_ActivityLevel, activityLevel);
                }
            }, 1500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_UserInitial, initial);
                }
            }, 2000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1);
                }
            }, 2500);
            // The broadcast at 5 s has no ResponseValue extra, unlike the one sent when the scale
            // answers a take-measurement request.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            broadcastUpdate(BF850ScaleService.RECEIVED_BF850TakeMeasurementResponse);
                        }
                    }, 5000);
        }
        if(intent.getBooleanExtra("WriteTakeMeasurement", false)) {
            // The consent response handler sees this flag and follows the consent code with the
            // take-measurement write. The default consent code here is 0, not 1234.
            BleConstants.isCalledFromBF850WriteTakeMeasurement=true;
            userIndex = intent.getIntExtra("userIndex", 0);
            consentcode = intent.getIntExtra("consentCode", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }
        // Sends the consent code, then reads the increment 5 s later, after the scale has had time
        // to answer.
        if(intent.getBooleanExtra("writeUcpConsentCode", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            Log.d("ConsentCode == ", " OnStartCommand : ConsentCode == ****");
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,userIndex,consentcode);
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                        }
                    }, 5000);
        }
        // Sends the consent code alone. The result comes back as
        // RECEIVED_BF850UcpConsentCodeResponse unless a delete or take-measurement follow-up is
        // pending.
        if(intent.getBooleanExtra("CheckUserPIN", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            Log.d("ConsentCode == ", " OnStartCommand : ConsentCode == ****");
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,userIndex,consentcode);
        }
        // Activity level at once, initials at 0.5 s, the increment at 1 s and a read-back at 4 s.
        if(intent.getBooleanExtra("writeActivityLevel", false)) {
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final String initial = intent.getStringExtra("UserInitial");
            scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_ActivityLevel, activityLevel);
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_UserInitial, initial);
                }
            }, 500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 4000);
        }
        if (intent.getBooleanExtra("ReadScaleSetting", false)) {
            // The scale setting is read at once and the reference weight and body fat 2 s later;
            // each result arrives through onCharacteristicRead.
            android.os.Handler handler = new android.os.Handler();
          scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_ScaleSetting);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_ReferWeightBf);
                }
            }, 2000);
        }
        if (intent.getBooleanExtra("ReadScaleUnit", false)) {
            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_ScaleSetting);
        }
        if (intent.getBooleanExtra("ReadBatteryLevel", false)) {
            // Only the presence of the UserListFor key matters, not its value. getExtras is
            // non-null here because the boolean extra above was found.
            boolean isUserListForDeviceInfo=intent.getExtras().containsKey("UserListFor");
            android.os.Handler handler = new android.os.Handler();
            // ScaleCommonBLE receives the three revision characteristics along with the battery
            // level; the user list read waits 7 s so it starts after those reads.
            scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG, mBluetoothGatt, HardwareRevisionString,  FirmwareRevisionString, SoftwareRevisionString, BatteryLevel);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(isUserListForDeviceInfo){
                        userListFor="DeviceInformation";
                    }
                    isScaleListBroadcast=false;
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_UserList);
                }
            }, 7000);
        }
        if (intent.getBooleanExtra("WriteUnit", false)) {
            // Defaults are unit 1 and thresholds 0; the language and time format strings are
            // passed on unchanged.
            final int unit = intent.getIntExtra("Unit", 1);
            log.debug(TAG + " Unit => "+unit);
            int weightThreshold = intent.getIntExtra("weightThreshold", 0);
            log.debug(TAG + " weightThreshold => "+weightThreshold);
            int bodyFatThreshold = intent.getIntExtra("bodyFatThreshold", 0);
            log.debug(TAG + " bodyFatThreshold => "+bodyFatThreshold);
            final String language = intent.getStringExtra("Language");
            final String timeFormat = intent.getStringExtra("TimeFormat");
            scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_ScaleSetting, unit, weightThreshold, bodyFatThreshold, Scale.ScaleType.BF850, language, timeFormat);
        }
        if (intent.getBooleanExtra("ReadUserList", false)) {
            android.os.Handler handler = new android.os.Handler();
            // The user list is read after 3 s, with the guard and the old list cleared just
            // before.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScaleListBroadcast=false;
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF850_UserList);
                }
            }, 3000);
        }
        if(intent.getBooleanExtra("DeleteUser",false)){
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            // The consent code goes first; the consent response handler sees this flag and then
            // writes the delete.
            isCalledFromDeleteUser=true;
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,userIndex,consentcode);
        }
        if (intent.getBooleanExtra("readUserData", false)) {
            // Reads the user's profile characteristics; each result arrives through
            // onCharacteristicRead with its own broadcast.
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomBF850_ActivityLevel, CustomBF850_UserInitial);
        }
        if (intent.getBooleanExtra("readUserDataAfterUserAssign", false)) {
            // Same reads as readUserData, plus an increment read 5 s later.
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomBF850_ActivityLevel, CustomBF850_UserInitial);
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);

        }
        if (intent.getBooleanExtra("GetActivityLevel", false)) {
            // A direct read on the GATT client; the result is broadcast as
            // RECEIVED_BF850ActivityLevel.
            mBluetoothGatt.readCharacteristic(CustomBF850_ActivityLevel);
        }
        return START_NOT_STICKY;
    }

    /**
     * Disconnects without removing the bond or closing the client, resets the cached values, stops
     * scanning and stops the service. The descriptor-setup failures and the
     * DisconnectRemoveBondStopScanning intent use it.
     */
    private void BackgroundDisconnect() {
        log.debug(TAG + "BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt);
        try {
            if (null != mBluetoothGatt && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
                Log.d(TAG, "Disconnected with the device : " + deviceName + " MAC Address => " + mBluetoothGatt.getDevice().getAddress());

            }
        } catch (Exception e) {
            log.error(TAG, "BackgroundDisconnect", e);
            Log.e(TAG, TAG + e.getMessage());
        }
        // The scan timer is cancelled, and isTimerCalledOnce is cleared so a later
        // startScanningDevices can schedule a new one.
        cancelTask();
        cancelTimer();
        isTimerCalledOnce = false;
        // These reset values (activity 3, gender 0, height 170, increment 0) are the same as in
        // disconnectDevice, not the -1 values the fields start with.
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
        broadcastUpdate(RECEIVED_BF850BleDisconnected);
        // stopScanningDevices also calls removeHandlers, which cancels any descriptor steps and
        // rescans still queued.
        stopScanningDevices();
        stopSelf();

    }

    private BluetoothLeScanner mBluetoothLeScanner = null;
    private TimerTask timerTask = null;
    private Timer timer = null;
    /**
     * True from scheduling until the task's first tick; it stops startScanningDevices from
     * rescheduling in that window, and each tick clears it again.
     */
    private boolean isTimerCalledOnce;


    private ScanSettings mScanSettings = null;
    private boolean fromScale=false;

    /**
     * With enable true and no scan running, it starts an unfiltered scan; any other call stops the
     * scan. mIsScanning is updated whether or not the adapter allowed the call.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable && !mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                // An empty filter list means every advertisement reaches the callback, and
                // matching happens there by name and address.
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(),
                        mScanSettings,
                        mScanCallback);
            }

            log.debug(TAG + " Ble scanning started.");
            mIsScanning = true;
        } else {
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
     * Stops scanning through the scanLeDevice stop path; connectDevice calls it right after
     * starting a connection.
     */
    public void stop() {
        scanLeDevice(false);
    }


    /**
     * Counts retries after failed connection attempts; the failure path allows six, and a
     * successful connection resets it to 0.
     */
    int flagForReConnect = 0;

    /**
     * Set true in connectDevice before connectGatt runs and false on failure or disconnect, so
     * scan callbacks do not start a second attempt while one is pending.
     */
    private boolean isDeviceConnected=false;
    /**
     * Set by the DeleteUser intent; the consent response clears it and writes the delete.
     */
    private boolean isCalledFromDeleteUser=false;


    /**
     * isBonded makes sure only one rediscovery follows a bond, even if several bond broadcasts
     * report BOND_BONDED.
     */
    boolean isBondStateChangeReceiverRegister = false,isBonded=false;
    BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state comes from the current client's device, not from the intent, so any bond
            // broadcast leads to a fresh check of the connected scale.
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {

                deviceBondState = mBluetoothGatt.getDevice().getBondState();
                switch (deviceBondState) {
                    case BluetoothDevice.BOND_NONE:
                        log.info(TAG+" : BF850 : bondStateChangeReceiver : BOND_NONE");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        addLog(TAG + " bondStateChangeReceiver - Bonding Device");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        addLog(TAG + " bondStateChangeReceiver - Device Bonded");
                        if (!isBonded){
                            isBonded=true;
                            // Rediscovering services after bonding runs onServicesDiscovered
                            // again, and this time it finds the scale bonded and sets up
                            // notifications.
                            mBluetoothGatt.discoverServices();
                        }

                        // The receiver is removed once bonded, so only the createBond path in
                        // discovery keeps it registered.
                        unregisterReceiverBondStateChangeReceiver();
                        break;
                    default:
                        break;
                }

            }

        }
    };

    /**
     * The flag keeps unregisterReceiver from running on an unregistered receiver, which would
     * throw; onDestroy relies on this.
     */
    private void unregisterReceiverBondStateChangeReceiver(){
        if (isBondStateChangeReceiverRegister){
            isBondStateChangeReceiverRegister=false;
            unregisterReceiver(bondStateChangeReceiver);
        }
    }
    /**
     * Registers at most once and clears isBonded, so the next BOND_BONDED starts exactly one
     * rediscovery.
     */
    private void registerReceiverBondStateChangeReceiver(){
        if (!isBondStateChangeReceiverRegister){
            isBondStateChangeReceiverRegister=true;
            isBonded=false;
            registerReceiver(bondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));;
        }
    }
    /**
     * Sets isDeviceConnected before connecting, so scan results arriving meanwhile are ignored.
     * Any existing connection is disconnected and closed first. connectGatt runs on the main looper
     * with autoConnect false, so one direct attempt is made, and the scan is stopped straight
     * away.
     */
    private void connectDevice(BluetoothDevice device) {
        if (device != null) {
            Log.d(TAG+" : connectDevice","connectDevice-->device : "+device.getName());
            log.debug(TAG+" : Inside_Connectdevice -> Connecting to device : "+device.getName()+" device address : "+device.getAddress());
            final BluetoothDevice finalDevice = device;
            isDeviceConnected=true;
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = finalDevice.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });
            HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : BF850 : BF850ScaleService","Stop scanning", 1,true);
            this.stop();
        }

    }


    /**
     * Cancels the scan timer and every queued runnable on mHandler1 to mHandler8, then stops any
     * active scan; a failure while stopping is logged.
     */
    public void stopScanningDevices(){
        //--------- stopScanningDevice Scanning Stop
        cancelTask();

        cancelTimer();

        removeHandlers();
        try {
            Log.d(TAG,"Inside StopScanningDevices");
            stopScanningDevice();
        }catch(Exception e){
            log.error(TAG,"stopScanningDevices"+e.getMessage());
        }


    }

    /**
     * Schedules the alternating scan cycle unless one is already waiting for its first tick. Any
     * earlier task and timer are cancelled first, because a cancelled Timer cannot take new tasks.
     */
    public void startScanningDevices(){
        if (!isTimerCalledOnce){
            cancelTask();
            cancelTimer();
            isTimerCalledOnce=true;
            if(timer == null) {
                timer = new Timer();
            }
            // First tick after 2 s, then every 6 s. Starting from a stopped state, the 2 s tick
            // starts a scan, the 8 s tick stops it and the 14 s tick starts again, so scanning
            // runs 6 s on and 6 s off.
            timer.scheduleAtFixedRate(initializeTimerTask(),2*1000,6*1000);

        }
    }

    /**
     * Clearing isTimerCalledOnce here lets startScanningDevices schedule again after any cancel.
     */
    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isTimerCalledOnce=false;
    }

    /**
     * A cancelled Timer cannot be reused, so it is dropped and startScanningDevices creates a new
     * one.
     */
    private void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    /**
     * Turns on local delivery for the characteristic and writes its client configuration
     * descriptor. It returns the result of writeDescriptor, so false also means the GATT client
     * refused the write, for example while another operation was pending.
     */
    public boolean setDescriptor(BluetoothGattCharacteristic bluetoothGattCharacteristic){
        if (mBluetoothAdapter!=null && mBluetoothGatt!=null) {
            try {
                mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                BluetoothGattDescriptor descriptor =
                        bluetoothGattCharacteristic.getDescriptor(
                                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                // Weight, body composition and the user control point use indications, which the
                // phone acknowledges. The increment, user list, take-measurement and current time
                // use notifications.
                if (bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)
                ) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else if (bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                return mBluetoothGatt.writeDescriptor(descriptor);
            }catch (Exception e){
                log.error(TAG+" "+e.getMessage());
            }
        }
        return false;
    }

    /**
     * Each tick alternates the scan: after a start it stops, and after a stop it starts again only
     * while no link is up. Clearing isTimerCalledOnce at the end lets startScanningDevices
     * reschedule from then on.
     */
    private TimerTask initializeTimerTask() {

        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!currentScanningMode){
                        stopScanningDevice();
                        // While connected, the tick only stops, so the cycle idles until it is
                        // cancelled or the link drops.
                        if (!isConnected){
                            startScanningDevice();
                        }
                    }else{
                        stopScanningDevice();
                    }
                }catch(Exception e){
                    log.error(TAG,"startScanningDevices"+e.getMessage());
                }
                isTimerCalledOnce=false;
            }
        };
        return timerTask;
    }

    public void startScanningDevice() {
        // The mode is set before the mIsScanning check, so the timer counts this as a start even
        // when a scan was already running.
        currentScanningMode=true;
        log.debug(TAG+" : startScanningDevice : mIsScanning => "+mIsScanning);
        if (!mIsScanning){
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(),
                        mScanSettings,
                        mScanCallback);
                mIsScanning = true;
                log.debug(TAG + " Ble scanning started.");
            }
        }

    }

    /**
     * Clears mIsScanning even when the adapter is off, so a later start is not blocked by a stale
     * flag.
     */
    public void stopScanningDevice() {
        currentScanningMode=false;
        log.debug(TAG+" : stopScanningDevice");
        Log.d(TAG+" : stopScanningDevice","stopScanningDevice");
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            mBluetoothLeScanner.stopScan(mScanCallback);
            log.debug(TAG + " Ble scanning stopped.");
        }
        mIsScanning=false;
    }


    /**
     * Removes the bond, disconnects and resets the cached values when a client exists, broadcasts
     * RECEIVED_BF850BleDisconnected, and then stops scanning and the service in every case. The
     * client is not closed here.
     */
    public void disconnectDevice(){
        log.debug(TAG+"DisconnectDevice called : mBluetoothGatt => "+ mBluetoothGatt);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                try {
                    // removeBond is a hidden BluetoothDevice method reached by reflection. If the
                    // lookup or call fails, the error is logged and the disconnect continues.
                    Method m=mBluetoothGatt.getDevice().getClass().getMethod("removeBond",(Class[])null);
                    m.invoke(mBluetoothGatt.getDevice(),(Object[])null);
                } catch (NoSuchMethodException e) {
                    log.error(TAG+" disconnectDevice:1",e);
                    Log.e(TAG,TAG+" : NoSuchMethodException => "+e.getMessage());
                } catch (IllegalAccessException e) {
                    log.error(TAG+" disconnectDevice:2",e);
                    Log.e(TAG,TAG+" : IllegalAccessException => "+e.getMessage());
                } catch (IllegalArgumentException e) {
                    log.error(TAG+" disconnectDevice:3",e);
                    Log.e(TAG,TAG+" : IllegalArgumentException => "+e.getMessage());
                } catch (InvocationTargetException e) {
                    log.error(TAG+" disconnectDevice:4",e);
                    Log.e(TAG,TAG+" : InvocationTargetException => "+e.getMessage());
                }catch(Exception e){
                    log.error(TAG+" disconnectDevice:5",e);
                    Log.e(TAG, TAG+" : Exception => "+e.getMessage());
                }
                mBluetoothGatt.disconnect();
                Log.d(TAG, "Disconnected with the device : " + deviceName + " MAC Address => " + mBluetoothGatt.getDevice().getAddress());
                receivedActivityLevel = 3;
                receivedDateOfBirth = null;
                receivedGender = 0;
                receivedHeight = 170;
                receivedUserList = null;
                receivedDatabaseChangedIncrement = 0;
                receivedScaleSetting = null;
                receivedSoftwareRevisionString = null;
                receivedReferWeightBf =null;
                receivedFirmwareRevisionString = null;
                receivedMeasurements = null;
                // Nulling the client here is why the callers that close afterwards use the
                // callback's own gatt argument.
                mBluetoothGatt = null;
                broadcastUpdate(RECEIVED_BF850BleDisconnected);
            }
            stopScanningDevices();
            // Reached even with no client, so this call alone is enough to stop scanning and end
            // the service.
            stopSelf();
        }catch (Exception e){
            log.error(TAG,"disconnectDevice:5",e);
            Log.e(TAG,TAG+e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the bond receiver if it is still registered, and stopScanningDevices cancels
        // the timer and queued handler steps so nothing runs after destruction.
        unregisterReceiverBondStateChangeReceiver();
        stopScanningDevices();
        stopForeground(true);
        stopSelf();
        super.onDestroy();

    }

    /**
     * Tries three sources in order: the scan record's name, then the device's cached name, then
     * the first name record in the parsed advertisement. A null result becomes the empty string,
     * and the result is trimmed, so callers never get null.
     */
    private String getDeviceName(ScanResult result, List<AdvertisementRecord> advertisementRecords) {
        String deviceName="";
        try {
            if (result != null) {
                deviceName = result.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = result.getDevice().getName();
                    if (deviceName == null) {
                        for (AdvertisementRecord AR : advertisementRecords) {
                            if (AR.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceName = AdvertisementRecord.getName(AR);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (AdvertisementRecord AR : advertisementRecords) {
                    if (AR.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(AR);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception is logged and whatever name was found so far is returned.
            this.log.error("" + TAG, e.getMessage());
        }
        if (deviceName == null) {
            deviceName = "";
        }
        return deviceName.trim();
    }

    /**
     * Callback for the older adapter-level scan API, using the same connect rules as mScanCallback
     * except that only names equal to bf850, ignoring case, get past the first test.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if(scanRecord.length>0) {
                try{
                    Log.d(TAG,TAG+" : onLeScan-->device :"+",scanRecord :"+Arrays.toString(scanRecord)+" isConnected => "+isConnected+" isBF850DisconnectedButAdded => "+sharedPreferences.getBoolean("isBF850DisconnectedButAdded",false));
                    log.debug(TAG+" : onLeScan-->device :"+",scanRecord :"+Arrays.toString(scanRecord));
                    List<AdvertisementRecord> advertisementRecords = AdvertisementRecord.parseScanRecord(scanRecord);


                    // Any other name, or none, ends handling before the advertisement records are
                    // looked at.
                    if (device.getName() == null || device.getName().equals("") || !device.getName().equalsIgnoreCase("bf850")) {
                        return;
                    }



                    for (AdvertisementRecord advertisementRecord : advertisementRecords) {
                        if (advertisementRecord.getType() == AdvertisementRecord.TYPE_UUID16) {
                            AdvertisementRecord.getServiceUuid_16(advertisementRecord);
                        } else if (advertisementRecord.getType() == AdvertisementRecord.TYPE_NAME) {
                            AdvertisementRecord.getName(advertisementRecord);
                        } else if (advertisementRecord.getType() == AdvertisementRecord.TYPE_UUID16_INC) {
                            AdvertisementRecord.getServiceUuid_16(advertisementRecord);
                        } else if (advertisementRecord.getType() == AdvertisementRecord.TYPE_SERVICEDATA) {

                            Log.d(TAG, "TYPE_SERVICEDATA ");
                            AdvertisementRecord.getServiceData(advertisementRecord);
                        }

                        Log.d(TAG, "AdvertisementRecord =>" + advertisementRecord.toString());
                    }

                    log.debug(TAG + " : BF850MACAddress => " + sharedPreferences.getString("BF850MACAddress", null) + " isConnected => " + isConnected + " isBF850DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF850DisconnectedButAdded", false));
                    // The saved scale is matched by address, as in mScanCallback, and reconnected
                    // through the device built from the saved address.
                    if(device.getName()!= null && !isConnected && device.getName().toLowerCase().contains("bf850") && sharedPreferences.getString("BF850MACAddress",null) != null && device.getAddress()!= null && sharedPreferences.getString("BF850MACAddress",null).equals(device.getAddress()) ) {
                        sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded",true).commit();
                        device.getName();

                        BluetoothDevice device1 = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF850MACAddress", null));

                        if (!isDeviceConnected) {
                            broadcastUpdateAfterDeviceFound(BF850ScaleService.RECEIVED_BleBF850Found, device.getAddress(), device.getName(), rssi);
                            connectDevice(device1);
                        }
                    }else if(device.getName()!= null && !isConnected && device.getName().toLowerCase().contains("bf850")) {
                        if(!sharedPreferences.getBoolean("isBF850DisconnectedButAdded",false)) {
                            if (device.getName().toLowerCase().equals("bf850")) {
                                if (!isDeviceConnected) {
                                    broadcastUpdateAfterDeviceFound(BF850ScaleService.RECEIVED_BleBF850Found, device.getAddress(), device.getName(), rssi);
                                    connectDevice(device);
                                }
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    log.error(TAG,"BluetoothAdapter.LeScanCallback:onLeScan",e);
                }
            }


        }
    };
    /**
     * Counts status-133 write failures; only the first two lead to a consent-code resend.
     */
    private int reWriteOn133 = 0;
    /**
     * One handler per descriptor step plus one for the delayed rescan, all created on the thread
     * that constructs the service, so removeHandlers can cancel every one of them. Handlers
     * created inside onStartCommand are not in this set.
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
     * The user index from the last consent-code intent; the 133 resend and the consent-code
     * response reuse it.
     */
    int userIndex=0;
    /**
     * Cancels every runnable queued on the eight handlers, which covers the descriptor steps and
     * the delayed rescan, but not the handlers created in onStartCommand or the one that sends the
     * write-time grant.
     */
    public void removeHandlers(){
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
     * Builds a filter for every action this service broadcasts, plus the system bond-state action,
     * so a receiver can register once for all scale events.
     */
    public static IntentFilter scaleIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BF850GATT_CONNECTED);
        intentFilter.addAction(BF850GATT_CONNECTING);
        intentFilter.addAction(BF850GATT_DISCONNECTED);
        intentFilter.addAction(BF850GATT_SERVICE_DISCOVERED);
        intentFilter.addAction(BF850GATT_CHARACTERISTIC_WRITE);
        intentFilter.addAction(BF850GATT_CHARACTERISTIC_READ);
        intentFilter.addAction(BF850GATT_CHARACTERISTIC_CHANGED);
        intentFilter.addAction(BF850GATT_DESCRIPTOR_WRITE);
        intentFilter.addAction(BF850GATT_DESCRIPTOR_READ);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(RECEIVED_BF850BleConnected);
        intentFilter.addAction(RECEIVED_BF850BleDisconnected);
        intentFilter.addAction(RECEIVED_BleBF850Found);
        intentFilter.addAction(RECEIVED_BF850AllowedToWriteDateTime);
        intentFilter.addAction(RECEIVED_BF850UcpRegisterUserResponse);
        intentFilter.addAction(RECEIVED_BF850UcpConsentCodeResponse);
        intentFilter.addAction(RECEIVED_BF850UcpDeleteUserResponse);
        intentFilter.addAction(RECEIVED_BF850TakeMeasurementResponse);
        intentFilter.addAction(RECEIVED_BF850WeightScaleFeature);
        intentFilter.addAction(RECEIVED_BF850BodyCompositionFeature);
        intentFilter.addAction(RECEIVED_BF850DatabaseChangedIncrement);
        intentFilter.addAction(RECEIVED_BF850DateOfBirth);
        intentFilter.addAction(RECEIVED_BF850Gender);
        intentFilter.addAction(RECEIVED_BF850Height);
        intentFilter.addAction(RECEIVED_BF850UserIndex);
        intentFilter.addAction(RECEIVED_BF850ActivityLevel);
        intentFilter.addAction(RECEIVED_BF850Initials);
        intentFilter.addAction(RECEIVED_BF850TargetWeight);
        intentFilter.addAction(RECEIVED_BF850ScaleSetting);
        intentFilter.addAction(RECEIVED_BF850UserList);
        intentFilter.addAction(RECEIVED_BF850ReferWeightBf);
        intentFilter.addAction(RECEIVED_BF850CurrentTime);
        intentFilter.addAction(RECEIVED_BF850BatteryLevel);
        intentFilter.addAction(RECEIVED_BF850HardwareRevisionString);
        intentFilter.addAction(RECEIVED_BF850FirmwareRevisionString);
        intentFilter.addAction(RECEIVED_BF850SoftwareRevisionString);
        intentFilter.addAction(RECEIVED_BF850DeviceInformation);
        intentFilter.addAction(RECEIVED_BF850Measurement);
        intentFilter.addAction(GATT_CONNECTION_FAILED_BF850);
        return intentFilter;
    }
}
