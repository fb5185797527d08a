/*
 * Runs a bound Android service that finds one body-composition scale over Bluetooth LE, connects
 * to it, and relays its data to a single BleNewScaleCallBack. A repeating timer switches scanning
 * on and off, and the scan callback picks a device by its saved MAC address or by its advertised
 * name before connecting. After the link is up, service discovery caches each known characteristic
 * in a static field, bonds the device if it is not bonded yet, and then enables notifications one
 * descriptor at a time, ending with a write of the current time. Multi-step work is chained
 * through the GATT callbacks, so each step starts the next only after the previous one answers:
 * user-profile writes, scale-info reads, and user creation with its consent-code retries.
 * Connection state, cached characteristics and last-read values live in static fields that this
 * class resets on disconnect.
 */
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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.BleNewScaleCallBack;

import java.text.SimpleDateFormat;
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
 * Clients bind, get this instance from BF720Binder, and register a BleNewScaleCallBack with
 * setScaleCallBack. Results are pushed through that callback only while it is non-null, and the
 * public static fields expose the last read values and characteristic handles to other code.
 */
public class BF720ScaleService extends Service {

    private static final String TAG = "BF720ScaleService";

    /**
     * Set true only by a successful connect callback and cleared on failure or disconnect. The
     * scan callback and the timer task read it so they neither connect again nor restart scanning
     * while a link is up.
     */
    public static boolean isConnected = false;
    /**
     * Becomes true only after the scale confirms a new user during createUser; every connection
     * state change and onCreate clear it again.
     */
    public static boolean isUserWriteOnScale = false;
    /**
     * Shared GATT handle that every ScaleCommonBLE call and read here uses. Each connection
     * callback overwrites it, and disconnect paths set it to null, so later writes see that no
     * link exists.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    /**
     * For the received values below, -1 or null means not read since the last reset, and -2 means
     * the scale returned the 0xFF not-set marker.
     */
    public static int receivedActivityLevel = -1;
    public static Date receivedDateOfBirth = null;
    public static int receivedGender = -1;
    public static int receivedHeight = -1;
    public static ArrayList<byte[]> receivedUserList = null;
    public static long receivedDatabaseChangedIncrement = -1;
    public static byte[] receivedScaleSetting = null;
    public static String receivedSoftwareRevisionString = null;
    public static byte[] receivedReferWeightBf = null;
    public static String receivedFirmwareRevisionString = null;
    public static int receivedBatteryLevel = -1;
    public static String receivedHardwareRevisionString = null;
    /**
     * Holds the most recent weight package so a following body-composition notification can be
     * attached to it.
     */
    public static ReceivedMeasurementPackage tmpMeasurement = null;
    /**
     * Filled by exact UUID match in onServicesDiscovered and stay null until a matching
     * characteristic is found; this class assigns them nowhere else, so they keep the handles from
     * the last discovery.
     */
    public static BluetoothGattCharacteristic WeightScaleFeature, BodyCompositionFeature, WeightScaleMeasurement,
            BodyCompositionMeasurement, DateOfBirth, Gender, Height, DatabaseChangeIncrement,
            UserIndex, UserControlPoint, CurrentTime, BatteryLevel,
            CustomBF720_ScaleSetting, CustomBF720_UserList, CustomBF720_ActivityLevel,
            CustomBF720_TakeMeasurement,
            ManufacturerNameString, ModelNumberString, HardwareRevisionString, FirmwareRevisionString,
            SoftwareRevisionString;
    private static BluetoothGattCharacteristic CustomBF720_ReferWeightBf, CustomBF720_UserInitial;
    /**
     * Guards startScanningDevices so that only one fixed-rate timer is scheduled; cancelTask and
     * each timer run set it back to false.
     */
    private static boolean isTimerCalledOnce = false;
    /**
     * Buffer of measurement packages; sendBroadcastMeasurementReceived hands it to the callback
     * and then clears it, so it holds at most the packages from one notification.
     */
    private static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;
    /**
     * True while the service considers a scan window open; the timer task reads it to alternate
     * between starting and stopping scans.
     */
    private static boolean currentScanningMode;
    /**
     * Blocks overlapping reConnectService calls until a connection change or a successful user
     * creation clears it.
     */
    private boolean isUserWritingOnScale;
    public BleNewScaleCallBack bleNewScaleCallBack;
    public int receivedUserIndex = -1;
    public String receivedInitials = null;
    public Date receivedCurrentTime = null;
    String Dob;
    int activityLevel;
    int gender;
    int height;
    String initial;
    Handler handlerBeforeUserControlPoint;
    Runnable runnableBeforeUserControlPoint;
    Handler handlerForCreateUserResponse;
    Runnable runnableForCreateUserResponse;
    boolean isBondStateChangeReceiverRegister;
    /**
     * Attempts per descriptor: with 2, a failed setDescriptor is tried once more, and a second
     * failure drops the connection.
     */
    private final int descriptorAttemptMaxCounter = 2;
    private int descriptorAttemptCounter = descriptorAttemptMaxCounter;
    private Logger log = LoggerFactory.getLogger("scale_log");
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private ScanCallback mScanCallback = null;
    /**
     * Position in bluetoothGattCharacteristicDescriptor of the descriptor currently being enabled;
     * onDescriptorWrite advances it.
     */
    private int indexOfCharacteristicDescriptorWrite = 0;
    ArrayList<BluetoothGattCharacteristic> bluetoothGattCharacteristicDescriptor;
    /**
     * Records whether the last setDescriptor call queued a write; onDescriptorWrite advances the
     * chain only while it is true.
     */
    private boolean isDescriptorWrite = false;
    private BluetoothAdapter mBluetoothAdapter;
    private ScaleCommonBLE scaleCommonBLE;
    private SharedPreferences sharedPreferences = null;
    /**
     * Set when a connection attempt starts, not when the link is up. It stops further scan results
     * from starting new connects until a failure or disconnect clears it.
     */
    private boolean isDeviceConnected = false;
    /**
     * Delay in milliseconds before an unanswered consent-code write during user creation counts as
     * a timeout and is retried.
     */
    public long timeOutMills = 1500;
    /**
     * Value written to the scale as the last step of the writeUserData chain.
     */
    int databaseChangeIncrement = -1;


    BF720Binder bf720Binder = new BF720Binder();
    private boolean isReadAllScaleInfo;
    /**
     * Consent-code rewrites allowed per registration round before checkAndReAttempt moves to the
     * next round.
     */
    private final int individualRetry = 5;
    private int deviceBondState;
    /**
     * Decides how a consent response (UCP second byte 0x02) is handled: true routes it into the
     * create-user retry logic, false to the update or delete flow.
     */
    private boolean isForCreateUser;
    /**
     * Number of registration rounds that have run out of rewrites: at 1 the user is registered
     * again, at 2 the client is asked to reset the scale.
     */
    private int countRetry = 0;
    private int countIndividualRetry = 0;
    private int consentCode;
    /**
     * User index the scale assigned in its register response; the consent-code writes during
     * creation use it.
     */
    private int currentUserIndex;
    /**
     * Counts reconnects after status 133, 34 or GATT_FAILURE; it returns to 0 on a successful
     * connection.
     */
    int flagForReConnect = 0;
    private TimerTask timerTask = null;
    private Timer timer = null;
    /**
     * Main-thread handler that delays the rescan after the reconnect limit is reached.
     */
    private Handler mHandler8;
    /**
     * Tracks whether a client is bound; the timer task stops the service once it finds this false.
     */
    private boolean isBind;
    private BluetoothDevice bluetoothDevice;

    private ServiceConnection serviceConnection;
    private boolean isCalledFromDeleteUser;
    /**
     * True during createUser, so the current-time write that starts registration does not fire
     * scaleAfterWriteTime.
     */
    private boolean isNeedToWriteTimeOnly;
    /**
     * Trimmed, upper-cased device name taken on each connection change and passed to
     * showConnectionFailPopUp.
     */
    String deviceName = "";

