/*
 * Runs as an Android service that finds a BF1000 scale over Bluetooth LE, keeps one GATT link to
 * it, and turns boolean extras on start intents into timed characteristic reads and writes, made
 * mostly through ScaleCommonBLE. A timer toggles scanning every six seconds, and the scan
 * callbacks connect either to the saved MAC or, while no scale has been added, to any device
 * advertising the BF1000 name. Once connected, the GATT callback discovers services, caches
 * characteristic handles in static fields and bonds if needed. It then subscribes to eleven
 * characteristics in fixed 700 ms steps. Replies are decoded into static and instance fields and
 * announced as broadcasts limited to this app's package; most carry no payload, so receivers read
 * the fields.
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
 * Works as a started service: clients drive it with start intents and onBind gives them nothing.
 * The disconnect paths call stopSelf, so a later command intent may run on a fresh instance whose
 * instance fields start over, while the static fields keep the values the earlier instance left in
 * them.
 */
public class BF1000ScaleService extends Service{

    // Private elements of the service
    private final String TAG = "BF1000ScaleService";
    /**
     * Compared case-insensitively with the advertised name in both scan callbacks, and reused as
     * the deviceName extra of the connection-failed broadcast and in detail-log titles.
     */
    private final String bleDeviceName = "BF1000";
    /**
     * Created in onCreate under the name "scale_log" and null until then; every method here that
     * logs through it relies on onCreate having run first.
     */
    private Logger log = null;
    /**
     * Device of the current link, refreshed after connecting and after service discovery so its
     * bond state can be read; the disconnect paths do not clear it.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Last bond state read from the scale. onServicesDiscovered branches on it (subscribe now,
     * start bonding, or wait), and the bond receiver refreshes it on every bond broadcast.
     */
    private int deviceBondState;

    // Indicative parameter that a BLE scanning process is already running
    private boolean isScanningBluetooth = false;

    // BLE Objects
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True while this service believes its scanner is running, so startScanningDevice does not
     * start a second scan. scanLeDevice(false) clears it in every case; stopScanningDevice clears
     * it only when the adapter is on.
     */
    private boolean mIsScanning = false;

    /**
     * Private "ConnectionPreferences" store. Scanning reads BF1000MACAddress (the added scale,
     * written outside this class) and isBF1000DisconnectedButAdded; the connect and disconnect
     * paths write ConnectionStatusBF1000, LastConnectionTimeStamp and the last scale's name and
     * MAC.
     */
    private SharedPreferences sharedPreferences = null;

    /* Scale Scanning BLE objects */
    private byte advertisementByte;

    // Elements available when connected to a scale
    public static final int STATUS_SUCCESS                  = 1;
    public static final int STATUS_GATT_DEACTIVATED         = 2;
    public static final int STATUS_ACTIVE_CONNECTION_EXISTS = 3;
    /**
     * forceConnect returns STATUS_SUCCESS (1) when it starts a connection attempt and this value
     * (3) when the system already reports the device as GATT-connected.
     */
    public static final int STATUS_ACTIVE_CONNECTI = 3;
    public static final int STATUS_UNKNOWN_ERROR = 15;

    /**
     * Action strings for the broadcasts this service sends. scaleIntentFilter lists every one of
     * them, and each sender sets this app's package on the intent, so only this app's receivers
     * get them.
     */
    public static final String BF1000GATT_CONNECTED = "BF1000GATT_CONNECTED";
    public static final String BF1000GATT_CONNECTING = "BF1000GATT_CONNECTING";
    public static final String BF1000GATT_DISCONNECTED = "BF1000GATT_DISCONNECTED";
    public static final String BF1000GATT_SERVICE_DISCOVERED = "BF1000GATT_SERVICE_DISCOVERED";
    public static final String BF1000GATT_CHARACTERISTIC_WRITE = "BF1000GATT_CHARACTERISTIC_WRITE";
    public static final String BF1000GATT_CHARACTERISTIC_READ = "BF1000GATT_CHARACTERISTIC_READ";
    public static final String BF1000GATT_CHARACTERISTIC_CHANGED = "BF1000GATT_CHARACTERISTIC_CHANGED";
    public static final String BF1000GATT_DESCRIPTOR_WRITE = "BF1000GATT_DESCRIPTOR_WRITE";
    public static final String BF1000GATT_DESCRIPTOR_READ = "BF1000GATT_DESCRIPTOR_READ";
    public static final String RECEIVED_BF1000BleConnected = "RECEIVED_BF1000BleConnected";
    public static final String RECEIVED_BF1000BleDisconnected = "RECEIVED_BF1000BleDisconnected";
    public static final String RECEIVED_BleBF1000Found = "RECEIVED_BleBF1000Found";
    public static final String RECEIVED_BF1000UcpRegisterUserResponse = "RECEIVED_BF1000UcpRegisterUserResponse";
    public static final String RECEIVED_BF1000UcpConsentCodeResponse = "RECEIVED_BF1000UcpConsentCodeResponse";
    public static final String RECEIVED_BF1000UcpDeleteUserResponse = "RECEIVED_BF1000UcpDeleteUserResponse";
    public static final String RECEIVED_BF1000AllowedToWriteDateTime = "RECEIVED_BF1000AllowedToWriteDateTime";

    /**
     * Sent when writeUserData completes (target-weight write acknowledged, or skipped because the
     * weight is 0) and when the scale answers a take-measurement request; only the scale's answer
     * carries a ResponseValue extra.
     */
    public static final String RECEIVED_BF1000TakeMeasurementResponse = "RECEIVED_BF1000TakeMeasurementResponse";
    public static final String RECEIVED_BF1000TakeGuestMeasurementResponse = "RECEIVED_BF1000TakeGuestMeasurementResponse";
    public static final String RECEIVED_BF1000WeightScaleFeature = "RECEIVED_BF1000WeightScaleFeature";
    public static final String RECEIVED_BF1000BodyCompositionFeature = "RECEIVED_BF1000BodyCompositionFeature";
    public static final String RECEIVED_BF1000DatabaseChangedIncrement = "RECEIVED_BF1000DatabaseChangedIncrement";
    public static final String RECEIVED_ReadBF1000DatabaseChangedIncrement = "RECEIVED_ReadBF1000DatabaseChangedIncrement";
    public static final String RECEIVED_BF1000DateOfBirth = "RECEIVED_BF1000DateOfBirth";
    public static final String RECEIVED_BF1000Gender = "RECEIVED_BF1000Gender";
    public static final String RECEIVED_BF1000Height = "RECEIVED_BF1000Height";
    public static final String RECEIVED_BF1000UserIndex = "RECEIVED_BF1000UserIndex";
    public static final String RECEIVED_BF1000Initials = "RECEIVED_BF1000Initials";
    public static final String RECEIVED_BF1000TargetWeight = "RECEIVED_BF1000TargetWeight";
    public static final String RECEIVED_BF1000ActivityLevel = "RECEIVED_BF1000ActivityLevel";
    public static final String RECEIVED_BF1000ScaleSetting = "RECEIVED_BF1000ScaleSetting";
    public static final String RECEIVED_BF1000UserList = "RECEIVED_BF1000UserList";
    public static final String RECEIVED_BF1000ReferWeightBf = "RECEIVED_BF1000ReferWeightBf";
    public static final String RECEIVED_BF1000CurrentTime = "RECEIVED_BF1000CurrentTime";
    public static final String RECEIVED_BF1000BatteryLevel = "RECEIVED_BF1000BatteryLevel";
    public static final String RECEIVED_BF1000HardwareRevisionString = "RECEIVED_BF1000HardwareRevisionString";
    public static final String RECEIVED_BF1000FirmwareRevisionString = "RECEIVED_BF1000FirmwareRevisionString";
    public static final String RECEIVED_BF1000SoftwareRevisionString = "RECEIVED_BF1000SoftwareRevisionString";
    public static final String RECEIVED_BF1000DeviceInformation = "RECEIVED_BF1000DeviceInformation";
    public static final String RECEIVED_BF1000Measurement = "RECEIVED_BF1000Measurement";

    /**
     * Broadcast, with a deviceName extra, whenever onConnectionStateChange handles the
     * BLE_CONN_FAILED case, even if its cleanup threw.
     */
    public static final String GATT_CONNECTION_FAILED_BF1000             = "GATT_CONNECTION_FAILED_BF1000";

    // BLE Services
    public static BluetoothGattCharacteristic WeightScaleFeature;
    /**
     * Static handles for the scale's characteristics. onServicesDiscovered fills them by UUID on
     * each discovery; a characteristic the scale lacks stays null, and this class does not clear
     * them on disconnect, so they keep the previous link's objects until the next discovery
     * replaces them.
     */
    public static BluetoothGattCharacteristic BodyCompositionFeature;
    public static BluetoothGattCharacteristic WeightScaleMeasurement;
    public static BluetoothGattCharacteristic BodyCompositionMeasurement;
    public static BluetoothGattCharacteristic DatabaseChangeIncrement;
    public static BluetoothGattCharacteristic DateOfBirth;
    public static BluetoothGattCharacteristic Gender;
    public static BluetoothGattCharacteristic Height;
    public static BluetoothGattCharacteristic UserIndex;
    public static BluetoothGattCharacteristic UserControlPoint;
    /**
     * Unlike its neighbours this handle is an instance field, so a recreated service has it null
     * until discovery runs again on that instance.
     */
    private BluetoothGattCharacteristic CustomBF1000_ReferWeightBf;
    public static BluetoothGattCharacteristic CustomBF1000_TakeGuestMeasurement;
    public static BluetoothGattCharacteristic CustomBF1000_TakeMeasurement;
    public static BluetoothGattCharacteristic CustomBF1000_ActivityLevel;

    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF1000_Initials;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF1000_TargetWeight;
    public static BluetoothGattCharacteristic CurrentTime;
    public static BluetoothGattCharacteristic CustomBF1000_ScaleSetting;
    public static BluetoothGattCharacteristic CustomBF1000_UserList;

    /**
     * Measurement being assembled from consecutive notifications: a weight notification creates
     * it, body-composition and the first two custom notifications add their bytes, and the third
     * custom notification appends it to receivedMeasurements. It is not reset after being
     * appended.
     */
    public static ReceivedMeasurementPackage tmpMeasurement;
    /**
     * Decides when completed measurements are broadcast. In the starting
     * BACKGROUND_OR_TAKE_MEASUREMENT mode they only collect in receivedMeasurements; a
     * consent-code response or a take-measurement notification flushes the list and switches to
     * OTHER, after which each completed measurement broadcasts the whole list again.
     */
    public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();

    /**
     * True only from a successful STATE_CONNECTED callback until a failure or disconnect path
     * clears it. While it is set the scan callbacks ignore every device and the scan timer does
     * not restart scanning.
     */
    public static boolean isConnected = false;
    /**
     * GATT client shared by all commands. Each GATT callback stores the gatt it was given, the
     * disconnect paths null it, and delayed command runnables read it when they run, so they act
     * on whatever link exists at that moment.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    /**
     * Created in onCreate, set to null by both disconnect paths, and recreated when the third
     * custom measurement notification finds it null.
     */
    public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;

    public byte[] receivedWeightScaleFeature;
    public byte[] receivedBodyCompositionFeature;
    /**
     * Decoded read values: -1 means no read has stored anything yet and -2 means the scale
     * answered with its 0xFF "not set" marker. The disconnect paths reset the user-data fields to
     * fixed defaults (gender 0, height 170, activity level 3, change increment 0) rather than to
     * -1.
     */
    public static long receivedDatabaseChangedIncrement = -1;
    public static Date receivedDateOfBirth = null;
    public static int receivedGender = -1;
    public static int receivedHeight = -1;
    /**
     * Instance fields such as this one start over when the service is recreated, unlike the static
     * ones around them.
     */
    public int receivedUserIndex = -1;
    public static int receivedActivityLevel = -1;
    public String receivedInitials = null;
    public int receivedTargetWeight = -1;
    public static byte[] receivedScaleSetting = null;
    public static ArrayList<byte[]> receivedUserList = null;
    public static byte[] receivedReferWeightBf = null;
    public Date receivedCurrentTime;
    public static int receivedBatteryLevel = -1;
    public static String receivedHardwareRevisionString = null;
    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;

