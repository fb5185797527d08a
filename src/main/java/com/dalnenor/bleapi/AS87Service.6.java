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

public class AS87Service extends Service {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private UpdateContentListener mUpdateContentListener = null;

    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    public static BluetoothGatt mBluetoothGatt;

    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

    BluetoothGattCharacteristic AS87writeCharacteritic = null;
    BluetoothGattCharacteristic AS87notifyCharacteritic = null;
    BluetoothGattCharacteristic AS87notify1Characteristic = null;

    /**
     * Every descriptor starts out as failed and is cleared only after its own writeDescriptor call
     * returns true.
     */
    boolean isDescriptor1Failed = true;
    boolean isDescriptor2Failed = true;
    boolean isDescriptor3Failed = true;

    public static boolean shouldNotifyOnBondNone;
    private BluetoothDevice connectionBluetoothDevice;


    private void findSupportedGattServicesWithCharacteristics() {
        log.info(TAG + " : AS87 : findSupportedGattServicesWithCharacteristics() :");
        Log.d("findSupported ", "findSupportedGattServices");
        mGattServiceData.clear();
        mGattCharacteristics.clear();
        mGattCharacteristicData.clear();
        BleDeviceInfo mbleDeviceInfo = new BleDeviceInfo();
        mbleDeviceInfo.setDeviceName(mBluetoothGatt.getDevice().getName());
        mbleDeviceInfo.setDevice(mBluetoothGatt.getDevice());
        List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
        // The three lists are already cleared at this point, so a null service list leaves them
        // empty.
        if (gattServices == null) return;
        String uuid = null;
        String unknownS = "Unknown Service";
        // loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            // Each known service gets its own characteristic group. Unknown services add nothing
            // to either list.
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            uuid = gattService.getUuid().toString();

            String mServiceNames = SupportedServices.lookup(uuid, unknownS);
            Log.d("Service_Found", "Service Found : " + mServiceNames + uuid);
            log.debug(TAG + " Service Found : " + mServiceNames + " UUID : " + uuid);


            // lookup returns unknownS for unmapped UUIDs, so this literal must stay equal to
            // unknownS or unknown services would pass the filter.
            if(!mServiceNames.equalsIgnoreCase("Unknown Service")) {

                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("\n\nService Name : " + mServiceNames);
                    mUpdateContentListener.onUpdateContent("\nService UUID : " + uuid);
                }

                Log.d("Inside_KnownService", "Inside_KnownService" + mServiceNames + uuid);
                currentServiceData.put("name", mServiceNames);
                currentServiceData.put("uuid", uuid);
                mGattServiceData.add(currentServiceData);
                ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                        new ArrayList<HashMap<String, String>>();
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas =
                        new ArrayList<BluetoothGattCharacteristic>();
                // loops through available Characteristics.
                for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    HashMap<String, String> currentCharaData = new HashMap<String, String>();
                    uuid = gattCharacteristic.getUuid().toString();

                    String mCharaNames = SupportedServices.lookup(uuid, unknownS);
                    Log.d("Characteristic_Found", "Characteristic Found : " + mCharaNames + " UUID : " + uuid);

                    log.debug(TAG + " Characteristic Found : " + mCharaNames + " UUID : " + uuid);


                    // Characteristics use the same "Unknown Service" fallback, so the same literal
                    // filters them.
                    if (!mCharaNames.equalsIgnoreCase("Unknown Service")) {
                        if (mUpdateContentListener != null) {
                            mUpdateContentListener.onUpdateContent("\n\nCharacteristic Name : " + mCharaNames);
                            mUpdateContentListener.onUpdateContent("\nCharacteristic UUID : " + uuid);

                        }

                        Log.d("Inside_KnownService_1", "Inside_KnownService" + mCharaNames + uuid);

                        currentCharaData.put("name", mCharaNames);
                        currentCharaData.put("uuid", uuid);
                        gattCharacteristicGroupData.add(currentCharaData);
                        Log.d("deviceinfo", mbleDeviceInfo.getDeviceName());
                        {
                            if (uuid.equals("7905ff04-b5ce-4e99-a40f-4b1e122d00d0")) {
                                Log.d("AS87 uuid 1 write:", "As87 uuid 1");
                                AS87notify1Characteristic = gattCharacteristic;
                            } else if (uuid.equals("7905ff01-b5ce-4e99-a40f-4b1e122d00d0")) {
                                Log.d("AS87 uuid 2 write:", "AS87 uuid 2");
                                AS87writeCharacteritic = gattCharacteristic;
                            } else if (uuid.equals("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {
                                Log.d("AS87 uuid 3 write:", "AS87 uuid 3");
                                AS87notifyCharacteritic = gattCharacteristic;
                            }
                            Log.d("DeviceInfo", mbleDeviceInfo.getDevice() + "," + mbleDeviceInfo.getDeviceName());
                        }
                    }
                    mGattCharacteristics.add(charas);
                    mGattCharacteristicData.add(gattCharacteristicGroupData);

                }
                // The same list objects are handed to mbleDeviceInfo on every known service, so it
                // always sees the full, growing lists.
                mbleDeviceInfo.setServices(mGattServiceData);
                mbleDeviceInfo.setCharacteristics(mGattCharacteristicData);
            }
        }
        // All three characteristics must be present. If any is missing, no descriptor is written
        // and the device stays connected.
        if (AS87notifyCharacteritic == null || AS87writeCharacteritic == null || AS87notify1Characteristic == null) {
            Log.d("AS87Characteristic", "W285sChar2/3/4 = null\n");
            return;
        }
        if (setDescriptor(AS87writeCharacteritic)) {
            isDescriptor1Failed = false;
            log.debug(TAG + " AS87Characteristic : AS87writeCharacteritic : Set Descriptor OK!");
            Log.d("AS87Characteristic", "AS87writeCharacteritic : Set Descriptor OK!\n");
        } else {
            isDescriptor1Failed = true;
            log.debug(TAG + " AS87Characteristic : DisconnectDevice : AS87writeCharacteritic : Set Descriptor FAIL!");
            // After a failed first write the device is disconnected, but execution still goes on
            // into the bond check below and may schedule the delayed writes.
            disconnectDevice();
            Log.d("As87Characteristic", "AS87writeCharacteritic : Set Descriptor FAIL!\n");
        }


        // A null device or an empty or null name skips all further descriptor setup, leaving only
        // the first write done.
        if (connectionBluetoothDevice == null || connectionBluetoothDevice.getName() == null || connectionBluetoothDevice.getName().toString().equalsIgnoreCase("")) {

        } else {
            log.debug(TAG + " connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());
            log.info(TAG + " : AS87 : findSupportedGattServicesWithCharacteristics : BOND : " + connectionBluetoothDevice.getBondState());
            if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                // The three descriptor writes are spaced at 0 s, 1 s and 2.5 s because
                // BluetoothGatt runs one operation at a time. A writeDescriptor issued while
                // another is pending returns false, and false here disconnects the device.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (setDescriptor(AS87notifyCharacteritic)) {
                            isDescriptor2Failed = false;
                            log.debug(TAG + " AS87Characteristic : AS87notifyCharacteritic : Set Descriptor OK!");
                            Log.d("AS87Characteristic", "AS87notifyCharacteritic : Set Descriptor OK!\n");
                        } else {
                            isDescriptor2Failed = true;
                            log.debug(TAG + " SA80Characteristic : DisconnectDevice : AS87notifyCharacteritic : Set Descriptor FAIL!");
                            disconnectDevice();
                            Log.d("AS87Characteristic", "AS87notifyCharacteritic : Set Descriptor FAIL!\n");
                        }
                    }
                }, 1000L);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (setDescriptor(AS87notify1Characteristic)) {
                            isDescriptor3Failed = false;
                            log.debug(TAG + " AS87Characteristic : AS87notify1Characteristic : Set Descriptor OK!");
                            Log.d("AS87Characteristic1", "AS87notify1Characteristic : Set Descriptor OK!\n");
                        } else {
                            isDescriptor3Failed = true;
                            log.debug(TAG + " AS87Characteristic : DisconnectDevice : AS87notify1Characteristic : Set Descriptor FAIL!");
                            disconnectDevice();
                            Log.d("descriptorSetFailed", "AS87notify1Characteristic : descriptorSetFailed => " + isDescriptor3Failed);

                        }
                    }
                }, 2500L);
            } else if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                log.info(TAG + " : AS87 : findSupportedGattServicesWithCharacteristics() : BOND_NONE");
                // A static flag, set for any instance that sees an unbonded device and left as it
                // is otherwise.
                shouldNotifyOnBondNone = true;
            }
        }

    }

    /***
     * Enable indication/ notification for AS87
     ***/
    public boolean setDescriptor(BluetoothGattCharacteristic mCharacteristic) {
        // Returns false without touching the GATT when the adapter, the connection or the
        // characteristic is missing.
        if (mBluetoothAdapter == null || mBluetoothGatt == null || mCharacteristic == null) {
            return false;
        }
        // Notification
        mBluetoothGatt.setCharacteristicNotification(mCharacteristic, true);
        // 0x2902 is the standard Client Characteristic Configuration Descriptor. Writing it is
        // what makes the device start sending.
        BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            // ff01 and ff02 are switched to indications (acknowledged), every other characteristic
            // to notifications.
            if (mCharacteristic.getUuid().toString().equals("7905ff01-b5ce-4e99-a40f-4b1e122d00d0") || mCharacteristic.getUuid().toString().equals("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            // The returned value only says the write was queued, not that the device accepted it.
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /***
     * Open settings screen of the app
     ***/
    public void openSettingsScreen(String macAddress) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : openSettings : ", "openSettingsScreen", 1, true);

        // The MAC address travels as the "MACAddress" extra. A receiver reading another key gets
        // null.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_request_open_alarm_settings");
        intent.putExtra("MACAddress", macAddress);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }

    /***
     * Set Time to AS87
     ***/
    public void broadcastSetTime() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetTime : ", "broadcastSetTime", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_settime");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Get Time from AS87
     ***/
    public void broadcastGetTime() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastGetTime : ", "broadcastGetTime", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_gettime");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set Display Settings to AS87
     ***/
    public void broadcastSetDisplaySettings() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetDisplaySettings : ", "broadcastSetDisplaySettings", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setDisplaySettings");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set Wearing Settings to AS87
     ***/
    public void broadcastSetWearingSettings() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetWearingSettings : ", "broadcastSetWearingSettings", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setWearingSettings");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set goal to AS87
     ***/
    public void broadcastSetGoal(){
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : AS87"+" : broadcastSetGoal : ", "broadcastSetGoal", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setUserSettings");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Get Alarm Response from AS87
     ***/
    public void broadcastGetAlarmResponse(byte[] alarm) {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastGetAlarmResponse : ", "broadcastGetAlarmResponse => " + Arrays.toString(alarm), 1, true);
        // The action strings are matched exactly, including case, so this "as87_" prefix must
        // match its receiver as written.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.as87_getAlarm");
        intent.putExtra("AlarmData", alarm);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    /***
     * Set Move Alarm To AS87
     ***/
    public void broadcastSetMoveAlarm() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetMoveAlarm : ", "broadcastSetMoveAlarm", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setMoveAlarm");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set Auto Sleep To AS87
     ***/
    public void broadcastSetAutoSleep() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetAutoSleep : ", "broadcastSetAutoSleep", 1, true);
        // Lower-case "as87_" prefix, which the receiver must match as it is.
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.as87_setAutoSleep");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /***
     * Set Alarm Settings To AS87
     ***/
    public void broadcastSetAlarmSettings() {
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : broadcastSetAlarmSettings : ", "broadcastSetAlarmSettings", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.AS87Service.AS87_setAlarmSettings");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private String messageText;

    /**
     * These are static, so message type, caller name and body are shared by every instance of this
     * service. index is the per-instance cursor into the text between packets.
     */
    private static int messageType;
    private static char callerName[];
    private static char messageBody[];
    private int index = 0;

    /**
     * Builds packet 1 of a message frame: 0xBE, 0x06, the type byte, 0xFE, the packet number 0x01,
     * then up to 13 characters of callerName in bytes 5–17. The type byte is taken from the static
     * messageType field.
     */
    public void sendMessageNotificationLowerLineDevice(int msgtype, int packettype, char[] name) {
        int index = 0;
        byte messageWriteData[] = new byte[20];
        messageWriteData[index++] = (byte) 0xBE;
        messageWriteData[index++] = 0x06;
        int switchmessageType = messageType;

        messageWriteData[index++] = (byte) switchmessageType;
        messageWriteData[index++] = (byte) 0xFE;
        messageWriteData[index++] = (byte)0x01;
        int arrayIndex = 0;
        // Characters are cast to byte, so only the low 8 bits are sent. For example 'é' (U+00E9)
        // becomes 0xE9 and U+0100 becomes 0x00. Unused slots and a null name become 0xFF.
        for (; index < 18; index++) {
            if (callerName != null && arrayIndex < callerName.length) {
                messageWriteData[index] = (byte) callerName[arrayIndex];
                arrayIndex++;
            } else {
                messageWriteData[index] = (byte) 0xFF;

            }
        }
        // Bytes 18 and 19 are always 0xFF, whatever the name length.
        messageWriteData[index++] = (byte) 0xFF;
        messageWriteData[index++] = (byte) 0xFF;
        // writeAS87Data always receives exactly 20 bytes.
        byte[] data = new byte[20];
        for (int x = 0; x < 20; x++) {
            data[x] = messageWriteData[x];
        }
        StringBuilder loggerMsg = new StringBuilder();
        for(int p=0; p<20; p++){
            // %X on a negative byte prints its unsigned form, e.g. (byte) 0xBE logs as "BE".
            loggerMsg.append(String.format("%X, ", data[p]));
        }
        log.debug(TAG+" sendMessageNotificationLowerLineDevice => Data to write => "+loggerMsg);
        writeAS87Data(data);
    }

    /**
     * Builds packet 2 with the same 5-byte header and packet number 0x02, then up to 15 characters
     * in bytes 5–19. A 20-character text yields characters 0–14 here.
     */
    public void sendMessageNotificationUpperLineDevice() {
        int index = 0;
        // Resets the shared cursor so that packets 3 and 4 start from the right place for a new
        // message.
        this.index = 0;
        byte messageWriteData[] = new byte[20];
        messageWriteData[index++] = (byte) 0xBE;
        messageWriteData[index++] = 0x06;
        int switchmessageType = messageType;

        messageWriteData[index++] = (byte) switchmessageType;
        messageWriteData[index++] = (byte) 0xFE;
        messageWriteData[index++] = (byte)0x02;
        int arrayIndex = 0;

        // message type 18 sends the message body, all others the message text
        if (switchmessageType == 18) {
            for (; index < 20; index++) {
                if (messageBody != null && arrayIndex < messageBody.length) {
                    messageWriteData[index] = (byte) messageBody[arrayIndex];
                    arrayIndex++;
                } else {
                    messageWriteData[index] = (byte) 0xFF;

                }
            }
            // Stores how many characters were consumed so that the third packet continues from
            // there.
            this.index = arrayIndex;

        } else {
            for (; index < 20; index++) {
                if (messageText != null && arrayIndex < messageText.toCharArray().length) {
                    messageWriteData[index] = (byte) messageText.toCharArray()[arrayIndex];
                    arrayIndex++;
                } else {
                    messageWriteData[index] = (byte) 0xFF;
                }
            }
            this.index = arrayIndex;
        }
        byte[] data = new byte[20];
        for (int x = 0; x < 20; x++) {
            data[x] = messageWriteData[x];
        }
        StringBuilder loggerMsg = new StringBuilder();
        for(int p=0; p<20; p++){
            loggerMsg.append(String.format("%X, ", data[p]));
        }
        log.debug(TAG+" sendMessageNotificationUpperLineDevice => Data to write => "+loggerMsg);
        writeAS87Data(data);
    }

    /**
     * Builds packet 3 (0x03) with up to 15 more characters. With the cursor at 15 this carries
     * characters 15–29, padding with 0xFF past the end.
     */
    public void sendMessageThirdNotification() {
        int index = 0;
        byte messageWriteData[] = new byte[20];
        messageWriteData[index++] = (byte) 0xBE;
        messageWriteData[index++] = 0x06;
        int switchmessageType = messageType;

        messageWriteData[index++] = (byte) switchmessageType;
        messageWriteData[index++] = (byte) 0xFE;
        messageWriteData[index++] = (byte)0x03;

        int arrayIndex = this.index;
        if (switchmessageType == 18) {
            for (; index < 20; index++) {
                if (messageBody != null && arrayIndex < messageBody.length) {
                    messageWriteData[index] = (byte) messageBody[arrayIndex];
                    arrayIndex++;
                } else {
                    messageWriteData[index] = (byte) 0xFF;
                }
            }
            // Advances the cursor for the fourth packet.
            this.index = arrayIndex;
        } else {
            for (; index < 20; index++) {
                if (messageText != null && arrayIndex < messageText.toCharArray().length) {
                    messageWriteData[index] = (byte) messageText.toCharArray()[arrayIndex];
                    arrayIndex++;
                } else {
                    messageWriteData[index] = (byte) 0xFF;
                }
            }
            this.index = arrayIndex;
        }
        byte[] data = new byte[20];
        for (int x = 0; x < 20; x++) {
            data[x] = messageWriteData[x];
        }

        StringBuilder loggerMsg = new StringBuilder();
        for(int p=0; p<20; p++){
            loggerMsg.append(String.format("%X, ", data[p]));
        }
        String infoLogMsg = " sendMessageThirdNotification => Data to write => ";
        Log.d(TAG, infoLogMsg+loggerMsg);
        log.debug(TAG+infoLogMsg+loggerMsg);
        writeAS87Data(data);
    }

    /**
     * Builds packet 4 (0x04). Four packets of 13, 15, 15 and 15 slots, but the name only in the
     * first, so the text or body covers characters 0–44 at most.
     */
    public void sendMessageForthNotification() {
        int index = 0;
        byte messageWriteData[] = new byte[20];
        messageWriteData[index++] = (byte) 0xBE;
        messageWriteData[index++] = 0x06;
        int switchmessageType = messageType;

        messageWriteData[index++] = (byte) switchmessageType;
        messageWriteData[index++] = (byte) 0xFE;
        messageWriteData[index++] = (byte)0x04;

        // with 45 or more characters the last one is left out
        Boolean maxDisplayChar = false;
        // Packets 3 and 4 resume at the cursor left by the previous packet, so they must go out in
        // the order upper line, third, fourth. Upper line resets the cursor to 0, and this packet
        // does not store it back, so sending it twice repeats the same characters.
        int arrayIndex = this.index;
        if (switchmessageType == 18) {
            if (messageBody != null && messageBody.length >= 45)
                maxDisplayChar = true;
            for (; index < 20; index++) {
                // Worked numbers for a 45-character body: packets 2, 3 and 4 carry characters
                // 0–14, 15–29 and 30–43, and byte 19 becomes 0xFF. With 50 characters the limit is
                // 49, so this packet still carries only 30–44.
                if (messageBody != null && arrayIndex < messageBody.length - (maxDisplayChar ? 1 : 0)) {
                    messageWriteData[index] = (byte) messageBody[arrayIndex];
                    arrayIndex++;
                } else {
                    messageWriteData[index] = (byte) 0xFF;
                }
            }
        } else {
            if (messageText != null && messageText.toCharArray().length >= 45)
                maxDisplayChar = true;
            for (; index < 20; index++) {
                if (messageText != null && arrayIndex < messageText.toCharArray().length - (maxDisplayChar ? 1 : 0)) {
                    messageWriteData[index] = (byte) messageText.toCharArray()[arrayIndex];
                    arrayIndex++;
                } else {
                    messageWriteData[index] = (byte) 0xFF;
                }
            }
        }
        byte[] data = new byte[20];
        for (int x = 0; x < 20; x++) {
            data[x] = messageWriteData[x];
        }
        StringBuilder loggerMsg = new StringBuilder();
        for(int p=0; p<20; p++){
            loggerMsg.append(String.format("%X, ", data[p]));
        }
        String infoLogMsg = " sendMessageForthNotification => Data to write => ";
        Log.d(TAG, infoLogMsg+loggerMsg);
        log.debug(TAG+infoLogMsg+loggerMsg);

        writeAS87Data(data);
    }
}
