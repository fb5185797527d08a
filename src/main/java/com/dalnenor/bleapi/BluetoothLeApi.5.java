package com.dalnenor.bleapi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.ecg.bm96.HeaderStructure;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;
import com.dalnenor.bleapi.interfaces.BleECGCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BluetoothLeApi Class is used to communicate with BLE Devices.
 * <p/>
 * Weight Scales :
 * These device are control by two device specific uuids
 * These uuids are used for write and read operation.
 */
public class BluetoothLeApi {
    private static final String TAG;
    /**
     * The Timer task.
     */
    private static Timer myTimer;
    private static Timer myScaleTimer;
    public static boolean isECGDeviceTimeWrite = false;
    public Context mContext = null;
    public BluetoothGatt mBluetoothGatt = null;
    private UpdateContentListener mUpdateContentListener = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    /**
     * listener object for ECG
     */
    public BleECGCallbacks bleECGCallbacks = null;
    /**
     * ActivitySensorUtilities object for the Activity Sensor
     */
    public ActivitySensorUtilities mActivitySensorUtilities = null;
    /**
     * ECGUtilities object for the ECG
     */
    private ECGUtilities ecgUtilities = null;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private boolean historyStepDataTaskRunning = false;
    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;
    /**
     * AS80 History data reading task, -1 when no task is running.
     */
    public int currentAS80Task = -1;
    private MyTimerTask myTimerTask = new MyTimerTask();
    private MyScaleTimerTask myScaleTimerTask = new MyScaleTimerTask();
    private String deviceName;
    private boolean isNeedToShowProgress;

