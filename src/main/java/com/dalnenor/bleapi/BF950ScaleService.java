/*
 * Runs a background service that finds a BLE scale by its advertised name or a stored address,
 * opens a GATT connection, makes sure the device is bonded, maps its characteristics and turns on
 * notifications. After that it carries out commands that arrive as boolean extras on start
 * intents. Commands go through ScaleCommonBLE and are spaced with Handler delays. Replies come
 * back in the GATT callback, which decodes the bytes into static fields and announces them with
 * broadcasts limited to the app's package. The characteristic fields, the connection flags and the
 * single BluetoothGatt are static and shared by the scan, connection and command paths, so
 * commands depend on onServicesDiscovered having filled those fields first. Scanning runs on a
 * Timer that switches it on and off until a connection is made.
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
 * The service instance holds scan and timer state, while the connection, characteristic references
 * and decoded values are static. Other classes can therefore read them directly, and they keep
 * their values across instances, some of them until a disconnect path resets them.
 */
public class BF950ScaleService extends Service {

    /**
     * Action strings of the broadcasts this service sends through its broadcast helpers, each of
     * which sets the app's package on the intent; scaleIntentFilter gathers these names for
     * receivers.
     */
    public final static String RECEIVED_BleBF950Found = "RECEIVED_BleBF950Found";
    public final static String RECEIVED_BF950BleConnected = "RECEIVED_BF950BleConnected";
    public final static String RECEIVED_BF950AllowedToWriteDateTime = "RECEIVED_BF950AllowedToWriteDateTime";
    public final static String RECEIVED_BF950UcpRegisterUserResponse = "RECEIVED_BF950UcpRegisterUserResponse";
    public final static String RECEIVED_BF950UcpConsentCodeResponse = "RECEIVED_BF950UcpConsentCodeResponse";
    public final static String RECEIVED_BF950UcpDeleteUserResponse = "RECEIVED_BF950UcpDeleteUserResponse";
    public final static String RECEIVED_BF950TakeMeasurementResponse = "RECEIVED_BF950TakeMeasurementResponse";
    public final static String RECEIVED_BF950PregnancyModeResponse = "RECEIVED_BF950PregnancyModeResponse";
    public final static String RECEIVED_BF950TareModeResponse = "RECEIVED_BF950TareModeResponse";
    public final static String RECEIVED_BF950AdvancedUserSettingsResponse = "RECEIVED_BF950AdvancedUserSettingsResponse";
    public final static String RECEIVED_BF950AdvancedUserSettingsWriteSuccess = "RECEIVED_BF950AdvancedUserSettingsWriteSuccess";
    public final static String RECEIVED_BF950WeightScaleFeature = "RECEIVED_BF950WeightScaleFeature";
    public final static String RECEIVED_BF950BodyCompositionFeature = "RECEIVED_BF950BodyCompositionFeature";
    public final static String RECEIVED_BF950DatabaseChangedIncrement = "RECEIVED_BF950DatabaseChangedIncrement";
    public final static String RECEIVED_BF950DateOfBirth = "RECEIVED_BF950DateOfBirth";
    public final static String RECEIVED_BF950Gender = "RECEIVED_BF950Gender";
    public final static String RECEIVED_BF950Height = "RECEIVED_BF950Height";
    public final static String RECEIVED_BF950UserIndex = "RECEIVED_BF950UserIndex";
    public final static String RECEIVED_BF950ActivityLevel = "RECEIVED_BF950ActivityLevel";
    public final static String RECEIVED_BF950Initials = "RECEIVED_BF950Initials";
    public final static String RECEIVED_BF950TargetWeight = "RECEIVED_BF950TargetWeight";
    public final static String RECEIVED_BF950ScaleSetting = "RECEIVED_BF950ScaleSetting";
    public final static String RECEIVED_BF950UserList = "RECEIVED_BF950UserList";
    public final static String RECEIVED_BF950ReferWeightBf = "RECEIVED_BF950ReferWeightBf";
    public final static String RECEIVED_BF950CurrentTime = "RECEIVED_BF950CurrentTime";
    public final static String RECEIVED_BF950BatteryLevel = "RECEIVED_BF950BatteryLevel";
    public final static String RECEIVED_BF950HardwareRevisionString = "RECEIVED_BF950HardwareRevisionString";
    public final static String RECEIVED_BF950FirmwareRevisionString = "RECEIVED_BF950FirmwareRevisionString";
    public final static String RECEIVED_BF950SoftwareRevisionString = "RECEIVED_BF950SoftwareRevisionString";
    public final static String RECEIVED_BF950DeviceInformation = "RECEIVED_BF950DeviceInformation";
    public final static String RECEIVED_BF950Measurement = "RECEIVED_BF950Measurement";
    public final static String RECEIVED_BF950BleDisconnected = "RECEIVED_BF950BleDisconnected";
    public final static String RECEIVED_ReadBF950DatabaseChangedIncrement = "RECEIVED_ReadBF950DatabaseChangedIncrement";
    /**
     * BF950GATT_DISCONNECTED is sent with the GATT status as ResponseValue when the link drops,
     * and GATT_CONNECTION_FAILED_BF950 is sent with deviceName BF950 after a BLE_CONN_FAILED
     * state.
     */
    public final static String BF950GATT_CONNECTED = "BF950GATT_CONNECTED";
    public final static String BF950GATT_CONNECTING = "BF950GATT_CONNECTING";
    public final static String BF950GATT_DISCONNECTED = "BF950GATT_DISCONNECTED";
    public final static String GATT_CONNECTION_FAILED_BF950 = "GATT_CONNECTION_FAILED_BF950";
    public final static String BF950GATT_SERVICE_DISCOVERED = "BF950GATT_SERVICE_DISCOVERED";
    public final static String BF950GATT_CHARACTERISTIC_WRITE = "BF950GATT_CHARACTERISTIC_WRITE";
    public final static String BF950GATT_CHARACTERISTIC_READ = "BF950GATT_CHARACTERISTIC_READ";
    public final static String BF950GATT_CHARACTERISTIC_CHANGED = "BF950GATT_CHARACTERISTIC_CHANGED";
    public final static String BF950GATT_DESCRIPTOR_WRITE = "BF950GATT_DESCRIPTOR_WRITE";
    public final static String BF950GATT_DESCRIPTOR_READ = "BF950GATT_DESCRIPTOR_READ";

    /**
     * Result codes of forceConnect: STATUS_SUCCESS when a new connection attempt was started,
     * STATUS_ACTIVE_CONNECTION_EXISTS when BluetoothManager already reports the device connected
     * over GATT.
     */
    public static final int STATUS_SUCCESS = 0x01;
    public static final int STATUS_GATT_DEACTIVATED = 0x02;
    public static final int STATUS_ACTIVE_CONNECTION_EXISTS = 0x03;
    public static final int STATUS_ACTIVE_CONNECTI = 0x03;
    public static final int STATUS_UNKNOWN_ERROR = 15;
    /**
     * Starts in BACKGROUND_OR_TAKE_MEASUREMENT, where body composition packages are only
     * collected. A consent-code reply (UCP opcode 0x02) or a take-measurement notification flushes
     * the collected list and switches the mode to OTHER, after which each completed package causes
     * a broadcast as soon as it arrives.
     */
    public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
    /**
     * Set true once a connection reports STATE_CONNECTED with success, and false on failure or
     * disconnect. Both scan callbacks connect only while it is false, and the scan timer restarts
     * scanning only while it is false.
     */
    public static boolean isConnected = false;
    /**
     * The one GATT client the service works with; each connection callback overwrites it with the
     * gatt it was handed, and every ScaleCommonBLE call receives it as an argument.
     */
    public static BluetoothGatt mBluetoothGatt = null;

