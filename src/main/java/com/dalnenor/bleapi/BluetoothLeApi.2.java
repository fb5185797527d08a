package com.dalnenor.bleapi;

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
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.PO60Options;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central BLE entry point for every supported device family. It scans, sorts each result by
 * advertised name into the scale, blood pressure, pulse oximeter, glucose, activity, temperature
 * and ECG lists, connects, bonds, enables notifications and passes received bytes to the matching
 * utilities class. One GATT connection is tracked at a time, through mBluetoothGatt.
 */
public class BluetoothLeApi {

    private boolean mInitInProgress;
    private Queue<Request> mInitQueue;
    /**
     * Instance field shared by every scan result. It is only overwritten when a service UUID with
     * the expected prefix is found, so a result without one is evaluated with the value left by an
     * earlier result.
     */
    private byte advertisementByte;
    private static final String TAG;
    public static boolean isECGDeviceTimeWrite;
    /**
     * These static flags mark that a BOND_NONE broadcast should raise an alert for the given
     * family. Static means all instances share them.
     */
    public static boolean shouldNotifyOnBondNoneBp = false;
    public static boolean shouldNotifyOnBondNoneBg = false;
    public static boolean shouldNotifyOnBondNonePo = false;
    public static boolean shouldNotifyOnBondNoneEcg = false;
    public static boolean shouldNotifyOnBondNoneTemp = false;
    public static boolean shouldNotifyOnBondNoneScale = false;
    int counter = 0;
    public PO60Options po60Options;
    private static int attemptCount = 0;


    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    public BleBloodPressureCallbacks mBleBloodPressureCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
    private BlePulseOximeterCallBacks mBlePulseOximeterCallBacks = null;
    private BleTemperatureCallbacks mBleTemperatureCallbacks = null;
    public BleECGCallbacks bleECGCallbacks = null;
    private ScaleUtilities mScaleUtilities = null;
    public BloodPressureUtilities mBloodPressureUtilities = null;
    public ActivitySensorUtilities mActivitySensorUtilities = null;
    private GlucoseUtilities mGlucoseUtilities = null;
    private TemperatureUtilities mTemperatureUtilities = null;
    private ECGUtilities ecgUtilities = null;
    private Handler mHandler = null;
    private Handler mHandlerPO = null;
    private boolean ignoreFirstNotification = false;
    private ScanSettings mScanSettings = null;
    /**
     * Counts forced reconnect attempts. It is reset on connect, disconnect and on the other
     * failure branches.
     */
    int flagForReConnect = 0;
    private boolean isServiceDiscovered = false;
    private boolean isDescriptorWrite = false;
    /**
     * Makes sure the bonded callback is sent only once per connection.
     */
    private boolean isBondedCallbackSent = false;
    private boolean isConnectDeviceCalled = false;
    private int mActivityStepDaysCounter = 0;
    private boolean historyStepDataTaskRunning = false;
    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;
    /**
     * Selects how a write to the activity characteristics is interpreted: 0 sleep, 1 steps, 2
     * settings, 3 alarms. -1 matches none.
     */
    public int currentAS80Task = -1;
    private boolean isFirstTime = false;
    private boolean sleepStatusFlag = false;
    private boolean stepStatusFlag = false;
    /**
     * Counts pulse oximeter notifications in the current block. It resets at 12.
     */
    public int PORecordIndex = 0;
    private int noOfAttemptToWriteAgainReadMeasurement = 0;
    /**
     * Upper bound for rewriting the glucose read-measurement command. The count is reset after a
     * successful device-information read.
     */
    private final int MaxAttemptToWriteReadMeasurement = 3;
    private boolean isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning = false;
    public boolean isECGDataTransferRunning = false;
    public boolean isECGDataRealtimeMeasurementRunning = false;

    private final Logger log = LoggerFactory.getLogger("api_log");

    private static final UUID RACP_CHARACTERISTIC;


    // Constructor
    public BluetoothLeApi(Context mContext, ArrayList<String> supportedScaleDevicesList,
                          ArrayList<String> supportedBPDevicesList, ArrayList<String> supportedActivityDevicesList,
                          ArrayList<String> supportedGlucoseDevicesList, ArrayList<String> supportedPODevicesList,
                          ArrayList<String> supportedTemperatureDevicesList,
                          ArrayList<String> supportedECGDevicesList) throws BleNotEnableException, BleNotSupportedException {
        this.mContext = mContext;
        // Fails before touching the adapter when the hardware has no BLE feature.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            throw new BleNotSupportedException("Ble is not supported by this device.");

        BluetoothManager mBluetoothManager = (BluetoothManager) (this.mContext.getSystemService(Context.BLUETOOTH_SERVICE));
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // A missing or disabled adapter throws here, so the receiver below is registered only for
        // a usable adapter.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
            throw new BleNotEnableException("Bluetooth is not enabled.");

        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            // Low-latency mode scans most aggressively, trading battery use for faster discovery.
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mScanSettings = scanSettingsBuilder.build();
        }

        // The bond receiver is registered on the caller's context for as long as that registration
        // stays in place, and it reacts to all bond changes system-wide.
        mContext.registerReceiver(mBondingBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        // The supported lists are stored in static fields, so the most recently constructed
        // instance decides the lists for all instances.
        BleConstants.supportedScaleDevicesList = supportedScaleDevicesList;
        BleConstants.supportedBPDevicesList = supportedBPDevicesList;
        BleConstants.supportedActivityDevicesList = supportedActivityDevicesList;
        BleConstants.supportedGlucoseDevicesList = supportedGlucoseDevicesList;
        BleConstants.supportedPODevicesList = supportedPODevicesList;
        BleConstants.supportedTemperatureDevicesList = supportedTemperatureDevicesList;
        BleConstants.supportedECGDevicesList = supportedECGDevicesList;
        connectionSharedPref = mContext.getSharedPreferences(
                "ConnectionPreferences", Context.MODE_PRIVATE);
        // Both handlers post to the main looper, so delayed writes and the delayed disconnect run
        // on the main thread.
        mHandler = new Handler(mContext.getMainLooper());
        mHandlerPO = new Handler(mContext.getMainLooper());
    }


    /**
     * Filled from the device-information read and attached to every parsed glucose measurement.
     */
    private String gl50EvoSerialNumber = "";
    /* instance variables corresponding to GL50 EVO timer task */
    private Timer mGL50EvoTimer = null;
    private GL50EvoTimerTask mGL50EvoTimerTask = null;


    // *************************** Callback methods declaration ******************************* //

    public Context mContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothGatt mBluetoothGatt = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    /**
     * Both handshake flags are static, so every instance of this class shares them.
     */
    private static boolean isCharactersticsWrite = false;
    private static boolean isConnectionByteWrite = false;
    /**
     * Bytes of the pending scale connection write, compared against write echoes and resent when a
     * notification arrives first.
     */
    private byte[] connectionData = null;

    private SharedPreferences connectionSharedPref;
    private String deviceName = "";
    private boolean scaleStatusFlag = false;
    private BluetoothGattCharacteristic characteristicScale = null;

    // Device scan callback.
    private ScanCallback mScanCallback = new ScanCallback() {
        // Handles results from the scanner that uses the low-latency settings. Null results, null
        // scan records, missing devices and empty names are skipped before any list lookup.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            String deviceName = "";

            if(result==null || result.getScanRecord() == null){
                BluetoothLeApi.this.log.info(TAG +"onScanResult-->scanResult"
                        + (result==null ? " is null" : "'s scanRecord is null"));
                return;
            }
            BluetoothDevice bleDevice = result.getDevice();
            if (bleDevice == null) {
                BluetoothLeApi.this.log.info(TAG +"onScanResult-->bleDevice is null");
                return;
            }
            List<AdvertisementRecord> advData = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
            deviceName = getDeviceName(result, advData);

            if (TextUtils.isEmpty(deviceName)) {
                BluetoothLeApi.this.log.info(TAG +"onScanResult-->deviceName is null or empty");
                return;
            }
            BluetoothLeApi.this.log.debug(TAG + " onScanResult-->deviceName : " + deviceName);

            addLog(TAG, " onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()) + ((mBleApiCallBacks != null) ? "" : ", mBleApiCallBacks is null"));

            // Cut long advertised names down before matching them against the supported lists
            if (deviceName.length() == 16) {
                deviceName = deviceName.substring(0, 12);
            } else if (deviceName.length() > 14) {
                deviceName = deviceName.substring(0, 14);
            }

            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                    "onScanResult", " DeviceName : " + deviceName + ", bleDevice.getName:"+bleDevice.getName()+", Rssi : " + result.getRssi()
                            + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes())
                            + ((mBleApiCallBacks != null) ? "" : ", mBleApiCallBacks is null"), true);

