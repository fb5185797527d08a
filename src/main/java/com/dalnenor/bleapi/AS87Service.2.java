package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound service that scans for the AS87 device, connects to it over GATT and exchanges command
 * frames with it. Connection state is shared with other classes through static fields and
 * SharedPreferences.
 */
public class AS87Service extends Service {

    private static final String TAG;
    Handler h = new Handler();
    /**
     * Static, so it is shared by all instances. Its low byte must match byte 2 of
     * message-notification acknowledgements.
     */
    private static int messageType = 0;
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Counts reconnect attempts after a failed connection, with a limit of four.
     */
    int flagForReConnect = 0;
    ArrayList<AS87_Daily_Data> arrayListDailyData = new ArrayList<>();
    ArrayList<AS87_Sleep_Data> arrayListSleepData = new ArrayList<>();
    int getDataForDay = 0;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice connectionBluetoothDevice;
    private SharedPreferences sharedPreferences = null;
    private String messageText;
    private UpdateContentListener mUpdateContentListener = null;
    public static boolean flag = false;
    int counter = 0;
    HashMap<String, HashMap<String, Integer>> mMapSleepMaster = new HashMap<>();
    /**
     * Start as true and are reset to true on every disconnect. onDescriptorWrite opens the
     * settings screen only when all three are false.
     */
    boolean isDescriptor1Failed = true, isDescriptor2Failed = true, isDescriptor3Failed = true;
    ArrayList<AS87Measurement> stepMasterArray = new ArrayList<>();
    private ScanCallback mScanCallback = null;
    public static boolean shouldNotifyOnBondNone;
    public static BluetoothGatt mBluetoothGatt;
    List<Short> activityData = new ArrayList<>();
    private int activityDataLength = 0;
    private int index = 0;
    private boolean isDeviceConnected = false;
    public static boolean AnalogWatchConnected = false;
    protected static String AS87OperationType = "";
    /**
     * Receives all GATT events for the connection. Connection state changes are synchronized on
     * this callback object.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt mBluetoothGatt, int status, int newState) {

            log.debug(TAG + " " + "onConnectionStateChange-->status :" + status + ", newState :" + newState);
            Log.d("onConnectionStateChange", "onConnectionStateChange-->status :" + status + ", newState :" + newState);

            // Every callback stores its gatt in the shared static field, so code reading that
            // field acts on the connection that reported most recently.
            AS87Service.mBluetoothGatt = mBluetoothGatt;

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {

                log.debug(TAG + " onConnectionStateChanged : STATE_CONNECTED");
                BleConstants.mIsDeviceConnected = true;
                flagForReConnect = 0;
                Log.d("device_connected", "Device connected : " + mBluetoothGatt.getDevice().getName());
                // commit() writes synchronously, so the stored status is persisted before the
                // callback continues.
                sharedPreferences.edit().putBoolean("ConnectionStatusAS87", true).commit();

                BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

                List<BluetoothDevice> lstConnectedDevicesPairedDevices = mBluetoothManager.getConnectedDevices(BluetoothGatt.GATT);


                // connectedDevices becomes 1 only when the system's list of connected GATT devices
                // holds an entry with the same name and address. An empty list, a missing name or
                // address, or no match leaves it at 0.
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {

                    if (lstConnectedDevicesPairedDevices.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : lstConnectedDevicesPairedDevices) {

                            if (bluetoothDevice.getName().equals(mBluetoothGatt.getDevice().getName()) &&
                                    bluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                connectionBluetoothDevice = bluetoothDevice;
                                log.debug(TAG + " bluetoothDevice.getBondState() => " + bluetoothDevice.getBondState());
                                BleConstants.connectedDevices = 1;
                                AnalogWatchConnected = true;
                                counter++;
                                log.error("TAG", "DeviceFound " + counter);
                                break;
                            } else {
                                BleConstants.connectedDevices = 0;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }

                } else {
                    BleConstants.connectedDevices = 0;
                }

                // Attempts to discover services after successful connection.
                mBluetoothGatt.discoverServices();

            } else if (status == 133 || status == 257 || status == 34) {

                // These status codes are tested before newState. They therefore take the retry
                // path even when newState reports a disconnect, and the STATE_DISCONNECTED cleanup
                // below does not run for them.
                Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                isDeviceConnected = false;
                shouldNotifyOnBondNone = false;
                log.debug(TAG + " flagForReConnect : " + flagForReConnect);

                // Up to four reconnect attempts are made, for counter values 0 to 3. The fifth
                // failure removes the bond and disconnects instead. The counter is reset to 0 on a
                // successful connection and on a normal disconnect.
                if (flagForReConnect < 4) {
                    forceConnect(mBluetoothGatt.getDevice());

                    flagForReConnect = flagForReConnect + 1;
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);

                } else {

                    try {
                        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getClass() != null) {
                            try {
                                // removeBond is not part of the public BluetoothDevice API, so it
                                // is reached by reflection, and any failure is only logged. The
                                // outer catch also covers a NullPointerException when a caught
                                // exception carries no message.
                                Method m = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                                m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                            } catch (NoSuchMethodException e) {
                                log.error(TAG + " : NoSuchMethodException => " + e.getMessage().toString());
                            } catch (IllegalAccessException e) {
                                log.error(TAG + " : IllegalAccessException => " + e.getMessage().toString());
                            } catch (IllegalArgumentException e) {
                                log.error(TAG + " : IllegalArgumentException => " + e.getMessage().toString());
                            } catch (InvocationTargetException e) {
                                log.error(TAG + " : InvocationTargetException => " + e.getMessage().toString());
                            }
                        }

                    } catch (Exception e) {
                        log.debug(TAG + " " + e.getMessage());
                    }

                    disconnectDevice();

                    Log.d("Reconnect 133", "limit exceed for flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log.debug(TAG + " onConnectionStateChanged : STATE_DISCONNECTED");
                checkAndShowPasskeyAlert("onConnectionStateChanged");
                getDataForDay = 0;
                isDeviceConnected = false;
                arrayListDailyData = new ArrayList<>();
                arrayListSleepData = new ArrayList<>();
                connectionBluetoothDevice = null;
                isDescriptor1Failed = true;
                isDescriptor2Failed = true;
                isDescriptor3Failed = true;
                sharedPreferences.edit().putBoolean("ConnectionStatusAS87", false).commit();

                // isDisconnectedButAddedAS87 follows whether a device address is saved. The scan
                // callback uses it to choose between reconnecting to the saved address and
                // connecting to any device named AS87.
                if (sharedPreferences.getString("AS87_MACAdress", null) != null) {
                    sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", true).commit();
                } else {
                    sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", false).commit();
                }
                flagForReConnect = 0;

                BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

                List<BluetoothDevice> lstConnectedDevicesPairedDevices = mBluetoothManager.getConnectedDevices(BluetoothGatt.GATT);

                AnalogWatchConnected = false;

                CheckConnectionStatus();

                // Scanning restarts only when a device address is saved.
                if (sharedPreferences.getString("AS87_MACAdress", null) != null) {
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "Start scanning", 1, true);
                    start();
                }

                sharedPreferences.edit().putBoolean("AS87Added", false).commit();


                if (AS87Service.mBluetoothGatt != null && AS87Service.mBluetoothGatt.getDevice() != null && AS87Service.mBluetoothGatt.getDevice().getName() != null && AS87Service.mBluetoothGatt.getDevice().getAddress() != null) {

                    if (lstConnectedDevicesPairedDevices.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : lstConnectedDevicesPairedDevices) {

                            if (bluetoothDevice.getName().equals(AS87Service.mBluetoothGatt.getDevice().getName()) &&
                                    bluetoothDevice.getAddress().equals(AS87Service.mBluetoothGatt.getDevice().getAddress())) {
                                BleConstants.connectedDevices = 1;
                                break;
                            } else {
                                BleConstants.connectedDevices = 0;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }

                } else {
                    BleConstants.connectedDevices = 0;
                }

                // The flags are cleared before teardown. The callback's gatt is closed first, then
                // the static reference is disconnected and set to null, so later callers see no
                // connection.
                BleConstants.mIsAllInfoReceived = false;
                BleConstants.mIsDeviceConnected = false;
                mBluetoothGatt.disconnect();
				mBluetoothGatt.close();

                // close the Gatt
                if (AS87Service.mBluetoothGatt != null) {
                    AS87Service.mBluetoothGatt.disconnect();
                    AS87Service.mBluetoothGatt = null;
                }

            } else if (newState == 61 || status == 61) {

                // The bond is removed and the gatt torn down. The finally block sends the
                // connection-failed broadcast even if teardown throws.
                log.debug(TAG + " onConnectionStateChanged : BLE_CONN_FAILED");

                try {
                    isDeviceConnected = false;
                    shouldNotifyOnBondNone = false;
                    flagForReConnect = 0;
                    try {
                        Method m = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                        m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                    } catch (Exception e) {
                        log.debug(TAG + "BLE_CONN_FAILED : error => " + e.getMessage().toString());
                    }

                    disconnectDevice();
                    // close the Gatt
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();

                    if (AS87Service.mBluetoothGatt != null) {
                        AS87Service.mBluetoothGatt.disconnect();
                        AS87Service.mBluetoothGatt = null;
                    }
                } catch (Exception e) {
                    log.error(TAG + " OnConnectionStateChange : BLE_CONN_FAILED error : " + e.getMessage());
                } finally {
                    broadcastForConnectionFailed();
                }


            } else {
                // Any other combination of status and state tears the connection down and clears
                // the static reference.
                Log.d("commandnotwrite", "command not write successfully.");

                // close the Gatt
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();

                if (AS87Service.mBluetoothGatt != null) {
                    AS87Service.mBluetoothGatt.disconnect();
                    AS87Service.mBluetoothGatt.close();
                    AS87Service.mBluetoothGatt = null;
                }
            }
        }

        // Returns 3 when the device is already connected, 1 when a connection was started.
        public int forceConnect(BluetoothDevice device) {
            Log.d(TAG, "forceConnect-->Device name : " + device.getName());
            log.debug(TAG + " " + "forceConnect-->Device name : " + device.getName());

            if (isDeviceConnected(device)) {
                return 3;
            }

            connectDevice(device);

            return 1;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt mBluetoothGatt, int status) {
            Log.d("onServicestatus", status + "");
            log.debug(TAG + " " + "onServicesDiscovered-->status : " + status);

            AS87Service.mBluetoothGatt = mBluetoothGatt;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServicesDiscovered-->status : Success");

                findSupportedGattServicesWithCharacteristics();

            } else {
                Log.d(TAG, "onServicesDiscovered-->status : Fail");
                BleConstants.connectedDevices = 0;

                // The listener is optional, and failures are not reported when none is set.
                if (mUpdateContentListener != null)
                    mUpdateContentListener.onUpdateContent("Disconvering service failed.");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            String macAddress = sharedPreferences.getString("AS87_MACAdress", null);
            Log.d("onCharacteristicChanged", "onCharacteristicChanged => " + Arrays.toString(characteristic.getValue()));
            Log.d("macAddress1 OnChar", "" + macAddress);
            byte[] received = characteristic.getValue();
            // A change that carries no value is ignored.
            if (received == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            final byte[] mData = new byte[20];
            // Frames shorter than 20 bytes are padded with zeros, so the fixed indexes up to 16
            // below never go out of bounds. A 4-byte frame gets 16 trailing zeros, and frames of
            // 20 bytes or more are used as received.
            byte[] value = received.length < mData.length ? Arrays.copyOf(received, mData.length) : received;

            for (int index = 0; index < received.length; index++) {
                // %X on a Byte prints negative values as unsigned, so -1 is logged as FF.
                builder.append(String.format("%X, ", received[index]));
                if (index < mData.length) {
                    mData[index] = received[index];
                }
            }

            HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "onCharacteristicChanged => receivedData => Value HEX : " + builder.toString(), 1, true);

            // Responses are told apart by their leading bytes, and the first matching branch wins,
            // so branch order matters wherever prefixes overlap. Each recognised response sets
            // flag back to false after onCharacteristicWrite set it to true.
            if (value[0] == -34 && value[1] == 1 && value[2] == 1 && value[3] == -19) {
                flag = false;
                log.debug(TAG + " set time => " + builder.toString());
                broadcastSetTime();
            } else if (value[0] == -34 && value[1] == 1 && value[2] == 1 && value[3] == -5) {
                flag = false;
                log.error("getTime", "data: " + builder.toString());
                log.debug(TAG + " on SUCCESS_GET_TIME => " + builder.toString());

                // Each of these bytes is printed in base 16 and that text is parsed as base 10, so
                // the hex digits become decimal digits: byte 0x25 (37) gives "25" and then 25. A
                // nibble above 9 prints as a letter, which parseInt rejects with
                // NumberFormatException, and a byte with the top bit set prints as a negative
                // number.
                int unitVal = Integer.parseInt(Integer.toString(value[4], 16));
                int timeFormat = Integer.parseInt(Integer.toString(value[5], 16));
                int homeTimeZone = Integer.parseInt(Integer.toString(value[6], 16));
                int curTimeZone = Integer.parseInt(Integer.toString(value[7]), 16);
                int year = Integer.parseInt(Integer.toString(value[8], 16));
                int month = Integer.parseInt(Integer.toString(value[10], 16));
                int day = Integer.parseInt(Integer.toString(value[11], 16));
                int dayOfWeek = Integer.parseInt(Integer.toString(value[12]),16);
                // Hour, minute and second stay as base-16 text and are not parsed, so byte 0x09 is
                // logged as "9" and 0x30 as "30".
                String hour = Integer.toString(value[13], 16);
                String min = Integer.toString(value[14], 16);
                String sec = Integer.toString(value[15], 16);

                Log.d("unitVal: ", "" + unitVal);
                Log.d("timeFormat: ", "" + timeFormat);
                Log.d("homeTimeZone: ", "" + homeTimeZone);
                Log.d("curTimeZone: ", "" + curTimeZone);
                Log.d("year: ", "" + year);
                Log.d("month: ", "" + month);
                Log.d("day: ", "" + day);
                Log.d("dayOfWeek: ", "" + dayOfWeek);
                Log.d("hour: ", "" + hour);
                Log.d("min: ", "" + min);
                Log.d("sec: ", "" + sec);

            } else if (value[0] == -34 && value[1] == 1 && value[2] == 2 && value[3] == -19) {
                flag = false;
                Log.d(TAG, "set TimeZone Settings => " + builder.toString());
                broadcastSetTimeZone();

            } else if (value[0] == -34 && value[1] == 1 && value[2] == 8 && value[3] == -19) {
                flag = false;
                Log.d(TAG, "set Display Settings => " + builder.toString());
                broadcastSetDisplaySettings();

            } else if (value[0] == -34 && value[1] == 1 && value[2] == 11 && value[3] == -19) {
                flag = false;
                Log.d(TAG, "set wearing info => " + builder.toString());
                broadcastSetWearingSettings();

            } else if (value[0] == -34 && value[1] == 1 && value[2] == 3 && value[3] == -19) {
                flag = false;
                log.debug(TAG + " set goal => " + builder.toString());
                broadcastSetGoal();

            } else if (value[0] == -34 && value[1] == 1 && value[2] == 3 && value[3] == -5) {
                flag = false;
                log.debug(TAG + " on SUCCESS_GET_USER_SETTINGS => " + builder.toString());
                // Big-endian 16-bit value from bytes 8 and 9. Only the low byte is masked, so a
                // high byte of 0x80 or more makes the result negative. Example: 0x01, 0x2C gives
                // 256 + 44 = 300.
                int weightConvertedVal = (value[8] << 8) + (value[9] & 0xFF);
                // Big-endian 24-bit value from bytes 10 to 12, with the top byte sign-extended as
                // above. Example: 0x00, 0x27, 0x10 gives 0 + 9984 + 16 = 10000.
                int calculatedTargetValue = (value[10] << 16) + ((value[11] & 0xFF) << 8) + (value[12] & 0xFF);
                // Same 16-bit layout as the weight, read from bytes 13 and 14.
                int stepDistance = (value[13] << 8) + (value[14] & 0xFF);
                String goalHour = Integer.toString(value[15], 16);
                String goalMinutes = Integer.toString(value[16], 16);

                Log.d("weight:", "" + weightConvertedVal);
                Log.d("targetSteps: ", "" + calculatedTargetValue);
                Log.d("stepDistance:", "" + stepDistance);
                Log.d("goalHour: ", "" + goalHour);
                Log.d("goalMinutes: ", "" + goalMinutes);

            } else if (value[0] == -34 && value[1] == 1 && value[2] == 12 && value[3] == -19) {
                flag = false;
                Log.d(TAG, "set Move Alarm Settings => " + builder.toString());
                broadcastSetMoveAlarm();

            } else if (value[0] == -34 && value[1] == 1 && value[2] == 7 && value[3] == -19) {
                flag = false;
                Log.d(TAG, "set Auto Sleep Settings => " + builder.toString());
                broadcastSetAutoSleep();

            } else if (value[0] == -34 && value[1] == 1 && value[2] == 9 && value[3] == -19) {
                flag = false;
                Log.d(TAG, "set Alarm Settings => " + builder.toString());
                broadcastSetAlarmSettings();

            } else if (value[0] == -34 && value[1] == 6 && value[2] == 2 && value[3] == -19) {
                flag = false;
                Log.d(TAG, "set Lower line success=> " + builder.toString());
                // Each notification part is sent only after the device acknowledges the previous
                // one. The next part is posted 50 ms later on the service's handler instead of
                // being written from inside this callback.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCallNotificationUpperLineDevice();
                    }
                }, 50);
            } else if (value[0] == -34 && value[1] == 6 && value[2] == 1 && value[3] == -19) {
                flag = false;
                Log.d(TAG, "set Upper line success=> " + builder.toString());

            } else if (value[0] == -34 && value[1] == 6 && value[2] == (byte) messageType && value[3] == 1 && value[4] == -19) {
                // Message notifications go out in four parts, numbered in byte 3, with byte 2
                // equal to the low byte of messageType. The ack for part 1 sends part 2, part 2
                // sends the third, part 3 sends the fourth, and the ack for part 4 ends the chain.
                flag = false;
                Log.d(TAG, "set Lower line success=> " + builder.toString());
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageNotificationUpperLineDevice();
                    }
                }, 50);
            } else if (value[0] == -34 && value[1] == 6 && value[2] == (byte) messageType && value[3] == 2 && value[4] == -19) {
                flag = false;
                Log.d(TAG, "set Upper line success=> " + builder.toString());

                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("NotificationThird", "NotificationThird => messageBody : " + messageText + " Index : " + index);
                        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, " NotificationThird => Index : " + index, 1, true);
                        sendMessageThirdNotification();
                    }
                }, 50);
            } else if (value[0] == -34 && value[1] == 6 && value[2] == (byte) messageType && value[3] == 3 && value[4] == -19) {
                flag = false;
                Log.d(TAG, "set third message notification success=> " + builder.toString());
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HMLogger.writeDetailLogs(getApplicationContext(), "Deatiled Logs : " + TAG, " NotificationFourth => Index : " + index, 1, true);
                        sendMessageForthNotification();
                    }
                }, 50);
            } else if (value[0] == -34 && value[1] == 6 && value[2] == (byte) messageType && value[3] == 4 && value[4] == -19) {
                flag = false;
                Log.d(TAG, "set forth message notification success=> " + builder.toString());
            }else if(!AS87OperationType.equalsIgnoreCase("GETACTIVITYDATA") && !AS87OperationType.equalsIgnoreCase("GETCURRENTDAYACTIVITYDATA")){

                // Camera, ringtone and alarm frames are recognised only while no activity-data
                // transfer is running. During GETACTIVITYDATA or GETCURRENTDAYACTIVITYDATA, every
                // frame not matched above goes to the else branch and is treated as activity data.
                if (value[0] == -34 && value[1] == 6 && value[2] == 7 && value[3] == -2
                        && value[4] == 1 && value[5] == -19) {
                    OpenCamera();
                } else if (value[0] == -34 && value[1] == 6 && value[2] == 16 && value[3] == -19) {
                    // play the ringtone.
                    PlayingRingTone();
                }else if(value[0] == -34 && value[1] == 1 && value[2] == 9 && value[3] == -2) {

                    // GET ALARM RESPONSE
                    HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, " Get Alarm Response Received => " + Arrays.toString(received), 1, true);
                    broadcastGetAlarmResponse(received);
                }

            }else {
                Log.d("CharacteristicUUID", "CharacteristicUUID => " + characteristic.getUuid().toString());

                // Payload frames arrive on this characteristic. The end of each transfer is
                // signalled on the ff01 characteristic checked below.
                if (characteristic.getUuid().toString().equalsIgnoreCase("7905ff02-b5ce-4e99-a40f-4b1e122d00d0")) {

                    // Accumulation starts only when a header frame (first four bytes -34, 2, 1,
                    // -2) arrives while the buffer is empty. After that, every frame that is not
                    // such a header is appended. Frames before the first header are dropped, and
                    // so is a repeated header in the middle of a transfer.
                    if ((activityData.size() == 0 && value[0] == -34 && value[1] == 2 && value[2] == 1 && value[3] == -2) ||
                            (activityData != null && activityData.size() > 0 && (value[0] != -34 || value[1] != 2 || value[2] != 1 || value[3] != -2))) {
                        for (int i = 0; i < received.length; i++) {
                            activityData.add((short) BleUtilities.convertByteToInt(received[i]));
                            activityDataLength++;
                        }
                    }
                }

                if (characteristic.getUuid().toString().equalsIgnoreCase("7905ff01-b5ce-4e99-a40f-4b1e122d00d0")) {
                    // && binds tighter than ||, so this matches either terminator after the same
                    // three-byte prefix: fourth byte 6 or fourth byte -19.
                    if (value[0] == -34 && value[1] == 2 && value[2] == 1 && value[3] == 6 || value[0] == -34 && value[1] == 2 && value[2] == 1 && value[3] == -19) {

                        log.debug(TAG + " activityData => " + activityData);
                        Log.d(TAG, "activityData => " + activityData);
                        // The bytes are copied out and the shared buffer is emptied before
                        // parsing. The next transfer then starts from an empty buffer, and the
                        // header test above applies again.
                        ArrayList<Short> listActivityData = new ArrayList<>();
                        listActivityData.addAll(activityData);
                        activityData.removeAll(activityData);
                        parsePreviousDayData(listActivityData);

                        // A current-day request ends after a single transfer. Otherwise another
                        // day is requested one second later while getDataForDay is below 16, and
                        // the collected records are broadcast only once that limit is reached.
                        if (AS87OperationType.equalsIgnoreCase("GETCURRENTDAYACTIVITYDATA")) {
                            getDataForDay = 0;
                            activityData = new ArrayList<>();
                            AS87OperationType = "";

                            Log.d("stepMasterArray","stepMasterArray SIZE => "+stepMasterArray.size());

                            log.debug(TAG + " Number of records to be inserted : SIZE => " + stepMasterArray.size());
                            // Records are copied into a new list before stepMasterArray is
                            // cleared, so the broadcast receives its own list, which the clearing
                            // does not empty.
                            ArrayList<AS87Measurement> arrayList = new ArrayList<>();
                            arrayList.addAll(stepMasterArray);
                            stepMasterArray.removeAll(stepMasterArray);

                            // mMapSleepMaster is sent as JSON and is not cleared here, so entries
                            // gathered earlier are sent again with later broadcasts.
                            broadcastCurrentDayData(arrayList, new Gson().toJson(mMapSleepMaster));

                            stepMasterArray = new ArrayList<>();



                        } else {
                            if (getDataForDay < 16) {
                                activityData = new ArrayList<>();
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        writeGetActivityDataAS87();
                                    }
                                }, 1000);
                            } else {
                                getDataForDay = 0;
                                activityData = new ArrayList<>();
                                AS87OperationType = "";

                                Log.d("stepMasterArray","stepMasterArray SIZE => "+stepMasterArray.size());

                                log.debug(TAG + " Number of records to be inserted : SIZE => " + stepMasterArray.size());
                                ArrayList<AS87Measurement> arrayList = new ArrayList<>();
                                arrayList.addAll(stepMasterArray);
                                stepMasterArray.removeAll(stepMasterArray);

                                broadcastData(arrayList, new Gson().toJson(mMapSleepMaster));

                                stepMasterArray = new ArrayList<>();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("onCharacteristicWrite", "onCharacteristicWrite-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status :" + status + "Data : " + Arrays.toString(characteristic.getValue()));

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // flag becomes true only after a successful write. It is cleared when a recognised
                // response arrives in onCharacteristicChanged.
                flag = true;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("onCharacteristicRead", "onCharacteristicRead : " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service")
                    + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.info("", "");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt mBluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            log.debug(TAG + " " + "onDescriptorWrite-->descriptor : " + SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + descriptor.toString());

            AS87Service.mBluetoothGatt = mBluetoothGatt;

            Log.d("gattDevice", mBluetoothGatt.getDevice().getName() + "UUID" + descriptor.getCharacteristic().getUuid().toString());

            if (status == BluetoothGatt.GATT_SUCCESS) {

                log.debug(TAG + " descriptor : CharacteristicUUID => " + descriptor.getCharacteristic().getUuid().toString());

                {
                    // The settings screen opens only once none of the three descriptor flags
                    // reports failure. They are reset to true on every disconnect, so each new
                    // connection has to clear all three again.
                    if (!isDescriptor1Failed && !isDescriptor2Failed && !isDescriptor3Failed) {
                        openSettingsScreen(mBluetoothGatt.getDevice().getAddress().toString());
                        CheckConnectionStatus();
                    }
                }

            } else if (status == BluetoothGatt.GATT_FAILURE) {
                log.debug(TAG + " descriptor : BluetoothGatt.GATT_FAILURE : CharacteristicUUID => " + descriptor.getCharacteristic().getUuid().toString());
            }
            Log.d("DescriptorWrite", "DescriptorWrite with status : false");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d("onDescriptorRead", "onDescriptorRead-->descriptor : " + SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + descriptor.toString());
        }
    };
    Calendar calendar = Calendar.getInstance();
    /**
     * Locale.ENGLISH keeps digits and names fixed whatever the device language. dateFormat uses
     * the default locale, so its output can differ between devices. Neither SimpleDateFormat
     * instance may be used from two threads at once.
     */
    SimpleDateFormat sleepDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public class MyBinder extends Binder {
        AS87Service getService() {
            return AS87Service.this;
        }
    }

