package com.dalnenor.bleapi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.BleTemperatureCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API class to manage Bluetooth LE operations for bonding and device communication.
 */
public class BluetoothLeApi {
    /**
     * These flags are static, so every instance shares them. Here they are only ever set to true
     * on BOND_NONE, never cleared. BOND_BONDING leaves them unchanged.
     */
    public static boolean shouldNotifyOnBondNoneBg = false;
    public static boolean shouldNotifyOnBondNonePo = false;
    public static boolean shouldNotifyOnBondNoneTemp = false;
    public static boolean shouldNotifyOnBondNoneBp = false;
    public static boolean shouldNotifyOnBondNoneEcg = false;
    public static boolean shouldNotifyOnBondNoneScale = false;
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");
    public Context mContext = null;
    public BluetoothGatt mBluetoothGatt = null;
    private boolean isNeedToGetData;
    private String deviceName;
    private UpdateContentListener mUpdateContentListener = null;
    private BleTemperatureCallbacks mBleTemperatureCallbacks=null;
    private boolean ignoreFirstNotification = false;
    private boolean isDescriptorWrite = false;
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

    /**
     * Rebuilds the lists of named services and characteristics, then picks the first device family
     * whose list holds the exact device name and enables its measurement characteristic. Whenever
     * a required service or characteristic is absent, the connection is disconnected, closed and
     * set to null before returning, so callers must recheck mBluetoothGatt afterwards.
     */
    private void findSupportedGattServicesWithCharacteristics() {
        log.debug(TAG + " findSupportedGattServicesWithCharacteristics, mBluetoothGatt:" + mBluetoothGatt);
        if (mBluetoothGatt == null) {
            return;
        }
        // Cleared first so that repeated discovery does not append duplicate entries.
        mGattServiceData.clear();
        mGattCharacteristics.clear();
        mGattCharacteristicData.clear();
        List<BluetoothGattService> serviceList = null;
        // bleDeviceInfo stays local and is neither stored nor returned by this method.
        BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();

        bleDeviceInfo.setDeviceName(mBluetoothGatt.getDevice().getName());
        bleDeviceInfo.setDevice(mBluetoothGatt.getDevice());

        serviceList = mBluetoothGatt.getServices();
        // Nothing is recorded and no notification is enabled when the service list is null.
        if (serviceList == null) {
            return;
        }

        for (BluetoothGattService gattService : serviceList) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            String uuid = gattService.getUuid().toString();
            String gatt_service_name = SupportedServices.lookup(uuid, "Unknown Service");
            log.debug(TAG + " Service Found : " + gatt_service_name);
            // Scale services and characteristics are also written to the detail log. The names
            // must match SupportedServices lookups exactly, ignoring case.
            if (gatt_service_name.equalsIgnoreCase("Scale Service") || gatt_service_name.equalsIgnoreCase("Scale Time Service") || gatt_service_name.equalsIgnoreCase("Scale Immediate Alert Service"))
                HMLogger.writeDetailLogs(mContext, "Scale : findSupportedGattServicesWithCharacteristics : ", "Service Found : " + gatt_service_name, 0, false);
            // Services without a known name are skipped entirely, including their characteristics.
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
                    // The service uuid was already stored, so reusing the variable for each
                    // characteristic does not change the service entry.
                    uuid = gattCharacteristic.getUuid().toString();
                    // The same default string as for services is used, so the check below compares
                    // against it.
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
                // charas keeps every characteristic of the service, but
                // gattCharacteristicGroupData keeps only named ones. The two inner lists can
                // therefore differ in length, and the same index need not refer to the same
                // characteristic. The outer lists stay aligned with mGattServiceData.
                mGattCharacteristics.add(charas);
                mGattCharacteristicData.add(gattCharacteristicGroupData);
            }
        }

        bleDeviceInfo.setServices(mGattServiceData);
        bleDeviceInfo.setCharacteristics(mGattCharacteristicData);

        if (mBluetoothGatt == null) {
            return;
        }
        // The branches are tested in order and only the first match runs. Inside a branch, every
        // list entry that starts with the device name repeats the lookup and toggle. For example,
        // a device named "A" with entries "A" and "AB" is toggled twice.
        if (BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            BluetoothGattService gattServiceD = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));

            // Each failed lookup disconnects, then closes, then clears the field. The return is
            // needed because every later step dereferences mBluetoothGatt.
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
            // The scale, activity, glucose and pulse branches pass true for the last argument. The
            // temperature and blood pressure paths pass false. writeDescriptor names these two
            // flags isEnable and isNotify.
            toggleCharacteristicNotification(mBluetoothGatt, characteristicNotificationD, true, true);

        } else if (BleConstants.supportedActivityDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            // The loop variable hides the deviceName field within this loop.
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


                    // Reset before notifications are enabled again for an activity device.
                    ignoreFirstNotification = false;
                    HMLogger.writeDetailLogs(mContext, "Detailed Logs : BluetoothLeApi : ", "Activity" + " -> before toggleCharacteristicNotification", 1, true);
                    toggleCharacteristicNotification(mBluetoothGatt, characteristicNotification, true, true);
                }
            }
        } else if (BleConstants.supportedBPDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
            // Blood pressure devices are handled separately, with a delayed write on the main
            // looper.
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
                    // Unlike the other families, temperature enables the characteristic before the
                    // bond state is checked. The bonded callback fires only when
                    // mBleTemperatureCallbacks is set.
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
            boolean result=false;
            for (String deviceName2 : BleConstants.supportedECGDevicesList) {
                // This is set on every iteration, even when no entry matches, so it is always true
                // once this branch runs with a non-empty list.
                isNeedToGetData = true;
                if (deviceName2.startsWith(mBluetoothGatt.getDevice().getName().trim())) {
                    // BM93 is written whatever the bond state. BM96 is written only when bonded.
                    // Any other bond state leaves result false and sets no flag.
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
            // deviceName here is the field, not a loop variable. result holds the value from the
            // last matching entry only.
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "findSupportedGattServicesWithCharacteristics", "ECG " + deviceName + "- isNeedToGetData:" + isNeedToGetData + ", isDescriptorWrite:" + result, true);
        }
    }

    /**
     * tag is used only in the log line. When mBluetoothGatt, its device or mContext is null,
     * nothing but that log line happens.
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

        // mContext is required because the delayed write needs its main looper.
        if (mBluetoothGatt != null&&bluetoothDevice!=null&&mContext!=null) {
            for (String deviceName : BleConstants.supportedBPDevicesList) {
                if (deviceName.startsWith(bluetoothDevice.getName())) {
                    // Same teardown rule as above: a missing service or characteristic closes and
                    // clears the connection.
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
                    // The toggle runs 200 ms later on the main looper. The runnable reads
                    // mBluetoothGatt at that time, and its result is stored in isDescriptorWrite
                    // rather than returned.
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
     * Returns false after tearing down the connection if the service or characteristic is missing.
     * With delayed > 0 the toggle is only scheduled, and true means it was scheduled, not that it
     * succeeded. Both ECG callers pass 200 ms, so their result reports scheduling. Requires
     * non-null mBluetoothGatt, and non-null mContext when delayed > 0.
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
                    // mBluetoothGatt is read when the runnable runs, not when it is posted, so a
                    // teardown in between changes what is passed.
                    toggleCharacteristicNotification(mBluetoothGatt, characteristic, isEnable, isNotify);
                }
            }, delayed);
        } else {
            return toggleCharacteristicNotification(mBluetoothGatt, characteristic, isEnable, isNotify);
        }
        // Reached only on the delayed path.
        return true;
    }

}