    /**
     * Characteristic references filled by onServicesDiscovered from UUID matches. They stay null
     * until discovery and are what onStartCommand hands to ScaleCommonBLE, so a command sent
     * before discovery finishes passes null.
     */
    public static BluetoothGattCharacteristic WeightScaleFeature;
    public static BluetoothGattCharacteristic WeightScaleMeasurement;
    public static BluetoothGattCharacteristic BodyCompositionFeature;
    public static BluetoothGattCharacteristic BodyCompositionMeasurement;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF950_Obbetia1;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF950_TargetWeight;
    public static BluetoothGattCharacteristic DateOfBirth;
    public static BluetoothGattCharacteristic Gender;
    public static BluetoothGattCharacteristic Height;
    public static BluetoothGattCharacteristic DatabaseChangeIncrement;
    public static BluetoothGattCharacteristic UserIndex;
    public static BluetoothGattCharacteristic UserControlPoint;
    public static BluetoothGattCharacteristic CustomBF950_ScaleSetting;
    public static BluetoothGattCharacteristic CustomBF950_UserList;
    public static BluetoothGattCharacteristic CustomBF950_ActivityLevel;
    public static BluetoothGattCharacteristic CustomBF950_TakeMeasurement;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF950_Initials;
    public static BluetoothGattCharacteristic CurrentTime;
    public static BluetoothGattCharacteristic FirmwareRevisionString;
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    public static BluetoothGattCharacteristic BatteryLevel;
    public static BluetoothGattCharacteristic HardwareRevisionString;
    public static BluetoothGattCharacteristic ModelNumberString;
    public static BluetoothGattCharacteristic ManufacturerNameString;
    /**
     * Measurement packages gathered from notifications; created empty in onCreate, set to null by
     * the disconnect paths and recreated on demand by the notification handler.
     */
    public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;
    /**
     * The package being assembled: a weight notification creates a new one, and body composition
     * and Obbetia1 notifications add their bytes to it and append it to receivedMeasurements.
     */
    public static ReceivedMeasurementPackage tmpMeasurement;
    private static final String TAG = "BF950ScaleService";
    /**
     * Decoded read results. -1 means nothing has been read yet; for the increment and the
     * single-byte fields, -2 means the scale returned 0xFF (no value). The disconnect paths reset
     * several of them to defaults such as gender 0, height 170, activity level 3 and increment 0.
     */
    public static long receivedDatabaseChangedIncrement = -1;
    public static Date receivedDateOfBirth = null;
    public static int receivedGender = -1;
    public static int receivedHeight = -1;
    public static int receivedActivityLevel = -1;
    public static byte[] receivedScaleSetting = null;
    public static ArrayList<byte[]> receivedUserList = null;
    public static byte[] receivedReferWeightBf = null;
    public static int receivedBatteryLevel = -1;
    public static String receivedHardwareRevisionString = null;
    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;
    /**
     * Consent code reused after a register reply and on a status-133 write retry; starts at 1234
     * and is overwritten by each command intent that carries a consent code.
     */
    private static int consentcode = 1234;
    /**
     * True between startScanningDevice and the next stopScanningDevice; the timer task reads it to
     * decide whether its next run stops or starts a scan.
     */
    private static boolean currentScanningMode = false;
    private BluetoothGattCharacteristic IEEE11073_20601;
    private BluetoothGattCharacteristic CustomBF950_ReferWeightBf;
    private BluetoothGattCharacteristic SystemID;
    private BluetoothGattCharacteristic PnP_ID;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    private int deviceBondState;
    private Logger log = null;
    private boolean isScanningBluetooth = false;
    private ScanCallback mScanCallback = null;
    private boolean mIsScanning = false;
    private SharedPreferences sharedPreferences = null;
    private Scale scale;
    private ScaleCommonBLE scaleCommonBLE;
    public byte[] receivedWeightScaleFeature = null;
    public byte[] receivedBodyCompositionFeature = null;
    public int receivedUserIndex = -1;
    public String receivedInitials = null;
    public int receivedTargetWeight = -1;
    public Date receivedCurrentTime = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    /**
     * Keeps startScanningDevices from scheduling a new timer while one is set; cleared by
     * cancelTask and at the end of each timer run.
     */
    private boolean isTimerCalledOnce;
    private TimerTask timerTask = null;
    private Timer timer = null;
    private byte advertisementByte;
    /**
     * Counts characteristic writes that failed with status 133; the consent-code write is resent
     * for the first two of them.
     */
    private int reWriteOn133 = 0;
    /**
     * mHandler1 to mHandler8 hold the staggered notification set-up steps so removeHandlers can
     * cancel them, and mHandler9 holds the delayed rescan after repeated connection failures. A
     * Handler made with no looper argument binds to the thread that creates the service.
     */
    Handler mHandler1 = new Handler();
    Handler mHandler2 = new Handler();
    Handler mHandler3 = new Handler();
    Handler mHandler4 = new Handler();
    Handler mHandler5 = new Handler();
    Handler mHandler6 = new Handler();
    Handler mHandler7 = new Handler();
    Handler mHandler8 = new Handler();
    Handler mHandler9 = new Handler();
    Handler mHandler10 = new Handler();
    Handler mHandler11 = new Handler();
    /**
     * User index from the latest command intent; used by consent-code writes, the status-133 retry
     * and the consent reply broadcast.
     */
    int userIndex = 0;
    private ScanSettings mScanSettings = null;
    private boolean fromScale = false;
    /**
     * Tag copied into the next user-list broadcast as userListFor and then cleared; set to
     * DeviceInformation by a ReadBatteryLevel command whose extras contain the UserListFor key.
     */
    private String userListFor = "";
    /**
     * Counts reconnect attempts after failed connections and is reset to 0 on a successful one.
     * Values 0 to 5 allow another attempt, so the seventh failure in a row gives up and schedules
     * a rescan.
     */
    int flagForReConnect = 0;
    /**
     * Set when connectDevice starts an attempt and cleared on failure or disconnect, so scan
     * results that arrive during an attempt do not start a second one.
     */
    private boolean isDeviceConnected = false;
    private final IBinder myBinder = new MyBinder();
    /**
     * Set by a DeleteUser command; the next consent-code reply then writes the delete request
     * instead of broadcasting the consent result, and clears the flag.
     */
    private boolean isCalledFromDeleteUser = false;
    /**
     * Makes the bond receiver run service discovery once per registration; reset to false whenever
     * the receiver is registered.
     */
    private boolean isBonded = false;