    private ScanSettings mScanSettings = null;
    private boolean mIsScanning = false;
    private Handler handlerForUserControlPoint;
    private Runnable runnableForUserControlPoint;
    /*
    ******************************  BLUETOOTH GATT CALLBACK ******************************
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // Splits on status and state: success with connected continues into service discovery,
        // statuses 133, 34 or GATT_FAILURE retry the connection, and any other combination is
        // handled as a disconnect, a BLE_CONN_FAILED failure or a plain teardown.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            addLog("onConnectionStateChange"," status :"+status+", newState :"+newState+ (bleNewScaleCallBack == null ? " : bleNewScaleCallBack is null":""), true);
            // The handle is stored before branching because the retry branch reads the failed
            // device from mBluetoothGatt. Clearing both writing flags lets reConnectService run
            // again on the new link.
            BF720ScaleService.mBluetoothGatt = gatt;
            BF720ScaleService.isUserWriteOnScale = false;
            isUserWritingOnScale = false;
            if(mBluetoothGatt != null && mBluetoothGatt.getDevice() != null&& !TextUtils.isEmpty(mBluetoothGatt.getDevice().getName())){
                deviceName = mBluetoothGatt.getDevice().getName().trim().toUpperCase();
            }

            // Only a GATT_SUCCESS status with STATE_CONNECTED counts as connected; scanning stops,
            // so the timer does not start a second connect meanwhile.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                stopScanningDevices();
                flagForReConnect = 0;
                isConnected = true;

                // Saves timestamp, name, MAC and a true status into ConnectionPreferences, and
                // mirrors the timestamp in BleConstants.lastConnectionTimeStamp.
                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new java.util.Date().getTime();
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    sharedPreferencesEditor.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName());
                    sharedPreferencesEditor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress());
                    sharedPreferencesEditor.putBoolean("ConnectionStatusBF720", true);
                    sharedPreferencesEditor.apply();
                }

                Log.d("device_connected", "Device connected : " + mBluetoothGatt.getDevice().getName());
                bluetoothDevice = BF720ScaleService.mBluetoothGatt.getDevice();
                // Bond state is captured here, but onServicesDiscovered reads it again before
                // choosing between bonding and enabling descriptors.
                deviceBondState = bluetoothDevice.getBondState();
                if (BF720ScaleService.mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_BleConnected broadcast");
                }
                if (bleNewScaleCallBack != null)
                    bleNewScaleCallBack.connectDevice();
                // Setup continues in onServicesDiscovered once the platform reports the discovered
                // services.
                BF720ScaleService.mBluetoothGatt.discoverServices();
            } else if (status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34) {
                Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                isConnected = false;
                isDeviceConnected = false;
                // Counter values 0 through 5 each close the failed handle and try forceConnect, so
                // six reconnects happen; the seventh such failure, with the counter at 6, gives
                // up.
                if (flagForReConnect < 6) {
                    // The device is read before close, because the handle is released right after.
                    BluetoothDevice failedDevice = mBluetoothGatt.getDevice();
                    gatt.close();
                    forceConnect(failedDevice);
                    flagForReConnect++;
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                } else {
                    // Giving up disconnects and closes, then after 1000 ms on the main thread
                    // opens one scan window through startScanningDevice rather than the repeating
                    // timer.
                    disconnectDevice();
                    gatt.close();
                    if (mHandler8 != null)
                        mHandler8.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startScanningDevice();
                            }
                        }, 1000);
                    Log.d("Reconnect 133", "limit exceed for flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            } else {
                // A disconnect notifies the client first and then decides about rescanning from
                // the saved scale MAC.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    if (bleNewScaleCallBack != null)
                        bleNewScaleCallBack.disconnectDeviceBF720();
                    stopSelf();
                    log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + status + ", newState :" + newState);
                    isConnected = false;
                    isDeviceConnected = false;

                    log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));

                    // With a saved MAC, the isBF720DisconnectedButAdded flag is set so the scan
                    // callback reconnects only to that address, and scanning resumes only while
                    // the app is in the foreground. Without one, the flag is cleared so a device
                    // advertising exactly "bf720" may be picked up later.
                    if (sharedPreferences.getString("BF720MACAddress", null) != null) {
                        sharedPreferences.edit().putBoolean("isBF720DisconnectedButAdded", true).apply();

                        log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/stopScanningDevice STATE_DICONNECTED");
                        if (!BleUtilities.isAppIsInBackground(BF720ScaleService.this.getApplicationContext()))
                            startScanningDevices();
                        else stopScanningDevice();
                    } else {
                        // Boolean --> True if scale has been added to the app, otherwise false
                        sharedPreferences.edit().putBoolean("isBF720DisconnectedButAdded", false).apply();
                        stopScanningDevices();
                    }

                    // Records the disconnected status with the same name, MAC and timestamp keys
                    // used on connect, while the handle still exists.
                    if (sharedPreferences != null && mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                        BleConstants.lastConnectionTimeStamp = new java.util.Date().getTime();
                        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                        sharedPreferencesEditor.putBoolean("ConnectionStatusBF720", false);
                        sharedPreferencesEditor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                        sharedPreferencesEditor.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName());
                        sharedPreferencesEditor.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress());
                        sharedPreferencesEditor.apply();
                    }
                    // Both the handle passed in and the stored one are released; the static handle
                    // is set to null so later ScaleCommonBLE calls see that no link exists.
                    gatt.disconnect();
                    gatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt = null;
                    }
                } else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {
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
                        log.error(TAG + " OnConnectionStateChange : BLE_CONN_FAILED error : "+e.getMessage());
                    } finally {
                        if(bleNewScaleCallBack!=null){
                            bleNewScaleCallBack.showConnectionFailPopUp(deviceName);
                        }
                    }
                } else {
                    // Any other status and state combination is logged and both handles are
                    // disconnected and closed.
                    log.debug(TAG + " : onConnectionStateChange--> status :" + status + ", newState :" + newState);
                    gatt.disconnect();
                    gatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered-->status : " + status);
            log.debug(TAG + " onServicesDiscovered-->status : " + status);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("onService : Success", "onServiceDiscovered : Success");
                log.debug(TAG + " onServicesDiscovered-->status : Success");
                try {
                    List<BluetoothGattService> mGattServices = mBluetoothGatt.getServices();
                    // A null service list returns at once, leaving the link up with no
                    // characteristics cached.
                    if (mGattServices == null) {
                        return;
                    }

                    if (mGattServices.size() > 0) {
                        for (int i = 0; i < mGattServices.size(); i++) {
                            String uuid = mGattServices.get(i).getUuid().toString();
                            log.debug(TAG + " : " + i + ": " + SupportedServices.lookup(uuid, "Unknown Service"));
                            List<BluetoothGattCharacteristic> mGattCharacteristics = mGattServices.get(i).getCharacteristics();
                            for (int j = 0; j < mGattCharacteristics.size(); j++) {
                                String uuid2 = mGattCharacteristics.get(j).getUuid().toString();
                                log.debug(TAG + "   " + j + ": " + SupportedServices.lookup(uuid2, "Unknown Service"));
                                // UUIDs are compared case-sensitively against SupportedServices
                                // constants. Characteristics that match none are only logged, and
                                // a UUID seen again overwrites the earlier handle.
                                if (uuid2.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                                    WeightScaleFeature = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                                    WeightScaleMeasurement = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                                    BodyCompositionFeature = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                                    BodyCompositionMeasurement = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                                    DateOfBirth = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                                    Gender = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_Height)) {
                                    Height = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                                    DatabaseChangeIncrement = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                                    UserIndex = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                                    UserControlPoint = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_CustomBF720_ScaleSetting)) {
                                    CustomBF720_ScaleSetting = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_CustomBF720_UserList)) {
                                    CustomBF720_UserList = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_CustomBF720_ActivityLevel)) {
                                    CustomBF720_ActivityLevel = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_CustomBF720_TakeMeasurement)) {
                                    CustomBF720_TakeMeasurement = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_CustomBF720_ReferWeightBf)) {
                                    CustomBF720_ReferWeightBf = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_CustomBF720_Initials)) {
                                    CustomBF720_UserInitial = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                                    CurrentTime = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                                    BatteryLevel = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {
                                    ManufacturerNameString = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {
                                    ModelNumberString = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                                    HardwareRevisionString = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                                    FirmwareRevisionString = mGattCharacteristics.get(j);
                                } else if (uuid2.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                                    SoftwareRevisionString = mGattCharacteristics.get(j);
                                }
                            }
                        }
                        addLog("---------------------------------------");
                        bluetoothDevice = gatt.getDevice();
                        deviceBondState = bluetoothDevice.getBondState();
                        addLog("onServicesDiscovered - Device bonded state:" + deviceBondState);
                        // An unbonded scale is bonded first; bondStateChangeReceiver runs
                        // discovery again once bonding finishes, and that second pass takes the
                        // bonded branch. In the bonding state neither branch runs here.
                        if (deviceBondState == BluetoothDevice.BOND_NONE) {
                            addLog("SYSTEM INFO: Device is not bonded - createBond");
                            registerReceiverBondStateChangeReceiver();
                            bluetoothDevice.createBond();
                        } else if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                            addLog("SYSTEM INFO: Device is bonded ");
                            // Enabling descriptors starts the chain that ends with the
                            // current-time write and scaleAfterWriteTime.
                            writeAllDescriptor();
                        }
                    } else {
                        // An empty service list drops the link, cancels the timer, and rescans
                        // only while the app is in the foreground.
                        addLog(TAG + " : did not get Services : Services NULL");
                        BackgroundDisconnect();

                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Service Null");
                        if(!BleUtilities.isAppIsInBackground(getApplicationContext())){
                            startScanningDevices();
                        }
                    }
                } catch (Exception e) {
                    // Any exception during caching or bonding is only logged; the connection stays
                    // as it is.
                    addLog("EXCEPTION: in receiveGattServiceDiscovered");
                }
            } else {
                addLog("onServicesDiscovered Failed");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, TAG + " onCharacteristicWrite => " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID uuid = null;
                byte[] value = null;
                try {
                    uuid = characteristic.getUuid();
                    value = characteristic.getValue();


                    String serviceUUID = uuid.toString();
                    // Current time is checked first against the constant UUID. The later branches
                    // compare against the cached characteristics, so those must have been found
                    // during discovery, or the exception is caught and logged.
                    if (serviceUUID.equalsIgnoreCase(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                        addLog("BF720 Workflow Change: Write Current Time Response, bleNewScaleCallBack: "+bleNewScaleCallBack+", isNeedToWriteTimeOnly: "+isNeedToWriteTimeOnly,true);
                        // After descriptor setup writeDateTime has cleared isNeedToWriteTimeOnly,
                        // so this write tells the client setup is done. During createUser the flag
                        // is true and the callback is skipped.
                        if (bleNewScaleCallBack != null && !isNeedToWriteTimeOnly)
                            bleNewScaleCallBack.scaleAfterWriteTime();
                    } else if (serviceUUID.equalsIgnoreCase(DateOfBirth.getUuid().toString())) {
                        addLog("BF720 Workflow Change: Write Date of birth",true);
                        // The stored gender is mapped to the value written: 2 becomes 1, and any
                        // other value, such as 1 or 0, becomes 0.
                        scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender == 2 ? 1 : 0);
                    } else if (serviceUUID.equalsIgnoreCase(Gender.getUuid().toString())) {
                        addLog("BF720 Workflow Change: Write gender",true);
                        scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                    } else if (serviceUUID.equalsIgnoreCase(Height.getUuid().toString())) {
                        addLog("BF720 Workflow Change: Write Height",true);
                        scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF720_ActivityLevel, activityLevel);
                    } else if (serviceUUID.equalsIgnoreCase(CustomBF720_ActivityLevel.getUuid().toString())) {
                        addLog("BF720 Workflow Change: Write Activity level",true);
                        scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt, CustomBF720_UserInitial, initial);
                    } else if (serviceUUID.equalsIgnoreCase(CustomBF720_UserInitial.getUuid().toString())) {
                        addLog("BF720 Workflow Change: Write Database Change increment",true);
                        scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                    } else if (serviceUUID.equalsIgnoreCase(DatabaseChangeIncrement.getUuid().toString())) {
                        // The database change increment write is the last link, and success is
                        // reported to the client only here.
                        if (bleNewScaleCallBack != null)
                            bleNewScaleCallBack.writeDataSuccess();
                    }
                    addLog("RECEIVE: (Write-Response) SUCCESS: " + SupportedServices.lookup(serviceUUID, "Unknown Service") + "  DATA: " + byteArrayToString(value));
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicWrite ",e.getMessage(),true);
                }
            } else if (status != 133) {
                addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead => " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID characteristicUuid = characteristic.getUuid();
                String strCharValue = characteristicUuid.toString();
                byte[] data = characteristic.getValue();
                try {
                    addLog("RECEIVE: (Read-Response) " + SupportedServices.lookup(strCharValue, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(data));
                    // Feature characteristics are only logged above; their data is not stored.
                    if (strCharValue.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature) || strCharValue.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {

                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                        // FF FF FF FF is stored as -2, the not-set marker used by the reads
                        // below; -1 means not read yet. A value whose first byte is 0xFF, such
                        // as 255, is a number.
                        if (data[0] == (byte) 0xFF && data[1] == (byte) 0xFF && data[2] == (byte) 0xFF && data[3] == (byte) 0xFF) {
                            receivedDatabaseChangedIncrement = -2;
                        } else {
                            // The four bytes are little-endian: data 05 01 00 00 gives 0x00000105,
                            // which is 261.
                            receivedDatabaseChangedIncrement = ((data[3] << 24) & 0xFF000000) + ((data[2] << 16) & 0x00FF0000) + ((data[1] << 8) & 0x0000FF00) + (data[0] & 0x000000FF);
                        }
                        if (bleNewScaleCallBack != null) {
                            // The value is narrowed to int for the callback, so -2 and -1 pass
                            // through unchanged.
                            bleNewScaleCallBack.getDbIncrement((int) receivedDatabaseChangedIncrement);
                        }
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                        // A first byte of 0xFF means no date is stored. Otherwise the year is a
                        // little-endian 16-bit value and the month byte is one-based.
                        if (data[0] == (byte) 0xFF)
                            receivedDateOfBirth = null;
                        else {
                            // Example: data CE 07 05 0F gives year 0x07CE = 1998, month 5 - 1 = 4
                            // (May in Calendar's zero-based months), and day 15. The time of day
                            // is taken from the current clock.
                            Calendar cal = Calendar.getInstance();
                            int year = ((data[1] << 8) & 0x0000FF00) + (data[0] & 0x000000FF);
                            int month = (data[2] & 0x000000FF) - 1;
                            int day = (data[3] & 0x000000FF);
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, month);
                            cal.set(Calendar.DAY_OF_MONTH, day);
                            receivedDateOfBirth = cal.getTime();
                        }
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                        if (data[0] == (byte) 0xFF)
                            receivedGender = -2;
                        else
                            receivedGender = (data[0] & 0x000000FF);
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_Height)) {
                        // Only the first byte is read, so the stored height ranges from 0 to 254,
                        // with 0xFF mapped to -2.
                        if (data[0] == (byte) 0xFF)
                            receivedHeight = -2;
                        else
                            receivedHeight = (data[0] & 0x000000FF);
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                        // Unlike the other decoded values this one is an instance field, so it is
                        // lost when a new service instance is created.
                        if (data[0] == (byte) 0xFF) {
                            receivedUserIndex = -2;
                        } else {
                            receivedUserIndex = (data[0] & 0x000000FF);
                        }
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_CustomBF720_ActivityLevel)) {
                        if (data[0] == (byte) 0xFF)
                            receivedActivityLevel = -2;
                        else
                            receivedActivityLevel = (data[0] & 0x000000FF);
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_CustomBF720_Initials)) {
                        // Initials are decoded with the platform default charset from the whole
                        // value; 0xFF in the first byte means none are stored.
                        if (data[0] == (byte) 0xFF)
                            receivedInitials = null;
                        else
                            receivedInitials = new String(data);
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_CustomBF720_ScaleSetting)) {
                        receivedScaleSetting = data;
                        addLog("BF720 Workflow Change: read scale setting response data : "+Arrays.toString(receivedScaleSetting),true);
                        // readScaleSetting clears isReadAllScaleInfo, so the setting goes straight
                        // to getScaleSetting. readScaleSettingAndInfo sets it, so the refer-weight
                        // read starts the chain instead.
                        if (!isReadAllScaleInfo) {
                            if (bleNewScaleCallBack != null)
                                bleNewScaleCallBack.getScaleSetting(data);
                        } else {
                            scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomBF720_ReferWeightBf);
                        }
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_CustomBF720_ReferWeightBf)) {
                        receivedReferWeightBf = data;
                        addLog("BF720 Workflow Change: read refer weight data : "+Arrays.toString(receivedReferWeightBf),true);
                        if (isReadAllScaleInfo) {
                            // Each chained read is issued from the previous read's result, which
                            // keeps one GATT read outstanding at a time; a missing characteristic
                            // or handle stops the chain at that step.
                            if (HardwareRevisionString != null && mBluetoothGatt != null)
                                mBluetoothGatt.readCharacteristic(HardwareRevisionString);
                        }
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                        // Seven bytes are decoded: little-endian year, one-based month, day, hour,
                        // minute, second. For example DF 07 01 02 0A 1E 00 gives 2015, January 2,
                        // 10:30:00.
                        Calendar cal = Calendar.getInstance();
                        int year = ((data[1] << 8) & 0x0000FF00) + (data[0] & 0x000000FF);
                        int month = (data[2] & 0x000000FF) - 1;
                        int day = (data[3] & 0x000000FF);
                        int hour = (data[4] & 0x000000FF);
                        int min = (data[5] & 0x000000FF);
                        int sec = (data[6] & 0x000000FF);
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, min);
                        cal.set(Calendar.SECOND, sec);
                        receivedCurrentTime = cal.getTime();
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                        // Battery is a single unsigned byte, 0 to 255.
                        receivedBatteryLevel = data[0] & 0x000000FF;
                        if (isReadAllScaleInfo) {
                            if (mBluetoothGatt != null && FirmwareRevisionString != null)
                                mBluetoothGatt.readCharacteristic(FirmwareRevisionString);
                        }
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                        receivedHardwareRevisionString = new String(data);
                        if (isReadAllScaleInfo) {
                            if (mBluetoothGatt != null && BatteryLevel != null)
                                mBluetoothGatt.readCharacteristic(BatteryLevel);
                        }
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        receivedFirmwareRevisionString = new String(data);
                        if (isReadAllScaleInfo) {
                            if (mBluetoothGatt != null && SoftwareRevisionString != null)
                                mBluetoothGatt.readCharacteristic(SoftwareRevisionString);
                        }
                    } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        // The software revision is the end of the chain, and getScaleInfo fires
                        // here whether or not the chain is running. Values not refreshed in this
                        // pass keep whatever was last stored.
                        receivedSoftwareRevisionString = new String(data);
                        if (bleNewScaleCallBack != null) {
                            bleNewScaleCallBack.getScaleInfo(receivedScaleSetting, receivedReferWeightBf, receivedHardwareRevisionString, receivedBatteryLevel, receivedFirmwareRevisionString, receivedSoftwareRevisionString);
                        }
                    } else {
                        addLog("   INFO: Unknown characteristic");
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicRead ",e.getMessage(),true);
                }
            } else {
                // Failed reads are logged and break any running read chain.
                addLog(" : onCharacteristicRead : Error "," Status => " + status,true);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                String strCharValue = descriptor.getUuid().toString();
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorRead ",e.getMessage(),true);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            addLog(" : onDescriptorWrite : status => " + status);
            try {
                // A failed status, or a write that was not queued, stops the chain here with no
                // retry.
                if (isDescriptorWrite && status == BluetoothGatt.GATT_SUCCESS) {
                    // With the seven entries of writeAllDescriptor, indexes 0 to 5 advance to the
                    // next entry; when index 6 completes, the else branch writes the time.
                    if (indexOfCharacteristicDescriptorWrite < bluetoothGattCharacteristicDescriptor.size() - 1) {
                        indexOfCharacteristicDescriptorWrite++;
                        // The attempt budget is refilled for each new descriptor, so a failure on
                        // one entry does not use up the retry for the next.
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        writeNextDescriptor(bluetoothGattCharacteristicDescriptor.get(indexOfCharacteristicDescriptorWrite));
                    } else {
                        writeDateTime();
                    }

                }
            } catch (Exception e) {
                addLog("onDescriptorWrite","EXCEPTION: in receiveDescriptorWrite"+e.getMessage(),true);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                String strCharValue = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();

                addLog("onCharacteristicChanged","RECEIVE: (Ind/Not) " + SupportedServices.lookup(strCharValue, "Unknown Service"), true);
                addLog("onCharacteristicChanged","   DATA: " + byteArrayToString(data), true);
                if (strCharValue.equals(SupportedServices.CHARACTERISTIC_CustomBF720_UserList)) {
                    if (receivedUserList == null) {
                        receivedUserList = new ArrayList<>();
                    }
                    // Rows whose first byte is 0 are collected. 0x11 and 0x12 are passed on as a
                    // consent-code event, and any other first byte ends the list and is handed on
                    // as a status together with the rows collected.
                    if (data[0] == 0) {
                        receivedUserList.add(data);
                    } else {
                        if (data[0] == 0x11 || data[0] == 0x12) {
                            // notify consent code
                            log.debug(TAG + " onShowConsentCode " + data[0]);
                            if (bleNewScaleCallBack != null) {
                                bleNewScaleCallBack.onShowConsentCode(data[0] & 0x000000FF);
                            }
                        } else {
                            if (bleNewScaleCallBack != null) {
                                addLog("BF720 Workflow Change: receive user list, size: "+receivedUserList.size(),true);
                                // readUserList empties the list before each read, so the callback
                                // gets only rows from the current read.
                                bleNewScaleCallBack.getUserListData(data[0] & 0x000000FF, receivedUserList);
                            } else {
                                log.debug(TAG + " bleNewScaleCallBack is null");
                            }
                        }
                    }
                } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    log.debug(TAG + " : onCharacteristicChanged : CHARACTERISTIC_UserControlPoint : ");
                    // Only responses starting with 0x20 are handled. The second byte selects the
                    // branch: 0x01 register, 0x02 consent, 0x03 delete. The third byte is the
                    // result.
                    if (data[0] == 0x20) {
                        int responseAttribute = data[2] & 0x000000FF;
                        switch (data[1]) {
                            case (byte) 0x01: {
                                // A register result of 1 is required; the new index comes from the
                                // fourth byte.
                                if (responseAttribute == 1 && data[2] == 1 && currentUserIndex >= 0) {
                                    int oldUserIndex = currentUserIndex;
                                    currentUserIndex = data[3] & 0x000000FF;
                                    isForCreateUser = true;
                                    addLog("BF720 Workflow Change: UserIndex: "+currentUserIndex+", ConsentCode: "+consentCode+", isCreateNewUser: "+isForCreateUser,true);
                                    addLog("BF720 Workflow Change: Create user , Retry:"+countRetry +", attempt:"+countIndividualRetry,true);
                                    // countRetry 1 means this register answers the re-registration
                                    // from checkAndReAttempt. The same index as before starts the
                                    // consent writes again; a different index asks the client to
                                    // reset the scale.
                                    if (countRetry == 1){
                                        addLog("BF720 Workflow Change: Current UserIndex: "+currentUserIndex+", Previous UserIndex: "+oldUserIndex,true);
                                        if (oldUserIndex == currentUserIndex) {
                                            countIndividualRetry = 0;
                                            startBeforeUserControlPoint();
                                        }else {
                                            countIndividualRetry = 0;
                                            countRetry = 0;
                                            if (bleNewScaleCallBack != null) {
                                                bleNewScaleCallBack.isNeedToResetScale();
                                            }
                                            addLog("BF720 Workflow Change: Scale reset dialog after all retries",true);
                                        }
                                    }else {
                                        // On the first registration, the consent code is written
                                        // after the 2 s delay of startBeforeUserControlPoint.
                                        startBeforeUserControlPoint();
                                    }
                                }
                                break;
                            }
                            case (byte) 0x02: {
                                if (isForCreateUser) {
                                    // During creation, result 0x05 triggers another consent
                                    // attempt and 0x01 finishes creation. Other results are
                                    // ignored, and the pending timeout decides what happens next.
                                    if (data[2] == 0x05) {
                                        addLog("BF720 Workflow Change: Not authorized ,Retry:"+countRetry +",  attempt:"+countIndividualRetry,true);
                                        checkAndReAttempt();
                                    } else if (data[2] == 0x01) {
                                        addLog("BF720 Workflow Change: Create user success,Retry:"+countRetry +", attempt:"+countIndividualRetry,true);
                                        // Both timers are cancelled so that neither a pending
                                        // consent write nor a timeout fires after success.
                                        stopForCreateUserResponse();
                                        stopHandlerBeforeUserControlPoint();
                                        countRetry = 0;
                                        countIndividualRetry = 0;
                                        isForCreateUser = false;
                                        isUserWritingOnScale = false;
                                        isUserWriteOnScale = true;
                                        if (bleNewScaleCallBack != null) {
                                            bleNewScaleCallBack.createUserResponse(currentUserIndex, consentCode, data[2] & 0x000000FF);
                                        }
                                    }
                                } else {
                                    // Outside creation, any buffered measurements are flushed
                                    // first. For a delete, the delete command is sent whatever the
                                    // consent result was; otherwise the result and raw data go to
                                    // the client.
                                    sendBroadcastMeasurementReceived();
                                    if (isCalledFromDeleteUser) {
                                        isCalledFromDeleteUser = false;
                                        scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint);
                                    } else {
                                        if (bleNewScaleCallBack != null) {
                                            bleNewScaleCallBack.receiveUCPCodeResponse(data[2] & 0x000000FF, data);
                                        }
                                    }
                                }
                                break;
                            }
                            case (byte) 0x03: {
                                if (bleNewScaleCallBack != null) {
                                    // Delete responses are passed on without inspecting the result
                                    // byte.
                                    bleNewScaleCallBack.userDeleteFromScaleResponse();
                                }
                                break;
                            }
                        }
                    }
                } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_CustomBF720_TakeMeasurement)) {
                    // The first byte of the take-measurement notification is passed on as the
                    // result.
                    int responseAttribute = (data[0] & 0x000000FF);
                    if (bleNewScaleCallBack != null) {
                        bleNewScaleCallBack.takeMeasurementResponse(responseAttribute);
                    }
                } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                    // Each weight notification starts a new package stamped with the phone's
                    // clock, not a time from the scale.
                    Date receivedTime = new Date(System.currentTimeMillis());
                    tmpMeasurement = new ReceivedMeasurementPackage();
                    tmpMeasurement.receivedTimeStamp = receivedTime;
                    tmpMeasurement.weightMeasurementData = data;
                    receivedMeasurements.add(tmpMeasurement);
                    sendBroadcastMeasurementReceived();
                } else if (strCharValue.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                    // Body composition is attached to the last weight package. Without one it is
                    // dropped. The same package is then delivered a second time, now with both
                    // parts.
                    if (tmpMeasurement == null) {
                        return;
                    }
                    tmpMeasurement.bodyCompositionData = data;
                    receivedMeasurements.add(tmpMeasurement);
                    sendBroadcastMeasurementReceived();
                } else {
                    addLog("   INFO: Unknown characteristic");
                }
            } catch (Exception e) {
                // Short or malformed data raises an exception that is only logged, so one bad
                // notification does not end the connection.
                addLog("EXCEPTION: in receiveCharacteristicChanged => "+e.getMessage());
            }
        }
    };

/*
    *****************************  BLE SCALE SERVICE METHODS   *****************************
     */

