package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that finds the AS97 GATT characteristics, subscribes to them, writes 20-byte message
 * frames to the device and announces requests as broadcasts limited to this app's package.
 */
public class AS97Service extends Service {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private UpdateContentListener mUpdateContentListener = null;
    /**
     * Each flag starts true and turns false only after its characteristic's descriptor write was
     * queued, so true means either failed or not yet tried.
     */
    boolean isDescriptor1Failed = true, isDescriptor2Failed = true, isDescriptor3Failed = true;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice connectionBluetoothDevice;
    /**
     * Static, so every instance shares this one GATT handle.
     */
    public static BluetoothGatt mBluetoothGatt;
    private Handler mHandler;
    public static boolean shouldNotifyOnBondNone;
    /**
     * callerName, messageType and messageBody are static, so every instance of this service in the
     * process shares them.
     */
    private static char[] callerName;
    private static int messageType;
    private static char[] messageBody;
    private String messageText;
    private static int nextMessageIndex;
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData
            = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    BluetoothGattCharacteristic AS97writeCharacteritic = null, AS97notifyCharacteritic = null, AS97notify1Characteristic = null;
    private int index = 0;


    private void findSupportedGattServicesWithCharacteristics() {
        log.info(TAG + " : AS97 : findSupportedGattServicesWithCharacteristics() :");
        // The lists are cleared so a repeated discovery does not append to the previous result.
        mGattServiceData.clear();
        mGattCharacteristics.clear();
        mGattCharacteristicData.clear();
        BleDeviceInfo mDeviceInfo = new BleDeviceInfo();
        mDeviceInfo.setDeviceName(mBluetoothGatt.getDevice().getName());
        mDeviceInfo.setDevice(mBluetoothGatt.getDevice());

        List<BluetoothGattService> serviceList = mBluetoothGatt.getServices();
        if (serviceList == null)
            return;

        for (BluetoothGattService service : serviceList) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            String uuid = service.getUuid().toString();
            String serviceName = null;
            serviceName = SupportedServices.lookup(uuid, "Unknown Service");
            Log.d("Service_Found", "Service Found : " + serviceName + uuid);
            log.debug(TAG + " Service Found : " + serviceName + " UUID : " + uuid);

            // Only services and characteristics that SupportedServices knows are reported and
            // recorded. The lookup's "Unknown Service" default marks the rest.
            if (!serviceName.equalsIgnoreCase("Unknown Service")) {
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("\n\nService Name : " + serviceName);
                    mUpdateContentListener.onUpdateContent("\nService UUID : " + uuid);
                }

                Log.d("Inside_KnownService", "Inside_KnownService" + serviceName + uuid);

                currentServiceData.put("name", serviceName);
                currentServiceData.put("uuid", uuid);
                mGattServiceData.add(currentServiceData);
                ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                        new ArrayList<HashMap<String, String>>();
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        service.getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas =
                        new ArrayList<BluetoothGattCharacteristic>();

                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    HashMap<String, String> currentCharaData = new HashMap<String, String>();
                    uuid = gattCharacteristic.getUuid().toString();
                    String gattCharacteristicName = SupportedServices.lookup(uuid, "Unknown Service");
                    Log.d("Characteristic_Found", "Characteristic Found : " + gattCharacteristicName + " UUID : " + uuid);
                    log.debug(TAG + " Characteristic Found : " + gattCharacteristicName + " UUID : " + uuid);

                    if (!gattCharacteristicName.equalsIgnoreCase("Unknown Service")) {
                        if (mUpdateContentListener != null) {
                            mUpdateContentListener.onUpdateContent("\n\nCharacteristic Name : " + gattCharacteristicName);
                            mUpdateContentListener.onUpdateContent("\nCharacteristic UUID : " + uuid);
                        }

                        Log.d("Inside_KnownService_1", "Inside_KnownService" + gattCharacteristicName + uuid);

                        currentCharaData.put("name", gattCharacteristicName);
                        currentCharaData.put("uuid", uuid);
                        gattCharacteristicGroupData.add(currentCharaData);

                        Log.d("deviceinfo", mDeviceInfo.getDeviceName());

                        // Characteristics are matched by lowercase UUID text, the form
                        // UUID.toString produces.
                        if (uuid.equals("7905ff04-b5ce-4e99-a40f-4b1e122d00d0")) {
                            AS97notify1Characteristic = gattCharacteristic;
                        } else if (uuid.equals("7905ff01-b5ce-4e99-a40f-4b1e122d00d0")) {
                            AS97writeCharacteritic = gattCharacteristic;
                        } else if (uuid.equals("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {
                            AS97notifyCharacteritic = gattCharacteristic;
                        }
                        Log.d("DeviceInfo", mDeviceInfo.getDevice() + "," + mDeviceInfo.getDeviceName());

                    }
                    mGattCharacteristics.add(charas);
                    mGattCharacteristicData.add(gattCharacteristicGroupData);
                }

                mDeviceInfo.setServices(mGattServiceData);
                mDeviceInfo.setCharacteristics(mGattCharacteristicData);
            }
        }
        // All three AS97 characteristics must be found before any descriptor is written. With any
        // one missing, no subscription happens and the connection is left as it is.
        if (AS97notifyCharacteritic == null || AS97writeCharacteritic == null || AS97notify1Characteristic == null) {
            Log.d("AS97Characteristic", "W285sChar2/3/4 = null\n");
            return;
        }

        // The write characteristic is subscribed at once, ahead of the two delayed ones.
        if (setDescriptor(AS97writeCharacteritic)) {
            isDescriptor1Failed = false;
            log.debug(TAG + " AS97Characteristic : AS97writeCharacteritic : Set Descriptor OK!");
            Log.d("AS97Characteristic", "AS97writeCharacteritic : Set Descriptor OK!" + "\n");
        } else {
            isDescriptor1Failed = true;
            log.debug(TAG + " AS97Characteristic : DisconnectDevice : AS97writeCharacteritic : Set Descriptor FAIL!");
            disconnectDevice();
            log.debug(TAG + " AS97Characteristic : AS97writeCharacteritic : Set Descriptor FAIL!");
            Log.d("As97Characteristic", "AS97writeCharacteritic : Set Descriptor FAIL!" + "\n");
        }

        if (connectionBluetoothDevice != null) {
            // A device with a null or empty name skips both the bond check and the delayed
            // subscriptions.
            if (connectionBluetoothDevice.getName() != null && !connectionBluetoothDevice.getName().toString().equalsIgnoreCase("")) {
                log.debug(TAG + " connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());
                log.info(TAG + " : AS97 : findSupportedGattServicesWithCharacteristics : BOND : " + connectionBluetoothDevice.getBondState());
                // 12 = BOND_BONDED, 10 = BOND_NONE
                if (connectionBluetoothDevice.getBondState() == 12) {
                    // Android's BluetoothGatt runs one request at a time, and writeDescriptor
                    // returns false while another is still pending. The two notify subscriptions
                    // are therefore spaced 1000 ms and 2500 ms after the write characteristic's
                    // descriptor write. Shortening or removing these delays can make setDescriptor
                    // fail, and a failure disconnects the device.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (setDescriptor(AS97notifyCharacteritic)) {
                                isDescriptor2Failed = false;
                                log.debug(TAG + " AS97Characteristic : AS97notifyCharacteritic : Set Descriptor OK!");
                                Log.d("AS97Characteristic", "AS97notifyCharacteritic : Set Descriptor OK!" + "\n");
                            } else {
                                isDescriptor2Failed = true;
                                log.debug(TAG + " AS97Characteristic : DisconnectDevice : AS97notifyCharacteritic : Set Descriptor FAIL!");
                                disconnectDevice();
                                Log.d("AS97Characteristic", "AS97notifyCharacteritic : Set Descriptor FAIL!" + "\n");
                            }
                        }
                    }, 1000);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (setDescriptor(AS97notify1Characteristic)) {
                                log.debug(TAG + " AS97Characteristic : AS97notify1Characteristic : Set Descriptor OK!");
                                isDescriptor3Failed = false;
                                Log.d("AS97Characteristic1", "AS97notify1Characteristic : Set Descriptor OK!" + "\n");
                            } else {
                                log.debug(TAG + " AS97Characteristic : DisconnectDevice : AS97notify1Characteristic : Set Descriptor FAIL!");
                                isDescriptor3Failed = true;
                                disconnectDevice();
                                Log.d("descriptorSetFailed", "AS97notify1Characteristic : descriptorSetFailed => " + isDescriptor3Failed);
                                log.debug(TAG + " AS97Characteristic : AS97notify1Characteristic : Set Descriptor FAIL!");
                            }
                        }
                    }, 2500);
                } else if (connectionBluetoothDevice.getBondState() == 10) {
                    log.info(TAG + " : AS97 : findSupportedGattServicesWithCharacteristics() : BOND_NONE");
                    shouldNotifyOnBondNone = true;
                }
            }
        }
    }

    public boolean setDescriptor(BluetoothGattCharacteristic characteristic) {
        log.debug(TAG + " AS97Characteristic : setDescriptor : mBluetoothAdapter -->" + mBluetoothAdapter + " -- mBluetoothGatt --" + mBluetoothGatt
                + "--characteristic --" + characteristic + "-- characteristic.getUuid() --" + characteristic.getUuid());
        // Returns false without touching the connection when the adapter or GATT handle is missing
        // or no characteristic is given.
        if (mBluetoothAdapter == null || mBluetoothGatt == null
                || characteristic == null || characteristic.getUuid() == null) {
            return false;
        }

        // This only routes incoming values to the local callback. The peripheral starts sending
        // only after the CCCD write below.
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);

        // Client Characteristic Configuration descriptor
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            // ff01 and ff02 are subscribed with indications, which the phone acknowledges. Any
            // other characteristic, ff04 here, gets plain notifications.
            if (characteristic.getUuid().toString().equals("7905ff01-b5ce-4e99-a40f-4b1e122d00d0") ||
                    characteristic.getUuid().toString().equals("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }

            // true means the write was queued, not that the device accepted it. The outcome
            // arrives later in the GATT callback.
            if (!mBluetoothGatt.writeDescriptor(descriptor)) {
                return false;
            }
            return true;
        }

        // A characteristic without a CCCD counts as failure, even though local notification was
        // already switched on above.
        return false;
    }

    public void openSettingsScreen(String MACAddress) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : openAlarmSettings : ", "openSettingsScreen", 1, true);
        // setPackage limits delivery to receivers in this app's package. The MAC address travels
        // in the "MACAddress" extra.
        final Intent openAlarmSettings = new Intent("com.dalnenor.bleapi.AS97Service.AS97_request_open_alarm_settings");
        openAlarmSettings.putExtra("MACAddress", MACAddress);
        openAlarmSettings.setPackage(getPackageName());
        sendBroadcast(openAlarmSettings);
    }

    public void broadcastSetTime() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetTime : ", "broadcastSetTime", 1, true);
        final Intent SetTime = new Intent("com.dalnenor.bleapi.AS97Service.AS97_settime");
        SetTime.setPackage(getPackageName());
        sendBroadcast(SetTime);
    }

    public void broadcastGetTime() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastGetTime : ", "broadcastGetTime", 1, true);
        final Intent GetTime = new Intent("com.dalnenor.bleapi.AS97Service.AS97_gettime");
        GetTime.setPackage(getPackageName());
        sendBroadcast(GetTime);
    }

    public void broadcastSetDisplaySettings() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetDisplaySettings : ", "broadcastSetDisplaySettings", 1, true);
        final Intent SetDisplaySettings = new Intent("com.dalnenor.bleapi.AS97Service.AS97_setDisplaySettings");
        SetDisplaySettings.setPackage(getPackageName());
        sendBroadcast(SetDisplaySettings);
    }

    public void broadcastSetWearingSettings() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetWearingSettings : ", "broadcastSetWearingSettings", 1, true);
        final Intent SetWearingSettings = new Intent("com.dalnenor.bleapi.AS97Service.AS97_setWearingSettings");
        SetWearingSettings.setPackage(getPackageName());
        sendBroadcast(SetWearingSettings);
    }

    public void broadcastSetGoal() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetGoal : ", "broadcastSetGoal", 1, true);
        final Intent SetUserSettings = new Intent("com.dalnenor.bleapi.AS97Service.AS97_setUserSettings");
        SetUserSettings.setPackage(getPackageName());
        sendBroadcast(SetUserSettings);
    }

    public void broadcastGetAlarmResponse(byte[] buffer) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastGetAlarmResponse : ", "broadcastGetAlarmResponse => " + Arrays.toString(buffer), 1, true);
        final Intent GetAlarmResponse = new Intent("com.dalnenor.bleapi.AS97Service.as97_getAlarm");
        // Receivers read the raw response bytes from the "AlarmData" extra.
        GetAlarmResponse.putExtra("AlarmData", buffer);
        GetAlarmResponse.setPackage(getPackageName());
        sendBroadcast(GetAlarmResponse);
    }

    public void broadcastSetMoveAlarm() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetMoveAlarm : ", "broadcastSetMoveAlarm", 1, true);
        final Intent SetMoveAlarm = new Intent("com.dalnenor.bleapi.AS97Service.AS97_setMoveAlarm");
        SetMoveAlarm.setPackage(getPackageName());
        sendBroadcast(SetMoveAlarm);
    }

    public void broadcastSetAutoSleep() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetAutoSleep : ", "broadcastSetAutoSleep", 1, true);
        final Intent SetAutoSleepAlarm = new Intent("com.dalnenor.bleapi.AS97Service.as97_setAutoSleep");
        SetAutoSleepAlarm.setPackage(getPackageName());
        sendBroadcast(SetAutoSleepAlarm);
    }

    public void broadcastSetAlarmSettings() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetAlarmSettings : ", "broadcastSetAlarmSettings", 1, true);
        final Intent SetAlarmSettings = new Intent("com.dalnenor.bleapi.AS97Service.AS97_setAlarmSettings");
        SetAlarmSettings.setPackage(getPackageName());
        sendBroadcast(SetAlarmSettings);
    }

    /**
     * Writes the first message frame (caller name). Each 20-byte frame starts with
     * 0xBE, 0x06, the message type, 0xFE and the frame number; unused bytes are 0xFF.
     */
    public void sendMessageNotificationLowerLineDevice(final int callsize, final int smsCapNo, final char[] message) {
        byte[] localData = new byte[20];

        // -66 and -2 are 0xBE and 0xFE written as signed bytes.
        localData[0] = -66;
        localData[1] = 6;

        localData[2] = (byte) messageType;

        localData[3] = -2;
        localData[4] = 1;

        int i = 0, j = 5;

        // The caller name fills bytes 5 to 17, so at most 13 characters are sent. Longer names are
        // cut and shorter ones padded with 0xFF; bytes 18 and 19 are always 0xFF.
        while (j < 20 - 2) {
            if (callerName != null && i < callerName.length) {
                // The cast keeps only the low 8 bits of each char, so a character above U+00FF is
                // sent as a different byte.
                localData[j] = (byte) callerName[i];
                i++;
            } else {
                localData[j] = -1;
            }
            j++;
        }

        localData[20 - 2] = (byte) -1;
        localData[20 - 1] = (byte) -1;

        byte[] callDataToWrite = new byte[20];
        for (int l = 0; l < 20; l++) {
            callDataToWrite[l] = localData[l];
        }
        StringBuilder builder = new StringBuilder();

        for (int l = 0; l < 20; l++) {
            // %X on a Byte prints the unsigned value, so -66 appears as BE and -1 as FF.
            builder.append(String.format("%X, ", callDataToWrite[l]));
        }
        Log.d(TAG, " sendMessageNotificationLowerLineDevice => Data to write => " + builder);
        log.debug(TAG + " sendMessageNotificationLowerLineDevice => Data to write => " + builder);

        writeAS97Data(callDataToWrite);
    }

    public void sendMessageNotificationUpperLineDevice() {
        // Resets the position so the text restarts at character 0. Frames 3 and 4 read on from the
        // value left here, so this frame must be sent before them.
        index = 0;
        byte[] localData = new byte[20];

        localData[0] = -66;
        localData[1] = 6;

        localData[2] = (byte) messageType;

        localData[3] = -2;
        localData[4] = 2;

        int i = 0, j = 5;

        // Type 18 takes its text from messageBody and records progress in nextMessageIndex. Every
        // other type reads messageText.
        if (messageType == 18) {
            // Bytes 5 to 19 hold 15 characters per frame. A 20-character text fills this frame and
            // leaves 5 characters for frame 3, with the rest of frame 3 padded with 0xFF.
            while (j < 20) {
                if (messageBody != null && i < messageBody.length) {
                    localData[j] = (byte) messageBody[i];
                    i++;
                    nextMessageIndex = i;
                } else {
                    localData[j] = -1;
                }
                j++;
            }
            index = i;
        } else {
            while (j < 20) {
                if (messageText != null && i < messageText.toCharArray().length) {
                    localData[j] = (byte) messageText.toCharArray()[i];
                    i++;
                } else {
                    localData[j] = -1;
                }
                j++;
            }
            index = i;
        }

        byte[] callDataToWrite = new byte[20];
        for (int l = 0; l < 20; l++) {
            callDataToWrite[l] = localData[l];
        }
        StringBuilder builder = new StringBuilder();
        for (int l = 0; l < 20; l++) {
            builder.append(String.format("%X, ", callDataToWrite[l]));
        }
        Log.d(TAG, " sendMessageNotificationUpperLineDevice => Data to write => " + builder);
        log.debug(TAG + " sendMessageNotificationUpperLineDevice => Data to write => " + builder);

        writeAS97Data(callDataToWrite);
    }

    public void sendMessageThirdNotification() {
        int index = this.index;
        byte[] localData = new byte[20];

        localData[0] = -66;
        localData[1] = 6;

        localData[2] = (byte) messageType;

        localData[3] = -2;
        localData[4] = 3;

        // Starts at the count consumed by frame 2. For example, after 15 characters in frame 2,
        // this frame carries characters 15 to 29 and leaves this.index at 30.
        int i = index, j = 5;

        if (messageType == 18) {
            while (j < 20) {
                if (messageBody != null && i < messageBody.length) {
                    localData[j] = (byte) messageBody[i];
                    i++;
                } else {
                    localData[j] = -1;
                }
                j++;
            }
            this.index = i;
        } else {
            while (j < 20) {
                if (messageText != null && i < messageText.toCharArray().length) {
                    localData[j] = (byte) messageText.toCharArray()[i];
                    i++;
                } else {
                    localData[j] = -1;
                }
                j++;
            }
            this.index = i;
        }

        byte[] callDataToWrite = new byte[20];
        for (int l = 0; l < 20; l++) {
            callDataToWrite[l] = localData[l];
        }
        StringBuilder builder = new StringBuilder();
        for (int l = 0; l < 20; l++) {
            builder.append(String.format("%X, ", callDataToWrite[l]));
        }
        Log.d(TAG, " sendMessageThirdNotification => Data to write => " + builder);
        log.debug(TAG + " sendMessageThirdNotification => Data to write => " + builder);

        writeAS97Data(callDataToWrite);
    }

    public void sendMessageForthNotification() {
        int index = this.index;
        byte[] localData = new byte[20];

        localData[0] = -66;
        localData[1] = 6;

        localData[2] = (byte) messageType;

        localData[3] = -2;
        localData[4] = 4;

        // Continues from the position frame 3 left in this.index and never writes this.index back,
        // so a second call sends the same characters again.
        int i = index, j = 5;

        if (messageType == 18) {
            // For long messages the last character is left out
            int remaining = messageBody != null && messageBody.length >= 45 ? 1 :  0;

            while (j < 20) {
                if (messageBody != null && i < messageBody.length - remaining) {
                    localData[j] = (byte) messageBody[i];
                    i++;
                    nextMessageIndex = i;
                } else {
                    localData[j] = -1;
                }
                j++;
            }
        } else {
            int remaining = messageText != null && messageText.toCharArray().length >= 45 ? 1 :  0;

            while (j < 20) {
                if (messageText != null && i < messageText.toCharArray().length - remaining) {
                    localData[j] = (byte) messageText.toCharArray()[i];
                    i++;
                } else {
                    localData[j] = -1;
                }
                j++;
            }
        }

        byte[] callDataToWrite = new byte[20];
        for (int l = 0; l < 20; l++) {
            callDataToWrite[l] = localData[l];
        }
        StringBuilder builder = new StringBuilder();
        for (int l = 0; l < 20; l++) {
            builder.append(String.format("%X, ", callDataToWrite[l]));
        }
        Log.d(TAG, " sendMessageForthNotification => Data to write => " + builder);
        log.debug(TAG + " sendMessageForthNotification => Data to write => " + builder);

        writeAS97Data(callDataToWrite);
    }
}