            // A scale name is handled only by the branch below. Every other name is tested against
            // each remaining list separately and can trigger more than one found callback.
            if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {

                List<ParcelUuid> serviceUUIDList = result.getScanRecord().getServiceUuids();
                if (serviceUUIDList != null && serviceUUIDList.size() > 0) {
                    for (ParcelUuid parcelUuid : serviceUUIDList) {
                        BluetoothLeApi.this.log.debug(TAG + " Complete device name : " + deviceName + "\nList of services : " + parcelUuid.getUuid().toString());
                    }

                    // Scale handling needs both a service UUID list and a system device name.
                    // Without either, the result is only logged.
                    if (bleDevice.getName() != null) {

                        boolean isTrustedDevice;

                        // The listed names take their byte from an a5 UUID and are never treated
                        // as trusted. Other scales take it from an fe UUID, except the one name
                        // checked next, which uses a5.
                        if (!(bleDevice.getName().equalsIgnoreCase("Obbetia GS485")
                                || bleDevice.getName().equalsIgnoreCase("Obbetia BF710")
                                || bleDevice.getName().equalsIgnoreCase("BF713") || bleDevice.getName().equalsIgnoreCase("BF700"))) {

                            if (bleDevice.getName().equalsIgnoreCase("SANITAS SBF70")) {
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    String currentUUID = parcelUuid.getUuid().toString();
                                    // UUID.toString() is lowercase hex, so the 'a' and 'f'
                                    // comparisons match. In "0000a5XX-..." characters 4 and 5 are
                                    // the first two hex digits of the 16-bit short form.
                                    // Characters 6 and 7 are the two digits turned into the
                                    // advertisement byte. With "0000a52d-...", for example, '2'
                                    // and 'd' are passed on.
                                    if (currentUUID.charAt(4) == 'a') {
                                        if (currentUUID.charAt(5) == '5') {
                                            advertisementByte = ScaleUtilities.getAdvertisementByte(currentUUID.charAt(6), currentUUID.charAt(7));
                                        }
                                    }
                                }
                                // The found callback is sent before the byte is evaluated, so the
                                // client sees the device even when no connection follows.
                                if (mBleApiCallBacks != null) {
                                    mBleApiCallBacks.onScaleDeviceFound(bleDevice, result.getRssi(), advData);
                                }
                                isTrustedDevice = false;
                            } else {
                                if (mBleApiCallBacks != null) {
                                    mBleApiCallBacks.onScaleDeviceFound(bleDevice, result.getRssi(), advData);
                                }
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    String currentUUID = parcelUuid.getUuid().toString();
                                    if (currentUUID.charAt(4) == 'f') {
                                        if (currentUUID.charAt(5) == 'e') {
                                            advertisementByte = ScaleUtilities.getAdvertisementByte(currentUUID.charAt(6), currentUUID.charAt(7));
                                        }
                                    }
                                }
                                // Trust is looked up by name and address, so the same model at
                                // another address counts as a different device.
                                isTrustedDevice = BleUtilities.isTrustedDevice(mContext, bleDevice.getName(), bleDevice.getAddress());
                                BluetoothLeApi.this.log.debug(TAG + " Trusted Device: " + isTrustedDevice);
                                if (!isTrustedDevice) {
                                    // Only a byte of exactly 0x04 starts a connection: pairing bit
                                    // set, no known or unknown measurement, count zero. A byte
                                    // such as 0x05 has the pairing bit too but does not connect
                                    // here.
                                    if (advertisementByte == 0x04) {
                                        // Check trusted device limit size
                                        int trustedDeviceListSize = BleUtilities.getTrustedDeviceCount(mContext);
                                        // Auto-connect is allowed only while fewer than 50 trusted
                                        // devices are stored. At 50 or more, pairing is reported
                                        // as finished with code 14 and no connection is made.
                                        if (trustedDeviceListSize < 50) {
                                            connectDevice(bleDevice);
                                        } else {
                                            if (mBleScaleCallbacks != null) {
                                                mBleScaleCallbacks.pairingCompletedForScale(bleDevice.getName(), bleDevice.getAddress(), 14);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            for (ParcelUuid parcelUuid : serviceUUIDList) {
                                String currentUUID = parcelUuid.getUuid().toString();
                                if (currentUUID.charAt(4) == 'a') {
                                    if (currentUUID.charAt(5) == '5') {
                                        advertisementByte = ScaleUtilities.getAdvertisementByte(currentUUID.charAt(6), currentUUID.charAt(7));
                                    }
                                }
                            }
                            isTrustedDevice = false;
                        }

                        BluetoothLeApi.this.log.debug(TAG + " Advertisement Byte->" + BleUtilities.convertByteToInt(advertisementByte));

                        // check first bit 0 or 1
                        boolean firstBitMeasurement = false;
                        boolean secondBitMeasurement = false;
                        // check last bit 0 or 1
                        boolean lastBitMeasurement = false;
                        // Depending on the advertisement data byte, we can identify
                        // the Known and unknown measurement on scale
                        switch (BleUtilities.convertByteToInt(advertisementByte) % 4) {
                            case 0:
                                firstBitMeasurement = false;
                                secondBitMeasurement = false;
                                break;
                            case 1:
                                firstBitMeasurement = true;
                                secondBitMeasurement = false;
                                break;
                            case 2:
                                firstBitMeasurement = false;
                                secondBitMeasurement = true;
                                break;
                            case 3:
                                firstBitMeasurement = true;
                                secondBitMeasurement = true;
                                break;
                        }
                        // Right -shift the advertisement byte to
                        // identify the number for unknown measurement
                        int noOfUnknownMeasurementDevice = BleUtilities.convertByteToInt(advertisementByte) / 8;

                        // Mask with bit setting.. so if it returns non-zero, its a hit
                        if ((byte) (advertisementByte & 0x04) != 0) {
                            lastBitMeasurement = true;
                        }

                        // Log the Bit
                        String bitLogs = "Known measurement on device : " + firstBitMeasurement;
                        bitLogs += "\nUnknown measurement on device : " + secondBitMeasurement;
                        bitLogs += "\nNo of unknown measurement on device : " + noOfUnknownMeasurementDevice;
                        bitLogs += "\nPairing Bit : " + lastBitMeasurement;

                        BluetoothLeApi.this.log.debug(TAG + " " + bitLogs);

                        addLog("onScanResult-->" + bitLogs);
                        if (mUpdateContentListener != null) {
                            mUpdateContentListener.onUpdateContent(bitLogs);
                        }
                        if (mBleScaleCallbacks != null) {
                            mBleScaleCallbacks.scaleFoundWithname(bleDevice, isTrustedDevice, firstBitMeasurement, secondBitMeasurement, noOfUnknownMeasurementDevice, lastBitMeasurement, result.getRssi());
                        }

                    } else {
                        BluetoothLeApi.this.log.info(TAG + " bleDevice.getName() is null");
                    }
                } else {
                    BluetoothLeApi.this.log.info(TAG + " serviceUUIDList is null");
                }

            } else {
                if (BleConstants.supportedBPDevicesList.contains(deviceName)) {
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onBpDeviceFound(bleDevice, result.getRssi(), advData);
                    }
                }
                if (BleConstants.supportedPODevicesList.contains(deviceName)) {
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onPoDeviceFound(bleDevice, result.getRssi(), advData);
                    }
                }
                if (BleConstants.supportedGlucoseDevicesList.contains(deviceName)) {
                    // Glucose meters are reported here only while
                    // isGlucoseDeviceRequiredToConnected is set. The legacy callback below reports
                    // them without this check.
                    if (BleConstants.isGlucoseDeviceRequiredToConnected) {
                        if (mBleApiCallBacks != null) {
                            mBleApiCallBacks.onGlucoseDeviceFound(bleDevice, result.getRssi(), advData);
                        }
                    }
                }
                if (BleConstants.supportedActivityDevicesList.contains(deviceName)) {
                    // Activity names containing "ble" or "aw", in any case, are never reported as
                    // activity devices.
                    if (!(deviceName.toLowerCase().contains("ble") || deviceName.toLowerCase().contains("aw"))) {
                        if (mBleApiCallBacks != null) {
                            mBleApiCallBacks.onAsDeviceFound(bleDevice, result.getRssi(), advData);
                        }
                    }
                }
                if (BleConstants.supportedTemperatureDevicesList.contains(deviceName)) {
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onTemperatureDeviceFound(bleDevice, result.getRssi(), advData);
                    }
                }

                // ECG results need bleECGCallbacks. Without it the result is only written to the
                // ECG log.
                if (BleConstants.supportedECGDevicesList.contains(deviceName)) {
                    if (bleECGCallbacks != null) {
                        bleECGCallbacks.onECGDeviceFound(bleDevice, result.getRssi(), advData);
                    } else {
                        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                "onScanResult", " bleECGCallbacks object is null", false);
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            BluetoothLeApi.this.log.debug(TAG + " onScanFailed-->errorCode : " + errorCode);
        }

    };

