/*
 * Drives Bluetooth LE scanning, connection, bonding and data exchange for scales, blood pressure
 * monitors, activity sensors, glucose meters, pulse oximeters, thermometers and ECG devices. Scan
 * callbacks match advertised names against the BleConstants lists, then either report each device
 * or, for untrusted scales, connect to it directly. mBluetoothGattCallback then bonds or discovers
 * services, enables notifications and passes each notification to a per-family utility parser. The
 * single connection lives in mBluetoothGatt, state is shared through static BleConstants flags,
 * and timers and main-looper handlers add retries and timeouts. The constructor must succeed
 * first: it checks BLE support, stores the device lists and registers the bond-state receiver.
 */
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
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import java.util.Arrays;
import java.util.List;
import java.lang.reflect.Method;
import com.dalnenor.bleapi.ecg.bm96.HeaderStructure;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Calendar;
import android.annotation.SuppressLint;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;

/**
 * API class to manage Bluetooth LE operations for bonding and device communication.
 */
/**
 * BluetoothLeApi Class is used to communicate with BLE Devices.
 * <p/>
 * Weight Scales :
 * These device are control by two device specific uuids
 * These uuids are used for write and read operation.
 */
public class BluetoothLeApi {

    /**
     * Built once in the constructor with low-latency mode. Every startScan call passes it together
     * with an empty filter list, so scans report every advertiser.
     */
    private ScanSettings mScanSettings = null;
    /**
     * Static, so it outlives a single connection. onCharacteristicWrite sets it when the ECG time
     * command is acknowledged, and startECGDataTransfer forces it for one model. While it is true,
     * startECGDataTransfer calls onECGDeviceTimeWrite directly instead of writing the time bytes.
     */
    public static boolean isECGDeviceTimeWrite = false;
    /**
     * Handler and runnable for the three-second ECG command timeout. Both are created on the first
     * call to stopStartHandlerECGWriteOnDevice and reused after that.
     */
    private Handler handlerECGWriteOnDevice;
    private Runnable runnableECGWriteOnDevice;
    /**
     * Takes the result of the descriptor write requested in getECGBM96UserData. It is cleared in
     * onDescriptorWrite just before the download pop-up is shown.
     */
    public boolean isECGDataTransferRunning = false;
    /**
     * While true, writeDataECG logs and returns false without writing anything.
     */
    public boolean isECGDataRealtimeMeasurementRunning = false;

    /**
     * Static flag that the delayed scale runnables set right before the two-byte connection
     * command is written. While it is set, onCharacteristicWrite compares each written value with
     * connectionData. onCharacteristicChanged uses it to decide whether that command must be sent
     * again before parsing.
     */
    private static boolean isCharactersticsWrite = false;


	/**
	 * The UUID of the client characteristic configuration descriptor
	 */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Generic Attribute service and its Service Changed characteristic.
     * ensureServiceChangedEnabled looks them up on bonded glucose meters.
     */
    private static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_CHANGED_CHARACTERISTIC = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");

    /**
     * Glucose service. isRequiredServiceSupported reads the measurement, context and record access
     * control point characteristics from it.
     */
    public static final UUID GLS_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
	// Glucose Service Characteristics
    private static final UUID GM_CHARACTERISTIC = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    /**
     * The context characteristic is optional: initGatt queues it only when the device offers it.
     */
    private static final UUID GM_CONTEXT_CHARACTERISTIC = UUID.fromString("00002a34-0000-1000-8000-00805f9b34fb");
    private static final UUID GF_CHARACTERISTIC = UUID.fromString("00002a51-0000-1000-8000-00805f9b34fb");
    /**
     * Record access control point. onCharacteristicChanged compares notification UUIDs with it,
     * and every record request is written to it.
     */
    private static final UUID RACP_CHARACTERISTIC = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");
    /**
     * Device information service, taken from SupportedServices. It holds the serial number
     * characteristic that is read at the end of glucose setup.
     */
    public static final UUID GLS_DEVICE_INFO_UUID = UUID.fromString(SupportedServices.SERVICE_DeviceInformation);

    /**
     * Read once, when the glucose request queue becomes empty. onCharacteristicRead stores its
     * value in gl50EvoSerialNumber.
     */
    private static final UUID SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

    /**
     * Per-family static flags, set when a device of that family is found unbonded during
     * connection or service setup. On BOND_NONE the bond receiver calls
     * BleUtilities.alertOnBondNone if any flag is set, then clears every flag. A BOND_BONDED event
     * for the family and the connection failure paths also clear them.
     */
    public static boolean shouldNotifyOnBondNoneBp = false;
    public static boolean shouldNotifyOnBondNoneBg = false;
    public static boolean shouldNotifyOnBondNonePo = false;
    public static boolean shouldNotifyOnBondNoneTemp = false;
    public static boolean shouldNotifyOnBondNoneScale = false;
    public static boolean shouldNotifyOnBondNoneEcg = false;

    /**
     * Static retry count for the delayed ECG writeData path. It is reset on every connection state
     * change, by the command timeout and after a successful delayed write. The value 5 tells the
     * next failing delayed write to stop retrying.
     */
    private static int attemptCount = 0;
    /**
     * Counts the raw-data resends triggered by the ECG command timeout. The timeout runnable
     * resends only while this count is below 3.
     */
    public static int attemptForECGRawData = 0;

    /**
     * Handler and runnable for the three-second wait after a record request to the glucose model
     * checked by name. stopStartGlucoseReadMeasurementByteWriteTimeOut creates them once.
     */
    private Handler handlerGlucoseReadMeasurementByteWriteTimeOut;
    private Runnable runnableGlucoseReadMeasurementByteWriteTimeOut;
    /**
     * Filled by isRequiredServiceSupported after glucose service discovery. If the access control
     * point is null, every record request method returns without writing.
     */
    private BluetoothGattCharacteristic mGlucoseMeasurementCharacteristic;
    private BluetoothGattCharacteristic mGlucoseMeasurementContextCharacteristic;
    private BluetoothGattCharacteristic mRecordAccessControlPointCharacteristic;
    private BluetoothGattCharacteristic mSerialNumberCharacteristic;

    // *************************** Callback methods declaration ******************************* //

    public Context mContext = null;
    /**
     * Never null after construction, because the constructor throws when there is no adapter or
     * the adapter is disabled.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * The single active connection. Every GATT callback overwrites it with the callback's gatt,
     * the close paths set it to null, and most methods read it without checks or locking. Only one
     * device can therefore be handled at a time.
     */
    public BluetoothGatt mBluetoothGatt = null;
    //Callback's defined to this Class
    private UpdateContentListener mUpdateContentListener = null;
    /**
     * Listeners are injected through the setters near the end of the class and may stay null. Most
     * call sites check for null before calling them.
     */
    private BleScaleCallbacks mBleScaleCallbacks = null;
    public BleBloodPressureCallbacks mBleBloodPressureCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
    private BlePulseOximeterCallBacks mBlePulseOximeterCallBacks = null;
    private BleTemperatureCallbacks mBleTemperatureCallbacks = null;
    /**
     * listener object for ECG
     */
    //ECG Code
    public BleECGCallbacks bleECGCallbacks = null;

    /**
     * Set by the startScanningDevice variants and cleared by stopScanningDevice or the delayed
     * stop. While it is set, the timed and open-ended starts do nothing.
     */
    private boolean mIsScanning = false;
    /**
     * Per-connection progress flags, reset on each connect, failure and disconnect. The bond
     * receiver uses them to decide whether a newly bonded device still needs service discovery or
     * a descriptor write.
     */
    private boolean isServiceDiscovered = false;
    private boolean isDescriptorWrite = false;
    /**
     * Makes sure the bonded callback is sent only once per connection.
     */
    private boolean isBondedCallbackSent = false;

    /**
     * Family-specific parsers are created by the first notification that needs them and then kept
     * for later connections of this instance.
     */
    private ScaleUtilities mScaleUtilities = null;
    public BloodPressureUtilities mBloodPressureUtilities = null;
    /**
     * ActivitySensorUtilities object for the Activity Sensor
     */
    public ActivitySensorUtilities mActivitySensorUtilities = null;
    private GlucoseUtilities mGlucoseUtilities = null;
    private TemperatureUtilities mTemperatureUtilities = null;
    /**
     * ECGUtilities object for the ECG
     */
    private ECGUtilities ecgUtilities = null;

    /**
     * Response codes of the record access control point. The only response value the code compares
     * is 1, in onCharacteristicChanged, which equals RESPONSE_SUCCESS.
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
     * Operator values for record requests. The literals passed to setOpCode as its third argument
     * match these, for example 6 (OPERATOR_LAST_RECORD) in getLastRecord and 1
     * (OPERATOR_ALL_RECORDS) in getAllRecords.
     */
    private static final int OPERATOR_NULL = 0;
    private static final int OPERATOR_ALL_RECORDS = 1;
    private static final int OPERATOR_LESS_THEN_OR_EQUAL = 2;
    private static final int OPERATOR_GREATER_THEN_OR_EQUAL = 3;
    private static final int OPERATOR_WITHING_RANGE = 4;
    private static final int OPERATOR_FIRST_RECORD = 5;
    private static final int OPERATOR_LAST_RECORD = 6;

    /**
     * Op codes for the record access control point. The first byte of every request and response
     * is one of these, for example 4 in getNumberOfRecords and 5 for the count response.
     */
    private static final int OP_CODE_REPORT_STORED_RECORDS = 1;
    private static final int OP_CODE_DELETE_STORED_RECORDS = 2;
    private static final int OP_CODE_ABORT_OPERATION = 3;
    private static final int OP_CODE_REPORT_NUMBER_OF_RECORDS = 4;
    private static final int OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE = 5;
    private static final int OP_CODE_RESPONSE_CODE = 6;

    /**
     * Filter type byte. getAllRecordsStartFromSequence and getRecordsBetweenSequenceNumber write
     * 1, the sequence number filter, as the third byte.
     */
    private static final int FILTER_TYPE_SEQUENCE_NUMBER = 1;
    private static final int FILTER_TYPE_USER_FACING_TIME = 2;


    // Device scan callback.
    private ScanCallback mScanCallback = new ScanCallback() {
        // Handles each result of the API-21 scanner. It resolves a name and shortens it, then
        // either runs the scale logic or reports the device to every family whose supported list
        // contains the name. For scales it also reads the advertisement byte from a service UUID
        // and decodes its bits for scaleFoundWithname.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            String deviceName = "";

            // A result without a scan record has no advertisement bytes to parse, so it is logged
            // and dropped.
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
            // Advertisement records are parsed once. They are reused both for the name fallback in
            // getDeviceName and for the found callbacks.
            List<AdvertisementRecord> advData = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
            deviceName = getDeviceName(result, advData);

            // A device with no resolvable name cannot match any supported list, so it ends here.
            if (TextUtils.isEmpty(deviceName)) {
                BluetoothLeApi.this.log.info(TAG +"onScanResult-->deviceName is null or empty");
                return;
            }
            BluetoothLeApi.this.log.debug(TAG + " onScanResult-->deviceName : " + deviceName);

            addLog(TAG, " onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()) + ((mBleApiCallBacks != null) ? "" : ", mBleApiCallBacks is null"));

            // Cut long advertised names down before matching them against the supported lists
            if (deviceName.length() == 16) {
                // Example: a 16-character name keeps its first 12 characters, a 15- or
                // 20-character name keeps 14, and a name of 14 characters or fewer is kept whole.
                deviceName = deviceName.substring(0, 12);
            } else if (deviceName.length() > 14) {
                deviceName = deviceName.substring(0, 14);
            }

            // Logs the shortened name next to the system name, so any difference between them
            // shows in the API log.
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                    "onScanResult", " DeviceName : " + deviceName + ", bleDevice.getName:"+bleDevice.getName()+", Rssi : " + result.getRssi()
                            + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes())
                            + ((mBleApiCallBacks != null) ? "" : ", mBleApiCallBacks is null"), true);