    public static BluetoothGattCharacteristic BatteryLevel;
    public static BluetoothGattCharacteristic ManufacturerNameString;
    public static BluetoothGattCharacteristic ModelNumberString;
    public static BluetoothGattCharacteristic HardwareRevisionString;
    public static BluetoothGattCharacteristic FirmwareRevisionString;
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF1000_Obbetia1;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF1000_Obbetia2;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF1000_Obbetia3;

    private BluetoothGattCharacteristic SystemID;
    private BluetoothGattCharacteristic IEEE11073_20601;
    private BluetoothGattCharacteristic PnP_ID;

    /**
     * Consent code from the latest command intent. Besides the immediate write, it is reused by
     * the status-133 retry and by the consent write that follows a register-user response.
     */
    private static int consentcode = 1234;
    /**
     * Fetched from the adapter in onCreate and fetched again before each start or stop while still
     * null, since the adapter hands out no scanner while Bluetooth is off.
     */
    private BluetoothLeScanner mBluetoothLeScanner = null;
    /**
     * Scan toggle timer and its task; startScanningDevices schedules them, and cancelTask and
     * cancelTimer tear them down.
     */
    private TimerTask timerTask = null;
    private Timer timer = null;

    /**
     * Whether the last scan call was a start (true) or a stop (false). Each timer tick reads it to
     * decide between stopping, and stopping then restarting, so scanning alternates on and off.
     */
    private static boolean currentScanningMode = false;
    /**
     * Stops startScanningDevices from scheduling a second timer. It is set when a timer is
     * scheduled and cleared by cancelTask and at the end of every timer run, so a call made after
     * the first tick replaces the running timer.
     */
    private boolean isTimerCalledOnce;

    private Scale scale;
    /**
     * Helper that encodes and performs the characteristic reads and writes; it receives the
     * current mBluetoothGatt and the cached handle, either of which may be null at that moment.
     */
    private ScaleCommonBLE scaleCommonBLE;

    /**
     * Counts consent-code retries after a write reports status 133. It is only ever incremented,
     * so over one service instance the retry runs at most twice, and later 133 results are neither
     * retried nor logged.
     */
    private int reWriteOn133 = 0;
    /**
     * One handler per subscription step of notifyCharacteristic; removeHandlers cancels all eleven
     * at once, and mHandler9 also carries the delayed rescan after the reconnect limit. They use
     * the looper of the thread that constructs the service.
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
     * User slot used by consent-code writes; command intents overwrite it, and the status-133
     * retry reuses it.
     */
    int userIndex = 0;
    private ScanSettings mScanSettings = null;
    private boolean fromScale = false;
    /**
     * Tag copied into the next user-list broadcast as userListFor and then cleared; only
     * ReadBatteryLevel sets it, to "DeviceInformation".
     */
    private String userListFor = "";

    /**
     * Set as soon as connectDevice starts, before the link is up, so later scan results do not
     * start a second connection; cleared by the failure and disconnect paths.
     */
    private boolean isDeviceConnected = false;
    /**
     * Lets the bond receiver run service discovery only once per registration; registering the
     * receiver clears it.
     */
    private boolean isBonded = false;
    /**
     * Set when discovery finds the scale unbonded and bonding starts. If the bond then ends in
     * BOND_NONE, or the link drops first, checkAndShowPasskeyAlert shows the alert once and clears
     * it.
     */
    private boolean shouldNotifyOnBondNone = false;

    private final IBinder myBinder = new MyBinder();

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * Resolves the adapter, logger, preferences and low-latency scan settings once per instance.
     * On a device without Bluetooth the adapter is null, leaving the scanner and settings null;
     * scan start and stop then do nothing because they test the adapter first.
     */
    @Override
    public void onCreate() {

        BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // get the logger
        log = LoggerFactory.getLogger("scale_log");
        scaleCommonBLE = new ScaleCommonBLE();
        receivedMeasurements = new ArrayList<>();
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mScanSettings = builder.build();
        }

