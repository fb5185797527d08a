/*
 * Runs an Android bound service that finds a BLE device advertising the name DM20, connects to it,
 * and exchanges short opcode-prefixed byte commands for drink plans and water measurements.
 * Results go to a registered BleWaterDeviceCallBack. A repeating timer toggles scanning on and off
 * until a scan result matches; from then on the GATT callback drives the work. It caches services
 * into static characteristic fields, enables notifications one descriptor at a time, and finally
 * reads the device clock. Replies arrive as notifications and are routed by characteristic and
 * first byte into multi-step read and write sequences, several of them guarded by three-second
 * main-thread timeouts. Clients bind through DM20Binder and should set the callback and bind flag
 * before scanning; commands work only once the settings and measurement characteristics are
 * cached.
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
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.WaterModel.MeasurementDataInfo;
import com.dalnenor.bleapi.WaterModel.WeekDays;
import com.dalnenor.bleapi.interfaces.BleWaterDeviceCallBack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DM20WaterService extends Service {

    private static final String TAG = "DM20WaterService";
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private ScanCallback mScanCallback = null;
    /**
     * Static so code outside the service instance can check the link. It is set true only in the
     * connected branch of the GATT callback and cleared on the retry, disconnect and
     * BLE_CONN_FAILED paths.
     */
    public static boolean isConnected = false;
    public static boolean isUserWriteOnWater = false;
    // BLE Data
    public static BluetoothGatt mBluetoothGatt = null;
    // GATT Service
    public static BluetoothGattCharacteristic CurrentTime = null, DM20_CHARACTERISTIC_MEASUREMENT = null, DM20_CHARACTERISTIC_SETTINGS = null,
            BatteryLevel = null, ManufacturerNameString = null, ModelNumberString = null, HardwareRevisionString = null, FirmwareRevisionString = null,
            SoftwareRevisionString = null;
    // current descriptor pointer
    private int indexOfCharacteristicDescriptorWrite = 0;
    /**
     * Holds the result of the last setDescriptor call. onDescriptorWrite advances the chain only
     * while this is true.
     */
    private boolean isDescriptorWrite = false;
    private ScanSettings mScanSettings = null;
    private boolean mIsScanning = false;
    /**
     * Set true by startScanningDevice and false by stopScanningDevice. The timer task reads it to
     * alternate between a scan period and a pause.
     */
    private static boolean currentScanningMode = false;
    /**
     * Static guard that keeps startScanningDevices from scheduling a second timer while one is
     * pending. cancelTask and every timer tick clear it.
     */
    private static boolean isTimerCalledOnce = false;
    private BluetoothAdapter mBluetoothAdapter;
    private ScaleCommonBLE scaleCommonBLE;
    private SharedPreferences sharedPreferences = null, logSharedPreferences = null;
    /**
     * isDeviceConnected is set as soon as a connection attempt starts, not when the link is up, so
     * repeated DM20 scan results do not start parallel connects. It is cleared on failure, on
     * disconnect and in resetMember.
     */
    private boolean isDeviceConnected = false, isReadAllWaterInfo, isUserWritingOnWater, isForCreateUser, isCalledFromDeleteUser;
    private int deviceBondState, consentCode;
    private BluetoothDevice bluetoothDevice;
    private BleWaterDeviceCallBack bleWaterDeviceCallBack;
    /**
     * Main-looper handler created on each connect attempt. The retry-exhausted path uses it to
     * restart scanning one second later, so that restart is skipped if no connect was ever
     * attempted.
     */
    private Handler mHandler8;
    private TimerTask timerTask = null;
    private Timer timer = null;
    /**
     * Device values published as statics for other classes. disconnectDevice and
     * BackgroundDisconnect reset several of them to fixed defaults (activity level 3, gender 0,
     * height 170) rather than back to -1.
     */
    public static int receivedActivityLevel = -1;
    public static Date receivedDateOfBirth;
    public static int receivedGender = -1;
    public static int receivedBatteryLevel = -1;
    public static int receivedHeight = -1;
    public static long receivedDatabaseChangedIncrement = -1;
    public static byte[] receivedWaterSetting, receivedReferWeightBf;
    public static ArrayList<byte[]> receivedUserList;
    public static ReceivedMeasurementPackage tmpMeasurement;
    public static String receivedSoftwareRevisionString, receivedFirmwareRevisionString, receivedHardwareRevisionString;
    public int receivedUserIndex = -1;
    public String receivedInitials = null;
    private static ArrayList<ReceivedMeasurementPackage> receivedMeasurements;
    /**
     * Each descriptor gets at most this many write attempts. The counter below is refilled to this
     * value whenever the chain moves on to the next characteristic.
     */
    private final int descriptorAttemptMaxCounter = 2;
    private int descriptorAttemptCounter = descriptorAttemptMaxCounter;
    /**
     * Signal strength of the matched scan result, passed to the connectDevice callback once the
     * link is up.
     */
    private int rssi;
    /**
     * Set from outside through setBindService and cleared in onUnbind. The scan timer shuts the
     * service down when it finds this false while disconnected.
     */
    private boolean isBind;
    private SimpleDateFormat dateFormat;
    String Dob, initial;
    int height, gender, activityLevel, databaseChangeIncrement = -1;
    /**
     * Ordered list of characteristics whose notifications are enabled one after another.
     * indexOfCharacteristicDescriptorWrite points into it.
     */
    ArrayList<BluetoothGattCharacteristic> bluetoothGattCharacteristicDescriptor;
    private DM20Binder dm20Binder = new DM20Binder();
    /**
     * Counts consecutive failed connection statuses. Retries stop after six, and the counter
     * returns to 0 on a successful connect or a BLE_CONN_FAILED status.
     */
    int flagForReConnect = 0;
    private ServiceConnection serviceConnection;
    /**
     * Comma-prefixed list of block numbers the device accepted during a manual upload, for example
     * ",3,7". The leading comma is dropped when the list is reported.
     */
    private String blockNoSuccessFullyAdded;
    /**
     * Pending manual measurement commands, walked in order by measurementIndex.
     */
    private ArrayList<byte[]> bytesMeasurement;
    /**
     * Drink plans still waiting to be written. Each SetDrinkPlan reply removes the head of the
     * list and sends it.
     */
    private ArrayList<DrinkPlans> drinkPlansArrayList;
    /**
     * Days that hold data, filled from the daily-record reply and then read one by one through
     * dayOfIndex.
     */
    private ArrayList<MeasurementDataInfo> measurementDailyRecordInfoList;

    /**
     * Single GATT callback shared by every connection attempt. Its handlers replace mBluetoothGatt
     * with the gatt they receive, so later commands use the live connection.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // Checks status before state, so a disconnect reported with status 133, 34 or GATT_FAILURE
        // lands in the retry branch, not the plain disconnect branch. Every call first records the
        // callback's GATT as current and clears both write flags.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            addLog("onConnectionStateChange", " status :" + status + ", newState :" + newState, true, false);
            mBluetoothGatt = gatt;
            isUserWriteOnWater = false;
            isUserWritingOnWater = false;
            // On a successful connection, scanning and its timer stop, the retry counter resets,
            // and the connection time and device name are persisted before the app is notified.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                stopScanningDevices();
                // success, get bond state
                flagForReConnect = 0;
                isConnected = true;
                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getAddress() != null && mBluetoothGatt.getDevice().getName() != null) {
                        editor.putString("LastConnectedDeviceNameWater", mBluetoothGatt.getDevice().getName());
                    }
                    editor.putLong("LastConnectionTimeStampWater", BleConstants.lastConnectionTimeStamp);
                    editor.putLong("LastConnectionTimeStampWaterDM20", BleConstants.lastConnectionTimeStamp);
                    editor.putBoolean("ConnectionStatusWater", true);
                    editor.apply();
                }
                bluetoothDevice = mBluetoothGatt.getDevice();
                deviceBondState = bluetoothDevice.getBondState();
                if (mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_BleConnected broadcast");
                }
                // discoverServices is issued only inside this check, after the app is told of the
                // connection. Without a registered callback the link stays up with no services
                // cached.
                if (bleWaterDeviceCallBack != null && mBluetoothGatt != null) {
                    bleWaterDeviceCallBack.connectDevice(mBluetoothGatt.getDevice().getAddress(), mBluetoothGatt.getDevice().getName(),rssi);
                    mBluetoothGatt.discoverServices();
                }
            } else if (status == 133 || status == BluetoothGatt.GATT_FAILURE || status == 34) {
                // Allows up to six reconnects through forceConnect, with the counter going from 0
                // to 5. For example, counter 5 reconnects and becomes 6; the next failure
                // disconnects and starts a fresh scan one second later.
                addLog("status :" + status + "___flagForReConnect : " + flagForReConnect, true);
                isConnected = false;
                isDeviceConnected = false;
                if (flagForReConnect < 6) {
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    addLog(" flagForReConnect : " + flagForReConnect, true);
                } else {
                    disconnectDevice();
                    if (mHandler8 != null) {
                        mHandler8.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startScanningDevice();
                            }
                        }, 1000);
                    }
                    addLog(" limit exceed for flagForReConnect : " + flagForReConnect, true);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On a plain disconnect the service asks to stop itself, yet still restarts the
                // scan timer when the app is in the foreground. It then stores the disconnected
                // status with a new timestamp and closes both the callback's GATT and the stored
                // one.
                if (bleWaterDeviceCallBack != null) {
                    bleWaterDeviceCallBack.disconnectDeviceDM20();
                }
                stopSelf();
                isConnected = false;
                isDeviceConnected = false;
                addLog(" isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()) + " StartScanningDevice => Before Calling StartScanningDevice/stopScanningDevice STATE_DICONNECTED", true);
                if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                    startScanningDevices();
                } else {
                    stopScanningDevice();
                }
                if (sharedPreferences != null && mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusWater", false);
                    editor.putLong("LastConnectionTimeStampWaterDM20", BleConstants.lastConnectionTimeStamp);
                    editor.putLong("LastConnectionTimeStampWater", BleConstants.lastConnectionTimeStamp);
                    if (mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getAddress() != null && mBluetoothGatt.getDevice().getName() != null) {
                        editor.putString("LastConnectedDeviceNameWater", mBluetoothGatt.getDevice().getName());
                    }
                    editor.apply();
                }
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
            } else if (newState == BleConstants.BLE_CONN_FAILED || status == BleConstants.BLE_CONN_FAILED) {
                // BLE_CONN_FAILED is compared against both state and status. Teardown errors are
                // only logged, and the finally block makes sure the failure popup is requested
                // either way.
                try {
                    flagForReConnect = 0;
                    stopSelf();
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
                    addLog(TAG, "OnConnectionStateChange : BLE_CONN_FAILED  " + e.getMessage(), true);
                } finally {
                    if (bleWaterDeviceCallBack != null) {
                        bleWaterDeviceCallBack.showConnectionFailPopUp("DM20");
                    }
                }
            } else {
                // Any other status and state combination closes the connection without retrying or
                // notifying the app.
                addLog("commandnotwrite", "command not write successfully.", true);
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
        }

        // Walks every service and caches each characteristic of interest into the static fields,
        // matching its UUID text case-insensitively. A non-empty service list starts the
        // notification-enabling chain. An empty list disconnects and rescans only in the
        // foreground, and a null list does nothing.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            addLog(" onServicesDiscovered", "-->status : " + status, true, false);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
                    if (gattServices != null) {
                        if (gattServices.size() > 0) {
                            for (int i = 0; i < gattServices.size(); i++) {
                                String serviceName = gattServices.get(i).getUuid().toString();
                                addLog(" supported Services: ", i + ": " + serviceName + ": " + SupportedServices.lookup(serviceName, "Unknown Service"), true);
                                // Loops through available Characteristics
                                List<BluetoothGattCharacteristic> gattCharacteristics = gattServices.get(i).getCharacteristics();
                                for (int j = 0; j < gattCharacteristics.size(); j++) {
                                    String charName = gattCharacteristics.get(j).getUuid().toString();
                                    addLog(" supported  Characteristics: ", j + ": " + serviceName + ": " + SupportedServices.lookup(charName, "Unknown Service"), true);
                                    if (SupportedServices.CHARACTERISTIC_CurrentTime.equalsIgnoreCase(charName)) {
                                        CurrentTime = gattCharacteristics.get(j);
                                    } else if ("6AB9AAD2-AD5B-4F5F-9C29-5C7A7576E3F0".equalsIgnoreCase(charName)) {
                                        DM20_CHARACTERISTIC_MEASUREMENT = gattCharacteristics.get(j);
                                    } else if ("6AB9AAD1-AD5B-4F5F-9C29-5C7A7576E3F0".equalsIgnoreCase(charName)) {
                                        DM20_CHARACTERISTIC_SETTINGS = gattCharacteristics.get(j);
                                    } else if (SupportedServices.CHARACTERISITC_BatteryLevel.equalsIgnoreCase(charName)) {
                                        BatteryLevel = gattCharacteristics.get(j);
                                    } else if (SupportedServices.CHARACTERISITC_ManufacturerNameString.equalsIgnoreCase(charName)) {
                                        ManufacturerNameString = gattCharacteristics.get(j);
                                    } else if (SupportedServices.CHARACTERISITC_ModelNumberString.equalsIgnoreCase(charName)) {
                                        ModelNumberString = gattCharacteristics.get(j);
                                    } else if (SupportedServices.CHARACTERISITC_HardwareRevisionString.equalsIgnoreCase(charName)) {
                                        HardwareRevisionString = gattCharacteristics.get(j);
                                    } else if (SupportedServices.CHARACTERISTIC_FirmwareRevisionString.equalsIgnoreCase(charName)) {
                                        FirmwareRevisionString = gattCharacteristics.get(j);
                                    } else if (SupportedServices.CHARACTERISTIC_SoftwareRevisionString.equalsIgnoreCase(charName)) {
                                        SoftwareRevisionString = gattCharacteristics.get(j);
                                    }
                                }
                            }
                            addLog("supportedGattServices", "SYSTEM INFO: Device is bonded ", true, false);
                            // Starts the descriptor chain. Its completion triggers readTime, so
                            // the clock read is the last step of connection setup.
                            writeAllDescriptor();
                        } else {
                            addLog(" : did not get Services : Services NULL", true);

                            BackgroundDisconnect();

                            if (!BleUtilities.isAppIsInBackground(getApplicationContext())) {
                                startScanningDevices();
                            }
                        }
                    }
                } catch (Exception e) {
                    addLogError("EXCEPTION: in receiveGattServiceDiscovered", e);
                }
            } else {
                addLog("onServicesDiscovered ", "Failed", true, false);
            }
        }

        // Only logs the acknowledged value; replies to commands are handled in
        // onCharacteristicChanged. Failures with status 133 are not logged.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String charName = characteristic.getUuid().toString();
            if (status == BluetoothGatt.GATT_SUCCESS) {

                try {
                    byte[] dataValue = characteristic.getValue();
                    addLog("RECEIVE: (Write-Response) " + SupportedServices.lookup(charName, "Unknown Service") + "  DATA: " + byteArrayToString(dataValue), true);
                } catch (Exception exception) {
                    addLog("EXCEPTION: in receiveCharacteristicWrite ", exception.getMessage(), true);
                }
            } else if (status != 133) {
                addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status, true);
            }
        }

        // Device-information reads chain from hardware revision to battery to firmware to software
        // revision. Each read is issued from the previous result while isReadAllWaterInfo is set,
        // because Android runs only one GATT read at a time.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuId = characteristic.getUuid().toString();
            byte[] receivedValues = characteristic.getValue();
            addLog("onCharacteristicRead", "uuid: " + SupportedServices.lookup(uuId, "Unknown Service") + ", status:" + status + ", DATA:", characteristic.getValue(), true);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    // read current time
                    if (uuId.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                        Calendar cal = Calendar.getInstance();
                        // Bytes 0 and 1 form a little-endian year, for example 0x34 then 0x12
                        // gives 0x1234. Byte 2 is a 1-based month shifted to Calendar's 0-based
                        // months, and bytes 3 to 6 are day, hour, minute and second. Milliseconds
                        // keep the value from Calendar.getInstance.
                        cal.set(Calendar.YEAR, ((receivedValues[1] << 8) & 0xFF00) + (receivedValues[0] & 0x00FF));
                        cal.set(Calendar.MONTH, (receivedValues[2] & 0x00FF) - 1);
                        cal.set(Calendar.DATE, (receivedValues[3] & 0x00FF));

                        cal.set(Calendar.HOUR_OF_DAY, (receivedValues[4] & 0x00FF));
                        cal.set(Calendar.MINUTE, (receivedValues[5] & 0x00FF));
                        cal.set(Calendar.SECOND, (receivedValues[6] & 0x00FF));
                        bleWaterDeviceCallBack.readTime(cal.getTimeInMillis());
                    } else if (uuId.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                        // Battery level is byte 0 read unsigned, giving 0 to 255.
                        receivedBatteryLevel = (receivedValues[0] & 0xff);
                        if (isReadAllWaterInfo && mBluetoothGatt != null && FirmwareRevisionString != null) {
                            mBluetoothGatt.readCharacteristic(FirmwareRevisionString);
                        }

                    } else if (uuId.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                        // Revision strings are decoded with the platform default charset.
                        receivedHardwareRevisionString = new String(receivedValues);

                        if (isReadAllWaterInfo && mBluetoothGatt != null && BatteryLevel != null) {
                            mBluetoothGatt.readCharacteristic(BatteryLevel);
                        }
                    } else if (uuId.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        receivedFirmwareRevisionString = new String(receivedValues);

                        if (isReadAllWaterInfo && mBluetoothGatt != null && SoftwareRevisionString != null) {
                            mBluetoothGatt.readCharacteristic(SoftwareRevisionString);
                        }
                    } else if (uuId.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        receivedSoftwareRevisionString = new String(receivedValues);
                    } else {
                        addLog("   INFO: Unknown characteristic");
                    }
                } catch (Exception exception) {
                    addLogError("EXCEPTION: in receiveCharacteristicRead ", exception);
                }
            } else {
                addLog(" : onCharacteristicRead : Error ", " Status => " + status, true);
            }
        }

        // On success, if more entries remain, the index moves forward and the attempt counter is
        // refilled; after the last entry the device time is read. A failed status leaves the chain
        // stopped with no retry.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            addLog(" onDescriptorWrite ", " status => " + status + " ,  indexOfCharacteristicDescriptorWrite (" + indexOfCharacteristicDescriptorWrite + "/" + (bluetoothGattCharacteristicDescriptor.size() - 1) + ")", true);
            try {
                if (isDescriptorWrite && status == BluetoothGatt.GATT_SUCCESS) {
                    if (indexOfCharacteristicDescriptorWrite < bluetoothGattCharacteristicDescriptor.size() - 1) {
                        indexOfCharacteristicDescriptorWrite++;
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        writeNextDescriptor(bluetoothGattCharacteristicDescriptor.get(indexOfCharacteristicDescriptorWrite));
                    } else {
                        readTime();
                    }
                }
            } catch (Exception exception) {
                addLogError("onDescriptorWrite EXCEPTION: in receiveDescriptorWrite", exception);
            }
        }

        // Routes notifications first by characteristic and then by byte 0, which is why OPCode
        // values may repeat across the two vendor characteristics. Time notifications confirm a
        // time write. Settings traffic drives drink plans and manual uploads, and measurement
        // traffic drives daily records and deletes; both stamp the last transfer time.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                String charName = characteristic.getUuid().toString();
                byte[] dataValue = characteristic.getValue();
                addLog("onCharacteristicChanged", " uuid: " + SupportedServices.lookup(charName, "Unknown Service"), characteristic.getValue(), true);
                if (SupportedServices.CHARACTERISTIC_CurrentTime.equalsIgnoreCase(charName)) {
                    if (bleWaterDeviceCallBack != null) {
                        bleWaterDeviceCallBack.writeTimeSuccessfully();
                    }else {
                        addLog("onCharacteristicChanged", " bleWaterDeviceCallBack " + bleWaterDeviceCallBack, true);
                    }
                } else if ("6AB9AAD1-AD5B-4F5F-9C29-5C7A7576E3F0".equalsIgnoreCase(charName)) {
                    sharedPreferences.edit().putLong("WaterDeviceLastDataTransferredTime", new Date().getTime()).apply();
                    // A SetDrinkPlan reply cancels the write timeout. It then sends the next
                    // queued plan or, once the queue is empty, reports byte 1 and whether byte 2
                    // is zero.
                    if (dataValue[0] == OPCode.SetDrinkPlan.value) {
                        stopWriteOnDeviceTimeOut();
                        if (drinkPlansArrayList != null && drinkPlansArrayList.size() > 0) {
                            setDrinkPlan(drinkPlansArrayList.get(0));
                            drinkPlansArrayList.remove(0);
                        } else {
                            bleWaterDeviceCallBack.writeDrinkPlanResponse(dataValue[1], !(dataValue[2] != 0));
                        }
                    } else if (dataValue[0] == OPCode.GetDrinkPlanOrMeasurement.value) {
                        // Drink plans are read slot by slot, with byte 1 echoing the slot. Slot 4
                        // is treated as the last, so a read started at 0 covers slots 0 to 4
                        // before the collected list is delivered.
                        if (dataValue[1] == 4) {
                            addDrinkPlanParsing(dataValue);
                            bleWaterDeviceCallBack.getDrinkPlan(drinkPlansList);
                        } else {
                            addDrinkPlanParsing(dataValue);
                            getDrinkPlan((dataValue[1] + 1));
                        }
                    } else if (dataValue[0] == OPCode.AddManualData.value) {
                        checkAddMeasurement(dataValue);
                    }
                } else if ("6AB9AAD2-AD5B-4F5F-9C29-5C7A7576E3F0".equalsIgnoreCase(charName)) {
                    sharedPreferences.edit().putLong("WaterDeviceLastDataTransferredTime", new Date().getTime()).apply();
                    // The end of a day's data is detected by silence: three seconds without a day
                    // notification moves the read on to the next day.
                    if (dataValue[0] == OPCode.GetDrinkPlanOrMeasurement.value) {
                        checkAddDailyMeasurement(dataValue);
                    } else if (dataValue[0] == OPCode.AddRemoveData.value) {
                        checkDeleteDailyMeasurement(dataValue);
                    } else if (dataValue[0] == OPCode.ControlPointDailyRecord.value) {
                        addDailyRecordParsing(dataValue);
                    }
                }
            } catch (Exception exception) {
                addLogError("EXCEPTION: in receiveCharacteristicChanged => ", exception);
            }
        }
    };
    /**
     * Position in measurementDailyRecordInfoList of the day currently being read. It is advanced
     * only by the daily timeout.
     */
    private int dayOfIndex;

    /**
     * Looks up the adapter and the two preference files and prepares low-latency scan settings and
     * the scan callback, all before any scan can start.
     */
    @Override
    public void onCreate() {
        addLog(" AppCycle: onCreate");
        final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        logSharedPreferences = getSharedPreferences("Prefs_detailed_log", Context.MODE_PRIVATE);
        scaleCommonBLE = new ScaleCommonBLE();
        bluetoothGattCharacteristicDescriptor = new ArrayList<>();
        final ScanSettings.Builder builder = new ScanSettings.Builder();
        //Set scan latency mode.
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        initializeScanCallBack();
        mScanSettings = builder.build();
        super.onCreate();
    }

    /**
     * Returns true so Android calls onRebind on the next bind. While connected, the service keeps
     * running so the link survives the unbind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        addLog("onUnbind", "unBind Service", false);
        isBind = false;
        if (bleWaterDeviceCallBack != null) {
            bleWaterDeviceCallBack.serviceStatus(false);
        }
        if (!isConnected) {
            resetMember();
            stopSelf();
        }
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        addLog("onRebind", "Re-Bind Service", false);
        super.onRebind(intent);
    }

    /**
     * Hands out DM20Binder, through which in-process clients reach this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        addLog("onBind", "bind Service", false);
        return dm20Binder;
    }

    /**
     * Schedules the scan timer, with the first tick after 2 s and then every 6 s. Any old timer is
     * cancelled first, and the guard turns repeat calls into no-ops until a tick or cancelTask
     * clears it.
     */
    public void startScanningDevices() {
        if (! isTimerCalledOnce) {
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
     * Cancels the current task and clears the guard so the next startScanningDevices call can
     * schedule again.
     */
    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isTimerCalledOnce = false;
    }

    /**
     * A cancelled java.util.Timer cannot be reused, so the field is nulled and
     * startScanningDevices creates a new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Each tick flips scanning: if no scan is marked running it restarts one (when disconnected
     * and bound), and otherwise it stops the scan. This gives about 6 s of scanning then 6 s of
     * pause. Finding the service unbound while disconnected cancels the timer and stops the
     * service.
     */
    private TimerTask initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // stopScanningDevice runs first even when no scan is active, so mIsScanning is
                    // false before startScanningDevice checks it.
                    if (currentScanningMode == false) {
                        stopScanningDevice();
                        addLog(" Before Calling startScanningDevice(): isConnected => " + isConnected, true);
                        if (! isConnected) {
                            if (isBind) {
                                startScanningDevice();
                            } else {
                                cancelTask();
                                cancelTimer();
                                stopScanningDevice();
                                stopSelf();
                            }
                        }
                    } else {
                        stopScanningDevice();
                    }
                } catch (Exception exception) {
                    addLogError("startScanningDevices", exception);
                }
                // Clearing the guard after each tick lets a later startScanningDevices call
                // replace the running timer.
                isTimerCalledOnce = false;
            }
        };
        return timerTask;
    }

    /**
     * Stops the timer as well as the active scan, so scanning does not resume on the next tick. It
     * is called when a connection begins or the device is released.
     */
    public void stopScanningDevices() {
        cancelTask();
        cancelTimer();
        try {
            stopScanningDevice();
        } catch (Exception exception) {
            addLogError("stopScanningDevices", exception);
        }
    }

    /**
     * Starts one scan with an empty filter list, but only when Bluetooth is on and no scan is
     * marked active. currentScanningMode is set even when the scan is skipped, so the next timer
     * tick treats it as running and stops it.
     */
    public void startScanningDevice() {
        currentScanningMode = true;
        addLog("startScanningDevice ", " mIsScanning => " + mIsScanning + " isConnected => " + isConnected, true, false);
        if (!mIsScanning && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            addLog("Before calling startScan => ", true);
            // No scan filters; devices are matched by name in the scan callback
            List<ScanFilter> scanFilters = new ArrayList<>();
            mBluetoothLeScanner.startScan(scanFilters, mScanSettings, mScanCallback);
            mIsScanning = true;
            addLog("startScanningDevice", " Ble scanning started.", false);
        }
    }

    /**
     * Clears mIsScanning only while the adapter is enabled; with Bluetooth off it keeps its old
     * value.
     */
    public void stopScanningDevice() {
        currentScanningMode = false;
        addLog(" stopScanningDevice");
        //BLE stop scanning
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            addLog(" : Before calling stopScan ", true);
            mBluetoothLeScanner.stopScan(mScanCallback);
            addLog(" Ble scanning stopped.", true);
            mIsScanning = false;
        }
    }

    /**
     * Connects to the first result whose device name equals DM20, ignoring case, while isConnected
     * is false. The name parsed from the advertisement is only logged; the match uses the device's
     * own name.
     */
    private void initializeScanCallBack() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                super.onScanResult(callbackType, result);
                List<AdvertisementRecord> advertisementRecord = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
                // Get keys from advertisement data FullLocalName
                String deviceName = getDeviceName(result, advertisementRecord);
                addLog(" onScanResult", "DeviceName: " + deviceName + ", Rssi: " + result.getRssi() + " isConnected: " + isConnected + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()), true);
                if (result.getScanRecord() != null) {
                    if (result.getScanRecord().getServiceUuids() != null) {
                        if (result.getScanRecord().getServiceUuids().size() > 0) {
                            addLog("onScanResult", "Complete device name: " + deviceName + "\nList of services : " + Arrays.toString(result.getScanRecord().getServiceUuids().toArray(new ParcelUuid[]{})), true);
                        }
                    }
                }
                if (result.getDevice().getName() != null && !isConnected) {
                    if (result.getDevice().getName().equalsIgnoreCase("DM20")) {
                        rssi = result.getRssi();
                        connectDevice(result.getDevice(), result);
                    }
                }
            }
        };
    }

    /**
     * Falls back in order: scan record name, then device name, then the first advertisement record
     * of TYPE_NAME. An exception or a missing name yields an empty string, and the result is
     * always trimmed.
     */
    private String getDeviceName(ScanResult result, List<AdvertisementRecord> advertisementRecord) {
        String deviceName = "";
        try {
            if (result != null) {
                deviceName = result.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = result.getDevice().getName();
                    if (deviceName == null) {
                        for (AdvertisementRecord record : advertisementRecord) {
                            // 9 => complete local name
                            if (record.getType() == AdvertisementRecord.TYPE_NAME) {
                                deviceName = AdvertisementRecord.getName(record);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (AdvertisementRecord record : advertisementRecord) {
                    // 9 => complete local name
                    if (record.getType() == AdvertisementRecord.TYPE_NAME) {
                        deviceName = AdvertisementRecord.getName(record);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            addLogError("getDeviceName", ex);
        }
        if (deviceName == null) {
            deviceName = "";
        }
        deviceName = deviceName.trim();
        return deviceName;
    }

    /**
     * Scan-path connect: the isDeviceConnected check stops later results from the same scan from
     * starting another attempt. DeviceFound is reported before connecting.
     */
    private void connectDevice(final BluetoothDevice device, ScanResult result) {
        if (! isDeviceConnected) {
            if (bleWaterDeviceCallBack != null && result != null && device != null) {
                bleWaterDeviceCallBack.DeviceFound();
            }
            connectDevice(device);
        }
    }

    /**
     * Marks an attempt as started, stops scanning and its timer, and posts connectGatt to the main
     * looper with autoConnect false. The returned GATT is stored in mBluetoothGatt and later
     * replaced by the one the callbacks receive.
     */
    private void connectDevice(final BluetoothDevice device) {
        if (device != null) {
            addLog("connectDevice", "Connecting to device : " + device.getName()+" device address : "+ device.getAddress() +" bond state: "+ device.getBondState(), true);
            isDeviceConnected = true;
            // Any previous GATT is disconnected and closed before the new one replaces it.
            if (mBluetoothGatt != null) {
                // Disconnect from any active tag connection
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", TAG + " Stop scanning", 1, true);
            stopScanningDevices();
            //Connect to the found device.
            mHandler8 = new Handler(getApplicationContext().getMainLooper());
            mHandler8.post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
                }
            });
        }
    }

    /**
     * Delegates to ScaleCommonBLE with the current system time. The device confirms with a
     * notification on the time characteristic, which leads to writeTimeSuccessfully.
     */
    public void writeDateTime() {
        scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(System.currentTimeMillis()));
    }

    /**
     * The result arrives in onCharacteristicRead, which passes the decoded milliseconds to
     * readTime on the callback.
     */
    public void readTime() {
        if (CurrentTime != null && mBluetoothGatt != null) {
            boolean isReadingTime = mBluetoothGatt.readCharacteristic(CurrentTime);
            addLog("_readTime " + isReadingTime, true);
        } else {
            addLog("_readTime mBluetoothGatt " + mBluetoothGatt + "  CurrentTime " + CurrentTime, true);
        }
    }

    /**
     * Produces two uppercase hex digits and a trailing space per byte, for example {0x0A, -1}
     * gives "0A FF ".
     */
    private String byteArrayToString(byte[] arr) {
        StringBuilder ret = new StringBuilder(arr.length);
        for (byte a : arr) {
            ret.append(String.format("%02X ", a));
        }
        return ret.toString();
    }

    /**
     * Builds the chain in the order time, measurement, settings and writes the first entry. The
     * rest follow from onDescriptorWrite because Android runs one descriptor write at a time.
     * Nothing starts if the time characteristic was not found.
     */
    private void writeAllDescriptor() {
        if (CurrentTime != null) {
            bluetoothGattCharacteristicDescriptor.clear();
            bluetoothGattCharacteristicDescriptor.add(CurrentTime);
            bluetoothGattCharacteristicDescriptor.add(DM20_CHARACTERISTIC_MEASUREMENT);
            bluetoothGattCharacteristicDescriptor.add(DM20_CHARACTERISTIC_SETTINGS);
            indexOfCharacteristicDescriptorWrite = 0;
            writeNextDescriptor(bluetoothGattCharacteristicDescriptor.get(0));
        }
    }

    /**
     * Guards against registering or unregistering the bond receiver twice, since unregistering a
     * receiver that is not registered throws.
     */
    boolean isBondStateChangeReceiverRegister = false;
    BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
        /*
         * Called when the bond state has changed. Rediscovers the services
         * once the device is bonded.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the bond state from the stored GATT's device rather than from the intent, so a
            // broadcast about any device triggers a check of this one.
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                deviceBondState = mBluetoothGatt.getDevice().getBondState();
                switch (deviceBondState) {
                    case BluetoothDevice.BOND_BONDED:
                        addLog(TAG, "Device Bonded", true);
                        mBluetoothGatt.discoverServices();
                        unregisterReceiverBondStateChangeReceiver();
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        addLog(TAG, "Bonding Device", true);
                        break;
                }
            }
        }
    };

    private void unregisterReceiverBondStateChangeReceiver() {
        if (isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = false;
            unregisterReceiver(bondStateChangeReceiver);
        }
    }

    /**
     * Listens for ACTION_BOND_STATE_CHANGED; the receiver unregisters itself once bonding
     * completes.
     */
    private void registerReceiverBondStateChangeReceiver() {
        if (! isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = true;
            registerReceiver(bondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    /**
     * Removes the bond by calling the hidden removeBond method through reflection, logging any
     * reflection failure and carrying on. It then disconnects, resets the published device values
     * and stops the scan timer. Returns true even when there was no GATT, and false only if
     * something outside the reflection block throws.
     */
    public boolean disconnectDevice() {
        addLog(" disconnectDevice called : mBluetoothGatt => " + mBluetoothGatt);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                mBluetoothGatt.getDevice().getName();
                try {
                    // UnBond before Disconnecting
                    Method removeBond = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                    removeBond.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                } catch (NoSuchMethodException e) {
                    addLogError(" NoSuchMethodException => ", e);
                } catch (IllegalAccessException e) {
                    addLogError(" IllegalAccessException => ", e);
                } catch (IllegalArgumentException e) {
                    addLogError(" IllegalArgumentException => ", e);
                } catch (InvocationTargetException e) {
                    addLogError(" InvocationTargetException => ", e);
                }
                mBluetoothGatt.disconnect();
                receivedActivityLevel = 3;
                receivedDateOfBirth = null;
                receivedGender = 0;
                receivedHeight = 170;
                receivedUserList = null;
                receivedDatabaseChangedIncrement = -1;
                receivedWaterSetting = null;
                receivedSoftwareRevisionString = null;
                receivedReferWeightBf = null;
                receivedFirmwareRevisionString = null;
                receivedMeasurements = new ArrayList<>();
                mBluetoothGatt = null;
            }
            stopScanningDevices();
            return true;
        } catch (Exception exception) {
            addLogError("disconnectDevice", exception);
        }
        return false;
    }

    /**
     * Works like disconnectDevice but keeps the bond. It is the path taken when discovery finds no
     * services or a descriptor write fails twice, and it also clears the timer guard so scanning
     * can be rescheduled.
     */
    public void BackgroundDisconnect() {
        addLog(" BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt, true);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
                addLog("Disconnected with the device : " + deviceName, " MAC Address => " + mBluetoothGatt.getDevice().getAddress(), true);
            }
        } catch (Exception exception) {
            addLogError("BackgroundDisconnect", exception);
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
        receivedWaterSetting = null;
        receivedSoftwareRevisionString = null;
        receivedReferWeightBf = null;
        receivedFirmwareRevisionString = null;
        receivedMeasurements = new ArrayList<>();
        mBluetoothGatt = null;
        stopScanningDevices();
    }

    /**
     * Reconnects only when BluetoothManager reports no GATT connection to the device. Unlike the
     * scan path, it ignores the isDeviceConnected flag.
     */
    public void forceConnect(BluetoothDevice bluetoothDevice) {
        if (!isDeviceConnected(bluetoothDevice)) {
            connectDevice(bluetoothDevice);
        }
    }

    /**
     * Asks the system for the GATT profile state, independent of the isDeviceConnected field.
     */
    public boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(BLUETOOTH_SERVICE);
        boolean status = bluetoothManager.getConnectionState(bluetoothDevice, BluetoothGatt.GATT) == BluetoothProfile.STATE_CONNECTED;
        return status;
    }

    /**
     * Retries the same characteristic immediately while attempts remain. With the counter at 2,
     * one failure drops it to 1 and retries; a second failure drops it to 0 and disconnects. The
     * size check stops writes past the end of the list.
     */
    private void writeNextDescriptor(BluetoothGattCharacteristic characteristic) {
        if (indexOfCharacteristicDescriptorWrite == bluetoothGattCharacteristicDescriptor.size()) {
            return;
        }
        if ((isDescriptorWrite = setDescriptor(characteristic)) == true) {
            addLog("writeNextDescriptor", SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + " SUCCESS", true);
        } else {
            addLog("writeNextDescriptor", SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + " FAILED", true, false);
            --descriptorAttemptCounter;
            if (descriptorAttemptCounter > 0) {
                writeNextDescriptor(bluetoothGattCharacteristicDescriptor.get(indexOfCharacteristicDescriptorWrite));
            } else {
                BackgroundDisconnect();
            }
        }
    }

    /**
     * Enables local notification delivery, then writes the configuration descriptor to the device.
     * Only the three known characteristics get the enable value; any other is written with
     * whatever value its descriptor already holds. A missing descriptor throws inside the try and
     * returns false.
     */
    public boolean setDescriptor(final BluetoothGattCharacteristic characteristic) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            addLog("setDescriptor mBluetoothGatt " + mBluetoothGatt + "  mBluetoothAdapter " + mBluetoothAdapter, true);
            return false;
        }
        try {
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            // Client Characteristic Configuration descriptor
            final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (characteristic.getUuid().toString().equalsIgnoreCase(SupportedServices.CHARACTERISTIC_CurrentTime) || characteristic.getUuid().toString().equalsIgnoreCase("6AB9AAD2-AD5B-4F5F-9C29-5C7A7576E3F0") || characteristic.getUuid().toString().equalsIgnoreCase("6AB9AAD1-AD5B-4F5F-9C29-5C7A7576E3F0")) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            boolean isWrite = mBluetoothGatt.writeDescriptor(descriptor);
            return isWrite;

        } catch (Exception e) {
            addLogError("setDescriptor", e);
        }
        return false;
    }

    /**
     * Reports success whatever disconnectDevice returns.
     */
    public boolean disconnectDeviceDM20() {
        disconnectDevice();
        return true;
    }

    /**
     * Writes {GetDrinkPlanOrMeasurement, slot} to the settings characteristic; slot 0 also starts
     * a fresh list. Each reply asks for the next slot, and the return value says whether the write
     * was accepted.
     */
    public boolean getDrinkPlan(int drinkPlanID) {
        if (mBluetoothGatt != null && DM20_CHARACTERISTIC_SETTINGS != null) {
            if (drinkPlanID == 0) {
                drinkPlansList = new ArrayList<>();
            }
            byte[] bytesOPCode = new byte[]{(byte) OPCode.GetDrinkPlanOrMeasurement.value, (byte) drinkPlanID};
            DM20_CHARACTERISTIC_SETTINGS.setValue(bytesOPCode);
            addLog("getDrinkPlan", "", DM20_CHARACTERISTIC_SETTINGS.getValue(), true);
            boolean isSupport = BluetoothLeApi.writeCharacteristic(DM20WaterService.class, mBluetoothGatt, DM20_CHARACTERISTIC_SETTINGS);
            return isSupport;
        } else {
            addLog(TAG, "_getDrinkPlan mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_SETTINGS " + DM20_CHARACTERISTIC_SETTINGS, true);
            return false;
        }
    }

    /**
     * Builds a 6-byte manual entry: opcode, year and hour cut to one byte each, a zero byte, and
     * the amount in thousandths as a little-endian 16-bit value. For water 1.5, 1500 gives byte 4
     * = 220 (0xDC) and byte 5 = 5. A fail block sets bytes 3 to 5 to 0xFF, and amounts of 65.536
     * or more do not fit.
     */
    public byte[] getDM20AddManualBytes(int year, int hour, boolean isFailBlock, float water) {
        byte[] byteKey = new byte[6];
        byteKey[0] = (byte) OPCode.AddManualData.value;
        byteKey[1] = (byte) year;
        byteKey[2] = (byte) hour;
        if (isFailBlock) {
            byteKey[3] = (byte) 255;
            byteKey[4] = (byte) 255;
            byteKey[5] = (byte) 255;
        } else {
            byteKey[3] = 0;
            float val = water * 1000;
            byteKey[4] = (byte) (val % 256);
            byteKey[5] = (byte) (val / 256);
        }
        return byteKey;
    }

    /**
     * Resets progress and sends the first entry; each later entry is sent when the previous one is
     * acknowledged or its 3 s timeout fires. Returns whether the first write was accepted. An
     * empty list returns false after reporting an empty result.
     */
    public boolean setMeasurement(ArrayList<byte[]> bytesMeasurement) {
        this.bytesMeasurement = bytesMeasurement;
        measurementIndex = -1;
        blockNoSuccessFullyAdded = "";
        return checkAndWriteMeasurement();
    }

    /**
     * Counts a block as added when byte 2 is at most 95 and byte 6 is zero, appending byte 2 to
     * the comma list. It then sends the next entry.
     */
    public void checkAddMeasurement(byte[] dataValue) {
        if (!(dataValue[2] > 95) && dataValue[6] == 0) {
            blockNoSuccessFullyAdded += "," + dataValue[2];
        }
        checkAndWriteMeasurement();
    }

    int measurementIndex = -1;

    /**
     * Pre-increments measurementIndex, so starting from -1 the first call sends entry 0. Past the
     * end it cancels the timeout and reports the accepted blocks without the leading comma, so
     * ",3,7" becomes "3,7".
     */
    public boolean checkAndWriteMeasurement() {
        measurementIndex++;
        if (bytesMeasurement != null && bytesMeasurement.size() > 0) {
            if (measurementIndex < bytesMeasurement.size()) {
                return setMeasurement(bytesMeasurement.get(measurementIndex));
            }
        }
        stopMeasurementTimeOut();
        if (bleWaterDeviceCallBack != null) {
            bleWaterDeviceCallBack.onMeasurementAdded(!TextUtils.isEmpty(blockNoSuccessFullyAdded) && blockNoSuccessFullyAdded.length() >= 2 ? blockNoSuccessFullyAdded.substring(1) : "");
        } else {
            addLog(" _checkAndWriteMeasurement " + bleWaterDeviceCallBack, true);
        }
        return false;
    }

    /**
     * The 3 s timeout starts only when the write is accepted. When it fires it calls
     * checkAndWriteMeasurement, so an unanswered entry is skipped, not retried.
     */
    private boolean setMeasurement(byte[] dataBytes) {
        stopMeasurementTimeOut();
        if (mBluetoothGatt != null && DM20_CHARACTERISTIC_SETTINGS != null) {
            DM20_CHARACTERISTIC_SETTINGS.setValue(dataBytes);
            addLog("setMeasurement", "", DM20_CHARACTERISTIC_SETTINGS.getValue(), true);
            boolean isSupport = BluetoothLeApi.writeCharacteristic(getClass(), mBluetoothGatt, DM20_CHARACTERISTIC_SETTINGS);
            if (isSupport) {
                addLog(TAG, " : setMeasurement Plan :" + true, null, true, false);
                startMeasurementTimeOut();
            } else {
                addLog("setMeasurement writeCharacteristic mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_SETTINGS " + DM20_CHARACTERISTIC_SETTINGS + " measurementIndex " + measurementIndex, true);
            }
            return isSupport;
        } else {
            addLog(TAG, " _setMeasurement mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_SETTINGS " + DM20_CHARACTERISTIC_SETTINGS + " measurementIndex " + measurementIndex, true);
            return false;
        }
    }

    /**
     * Always queues exactly five plans: the first five given, padded with placeholder plans built
     * from the slot number, so extra plans are ignored. The first is written now and the others
     * one per SetDrinkPlan reply. When every write is accepted, the callback gets a result after
     * the reply to the fifth write.
     */
    public boolean setDrinkPlans(ArrayList<DrinkPlans> drinkPlans) {
        drinkPlansArrayList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            if (i < drinkPlans.size()) {
                drinkPlansArrayList.add(drinkPlans.get(i));
            } else {
                drinkPlansArrayList.add(new DrinkPlans((i + 1), false, 0, i + 2));
            }
        }
        if (setDrinkPlan(drinkPlansArrayList.get(0))) {
            drinkPlansArrayList.remove(0);
            return true;
        }
        return false;
    }

    /**
     * Encodes an 11-byte SetDrinkPlan command: slot (plan ID minus 1), goal and duration as
     * little-endian 16-bit values, start hour and minute, reminder, alarm type (or 0 when the plan
     * is off) and the weekday mask. For ID 1, goal 2000 and start "07:30", bytes 1 to 3 are 0,
     * 0xD0, 0x07 and bytes 6 and 7 are 7 and 30.
     */
    private boolean setDrinkPlan(DrinkPlans drinkPlans) {
        // The start time must be two numbers separated by a colon; a missing part or non-numeric
        // text throws out of this method.
        String[] times = drinkPlans.getStartTime().split(":");
        int startTimeHr = Integer.parseInt(times[0]);
        int startTimeMin = Integer.parseInt(times[1]);
        byte[] byteKey = new byte[DrinkPlanByteCount];
        byteKey[0] = (byte) OPCode.SetDrinkPlan.value;
        byteKey[1] = (byte) (drinkPlans.getDrinkPlanID() - 1);
        byteKey[2] = (byte) drinkPlans.getDrinkGoal();
        byteKey[3] = (byte) (drinkPlans.getDrinkGoal() >> 8);
        byteKey[4] = (byte) drinkPlans.getDuration();
        byteKey[5] = (byte) (drinkPlans.getDuration() >> 8);
        byteKey[6] = (byte) startTimeHr;
        byteKey[7] = (byte) startTimeMin;
        byteKey[8] = (byte) drinkPlans.getReminderTime();
        byteKey[9] = (byte) (!drinkPlans.isStatus() ? 0 : drinkPlans.getAlarmType());
        // one bit per weekday entry, entry n at bit n
        int weekdays = 0;
        if (drinkPlans.getWeekdays().size() == 0) {
            weekdays = 0;
        } else {
            // A non-empty weekday list must hold at least eight entries, each 0 or 1. For example,
            // with only entries 0 and 2 set the mask is 0b101 = 5.
            weekdays = drinkPlans.getWeekdays().get(7) << 7 | drinkPlans.getWeekdays().get(0) << 0 | drinkPlans.getWeekdays().get(1) << 1 |
                    drinkPlans.getWeekdays().get(2) << 2 | drinkPlans.getWeekdays().get(3) << 3 | drinkPlans.getWeekdays().get(4) << 4 |
                    drinkPlans.getWeekdays().get(5) << 5 | drinkPlans.getWeekdays().get(6) << 6;
        }
        byteKey[10] = (byte) weekdays;
        // A 3 s timeout is armed only for an accepted write. If no reply arrives it reports
        // onCommandWriteTimeOut with SetDrinkPlan.
        if (mBluetoothGatt != null && DM20_CHARACTERISTIC_SETTINGS != null) {
            DM20_CHARACTERISTIC_SETTINGS.setValue(byteKey);
            addLog("setDrinkPlan", "", DM20_CHARACTERISTIC_SETTINGS.getValue(), true);
            boolean isSupport = BluetoothLeApi.writeCharacteristic(getClass(), mBluetoothGatt, DM20_CHARACTERISTIC_SETTINGS);
            if (isSupport) {
                startWriteOnDeviceTimeOut(OPCode.SetDrinkPlan);
            }
            addLog(" setDrinkPlan Plan :" + isSupport, null, true, false);
            return isSupport;
        } else {
            addLog("setDrinkPlan mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_SETTINGS " + DM20_CHARACTERISTIC_SETTINGS, true);
            return false;
        }
    }

    /**
     * Decodes a drink-plan reply with the same layout setDrinkPlan writes, turning the slot back
     * into an ID (slot 0 becomes 1). The end time is start plus duration, so 07:30 with 90 minutes
     * gives 09:00, wrapping past midnight. Slots whose duration, alarm type and goal are all zero
     * count as empty and are not added.
     */
    private void addDrinkPlanParsing(byte[] dataBytes) {
        DrinkPlans drinkPlans = new DrinkPlans();
        new WeekDays();
        drinkPlans.setDrinkPlanID((dataBytes[1] & 0xff) + 1);
        drinkPlans.setDrinkGoal((dataBytes[2] & 0xff) + ((dataBytes[3] & 0xff) << 8));
        drinkPlans.setDuration((dataBytes[4] & 0xff) + ((dataBytes[5] & 0xff) << 8));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, (dataBytes[6] & 0xff));
        calendar.set(Calendar.MINUTE, (dataBytes[7] & 0xff));
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        drinkPlans.setStartTime(dateFormat.format(calendar.getTime()));
        calendar.add(Calendar.MINUTE, drinkPlans.getDuration());
        drinkPlans.setEndTime(dateFormat.format(calendar.getTime()));
        drinkPlans.setReminderTime(dataBytes[8] & 0xff);
        drinkPlans.setAlarmType(dataBytes[9] & 0xff);
        if (drinkPlansList == null) {
            drinkPlansList = new ArrayList<>();
        }
        if (!(drinkPlans.getDuration() == 0 && drinkPlans.getAlarmType() == 0 && drinkPlans.getDrinkGoal() == 0)) {
            drinkPlans.setWeekdays(getWeekArray(dataBytes[10] & 0xff));
            drinkPlans.setStatus(true);
            drinkPlansList.add(drinkPlans);
        }
    }

    /**
     * Expands the low eight bits into eight 0/1 entries, least significant first, reversing the
     * mask built in setDrinkPlan. For example, 5 gives "101" and so [1,0,1,0,0,0,0,0]; bits above
     * the eighth are ignored.
     */
    private ArrayList<Integer> getWeekArray(int weekValue) {
        String str = Integer.toBinaryString(weekValue);
        ArrayList<Integer> intList = new ArrayList<>(8);
        for (int i = 0; i < 8; i++) {
            intList.add(Integer.parseInt(String.valueOf(str.length() - 1 < i ? "0" : str.charAt(str.length() - 1 - i))));
        }
        return intList;
    }

    /**
     * Reads up to 16 day entries from bytes 1 to 16 and keeps those whose block count is above
     * zero. Each kept day is then read in turn; with no such day, the empty list is reported at
     * once.
     */
    private void addDailyRecordParsing(byte[] dataBytes) {
        measurementDailyRecordInfoList = new ArrayList<>();
        for (int i = 1; i < dataBytes.length && i < 17; i++) {
            MeasurementDataInfo measurementDataInfo = new MeasurementDataInfo(dataBytes[i]);
            if (measurementDataInfo.getNoOfBlock() > 0) {
                measurementDailyRecordInfoList.add(measurementDataInfo);
            }
        }
        dayOfIndex = 0;
        if (measurementDailyRecordInfoList.size() > 0) {
            checkReadDayWiseMeasurement();
        } else {
            if (bleWaterDeviceCallBack != null) {
                bleWaterDeviceCallBack.readMeasurement(measurementDailyRecordInfoList);
            } else {
                addLog("addDailyRecordParsing", "bleWaterDeviceCallBack " + bleWaterDeviceCallBack + "  measurementDailyRecordInfoList: " + measurementDailyRecordInfoList.size(), true);
            }
        }
    }

    /**
     * Requests the day at dayOfIndex. Once every day is done, it cancels the timeout and hands the
     * filled list to the callback.
     */
    public void checkReadDayWiseMeasurement() {
        if (dayOfIndex < measurementDailyRecordInfoList.size()) {
            readDailyMeasurement(measurementDailyRecordInfoList.get(dayOfIndex).getIndex());
        } else {
            stopDailyMeasurementTimeOut();
            if (bleWaterDeviceCallBack != null) {
                bleWaterDeviceCallBack.readMeasurement(measurementDailyRecordInfoList);
            } else {
                addLog("checkReadDayWiseMeasurement", "bleWaterDeviceCallBack " + bleWaterDeviceCallBack + ", dayOfIndex: " + dayOfIndex + ", measurementDailyRecordInfoList: " + measurementDailyRecordInfoList.size(), true);
            }
        }
    }

    /**
     * Assumes a day read is in progress. The timeout is restarted rather than only stopped, so
     * each notification extends the wait by another 3 s.
     */
    private void checkAddDailyMeasurement(byte[] dataValue) {
        measurementDailyRecordInfoList.get(dayOfIndex).addDownloadOriginalBytes(dataValue);
        stopDailyMeasurementTimeOut();
        startDailyMeasurementTimeOut();
    }

    /**
     * Cancels the delete timeout and reports whether byte 2 equals the IsSuccess code.
     */
    private void checkDeleteDailyMeasurement(byte[] dataValue) {
        stopWriteOnDeviceTimeOut();
        if (bleWaterDeviceCallBack != null) {
            // 0 => success
            bleWaterDeviceCallBack.deleteAllMeasurement(dataValue[2] == OPCode.IsSuccess.value);
        }
    }

    /**
     * Starts the daily-record flow by writing {ControlPointDailyRecord, 0} to the measurement
     * characteristic; addDailyRecordParsing handles the reply. No timeout covers this first
     * request.
     */
    public boolean readAllMeasurement() {
        if (mBluetoothGatt != null && DM20_CHARACTERISTIC_MEASUREMENT != null) {
            byte[] byteKey = new byte[]{(byte) OPCode.ControlPointDailyRecord.value, (byte) 0};
            DM20_CHARACTERISTIC_MEASUREMENT.setValue(byteKey);
            addLog("readAllMeasurement ", "", DM20_CHARACTERISTIC_MEASUREMENT.getValue(), true);
            boolean isSupport = BluetoothLeApi.writeCharacteristic(DM20WaterService.class, mBluetoothGatt, DM20_CHARACTERISTIC_MEASUREMENT);
            if (isSupport) {
                addLog("readAllMeasurement ", " bytes write " + true, true, false);
                return true;
            } else {
                addLog("readAllMeasurement mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_MEASUREMENT " + DM20_CHARACTERISTIC_MEASUREMENT, true);
                return false;
            }
        } else {
            addLog("readAllMeasurement mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_MEASUREMENT " + DM20_CHARACTERISTIC_MEASUREMENT, true);
            return false;
        }
    }

    /**
     * Requests one day's data by its device index and arms the silence timeout that moves on to
     * the next day.
     */
    public boolean readDailyMeasurement(int dayOfMeasurement) {
        if (mBluetoothGatt != null && DM20_CHARACTERISTIC_MEASUREMENT != null) {
            byte[] byteKey = new byte[]{(byte) OPCode.GetDrinkPlanOrMeasurement.value, (byte) dayOfMeasurement};
            DM20_CHARACTERISTIC_MEASUREMENT.setValue(byteKey);
            addLog("readDailyMeasurement ", "", DM20_CHARACTERISTIC_MEASUREMENT.getValue(), true);
            boolean isSupport = BluetoothLeApi.writeCharacteristic(DM20WaterService.class, mBluetoothGatt, DM20_CHARACTERISTIC_MEASUREMENT);
            if (isSupport) {
                addLog("readDailyMeasurement ", "bytes write " + true, true, false);
                startDailyMeasurementTimeOut();
                return true;
            } else {
                addLog(TAG, " _readDailyMeasurement writeCharacteristic mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_MEASUREMENT " + DM20_CHARACTERISTIC_MEASUREMENT + " dayOfIndex " + dayOfMeasurement, true);
                return false;
            }
        } else {
            addLog("readDailyMeasurement mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_MEASUREMENT " + DM20_CHARACTERISTIC_MEASUREMENT + " dayOfIndex " + dayOfMeasurement, true);
            return false;
        }
    }

    /**
     * Passes AllMeasurementValue (255) as the day, clearing everything in one command.
     */
    public boolean deleteAllMeasurement() {
        return deleteDailyMeasurement(OPCode.AllMeasurementValue.value);
    }

    /**
     * Writes {AddRemoveData, day} and arms a 3 s timeout that reports AddRemoveData if the reply
     * never comes.
     */
    public boolean deleteDailyMeasurement(int dayOfMeasurement) {
        if (mBluetoothGatt != null && DM20_CHARACTERISTIC_MEASUREMENT != null) {
            byte[] byteKey = new byte[]{(byte) OPCode.AddRemoveData.value, (byte) dayOfMeasurement};
            DM20_CHARACTERISTIC_MEASUREMENT.setValue(byteKey);
            addLog("deleteDailyMeasurement ", "", DM20_CHARACTERISTIC_MEASUREMENT.getValue(), true);
            boolean isSupport = BluetoothLeApi.writeCharacteristic(DM20WaterService.class, mBluetoothGatt, DM20_CHARACTERISTIC_MEASUREMENT);
            if (isSupport) {
                addLog("deleteDailyMeasurement ", "bytes write " + true, true, false);
                startWriteOnDeviceTimeOut(OPCode.AddRemoveData);
                return true;
            } else {
                addLog(" _deleteDailyMeasurement writeCharacteristic mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_MEASUREMENT " + DM20_CHARACTERISTIC_MEASUREMENT + " dayOfMeasurement " + dayOfMeasurement, true);
                return false;
            }
        } else {
            addLog("deleteDailyMeasurement mBluetoothGatt " + mBluetoothGatt + "  DM20_CHARACTERISTIC_MEASUREMENT " + DM20_CHARACTERISTIC_MEASUREMENT + " dayOfMeasurement " + dayOfMeasurement, true);
            return false;
        }
    }

    /**
     * Shared 3 s limit for all three timeouts. Each timeout has its own main-looper handler and
     * runnable so they can be cancelled independently.
     */
    long timeOutMills = 3000;
    Handler handlerDailyMeasurementTimeOut, handlerMeasurementTimeOut, handlerWriteOnDevice;
    Runnable runnableDailyMeasurementTimeOut, runnableMeasurementTimeOut, runnableWriteOnDevice;

    /**
     * Cancels any pending day timeout first, so only one is ever queued. When it fires, it
     * advances dayOfIndex and reads the next day.
     */
    private void startDailyMeasurementTimeOut() {
        stopDailyMeasurementTimeOut();
        runnableDailyMeasurementTimeOut = new Runnable() {
            @Override
            public void run() {
                dayOfIndex++;
                addLog("startDailyMeasurementTimeOut", "after " + timeOutMills + " mills dayOfIndex " + dayOfIndex, true, false);
                checkReadDayWiseMeasurement();
            }
        };
        if (handlerDailyMeasurementTimeOut == null) {
            handlerDailyMeasurementTimeOut = new Handler(Looper.getMainLooper());
        }
        handlerDailyMeasurementTimeOut.postDelayed(runnableDailyMeasurementTimeOut, timeOutMills);
    }

    private void stopDailyMeasurementTimeOut() {
        if (handlerDailyMeasurementTimeOut != null) {
            handlerDailyMeasurementTimeOut.removeCallbacks(runnableDailyMeasurementTimeOut);
        }
        runnableDailyMeasurementTimeOut = null;
    }

    /**
     * When it fires it moves on to the next manual entry, exactly as a reply would.
     */
    private void startMeasurementTimeOut() {
        stopMeasurementTimeOut();
        runnableMeasurementTimeOut = new Runnable() {
            @Override
            public void run() {
                addLog("startMeasurementTimeOut", "after " + timeOutMills + " mills ", true, false);
                checkAndWriteMeasurement();
            }
        };
        if (handlerMeasurementTimeOut == null) {
            handlerMeasurementTimeOut = new Handler(Looper.getMainLooper());
        }
        handlerMeasurementTimeOut.postDelayed(runnableMeasurementTimeOut, timeOutMills);
    }

    private void stopMeasurementTimeOut() {
        if (handlerMeasurementTimeOut != null) {
            handlerMeasurementTimeOut.removeCallbacks(runnableMeasurementTimeOut);
        }
        runnableMeasurementTimeOut = null;
    }

    /**
     * Reports the opcode of the unanswered command to the callback. Unlike the other two timeouts,
     * it does not continue any sequence.
     */
    private void startWriteOnDeviceTimeOut(OPCode opcode) {
        stopWriteOnDeviceTimeOut();
        runnableWriteOnDevice = new Runnable() {
            @Override
            public void run() {
                addLog("startWriteOnDeviceTimeOut", "after " + timeOutMills + " mills unable to receive the bytes...", true, false);
                if (bleWaterDeviceCallBack != null) {
                    bleWaterDeviceCallBack.onCommandWriteTimeOut(opcode);
                }
            }
        };
        if (handlerWriteOnDevice == null) {
            handlerWriteOnDevice = new Handler(Looper.getMainLooper());
        }
        handlerWriteOnDevice.postDelayed(runnableWriteOnDevice, timeOutMills);
    }

    private void stopWriteOnDeviceTimeOut() {
        if (handlerWriteOnDevice != null) {
            handlerWriteOnDevice.removeCallbacks(runnableWriteOnDevice);
        }
        runnableWriteOnDevice = null;
    }

    /**
     * The logging overloads funnel into the five-argument form, which writes only when isHA is
     * true. showInFile is true unless a caller passes it.
     */
    private void addLog(String log) {
        addLog(" ", log, false);
    }

    private void addLog(String log, boolean isHA) {
        addLog(" ", log, isHA);
    }

    private void addLog(String method, String message, boolean isHA) {
        addLog(method, message, null, isHA);
    }

    private void addLog(String method, String message, boolean isHA, boolean showInFile) {
        addLog(method, message, null, isHA, showInFile);
    }

    private void addLog(String method, String message, byte[] bytes) {
        addLog(method, message, bytes, false);
    }

    private void addLog(String method, String message, byte[] bytes, boolean isHA) {
        addLog(method, message, bytes, isHA, true);
    }

    /**
     * Appends the bytes in decimal and hex when present; for example {10} adds ", bytes: [10],
     * hex: 0A ".
     */
    private void addLog(String method, String message, byte[] bytes, boolean isHA, boolean showInFile) {
        if (isHA) {
            HMLogger.writeDetailLogs(getApplicationContext(), HMLogger.LoggerFileType.WaterLog, TAG, method, message + (bytes != null ? ", bytes: " + Arrays.toString(bytes) + ", hex: " + byteArrayToString(bytes) : ""), showInFile);
        }
    }

    private void addLogError(String method, Exception ex) {
        addLogError(method, "", ex, true);
    }

    private void addLogError(String method, String description, Exception ex, boolean isHA) {
        addLogError(method, description, ex, isHA, true);
    }

    /**
     * Writes the message with the full stack trace through HMLogger when isError is true; the
     * two-argument form passes true.
     */
    private void addLogError(String method, String description, Exception ex, boolean isError, boolean showInFile) {
        if (isError) {
            HMLogger.writeErrorLogs(getApplicationContext(), HMLogger.LoggerFileType.WaterLog, TAG + "_" + method + " " + description + (ex != null ? " Error: " + Log.getStackTraceString(ex) : ""), ex, true);
        }
    }

    /**
     * Cancels pending timeouts so none of their runnables fires after destruction.
     */
    @Override
    public void onDestroy() {
        addLog(" AppCycle: onDestroy ", true);
        resetMember();
        super.onDestroy();
    }

    /**
     * Callers must set this true after binding, or the scan timer stops the service on its first
     * disconnected tick.
     */
    public void setBindService(boolean isBind) {
        this.isBind = isBind;
    }

    public void setServiceConnection(ServiceConnection serviceConnection) {
        this.serviceConnection = serviceConnection;
    }

    /**
     * Returns the running service instance, so clients call its methods directly in the same
     * process.
     */
    public class DM20Binder extends Binder {
        public DM20WaterService getService() {
            return DM20WaterService.this;
        }
    }

    /**
     * First-byte command codes. SetDrinkPlan and ControlPointDailyRecord share 1, and
     * AddRemoveData and AddManualData share 3. They stay distinct because they travel on different
     * characteristics, and notifications are dispatched by characteristic first.
     */
    public enum OPCode {
        SetDrinkPlan(1), GetDrinkPlanOrMeasurement(2), AddRemoveData(3), ControlPointDailyRecord(1),
        IsSuccess(0), AddManualData(3), AllMeasurementValue(255);

        int value = 0;

        OPCode(int value) {
            this.value = value;
        }
    }

    /**
     * Length of a SetDrinkPlan command, covering indices 0 to 10.
     */
    private final int DrinkPlanByteCount = 11;

    /**
     * Clears the connect-attempt flag and database counter and cancels all three timeouts. It runs
     * when the service is unbound while disconnected and on destroy.
     */
    private void resetMember() {
        isDeviceConnected = false;
        receivedDatabaseChangedIncrement = -1;
        stopDailyMeasurementTimeOut();
        stopMeasurementTimeOut();
        stopWriteOnDeviceTimeOut();
    }

    /**
     * Plans collected during a slot-by-slot read. The list is recreated when a read starts at slot
     * 0 and delivered after slot 4.
     */
    private ArrayList<DrinkPlans> drinkPlansList = null;

    /**
     * Receives every result and connection event. The time-read and drink-plan reply handlers call
     * it without a null check, so it must be set before connecting.
     */
    public void setWaterCallBack(BleWaterDeviceCallBack waterDeviceCallBack) {
        this.bleWaterDeviceCallBack = waterDeviceCallBack;
    }
}
