/*
 * Finds a BLE device advertising the name BF105, connects to it, maps its GATT characteristics by
 * UUID and enables indications or notifications on them. It then performs the reads and writes
 * requested through start-intent extras. GATT callbacks parse the returned bytes into static or
 * instance fields and announce them as broadcasts limited to this app's package, using the action
 * constants that scaleIntentFilter gathers. A Timer restarts the LE scan on a fixed period while
 * unconnected, and some connection failures are retried before scanning resumes. Multi-step
 * operations are spaced by Handler delays rather than by waiting for each callback, which keeps
 * requests from overlapping.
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
 * Started through startService. onStartCommand tests each boolean extra in turn, so one intent
 * carrying several extras runs every matching action in the order the checks appear.
 */
public class BF105ScaleService extends Service {

    // broadcast events
    public final static String BF105GATT_CHARACTERISTIC_CHANGED = "BF105GATT_CHARACTERISTIC_CHANGED";
    public final static String BF105GATT_CHARACTERISTIC_READ = "BF105GATT_CHARACTERISTIC_READ";
    public final static String BF105GATT_CHARACTERISTIC_WRITE = "BF105GATT_CHARACTERISTIC_WRITE";
    public final static String BF105GATT_DESCRIPTOR_READ = "BF105GATT_DESCRIPTOR_READ";
    public final static String BF105GATT_DESCRIPTOR_WRITE = "BF105GATT_DESCRIPTOR_WRITE";
    public final static String BF105GATT_CONNECTED = "BF105GATT_CONNECTED";
    public final static String BF105GATT_CONNECTING = "BF105GATT_CONNECTING";
    /**
     * Sent from the STATE_DISCONNECTED branch of onConnectionStateChange, with the GATT status in
     * the ResponseValue extra.
     */
    public final static String BF105GATT_DISCONNECTED = "BF105GATT_DISCONNECTED";
    public final static String BF105GATT_SERVICE_DISCOVERED = "BF105GATT_SERVICE_DISCOVERED";
    /**
     * Sent after a CurrentTime read is parsed. The intent carries no extras; the parsed value
     * stays in receivedCurrentTime.
     */
    public static final String RECEIVED_BF105CurrentTime = "RECEIVED_BF105CurrentTime";
    // Incoming success status events
    public final static String RECEIVED_BF105AllowedToWriteDateTime = "RECEIVED_BF105AllowedToWriteDateTime";
    /**
     * Sent when a register-user response reports success. Its extras are ConsentCode, the code
     * kept in consentcode, and UserIndex, the index the device assigned.
     */
    public final static String RECEIVED_BF105UcpRegisterUserResponse = "RECEIVED_BF105UcpRegisterUserResponse";
    public final static String RECEIVED_BF105UcpConsentCodeResponse = "RECEIVED_BF105UcpConsentCodeResponse";
    public final static String RECEIVED_BF105UcpDeleteUserResponse = "RECEIVED_BF105UcpDeleteUserResponse";
    /**
     * Sent in three cases: a successful write to the target-weight characteristic, a writeUserData
     * command whose TargetWeight is 0 (no extras), and a TakeMeasurement notification (with
     * ResponseValue).
     */
    public final static String RECEIVED_BF105TakeMeasurementResponse = "RECEIVED_BF105TakeMeasurementResponse";
    // Incoming data events
    public final static String RECEIVED_BF105BleConnected = "RECEIVED_BF105BleConnected";
    public final static String RECEIVED_BF105BleDisconnected = "RECEIVED_BF105BleDisconnected";
    /**
     * Sent from a scan callback just before connectDevice is called, with the MACAddress,
     * DeviceName and RSSI of the advertising device.
     */
    public final static String RECEIVED_BleBF105Found = "RECEIVED_BleBF105Found";
    public static final String RECEIVED_BF105WeightScaleFeature = "RECEIVED_BF105WeightScaleFeature";
    public static final String RECEIVED_BF105BodyCompositionFeature = "RECEIVED_BF105BodyCompositionFeature";
    /**
     * Sent after a DatabaseChangeIncrement read is parsed. It is also sent 7 s after an
     * updateUserData command without any read, and in that case receivers see whatever
     * receivedDatabaseChangedIncrement already held.
     */
    public final static String RECEIVED_BF105DatabaseChangedIncrement = "RECEIVED_BF105DatabaseChangedIncrement";
    public final static String RECEIVED_BF105DateOfBirth = "RECEIVED_BF105DateOfBirth";
    public final static String RECEIVED_ReadBF105DatabaseChangedIncrement = "RECEIVED_ReadBF105DatabaseChangedIncrement";
    public final static String RECEIVED_BF105Gender = "RECEIVED_BF105Gender";
    public final static String RECEIVED_BF105Height = "RECEIVED_BF105Height";
    public static final String RECEIVED_BF105UserIndex = "RECEIVED_BF105UserIndex";
    public final static String RECEIVED_BF105ActivityLevel = "RECEIVED_BF105ActivityLevel";
    public static final String RECEIVED_BF105Initials = "RECEIVED_BF105Initials";
    public static final String RECEIVED_BF105TargetWeight = "RECEIVED_BF105TargetWeight";
    public static final String RECEIVED_BF105ScaleSetting = "RECEIVED_BF105ScaleSetting";
    /**
     * Sent when a user-list notification whose first byte is not 0x00 arrives. Its extras are
     * ResponseValue (that byte), UserIndex (the number of entries collected) and userListFor.
     */
    public static final String RECEIVED_BF105UserList = "RECEIVED_BF105UserList";
    public static final String RECEIVED_BF105ReferWeightBf = "RECEIVED_BF105ReferWeightBf";
    public static final String RECEIVED_BF105BatteryLevel = "RECEIVED_BF105BatteryLevel";
    public static final String RECEIVED_BF105HardwareRevisionString = "RECEIVED_BF105HardwareRevisionString";
    public static final String RECEIVED_BF105FirmwareRevisionString = "RECEIVED_BF105FirmwareRevisionString";
    public static final String RECEIVED_BF105SoftwareRevisionString = "RECEIVED_BF105SoftwareRevisionString";
    public static final String RECEIVED_BF105DeviceInformation = "RECEIVED_BF105DeviceInformation";
    /**
     * Carries the collected measurement packages as one JSON string in the Measurements extra.
     */
    public static final String RECEIVED_BF105Measurement = "RECEIVED_BF105Measurement";
    /**
     * Sent from the finally block of the BLE_CONN_FAILED branch, so it goes out even when the
     * cleanup there throws. Its deviceName extra is always "BF105".
     */
    public static final String GATT_CONNECTION_FAILED_BF105 = "GATT_CONNECTION_FAILED_BF105";
    public static final int STATUS_UNKNOWN_ERROR = 0x0F;
    public static final int STATUS_GATT_DEACTIVATED = 0x02;
    /**
     * Returned by forceConnect when the system already reports a GATT connection to the device. It
     * has the same value, 3, as STATUS_ACTIVE_CONNECTION_EXISTS.
     */
    public static final int STATUS_ACTIVE_CONNECTI = 0x03;
    /**
     * Returned by forceConnect once it has started a new connection attempt, not once the
     * connection succeeds.
     */
    public final static int STATUS_SUCCESS = 1;
    public static final int STATUS_ACTIVE_CONNECTION_EXISTS = 3;
    private static final String TAG = BF105ScaleService.class.getSimpleName();
    /**
     * The characteristic references below are assigned in onServicesDiscovered by matching UUID
     * strings. Because they are static, each keeps the object from the last discovery that matched
     * it until a later discovery replaces it. A reference that was never matched stays null and is
     * passed to the scaleCommonBLE helpers as it is.
     */
    public static BluetoothGattCharacteristic WeightScaleFeature;
    public static BluetoothGattCharacteristic WeightScaleMeasurement;
    public static BluetoothGattCharacteristic BodyCompositionFeature;
    public static BluetoothGattCharacteristic BodyCompositionMeasurement;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF105_Obbetia1;
    public static BluetoothGattCharacteristic DateOfBirth;
    public static BluetoothGattCharacteristic Gender;
    public static BluetoothGattCharacteristic Height;
    public static BluetoothGattCharacteristic UserIndex;
    public static BluetoothGattCharacteristic CustomBF105_ActivityLevel;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF105_Initials;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF105_TargetWeight;
    public static BluetoothGattCharacteristic DatabaseChangeIncrement;
    public static BluetoothGattCharacteristic UserControlPoint;
    public static BluetoothGattCharacteristic CustomBF105_ScaleSetting;
    public static BluetoothGattCharacteristic CustomBF105_UserList;
    public static BluetoothGattCharacteristic CustomBF105_TakeMeasurement;
    public static BluetoothGattCharacteristic CurrentTime;
    public static BluetoothGattCharacteristic BatteryLevel;
    public static BluetoothGattCharacteristic ManufacturerNameString;
    public static BluetoothGattCharacteristic ModelNumberString;
    public static BluetoothGattCharacteristic HardwareRevisionString;
    public static BluetoothGattCharacteristic FirmwareRevisionString;
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    /**
     * Starts in background mode. In that mode the Obbetia1 branch only collects completed packages
     * and does not broadcast them.
     */
    public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
    /**
     * Set true only in the successful STATE_CONNECTED branch and false in the failure and
     * disconnect branches. Both scan callbacks and the timer task read it to decide whether to
     * connect or scan.
     */
    public static boolean isConnected = false;
    /**
     * Static, and replaced by the gatt argument at the start of onConnectionStateChange and
     * onServicesDiscovered, so it follows whichever connection last reported. Disconnect paths set
     * it to null. The read and write helpers receive whatever value it holds at the moment a
     * delayed step runs.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    public static ReceivedMeasurementPackage tmpMeasurement;
    /**
     * Created in onCreate and set to null by BackgroundDisconnect and disconnectDevice. It is
     * created again on demand when the next package completes.
     */
    public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;
    /**
     * -1 means never read in this process and -2 means the scale sent the all-FF value. Both
     * disconnect methods reset it to 0.
     */
    public static long receivedDatabaseChangedIncrement = -1;
    public static Date receivedDateOfBirth = null;
    /**
     * For gender, height and activity level, -1 means never read and -2 means the first byte read
     * was 0xFF. The disconnect methods reset them to 0, 170 and 3 rather than to -1.
     */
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
     * Posts the consent-code write that follows a successful register-user response by 500 ms.
     */
    protected Handler h = new Handler();
    /**
     * Defaults to 1234 and is replaced by the code from each intent that writes or registers a
     * consent code. The stored value is reused for the consent write after registration and for
     * the rewrite after a status-133 write result. Because it is static, it survives between
     * service instances in one process.
     */
    private static int consentcode = 1234;
    /**
     * True after startScanningDevice and false after stopScanningDevice. The timer task reads it
     * to alternate between starting and stopping the scan.
     */
    private static boolean currentScanningMode = false;
    private Logger log = null;
    private boolean isScanningBluetooth = false;
    private BluetoothAdapter mBluetoothAdapter;
    private ScanCallback mScanCallback = null;
    /**
     * Stops startScanningDevice from starting a scan that is already running. It is set false only
     * when the scan is stopped while the adapter is enabled.
     */
    private boolean mIsScanning = false;
    /**
     * Holds the keys BF105MACAddress, isBF105DisconnectedButAdded and ConnectionStatusBF105, plus
     * the last connection's name, address and time. It is assigned in onCreate, so the scan and
     * GATT callbacks depend on onCreate having run.
     */
    private SharedPreferences sharedPreferences = null;
    // Incoming data from weight scale
    public byte[] receivedWeightScaleFeature = null;
    /**
     * Unlike most received values these are instance fields, so they are lost with the service
     * instance. -1 or null means not yet read; after a read, -2 or null means the first byte was
     * 0xFF.
     */
    public byte[] receivedBodyCompositionFeature = null;
    public int receivedUserIndex = -1;
    public String receivedInitials = null;
    public int receivedTargetWeight = -1;
    public Date receivedCurrentTime = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private TimerTask timerTask = null;
    private Timer timer = null;
    private byte advertisementByte;
    /**
     * Counts write callbacks with status 133 since the service was created. Only the first two of
     * them rewrite the consent code.
     */
    private int reWriteOn133 = 0;
    private Scale scale;
    /**
     * mHandler1 to mHandler8 each carry one step of writeDescriptor and are cleared together by
     * removeHandlers. mHandler9 carries the delayed rescan after the retry limit and is cleared
     * only in onDestroy.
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
     * Stops startScanningDevices from scheduling a second timer while one is pending. cancelTask
     * and the end of each timer run set it back to false.
     */
    private boolean isTimerCalledOnce;
    private BluetoothGattCharacteristic IEEE11073_20601;
    private BluetoothGattCharacteristic SystemID;
    private BluetoothGattCharacteristic PnP_ID;
    private BluetoothGattCharacteristic CustomBF105_ReferWeightBf;
    /**
     * Index used in consent-code writes, set by the intents that write a consent code. The
     * register-response handler uses its own local index instead of this field.
     */
    int userIndex = 0;
    private ScanSettings mScanSettings = null;
    private boolean fromScale = false;
    private ScaleCommonBLE scaleCommonBLE;
    /**
     * Set to DeviceInformation by a ReadBatteryLevel command that carried a UserListFor extra. It
     * is attached to the next user-list broadcast and then cleared, so it labels only one list.
     */
    private String userListFor = "";
    /**
     * Set true as soon as connectDevice begins, before the link is up, so scan results that arrive
     * during the attempt do not start a second connection. The failure and disconnect branches
     * clear it.
     */
    private boolean isDeviceConnected = false;
    private final IBinder myBinder = new MyBinder();
    /**
     * A DeleteUser command first writes the consent code. This flag makes the consent response
     * send the delete-user write instead of broadcasting the consent result, and it is cleared
     * when that happens.
     */
    private boolean isCalledFromDeleteUser = false;
    private BluetoothDevice bluetoothDevice;
    /**
     * Read after connecting and after discovery, and refreshed by bondStateChangeReceiver. It only
     * feeds logging and the receiver's switch.
     */
    private int deviceBondState;

