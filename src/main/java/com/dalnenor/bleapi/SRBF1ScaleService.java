/*
 * Runs an Android Service that finds a Bluetooth LE scale advertising the name SRBF1, connects to
 * it over GATT, subscribes to its characteristics, and passes every result back to the app as
 * broadcasts limited to this package. Commands come in as boolean extras on start intents; each
 * one calls a ScaleCommonBLE helper with the static GATT and a cached characteristic handle.
 * Replies come back through mBluetoothGattCallback, which decodes the bytes into the static
 * received* fields and then sends one of the actions listed in scaleIntentFilter. A repeating
 * Timer turns the LE scan on and off. A matching scan result leads to connectDevice, a connection
 * leads to service discovery, and discovery either starts bonding or posts the descriptor writes
 * 700 ms apart. Connection flags, the GATT, the characteristic handles and the decoded values are
 * static, so every command depends on a discovery having filled the handles first.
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
 * Serves two kinds of client: one-shot commands sent as start intents, and direct method calls
 * through the LocalBinder returned by onBind. Both kinds act on the same static connection state.
 */
public class SRBF1ScaleService extends Service {

    private final static String TAG = "SRBF1ScaleService";
    /**
     * Intent action names that clients register through scaleIntentFilter. Each value is the same
     * as its constant name, except where noted.
     */
    public final static String GATT_SRBF1CONNECTED = "GATT_SRBF1CONNECTED";

    public final static String GATT_SRBF1CONNECTING = "GATT_SRBF1CONNECTING";
    public final static String GATT_SRBF1DISCONNECTED = "GATT_SRBF1DISCONNECTED";
    public final static String GATT_SRBF1SERVICE_DISCOVERED = "GATT_SRBF1SERVICE_DISCOVERED";

    public final static String GATT_SRBF1CHARACTERISTIC_WRITE = "GATT_SRBF1CHARACTERISTIC_WRITE";
    public final static String GATT_SRBF1CHARACTERISTIC_READ = "GATT_SRBF1CHARACTERISTIC_READ";
    public final static String GATT_SRBF1CHARACTERISTIC_CHANGED = "GATT_SRBF1CHARACTERISTIC_CHANGED";

    public final static String GATT_SRBF1DESCRIPTOR_WRITE = "GATT_SRBF1DESCRIPTOR_WRITE";
    public final static String GATT_SRBF1DESCRIPTOR_READ = "GATT_SRBF1DESCRIPTOR_READ";


    public final static String RECEIVED_SRBF1BleConnected = "RECEIVED_SRBF1BleConnected";
    /**
     * The value spells "BLEDisconnected" in capitals while the constant name does not, so
     * receivers must match on the constant and not on a hand-typed string.
     */
    public final static String RECEIVED_SRBF1BleDisconnected = "RECEIVED_SRBF1BLEDisconnected";
    /**
     * Sent just before connectDevice, with the extras MACAddress, DeviceName and RSSI taken from
     * the scan result that matched.
     */
    public static final String RECEIVED_BleSRBF1Found = "RECEIVED_BleSRBF1Found";

    /**
     * Sent 2000 ms after the last descriptor step (CurrentTime) succeeds, so about 6.8 s after
     * discovery. It carries MACAddress and DeviceName and tells clients the scale is ready for a
     * time write.
     */
    public static final String RECEIVED_SRBF1AllowedToWriteDateTime = "RECEIVED_SRBF1AllowedToWriteDateTime";

    /**
     * Register-user reply, sent with ConsentCode and the UserIndex the scale assigned.
     */
    public static final String RECEIVED_SRBF1UcpRegisterUserResponse = "RECEIVED_SRBF1UcpRegisterUserResponse";
    /**
     * Consent reply, sent with ResponseValue and the userIndex field, but only when no delete is
     * pending.
     */
    public static final String RECEIVED_SRBF1UcpConsentCodeResponse = "RECEIVED_SRBF1UcpConsentCodeResponse";
    /**
     * Delete reply, sent with the result byte as ResponseValue.
     */
    public static final String RECEIVED_SRBF1UcpDeleteUserResponse = "RECEIVED_SRBF1UcpDeleteUserResponse";
    /**
     * Sent with ResponseValue when the take-measurement characteristic notifies. The writeUserData
     * command also sends it with no extras 7 s after its writes.
     */
    public static final String RECEIVED_SRBF1TakeMeasurementResponse = "RECEIVED_SRBF1TakeMeasurementResponse";

    public final static String RECEIVED_SRBF1WeightScaleFeature = "RECEIVED_SRBF1WeightScaleFeature";
    public final static String RECEIVED_SRBF1BodyCompositionFeature = "RECEIVED_SRBF1BodyCompositionFeature";
    /**
     * Sent after each read of the increment characteristic. updateUserData also sends it without a
     * read, so receivers see whatever receivedDatabaseChangedIncrement holds at that moment.
     */
    public final static String RECEIVED_SRBF1DatabaseChangedIncrement = "RECEIVED_SRBF1DatabaseChangedIncrement";
    public final static String RECEIVED_SRBF1DateOfBirth = "RECEIVED_SRBF1DateOfBirth";
    public final static String RECEIVED_SRBF1Gender = "RECEIVED_SRBF1Gender";
    public final static String RECEIVED_SRBF1Height = "RECEIVED_SRBF1Height";
    public final static String RECEIVED_SRBF1UserIndex = "RECEIVED_SRBF1UserIndex";
    public final static String RECEIVED_SRBF1ActivityLevel = "RECEIVED_SRBF1ActivityLevel";
    public final static String RECEIVED_SRBF1Initials = "RECEIVED_SRBF1Initials";
    public final static String RECEIVED_SRBF1TargetWeight = "RECEIVED_SRBF1TargetWeight";
    public final static String RECEIVED_SRBF1ScaleSetting = "RECEIVED_SRBF1ScaleSetting";
    /**
     * Carries ResponseValue, UserIndex and userListFor. It goes out at most once per user-list
     * read, because broadcastUpdateForUserList checks isScaleListBroadcast.
     */
    public final static String RECEIVED_SRBF1UserList = "RECEIVED_SRBF1UserList";
    public final static String RECEIVED_SRBF1ReferWeightBf = "RECEIVED_SRBF1ReferWeightBf";
    public final static String RECEIVED_SRBF1CurrentTime = "RECEIVED_SRBF1CurrentTime";

    public final static String RECEIVED_SRBF1BatteryLevel = "RECEIVED_SRBF1BatteryLevel";

    public static final String RECEIVED_SRBF1HardwareRevisionString = "RECEIVED_SRBF1HardwareRevisionString";
    public static final String RECEIVED_SRBF1FirmwareRevisionString = "RECEIVED_SRBF1FirmwareRevisionString";
    public static final String RECEIVED_SRBF1SoftwareRevisionString = "RECEIVED_SRBF1SoftwareRevisionString";

    public final static String RECEIVED_SRBF1DeviceInformation = "RECEIVED_SRBF1DeviceInformation";
    /**
     * Carries a Gson JSON array of ReceivedMeasurementPackage under the extra "Measurements".
     */
    public final static String RECEIVED_SRBF1Measurement = "RECEIVED_SRBF1Measurement";

    public final static String RECEIVED_SRBF1DataUpdated = "RECEIVED_SRBF1DataUpdated";

    /**
     * Sent by broadcastForConnectionFailed with the fixed extra deviceName = "SRBF1".
     */
    public final static String GATT_CONNECTION_FAILED_SRBF1 = "GATT_CONNECTION_FAILED_SRBF1";

    public static final String RECEIVED_SRBF1Read_DatabaseChangedIncrement = "RECEIVED_SRBF1Read_DatabaseChangedIncrement";

    /**
     * Return codes of forceConnect. In this class it returns STATUS_SUCCESS or
     * STATUS_ACTIVE_CONNECTION_EXISTS.
     */
    public final static int STATUS_SUCCESS = 1;
    public final static int STATUS_GATT_DEACTIVATED = 2;
    public final static int STATUS_ACTIVE_CONNECTION_EXISTS = 3;

    public final static int STATUS_ACTIVE_CONNECTI = 3;

    public final static int STATUS_UNKNOWN_ERROR = 15;

    /**
     * Becomes true on a successful STATE_CONNECTED event and false on every failure or disconnect
     * branch. While it is true, scan results do not start a connection and the timer task does not
     * restart scanning.
     */
    public static boolean isConnected = false;
    /**
     * Each GATT callback overwrites it with the GATT that delivered the event, and the disconnect
     * paths set it to null. The command paths pass it to ScaleCommonBLE as it stands.
     */
    public static BluetoothGatt mBluetoothGatt = null;


