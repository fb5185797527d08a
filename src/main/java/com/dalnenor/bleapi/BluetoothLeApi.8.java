package com.dalnenor.bleapi;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.enums.Enumeration;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("MissingPermission")
@SuppressWarnings("JavadocReference")
public class BluetoothLeApi {

    private static final String TAG;
    public Context mContext = null;
    public BluetoothGatt mBluetoothGatt = null;
    //Callback's defined to this Class
    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    public BleBloodPressureCallbacks mBleBloodPressureCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
    private BlePulseOximeterCallBacks mBlePulseOximeterCallBacks = null;
    private BleTemperatureCallbacks mBleTemperatureCallbacks = null;
    //ECG Code
    public BleECGCallbacks bleECGCallbacks = null;
    private ECGUtilities ecgUtilities = null;

    public HashMap<Integer, GlucoseMeasurements> glucoseMeasurementsList = new HashMap<>();
    public HashMap<Integer, Integer> glucoseMeasurementContextMap = new HashMap<>();
    private final Logger log = LoggerFactory.getLogger("api_log");

    private int mActivityStepDaysCounter = 0;
    private boolean historyStepDataTaskRunning = false;
    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;

    private boolean isFirstTime = false;

    private boolean sleepStatusFlag = false;
    private boolean stepStatusFlag = false;
    private boolean scaleStatusFlag = false;


    private BluetoothGattCharacteristic characteristicScale = null;


    private Timer gl49Timer = null;
    private GL49TimerTaskFor3Mins gl49TimerTaskFor3Mins = null;


    private String deviceName;