    /**
     * The scan callback built here uses log, sharedPreferences and mBluetoothAdapter, which are
     * assigned only in onCreate, so scanning must not start before onCreate has run.
     */
    public BF105ScaleService() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Parses the raw advertising bytes so getDeviceName can fall back to the
                // local-name record when neither the scan record nor the device reports a name.
                List<AdvertisementRecord> adRecord = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
                String deviceName = getDeviceName(result, adRecord);
                Log.d(TAG + "onscanresult", "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
                if (uuids != null && uuids.size() > 0) {
                    for (ParcelUuid parcelUuid : uuids) {
                        Log.d("DeviceName", "Complete device name : " + deviceName + "\n" + "List of services : " + parcelUuid.getUuid().toString());
                    }
                }
                log.debug(TAG + " DeviceName : " + deviceName + " : BF105MACAddress => " + sharedPreferences.getString("BF105MACAddress", null) + " isConnected => " + isConnected + ",isDeviceConnected:" + isDeviceConnected + ", isBF105DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF105DisconnectedButAdded", false) + " isDeviceConnected => " + isDeviceConnected);
                // Reconnect path: a BF105 whose address equals the stored BF105MACAddress, seen
                // while not connected, sets isBF105DisconnectedButAdded. It then connects to the
                // stored address unless a connection attempt is already under way.
                if (result.getDevice().getName() != null && !isConnected && result.getDevice().getName().equalsIgnoreCase("BF105") && sharedPreferences.getString("BF105MACAddress", null) != null && result.getDevice().getAddress() != null && sharedPreferences.getString("BF105MACAddress", null).equals(result.getDevice().getAddress())) {
                    sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", true).commit();

                    result.getDevice().getName();
                    BluetoothDevice device2 = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF105MACAddress", null));
                    if (!isDeviceConnected) {
                        broadcastUpdateAfterDeviceFound(RECEIVED_BleBF105Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                        connectDevice(device2);
                    }
                } else if (result.getDevice().getName() != null && !isConnected && result.getDevice().getName().equalsIgnoreCase("BF105") && !sharedPreferences.getBoolean("isBF105DisconnectedButAdded", false) && result.getDevice().getName().equalsIgnoreCase("BF105") && !isDeviceConnected) {
                    broadcastUpdateAfterDeviceFound(RECEIVED_BleBF105Found, result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
                    connectDevice(result.getDevice());
                }
            }
        };
    }

    /**
     * Receivers register with this filter to get every action this service broadcasts, plus the
     * system bond-state action, without listing the actions themselves.
     */
    public static IntentFilter scaleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BF105GATT_CONNECTED);
        intentFilter.addAction(BF105GATT_CONNECTING);
        intentFilter.addAction(BF105GATT_DISCONNECTED);
        intentFilter.addAction(BF105GATT_SERVICE_DISCOVERED);
        intentFilter.addAction(BF105GATT_CHARACTERISTIC_WRITE);
        intentFilter.addAction(BF105GATT_CHARACTERISTIC_READ);
        intentFilter.addAction(BF105GATT_CHARACTERISTIC_CHANGED);
        intentFilter.addAction(BF105GATT_DESCRIPTOR_WRITE);
        intentFilter.addAction(BF105GATT_DESCRIPTOR_READ);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(RECEIVED_BF105BleConnected);
        intentFilter.addAction(RECEIVED_BF105BleDisconnected);
        intentFilter.addAction(RECEIVED_BleBF105Found);
        intentFilter.addAction(RECEIVED_BF105AllowedToWriteDateTime);
        intentFilter.addAction(RECEIVED_BF105UcpRegisterUserResponse);
        intentFilter.addAction(RECEIVED_BF105UcpConsentCodeResponse);
        intentFilter.addAction(RECEIVED_BF105UcpDeleteUserResponse);
        intentFilter.addAction(RECEIVED_BF105TakeMeasurementResponse);
        intentFilter.addAction(RECEIVED_BF105WeightScaleFeature);
        intentFilter.addAction(RECEIVED_BF105BodyCompositionFeature);
        intentFilter.addAction(RECEIVED_BF105DatabaseChangedIncrement);
        intentFilter.addAction(RECEIVED_BF105DateOfBirth);
        intentFilter.addAction(RECEIVED_BF105Gender);
        intentFilter.addAction(RECEIVED_BF105Height);
        intentFilter.addAction(RECEIVED_BF105UserIndex);
        intentFilter.addAction(RECEIVED_BF105ActivityLevel);
        intentFilter.addAction(RECEIVED_BF105Initials);
        intentFilter.addAction(RECEIVED_BF105TargetWeight);
        intentFilter.addAction(RECEIVED_BF105ScaleSetting);
        intentFilter.addAction(RECEIVED_BF105UserList);
        intentFilter.addAction(RECEIVED_BF105ReferWeightBf);
        intentFilter.addAction(RECEIVED_BF105CurrentTime);
        intentFilter.addAction(RECEIVED_BF105BatteryLevel);
        intentFilter.addAction(RECEIVED_BF105HardwareRevisionString);
        intentFilter.addAction(RECEIVED_BF105FirmwareRevisionString);
        intentFilter.addAction(RECEIVED_BF105SoftwareRevisionString);
        intentFilter.addAction(RECEIVED_BF105DeviceInformation);
        intentFilter.addAction(RECEIVED_BF105Measurement);
        intentFilter.addAction(GATT_CONNECTION_FAILED_BF105);
        return intentFilter;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Binding returns no binder, so callers drive the service through start intents and listen for
     * its broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * If the device has no Bluetooth adapter, mBluetoothLeScanner and mScanSettings stay null. The
     * scan methods then return without scanning, because they test the adapter first.
     */
    @Override
    public void onCreate() {
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(
                Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        log = LoggerFactory.getLogger("scale_log");
        scaleCommonBLE = new ScaleCommonBLE();
        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder settingBuilder = new ScanSettings.Builder();
            // Low-latency mode favours quick discovery of the scale over battery use.
            settingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mScanSettings = settingBuilder.build();
        }
        super.onCreate();
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service with a null intent after
     * killing it, and the unguarded getBooleanExtra calls below rely on that. Every branch that
     * talks to the scale passes the static characteristic references, so it only works after
     * onServicesDiscovered has filled them.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Cleared on every command and set again only by WriteTakeMeasurement. A consent response
        // therefore triggers a take-measurement write only if no other command has arrived since.
        BleConstants.isCalledFromBF105WriteTakeMeasurement = false;
        // Starts the timer-driven scan cycle rather than a single scan.
        if (intent.getBooleanExtra("scale_scanning", false)) {
            fromScale = false;
            Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
            startScanningDevices();
        }
        // disconnectDevice removes the bond, drops the connection and stops the service; the scan
        // is then stopped as well.
        if (intent.getBooleanExtra("RemoveAndDisconnect", false)) {
            disconnectDevice();
            stop();
            stopScanningDevices();
        }
        // BackgroundDisconnect drops the connection and clears cached values as disconnectDevice
        // does, but it makes no removeBond call.
        if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
            BackgroundDisconnect();
            stop();
            stopScanningDevices();
        }
        if (intent.getBooleanExtra("StopScanning", false)) {
            stopScanningDevices();
        }
        // The user list is cleared before the read so that entries from this read do not join
        // entries from an earlier one. The 4 s delay keeps the read from being issued while the
        // time write is still pending.
        if (intent.getBooleanExtra("writeDateTime", false)) {
            // Uses the phone's clock at the moment the command is handled.
            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ReaduserList", "ReaduserList");
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_UserList);
                }
            }, 4000);
        }
        // Writes the consent code immediately. The device's reply arrives in
        // onCharacteristicChanged under the 0x02 branch.
        if (intent.getBooleanExtra("ReconnectUserData", false)) {
            Log.d("ReconnectUserData", "ReconnectUserData");
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            userIndex = intent.getIntExtra("UserIndex", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }
        if (intent.getBooleanExtra("ReadDbInc", false)) {
            scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
        }
        // Time is written first and the consent code 3 s later, so the second write is not issued
        // while the first is outstanding.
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
        // Unlike the other branches, this one reads its values from the lower-case extras
        // consentCode and userIndex.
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
        // The code is stored in consentcode because the register-user response handler writes it
        // again with the new index and includes it in its broadcast.
        if (intent.getBooleanExtra("UserControlPoint", false)) {
            final int consentFromCaller = intent.getIntExtra("ConsentCode", 1234);
            Log.d(TAG, TAG + " OnStartCommand : ConsentCode == ****");
            consentcode = consentFromCaller;
            scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, consentFromCaller);
        }
        // Writes the profile one field per second: date of birth at once, gender at 1 s, height at
        // 2 s, activity level at 3 s and the change increment at 4 s. The increment is read back
        // at 10 s. Defaults are gender 0, height 185, activity 3 and increment 0.
        if (intent.getBooleanExtra("updateScaleUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int DbIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final String Y = intent.getStringExtra("Year");
            String M = intent.getStringExtra("Month");
            String D = intent.getStringExtra("Day");
            Calendar dateOfBirth = Calendar.getInstance();
            try {
                // The month is converted to Calendar's zero-based month, so "3" becomes index 2
                // (March). If any part is missing or not a number, set is never reached and the
                // calendar keeps the current date, which is then written as the date of birth.
                dateOfBirth.set(Integer.parseInt(Y), (Integer.parseInt(M) - 1), Integer.parseInt(D));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateScaleUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            final Date DOB = dateOfBirth.getTime();
            Handler handler = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, DOB);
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
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_ActivityLevel, activityLevel);
                }
            }, 3000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, DbIncrement);
                }
            }, 4000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10000);
        }
        // Same sequence as updateScaleUserData but without the activity-level write, so nothing is
        // sent at 3 s.
        if (intent.getBooleanExtra("updateUserProfileData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int DbIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final String Year = intent.getStringExtra("Year");
            String Month = intent.getStringExtra("Month");
            String Day = intent.getStringExtra("Day");
            Calendar dateofBirth = Calendar.getInstance();
            try {
                dateofBirth.set(Integer.parseInt(Year), (Integer.parseInt(Month) - 1), Integer.parseInt(Day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateUserProfileData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            final Date DOB = dateofBirth.getTime();
            Handler handle = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, DOB);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, DbIncrement);
                }
            }, 4000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10000);
        }
        // Writes an increment of 1 whatever the extras say. At 7 s it broadcasts the increment
        // action without reading the value back, so receivers see the previously cached value.
        if (intent.getBooleanExtra("updateUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            String Year = intent.getStringExtra("Year");
            String Month = intent.getStringExtra("Month");
            String Day = intent.getStringExtra("Day");
            Calendar dateofBirth = Calendar.getInstance();
            try {
                dateofBirth.set(Integer.parseInt(Year), (Integer.parseInt(Month) - 1), Integer.parseInt(Day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            final Date DOB = dateofBirth.getTime();
            Handler handle = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, DOB);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_ActivityLevel, activityLevel);
                }
            }, 3000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1);
                }
            }, 4000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastUpdate(RECEIVED_BF105DatabaseChangedIncrement);
                }
            }, 7000);
        }
        // Steps here are 500 ms apart: date of birth at 0, then gender, height, activity level and
        // initials, and an increment of 1 at 2.5 s. At 5 s, a nonzero TargetWeight is written 500
        // ms later, and its successful write produces RECEIVED_BF105TakeMeasurementResponse. With
        // TargetWeight 0 that action is broadcast directly, so receivers get it either way.
        if (intent.getBooleanExtra("writeUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int targetWeight = intent.getIntExtra("TargetWeight", 70);
            final String initial = intent.getStringExtra("UserInitial");
            String Year = intent.getStringExtra("Year");
            String Month = intent.getStringExtra("Month");
            String Day = intent.getStringExtra("Day");
            Calendar dateofBirth = Calendar.getInstance();
            try {
                dateofBirth.set(Integer.parseInt(Year), (Integer.parseInt(Month) - 1), Integer.parseInt(Day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_writeUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            Date DOB = dateofBirth.getTime();
            Handler handle = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, DOB);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 500);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 1000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_ActivityLevel, activityLevel);
                }
            }, 1500);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF105_Initials, initial);
                }
            }, 2000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1);
                }
            }, 2500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (targetWeight != 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scaleCommonBLE.writeTargetWeight(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF105_TargetWeight, targetWeight);
                            }
                        }, 500);
                    } else {
                        broadcastUpdate(RECEIVED_BF105TakeMeasurementResponse);
                    }
                }
            }, 5000);
        }
        // Writes the take-measurement command directly. The flag also makes a consent response
        // that arrives before the next command send the command again.
        if (intent.getBooleanExtra("WriteTakeMeasurement", false)) {
            BleConstants.isCalledFromBF105WriteTakeMeasurement = true;
            scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_TakeMeasurement);
        }
        // The consent code defaults to 0 here, not 1234. The change increment is read 5 s after
        // the consent write.
        if (intent.getBooleanExtra("writeUcpConsentCode", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            Log.d("ConsentCode == ", " OnStartCommand : ConsentCode == ****");
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }
        // Writes the consent code only. The outcome comes back as
        // RECEIVED_BF105UcpConsentCodeResponse with ResponseValue, unless a delete or
        // take-measurement flag is pending.
        if (intent.getBooleanExtra("CheckUserPIN", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            Log.d("ConsentCode == ", " OnStartCommand : ConsentCode == ****");
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }
        // Writes the activity level, then the initials at 500 ms and the increment at 1 s, and
        // reads the increment back at 4 s.
        if (intent.getBooleanExtra("writeActivityLevel", false)) {
            int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            int DbIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            final String initial = intent.getStringExtra("UserInitial");
            scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_ActivityLevel, activityLevel);
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF105_Initials, initial);
                }
            }, 500);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, DbIncrement);
                }
            }, 1000);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 4000);
        }
        // Reads the scale setting, then the refer-weight characteristic 2 s later. Each result is
        // broadcast from onCharacteristicRead.
        if (intent.getBooleanExtra("ReadScaleSetting", false)) {
            Handler handle = new Handler();
            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_ScaleSetting);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_ReferWeightBf);
                }
            }, 2000);
        }
        if (intent.getBooleanExtra("ReadScaleUnit", false)) {
            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_ScaleSetting);
        }
        // getExtras cannot be null here, because getBooleanExtra has just returned true. Only the
        // presence of UserListFor matters, not its value. The user list is re-read 7 s later,
        // after the battery and revision reads.
        if (intent.getBooleanExtra("ReadBatteryLevel", false)) {
            final boolean userListForDeviceInformation = intent.getExtras().containsKey("UserListFor");
            Handler handle = new Handler();
            scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG, mBluetoothGatt, HardwareRevisionString, FirmwareRevisionString, SoftwareRevisionString, BatteryLevel);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userListForDeviceInformation) {
                        userListFor = "DeviceInformation";
                    }
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_UserList);
                }
            }, 7000);
        }
        // The unit defaults to 0x01 and both thresholds to 0. Language and TimeFormat are passed
        // on even when absent, as null.
        if (intent.getBooleanExtra("WriteUnit", false)) {
            int unit = intent.getIntExtra("Unit", 0x01);
            log.debug(TAG + " Unit => " + unit);
            int weightThreshold = intent.getIntExtra("weightThreshold", 0);
            log.debug(TAG + " weightThreshold => " + weightThreshold);
            int bodyFatThreshold = intent.getIntExtra("bodyFatThreshold", 0);
            log.debug(TAG + " bodyFatThreshold => " + bodyFatThreshold);
            String language = intent.getStringExtra("Language");
            String timeFormat = intent.getStringExtra("TimeFormat");
            scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_ScaleSetting, unit, weightThreshold, bodyFatThreshold, Scale.ScaleType.BF105, language, timeFormat);
        }
        // The list is cleared inside the delayed runnable, so entries that arrive during the 3 s
        // wait are discarded when the new read starts.
        if (intent.getBooleanExtra("ReadUserList", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    receivedUserList = null;
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_UserList);
                }
            }, 3000);
        }
        // Deleting is a two-step exchange. The consent code is written here, and the delete-user
        // write is sent from the consent response handler once it sees isCalledFromDeleteUser.
        if (intent.getBooleanExtra("DeleteUser", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            isCalledFromDeleteUser = true;
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }
        // Each characteristic read comes back through its own onCharacteristicRead branch and
        // broadcast.
        if (intent.getBooleanExtra("readUserData", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomBF105_ActivityLevel, CHARACTERISTIC_CustomBF105_Initials);
        }
        // Same reads as readUserData, followed 5 s later by a change-increment read.
        if (intent.getBooleanExtra("readUserDataAfterUserAssign", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomBF105_ActivityLevel, CHARACTERISTIC_CustomBF105_Initials);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }
        // Reads directly through mBluetoothGatt instead of through the helper. The result arrives
        // as RECEIVED_BF105ActivityLevel.
        if (intent.getBooleanExtra("GetActivityLevel", false)) {
            mBluetoothGatt.readCharacteristic(CustomBF105_ActivityLevel);
        }
        // A successful write comes back through onCharacteristicWrite as
        // RECEIVED_BF105TakeMeasurementResponse.
        if (intent.getBooleanExtra("isTargetWeight", false)) {
            final int targetWeight = intent.getIntExtra("TargetWeight", 70);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeTargetWeight(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF105_TargetWeight, targetWeight);
                }
            }, 500);
        }
        // The result is broadcast as RECEIVED_BF105TargetWeight, with the parsed value, or -2 for
        // an unset value, in ResponseValue.
        if (intent.getBooleanExtra("readTargetWeight", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readTargetWeight(getApplicationContext(), TAG, mBluetoothGatt, CHARACTERISTIC_CustomBF105_TargetWeight);
                }
            }, 500);
        }
        return START_NOT_STICKY;
    }

    private void broadcastForConnectionFailed() {
        Intent intent = new Intent(GATT_CONNECTION_FAILED_BF105);
        intent.putExtra("deviceName", "BF105");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    /**
     * Tears the connection down without removing the bond or closing the GATT object. It
     * disconnects, cancels the scan timer, resets cached values, nulls mBluetoothGatt, broadcasts
     * RECEIVED_BF105BleDisconnected, stops scanning and stops the service. Because
     * stopScanningDevices clears mHandler1 to mHandler8, calling this from a failed descriptor
     * step cancels the remaining steps.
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
            Log.e(TAG, "BackgroundDisconnect", e);
            log.error(TAG + e.getMessage());
        }

        cancelTask();
        cancelTimer();
        isTimerCalledOnce = false;
        // After a disconnect, readers see 3, null, 0, 170 and 0 rather than the -1 markers these
        // fields start with.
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
        broadcastUpdate(RECEIVED_BF105BleDisconnected);
        stopScanningDevices();
        stopSelf();
    }

    /**
     * Marks the attempt as in progress and closes any previous GATT object. It then requests a
     * direct connection (autoConnect false) on the main looper and stops the scan straight away. A
     * null device is ignored.
     */
    private void connectDevice(final BluetoothDevice device) {
        if (device != null) {
            Log.d(TAG + " : connectDevice", "connectDevice-->device : " + device.getName());
            log.debug(TAG + " : Inside_Connectdevice -> Connecting to device : " + device.getName() + " device address : " + device.getAddress());
            isDeviceConnected = true;
            if (mBluetoothGatt != null) {
                // Any earlier connection is disconnected and closed before the new one is requested.
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }

            // connectGatt runs on the main thread through the posted runnable, so mBluetoothGatt
            // keeps the old, closed object until that runnable executes.
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });

            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : BF105 : " + TAG, "Stop scanning", 1, true);
            // Stops only the current scan. The scan timer is stopped later, by the STATE_CONNECTED
            // branch.
            stop();
        }
    }

    /**
     * Runs only if at least one of the nine listed characteristics was found, but each scheduled
     * step needs its own characteristic. A null one fails inside setDescriptor, and that step then
     * disconnects.
     */
    private void writeDescriptor(String from) {
        if (WeightScaleMeasurement == null && BodyCompositionMeasurement == null && DatabaseChangeIncrement == null
                && UserControlPoint == null && CustomBF105_UserList == null && CustomBF105_TakeMeasurement == null
                && CurrentTime == null && CHARACTERISTIC_CustomBF105_Initials == null
                && CHARACTERISTIC_CustomBF105_Obbetia1 == null) {
            addLog("from:" + from + " writeDescriptor not started!");
        } else {
            // Steps run at 700, 1400, 2100, 2800, 3500, 4200, 4900 and 5600 ms after discovery.
            // Each has its own handler, so removeHandlers can cancel all those still waiting.
            addLog(from + " writeDescriptor start");
            // descriptors are written one after another, 700 ms apart
            mHandler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A failed step tears the connection down and restarts the scan timer only
                    // while the app is in the foreground. A failure in the background therefore
                    // leaves scanning off until another command arrives.
                    if (setDescriptor(WeightScaleMeasurement)) {
                        addLog("WeightScaleMeasurement SUCCESS");
                    } else {
                        addLog("WeightScaleMeasurement FAILED");
                        BackgroundDisconnect();
                        Log.d("StartScanningDevice", "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail WEgithScaleMeasurement");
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
                    if (setDescriptor(CustomBF105_UserList)) {
                        addLog("CustomBF105_UserList SUCCESS");
                    } else {
                        addLog("CustomBF105_UserList FAILED");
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
                    if (setDescriptor(CustomBF105_TakeMeasurement)) {
                        addLog("CustomBF105_TakeMeasurement SUCCESS");
                    } else {
                        addLog("CustomBF105_TakeMeasurement FAILED");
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
                    if (setDescriptor(CHARACTERISTIC_CustomBF105_Obbetia1)) {
                        addLog("CHARACTERISTIC_CustomBF105_Obbetia1 SUCCESS");
                    } else {
                        addLog("CHARACTERISTIC_CustomBF105_Obbetia1 FAILED");
                        BackgroundDisconnect();
                        Log.d(TAG, "StartScanningDevice => Before Calling StartScanningDevice Descriptor Fail CHARACTERISTIC_CustomBF105_Obbetia1");
                        if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                            startScanningDevices();
                        }
                    }
                }
            }, 4900);
            mHandler8.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // CurrentTime is the last step. 2 s after it succeeds, 7.6 s after discovery,
                    // RECEIVED_BF105AllowedToWriteDateTime is sent with the address and name,
                    // provided the connection and its device still exist.
                    if (setDescriptor(CurrentTime)) {
                        addLog("CurrentTime SUCCESS");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null
                                        && mBluetoothGatt.getDevice().getAddress() != null
                                        && mBluetoothGatt.getDevice().getName() != null) {
                                    addLog("Before sending RECEIVED_BleConnected broadcast");
                                    broadcastUpdateConnected(RECEIVED_BF105AllowedToWriteDateTime, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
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
            }, 5600);
        }
    }

    /**
     * Stops the current scan without touching the scan timer or its handlers.
     */
    public void stop() {
        scanLeDevice(false);
    }

    /**
     * mIsScanning is set true even when the adapter is off and no scan was started. Stopping
     * clears it whether or not a scan was running.
     */
    private void scanLeDevice(boolean enable) {
        if (enable && !mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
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
     * Every GATT callback for the connection arrives here. Connection changes, discovered
     * services, reads, writes and notifications are turned into field updates and broadcasts.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Log.d(TAG, TAG + " onConnectionStateChange-->status :" + status + ", newState :" + newState);
            log.debug(TAG + " : onConnectionStateChange--> status :" + status + ", newState :" + newState);
            // Points mBluetoothGatt at the reporting object, so later steps use the live
            // connection even if the reference was nulled or replaced in between.
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                Log.d(TAG, TAG + " STATE_CONNECTED : stopScanningDevices");
                // stopScanningDevices also clears mHandler1 to mHandler8. That does not affect the
                // descriptor steps, because writeDescriptor posts them only after discovery.
                stopScanningDevices();
                // A successful connection resets the retry counter, so a later run of failures
                // gets six retries again.
                flagForReConnect = 0;
                isConnected = true;

                if (sharedPreferences != null) {
                    // The timestamp goes into BleConstants for in-process readers and into
                    // preferences, together with the device name, the address and a connected
                    // flag.
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor mLastScaleConnectionPref = sharedPreferences.edit();
                    mLastScaleConnectionPref.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    mLastScaleConnectionPref.putString("LastConnectedScaleName", mBluetoothGatt.getDevice().getName().toString());
                    mLastScaleConnectionPref.putString("LastConnectedScaleMac", mBluetoothGatt.getDevice().getAddress().toString());
                    mLastScaleConnectionPref.putBoolean("ConnectionStatusBF105", true);
                    mLastScaleConnectionPref.commit();
                }


                Log.d(TAG, "Device connected : " + mBluetoothGatt.getDevice().getName());

                bluetoothDevice = mBluetoothGatt.getDevice();
                deviceBondState = bluetoothDevice.getBondState();

                if (mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_BleConnected broadcast");
                    broadcastUpdateConnected(RECEIVED_BF105BleConnected, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
                }
                // Discovery leads to onServicesDiscovered, which maps the characteristics and
                // starts writeDescriptor.
                mBluetoothGatt.discoverServices();

            } else if (status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34) {

                // Statuses 133, GATT_FAILURE and 34 trigger retries. The counter is tested before
                // it is incremented, so failures at counts 0 to 5 each close the object and call
                // forceConnect, giving six retries. The seventh consecutive failure disconnects,
                // closes and schedules startScanningDevice 1 s later.
                Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                isConnected = false;
                isDeviceConnected = false;
                if (flagForReConnect < 6) {
                    gatt.close();
                    mBluetoothGatt = null;
                    // forceConnect connects only if the system does not already report a GATT
                    // connection to this device.
                    forceConnect(gatt.getDevice());
                    flagForReConnect++;
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                } else {
                    // disconnectDevice also removes the bond and stops the service.
                    disconnectDevice();
                    gatt.close();
                    mHandler9.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScanningDevice();
                        }
                    }, 1000);

                    Log.d("Reconnect 133", "limit exceed for flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Disconnections that do not carry a retry status land here. With a stored
                // address, isBF105DisconnectedButAdded is set so the scan callbacks reconnect only
                // that address, and scanning resumes only while the app is in the foreground.
                Log.d(TAG + " : STATE_DISCONNECTED", "STATE_DISCONNECTED");
                log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + status + ", newState :" + newState);
                isConnected = false;
                isDeviceConnected = false;

                Log.d(TAG, "AppBack : isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));
                log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));
                if(sharedPreferences.getString("BF105MACAddress", null) != null) {
                    sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", true).commit();
                    log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice/StopScanningDevice STATE_DICONNECTED");
                    if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                        startScanningDevices();
                    } else {
                        stopScanningDevice();
                    }
                } else {
                    // Without a stored address the flag is cleared, so the next BF105 seen
                    // connects through the first-pairing path.
                    sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();
                    stopScanningDevices();
                }

                Log.d("STATE_DISCONNECTED", "STATE_DISCONNECTED");

                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor mLastScaleConnectionPref = sharedPreferences.edit();
                    mLastScaleConnectionPref.putBoolean("ConnectionStatusBF105", false);
                    mLastScaleConnectionPref.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    // mBluetoothGatt was set to the reporting gatt at the top of this method, so
                    // these are normally that device's name and address. Empty strings are stored
                    // when any part is null.
                    mLastScaleConnectionPref.putString("LastConnectedScaleName", mBluetoothGatt!= null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null ? mBluetoothGatt.getDevice().getName().toString() : "");
                    mLastScaleConnectionPref.putString("LastConnectedScaleMac", mBluetoothGatt!= null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getAddress() != null ? mBluetoothGatt.getDevice().getAddress().toString() : "");
                    mLastScaleConnectionPref.commit();
                }
                // The reporting object is disconnected and closed, and then the static reference
                // is cleared.
                gatt.disconnect();
                gatt.close();

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }

                // The status travels in ResponseValue so receivers can see the code the link
                // dropped with.
                broadcastUpdate(BF105GATT_DISCONNECTED,
                        status);

            } else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {
                // BLE_CONN_FAILED is compared against both newState and status. disconnectDevice
                // removes the bond and stops the service before the rest of the cleanup runs.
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
                // Reached, for example, when a connected state is reported with a status outside
                // the retry set. Both the reporting object and the static one are closed, and no
                // broadcast is sent.
                Log.d(TAG + " commandnotwrite", "command not write successfully.");
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
        }


        // Only a GATT_SUCCESS status is processed. Any other status is logged and nothing else
        // happens, which leaves the link up with no descriptors enabled. Any exception during the
        // mapping is logged without its detail.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered" + "-->status : " + status);
            log.debug(TAG + " onServicesDiscovered-->status : " + status);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServiceDiscovered : Success");
                log.debug(TAG + " onServicesDiscovered-->status : Success");
                try {
                    List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
                    // A null list returns without disconnecting, while an empty list disconnects
                    // in the else branch below.
                    if (gattServices == null)
                        return;
                    if (gattServices.size() > 0) {
                        String uuidService;
                        String unknownServiceString = "Unknown Service";
                        // loop for all services
                        for (int i = 0; i < gattServices.size(); i++) {
                            // Every characteristic of every service is compared with the
                            // SupportedServices UUID strings. If the same UUID occurs twice, the
                            // later one overwrites the reference.
                            uuidService = gattServices.get(i).getUuid().toString();
                            log.debug(TAG + " : " + i + ": " + SupportedServices.lookup(uuidService, unknownServiceString));
                            List<BluetoothGattCharacteristic> gattCharacteristics = gattServices.get(i).getCharacteristics();
                            // loop for all characteristic
                            for (int j = 0; j < gattCharacteristics.size(); j++) {

                                String uuidChar = gattCharacteristics.get(j).getUuid().toString();
                                log.debug(TAG + "   " + j + ": " + SupportedServices.lookup(uuidChar, unknownServiceString));
                                if (uuidChar.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                                    WeightScaleFeature = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                                    WeightScaleMeasurement = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                                    BodyCompositionFeature = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                                    BodyCompositionMeasurement = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)) {
                                    CHARACTERISTIC_CustomBF105_Obbetia1 = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                                    DateOfBirth = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                                    Gender = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_Height)) {
                                    Height = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                                    DatabaseChangeIncrement = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                                    UserIndex = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                                    UserControlPoint = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)) {
                                    CustomBF105_ScaleSetting = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)) {
                                    CustomBF105_UserList = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)) {
                                    CustomBF105_ActivityLevel = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)) {
                                    CustomBF105_TakeMeasurement = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) {
                                    CustomBF105_ReferWeightBf = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Initials)) {
                                    CHARACTERISTIC_CustomBF105_Initials = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                                    CHARACTERISTIC_CustomBF105_TargetWeight = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                                    CurrentTime = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                                    BatteryLevel = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {
                                    ManufacturerNameString = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {
                                    ModelNumberString = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                                    HardwareRevisionString = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                                    FirmwareRevisionString = gattCharacteristics.get(j);
                                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                                    SoftwareRevisionString = gattCharacteristics.get(j);
                                } else if(uuidChar.equals(SupportedServices.CHARACTERISITC_SystemID)) {
                                    SystemID = gattCharacteristics.get(j);
                                } else if(uuidChar.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601)) {
                                    IEEE11073_20601 = gattCharacteristics.get(j);
                                } else if(uuidChar.equals(SupportedServices.CHARACTERISTIC_PnP_ID)) {
                                    PnP_ID = gattCharacteristics.get(j);
                                }
                            }
                        }
                        // The bond state is read only for logging, before the descriptor sequence
                        // starts.
                        bluetoothDevice = gatt.getDevice();
                        deviceBondState = bluetoothDevice.getBondState();
                        addLog("onServicesDiscovered - Device bonded state:" + deviceBondState);
                        writeDescriptor("onServicesDiscovered");


                    } else {
                        // No services means the scale cannot be used, so the connection is dropped
                        // and scanning resumes only while the app is in the foreground.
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
                addLog("onServicesDiscovered Failed");
            }
        }

        // Only a successful write to the target-weight characteristic leads to a broadcast. Other
        // successful writes are only logged, so callers learn of them through follow-up reads or
        // timed broadcasts.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, TAG + " onCharacteristicWrite => " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    String uuidChar = characteristic.getUuid().toString();
                    String unknownServiceString = "Unknown Service";
                    final byte[] data = characteristic.getValue();
                    addLog("RECEIVE: (Write-Response) " + SupportedServices.lookup(uuidChar, unknownServiceString));
                    String dataString = byteArrayToString(data);
                    addLog("   DATA: " + dataString);

                    if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                        broadcastUpdate(RECEIVED_BF105TakeMeasurementResponse);
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicWrite");
                }
            } else if (status == 133) {
                // on GATT error 133 the consent code is written again, at most twice
                reWriteOn133++;
                if(reWriteOn133<=2) {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            } else {
                addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status);
            }
        }

        // Each branch stores the decoded value and broadcasts its action. A value shorter than a
        // branch expects throws inside the try, the exception is logged, and no broadcast is sent
        // for that read.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead" + " => " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String uuidChar = characteristic.getUuid().toString();
                final byte[] data = characteristic.getValue();
                try {
                    addLog("RECEIVE: (Read-Response) " + SupportedServices.lookup(uuidChar, "Unknown Service"));
                    String dataString = byteArrayToString(data);
                    addLog("   DATA: " + dataString);

                    if (uuidChar.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                        receivedWeightScaleFeature = data;
                        broadcastUpdate(RECEIVED_BF105WeightScaleFeature);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                        receivedBodyCompositionFeature = data;
                        broadcastUpdate(RECEIVED_BF105BodyCompositionFeature);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                        // FF FF FF FF means the scale holds no value; it is stored as -2 so
                        // listeners can tell it apart from -1, which means never read. A value
                        // whose first byte is 0xFF, such as 255, is a number.
                        if (data[0] == (byte) 0xFF && data[1] == (byte) 0xFF && data[2] == (byte) 0xFF && data[3] == (byte) 0xFF) {
                            receivedDatabaseChangedIncrement = -2;
                        } else {
                            // Bytes arrive least significant first; for example, 05 01 00 00 gives
                            // 0x00000105 = 261.
                            receivedDatabaseChangedIncrement = ((data[3] << 24) & 0xFF000000) + ((data[2] << 16) & 0x00FF0000) + ((data[1] << 8) & 0x0000FF00) + ((data[0]) & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_BF105DatabaseChangedIncrement);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                        // A first byte of 0xFF marks an unset date of birth and yields null.
                        if (data[0] == (byte) 0xFF) {
                            receivedDateOfBirth = null;
                        } else {
                            Calendar c = Calendar.getInstance();
                            // The year is two bytes, low byte first, so 34 12 gives 0x1234. The
                            // month is sent one-based and reduced by one for Calendar. The time of
                            // day stays that of the moment the read was parsed.
                            c.set(Calendar.YEAR, ((data[1] << 8) & 0x0000FF00) + ((data[0]) & 0x000000FF));
                            c.set(Calendar.MONTH, ((data[2] & 0x000000FF) - 1));
                            c.set(Calendar.DAY_OF_MONTH, (data[3] & 0x000000FF));
                            receivedDateOfBirth = c.getTime();
                        }
                        broadcastUpdate(RECEIVED_BF105DateOfBirth);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                        if (data[0] == (byte) 0xFF) {
                            receivedGender = -2;
                        } else {
                            receivedGender = (data[0] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_BF105Gender);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_Height)) {
                        if (data[0] == (byte) 0xFF) {
                            receivedHeight = -2;
                        } else {
                            // Height is a single byte, so only 0 to 254 read as values and 255
                            // counts as unset.
                            receivedHeight = (data[0] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_BF105Height);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                        if (data[0] == (byte) 0xFF) {
                            receivedUserIndex = -2;
                        } else {
                            receivedUserIndex = (data[0] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_BF105UserIndex);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel) || uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ActivityLevel)) {
                        if (data[0] == (byte) 0xFF) {
                            receivedActivityLevel = -2;
                        } else {
                            receivedActivityLevel = (data[0] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_BF105ActivityLevel);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Initials)) {
                        if (data[0] == (byte) 0xFF) {
                            receivedInitials = null;
                        } else {
                            // Decoded from all returned bytes with the platform default charset,
                            // which is UTF-8 on Android. Any padding bytes stay in the string.
                            receivedInitials = new String(data);
                        }
                        broadcastUpdateUserInitials(RECEIVED_BF105Initials, receivedInitials);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TargetWeight)) {
                        if (data[0] == (byte) 0xFF) {
                            receivedTargetWeight = -2;
                        } else {
                            // Two bytes, low byte first, so 46 00 gives 70. Only the low byte is
                            // tested for 0xFF, so a stored 255 (FF 00) also reads as -2.
                            receivedTargetWeight = ((data[1] << 8) & 0x0000FF00) + ((data[0]) & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_BF105TargetWeight, receivedTargetWeight);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting) || uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ScaleSetting)) {
                        receivedScaleSetting = data;
                        broadcastUpdate(RECEIVED_BF105ScaleSetting);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf) || uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_ReferWeightBf)) {
                        receivedReferWeightBf = data;
                        broadcastUpdate(RECEIVED_BF105ReferWeightBf);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                        // Same layout as the date of birth, followed by hour, minute and second
                        // bytes. Milliseconds keep the value they had when the read was parsed,
                        // and no 0xFF check is made here.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, ((data[1] << 8) & 0x0000FF00) + ((data[0]) & 0x000000FF));
                        c.set(Calendar.MONTH, ((data[2] & 0x000000FF) - 1));
                        c.set(Calendar.DAY_OF_MONTH, (data[3] & 0x000000FF));
                        c.set(Calendar.HOUR_OF_DAY, data[4] & 0x000000FF);
                        c.set(Calendar.MINUTE, data[5] & 0x000000FF);
                        c.set(Calendar.SECOND, data[6] & 0x000000FF);
                        receivedCurrentTime = c.getTime();
                        broadcastUpdate(RECEIVED_BF105CurrentTime);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                        // One unsigned byte, with no unset marker.
                        receivedBatteryLevel = (data[0] & 0x000000FF);
                        broadcastUpdate(RECEIVED_BF105BatteryLevel);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                        // Each revision string is decoded with the platform default charset and
                        // broadcast on its own.
                        receivedHardwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_BF105HardwareRevisionString);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        receivedFirmwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_BF105FirmwareRevisionString);
                    } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        receivedSoftwareRevisionString = new String(data);
                        broadcastUpdate(RECEIVED_BF105SoftwareRevisionString);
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

        // The descriptor callbacks only log. writeDescriptor does not wait for them and relies on
        // its fixed 700 ms spacing instead.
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

        // Notifications and indications arrive here: user-list entries, control-point responses,
        // take-measurement responses and the three parts of each measurement. Any exception, such
        // as a notification shorter than a branch reads, is logged and the notification is
        // dropped.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, TAG + " onCharacteristicChanged");
            try {
                String uuidChar = characteristic.getUuid().toString();
                final byte[] data = characteristic.getValue();
                addLog("RECEIVE: (Ind/Not) " + SupportedServices.lookup(uuidChar, "Unknown Service"));
                String dataString = byteArrayToString(data);
                addLog("   DATA: " + dataString);
                if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)
                        || uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)) {
                    // Entries begin with 0x00 and are appended. The list is created on the first
                    // entry if a read has cleared it.
                    if (data[0] == 0x00) {
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<byte[]>();
                        }
                        receivedUserList.add(data);
                    } else {
                        // Any other first byte ends the list. It is sent as ResponseValue, with
                        // the count of collected entries as UserIndex. The list is reset to null
                        // before each read and by the disconnect methods in this class.
                        int userListStatus = (data[0] & 0x000000FF);
                        if (receivedUserList == null) {
                            receivedUserList = new ArrayList<byte[]>();
                        }

                        broadcastUpdateForUserList(RECEIVED_BF105UserList, userListStatus, receivedUserList.size(), userListFor);
                        userListFor = "";
                    }
                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    // Only responses starting with 0x20 are handled. data[1] names the request
                    // being answered and data[2] holds its result.
                    if (data[0] == 0x20) {
                        int responseValue = (data[2] & 0x000000FF);
                        if (data[1] == 0x01) { // if register user
                            if (responseValue == 0x01) {
                                // The assigned index comes from data[3]. The consent code is
                                // written 500 ms later with this index and the stored consentcode,
                                // while the register broadcast goes out at once.
                                int userIndex = (data[3] & 0x000000FF);
                                if (responseValue == 1 && userIndex >= 0) {
                                    Log.d(TAG, "UserIndex => " + userIndex);
                                    log.debug(TAG + " UserIndex => " + userIndex);
                                    Log.d(TAG, " onCharacteristicChanged if : ConsentCode == ****");
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 if : ConsentCode == ****");
                                    final int userIndexFromCaller = userIndex;
                                    h.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndexFromCaller, consentcode);
                                        }
                                    }, 500);
                                    broadcastUpdateForUcpRegister(RECEIVED_BF105UcpRegisterUserResponse, consentcode, userIndexFromCaller);
                                } else {
                                    log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] = 0x01 else : responseValue == " + responseValue + ", userIndex == " + userIndex);
                                }
                            } else {
                                log.debug(TAG + " onCharacteristicChanged UserControlPoint data[2] != 0x01 else : responseValue == " + responseValue + ", userIndex == -1");
                            }
                        } else if (data[1] == 0x02) { // if user pin verify
                            // Any packages collected in background mode are delivered first. The
                            // result byte is not checked before the next step, so a delete or
                            // take-measurement write follows even a failed consent response.
                            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "UserControlPoint data[1] = 0x02 receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + ", isCalledFromDeleteUser:" + isCalledFromDeleteUser, 0, true);
                            if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                                broadcastUpdateReceivedMeasurement(RECEIVED_BF105Measurement, receivedMeasurements);
                            }
                            // From here on, every completed measurement is broadcast as it arrives
                            // (see the Obbetia1 branch). Nothing in this class switches back to
                            // background mode.
                            scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                            if (isCalledFromDeleteUser) {
                                isCalledFromDeleteUser = false;
                                scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint);
                            } else if (BleConstants.isCalledFromBF105WriteTakeMeasurement){
                                scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomBF105_TakeMeasurement);
                            } else {
                                // The UserIndex extra is the field set by the command that wrote
                                // the consent code, not a value taken from the response.
                                broadcastUpdate(RECEIVED_BF105UcpConsentCodeResponse, responseValue, BF105ScaleService.this.userIndex);
                            }
                        } else if (data[1] == 0x03) { // if delete user
                            // The result of the delete-user write that was started after the
                            // consent response.
                            broadcastUpdate(RECEIVED_BF105UcpDeleteUserResponse, responseValue);
                        }
                    }
                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)
                        || uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)) {
                    // The first byte is the result. Collected packages are delivered, and the
                    // take-measurement flag is cleared so a later consent response does not resend
                    // the command. The result is then broadcast.
                    int responseValue = (data[0] & 0x000000FF);
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "TakeMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + ", responseValue:" + responseValue, 0, true);
                    BleConstants.isCalledFromBF105WriteTakeMeasurement = false;
                    if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_BF105Measurement, receivedMeasurements);
                    }
                    scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                    broadcastUpdate(RECEIVED_BF105TakeMeasurementResponse, responseValue);
                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                    // A measurement arrives as three notifications: weight, then body composition,
                    // then Obbetia1. Only the weight notification starts a new package, and it
                    // replaces any unfinished one. receivedTimeStamp is the time the phone
                    // received it.
                    Date currentDate = new Date(System.currentTimeMillis());
                    tmpMeasurement = new ReceivedMeasurementPackage();
                    tmpMeasurement.receivedTimeStamp = currentDate;
                    tmpMeasurement.weightMeasurementData = data;
                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "BodyCompositionMeasurement receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement == null ? ", tmpMeasurement: is null" : ""), 0, true);
                    // Body composition or Obbetia1 data with no weight packet before it is dropped.
                    if (tmpMeasurement == null) {
                        return;
                    }
                    tmpMeasurement.bodyCompositionData = data;
                } else if (uuidChar.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "CustomBF105_Obbetia1 receivedMeasurements:" + (receivedMeasurements != null ? receivedMeasurements.size() : "is null") + ", scaleDataTransferMode:" + scaleDataTransferMode + (tmpMeasurement == null ? ", tmpMeasurement: is null" : ""), 0, true);
                    if (tmpMeasurement == null) {
                        return;
                    }
                    tmpMeasurement.obbetia1 = data;
                    // Obbetia1 completes the package. receivedMeasurements is not cleared when it
                    // is broadcast, so every broadcast carries all packages collected since the
                    // list was created.
                    if (receivedMeasurements == null) {
                        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                    }
                    receivedMeasurements.add(tmpMeasurement);
                    Log.d(TAG, "RECEIVED_BF105Measurement SIZE => " + receivedMeasurements.size());
                    // In background mode the package is only stored. It reaches receivers with the
                    // next consent or take-measurement response.
                    if (scaleDataTransferMode == BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode()) {
                        broadcastUpdateReceivedMeasurement(RECEIVED_BF105Measurement, receivedMeasurements);
                    }

                } else {
                    addLog("   INFO: Unknown characteristic");
                }
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveCharacteristicChanged " + e.getMessage());
            }
        }
    };

    /**
     * Counts consecutive connection failures that carry a retry status. Only a successful
     * connection resets it.
     */
    int flagForReConnect = 0;

    /**
     * The device must be non-null, because its name is logged first. Whether a connection exists
     * is taken from the system, not from isConnected.
     */
    public int forceConnect(final BluetoothDevice device) {
        Log.d(TAG, "forceConnect-->Device name : " + device.getName());
        if (isDeviceConnected(device)) {
            return STATUS_ACTIVE_CONNECTI;
        } else {
            connectDevice(device);
            return STATUS_SUCCESS;
        }
    }

    /**
     * Asks the system BluetoothManager for the GATT connection state, which can differ from this
     * class's isConnected and isDeviceConnected flags.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        BluetoothManager bleTMg = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bleTMg.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
            Log.d("isDeviceConnected", "isDeviceConnected-->true");
            return true;
        } else {
            Log.d(TAG, "isDeviceConnected-->false");
            return false;
        }
    }

    boolean isBondStateChangeReceiverRegister = false;

    /**
     * The flag stops unregisterReceiver from being called for a receiver that is not registered,
     * which would throw IllegalArgumentException.
     */
    private void unregisterReceiverBondStateChangeReceiver() {
        if (isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = false;
            unregisterReceiver(bondStateChangeReceiver);
        }
    }

    boolean isBonded = false;

    /**
     * Resets isBonded so each registration allows one rediscovery when bonding completes.
     */
    private void registerReceiverBondStateChangeReceiver() {
        if (!isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = true;
            isBonded = false;
            registerReceiver(bondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    /**
     * Reacts to bond changes of the connected device. When it becomes bonded, services are
     * discovered once and the receiver unregisters itself.
     */
    BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read from mBluetoothGatt's device rather than from the intent, so a
            // bond change of any device prompts a check of this one.
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                deviceBondState = mBluetoothGatt.getDevice().getBondState();
                switch (deviceBondState) {
                    case BluetoothDevice.BOND_BONDING:
                        addLog(" bondStateChangeReceiver - Bonding Device");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        addLog(" bondStateChangeReceiver - Device Bonded, isBonded:" + isBonded);
                        if (!isBonded) {
                            isBonded = true;
                            mBluetoothGatt.discoverServices();
                        }
                        unregisterReceiverBondStateChangeReceiver();
                        break;
                }
            }
        }
    };

    /**
     * Writes the same message to the slf4j scale_log logger and to logcat.
     */
    private void addLog(String log) {
        this.log.debug(TAG + " " + log);
        Log.d(TAG, log);
    }

    /**
     * Renders each byte as two upper-case hex digits and a space; for example, {0x0A, (byte) 0xFF}
     * gives "0A FF ". A null array throws, and every caller is inside a try.
     */
    private String byteArrayToString(byte[] array) {
        StringBuilder stringBuilder = new StringBuilder(array.length);
        for (byte byteChar : array) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        return stringBuilder.toString();
    }

    /**
     * setPackage limits delivery to receivers in this app. The variants below differ only in the
     * extras they add.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdateUserInitials(final String action, String initials) {
        final Intent intent = new Intent(action);
        intent.putExtra("UserInitial", initials);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Gson writes byte arrays as arrays of numbers and leaves out null fields by default, so
     * obbetia2 and obbetia3 do not appear in the JSON.
     */
    private void broadcastUpdateReceivedMeasurement(final String action, ArrayList<ReceivedMeasurementPackage> receivedMeasurements) {
        final Intent intent = new Intent(action);
        intent.putExtra("Measurements", new Gson().toJson(receivedMeasurements));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Used for RECEIVED_BF105BleConnected on connection and for
     * RECEIVED_BF105AllowedToWriteDateTime after the last descriptor step, with the same two
     * extras.
     */
    private void broadcastUpdateConnected(final String action, final String address, final String deviceName) {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", address);
        intent.putExtra("DeviceName", deviceName);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * ResponseValue carries a status or result byte, except for RECEIVED_BF105TargetWeight, where
     * it carries the parsed weight.
     */
    private void broadcastUpdate(final String action, final int responseValue) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final int responseValue, final int userIndex) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The UserIndex extra here holds the number of list entries collected, not a user index.
     */
    private void broadcastUpdateForUserList(final String action, final int responseValue, final int userIndex, String userListFor) {
        final Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.putExtra("UserIndex", userIndex);
        intent.putExtra("userListFor", userListFor);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Returns the consent code to receivers together with the index the device assigned.
     */
    private void broadcastUpdateForUcpRegister(final String action, final int consentCode, final int userIndex) {
        final Intent intent = new Intent(action);
        intent.putExtra("ConsentCode", consentCode);
        intent.putExtra("UserIndex", userIndex);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sent just before the connection attempt, so receivers hear of the device before
     * RECEIVED_BF105BleConnected.
     */
    private void broadcastUpdateAfterDeviceFound(final String action, final String address, final String deviceName, int rssi) {
        final Intent intent = new Intent(action);
        intent.putExtra("MACAddress", address);
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("RSSI", rssi);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    /**
     * Removes the bond first; each reflection failure is logged and the disconnect still goes
     * ahead. Cached values are reset as in BackgroundDisconnect. Scanning and the service stop
     * even when there is no GATT object, and any other exception is logged.
     */
    public void disconnectDevice() {
        Log.d(TAG, " DisconnectDevice called => BluetoothGatt : " + mBluetoothGatt);
        log.debug(TAG + " DisconnectDevice called => BluetoothGatt : " + mBluetoothGatt);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();

                try {
                    // removes the bond through reflection, removeBond is a hidden API
                    mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null).invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                } catch (NoSuchMethodException ex) {
                    Log.d(TAG, "disconnectDevice:1", ex);
                    log.debug(TAG + " : NoSuchMethodException => " + ex.getMessage().toString());
                } catch (IllegalAccessException ex) {
                    Log.d(TAG, "disconnectDevice:2", ex);
                    log.debug(TAG + " : IllegalAccessException => " + ex.getMessage().toString());
                } catch (IllegalArgumentException ex) {
                    Log.d(TAG, "disconnectDevice:3", ex);
                    log.debug(TAG + " : IllegalArgumentException => " + ex.getMessage().toString());
                } catch (InvocationTargetException ex) {
                    Log.d(TAG, "disconnectDevice:4", ex);
                    log.debug(TAG + " : InvocationTargetException => " + ex.getMessage().toString());
                }

                // The object is not closed here. The STATE_DISCONNECTED branch closes the gatt it
                // receives when that callback arrives.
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
                receivedReferWeightBf = null;
                receivedFirmwareRevisionString = null;
                receivedMeasurements = null;
                mBluetoothGatt = null;
                broadcastUpdate(RECEIVED_BF105BleDisconnected);
            }
            stopScanningDevices();
            stopSelf();
        } catch (Exception e) {
            Log.d(TAG, "disconnectDevice:", e);
            log.debug(TAG + e.getMessage());
        }
    }

    /**
     * Releases everything the service may still hold: the bond receiver if it is registered, the
     * scan timer and scan, the pending delayed rescan, and the GATT object, which is closed as
     * well as disconnected.
     */
    @Override
    public void onDestroy() {
        unregisterReceiverBondStateChangeReceiver();
        stopScanningDevices();
        mHandler9.removeCallbacksAndMessages(null);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    /**
     * obbetia2 and obbetia3 are never filled in this class and stay null.
     */
    public class ReceivedMeasurementPackage {
        public Date receivedTimeStamp;
        /**
         * Holds each notification's value unparsed.
         */
        public byte[] weightMeasurementData;
        /**
         * Can stay null in a stored package if no body-composition notification arrived between
         * the weight and Obbetia1 notifications, because only Obbetia1 adds the package to the
         * list.
         */
        public byte[] bodyCompositionData;
        public byte[] obbetia1;
        public byte[] obbetia2;
        public byte[] obbetia3;
    }

    // Get the device name from advertisement record
    private String getDeviceName(ScanResult result, List<AdvertisementRecord> adRecord) {
        // Tries the name in the scan record, then the name the system holds for the device, then
        // the first local-name record parsed from the raw bytes. The result is trimmed. Any
        // exception leaves the name found so far or "", so the method never returns null.
        String deviceName = "";
        try {
            if (result != null) {
                deviceName = result.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = result.getDevice().getName();
                    if (deviceName == null) {
                        for (AdvertisementRecord record : adRecord) {
                            // 0x09: complete local name
                            if (record.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceName = AdvertisementRecord.getName(record);
                                break;
                            }
                        }
                    }
                }
            } else {
                // With no ScanResult, only the parsed records are searched.
                for (AdvertisementRecord record : adRecord) {
                    if (record.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(record);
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
     * A legacy-API callback with the same two connect paths as mScanCallback, checking for the
     * name BF105 first. Empty scan records are skipped, and the record loop only logs.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            if (scanRecord.length > 0) {
                try {
                    Log.d(TAG, TAG + " : onLeScan-->device :" + ",scanRecord :" + Arrays.toString(scanRecord) + " isConnected => " + isConnected + " isBF105DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF105DisconnectedButAdded", false));
                    log.debug(TAG + " : onLeScan-->device :" + ",scanRecord :" + Arrays.toString(scanRecord));
                    List<AdvertisementRecord> adRecord = AdvertisementRecord.parseScanRecord(scanRecord);
                    if (device.getName() != null && !device.getName().equals("") && device.getName().equalsIgnoreCase("BF105")) {
                        // advertisement types: 0x02/0x03 16-bit service UUIDs, 0x09 complete local name, 0x16 service data
                        for (AdvertisementRecord record : adRecord) {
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

                        log.debug(TAG + " : BF105MACAddress => " + sharedPreferences.getString("BF105MACAddress", null) + " isConnected => " + isConnected + " isBF105DisconnectedButAdded => " + sharedPreferences.getBoolean("isBF105DisconnectedButAdded", false));
                        // Same stored-address and first-pairing rules as in onScanResult.
                        if (device.getName() != null && !isConnected && device.getName().equalsIgnoreCase("BF105") && sharedPreferences.getString("BF105MACAddress", null) != null && device.getAddress() != null && sharedPreferences.getString("BF105MACAddress", null).equals(device.getAddress())) {
                            sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", true).commit();

                            device.getName();
                            BluetoothDevice device2 = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("BF105MACAddress", null));
                            if (!isDeviceConnected) {
                                broadcastUpdateAfterDeviceFound(RECEIVED_BleBF105Found, device.getAddress(), device.getName(), rssi);
                                connectDevice(device2);
                            }
                        } else if (device.getName() != null && !isConnected && device.getName().equalsIgnoreCase("BF105") && !sharedPreferences.getBoolean("isBF105DisconnectedButAdded", false) && device.getName().equalsIgnoreCase("BF105") && !isDeviceConnected) {
                            broadcastUpdateAfterDeviceFound(RECEIVED_BleBF105Found, device.getAddress(), device.getName(), rssi);
                            connectDevice(device);
                        }
                    }
                } catch (final Exception ex) {
                    log.error(TAG, "BluetoothAdapter.LeScanCallback:onLeScan", ex);
                }
            }
        }
    };

    /**
     * currentScanningMode is cleared even when the adapter is off, but mIsScanning is cleared only
     * when a stop was actually issued.
     */
    public void stopScanningDevice() {
        currentScanningMode = false;
        log.debug(TAG + " : stopScanningDevice");
        Log.d(TAG + " : stopScanningDevice", "stopScanningDevice");
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            mBluetoothLeScanner.stopScan(mScanCallback);
            log.debug(TAG + " Ble scanning stopped.");
            mIsScanning = false;
        }
    }

    /**
     * With an empty filter list, results for every advertising device reach mScanCallback, where
     * the BF105 name check happens.
     */
    public void startScanningDevice() {
        currentScanningMode = true;
        log.debug(TAG + " : startScanningDevice" + " : mIsScanning => " + mIsScanning + " isConnected => " + isConnected);
        if (!mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
                mIsScanning = true;
            }
        }

    }

    /**
     * Enables local delivery for the characteristic and writes its configuration descriptor. It
     * returns false when there is no adapter or GATT object, when any step throws (for a null
     * characteristic or a missing descriptor), or when the stack refuses the write.
     */
    public boolean setDescriptor(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null)
            return false;

        try {
            // Enable the notification for this characteristic
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            // Client characteristic configuration descriptor
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            // Each of the eight characteristics that writeDescriptor passes falls into one of
            // these two branches: four use indications and four use notifications.
            if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)
                    || (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1))
                    || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)
                    || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement) ||
                    characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_UserList)
                    || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomBF105_TakeMeasurement)
                    || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            // BluetoothGatt.writeDescriptor returns false when the write cannot be started, for
            // instance while another GATT operation is pending. The 700 ms spacing between steps
            // keeps the writes from colliding.
            boolean isTrue = mBluetoothGatt.writeDescriptor(descriptor);
            if (isTrue) {
                return true;
            }
        } catch (Exception e) {
            log.debug(TAG + " setDescriptor Exception => " + e.getMessage());
        }
        return false;
    }

    /**
     * A cancelled Timer cannot be scheduled again, so it is dropped and a new one is created on
     * the next start.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * Schedules the scan task 2 s from now and then every 6 s. While isTimerCalledOnce is true the
     * call does nothing. It turns false after the first run, so a later call replaces the timer.
     */
    public void startScanningDevices() {
        if (!isTimerCalledOnce) {
            cancelTask();
            cancelTimer();
            isTimerCalledOnce = true;
            if (timer == null) {
                timer = new Timer();
            }
            timer.scheduleAtFixedRate(initializeTimerTask(), 2 * 1000, 6 * 1000);
        }
    }

    /**
     * Also clears isTimerCalledOnce, so the next startScanningDevices schedules a fresh task.
     */
    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isTimerCalledOnce = false;
    }

    /**
     * Each run flips the scan. With currentScanningMode false, it stops any scan and, if not
     * connected, starts one, which sets the mode true; the next run stops the scan and sets the
     * mode false. Traced: start at 2 s, stop at 8 s, start at 14 s, so while unconnected the scan
     * runs 6 s out of every 12.
     */
    private TimerTask initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!currentScanningMode) {
                        stopScanningDevice();
                        if (!BF105ScaleService.isConnected) {
                            startScanningDevice();
                        }
                    } else {
                        stopScanningDevice();
                    }
                } catch (Exception ex) {
                    log.error(TAG, "startScanningDevices" + ex.getMessage());
                }
                // Lets a later startScanningDevices call cancel this timer and schedule a new one.
                isTimerCalledOnce = false;
            }
        };
        return timerTask;
    }

    /**
     * Cancels the timer, drops any pending descriptor steps and stops the scan. mHandler9's
     * delayed rescan is not affected.
     */
    public void stopScanningDevices() {
        cancelTask();
        cancelTimer();
        removeHandlers();
        try {
            Log.d(TAG, "Inside StopScanningDevices");
            stopScanningDevice();
        } catch (Exception ex) {
            log.error(TAG, "stopScanningDevices" + ex.getMessage());
        }
    }

    /**
     * Clears only the descriptor-step handlers; mHandler9 is cleared in onDestroy.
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

    public class MyBinder extends Binder {
        /**
         * Returns the running instance to in-process callers holding a MyBinder.
         */
        BF105ScaleService getService() {
            return BF105ScaleService.this;
        }
    }
}