    /**
     * Builds the scan callback that scanLeDevice passes to the LE scanner, so the callback exists
     * before any scan is started.
     */
    public BF950ScaleService() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Raw advertisement bytes are parsed only so getDeviceName can fall back to the
                // name record.
                List<AdvertisementRecord> advertisedRecords = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());

                // This name is only logged; the connect decision below uses
                // BluetoothDevice.getName instead.
                String CompleteDeviceName = getDeviceName(result, advertisedRecords);

                Log.d(TAG, " onScanResult-->DeviceName : " + CompleteDeviceName + ", Rssi : " + result.getRssi()
                        + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()) + " : BF950MACAddress => " + sharedPreferences.getString("BF950MACAddress", null)
                        + " isConnected => " + isConnected + ", isDeviceConnected => " + isDeviceConnected + ", isBF950DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF950DisconnectedButAdded", false));

                // Advertised service UUIDs are only logged; matching does not depend on them.
                List<ParcelUuid> parcelUuids = result.getScanRecord().getServiceUuids();

                if (parcelUuids != null && parcelUuids.size() > 0) {

                    for (ParcelUuid parcelUuid : parcelUuids) {

                        Log.d(TAG, "Complete device name : " + CompleteDeviceName + "\n" + "List of services : " + parcelUuid.getUuid().toString());

                    }

                }

                log.debug(TAG + " Device Name => " + CompleteDeviceName + " : BF950MACAddress => " + sharedPreferences.getString("BF950MACAddress", null)
                        + " isConnected => " + isConnected + ", isDeviceConnected => " + isDeviceConnected + ", isBF950DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF950DisconnectedButAdded", false));

                // First case: a scale address is stored and this result comes from that address,
                // so the service reconnects to the stored device. Second case:
                // isBF950DisconnectedButAdded is false, so any device named BF950 is accepted.
                // Example: with an address stored and the flag true, a BF950 at another address
                // matches neither case and is ignored.
                if (result.getDevice().getName() != null && !isConnected && result.getDevice().getName().equalsIgnoreCase("BF950") && sharedPreferences.getString("BF950MACAddress", null) != null
                        && result.getDevice().getAddress() != null && sharedPreferences.getString("BF950MACAddress", null).equals(result.getDevice().getAddress())) {

                    // Committed synchronously so the next results already see it; while the flag
                    // is true the second case cannot match.
                    sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", true).commit();

                    String deviceName = result.getDevice().getName();
                    // The connection goes to the adapter's device object for the stored address
                    // rather than to the scanned object.
                    BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF950MACAddress", null));
                    // Skips devices found while an earlier attempt is still in progress; the found
                    // broadcast carries address, name and RSSI before the attempt starts.
                    if (!isDeviceConnected) {
                        broadcastUpdateAfterDeviceFound(RECEIVED_BleBF950Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                        connectDevice(bluetoothDevice);
                    }
                } else if (result.getDevice().getName() != null && !isConnected && result.getDevice().getName().equalsIgnoreCase("BF950") && !sharedPreferences.getBoolean("isBF950DisconnectedButAdded", false)) {

                    if (result.getDevice().getName().equalsIgnoreCase("BF950")) {
                        if (!isDeviceConnected) {
                            broadcastUpdateAfterDeviceFound(RECEIVED_BleBF950Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                            connectDevice(result.getDevice());
                        }
                    }
                }
            }
        };
    }

    /**
     * Callback for the adapter's older LE scan API, applying the same two connection cases as
     * mScanCallback to the raw scan record.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     byte[] scanRecord) {
                    // Empty scan records are ignored; anything thrown while handling a record is
                    // caught and logged below, so the callback keeps running for later results.
                    if (scanRecord.length > 0) {
                        try {
                            Log.d(TAG, TAG + " : onLeScan-->device :" + "," + "scanRecord :" + Arrays.toString(scanRecord)
                                    + " isConnected => " + isConnected + ", isDeviceConnected => " + isDeviceConnected + " isBF950DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF950DisconnectedButAdded", false));

                            log.debug(TAG + " : onLeScan-->device :" + ","
                                    + " scanRecord :" + Arrays.toString(scanRecord)
                                    + " isConnected => " + isConnected + ", isDeviceConnected => " + isDeviceConnected + ", isBF950DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF950DisconnectedButAdded", false));

                            List<AdvertisementRecord> advertisedRecords = AdvertisementRecord.parseScanRecord(scanRecord);
                            if (device.getName() != null && !device.getName().equals("") && device.getName().equalsIgnoreCase("BF950")) {

                                // AD types: 0x02/0x03 16-bit service UUIDs, 0x09 complete local name, 0x16 service data
                                for (AdvertisementRecord advinfo : advertisedRecords) {
                                    // Each record type is passed to its accessor; only the name
                                    // test and the two cases below decide whether to connect.
                                    if (advinfo.getType() == AdvertisementRecord.TYPE_UUID16) {
                                        AdvertisementRecord.getServiceUuid_16(advinfo);
                                    } else if (advinfo.getType() == AdvertisementRecord.TYPE_NAME) {
                                        AdvertisementRecord.getName(advinfo);
                                    } else if (advinfo.getType() == AdvertisementRecord.TYPE_UUID16_INC) {
                                        AdvertisementRecord.getServiceUuid_16(advinfo);
                                    } else if (advinfo.getType() == AdvertisementRecord.TYPE_SERVICEDATA) {
                                        AdvertisementRecord.getServiceData(advinfo);
                                    }
                                }

                                log.debug(TAG + " : BF950MACAddress => " + sharedPreferences.getString("BF950MACAddress", null)
                                        + " isConnected => " + isConnected + " isBF950DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF950DisconnectedButAdded", false));

                                // Same two cases as in mScanCallback: reconnect to the stored
                                // address, or accept any BF950 while isBF950DisconnectedButAdded
                                // is false.
                                if (device.getName() != null && !isConnected && device.getName().equalsIgnoreCase("BF950") && sharedPreferences.getString("BF950MACAddress", null) != null
                                        && device.getAddress() != null && sharedPreferences.getString("BF950MACAddress", null).equals(device.getAddress())) {

                                    sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", true).commit();

                                    String deviceName = device.getName();
                                    BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF950MACAddress", null));
                                    if (!isDeviceConnected) {
                                        broadcastUpdateAfterDeviceFound(RECEIVED_BleBF950Found, device.getAddress(), device.getName(), rssi);
                                        connectDevice(bluetoothDevice);
                                    }
                                } else if (device.getName() != null && !isConnected && device.getName().equalsIgnoreCase("BF950") && !sharedPreferences.getBoolean("isBF950DisconnectedButAdded", false)) {


                                    if (device.getName().equalsIgnoreCase("BF950")) {
                                        if (!isDeviceConnected) {
                                            broadcastUpdateAfterDeviceFound(RECEIVED_BleBF950Found, device.getAddress(), device.getName(), rssi);
                                            connectDevice(device);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            log.error(TAG, "BluetoothAdapter.LeScanCallback:onLeScan", ex);
                        }
                    }
                }
            };

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);

    }

    /**
     * Sets up the adapter, logger, ScaleCommonBLE helper, measurement list and the
     * ConnectionPreferences store; the scan callbacks read that store, so scanning must not start
     * before this runs.
     */
    @Override
    public void onCreate() {
        mBluetoothAdapter = ((BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        log = LoggerFactory.getLogger("scale_log");
        scaleCommonBLE = new ScaleCommonBLE();
        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // Without an adapter the scanner and scan settings stay null; scanLeDevice checks the
        // adapter before using either.
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder mScanSettingBuilder = new ScanSettings.Builder();
            // Low-latency mode scans at the highest duty cycle, trading battery for faster
            // discovery of the scale.
            mScanSettingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mScanSettings = mScanSettingBuilder.build();
        }
        super.onCreate();

    }

    /**
     * Each operation is selected by a boolean extra; the extras are checked one after another, so
     * one intent can trigger several. Requests within an operation are spaced by Handler delays,
     * since a BluetoothGatt client takes one request at a time and refuses a request issued while
     * another is pending. START_NOT_STICKY keeps the system from recreating the service on its own
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cleared on every start command and set again here only by WriteTakeMeasurement, so a
        // command that arrives before the consent reply drops the take-measurement follow-up.
        BleConstants.isCalledFromBF950WriteTakeMeasurement = false;
        // Starts the timer-driven scan cycle described at startScanningDevices.
        if (intent.getBooleanExtra("scale_scanning", false)) {
            fromScale = false;
            Log.d(TAG, TAG + " StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
            startScanningDevices();

        }

        // disconnectDevice removes the bond through reflection before disconnecting, clears the
        // cached values and calls stopSelf; the scan is then stopped and its timer cancelled.
        if (intent.getBooleanExtra("RemoveAndDisconnect", false)) {
            this.disconnectDevice();
            stop();
            stopScanningDevices();
        }

        // BackgroundDisconnect disconnects and clears cached values like disconnectDevice but has
        // no removeBond step.
        if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
            this.BackgroundDisconnect();
            stop();
            stopScanningDevices();
        }

        if (intent.getBooleanExtra("StopScanning", false)) {
            stopScanningDevices();
        }
        // Writes the phone's current time to the scale, then after 4 s clears the cached user list
        // and reads it again, so the list is rebuilt from the notifications that follow.
        if (intent.getBooleanExtra("writeDateTime", false)) {

            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_UserList);
                }
            }, 4000);

        }
        // Sends the stored user's consent code at once; without the extras the code is 1234 and
        // the user index 0.
        if (intent.getBooleanExtra("ReconnectUserData", false)) {
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            userIndex = intent.getIntExtra("UserIndex", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // Reads lowercase consentCode and userIndex keys, unlike most commands, and sends the
        // consent code after 3 s.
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

        if (intent.getBooleanExtra("ReadDbInc", false)) {
            scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
        }

        // Time write first, then the consent code 3 s later, so the two requests do not overlap on
        // the client.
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

        // Registers a new user with the given consent code; the reply arrives as a UCP opcode 0x01
        // notification, whose handler then sends that code for the new index.
        if (intent.getBooleanExtra("UserControlPoint", false)) {
            int lConsentCode = intent.getIntExtra("ConsentCode", 1234);
            Log.d(TAG, TAG + " OnStartCommand : ConsentCode received");
            consentcode = lConsentCode;
            scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, lConsentCode);
        }
        // Writes a profile as a chain of requests one second apart: date of birth at once, gender
        // at 1 s, height at 2 s, activity level at 3 s and the database change increment at 4 s,
        // then reads the increment back at 10 s so its read reply broadcasts the stored value.
        // Defaults are gender 0, height 185, activity level 3 and increment 0.
        if (intent.getBooleanExtra("updateScaleUserData", false)) {

            int gender = intent.getIntExtra("Gender", 0);
            int height = intent.getIntExtra("Height", 185);
            int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            int databaseChangedIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final Date dateOfBirth;
            String years = intent.getStringExtra("Year");
            String months = intent.getStringExtra("Month");
            String days = intent.getStringExtra("Day");
            Calendar calendar = Calendar.getInstance();


            // Month is one-based in the extra and zero-based in Calendar, hence the minus one:
            // Month 5 becomes Calendar month 4, and the current time of day is kept. A missing or
            // non-numeric part makes parseInt throw NumberFormatException before set runs, so the
            // error is logged and the calendar keeps today's date.
            try {
                calendar.set(Integer.parseInt(years), Integer.parseInt(months) - 1, Integer.parseInt(days));
            } catch (NumberFormatException nfe) {
                log.error(TAG + "_updateScaleUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), nfe);
            }


            // Taken after the try so it holds either the parsed date or today's date.
            dateOfBirth = calendar.getTime();


            Handler mHandler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dateOfBirth);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt,
                            Gender, gender);
                }
            }, 1000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt,
                            Height, height);
                }
            }, 2000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt,
                            CustomBF950_ActivityLevel, activityLevel);
                }
            }, 3000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
                            DatabaseChangeIncrement, databaseChangedIncrement);
                }
            }, 4000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10000);

        }
        // Same chain as updateScaleUserData without the activity-level write, so nothing is sent
        // in the 3 s slot.
        if (intent.getBooleanExtra("updateUserProfileData", false)) {

            int gender = intent.getIntExtra("Gender", 0);
            int height = intent.getIntExtra("Height", 185);
            int databaseChangedIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final Date dateOfBirth;
            String years = intent.getStringExtra("Year");
            String months = intent.getStringExtra("Month");
            String days = intent.getStringExtra("Day");
            Calendar calendar = Calendar.getInstance();


            try {
                calendar.set(Integer.parseInt(years), Integer.parseInt(months) - 1, Integer.parseInt(days));
            } catch (NumberFormatException nfe) {
                log.error(TAG + "_updateUserProfileData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), nfe);
            }

            dateOfBirth = calendar.getTime();


            Handler mHandler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dateOfBirth);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt,
                            Gender, gender);
                }
            }, 1000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt,
                            Height, height);
                }
            }, 2000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
                            DatabaseChangeIncrement, databaseChangedIncrement);
                }
            }, 4000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10000);

        }
        // Like updateScaleUserData, but the increment is written as a fixed 1, and at 5 s the
        // Pregnancy_Or_Tare setting is written as 0 when UserAge is at least 2 and Gender is 0. At
        // 7 s it broadcasts RECEIVED_BF950DatabaseChangedIncrement without a new read, so
        // receivers see whatever value was last decoded.
        if (intent.getBooleanExtra("updateUserData", false)) {

            final int gender = intent.getIntExtra("Gender", 0);
            int height = intent.getIntExtra("Height", 185);
            int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int userAge = intent.getIntExtra("UserAge", 25);
            final Date dateOfBirth;
            String years = intent.getStringExtra("Year");
            String months = intent.getStringExtra("Month");
            String days = intent.getStringExtra("Day");
            Calendar calendar = Calendar.getInstance();


            try {
                calendar.set(Integer.parseInt(years), Integer.parseInt(months) - 1, Integer.parseInt(days));
            } catch (NumberFormatException nfe) {
                log.error(TAG + "_updateUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), nfe);
            }


            dateOfBirth = calendar.getTime();

            Handler mHandler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dateOfBirth);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt,
                            Gender, gender);
                }
            }, 1000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt,
                            Height, height);
                }
            }, 2000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt,
                            CustomBF950_ActivityLevel, activityLevel);
                }
            }, 3000);


            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
                            DatabaseChangeIncrement, 1);
                }
            }, 4000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userAge >= 2 && gender == 0) {
                        scaleCommonBLE.writeAdvancedUserSettings(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare, 0);
                    }
                }
            }, 5000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastUpdate(RECEIVED_BF950DatabaseChangedIncrement);
                }
            }, 7000);

        }

        // Writes a full profile at 500 ms spacing: date of birth, gender, height, activity level
        // and initials, then increment 1 at 2.5 s. UserAge is read as a float here, unlike the int
        // in updateUserData.
        if (intent.getBooleanExtra("writeUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int targetWeight = intent.getIntExtra("TargetWeight", 70);
            final String initial = intent.getStringExtra("UserInitial");
            final float userAge = intent.getFloatExtra("UserAge", 25);
            final Date dateOfBirth;
            String years = intent.getStringExtra("Year");
            String months = intent.getStringExtra("Month");
            String days = intent.getStringExtra("Day");
            Calendar calendar = Calendar.getInstance();

            try {
                calendar.set(Integer.parseInt(years), Integer.parseInt(months) - 1, Integer.parseInt(days));
            } catch (NumberFormatException nfe) {
                log.error(TAG + "_writeUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), nfe);
            }

            dateOfBirth = calendar.getTime();


            final Handler mHandler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dateOfBirth);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt,
                            Gender, gender);
                }
            }, 500);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt,
                            Height, height);
                }
            }, 1000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt,
                            CustomBF950_ActivityLevel, activityLevel);
                }
            }, 1500);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt,
                            CHARACTERISTIC_CustomBF950_Initials, initial);
                }
            }, 2000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
                            DatabaseChangeIncrement, 1);
                }
            }, 2500);

            // At 5 s age and gender pick one outcome: under 2 broadcasts the tare-mode signal,
            // gender 1 broadcasts the pregnancy-mode signal, anything else writes TargetWeight
            // (default 70) 500 ms later. Example: UserAge 1.5 with gender 1 gives the tare
            // broadcast only, because the age test comes first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userAge < 2) {
                        broadcastUpdate(RECEIVED_BF950TareModeResponse);
                    } else if (gender == 1) {
                        broadcastUpdate(RECEIVED_BF950PregnancyModeResponse);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scaleCommonBLE.writeTargetWeight(getApplicationContext(), TAG, mBluetoothGatt,
                                        CHARACTERISTIC_CustomBF950_TargetWeight, targetWeight);
                            }
                        }, 500);
                    }
                }
            }, 5000);

        }
        // Sets the flag that makes the consent reply continue with a take-measurement write; the
        // consent code defaults to 0 here, not 1234.
        if (intent.getBooleanExtra("WriteTakeMeasurement", false)) {
            BleConstants.isCalledFromBF950WriteTakeMeasurement = true;
            userIndex = intent.getIntExtra("userIndex", 0);
            consentcode = intent.getIntExtra("consentCode", 0);

            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);

        }
        // Sends the consent code and reads the database change increment 5 s later.
        if (intent.getBooleanExtra("writeUcpConsentCode", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }
        // Consent code only; the reply is broadcast as RECEIVED_BF950UcpConsentCodeResponse unless
        // a delete or take-measurement follow-up is pending.
        if (intent.getBooleanExtra("CheckUserPIN", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // Activity level at once, initials at 500 ms, increment at 1 s and a read-back of the
        // increment at 4 s.
        if (intent.getBooleanExtra("writeActivityLevel", false)) {
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int databaseChangedIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final String initial = intent.getStringExtra("UserInitial");

            scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_ActivityLevel, activityLevel);

            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt,
                            CHARACTERISTIC_CustomBF950_Initials, initial);
                }
            }, 500);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
                            DatabaseChangeIncrement, databaseChangedIncrement);
                }
            }, 1000);


            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 4000);
        }
        // Reads the scale setting, then the ReferWeightBf characteristic 2 s later.
        if (intent.getBooleanExtra("ReadScaleSetting", false)) {

            Handler mHandler = new Handler();
            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_ScaleSetting);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_ReferWeightBf);
                }
            }, 2000);

        }
        if (intent.getBooleanExtra("ReadScaleUnit", false)) {

            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_ScaleSetting);
        }
        // Only the presence of the UserListFor key matters, not its value; getExtras is non-null
        // here because the extra just tested came from it.
        if (intent.getBooleanExtra("ReadBatteryLevel", false)) {
            boolean bundleExtras = intent.getExtras().containsKey("UserListFor");

            final boolean userListForDeviceInformation = bundleExtras;
            Handler mHandler = new Handler();

            // ScaleCommonBLE receives the three revision-string characteristics along with the
            // battery level, and the user list is read 7 s later with the tag chosen above.
            scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG, mBluetoothGatt,
                    HardwareRevisionString, FirmwareRevisionString, SoftwareRevisionString, BatteryLevel);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userListForDeviceInformation) {
                        userListFor = "DeviceInformation";
                    }
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_UserList);
                }
            }, 7000);
        }

        // Passes unit, thresholds, language and time format to writeScaleSetting for the BF950
        // type; defaults are unit 1 and thresholds 0, and Language or TimeFormat is null when
        // absent.
        if (intent.getBooleanExtra("WriteUnit", false)) {

            int unit = intent.getIntExtra("Unit", 1);
            log.debug(TAG + " Unit => " + unit);
            int weightThreshold = intent.getIntExtra("weightThreshold", 0);
            log.debug(TAG + " weightThreshold => " + weightThreshold);
            int bodyFatThreshold = intent.getIntExtra("bodyFatThreshold", 0);
            log.debug(TAG + " bodyFatThreshold => " + bodyFatThreshold);
            String language = intent.getStringExtra("Language");
            String timeFormat = intent.getStringExtra("TimeFormat");

            scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_ScaleSetting, unit,
                    weightThreshold, bodyFatThreshold, Scale.ScaleType.BF950, language, timeFormat);
        }


        // Clears the cached list just before the read so the notification handler starts a fresh
        // collection.
        if (intent.getBooleanExtra("ReadUserList", false)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_UserList);

                }
            }, 3000);

        }


        // Deleting a user first sends the consent code after 1 s; its opcode 0x02 reply then
        // writes the delete request, and the opcode 0x03 reply to that is broadcast as
        // RECEIVED_BF950UcpDeleteUserResponse.
        if (intent.getBooleanExtra("DeleteUser", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            isCalledFromDeleteUser = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            }, 1000);
        }

        // Reads date of birth, gender, height, user index, activity level and initials; each reply
        // is decoded and broadcast on its own by onCharacteristicRead.
        if (intent.getBooleanExtra("readUserData", false)) {

            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt,
                    DateOfBirth, Gender, Height, UserIndex, CustomBF950_ActivityLevel,
                    CHARACTERISTIC_CustomBF950_Initials);
        }
        // Same reads, followed 5 s later by a read of the database change increment.
        if (intent.getBooleanExtra("readUserDataAfterUserAssign", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt,
                    DateOfBirth, Gender, Height, UserIndex, CustomBF950_ActivityLevel,
                    CHARACTERISTIC_CustomBF950_Initials);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);

                }
            }, 5000);

        }

        // Reads the activity level directly on the GATT client instead of through ScaleCommonBLE;
        // the reply still goes through onCharacteristicRead.
        if (intent.getBooleanExtra("GetActivityLevel", false)) {
            mBluetoothGatt.readCharacteristic(CustomBF950_ActivityLevel);
        }
        // A successful write is announced by onCharacteristicWrite as
        // RECEIVED_BF950AdvancedUserSettingsWriteSuccess.
        if (intent.getBooleanExtra("writeAdvancedUserSettings", false)) {
            int AdvancedUserSettingsStatus = intent.getIntExtra("AdvancedUserSettingsStatus", 0);
            scaleCommonBLE.writeAdvancedUserSettings(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare, AdvancedUserSettingsStatus);
        }
        // The read reply is broadcast with its first byte as AdvancedUserSettingsValue.
        if (intent.getBooleanExtra("readAdvancedUserSettings", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readAdvancedUserSettings(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare);

                }
            }, 3000);
        }

        // Target weight defaults to 70; a successful write is announced as
        // RECEIVED_BF950TakeMeasurementResponse by onCharacteristicWrite.
        if (intent.getBooleanExtra("isTargetWeight", false)) {
            final int targetWeight = intent.getIntExtra("TargetWeight", 70);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeTargetWeight(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF950_TargetWeight, targetWeight);
                }
            }, 500);
        }

        // The reply is decoded as a 16-bit little-endian value in onCharacteristicRead.
        if (intent.getBooleanExtra("readTargetWeight", false)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readTargetWeight(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF950_TargetWeight);
                }
            }, 500);

        }


        return START_NOT_STICKY;
    }

    /**
     * Disconnects without closing or unbonding, cancels the scan timer, resets cached values,
     * announces RECEIVED_BF950BleDisconnected and stops the service. Nulling mBluetoothGatt here
     * does not keep it null, because the next connection-state callback stores the gatt it
     * receives.
     */
    private void BackgroundDisconnect() {
        log.debug(TAG + " BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
            }
        } catch (Exception ex) {
            Log.e(TAG, "BackgroundDisconnect", ex);
            log.error(TAG + ex.getMessage());
        }
        cancelTask();
        cancelTimer();
        // Cleared so a later startScanningDevices can schedule a timer again.
        isTimerCalledOnce = false;
        // Clear all received values, if any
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
        // Until a new connection is made, commands pass a null client to ScaleCommonBLE.
        mBluetoothGatt = null;
        broadcastUpdate(RECEIVED_BF950BleDisconnected);
        stopScanningDevices();
        stopSelf();
    }

    /**
     * isDeviceConnected is set before connecting, so scan results arriving meanwhile do not start
     * a second connection. An existing gatt is disconnected and closed before it is replaced.
     */
    private void connectDevice(final BluetoothDevice device) {
        // A null device is ignored. connectGatt is posted to the main looper, so mBluetoothGatt
        // stays null until that runnable runs; autoConnect false asks for a direct connection
        // attempt.
        if (device != null) {
            log.debug(TAG + " : Inside_Connectdevice ->" + " Connecting to device : " + device.getName() + " device address : " + device.getAddress());
            isDeviceConnected = true;
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });

            HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : BF950 : "+"BF950ScaleService",
                    "Stop scanning",1,true);
            // stop() ends the current scan but leaves the timer running, so a later tick may scan
            // again while the attempt is pending; isDeviceConnected keeps those results from
            // starting another attempt.
            stop();
        }
    }


    /**
     * Bound to the thread that creates the service, which for an Android service is the main
     * thread; used for delayed consent-code writes.
     */
    protected Handler handler = new Handler();
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        // Branches are tested in order: success with STATE_CONNECTED, then status 133,
        // GATT_FAILURE or 34 whatever the state, then STATE_DISCONNECTED, then the BLE_CONN_FAILED
        // value, then anything else. A drop reported with status 133 therefore takes the retry
        // path, not the disconnect path.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, TAG + "onConnectionStateChange" + "-->" + "status :" + status + "," + " newState :" + newState);
            log.debug(TAG + " : onConnectionStateChange--> status :" + status + "," + " newState :" + newState);
            // Stored first so the branches below, and commands issued later, use the client this
            // callback belongs to.
            mBluetoothGatt = gatt;

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {

                // Stops the scan timer and any pending set-up steps left from an earlier
                // connection.
                stopScanningDevices();
                flagForReConnect = 0;
                isConnected = true;
                // Records the connection time, the scale's name and MAC address, and marks
                // ConnectionStatusBF950 true.
                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    editor.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName().toString());
                    editor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
                    editor.putBoolean("ConnectionStatusBF950", true);
                    editor.commit();
                }

                bluetoothDevice = mBluetoothGatt.getDevice();
                deviceBondState = bluetoothDevice.getBondState();

                if (mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_BleConnected broadcast");
                    broadcastUpdateConnected(RECEIVED_BF950BleConnected, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
                }
                // Discovery continues in onServicesDiscovered, which maps the characteristics and
                // starts notification set-up.
                mBluetoothGatt.discoverServices();

            } else if (status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34) {
                isConnected = false;
                isDeviceConnected = false;
                // Example: after six retries flagForReConnect is 6, so the seventh failure
                // disconnects, closes this gatt and rescans after 1 s through mHandler9, which the
                // stopScanningDevices call inside disconnectDevice does not clear.
                if (flagForReConnect < 6) {
                    // forceConnect skips the attempt when BluetoothManager already reports a GATT
                    // connection to the device.
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                } else {
                    disconnectDevice();
                    gatt.close();
                    mHandler9.postDelayed(new Runnable() {
                        public void run() {
                            startScanningDevice("onConnectionStateChange ReConnect mHandler9");
                        }
                    }, 1000);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // With a stored address the flag keeps later scans in reconnect mode, and scanning
                // resumes only while the app is in the foreground; without one the flag is cleared
                // so any BF950 may be accepted next time.
                log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + status + "," + " newState :" + newState);
                isConnected = false;
                isDeviceConnected = false;
                log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));
                if (sharedPreferences.getString("BF950MACAddress", null) != null) {
                    sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", true).commit();
                    log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/StopScanningDevice STATE_DICONNECTED");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    } else {
                        stopScanningDevice("onConnectionStateChange STATE_DISCONNECTED");
                    }
                } else {
                    sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();
                    stopScanningDevices();
                }

                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusBF950", false);
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    editor.putString("LastConnectedScaleName", "BF950");
                    editor.commit();
                }
                // Both the callback's gatt and the stored client are released before
                // BF950GATT_DISCONNECTED is broadcast with the status as ResponseValue.
                gatt.disconnect();
                gatt.close();

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
                broadcastUpdate(BF950GATT_DISCONNECTED, status);
            } else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {
                // disconnectDevice here also unbonds and stops the service; the failure broadcast
                // is sent in finally so receivers hear about it even if the cleanup throws.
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
                    broadcastForConnectionFailed();
                }

            } else {
                // Any other combination, such as a successful status with STATE_CONNECTING, closes
                // the connection without a broadcast or rescan.
                gatt.disconnect();
                gatt.close();

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
        }

        // Maps discovered characteristics to the fields, checks the bond, then enables updates one
        // per second: weight measurement at 1 s, body composition at 2 s, database change
        // increment at 3 s. The third step calls writeDescriptors, whose 4 s to 8 s delays start
        // then, so the remaining steps land 7 to 11 s after discovery and
        // RECEIVED_BF950AllowedToWriteDateTime follows at 13 s.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            log.debug(TAG + " onServicesDiscovered-->" + "status : " + status);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.debug(TAG + " onServicesDiscovered-->" + "status : " + "Success");
                try {
                    List<BluetoothGattService> services = mBluetoothGatt.getServices();
                    // A null list ends here without disconnecting; an empty list takes the
                    // disconnect branch further down.
                    if (services == null) return;
                    if (services.size() > 0) {
                        for (int j = 0; j < services.size(); j++) {
                            String sUuid = services.get(j).getUuid().toString();
                            log.debug(TAG + " : " + j + ": " + SupportedServices.lookup(sUuid, "Unknown Service"));

                            List<BluetoothGattCharacteristic> chars = services.get(j).getCharacteristics();
                            for (int i = 0; i < chars.size(); i++) {
                                String cUuid = chars.get(i).getUuid().toString();
                                log.debug(TAG + "   " + i + ": " + SupportedServices.lookup(cUuid, "Unknown Service"));
                                // Fields whose names contain CustomBF950 are filled from
                                // SupportedServices constants that contain CustomBF105; if two
                                // characteristics share a UUID, the later one is kept.
                                if (cUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                                    WeightScaleFeature = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                                    WeightScaleMeasurement = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                                    BodyCompositionFeature = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                                    BodyCompositionMeasurement = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)) {
                                    CHARACTERISTIC_CustomBF950_Obbetia1 = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare)) {
                                    CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                                    CHARACTERISTIC_CustomBF950_TargetWeight = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                                    DateOfBirth = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                                    Gender = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_Height)) {
                                    Height = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                                    DatabaseChangeIncrement = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                                    UserIndex = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                                    UserControlPoint = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)) {
                                    CustomBF950_ScaleSetting = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)) {
                                    CustomBF950_UserList = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)) {
                                    CustomBF950_ActivityLevel = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)) {
                                    CustomBF950_TakeMeasurement = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) {
                                    CustomBF950_ReferWeightBf = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Initials)) {
                                    CHARACTERISTIC_CustomBF950_Initials = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                                    CurrentTime = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                                    BatteryLevel = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {
                                    ManufacturerNameString = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {
                                    ModelNumberString = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                                    HardwareRevisionString = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                                    FirmwareRevisionString = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                                    SoftwareRevisionString = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISITC_SystemID)) {
                                    SystemID = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601)) {
                                    IEEE11073_20601 = chars.get(i);
                                } else if (cUuid.equals(SupportedServices.CHARACTERISTIC_PnP_ID)) {
                                    PnP_ID = chars.get(i);
                                }
                            }
                        }

                        // Bond state is read again here because it can change after connecting;
                        // the receiver registered below updates deviceBondState later.
                        bluetoothDevice = gatt.getDevice();
                        deviceBondState = bluetoothDevice.getBondState();
                        addLog("onServicesDiscovered - Device bonded state:" + deviceBondState);

                        // A device still in BOND_BONDING waits for the bond receiver, which
                        // runs discovery again once the bond completes.
                        if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                            // A bonded device falls through to the notification set-up.
                            addLog("SYSTEM INFO: Device is bonded");
                        } else if (deviceBondState == BluetoothDevice.BOND_NONE) {
                            // Bond first; services are discovered again once bonding completes
                            registerReceiverBondStateChangeReceiver();
                            addLog("SYSTEM INFO: Device is not bonded - createBond");
                            bluetoothDevice.createBond();
                            return;
                        } else if (deviceBondState == BluetoothDevice.BOND_BONDING) {
                            registerReceiverBondStateChangeReceiver();
                            return;
                        }
                        addLog("---------------------------------------");

                        // Set-up starts if any listed characteristic was found; each step tests
                        // its own characteristic, and a null one makes setDescriptor return false
                        // through its catch, which disconnects.
                        if (WeightScaleMeasurement != null ||
                                BodyCompositionMeasurement != null ||
                                DatabaseChangeIncrement != null ||
                                UserControlPoint != null ||
                                CustomBF950_UserList != null ||
                                CustomBF950_TakeMeasurement != null ||
                                CurrentTime != null ||
                                CHARACTERISTIC_CustomBF950_Initials != null ||
                                CHARACTERISTIC_CustomBF950_Obbetia1 != null) {

                            Log.d(TAG, "BondState :" + bluetoothDevice.getBondState());
                            addLog("------------------------------------------");
                            mHandler1.postDelayed(new Runnable() {
                                public void run() {
                                    // A failed step disconnects through BackgroundDisconnect,
                                    // whose stopScanningDevices call also removes the later steps
                                    // still waiting on mHandler1 to mHandler8; scanning restarts
                                    // only when the app is in the foreground.
                                    if (setDescriptor(WeightScaleMeasurement)) {
                                        addLog("WeightScaleMeasurement SUCCESS");
                                    } else {
                                        addLog("WeightScaleMeasurement FAILED");
                                        BackgroundDisconnect();
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
                                    }
                                }
                            }, 1000);

                            mHandler2.postDelayed(new Runnable() {
                                public void run() {
                                    if (setDescriptor(BodyCompositionMeasurement)) {
                                        addLog("BodyCompositionMeasurement SUCCESS");
                                    } else {
                                        addLog("BodyCompositionMeasurement FAILED");
                                        BackgroundDisconnect();
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
                                    }
                                }
                            }, 2000);

                            mHandler3.postDelayed(new Runnable() {
                                public void run() {
                                    if (setDescriptor(DatabaseChangeIncrement)) {
                                        addLog("DatabaseChangeIncrement SUCCESS");
                                    } else {
                                        addLog("DatabaseChangeIncrement FAILED");
                                        BackgroundDisconnect();
                                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                            startScanningDevices();
                                        }
                                    }
                                    // Only this third step continues the set-up, and only when
                                    // deviceBondState is BOND_BONDED; the bond receiver may have
                                    // changed that value during the 3 s wait.
                                    addLog("deviceBondState => " + deviceBondState);
                                    if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                                        addLog("SYSTEM INFO: Device is bonded");
                                        writeDescriptors(false);
                                    }
                                }
                            }, 3000);
                        }
                    } else {
                        // An empty service list is treated as a failed connection.
                        addLog(TAG + " : did not get Services : " + "Services NULL");
                        //disconnect BF950 if not got services
                        BackgroundDisconnect();
                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                            startScanningDevices();
                        }
                    }
                } catch (Exception e) {
                    // An exception here is only logged; steps not yet posted are skipped and the
                    // connection stays up.
                    addLog("EXCEPTION: in receiveGattServiceDiscovered");
                }
            } else {
                // A failed discovery is logged only; no retry or disconnect follows.
                addLog("onServicesDiscovered Failed");
            }

        }

        // A successful TargetWeight write is broadcast as RECEIVED_BF950TakeMeasurementResponse
        // with no ResponseValue, and a successful Pregnancy_Or_Tare write as
        // RECEIVED_BF950AdvancedUserSettingsWriteSuccess.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Log.d(TAG, TAG + " onCharacteristicWrite => " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    String uuid = characteristic.getUuid().toString();
                    byte[] data = characteristic.getValue();
                    addLog("RECEIVE: (Write-Response) " + SupportedServices.lookup(uuid, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(data));

                    if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                        broadcastUpdate(RECEIVED_BF950TakeMeasurementResponse);
                    }
                    if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare)) {
                        broadcastUpdate(RECEIVED_BF950AdvancedUserSettingsWriteSuccess);
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicWrite");
                }
            } else if (status == 133) {
                // Status 133 on any characteristic resends the consent code with the stored
                // userIndex and consentcode for the first two such failures; a third or later 133
                // is only counted.
                reWriteOn133++;
                if (reWriteOn133 <= 2) {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            } else {
                addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status + " Target Write thyo ?? characteristic : " + characteristic);
            }

        }

        // Decodes read replies into the fields and broadcasts one action per characteristic. A
        // value too short for its decoder throws on indexing, which the catch below logs, and no
        // broadcast is sent for it.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String uuid = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();
                try {
                    addLog("RECEIVE: (Read-Response) " + SupportedServices.lookup(uuid, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(data));

                    if (uuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                        receivedWeightScaleFeature = data;
                        broadcastUpdate(RECEIVED_BF950WeightScaleFeature);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                        receivedBodyCompositionFeature = data;
                        broadcastUpdate(RECEIVED_BF950BodyCompositionFeature);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                        if (data[0] == (byte) 0xFF && data[1] == (byte) 0xFF && data[2] == (byte) 0xFF && data[3] == (byte) 0xFF) {
                            receivedDatabaseChangedIncrement = -2;
                        } else {
                            // Little-endian 32-bit increment: bytes {0x05, 0x01, 0x00, 0x00} give
                            // 0x00000105 = 261. The sum is built as an int before it is widened to
                            // long, so a top byte of 0x80 or more gives a negative value. Only
                            // FF FF FF FF is "no value"; an increment whose low byte is 0xFF, such
                            // as 255 or 511, is read as the number.
                            receivedDatabaseChangedIncrement = (((data[3] << 24) & 0xff000000) + ((data[2] << 16) & 0x00ff0000) + ((data[1] << 8) & 0x0000ff00) + (data[0] & 0x000000ff));
                        }
                        broadcastUpdate(RECEIVED_BF950DatabaseChangedIncrement);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                        // Date of birth is the year with its low byte first, then month and day:
                        // {0x34, 0x12, 0x05, 0x0F} gives year 0x1234, Calendar month 4 and day 15,
                        // at the current time of day. A first byte of 0xFF means no value and
                        // gives null.
                        if (data[0] == (byte) 0xFF) {
                            receivedDateOfBirth = null;
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set((((data[1] & 0xff) << 8) + (data[0] & 0xff)),
                                    ((data[2] & 0xff) - 1), (data[3] & 0xff));
                            receivedDateOfBirth = calendar.getTime();
                        }
                        broadcastUpdate(RECEIVED_BF950DateOfBirth);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                        // Single unsigned byte; 0xFF means no value and is stored as -2.
                        if (data[0] == (byte) 0xFF) {
                            receivedGender = -2;
                        } else {
                            receivedGender = (data[0] & 0xff);
                        }
                        broadcastUpdate(RECEIVED_BF950Gender);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_Height)) {
                        // Height fits in one unsigned byte: 0xB4 gives 180, and 0xFF gives -2.
                        if (data[0] == (byte) 0xFF) {
                            receivedHeight = -2;
                        } else {
                            receivedHeight = (data[0] & 0xff);
                        }
                        broadcastUpdate(RECEIVED_BF950Height);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                        if (data[0] == (byte) 0xFF) {
                            receivedUserIndex = -2;
                        } else {
                            receivedUserIndex = (data[0] & 0xff);
                        }
                        broadcastUpdate(RECEIVED_BF950UserIndex);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel) ||
                            uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)) {
                        // Same single-byte rule for the activity level: 0xFF gives -2.
                        if (data[0] == (byte) 0xFF) {
                            receivedActivityLevel = -2;
                        } else {
                            receivedActivityLevel = (data[0] & 0xff);
                        }
                        broadcastUpdate(RECEIVED_BF950ActivityLevel);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Initials)) {
                        // Initials are the raw bytes decoded with the platform default charset,
                        // UTF-8 on Android; a first byte of 0xFF gives null, and the result goes
                        // out as the UserInitial extra.
                        if (data[0] == (byte) 0xFF) {
                            receivedInitials = null;
                        } else {
                            receivedInitials = new String(data);
                        }
                        broadcastUpdateUserInitials(RECEIVED_BF950Initials, receivedInitials);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                        // Target weight is 16-bit little-endian: {0x46, 0x00} gives 70. A first
                        // byte of 0xFF gives 0, so 255 and any value whose low byte is 0xFF read
                        // as 0.
                        if (data[0] == (byte) 0xFF) {
                            receivedTargetWeight = 0;
                        } else {
                            receivedTargetWeight = (((data[1] & 0xff) << 8) + (data[0] & 0xff));
                        }
                        broadcastUpdate(RECEIVED_BF950TargetWeight, receivedTargetWeight);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting) ||
                            uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)) {
                        // Scale setting and ReferWeightBf arrays are stored raw for other classes
                        // to decode.
                        receivedScaleSetting = data;
                        broadcastUpdate(RECEIVED_BF950ScaleSetting);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf) ||
                            uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) {
                        receivedReferWeightBf = data;
                        broadcastUpdate(RECEIVED_BF950ReferWeightBf);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                        // Seven bytes: year with its low byte first, then month, day, hour, minute
                        // and second; month is made zero-based for Calendar.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set((((data[1] & 0xff) << 8) + (data[0] & 0xff)),
                                ((data[2] & 0xff) - 1), (data[3] & 0xff), (data[4] & 0xff),
                                (data[5] & 0xff), (data[6] & 0xff));
                        receivedCurrentTime = calendar.getTime();
                        broadcastUpdate(RECEIVED_BF950CurrentTime);
                    } else if (uuid.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                        receivedBatteryLevel = (data[0] & 0xff);
                        broadcastUpdate(RECEIVED_BF950BatteryLevel);
                    } else if (uuid.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                        // Revision strings use the platform default charset, like the initials.
                        receivedHardwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_BF950HardwareRevisionString);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        receivedFirmwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_BF950FirmwareRevisionString);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        receivedSoftwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_BF950SoftwareRevisionString);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare)) {
                        // Only the first byte is passed on, converted by
                        // BleUtilities.convertByteToInt, and sent as AdvancedUserSettingsValue.
                        broadcastReadAdvancedUserSettings(RECEIVED_BF950AdvancedUserSettingsResponse, BleUtilities.convertByteToInt(data[0]));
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

        // Descriptor callbacks only read the UUID; the set-up steps run on fixed delays rather
        // than waiting for these confirmations.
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
            log.debug(TAG + " : onDescriptorWrite : status => " + status);
            try {
                descriptor.getUuid().toString();
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorWrite");
            }

        }

        // Handles indications and notifications: user-list entries, UCP replies, take-measurement
        // replies and measurement data. The whole body sits in one try, so a value too short for
        // its parser is logged and dropped.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic) {

            Log.d(TAG, TAG + " onCharacteristicChanged");
            try {
                String uuid = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();
                addLog("RECEIVE: (Ind/Not) " + SupportedServices.lookup(uuid, "Unknown Service"));
                addLog("   DATA: " + byteArrayToString(data));

                if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList) ||
                        uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)) {

                    // A first byte of 0x00 marks one user entry, and the whole array of each
                    // notification is kept. Once exactly eight are held, the list is announced
                    // with ResponseValue 1 and UserIndex 8. Each read starts with an empty list.
                    if (data[0] == 0x00) {
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<byte[]>();
                        }
                        receivedUserList.add(data);
                        if (receivedUserList.size() == 8) {
                            broadcastUpdateForUserList(RECEIVED_BF950UserList, 1, 8, userListFor);
                            userListFor = "";
                        }
                    } else {
                        // A first byte other than 0x00 triggers the broadcast instead: that byte
                        // goes out as ResponseValue, with the number of entries collected as
                        // UserIndex. Example: after three entries, a notification starting 0x03
                        // broadcasts ResponseValue 3 and UserIndex 3.
                        int listLength = data[0] & 0xff;
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<byte[]>();
                        }
                        broadcastUpdateForUserList(RECEIVED_BF950UserList, listLength, receivedUserList.size(), userListFor);
                        userListFor = "";
                    }
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    // 0x20: response code; data[1] is the request opcode, data[2] the result
                    if (data[0] == 0x20) {

                        int resultCode = data[2] & 0xff;
                        int x1_opcode = data[1];
                        if (x1_opcode == 0x01) { //Register into scale
                            if (resultCode == 0x01) {
                                // For a successful registration data[3] holds the new user index.
                                // It is a local, so the userIndex field keeps its old value; the
                                // consent code follows 500 ms later for this new index, and the
                                // broadcast carries the code and index.
                                int userIndex = data[3] & 0xff;
                                if (resultCode == 1 && userIndex >= 0) {
                                    log.debug(TAG + " UserIndex => " + userIndex);
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 if : ConsentCode received");
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                                        }
                                    }, 500);
                                    broadcastUpdateForUcpRegister(RECEIVED_BF950UcpRegisterUserResponse, consentcode, userIndex);
                                } else {
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 else : responseValue == " + resultCode + ", userIndex == " + userIndex);
                                }
                            } else {
                                log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] != 0x01 else : responseValue == " + resultCode + ", userIndex == " + -1);
                            }

                        } else if (x1_opcode == 0x02) { //start measurement /  consent
                            // Consent reply: collected measurements are flushed first and the mode
                            // switches to OTHER. A pending delete wins over a pending
                            // take-measurement; with neither, the result code and the userIndex
                            // field are broadcast.
                            HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG,
                                    "UserControlPoint data[1] = 0x02 " +
                                            "receivedMeasurements:"+(receivedMeasurements != null ? (receivedMeasurements.size()) : "is null")
                                            +", scaleDataTransferMode:"+scaleDataTransferMode
                                            +", isCalledFromDeleteUser:"+isCalledFromDeleteUser
                                            +", BleConstants.isCalledFromBF950WriteTakeMeasurement:"+ (BleConstants.isCalledFromBF950WriteTakeMeasurement) ,
                                    0,true);
                            if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                                broadcastUpdateReceivedMeasurement(RECEIVED_BF950Measurement, receivedMeasurements);
                            }
                            scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                            if (isCalledFromDeleteUser) {
                                isCalledFromDeleteUser = false;
                                scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint);
                            } else if (BleConstants.isCalledFromBF950WriteTakeMeasurement) {
                                scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomBF950_TakeMeasurement);
                            } else {
                                broadcastUpdate(RECEIVED_BF950UcpConsentCodeResponse, resultCode, userIndex);
                            }

                        } else if (x1_opcode == 0x03) {//delete user
                            // The delete reply's result code is broadcast as ResponseValue.
                            broadcastUpdate(RECEIVED_BF950UcpDeleteUserResponse, resultCode);
                        }
                    }
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement) ||
                        uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)) {
                    // Take-measurement reply: clears the request flag, flushes collected
                    // measurements, switches to OTHER mode and broadcasts the first byte as
                    // ResponseValue.
                    int responseValue = data[0] & 0xff;
                    HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG,
                            "TakeMeasurement " +
                                    "receivedMeasurements:"+(receivedMeasurements != null ? (receivedMeasurements.size()): "is null")
                                    +", scaleDataTransferMode:"+scaleDataTransferMode
                                    +", responseValue:"+responseValue ,
                            0,true);
                    BleConstants.isCalledFromBF950WriteTakeMeasurement = false;
                    if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                        log.debug(TAG + " receivedMeasurements size : " + receivedMeasurements.size());
                        broadcastUpdateReceivedMeasurement(RECEIVED_BF950Measurement, receivedMeasurements);
                    }
                    scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                    broadcastUpdate(RECEIVED_BF950TakeMeasurementResponse, responseValue);

                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {

                    // A weight notification starts a new package stamped with the phone's time,
                    // replacing whatever tmpMeasurement held.
                    Date currentDate = new Date(System.currentTimeMillis());
                    tmpMeasurement = new ReceivedMeasurementPackage();
                    tmpMeasurement.receivedTimeStamp = currentDate;
                    tmpMeasurement.weightMeasurementData = data;
                    log.debug(TAG + " get CHARACTERISTIC_WeightScaleMeasurement ");
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {

                    HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG,
                            "BodyCompositionMeasurement " +
                                    "receivedMeasurements:"+(receivedMeasurements != null ? (receivedMeasurements.size()): "is null")
                                    +", scaleDataTransferMode:"+scaleDataTransferMode
                                    +(tmpMeasurement == null ? ", tmpMeasurement: is null":"") ,
                            0,true);

                    // Body composition data with no weight notification before it is ignored.
                    if (tmpMeasurement == null) {
                        return;
                    }
                    // The package is appended; in OTHER mode the whole list is broadcast at once
                    // as Gson JSON, and since the list is not cleared, each broadcast carries
                    // every package collected so far.
                    tmpMeasurement.bodyCompositionData = data;
                    if (receivedMeasurements == null) {
                        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                    }
                    receivedMeasurements.add(tmpMeasurement);
                    log.debug(TAG + " receivedMeasurements size : " + receivedMeasurements.size());
                    if (scaleDataTransferMode == BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode()) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_BF950Measurement, receivedMeasurements);
                    }
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)) {

                    HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG,
                            "CustomBF105_Obbetia1 " +
                                    "receivedMeasurements:"+(receivedMeasurements != null ? (receivedMeasurements.size()): "is null")
                                    +", scaleDataTransferMode:"+scaleDataTransferMode
                                    +(tmpMeasurement == null ? ", tmpMeasurement: is null":"") ,
                            0,true);

                    // Obbetia1 data goes into the current package, which is then appended to the
                    // list without a broadcast.
                    if (tmpMeasurement == null) {
                        return;
                    }
                    tmpMeasurement.obbetia1 = data;
                    if (receivedMeasurements == null) {
                        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                    }
                    receivedMeasurements.add(tmpMeasurement);
                } else {
                    addLog("   INFO: Unknown characteristic");
                }
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveCharacteristicChanged " + e.getMessage());
            }
        }
    };

    /**
     * One measurement as received: the phone-side timestamp plus the raw bytes of each
     * notification, turned into JSON by Gson for the Measurements extra.
     */
    public class ReceivedMeasurementPackage {
        public Date receivedTimeStamp;
        public byte[] weightMeasurementData;
        public byte[] bodyCompositionData;
        public byte[] obbetia1;
        public byte[] obbetia2;
        public byte[] obbetia3;
    }

    /**
     * Stops only the current LE scan; the scan timer keeps running.
     */
    public void stop() {
        scanLeDevice(false);
    }

    /**
     * Returns STATUS_ACTIVE_CONNECTION_EXISTS without acting when BluetoothManager reports a GATT
     * connection to the device; otherwise calls connectDevice and returns STATUS_SUCCESS, which
     * means an attempt was started, not that it succeeded.
     */
    public int forceConnect(BluetoothDevice device) {
        int status;
        if (isDeviceConnected(device)) {
            status = STATUS_ACTIVE_CONNECTION_EXISTS;
        } else {
            connectDevice(device);
            status = STATUS_SUCCESS;
        }
        return status;
    }

    /**
     * Asks BluetoothManager for the device's GATT state rather than reading the isDeviceConnected
     * field of the same name.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        BluetoothManager bluetoothManager = (BluetoothManager) (getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE));
        int connectionstate = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        boolean connected = connectionstate == BluetoothProfile.STATE_CONNECTED;
        return connected;
    }

    boolean isBondStateChangeReceiverRegister = false;
    /**
     * Registered while bonding is pending. It reads the bond state from the connected gatt's
     * device rather than from the intent, and on BOND_BONDED runs discovery once and unregisters
     * itself.
     */
    BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                deviceBondState = mBluetoothGatt.getDevice().getBondState();
                switch (deviceBondState) {
                    case BluetoothDevice.BOND_NONE:
                        log.info(TAG + " : " + "BF950" + " : " + "bondStateChangeReceiver" + " : BOND_NONE");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        addLog(TAG + " " + "bondStateChangeReceiver - Bonding Device");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        addLog(TAG + " " + "bondStateChangeReceiver - Device Bonded");

                        // isBonded keeps repeated BOND_BONDED broadcasts from starting discovery
                        // twice.
                        if (!isBonded) {
                            isBonded = true;
                            mBluetoothGatt.discoverServices();
                        }
                        unregisterReceiverBondStateChangeReceiver();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void unregisterReceiverBondStateChangeReceiver() {
        // The flag pairs each unregister with one register; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = false;
            unregisterReceiver(bondStateChangeReceiver);
        }
    }

    private void registerReceiverBondStateChangeReceiver() {
        // A second registration while one is active is skipped; each new registration resets
        // isBonded.
        if (!isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = true;
            isBonded = false;

            registerReceiver(bondStateChangeReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    /**
     * Second half of the set-up, called from the third step of onServicesDiscovered: UCP at 4 s,
     * user list at 5 s, take measurement at 6 s, Obbetia1 at 7 s and current time at 8 s. A failed
     * step disconnects like the first half, and its stopScanningDevices call removes the steps not
     * yet run.
     */
    private void writeDescriptors(final boolean isBondedDevice) {

        Log.d(TAG, TAG + " writeDescriptors");
        mHandler4.postDelayed(new Runnable() {
            public void run() {
                if (setDescriptor(UserControlPoint)) {
                    addLog("UserControlPoint SUCCESS");
                } else {
                    addLog("UserControlPoint FAILED");
                    BackgroundDisconnect();
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 4000);

        mHandler5.postDelayed(new Runnable() {
            public void run() {
                if (setDescriptor(CustomBF950_UserList)) {
                    addLog("CustomBF950_UserList SUCCESS");
                } else {
                    addLog("CustomBF950_UserList FAILED");
                    BackgroundDisconnect();
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 5000);

        mHandler6.postDelayed(new Runnable() {
            public void run() {
                if (setDescriptor(CustomBF950_TakeMeasurement)) {
                    addLog("CustomBF950_TakeMeasurement SUCCESS");
                } else {
                    addLog("CustomBF950_TakeMeasurement FAILED");
                    BackgroundDisconnect();
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 6000);

        mHandler7.postDelayed(new Runnable() {
            public void run() {
                if (setDescriptor(CHARACTERISTIC_CustomBF950_Obbetia1)) {
                    addLog("CHARACTERISTIC_CustomBF950_Obbetia1 SUCCESS");
                } else {
                    addLog("CHARACTERISTIC_CustomBF950_Obbetia1 FAILED");
                    BackgroundDisconnect();
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 7000);

        mHandler8.postDelayed(new Runnable() {
            public void run() {
                // After the last step succeeds, RECEIVED_BF950AllowedToWriteDateTime is sent 2 s
                // later with the address and name, provided a client is still set.
                if (setDescriptor(CurrentTime)) {
                    addLog("CurrentTime SUCCESS");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBluetoothGatt != null) {
                                addLog("Before sending RECEIVED_BleConnected broadcast");
                                broadcastUpdateConnected(RECEIVED_BF950AllowedToWriteDateTime, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
                            }
                        }
                    }, 2000);
                } else {
                    addLog("CurrentTime FAILED");
                    BackgroundDisconnect();
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 8000);
    }

    /**
     * Writes each message to both the file logger and logcat.
     */
    private void addLog(String message) {
        log.debug(TAG + " => " + message);
        Log.d(TAG + " => ", TAG + " " + message);

    }

    /**
     * Formats each byte as two hex digits followed by a space: {0x0A, 0xFF} gives 0A FF with a
     * trailing space.
     */
    private String byteArrayToString(byte[] ba) {
        StringBuilder sb = new StringBuilder(ba.length);
        for (byte b : ba) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    /**
     * Broadcast helpers: each builds an intent with the action, adds its extras and sets the app's
     * package so only this app's components receive it.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateUserInitials(final String action, String receivedInitials) {
        final Intent intent = new Intent(action);
        intent.putExtra("UserInitial", receivedInitials);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The list is sent as one JSON string in the Measurements extra; receivers must parse it with
     * the same field names.
     */
    private void broadcastUpdateReceivedMeasurement(final String action, ArrayList<ReceivedMeasurementPackage> receivedMeasurements) {
        log.debug(TAG + " broadcastUpdateReceivedMeasurement ");
        final Intent intent = new Intent(action);
        intent.putExtra("Measurements", new Gson().toJson(receivedMeasurements));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateConnected(final String action, String macAddress, String deviceName) {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", macAddress);
        intent.putExtra("DeviceName", deviceName);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * ResponseValue carries a status, result code or decoded value depending on the action.
     */
    private void broadcastUpdate(final String action, int data) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", data);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastForConnectionFailed() {
        final Intent intent = new Intent(GATT_CONNECTION_FAILED_BF950);
        intent.putExtra("deviceName", "BF950");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastReadAdvancedUserSettings(final String action, int advancedUserSettingsValue) {

        final Intent intent = new Intent(action);
        intent.putExtra("AdvancedUserSettingsValue", advancedUserSettingsValue);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, int data, int userIndex) {

        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", data);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * ResponseValue is the list marker or 1, UserIndex the entry count or 8, and userListFor the
     * tag set by the command.
     */
    private void broadcastUpdateForUserList(final String action, int data, int userIndex, String userListFor) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", data);
        intent.putExtra("UserIndex", userIndex);
        intent.putExtra("userListFor", userListFor);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Register reply: the consent code used and the index the scale assigned.
     */
    private void broadcastUpdateForUcpRegister(final String action, int data, int userIndex) {

        final Intent intent = new Intent(action);
        intent.putExtra("ConsentCode", data);
        intent.putExtra("UserIndex", userIndex);

        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sent for each matching scan result just before connectDevice is called.
     */
    private void broadcastUpdateAfterDeviceFound(final String action, String macAddress, String deviceName, int rssi) {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", macAddress);
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("RSSI", rssi);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Unbonds, disconnects and clears the cached values when a client with a device exists;
     * scanning and the service are stopped in either case. Exceptions from the reflective call are
     * logged and the disconnect still goes ahead.
     */
    public void disconnectDevice() {
        Log.d(TAG," DisconnectDevice called => BluetoothGatt : " + mBluetoothGatt);
        log.debug(TAG+" DisconnectDevice called => BluetoothGatt : " +mBluetoothGatt);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();

                try {
                    // removeBond is hidden API, so it is called via reflection
                    Method m = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                } catch (NoSuchMethodException ex) {
                    Log.e(TAG,"disconnectDevice:1",ex);
                    log.error(TAG + " : NoSuchMethodException => " + ex.getMessage().toString());
                } catch (IllegalAccessException ex) {
                    Log.e(TAG,"disconnectDevice:2",ex);
                    log.error(TAG + " : IllegalAccessException => " + ex.getMessage().toString());
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG,"disconnectDevice:3",ex);
                    log.error(TAG + " : IllegalArgumentException => " + ex.getMessage().toString());
                } catch (InvocationTargetException ex) {
                    Log.e(TAG,"disconnectDevice:4",ex);
                    log.error(TAG + " : InvocationTargetException => " + ex.getMessage().toString());
                }

                mBluetoothGatt.disconnect();

                // Clear all received values, if any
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

                // The disconnected broadcast is sent only when there was a client to release.
                broadcastUpdate(RECEIVED_BF950BleDisconnected);


            }
            stopScanningDevices();
            stopSelf();
        } catch (Exception ex) {
            Log.e(TAG, "disconnectDevice:", ex);
            log.error(TAG + ex.getMessage());
        }


    }

    /**
     * Releases the bond receiver, scan timer, pending rescan and GATT client, in that order,
     * before the service is torn down; close frees the client so it is not reused.
     */
    @Override
    public void onDestroy() {
        unregisterReceiverBondStateChangeReceiver();
        stopScanningDevices();
        mHandler9.removeCallbacksAndMessages(null);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    /**
     * Returns null, so bindService gets no binder from this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Gives in-package code a reference to the running service through getService.
     */
    public class MyBinder extends Binder {
        BF950ScaleService getService() {
            return BF950ScaleService.this;
        }
    }

    /**
     * Name precedence: the scan record's device name, then BluetoothDevice.getName, then the first
     * complete-local-name record. Exceptions are logged and whatever was found so far is kept; the
     * result is trimmed, with null turned into an empty string.
     */
    private String getDeviceName(ScanResult scandResult, List<AdvertisementRecord> advertisedRecords) {
        String deviceName = "";
        try {

            if (scandResult != null) {
                // get name from Scan Record
                deviceName = scandResult.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    // get device name
                    deviceName = scandResult.getDevice().getName();
                    if (deviceName == null) {
                        // 9: complete local name record
                        for (AdvertisementRecord rec : advertisedRecords) {
                            if (rec.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceName = AdvertisementRecord.getName(rec);
                                break;
                            }
                        }
                    }
                }
            } else {
                // from the advertisement records
                for (AdvertisementRecord rec : advertisedRecords) {
                    if (rec.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(rec);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            log.error("" + TAG, ex.getMessage());
        }
        return deviceName != null ? deviceName.trim() : "";
    }

    /**
     * Filter covering the service's actions plus the system bond-state action, for receivers that
     * listen to this service.
     */
    public static IntentFilter scaleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BF950GATT_CONNECTED);
        intentFilter.addAction(BF950GATT_CONNECTING);
        intentFilter.addAction(BF950GATT_DISCONNECTED);
        intentFilter.addAction(BF950GATT_SERVICE_DISCOVERED);
        intentFilter.addAction(BF950GATT_CHARACTERISTIC_WRITE);
        intentFilter.addAction(BF950GATT_CHARACTERISTIC_READ);
        intentFilter.addAction(BF950GATT_CHARACTERISTIC_CHANGED);
        intentFilter.addAction(BF950GATT_DESCRIPTOR_WRITE);
        intentFilter.addAction(BF950GATT_DESCRIPTOR_READ);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        intentFilter.addAction(RECEIVED_BF950BleConnected);
        intentFilter.addAction(RECEIVED_BF950BleDisconnected);
        intentFilter.addAction(RECEIVED_BleBF950Found);
        intentFilter.addAction(RECEIVED_BF950AllowedToWriteDateTime);

        intentFilter.addAction(RECEIVED_BF950UcpRegisterUserResponse);
        intentFilter.addAction(RECEIVED_BF950UcpConsentCodeResponse);
        intentFilter.addAction(RECEIVED_BF950UcpDeleteUserResponse);
        intentFilter.addAction(RECEIVED_BF950TakeMeasurementResponse);

        intentFilter.addAction(RECEIVED_BF950PregnancyModeResponse);
        intentFilter.addAction(RECEIVED_BF950TareModeResponse);
        intentFilter.addAction(RECEIVED_BF950AdvancedUserSettingsResponse);
        intentFilter.addAction(RECEIVED_BF950AdvancedUserSettingsWriteSuccess);

        intentFilter.addAction(RECEIVED_BF950WeightScaleFeature);
        intentFilter.addAction(RECEIVED_BF950BodyCompositionFeature);
        intentFilter.addAction(RECEIVED_BF950DatabaseChangedIncrement);
        intentFilter.addAction(RECEIVED_BF950DateOfBirth);
        intentFilter.addAction(RECEIVED_BF950Gender);
        intentFilter.addAction(RECEIVED_BF950Height);
        intentFilter.addAction(RECEIVED_BF950UserIndex);
        intentFilter.addAction(RECEIVED_BF950ActivityLevel);
        intentFilter.addAction(RECEIVED_BF950Initials);
        intentFilter.addAction(RECEIVED_BF950TargetWeight);
        intentFilter.addAction(RECEIVED_BF950ScaleSetting);
        intentFilter.addAction(RECEIVED_BF950UserList);
        intentFilter.addAction(RECEIVED_BF950ReferWeightBf);
        intentFilter.addAction(RECEIVED_BF950CurrentTime);
        intentFilter.addAction(RECEIVED_BF950BatteryLevel);
        intentFilter.addAction(RECEIVED_BF950HardwareRevisionString);
        intentFilter.addAction(RECEIVED_BF950FirmwareRevisionString);
        intentFilter.addAction(RECEIVED_BF950SoftwareRevisionString);
        intentFilter.addAction(RECEIVED_BF950DeviceInformation);
        intentFilter.addAction(RECEIVED_BF950Measurement);
        intentFilter.addAction(GATT_CONNECTION_FAILED_BF950);
        return intentFilter;
    }

    /**
     * When no scan is running, enable true begins one; otherwise a running scan is stopped. An
     * empty filter list reports every advertiser, so the scan callback does the matching.
     * mIsScanning is cleared on stop even when the adapter is off, so the next start is not
     * blocked.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable && !mIsScanning) {

            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
                mIsScanning = true;
                log.debug(TAG + " Ble scanning started.");
            } else {
                log.debug(TAG + " scanLeDevice - mBluetoothAdapter not found.");
            }
        } else if (mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.stopScan(mScanCallback);
                log.debug(TAG + " Ble scanning stopped.");
            } else {
                log.debug(TAG + " scanLeDevice - mBluetoothAdapter not found.");
            }
            mIsScanning = false;
        }
    }

    /**
     * Marks scanning as off for the timer task and stops the current scan.
     */
    public void stopScanningDevice(String from) {
        currentScanningMode = false;
        log.debug(TAG + " : stopScanningDevice - from:" + from);
        Log.d(TAG, "stopScanningDevice - from:" + from);
        scanLeDevice(false);
    }

    /**
     * Marks scanning as on for the timer task and calls scanLeDevice with true.
     */
    public void startScanningDevice(String from) {
        currentScanningMode = true;
        log.debug(TAG + " : startScanningDevice - mIsScanning:" + mIsScanning + ", isConnected:" + isConnected + ", from:" + from);
        scanLeDevice(true);
    }

    /**
     * Turns on local delivery, then writes the configuration descriptor: indication for weight,
     * Obbetia1, body composition and UCP, notification for database increment, user list, take
     * measurement and current time. A true result means only that writeDescriptor accepted the
     * request, not that the scale confirmed it; any exception gives false.
     */
    public boolean setDescriptor(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            try {
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                // Client Characteristic Configuration descriptor
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement) ||
                        characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                if (mBluetoothGatt.writeDescriptor(descriptor)) {
                    return true;
                }
            } catch (Exception ex) {
                log.error(TAG + " setDescriptor Exception => " + ex.getMessage());
            }

        }
        return false;
    }

    /**
     * Timer.cancel ends the schedule and purge drops cancelled tasks; the field is nulled so
     * startScanningDevices creates a new Timer, since a cancelled Timer accepts no new tasks.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * First run after 2 s, then every 6 s. Starting with the mode off, the runs at 2 s and 14 s
     * start a scan and those at 8 s and 20 s stop it, so scanning is 6 s on, 6 s off while no
     * connection exists. Each run clears isTimerCalledOnce, so a later call replaces this timer.
     */
    public void startScanningDevices() {
        if (!isTimerCalledOnce) {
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
     * Cancels the pending task and lets startScanningDevices schedule again.
     */
    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isTimerCalledOnce = false;
    }

    /**
     * Runs on the Timer's own thread, not the main thread, so the scan start and stop calls are
     * made from there.
     */
    private TimerTask initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!currentScanningMode) {
                        stopScanningDevice("initializeTimerTask currentScanningMode:false, isConnected:" + isConnected);
                        if (!BF950ScaleService.isConnected) {
                            startScanningDevice("initializeTimerTask currentScanningMode & isConnected:false");
                        }
                    } else {
                        stopScanningDevice("initializeTimerTask currentScanningMode:true");
                    }
                } catch (Exception ex) {
                    log.error(TAG, "initializeTimerTask" + ex.getMessage());
                }
                isTimerCalledOnce = false;
            }
        };

        return timerTask;
    }

    /**
     * Stops the scan cycle and also cancels pending set-up steps in mHandler1 to mHandler8; the
     * mHandler9 rescan is left in place.
     */
    public void stopScanningDevices() {
        cancelTask();
        cancelTimer();
        removeHandlers();
        try {
            stopScanningDevice("stopScanningDevices");
        } catch (Exception e) {
            log.error(TAG, "stopScanningDevices" + e.getMessage());
        }
    }

    /**
     * mHandler9 is not cleared here; onDestroy removes its callbacks.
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
}