    public boolean getECGBM93UserData(int UuidSelectedUser) {
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "getECGBM93UserData", "UuidBM93SelectedUser: " + UuidSelectedUser + " " + ((this.ecgUtilities != null) ? "" : " ecgUtilities object is null"), false);
        // The flag is set before validation, so it stays true even when this method returns false.
        isNeedToGetData = true;
        if (UuidSelectedUser > ECGUtilities.DownloadUserMode.None.getValue() && this.ecgUtilities != null) {
            this.ecgUtilities.setUuidSelectedUser(UuidSelectedUser);
            // User1 and AllUser both start with the User1 count request. Any other value above
            // None, including User2, requests User2.
            if (UuidSelectedUser == ECGUtilities.DownloadUserMode.User1.getValue() || UuidSelectedUser == ECGUtilities.DownloadUserMode.AllUser.getValue()) {
                return writeDataECG("getECGBM93UserData", this.ecgUtilities.getBM93UserCountWriteBytes(ECGUtilities.DownloadUserMode.User1));
            } else {
                return writeDataECG("getECGBM93UserData", this.ecgUtilities.getBM93UserCountWriteBytes(ECGUtilities.DownloadUserMode.User2));
            }
        }
        return false;
    }

    private boolean isNeedToGetData;
    public boolean isECGDataTransferRunning;

    public boolean getECGBM96UserData(int UuidSelectedUser) {
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "getECGBM96UserData", "UuidBM96SelectedUser: " + UuidSelectedUser + " " + ((this.ecgUtilities != null) ? "" : " ecgUtilities object is null"), false);
        isNeedToGetData = true;
        if (UuidSelectedUser > ECGUtilities.DownloadUserMode.None.getValue() && this.ecgUtilities != null) {
            this.ecgUtilities.setUuidSelectedUser(UuidSelectedUser);

            // Unlike the BM93 path, only User1, User2 and AllUser are accepted. Any other value
            // returns false without writing.
            if (UuidSelectedUser == ECGUtilities.DownloadUserMode.User1.getValue()
                    || UuidSelectedUser == ECGUtilities.DownloadUserMode.User2.getValue()
                    || UuidSelectedUser == ECGUtilities.DownloadUserMode.AllUser.getValue()
            ) {

                // 0x1810 and 0x2A35 are the standard Bluetooth Blood Pressure service and Blood
                // Pressure Measurement characteristic.
                isECGDataTransferRunning = writeDescriptor("ECG", "00001810-0000-1000-8000-00805f9b34fb", "00002a35-0000-1000-8000-00805f9b34fb", true, false, 200L);

                HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.ECGLog, TAG, "getECGBM96UserData", "isECGDataTransferRunning: " + isECGDataTransferRunning, false);

                // The ECG write handler starts only when the descriptor write was reported as
                // started. A failed request leaves the transfer flag false.
                if (isECGDataTransferRunning) {
                    stopStartHandlerECGWriteOnDevice(true, false, true);
                }
                return isECGDataTransferRunning;
            }
        }
        return false;
    }

    /**
     * This returns false on every path. With no ecgUtilities, the connection is dropped instead of
     * storing the list.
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
     * Creates ECGUtilities once and reuses it afterwards. The device type comes from the trimmed
     * name: "BM93" in any case gives BM93, and every other name gives BM96. deviceName must be
     * non-null here.
     */
    private void checkSetECGUtilities() {
        if (this.ecgUtilities == null) {
            this.ecgUtilities = new ECGUtilities(
                    this.mContext,
                    this,
                    ("BM93".equalsIgnoreCase(this.deviceName.trim()) ? Enumeration.Device.BM93 : Enumeration.Device.BM96)
            );
        }
        // Context and preferences are re-applied on every call, so an existing instance picks up
        // the current ones.
        this.ecgUtilities.setMyContext(
                this.mContext,
                this.connectionSharedPref);
    }


    /**
     * A one-shot task that cancels itself after one run. Sleep history takes precedence over step
     * history, and at most one of them is read per run.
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

    private class MyScaleTimerTask extends TimerTask {
        public void run() {
            addLog(TAG, "Into timer |  ScaleStatusFlag: " + scaleStatusFlag + "  |  AllInfoReceived : " + BleConstants.mIsAllInfoReceived);

            // characteristicScale must be non-null once both conditions hold. Its current value is
            // written back unchanged.
            if (BleConstants.mIsAllInfoReceived && scaleStatusFlag == true) {
                writeScaleDataToDevice(characteristicScale.getValue());
            }
            cancel();
        }

    }

    /*
     * Disconnects the active GATT connection only when it belongs to a GL49 glucose meter,
     * then refreshes BleConstants.connectedDevices.
     */
    public void disconnectBGDeviceOnly() {
        // These flags are cleared before the name check. They are reset even when the open
        // connection is not a GL49 and stays open.
        BleConstants.mIsGlucoseDeviceConnected = false;
        this.isFirstTime = false;
        HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.Error, TAG, " disconnectBGDeviceOnly is call", true);
        String gl49 = "";

        // Each step of the chain is null-checked, because the device or its name can be null. In
        // that case gl49 stays empty and the disconnect is skipped.
        if (this.mBluetoothGatt != null && this.mBluetoothGatt.getDevice() != null && this.mBluetoothGatt.getDevice().getName() != null) {
            gl49 = this.mBluetoothGatt.getDevice().getName().trim();
        }

        // The name is matched trimmed and case-insensitively, so " gl49 " also qualifies. A null
        // or empty name never disconnects.
        if (this.mBluetoothGatt != null && !TextUtils.isEmpty(gl49) && "GL49".equalsIgnoreCase(gl49)) {
            this.mBluetoothGatt.disconnect();
            // close() follows disconnect() here, but mBluetoothGatt keeps its reference to the
            // closed object.
            this.mBluetoothGatt.close();
            HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.Error, TAG, " disconnectBGDeviceOnly is call disconnect " + gl49 + " successfully", true);
        } else {
            // Logs the first null link of the chain, or the actual device name when the connection
            // is not a GL49.
            HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.Error, TAG, (this.mBluetoothGatt == null) ? "is null" : ((this.mBluetoothGatt.getDevice() == null) ? "mBluetoothGatt.getDevice() is null" : ((this.mBluetoothGatt.getDevice().getName() == null) ? " mBluetoothGatt.getDevice().getName()is null" : this.mBluetoothGatt.getDevice().getName().trim())), true);
        }
        BluetoothDevice bluetoothDevice = null;
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
            bluetoothDevice = mBluetoothGatt.getDevice();
            // connectedDevices is recomputed only when the device is no longer reported connected.
            // Otherwise the previous value is kept.
            if (!isDeviceConnected(bluetoothDevice)) {
                List<BluetoothDevice> ConnectedDevices = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getConnectedDevices(BluetoothProfile.GATT);
                if (bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice != null) {
                    if (ConnectedDevices.size() > 0) {
                        for (BluetoothDevice device : ConnectedDevices) {
                            // A connected device counts as the same one only if both name and
                            // address match. The loop stops at the first match with 1. If nothing
                            // matches, the count stays 0, and an empty list also gives 0.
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

    private SharedPreferences connectionSharedPref;

    @SuppressLint("MissingPermission")
    private class GL50EvoTimerTask extends TimerTask {
        public void run() {
            // This acts only when isDeviceConnected reports the GATT device as gone. It then
            // recomputes connectedDevices and clears every per-type connection flag before
            // deciding whether to report the glucose transfer.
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
                    // mIsGlucoseDeviceConnected was cleared just above, so this callback always
                    // receives false for the connected flag. It fires only when exactly one
                    // measurement is stored. With zero or two or more stored, nothing is reported
                    // on this run.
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
     * The task is cancelled before the timer, and purge drops cancelled tasks from its queue. The
     * fields are nulled so initiateGL49Timer can create a fresh timer. Calling this with no timer
     * does nothing.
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
        // Only one timer runs at a time. Calls during the three-minute window neither restart nor
        // extend the countdown. 180000 ms is 3 × 60 × 1000.
        if (gl49Timer == null) {
            BleConstants.isGlucoseDeviceRequiredToConnected = false;
            gl49Timer = new Timer();
            gl49TimerTaskFor3Mins = new GL49TimerTaskFor3Mins();
            gl49Timer.schedule(gl49TimerTaskFor3Mins, 180000L);
        }
    }

    private class GL49TimerTaskFor3Mins extends TimerTask {
        public void run() {
            log.info(TAG + " GL49TimerTaskFor3Mins : BleConstants.isGlucoseDeviceRequiredToConnected : "
                    + BleConstants.isGlucoseDeviceRequiredToConnected);

            // Reconnect is allowed again before the timer is torn down. invalidateGL49Timer then
            // cancels this task's own timer, so it never fires again.
            BleConstants.isGlucoseDeviceRequiredToConnected = true;
            invalidateGL49Timer();
        }


    }

    /**
     * 10, 11 and 12 are the values of BluetoothDevice.BOND_NONE, BOND_BONDING and BOND_BONDED.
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

    public void IsNeedToGetData(boolean isNeedToGetData) {
        this.isNeedToGetData = isNeedToGetData;
    }

    public BluetoothGatt getActiveBluetoothGatt() {
        return mBluetoothGatt;
    }


    public BleECGCallbacks getBleECGCallbacks() {
        return bleECGCallbacks;
    }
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
     * An immutable description of one GATT operation. Only WRITE requests carry a value; every
     * other type has a null value.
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
     * Any exception, including a null gatt, is turned into false. Callers cannot tell a thrown
     * error from a write the stack refused.
     */
    public static boolean writeCharacteristic(Class fClass, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            return gatt.writeCharacteristic(characteristic);
        } catch (Exception localException) {
            return false;
        }
    }

    private void addLog(String message) {
        addLog(TAG, message);
    }

    /**
     * All messages go to the ApiLog file, and the overload without a tag uses TAG.
     */
    private void addLog(String tag, String message) {
        HMLogger.writeDetailLogs(this.mContext, HMLogger.LoggerFileType.ApiLog, tag, ": addLog", message, true);
    }


}