    @Override
    public void onCreate() {
        // Prepares everything later calls depend on: adapter, measurement buffer, ScaleCommonBLE
        // helper, ConnectionPreferences, scanner with low-latency settings, main-thread handler
        // and the scan callback. No scan or connection starts here.
        addLog(" AppCycle: onCreate");
        mBluetoothAdapter = ((BluetoothManager) this.getApplicationContext().getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        log = LoggerFactory.getLogger("scale_log");
        receivedMeasurements = new ArrayList<>();
        scaleCommonBLE = new ScaleCommonBLE();
        sharedPreferences = this.getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        mHandler8 = new Handler(this.getApplicationContext().getMainLooper());
        mScanSettings = builder.build();
        // The scan callback must exist before any scan, because startScan and stopScan both pass
        // mScanCallback.
        initializeScanCallBack();
        isUserWriteOnScale = false;
        isUserWritingOnScale = false;
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        addLog("onUnbind","unBind Service",true);
        isBind = false;
        if(bleNewScaleCallBack != null){
            bleNewScaleCallBack.serviceStatus(false);
        }
        if (isConnected) {
            disconnectDevice();
        }
        stopSelf();
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        addLog("onRebind","Re-Bind Service",true);
        isBind = true;
        if(bleNewScaleCallBack != null){
            bleNewScaleCallBack.serviceStatus(true);
        }
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        addLog("onBind","bind Service",true);
        isBind = true;
        if(bleNewScaleCallBack != null){
            bleNewScaleCallBack.serviceStatus(true);
        }

        return bf720Binder;
    }


    /**
     * Schedules the toggle task at a fixed rate, first after 2000 ms and then every 6000 ms. At 2
     * s a scan window opens, at 8 s it closes, and at 14 s it opens again, so scanning runs 6 s on
     * and 6 s off.
     */
    public void startScanningDevices() {

        // Because every run of the task resets the guard, a later call cancels the current timer
        // and schedules a fresh one.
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
     * Cancelling the task also clears the scheduling guard, so startScanningDevices can schedule
     * again.
     */
    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isTimerCalledOnce = false;
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so the reference is set to null and
     * recreated on the next start.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

    }

    /**
     * The task runs on the Timer's own thread. When no window is open it stops any scan and then
     * starts one, but only while disconnected and bound; if no client is bound it tears the timer
     * down and stops the service. When a window is open it closes it.
     */
    private TimerTask initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!currentScanningMode) {
                        stopScanningDevice();
                        log.debug(TAG + " Before Calling startScanningDevice(): isConnected => " + isConnected);
                        if (!isConnected) {
                            if(isBind){
                                startScanningDevice();
                            }else {
                                cancelTask();
                                cancelTimer();
                                stopScanningDevice();
                                stopSelf();
                            }
                        }
                    } else {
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
     * Stops both the timer and the current scan; it is called whenever a connection starts or the
     * service winds down.
     */
    public void stopScanningDevices() {
        cancelTask();
        cancelTimer();
        try {
            stopScanningDevice();
        } catch (Exception e) {
            log.error(TAG, "stopScanningDevices" + e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public void startScanningDevice() {

        currentScanningMode = true;
        log.debug(TAG+" : startScanningDevice : mIsScanning => "+mIsScanning+" isConnected => "+isConnected);
        if (!mIsScanning && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            Log.d(TAG, "BF720ScaleService : Before calling startScan => ");
            // An empty filter list delivers every advertiser to the callback, which selects the
            // scale by name and MAC.
            mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
            mIsScanning = true;
            log.debug(TAG + " Ble scanning started.");
        }
    }

    @SuppressLint("MissingPermission")
    public void stopScanningDevice() {

        currentScanningMode = false;
        log.debug(TAG + " : stopScanningDevice");
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            Log.d(TAG, "BF720ScaleService : Before calling stopScan ");
            mBluetoothLeScanner.stopScan(mScanCallback);
            log.debug(TAG + " Ble scanning stopped.");
            mIsScanning = false;
        }
    }

    /**
     * Builds the scan callback that chooses which advertiser to connect to.
     */
    private void initializeScanCallBack() {

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult scanResult) {
                super.onScanResult(callbackType, scanResult);
                if (scanResult != null && scanResult.getScanRecord() != null) {

                    BluetoothDevice bleDevice = scanResult.getDevice();
                    if (bleDevice == null) {
                        log.info(TAG + " onScanResult-->bleDevice is null");
                        return;
                    }
                    // Raw advertisement bytes are parsed so that getDeviceName can fall back to
                    // the name record.
                    List<AdvertisementRecord> advertisementRecordList = AdvertisementRecord.parseScanRecord(scanResult.getScanRecord().getBytes());

                    // Results without any name are dropped, because the connection rules below
                    // need a name.
                    String deviceNameFromScanRecord = getDeviceName(scanResult, advertisementRecordList);

                    if(TextUtils.isEmpty(deviceNameFromScanRecord)){
                        log.info(TAG + " onScanResult-->deviceName is null or empty");
                        return;
                    }
                    Log.d(TAG, "onScanResult-->DeviceName : " + deviceNameFromScanRecord + ", Rssi : " + scanResult.getRssi() + ", ScanRecord : " + Arrays.toString(scanResult.getScanRecord().getBytes()));

                    HMLogger.writeDetailLogs(BF720ScaleService.this.getApplicationContext(), HMLogger.LoggerFileType.ScaleLog, TAG, "onScanResult", " DeviceName : " + deviceNameFromScanRecord + ", bleDevice.getName:" + bleDevice.getName() + ", Rssi : " + scanResult.getRssi() + ", ScanRecord : " + Arrays.toString(scanResult.getScanRecord().getBytes()), true);

                    List<ParcelUuid> serviceUUIDList = scanResult.getScanRecord().getServiceUuids();
                    if (serviceUUIDList != null && serviceUUIDList.size() > 0) {
                        for (ParcelUuid parcelUuid : serviceUUIDList) {
                            Log.d("DeviceName", "Complete device name : " + deviceNameFromScanRecord + "\nList of services : " + parcelUuid.getUuid().toString());
                        }

                    } else {
                        log.info(TAG + " onScanResult--> serviceUUIDList is null or empty");
                    }
                    log.debug(TAG + " : BF720MACAddress => " + sharedPreferences.getString("BF720MACAddress", null) + " isConnected => " + isConnected + " isBF720DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF720DisconnectedButAdded", false));

                    // A known scale is accepted when its name contains "bf720" in any case,
                    // nothing is connected, and its address equals the saved BF720MACAddress. The
                    // saved flag is set so that only this address is accepted from then on.
                    if (bleDevice.getName() != null && !isConnected && bleDevice.getName().toLowerCase().contains("bf720") &&
                            sharedPreferences.getString("BF720MACAddress", null) != null &&
                            bleDevice.getAddress() != null &&
                            bleDevice.getAddress().equals(sharedPreferences.getString("BF720MACAddress", null))
                    ) {
                        sharedPreferences.edit().putBoolean("isBF720DisconnectedButAdded", true).apply();

                        String deviceNameFromDevice = bleDevice.getName();
                        // The device is looked up by the saved MAC, which the check above proved
                        // equal to this result's address.
                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF720MACAddress", null));
                        connectDevice(device, scanResult);
                    } else if (bleDevice.getName() != null && !isConnected && bleDevice.getName().toLowerCase().contains("bf720") &&
                            !sharedPreferences.getBoolean("isBF720DisconnectedButAdded", false) && bleDevice.getName().toLowerCase().equals("bf720")
                    ) {
                        // A new scale is accepted only when no scale has been added (the flag is
                        // false) and its name is exactly "bf720", ignoring case.
                        connectDevice(bleDevice, scanResult);
                    }
                } else {
                    log.info(TAG + " onScanResult-->scanResult" + (scanResult == null ? " is null" : "'s scanRecord is null"));
                }
            }
        };
    }