    private final IBinder myBinder = new MyBinder();

    /**
     * The scan callback is built in the constructor but reads sharedPreferences and
     * mBluetoothAdapter, so both must be set before scanning starts.
     */
    public AS87Service() {

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                List<AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());

                String DeviceName = getDeviceName(result, records);

                Log.d(TAG, TAG + " onScanResult-->DeviceName : " + DeviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));

                List<ParcelUuid> serviceUUIDList;

                // Results that advertise no service UUIDs are ignored.
                if ((serviceUUIDList = result.getScanRecord().getServiceUuids()) != null && serviceUUIDList.size() > 0) {

                    final int rssi = result.getRssi();

                    log.debug(TAG + " onScanResult-->DeviceName : " + DeviceName +
                            ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()) + " AS87_MACAdress => " + sharedPreferences.getString("AS87_MACAdress", null) + " isDisconnectedButAddedAS87 => " + sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false));

                    // There are two ways to connect. The first is a device whose name contains
                    // "as87" in any case and whose address equals the saved one. The second, used
                    // when no saved device is marked, is a device named exactly "as87" in any
                    // case.
                    if (result.getDevice().getName() != null && result.getDevice().getName().toLowerCase().contains("AS87".toLowerCase()) &&
                            sharedPreferences.getString("AS87_MACAdress", null) != null && result.getDevice().getAddress() != null &&
                            sharedPreferences.getString("AS87_MACAdress", null).equals(result.getDevice().getAddress())) {

                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", true).commit();
                        Log.d("scanCallback", "scanCallback-->device :" + result.getDevice().getName() + ", rssi : " + rssi + "," + "scanRecord :");
                        // Connects through the saved address, which the condition above has shown
                        // equals the advertiser's address.
                        BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("AS87_MACAdress", null));
                        connectDevice(remoteDevice);

                    } else if (result.getDevice().getName() != null && result.getDevice().getName().toLowerCase().contains("AS87".toLowerCase()) &&
                            !sharedPreferences.getBoolean("isDisconnectedButAddedAS87", false) && result.getDevice().getName().equalsIgnoreCase("AS87".toLowerCase())) {

                        connectDevice(result.getDevice());
                    }
                } else {
                    log.debug(TAG + " serviceUUIDList is null");
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.d(TAG, TAG + " " + "onScanFailed-->errorCode :" + errorCode);
            }
        };

    }
}