        new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        super.onCreate();

    }

    /**
     * Dispatches commands. Each boolean extra is tested independently in the order below, so one
     * intent may start several commands whose delayed steps interleave. No step waits for the
     * previous request's callback; the fixed spacing gives the earlier GATT request time to
     * finish. The handlers created here are not covered by removeHandlers, so disconnecting does
     * not cancel steps already posted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Reset on every command so only a WriteTakeMeasurement intent leaves it true; the
        // consent-code response handler reads it to decide whether to send the take-measurement
        // write.
        BleConstants.isCalledFromBF1000WriteTakeMeasurement = false;

        // Starts the scan toggle; connecting then follows from the scan callback.
        if (intent.getBooleanExtra("scale_scanning", false)) {
            fromScale = false;
            Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
            startScanningDevices();
        }

        // Full teardown: disconnectDevice closes the GATT client, resets cached data and calls
        // stopSelf, then the scan is stopped by stop and again by stopScanningDevices, which also
        // cancels the timer and any pending subscription steps.
        if (intent.getBooleanExtra("RemoveAndDisconnect", false)) {
            disconnectDevice();
            stop();
            stopScanningDevices();
        }

        // Like RemoveAndDisconnect, but through BackgroundDisconnect, which drops the link without
        // closing the GATT client.
        if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
            BackgroundDisconnect();
            stop();
            stopScanningDevices();
        }

        if (intent.getBooleanExtra("StopScanning", false)) {
            stopScanningDevices();
        }

        // Writes the phone's current time, then 4 s later clears the cached user list and reads
        // it; clearing first lets the user-list notifications build a fresh list.
        if (intent.getBooleanExtra("writeDateTime", false)) {
            // Write Current Time
            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.d("ReaduserList","ReaduserList");
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_UserList);
                }
            }, 4000);//end handler
        } //end writeDateTime

        // Re-sends the consent code for a known user slot right away; the scale's answer arrives
        // in onCharacteristicChanged.
        if (intent.getBooleanExtra("ReconnectUserData", false)) {
            Log.d("ReconnectUserData","ReconnectUserData");
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            userIndex = intent.getIntExtra("UserIndex", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        } //end reconnectuserdata

        if (intent.getBooleanExtra("ReadDbInc", false)) {
            scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
        } //end readdbinc

        // Resets the scale clock, then sends the consent code 3 s later so that the time write has
        // finished first.
        if (intent.getBooleanExtra("ReconnectService", false)) {
            // RESET DATETIME
            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));

            consentcode = intent.getIntExtra("ConsentCode", 1234);
            userIndex = intent.getIntExtra("UserIndex", 0);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            }, 3000);//end handler
        } //end ReconnectService

        // Same delayed consent write as ReconnectService without the clock reset; its extras are
        // named consentCode and userIndex in lower camel case, unlike most other branches.
        if (intent.getBooleanExtra("isForceToRetrive", false)) {
            consentcode = intent.getIntExtra("consentCode", 1234);
            userIndex = intent.getIntExtra("userIndex", 0);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);

                }
            }, 3000);//end handler
        } //end isForceToRetreive

        // Registers a new user with the given consent code. The scale's register response triggers
        // a consent-code write for the newly assigned slot in onCharacteristicChanged.
        if (intent.getBooleanExtra("UserControlPoint", false)) {
            int ConsentCode = intent.getIntExtra("ConsentCode", 1234);

            Log.d(TAG, TAG + " OnStartCommand : ConsentCode received");

            consentcode = ConsentCode;

            scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, ConsentCode);
        } //end UserControlPoint

        // Writes a full profile one field per second (birth date at once, then gender, height,
        // activity level and change increment at 1 to 4 s) and reads the change increment back at
        // 10 s; that read's callback broadcasts the value.
        if (intent.getBooleanExtra("updateScaleUserData", false)) {
            final int Gender_SettingsScanningData_Extra = intent.getIntExtra("Gender", 0);
            final int Height_SettingsScanningData_Extra = intent.getIntExtra("Height", 185);
            final int ActivityLevel_SettingsScanningData_Extra = intent.getIntExtra("ActivityLevel", 3);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);

            String Year_SettingsScanningData_Extra = intent.getStringExtra("Year");
            String Month_SettingsScanningData_Extra = intent.getStringExtra("Month");
            String Day_SettingsScanningData_Extra = intent.getStringExtra("Day");
            Calendar cal = Calendar.getInstance();

            try
            {
                // Month extras are 1-based and Calendar months 0-based, so "1990", "7", "15" sets
                // 15 July 1990. Integer.parseInt throws NumberFormatException for an absent or
                // non-numeric extra, and then the calendar keeps today's date; in both cases the
                // time of day stays the current one.
                cal.set(
                        Integer.parseInt(Year_SettingsScanningData_Extra),
                        Integer.parseInt(Month_SettingsScanningData_Extra) - 1,
                        Integer.parseInt(Day_SettingsScanningData_Extra)
                );
            }
            catch (NumberFormatException nfe)
            {
                log.error(new StringBuilder().append(TAG).append("_updateScaleUserData- bnd:").append(intent.getExtras() != null ? intent.getExtras().toString() : "").toString(), nfe);
            }

            final Date Dob_SettingsScanningData_Extra = cal.getTime();
            Handler myHandler = new Handler();

            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Dob_SettingsScanningData_Extra);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, Gender_SettingsScanningData_Extra);
                }
            }, 1000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, Height_SettingsScanningData_Extra);
                }
            }, 2000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_ActivityLevel, ActivityLevel_SettingsScanningData_Extra);
                }
            }, 3000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 4000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10000);

        }

        // Same sequence as updateScaleUserData without the activity-level step, so nothing is
        // written at 3 s.
        if (intent.getBooleanExtra("updateUserProfileData", false)) {
            final int Gender_SettingsScanningData_Extra = intent.getIntExtra("Gender", 0);
            final int Height_SettingsScanningData_Extra = intent.getIntExtra("Height", 185);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);

            String Year_SettingsScanningData_Extra = intent.getStringExtra("Year");
            String Month_SettingsScanningData_Extra = intent.getStringExtra("Month");
            String Day_SettingsScanningData_Extra = intent.getStringExtra("Day");
            Calendar cal = Calendar.getInstance();

            try
            {
                cal.set(
                        Integer.parseInt(Year_SettingsScanningData_Extra),
                        Integer.parseInt(Month_SettingsScanningData_Extra)  - 1,
                        Integer.parseInt(Day_SettingsScanningData_Extra)
                );
            }
            catch (NumberFormatException nfe)
            {
                log.error(new StringBuilder().append(TAG).append("_updateUserProfileData- bnd:").append(intent.getExtras() != null ? intent.getExtras().toString() : "").toString(), nfe);
            }

            final Date Dob_SettingsScanningData_Extra = cal.getTime();
            Handler myHandler = new Handler();

            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Dob_SettingsScanningData_Extra);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, Gender_SettingsScanningData_Extra);
                }
            }, 1000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, Height_SettingsScanningData_Extra);
                }
            }, 2000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 4000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10000);

        }

        // Writes the profile with the change increment fixed at 1, and at 7 s broadcasts
        // RECEIVED_BF1000DatabaseChangedIncrement without reading it back, so receivers that read
        // receivedDatabaseChangedIncrement see whatever the last read or disconnect reset stored
        // there.
        if (intent.getBooleanExtra("updateUserData", false)) {
            final int Gender_SettingsScanningData_Extra = intent.getIntExtra("Gender", 0);
            final int Height_SettingsScanningData_Extra = intent.getIntExtra("Height", 185);
            final int ActivityLevel_SettingsScanningData_Extra = intent.getIntExtra("ActivityLevel", 3);

            String Year_SettingsScanningData_Extra = intent.getStringExtra("Year");
            String Month_SettingsScanningData_Extra = intent.getStringExtra("Month");
            String Day_SettingsScanningData_Extra = intent.getStringExtra("Day");
            Calendar cal = Calendar.getInstance();

            try
            {
                cal.set(
                        Integer.parseInt(Year_SettingsScanningData_Extra),
                        Integer.parseInt(Month_SettingsScanningData_Extra)  - 1,
                        Integer.parseInt(Day_SettingsScanningData_Extra)
                );
            }
            catch (NumberFormatException nfe)
            {
                log.error(new StringBuilder().append(TAG).append("_updateUserData- bnd:").append(intent.getExtras() != null ? intent.getExtras().toString() : "").toString(), nfe);
            }

            final Date Dob_SettingsScanningData_Extra = cal.getTime();
            Handler myHandler = new Handler();

            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Dob_SettingsScanningData_Extra);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, Gender_SettingsScanningData_Extra);
                }
            }, 1000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, Height_SettingsScanningData_Extra);
                }
            }, 2000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_ActivityLevel, ActivityLevel_SettingsScanningData_Extra);
                }
            }, 3000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1L);
                }
            }, 4000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    broadcastUpdate(RECEIVED_BF1000DatabaseChangedIncrement);
                }
            }, 7000);

        }

        // Writes a new user's profile in 500 ms steps, ending with the change increment at 2.5 s;
        // the target-weight step below closes the sequence.
        if (intent.getBooleanExtra("writeUserData", false)) {
            final int Gender_SettingsScanningData_Extra = intent.getIntExtra("Gender", 0);
            final int Height_SettingsScanningData_Extra = intent.getIntExtra("Height", 185);
            final int ActivityLevel_SettingsScanningData_Extra = intent.getIntExtra("ActivityLevel", 3);

            final int targetWeight_SettingsScanningData_Extra = intent.getIntExtra("TargetWeight", 70);
            final String userInitial = intent.getStringExtra("UserInitial");

            String Year_SettingsScanningData_Extra = intent.getStringExtra("Year");
            String Month_SettingsScanningData_Extra = intent.getStringExtra("Month");
            String Day_SettingsScanningData_Extra = intent.getStringExtra("Day");
            Calendar cal = Calendar.getInstance();

            try
            {
                cal.set(
                        Integer.parseInt(Year_SettingsScanningData_Extra),
                        Integer.parseInt(Month_SettingsScanningData_Extra)  - 1,
                        Integer.parseInt(Day_SettingsScanningData_Extra)
                );
            }
            catch (NumberFormatException nfe)
            {
                log.error(new StringBuilder().append(TAG).append("_writeUserData- bnd:").append(intent.getExtras() != null ? intent.getExtras().toString() : "").toString(), nfe);
            }

            final Date Dob_SettingsScanningData_Extra = cal.getTime();
            Handler myHandler = new Handler();

            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Dob_SettingsScanningData_Extra);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, Gender_SettingsScanningData_Extra);
                }
            }, 500);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, Height_SettingsScanningData_Extra);
                }
            }, 1000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_ActivityLevel, ActivityLevel_SettingsScanningData_Extra);
                }
            }, 1500);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF1000_Initials, userInitial);
                }
            }, 2000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1L);
                }
            }, 2500);

            // At 5 s a non-zero target weight is written 500 ms later, and the successful write's
            // acknowledgement broadcasts RECEIVED_BF1000TakeMeasurementResponse from
            // onCharacteristicWrite. A zero weight skips the write and broadcasts the same action
            // here, so callers wait on one action in both cases.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (targetWeight_SettingsScanningData_Extra != 0) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                scaleCommonBLE.writeTargetWeight(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF1000_TargetWeight, targetWeight_SettingsScanningData_Extra);
                            }
                        }, 500);
                    }
                    else { // Target Weight has 0 data
                        broadcastUpdate(RECEIVED_BF1000TakeMeasurementResponse);
                    }
                }
            }, 5000);

        }

        // Sends the consent code with this flag set, so the consent response handler follows it
        // with the take-measurement write instead of a consent broadcast. Here the consent code
        // and slot default to 0 when the extras are absent.
        if (intent.getBooleanExtra("WriteTakeMeasurement", false)) {
            BleConstants.isCalledFromBF1000WriteTakeMeasurement = true;
            userIndex = intent.getIntExtra("userIndex", 0);

            consentcode = intent.getIntExtra("consentCode", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // Consent write followed by a change-increment read 5 s later, whose callback broadcasts
        // the value.
        if (intent.getBooleanExtra("writeUcpConsentCode", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            Log.d("ConsentCode == ", " OnStartCommand : ConsentCode received");
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }

        // Consent write only. With both follow-up flags clear, the answer is broadcast as
        // RECEIVED_BF1000UcpConsentCodeResponse carrying the scale's result and the slot, which
        // lets callers check a PIN.
        if (intent.getBooleanExtra("CheckUserPIN", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            Log.d("ConsentCode == ", " OnStartCommand : ConsentCode received");
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // Writes activity level, then initials at 500 ms and the given change increment at 1 s,
        // and reads the increment back at 4 s.
        if (intent.getBooleanExtra("writeActivityLevel", false)) {
            final int ActivityLevel_SettingsScanningData_Extra = intent.getIntExtra("ActivityLevel", 3);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final String userInitial = intent.getStringExtra("UserInitial");

            scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_ActivityLevel, ActivityLevel_SettingsScanningData_Extra);

            Handler myHandler = new Handler();

            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF1000_Initials, userInitial);
                }
            }, 500);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 1000);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 4000);
        }

        // Reads scale settings now and the reference weight 2 s later; both callbacks store raw
        // bytes and broadcast without payload.
        if (intent.getBooleanExtra("ReadScaleSetting", false)) {
            Handler myHandler = new Handler();

            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_ScaleSetting);

            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_ReferWeightBf);
                }
            }, 2000);
        }

        if (intent.getBooleanExtra("ReadScaleUnit", false)) {
            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_ScaleSetting);
        }

        // getExtras is non-null here because the boolean extra was found. Only the presence of
        // UserListFor matters, not its value; when present, the user-list broadcast that follows
        // the read 7 s later is tagged "DeviceInformation".
        if (intent.getBooleanExtra("ReadBatteryLevel", false)) {
        	final boolean userListForDeviceInformation = intent.getExtras().containsKey("UserListFor");
        	Handler myHandler = new Handler();

        	scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG, mBluetoothGatt, HardwareRevisionString, FirmwareRevisionString, SoftwareRevisionString, BatteryLevel);

        	myHandler.postDelayed(new Runnable() {

        		@Override
        		public void run() {
        			if (userListForDeviceInformation) {
        				userListFor = "DeviceInformation";
        			}

        			receivedUserList = null;
        			scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_UserList);
        		}
        	}, 7000);
        }

        // Sends unit, thresholds, language and time format as one scale-setting write; the byte
        // layout is left to ScaleCommonBLE.
        if (intent.getBooleanExtra("WriteUnit", false)) {
        	int  Unit = intent.getIntExtra("Unit", 1);
        	log.debug(TAG + " Unit => " + Unit);

        	int  weightThreshold = intent.getIntExtra("weightThreshold", 0);
        	log.debug(TAG + " weightThreshold => " + weightThreshold);
        	int  bodyFatThreshold = intent.getIntExtra("bodyFatThreshold", 0);
        	log.debug(TAG + " bodyFatThreshold => " + bodyFatThreshold);

        	String language = intent.getStringExtra("Language");
        	String timeFormat = intent.getStringExtra("TimeFormat");

        	scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_ScaleSetting, Unit, weightThreshold, bodyFatThreshold, Scale.ScaleType.BF1000, language, timeFormat);
        }

        // Clears the cached list and reads the user list after 3 s; entries arrive as
        // notifications and end with a count record.
        if (intent.getBooleanExtra("ReadUserList", false)) {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_UserList);
                }
            }, 3000);
        }

        // Deletion is a two-step exchange: the consent code goes first with isCalledFromDeleteUser
        // set, the consent response then sends the delete command, and its answer is broadcast as
        // RECEIVED_BF1000UcpDeleteUserResponse.
        if (intent.getBooleanExtra("DeleteUser", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            isCalledFromDeleteUser = true;
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // Reads the stored user fields; each read callback broadcasts its own action.
        if (intent.getBooleanExtra("readUserData", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomBF1000_ActivityLevel, CHARACTERISTIC_CustomBF1000_Initials);
        }

        // Same reads, then the change increment at 5 s, whose callback broadcasts the value.
        if (intent.getBooleanExtra("readUserDataAfterUserAssign", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomBF1000_ActivityLevel, CHARACTERISTIC_CustomBF1000_Initials);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }

        // Issues the read directly on mBluetoothGatt instead of through ScaleCommonBLE; the value
        // arrives in onCharacteristicRead and goes out as RECEIVED_BF1000ActivityLevel.
        if (intent.getBooleanExtra("GetActivityLevel", false)) {
            mBluetoothGatt.readCharacteristic(CustomBF1000_ActivityLevel);
        }

        if (intent.getBooleanExtra("isTargetWeight", false)) {
            final int targetWeight_SettingsScanningData_Extra = intent.getIntExtra("TargetWeight", 70);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeTargetWeight(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF1000_TargetWeight, targetWeight_SettingsScanningData_Extra);
                }
            }, 500);
        }

        if (intent.getBooleanExtra("readTargetWeight", false)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readTargetWeight(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF1000_TargetWeight);
                }
            }, 500);
        }

        // Builds guest data from the profile extras, parsing the date as above, and writes it to
        // the guest take-measurement characteristic after 500 ms; the scale answers with a
        // notification whose status is in byte 7.
        if (intent.getBooleanExtra("isGuestMode", false)) {
            final int Gender_SettingsScanningData_Extra = intent.getIntExtra("Gender", 0);
            final int Height_SettingsScanningData_Extra = intent.getIntExtra("Height", 185);
            final int ActivityLevel_SettingsScanningData_Extra = intent.getIntExtra("ActivityLevel", 3);

            String Year_SettingsScanningData_Extra = intent.getStringExtra("Year");
            String Month_SettingsScanningData_Extra = intent.getStringExtra("Month");
            String Day_SettingsScanningData_Extra = intent.getStringExtra("Day");
            Calendar cal = Calendar.getInstance();

            try
            {
                cal.set(
                        Integer.parseInt(Year_SettingsScanningData_Extra),
                        Integer.parseInt(Month_SettingsScanningData_Extra)  - 1,
                        Integer.parseInt(Day_SettingsScanningData_Extra)
                );
            }
            catch (NumberFormatException nfe)
            {
                log.error(new StringBuilder().append(TAG).append("_isGuestMode- bnd:").append(intent.getExtras() != null ? intent.getExtras().toString() : "").toString(), nfe);
            }

            final Date Dob_SettingsScanningData_Extra = cal.getTime();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeGuestUserDataTakeGuestMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_TakeGuestMeasurement, Dob_SettingsScanningData_Extra, Gender_SettingsScanningData_Extra, Height_SettingsScanningData_Extra, ActivityLevel_SettingsScanningData_Extra);
                }
            }, 500);
        }

        // Re-sends raw guest bytes supplied by the caller, such as the GuestUserData extra of an
        // earlier guest response broadcast.
        if (intent.getBooleanExtra("isGuestUserRestart", false)) {
            final byte[] guestUserData = intent.getByteArrayExtra("GuestUserData");

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scaleCommonBLE.writeGuestUserDataTakeGuestMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_TakeGuestMeasurement, guestUserData);
                }
            }, 500);
        }

        // The system does not recreate the service after killing it, so each command needs a new
        // start intent.
        return START_NOT_STICKY;
    }

    /**
     * Soft teardown: drops the link without closing the GATT client, cancels the timer, resets
     * cached data, clears mBluetoothGatt, broadcasts RECEIVED_BF1000BleDisconnected, stops
     * scanning and stops the service. If the stack later reports the drop, onConnectionStateChange
     * closes the gatt it receives. Unlike disconnectDevice it leaves isConnected,
     * isDeviceConnected and the stored preferences as they are.
     */
    private void BackgroundDisconnect() {
        log.debug(TAG + " BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt);

        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
                Log.d(TAG, "Disconnected with the device : " + deviceName
                        + " MAC Address => " + mBluetoothGatt.getDevice().getAddress());
            }
        } catch (Exception e) {
            Log.e(TAG, "BackgroundDisconnect", e);
            log.error(TAG + e.getMessage());
        }

        // AFTER GATT DISCONNECTED

        // STOP TIMERS
        cancelTask();
        cancelTimer();
        isTimerCalledOnce = false;

        // RESET DATA FOR USER DATA
        receivedActivityLevel = 3;
        // Same fixed defaults as disconnectDevice, not the -1 "never read" values these fields
        // start with.
        receivedDateOfBirth = null;
        receivedGender = 0;
        receivedHeight = 170;
        receivedUserList = null;
        receivedDatabaseChangedIncrement = 0;

        // RESET DATA FOR DEVICE SETTINGS
        receivedScaleSetting = null;
        receivedSoftwareRevisionString = null;
        receivedReferWeightBf = null;

        // RESET DATA FOR DEVICE INFO
        receivedFirmwareRevisionString = null;

        // RESET MEASUREMENT DATA
        receivedMeasurements = null;

        // Cleared before the broadcast so receivers reacting to it find no link.
        mBluetoothGatt = null;
        broadcastUpdate(RECEIVED_BF1000BleDisconnected);

        // STOP SCANNING
        stopScanningDevices();

        // STOP SERVICE
        stopSelf();
    }

    /**
     * Connects to one scale. It marks a connection as underway first, closes any previous GATT
     * client, then opens the new one on the main looper with autoConnect false, which makes a
     * direct attempt that fails rather than waiting for the device. Until the posted runnable
     * runs, mBluetoothGatt still refers to the old closed client.
     */
    private void connectDevice(final BluetoothDevice device) {
        if (device!=null) {
            Log.d(TAG + " : connectDevice", "connectDevice-->device : "+ device.getName());

            log.debug(TAG + " : Inside_Connectdevice -> Connecting to device : " + device.getName() + " device address : " + device.getAddress());

            isDeviceConnected = true;

            // Closing the previous client stops it from delivering further events into the shared
            // callback.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }

            // Posted to the main looper, so connectGatt runs there whichever thread called
            // connectDevice.
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });

            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+ bleDeviceName+" : "+TAG,
                    "Stop scanning", 1, true);
            // Stops only the current scan; the timer keeps ticking, see stop.
            stop();
        }
    }

    /**
     * Unregisters only when registered, since unregistering a receiver that is not registered
     * throws.
     */
    private void unregisterReceiverBondStateChangeReceiver(){
        if(isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = false;
            unregisterReceiver(bondStateChangeReceiver);
        }

    }

    /**
     * Registers the bond receiver at most once; clearing isBonded lets the next BOND_BONDED event
     * run service discovery again.
     */
    private void registerReceiverBondStateChangeReceiver() {
        if (!isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = true;
            isBonded = false;
            registerReceiver(bondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    private void broadcastForConnectionFailed() {
        final Intent intent = new Intent(GATT_CONNECTION_FAILED_BF1000);
        intent.putExtra("deviceName", bleDeviceName);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Stops the current scan without touching the timer or currentScanningMode, so a later tick
     * may start scanning again; while isDeviceConnected is set, such scan results are ignored.
     */
    public void stop() {
        scanLeDevice(false);
    }

    /**
     * Starts or stops the BLE scan process
     * @param enable indicates whether it will either enable or disable
     *               the BLE scan process.
     */
    private void scanLeDevice(final boolean enable) {
        // A start passes an empty filter list, so every advertiser is reported and the name and
        // MAC checks happen in the scan callback.
        if (enable && !mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if(mBluetoothLeScanner == null){
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
            }
            log.debug(TAG + " Ble scanning started.");
            mIsScanning = true;
        } else {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if(mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.stopScan(mScanCallback);
                log.debug(TAG + " Ble scanning stopped.");
            }
            mIsScanning = false;
        }
    }

    /**
     * Applies the connect rule: once a scale has been added (isBF1000DisconnectedButAdded true),
     * only an advertiser whose address equals the saved BF1000MACAddress is connected; before
     * that, the first device named BF1000 is. A match is ignored while isConnected or
     * isDeviceConnected is set, and exceptions are only logged. mScanCallback repeats the same
     * rule.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

            if(scanRecord.length > 0){
                try {
                    Log.d(TAG, TAG + " : onLeScan-->device :" + ",scanRecord :"+Arrays.toString(scanRecord) + " isConnected => " + isConnected+ " isBF1000DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF1000DisconnectedButAdded", false));
                    log.debug(TAG + " : onLeScan-->device :" + ",scanRecord :" + Arrays.toString(scanRecord));

                    final List<AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(scanRecord);

                    // An empty scan record skips the whole block, and so does any name other than
                    // BF1000.
                    if(device.getName()!=null && !device.getName().equals("") && device.getName().equalsIgnoreCase(bleDeviceName)){
                        // The record accessors here only feed the log line below; their results
                        // are not kept, and the connect decision uses nothing but the device name
                        // and address.
                        for (AdvertisementRecord advertisementRecord : records) {
                            // advertisement data types: 3 complete 16-bit UUIDs, 9 local name, 2 incomplete 16-bit UUIDs, 22 service data
                            if (advertisementRecord.getType() == AdvertisementRecord.TYPE_UUID16)
                            {
                                AdvertisementRecord.getServiceUuid_16(advertisementRecord);
                            }
                            else if(advertisementRecord.getType() == AdvertisementRecord.TYPE_NAME){
                                AdvertisementRecord.getName(advertisementRecord);
                            }
                            else if(advertisementRecord.getType() == AdvertisementRecord.TYPE_UUID16_INC)
                            {
                                AdvertisementRecord.getServiceUuid_16(advertisementRecord);
                            }
                            else if(advertisementRecord.getType() == AdvertisementRecord.TYPE_SERVICEDATA)
                            {
                                Log.d("TYPE_SERVICEDATA","TYPE_SERVICEDATA ");
                                AdvertisementRecord.getServiceData(advertisementRecord);
                            }
                            Log.d("AdvertisementRecord","AdvertisementRecord =>" +advertisementRecord.toString()) ;
                        }

                        log.debug(TAG + " : BF1000MACAddress => " + sharedPreferences.getString("BF1000MACAddress", null)
                                + " isConnected => " + isConnected
                                + " isBF1000DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF1000DisconnectedButAdded", false));

                        // A saved-MAC match sets isBF1000DisconnectedButAdded and connects through
                        // getRemoteDevice(saved MAC), which for a match is the advertiser's own
                        // address.
                        if (device.getName() !=null && !isConnected && device.getName().equalsIgnoreCase(bleDeviceName)
                                && sharedPreferences.getString("BF1000MACAddress", null) != null
                                && device.getAddress() != null
                                && sharedPreferences.getString("BF1000MACAddress", null).equals(device.getAddress())) {
                            sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", true).commit();
                            String deviceName = device.getName();
                            String macAddress = sharedPreferences.getString("BF1000MACAddress", null);
                            BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(macAddress);

                            if (!isDeviceConnected){
                                broadcastUpdateAfterDeviceFound(RECEIVED_BleBF1000Found, device.getAddress(),device.getName(), rssi);
                                connectDevice(bluetoothDevice);
                            }
                        } else if (device.getName() != null && !isConnected
                                && device.getName().equalsIgnoreCase(bleDeviceName)
                                && !sharedPreferences.getBoolean("isBF1000DisconnectedButAdded", false)
                                && device.getName().equalsIgnoreCase(bleDeviceName)) {
                            // Reached only while no scale has been added.
                            if (!isDeviceConnected){
                                broadcastUpdateAfterDeviceFound(RECEIVED_BleBF1000Found, device.getAddress(),device.getName(), rssi);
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

    // BLE scanning callback interface used by the scanLeDevice function
    private ScanCallback mScanCallback=new ScanCallback(){

        // Called for each advertisement of the unfiltered scan. The name from getDeviceName only
        // feeds logging; the decision uses result.getDevice().getName(), so an advertiser for
        // which the system has no name is never connected even if its scan record carries one.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            List<AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());

            String name = getDeviceName(result,records);

            Log.d(TAG+"onscanresult", "onScanResult-->DeviceName : " + name +
                    ", Rssi : "+result.getRssi()+", ScanRecord : "+Arrays.toString(result.getScanRecord().getBytes()));

            //print all the service uuids
            List<ParcelUuid>  serviceUuids= result.getScanRecord().getServiceUuids();

            if(serviceUuids!=null && serviceUuids.size()>0){
                for(ParcelUuid parcelUuid: serviceUuids) {
                    Log.d("DeviceName","Complete device name : " + name +
                                                    "\nList of services : "+parcelUuid.getUuid().toString());
                }
            }

            log.debug(TAG +" DeviceName : " + name + "  BF1000MACAddress => " + sharedPreferences.getString("BF1000MACAddress", null)
                    + " isConnected => " + isConnected
                    + ", isDeviceConnected:" + isDeviceConnected
                    + ", isBF1000DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF1000DisconnectedButAdded", false)
                    + " isDeviceConnected =>" + isDeviceConnected);

            // Worked case: with a scale added, a second BF1000 advertising another address matches
            // neither branch, since the first needs the saved address and the second needs the
            // added flag to be false.
            if(result.getDevice().getName()!=null && !isConnected && result.getDevice().getName().equalsIgnoreCase(bleDeviceName)
                    && sharedPreferences.getString("BF1000MACAddress", null) != null
                    && result.getDevice().getAddress() != null
                    && sharedPreferences.getString("BF1000MACAddress", null).equals(result.getDevice().getAddress())) {
                sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", true).apply();
                String deviceName = result.getDevice().getName();
                String macAddress = sharedPreferences.getString("BF1000MACAddress", null);
                BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(macAddress);

                if (!isDeviceConnected){
                    broadcastUpdateAfterDeviceFound(RECEIVED_BleBF1000Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                    connectDevice(bluetoothDevice);
                }
            } else if (result.getDevice().getName()!=null && !isConnected
                    && result.getDevice().getName().equalsIgnoreCase(bleDeviceName)
                    && !sharedPreferences.getBoolean("isBF1000DisconnectedButAdded", false)
                    && result.getDevice().getName().equalsIgnoreCase(bleDeviceName)) {

                if (!isDeviceConnected){
                    broadcastUpdateAfterDeviceFound(RECEIVED_BleBF1000Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                    connectDevice(result.getDevice());
                }
            }
        }

    };

    /**
     * Returns 3 without acting when the system already reports a GATT connection to the device;
     * otherwise starts connectDevice and returns 1 at once, before the link exists, so
     * STATUS_SUCCESS only means an attempt was started.
     */
    public int forceConnect(BluetoothDevice bluetoothDevice){
        Log.d(TAG,"forceConnect-->Device name : "+bluetoothDevice.getName());
        int status;
        if(isDeviceConnected(bluetoothDevice)){
            /* If connection exists for the object passed, return else initiate connection */
            status = STATUS_ACTIVE_CONNECTI;
        }else {
            connectDevice(bluetoothDevice);
            status = STATUS_SUCCESS;
        }
        return status;
    }

    /**
     * Asks BluetoothManager for the device's GATT profile state rather than reading the field of
     * the same name; only STATE_CONNECTED counts, so a connection still being set up returns
     * false.
     */
    public boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        BluetoothManager  mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if ((mBluetoothManager.getConnectionState(bluetoothDevice, BluetoothGatt.GATT)) == BluetoothGatt.STATE_CONNECTED) {
            /* If already connected, return with success */
            Log.d("isDeviceConnected", "isDeviceConnected-->true");
            return true;
        }
        Log.d(TAG, "isDeviceConnected-->false");
        return false;
    }

    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // Status is tested before newState, so a drop reported with GATT_FAILURE, 133 or 34 takes
        // the retry branch rather than the disconnect branch, and the BLE_CONN_FAILED branch is
        // reached only when neither of those matched. Before any branch, the given gatt replaces
        // mBluetoothGatt.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Log.d(TAG, TAG + " onConnectionStateChange-->status :" + status + ", newState :" + newState);
            log.debug(TAG + " : onConnectionStateChange--> status :" + status + ", newState :" + newState);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, TAG + " STATE_CONNECTED : stopScanningDevices");
                // Stopping the scan also cancels the timer and any subscription steps still
                // pending from an earlier link.
                stopScanningDevices();

                // A successful link restores the full reconnect budget used in the retry branch.
                flagForReConnect = 0; // reset the reconnect counter
                isConnected = true;
                // Persisted so other components can show the last connected scale and when the
                // link changed.
                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    editor.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName().toString());
                    editor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
                    editor.putBoolean("ConnectionStatusBF1000", true);
                    editor.commit();
                }

                Log.d(TAG, "Device connected : " + mBluetoothGatt.getDevice().getName());

                bluetoothDevice = mBluetoothGatt.getDevice();
                deviceBondState = bluetoothDevice.getBondState();
                if (mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_BleConnected broadcast");
                    broadcastUpdateConnected(RECEIVED_BF1000BleConnected, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
                }

                // Discovery answers in onServicesDiscovered, which continues the setup.
                mBluetoothGatt.discoverServices();

            } else if (status == BluetoothGatt.GATT_FAILURE || status == 133 || status == 34) {
                // Reconnect on GATT failure, error 133 or link timeout
                Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                isConnected = false;
                isDeviceConnected = false;
                shouldNotifyOnBondNone = false;
                // Up to six immediate reconnect attempts: the counter goes from 0 to 6 over six
                // failures, and the seventh failure gives up, tears the link down and rescans one
                // second later. forceConnect reaches connectDevice, which closes this failed
                // client before opening a new one.
                if (flagForReConnect < 6){
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                } else{
                    // disconnectDevice runs removeHandlers before the rescan is posted here, so
                    // this posted rescan is not cancelled by it.
                    disconnectDevice();
                    mHandler9.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScanningDevice();
                        }
                    }, 1000);
                    Log.d("Reconnect 133", "limit exceed for flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            }else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                checkAndShowPasskeyAlert("onConnectionStateChanged");
                log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + status + ", newState :" + newState);
                isConnected = false;
                isDeviceConnected = false;

                log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));

                if (sharedPreferences.getString("BF1000MACAddress", null) != null) {
                    sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", true).commit();
                    log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/StopScanningDevice STATE_DICONNECTED");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    } else {
                        stopScanningDevice();
                    }
                } else {
                    sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false).commit();
                    stopScanningDevices();
                }

                Log.d("STATE_DISCONNECTED", "STATE_DISCONNECTED");

                // Records the disconnect and its time; the name and MAC fall back to "BF1000" and
                // an empty string only when no client is at hand.
                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusBF1000", false);
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);

                    BluetoothDevice TempDevice = null;
                    if (mBluetoothGatt != null) {
                        TempDevice = mBluetoothGatt.getDevice();
                    }
                    editor.putString("LastConnectedScaleName", TempDevice != null ? TempDevice.getName() : "BF1000");
                    editor.putString("LastConnectedScaleMac", TempDevice != null ? TempDevice.getAddress() : "");
                    editor.apply();
                }

                // The given client is closed and the stored reference cleared, so later commands
                // find no link.
                gatt.disconnect();
                gatt.close();

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }

                // The status goes out as ResponseValue so receivers can tell why the link dropped.
                broadcastUpdate(BF1000GATT_DISCONNECTED, status);

            } else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {

                // Connection failure: the scale's bond is removed through reflection, because
                // removeBond is not part of the public BluetoothDevice API; a failing lookup or
                // call is only logged. The link is then torn down, and the finally block sends
                // GATT_CONNECTION_FAILED_BF1000 even when cleanup throws.
                try {
                    isConnected = false;
                    isDeviceConnected = false;
                    shouldNotifyOnBondNone = false;

                    try {
                        Method _removeBond = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class<?>[]) null);
                        _removeBond.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                    } catch (Exception re) {
                        log.debug(TAG + "BLE_CONN_FAILED : error => " + re.getMessage().toString());
                    }

                    // disconnectDevice also stops scanning and stops the service.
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

            }else {
                // Any other combination, such as a success status with a state other than
                // connected or disconnected, closes the link and returns without broadcasting or
                // clearing isConnected or isDeviceConnected.
                Log.d( TAG + " commandnotwrite", "command not write successfully.");
                gatt.disconnect();
                gatt.close();

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }

                return;
            }
        }

        // Caches characteristic handles, then decides on bonding. It runs again from the bond
        // receiver once bonding completes, which is when subscriptions start for a scale that was
        // not yet bonded. An exception during the walk is only logged and leaves the link up
        // without subscriptions; a failed status is only logged too.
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

                    if (services == null) {
                        return;
                    } else {
                        if (services.size() > 0) {
                            // Each characteristic of each service is compared by its UUID string
                            // with the known constants. The second if-chain below is separate, so
                            // the device-information handles are checked for every characteristic
                            // as well.
                            for (int i = 0; i < services.size(); i++) {
                                String serviceUuid = services.get(i).getUuid().toString();
                                log.debug(TAG + " : " + i + ": " + SupportedServices.lookup(serviceUuid, "Unknown Service"));

                                List<BluetoothGattCharacteristic> characteristics = services.get(i).getCharacteristics();
                                for (int j = 0; j < characteristics.size(); j++) {
                                    String characteristicUuid = characteristics.get(j).getUuid().toString();
                                    log.debug(TAG + "   " + j + ": " + SupportedServices.lookup(characteristicUuid, "Unknown Service"));

                                    /* LOOKING FOR CUSTOM CHARACTERISTICS */
                                    if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                                        WeightScaleFeature = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                                        WeightScaleMeasurement = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                                        BodyCompositionFeature = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                                        BodyCompositionMeasurement = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)) {
                                        CHARACTERISTIC_CustomBF1000_Obbetia1 = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF1000_Obbetia2)) {
                                        CHARACTERISTIC_CustomBF1000_Obbetia2 = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF1000_Obbetia3)) {
                                        CHARACTERISTIC_CustomBF1000_Obbetia3 = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                                        DateOfBirth = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                                        Gender = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_Height)) {
                                        Height = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                                        DatabaseChangeIncrement = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                                        UserIndex = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                                        UserControlPoint = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)) {
                                        CustomBF1000_ScaleSetting = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)) {
                                        CustomBF1000_UserList = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)) {
                                        CustomBF1000_ActivityLevel = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)) {
                                        CustomBF1000_TakeMeasurement = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) {
                                        CustomBF1000_ReferWeightBf = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Initials)) {
                                        CHARACTERISTIC_CustomBF1000_Initials = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                                        CHARACTERISTIC_CustomBF1000_TargetWeight = characteristics.get(j);
                                    } else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF1000_TakeGuestMeasurement)) {
                                        CustomBF1000_TakeGuestMeasurement = characteristics.get(j);
                                    }  else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                                        CurrentTime = characteristics.get(j);
                                    }  else if (characteristicUuid.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                                        BatteryLevel = characteristics.get(j);
                                    }  else if (characteristicUuid.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {
                                        ManufacturerNameString = characteristics.get(j);
                                    }  else if (characteristicUuid.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {
                                        ModelNumberString = characteristics.get(j);
                                    }  else if (characteristicUuid.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                                        HardwareRevisionString = characteristics.get(j);
                                    }  else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                                        FirmwareRevisionString = characteristics.get(j);
                                    }  else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                                        SoftwareRevisionString = characteristics.get(j);
                                    }

                                    if (characteristicUuid.equals(SupportedServices.CHARACTERISITC_SystemID)) {
                                        SystemID = characteristics.get(j);
                                    }else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601)) {
                                    	IEEE11073_20601 = characteristics.get(j);
                                    }else if (characteristicUuid.equals(SupportedServices.CHARACTERISTIC_PnP_ID)) {
                                        PnP_ID = characteristics.get(j);
                                    }
                                }
                            }

                            // When none of the characteristics needed for subscriptions was found,
                            // the link stays up with nothing subscribed and nothing is broadcast.
                            if(WeightScaleMeasurement == null && BodyCompositionMeasurement == null && DatabaseChangeIncrement == null && UserControlPoint == null
                                    && CustomBF1000_UserList == null && CustomBF1000_TakeMeasurement == null && CurrentTime == null && CHARACTERISTIC_CustomBF1000_Initials == null
                                    && CHARACTERISTIC_CustomBF1000_Obbetia1 == null && CHARACTERISTIC_CustomBF1000_Obbetia2 == null && CHARACTERISTIC_CustomBF1000_Obbetia3 == null) {
                                addLog("onServicesDiscovered - unable to call notifyCharacteristic");
                            } else {
                                // A bonded scale is subscribed at once. For an unbonded one the
                                // receiver is registered before createBond so the BOND_BONDED
                                // broadcast is not missed, and shouldNotifyOnBondNone records that
                                // a failed bond should raise the passkey alert.
                                bluetoothDevice = mBluetoothGatt.getDevice();
                                deviceBondState = bluetoothDevice.getBondState();
                                addLog("onServicesDiscovered - Device bonded state:" + deviceBondState);
                                // A device still in BOND_BONDING waits for the bond receiver, which
                                // runs discovery again once the bond completes.
                                if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                                    addLog("onServicesDiscovered: Device is bonded");
                                    notifyCharacteristic();
                                } else if (deviceBondState == BluetoothDevice.BOND_NONE) {
                                    shouldNotifyOnBondNone = true;
                                    addLog("onServicesDiscovered: Device is not bonded - createBond, isBondStateChangeReceiverRegister:" + isBondStateChangeReceiverRegister);
                                    registerReceiverBondStateChangeReceiver();
                                    bluetoothDevice.createBond();
                                    return;
                                } else if (deviceBondState == BluetoothDevice.BOND_BONDING) {
                                    registerReceiverBondStateChangeReceiver();
                                    return;
                                }

                            }
                        } else {
                            // An empty service list tears the link down and, in the foreground
                            // only, restarts scanning; BackgroundDisconnect has already asked the
                            // service to stop, but startScanningDevices still schedules a new
                            // timer on this instance.
                            addLog(TAG + " : did not get Services : Services NULL");
                            BackgroundDisconnect();
                            Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Service Null");
                            if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                startScanningDevices();
                            }
                        }
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveGattServiceDiscovered");
                }
            } else {
                addLog("onServicesDiscovered " + "Failed");
            }
        }

        // Write acknowledgements matter in two cases: a successful target-weight write completes
        // the writeUserData flow, and status 133 on any characteristic retries the consent-code
        // write. Other successes and errors are only logged.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, TAG + " onCharacteristicWrite => " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    String charUuid = characteristic.getUuid().toString();
                    String displayCharUuid = SupportedServices.lookup(charUuid, "Unknown Service");
                    byte[] dataArray = characteristic.getValue();

                    addLog("RECEIVE" + ": (Write-Response) " + displayCharUuid);
                    addLog("   DATA: " + byteArrayToString(dataArray));

                    if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                        broadcastUpdate(RECEIVED_BF1000TakeMeasurementResponse);
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicWrite");
                }
            } else if (status == 133) { /* Retry the consent code write on error 133 */
                reWriteOn133 ++;
                if (reWriteOn133 <= 2) {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            } else {
                addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status);
            }
        }

        // Decodes read responses by UUID into the received* fields and broadcasts one action per
        // characteristic, most without payload. A failed status, an unknown UUID, or an exception
        // such as a response shorter than the bytes read is only logged and sends no broadcast, so
        // a waiting receiver hears nothing.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead => " + characteristic.getUuid());
            byte[] dataArray;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String charUuid = characteristic.getUuid().toString();
                dataArray = characteristic.getValue();
                try {

                    // Display Data
                    addLog("RECEIVE" + ": (Read-Response) " + SupportedServices.lookup(charUuid, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(dataArray));

                    // Feature values are kept as raw bytes for receivers to interpret.
                    if (charUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                        receivedWeightScaleFeature = dataArray;
                        broadcastUpdate(RECEIVED_BF1000WeightScaleFeature);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                        receivedBodyCompositionFeature = dataArray;
                        broadcastUpdate(RECEIVED_BF1000BodyCompositionFeature);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                        // Little-endian 32-bit value. Only FF FF FF FF reads as "not set" (-2);
                        // a value whose first byte is 0xFF, such as 255, is a number. Example:
                        // 05 01 00 00 gives 0x00000105 = 261.
                        if (dataArray[0] == -1 && dataArray[1] == -1 && dataArray[2] == -1 && dataArray[3] == -1) {
                            receivedDatabaseChangedIncrement = -2;
                        } else {
                            receivedDatabaseChangedIncrement = (0xFF000000 & (dataArray[3] << 24))
                                                                + (0x00FF0000 & (dataArray[2] << 16))
                                                                + (0x0000FF00 & (dataArray[1] << 8))
                                                                + (0x000000FF & (dataArray[0]));
                        }

                        broadcastUpdate(RECEIVED_BF1000DatabaseChangedIncrement);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                        // A first byte of 0xFF marks an unset date. Otherwise the bytes are a
                        // little-endian year, then month and day: C6 07 07 0F gives year 0x07C6 =
                        // 1990, month 7 (stored as Calendar month 6) and day 15, with the current
                        // time of day kept.
                        if (dataArray[0] == -1) {
                            receivedDateOfBirth = null;
                        } else {
                            Calendar cal = Calendar.getInstance();
                            int year = (0x0000FF00 & (dataArray[1] << 8))
                                    + (0x000000FF & (dataArray[0]));
                            int month = 0x000000FF & (dataArray[2]);
                            int day = 0x000000FF & (dataArray[3]);
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, month - 1);
                            cal.set(Calendar.DAY_OF_MONTH, day);
                            receivedDateOfBirth = cal.getTime();
                        }

                        broadcastUpdate(RECEIVED_BF1000DateOfBirth);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                        // One unsigned byte; 0xFF means not set and becomes -2.
                        if (dataArray[0] == -1) {
                            receivedGender = -2;
                        } else {
                            receivedGender = 0x000000FF & (dataArray[0]);
                        }

                        broadcastUpdate(RECEIVED_BF1000Gender);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_Height)) {
                        // One unsigned byte, so B4 gives 180; 0xFF means not set and becomes -2.
                        if (dataArray[0] == -1) {
                            receivedHeight = -2;
                        } else {
                            receivedHeight = 0x000000FF & (dataArray[0]);
                        }
                        broadcastUpdate(RECEIVED_BF1000Height);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                        if (dataArray[0] == -1) {
                            receivedUserIndex = -2;
                        } else {
                            receivedUserIndex = (0x000000FF & (dataArray[0]));
                        }
                        broadcastUpdate(RECEIVED_BF1000UserIndex);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel) || charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)) {
                        if (dataArray[0] == -1) {
                            receivedActivityLevel = -2;
                        } else {
                            receivedActivityLevel =  0x000000FF & (dataArray[0]);
                        }
                        broadcastUpdate(RECEIVED_BF1000ActivityLevel);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Initials)) {
                        // Decoded with the platform default charset; a leading 0xFF means no
                        // initials, and the broadcast then carries a null UserInitial.
                        if (dataArray[0] == -1) {
                            receivedInitials = null;
                        } else {
                            receivedInitials = new String(dataArray);
                        }

                        broadcastUpdateUserInitials(RECEIVED_BF1000Initials, receivedInitials);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                        // Little-endian 16-bit value, so BC 02 gives 0x02BC = 700; a leading 0xFF
                        // means not set and becomes 0, which writeUserData also treats as no
                        // target.
                        if (dataArray[0] == -1) {
                            receivedTargetWeight = 0;
                        } else {
                            int highByte = 0x0000FF00 & (dataArray[1] << 8);
                            receivedTargetWeight = highByte + (0x000000FF & (dataArray[0]));
                        }

                        broadcastUpdate(RECEIVED_BF1000TargetWeight, receivedTargetWeight);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting) || charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)) {
                        // Stored raw; receivers read receivedScaleSetting and
                        // receivedReferWeightBf after the payload-less broadcast.
                        receivedScaleSetting = dataArray;
                        broadcastUpdate(RECEIVED_BF1000ScaleSetting);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf) || charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) {
                        receivedReferWeightBf = dataArray;
                        broadcastUpdate(RECEIVED_BF1000ReferWeightBf);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)){
                        // Seven bytes: little-endian year, then month, day, hour, minute and
                        // second; milliseconds come from the current clock. The result lands in an
                        // instance field, not a static one.
                        Calendar cal = Calendar.getInstance();
                        int year = (0x0000FF00 & (dataArray[1] << 8)) + (0x000000FF & (dataArray[0]));
                        int month = 0x000000FF & (dataArray[2]);
                        int day = 0x000000FF & (dataArray[3]);
                        int hour = 0x000000FF & (dataArray[4]);
                        int min = 0x000000FF &  (dataArray[5]);
                        int sec = 0x000000FF & (dataArray[6]);
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month - 1);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE,min);
                        cal.set(Calendar.SECOND,sec);
                        receivedCurrentTime = cal.getTime();
                        broadcastUpdate(RECEIVED_BF1000CurrentTime);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                        // One unsigned byte, so values range from 0 to 255.
                        receivedBatteryLevel = 0x000000FF & (dataArray[0]);
                        broadcastUpdate(RECEIVED_BF1000BatteryLevel);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                        // Revision strings use the platform default charset and keep any trailing
                        // bytes the scale sends.
                        receivedHardwareRevisionString = new String(dataArray);
                        broadcastUpdate(RECEIVED_BF1000HardwareRevisionString);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        receivedFirmwareRevisionString = new String(dataArray);
                        broadcastUpdate(RECEIVED_BF1000FirmwareRevisionString);
                    } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        receivedSoftwareRevisionString = new String(dataArray);
                        broadcastUpdate(RECEIVED_BF1000SoftwareRevisionString);
                    } else {
                        addLog("   INFO: " + "Unknown characteristic");
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicRead");
                }

            } else {
                addLog(TAG + " : onCharacteristicRead : Error : Status => " + status);
            }
        }

        // Descriptor reads and writes are not acted on; notifyCharacteristic judges each
        // subscription only by whether writeDescriptor accepted it.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                String descriptorUuid = descriptor.getUuid().toString();
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorRead");

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite");
            log.debug(TAG + " : onDescriptorWrite : status => " + status);
            try {
                String descriptorUuid = descriptor.getUuid().toString();
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorWrite");

            }
        }

        // Dispatches indications and notifications by UUID: user-list entries, user control point
        // answers, take-measurement answers, the four measurement parts and the guest answer. Any
        // exception, such as a payload shorter than the byte read, is only logged, and a part that
        // arrives before its weight notification is dropped.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, TAG + " onCharacteristicChanged");
            try{
                String charUuid = characteristic.getUuid().toString();
                String displayCharUuid = SupportedServices.lookup(charUuid, "Unknown Service");
                byte[] dataArray = characteristic.getValue();

                addLog("RECEIVE" + ": (Ind/Not) " + displayCharUuid);
                addLog("   DATA: " + byteArrayToString(dataArray));

                // A first byte of 0x00 carries one user record, which is appended. Any other first
                // byte ends the list and is taken as the scale's user count. Records are cleared
                // before each read and on disconnect.
                if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList) || charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)) {
                    if ((dataArray[0] & 0x000000FF) == 0x00) {
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<>();
                        }

                        receivedUserList.add(dataArray);
                    }else {
                        // After three records, a terminator starting with 03 broadcasts
                        // ResponseValue 3 (the scale's count) and UserIndex 3 (records collected),
                        // letting receivers compare both.
                        int userCount = (0x000000FF & dataArray[0]);

                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<>();
                        }
                        // The userListFor tag is used by this broadcast only.
                        broadcastUpdateForUserList(RECEIVED_BF1000UserList, userCount, receivedUserList.size(), userListFor);
                        userListFor = "";
                    }
                } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    // A first byte of 0x20 marks a response; the second byte names the answered
                    // request and the third its result. Payloads with any other first byte are
                    // ignored.
                    if (dataArray[0] == 0x20) {
                        int status = (0x000000FF & dataArray[2]);

                        if ((dataArray[1] & 0x000000FF) == 0x01) { // register user response
                            if ((dataArray[2]& 0x000000FF)  == 0x01) {
                                // The local userIndex hides the field, so the delayed consent
                                // write uses the slot the scale just assigned. For example 20 01
                                // 01 02 registers slot 2 and, 500 ms later, sends the stored
                                // consent code for slot 2.
                                int userIndex = (0x000000FF & dataArray[3]);
                                if (status == 1 && userIndex >= 0) {
                                    Log.d(TAG, "UserIndex => " + userIndex);
                                    log.debug(TAG+" UserIndex => "+userIndex);
                                    Log.d(TAG, " onCharacteristicChanged if : ConsentCode set");
                                    log.debug(TAG+" onCharacteristicChanged UserControlPoint data[2] = 0x01 if : ConsentCode set");
                                    h.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                                        }
                                    }, 500);
                                    // Broadcast right away, before the delayed consent write runs.
                                    broadcastUpdateForUcpRegister(RECEIVED_BF1000UcpRegisterUserResponse, consentcode, userIndex);
                                } else {
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 else : responseValue == " + status + ", userIndex == " + userIndex);
                                }
                            } else {
                                log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] != 0x01 else : responseValue == " + status + ", userIndex == -1");
                            }

                        } else if ((dataArray[1] & 0x000000FF) == 0x02) { // consent code response
                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG, "UserControlPoint data[1] = 0x02"
                                            + " receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null")
                                            + ", scaleDataTransferMode:" + scaleDataTransferMode
                                            + ", isCalledFromDeleteUser:" + isCalledFromDeleteUser
                                            + ", BleConstants.isCalledFromBF1000WriteTakeMeasurement:" + BleConstants.isCalledFromBF1000WriteTakeMeasurement,
                                    0, true);

                            // Queued background measurements are flushed before the mode switch,
                            // and after it each measurement is broadcast as soon as it completes.
                            if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                                broadcastUpdateReceivedMeasurement(RECEIVED_BF1000Measurement, receivedMeasurements);
                            }
                            scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();

                            // The delete flag is checked first and cleared here; the
                            // take-measurement flag stays set until the take-measurement answer or
                            // the next command intent.
                            if (isCalledFromDeleteUser) {
                                isCalledFromDeleteUser = false;
                                scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint);
                            } else if (BleConstants.isCalledFromBF1000WriteTakeMeasurement) { //Take Measurement Scenario
                                scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomBF1000_TakeMeasurement);
                            } else {
                                broadcastUpdate(RECEIVED_BF1000UcpConsentCodeResponse, status, userIndex);
                            }
                        } else if ((dataArray[1] & 0x000000FF) == 0x03) { // delete user response
                            // The third byte, the scale's result code, is passed on as
                            // ResponseValue.
                            broadcastUpdate(RECEIVED_BF1000UcpDeleteUserResponse, status);
                        }
                    }
                } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement) || charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)) {
                    // Status comes from byte 0. The flag is cleared and pending measurements
                    // flushed before the answer is broadcast, so receivers get the measurements
                    // first.
                    int status = (0x000000FF & dataArray[0]);

                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG,
                            "TakeMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode
                                    + ", responseValue:" + status,
                            0, true);

                    BleConstants.isCalledFromBF1000WriteTakeMeasurement = false;
                    if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_BF1000Measurement, receivedMeasurements);
                    }
                    scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                    broadcastUpdate(RECEIVED_BF1000TakeMeasurementResponse, status);
                } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                    // A weight notification starts a new package stamped with the phone's receive
                    // time; the parts that follow attach to it.
                    Date currentTime = new Date(System.currentTimeMillis());
                    tmpMeasurement = new ReceivedMeasurementPackage();
                    tmpMeasurement.receivedTimeStamp = currentTime;
                    tmpMeasurement.weightMeasurementData = dataArray;
                } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG,
                            "BodyCompositionMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null")
                                    + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement!= null? "" : ", tmpMeasurement: is null"),
                            0, true);

                    // A body-composition or custom part that arrives before any weight
                    // notification is dropped.
                    if (tmpMeasurement == null) {
                        return;
                    }

                    tmpMeasurement.bodyCompositionData = dataArray;
                } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG,
                            "CustomBF105_Obbetia1 receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null")
                                    + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement!= null? "" : ", tmpMeasurement: is null"),
                            0, true);

                    if (tmpMeasurement == null) {
                        return;
                    }
                    tmpMeasurement.obbetia1 = dataArray;
                } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF1000_Obbetia2)) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG,
                            "CustomBF1000_Obbetia2 receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null")
                                    + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement!= null? "" : ", tmpMeasurement: is null"),
                            0, true);

                    if (tmpMeasurement == null) {
                        return;
                    }
                    tmpMeasurement.obbetia2 = dataArray;
                } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF1000_Obbetia3)) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG,
                            "CustomBF1000_Obbetia3 receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null")
                                    + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement!= null? "" : ", tmpMeasurement: is null"),
                            0, true);

                    if (tmpMeasurement == null) {
                        return;
                    }
                    // The third custom part completes the package. In OTHER mode the whole list is
                    // broadcast, earlier entries included, since it is not emptied after a
                    // broadcast.
                    tmpMeasurement.obbetia3 = dataArray;
                    if (receivedMeasurements == null) {
                        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                    }
                    receivedMeasurements.add(tmpMeasurement);
                    if (scaleDataTransferMode == BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode()) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_BF1000Measurement, receivedMeasurements);
                    }
                } else if (charUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF1000_TakeGuestMeasurement)) {
                    // Status is byte 7; the whole payload goes along so callers can resend it
                    // through isGuestUserRestart.
                    int status = (0x000000FF & dataArray[7]);

                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG,
                            "CustomBF1000_TakeGuestMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null")
                                    + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement!= null? "" : ", tmpMeasurement: is null")
                                    + ", responseValue:" + status,
                            0, true);
                    broadcastUpdate(RECEIVED_BF1000TakeGuestMeasurementResponse, status, dataArray);
                } else {
                    addLog("   INFO: " + "Unknown characteristic");
                }
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveCharacteristicChanged " + e.getMessage());
            }
        }
    };

    /**
     * Looks for a name in this order: scan record, the system's device name, then the first
     * TYPE_NAME advertisement record. With a null result only the records are searched. Never
     * returns null: an exception or no name yields "", and the result is trimmed.
     */
    private String getDeviceName(ScanResult scanResult,List<AdvertisementRecord> records) {
        String deviceName = "";

        try{
            if(scanResult!=null){
                if (scanResult.getScanRecord().getDeviceName() != null) {
                    deviceName = scanResult.getScanRecord().getDeviceName();
                } else if (scanResult.getDevice().getName() != null) {
                    deviceName = scanResult.getDevice().getName();
                } else {
                    for (AdvertisementRecord advertisementRecord : records) {
                        if(advertisementRecord.getType() == AdvertisementRecord.TYPE_NAME){
                            deviceName = AdvertisementRecord.getName(advertisementRecord);
                            break;
                        }
                    }
                }
            } else{
                for (AdvertisementRecord advertisementRecord : records) {
                    if(advertisementRecord.getType() == AdvertisementRecord.TYPE_NAME){
                        deviceName = AdvertisementRecord.getName(advertisementRecord);
                        break;
                    }
                }
            }
        }catch (Exception ex){
            log.error(""+TAG,ex.getMessage());
        }

        if (deviceName == null ) {
            deviceName = "";
        }

        return deviceName.trim();
    }

    /**
     * This help us to filter only those intents that we need to process
     * @return This function returns an intent filter consisting of all the
     * intents that we need in this layer.
     */
    public static IntentFilter scaleIntentFilter() {
        // Receivers register with this filter to hear every action the service sends; it also
        // holds the system bond-state action, so such a receiver hears bond changes directly.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BF1000GATT_CONNECTED);
        intentFilter.addAction(BF1000GATT_CONNECTING);
        intentFilter.addAction(BF1000GATT_DISCONNECTED);
        intentFilter.addAction(BF1000GATT_SERVICE_DISCOVERED);
        intentFilter.addAction(BF1000GATT_CHARACTERISTIC_WRITE);
        intentFilter.addAction(BF1000GATT_CHARACTERISTIC_READ);
        intentFilter.addAction(BF1000GATT_CHARACTERISTIC_CHANGED);
        intentFilter.addAction(BF1000GATT_DESCRIPTOR_WRITE);
        intentFilter.addAction(BF1000GATT_DESCRIPTOR_READ);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(RECEIVED_BF1000BleConnected);
        intentFilter.addAction(RECEIVED_BF1000BleDisconnected);
        intentFilter.addAction(RECEIVED_BleBF1000Found);
        intentFilter.addAction(RECEIVED_BF1000AllowedToWriteDateTime);
        intentFilter.addAction(RECEIVED_BF1000UcpRegisterUserResponse);
        intentFilter.addAction(RECEIVED_BF1000UcpConsentCodeResponse);
        intentFilter.addAction(RECEIVED_BF1000UcpDeleteUserResponse);
        intentFilter.addAction(RECEIVED_BF1000TakeMeasurementResponse);
        intentFilter.addAction(RECEIVED_BF1000TakeGuestMeasurementResponse);
        intentFilter.addAction(RECEIVED_BF1000WeightScaleFeature);
        intentFilter.addAction(RECEIVED_BF1000BodyCompositionFeature);
        intentFilter.addAction(RECEIVED_BF1000DatabaseChangedIncrement);
        intentFilter.addAction(RECEIVED_BF1000DateOfBirth);
        intentFilter.addAction(RECEIVED_BF1000Gender);
        intentFilter.addAction(RECEIVED_BF1000Height);
        intentFilter.addAction(RECEIVED_BF1000UserIndex);
        intentFilter.addAction(RECEIVED_BF1000ActivityLevel);
        intentFilter.addAction(RECEIVED_BF1000Initials);
        intentFilter.addAction(RECEIVED_BF1000TargetWeight);
        intentFilter.addAction(RECEIVED_BF1000ScaleSetting);
        intentFilter.addAction(RECEIVED_BF1000UserList);
        intentFilter.addAction(RECEIVED_BF1000ReferWeightBf);
        intentFilter.addAction(RECEIVED_BF1000CurrentTime);
        intentFilter.addAction(RECEIVED_BF1000BatteryLevel);
        intentFilter.addAction(RECEIVED_BF1000HardwareRevisionString);
        intentFilter.addAction(RECEIVED_BF1000FirmwareRevisionString);
        intentFilter.addAction(RECEIVED_BF1000SoftwareRevisionString);
        intentFilter.addAction(RECEIVED_BF1000DeviceInformation);
        intentFilter.addAction(RECEIVED_BF1000Measurement);
        intentFilter.addAction(GATT_CONNECTION_FAILED_BF1000);

        return intentFilter;
    }

    /**
     * Sets currentScanningMode to false even when the adapter is off; mIsScanning is cleared only
     * when the stop reaches the scanner.
     */
    public void stopScanningDevice() {
        currentScanningMode = false;
        log.debug(TAG + " : stopScanningDevice");
        Log.d(TAG+" : stopScanningDevice","stopScanningDevice");
        // Stops scanning for Bluetooth devices, but perform a null check on the objects
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if(mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            mBluetoothLeScanner.stopScan(mScanCallback);
            log.debug(TAG + " Ble scanning stopped.");
            mIsScanning = false;
        }
    }

    /**
     * Sets currentScanningMode even when no scan starts (already scanning, or Bluetooth off), so
     * the timer's next tick treats scanning as on and stops it.
     */
    public void startScanningDevice(){
        currentScanningMode = true;
        log.debug(TAG + " : startScanningDevice : mIsScanning => " + mIsScanning + " isConnected => " + isConnected );
        if (!mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if(mBluetoothLeScanner == null){
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
                mIsScanning = true;
            }
        }
    }

    // Set descriptor to get the data
    public boolean setDescriptor(BluetoothGattCharacteristic characteristic)
    {
        // Subscribes to one characteristic by enabling local notifications and writing its Client
        // Characteristic Configuration descriptor (0x2902). It returns true when the write was
        // queued, not when the scale confirmed it. A null characteristic, one without that
        // descriptor, or any thrown exception makes it log and return false, and
        // notifyCharacteristic then tears the link down.
        if (mBluetoothAdapter != null && mBluetoothGatt != null)
        {
            try
            {

                mBluetoothGatt.setCharacteristicNotification(characteristic,true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                // Measurement parts and the control point use indications, the rest notifications;
                // a characteristic in neither list has the descriptor written with whatever value
                // it already holds.
                if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF1000_Obbetia2)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF1000_Obbetia3)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)){
                    // Subscription using Characteristic [Indication]
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)
                        ||characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF1000_TakeGuestMeasurement)) {
                    // Subscription using Characteristic [Notification]
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }

                if (mBluetoothGatt.writeDescriptor(descriptor)) {
                    return true;
                }

            }catch (Exception mEx) {
                log.debug(TAG+" setDescriptor Exception => "+mEx.getMessage());
            }

            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+ bleDeviceName+" : "+TAG,
                    " setDescriptor() : Descriptor Service not available. ", 1, true);

        }else{
            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + bleDeviceName+" : "+TAG,
                    " setDescriptor() mBluetoothGatt or mBluetoothAdapter is null ", 1, true);
        }

        return false;
    }

    /**
     * Hard teardown: clears the connection flags, closes the client, records the disconnect in
     * preferences, resets cached data and broadcasts RECEIVED_BF1000BleDisconnected. The close,
     * reset and broadcast happen only when a client exists, while stopping the scan and stopSelf
     * run whenever nothing earlier throws.
     */
    public void disconnectDevice() {
        Log.d(TAG, " DisconnectDevice called => BluetoothGatt : " + mBluetoothGatt);
        log.debug(TAG + " DisconnectDevice called => BluetoothGatt : " + mBluetoothGatt);

        isConnected = false;
        isDeviceConnected = false;
        shouldNotifyOnBondNone = false;
        try{

            if (mBluetoothGatt != null&&mBluetoothGatt.getDevice()!=null) {

                String deviceName = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();

                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusBF1000", false);
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    editor.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName().toString());
                    editor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
                    editor.commit();
                }
                Log.d(TAG, "Disconnected with the device : " + deviceName
                        + " MAC Address => " + mBluetoothGatt.getDevice().getAddress());

                // RESET DATA FOR USER DATA
                receivedActivityLevel = 3;
                // Same defaults as BackgroundDisconnect.
                receivedDateOfBirth = null;
                receivedGender = 0;
                receivedHeight = 170;
                receivedUserList = null;
                receivedDatabaseChangedIncrement = 0;

                // RESET DATA FOR DEVICE SETTINGS
                receivedScaleSetting = null;
                receivedSoftwareRevisionString = null;
                receivedReferWeightBf = null;

                // RESET DATA FOR DEVICE INFO
                receivedFirmwareRevisionString = null;

                // RESET MEASUREMENT DATA
                receivedMeasurements = null;

                mBluetoothGatt = null;
                broadcastUpdate(RECEIVED_BF1000BleDisconnected);
            }

            stopScanningDevices();
            stopSelf();
        }catch (Exception e){
            Log.d(TAG, "disconnectDevice:", e);
            log.debug(TAG + e.getMessage());
        }
    }

    /**
     * Each broadcast helper sets this app's package so the intent reaches only this app's
     * receivers; the variants differ only in the extras they attach.
     */
    private void broadcastUpdate(final String action)
    {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateUserInitials(final String action, final String Initial)
    {
        final Intent intent = new Intent(action);
        intent.putExtra("UserInitial", Initial);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Measurements travel as a Gson JSON string under "Measurements"; byte arrays become JSON
     * number arrays and the timestamp uses Gson's default date format.
     */
    private void broadcastUpdateReceivedMeasurement(final String action,final  ArrayList<ReceivedMeasurementPackage> receivedMeasurements)
    {
        final Intent intent = new Intent(action);
        intent.putExtra("Measurements", new Gson().toJson(receivedMeasurements));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateConnected(final String action,String macAdress,String deviceName)
    {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", macAdress);
        intent.putExtra("DeviceName", deviceName);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    private void broadcastUpdate(final String action, final int ResponseValue)
    {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", ResponseValue);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final int ResponseValue, final int UserIndex)
    {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", ResponseValue);
        intent.putExtra("UserIndex", UserIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final int ResponseValue, final byte[] GuestUserData)
    {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", ResponseValue);
        intent.putExtra("GuestUserData", GuestUserData);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateForUserList(String action, int ResponseValue, int UserIndex, String ListFor)
    {
        Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", ResponseValue);
        intent.putExtra("UserIndex", UserIndex);
        intent.putExtra("userListFor", ListFor);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The consent code goes under the key ConsentCode although the parameter is named
     * ResponseValue.
     */
    private void broadcastUpdateForUcpRegister(final String action, int ResponseValue, int UserIndex)
    {
        final Intent intent = new Intent(action);
        intent.putExtra("ConsentCode", ResponseValue);
        intent.putExtra("UserIndex", UserIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateAfterDeviceFound(final String action,String macAddress,String deviceName, int rssi)
    {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress",macAddress);
        intent.putExtra("DeviceName",deviceName);
        intent.putExtra("RSSI",rssi);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

    }

    private void addLog(final String log) {
        this.log.debug(TAG + " " + log);
        Log.d(TAG, TAG + " " + log);
    }

    /**
     * Two upper-case hex digits and a space per byte, so {5, -1} gives "05 FF "; negative bytes
     * print as their unsigned value.
     */
    private String byteArrayToString(byte[] bytes) {
        StringBuilder strBuilder = new StringBuilder(bytes.length);

        for (byte byteChar : bytes) {
            strBuilder.append(String.format("%02X ", byteChar));
        }

        return strBuilder.toString();
    }

    /**
     * Stops the timer, scan and pending subscription steps and unregisters the bond receiver if it
     * is registered.
     */
    @Override
    public void onDestroy() {
        stopScanningDevices();
        unregisterReceiverBondStateChangeReceiver();
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    /**
     * Schedules the scan toggle: first tick after 2 s, then every 6 s on the timer's own thread.
     * From a stopped scanner the ticks start at 2 s, stop at 8 s, start at 14 s and so on, giving
     * six-second scan windows with six-second gaps; no scan starts on a tick while isConnected is
     * set.
     */
    public void startScanningDevices(){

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
     * Cancelling makes the timer unusable, so it is dropped and recreated by the next
     * startScanningDevices.
     */
    private void cancelTimer(){
        if(timer!=null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Also clears isTimerCalledOnce, so the next startScanningDevices call schedules again.
     */
    private void cancelTask(){
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }

        isTimerCalledOnce = false;
    }

    /**
     * Initialize task for the timer
     */
    private TimerTask initializeTimerTask() {
        // Runs on the timer thread, and an exception is only logged. isTimerCalledOnce is cleared
        // after every run, so a startScanningDevices call after the first tick cancels and
        // replaces this timer.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {

                    if (!currentScanningMode) {
                        stopScanningDevice();
                        if (!isConnected) {
                            startScanningDevice();
                        }
                    } else { // stop scan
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
     * Cancels the timer, every step posted on the numbered handlers (pending subscriptions and the
     * delayed rescan) and the current scan. Steps posted on other handlers, such as the command
     * delays in onStartCommand or the register-response consent write on h, keep running.
     */
    public void stopScanningDevices(){
        cancelTask();
        cancelTimer();
        removeHandlers();

        try{
            Log.d(TAG, "Inside StopScanningDevices");
            stopScanningDevice();
        }catch (Exception e){
            log.error(TAG,"stopScanningDevices"+e.getMessage());
        }
    }

    public void removeHandlers() {

        mHandler1.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
        mHandler3.removeCallbacksAndMessages(null);
        mHandler4.removeCallbacksAndMessages(null);
        mHandler5.removeCallbacksAndMessages(null);
        mHandler6.removeCallbacksAndMessages(null);
        mHandler7.removeCallbacksAndMessages(null);
        mHandler8.removeCallbacksAndMessages(null);
        mHandler9.removeCallbacksAndMessages(null);
        mHandler10.removeCallbacksAndMessages(null);
        mHandler11.removeCallbacksAndMessages(null);
    }

    /**
     * Subscribes to eleven characteristics, one every 700 ms from 700 to 7700 ms, each on its own
     * handler so removeHandlers can cancel the rest. Any failed step calls BackgroundDisconnect,
     * which cancels the remaining steps and stops the service, and restarts scanning if the app is
     * in the foreground. After the last step succeeds, RECEIVED_BF1000AllowedToWriteDateTime
     * follows 2 s later, about 9.7 s after this call.
     */
    public void notifyCharacteristic()
    {
        // Step 1 at 700 ms: weight measurement, by indication; each measurement package starts
        // with this notification.
        mHandler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(setDescriptor(WeightScaleMeasurement))
                {
                    addLog("WeightScaleMeasurement SUCCESS");
                }
                else
                {
                    addLog("WeightScaleMeasurement FAILED");
                    BackgroundDisconnect();
                    Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail WEgithScaleMeasurement");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 700);

        // Step 2 at 1400 ms: body composition, by indication.
        mHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(BodyCompositionMeasurement))
                {
                    addLog("BodyCompositionMeasurement SUCCESS");

                }
                else
                {
                    addLog("BodyCompositionMeasurement FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail BodyComposition");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }

            }
        }, 1400);

        // Step 3 at 2100 ms: change increment, by notification.
        mHandler3.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(DatabaseChangeIncrement))
                {
                    addLog("DatabaseChangeIncrement SUCCESS");

                }
                else
                {
                    addLog("DatabaseChangeIncrement FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail DatabaseChangeIncrement");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 2100);

        // Step 4 at 2800 ms: user control point, by indication; register, consent and delete
        // answers depend on it.
        mHandler4.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(UserControlPoint))
                {
                    addLog("UserControlPoint SUCCESS");

                }
                else
                {
                    addLog("UserControlPoint FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail UserControlPoint");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 2800);

        // Step 5 at 3500 ms: user list, by notification.
        mHandler5.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(CustomBF1000_UserList))
                {
                    addLog("CustomBF1000_UserList SUCCESS");
                }
                else
                {
                    addLog("CustomBF1000_UserList FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail USerList");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }

            }
        }, 3500);

        // Step 6 at 4200 ms: take-measurement answer, by notification.
        mHandler6.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(CustomBF1000_TakeMeasurement))
                {
                    addLog("CustomBF1000_TakeMeasurement SUCCESS");
                }
                else
                {
                    addLog("CustomBF1000_TakeMeasurement FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail TakeMeasurement");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }

            }
        }, 4200);

        // Step 7 at 4900 ms: first custom measurement part, by indication.
        mHandler7.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(CHARACTERISTIC_CustomBF1000_Obbetia1))
                {
                    addLog("CHARACTERISTIC_CustomBF1000_Obbetia1 SUCCESS");
                }
                else
                {
                    addLog("CHARACTERISTIC_CustomBF1000_Obbetia1 FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CHARACTERISTIC_CustomBF1000_Obbetia1");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 4900);

        // Step 8 at 5600 ms: second custom measurement part, by indication.
        mHandler8.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(CHARACTERISTIC_CustomBF1000_Obbetia2))
                {
                    addLog("CHARACTERISTIC_CustomBF1000_Obbetia2 SUCCESS");
                }
                else
                {
                    addLog("CHARACTERISTIC_CustomBF1000_Obbetia2 FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CHARACTERISTIC_CustomBF1000_Obbetia2");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 5600);

        // Step 9 at 6300 ms: third custom measurement part, by indication; it completes each
        // measurement package.
        mHandler9.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(CHARACTERISTIC_CustomBF1000_Obbetia3))
                {
                    addLog("CHARACTERISTIC_CustomBF1000_Obbetia3 SUCCESS");
                }
                else
                {
                    addLog("CHARACTERISTIC_CustomBF1000_Obbetia3 FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CHARACTERISTIC_CustomBF1000_Obbetia3");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 6300);

        // Step 10 at 7000 ms: guest measurement answer, by notification.
        mHandler10.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(CustomBF1000_TakeGuestMeasurement))
                {
                    addLog("CHARACTERISTIC_CustomBF1000_TakeGuestMeasurement SUCCESS");
                }
                else
                {
                    addLog("CHARACTERISTIC_CustomBF1000_TakeGuestMeasurement FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CHARACTERISTIC_CustomBF1000_TakeGuestMeasurement");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 7000);

        // Step 11 at 7700 ms: current time, by notification; only this step's success leads to the
        // broadcast that lets clients write the time.
        mHandler11.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(setDescriptor(CurrentTime))
                {
                    addLog("CurrentTime SUCCESS");
                    // The extra 2 s lets the last descriptor write finish before clients start
                    // writing; the broadcast carries MAC and name and is skipped if the link has
                    // gone by then.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mBluetoothGatt != null) {
                                addLog("Before sending RECEIVED_BleConnected broadcast");
                                broadcastUpdateConnected(RECEIVED_BF1000AllowedToWriteDateTime, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
                            }
                        }
                    }, 2000);
                }
                else
                {
                    addLog("CurrentTime FAILED");
                    BackgroundDisconnect();
                    Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CurrentTime");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    }
                }
            }
        }, 7700);

    }

    /**
     * Reconnect attempts since the last successful connection, capped at six in
     * onConnectionStateChange.
     */
    int flagForReConnect = 0;
    /**
     * Carries the consent write that follows a register-user response; removeHandlers does not
     * cancel it.
     */
    protected Handler h = new Handler();

    /**
     * Keeps registration and unregistration of the bond receiver paired.
     */
    boolean isBondStateChangeReceiverRegister = false;
    /**
     * Reads the bond state from the connected scale instead of the broadcast's extras, so a bond
     * change of any device re-checks the scale. BOND_BONDED runs discovery once and unregisters;
     * BOND_NONE raises the alert if this service started the bond; nothing happens without a link.
     */
    BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBluetoothGatt == null || mBluetoothGatt.getDevice() == null) {
                return;
            }
            deviceBondState = mBluetoothGatt.getDevice().getBondState();
            switch (deviceBondState) {
                case BluetoothDevice.BOND_BONDING:
                    addLog("bondStateChangeReceiver - Bonding Device");
                    break;
                case BluetoothDevice.BOND_NONE:
                    log.info(TAG + " : " +bleDeviceName + " : bondStateChangeReceiver : BOND_NONE : shouldNotifyOnBondNone : " + shouldNotifyOnBondNone);
                    checkAndShowPasskeyAlert("bondStateChangeReceiver");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    shouldNotifyOnBondNone = false;
                    addLog("bondStateChangeReceiver - Device Bonded, isBonded:" + isBonded);
                    if (!isBonded) {
                        isBonded = true;
                        mBluetoothGatt.discoverServices();
                    }
                    unregisterReceiverBondStateChangeReceiver();
                    break;
            }
        }
    };

    /**
     * Set by a DeleteUser command so the next consent response sends the delete command; cleared
     * when that happens.
     */
    private boolean isCalledFromDeleteUser = false;

    /**
     * One-shot: shows the bond-failure alert only when shouldNotifyOnBondNone is set, clearing it
     * first so that the bond receiver and the disconnect callback do not both alert. The alert
     * also needs a device with a known name.
     */
    private void checkAndShowPasskeyAlert(String methodName) {
        BluetoothDevice bleDevice = mBluetoothGatt != null ? mBluetoothGatt.getDevice() : null;
        HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : "+ TAG+" : " +methodName+" : checkAndShowPasskeyAlert ",
                "shouldNotifyOnBondNone:" + shouldNotifyOnBondNone + (bleDevice != null ? ", device:"+bleDevice.getName() : ", bleDevice is null"), 1, true);

        if(!shouldNotifyOnBondNone){
            return;
        }

        shouldNotifyOnBondNone = false;

        if (bleDevice != null && bleDevice.getName() != null) {
            BleUtilities.alertOnBondNone(BF1000ScaleService.this, bleDevice, log);
        }
    }

    /**
     * Binding yields no interface; clients drive the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the running service instance to in-process callers holding this binder.
     */
    public class MyBinder extends Binder {
        BF1000ScaleService getService() {
            return BF1000ScaleService.this;
        }
    }

    /**
     * One measurement as received: the phone's receive time and the raw bytes of each part.
     * Nothing is decoded here; receivers parse the parts from the JSON broadcast.
     */
    public class ReceivedMeasurementPackage {
        public Date receivedTimeStamp;
        public byte[] weightMeasurementData;
        public byte[] bodyCompositionData;
        public byte[] obbetia1;
        public byte[] obbetia2;
        public byte[] obbetia3;
    }
}