            // Scale names take a separate path. A name found in the scale list is never reported
            // through the other families' callbacks below.
            if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {

                // The advertisement byte is read from the advertised service UUID list, so a scale
                // that advertises no service UUIDs is logged and skipped.
                List<ParcelUuid> serviceUUIDList = result.getScanRecord().getServiceUuids();
                if (serviceUUIDList != null && serviceUUIDList.size() > 0) {
                    for (ParcelUuid parcelUuid : serviceUUIDList) {
                        BluetoothLeApi.this.log.debug(TAG + " Complete device name : " + deviceName + "\nList of services : " + parcelUuid.getUuid().toString());
                    }

                    // The checks below compare bleDevice.getName() against model names. A device
                    // without a system name is skipped even if its advertised name matched the
                    // list.
                    if (bleDevice.getName() != null) {

                        boolean isTrustedDevice;

                        // Three paths follow. Four named models read the byte from a UUID whose
                        // short part starts with a5 and are only reported as untrusted. One
                        // further named model does the same but is also passed to
                        // onScaleDeviceFound. Every other scale reads the byte from a UUID
                        // starting with fe and can be auto-connected.
                        if (!(bleDevice.getName().equalsIgnoreCase("Obbetia GS485")
                                || bleDevice.getName().equalsIgnoreCase("Obbetia BF710")
                                || bleDevice.getName().equalsIgnoreCase("BF713") || bleDevice.getName().equalsIgnoreCase("BF700"))) {

                            if (bleDevice.getName().equalsIgnoreCase("SANITAS SBF70")) {
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    String currentUUID = parcelUuid.getUuid().toString();
                                    // In the canonical 128-bit UUID text, indexes 4 to 7 hold the
                                    // short 16-bit part. A UUID whose short part starts with a5
                                    // therefore passes its characters at indexes 6 and 7 to
                                    // getAdvertisementByte.
                                    if (currentUUID.charAt(4) == 'a') {
                                        if (currentUUID.charAt(5) == '5') {
                                            advertisementByte = ScaleUtilities.getAdvertisementByte(currentUUID.charAt(6), currentUUID.charAt(7));
                                        }
                                    }
                                }
                                if (mBleApiCallBacks != null) {
                                    mBleApiCallBacks.onScaleDeviceFound(bleDevice, result.getRssi(), advData);
                                }
                                isTrustedDevice = false;
                            } else {
                                // Other scale models are reported first, then looked up in the
                                // trusted list kept by BleUtilities.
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
                                // Trust is decided by BleUtilities from the name and address
                                // together, so the same model at a new address counts as
                                // untrusted.
                                isTrustedDevice = BleUtilities.isTrustedDevice(mContext, bleDevice.getName(), bleDevice.getAddress());
                                BluetoothLeApi.this.log.debug(TAG + " Trusted Device: " + isTrustedDevice);
                                if (!isTrustedDevice) {
                                    // An untrusted scale is connected only when the byte equals
                                    // exactly 0x04. Any other value, even one with bit 0x04 set,
                                    // only reaches scaleFoundWithname. With 50 or more trusted
                                    // entries there is no connection, and pairingCompletedForScale
                                    // reports code 14 instead.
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
                            // The four named models use the a5 rule and are always reported as
                            // untrusted, without an onScaleDeviceFound call.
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
                        // The decoded bits go to the debug listener and then, together with the
                        // trust result and RSSI, to scaleFoundWithname.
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
                // Each family list is checked on its own, so a name present in two lists triggers
                // both found callbacks.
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
                    // Glucose meters are reported only while
                    // BleConstants.isGlucoseDeviceRequiredToConnected is true. initiateGL49Timer
                    // clears that flag for three minutes after a transfer ends.
                    if (BleConstants.isGlucoseDeviceRequiredToConnected) {
                        if (mBleApiCallBacks != null) {
                            mBleApiCallBacks.onGlucoseDeviceFound(bleDevice, result.getRssi(), advData);
                        }
                    }
                }
                if (BleConstants.supportedActivityDevicesList.contains(deviceName)) {
                    // Activity names containing ble or aw, in any letter case, are not reported
                    // even when they are listed.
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

                // ECG devices are reported to bleECGCallbacks instead of mBleApiCallBacks. A
                // missing ECG listener is only written to the ECG log.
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

        // Scan failures are only logged; mIsScanning keeps its value.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            BluetoothLeApi.this.log.debug(TAG + " onScanFailed-->errorCode : " + errorCode);
        }

    };
    // Stores GATT services.
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    // Stores GATT characteristics under each GATT services.
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
    // Used to store GATT characteristics.
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();

    // Handler used to set timeout for scanner.
    private Handler mHandler = null;
    /**
     * Main-looper handler used only for the delayed disconnect after a pulse oximeter end marker.
     */
    private Handler mHandlerPO = null;
    // Used to set timeout for scanner.
    private Runnable mScanHandlerCallback = null;

    /**
     * When true, the next activity notification is skipped and the flag is cleared. Activity
     * service setup sets it to false before notifications start.
     */
    private boolean ignoreFirstNotification = false;
    //  List to hold the Blood Pressure Measurements
    /* Connect callback variables */
    public ArrayList<BloodPressureMeasurement> bloodPressureMeasurements = new ArrayList<BloodPressureMeasurement>();

    //  List to hold the Body Temperature Measurements
    public ArrayList<TemperatureMeasurement> temperatureMeasurements = new ArrayList<TemperatureMeasurement>();

    /**
     * Glucose records keyed by an integer, with context values in the companion map. Both are
     * cleared on each glucose connection and handed to onGlucoseDataTransferCompleted.
     */
    public HashMap<Integer,GlucoseMeasurements> glucoseMeasurementsList = new HashMap<Integer, GlucoseMeasurements>();
    public HashMap<Integer,Integer> glucoseMeasurementContextMap = new HashMap<Integer, Integer>();

    /**
     * Both loggers write under the logger name api_log, and TAG prefixes every message.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG = "BluetoothLeApi";


    private static final boolean DEBUG_MODE = false;


    /**
     * Index of the next step history day to request. It is reset on connect and disconnect and
     * advanced in onCharacteristicChanged.
     */
    private int mActivityStepDaysCounter = 0;
    /**
     * True from the first step request until the last day has been answered. MyTimerTask resends
     * only while it is set.
     */
    private boolean historyStepDataTaskRunning = false;


    /**
     * Sleep history offset, advanced by 18 per answered request. readHistorySleepData encodes it
     * into the request bytes.
     */
    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;


    /**
     * Values for currentAS80Task. onCharacteristicWrite compares the field with the literals 0 to
     * 3, which match these constants.
     */
    public static final int NONE = -1;
    public static final int READING_SLEEP_DATA = 0;
    public static final int READING_STEP_DATA = 1;
    public static final int WRITING_USER_SETTINS_DATA = 2;
    public static final int WRITING_ALARM_DATA = 3;

    /**
     * AS80 History data reading task, -1 when no task is running.
     */
    public int currentAS80Task = NONE;

    /**
     * This method is used to start the device scanning. This method repeatedly starts and stops the ble scanning.
     */
    private TimerTask timerTask = null;
    /**
     * Timer and task behind startScanningDevices. Both are null while no periodic restart is
     * active.
     */
    private Timer timer = null;
    /**
     * Set when a glucose meter connects, and cleared when its transfer ends or it disconnects.
     */
    private boolean isFirstTime = false;
    /**
     * Set after a sleep or step request write completes, and cleared when the answer arrives.
     * MyTimerTask resends the request if the flag is still set when it runs.
     */
    private boolean sleepStatusFlag = false;
    private boolean stepStatusFlag = false;

    /**
     * The Timer task.
     */
    private static Timer myTimer = new Timer();
    /**
     * Static timers shared by every instance. stopTimer and stopScaleTimer cancel and null them,
     * and the reschedule methods create new ones.
     */
    private static Timer myScaleTimer = new Timer();
    /**
     * True from building the glucose request queue until writeGlucoseDescriptorProcess finds the
     * queue empty. At that point the serial number read starts, once per queue.
     */
    private boolean mInitInProgress;

	/**
	 * The queue of initialization requests. After the BLE device is connected,
	 * several requests are sent to the device to initialize it, one after another.
	 */
    private Queue<Request> mInitQueue;
    /**
     * Set when a written value equals connectionData. This tells onCharacteristicChanged that the
     * scale connection command went out.
     */
    private static boolean isConnectionByteWrite = false;

    /**
     * Scale advertisement byte from the last matching scan result. Every scale notification passes
     * it to the parser.
     */
    private byte advertisementByte;


    private MyTimerTask myTimerTask = new MyTimerTask();
    /**
     * Set when a write to one of the five listed scale models completes. MyScaleTimerTask rewrites
     * the last value only while this flag and BleConstants.mIsAllInfoReceived are both true.
     */
    private boolean scaleStatusFlag = false;
    private MyScaleTimerTask myScaleTimerTask = new MyScaleTimerTask();

    /**
     * Characteristic from the last such write. MyScaleTimerTask writes its current value again.
     */
    private BluetoothGattCharacteristic characteristicScale = null;

    private ScanCallback unusedPlaceholderNeverDeclared;

    /**
     * Two-byte scale connection command last prepared in onDescriptorWrite. It is used both for
     * the resend and to confirm the write.
     */
    private byte[] connectionData = null;

    /**
     * Counts pulse oximeter data notifications. At 12 it resets to 0 and the next block is
     * requested.
     */
    public int PORecordIndex = 0;

    /**
     * Pulse oximeter data collected in 20-byte chunks, one chunk per notification. It is cleared
     * when a new retrieval starts and decoded by PulseOximeterUtilities on disconnect.
     */
    byte[] finalByteArray = null;

    /**
     * Trimmed serial number string read from the glucose meter. It is passed to the measurement
     * parser and to onReadGL50SerialNumber.
     */
    private String gl50EvoSerialNumber = "";

    /**
     * Tells onCharacteristicChanged which pulse oximeter reply to expect next: the time-write
     * acknowledgement or measurement data.
     */
    public PO60Options po60Options;

    /* instance variables corresponding to GL50 EVO timer task */
    private Timer mGL50EvoTimer = null;
    /**
     * Polling timer started when a glucose meter connects and stopped by invalidateGL50Timer.
     */
    private GL50EvoTimerTask mGL50EvoTimerTask = null;

    /**
     * Set by connectDevice and cleared on failure, disconnect and disconnectDevice. While it is
     * true, forceConnect does not start a second connection.
     */
    private boolean isConnectDeviceCalled = false;
    // Timer for the 3-minute glucose connection window.
    private Timer gl49Timer = null;
    /**
     * Timer for the three-minute window in which the modern scan callback does not report glucose
     * meters.
     */
    private GL49TimerTaskFor3Mins gl49TimerTaskFor3Mins = null;

    // Device scan callback. Deprecated code for API Level below 21
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Legacy scan path that makes the same decisions as mScanCallback, with these differences:
        // the device's own name is tried first, names are not shortened, service UUIDs arrive as
        // 16-bit strings so prefixes are read at indexes 0 to 3, glucose meters ignore the
        // three-minute window, and ECG names are trimmed before matching.
        public void onLeScan(BluetoothDevice bleDevice, final int rssi, final byte[] scanRecord) {
            List<AdvertisementRecord> advData = AdvertisementRecord.parseScanRecord(scanRecord);
            String deviceName = bleDevice.getName();
            if (deviceName == null) {
                deviceName = getDeviceName(null, advData);
            }
            BluetoothLeApi.this.log.debug(TAG + " onLeScan-->device :" + deviceName + ", rssi : " + rssi + ",scanRecord :" +Arrays.toString(scanRecord));
            addLog(TAG, "onLeScan-->device :" + deviceName + ", rssi : " + rssi + ",scanRecord :" +Arrays.toString(scanRecord));

            if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {

                // The 16-bit UUID list comes from whichever of the two UUID record types appears
                // last in the advertisement.
                String completeLocalName = "";
                String[] serviceUUIDList = null;
                for (AdvertisementRecord adv : advData) {
                    if (adv.getType() == AdvertisementRecord.TYPE_UUID16) {
                        serviceUUIDList = AdvertisementRecord.getServiceUuid_16(adv);
                    } else if (adv.getType() == AdvertisementRecord.TYPE_NAME) {
                        completeLocalName = AdvertisementRecord.getName(adv);
                    } else if (adv.getType() == AdvertisementRecord.TYPE_UUID16_INC) {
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
                        // Here each UUID string is the bare four hex digits. Indexes 0 and 1 hold
                        // the prefix, and indexes 2 and 3 give the byte.
                        for (String currentUUID : serviceUUIDList) {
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
                // The non-scale families are checked in a different order than in mScanCallback.
                // For a name listed in two families, the callbacks arrive in a different order.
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

    /**
     * counter only feeds log messages. flagForReConnect counts consecutive reconnects after failed
     * connections and is reset to 0 on success or normal disconnect.
     */
    int counter = 0;
    int flagForReConnect = 0;
    /**
     * Trimmed, upper-case name of the device from the latest connection state change. It chooses
     * the ECG model and is passed to the connection failure pop-up.
     */
    private String deviceName = "";
    /* Gatt Connect callback */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // RSSI readings are only passed on to the superclass.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        // Handles outcomes in this order: a successful connection, a failure with status 133 or
        // GATT_FAILURE, a disconnection whose status is not 61, and BleConstants.BLE_CONN_FAILED.
        // Anything else only closes the link. Every path resets the per-connection flags before
        // the next attempt.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Adopts the callback's gatt, so later calls act on the connection that reported this
            // change.
            mBluetoothGatt = gatt;
            deviceName = (mBluetoothGatt!=null && mBluetoothGatt.getDevice()!=null &&
                    mBluetoothGatt.getDevice().getName()!=null)?mBluetoothGatt.getDevice().getName().trim().toUpperCase():"";
            BluetoothLeApi.this.log.debug(TAG + " onConnectionStateChange-->deviceName:" + deviceName + ", status :" + status + ", newState :" + newState );
            // Every state change clears the ECG write retry count.
            attemptCount = 0;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Scanning, including the periodic restart timer, stops as soon as a link is up.
                stopScanningDevices();
                flagForReConnect = 0;
                BleConstants.mIsDeviceConnected = true;

                // Checking if the device is connected or not
                BluetoothManager manager = (BluetoothManager) mContext.getSystemService(
                        Context.BLUETOOTH_SERVICE);
                // BleConstants.connectedDevices becomes 1 only when the system's list of
                // GATT-connected devices holds an entry with the same name and address as this
                // gatt's device; otherwise it is 0. The scale branch below closes the link when it
                // is 0.
                List<BluetoothDevice> list_Of_Connnected_devices = manager.getConnectedDevices(BluetoothProfile.GATT);
                if(mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null
                        && mBluetoothGatt.getDevice().getAddress() != null){
                    if (list_Of_Connnected_devices.size() > 0) {
                        for (int i = 0; i < list_Of_Connnected_devices.size(); i++) {
                            if (mBluetoothGatt.getDevice().getName().equals(list_Of_Connnected_devices.get(i).getName())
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

                // The per-family connected callbacks fire only when mBleApiCallBacks is set. ECG
                // uses its own listener inside the same block.
                if (mBleApiCallBacks != null) {
                    // Matching uses entry.startsWith(deviceName). A device whose name is a prefix
                    // of a listed entry therefore also matches: a device named ABC matches an
                    // entry ABC1.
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
                            // Activity history counters restart at 0 for each connection.
                            BleConstants.mIsAS80Connected = true;
                            mActivityStepDaysCounter = 0;
                            mActivitySleepDaysCounter = 0;
                            mBleApiCallBacks.onAsDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }
                    for (String gmDevice : BleConstants.supportedGlucoseDevicesList) {
                        if (gmDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                            // Glucose results of an earlier session are dropped before the new
                            // transfer starts.
                            glucoseMeasurementsList.clear();
                            glucoseMeasurementContextMap.clear();
                            BleConstants.mIsGlucoseDeviceConnected = true;
                            isFirstTime=true;
                            mBleApiCallBacks.onGlucoseDeviceConnected(mBluetoothGatt.getDevice());

                            counter++;
                            Log.e("TAG", "DeviceFound Supported Glucose Device List "+counter);
                            // Starts GL50EvoTimerTask 500 ms after connecting and then every 400
                            // ms, unless a timer is already running. The task watches for the link
                            // dropping during the transfer.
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

                    // ECG names are trimmed before matching, unlike the other families.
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

                // A scale is kept only if the system confirms the link (connectedDevices is 1).
                // Otherwise both gatt references are disconnected and closed, and mBluetoothGatt
                // becomes null.
                if(BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName()))
                {
                    HMLogger.writeDetailLogs(mContext, "Scale : CONNECTED : ", "Scale found : " + mBluetoothGatt.getDevice().getName()+", connectedDevices:"+BleConstants.connectedDevices, 0, false);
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
                    // A bonded glucose meter goes straight to service discovery. An unbonded one
                    // is asked to bond, and discovery waits for the bond receiver. While bonding
                    // is already in progress, nothing is done here.
                    if (mBluetoothGatt != null){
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
                    // All other families discover services at once.
                    mBluetoothGatt.discoverServices();
                }
            }
            else if (status == 133 || status == BluetoothGatt.GATT_FAILURE) {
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

                // The device is taken before gatt.close, so forceConnect can reconnect to it.
                BluetoothDevice failedDevice = gatt.getDevice();
                gatt.close();
                mBluetoothGatt = null;
                /* Retry the connection a limited number of times */
                if (flagForReConnect < 4) {
                    // flagForReConnect goes 0, 1, 2, 3 across consecutive failures, so up to four
                    // retries are made. The fifth failure in a row only logs, and a successful
                    // connection resets the count to 0.
                    forceConnect(failedDevice);
                    flagForReConnect++;
                    BluetoothLeApi.this.log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                } else {
                    BluetoothLeApi.this.log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED && status != 61) {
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
                            if (mBluetoothGatt.getDevice().getName().equals(list_Of_Connnected_devices.get(i).getName())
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

                // If the system still lists the device as connected, the family callbacks are
                // followed by turning the adapter off, waiting one second and calling
                // onEnableBluetooth. Otherwise only the callbacks are sent.
                if (BleConstants.connectedDevices > 0) {
                    boolean isEnabled = mBluetoothAdapter.isEnabled();

                    addLog(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + isEnabled);
                    BluetoothLeApi.this.log.debug(TAG +" onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + isEnabled);

                    // Both adapter states run the same callbacks, with one difference: a glucose
                    // disconnect here also starts the three-minute glucose window, and the
                    // disabled-adapter path below does not.
                    if (isEnabled) {
                        /** SCALE HANDLING **/
                        BleConstants.mIsScaleConnected = false;
                        // Scales get didDisconnect with code 9, whatever the model.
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
                                // An activity disconnect also stops the resend timer, so no stale
                                // request is repeated.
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
                                    // The polling timer is stopped before the three-minute window
                                    // starts.
                                    invalidateGL50Timer();
                                    initiateGL49Timer();

                                    BleConstants.mIsGlucoseDeviceConnected = false;
                                    isFirstTime = false;
                                    // Collected glucose records are delivered only when at least
                                    // one was received. The connected flag is already false, and
                                    // the last argument is false.
                                    if (mBleGlucoseCallbacks != null && glucoseMeasurementsList.size()>0) {
                                        mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(
                                                mBluetoothGatt.getDevice(), BleConstants.mIsGlucoseDeviceConnected,
                                                glucoseMeasurementsList, glucoseMeasurementContextMap, false);
                                    }
                                    // onGlucoseDeviceDisconnected receives the matching list
                                    // entry, not the device.
                                    mBleApiCallBacks.onGlucoseDeviceDisconnected(gmSupportedDevice);
                                    break;
                                }
                            }

                            /* Pulse Oximeter HANDLING */
                            for (String poSupportedDevice : BleConstants.supportedPODevicesList) {
                                if (poSupportedDevice.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsPO60DeviceConnected = false;
                                    // A fresh PulseOximeterUtilities decodes the accumulated
                                    // finalByteArray. If nothing was collected the callback gets
                                    // null. A decoding exception is logged and no callback is
                                    // sent.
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
                                    // An empty temperature list is reported as null.
                                    if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), temperatureMeasurements);
                                    } else {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }
                        }

                        // ECG disconnects are handled even without mBleApiCallBacks. The ECG
                        // record overview is dropped and both ECG timeouts are stopped before the
                        // header structures are reported.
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
                                            "onConnectionStateChange", " bleECGCallbacks object is null for onECGDeviceDisconnected 1", false);
                                }
                                break;
                            }
                        }

                        // Turns the adapter off. After the one-second wait, onEnableBluetooth
                        // receives the adapter.
                        mBluetoothAdapter.disable();

                        addLog(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        BluetoothLeApi.this.log.debug(TAG +" onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        // Thread.sleep blocks the thread that delivers this callback for the whole
                        // second.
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
                    // The system no longer lists the device, so only the family callbacks run and
                    // the adapter is left alone.
                    BleConstants.mIsScaleConnected = false;
                    addLog(TAG, "Device disconnected : " + mBluetoothGatt.getDevice());

                    /** SCALE HANDLING **/
                    if(mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                        /* Allow API to give callback for every scale model */
                        mBleScaleCallbacks.didDisconnect(mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), 9);
                    }

                    /** BP, Glucose and Activity Sensor HANDLING **/
                    if (mBleApiCallBacks != null) {
                        // This branch also requires the device to have a name before matching.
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

                // Both the callback's gatt and the stored reference are disconnected and closed.
                // The field is cleared so later calls see no connection.
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
            else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {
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
                                if (mBluetoothGatt.getDevice().getName().equals(list_Of_Connnected_devices.get(i).getName())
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
                            gatt.getDevice()
                                    .getClass()
                                    .getMethod("removeBond", (Class[]) null)
                                    .invoke(gatt.getDevice(), (Object[]) null);
                        } catch (Exception e) {
                            BluetoothLeApi.this.log.error(TAG + " BLE_CONN_FAILED : Exception => " + e.getMessage().toString());
                        }
                    }
                    // disconnectDevice runs first, then the callback's gatt is also closed. The
                    // stored reference is only disconnected and nulled.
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
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.showConnectionFailPopUp(deviceName);
                    }
                }
            } else {
                // Any other combination, such as a disconnection with status 61 that does not
                // match BLE_CONN_FAILED, only resets flags and closes the link. No family callback
                // is sent.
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

        // On success, glucose meters are set up through the request queue and every other family
        // through findSupportedGattServicesWithCharacteristics. On failure, connectedDevices
        // becomes 0 and the device is disconnected according to its family.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothLeApi.this.log.debug(TAG +" onServicesDiscovered-->status : "+status
                    +", isServiceDiscovered:"+ isServiceDiscovered
                    +", isDescriptorWrite:"+isDescriptorWrite
                    +", isBondedCallbackSent:"+isBondedCallbackSent);
            // Keeps mBluetoothGatt pointing at the connection being set up.
            mBluetoothGatt = gatt;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                isServiceDiscovered = true;
                BluetoothLeApi.this.log.debug(TAG + " onServiceDiscovered with status : Success");
                addLog(TAG, "onServiceDiscovered : Success");
                String devicename = mBluetoothGatt.getDevice().getName() ;
                // Glucose setup needs the measurement and access control point characteristics of
                // the glucose service, plus the serial number characteristic. Without them nothing
                // more happens on this connection.
                if(BleConstants.supportedGlucoseDevicesList.contains(devicename))
                {
                    if(isRequiredServiceSupported(gatt)){
                        addLog("onServicesDiscovered Primary services found.");
                        // Initialize queue with required tasks for initialization.
                        mInitInProgress = true;
                        mInitQueue = initGatt();
                        counter++;
                        addLog("onServicesDiscovered DeviceFound initGatt() "+counter);
                        // On a bonded device the Service Changed indication is enabled first. Its
                        // descriptor-write callback calls nextRequest, so the first queued request
                        // waits for that callback, since only one GATT operation can be pending.
                        if (ensureServiceChangedEnabled(gatt)) {

                            BluetoothLeApi.this.log.debug(TAG + " onServiceDiscovered : ensureServiceChangedEnabled");
                            return;
                        }

                        // Starts the queue. Each later step starts from onDescriptorWrite once the
                        // previous descriptor write completes.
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
                // A failed discovery marks nothing as connected. The loops below pick the
                // disconnect that fits the family.
                BleConstants.connectedDevices = 0;
                if (mBleApiCallBacks != null) {
                    // A scale gets a force-disconnect command written to it instead of a local
                    // close.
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

        // Routes each notification by trimmed device name to one family, checked in this order:
        // scale, activity, blood pressure, glucose, pulse oximeter, thermometer, ECG. Only the
        // first family whose list contains the name is used.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String deviceName = "";
            if(gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null) {
                deviceName = gatt.getDevice().getName().trim();
            }
            // ECG notifications skip the per-notification debug line.
            if (!BleConstants.supportedECGDevicesList.contains(deviceName)) {
                BluetoothLeApi.this.log.debug(TAG+" onCharacteristicChanged-->gattDeviceName:" + deviceName
                        +", characteristic :" + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + " --> Value : " + Arrays.toString(characteristic.getValue()));
            }


            if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {
                HMLogger.writeDetailLogs(mContext, "Scale : onCharacteristicChanged : ", "onCharacteristicChanged-->characteristic :" + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + " --> Value : " + Arrays.toString(characteristic.getValue()), 0, false);
                // For scales, only notifications from the ffe1 characteristic are parsed.
                if (characteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                    final byte[] rxBytes = characteristic.getValue();

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("\nRecieved data length : " + rxBytes.length);
                    stringBuilder.append("\nValues : ");
                    for (int i = 0; i < rxBytes.length; i++) {
                        stringBuilder.append(String.format("%X, ", rxBytes[i]));
                    }
                    addLog(TAG, stringBuilder.toString());

                    // If the connection command was sent but no write of it was confirmed, the
                    // flags are cleared and the command is written again after 100 ms; this
                    // notification is not parsed. Once the write is confirmed, the flags are
                    // cleared and parsing continues.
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
                            isConnectionByteWrite = false;
                        }
                    }

                    isCharactersticsWrite = false;
                    isConnectionByteWrite = false;
                    // A notification from one of the five listed models cancels the pending
                    // rewrite that onCharacteristicWrite scheduled. One of these models counts
                    // only after BleConstants.mIsAllInfoReceived is set.
                    if(deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70") || deviceName.equalsIgnoreCase("Obbetia BF710") || deviceName.equalsIgnoreCase("BF713") || (deviceName.equalsIgnoreCase("BF700") && BleConstants.mIsAllInfoReceived)){
                        scaleStatusFlag = false;
                        stopScaleTimer();
                    }

                    if (mScaleUtilities == null) {
                        mScaleUtilities = new ScaleUtilities(BluetoothLeApi.this, mUpdateContentListener, mBleScaleCallbacks);
                    }

                    mScaleUtilities.setMyContext(mContext);
                    // The five listed models use parseDataForGS485, and all other scales use
                    // parseData. Both get the advertisement byte from the scan.
                    if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70") || deviceName.equalsIgnoreCase("Obbetia BF710") || deviceName.equalsIgnoreCase("BF713") || deviceName.equalsIgnoreCase("BF700")) {
                        mScaleUtilities.parseDataForGS485(gatt, rxBytes, advertisementByte);
                    } else
                        mScaleUtilities.parseData(gatt, rxBytes, advertisementByte);
                }

            } else if (BleConstants.supportedActivityDevicesList.contains(deviceName)) {

                for (String asSupportedDevice : BleConstants.supportedActivityDevicesList) {
                    if (asSupportedDevice.startsWith(deviceName)) {
                        if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000")) {

                            // The answer to the last request has arrived, so the resend timer is
                            // cancelled before parsing.
                            if (!ignoreFirstNotification) {

                                /* Reading the response. */
                                stopTimer();
                                parseActivitySensorData(characteristic);
                                // Step history: while the counter is below
                                // mActivitySensorUtilities.noOfStep, it is incremented and the
                                // next day is requested. With noOfStep 3, days 1, 2 and 3 are
                                // requested after day 0; then the task ends and the counter
                                // returns to 0.
                                if (historyStepDataTaskRunning) {
                                    stepStatusFlag = false;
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
                                    // Sleep history moves in steps of 18. With noOfSleep 90, the
                                    // first answer gives 18 and reports 20 percent. The answer
                                    // that brings the offset to 90 reports 100 and ends the task.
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

                // Every listed entry that starts with the device name is parsed, since there is no
                // break. The parser is chosen by the exact list entry, and unmatched entries use
                // the generic parseData with the entry name.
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
                            mBloodPressureUtilities.parseData(gatt, rxBytes, bpSupportedDevice);
                        }
                    }
                }

            } else if (BleConstants.supportedGlucoseDevicesList.contains (deviceName))
            {
                /* Check if the response is for record access control point characteristic */
                addLog(TAG,"characteristic.getUuid():- " + characteristic.getUuid() +
                        " RACP_CHARACTERISTIC:- "+ RACP_CHARACTERISTIC);
                // For the glucose model named here, any notification counts as an answer, so the
                // three-second record request timeout is stopped.
                if ("GL49".equalsIgnoreCase(deviceName)) {
                    stopStartGlucoseReadMeasurementByteWriteTimeOut(false, deviceName);
                }

                if (characteristic.getUuid().equals(RACP_CHARACTERISTIC)) {

                    // Byte 0 is the op code. Any value other than the count response is treated as
                    // the end of a record transfer.
                    final int operationCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                    addLog(TAG,"opCode:- " + operationCode + " OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE:- 5");
                    BluetoothLeApi.this.log.info(TAG + " RACP_CHARACTERISTIC - opCode:" + operationCode+ ", OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE:5");

                    // Op code 5: number of stored records response
                    if (operationCode == 5) {
                        // The count is a little-endian 16-bit value at offset 2, so a value with
                        // bytes 5, 0, 12, 0 gives 12 records.
                        final int numberOfRecords = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                        addLog(TAG, "Number of records:- " + numberOfRecords);
                        if (mBleGlucoseCallbacks != null) {
                            mBleGlucoseCallbacks.onGlucoseMeasurementCountReceived(numberOfRecords);
                        } else {
                            BluetoothLeApi.this.log.info(TAG + " OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE - mBleGlucoseCallbacks is null");
                        }
                    } else {
                        // A non-count op code ends the transfer: the polling timer stops, and byte
                        // 3 decides the result.
                        invalidateGL50Timer();
                        BluetoothLeApi.this.log.info(TAG + " RACP_CHARACTERISTIC - glucoseMeasurementsList:"+(( glucoseMeasurementsList!= null )? glucoseMeasurementsList.size():"is null")
                                +", glucoseMeasurementContextMap:"+((glucoseMeasurementContextMap!=null)? glucoseMeasurementContextMap.size():"is null"));
                        if (mBleGlucoseCallbacks != null) {
                            final int operationCompleted = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                            // Byte 3 equal to 1, the RESPONSE_SUCCESS value, means the transfer
                            // finished. The three-minute window starts, the connected flag is
                            // cleared, and the callback gets false as its last argument. Any other
                            // value is reported with true and leaves the flags as they are.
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
                    byte[] rxBytes = characteristic.getValue();
                    if (mGlucoseUtilities == null) {
                        mGlucoseUtilities = new GlucoseUtilities(BluetoothLeApi.this);
                    }
                    mGlucoseUtilities.setMyContext(mContext);
                    // The serial number read during setup is passed along with each measurement.
                    mGlucoseUtilities.parseGlucoseMeasurementData(gatt, rxBytes, gl50EvoSerialNumber);

                }
                /* Check if the response is for glucose measurement context characteristic */
                else if (characteristic.getUuid().toString().equals("00002a34-0000-1000-8000-00805f9b34fb")) {
                    // Context notifications go to the same GlucoseUtilities instance as the
                    // measurements.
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

                    // After the time write, an acknowledgement whose first two bytes are -13 and 0
                    // clears the collected data and starts measurement retrieval.
                    if (po60Options.equals(PO60Options.getMeasurementDataPO60)) {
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
                        // Each notification is copied into a fresh 20-byte chunk, padded with
                        // zeros or cut to 20 bytes. Two notifications therefore give a 40-byte
                        // finalByteArray.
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
                            // Appending copies the old array and adds exactly 20 bytes.
                            byte[] destination = new byte[finalByteArray.length + 20];
                            System.arraycopy(finalByteArray, 0, destination, 0, finalByteArray.length);
                            System.arraycopy(finalByteArray1, 0, destination, finalByteArray.length, 20);
                            finalByteArray = destination;
                        }
                        Log.e("finalbytearrayfinal", "finalbytearrayfinal" + BleUtilities.convertHexByteArrayToString(finalByteArray));
                        Log.e("sizeFinal", String.valueOf(finalByteArray.length));

                        // A byte -23 followed by a byte whose hex text starts with 4 (0x40 to
                        // 0x4F) schedules a disconnect three seconds later. A -23 in the last
                        // position is ignored.
                        for (int i = 0; i < rxBytes.length; i++) {
                            if (rxBytes[i] == -23 && i + 1 < rxBytes.length) {
                                if ((String.format("%02X ", rxBytes[i + 1])).startsWith("4")) {
                                    // When the delayed disconnect runs, a connection that has
                                    // already been cleared is skipped.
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

                        // Every twelfth data notification resets the counter and requests the next
                        // block.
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
                        // Only the list entry compared here has a parser; other thermometer names
                        // are ignored.
                        if (temperatureDevice.equalsIgnoreCase("FT95")) {
                            mTemperatureUtilities.parseFT95Data(gatt, rxBytes);
                        }
                    }
                }
            } else if (BleConstants.supportedECGDevicesList.contains (deviceName)) {
                for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                    if (ecgDevice.startsWith(deviceName)) {
                        checkSetECGUtilities();
                        // Any ECG notification cancels the pending command timeout without
                        // rearming it.
                        stopStartHandlerECGWriteOnDevice(false, false);
                        try {
                            if ("BM93".equalsIgnoreCase(ecgDevice)) {
                                if (bleECGCallbacks != null) {
                                    // For the Enumeration.Device.BM93 model, a time-write reply
                                    // triggers onECGDeviceTimeWrite and clears the one-shot
                                    // progress flag. All other notifications go to ECGUtilities.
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
                                // For the Enumeration.Device.BM96 model, the blood pressure parser
                                // is made ready before ECGUtilities handles the notification.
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
                            // Exceptions from ECG parsing are written to the ECG log and do not
                            // leave the callback.
                            HMLogger.writeErrorLogs(mContext, HMLogger.LoggerFileType.ECGLog,
                                    TAG + " onCharacteristicChanged", e, true);
                        }
                    }
                }
            }
        }

        // Write completions drive the follow-up work: the scale rewrite timer, the activity sensor
        // step, sleep, settings and alarm tasks, and the ECG time-write acknowledgement.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String deviceName = "";
            if(gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null) {
                deviceName = gatt.getDevice().getName().trim();
            }
            BluetoothLeApi.this.log.debug(TAG + " onCharacteristicWrite-->gattDeviceName:" + deviceName
                    + ", characteristic :" + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + ", status :" + status);
            // Only GATT_SUCCESS counts as success, and only the ECG branch below uses that result.
            boolean isCharacterCmdWriteSucceessfully = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                isCharacterCmdWriteSucceessfully = true;
            } else if (status == 133) {
                startScanningDevice();
            }

            addLog(TAG, "CharacteristicWrite Name:" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown") + ", status : " + isCharacterCmdWriteSucceessfully);

            // Confirms the scale connection command: the write counts only when the written bytes
            // equal connectionData.
            if (isCharactersticsWrite) {
                byte[] data = characteristic.getValue();
                if (Arrays.equals(data, connectionData)) {
                    isConnectionByteWrite = true;
                }
            }

            // Each completed write to one of the five listed models arms MyScaleTimerTask through
            // reScaleScheduleTimer. The task runs once, 500 ms later, unless a notification
            // cancels it first.
            if(deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70") || deviceName.equalsIgnoreCase("Obbetia BF710") || deviceName.equalsIgnoreCase("BF713") || (deviceName.equalsIgnoreCase("BF700") && BleConstants.mIsAllInfoReceived)){
                scaleStatusFlag = true;
                characteristicScale = characteristic;
                reScaleScheduleTimer(2);
            }

            if (BleConstants.supportedActivityDevicesList.contains(deviceName)) {
                if (mBleActivitySensorCallBacks != null) {
                    // Only when an activity listener is set. currentAS80Task tells which request
                    // the write belonged to: 2 (settings) and 3 (alarm) report success at once,
                    // while 1 (step) and 0 (sleep) set the resend flag and schedule MyTimerTask,
                    // which runs once after three seconds.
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
                        reScheduleTimer(5);
                    } else if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 0) { // WRITE GET SLEEP IN AS80
                        sleepStatusFlag = true;
                        reScheduleTimer(5);
                    }
                }
            } else if (BleConstants.supportedECGDevicesList.contains(deviceName)) {

                // For the Enumeration.Device.BM96 model, a successful write to the 6e800002
                // characteristic counts as the time write if none has been seen yet. The flag is
                // set, the timeout stopped and onECGDeviceTimeWrite called once.
                if (isCharacterCmdWriteSucceessfully) {
                    if ("BM96".equalsIgnoreCase(deviceName)) {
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

        // Successful reads go to the activity parser or, for glucose meters, become the serial
        // number. A glucose read also resets the record request retry state. Activity devices get
        // onASSettingsReadSuccessfully even when the read failed.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothLeApi.this.log.debug(TAG + " onCharacteristicRead : " + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()));
            addLog(TAG, "onCharacteristicRead" + (SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")) + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()));
            if(status == BluetoothGatt.GATT_SUCCESS){
                if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                    parseActivitySensorData(characteristic);
                } else if(BleConstants.supportedGlucoseDevicesList.contains(gatt.getDevice().getName())){
                    gl50EvoSerialNumber = parseGlucoseDeviceInformation(characteristic);
                    // Resetting the attempt count and the running flag lets the next record
                    // request arm a fresh three-second timeout.
                    noOfAttemptToWriteAgainReadMeasurement = 0;
                    isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning = false;
                    if(mBleGlucoseCallbacks != null){
                        mBleGlucoseCallbacks.onReadGL50SerialNumber(gl50EvoSerialNumber, gatt.getDevice().getName());
                    }
                }
            }
            // This callback is sent for activity devices whatever the read status was.
            if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                if (mBleApiCallBacks != null) {
                    mBleApiCallBacks.onASSettingsReadSuccessfully();
                }
            }

        }

        // A successful descriptor write starts the family's next setup step; failures are only
        // logged.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothLeApi.this.log.debug(TAG + " onDescriptorWrite-->descriptor : "
                    + (SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service")) + ", status :" + status);
            // The stored connection follows the callback's gatt.
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {

                boolean isDescriptorWriteSucceessfully = false;

                if (BleConstants.supportedScaleDevicesList.contains(gatt.getDevice().getName())) {

                    HMLogger.writeDetailLogs(mContext, "Scale : onDescriptorWrite : ", "onDescriptorWrite-->descriptor : " + (SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service")) + ", status :" + status, 0, false);

                    // Scale setup. After ffe1 notifications are on, scales outside the five listed
                    // models also enable ffe2 and send the connection command from that second
                    // callback. The five listed models send the command right away. A missing
                    // service or characteristic closes the link.
                    if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                        // If the device is not GS485, SANITAS SBF70, Obbetia BF710, BF713, BF700
                        if(!(gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SANITAS SBF70") ||
                                gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") || gatt.getDevice().getName().equalsIgnoreCase("BF713") || gatt.getDevice().getName().equalsIgnoreCase("BF700"))){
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

                            // Enabling ffe2 leads to a second onDescriptorWrite, which sends the
                            // connection command.
                            toggleCharacteristicNotification(mBluetoothGatt, btGattCharacteristic, true, true);
                        }  else { // Else means GS485, SANITAS SBF70, Obbetia BF710, BF713, BF700

                            // The first byte depends on the model group. The command is kept in
                            // connectionData and written 100 ms later with isCharactersticsWrite
                            // set, so its completion can be confirmed.
                            final byte[] data = new byte[2];
                            if(gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SANITAS SBF70") ||
                                    gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") || gatt.getDevice().getName().equalsIgnoreCase("BF713") || gatt.getDevice().getName().equalsIgnoreCase("BF700")){
                                data[0] = (byte) 0xE6;
                                data[1] = 0x01;
                            } else {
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
                        }

                    } else if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0000ffe2-0000-1000-8000-00805f9b34fb")) {

                        final byte[] data = new byte[2];
                        if(gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SANITAS SBF70") ||
                                gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") || gatt.getDevice().getName().equalsIgnoreCase("BF713") || gatt.getDevice().getName().equalsIgnoreCase("BF700")){
                            data[0] = (byte) 0xE6;
                            data[1] = 0x01;
                        } else {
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

                    // Activity sensors read the fed2 characteristic next. onCharacteristicRead
                    // parses its value as user settings.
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
                    // The value arrives in onCharacteristicRead.
                    mBluetoothGatt.readCharacteristic(btGattCharacteristic);
                    isDescriptorWriteSucceessfully = true;
                }
                else if (BleConstants.supportedGlucoseDevicesList.contains(gatt.getDevice().getName()))
                {
                    // Each completed glucose descriptor write starts the next queued request,
                    // until the queue is empty and the serial number is read.
                    nextRequest("onDescriptorWrite");
                    isDescriptorWriteSucceessfully = true;
                } else if(BleConstants.supportedPODevicesList.contains(gatt.getDevice().getName())) {
                    // Pulse oximeters write the current date and time next.
                    // onCharacteristicChanged handles the acknowledgement.
                    writeDateTimeOnPO60();
                } else if (BleConstants.supportedECGDevicesList.contains(gatt.getDevice().getName().trim())) {
                    for (String ecgDevice : BleConstants.supportedECGDevicesList) {
                        if (ecgDevice.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                            if("BM93".equals(mBluetoothGatt.getDevice().getName().trim())){
                                checkSetECGUtilities();
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG,
                                        "BM93 ECG Descriptor (" + (SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service")) + ") write status :" + status, false);
                                // For the Enumeration.Device.BM93 model, the 2a36 descriptor is
                                // followed by enabling 2a37 after 200 ms. Completing any other
                                // descriptor opens the download pop-up.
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
                                // For the Enumeration.Device.BM96 model, only the 6e800004
                                // descriptor opens the download pop-up and marks the transfer as
                                // not running. The blood pressure descriptor (2a35) does neither.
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

                BluetoothLeApi.this.log.debug(TAG + " DescriptorWrite with status : " + isDescriptorWriteSucceessfully);
                addLog(TAG, "DescriptorWrite with status : " + isDescriptorWriteSucceessfully);
            }
        }
    };

    /**
     * Both values are passed to onECGDeviceTimeWrite. The progress flag is cleared after each use,
     * so only one time-write reply shows progress.
     */
    private boolean isNeedToGetData = true;
    private boolean isNeedToShowProgress = false;

    /**
     * Receives bond state broadcasts for every device and is registered in the constructor. Only
     * events for the device in mBluetoothGatt, matched by address, are handled; all others are
     * logged.
     */
    private BroadcastReceiver mBondingBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The previous bond state is only logged.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
            BluetoothLeApi.this.log.debug(TAG + " Inside BroadcastReceiver : ");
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
                    // On BOND_BONDED, the family's BOND_NONE alert flag is cleared and the step
                    // that waited for bonding resumes. Depending on the family that step is
                    // service discovery, a descriptor write or a bonded callback.
                    case BluetoothDevice.BOND_BONDED:
                        BluetoothLeApi.this.log.debug(TAG + " Device bonded, isServiceDiscovered:"+isServiceDiscovered
                                +", isDescriptorWrite:"+isDescriptorWrite
                                +", isBondedCallbackSent:"+isBondedCallbackSent);

                        if (mBluetoothGatt != null
                                && BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                            shouldNotifyOnBondNoneBg = false;
                            // isBondedCallbackSent makes onGlucoseDeviceBonded fire once per
                            // connection, even though writeGlucoseDescriptorProcess can also send
                            // it.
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
                            // For the model named first here, discovery runs again after bonding
                            // whenever it matches by device name or by the current BP connection
                            // name.
                            if( "SR-BM788".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) ||
                                    "SR-BM788".equalsIgnoreCase(BleConstants.CURRENT_BP_DEVICE_FOR_CONNECTION)) {
                                mBluetoothGatt.discoverServices();
                            } else if("BM54".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())){
                                // For this model, discovery runs only if it has not happened yet.
                                // If discovery ran but the descriptor write was not started, the
                                // descriptor is written instead.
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

                            // The Enumeration.Device.BM96 model needs discovery after bonding
                            // unless it already ran.
                            if( "BM96".equalsIgnoreCase(mBluetoothGatt.getDevice().getName().trim())
                                    && !isServiceDiscovered) {
                                mBluetoothGatt.discoverServices();
                            }
                        }
                        break;
                    // On BOND_NONE, the user is alerted if any family flagged that it expected a
                    // bond. Every flag is then cleared so the alert shows once.
                    case BluetoothDevice.BOND_NONE:
                        // No bond...
                        BluetoothLeApi.this.log.debug(TAG +" jordan BOND_NONE");
                        if (mBluetoothGatt != null) {
                            BluetoothLeApi.this.log.debug(TAG + " BluetoothDevice.BOND_NONE : mBluetoothGatt.getDevice() : " + (mBluetoothGatt.getDevice() != null ? mBluetoothGatt.getDevice().getName() : ": null"));
                            BluetoothLeApi.this.log.debug(TAG + " BluetoothDevice.BOND_NONE: shouldNotifyOnBondNoneBp: " + shouldNotifyOnBondNoneBp + " : shouldNotifyOnBondNoneBg : " + shouldNotifyOnBondNoneBg + " : shouldNotifyOnBondNoneEcg : " + shouldNotifyOnBondNoneEcg + " : shouldNotifyOnBondNonePo : " + shouldNotifyOnBondNonePo + " : shouldNotifyOnBondNoneTemp : " + shouldNotifyOnBondNoneTemp + " : shouldNotifyOnBondNoneScale : " + shouldNotifyOnBondNoneScale);
                            if ((shouldNotifyOnBondNoneBp || shouldNotifyOnBondNoneBg || shouldNotifyOnBondNoneEcg || shouldNotifyOnBondNonePo || shouldNotifyOnBondNoneTemp || shouldNotifyOnBondNoneScale)
                                    && mBluetoothGatt.getDevice() != null) {
                                BleUtilities.alertOnBondNone(mContext, mBluetoothGatt.getDevice(), BluetoothLeApi.this.log);
                            } else {
                                BluetoothLeApi.this.log.error(TAG + " : mBluetoothGatt.getDevice() is NULL : ");
                            }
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

                            // Glucose meters and pulse oximeters without a bond are disconnected;
                            // other families stay connected.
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
     * Retry state of the glucose record request timeout: the attempts made, the limit of 3 (the
     * runnable uses it as a literal), and whether a check is pending.
     */
    private int noOfAttemptToWriteAgainReadMeasurement = 0;
    private final int MaxAttemptToWriteReadMeasurement = 3;
    private boolean isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning = false;
    /**
     * ConnectionPreferences store. It holds the two connection status booleans cleared by
     * disconnectDevice and the ECGDelay value used by the ECG write retries.
     */
    private SharedPreferences connectionSharedPref;

    /**
     * Sets the flag that allows the glucose device to connect and stops the 3-minute timer.
     */
    private class GL49TimerTaskFor3Mins extends TimerTask {
        /**
         * Runs once, 180000 ms (three minutes) after initiateGL49Timer. Nulling the timer lets the
         * next finished transfer open a new window.
         */
        @Override
        public void run() {
            log.info(TAG + " GL49TimerTaskFor3Mins : BleConstants.isGlucoseDeviceRequiredToConnected : " + BleConstants.isGlucoseDeviceRequiredToConnected);
            BleConstants.isGlucoseDeviceRequiredToConnected = true;
            invalidateGL49Timer();

        }
    }

    /**
     * Writes the scale characteristic value back to the device once all info has been received.
     */
    private class MyScaleTimerTask extends TimerTask {
        /**
         * reScaleScheduleTimer schedules it with a period, but the cancel() at the end makes it
         * run only once. A notification that arrives first cancels it through stopScaleTimer.
         */
        @Override
        public void run() {
            addLog(TAG, "Into timer |  ScaleStatusFlag: " + scaleStatusFlag + "  |  AllInfoReceived : " + BleConstants.mIsAllInfoReceived);

            if (BleConstants.mIsAllInfoReceived && scaleStatusFlag) {
                writeScaleDataToDevice(characteristicScale.getValue());
            }
            cancel();
        }
    }


    // Constructor
    public BluetoothLeApi(Context mContext, ArrayList<String> supportedScaleDevicesList,
                          ArrayList<String> supportedBPDevicesList, ArrayList<String> supportedActivityDevicesList,
                          ArrayList<String> supportedGlucoseDevicesList, ArrayList<String> supportedPODevicesList,
                          ArrayList<String> supportedTemperatureDevicesList,
                          ArrayList<String> supportedECGDevicesList) throws BleNotEnableException, BleNotSupportedException {
        // Fails fast. It throws BleNotSupportedException without the BLE system feature, and
        // BleNotEnableException when there is no adapter or the adapter is off.
        this.mContext = mContext;
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            throw new BleNotSupportedException("Ble is not supported by this device.");

        BluetoothManager mBluetoothManager = (BluetoothManager) (this.mContext.getSystemService(Context.BLUETOOTH_SERVICE));
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
            throw new BleNotEnableException("Bluetooth is not enabled.");

        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mScanSettings = scanSettingsBuilder.build();
        }

        // From here on the bond receiver stays registered on mContext.
        mContext.registerReceiver(mBondingBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        // The lists become static fields of BleConstants, so a later instance replaces them for
        // every instance.
        BleConstants.supportedScaleDevicesList = supportedScaleDevicesList;
        BleConstants.supportedBPDevicesList = supportedBPDevicesList;
        BleConstants.supportedActivityDevicesList = supportedActivityDevicesList;
        BleConstants.supportedGlucoseDevicesList = supportedGlucoseDevicesList;
        BleConstants.supportedPODevicesList = supportedPODevicesList;
        BleConstants.supportedTemperatureDevicesList = supportedTemperatureDevicesList;
        BleConstants.supportedECGDevicesList = supportedECGDevicesList;
        connectionSharedPref = mContext.getSharedPreferences(
                "ConnectionPreferences", Context.MODE_PRIVATE);
        // Both handlers post to the main looper, so delayed writes, scan stops and pulse oximeter
        // disconnects run on the main thread.
        mHandler = new Handler(mContext.getMainLooper());
        mHandlerPO = new Handler(mContext.getMainLooper());
    }


    // *************************** End of Callback methods declaration ******************************* //

    public void startScanningDevice( int scanPeriodInSec){

        // Starts one scan that stops itself after the given period. If a scan is already running,
        // nothing happens and no new stop is posted.
        log.debug(TAG + " startScanningDevice-->scanPeriod : " + scanPeriodInSec);

        // A period of 0 or less becomes 1 second: 10 gives a 10000 ms scan and -5 gives 1000 ms.
        if(scanPeriodInSec <= 0){
            scanPeriodInSec = 1;
        }

        int scanningTimeInMilliSeconds = (scanPeriodInSec*1000);

        if(!mIsScanning) {

            // The runnable stops the scan only while the adapter is on.
            mScanHandlerCallback = new Runnable(){
                public void run(){


                    if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if(mBluetoothLeScanner == null){
                            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        }

                        mBluetoothLeScanner.stopScan(mScanCallback);

                        mIsScanning = false;

                        log.debug(TAG + " Ble scanning stopped.");
                    }
                }};

            // The stop is posted before the scan starts. stopScanningDevice removes it if the
            // caller stops earlier.
            mHandler.postDelayed(mScanHandlerCallback, scanningTimeInMilliSeconds);


            if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if(mBluetoothLeScanner == null){
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                // An empty filter list means every advertiser reaches mScanCallback.
                mBluetoothLeScanner.startScan(new ArrayList<>(),mScanSettings,mScanCallback);

                mIsScanning = true;

                log.debug(TAG + " Ble scanning started.");
            }
        }
    }

    /**
     * Starts an open-ended scan and reports onScanningStarted. It ends only through
     * stopScanningDevice, directly or through the restart timer or a connection.
     */
    public void startScanningDevice(){

        log.debug(TAG + " startScanningDevice mIsScanning-" + mIsScanning);
        if(!mIsScanning) {
            if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if(mBluetoothLeScanner == null){
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<>(),mScanSettings,mScanCallback);
                mIsScanning = true;

                log.debug(TAG + " Ble scanning started. " + ((mBleApiCallBacks == null) ? "mBleApiCallBacks is null" : ""));

                if (mBleApiCallBacks != null) {
                    mBleApiCallBacks.onScanningStarted();
                }
            }else {
                log.debug(TAG + " startScanningDevice bluetoothAdapter not found or it is not enable" );
            }
        }
    }
    /**
     * Restarts scanning with a stop followed by a start every 6 seconds, the first after 2
     * seconds. A second call while the timer exists does nothing. stopScanningDevices, which runs
     * on every successful connection, ends the cycle.
     */
    public void startScanningDevices() {
        if(timer == null) {
            if(timerTask == null) {
                timerTask = new TimerTask() {
                    public void run() {
                        try {
                            stopScanningDevice();
                            // Stopping first clears mIsScanning, so the start that follows is not
                            // skipped.
                            startScanningDevice();
                        }catch (Exception e) {
                            log.error(TAG + " startScanningDevices" + e.getMessage());
                        }
                    }
                };
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, 2000L, 6000L);
        }
    }

    /**
     * Cancels the restart timer and its task, then stops any running scan. Exceptions from the
     * stop are logged.
     */
    public void stopScanningDevices() {
            if(timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            try {
                stopScanningDevice();
            }catch (Exception e) {
                log.error(TAG,"stopScanningDevices" + e.getMessage());
            }
    }

    /**
     * This method is used to start the scanning process
     * @param scanPeriodInSec
     * @param serviceUuids
     */
    public void startScanningDevice( int scanPeriodInSec, UUID[] serviceUuids){

        // serviceUuids is only read for the log line, so it must hold at least one element. The
        // scan uses an empty filter list and no auto-stop, and mIsScanning is not checked first.
        log.debug(TAG + " startScanningDevice-->scanPeriod :" + scanPeriodInSec + ",serviceUuids :" + serviceUuids[0].toString());

        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if(mBluetoothLeScanner == null){
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            mBluetoothLeScanner.startScan(new ArrayList<>(),mScanSettings,mScanCallback);
            mIsScanning = true;
        }
    }

    /**
     * This method is used to stop the scanning process
     */
    public void stopScanningDevice(){

        // Removes a pending auto-stop, then stops the scan and reports onScanningStopped. With the
        // adapter off, only the pending stop is removed.
        log.debug(TAG + " stopScanningDevice");

        if(mScanHandlerCallback != null){
            mHandler.removeCallbacks(mScanHandlerCallback);
        }
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if(mBluetoothLeScanner == null){
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }

            mBluetoothLeScanner.stopScan(mScanCallback);

            mIsScanning = false;

            log.debug(TAG + " Ble scanning stopped.");

            if(mBleApiCallBacks != null){
                mBleApiCallBacks.onScanningStopped();
            }
        }
    }

    /**
     * This method is used to connect the device
     * @param device
     */
    private void connectDevice(BluetoothDevice device) {
        // connectGatt runs on the main looper with autoConnect false, so one direct attempt is
        // made. mBluetoothGatt is set only when the post runs.
        if(device != null) {
            isConnectDeviceCalled = true;
            log.debug(TAG + " connectDevice-->Connecting to device : " + device.getName());

            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(mContext, false,
                            mBluetoothGattCallback);
                }
            });

        }
    }

    /**
     * This method is used to connect with device
     * @param device:BluetoothDevice to which connection to be established.
     */
    public int forceConnect(BluetoothDevice device) {
        // Returns 3 when the system already reports the device as GATT-connected, and 1 otherwise.
        // In that case a connection is started, unless one started by connectDevice is still
        // pending.
        int ret;
        addLog(TAG,"forceConnect-->Device name : " + device.getName());
        log.debug(TAG + " forceConnect-->Device name : " + device.getName());

        if(!isDeviceConnected(device)) {
            if (!isConnectDeviceCalled) {
                connectDevice(device);
            }
            ret = 1;
        } else {
            ret = 3;
        }
        return ret;
    }

    /**
     * This method is used to clear the cache of BluetoothGatt
     * @param gatt
     * @return boolean
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        // Calls the hidden BluetoothGatt.refresh through reflection. Any failure, including a
        // missing method, is logged and gives false.
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
            }
        }catch (Exception localException) {
            log.error(TAG  + " refreshDeviceCache-->Error : " , localException);
        }
        return false;
    }

    /**
     * Disconnects the connected device.
     * @return true if the gatt connection was disconnected and closed
     */
    public boolean disconnectDevice() {

        // When BleConstants.mIsDeviceConnected is set and a gatt is stored, it is disconnected and
        // closed and true is returned before the preference reset; mBluetoothGatt keeps the closed
        // object. Otherwise disconnectDeviceOnly closes only ECG links, the two connection status
        // preferences are cleared, and the result is false.
        log.debug(TAG + " disconnectDevice BleConstants.mIsDeviceConnected: " + BleConstants.mIsDeviceConnected
                + ((mBluetoothGatt != null) ? "" : ", mBluetoothGatt is null"));

        addLog(TAG, "DisconnectDevice");

        isConnectDeviceCalled = false;
        try {
            if (BleConstants.mIsDeviceConnected) {
                if (mBluetoothGatt != null) {
                    BluetoothDevice device = mBluetoothGatt.getDevice();
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    log.debug(TAG + " Disconnected with the device : "  + ((device != null) ? device.getName() : null));
                    return true;
                } else {
                    log.error(TAG + " disconnectDevice: " + "mBluetoothGatt is null");
                    mBluetoothGatt = null;
                }
            } else {
                disconnectDeviceOnly();
            }
            if(connectionSharedPref != null && (connectionSharedPref.getBoolean("ConnectionStatusECG", false)
                    || connectionSharedPref.getBoolean("ConnectionStatusBP", false))){
                connectionSharedPref.edit().putBoolean("ConnectionStatusECG",false).apply();
                connectionSharedPref.edit().putBoolean("ConnectionStatusBP",false).apply();
            }
        } catch (Exception e) {
            log.error(TAG + "_disconnectDevice", e);
        }
        return false;
    }

    /**
     * This method is used to check if the device is connected or not.
     * @return true if the device is connected over GATT
     */
    public  boolean isDeviceConnected(BluetoothDevice device){
        // Asks BluetoothManager for this device's GATT connection state; only STATE_CONNECTED
        // gives true.
        BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
            log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : true");
            addLog(TAG, "isDeviceConnected-->true");
            return true;
        }else {
            log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : false");
            addLog(TAG, "isDeviceConnected-->false");
            return false;
        }
    }

    /**
     * This method is used to check if the scale device is connected or not.
     * @return true if a supported scale device is connected
     */
    private boolean isScaleDeviceConnected(){
        // True only when mBluetoothGatt's device has a name in the scale list and the system
        // reports it connected. Exceptions count as not connected.
        boolean isConnected = false;
        BluetoothDevice device = null;
        try {
            device = (mBluetoothGatt != null) ? mBluetoothGatt.getDevice() : null;
            if (device != null && device.getName() != null
                    && BleConstants.supportedScaleDevicesList.contains(device.getName())) {
                isConnected = isDeviceConnected(device);
            }
        }catch (Exception e){
            log.error(TAG + " isScaleDeviceConnected => "+e.getMessage() + ", " + e.getCause());
        }
        log.debug(TAG + " isScaleDeviceConnected: "+ isConnected
                + ", mBluetoothGatt DeviceName:"
                + ((device != null) ? device.getName() : "BluetoothDevice is null"));
        return isConnected;
    }

    /**
     * Records each service and characteristic that SupportedServices can name, for the debug
     * listener. It then starts the family's first setup step, usually enabling notifications on
     * its data characteristic. A missing required service or characteristic disconnects and closes
     * the link.
     */
    private void findSupportedGattServicesWithCharacteristics() {
        log.debug(TAG + " findSupportedGattServicesWithCharacteristics, mBluetoothGatt:" + mBluetoothGatt);
        if (mBluetoothGatt == null) {
            return;
        }
        // The lists are rebuilt on every discovery. Unknown services are left out, and
        // characteristic groups are kept only for known services.
        mGattServiceData.clear();
        mGattCharacteristics.clear();
        mGattCharacteristicData.clear();
        List<BluetoothGattService> serviceList = null;
        BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();

        bleDeviceInfo.setDeviceName(mBluetoothGatt.getDevice().getName());
        bleDeviceInfo.setDevice(mBluetoothGatt.getDevice());

        // Returns without setup when the platform gives no service list.
        serviceList = mBluetoothGatt.getServices();
        if (serviceList == null) {
            return;
        }

        for (BluetoothGattService gattService : serviceList) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            String uuid = gattService.getUuid().toString();
            String gatt_service_name = SupportedServices.lookup(uuid, "Unknown Service");
            log.debug(TAG + " Service Found : " + gatt_service_name);
            if (gatt_service_name.equalsIgnoreCase("Scale Service") || gatt_service_name.equalsIgnoreCase("Scale Time Service") || gatt_service_name.equalsIgnoreCase("Scale Immediate Alert Service"))
                HMLogger.writeDetailLogs(mContext, "Scale : findSupportedGattServicesWithCharacteristics : ", "Service Found : " + gatt_service_name, 0, false);
            if (!gatt_service_name.equals("Unknown Service")) {
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("\n\nService Name : " + gatt_service_name);
                    mUpdateContentListener.onUpdateContent("\nService UUID : " + uuid);
                }
                currentServiceData.put("name", gatt_service_name);
                currentServiceData.put("uuid", uuid);
                mGattServiceData.add(currentServiceData);

                ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

                // Loops through available Characteristics.
                for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    HashMap<String, String> currentCharaData = new HashMap<String, String>();
                    uuid = gattCharacteristic.getUuid().toString();
                    String gatt_characteristic_name = SupportedServices.lookup(uuid, "Unknown Service");
                    log.debug(TAG + " Characteristic Found : " + gatt_characteristic_name);
                    if (gatt_characteristic_name.equalsIgnoreCase("Scale Characteristic 0xffe1") || gatt_characteristic_name.equalsIgnoreCase("Scale Characteristic 0xffe2") || gatt_characteristic_name.equalsIgnoreCase("Scale Time Characteristic 0xb1e3") || gatt_characteristic_name.equalsIgnoreCase("Scale Time Characteristic 0xb1e4") || gatt_characteristic_name.equalsIgnoreCase("Scale Immediate Characteristic 0xb1e0"))
                        HMLogger.writeDetailLogs(mContext, "Scale : findSupportedGattServicesWithCharacteristics : ", "Characteristic Found : " + gatt_characteristic_name, 0, false);
                    if (!gatt_characteristic_name.equals("Unknown Service")) {
                        if (mUpdateContentListener != null) {
                            mUpdateContentListener.onUpdateContent("\n\nCharacteristic Name : " + gatt_characteristic_name);
                            mUpdateContentListener.onUpdateContent("\nCharacteristic UUID : " + uuid);
                        }
                        currentCharaData.put(
                                "name", gatt_characteristic_name);
                        currentCharaData.put("uuid", uuid);
                        gattCharacteristicGroupData.add(currentCharaData);
                    }
                }
                // mGattCharacteristics keeps every characteristic of a known service, while
                // mGattCharacteristicData keeps only the named ones, so the two can differ in size
                // per service.
                mGattCharacteristics.add(charas);
                mGattCharacteristicData.add(gattCharacteristicGroupData);
            }
        }

        bleDeviceInfo.setServices(mGattServiceData);
        bleDeviceInfo.setCharacteristics(mGattCharacteristicData);

        if (mBluetoothGatt == null) {
            return;
        }
        // Scales enable notifications on ffe1, and onDescriptorWrite continues the setup. An
        // unbonded scale sets its BOND_NONE alert flag first.
        if (BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            BluetoothGattService gattServiceD = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));

            if (gattServiceD == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }

            BluetoothGattCharacteristic characteristicNotificationD = gattServiceD.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            if (characteristicNotificationD == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            if (mBluetoothGatt.getDevice() != null) {
                if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                    log.info(TAG + " : supportedScaleDevicesList : BOND_BONDED");
                } else if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                    log.info(TAG + " : supportedScaleDevicesList : BOND_NONE");
                    shouldNotifyOnBondNoneScale = true;
                }
            }

            HMLogger.writeDetailLogs(mContext, "Detailed Logs : BluetoothLeApi : ", "Scale" + " -> before toggleCharacteristicNotification", 1, true);
            toggleCharacteristicNotification(mBluetoothGatt, characteristicNotificationD, true, true);

        } else if (BleConstants.supportedActivityDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            for (String deviceName : BleConstants.supportedActivityDevicesList) {
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
                    if (gattService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }
                    BluetoothGattCharacteristic characteristicNotification = gattService.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
                    if (characteristicNotification == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }


                    // Every activity notification is processed, because the skip flag is cleared
                    // before notifications start.
                    ignoreFirstNotification = false;
                    HMLogger.writeDetailLogs(mContext, "Detailed Logs : BluetoothLeApi : ", "Activity" + " -> before toggleCharacteristicNotification", 1, true);
                    toggleCharacteristicNotification(mBluetoothGatt, characteristicNotification, true, true);
                }
            }
        } else if (BleConstants.supportedBPDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            // Blood pressure devices enable indications on their measurement characteristic after
            // a 200 ms delay.
            writeBloodPressureDescriptor("findSupportedGattServicesWithCharacteristics");
        } else if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            for (String deviceName : BleConstants.supportedGlucoseDevicesList) {
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString("00001808-0000-1000-8000-00805f9b34fb"));
                    if (gattService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }
                    BluetoothGattCharacteristic characteristicNotification = gattService.getCharacteristic(UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb"));
                    if (characteristicNotification == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    if (mBluetoothGatt.getDevice() != null) {
                        if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                            log.info(TAG + " : supportedGlucoseDevicesList : BOND_BONDED");
                        } else if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                            log.info(TAG + " : supportedGlucoseDevicesList : BOND_NONE");
                            shouldNotifyOnBondNoneBg = true;
                        }
                    }


                    HMLogger.writeDetailLogs(mContext, "Detailed Logs : BluetoothLeApi : ", "Glucose" + " -> before toggleCharacteristicNotification", 1, true);
                    toggleCharacteristicNotification(mBluetoothGatt, characteristicNotification, true, true);
                }
            }
        } else if (BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            // Pulse oximeters enable notifications on ff02, and the descriptor callback then
            // writes the time.
            for (String deviceName : BleConstants.supportedPODevicesList) {
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"));
                    if (gattService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }
                    BluetoothGattCharacteristic characteristicNotification = gattService.getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
                    if (characteristicNotification == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    if (mBluetoothGatt.getDevice() != null) {
                        if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                            log.info(TAG + " : supportedPODevicesList : BOND_BONDED");
                        } else if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                            log.info(TAG + " : supportedPODevicesList : BOND_NONE");
                            shouldNotifyOnBondNonePo = true;
                        }
                    }


                    HMLogger.writeDetailLogs(mContext, "Detailed Logs : BluetoothLeApi : ", "Pulse" + " -> before toggleCharacteristicNotification", 1, true);
                    toggleCharacteristicNotification(mBluetoothGatt, characteristicNotification, true, true);
                    log.debug(TAG + " pulse uuid 1 write:");
                }
            }
        } else if (BleConstants.supportedTemperatureDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            // Thermometers use indications. A bonded one reports onTemperatureDeviceBonded from
            // here; an unbonded one sets its alert flag.
            for (String deviceName : BleConstants.supportedTemperatureDevicesList) {
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString("00001809-0000-1000-8000-00805f9b34fb"));
                    if (gattService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }
                    BluetoothGattCharacteristic characteristicNotification = gattService.getCharacteristic(UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb"));
                    if (characteristicNotification == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }
                    toggleCharacteristicNotification(mBluetoothGatt, characteristicNotification, true, false);
                    if (mBluetoothGatt.getDevice() != null) {
                        if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                            log.info(TAG + " : supportedTemperatureDevicesList : BOND_BONDED");
                            if (mBluetoothGatt != null) {
                                if (BleConstants.supportedTemperatureDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                                    if (mBleTemperatureCallbacks != null) {
                                        log.debug(TAG + " onServiceDiscovered() -> BOND_BONDED TEMPERATURE : Device bonded : bondState : " + mBluetoothGatt.getDevice().getBondState());
                                        mBleTemperatureCallbacks.onTemperatureDeviceBonded();
                                    }
                                }
                            }
                        } else if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                            log.info(TAG + " : supportedTemperatureDevicesList : BOND_NONE");
                            shouldNotifyOnBondNoneTemp = true;
                        }
                    }
                }
            }
        } else if (BleConstants.supportedECGDevicesList.contains(mBluetoothGatt.getDevice().getName().trim())) {
            // ECG setup. The Enumeration.Device.BM93 model enables 2a36 notifications. The
            // Enumeration.Device.BM96 model enables 6e800004 only when bonded, and otherwise sets
            // its alert flag. Both writes are posted 200 ms later, so result only means the
            // service and characteristic were found.
            boolean result=false;
            // Set to true on every loop pass, so ECG setup always asks for data.
            for (String deviceName2 : BleConstants.supportedECGDevicesList) {
                isNeedToGetData = true;
                if (deviceName2.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                    if ("BM93".equals(deviceName2)) {
                        result = writeDescriptor("ECG", "0000a000-0000-1000-8000-00805f9b34fb", "00002a36-0000-1000-8000-00805f9b34fb", true, true, 200L);
                    } else if ("BM96".equals(deviceName2)) {
                        if (mBluetoothGatt.getDevice() != null) {
                            if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                                log.info(TAG + " : supportedECGDevicesList : BOND_BONDED");
                                result = writeDescriptor("ECG", "6e800001-b5a3-f393-e0a9-e50e24dcca9e", "6e800004-b5a3-f393-e0a9-e50e24dcca9e", true, true, 200L);

                            } else if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "findSupportedGattServicesWithCharacteristics", "ECG " + deviceName2 + " is not bonded : bondState : " + mBluetoothGatt.getDevice().getBondState(), false);
                                log.info(TAG + " : supportedECGDevicesList : BOND_NONE");
                                shouldNotifyOnBondNoneEcg = true;
                            }
                        }
                    }
                }

            }
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "findSupportedGattServicesWithCharacteristics", "ECG " + deviceName + "- isNeedToGetData:" + isNeedToGetData + ", isDescriptorWrite:" + result, true);
        }
    }

    /**
     * Enables indications on the blood pressure measurement characteristic after 200 ms and stores
     * the write result in isDescriptorWrite, which the bond receiver checks. tag only names the
     * caller in the log.
     */
    private void writeBloodPressureDescriptor(String tag){
        BluetoothDevice bluetoothDevice=null;
        if(mBluetoothGatt!=null&&mBluetoothGatt.getDevice()!=null)
            bluetoothDevice=mBluetoothGatt.getDevice();

        HMLogger.writeDetailLogs(mContext, "Detailed Logs : BluetoothLeApi : "
                , "writeBloodPressureDescriptor "+tag
                        +" - bluetoothDevice:"+(bluetoothDevice!=null?bluetoothDevice.getName():
                        (mBluetoothGatt!=null?"mBluetoothGatt.getDevice() is null":"mBluetoothGatt is null"))
                        +((mContext!=null)?"":", mContext is null")
                , 1, true);

        // Nothing happens without a connection, a device or a context.
        if (mBluetoothGatt != null&&bluetoothDevice!=null&&mContext!=null) {
            for (String deviceName : BleConstants.supportedBPDevicesList) {
                if (deviceName.startsWith(bluetoothDevice.getName())) {
                    BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString("00001810-0000-1000-8000-00805f9b34fb"));
                    if (gattService == null) {
                        log.debug(TAG + " writeBloodPressureDescriptor - BLOOD_PRESSURE_SERVICE_UUID not found");
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }
                    final BluetoothGattCharacteristic characteristicNotification = gattService.getCharacteristic(UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb"));
                    if (characteristicNotification == null) {
                        log.debug(TAG + " writeBloodPressureDescriptor - CHARACTERISTIC_BLOOD_PRESSURE_MEASUREMENT_UUID not found");
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    if (mBluetoothGatt.getDevice() != null) {
                        if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                            log.info(TAG + " : writeBloodPressureDescriptor : BOND_BONDED");
                        } else if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                            log.info(TAG + " : writeBloodPressureDescriptor : BOND_NONE");
                            shouldNotifyOnBondNoneBp = true;
                        }
                    }

                    HMLogger.writeDetailLogs(mContext, "Detailed Logs : BluetoothLeApi : ", "BloodPressure" + " -> before toggleCharacteristicNotification", 1, true);
                    new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDescriptorWrite = toggleCharacteristicNotification(mBluetoothGatt, characteristicNotification, true, false);
                            HMLogger.writeDetailLogs(mContext, "Detailed Logs : BluetoothLeApi : ", "BloodPressure" + " -> toggleCharacteristicNotification write:" + isDescriptorWrite, 1, true);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Looks up the service and characteristic on mBluetoothGatt, closing the link if either is
     * missing, then calls toggleCharacteristicNotification. With a positive delay the call is
     * posted and true is returned at once. With 0, the write's own result is returned.
     */
    private boolean writeDescriptor(final String tag, String serviceUUIDString, String characteristicUUIDString, final boolean isEnable, final boolean isNotify, long delayed) {
        BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(serviceUUIDString));
        if (gattService == null) {
            log.error(TAG + " findSupportedGattServicesWithCharacteristics " + tag + " -- service not found");
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            return false;
        }
        final BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(characteristicUUIDString));
        if (characteristic == null) {
            log.error(TAG + " findSupportedGattServicesWithCharacteristics " + tag + " -- characteristic not found");
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            return false;
        }

        if (delayed > 0) {
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleCharacteristicNotification(mBluetoothGatt, characteristic, isEnable, isNotify);
                }
            }, delayed);
        } else {
            return toggleCharacteristicNotification(mBluetoothGatt, characteristic, isEnable, isNotify);
        }
        return true;
    }

    /**
     * Writes the client configuration descriptor with the notification value when notification is
     * true, and with the indication value otherwise. Returns false when the descriptor is missing,
     * or else whether the write was queued; the outcome arrives in onDescriptorWrite.
     */
    private boolean toggleCharacteristicNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, boolean enabled, boolean notification) {
        if (bluetoothGatt == null || characteristic == null) {
            log.error(TAG + " toggleCharacteristicNotification -- bluetoothGatt or characteristic not found");
            return false;
        }
        log.debug(TAG + " toggleCharacteristicNotification -- " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service"));
        // This call only turns on local delivery; the descriptor write below is what tells the
        // device.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration.xml
        UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
        if (descriptor == null) {
            log.error(TAG + " toggleCharacteristicNotification -- descriptor not found");
            return false;
        }
        if (mUpdateContentListener != null) {
            mUpdateContentListener.onUpdateContent("\n\nEnabling notification for : " + characteristic.getUuid().toString());
        }
        if (notification) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }
        if (bluetoothGatt != null) {
            /**
             * The descriptor value changed callback will be called
             */
            return bluetoothGatt.writeDescriptor(descriptor);
        } else {
            log.error(TAG + " toggleCharacteristicNotification -- bluetoothGatt not found");
        }
        return false;
    }

    /**
     * Taken the activity sensor input byte data, then based on uuid type parse the Data
     */
    private void parseActivitySensorData(BluetoothGattCharacteristic characteristic) {
        // A fed1 value of length 1 starts a sleep read through ActivitySensorUtilities and sets
        // currentAS80Task to READING_SLEEP_DATA. Longer fed1 values are history records, and fed2
        // values are user settings.
        if (mActivitySensorUtilities == null) {
            mActivitySensorUtilities = new ActivitySensorUtilities(BluetoothLeApi.this, mBleActivitySensorCallBacks);
        }
        mActivitySensorUtilities.setMyContext(mContext);

        if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000")) {
            if (characteristic.getValue().length == 1) {
                this.getSleepData();
                currentAS80Task = 0;
            } else {
                mActivitySensorUtilities.parseActivityHistoryData(characteristic.getValue());
            }

        } else if (characteristic.getUuid().toString().equals("0000fed2-494c-4f47-4943-544543480000")) {
            mActivitySensorUtilities.parseActivityUserSettingsData(characteristic.getValue());
        }
    }

    /**
     * Returns the value decoded as UTF-8 and trimmed, or an empty string for a null
     * characteristic.
     */
    private String parseGlucoseDeviceInformation(BluetoothGattCharacteristic characteristic) {
        String serialNo = "";
        if (characteristic != null) {
            try {
                serialNo = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error("error in parse serial number BLE : " + e);
            }
        }
        return serialNo.trim();
    }

    /**
     * Sets the value and writes it through the static writeCharacteristic. Returns false when
     * there is no connection or the service or characteristic is missing. The property check of
     * the instance writeCharacteristic is not applied here.
     */
    public boolean writeCharacteristics(byte[] value, UUID serviceUUID, UUID characteristicUId) {
        log.debug(TAG + " onDescriptorWrite-->data :+" + Arrays.toString(value) + ",serviceUuid : " + serviceUUID.toString() + ", characteristicUuid :" + characteristicUId.toString());
        boolean writeFlag = false;
        if (mBluetoothGatt != null) {

            // Get service using service uuid
            BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);

            if (service == null) {
                return false;
            }

            // Get Characteristic using characteristic uuid
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUId);

            if (characteristic == null) {
                return false;
            }
            characteristic.setValue(value);
            writeFlag = writeCharacteristic(BluetoothLeApi.this.getClass(), mBluetoothGatt, characteristic);
        }
        return writeFlag;
    }

    /**
     * To start the ECG dataTransfer operatino please call this function.
     */
    public void startECGDataTransfer(boolean isNeedToGetData, boolean isNeedToShowProgress) {
        // Uses the deviceName field and bleECGCallbacks. If a time write has already been seen, or
        // the device is the Enumeration.Device.BM96 model, onECGDeviceTimeWrite is called
        // directly. Otherwise the model's time bytes are written, and the reply continues the
        // flow.
        this.isNeedToShowProgress = isNeedToShowProgress;
        IsNeedToGetData(isNeedToGetData);
        if (ecgUtilities == null) {
            ecgUtilities = new ECGUtilities(mContext, BluetoothLeApi.this, "BM93".equalsIgnoreCase(deviceName.trim()) ? Enumeration.Device.BM93 : Enumeration.Device.BM96);
        }
        if (ecgUtilities != null) {
            ecgUtilities.ecgRecordOverview = null;
        }
        if ("BM96".equalsIgnoreCase(deviceName.trim())) {
            isECGDeviceTimeWrite = true;
        }
        if (isECGDeviceTimeWrite) {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                bleECGCallbacks.onECGDeviceTimeWrite(mBluetoothGatt.getDevice(), isNeedToGetData, this.isNeedToShowProgress);
            } else {
                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "startTransferValue", "mBluetoothGatt object is null : " + mBluetoothGatt, false);
            }
            this.isNeedToShowProgress = false;
        } else {
            // The Enumeration.Device.BM93 model uses ECGUtilities' time bytes; any other model
            // uses HeaderStructure's.
            writeDataECG("startTransferValue", "BM93".equalsIgnoreCase(deviceName.trim()) ? ecgUtilities.getBM93TimeWriteBytes() : HeaderStructure.getBM96TimeWriteBytes());
        }
    }

    /*
  APIs  for scale
  */

    /**
     * This api is used for force disconnect from Obbetia scale
     */
    public void forceDisconnect() {
        // Builds the disconnect command for the connected scale model and writes it like any other
        // scale command. The result code is dropped.
        byte[] _data = ScaleUtilities.getForceDisconnectBytesData(getConnectedScaleName());
        writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for remove the device from the trusted list
     */
    public void removeFromTrustedList(String serialNumber, String macAddress) {
        // The trusted-list methods only forward to BleUtilities with mContext.
        BleUtilities.removeDeviceFromTrustedList(mContext, serialNumber, macAddress);
    }

    /**
     * This api is used for get the list of trusted devices
     */
    public List<TrustedDevice> getTrustedList() {
        return BleUtilities.getTrustedDeviceList(mContext);
    }

    /**
     * This api is used for clear the list of trusted devices
     */
    public void clearTrustedList() {
        BleUtilities.clearTrustedDeviceList(mContext);
    }

    /**
     * This api is used for get the list of users stored on the scale
     */
    public int getUsersList() {
        // Like every scale command below, builds the model-specific bytes in ScaleUtilities and
        // returns the writeScaleDataToDevice code: 1 written, 15 write failed, 4 no scale
        // connected.
        byte[] _data = ScaleUtilities.getUserListBytesData(getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for get the scale status for the user
     *
     * @param entityId ->  The entity id of the user
     */
    public int getScaleStatusForUser(long entityId) {
        byte[] _data = ScaleUtilities.getScaleStatusForUserBytesData(entityId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for get the Tx-Power of the device
     */
    public int getTxPower() {
        byte[] _data = ScaleUtilities.getTxPowerBytesData(getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for set the Slow Advertisement interval of the scale
     */
    public int setSlowAdvertisementInterval(int interval) {
        // The boolean true selects the set form of the command; getSlowAdvertisementInterval
        // passes false and 0 for the query form.
        byte[] _data = ScaleUtilities.getSlowAdvertisementBytesData(true, interval, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for get the Slow Advertisement interval of the scale
     */
    public int getSlowAdvertisementInterval() {
        byte[] _data = ScaleUtilities.getSlowAdvertisementBytesData(false, 0, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for get the module version of the scale
     */
    public int getModuleVersion() {
        byte[] _data = ScaleUtilities.getModuleVersionBytesData(getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for check the user exists or not
     *
     * @param userId->The entityId of the user. It can be userId - The unique identifier for a user
     */
    public int checkUserExists(long userId) {
        byte[] _data = ScaleUtilities.getCheckUserExistsBytesData(userId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for create the user in scale
     *
     * @param userId           ->The entityId of the user. It can be userId - The unique identifier for a user
     */
    public int createUser(long userId, String username, int[] initials, int age, char gender, int height) {
        // All values go unchanged to ScaleUtilities, which packs them for the model that
        // getConnectedScaleName returns.
        byte[] _data = ScaleUtilities.getCreateUserBytesData(userId, username, initials, age, gender, height, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }


    /**
     * This api is used for delete the user from scale
     *
     * @param userId->The entityId of the user. It can be userId - The unique identifier for a user
     */
    public int deleteUser(long userId) {
        byte[] _data = ScaleUtilities.getDeleteUserBytesData(userId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for take the user measurement.
     *
     * @param userId->The entityId of the user. It can be userId - The unique identifier for a user
     */
    public int takeUserMeasurement(long userId) {
        byte[] _data = ScaleUtilities.getTakeUserMeasurementBytesData(userId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for get current measurements stored for the user
     *
     * @param userId->The entityId of the user. It can be userId - The unique identifier for a user
     */
    public int getUserMeasurements(long userId) {
        byte[] _data = ScaleUtilities.getUserMeasurementsBytesData(userId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for delete current measurements stored for the user
     *
     * @param userId->The entityId of the user. It can be userId - The unique identifier for a user
     */
    public int deleteUserMeasurements(long userId) {
        byte[] _data = ScaleUtilities.getDeleteUserMeasurementsBytesData(userId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for set the use weight
     *
     * @param userId - Id of the user
     * @param weight - Weight of user
     */
    public int setUserWeight(long userId, float weight, float bodyFat, long bodyFatTimeStamp) {
        // The body fat timestamp is passed through as given; no conversion happens here.
        byte[] _data = ScaleUtilities.getSetUserWeightBytesData(userId, weight, bodyFat, bodyFatTimeStamp, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for get the use weight and BodyFat value
     *
     * @param userId - Id of the user
     */
    public int getUserWeightAndBodyFat(long userId) {
        byte[] _data = ScaleUtilities.getUserWeightAndBodyFatBytesData(userId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for getUnknownMeasurements
     */
    public int getUnknownMeasurements() {
        byte[] _data = ScaleUtilities.getUnknownMeasurementsBytesData(getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for saveAsUnknownMeasurementWithtimestamp
     *
     * @param weightId
     * @param weight
     * @param timestamp
     */
    public int saveAsUnknownMeasurementWithtimestamp(int weightId, float weight, int timestamp) {
        // weightId, weight and timestamp go unchanged to the byte builder.
        byte[] _data = ScaleUtilities.getSaveAsUnknownMeasurementWithtimestampBytesData(weightId, weight, timestamp, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for deleteUnknownMeasurement
     *
     * @param weightId
     */
    public int deleteUnknownMeasurement(int weightId) {
        byte[] _data = ScaleUtilities.getDeleteUnknownMeasurementBytesData(weightId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for takeGuestMeasurementWithInitials
     */
    public int takeGuestMeasurementWithInitials(String initials, int[] weight, int blinkHandle, char remindBirthday, int reminderHeight, int authorizationHandle) {
        // Every guest value is handed over as it is; its layout is decided in ScaleUtilities.
        byte[] _data = ScaleUtilities.getTakeGuestMeasurementWithInitialsBytesData(initials, weight, blinkHandle, remindBirthday, reminderHeight, authorizationHandle, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }


    /**
     * The api is used for setting date and time
     */
    public int setDateTime() {
        byte[] _data = ScaleUtilities.getSetDateTimeBytesData(getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * The api is used for assigning measurement To User
     */
    public int assignMeasurementToUser(long userId, int scaleUserId, float measurementValue, int createdDate, int updatedDate) {
        byte[] _data = ScaleUtilities.getAssignMeasurementToUserBytesData(userId, scaleUserId, measurementValue, createdDate, updatedDate, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * The api is used for setting unit
     * @param unitValue
     */
    public int setUnit(int unitValue) {
        byte[] _data = ScaleUtilities.getSetUnitBytesData(unitValue, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * The api is used for making reference of all the low and high thrustHold value to a common point
     * @param berrierLimitLow
     * @param berrierLimitHigh
     */
    public int setReferDefinitionToWeightThreshold(float berrierLimitLow, float berrierLimitHigh) {
        byte[] _data = ScaleUtilities.getSetReferDefinitionToWeightThresholdBytesData(berrierLimitLow, berrierLimitHigh, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used to change the uuid of user to new uuid passed
     *
     * @param oldUserId
     * @param newEntityId
     */
    public int changeUserFromOldUUID(long oldUserId, long newEntityId) {
        byte[] _data = ScaleUtilities.getChangeUserFromOldUUID(oldUserId, newEntityId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used to update the user on the device
     *
     * @param userId   New Entity Id for the user
     * @param userName This user defined name that will be reported with the user
     * @param height   Height of user
     **/
    public int updateUser(long userId, String userName, int[] dob, int sex, char d, int height) {
        // dob, sex and the char argument pass straight through to the byte builder.
        byte[] _data = ScaleUtilities.getUpdateUserBytesDate(userId, userName, dob, sex, d, height, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used to get the sleep status of scale.
     */
    public int getScaleSleepStatus() {
        byte[] _data = ScaleUtilities.getScaleSleepStatusBytesData(getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used to get the user information for scale
     *
     * @param userId ->  The entityId of the user . It can be userId - The unique identifier for a user . GuestUser id  for guest user
     */
    public int getUserInfo(long userId) {
        byte[] _data = ScaleUtilities.getUserInfoBytesData(userId, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used to get the date and time from scale
     */
    public int getRemoteTimeStamp() {
        byte[] _data = ScaleUtilities.getRemoteTimeStampBytesData(getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * writeScaleDataToDevice
     * <p>
     * Description: call writeCharacteristic mathod
     *
     * @param data byte[]
     */
    public int writeScaleDataToDevice(byte[] data) {
        // Returns 4 when isScaleDeviceConnected is false, 1 when the ffe1 write was queued, and 15
        // when it could not be queued.
        log.debug(TAG + " writeScaleDataToDevice-->data :" + Arrays.toString(data));
        int writeFlag;

        if (isScaleDeviceConnected()) {
            if (writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"))) {
                writeFlag = 1;
            } else {
                writeFlag = 15;
            }
        } else {
            writeFlag = 4;
        }
        log.debug(TAG + " writeScaleDataToDevice-->status :" + writeFlag);
        return writeFlag;
    }

    /*
  APIs  for scale end
  */

    /**
     * This api is used for  sending ACK to the scale regarding receiving the data
     *
     * @param recievedData
     */
    public void send_acknowledgement(byte[] recievedData) {
        // Builds a 5-byte reply: a model-group header byte, -15, then bytes 1 to 3 of the received
        // data. The received data must therefore hold at least 4 bytes.
        HMLogger.writeDetailLogs(mContext, "Scale : send_acknowledgement : ", "send_acknowledgement-->recievedData :" + Arrays.toString(recievedData), 0, false);
        byte[] acknowledgementData = new byte[5];

        if (getConnectedScaleName().equalsIgnoreCase("Obbetia GS485") || getConnectedScaleName().equalsIgnoreCase("SANITAS SBF70") || getConnectedScaleName().equalsIgnoreCase("Obbetia BF710") || getConnectedScaleName().equalsIgnoreCase("BF713") || getConnectedScaleName().equalsIgnoreCase("BF700")) {
            acknowledgementData[0] = (byte) -25; // for the GS485 devices
        } else {
            acknowledgementData[0] = (byte) -9;
        }
        acknowledgementData[1] = (byte) -15;
        acknowledgementData[2] = recievedData[1];
        acknowledgementData[3] = recievedData[2];
        acknowledgementData[4] = recievedData[3];
        writeCharacteristics(acknowledgementData, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * This api is used to reading the step history data from the AS80
     */
    public void startReadingStepHistoryData() {
        readHistoryStepData(0);
    }

    /**
     * This api is used to reading the step history data from the AS80.
     *
     * @param dayNd - day index of the data to read
     */
    public void readHistoryStepData(int dayNd) {
        // Writes the day index as one byte. Only the low 8 bits are kept, so 300 is sent as 44.
        // The answer arrives in onCharacteristicChanged, which requests the following day.
        if (mBluetoothGatt != null) {
            BluetoothGattService mGattService = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
            if (mGattService == null) {
                return;
            }

            BluetoothGattCharacteristic mGattCharacteristic = mGattService.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
            if (mGattCharacteristic == null) {
                return;
            }
            historyStepDataTaskRunning = true;
            mGattCharacteristic.setValue(new byte[]{(byte) dayNd});
            // The default write type asks for a response, so onCharacteristicWrite runs and can
            // schedule the resend.
            mGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            writeCharacteristic(BluetoothLeApi.this.getClass(), mBluetoothGatt, mGattCharacteristic);
        }
    }

    /**
     * This api is used to reading the sleep history data from the AS80
     */
    public void startReadingSleepHistoryData() {
        // Requires mBleActivitySensorCallBacks. The request encodes mActivitySleepDaysCounter,
        // which is 0 after a connection.
        mBleActivitySensorCallBacks.onStartReadingSleepData();
        readHistorySleepData(0);
    }

    /**
     * This api is used to reading the sleep history data from the AS80
     * for the day held in mActivitySleepDaysCounter
     */
    public void readHistorySleepData(int dayNd) {
        // The request bytes are built from mActivitySleepDaysCounter; dayNd is the caller's copy
        // of that value.
        if (mBluetoothGatt != null) {
            BluetoothGattService mGattService = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
            if (mGattService == null) {
                return;
            }


            BluetoothGattCharacteristic mGattCharacteristic = mGattService.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
            if (mGattCharacteristic == null) {
                return;
            }
            historySleepDataTaskRunning = true;

            byte value[] = new byte[2];

            // The seven low bits go into the first byte with 0x80 added, and the remaining bits
            // into the second byte. For example, 18 gives 0x92 and 0, and 200 gives 0xC8 and 1.
            value[0] = (byte) (0x80 + (mActivitySleepDaysCounter & 0x7F));
            value[1] = (byte) (mActivitySleepDaysCounter >> 7);

            mGattCharacteristic.setValue(value);
            mGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            writeCharacteristic(BluetoothLeApi.this.getClass(), mBluetoothGatt, mGattCharacteristic);

        }
    }

    /**
     * This method loads sleep data
     */
    public void getSleepData() {
        // Requires mActivitySensorUtilities, which the first activity notification or read
        // creates.
        mActivitySensorUtilities.getSleepForParticularTime(0);
    }

    /**
     * This method loads step counter data
     */
    public void getStepData() {
        mActivitySensorUtilities.getStepForParticularDay(0);
    }

    /**
     * This api is used to set the user settings with goal
     */
    public void setUserSettingWithGoal(int height, int weight, int age, int gender, int stepGoal, int sleepGoal, int alaramHour, int alaramMinute) {
        /**
         * to set the current mContext
         */
        mActivitySensorUtilities.setMyContext(mContext);
        // Requires mActivitySensorUtilities. Unlike setAlaram, it does not set currentAS80Task, so
        // the settings success callback fires only if the field already holds 2.
        mActivitySensorUtilities.setUserSettingWithGoal(height, weight, age, gender, stepGoal, sleepGoal, alaramHour, alaramMinute);
    }

    public void setAlaram(boolean isEnabled, Date alarmTime) {
        /**
         * to set the current mContext
         */
        mActivitySensorUtilities.setMyContext(mContext);
        // Setting 3 lets onCharacteristicWrite report didAlarmSetSuccessfully for the write that
        // follows.
        currentAS80Task = 3;
        mActivitySensorUtilities.setAlaram(isEnabled, alarmTime);
    }

    /**
     * This method will reschedule the timer
     *
     * @param userEntered — period in seconds between the runs of the timer task.
     */
    private void reScheduleTimer(int userEntered) {
        // Schedules MyTimerTask after 3 seconds with the given period in seconds, recreating the
        // static timer if stopTimer cleared it. The task cancels itself after one run.
        if (myTimer == null) myTimer = new Timer();
        myTimerTask = new MyTimerTask();
        long timeInMilliSeconds = userEntered * 1000L;
        // client defined time - in seconds.
        myTimer.schedule(myTimerTask, 3000L, timeInMilliSeconds);
    }

    /**
     * Cancels and clears the static timer and its task; reScheduleTimer builds both again.
     */
    private void stopTimer() {
        if (myTimer != null) {
            myTimer.purge();
            myTimer.cancel();
            myTimer = null;
        }
        if (myTimerTask != null) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
    }


    /**
     * Same pattern for the scale rewrite, with a 500 ms first delay.
     */
    private void reScaleScheduleTimer(int userEntered) {
        addLog(TAG, "reScaleScheduleTimer");
        if (myScaleTimer == null) myScaleTimer = new Timer();
        myScaleTimerTask = new MyScaleTimerTask();
        long timeInMilliSeconds = userEntered * 1000L;
        // client defined time - in seconds.
        myScaleTimer.schedule(myScaleTimerTask, 500L, timeInMilliSeconds);
    }

    private void stopScaleTimer() {
        addLog(TAG, "stopScaleTimer");
        if (myScaleTimer != null) {
            myScaleTimer.purge();
            myScaleTimer.cancel();
            myScaleTimer = null;
        }
        if (myScaleTimerTask != null) {
            myScaleTimerTask.cancel();
            myScaleTimerTask = null;
        }
    }

    /**
     * getConnectedScaleName
     * <p>
     * Description: Find connected scale
     *
     * @return { String } - connected Scale Name
     */
    public String getConnectedScaleName() {
        // Returns BleConstants.connectedDeviceName unless it is null, the text null in any letter
        // case, or empty. In those cases it returns an empty string, which the ScaleUtilities
        // builders then receive.
        addLog(TAG, "getConnectedScaleName-->BleConstants.connectedDeviceName: " + BleConstants.connectedDeviceName);
        String connectedScaleName = "";

        if (BleConstants.connectedDeviceName != null && !BleConstants.connectedDeviceName.equalsIgnoreCase("null") && BleConstants.connectedDeviceName.length() > 0) {
            connectedScaleName = BleConstants.connectedDeviceName;
        }

        addLog(TAG, "getConnectedScaleName-->connectedScaleName: " + connectedScaleName);
        return connectedScaleName;
    }

    public int getConnectedDevices() {
        // Counts every device the system lists as GATT-connected, not only devices handled here.
        List<BluetoothDevice> listConnectedDevices = null;
        Context cont;
        int deviceConnected = 0;
        BluetoothManager btManager = null;
        cont = mContext;
        btManager = (BluetoothManager) cont.getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager != null) {
            listConnectedDevices = btManager.getConnectedDevices(BluetoothProfile.GATT);
            deviceConnected = listConnectedDevices.size();
        }

        return deviceConnected;
    }

    /**
     * Tries the scan record's name, then the device's name, then the first complete-local-name
     * advertisement record. Without a ScanResult, only the records are used. Exceptions and null
     * give an empty string, and the result is trimmed.
     */
    private String getDeviceName(ScanResult result, List<AdvertisementRecord> records) {
        String deviceName = "";
        try {
            if (result != null) {
                deviceName = result.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = result.getDevice().getName();
                    if (deviceName == null) {
                        // 9 is the complete local name advertisement type
                        for (AdvertisementRecord advData : records) {
                            if (advData.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceName = AdvertisementRecord.getName(advData);
                                break;
                            }
                        }
                    }
                }

            } else {
                for (AdvertisementRecord advData : records) {
                    if (advData.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(advData);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + " getDeviceName " + e.getMessage());
        }
        if (deviceName == null) {
            deviceName = "";
        }
        return deviceName.trim();
    }

	/**
	 * Returns true only when the device is bonded, offers the Service Changed characteristic, and
	 * the indication descriptor write was queued. True means onDescriptorWrite will drive the
	 * glucose queue.
	 */
	private boolean ensureServiceChangedEnabled(final BluetoothGatt gatt) {
		if (gatt == null)
			return false;
	
		if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDED)
			return false;

		final BluetoothGattService gas = gatt.getService(GENERIC_ATTRIBUTE_SERVICE);
		if (gas == null)
			return false;

		final BluetoothGattCharacteristic scc = gas.getCharacteristic(SERVICE_CHANGED_CHARACTERISTIC);
		if (scc == null)
			return false;

		log.info(TAG, "Service Changed characteristic found on a bonded device");
		log.debug(TAG + " Service Changed characteristic found on a bonded device");
		return enableIndications(scc);
	}

	/**
	 * Enables indications on given characteristic.
	 *
	 * @param characteristic the characteristic from which indications will be received
	 * @return false if failed to write to the descriptor or device is disconnected, true otherwise
	 */
	protected final boolean enableIndications(final BluetoothGattCharacteristic characteristic) {
		// Returns false without the indicate property or the configuration descriptor. Otherwise
		// it returns whether the descriptor write was queued; completion arrives in
		// onDescriptorWrite.
		if (mBluetoothGatt != null && characteristic != null) {
			// Enable locally first, then write the client characteristic configuration descriptor.
			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
				return false;

			mBluetoothGatt.setCharacteristicNotification(characteristic, true);
			final UUID clientCharacteristicConfigDescriptorUuid = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
			final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientCharacteristicConfigDescriptorUuid);

			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				addLog(TAG, "Enabling indications for " + characteristic.getUuid());
				addLog(TAG, "gatt.writeDescriptor(" + clientCharacteristicConfigDescriptorUuid + ", value=0x02-00)");

				log.debug(TAG +" Enabling indications for " + characteristic.getUuid());

				return mBluetoothGatt.writeDescriptor(descriptor);
			}
		}

		return false;
	}

	/**
	 * Enables notifications on given characteristic.
	 *
	 * @param characteristic the characteristic from which notifications will be received
	 * @return false if failed to write to the descriptor or device is disconnected, true otherwise
	 */
	protected final boolean enableNotifications(final BluetoothGattCharacteristic characteristic) {
		// Same as enableIndications, but requires the notify property and writes the notification
		// value.
		if (mBluetoothGatt != null && characteristic != null) {
			// Enable locally first, then write the client characteristic configuration descriptor.
			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
				return false;

			mBluetoothGatt.setCharacteristicNotification(characteristic, true);
			final UUID clientCharacteristicConfigDescriptorUuid = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
			final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientCharacteristicConfigDescriptorUuid);

			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				addLog(TAG, "Enabling notifications for " + characteristic.getUuid());
				addLog(TAG, "gatt.writeDescriptor(" + clientCharacteristicConfigDescriptorUuid + ", value=0x01-00)");

				log.debug(TAG +" Enabling notifications for " + characteristic.getUuid());

				return mBluetoothGatt.writeDescriptor(descriptor);
			}
		}

		return false;
	}

	/**
	 * prepare request queue to init glucose device
	 *
	 * @return the init {@link Queue}
	 */
	public Queue<Request> initGatt() {
		// LinkedList.push adds at the head and the queue is polled from the head, so requests run
		// in reverse push order: access control point indications first, then context
		// notifications if present, then measurement notifications.
		final LinkedList<Request> requestNotificationQueue = new LinkedList<>();

		// The measurement characteristic is non-null here, because onServicesDiscovered builds the
		// queue only after isRequiredServiceSupported returns true.
		requestNotificationQueue.push(Request.newEnableNotificationsRequest(mGlucoseMeasurementCharacteristic));

		if (mGlucoseMeasurementContextCharacteristic != null) {
			requestNotificationQueue.push(Request.newEnableNotificationsRequest(mGlucoseMeasurementContextCharacteristic));
		}

        requestNotificationQueue.push(Request.newEnableIndicationsRequest(mRecordAccessControlPointCharacteristic));

        return requestNotificationQueue;
    }

    /**
     * Stores the characteristics it finds. A missing service leaves the fields holding values from
     * an earlier connection. The context characteristic is optional; the other three are required.
     */
    public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(GLS_SERVICE_UUID);
        if (service != null) {
            mGlucoseMeasurementCharacteristic = service.getCharacteristic(GM_CHARACTERISTIC);
            mGlucoseMeasurementContextCharacteristic = service.getCharacteristic(GM_CONTEXT_CHARACTERISTIC);
            mRecordAccessControlPointCharacteristic = service.getCharacteristic(RACP_CHARACTERISTIC);
        }
        final BluetoothGattService deviceInfoService = gatt.getService(GLS_DEVICE_INFO_UUID);
        if (deviceInfoService != null) {
            mSerialNumberCharacteristic = deviceInfoService.getCharacteristic(SERIAL_NUMBER_CHARACTERISTIC);
        }
        return mGlucoseMeasurementCharacteristic != null && mRecordAccessControlPointCharacteristic != null
                && mSerialNumberCharacteristic != null;
    }
    /**
     * Runs one queued request. A null request means the queue is empty: the first such call reads
     * the serial number and clears mInitInProgress, later ones do nothing. Requests run only on a
     * bonded device, except the access control point request for the model named here, which may
     * run unbonded.
     */
    private void writeGlucoseDescriptorProcess(String bleConnectionProcessName, Request request)
    {
        if(request == null){
            if(mInitInProgress){
                mInitInProgress = false;

                final boolean isWrite = readCharacteristic(mSerialNumberCharacteristic);
                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                        bleConnectionProcessName + " mSerialNumberCharacteristic - isWrite:" + isWrite,
                        true);
            }
            return;
        }

        if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED || ("GL49".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) && request.characteristic.getUuid().equals(mRecordAccessControlPointCharacteristic.getUuid()))) {
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG, bleConnectionProcessName + " writeGlucoseDescriptorProcess("+ SupportedServices.lookup(request.characteristic.getUuid().toString(), "Unknown Service") +") : Device BONDED",true);

            switch (request.type) {
                case READ: {
                    readCharacteristic(request.characteristic);
                }
                break;
                case WRITE: {
                    final BluetoothGattCharacteristic characteristic = request.characteristic;
                    characteristic.setValue(request.value);
                    writeCharacteristic(characteristic);
                }
                break;
                case ENABLE_NOTIFICATIONS: {
                    enableNotifications(request.characteristic);
                }
                break;
                case ENABLE_INDICATIONS: {
                    enableIndications(request.characteristic);
                }
                default:
                    break;
            }
        } else {
            // Only logs. An unbonded device waits for the bond receiver, whose discovery starts a
            // new queue.
            if(mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE && mBluetoothGatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING) {
                log.debug(TAG + " " + bleConnectionProcessName + " writeGlucoseDescriptorProcess() : Device not BONDED yet");
            } else {
                log.debug(TAG + " " + bleConnectionProcessName + " writeGlucoseDescriptorProcess() : Device not BONDED yet - bonding state: "+mBluetoothGatt.getDevice().getBondState());
            }
        }

        // Once the device is bonded, onGlucoseDeviceBonded is sent unless the bond receiver
        // already sent it for this connection.
        if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED && mBluetoothGatt != null && BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName()) && mBleGlucoseCallbacks != null && !isBondedCallbackSent) {
            isBondedCallbackSent = true;
            log.debug(TAG + " " + bleConnectionProcessName + " writeGlucoseDescriptorProcess() -> BOND_BONDED GL50 Evo : Device bonded : bondState : " + mBluetoothGatt.getDevice().getBondState());
            mBleGlucoseCallbacks.onGlucoseDeviceBonded(mBluetoothGatt.getDevice().getName());
        }
    }

    /**
     * Runs the next request in the queue, delayed for GL49 when the queue is empty.
     */
    private void nextRequest(final String bleConnectionProcessName) {
        // Takes the next request off mInitQueue, which initGatt must have built, and runs it. For
        // the glucose model named here, an empty queue is handled 1700 ms later, so the serial
        // number read is delayed.
        final Queue<Request> requests = mInitQueue;
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG, bleConnectionProcessName + " nextRequest requests:"+requests.size()+", mInitInProgress:"+mInitInProgress+", device bond state:"+mBluetoothGatt.getDevice().getBondState()+", isBondedCallbackSent:"+isBondedCallbackSent+", counter:"+counter,true);

        final Request request;
        request  = requests.poll();

        long delay = 0;
        if (mBluetoothGatt != null && "GL49".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())
                && request == null) {
            delay = 1700;
        }

        if(delay > 0) {
            try {
                final long delayInMills = delay;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG, bleConnectionProcessName + " nextRequest - writeGlucoseDescriptorProcess called after delayInMills:" + delayInMills, true);
                        writeGlucoseDescriptorProcess(bleConnectionProcessName, request);
                    }
                }, delay);
            } catch (Exception e) {
                log.error(TAG + " " + bleConnectionProcessName + " nextRequest - delayInMills:" + delay + ", error:" + Log.getStackTraceString(e));
            }
        } else {
            writeGlucoseDescriptorProcess(bleConnectionProcessName, request);
		}
    }


    /**
     * Requests for the number of stored records.
     */
	public void getNumberOfRecords() {
		// Writes op code 4 with operator 1 (all records) as two bytes, 600 ms later on the main
		// looper. The count comes back as op code 5 in onCharacteristicChanged.
		final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
		if (characteristic == null) return;

		setOpCode(characteristic, 4, 1);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				writeCharacteristic(characteristic);
			}
		}, 600);
	}

    /**
     * Sends a request to obtain the last (most recent) record from the device.
     */
	public void getLastRecord() {
        // Writes [1, 6], report stored records with the last-record operator, after 600 ms. For
        // the glucose model named here, a queued write also arms the three-second reply timeout.
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        if (characteristic == null) {
            log.debug(TAG + " getLastRecord - mRecordAccessControlPointCharacteristic is null");
            return;
        }

		try {
			setOpCode(characteristic, 1, 6);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bleDevice = null;
                    if (mBluetoothGatt != null) {
                        bleDevice = mBluetoothGatt.getDevice();
                    }
                    final boolean isWrite = writeCharacteristic(characteristic);
                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                            "getLastRecord - delayInMills:600, bytes: " + Arrays.toString(characteristic.getValue()) + ", isWrite:" + isWrite + ((bleDevice == null) ? ", bleDevice is null" : ""),
                            true);
                    if (isWrite) {
                        if(bleDevice != null && "GL49".equalsIgnoreCase(bleDevice.getName())) {
                            //If glucose characteristic value is not received for above initiated request then retry after 3 seconds
                            stopStartGlucoseReadMeasurementByteWriteTimeOut(true, bleDevice.getName());
                        }
                    }
                }
            }, 600);
        } catch (Exception e) {
            log.error(TAG + " getLastRecord - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends a request to obtain all the records from the device.
     */
    public void getAllRecords() {
        // Writes [1, 1], all records, with the same delay and timeout handling as getLastRecord.
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        if (characteristic == null) {
            log.debug(TAG + " getAllRecords - mRecordAccessControlPointCharacteristic is null");
            return;
        }

        try {
            setOpCode(characteristic, 1, 1);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bleDevice = null;
                    if (mBluetoothGatt != null) {
                        bleDevice = mBluetoothGatt.getDevice();
                    }
                    final boolean isWrite = writeCharacteristic(characteristic);

                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                            "getAllRecords - delayInMills:600, bytes: " + Arrays.toString(characteristic.getValue()) + ", isWrite:" + isWrite + ((bleDevice == null) ? ", bleDevice is null" : ""),
                            true);

                    if (isWrite) {
                        if(bleDevice != null && "GL49".equalsIgnoreCase(bleDevice.getName())) {
                            //If glucose characteristic value is not received for above initiated request then retry after 3 seconds
                            stopStartGlucoseReadMeasurementByteWriteTimeOut(true, bleDevice.getName());
                        }
                    }
                }
            }, 600);
        } catch (Exception e) {
            log.error(TAG + " getAllRecords - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends a request to obtain all the records from the device starting from a particular sequence number.
     *
     * @param sequenceNumber - sequence number from which records are requested
     */
	public void getAllRecordsStartFromSequence(final int sequenceNumber) {
        // With a single int argument, Java picks the setOpCode overload that takes one Integer,
        // which gives [1, 3, 1, low, high]: greater-or-equal operator, sequence number filter,
        // then the number little-endian. For example, 258 is sent as 2, 1.
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        if (characteristic == null) {
            log.debug(TAG + " getAllRecordsStartFromSequence - mRecordAccessControlPointCharacteristic is null");
            return;
        }

        try {
            setOpCode(characteristic, 1, 3, sequenceNumber);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bleDevice = null;
                    if (mBluetoothGatt != null) {
                        bleDevice = mBluetoothGatt.getDevice();
                    }
                    final boolean isWrite = writeCharacteristic(characteristic);
                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                            "getAllRecords - delayInMills:600, bytes: " + Arrays.toString(characteristic.getValue()) + ", isWrite:" + isWrite + ((bleDevice == null) ? ", bleDevice is null" : ""),
                            true);
                    if (isWrite) {
                        if(bleDevice != null && "GL49".equalsIgnoreCase(bleDevice.getName())) {
                            //If glucose characteristic value is not received for above initiated request then retry after 3 seconds
                            stopStartGlucoseReadMeasurementByteWriteTimeOut(true, bleDevice.getName());
                        }
                    }
                }
            }, 600);
        } catch (Exception e) {
            log.error(TAG + " getAllRecordsStartFromSequence - error:" + Log.getStackTraceString(e));
        }
    }
	/**
	 * isStart arms one three-second check if none is pending; otherwise a pending check is
	 * removed. Each firing counts an attempt: up to 3 it calls onReadGL50SerialNumber again, and
	 * the fourth disconnects. The runnable is built once, so it keeps the first start's device
	 * name. The running flag stays true after it fires, until a stop or a serial number read
	 * clears it.
	 */
	private void stopStartGlucoseReadMeasurementByteWriteTimeOut(boolean isStart, final String currentDeviceName)
	{
		//Checking for the maximum 3 times 3000 millisecond(3 second) for each, for getting the glucose characteristic value
		try {
			if (isStart && !isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning) {
				if (handlerGlucoseReadMeasurementByteWriteTimeOut == null) {
					handlerGlucoseReadMeasurementByteWriteTimeOut = new Handler(mContext.getMainLooper());
					runnableGlucoseReadMeasurementByteWriteTimeOut = new Runnable() {
						@Override
						public void run() {
							try {
								++noOfAttemptToWriteAgainReadMeasurement;
								log.debug(TAG + " runnableGlucoseReadMeasurementByteWriteTimeOut - noOfAttemptToWriteAgainReadMeasurement:" + noOfAttemptToWriteAgainReadMeasurement + ", MaxAttemptToWriteReadMeasurement:3");
								if (noOfAttemptToWriteAgainReadMeasurement <= 3) {
									if (mBleGlucoseCallbacks != null) {
										mBleGlucoseCallbacks.onReadGL50SerialNumber(gl50EvoSerialNumber, currentDeviceName);
									} else {
										log.debug(TAG + " runnableGlucoseReadMeasurementByteWriteTimeOut - mBleGlucoseCallbacks is null");
									}
								} else {
									log.debug(TAG + " runnableGlucoseReadMeasurementByteWriteTimeOut (3sec) - maximum attempt tried, so disconnect and reconnect flow process will start again");
									disconnectDevice();
								}
							} catch (Exception e) {
								log.error(TAG + " runnableGlucoseReadMeasurementByteWriteTimeOut - error:" + Log.getStackTraceString(e));
							}
						}
					};
				}
				handlerGlucoseReadMeasurementByteWriteTimeOut.postDelayed(runnableGlucoseReadMeasurementByteWriteTimeOut, 3000);
				isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning = true;
				log.debug(TAG + " stopStartGlucoseReadMeasurementByteWriteTimeOut - start by checking 3sec");
			} else if (isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning) {
				if (handlerGlucoseReadMeasurementByteWriteTimeOut != null && runnableGlucoseReadMeasurementByteWriteTimeOut != null) {
					handlerGlucoseReadMeasurementByteWriteTimeOut.removeCallbacks(runnableGlucoseReadMeasurementByteWriteTimeOut);
					isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning = false;
					log.debug(TAG + " stopStartGlucoseReadMeasurementByteWriteTimeOut - stop");
				}
			}
		} catch (Exception e) {
			log.error(TAG + " stopStartGlucoseReadMeasurementByteWriteTimeOut - error:" + Log.getStackTraceString(e));
		}
	}

    /**
     * Sends a request to obtain the stored records from the device with sequence numbers in the specified range.
     *
     * @param minSequenceNumber - minimum sequence number
     * @param maxSequenceNumber - maximum sequence number
     */
    public void getRecordsBetweenSequenceNumber(final int minSequenceNumber, final int maxSequenceNumber) {
        // Builds [1, 4, 1, min low, min high, max low, max high]: report stored records,
        // within-range operator, sequence number filter. Each number is split from its
        // convertIntToHexFormatString text, the first two characters being the high byte, so the
        // text 0102 gives 0x02 then 0x01.
        BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        if (characteristic == null) return;

        byte[] bytes = new byte[7];
        bytes[0] = 1;
        bytes[1] = 4;
        bytes[2] = 1;


        String firstValue = BleUtilities.convertIntToHexFormatString(minSequenceNumber,false);
        String firstByte = firstValue.substring(0,2);
        int firstByteValue = Integer.parseInt(firstByte, 16);
        String secondByte = firstValue.substring(2);
        int secondByteValue = Integer.parseInt(secondByte, 16);
        // Sequence numbers are sent low byte first
        bytes[3] = (byte) secondByteValue;
        bytes[4] = (byte) firstByteValue;


        String secondValue = BleUtilities.convertIntToHexFormatString(maxSequenceNumber,false);
        String thirdbyte = secondValue.substring(0,2);
        int thirdByteValue = Integer.parseInt(thirdbyte, 16);
        String fourthByte = secondValue.substring(2);
        int fourthByteValue = Integer.parseInt(fourthByte, 16);
        bytes[5] = (byte) fourthByteValue;
        bytes[6] = (byte) thirdByteValue;

        characteristic.setValue(bytes);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeCharacteristic(characteristic);
            }
        }, 600);
    }

    /**
     * Returns false with no connection, no characteristic or no read property. Otherwise it
     * returns whether the read was queued; the value arrives in onCharacteristicRead.
     */
    protected final boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        addLog(TAG, "Reading characteristic " + characteristic.getUuid());
        addLog(TAG, "gatt.readCharacteristic(" + characteristic.getUuid() + ")");
        boolean success = mBluetoothGatt.readCharacteristic(characteristic);
        return success;
    }

    /**
     * Requires one of the two write properties. The static writeCharacteristic then queues the
     * write and turns exceptions into false.
     */
    protected final boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            log.error(TAG + " writeCharacteristic gatt or characteristic not found");
            return false;
        }
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0 && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) {
            log.error(TAG + " writeCharacteristic characteristic may have not for write or no response");
            return false;
        }
        return writeCharacteristic(this.getClass(), mBluetoothGatt, characteristic);
    }

    /**
     * The value has 2 bytes without params, or 3 plus 2 per param. Byte 0 is the op code, byte 1
     * the operator, byte 2 the filter type 1 when params exist, then each param as a little-endian
     * 16-bit value. For example, (4, 1) gives [4, 1].
     */
    private void setOpCode(BluetoothGattCharacteristic characteristic, int opCode, int deviceType, Integer... params) {
        characteristic.setValue(new byte[(params.length > 0 ? 1 : 0) + 2 + params.length * 2]);
        characteristic.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        characteristic.setValue(deviceType, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        int idx = 3;
        if (params.length > 0) {
            characteristic.setValue(1, BluetoothGattCharacteristic.FORMAT_UINT8, 2);
            for (Integer param :
                    params) {
                characteristic.setValue(param, BluetoothGattCharacteristic.FORMAT_UINT16, idx);
                idx += 2;
            }
        }
    }

    /**
     * Fixed 5-byte form [opCode, operator, 1, low, high], used whenever exactly one extra int or
     * Integer is passed.
     */
    private void setOpCode(BluetoothGattCharacteristic characteristic, int opCode, int deviceType, Integer param) {
        characteristic.setValue(new byte[5]);
        characteristic.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        characteristic.setValue(deviceType, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        characteristic.setValue(1, BluetoothGattCharacteristic.FORMAT_UINT8, 2);
        characteristic.setValue(param, BluetoothGattCharacteristic.FORMAT_UINT16, 3);

    }


    /**
     * Cancels the polling task and its timer, or does nothing when no timer exists.
     */
    public void invalidateGL50Timer() {
        if (mGL50EvoTimer != null) {
            if (mGL50EvoTimerTask != null) {
                mGL50EvoTimerTask.cancel();
                mGL50EvoTimerTask = null;
            }
            mGL50EvoTimer.cancel();
            mGL50EvoTimer.purge();
            mGL50EvoTimer = null;
        }
    }



    /**
     * Writes the date and time command to the pulse oximeter and sets po60Options, so the
     * acknowledgement starts measurement retrieval. The year is sent as the year minus 2000.
     */
    private byte[] writeDateTimeOnPO60() {
        po60Options = PO60Options.getMeasurementDataPO60;
        addLog("writeDateTimeOnPO60 PO60Options:" + po60Options);

        Calendar dt = Calendar.getInstance();
        int cYear = dt.get(Calendar.YEAR);
        int year = cYear - 2000;
        // Calendar.MONTH counts from 0, so 1 is added.
        int month = dt.get(Calendar.MONTH) + 1;
        int day = dt.get(Calendar.DAY_OF_MONTH);
        int hours = dt.get(Calendar.HOUR_OF_DAY);
        int minutes = dt.get(Calendar.MINUTE);
        addLog(" writeDateTimeOnPO60 datetime " + String.valueOf(year) + ":" + String.valueOf(month) + ":" + String.valueOf(day) + ":" + String.valueOf(hours) + ":" + String.valueOf(minutes));
        byte[] data = new byte[10];
        byte[] bs = {-125, 2, 5, 6, 8, 3, 5, 5, 5};
        data[0] = bs[0];
        data[1] = (byte) year;
        data[2] = (byte) month;
        data[3] = (byte) day;
        data[4] = (byte) hours;
        data[5] = (byte) minutes;
        data[6] = bs[6];
        data[7] = bs[7];
        data[8] = bs[8];
        // The last byte keeps the low 7 bits of full year + month + day + hours + minutes - 1854.
        // A sum of 2076 gives 222, and 222 & 127 is 94.
        int checksum = cYear + month + day + hours + minutes - 1854;
        addLog(" writeDateTimeOnPO60 checksum " + checksum + " : " + Integer.toBinaryString(checksum));
        byte penultimateByte = (byte) (BleUtilities.convertByteToInt((byte) checksum) & 127);
        addLog(" writeDateTimeOnPO60 penultimateByte:" + String.valueOf(BleUtilities.convertByteToInt(penultimateByte)) + " : " + Integer.toBinaryString(penultimateByte));

        data[9] = penultimateByte;
        bs = data;
        byte[] bb = new byte[10];
        for (int i = 0; i < 10; i++) {
            bb[i] = bs[i];
        }
        addLog(" writeDateTimeOnPO60 connectionData:" + connectionData);
        String bytes2Hex = BleUtilities.bytesToHex(bb);
        HMLogger.writeDetailLogs(mContext, "Detailed Logs : PO60 : ", "writeDateTimeOnPO60 : write => " + Arrays.toString(bb), 1, true);

        writeData(BleUtilities.hexStringToByteArray(bytes2Hex));

        return bb;
    }

    /**
     * Writes to ff01 of the ff12 service 10 ms later on the main looper. A missing service or
     * characteristic closes the link.
     */
    private void writeData(byte[] bs) {
        addLog("writedata bs:" + bs);
        if (mBluetoothGatt != null) {
            BluetoothGattService service =  mBluetoothGatt.getService(UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"));
            if (service == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
            if (characteristic == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            characteristic.setValue(bs);
            addLog("writedata bs:" + bs);

            if (mBluetoothGatt != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(characteristic);
                    }
                }, 10);
                addLog("writeData writecharacteristics called...");
            } else {
                log.error(TAG + " writeData mBluetoothGatt not found");
            }
        }
    }

    /**
     * Requests measurement data from index 0 with bytes -103, 0, 25 and resets PORecordIndex.
     * onCharacteristicChanged collects the replies.
     */
    public void getMeasurementDataPO60() {
        po60Options = PO60Options.getNextMeasuremenDataPO60;
        PORecordIndex = 0;
        byte[] data = {-103, (byte) PORecordIndex, 25};
        byte[] bb = new byte[3];
        for (int i = 0; i < 3; i++) {
            bb[i] = data[i];
        }
        addLog("getMeasurementdata", Arrays.toString(bb));
        HMLogger.writeDetailLogs(mContext, "Detailed Logs : PO60 : ", "getMeasurementDataPO60 : write => " + Arrays.toString(bb), 1, true);

        writeData(bb);
    }



    /**
     * Requests the next block with fixed bytes; it is called after every twelfth data
     * notification.
     */
    public void getNextMeasuremenDataPO60() {
        byte[] data = {-103, 1, 26};
        byte[] bb = new byte[3];
        for (int i = 0; i < 3; i++) {
            bb[i] = data[i];
        }
        po60Options = PO60Options.getNextMeasuremenDataPO60;
        HMLogger.writeDetailLogs(mContext, "Detailed Logs : PO60 : ", "getNextMeasuremenDataPO60 : write => " + Arrays.toString(bb), 1, true);

        writeData(bb);
    }



    /**
     * These overloads default to arming the timeout, with no delay and no raw-data retry.
     */
    public boolean writeDataECG(String from, byte[] bs) {
        return writeDataECG(from, bs, true, 0L, false);
    }

    public boolean writeDataECG(String from, byte[] bs, Long delayMills) {
        return writeDataECG(from, bs, true, delayMills, false);
    }

    public boolean writeDataECG(String from, byte[] bs, Long delayMills, boolean isECGRawData) {
        return writeDataECG(from, bs, true, delayMills, isECGRawData);
    }

    /**
     * Refuses while a realtime measurement runs. Otherwise it picks the model's command service
     * and characteristic and writes. When writeData returns true, it marks that a reply is
     * expected and rearms the three-second timeout.
     */
    public boolean writeDataECG(String from, byte[] bs, boolean callHandler, Long delayMills, final boolean isECGRawData) {
        boolean isWriteSuccess = false;
        if (isECGDataRealtimeMeasurementRunning) {
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "from-" + from + " ECG Data Realtime Measurement Running, so discontinue from current process" + (ecgUtilities == null ? ", ecgUtilities is null" : ", isCommandWriteForOnCharChange:" + ecgUtilities.isCommandWriteForOnCharChange), true);
            return false;
        }

        // Needs mBluetoothGatt with a named device.
        if ("BM93".equals(mBluetoothGatt.getDevice().getName().trim())) {
            isWriteSuccess = writeData(HMLogger.LoggerFileType.ECGLog, "0000a000-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb", bs, delayMills);
        } else {
            isWriteSuccess = writeData(HMLogger.LoggerFileType.ECGLog, "6e800001-b5a3-f393-e0a9-e50e24dcca9e", "6e800002-b5a3-f393-e0a9-e50e24dcca9e", bs, delayMills);
        }
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "from-" + from + " writeDataECG:" + isWriteSuccess, true);

        if (isWriteSuccess) {
            if (ecgUtilities != null) {
                ecgUtilities.isCommandWriteForOnCharChange = true;
            }
            stopStartHandlerECGWriteOnDevice(callHandler, isECGRawData);
        }
        return isWriteSuccess;
    }

    /**
     * Sets the value, then writes it now or after delayMills. An immediate failure sets
     * attemptCount to 5 and retries once through the delayed path with the stored ECGDelay. A
     * delayed failure raises ECGDelay by 20 while it is below 160 and retries: starting at 50,
     * retries use 70, 90, 110, 130 and 150, and the next failure sees attemptCount 5 and stops.
     * Returns true whenever the service and characteristic exist.
     */
    private boolean writeData(final HMLogger.LoggerFileType loggerFileType, String serviceId, String charId, byte[] bs, final long delayMills) {
        if (mBluetoothGatt != null) {
            BluetoothGattService service =  mBluetoothGatt.getService(UUID.fromString(serviceId));
            if (service == null) {
                HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "service not found", false);
                return disconnectClearBluetoothGatt();
            }
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charId));
            if (characteristic == null) {
                HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "characteristic not found", false);
                return disconnectClearBluetoothGatt();
            }
            characteristic.setValue(bs);
            HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "bytes data on characteristic:" + Arrays.toString(bs) + ", delayMills:" + delayMills, true);
            if (delayMills > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!writeCharacteristic(characteristic)) {
                            HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "unable to write on characteristic with delays " + delayMills + " mills", false);

                            if (attemptCount == 5){

                                attemptCount =0;
                            }else if(connectionSharedPref.getLong("ECGDelay", 50) < 160){
                                // Retry with a longer delay, up to 160 ms
                                connectionSharedPref.edit().putLong("ECGDelay", connectionSharedPref.getLong("ECGDelay", 50) + 20).apply();
                                HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "write again  characteristic with delays " + connectionSharedPref.getLong("ECGDelay", 50) + " mills", false);

                                attemptCount++;
                                writeData(loggerFileType, serviceId, charId, bs, connectionSharedPref.getLong("ECGDelay", 50));
                            }else {
                                connectionSharedPref.edit().putLong("ECGDelay", 50).apply();
                                if (attemptCount < 2){
                                    HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "write again  characteristic with delays " + connectionSharedPref.getLong("ECGDelay", 50) + " mills" + " attempCount : " + attemptCount, false);

                                    attemptCount++;
                                    writeData(loggerFileType, serviceId, charId, bs, connectionSharedPref.getLong("ECGDelay", 50));
                                }

                            }

                        }else {
                            attemptCount =0;
                        }
                    }
                }, delayMills);
            } else {
                if (!writeCharacteristic(characteristic)) {
                    attemptCount =5;
                    HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "unable to write on characteristic", false);
                    writeData(loggerFileType, serviceId, charId, bs, connectionSharedPref.getLong("ECGDelay", 50));
                }
            }
            return true;
        } else {
            HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "service not found", false);
            return false;
        }
    }



    /**
     * Disconnects, closes and clears mBluetoothGatt, then returns false so writeData can return
     * the result directly. Requires a non-null connection.
     */
    private boolean disconnectClearBluetoothGatt() {
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        return false;
    }

    /**
     * Clears the ECG connected flag, then disconnects and closes the link only when it belongs to
     * one of the two ECG models; mBluetoothGatt keeps the closed object. Returns whether it closed
     * the link.
     */
    public boolean disconnectDeviceOnly() {
        BleConstants.mIsECGDeviceConnected = false;
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, " disconnectDeviceOnly is call", true);
        String deviceName = "";
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null) {
            deviceName = mBluetoothGatt.getDevice().getName().trim();
        }
        if (mBluetoothGatt != null && !TextUtils.isEmpty(deviceName) && ("BM93".equalsIgnoreCase(deviceName)||"BM96".equalsIgnoreCase(deviceName))) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, " disconnectDeviceOnly is call disconnect " + deviceName + " successfully", true);
            return true;
        } else {
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, mBluetoothGatt == null ? "is null" : (mBluetoothGatt.getDevice() == null ? "mBluetoothGatt.getDevice() is null" : (mBluetoothGatt.getDevice().getName() == null ? " mBluetoothGatt.getDevice().getName()is null" : mBluetoothGatt.getDevice().getName().trim())), true);

        }
        return false;
    }




    /**
     * Same as the three-argument form with the blood pressure flag false.
     */
    public void stopStartHandlerECGWriteOnDevice(final boolean callHandler, final boolean isECGRawData) {
        stopStartHandlerECGWriteOnDevice(callHandler, isECGRawData, false);
    }

    /**
     * Removes a pending timeout and, when callHandler is true, posts a new one for 3 seconds. The
     * first call builds the handler and runnable and then calls itself once to post, so the
     * runnable keeps that first call's raw-data and blood pressure flags. On timeout, the
     * Enumeration.Device.BM93 model resends raw-data requests up to 3 times and otherwise
     * disconnects through ECGUtilities; the other model, with its flag set, finishes the blood
     * pressure stage.
     */
    public void stopStartHandlerECGWriteOnDevice(final boolean callHandler, final boolean isECGRawData, final boolean isBM96DescriptorToGetBloodPressureData) {
        if (handlerECGWriteOnDevice != null) {
            handlerECGWriteOnDevice.removeCallbacks(runnableECGWriteOnDevice);
            if (callHandler) {
                handlerECGWriteOnDevice.postDelayed(runnableECGWriteOnDevice, 3000L);
            }

        } else {
            handlerECGWriteOnDevice = new Handler(mContext.getMainLooper());
            // Timeout handling when the device does not answer a written ECG command within 3 s
            runnableECGWriteOnDevice = new Runnable() {
                @Override
                public void run() {
                    // Clears the ECG write retry count before deciding what the timeout means.
                    attemptCount =0;
                    handlerECGWriteOnDevice.removeCallbacks(runnableECGWriteOnDevice);
                    BluetoothGatt btGatt = getActiveBluetoothGatt();
                    String deviceName = "";
                    if (btGatt != null && btGatt.getDevice() != null && btGatt.getDevice().getName() != null) {
                        deviceName = btGatt.getDevice().getName();
                    }
                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice - deviceName:" + deviceName + ", isBM96DescriptorToGetBloodPressureData:" + isBM96DescriptorToGetBloodPressureData, false);
                    if ("BM93".equalsIgnoreCase(deviceName)) {
                        // Raw-data resends continue while attemptForECGRawData is below 3; the
                        // next timeout ends the download.
                        if (isECGRawData && attemptForECGRawData < 3 && mBluetoothGatt != null) {
                            attemptForECGRawData++;
                            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice ECGWriteOnDevice Timeout after 3s", " is Write data again for ECG raw data attemptForECGRawData : "+attemptForECGRawData, false);
                            if (ecgUtilities != null) {
                                ecgUtilities.getECGRawDataAttempt();
                            } else {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice ecgUtilities is null",  false);
                            }
                            return;
                        } else {
                            if (isECGRawData) {
                                if (ecgUtilities != null)
                                    ecgUtilities.terminateDownloadProcessECGDialog(TAG + " stopStartHandlerECGWriteOnDevice");
                            }
                            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice ECGWriteOnDevice Timeout after 3s", (ecgUtilities != null ? "disconnectDevice:" + ecgUtilities.disconnectDevice("runnableECGWriteOnDevice") : " ecgUtilities object is null"), false);
                        }
                    } else if ("BM96".equalsIgnoreCase(deviceName) && isBM96DescriptorToGetBloodPressureData) {
                        if (ecgUtilities != null) {
                            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice No bloodpressure found, so checking for ECG",  false);
                            ecgUtilities.onBM96BPMeasurementReceivedFinished();
                        } else {
                            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice ecgUtilities is null",  false);
                        }
                    }
                }
            };
            stopStartHandlerECGWriteOnDevice(callHandler, isECGRawData);
        }
    }

    /**
     * Needs an ECGUtilities and a selection above None. User1 and AllUser request user 1's count,
     * and any other value requests user 2's. Returns the writeDataECG result, or false.
     */
    public boolean getECGBM93UserData(int UuidSelectedUser) {
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "getECGBM93UserData", "UuidBM93SelectedUser: " + UuidSelectedUser + " " + ((this.ecgUtilities != null) ? "" : " ecgUtilities object is null"), false);
        isNeedToGetData = true;
        if (UuidSelectedUser > ECGUtilities.DownloadUserMode.None.getValue() && this.ecgUtilities != null) {
            this.ecgUtilities.setUuidSelectedUser(UuidSelectedUser);
            if (UuidSelectedUser == ECGUtilities.DownloadUserMode.User1.getValue() || UuidSelectedUser == ECGUtilities.DownloadUserMode.AllUser.getValue()) {
                return writeDataECG("getECGBM93UserData", this.ecgUtilities.getBM93UserCountWriteBytes(ECGUtilities.DownloadUserMode.User1));
            } else {
                return writeDataECG("getECGBM93UserData", this.ecgUtilities.getBM93UserCountWriteBytes(ECGUtilities.DownloadUserMode.User2));
            }
        }
        return false;
    }

    /**
     * For User1, User2 or AllUser, enables indications on the blood pressure measurement
     * characteristic 200 ms later; true only means the characteristic was found. On true, the
     * timeout is armed with the blood pressure flag.
     */
    public boolean getECGBM96UserData(int UuidSelectedUser) {
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "getECGBM96UserData", "UuidBM96SelectedUser: " + UuidSelectedUser + " " + ((this.ecgUtilities != null) ? "" : " ecgUtilities object is null"), false);
        isNeedToGetData = true;
        if (UuidSelectedUser > ECGUtilities.DownloadUserMode.None.getValue() && this.ecgUtilities != null) {
            this.ecgUtilities.setUuidSelectedUser(UuidSelectedUser);

            if (UuidSelectedUser == ECGUtilities.DownloadUserMode.User1.getValue()
                    || UuidSelectedUser == ECGUtilities.DownloadUserMode.User2.getValue()
                    || UuidSelectedUser == ECGUtilities.DownloadUserMode.AllUser.getValue()
            ) {

                isECGDataTransferRunning = writeDescriptor("ECG", "00001810-0000-1000-8000-00805f9b34fb", "00002a35-0000-1000-8000-00805f9b34fb", true, false, 200L);

                HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.ECGLog, TAG, "getECGBM96UserData", "isECGDataTransferRunning: " + isECGDataTransferRunning, false);

                if (isECGDataTransferRunning) {
                    stopStartHandlerECGWriteOnDevice(true, false, true);
                }
                return isECGDataTransferRunning;
            }
        }
        return false;
    }

    /**
     * Hands the list to ECGUtilities, or disconnects when none exists. The return value is always
     * false.
     */
    public boolean setNonDuplicate(Enumeration.Device deviceType, ArrayList<ECGHeaderStructure> bm93HeaderStructuresNonDuplicate) {
        HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.ECGLog, TAG, "setNonDuplicate", " ECG- bm93HeaderStructuresNonDuplicate:" + ((bm93HeaderStructuresNonDuplicate != null) ? bm93HeaderStructuresNonDuplicate.size() : 0), false);
        if (this.ecgUtilities != null) {
            this.ecgUtilities.setNonDuplicate(deviceType, bm93HeaderStructuresNonDuplicate);
        } else {
            HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.ECGLog, TAG, "setNonDuplicate", " ecgUtilities object is null", false);
            disconnectDevice();
        }
        return false;
    }

    /**
     * Creates ECGUtilities lazily, choosing the model from the deviceName field, and refreshes its
     * context and preferences on every call.
     */
    private void checkSetECGUtilities() {
        if (this.ecgUtilities == null) {
            this.ecgUtilities = new ECGUtilities(
                    this.mContext,
                    this,
                    ("BM93".equalsIgnoreCase(this.deviceName.trim()) ? Enumeration.Device.BM93 : Enumeration.Device.BM96)
            );
        }
        this.ecgUtilities.setMyContext(
                this.mContext,
                this.connectionSharedPref);
    }


    /**
     * Resends the sleep or step request if its answer has not arrived, checking sleep first.
     * cancel() makes each scheduled task run only once.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            log.debug(TAG + " Into timer stepStatusFlag: " + stepStatusFlag
                    + " sleepStatusFlag : " + sleepStatusFlag
                    + " sleepTransferStatus : " + historySleepDataTaskRunning
                    + " stepTransferStatus : " + historyStepDataTaskRunning);

            if (sleepStatusFlag && historySleepDataTaskRunning) {
                readHistorySleepData(mActivitySleepDaysCounter);
            } else if (stepStatusFlag && historyStepDataTaskRunning) {
                readHistoryStepData(mActivityStepDaysCounter);
            }
            cancel();
        }
    }

    /*
     * Disconnects the active GATT connection only when it belongs to a GL49 glucose meter,
     * then refreshes BleConstants.connectedDevices.
     */
    public void disconnectBGDeviceOnly() {
        // The glucose flags are cleared even when no glucose link is open. connectedDevices is
        // recomputed only when the system no longer reports the device as connected.
        BleConstants.mIsGlucoseDeviceConnected = false;
        this.isFirstTime = false;
        HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.Error, TAG, " disconnectBGDeviceOnly is call", true);
        String gl49 = "";

        if (this.mBluetoothGatt != null && this.mBluetoothGatt.getDevice() != null && this.mBluetoothGatt.getDevice().getName() != null) {
            gl49 = this.mBluetoothGatt.getDevice().getName().trim();
        }

        if (this.mBluetoothGatt != null && !TextUtils.isEmpty(gl49) && "GL49".equalsIgnoreCase(gl49)) {
            this.mBluetoothGatt.disconnect();
            this.mBluetoothGatt.close();
            HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.Error, TAG, " disconnectBGDeviceOnly is call disconnect " + gl49 + " successfully", true);
        } else {
            HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.Error, TAG, (this.mBluetoothGatt == null) ? "is null" : ((this.mBluetoothGatt.getDevice() == null) ? "mBluetoothGatt.getDevice() is null" : ((this.mBluetoothGatt.getDevice().getName() == null) ? " mBluetoothGatt.getDevice().getName()is null" : this.mBluetoothGatt.getDevice().getName().trim())), true);
        }
        BluetoothDevice bluetoothDevice = null;
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
            bluetoothDevice = mBluetoothGatt.getDevice();
            if (!isDeviceConnected(bluetoothDevice)) {
                List<BluetoothDevice> ConnectedDevices = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getConnectedDevices(BluetoothProfile.GATT);
                if (bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice != null) {
                    if (ConnectedDevices.size() > 0) {
                        for (BluetoothDevice device : ConnectedDevices) {
                            if (!bluetoothDevice.getName().equals(device.getName())
                                    || !device.getAddress().equals(bluetoothDevice.getAddress())) {
                                BleConstants.connectedDevices = 0;
                            } else {
                                BleConstants.connectedDevices = 1;
                                break;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }
                } else {
                    BleConstants.connectedDevices = 0;
                }
            }
        }
    }

    /**
     * Runs every 400 ms while a glucose meter is connected and checks whether the system still
     * reports the device. Once it does not, connectedDevices is recomputed and the connection
     * flags cleared. If exactly one record was collected it is delivered and the timer stopped;
     * otherwise the task keeps running.
     */
    @SuppressLint("MissingPermission")
    private class GL50EvoTimerTask extends TimerTask {
        public void run() {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                BluetoothDevice bluetoothDevice = mBluetoothGatt.getDevice();
                if (!isDeviceConnected(bluetoothDevice)) {
                    List<BluetoothDevice> ConnectedDevices = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getConnectedDevices(BluetoothProfile.GATT);
                    if (bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice != null) {
                        if (ConnectedDevices.size() > 0) {
                            for (BluetoothDevice device : ConnectedDevices) {
                                if (!bluetoothDevice.getName().equals(device.getName())
                                        || !device.getAddress().equals(bluetoothDevice.getAddress())) {
                                    BleConstants.connectedDevices = 0;
                                } else {
                                    BleConstants.connectedDevices = 1;
                                    break;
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
                    BleConstants.mIsScaleConnected = false;
                    BleConstants.mIsBPDeviceConnected = false;
                    BleConstants.mIsAS80Connected = false;
                    BleConstants.mIsGlucoseDeviceConnected = false;
                    BleConstants.mIsECGDeviceConnected = false;
                    log.info(TAG + " GL50EvoTimerTask : BleConstants.connectedDevices : "
                            + BleConstants.connectedDevices + ", glucoseMeasurementsList:" + ((glucoseMeasurementsList != null) ? glucoseMeasurementsList.size() : "is null"));
                    if (mBleGlucoseCallbacks != null && glucoseMeasurementsList.size() == 1) {
                        mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(mBluetoothGatt.getDevice(),
                                BleConstants.mIsGlucoseDeviceConnected, glucoseMeasurementsList, glucoseMeasurementContextMap, false);
                        invalidateGL50Timer();
                    } else {
                        if (mBleGlucoseCallbacks == null) {
                            log.info(TAG + " GL50EvoTimerTask : mBleGlucoseCallbacks is null");
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the three-minute task and its timer, or does nothing when none exists.
     */
    public void invalidateGL49Timer() {
        if (gl49Timer != null) {

            //Cancel timer's  tasks already running.
            if (gl49TimerTaskFor3Mins != null) {
                gl49TimerTaskFor3Mins.cancel();
                gl49TimerTaskFor3Mins = null;
            }

            //Terminate the timer thread
            gl49Timer.cancel();
            gl49Timer.purge();
            gl49Timer = null;
        }
    }

    // Blocks the glucose meter reconnect for three minutes, then allows it again.
    private void initiateGL49Timer() {
        // Only one window at a time: while gl49Timer exists, a new call neither resets the flag
        // nor extends the window. 180000 ms is three minutes.
        if (gl49Timer == null) {
            BleConstants.isGlucoseDeviceRequiredToConnected = false;
            gl49Timer = new Timer();
            gl49TimerTaskFor3Mins = new GL49TimerTaskFor3Mins();
            gl49Timer.schedule(gl49TimerTaskFor3Mins, 180000L);
        }
    }

    /**
     * 10, 11 and 12 are the platform's BOND_NONE, BOND_BONDING and BOND_BONDED values; any other
     * value prints UNKNOWN.
     */
    private String bondStateToString(int bondState) {
        switch (bondState) {
            case 10:
                return "BOND_NONE";
            case 11:
                return "BOND_BONDING";
            case 12:
                return "BOND_BONDED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Stores the flag that is passed on to onECGDeviceTimeWrite.
     */
    public void IsNeedToGetData(boolean isNeedToGetData) {
        this.isNeedToGetData = isNeedToGetData;
    }

    /**
     * Returns the live connection, which may be null or already closed.
     */
    public BluetoothGatt getActiveBluetoothGatt() {
        return mBluetoothGatt;
    }


    public BleECGCallbacks getBleECGCallbacks() {
        return bleECGCallbacks;
    }
    /**
     * Each setter replaces one listener. Passing null silences that family's callbacks wherever
     * the code checks for null.
     */
    public void setBleActivitySensorCallBacksListener(BleActivitySensorCallBacks activitySensorCallbacks) {
        this.mBleActivitySensorCallBacks = activitySensorCallbacks;
    }

    public void setBleApiCallbacksListener(BleApiCallBacks bleApiCallbacks) {
        this.mBleApiCallBacks = bleApiCallbacks;
    }

    public void setBleBloodPressureCallBacksListener(BleBloodPressureCallbacks bloodPressureCallbacks) {
        this.mBleBloodPressureCallbacks = bloodPressureCallbacks;
    }

    public void setBleECGCallbacksListener(BleECGCallbacks bleECGCallbacks) {
        this.bleECGCallbacks = bleECGCallbacks;
    }


    public void setBleGlucoseCallBacksListener(BleGlucoseCallbacks glucoseCallbacks) {
        this.mBleGlucoseCallbacks = glucoseCallbacks;
    }

    public void setBlePulseOximeterCallBacksListener(BlePulseOximeterCallBacks pulseOximeterCallbacks) {
        this.mBlePulseOximeterCallBacks = pulseOximeterCallbacks;
    }

    public void setBleScaleCallBacksListener(BleScaleCallbacks scaleCallbacks) {
        this.mBleScaleCallbacks = scaleCallbacks;
    }

    public void setBleTemperatureCallBacksListener(BleTemperatureCallbacks temperatureCallbacks) {
        this.mBleTemperatureCallbacks = temperatureCallbacks;
    }

    public void setUpdateContentListener(UpdateContentListener updateContentListener) {
        this.mUpdateContentListener = updateContentListener;
    }

    /**
     * One setup step for the glucose request queue: an operation type, its characteristic and, for
     * writes, the value. Every field is final.
     */
    protected static final class Request {
        private final Type type;
        private final BluetoothGattCharacteristic characteristic;
        private final byte[] value;

        private enum Type {WRITE, READ, ENABLE_NOTIFICATIONS, ENABLE_INDICATIONS}

        private Request(final Type type, final BluetoothGattCharacteristic characteristic) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = null;
        }

        private Request(final Type type, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = value;
        }

        public static Request newReadRequest(final BluetoothGattCharacteristic characteristic) {
            return new Request(Type.READ, characteristic);
        }

        public static Request newWriteRequest(final BluetoothGattCharacteristic characteristic, final byte[] value) {
            return new Request(Type.WRITE, characteristic, value);
        }

        public static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
            return new Request(Type.ENABLE_NOTIFICATIONS, characteristic);
        }

        public static Request newEnableIndicationsRequest(final BluetoothGattCharacteristic characteristic) {
            return new Request(Type.ENABLE_INDICATIONS, characteristic);
        }
    }

    /**
     * Queues the write through BluetoothGatt and turns any exception into false.
     */
    public static boolean writeCharacteristic(Class fClass, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            return gatt.writeCharacteristic(characteristic);
        } catch (Exception localException) {
            return false;
        }
    }

    /**
     * Both addLog forms write to the API log file through HMLogger.
     */
    private void addLog(String message) {
        addLog(TAG, message);
    }

    private void addLog(String tag, String message) {
        HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.ApiLog, tag, ": addLog", message, true);
    }

}