    // Device scan callback. Deprecated code for API Level below 21
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Legacy scan path. It receives raw advertisement bytes, so service UUIDs and the local
        // name come from parsed advertisement records.
        public void onLeScan(BluetoothDevice bleDevice, final int rssi, final byte[] scanRecord) {
            List<AdvertisementRecord> advData = AdvertisementRecord.parseScanRecord(scanRecord);
            // The name the system reports is preferred, and the advertised name is used only when
            // the system gives none.
            String deviceName = bleDevice.getName();
            if (deviceName == null) {
                deviceName = getDeviceName(null, advData);
            }
            BluetoothLeApi.this.log.debug(TAG + " onLeScan-->device :" + deviceName + ", rssi : " + rssi + ",scanRecord :" +Arrays.toString(scanRecord));
            addLog(TAG, "onLeScan-->device :" + deviceName + ", rssi : " + rssi + ",scanRecord :" +Arrays.toString(scanRecord));

            if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {

                String completeLocalName = "";
                String[] serviceUUIDList = null;
                for (AdvertisementRecord adv : advData) {
                    // These are the standard advertising data types: 0x02 and 0x03 list 16-bit
                    // service UUIDs, and 0x09 is the complete local name. When both UUID lists are
                    // present, the later one in the packet wins.
                    if (adv.getType() == 0x03) {
                        serviceUUIDList = AdvertisementRecord.getServiceUuid_16(adv);
                    } else if (adv.getType() == 0x09) {
                        completeLocalName = AdvertisementRecord.getName(adv);
                    } else if (adv.getType() == 2) {
                        serviceUUIDList = AdvertisementRecord.getServiceUuid_16(adv);
                    }
                }
                BluetoothLeApi.this.log.debug(TAG + " Complete device name : " + completeLocalName + "\nList of services : " + Arrays.toString(serviceUUIDList));
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Complete device name : " + completeLocalName + "\nList of services : " + Arrays.toString(serviceUUIDList));
                }

                boolean isTrustedDevice;

                if (!(bleDevice.getName().equalsIgnoreCase("Obbetia GS485") || bleDevice.getName().equalsIgnoreCase("Obbetia BF710") || bleDevice.getName().equalsIgnoreCase("BF713") || bleDevice.getName().equalsIgnoreCase("BF700"))) {
                    if (bleDevice.getName().equalsIgnoreCase("SANITAS SBF70")) {
                        for (String currentUUID : serviceUUIDList) {
                            // The legacy list holds short 16-bit UUID strings, so the same digits
                            // sit at indexes 0 to 3 rather than 4 to 7. Each entry must therefore
                            // hold at least four characters.
                            if (currentUUID.charAt(0) == 'a') {
                                if (currentUUID.charAt(1) == '5') {
                                    advertisementByte = ScaleUtilities.getAdvertisementByte(currentUUID.charAt(2), currentUUID.charAt(3));
                                }
                            }
                        }
                        if (mBleApiCallBacks != null) {
                            mBleApiCallBacks.onScaleDeviceFound(bleDevice, rssi, advData);
                        }
                        isTrustedDevice = false;
                    } else {
                        if (mBleApiCallBacks != null) {
                            mBleApiCallBacks.onScaleDeviceFound(bleDevice, rssi, advData);
                        }
                        for (String currentUUID : serviceUUIDList) {
                            if (currentUUID.charAt(0) == 'f') {
                                if (currentUUID.charAt(1) == 'e') {
                                    advertisementByte = ScaleUtilities.getAdvertisementByte(currentUUID.charAt(2), currentUUID.charAt(3));
                                }
                            }
                        }

                        isTrustedDevice = BleUtilities.isTrustedDevice(mContext, bleDevice.getName(), bleDevice.getAddress());
                        addLog(TAG, "Trusted Device: " + isTrustedDevice);
                        if (!isTrustedDevice) {
                            if (advertisementByte == 0x04) {
                                // Check trusted device limit size
                                int trustedDeviceListSize = BleUtilities.getTrustedDeviceCount(mContext);
                                if (trustedDeviceListSize < 50) {
                                    connectDevice(bleDevice);
                                } else {
                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.pairingCompletedForScale(bleDevice.getName(), bleDevice.getAddress(), 14);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    for (String currentUUID : serviceUUIDList) {
                        if (currentUUID.charAt(0) == 'a') {
                            if (currentUUID.charAt(1) == '5') {
                                advertisementByte = ScaleUtilities.getAdvertisementByte(currentUUID.charAt(2), currentUUID.charAt(3));
                            }
                        }
                    }
                    isTrustedDevice = false;
                }

                addLog(TAG, "Advertisement Byte->" + BleUtilities.convertByteToInt(advertisementByte));

                // check first bit 0 or 1
                boolean firstBitMeasurement = false;
                boolean secondBitMeasurement = false;
                // check last bit 0 or 1
                boolean lastBitMeasurement = false;
                // Depending on the advertisement data byte, we can identify the Known and unknown measurement on scale
                switch (BleUtilities.convertByteToInt(advertisementByte) % 4) {
                    case 0:
                        firstBitMeasurement = false;
                        secondBitMeasurement = false;
                        break;
                    case 1:
                        firstBitMeasurement = true;
                        secondBitMeasurement = false;
                        break;
                    case 2:
                        firstBitMeasurement = false;
                        secondBitMeasurement = true;
                        break;
                    case 3:
                        firstBitMeasurement = true;
                        secondBitMeasurement = true;
                        break;
                }

                // Right -shift the advertisement byte to identify the number for unknown measurement
                int noOfUnknownMeasurementDevice = BleUtilities.convertByteToInt(advertisementByte) / 8;

                // Mask with bit setting.. so if it returns non-zero, its a hit
                if ((byte) (advertisementByte & 0x04) != 0) {
                    lastBitMeasurement = true;
                }

                // Log the Bit
                String bitLogs = "Known measurement on device : " + firstBitMeasurement;
                bitLogs += "\nUnknown measurement on device : " + secondBitMeasurement;
                bitLogs += "\nNo of unknown measurement on device : " + noOfUnknownMeasurementDevice;
                bitLogs += "\nPairing Bit : " + lastBitMeasurement;

                BluetoothLeApi.this.log.debug(bitLogs);

                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent(bitLogs);
                }
                if (mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.scaleFoundWithname(bleDevice, isTrustedDevice, firstBitMeasurement, secondBitMeasurement, noOfUnknownMeasurementDevice, lastBitMeasurement, rssi);
                }
            } else {
                if (BleConstants.supportedActivityDevicesList.contains(deviceName)) {
                    if (!(deviceName.toLowerCase().contains("ble") || deviceName.toLowerCase().contains("aw"))) {
                        if (mBleApiCallBacks != null) {
                            mBleApiCallBacks.onAsDeviceFound(bleDevice, rssi, advData);
                        }
                    }
                }
                if (BleConstants.supportedBPDevicesList.contains(deviceName)) {
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onBpDeviceFound(bleDevice, rssi, advData);
                    }
                }
                if (BleConstants.supportedGlucoseDevicesList.contains(deviceName)) {
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onGlucoseDeviceFound(bleDevice, rssi, advData);
                    }
                }
                if (BleConstants.supportedPODevicesList.contains(deviceName)) {
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onPoDeviceFound(bleDevice, rssi, advData);
                    }
                }
                if (BleConstants.supportedTemperatureDevicesList.contains(deviceName)) {
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onTemperatureDeviceFound(bleDevice, rssi, advData);
                    }
                }
                // Only the ECG lookup trims the name on this path.
                if (BleConstants.supportedECGDevicesList.contains(deviceName.trim())) {
                    if (bleECGCallbacks != null) {
                        bleECGCallbacks.onECGDeviceFound(bleDevice, rssi, advData);
                    } else {
                        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                "mLeScanCallback", " bleECGCallbacks object is null", false);
                    }
                }
            }

        }
    };

    /* Connect callback variables */
    public ArrayList<BloodPressureMeasurement> bloodPressureMeasurements = new ArrayList<BloodPressureMeasurement>();
    public ArrayList<TemperatureMeasurement> temperatureMeasurements = new ArrayList<TemperatureMeasurement>();
    public HashMap<Integer, GlucoseMeasurements> glucoseMeasurementsList = new HashMap<Integer, GlucoseMeasurements>();
    public HashMap<Integer, Integer> glucoseMeasurementContextMap = new HashMap<Integer, Integer>();

    /* Gatt Connect callback */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The callback's gatt replaces the stored one, so later calls act on whichever
            // connection reported last.
            mBluetoothGatt = gatt;
            // deviceName is trimmed and upper-cased here, and it is the name shown by the failure
            // pop-up later in this method.
            deviceName = (mBluetoothGatt!=null && mBluetoothGatt.getDevice()!=null &&
                    mBluetoothGatt.getDevice().getName()!=null)?mBluetoothGatt.getDevice().getName().trim().toUpperCase():"";
            BluetoothLeApi.this.log.debug(TAG + " onConnectionStateChange-->deviceName:" + deviceName + ", status :" + status + ", newState :" + newState );
            // attemptCount returns to 0 on every state change, whatever the outcome.
            attemptCount = 0;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Scanning stops as soon as a connection succeeds, so no further devices are
                // reported or auto-connected during the session.
                stopScanningDevices();
                flagForReConnect = 0;
                BleConstants.mIsDeviceConnected = true;

                // Checking if the device is connected or not
                BluetoothManager manager = (BluetoothManager) mContext.getSystemService(
                        Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> list_Of_Connnected_devices = manager.getConnectedDevices(BluetoothProfile.GATT);
                if(mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null
                        && mBluetoothGatt.getDevice().getAddress() != null){
                    if (list_Of_Connnected_devices.size() > 0) {
                        for (int i = 0; i < list_Of_Connnected_devices.size(); i++) {
                            // The loop writes 0 for each non-matching entry and 1 on a match, then
                            // breaks. The final value is therefore 1 only when this device, by
                            // name and address, is in the system's connected GATT list, and 0 when
                            // the list is empty.
                            if (list_Of_Connnected_devices.get(i).getName().equals(mBluetoothGatt.getDevice().getName())
                                    && list_Of_Connnected_devices.get(i).getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                BleConstants.connectedDevices = 1;
                                counter++;
                                break;
                            } else {
                                BleConstants.connectedDevices = 0;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }
                }else{
                    BleConstants.connectedDevices = 0;
                }

                BluetoothLeApi.this.log.debug(TAG + " onConnectionStateChange-->STATE_CONNECTED-->Device Name : " + mBluetoothGatt.getDevice().getName() + "  ::  Device Address : " + mBluetoothGatt.getDevice().getAddress()+", connectedDevices : "+BleConstants.connectedDevices +", counter:"+counter + ", isServiceDiscovered:"+isServiceDiscovered
                        +", isDescriptorWrite:"+isDescriptorWrite
                        +", isBondedCallbackSent:"+isBondedCallbackSent);
                /* The default value of boolean variable is false, so setting to false */
                isBondedCallbackSent = false;
                isServiceDiscovered = false;
                isDescriptorWrite = false;

                if (mBleApiCallBacks != null) {
                    // Matching tests whether a supported entry starts with the advertised name. A
                    // name shorter than the entry therefore also matches, and each family's loop
                    // stops at its first hit. The families are checked independently, so one name
                    // can trigger several families.
                    for(String bpDevice : BleConstants.supportedBPDevicesList)
                    {
                        if(bpDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                            bloodPressureMeasurements.clear();
                            BleConstants.mIsBPDeviceConnected = true;
                            mBleApiCallBacks.onBpDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }
                    for (String pulseOximeterDevice : BleConstants.supportedPODevicesList) {
                        if (pulseOximeterDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                            BleConstants.mIsPO60DeviceConnected = true;
                            mBleApiCallBacks.onPoDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }

                    for (String asDevice: BleConstants.supportedActivityDevicesList)
                    {
                        if(asDevice.startsWith(mBluetoothGatt.getDevice().getName()))
                        {
                            BleConstants.mIsAS80Connected = true;
                            mActivityStepDaysCounter = 0;
                            mActivitySleepDaysCounter = 0;
                            mBleApiCallBacks.onAsDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }
                    for (String gmDevice : BleConstants.supportedGlucoseDevicesList) {
                        if (gmDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                            glucoseMeasurementsList.clear();
                            glucoseMeasurementContextMap.clear();
                            BleConstants.mIsGlucoseDeviceConnected = true;
                            isFirstTime=true;
                            mBleApiCallBacks.onGlucoseDeviceConnected(mBluetoothGatt.getDevice());

                            counter++;
                            Log.e("TAG", "DeviceFound Supported Glucose Device List "+counter);
                            // The timer is created only when none exists, so repeated connects
                            // never stack timers. It first fires after 500 ms and then every 400
                            // ms until invalidateGL50Timer stops it.
                            if (mGL50EvoTimer == null) {
                                mGL50EvoTimer = new Timer();
                                mGL50EvoTimerTask = new GL50EvoTimerTask();
                                mGL50EvoTimer.scheduleAtFixedRate(mGL50EvoTimerTask, 500L, 400L);
                                counter++;
                                Log.e(TAG, "DeviceFound Timer "+counter);
                            }
                            break;
                        }
                    }

                    for (String temperatureDevice : BleConstants.supportedTemperatureDevicesList) {
                        if (temperatureDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                            temperatureMeasurements.clear();
                            BleConstants.mIsTemperatureDeviceConnected = true;
                            mBleApiCallBacks.onTemperatureDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }

                    for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                        if (ecgDevice.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                            BleConstants.mIsECGDeviceConnected = true;
                            if (bleECGCallbacks != null) {
                                bleECGCallbacks.onECGDeviceConnected(mBluetoothGatt.getDevice());
                            } else {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "onConnectionStateChange", " bleECGCallbacks object is null for onECGDeviceConnected", false);
                            }
                            break;
                        }
                    }
                }

                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Connected with device : " + mBluetoothGatt.getDevice().getName());
                    mUpdateContentListener.onUpdateContent("Discovering Services...");
                }

                // Scale membership is tested on the untrimmed, case-sensitive name, not on the
                // upper-cased deviceName field.
                if(BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName()))
                {
                    HMLogger.writeDetailLogs(mContext, "Scale : CONNECTED : ", "Scale found : " + mBluetoothGatt.getDevice().getName()+", connectedDevices:"+BleConstants.connectedDevices, 0, false);
                    // A scale that is not in the system's connected list is disconnected and
                    // closed at once. Only a confirmed scale gets the connected flag and service
                    // discovery.
                    if (BleConstants.connectedDevices == 0) {
                        gatt.disconnect();
                        gatt.close();
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }else{
                        BleConstants.mIsScaleConnected = true;
                        mBluetoothGatt.discoverServices();
                    }
                } else if(BleConstants.supportedGlucoseDevicesList.contains(
                        mBluetoothGatt.getDevice().getName())) {
                    if (mBluetoothGatt != null){
                        // A bonded glucose device goes straight to discovery. An unbonded one is
                        // asked to bond, and discovery then starts from the BOND_BONDED case of
                        // mBondingBroadcastReceiver. A device that is already bonding gets
                        // neither, and waits for that broadcast.
                        if (mBluetoothGatt.getDevice().getBondState()
                                ==BluetoothDevice.BOND_BONDED) {
                            Log.e(TAG, " onConnectionStateChange "
                                    + mBluetoothGatt.getDevice().getName() + " : BOND_BONDED");

                            BluetoothLeApi.this.log.debug(TAG + " onConnectionStateChange "
                                    + mBluetoothGatt.getDevice().getName()+ " : gatt.discoverServices()");

                            mBluetoothGatt.discoverServices();
                            counter++;
                        }else if ((mBluetoothGatt.getDevice().getBondState()
                                ==BluetoothDevice.BOND_NONE)
                                && mBluetoothGatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING) {

                            BluetoothLeApi.this.log.debug(TAG + " onConnectionStateChange : "+
                                    mBluetoothGatt.getDevice().getName()+" create bonding");

                            Log.e(TAG, " onConnectionStateChange : "+
                                    mBluetoothGatt.getDevice().getName()+" create bonding");

                            mBluetoothGatt.getDevice().createBond();
                        }
                    } else {
                        BluetoothLeApi.this.log.debug(TAG + " onConnectionStateChange mBluetoothGatt is null");
                    }

                }
                else if( (BleConstants.supportedECGDevicesList.contains(mBluetoothGatt.getDevice().getName())
                        && "BM96".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()))
                        ||
                        (BleConstants.supportedBPDevicesList.contains(mBluetoothGatt.getDevice().getName())
                                && ("SR-BM788".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())
                                || "SR-BM788".equalsIgnoreCase(BleConstants.CURRENT_BP_DEVICE_FOR_CONNECTION))))
                {

                    BluetoothLeApi.this.log.debug(TAG + " onConnectionStateChange--> ::  "+mBluetoothGatt.getDevice().getName()
                            +" Bond State: "+mBluetoothGatt.getDevice().getBondState());
                    // For these models the notify flag is set before createBond. A later BOND_NONE
                    // broadcast means bonding failed and shows the alert; BOND_BONDED clears the
                    // flag and starts discovery. While bonding is in progress nothing is started
                    // here.
                    if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        mBluetoothGatt.discoverServices();
                    } else if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                        if ("BM96".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())) {
                            shouldNotifyOnBondNoneEcg = true;
                        } else {
                            shouldNotifyOnBondNoneBp = true;
                        }
                        mBluetoothGatt.getDevice().createBond();
                    }
                }
                else {
                    mBluetoothGatt.discoverServices();
                }
            }
            else if (status == 133 || status == 257) {
                BleConstants.mIsBPDeviceConnected = false;
                BleConstants.mIsAS80Connected = false;
                BleConstants.mIsDeviceConnected = false;
                BleConstants.mIsGlucoseDeviceConnected = false;
                BleConstants.mIsPO60DeviceConnected = false;
                BleConstants.mIsScaleConnected = false;
                BleConstants.mIsTemperatureDeviceConnected = false;
                BleConstants.mIsECGDeviceConnected = false;

                shouldNotifyOnBondNoneBp = false;
                shouldNotifyOnBondNoneBg = false;
                shouldNotifyOnBondNonePo = false;
                shouldNotifyOnBondNoneTemp = false;
                shouldNotifyOnBondNoneScale = false;
                shouldNotifyOnBondNoneEcg = false;

                isConnectDeviceCalled = false;
                isBondedCallbackSent = false;
                isServiceDiscovered = false;
                isDescriptorWrite = false;

                /* Retry the connection a limited number of times */
                if (flagForReConnect < 4) {
                    // flagForReConnect goes 0, 1, 2, 3 before the limit, so a device gets at most
                    // four forced reconnects in a row. A successful connect or a clean disconnect
                    // sets the counter back to 0.
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    BluetoothLeApi.this.log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                } else {
                    BluetoothLeApi.this.log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                flagForReConnect = 0;
                isConnectDeviceCalled = false;
                /* The default value of boolean variable is false, so setting to false */
                isBondedCallbackSent = false;
                isServiceDiscovered  = false;
                isDescriptorWrite = false;

                // Checking if the device is connected or not
                BluetoothManager manager = (BluetoothManager) mContext.getSystemService(
                        Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> list_Of_Connnected_devices = manager.getConnectedDevices(BluetoothProfile.GATT);
                if(mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null
                        && mBluetoothGatt.getDevice().getAddress() != null){
                    if (list_Of_Connnected_devices.size() > 0) {
                        for (int i = 0; i < list_Of_Connnected_devices.size(); i++) {
                            if (list_Of_Connnected_devices.get(i).getName().equals(mBluetoothGatt.getDevice().getName())
                                    && list_Of_Connnected_devices.get(i).getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                BleConstants.connectedDevices = 1;
                                break;
                            } else {
                                BleConstants.connectedDevices = 0;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }
                }else{
                    BleConstants.connectedDevices = 0;
                }
                BleConstants.mIsAllInfoReceived = false;
                BleConstants.mIsDeviceConnected = false;
                BleConstants.mIsScaleConnected = false;
                BleConstants.mIsTemperatureDeviceConnected = false;
                BleConstants.mIsBPDeviceConnected = false;
                BleConstants.mIsPO60DeviceConnected = false;
                BleConstants.mIsAS80Connected = false;
                BleConstants.mIsGlucoseDeviceConnected = false;
                BleConstants.mIsECGDeviceConnected = false;

                addLog(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->Device Name : " + mBluetoothGatt.getDevice().getName() + "  ::  Device Address : " + mBluetoothGatt.getDevice().getAddress()+", connectedDevices : "+BleConstants.connectedDevices);
                BluetoothLeApi.this.log.debug(TAG +" onConnectionStateChange-->STATE_DISCONNECTED-->Device Name : " + mBluetoothGatt.getDevice().getName() + "  ::  Device Address : " + mBluetoothGatt.getDevice().getAddress()+", connectedDevices : "+BleConstants.connectedDevices);

                // connectedDevices is taken again from the system list. The two inner branches
                // report disconnects the same way, except that only the enabled branch calls
                // initiateGL49Timer. Both then turn the adapter off and call onEnableBluetooth.
                if (BleConstants.connectedDevices > 0) {
                    boolean isEnabled = mBluetoothAdapter.isEnabled();

                    addLog(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + isEnabled);
                    BluetoothLeApi.this.log.debug(TAG +" onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + isEnabled);

                    if (isEnabled) {
                        /** SCALE HANDLING **/
                        BleConstants.mIsScaleConnected = false;
                        if(mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                            /* Allow API to give callback for every scale model */
                            HMLogger.writeDetailLogs(mContext, "Scale : DISCONNECTED : ", "Scale disconnected : " + mBluetoothGatt.getDevice().getName(), 0, false);
                            mBleScaleCallbacks.didDisconnect(mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), 9);
                        }

                        /** BP HANDLING **/
                        if (mBleApiCallBacks != null) {

                            for (String supportedBpDevice : BleConstants.supportedBPDevicesList) {
                                if (supportedBpDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsBPDeviceConnected = false;
                                    mBleApiCallBacks.onBpDeviceDisconnected(mBluetoothGatt.getDevice(), bloodPressureMeasurements);
                                    break;
                                }
                            }

                            /* ACTIVITY SENSOR HANDLING */
                            for (String asSupportedDevice : BleConstants.supportedActivityDevicesList) {
                                if (asSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    mActivityStepDaysCounter = 0;
                                    mActivitySleepDaysCounter = 0;
                                    BleConstants.mIsAS80Connected = false;
                                    stopTimer();
                                    mBleApiCallBacks.onAsDeviceDisconnected();
                                    break;
                                }
                            }

                            /* GLUCOSE METER HANDLING */
                            for (String gmSupportedDevice : BleConstants.supportedGlucoseDevicesList) {
                                if (gmSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    invalidateGL50Timer();
                                    initiateGL49Timer();

                                    BleConstants.mIsGlucoseDeviceConnected = false;
                                    isFirstTime = false;
                                    // Measurements collected before the drop are handed over as a
                                    // completed transfer, with the connected flag false and the
                                    // last argument false. This happens only when at least one
                                    // measurement arrived.
                                    if (mBleGlucoseCallbacks != null && glucoseMeasurementsList.size()>0) {
                                        mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(
                                                mBluetoothGatt.getDevice(), BleConstants.mIsGlucoseDeviceConnected,
                                                glucoseMeasurementsList, glucoseMeasurementContextMap, false);
                                    }
                                    mBleApiCallBacks.onGlucoseDeviceDisconnected(gmSupportedDevice);
                                    break;
                                }
                            }

                            /* Pulse Oximeter HANDLING */
                            for (String poSupportedDevice : BleConstants.supportedPODevicesList) {
                                if (poSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsPO60DeviceConnected = false;
                                    PulseOximeterUtilities pulseOximeterUtilities = new PulseOximeterUtilities();
                                    pulseOximeterUtilities.setMyContext(mContext);
                                    // A failure while building the pulse oximeter model data is
                                    // logged, so the temperature and ECG handling below still
                                    // runs.
                                    try {
                                        // finalByteArray holds the accumulated 20-byte chunks, and
                                        // null means no measurement block was received.
                                        if (finalByteArray != null) {
                                            mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), pulseOximeterUtilities.getModelData(finalByteArray));
                                        } else {
                                            mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                        }
                                    } catch (Exception e) {
                                        BluetoothLeApi.this.log.error(TAG, "onConnectionStateChange : PulseOxi => onPoDeviceDisconnected", e);
                                    }
                                    break;
                                }
                            }

                            /* TEMPERATURE HANDLING */
                            for (String temperatureDevice : BleConstants.supportedTemperatureDevicesList) {
                                if (temperatureDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsTemperatureDeviceConnected = false;
                                    TemperatureUtilities temperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                                    // An empty temperature list is reported as null, not as an
                                    // empty list.
                                    if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), temperatureMeasurements);
                                    } else {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }
                        }

                        for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                            if (ecgDevice.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                                BleConstants.mIsECGDeviceConnected = false;
                                checkSetECGUtilities();
                                // The ECG record overview and both ECG timeouts are cleared before
                                // the client is told, so no timeout fires after the disconnect.
                                ecgUtilities.ecgRecordOverview = null;
                                ecgUtilities.stopStartHandlerBM96BloodPressureReceiveTimeOut(false);
                                ecgUtilities.stopStartHandlerECGWriteOnDevice(false, false);
                                if (bleECGCallbacks != null) {
                                    bleECGCallbacks.onECGDeviceDisconnected(mBluetoothGatt.getDevice(),
                                            ecgUtilities.bm93BPHeaderStructures, ecgUtilities.bm93EcgHeaderStructure);
                                } else {
                                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                            "onConnectionStateChange", " bleECGCallbacks object is null for onECGDeviceDisconnected 1", false);
                                }
                                break;
                            }
                        }

                        // The adapter is turned off only after every family callback has run,
                        // because those callbacks still read mBluetoothGatt.getDevice().
                        mBluetoothAdapter.disable();

                        addLog(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        BluetoothLeApi.this.log.debug(TAG +" onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        try {
                            // Wait for 1 sec to start API called back, to check if BT is really OFF or not
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            BluetoothLeApi.this.log.error(TAG, "onConnectionStateChange:1", e);
                        }
                        addLog(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called after : " + mBluetoothAdapter.isEnabled());
                        BluetoothLeApi.this.log.debug(TAG +" onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called after : " + mBluetoothAdapter.isEnabled());
                        mBleApiCallBacks.onEnableBluetooth(mBluetoothAdapter);
                    } else {
                        /** SCALE HANDLING **/
                        BleConstants.mIsScaleConnected = false;
                        if(mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                            /* Allow API to give callback for every scale model */
                            mBleScaleCallbacks.didDisconnect(mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), 9);
                        }

                        /** BP HANDLING **/
                        if (mBleApiCallBacks != null) {
                            for (String supportedBpDevice : BleConstants.supportedBPDevicesList) {
                                if (supportedBpDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsBPDeviceConnected = false;
                                    mBleApiCallBacks.onBpDeviceDisconnected(mBluetoothGatt.getDevice(), bloodPressureMeasurements);
                                    break;
                                }
                            }

                            /* ACTIVITY SENSOR HANDLING */
                            for (String asSupportedDevice : BleConstants.supportedActivityDevicesList) {
                                if (asSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    mActivityStepDaysCounter = 0;
                                    mActivitySleepDaysCounter = 0;
                                    BleConstants.mIsAS80Connected = false;
                                    stopTimer();
                                    mBleApiCallBacks.onAsDeviceDisconnected();
                                    break;
                                }
                            }
                            /* GLUCOSE METER HANDLING */
                            for (String gmSupportedDevice : BleConstants.supportedGlucoseDevicesList) {
                                if (gmSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsGlucoseDeviceConnected = false;
                                    isFirstTime = false;
                                    if (mBleGlucoseCallbacks != null && glucoseMeasurementsList.size()>0) {
                                        mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(
                                                mBluetoothGatt.getDevice(), BleConstants.mIsGlucoseDeviceConnected,
                                                glucoseMeasurementsList, glucoseMeasurementContextMap, false);
                                    }
                                    invalidateGL50Timer();
                                    mBleApiCallBacks.onGlucoseDeviceDisconnected(gmSupportedDevice);
                                    break;
                                }
                            }

                            /* Pulse Oximeter HANDLING */
                            for (String poSupportedDevice : BleConstants.supportedPODevicesList) {
                                if (poSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsPO60DeviceConnected = false;
                                    PulseOximeterUtilities pulseOximeterUtilities = new PulseOximeterUtilities();
                                    pulseOximeterUtilities.setMyContext(mContext);
                                    try {
                                        if (finalByteArray != null) {
                                            mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), pulseOximeterUtilities.getModelData(finalByteArray));
                                        } else {
                                            mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                        }
                                    } catch (Exception e) {
                                        BluetoothLeApi.this.log.error(TAG, "onConnectionStateChange : PulseOxi => onPoDeviceDisconnected", e);
                                    }
                                    break;
                                }
                            }

                            /* TEMPERATURE HANDLING */
                            for (String temperatureDevice : BleConstants.supportedTemperatureDevicesList) {
                                if (temperatureDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsTemperatureDeviceConnected = false;
                                    TemperatureUtilities temperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                                    if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), temperatureMeasurements);
                                    } else {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }
                        }

                        for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                            if (ecgDevice.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                                BleConstants.mIsECGDeviceConnected = false;
                                checkSetECGUtilities();
                                ecgUtilities.ecgRecordOverview = null;
                                ecgUtilities.stopStartHandlerBM96BloodPressureReceiveTimeOut(false);
                                ecgUtilities.stopStartHandlerECGWriteOnDevice(false, false);
                                if (bleECGCallbacks != null) {
                                    bleECGCallbacks.onECGDeviceDisconnected(mBluetoothGatt.getDevice(),
                                            ecgUtilities.bm93BPHeaderStructures, ecgUtilities.bm93EcgHeaderStructure);
                                } else {
                                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                            "onConnectionStateChange", " bleECGCallbacks object is null for onECGDeviceDisconnected 2", false);
                                }
                                break;
                            }
                        }

                        mBluetoothAdapter.disable();

                        addLog(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        BluetoothLeApi.this.log.debug(TAG +" onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        try {
                            // Wait for 1 sec to start API called back, to check if BT is really OFF or not
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            BluetoothLeApi.this.log.error(TAG, "onConnectionStateChange:2", e);
                        }
                        addLog(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called after : " + mBluetoothAdapter.isEnabled());
                        BluetoothLeApi.this.log.debug(TAG +" onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called after : " + mBluetoothAdapter.isEnabled());
                        mBleApiCallBacks.onEnableBluetooth(mBluetoothAdapter);
                    }
                } else {
                    // When the device is no longer in the system list, the client just gets the
                    // per-family disconnect callbacks and the adapter stays on.
                    BleConstants.mIsScaleConnected = false;
                    addLog(TAG, "Device disconnected : " + mBluetoothGatt.getDevice());

                    /** SCALE HANDLING **/
                    if(mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                        /* Allow API to give callback for every scale model */
                        mBleScaleCallbacks.didDisconnect(mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), 9);
                    }

                    /** BP, Glucose and Activity Sensor HANDLING **/
                    if (mBleApiCallBacks != null) {
                        // This is the only disconnect branch that checks the device and its name
                        // for null before matching names.
                        if (mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null) {
                            for (String supportedBpDevice : BleConstants.supportedBPDevicesList) {
                                if (supportedBpDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsBPDeviceConnected = false;
                                    mBleApiCallBacks.onBpDeviceDisconnected(mBluetoothGatt.getDevice(), bloodPressureMeasurements);
                                    break;
                                }
                            }

                            /* ACTIVITY SENSOR HANDLING */
                            for (String asSupportedDevice : BleConstants.supportedActivityDevicesList) {
                                if (asSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsAS80Connected = false;
                                    mActivityStepDaysCounter = 0;
                                    mActivitySleepDaysCounter = 0;
                                    stopTimer();
                                    mBleApiCallBacks.onAsDeviceDisconnected();
                                    break;
                                }
                            }

                            /* GLUCOSE METER HANDLING */
                            for (String gmSupportedDevice : BleConstants.supportedGlucoseDevicesList) {
                                if (gmSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsGlucoseDeviceConnected = false;
                                    isFirstTime = false;
                                    if (mBleGlucoseCallbacks != null
                                            && glucoseMeasurementsList.size()>0) {
                                        mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(
                                                mBluetoothGatt.getDevice(), BleConstants.mIsGlucoseDeviceConnected,
                                                glucoseMeasurementsList, glucoseMeasurementContextMap, false);
                                    }
                                    invalidateGL50Timer();
                                    mBleApiCallBacks.onGlucoseDeviceDisconnected(gmSupportedDevice);
                                    break;
                                }
                            }

                            /* Pulse Oximeter HANDLING */
                            for (String poSupportedDevice : BleConstants.supportedPODevicesList) {
                                if (poSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsPO60DeviceConnected = false;
                                    PulseOximeterUtilities pulseOximeterUtilities = new PulseOximeterUtilities();
                                    pulseOximeterUtilities.setMyContext(mContext);
                                    try {
                                        if (finalByteArray != null) {
                                            mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), pulseOximeterUtilities.getModelData(finalByteArray));
                                        } else {
                                            mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                        }
                                    } catch (Exception e) {
                                        BluetoothLeApi.this.log.error(TAG, "onConnectionStateChange : PulseOxi => onPoDeviceDisconnected", e);
                                    }
                                    break;
                                }
                            }

                            /* TEMPERATURE HANDLING */
                            for (String temperatureDevice : BleConstants.supportedTemperatureDevicesList) {
                                if (temperatureDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsTemperatureDeviceConnected = false;
                                    TemperatureUtilities temperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                                    if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), temperatureMeasurements);
                                    } else {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                        if (ecgDevice.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                            BleConstants.mIsECGDeviceConnected = false;
                            checkSetECGUtilities();
                            ecgUtilities.ecgRecordOverview = null;
                            ecgUtilities.stopStartHandlerBM96BloodPressureReceiveTimeOut(false);
                            ecgUtilities.stopStartHandlerECGWriteOnDevice(false, false);
                            if (bleECGCallbacks != null) {
                                bleECGCallbacks.onECGDeviceDisconnected(mBluetoothGatt.getDevice(),
                                        ecgUtilities.bm93BPHeaderStructures, ecgUtilities.bm93EcgHeaderStructure);
                            } else {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "onConnectionStateChange", " bleECGCallbacks object is null for onECGDeviceDisconnected 3", false);
                            }
                            break;
                        }
                    }
                }

                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Disconnected.");
                }

                // The connection is closed and mBluetoothGatt cleared last, because every callback
                // above reads the device from mBluetoothGatt.
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
            else if (newState == 61 || status == 61) {
                try {

                    flagForReConnect = 0;
                    isConnectDeviceCalled = false;
                    /* The default value of boolean variable is false, so setting to false */
                    isBondedCallbackSent = false;
                    isServiceDiscovered = false;
                    isDescriptorWrite = false;

                    /* NOTIFYING BOND NONE ALERT */
                    shouldNotifyOnBondNoneBp = false;
                    shouldNotifyOnBondNoneBg = false;
                    shouldNotifyOnBondNonePo = false;
                    shouldNotifyOnBondNoneTemp = false;
                    shouldNotifyOnBondNoneScale = false;
                    shouldNotifyOnBondNoneEcg = false;

                    BluetoothManager manager = (BluetoothManager) mContext.getSystemService(
                            Context.BLUETOOTH_SERVICE);
                    List<BluetoothDevice> list_Of_Connnected_devices = manager.getConnectedDevices(BluetoothProfile.GATT);
                    if(mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null
                            && mBluetoothGatt.getDevice().getAddress() != null){
                        if (list_Of_Connnected_devices.size() > 0) {
                            for (int i = 0; i < list_Of_Connnected_devices.size(); i++) {
                                if (list_Of_Connnected_devices.get(i).getName().equals(mBluetoothGatt.getDevice().getName())
                                        && list_Of_Connnected_devices.get(i).getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                    BleConstants.connectedDevices = 1;
                                    break;
                                } else {
                                    BleConstants.connectedDevices = 0;
                                }
                            }
                        } else {
                            BleConstants.connectedDevices = 0;
                        }
                    }else{
                        BleConstants.connectedDevices = 0;
                    }
                    BleConstants.mIsAllInfoReceived = false;
                    BleConstants.mIsDeviceConnected = false;
                    BleConstants.mIsScaleConnected = false;
                    BleConstants.mIsTemperatureDeviceConnected = false;
                    BleConstants.mIsBPDeviceConnected = false;
                    BleConstants.mIsPO60DeviceConnected = false;
                    BleConstants.mIsAS80Connected = false;
                    BleConstants.mIsGlucoseDeviceConnected = false;
                    BleConstants.mIsECGDeviceConnected = false;

                    if (gatt != null && gatt.getDevice() != null) {
                        // Remove the stored bond through the hidden BluetoothDevice.removeBond()
                        try {
                            // removeBond is called by reflection, so a missing method or a failed
                            // call lands in the catch below and the disconnect still runs.
                            gatt.getDevice()
                                    .getClass()
                                    .getMethod("removeBond", (Class[]) null)
                                    .invoke(gatt.getDevice(), (Object[]) null);
                        } catch (Exception e) {
                            BluetoothLeApi.this.log.error(TAG + " BLE_CONN_FAILED : Exception => " + e.getMessage().toString());
                        }
                    }
                    disconnectDevice();
                    gatt.disconnect();
                    gatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt = null;
                    }
                } catch (Exception e) {
                    BluetoothLeApi.this.log.error(TAG + " OnConnectionStateChange : BLE_CONN_FAILED error : " + e.getMessage());
                } finally {
                    // The failure pop-up is requested in finally, so the client sees it even when
                    // the cleanup above throws.
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.showConnectionFailPopUp(deviceName);
                    }
                }
            } else {
                // Any other combination of status and state closes the connection without client
                // callbacks. Only the retry counter and the per-connection flags are reset.
                flagForReConnect = 0;
                isBondedCallbackSent = false;
                isServiceDiscovered = false;
                isDescriptorWrite = false;
                addLog(TAG, "command not write successfully.");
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
            BluetoothLeApi.this.log.debug(TAG +" onServicesDiscovered-->status : "+status
                    +", isServiceDiscovered:"+ isServiceDiscovered
                    +", isDescriptorWrite:"+isDescriptorWrite
                    +", isBondedCallbackSent:"+isBondedCallbackSent);
            mBluetoothGatt = gatt;

            // isServiceDiscovered is set on success only. The bond receiver reads it to decide
            // whether discovery or the descriptor write is still needed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                isServiceDiscovered = true;
                BluetoothLeApi.this.log.debug(TAG + " onServiceDiscovered with status : Success");
                addLog(TAG, "onServiceDiscovered : Success");
                String devicename = mBluetoothGatt.getDevice().getName() ;
                if(BleConstants.supportedGlucoseDevicesList.contains(devicename))
                {
                    if(isRequiredServiceSupported(gatt)){
                        addLog("onServicesDiscovered Primary services found.");
                        // Initialize queue with required tasks for initialization.
                        mInitInProgress = true;
                        // Glucose devices are initialised from a request queue. mInitInProgress is
                        // set first so the queue is treated as active. nextRequest takes the next
                        // item, here and after each descriptor write.
                        mInitQueue = initGatt();
                        counter++;
                        addLog("onServicesDiscovered DeviceFound initGatt() "+counter);
                        // When the service-changed indication still has to be enabled, this
                        // returns early. The queue then advances from onDescriptorWrite once that
                        // descriptor write completes, not here.
                        if (ensureServiceChangedEnabled(gatt)) {

                            BluetoothLeApi.this.log.debug(TAG + " onServiceDiscovered : ensureServiceChangedEnabled");
                            return;
                        }

                        nextRequest("onServicesDiscovered");

                    } else {

                        BluetoothLeApi.this.log.debug(TAG + " onServiceDiscovered : isRequiredServiceSupported:false");
                    }

                } else {
                    findSupportedGattServicesWithCharacteristics();
                }

            } else {

                BluetoothLeApi.this.log.debug(TAG + " onServiceDiscovered with status : Fail");

                addLog(TAG, "onServiceDiscovered : Fail");
                // A failed discovery marks nothing as connected and disconnects the device once
                // per family its name matches. Scales take the forced disconnect instead.
                BleConstants.connectedDevices = 0;
                if (mBleApiCallBacks != null) {
                    if(mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                        BleConstants.mIsScaleConnected = false;
                        forceDisconnect();
                    }
                    for (String bpSupportedDevice : BleConstants.supportedBPDevicesList) {
                        if (bpSupportedDevice.startsWith(gatt.getDevice().getName())) {
                            BleConstants.mIsBPDeviceConnected = false;
                            disconnectDevice();
                            break;
                        }
                    }
                    for (String gmSupportedDevice : BleConstants.supportedGlucoseDevicesList) {
                        if (gmSupportedDevice.startsWith(gatt.getDevice().getName())) {
                            BleConstants.mIsGlucoseDeviceConnected = false;
                            disconnectDevice();
                            break;
                        }
                    }
                    /* SUPPORTED Activity Sensor DEVICE HANDLING */
                    for (String asSupportedDevice : BleConstants.supportedActivityDevicesList) {
                        if (asSupportedDevice.startsWith(gatt.getDevice().getName())) {
                            BleConstants.mIsAS80Connected = false;
                            disconnectDevice();
                            break;
                        }
                    }

                    for (String temperatureDevice : BleConstants.supportedTemperatureDevicesList) {
                        if (temperatureDevice.startsWith(gatt.getDevice().getName())) {
                            BleConstants.mIsTemperatureDeviceConnected = false;
                            disconnectDevice();
                            break;
                        }
                    }

                    for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                        if (ecgDevice.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                            BleConstants.mIsECGDeviceConnected = false;
                            disconnectDevice();
                            break;
                        }
                    }
                }

                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Disconvering service failed.");
                }

            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String deviceName = "";
            if(gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null) {
                deviceName = gatt.getDevice().getName().trim();
            }
            // ECG notifications are left out of this debug log; all other families log every
            // value.
            if (!BleConstants.supportedECGDevicesList.contains(deviceName)) {
                BluetoothLeApi.this.log.debug(TAG+" onCharacteristicChanged-->gattDeviceName:" + deviceName
                        +", characteristic :" + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + " --> Value : " + Arrays.toString(characteristic.getValue()));
            }


            if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {
                HMLogger.writeDetailLogs(mContext, "Scale : onCharacteristicChanged : ", "onCharacteristicChanged-->characteristic :" + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + " --> Value : " + Arrays.toString(characteristic.getValue()), 0, false);
                // Only notifications from this one characteristic reach the scale parsers. Other
                // scale characteristics are logged above and ignored.
                if (characteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                    final byte[] rxBytes = characteristic.getValue();

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("\nRecieved data length : " + rxBytes.length);
                    stringBuilder.append("\nValues : ");
                    for (int i = 0; i < rxBytes.length; i++) {
                        stringBuilder.append(String.format("%X, ", rxBytes[i]));
                    }
                    addLog(TAG, stringBuilder.toString());

                    // Handshake check for the scale connection bytes. isCharactersticsWrite is set
                    // just before connectionData is written. isConnectionByteWrite is set only
                    // when onCharacteristicWrite sees the same bytes echoed. If a notification
                    // arrives before that echo, the bytes are sent again after 100 ms and this
                    // notification is not parsed.
                    if (isCharactersticsWrite) {
                        if (!isConnectionByteWrite) {
                            isCharactersticsWrite = false;
                            isConnectionByteWrite = false;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isCharactersticsWrite = true;
                                    HMLogger.writeDetailLogs(mContext, "Detailed Logs : Scale : onCharacteristicChanged : ", "onCharacteristicChanged-->data :+" + Arrays.toString(connectionData) +",serviceUuid : " + UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb") + ", characteristicUuid :" + UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), 0, false);
                                    writeCharacteristics(connectionData, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                                }
                            }, 100);
                            return;
                        } else {
                            isCharactersticsWrite = false;
                            // The echo was seen, so both flags are cleared and the notification
                            // falls through to normal parsing below.
                            isConnectionByteWrite = false;
                        }
                    }

                    isCharactersticsWrite = false;
                    isConnectionByteWrite = false;
                    // A notification for these scale names stops the scale timer armed in
                    // onCharacteristicWrite. The last name counts only once all info has been
                    // received.
                    if(deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70") || deviceName.equalsIgnoreCase("Obbetia BF710") || deviceName.equalsIgnoreCase("BF713") || (deviceName.equalsIgnoreCase("BF700") && BleConstants.mIsAllInfoReceived)){
                        scaleStatusFlag = false;
                        stopScaleTimer();
                    }

                    // The scale utilities are created once and kept, so their parsing state
                    // carries over between notifications. The context is refreshed on every call.
                    if (mScaleUtilities == null) {
                        mScaleUtilities = new ScaleUtilities(BluetoothLeApi.this, mUpdateContentListener, mBleScaleCallbacks);
                    }

                    mScaleUtilities.setMyContext(mContext);
                    // The listed scale names use the GS485-style parser and every other scale uses
                    // the generic one. Both receive the stored advertisement byte.
                    if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70") || deviceName.equalsIgnoreCase("Obbetia BF710") || deviceName.equalsIgnoreCase("BF713") || deviceName.equalsIgnoreCase("BF700")) {
                        mScaleUtilities.parseDataForGS485(gatt, rxBytes, advertisementByte);
                    } else
                        mScaleUtilities.parseData(gatt, rxBytes, advertisementByte);
                }

            } else if (BleConstants.supportedActivityDevicesList.contains(deviceName)) {

                for (String asSupportedDevice : BleConstants.supportedActivityDevicesList) {
                    if (asSupportedDevice.startsWith(deviceName)) {
                        if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000")) {

                            // Exactly one notification is dropped each time
                            // ignoreFirstNotification is true. It is cleared on that drop, so the
                            // next one is parsed.
                            if (!ignoreFirstNotification) {

                                /* Reading the response. */
                                stopTimer();
                                parseActivitySensorData(characteristic);
                                if (historyStepDataTaskRunning) {
                                    stepStatusFlag = false;
                                    // Step history requests one more day per notification until
                                    // the counter reaches noOfStep. The counter and the running
                                    // flag are then cleared.
                                    if (mActivityStepDaysCounter < mActivitySensorUtilities.noOfStep) {
                                        mActivityStepDaysCounter++;
                                        readHistoryStepData(mActivityStepDaysCounter);
                                    } else {
                                        if (historyStepDataTaskRunning) {
                                            historyStepDataTaskRunning = false;
                                            mActivityStepDaysCounter = 0;
                                        }
                                    }
                                } else if (historySleepDataTaskRunning) {
                                    sleepStatusFlag = false;
                                    // Sleep history advances by 18 per notification and is
                                    // reported as a percentage of noOfSleep. With noOfSleep = 90,
                                    // for example, the reports are 20, 40, 60 and 80 percent. At a
                                    // counter of 90 the loop stops and reports 100.
                                    mActivitySleepDaysCounter += 18;
                                    if (mActivitySleepDaysCounter < mActivitySensorUtilities.noOfSleep) {
                                        mBleActivitySensorCallBacks.onUpdateSleepDataTransferDetails((float) mActivitySleepDaysCounter / (float) mActivitySensorUtilities.noOfSleep * 100.0f);
                                        readHistorySleepData(mActivitySleepDaysCounter);
                                    } else {
                                        if (historySleepDataTaskRunning) {
                                            mBleActivitySensorCallBacks.onUpdateSleepDataTransferDetails((float) mActivitySleepDaysCounter / (float) mActivitySensorUtilities.noOfSleep * 100.0f);
                                            historySleepDataTaskRunning = false;
                                            mActivitySleepDaysCounter = 0;
                                        }
                                    }
                                }
                            } else {
                                ignoreFirstNotification = false;
                            }

                        }
                    }
                }
            } else if (BleConstants.supportedBPDevicesList.contains(deviceName)) {

                // The parser is chosen by the supported-list entry, not by the advertised name. If
                // several entries start with the name, each one parses the same bytes.
                for (String bpSupportedDevice : BleConstants.supportedBPDevicesList) {
                    if (bpSupportedDevice.startsWith(deviceName)) {
                        byte[] rxBytes = characteristic.getValue();

                        if (mBloodPressureUtilities == null) {
                            mBloodPressureUtilities = new BloodPressureUtilities(BluetoothLeApi.this);
                        }
                        mBloodPressureUtilities.setMyContext(mContext);

                        if (bpSupportedDevice.equalsIgnoreCase("BPM Smart")) {
                            mBloodPressureUtilities.parseDataForSBM67(gatt, rxBytes, false);
                        } else if (bpSupportedDevice.equalsIgnoreCase("BC57")) {
                            mBloodPressureUtilities.parseDataForSBM67(gatt, rxBytes, false);
                        } else if (bpSupportedDevice.equalsIgnoreCase("BM54") ||
                                bpSupportedDevice.equalsIgnoreCase("BM81") ||
                                bpSupportedDevice.equalsIgnoreCase("SR-BM788")) {
                            mBloodPressureUtilities.parseDataForSBM67(gatt, rxBytes, false);
                        } else if (bpSupportedDevice.equalsIgnoreCase("Sanitas SBM37") ||
                                bpSupportedDevice.equalsIgnoreCase("BM57") ||
                                bpSupportedDevice.equalsIgnoreCase("SR BM1")) {
                            mBloodPressureUtilities.parseDataForSBM37(gatt, rxBytes);
                        } else if (bpSupportedDevice.equalsIgnoreCase("SBC53") ||
                                bpSupportedDevice.equalsIgnoreCase("BC85")) {
                            mBloodPressureUtilities.parseDataForSBC53(gatt, rxBytes);
                        } else if (bpSupportedDevice.equalsIgnoreCase("BM77")) {
                            mBloodPressureUtilities.parseDataForBM77(gatt, rxBytes);
                        } else if (bpSupportedDevice.equalsIgnoreCase("Obbetia BM85")) {
                            mBloodPressureUtilities.parseDataForBM85(gatt, rxBytes);
                        } else {
                            // Entries with no model-specific branch fall back to the generic
                            // parser, which is given the entry string.
                            mBloodPressureUtilities.parseData(gatt, rxBytes, bpSupportedDevice);
                        }
                    }
                }

            } else if (BleConstants.supportedGlucoseDevicesList.contains (deviceName))
            {
                /* Check if the response is for record access control point characteristic */
                addLog(TAG,"characteristic.getUuid():- " + characteristic.getUuid() +
                        " RACP_CHARACTERISTIC:- "+ RACP_CHARACTERISTIC);
                // For this one model the read-measurement write timeout is cancelled on every
                // notification, so any incoming data counts as an answer.
                if ("GL49".equalsIgnoreCase(deviceName)) {
                    stopStartGlucoseReadMeasurementByteWriteTimeOut(false, deviceName);
                }

                if (characteristic.getUuid().equals(RACP_CHARACTERISTIC)) {

                    final int operationCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                    addLog(TAG,"opCode:- " + operationCode + " OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE:- 5");
                    BluetoothLeApi.this.log.info(TAG + " RACP_CHARACTERISTIC - opCode:" + operationCode+ ", OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE:5");

                    // Op code 5: number of stored records response
                    if (operationCode == 5) {
                        // The record count is a little-endian UINT16 at offset 2. For example,
                        // bytes 05 00 0C 00 give 12. The value is only passed on and is not
                        // checked against later records.
                        final int numberOfRecords = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                        addLog(TAG, "Number of records:- " + numberOfRecords);
                        if (mBleGlucoseCallbacks != null) {
                            mBleGlucoseCallbacks.onGlucoseMeasurementCountReceived(numberOfRecords);
                        } else {
                            BluetoothLeApi.this.log.info(TAG + " OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE - mBleGlucoseCallbacks is null");
                        }
                    } else {
                        // Any response other than the count stops the timer started on connect,
                        // whether the transfer succeeded or not.
                        invalidateGL50Timer();
                        BluetoothLeApi.this.log.info(TAG + " RACP_CHARACTERISTIC - glucoseMeasurementsList:"+(( glucoseMeasurementsList!= null )? glucoseMeasurementsList.size():"is null")
                                +", glucoseMeasurementContextMap:"+((glucoseMeasurementContextMap!=null)? glucoseMeasurementContextMap.size():"is null"));
                        if (mBleGlucoseCallbacks != null) {
                            // Byte 3 of a non-count response decides the outcome. A value of 1
                            // restarts the timer that initiateGL49Timer sets up, clears the
                            // connected flag and reports completion with the last argument false.
                            // Any other value reports with true and leaves the connected flag as
                            // it is.
                            final int operationCompleted = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                            if (operationCompleted == 1) {
                                initiateGL49Timer();

                                BleConstants.mIsGlucoseDeviceConnected = false;
                                isFirstTime = false;
                                mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(gatt.getDevice(),
                                        BleConstants.mIsGlucoseDeviceConnected, glucoseMeasurementsList, glucoseMeasurementContextMap,
                                        false);
                            } else {
                                mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(gatt.getDevice(),
                                        BleConstants.mIsGlucoseDeviceConnected, glucoseMeasurementsList, glucoseMeasurementContextMap,
                                        true);
                            }
                        } else {
                            BluetoothLeApi.this.log.info(TAG + " RACP_CHARACTERISTIC - mBleGlucoseCallbacks is null");
                        }
                    }
                }
                /* Check if the response is for glucose measurement characteristic */
                else if (characteristic.getUuid().toString().equals("00002a18-0000-1000-8000-00805f9b34fb")) {
                    // Measurement and context records go to one shared GlucoseUtilities. The
                    // serial number read earlier is attached to each measurement.
                    byte[] rxBytes = characteristic.getValue();
                    if (mGlucoseUtilities == null) {
                        mGlucoseUtilities = new GlucoseUtilities(BluetoothLeApi.this);
                    }
                    mGlucoseUtilities.setMyContext(mContext);
                    mGlucoseUtilities.parseGlucoseMeasurementData(gatt, rxBytes, gl50EvoSerialNumber);

                }
                /* Check if the response is for glucose measurement context characteristic */
                else if (characteristic.getUuid().toString().equals("00002a34-0000-1000-8000-00805f9b34fb")) {
                    byte[] rxBytes = characteristic.getValue();

                    if (mGlucoseUtilities == null) {
                        mGlucoseUtilities = new GlucoseUtilities(BluetoothLeApi.this);
                    }
                    mGlucoseUtilities.setMyContext(mContext);
                    mGlucoseUtilities.parseGlucoseMeasurementContextData(gatt, rxBytes);

                }
            } else if (BleConstants.supportedPODevicesList.contains (deviceName)) {
                if (characteristic.getUuid().toString().equals("0000ff02-0000-1000-8000-00805f9b34fb")) {
                    final byte[] rxBytes = characteristic.getValue();

                    if (po60Options.equals(PO60Options.getMeasurementDataPO60)) {
                        // -13 is 0xF3. A reply of 0xF3 0x00, which the log below calls a
                        // time-write success, clears the accumulated buffer before measurement
                        // data is requested. Old chunks therefore never mix with a new transfer.
                        if (rxBytes.length > 1 && rxBytes[0] == -13 && rxBytes[1] == 00) {
                            Log.e("PO60 WRITE TIME", "WRITE TIME SUCCESS");
                            finalByteArray = null;
                            getMeasurementDataPO60();
                        }
                    } else if (po60Options.equals(PO60Options.getNextMeasuremenDataPO60)) {
                        PORecordIndex++;

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("\nread Recieved data length : " + rxBytes.length);
                        stringBuilder.append("\nread Values : ");
                        // Each pulse oximeter notification is copied into a fixed 20-byte chunk.
                        // Shorter packets are zero-padded and bytes past index 19 are dropped, so
                        // every chunk adds exactly 20 bytes.
                        byte[] finalByteArray1 = new byte[20];
                        for (int i = 0; i < rxBytes.length; i++) {
                            stringBuilder.append(String.format("%X, ", rxBytes[i]));

                            if (i < finalByteArray1.length) {
                                finalByteArray1[i] = rxBytes[i];
                            }
                        }
                        Log.e("read Stringbuilder data", stringBuilder.toString());
                        if (finalByteArray == null) {
                            finalByteArray = finalByteArray1;
                        } else {
                            // The buffer grows by 20 bytes per notification. After three
                            // notifications, for example, finalByteArray is 60 bytes long,
                            // whatever the packet lengths were.
                            byte[] destination = new byte[finalByteArray.length + 20];
                            System.arraycopy(finalByteArray, 0, destination, 0, finalByteArray.length);
                            System.arraycopy(finalByteArray1, 0, destination, finalByteArray.length, 20);
                            finalByteArray = destination;
                        }
                        Log.e("finalbytearrayfinal", "finalbytearrayfinal" + BleUtilities.convertHexByteArrayToString(finalByteArray));
                        Log.e("sizeFinal", String.valueOf(finalByteArray.length));

                        for (int i = 0; i < rxBytes.length; i++) {
                            // -23 is 0xE9. %02X formats a negative byte as its unsigned value, so
                            // the check matches a following byte from 0x40 to 0x4F. When it
                            // matches, the connection is dropped 3 seconds later on the
                            // main-looper handler.
                            if (rxBytes[i] == -23 && i + 1 < rxBytes.length) {
                                if ((String.format("%02X ", rxBytes[i + 1])).startsWith("4")) {
                                    mHandlerPO.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mBluetoothGatt != null) {
                                                mBluetoothGatt.disconnect();
                                            }
                                        }
                                    }, 3000);
                                }
                            }
                        }

                        // After 12 notifications the index returns to 0 and the next block is
                        // requested. The 20-byte chunks keep accumulating in finalByteArray across
                        // blocks.
                        if (PORecordIndex == 12) {
                            PORecordIndex = 0;
                            getNextMeasuremenDataPO60();
                        }
                    }

                    addLog(TAG, "onCharacteristicChanged | Device Name : " + deviceName + "  |  AllInfoReceived : " + BleConstants.mIsAllInfoReceived);
                }
            } else if (BleConstants.supportedTemperatureDevicesList.contains(deviceName)) {
                for (String temperatureDevice : BleConstants.supportedTemperatureDevicesList) {
                    if (temperatureDevice.startsWith(deviceName)) {
                        byte[] rxBytes = characteristic.getValue();
                        if (mTemperatureUtilities == null) {
                            mTemperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                        }
                        // Only one temperature model has a parser, so notifications from other
                        // listed temperature devices are dropped.
                        if (temperatureDevice.equalsIgnoreCase("FT95")) {
                            mTemperatureUtilities.parseFT95Data(gatt, rxBytes);
                        }
                    }
                }
            } else if (BleConstants.supportedECGDevicesList.contains (deviceName)) {
                for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                    if (ecgDevice.startsWith(deviceName)) {
                        checkSetECGUtilities();
                        // Any ECG notification cancels the pending ECG write timeout before the
                        // bytes are handled.
                        stopStartHandlerECGWriteOnDevice(false, false);
                        try {
                            if ("BM93".equalsIgnoreCase(ecgDevice)) {
                                if (bleECGCallbacks != null) {
                                    // A reply to the time write is turned into
                                    // onECGDeviceTimeWrite and not parsed as data.
                                    // isNeedToShowProgress is then cleared, so only the first
                                    // report shows progress.
                                    if (ecgUtilities.isCharacteristicWriteForTime(gatt, characteristic)) {
                                        ecgUtilities.isCommandWriteForOnCharChange=false;

                                        bleECGCallbacks.onECGDeviceTimeWrite(gatt.getDevice(), isNeedToGetData, isNeedToShowProgress);
                                        isNeedToShowProgress = false;
                                    } else {
                                        ecgUtilities.onGattCallbackCharacteristicChanged(Enumeration.Device.BM93, gatt, characteristic);
                                    }
                                } else {
                                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                            "onCharacteristicChanged", " BM93 bleECGCallbacks not found", false);
                                }
                            } else if ("BM96".equalsIgnoreCase(ecgDevice)) {
                                if (bleECGCallbacks != null) {
                                    if (mBloodPressureUtilities == null) {
                                        mBloodPressureUtilities = new BloodPressureUtilities(BluetoothLeApi.this);
                                    }
                                    mBloodPressureUtilities.setMyContext(mContext);
                                    ecgUtilities.onGattCallbackCharacteristicChanged(Enumeration.Device.BM96, gatt, characteristic);
                                } else {
                                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                            "onCharacteristicChanged", " BM96 bleECGCallbacks not found", false);
                                }
                            }
                        } catch (Exception e) {
                            HMLogger.writeErrorLogs(mContext, HMLogger.LoggerFileType.ECGLog,
                                    TAG + " onCharacteristicChanged", e, true);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String deviceName = "";
            if(gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null) {
                deviceName = gatt.getDevice().getName().trim();
            }
            BluetoothLeApi.this.log.debug(TAG + " onCharacteristicWrite-->gattDeviceName:" + deviceName
                    + ", characteristic :" + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + ", status :" + status);
            boolean isCharacterCmdWriteSucceessfully = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                isCharacterCmdWriteSucceessfully = true;
            } else if (status == 133) {
                startScanningDevice();
            }

            addLog(TAG, "CharacteristicWrite Name:" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown") + ", status : " + isCharacterCmdWriteSucceessfully);

            // Arrays.equals compares content, so any write whose value equals connectionData
            // counts as the connection bytes being confirmed. Only writes made while
            // isCharactersticsWrite is true are checked.
            if (isCharactersticsWrite) {
                byte[] data = characteristic.getValue();
                if (Arrays.equals(data, connectionData)) {
                    isConnectionByteWrite = true;
                }
            }

            // After each write to the listed scales, the characteristic is kept and a timer is
            // scheduled with argument 2. A notification received in time stops it again.
            if(deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70") || deviceName.equalsIgnoreCase("Obbetia BF710") || deviceName.equalsIgnoreCase("BF713") || (deviceName.equalsIgnoreCase("BF700") && BleConstants.mIsAllInfoReceived)){
                scaleStatusFlag = true;
                characteristicScale = characteristic;
                reScaleScheduleTimer(2);
            }

            if (BleConstants.supportedActivityDevicesList.contains(deviceName)) {
                if (mBleActivitySensorCallBacks != null) {
                    // currentAS80Task tells apart writes to the same characteristic. The result is
                    // only acted on when the task number matches the characteristic written.
                    if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 2) { // WRITE SETTINGS IN AS80
                        if (mBleActivitySensorCallBacks != null) {
                            mBleActivitySensorCallBacks.didSettingWrittenSuccessfully();
                        }
                    } else if (characteristic.getUuid().toString().equals("0000fed2-494c-4f47-4943-544543480000") && currentAS80Task == 3) { // WRITE ALARMS IN AS80
                        if (mBleActivitySensorCallBacks != null) {
                            mBleActivitySensorCallBacks.didAlarmSetSuccessfully();
                        }
                    } else if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 1) { // WRITE GET STEP IN AS80
                        stepStatusFlag = true;
                        // Step and sleep requests arm a timer with argument 5. The answering
                        // notification stops it again through stopTimer.
                        reScheduleTimer(5);
                    } else if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 0) { // WRITE GET SLEEP IN AS80
                        sleepStatusFlag = true;
                        reScheduleTimer(5);
                    }
                }
            } else if (BleConstants.supportedECGDevicesList.contains(deviceName)) {

                if (isCharacterCmdWriteSucceessfully) {
                    if ("BM96".equalsIgnoreCase(deviceName)) {
                        // The static isECGDeviceTimeWrite flag is set before the callback runs, so
                        // only the first successful time write is reported until something clears
                        // the flag.
                        if("6e800002-b5a3-f393-e0a9-e50e24dcca9e".equalsIgnoreCase(characteristic.getUuid().toString()) && !isECGDeviceTimeWrite) {//Write Time
                            isECGDeviceTimeWrite = true;
                            stopStartHandlerECGWriteOnDevice(false, false);
                            if(ecgUtilities != null){
                                ecgUtilities.isCommandWriteForOnCharChange=false;
                            } else {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "onCharacteristicWrite", "BM96 - ecgUtilities is null", false);
                            }
                            if (bleECGCallbacks != null) {
                                ecgUtilities.isCommandWriteForOnCharChange=false;
                                bleECGCallbacks.onECGDeviceTimeWrite(gatt.getDevice(), isNeedToGetData, isNeedToShowProgress);
                                isNeedToShowProgress = false;
                            } else {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "onCharacteristicWrite", "BM96 - bleECGCallbacks is null", false);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothLeApi.this.log.debug(TAG + " onCharacteristicRead : " + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()));
            addLog(TAG, "onCharacteristicRead" + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()));
            // A successful read from a glucose device is taken as the serial number. It also
            // resets the read-measurement retry count and the timeout flag.
            if(status == BluetoothGatt.GATT_SUCCESS){
                if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                    parseActivitySensorData(characteristic);
                } else if(BleConstants.supportedGlucoseDevicesList.contains(gatt.getDevice().getName())){
                    gl50EvoSerialNumber = parseGlucoseDeviceInformation(characteristic);
                    noOfAttemptToWriteAgainReadMeasurement = 0;
                    isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning = false;
                    if(mBleGlucoseCallbacks != null){
                        mBleGlucoseCallbacks.onReadGL50SerialNumber(gl50EvoSerialNumber, gatt.getDevice().getName());
                    }
                }
            }
            // The settings-read callback for activity devices fires whatever the read status was.
            if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                if (mBleApiCallBacks != null) {
                    mBleApiCallBacks.onASSettingsReadSuccessfully();
                }
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothLeApi.this.log.debug(TAG + " onDescriptorWrite-->descriptor : "
                    + (SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service")) + ", status :" + status);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {

                boolean isDescriptorWriteSucceessfully = false;

                if (BleConstants.supportedScaleDevicesList.contains(gatt.getDevice().getName())) {

                    HMLogger.writeDetailLogs(mContext, "Scale : onDescriptorWrite : ", "onDescriptorWrite-->descriptor : " + (SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service")) + ", status :" + status, 0, false);

                    // The scale setup runs as a chain. Enabling ffe1 leads to enabling ffe2 for
                    // most scales, and the ffe2 write in turn sends the connection bytes. The
                    // listed names skip ffe2 and get the bytes right after ffe1.
                    if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                        // If the device is not GS485, SANITAS SBF70, Obbetia BF710, BF713, BF700
                        if(!(gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SANITAS SBF70") ||
                                gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") || gatt.getDevice().getName().equalsIgnoreCase("BF713") || gatt.getDevice().getName().equalsIgnoreCase("BF700"))){
                            // A scale without the expected service or characteristic is
                            // disconnected and closed, and nothing further is done for it.
                            BluetoothGattService btGattService = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
                            if (btGattService == null) {
                                mBluetoothGatt.disconnect();
                                mBluetoothGatt.close();
                                mBluetoothGatt = null;
                                return;
                            }

                            BluetoothGattCharacteristic btGattCharacteristic = btGattService.getCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"));
                            if (btGattCharacteristic == null) {
                                mBluetoothGatt.disconnect();
                                mBluetoothGatt.close();
                                mBluetoothGatt = null;
                                return;
                            }

                            toggleCharacteristicNotification(mBluetoothGatt, btGattCharacteristic, true, true);
                        }  else { // Else means GS485, SANITAS SBF70, Obbetia BF710, BF713, BF700

                            final byte[] data = new byte[2];
                            if(gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SANITAS SBF70") ||
                                    gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") || gatt.getDevice().getName().equalsIgnoreCase("BF713") || gatt.getDevice().getName().equalsIgnoreCase("BF700")){
                                // For the listed scales the connection bytes are 0xE6 0x01. The
                                // same two bytes are stored in connectionData for the handshake
                                // check.
                                data[0] = (byte) 0xE6;
                                data[1] = 0x01;
                            } else {
                                data[0] = (byte) 0xF6;
                                data[1] = 0x01;
                            }

                            connectionData = null;
                            connectionData = new byte[2];
                            connectionData = data;

                            // The write is delayed 100 ms after the descriptor write.
                            // isCharactersticsWrite is set inside the runnable, just before the
                            // write, so the echo check in onCharacteristicWrite applies only to
                            // this write.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isCharactersticsWrite = true;
                                    writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                                }
                            }, 100);
                        }

                    } else if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0000ffe2-0000-1000-8000-00805f9b34fb")) {

                        final byte[] data = new byte[2];
                        if(gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SANITAS SBF70") ||
                                gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") || gatt.getDevice().getName().equalsIgnoreCase("BF713") || gatt.getDevice().getName().equalsIgnoreCase("BF700")){
                            data[0] = (byte) 0xE6;
                            data[1] = 0x01;
                        } else {
                            // Scales outside the listed names are sent 0xF6 0x01.
                            data[0] = (byte) 0xF6;
                            data[1] = 0x01;
                        }

                        connectionData = null;
                        connectionData = new byte[2];
                        connectionData = data;

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isCharactersticsWrite = true;
                                writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                            }
                        }, 100);
                        HMLogger.writeDetailLogs(mContext,"Scale : onDescriptorWrite : ", "Flag : true", 0, false);
                    }
                    isDescriptorWriteSucceessfully = true;

                } else if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {

                    // After notifications are enabled on an activity device, the fed2
                    // characteristic is read next. Its result arrives in onCharacteristicRead.
                    BluetoothGattService btGattService = gatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
                    if (btGattService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    BluetoothGattCharacteristic btGattCharacteristic = btGattService.getCharacteristic(UUID.fromString("0000fed2-494c-4f47-4943-544543480000"));
                    if (btGattCharacteristic == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }
                    mBluetoothGatt.readCharacteristic(btGattCharacteristic);
                    isDescriptorWriteSucceessfully = true;
                }
                else if (BleConstants.supportedGlucoseDevicesList.contains(gatt.getDevice().getName()))
                {
                    // Each completed descriptor write moves the glucose init queue one step.
                    // Removing this call leaves the initialisation stuck after its first request.
                    nextRequest("onDescriptorWrite");
                    isDescriptorWriteSucceessfully = true;
                } else if(BleConstants.supportedPODevicesList.contains(gatt.getDevice().getName())) {
                    // Pulse oximeter setup continues by writing date and time. The 0xF3 0x00 reply
                    // to that write then starts the measurement download.
                    writeDateTimeOnPO60();
                } else if (BleConstants.supportedECGDevicesList.contains(gatt.getDevice().getName().trim())) {
                    for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                        if (ecgDevice.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                            if("BM93".equals(mBluetoothGatt.getDevice().getName().trim())){
                                checkSetECGUtilities();
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "BM93 ECG Descriptor (" + (SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service")) + ") write status :" + status, false);
                                // Enabling notifications on this characteristic leads straight on
                                // to enabling them on the heart rate characteristic after 200 ms.
                                // Any other descriptor write shows the download pop-up.
                                if("00002a36-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(descriptor.getCharacteristic().getUuid().toString())){
                                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                            "Notify ECG BM93 Heart Rate Measurement service:" + writeDescriptor("ECG", "0000a000-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb", true, true, 200L), true);
                                }else {
                                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                            " showDownloadECGPopUP is ECG pop up for connected after 4.5 sec open  ", true);
                                    bleECGCallbacks.showDownloadECGPopUP(ecgUtilities,BleConstants.mIsECGDeviceConnected);
                                }
                                isDescriptorWriteSucceessfully = true;
                                break;
                            } else if("BM96".equals(mBluetoothGatt.getDevice().getName().trim())){
                                checkSetECGUtilities();
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "BM96 ECG Descriptor (" + (SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service")) + ") write status :" + status, false);
                                // For this model only the descriptor of the 6e800004
                                // characteristic ends the transfer state and shows the download
                                // pop-up.
                                if(!"00002a35-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(descriptor.getCharacteristic().getUuid().toString())
                                        && "6e800004-b5a3-f393-e0a9-e50e24dcca9e".equalsIgnoreCase(descriptor.getCharacteristic().getUuid().toString())){
                                    isECGDataTransferRunning = false;
                                    bleECGCallbacks.showDownloadECGPopUP(ecgUtilities,BleConstants.mIsECGDeviceConnected);
                                }
                                isDescriptorWriteSucceessfully = true;
                                break;
                            }
                        }
                    }

                }

                // The result is only logged. Pulse oximeter and non-matching writes leave it
                // false.
                BluetoothLeApi.this.log.debug(TAG + " DescriptorWrite with status : " + isDescriptorWriteSucceessfully);
                addLog(TAG, "DescriptorWrite with status : " + isDescriptorWriteSucceessfully);
            }
        }
    };

    /**
     * Passed to onECGDeviceTimeWrite on every time write.
     */
    private boolean isNeedToGetData = true;
    /**
     * Cleared after the first time-write report, so progress is requested at most once until it is
     * set again.
     */
    private boolean isNeedToShowProgress = false;

    private BroadcastReceiver mBondingBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // getIntExtra returns -1 when the extra is missing, which matches no case in the
            // switch below.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
            BluetoothLeApi.this.log.debug(TAG + " Inside BroadcastReceiver : ");
            // Bond broadcasts are system-wide. Only those for the address of the current
            // connection are handled.
            if (mBluetoothGatt != null
                    && mBluetoothGatt.getDevice() != null
                    && device != null
                    && device.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                BluetoothLeApi.this.log.debug(TAG + " [Broadcast] Action received: " + BluetoothDevice.ACTION_BOND_STATE_CHANGED
                        + ", bond state changed to: " + bondStateToString(bondState) + " (" + bondState + ")");

                BluetoothLeApi.this.log.debug(TAG + " Bond state changed for: " + device.getName() + " new state: " + bondState + " previous: " + previousBondState);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        // Bonding...
                        BluetoothLeApi.this.log.debug(TAG + " Bonding required");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        BluetoothLeApi.this.log.debug(TAG + " Device bonded, isServiceDiscovered:"+isServiceDiscovered
                                +", isDescriptorWrite:"+isDescriptorWrite
                                +", isBondedCallbackSent:"+isBondedCallbackSent);

                        // Whatever its model, a bonded glucose device always starts service
                        // discovery here. This is how the flow continues after the createBond call
                        // in onConnectionStateChange.
                        if (mBluetoothGatt != null
                                && BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                            shouldNotifyOnBondNoneBg = false;
                            // isBondedCallbackSent keeps the bonded callback to one per
                            // connection, even when several BOND_BONDED broadcasts arrive.
                            if (mBleGlucoseCallbacks != null && !isBondedCallbackSent) {
                                isBondedCallbackSent = true;
                                mBleGlucoseCallbacks.onGlucoseDeviceBonded(mBluetoothGatt.getDevice().getName());
                            }
                            addLog(TAG, "Discovering Services...");
                            addLog(TAG, "gatt.discoverServices()");
                            BluetoothLeApi.this.log.debug(TAG +" AFTER BONDING Discovering Services...");
                            if("GL49".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) && isServiceDiscovered){
                                mBluetoothGatt.discoverServices();
                            } else {
                                mBluetoothGatt.discoverServices();
                            }
                        } else if (mBluetoothGatt != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName()) ) {
                            shouldNotifyOnBondNoneScale = false;
                            addLog(TAG, "Discovering Services...");
                            addLog(TAG, "gatt.discoverServices()");
                            BluetoothLeApi.this.log.debug(TAG +" AFTER BONDING Discovering Services...");
                            mBluetoothGatt.discoverServices();
                        } else if (mBluetoothGatt != null && BleConstants.supportedTemperatureDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                            shouldNotifyOnBondNoneTemp = false;
                            if (mBleTemperatureCallbacks != null) {
                                BluetoothLeApi.this.log.debug(TAG + " BroadcastReceiver -> " +
                                        "BOND_BONDED TEMPERATURE : Device bonded : bondState : " + bondState);
                                mBleTemperatureCallbacks.onTemperatureDeviceBonded();
                            }
                        } else if (mBluetoothGatt != null && BleConstants.supportedBPDevicesList.contains(mBluetoothGatt.getDevice().getName()) &&
                                ("BM54".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) ||
                                        "SR-BM788".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) ||
                                        "BM81".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()))) {
                            shouldNotifyOnBondNoneBp = false;
                            if (mBleBloodPressureCallbacks != null) {
                                BluetoothLeApi.this.log.debug(TAG + " BroadcastReceiver -> " +
                                        "BOND_BONDED BLOODPRESSURE : Device bonded : bondState : " + bondState);
                                mBleBloodPressureCallbacks.onBloodPressureDeviecBonded();
                            }
                            // The model that can also be set through
                            // CURRENT_BP_DEVICE_FOR_CONNECTION always rediscovers after bonding.
                            // The other model rediscovers only if discovery has not run yet;
                            // otherwise it writes the descriptor if that is still pending.
                            if( "SR-BM788".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) ||
                                    "SR-BM788".equalsIgnoreCase(BleConstants.CURRENT_BP_DEVICE_FOR_CONNECTION)) {
                                mBluetoothGatt.discoverServices();
                            } else if("BM54".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())){
                                if (!isServiceDiscovered) {
                                    mBluetoothGatt.discoverServices();
                                } else if (!isDescriptorWrite) {
                                    writeBloodPressureDescriptor("mBondingBroadcastReceiver");
                                }
                            }
                        } else if (mBluetoothGatt != null && BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName()) && "PO60".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())) {
                            shouldNotifyOnBondNonePo = false;
                            if (mBlePulseOximeterCallBacks != null) {
                                BluetoothLeApi.this.log.debug(TAG + " BroadcastReceiver -> " +
                                        "BOND_BONDED PULSEOXIMETER (PO60) : Device bonded : bondState : " + bondState);
                                mBlePulseOximeterCallBacks.onPulseOximeterDeviceBonded();
                            }
                        } else if (mBluetoothGatt != null
                                && BleConstants.supportedECGDevicesList.contains(mBluetoothGatt.getDevice().getName().trim())
                                &&("BM93".equalsIgnoreCase(mBluetoothGatt.getDevice().getName().trim())
                                || "BM96".equalsIgnoreCase(mBluetoothGatt.getDevice().getName().trim()))) {
                            shouldNotifyOnBondNoneEcg = false;
                            if (bleECGCallbacks != null) {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "mBondingBroadcastReceiver-onReceive", "BOND_BONDED ECG ("+mBluetoothGatt.getDevice().getName()+ ") : Device bonded : bondState : " + bondState, false);
                                bleECGCallbacks.onECGDeviceBonded();
                            } else {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "mBondingBroadcastReceiver-onReceive", " bleECGCallbacks object is null", false);
                            }

                            // This model starts discovery after bonding only when discovery has
                            // not already run.
                            if( "BM96".equalsIgnoreCase(mBluetoothGatt.getDevice().getName().trim())
                                    && !isServiceDiscovered) {
                                mBluetoothGatt.discoverServices();
                            }
                        }
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // No bond...
                        BluetoothLeApi.this.log.debug(TAG +" jordan BOND_NONE");
                        if (mBluetoothGatt != null) {
                            BluetoothLeApi.this.log.debug(TAG + " BluetoothDevice.BOND_NONE : mBluetoothGatt.getDevice() : " + (mBluetoothGatt.getDevice() != null ? mBluetoothGatt.getDevice().getName() : ": null"));
                            BluetoothLeApi.this.log.debug(TAG + " BluetoothDevice.BOND_NONE: shouldNotifyOnBondNoneBp: " + shouldNotifyOnBondNoneBp + " : shouldNotifyOnBondNoneBg : " + shouldNotifyOnBondNoneBg + " : shouldNotifyOnBondNoneEcg : " + shouldNotifyOnBondNoneEcg + " : shouldNotifyOnBondNonePo : " + shouldNotifyOnBondNonePo + " : shouldNotifyOnBondNoneTemp : " + shouldNotifyOnBondNoneTemp + " : shouldNotifyOnBondNoneScale : " + shouldNotifyOnBondNoneScale);
                            // The alert appears only when a connect path asked for it by setting
                            // one of the flags. A BOND_NONE with no flag set is only logged.
                            if ((shouldNotifyOnBondNoneBp || shouldNotifyOnBondNoneBg || shouldNotifyOnBondNoneEcg || shouldNotifyOnBondNonePo || shouldNotifyOnBondNoneTemp || shouldNotifyOnBondNoneScale)
                                    && mBluetoothGatt.getDevice() != null) {
                                BleUtilities.alertOnBondNone(mContext, mBluetoothGatt.getDevice(), BluetoothLeApi.this.log);
                            } else {
                                BluetoothLeApi.this.log.error(TAG + " : mBluetoothGatt.getDevice() is NULL : ");
                            }
                            // All notify flags are cleared after one BOND_NONE, so each bonding
                            // attempt raises at most one alert.
                            if (shouldNotifyOnBondNoneBp) {
                                shouldNotifyOnBondNoneBp = false;
                            }
                            if (shouldNotifyOnBondNoneBg) {
                                shouldNotifyOnBondNoneBg = false;
                            }
                            if (shouldNotifyOnBondNoneEcg) {
                                shouldNotifyOnBondNoneEcg = false;
                            }
                            if (shouldNotifyOnBondNonePo) {
                                shouldNotifyOnBondNonePo = false;
                            }
                            if (shouldNotifyOnBondNoneTemp) {
                                shouldNotifyOnBondNoneTemp = false;
                            }
                            if (shouldNotifyOnBondNoneScale) {
                                shouldNotifyOnBondNoneScale = false;
                            }

                            // A glucose or pulse oximeter device that loses its bond is
                            // disconnected and marked as not connected. Other families stay
                            // connected.
                            if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                                addLog(TAG, TAG + " Disconnect GL50 EVO BOND_NONE");
                                BluetoothLeApi.this.log.debug(TAG +" Disconnect GL50 EVO BOND_NONE");
                                disconnectDevice();
                                BleConstants.mIsGlucoseDeviceConnected = false;
                            } else if (BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                                addLog(TAG, TAG + " Disconnect PULSEOXIMETER (PO60) BOND_NONE");
                                BluetoothLeApi.this.log.debug(TAG +" Disconnect PULSEOXIMETER (PO60) BOND_NONE");
                                disconnectDevice();
                                BleConstants.mIsPO60DeviceConnected = false;
                            }
                        } else {
                            BluetoothLeApi.this.log.debug(TAG +" jordan mBluetoothGatt is null");
                        }
                        break;
                }
            } else {
                BluetoothLeApi.this.log.debug(TAG +" Inside BroadcastReceiver : actual device not found : "
                        + (mBluetoothGatt == null ? "mBluetoothGatt is null" : (mBluetoothGatt.getDevice() == null ? "mBluetoothGatt.getDevice() is null" : "mBluetoothGatt & bonded device's getAddress not matched.")));
            }
        }
    };

    /**
     * Accumulated pulse oximeter data in 20-byte chunks. It is cleared on the 0xF3 0x00 reply,
     * extended on each measurement notification and converted to model data on disconnect.
     */
    byte[] finalByteArray = null;


    // *************************** End of Callback methods declaration ******************************* //
}