    /**
     * Characteristic handles that onServicesDiscovered fills by matching UUIDs. disconnectDevice
     * and BackgroundDisconnect do not reset them, so they keep the previous connection's objects
     * until the next discovery replaces them.
     */
    public static BluetoothGattCharacteristic WeightScaleFeature;
    public static BluetoothGattCharacteristic WeightScaleMeasurement;
    public static BluetoothGattCharacteristic BodyCompositionFeature;
    public static BluetoothGattCharacteristic BodyCompositionMeasurement;
    public static BluetoothGattCharacteristic DateOfBirth;
    public static BluetoothGattCharacteristic Gender;
    public static BluetoothGattCharacteristic Height;
    public static BluetoothGattCharacteristic DatabaseChangeIncrement;
    public static BluetoothGattCharacteristic UserIndex;
    public static BluetoothGattCharacteristic UserControlPoint;
    public static BluetoothGattCharacteristic CustomSRBF1_ScaleSetting;
    public static BluetoothGattCharacteristic CustomSRBF1_UserList;
    public static BluetoothGattCharacteristic CustomSRBF1_ActivityLevel;
    public static BluetoothGattCharacteristic CustomSRBF1_TakeMeasurement;
    public static BluetoothGattCharacteristic CustomSRBF1_ReferWeightBf;
    public static BluetoothGattCharacteristic CurrentTime;
    public static BluetoothGattCharacteristic BatteryLevel;
    private BluetoothGattCharacteristic SystemID;
    public static BluetoothGattCharacteristic ManufacturerNameString;
    public static BluetoothGattCharacteristic ModelNumberString;
    private BluetoothGattCharacteristic IEEE11073_20601;
    public static BluetoothGattCharacteristic HardwareRevisionString;
    public static BluetoothGattCharacteristic FirmwareRevisionString;
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    private BluetoothGattCharacteristic PnP_ID;

    /**
     * While the mode is BACKGROUND_OR_TAKE_MEASUREMENT, body-composition pairs are collected
     * without a broadcast for each one. A consent-code reply or a take-measurement reply flushes
     * the list and switches to OTHER. After that, every new pair broadcasts the whole list.
     */
    public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();

    /**
     * A weight notification creates this package and the next body-composition notification
     * completes it and appends it to the list. If a second body-composition packet arrives with no
     * new weight packet in between, it overwrites the same object, which is already in the list,
     * and appends it again.
     */
    public static ReceivedMeasurementPackage tmpMeasurement;
    /**
     * Created in onCreate and set to null by both disconnect paths. The body-composition branch
     * creates it again when the next pair arrives.
     */
    public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;
    /**
     * -1 until the first read, -2 when the scale returns four 0xFF bytes, and 0 after a disconnect
     * reset. Otherwise it holds the little-endian 32-bit value.
     */
    public static long receivedDatabaseChangedIncrement = -1;
    /**
     * These start at -1 (null for the date). A read of 0xFF sets -2 or null, and a disconnect
     * reset sets the defaults gender 0, height 170 and activity level 3.
     */
    public static Date receivedDateOfBirth = null;
    public static int receivedGender = -1;
    public static int receivedHeight = -1;
    public static int receivedActivityLevel = -1;
    public static byte[] receivedScaleSetting = null;

    /**
     * Raw user-list notification packets, one byte array per packet. Each user-list read request
     * sets it to null first so that a fresh list is built.
     */
    public static ArrayList<byte[]> receivedUserList = null;
    public static byte[] receivedReferWeightBf = null;
    public static int receivedBatteryLevel = -1;
    public static String receivedHardwareRevisionString = null;
    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;

    private static boolean isCalledOnce = false;

    /**
     * Consent code shared by every consent write. Each command path that takes a consent code
     * overwrites it, and its default is 1234. The register-user reply and the status-133 resend
     * use it without a new intent.
     */
    private static int consentcode = 1234;

    private SharedPreferences sharedPreferences;
    public byte[] receivedWeightScaleFeature = null;
    public byte[] receivedBodyCompositionFeature = null;
    public int receivedUserIndex = -1;
    public String receivedInitials = null;
    public int receivedTargetWeight = -1;
    public Date receivedCurrentTime = null;
    /**
     * Stateless from this class's view: each call is given the context, the tag, the GATT and the
     * characteristic it should act on.
     */
    private ScaleCommonBLE scaleCommonBLE;

    /**
     * The Timer and its task drive the on/off scan cycle. isTimerCalledOnce stops
     * startScanningDevices from scheduling a second task while one is already scheduled.
     */
    private TimerTask timerTask = null;
    private Timer timer = null;
    private boolean isTimerCalledOnce;
    /**
     * True once startScan has been issued and false after stopScan. startScanningDevice checks it
     * so it never calls startScan twice in a row.
     */
    private boolean mIsScanning = false;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    /**
     * The timer task reads this to decide between starting and stopping. startScanningDevice sets
     * it to true and stopScanningDevice sets it to false.
     */
    private static boolean currentScanningMode = false;

    private Logger log = null;

    /**
     * Counts write callbacks that report status 133. Only the first two lead to a consent-code
     * resend, and the count is not reset anywhere in this class, so that limit covers the whole
     * life of the service instance.
     */
    private int reWriteOn133 = 0;
    private BluetoothAdapter mBluetoothAdapter;
    private byte advertisementByte;

    public class MyBinder extends Binder {
        SRBF1ScaleService getService() {
            return SRBF1ScaleService.this;
        }
    }

    /**
     * Separate handlers let removeHandlers cancel pending work. mHandler1 to mHandler7 hold the
     * seven posted descriptor steps and mHandler8 holds the rescan that follows the retry limit.
     * They are created when the service object is constructed, so they post to that thread's
     * looper.
     */
    Handler mHandler1 = new Handler();
    Handler mHandler2 = new Handler();
    Handler mHandler3 = new Handler();
    Handler mHandler4 = new Handler();
    Handler mHandler5 = new Handler();
    Handler mHandler6 = new Handler();
    Handler mHandler7 = new Handler();
    Handler mHandler8 = new Handler();
    private boolean isScanningBluetooth = false;

    /**
     * The user index read by posted consent writes, by the 133 resend and by the consent
     * response broadcast. The commands that write a consent code update it; the register-user
     * response uses a local variable.
     */
    int userIndex = 0;
    /**
     * A low-latency setting built in onCreate. It stays null when there is no Bluetooth adapter.
     */
    private ScanSettings mScanSettings = null;

    private boolean fromScale = false;
    private ScanCallback mScanCallback = null;

    /**
     * Set to true after the first user-list broadcast of a read cycle, which blocks further
     * user-list broadcasts. Each path that requests a user-list read sets it back to false first.
     */
    private static boolean isScaleListBroadcast = false;