    private boolean toggleCharacteristicNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, boolean enabled, boolean notification) {
        if (bluetoothGatt == null || characteristic == null) {
            log.error(TAG + " toggleCharacteristicNotification -- bluetoothGatt or characteristic not found");
            return false;
        }
        log.debug(TAG + " toggleCharacteristicNotification -- " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service"));
        // This only routes change callbacks locally. The peer starts sending only after the client
        // configuration descriptor below is written.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration.xml
        UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        // Returns false when the characteristic has no 0x2902 descriptor, that is, when it
        // supports neither notify nor indicate.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
        if (descriptor == null) {
            log.error(TAG + " toggleCharacteristicNotification -- descriptor not found");
            return false;
        }
        if (mUpdateContentListener != null) {
            mUpdateContentListener.onUpdateContent("\n\nEnabling notification for : " + characteristic.getUuid().toString());
        }
        // The flag picks notifications (no confirmation) or indications (confirmed). The value
        // written does not depend on enabled.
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
        // The helper is created lazily on the first activity packet. getSleepData, getStepData and
        // the settings methods rely on it existing by then.
        if (mActivitySensorUtilities == null) {
            mActivitySensorUtilities = new ActivitySensorUtilities(BluetoothLeApi.this, mBleActivitySensorCallBacks);
        }
        // The context is refreshed on each packet so the helper uses the current mContext.
        mActivitySensorUtilities.setMyContext(mContext);

        // On the fed1 history characteristic, a one-byte value switches the flow to sleep reading
        // and marks task 0. Any longer value is parsed as activity history data.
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
     * Returns "" for a null characteristic or a failed decode, and the trimmed UTF-8 text
     * otherwise.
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
     * Returns false without writing when there is no GATT connection or when the service or
     * characteristic is not found. Otherwise it returns whether the write was started.
     */
    public boolean writeCharacteristics(byte[] value, UUID serviceUUID, UUID characteristicUId) {
        // serviceUUID and characteristicUId are dereferenced for this log before any check, so
        // both must be non-null.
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
        this.isNeedToShowProgress = isNeedToShowProgress;
        IsNeedToGetData(isNeedToGetData);
        if (ecgUtilities == null) {
            // Any name other than BM93 is treated as a BM96. deviceName must already be set,
            // because trim() is called on it.
            ecgUtilities = new ECGUtilities(mContext, BluetoothLeApi.this, "BM93".equalsIgnoreCase(deviceName.trim()) ? Enumeration.Device.BM93 : Enumeration.Device.BM96);
        }
        if (ecgUtilities != null) {
            // Dropping the previous overview makes each transfer start without data from the last
            // one.
            ecgUtilities.ecgRecordOverview = null;
        }
        if ("BM96".equalsIgnoreCase(deviceName.trim())) {
            // This flag is static, so it is shared by all instances. It is only ever set to true
            // here, so after a BM96 transfer later transfers also take the time-write callback
            // path.
            isECGDeviceTimeWrite = true;
        }
        if (isECGDeviceTimeWrite) {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                // bleECGCallbacks must be set before starting a transfer on this path.
                bleECGCallbacks.onECGDeviceTimeWrite(mBluetoothGatt.getDevice(), isNeedToGetData, this.isNeedToShowProgress);
            } else {
                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "startTransferValue", "mBluetoothGatt object is null : " + mBluetoothGatt, false);
            }
            // The progress request is handed to the callback once and then cleared, so it is not
            // applied twice.
            this.isNeedToShowProgress = false;
        } else {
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
        // The status from the write is ignored here, unlike the other scale APIs.
        byte[] _data = ScaleUtilities.getForceDisconnectBytesData(getConnectedScaleName());
        writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for remove the device from the trusted list
     */
    public void removeFromTrustedList(String serialNumber, String macAddress) {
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
        // Like every scale API here, the request bytes are built for the connected scale name, and
        // the status returned is the code from writeScaleDataToDevice.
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
        // The true flag selects the set form of the slow advertisement command.
        byte[] _data = ScaleUtilities.getSlowAdvertisementBytesData(true, interval, getConnectedScaleName());
        return writeScaleDataToDevice(_data);
    }

    /**
     * This api is used for get the Slow Advertisement interval of the scale
     */
    public int getSlowAdvertisementInterval() {
        // The same builder with the flag false gives the read form. No interval is supplied, so 0
        // is passed.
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
        log.debug(TAG + " writeScaleDataToDevice-->data :" + Arrays.toString(data));
        int writeFlag;

        if (isScaleDeviceConnected()) {
            // Status codes returned to every scale API: 1 means the write to ffe0/ffe1 was queued,
            // 15 means the scale is connected but the write could not be started, and 4 means no
            // scale is connected.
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
        HMLogger.writeDetailLogs(mContext, "Scale : send_acknowledgement : ", "send_acknowledgement-->recievedData :" + Arrays.toString(recievedData), 0, false);
        // The acknowledgement is always 5 bytes: a model-dependent first byte, 0xF1 (-15), then
        // bytes 1 to 3 of the received frame echoed back. recievedData must hold at least 4 bytes
        // or the copy throws ArrayIndexOutOfBoundsException.
        byte[] acknowledgementData = new byte[5];

        if (getConnectedScaleName().equalsIgnoreCase("Obbetia GS485") || getConnectedScaleName().equalsIgnoreCase("SANITAS SBF70") || getConnectedScaleName().equalsIgnoreCase("Obbetia BF710") || getConnectedScaleName().equalsIgnoreCase("BF713") || getConnectedScaleName().equalsIgnoreCase("BF700")) {
            // -25 is 0xE7, sent only for the five listed names. Every other scale name, including
            // the empty name, gets 0xF7 (-9).
            acknowledgementData[0] = (byte) -25; // for the GS485 devices
        } else {
            acknowledgementData[0] = (byte) -9;
        }
        acknowledgementData[1] = (byte) -15;
        acknowledgementData[2] = recievedData[1];
        acknowledgementData[3] = recievedData[2];
        acknowledgementData[4] = recievedData[3];
        // The write status is not returned, so a failed acknowledgement goes unnoticed by the
        // caller.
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
        if (mBluetoothGatt != null) {
            BluetoothGattService mGattService = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
            if (mGattService == null) {
                return;
            }

            BluetoothGattCharacteristic mGattCharacteristic = mGattService.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
            if (mGattCharacteristic == null) {
                return;
            }
            // Set before the write is attempted, so it stays true even if the write does not
            // start.
            historyStepDataTaskRunning = true;
            // The day index is cast to a single byte, so only 0..255 fit. 200 is sent as 0xC8, and
            // 256 wraps to 0x00.
            mGattCharacteristic.setValue(new byte[]{(byte) dayNd});
            mGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            writeCharacteristic(BluetoothLeApi.this.getClass(), mBluetoothGatt, mGattCharacteristic);
        }
    }

    /**
     * This api is used to reading the sleep history data from the AS80
     */
    public void startReadingSleepHistoryData() {
        // mBleActivitySensorCallBacks must be set, because it is called before any check.
        mBleActivitySensorCallBacks.onStartReadingSleepData();
        readHistorySleepData(0);
    }

    /**
     * This api is used to reading the sleep history data from the AS80
     * for the day held in mActivitySleepDaysCounter
     */
    public void readHistorySleepData(int dayNd) {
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

            // The request is two bytes: the first has the high bit set plus the low 7 bits of
            // mActivitySleepDaysCounter, and the second holds the counter shifted right by 7. For
            // a counter of 200 this gives 0x80 + 0x48 = 0xC8, then 0x01. For a counter of 0 it
            // gives 0x80, 0x00. The dayNd argument plays no part in the bytes.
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
        // Requires mActivitySensorUtilities to exist already. It is created only when the first
        // activity packet is parsed.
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
        // Same precondition: mActivitySensorUtilities must have been created before this call.
        mActivitySensorUtilities.setUserSettingWithGoal(height, weight, age, gender, stepGoal, sleepGoal, alaramHour, alaramMinute);
    }

    public void setAlaram(boolean isEnabled, Date alarmTime) {
        /**
         * to set the current mContext
         */
        mActivitySensorUtilities.setMyContext(mContext);
        mActivitySensorUtilities.setAlaram(isEnabled, alarmTime);
    }

    /**
     * This method will reschedule the timer
     *
     * @param userEntered — period in seconds between the runs of the timer task.
     */
    private void reScheduleTimer(int userEntered) {
        // The timer is static and therefore shared by all instances. A new task is built each time
        // because a TimerTask can be scheduled only once. The first run comes after 3 s, then
        // every userEntered seconds. userEntered must be above 0, since Timer.schedule rejects a
        // period of 0 or less.
        if (myTimer == null) myTimer = new Timer();
        myTimerTask = new MyTimerTask();
        long timeInMilliSeconds = userEntered * 1000L;
        // client defined time - in seconds.
        myTimer.schedule(myTimerTask, 3000L, timeInMilliSeconds);
    }

    private void stopTimer() {
        if (myTimer != null) {
            myTimer.purge();
            myTimer.cancel();
            // A cancelled Timer rejects new tasks. Nulling it lets the next reschedule create a
            // fresh one.
            myTimer = null;
        }
        if (myTimerTask != null) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
    }


    /**
     * Runs first after 500 ms. The task cancels itself after its first run, so the period never
     * takes effect and it acts as a one-shot delay.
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
            // Nulled for the same reason as myTimer: a cancelled Timer cannot take the next task.
            myScaleTimer = null;
        }
        if (myScaleTimerTask != null) {
            myScaleTimerTask.cancel();
            myScaleTimerTask = null;
        }
    }

    private class MyScaleTimerTask extends TimerTask {

        @Override
        public void run() {
            addLog(TAG, "Into timer |  ScaleStatusFlag: " + scaleStatusFlag + "  |  AllInfoReceived : " + BleConstants.mIsAllInfoReceived);
            // The last scale command is resent only when all device info has arrived and the
            // status flag is set. Otherwise the run does nothing.
            if (BleConstants.mIsAllInfoReceived) {
                if (scaleStatusFlag) {
                    writeScaleDataToDevice(characteristicScale.getValue());
                }
            }
            cancel();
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
        addLog(TAG, "getConnectedScaleName-->BleConstants.connectedDeviceName: " + BleConstants.connectedDeviceName);
        String connectedScaleName = "";

        // Null, the literal text "null" and an empty name all count as no scale connected. The
        // method never returns null, so callers can compare the result directly.
        if (BleConstants.connectedDeviceName != null && !BleConstants.connectedDeviceName.equalsIgnoreCase("null") && BleConstants.connectedDeviceName.length() > 0) {
            connectedScaleName = BleConstants.connectedDeviceName;
        }

        addLog(TAG, "getConnectedScaleName-->connectedScaleName: " + connectedScaleName);
        return connectedScaleName;
    }

    public int getConnectedDevices() {
        List<BluetoothDevice> listConnectedDevices = null;
        Context cont;
        int deviceConnected = 0;
        BluetoothManager btManager = null;
        cont = mContext;
        btManager = (BluetoothManager) cont.getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager != null) {
            // Counts every GATT connection the system Bluetooth manager reports, not only this
            // instance's. Returns 0 when the manager is unavailable. mContext must be set.
            listConnectedDevices = btManager.getConnectedDevices(BluetoothProfile.GATT);
            deviceConnected = listConnectedDevices.size();
        }

        return deviceConnected;
    }

    /**
     * The lookup order is the scan record name, then the device's own name, then the first type 9
     * advertisement record. Any exception, such as a missing scan record or null records, is
     * logged and whatever name was found so far is kept. The result is never null and is trimmed.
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
                            if (advData.getType() == 9) {
                                deviceName = AdvertisementRecord.getName(advData);
                                break;
                            }
                        }
                    }
                }

            } else {
                // With no scan result, only the advertisement records are searched. If none has
                // type 9, the result is "".
                for (AdvertisementRecord advData : records) {
                    if (advData.getType() == 9) {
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
}