    /**
     * The isDeviceConnected guard turns repeated scan results for the same device into a single
     * connect, and scaleFound reports its address, name and signal strength first.
     */
    private void connectDevice(BluetoothDevice bleDevice, ScanResult scanResult) {
        if (!isDeviceConnected) {
            if (bleNewScaleCallBack != null && scanResult != null && bleDevice != null) {
                bleNewScaleCallBack.scaleFound(bleDevice.getAddress(), bleDevice.getName(), scanResult.getRssi());
            }
            connectDevice(bleDevice);
        }
    }
    /**
     * Starts a GATT connection: it marks a connect in progress, disconnects any previous handle,
     * stops scanning, and then opens the new connection on the main thread.
     */
    private void connectDevice(BluetoothDevice bleDevice) {
        if (bleDevice != null) {

            Log.d(TAG, "connectDevice-->device : " + bleDevice.getName());
            log.debug(TAG + " : Inside_Connectdevice -> Connecting to device : " + bleDevice.getName() + " device address : " + bleDevice.getAddress());
            isDeviceConnected = true;
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
            HMLogger.writeDetailLogs(this.getApplicationContext(), "Detailed Logs : ", TAG + " Stop scanning", 1, true);
            Log.d(TAG, "stopScanningDevices from isDeviceConnected");
            stopScanningDevices();
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // autoConnect is false, so the platform attempts a direct connection. The
                    // handle returned here is also stored again by onConnectionStateChange.
                    mBluetoothGatt = bleDevice.connectGatt(BF720ScaleService.this.getApplicationContext(), false, mBluetoothGattCallback);
                }
            });
        }
    }

    /**
     * Writes the consent code for the current index after 2000 ms and then starts the response
     * timeout. Any consent write still pending is cancelled first, so only one is queued.
     */
    private void startBeforeUserControlPoint() {

        stopHandlerBeforeUserControlPoint();
        runnableBeforeUserControlPoint = new Runnable() {
            @Override
            public void run() {
                addLog("BF720 Workflow Change: "+" write UserControlPoint, user index :"+currentUserIndex+", consent code : "+consentCode,true);
                scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, currentUserIndex, consentCode);
                startForCreateUserResponse();
            }
        };
        if (handlerBeforeUserControlPoint == null) {
            handlerBeforeUserControlPoint = new Handler(Looper.getMainLooper());
        }
        handlerBeforeUserControlPoint.postDelayed(runnableBeforeUserControlPoint, 2000);
    }

    private void stopHandlerBeforeUserControlPoint() {
        if (handlerBeforeUserControlPoint != null) {
            handlerBeforeUserControlPoint.removeCallbacks(runnableBeforeUserControlPoint);
        }
        runnableBeforeUserControlPoint = null;
    }

    /**
     * Arms a timeout of timeOutMills, 1500 ms by default, that calls checkAndReAttempt when no
     * consent response has arrived. Re-arming cancels the previous timeout.
     */
    private void startForCreateUserResponse() {

        stopForCreateUserResponse();
        runnableForCreateUserResponse = new Runnable() {
            @Override
            public void run() {
                addLog("BF720 Workflow Change: No response, Retry :"+ countRetry+", attempt :"+countIndividualRetry,true);
                checkAndReAttempt();
            }
        };
        if (handlerForCreateUserResponse == null) {
            handlerForCreateUserResponse = new Handler(Looper.getMainLooper());
        }
        handlerForCreateUserResponse.postDelayed(runnableForCreateUserResponse, timeOutMills);
    }

    private void stopForCreateUserResponse() {
        if (handlerForCreateUserResponse != null) {
            handlerForCreateUserResponse.removeCallbacks(runnableForCreateUserResponse);
        }
        runnableForCreateUserResponse = null;
    }

    /**
     * Each registration round allows one consent write from startBeforeUserControlPoint plus up to
     * five rewrites: countIndividualRetry 0 to 4 rewrites and counts to 5. At 5 the round ends;
     * the first ended round registers again, and the second asks the client to reset the scale and
     * clears both counters.
     */
    private void checkAndReAttempt() {

        if (countIndividualRetry < individualRetry) {
            addLog("BF720 Workflow Change: "+" write UserControlPoint, User index :"+currentUserIndex+", consent code :"+consentCode,true);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, currentUserIndex, consentCode);
            countIndividualRetry++;
            startForCreateUserResponse();
        } else {
            countRetry++;
            if (countRetry == 1) {
                writeConsentCodeFroNewUser();
                countIndividualRetry = 0;
            } else if (countRetry == 2) {
                countIndividualRetry = 0;
                countRetry = 0;
                if (bleNewScaleCallBack != null) {
                    bleNewScaleCallBack.isNeedToResetScale();
                }
                addLog("BF720 Workflow Change: Scale reset dialog after all retries",true);
            }
        }
    }

    /**
     * Writes the current time, then after 1500 ms writes the register-user command with the stored
     * consent code. The scale's register response is then handled in the UCP 0x01 branch.
     */
    private void writeConsentCodeFroNewUser() {
        // Any pending create-user response timeout is cancelled first, so an old timeout cannot
        // fire during the new registration.
        stopHandlerForUserControlPoint();
        addLog("BF720 Workflow Change: Characteristic: write CurrentTime",true);
        scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
        handlerForUserControlPoint = new Handler(Looper.getMainLooper());
        runnableForUserControlPoint = new Runnable() {
            @Override
            public void run() {
                addLog("BF720 Workflow Change: Characteristic: write UserControlPoint, ConsentCode :"+consentCode+", retry :"+countRetry ,true);
                scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, consentCode);
            }
        };

        handlerForUserControlPoint.postDelayed(runnableForUserControlPoint, 1500);
    }

    /**
     * Cancels the create-user response timeout and clears its runnable.
     */
    private void stopHandlerForUserControlPoint() {
        if (handlerForCreateUserResponse != null) {
            handlerForCreateUserResponse.removeCallbacks(runnableForCreateUserResponse);
        }
        runnableForCreateUserResponse = null;
    }

    /**
     * Empty buffers are not reported. The callback receives the buffer itself, which is cleared
     * right after the call, so a receiver must copy any packages it keeps.
     */
    private void sendBroadcastMeasurementReceived() {
        if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
            if(bleNewScaleCallBack!=null)
                bleNewScaleCallBack.receivedMeasurement(receivedMeasurements);
            receivedMeasurements.clear();
        }
    }

    /**
     * Asks setDescriptor to queue one descriptor write. The result then arrives in
     * onDescriptorWrite. A failure that cannot be queued is retried while attempts remain, and
     * otherwise the connection is dropped.
     */
    private void writeNextDescriptor(BluetoothGattCharacteristic x) {
        // An index equal to the list size means every descriptor has been handled, so nothing is
        // written.
        if (indexOfCharacteristicDescriptorWrite == bluetoothGattCharacteristicDescriptor.size()) return;

        // The assignment is intended: it records whether a write is pending, which
        // onDescriptorWrite checks before advancing.
        if (isDescriptorWrite = setDescriptor(x)) {
            addLog("writeNextDescriptor",SupportedServices.lookup(x.getUuid().toString(), "Unknown Service") + " SUCCESS",false);
        } else {
            addLog("writeNextDescriptor",SupportedServices.lookup(x.getUuid().toString(), "Unknown Service") + " FAILED",false);
            // With the budget of 2, the first failure leaves 1 and retries the same entry; the
            // second leaves 0 and calls BackgroundDisconnect.
            descriptorAttemptCounter--;
            if (descriptorAttemptCounter > 0) {
                writeNextDescriptor(bluetoothGattCharacteristicDescriptor.get(indexOfCharacteristicDescriptorWrite));
            } else {
                BackgroundDisconnect();

            }
        }
    }

    private void writeDateTime() {
        // Clearing the flag makes the write response call scaleAfterWriteTime, marking setup as
        // complete for the client.
        isNeedToWriteTimeOnly = false;
        scaleCommonBLE.writeCurrentTime(this.getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
    }

    /*
     * ************************  PUBLIC FUNCTION **************************************
     */

    // Read User list
    public void readUserList() {
        // The list is emptied first, so the notifications of this read rebuild it from scratch.
        if (receivedUserList != null)
            receivedUserList.clear();
        scaleCommonBLE.readUserList(this.getApplicationContext(), TAG, mBluetoothGatt, CustomBF720_UserList);
    }

    // Read Scale setting
    public void readScaleSetting() {
        // Clearing isReadAllScaleInfo makes the response go straight to getScaleSetting without
        // starting the info chain.
        isReadAllScaleInfo = false;
        scaleCommonBLE.readScaleSetting(this.getApplicationContext(), TAG, mBluetoothGatt, CustomBF720_ScaleSetting);
    }

    // Write Scale setting
    public void writeScaleData(int weightUnit, int measurementMode, int displayMode, String scaleName, String scalePassword) {
        // The ScaleCommonBLE call is given Scale.ScaleType.BF600 as the scale type on every write.
        scaleCommonBLE.writeScaleSetting(this.getApplicationContext(), TAG, mBluetoothGatt, BF720ScaleService.CustomBF720_ScaleSetting, weightUnit, measurementMode, displayMode, Scale.ScaleType.BF600, scaleName, scalePassword);
    }

    // Create user
    public void createUser(int consentCode) {
        // Stores the consent code for the retries and marks creation so UCP responses take the
        // create-user path. The time write that opens registration then skips scaleAfterWriteTime.
        this.consentCode = consentCode;
        this.isForCreateUser = true;
        isNeedToWriteTimeOnly = true;
        writeConsentCodeFroNewUser();
    }

    // write user info
    public void writeUserData(String initial, int height, int gender, int activityLeves, String birthday, int databaseChangeIncrement) {
        // The values are stored first because the write chain in onCharacteristicWrite reads them
        // one step at a time after this call returns.
        this.initial = initial;
        this.height = height;
        this.gender = gender;
        this.activityLevel = activityLeves;
        this.Dob = birthday;
        this.databaseChangeIncrement = databaseChangeIncrement;
        // The birthday must be in the form yyyy-MM-ddTHH:mm:ss.SSS. On a parse failure the parts
        // stay blank, parseInt throws, and the calendar keeps today's date, so today's date is
        // written.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date = null;
        String yearStr = "",monthStr=" ",dateStr=" ";
        try {
            date = dateFormat.parse(birthday);
            SimpleDateFormat year = new SimpleDateFormat(("yyyy"));
            yearStr = year.format(date);
            SimpleDateFormat month = new SimpleDateFormat("MM");
            monthStr = month.format(date);
            SimpleDateFormat datee = new SimpleDateFormat("dd");
            dateStr = datee.format(date);

        } catch (Exception e) {
            log.error(TAG + " receiveUcpConsentCodeResponse writeUserData", e);
        }
        Calendar calendar = Calendar.getInstance();
        try {
            // Example: "1990-04-23T00:00:00.000" gives "1990", "04" and "23", so
            // calendar.set(1990, 3, 23) with the zero-based month 3 for April.
            calendar.set(Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1, Integer.parseInt(dateStr));
        } catch (NumberFormatException nfe) {
            log.error(TAG + "_writeUserData- bnd:", nfe);
        }

        Date dob = calendar.getTime();
        // The date-of-birth write starts the chain; its success callback writes gender next.
        scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, dob);
    }

    // take reference measurement
    public void takeRefMeasurement() {
        // The scale's result arrives later through takeMeasurementResponse.
        scaleCommonBLE.writeTakeMeasurement(this.getApplicationContext(), TAG, mBluetoothGatt, CustomBF720_TakeMeasurement);
    }

    // update user
    public void reConnectService(int userIndex, int consentCode) {
        HMLogger.writeDetailLogs(this.getApplicationContext(), "Detailed Logs : ", TAG + " reConnectService => userIndex" + userIndex + " : consentCode : " + consentCode, 1, true);
        // Only one update runs at a time until a connection change or a create-user success clears
        // the flag.
        if (isUserWritingOnScale) {
            return;
        }
        // Clearing creation mode routes the consent response to receiveUCPCodeResponse.
        this.isForCreateUser = false;
        isUserWritingOnScale = true;
        scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentCode);
    }

    public void readScaleSettingAndInfo() {
        // Setting the flag makes the scale-setting response start the chained info reads, which
        // end in getScaleInfo.
        isReadAllScaleInfo = true;
        scaleCommonBLE.readScaleSetting(this.getApplicationContext(), TAG, mBluetoothGatt, CustomBF720_ScaleSetting);
    }

    public void deleteUser(int userIndex, int consentCode) {
        // The flag makes the consent response send the delete command, and the delete response
        // reaches userDeleteFromScaleResponse.
        this.isCalledFromDeleteUser = true;
        scaleCommonBLE.writeUcpConsentCode(this.getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentCode);
    }

    /**
     * Returns the result of disconnectDevice while connected; otherwise it only asks the service
     * to stop and returns true.
     */
    public boolean disconnectDeviceBF720() {
        if (isConnected) {
            return disconnectDevice();
        }
        stopSelf();
        return true;
    }

    public void readDBIncrement() {
        scaleCommonBLE.readDatabaseChangeIncrement(this.getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
    }

    private void unregisterReceiverBondStateChangeReceiver() {
        // The flag keeps the receiver from being unregistered twice, since unregisterReceiver
        // throws for a receiver that is not registered.
        if (isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = false;
            unregisterReceiver(bondStateChangeReceiver);
        }
    }

    private void registerReceiverBondStateChangeReceiver() {
        // Registering only once avoids duplicate deliveries, because the bonding path can run
        // again on a second discovery.
        if (!isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = true;
            registerReceiver(bondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBluetoothGatt == null || mBluetoothGatt.getDevice() == null) {
                return;
            }
            // The state is read from the connected scale, not from the broadcast, so a bond change
            // of any device makes it re-check the scale.
            deviceBondState = mBluetoothGatt.getDevice().getBondState();

            switch (deviceBondState) {
                case BluetoothDevice.BOND_BONDED:
                    addLog(TAG, "Device Bonded", true);
                    // Running discovery again makes onServicesDiscovered see the bonded state and
                    // start enabling descriptors.
                    mBluetoothGatt.discoverServices();
                    unregisterReceiverBondStateChangeReceiver();
                    break;
                case BluetoothDevice.BOND_BONDING:
                    addLog(TAG, "Bonding Device", true);
                    break;
                case BluetoothDevice.BOND_NONE:
                    log.info(TAG + " : BF720 : bondStateChangeReceiver : BOND_NONE : ");
                    break;
            }
        }
    };

    /**
     * Builds the fixed write order: weight measurement, database change increment, body
     * composition, user control point, user list, take measurement, current time. It starts with
     * index 0 only when at least one of these was cached.
     */
    private void writeAllDescriptor() {
        if (WeightScaleMeasurement != null || BodyCompositionMeasurement != null || DatabaseChangeIncrement != null
                || UserControlPoint != null || CustomBF720_UserList != null
                || CustomBF720_TakeMeasurement != null || CurrentTime != null) {
            bluetoothGattCharacteristicDescriptor = new ArrayList<>();
            bluetoothGattCharacteristicDescriptor.add(WeightScaleMeasurement);
            bluetoothGattCharacteristicDescriptor.add(DatabaseChangeIncrement);
            bluetoothGattCharacteristicDescriptor.add(BodyCompositionMeasurement);
            bluetoothGattCharacteristicDescriptor.add(UserControlPoint);
            bluetoothGattCharacteristicDescriptor.add(CustomBF720_UserList);
            bluetoothGattCharacteristicDescriptor.add(CustomBF720_TakeMeasurement);
            bluetoothGattCharacteristicDescriptor.add(CurrentTime);
            indexOfCharacteristicDescriptorWrite = 0;
            writeNextDescriptor(bluetoothGattCharacteristicDescriptor.get(indexOfCharacteristicDescriptorWrite));
        }
    }

    /**
     * Turns on local notification for the characteristic and queues a write to its configuration
     * descriptor. It returns false when there is no adapter or handle, and when anything throws,
     * such as a null characteristic or a missing descriptor.
     */
    public boolean setDescriptor(BluetoothGattCharacteristic x) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return false;
        }
        try {
            mBluetoothGatt.setCharacteristicNotification(x, true);
            // This is the standard Client Characteristic Configuration descriptor that enables
            // notifications and indications on the remote side.
            BluetoothGattDescriptor descriptor = x.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

            // Weight, body composition and user control point use indications; database change
            // increment, user list, take measurement and current time use notifications.
            if (x.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement) ||
                    x.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement) ||
                    x.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {

                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else if (x.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement) ||
                    x.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF720_UserList) ||
                    x.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF720_TakeMeasurement) ||
                    x.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {

                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            // The platform's result only says whether the write was queued; the real outcome
            // arrives in onDescriptorWrite.
            return mBluetoothGatt.writeDescriptor(descriptor);

        } catch (Exception e) {
            log.error(TAG + " " + e.getMessage());
            return false;
        }
    }

    /**
     * Renders each byte as two upper-case hex digits with a trailing space, for example {0x0A,
     * (byte) 0xFF} becomes "0A FF ".
     */
    private String byteArrayToString(byte[] b) {
        StringBuilder str = new StringBuilder(b.length);
        for (byte x : b) {
            str.append(String.format("%02X ", x));
        }
        return str.toString();
    }

    @Override
    public void onDestroy() {
        addLog("onDestroy","destroy Service",false);
        this.stopForeground(true);
        unregisterReceiverBondStateChangeReceiver();
        stopScanningDevices();
        this.stopSelf();
        super.onDestroy();
    }

    /**
     * Single-argument form: always written, with an empty source and the last flag true.
     */
    private void addLog(String logMessage) {
        addLog(" ",logMessage,true,true);
    }

    /**
     * Writes only when showDetailLog is true, with an empty source and the last flag true.
     */
    private void addLog(String logMessage,boolean showDetailLog) {
        addLog("",logMessage,showDetailLog,true);
    }

    /**
     * Same as the message-and-flag form but passes false as the last flag to HMLogger.
     */
    private void addLog(String from,String logMessage,boolean showDetailLog) {

        addLog(from,logMessage,showDetailLog,false);
    }

    /**
     * Nothing is written when showDetailLog is false, so calls that pass false, as in
     * writeNextDescriptor and onDestroy, produce no output. The last flag is forwarded to HMLogger
     * as given.
     */
    private void addLog(String from,String logMessage,boolean showDetailLog,boolean isNotTimeStamp) {
        if(showDetailLog) {
            HMLogger.writeDetailLogs(BF720ScaleService.this.getApplicationContext(), HMLogger.LoggerFileType.ScaleLog, TAG, from, logMessage,isNotTimeStamp);
        }
    }

    /**
     * Picks the name in order: scan record name, then the device's cached name, then the first
     * name record in the parsed advertisement.
     */
    private String getDeviceName(ScanResult scanResult, List<AdvertisementRecord> advertisementRecordList) {
        String deviceNameFromScanRecord = "";
        try {
            if (scanResult != null) {
                deviceNameFromScanRecord = scanResult.getScanRecord().getDeviceName();
                if (deviceNameFromScanRecord == null) {
                    deviceNameFromScanRecord = scanResult.getDevice().getName();
                    if (deviceNameFromScanRecord == null) {
                        for (AdvertisementRecord advertisementRecord : advertisementRecordList) {
                            // AD type 0x09: complete local name
                            if (advertisementRecord.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceNameFromScanRecord = AdvertisementRecord.getName(advertisementRecord);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (AdvertisementRecord advertisementRecord : advertisementRecordList) {
                    // AD type 0x09: complete local name
                    if (advertisementRecord.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceNameFromScanRecord = AdvertisementRecord.getName(advertisementRecord);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the name found so far is kept and returned.
            log.error("BF720ScaleService", e.getMessage());
        }

        // The result is never null: a missing name becomes an empty string, and surrounding
        // whitespace is trimmed.
        return deviceNameFromScanRecord != null ? deviceNameFromScanRecord.trim() : "";
    }

    public void forceConnect(BluetoothDevice bleDevice) {
        // Skips the connect when the BluetoothManager already reports a GATT connection to the
        // device.
        if (!isDeviceConnected(bleDevice)) connectDevice(bleDevice);
    }

    /**
     * Asks BluetoothManager for the device's GATT state, unlike the isDeviceConnected field, which
     * only marks that a connect was started.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        int state = ((BluetoothManager) this.getApplicationContext().getSystemService(BLUETOOTH_SERVICE)).getConnectionState(device, BluetoothProfile.GATT);
        return state == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean disconnectDevice() {

        log.debug(TAG + " disconnectDevice called : mBluetoothGatt => " + mBluetoothGatt);
        try {
            if (mBluetoothGatt != null) {
                if (mBluetoothGatt.getDevice() != null) {
                    String name = mBluetoothGatt.getDevice().getName();

                    mBluetoothGatt.disconnect();

                    // Cached profile values go back to the defaults 3, null, 0 and 170 rather than
                    // -1, and the buffer is replaced with a new empty list.
                    receivedActivityLevel = 3;
                    receivedDateOfBirth = null;
                    receivedGender = 0;
                    receivedHeight = 170;
                    receivedUserList = null;
                    receivedDatabaseChangedIncrement = -1;
                    receivedScaleSetting = null;
                    receivedSoftwareRevisionString = null;
                    receivedReferWeightBf = null;
                    receivedFirmwareRevisionString = null;
                    receivedMeasurements = new ArrayList<>();

                    mBluetoothGatt = null;
                }
            }

            stopScanningDevices();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "disconnectDevice:5", e);
            log.error(TAG + e.getMessage());
            return false;
        }

    }

    /**
     * Like disconnectDevice, but it resets the cached values and cancels the timer even when there
     * is no handle; it is used when setup cannot finish.
     */
    public void BackgroundDisconnect() {
        log.debug(TAG + " BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt);

        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String name = mBluetoothGatt.getDevice().getName();

                mBluetoothGatt.disconnect();
                addLog("Disconnected with the device : "+name," MAC Address => "+mBluetoothGatt.getDevice().getAddress(),true);
            }
        } catch (Exception e) {
            Log.e(TAG, "BackgroundDisconnect", e);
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
        receivedDatabaseChangedIncrement = -1;
        receivedScaleSetting = null;
        receivedSoftwareRevisionString = null;
        receivedReferWeightBf = null;
        receivedFirmwareRevisionString = null;
        receivedMeasurements = new ArrayList<>();

        mBluetoothGatt = null;
        stopScanningDevices();

    }

    /**
     * Builds a text dump of every service, characteristic and descriptor with their ids, types,
     * properties and permissions; it returns an empty string for a null handle.
     */
    private String checkServicesCharacteristicsDescriptors(BluetoothGatt bluetoothGatt) {
        String supportedServicesString = "";

        if (bluetoothGatt != null) {

            for (BluetoothGattService service : bluetoothGatt.getServices()) {
                supportedServicesString += "\n\n\nservice => " + service.getUuid().toString() + " (InstanceId = " + service.getInstanceId() + ") " + " (Type = " + service.getType() + ") " + "\n";

                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    supportedServicesString += "characteristic => " + characteristic.getUuid().toString() + " (InstanceId = " + characteristic.getInstanceId() + ") " + " (WriteType = " + characteristic.getWriteType() + ") " + " (Properties = " + characteristic.getProperties() + ") " + " (Permissions = " + characteristic.getPermissions() + ") " + "\n";

                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                        supportedServicesString += "descriptor => " + descriptor.getUuid().toString() + " (Permissions = " + descriptor.getPermissions() + ") " + "\n";

                    }
                }
            }
        }
        return supportedServicesString;
    }

    public boolean showConsentCodeForExistingUser(int userIndex) {
        // Returns the ScaleCommonBLE result, or false if scaleCommonBLE has not been created yet.
        if (scaleCommonBLE != null) {
            return scaleCommonBLE.showConsentCodeForExistingUser(getApplicationContext(), TAG, mBluetoothGatt, CustomBF720_UserList, userIndex);
        }
        return false;
    }

    public void setBindService(boolean isBind) {
        // Lets the client set the bound state directly; the timer task relies on it to decide
        // whether to keep scanning.
        this.isBind = isBind;
    }

    public void setScaleCallBack(BleNewScaleCallBack bleNewScaleCallBack){
        // All results and events go through this callback, and every call site checks it for null.
        this.bleNewScaleCallBack = bleNewScaleCallBack;
    }
    public void setServiceConnection(ServiceConnection svc){
        this.serviceConnection = svc;
    }

    /**
     * Returning the outer instance gives a bound client direct access to the public methods and
     * callback setter.
     */
    public class BF720Binder extends Binder {
        public BF720ScaleService getService() {
            return BF720ScaleService.this;
        }
    }
}
