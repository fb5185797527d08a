package com.dalnenor.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.enums.PO60Options;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.BleBloodPressureCallbacks;
import com.dalnenor.bleapi.interfaces.BleECGCallbacks;
import com.dalnenor.bleapi.interfaces.BleGlucoseCallbacks;
import com.dalnenor.bleapi.interfaces.BlePulseOximeterCallBacks;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.BleTemperatureCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothLeApi {

    private ScanSettings mScanSettings = null;
    public static boolean isECGDeviceTimeWrite = false;
    private Handler handlerECGWriteOnDevice;
    private Runnable runnableECGWriteOnDevice;
    public boolean isECGDataTransferRunning;
    public boolean isECGDataRealtimeMeasurementRunning;

    private static boolean isCharactersticsWrite = false;


    /**
     * Writing this descriptor is how notifications or indications are switched on for a
     * characteristic.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_CHANGED_CHARACTERISTIC = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");

    /**
     * These are 16-bit Bluetooth assigned numbers on the standard base UUID. The hex digits must
     * stay exactly as given, or service and characteristic lookups will not match.
     */
    public static final UUID GLS_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID GM_CHARACTERISTIC = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    private static final UUID GM_CONTEXT_CHARACTERISTIC = UUID.fromString("00002a34-0000-1000-8000-00805f9b34fb");
    private static final UUID GF_CHARACTERISTIC = UUID.fromString("00002a51-0000-1000-8000-00805f9b34fb");
    private static final UUID RACP_CHARACTERISTIC = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");
    public static final UUID GLS_DEVICE_INFO_UUID = UUID.fromString(SupportedServices.SERVICE_DeviceInformation);

    private static final UUID SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

    /**
     * Static flags are shared by all instances of this class, so setting one affects every
     * instance.
     */
    public static boolean shouldNotifyOnBondNoneBp;
    public static boolean shouldNotifyOnBondNoneBg;
    public static boolean shouldNotifyOnBondNonePo;
    public static boolean shouldNotifyOnBondNoneTemp;
    public static boolean shouldNotifyOnBondNoneScale;
    public static boolean shouldNotifyOnBondNoneEcg;

    private static int attemptCount = 0;
    public static int attemptForECGRawData = 0;

    private Handler handlerGlucoseReadMeasurementByteWriteTimeOut;
    private Runnable runnableGlucoseReadMeasurementByteWriteTimeOut;
    private BluetoothGattCharacteristic mGlucoseMeasurementCharacteristic;
    private BluetoothGattCharacteristic mGlucoseMeasurementContextCharacteristic;
    private BluetoothGattCharacteristic mRecordAccessControlPointCharacteristic;
    private BluetoothGattCharacteristic mSerialNumberCharacteristic;

    public Context mContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothGatt mBluetoothGatt = null;
    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    public BleBloodPressureCallbacks mBleBloodPressureCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
    private BlePulseOximeterCallBacks mBlePulseOximeterCallBacks = null;
    private BleTemperatureCallbacks mBleTemperatureCallbacks = null;
    public BleECGCallbacks bleECGCallbacks = null;

    private boolean mIsScanning = false;
    private boolean isServiceDiscovered = false;
    private boolean isDescriptorWrite = false;
    private boolean isBondedCallbackSent = false;

    private ScaleUtilities mScaleUtilities = null;
    public BloodPressureUtilities mBloodPressureUtilities = null;
    public ActivitySensorUtilities mActivitySensorUtilities = null;
    private GlucoseUtilities mGlucoseUtilities = null;
    private TemperatureUtilities mTemperatureUtilities = null;
    private ECGUtilities ecgUtilities = null;

    /**
     * Response codes returned through the Record Access Control Point. The values are fixed by the
     * Bluetooth glucose profile and must not be renumbered.
     */
    private static final int RESPONSE_SUCCESS = 1;
    private static final int RESPONSE_OP_CODE_NOT_SUPPORTED = 2;
    private static final int RESPONSE_INVALID_OPERATOR = 3;
    private static final int RESPONSE_OPERATOR_NOT_SUPPORTED = 4;
    private static final int RESPONSE_INVALID_OPERAND = 5;
    private static final int RESPONSE_NO_RECORDS_FOUND = 6;
    private static final int RESPONSE_ABORT_UNSUCCESSFUL = 7;
    private static final int RESPONSE_PROCEDURE_NOT_COMPLETED = 8;
    private static final int RESPONSE_OPERAND_NOT_SUPPORTED = 9;

    /**
     * Operator byte sent after the op code in a Record Access Control Point request. These are
     * fixed protocol values.
     */
    private static final int OPERATOR_NULL = 0;
    private static final int OPERATOR_ALL_RECORDS = 1;
    private static final int OPERATOR_LESS_THEN_OR_EQUAL = 2;
    private static final int OPERATOR_GREATER_THEN_OR_EQUAL = 3;
    private static final int OPERATOR_WITHING_RANGE = 4;
    private static final int OPERATOR_FIRST_RECORD = 5;
    private static final int OPERATOR_LAST_RECORD = 6;

    /**
     * Op codes for the Record Access Control Point. Codes 5 and 6 are responses that come from the
     * device rather than requests sent to it.
     */
    private static final int OP_CODE_REPORT_STORED_RECORDS = 1;
    private static final int OP_CODE_DELETE_STORED_RECORDS = 2;
    private static final int OP_CODE_ABORT_OPERATION = 3;
    private static final int OP_CODE_REPORT_NUMBER_OF_RECORDS = 4;
    private static final int OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE = 5;
    private static final int OP_CODE_RESPONSE_CODE = 6;

    /**
     * Filter type byte that precedes the operand when the operator selects a bounded set of
     * records.
     */
    private static final int FILTER_TYPE_SEQUENCE_NUMBER = 1;
    private static final int FILTER_TYPE_USER_FACING_TIME = 2;


    private ScanCallback mScanCallback = null;
    // Stores GATT services.
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    // Stores GATT characteristics under each GATT services.
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
    // Used to store GATT characteristics.
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();

    // Handler used to set timeout for scanner.
    private Handler mHandler = null;
    private Handler mHandlerPO = null;
    // Used to set timeout for scanner.
    private Runnable mScanHandlerCallback = null;

    private boolean ignoreFirstNotification = false;
    //  List to hold the Blood Pressure Measurements
    public ArrayList<BloodPressureMeasurement> bloodPressureMeasurements = new ArrayList<BloodPressureMeasurement>();

    //  List to hold the Body Temperature Measurements
    public ArrayList<TemperatureMeasurement> temperatureMeasurements = new ArrayList<TemperatureMeasurement>();

    /**
     * Keyed by an Integer. Putting a second entry under the same key replaces the first, so a
     * duplicate keeps only the latest value.
     */
    public HashMap<Integer,GlucoseMeasurements> glucoseMeasurementsList = new HashMap<Integer, GlucoseMeasurements>();
    public HashMap<Integer,Integer> glucoseMeasurementContextMap = new HashMap<Integer, Integer>();

    /**
     * Loggers are looked up by name, so this one shares configuration with every other logger
     * obtained as "api_log".
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG = "BluetoothLeApi";


    /**
     * While this is false, any code it guards never runs.
     */
    private static final boolean DEBUG_MODE = false;


    private int mActivityStepDaysCounter = 0;
    private boolean historyStepDataTaskRunning = false;


    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;


    public static final int NONE = -1;
    public static final int READING_SLEEP_DATA = 0;
    public static final int READING_STEP_DATA = 1;
    public static final int WRITING_USER_SETTINS_DATA = 2;
    public static final int WRITING_ALARM_DATA = 3;

    /**
     * Holds NONE or one of the READING_ and WRITING_ constants above. NONE (-1) means no task is
     * in progress.
     */
    public int currentAS80Task = NONE;

    private TimerTask timerTask = null;
    private Timer timer = null;
    private boolean isFirstTime = false;
    private boolean sleepStatusFlag = false;
    private boolean stepStatusFlag = false;

    /**
     * Static, so both timers are shared by every instance of this class. A cancelled Timer accepts
     * no new tasks, so cancelling one stops scheduling for all instances.
     */
    private static Timer myTimer = new Timer();
    private static Timer myScaleTimer = new Timer();
    private boolean mInitInProgress;

    private Queue<Request> mInitQueue;
    private static boolean isConnectionByteWrite = false;

    private byte advertisementByte;


    /**
     * The same rule as the scale task applies: a TimerTask instance can be scheduled only once.
     */
    private MyTimerTask myTimerTask = new MyTimerTask();
    private boolean scaleStatusFlag = false;
    /**
     * Created once here. Because the task cancels itself after its first run, scheduling this same
     * instance a second time throws IllegalStateException.
     */
    private MyScaleTimerTask myScaleTimerTask = new MyScaleTimerTask();

    private BluetoothGattCharacteristic characteristicScale = null;

    private ScanCallback unusedPlaceholderNeverDeclared;

    private byte[] connectionData = null;

    public int PORecordIndex = 0;

    byte[] finalByteArray = null;

    private String gl50EvoSerialNumber = "";

    public PO60Options po60Options;

    private Timer mGL50EvoTimer = null;
    private GL50EvoTimerTask mGL50EvoTimerTask = null;

    private boolean isConnectDeviceCalled = false;
    // Timer for the 3-minute glucose connection window.
    private Timer gl49Timer = null;
    private GL49TimerTaskFor3Mins gl49TimerTaskFor3Mins = null;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback;

    int counter;
    int flagForReConnect;
    private String deviceName;
    private final BluetoothGattCallback mBluetoothGattCallback;

    private boolean isNeedToGetData, isNeedToShowProgress;

    private BroadcastReceiver mBondingBroadcastReceiver;
    private int noOfAttemptToWriteAgainReadMeasurement;
    /**
     * Final without an initializer, so every constructor must assign it exactly once. The same
     * holds for the two final callback fields.
     */
    private final int MaxAttemptToWriteReadMeasurement;
    private boolean isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning;
    private SharedPreferences connectionSharedPref;

    /**
     * Sets the flag that allows the glucose device to connect and stops the 3-minute timer.
     */
    private class GL49TimerTaskFor3Mins extends TimerTask {
        @Override
        public void run() {
            log.info(TAG + " GL49TimerTaskFor3Mins : BleConstants.isGlucoseDeviceRequiredToConnected : " + BleConstants.isGlucoseDeviceRequiredToConnected);
            // Runs on the Timer's background thread, not the main thread. The flag is static in
            // BleConstants, so raising it is seen by everything that reads it.
            BleConstants.isGlucoseDeviceRequiredToConnected = true;
            invalidateGL49Timer();

        }
    }

    /**
     * Writes the scale characteristic value back to the device once all info has been received.
     */
    private class MyScaleTimerTask extends TimerTask {
        @Override
        public void run() {
            addLog(TAG, "Into timer |  ScaleStatusFlag: " + scaleStatusFlag + "  |  AllInfoReceived : " + BleConstants.mIsAllInfoReceived);

            // Both flags must be set for the write to happen; otherwise this single run ends
            // without writing anything.
            if (BleConstants.mIsAllInfoReceived && scaleStatusFlag) {
                writeScaleDataToDevice(characteristicScale.getValue());
            }
            // Cancelling inside run means the task fires at most once, even on a repeating
            // schedule. A cancelled TimerTask cannot be scheduled again, so a new instance is
            // needed before the next schedule call.
            cancel();
        }
    }

}