    /**
     * The connected device and its bond state, refreshed on connection, on discovery and in the
     * bond receiver.
     */
    private BluetoothDevice bluetoothDevice;
    private int deviceBondState;
    private Scale scale;

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * sharedPreferences must be set before any scan or GATT callback can fire, because both read
     * it straight away. The scan callback is built even without an adapter, but the scanner and
     * the settings are only created when getAdapter returned one.
     */
    @Override
    public void onCreate() {
        mBluetoothAdapter = ((BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        log = LoggerFactory.getLogger("scale_log");
        receivedMeasurements = new ArrayList<>();
        scaleCommonBLE = new ScaleCommonBLE();
        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // The parsed advertisement records are used only as the last fallback when
                // getDeviceName looks for a name.
                List<AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
                String deviceName = getDeviceName(result, records);
                Log.d(TAG, "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                List<ParcelUuid> parcelUuids = result.getScanRecord().getServiceUuids();
                if (parcelUuids != null && parcelUuids.size() > 0)
                    for (ParcelUuid parcel : parcelUuids) {
                        Log.d(TAG, "Complete device name : " + deviceName + "\n" + "List of services : " + parcel.getUuid().toString());
                    }
                // This gate uses the system's device name and requires it to equal "SRBF1",
                // ignoring case. That makes the contains("srbf1") checks in both inner branches
                // true whenever the code reaches them.
                if (result.getDevice().getName() != null && !result.getDevice().getName().equals("") && result.getDevice().getName().equalsIgnoreCase("SRBF1")) {
                    Log.d(TAG, " : SRBF1MACAddress => " + sharedPreferences.getString("SRBF1MACAddress", null) + " isConnected => " + isConnected + " isSRBF1DisconnectedButAdded => " + sharedPreferences.getBoolean("isSRBF1DisconnectedButAdded", false));
                    log.debug(TAG + " : DeviceName => " + deviceName+ " : SRBF1MACAddress => " + sharedPreferences.getString("SRBF1MACAddress", null) + " isConnected => " + isConnected + " isSRBF1DisconnectedButAdded => " + sharedPreferences.getBoolean("isSRBF1DisconnectedButAdded", false)+" isDeviceConnected => "+isDeviceConnected);
                    // First branch: the address that matched equals the MAC saved under
                    // SRBF1MACAddress. The flag is set and the connection goes to the device
                    // looked up from the saved MAC. Example: saved "AA:..:01" and an advertisement
                    // from "AA:..:01" connect; an advertisement from "AA:..:02" falls to the next
                    // branch.
                    if (result.getDevice().getName() != null && !isConnected && result.getDevice().getName().toLowerCase().contains("srbf1") && sharedPreferences.getString("SRBF1MACAddress", null) != null && result.getDevice().getAddress() != null &&
                            sharedPreferences.getString("SRBF1MACAddress", null).equals(result.getDevice().getAddress())) {

                        // commit writes synchronously, so the flag is already stored before
                        // connectDevice runs.
                        sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", true).commit();
                        String SRBF1AllowedToSyncDeviceName = result.getDevice().getName();
                        BluetoothDevice allowedToSyncSRBF1Device = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("SRBF1MACAddress", null));
                        // connectDevice sets isDeviceConnected before it posts connectGatt, so
                        // later results in the same scan cannot start a second connection until a
                        // failure or a disconnect clears the flag.
                        if (!isDeviceConnected) {
                            broadcastUpdateAfterDeviceFound(RECEIVED_BleSRBF1Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                            connectDevice(allowedToSyncSRBF1Device);
                        }
                    }else if (result.getDevice().getName() != null && !isConnected && result.getDevice().getName().toLowerCase().contains("srbf1") && !sharedPreferences.getBoolean("isSRBF1DisconnectedButAdded", false) && result.getDevice().getName().toLowerCase().equals("srbf1") ) {
                        if (!isDeviceConnected) {
                            broadcastUpdateAfterDeviceFound(RECEIVED_BleSRBF1Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                            connectDevice(result.getDevice());
                        }
                    }
                }

            }
        };

        // scanLeDevice, startScanningDevice and stopScanningDevice fetch the scanner again when it
        // is null, so a later call can still get one even if it was not set here.
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mScanSettings = builder.build();
        }
        super.onCreate();
    }

    /**
     * Returns the LocalBinder instance, which hands bound clients this service so they can call
     * its public methods.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return iLocalBinder;
    }

    /**
     * Applies the same two matching branches as mScanCallback to the older LeScanCallback form,
     * which passes the RSSI and the raw record directly. Any exception while matching is caught
     * and logged, so one bad record does not end the scan.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Empty scan records are ignored before any name checks.
            if (scanRecord.length > 0) {
                try {
                    Log.d(TAG, TAG + " : onLeScan-->device :,scanRecord :" + Arrays.toString(scanRecord) + " isConnected => " + isConnected + " isSRBF1DisconnectedButAdded => " + sharedPreferences.getBoolean("isSRBF1DisconnectedButAdded", false));
                    AdvertisementRecord.parseScanRecord(scanRecord);
                    if (device.getName() != null && !device.getName().equals("") && device.getName().equalsIgnoreCase("SRBF1")) {
                        Log.d(TAG, " : SRBF1MACAddress => " + sharedPreferences.getString("SRBF1MACAddress", null) + " isConnected => " + isConnected + " isSRBF1DisconnectedButAdded => " + sharedPreferences.getBoolean("isSRBF1DisconnectedButAdded", false));
                        log.debug(TAG + " : SRBF1MACAddress => " + sharedPreferences.getString("SRBF1MACAddress", null) + " isConnected => " + isConnected + " isSRBF1DisconnectedButAdded => " + sharedPreferences.getBoolean("isSRBF1DisconnectedButAdded", false));
                        if (device.getName() != null && !isConnected && device.getName().toLowerCase().contains("srbf1") && sharedPreferences.getString("SRBF1MACAddress", null) != null && device.getAddress() != null &&
                                sharedPreferences.getString("SRBF1MACAddress", null).equals(device.getAddress())) {

                            sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", true).commit();
                            BluetoothDevice allowedToSyncSRBF1Device = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("SRBF1MACAddress", null));
                            if (!isDeviceConnected) {
                                broadcastUpdateAfterDeviceFound(RECEIVED_BleSRBF1Found, device.getAddress(), device.getName(), rssi);
                                connectDevice(allowedToSyncSRBF1Device);
                            }
                        } else if (device.getName() != null && !isConnected && device.getName().toLowerCase().contains("srbf1") && !sharedPreferences.getBoolean("isSRBF1DisconnectedButAdded", false) && device.getName().toLowerCase().equals("srbf1")) {
                            if (!isDeviceConnected) {
                                broadcastUpdateAfterDeviceFound(RECEIVED_BleSRBF1Found, device.getAddress(), device.getName(), rssi);
                                connectDevice(device);
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error(TAG, "BluetoothAdapter.LeScanCallback:onLeScan", e);
                }
            }
        }
    };

    /**
     * Set to true as soon as a connection is requested, whereas isConnected only becomes true
     * after STATE_CONNECTED. The failure and disconnect branches of the GATT callback set it back
     * to false.
     */
    private boolean isDeviceConnected = false;

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {

        // Starts the timer-driven scan cycle, which connects when a matching scale appears.
        if (intent.getBooleanExtra("scale_scanning", false)) {

            Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
            startScanningDevices();
        }

        // disconnectDevice removes the bond, clears the cached values and stops the service. The
        // scan stops follow, so no restarted scan remains.
        if (intent.getBooleanExtra("RemoveAndDisconnect", false)) {

            disconnectDevice();
            stop();
            stopScanningDevices();
        }

        // Does the same without removing the bond, because BackgroundDisconnect only disconnects
        // the GATT.
        if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
            BackgroundDisconnect();
            stop();
            stopScanningDevices();
        }

        if (intent.getBooleanExtra("StopScanning", false)) {
            stopScanningDevices();
        }

        // Writes the phone's current time and reads the user list 4 s later. The flag and the list
        // are cleared first so the read builds a fresh list and its broadcast is not blocked.
        if (intent.getBooleanExtra("writeDateTime", false)) {
            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "ReaduserList");
                    isScaleListBroadcast = false;
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_UserList);
                }
            }, 4000);
        }

        // Writes the consent code at once, using the capitalised extras ConsentCode and UserIndex.
        if (intent.getBooleanExtra("ReconnectUserData", false)) {
            String TAG = SRBF1ScaleService.TAG;
            Log.d(TAG, "ReconnectUserData");
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            // Stored in the field so the 133 resend and the response use the same index.
            userIndex = intent.getIntExtra("UserIndex", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        if (intent.getBooleanExtra("ReadDbInc", false)) {

            scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);

        }

        // The time write goes first and the consent write follows 3 s later. Android's
        // BluetoothGatt handles one request at a time, so spacing the writes keeps the second one
        // from being rejected while the first is pending.
        if (intent.getBooleanExtra("ReconnectService", false)) {

            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            userIndex = intent.getIntExtra("UserIndex", 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            }, 3000);
        }

        // Reads the lower-case keys "consentCode" and "userIndex". An intent that uses the
        // capitalised keys gets the defaults 1234 and 0.
        if (intent.getBooleanExtra("isForceToRetrive", false)) {

            consentcode = intent.getIntExtra("consentCode", 1234);
            userIndex = intent.getIntExtra("userIndex", 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            }, 3000);
        }
        // Asks the scale to register a new user. When the reply notification (opcode 0x01)
        // arrives, the consent code is written with the index the scale assigned and the register
        // reply is broadcast.
        if (intent.getBooleanExtra("UserControlPoint", false)) {

            int consentCode = intent.getIntExtra("ConsentCode", 1234);
            Log.d(TAG, TAG + " OnStartCommand : ConsentCode == " + consentCode);
            consentcode = consentCode;
            scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, consentCode);
        }

        // Timeline of writes spaced one second apart: date of birth at 0 ms, gender at 1000,
        // height at 2000, activity level at 3000, the given increment at 4000. The increment is
        // read back at 10000, and its decoded value is broadcast by onCharacteristicRead.
        if (intent.getBooleanExtra("updateScaleUserData", false)) {

            int gender = intent.getIntExtra("Gender", 0);
            int height = intent.getIntExtra("Height", 185);
            int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            String year = intent.getStringExtra("Year");
            String month = intent.getStringExtra("Month");
            String day = intent.getStringExtra("Day");
            Calendar calendar = Calendar.getInstance();
            try {
                // Month is zero-based in Calendar, so the extra "1" becomes month 0. A missing or
                // non-numeric part makes parseInt throw NumberFormatException; the calendar then
                // stays at the current date and time and that date is written as the birth date.
                calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateScaleUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            Date dateOfBirth = (calendar.getTime());
            Handler handler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dateOfBirth);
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
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_ActivityLevel, activityLevel);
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
            }, 10000);

        }

        // The same schedule without the activity-level write, so nothing happens in the 3000 ms
        // slot.
        if (intent.getBooleanExtra("updateUserProfileData", false)) {

            int gender = intent.getIntExtra("Gender", 0);
            int height = intent.getIntExtra("Height", 185);
            int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            String year = intent.getStringExtra("Year");
            String month = intent.getStringExtra("Month");
            String day = intent.getStringExtra("Day");
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateUserProfileData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            Date dateOfBirth = (calendar.getTime());
            Handler handler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dateOfBirth);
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
            }, 10000);

        }

        // Writes a fixed increment of 1 instead of reading one from the intent. At 7 s it
        // broadcasts the increment action without a read, so receivers get the last decoded value
        // or a reset value.
        if (intent.getBooleanExtra("updateUserData", false)) {

            int gender = intent.getIntExtra("Gender", 0);
            int height = intent.getIntExtra("Height", 185);
            int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            String year = intent.getStringExtra("Year");
            String month = intent.getStringExtra("Month");
            String day = intent.getStringExtra("Day");
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            Date dateOfBirth = (calendar.getTime());
            Handler handler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dateOfBirth);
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
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_ActivityLevel, activityLevel);
                }
            }, 3000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1L);
                }
            }, 4000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastUpdate(RECEIVED_SRBF1DatabaseChangedIncrement);
                }
            }, 7000);
        }

        // The same writes as updateUserData, but at 7 s it broadcasts the take-measurement reply
        // action with no ResponseValue extra. Receivers that read the extra get their own default.
        if (intent.getBooleanExtra("writeUserData", false)) {

            int gender = intent.getIntExtra("Gender", 0);
            int height = intent.getIntExtra("Height", 185);
            int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            String year = intent.getStringExtra("Year");
            String month = intent.getStringExtra("Month");
            String day = intent.getStringExtra("Day");
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_writeUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            Date dateOfBirth = (calendar.getTime());
            Handler handler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dateOfBirth);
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
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_ActivityLevel, activityLevel);
                }
            }, 3000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1L);
                }
            }, 4000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastUpdate(RECEIVED_SRBF1TakeMeasurementResponse);
                }
            }, 7000);
        }

        // The scale's reply comes as a notification on the same characteristic, which
        // onCharacteristicChanged handles.
        if (intent.getBooleanExtra("WriteTakeMeasurement", false)) {
            scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_TakeMeasurement);
        }

        // Unlike the ReconnectUserData block, the consent-code default here is 0. The increment is
        // read 5 s after the write.
        if (intent.getBooleanExtra("writeUcpConsentCode", false)) {

            userIndex = intent.getIntExtra("UserIndex", 0);
            int consentCode = intent.getIntExtra("ConsentCode", 0);
            consentcode = consentCode;
            Log.d(TAG, " OnStartCommand : ConsentCode == " + consentcode);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentCode);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }

        // The same consent write without the follow-up read. The result arrives as the consent
        // reply broadcast, or as a delete when isCalledFromDeleteUser is set.
        if (intent.getBooleanExtra("CheckUserPIN", false)) {

            userIndex = intent.getIntExtra("UserIndex", 0);
            int consentCode = intent.getIntExtra("ConsentCode", 0);
            consentcode = consentCode;
            Log.d(TAG, " OnStartCommand : ConsentCode == " + consentcode);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentCode);
        }

        // Activity level at 0 ms, the given increment at 1000 ms, and a read-back of the increment
        // at 4000 ms.
        if (intent.getBooleanExtra("writeActivityLevel", false)) {

            int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_ActivityLevel, activityLevel);
            Handler handler = new Handler();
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

        // Reads the scale setting, then reads the reference weight 2 s later so the two reads do
        // not overlap.
        if (intent.getBooleanExtra("ReadScaleSetting", false)) {

            Handler handler = new Handler();
            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_ScaleSetting);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_ReferWeightBf);
                }
            }, 2000);
        }

        if (intent.getBooleanExtra("ReadScaleUnit", false)) {

            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_ScaleSetting);
        }

        // getExtras is non-null here because a boolean extra was just found to be true. Only the
        // presence of the "UserListFor" key matters; its value is ignored.
        if (intent.getBooleanExtra("ReadBatteryLevel", false)) {

            boolean userListForDeviceInformation = intent.getExtras().containsKey("UserListFor");
            Handler handler = new Handler();

            // The helper receives the three revision-string handles along with the battery handle.
            // Each read result is stored and broadcast on its own by onCharacteristicRead.
            scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG, mBluetoothGatt, HardwareRevisionString, FirmwareRevisionString, SoftwareRevisionString, BatteryLevel);

            // After 7 s the user list is read. userListFor goes out with that broadcast, so
            // receivers can tell this read apart, and it is reset to "" afterwards.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userListForDeviceInformation)
                        userListFor = "DeviceInformation";
                    isScaleListBroadcast = false;
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_UserList);
                }
            }, 7000);
        }

        // Defaults are unit 1 and both thresholds 0. Language and TimeFormat are passed on as they
        // are, null included.
        if (intent.getBooleanExtra("WriteUnit", false)) {

            int unit = intent.getIntExtra("Unit", 1);
            log.debug(TAG + " Unit => " + unit);
            int weightThreshold = intent.getIntExtra("weightThreshold", 0);
            log.debug(TAG + " weightThreshold => " + weightThreshold);
            int bodyFatThreshold = intent.getIntExtra("bodyFatThreshold", 0);
            log.debug(TAG + " bodyFatThreshold => " + bodyFatThreshold);
            String languageCode = intent.getStringExtra("Language");
            String timeFormat = intent.getStringExtra("TimeFormat");
            scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_ScaleSetting, unit, weightThreshold, bodyFatThreshold, Scale.ScaleType.SRBF1, languageCode, timeFormat);
        }

        // The user-list read is delayed by 3 s. As in the other paths, the flag and the list are
        // cleared just before the read so that the read builds a fresh list and can broadcast it.
        if (intent.getBooleanExtra("ReadUserList", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScaleListBroadcast = false;
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSRBF1_UserList);
                }
            }, 3000);
        }

        // Deletion takes two steps. The consent write goes first with isCalledFromDeleteUser set.
        // The consent reply (opcode 0x02) sees the flag, clears it and writes the delete command.
        // The delete reply (opcode 0x03) then sends RECEIVED_SRBF1UcpDeleteUserResponse.
        if (intent.getBooleanExtra("DeleteUser", false)) {

            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            isCalledFromDeleteUser = true;
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // Reads the user fields through the helper. Each read result is decoded and broadcast on
        // its own.
        if (intent.getBooleanExtra("readUserData", false)) {

            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomSRBF1_ActivityLevel);
        }

        // The same reads, then a read of the increment 5 s later.
        if (intent.getBooleanExtra("readUserDataAfterUserAssign", false)) {

            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomSRBF1_ActivityLevel);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }

        // Reads through the GATT directly instead of the helper. The value arrives in the
        // activity-level branch of onCharacteristicRead.
        if (intent.getBooleanExtra("GetActivityLevel", false)) {
            mBluetoothGatt.readCharacteristic(CustomSRBF1_ActivityLevel);
        }

        return START_NOT_STICKY;
    }

    private void broadcastForConnectionFailed() {
        Intent intent = new Intent(GATT_CONNECTION_FAILED_SRBF1);
        intent.putExtra("deviceName", "SRBF1");
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }
    /**
     * Ends the session without removing the bond and without closing the GATT. It cancels the scan
     * timer, resets the cached values, sends the disconnect broadcast and stops the service. Its
     * call to stopScanningDevices also clears every posted descriptor step, so when one descriptor
     * step fails, the later steps do not run.
     */
    private void BackgroundDisconnect() {

        log.debug(TAG + " BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt);
        isCalledOnce = false;
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect(); // Terminate the connection
                Log.d(TAG, "Disconnected with the device : " + deviceName + " MAC Address => " + mBluetoothGatt.getDevice().getAddress());

            }
        } catch (Exception e) {
            log.error(TAG, "BackgroundDisconnect", e);
            Log.e(TAG, TAG + e.getMessage());
        }
        cancelTask();
        cancelTimer();
        isTimerCalledOnce = false;
        // Resets to fixed defaults (activity 3, gender 0, height 170, increment 0) rather than to
        // the initial -1 values, so after a disconnect readers cannot tell "never read" from a
        // real value.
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
        broadcastUpdate(SRBF1ScaleService.RECEIVED_SRBF1BleDisconnected);
        stopScanningDevices();
        stopSelf();
    }


    /**
     * The order of these steps matters. The flag is set first, so scan results that arrive
     * meanwhile are skipped. The old GATT is disconnected and closed, scanning stops, and only then is
     * connectGatt posted to the main looper. autoConnect is false, so this is a direct connection
     * attempt.
     */
    private void connectDevice(BluetoothDevice device) {
        if (device != null) {
            Log.d(TAG, "connectDevice-->device : " + device.getName());
            log.debug(TAG + " : Inside_Connectdevice -> Connecting to device : " + device.getName() + " device address : " + device.getAddress());
            isDeviceConnected = true;
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }

            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", TAG + " : Stop scanning", 1, true);
            stopScanningDevices();

            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });
        }
    }

    /**
     * Counts consecutive retries after status 133, GATT_FAILURE or 34, and is reset by a
     * successful connection. Counts 0 to 5 each lead to a retry; the seventh failure in a row
     * gives up.
     */
    int flagForReConnect = 0;


    /**
     * Every GATT event for the connection comes through this one callback, which updates the
     * shared static state and turns events into broadcasts.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int returnStatus, int newState) {
            Log.d(TAG, TAG + " onConnectionStateChange-->status :" + returnStatus + ", newState :" + newState);
            log.debug(TAG + " : onConnectionStateChange--> status :" + returnStatus + ", newState :" + newState);
            // Storing the GATT that delivered the event means later commands use the instance the
            // stack is reporting on.
            mBluetoothGatt = gatt;

            // Success path: stop scanning, clear the retry count, persist the connection details,
            // broadcast "connected", then start service discovery. That discovery is what fills
            // the characteristic handles.
            if (returnStatus == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                stopScanningDevices();
                flagForReConnect = 0;
                isConnected = true;
                if (sharedPreferences != null) {
                    // The timestamp is in milliseconds. It is stored both in the static field on
                    // BleConstants and in preferences.
                    BleConstants.lastConnectionTimeStamp = (new Date()).getTime();
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    edit.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName().toString());
                    edit.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
                    edit.putBoolean("ConnectionStatusSRBF1", true);
                    edit.commit();
                }
                Log.d(TAG, "Device connected : " + mBluetoothGatt.getDevice().getName());

                bluetoothDevice = mBluetoothGatt.getDevice();
                deviceBondState = bluetoothDevice.getBondState();
                if (mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_SRBF1BleConnected broadcast");
                    broadcastUpdateConnected(RECEIVED_SRBF1BleConnected, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
                }
                mBluetoothGatt.discoverServices();


            } else if (returnStatus == 133 || returnStatus == BluetoothGatt.GATT_FAILURE || returnStatus == 34) {
                Log.d(TAG, "flagForReConnect : " + flagForReConnect);
                isConnected = false;
                isDeviceConnected = false;
                // Clearing this flag stops the later disconnect or bond-none event from showing
                // the passkey alert for a retry.
                shouldNotifyOnBondNone = false;
                if (flagForReConnect < 6) {
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    Log.d(TAG, "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                } else {
                    isCalledOnce = false;

                    disconnectDevice();
                    gatt.close();
                    mHandler8.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScanningDevice();
                        }
                    }, 1000);
                    Log.d(TAG, "limit exceed for flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + returnStatus + ", newState :" + newState);
                checkAndShowPasskeyAlert("onConnectionStateChanged");
                isDeviceConnected = false;
                isConnected = false;
                isCalledOnce = false;
                Log.d(TAG + "AppBack", "ScaleServiceAppBack : SRBF1ScaleService isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));
                log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));
                if (sharedPreferences.getString("SRBF1MACAddress", null) != null) {
                    sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", true).commit();
                    log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/stopScanningDevice STATE_DICONNECTED");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    } else {
                        stopScanningDevice();
                    }
                } else {
                    sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();
                    stopScanningDevices();

                }
                Log.d(TAG, "STATE_DISCONNECTED");
                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = (new Date()).getTime();
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("ConnectionStatusSRBF1", false);
                    edit.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    // mBluetoothGatt was set to the event's GATT at the top of this method, so the
                    // device name and address here come from the scale that just disconnected.
                    edit.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName().toString());
                    edit.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
                    edit.commit();
                }
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
                // The ResponseValue extra is the raw disconnect status.
                broadcastUpdate(GATT_SRBF1DISCONNECTED, returnStatus);
            } else if (newState == BleConstants.BLE_CONN_FAILED || returnStatus == BleConstants.BLE_CONN_FAILED) {
                try {
                    isConnected = false;
                    isDeviceConnected = false;
                    shouldNotifyOnBondNone = false;
                    isCalledOnce = false;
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
                    broadcastForConnectionFailed();
                }
            } else {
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
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServiceDiscovered : Success");
                log.debug(TAG + " onServicesDiscovered-->status : Success");
                try {
                    List<BluetoothGattService> services = mBluetoothGatt.getServices();

                    if(services == null){
                        return;
                    }

                    int size = services.size();
                    if (size > 0) {
                        for (int i = 0; i < services.size(); i++) {
                            String serviceName = services.get(i).getUuid().toString();
                            // SupportedServices.lookup is used only for log text; matching relies
                            // on the exact UUID strings below.
                            log.debug(TAG + " : " + i + ": " + SupportedServices.lookup(serviceName, "Unknown Service"));
                            List<BluetoothGattCharacteristic> characteristics = services.get(i).getCharacteristics();
                            for (int j = 0; j < characteristics.size(); j++) {
                                String charName = characteristics.get(j).getUuid().toString();

                                log.debug(TAG + "   " + j + ": " + SupportedServices.lookup(charName, "Unknown Service"));
                                // UUID.toString returns lowercase hex, so the SupportedServices
                                // constants compared here must also be lowercase to match.
                                if (charName.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                                    WeightScaleFeature = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                                    WeightScaleMeasurement = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                                    BodyCompositionFeature = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                                    BodyCompositionMeasurement = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                                    DateOfBirth = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                                    Gender = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_Height)) {
                                    Height = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                                    DatabaseChangeIncrement = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                                    UserIndex = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                                    UserControlPoint = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ScaleSetting)) {
                                    CustomSRBF1_ScaleSetting = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList)) {
                                    CustomSRBF1_UserList = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ActivityLevel)) {
                                    CustomSRBF1_ActivityLevel = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement)) {
                                    CustomSRBF1_TakeMeasurement = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ReferWeightBf)) {
                                    CustomSRBF1_ReferWeightBf = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                                    CurrentTime = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                                    BatteryLevel = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {
                                    ManufacturerNameString = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {
                                    ModelNumberString = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                                    HardwareRevisionString = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                                    FirmwareRevisionString = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                                    SoftwareRevisionString = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISITC_SystemID)) {
                                    SystemID = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601)) {
                                    IEEE11073_20601 = characteristics.get(j);
                                } else if (charName.equals(SupportedServices.CHARACTERISTIC_PnP_ID)) {
                                    PnP_ID = characteristics.get(j);
                                }
                            }
                        }

                        addLog("---------------------------------------");
                        bluetoothDevice = gatt.getDevice();
                        deviceBondState = bluetoothDevice.getBondState();
                        addLog("onServicesDiscovered - Device bonded state:" + deviceBondState);
                        // The bond state decides whether the descriptor setup runs now or waits
                        // for the bond receiver.
                        if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                            addLog("SYSTEM INFO: Device is bonded");
                        } else if (deviceBondState == BluetoothDevice.BOND_NONE) {
                            // Arms the passkey alert, so a bond attempt that ends in BOND_NONE, or
                            // a disconnect before bonding finishes, shows it once.
                            shouldNotifyOnBondNone = true;
                            registerReceiverBondStateChangeReceiver();
                            addLog("SYSTEM INFO: Device is not bonded - createBond");
                            bluetoothDevice.createBond();
                            return;
                        }

                        // If any one of the seven handles is set, all seven steps are posted at
                        // 700, 1400, 2100, 2800, 3500, 4200 and 4800 ms. A step whose handle is
                        // null makes setDescriptor return false, which takes that step into its
                        // failure branch.
                        if (WeightScaleMeasurement != null || BodyCompositionMeasurement != null || DatabaseChangeIncrement != null || UserControlPoint != null || CustomSRBF1_UserList != null || CustomSRBF1_TakeMeasurement != null || CurrentTime != null) {

                            mHandler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed step ends the session with BackgroundDisconnect,
                                    // which also removes the remaining steps. In the foreground
                                    // the scan cycle is then restarted.
                                    if (setDescriptor(WeightScaleMeasurement)) {
                                        addLog("WeightScaleMeasurement SUCCESS");

                                    } else {
                                        addLog("WeightScaleMeasurement FAILED");
                                        BackgroundDisconnect();
                                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail WEgithScaleMeasurement");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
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
                                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail BodyComposition");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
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
                                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail DatabaseChangeIncrement");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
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
                                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail UserControlPoint");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
                                    }
                                }
                            }, 2800);

                            mHandler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(CustomSRBF1_UserList)) {
                                        addLog("CustomSRBF1_UserList SUCCESS");

                                    } else {
                                        addLog("CustomSRBF1_UserList FAILED");
                                        BackgroundDisconnect();
                                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail USerList");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
                                    }
                                }
                            }, 3500);

                            mHandler6.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(CustomSRBF1_TakeMeasurement)) {
                                        addLog("CustomSRBF1_TakeMeasurement SUCCESS");
                                    } else {
                                        addLog("CustomSRBF1_TakeMeasurement FAILED");
                                        BackgroundDisconnect();
                                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail TakeMeasurement");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
                                    }
                                }
                            }, 4200);

                            mHandler7.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setDescriptor(CurrentTime)) {
                                        addLog("CurrentTime SUCCESS");
                                        // This Handler is not one of the eight that removeHandlers
                                        // clears, so the ready broadcast still fires after a
                                        // disconnect; the null check on mBluetoothGatt keeps it
                                        // from being sent once the session has been cleared.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mBluetoothGatt != null) {
                                                    addLog("Before sending RECEIVED_SRBF1AllowedToWriteDateTime broadcast");
                                                    broadcastUpdateConnected(RECEIVED_SRBF1AllowedToWriteDateTime, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
                                                }
                                            }
                                        }, 2000);

                                    } else {
                                        addLog("CurrentTime FAILED");
                                        BackgroundDisconnect();
                                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CurrentTime");
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
                                    }
                                }
                            }, 4800);
                        }
                        addLog("------------------------------------------");

                    } else {
                        addLog(TAG + " : did not get Services : Services NULL");
                        BackgroundDisconnect();
                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Service Null");
                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                            startScanningDevices();
                        }
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveGattServiceDiscovered");
                }
            } else {

                // A failed discovery is only logged; the link stays up without subscriptions.
                addLog("onServicesDiscovered Failed");

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Log.d(TAG, TAG + " onCharacteristicWrite => " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    String uuid = characteristic.getUuid().toString();
                    byte[] data = characteristic.getValue();
                    addLog("RECEIVE: (Write-Response) " + SupportedServices.lookup(uuid, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(data));

                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicWrite => " + e.getMessage());
                }
            } else if (status == 133) {
                reWriteOn133++;
                if (reWriteOn133 <= 2) {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            } else {
                addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Log.d(TAG, "onCharacteristicRead => " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String uuid = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();

                try {
                    addLog("RECEIVE: (Read-Response) " + SupportedServices.lookup(uuid, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(data));

                    if (uuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                        receivedWeightScaleFeature = data;
                        broadcastUpdate(RECEIVED_SRBF1WeightScaleFeature);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                        receivedBodyCompositionFeature = data;
                        broadcastUpdate(RECEIVED_SRBF1BodyCompositionFeature);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                        byte firstByte = data[0];
                        if ((firstByte & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFF && (data[2] & 0xFF) == 0xFF && (data[3] & 0xFF) == 0xFF) {
                            receivedDatabaseChangedIncrement = -2; //Int or Long.
                        } else {
                            // Little-endian assembly: bytes 05 01 00 00 give 5 + 0x0100 = 261.
                            long valueOne = (firstByte & 0xFF);
                            long valueTwo = ((data[1] << 8) & 0xFF00);
                            long valueThree = ((data[2] << 16) & 0xFF0000);
                            long valueFour = ((data[3] << 24) & 0xFF000000);
                            receivedDatabaseChangedIncrement = valueFour + valueThree + valueTwo + valueOne;
                        }
                        broadcastUpdate(RECEIVED_SRBF1DatabaseChangedIncrement);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                        if ((data[0] & 0xFF) == 0xFF) {
                            receivedDateOfBirth = null;
                        } else {
                            Calendar cal = Calendar.getInstance();
                            // year = data[0] + data[1] * 256. A month byte of 1 becomes Calendar
                            // month 0, and the current time of day is kept.
                            int year = ((data[1] << 8) & 0xFF00) + (data[0] & 0xFF);
                            int month = (data[2] & 0xFF) - 1;
                            int day = (data[3] & 0xFF);
                            cal.set(year, month, day);
                            receivedDateOfBirth = cal.getTime();
                        }
                        broadcastUpdate(RECEIVED_SRBF1DateOfBirth);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                        byte firstByte = data[0];
                        if ((firstByte & 0xFF) == 0xFF) {
                            receivedGender = -2; //Int or Long.
                        } else {
                            receivedGender = (firstByte & 0xFF);
                        }
                        broadcastUpdate(RECEIVED_SRBF1Gender);

                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_Height)) {
                        byte firstByte = data[0];
                        if ((firstByte & 0xFF) == 0xFF) {
                            receivedHeight = -2; //Int or Long.
                        } else {
                            // One unsigned byte, so heights run from 0 to 254. For example, B4
                            // reads as 180.
                            receivedHeight = (firstByte & 0xFF);
                        }
                        broadcastUpdate(RECEIVED_SRBF1Height);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                        byte firstByte = data[0];
                        if ((firstByte & 0xFF) == 0xFF) {
                            receivedUserIndex = -2; //Int or Long.
                        } else {
                            receivedUserIndex = (firstByte & 0xFF);
                        }
                        broadcastUpdate(RECEIVED_SRBF1UserIndex);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ActivityLevel) || uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)) {
                        byte firstByte = data[0];
                        if ((firstByte & 0xFF) == 0xFF) {
                            receivedActivityLevel = -2; //Int or Long.
                        } else {
                            receivedActivityLevel = (firstByte & 0xFF);
                        }
                        broadcastUpdate(RECEIVED_SRBF1ActivityLevel);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Initials)) {
                        if ((data[0] & 0xFF) == 0xFF) {
                            receivedInitials = null;
                        } else {
                            // Decoded with the platform default charset over the whole array,
                            // including any padding bytes.
                            receivedInitials = new String(data);
                        }
                        broadcastUpdate(RECEIVED_SRBF1Initials);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                        if ((data[0] & 0xFF) == 0xFF) {
                            receivedTargetWeight = -2;
                        } else {
                            // Byte 0 is only checked against 0xFF; the value is read from bytes 1
                            // and 2. For example, xx 2C 01 gives 0x012C = 300.
                            int valueOne = (data[1] & 0xFF);
                            int valueTwo = ((data[2] << 8) & 0xFF00);
                            receivedTargetWeight = valueTwo + valueOne;
                        }
                        broadcastUpdate(RECEIVED_SRBF1TargetWeight);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ScaleSetting) || uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)) {
                        receivedScaleSetting = data;
                        broadcastUpdate(RECEIVED_SRBF1ScaleSetting);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF600_ReferWeightBf) || uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) {
                        receivedReferWeightBf = data;
                        broadcastUpdate(RECEIVED_SRBF1ReferWeightBf);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                        Calendar cal = Calendar.getInstance();
                        // Seven bytes: the year (little-endian), then month, day, hour, minute and
                        // second. The month is shifted to zero-based for Calendar.
                        int year = ((data[1] << 8) & 0xFF00) + (data[0] & 0xFF);
                        int month = (data[2] & 0xFF) - 1;
                        int day = (data[3] & 0xFF);
                        int hour = (data[4] & 0xFF);
                        int minute = (data[5] & 0xFF);
                        int second = (data[6] & 0xFF);
                        cal.set(year, month, day, hour, minute, second);
                        receivedCurrentTime = cal.getTime();
                        broadcastUpdate(RECEIVED_SRBF1CurrentTime);
                    } else if (uuid.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                        // One unsigned byte, from 0 to 255.
                        receivedBatteryLevel = (data[0] & 0xFF);
                        broadcastUpdate(RECEIVED_SRBF1BatteryLevel);
                    } else if (uuid.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                        // The revision strings are decoded with the platform default charset.
                        receivedHardwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_SRBF1HardwareRevisionString);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        receivedFirmwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_SRBF1FirmwareRevisionString);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        receivedSoftwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_SRBF1SoftwareRevisionString);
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
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            Log.d(TAG, TAG + " onCharacteristicChanged");
            try {
                String uuid = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();
                addLog("RECEIVE: (Ind/Not) " + SupportedServices.lookup(uuid, "Unknown Service"));
                addLog("   DATA: " + byteArrayToString(data));

                if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList) || uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)) {
                    // data[0] is read as a signed byte; 0 means success. Each success packet is
                    // appended, and the list is broadcast once 8 packets have arrived or once a
                    // packet longer than two bytes has 0x08 in byte 1. That broadcast passes the
                    // fixed values 1 and 8.
                    int dataOne = data[0];
                    if (dataOne == 0) {//If status == Success.
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<>();
                        }
                        receivedUserList.add(data);
                        if (receivedUserList.size() == 8 || (data.length > 2 && data[1] == 0x08)) {

                            broadcastUpdateForUserList(RECEIVED_SRBF1UserList, 1, 8, userListFor);
                            userListFor = "";
                        }
                    } else {
                        // Masking makes the status unsigned. For example, byte 0x81 is -127 as a
                        // signed value and 129 after & 0xFF. The broadcast then carries that
                        // status and the number of packets received so far.
                        dataOne = dataOne & 0xFF;
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<>();
                        }
                        broadcastUpdateForUserList(RECEIVED_SRBF1UserList, dataOne, receivedUserList.size(), userListFor);
                        userListFor = "";
                    }
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    // Reply layout: 0x20 marks a reply, data[1] is the request opcode it answers,
                    // data[2] is the result, and for a registration data[3] is the assigned index.
                    if (data[0] == 0x20) { //Response Code.
                        int responseValue = data[2] & 0xFF;

                        if (data[1] == 0x01) { //Request opCode. register user

                            if (responseValue == 0x01) { //If Response value = Success.
                                int userIndex = data[3] & 0xFF;
                                if (userIndex >= 0) {
                                    Log.d(TAG, "UserIndex => " + userIndex);
                                    log.debug(TAG + " UserIndex => "+userIndex);
                                    Log.d(TAG, " onCharacteristicChanged if : ConsentCode == " + consentcode);
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 if : ConsentCode == "+consentcode);
                                    // Right after a successful registration, the stored consent
                                    // code is written with the new index, so the app is authorised
                                    // for that user without another command.
                                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                                    broadcastUpdateForUcpRegister(RECEIVED_SRBF1UcpRegisterUserResponse, consentcode, userIndex);
                                } else {
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 else : responseValue == "+responseValue + ", userIndex == "+userIndex);
                                }
                            } else {
                                log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] != 0x01 else : responseValue == "+responseValue + ", userIndex == -1");
                            }
                        } else if (data[1] == 0x02) { //Request opCode. consent code.

                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs :  " + TAG, "UserControlPoint data[1] = 0x02 receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + ", isCalledFromDeleteUser:" + isCalledFromDeleteUser, 0, true);
                            // The consent reply ends the collection phase. Buffered measurements
                            // are broadcast, and the switch to OTHER makes each later pair
                            // broadcast straight away.
                            if (receivedMeasurements != null && receivedMeasurements.size() > 0)
                                broadcastUpdateReceivedMeasurement(RECEIVED_SRBF1Measurement, receivedMeasurements);
                            scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                            // A pending delete uses up this consent reply; in that case no consent
                            // broadcast is sent and the delete command is written instead.
                            if (isCalledFromDeleteUser) {
                                isCalledFromDeleteUser = false;
                                scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint);
                            } else
                                broadcastUpdate(RECEIVED_SRBF1UcpConsentCodeResponse, responseValue, userIndex);
                        } else if (data[1] == 0x03) { //Request opCode. delete user
                            broadcastUpdate(RECEIVED_SRBF1UcpDeleteUserResponse, responseValue);
                        }
                    }
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement) || uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)) {
                    // Only byte 0 of the reply is used, as the result value.
                    int responseValue = data[0] & 0xFF;

                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "TakeMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + ", responseValue:" + responseValue, 0, true);

                    if (receivedMeasurements != null && receivedMeasurements.size() > 0)
                        broadcastUpdateReceivedMeasurement(RECEIVED_SRBF1Measurement, receivedMeasurements);
                    scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                    broadcastUpdate(RECEIVED_SRBF1TakeMeasurementResponse, responseValue);
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                    // The timestamp comes from the phone's clock when the packet arrives. Nothing
                    // is broadcast until the body-composition packet completes the pair.
                    Date receivedTimeStamp = new Date(System.currentTimeMillis());
                    tmpMeasurement = new ReceivedMeasurementPackage();
                    tmpMeasurement.receivedTimeStamp = receivedTimeStamp;
                    tmpMeasurement.weightMeasurementData = data;
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {

                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "BodyCompositionMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement == null ? ", tmpMeasurement: is null" : ""), 0, true);
                    // A body-composition packet with no earlier weight packet since process start
                    // is dropped.
                    if (tmpMeasurement == null) {
                        return;
                    }
                    tmpMeasurement.bodyCompositionData = data;

                    if (receivedMeasurements == null) {
                        receivedMeasurements = new ArrayList<>();
                    }
                    receivedMeasurements.add(tmpMeasurement);
                    // The list is not cleared here, so in OTHER mode each broadcast carries every
                    // pair collected since the list was created. With the third pair, for example,
                    // all three are sent.
                    if (scaleDataTransferMode == BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode()) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_SRBF1Measurement, receivedMeasurements);
                    }

                } else {
                    addLog("   INFO: Unknown characteristic");
                }
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveCharacteristicChanged");
            }
        }
    };

    BroadcastReceiver bondStateChangeReceiver;

    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which the platform rejects with an exception.
     */
    boolean isBondStateChangeReceiverRegister = false;

    /**
     * Makes sure a single bonding event triggers only one new discovery per registration;
     * registerReceiverBondStateChangeReceiver resets it.
     */
    boolean isBonded = false;

    private void unregisterReceiverBondStateChangeReceiver() {
        if (isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = false;
            unregisterReceiver(bondStateChangeReceiver);
        }
    }

    /**
     * Set by the DeleteUser command and cleared by the next consent reply, which then writes the
     * delete command instead of broadcasting.
     */
    private boolean isCalledFromDeleteUser = false;

    /**
     * Listens for the system bond-state broadcast. The handler reads the state from the GATT's
     * device rather than from the intent, so a bond change on any device makes it recheck the
     * scale.
     */
    private void registerReceiverBondStateChangeReceiver() {

        if (!isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = true;
            isBonded = false;
            registerReceiver(bondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    /**
     * A tag that goes out with the next user-list broadcast. It is reset to "" after each attempt,
     * even when isScaleListBroadcast blocked the broadcast.
     */
    private String userListFor = "";

    {
        // Built in an instance initializer, so the receiver already exists when the service object
        // is constructed, before onCreate or any discovery tries to register it.
        bondStateChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {

                    deviceBondState = mBluetoothGatt.getDevice().getBondState();
                    switch (deviceBondState) {
                        // If bonding ends with no bond, the passkey alert is shown when it is
                        // armed. The receiver stays registered, so a later retry can still reach
                        // BOND_BONDED.
                        case BluetoothDevice.BOND_NONE:
                            log.info(TAG + " : SRBF1 : bondStateChangeReceiver : BOND_NONE : shouldNotifyOnBondNone : "+shouldNotifyOnBondNone);
                            checkAndShowPasskeyAlert("bondStateChangeReceiver");
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            addLog(TAG + " bondStateChangeReceiver - Bonding Device");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            shouldNotifyOnBondNone = false;
                            addLog(TAG + " bondStateChangeReceiver - Device Bonded");
                            if (!isBonded) {
                                isBonded = true;
                                // The second discovery comes back through onServicesDiscovered
                                // with the device bonded, and that pass carries on to the
                                // descriptor steps.
                                mBluetoothGatt.discoverServices();
                            }
                            unregisterReceiverBondStateChangeReceiver();
                            break;
                    }
                }
            }
        };
    }

    public void stop() {

        scanLeDevice(false);
    }


    /**
     * Only the case "enable while not scanning" starts a scan; every other call, including
     * scanLeDevice(true) while a scan is running, goes to the stop branch. In this class it is
     * reached only through stop().
     */
    private void scanLeDevice(final boolean enable) {
        if (enable && !mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null)
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
            }

            log.debug(TAG + " Ble scanning started.");
            mIsScanning = true;
        } else {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null)
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

                mBluetoothLeScanner.stopScan(mScanCallback);
                log.debug(TAG + " Ble scanning stopped.");
            }

            mIsScanning = false;

        }
    }


    /**
     * Called on connection retries. It relies on the system's GATT connection state rather than on
     * the isConnected field.
     */
    public int forceConnect(BluetoothDevice device) {
        Log.d(TAG, "forceConnect-->Device name : " + device.getName());
        int connectionStatus;
        if (isDeviceConnected(device)) {
            connectionStatus = STATUS_ACTIVE_CONNECTION_EXISTS;
        } else {
            connectDevice(device);
            connectionStatus = STATUS_SUCCESS;
        }
        return connectionStatus;
    }

    /**
     * Asks BluetoothManager for the GATT profile state of this device. Any state other than
     * STATE_CONNECTED, connecting included, counts as false.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(BLUETOOTH_SERVICE);
        int connectionState = bluetoothManager.getConnectionState(device, BluetoothGatt.GATT);
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            Log.d(TAG, "isDeviceConnected-->true");
            return true;
        } else {
            Log.d(TAG, "isDeviceConnected-->false");
            return false;
        }
    }

    private void addLog(String message) {
        log.debug(TAG + " => " + message);
        Log.d(TAG + " => ", TAG + " " + message);
    }

    /**
     * Formats each byte as two uppercase hex digits followed by a space, unsigned. For example,
     * {0x20, (byte) 0xFF} becomes "20 FF ".
     */
    private String byteArrayToString(byte[] a) {
        StringBuilder stream = new StringBuilder(a.length);

        // Loop through the bytes
        for (byte b : a) {
            stream.append(String.format("%02X ", b));
        }
        return stream.toString();
    }

    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    private void broadcastUpdate(String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The whole list is serialised with Gson into one string extra.
     */
    private void broadcastUpdateReceivedMeasurement(String action, ArrayList<ReceivedMeasurementPackage> receivedMeasurement) {

        final Intent intent = new Intent(action);
        intent.putExtra("Measurements", new Gson().toJson(receivedMeasurement));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

    }

    private void broadcastUpdateConnected(String action, String macAddress, String deviceName) {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", macAddress);
        intent.putExtra("DeviceName", deviceName);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(String action, int responseValue) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(String action, int responseValue, int userIndex) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Only the first call of a read cycle sends anything. The flag is set even when the send was
     * blocked, so only a new read request, which clears the flag, allows the next broadcast. The
     * userIndex parameter carries a packet count or the fixed 8.
     */
    private void broadcastUpdateForUserList(String action, int responseValue, int userIndex, String userListFor) {
        log.debug(TAG + "is isScaleListBroadcast : "+isScaleListBroadcast);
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

    private void broadcastUpdateForUcpRegister(String action, int consentCode, int userIndex) {
        final Intent intent = new Intent(action);

        intent.putExtra("ConsentCode", consentCode);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateAfterDeviceFound(String action, String macAddress, String deviceName, int rssi) {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", macAddress);
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("RSSI", rssi);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Unlike BackgroundDisconnect, this removes the bond through the removeBond method looked up
     * by reflection. Each reflection failure is logged and the disconnect still goes ahead. The
     * cached values are reset and the disconnect is broadcast only when a GATT with a device
     * exists; stopping the scan and the service happens in both cases.
     */
    public void disconnectDevice() {

        log.debug(TAG + " disconnectDevice called : mBluetoothGatt => " + mBluetoothGatt);
        isCalledOnce = false;
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                try {
                    Method m = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);

                } catch (NoSuchMethodException e) {
                    log.error(TAG, "disconnectDevice:1", e);
                    Log.e(TAG, TAG + " : NoSuchMethodException => " + e.getMessage().toString());
                } catch (IllegalAccessException e) {
                    log.error(TAG, "disconnectDevice:2", e);
                    Log.e(TAG, TAG + " : IllegalAccessException => " + e.getMessage().toString());
                } catch (IllegalArgumentException e) {
                    log.error(TAG, "disconnectDevice:3", e);
                    Log.e(TAG, TAG + " : IllegalArgumentException => " + e.getMessage().toString());
                } catch (InvocationTargetException e) {
                    log.error(TAG, "disconnectDevice:4", e);
                    Log.e(TAG, TAG + " : InvocationTargetException => " + e.getMessage().toString());
                }

                mBluetoothGatt.disconnect(); // Terminate the connection
                Log.d(TAG, "Disconnected with the device : " + deviceName + " MAC Address => " + mBluetoothGatt.getDevice().getAddress());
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
                broadcastUpdate(SRBF1ScaleService.RECEIVED_SRBF1BleDisconnected);
            }
            stopScanningDevices();
            stopSelf();
        } catch (Exception e) {
            log.error(TAG, "disconnectDevice:5", e);
            Log.e(TAG, TAG + e.getMessage());
        }
    }

    /**
     * Unregisters the bond receiver if it is registered and stops the scan timer and the scan.
     * stopForeground(true) also removes any foreground notification.
     */
    @Override
    public void onDestroy() {
        unregisterReceiverBondStateChangeReceiver();
        stopScanningDevices();
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    /**
     * Tries the name sources in turn: the name in the scan record, then the system's cached device
     * name, then the first name-type advertisement record. Any exception is logged and whatever
     * was found so far is kept. A null result becomes "", and the name is trimmed.
     */
    private String getDeviceName(ScanResult result, List<AdvertisementRecord> records) {
        String deviceName = "";

        try {

            if (result != null) {
                deviceName = result.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = result.getDevice().getName();
                    if (deviceName == null) {
                        for (AdvertisementRecord advRecord : records) {

                            // AD type 0x09: complete local name
                            if (advRecord.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceName = AdvertisementRecord.getName(advRecord);
                                break;

                            }
                        }
                    }
                }
            } else {
                for (AdvertisementRecord advRecord : records) {
                    if (advRecord.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(advRecord);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG, e.getMessage());
        }
        if (deviceName == null) {
            deviceName = "";
        }
        return deviceName.trim();
    }

    public class LocalBinder extends Binder {
        public SRBF1ScaleService getService() {
            // Return this instance so clients can call public methods
            return SRBF1ScaleService.this;
        }
    }

    LocalBinder iLocalBinder = new LocalBinder();

    /**
     * Gathers every action this service sends, plus the system bond-state action, so a receiver
     * using this filter also gets bond changes for any device.
     */
    public static IntentFilter scaleIntentFilter() {

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1CONNECTED);
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1CONNECTING);
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1DISCONNECTED);
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1SERVICE_DISCOVERED);
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1CHARACTERISTIC_WRITE);
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1CHARACTERISTIC_READ);
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1CHARACTERISTIC_CHANGED);
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1DESCRIPTOR_WRITE);
        intentFilter.addAction(SRBF1ScaleService.GATT_SRBF1DESCRIPTOR_READ);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1BleConnected);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1BleDisconnected);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_BleSRBF1Found);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1AllowedToWriteDateTime);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1UcpRegisterUserResponse);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1UcpConsentCodeResponse);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1UcpDeleteUserResponse);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1TakeMeasurementResponse);

        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1WeightScaleFeature);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1BodyCompositionFeature);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1DatabaseChangedIncrement);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1DateOfBirth);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1Gender);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1Height);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1UserIndex);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1ActivityLevel);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1Initials);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1TargetWeight);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1ScaleSetting);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1UserList);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1ReferWeightBf);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1CurrentTime);

        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1BatteryLevel);

        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1HardwareRevisionString);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1FirmwareRevisionString);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1SoftwareRevisionString);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1DeviceInformation);
        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1Measurement);

        intentFilter.addAction(SRBF1ScaleService.RECEIVED_SRBF1DataUpdated);
        intentFilter.addAction(GATT_CONNECTION_FAILED_SRBF1);
        return intentFilter;
    }

    /**
     * The mode is set to false even when the adapter is off, but mIsScanning is only cleared when
     * stopScan actually runs.
     */
    public void stopScanningDevice() {
        currentScanningMode = false;
        log.debug(TAG + " : stopScanningDevice");
        Log.d(TAG + " : stopScanningDevice", "stopScanningDevice");

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null)
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mBluetoothLeScanner.stopScan(mScanCallback);
            log.debug(TAG + " Ble scanning stopped." );
            mIsScanning = false;
        }
    }

    /**
     * An empty filter list makes the scanner report every advertiser; the callback picks out SRBF1
     * by name.
     */
    public void startScanningDevice() {
        currentScanningMode = true;
        log.debug(TAG + " : startScanningDevice : mIsScanning => " + mIsScanning+" isConnected => "+isConnected);
        if (!mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null)
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
                mIsScanning = true;
                log.debug(TAG + " Ble scanning started.");
            }
        }
    }

    /**
     * Turns on local delivery for the characteristic, then writes the enable value to its 0x2902
     * descriptor: indication for the weight, body-composition and control-point characteristics,
     * and notification for the increment, user list, take-measurement and current time. The return
     * value says whether the write was queued, not whether the scale accepted it. A null handle,
     * or a characteristic without that descriptor, throws inside the try and returns false.
     */
    public boolean setDescriptor(BluetoothGattCharacteristic bluetoothGattCharacteristic) {

        try {

            if (mBluetoothAdapter != null && mBluetoothGatt != null) {

                mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                BluetoothGattDescriptor clientConfig = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                if (bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else if (bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF600_UserList)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF600_TakeMeasurement)
                        || bluetoothGattCharacteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }

                if (mBluetoothGatt.writeDescriptor(clientConfig)) {
                    return true;
                }

            }
        } catch (Exception e) {
            log.error(TAG + " " + e.getMessage());
        }

        return false;
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is set to null and
     * startScanningDevices creates a new Timer.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * The task first runs 2 s after scheduling and then every 6 s. Starting with the mode false,
     * the first run starts a scan (when not connected) and sets the mode true. The next run stops
     * it, and the one after starts it again, so scanning is on for 6 s and off for 6 s. Each run
     * clears isTimerCalledOnce, so a later call cancels the timer and reschedules it from the
     * start.
     */
    public void startScanningDevices() {
        if (isTimerCalledOnce == false) {
            cancelTask();
            cancelTimer();
            isTimerCalledOnce = true;
            if (timer == null) {
                timer = new Timer();
            }
            timer.scheduleAtFixedRate(initializeTimerTask(), 2000, 6000);

        }
    }

    /**
     * Clearing the flag here as well lets startScanningDevices schedule again after any
     * cancellation.
     */
    private void cancelTask() {

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isTimerCalledOnce = false;
    }

    private TimerTask initializeTimerTask() {

        // Runs on the Timer's own thread, not on the main looper. The field keeps the task so that
        // cancelTask can reach it.
        timerTask = new TimerTask() {
            public void run() {
                try {
                    if(!currentScanningMode) {
                        stopScanningDevice();
                        if (!isConnected) {
                            startScanningDevice();
                        }

                    }else {
                        stopScanningDevice();

                    }
                } catch (Exception e) {
                    log.error(TAG, "startScanningDevices" + e.getMessage());
                }
                isTimerCalledOnce = false;
            }
        };
        return timerTask;
    }

    /**
     * Also clears the descriptor steps and the pending rescan through removeHandlers. Stopping
     * scans while a connection is being set up therefore abandons any descriptor writes not yet
     * sent.
     */
    public void stopScanningDevices() {
        cancelTask();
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
     * removeCallbacksAndMessages(null) drops every pending runnable and message on each handler.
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
     * Set when discovery starts bonding. It is cleared when bonding succeeds, on retry and
     * connection-failed events, and when the alert check uses it up.
     */
    private boolean shouldNotifyOnBondNone = false;

    /**
     * Logs the check, then returns unless the flag is set. The flag is cleared before the alert so
     * the alert appears at most once per bonding attempt, and only when the device's name is
     * known.
     */
    private void checkAndShowPasskeyAlert(String from) {

        BluetoothDevice bleDevice = null;
        if (mBluetoothGatt != null) {
            bleDevice = mBluetoothGatt.getDevice();
        }

        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : " + from + " : checkAndShowPasskeyAlert ", "shouldNotifyOnBondNone:" + shouldNotifyOnBondNone + (bleDevice != null ? ", device:" + bleDevice.getName() : ", bleDevice is null"), 1, true);
        if (!shouldNotifyOnBondNone)
            return;

        shouldNotifyOnBondNone = false;

        if (bleDevice != null && bleDevice.getName() != null) {
            BleUtilities.alertOnBondNone(SRBF1ScaleService.this, bleDevice, log);
        }

    }
}
